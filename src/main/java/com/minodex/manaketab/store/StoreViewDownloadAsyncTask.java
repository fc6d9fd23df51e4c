/*
 * Downloads the books queued in Common.arrayListDownloadedBooks on a background thread, always
 * taking the head of the queue. For each book it streams the file into the app's books folder,
 * sends percent progress to the Store_MainView progress bar, and unpacks the file. When no error
 * occurred, it records the book in the database and in StoreDownloadInfo. After each book it drops
 * the head of both the book queue and Common.DownloadIdList, then posts a message so the main
 * thread can toast any error and refresh the list. The context must be a Store_MainView and the
 * adapter a Store_ListAdapter, since both are cast to these types.
 */
package com.minodex.manaketab.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.Toast;

import com.minodex.manaketab.activity.MainActivity;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.extractor.RandomNameGenerator;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.StoreDownloadInfo;
import com.minodex.monaketab.util.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class StoreViewDownloadAsyncTask extends AsyncTask<Object, String, String> {

	private Context context;
	private Adapter ada;
	DBHelper dbh;

	private String errorMessage;
	private String currentDownloadBook;

	private String currentDownloadBookID;

	/**
	 * The handler uses the looper of the thread that builds the task, and handleMessage runs
	 * there; msg.obj is the book's error text, or null after a success, in which case no toast is
	 * shown.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.i("test","test " + Common.arrayListDownloadedBooks.size() + "/" + Common.downloadCount);
			if (!TextUtils.isEmpty((String) msg.obj))
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();

			((Store_ListAdapter) ada).notifyDataSetChanged();
			return false;
		}
	});

	public StoreViewDownloadAsyncTask(Context context, Adapter adapter) {
		this.context = context;
		this.ada = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... args) {
	int count;
		Booklistbean bean = null;
		String extracted = null;
		// The queue size is read again on each pass, so any book added to the shared queue while
		// the task runs is downloaded too.
		while (Common.arrayListDownloadedBooks.size() > 0 && !isCancelled()) {

			errorMessage = null;
			try {
				publishProgress("0");
				// The head stays in the queue until the end of the pass, so it is removed whether
				// the download succeeded or failed.
				bean = (Booklistbean) Common.arrayListDownloadedBooks.get(0);
				String fileUrl = bean.getPath();

				URL url = new URL(bean.getPath());
				URLConnection conection = url.openConnection();
				conection.connect();

				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				/** Create the books folder if it does not exist yet **/
				File file = new File(AELUtil.getStoragePathWithinApp(context) + "/lektzbooks");
				if (!file.exists()) {
					file.mkdirs();
				}
				// The local name is everything after the last slash, so a path ending in
				// a/b/book.zip is saved as book.zip.
				String filename = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
				OutputStream output = new FileOutputStream(	AELUtil.getStoragePathWithinApp(context)	 + "/lektzbooks/" + filename);
				currentDownloadBookID = bean.getId();
				currentDownloadBook = AELUtil.getStoragePathWithinApp(context)	 + "/lektzbooks/" + filename;
				byte data[] = new byte[1024];
				long total = 0;
				// The cancel check between 1024-byte reads stops the copy part-way through a file.
				while (!isCancelled() && (count = input.read(data)) != -1) {
					total += count;
					// total is a long, so total*100 cannot overflow for large files; with a
					// 2048-byte file, the first read gives 1024*100/2048 = 50.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// The book is kept by its local file and read from where it is unpacked, as in
				// DownloadAsyncTask.
				bean.setPath(currentDownloadBook);
				// The unpack target gets a generated name, which is saved to the database later
				// through updateExtractedPath.
				extracted = new RandomNameGenerator(context, filename).randomfilename();
				new Unzip(new FileInputStream(currentDownloadBook), extracted);
			} catch (SocketException ex) {
				errorMessage = "Server Error";
				ex.printStackTrace();
			} catch (FileNotFoundException ex) {
				errorMessage = "File Not Found";
				ex.printStackTrace();
			} catch (IOException ex) {
				errorMessage = "Server Error";
				ex.printStackTrace();
			} catch (Exception ex) {
				errorMessage = "Server Error";
				ex.printStackTrace();
			}

			// errorMessage is reset for each book, so a failure skips only its own database insert.
			if (TextUtils.isEmpty(errorMessage)) {
				/** Downloaded book will add in db based on MAC address **/
				ReaderDB readerDB = new ReaderDB();
				String mac = AELUtil.getMacAddress(context);
				readerDB.insertDownloadedBook(context, bean,mac);
				readerDB.updateExtractedPath(context, extracted, bean.getId());
				Log.i("bean.getId()","bean.getId()" +bean.getId());
				StoreDownloadInfo store = new StoreDownloadInfo();
				store.StoreInfo(context, bean.getId()+"");
				Log.i("test===","test" +store.checkBookDownloaded(context, bean.getId()));
			}

			/** Removed first books from Queue, after completing download book **/
			if (Common.arrayListDownloadedBooks.size() > 0) {
				Common.arrayListDownloadedBooks.remove(0);
				// DownloadIdList loses its head together with the book queue, so both lists must
				// hold their entries in the same order.
				Common.DownloadIdList.remove(0);
			}

			// One message is posted per book, whether it succeeded or failed, so the list
			// refreshes after each one.
			handler.obtainMessage(0, errorMessage).sendToTarget();

		}

		return null;
	}

	/**
	 * Updating progress bar
	 * */
	@Override
	protected void onProgressUpdate(String... progress) {
		// setting progress percentage
		((Store_MainView) context).getPbDownload().setProgress(Integer.parseInt(progress[0]));
	}

	/**
	 * Once the download queue is empty, hide the download progress bar and reset the counters
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		// Progress and counters are reset only when the queue is empty; a cancelled task runs
		// onCancelled instead of this method.
		if (Common.arrayListDownloadedBooks.size() == 0) {
			((Store_MainView) context).getPbDownload().setVisibility(View.GONE);
			Common.arrayListDownloadedBooks.clear();
			Common.DownloadComplete = 0;
			Common.downloadCount = 0;
			// Common.downloading and Common.progressing are flipped rather than set, so their new
			// values depend on what they held before.
			Common.downloading = !Common.downloading;
		}
		Common.progressing = !Common.progressing ? true : false;
	}
	
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {
			 // currentDownloadBookID and currentDownloadBook belong to the last book whose output
			 // file was opened; if no file was opened yet, they are null and new File throws, so
			 // the catch skips the rest, but the bar is still hidden.
			 dbh = new DBHelper(context);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.delete("downloadedbook", "book_id=?", new String[] { currentDownloadBookID });
			db.close();
			File f = new File(currentDownloadBook);
			
			StoreDownloadInfo delete = new StoreDownloadInfo(); 
			// Clears the stored download info of the cancelled book only.
			delete.deleteDownloadInfo(currentDownloadBookID, context);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {e.printStackTrace();}
		((Store_MainView) context).getPbDownload().setVisibility(View.GONE);

	}
}
