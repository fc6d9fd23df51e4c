package com.minodex.manaketab.external;

import com.minodex.manaketab.search.searchString;

/**
 * Builds the script that marks every occurrence of a searched text in a WebView's page.
 */
public class SearchStringProcess {

	public static String searchFunction(String text) {
		// The script returned by searchString already removes earlier highlights before marking
		// new ones.
		return searchString.searchCallingFun(text);
	}
}
