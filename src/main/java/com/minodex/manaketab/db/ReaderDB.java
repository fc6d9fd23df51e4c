/*
 * Wraps the app's SQLite tables for highlights, notes, bookmarks, downloaded and purchased books,
 * the stored user library and media lookups, with every method building its own DBHelper and
 * running one query or a short series of changes. Highlights are stored with a chapter id and
 * start and end character offsets, and four position queries return existing highlights that
 * cross, enclose or sit inside a given range. Bookmark and highlight export is built in two calls:
 * getBookmarkData creates the JSON object and getAddNotesData adds the highlight array to it. The
 * user's library is kept as one JSON string per user, written by setBookInfo and expanded by
 * getBooks into list entries filtered by a saved file-type preference. Where a method catches an
 * exception it prints it and returns an empty, zero, null or partly filled result.
 */
package com.minodex.manaketab.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.store.Booklistbean;
import com.minodex.manaketab.store.Crypto;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.AddToList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderDB {
	/**
	 * Many book-related methods reassign this on each call, so it only holds the helper from the
	 * latest such call; methods that declare a local dbh shadow it and leave it untouched.
	 */
	public static DBHelper dbh;
	
	/**
	 * Removes the highlight row whose highlight_id matches; the id is embedded as a quoted
	 * literal, and an id with no row simply deletes nothing.
	 */
	public void deleteHighlight(Context context,int highID){
		try {
				DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
				SQLiteDatabase db=dbh.getWritableDatabase();
				String sql="DELETE FROM highlight WHERE highlight_id='"+highID+"'";
				db.execSQL(sql);
				db.close();
				dbh.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one highlight row; start_pos and end_pos are the character offsets that the position
	 * queries below compare against, and sync_id is later exported as SPAN_ID by getAddNotesData.
	 */
	public void insertHighlight(Context context,int start_pos,int end_pos,
				String selected_text,String book_id,int chapter_id,String timestamp,String type,String note_text,String sync_id) {
		Log.i("insertHighlight", "true");
		DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db=dbh.getWritableDatabase();

		try {
			ContentValues cv=new ContentValues();
			cv.put("chapter_id",chapter_id);
			cv.put("start_pos",start_pos);
			cv.put("end_pos",end_pos);
			cv.put("selected_text",selected_text);
			cv.put("book_id",book_id);
			cv.put("timestamp",timestamp); 
			cv.put("type",type);
			cv.put("note_text",note_text);
			cv.put("sync_id",sync_id);
			// insert returns the new row id, or -1 when the row could not be written, which is
			// what the success and failure logs tell apart.
			long result=db.insert("highlight", null,cv);
			if(result>0){
				Log.i("insertSuccess", "true");
			}else{
				Log.i("insertFailure", "true");
			}
			db.close();
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * Applies the columns in cv to the row with this highlight_id and returns how many rows
	 * changed, 0 when no row has that id.
	 */
	public int updateHighlightId(Context context,int highid,ContentValues cv){
		DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getReadableDatabase();
		int res = db.update("highlight", cv,"highlight_id ='"+highid+"'", null);
		Log.i("updateHighlightId",""+res);
		return res;
	}
	
	/**
	 * Loads every highlight of a book across all chapters, including chapter id and timestamp, and
	 * returns an empty list when there are none or the query fails.
	 */
	public ArrayList<HighLightBean> getHighlightForToc(Context context, String book_id) {
		ArrayList<HighLightBean> dbValue=new ArrayList<HighLightBean>();
		DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db=dbh.getReadableDatabase();
		Cursor c = null;
		HighLightBean bean = null;
		try{
			c = db.rawQuery("SELECT * FROM highlight where book_id = ?", new String[]{book_id});
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					bean = new HighLightBean();
					// Columns are read by position, so this relies on the table order 0
					// highlight_id, 1 chapter_id, 2 start_pos, 3 end_pos, 4 selected_text, 6
					// timestamp, 7 type, 8 note_text.
					bean.setStartpos(c.getInt(2)); //change based on Db position
					bean.setEndpos(c.getInt(3));
					bean.setHigh_id(c.getInt(0));
					bean.setChapter_id(c.getInt(1));
					bean.setSelectedtext(c.getString(4));
					bean.setNotetext(c.getString(8));
					bean.setTimestamp(c.getString(6));
					bean.setType(HighLightBean.getHighLightEnum(c.getString(7)));
					dbValue.add(bean);
					Log.i("HB---2", ""+c.getInt(2));
					Log.i("HB---3", ""+c.getInt(3));
					Log.i("HB---0", ""+c.getInt(0));
					Log.i("HB---1", ""+c.getInt(1));
					Log.i("HB---4", ""+c.getString(4));
					Log.i("HB---8", ""+c.getString(8));
					Log.i("HB=-6", ""+c.getString(6));
					Log.i("HB---7", ""+c.getString(7));
				}while(c.moveToNext());
			}
			c.close();
			db.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return dbValue;
	}
	
	/**
	 * Same positional mapping as getHighlightForToc but limited to one chapter, and chapter id and
	 * timestamp are left unset on the beans. chapter_index is bound as its string form, so 3 is
	 * passed as "3".
	 */
	public ArrayList<HighLightBean> getHighlight(Context context, String book_id, int chapter_index){
		ArrayList<HighLightBean> dbValue=new ArrayList<HighLightBean>();
		DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db=dbh.getReadableDatabase();
		Cursor c = null;
		HighLightBean bean = null;
		try{
			c = db.rawQuery("SELECT * FROM highlight where book_id = ? AND chapter_id = ?", new String[]{book_id, String.valueOf(chapter_index)});
			if (c.getCount() > 0) {
				c.moveToFirst();
				do{
					bean = new HighLightBean();
					bean.setStartpos(c.getInt(2)); //change based on Db position
					bean.setEndpos(c.getInt(3));
					bean.setHigh_id(c.getInt(0));
					bean.setNotetext(c.getString(8));
					bean.setSelectedtext(c.getString(4));
					bean.setType(HighLightBean.getHighLightEnum(c.getString(7)));
					dbValue.add(bean);
				}while(c.moveToNext());
			}
			c.close();
			db.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return dbValue;
	}
	
	/**
	 * MAX is an aggregate, so the query yields a single row and the loop runs once; result stays 0
	 * if the query throws.
	 */
	public int getHighlightMaxId(Context context){
		int result = 0;
		DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getReadableDatabase();
		Cursor c = null;
		try{
			c = db.rawQuery("SELECT MAX(highlight_id) FROM highlight", null);
			if(c.getCount()>0){
				c.moveToFirst();
				do{
					result = c.getInt(0);
					Log.i("DB MAX VALUE", "c.getCount()"+c.getCount() + "result= "+result);
				}while(c.moveToNext());
			}
			c.close();
			db.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	  * Returns highlights that start inside the range and end at or after its end, crossing its
	  * right edge. With startpos 10 and endpos 20, a stored 15..30 matches, 5..30 fails start_pos
	  * >= 10 and 25..30 fails start_pos <= 20. Returns null, not an empty list, if the query
	  * throws.
	  */
	 public ArrayList<HighLightBean> checkHighlightGreaterPosStart(Context context,String book_id , int chapter_index,int startpos, int endpos){
		 ArrayList<HighLightBean> beanArr = new ArrayList<HighLightBean>();
		 DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		 SQLiteDatabase db = dbh.getReadableDatabase();
		 Cursor c = null;
		 HighLightBean bean = null;
		 try{
			 c = db.rawQuery("SELECT * FROM highlight where book_id = ? AND chapter_id = '"+chapter_index+"' AND start_pos >= '"+startpos+"' AND end_pos >= '"+endpos+"' AND start_pos <= '"+endpos+"'", new String[]{book_id});
			 if(c.getCount()>0){
				 c.moveToFirst();
				 do{
					 Log.i("checkHighlightGreaterPosStart", startpos+"--"+endpos+"--"+c.getCount()+" size,"+c.getInt(0)+"-hid"+c.getInt(3)+"end"+c.getInt(2)+"start");
					 bean = new HighLightBean();
					 bean.setStartpos(c.getInt(2)); 
					 bean.setEndpos(c.getInt(3));
					 bean.setHigh_id(c.getInt(0));
					 bean.setSelectedtext(c.getString(4));
					 bean.setNotetext(c.getString(8));
					 bean.setType(HighLightBean.getHighLightEnum(c.getString(7)));
					 beanArr.add(bean);
				 }while(c.moveToNext());
			 }
			 c.close();
			 db.close();
		 }catch (Exception e) {
			e.printStackTrace();
			beanArr = null;
		}
		return beanArr;
	 }
	 
	 /**
	  * Mirror of the previous query: highlights that start at or before startpos and end inside
	  * the range. For 10..20, a stored 5..15 matches, 5..25 fails end_pos <= 20 and 2..8 fails
	  * end_pos >= 10. Returns null on failure.
	  */
	 public ArrayList<HighLightBean> checkHighlightGreaterPosEnd(Context context,String book_id , int chapter_index,int startpos, int endpos){
		 ArrayList<HighLightBean> beanArr = new ArrayList<HighLightBean>();
		 DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		 SQLiteDatabase db = dbh.getReadableDatabase();
		 Cursor c = null;
		 HighLightBean bean = null;
		 try{
			 c = db.rawQuery("SELECT * FROM highlight where book_id = ? AND chapter_id = '"+chapter_index+"' AND start_pos <= '"+startpos+"' AND end_pos <= '"+endpos+"' AND end_pos >= '"+startpos+"'", new String[]{book_id});
			 if(c.getCount()>0){
				 c.moveToFirst();
				 do{
					 Log.i("checkHighlightGreaterPosEnd", startpos+"--"+endpos+"--"+c.getCount()+" size,"+c.getInt(0)+"-hid"+c.getInt(3)+"end"+c.getInt(2)+"start");
					 bean = new HighLightBean();
					 bean.setStartpos(c.getInt(2)); 
					 bean.setEndpos(c.getInt(3));
					 bean.setHigh_id(c.getInt(0));
					 bean.setSelectedtext(c.getString(4));
					 bean.setNotetext(c.getString(8));
					 bean.setType(HighLightBean.getHighLightEnum(c.getString(7)));
					 beanArr.add(bean);
				 }while(c.moveToNext());
			 }
			 c.close();
			 db.close();
		 }catch (Exception e) {
			e.printStackTrace();
			beanArr = null;
		}
		return beanArr;
	 }
	 
	 /**
	  * Returns highlights that fully enclose the range with inclusive bounds. For 10..20, both
	  * 5..30 and 10..20 match, while 12..30 does not. Returns null on failure.
	  */
	 public ArrayList<HighLightBean> getHighlightForPosWithIn(Context context,String book_id , int chapter_index,int startpos, int endpos){
		 ArrayList<HighLightBean> beanArr = new ArrayList<HighLightBean>();
		 DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		 SQLiteDatabase db = dbh.getReadableDatabase();
		 Cursor c = null;
		 HighLightBean bean = null;
		 try{
			 c = db.rawQuery("SELECT * FROM highlight where book_id = ? AND chapter_id = '"+chapter_index+"' AND start_pos <= '"+startpos+"' AND end_pos >= '"+endpos+"'", new String[]{book_id});
			 if(c.getCount()>0){
				 c.moveToFirst();
				 do{
					 Log.i("getHighlightForPosWithIn", startpos+"--"+endpos+"--"+c.getCount()+" size,"+c.getInt(0)+"-hid"+c.getInt(3)+"end"+c.getInt(2)+"start");
					 bean = new HighLightBean();
					 bean.setStartpos(c.getInt(2)); 
					 bean.setEndpos(c.getInt(3));
					 bean.setHigh_id(c.getInt(0));
					 bean.setSelectedtext(c.getString(4));
					 bean.setNotetext(c.getString(8));
					 bean.setType(HighLightBean.getHighLightEnum(c.getString(7)));
					 beanArr.add(bean);
				 }while(c.moveToNext());
			 }
			 c.close();
			 db.close();
		 }catch (Exception e) {
			e.printStackTrace();
			beanArr = null;
		}
		return beanArr;
	 }
	 
	 /**
	  * Returns highlights lying strictly inside the range with exclusive bounds. For 10..20,
	  * 12..18 matches, but 10..18 and 12..20 do not, because equal values fail the > and < tests.
	  * Returns null on failure.
	  */
	 public ArrayList<HighLightBean> getHighlightForPosOver(Context context,String book_id , int chapter_index,int startpos, int endpos){
		 ArrayList<HighLightBean> beanArr = new ArrayList<HighLightBean>();
		 DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		 SQLiteDatabase db = dbh.getReadableDatabase();
		 Cursor c = null;
		 HighLightBean bean = null;
		 try{
			 c = db.rawQuery("SELECT * FROM highlight where book_id = ? AND chapter_id = '"+chapter_index+"' AND start_pos > '"+startpos+"' AND end_pos < '"+endpos+"'", new String[]{book_id});
			 if(c.getCount()>0){
				 c.moveToFirst();
				 do{
					 Log.i("getHighlightForPosWithIn", startpos+"--"+endpos+"--"+c.getCount()+" size,"+c.getInt(0)+"-hid"+c.getInt(3)+"end"+c.getInt(2)+"start");
					 bean = new HighLightBean();
					 bean.setStartpos(c.getInt(2)); 
					 bean.setEndpos(c.getInt(3));
					 bean.setHigh_id(c.getInt(0));
					 bean.setSelectedtext(c.getString(4));
					 bean.setNotetext(c.getString(8));
					 bean.setType(HighLightBean.getHighLightEnum(c.getString(7)));
					 beanArr.add(bean);
				 }while(c.moveToNext());
			 }
			 c.close();
			 db.close();
		 }catch (Exception e) {
			e.printStackTrace();
			beanArr = null;
		}
		return beanArr;
	 }
	 
	/**
	 * Deletes the downloadedbook row for a book id through a bound argument; being static it needs
	 * no instance, and it replaces the shared dbh field.
	 */
	public static void deleteBookInfo(Context context,String rowID){
		 
		  
		try {
			dbh = new DBHelper(context);
			SQLiteDatabase db=dbh.getWritableDatabase();
			String sql="DELETE FROM downloadedbook WHERE book_id=?";
			db.execSQL(sql, new Object[]{rowID});
			db.close();
			dbh.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns one two-element list per Purchased_Book row, holding the book id then the order id,
	 * each passed through Crypto.decrypt before it is stored. An empty outer list means the table
	 * had no rows.
	 */
	public ArrayList<ArrayList<String>> getBookid(Context con)
		{
			
			ArrayList<ArrayList<String>> bookidlist=new  ArrayList<ArrayList<String>>();
			dbh=new DBHelper(con);
			SQLiteDatabase db=null;
			Cursor c=null;
			
			    try {
				db=dbh.getReadableDatabase();
				ArrayList<String> list=null;
				Crypto crypto=new Crypto();
				c=db.rawQuery("select * from Purchased_Book",null);
				Log.i("test count"," test"+c.getCount());
				if (c.getCount()>0)
				{
					c.moveToFirst();
					do {
						  list=new ArrayList<String>();
						  list.add(Crypto.decrypt(c.getString(c.getColumnIndex("Book_id"))));
						  list.add(Crypto.decrypt(c.getString(c.getColumnIndex("Order_id"))));
						  bookidlist.add(list);
						
					} while (c.moveToNext());
					
					Log.i("test book"," test"+bookidlist.toString());

				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			c.close();
			db.close();
			return bookidlist;
		}
	

	/**
	 * Runs the same delete as deleteBookInfo; id is never assigned, so the value returned is 0
	 * whether or not a row was removed.
	 */
	public static long deleteDownloadBookInfo(Context context,String bookId) {
		dbh = new DBHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		long id = 0;

		try {
			String sql = "DELETE FROM downloadedbook WHERE book_id=?";
			db.execSQL(sql, new Object[] { bookId });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}
	
	/**
	 * Steps through the note rows and returns one past the highest addnote_id, which is the row
	 * count while no note was deleted. Callers take it as a new note's id, so it does not repeat an
	 * id that is still in use. The result is 0 for an empty table and also when the query fails.
	 */
	public int getNextNoteId(Context context) {
		dbh = new DBHelper(context);
		SQLiteDatabase db = dbh.getReadableDatabase();
		int total_value = 0;
		Cursor c = null;

		try {

			c = db.rawQuery("SELECT * FROM addnote", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					// Each row raises total_value to its id plus one, so ids 0, 1 and 4 move it to
					// 1, 2, then 5.
					total_value = Math.max(total_value, c.getInt(c.getColumnIndex("addnote_id")) + 1);
				} while (c.moveToNext());
			}

			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return total_value;
	}
	
	/**
	 * Updates the user's userinfo row when one exists, otherwise inserts it. Returns 0 after an
	 * update, and after an insert the new row id, or -1 if that insert failed.
	 */
	public long setBookInfo(Context context, int user_id, String bookinfo) {
		dbh = new DBHelper(context);
		SQLiteDatabase db = dbh.getReadableDatabase();
		long id = 0;
		Cursor c = db.rawQuery("SELECT * FROM userinfo WHERE user_id ="
				+ user_id, null);
		if(c.getCount() >0){
			ContentValues cv=new ContentValues();
			cv.put("user_id", user_id);
			cv.put("user_books_info", bookinfo);
			int updatesize = db.update("userinfo", cv, "user_id =" + user_id, null);
		}else{
			try {
				ContentValues cv=new ContentValues();
				cv.put("user_id", user_id);
				cv.put("user_books_info", bookinfo);
				id=db.insert("userinfo", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		db.close();
		
		return id;
	}
	
	/**
	 * Reads the JSON string saved by setBookInfo and appends one map per array entry to
	 * library_bean, which is also what is returned. The Main_Group_4 preference selects the
	 * filter: 0 adds every book, 1 only fileType pdf, 2 only epub, and any other value adds none.
	 */
	public ArrayList<Object> getBooks(Context context,int user_id,ArrayList<Object> library_bean){
		Log.i("GetBooks", "-----------------------------");
		dbh=new DBHelper(context);
		JSONArray jsonArray = null;
		SQLiteDatabase db=dbh.getReadableDatabase();
		Cursor c=null;

		try {
			c=db.rawQuery("SELECT user_books_info FROM userinfo WHERE user_id =" + user_id, null);
					
					if (c.getCount()>0)
						{
							c.moveToFirst();
							do {
								String getJSONData=c.getString(0);
					             // A missing key in any entry makes getString throw and ends the
					             // loop; entries added before that point stay in library_bean.
					             jsonArray = new JSONArray(getJSONData);
					             for (int i = 0; i < jsonArray.length(); i++) {
					                 JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
					                 HashMap<String, Object> hashMap = new HashMap<String, Object>();
					                 hashMap.put("Book_id", jsonArrayObject.getString("id"));
					                 hashMap.put("Author", jsonArrayObject.getString("author"));
					                 hashMap.put("Category", jsonArrayObject.getString("author"));
					                 hashMap.put("title", jsonArrayObject.getString("title"));
					                 hashMap.put("Description", jsonArrayObject.getString("description"));
					                 hashMap.put("ThumbnailUrl", jsonArrayObject.getString("thumbnailUrl"));
					                 hashMap.put("FilePath", jsonArrayObject.getString("filePath"));
					                 hashMap.put("FileType", jsonArrayObject.getString("fileType"));
					                 hashMap.put("filename", jsonArrayObject.getString("filename"));
					                 hashMap.put("drm", jsonArrayObject.getString("drm"));
					                 // The preference is read again in each branch for every
					                 // entry, and fileType is compared ignoring case, so "PDF"
					                 // also passes the pdf filter.
					                 if (AELUtil.getSharedPrefrenceValue(context, "Main_Group_4", 0) == 0) {
					                		 	AddToList.addToLibraryList(hashMap, library_bean);
			                 	} else if (AELUtil.getSharedPrefrenceValue(context, "Main_Group_4", 0) == 1) {
			                		 if (jsonArrayObject.getString("fileType").equalsIgnoreCase("pdf")) {
			                			 AddToList.addToLibraryList(hashMap, library_bean);
			                		 }
			                	} else if (AELUtil.getSharedPrefrenceValue(context, "Main_Group_4", 0) == 2) {
			                		 if (jsonArrayObject.getString("fileType").equalsIgnoreCase("epub")) {
			                			 AddToList.addToLibraryList(hashMap, library_bean);
			                		 }
			                	}
					             }
								
							} while (c.moveToNext());
							
						}
						
				c.close();
				db.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
				return library_bean;
	}
	
	 /**
	  * Stores one downloaded book; the macAddress argument is kept in book_info and read back by
	  * getMacId. This overload also fills File_name and File_DRM, which the Booklistbean overload
	  * leaves unset.
	  */
	 public void insertDownloadedBook(Context mContext, LibraryBean bean, String macAddress ) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Log.i("insertDown", "DRM:"+bean.getDrm());
			Log.i("insertDown", "FILENAME:"+bean.getFileName());
			Log.i("insertDown", "BOOKID:"+bean.getBookid());
			try {
				ContentValues cv = new ContentValues();
				cv.put("book_id", bean.getBookid());
				cv.put("book_name", bean.getBookName());
				cv.put("book_author", bean.getAuthor());
				cv.put("book_path", bean.getPath());
				cv.put("book_thumbnail_path", bean.getThumbnailUrl());
				cv.put("book_info", macAddress);
				cv.put("book_type", bean.getFileType());
				cv.put("File_name", bean.getFileName());
				cv.put("File_DRM", bean.getDrm());
				db.insert("downloadedbook", null, cv);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 /**
	  * Sets extracted_path on every downloadedbook row with this id; getExtractedPath reads it
	  * back.
	  */
	 public void updateExtractedPath(Context mContext, String extracted_path,
				String book_id) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("extracted_path", extracted_path);
			db.update("downloadedbook", cv, "book_id = ?", new String[] { book_id });
			db.close();
		}
	 
	 /**
	  * Replaces book_thumbnail_path, the column insertDownloadedBook first fills from the bean's
	  * thumbnail, on every row with this id.
	  */
	 public void updateThumbPath(Context mContext, String thumb,
				String book_id) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("book_thumbnail_path", thumb);
			db.update("downloadedbook", cv, "book_id = ?", new String[] { book_id });
			db.close();
		}
	 
	 /**
	  * Returns extracted_path of the last matching row, "" when no row matches or the query fails,
	  * and null when the column holds NULL.
	  */
	 public String getExtractedPath(Context mContext, String book_id) {
			String extractedPath ="";
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT extracted_path FROM downloadedbook WHERE book_id=?",
						new String[] { book_id });
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						extractedPath= c.getString(0);
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return extractedPath;
		}
	 
	 /**
	  * Reads back the book_info value insertDownloadedBook stored for this id, following the same
	  * last-row and empty-string rules as getExtractedPath.
	  */
	 public String  getMacId(Context mContext, String id) {
			String macId = "";
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT book_info FROM downloadedbook WHERE book_id=?",
						new String[] { id });
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						macId =c.getString(0);
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return macId;
		}
	 
	 /**
	  * Builds an object with Userid, book_Id and bookmarkInfo, where bookmarkInfo holds one entry
	  * per bookmark row with chapter, current page, total pages and date as strings;
	  * getAddNotesData can then add highlightInfo to the same object.
	  */
	 public JSONObject getBookmarkData(Context mContext, String bookid, int UserId) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT * FROM bookmark WHERE book_id=?", new String[] { bookid });
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("Chapter_Id", c.getString(c.getColumnIndex("chapter_id")));
						jsonObject.put("Current_Page", c.getString(c.getColumnIndex("page_number")));
						jsonObject.put("Total_Page", c.getString(c.getColumnIndex("total_page")));
						jsonObject.put("date", c.getString(c.getColumnIndex("date_time")));
						array.put(jsonObject);
					} while (c.moveToNext());
				}
				// These keys are set even with no bookmarks, giving an empty bookmarkInfo array;
				// if the query throws before here, the object comes back with no keys.
				object.put("Userid", UserId);
				object.put("book_Id", bookid);
				object.put("bookmarkInfo", array);
				c.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return object;
		}
	 
	 /**
	  * Adds a highlightInfo array to the given object, one entry per highlight of the book, and
	  * returns that same object. Each entry copies offsets, texts, timestamp, sync_id as SPAN_ID
	  * and type, with color fixed to yellow.
	  */
	 public JSONObject getAddNotesData(Context mContext, String book_id,
				JSONObject bookMarkJson) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = null;
			JSONArray array = new JSONArray();
			try {
				c = db.rawQuery("select * from highlight where book_id=?", new String[] { book_id });
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("Chapter_Id", c.getString(c.getColumnIndex("chapter_id")));
						jsonObject.put("START_POS", c.getString(c.getColumnIndex("start_pos")));
						jsonObject.put("END_POS", c.getString(c.getColumnIndex("end_pos")));
						jsonObject.put("SELECTED_TEXT", c.getString(c.getColumnIndex("selected_text")));
						jsonObject.put("ADDNOTE_TEXT", c.getString(c.getColumnIndex("note_text")));
						jsonObject.put("DATE", c.getString(c.getColumnIndex("timestamp")));
						jsonObject.put("SPAN_ID", c.getString(c.getColumnIndex("sync_id")));
						jsonObject.put("color", "yellow");
						jsonObject.put("TYPE", c.getString(c.getColumnIndex("type")));
						array.put(jsonObject);
					} while (c.moveToNext());
				}
				// The array is attached only after the loop, so an exception while reading rows
				// leaves the object without highlightInfo, and the empty catch below hides it.
				bookMarkJson.put("highlightInfo", array);
				c.close();
				db.close();
			} catch (Exception e) {

			}
			return bookMarkJson;
		}
	 
	 /**
	  * Clears a book's notes, bookmarks and highlights in three deletes; its download record and
	  * media rows are removed by DeleteBook and DeleteAudioVideoImagesDB.
	  */
	 public void DeleteDB(Context mContext, String bookid) {

			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("addnote", "book_id=?", new String[] { bookid });
			db.delete("bookmark", "book_id=?", new String[] { bookid });
			db.delete("highlight", "book_id=?", new String[] { bookid });
			db.close();
		}
	 public void DeleteBookmarkDB(Context mContext, String bookid) {

			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("bookmark", "book_id=?", new String[] { bookid });
			db.close();
		}
	 public void DeleteHighLightDB(Context mContext, String bookid) {

			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("highlight", "book_id=?", new String[] { bookid });
			db.close();
		}
	 
	 /**
	  * The download record is matched by id but the recently-read entry by file name, so both
	  * identifiers have to be supplied.
	  */
	 public void DeleteBook(Context mContext, String bookid,String bookName) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("downloadedbook", "book_id=?", new String[] { bookid });
			db.delete("RecentlyReadBook", "file_Name=?", new String[] { bookName });
			db.close();
		}
	 
	 /**
	  * Drops the stored library JSON of one user, the row that setBookInfo writes and getBooks
	  * reads.
	  */
	 public void DeleteUserBooks(Context mContext, int userId) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("userinfo", "user_id=" + userId, null);
			db.close();
		}
	 
	 /**
	  * Empties four tables for every book and user; highlight, RecentlyReadBook and the media
	  * tables keep their rows.
	  */
	 public void deleteAllTable(Context mContext) {

			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.execSQL("DELETE FROM addnote");
			db.execSQL("DELETE FROM bookmark");
			db.execSQL("DELETE FROM userinfo");
			db.execSQL("DELETE FROM downloadedbook");
			db.close();
		}
	 
	 /**
	  * tablename is placed into the statement verbatim, so it has to name an existing table,
	  * otherwise execSQL throws SQLException.
	  */
	 public void deleteTable(Context mContext,String tablename) {

			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.execSQL("DELETE FROM "+tablename);
			db.close();
		}
	 
	 /**
	  * Same insert as the LibraryBean overload but filled from Booklistbean getters, without
	  * File_name or File_DRM.
	  */
	 public void insertDownloadedBook(Context mContext, Booklistbean bean, String macAddress ) {
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("book_id", bean.getId());
				cv.put("book_name", bean.getTitle());
				cv.put("book_author", bean.getAuth());
				cv.put("book_path", bean.getPath());
				cv.put("book_thumbnail_path", bean.getThump());
				cv.put("book_info", macAddress);
				cv.put("book_type", bean.getFtype());
				db.insert("downloadedbook", null, cv);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 /**
	  * Returns one map per downloaded book with keys bookid and bookname; the list is empty when
	  * nothing is downloaded or the query fails.
	  */
	 public ArrayList<HashMap<String, String>> getDownloadedDetails(Context mContext) {
			ArrayList<HashMap<String, String>> ls = new ArrayList<HashMap<String, String>>();
			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT book_id,book_name FROM downloadedbook", null);
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						HashMap<String, String> hs = new HashMap<String, String>();
						String book_id = c.getString(c.getColumnIndex("book_id"));
						String bookname = c.getString(c.getColumnIndex("book_name"));
						hs.put("bookid", book_id);
						hs.put("bookname", bookname);
						ls.add(hs);

					} while (c.moveToNext());
				}
				c.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
			return ls;
		}
	 
	 /**
	  * Returns posterImage of the last videocontentdetails row matching the file name and chapter
	  * name. Exceptions are swallowed, so the result keeps its last assigned value, "" if none was
	  * read.
	  */
	 public String selectVideo(Context mContext, String bookname, String chapName) {
			
			dbh=new DBHelper(mContext);
			SQLiteDatabase db=dbh.getReadableDatabase();
			Cursor c=null;
			String posterImage = "";
			try
			{
			c=db.rawQuery("SELECT posterImage FROM videocontentdetails WHERE filename=? AND chaptername=?",new String[]{bookname, chapName});
			if(c.getCount()>0)
			{
				c.moveToFirst();
				do{
					posterImage=c.getString(0).toString();
				}while(c.moveToNext());
			}
			c.close();
			db.close();
			}catch(Exception e)
			{
				
			}
			return posterImage;

		}
	 
	 /**
	  * Finds the stored image path for a book id, image index and chapter; imgCount is bound as
	  * its decimal string, so 2 becomes "2". Returns "" when no row matches.
	  */
	 public String selectImgPath(Context mContext,String fileid,int imgCount, String chapName) {
			
			dbh=new DBHelper(mContext);
			SQLiteDatabase db=dbh.getReadableDatabase();
			Cursor c=null;
			String ImagePath="";
			try {
				c=db.rawQuery("SELECT imgpathdetails FROM imagecontentdetails WHERE book_id=? AND imgcount=? AND chaptername=?",new String[]{fileid, String.valueOf(imgCount), chapName});
				if(c.getCount()>0)
				{	
					c.moveToFirst();
					do{
						ImagePath=c.getString(0);
					}while(c.moveToNext());
				}
				c.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ImagePath;

		}
	 
	 /**
	  * Removes a book's rows from the four media-detail tables, each keyed by book_id.
	  */
	 public void DeleteAudioVideoImagesDB(Context mContext, String bookid) {

			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("audiocontentdetails", "book_id=?", new String[] { bookid });
			db.delete("videocontentdetails", "book_id=?", new String[] { bookid });
			db.delete("videopathopsdetails", "book_id=?", new String[] { bookid });
			db.delete("imagecontentdetails", "book_id=?", new String[] { bookid });
			db.close();
		}
	 
	 /**
	  * Page counts are keyed by book_id but last-read details by file_id; both deletes receive the
	  * same bookid.
	  */
	 public void DeleteTotalPageCount(Context mContext, String bookid) {

			dbh = new DBHelper(mContext);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("totalpagecount", "book_id=?", new String[] { bookid });
			db.delete("lastredbookDetails", "file_id=?", new String[] { bookid });
			db.close();
		}
	 
	 /**
	  * Collects file names of side-loaded books. In LIKE the underscore matches any single
	  * character, so the pattern picks every book_id that begins with sideload followed by at
	  * least one more character.
	  */
	 public ArrayList<String> getSideLoadBookList(Context mContext) {
		 dbh=new DBHelper(mContext);
		 ArrayList<String> bookList = new ArrayList<String>();
		 SQLiteDatabase db=dbh.getReadableDatabase();
		 
		 String sql="SELECT * FROM downloadedbook where book_id like 'sideload_%'";
		 // rawQuery runs outside the try, so a failing query is thrown to the caller rather than
		 // printed.
		 Cursor cursor=db.rawQuery(sql, null);
		 
		 try {
			 if(cursor.getCount()>0)
			 {
				 cursor.moveToFirst();
				 do {
					Log.i("XXX", "DB - do");
					// Column 3 is treated as a full path and only its last segment is kept, so
					// /books/novel.epub yields novel.epub.
					bookList.add(new File(cursor.getString(3)).getName());
				} while(cursor.moveToNext());
			 }
			 cursor.close();
			 db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		 return bookList;
	 }
}
