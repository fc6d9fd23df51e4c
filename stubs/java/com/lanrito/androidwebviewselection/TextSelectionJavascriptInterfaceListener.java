// Replaces the listener of the text-selection JavaScript bridge: what the page's selection
// script reports, delivered on the UI thread.
package com.lanrito.androidwebviewselection;

public interface TextSelectionJavascriptInterfaceListener {

	void tsjiJSError(String error);

	void tsjiStartSelectionMode();

	void tsjiEndSelectionMode();

	void tsjiSelectionChanged(String range, String text, String handleBounds, String menuBounds);

	void tsjiSetContentWidth(float contentWidth);

	void tsjisetChangedText(String changedText);
}
