/*
 * Shows a bundled info page from the app assets in a WebView: the Arabic file when the "lang"
 * preference is "ar", the default file otherwise. No network check is made because the page is
 * local. A back button finishes the activity, and the client stops links from navigating. A second
 * listener class can offer, through a confirmation dialog, to open an outside site.
 */
package com.minodex.manaketab.activity;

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

import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

public class LektzInfoActivity extends Activity {

	private WebView wvLIWeb;
	private Button bLIBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lektz_info);
		wvLIWeb = (WebView)findViewById(R.id.info_webview);
		bLIBack = (Button)findViewById(R.id.bLIBack);
		String lang = AELUtil.getSharedPrefrenceInstance(this).getString("lang", "en");
		if (lang.equals("ar"))
		{
			wvLIWeb.loadUrl("file:///android_asset/info_ar.html");
		}
		else
		{
			wvLIWeb.loadUrl("file:///android_asset/info.html");
		}
		wvLIWeb.setWebViewClient(new LektzWebViewClient());
		bLIBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	class LektzWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps any link click from navigating, so only the asset page loaded
			// in onCreate is shown.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	class OpenLektzURLListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			AlertDialog.Builder alert = new AlertDialog.Builder(LektzInfoActivity.this);
			alert.setTitle(getResources().getString(R.string.lektz)).
			setMessage(getResources().getString(R.string.openLektz)).
			setNegativeButton(getResources().getString(R.string.no), null).
			setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.readerapp.example"));
					startActivity(intent);
					// Finishing after startActivity means this screen is not left open behind the
					// opened site.
					finish();
				}
			}).show();
		}
		
	}
}
