/*
 * Holds one highlight or note on a book: its chapter, the selected text with start and end
 * positions, ids, a timestamp, note text, a color and a HighLightType. Setters and getters store
 * and return values unchanged. The static getHighLightEnum turns a type string back into a
 * constant.
 */
package com.minodex.manaketab.bean;

public class HighLightBean {

	private int chapter_id;
	private String selectedtext;
	private int startpos;
	private int endpos;
	private int high_id;
	private String bookid;
	private String timestamp;
	private HighLightType type;
	private String notetext;
	private String syncid;
	private String color;

	/**
	 * Each constant carries the lower-case string that getValue returns, so a type can be stored
	 * as text and later mapped back through getHighLightEnum.
	 */
	public enum HighLightType {
		REMOVE("remove"), HIGHLIGHT("highlight"), REMOVENIGHT("removenight"),HIGHLIGHTNIGHT(
				"highlightnight"),NOTENIGHT("notenight"),NOTE("note");
		private String value;

		private HighLightType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	
	}
	
	/**
	 * Matches the string ignoring case: "highlight" or "HIGHLIGHT" gives HIGHLIGHT and "note"
	 * gives NOTE. Every other value gives REMOVE, including "removenight", "highlightnight" and
	 * "notenight", so this method never returns the night constants. The argument must not be
	 * null, because equalsIgnoreCase is called on it.
	 */
	public static HighLightType getHighLightEnum(String high) {
		HighLightType highValue;
		if (high.equalsIgnoreCase("highlight")) {
			highValue = HighLightType.HIGHLIGHT;
		} else if(high.equalsIgnoreCase("note")) {
			highValue=HighLightType.NOTE;
		}else{
			highValue = HighLightType.REMOVE;
		}
		return highValue;
	}


	public int getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}

	public String getSelectedtext() {
		return selectedtext;
	}

	public void setSelectedtext(String selectedtext) {
		this.selectedtext = selectedtext;
	}

	public int getStartpos() {
		return startpos;
	}

	public void setStartpos(int startpos) {
		this.startpos = startpos;
	}

	public int getEndpos() {
		return endpos;
	}

	public void setEndpos(int endpos) {
		this.endpos = endpos;
	}

	public int getHigh_id() {
		return high_id;
	}

	public void setHigh_id(int high_id) {
		this.high_id = high_id;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public HighLightType getType() {
		return type;
	}

	public void setType(HighLightType type) {
		this.type = type;
	}

	public String getNotetext() {
		return notetext;
	}

	public void setNotetext(String notetext) {
		this.notetext = notetext;
	}

	public String getSyncid() {
		return syncid;
	}

	public void setSyncid(String syncid) {
		this.syncid = syncid;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
