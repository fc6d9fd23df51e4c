/*
 * Shows the splash layout, starts an app-update check on the thread pool, and after a 3000 ms
 * delay decides where the launch goes. With no intent data it sets the firstrun preference and
 * opens Store_MainView. With a file URI it imports the file as a sideloaded book through
 * UploadAsynTask. That task either inserts a downloadedbook row or reads back the existing one by
 * file name, and in both cases it fills the shared bean field. For a PDF the delayed runnable
 * blocks on the task so that bean carries the row id before MuPDFActivity starts. For an epub,
 * onPostExecute hands the bean to ExtractePubAsyncTask.
 */
package com.minodex.manaketab.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.minodex.manaketab.asyntask.AppUpdateAsync;
import com.minodex.manaketab.asyntask.ExtractePubAsyncTask;
import com.minodex.manaketab.bean.FileExplorerBean;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.extractor.AttributeValue;
import com.minodex.manaketab.extractor.RandomNameGenerator;
import com.minodex.manaketab.extractor.TitleFileFinder;
import com.minodex.manaketab.sideload.MuPDFActivity;
import com.minodex.manaketab.store.Store_MainView;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.AppUpdateCallback;
import com.minodex.monaketab.util.Unzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashActivity extends Activity implements AppUpdateCallback {
	
	Thread t1;
	/**
	 * Replaced by each UploadAsynTask constructor and filled during its doInBackground. The PDF
	 * launch reads its book id and onPostExecute reads its file type, so it must not be read
	 * before the task has run.
	 */
	LibraryBean bean;
	/**
	 * File path taken from the launching intent's data URI; the same string is passed to
	 * UploadAsynTask.
	 */
	static String bookPath;
	/**
	 * Collects one FileExplorerBean per opened file through addItemToBean.
	 */
	private ArrayList<FileExplorerBean> arrayBean;
	DBHelper dbh;
    SharedPreferences prefs_Common;
	SharedPreferences.Editor edit_Common;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashxml);
		prefs_Common = AELUtil.getSharedPrefrenceInstance(SplashActivity.this);
		this.edit_Common = prefs_Common.edit();
		
		arrayBean = new ArrayList<FileExplorerBean>();
		dbh=new DBHelper(this);

		Log.i("AelCheckUpdateSplash", "XXX:");
		// On the thread pool, so a slow answer never holds up the book import below.
		new AppUpdateAsync(this, getResources().getString(R.string.versionname), "Android")
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The Handler belongs to the main thread, so the runnable runs there after 3000 ms while
		// the splash layout stays on screen.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (getIntent().getData() != null) {

					 Uri data = getIntent().getData();
					 String scheme = data.getScheme(); 
					 
					 if( "lektz".equalsIgnoreCase(scheme)){

					}else{
					     bookPath = getIntent().getData().getPath();
					     String type=getIntent().getType();
					     File file = new File(bookPath);
					     String fileName= file.getName();
					     
					     // The extension is the text after the last dot. For example,
					     // "my.book.EPUB" gives "EPUB", which matches below because the comparison
					     // ignores case. A name with no dot yields the whole name.
					     String filetype=fileName.substring(fileName.lastIndexOf(".")+1,fileName.length());
					     System.out.println(" from splash testpath== "+ bookPath+" type== "+type+" fileName== "+fileName+" filetype== "+filetype);
					     
					     dbh = new DBHelper(SplashActivity.this);
					     dbh.getWritableDatabase();
					
					     ReaderDB readerdb =new ReaderDB();
					     ArrayList<String> bookList =readerdb.getSideLoadBookList(SplashActivity.this);
					     System.out.println("bookList=="+bookList);
					     edit_Common = prefs_Common.edit();
					     // load_flag is cleared here and again in UploadAsynTask.onPreExecute.
					     edit_Common.putBoolean("load_flag", false).commit();
					     // Written as LibraryListAdapter writes them before it opens a book; the
					     // readers read them.
					     edit_Common.putString("booktitle", fileName).putString("bookType", "sideload").commit();
					     
					     // For an epub the import runs in the background and no reader is opened
					     // from this runnable.
					     if(filetype.equalsIgnoreCase("epub")){
					    	 addItemToBean(bookPath,fileName,"epub");
					    	 new UploadAsynTask(bookPath).execute();						

					     }else if(filetype.equalsIgnoreCase("pdf")){
					    	 addItemToBean(bookPath,fileName,"pdf");
					    	 // The PDF viewer waits for the database insert, so it gets the
					    	 // book's row id.
					    	 try {
					    		 new UploadAsynTask(bookPath).execute().get();
					    	 } catch (Exception e) {
					    		 e.printStackTrace();
					    	 }

					    	 Uri uri = Uri.parse(bookPath);
						 	 Intent intent = new Intent(SplashActivity.this, MuPDFActivity.class);
						 	 intent.setAction(Intent.ACTION_VIEW);
				 		     // The task's constructor replaced bean, so this is the id the task
				 		     // just inserted or looked up.
				 		     intent.putExtra("bookid", bean.getBookid());
				 		     intent.putExtra("bookname", fileName);
							 intent.setData(uri);
							 startActivity(intent);
							 finish();
					    }
						
					}
				} else {
					// Only the no-data launch sets firstrun before going to the store.
					AELUtil.setPreference(SplashActivity.this, "firstrun", true);
					Intent mainIntent = new Intent(SplashActivity.this,
							Store_MainView.class);
					startActivity(mainIntent);
					finish();
				}
			}
		}, 3000);
	}
	
	@Override
	public void onTaskComplete(String result) {
		// A toast, because the splash may already have moved on to the next screen.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	public void addItemToBean(String path,String filename,String filetype)
	{

		@SuppressWarnings("unused")
		FileExplorerBean bean = new FileExplorerBean();
		FileExplorerBean objselectedFileList = new FileExplorerBean();
		objselectedFileList.setFilePath(path);
		objselectedFileList.setFilename(filename);
		objselectedFileList.setFiletype(filetype);
		arrayBean.add(objselectedFileList);
		
	}
	
	/**
	 * Extracts the book into a directory named by RandomNameGenerator, locates the OPF through
	 * META-INF/container.xml, and stores the extracted path and cover image path on the book_id
	 * row. If that directory already exists, nothing is extracted or updated. A missing source
	 * file is only logged.
	 */
	public void unzipFile(String currentDownloadBook,String book_id) {

		RandomNameGenerator rn = new RandomNameGenerator(this, (new File(currentDownloadBook)).getName());
		File extractedFile = new File(rn.randomfilename());

		InputStream getFileInputStream;

		try {
			getFileInputStream = new FileInputStream(currentDownloadBook);
			if (!extractedFile.exists()) {
				new Unzip(getFileInputStream, extractedFile.toString());

				TitleFileFinder tff = new TitleFileFinder(extractedFile.toString(), extractedFile+ "/META-INF/container.xml");

				// Backslashes become forward slashes, e.g. "OEBPS\content.opf" turns into
				// "OEBPS/content.opf".
				String opfPath = tff.getOPF().replace("\\", "/");

				AttributeValue attr = new AttributeValue(opfPath);

				ReaderDB rd = new ReaderDB();

				rd.updateExtractedPath(this, extractedFile.getPath(), book_id);
				rd.updateThumbPath(this, attr.getImagePath().replace("\\", "/"),book_id);

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Takes the file path through its constructor and ignores execute() arguments. Creating it
	 * resets the activity's bean to an empty LibraryBean.
	 */
	public class UploadAsynTask extends AsyncTask<String, Void, Void> {
		String mpath;

		public UploadAsynTask(String filepath) {
			this.mpath = filepath;
			bean = new LibraryBean();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prefs_Common = AELUtil.getSharedPrefrenceInstance(SplashActivity.this);
		    edit_Common = prefs_Common.edit();
		    edit_Common.putBoolean("load_flag", false);
		    edit_Common.commit();
		}

		@Override
		protected Void doInBackground(String... params) {

			File book_title = new File(mpath);

			SQLiteDatabase db=dbh.getWritableDatabase();
			ReaderDB readerdb = new ReaderDB();
			ArrayList<String> bookList = readerdb.getSideLoadBookList(SplashActivity.this);
			
			String filetype= mpath.substring(mpath.lastIndexOf(".")+1,mpath.length());
			// The name is the text after the last slash, e.g. "/sdcard/Books/a.epub" gives
			// "a.epub". It is both the value matched against the sideload list and the key for the
			// lookup below.
			String bookname = mpath.substring(mpath.lastIndexOf("/")+1,mpath.length());
			if("epub".equalsIgnoreCase(filetype)){
				try {
					// A name already in the list is not inserted again; its stored row is read
					// back into bean instead.
					if (!bookList.contains(bookname)) {
						
						ContentValues cv=new ContentValues();
						
						// The new id is "sideload_" plus the current list size, e.g. three books
						// give "sideload_3", or the next number not yet taken when a book was
						// removed earlier.
						int bookcount=bookList.size();
						while (DatabaseUtils.queryNumEntries(db, "downloadedbook", "book_id=?", new String[] { "sideload_"+bookcount }) > 0)
							bookcount++;
						cv.put("book_id", "sideload_"+bookcount);
						bean.setBookid("sideload_"+bookcount);
						cv.put("book_name", bookname);
						bean.setBookName(bookname);
						
						cv.put("book_path", mpath);
						bean.setPath(mpath);

						cv.put("book_author", "");
						bean.setFileType(filetype);
						
						cv.put("book_thumbnail_path", "");//path of thumnail
						cv.put("book_info", "");
						cv.put("book_type", filetype);

						//insert in book table
						
						db.insert("downloadedbook", null, cv);
						db.close();
						
						// Runs after the insert so the row already exists when unzipFile writes
						// the extracted and thumbnail paths to it.
						unzipFile(mpath, "sideload_"+bookcount);	
						
					} else {
				    	
					    try {
						    String sql="SELECT * FROM downloadedbook WHERE book_name = ?";
						    Cursor cursor = db.rawQuery(sql, new String[] { bookname });
						    // The first row with this book_name supplies the id, path and type.
						    cursor.moveToFirst();
	    						bean.setBookid(cursor.getString(cursor.getColumnIndex("book_id")));
	    						bean.setBookName(bookname);
	    						
	    						bean.setPath(cursor.getString(cursor.getColumnIndex("book_path")));
	    						
	    						bean.setFileType(cursor.getString(cursor.getColumnIndex("book_type")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
				}
			} else if("pdf".equalsIgnoreCase(filetype)){
				try {
					if (!bookList.contains(bookname)) {
						
						ContentValues cv=new ContentValues();
						
						int bookcount=bookList.size();
						while (DatabaseUtils.queryNumEntries(db, "downloadedbook", "book_id=?", new String[] { "sideload_"+bookcount }) > 0)
							bookcount++;
						cv.put("book_id", "sideload_"+bookcount);
						bean.setBookid("sideload_"+bookcount);
						cv.put("book_name", bookname);
						bean.setBookName(bookname);
						
						cv.put("book_path", mpath);
						bean.setPath(mpath);

						cv.put("book_author", "");

						cv.put("book_thumbnail_path", "");
						cv.put("book_info", "");
						cv.put("book_type", filetype);
						bean.setFileType(filetype);
						
						db.insert("downloadedbook", null, cv);
						db.close();
						
						unzipFile(mpath, "sideload_"+bookcount);
						
					} else {
				    	
					    try {
						    String sql="SELECT * FROM downloadedbook WHERE book_name = ?";
						    Cursor cursor = db.rawQuery(sql, new String[] { bookname });
						    cursor.moveToFirst();
	    						bean.setBookid(cursor.getString(cursor.getColumnIndex("book_id")));
	    						bean.setBookName(bookname);
	    						
	    						bean.setPath(cursor.getString(cursor.getColumnIndex("book_path")));
	    						
	    						bean.setFileType(cursor.getString(cursor.getColumnIndex("book_type")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
				}
			}
			db.close();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only an epub starts ExtractePubAsyncTask with the filled bean; for a PDF nothing
			// more happens here.
			if(bean.getFileType().equalsIgnoreCase("epub")){
	    		new ExtractePubAsyncTask(SplashActivity.this,bean).execute();
	    	}
		}
		
	}
	
}
