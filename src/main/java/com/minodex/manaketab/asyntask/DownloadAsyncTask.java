/*
 * Downloads the books queued in the shared Common.arrayListDownloadedBooks one at a time into the
 * app's no-DRM folder, records each in the reader database, unzips it and stores the extracted
 * path. The background loop reports through publishProgress (percent) and a Handler: message 0
 * after each book refreshes the count, toast and library list, and message 1 after a socket
 * failure resets the queue and shows a dialog. Every UI step casts the context to MainActivity, so
 * the task must be started from it. onPostExecute resets counters once the queue is empty, and
 * onCancelled removes the row, stored info and partial file of the book in progress.
 */
package com.minodex.manaketab.asyntask;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.minodex.manaketab.activity.MainActivity;
import com.minodex.manaketab.adapter.LibraryListAdapter;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.extractor.RandomNameGenerator;
import com.minodex.monaketab.R;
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

public class DownloadAsyncTask extends AsyncTask<Object, String, String> {
	/**
	 * Divisor for the progress percent, taken from the constructor size or the server's
	 * Content-Length.
	 */
	int lenghtOfFile;
	private String errorMessage;
	private Context context;
	private LibraryListAdapter lla;
	/**
	 * Only the book whose id matches this one, case-insensitively, uses booksize instead of the
	 * server's length.
	 */
	String sizedBookId;
	
	private int booksize;

	/**
	 * Set once a book's output file is open; the extraction step and onCancelled both read them.
	 */
	private String currentDownloadBook,currentDownloadBookID;
	public DownloadAsyncTask(Context ctx,LibraryListAdapter lla, int size, String bookId) {
		this.context = ctx;
		this.lla = lla;
		booksize = size;
		sizedBookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... fileURL) {
		LibraryBean libr = null;
	
		
		// The queue head is removed only at the end of each pass, so each book is read from index
		// 0 and handled once. A cancelled task takes no further book.
		while (Common.arrayListDownloadedBooks.size() > 0 && !isCancelled()) {
			{
				errorMessage = null;
				try {
					// Resets the bar to 0 before each book.
					this.publishProgress("0");
					libr = (LibraryBean) Common.arrayListDownloadedBooks.get(0);

					String fileName = libr.getPath();
					URL url = new URL(libr.getPath());
					Log.i("aelpath", "XXX:"+libr.getPath());
					// This connection supplies only headers and the length; the bytes come from a
					// second stream opened with url.openStream().
					URLConnection conection = url.openConnection();
					conection.connect();
					Common.cur_down = true;
					Log.i("aelpath", "XXX:"+conection.getHeaderFields());
					// this will be useful so that you can show a tipical 0-100%
					// progress bar
					if(sizedBookId.equalsIgnoreCase(libr.getBookid())){
						lenghtOfFile = booksize;
					Log.i("aelpathlength", "XXX:"+lenghtOfFile);
					} else
						lenghtOfFile = conection.getContentLength();
					
					// download the file
					InputStream input = new BufferedInputStream(url.openStream());

					File mediaStorageDir = new File(AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath);
					
					if (!mediaStorageDir.exists())
						mediaStorageDir.mkdirs();

					// Keeps the last path segment as the local name, e.g. ".../files/book1.epub"
					// gives "book1.epub".
					fileName = fileName.substring(
							fileName.lastIndexOf("/") + 1, fileName.length());

					OutputStream output = new FileOutputStream(AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath + fileName);
					currentDownloadBookID = libr.getBookid();
					currentDownloadBook = AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath + fileName;
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					// isCancelled is tested before every read, so cancelling stops mid-file and
					// leaves a partial file for onCancelled to delete.
					while (!isCancelled() && (count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						this.publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();
				} catch (SocketException e) {
					errorMessage = "Server Error";
					e.printStackTrace();
					// Only a socket failure posts message 1, which empties the whole queue and
					// shows the no-connection dialog; the loop ends here and leaves the lists to it.
					handler.sendEmptyMessage(1);
					break;

				} catch (FileNotFoundException e) {
					errorMessage = "File Not Found";
					e.printStackTrace();
				} catch (IOException e) {
					errorMessage = "Server Error";
					e.printStackTrace();
				} catch (Exception e) {
					errorMessage = "Server Error";
					e.printStackTrace();
				}
				
				
				// A book cancelled while downloading is not recorded; onCancelled deletes its file.
				if (isCancelled())
					break;
				// errorMessage is cleared at the start of each pass, so one failed book does not
				// keep the later ones out of the database.
				if (TextUtils.isEmpty(errorMessage))
					{ReaderDB db = new ReaderDB();
					db.insertDownloadedBook(context, libr, AELUtil.getMacAddress(context));
					// Store download information for the book
					StoreDownloadInfo soreinfo = new StoreDownloadInfo();
					soreinfo.StoreInfo(context, String.valueOf(libr.getBookid()));
					}

				// Extraction runs after every download attempt; an error here also sets
				// errorMessage, which is then shown in the toast.
				try {
					File file = new File(currentDownloadBook);

					RandomNameGenerator rn_G = new RandomNameGenerator(context,
							file.getName());

					File extractedFile = new File(rn_G.randomfilename());
					InputStream is = new FileInputStream(currentDownloadBook);
					// The extracted path is saved only when the generated target does not already
					// exist.
					if (!extractedFile.exists()) {
						Unzip zipFile = new Unzip(is, extractedFile.toString());
						
						//Setting Extracted Path.....
						ReaderDB rdb = new ReaderDB();
						rdb.updateExtractedPath(context, extractedFile.getPath(), libr.getBookid());
					}
				}
				catch (FileNotFoundException e) {
					errorMessage = "Server Error";
					e.printStackTrace();
				} catch (Exception e) {
					errorMessage = "Server Error";
					e.printStackTrace();
				}
				
				
				// Both lists lose their head together, so DownloadIdList must stay in step with
				// the book queue.
				if (Common.arrayListDownloadedBooks.size() > 0) {
					Common.arrayListDownloadedBooks.remove(0);
					Common.DownloadIdList.remove(0);
					
					if(Common.DownloadIdList.size() == 0)
					 Common.DownloadIdList.clear();
				}
				// Message 0 carries errorMessage, which is null after a successful book, so the
				// toast appears only on failure.
				handler.sendMessage(handler.obtainMessage(0, errorMessage));
				
			
				}
			}
	return null;
		}

	/**
	 * Handler(Callback) binds to the Looper of the thread that builds the task, so handleMessage
	 * can touch views only if the task is constructed on the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0)
				 {
				((MainActivity) context).getDownloadCount().setText(
						Common.arrayListDownloadedBooks.size() + "/" + (Common.downloadCount));
                       
						
				if (!TextUtils.isEmpty((String) msg.obj)) {
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
					.show();
				}
					
				((MainActivity) context).sortLibraryList();
				((MainActivity) context).updateLibraryList();
				lla.notifyDataSetChanged();
			}
			else if(msg.what == 1)
				{((MainActivity) context).getPbDownload().setVisibility(
							View.INVISIBLE);
					((MainActivity) context).getDownloadCount().setVisibility(
							View.INVISIBLE);
			((MainActivity) context).getDownloadPercent().setVisibility(View.GONE);
			((MainActivity) context).getInfo()
			.setVisibility(View.VISIBLE);
	((MainActivity) context).getSyncInfo()
			.setVisibility(View.VISIBLE);
	((MainActivity) context).getShowingBooksCount()
			.setVisibility(View.VISIBLE);
	Common.arrayListDownloadedBooks.clear();
	Common.DownloadComplete = 0;
	Common.downloadCount = 0;
	Common.downloading = false;
	Common.DownloadIdList.clear();
	((MainActivity) context).sortLibraryList();
	((MainActivity) context).updateLibraryList();
	lla.notifyDataSetChanged();
	new AlertDialog.Builder(context)
	.setTitle("Info")
	.setMessage("Net connection unavailable")
	.setPositiveButton(context.getResources().getString(R.string.ok),
			null).show();
				}
			// Returning false lets Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * The percent arrives as a string and is parsed back to an int for both the bar and the label.
	 */
	@Override
	protected void onProgressUpdate(String... progress) {
		// setting progress percentage
		((MainActivity) context).getPbDownload().setProgress(
				Integer.parseInt(progress[0]));
		((MainActivity) context).getDownloadPercent().setText(Integer.parseInt(progress[0])+"%");
		((MainActivity) context).getDownloadCount().setText(context.getResources().getString(R.string.downloading));
	}

	@Override
	protected void onPostExecute(String file_url) {
		// UI and counters are reset only when the queue is empty; progressing is toggled, not set,
		// so it depends on its prior value.
		if (Common.arrayListDownloadedBooks.size() == 0) {
			
				((MainActivity) context).getPbDownload().setVisibility(
						View.INVISIBLE);
				((MainActivity) context).getDownloadCount().setVisibility(
						View.INVISIBLE);
				((MainActivity) context).getDownloadPercent().setVisibility(View.GONE);
				((MainActivity) context).getInfo()
						.setVisibility(View.VISIBLE);
				((MainActivity) context).getSyncInfo()
						.setVisibility(View.VISIBLE);
				((MainActivity) context).getShowingBooksCount()
						.setVisibility(View.VISIBLE);
				Common.arrayListDownloadedBooks.clear();
			    Common.DownloadComplete = 0;
			    Common.downloadCount = 0;
				Common.downloading = false;
		}
		Common.progressing = !Common.progressing;
		// Clears the flag set when a connection opened.
		Common.cur_down = false;
}
	/**
	 * Runs in place of onPostExecute, so counters and the queue are not reset here.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {

			DBHelper dbh = new DBHelper(context, LektzDB.DB_NAME, null,
					LektzDB.DB_VERSION);
			SQLiteDatabase sqLite = dbh.getWritableDatabase();
			// Removes the downloaded-book row of the book that was in progress, using the id
			// stored when its file was opened.
			sqLite.delete("downloadedbook", "book_id=?",
					new String[] { String.valueOf(currentDownloadBookID) });
			sqLite.close();
			//Deleting Partial Downloded File...
			File PartialDwnBook = new File(currentDownloadBook);
		    // Deleting stored download info
			StoreDownloadInfo object = new StoreDownloadInfo();
			// Called with the context only, not a book id.
			object.deleteAllInfo(context);
			if(PartialDwnBook.exists())
			{
				PartialDwnBook.delete();
			}
			}catch(Exception e){e.printStackTrace();}

		((MainActivity) context).dismissProcessDialog();
	}
	}
