/*
 * Sends the current book's bookmarks and notes to the server behind a progress dialog, then closes
 * the hosting Activity. The background step builds one JSON object from ReaderDB and posts its
 * text through LektzService. The nested reply is parsed only to log its status. The context has to
 * be an Activity, because every outcome casts it and calls finish.
 */
package com.minodex.manaketab.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

import org.json.JSONObject;

public class SyncDataWithServerAsyncTask extends AsyncTask<Void, Void, Void> {
	SharedPreferences preferences;
	Context mContext;
	ProgressDialog pdSync;
	String response;
	
	public SyncDataWithServerAsyncTask(Context context)
	{
		Log.i("AELSyncDataWithServerAsyncTask", "true");
		mContext = context;
		preferences = AELUtil.getSharedPrefrenceInstance(mContext);
		
	}
	
	
	@Override
	protected void onPreExecute() {
	
		super.onPreExecute();
		// The dialog is created here on the UI thread and dismissed in onPostExecute, so it stays
		// up for the whole network call.
		pdSync = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.sync));
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		ReaderDB db = new ReaderDB();
		JSONObject jsonObj = db.getBookmarkData(mContext,preferences.getString("bookid", ""),preferences.getInt("UserId", 0));
		
		// getAddNotesData receives the bookmark object and returns the combined object, so the
		// bookmark call has to come first.
		jsonObj = db.getAddNotesData(mContext,preferences.getString("bookid", ""),jsonObj);
		
		Log.i("AelJSON", jsonObj.toString());
		
		// Service call send o/p to server
		
		LektzService service = new LektzService(mContext);
		// The reply is kept in a field so that onPostExecute, which runs on the UI thread, can
		// read it.
		response = service.DataSyncWithServer(jsonObj.toString());
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		// The dialog closes, and the reader with it, whatever the answer.
		pdSync.dismiss();
		// A null reply skips parsing; a reply that lacks any nested key is caught below.
		if(response!=null)
		{
			try
			{
				JSONObject outputJSON = new JSONObject(response);
				String output = outputJSON.getString("output");
				JSONObject jsonResult = new JSONObject(output);
				String Result = jsonResult.getString("Result");
					
				Log.i("status ", Result);
				JSONObject jsonStatus = new JSONObject(Result);
				String status = jsonStatus.getString("status");
				Log.i("status ", status);
				if("success".equalsIgnoreCase(status))
				{
					((Activity) mContext).finish();
				}
				else
				{
					((Activity) mContext).finish();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				((Activity) mContext).finish();
			}
		}
		else
		{
			((Activity) mContext).finish();
		}
		
	}

}
