// Replaces com.blahti.drag.DragController: moves a view with the finger from startDrag until
// the finger is lifted, dropping it on the drop targets as it goes.
package com.blahti.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private DragListener mListener;
	private View mDragView;
	private DragSource mSource;
	private Object mDragInfo;
	private boolean mMoved;
	private int mOffsetX, mOffsetY;

	public DragController(Context context) {
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		mDragView = v;
		mSource = source;
		mDragInfo = dragInfo;
		mMoved = false;
		if (mListener != null)
			mListener.onDragStart(source, dragInfo, dragAction);
	}

	/** Takes a touch event of the drag layer; false when no drag is under way. */
	boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null)
			return false;
		int x = (int) ev.getX(), y = (int) ev.getY();
		if (!mMoved) {
			mMoved = true;
			mOffsetX = x - mDragView.getLeft();
			mOffsetY = y - mDragView.getTop();
		}
		// Every target gets onDrop on each event, unlike the library, which drops once, when the
		// finger is lifted.
		for (DropTarget target : mDropTargets)
			target.onDrop(mSource, x - mOffsetX, y - mOffsetY, mDragInfo);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragView = null;
			if (mListener != null)
				mListener.onDragEnd();
		}
		return true;
	}
}
