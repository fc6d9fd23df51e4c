package com.minodex.manaketab.bean;

/**
 * One entry of a book's table of contents: key is the label, value the chapter path with its
 * "#fragment", level the depth. Serialised with Gson by ContentCreator.
 */
public class TocBean {

	String key;
	String value;
	/**
	 * Depth of the entry in the contents tree. Gson writes fields under their own names, so
	 * renaming any field here changes the JSON.
	 */
	int level;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
