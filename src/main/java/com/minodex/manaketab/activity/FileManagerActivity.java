/*
 * Lets the user browse the device file system, tick EPUB and PDF files, and import them into the
 * local library database as sideloaded books. getDir builds each folder listing into arrayBean for
 * the adapter, while item clicks and checkDirAll keep arrayAddedbook as the set of selected
 * absolute paths. The upload button starts UploadAsynTask, which inserts a downloadedbook row for
 * each new book and unpacks EPUBs through unzipFile to read title, author and cover. The folder in
 * use at upload time is saved under "file_explorer_path" and reopened by onCreate. unzipFile hands
 * its results back through the strTitle, strAuthor and extracted-path fields, so it must run just
 * before the row that reads them is built.
 */
package com.minodex.manaketab.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.minodex.manaketab.adapter.FileExplorerAdapter;
import com.minodex.manaketab.bean.FileExplorerBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.extractor.AttributeValue;
import com.minodex.manaketab.extractor.CheckingAudioVideoImage;
import com.minodex.manaketab.extractor.FileExplorerViewHolder;
import com.minodex.manaketab.extractor.RandomNameGenerator;
import com.minodex.manaketab.extractor.TitleFileFinder;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.Unzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
public class FileManagerActivity extends Activity {

	/**
	 * The file most recently navigated to or clicked; the back button, getDir and item clicks all
	 * reassign it, so it carries no lasting state.
	 */
	private File file;
	private ArrayList<FileExplorerBean> arrayBean;
	private FileExplorerAdapter fileExplorerAdapter;
	private ListView lvFileList;
	public static final String ROOT = "/";
	/**
	 * Set by unzipFile for the EPUB just extracted and read straight after by doInBackground when
	 * it builds that book's row; together with strTitle and strAuthor these act as unzipFile's
	 * return values.
	 */
	private String strExtractedPath;
	private String strExtractedThumbnailPath;
	private String strFileType;
	private String strExtension;
	private String strTitle;
	private String strAuthor;
	private Button bBack, bUpload;
	private boolean boolArabic;
	private ProgressDialog progressDialog;
	private Bitmap bitmap;
	/**
	 * Selected book paths; every add is guarded by a contains check, so a path appears at most
	 * once, and the list is emptied when an import finishes.
	 */
	private ArrayList<String> arrayAddedbook;
	/**
	 * The last path handed to getDir: a folder, or a file after a file row is clicked. The back
	 * and upload buttons derive the current folder from it.
	 */
	private String strTmpFileName;
	private DBHelper dbHelper;
	private SharedPreferences spCommon;
	private SharedPreferences.Editor editor;
	/**
	 * Count of single selected files processed so far, shown in the progress text; children of a
	 * selected folder do not advance it.
	 */
	private int intCount = 0;
	/**
	 * Cleared by the progress dialog's cancel button; doInBackground checks it before each
	 * selected path.
	 */
	private boolean boolBookUploaded = true;
	private boolean boolBooksFound = false;
	/**
	 * Built during construction, so it runs on the main thread and lets the worker update the
	 * dialog by sending message 0; other codes change nothing. Returning false lets the Handler's
	 * own handleMessage run too.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				// With Arabic the count comes first, e.g. 2 of 5 books gives "2/5   " then the
				// label; otherwise the label is followed directly by "2/5".
				if (boolArabic) {
					progressDialog.setMessage(new StringBuilder()
							.append(intCount).append("/")
							.append(arrayAddedbook.size()).append("   ")
							.append(getResources().getString(R.string.loadingbooktolibrary))
							.toString());
				} else {
					progressDialog.setMessage(new StringBuilder()
							.append(getResources().getString(R.string.loadingbooktolibrary))
							.append(intCount).append("/")
							.append(arrayAddedbook.size()).toString());
				}
			}
			return false;
		}
	});

	private FileManagerActivity getThis() {
		return this;
	}

	public ArrayList<String> getArrayAddedbook() {
		return arrayAddedbook;
	}

	class UploadAsynTask extends AsyncTask<String, Void, Void> {
		ArrayList<FileExplorerBean> explorerBean;

		public UploadAsynTask(ArrayList<FileExplorerBean> explorerBean) {
			this.explorerBean = explorerBean;
			// Resets the found flag at construction so the closing toast reflects only this run.
			boolBooksFound = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = ProgressDialog.show(FileManagerActivity.this, "",
						getResources().getString(R.string.loadingbooktolibrary));
				// Back and outside taps cannot close the dialog; the added button is the only way
				// out, and it stops the worker at the next selected path.
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.sendEmptyMessage(1);
								boolBookUploaded = false;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor = spCommon.edit();
			// load_flag stays false while the import runs and is set back to true in
			// onPostExecute.
			editor.putBoolean("load_flag", false).commit();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The size is re-read every round, so when a cancel empties the list the condition
			// fails and the loop ends.
			for (int i = 0; i < arrayAddedbook.size(); i++) {
				File file = new File(arrayAddedbook.get(i));
				if (boolBookUploaded) {
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					ReaderDB readerdb = new ReaderDB();
					// A selected folder contributes only its direct children with an epub or pdf
					// extension in any letter case; subfolders are not searched.
					if (file.isDirectory()) {
						try {
							File[] f = file.listFiles();
							for (int j = 0; j < f.length; j++) {
								// The duplicate check compares the child's file name with this
								// list, which is fetched anew for each child.
								ArrayList<String> bookList = readerdb
										.getSideLoadBookList(FileManagerActivity.this);
								// The extension is everything after the last dot; with no dot,
								// lastIndexOf gives -1, the whole path is compared, and it matches
								// neither type.
								String filetype = f[j].getPath().substring(
										f[j].getPath().lastIndexOf(".") + 1,
										f[j].getPath().length());
								if ("epub".equalsIgnoreCase(filetype)) {
									try {
										boolBooksFound = true;
										if (!bookList.contains(f[j].getName())) {
											// The id is "sideload_" plus the count of books
											// already sideloaded, or the next number not yet
											// taken. With 3 present, the new book becomes
											// "sideload_3".
											int bookcount = bookList.size();
											while (DatabaseUtils.queryNumEntries(db, "downloadedbook", "book_id=?", new String[] { "sideload_" + bookcount }) > 0)
												bookcount++;
											// This must come before the ContentValues are filled,
											// because it sets the title, author and both extracted
											// paths they read.
											unzipFile(arrayAddedbook.get(i)
													+ "/" + f[j].getName(),
													"sideload_" + bookcount);
											ContentValues cv = new ContentValues();
											cv.put("book_id", "sideload_"
													+ bookcount);
											cv.put("book_name", strTitle);
											cv.put("book_path",
													arrayAddedbook.get(i) + "/"
															+ f[j].getName());
											cv.put("book_author", strAuthor);
											cv.put("book_thumbnail_path", strExtractedThumbnailPath);
											cv.put("book_info", "");
											cv.put("book_type", filetype);
											cv.put("extracted_path",
													strExtractedPath);
											db.insert("downloadedbook", null,
													cv);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if ("pdf".equalsIgnoreCase(filetype)) {
									boolBooksFound = true;
									editor = spCommon.edit();
									// Importing any PDF resets the shared "drm" preference to
									// false.
									editor.putBoolean("drm", false).commit();
									try {
										if (!bookList.contains(f[j].getName())) {
											ContentValues cv = new ContentValues();
											int bookcount = bookList.size();
											while (DatabaseUtils.queryNumEntries(db, "downloadedbook", "book_id=?", new String[] { "sideload_" + bookcount }) > 0)
												bookcount++;
											cv.put("book_id", "sideload_"
													+ bookcount);
											// PDFs are not unpacked, so the stored name keeps its
											// extension and the extracted path is the file's own
											// path.
											cv.put("book_name", f[j].getName());
											cv.put("book_path",
													arrayAddedbook.get(i) + "/"
															+ f[j].getName());
											cv.put("book_author", "");
											cv.put("book_thumbnail_path", "");
											cv.put("book_info", "");
											cv.put("book_type", filetype);
											cv.put("extracted_path",
													arrayAddedbook.get(i) + "/"
															+ f[j].getName());
											db.insert("downloadedbook", null, cv);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A single file is judged by its path, e.g. "/sdcard/Books/Novel.EPUB"
						// gives type "EPUB", which matches epub ignoring case, and name
						// "Novel.EPUB".
						ArrayList<String> bookList = readerdb
								.getSideLoadBookList(FileManagerActivity.this);
						String filetype = arrayAddedbook.get(i).substring(
								arrayAddedbook.get(i).lastIndexOf(".") + 1,
								arrayAddedbook.get(i).length());
						String bookname = arrayAddedbook.get(i).substring(
								arrayAddedbook.get(i).lastIndexOf("/") + 1,
								arrayAddedbook.get(i).length());
						if ("epub".equalsIgnoreCase(filetype)) {
							try {
								AELUtil.log(filetype);
								boolBooksFound = true;
								if (!bookList.contains(bookname)) {
									ContentValues cv = new ContentValues();
									int bookcount = bookList.size();
									while (DatabaseUtils.queryNumEntries(db, "downloadedbook", "book_id=?", new String[] { "sideload_" + bookcount }) > 0)
										bookcount++;
									unzipFile(arrayAddedbook.get(i),
											"sideload_" + bookcount);
									cv.put("book_id", "sideload_" + bookcount);
									cv.put("book_name", strTitle);
									cv.put("book_path", arrayAddedbook.get(i));
									cv.put("book_author", strAuthor);
									cv.put("book_thumbnail_path", strExtractedThumbnailPath);
									cv.put("book_info", "");
									cv.put("book_type", filetype);
									cv.put("extracted_path", strExtractedPath);
									db.insert("downloadedbook", null, cv);
									db.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if ("pdf".equalsIgnoreCase(filetype)) {
							try {
								boolBooksFound = true;
								if (!bookList.contains(bookname)) {
									ContentValues cv = new ContentValues();
									int bookcount = bookList.size();
									while (DatabaseUtils.queryNumEntries(db, "downloadedbook", "book_id=?", new String[] { "sideload_" + bookcount }) > 0)
										bookcount++;
									cv.put("book_id", "sideload_" + bookcount);
									cv.put("book_name", bookname);
									cv.put("book_path", arrayAddedbook.get(i));
									cv.put("book_author", "");
									cv.put("book_thumbnail_path", "");
									cv.put("book_info", "");
									cv.put("book_type", filetype);
									cv.put("extracted_path", arrayAddedbook.get(i));
									db.insert("downloadedbook", null, cv);
									db.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Progress is reported and counted here once per selected file, whether or
						// not a row was inserted.
						handler.sendEmptyMessage(0);
						intCount++;
					}
					db.close();
				} else {
					// After a cancel, emptying the list ends the loop at its next size check.
					arrayAddedbook.clear();
				}
			}

			return null;
		}

		/**
		 * Runs on the main thread after the loop: restores load_flag, drops the selection, lets
		 * orientation follow the sensor again, reports the outcome and closes the browser.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			editor = spCommon.edit();
			editor.putBoolean("load_flag", true).commit();
			arrayAddedbook.clear();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			// The flag is set for every epub or pdf seen, including ones already present, so
			// "added" also shows when every book was skipped as already listed.
			if (boolBooksFound) {
				Toast.makeText(getThis(),
						getResources().getString(R.string.booksAdded),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getThis(),
						getResources().getString(R.string.noBooksFound),
						Toast.LENGTH_SHORT).show();
			}
			getThis().finish();
		}
	}

	/**
	 * Must run before initUI and getDir, which use spCommon, arrayBean and arrayAddedbook. The
	 * language counts as Arabic when no "lang" value is stored.
	 */
	private void initVariables() {
		dbHelper = new DBHelper(this);
		spCommon = AELUtil.getSharedPrefrenceInstance(this);
		boolArabic = "ar".equals(spCommon.getString("lang", "ar"));
		arrayBean = new ArrayList<FileExplorerBean>();
		arrayAddedbook = new ArrayList<String>();		
	}

	private void initUI() {
		lvFileList = (ListView) findViewById(R.id.lvFMFileList);
		lvFileList.setOnItemClickListener(new FileManagerActivity.FileItemClick());
		bBack = (Button) findViewById(R.id.bFMBack);
		bUpload = (Button) findViewById(R.id.bFMUpload);
	}

	public void actionUI() {
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// strTmpFileName sets the level: at "/" the activity closes; otherwise the list is
				// cleared and the parent is shown. When the last click was a file, its parent is
				// the folder already on screen, so the listing is simply rebuilt.
				file = new File(strTmpFileName);
				if (file.getAbsolutePath().equals("/")) {
					finish();
				} else {
					arrayBean.clear();
					if (!"/".equalsIgnoreCase(strTmpFileName)) {
						getDir(file.getParent());
					} else {
						getDir("/");
					}
				}
			}
		});

		bUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "side" is set to true on every press, even when nothing is selected.
				editor = spCommon.edit();
				editor.putBoolean("side", true);
				editor.commit();
				if (arrayAddedbook.size() > 0) {
					// The folder saved for next time is the current one; after a file click the
					// path is cut at its last slash, e.g. "/sdcard/Books/a.pdf" becomes
					// "/sdcard/Books".
					File f = new File(strTmpFileName);
					if (f.isFile()) {
						String filepath = strTmpFileName.substring(0, strTmpFileName.lastIndexOf("/"));
						editor.putString("file_explorer_path", filepath);
						editor.commit();
					}else{
						editor = spCommon.edit();
						editor.putString("file_explorer_path", strTmpFileName);
						editor.commit();
					}
					new UploadAsynTask(arrayBean).execute();
				} else {
					new AlertDialog.Builder(FileManagerActivity.this)
							.setTitle(getResources().getString(R.string.alert))
							.setMessage(getResources().getString(R.string.atleastonebook))
							.setPositiveButton(
									getResources().getString(R.string.ok),

									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);
		this.initVariables();
		this.initUI();
		// Reopens the folder saved by the last upload if it still exists, else the root. getDir
		// runs after initVariables and initUI because it fills arrayBean and sets the list's
		// adapter.
		String path = spCommon.getString("file_explorer_path", "");
		if (path.length() > 0) {
			File f = new File(path);
			if (f.exists()) {
				getDir(path);
			} else {
				getDir(ROOT);
			}
		} else {
			getDir(ROOT);
		}
		this.actionUI();

	}

	@Override
	public void onBackPressed() {
		// Back closes the browser at once instead of climbing a folder; the on-screen back button
		// does the climbing.
		finish();
	}

	// this method gets and lists the files in the directory path with sort by
	// folder and file.
	private void getDir(String dirPath) {
		// Only folders are listed; for a file path the method just records it in strTmpFileName.
		// Rows are appended to arrayBean, so each caller that switches folders clears it first.
		File f = new File(dirPath);
		if (!f.isFile()) {
			strTmpFileName = dirPath;
			file = new File(dirPath);
			File[] fileList = file.listFiles();
			// unreadable directories list nothing
			if (fileList == null) {
				fileList = new File[0];
			}
			// Folders sort before files and names within each group compare case-insensitively,
			// e.g. "docs", "Music", then "a.pdf", "B.epub".
			Comparator<? super File> filecomparator = new Comparator<File>() {
				public int compare(File f1, File f2) {
					if (f1.isDirectory()) {
						if (f2.isDirectory()) {
							return f1.getName().toLowerCase()
									.compareTo(f2.getName().toLowerCase());
						} else {
							return -1;
						}
					} else {
						if (f2.isDirectory()) {
							return +1;
						} else {
							return f1.getName().toLowerCase()
									.compareTo(f2.getName().toLowerCase());
						}
					}
				}
			};

			Arrays.sort(fileList, filecomparator);
			for (int i = 0; i < fileList.length; i++) {
				f = fileList[i];
				if (f.isDirectory()) {																			
					// Folders whose names start with a dot are left out; files are kept only when
					// the text after the last dot is exactly "epub" or "pdf", so "x.PDF" is not
					// listed.
					if (!f.getName().startsWith(".")) {
						addItemToBean(f.getPath(), f.getName(), "folder");
					}
				} else {
					strExtension = f.getName().substring(
							f.getName().lastIndexOf(".") + 1);
					if (strExtension.equals("epub")) {
						addItemToBean(f.getPath(), f.getName(), "epub");
					} else if (strExtension.equals("pdf")) {
						addItemToBean(f.getPath(), f.getName(), "pdf");
					}
				}
			}
			boolArabic = "ar".equals(spCommon.getString("lang", "ar"));
			// A new adapter over the same arrayBean is set on every listing, in multiple-choice
			// mode.
			fileExplorerAdapter = new FileExplorerAdapter(this, arrayBean, R.layout.view_file_row);
			lvFileList.setItemsCanFocus(false);
			lvFileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lvFileList.setAdapter(fileExplorerAdapter);
		} else {
			strTmpFileName = dirPath;
		}
	}

	private void addItemToBean(String filePath, String filename, String filetype) {
		FileExplorerBean fileExplorer = new FileExplorerBean();
		fileExplorer.setFilePath(filePath);
		fileExplorer.setFilename(filename);
		fileExplorer.setFiletype(filetype);
		arrayBean.add(fileExplorer);
	}

	/**
	 * Recursively adds or removes every file below the given path whose absolute path ends in
	 * "pdf" or "epub", case-sensitively and with no dot required; folders that cannot be listed
	 * are passed over.
	 */
	public void checkDirAll(File directory, boolean checked) {
		try {
			if (directory.isFile()) {
				if (directory.getAbsolutePath().endsWith("pdf") || directory.getAbsolutePath().endsWith("epub")) {
					if (checked) {
						if (!arrayAddedbook.contains(directory.getAbsolutePath()))
							arrayAddedbook.add(directory.getAbsolutePath());
					} else {
						if (arrayAddedbook.contains(directory.getAbsolutePath()))
							arrayAddedbook.remove(directory.getAbsolutePath());
					}
				}
			} else if (directory.isDirectory()) {
				File[] fList = directory.listFiles();
				if (null != fList) {
					for (int i = 0; i < fList.length; i++) {
						checkDirAll(fList[i], checked);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unpacks the EPUB into a folder named by RandomNameGenerator and reads its metadata into the
	 * title, author and path fields; if that folder already exists nothing is extracted and those
	 * fields keep their earlier values.
	 */
	public void unzipFile(String filepath, String bookID) {
		RandomNameGenerator rn = new RandomNameGenerator(getThis(), new File(filepath).getName());
		File extractpath = new File(rn.randomfilename());
		InputStream zin;
		try {
			zin = new FileInputStream(filepath);
			if (!extractpath.exists()) {
				new Unzip(zin, extractpath.toString());
				// META-INF/container.xml names the package file, whose path is turned to forward
				// slashes before its title, author and cover are read.
				TitleFileFinder tff = new TitleFileFinder(extractpath.toString(), extractpath + "/META-INF/container.xml");
				String strTitlePath = tff.getOPF().replace("\\", "/");
				AttributeValue attr = new AttributeValue(strTitlePath);
				// Empty metadata falls back: the author becomes "Unknown Author" and the title the
				// file name without ".epub", e.g. "novel.epub" gives "novel".
				if (attr.getAuthor().length() != 0) {
					strAuthor = attr.getAuthor();
				} else {
					strAuthor = "Unknown Author";
				}
				if (attr.getTitle().length() != 0) {
					strTitle = attr.getTitle();
				} else {
					strTitle = new File(filepath).getName().replace(".epub", "");
				}
				strExtractedPath = extractpath.getPath();
				strExtractedThumbnailPath = attr.getImagePath().replace("\\", "/");
				// Images under the extracted folder are always scanned; audio and video only when
				// the matching Common flags are set.
				CheckingAudioVideoImage checkingAudioVideoImage = new CheckingAudioVideoImage(
						this, strTitle, bookID);
				checkingAudioVideoImage.checkingImageInDirectory(extractpath);
				if (Common.containAudio) {
					checkingAudioVideoImage.checkingAudioInDirectory(extractpath);
				}
				if (Common.containVideo) {
					checkingAudioVideoImage.checkingVideoInDirectory(extractpath);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The caller then adds no row for a book that could not be read.
			throw new RuntimeException(e);
		}

	}

	/**
	 * A readable folder row opens that folder; an unreadable one brings up an alert naming it. A
	 * file row only records its path through getDir. For epub and pdf rows the check state is then
	 * flipped, and the bean, the row's checkbox and arrayAddedbook are brought into line.
	 */
	public class FileItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> list, View view, int position,
				long id) {
			FileExplorerBean filedata = (FileExplorerBean) fileExplorerAdapter.getItem(position);
			file = new File(filedata.getFilePath());
			fileExplorerAdapter.setNotifyOnChange(true);
			if (file.isDirectory()) {
				if (file.canRead()) {
					arrayBean.clear();
					getDir(filedata.getFilePath());
				} else {
					new AlertDialog.Builder(FileManagerActivity.this)
							.setIcon(R.drawable.icon_but)
							.setTitle("[" + file.getName() + "] "
									+ getResources().getString(R.string.foldercannotread))
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();

				}
			} else {
				getDir(filedata.getFilePath());
			}

			strFileType = filedata.getFilePath();
			// The type is the text after the last dot, compared case-sensitively.
			strFileType = strFileType.substring(strFileType.lastIndexOf(".") + 1);
			if (strFileType.equals("epub")) {
				filedata.toggleChecked();
				FileExplorerViewHolder viewholder = (FileExplorerViewHolder) view.getTag();
				// The checkbox follows the bean's toggled flag, and the selection follows the
				// checkbox: the path is added only if absent and removed only if present.
				viewholder.getCheckBox().setChecked(filedata.isChecked());
				if (viewholder.getCheckBox().isChecked()) {
					if (!arrayAddedbook.contains(filedata.getFilePath())) {
						arrayAddedbook.add(filedata.getFilePath());
					}
				} else {
					if (arrayAddedbook.contains(filedata.getFilePath())) {
						arrayAddedbook.remove(filedata.getFilePath());
					}
				}
			} else if (strFileType.equals("pdf")) {
				filedata.toggleChecked();
				FileExplorerViewHolder viewholder = (FileExplorerViewHolder) view.getTag();
				viewholder.getCheckBox().setChecked(filedata.isChecked());			
				if (viewholder.getCheckBox().isChecked()) {
					if (!arrayAddedbook.contains(filedata.getFilePath())) {
						arrayAddedbook.add(filedata.getFilePath());
					}
				} else {
					if (arrayAddedbook.contains(filedata.getFilePath())) {
						arrayAddedbook.remove(filedata.getFilePath());
					}
				}
			}
		}
	}
}
