package com.minodex.manaketab.search;

import java.util.ArrayList;

/**
 * Search results shown by the search dialog, and the lists one search fills chapter by chapter.
 */
public class common {

	/**
	 * Static, so the whole app shares this one list and it outlives any single search object.
	 */
	public static ArrayList<SearchResults> searchResults = new ArrayList<SearchResults>();

	/**
	 * These lists belong to each instance, so every search starts with its own empty lists.
	 */
	public ArrayList<String> searchTxtArryValue = new ArrayList<String>();
	public ArrayList<Integer> pageNumArrayValue = new ArrayList<Integer>();
	public ArrayList<Integer> chapterindexArryValue = new ArrayList<Integer>();
}
