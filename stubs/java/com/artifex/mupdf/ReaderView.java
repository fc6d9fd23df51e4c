// Stand-in for MuPDF's viewer (com.artifex.mupdf, the Android sample's ReaderView) on Apache PDFBox:
// shows one page of its adapter at a time, a horizontal fling turns to the next or previous page,
// pinch zooms the page (mScale) and dragging pans it while zoomed.
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private static final float MAX_SCALE = 4.0f;
	// zoom of the page shown, 1 when not zoomed
	public static float mScale = 1.0f;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private Adapter mAdapter;
	private int mCurrent;
	/**
	 * Only the page shown is built and kept, unlike MuPDF's ReaderView, which also keeps the pages
	 * on either side laid out.
	 */
	private View mChild;

	public ReaderView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		dropChild();
		mAdapter = adapter;
		mCurrent = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mChild;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	public void setDisplayedViewIndex(int i) {
		if (mAdapter != null && i >= 0 && i < mAdapter.getCount() && (i != mCurrent || mChild == null)) {
			dropChild();
			mCurrent = i;
			requestLayout();
		}
	}

	/** Runs onChildSetup again for the page shown. */
	public void resetupChildren() {
		if (mChild != null)
			onChildSetup(mCurrent, mChild);
	}

	protected void onChildSetup(int i, View v) {
	}

	protected void onMoveToChild(int i) {
	}

	protected void onSettle(View v) {
	}

	protected void onUnsettle(View v) {
	}

	private void dropChild() {
		if (mChild != null) {
			onUnsettle(mChild);
			removeViewInLayout(mChild);
			mChild = null;
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0)
			return;
		boolean moved = mChild == null;
		if (moved) {
			mCurrent = Math.min(mCurrent, count - 1);
			mChild = mAdapter.getView(mCurrent, null, this);
			addViewInLayout(mChild, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
			mScale = 1.0f;
			onChildSetup(mCurrent, mChild);
			onMoveToChild(mCurrent);
		}
		int w = right - left, h = bottom - top;
		mChild.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		mChild.layout(0, 0, w, h);
		if (moved || changed)
			onSettle(mChild);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling turns the page at once, without the scrolling animation that MuPDF's ReaderView
		// gives the move between pages.
		if (mScale <= 1.0f && Math.abs(velocityX) > Math.abs(velocityY))
			setDisplayedViewIndex(mCurrent + (velocityX < 0 ? 1 : -1));
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		pan(distanceX, distanceY);
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		mScale = Math.max(1.0f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
		if (mChild != null) {
			mChild.setScaleX(mScale);
			mChild.setScaleY(mScale);
		}
		pan(0, 0);
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/** Moves the zoomed page, keeping it over the view. */
	private void pan(float dx, float dy) {
		if (mChild == null)
			return;
		float mx = (mScale - 1) * getWidth() / 2, my = (mScale - 1) * getHeight() / 2;
		mChild.setTranslationX(Math.max(-mx, Math.min(mx, mChild.getTranslationX() - dx)));
		mChild.setTranslationY(Math.max(-my, Math.min(my, mChild.getTranslationY() - dy)));
	}
}
