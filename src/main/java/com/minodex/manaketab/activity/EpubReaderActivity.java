package com.minodex.manaketab.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.agimind.widget.SlideHolder;
import com.lanrito.androidwebviewselection.BTWebView;
import com.minodex.manaketab.adapter.AddNoteAdapterEpub;
import com.minodex.manaketab.adapter.BookmarkAdapterEpub;
import com.minodex.manaketab.adapter.EpubSlideMenuAdapter;
import com.minodex.manaketab.adapter.HighLightTocAdapter;
import com.minodex.manaketab.adapter.ItemsAdapter;
import com.minodex.manaketab.asyntask.GetDataSyncAsyncTask;
import com.minodex.manaketab.asyntask.SyncDataWithServerAsyncTask;
import com.minodex.manaketab.audiovideo.GetEpubAudioPathDetailsLogin;
import com.minodex.manaketab.audiovideo.GetEpubImagePathDetailsLogin;
import com.minodex.manaketab.audiovideo.GetEpubVideoPathDetailsLogin;
import com.minodex.manaketab.audiovideo.PlayVideo;
import com.minodex.manaketab.bean.BookmarkBean;
import com.minodex.manaketab.bean.ContentBean;
import com.minodex.manaketab.bean.HighLightBean.HighLightType;
import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.bean.NotesBean;
import com.minodex.manaketab.bean.TocBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.AddBookmark;
import com.minodex.manaketab.external.CheckBookmarkedPage;
import com.minodex.manaketab.external.DecryptionProcess;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.extractor.ContentCreator;
import com.minodex.manaketab.net.facebook.FacebookPost;
import com.minodex.manaketab.search.TextHighlightActivity;
import com.minodex.manaketab.search.searchString;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ReadFile;
import com.minodex.monaketab.util.Theme;
import net.londatiga.android.Twitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpubReaderActivity extends Activity {

	/**
	 * Read from the "book_id" preference in getPrefrenceValues. A value containing "sideload"
	 * skips server sync, and the value keys the last-read rows and the highlights loaded for each
	 * chapter. Bookmarks, notes and page counts instead use the separate "bookid" preference.
	 */
	private String book_fileid;
	private String bookname;

	private SlideHolder mSlideHolder;
	private ExpandableListView elvERMenu;
	private EpubSlideMenuAdapter expandAdapter;
	private ImageView ivERMenu, ivERHome;
	private TextView tvERTitle, tvERPageCount;
	private RelativeLayout tooltipRL;
	private TextView progresstip, progressTipChapterName;
	private View viewFade;
	private ProgressBar loadingProgress;
	private ImageView epPlay;
	/**
	 * Visible page view. initUI casts it to BTWebView and binds the "interface" and
	 * "AndroidFunction" bridges to it.
	 */
	public WebView wvERRenderView;
	/**
	 * Offscreen view used only for measuring. Each chapter loaded into it gets the same styling
	 * and column layout as the visible view, and its page count comes back through
	 * "Backgroundinterface".
	 */
	public WebView wvERRenderViewBackground;
	Animation animation;

	/**
	 * Static so that TextHighlightActivity, which receives it in showSearchDialog, can run
	 * searches in a view separate from the page being read.
	 */
	public static WebView wvERRenderViewSearch;
	/**
	 * Static highlight list. When it is not empty, saveNote deletes the row of each entry before
	 * inserting a new note and then empties the list.
	 */
	public static ArrayList<HighLightBean> dbHLValue = new ArrayList<HighLightBean>();
	/**
	 * Highlights of the current chapter. reloadWebView reloads them for each chapter, and
	 * JSInterface.setPageCount paints them once the chapter is laid out.
	 */
	ArrayList<HighLightBean> storedHL = new ArrayList<HighLightBean>();
	/**
	 * Backing list of the annotation tab in showTOCDialog. Its item click reads entries by list
	 * position, so this list and the adapter must hold the same items.
	 */
	ArrayList<HighLightBean> itemListHL = new ArrayList<HighLightBean>();
	private GestureDetector gestureDetector;
	/**
	 * Default font size applied to both WebViews by initializeRenderWebView. It is static, so a
	 * new instance starts from the last value until getPrefrenceValues reads "fontSize" (30 on
	 * tablets, 18 otherwise).
	 */
	public static int fontSize;

	private ImageButton bERBookmark;
	private ImageButton bERNote;
	/**
	 * Scroll width of the chapter document, as reported to JSInterface.setPageCount.
	 */
	public static int nowat = 0;
	/**
	 * Copy of currentPageIndex and, below it, the page's right edge in pixels (view width × page).
	 * Both are written by goToPage.
	 */
	public static int nowatpage = 0;
	public static int nowatpagewidth = 0;
	/**
	 * Size of the visible view at the end of the last chapter load, written by
	 * MyWebViewClient.onPageFinished.
	 */
	public static int btWidth = 0;
	public static int btHeight = 0;
	public static boolean highMarkOn = false;
	private RelativeLayout reader_layout;

	private boolean mMenuVisible = true;
	/**
	 * Style block prepended to the HTML of every chapter in both views. reloadWebView rebuilds it
	 * from FONT_STYLE before each load, so the background count and the visible page share the
	 * same CSS.
	 */
	public static String IMAGE_RESIZE = "";
	/**
	 * Gap in pixels between CSS columns. Page p starts at (p − 1) × (view width + columnGap), so
	 * with a 600 px view page 3 starts at 1240 px.
	 */
	public static int columnGap = 20;
	/**
	 * When true, onFling ignores swipes. Taps on the page edges still turn pages.
	 */
	public static boolean noPageMove = false;

	/**
	 * 1-based page within the current chapter. It is static, so getLastReadBookPage resets it to 1
	 * before looking for a saved position.
	 */
	public static int currentPageIndex = 1;
	/**
	 * Page held before a relayout caused by rotation, font, alignment or theme. setPageCount
	 * rescales it into the new page count when config is set.
	 */
	public static int previousPageIndex = 1;
	/**
	 * One map per chapter, in links order, with 1-based book pages under "from" and "end".
	 * Chapters of 3 and 5 pages give {from 1, end 3} and {from 4, end 8}. An empty list means the
	 * book has not been counted for this orientation, and reloadWebView then starts the background
	 * count if none is running.
	 */
	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String, Integer>>();

	private SharedPreferences preferences;

	/**
	 * Set by the bookmark and note list clicks when the target lies in another chapter. Once that
	 * chapter loads, setPageCount rescales beanPageNumber of beanTotalPageCount into the new count
	 * and clears this flag.
	 */
	public boolean isDifferentChapter;
	/**
	 * Chapter shown before a list click jumped elsewhere; −1 means no such jump.
	 * initializeRenderWebView recomputes currentBookPage when it differs from index.
	 */
	public int bookmarkIndex = -1;

	ProgressBar totalBookProgress;
	SeekBar bookSeekBar;
	boolean totalPageProgression;
	/**
	 * Set when the play, bookmark or note button is touched, so the single tap confirmed for the
	 * same touch does not toggle the header and footer. onSingleTapConfirmed always clears it.
	 */
	private boolean confirmbuttonclick = false;

	/**
	 * Pages in the current chapter as measured by the page-count script. It is set to 0 whenever a
	 * different chapter is about to load.
	 */
	public int pageCount;

	private ProgressDialog progressDialog;
	private CheckBookmarkedPage checkBookmarkPage;

	/**
	 * True when the loaded chapter has a media overlay. setVisibleHeaderFooter shows the play
	 * button only in that case.
	 */
	private boolean hasAudio;

	/**
	 * Player for the media-overlay narration. It is separate from the static mp, which plays audio
	 * chosen from inline audio icons.
	 */
	private MediaPlayer overlaymp = null;
	boolean completed = false;
	/**
	 * Folder of the current chapter file. Overlay audio paths sent by the page are resolved
	 * against it in JSInterface.mediaPath.
	 */
	public String chapterpath = "";
	String mediaOverPath = "";
	/**
	 * "LANDSCAPE" or "PORTRAIT". Stored page counts and last-read rows are looked up by it, so
	 * each orientation has its own pagination.
	 */
	String orient_string = null;
	/**
	 * Milliseconds the page-count scripts wait before measuring, which gives the column layout
	 * time to settle.
	 */
	int timeDelay = 1000;
	/**
	 * Index into links of the chapter in the visible view.
	 */
	public int index = 0;
	/**
	 * Next chapter to load into the background view. It reaches links.length once every chapter
	 * has been counted.
	 */
	public int backgroundIndex = 0;
	/**
	 * Book page total. It is either accumulated chapter by chapter during the background count or
	 * read from the database.
	 */
	public int totalBookPageCount = 0;
	public int totalBookPageCountChange = 0;
	/**
	 * 1-based page in the whole book, shown in the counter. The seek bar's progress is this value
	 * minus 1.
	 */
	int currentBookPage = 1;
	/**
	 * Lets startLoadingProcess restore the saved position only once; getLastReadBookPage clears
	 * it.
	 */
	boolean restoreLastReadPage = true;

	/**
	 * Set when paging back into the previous chapter, so that setPageCount opens that chapter at
	 * its last page.
	 */
	private boolean pageBack = false;

	/**
	 * Target of a cross-chapter bookmark or note jump: the saved page and the chapter page count
	 * it was saved with.
	 */
	public int beanChatperIndex;
	public int beanPageNumber;
	public int beanTotalPageCount;

	/**
	 * True while the seek bar is being dragged; onFling ignores swipes meanwhile.
	 */
	private boolean tracking = false;
	/**
	 * Manifest IDs parallel to links. A chapter has a media overlay when its ID is a key of
	 * Common.mediaOverlayContents.
	 */
	private static String[] chapterIDs;
	/**
	 * True while the background count is walking through the chapters. reloadWebView starts a new
	 * count only when it is false.
	 */
	public boolean backProcessRunning = false;
	/**
	 * When true, the background client's onPageFinished stops measuring and only shows the current
	 * counters.
	 */
	private boolean stopBackprocess;

	/**
	 * Chapter path without anchor, mapped to its TOC title. Chapters missing from the TOC show a
	 * blank title.
	 */
	private HashMap<String, String> linkAndChapter = new HashMap<String, String>();
	/**
	 * TOC hrefs, possibly with anchors, at the same positions as chapterNames, so a clicked row's
	 * position selects its href.
	 */
	private ArrayList<String> tocLinks = new ArrayList<String>();
	private ArrayList<String> chapterNames = new ArrayList<String>();
	private ArrayList<String> clickedPositions = new ArrayList<String>();

	/**
	 * Window brightness from 0 to 1. It is loaded from the "brightness" preference and saved when
	 * the brightness slider is released.
	 */
	private float backLightValue = 0.3f;

	private static final int SWIPE_MIN_DISTANCE = 100;

	/**
	 * Marks the next chapter load as a relayout. JSInterface.setPageCount consumes it once to
	 * rescale previousPageIndex.
	 */
	private boolean config;

	/**
	 * Static so that the static showSearchProgress can reach it; it exists only after initUI has
	 * run.
	 */
	private static ProgressDialog searchProgress;
	/**
	 * Chapter file paths in reading order, shared with Common.links. Entries may use backslashes,
	 * so every use replaces them with "/".
	 */
	public static String[] links;
	String inBuf = "";

	String posterImagValue = "";
	String posterImage = "";
	String PAGE_HTML1 = "";
	String PAGE_HTML2 = "";
	String tempImg = "";
	String PAGE_HTML = "";
	boolean imageFlag = false;

	/**
	 * URLs of chapters that have a media overlay, handed to the chapter list adapter.
	 */
	private ArrayList<String> mediaUrl = new ArrayList<String>();
	/**
	 * Full path of the video last picked in the chooser dialog, read through getVideoPath.
	 */
	private static String videoPath = "";
	/**
	 * Full media paths, at the same positions as the file names shown in the chooser. selectVideo
	 * and selectAudio fill them.
	 */
	private static String[] dummyVideoPath;
	private static String[] dummyAudioPath;
	/**
	 * Player for audio chosen from inline audio icons. The "playAudio" preference records whether
	 * it was started, and page turns stop it.
	 */
	private static MediaPlayer mp;
	/**
	 * Start and end, in milliseconds, of the narration fragment being played. The overlay timer
	 * pauses playback at endmp.
	 */
	static int startmp;
	static int endmp;

	/**
	 * Folder of the last decrypted chapter, set by RenderAsyncTask. audioPlayer uses it as the
	 * base path and falls back to the database when it is empty.
	 */
	public static String opsdummypath = "";
	/**
	 * Element id to scroll to after the next chapter load. setPageCount clears it once it has been
	 * used.
	 */
	private String strAnchor;
	private String strImgTag;
	/**
	 * Set whenever a bookmark or note changes. On leaving, the home icon and the back key sync
	 * only when it is set, then clear it.
	 */
	private static boolean boolNeedSync;
	/**
	 * True when the shortest screen side is at most 720 dp, as decided in getDeviceSize. onStart
	 * then uses the cached book name for the title.
	 */
	private boolean smallTablet;

	/**
	 * True when the starting intent carried FromSplash = true; leaving then reopens MainActivity.
	 */
	private boolean fromSplash;
	boolean audioFlag;
	boolean videoFlag;
	public static boolean NEED_RELOAD = false;

	GetEpubAudioPathDetailsLogin audioPathDetails;
	GetEpubImagePathDetailsLogin imagePathDetails;
	GetEpubVideoPathDetailsLogin videoPathDetails;

	/**
	 * Polls overlaymp every 10 ms. It is kept null when idle, so overlayPlayer creates a new one
	 * for each run up to a fragment end.
	 */
	private Timer timer;

	/**
	 * Makes reloadWebView call openOptionsMenu only after the first load.
	 */
	private boolean firstClickOfOptionMenu;
	/**
	 * True once a chapter's page count has arrived; swipes are ignored until then.
	 */
	private boolean loaded;
	/**
	 * Running numbers for the generated media element ids of one chapter. RenderAsyncTask resets
	 * both before converting.
	 */
	private int videoCount, audioCount;
	/**
	 * Top of the anchor rectangle. logRect stores it and setxy reads it within the same script
	 * run.
	 */
	private int htmltop;

	/**
	 * Receives messages from the JavaScript bridges, whose methods run off the UI thread, and does
	 * the view work on the main looper. Message 0 shows the current page, 1 reveals the rendered
	 * chapter, and 2 advances the background page count.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				// show the current page and, once counting is done, the page number
				goToPage(currentPageIndex);
				if (totalBookProgress.getVisibility() == View.INVISIBLE) {
					tvERPageCount.setVisibility(View.VISIBLE);
					tvERPageCount.setText(currentBookPage + " " + getResources().getString(R.string.of) + " "
							+ totalBookPageCount);
					bookSeekBar.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 1) {
				// rendering finished
				wvERRenderView.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				// count the pages of the next chapter, or finish when all chapters are counted
				if (backgroundIndex < links.length) {
					// With an "aelid" the chapter must be decrypted, which
					// BackgroundViewRenderAsyncTask does off the UI thread. Plain chapters are
					// read and loaded at once.
					if (preferences.getString("aelid", "").length() > 0) {
						new BackgroundViewRenderAsyncTask(backgroundIndex).execute();
					} else {
						AELUtil.log(links[backgroundIndex]);
						// The File is built from the URL-decoded path, so its parent folder can
						// serve as the base URL for images and styles.
						File f = new File(urldecodertext(links[backgroundIndex].replace("\\", "/")));
						String temp = new ReadFile().getFileSideContent(links[backgroundIndex].replace("\\", "/"));
						// Same-page anchors are prefixed with the chapter's file name so they
						// still resolve after the HTML is loaded under the folder base URL. In
						// ch1.xhtml, href="#n2" becomes href="ch1.xhtml#n2".
						temp = temp.replace("href=\"#", "href=\"" + f.getName() + "#");
						wvERRenderViewBackground.loadDataWithBaseURL("file://" + f.getParent() + "/", IMAGE_RESIZE + temp,
								"text/html", "UTF-8", null);
						backgroundIndex++;
					}
				} else {
					// Counting is finished, so the book page of the chapter being read can be
					// recomputed from its range. With from 4 and end 8, page 2 of 5 gives 2 + 4 −
					// 1 = 5. The last page, or a one-page chapter, gives end.
					if (index < ChapterPageCount.size()) {
						HashMap<String, Integer> hmap = ChapterPageCount.get(index);
						int from = hmap.get("from");
						int end = hmap.get("end");
						if (from != end && pageCount != currentPageIndex) {
							if (from < end && pageCount > end - from) {
								currentBookPage = currentPageIndex + from - 1;
							}
						} else {
							currentBookPage = end;
						}
					}
					// The ranges are saved before the seek bar is shown, so the next opening in
					// this orientation skips the count. The bar's maximum is the total minus 1
					// because progress is 0-based.
					StorePageCountValuesToDB();
					backProcessRunning = false;
					bookSeekBar.setMax(totalBookPageCount - 1);
					totalBookProgress.setVisibility(View.INVISIBLE);
					bookSeekBar.setVisibility(View.VISIBLE);
					tvERPageCount.setVisibility(View.VISIBLE);
					tvERPageCount.setText(currentBookPage + " " + getResources().getString(R.string.of) + " "
							+ totalBookPageCount);
					bookSeekBar.setProgress(currentBookPage - 1);
				}
			}
			return true;
		}
	});

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		EpubReaderActivity.fontSize = fontSize;
	}

	public boolean isConfig() {
		return config;
	}

	public void setConfig(boolean config) {
		this.config = config;
	}

	public ArrayList<String> getClickedPositions() {
		return clickedPositions;
	}

	public static String getVideoPath() {
		return videoPath;
	}

	/**
	 * Binds the views and configures both WebViews the same way (JavaScript on, no scroll bars,
	 * initial scale 100, no wide viewport), so the offscreen measurement matches the visible
	 * layout. It must run before actionUI, which attaches listeners to these fields.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		searchProgress = new ProgressDialog(getThis());
		searchProgress.setMessage("Searching...");
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_anim);
		progressTipChapterName = (TextView) findViewById(R.id.progressTipChapterName);
		tooltipRL = (RelativeLayout) findViewById(R.id.tooltipRL);
		progresstip = (TextView) findViewById(R.id.progresstip);
		reader_layout = (RelativeLayout) findViewById(R.id.reader_layout);

		viewFade = findViewById(R.id.viewFade);
		viewFade.setVisibility(View.INVISIBLE);

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		// With Arabic as the UI language, the slide menu opens from the other side.
		if (Common.lang.equals("ar"))
			mSlideHolder.setDirection(1);
		else
			mSlideHolder.setDirection(-1);
		elvERMenu = (ExpandableListView) findViewById(R.id.elvERMenu);
		elvERMenu.setGroupIndicator(null);
		ivERMenu = (ImageView) findViewById(R.id.ivERMenu);
		expandAdapter = new EpubSlideMenuAdapter(this);
		elvERMenu.setAdapter(expandAdapter);
		tvERTitle = (TextView) findViewById(R.id.tvERTitle);
		tvERPageCount = (TextView) findViewById(R.id.tvERPageCount);

		epPlay = (ImageView) findViewById(R.id.txtplay);

		wvERRenderView = (BTWebView) findViewById(R.id.wvERRenderView);
		wvERRenderViewBackground = (WebView) findViewById(R.id.wvERRenderView_background);
		wvERRenderViewSearch = (WebView) findViewById(R.id.wvERRenderView_search);
		ivERHome = (ImageView) findViewById(R.id.ivERHome);

		bERBookmark = (ImageButton) findViewById(R.id.bERBookmark);
		bERBookmark.setTag("1");

		bERNote = (ImageButton) findViewById(R.id.bERNote);
		bERNote.setVisibility(View.INVISIBLE);

		totalBookProgress = (ProgressBar) findViewById(R.id.bookProgress);
		bookSeekBar = (SeekBar) findViewById(R.id.seekbarProgress);
		wvERRenderView.setWebViewClient(new MyWebViewClient());
		wvERRenderView.getSettings().setJavaScriptEnabled(true);
		// Injected page scripts call this bridge as window.interface to report page counts, anchor
		// positions and narration events.
		wvERRenderView.addJavascriptInterface(new JSInterface(), "interface");
		wvERRenderView.setHorizontalScrollBarEnabled(false);
		wvERRenderView.setVerticalScrollBarEnabled(false);
		wvERRenderView.setInitialScale(100);
		wvERRenderView.getSettings().setLoadWithOverviewMode(false);
		
		wvERRenderView.getSettings().setUseWideViewPort(false);

		wvERRenderViewBackground.setWebViewClient(new MyWebViewClientBackground());
		wvERRenderViewBackground.getSettings().setJavaScriptEnabled(true);
		// Only the measuring view gets "Backgroundinterface", through which each chapter's page
		// count comes back.
		wvERRenderViewBackground.addJavascriptInterface(new JSInterfaceBackground(), "Backgroundinterface");
		wvERRenderViewBackground.setHorizontalScrollBarEnabled(false);
		wvERRenderViewBackground.setVerticalScrollBarEnabled(false);
		wvERRenderViewBackground.setInitialScale(100);
		wvERRenderViewBackground.getSettings().setLoadWithOverviewMode(false);
		wvERRenderViewBackground.getSettings().setUseWideViewPort(false);

		epPlay.setVisibility(View.GONE);

		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		// The generated video and audio icon scripts call AndroidFunction with the clicked
		// element's details.
		wvERRenderView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");

		gestureDetector = new GestureDetector(this, new GestureSwipeDetector());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// With the book-style background, the book language selects the background image and sets
		// the stored "rtl_settings", which decides which screen edge turns forward.
		if (AELUtil.getPreference(getThis(), "READER_STYLE", 1) == 1) {
			if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("ar")) {
				reader_layout.setBackgroundResource(R.drawable.book_effect_bg_ar);
				AELUtil.setPreference(getThis(), "rtl_settings", true);
			} else {
				reader_layout.setBackgroundResource(R.drawable.book_effect_bg_en);
				AELUtil.setPreference(getThis(), "rtl_settings", false);
			}
		}

	}

	/**
	 * Bridge for the icons inserted by videoTagConversion and audioTagConversion. Each method
	 * receives chapter, book name, media number and image source joined by "/////" and passes
	 * them, reordered, to onMediaIconClick. A payload with fewer than four parts throws.
	 */
	public class JavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Part 3 is the image source, part 0 the chapter path, part 2 the media number and part 1
		 * the book name.
		 */
		@JavascriptInterface
		public void showToast(String aelvideo) {
			onMediaIconClick("img", aelvideo.split("/////")[3], "aelvideo", aelvideo.split("/////")[0],
					aelvideo.split("/////")[2], aelvideo.split("/////")[1]);

		}
		
		@JavascriptInterface
		public void showToastAudio(String audiopath) {
			onMediaIconClick("img", audiopath.split("/////")[3], "aelaudio", audiopath.split("/////")[0],
					audiopath.split("/////")[2], audiopath.split("/////")[1]);

		}
		
		@JavascriptInterface
		public void showToastImage(String imagePath) {
			onMediaIconClick("img", imagePath.split("/////")[3], "aelimage", imagePath.split("/////")[0],
					imagePath.split("/////")[2], imagePath.split("/////")[1]);

		}
	}

	/* Wires the reader's listeners: page turning by touch, the seek bar, the slide menu and the header buttons. */
	private void actionUI() {
		try {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewFade.setVisibility(View.GONE);
				}
			});
			
			// The play button cycles its tag. "play" asks the page script to start narration,
			// "pause" pauses overlaymp and becomes "continue", and "continue" resumes playback.
			// The tag returns to "play" when narration ends or cannot start.
			epPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmbuttonclick = true;
					Log.i("play im","cool");
					if(epPlay.getTag().equals("play")){
						epPlay.setTag("pause");
						epPlay.setImageResource(R.drawable.pause_icon);
						wvERRenderView.loadUrl("javascript:(function(){PlayAudio();})()");	
					}else if(epPlay.getTag().equals("pause")){	
						epPlay.setTag("continue");						
						overlaymp.pause();
						epPlay.setImageResource(R.drawable.play_icon);
						
					}else if(epPlay.getTag().equals("continue")){
						epPlay.setTag("pause");						
						overlaymp.start();
						epPlay.setImageResource(R.drawable.pause_icon);						
					}
				}
			});
			
			// Taps in the outer quarters of the page turn pages, except within 100 px of the top
			// and bottom; the middle is left to the gesture detector. With an 800 px wide layout,
			// a tap at x = 650 is past 600 and counts as the right zone. Returning false lets the
			// event reach other handlers.
			reader_layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						
						float clickedXPosition = event.getX();
						float clickedYPosition = event.getY();
						
						int readerWidth1by4 = reader_layout.getWidth()/4;
						
						// In both language branches the right zone moves forward unless
						// "rtl_settings" is set. The Arabic branch ignores the 50 px at the left
						// edge. The other branch ignores the 50 px at the right edge and also
						// stops inline audio first.
						if(Common.lang.equals("ar")){
							
							if (mSlideHolder.isOpened()) {
							} else {
								if(clickedXPosition > readerWidth1by4 * 3 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									if(!preferences.getBoolean("rtl_settings", false)){
										RightToLeft();
									}else{
										LeftToRight();
									}
								}else if(clickedXPosition < readerWidth1by4 && clickedXPosition > 50 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									if(preferences.getBoolean("rtl_settings", false)){
										RightToLeft();	
									}else{
										LeftToRight();
									}
								}
							}	
							
						}else{
							
							if (mSlideHolder.isOpened()) {
							
							}else{
							
								if(clickedXPosition > readerWidth1by4 * 3 && clickedXPosition < readerWidth1by4 * 4 - 50 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									
									// A running inline audio clip is stopped and flagged off
									// before the page changes.
									if(preferences.getBoolean("playAudio", false)){
										
										preferences.edit().putBoolean("playAudio", false).commit();
										
										if(mp != null){
											mp.stop();
											mp.reset();
										}
									}
									if(!preferences.getBoolean("rtl_settings", false)){
										RightToLeft();
									}else{
										LeftToRight();
									}
								
								}else if(clickedXPosition < readerWidth1by4 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									
									if(preferences.getBoolean("playAudio", false)){
										
										preferences.edit().putBoolean("playAudio", false).commit();
										
										if(mp != null){
											mp.stop();
											mp.reset();
										}
									}
									if(!preferences.getBoolean("rtl_settings", false)){
										LeftToRight();
									}else{
										RightToLeft();
									}
								}
							}
						}
					}
					
						return false;
				}
			});
			
			bookSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				// When dragging ends, the 0-based progress becomes a book page; progress 0 and 1
				// both give page 1. The chapter whose range holds that page is found, and the page
				// within it is page − from + 1. With ranges 1-3 and 4-8, progress 5 gives page 6,
				// which is chapter 1, page 3. Another chapter is reloaded and setPageCount then
				// shows that page. If no range matches, nothing moves.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					tracking = false;
					totalPageProgression = true;
					
					AELUtil.log(seekBar.getProgress());
					
					int progressValue = 1;
					
					if(seekBar.getProgress() > 0){
						progressValue = seekBar.getProgress() + 1;
					}
					
					for (int i = 0; i < ChapterPageCount.size(); i++) {
						
						HashMap<String,Integer> hmap = ChapterPageCount.get(i);
						int from = hmap.get("from");
						int end = hmap.get("end");
						
						
						if(progressValue >= from && progressValue <= end){
							
							currentBookPage = progressValue;
							currentPageIndex = progressValue - from + 1;
							
							
							
							if(index != i){
								index = i;
								reloadWebView();
							}else{
								goToPage(currentPageIndex);
							}
							
							break;
						}
					}
					
				}
				
				// The tooltip follows the theme: light on theme 2, whose page background is black,
				// and dark otherwise.
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					tooltipRL.setVisibility(View.VISIBLE);
					tracking = true;
					
					if (AELUtil.getPreference(getThis(), "THEMES", 0) == 2) {
						tooltipRL.setBackgroundResource(R.drawable.progress_tip_bg_white);
						progresstip.setTextColor(Color.BLACK);
						progressTipChapterName.setTextColor(Color.BLACK);
					}else{
						tooltipRL.setBackgroundResource(R.drawable.progress_tip_bg_black);
						progresstip.setTextColor(Color.WHITE);
						progressTipChapterName.setTextColor(Color.WHITE);
					}
				}
				
				// Shows the page the drag points at and the title of the chapter whose range
				// contains it. The title is blank when that chapter has no TOC entry.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					progresstip.setText(progress + 1 +"");
					
					
					for (int i = 0; i < ChapterPageCount.size(); i++) {
						
						HashMap<String,Integer> hmap = ChapterPageCount.get(i);
						int from = hmap.get("from");
						int end = hmap.get("end");
						
						
						if(progress + 1 >= from && progress + 1 <= end){
							try {
								if(linkAndChapter.get(links[i]) != null){
									progressTipChapterName.setText(linkAndChapter.get(links[i]));
								}else{
									progressTipChapterName.setText(" ");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			});
			
			// The slide direction is set from the book language on every click.
			ivERMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AELUtil.getPreference(getThis(), "bookLang",
							"en").equals("ar")) {
						mSlideHolder.setDirection(1);
					} else {
						mSlideHolder.setDirection(-1);
					}
					mMenuVisible = false;
					mSlideHolder.toggle();

				}
			});
			
			// Group 0 opens search, but only after the background count has finished, that is,
			// when its progress bar is hidden. Group 1 opens the contents dialog. Returning true
			// keeps those two groups from expanding; returning false lets every other group open
			// to show its choices.
			elvERMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {

					if (groupPosition == 0) {
						getWindow().setSoftInputMode(
								android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						mSlideHolder.toggle();
						if(totalBookProgress.getVisibility() == View.VISIBLE){
							Toast.makeText(EpubReaderActivity.this,R.string.bookloading,Toast.LENGTH_SHORT).show();
						}else{
							showSearchDialog();
						}
						setVisibleHeaderFooter(View.INVISIBLE);
						return true;
					} else if (groupPosition == 1) {

						mSlideHolder.toggle();
						getWindow().setSoftInputMode(
								android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						
						showTOCDialog();
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return true;
					} else if (groupPosition == 2) {
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 3){
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;						
					}else if(groupPosition == 4){
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 5){
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 6){
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 7){
												
						setVisibleHeaderFooter(View.INVISIBLE);						
						return false;
					}else if(groupPosition == 8){
						
						setVisibleHeaderFooter(View.INVISIBLE);						
						return false;
					}
					return false;
				}
			});
			
			// Groups 4 to 7 are the same on every device. From group 8 on, positions depend on
			// tablet or phone and on the "bookType" preference, and must match the
			// arrGroupElements arrays built in onCreate. For example, a cloud book on a tablet has
			// reader setting at 8, sync at 9, share at 10 and orientation at 12. Groups 2 and 3
			// have no child handling in this listener.
			elvERMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					setVisibleHeaderFooter(View.INVISIBLE);
					if (groupPosition == 4) {
						AELUtil.log("CHILD CLICK : " + childPosition);
						
						changeFontStyle(childPosition);
					}
					if (groupPosition == 5) {
						changeTextAlignment(childPosition);
					}
					if (groupPosition == 6) {
						changeTheme(childPosition);
					}
					if (groupPosition == 7) {
						// Stores the page transition, which goToPage reads on every turn: 0
						// scrolls instantly and any other value fades.
						AELUtil.setPreference(getThis(), "TRANSITION",
								childPosition);
					}
					
					

					//for tablet
					if (Common.isTablet(getThis())) {
						if (AELUtil.getPreference(getThis(), "bookType","cloud").equals("cloud")) {

							if (groupPosition == 8) {
								// A new reader style changes the background, so the chapter is
								// re-rendered. Choosing the current style does nothing.
								if (AELUtil.getPreference(getThis(),
										"READER_STYLE", 0) != childPosition) {
									AELUtil.setPreference(getThis(),
											"READER_STYLE",
											childPosition);
									setCurrentBackgroundImage();
									initializeRenderWebView();
								}
							}
							if (groupPosition == 9) {
								/* Automatic sync review notes preference */
								AELUtil.setPreference(getThis(),"SYNC_ANNOTATION", childPosition);
							}

							// Share returns before the adapter refresh and the collapse below.
							if (groupPosition == 10) {
								showShareDialog(childPosition);
								return true;
							}
							// Oriantation
							if (groupPosition == 12) {
		                        showOrientation(childPosition);
							}
						} else {

							if (groupPosition == 8) {
								if (AELUtil.getPreference(getThis(), "READER_STYLE", 0) != childPosition) {
									AELUtil.setPreference(getThis(),"READER_STYLE", childPosition);
									setCurrentBackgroundImage();
									initializeRenderWebView();
								}
							}
							
							if (groupPosition == 9) {
								showShareDialog(childPosition);
								return true;
							}
							
							if (groupPosition == 11) {
		                        showOrientation(childPosition);
							}
						}
						// for mobile
					} else {
						if (AELUtil.getPreference(getThis(), "bookType","cloud").equals("cloud")) {
							
							if (groupPosition == 8) {
								/* Automatic sync review notes preference */
								AELUtil.setPreference(getThis(),"SYNC_ANNOTATION", childPosition);
							}
							if (groupPosition == 9) {
								showShareDialog(childPosition);
								return true;
							}

							if (groupPosition == 11) {
		                        showOrientation(childPosition);
							}
						} else {
							if (groupPosition == 8) {
								showShareDialog(childPosition);
								return true;
							}

							if (groupPosition == 10) {
		                        showOrientation(childPosition);
							}
						}
					}

					// After a choice, the menu rows are refreshed and every group is collapsed.
					expandAdapter.notifyDataSetChanged();

					closeAllExpandableListViewGroup();
					return false;
				}
			});
			
			wvERRenderView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
			
			wvERRenderView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						final JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
			
			// Leaving through the home icon first stores the reading position. It then sets the
			// system brightness back to the "Originalbrightness" value, which is 0 when absent.
			ivERHome.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                    	
                    	setLastReadBookPage();
                    	
        					int BackLightValue = preferences.getInt("Originalbrightness",0);
        					Settings.System.putInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,BackLightValue);
        					
        					NetworkStatus networkinfo = new NetworkStatus(EpubReaderActivity.this);
                        	
        					if(networkinfo.getstatus()){
        						
        						// Syncing happens only when a network is available, the activity
        						// is not flagged by fromSplash, the book id does not contain "sideload",
        						// and something has changed. With the SYNC_ANNOTATION setting, 0
        						// syncs automatically, 1 asks the user first, and any other value
        						// just exits.
        						if(!fromSplash){
        	    					if(!book_fileid.contains("sideload")){
                    		
                    		if (networkinfo.getstatus()) {

    							if (boolNeedSync) {
    									
    								if (AELUtil.getPreference(getThis(),"SYNC_ANNOTATION",0) == 0) {
    									new SyncDataWithServerAsyncTask(EpubReaderActivity.this).execute();
    								} else {
    									// The default of 2 here has no effect, because a missing
    									// key already took the branch above through its default of
    									// 0.
    									if (AELUtil.getPreference(getThis(),"SYNC_ANNOTATION",2) == 1) {
    										showAlertForSyncLocal2Server();
    									}else{
    										finish();
    									}
    								}
    								
    								boolNeedSync = false;
                        		
    							}else{
    								finish();
    							} 
	    					}else{
	    						  finish();
	    						}
        	                 }else{
        	                         finish();
        	                 }      		
        					}else{
        	                 Intent intent = new Intent(EpubReaderActivity.this, MainActivity.class);
        					 startActivity(intent);
        					 finish();
        					}
        						
        					}
        					else{
        	                // When fromSplash is set, MainActivity is opened before closing in both the
        	                // online and offline cases.
        	                if(fromSplash){
        	                        Intent intent = new Intent(EpubReaderActivity.this, MainActivity.class);
        	                        startActivity(intent);
        	                }
        	                finish();
        					}
                    }
                    // These flags are cleared on every touch of the icon, not only on release, and
                    // the touch is consumed.
                    Common.containAudio = false;
                    Common.containVideo = false;
                    return true;
                }
            });
			
			// Touch-down only records the button press; release toggles the bookmark for the
			// current page. Tag "1" adds a bookmark with chapter title, page, page count and a
			// timestamp. Any other tag deletes the bookmark whose page is stored under
			// "bookmarkedpage" and resets that value to 0.
			bERBookmark.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        confirmbuttonclick = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        AddBookmark adbm = new AddBookmark(
                                EpubReaderActivity.this);
                        getWindow()
                                .setSoftInputMode(
                                        android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        if (bERBookmark.getTag().equals("1")) {

                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String currentDateTimeString = sdf.format(date
                                    .getTime());

                            Log.i("AelcurrentDateTimeString","Bookmark"+ currentDateTimeString);
                            
                            // links[index] may map to null when the chapter is missing from a
                            // non-empty TOC. An empty TOC map stores an empty title instead.
                            if(linkAndChapter.size() != 0){
	                            adbm.insertEpub(currentPageIndex, index,
	                                    preferences.getString("bookname", ""),
	                                    linkAndChapter.get(links[index]), pageCount,
	                                    currentDateTimeString,
	                                    preferences.getString("bookid", ""));
                            }else{
                            	adbm.insertEpub(currentPageIndex, index,
	                                    preferences.getString("bookname", ""),
	                                    "", pageCount,
	                                    currentDateTimeString,
	                                    preferences.getString("bookid", ""));
                            }
                            
                            Toast.makeText(
                                            EpubReaderActivity.this,
                                            getResources().getString(
                                                    R.string.bookmarked),
                                            Toast.LENGTH_SHORT).show();
                        } else {

                            adbm.delete(
                                    preferences.getString("bookid", ""),
                                    index,
                                    preferences.getInt(
                                            "bookmarkedpage", 0 ));

                            preferences.edit()
                                    .putInt("bookmarkedpage", 0).commit();

                            Toast.makeText(
                                            EpubReaderActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.removebookmark),
                                            Toast.LENGTH_SHORT).show();
                        }

                        // Re-checks the page so the button reflects the change.
                        CheckBookMark();

                    }
                    // Every touch event, including the press, marks annotations as needing sync.
                    boolNeedSync = true;
                    return true;
                }
            });
			
			// On release, any pending note text is cleared, so the dialog opens empty for a new
			// note.
			bERNote.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						confirmbuttonclick = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						getWindow()
								.setSoftInputMode(
										android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						AELUtil.setPreference(getThis(),
								"addnotedetails", "");
						AELUtil.setPreference(getThis(),
								"selectedaddnotedetails", "");
						showNoteDialog();
					}
					return true;
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a checker for the current chapter and lets it update the bookmark button for the page
	 * shown. It is called after each goToPage and after each bookmark change.
	 */
	protected void CheckBookMark() {
		checkBookmarkPage = new CheckBookmarkedPage(this, preferences.getString("bookid", ""), index);
		checkBookmarkPage.changeButtonBackground(bERBookmark, pageCount, currentPageIndex);
	}

	/**
	 * Shares reading progress by chapter position: ((page / pageCount) + chapter index) / chapter
	 * count × 100, rounded. Page 3 of 6 in chapter index 2 of 10 gives (0.5 + 2) / 10 × 100 = 25%.
	 * The message carries the "booktitle" preference without .epub or .pdf.
	 */
	private void showFacebookDialog() {
		NetworkStatus net = new NetworkStatus(this);
		if (net.getstatus()) {
			float readPercentage = (((float) currentPageIndex / (float) pageCount) + (index)) / links.length * 100;
			readPercentage = Math.round(readPercentage);
			String message = "I just finished reading " + readPercentage + "% of "
					+ AELUtil.getSharedPrefrenceInstance(this).getString("booktitle", "")
							.replace(".epub", "").replace(".pdf", "") + " with Ebook Reader for Android http://www.ebook-reader.example/";
			new FacebookPost(this, message, "");
		} else {

			new AlertDialog.Builder(this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
		}
	}

	/**
	 * Uses the same percentage as the Facebook path. The connection is checked first, and an alert
	 * replaces the post when offline.
	 */
	private void showTwitterDialog() {
		NetworkStatus net = new NetworkStatus(getApplicationContext());
		float Percentage = (((float) currentPageIndex / (float) pageCount) + (index)) / links.length * 100;
		if (!net.getstatus()) {
			new AlertDialog.Builder(this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
		} else
			new Twitter(this, "I just finished reading " + Math.round(Percentage) + "% of " + AELUtil.getSharedPrefrenceInstance(this).getString("booktitle", "")
					.replace(".epub", "").replace(".pdf", "") + " with Ebook Reader for Android http://www.ebook-reader.example/", "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returning false keeps the options menu from showing. Each request only flips mMenuVisible,
	 * which is all that reloadWebView's single openOptionsMenu call does.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mMenuVisible) {
			mMenuVisible = false;
		} else {
			mMenuVisible = true;
		}
		return false;
	}

	public void setmMenuVisible(boolean mvisible) {
		mMenuVisible = mvisible;
	}

	/**
	 * Same chapter-based percentage as the share messages, rounded to a whole number.
	 */
	public float CalculateTotalPercentage() {
		float readPercentage = (((float) currentPageIndex / (float) pageCount) + (index)) / links.length * 100;
		return Math.round(readPercentage);
	}

	/**
	 * Chooses the layout by device type, reads the FromSplash extra and builds the UI before
	 * preferences are read. setCurrentBackgroundImage reads preferences through AELUtil, and the
	 * listeners use the preferences field only when events arrive. The sync setting decides how
	 * loading starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			Common.setLanguage(EpubReaderActivity.this);
			if(Common.isTablet(EpubReaderActivity.this))
				setContentView(R.layout.activity_epub_reader_tablet);
			else
				setContentView(R.layout.activity_epub_reader_mobile);

			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("FromSplash")) {
					fromSplash = true;
				} else {
					fromSplash = false;
				}
			} else {
				fromSplash = false;
			}

			// Without this, the static chapter ranges would carry over from a book opened earlier.
			ChapterPageCount.clear();
			Log.i("nowatpagewidth", nowatpagewidth + "");
			// orient_string must be set before any stored page count or last-read row is looked
			// up.
			getOrientation();

			initUI();

			actionUI();

			setCurrentBackgroundImage();

			
			// The group order here is what the child-click listener's position checks assume. The
			// four arrays differ only in whether reader setting (tablets) and annotation sync
			// (cloud books) are present.
			if (Common.isTablet(getThis())) {
				if (AELUtil.getPreference(getThis(), "bookType", "cloud").equals("cloud")) {
					expandAdapter.arrGroupElements = new String[13];
					expandAdapter.arrGroupElements[0] = getResources().getString(R.string.menuSearch);
					expandAdapter.arrGroupElements[1] = getResources().getString(R.string.menuTOC);
					expandAdapter.arrGroupElements[2] = getResources().getString(R.string.childBrightness);
					expandAdapter.arrGroupElements[3] = getResources().getString(R.string.menuFontSize);
					expandAdapter.arrGroupElements[4] = getResources().getString(R.string.menuFontStyle);
					expandAdapter.arrGroupElements[5] = getResources().getString(R.string.menuTextAlignment);
					expandAdapter.arrGroupElements[6] = getResources().getString(R.string.menuThemes);
					expandAdapter.arrGroupElements[7] = getResources().getString(R.string.menuTransition);
					expandAdapter.arrGroupElements[8] = getResources().getString(R.string.menuReaderSetting);
					expandAdapter.arrGroupElements[9] = getResources().getString(R.string.menuSyncAnnotations);
					expandAdapter.arrGroupElements[10] = getResources().getString(R.string.menuShare);
					expandAdapter.arrGroupElements[11] = getResources().getString(R.string.menuAdvancedSettings);
					expandAdapter.arrGroupElements[12] = getResources().getString(R.string.orientation);
					
				} else {
					expandAdapter.arrGroupElements = new String[12];
					expandAdapter.arrGroupElements[0] = getResources().getString(R.string.menuSearch);
					expandAdapter.arrGroupElements[1] = getResources().getString(R.string.menuTOC);
					expandAdapter.arrGroupElements[2] = getResources().getString(R.string.childBrightness);
					expandAdapter.arrGroupElements[3] = getResources().getString(R.string.menuFontSize);
					expandAdapter.arrGroupElements[4] = getResources().getString(R.string.menuFontStyle);
					expandAdapter.arrGroupElements[5] = getResources().getString(R.string.menuTextAlignment);
					expandAdapter.arrGroupElements[6] = getResources().getString(R.string.menuThemes);
					expandAdapter.arrGroupElements[7] = getResources().getString(R.string.menuTransition);
					expandAdapter.arrGroupElements[8] = getResources().getString(R.string.menuReaderSetting);			
					expandAdapter.arrGroupElements[9] = getResources().getString(R.string.menuShare);
					expandAdapter.arrGroupElements[10] = getResources().getString(R.string.menuAdvancedSettings);
					expandAdapter.arrGroupElements[11] = getResources().getString(R.string.orientation);
				}
			} else {
				if (AELUtil.getPreference(getThis(), "bookType", "cloud").equals("cloud")) {
					expandAdapter.arrGroupElements = new String[12];
					expandAdapter.arrGroupElements[0] = getResources().getString(R.string.menuSearch);
					expandAdapter.arrGroupElements[1] = getResources().getString(R.string.menuTOC);
					expandAdapter.arrGroupElements[2] = getResources().getString(R.string.childBrightness);
					expandAdapter.arrGroupElements[3] = getResources().getString(R.string.menuFontSize);
					expandAdapter.arrGroupElements[4] = getResources().getString(R.string.menuFontStyle);
					expandAdapter.arrGroupElements[5] = getResources().getString(R.string.menuTextAlignment);
					expandAdapter.arrGroupElements[6] = getResources().getString(R.string.menuThemes);
					expandAdapter.arrGroupElements[7] = getResources().getString(R.string.menuTransition);
					expandAdapter.arrGroupElements[8] = getResources().getString(R.string.menuSyncAnnotations);
					expandAdapter.arrGroupElements[9] = getResources().getString(R.string.menuShare);
					expandAdapter.arrGroupElements[10] = getResources().getString(R.string.menuAdvancedSettings);
					expandAdapter.arrGroupElements[11] = getResources().getString(R.string.orientation);
				} else {
					expandAdapter.arrGroupElements = new String[11];
					expandAdapter.arrGroupElements[0] = getResources().getString(R.string.menuSearch);
					expandAdapter.arrGroupElements[1] = getResources().getString(R.string.menuTOC);
					expandAdapter.arrGroupElements[2] = getResources().getString(R.string.childBrightness);
					expandAdapter.arrGroupElements[3] = getResources().getString(R.string.menuFontSize);
					expandAdapter.arrGroupElements[4] = getResources().getString(R.string.menuFontStyle);
					expandAdapter.arrGroupElements[5] = getResources().getString(R.string.menuTextAlignment);
					expandAdapter.arrGroupElements[6] = getResources().getString(R.string.menuThemes);
					expandAdapter.arrGroupElements[7] = getResources().getString(R.string.menuTransition);
					expandAdapter.arrGroupElements[8] = getResources().getString(R.string.menuShare);
					expandAdapter.arrGroupElements[9] = getResources().getString(R.string.menuAdvancedSettings);
					expandAdapter.arrGroupElements[10] = getResources().getString(R.string.orientation);
					
				}
			}

			// Loads preferences, book id, font size, brightness and the saved orientation.
			// book_fileid is read just below, so this call must come before the sync check.
			getPrefrenceValues();

			getDeviceSize();

			mMenuVisible = false;

			Log.i("GetDataSyncAsyncTask--0", "book_fileid" + book_fileid);

			// Sideloaded books and offline starts load at once. Otherwise SYNC_ANNOTATION 0 starts
			// fetching server data and loading together, because execute does not wait. A value of
			// 1 asks first and loads from either button, and other values load without fetching.
			if(!book_fileid.contains("sideload")){
				NetworkStatus networkStatus = new NetworkStatus(this);
				if(networkStatus.getstatus()){
					if(AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 0) == 0){
						Log.i("GetDataSyncAsyncTask", "true");
						new GetDataSyncAsyncTask(this).execute();
						startLoadingProcess();
					}
					else if(AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 0) == 1){
						showAlertForSyncServerWithLocal();
					}
					else{
						startLoadingProcess();
					}
				}
				else{
					startLoadingProcess();
				}
			}
			else{
				startLoadingProcess();
			}
		}
	}

	@Override
	protected void onRestart() {

		super.onRestart();

	}

	/**
	 * Stops the background count and the narration polling, and releases the overlay player if it
	 * is playing. It then runs the same save, brightness and sync steps as the home icon.
	 */
	@Override
	public void onBackPressed() {
		stopBackprocess = true;
		if (timer != null) {
			timer.cancel();
		}
		if (overlaymp != null) {
			if (overlaymp.isPlaying()) {
				overlaymp.stop();
				overlaymp.release();
			}
		}
		try {
			setLastReadBookPage();
			int BackLightValue = preferences.getInt("Originalbrightness", 0);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, BackLightValue);

			NetworkStatus networkinfo = new NetworkStatus(this);

			// As on the home button, the sync menu's SYNC_ANNOTATION decides once something
			// changed: 0 (the default) pushes, 1 asks, anything else just closes. The flag is
			// reset once handled.
			if(!book_fileid.contains("sideload")){

				if(networkinfo.getstatus()){
					if(boolNeedSync){
						if(AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 0) == 0){
							new SyncDataWithServerAsyncTask(this).execute();
						}
						else if(AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 1){
						
							showAlertForSyncLocal2Server();

						}
						else{
							finish();
						}
						boolNeedSync = false;
						}
					else{
						finish();
					}
				}
				else{
					finish();
				}
			}
			else{
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Common.containAudio = false;
		Common.containVideo = false;
	}

	/**
	 * Saves the ranges as one row with book id, total and orientation, such as "1-3,4-8" with
	 * total 8 for PORTRAIT. It is called when the background count finishes. The row is inserted,
	 * not updated.
	 */
	private void StorePageCountValuesToDB() {
		DBHelper dbh = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getWritableDatabase();

		String chapter_page_count = GetConcatenateString();
		
		try {
			ContentValues cv = null;
			cv = new ContentValues();
			cv.put("book_id", preferences.getString("bookid", ""));
			cv.put("chapter_page_count", chapter_page_count);
			cv.put("total_page_count", totalBookPageCount);
			cv.put("orientation", orient_string);
			db.insert("totalpagecount", null, cv);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps the current configuration to orient_string and returns it. Any other orientation value
	 * leaves the previous string in place.
	 */
	public String getOrientation() {
		int curr_orientaion = EpubReaderActivity.this.getResources().getConfiguration().orientation;

		if (curr_orientaion == Configuration.ORIENTATION_LANDSCAPE) {
			orient_string = "LANDSCAPE";
		} else if (curr_orientaion == Configuration.ORIENTATION_PORTRAIT) {
			orient_string = "PORTRAIT";
		}
		return orient_string;
	}

	/**
	 * Joins each range as from-end, separated by commas, so [{1,3},{4,8}] gives "1-3,4-8". An
	 * empty list gives an empty string.
	 */
	private String GetConcatenateString() {
		StringBuilder sb = new StringBuilder();
		String s1 = "";
		String sep = "";
		for (HashMap<String, Integer> s : ChapterPageCount) {
			s1 = String.valueOf(s.get("from")) + "-" + String.valueOf(s.get("end"));
			sb.append(sep).append(s1);
			sep = ",";
		}
		return sb.toString();
	}

	/**
	 * Handles rotation when the manifest lets the activity handle it without being recreated.
	 * Ranges for the new orientation are loaded from the database; if none are stored, the list
	 * stays empty and reloadWebView counts the book again. The chapter is then re-rendered.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Common.setLanguage(EpubReaderActivity.this);
		setConfig(true);
		backProcessRunning = false;

		// The old page position is kept in previousPageIndex before the reset, so it can be
		// restored after the layout changes.
		previousPageIndex = currentPageIndex;
		currentPageIndex = 1;
		// The old chapter page count is the denominator setPageCount uses to rescale
		// previousPageIndex.
		Common.totalPageCount = pageCount;
		backgroundIndex = 0;
		totalBookPageCountChange = totalBookPageCount;

		// Reset so that the total stays 0 when no row exists for the new orientation.
		totalBookPageCount = 0;

		getOrientation();
		try {
			GetTotalPageCountFromDB();
			bookSeekBar.setMax(totalBookPageCount - 1);
			bookSeekBar.setProgress(currentBookPage - 1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initializeRenderWebView();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Asks whether to push local annotations. Yes starts the upload, and No closes the reader.
	 * Cancelling the dialog leaves the reader open.
	 */
	private void showAlertForSyncLocal2Server() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(EpubReaderActivity.this);

			builder.setCancelable(true);

			builder.setMessage(getResources().getString(R.string.syncserver));

			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new SyncDataWithServerAsyncTask(EpubReaderActivity.this).execute();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether to fetch server annotations before the book loads. Both buttons start loading,
	 * and Yes also starts the fetch. Loading starts only from one of the buttons.
	 */
	private void showAlertForSyncServerWithLocal() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(EpubReaderActivity.this);

			builder.setCancelable(true);

			builder.setMessage(getResources().getString(R.string.syncserver));

			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					new GetDataSyncAsyncTask(EpubReaderActivity.this).execute();
					startLoadingProcess();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startLoadingProcess();
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Font size defaults to 30 on tablets and 18 on phones, and the stored brightness is applied
	 * right away. ORIENTATION 0, 1 and 2 request portrait, landscape or sensor rotation; other
	 * values leave rotation as it is.
	 */
	private void getPrefrenceValues() {
		try {
			preferences = AELUtil.getSharedPrefrenceInstance(this);
			if (Common.isTablet(getThis()))
				fontSize = preferences.getInt("fontSize", 30);
			else
				fontSize = preferences.getInt("fontSize", 18);
			book_fileid = preferences.getString("book_id", "");
			bookname = preferences.getString("bookname", "");
			backLightValue = preferences.getFloat("brightness", 0.3f);

			Common.changeBrightness(EpubReaderActivity.this, backLightValue);

			if (AELUtil.getPreference(getThis(), "ORIENTATION", 0) == 0) {

				setPortrait();

			} else if (AELUtil.getPreference(getThis(), "ORIENTATION", 0) == 1) {

				setLandscape();
			} else if (AELUtil.getPreference(getThis(), "ORIENTATION", 0) == 2) {
				setAuto();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the screen size to density-independent units by dividing pixels by density. A 1280
	 * × 800 px screen at density 1.5 is 853 × 533 dp, with a smallest side of 533, so it counts as
	 * a small tablet.
	 */
	private void getDeviceSize() {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final float scaleFactor = metrics.density;
			final int widthInPixels = metrics.widthPixels;
			final int heightInPixels = metrics.heightPixels;
			final float widthDp = widthInPixels / scaleFactor;
			final float heightDp = heightInPixels / scaleFactor;
			final float smallestWidth = Math.min(widthDp, heightDp);

			// devices whose smallest width is at most 720dp count as small tablets
			if (smallestWidth > 720) {
				smallTablet = false;
			} else {
				smallTablet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the selected text and an editable note, both prefilled from preferences. Saving with a
	 * non-empty note calls saveNote and marks annotations for sync; an empty note does nothing. A
	 * high_id left by a clicked annotation turns the negative button into Delete.
	 */
	public void showNoteDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View editView = layoutInflater.inflate(R.layout.dialog_new_note, null);
		final TextView selectNote = (TextView) editView.findViewById(R.id.selectNote);
		final EditText etNote = (EditText) editView.findViewById(R.id.etNote);

		AlertDialog.Builder objAlertDialog = null;

		objAlertDialog = new AlertDialog.Builder(this);
		objAlertDialog.setTitle(getResources().getString(R.string.addnote));

		objAlertDialog.setView(editView);
		objAlertDialog.setCancelable(true);

		final int high_id = preferences.getInt("high_id", -1);
		objAlertDialog.setPositiveButton(getResources().getString(R.string.noteSave), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = etNote.getText().toString();
				String seltext = selectNote.getText().toString();
				if (str.length() > 0) {

					saveNote(str, seltext);

					mMenuVisible = false;
					setVisibleHeaderFooter(View.INVISIBLE);
					boolNeedSync = true;
				}

			}
		});



		selectNote.setText(preferences.getString("selectedaddnotedetails", ""));
		etNote.setText(preferences.getString("addnotedetails", ""));
		etNote.setSelection(etNote.getText().length());

				
		if (high_id > -1) {

			// The stored note text and highlight id are cleared when the dialog is built, not when
			// it is closed. A later dialog therefore starts empty even if this one is dismissed.
			// The id is kept as updatehigh_id, and high_id is captured for the delete handler.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("addnotedetails", "");
			editor.putString("selectedaddnotedetails", "");
			editor.putInt("updatehigh_id", high_id);
			editor.putInt("high_id", -1);

			editor.commit();
			objAlertDialog.setNegativeButton(getResources().getString(R.string.noteDelete), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ReaderDB rdb = new ReaderDB();
					// Deleting removes the database row, then repaints the stored range in the
					// remove style (the night variant on theme 2) so the mark disappears from the
					// page.
					rdb.deleteHighlight(EpubReaderActivity.this, high_id);

					String removeType = HighLightBean.HighLightType.REMOVE.getValue();
					if (AELUtil.getPreference(EpubReaderActivity.this, "THEMES", 0) == 2)
						removeType = HighLightBean.HighLightType.REMOVENIGHT.getValue();

					wvERRenderView.loadUrl("javascript:(function(){setselectionrange(document.body," + preferences.getInt("addnotestartpos", -1) + "," + preferences.getInt("addnoteendpos", -1) + ",'" + removeType + "');})()");

					Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.noteDeleted),Toast.LENGTH_SHORT).show();

					boolNeedSync = true;
				}

			});
		} else {

			objAlertDialog.setNegativeButton(getResources().getString(R.string.noteCancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

		}
		objAlertDialog.show();
	}

	/**
	 * Paints the selection from "addnotestartpos" to "addnoteendpos" as a note. It then either
	 * updates the note text of the highlight stored under "updatehigh_id", which is set when an
	 * existing note was opened, or inserts a new row. A new row gets the id "Android" plus the
	 * current maximum id, and its stored type is NOTE even when the night style was painted. All
	 * pending note preferences are cleared at the end.
	 */
	private void saveNote(String notedText, String selecttext) {
		int notehigh_id = preferences.getInt("updatehigh_id", -1);

		ReaderDB rdb = new ReaderDB();

		Date date = new Date();
		SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = timeFormatter.format(date.getTime());

		Log.i("123", "Old : " + notehigh_id);

		String flag;
		if (AELUtil.getPreference(EpubReaderActivity.this, "THEMES", 0) == 2) {
			flag = HighLightBean.HighLightType.NOTENIGHT.getValue();
		} else {
			flag = HighLightBean.HighLightType.NOTE.getValue();
		}
		wvERRenderView
				.loadUrl("javascript:(function(){setselectionrange(document.body,"
						+ preferences.getInt("addnotestartpos", -1) + ","
						+ preferences.getInt("addnoteendpos", -1) + ",'"
						+ flag + "');})()");

		// −1 means no existing note is open. The value is reset before updating, so the next save
		// inserts.
		if (notehigh_id > -1) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("updatehigh_id", -1);
			editor.commit();

			ContentValues cv = new ContentValues();
			cv.put("note_text", notedText);
			rdb.updateHighlightId(EpubReaderActivity.this, notehigh_id, cv);
			Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.noteUpdated), Toast.LENGTH_SHORT).show();
		} else {
			if (dbHLValue.size() > 0) {
				for (int i = 0; i < dbHLValue.size(); i++) {
					HighLightBean beandel = dbHLValue.get(i);
					rdb.deleteHighlight(EpubReaderActivity.this,
							beandel.getHigh_id());
				}
				dbHLValue.clear();
			}

			int max = rdb.getHighlightMaxId(EpubReaderActivity.this);

			rdb.insertHighlight(
					EpubReaderActivity.this,
					preferences.getInt("addnotestartpos", -1),
					preferences.getInt("addnoteendpos", -1),
					selecttext,
					preferences.getString("bookid", ""),
					preferences.getInt("chapter_index", -1),
					time,
					HighLightBean.HighLightType.NOTE.getValue(),
					notedText, "Android" + max);

			Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.noteCreated), Toast.LENGTH_SHORT).show();
		}

		SharedPreferences.Editor edit_Common = preferences.edit();

		edit_Common.putString("addnotedetails", "");
		edit_Common.putString("selectedaddnotedetails", "");
		edit_Common.putString("addnotetimestamp", "");
		edit_Common.putInt("addnotestartpos", -1);
		edit_Common.putInt("addnoteendpos", -1);
		edit_Common.putInt("high_id", -1);
		edit_Common.commit();
	}

	/**
	 * Share the text using Facebook and Twitter
	 * 
	 * @param text
	 *            The text that are going to share
	 */
	public void showShareDialog(final String text) {

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_share, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(EpubReaderActivity.this).create();
		alertDialog.setTitle(R.string.share);
		alertDialog.setView(layout);
		alertDialog.setCancelable(true);

		 // The quote is cut to its first 140 characters and followed by the book title and app
		 // name. The Twitter button then checks the whole message, so a quote whose message
		 // reaches 140 characters or more is refused with a toast.
		 final String content = "\""
                 + text.substring(0, Math.min(text.length(), 140))
                 + "\" from "
                 + AELUtil
                 .getSharedPrefrenceInstance(EpubReaderActivity.this)
                 .getString("booktitle", "").replace(".epub", "")
                 .replace(".pdf", "") + " with "
                 + getResources().getString(R.string.app_name)	
                 + " Reader for Android http://" + getResources().getString(R.string.url);

         Button bFacebook = (Button) layout.findViewById(R.id.bFacebook);
         Button bTwitter = (Button) layout.findViewById(R.id.bTwitter);

         // Facebook posts only when online; the dialog closes in either case.
         bFacebook.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 
            	 NetworkStatus net = new NetworkStatus(EpubReaderActivity.this);
		 		if (net.getstatus()) {
                 
                 Log.i("fbtest", "xxx::" + content);
                 new FacebookPost(EpubReaderActivity.this, content, "");
		 		}
            
		 		else {
                     new AlertDialog.Builder(EpubReaderActivity.this)
                             .setMessage(R.string.unabletoconnect)
                             .setNeutralButton("ok", null).show();
                 }
                 
                 alertDialog.dismiss();
			}
		});
         
         bTwitter.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (content.length() < 140) {
                     NetworkStatus twitterNet = new NetworkStatus(EpubReaderActivity.this);
                     if (twitterNet.getstatus()) {
                         new Twitter(EpubReaderActivity.this, content, "");
                     } else {
                         new AlertDialog.Builder(EpubReaderActivity.this)
                                 .setMessage(R.string.unabletoconnect)
                                 .setNeutralButton("ok", null).show();
                     }
                 } else {
                     Toast.makeText(EpubReaderActivity.this, "Tweet Exceeds Character Limit!", Toast.LENGTH_SHORT).show();
                 }

                 alertDialog.dismiss();
             }
         });

		alertDialog.show();
	}

	/**
	 * Show the reader Brightness window
	 */
	protected void showBrightnessSettings() {

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_brightness, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.childBrightness);
		alertDialog.setView(layout);
		alertDialog.setCancelable(true);
		alertDialog.getWindow().setLayout(600, 400);

		final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekBar1);
		seekbar.setMax(100);

		// Get the current window attributes
		WindowManager.LayoutParams layoutParams = getWindow()
				.getAttributes();
		
		// Saved brightness, or the window's current brightness
		float f  = preferences.getFloat("brightness", layoutParams.screenBrightness);
		
		// Brightness from 0 to 1 maps to slider positions 0 to 100, so 0.3 shows as 30.
		int progressvalue = (int) (f * 100);
		
		seekbar.setProgress(progressvalue);
		
		// To change the brightness according to the seekbar
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// The value is stored and the dialog closed as soon as the finger lifts.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Save the brightness value in preferences
				SharedPreferences.Editor editor = preferences.edit();
				editor.putFloat("brightness", backLightValue);
				editor.commit();
				alertDialog.dismiss();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress >= 15) {
					seekbar.setProgress(progress);
				}
				// Each move applies progress / 100 to this window only, so 45 becomes 0.45. The
				// system setting is not changed here.
				backLightValue = (float) progress / 100;
				// Get the current window attributes
				WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
				// Set the brightness of this window
				layoutParams.screenBrightness = backLightValue;
				// Apply attribute changes to this window
				getWindow().setAttributes(layoutParams);
			}
		});

		alertDialog.show();

	}

	/**
	 * Show search dialog for search text
	 */
	private void showSearchDialog() {

		// Search runs in the separate search view. The menu allows it only once page counting is
		// done.
		new TextHighlightActivity(EpubReaderActivity.this,
				wvERRenderViewSearch);

	}

	/*----------------- Epub Specific Functionalities --------------------*/

	/**
	 * Display the TOC contents as a dialog
	 */
	protected void showTOCDialog() {

		// Builds a three-tab dialog of bookmarks, annotations and chapters, each with an
		// empty-state text. Clicking an entry sets index (and strAnchor for anchors) and
		// re-renders. Each tab panel is sized to the screen height minus 200 px.
		try {
			LayoutInflater factory = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View editView = factory.inflate(R.layout.dialog_toc, null);
			final AlertDialog alert = new AELUtil.AELCustomDialog(getThis(), editView);

			TabHost tabs = (TabHost) editView.findViewById(R.id.tabhost);
			tabs.setup();

			TabHost.TabSpec spec1 = tabs.newTabSpec(getResources().getString(R.string.titleofcontent));
			spec1.setIndicator(getResources().getString(R.string.titleofcontent));
			spec1.setContent(R.id.relativeLayout2);
			tabs.addTab(spec1);
			
			
			
			// Bookmark list
			ListView bookmark_listView = (ListView) tabs
					.findViewById(R.id.lvTOCBookmark);
			TextView emptyView = (TextView) tabs.findViewById(R.id.empty1);
			emptyView.setText(getResources().getString(R.string.no_bookmark_found));
			bookmark_listView.setEmptyView(emptyView);
			
			
			ArrayList<Object> itemList = new ArrayList<Object>();
			itemList.clear();
			BookmarkAdapterEpub adapter = null;

			// The adapter stays null when there are no bookmarks. The empty view is shown then, so
			// there is no item to click.
			if (getBookmarkDetails(itemList)) {
				if (itemList.size() > 0) {
					adapter = new BookmarkAdapterEpub (this, itemList);
					bookmark_listView.setAdapter(adapter);

				}
			}
			
			bookmark_listView
			.setOnItemClickListener(new ListClickListener(adapter,
					alert));

			
			// Highlight list
			TabHost.TabSpec specHigh = tabs.newTabSpec(getResources().getString(R.string.annotation));
			specHigh.setIndicator(getResources().getString(R.string.annotation));
			specHigh.setContent(R.id.relativeLayouthl);
			tabs.addTab(specHigh);

			
			final ListView highlight_listView = (ListView) tabs
					.findViewById(R.id.lvTOCHighlight);
			TextView highemptyView = (TextView) tabs.findViewById(R.id.emptyHigh);
			highemptyView.setText(getResources().getString(R.string.no_annotation_found));
			highlight_listView.setEmptyView(highemptyView);
			
			ReaderDB rdb = new ReaderDB();
			itemListHL.clear();
			itemListHL = rdb.getHighlightForToc(
					EpubReaderActivity.this,
					preferences.getString("bookid", ""));
			if (itemListHL.size() > 0) {

				HighLightTocAdapter hladapter = new HighLightTocAdapter(
						EpubReaderActivity.this, itemListHL);

				highlight_listView.setAdapter(hladapter);

			}
			highlight_listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Jumping to an annotation reloads its chapter and scrolls to an
							// element id made of "h" (highlight) or "n" (note) followed by the
							// start offset. For a note, its texts, id and range are stored and
							// NoteClick is set, so goToPage reopens the note dialog once the page
							// is shown.
							HighLightBean selectedhl = itemListHL
									.get(position);
							
							  index = selectedhl.getChapter_id();
							 
								if(selectedhl.getType() == HighLightBean.HighLightType.HIGHLIGHT)
								{
							strAnchor =	"h" + selectedhl.getStartpos();
								}
								else if(selectedhl.getType() == HighLightBean.HighLightType.NOTE)
								{
									strAnchor =	"n" + selectedhl.getStartpos();
									SharedPreferences.Editor edit_Common = preferences.edit();
									edit_Common.putString("selectedaddnotedetails", selectedhl.getSelectedtext());
									edit_Common.putString("addnotedetails", selectedhl.getNotetext());
									edit_Common.putInt("high_id", selectedhl.getHigh_id());
									edit_Common.putInt("addnotestartpos", selectedhl.getStartpos());
									edit_Common.putInt("addnoteendpos", selectedhl.getEndpos());
									edit_Common.putBoolean("NoteClick", true);
									edit_Common.commit();
								}
							  alert.dismiss();
							  reloadWebView();

						}
					});
			

			// Chapter list
			TabHost.TabSpec spec21 = tabs.newTabSpec(getResources().getString(R.string.bookmark));
			spec21.setIndicator(getResources().getString(R.string.bookmark));
			spec21.setContent(R.id.relativeLayout1);
			tabs.addTab(spec21);

			ListView listView = (ListView) tabs
					.findViewById(R.id.lvTOCChapters);
			ItemsAdapter itemsAdapter = new ItemsAdapter(this,
					R.layout.view_toc_list_item, chapterNames, mediaUrl);
			TextView emptyView1 = (TextView) tabs.findViewById(R.id.empty2);
			emptyView1.setText(getResources().getString(R.string.no_toc_found));
			listView.setEmptyView(emptyView1);
			listView.setAdapter(itemsAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// TOC hrefs are compared with chapter paths after backslashes become slashes.
					// "Text/ch2.xhtml#sec1" splits into path "Text/ch2.xhtml" and anchor "sec1",
					// and a '#' at position 0 counts as no anchor. A matched chapter opens at page
					// 1, with its book page set to the range start. With no match, the current
					// chapter is reloaded.
					String tempid = tocLinks.get(position);
					tempid = tempid.replace("\\", "/");
					
					int found = tempid.indexOf('#');
					
					Log.i("TOC CLICK", tempid + "-" + found);
					if (found > 0) {
						
						String url = tempid.substring(0, found);
						
						for (int i = 0; i < links.length; i++) 
						{
							String linkvalue = links[i];
							linkvalue = linkvalue.replace("\\", "/");
							if (linkvalue.equals(url)) 
							{
								strAnchor = tempid.substring(found + 1, tempid.length()); 
									index = i;
									 pageCount = 0;
									 currentPageIndex = 1;
									if (ChapterPageCount.size() != 0
											&& index < ChapterPageCount.size())
									{
										int from = ChapterPageCount.get(index).get("from");
										currentBookPage = from;
									}
							}

						}
						preferences.edit().putBoolean("tocfunc",true).commit();

					} else {
						String url = tempid;
						Log.i("TOC CLICK", "" + tempid);
						for (int i = 0; i < links.length; i++) 
						{
							String linkvalue = links[i];
							linkvalue = linkvalue.replace("\\", "/");
							if (linkvalue.equals(url)) 
							{
									index = i;
									pageCount = 0;
									currentPageIndex = 1;
									if (ChapterPageCount.size() != 0
											&& index < ChapterPageCount.size())
									{
										int from = ChapterPageCount.get(index).get("from");

										currentBookPage = from;
								
									}
							}
						}
						preferences.edit().putBoolean("tocfunc",true).commit();
					}
					
					alert.dismiss();
					reloadWebView();
				}

			});

			RelativeLayout rl1 = (RelativeLayout) editView
					.findViewById(R.id.relativeLayout1);
			RelativeLayout rl2 = (RelativeLayout) editView
					.findViewById(R.id.relativeLayout2);
			RelativeLayout rlhl = (RelativeLayout) editView
					.findViewById(R.id.relativeLayouthl);

			DisplayMetrics metrics = this.getResources().getDisplayMetrics();

			int height = metrics.heightPixels;

			rl1.getLayoutParams().height = height - 200;
			rl2.getLayoutParams().height = height - 200;
			rlhl.getLayoutParams().height = height - 200;

			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every addnote row of the book into NotesBean items, all titled "Chapter ". Returns
	 * true only when at least one row was read.
	 */
	private boolean getNotesDetails(ArrayList<Object> itemList) {
		boolean state = false;
		try {

			DBHelper dbh = new DBHelper(EpubReaderActivity.this, LektzDB.DB_NAME, null,
					LektzDB.DB_VERSION);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = db.rawQuery("select * from addnote where book_id=?",
					new String[] { preferences.getString("bookid", "") });

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					String titlename = "Chapter ";
					
					addObjectToNoteList(itemList,
							c.getInt(c.getColumnIndex("page_number")),
							c.getInt(c.getColumnIndex("total_page")),
							c.getInt(c.getColumnIndex("chapter_id")),
							c.getString(c.getColumnIndex("book_title")),
							titlename, 
							c.getString(c.getColumnIndex("add_note")), 
							c.getInt(c.getColumnIndex("addnote_id"))
							);
				} while (c.moveToNext());
				state = true;
			}

			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	private void addObjectToNoteList(ArrayList<Object> itemList, int pagenumber,
			int totalpage, int chapterindex, String chaptername,
			String titlename, String text, int noteid) {
		try {
			NotesBean bean = new NotesBean();
			bean.setPagenumber(pagenumber);
			bean.setTotalpage(totalpage);
			bean.setChapterindex(chapterindex);
			bean.setChaptername(chaptername);
			bean.setTitlename(titlename);
			bean.setNoted_text(text);
			bean.setAddnote_id(noteid);
			itemList.add(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the book's bookmarks, each titled with the percentage of its chapter where it was set:
	 * page 3 of 8 shows "37.5% ". Returns true only when rows were found. Failures are printed,
	 * and the list keeps the items added so far.
	 */
	private boolean getBookmarkDetails(ArrayList<Object> itemList) {
		boolean state = false;
		try {

			DBHelper dbh = new DBHelper(EpubReaderActivity.this, LektzDB.DB_NAME, null,
					LektzDB.DB_VERSION);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = db.rawQuery("select * from bookmark where book_id=?",
					new String[] { preferences.getString("bookid", "") });

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {

					
					float percent = ((float)c.getInt(c
							.getColumnIndex("page_number")) / (float)c.getInt(c 
							.getColumnIndex("total_page")))*100;
					DecimalFormat dec = new DecimalFormat("##.##");
			
					String titlename =  dec.format(percent)+ "% ";

					// Columns by position: page, total pages, chapter, chapter title, date
					addObjectToList(
							itemList,
							c.getInt(2),
							c.getInt(5),
							c.getInt(1),
							c.getString(6),
							titlename,
							c.getString(4));
				} while (c.moveToNext());
				state = true;
			}

			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	private void addObjectToList(ArrayList<Object> itemList, int pagenumber,
			int totalpage, int chapterindex, String chaptername,
			String titlename, String dattime) {
		try {
			BookmarkBean bean = new BookmarkBean();
			bean.setPagenumber(pagenumber);
			bean.setTotalpage(totalpage);
			bean.setChapterid(chapterindex);
			bean.setChapter_title(chaptername);
			bean.setTitlename(titlename);
			bean.setDattime(dattime);
			itemList.add(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads preferences and sets the title. On small tablets the name cached by
	 * getPrefrenceValues is used; otherwise the current "bookname" preference is used.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			preferences = AELUtil.getSharedPrefrenceInstance(this);
			if (smallTablet) {
				tvERTitle.setText(bookname.trim());
			} else {
				tvERTitle.setText(preferences.getString("bookname", "").trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load the TOC entries and content links, then render the book
	 */
	public void startLoadingProcess() {
		// Fills the TOC lists and the links, chapterIDs and Common.links arrays from the book
		// parsed into Common. It then reads stored page ranges for this orientation, restores the
		// saved position on the first call and renders the current chapter.
		try {
			
			for (int i = 0; i < Common.tocContents.size(); i++) 
			{

				TocBean bean = (TocBean) Common.tocContents.get(i);
				chapterNames.add(bean.getKey());
				// The map key drops any anchor, so all TOC entries pointing into one chapter file
				// share a key and the last entry's title wins.
				linkAndChapter.put(bean.getValue().split("#")[0], bean.getKey());
				tocLinks.add(bean.getValue());
			}

			chapterIDs = new String[Common.bookContents.size()];
			links = new String[Common.bookContents.size()];
			Common.links = new String [Common.bookContents.size()];
			for (int i = 0; i < Common.bookContents.size(); i++) 
			{
				ContentBean bean = (ContentBean) Common.bookContents.get(i);

				// Chapters whose ID has a media overlay are listed for the chapter tab's adapter.
				if (Common.mediaOverlayContents.containsKey(bean.getID())) {
					mediaUrl.add(bean.getURL());
				}

				chapterIDs[i] = bean.getID();

				String url = bean.getURL();

				links[i] = url;
				Common.links[i] = url;
			}

			try 
			{
				GetTotalPageCountFromDB();
				// The last read page is restored only while restoreLastReadPage is true.
				if (restoreLastReadPage) {
					getLastReadBookPage();
				}
				
				// Progress is 0-based, so page 1 of an 8-page book is progress 0 of maximum 7.
				// Before the book has been counted, the total here is 0.
				bookSeekBar.setMax(totalBookPageCount - 1);
				bookSeekBar.setProgress((currentBookPage - 1));
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}

			initializeRenderWebView();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get the total book page count from DB
	 */
	private void GetTotalPageCountFromDB() {
		
		// Rebuilds ChapterPageCount from the rows matching book id and orientation, so "1-3,4-8"
		// becomes two ranges. If several rows match, the last row's total wins while the ranges of
		// all rows are appended. With no row, the list stays empty and totalBookPageCount keeps
		// its value.
		DBHelper dbh = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);  
		SQLiteDatabase db = dbh.getReadableDatabase();

		Cursor c = db.rawQuery("select * from totalpagecount where book_id=? and orientation=?",
				new String[] { preferences.getString("bookid", ""), String.valueOf(orient_string) });
		ChapterPageCount.clear();
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				totalBookPageCount = c.getInt(c.getColumnIndex("total_page_count"));

				String[] array = c.getString(c.getColumnIndex("chapter_page_count")).split(",");
				for (int i = 0; i < array.length; i++) {
					HashMap<String, Integer> hmap = new HashMap<String, Integer>();
					String[] hmaparray = array[i].split("-");
					hmap.put("from", Integer.parseInt(hmaparray[0]));
					hmap.put("end", Integer.parseInt(hmaparray[1]));
					ChapterPageCount.add(hmap);
				}
			} while (c.moveToNext());

		}

		c.close();
		db.close();

	}// of GetTotalPageCountFromDB() method

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {

		// Every touch reaches the views first and then the gesture detector, even when a view
		// consumed it. That is why button touches set confirmbuttonclick. The result is always
		// false.
		try {
			super.dispatchTouchEvent(e);
			gestureDetector.onTouchEvent(e);
			e.getAction();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;

	}// of dispatchTouchEvent(MotionEvent e) method

	/**
	 * Intialize the web view with normal page presentation
	 */
	public void initializeRenderWebView() {
		// Clears both views and applies fontSize before reloading the chapter. After a list jump
		// from another chapter, the book page is first recomputed for the current chapter: page 2
		// of a chapter starting at book page 10 gives 11.
		try {
			wvERRenderView.clearCache(true);
			wvERRenderView.clearHistory();
			wvERRenderView.clearView();
			wvERRenderView.getSettings().setDefaultFontSize(fontSize);
			
			wvERRenderViewBackground.stopLoading();
			wvERRenderViewBackground.clearCache(true);
			wvERRenderViewBackground.clearHistory();
			wvERRenderViewBackground.clearView();
			wvERRenderViewBackground.getSettings().setDefaultFontSize(fontSize);
			
			if(bookmarkIndex != -1 && bookmarkIndex!=index){
				for(int i=0;i<ChapterPageCount.size();i++){
					int from=0;
					HashMap<String, Integer> hashMap = ChapterPageCount.get(i);
					from=hashMap.get("from");
				if(i==index){
						currentBookPage=currentPageIndex-1+from;
				}
				}
				reloadWebView();
			}
			else{
				reloadWebView();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}// Of initializeRenderWebView() method

	/**
	 * Scrolls the render view to the given inner page index.
	 * 
	 * @param pageIndex
	 *            Get the lement inner page index
	 */
	public void goToInnerPage(int pageIndex) {
		// Zero-based counterpart of the scroll in goToPage: index 0 is the chapter's first page.
		int moveWidth = pageIndex * (wvERRenderView.getWidth() + columnGap);
		wvERRenderView.scrollTo(moveWidth, 0);
	}// of goToInnerPage(int pageIndex) method

	/**
	 * Shows the given page of the current chapter and updates the page
	 * counter.
	 * 
	 * @param pageIndex
	 *            - The page index value which has to be go.
	 */
	 public void goToPage(int pageIndex) {

			// Scrolls to the 1-based page at (page − 1) × (width + columnGap); page 3 in a 600 px
			// view goes to 1240 px. Page 0 is treated as 1. It then updates the book page from the
			// chapter's range, updates counter and seek bar once counting is done, and refreshes
			// the bookmark button. A pending NoteClick opens the note dialog once.
			wvERRenderView.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.INVISIBLE);

			if (pageIndex == 0)
				pageIndex = 1;

			currentPageIndex = pageIndex;
			
			nowatpage = currentPageIndex;
			nowatpagewidth = wvERRenderView.getWidth() * nowatpage;

			// ------------------------------------------------------------------
			int moveWidth = (pageIndex - 1)	* (wvERRenderView.getWidth() + columnGap);
			AELUtil.log("MoveWidth: "+ moveWidth);
			// ------------------------------------------------------------------
			if (AELUtil.getPreference(getThis(), "TRANSITION", 0) == 0)
				wvERRenderView.scrollTo(moveWidth, 0);
			else {
				// ------------------------------------------------------------------
				if (AELUtil.getPreference(getThis(), "THEMES", 0) == 0)
					viewFade.setBackgroundColor(Color.WHITE);
				else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 1)
					viewFade.setBackgroundColor(Color.parseColor("#eae6db"));
				else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 2)
					viewFade.setBackgroundColor(Color.BLACK);
				// ----------------------------------------------------------------
				viewFade.setVisibility(View.VISIBLE);
				// The fade overlay, colored like the theme's page, is shown, the page is moved
				// under it and the animation started. The animation listener hides the overlay
				// when the animation ends.
				wvERRenderView.scrollTo(moveWidth, 0);
				viewFade.startAnimation(animation);
				viewFade.setVisibility(View.INVISIBLE);

			}

			if (ChapterPageCount.size() != 0 && index < ChapterPageCount.size()) {
				int from = 0;
				HashMap<String, Integer> hashMap = ChapterPageCount.get(index);
				from = hashMap.get("from");
				// The first page maps to the range start and later pages to page − 1 + from, so
				// page 4 of a chapter starting at 9 is book page 12.
				if(currentPageIndex==1){
					currentBookPage=from;
				}
				else{
				currentBookPage = currentPageIndex - 1 + from;
				}
			}

			if (totalBookProgress.getVisibility() == View.INVISIBLE) {

				tvERPageCount.setVisibility(View.VISIBLE);
				tvERPageCount.setText(currentBookPage + " "+ this.getResources().getString(R.string.of) + " "+ totalBookPageCount);
				bookSeekBar.setProgress(currentBookPage - 1);

			}// if
			
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			loaded = true;
			
			CheckBookMark(); 
			
			tooltipRL.setVisibility(View.INVISIBLE);	
			
			// Set by an annotation click, so the note dialog appears over the note's page instead
			// of before the chapter loads.
			if(preferences.getBoolean("NoteClick", false)){
				preferences.edit().putBoolean("NoteClick", false).commit(); 
				showNoteDialog();	
			}
			
		}// of goToPage(int pageIndex) method

	/**
	 * Resolves an internal link to its chapter and, if present, its anchor.
	 * 
	 * @param linkUrl
	 *            Contains the href link value of selected element
	 */
	public void InnerLinkProcessing(String linkUrl) {
		String tempid = "";
		tempid = linkUrl;
		String url="";
		int found = tempid.indexOf('#');
		if(found>0){
			url=tempid.substring(0, found);
			for (int i = 0; i < links.length; i++) {
				final String linkValue = "file://"
						+ links[i].replace("\\", "/");
				if (linkValue.equals(decodeURL(url))) {
					strAnchor=tempid.substring(found+1, tempid.length());
					index = i;
					
					pageCount=0;
					
					currentPageIndex = 1;

					if (ChapterPageCount.size() != 0
							&& index < ChapterPageCount.size()) {
						int from = 0;
						HashMap<String, Integer> hashMap = ChapterPageCount.get(index);
						from = hashMap.get("from");
						currentBookPage = from;
					}
				}
			}// of for
			
		}else{
			url=tempid;
			for (int i = 0; i < links.length; i++) {
				final String linkValue = "file://"
						+ links[i].replace("\\", "/");
				if (linkValue.equals(decodeURL(url))) {
					
					index = i;
					
					pageCount=0;
					currentPageIndex = 1;

					if (ChapterPageCount.size() != 0
							&& index < ChapterPageCount.size()) {
						int from = 0;
						HashMap<String, Integer> hashMap = ChapterPageCount
								.get(index);
						from = hashMap.get("from");
						currentBookPage = from;
					}
				}
			}// of for
		}
	}

	/**
	 * Removes every row of the named table. RenderAsyncTask clears the media tables this way
	 * before each decrypted chapter.
	 */
	public void delete(String tablename) {
		try {
			DBHelper dbh = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);  
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.execSQL("delete from " + tablename);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To reload the web view with the content of the current chapter
	 */
	public void reloadWebView() {
		// Loads the chapter at index into the visible view and, when no ranges exist and no count
		// is running, starts the background count at chapter 0. Encrypted books go through
		// RenderAsyncTask, which repeats these steps after decrypting. The chapter becomes visible
		// only when setPageCount reports its pages.
		String temp = "";
		hasAudio = false;
		Log.i("123", "Font : 6 -> ");
		completed = false; 
		// Narration from the previous chapter stops before the new one loads.
		if (overlaymp != null)
			overlaymp.reset();
		// -------------------------------------------------------
		wvERRenderView.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		// -------------------------------------------------------
		if(AELUtil.getPreference(getThis(), "FONT_STYLE", 0)==4){ 
			Log.i("MON_FontStyle", "DroidNaskh");
			IMAGE_RESIZE="<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }"
				+ "img { max-width: 80%; max-height: 80%; }"
				+ "body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { "
				+ "\t\tline-height: 1.5em !important; "
				+ "margin: 0px !important; padding: 0px !important; }"
    			+ "@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/DroidPersianNaskh-Regular.ttf\") }"
    			+ "body,p,div,ol,ul,span,table,tr,td,h1,h2,h3,h4,h5,h6,title,article,footer,header,section {"
                + "       font-family: MyFont !important; } </style>";
        }else if(AELUtil.getPreference(getThis(), "FONT_STYLE", 0)==5){
        	Log.i("MON_FontStyle", "Tahoma");
   			IMAGE_RESIZE="<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }"
			+ "img { max-width: 80%; max-height: 80%; }"
			+ "body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { "
			+ "\t\tline-height: 1.5em !important; "
			+ "margin: 0px !important; padding: 0px !important; }"
   			+ "@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/Tahoma.ttf\") }"
   			+ "body,p,div,ol,ul,span,table,tr,td,h1,h2,h3,h4,h5,h6,title,article,footer,header,section {"
            + "       font-family: MyFont !important; } </style>";
        }else if(AELUtil.getPreference(getThis(), "FONT_STYLE", 0)==6) {
        	Log.i("MON_FontStyle", "MitraBd");
   			IMAGE_RESIZE="<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }"
			+ "img { max-width: 80%; max-height: 80%; }"
			+ "body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { "
			+ "\t\tline-height: 1.5em !important; "
			+ "margin: 0px !important; padding: 0px !important; }"
   			+ "@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/MitraBd.ttf\") }"
   			+ "body,p,div,ol,ul,span,table,tr,td,h1,h2,h3,h4,h5,h6,title,article,footer,header,section {"
            + "       font-family: MyFont !important; } </style>";
        }else if(AELUtil.getPreference(getThis(), "FONT_STYLE", 0)==7) {
        	Log.i("MON_FontStyle", "zar");
   			IMAGE_RESIZE="<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }"
			+ "img { max-width: 80%; max-height: 80%; }"
			+ "body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { "
			+ "\t\tline-height: 1.5em !important; "
			+ "margin: 0px !important; padding: 0px !important; }"
   			+ "@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/Zar.ttf\") }"
   			+ "body,p,div,ol,ul,span,table,tr,td,h1,h2,h3,h4,h5,h6,title,article,footer,header,section {"
            + "       font-family: MyFont !important; } </style>";
        }
        
        else{
           	// FONT_STYLE 4 to 7 above embed a bundled font through @font-face. Other values get
           	// this plain style, and styles 1 to 3 are applied after load by the page-finished
           	// handlers.
           	IMAGE_RESIZE="<style>* { -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }"
    			+ "img {"
    			+ "max-width: 80%;"
    			+ "max-height: 80%;"
    			+ "}"
    			+ "body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer { line-height: 1.5em !important; }"
    			+ "body,p,div,span,h1, h2, h3, h4, h5, h6,header,section,footer {"
    			+ "margin: 0px !important; padding: 0px !important;"
    			+ "}"
                + "</style>";
          }
		// -------------------------------------------------------
		SharedPreferences.Editor editor = preferences.edit();
		// saveNote takes the chapter of a new note from this value.
		editor.putInt("chapter_index", index).commit();
		// -------------------------------------------------------
		ReaderDB rdb = new ReaderDB();
		// Highlights are loaded now and painted by setPageCount once the chapter is laid out.
		storedHL = rdb.getHighlight(this, book_fileid, index);
		
		checkBookmarkPage = new CheckBookmarkedPage(this, preferences.getString("bookid", ""), index);
		
		if(preferences.getString("aelid", "").length()>0){
			new RenderAsyncTask().execute();
		}
		else
		{
		try {
			// A negative index falls back to the first chapter.
			if (index < 0)
				index = 0;
			
			Log.i("Length", "AA:" + links.length);
			File file = new File(links[index].replace("\\", "/"));

			// Chapters over 512 KiB get a measuring delay of 1000 ms.
			if (file.length() > 0x80000L)
                timeDelay = 1000;
			
			Log.i("CurrentPageIndex", currentPageIndex + "   " + index);
			final File f = new File(urldecodertext(links[index].replace("\\","/")));
			chapterpath=f.getParent();
			Log.i("chapterpath", "AA:" + chapterpath);
			Log.i("DD", "Link : " + links[index].replace("\\", "/"));
			
			temp = new ReadFile().getFileSideContent(links[index].replace("\\", "/"));
			temp=temp .replace( "href=\"#", "href=\""+ f .getName ()+ "#" );
			Log.i("temp", "AA:" + temp);

			wvERRenderView.loadDataWithBaseURL("file://" + f.getParent()+ "/",
					IMAGE_RESIZE + temp, "text/html", "UTF-8", null);

			// Only a render that finds the ranges empty starts a count. While a count is running,
			// chapter loads leave it alone.
			if (backProcessRunning == false) {
				
				if (ChapterPageCount.size() == 0) {

					// Start counting pages of the whole book in the offscreen view
					stopBackprocess = false;
					backProcessRunning = true;
					backgroundIndex = 0;
					pageCount=0;
					
					totalBookProgress.setVisibility(View.VISIBLE);
					bookSeekBar.setVisibility(View.INVISIBLE);
					totalBookProgress.setMax(links.length);
					
					tvERPageCount.setVisibility(View.INVISIBLE);
					
					final File f1 = new File(urldecodertext(links[backgroundIndex].replace("\\","/")));
					String temp1 = new ReadFile().getFileSideContent(links[backgroundIndex].replace("\\", "/"));
					temp1=temp1.replace( "href=\"#", "href=\""+ f1.getName ()+ "#");
					wvERRenderViewBackground.loadDataWithBaseURL("file://"+ f1.getParent() + "/", IMAGE_RESIZE+ temp1, "text/html","UTF-8", null);
					
					backgroundIndex++;
					AELUtil.log("Backgournd : "+backgroundIndex);

				} else {
					// Ranges already exist, so background measuring is halted and the counter is
					// shown.
					stopBackprocess = true;
					if (totalBookProgress.getVisibility() == View.INVISIBLE) {
						tvERPageCount.setVisibility(View.VISIBLE);
						tvERPageCount.setText(currentBookPage + " "+ this.getResources().getString(R.string.of) + " "+ totalBookPageCount);
						bookSeekBar.setVisibility(View.VISIBLE);
					}// if
				}
			}// of if

		} catch (Exception e) {
			e.printStackTrace();
		}
		}

		// Opens the options menu once, after the first load.
		if (!firstClickOfOptionMenu) {
			firstClickOfOptionMenu = true;
			openOptionsMenu();
		}// of if
		expandAdapter.notifyDataSetChanged();

	}// of reloadWebView() method

	/**
	 * Decodes %xx escapes as UTF-8, and a "+" also becomes a space. An empty string would come
	 * back only if UTF-8 were unsupported, which the Java platform guarantees it is not.
	 */
	public String urldecodertext(String text) {
		String s = "";
		try {
			s = URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); 

		}
		return s;

	}

	/**
	 * Replaces each <video> element with a clickable poster image and an init<N>() script, with N
	 * continuing from videoCount, so a tap reaches JavaScriptInterface.showToast. The rewritten
	 * text is returned only when the page has a closing </html> tag and at least one video.
	 * Otherwise the content from ReadFile is returned unchanged, with its line breaks.
	 */
	public String videoTagConversion(String temp1, String filePath,String filePath1) {
		
		ReadFile pageSplitVideo = new ReadFile();
		String inBuf = pageSplitVideo.getFileCloudContent(temp1);
		
		// Matches a full <video>…</video> element or a self-closing one. The dot does not match
		// line breaks, hence the masking below.
		Pattern p = Pattern.compile("<video.*?</video>|<video.*? [^/]+/>");
		Pattern pHtml = Pattern.compile("</html>");
		// Line breaks are masked so that the patterns can match across lines
		String inBuf1 = inBuf.replaceAll(System.getProperty("line.separator"), "lineespacee");
		
		Matcher m = p.matcher(inBuf1);
		Matcher mHtml = pHtml.matcher(inBuf1);
		StringBuffer sb = new StringBuffer();
		// A poster set in posterImage is used; otherwise the bundled video icon is used.
		if (this.posterImage.length() != 0)
			posterImagValue = posterImage;
		else
			posterImagValue = "file:///android_asset/video92.png";
		
		this.videoFlag = false;

		while (m.find()) {
			videoCount = videoCount + 1;
			videoFlag =true;
			m.appendReplacement(
					sb,
					"<div style='text-align:center'>\n"+
	        		"<a href='javascript:return init" + videoCount + "();'>\n"+
	        		"<img id='aelvideo" + videoCount + "' src='"+ posterImagValue + "' bookname='"+ bookname + "'" +
	        		"chapname='"+ filePath	+ "' videonum='"+ videoCount +"' onclick='javascript:return init" + videoCount + "();'/></a>\n" +
					"<p style='color:green;'>Click the image to play the video</p></div>\n");
			gethtml(videoCount);
			sb.append(this.PAGE_HTML);
		}
		// appendTail adds the text after the last match, and then the line-break masking is
		// undone.
		if (mHtml.find() == true && videoFlag) {
			m.appendTail(sb);
			inBuf = sb.toString();
			inBuf = inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
		}
		return inBuf;
	}// of videoTagConversion(String temp1, String filePath, String filePath1) method

	/**
	 * Builds the script for video number N. It reads chapter, book, number and image source from
	 * the element aelvideoN and sends them joined by "/////". The result is left in PAGE_HTML for
	 * the caller to append.
	 */
	public void gethtml(int videoNumber) {
		this.PAGE_HTML = "\n<script type='text/javascript'>\n"
		+ " function init"
		+ videoNumber
		+ "(){\n var imgPath=document.getElementById('aelvideo"
		+ videoNumber
		+ "');\n"
		+ " var chapName=imgPath.getAttribute('chapname');\n"
		+ " var bookName=imgPath.getAttribute('bookname');\n"
		+ " var videoNum=imgPath.getAttribute('videonum');\n"
		+ " var imgVal=imgPath.getAttribute('src');\n" 
		+ " AndroidFunction.showToast(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal);\n}\n" 
		+ "</script>";

	}// of gethtml(int videoNumber) method

	/**
	 * Audio counterpart of videoTagConversion: each <audio> element becomes the bundled audio icon
	 * plus an initAudio<N>() script, numbered from audioCount.
	 */
	public String audioTagConversion(String temp1, String filePath,String filePath1) {

		ReadFile pageSplitAudio = new ReadFile();
		String inBuf = pageSplitAudio.getFileCloudContent(temp1);
		
		Pattern pAudio = Pattern.compile("<audio.*?</audio>|<audio.*? [^/]+/>");
		Pattern pHtml = Pattern.compile("</html>");
		// Line breaks are masked so that the patterns can match across lines
		String inBuf1 = inBuf.replaceAll(System.getProperty("line.separator"),"lineespacee");
		
		Matcher mAudio = pAudio.matcher(inBuf1);
		Matcher mHtml = pHtml.matcher(inBuf1);
		StringBuffer sb = new StringBuffer(4096);
		audioFlag = false;	
		while (mAudio.find()) {
			audioCount = audioCount + 1;
			audioFlag =true;
			mAudio.appendReplacement(sb,
				"<div>" +
				" <a href='javascript:return initAudio"+audioCount + "();'>" +
				" <img bookname='"+ bookname + "' id='aelaudio"+ audioCount + "' src='file:///android_asset/audio48.png' chapname='"+
				filePath+ "' " +" videonum='"+ audioCount + "' onclick='javascript:return initAudio"+audioCount + "();'/></a>"+
				"</div>");
			gethtmlAudio(audioCount); 
			sb.append(this.PAGE_HTML1);
		}
		if (mHtml.find() == true && audioFlag) {
			mAudio.appendTail(sb);
			inBuf = sb.toString();
			inBuf = inBuf.replaceAll("lineespacee",System.getProperty("line.separator"));
		}
		return inBuf;
	}// of audioTagConversion(String temp1, String filePath, String filePath1) method

	/**
	 * Same script shape as gethtml, for element aelaudioN and calling showToastAudio. The result
	 * is left in PAGE_HTML1.
	 */
	public void gethtmlAudio(int audioNumber) {
		AELUtil.log("ENtered...2");
		this.PAGE_HTML1 = "\n" + "<script type='text/javascript'> \n"
				+ " function initAudio" + audioNumber + "(){ \n"
				+ " var imgPath=document.getElementById('aelaudio" + audioNumber
				+ "');"
				+ " var chapName=imgPath.getAttribute('chapname');"
				+ " var bookName=imgPath.getAttribute('bookname');"
				+ " var videoNum=imgPath.getAttribute('videonum');"
				+ " var imgVal=imgPath.getAttribute('src');"
				+ " AndroidFunction.showToastAudio(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal); \n"
				+ " } \n" + "</script> \n";
	}// of gethtmlAudio(int audioNumber) method

	/**
	 * Same decoding as urldecodertext, used where links are compared or opened as files.
	 */
	protected String decodeURL(String text) {
		String url = "";
		try {
			url = URLDecoder.decode(text, "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return url;

	}// of decodeURL(String text) method

	/**
	 * To Move Left Page
	 */
	public void LeftToRight() {

		// Moves back one page. At a chapter's first page it loads the previous chapter with
		// pageBack set, so setPageCount lands on that chapter's last page. The book page drops by
		// one in both cases. On the first page of the book it only shows a toast.
		if (currentPageIndex > 1) {

			currentBookPage--;
     		currentPageIndex--;
			goToPage(currentPageIndex);

		} else if (index > 0) {
			pageBack = true;
			index--;
			wvERRenderView.scrollTo(0, 0);
			currentPageIndex = 1;
			loaded = false;
			pageCount=0;
			
			currentBookPage--;
			
			this.reloadWebView();
		} else if (index == 0 && currentPageIndex == 1) {
			Toast.makeText(getThis(), this.getResources().getString(R.string.firstPage), Toast.LENGTH_SHORT).show();
		}
	}// of LeftToRight() method

	/**
	 * Moves forward one page. At a chapter's last page it loads the next chapter at page 1. On the
	 * last page of the last chapter it shows a toast. While pageCount is still 0, the first test
	 * fails, so a turn moves to the next chapter.
	 */
	public void RightToLeft() {
		if (currentPageIndex < pageCount) {
			currentBookPage++;
			goToPage(++currentPageIndex);
		}else{
			if (index<links.length-1) {
				index=index+1;
				pageBack = false;
				pageCount = 0;
				loaded = false;
				currentBookPage++;
				currentPageIndex=1;
				reloadWebView();	
			}else{
				if (index==links.length-1 && (currentPageIndex==pageCount)) {	
					Toast.makeText(getThis(), getResources().getString(R.string.lastPage), Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	/**
	 * Handles taps on generated media icons, but only for the chapter shown: the icon's chapter
	 * path must equal links[index]. Video stops inline audio and offers the matching files, and
	 * picking one stores videoPath and opens PlayVideo. Audio offers its files unless the same
	 * icon number is recorded in "cntPlayingVideoNum"; that tap stops playback and clears the
	 * number instead. Image icons do nothing.
	 */
	public void onMediaIconClick(String imageTag,String imagePath,String mediaType,String chapName,String videoNum,String BookName ) {
		strImgTag = imageTag;

		final SharedPreferences.Editor edit_Common=preferences.edit();

		if("aelvideo".equalsIgnoreCase(mediaType) && strImgTag.equalsIgnoreCase("IMG")){	
			if(chapName.equalsIgnoreCase((links[index]).replace("\\", "/"))){	
				if(preferences.getBoolean("playAudio", false)){
					edit_Common.putBoolean("playAudio", false).commit();
					if(mp!=null){
						mp.stop(); 
						mp.reset();
					}
				}	
				
					String[] videoDet= selectVideo(BookName,chapName,videoNum);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Choose:");
					builder.setItems(videoDet, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int item) {			
							videoPath=dummyVideoPath[item];						
							PlayVideo pv= new PlayVideo(EpubReaderActivity.this,book_fileid);
							pv.show();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
	
			}
		}else if("aelaudio".equalsIgnoreCase(mediaType) && strImgTag.equalsIgnoreCase("IMG")){
			if(chapName.equalsIgnoreCase((links[index]).replace("\\", "/"))){	

				String[] audioDet= selectAudio(BookName,chapName,videoNum);
				if(Integer.valueOf(videoNum) != preferences.getInt("cntPlayingVideoNum" , 0)){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					edit_Common.putInt("cntPlayingVideoNum", Integer.valueOf(videoNum)).commit();
					builder.setTitle("Choose:");
					builder.setItems(audioDet, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int item) {					
							// The audio base folder comes from the last decrypted chapter, or from
							// the database when no chapter has been decrypted in this process.
							if(opsdummypath.length()==0){
								String ops=selectopsPath(ContentCreator.bookname,book_fileid);
								audioPlayer(ops,dummyAudioPath[item]);
							}else{
								audioPlayer(opsdummypath,dummyAudioPath[item]);
							}						

						}
					});
					AlertDialog alert = builder.create();
					alert.show();	
				}else{
					edit_Common.putInt("cntPlayingVideoNum", 0).commit();
					if(preferences.getBoolean("playAudio", false)){
						edit_Common.putBoolean("playAudio", false).commit();
						if(mp!=null){
							mp.stop(); 
							mp.reset();
						}
					}

				}
			}
		}else if("aelimage".equalsIgnoreCase(mediaType) && strImgTag.equalsIgnoreCase("IMG")){	
			opsdummypath.length();
		}
	}

	/**
	 * Returns the opspath of the last matching row for the book id, or null when there is none.
	 */
	public String selectopsPath(String bookname,String fileid) {

		DBHelper dbh = new DBHelper(EpubReaderActivity.this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String OpsPath = null;

		try{

			Cursor c = db.rawQuery("select opspath from videopathopsdetails where book_id=?", new String[]{String.valueOf(fileid)});
			if(c.getCount()>0){

				c.moveToFirst();
				do{
					OpsPath=c.getString(0);
				}while(c.moveToNext());
			}			
			c.close();
			db.close();

		}catch(Exception e){
			e.printStackTrace();
		}

		return OpsPath;

	}

	/**
	 * Stops any inline clip, then creates a player for path/fileName and starts it.
	 * MediaPlayer.create returns null when the file cannot be prepared; nothing plays then, but
	 * "playAudio" is still set to true.
	 */
	public void audioPlayer(String path,String fileName){

		final SharedPreferences.Editor edit_Common=preferences.edit();
		if(preferences.getBoolean("playAudio", false)){
			edit_Common.putBoolean("playAudio", false).commit();
			if(mp!=null){
				mp.stop(); 
				mp.reset();
			}
		}
		try {
			mp=MediaPlayer.create(this, Uri.parse(path+"/"+fileName));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		if(mp!=null)
			mp.start();		

		edit_Common.putBoolean("playAudio", true).commit();

	}

	/**
	 * The existing overlay player is reset and released before a new one replaces it. Playback
	 * starts before seeking to seek_to in milliseconds.
	 */
	public void overlayPlayer(String fileName, int seek_to) {

		if(overlaymp !=null){
			overlaymp.reset();
			overlaymp.release();
			overlaymp = null;
		}

		try {
			overlaymp = MediaPlayer.create(getApplicationContext(), Uri.parse(fileName));

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		// The file could not be opened: nothing plays and the button offers play again
		if (overlaymp == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					epPlay.setTag("play");
					epPlay.setImageResource(R.drawable.play_icon);
				}
			});
			return;
		}

		overlaymp.start();
		overlaymp.seekTo(seek_to);


		if (timer == null) {

			// Pauses the overlay once it reaches endmp and highlights the next fragment
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread every 10 ms. With endmp 5200, the player is paused
					// once its position reaches 5200 ms, and the page script is asked on the UI
					// thread to move on.
					if (overlaymp != null && overlaymp.isPlaying()) {			    		
						if(overlaymp.getCurrentPosition()>=endmp){

							overlaymp.pause();

							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							Log.i("TimerTask 1",(endmp*1000)+"*_*"+overlaymp.getCurrentPosition());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									wvERRenderView.loadUrl("javascript:(function(){highLightNext();})()");
								}
							});
						}
					}
				}
			}, 0, 10);

		}
		
		overlaymp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer arg0) {
				
				Log.i("onSeekComplete",arg0.getCurrentPosition()+"");
			}
		});
		
		overlaymp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// Returning false makes the platform also call the completion listener, which
				// releases the player.
				Log.i("onError",arg2+"*"+arg1+"*"+arg0.getCurrentPosition());
				overlaymp.reset();
				return false;
			}
		});


		// On natural completion the player is released and cleared, the button shows "play" and the
		// timer is cancelled and cleared, so a later play starts a new player and polling task.
		overlaymp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				completed=true;
				Log.i("overlaymp onCompletion",overlaymp.isPlaying()+"");
				overlaymp.reset();
				overlaymp.release();
				overlaymp = null;
				epPlay.setTag("play");
				epPlay.setImageResource(R.drawable.play_icon);

				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});

	}

	/**
	 * As onCompletion, this stops the polling timer, releases and nulls overlaymp and resets the
	 * button tag to "play".
	 */
	public void playcompleted() {
		completed=true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		overlaymp.reset();
		overlaymp.release();
		overlaymp=null;
		epPlay.setTag("play");
		epPlay.setImageResource(R.drawable.play_icon);
	}

	/**
	 * Returns the file names (the text after the last '/') of the audio recorded for this book,
	 * chapter and icon number. It fills dummyAudioPath with the full paths at the same positions,
	 * so "OPS/audio/a1.mp3" shows as "a1.mp3". Returns null when no row matches.
	 */
	public String[] selectAudio(String bookname,String chapName,String Num) {

		DBHelper dbh = new DBHelper(EpubReaderActivity.this,LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String AudioPath[] = null;
		
		int cnt=0;
		try{

			Cursor c = db.rawQuery("select audiopathdetails from audiocontentdetails where filename=? and chaptername=? and audiocount=?", new String[]{String.valueOf(bookname), String.valueOf(chapName), String.valueOf(Num)});
			if(c.getCount()>0){

				AudioPath=new String[c.getCount()];
				dummyAudioPath=new String[c.getCount()];
				c.moveToFirst();
				do{
					
					AudioPath[cnt]=(c.getString(0)).substring((c.getString(0)).lastIndexOf("/")+1,(c.getString(0)).length());
					dummyAudioPath[cnt]=c.getString(0);					
					cnt++;
				}while(c.moveToNext());
			}			
			c.close();
			db.close();

		}catch(Exception e){
			e.printStackTrace();
		}
		return AudioPath;

	}

	/**
	 * Video counterpart of selectAudio, filling dummyVideoPath.
	 */
	public String[] selectVideo(String bookname,String chapName,String Num) {

		DBHelper dbh = new DBHelper(EpubReaderActivity.this,LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String VideoPath[] = null;
		
		int cnt=0;
		try{

			Cursor c = db.rawQuery("select videopathdetails from videocontentdetails where filename=? and chaptername=? and videocount=?", new String[]{String.valueOf(bookname), String.valueOf(chapName), String.valueOf(Num)});
			if(c.getCount()>0){

				VideoPath=new String[c.getCount()];
				dummyVideoPath=new String[c.getCount()];
				c.moveToFirst();
				do{
					
					
					VideoPath[cnt]=(c.getString(0)).substring((c.getString(0)).lastIndexOf("/")+1,(c.getString(0)).length());
					dummyVideoPath[cnt]=c.getString(0);					
					cnt++;
				}while(c.moveToNext());
			}			
			c.close();
			db.close();

		}catch(Exception e){
			e.printStackTrace();
		}
		return VideoPath;

	}

	/**
	 * Saves the reading position on every pause and pauses inline audio. "onpausestate" records
	 * whether the audio was playing; onResume does not restart it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		setLastReadBookPage();

		final SharedPreferences.Editor edit_Common=preferences.edit();

		if(mp!=null){
			if(mp.isPlaying()){
				mp.pause();
				edit_Common.putBoolean("onpausestate", true).commit();
			}else
				edit_Common.putBoolean("onpausestate", false).commit();
		}

		edit_Common.commit();

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * Injects a script that forces the given text-align, with !important, on the body, paragraphs,
	 * divs and headings of the visible view. "default" leaves the page as authored.
	 */
	public void pageAlignment(String alignment) {		

		if(!alignment.equalsIgnoreCase("default")){


		String script = "document.getElementsByTagName('body')[0].style.setProperty('text-align','"+alignment+"','important');"+
				"for( var i=0, ps=document.getElementsByTagName('p'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}"+
				"for( var i=0, ps=document.getElementsByTagName('div'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}"+
				"for( var i=0, ps=document.getElementsByTagName('h1'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}"+
				"for( var i=0, ps=document.getElementsByTagName('h2'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}"+
				"for( var i=0, ps=document.getElementsByTagName('h3'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}"+
				"for( var i=0, ps=document.getElementsByTagName('h4'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}"+
				"for( var i=0, ps=document.getElementsByTagName('h5'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}"+
				
				"for( var i=0, ps=document.getElementsByTagName('h6'), len=ps.length; i < len; i++){"+
				"ps[i].style.setProperty('text-align','"+alignment+"','important');}";

		wvERRenderView.loadUrl("javascript:(function(){" + script + "})()");
	}

	}

	/**
	 * Applies the reader background, slide-menu color and direction from preferences. Tablets with
	 * READER_STYLE 1 get the book image for the book language and store "rtl_settings"; other
	 * styles get a transparent background. Themes 0, 1 and 2 color the slide holder white, #EAE6DB
	 * and black.
	 */
	private void setCurrentBackgroundImage() {

		if(Common.isTablet( getThis () ) ) {

			if(AELUtil.getPreference( getThis () , "READER_STYLE" , 1 ) == 1) {
				// Writes the default style back, so later reads find it stored.
				AELUtil.setPreference(getThis(), "READER_STYLE", 1);
				if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
					reader_layout.setBackgroundResource(R.drawable.book_effect_bg_en);
					AELUtil.setPreference(getThis(), "rtl_settings", false);
				} else {
					reader_layout.setBackgroundResource(R.drawable.book_effect_bg_ar);
					AELUtil.setPreference(getThis(), "rtl_settings", true);
				}


				if (AELUtil.getPreference(getThis(), "THEMES", 0) == 0) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 1) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#EAE6DB"));
				} else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 2) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#000000"));
				}

			} else {

				reader_layout.setBackgroundResource(R.drawable.transparent_bg_mobile);

				if(AELUtil.getPreference(getThis(), "THEMES", 0)==0) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} 
				else if(AELUtil.getPreference(getThis(), "THEMES", 0)==1) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#EAE6DB"));
				} 
				else if(AELUtil.getPreference(getThis(), "THEMES", 0)==2) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#000000"));
				}
			} 

			if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
				mSlideHolder.setDirection(1);
			} else {
				mSlideHolder.setDirection(-1);
			}

		} else {

			if(AELUtil.getPreference(getThis(), "THEMES", 0)==0) {
				mSlideHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} 
			else if(AELUtil.getPreference(getThis(), "THEMES", 0)==1) {
				mSlideHolder.setBackgroundColor(Color.parseColor("#EAE6DB"));
			} 
			else if(AELUtil.getPreference(getThis(), "THEMES", 0)==2) {
				mSlideHolder.setBackgroundColor(Color.parseColor("#000000"));
			}

			// On phones "rtl_settings" is still stored here, but the background set next to it is
			// replaced by the transparent one right after.
			if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
				reader_layout.setBackgroundResource(R.drawable.book_effect_bg_en);
				AELUtil.setPreference(getThis(), "rtl_settings", false);
			} else {
				reader_layout.setBackgroundResource(R.drawable.book_effect_bg_ar);
				AELUtil.setPreference(getThis(), "rtl_settings", true);
			}

			reader_layout.setBackgroundResource(R.drawable.transparent_bg_mobile);
		}
	}

	/**
	 * Shows or hides the header and footer controls. Title and counter keep their place and only
	 * turn transparent when hidden. The seek bar is toggled only after counting, and the play
	 * button only when the chapter has narration.
	 */
	public void setVisibleHeaderFooter(int state) {

		ivERHome.setVisibility(state);
		ivERMenu.setVisibility(state);

		if(state==View.VISIBLE) {
			if(AELUtil.getPreference(getThis(), "THEMES", 0)==2) { 
				tvERTitle.setTextColor(Color.WHITE); 		
			} else {
				tvERTitle.setTextColor(Color.BLACK);	
			}

			tvERPageCount.setTextColor(Color.parseColor("#AAAAAA"));
		} 
		else {
			tvERTitle.setTextColor(Color.parseColor("#00AAAAAA")); //Transparent
			tvERPageCount.setTextColor(Color.parseColor("#00AAAAAA")); //Transparent
		}
		

		bERBookmark.setVisibility(state);
		bERNote.setVisibility(state);
		
		if(totalBookProgress.getVisibility()==View.INVISIBLE)
			bookSeekBar.setVisibility(state);

		if (hasAudio) {
			epPlay.setVisibility(state);
		}
	}

	public void hidePageProgressDialog() {

	}

	private EpubReaderActivity getThis()
	{
		return this;
	}

	public int getPageCount() {

		return pageCount;
	}

	public void setPageCount(int count) {
		pageCount = count;
	}

	/**
	 * Static, so that search code can drive the dialog created in initUI.
	 */
	public static void showSearchProgress(boolean show) {
		if(show)
			searchProgress.show();
		else
			searchProgress.hide();

	}

	/**
	 * Updates the row for this book and orientation, and inserts one when no row was changed. The
	 * orientation string goes into the filetype column.
	 */
	private void setLastReadBookPage() {

		DBHelper dbh = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getWritableDatabase();

		try {
			ContentValues cv = new ContentValues();
			cv.put("file_id", book_fileid);
			cv.put("chapter_index",index);
			cv.put("page_no", currentPageIndex);
			cv.put("filetype", getOrientation());
			
			int res = db.update("lastredbookDetails", cv, "file_id=? AND filetype=?", new String[]{String.valueOf(book_fileid), String.valueOf(getOrientation())});
			if(res == 0) {
				db.insert("lastredbookDetails", null, cv);
			}
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Reads chapter and page from columns 3 and 4 of the saved row. The book page is derived only
	 * if ranges are already loaded: page 2 of a chapter starting at 10 gives 11.
	 */
	private void getLastReadBookPage() {

		try {		  
			DBHelper dbh = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
			SQLiteDatabase db=dbh.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM lastredbookDetails WHERE file_id =? AND filetype=?", new String[]{String.valueOf(book_fileid), String.valueOf(getOrientation())});
			// currentPageIndex is static: a book with no saved row opens at page 1, not where the
			// previous book was left.
			currentPageIndex = 1;
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				int chapterIndex = cursor.getInt(3);
				int p =  cursor.getInt(4);
				
				cursor.close();
				db.close();
				dbh.close();
				 
				index = chapterIndex;
				currentPageIndex = p;
				for(int i=0;i < ChapterPageCount.size();i++){
					int from= ChapterPageCount.get(i).get("from");
					if(i==index)
						currentBookPage=(currentPageIndex-1)+from; 	
				}
			}

			db.close();
			dbh.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		restoreLastReadPage = false;
	}

	/**
	 * Stores the font choice that reloadWebView and the page-finished handlers read, then restarts
	 * pagination.
	 */
	private void changeFontStyle(int childPosition) {
		
		
		AELUtil.setPreference(getThis(), "FONT_STYLE",childPosition);
		AELUtil.log("CHILD CLICK : "+childPosition);
		
		setCurrentBackgroundImage();
		setConfig(true);
		
		// Restyling changes pagination, so the old page is kept in previousPageIndex. Per-chapter
		// counts, the book total and the stored totalpagecount table are cleared before the
		// WebView is rebuilt to count again.
		previousPageIndex=currentPageIndex;
		currentPageIndex = 1;
		Common.totalPageCount=pageCount;
		backgroundIndex=0;
		backProcessRunning = false;
		
		ChapterPageCount.clear();
		
		totalBookPageCount=0;
		ReaderDB db =new ReaderDB();
		db.deleteTable(this,"totalpagecount");
		
		initializeRenderWebView();
		
	
	}

	/**
	 * Applies and stores the text alignment selected in the menu and
	 * re-renders the chapter
	 * 
	 * @param childPosition
	 */
	private void changeTextAlignment(int childPosition) {

		// Positions 0 to 3 select default, left, right or justify. The name is stored as
		// "alignment", which every page load reapplies, and the position as "ALIGNMENT". The
		// ranges and the stored table are then cleared, so the book is counted again.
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

		AELUtil.setPreference(getThis(), "ALIGNMENT", childPosition);

		setConfig(true);
		previousPageIndex = currentPageIndex;
		currentPageIndex = 1;

		Common.totalPageCount = pageCount;

		backgroundIndex = 0;
		backProcessRunning = false;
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

		// Stores the theme and re-renders. Only theme 0 marks a relayout and deletes the stored
		// counts table; the ranges in memory are kept for every theme.
		AELUtil.setPreference(getThis(), "THEMES", childPosition);

		if (childPosition == 0) {
			setConfig(true);
			previousPageIndex = currentPageIndex;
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

		// Closes the slide menu. Child 0 shares on Facebook and child 1 on Twitter.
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

		// Stores positions 0 to 2 as ORIENTATION and requests that rotation. getPrefrenceValues
		// requests it again on the next start.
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
		/**
		 * Decrypts one chapter for the measuring view. doInBackground reads and converts it off
		 * the UI thread, and onPostExecute loads it and advances backgroundIndex. The background
		 * client's onPageFinished then measures it. When decryption yields nothing, only the style
		 * block is loaded.
		 */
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

				if (file.length() > 512 * 1024L) {
					timeDelay = 1000;
				}

				f = new File(decodeURL(links[indexback]).replace("\\", "/"));
				FileInputStream fis = new FileInputStream(f);
				DecryptionProcess main = new DecryptionProcess();
				// The "aelid" preference, with a fixed suffix appended, is passed to the
				// decryption call.
				temp = main.DecryptionProcessEpub(EpubReaderActivity.this, fis,
						preferences.getString("aelid", "") + "IceCreaM");

				// Media tags are converted as in RenderAsyncTask, so the measured layout has the
				// same icons as the visible page.
				if (Common.containAudio) {
					temp = audioTagConversion(temp.toString(),
							links[indexback].replace("\\", "/").toString(),
							f.getParent());
				}
				if (Common.containVideo) {
					temp = videoTagConversion(temp.toString(),
							links[indexback].replace("\\", "/").toString(),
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
			wvERRenderViewBackground.loadDataWithBaseURL("file://"
					+ f.getParent() + "/", IMAGE_RESIZE + (temp == null ? "" : temp), "text/html",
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
			// A tap that began on a button only clears the flag.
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

			// Every fling clears pending note text, whether or not it turns a page.
			Editor edit_Common = preferences.edit();
			edit_Common.putString("addnotedetails", "").commit();
			edit_Common.putString("selectedaddnotedetails", "").commit();

			// Flings count only once the chapter is measured, while the seek bar is idle, the
			// slide menu closed and noPageMove off, and they need more than 100 px of horizontal
			// travel. A rightward fling goes back unless "rtl_settings" is set, which swaps both
			// directions.
			if (!noPageMove && !tracking && !mSlideHolder.isOpened()
					&& loaded) {

				if (e2.getX() - e1.getX() > 100) {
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

		/**
		 * These methods are called by scripts in the visible view and run off the UI thread, so
		 * view work goes through the handler or runOnUiThread. A one-character search result
		 * counts as no match, and the search progress dialog is hidden in every case.
		 */
		@JavascriptInterface
		public void echoText(final String temp) {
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
			// A negative top is made positive and, when it is not a whole number of page heights,
			// gives one row less.
			if (htmltop < 0) {
				htmltop = htmltop * (-1);
				nagative = true;
			}

			// Converts the anchor's left edge into a page. For a view 600 px wide and 830 px high,
			// the usable height is 800 and a page step is 620. Left 1240 with top 100 gives row 0,
			// then 1240 / 620 = 2, plus 1 gives page 3. A top of 1700 gives row ceil(1700 / 800) =
			// 3, which is taken off the column count. Results below 1 become 1.
			int row = 0;
			if (wvERRenderView.getHeight() - 30 < htmltop) {
				row = (int) Math.ceil((double) htmltop
						/ (wvERRenderView.getHeight() - 30));
			}

			if (htmltop % (wvERRenderView.getHeight() - 30) > 0) {
				if (nagative) {
					row--;
				}
			}
			currentPageIndex = x
					/ (wvERRenderView.getWidth() + columnGap);
			if (row > 0) {
				currentPageIndex = currentPageIndex - row;
			} else if (row == 0) {
				currentPageIndex++;
			}

			if (currentPageIndex <= 0) {
				currentPageIndex = 1;
			}

			// The page is shown through the handler because this method runs off the UI thread.
			handler.sendEmptyMessage(0);
		}

		/**
		 * get total page count of current chapter displayed in the web view
		 * from javascript function
		 */
		@JavascriptInterface
		public void setPageCount(int pageCountJS, int nowatJS, int widthJS,
				int innerWidthJS) {
			// Receives the visible chapter's page count after each load and settles the page. A
			// back move opens the last page, a page beyond the count is clamped, and after a
			// relayout the old page is rescaled. It then repaints stored highlights, either
			// scrolls to a pending anchor or shows currentPageIndex, and finishes a cross-chapter
			// bookmark or note jump.
			loaded = true;
			nowat = nowatJS;
			pageCount = pageCountJS;
			// Reveals the chapter through the handler; the view stays hidden while loading.
			handler.sendEmptyMessage(1);

			if (pageBack) {
				pageBack = false;
				currentPageIndex = pageCount;
			}

			if (pageCount < currentPageIndex) {
				currentPageIndex = pageCount;
			}

			if (config) {
				config = false;

				int tempPageNo = 0;

				if (Common.totalPageCount > 0) {
					// Rescales the page held before re-layout into the new page count, rounded up.
					// For example, page 3 of 10 re-laid to 7 pages gives 21 / 10 = 2.1, so page 3.
					tempPageNo = (int) Math.ceil((double) (previousPageIndex * pageCount)
							/ Common.totalPageCount);
				}

				// A rescaled page of 0 or 1 leaves currentPageIndex as clamped above.
				if(tempPageNo>1){
					currentPageIndex = tempPageNo;
				}
				
				if (index < ChapterPageCount.size()) {
					// getting chapter pagination details from arraylist based
					// on the pagecount.
					HashMap<String, Integer> hmap = ChapterPageCount.get(index);
					int from = hmap.get("from");
					int end = hmap.get("end");

					// On the last page, or in a one-page chapter, the book page is the range end.
					// Otherwise it is from + rescaled page − 1, so from 4 with rescaled page 3
					// gives 6.
					if (from == end || pageCount == currentPageIndex) {
						currentBookPage = end;
					} else if (from < end && pageCount > (end - from)) {
						currentBookPage = from + tempPageNo;
						currentBookPage--;
					}
				}
			}

			// WebView calls must come from the UI thread, so highlights are repainted there, each
			// in its day or night style. Entries with a negative start or end are skipped.
			if (storedHL.size() > 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < storedHL.size(); i++) {
							HighLightBean bean = storedHL.get(i);
							int start = bean.getStartpos();
							int end = bean.getEndpos();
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

			// The anchor script measures the element with the given id, then calls logRect and
			// setxy, which shows the page. strAnchor is cleared so later loads open normally.
			if (strAnchor != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String s = "function f(){"
								+ "var r = document.getElementById('"
								+ strAnchor
								+ "').getBoundingClientRect();"
								+ "window.interface.logRect(r.left,r.top,r.right,r.bottom);"
								+ "return r.left; } window.interface.setxy(f());";
						wvERRenderView.loadUrl("javascript:(function(){" + s + "})()");

						strAnchor = null;
					}

				});
			} else {
				handler.sendEmptyMessage(0);
			}

			// Rescales a bookmark or note page to this chapter's new page count, rounding up: page
			// 4 of 8 in a chapter now 6 pages long gives ceil(3.0) = 3. The result is at least 1
			// and is also stored as "addnotepage".
			if (isDifferentChapter) {
				currentPageIndex = (int) Math
						.ceil((double) (beanPageNumber * pageCount)
								/ beanTotalPageCount);

				if (currentPageIndex < 1) {
					currentPageIndex = 1;
				}

				AELUtil.setPreference(getThis(), "addnotepage", currentPageIndex);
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

		/**
		 * Called by the narration script to say whether the chapter has audio. hasAudio keeps the
		 * button in step with later header toggles.
		 */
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

		/**
		 * A coordinate at or past the view's width lies on a later page, so the reader moves
		 * forward one page.
		 */
		@JavascriptInterface
		public void LogCord(int xc, int yc) {
			Log.i("xcord", xc + "*_*" + yc + "*_*" + wvERRenderView.getWidth());

			if (xc >= wvERRenderView.getWidth()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						RightToLeft();
					}
				});
			}
		}

		/**
		 * Called when narration reaches the chapter's end; playcompleted then releases the player
		 * on the UI thread.
		 */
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
			// Values are stored as given, unlike mediaPath, which converts seconds.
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
			startmp = (int) (Float.parseFloat(start) * 1000);
			endmp = (int) (Float.parseFloat(stop) * 1000);

			Log.i("JS mediaPath", start + "_*" + chapterpath + "/" + path);
			overlayPlayer(chapterpath + "/" + path, startmp);
		}

		/**
		 * Returns the overlay path of the current chapter, or an empty string, to the page script.
		 */
		@JavascriptInterface
		public String onready() {

			mediaOverPath = "";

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

	/**
	 * Client of the measuring view. Each finished chapter gets the visible view's alignment, theme
	 * and font scripts plus the same column layout, so its page count matches what the reader will
	 * show. The ranges only line up when both views have the same size.
	 */
	private class MyWebViewClientBackground extends WebViewClient {
		/**
		 * Links are handled as in the visible view: internal ones re-render the reader, and web
		 * ones open in another app.
		 */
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

					// The body becomes columns one view wide, with the view height minus 30 px and
					// padding and margins removed.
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

					// After timeDelay the script counts pages as scrollWidth / (width + 20),
					// rounded up, so 1860 px at width 600 gives ceil(3.0) = 3. It reports count
					// and scroll width to JSInterfaceBackground.setPageCount.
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
				// When measuring is stopped, the counters and seek bar are shown with their
				// current values instead.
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

		/**
		 * Converts an x offset into a 1-based page using the visible view's width: x 1240 at width
		 * 600 gives 1240 / 620 + 1 = 3.
		 */
		@JavascriptInterface
		public void setxy(int xvalue) {
			currentPageIndex = (xvalue / (wvERRenderView.getWidth() + columnGap)) + 1;
			if (currentPageIndex <= 0) {
				currentPageIndex = 1;
			}
		}

		/**
		 * Appends the next range. With 8 pages counted, a chapter of 5 gets from 9 and end 13, and
		 * the total becomes 13. A count of 0 or 1 gives end = from, while the total grows by the
		 * count itself. The handler then loads the next chapter or finishes.
		 */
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

		/**
		 * Opens a bookmark. In the current chapter its page is rescaled at once into the current
		 * count, so page 4 of 8 in a 6-page chapter gives 3. For another chapter, the jump is
		 * recorded in isDifferentChapter and the bean fields and the chapter is re-rendered;
		 * setPageCount rescales the page after the load.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BookmarkBean bean = (BookmarkBean) adapter.getItem(position);
			SharedPreferences.Editor edit_Common = preferences.edit();

			checkBookmarkPage = new CheckBookmarkedPage(EpubReaderActivity.this, preferences.getString("bookid", ""),
					index);

			if (index == bean.getChapterid()) {
				currentPageIndex = (int) Math.ceil((double) bean.getPagenumber() * pageCount / bean.getTotalpage());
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

	/**
	 * Client of the visible view. Internal links re-render at the linked chapter, web links open
	 * in another app, and each finished chapter is styled, laid out in columns and measured.
	 */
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

		/**
		 * The play button is hidden while a chapter loads; setPlayVisible shows it again.
		 */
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
				// Theme and font scripts run on every load, so a changed preference applies to the
				// next chapter rendered.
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

				// Columns are as wide as the view, and the height is reduced by 30 px; setxy uses
				// the same 30 px when mapping an anchor to a page.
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

				// After timeDelay, the page count is ceil(scrollWidth / (width + 20)). It is sent
				// to JSInterface.setPageCount with the scroll width; the other two arguments come
				// from the page's window.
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

				// Records the view size in btHeight and btWidth at each load.
				btHeight = wvERRenderView.getHeight();
				btWidth = wvERRenderView.getWidth();

				Log.i("Common.highFlag", "" + Common.highFlag);
				// A search result sets Common.highFlag, and the search text is then highlighted
				// once. Every other load removes earlier search marks.
				if (Common.highFlag) {
					Common.highFlag = false;
					String highJS = searchString.searchCallingFun(Common.SearchText);
					wvERRenderView.loadUrl("javascript:(function(){" + highJS + "})()");
				} else {
					String highJS = searchString.removeHigh();
					wvERRenderView.loadUrl("javascript:(function(){" + highJS + "})()");
				}
				// Chapters with a media overlay get the narration script, and the play button
				// starts at "play".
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

	/**
	 * Opens a note from a note list. In the current chapter the page is rescaled at once, and
	 * NoteClick makes goToPage show the note dialog. For another chapter, the "addnotepage" stored
	 * here is the old chapter's page; setPageCount overwrites it after rescaling.
	 */
	class NoteListClickListener implements AdapterView.OnItemClickListener {
		private AddNoteAdapterEpub adapter;
		AlertDialog alert;

		public NoteListClickListener(AddNoteAdapterEpub adapter,
				AlertDialog alert) {
			this.adapter = adapter;
			this.alert = alert;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NotesBean p = (NotesBean) adapter.getItem(position);
			isDifferentChapter = false;
			if (index == p.getChapterindex()) {
				currentPageIndex = (int) Math.ceil((double) (p.getPagenumber()*pageCount)/p.getTotalpage());
				SharedPreferences.Editor edit_Common = preferences.edit();
				edit_Common.putString("addnotedetails", p.getNoted_text())
						.commit();
				edit_Common.putString("selectedaddnotedetails",
						p.getNoted_text()).commit();
				edit_Common.putInt("addnote_id", p.getAddnote_id()).commit();
				edit_Common.putInt("addnotepage", currentPageIndex).commit();
				edit_Common.putBoolean("NoteClick", true).commit();
				alert.dismiss();
				goToPage(currentPageIndex);
			} else {
				bookmarkIndex = index;
				SharedPreferences.Editor edit_Common = preferences.edit();
				index = p.getChapterindex();
				edit_Common.putInt("notespagenumber", p.getPagenumber())
						.commit();
				edit_Common.putInt("notestotalpage", p.getTotalpage()).commit();
				edit_Common.putBoolean("loadautolastpage", false).commit();
				edit_Common.putInt("addnote_id", p.getAddnote_id()).commit();
				edit_Common.putString("addnotedetails", p.getNoted_text())
						.commit();
				edit_Common.putString("selectedaddnotedetails",
						p.getNoted_text()).commit();
				edit_Common.putInt("addnotepage", currentPageIndex).commit();
				edit_Common.putBoolean("NoteClick", true).commit();
				edit_Common.putBoolean("bookmarkClick", false).commit();
				isDifferentChapter = true;
				beanChatperIndex = p.getChapterindex();
				beanTotalPageCount = p.getTotalpage();
				beanPageNumber = p.getPagenumber();
				alert.dismiss();
				initializeRenderWebView();
			}
		}
	}

	/**
	 * Renders an encrypted chapter. doInBackground decrypts it off the UI thread, empties the four
	 * media tables, resets the media counters and converts audio and video tags. onPostExecute
	 * loads the result and starts the background count as reloadWebView does. If nothing was
	 * decrypted, an alert offers only OK, which closes the reader.
	 */
	public class RenderAsyncTask extends AsyncTask<Void, Void, Void> {
		String temp;
		File f;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				File file = new File(links[index].replace("\\", "/"));
				long fileSize = file.length();
				if (fileSize > 524288) {
					timeDelay = 1000;
				}
				f = new File(decodeURL(links[index]).replace("\\",
						"/"));
				chapterpath = f.getParent();
				FileInputStream fis = new FileInputStream(f);
				DecryptionProcess decryptionprocess = new DecryptionProcess();
				// Decrypts with the "aelid" preference plus the same fixed suffix used for the
				// measuring view.
				temp = decryptionprocess.DecryptionProcessEpub(
						EpubReaderActivity.this, fis,
						preferences.getString("aelid", "") + "IceCreaM");
				delete("imagecontentdetails");
				delete("audiocontentdetails");
				delete("videocontentdetails");
				delete("videopathopsdetails");
				videoCount = 0;
				audioCount = 0;
				// Folder of this chapter, which audioPlayer later uses as its base.
				opsdummypath = f.getParent();
				if (Common.containAudio) {
					// The path detail objects receive the decrypted HTML, the chapter folder, the
					// ids and the next media number before the tags are rewritten.
					audioPathDetails = new GetEpubAudioPathDetailsLogin(
							getApplicationContext(), temp,
							f.getParent(), book_fileid, bookname,
							audioCount + 1,
							links[index].replace("\\", "/").toString());
					temp = audioTagConversion(
							temp.toString(),
							links[index].replace("\\", "/").toString(),
							f.getParent());
				}
				if (Common.containVideo) {
					videoPathDetails = new GetEpubVideoPathDetailsLogin(
							getApplicationContext(), temp,
							f.getParent(), book_fileid, bookname,
							videoCount + 1,
							links[index].replace("\\", "/").toString());
					temp = videoTagConversion(
							temp.toString(),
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

			if (temp != null) {
				temp = temp.replace("<head>", "<head><script></script>");
				wvERRenderView.loadDataWithBaseURL(
						"file://" + f.getParent() + "/",
						(IMAGE_RESIZE + temp), "text/html", "UTF-8", null);
				if (backProcessRunning == false) {
					if (ChapterPageCount.size() == 0) {
						stopBackprocess = false;
						backProcessRunning = true;
						backgroundIndex = 0;
						pageCount = 0;
						totalBookProgress.setVisibility(View.VISIBLE);
						bookSeekBar.setVisibility(View.INVISIBLE);
						totalBookProgress.setMax(links.length);
						tvERPageCount.setVisibility(View.INVISIBLE);
						File chapterFile = new File(urldecodertext(links[backgroundIndex]
								.replace("\\", "/")));
						String temp = new ReadFile()
								.getFileSideContent(links[backgroundIndex]
										.replace("\\", "/"));
						temp = temp.replace("href=\"#",
								"href=\"" + chapterFile.getName() + "#");
						wvERRenderViewBackground.loadDataWithBaseURL("file://"
								+ chapterFile.getParent() + "/", IMAGE_RESIZE
								+ temp, "text/html", "UTF-8", null);
						backgroundIndex++;
					} else {
						stopBackprocess = true;
						if (totalBookProgress.getVisibility() == View.INVISIBLE) {
							tvERPageCount.setVisibility(View.VISIBLE);
							tvERPageCount.setText(currentBookPage + " "+ getResources().getString(R.string.of)+" "
									+ totalBookPageCount);
							bookSeekBar.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				AlertDialog.Builder ad = new AlertDialog.Builder(
						EpubReaderActivity.this);
				ad.setCancelable(true);
				ad.setMessage(getResources().getString(R.string.filenotfound));
				ad.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								finish();
							}
						});
				AlertDialog alert = ad.create();
				alert.show();
			}
		}
	}
}
