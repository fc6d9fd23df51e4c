// Replaces com.agimind.widget.SlideHolder (a sliding side menu). Child 0 is the menu, child 1
// the content; when open, the content slides aside and uncovers the menu on the chosen side.
package com.agimind.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlideHolder extends FrameLayout {

	private int mDirection = 1; // 1: menu on the left, -1: on the right
	private boolean mOpened;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDirection(int direction) {
		mDirection = direction;
		requestLayout();
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void open() {
		setOpened(true);
	}

	public void toggle() {
		setOpened(!mOpened);
	}

	/** Toggles the menu, showing header and footer while it is open. */
	public void toggle(LinearLayout header, RelativeLayout footer, Activity activity) {
		toggle();
		int visibility = mOpened ? VISIBLE : INVISIBLE;
		header.setVisibility(visibility);
		footer.setVisibility(visibility);
	}

	private void setOpened(boolean opened) {
		mOpened = opened;
		View menu = getChildAt(0);
		menu.setVisibility(opened ? VISIBLE : INVISIBLE);
		getChildAt(1).setTranslationX(opened ? mDirection * menu.getWidth() : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View menu = getChildAt(0);
		int width = menu.getMeasuredWidth();
		int x = mDirection == 1 ? 0 : right - left - width;
		menu.layout(x, 0, x + width, bottom - top);
		setOpened(mOpened);
	}

	/** A touch on the content while the menu is open closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View menu = getChildAt(0);
		if (mOpened && ev.getAction() == MotionEvent.ACTION_DOWN
				&& (ev.getX() < menu.getLeft() || ev.getX() > menu.getRight())) {
			toggle();
			return true;
		}
		return false;
	}
}
