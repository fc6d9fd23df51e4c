/*
 * Shows a PDF through a MuPDF core inside a ReaderView, with a slide-out menu, page slider,
 * bookmarks, per-page notes, brightness dialogs, sharing and a page-stepping search task. onCreate
 * opens the file, or asks for a password first, and then runs createUI followed by completeUI.
 * createUI builds the views and their listeners, and completeUI wires the menu and the first
 * bookmark state. The current page lives in cntPgNo (1-based) and in the ReaderView index
 * (0-based), and every page change passes through onMoveToChild. Notes and bookmarks come from
 * SQLite through DBHelper, while the note being edited travels between methods in the shared
 * preferences keys addnote_id, addnotedetails and addnotepage.
 */
package com.minodex.manaketab.sideload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.manaketab.activity.MainActivity;
import com.minodex.manaketab.adapter.AddNoteAdapter;
import com.minodex.manaketab.adapter.BookmarkAdapter;
import com.minodex.manaketab.adapter.MuPDFSlideMenuAdapter;
import com.minodex.manaketab.bean.BookmarkBean;
import com.minodex.manaketab.bean.NotesBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.AddBookmark;
import com.minodex.manaketab.external.AddNote;
import com.minodex.manaketab.external.CheckBookmarkedPage;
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.londatiga.android.Twitter;

public class MuPDFActivity extends Activity {
	Button ApplyBtn;
	private boolean mMenuVisible;
	private EditText etPassword;
	private ExpandableListView elvMPDFMenu;
	private SlideHolder slideHolder;
	private AlertDialog.Builder alertDialog;

	/**
	 * The open document, shared by every view and dialog here. It is null when opening fails, and
	 * onDestroy releases it and sets it back to null.
	 */
	private MuPDFCore core;
	private String strFileName;
	private ReaderView readerView;
	/**
	 * Only HIGHLIGHT turns on link highlighting, which onChildSetup applies to each page view.
	 */
	private enum LinkState {
		DEFAULT, HIGHLIGHT, INHIBIT
	};

	private LinkState mLinkState = LinkState.DEFAULT;
	private final Handler mHandler = new Handler();

	private View muPDFLayout;
	private RelativeLayout pdfBody;
	private SeekBar sbPageSlider;
	private TextView tvPageNumber;

	private ImageButton bBookmark;
	ImageButton bERProgressDialog;
	private ImageView bMainMenu;
	ImageView menuBtn;

	private boolean mTopBarIsSearch;

	private boolean mButtonsVisible = true;
	private RelativeLayout topBar;
	private RelativeLayout lowerButtons;
	/**
	 * The running search, or null; killSearch cancels it and clears the field so a second call
	 * does nothing.
	 */
	private AsyncTask<Integer, Integer, SearchTaskResult> mSearchTask;
	private DBHelper dbHelper;
	private String bookid, bookname;
	/**
	 * Passed to setHeaderFooterVisibility from completeUI as its state argument.
	 */
	private static final int LENGTH = 0;
	/**
	 * Delay in milliseconds before the search progress dialog appears.
	 */
	private static final int SEARCH_PROGRESS_DELAY = 200;
	/**
	 * Current page, 1-based: onMoveToChild sets it to index + 1, and it stays 0 until the first
	 * move.
	 */
	public int cntPgNo = 0;
	ImageButton addnote;

	private SharedPreferences spCommon;
	private SharedPreferences.Editor editCommon;
	TextView bookNameDis;
	TextView tvPDFpgno;
	private CheckBookmarkedPage checkBookmarkedPage;
	RelativeLayout relativesidebar;
	public SlideHolder getSlideHolder() {
		return slideHolder;
	}

	public void setSlideHolder(SlideHolder slideHolder) {
		this.slideHolder = slideHolder;
	}

	String SocialNetworkauthorname = "";
	/**
	 * Brightness on the 0-255 system scale, derived in adjustBrightness. BrightnessFunctionality
	 * reacts to the slider only while this is above 20.
	 */
	int systemBackLightValue;
	/**
	 * Brightness on the 0-1 window scale, last set by a brightness slider and saved under
	 * "brightness" when the slider is released.
	 */
	float backLightValue;
	MuPDFSlideMenuAdapter Expandadapter;
	AlphaAnimation alphaUp;
	float alpha = 0.5f;
	/**
	 * An AlphaAnimation whose start and end values match, with fillAfter, holds the button at that
	 * fixed opacity after the animation ends; enabled is applied separately.
	 */
	public void SetAlpha(Button btnName, float value, boolean enabled) {
		alpha = value;
		alphaUp = new AlphaAnimation(alpha, alpha);
		alphaUp.setFillAfter(true);
		btnName.startAnimation(alphaUp);
		btnName.setEnabled(enabled);
	}


	/**
	 * Builds a core for the path and records the bare file name. On any exception it returns null
	 * without touching this.core, and the caller treats that as a failed open.
	 */
	private MuPDFCore openFile(String path) {
		// For "/sdcard/books/a.pdf" the last slash is at index 13, so the name becomes "a.pdf"; a
		// path with no slash is used whole.
		int lastSlashPos = path.lastIndexOf('/');
		strFileName = new String(lastSlashPos == -1 ? path
				: path.substring(lastSlashPos + 1));
		try {
			this.core = new MuPDFCore(path,this);
			// Clears the static outline data so nothing from an earlier document is kept.
			OutlineActivityData.set(null);
		} catch (Exception e) {
			return null;
		}
		return this.core;
	}

	boolean menuClick = false;
	HashMap<String, Object> brightHash = new HashMap<String, Object>();

	/**
	 * Opens the document and chooses one of three outcomes: a password prompt, an error dialog
	 * that finishes the activity, or the normal UI build.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AELUtil.add2Preference(getApplicationContext(), "contentpdf", "MUPDF");
		alertDialog = new AlertDialog.Builder(this);
		dbHelper = new DBHelper(this, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		spCommon = AELUtil.getSharedPrefrenceInstance(this);
		editCommon = spCommon.edit();
		// A core retained across a configuration change is reused, and the saved bundle supplies
		// the file name that openFile would otherwise have set.
		if (core == null) {
			core = (MuPDFCore) getLastNonConfigurationInstance();

			if (savedInstanceState != null
					&& savedInstanceState.containsKey("FileName")) {
				strFileName = savedInstanceState.getString("FileName");
			}
		}
		if (core == null) {
			Intent intent = getIntent();
			if (intent.getExtras() != null) {
				boolean fromSplash = intent.getExtras().getBoolean("fromSplash");
				if (fromSplash) {
					launchedFromSplash = true;
				}
			}
			// Only a VIEW intent opens a file; any other action leaves core null and leads to the
			// open-failed dialog.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				if (uri.toString().startsWith("content://media/external/file")) {
					// Resolve a media-store content URI to the file path
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Files.FileColumns.DATA },
							null, null, null);
					// With no matching row the original content URI is kept, and its decoded
					// encoded path goes to openFile.
					if (cursor.moveToFirst()) {
						uri = Uri.parse(cursor.getString(0));
					}
				}
				core = openFile(Uri.decode(uri.getEncodedPath()));
				if (getIntent().getExtras() != null) {
					bookid = getIntent().getExtras().getString("bookid");
					bookname = getIntent().getExtras().getString("bookname");
				}
			}
			// For an encrypted file the rest of onCreate is skipped. createUI and completeUI run
			// from the password dialog instead.
			if (core != null && core.needsPassword()) {
				requestPassword(savedInstanceState);
				return;
			}

		}
		// Reached when the intent carried no file or openFile returned null; the only button
		// finishes the activity.
		if (core == null) {
			AlertDialog alert = alertDialog.create();
			alert.setTitle(R.string.open_failed);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "Dismiss",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alert.show();
			return;
		}

		// The order matters: completeUI uses the menu, header and bookmark views that createUI
		// creates through makeButtonsView.
		createUI(savedInstanceState);
		completeUI();
	}

	// Menu listeners, brightness, header name and first bookmark state, set once createUI ran.
	private void completeUI() {
		// Group 0 opens the bookmark and notes dialog and consumes the click. Other groups return
		// false, so the list expands them normally.
		elvMPDFMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Expandadapter.setSelectedGroup(groupPosition);
				if (groupPosition == 0) {
					slideHolder.toggle();
					menuClick = false;
					TOCFunctionality();
					return true;
				}
				return false;
			}
		});

		elvMPDFMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Child 0 shares the reading progress through FacebookPost and any other child
				// uses Twitter, but only when NetworkStatus reports a connection. Otherwise a
				// dialog says the device cannot connect.
				if (childPosition == 0) {
					slideHolder.toggle();
					menuClick = false;
					NetworkStatus net1;
					net1 = new NetworkStatus(getThis());
					if (net1.getstatus()) {
						// Progress is the 1-based page over the page count. Page 5 of a 9-page
						// file gives 5 / 9 * 100 = 55.6, which rounds to 56.
						float percentage = (float) cntPgNo
								/ core.countPages() * 100;
						percentage = Math.round(percentage);
						String facebookText = "I just finished reading "
								+ percentage
								+ "% of "
								+ AELUtil.getPreference(getThis(), "booktitle",
										"").replace(".epub", "")
										.replace(".pdf", "")
								+ " with Pagewise Reader for Android http://www.pagewise-reader.example/";
						new FacebookPost(getThis(), facebookText,
								strFileName);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								getThis());
						alert.setMessage(R.string.unabletoconnect)
								.setNeutralButton("ok", null).show();
					}

				} else {
					slideHolder.toggle();
					menuClick = false;
					NetworkStatus net1;
					net1 = new NetworkStatus(getThis());
					if (net1.getstatus()) {
						float percentage = (float) cntPgNo
								/ core.countPages() * 100;
						String twitterText = "I just finished reading "
								+ percentage
								+ "% of "
								+ AELUtil.getPreference(getThis(), "booktitle",
										"").replace(".epub", "")
										.replace(".pdf", "")
								+ " with Pagewise Reader for Android http://www.pagewise-reader.example/";

						percentage = Math.round(percentage);
						new Twitter(getThis(), twitterText, strFileName);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								getThis());
						alert.setMessage(R.string.unabletoconnect)
								.setNeutralButton("ok", null).show();
					}
				}
				return false;
			}
		});

		// Applies the stored brightness to both the window and the system setting as soon as the
		// UI exists.
		adjustBrightness();
		// Only names ending in ".pdf" are written to the header; other names leave the layout's
		// text in place.
		if(strFileName.endsWith(".pdf"))
		{
			bookNameDis.setText(strFileName.split(".pdf")[0]);
		}

		// Sets the bookmark button for the current page. Before any page move cntPgNo is still 0
		// here.
		checkBookmarkedPage = new CheckBookmarkedPage(this, bookid);
		checkBookmarkedPage.changeButtonBackground(bBookmark,
				core.countPages(), cntPgNo);
		// mMenuVisible is reset after openOptionsMenu, because onCreateOptionsMenu and
		// onPrepareOptionsMenu flip it during that call.
		openOptionsMenu();

		setHeaderFooterVisibility(LENGTH);
		mMenuVisible = false;

	}

	/**
	 * Returning from a splash launch goes to MainActivity, so back does not simply leave the app.
	 */
	@Override
	public void onBackPressed() {
		if (launchedFromSplash) {
			Intent intent = new Intent(MuPDFActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * Each call creates a fresh password field and dialog from the shared builder. A wrong
	 * password calls this method again, so the prompt repeats until it succeeds or Cancel finishes
	 * the activity.
	 */
	public void requestPassword(final Bundle savedInstanceState) {
		etPassword = new EditText(this);
		etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());

		AlertDialog alert = alertDialog.create();
		alert.setTitle(R.string.enter_password);
		alert.setView(etPassword);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A successful check builds the UI in the same order onCreate uses, with
						// the same saved state.
						if (core.authenticatePassword(etPassword.getText()
								.toString())) {
							createUI(savedInstanceState);
							completeUI();
						} else {
							requestPassword(savedInstanceState);
						}
					}
				});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alert.show();
	}

	boolean launchedFromSplash = false;

	/**
	 * Builds the reader, the overlay views and all button listeners, restores the saved page and
	 * installs the layout. It returns at once when there is no core.
	 */
	public void createUI(Bundle savedInstanceState) {
		if (core == null)
			return;

		// Now create the ReaderView
		readerView = new ReaderView(this) {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				return super.onScaleBegin(d);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return super.onTouchEvent(event);
			}
			// Runs for each page view as it is set up or reset. Search boxes go only on the page
			// that holds the current result, and every other page has them cleared.
			@Override
			protected void onChildSetup(int i, View v) {
				if (SearchTaskResult.get() != null
						&& SearchTaskResult.get().pageNumber == i)
					((PageView) v).setSearchBoxes(SearchTaskResult.get().searchBoxes);
				else
					((PageView) v).setSearchBoxes(null);

				((PageView) v).setLinkHighlighting(mLinkState == LinkState.HIGHLIGHT);
			}
			// The single place where a page change updates cntPgNo, the bookmark button, the
			// "n/total" label and the slider. For index 6 of 10 that gives page 7, the label
			// "7/10" and slider max 9.
			@Override
			protected void onMoveToChild(int i) {
				if (core == null)
					return;
				cntPgNo = i + 1;
				checkBookmarkedPage = new CheckBookmarkedPage(MuPDFActivity.this,
						bookid);
				checkBookmarkedPage.changeButtonBackground(bBookmark,
						core.countPages(), cntPgNo);

				tvPageNumber
						.setText(String.format("%d/%d", i + 1, core.countPages()));
				sbPageSlider.setMax(core.countPages() - 1);
				sbPageSlider.setProgress(i);
				// Moving off the page that holds the search result drops the result, and
				// resetupChildren makes every page remove its boxes.
				if (SearchTaskResult.get() != null
						&& SearchTaskResult.get().pageNumber != i) {
					SearchTaskResult.set(null);
					readerView.resetupChildren();

				}
			}

			@Override
			protected void onSettle(View v) {
				// When the layout has settled ask the page to render
				// in HQ
				((PageView) v).addHq();
			}

			@Override
			protected void onUnsettle(View v) {
				// When something changes making the previous settled view
				// no longer appropriate, tell the page to remove HQ
				((PageView) v).removeHq();
			}
		};
		readerView.setAdapter(new MuPDFPageAdapter(this, core));

		makeButtonsView();

		// Dragging only updates the label through updatePageNumView; the reader jumps once when
		// the finger lifts, to the slider's 0-based progress.
		sbPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				readerView.setDisplayedViewIndex(seekBar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updatePageNumView(progress);
			}
		});
		bMainMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (launchedFromSplash) {
					Intent intent = new Intent(MuPDFActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		});
		// The slide direction depends on Common.lang, and toggle runs only when the holder is
		// closed, so this button never closes the menu.
		menuBtn.setOnClickListener(new View.OnClickListener() {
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
		// A tag of "1" adds a bookmark for the current page with a date-time stamp. Any other tag
		// deletes the bookmark for this book and page, and the button state is then checked again.
		bBookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddBookmark adbm = new AddBookmark(MuPDFActivity.this);
				if (bBookmark.getTag().equals("1")) {
					DateFormat dateFormat = DateFormat.getDateTimeInstance();
					Date date = new Date();
					String currentDateTimeString = dateFormat.format(date);
					adbm.insertEpub(cntPgNo, 0, bookname, "", core.countPages(),
							currentDateTimeString, bookid);
					Toast.makeText(getThis(),
							getResources().getString(R.string.bookmarked),
							Toast.LENGTH_SHORT).show();
				} else {
					adbm.delete(bookid, cntPgNo);
					Toast.makeText(getThis(),
							getResources().getString(R.string.removebookmark),
							Toast.LENGTH_SHORT).show();
				}
				checkBookmarkedPage = new CheckBookmarkedPage(MuPDFActivity.this,
						bookid);
				checkBookmarkedPage.changeButtonBackground(bBookmark,
						core.countPages(), cntPgNo);
			}
		});

		addnote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addNoteFunctionality();
			}
		});



		// The last page read is kept in this activity's private preferences under "page" plus the
		// file name, so two files with the same name in different folders share one entry.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		readerView.setDisplayedViewIndex(prefs.getInt("page" + strFileName, 0));
		// Search mode comes back only when the saved state shows the buttons were not hidden.
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean("ButtonsHidden", false)) {
			if (savedInstanceState != null
					&& savedInstanceState.getBoolean("SearchMode", false)) {
				searchModeOn();
			}
		}

		// Stick the document view and the buttons overlay into a parent view
		RelativeLayout layout = new RelativeLayout(this);

		// The overlay layout and the reader are attached here; pdfBody is part of muPDFLayout, so
		// the reader sits inside it.
		layout.addView(muPDFLayout);
		pdfBody.addView(readerView);
		layout.setBackgroundResource(R.drawable.shelfbg);
		setContentView(layout);
		setHeaderFooterVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the note dialog prefilled from "addnotedetails". listClick_note fills that key for an
	 * existing note, and an empty value means a new note.
	 */
	@SuppressLint("NewApi")
	public void addNoteFunctionality() {
		final SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(this);
		LayoutInflater inflater = (LayoutInflater) this
			    .getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View editView = inflater.inflate(R.layout.dialog_new_note, null);
		EditText etNote;
		etNote = (EditText) editView.findViewById(R.id.etNote);
		
		AlertDialog.Builder noteAlertDialog = new AlertDialog.Builder(this);
		noteAlertDialog.setTitle(getResources().getString(R.string.addnote));
		noteAlertDialog.setView(editView);
		
		noteAlertDialog.setCancelable(true);

		noteAlertDialog.setPositiveButton(
				getResources().getString(R.string.noteSave),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						EditText etNote;
						etNote = (EditText) editView
								.findViewById(R.id.etNote);
						
						String strNote = etNote.getText().toString();
						saveNote(strNote);
					}

				});
		// The cursor is placed after the last character of the prefilled text.
		etNote.setText(preferences.getString("addnotedetails", ""));
		etNote.setSelection(etNote.getText().length());
		// With existing text the negative button deletes that note by its stored id and clears all
		// three note keys. Without text the button only closes the dialog.
		if (preferences.getString("addnotedetails", "").length() > 0) {
			noteAlertDialog.setNegativeButton(
					getResources().getString(R.string.noteDelete),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							AddNote addNote = new AddNote(MuPDFActivity.this);
							addNote.delete(preferences.getInt("addnote_id", 0));
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("addnotedetails", "");
							editor.putInt("addnotepage", 0);
							editor.putInt("addnote_id", 0);
							editor.commit();
							Toast.makeText(MuPDFActivity.this,
									getResources().getString(R.string.noteDeleted),
									Toast.LENGTH_SHORT).show();
						}

					});
		} else {
			noteAlertDialog.setNegativeButton(
					getResources().getString(R.string.noteCancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}

					});
		}
		noteAlertDialog.show();

	}

	/**
	 * Updates or inserts depending on whether the note page stored in preferences is the current
	 * page. Empty text changes nothing on either path.
	 */
	private void saveNote(String strNote) {
		final SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(this);
		int addnote_id = preferences.getInt("addnote_id", 0);
		int old_addnotepage = preferences.getInt("addnotepage", 0);

		AddNote addNote = new AddNote(this);
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Date date = new Date();
		String currentDateTimeString = dateFormat.format(date);
		// Example: a note opened from the list for page 4 stores addnotepage 4, so saving on page
		// 4 updates note addnote_id, then clears the text and page but keeps the id.
		if (old_addnotepage == cntPgNo) {
			if (strNote.length() > 0) {
				addNote.update(cntPgNo, bookname, core.countPages(),
						currentDateTimeString, strNote, addnote_id);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("addnotedetails", "");
				editor.putInt("addnotepage", 0);
				editor.commit();
				Toast.makeText(
						this,
						getResources().getString(R.string.noteUpdated),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (strNote.length() > 0) {
				ReaderDB readerDB = new ReaderDB();
				// The new note's id is taken from ReaderDB.getNextNoteId at insert time. The prefs
				// are left untouched here, so the next save on another page inserts again.
				addnote_id = readerDB.getNextNoteId(this);
				addNote.insert(addnote_id, bookid, cntPgNo, bookname,
						core.countPages(), currentDateTimeString, strNote);
				Toast.makeText(this,
						getResources().getString(R.string.noteCreated),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes rows from addnotePDF that match this book's title and the note text stored in
	 * preferences, then clears that text. Any exception is printed, and the database close is
	 * skipped in that case.
	 */
	public void deleteNoteFunctionality() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("delete from addnotePDF where fld_booktitle=? and fld_addnote=?",
					new Object[] { String.valueOf(bookname),
							spCommon.getString("addnotedetails", "") });
			editCommon.putString("addnotedetails", "").commit();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tag "0" shows the bookmarked image and any other tag shows the plain one.
	 */
	public void buttonClick() {

		if (bBookmark.getTag().equals("0")) {
			bBookmark.setImageResource(R.drawable.bookmarked);
		} else {
			bBookmark.setImageResource(R.drawable.dkbookmark);
		}

	}

	public void buttonDismiss() {
		if (bBookmark.getTag().equals("0")) {
			bBookmark.setImageResource(R.drawable.bookmarked);
		} else {
			bBookmark.setImageResource(R.drawable.dkbookmark);
		}

	}
	
	


	/**
	 * Slider position p maps to brightness (p + 20) / 100, so 50 gives 0.7. Nothing changes unless
	 * systemBackLightValue is above 20, for example a stored 0.08 gives (int) 20.4 = 20.
	 */
	@SuppressLint("NewApi")
	public void BrightnessFunctionality() {
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View editView = inflater.inflate(R.layout.dialog_brightness, null);

		final AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.childBrightness);
		alertDialog.setView(editView);
		final SeekBar seekbar = (SeekBar) editView.findViewById(R.id.seekBar1);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// With no saved value the window's current brightness seeds the slider, scaled to 0-100.
		float bscreenBrightness = spCommon.getFloat("brightness", lp.screenBrightness);
		int progressvalue = (int) (bscreenBrightness * 100);
		seekbar.setProgress(progressvalue);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the system brightness is written with systemBackLightValue, not the
				// new slider value, and the new window value is saved.
				if (systemBackLightValue > 20) {
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, systemBackLightValue);
					SharedPreferences.Editor editor = spCommon.edit();
					editor.putFloat("brightness", backLightValue);
					editor.commit();
					alertDialog.dismiss();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (systemBackLightValue > 20) {
					backLightValue = (progress + 20) / 100f;
					Common.changeBrightness(MuPDFActivity.this, backLightValue);
				}

			}
		});
		alertDialog.show();

	}

	/**
	 * Applies the saved brightness to the window and the system setting. A stored 0 (or a missing
	 * key) falls back to 0.3, giving (int) (255 * 0.3) = 76 on the system scale.
	 */
	private void adjustBrightness() {
		float bscreenBrightness = spCommon.getFloat("brightness", 0);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		if (bscreenBrightness == 0) {
			bscreenBrightness = 0.3f;
		}
		systemBackLightValue = (int) (255 * bscreenBrightness);
		lp.screenBrightness = bscreenBrightness;
		this.getWindow().setAttributes(lp);
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, systemBackLightValue);
	}



/**
 * Builds a two-tab dialog listing this book's bookmarks and notes from the database. Tapping a
 * bookmark jumps to its page, and tapping a note jumps there and opens it for editing.
 */
@SuppressLint("NewApi")
public void TOCFunctionality() {
	buttonClick();
	 LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	 View editView = inflater.inflate(R.layout.dialog_pdf_toc, null);
	final AlertDialog alert = new AELUtil.AELCustomDialog(getThis(), editView);
	TabHost tabs = (TabHost) editView.findViewById(R.id.tabhost);
	tabs.setup();

	TabHost.TabSpec spec = tabs.newTabSpec(getResources().getString(R.string.bookmark));
	spec.setIndicator(getResources().getString(R.string.bookmark));
	spec.setContent(R.id.bookmarklist);
	tabs.addTab(spec);
	final ListView bookmark_listView = (ListView) tabs.findViewById(R.id.bookmarklist);
	// Bookmark Listing
	BookmarkAdapter adapter = null;
	final ArrayList<Object> itemList = new ArrayList<Object>();
	itemList.clear();
	// When the query finds no rows, no adapter is set; the list then has no items, so the click
	// listener never receives the null adapter.
	boolean isBookmark = getBookmarkDetails(itemList);
	if (isBookmark) {
		if (itemList.size() > 0) {
			adapter = new BookmarkAdapter(this, itemList);
			bookmark_listView.setAdapter(adapter);
		}
	}
	bookmark_listView.setOnItemClickListener(new listClick(adapter, alert));

	// End of Bookmark listing

	TabHost.TabSpec spec1 = tabs.newTabSpec(getResources().getString(R.string.notes));
	spec1.setIndicator(getResources().getString(R.string.notes));
	spec1.setContent(R.id.notes_list);
	tabs.addTab(spec1);
	final ListView notes_listView = (ListView) tabs.findViewById(R.id.notes_list);

	// Add note Adapter
	AddNoteAdapter nadapter = null;
	final ArrayList<Object> nitemList = new ArrayList<Object>();
	nitemList.clear();
	boolean isNote = getNotesDetails(nitemList);
	if (isNote) {
		if (nitemList.size() > 0) {
			nadapter = new AddNoteAdapter(this, nitemList);
			notes_listView.setAdapter(nadapter);
		}
	}
	// End of note listing
	for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
		// Restyles each tab's title view: black, centred and padded.
		TextView tvTabTitle = (TextView) tabs.getTabWidget().getChildAt(i)
				.findViewById(android.R.id.title);
		tvTabTitle.setPadding(8, 9, 8, 22);
		tvTabTitle.setTextColor(Color.BLACK);
		tvTabTitle.setGravity(Gravity.CENTER);

	}

	// Tab 1 is the notes tab, so the dialog opens on notes.
	tabs.setCurrentTab(1);

	notes_listView.setOnItemClickListener(new listClick_note(nadapter, alert));
	alert.show();

}

/**
 * Adds one NotesBean per note row of this book and returns true only when at least one row was
 * read. A query exception is swallowed and leaves the result false.
 */
protected boolean getNotesDetails(ArrayList<Object> itemList) {
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	boolean state = false;
	try {
		Cursor c = db.rawQuery("select * from addnote where book_id=?",
				new String[] { String.valueOf(bookid) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				AddObjectToList_Notes(
						itemList,
						c.getInt(c.getColumnIndex("page_number")),
						c.getInt(c.getColumnIndex("total_page")),
						c.getString(c.getColumnIndex("book_title")),
						c.getString(c.getColumnIndex("date_time")),
						c.getString(c.getColumnIndex("add_note")),
						c.getInt(c.getColumnIndex("addnote_id")));

			} while (c.moveToNext());
			state = true;
		}

		c.close();
		db.close();
	} catch (Exception e) {
	}
	return state;
}

private void AddObjectToList_Notes(ArrayList<Object> itemList,
		int pagenumber, int totalpage, String titlename, String dattime,
		String text, int addnote_id) {
	NotesBean bean;
	bean = new NotesBean();
	bean.setPagenumber(pagenumber);
	bean.setTotalpage(totalpage);
	bean.setTitlename(titlename);
	bean.setDattime(dattime);
	bean.setNoted_text(text);
	bean.setAddnote_id(addnote_id);
	itemList.add(bean);
}

/**
 * Adds one BookmarkBean per bookmark row of this book, with the same true/false rule and exception
 * handling as getNotesDetails.
 */
protected boolean getBookmarkDetails(ArrayList<Object> itemList) {
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	boolean state = false;
	try {

		Cursor c = db.rawQuery("select * from bookmark where book_id=?",
				new String[] { String.valueOf(bookid) });

		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				AddObjectToList(itemList, c.getString(c
						.getColumnIndex("book_id")), c.getInt(c
						.getColumnIndex("page_number")), c.getString(c
						.getColumnIndex("date_time")), c.getInt(c
						.getColumnIndex("total_page")), c.getString(c
						.getColumnIndex("book_title")));

			} while (c.moveToNext());
			state = true;
		}
		c.close();
		db.close();
	} catch (Exception e) {
	}
	return state;
}

/**
 * Only the title, page, total and date reach the bean.
 */
private void AddObjectToList(ArrayList<Object> itemList, String bmtext,
		int pagenumber, String dattime, int totalpage, String titTxt) {
	BookmarkBean bean;

	bean = new BookmarkBean();
	bean.setTitlename(titTxt);
	bean.setPagenumber(pagenumber);
	bean.setTotalpage(totalpage);
	bean.setDattime(dattime);
	itemList.add(bean);
}

/**
 * Any non-negative result code is taken as a 0-based page index to show.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode >= 0)
		readerView.setDisplayedViewIndex(resultCode);
	super.onActivityResult(requestCode, resultCode, data);
}

/**
 * The page goes to preferences so it lasts past this run. The bundle keeps only what a recreation
 * needs: the file name and the hidden-buttons and search flags.
 */
@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	if (strFileName != null && readerView != null) {
		outState.putString("FileName", strFileName);

		// Store current page in the prefs against the file name,
		// so that we can pick it up each time the file is loaded
		// Other info is needed only for screen-orientation change,
		// so it can go in the bundle
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("page" + strFileName, readerView.getDisplayedViewIndex());
		edit.commit();
	}

	if (!mButtonsVisible)
		outState.putBoolean("ButtonsHidden", true);

	if (mTopBarIsSearch)
		outState.putBoolean("SearchMode", true);
}

/**
 * Stops any search before saving the page, so no background work keeps running while the activity
 * is paused.
 */
@Override
protected void onPause() {
	super.onPause();

	killSearch();

	if (strFileName != null && readerView != null) {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("page" + strFileName, readerView.getDisplayedViewIndex());
		edit.commit();
	}
}

@Override
public void onDestroy() 
{
	if (core != null)
		core.onDestroy();
	core = null;
	super.onDestroy();
}

/**
 * Only sets the flag that onSaveInstanceState records; no views change.
 */
void searchModeOn() {
	mTopBarIsSearch = true;
	
	
}
private MuPDFActivity getThis() {
	return this;
}

void searchModeOff() {
	mTopBarIsSearch = false;
	SearchTaskResult.set(null);
	// Make the ReaderView act on the change to mSearchTaskResult
	// via overridden onChildSetup method.
	readerView.resetupChildren();
	
}

/**
 * Shows the 0-based index as a 1-based page over the total, for example 0 of 12 pages gives
 * "1/12".
 */
void updatePageNumView(int index) {
	if (core == null)
		return;
	tvPageNumber.setText(String.format("%d/%d", index + 1, core.countPages()));
}

/**
 * Inflates the overlay and looks up every view that the listeners in createUI and completeUI use.
 * It must run before those listeners are attached.
 */
void makeButtonsView() {
	muPDFLayout = getLayoutInflater().inflate(R.layout.activity_mupdf,
			null);
	pdfBody = (RelativeLayout) muPDFLayout.findViewById(R.id.pdfBody);
	slideHolder = (SlideHolder) muPDFLayout.findViewById(R.id.slideHolder);
	if (Common.lang.equals("en")) {
		slideHolder.setDirection(1);
	} else {
		slideHolder.setDirection(-1);
	}
	elvMPDFMenu = (ExpandableListView) muPDFLayout.findViewById(R.id.elvMPDFMenu);
	Expandadapter = new MuPDFSlideMenuAdapter(this);
	slideHolder.setDirection(-1);
	elvMPDFMenu.setGroupIndicator(null);

	// Group order fixes the menu handling: index 0 is the table of contents, which completeUI
	// opens; 1 is brightness; 2 is sharing, whose children completeUI handles.
	Expandadapter.arrGroupelements = new String[3];
	Expandadapter.arrGroupelements[0] = getResources().getString(R.string.menuTOC);
	Expandadapter.arrGroupelements[1] = getResources().getString(R.string.childBrightness);
	Expandadapter.arrGroupelements[2] = getResources().getString(R.string.menuShare);

	elvMPDFMenu.setAdapter(Expandadapter);
	
	sbPageSlider = (SeekBar) muPDFLayout.findViewById(R.id.pageSlider);
	tvPageNumber = (TextView) muPDFLayout.findViewById(R.id.pageNumber);
	bBookmark = (ImageButton) muPDFLayout.findViewById(R.id.BMButton);
	// Starts on "1", so a first tap adds a bookmark unless the page check changes the tag first.
	bBookmark.setTag("1");
	bMainMenu = (ImageView) muPDFLayout.findViewById(R.id.library);
	bERProgressDialog = (ImageButton) muPDFLayout
			.findViewById(R.id.bERProgressDialog);
	addnote = (ImageButton) muPDFLayout.findViewById(R.id.addnote);

	menuBtn = (ImageView) muPDFLayout.findViewById(R.id.menu);

	bookNameDis = (TextView) muPDFLayout.findViewById(R.id.bookName);
	topBar = (RelativeLayout) muPDFLayout.findViewById(R.id.topBar);
	lowerButtons = (RelativeLayout) muPDFLayout
			.findViewById(R.id.lowerButtons);
	bERProgressDialog.setVisibility(View.GONE);

	if (AELUtil.getPreference(getThis(), "lang", "ar").equalsIgnoreCase("ar")) {
		AELUtil.log("seekbar rotation  changed ");
	}

}

void killSearch() {
	if (mSearchTask != null) {
		mSearchTask.cancel(true);
		mSearchTask = null;
	}
}

/**
 * Steps page by page in the given direction, which is +1 or -1 going by how it is added. It starts
 * from the displayed page, or from one step past the previous result, and stops at either end of
 * the document or on cancel.
 */
void search(int direction) {
	if (core == null)
		return;
	killSearch();

	// The dialog's maximum is the page count, so each published index moves the bar by one page.
	final ProgressDialogX progressDialog = new ProgressDialogX(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	Drawable drawable = getResources().getDrawable(R.drawable.slider_progress);
	progressDialog.setProgressDrawable(drawable);

	progressDialog.setTitle(getString(R.string.searching_));
	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			killSearch();
		}
	});
	progressDialog.setMax(core.countPages());
	mSearchTask = new AsyncTask<Integer, Integer, SearchTaskResult>() {
		@Override
		protected SearchTaskResult doInBackground(Integer... params) {
			int index;

			if (SearchTaskResult.get() == null)
				index = readerView.getDisplayedViewIndex();
			else
				index = SearchTaskResult.get().pageNumber + params[0];

			// Example: from page index 3 with direction -1 it reports 3, 2, 1 and 0 and then stops
			// at -1.
			while (index >= 0 && index < core.countPages()
					&& !isCancelled()) {
				publishProgress(index);
				index += params[0];
			}
			return null;
		}

		// A result is moved to, stored and drawn through onChildSetup. A null result shows the
		// not-found dialog from the shared builder.
		@Override
		protected void onPostExecute(SearchTaskResult result) {
			progressDialog.cancel();
			if (result != null) {
				// Ask the ReaderView to move to the resulting page
				readerView.setDisplayedViewIndex(result.pageNumber);
				// Make the ReaderView act on the change to SearchTaskResult
				// via overridden onChildSetup method.
				SearchTaskResult.set(result);
				readerView.resetupChildren();
			} else {
				alertDialog.setTitle(R.string.text_not_found);
				AlertDialog alert = alertDialog.create();
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "Dismiss",
						(DialogInterface.OnClickListener) null);
				alert.show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.cancel();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0].intValue());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog appears only after the delay and only if not yet cancelled, so a search
			// that ends within 200 ms shows no dialog.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (!progressDialog.isCancelled()) {
						progressDialog.show();
					}
				}
			}, SEARCH_PROGRESS_DELAY);
		}
	};

	mSearchTask.execute(Integer.valueOf(direction));
}

/**
 * Maps the slider directly to window brightness, progress / 100, so 40 gives 0.4. Unlike
 * BrightnessFunctionality it never writes the system setting, and on release it saves the value
 * and closes.
 */
protected void showBrightnessSettings() {
	LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	View editView = inflater.inflate(R.layout.dialog_brightness, null);

	final AlertDialog alertDialog;
	alertDialog = new AlertDialog.Builder(this).create();
	alertDialog.setTitle(R.string.childBrightness);
	alertDialog.setView(editView);
	alertDialog.setCancelable(true);
	alertDialog.getWindow().setLayout(600, 400);

	final SeekBar seekbar = (SeekBar) editView.findViewById(R.id.seekBar1);
	seekbar.setMax(100);
	WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	float bscreenBrightness = spCommon.getFloat("brightness", lp.screenBrightness);
	int progressvalue = (int) (bscreenBrightness * 100);
	seekbar.setProgress(progressvalue);

	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			SharedPreferences.Editor editor = spCommon.edit();
			editor.putFloat("brightness", backLightValue);
			editor.commit();
			alertDialog.dismiss();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (progress >= 15)
				seekbar.setProgress(progress);
			backLightValue = progress / 100f;
			WindowManager.LayoutParams lp = MuPDFActivity.this.getWindow().getAttributes();
			lp.screenBrightness = backLightValue;
			MuPDFActivity.this.getWindow().setAttributes(lp);

		}

	});
	alertDialog.show();
}
/**
 * Both bars end up VISIBLE whatever state is passed.
 */
public void setHeaderFooterVisibility(int state) {
	topBar.setVisibility(View.VISIBLE);
	lowerButtons.setVisibility(View.VISIBLE);

}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	mMenuVisible = true;
	return true;
}

/**
 * Returning false keeps the options menu from being shown, while mMenuVisible flips on every
 * prepare.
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

/**
 * Jumps to the tapped bookmark: stored page numbers are 1-based, so page 7 becomes view index 6.
 */
class listClick implements AdapterView.OnItemClickListener {

	BookmarkAdapter adapter;
	AlertDialog mDialog;

	public listClick(BookmarkAdapter badapter, AlertDialog dialog) {
		adapter = badapter;
		mDialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		BookmarkBean bean = (BookmarkBean) adapter.getItem(position);
		readerView.setDisplayedViewIndex(bean.getPagenumber() - 1);
		mDialog.dismiss();
	}

}

/**
 * Stores the tapped note's id, text and page in preferences, so addNoteFunctionality prefills it
 * and saveNote sees a matching page and updates rather than inserts.
 */
class listClick_note implements AdapterView.OnItemClickListener {

	AddNoteAdapter adapter;
	AlertDialog mDialog;

	public listClick_note(AddNoteAdapter badapter, AlertDialog dialog) {
		adapter = badapter;
		mDialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		NotesBean bean = (NotesBean) adapter.getItem(position);
		// A note on another page also moves the reader there; in both branches cntPgNo is set to
		// the note's page before the dialog opens.
		if (cntPgNo != bean.getPagenumber()) {
			editCommon.putInt("addnote_id", bean.getAddnote_id()).commit();
			editCommon.putString("addnotedetails", bean.getNoted_text())
					.commit();
			editCommon.putInt("addnotepage", bean.getPagenumber()).commit();
			cntPgNo = bean.getPagenumber();
			readerView.setDisplayedViewIndex(bean.getPagenumber() - 1);
			addNoteFunctionality();
		} else {
			editCommon.putInt("addnote_id", bean.getAddnote_id()).commit();
			editCommon.putString("addnotedetails", bean.getNoted_text())
					.commit();
			editCommon.putInt("addnotepage", bean.getPagenumber()).commit();
			cntPgNo = bean.getPagenumber();
			addNoteFunctionality();
		}
		mDialog.dismiss();
	}

}
}
