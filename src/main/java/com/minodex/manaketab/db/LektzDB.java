/*
 * Holds the database file name, the schema version and the table and column names as string
 * constants. DBHelper's CREATE statements and the queries in AddBookmark, AddNote and
 * CheckBookmarkedPage all refer to the same identifiers through these constants. Each nested
 * abstract class stands for one table: NAME is the table name and the CL_ constants are its
 * columns. Changing a constant's value changes the SQL everywhere it is used, but it does not
 * rename a column in a database that already exists, because DBHelper only creates tables that are
 * missing.
 */
package com.minodex.manaketab.db;

/**
 * Declared final so it cannot be subclassed; it is used only through its static constants.
 */
public final class LektzDB
{
	/**
	 * Passed to SQLiteOpenHelper as the database file name. With no path or extension, it becomes
	 * a file of exactly this name in the app's private databases directory, so changing the value
	 * makes the app start on a new, empty database.
	 */
	public static final String DB_NAME = "eKTab";
	/**
	 * SQLiteOpenHelper stores this number inside the database. Opening a file stored at a lower
	 * version calls onUpgrade, and opening a file stored at a higher version makes the default
	 * onDowngrade throw.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * Abstract only so it cannot be instantiated. CheckBookmarkedPage names page_number and
	 * total_page literally in its SELECT, so renaming CL_3_PAGE_NUMBER or CL_6_TOTAL_PAGE also
	 * requires changing that query.
	 */
	public static abstract class TB_Bookmark
	{
		public static final String NAME = "bookmark";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_CHAPTER_ID = "chapter_id";
		public static final String CL_3_PAGE_NUMBER = "page_number";
		public static final String CL_4_BOOK_TITLE = "book_title";
		public static final String CL_5_DATE_TIME = "date_time";
		public static final String CL_6_TOTAL_PAGE = "total_page";
		public static final String CL_7_CHAPTER_TITLE = "chapter_title";
	}

	/**
	 * book_id, chapter_id, page_number, book_title, date_time and total_page reuse the bookmark
	 * table's column names. Because these are separate tables, the shared names only matter in a
	 * query that joins the two.
	 */
	public static abstract class TB_AddNote
	{
		public static final String NAME = "addnote";

		public static final String CL_1_ADD_NOTE_ID = "addnote_id";
		public static final String CL_2_BOOK_ID = "book_id";
		public static final String CL_3_CHAPTER_ID = "chapter_id";
		public static final String CL_4_PAGE_NUMBER = "page_number";
		public static final String CL_5_BOOK_TITLE = "book_title";
		public static final String CL_6_DATE_TIME = "date_time";
		public static final String CL_7_TOTAL_PAGE = "total_page";
		public static final String CL_8_ADD_NOTE = "add_note";
		public static final String CL_9_CHAPTER_TITLE = "chapter_title";
	}

	/**
	 * File_name and File_DRM differ from the other columns only in letter case. SQLite matches
	 * identifiers case-insensitively, so file_name names the same column.
	 */
	public static abstract class TB_DownloadedBook
	{
		public static final String NAME = "downloadedbook";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_BOOK_NAME = "book_name";
		public static final String CL_3_BOOK_AUTHOR = "book_author";
		public static final String CL_4_BOOK_PATH = "book_path";
		public static final String CL_5_BOOK_THUMBNAIL_PATH = "book_thumbnail_path";
		public static final String CL_6_CURRENT_BOOK_INFO = "book_info";
		public static final String CL_7_FILE_TYPE = "book_type";
		public static final String CL_8_EXTRACTED_PATH = "extracted_path";
		public static final String CL_9_FILE_NAME = "File_name";
		public static final String CL_10_FILE_DRM = "File_DRM";
	}

	public static abstract class TB_UserInfo
	{
		public static final String NAME = "userinfo";
		
		public static final String CL_1_USER_ID = "user_id";
		public static final String CL_2_USER_BOOKS_INFO = "user_books_info";
	}
	/**
	 * The id constant holds book_id, the same column name the video, audio, OPS and page-count
	 * tables use for their book id.
	 */
	public static abstract class TB_ImageContent
	{
		public static final String NAME = "imagecontentdetails";

		public static final String CL_1_FILE_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		public static final String CL_3_IMG_NUMBER = "imgnumber";
		public static final String CL_4_IMG_PATH = "imgpathdetails";
		public static final String CL_5_CLASS_PATH = "classpathdetails";
		public static final String CL_6_ALT_PATH = "altpathdetails";
		public static final String CL_7_POSTER_PATH = "posterpathdetails";
		public static final String CL_8_ALIGNMENT = "alignment";
		public static final String CL_9_CHAPTER_NAME = "chaptername";
		public static final String CL_10_IMG_COUNT = "imgcount";
	}
	/**
	 * CL_12_ORIENTATION holds the column name filetype. The CL_ numbers in this table skip values,
	 * so they do not count the columns.
	 */
	public static abstract class TB_LastReadBook
	{
		public static final String NAME = "lastredbookDetails";

		public static final String CL_1_FILE_ID = "file_id";
		public static final String CL_2_FILE_NAME = "file_name";
		public static final String CL_12_ORIENTATION  = "filetype";
		public static final String CL_14_CHAPTER_INDEX = "chapter_index";
		public static final String CL_15_PAGE_NO = "page_no";
		public static final String CL_16_FLD_DATE_TIME  = "date_time";
		
	}
	/**
	 * Column names use mixed case, such as file_Name, but SQL against them works in any letter
	 * case.
	 */
	public static abstract class TB_RecentlyReadBook
	{
		public static final String NAME = "RecentlyReadBook";

		public static final String CL_1_FILE_NAME = "file_Name";
		public static final String CL_2_FILE_TYPE = "file_Type";
		public static final String CL_3_READ_DATE = "read_Date";
		
	}
	
	/**
	 * CL_7_VIDEO_COUNT is listed last here but comes before the chapter and poster columns in
	 * DBHelper's CREATE statement. Lookups by name are unaffected by this.
	 */
	public static abstract class TB_VideoContent
	{
		public static final String NAME = "videocontentdetails";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		public static final String CL_3_VIDEO_NUMBER = "videonumber";
		public static final String CL_4_VIDEO_PATH = "videopathdetails";
		public static final String CL_5_CHAPTER_NAME = "chaptername";
		public static final String CL_6_POSTER_IMAGE = "posterImage";
		public static final String CL_7_VIDEO_COUNT = "videocount";
	}
	
	public static abstract class TB_OPSVideoDetail
	{
		public static final String NAME = "videopathopsdetails";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		public static final String CL_3_OPS_PATH = "opspath";
		
	}

	public static abstract class TB_AudioContent
	{
		public static final String NAME = "audiocontentdetails";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_FILE_NAME = "filename";
		public static final String CL_3_AUDIO_NUMBER = "audionumber";
		public static final String CL_4_AUDIO_PATH = "audiopathdetails";
		public static final String CL_5_CHAPTER_NAME = "chaptername";
		public static final String CL_6_AUDIO_COUNT = "audiocount";
	}
	
	public static abstract class TB_TotalPageCount
	{
		public static final String NAME = "totalpagecount";

		public static final String CL_1_BOOK_ID = "book_id";
		public static final String CL_2_CHAPTER_PAGE_COUNT = "chapter_page_count";
		public static final String CL_3_TOTAL_PAGE_COUNT = "total_page_count";
		public static final String CL_4_ORIENTATION = "orientation";
	}
	
	
	/**
	 * The purchase and restore tables both name their columns Product_id and Recipt, so a query
	 * joining them must qualify those names with the table name.
	 */
	public static abstract class TB_IN_APP_Purchase
	{
		public static final String NAME = "Inapp_purchase";

		public static final String CL_1_SKU = "Product_id";
		public static final String CL_2_RECIPT = "Recipt";
		public static final String CL_3_SIGNATURE = "Signature";
	}
	public static abstract class TB_IN_APP_Restore
	{
		public static final String NAME = "Inapp_restore";

		public static final String CL_1_SKU = "Product_id";
		public static final String CL_2_ORDER_ID = "Order_id";
		public static final String CL_3_RECIPT = "Recipt";
		public static final String CL_4_SIGNATURE = "Signature";
	}
	
	public static abstract class TB_Purchased_Book
	{
		/**
		 * Names start with capitals, but SQLite matches them case-insensitively, so Book_id and
		 * book_id refer to the same column.
		 */
		public static final String NAME = "Purchased_Book";

		public static final String CL_1_BOOKID= "Book_id";
		public static final String CL_2_THUMP = "Thumpurl";
		public static final String CL_3_PATH = "Path";
		public static final String CL_4_FILE_TYPE = "Filetype";
		public static final String CL_5_TITLE= "Title";
		public static final String CL_6_DESCRIPTION = "Description";
		public static final String CL_7_DRM = "Drm";
		public static final String CL_8_AUTH= "Author";
		public static final String CL_9_ORDER_ID = "Order_id";
	}
	
	/**
	 * highlight_id is the only column in the schema declared as a primary key, which lets DBHelper
	 * give it AUTOINCREMENT.
	 */
	public static abstract class TB_Hightlight
	{
		public static final String NAME = "highlight";

		public static final String CL_1_HIGHLIGHT_ID = "highlight_id";
		public static final String CL_2_CHAPTER_ID = "chapter_id";
		public static final String CL_3_START_POS = "start_pos";
		public static final String CL_4_END_POS = "end_pos";
		public static final String CL_5_SELECTED_TEXT = "selected_text";
		public static final String CL_6_BOOK_ID = "book_id";
		public static final String CL_7_TIMESTAMP = "timestamp";
		public static final String CL_8_TYPE = "type";
		public static final String CL_9_NOTE_TEXT = "note_text";
		public static final String CL_10_SYNC_ID = "sync_id";
		public static final String CL_11_COLOR = "color";
	}
}
