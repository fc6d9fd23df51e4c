/*
 * Converts one book record held as a string-keyed map into a LibraryBean and appends it to a
 * shared list. Each field is looked up by a fixed key and cast to String.
 */
package com.minodex.monaketab.util;

import com.minodex.manaketab.bean.LibraryBean;

import java.util.ArrayList;
import java.util.HashMap;

public class AddToList {
	/**
	 * A missing key leaves that bean field null, and a value that is not a String throws
	 * ClassCastException before anything is added to listObject.
	 */
	public static void addToLibraryList(HashMap<String, Object> hmap, ArrayList<Object> listObject){
		LibraryBean libraryBean = new LibraryBean();
		libraryBean.setBookid((String) hmap.get("Book_id"));
		libraryBean.setBookName((String) hmap.get("title"));
		libraryBean.setAuthor((String) hmap.get("Author"));
		libraryBean.setCategory((String) hmap.get("Category"));
		libraryBean.setThumbnailUrl((String) hmap.get("ThumbnailUrl"));
		libraryBean.setDescription((String) hmap.get("Description"));
		libraryBean.setPath((String) hmap.get("FilePath"));
		libraryBean.setFileType((String) hmap.get("FileType"));
		libraryBean.setFileName((String) hmap.get("filename"));
		libraryBean.setDrm((String) hmap.get("drm"));
		listObject.add(libraryBean);
	}
}
