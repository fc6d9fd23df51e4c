/*
 * Shows a book stored as one encrypted PDF file per page. It decrypts the current page into a
 * single working file and opens it with MuPDF. Common.CurrentPageIndex is the shared page cursor:
 * taps, flings, the seek bar and the bookmark and note lists change it and then start a
 * DecryptionAsyncTask. That task's onPostExecute opens the file, refreshes the bookmark button and
 * may reopen the note dialog. Bookmarks and notes are read from a SQLite database by book id,
 * while the note being edited is passed between methods through SharedPreferences. The
 * SYNC_ANNOTATION preference decides whether the server sync tasks run when the book opens and
 * when the reader leaves through the home button.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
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

public class PDFReaderActivityTest extends Activity {

	/**
	 * Selects the bookmark and note rows of this book and is handed to every CheckBookmarkedPage.
	 */
	private String bookID;
	/**
	 * The stored aelid read at creation; with a fixed suffix it forms the decryption key, so
	 * clearing aelid on leaving does not change a task already running.
	 */
	private String strKey;
	private String strTitle;
	private ImageButton bPRBookmark, bPRNote;
	private RelativeLayout rlPRReaderPDFView;
	/**
	 * Static so the static setPDFVisible can reach it; it holds the view of the most recently
	 * created instance.
	 */
	private static RelativeLayout rlPRReaderPDFViewWhite;
	private ImageView ivPRMenu, ivPRHome;
	private LinearLayout rlPRHeader;
	private RelativeLayout rlPRFooter;
	private TextView tvPRTitle, tvPageNumber;
	private SlideHolder slideHolder;
	private ExpandableListView elvPRMenus;
	private SeekBar sbPDFPage;

	private CheckBookmarkedPage checkBookmarkedPage;
	/**
	 * Static for setPDFVisible; built in initVariables before actionUI attaches its touch
	 * listener, and added to the layout only after the first page is decrypted.
	 */
	private static ReaderView readerView;
	/**
	 * Static so that setPDFVisible and each DecryptionAsyncTask share the same loading dialog.
	 */
	private static ProgressDialog progressDialog;
	private MuPDFCore muPDFCore;
	private String strBookName;
	private PDFReaderSlideMenuAdapter adapterReader;
	/**
	 * Read once in onCreate; only in portrait is the container size recorded on the first display.
	 */
	private int orientationValue;
	/**
	 * Stays false until the first finished decryption adds readerView to its container, which
	 * keeps the view from being added twice.
	 */
	private boolean atFirst = false;
	/**
	 * Only the size of this list is used: it is the page count for the seek bar maximum, the upper
	 * page bound, the share percentage and the total_page stored with bookmarks and notes.
	 */
	private ArrayList<String> arrayFilePath = new ArrayList<String>();
	private SharedPreferences preferences;
	public GestureDetector gestureDetector;
	/**
	 * A fling turns a page only if it travels more than 120 pixels horizontally, drifts no more
	 * than 250 vertically, and moves faster than 200 pixels per second horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * True while header, footer and seek bar are shown; taps in the middle zone and
	 * onPrepareOptionsMenu flip it.
	 */
	private boolean mMenuVisible = false;
	/**
	 * Replaced from the "brightness" preference, default 0.5, before it is used.
	 */
	private float backLightValue = 0.3f;

	// ----------------------------------------------------------------------- //

	public MuPDFCore openFile(String path) {
		// Returns null when MuPDF cannot open the file. The exception is only printed.
		// The previous document is destroyed once the new one is open.
		MuPDFCore previous = muPDFCore;

		// A failed open leaves the field on the previous, still open document, but callers that
		// assign the result replace the field with null.
		try {
			muPDFCore = new MuPDFCore(path, this);
			// Clears the outline cached for the previous document.
			OutlineActivityData.set(null);
		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
		if (previous != null) {
			previous.onDestroy();
		}
		return muPDFCore;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	// ----------------------------------------------------------------------- //

	/**
	 * Used to initialize all the variables
	 */
	private void initVariables() {
		// All state here comes from preferences written before launch: the id, the file name, the
		// title, the book id and the folder of page files.
		preferences = AELUtil.getSharedPrefrenceInstance(this);

		strKey = preferences.getString("aelid", "");
		strBookName = preferences.getString("bookname", "");
		// The stored book name must contain a dot; it is cut at the last one, so "a.b.pdf" becomes
		// "a.b".
		strBookName = strBookName.substring(0, strBookName.lastIndexOf("."));
		strTitle = preferences.getString("titlename", "");
		bookID = preferences.getString("bookid", "");

		// Fills arrayFilePath, so the page count is known before onCreate sets the seek bar and
		// the bookmark button.
		getFileList(preferences.getString("filepath", ""));
		backLightValue = preferences.getFloat("brightness", 0.5f);
		Common.changeBrightness(this, backLightValue);
		// Created here rather than in initUI because actionUI attaches its touch listener to this
		// view.
		readerView = new ReaderView(this) {
			@Override
			protected void onSettle(View v) {
				// Settled views are cast to PageView, so the page adapter must supply PageView
				// instances.
				if (v != null) {
					((PageView) v).addHq();
				}
			}

			@Override
			protected void onUnsettle(View v) {
				((PageView) v).removeHq();
			}
		};
	}

	private void initUI() {
		bPRBookmark = (ImageButton) findViewById(R.id.bPRBookmark);
		bPRNote = (ImageButton) findViewById(R.id.bPRNote);
		// Tag "1" makes the bookmark listener insert a bookmark; any other tag makes it delete the
		// bookmark of the current page.
		bPRBookmark.setTag("1");
		rlPRReaderPDFView = (RelativeLayout) findViewById(R.id.rlPRReaderPDFView);
		rlPRReaderPDFViewWhite = (RelativeLayout) findViewById(R.id.rlPRReaderPDFViewWhite);
		ivPRHome = (ImageView) findViewById(R.id.ivPRHome);
		ivPRMenu = (ImageView) findViewById(R.id.ivPRMenu);
		rlPRHeader = (LinearLayout) findViewById(R.id.rlPRHeader);

		rlPRFooter = (RelativeLayout) findViewById(R.id.rlPRFooter);
		tvPRTitle = (TextView) findViewById(R.id.tvPRTitle);

		tvPRTitle.setText(strTitle);

		slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		elvPRMenus = (ExpandableListView) findViewById(R.id.elvPRMenus);
		sbPDFPage = (SeekBar) findViewById(R.id.sbPDFPage);

		// Header and footer start hidden.
		hideHeaderFooterDialog(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brightness is applied before the layout is set, then again in initVariables from the
		// same preference.
		backLightValue = AELUtil.getSharedPrefrenceInstance(this).getFloat(
				"brightness", 0.5f);
		Common.changeBrightness(this, backLightValue);

		setContentView(R.layout.activity_pdf_reader);
		// The order matters: initVariables creates readerView and the page list, initUI finds the
		// views, and actionUI needs both to attach its listeners.
		initVariables();
		initUI();
		actionUI();
		atFirst = false;

		checkBookmarkedPage = new CheckBookmarkedPage(PDFReaderActivityTest.this,
				bookID);
		// Shows whether the page already in Common.CurrentPageIndex is bookmarked before any page
		// has been loaded.
		checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark,
				arrayFilePath.size(), Common.CurrentPageIndex);
		sbPDFPage.setMax(arrayFilePath.size());
		// Taps and flings on readerView reach this detector through the touch listener set in
		// actionUI.
		gestureDetector = new GestureDetector(this,
				new GestureSwipeDetector());

		/**
		 * Set layout direction according to the language selected If the
		 * language is English take the layout direction as left to right or
		 * If the language is arabic then layout direction should be the
		 * right to left
		 */
		adapterReader = new PDFReaderSlideMenuAdapter(this);

		// The slide menu opens from one side for "en" (direction -1) and from the other side for
		// any other language (direction 1).
		if (Common.lang.equals("en")) {
			slideHolder.setDirection(-1);
		} else {
			slideHolder.setDirection(1);
		}

		elvPRMenus.setAdapter(adapterReader);

		elvPRMenus.setGroupIndicator(null);

		// Books whose bookType is "cloud", which is the default, get a fourth group whose children
		// set SYNC_ANNOTATION; other books get only the contents, brightness and share groups.
		if (AELUtil.getPreference(getThis(), "bookType", "cloud").equals(
				"cloud")) {
			adapterReader.arrGroupelements = new String[4];
			adapterReader.arrGroupelements[0] = getResources().getString(
					R.string.menuTOC);
			adapterReader.arrGroupelements[1] = getResources().getString(
					R.string.childBrightness);
			adapterReader.arrGroupelements[2] = getResources().getString(
					R.string.menuShare);
			adapterReader.arrGroupelements[3] = getResources().getString(
					R.string.menuSyncAnnotations);
		} else {
			adapterReader.arrGroupelements = new String[3];
			adapterReader.arrGroupelements[0] = getResources().getString(
					R.string.menuTOC);
			adapterReader.arrGroupelements[1] = getResources().getString(
					R.string.childBrightness);
			adapterReader.arrGroupelements[2] = getResources().getString(
					R.string.menuShare);
		}

		orientationValue = getResources().getConfiguration().orientation;

		AELUtil.log("HERE 1 : " + AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2));

		// SYNC_ANNOTATION defaults to 2. Mode 0 fetches from the server and then loads the page, 1
		// asks first, and any other value only loads the page. Each path starts exactly one
		// DecryptionAsyncTask, so the first page appears in all three cases.
		if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 0) {
			/** always sync */
			new GetDataSyncAsyncTask(PDFReaderActivityTest.this).execute();
			AELUtil.log("HERE");
			new DecryptionAsyncTask(PDFReaderActivityTest.this).execute();
		} else if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 1) {

			/** Prompt dialog and open if yes given */
			showSyncAlert();
		} else {
			/** never from server */
			new DecryptionAsyncTask(PDFReaderActivityTest.this).execute();
		}

		// Hiding the bars and clearing mMenuVisible afterwards means the reader opens with the
		// bars hidden, whatever onPrepareOptionsMenu toggled.
		openOptionsMenu();
		hideHeaderFooterDialog(View.INVISIBLE);
		mMenuVisible = false;
	}

	private void showSyncAlert() {
		// Both answers load the page; only yes also starts the server fetch.
		AlertDialog.Builder builder = new AlertDialog.Builder(PDFReaderActivityTest.this);
		builder.setCancelable(true);
		builder.setMessage(getResources().getString(R.string.syncserver));

		builder.setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new GetDataSyncAsyncTask(PDFReaderActivityTest.this).execute();
						new DecryptionAsyncTask(PDFReaderActivityTest.this).execute();

						dialog.dismiss();
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DecryptionAsyncTask(PDFReaderActivityTest.this).execute();

						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Runs when the menu is first created: it refreshes the seek bar range and shows the bars.
		sbPDFPage.setMax(arrayFilePath.size());
		hideHeaderFooterDialog(View.VISIBLE);
		return true;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the system menu from appearing, so the menu key only toggles the
		// header, footer and seek bar through mMenuVisible.
		sbPDFPage.setMax(arrayFilePath.size());

		if (mMenuVisible) {
			hideHeaderFooterDialog(View.INVISIBLE);
			sbPDFPage.setVisibility(View.INVISIBLE);
			mMenuVisible = false;
		} else {
			hideHeaderFooterDialog(View.VISIBLE);
			sbPDFPage.setVisibility(View.VISIBLE);
			mMenuVisible = true;
		}

		return false;
	}

	/**
	 * On click back button
	 * 
	 * @return nothing
	 */
	@Override
	public void onBackPressed() {
		// Clearing aelid and resetting the shared page to 1 makes the next opened book start on
		// page 1.
		AELUtil.setPreference(getThis(), "aelid", "");
		Common.CurrentPageIndex = 1;
		// Restores the system brightness saved under Originalbrightness, or 0 if it is absent;
		// writing Settings.System needs the write-settings permission.
		int BackLightValue = preferences.getInt("Originalbrightness", 0);
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, BackLightValue);

		final NetworkStatus networkinfo = new NetworkStatus(PDFReaderActivityTest.this);
		// Every branch calls finish, so neither the network state nor the sync mode changes what
		// back does.
		if (networkinfo.getstatus()) {
			if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 0) {
				finish();
			} else if (AELUtil.getPreference(getThis(), "SYNC_ANNOTATION", 2) == 1) {
				finish();
			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	/**
	 * Used by the home button when the sync mode is "ask": yes starts the upload task and leaves
	 * the activity open, no finishes the activity.
	 */
	private void showSync2ServerAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(PDFReaderActivityTest.this);
		builder.setCancelable(true);
		builder.setMessage(getResources().getString(R.string.syncserver));

		builder.setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						new SyncDataWithServerAsyncTask(PDFReaderActivityTest.this).execute();

						dialog.dismiss();
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/** just finish here */
						finish();

						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	// ----------------------------------------------------------------------- //

	@Override
	protected void onStart() {
		super.onStart();
		// Resets the shared zoom to 1 so that onFling, which turns pages only at scale 1 or below,
		// works again after the activity returns.
		ReaderView.mScale = 1.0f;
	}

	private void getFileList(String path) {
		// Counts only regular files directly in the folder that end in .pdf or .PDF, so .Pdf is
		// skipped and a path that is not a directory gives zero pages. Pages are loaded by number,
		// so the listing order does not matter.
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
	 * Undoes the hiding done in onPostExecute: it shows the reader, hides the white cover and
	 * dismisses the loading dialog if it is still up. The null checks let it run before the views
	 * exist.
	 */
	public static void setPDFVisible() {
		if (readerView != null) {
			readerView.setVisibility(View.VISIBLE);
		}

		if (rlPRReaderPDFViewWhite != null) {
			rlPRReaderPDFViewWhite.setVisibility(View.INVISIBLE);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/*
	 * Action of UI
	 */

	public void actionUI() {

		// Dragging only moves Common.CurrentPageIndex; the page is decrypted once, when the finger
		// is lifted.
		sbPDFPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				new DecryptionAsyncTask(
						PDFReaderActivityTest.this).execute();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 is ignored because pages are numbered from 1, so dragging to the far
				// left leaves the last non-zero page.
				if (progress != 0) {
					Common.CurrentPageIndex = progress;
					sbPDFPage.setProgress(Common.CurrentPageIndex);
				}
			}
		});

		/**
		 * Expandable List view onGroupClick method
		 */
		elvPRMenus.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				adapterReader.setSelectedGroup(groupPosition);

				// Group 0 closes the slide menu and opens the bookmark and note dialog, returning
				// true so it does not expand; the other groups return false and expand to their
				// children.
				if (groupPosition == 0) {
					slideHolder.toggle(rlPRHeader, rlPRFooter,
							PDFReaderActivityTest.this);
					showTOCDialog();
					return true;
				} else if (groupPosition == 1) {
					return false;
				} else if (groupPosition == 2) {

					return false;
				}
				return false;
			}
		});

		/**
		 * Expandable List view onChildClick method
		 */
		elvPRMenus
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						// Group 2 child 0 posts to Facebook and child 1 to Twitter, each only when
						// NetworkStatus reports a connection.
						if (groupPosition == 2 && childPosition == 0) {
							slideHolder.toggle(rlPRHeader, rlPRFooter,
									PDFReaderActivityTest.this);

							final NetworkStatus net1 = new NetworkStatus(PDFReaderActivityTest.this);
							if (net1.getstatus()) {
								// The percentage is page over page count times 100, so page 3 of
								// 12 gives 25.0, printed as a float in the message.
								float percentage = ((float) Common.CurrentPageIndex / arrayFilePath.size()) * 100;
								String content = "I just finished reading "
										+ percentage
										+ "% of "
										+ AELUtil.getPreference(getThis(),
												"booktitle", "").replace(
												".epub", "").replace(".pdf", "")
										+ " with Folio App for Android http://www.folioapp.example/";
								new FacebookPost(PDFReaderActivityTest.this,
										content, strBookName);

							} else {
								new AlertDialog.Builder(PDFReaderActivityTest.this)
										.setMessage(R.string.unabletoconnect)
										.setNeutralButton("ok", null).show();
							}
						} else if (groupPosition == 2 && childPosition == 1) {

							slideHolder.toggle(rlPRHeader, rlPRFooter,
									PDFReaderActivityTest.this);

							final NetworkStatus net1 = new NetworkStatus(PDFReaderActivityTest.this);
							if (net1.getstatus()) {
								float percentage = ((float) Common.CurrentPageIndex / arrayFilePath.size()) * 100;
								String content = "I just finished reading "
										+ percentage
										+ "% of "
										+ AELUtil.getPreference(getThis(),
												"booktitle", "").replace(
												".epub", "").replace(".pdf", "")
										+ " with Folio App for Android http://www.folioapp.example/";
								new Twitter(PDFReaderActivityTest.this, content,
										"");

							} else {
								new AlertDialog.Builder(PDFReaderActivityTest.this)
										.setMessage(R.string.unabletoconnect)
										.setNeutralButton("ok", null).show();
							}

						} else if (groupPosition == 3 && childPosition == 0) {
							// Children of group 3 store the sync mode that onCreate and the home
							// button read: 0 always, 1 ask, 2 never.
							AELUtil.setPreference(getThis(),
									"SYNC_ANNOTATION", 0);
						} else if (groupPosition == 3 && childPosition == 1) {
							AELUtil.setPreference(getThis(),
									"SYNC_ANNOTATION", 1);
						} else if (groupPosition == 3 && childPosition == 2) {
							AELUtil.setPreference(getThis(),
									"SYNC_ANNOTATION", 2);
						}
						adapterReader.notifyDataSetChanged();

						return false;

					}
				});

		/*
		 * Start reader window menu menus onclick method
		 */

		ivPRMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared so that the next middle tap shows the bars.
				mMenuVisible = false;
				/**
				 * Set layout direction according to the language selected If the
				 * language is English take the layout direction as left to
				 * right or
				 * If the language is arabic then layout direction should be the
				 * right to left
				 */

				if (Common.lang.equals("en")) {
					slideHolder.setDirection(-1);
				} else {
					slideHolder.setDirection(1);
				}

				// The icon only opens the slide menu; tapping it again while the menu is open does
				// nothing.
				if (!slideHolder.isOpened()) {
					slideHolder.toggle();
				}

			}
		});

		/*
		 * On click note button in pdf
		 */
		bPRNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showNoteDialog();
			}
		});

		/*
		 * OnTouch home button
		 */
		ivPRHome.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lifting acts, and the touch is always consumed. With sync set to
				// 0 or 1, the activity is not finished here. Like back, it clears the stored id and
				// resets the page to 1.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					AELUtil.setPreference(getThis(), "aelid", "");
					Common.CurrentPageIndex = 1;
					SharedPreferences.Editor editor = preferences.edit();
					int BackLightValue = preferences.getInt(
							"Originalbrightness", 0);
					// Restores the saved system brightness in the same way as onBackPressed.
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS,
							BackLightValue);
					editor.commit();

					final NetworkStatus  networkinfo = new NetworkStatus (
							PDFReaderActivityTest.this);
					if (networkinfo.getstatus()) {
						// With a connection, mode 0 starts the upload task, mode 1 asks through
						// showSync2ServerAlert, and any other value finishes. Without a connection
						// the activity always finishes.
						if (AELUtil.getPreference(getThis(),
								"SYNC_ANNOTATION", 2) == 0) {
							/** always sync */
							new SyncDataWithServerAsyncTask(PDFReaderActivityTest.this)
									.execute();
						} else if (AELUtil.getPreference(getThis(),
								"SYNC_ANNOTATION", 2) == 1) {
							/** Prompt dialog before syncing */
							showSync2ServerAlert();
						} else {
							/** never from server */
							finish();
						}
					} else {
						finish();
					}


				}
				return true;
			}
		});

		/*
		 * On Touch bookmark button in pdf
		 */
		/*
		 * If bookmark already bookmarked to make it delete else add to the
		 * bookmark with data and time
		 */
		bPRBookmark.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					AddBookmark adbm = new AddBookmark(
							PDFReaderActivityTest.this);

					// Tag "1" means the page is not yet bookmarked: a row is inserted with the
					// page, the page count, the time and the book id. Otherwise the row for this
					// book and page is deleted.
					if (bPRBookmark.getTag().equals("1")) {
						String currentDateTimeString = DateFormat
								.getDateTimeInstance().format(new Date());
						adbm.insertEpub(Common.CurrentPageIndex, 0,
								strBookName, "", arrayFilePath.size(),
								currentDateTimeString, bookID);
						// A fresh CheckBookmarkedPage reads the state after the change, so the
						// button matches the database.
						checkBookmarkedPage = new CheckBookmarkedPage(
								PDFReaderActivityTest.this, bookID);
						checkBookmarkedPage.changeButtonBackground_forPdf(
								bPRBookmark, arrayFilePath.size(),
								Common.CurrentPageIndex);
						Toast.makeText(
								PDFReaderActivityTest.this,
								getResources()
										.getString(R.string.bookmarked), Toast.LENGTH_SHORT)
								.show();
					} else {
						adbm.delete(bookID, Common.CurrentPageIndex);
						checkBookmarkedPage = new CheckBookmarkedPage(
								PDFReaderActivityTest.this, bookID);
						checkBookmarkedPage.changeButtonBackground_forPdf(
								bPRBookmark, arrayFilePath.size(),
								Common.CurrentPageIndex);
						Toast.makeText(
								PDFReaderActivityTest.this,
								getResources().getString(
										R.string.removebookmark),
										Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			}

		});

		/*
		 * Reader view touch listener
		 */
		readerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every touch, but returning false lets ReaderView still handle
				// scrolling and zooming.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	/*
	 * Show note dialog
	 */

	protected void showNoteDialog() {
		// The dialog edits the note whose text is stored under addnotedetails by
		// NoteClickListener; an empty value means a new note.
		LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View editView = mLayoutInflater.inflate(R.layout.dialog_new_note, null);
		final EditText etNote = (EditText) editView.findViewById(R.id.etNote);

		AlertDialog.Builder noteAlertDialog = new AlertDialog.Builder(
				PDFReaderActivityTest.this);
		noteAlertDialog.setTitle(getResources().getString(R.string.addnote));
		noteAlertDialog.setView(editView);
		noteAlertDialog.setPositiveButton(getResources().getString(R.string.noteSave), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = etNote.getText().toString();
				// saveNote chooses between updating and inserting by comparing the stored
				// addnotepage with the current page.
				saveNote(text);
			}
		});		

		etNote.setText(preferences.getString("addnotedetails", ""));
		etNote.setSelection(etNote.getText().length());
		// Delete appears only when a note is loaded. It removes the row by addnote_id and resets
		// the three note keys, so the next dialog starts empty.
		if (preferences.getString("addnotedetails", "").length() > 0) {
			noteAlertDialog.setNegativeButton(getResources().getString(R.string.noteDelete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AddNote addNote = new AddNote(PDFReaderActivityTest.this);
					addNote.delete(preferences.getInt("addnote_id", 0));

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0);
					editor.putInt("addnote_id", 0);
					editor.commit();

					Toast.makeText(PDFReaderActivityTest.this,
							getResources().getString(R.string.noteDeleted), Toast.LENGTH_SHORT)
							.show();
				}
			});
		} else {
			// The listener is empty: the dialog closes on its own and nothing is stored.
			noteAlertDialog.setNegativeButton(getResources().getString(R.string.noteCancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}

		noteAlertDialog.show();
	}

	private void saveNote(String text) {
		// An addnotepage of 0 means no note is loaded, since pages start at 1.
		int addnote_id = preferences.getInt("addnote_id", 0);
		int old_addnotepage = preferences.getInt("addnotepage", 0);

		AddNote addNote = new AddNote(PDFReaderActivityTest.this);
		String currentDateTimeString = DateFormat.getDateTimeInstance()
				.format(new Date());

		// When the loaded note is on the current page, its row is rewritten under its id; for
		// example, a note opened on page 5 while on page 5 is updated. Empty text saves nothing in
		// either branch.
		if (old_addnotepage == Common.CurrentPageIndex) {
			if (text.length() > 0) {
				addNote.update(Common.CurrentPageIndex, strBookName,
						arrayFilePath.size(), currentDateTimeString, text,
						addnote_id);
				// Text and page are cleared but addnote_id is kept; the insert branch never uses
				// the stored id, so this has no effect there.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("addnotedetails", "");
				editor.putInt("addnotepage", 0);
				editor.commit();
				Toast.makeText(
						PDFReaderActivityTest.this,
						getResources().getString(R.string.noteUpdated), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (text.length() > 0) {
				// check for add note id count
				ReaderDB readerDB = new ReaderDB();
				// The new note id is one past the highest id, as getNextNoteId returns it.
				addnote_id = readerDB.getNextNoteId(PDFReaderActivityTest.this);
				// The book id is read again from preferences, and the row is stored with the
				// current page and the page count.
				addNote.insert(addnote_id,
						preferences.getString("bookid", ""),
						Common.CurrentPageIndex, strBookName,
						arrayFilePath.size(), currentDateTimeString, text);
				Toast.makeText(
						PDFReaderActivityTest.this,
						getResources().getString(R.string.noteCreated), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Show table of content dialog
	 */
	protected void showTOCDialog() {

		// Builds a two-tab dialog, bookmarks first and notes second, each list filled from the
		// database for this book.
		LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View editView = mLayoutInflater.inflate(R.layout.dialog_pdf_toc,
				null);

		AlertDialog alert = new AELUtil.AELCustomDialog(getThis(), editView);

		TabHost tabs = (TabHost) editView.findViewById(R.id.tabhost);
		tabs.setup();

		TabHost.TabSpec spec2 = tabs.newTabSpec(getResources().getString(
				R.string.bookmark));
		spec2.setIndicator(getResources().getString(R.string.bookmark));
		spec2.setContent(R.id.bookmarklist);
		tabs.addTab(spec2);

		TabHost.TabSpec spec3 = tabs.newTabSpec(getResources().getString(
				R.string.notes));
		spec3.setIndicator(getResources().getString(R.string.notes));
		spec3.setContent(R.id.notes_list);
		tabs.addTab(spec3);

		tabs.setCurrentTab(0);
		ListView bookmark_listView = (ListView) tabs
				.findViewById(R.id.bookmarklist);

		ArrayList<Object> itemList = new ArrayList<Object>();
		itemList.clear();
		BookmarkAdapter bookmark_adapter = null;
		// A list gets an adapter only when items exist. With none it stays empty, so its click
		// listener, which then holds a null adapter, receives no clicks.
		if (getBookmarkDetail(itemList) && itemList.size() > 0) {
			bookmark_adapter = new BookmarkAdapter(this, itemList);
			bookmark_listView.setAdapter(bookmark_adapter);
		}

		bookmark_listView.setOnItemClickListener(new BookmarkClickListener(
				bookmark_adapter, alert));

		ListView addnote_listView = (ListView) tabs.findViewById(R.id.notes_list);

		ArrayList<Object> itemList_addnote = new ArrayList<Object>();
		itemList_addnote.clear();
		AddNoteAdapter addnote_adapter = null;
		// The size is checked too because getAddNoteDetail returns true for rows with empty text
		// but adds no items for them.
		if (getAddNoteDetail(itemList_addnote) && itemList_addnote.size() > 0) {
			addnote_adapter = new AddNoteAdapter(this, itemList_addnote);
			addnote_listView.setAdapter(addnote_adapter);
		}

		addnote_listView.setOnItemClickListener(new NoteClickListener(
				addnote_adapter, alert));

		alert.show();
	}

	/**
	 * Loads the page in Common.CurrentPageIndex: it decrypts the page in the background, then
	 * opens it in MuPDF on the UI thread.
	 */
	class DecryptionAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The argument is not kept; the task works through the enclosing activity.
		 */
		public DecryptionAsyncTask(PDFReaderActivityTest pdfDisplayView) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the static field so that setPDFVisible can dismiss it too.
			progressDialog = ProgressDialog.show(
					PDFReaderActivityTest.this,
					null,
					getResources().getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String filepath = AELUtil
						.getStoragePathWithinApp(PDFReaderActivityTest.this);
				File f = new File(filepath);
				if (!f.exists()) {
					f.mkdirs();
				}
				// Encrypted pages are named by number inside the filepath folder, so page 7 is
				// folder/7.pdf, and every page decrypts into the same file.pdf.
				final FileInputStream inputStream = new FileInputStream(
						preferences.getString("filepath", "")
						+ "/" + Common.CurrentPageIndex + ".pdf");
				// The output is opened only after the input, so a missing page file leaves the
				// previous file.pdf untouched.
				final FileOutputStream outputStream = new FileOutputStream(
						filepath + "/file.pdf");
				new DecryptionProcess(
						PDFReaderActivityTest.this, inputStream, outputStream,
						strKey + "<KEY_SUFFIX>");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				String filepath, cpass;
				// The reader stays hidden behind the white cover until setPDFVisible is called.
				readerView.setVisibility(View.INVISIBLE);
				rlPRReaderPDFViewWhite.setVisibility(View.VISIBLE);
				filepath = AELUtil.getStoragePathWithinApp(PDFReaderActivityTest.this)
						+ "/file.pdf";
				System.out.println("path in post=" + filepath);
				File f = new File(filepath);
				// A missing page file gets only its folder, so the next decryption can write it.
				if (!f.exists()) {
					f.getParentFile().mkdirs();
				}
				// The stored password is Base64-decoded as UTF-8 and, with a fixed suffix, passed
				// to authenticatePassword below.
				cpass = preferences.getString("aelpass", "");


				byte[] bytes = Base64.decode(cpass.getBytes(), Base64.DEFAULT);
				String string = new String(bytes, "UTF-8");


				muPDFCore = openFile(filepath);

				readerView.setAdapter(new MuPDFPageAdapter(PDFReaderActivityTest.this,
						muPDFCore));
				// The view is added to the layout only once and later pages reuse it with a new
				// adapter; the container size is recorded in Common only in portrait.
				if (!atFirst) {
					atFirst = true;
					rlPRReaderPDFView.addView(readerView);

					if (orientationValue == Configuration.ORIENTATION_PORTRAIT) {
						Common.pageWidth = rlPRReaderPDFView.getWidth();
						Common.PageHeight = rlPRReaderPDFView.getHeight();
					}
				}
				/**
				 * Check whether the current page is bookmarked
				 */
				checkBookmarkedPage = new CheckBookmarkedPage(
						PDFReaderActivityTest.this, bookID);
				checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark,
						arrayFilePath.size(), Common.CurrentPageIndex);
				// Any exception from here back to the top of the try is printed, and the loading
				// dialog is still dismissed below.
				muPDFCore.authenticatePassword(string + "<PASSWORD_SUFFIX>");

				// Check for the addnote
				if (preferences.getInt("addnotepage", 0) == Common.CurrentPageIndex) {
					// A note picked on another page gets its dialog this way: NoteClickListener
					// stores the page, and the load ends here. onFling resets addnotepage to 0, so
					// the dialog does not reopen on later pages.
					showNoteDialog();
				}
				System.out.println("After addnote");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This sits outside the try, so the spinner closes even when opening the page fails.
			progressDialog.dismiss();
		}
	}

	private boolean getAddNoteDetail(ArrayList<Object> itemList_addnote) {
		// Reads all addnote rows for bookID into NotesBean items and returns true when the query
		// found any row, even if every text was empty.
		DBHelper dbh = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getReadableDatabase();
		boolean state = false;
		try {
			Cursor c = db.rawQuery("select * from addnote where book_id=?",
					new String[] { bookID });

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					addObjectToList_Note(
							itemList_addnote,
							c.getInt(c.getColumnIndex("page_number")),
							c.getString(c.getColumnIndex("date_time")),
							c.getInt(c.getColumnIndex("total_page")),
							c.getString(c.getColumnIndex("add_note")),
							c.getInt(c.getColumnIndex("addnote_id")));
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
	 * Selecting a note makes it the loaded note by writing its id, text and page to preferences,
	 * which showNoteDialog and saveNote read.
	 */
	class NoteClickListener implements AdapterView.OnItemClickListener {
		private AddNoteAdapter addNoteAdapter;
		AlertDialog alert = null;

		public NoteClickListener(AddNoteAdapter adapter, AlertDialog psAlert) {
			this.addNoteAdapter = adapter;
			this.alert = psAlert;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			NotesBean bean = (NotesBean) this.addNoteAdapter.getItem(position);
			// A note on another page sets the page and loads it, and onPostExecute then opens the
			// note dialog; on the same page the dialog opens at once.
			if (Common.CurrentPageIndex != bean.getPagenumber()) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("addnote_id", bean.getAddnote_id()).commit();
				editor.putString("addnotedetails", bean.getNoted_text())
				.commit();
				editor.putInt("addnotepage", bean.getPagenumber()).commit();
				Common.CurrentPageIndex = bean.getPagenumber();
				new DecryptionAsyncTask(PDFReaderActivityTest.this)
				.execute();
			} else {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("addnote_id", bean.getAddnote_id()).commit();
				editor.putString("addnotedetails", bean.getNoted_text())
				.commit();
				editor.putInt("addnotepage", bean.getPagenumber()).commit();
				Common.CurrentPageIndex = bean.getPagenumber();
				showNoteDialog();
			}
			// The contents dialog is shown again rather than dismissed.
			this.alert.show();

		}

	}

	// ----------------------------------------------------------------------------------------------------

	/**
	 * Get bookmark detail add to the array list
	 * 
	 * @param itemList
	 * @return boolean
	 */
	private boolean getBookmarkDetail(ArrayList<Object> itemList) {
		// Works like getAddNoteDetail but for bookmark rows; every row becomes an item, so true
		// means the list is not empty.
		DBHelper dbh = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		SQLiteDatabase db = dbh.getReadableDatabase();
		boolean state = false;
		try {
			Cursor c = db.rawQuery("select * from bookmark where book_id=?",
					new String[] { bookID });

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					addObjectToList(itemList,
							c.getInt(c.getColumnIndex("page_number")),
							c.getString(c.getColumnIndex("date_time")),
							c.getInt(c.getColumnIndex("total_page")));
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
	 * add the objects to the list
	 * 
	 * @param itemList
	 * @param pagenumber
	 * @param dattime
	 * @param totalpage
	 */
	private void addObjectToList(ArrayList<Object> itemList, int pagenumber,
			String dattime, int totalpage) {
		BookmarkBean bean = new BookmarkBean();
		bean.setPagenumber(pagenumber);
		bean.setTotalpage(totalpage);
		bean.setDattime(dattime);

		itemList.add(bean);
	}

	/**
	 * add the objects to the list
	 * 
	 * @param itemList
	 * @param pagenumber
	 * @param dattime
	 * @param totalpage
	 */
	private void addObjectToList_Note(ArrayList<Object> itemList, int pagenumber,
			String dattime, int totalpage, String text, int addnote_id) {
		// Notes with empty text are skipped, so the list can be shorter than the row count.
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
	 * Listener for click the bookmark item in bookmark list
	 */
	class BookmarkClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Jumps to the bookmarked page only when it differs from the current one, then closes the
		 * contents dialog in either case.
		 */
		private BookmarkAdapter adapter;
		AlertDialog alert = null;

		public BookmarkClickListener(BookmarkAdapter adapter,
				AlertDialog psAlert) {
			this.adapter = adapter;
			this.alert = psAlert;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			BookmarkBean bean = (BookmarkBean) this.adapter.getItem(position);
			if (Common.CurrentPageIndex != bean.getPagenumber()) {
				Common.CurrentPageIndex = bean.getPagenumber();
				new DecryptionAsyncTask(PDFReaderActivityTest.this)
				.execute();
			}

			this.alert.dismiss();

		}

	}

	/**
	 * Gives the inner listeners the activity, where a bare this would name the listener itself.
	 */
	private PDFReaderActivityTest getThis() {
		return this;
	}

	/**
	 * Hide header and footer
	 */
	public void hideHeaderFooterDialog(int value) {
		// Header and footer always receive the same visibility, VISIBLE or INVISIBLE.
		rlPRHeader.setVisibility(value);
		rlPRFooter.setVisibility(value);
	}

	// ----------------------------------------------------------------------------------------------------

	/**
	 * Swipe Detector class to detect the swping done in the layout of the User
	 */
	class GestureSwipeDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			float clickedXPosition;
			float clickedYPosition;

			// Taps are split into zones of the display. On a 1080 by 1920 screen the quarter is
			// 270, so x below 270 goes back and x between 810 and 1030 goes forward, with y
			// between 100 and 1820 in both cases. Any other tap toggles the bars.
			Display display = getWindowManager().getDefaultDisplay();

			clickedXPosition = e.getX();
			clickedYPosition = e.getY();
			int readerWidth1by4 = display.getWidth() / 4;

			// Taps do nothing while the slide menu is open.
			if (!slideHolder.isOpened()) {

				if (clickedXPosition < readerWidth1by4
						&& clickedYPosition > 100
						&& clickedYPosition < (display.getHeight() - 100)) {
					atFirst = true;
					// The page stays between 1 and the page count, so a tap at either end changes
					// nothing; unlike onFling, taps do not move the seek bar.
					if (Common.CurrentPageIndex > 1) {
						Common.CurrentPageIndex--;
						readerView
						.setVisibility(View.INVISIBLE);
						rlPRReaderPDFViewWhite
						.setVisibility(View.VISIBLE);
						new DecryptionAsyncTask(
								PDFReaderActivityTest.this)
						.execute();
						// Garbage collection is requested right after the load starts; both calls
						// are only hints to the runtime.
						System.gc();
						Runtime.getRuntime().gc();
						checkBookmarkedPage = new CheckBookmarkedPage(
								PDFReaderActivityTest.this, bookID);
						checkBookmarkedPage
						.changeButtonBackground_forPdf(
								bPRBookmark, arrayFilePath.size(),
								Common.CurrentPageIndex);
					}
				} else if (clickedXPosition > readerWidth1by4 * 3
						&& clickedXPosition < (readerWidth1by4 * 4 - 50)
						&& clickedYPosition > 100
						&& clickedYPosition < (display.getHeight() - 100)) {
					atFirst = true;
					if (Common.CurrentPageIndex < arrayFilePath.size()) {
						Common.CurrentPageIndex++;
						readerView
						.setVisibility(View.INVISIBLE);
						rlPRReaderPDFViewWhite
						.setVisibility(View.VISIBLE);
						new DecryptionAsyncTask(
								PDFReaderActivityTest.this)
						.execute();
						System.gc();
						Runtime.getRuntime().gc();
						checkBookmarkedPage = new CheckBookmarkedPage(
								PDFReaderActivityTest.this, bookID);
						checkBookmarkedPage
						.changeButtonBackground_forPdf(
								bPRBookmark, arrayFilePath.size(),
								Common.CurrentPageIndex);
					}
				} else {
					sbPDFPage.setMax(arrayFilePath.size());
					if (mMenuVisible) {
						hideHeaderFooterDialog(View.INVISIBLE);
						sbPDFPage.setVisibility(View.INVISIBLE);
						mMenuVisible = false;
					} else {
						hideHeaderFooterDialog(View.VISIBLE);
						sbPDFPage.setVisibility(View.VISIBLE);
						mMenuVisible = true;
					}
				}
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 pixels vertically is ignored entirely,
				// including the seek bar update.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// Pages turn only at scale 1 or below, so drags on a zoomed page pan instead.
				// Every fling at this scale clears the loaded note first, even one that cannot
				// turn the page.
				if (ReaderView.mScale <= 1.0f) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0).commit();
					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// The forward branch: the finger moved left more than 120 pixels, for
						// example x from 600 to 400 is 200. The backward branch below mirrors it.
						atFirst = true;
						if (Common.CurrentPageIndex < arrayFilePath.size()) {
							Common.CurrentPageIndex++;
							readerView
							.setVisibility(View.INVISIBLE);
							rlPRReaderPDFViewWhite
							.setVisibility(View.VISIBLE);
							new DecryptionAsyncTask(
									PDFReaderActivityTest.this)
							.execute();
							System.gc();
							Runtime.getRuntime().gc();
							checkBookmarkedPage = new CheckBookmarkedPage(
									PDFReaderActivityTest.this, bookID);
							checkBookmarkedPage
							.changeButtonBackground_forPdf(
									bPRBookmark,
									arrayFilePath.size(),
									Common.CurrentPageIndex);
						}
						// left to right swipe
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						atFirst = true;
						if (Common.CurrentPageIndex > 1) {
							Common.CurrentPageIndex--;
							readerView
							.setVisibility(View.INVISIBLE);
							rlPRReaderPDFViewWhite
							.setVisibility(View.VISIBLE);
							new DecryptionAsyncTask(
									PDFReaderActivityTest.this)
							.execute();
							System.gc();
							Runtime.getRuntime().gc();
							checkBookmarkedPage = new CheckBookmarkedPage(
									PDFReaderActivityTest.this, bookID);
							checkBookmarkedPage
							.changeButtonBackground_forPdf(
									bPRBookmark,
									arrayFilePath.size(),
									Common.CurrentPageIndex);
						}
					}
				}
				// Keeps the seek bar in step with the page whether or not the page changed.
				sbPDFPage.setProgress(Common.CurrentPageIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false, so the fling is not reported as consumed.
			return false;
		}

	}

}
