/*
 * Stores one row in videopathopsdetails that links a book id and name to an OPS path. The row is
 * written as soon as the four-argument constructor runs.
 */
package com.minodex.manaketab.audiovideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;

public class GetEpubVideoOPSPathDetails
{
	DBHelper dbh;
	
	public GetEpubVideoOPSPathDetails()
	{
		
	}
	
	public GetEpubVideoOPSPathDetails(Context con,String fileId,String bookName,String OPSPath)
	{
		dbh = new DBHelper (con, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		inserttoDB(fileId,bookName,OPSPath);
	}

	/**
	 * Opens the writable database for the one insert and closes it; errors are not passed back to
	 * the caller.
	 */
	public void inserttoDB(String fileid, String filename, String OPSPath) {
		SQLiteDatabase db1 = dbh.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("book_id", fileid);
			cv.put("filename", filename);
			cv.put("opspath", OPSPath);
			db1.insert("videopathopsdetails", null, cv);
			db1.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
}
