package com.minodex.manaketab.store;

/**
 * A book bought or downloaded from the store; mirrors the Purchased_Book columns.
 */
public class Booklistbean {

	String id;
	String title;
	String auth;
	String path;
	String thump;
	String ftype;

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

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThump() {
		return thump;
	}

	public void setThump(String thump) {
		this.thump = thump;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}
}
