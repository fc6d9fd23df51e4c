package com.minodex.manaketab.store;

/**
 * One book of a category row on the store home page: a see-all book with its rating.
 */
public class Category_Booksbean extends See_Allbooks_Bean {

	/**
	 * There is no getter for rating in this class.
	 */
	String rating;

	public void setRating(String rating) {
		this.rating = rating;
	}
}
