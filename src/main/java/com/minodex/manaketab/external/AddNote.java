/*
 * Stores, edits and deletes reader notes in the addnote table. Each method opens a writable
 * database from its own DBHelper and closes it before returning. Single-note edits and deletes
 * find a note by its caller-supplied addnote_id, while bulk deletes match on book title and page
 * number, and optionally on chapter index.
 */
package com.minodex.manaketab.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;

public class AddNote {

	DBHelper dbh;
	Context con;
	public AddNote(Context con)
	{
		this.con=con;
		dbh=new DBHelper(this.con,LektzDB.DB_NAME,null,LektzDB.DB_VERSION);
	}

	/**
	 * Leaves chapter_id and chapter_title unset, so both are stored as NULL. The three-argument
	 * delete never matches a row written here, because NULL never equals a chapter index.
	 */
	public void insert(int addnote_id,String bookid, int pagenumber,String book_name, int total_page,String currentDateTimeString,String text)
	{
		SQLiteDatabase db=dbh.getWritableDatabase();
		try{
			ContentValues cv=new ContentValues();

			cv.put(LektzDB.TB_AddNote.CL_1_ADD_NOTE_ID, addnote_id);
			cv.put(LektzDB.TB_AddNote.CL_2_BOOK_ID, bookid );
			cv.put(LektzDB.TB_AddNote.CL_4_PAGE_NUMBER, pagenumber);
			cv.put(LektzDB.TB_AddNote.CL_5_BOOK_TITLE, book_name);
			cv.put(LektzDB.TB_AddNote.CL_7_TOTAL_PAGE, total_page);
			cv.put(LektzDB.TB_AddNote.CL_6_DATE_TIME, currentDateTimeString);
			cv.put(LektzDB.TB_AddNote.CL_8_ADD_NOTE, text);

			db.insert(LektzDB.TB_AddNote.NAME, null, cv);
			db.close();
		}catch(Exception e){}

	}
	
	/**
	 * Same as insert but also fills chapter_id and chapter_title, so rows written here can be
	 * removed by the chapter-aware delete.
	 */
	public void insertEpub( int addnote_id,int fld_pagenumber, int fld_chapterindex,String fld_booktitle, String fld_chaptertitle,
			int fld_totalpage, String fld_dattime, String text,String bookid){

		SQLiteDatabase db=dbh.getWritableDatabase();

		try{

			ContentValues cv=new ContentValues();
			cv.put(LektzDB.TB_AddNote.CL_2_BOOK_ID,bookid);
			cv.put(LektzDB.TB_AddNote.CL_1_ADD_NOTE_ID,addnote_id);
			cv.put(LektzDB.TB_AddNote.CL_4_PAGE_NUMBER,fld_pagenumber);
			cv.put(LektzDB.TB_AddNote.CL_3_CHAPTER_ID,fld_chapterindex);
			cv.put(LektzDB.TB_AddNote.CL_5_BOOK_TITLE,fld_booktitle);
			cv.put(LektzDB.TB_AddNote.CL_7_TOTAL_PAGE,fld_totalpage);
			cv.put(LektzDB.TB_AddNote.CL_6_DATE_TIME, fld_dattime);
			cv.put(LektzDB.TB_AddNote.CL_9_CHAPTER_TITLE, fld_chaptertitle);
			cv.put(LektzDB.TB_AddNote.CL_8_ADD_NOTE, text);

			db.insert(LektzDB.TB_AddNote.NAME, null, cv);
			db.close();
		}catch(Exception e){}

	}
	/**
	 * Changes only the note text, choosing rows by addnote_id equal to oldText. For example,
	 * oldText 7 builds the clause addnote_id=7 and updates every row carrying that id. There is no
	 * try block here, so a database error reaches the caller.
	 */
	public void update(int currentIndex,String bookname,int size,String currentDateTimeString,String text,int oldText)
	{
		SQLiteDatabase db=dbh.getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put(LektzDB.TB_AddNote.CL_8_ADD_NOTE ,text);
		db.update(LektzDB.TB_AddNote.NAME, args, LektzDB.TB_AddNote.CL_1_ADD_NOTE_ID+'='+oldText, null);
		db.close();
	}

	public void delete(int currentPageIndex,String bookname,String currentDateTimeString,String old_text)
	{

	}
	/**
	 * addnote_id is not unique, so every row carrying that id is deleted. Errors are printed and
	 * not rethrown.
	 */
	public void delete(int noteid)
	{
		try
		{
			SQLiteDatabase db=dbh.getWritableDatabase();
			db.execSQL("delete from "+LektzDB.TB_AddNote.NAME+" where "+LektzDB.TB_AddNote.CL_1_ADD_NOTE_ID+"="+noteid);
			db.close();
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Matches on book_title, not book_id. Two books that share a title lose their notes on the
	 * same page together.
	 */
	public void delete(String booktitle, int pagenumber)
	{
		try
		{
			SQLiteDatabase db=dbh.getWritableDatabase();
			db.execSQL("delete from "+LektzDB.TB_AddNote.NAME+" where "+ LektzDB.TB_AddNote.CL_5_BOOK_TITLE +"=? and "+LektzDB.TB_AddNote.CL_4_PAGE_NUMBER+"="+pagenumber,
					new Object[]{String.valueOf(booktitle)});
			db.close();
		}catch(Exception e){}
	}
	/**
	 * Also requires chapter_id to match, so it removes only rows written by insertEpub.
	 */
	public void delete(String booktitle,int chapteridex, int pagenumber)
	{
		try
		{
			SQLiteDatabase db=dbh.getWritableDatabase();
			db.execSQL("delete from "+LektzDB.TB_AddNote.NAME+" where "+LektzDB.TB_AddNote.CL_5_BOOK_TITLE +"=? and "+LektzDB.TB_AddNote.CL_3_CHAPTER_ID+"="+chapteridex+" and "+ LektzDB.TB_AddNote.CL_4_PAGE_NUMBER+"="+pagenumber,
					new Object[]{String.valueOf(booktitle)});
			db.close();
		}catch(Exception e){}
	}

}
