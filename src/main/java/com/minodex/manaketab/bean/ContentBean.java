package com.minodex.manaketab.bean;

/**
 * One spine item of a book: its manifest ID and the URL (path) of its chapter file.
 */
public class ContentBean {

	/**
	 * The fields are package-private, so other packages must use the accessors.
	 */
	String ID;
	String URL;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
}
