// Replaces the text-selection JavaScript bridge: the page's scripts call window.TextSelection,
// and each call is passed on to the listener on the UI thread.
package com.lanrito.androidwebviewselection;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class TextSelectionJavascriptInterface {

	private final TextSelectionJavascriptInterfaceListener mListener;
	private final Handler mHandler;

	public TextSelectionJavascriptInterface(Context context,
			TextSelectionJavascriptInterfaceListener listener) {
		mListener = listener;
		mHandler = new Handler(context.getMainLooper());
	}

	public String getInterfaceName() {
		return "TextSelection";
	}

	@JavascriptInterface
	public void selectionChanged(final String range, final String text,
			final String handleBounds, final String menuBounds) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.tsjiSelectionChanged(range, text, handleBounds, menuBounds);
			}
		});
	}

	@JavascriptInterface
	public void setContentWidth(final float contentWidth) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.tsjiSetContentWidth(contentWidth);
			}
		});
	}

	/** Called by getchangedtext() with the text of the merged highlight. */
	@JavascriptInterface
	public void setChangedText(final String changedText) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.tsjisetChangedText(changedText);
			}
		});
	}
}
