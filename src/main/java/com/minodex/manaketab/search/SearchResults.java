package com.minodex.manaketab.search;

/**
 * One search hit: name is the text around the hit, chapterAndPage "chapterIndex-bookPage".
 */
public class SearchResults {

	String name;
	/**
	 * Text of the form "chapterIndex-bookPage", e.g. "3-12" for chapter 3, book page 12.
	 */
	String chapterAndPage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapterAndPage() {
		return chapterAndPage;
	}

	public void setChapterAndPage(String chapterAndPage) {
		this.chapterAndPage = chapterAndPage;
	}
}
