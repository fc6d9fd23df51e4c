package com.minodex.manaketab.store;

/**
 * A store category as the side menu lists it.
 */
public class Category {

	String id;
	String name;
	/**
	 * book_count is kept, but only id and name have getters.
	 */
	String book_count;

	public Category(String id, String name, String book_count) {
		this.id = id;
		this.name = name;
		this.book_count = book_count;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
