// Stand-in for MuPDF's viewer (com.artifex.mupdf, the Android sample's PageView) on Apache PDFBox:
// one page, rendered by PDFBox into a Bitmap that fits the view, with search boxes and links marked.
package com.artifex.mupdf;

import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public class PageView extends View {
	private final MuPDFCore mCore;
	private final int mPage;
	private final Paint mPaint = new Paint();
	private Bitmap mBitmap;
	// pixels of mBitmap per point of the page
	private float mScale;
	private RectF[] mSearchBoxes;
	private RectF[] mLinks;

	PageView(Context context, MuPDFCore core, int page) {
		super(context);
		mCore = core;
		mPage = page;
	}

	/** Renders the page at the size the view now has. */
	public void addHq() {
		if (getWidth() == 0 || getHeight() == 0)
			return;
		try {
			PointF size = mCore.getPageSize(mPage);
			mScale = Math.min(getWidth() / size.x, getHeight() / size.y);
			mBitmap = mCore.drawPage(mPage, mScale);
		} catch (IOException e) {
			mBitmap = null;
		}
		invalidate();
	}

	public void removeHq() {
		mBitmap = null;
		invalidate();
	}

	/** Boxes in points from the page's top left corner, or null. */
	public void setSearchBoxes(RectF[] searchBoxes) {
		mSearchBoxes = searchBoxes;
		invalidate();
	}

	public void setLinkHighlighting(boolean f) {
		try {
			mLinks = f ? mCore.getPageLinks(mPage) : null;
		} catch (IOException e) {
			mLinks = null;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null)
			return;
		canvas.translate((getWidth() - mBitmap.getWidth()) / 2f, (getHeight() - mBitmap.getHeight()) / 2f);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.scale(mScale, mScale);
		drawBoxes(canvas, mSearchBoxes, 0x6000C000);
		drawBoxes(canvas, mLinks, 0x400000FF);
	}

	private void drawBoxes(Canvas canvas, RectF[] boxes, int color) {
		mPaint.setColor(color);
		if (boxes != null)
			for (RectF box : boxes)
				canvas.drawRect(box, mPaint);
	}
}
