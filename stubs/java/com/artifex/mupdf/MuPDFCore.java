// Stand-in for MuPDF's viewer (com.artifex.mupdf, the Android sample's MuPDFCore) on Apache PDFBox:
// opens, unlocks, counts and renders the pages of a PDF file.
package com.artifex.mupdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

public class MuPDFCore {
	private final File mFile;
	// null while the file waits for its password
	private PDDocument mDocument;
	private PDFRenderer mRenderer;

	public MuPDFCore(String path, Context context) throws Exception {
		mFile = new File(path);
		try {
			open("");
		} catch (InvalidPasswordException e) {
			// stays closed until authenticatePassword opens it
		}
	}

	private void open(String password) throws IOException {
		mDocument = Loader.loadPDF(mFile, password);
		mRenderer = new PDFRenderer(mDocument);
	}

	public synchronized boolean needsPassword() {
		return mDocument == null;
	}

	public synchronized boolean authenticatePassword(String password) {
		try {
			if (mDocument == null)
				open(password);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized int countPages() {
		return mDocument == null ? 0 : mDocument.getNumberOfPages();
	}

	public synchronized void onDestroy() {
		try {
			if (mDocument != null)
				mDocument.close();
		} catch (IOException e) {
		}
		mDocument = null;
	}

	/** Page size in points, as the page is shown (rotation applied). */
	synchronized PointF getPageSize(int page) {
		PDPage p = mDocument.getPage(page);
		PDRectangle box = p.getCropBox();
		return p.getRotation() % 180 == 0 ? new PointF(box.getWidth(), box.getHeight())
				: new PointF(box.getHeight(), box.getWidth());
	}

	/** Renders a page at scale pixels per point. */
	synchronized Bitmap drawPage(int page, float scale) throws IOException {
		BufferedImage image = mRenderer.renderImage(page, scale, ImageType.RGB);
		int w = image.getWidth(), h = image.getHeight();
		return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
	}

	/** Link areas of a page in points from its top left corner. */
	synchronized RectF[] getPageLinks(int page) throws IOException {
		PDPage p = mDocument.getPage(page);
		PDRectangle crop = p.getCropBox();
		List<RectF> links = new ArrayList<RectF>();
		for (PDAnnotation a : p.getAnnotations()) {
			if (a instanceof PDAnnotationLink) {
				PDRectangle r = a.getRectangle();
				links.add(new RectF(r.getLowerLeftX() - crop.getLowerLeftX(), crop.getUpperRightY() - r.getUpperRightY(),
						r.getUpperRightX() - crop.getLowerLeftX(), crop.getUpperRightY() - r.getLowerLeftY()));
			}
		}
		return links.toArray(new RectF[0]);
	}
}
