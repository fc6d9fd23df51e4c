/*
 * Downloads the book file whose URL is stored under "file_path" in the supplied map into the app's
 * no-DRM storage folder, off the UI thread. doInBackground streams the response in 1 KB chunks
 * into a file named after the URL's last path segment and logs percent progress as it goes. Any
 * exception becomes a short text in errorMessage, the only state carried from the background phase
 * to onPostExecute, which shows it as a toast. A ReaderDB is constructed only when no error was
 * recorded.
 */
package com.minodex.manaketab.store;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class DownloadBookAsyncTask extends AsyncTask<Object, String, String> {
	private Context context;
	HashMap<String, String> bookInfo = new HashMap<String, String>();
	private String errorMessage;

	public DownloadBookAsyncTask(Context context, HashMap<String, String> bookInfo) {
		this.context = context;
		this.bookInfo = bookInfo;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... fileURL) {
		try {
			long total = 0;

			String path = bookInfo.get("file_path");
			Log.i("path", "vvv===>" + path);
			URL url = new URL(path);
			URLConnection conection = url.openConnection();
			conection.connect();
			// Used only for the progress percentage logged inside the copy loop.
			int lenghtOfFile = conection.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());

			// mkdirs also creates any missing parent folders, so the FileOutputStream below can
			// open its file.
			File f = new File(AELUtil.getStoragePathWithinApp(context) + Common.standardNodrmPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			// Example: ".../books/abc.epub" gives "abc.epub"; a URL ending in "/" gives an empty
			// name.
			String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
			OutputStream output = new FileOutputStream(AELUtil.getStoragePathWithinApp(context)
					+ Common.standardNodrmPath + filename);
			byte data[] = new byte[1024];

			int count;

			while ((count = input.read(data)) != -1) {
				total += count;
				// Example: 512 of 2048 bytes gives (512*100)/2048 = 25; total is a long, so
				// total*100 stays exact for large files.
				Log.i("test", "Downlad" + (int) ((total * 100) / lenghtOfFile));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

		} catch (SocketException e) {
			errorMessage = "Server Error";
			e.printStackTrace();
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
		// errorMessage stays null only when every step above finished without throwing.
		if (TextUtils.isEmpty(errorMessage)) {
			new ReaderDB();
		}
		return null;

	}

	@Override
	protected void onPostExecute(String file_url) {
		
		Log.i("complete", "grrer");
		// Runs on the UI thread, where Toast must be shown.
		if (!TextUtils.isEmpty(errorMessage))
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
		
	}

}
