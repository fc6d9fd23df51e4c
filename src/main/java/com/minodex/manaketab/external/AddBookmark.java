/*
 * Adds bookmark rows and removes them by book and page, opening the shared database from a
 * DBHelper for each call and closing it before returning.
 */
package com.minodex.manaketab.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;

public class AddBookmark {

	DBHelper dbh;
	Context con;
	/**
	 * Only builds the helper; no database is opened until one of the methods runs.
	 */
	public AddBookmark(Context con)
	{
		this.con=con;
		dbh=new DBHelper(this.con,LektzDB.DB_NAME,null,LektzDB.DB_VERSION);
	}

	/**
	 * Each call adds a new row, so bookmarking the same page twice stores two rows. Any exception
	 * thrown inside the try is caught and discarded, so the caller gets no sign of failure.
	 */
	public void insertEpub(int fld_pagenumber, int fld_chapterindex,String fld_booktitle, String fld_chaptertitle,
			int fld_totalpage, String fld_dattime,String bookid)
	{
		SQLiteDatabase db=dbh.getWritableDatabase();

		try{
			ContentValues cv=new ContentValues();
			cv.put(LektzDB.TB_Bookmark.CL_1_BOOK_ID, bookid);
			cv.put(LektzDB.TB_Bookmark.CL_3_PAGE_NUMBER,fld_pagenumber);
			cv.put(LektzDB.TB_Bookmark.CL_2_CHAPTER_ID,fld_chapterindex);
			cv.put(LektzDB.TB_Bookmark.CL_4_BOOK_TITLE,fld_booktitle );
			cv.put(LektzDB.TB_Bookmark.CL_6_TOTAL_PAGE,fld_totalpage);
			cv.put(LektzDB.TB_Bookmark.CL_5_DATE_TIME, fld_dattime);
			cv.put(LektzDB.TB_Bookmark.CL_7_CHAPTER_TITLE, fld_chaptertitle);
			
			db.insert(LektzDB.TB_Bookmark.NAME, null, cv);
			db.close();
		}catch(Exception e){}
	}

	/**
	 * Removes every bookmark of the book at that page, in any chapter. The book id is bound as a
	 * parameter while the int page is concatenated into the SQL, so page 5 gives the clause
	 * page_number=5.
	 */
	public void delete(String bookID, int pagenumber)
	{
		try
		{
			SQLiteDatabase db=dbh.getWritableDatabase();
			db.execSQL("delete from "+LektzDB.TB_Bookmark.NAME+" where "+LektzDB.TB_Bookmark.CL_1_BOOK_ID+"=? and "+LektzDB.TB_Bookmark.CL_3_PAGE_NUMBER+"="+pagenumber,
					new Object[]{String.valueOf(bookID)});
			db.close();
		}catch(Exception e){}
	}
	/**
	 * Narrower form that also requires chapter_id to match. Deleting page 5 of chapter 2 leaves
	 * page 5 of every other chapter in place.
	 */
	public void delete(String bookid,int chapteridex,int pagenumber)
	{
		try
		{
			SQLiteDatabase db=dbh.getWritableDatabase();
			db.execSQL("delete from "+LektzDB.TB_Bookmark.NAME+" where "+LektzDB.TB_Bookmark.CL_1_BOOK_ID +"=? and "+LektzDB.TB_Bookmark.CL_2_CHAPTER_ID+"="+chapteridex+" and "+
					LektzDB.TB_Bookmark.CL_3_PAGE_NUMBER +"="+pagenumber, new Object[]{String.valueOf(bookid)});
			db.close();
		}catch(Exception e){}
	}
}
