/*
 * Shows SCORM chapters one at a time in a WebView, taking file paths from
 * Common.arrayListRenderingOrder and the book title from preferences. onCreate finds the views,
 * sets up the WebView and gesture detection, and fills in the title. onStart then loads the
 * current chapter, so the chapter reloads each time the activity becomes visible again. Horizontal
 * flings move the 1-based CurrentPageIndex back or forward inside the list. Each move wraps the
 * chapter file in a frameset page and adds a scorm_12.js script tag to it.
 */
package com.minodex.manaketab.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

public class ScormReaderView extends Activity 
{	
	
	WebView scorm_renderingView;
	TextView pagenumber,title_view;
	ImageView home_icon;
	SharedPreferences preferences;
	
	/**
	 * 1-based chapter number: ScormLoading reads list entry CurrentPageIndex-1, and the fling
	 * handler keeps the value between 1 and the list size.
	 */
	int CurrentPageIndex=1;		
	boolean load=true;
	Handler handler = new Handler();
	GestureDetector gestureDetector;		
	/**
	 * A fling counts only if it covers more than 100 pixels horizontally and moves faster than 200
	 * pixels per second along x.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100,SWIPE_THRESHOLD_VELOCITY = 200;		
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_scorm_reader);
		DeclareComponents();
		intializeComponents();
		GettingValuesFromPreferences();		
		
	}

	private void GettingValuesFromPreferences() 
	{
		preferences 	= AELUtil.getSharedPrefrenceInstance(this);
		String bookTitle = preferences.getString("titlename", "");
		title_view.setText(bookTitle);
	}
	
	
	private void DeclareComponents() 
	{
		scorm_renderingView 	= (WebView) findViewById(R.id.scorm_rendering_view);
		pagenumber 				= (TextView) findViewById(R.id.pagenumber_view);
		title_view 				= (TextView) findViewById(R.id.title_view);
		home_icon 				= (ImageView) findViewById(R.id.home_icon);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intializeComponents() 
	{			
		WebSettings webViewSettings = scorm_renderingView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setPluginState(WebSettings.PluginState.ON);		
		webViewSettings.setBuiltInZoomControls(false);
		scorm_renderingView.setVerticalScrollBarEnabled(true);
		scorm_renderingView.setWebViewClient(new WebClient());
		scorm_renderingView.setWebChromeClient(new ChromeClient());
		
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		// Returning false passes every touch on to the WebView; swipes are caught in
		// dispatchTouchEvent instead.
		scorm_renderingView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {					
				event.getAction();
				return false;
			}
		});
		
		home_icon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {					
				// Runs on the first touch event the icon receives, whether a down, a move or an
				// up.
				finish();
				return false;
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ScormLoading();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Each touch goes through normal dispatch first and then to the gesture detector, so the
		// WebView can still scroll while flings change chapters.
		super.dispatchTouchEvent(e);
		gestureDetector.onTouchEvent(e);
		return false;
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) 
		{
			// A finger moving right goes back one chapter, and moving left goes forward. For
			// example, start x 400, end x 250 and velocity -600 give 150 > 100 and 600 > 200, so
			// chapter 2 becomes 3 if the list has at least three entries.
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				if(CurrentPageIndex>1)
				{
					CurrentPageIndex--;
					ScormLoading();
				}
			}					
			
			else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{
				if(CurrentPageIndex<Common.arrayListRenderingOrder.size())
				{	
					CurrentPageIndex++;
					ScormLoading();
				}
			}
			
			return super.onFling(e1, e2, velocityX, velocityY);
		}		
	}

	private void ScormLoading() 
	{	
		try
		{				
			// Shows for example "Chapter 2 / 5". With an empty list, get(0) throws, and the catch
			// below only prints the stack trace.
			pagenumber.setText("Chapter "+CurrentPageIndex + " / " + Common.arrayListRenderingOrder.size());			
			String htmlContent ="<html><frameset cols=\"100%%\"><frame src=\"file://"+Common.arrayListRenderingOrder.get(CurrentPageIndex-1)+"\" scrolling=\"yes\"></frameset></html>";
			
			// Inject the SCORM runtime script just before the closing html tag
			int htmltag = htmlContent.indexOf("</html>");
			// indexOf finds "</html>" in every case because the string above is built with it, so
			// the tag always goes after the frameset.
			String scriptTag = "<script src=\"scorm_12.js\" type=\"text/javascript\">"+ "</script>";
			final String content = htmlContent.substring(0, htmltag) + scriptTag	+ htmlContent.substring(htmltag, htmlContent.length());
			
			// The base URL lets the relative scorm_12.js and other relative references resolve
			// against that directory.
			scorm_renderingView.loadDataWithBaseURL("file:///storage/emulated/0/Android/data/com.growmore/cache/.grow_files/Scorm/", content,  "text/html", "UTF-8",null);				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	class WebClient extends WebViewClient 
	{
	
		@Override
		public void onPageFinished(WebView view, String url) {			
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) 
		{		
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			// Uses the default handling, so links inside a chapter load in this same WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {		
			super.onPageStarted(view, url, favicon);
		}
					
	}		
	
	class ChromeClient extends WebChromeClient 
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}
	}
}
