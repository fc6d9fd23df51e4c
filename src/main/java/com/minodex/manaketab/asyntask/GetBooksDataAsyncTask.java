/*
 * Fetches the signed-in user's books from the server, saves the raw list in the reader database,
 * and appends one map per book to the caller's list. The user id comes from shared preferences, 0
 * if absent. The reply is read as nested JSON strings: "output" holds "Result", whose "status"
 * must be "success" before "bookinfo" is used. Any network or parse exception is only printed, and
 * onPostExecute always finishes the current activity and starts MainActivity, whether or not the
 * fetch succeeded.
 */
package com.minodex.manaketab.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.manaketab.activity.MainActivity;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.AddToList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBooksDataAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private String strFullJsonResponse;
	private ProgressDialog mDialog;
	/**
	 * The caller's list, filled in place through AddToList.
	 */
	private ArrayList<Object> arrayList;

	public GetBooksDataAsyncTask(Context context, ArrayList<Object> libraryList) {

		mContext = context;
		arrayList = libraryList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = ProgressDialog.show(mContext, "", mContext
				.getResources().getString(R.string.fetch));
	}

	@Override
	protected Void doInBackground(Void... params) {

		SharedPreferences share = AELUtil.getSharedPrefrenceInstance(mContext);
		int UserId = share.getInt("UserId", 0);

		strFullJsonResponse = (new LektzService(mContext))
				.bookDetailsServicesApiCall(UserId);

		try {
			Log.i("strFullJsonResponse", strFullJsonResponse);

			JSONObject json_obj = new JSONObject(strFullJsonResponse);

			String output = json_obj.getString("output");

			JSONObject outputParam = new JSONObject(output);
			String Result = outputParam.getString("Result");

			JSONObject json_result = new JSONObject(Result);

			String status = json_result.getString("status");

			if ("success".equalsIgnoreCase(status)) {
				String bookinfo = outputParam.getString("bookinfo");

				System.out.println("Test - " + bookinfo);

				ReaderDB db = new ReaderDB();
				// The raw bookinfo JSON text is saved before it is parsed here, so a later parse
				// error still leaves it stored.
				long bookinfo_insert = db.setBookInfo(mContext, UserId,
						bookinfo);

				// The login flag is set only when the insert reports a positive result.
				if (bookinfo_insert > 0) {
					SharedPreferences.Editor editor = share.edit();
					editor.putBoolean("login", true);
					editor.commit();
				}

				JSONArray jsonArray = new JSONArray(bookinfo);

				// An exception on one book stops the loop, so books before it stay in the list and
				// those after it are not added.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject bookinfor = jsonArray.getJSONObject(i);

					String Book_id = bookinfor.getString("id");
					String Author = bookinfor.getString("author");
					String Category = bookinfor.getString("author");
					String Book_title = bookinfor.getString("title");
					String Description = bookinfor.getString("description");
					String ThumbnailUrl = bookinfor.getString("thumbnailUrl");
					String FilePath = bookinfor.getString("filePath");
					String FileType = bookinfor.getString("fileType");
					String filename_drm = bookinfor.getString("filename");
					String drm_bool = bookinfor.getString("drm");

					Log.i("DRM", "ZZZ:::" + drm_bool);
					Log.i("DRM_Filename", "ZZZ:::" + filename_drm);

					// One map per book, keyed as AddToList expects; SideLoad is false for every
					// book that comes from the server.
					HashMap<String, Object> list = new HashMap<String, Object>();
					list.put("Book_id", Book_id);
					list.put("Author", Author);
					list.put("Category", Category);
					list.put("title", Book_title);
					list.put("Description", Description);
					list.put("ThumbnailUrl", ThumbnailUrl);
					list.put("FilePath", FilePath);
					list.put("FileType", FileType);
					list.put("filename", filename_drm);
					list.put("drm", drm_bool);
					list.put("SideLoad", false);
					System.out.println("list" + list);
					AddToList.addToLibraryList(list, arrayList);
				}
			}

			else {
				String ErrorMessage = json_result.getString("ErrorMessage");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(mDialog.isShowing())
			mDialog.dismiss();
		
		while(mDialog.isShowing())
		{
			
		}
		
		((Activity) mContext).finish();
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.startActivity(intent);
	}

}
