// Replaces com.blahti.drag.DragLayer: the layer whose children are dragged; while a drag is
// under way it takes the touch events and hands them to its DragController.
package com.blahti.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragLayer extends MyAbsoluteLayout implements DragSource, DropTarget {

	private DragController mDragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController != null && mDragController.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController != null && mDragController.onTouchEvent(ev);
	}

	public void onDrop(DragSource source, int x, int y, Object dragInfo) {
		View view = (View) dragInfo;
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.x = x;
		lp.y = y;
		view.setLayoutParams(lp);
	}
}
