package com.minodex.manaketab.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows one page of a fixed-layout spread (layout fragment_double_page).
 */
public class CustomWebView extends WebView {

	/**
	 * This two-argument constructor lets the view be inflated from layout XML.
	 */
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
