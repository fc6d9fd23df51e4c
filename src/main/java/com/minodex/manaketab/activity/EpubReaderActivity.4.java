package com.minodex.manaketab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.minodex.manaketab.adapter.BookmarkAdapterEpub;
import com.minodex.manaketab.adapter.HighLightTocAdapter;
import com.minodex.manaketab.adapter.ItemsAdapter;
import com.minodex.manaketab.bean.BookmarkBean;
import com.minodex.manaketab.bean.ContentBean;
import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.bean.NotesBean;
import com.minodex.manaketab.bean.TocBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.facebook.FacebookPost;
import com.minodex.manaketab.search.TextHighlightActivity;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.londatiga.android.Twitter;

public class EpubReaderActivity extends Activity {

	/**  WebView Used For Search */
	public static WebView wvERRenderViewSearch;
	boolean called = true;

	/**  Common SharedPrefernce */
	private SharedPreferences preferences;

	/**  Content IDs of the book */
	private static String[] chapterIDs;

	private boolean smallTablet;

	/**  List of Chapter Links */
	public static String[] links;

	/**  List of Chapter Page Count */
	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String, Integer>>();

	/**  Current Book Page Number */
	int currentBookPage = 1;

	/**  Chapter Index Number */
	public int index = 0;

	/**  Current Chapter Page Index */
	public static int currentPageIndex = 1;

	/**  Page Count of Selected Chapter */
	public int pageCount;

	/**  Total Page Count of Book */
	public int totalBookPageCount = 0;

	/**  Seekbar to know Current Book Page Progress*/
	SeekBar bookSeekBar;

	/**  Selected Book Name */
	private String bookname;

	/**  Access Chapter Link and Chapter Title from Common */
	private HashMap<String, String> linkAndChapter = new HashMap<String, String>();

	/**  Common Arraylist to set TOC Contents */
	private ArrayList<String> tocLinks = new ArrayList<String>();

	/**  Common Arraylist to set TOC Contents  */
	private ArrayList<String> chapterNames = new ArrayList<String>();

	/**  Back light value of Book */
	private float backLightValue = 0.3f;

	private TextView tvERTitle;

	/**  Chapter Anchor Index */
	private String strAnchor;

	/**  WebView To Render Book Content */
	public WebView wvERRenderView;
	
	/** Arraylist To Hold Highlight Values */
	public static ArrayList<HighLightBean> dbHLValue = new ArrayList<HighLightBean>();
	
	/**  Arraylist To Hold Highlight Contents from DB*/
	ArrayList<HighLightBean> itemListHL = new ArrayList<HighLightBean>();
	
	/** Arraylist To Hold Media Overlay TOC Contents */
	private ArrayList<String> mediaUrl = new ArrayList<String>();
	
	
	/**
	 * Saves the note for the current selection, either by updating the note whose id is held in
	 * "updatehigh_id" or by inserting a new one. Afterwards it always resets the shared add-note
	 * preferences to their empty values, so the next selection starts clean.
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
		// This marks the stored character range in the page through the script's setselectionrange
		// before the database changes, so the note shows at once. The night flag affects only this
		// on-page style. The database row below is always saved with the plain NOTE type.
		wvERRenderView
				.loadUrl("javascript:(function(){setselectionrange(document.body,"
						+ preferences.getInt("addnotestartpos", -1) + ","
						+ preferences.getInt("addnoteendpos", -1) + ",'"
						+ flag + "');})()");

		// A stored id of -1 or less means no note is being edited, so a new row is inserted
		// instead.
		if (notehigh_id > -1) {
			// The edit id is cleared before the update, so a later save cannot overwrite this note
			// by mistake.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("updatehigh_id", -1);
			editor.commit();

			ContentValues cv = new ContentValues();
			cv.put("note_text", notedText);
			rdb.updateHighlightId(EpubReaderActivity.this, notehigh_id, cv);
			Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.noteUpdated), Toast.LENGTH_SHORT).show();
		} else {
			// Pending highlights held in dbHLValue are deleted from the database and the list is
			// emptied before the note is inserted. This way the same range is not stored twice.
			if (dbHLValue.size() > 0) {
				for (int i = 0; i < dbHLValue.size(); i++) {
					HighLightBean beandel = dbHLValue.get(i);
					rdb.deleteHighlight(EpubReaderActivity.this,
							beandel.getHigh_id());
				}
				dbHLValue.clear();
			}

			// The new row's tag is "Android" followed by the current highest highlight id. For
			// example, a highest id of 41 gives "Android41".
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

         // The share dialog is dismissed whether or not a network connection is present.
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
                 // The limit is checked against the whole message, including the quotes, title and
                 // link, not only the quoted text. The dialog closes in every branch.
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
		// The dialog size is fixed in pixels and does not follow screen density.
		alertDialog.getWindow().setLayout(600, 400);

		final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekBar1);
		seekbar.setMax(100);

		// Get the current window attributes
		WindowManager.LayoutParams layoutParams = getWindow()
				.getAttributes();
		
		// Saved brightness, or the window's current brightness
		float f  = preferences.getFloat("brightness", layoutParams.screenBrightness);
		
		// Brightness is stored as 0 to 1 and the bar runs from 0 to 100, so 0.3 becomes 30. When
		// no value is saved, the window's own brightness is used. That value is -1 when the window
		// sets no override, and the bar shows it as 0.
		int progressvalue = (int) (f * 100);
		
		seekbar.setProgress(progressvalue);
		
		// To change the brightness according to the seekbar
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Save the brightness value in preferences
				SharedPreferences.Editor editor = preferences.edit();
				// The last applied value is saved only when the user lets go of the bar, and the
				// dialog then closes.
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
				// Only values of 15 or more are written back to the bar. The window brightness is
				// still set from every progress value.
				if (progress >= 15) {
					seekbar.setProgress(progress);
				}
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

		new TextHighlightActivity(EpubReaderActivity.this,
				wvERRenderViewSearch);

	}
	
	/*----------------- Epub Specific Functionalities --------------------*/

	/**
	 * Display the TOC contents as a dialog
	 */
	protected void showTOCDialog() {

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
			
			
			// The adapter stays null when the book has no bookmarks. In that case the list shows
			// its empty view, and the click listener is still given the null adapter.
			ArrayList<Object> itemList = new ArrayList<Object>();
			itemList.clear();
			BookmarkAdapterEpub adapter = null;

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
							// The position indexes itemListHL. That list is replaced on every call
							// to this dialog, so it must be the same list given to the adapter.
							HighLightBean selectedhl = itemListHL
									.get(position);
							
							  // The chapter comes from the highlight, and the anchor is "h" or "n"
							  // followed by its start position. For example, a note starting at
							  // 120 gives "n120". Other types keep the previous anchor.
							  index = selectedhl.getChapter_id();
							 
								if(selectedhl.getType() == HighLightBean.HighLightType.HIGHLIGHT)
								{
							strAnchor =	"h" + selectedhl.getStartpos();
								}
								else if(selectedhl.getType() == HighLightBean.HighLightType.NOTE)
								{
									strAnchor =	"n" + selectedhl.getStartpos();
									// The note's text, range and id are stored so the reloaded
									// page can reopen this note. "NoteClick" marks that the reload
									// came from this list.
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
					
					String tempid = tocLinks.get(position);
					// Backslashes are turned into slashes on both sides so that TOC links and
					// content links compare equal.
					tempid = tempid.replace("\\", "/");
					
					int found = tempid.indexOf('#');
					
					Log.i("TOC CLICK", tempid + "-" + found);
					// An entry only counts as having a fragment when '#' appears after the first
					// character. A link that begins with '#' is matched whole.
					if (found > 0) {
						
						String url = tempid.substring(0, found);
						
						// The loop does not stop at a match, so if links repeat the last match
						// decides the chapter. With no match, the chapter stays as it was.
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
									// The book page is taken from the chapter's "from" value only
									// when page counts are loaded for that chapter. Otherwise the
									// previous book page is kept.
									if (ChapterPageCount.size() != 0
											&& index < ChapterPageCount.size())
									{
										int from = ChapterPageCount.get(index).get("from");
										currentBookPage = from;
									}
							}

						}
						// "tocfunc" tells the reload that navigation came from the contents list.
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

			// Each tab's content is sized to the screen height minus 200 pixels. For example, on
			// an 1280-pixel screen it gets 1080.
			rl1.getLayoutParams().height = height - 200;
			rl2.getLayoutParams().height = height - 200;
			rlhl.getLayoutParams().height = height - 200;

			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills itemList with this book's notes and returns true only when at least one row was found.
	 * Every entry gets the fixed title "Chapter ".
	 */
	private boolean getNotesDetails(ArrayList<Object> itemList) {
		boolean state = false;
		try {

			DBHelper dbh = new DBHelper(EpubReaderActivity.this, "eKTab", null,
					1);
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
	 * Fills itemList with this book's bookmarks and returns true only when at least one row was
	 * found.
	 */
	private boolean getBookmarkDetails(ArrayList<Object> itemList) {
		boolean state = false;
		try {

			DBHelper dbh = new DBHelper(EpubReaderActivity.this, "eKTab", null,
					1);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = db.rawQuery("select * from bookmark where book_id=?",
					new String[] { preferences.getString("bookid", "") });

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {

					
					// The progress label is the page divided by the total pages. For example, 45
					// of 300 gives "15% ". A total of 0 makes the division non-finite.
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

	@Override
	protected void onStart() {
		super.onStart();
		try {
			preferences = AELUtil.getSharedPrefrenceInstance(this);
			// On small tablets the title comes from the bookname field instead of the preference.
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
		// Builds the TOC lists and the chapter link arrays from Common, then renders the book. The
		// TOC lists are appended to and are not cleared here.
		try {
			
			for (int i = 0; i < Common.tocContents.size(); i++) 
			{

				TocBean bean = (TocBean) Common.tocContents.get(i);
				chapterNames.add(bean.getKey());
				linkAndChapter.put(bean.getValue(), bean.getKey());
				tocLinks.add(bean.getValue());
			}

			// chapterIDs, links and Common.links share one index per content item, and that index
			// is the chapter index used elsewhere.
			chapterIDs = new String[Common.bookContents.size()];
			links = new String[Common.bookContents.size()];
			Common.links = new String [Common.bookContents.size()];
			for (int i = 0; i < Common.bookContents.size(); i++) 
			{
				ContentBean bean = (ContentBean) Common.bookContents.get(i);

				// Only items that have media overlay entries add their URL to mediaUrl, which the
				// chapter list adapter uses.
				if (Common.mediaOverlayContents.containsKey(bean.getID())) {
					mediaUrl.add(bean.getURL());
				}

				chapterIDs[i] = bean.getID();

				String url = bean.getURL();

				links[i] = url;
				Common.links[i] = url;
			}

			// This inner block keeps a page-count failure from stopping the renderer set-up below.
			try 
			{
				GetTotalPageCountFromDB();
				// The last read page is restored only while called is true.
				if (called) {
					getLastReadBookPage();
				}
				
				// The bar is zero-based. For example, 250 pages give a maximum of 249, and page 1
				// is progress 0.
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
}
