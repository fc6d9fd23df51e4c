package com.minodex.manaketab.search;

import org.json.JSONObject;

/**
 * Scripts that mark every occurrence of a searched text in the page shown by a WebView, and remove
 * those marks again. Callers wrap them in "javascript:(function(){...})()".
 */
public class searchString {

	/** Wraps each case-insensitive occurrence of text in a span of class MyAppHighlight. */
	public static String searchCallingFun(String text) {
		// removeHigh runs first so that new spans never nest inside old ones. Children are
		// collected before the recursion because splitting text nodes changes the sibling chain.
		// JSONObject.quote turns the text into a JavaScript string literal. A null text becomes an
		// empty search, which marks nothing.
		return removeHigh()
				+ "function MyApp_HighlightAllOccurencesOfString(n, s) {"
				+ "if (n.nodeType == 3) {"
				+ "var i;"
				+ "while (s.length > 0 && (i = n.data.toLowerCase().indexOf(s)) >= 0) {"
				+ "var m = n.splitText(i); n = m.splitText(s.length);"
				+ "var e = document.createElement('span'); e.className = 'MyAppHighlight';"
				+ "e.style.backgroundColor = 'yellow'; e.style.color = 'black';"
				+ "m.parentNode.replaceChild(e, m); e.appendChild(m);"
				+ "}"
				+ "} else if (n.nodeType == 1 && n.nodeName != 'SCRIPT' && n.nodeName != 'STYLE') {"
				+ "var k = [];"
				+ "for (var c = n.firstChild; c; c = c.nextSibling) k.push(c);"
				+ "for (var j = 0; j < k.length; j++) MyApp_HighlightAllOccurencesOfString(k[j], s);"
				+ "}"
				+ "}"
				+ "MyApp_HighlightAllOccurencesOfString(document.body, " + JSONObject.quote(text == null ? "" : text) + ".toLowerCase());";
	}

	/** Puts the text of every MyAppHighlight span back in its place. */
	public static String removeHigh() {
		// Each span is unwrapped, then its parent is normalized so the split text nodes merge
		// again.
		return "var h = document.querySelectorAll('span.MyAppHighlight');"
				+ "for (var i = 0; i < h.length; i++) {"
				+ "var e = h[i], p = e.parentNode;"
				+ "while (e.firstChild) p.insertBefore(e.firstChild, e);"
				+ "p.removeChild(e); p.normalize();"
				+ "}";
	}
}
