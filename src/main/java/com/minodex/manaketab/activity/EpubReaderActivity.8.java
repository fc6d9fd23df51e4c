package com.minodex.manaketab.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.minodex.manaketab.adapter.BookmarkAdapterEpub;
import com.minodex.manaketab.bean.BookmarkBean;
import com.minodex.manaketab.external.CheckBookmarkedPage;
import com.minodex.manaketab.search.searchString;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.Theme;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reading part of this application.
 */
public class EpubReaderActivity extends Activity {

	public static int btWidth = 0;
	public static int btHeight = 0;
	public static int columnGap = 20;
	public static int currentPageIndex = 1;
	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String, Integer>>();
	private static String[] chapterIDs;

	ProgressBar totalBookProgress;

	public boolean isDifferentChapter;
	public int pageCount;

	private View viewFade;
	public int beanPageNumber;
	public int beanTotalPageCount;

	private ImageView epPlay;
	SeekBar bookSeekBar;
	public WebView wvERRenderView, wvERRenderViewBackground;
	private SharedPreferences preferences;

	private CheckBookmarkedPage checkBookmarkPage;
	public int bookmarkIndex = -1;

	int timeDelay = 1000;
	public int index = 0;
	public int backgroundIndex = 0;
	public int totalBookPageCount = 0;
	int currentBookPage = 1;

	private boolean stopBackprocess;
	private TextView tvERPageCount;

	private class MyWebViewClientBackground extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String Override_url) {
			if (!Override_url.startsWith("http") && !Override_url.startsWith("www")) {
				InnerLinkProcessing(Override_url);
				initializeRenderWebView();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Override_url));
				startActivity(intent);
			}
			return true;
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onPageFinished(WebView view, String murl) {
			if (!stopBackprocess) {
				stopBackprocess = false;
				if (murl.startsWith("http") || murl.startsWith("www")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(murl));
					startActivity(intent);
				} else {
					pageAlignment(preferences.getString("alignment", "default"));
					String script = AELUtil.getJavaScript(EpubReaderActivity.this);
					if (AELUtil.getPreference(getThis(), "THEMES", 0) == 1) {
						viewFade.setBackgroundColor(Color.parseColor("#EAE6DB"));
					} else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 1) {
						Theme.ThemeApply(wvERRenderViewBackground, "#000000", "#eae6db");
						viewFade.setBackgroundColor(Color.parseColor("#EAE6DB"));
					} else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 2) {
						Theme.ThemeApply(wvERRenderViewBackground, "#FFFFFF", "#000000");
						viewFade.setBackgroundColor(Color.parseColor("#000000"));
					}
					if (preferences.getInt("THEMES", 0) != 0) {
						if (preferences.getInt("THEMES", 0) == 1) {
							Theme theme = new Theme();
							theme.ThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground, "#000000",
									"#eae6db", script);
						}
					}

					if (preferences.getInt("THEMES", 0) == 2) {
						Theme theme = new Theme();
						theme.ThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground, "#FFFFFF",
								"#000000", script);
					}

					if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 1) {
						Theme theme = new Theme();
						theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground, "Arial", script);
					} else if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 2) {
						Theme theme = new Theme();
						theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground, "Courier New",
								script);
					} else if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 3) {
						Theme theme = new Theme();
						theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground,
								"Times New Roman", script);
					}
					if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 1) {
						Theme theme = new Theme();
						theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground, "Arial", script);
					} else if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 2) {
						Theme theme = new Theme();
						theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground, "Courier New",
								script);
					} else if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 3) {
						Theme theme = new Theme();
						theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderViewBackground,
								"Times New Roman", script);
					}

					AELUtil.log("Web Width : " + wvERRenderViewBackground.getWidth());

					String js = "var d = document.getElementsByTagName('body')[0];" + "d"
							+ ".style['-webkit-column-gap'] = '" + columnGap + "px';" + "d"
							+ ".style['-webkit-column-width'] = '" + wvERRenderViewBackground.getWidth() + "px';" + "d"
							+ ".style.height= '" + (wvERRenderViewBackground.getHeight()-30) + "px';" + "d"
							+ ".style['padding']='0px';" + "d" + ".style['margin']='0px';"
							+ "var h1Tag = document.getElementsByTagName('h1');"
							+ "for(i=0; i<h1Tag.length; i++) {" + "h1Tag.style['padding']='0px';"
							+ "h1Tag.style['margin']='0px';" + "}"
							+ "var h2Tag = document.getElementsByTagName('h2');"
							+ "for(i=0; i<h1Tag.length; i++) {" + "h2Tag.style['padding']='0px';"
							+ "h2Tag.style['margin']='0px';" + "}";
					wvERRenderViewBackground.loadUrl("javascript:(function(){" + js + "})()");

					String js1 = "function go()"
							+ "{"
							+ "var pageCount1= Math.ceil("
							+ "document.documentElement.scrollWidth/"
							+ (wvERRenderViewBackground.getWidth() + 20)
							+ ");"
							+ "window.Backgroundinterface.setPageCount("
							+ "pageCount1,"
							+ "document.documentElement.scrollWidth"
							+ ");"
							+ "}"
							+ "setTimeout(go,"+timeDelay+");";
					wvERRenderViewBackground.loadUrl("javascript:(function(){" + js1 + "})()");

				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						bookSeekBar.setMax(totalBookPageCount - 1);
						bookSeekBar.setProgress(currentBookPage - 1);

						totalBookProgress.setVisibility(View.INVISIBLE);
						bookSeekBar.setVisibility(View.VISIBLE);

						tvERPageCount.setText(currentBookPage + " " + getResources().getString(R.string.of) + " "
								+ totalBookPageCount);
					}
				});
			}
			super.onPageFinished(view, murl);
		}
	}

	/**
	 * Class JSInterfaceBackground. JavaScript Object for corresponding getting
	 * page count values.
	 */
	final class JSInterfaceBackground {

		@JavascriptInterface
		public void setxy(int xvalue) {
			currentPageIndex = (xvalue / (wvERRenderView.getWidth() + columnGap)) + 1;
			if (currentPageIndex <= 0) {
				currentPageIndex = 1;
			}
		}

		@JavascriptInterface
		public void setPageCount(int Count, int ScrollWidth) {
			AELUtil.log("COUNT : " + Count + " SCROLLWIDTH: " + ScrollWidth);
			totalBookProgress.setProgress(backgroundIndex);

			HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

			hashMap.put("from", totalBookPageCount + 1);

			if (Count > 1) {
				hashMap.put("end", totalBookPageCount + Count);
				Log.i("RAM", "START : " + (totalBookPageCount + 1) + " END : " + (totalBookPageCount + Count));
			} else {
				hashMap.put("end", totalBookPageCount + 1);
				Log.i("RAM", "START : " + (totalBookPageCount + 1) + " END : " + (totalBookPageCount + 1));
			}
			totalBookPageCount += Count;

			ChapterPageCount.add(hashMap);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Java Script Object class.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void showToast(String toast) {
			pinchZoom("img", toast.split("/////")[3], "aelvideo", toast.split("/////")[0], toast.split("/////")[2],
					toast.split("/////")[1]);
		}

		public void showToastAudio(String toast) {
			pinchZoom("img", toast.split("/////")[3], "aelaudio", toast.split("/////")[0], toast.split("/////")[2],
					toast.split("/////")[1]);
		}

		public void showToastImage(String toast) {
			pinchZoom("img", toast.split("/////")[3], "aelimage", toast.split("/////")[0], toast.split("/////")[2],
					toast.split("/////")[1]);
		}
	}

	/**
	 * Click listener for the bookmark list.
	 */
	class ListClickListener implements AdapterView.OnItemClickListener {

		private BookmarkAdapterEpub adapter;
		private AlertDialog alert;

		/** Instantiate the variables */
		public ListClickListener(BookmarkAdapterEpub tocAdapter, AlertDialog alertDialog) {
			adapter = tocAdapter;
			alert = alertDialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BookmarkBean bean = (BookmarkBean) adapter.getItem(position);
			SharedPreferences.Editor edit_Common = preferences.edit();

			checkBookmarkPage = new CheckBookmarkedPage(EpubReaderActivity.this, preferences.getString("bookid", ""),
					index);

			if (index == bean.getChapterid()) {
				currentPageIndex = (int) Math.ceil(bean.getPagenumber() * pageCount / bean.getTotalpage());
				edit_Common.putInt("bookmarkpagenumber", bean.getPagenumber()).commit();
				edit_Common.putInt("bookmarktotalpage", bean.getTotalpage()).commit();
				edit_Common.putBoolean("loadautolastpage", false).commit();
				edit_Common.putBoolean("NoteClick", false).commit();
				edit_Common.putBoolean("bookmarkClick", true).commit();
				goToPage(currentPageIndex);
				alert.dismiss();
			} else {
				bookmarkIndex = index;
				index = bean.getChapterid();
				edit_Common.putInt("bookmarkpagenumber", bean.getPagenumber()).commit();
				edit_Common.putInt("bookmarktotalpage", bean.getTotalpage()).commit();
				edit_Common.putBoolean("loadautolastpage", false).commit();
				edit_Common.putBoolean("NoteClick", false).commit();
				edit_Common.putBoolean("bookmarkClick", true).commit();
				isDifferentChapter = true;
				beanTotalPageCount = bean.getTotalpage();
				beanPageNumber = bean.getPagenumber();
				initializeRenderWebView();
				alert.dismiss();
			}
		}
	}

	@SuppressLint("NewApi")
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String Override_url) {
			if (!Override_url.startsWith("http") && !Override_url.startsWith("www")) {
				InnerLinkProcessing(Override_url);
				initializeRenderWebView();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Override_url));
				startActivity(intent);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			epPlay.setVisibility(View.INVISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onPageFinished(WebView view, String murl) {
			Log.i("murl", murl);
			if (murl.startsWith("http") || murl.startsWith("www")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(murl));
				startActivity(intent);
			} else {
				// Inject the helper scripts used for selection and highlighting
				wvERRenderView
						.loadUrl("javascript:{"
								+ "var script = document.createElement('script');"
								+ "script.type = 'text/javascript';"
								+ "script.src = 'file:///android_asset/jquery-1.js';"
								+ "document.getElementsByTagName('head').item(0).appendChild(script);"

								+ "var script = document.createElement('script');"
								+ "script.type = 'text/javascript';"
								+ "script.src = 'file:///android_asset/HighlightedString.js';"
								+ "document.getElementsByTagName('head').item(0).appendChild(script);"

								+ "var script = document.createElement('script');"
								+ "script.type = 'text/javascript';"
								+ "script.src = 'file:///android_asset/android.selection.js';"
								+ "document.getElementsByTagName('head').item(0).appendChild(script);" + " };");

				pageAlignment(preferences.getString("alignment", "default"));
				String script = AELUtil.getJavaScript(EpubReaderActivity.this);
				if (AELUtil.getPreference(getThis(), "THEMES", 0) != 0) {
					if (AELUtil.getPreference(getThis(), "THEMES", 0) == 1) {
						Theme.ThemeApply(wvERRenderView, "#000000", "#eae6db");
						viewFade.setBackgroundColor(Color.parseColor("#EAE6DB"));
					} else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 2) {
						Theme.ThemeApply(wvERRenderView, "#FFFFFF", "#000000");
						viewFade.setBackgroundColor(Color.parseColor("#000000"));
					}
				}
				if (preferences.getInt("THEMES", 0) != 0) {
					if (preferences.getInt("THEMES", 0) == 1) {
						Theme theme = new Theme();
						theme.ThemeApplyForScorm(EpubReaderActivity.this, wvERRenderView, "#000000", "#eae6db",
								script);
					}
				}

				if (preferences.getInt("THEMES", 0) == 2) {
					Theme theme = new Theme();
					theme.ThemeApplyForScorm(EpubReaderActivity.this, wvERRenderView, "#FFFFFF", "#000000", script);
				}

				if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 1) {
					Theme theme = new Theme();
					theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderView, "Arial", script);
				} else if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 2) {
					Theme theme = new Theme();
					theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderView, "Courier New", script);
				} else if (AELUtil.getPreference(getThis(), "FONT_STYLE", 0) == 3) {
					Theme theme = new Theme();
					theme.FontThemeApplyForScorm(EpubReaderActivity.this, wvERRenderView, "Times New Roman", script);
				}

				String js = "var d = document.getElementsByTagName('body')[0];" + "d"
						+ ".style['-webkit-column-gap'] = '" + columnGap + "px';" + "d"
						+ ".style['-webkit-column-width'] = '" + wvERRenderView.getWidth() + "px';" + "d"
						+ ".style.height= '" + (wvERRenderView.getHeight()-30) + "px';" + "d" + ".style['padding']='0px';" + "d"
						+ ".style['margin']='0px';" + "var h1Tag = document.getElementsByTagName('h1');"
						+ "for(i=0; i<h1Tag.length; i++) {" + "h1Tag.style['padding']='0px';"
						+ "h1Tag.style['margin']='0px';" + "}"
						+ "var h2Tag = document.getElementsByTagName('h2');" + "for(i=0; i<h1Tag.length; i++) {"
						+ "h2Tag.style['padding']='0px';" + "h2Tag.style['margin']='0px';" + "}";
				wvERRenderView.loadUrl("javascript:(function(){" + js + "})()");

				String js1 = "function go()" + "{" + "var pageCount1= Math.ceil("
						+ "document.documentElement.scrollWidth/"
						+ (wvERRenderView.getWidth() + 20)
						+ ");"
						+ "window.interface.setPageCount("
						+ "pageCount1,"
						+ "document.documentElement.scrollWidth,"
						+ "window.screenWidth,"
						+ "window.innerWidth"
						+ ");"
						+ "}" + "setTimeout(go," + timeDelay + ");";
				wvERRenderView.loadUrl("javascript:(function(){" + js1 + "})()");

				btHeight = wvERRenderView.getHeight();
				btWidth = wvERRenderView.getWidth();

				Log.i("Common.highFlag", "" + Common.highFlag);
				if (Common.highFlag) {
					Common.highFlag = false;
					String highJS = searchString.searchCallingFun(Common.SearchText);
					wvERRenderView.loadUrl("javascript:(function(){" + highJS + "})()");
				} else {
					String highJS = searchString.removeHigh();
					wvERRenderView.loadUrl("javascript:(function(){" + highJS + "})()");
				}
				if (Common.mediaOverlayContents.containsKey(chapterIDs[index])) {
					Log.i("onready", "onready onpagefinish");
					wvERRenderView.loadUrl("javascript:{var script = document.createElement('script');"
							+ "script.type = 'text/javascript';"
							+ "script.src = 'file:///android_asset/ael.js';"
							+ "document.getElementsByTagName('head').item(0).appendChild(script); };");
					Log.i("onready", "onready onpagefinish2");
					epPlay.setTag("play");
					epPlay.setImageResource(R.drawable.play_icon);
				}

				super.onPageFinished(view, murl);
			}
		}
	}
}
