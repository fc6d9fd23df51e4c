/*
 * Searches every chapter of the open book for a phrase and lets the user jump to a hit. The
 * constructor opens a search dialog, and startSearch loads chapter links[commCounter] into the
 * supplied WebView through ChapterLoadTask, which reads or decrypts the file in the background and
 * then loads it with prepended CSS. When a page finishes loading, MyWebViewClient lays the body
 * out in columns and appends a search script asset, and JSInterface, registered as "interface",
 * receives snippets, positions and a chapterFinished signal from page script. The handler then
 * merges results into the list and advances the static commCounter until the last link. Tapping a
 * result writes the Common search fields and either reloads the reader at that chapter or
 * highlights and pages within the current one.
 */
package com.minodex.manaketab.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.manaketab.audiovideo.GetEpubAudioPathDetailsLogin;
import com.minodex.manaketab.audiovideo.GetEpubImagePathDetailsLogin;
import com.minodex.manaketab.audiovideo.GetEpubVideoPathDetailsLogin;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.external.DecryptionProcess;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ReadFile;
import com.minodex.monaketab.util.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TextHighlightActivity {
	WebView webView;
	EditText eTxt;
	ListView resultListView;
	Context mContext;
	ProgressBar pBar;
	Button stopSearchBtn;
	/**
	 * Top of the current hit as reported by logRect; setxy reads it to work out how many pages to
	 * subtract, so logRect must arrive before setxy for the same hit.
	 */
	private int htmltop;
	String newtextColor, newbgColor;
	String alternate_word, alternate_word2;
	/**
	 * Load of the chapter being searched; it is replaced for every chapter and cancelled by the
	 * stop button, by dismissing the dialog, or by tapping a result.
	 */
	ChapterLoadTask task;
	boolean loaded = false;
	/**
	 * One-based column page within the current chapter, computed by setxy; static, so it is shared
	 * by every instance.
	 */
	public static int currentPageIndex = 1;
	TextView noSuchItem;
	private int displayHeight, displayWidth;
	int currentBookPage = 1;
	public String searchText = null;
	/**
	 * Percentage of the web view height taken off to get displayHeight; startSearch picks it by
	 * screen size, and screens smaller than 240x320 keep the previous value.
	 */
	int windiv = 10;
	/**
	 * True while a search runs; the handler ignores chapterFinished while it is false, which is
	 * how stopping halts the chain of chapter loads.
	 */
	boolean finishTag = false, searchClicked = false;
	float textScale;
	SearchResults searchResult = new SearchResults();
	/**
	 * Every GetSearchResults call appends to this same list and returns it. Once
	 * common.searchResults refers to it, clearing common.searchResults in startSearch or the
	 * handler empties this list before it is rebuilt.
	 */
	ArrayList<SearchResults> results = new ArrayList<SearchResults>();
	/**
	 * Snippets found in the chapter now being searched; the handler clears it once they are merged
	 * into commonValues.
	 */
	ArrayList<String> tempArraySearchTxt = new ArrayList<String>();
	/**
	 * Page numbers for the current chapter's hits, filled by setxy or pageNumberFind and paired by
	 * position with tempArraySearchTxt.
	 */
	ArrayList<Integer> tempArrayYPos = new ArrayList<Integer>();
	/**
	 * Chapter index as text for each snippet; only startSearch clears it, so it stays parallel to
	 * the cumulative commonValues.searchTxtArryValue.
	 */
	ArrayList<String> tempChapterArray = new ArrayList<String>();
	/**
	 * Raw hit coordinates recorded by pageNumberFind.
	 */
	ArrayList<Integer> hitXPositions = new ArrayList<Integer>();
	ArrayList<Integer> hitYPositions = new ArrayList<Integer>();

	int pgNum;
	String js, js1;
	SharedPreferences prefs_Common;
	SharedPreferences.Editor edit_Common;
	/**
	 * Set by setSearchTxt whether or not text came back; PageBackTask polls it.
	 */
	boolean pageBack = false;
	boolean searchClickEvent = false, pagedelay = false;
	int unit_scroll_width = 0, in = 0, in1 = 0, in2 = 0, unit_scroll_height = 0;
	int mWebViewWidth = 0, mWebViewHeight = 0;
	boolean fontsizeChanged = false, brightnessClick = false;
	int html_unit_width = 0, html_unit_height = 0;
	/**
	 * Cumulative snippet, page and chapter lists that grow across chapters for one search.
	 */
	common commonValues = new common();
	String result;
	public static String opsdummypath = "";
	String pageVal;
	/**
	 * Index into EpubReaderActivity.links of the chapter being searched; static and read by the
	 * load task, the bridge callbacks and the handler, reset to 0 by startSearch and advanced by
	 * the handler.
	 */
	static int commCounter = 0;

	GetEpubImagePathDetailsLogin imagePathDetails;
	GetEpubAudioPathDetailsLogin audioPathDetails;
	GetEpubVideoPathDetailsLogin videoPathDetails;

	@SuppressWarnings("deprecation")
	public TextHighlightActivity(Context context, WebView webView) {
		this.webView = webView;
		this.mContext = context;
		setStartSearch();
	}

	/**
	 * With searchText set, setStartSearch fills the field and starts searching at once instead of
	 * focusing the field.
	 */
	public TextHighlightActivity(Context context, WebView webView, String searchText) {
		this.webView = webView;
		this.mContext = context;
		this.searchText = searchText;
		setStartSearch();
	}

	Iterator searchItr, chapterItr, pageItr;

	@SuppressWarnings("deprecation")
	public void setStartSearch() {
		final Dialog dialog = new Dialog(mContext);
		// Dim amount zero together with FLAG_DIM_BEHIND leaves the reader behind the dialog
		// undimmed.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setTitle(R.string.search);
		dialog.setContentView(R.layout.search_disp);
		prefs_Common = AELUtil.getSharedPrefrenceInstance(mContext);
		// onItemClick compares the stored "index" with the tapped chapter to choose between
		// reloading and paging in place; -1 matches no chapter index parsed from a result, which
		// is always a non-negative commCounter value.
		prefs_Common.edit().putInt("index", -1).commit();
		dialog.setCanceledOnTouchOutside(true);
		eTxt = (EditText) dialog.findViewById(R.id.findTxt);
		eTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the keyboard's search action starts a search, and empty text gives a toast
				// instead. Returning false leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyBoardHide();
					searchText = eTxt.getText().toString();
					noSuchItem.setText("");
					if (searchText.length() != 0)
						startSearch();
					else
						Toast.makeText(mContext, "Please enter text", Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});

		resultListView = (ListView) dialog.findViewById(R.id.searchList);
		pBar = (ProgressBar) dialog.findViewById(R.id.ProgressBar);
		stopSearchBtn = (Button) dialog.findViewById(R.id.stopBtn);
		pBar.setVisibility(View.INVISIBLE);
		stopSearchBtn.setVisibility(View.INVISIBLE);
		// JavaScript and the "interface" bridge must be in place before any chapter loads, or the
		// injected script cannot reach JSInterface.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.addJavascriptInterface(new JSInterface(), "interface");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// A fixed 100 percent scale with no overview mode or wide viewport keeps the page from
		// being zoomed to fit.
		webView.setInitialScale(100);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(false);
		noSuchItem = (TextView) dialog.findViewById(R.id.noItem);
		noSuchItem.setVisibility(View.INVISIBLE);
		result = "";
		stopSearchBtn.setOnClickListener(new stopSearchClass());
		dialog.show();
		// Uses the reader's font size so chapters paginate the same way here as in the reader.
		webView.getSettings().setDefaultFontSize(EpubReaderActivity.fontSize);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Dismissing after a search was started stops it and cancels the running load. Because searchClicked is
		// set before task exists, this is only reached once startSearch has assigned task.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (searchClicked) {
					searchClicked = false;
					task.cancel(true);
				}
			}
		});

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A result's chapterAndPage field holds "chapterIndex-bookPage", written in
				// GetSearchResults.
				dialog.dismiss();
				// Clears the shared Common search state before the target page is worked out.
				pgNum = 0;
				Common.SearchPageNumber = 0;
				Common.highFlag = true;
				Common.SearchTxtXPos = 0;
				Common.SearchTxtYPos = 0;
				
				prefs_Common = AELUtil.getSharedPrefrenceInstance(mContext);
				prefs_Common.edit();
				// Indexes the static common.searchResults, the same list handed to the adapter, so
				// the tapped position matches the shown row.
				SearchResults results = common.searchResults.get(position);
				Log.i("Content", results.getChapterAndPage());
				String[] content = results.getChapterAndPage().split("-");
				int chapterIndex = Integer.parseInt(content[0]);
				int pageNumber = Integer.parseInt(content[1]);
				// Turns the stored book page back into a one-based page within the chapter. For
				// example, with from=12 and end=20, stored page 15 gives 15-12=3, then 4 after the
				// +1, which undoes setxy's (4-1)+12. A page outside the range, or an empty
				// ChapterPageCount, just gets +1.
				if (EpubReaderActivity.ChapterPageCount.size() != 0) {
					if (chapterIndex < EpubReaderActivity.ChapterPageCount.size()) {
						HashMap<String, Integer> hmap = EpubReaderActivity.ChapterPageCount.get(chapterIndex);
						int from = hmap.get("from");
						int end = hmap.get("end");
						if (from <= pageNumber && end >= pageNumber) {
							if (pageNumber >= from) {
								pageNumber = pageNumber - from;
							} else {
								pageNumber = from - pageNumber;
							}
						}
					}
				}
				pageNumber = pageNumber+1;
				Log.i("chapterIndex: ", "pageNumber: " + chapterIndex + "   " + pageNumber);
				Log.i("preferences.getInt", prefs_Common.getInt("index", 0) + "");
				// For a different chapter, the reader is pointed at that chapter and page and
				// reloaded. For the same chapter, the highlight script runs in the reader view and
				// it jumps straight to the page.
				if (prefs_Common.getInt("index", 0) != chapterIndex) {
					Common.SearchPageNumber = pageNumber;
					Common.SearchText = searchText;
					Common.highFlag = true;
					// Stops a chapter load still running so it does not keep loading into the
					// search view after the jump.
					if (task != null) {
						if (task.getStatus() == AsyncTask.Status.RUNNING) {
							task.cancel(true);
						}
					}
					((EpubReaderActivity) mContext).pageCount = 0;
					EpubReaderActivity.currentPageIndex = Common.SearchPageNumber;
					((EpubReaderActivity) mContext).index = chapterIndex;
					((EpubReaderActivity) mContext).reloadWebView();
				} else {
					Common.SearchPageNumber = pageNumber;
					Common.SearchText = searchText;
					Common.highFlag = true;
					EpubReaderActivity.currentPageIndex = pageNumber;
					if (task != null) {
						if (task.getStatus() == AsyncTask.Status.RUNNING) {
							task.cancel(true);
						}
					}

					// Builds the highlight script for the search text and runs it wrapped in an
					// immediately invoked function.
					String highJS = searchString.searchCallingFun(Common.SearchText);
					((EpubReaderActivity) mContext).wvERRenderView.loadUrl("javascript:(function(){" + highJS + "})()");
					((EpubReaderActivity) mContext).goToPage(EpubReaderActivity.currentPageIndex);
				}
			}
		});

		eTxt.setFocusableInTouchMode(true);
		// Without preset text the field takes focus for typing; with it the search runs
		// immediately.
		if (searchText == null) {
			eTxt.requestFocus();
		} else {
			eTxt.setText(searchText);
			startSearch();
		}
	}

	/**
	 * Resets all per-search state, sizes the view for the screen and starts loading the first
	 * chapter.
	 */
	private void startSearch() {
		searchClicked = true;
		// Starting at 0 makes the first chapter the first one searched.
		commCounter = 0;
		pBar.setVisibility(View.VISIBLE);
		stopSearchBtn.setVisibility(View.VISIBLE);
		 pageBack=false;
		result = "";
		// Clears both cumulative and per-chapter lists so hits from an earlier search do not mix
		// with this one.
		common.searchResults.clear();
		commonValues.searchTxtArryValue.clear();
		commonValues.pageNumArrayValue.clear();
		commonValues.chapterindexArryValue.clear();
		tempArraySearchTxt.clear();
		tempArrayYPos.clear();
		tempChapterArray.clear();
		resultListView.invalidateViews();
		int windowheight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
		int windowwidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		// Percentage of the web view height left out of the display height, picked by screen size
		if ((windowheight == 800 && windowwidth == 1205) || (windowheight == 1205 && windowwidth == 800)) {

			// The exact 800x1205 size is tested first because it also satisfies the following
			// >=800x1200 test, which would give 12.
			windiv = 30;
		} else if ((windowheight >= 800 && windowwidth >= 1200) || (windowheight >= 1200 && windowwidth >= 800)) {

			windiv = 12;
		} else if ((windowheight >= 800 && windowwidth >= 480) || (windowheight >= 480 && windowwidth >= 800)) {

			windiv = 42;

		} else if ((windowheight == 764 && windowwidth == 480) || (windowheight == 480 && windowwidth == 764)) {

			// Reached only when the earlier branches miss; 764x480 fails the 800x480 test in both
			// orientations.
			windiv = 0;
		} else if ((windowheight >= 480 && windowwidth >= 320) || (windowheight >= 320 && windowwidth >= 480)) {

			windiv = 10;
		} else if ((windowheight >= 320 && windowwidth >= 240) || (windowheight >= 240 && windowwidth >= 320)) {

			windiv = 7;
		}
		// Takes windiv percent off the view height. For example, on a 800x1280 screen windiv is
		// 12, so a view 1000 high gives 1000 - 120 = 880.
		displayHeight = webView.getHeight() - ((windiv * webView.getHeight()) / 100);
		displayWidth = webView.getWidth();
		// For this one screen size, the computed values are replaced with fixed ones.
		if ((windowheight == 764 && windowwidth == 480) || (windowheight == 480 && windowwidth == 764)) {
			displayHeight = 780;
			displayWidth = 480;
		}
		Log.i("Search Font size", EpubReaderActivity.fontSize + "");
		Log.i("Search Font size", EpubReaderActivity.fontSize + "");
		Log.i("Search Font size Aftr if part", EpubReaderActivity.fontSize + "");
		Log.i("<----------Search Tag---------->", "" + EpubReaderActivity.columnGap);
		Log.i("<----------Search Tag webView.getWidth()----------->", "" + webView.getWidth());
		Log.i("<----------Search Tag webView.getHeight()---------->", "" + webView.getHeight());

		// ChapterLoadTask reads links[commCounter] itself. The URL passed to execute is not what it
		// reads, so commCounter must be set before execute.
		task = new ChapterLoadTask(webView, result);
		task.execute("file://" + EpubReaderActivity.links[commCounter].replace("\\", "/"));
	}

	/**
	 * Appends the current chapter's snippets and pages pairwise to the cumulative lists. It then
	 * joins the cumulative snippets, tempChapterArray and cumulative pages into SearchResults
	 * named by snippet with "chapter-page". For example, chapter 0 snippets "... a ..." and "... b
	 * ..." with pages 3 and 5 become "0-3" and "0-5". Any exception is swallowed and whatever was
	 * built so far is returned.
	 */
	public synchronized ArrayList<SearchResults> GetSearchResults() {

		try {
			Iterator itrSearch = tempArraySearchTxt.iterator();
			Iterator itrPageNum = tempArrayYPos.iterator();
			// Pairing stops at the shorter list, and unpaired entries are lost once the handler
			// clears the temp lists.
			while (itrSearch.hasNext() && itrPageNum.hasNext()) {
				commonValues.searchTxtArryValue.add(itrSearch.next().toString());
				commonValues.pageNumArrayValue.add((Integer) itrPageNum.next());
			}
						
			Log.i("GetSearchResult", new StringBuilder(String.valueOf(tempArraySearchTxt.size())).append("  ")
					.append(tempArrayYPos.size()).toString());
			searchItr = commonValues.searchTxtArryValue.iterator();
			chapterItr = tempChapterArray.iterator();
			pageItr = commonValues.pageNumArrayValue.iterator();
			// tempChapterArray is only cleared by startSearch while searchTxtArryValue grows across chapters, so
			// the two only stay aligned if every snippet also got exactly one page number.
			while (searchItr.hasNext() && chapterItr.hasNext() && pageItr.hasNext()) {
				// A fresh object for each entry; reusing one instance would make every row show
				// the last values.
				searchResult = new SearchResults();
				searchResult.setName(searchItr.next().toString());
				searchResult.setChapterAndPage(chapterItr.next() + "-" + pageItr.next());
				results.add(searchResult);
			}
		} catch (Exception e) {

		}

		// Returns the field itself rather than a copy, so callers share it with later calls.
		return results;
	}

	/**
	 * Hides the soft keyboard using the window token of the activity's focused view.
	 */
	public void keyBoardHide() {
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clearing searchClicked makes the handler ignore the next chapterFinished, so no further
	 * chapter is loaded. Results merged so far stay in the list.
	 */
	public class stopSearchClass implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			searchClicked = false;
			// task exists here because the button becomes visible only inside startSearch, which
			// assigns task in the same call.
			task.cancel(true);
			pBar.setVisibility(View.INVISIBLE);
			stopSearchBtn.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Bridge methods run on the WebView's JavaScript thread, not the UI thread. That is why
	 * chapterFinished hands off to the handler instead of touching views.
	 */
	final class JSInterface {
		@android.webkit.JavascriptInterface
		public String getSearchDone() {
			return searchText;
		}

		@android.webkit.JavascriptInterface
		public void logRect(int left, int top, int width, int height) {
			Log.i("logRect", left + "*" + top + "*" + width + "*" + height);
			htmltop = top;

		}

		@android.webkit.JavascriptInterface
		public void setxy(int x) {
			boolean neg = false;
			if (htmltop < 0) {
				htmltop = htmltop * -1;
				neg = true;
			}
			int pageValue = 0;
			// The page height is the view height minus 30, matching the body height set in
			// onPageFinished.
			if (webView.getHeight() - 30 < htmltop) {
				pageValue = (int) Math.ceil((double) htmltop / (double) (webView.getHeight() - 30));
			}

			if ((htmltop % (webView.getHeight() - 30)) > 0 && (neg)) {
				pageValue--;
			}
			// Each column is the view width plus the column gap wide, so this division gives the
			// zero-based column.
			currentPageIndex = x / (webView.getWidth() + EpubReaderActivity.columnGap);
			if (pageValue > 0)
				currentPageIndex -= pageValue;
			else if (pageValue == 0)
				currentPageIndex++;
			Log.i("SetXY 8" ,currentPageIndex+"");
			// Subtracting pageValue can go to zero or below, so the result is held at page 1.
			if (currentPageIndex <= 0)
				currentPageIndex = 1;

			// A page is recorded only when ChapterPageCount has an entry for this chapter;
			// otherwise nothing is appended, and GetSearchResults has fewer pages than snippets to
			// pair.
			if (EpubReaderActivity.ChapterPageCount.size() != 0) {
				if (commCounter < EpubReaderActivity.ChapterPageCount.size()) {
					HashMap<String, Integer> hmap = EpubReaderActivity.ChapterPageCount.get(commCounter);
					int from = hmap.get("from");
					if (currentPageIndex == 1) {
						currentBookPage = from - 0;
					} else {
						currentBookPage = (currentPageIndex - 1) + from;
					}
					tempArrayYPos.add(currentBookPage);
					Log.i("tempArrayYPos", new StringBuilder(String.valueOf(currentBookPage)).append("--").append(currentPageIndex).toString());
				}
			}
		}

		@android.webkit.JavascriptInterface
		public void setSearchTxt(String x) {
			if (x.equals("0")) {
				pageBack = true;
			} else {
				pageVal = "... " + x + " ...";
				Log.i("pageInfo::", x + "");
				tempArraySearchTxt.add(pageVal);
				tempChapterArray.add(String.valueOf(commCounter));
				commonValues.chapterindexArryValue.add(commCounter);
				pageBack = true;
			}
		}

		@android.webkit.JavascriptInterface
		public void pageNumberFind(int x, int y) {
			int pageValue = y / (webView.getHeight() - 30);
			double exactPage = (float) y / (webView.getHeight() - 30);
			Log.i("webView.getHeight()+ pageValue - XPos - YPos -adjust", webView.getHeight() + " " + pageValue + "-" + x + "-" + y +"-"+ exactPage);
			hitXPositions.add(x);
			hitYPositions.add(y);
			pageValue++;
			tempArrayYPos.add(pageValue);
		}

		@android.webkit.JavascriptInterface
		public void chapterFinished() {
			Log.i("chapterFinished", commCounter + "");
		
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * On each finished chapter of a search not stopped, this loads the next one, or on the last chapter shows the final
	 * list and hides the progress controls. Results are gathered before the temp lists are
	 * cleared, so snippets from the chapter just finished are kept.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// After a stop, a late chapterFinished is ignored.
			if (msg.what == 0 && searchClicked) {
				Log.i("handler", "handleMessage" + msg.what);
				// For any chapter but the last, the next load is started before the finished
				// chapter's hits are merged and shown. This works because GetSearchResults reads
				// only the lists, not commCounter.
				if (commCounter != EpubReaderActivity.links.length - 1) {
					Log.i("Hand_PBT", "inside if");
					common.searchResults.clear();
					commCounter += 1;
					task = new ChapterLoadTask(webView, result);
					task.execute("file://" + EpubReaderActivity.links[commCounter].replace("\\", "/"));
					common.searchResults = GetSearchResults();
					Log.i("common.searchResults.size()----->>>", "==" + common.searchResults.size());
					resultListView.setAdapter(new MyCustomBaseAdapter(mContext, common.searchResults));
					tempArraySearchTxt.clear();
					tempArrayYPos.clear();
				} else if (commCounter == EpubReaderActivity.links.length - 1) {
					Log.i("PBT", "inside else if");
					Log.i("commCounter----->>>", commCounter + "==" + EpubReaderActivity.links.length);
					common.searchResults.clear();
					common.searchResults = GetSearchResults();

					resultListView.setAdapter(new MyCustomBaseAdapter(mContext, common.searchResults));
					if (common.searchResults.size() == 0) {
						Toast.makeText(mContext, R.string.noresult, Toast.LENGTH_LONG).show();
						noSuchItem.setVisibility(View.VISIBLE);
						noSuchItem.setText(mContext.getResources().getString(R.string.noresult));
					}
					pBar.setVisibility(View.INVISIBLE);
					stopSearchBtn.setVisibility(View.INVISIBLE);

				}
			}
			return true;
		}
	});

	/**
	 * Loads chapter links[commCounter] rather than the URL passed to execute, so commCounter must
	 * not change between execute and completion.
	 */
	private class ChapterLoadTask extends AsyncTask<String, Void, String> {

		String chapterHtml = "";
		private final WebView resultView;

		public ChapterLoadTask(WebView view, String chapterHtml) {
			this.resultView = view;
			this.chapterHtml = chapterHtml;
		}

		@Override
		protected String doInBackground(String... params) {
			String temp = "";
			String fileContent = "";
			prefs_Common = AELUtil.getSharedPrefrenceInstance(mContext);
			// The link is URL-decoded and its backslashes turned into slashes before it is used as
			// a file path.
			File f = new File(urldecodertext(EpubReaderActivity.links[commCounter]).replace("\\", "/"));
			// A non-empty aelid preference selects the decryption path, keyed from that value plus
			// a fixed suffix. Otherwise the file is read as plain text.
			if (AELUtil.getPreference(mContext, "aelid", "").length() > 0) {
				InputStream is = null;
				try {
					is = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				DecryptionProcess decryptionProcess = new DecryptionProcess();
				temp = decryptionProcess.DecryptionProcessEpub(mContext, is, AELUtil.getPreference(mContext, "aelid", "") + "KEY_SUFFIX_PLACEHOLDER");
			} else {

				fileContent = new ReadFile().getFileSideContent((EpubReaderActivity.links[commCounter]).replace("\\", "/"));
				// Rewrites in-page anchors such as href="#n" to name the chapter file, so they
				// still resolve under the base URL set in onPostExecute.
				temp = fileContent.replace("href=\"#", "href=\"" + f.getName() + "#");
			}

			return temp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(chapterHtml);

			String IMAGE_RESIZE;
			// FONT_STYLE 4 and 5 add an @font-face from the app's assets. Every branch caps image
			// size and resets line height, margins and padding. Styles 1 to 3 are applied after
			// load in onPageFinished.
			if (AELUtil.getPreference(mContext, "FONT_STYLE", 0) == 4) {
				IMAGE_RESIZE = "<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }img { max-width: 80%; max-height: 80%; }body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { "
						+ "\t\tline-height: 1.5em !important; margin: 0px !important; padding: 0px !important; }@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/OpenDyslexic-Regular.ttf\") }body,p,div,ol,ul,span,table,tr,td,h1,h2,h3,h4,h5,h6,title,article,footer,header,section {"
						+ "       font-family: MyFont !important; } </style>";
			} else if (AELUtil.getPreference(mContext, "FONT_STYLE", 0) == 5) {
				IMAGE_RESIZE = "<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }img { max-width: 80%; max-height: 80%; }body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { "
						+ "\t\tline-height: 1.5em !important; margin: 0px !important; padding: 0px !important; }@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/AUDPRI-N.ttf\") }body,p,div,ol,ul,span,table,tr,td,h1,h2,h3,h4,h5,h6,title,article,footer,header,section {"
						+ "       font-family: MyFont !important; } </style>";
			} else {
				IMAGE_RESIZE = "<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }img {"
						+ "max-width: 80%;"
						+ "max-height: 80%;"
						+ "}"
						+ "body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { line-height: 1.5em !important; }body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer {margin: 0px !important; padding: 0px !important;}</style>";
			}

			chapterHtml = result;

			prefs_Common = AELUtil.getSharedPrefrenceInstance(mContext);

			File f = new File(urldecodertext(EpubReaderActivity.links[commCounter]).replace("\\", "/"));
			// The chapter's own directory is the base URL, so its relative images and stylesheets
			// resolve; the style block is prepended to the HTML.
			resultView.loadDataWithBaseURL("file://" + f.getParent() + "/", IMAGE_RESIZE + chapterHtml, "text/html", "UTF-8", null);

		}
	}

	/**
	 * Decodes percent escapes as UTF-8, with '+' read as a space; returns an empty string if the
	 * decode throws.
	 */
	public String urldecodertext(String hrefText) {
		String decodefilename = "";
		try {
			decodefilename = java.net.URLDecoder.decode(hrefText, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodefilename;
	}

	/**
	 * Polls pageBack every 1.5 seconds until setSearchTxt sets it, then advances or finishes the
	 * same way as the handler. Cancelling with interruption ends the loop through the catch.
	 */
	private class PageBackTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				while (true) {

					Thread.sleep(1500);
					if (pageBack) {
						break;
					}
				}
			} catch (Exception e) {
				Log.i("Async", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voidResult) {
			super.onPostExecute(voidResult);
			if (commCounter != EpubReaderActivity.links.length - 1) {
				Log.i("PBT", "inside if");
				common.searchResults.clear();
				commCounter += 1;
				task = new ChapterLoadTask(webView, result);
				task.execute("file://" + EpubReaderActivity.links[commCounter].replace("\\", "/"));
				common.searchResults = GetSearchResults();
				Log.i("Search Result----->>>", "" + common.searchResults);
				resultListView.setAdapter(new MyCustomBaseAdapter(mContext, common.searchResults));
				tempArraySearchTxt.clear();
				tempArrayYPos.clear();
			} else if (commCounter == EpubReaderActivity.links.length - 1) {
				Log.i("PBT", "inside else if");
				common.searchResults.clear();

				common.searchResults = GetSearchResults();

				resultListView.setAdapter(new MyCustomBaseAdapter(mContext, common.searchResults));
				if (common.searchResults.size() == 0) {
					Toast.makeText(mContext, R.string.noresult, Toast.LENGTH_LONG).show();
					noSuchItem.setVisibility(View.VISIBLE);
					noSuchItem.setText(mContext.getResources().getString(R.string.noresult));
				}
				pBar.setVisibility(View.INVISIBLE);
				stopSearchBtn.setVisibility(View.INVISIBLE);

			}
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Links followed inside the search view load in that same view.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("web dummy org", EpubReaderActivity.fontSize + "");
			((EpubReaderActivity) mContext).pageAlignment(prefs_Common.getString("alignment", "default"));
			String getGlobalJavaScript = AELUtil.getJavaScript(mContext);
			if (AELUtil.getPreference(mContext, "THEMES", 0) != 0) {
				if (AELUtil.getPreference(mContext, "THEMES", 0) == 1) {
					Theme.ThemeApply(webView, "#000000", "#eae6db");
				} else if (AELUtil.getPreference(mContext, "THEMES", 0) == 2) {
					Theme.ThemeApply(webView, "#FFFFFF", "#000000");
				}
			}
			// Themes 1 and 2 from the common preferences also get the global script through
			// ThemeApplyForScorm.
			if (prefs_Common.getInt("THEMES", 0) != 0) {
				if (prefs_Common.getInt("THEMES", 0) == 1) {
					Theme th = new Theme();
					th.ThemeApplyForScorm(mContext, webView, "#000000", "#eae6db", getGlobalJavaScript);
				}
			}
			if (prefs_Common.getInt("THEMES", 0) == 2) {
				Theme th = new Theme();
				th.ThemeApplyForScorm(mContext, webView, "#FFFFFF", "#000000", getGlobalJavaScript);

			}
			// Font styles 1 to 3 are applied here by family name; 4 and 5 were set in the CSS by
			// ChapterLoadTask.
			if (AELUtil.getPreference(mContext, "FONT_STYLE", 0) == 1) {
				Theme th = new Theme();
				th.FontThemeApplyForScorm(mContext, webView, "Arial", getGlobalJavaScript);
			} else if (AELUtil.getPreference(mContext, "FONT_STYLE", 0) == 2) {
				Theme th = new Theme();
				th.FontThemeApplyForScorm(mContext, webView, "Courier New", getGlobalJavaScript);
			} else if (AELUtil.getPreference(mContext, "FONT_STYLE", 0) == 3) {
				Theme th = new Theme();
				th.FontThemeApplyForScorm(mContext, webView, "Times New Roman", getGlobalJavaScript);
			}
			loaded = false;
			// Splits the body into columns as wide as the view with columnGap between them, and a
			// height 30 less than the view; setxy and pageNumberFind rely on these same numbers.
			js = "var d = document.getElementsByTagName('body')[0];" + "d.style['-webkit-column-gap'] = '" + EpubReaderActivity.columnGap
					+ "px';" + "d.style['-webkit-column-width'] = '" + webView.getWidth() + "px';" + "d.style.height= '"
					+ (webView.getHeight() - 30) + "px';"+ "d.style['padding']='0px';" + "d.style['margin']='0px';"
							+ "var h1Tag = document.getElementsByTagName('h1');" + "for(i=0; i<h1Tag.length; i++) {"
					+ "h1Tag.style['padding']='0px';" + "h1Tag.style['margin']='0px';" + "}" 
					+"var h2Tag = document.getElementsByTagName('h2');" 
					+ "for(i=0; i<h1Tag.length; i++) {"
					+ "h2Tag.style['padding']='0px';" + "h2Tag.style['margin']='0px';" + "}"
					;

			webView.loadUrl("javascript:(function(){" + js + "})()");
			// Appends the search script asset to the head after the layout script has been queued.
			js1 = "javascript:{var script = document.createElement('script');" + "script.type = 'text/javascript';"
					+ "script.src = 'file:///android_asset/searchselectedtext.js';"
					+ "document.getElementsByTagName('head').item(0).appendChild(script); };";
			webView.loadUrl("javascript:(function(){" + js1 + "})()");
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Holds its own context, passed in at construction.
	 */
	public class JavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void showToast(String toast) {
		}

		public void showToastImage(String toastImg) {
		}

		public void showToastAudio(String toastAudio) {
		}

	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	/**
	 * Reads the largest fileid from the openedfiles table of the "epub" database. max() yields a
	 * single row, and 0 is returned if any step throws.
	 */
	private int selectFileId() {

		int fileid = 0;
		DBHelper dbh = new DBHelper(mContext, "epub", null, 1);
		SQLiteDatabase db = dbh.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("select max(fileid) from openedfiles", null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				fileid = c.getInt(0);

			}
			c.close();

			db.close();
		} catch (Exception e) {

		}

		return fileid;
	}

	private void delete(String TableName) {
	}
}
