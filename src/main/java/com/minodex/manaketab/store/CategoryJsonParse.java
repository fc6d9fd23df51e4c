package com.minodex.manaketab.store;

/**
 * Parses the side menu's categories: the "Category" list of the home page answer, read by
 * StoreSearch.getJsonData.
 */
public class CategoryJsonParse extends StoreSearch {
}
