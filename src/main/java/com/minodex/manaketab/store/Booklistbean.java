package com.minodex.manaketab.store;

/**
 * A book bought or downloaded from the store: a store book with its author, file path and type;
 * mirrors the Purchased_Book columns.
 */
public class Booklistbean extends See_Allbooks_Bean {

	/**
	 * auth is kept separately from the inherited author field; Bookview fills only auth.
	 */
	String auth;
	String path;
	/**
	 * The store's "fileType" value, stored in Purchased_Book's file type column.
	 */
	String ftype;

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

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}
}
