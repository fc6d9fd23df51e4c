/*
 * Holds one category row of the store home page: its id, its display name and the books listed
 * under it. The book list is stored and returned as the same object, so changes made through
 * either side show in both, and it is null until set.
 */
package com.minodex.manaketab.store;

import java.util.ArrayList;

/**
 * One category row of the store home page with the books shown in it.
 */
public class Category_listBean {

	String category_id;
	String category_name;
	ArrayList<Category_Booksbean> category_beanlist;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public ArrayList<Category_Booksbean> getCategory_beanlist() {
		return category_beanlist;
	}

	public void setCategory_beanlist(ArrayList<Category_Booksbean> category_beanlist) {
		this.category_beanlist = category_beanlist;
	}
}
