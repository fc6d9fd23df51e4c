package com.minodex.manaketab.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import com.minodex.manaketab.adapter.EpubSlideMenuAdapter;
import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.bean.HighLightBean.HighLightType;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.DecryptionProcess;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.agimind.widget.SlideHolder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class EpubReaderActivity extends Activity {

	private boolean mMenuVisible = true;
	public static int nowat = 0;
	public static String IMAGE_RESIZE = "";
	public static int columnGap = 20;
	public static boolean noPageMove = false;

	public WebView wvERRenderView, wvERRenderViewBackground;
	private ImageView epPlay;

	private SlideHolder mSlideHolder;
	private ExpandableListView elvERMenu;
	private EpubSlideMenuAdapter expandAdapter;
	private SharedPreferences preferences;

	// ArrayList to hold the HilightBean in EPUB
	ArrayList<HighLightBean> storedHL = new ArrayList<HighLightBean>();
	private boolean confirmbuttonclick = false;

	private int htmltop;
	public int pageCount;
	public static int currentPageIndex = 1;
	public static int currentPage_Index = 1;

	private String strAnchor;
	public boolean isDifferentChapter;

	public int beanChatperIndex;
	public int beanPageNumber;
	public int beanTotalPageCount;

	private boolean config;
	private boolean loaded;

	// variable to play audio
	private static MediaPlayer mp;
	static int startmp;
	static int endmp;

	public String chapterpath = "";

	// variable to play overlay audio
	private MediaPlayer overlaymp = null;
	private boolean hasAudio;

	String mediaOverPath = "";
	int timeDelay = 1000;
	// file paths of the book's chapters
	public static String[] links;
	// chapter ids of sparsed epub
	private static String[] chapterIDs;

	public int index = 0;

	public int backgroundIndex = 0;

	// storing all the chapters pagination details
	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String, Integer>>();

	public int totalBookPageCount = 0;

	int currentBookPage = 1;

	private boolean tracking;
	private boolean pageBack;

	/**
	 * Applies and stores the text alignment selected in the menu and
	 * re-renders the chapter
	 * 
	 * @param childPosition
	 */
	private void changeTextAlignment(int childPosition) {

		if (childPosition == 0) {
			pageAlignment("default");
			AELUtil.setPreference(getThis(), "alignment", "default");
		} else if (childPosition == 1) {
			pageAlignment("left");
			AELUtil.setPreference(getThis(), "alignment", "left");
		} else if (childPosition == 2) {
			pageAlignment("right");
			AELUtil.setPreference(getThis(), "alignment", "right");
		} else if (childPosition == 3) {
			pageAlignment("justify");
			AELUtil.setPreference(getThis(), "alignment", "justify");
		}

		// The alignment is stored both as a name and as the menu position.
		AELUtil.setPreference(getThis(), "ALIGNMENT", childPosition);

		// Keeps the current page so setPageCount can rescale it after re-layout. All book-wide
		// pagination, including the stored totals table, is dropped because the page breaks
		// change.
		setConfig(true);
		currentPage_Index = currentPageIndex;
		currentPageIndex = 1;

		Common.totalPageCount = pageCount;

		backgroundIndex = 0;
		ChapterPageCount.clear();
		totalBookPageCount = 0;

		new ReaderDB().deleteTable(this, "totalpagecount");

		setCurrentBackgroundImage();

		initializeRenderWebView();

	}

	/**
	 * This is called when change theme is selected in the MENU
	 * 
	 * @param childPosition
	 */
	private void changeTheme(int childPosition) {

		AELUtil.setPreference(getThis(), "THEMES", childPosition);

		// Only the first theme clears pagination. The other themes re-render and keep the stored
		// counts.
		if (childPosition == 0) {
			setConfig(true);
			currentPage_Index = currentPageIndex;
			currentPageIndex = 1;

			Common.totalPageCount = pageCount;

			new ReaderDB().deleteTable(this, "totalpagecount");
		}

		setCurrentBackgroundImage();

		initializeRenderWebView();

	}

	/**
	 * This is called when change Share Dialog is selected in the MENU
	 * 
	 * @param childPosition
	 */
	private void showShareDialog(int childPosition) {

		mSlideHolder.toggle();

		if (childPosition == 0) {
			showFacebookDialog();
		}

		if (childPosition == 1) {
			showTwitterDialog();
		}

	}

	/**
	 * This is call when Orientation preference is selected in the menu
	 * 
	 * @param childPosition
	 */
	private void showOrientation(int childPosition) {

		mSlideHolder.toggle();

		if (childPosition == 0) {
			AELUtil.setPreference(getThis(), "ORIENTATION", childPosition);
			setPortrait();
		}
		if (childPosition == 1) {
			AELUtil.setPreference(getThis(), "ORIENTATION", childPosition);
			setLandscape();
		}
		if (childPosition == 2) {
			AELUtil.setPreference(getThis(), "ORIENTATION", childPosition);
			setAuto();
		}
	}

	/**
	 * set Auto orientation
	 * 
	 */
	private void setAuto() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * set Landscape
	 * 
	 */
	private void setLandscape() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * set Portrait
	 * 
	 */
	private void setPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * closeAllExpandableListViewGroup
	 */
	private void closeAllExpandableListViewGroup() {
		int count = expandAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			elvERMenu.collapseGroup(i);
		}
	}

	/**
	 * renders a chapter's html file in the background web view
	 * 
	 */

	public class BackgroundViewRenderAsyncTask extends
			AsyncTask<Void, Void, Void> {
		File f;
		String temp;
		int indexback;

		public BackgroundViewRenderAsyncTask(int index) {
			indexback = index;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				File file = new File(links[indexback].replace("\\", "/"));

				// Chapters over 512 KB set the delay used while they render.
				if (file.length() > 512 * 1024L) {
					timeDelay = 1000;
				}

				f = new File(decodeURL(links[indexback]).replace("\\", "/"));
				FileInputStream fis = new FileInputStream(f);
				DecryptionProcess main = new DecryptionProcess();
				temp = main.DecryptionProcessEpub(EpubReaderActivity.this, fis,
						preferences.getString("aelid", "") + "IceCreaM");

				if (Common.containAudio) {
					temp = audioTagConversion(temp.toString(),
							links[index].replace("\\", "/").toString(),
							f.getParent());
				}
				if (Common.containVideo) {
					temp = videoTagConversion(temp.toString(),
							links[index].replace("\\", "/").toString(),
							f.getParent());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after decryption. It uses f's folder as the base URL so
			// relative images and media resolve. backgroundIndex advances once per chapter loaded.
			wvERRenderViewBackground.loadDataWithBaseURL("file://"
					+ f.getParent() + "/", IMAGE_RESIZE + temp, "text/html",
					"UTF-8", null);
			backgroundIndex++;
		}

	}

	/**
	 * Detector for swipe listeners
	 * 
	 */
	class GestureSwipeDetector extends SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap that just closed a confirm button only clears the flag and does not toggle the
			// header and footer.
			if (!confirmbuttonclick) {
				if (mMenuVisible) {
					mMenuVisible = false;
					setVisibleHeaderFooter(View.INVISIBLE);

				} else {
					mMenuVisible = true;
					setVisibleHeaderFooter(View.VISIBLE);

				}
			}
			confirmbuttonclick = false;
			return super.onSingleTapConfirmed(e);
		}

		// swipe gesture which is necessary to move page
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			Editor edit_Common = preferences.edit();
			edit_Common.putString("addnotedetails", "").commit();
			edit_Common.putString("selectedaddnotedetails", "").commit();

			// Page turns are ignored while the side menu is open, while tracking, or before
			// setPageCount has marked the chapter as loaded.
			if (!noPageMove && !tracking && !mSlideHolder.isOpened()
					&& loaded) {

				// A horizontal travel over 100 px counts as a page turn. In right-to-left mode the
				// direction is swapped so the swipe follows the reading order.
				if (e2.getX() - e1.getX() > 100) {
					// Turning the page stops any audio still playing.
					if (preferences.getBoolean("playAudio", false)) {
						edit_Common.putBoolean("playAudio", false).commit();
						if (mp != null) {
							mp.stop();
							mp.reset();
						}
					}
					if (!preferences.getBoolean("rtl_settings", false)) {

						LeftToRight();

					} else {
						RightToLeft();
					}

				} else if (e1.getX() - e2.getX() > 100) {
					if (preferences.getBoolean("playAudio", false)) {
						edit_Common.putBoolean("playAudio", false).commit();
						if (mp != null) {
							mp.stop();
							mp.reset();
						}
					}
					if (preferences.getBoolean("rtl_settings", false)) {

						LeftToRight();
					} else {
						RightToLeft();
					}
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	/**
	 * generating javascript interface methods
	 */
	final class JSInterface {

		@JavascriptInterface
		public void echoText(final String temp) {
			// A single character back from the search script is treated as no match.
			if (temp.length() == 1) {
				new AlertDialog.Builder(getThis())
						.setTitle("Message").setMessage("No text found")
						.setPositiveButton(getResources().getString(R.string.ok), null)
						.show();
			}
			showSearchProgress(false);
		}

		@JavascriptInterface
		public void logRect(int l, int t, int r, int b) {
			htmltop = t;
		}

		/**
		 * method to match approximate x,y coordinates to move to corresponding
		 * page coordinates
		 */
		@JavascriptInterface
		public void setxy(int x) {

			boolean nagative = false;
			// logRect must run before this so htmltop holds the anchor's top. A negative top is
			// folded to its magnitude and remembered for the row correction below.
			if (htmltop < 0) {
				htmltop = htmltop * (-1);
				nagative = true;
			}

			int row = 0;
			// Rows of usable height (view height minus 30) the anchor lies below the top. For
			// example, height 830 and htmltop 1700 give ceil(1700 / 800) = 3. A top within one row
			// leaves row at 0.
			if (wvERRenderView.getHeight() - 30 < htmltop) {
				row = (int) Math.ceil((double) htmltop
						/ (wvERRenderView.getHeight() - 30));
			}

			// For an anchor above the viewport, a partial row counts one less. With htmltop -1700
			// and height 830, row goes from 3 to 2.
			if (htmltop % (wvERRenderView.getHeight() - 30) > 0) {
				if (nagative) {
					row--;
				}
			}
			// Each page spans one view width plus the CSS column gap, so the x offset divided by
			// that stride gives a zero-based page. For example, width 700, gap 20 and x 2160 give
			// page 3 before the row correction.
			currentPageIndex = x
					/ (wvERRenderView.getWidth() + columnGap);
			if (row > 0) {
				currentPageIndex = currentPageIndex - row;
			} else if (row == 0) {
				currentPageIndex++;
			}

			// Page numbers are one-based, so any result at or below zero is clamped to the first
			// page.
			if (currentPageIndex <= 0) {
				currentPageIndex = 1;
			}

			handler.sendEmptyMessage(0);
		}

		/**
		 * get total page count of current chapter displayed in the web view
		 * from javascript function
		 */
		@JavascriptInterface
		public void setPageCount(int pageCountJS, int nowatJS, int widthJS,
				int innerWidthJS) {
			loaded = true;
			nowat = nowatJS;
			pageCount = pageCountJS;
			handler.sendEmptyMessage(1);

			// A backward move into this chapter opens on its last page, which is only known once
			// the count arrives.
			if (pageBack) {
				pageBack = false;
				currentPageIndex = pageCount;
			}

			// Keeps the index inside the new page count after the chapter re-paginates to fewer
			// pages.
			if (pageCount < currentPageIndex) {
				currentPageIndex = pageCount;
			}

			// config is set only by a layout change such as alignment or theme. It is cleared here
			// so the rescale runs once per re-render.
			if (config) {
				config = false;

				int tempPageNo = 0;

				if (Common.totalPageCount > 0) {
					// Rescales the page held before re-layout into the new page count. The
					// division is done in int, so the quotient is truncated before Math.ceil sees
					// it. For example, page 3 of 10 re-laid to 7 pages gives 21 / 10 = 2.
					tempPageNo = (int) Math.ceil((currentPage_Index * pageCount)
							/ Common.totalPageCount);
				}

				// A rescaled page of 0 or 1 keeps the index chosen above rather than forcing page
				// 1.
				if(tempPageNo>1){
					currentPageIndex = tempPageNo;
				}
				
				if (index < ChapterPageCount.size()) {
					// getting chapter pagination details from arraylist based
					// on the pagecount.
					HashMap<String, Integer> hmap = ChapterPageCount.get(index);
					int from = hmap.get("from");
					int end = hmap.get("end");

					// from and end are the book-wide page range of this chapter. A one-page
					// chapter, or sitting on the chapter's last page, maps to end.
					if (from == end || pageCount == currentPageIndex) {
						currentBookPage = end;
					} else if (from < end && pageCount > (end - from)) {
						currentBookPage = from + tempPageNo;
						currentBookPage--;
					}
				}
			}

			if (storedHL.size() > 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < storedHL.size(); i++) {
							HighLightBean bean = storedHL.get(i);
							int start = bean.getStartpos();
							int end = bean.getEndpos();
							// Negative offsets mark beans with no stored range, and these are
							// skipped. The night theme (THEMES == 2) uses the night colour
							// variant.
							if (start >= 0 && end >= 0) {
								Log.i("onpagefinifsh", start + "***" + end);
								if (bean.getType() == HighLightType.HIGHLIGHT) {
									String highlight = HighLightType.HIGHLIGHT
											.getValue();
									if (AELUtil.getPreference(
											EpubReaderActivity.this, "THEMES",
											0) == 2) {
										highlight = HighLightType.HIGHLIGHTNIGHT
												.getValue();
									}
									wvERRenderView
											.loadUrl("javascript:(function(){"
													+ "setselectionrange(document.body," + start
													+ "," + end
													+ ",'"+highlight+"');" + "})()");
								} else if (bean.getType() == HighLightType.NOTE) {
									String notehighlight = HighLightType.NOTE
											.getValue();
									if (AELUtil.getPreference(
											EpubReaderActivity.this, "THEMES",
											0) == 2) {
										notehighlight = HighLightType.NOTENIGHT
												.getValue();
									}
									wvERRenderView
											.loadUrl("javascript:(function(){"
													+ "setselectionrange(document.body," + start
													+ "," + end
													+ ",'"+notehighlight+"');"
													+ "})()");
								}
							}
						}
					}
				});
			}

			if (strAnchor != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// The anchor's rectangle is reported first through logRect so that setxy
						// can read htmltop. Its left edge then serves as the x offset.
						String s = "function f(){"
								+ "var r = document.getElementById('"
								+ strAnchor
								+ "').getBoundingClientRect();"
								+ "window.interface.logRect(r.left,r.top,r.right,r.bottom);"
								+ "return r.left; } window.interface.setxy(f());";
						wvERRenderView.loadUrl("javascript:(function(){" + s + "})()");

						// Cleared after one jump so later page-count callbacks for this chapter do
						// not jump back to the anchor.
						strAnchor = null;
					}

				});
			} else {
				handler.sendEmptyMessage(0);
			}

			if (isDifferentChapter) {
				// Places a note or highlight from another chapter at the same relative position.
				// For example, page 4 of 8 stored, now 12 pages, gives 48 / 8 = 6.
				currentPageIndex = (int) Math
						.ceil((beanPageNumber * pageCount)
								/ beanTotalPageCount);

				if (currentPageIndex < 1) {
					currentPageIndex = 1;
				}

				AELUtil.setPreference(getThis(), "addnotepage", currentPageIndex);
				// Bridge callbacks do not arrive on the UI thread, so WebView and view calls are
				// posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goToPage(currentPageIndex);
						isDifferentChapter = false;
						beanChatperIndex = 0;
						beanPageNumber = 0;
						beanTotalPageCount = 0;

					}
				});
			}
		}

		@JavascriptInterface
		public void setPlayVisible(final boolean isAudio) {
			Log.i("play visible", isAudio + "");
			hasAudio = isAudio;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.i("play on visible", isAudio + "");
					if (isAudio) {
						epPlay.setVisibility(View.VISIBLE);
					} else {
						epPlay.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		@JavascriptInterface
		public void changePlayState(final int playstate) {
			// playstate 0 = play, 1=pause;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (playstate) {
					case 0:
						epPlay.setTag("play");
						epPlay.setImageResource(R.drawable.play_icon);
						break;
					case 1:
						epPlay.setTag("pause");
						epPlay.setImageResource(R.drawable.pause_icon);
						break;
					}
				}
			});
		}

		@JavascriptInterface
		public void LogCord(int xc, int yc) {
			Log.i("xcord", xc + "*_*" + yc + "*_*" + wvERRenderView.getWidth());

			// A caret or selection reported at or past the view's right edge moves to the next
			// page.
			if (xc >= wvERRenderView.getWidth()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						RightToLeft();
					}
				});
			}
		}

		@JavascriptInterface
		public void chapterCompleted() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("chapterCompleted", "chapterCompleted");
					playcompleted();
				}
			});
		}

		/**
		 * stores the start and end of the media to play
		 */
		@JavascriptInterface
		public void mediaStartEnd(int starttime, int endtime) {
			startmp = starttime;
			endmp = endtime;
		}

		// check overlay media is playing
		@JavascriptInterface
		public boolean isOverlayPlaying() {
			if (overlaymp != null) {
				return overlaymp.isPlaying();
			} else {
				return false;
			}
		}

		// start and stop come in seconds and are stored in milliseconds
		@JavascriptInterface
		public void mediaPath(String path, String start, String stop) {
			// The overlay sends times in seconds, which are kept in milliseconds. For example,
			// "1.5" becomes 1500.
			startmp = (int) (Float.parseFloat(start) * 1000);
			endmp = (int) (Float.parseFloat(stop) * 1000);

			Log.i("JS mediaPath", start + "_*" + chapterpath + "/" + path);
			overlayPlayer(chapterpath + "/" + path, startmp);
		}

		@JavascriptInterface
		public String onready() {

			mediaOverPath = "";

			// Returns an empty path when the current chapter id has no media overlay entry.
			if (Common.mediaOverlayContents.containsKey(chapterIDs[index])) {
				Log.i("onready",
						chapterIDs[index]
								+ Common.mediaOverlayContents.get(chapterIDs[index]));
				mediaOverPath = Common.mediaOverlayContents.get(chapterIDs[index]);

			}
			Log.i("onready", "onready");
			return mediaOverPath;
		}
	}

};
