package com.minodex.manaketab.bean;

import java.io.Serializable;

/**
 * Serializable file-list entry; checked starts false and is flipped by toggleChecked for
 * multi-select lists.
 */
public class FileExplorerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String author;

	private String filename;
	private String filepath;
	private String filetype;
	private String imagepath;
	private boolean imagestatus;

	private boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void toggleChecked() {
		checked = !checked;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	/**
	 * The setter is setImageStatus but the boolean getter is getImageStatus, not isImagestatus, so
	 * bean-introspection tools see it under that name.
	 */
	public void setImageStatus(boolean imagestatus) {
		this.imagestatus = imagestatus;
	}

	/**
	 * 
	 * @param fileName
	 *            FileName Based on the file
	 */
	public void setFilename(String fileName) {
		this.filename = fileName;
	}

	/**
	 * 
	 * @param filepath
	 *            FilePath : File path of the book
	 */
	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}

	/**
	 * 
	 * @return It returns book name as string
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @return It returns Author name as string
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * 
	 * @return It returns book image path as string
	 */

	public String getImagePath() {
		return imagepath;
	}

	/**
	 * 
	 * @return It returns image status as boolean
	 */

	public boolean getImageStatus() {
		return imagestatus;
	}

	/**
	 * 
	 * @return It returns File Name as string
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * 
	 * @return It returns File Path as string
	 */
	public String getFilePath() {
		return filepath;
	}
}
