/*
 * Main library screen of the e-reader app. It builds the book list from two sources: sideloaded
 * rows in a local downloaded-book table and the logged-in user's books returned by ReaderDB. It
 * filters and sorts them by integer preferences chosen in a sliding ExpandableListView menu, and
 * shows the result in a ListView. The static arrayLibraryBean list is shared state that
 * refreshBookList, sortLibraryList, searchBook and the inner tasks clear and reassign, and
 * updateLibraryList then wraps it in a fresh adapter. onCreate must run initUI before actionUI and
 * getMenuOptionType, because both dereference the fields initUI assigns. Three inner AsyncTasks
 * handle login, logout (optionally wiping stored books) and sync, and each stores its dialog in
 * the shared progressDialog field.
 */
package com.minodex.manaketab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.manaketab.adapter.LibraryListAdapter;
import com.minodex.manaketab.adapter.MainSlideMenuAdapter;
import com.minodex.manaketab.asyntask.DownloadAsyncTask;
import com.minodex.manaketab.asyntask.GetBooksDataAsyncTask;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.LektzService;
import com.minodex.manaketab.store.Store_MainView;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.AddToList;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ImageLoader;
import com.minodex.monaketab.util.StoreDownloadInfo;
import com.agimind.widget.SlideHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Static, so it outlives a single activity instance within the process. Entries are treated as
	 * LibraryBean when sorting, searching or deleting. Several methods reassign this field to a
	 * new list, and an adapter built on the old list no longer sees it, which is why
	 * updateLibraryList creates a new adapter each time.
	 */
	public static ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();

	private LibraryListAdapter libraryListAdapter;
	private ReaderDB readerDB;

	private ListView mBookList;
	private TextView mShowingBooksCount;
	private ImageButton mMenu;
	private ExpandableListView mMenuList;
	private EditText mBookSearch;
	private MainSlideMenuAdapter mSlideMenuAdapter;
	private TextView mDownloadCount;
	private TextView mDownloadPercent;
	private ProgressBar mDownloadProgress;
	private SlideHolder mSlideHolder;
	private ProgressDialog progressDialog;
	/**
	 * Holds the most recent task started by startDownloadProcess. CancelDownloadProcess and
	 * LogoutAsyncTask check whether it is still RUNNING.
	 */
	DownloadAsyncTask downloadAsyncTask;
	private SharedPreferences preferences;
	private Editor editor;

	/**
	 * Set to true only when CancelDownloadProcess actually cancels a running task; this class
	 * never sets it back to false. LogoutAsyncTask.onPostExecute skips dismissProcessDialog while
	 * it is true.
	 */
	public boolean downloadCancelled;
	/**
	 * Set by the two logout buttons just before LogoutAsyncTask starts. doInBackground reads it to
	 * decide whether stored files and database rows are deleted as well.
	 */
	public boolean deleteOnLogOut = false;

	private TextView tvSyncInfo;
	private ImageView mInfo;

	private ImageButton storeBtn;

	private RelativeLayout mNoBooksInfo;
	private TextView mNoBooksInfoTitle;

	public TextView getSyncInfo() {
		return tvSyncInfo;
	}

	// ---------------------------------------------------------------------
	// OVERRIDE METHODS
	// ---------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView, so any locale it applies is in place when the layout and its
		// strings are inflated.
		Common.setLanguage(MainActivity.this);
			

		
		setContentView(R.layout.activity_main);
		// An animation resource of 0 turns off window enter and exit animations for this screen.
		getWindow().setWindowAnimations(0);

		// Keeps the keyboard closed on entry even though the search EditText could otherwise take
		// focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Order matters: initUI assigns preferences, the views and mSlideMenuAdapter, which
		// actionUI and getMenuOptionType use. initUI swallows its exceptions, so a failure there
		// leaves those fields null for the later calls.
		initUI();
		actionUI();
		getMenuOptionType();
		// This adapter is not attached to mBookList here. onResume runs sortLibraryList, and its
		// updateLibraryList call attaches a fresh adapter.
		libraryListAdapter = new LibraryListAdapter(this, arrayLibraryBean);

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Runs each time the screen becomes visible and stores the current system brightness under
		// "Originalbrightness".
		getSystemBrightness();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// A new ImageLoader is created only to call clearCache.
		ImageLoader imageLoader = new ImageLoader(MainActivity.this);
		imageLoader.clearCache();
	}

	/**
	 * Always starts on the first entry of Common.arrayListDownloadedBooks, so calling this with an
	 * empty list throws IndexOutOfBoundsException. THREAD_POOL_EXECUTOR lets the download run
	 * alongside the tasks below, which use the default execute.
	 */
	public void startDownloadProcess(Context mContext,
			LibraryListAdapter adapter, int booksize, String sizedBookId) {
		Log.i("aelDown", "true");

		downloadAsyncTask = new DownloadAsyncTask(mContext, adapter, booksize,
				sizedBookId);
		downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				Common.arrayListDownloadedBooks.get(0));
	}

	/**
	 * Manually stop the downloading books
	 * */
	public void CancelDownloadProcess() {
		Log.i("Rat", "true");
		// Only a task in RUNNING state is cancelled, with thread interruption; a pending or
		// finished task leaves downloadCancelled unchanged.
		if (downloadAsyncTask != null) {
			if (downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				downloadAsyncTask.cancel(true);
				downloadCancelled = true;
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Back shows a quit confirmation instead of finishing the activity; "no" simply closes the
		// dialog.
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(getThis());
		quitDialog
				.setTitle(getResources().getString(R.string.lektz))
				.setMessage(getResources().getString(R.string.quitlektz))
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								// The download is cancelled before the process is ended, so the
								// task is stopped by cancellation rather than cut off mid-write by
								// the kill.
								CancelDownloadProcess();

								moveTaskToBack(true);
								MainActivity.this.finish();
								// Ends the whole process, which also drops static state such as
								// arrayLibraryBean and the Common download lists.
								android.os.Process.killProcess(android.os.Process.myPid());
								Intent in = new Intent(MainActivity.this,
										MainActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								return;
							}
						})
				.setNegativeButton(getResources().getString(R.string.no), null)
				.show();

	}

	// ---------------------------------------------------------------------
	// GETTERS & SETTERS
	// ---------------------------------------------------------------------
	public ProgressBar getPbDownload() {
		return mDownloadProgress;
	}

	public TextView getShowingBooksCount() {
		return mShowingBooksCount;
	}

	public TextView getDownloadCount() {
		return mDownloadCount;
	}

	public TextView getDownloadPercent() {
		return mDownloadPercent;
	}

	public ImageView getInfo() {
		return mInfo;
	}

	// ---------------------------------------------------------------------
	// FUNCTION METHODS
	// ---------------------------------------------------------------------

	private void refreshBookList() {

		// "Main_Group_2" picks the source: 0 = sideloaded plus account books, 1 = sideloaded only,
		// 2 = account books only. Account books are added only while "login" is true. Trace: value
		// 2 while logged out matches neither block, so the list is left as the caller passed it
		// (sortLibraryList has already cleared it).
		if ((AELUtil.getSharedPrefrenceValue(getThis(), "Main_Group_2", 0) == 0)
				|| (AELUtil.getSharedPrefrenceValue(getThis(),
						"Main_Group_2", 0) == 1)) {

			arrayLibraryBean.clear();
			sideLoadBooks();
		}

		if (((AELUtil.getSharedPrefrenceValue(getThis(), "Main_Group_2",
				0) == 0)
				|| (AELUtil.getSharedPrefrenceValue(getThis(),
						"Main_Group_2", 0) == 2))
				&& preferences.getBoolean("login", false)) {
			if (AELUtil.getSharedPrefrenceValue(getThis(), "Main_Group_2",
					0) == 2) {
				arrayLibraryBean.clear();
			}

			// getBooks receives the current list and its return value becomes the shared list. The
			// user id defaults to 0 when none is stored.
			arrayLibraryBean = readerDB.getBooks(MainActivity.this, preferences.getInt("UserId", 0),
					arrayLibraryBean);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Rebuilds, sorts and redraws on every resume, so changes made on other screens show on
		// return.
		sortLibraryList();

		setNoBookViewVisibility(arrayLibraryBean.size());
	}

	/**
	 * Returns true if any row's book_id contains "sideload", even when the file-type filter keeps
	 * that row out of the list. "Main_Group_4" filters by type: 0 adds every sideloaded row, 1
	 * only "pdf", 2 only "epub", compared case-insensitively. Each accepted row becomes a map with
	 * empty Category and Description that AddToList.addToLibraryList appends to arrayLibraryBean.
	 */
	public boolean sideLoadBooks() {
		Log.i("SIdeLoad", "true");
		boolean state = false;

		// A new helper and database are opened on each call. The cursor and database are closed
		// only when no exception occurs, since the catch below does not close them.
		DBHelper helper = new DBHelper(MainActivity.this, LektzDB.DB_NAME,
				null, LektzDB.DB_VERSION);
		SQLiteDatabase sqlDB = helper.getReadableDatabase();
		try {
			Cursor cursor = sqlDB.rawQuery("SELECT * FROM downloadedbook", null);
			// The count check keeps the do/while from reading a row out of an empty cursor;
			// moveToFirst must come before the first read.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// A null book_type throws on equalsIgnoreCase in filter modes 1 and 2. The
					// catch then ends the scan, and entries already added stay in the list.
					String filetype = cursor.getString(cursor
							.getColumnIndex("book_type"));
					// Rows whose book_id lacks "sideload" are skipped entirely by this method.
					if (cursor.getString(cursor.getColumnIndex("book_id"))
							.contains("sideload")) {
						state = true;
						if (AELUtil.getSharedPrefrenceValue(getThis(),
								"Main_Group_4", 0) == 0) {

							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("Book_id", cursor.getString(cursor
									.getColumnIndex("book_id")));
							hashMap.put("Author",
									cursor.getString(cursor
											.getColumnIndex("book_author")));
							hashMap.put("Category", "");
							hashMap.put("title",
									cursor.getString(cursor
											.getColumnIndex("book_name")));
							hashMap.put("Description", "");
							hashMap.put("ThumbnailUrl", cursor.getString(
									cursor.getColumnIndex("book_thumbnail_path")));
							hashMap.put("FilePath",
									cursor.getString(cursor
											.getColumnIndex("book_path")));
							hashMap.put("FileType",
									cursor.getString(cursor
											.getColumnIndex("book_type")));

							AddToList.addToLibraryList(hashMap, arrayLibraryBean);
							Log.i("SIdeLoad-2", "true" + hashMap);
						} else if (AELUtil.getSharedPrefrenceValue(getThis(),
								"Main_Group_4", 0) == 1) {
							if (filetype.equalsIgnoreCase("pdf")) {

								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("Book_id", cursor.getString(cursor
										.getColumnIndex("book_id")));
								hashMap.put("Author",
										cursor.getString(cursor
												.getColumnIndex("book_author")));
								hashMap.put("Category", "");
								hashMap.put("title",
										cursor.getString(cursor
												.getColumnIndex("book_name")));
								hashMap.put("Description", "");
								hashMap.put("ThumbnailUrl",
										cursor.getString(cursor
												.getColumnIndex("book_thumbnail_path")));
								hashMap.put("FilePath",
										cursor.getString(cursor
												.getColumnIndex("book_path")));
								hashMap.put("FileType",
										cursor.getString(cursor
												.getColumnIndex("book_type")));

								AddToList.addToLibraryList(hashMap, arrayLibraryBean);
								Log.i("SIdeLoad-3", "true" + hashMap);
							}
						} else if (AELUtil.getSharedPrefrenceValue(getThis(),
								"Main_Group_4", 0) == 2
								&& filetype.equalsIgnoreCase("epub")) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("Book_id", cursor.getString(cursor
									.getColumnIndex("book_id")));
							hashMap.put("Author",
									cursor.getString(cursor
											.getColumnIndex("book_author")));
							hashMap.put("Category", "");
							hashMap.put("title",
									cursor.getString(cursor
											.getColumnIndex("book_name")));
							hashMap.put("Description", "");
							hashMap.put("ThumbnailUrl", cursor.getString(
									cursor.getColumnIndex("book_thumbnail_path")));
							hashMap.put("FilePath",
									cursor.getString(cursor
											.getColumnIndex("book_path")));
							hashMap.put("FileType",
									cursor.getString(cursor
											.getColumnIndex("book_type")));

							AddToList.addToLibraryList(hashMap, arrayLibraryBean);
							Log.i("SIdeLoad-4", "true" + hashMap);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqlDB.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	// Refresh values
	public void updateLibraryList() {
		// A new adapter is needed because arrayLibraryBean may now be a different list object than
		// the one the previous adapter holds.
		libraryListAdapter = new LibraryListAdapter(MainActivity.this,
				arrayLibraryBean);
		mBookList.setAdapter(libraryListAdapter);

		if (arrayLibraryBean.size() > 0) {
			// For example, 3 entries show "3 " followed by the localized books string; an empty
			// list blanks the label.
			mShowingBooksCount.setText(arrayLibraryBean.size() +

			" " + getResources().getString(R.string.books));

		} else {
			mShowingBooksCount.setText("");
		}

		libraryListAdapter.notifyDataSetChanged();
	}

	// Inflate UI widgets
	private void initUI() {

		try {
			readerDB = new ReaderDB();

			// The editor kept here is used later for the language switch and by LoginAsyncTask to
			// store the login flag.
			preferences = AELUtil.getSharedPrefrenceInstance(MainActivity.this);
			editor = preferences.edit();

			mBookList = (ListView) findViewById(R.id.lvBookList);
			mShowingBooksCount = (TextView) findViewById(R.id.tvShowingBooksCount);
			mMenu = (ImageButton) findViewById(R.id.bMenu);
			storeBtn = (ImageButton) findViewById(R.id.store);
			tvSyncInfo = (TextView) findViewById(R.id.tvSyncInfo);

			mNoBooksInfo = (RelativeLayout) findViewById(R.id.no_book_view);
			mNoBooksInfoTitle = (TextView) findViewById(R.id.no_book_view_title);

			mDownloadCount = (TextView) findViewById(R.id.tvDownloadCount);
			mDownloadPercent = (TextView) findViewById(R.id.tvDownloadPercent);
			mDownloadProgress = (ProgressBar) findViewById(R.id.pbDownloadProgress);

			mInfo = (ImageView) findViewById(R.id.ivInfo);

			mBookSearch = (EditText) findViewById(R.id.etBookSearch);
			mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);

			// The download widgets start hidden; the public getters let other code show and update
			// them.
			mDownloadPercent.setVisibility(View.INVISIBLE);
			mDownloadProgress.setVisibility(View.INVISIBLE);

			// Direction 1 is used only for "en". The menu button below tests for "ar" instead, so
			// for a language that is neither, the direction flips from -1 to 1 the first time the
			// menu opens.
			if (Common.lang.equals("en")) {
				mSlideHolder.setDirection(1);

			} else { // Any other language slides from the opposite side
				mSlideHolder.setDirection(-1);

			}

			mSlideMenuAdapter = new MainSlideMenuAdapter(MainActivity.this);
			mMenuList = (ExpandableListView) findViewById(R.id.elvMenuList);
			mMenuList.setAdapter(mSlideMenuAdapter);
			// A null indicator removes the default expand arrow from each group row.
			mMenuList.setGroupIndicator(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A count of 0 shows the empty-state panel and hides the search box and list. The message
	 * follows the "Main_Group_4" filter (0, 1 or 2); any other value leaves the previous title.
	 * Any positive count restores the search box and list.
	 */
	public void setNoBookViewVisibility(int booksCount) {
		if (booksCount == 0) {

			mNoBooksInfo.setVisibility(View.VISIBLE);

			if (AELUtil.getSharedPrefrenceValue(getThis(), "Main_Group_4",
					0) == 0) {
				mNoBooksInfoTitle.setText(getResources().getString(
						R.string.nobooksinlibrary1));
			} else if (AELUtil.getSharedPrefrenceValue(getThis(),
					"Main_Group_4", 0) == 1) {
				mNoBooksInfoTitle.setText(getResources().getString(
						R.string.nobooksinlibrary2));
			} else if (AELUtil.getSharedPrefrenceValue(getThis(),
					"Main_Group_4", 0) == 2) {
				mNoBooksInfoTitle.setText(getResources().getString(
						R.string.nobooksinlibrary3));
			}

			mBookSearch.setVisibility(View.INVISIBLE);
			mBookList.setVisibility(View.INVISIBLE);

		} else {

			mNoBooksInfo.setVisibility(View.INVISIBLE);
			mBookSearch.setVisibility(View.VISIBLE);
			mBookList.setVisibility(View.VISIBLE);
		}
	}

	// Action performed on click event
	private void actionUI() {

		try {
			// Every text change reloads from storage and filters. The toast appears whenever no
			// title contains the typed text, including text set programmatically.
			mBookSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(final CharSequence s,
						final int start, final int before, final int count) {

					searchBook();

					if (arrayLibraryBean.size() == 0) {
						Toast.makeText(
								getThis(),
								getResources()
										.getString(R.string.no_books_found),
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void beforeTextChanged(final CharSequence s,
						final int start, final int count, final int after) {
					// Not used
				}

				@Override
				public void afterTextChanged(final Editable s) {
					// Not used
				}
			});

			// Returning false lets the list still scroll and handle clicks after the keyboard is
			// hidden.
			mBookList.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(mBookSearch
								.getWindowToken(), 0);
					}
					return false;
				}
			});

			// Open the store if the network is available
			storeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// When online, the store opens and this activity finishes. When offline, the
					// OK button starts another MainActivity on top of the current one.
					NetworkStatus networkinfo = new NetworkStatus(MainActivity.this);
					boolean isonline = networkinfo.getstatus();
					if (isonline) {
						Intent store_Btn = new Intent(MainActivity.this,
								Store_MainView.class);
						startActivity(store_Btn);

						finish();
					} else {

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								MainActivity.this);
						alertDialog.setTitle(R.string.app_name);
						alertDialog.setMessage(R.string.unabletoconnect);
						alertDialog.setNegativeButton(
								getResources().getString(R.string.ok),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												MainActivity.this,
												MainActivity.class);
										startActivity(intent);
									}
								});
						alertDialog.show();

					}

				}
			});

			mBookList.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView view,
						final int scrollState) {
					// Not used
				}

				@Override
				public void onScroll(final AbsListView view,
						final int firstVisibleItem,
						final int visibleItemCount, final int totalItemCount) {
					if (totalItemCount > 0) {
						final int lastItem = firstVisibleItem + 1
								+ visibleItemCount - 1;
					}
				}
			});

			mInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					NetworkStatus networkinfo = new NetworkStatus(getThis());
					boolean isonline = networkinfo.getstatus();
					if (isonline) {
						// execute is asynchronous, so the sync time on the next line is recorded
						// as soon as the task starts, not when it completes.
						new SyncAsyncTask().execute(new Void[0]);
						Common.setSyncDateTime(getThis());
					} else {

						AELUtil.showAlert(
								getThis(),
								getResources().getString(
										R.string.unabletoconnect));
					}

				}
			});

			mMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (Common.lang.equals("ar")) {
						// "ar" opens from the -1 side; every other language uses 1.
						mSlideHolder.setDirection(-1);
					} else {
						mSlideHolder.setDirection(1);
					}
					mSlideHolder.open();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(mBookSearch
								.getWindowToken(), 0);
					}
				}

			});

			mMenuList
					.setOnGroupExpandListener(new OnGroupExpandListener() {
						// State kept in the listener. Expanding a new group collapses the last
						// one, so at most one option group stays open; -1 marks that nothing has
						// been expanded yet.
						int previousItem = -1;

						@Override
						public void onGroupExpand(final int groupPosition) {
							if (groupPosition != previousItem) {
								mMenuList.collapseGroup(previousItem);
							}
							previousItem = groupPosition;
						}
					});

			// Returning true consumes the click so the group does not expand; returning false lets
			// the list expand or collapse it. Positions follow the array order in
			// getMenuOptionType: 2 to 5 are expandable option groups, and 9 (logout) exists only
			// in the ten-entry logged-in menu.
			mMenuList
					.setOnGroupClickListener(new OnGroupClickListener() {
						@Override
						public boolean onGroupClick(
								final ExpandableListView parent, final View v,
								final int groupPosition, final long id) {

							SharedPreferences preferences = AELUtil
									.getSharedPrefrenceInstance(MainActivity.this);
							final Editor editor = preferences.edit();

							// Marks the clicked group as selected in the adapter before any branch
							// runs, so the highlight moves even when the click opens another
							// screen.
							mSlideMenuAdapter.setSelectedGroup(groupPosition);

							if (groupPosition == 0) {
								if (preferences.getBoolean("login", false)) {
									// The username is written into the first child slot before the
									// group is allowed to expand, so the expanded row shows it.
									mSlideMenuAdapter.arrChildelements[0][0] = preferences
											.getString("Username", "");
									return false;
								} else if (!preferences.getBoolean("login",
										false)) {

									// A logged-out user tapping the account group leaves this
									// screen and goes to LoginActivity.
									getThis().finish();

									Intent intent = new Intent(getThis(),
											LoginActivity.class);
									startActivity(intent);
									return true;
								}
							} else if (groupPosition == 1) {
								AELUtil.startIntent(MainActivity.this,
										FileManagerActivity.class);
								return true;
							} else if (groupPosition == 2) {
								return false;
							} else if (groupPosition == 3) {
								return false;
							} else if (groupPosition == 4) {
								return false;
							} else if (groupPosition == 5) {
								return false;
							} else if (groupPosition == 6) {
								AELUtil.startIntent(MainActivity.this,
										LektzHelpActivity.class);
								return true;
							} else if (groupPosition == 7) {

								// Feedback needs a network connection; offline, only an alert is
								// shown.
								NetworkStatus networkinfo = new NetworkStatus(
										MainActivity.this);
								boolean isonline = networkinfo
										.getstatus();
								if (isonline) {
									sendEmail();
								} else {

									AELUtil.showAlert(
													MainActivity.this,
													getResources()
															.getString(
																	R.string.unabletoconnect));
								}

								return true;
							}

							// About

							else if (groupPosition == 8) {

								Intent intent = new Intent(getThis(),
										AboutActivity.class);
								startActivity(intent);
								finish();

								return true;
							} else if (groupPosition == 9) {
								// Three choices: log out keeping files, log out and delete stored
								// books, or cancel. Both logout buttons set deleteOnLogOut before
								// starting the task, and commit "login" = false right away while
								// the task is still running.
								AlertDialog.Builder quitDialog = new AlertDialog.Builder(
										MainActivity.this);

								quitDialog
										.setTitle(
												getResources().getString(
														R.string.lektz))
										.setMessage(
												getResources()
														.getString(
																R.string.deletelogoutLektz))
										.setPositiveButton(
												R.string.justlogout,
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int which) {
														deleteOnLogOut = false;
														new LogoutAsyncTask()
																.execute(new Void[0]);

														editor.putBoolean(
																"login", false);
														editor.commit();

													}
												})
										.setNeutralButton(
												R.string.deletelogout,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														deleteOnLogOut = true;
														new LogoutAsyncTask()
																.execute(new Void[0]);

														editor.putBoolean(
																"login", false);
														editor.commit();
													}
												})
										.setNegativeButton(
												getResources().getString(
														R.string.no), null)
										.show();
								return true;
							}

							LinearLayout ll = (LinearLayout) v;

							ll.setBackgroundColor(getResources().getColor(
									android.R.color.black));

							return false;
						}
					});

			mMenuList
					.setOnChildClickListener(new OnChildClickListener() {
						@Override
						public boolean onChildClick(
								final ExpandableListView parent,
								final View v, final int groupPosition,
								final int childPosition, final long id) {

							// AELUtil.setChildCheck is called for every child click before the
							// branch for that child runs.
							AELUtil.setChildCheck(parent, groupPosition,
									childPosition);
							// Group 2 chooses the source (0 all, 1 sideloaded, 2 account). The
							// loading done here only decides which branch runs, because
							// sortLibraryList clears the list and reloads it through
							// refreshBookList.
							if (groupPosition == 2 && childPosition == 0) {

								AELUtil.add2Preference(getThis(),
										"Main_Group_2", 0);

								arrayLibraryBean.clear();

								boolean sideload = sideLoadBooks();
								arrayLibraryBean = readerDB.getBooks(MainActivity.this,
										preferences.getInt("UserId", 0), arrayLibraryBean);

								if (sideload || arrayLibraryBean.size() > 0) {

									sortLibraryList();
									updateLibraryList();

								} else {

									libraryListAdapter.notifyDataSetChanged();

								}

								setNoBookViewVisibility(arrayLibraryBean
										.size());

							} else if (groupPosition == 2 && childPosition == 1) {
								// Stores source 1; sortLibraryList then reloads only sideloaded
								// rows, and the no-books view follows the resulting size.
								AELUtil.add2Preference(getThis(),
										"Main_Group_2", 1);
								arrayLibraryBean.clear();

								if (sideLoadBooks()) {
									sortLibraryList();
									libraryListAdapter.notifyDataSetChanged();
								} else {
									libraryListAdapter.notifyDataSetChanged();
								}
								setNoBookViewVisibility(arrayLibraryBean
										.size());

							} else if (groupPosition == 2 && childPosition == 2) {

								// Source 2 is stored only if the account list comes back
								// non-empty; otherwise the previous choice stays. If the user is
								// also logged out, this screen closes and LoginActivity opens.
								arrayLibraryBean.clear();
								arrayLibraryBean = readerDB.getBooks(MainActivity.this,
										preferences.getInt("UserId", 0), arrayLibraryBean);

								if (arrayLibraryBean.size() > 0) {
									AELUtil.add2Preference(getThis(),
											"Main_Group_2", 2);
									sortLibraryList();
									libraryListAdapter.notifyDataSetChanged();
								} else {
									libraryListAdapter.notifyDataSetChanged();
									if (!preferences.getBoolean("login", false)) {
										getThis().finish();
										Intent intent = new Intent(getThis(),
												LoginActivity.class);
										startActivity(intent);
									}

								}
								setNoBookViewVisibility(arrayLibraryBean
										.size());

							} else if (groupPosition == 3 && childPosition == 0) {
								// Group 3 sets the sort key that sortLibraryList reads: 0 title, 1
								// author, 2 recently read.
								AELUtil.add2Preference(getThis(),
										"Main_Group_3", 0);

								sortLibraryList();
							} else if (groupPosition == 3 && childPosition == 1) {
								AELUtil.add2Preference(getThis(),
										"Main_Group_3", 1);

								sortLibraryList();
							} else if (groupPosition == 3 && childPosition == 2) {
								AELUtil.add2Preference(getThis(),
										"Main_Group_3", 2);
								sortLibraryList();
							} else if (groupPosition == 4 && childPosition == 0) {
								// Group 4 sets the file-type filter used by sideLoadBooks and by
								// the empty-state message; the list is then reloaded under the new
								// filter.
								AELUtil.add2Preference(getThis(),
										"Main_Group_4", 0);
								sortLibraryList();

								libraryListAdapter.notifyDataSetChanged();

								setNoBookViewVisibility(arrayLibraryBean
										.size());

							} else if (groupPosition == 4 && childPosition == 1) {
								AELUtil.add2Preference(getThis(),
										"Main_Group_4", 1);
								sortLibraryList();
								libraryListAdapter.notifyDataSetChanged();
								setNoBookViewVisibility(arrayLibraryBean
										.size());

							} else if (groupPosition == 4 && childPosition == 2) {
								AELUtil.add2Preference(getThis(),
										"Main_Group_4", 2);
								sortLibraryList();
								libraryListAdapter.notifyDataSetChanged();

								setNoBookViewVisibility(arrayLibraryBean
										.size());

							} else if (groupPosition == 5 && childPosition == 0) {

								// The language can change only while the download queue is empty.
								// It writes "lang", updates Common.lang, and restarts this
								// activity so onCreate applies the new language; otherwise a wait
								// message is shown.
								if (Common.arrayListDownloadedBooks.size() == 0) {
									editor.putString("lang", "ar").commit();
									Common.lang = "ar";
									AELUtil.add2Preference(getThis(),
											"Main_Group_5", 0);
									AELUtil.startIntent(MainActivity.this,
											MainActivity.class);
									finish();
								}
								else{
									Toast.makeText(MainActivity.this, getResources().getString(R.string.downloadWait), Toast.LENGTH_SHORT).show();
								}

							} else if (groupPosition == 5 && childPosition == 1) {

								if (Common.arrayListDownloadedBooks.size() == 0) {
									editor.putString("lang", "en").commit();

									Common.lang = "en";
									AELUtil.add2Preference(getThis(),
											"Main_Group_5", 1);
									AELUtil.startIntent(MainActivity.this,
											MainActivity.class);
									finish();
								}else{
									Toast.makeText(MainActivity.this, getResources().getString(R.string.downloadWait), Toast.LENGTH_SHORT).show();
								}
							}

							// Returning false leaves the list's default child-click handling in
							// place.
							return false;
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MainActivity getThis() {
		return this;
	}

	// Update menu options (with logout if a user is logged in)
	private void getMenuOptionType() {
		try {
			// A stored UserId above 0 gives a ten-entry menu ending in logout and shows the sync
			// label and button. Otherwise there are nine entries and no logout. The order must
			// match the position checks in the group click listener, and LoginAsyncTask builds the
			// same ten entries.
			if (preferences.getInt("UserId", 0) > 0) {

				tvSyncInfo.setVisibility(View.VISIBLE);
				mInfo.setVisibility(View.VISIBLE);

				// The label shows the last sync time as returned by Common.getSyncDateTime.
				tvSyncInfo.setText(Common.getSyncDateTime(getThis()));

				mSlideMenuAdapter.arrGroupelements = new String[10];
				mSlideMenuAdapter.arrGroupelements[0] = getResources()
						.getString(R.string.menuAccount);
				mSlideMenuAdapter.arrGroupelements[1] = getResources()
						.getString(R.string.menuAddBooks);
				mSlideMenuAdapter.arrGroupelements[2] = getResources()
						.getString(R.string.menuLibrary);
				mSlideMenuAdapter.arrGroupelements[3] = getResources()
						.getString(R.string.menuSortBy);
				mSlideMenuAdapter.arrGroupelements[4] = getResources()
						.getString(R.string.menuFileType);
				mSlideMenuAdapter.arrGroupelements[5] = getResources()
						.getString(R.string.menuLanguage);
				
				mSlideMenuAdapter.arrGroupelements[6] = getResources()
						.getString(R.string.menuHelp);
				mSlideMenuAdapter.arrGroupelements[7] = getResources()
						.getString(R.string.menuFeedback);
				mSlideMenuAdapter.arrGroupelements[8] = getResources()
						.getString(R.string.menuAbout);
				mSlideMenuAdapter.arrGroupelements[9] = getResources()
						.getString(R.string.menuLogout);

			} else {

				tvSyncInfo.setVisibility(View.INVISIBLE);
				mInfo.setVisibility(View.INVISIBLE);

				mSlideMenuAdapter.arrGroupelements = new String[9];
				mSlideMenuAdapter.arrGroupelements[0] = getResources()
						.getString(R.string.menuAccount);
				mSlideMenuAdapter.arrGroupelements[1] = getResources()
						.getString(R.string.menuAddBooks);
				mSlideMenuAdapter.arrGroupelements[2] = getResources()
						.getString(R.string.menuLibrary);
				mSlideMenuAdapter.arrGroupelements[3] = getResources()
						.getString(R.string.menuSortBy);
				mSlideMenuAdapter.arrGroupelements[4] = getResources()
						.getString(R.string.menuFileType);
				mSlideMenuAdapter.arrGroupelements[5] = getResources()
						.getString(R.string.menuLanguage);
				mSlideMenuAdapter.arrGroupelements[6] = getResources()
						.getString(R.string.menuHelp);
				mSlideMenuAdapter.arrGroupelements[7] = getResources()
						.getString(R.string.menuFeedback);
				mSlideMenuAdapter.arrGroupelements[8] = getResources()
						.getString(R.string.menuAbout);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSystemBrightness() {
		try {
			// Settings.System.getInt throws SettingNotFoundException when the setting is absent;
			// the catch then leaves the stored value unchanged.
			int brightlevel = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			SharedPreferences preferences = AELUtil
					.getSharedPrefrenceInstance(MainActivity.this);
			Editor editor = preferences.edit();
			editor.putInt("Originalbrightness", brightlevel);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Sort the library list
	public void sortLibraryList() {

		// Clears first, then refreshBookList reloads according to the source preference. The sort
		// below therefore always works on freshly loaded data, and any search filter is dropped.
		arrayLibraryBean.clear();

		refreshBookList();

		if (AELUtil.getSharedPrefrenceValue(getThis(), "Main_Group_3", 0) == 0) {
			java.util.Collections.sort(arrayLibraryBean,
					new LibraryByTitleComparator());
		} else if (AELUtil.getSharedPrefrenceValue(getThis(),
				"Main_Group_3", 0) == 1) {
			java.util.Collections.sort(arrayLibraryBean,
					new LibraryByAuthorComparator());
		} else if (AELUtil.getSharedPrefrenceValue(getThis(),
				"Main_Group_3", 0) == 2) {

			try {
				// Recently read mode matches entries to the names returned by
				// Common.getRecentlyReadBook, in that order. Trace: recent ["B","A"] with library
				// [A,B,C] gives [B,A,C]. Every entry whose name equals a recent name is added, so
				// two books with the same name both move up.
				ArrayList<String> recentArray = Common
						.getRecentlyReadBook(MainActivity.this);

				ArrayList<Object> newLibArray = new ArrayList<Object>();

				for (String bookName : recentArray) {
					for (Object obj : arrayLibraryBean) {
						LibraryBean lb = (LibraryBean) obj;
						if (lb.getBookName().equals(bookName)) {
							newLibArray.add(obj);
						}
					}
				}
				// Books never opened follow the ones read, in the order they were listed.
				for (Object obj : arrayLibraryBean)
					if (!newLibArray.contains(obj))
						newLibArray.add(obj);

				arrayLibraryBean.clear();
				arrayLibraryBean = newLibArray;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Any "Main_Group_3" value other than 0, 1 or 2 keeps the load order. In every case the
		// shared list is rewrapped in a new adapter.
		updateLibraryList();
	}

	// Search book from the library list
	private void searchBook() {
		// Reloads from storage, then keeps entries whose name contains the typed text, ignoring
		// case. Empty text keeps every entry, and "har" keeps "Harbor". If an entry throws, the
		// catch keeps only the matches found before it.
		ArrayList<Object> searchList = new ArrayList<Object>();
		refreshBookList();
		try {
			String bookName = mBookSearch.getText().toString();

			for (Object obj : arrayLibraryBean) {
				LibraryBean lb = (LibraryBean) obj;
				if (lb.getBookName().toLowerCase()
						.contains(bookName.toLowerCase())) {
					searchList.add(obj);
				}
			}
		} catch (Exception e) {

		}
		// The filtered list replaces the shared one, so a later sort or resume reloads from
		// storage and drops the filter.
		arrayLibraryBean.clear();
		arrayLibraryBean = searchList;
		updateLibraryList();
	}

	/**
	 * Called after logout. It expects progressDialog to be set by LogoutAsyncTask.onPreExecute. It
	 * clears every shared preference, including login, UserId and the menu choices, then restarts
	 * this activity.
	 */
	public void dismissProcessDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		arrayLibraryBean.clear();
		preferences.edit().clear().commit();
		AELUtil.startIntent(MainActivity.this, MainActivity.class);
		finish();
	}

	/**
	 * Background Async Task to do login
	 * */
	public class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

		/** The username. */
		private String strLoginUName;

		/** The password. */
		private String strLoginPWord;

		/** The JSON service response. */
		private String strJSONResponse;

		private Context context;

		/**
		 * Constructor which accepts username and password.
		 * 
		 * */
		public LoginAsyncTask(Context context, String username, String password) {
			this.strLoginUName = username;
			this.strLoginPWord = password;
			this.context = context;
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread. The first dialog is replaced at once by the one
			// ProgressDialog.show creates and displays.
			progressDialog = new ProgressDialog(context);

			progressDialog = ProgressDialog.show(context, "",
					getResources().getString(R.string.loading));

		}

		/**
		 * Do login to the server
		 * */
		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread. The reply is parsed as an object whose "output" holds
			// another object with "Result" (JSON text carrying "status") and "UserInfo" (JSON text
			// carrying "userId").
			String result = new LektzService(context).loginServicesApiCall_Lektz(
					strLoginUName, strLoginPWord);

			try {

				// Any parse failure is swallowed. If it happens before "Result" is read,
				// strJSONResponse stays null and onPostExecute shows the server error.
				String json = new JSONObject(result).getString("output");

				JSONObject object = new JSONObject(json);
				strJSONResponse = object.getString("Result");
				String userIdResponse = object.getString("UserInfo");

				String userId = new JSONObject(userIdResponse)
						.getString("userId");
				// An empty userId stores nothing. A non-numeric one throws NumberFormatException,
				// which is swallowed after "Result" has already been kept.
				if (userId.length() > 0) {

					int id = Integer.parseInt(userId);

					SharedPreferences preferences = AELUtil
							.getSharedPrefrenceInstance(context);
					Editor editor = preferences.edit();
					editor.putInt("UserId", id);
					editor.commit();
				}

			} catch (Exception e) {
			}
			
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and show
		 * the data in UI
		 * */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null)
				progressDialog.dismiss();

			if (strJSONResponse != null) {
				try {

					// Only a status equal to "success", ignoring case, changes any state; any
					// other status ends silently without an alert.
					if ("success"
							.equalsIgnoreCase(new JSONObject(strJSONResponse)
									.getString("status"))) {

						MainActivity.this.editor.putBoolean("login", true)
								.commit();

						SharedPreferences preferences = AELUtil
								.getSharedPrefrenceInstance(MainActivity.this);

						ReaderDB readerDB = new ReaderDB();

						if (preferences.getBoolean("login", false)) {

							// The book fetch is handed the shared list, and the menu is switched
							// to the logged-in layout straight away.
							new GetBooksDataAsyncTask(MainActivity.this,
									arrayLibraryBean).execute(new Void[0]);

							if (preferences.getInt("UserId", 0) > 0) {

								// Same ten entries as getMenuOptionType's logged-in branch; both
								// must stay in step with the click positions.
								mSlideMenuAdapter.arrGroupelements = new String[10];
								mSlideMenuAdapter.arrGroupelements[0] = getResources()
										.getString(R.string.menuAccount);
								mSlideMenuAdapter.arrGroupelements[1] = getResources()
										.getString(R.string.menuAddBooks);
								mSlideMenuAdapter.arrGroupelements[2] = getResources()
										.getString(R.string.menuLibrary);
								mSlideMenuAdapter.arrGroupelements[3] = getResources()
										.getString(R.string.menuSortBy);
								mSlideMenuAdapter.arrGroupelements[4] = getResources()
										.getString(R.string.menuFileType);
								mSlideMenuAdapter.arrGroupelements[5] = getResources()
										.getString(R.string.menuLanguage);
								mSlideMenuAdapter.arrGroupelements[6] = getResources()
										.getString(R.string.menuHelp);
								mSlideMenuAdapter.arrGroupelements[7] = getResources()
										.getString(R.string.menuFeedback);
								mSlideMenuAdapter.arrGroupelements[8] = getResources()
										.getString(R.string.menuAbout);
								mSlideMenuAdapter.arrGroupelements[9] = getResources()
										.getString(R.string.menuLogout);

							}

							mSlideMenuAdapter.notifyDataSetChanged();

						} else {
							arrayLibraryBean.clear();
							arrayLibraryBean = readerDB.getBooks(MainActivity.this,
									preferences.getInt("UserId", 0), arrayLibraryBean);

							libraryListAdapter = new LibraryListAdapter(
									MainActivity.this, arrayLibraryBean);
							mBookList.setAdapter(libraryListAdapter);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AELUtil.showAlert(context,
							getResources().getString(R.string.servererror));
				}
			} else {

				AELUtil.showAlert(context,
						getResources().getString(R.string.servererror));

			}
		}
	}

	// on click lektz logout
	class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Logout runs on the default serial executor, while downloads use the thread pool. This is
		 * why it cancels any running download first.
		 */
		public LogoutAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog text differs when a download is still running, so the user sees that it
			// is being cancelled.
			if (downloadAsyncTask != null
					&& downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				progressDialog = ProgressDialog
						.show(MainActivity.this,
								"",
								getResources().getString(
										R.string.logoutCancelLektz));
				progressDialog.show();
			} else {
				progressDialog = ProgressDialog.show(MainActivity.this, "",
						getResources().getString(R.string.logout));
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Called off the UI thread. It sets downloadCancelled when it stops a running task,
			// which changes what onPostExecute does.
			CancelDownloadProcess();
			// Deletes three storage folders under the app's storage path. Then it removes database
			// rows for each entry currently in arrayLibraryBean, so only books in the list as last
			// loaded or filtered are removed one by one. Finally it deletes the user's books by
			// UserId and all stored download info.
			if (deleteOnLogOut) {
				File file = new File(AELUtil
						.getStoragePathWithinApp(MainActivity.this)
						+ Common.standardNodrmPath);
				AELUtil.deleteAll(file);

				File file_ext = new File(AELUtil
						.getStoragePathWithinApp(MainActivity.this)
						+ Common.standardPath);
				AELUtil.deleteAll(file_ext);

				File file2 = new File(AELUtil
						.getStoragePathWithinApp(MainActivity.this)
						+ Common.imagePath);
				AELUtil.deleteAll(file2);

				ReaderDB readerDB = new ReaderDB();

				for (int i = 0; i < arrayLibraryBean.size(); i++) {
					LibraryBean bean = (LibraryBean) arrayLibraryBean.get(i);

					readerDB.DeleteDB(MainActivity.this, bean.getBookid());

					readerDB.DeleteBook(MainActivity.this, bean.getBookid(), bean
							.getBookName());

				}

				readerDB.DeleteUserBooks(MainActivity.this, preferences.getInt(
						"UserId", 0));

				// Delete all stored download info
				StoreDownloadInfo info = new StoreDownloadInfo();
				info.deleteAllInfo(MainActivity.this);

			}

			// Download state and the four Epub_Group preferences are reset to 0 whichever logout
			// button was used.
			Common.arrayListDownloadedBooks.clear();
			Common.downloading = false;
			Common.progressing = false;
			Common.DownloadComplete = 0;
			AELUtil.add2Preference(getThis(), "Epub_Group_5", 0);
			AELUtil.add2Preference(getThis(), "Epub_Group_6", 0);
			AELUtil.add2Preference(getThis(), "Epub_Group_7", 0);
			AELUtil.add2Preference(getThis(), "Epub_Group_8", 0);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed, preferences cleared and the screen restarted only when no
			// download was cancelled by this class.
			if (!downloadCancelled) {
				dismissProcessDialog();
			}
		}
	}

	/**
	 * Sync wipes locally cached account data, then reloads the sideloaded books and fetches the
	 * account books again.
	 */
	class SyncAsyncTask extends AsyncTask<Void, Void, Void> {

		public SyncAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(MainActivity.this, "",
					getResources().getString(R.string.sync));
		}

		@Override
		protected Void doInBackground(Void... unsued) {
			try {
				ReaderDB readerDB = new ReaderDB();
				// Drops the "userinfo" table and deletes the no-DRM and image folders;
				// Common.standardPath is left in place. Errors are swallowed, so the reload in
				// onPostExecute runs either way.
				readerDB.deleteTable(MainActivity.this, "userinfo");

				File file = new File(AELUtil
						.getStoragePathWithinApp(MainActivity.this)
						+ Common.standardNodrmPath);
				AELUtil.deleteAll(file);

				File file2 = new File(AELUtil
						.getStoragePathWithinApp(MainActivity.this)
						+ Common.imagePath);
				AELUtil.deleteAll(file2);

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The list is emptied and the adapter detached before reloading, so stale entries are
			// not shown while GetBooksDataAsyncTask runs.
			arrayLibraryBean.clear();
			
			mBookList.setAdapter(null);

			// Adds sideloaded books first. The fetched account books are handled by
			// GetBooksDataAsyncTask, which receives the same list.
			sideLoadBooks();

			new GetBooksDataAsyncTask(MainActivity.this, arrayLibraryBean)
					.execute(new Void[0]);

		}
	}

	/**
	 * Builds a feedback email with device details and opens a chooser. It is only called from the
	 * menu after a network check.
	 */
	public void sendEmail() {
		try {
			String osVersion = Build.VERSION.RELEASE;
			String osInfo = new String();
			int apiVersion = -1;
			// Walks the public Build.VERSION_CODES fields looking for the one whose value equals
			// SDK_INT. Trace: SDK_INT 19 with release "4.4.2" gives "4.4.2  (API 19)". With no
			// match, osInfo stays empty.
			Field[] fields = Build.VERSION_CODES.class.getFields();
			for (Field field : fields) {

				try {
					// The fields are static, so the instance passed is ignored. A field that is
					// not an int throws and is caught, and apiVersion keeps its previous value.
					apiVersion = field.getInt(new Object());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				if (apiVersion == Build.VERSION.SDK_INT) {
					osInfo = osVersion + "  (API " + apiVersion + ")";
				}
			}

			String deviceName = Build.MODEL;
			String appVersion = getResources()
					.getString(R.string.versionname);

			String local = Locale.getDefault().toString();

			// The leading blank lines leave room for the user's own text above the device details.
			String body = "\n\n\n\n\n" + "\nDevice Name : " + deviceName
					+ "\nOS Version : " + osInfo + "\nApp Version : "
					+ appVersion + "\nLocal : " + local;

			String subjet = "Lektz Android App [Feedback]";
			// ACTION_SEND with a subject, body and recipient; createChooser lets the user pick the
			// mail app.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");

			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjet);

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "feedback@support.example" });
			startActivity(Intent.createChooser(emailIntent, "Send feedback..."));

		} catch (Exception e) {
			e.getMessage();
		}
	}

}
