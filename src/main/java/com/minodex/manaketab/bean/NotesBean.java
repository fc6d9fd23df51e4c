/*
 * Holds one note as plain values: a note id, a page number with a total page count, a chapter
 * index and name, a title name, a dattime string and the note text. Each getter and setter reads
 * or stores its field unchanged. The class is Serializable with a fixed serialVersionUID.
 */
package com.minodex.manaketab.bean;

import java.io.Serializable;

public class NotesBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * All fields except serialVersionUID have package access, so classes in this package can set
	 * them directly without the setters.
	 */
	int addnote_id;
	int pagenumber;
	int totalpage;
	int chapterindex;
	String chaptername;
	String titlename;
	String dattime;
	String noted_text;
	
	public int getAddnote_id() {
		return addnote_id;
	}
	public void setAddnote_id(int addnote_id) {
		this.addnote_id = addnote_id;
	}
	public int getPagenumber() {
		return pagenumber;
	}
	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}
	public int getTotalpage() {
		return totalpage;
	}
	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}
	public int getChapterindex() {
		return chapterindex;
	}
	public void setChapterindex(int chapterindex) {
		this.chapterindex = chapterindex;
	}
	
	public String getChaptername() {
		return chaptername;
	}
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	public String getTitlename() {
		return titlename;
	}
	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}
	public String getDattime() {
		return dattime;
	}
	public void setDattime(String dattime) {
		this.dattime = dattime;
	}
	public String getNoted_text() {
		return noted_text;
	}
	public void setNoted_text(String noted_text) {
		this.noted_text = noted_text;
	}
	
}
