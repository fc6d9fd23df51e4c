/*
 * Describes one book in the library: ids, author, description, category, drm, name, size,
 * thumbnail URL, path, file name and file type, plus a drawable value and two flags, clickableOpn
 * and checked. All values are stored as given through matching setters and getters. The only
 * exception is getDrm, which also writes to the log.
 */
package com.minodex.manaketab.bean;

import android.util.Log;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's members, and changing the
 * fields changes that id for serialized instances.
 */
public class LibraryBean implements Serializable {

	
	/**
	 * Several fields are declared on one line. Each string stays null until its setter runs.
	 */
	private String aelID, author, description, category, drm;
	private String bookName, bookID, bookSiZe, thumbnailURL;
	private String path;
	private String filename;
	private String fileType;
	private int drawableValue;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean clickableOpn, checked;
	
	
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isClickableOpn() {
		return clickableOpn;
	}
	public void setClickableOpn(boolean clickableOpn) {
		this.clickableOpn = clickableOpn;
	}
	public String getAelID() {
		return aelID;
	}
	public void setAelID(String aelID) {
		this.aelID = aelID;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * The accessor pair is named getBookid and setBookid while the field is bookID, so code that
	 * finds properties by accessor name sees "bookid".
	 */
	public String getBookid() {
		return bookID;
	}
	public void setBookid(String bookid) {
		this.bookID = bookid;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public int getDrawableValue() {
		return drawableValue;
	}
	public void setDrawableValue(int drawableValue) {
		this.drawableValue = drawableValue;
	}
	/**
	 * 
	 * @return It returns path as string
	 */
	public String getPath() {
		return path;
	}
	public void setPath(String path){
		this.path=path;
	}
	/**
	 * 
	 * @return It returns book name as string
	 */
	public String getBookName() {
		return bookName;
	}

	public void setBookName(String book_name) {
		this.bookName = book_name;
	}

	/**
	 * 
	 * @return It returns thumbnail URL as string
	 */
	public String getThumbnailUrl() {
		return thumbnailURL;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailURL = thumbnailUrl;
	}

	/**
	 * 
	 * @return It returns bookSiZe as string
	 */
	public String getBookSiZe() {
		return bookSiZe;
	}

	public void setBookSiZe(String bookSiZe) {
		this.bookSiZe = bookSiZe;
	}
	/**
	 * 
	 * @return It returns drm value
	 */
	public String getDrm(){
		// Every call writes the current drm value to the Android log under the tag BeanDrm before
		// returning it, including when the value is null.
		Log.i("BeanDrm","XX:"+drm);
		return drm;
	}
	public void setDrm(String drm){
		this.drm=drm;
	}
	/**
	 * 
	 * @param filename
	 *            File to be set.
	 */
	public void setFileName(String filename){
		this.filename=filename;
	}
	/**
	 * 
	 * @return filename
	 */
	public String getFileName(){
		return this.filename;
	}
}
