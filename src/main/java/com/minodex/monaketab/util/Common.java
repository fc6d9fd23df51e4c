/*
 * Holds app-wide mutable static state for the reader, search, layout and download flows, alongside
 * helpers for language, screen brightness, the last-sync label and a recently-read SQLite table.
 * Values such as the storage path fragments and orientation_E are read by AELUtil, so changes here
 * affect its file paths and orientation handling. Each database helper opens its own DBHelper
 * connection and closes it before returning. The three synchronized adders lock on the class,
 * which orders those calls only against one another.
 */
package com.minodex.monaketab.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.WindowManager;

import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.bean.TocBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.monaketab.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Common {
	
	private static String[] months = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN",
		"JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	
	/**
	 * Stores the time as Date.toString text, which is the format getSyncDateTime parses back.
	 */
	public static void setSyncDateTime(Context context){
		AELUtil.add2Preference(context, "SyncDateTime", new Date().toString() );
	}
	
	/**
	 * Builds a label such as "Today, 01:07 PM" or "MAR 4, 09:30 AM", prefixed with the lastSynced
	 * string. With no stored value or unparseable text it falls back to the current time, so the
	 * label reads as today.
	 */
	public static String getSyncDateTime(Context context){
		String date = AELUtil.getSharedPrefrenceValue(context, "SyncDateTime", new Date().toString());
		String result = new String();
		
		// Date.toString() always writes English day and month names
		DateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

		Date lastSyncDate;
		try {
			lastSyncDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			lastSyncDate = new Date();
		}
		
		Date today = new Date();
		
		if (today.getDate() == lastSyncDate.getDate()
				&& today.getMonth() == lastSyncDate.getMonth()
				&& today.getYear() == lastSyncDate.getYear()) {
			result = "Today, ";
		} else {
			result = months[lastSyncDate.getMonth()] + " "
					+ lastSyncDate.getDate() + ", ";
		}

		
		// Converts to a 12-hour clock: 0:05 becomes hour 12 with " AM", and 13:07 becomes 1 with "
		// PM", padded to "01".
		int hour = lastSyncDate.getHours() % 12;
		if (hour == 0) {
			hour = 12;
		}
		
		String ampm = " AM";
			
		if (lastSyncDate.getHours() >= 12) {
			ampm = " PM";
		}
		
		result = result + (hour > 9 ? hour : ("0" + hour));

		result = result + ":";

		result = result + (lastSyncDate.getMinutes() > 9 ? lastSyncDate.getMinutes() : ("0" + lastSyncDate.getMinutes()));

		result = result + ampm;

		result = context.getResources().getString(R.string.lastSynced) + " " + result;

		return result;
	}
	
	/**
	 * Current language code, "ar" until setLanguage loads the "lang" preference; changeLanguage
	 * applies a locale without updating this field.
	 */
	public static String lang = "ar";
	public static void changeLanguage(Context context,String lang){
		Locale locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    context.getResources().updateConfiguration(config,        context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Reads "lang" from the "lektz" preferences (default "ar"), stores it in lang, and applies it
	 * as the default and resource locale.
	 */
	public static void setLanguage(Context context) {
		lang = AELUtil.getSharedPrefrenceInstance(context).getString("lang", "ar");
		Locale locale = new Locale(lang);			    
		Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;	        
	    context.getResources().updateConfiguration(config,        context.getResources().getDisplayMetrics());
	}
	
	public static String getLanguage(){
		return lang;
	}
	
	public static final float brightnessMinValue = 0.1f; // 10%
	public static final float brightnessMaxValue = 1.0f; // 100%
	public static final float brightnessCurValue = 0.1f; // 10%
	
	/**
	 * Changes brightness for this activity's window only; value is in the 0.0 to 1.0 range used by
	 * screenBrightness.
	 */
	public static void changeBrightness(Activity context, float value) {
		WindowManager.LayoutParams layout = context.getWindow().getAttributes();
		layout.screenBrightness = value; // screenBrightness 0% ~ 100%, 0.0f ~ 1.0f 
		context.getWindow().setAttributes(layout); 
	}
	
	/**
	 * Inserts a new row on every call, so the same file can appear many times; getRecentlyReadBook
	 * removes the repeats when reading.
	 */
	public static void storeRecentlyReadBook(Context context,String fileName,String fileType){
		String TABLE_NAME = "RecentlyReadBook";
		DBHelper dbHelperObj = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
	
		// to get the reference of database
		SQLiteDatabase sqlDB = dbHelperObj.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("file_Name", fileName);
		cv.put("file_Type", fileType);
		// Wall-clock time, so read_Date order holds across reboots.
		cv.put("read_Date", System.currentTimeMillis()+"");
		sqlDB.insert(TABLE_NAME, null, cv);
		sqlDB.close();
	}
	
	/**
	 * Removes every row for that file name; the name is passed as a bound argument, not spliced
	 * into the SQL.
	 */
	public static void deleteRecentlyReadBook(Context context,String fileName){
		DBHelper dbHelperObj = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
	
		// to get the reference of database
		SQLiteDatabase sqlDB = dbHelperObj.getWritableDatabase();

		String sql = "DELETE FROM RecentlyReadBook WHERE file_Name=?";
		sqlDB.execSQL(sql, new Object[] { fileName });
		sqlDB.close();
	}
	
	public synchronized static void add2DownloadIdList(String book_id){
		DownloadIdList.add(book_id);
	}
	
	public synchronized static void add2ArrayListDownloadedBooks(LibraryBean libraryBean){
		arrayListDownloadedBooks.add(libraryBean);
	}
	
	public synchronized static void incrementDownloadCount(){
		downloadCount++;
	}
	
	/**
	 * Returns values from the table's first column in ascending read_Date order, each kept once at
	 * its first position. Any exception is swallowed and whatever was collected so far is
	 * returned.
	 */
	public static ArrayList<String> getRecentlyReadBook(Context context){		
		ArrayList<String> recentArray = new ArrayList<String>();		
		SQLiteDatabase sqlDB = new DBHelper(context, LektzDB.DB_NAME, null, LektzDB.DB_VERSION).getReadableDatabase();

		String sql;
		try {
			sql = "SELECT * FROM RecentlyReadBook ORDER BY read_Date ASC";		
			Cursor cursor = sqlDB.rawQuery(sql, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					if(!recentArray.contains(cursor.getString(0)))
						recentArray.add(cursor.getString(0));
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqlDB.close();
			
		} catch (Exception e) {		}
		
		
		return recentArray;
	}
	
	public static boolean highFlag = false;
	public static boolean firstTimeLoad;
	public static int totalDownload;
	public static int index = 0;
	public static String[] links;
	public static int fontsizevalue=23;
	
	public static boolean SearchVisited = false;
	public static int SearchPageNumber = 0;
	public static String SearchText = "";
	public static int SearchTxtXPos = 0;
	public static int SearchTxtYPos = 0;
	public static boolean itIsFixedLayoutEpub;
	
	/**
	 * Target orientation checked by AELUtil.setOrientation; any value other than "Portrait" makes
	 * it lock to landscape.
	 */
	public static String orientation_E="Portrait";
	public static String orientation_A="صورة";
	/**
	 * True for large and extra-large screens, since the masked size bits are compared with
	 * SCREENLAYOUT_SIZE_LARGE or above.
	 */
	public static boolean isTablet(Context newContext){
	    return (newContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static ArrayList<Object> bookContents = new ArrayList<Object>();
	public static HashMap<String, String> mediaOverlayContents = new HashMap<String, String>();	
	public static ArrayList<Object> tocContents = new ArrayList<Object>();
	public static HashMap<String, String> resourceHrefs = new HashMap<String, String>();


	public static ArrayList<String> arrayListItems = new ArrayList<String>();
	public static ArrayList<String> arrayListRenderingOrder = new ArrayList<String>();

	public static HashMap<String,String> parameter=new HashMap<>();
	public static ArrayList<Object> arrayListDownloadedBooks=new ArrayList<Object>();
	public static ArrayList<String> DownloadIdList=new ArrayList<String>();

	public static int downloadCount = 0;
	
	public static int totalPageCount = 0;
	public static boolean downloading = false;
	public static boolean cur_down = false;

	/**
	 * Folder names appended to the external storage root by AELUtil when building user and book
	 * paths.
	 */
	public static String basePath = ".manaketab_root/";
	public static String standardPath = ".manaketab_files/";
	public static String standardNodrmPath = "manaketab_files/";
	public static String imagePath = "thumbnail_images";
	public static boolean isPdfLoading = false;	
    public static boolean progressing=false;
    public static int pageWidth=0,PageHeight=0,CurrentPageIndex=1;
	public static int DownloadComplete=0;
	public static String currnetLanguage=new String("en");
	public static boolean containAudio=false;
	public static boolean containVideo=false;
	/**
	 * Read once when the class loads.
	 */
	public static int CURRENT_API_LEVEL = Build.VERSION.SDK_INT;
	public static ArrayList<TocBean> arrFixedLayoutTOC=new ArrayList<TocBean>();
	public static String strFixedLayoutContentsPath=new String();
	public static boolean seeall=false;
	public static boolean renderpdffirst=false;
	public static boolean renderpdfonlastretain=false;
	public static int layoutheight=0;

	/**
	 * Reports "LANDSCAPE" only for a landscape configuration; portrait and any other value give
	 * "PORTRAIT".
	 */
	public static String getOrientation(Context context){
		String deviceOrientation="PORTRAIT";
		int curr_orientaion=context.getResources().getConfiguration().orientation;
		if(curr_orientaion==Configuration.ORIENTATION_LANDSCAPE){
			deviceOrientation="LANDSCAPE";
		}else if(curr_orientaion==Configuration.ORIENTATION_PORTRAIT){
			deviceOrientation="PORTRAIT";
		}

		return deviceOrientation;
	}

}
