package com.minodex.manaketab.store;

/**
 * One book of a category row on the store home page.
 */
public class Category_Booksbean {

	String id;
	String title;
	String author;
	String thump;
	String price;
	String rating;
	String price_usd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getThump() {
		return thump;
	}

	public void setThump(String thump) {
		this.thump = thump;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getPrice_usd() {
		return price_usd;
	}

	public void setPrice_usd(String price_usd) {
		this.price_usd = price_usd;
	}
}
