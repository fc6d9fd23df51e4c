/*
 * A SeekBar shown in mirror image, so progress grows from right to left. Drawing and touch input
 * are flipped around the same vertical centre line, so they stay in step.
 */
package com.minodex.manaketab.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class InverseSeekBar extends SeekBar {

	public InverseSeekBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onDraw(Canvas c) {
		// Mirror horizontally around the view's centre
		c.scale(-1.0F, 1.0F, this.getWidth() / 2.0F, this.getHeight() / 2.0F);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Mirrors the touch x to match the flipped drawing. On a bar 200 pixels wide, a touch at
		// x=50 reaches SeekBar as x=150.
		event.setLocation(this.getWidth() - event.getX(), event.getY());
		return super.onTouchEvent(event);
	}
}
