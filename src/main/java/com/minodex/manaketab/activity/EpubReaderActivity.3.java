package com.minodex.manaketab.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.minodex.manaketab.adapter.EpubSlideMenuAdapter;
import com.minodex.manaketab.asyntask.GetDataSyncAsyncTask;
import com.minodex.manaketab.asyntask.SyncDataWithServerAsyncTask;
import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.CheckBookmarkedPage;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class EpubReaderActivity extends Activity {

	private static boolean boolNeedSync = false;

	SeekBar bookSeekBar;

	private boolean mMenuVisible = true, smallTablet;

	private boolean stopBackprocess;

	public static int nowatpagewidth = 0;
	public static int currentPageIndex = 1;
	public static int currentPage_Index = 1;

	public int index = 0;

	public static String[] links;

	public WebView wvERRenderView;

	private ImageButton bERBookmark;

	private CheckBookmarkedPage checkBookmarkPage;

	private EpubSlideMenuAdapter expandAdapter;

	public static int fontSize;

	private MediaPlayer overlaymp = null;

	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String, Integer>>();

	public int pageCount;

	private Timer timer;
	public int backgroundIndex = 0;

	private String book_fileid;

	public int totalBookPageCount = 0;
	public int totalBookPageCountChange = 0;

	private String bookname;

	int currentBookPage = 1;

	private boolean From;

	private boolean backProcessRunning = false;
	private float backLightValue = 0.3f;

	private SharedPreferences preferences;

	protected void CheckBookMark() {
		checkBookmarkPage = new CheckBookmarkedPage(this, preferences.getString("bookid", ""), index);
		checkBookmarkPage.changeButtonBackground(bERBookmark, pageCount, currentPageIndex);
	}

	private void showFacebookDialog() {
		NetworkStatus net = new NetworkStatus(this);
		if (net.getstatus()) {
			// Overall progress treats each entry in links as one equal-sized chapter and adds the
			// fraction read of the current one. For example, chapter index 2 of 5 at page 5 of 10
			// gives (0.5 + 2) / 5 * 100 = 50.
			float readPercentage = (((float) currentPageIndex / (float) pageCount) + (index)) / links.length * 100;
			readPercentage = Math.round(readPercentage);
			String song = "I just finished reading " + readPercentage + "% of "
					+ AELUtil.getSharedPrefrenceInstance(this).getString("booktitle", "")
							.replace(".epub", "").replace(".pdf", "") + " with Ebook Reader for Android http://www.ebook-reader.example/";
		} else {

			new AlertDialog.Builder(this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
		}
	}

	private void showTwitterDialog() {
		NetworkStatus net = new NetworkStatus(getApplicationContext());
		float Percentage = (((float) currentPageIndex / (float) pageCount) + (index)) / links.length * 100;
		if (!net.getstatus()) {
			new AlertDialog.Builder(this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This flips the visibility flag on each menu request. Returning false keeps the system
		// options menu from showing.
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

	public float CalculateTotalPercentage() {
		// Same formula as the share dialogs: (page fraction within current chapter + chapter
		// index) / chapter count, rounded to a whole percent. Chapter index 0 of 4 at page 3 of 4
		// gives (0.75 + 0) / 4 * 100 = 18.75, which rounds to 19.
		float readPercentage = (((float) currentPageIndex / (float) pageCount) + (index)) / links.length * 100;
		return Math.round(readPercentage);
	}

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
					From = true;
				} else {
					From = false;
				}
			} else {
				From = false;
			}

			// The per-chapter page ranges are static and outlive the activity, so they are cleared
			// before a new book is paginated.
			ChapterPageCount.clear();
			Log.i("nowatpagewidth", nowatpagewidth + "");
			getOrientation();

			initUI();

			actionUI();

			setCurrentBackgroundImage();

			
			// The menu arrays differ by device and book type. Tablets add reader settings, and
			// cloud books add sync annotations. The same item therefore sits at different indices
			// in each variant; for example, Share is at 10, 9, 9 or 8.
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

			// This must run before book_fileid is read below and before anything uses preferences,
			// because both are assigned here.
			getPrefrenceValues();

			getDeviceSize();

			mMenuVisible = false;

			Log.i("GetDataSyncAsyncTask--0", "book_fileid" + book_fileid);

			// Sideloaded books never sync annotations. For others, SYNC_ANNOTATION 0 fetches from
			// the server, 1 asks first, and any other value only loads the book. With no network,
			// the book is just loaded.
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
			// The screen brightness saved before reading is restored on exit. If it was never
			// saved, the stored value falls back to 0.
			int BackLightValue = preferences.getInt("Originalbrightness", 0);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, BackLightValue);

			NetworkStatus networkinfo = new NetworkStatus(this);
			Log.i("ael", "auto_sync" + preferences.getBoolean("auto_sync", false));
			// With auto sync on, changes are pushed silently when online. Otherwise,
			// non-sideloaded books ask the user first.
			if(preferences.getBoolean("auto_sync", true)){
				
				if(networkinfo.getstatus()){
					new SyncDataWithServerAsyncTask(this).execute();
				}
			}
			else{
				if(networkinfo.getstatus()){
					if(!book_fileid.contains("sideload")){
						showAlertForSyncLocal2Server();
					}
					else{
						finish();
					}
				}
				else{
					finish();
				}
			}


			// A second sync decision driven by boolNeedSync uses SYNC_ANNOTATION: 0 pushes, 1
			// asks, anything else just closes. The flag is reset once handled.
			if(!book_fileid.contains("sideload")){

				if(networkinfo.getstatus()){
					if(boolNeedSync){
						if(AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 0){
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
	 * Each stored row ties a book id and orientation to its chapter ranges and total page count,
	 * so pagination can be reused for that orientation.
	 */
	private void StorePageCountValuesToDB() {
		DBHelper dbh = new DBHelper(this, "eKTab", null, 1);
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

	String orient_string = null;

	/**
	 * Orientations other than landscape or portrait leave the previous value in orient_string. It
	 * is null until first set.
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
	 * This builds a "from-end" entry for each chapter, joined by commas, for example "1-12,13-30".
	 * An empty list gives an empty string.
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

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Common.setLanguage(EpubReaderActivity.this);
		setConfig(true);
		backProcessRunning = false;

		// The old page position is kept in currentPage_Index before the reset, so it can be
		// restored after the layout changes.
		currentPage_Index = currentPageIndex;
		currentPageIndex = 1;
		Common.totalPageCount = pageCount;
		backgroundIndex = 0;
		// The old book total is kept in totalBookPageCountChange, so positions can be related
		// across the re-pagination. The live total is then zeroed and reloaded for the new
		// orientation.
		totalBookPageCountChange = totalBookPageCount;

		totalBookPageCount = 0;

		// orient_string must be refreshed before the DB lookup, because stored page counts are
		// saved per orientation.
		getOrientation();
		try {
			GetTotalPageCountFromDB();
			// Seek bar progress is zero-based, so a book of N pages uses 0..N-1 and page P maps to
			// P-1.
			bookSeekBar.setMax(totalBookPageCount - 1);
			bookSeekBar.setProgress(currentBookPage - 1);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The view is re-rendered only after the counters have been reset, so pagination starts
		// from page 1 of the new layout.
		initializeRenderWebView();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Yes pushes local annotations to the server, and No closes the reader without syncing.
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
	 * Yes fetches server annotations and then loads the book. No loads the book from local data
	 * only. Either way, loading starts.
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

	private void getPrefrenceValues() {
		try {
			preferences = AELUtil.getSharedPrefrenceInstance(this);
			// The default font size is 30 on tablets and 18 on phones when none is stored.
			if (Common.isTablet(getThis()))
				fontSize = preferences.getInt("fontSize", 30);
			else
				fontSize = preferences.getInt("fontSize", 18);
			book_fileid = preferences.getString("book_id", "");
			bookname = preferences.getString("bookname", "");
			backLightValue = preferences.getFloat("brightness", 0.3f);

			Common.changeBrightness(EpubReaderActivity.this, backLightValue);

			// ORIENTATION 0 locks portrait, 1 locks landscape, and 2 follows the sensor. Any other
			// value leaves the orientation unchanged.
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

	private void getDeviceSize() {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final float scaleFactor = metrics.density;
			final int widthInPixels = metrics.widthPixels;
			final int heightInPixels = metrics.heightPixels;
			// Sizes are converted to dp so the threshold is independent of density. For example,
			// 1600x2560 px at density 2 is 800x1280 dp, so the smallest width is 800.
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
				// An empty note is not saved, and it does not mark the book for sync.
				if (str.length() > 0) {

					saveNote(str, seltext);

					mMenuVisible = false;
					setVisibleHeaderFooter(View.INVISIBLE);
					// Marks that annotations changed, so leaving the reader offers or runs a sync.
					boolNeedSync = true;
				}

			}
		});



		selectNote.setText(preferences.getString("selectedaddnotedetails", ""));
		etNote.setText(preferences.getString("addnotedetails", ""));
		etNote.setSelection(etNote.getText().length());

				
		// A non-negative high_id means the dialog edits an existing highlight. In that case the
		// delete button replaces cancel.
		if (high_id > -1) {
			final int hidhid = high_id;

			// The stored note text and highlight id are cleared when the dialog is built, not when
			// it is closed. A later dialog therefore starts empty even if this one is dismissed.
			// The id is kept as updatehigh_id, and the local copy is captured for the delete
			// handler.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("addnotedetails", "");
			editor.putString("selectedaddnotedetails", "");
			editor.putInt("updatehigh_id", hidhid);
			editor.putInt("high_id", -1);

			editor.commit();
			objAlertDialog.setNegativeButton(getResources().getString(R.string.noteDelete), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ReaderDB rdb = new ReaderDB();
					rdb.deleteHighlight(EpubReaderActivity.this, hidhid);

					String removeType = HighLightBean.HighLightType.REMOVE.getValue();
					// Theme value 2 uses the night variant of the remove type, so the cleared
					// range is restyled for the dark background.
					if (AELUtil.getPreference(EpubReaderActivity.this, "THEMES", 0) == 2)
						removeType = HighLightBean.HighLightType.REMOVENIGHT.getValue();

					// The saved start and end positions of the note's selection are passed to the
					// page script. -1 is used when they were never stored.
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

}
