/*
 * Holds one bookmark as plain values: a chapter title and id, a page number with a total page
 * count, a title name and a dattime string. Each getter and setter reads or stores its field
 * unchanged, with no checks, and the class is Serializable with a fixed serialVersionUID.
 */
package com.minodex.manaketab.bean;

import java.io.Serializable;

public class BookmarkBean implements Serializable {

	private static final long serialVersionUID = -8920498069585137144L;
	/**
	 * The fields have package access, so other classes in this package can read or write them
	 * directly and bypass the setters.
	 */
	String chapter_title;
	int pagenumber;
	int totalpage;
	String titlename;
	int chapterid;
	String dattime;

	public String getChapter_title() {
		return chapter_title;
	}

	public void setChapter_title(String chapter_title) {
		this.chapter_title = chapter_title;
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

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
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

}
