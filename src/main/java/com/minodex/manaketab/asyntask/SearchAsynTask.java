/*
 * Builds a search-highlight script off the main thread and runs it in the WebView. A progress
 * dialog is shown first, SearchStringProcess fills highJS in the background, and the script is
 * then injected and the dialog dismissed.
 */
package com.minodex.manaketab.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.minodex.manaketab.external.SearchStringProcess;

public class SearchAsynTask extends AsyncTask<Void, Void, Void> {

	Context mContext;
	String search,highJS;
	WebView webview;
	ProgressDialog dialog;
	
	public SearchAsynTask(Context context,String searchableText,WebView webviewobj) 
	{
		mContext = context;
		search = searchableText;
		webview = webviewobj;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		highJS = SearchStringProcess.searchFunction(search);	
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
	
		super.onPostExecute(result);
		
		// The script body is wrapped as a function that calls itself, so its local variables stay
		// inside this one call.
		webview.loadUrl("javascript:(function(){"+highJS+"})()");
		
	
		if (dialog.isShowing())
			  dialog.dismiss();

	}
	
	@Override
	protected void onPreExecute() {
	
		super.onPreExecute();
		dialog = new ProgressDialog(mContext);
		
		dialog.show();
	}

}
