package com.minodex.manaketab.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.minodex.manaketab.adapter.EpubSlideMenuAdapter;
import com.minodex.manaketab.audiovideo.GetEpubAudioPathDetailsLogin;
import com.minodex.manaketab.audiovideo.GetEpubImagePathDetailsLogin;
import com.minodex.manaketab.audiovideo.GetEpubVideoPathDetailsLogin;
import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.external.CheckBookmarkedPage;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ReadFile;
import com.agimind.widget.SlideHolder;
import com.lanrito.androidwebviewselection.BTWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class EpubReaderActivity extends Activity {

	private String book_fileid;
	private String bookname;

	private SlideHolder mSlideHolder;
	private ExpandableListView elvERMenu;
	private EpubSlideMenuAdapter expandAdapter;
	private ImageView llERMenu, llERHome;
	private TextView tvERTitle, tvERPageCount;
	private RelativeLayout tooltipRL;
	private TextView progresstip, progressTipChapterName;
	private View viewFade;
	private ProgressBar loadingProgress;
	private ImageView epPlay;
	public WebView wvERRenderView;
	public WebView wvERRenderViewBackground;
	Animation animation;

	public static WebView wvERRenderViewSearch;
	public static ArrayList<HighLightBean> dbHLValue = new ArrayList<HighLightBean>();
	ArrayList<HighLightBean> storedHL = new ArrayList<HighLightBean>();
	ArrayList<HighLightBean> itemListHL = new ArrayList<HighLightBean>();
	private GestureDetector gestureDetector;
	public static int fontSize;

	private ImageButton bERBookmark;
	private ImageButton bERNote;
	public static int nowat = 0;
	public static int nowatpage = 0;
	public static int nowatpagewidth = 0;
	public static int btWidth = 0;
	public static int btHeight = 0;
	public static boolean highMarkOn = false;
	private RelativeLayout reader_layout;

	private boolean mMenuVisible = true;
	public static String IMAGE_RESIZE = "";
	public static int columnGap = 20;
	public static boolean noPageMove = false;

	public static int currentPageIndex = 1;
	public static int currentPage_Index = 1;
	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String, Integer>>();

	private SharedPreferences preferences;

	public boolean isDifferentChapter;
	public int bookmarkIndex = -1;

	ProgressBar totalBookProgress;
	SeekBar bookSeekBar;
	boolean totalPageProgression;
	private boolean confirmbuttonclick = false;

	public int pageCount;

	private ProgressDialog progressDialog;
	private CheckBookmarkedPage checkBookmarkPage;

	private boolean hasAudio;

	private MediaPlayer overlaymp = null;
	boolean completed = false;
	public String chapterpath = "";
	String mediaOverPath = "";
	String orient_string = null;
	int timeDelay = 1000;
	public int index = 0;
	public int backgroundIndex = 0;
	public int totalBookPageCount = 0;
	public int totalBookPageCountChange = 0;
	int currentBookPage = 1;
	boolean called = true;

	private boolean pageBack = false;

	public int beanChatperIndex;
	public int beanPageNumber;
	public int beanTotalPageCount;

	private boolean tracking = false;
	private static String[] chapterIDs;
	private boolean backProcessRunning = false;
	private boolean stopBackprocess;

	private HashMap<String, String> linkAndChapter = new HashMap<String, String>();
	private ArrayList<String> tocLinks = new ArrayList<String>();
	private ArrayList<String> chapterNames = new ArrayList<String>();
	private ArrayList<String> clickedPositions = new ArrayList<String>();

	private float backLightValue = 0.3f;

	private static final int SWIPE_MIN_DISTANCE = 100;

	private boolean config;

	private static ProgressDialog searchProgress;
	public static String[] links;
	String inBuf = "";

	String posterImagValue = "";
	String posterImage = "";
	String PAGE_HTML1 = "";
	String PAGE_HTML2 = "";
	String tempImg = "";
	String PAGE_HTML = "";
	boolean imageFlag = false;

	private ArrayList<String> mediaUrl = new ArrayList<String>();
	private static String videoPath = "";
	private static String[] dummyVideoPath;
	private static String[] dummyAudioPath;
	private static MediaPlayer mp;
	static int startmp;
	static int endmp;

	public static String opsdummypath = "";
	private String strAnchor;
	private String strImgTag;
	private static boolean boolNeedSync;
	private boolean smallTablet;

	private boolean From;
	boolean audioFlag;
	boolean videoFlag;
	public static boolean NEED_RELOAD = false;

	GetEpubAudioPathDetailsLogin audioPathDetails;
	GetEpubImagePathDetailsLogin imagePathDetails;
	GetEpubVideoPathDetailsLogin videoPathDetails;

	private Timer timer;

	private boolean firstClickOfOptionMenu;
	private boolean loaded;
	private int in, in1;
	private int htmltop;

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
					if (preferences.getString("aelid", "").length() > 0) {
						new BackgroundViewRenderAsyncTask(backgroundIndex).execute();
					} else {
						AELUtil.log(links[backgroundIndex]);
						File f = new File(urldecodertext(links[backgroundIndex].replace("\\", "/")));
						String temp = new ReadFile().getFileSideContent(links[backgroundIndex].replace("\\", "/"));
						temp = temp.replace("href=\"#", "href=\"" + f.getName() + "#");
						wvERRenderViewBackground.loadDataWithBaseURL("file://" + f.getParent() + "/", IMAGE_RESIZE + temp,
								"text/html", "UTF-8", null);
						backgroundIndex++;
					}
				} else {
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
		if (Common.lang.equals("ar"))
			mSlideHolder.setDirection(1);
		else
			mSlideHolder.setDirection(-1);
		elvERMenu = (ExpandableListView) findViewById(R.id.elvERMenu);
		elvERMenu.setGroupIndicator(null);
		llERMenu = (ImageView) findViewById(R.id.ivERMenu);
		expandAdapter = new EpubSlideMenuAdapter(this);
		elvERMenu.setAdapter(expandAdapter);
		tvERTitle = (TextView) findViewById(R.id.tvERTitle);
		tvERPageCount = (TextView) findViewById(R.id.tvERPageCount);

		epPlay = (ImageView) findViewById(R.id.txtplay);

		wvERRenderView = (BTWebView) findViewById(R.id.wvERRenderView);
		wvERRenderViewBackground = (WebView) findViewById(R.id.wvERRenderView_background);
		wvERRenderViewSearch = (WebView) findViewById(R.id.wvERRenderView_search);
		llERHome = (ImageView) findViewById(R.id.ivERHome);

		bERBookmark = (ImageButton) findViewById(R.id.bERBookmark);
		bERBookmark.setTag(1);

		bERNote = (ImageButton) findViewById(R.id.bERNote);
		bERNote.setVisibility(View.INVISIBLE);

		totalBookProgress = (ProgressBar) findViewById(R.id.bookProgress);
		bookSeekBar = (SeekBar) findViewById(R.id.seekbarProgress);
		wvERRenderView.setWebViewClient(new MyWebViewClient());
		wvERRenderView.getSettings().setJavaScriptEnabled(true);
		wvERRenderView.addJavascriptInterface(new JSInterface(), "interface");
		wvERRenderView.setHorizontalScrollBarEnabled(false);
		wvERRenderView.setVerticalScrollBarEnabled(false);
		wvERRenderView.setInitialScale(100);
		wvERRenderView.getSettings().setLoadWithOverviewMode(false);
		
		wvERRenderView.getSettings().setUseWideViewPort(false);

		wvERRenderViewBackground.setWebViewClient(new MyWebViewClientBackground());
		wvERRenderViewBackground.getSettings().setJavaScriptEnabled(true);
		wvERRenderViewBackground.addJavascriptInterface(new JSInterfaceBackground(), "Backgroundinterface");
		wvERRenderViewBackground.setHorizontalScrollBarEnabled(false);
		wvERRenderViewBackground.setVerticalScrollBarEnabled(false);
		wvERRenderViewBackground.setInitialScale(100);
		wvERRenderViewBackground.getSettings().setLoadWithOverviewMode(false);
		wvERRenderViewBackground.getSettings().setUseWideViewPort(false);

		epPlay.setVisibility(View.GONE);

		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		wvERRenderView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");

		gestureDetector = new GestureDetector(this, new GestureSwipeDetector());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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

	public class JavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void showToast(String aelvideo) {
			pinchZoom("img", aelvideo.split("/////")[3], "aelvideo", aelvideo.split("/////")[0],
					aelvideo.split("/////")[2], aelvideo.split("/////")[1]);

		}
		
		public void showToastAudio(String audiopath) {
			pinchZoom("img", audiopath.split("/////")[3], "aelaudio", audiopath.split("/////")[0],
					audiopath.split("/////")[2], audiopath.split("/////")[1]);

		}
		
		public void showToastImage(String imagePath) {
			pinchZoom("img", imagePath.split("/////")[3], "aelimage", imagePath.split("/////")[0],
					imagePath.split("/////")[2], imagePath.split("/////")[1]);

		}
	}

}
