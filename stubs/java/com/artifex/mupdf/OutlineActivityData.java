// Stand-in for MuPDF's viewer (com.artifex.mupdf, the Android sample's OutlineActivityData) on Apache
// PDFBox: the outline state kept for an outline screen; the app only clears it.
package com.artifex.mupdf;

public class OutlineActivityData {
	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData d) {
		singleton = d;
	}
}
