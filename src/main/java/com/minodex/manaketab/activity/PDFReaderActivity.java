/*
 * Shows a book stored as a folder of encrypted single-page PDF files, one page at a time, through
 * the MuPDF reader view. The static Common.CurrentPageIndex is the shared page number and also
 * names the encrypted file to read. The seek bar, swipes, the bookmark and note lists and the
 * go-to dialog all set it and then start a DecryptionAsyncTask. That task decrypts the page into
 * one app-private file in the background, then opens it, binds the reader view and refreshes the
 * page label and bookmark button. Notes and bookmarks come from a local SQLite database, and
 * leaving restores system brightness and may sync annotations according to the SYNC_ANNOTATION
 * preference.
 */
package com.minodex.manaketab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.manaketab.adapter.AddNoteAdapter;
import com.minodex.manaketab.adapter.BookmarkAdapter;
import com.minodex.manaketab.adapter.PDFReaderSlideMenuAdapter;
import com.minodex.manaketab.asyntask.GetDataSyncAsyncTask;
import com.minodex.manaketab.asyntask.SyncDataWithServerAsyncTask;
import com.minodex.manaketab.bean.BookmarkBean;
import com.minodex.manaketab.bean.NotesBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.AddBookmark;
import com.minodex.manaketab.external.AddNote;
import com.minodex.manaketab.external.CheckBookmarkedPage;
import com.minodex.manaketab.external.DecryptionProcess;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.facebook.FacebookPost;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.agimind.widget.SlideHolder;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.OutlineActivityData;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.londatiga.android.Twitter;

/**
 * Most fields are views bound in initUI. readerView, the white cover and the progress dialog are
 * static so that the static setPDFVisible can reach them without an activity instance.
 */
public class PDFReaderActivity extends Activity{

	/**
	 * Read from the "bookid" preference; it is the key for the bookmark and note queries and for
	 * every CheckBookmarkedPage built here.
	 */
	private String bookID;

	private ExpandableListView elvPRMenus;
	/**
	 * The open document; openFile replaces it and destroys the old one only after the new one has
	 * opened.
	 */
	private MuPDFCore muPDFCore;

	/**
	 * Static and created anew in each initVariables call, so the latest activity's instance is the
	 * one setPDFVisible shows.
	 */
	private static ReaderView readerView;
	/**
	 * White layer that covers the reader while a page loads; swipes and onPostExecute show it, and
	 * setPDFVisible hides it again.
	 */
	private static RelativeLayout rlPRReaderPDFViewWhite;
	private RelativeLayout rlPRReaderPDFView, rlPRFooter;
	private String strTitle;
	public GestureDetector gestureDetector;
	/** for swipe */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Zero serves as the Toast duration (the value of Toast.LENGTH_SHORT), as a seek bar progress
	 * and as the empty-text length in the go-to dialog.
	 */
	private static final int LENGTH = 0;
	private SlideHolder slideHolder;
	private ImageView ivPRHome, ivPRMenu;
	
	private PDFReaderSlideMenuAdapter adapterReader;

	private TextView tvPRTitle;
	private SharedPreferences preferences;
	private String strKey;
	private String strBookName;
	private CheckBookmarkedPage checkBookmarkedPage;
	/**
	 * Paths of the .pdf files in the book folder. Only its size is used: it is the page count for
	 * the seek bar maximum, the page labels, the swipe limits and the share percentage.
	 */
	private ArrayList<String> arrayFilePath = new ArrayList<String>();
	/**
	 * Created in onPreExecute; each run replaces it, and both onPostExecute and setPDFVisible
	 * dismiss it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Becomes true once readerView has been added to its parent, so that later loads only swap the
	 * adapter. Adding the same view a second time would fail.
	 */
	private boolean atFirst = false;

	private SeekBar sbPDFPage;
	private TextView tvPDFBookName;
	private TextView tvPDFPageNUmber;
	/**
	 * Screen brightness from the "brightness" preference, with 0.5 when unset; the initializer is
	 * overwritten before use.
	 */
	private float backLightValue = 0.3f;

	private ImageButton bERProgressDialog, bPRBookmark;
	private ImageButton bPRNote;

	private LinearLayout rlPRHeader;

	private LinearLayout llPageProgressDialog;

	/**
	 * Flipped by onPrepareOptionsMenu to show or hide the seek bar; the menu icon resets it to
	 * false.
	 */
	private boolean mMenuVisible;
	/**
	 * Orientation captured in onCreate; the page size in Common is recorded only when this is
	 * portrait.
	 */
	private int orientationValue;
	
	/**
	 * Loads the page numbered Common.CurrentPageIndex. onPreExecute shows a loading dialog,
	 * doInBackground decrypts the encrypted page into a fixed output file, and onPostExecute opens
	 * that file and shows it.
	 */
	class DecryptionAsyncTask extends AsyncTask<Void, Void, Void> {

		

		/**
		 * The argument is ignored; the task reads everything through the enclosing activity.
		 */
		public DecryptionAsyncTask(PDFReaderActivity pdfDisplayView) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the static field so that setPDFVisible and onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(PDFReaderActivity.this, null, getResources().getString(R.string.loading));

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The output folder is created if missing, so the FileOutputStream below can open
				// its file.
				String filepath = AELUtil.getStoragePathWithinApp(PDFReaderActivity.this);
				File f = new File(filepath);

				if (!f.exists()) {
					f.mkdirs();
				}
				AELUtil.log("The Common Current Index Value in Decryption AsyncTask "+Common.CurrentPageIndex);
				// The input is "<filepath preference>/<page>.pdf", for example ".../7.pdf" for
				// page 7. The output is always file.pdf in app storage, so only the current page
				// is kept decrypted.
				FileInputStream inputStream = new FileInputStream(preferences.getString("filepath", "") + "/" + Common.CurrentPageIndex + ".pdf");
				FileOutputStream outputStream = new FileOutputStream(filepath + "/file" + ".pdf");
				// The key passed in is the "aelid" preference plus a suffix. The returned object
				// is not kept; onPostExecute works only from the output file.
				new DecryptionProcess(PDFReaderActivity.this, inputStream, outputStream, strKey + "KEY_SUFFIX_PLACEHOLDER");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The reader is hidden behind the white cover while its adapter is swapped.
				readerView.setVisibility(View.INVISIBLE);
				rlPRReaderPDFViewWhite.setVisibility(View.VISIBLE);
				String filepath = AELUtil.getStoragePathWithinApp(PDFReaderActivity.this) + "/file" + ".pdf";

				System.out.println("path in post=" + filepath);

				File f = new File(filepath);

				// The path names a file that should already exist after decryption. When it is
				// missing only its folder is made, so the next decryption can still write the file.
				if (!f.exists()) {
					f.getParentFile().mkdirs();
				}

				// The "aelpass" preference is Base64-decoded and read as UTF-8. A suffix is then
				// added, and the result is passed to authenticatePassword after the adapter is
				// bound.
				String cpass = preferences.getString("aelpass", "");
				byte[] bytes = Base64.decode(cpass.getBytes(), Base64.DEFAULT);
				String string = new String(bytes, "UTF-8");

				// If openFile fails, muPDFCore becomes null. A call on it throws at the latest at
				// authenticatePassword, and the catch then skips setPDFVisible and the note check.
				muPDFCore = openFile(filepath);

				readerView.setAdapter(new MuPDFPageAdapter(PDFReaderActivity.this, muPDFCore));

				// Runs on the first load only. The reader view joins its parent then, and the
				// parent's size is copied into Common if the screen is in portrait.
				if (!atFirst) {
					atFirst = true;
					rlPRReaderPDFView.addView(readerView);

					if (orientationValue == Configuration.ORIENTATION_PORTRAIT) {
						Common.pageWidth = rlPRReaderPDFView.getWidth();
						Common.PageHeight = rlPRReaderPDFView.getHeight();
					}

				}

				// Label in the form "7/30"; other places write it as "7 / 30".
				tvPDFPageNUmber.setText(Common.CurrentPageIndex + "/" + arrayFilePath.size());

				// Refreshes the bookmark button for the page just loaded.
				checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivity.this, bookID);
				checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);

				muPDFCore.authenticatePassword(string + "PASSWORD_SUFFIX_PLACEHOLDER");
				setPDFVisible();

				// When a note chosen in the notes list points at the page just loaded, the note
				// dialog opens with that note's text. Swipes set "addnotepage" to 0 so that no
				// later load reopens it.
				if (preferences.getInt("addnotepage", 0) == Common.CurrentPageIndex) {
					showNoteDialog();

				}
				System.out.println("After addnote");

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// renderpdffirst is no longer set by the seek bar, which now sets index 1 for progress
			// 1, so this first branch does not run.
			if(Common.renderpdffirst){
				AELUtil.log("On Stop Tracking Touch");
				sbPDFPage.setProgress(LENGTH);
				Common.CurrentPageIndex = 2;
			}
			else if(Common.renderpdfonlastretain){
				sbPDFPage.setProgress(Common.CurrentPageIndex);
				Common.renderpdfonlastretain=false;
			}
			
			// Runs even when the try block failed, so the loading dialog is always closed.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Opens the document at path and clears OutlineActivityData. Returns null on any failure, and
	 * muPDFCore then holds its previous value. Once the new document is open the previous core is
	 * destroyed; the caller hands the new one to the reader view.
	 */
	public MuPDFCore openFile(String path) {
		MuPDFCore previous = muPDFCore;
		try {
			muPDFCore = new MuPDFCore(path, this);
			OutlineActivityData.set(null);
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
		if (previous != null)
			previous.onDestroy();
		return muPDFCore;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Reads the book's settings from preferences, builds the page list and creates readerView. It
	 * must run before initUI and actionUI, which use readerView and strTitle.
	 */
	private void initVariables() {

		preferences = AELUtil.getSharedPrefrenceInstance(this);
		strKey = preferences.getString("aelid", "");
		strBookName = preferences.getString("bookname", "");
		// The book name must contain a dot: "novel.pdf" becomes "novel". Without one, lastIndexOf
		// returns -1 and substring throws StringIndexOutOfBoundsException.
		strBookName = strBookName.substring(0, strBookName.lastIndexOf("."));
		strTitle = preferences.getString("titlename", "");
		bookID = preferences.getString("bookid", "");
		// The page count comes from whatever .pdf files the folder holds at this moment.
		getFileList(preferences.getString("filepath", ""));
		backLightValue = preferences.getFloat("brightness", 0.5f);
		Common.changeBrightness(this, backLightValue);

		// Calls addHq on the PageView once it settles and removeHq when it starts moving again.
		readerView = new ReaderView(this) {
			@Override
			protected void onSettle(View v) {
				if (v != null)
					((PageView) v).addHq();
			}

			@Override
			protected void onUnsettle(View v) {
				((PageView) v).removeHq();
			}
		};
	}

	/**
	 * Binds the layout's views; it needs strTitle from initVariables for the title text.
	 */
	private void initUI() {
		bPRBookmark = (ImageButton) findViewById(R.id.bPRBookmark);
		bPRNote = (ImageButton) findViewById(R.id.bPRNote);
		bERProgressDialog= (ImageButton) findViewById(R.id.bERProgressDialog);
		
		// The bookmark touch listener treats tag "1" as "add a bookmark" and any other tag as
		// "remove".
		bPRBookmark.setTag("1");

		rlPRReaderPDFView = (RelativeLayout) findViewById(R.id.rlPRReaderPDFView);
		rlPRReaderPDFViewWhite = (RelativeLayout) findViewById(R.id.rlPRReaderPDFViewWhite);
		ivPRHome = (ImageView) findViewById(R.id.ivPRHome);
		ivPRMenu = (ImageView) findViewById(R.id.ivPRMenu);

		
		rlPRHeader = (LinearLayout) findViewById(R.id.rlPRHeader);
		rlPRFooter = (RelativeLayout) findViewById(R.id.rlPRFooter);
		llPageProgressDialog=(LinearLayout) findViewById(R.id.llPageProgressDialog);
		
		tvPRTitle = (TextView) findViewById(R.id.tvPRTitle);
		tvPRTitle.setText(strTitle);

		slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		elvPRMenus = (ExpandableListView) findViewById(R.id.elvPRMenus);

		tvPDFBookName = (TextView) findViewById(R.id.tvPDFBookName);
		tvPDFPageNUmber = (TextView) findViewById(R.id.tvPDFPageCount);
		sbPDFPage = (SeekBar) findViewById(R.id.sbPDFPage);
		sbPDFPage.setVisibility(View.VISIBLE);
		bERProgressDialog.setVisibility(View.INVISIBLE);
		
		// In Arabic the seek bar is rotated 180 degrees, so its progress runs from right to left.
		if (AELUtil.getPreference(getThis(), "lang", "en").equalsIgnoreCase("ar")){
			sbPDFPage.setRotation(180);
		}

	}

	/**
	 * Order matters: initVariables, initUI, then actionUI, because each step uses fields the
	 * previous one set. After that the first page load starts according to SYNC_ANNOTATION.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_reader);
		
		// Records "PDF" under the "contentpdf" preference.
		AELUtil.add2Preference(getApplicationContext(), "contentpdf", "PDF");
		
		AELUtil.log("The PDF Rendering Happens");
		

		backLightValue = AELUtil.getSharedPrefrenceInstance(this).getFloat("brightness", 0.5f);
		Common.changeBrightness(this, backLightValue);

		initVariables();
		initUI();
		actionUI();
		AELUtil.log("The PDF Rendering Happens after action");
		atFirst = false;

		checkBookmarkedPage = new CheckBookmarkedPage(this, bookID);
		checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);
		// The maximum equals the page count, so progress maps directly onto page numbers. With 30
		// files the range is 0–30, and the listener ignores 0.
		sbPDFPage.setMax(arrayFilePath.size());
		
		
		/** for swipe detection */
		gestureDetector = new GestureDetector(this, new GestureSwipeDetector());
		
		adapterReader = new PDFReaderSlideMenuAdapter(this);
		// The slide menu opens from one side for English (-1) and from the other (1) for every
		// other language.
		if (Common.lang.equals("en")) {
			slideHolder.setDirection(-1);
		} else {
			slideHolder.setDirection(1);
		}
		elvPRMenus.setAdapter(adapterReader);
		elvPRMenus.setGroupIndicator(null);

		// Cloud books get a fourth group for annotation sync. Its children set SYNC_ANNOTATION to
		// 0, 1 or 2 in the child click listener.
		if (AELUtil.getPreference(getThis(), "bookType", "cloud").equals("cloud")) {
			adapterReader.arrGroupelements = new String[4];
			adapterReader.arrGroupelements[0] = getResources().getString(R.string.menuTOC);
			adapterReader.arrGroupelements[1] = getResources().getString(R.string.childBrightness);
			adapterReader.arrGroupelements[2] = getResources().getString(R.string.menuShare);
			adapterReader.arrGroupelements[3] = getResources().getString(R.string.menuSyncAnnotations);

		} else {
			adapterReader.arrGroupelements = new String[3];
			adapterReader.arrGroupelements[0] = getResources().getString(R.string.menuTOC);
			adapterReader.arrGroupelements[1] = getResources().getString(R.string.childBrightness);
			adapterReader.arrGroupelements[2] = getResources().getString(R.string.menuShare);
		}
		

		// Get the orientation of the system....
		orientationValue = getResources().getConfiguration().orientation;
		
		
		
		new NetworkStatus(this);
		// 0 fetches annotations and loads the page, 1 asks first, and any other value just loads
		// the page. A missing value counts as 0 here, whereas onBackPressed reads it with a
		// default of 2.
		if (AELUtil.getSharedPrefrenceValue(getThis(), "SYNC_ANNOTATION", 0) == 0) {
			new GetDataSyncAsyncTask(this).execute();
			new DecryptionAsyncTask(this).execute();
			AELUtil.log("It starts here 1");
		} else if (AELUtil.getSharedPrefrenceValue(getThis(), "SYNC_ANNOTATION", 0) == 1) {
			showSyncAlert();
		} else {
			new DecryptionAsyncTask(this).execute();
		}
		
		tvPDFPageNUmber.setText(Common.CurrentPageIndex + " / " + arrayFilePath.size());
		sbPDFPage.setMax(arrayFilePath.size());
		// Its body is empty, so this call has no effect.
		hideHeaderFooterDialog(0);

		mMenuVisible = false;
	}

	/**
	 * Both answers load the page; only Yes also starts the annotation fetch.
	 */
	private void showSyncAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(getResources().getString(R.string.syncserver));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				new GetDataSyncAsyncTask(PDFReaderActivity.this).execute();
				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
				dialog.dismiss();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void hideHeaderFooterDialog(int state) {
	}
	
	public void hidePageProgressDialog(){
		llPageProgressDialog.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uses the menu key as a toggle. It refreshes the title and page label, flips the seek bar's
	 * visibility, and returns false so that no menu appears.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		tvPDFBookName.setText(strTitle);
		tvPDFPageNUmber.setText(Common.CurrentPageIndex + " / " + arrayFilePath.size());
		sbPDFPage.setMax(arrayFilePath.size());

		if (mMenuVisible) {
			sbPDFPage.setVisibility(View.INVISIBLE);
			mMenuVisible = false;
		} else {
			sbPDFPage.setVisibility(View.VISIBLE);

			mMenuVisible = true;
		}

		return false;
	}

	/**
	 * Resets the page to 1 and sets the retain flag so that the next open starts on page 1 with
	 * the seek bar in step. It then writes the system brightness back from "Originalbrightness" (0
	 * when unset).
	 */
	@Override
	public void onBackPressed() {
		
		Common.CurrentPageIndex=1;
		Common.renderpdfonlastretain=true;
		
			int BackLightValue = preferences.getInt("Originalbrightness", 0);
			android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, BackLightValue);
			
			
			NetworkStatus networkinfo=new NetworkStatus(this);
			// When offline, or when SYNC_ANNOTATION is 2 or unset, the activity finishes. With 0
			// it starts the upload without calling finish here, and with 1 it asks first.
			if (networkinfo.getstatus()){
				if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 0) {
					new SyncDataWithServerAsyncTask(this).execute();
				} else if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 1) {
					showSync2ServerAlert();
				}else{
					finish();
				}
			}else{
				finish();
			}			
					
		
	}

	/**
	 * Yes starts the upload without finishing here; No finishes the activity.
	 */
	private void showSync2ServerAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(getResources().getString(R.string.syncserver));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new SyncDataWithServerAsyncTask(PDFReaderActivity.this).execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Resets the static zoom scale to 1, so the scale check in onFling allows page turns again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ReaderView.mScale = 1.0f;
		
	}

		
		
	/**
	 * Collects the regular files that end in ".pdf" or ".PDF" directly inside the folder. If the
	 * path is not a directory, the list stays empty and the page count is 0.
	 */
	private void getFileList(String path) {
		File folder = new File(path);
		if (folder.isDirectory()) {
			File[] listOfFiles = folder.listFiles();

			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isFile()) {
					String files = listOfFiles[i].getName();

					if (files.endsWith(".pdf") || files.endsWith(".PDF")) {
						arrayFilePath.add(listOfFiles[i].getPath());
					}
				}
			}
		}
	}

	/**
	 * Called once a page has been set up. It shows the reader and removes the white cover and the
	 * loading dialog. The static fields may be null before any activity
	 * has created them.
	 */
	public static void setPDFVisible() {
			if (readerView != null)
				readerView.setVisibility(View.VISIBLE);
			if (rlPRReaderPDFViewWhite != null)
				rlPRReaderPDFViewWhite.setVisibility(View.INVISIBLE);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

	}

	/**
	 * Wires all listeners; it must run after initUI and initVariables, since it uses their views
	 * and readerView.
	 */
	public void actionUI() {
		sbPDFPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Lifting the finger loads the page that onProgressChanged stored in the index.
				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 is ignored. Any other change sets the index to the progress, so
				// progress 1 is page 1. renderpdffirst is no longer set here, so the branch that
				// reads it does not run. Calling setProgress with the same value does not fire
				// again, so this does not loop.
				if(progress!=0){
					AELUtil.log("The Progress Value"+progress);
					if(progress == 1){
						AELUtil.log("The Progress Value if equals one"+progress);
						Common.CurrentPageIndex = 1;
					}else if(Common.renderpdffirst){
						Common.CurrentPageIndex = 0;
						Common.renderpdffirst = false;
					}else{
						Common.CurrentPageIndex = progress;
					}
					sbPDFPage.setProgress(Common.CurrentPageIndex);
				}
			}
		});

		// Group 0 closes the slide menu and opens the bookmark and notes dialog, returning true so
		// the group doesn't expand. Every other group returns false, so the list expands it to
		// show its children.
		elvPRMenus.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean handled;
				adapterReader.setSelectedGroup(groupPosition);
				if (groupPosition == 0) {
					slideHolder.toggle(rlPRHeader,rlPRFooter,PDFReaderActivity.this);
					showTOCDialog();
					handled = true;
				} else if (groupPosition == 1) {
					handled = false;
				} else if (groupPosition == 2) {
					handled = false;
				} else {
					handled = false;
				}
				return handled;
			}
		});

		elvPRMenus.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// The percentage is index / pages × 100; for example, page 15 of 60 gives 25.0%.
				// The title comes from "booktitle" with ".epub" and ".pdf" removed.
				String contextText = "I just finished reading " + (((float) Common.CurrentPageIndex / (float) arrayFilePath.size()) * 100) + "% of " + AELUtil.getSharedPrefrenceInstance(PDFReaderActivity.this).getString("booktitle", "").replace(".epub", "").replace(".pdf", "") + " with Bookleaf "
						+ "Reader for Android http://www.bookleaf.example/";

				// Group 2 children 0 and 1 share the text when online. Group 3 children 0, 1 and 2
				// store SYNC_ANNOTATION 0, 1 or 2, the values that onCreate and onBackPressed act
				// on.
				if (groupPosition == 2 && childPosition == 0) {
					slideHolder.toggle(rlPRHeader,rlPRFooter,PDFReaderActivity.this);
					NetworkStatus net1 = new NetworkStatus(PDFReaderActivity.this);
					if (net1.getstatus()) {
						new FacebookPost(PDFReaderActivity.this, contextText, strBookName);
					} else {
						new AlertDialog.Builder(PDFReaderActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
					}

				} else if (groupPosition == 2 && childPosition == 1) {
					slideHolder.toggle(rlPRHeader,rlPRFooter,PDFReaderActivity.this);
					NetworkStatus net1 = new NetworkStatus(PDFReaderActivity.this);
					if (net1.getstatus()) {
						new Twitter(PDFReaderActivity.this, contextText, "");
					} else {
						new AlertDialog.Builder(PDFReaderActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
					}
				} else if (groupPosition == 3 && childPosition == 0) {
					AELUtil.setPreference(getThis(), "SYNC_ANNOTATION", 0);
				} else if (groupPosition == 3 && childPosition == 1) {
					AELUtil.setPreference(getThis(), "SYNC_ANNOTATION", 1);
				} else if (groupPosition == 3 && childPosition == 2) {
					AELUtil.setPreference(getThis(), "SYNC_ANNOTATION", 2);
				}

				adapterReader.notifyDataSetChanged();
				return false;
			}
		});

		// Opens the slide menu only when it is closed, first resetting its direction as onCreate
		// does.
		ivPRMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuVisible = false;
				if (Common.lang.equals("en")) {
					slideHolder.setDirection(-1);
				} else {
					slideHolder.setDirection(1);
				}

				if (!slideHolder.isOpened()) {

					slideHolder.toggle();
				}
			}
		});

		bPRNote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
					showNoteDialog();	
			}
		});
		
		// Home acts like back on finger-up. It resets the page and the retain flag, restores
		// system brightness and syncs according to SYNC_ANNOTATION, as onBackPressed does.
		ivPRHome.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_UP){
					 Common.CurrentPageIndex=1;
					 Common.renderpdfonlastretain=true;
					 
					 SharedPreferences.Editor editor = preferences.edit();

					 int BackLightValue = preferences.getInt("Originalbrightness", 0);
					 
				     android.provider.Settings.System.putInt(getContentResolver(),
				     android.provider.Settings.System.SCREEN_BRIGHTNESS, BackLightValue);
				        
				     editor.commit();
				        
				     NetworkStatus networkinfo=new NetworkStatus(PDFReaderActivity.this);
				     if (networkinfo.getstatus()){
				    	 
				    	 if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 0) {
							new SyncDataWithServerAsyncTask(PDFReaderActivity.this).execute();
						 } 
						 else if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 1) {
							showSync2ServerAlert();
						 }
						else{
							finish();
						}
				     }else{
				    	 finish();
				     }
				 }
				 // Returns true for every action, so the Home view consumes all its touch events.
				 return true;
			}
		});
		
		// Acts on finger-up. Tag "1" adds a bookmark for the current page with the current date
		// and time; any other tag deletes the bookmark for this book and page. The button is then
		// refreshed and a toast is shown.
		bPRBookmark.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					AddBookmark adbm = new AddBookmark(PDFReaderActivity.this);
					if (bPRBookmark.getTag().equals("1")) {
						String currentDateTimeString = java.text.DateFormat.getDateTimeInstance().format(new Date());
						adbm.insertEpub(Common.CurrentPageIndex, 0, strBookName, "", arrayFilePath.size(), currentDateTimeString, bookID);

						checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivity.this, bookID);
						checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);

						Toast.makeText(PDFReaderActivity.this, getResources().getString(R.string.bookmarked), LENGTH).show();

					} else {
						adbm.delete(bookID, Common.CurrentPageIndex);

						checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivity.this, bookID);
						checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);
						Toast.makeText(PDFReaderActivity.this, getResources().getString(R.string.removebookmark), LENGTH).show();
					}
				}
				return true;
			}
		});

		// Feeds each touch to the swipe detector and returns false, so ReaderView still handles
		// scrolling and zooming.
		readerView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

	}
	
	/**
	 * The text comes prefilled from "addnotedetails". Save passes the text to saveNote. When that
	 * text is non-empty, the negative button deletes note "addnote_id" and clears the three note
	 * preferences; otherwise it is a Cancel that does nothing.
	 */
	protected void showNoteDialog() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View editView = inflater.inflate(R.layout.dialog_new_note, null);

		final EditText etNote = (EditText) editView.findViewById(R.id.etNote);

		AlertDialog.Builder noteAlertDialog = new AlertDialog.Builder(this);
		noteAlertDialog.setTitle(getResources().getString(R.string.addnote));
		noteAlertDialog.setView(editView);
		noteAlertDialog.setPositiveButton(getResources().getString(R.string.noteSave), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String text = etNote.getText().toString();

				saveNote(text);
			}
		});
		etNote.setText(preferences.getString("addnotedetails", ""));
		etNote.setSelection(etNote.getText().length());

		if (preferences.getString("addnotedetails", "").length() > 0) {
			noteAlertDialog.setNegativeButton(getResources().getString(R.string.noteDelete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					AddNote addNote=new AddNote(PDFReaderActivity.this);
					addNote.delete(preferences.getInt("addnote_id", 0));
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0);
					editor.putInt("addnote_id", 0);
					editor.commit();
					
					Toast.makeText(PDFReaderActivity.this,getResources().getString(R.string.noteDeleted), LENGTH).show();
												
				}
			});
		} else {
			noteAlertDialog.setNegativeButton(getResources().getString(R.string.noteCancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					
				}
			});
		}

		noteAlertDialog.show();

	}
	
	/**
	 * Empty text changes nothing. If "addnotepage" equals the current page, note "addnote_id" is
	 * updated, and the text and page preferences are cleared while the id stays. Otherwise a new
	 * note is inserted with the next id. For example, opening page 4 from a note on page 4 and
	 * saving updates that note, while saving on page 5 with "addnotepage" 0 inserts a new one.
	 */
	private void saveNote(String text) {

		int addnote_id = preferences.getInt("addnote_id", 0);
		int old_addnotepage = preferences.getInt("addnotepage", 0);
		AddNote addNote = new AddNote(this);
		String currentDateTimeString = java.text.DateFormat.getDateTimeInstance().format(new Date());
		if (old_addnotepage == Common.CurrentPageIndex) {
			if (text.length() > 0) {

				addNote.update(Common.CurrentPageIndex, strBookName, arrayFilePath.size(), currentDateTimeString, text, addnote_id);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("addnotedetails", "");
				editor.putInt("addnotepage", 0);
				editor.commit();

				Toast.makeText(this, getResources().getString(R.string.noteUpdated), LENGTH).show();
			}

		} else {
			if (text.length() > 0) {

				ReaderDB readerDB = new ReaderDB();

				// A new note id is taken from readerDB.getNextNoteId. Preferences are not updated
				// after an insert.
				addnote_id = readerDB.getNextNoteId(this);

				addNote.insert(addnote_id, preferences.getString("bookid", ""), Common.CurrentPageIndex, strBookName, arrayFilePath.size(), currentDateTimeString, text);
				Toast.makeText(this, getResources().getString(R.string.noteCreated), LENGTH).show();
			}
		}

	}

	/**
	 * Builds a two-tab dialog listing this book's bookmarks and notes from the database. When a
	 * query yields no rows, that adapter stays null and its list stays empty, so its click
	 * listener never receives an item.
	 */
	protected void showTOCDialog() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View editView = inflater.inflate(R.layout.dialog_pdf_toc, null);

		// Alert dialog............
		AlertDialog alert = new AELUtil.AELCustomDialog(getThis(), editView);

		final TabHost tabs = (TabHost) editView.findViewById(R.id.tabhost);
		TabHost.TabSpec spec2;

		tabs.setup();

		spec2 = tabs.newTabSpec(getResources().getString(R.string.bookmark));
		spec2.setIndicator(getResources().getString(R.string.bookmark));
		spec2.setContent(R.id.bookmarklist);
		tabs.addTab(spec2);

		TabHost.TabSpec spec3;
		spec3 = tabs.newTabSpec(getResources().getString(R.string.notes));
		spec3.setIndicator(getResources().getString(R.string.notes));
		spec3.setContent(R.id.notes_list);
		tabs.addTab(spec3);

		tabs.setCurrentTab(0);

		// Bind bookmark details
		// .......................
		ListView bookmark_listView = (ListView) tabs.findViewById(R.id.bookmarklist);
		ArrayList<Object> itemList = new ArrayList<Object>();
		itemList.clear();

		BookmarkAdapter bookmark_adapter = null;
		if (getBookmarkDetail(itemList)) {
			if (itemList.size() > 0) {
				bookmark_adapter = new BookmarkAdapter(this, itemList);
				bookmark_listView.setAdapter(bookmark_adapter);
			}
		}
		bookmark_listView.setOnItemClickListener(new BookmarkClickListener(bookmark_adapter, alert));

		ListView addnote_listView = (ListView) tabs.findViewById(R.id.notes_list);
		ArrayList<Object> itemList_addnote = new ArrayList<Object>();
		itemList_addnote.clear();

		AddNoteAdapter addnote_adapter = null;
		if (getAddNoteDetail(itemList_addnote)) {
			if (itemList_addnote.size() > 0) {
				addnote_adapter = new AddNoteAdapter(this, itemList_addnote);
				addnote_listView.setAdapter(addnote_adapter);
			}
		}
		addnote_listView.setOnItemClickListener(new NoteClickListener(addnote_adapter, alert));
		alert.show();

	}
	

	/**
	 * Jumps to the bookmarked page only when it differs from the current one, then closes the
	 * dialog.
	 */
	class BookmarkClickListener implements OnItemClickListener {
		private BookmarkAdapter adapter;
		AlertDialog alert;

		public BookmarkClickListener(BookmarkAdapter badapter, AlertDialog dialog) {
			adapter = badapter;
			alert = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			BookmarkBean bean = (BookmarkBean) adapter.getItem(arg2);

			if (Common.CurrentPageIndex != bean.getPagenumber()) {
				Common.CurrentPageIndex = bean.getPagenumber();
				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
			}
			alert.dismiss();
		}
	}

	/**
	 * Stores the chosen note's id, text and page in preferences. For another page, a load starts
	 * and onPostExecute opens the note dialog once the page is shown; for the current page, the
	 * dialog opens at once. It calls show on the list dialog rather than dismiss.
	 */
	class NoteClickListener implements OnItemClickListener {
		private AddNoteAdapter addNoteAdapter;
		AlertDialog alert;

		public NoteClickListener(AddNoteAdapter badapter, AlertDialog dialog) {
			addNoteAdapter = badapter;
			alert = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			NotesBean bean = (NotesBean) addNoteAdapter.getItem(arg2);

			if (Common.CurrentPageIndex != bean.getPagenumber()) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("addnote_id", bean.getAddnote_id()).commit();
				editor.putString("addnotedetails", bean.getNoted_text()).commit();
				editor.putInt("addnotepage", bean.getPagenumber()).commit();
				Common.CurrentPageIndex = bean.getPagenumber();
				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
			} else {

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("addnote_id", bean.getAddnote_id()).commit();
				editor.putString("addnotedetails", bean.getNoted_text()).commit();
				editor.putInt("addnotepage", bean.getPagenumber()).commit();
				Common.CurrentPageIndex = bean.getPagenumber();

				showNoteDialog();
			}
			alert.show();
		}
	}

	/**
	 * Returns true when the query has any rows, even if all of them have empty text and are
	 * skipped. The caller therefore also checks the list size. An exception leaves the cursor and
	 * database unclosed and returns false unless rows were already read.
	 */
	private boolean getAddNoteDetail(ArrayList<Object> itemList_addnote) {
		DBHelper dbh = new DBHelper(PDFReaderActivity.this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getReadableDatabase();
		boolean state = false;
		int pagenumber;
		int totalpage;
		String dattime;
		String text;

		try {
			Cursor c = db.rawQuery("select * from addnote where book_id=?", new String[] { bookID });
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					pagenumber = c.getInt(c.getColumnIndex("page_number"));
					dattime = c.getString(c.getColumnIndex("date_time"));
					totalpage = c.getInt(c.getColumnIndex("total_page"));
					text = c.getString(c.getColumnIndex("add_note"));
					addObjectToList_Note(itemList_addnote, pagenumber, dattime, totalpage, text, c.getInt(c.getColumnIndex("addnote_id")));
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
	/**
	 * Same pattern as getAddNoteDetail, with a bookmark row giving page, date and total pages.
	 */
	private boolean getBookmarkDetail(ArrayList<Object> itemList) {
		DBHelper dbh = new DBHelper(PDFReaderActivity.this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getReadableDatabase();
		boolean state = false;
		int pagenumber;
		int totalpage;
		String dattime;

		try {
			Cursor c = db.rawQuery("select * from bookmark where book_id=?", new String[] { bookID });
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					pagenumber = c.getInt(c.getColumnIndex("page_number"));
					dattime = c.getString(c.getColumnIndex("date_time"));
					totalpage = c.getInt(c.getColumnIndex("total_page"));
					addObjectToList(itemList, pagenumber, dattime, totalpage);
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

	private void addObjectToList(ArrayList<Object> itemList, int pagenumber, String dattime, int totalpage) {
		BookmarkBean bean = new BookmarkBean();
		bean.setPagenumber(pagenumber);
		bean.setTotalpage(totalpage);
		bean.setDattime(dattime);
		itemList.add(bean);
	}
	/**
	 * Notes with empty text are not listed. A null text throws, which ends the loop in
	 * getAddNoteDetail through its catch.
	 */
	private void addObjectToList_Note(ArrayList<Object> itemList, int pagenumber, String dattime, int totalpage, String text, int addnote_id) {
		if (text.length() > 0) {
			NotesBean bean = new NotesBean();
			bean.setAddnote_id(addnote_id);
			bean.setPagenumber(pagenumber);
			bean.setTotalpage(totalpage);
			bean.setDattime(dattime);
			bean.setNoted_text(text);
			itemList.add(bean);
		}
	}
	
	/**
	 * Accepts a page from 1 to the page count and otherwise shows the red error text. Parsing as
	 * long means a very long number is rejected by the comparison; for example, "99999999999"
	 * against 30 pages shows the error. Text that can't be parsed also shows the error through the
	 * catch.
	 */
	private void showGotoDialog() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_goto, null);

		final AlertDialog alertDialog = new AlertDialog.Builder(PDFReaderActivity.this).create();

		alertDialog.setTitle(R.string.Goto);

		alertDialog.setView(view);
		final EditText etGoToPageNo = (EditText) view.findViewById(R.id.etGoToPageNo);
		final Button bGo = (Button) view.findViewById(R.id.bGo);

		final TextView tvGotoErrMsg = (TextView) view.findViewById(R.id.tvGotoErrMsg);

		tvGotoErrMsg.setTextColor(Color.RED);

		TextView tvPDFPageCount = (TextView) view.findViewById(R.id.tvTotalPages);

		etGoToPageNo.setInputType(InputType.TYPE_CLASS_NUMBER);

		etGoToPageNo.setText("" + Common.CurrentPageIndex);
		etGoToPageNo.setFocusable(true);

		etGoToPageNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvGotoErrMsg.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tvPDFPageCount.setText("  / " + arrayFilePath.size());

		etGoToPageNo.setSelection(etGoToPageNo.getText().toString().length());

		bGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					if (etGoToPageNo.getText().toString().length() != LENGTH) {

						if ((Long.parseLong(etGoToPageNo.getText().toString()) <= arrayFilePath.size()) && (Long.parseLong(etGoToPageNo.getText().toString()) != 0)) {
							// This parse cannot overflow, because the value has already been
							// checked to be no larger than the page count.
							Common.CurrentPageIndex = Integer.parseInt(etGoToPageNo.getText().toString());
							new DecryptionAsyncTask(PDFReaderActivity.this).execute();
							alertDialog.dismiss();

						} else {
							tvGotoErrMsg.setVisibility(View.VISIBLE);
						}
					} else {
						tvGotoErrMsg.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					tvGotoErrMsg.setVisibility(View.VISIBLE);
				}
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Gives anonymous classes the activity where "this" would mean the listener.
	 */
	private PDFReaderActivity getThis() {
		return this;
	}
	

	/**
	 * Turns horizontal flings into page turns while the page isn't zoomed in.
	 */
	class GestureSwipeDetector extends SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				
				// Any fling clears this flag, so the progress branch that reads it won't run after
				// a swipe.
				Common.renderpdffirst=false ;
				
				// Mostly vertical flings are ignored; for example, 300 px of vertical drift
				// exceeds the 250 px limit.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// Only at a scale of 1 or less; a zoomed-in page pans instead of turning.
				if(ReaderView.mScale<=1.0f){

					// Clears the note preferences so that the newly loaded page doesn't reopen a
					// note dialog.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0).commit();
					// In English a leftward fling (start x larger than end x) goes forward and a
					// rightward one goes back. Every other language reverses this. Page turns stay
					// within 1 to the page count.
					if (AELUtil.getPreference(getThis(), "lang", "en").equalsIgnoreCase("en")) {
						
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							atFirst = true;
							if (Common.CurrentPageIndex < arrayFilePath.size()) {
								Common.CurrentPageIndex++;
								readerView.setVisibility(View.INVISIBLE);
								rlPRReaderPDFViewWhite.setVisibility(View.VISIBLE);
								new DecryptionAsyncTask(PDFReaderActivity.this).execute();
								// Requests garbage collection before the next page's core is
								// created.
								System.gc();
								Runtime.getRuntime().gc();
								
								checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivity.this, bookID);
								checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);
							}
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							atFirst = true;
							if (Common.CurrentPageIndex > 1) {
								Common.CurrentPageIndex--;
								readerView.setVisibility(View.INVISIBLE);
								rlPRReaderPDFViewWhite.setVisibility(View.VISIBLE);
								new DecryptionAsyncTask(PDFReaderActivity.this).execute();
								System.gc();
								Runtime.getRuntime().gc();
								
								
								checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivity.this, bookID);
								checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);

							}
						}
						
					} else {
						if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							atFirst = true;
							if (Common.CurrentPageIndex < arrayFilePath.size()) {
								Common.CurrentPageIndex++;
								readerView.setVisibility(View.INVISIBLE);
								rlPRReaderPDFViewWhite.setVisibility(View.VISIBLE);
								new DecryptionAsyncTask(PDFReaderActivity.this).execute();
								System.gc();
								Runtime.getRuntime().gc();

								checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivity.this, bookID);
								checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);
							}
						} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							atFirst = true;
							if (Common.CurrentPageIndex > 1) {
								Common.CurrentPageIndex--;
								readerView.setVisibility(View.INVISIBLE);
								rlPRReaderPDFViewWhite.setVisibility(View.VISIBLE);
								new DecryptionAsyncTask(PDFReaderActivity.this).execute();
								System.gc();
								Runtime.getRuntime().gc();

								checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivity.this, bookID);
								checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark, arrayFilePath.size(), Common.CurrentPageIndex);
							}
						}
					}
					
				}
				// Runs even when no page changed. setProgress fires onProgressChanged only when
				// the value differs, and that listener stores the progress as the index.
				sbPDFPage.setProgress(Common.CurrentPageIndex);
				tvPDFPageNUmber.setText(Common.CurrentPageIndex + " / " + arrayFilePath.size());
					
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return false;
		}
	}

}
