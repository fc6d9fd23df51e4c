package com.minodex.manaketab.activity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.minodex.manaketab.adapter.EpubSlideMenuAdapter;
import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.CheckBookmarkedPage;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.ReadFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reader screen for one EPUB book: shows one chapter at a time in a paged WebView and counts the
 * whole book's pages in a second, offscreen WebView.
 */
public class EpubReaderActivity extends Activity {

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//                               Static Varaiable Start
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public static int fontSize;
	public static String IMAGE_RESIZE = "";

	public static int nowatpage = 0;
	public static int nowatpagewidth = 0;
	public static int columnGap = 20;
	public static int currentPageIndex = 1;			// Indicate the current page inside the chapter

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//                               Widget / View / Object Declaration
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	Animation	animation;					// Animation Object for Page Turing.

	private ProgressDialog		progressDialog;			// Loading Alertbox
	public WebView				wvERRenderView;			// To render the web content
	private ProgressBar			loadingProgress;		// Indicates Loading Process
	private RelativeLayout		tooltipRL;				// Tool Tip Relative layout
	private TextView			tvERPageCount;			// Book Page number   
	private View				viewFade;				// To control Page Trun Transition   
	private GestureDetector		gestureDetector;		// To Handle Touch Gesture on webview    
	ProgressBar					totalBookProgress;		// Indicates the Total Book Progress     
	SeekBar						bookSeekBar;			// Book Current Page Indication     
	private EpubSlideMenuAdapter	expandAdapter;
	public WebView wvERRenderViewBackground;			// Render offscrean   

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//                               Values / Temps / Misc Varaiable Declaration  
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	ArrayList<HighLightBean>		storedHL = new ArrayList<HighLightBean>();  // Stored Highlight text
	public static String[]		links;			// Book Contents   
	private String				bookname;		// Current Book Name   
	private boolean				loaded;
	public int					bookmarkIndex	= -1;    
	private boolean firstClickOfOptionMenu, stopBackprocess, hasAudio;		// Flag change while loading page  
	private MediaPlayer			overlaymp		= null;   
	boolean						completed		= false;   
	public String chapterpath			= "";		// Current Chapter path   
	public static ArrayList<HashMap<String, Integer>>	ChapterPageCount = new ArrayList<HashMap<String, Integer>>();  // Page range ("from"/"end") of each chapter
	String						orient_string	= null;
	int							timeDelay		= 1000;
	public int index				= 0;    
	public int backgroundIndex	= 0;    
	public int totalBookPageCount = 0;    
	int currentBookPage = 1; 
	public int pageCount;
	private String strAnchor;		// Anchor of the last followed internal link
	private boolean pageBack = false;
	private boolean backProcessRunning = false;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//                               External page class object   
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	private SharedPreferences	preferences; 
	private CheckBookmarkedPage	checkBookmarkPage;
	private String book_fileid;

	/**
	 * Get the total book page count from DB
	 */
	private void GetTotalPageCountFromDB() {
		
		DBHelper dbh = new DBHelper(this, "eKTab", null, 1);  
		SQLiteDatabase db = dbh.getReadableDatabase();

		Cursor c = db.rawQuery("select * from totalpagecount where book_id=? and orientation=?",
				new String[] { preferences.getString("bookid", ""), String.valueOf(orient_string) });
		// The list is static, so it is cleared before reloading to keep chapter ranges from piling
		// up across calls.
		ChapterPageCount.clear();
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				// When several rows match, the total page count of the last row is kept, while the
				// chapter ranges of every row are appended.
				totalBookPageCount = c.getInt(c.getColumnIndex("total_page_count"));

				// The chapter_page_count column holds "from-end" pairs joined by commas, e.g.
				// "1-12,13-30" gives two entries: {from=1,end=12} and {from=13,end=30}. A pair
				// without a "-" or with a non-number throws here.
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

		try {
			// The event goes to the normal view tree first and then to the gesture detector, so
			// both taps on the page and swipes are seen. Returning false no matter what the views
			// did is the rule the rest of the screen relies on.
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
			
			// A bookmark jump into a different chapter sets the book page from that chapter's
			// first page, e.g. from=13 and inner page 3 give book page 15.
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
		// Each inner page is one view width plus the column gap, e.g. width 480 and gap 20 put
		// page 2 at x=1000. Unlike goToPage, the index here starts at 0.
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

			wvERRenderView.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.INVISIBLE);

			// Page 0 is treated as page 1, so the scroll offset below never becomes negative.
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
				else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 0)
					viewFade.setBackgroundColor(Color.parseColor("#eae6db"));
				else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 0)
					viewFade.setBackgroundColor(Color.BLACK);
				// ----------------------------------------------------------------
				viewFade.setVisibility(View.VISIBLE);
				// The fade view is shown before scrolling and animated afterwards, so the jump to
				// the new page happens behind it.
				wvERRenderView.scrollTo(moveWidth, 0);
				viewFade.startAnimation(animation);
				viewFade.setVisibility(View.INVISIBLE);

			}

			// The book page can only be worked out once the chapter ranges are known, and only if
			// this chapter has an entry.
			if (ChapterPageCount.size() != 0 && index < ChapterPageCount.size()) {
				int from = 0;
				HashMap<String, Integer> hashMap = ChapterPageCount.get(index);
				from = hashMap.get("from");
				if(from==currentPageIndex){
					currentBookPage=from;
				}
				else{
				// For example, with from=13 and inner page 4, this gives book page 16.
				currentBookPage = currentPageIndex - 1 + from;
				}
			}

			if (totalBookProgress.getVisibility() == View.INVISIBLE) {

				tvERPageCount.setVisibility(View.VISIBLE);
				tvERPageCount.setText(currentBookPage + " "+ this.getResources().getString(R.string.of) + " "+ totalBookPageCount);
				// The seek bar starts at 0, so book page 1 sits at progress 0.
				bookSeekBar.setProgress(currentBookPage - 1);

			}// if
			
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			loaded = true;
			
			CheckBookMark(); 
			
			tooltipRL.setVisibility(View.INVISIBLE);	
			
			// The flag is cleared before the dialog is shown, so it opens only once for each
			// request.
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
		// An index greater than 0 means a "#anchor" follows a file part. A link that starts with
		// "#" has no file part, so it goes to the plain path below without being split.
		int found = tempid.indexOf('#');
		if(found>0){
			url=tempid.substring(0, found);
			for (int i = 0; i < links.length; i++) {
				final String linkValue = "file://"
						+ links[i].replace("\\", "/");
				if (linkValue.equals(decodeURL(url))) {
					// The anchor is remembered so the page can be moved to it after the chapter
					// loads.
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

	public void delete(String tablename) {
		try {
			DBHelper dbh = new DBHelper(this, "eKTab", null, 1);  
			SQLiteDatabase db = dbh.getWritableDatabase();
			// The table name is put straight into the SQL, so only fixed table names should ever
			// be passed.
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
		String temp = "";
		hasAudio = false;
		Log.i("123", "Font : 6 -> ");
		completed = false; 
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
		// The chapter index is saved on every load, so reading can pick up again in this chapter.
		editor.putInt("chapter_index", index).commit();
		// -------------------------------------------------------
		ReaderDB rdb = new ReaderDB();
		storedHL = rdb.getHighlight(this, book_fileid, index);
		
		checkBookmarkPage = new CheckBookmarkedPage(this, preferences.getString("bookid", ""), index);
		
		// When a non-empty "aelid" is stored, the chapter is rendered by the background task, and
		// the local-file path below is skipped.
		if(preferences.getString("aelid", "").length()>0){
			new RenderAsyncTask().execute();
		}
		else
		{
		try {
			// A negative index is forced to 0 before the links array is read.
			if (index < 0)
				index = 0;
			
			Log.i("Length", "AA:" + links.length);
			File file = new File(links[index].replace("\\", "/"));

			if (file.length() > 0x80000L)
                timeDelay = 1000;
			
			Log.i("CurrentPageIndex", currentPageIndex + "   " + index);
			final File f = new File(urldecodertext(links[index].replace("\\","/")));
			chapterpath=f.getParent();
			Log.i("chapterpath", "AA:" + chapterpath);
			Log.i("DD", "Link : " + links[index].replace("\\", "/"));
			
			temp = new ReadFile().getFileSideContent(links[index].replace("\\", "/"));
			// Same-file anchors get the file name put in front, because with a base URL of the
			// folder a bare "#x" would not point at this file.
			temp=temp .replace( "href=\"#", "href=\""+ f .getName ()+ "#" );
			Log.i("temp", "AA:" + temp);

			wvERRenderView.loadDataWithBaseURL("file://" + f.getParent()+ "/",
					IMAGE_RESIZE + temp, "text/html", "UTF-8", null);

			// The book-wide page count runs only once at a time. It starts only when no chapter
			// ranges are stored yet. Later, backgroundIndex moves through links.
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
					
					// backgroundIndex now points at the next chapter for the offscreen view to
					// count.
					backgroundIndex++;
					AELUtil.log("Backgournd : "+backgroundIndex);

				} else {
					// The ranges are already known, so no counting is needed and the page counter
					// can be shown at once.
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

		// The options menu opens by itself only on the first load.
		if (!firstClickOfOptionMenu) {
			firstClickOfOptionMenu = true;
			openOptionsMenu();
		}// of if
		expandAdapter.notifyDataSetChanged();

	}// of reloadWebView() method

	public String urldecodertext(String text) {
		String s = "";
		try {
			s = URLDecoder.decode(text.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); 

		}
		return s;

	}

	String PAGE_HTML1= "";
	String PAGE_HTML="";
	boolean videoFlag, audioFlag;
	int in = 0, in1 = 0;
	String posterImagValue = "";
	String posterImage = "";

	public String videoTagConversion(String temp1, String filePath,String filePath1) {
		
		ReadFile pageSplitVideo = new ReadFile();
		String inBuf = pageSplitVideo.getFileCloudContent(temp1);
		
		// The second pattern matches a self-closing video tag. The reluctant ".*?" needs the line
		// breaks masked first, because "." does not match a newline.
		Pattern p = Pattern.compile("<video.*?</video>|<video.*? [^/]+/>");
		Pattern pHtml = Pattern.compile("</html>");
		// Line breaks are masked so that the patterns can match across lines
		String inBuf1 = inBuf.replaceAll(System.getProperty("line.separator"), "lineespacee");
		
		Matcher m = p.matcher(inBuf1);
		Matcher mHtml = pHtml.matcher(inBuf1);
		StringBuffer sb = new StringBuffer();
		// A poster set on the activity is used when present, and the bundled video icon otherwise.
		if (this.posterImage.length() != 0)
			posterImagValue = posterImage;
		else
			posterImagValue = "file:///android_asset/video92.png";
		
		this.videoFlag = false;

		while (m.find()) {
			in = in + 1;
			videoFlag =true;
			m.appendReplacement(
					sb,
					"<div style='text-align:center'>\n"+
	        		"<a href='javascript:return init" + in + "();'>\n"+
	        		"<img id='aelvideo" + in + "' src='"+ posterImagValue + "' bookname='"+ bookname + "'" +
	        		"chapname='"+ filePath	+ "' videonum='"+ in +"' onclick='javascript:return init" + in + "();'/></a>\n" +
					"<p style='color:green;'>Click the image to play the video</p></div>\n");
			gethtml(in);
			// The script that defines the init function is placed right after its replacement
			// markup.
			sb.append(this.PAGE_HTML);
		}
		// The rewritten text is used only if the page has a closing html tag and at least one
		// video was found. In every other case the text is returned as read, with its line breaks
		// unchanged.
		if (mHtml.find() == true && videoFlag) {
			m.appendTail(sb);
			inBuf = sb.toString();
			inBuf = inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
		}
		return inBuf;
	}// of videoTagConversion(String temp1, String filePath, String filePath1) method

	public void gethtml(int in) {
		// The script passes chapter, book, number and image, joined by "/////", to the
		// AndroidFunction bridge, so none of these values may contain that separator.
		this.PAGE_HTML = "\n<script type='text/javascript'>\n"
		+ " function init"
		+ in
		+ "(){\n var imgPath=document.getElementById('aelvideo"
		+ in
		+ "');\n"
		+ " var chapName=imgPath.getAttribute('chapname');\n"
		+ " var bookName=imgPath.getAttribute('bookname');\n"
		+ " var videoNum=imgPath.getAttribute('videonum');\n"
		+ " var imgVal=imgPath.getAttribute('src');\n" 
		+ " AndroidFunction.showToast(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal);\n}\n" 
		+ "</script>";

	}// of gethtml(int in) method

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
			// Audio uses its own counter, so audio ids and function names never clash with video
			// ones.
			in1 = in1 + 1;
			audioFlag =true;
			mAudio.appendReplacement(sb,
				"<div>" +
				" <a href='javascript:return initAudio"+in1 + "();'>" +
				" <img bookname='"+ bookname + "' id='aelaudio"+ in1 + "' src='file:///android_asset/audio48.png' chapname='"+
				filePath+ "' " +" videonum='"+ in1 + "' onclick='javascript:return initAudio"+in1 + "();'/></a>"+
				"</div>");
			gethtmlAudio(in1); 
			sb.append(this.PAGE_HTML1);
		}
		// As with video, the rewritten text is used only when a closing html tag and at least one
		// audio tag are present.
		if (mHtml.find() == true && audioFlag) {
			mAudio.appendTail(sb);
			inBuf = sb.toString();
			inBuf = inBuf.replaceAll("lineespacee",System.getProperty("line.separator"));
		}
		return inBuf;
	}// of audioTagConversion(String temp1, String filePath, String filePath1) method

	public void gethtmlAudio(int in1) {
		AELUtil.log("ENtered...2");
		this.PAGE_HTML1 = "\n" + "<script type='text/javascript'> \n"
				+ " function initAudio" + in1 + "(){ \n"
				+ " var imgPath=document.getElementById('aelaudio" + in1
				+ "');"
				+ " var chapName=imgPath.getAttribute('chapname');"
				+ " var bookName=imgPath.getAttribute('bookname');"
				+ " var videoNum=imgPath.getAttribute('videonum');"
				+ " var imgVal=imgPath.getAttribute('src');"
				+ " AndroidFunction.showToastAudio(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal); \n"
				+ " } \n" + "</script> \n";
	}// of gethtmlAudio(int in1) method

	protected String decodeURL(String text) {
		String url = "";
		try {
			url = URLDecoder.decode(text.toString(), "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return url;

	}// of decodeURL(String text) method

	/**
	 * To Move Left Page
	 */
	public void LeftToRight() {

		// Within a chapter, going back only moves one inner page.
		if (currentPageIndex > 1) {

			currentBookPage--;
     		currentPageIndex--;
			goToPage(currentPageIndex);

		} else if (index > 0) {
			// At a chapter's first page, the previous chapter is loaded from its start. pageBack
			// marks the step as a backward one.
			pageBack = true;
			index--;
			wvERRenderView.scrollTo(0, 0);
			currentPageIndex = 1;
			loaded = false;
			pageCount=0;
			
			// The book page goes back by one even though the previous chapter is opened at its
			// inner page 1.
			currentBookPage--;
			
			this.reloadWebView();
		} else if (index == 0 && currentPageIndex == 1) {
			Toast.makeText(getThis(), this.getResources().getString(R.string.firstPage), Toast.LENGTH_SHORT).show();
		}
	}// of LeftToRight() method

}// of class
