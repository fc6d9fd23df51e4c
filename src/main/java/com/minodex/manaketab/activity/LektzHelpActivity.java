/*
 * Shows a help page in a WebView, choosing the page from the stored "lang" preference, with a back
 * button that closes the screen. The page loads only when NetworkStatus reports a connection;
 * otherwise an unabletoconnect alert appears and the WebView stays blank. The WebViewClient, set
 * right after loadUrl, stops every in-page navigation. A second listener class can build a yes/no
 * dialog that opens an outside site and closes this activity.
 */
package com.minodex.manaketab.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

public class LektzHelpActivity extends Activity {

	private WebView wvLIWeb;
	private Button bLHBack;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lektz_help);
		wvLIWeb = (WebView)findViewById(R.id.info_webview);
		wvLIWeb.getSettings().setJavaScriptEnabled(true);
		bLHBack = (Button)findViewById(R.id.bLIBack);
		wvLIWeb.getSettings().setSupportZoom(true);
		wvLIWeb.getSettings().setBuiltInZoomControls(true);
		NetworkStatus networkinfo = new NetworkStatus(this);
		if(networkinfo.getstatus()){
			// A stored "ar" picks the first page; any other value, or none (the default is "en"),
			// picks the second.
			if(AELUtil.getSharedPrefrenceInstance(this).getString("lang","en").equals("ar"))
				wvLIWeb.loadUrl("https://bookstore.example/homes/help_pes");
			else
				wvLIWeb.loadUrl("https://www.bookstore.example/homes/help");
			wvLIWeb.setWebViewClient(new LektzWebViewClient());
		}
		else{
			AELUtil.showAlert(this, getResources().getString(R.string.unabletoconnect));
		}
		
		bLHBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	class LektzWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true marks every URL as handled by the app, so tapping a link inside the
			// help page loads nothing.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	class OpenLektzHelpListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			AlertDialog.Builder alert = new AlertDialog.Builder(LektzHelpActivity.this);
			// No passes a null listener, which just dismisses the dialog; Yes hands the site to
			// any app that accepts ACTION_VIEW and then finishes this activity.
			alert.setTitle(getResources().getString(R.string.lektz)).
			setMessage(getResources().getString(R.string.openLektz)).
			setNegativeButton(getResources().getString(R.string.no), null).
			setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.readerapp.example"));
					startActivity(intent);
					finish();
				}
			}).show();
		}
		
	}

}
