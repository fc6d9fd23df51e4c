/*
 * Uploads the bookmarks and notes for each listed book to the server, as an AsyncTask.
 * onPreExecute shows a progress dialog. doInBackground builds one JSON payload per book through
 * ReaderDB, in list order, and posts it with LektzService. onPostExecute dismisses the dialog. The
 * user id comes from shared preferences and defaults to 0.
 */
package com.minodex.manaketab.datasync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.util.AELUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * It will run in the background when it is sync to server
 */
public class BulkDataToServerSync extends AsyncTask<Void, Void, Void> {

	Context mContext;
	/**
	 * Holds only the reply to the last book posted, because each iteration overwrites it. This
	 * class never reads it.
	 */
	String response;
	ProgressDialog progressDialog;
	ArrayList<HashMap<String, String>> listMap;
	SharedPreferences preferences;

	public BulkDataToServerSync(Context context,
			ArrayList<HashMap<String, String>> ls) {

		listMap = ls;
		mContext = context;
		preferences = AELUtil.getSharedPrefrenceInstance(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(mContext, "", "Sync to Server");
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < listMap.size(); i++) {
			try {
				// Get All Data from the Device using UserID and bookID
				String bookid = (listMap.get(i)).get("bookid");
				ReaderDB db = new ReaderDB();
				JSONObject BookMarkDataJSON = db.getBookmarkData(mContext,
						bookid, preferences.getInt("UserId", 0));
				// getAddNotesData receives the object built by getBookmarkData, and its return
				// value replaces it. Whatever it returns is what gets posted.
				BookMarkDataJSON = db.getAddNotesData(mContext, bookid,
						BookMarkDataJSON);
				// Post the data to the server
				response = new LektzService(mContext)
						.DataSyncWithServer(BookMarkDataJSON.toString());
			} catch (Exception e) {
				// A failure for one book is printed, and the loop goes on to the next book. One
				// bad book therefore does not stop the others from being sent.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}
}
