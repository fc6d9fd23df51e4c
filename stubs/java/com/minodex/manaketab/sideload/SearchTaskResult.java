// Replaces MuPDF viewer's SearchTaskResult: the current search hit, a page and its boxes.
package com.minodex.manaketab.sideload;

import android.graphics.RectF;

public class SearchTaskResult {

	public int pageNumber;
	public RectF[] searchBoxes;

	private static SearchTaskResult current;

	public static SearchTaskResult get() {
		return current;
	}

	public static void set(SearchTaskResult result) {
		current = result;
	}
}
