/*
 * Highlights search results in a WebView. A ProgressDialog is shown on the UI thread,
 * searchString.searchCallingFun builds JavaScript on a background thread, and the script is then
 * run in the WebView while a search flag is set to true in shared preferences.
 */
package com.minodex.manaketab.external;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.minodex.manaketab.search.searchString;
import com.minodex.monaketab.util.AELUtil;

@SuppressLint("CommitPrefEdits")
public class Asyntask extends AsyncTask<Object, Void, String>
{
	Context mContext;
	WebView webview;
	String search;
	String highJS;
	ProgressDialog dialog;
	public Asyntask(Context context, String searchableText,WebView view)
	{
		this.mContext=context;
		this.search=searchableText;	
		this.webview=view;
	}

	@Override
	protected String doInBackground(Object... params) 
	{
		// Only the built script is kept, in a field. The empty return value is ignored by
		// onPostExecute.
		highJS=searchString.searchCallingFun(search);
		return "";
		
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// The script is wrapped in an immediately invoked function, so its variables stay out of
		// the page's global scope.
		webview.loadUrl("javascript:(function(){" + highJS + "})()");

		SharedPreferences prefs_Common=AELUtil.getSharedPrefrenceInstance(mContext);
		prefs_Common.edit().putBoolean("search",true).commit();
		
		if(dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		dialog = new ProgressDialog(mContext);
		dialog.show();
	}

}
