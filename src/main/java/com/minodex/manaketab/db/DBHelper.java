/*
 * Creates the app's SQLite schema. SQLiteOpenHelper calls onCreate only when the database file
 * named by LektzDB.DB_NAME does not exist yet, and each execSQL statement builds one table from
 * the table and column constants in LektzDB's nested classes. AddBookmark, AddNote and
 * CheckBookmarkedPage each build their own helper with the same name and version, so they all open
 * one shared file. That file is created on the first getWritableDatabase or getReadableDatabase
 * call, not when a helper is constructed. Only the highlight table declares a key, so every other
 * table accepts duplicate rows.
 */
package com.minodex.manaketab.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state of its own. Any two instances with the same name and version open the same
 * database file, which is how separate callers that each create a helper see one another's rows.
 */
public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Passes all four values straight to SQLiteOpenHelper. The callers in this document pass
	 * LektzDB.DB_NAME, null and LektzDB.DB_VERSION, which makes this the same as the one-argument
	 * constructor.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
	}
    /**
     * A null CursorFactory makes queries return SQLite's default cursor type.
     */
    public DBHelper(Context context)
    {
    	super(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
    }

	/**
	 * SQLiteOpenHelper runs this inside a transaction on a brand-new database. If any statement
	 * throws, the whole schema is rolled back, the stored version stays unset, and creation is
	 * tried again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// IF NOT EXISTS makes each statement skip a table that is already present, so an existing
		// table keeps its old columns even after the list here changes. Bookmarks are later found
		// by book_id and page_number, sometimes with chapter_id, and nothing here stops the same
		// page being stored twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_Bookmark.NAME+"("+
	            LektzDB.TB_Bookmark.CL_1_BOOK_ID+" TEXT, "+LektzDB.TB_Bookmark.CL_2_CHAPTER_ID+" INTEGER, "+LektzDB.TB_Bookmark.CL_3_PAGE_NUMBER+" INTEGER, "+
	            LektzDB.TB_Bookmark.CL_4_BOOK_TITLE+" TEXT, "+LektzDB.TB_Bookmark.CL_5_DATE_TIME+" TEXT, "+LektzDB.TB_Bookmark.CL_6_TOTAL_PAGE+" INTEGER, "+
	            LektzDB.TB_Bookmark.CL_7_CHAPTER_TITLE+" TEXT)");  
		
		// addnote_id is a plain INTEGER with no key or uniqueness. The id is whatever the caller
		// supplies, so AddNote.update and AddNote.delete(int) act on every row that shares it.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_AddNote.NAME+"("+
	            LektzDB.TB_AddNote.CL_1_ADD_NOTE_ID+" INTEGER, "+LektzDB.TB_AddNote.CL_2_BOOK_ID+" TEXT, "+LektzDB.TB_AddNote.CL_3_CHAPTER_ID+" INTEGER, "+
	            LektzDB.TB_AddNote.CL_4_PAGE_NUMBER+" INTEGER, "+LektzDB.TB_AddNote.CL_5_BOOK_TITLE+" TEXT, "+LektzDB.TB_AddNote.CL_6_DATE_TIME+" TEXT, "+
	            LektzDB.TB_AddNote.CL_7_TOTAL_PAGE+" INTEGER, "+LektzDB.TB_AddNote.CL_8_ADD_NOTE+" TEXT, "+LektzDB.TB_AddNote.CL_9_CHAPTER_TITLE+" TEXT)");       

		db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_UserInfo.NAME+"("+
	            LektzDB.TB_UserInfo.CL_1_USER_ID+" INTEGER, "+LektzDB.TB_UserInfo.CL_2_USER_BOOKS_INFO+" TEXT)");
		
		// SQLite matches identifiers case-insensitively, so the mixed-case File_name and File_DRM
		// columns can also be queried as file_name and file_drm.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_DownloadedBook.NAME+"("+
	            LektzDB.TB_DownloadedBook.CL_1_BOOK_ID+" TEXT, "+LektzDB.TB_DownloadedBook.CL_2_BOOK_NAME+" TEXT, "+
	            LektzDB.TB_DownloadedBook.CL_3_BOOK_AUTHOR+" TEXT, "+LektzDB.TB_DownloadedBook.CL_4_BOOK_PATH+" TEXT, "+
	            LektzDB.TB_DownloadedBook.CL_5_BOOK_THUMBNAIL_PATH+" TEXT, "+LektzDB.TB_DownloadedBook.CL_6_CURRENT_BOOK_INFO+" TEXT, "+
	            LektzDB.TB_DownloadedBook.CL_7_FILE_TYPE+" TEXT, "+LektzDB.TB_DownloadedBook.CL_8_EXTRACTED_PATH+" TEXT, "+LektzDB.TB_DownloadedBook.CL_9_FILE_NAME+" TEXT, "+LektzDB.TB_DownloadedBook.CL_10_FILE_DRM+" TEXT)");
		
		
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_ImageContent.NAME+"("+
                LektzDB.TB_ImageContent.CL_1_FILE_ID+" INTEGER, "+LektzDB.TB_ImageContent.CL_2_FILE_NAME+" TEXT, "+
                LektzDB.TB_ImageContent.CL_3_IMG_NUMBER+" INTEGER, "+LektzDB.TB_ImageContent.CL_4_IMG_PATH+" TEXT, "+
                LektzDB.TB_ImageContent.CL_5_CLASS_PATH+" TEXT, "+LektzDB.TB_ImageContent.CL_6_ALT_PATH+" TEXT, "+LektzDB.TB_ImageContent.CL_7_POSTER_PATH+" TEXT, "+
                LektzDB.TB_ImageContent.CL_8_ALIGNMENT+" TEXT, "+LektzDB.TB_ImageContent.CL_9_CHAPTER_NAME+" TEXT, "+LektzDB.TB_ImageContent.CL_10_IMG_COUNT+" INTEGER)");

        // Column types are SQLite affinities, not strict types. For example, binding the string
        // "12" to the INTEGER column page_no stores the number 12, while binding it to a TEXT
        // column such as filetype keeps the string "12".
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_LastReadBook.NAME+"("+
                LektzDB.TB_LastReadBook.CL_1_FILE_ID+" TEXT, "+LektzDB.TB_LastReadBook.CL_2_FILE_NAME+" TEXT, "+
                LektzDB.TB_LastReadBook.CL_12_ORIENTATION+" TEXT, "+LektzDB.TB_LastReadBook.CL_14_CHAPTER_INDEX+" INTEGER, "+
                LektzDB.TB_LastReadBook.CL_15_PAGE_NO+" INTEGER, "+LektzDB.TB_LastReadBook.CL_16_FLD_DATE_TIME+" TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_RecentlyReadBook.NAME+"("+
                LektzDB.TB_RecentlyReadBook.CL_1_FILE_NAME+" TEXT, "+LektzDB.TB_RecentlyReadBook.CL_2_FILE_TYPE+" TEXT, "+
                LektzDB.TB_RecentlyReadBook.CL_3_READ_DATE+" TEXT)");
        
		// The column order here differs from the CL_ numbering: videocount comes before
		// chaptername and posterImage. Inserts through ContentValues match columns by name, so
		// only positional reads, such as SELECT * with cursor indexes, depend on this order.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_VideoContent.NAME+"("+
                LektzDB.TB_VideoContent.CL_1_BOOK_ID+" TEXT , "+LektzDB.TB_VideoContent.CL_2_FILE_NAME+" TEXT, "+
                LektzDB.TB_VideoContent.CL_3_VIDEO_NUMBER+" INTEGER, "+LektzDB.TB_VideoContent.CL_4_VIDEO_PATH+" TEXT, "+LektzDB.TB_VideoContent.CL_7_VIDEO_COUNT+" TEXT, "+
                LektzDB.TB_VideoContent.CL_5_CHAPTER_NAME+" TEXT, "+LektzDB.TB_VideoContent.CL_6_POSTER_IMAGE+" TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_AudioContent.NAME+"("+
                LektzDB.TB_AudioContent.CL_1_BOOK_ID+" TEXT , "+LektzDB.TB_AudioContent.CL_2_FILE_NAME+" TEXT, "+
                LektzDB.TB_AudioContent.CL_3_AUDIO_NUMBER+" INTEGER, "+LektzDB.TB_AudioContent.CL_4_AUDIO_PATH+" TEXT, "+
                LektzDB.TB_AudioContent.CL_5_CHAPTER_NAME+" TEXT, "+LektzDB.TB_AudioContent.CL_6_AUDIO_COUNT+" INTEGER)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_OPSVideoDetail.NAME+"("+
                LektzDB.TB_OPSVideoDetail.CL_1_BOOK_ID+" TEXT, "+LektzDB.TB_OPSVideoDetail.CL_2_FILE_NAME+" TEXT, "+
                LektzDB.TB_OPSVideoDetail.CL_3_OPS_PATH+" TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_ImageContent.NAME+"("+
                LektzDB.TB_ImageContent.CL_1_FILE_ID+" INTEGER, "+LektzDB.TB_ImageContent.CL_2_FILE_NAME+" TEXT, "+
                LektzDB.TB_ImageContent.CL_3_IMG_NUMBER+" TEXT, "+LektzDB.TB_ImageContent.CL_4_IMG_PATH+" TEXT, "+
                LektzDB.TB_ImageContent.CL_5_CLASS_PATH+" TEXT, "+LektzDB.TB_ImageContent.CL_6_ALT_PATH+" TEXT, "+LektzDB.TB_ImageContent.CL_7_POSTER_PATH+" TEXT, "+
                LektzDB.TB_ImageContent.CL_8_ALIGNMENT+" TEXT, "+LektzDB.TB_ImageContent.CL_9_CHAPTER_NAME+" TEXT, "+LektzDB.TB_ImageContent.CL_10_IMG_COUNT+" TEXT)");

        // chapter_page_count has TEXT affinity and total_page_count has INTEGER affinity, so a
        // numeric string bound to the first is kept as text, while the same string bound to the
        // second is converted to a number.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_TotalPageCount.NAME+"("+
                LektzDB.TB_TotalPageCount.CL_1_BOOK_ID+" TEXT, "+LektzDB.TB_TotalPageCount.CL_2_CHAPTER_PAGE_COUNT+" TEXT,"+
                LektzDB.TB_TotalPageCount.CL_3_TOTAL_PAGE_COUNT +" INTEGER,"+LektzDB.TB_TotalPageCount.CL_4_ORIENTATION+" TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_IN_APP_Purchase.NAME+"("+
        		LektzDB.TB_IN_APP_Purchase.CL_1_SKU +" TEXT,"+LektzDB.TB_IN_APP_Purchase.CL_2_RECIPT+" TEXT,"+
        		LektzDB.TB_IN_APP_Purchase.CL_3_SIGNATURE+" TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_IN_APP_Restore.NAME+"("+
        		LektzDB.TB_IN_APP_Restore.CL_1_SKU +" TEXT,"+LektzDB.TB_IN_APP_Restore.CL_2_ORDER_ID+" TEXT,"+
        		LektzDB.TB_IN_APP_Restore.CL_3_RECIPT+" TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_Purchased_Book.NAME+"("+
        		LektzDB.TB_Purchased_Book.CL_1_BOOKID +" TEXT,"+LektzDB.TB_Purchased_Book.CL_2_THUMP+" TEXT,"+
        		LektzDB.TB_Purchased_Book.CL_3_PATH+" TEXT,"+LektzDB.TB_Purchased_Book.CL_4_FILE_TYPE+" TEXT,"+
        		LektzDB.TB_Purchased_Book.CL_5_TITLE+" TEXT,"+LektzDB.TB_Purchased_Book.CL_6_DESCRIPTION+" TEXT,"+
        		LektzDB.TB_Purchased_Book.CL_7_DRM+" TEXT,"+LektzDB.TB_Purchased_Book.CL_8_AUTH+" TEXT,"+
        		LektzDB.TB_Purchased_Book.CL_9_ORDER_ID+" TEXT)");
        
        // INTEGER PRIMARY KEY AUTOINCREMENT lets an insert omit highlight_id. SQLite then assigns
        // an id larger than any it has used before in this table, even after rows are deleted, so
        // ids are never reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LektzDB.TB_Hightlight.NAME+"("+
	            LektzDB.TB_Hightlight.CL_1_HIGHLIGHT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	            +LektzDB.TB_Hightlight.CL_2_CHAPTER_ID+" INTEGER, " 
	            +LektzDB.TB_Hightlight.CL_3_START_POS+" INTEGER, "
	            +LektzDB.TB_Hightlight.CL_4_END_POS+" INTEGER, "
	            +LektzDB.TB_Hightlight.CL_5_SELECTED_TEXT+" TEXT, "
	            +LektzDB.TB_Hightlight.CL_6_BOOK_ID+" TEXT, "
	            +LektzDB.TB_Hightlight.CL_7_TIMESTAMP+" TEXT, "
	            +LektzDB.TB_Hightlight.CL_8_TYPE+" TEXT ,"
	            +LektzDB.TB_Hightlight.CL_9_NOTE_TEXT+" TEXT ,"
	            +LektzDB.TB_Hightlight.CL_10_SYNC_ID+" TEXT )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
