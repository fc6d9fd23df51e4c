package com.minodex.manaketab.activity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.json.JSONObject;

import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.Unzip;

/** Shared by the shell's screen tests: small book files, the network switch; and waiting for
 * tasks, for every test and the start command. */
public class ShellTests {

	/** An EPUB with container.xml, an OPF (extra metadata added), an NCX and two chapters. */
	static File epub(File dir, String name, String title, String author, String extra) throws Exception {
		// Makes the folder first so the book can be written into a directory the test has just
		// named, such as the emulated sdcard's Download.
		dir.mkdirs();
		File file = new File(dir, name);
		// mimetype comes first, as the EPUB container format expects. container.xml points to
		// OEBPS/content.opf, whose spine lists c1 then c2 and whose NCX names both. Title, author
		// and extra go into the XML unescaped, so extra must be well-formed metadata elements or
		// empty.
		String[][] entries = { { "mimetype", "application/epub+zip" },
				{ "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
						+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>" },
				{ "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
						+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author
						+ "</dc:creator><dc:language>en</dc:language>" + extra + "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
						+ "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>" },
				{ "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
						+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
						+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>" },
				{ "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>One</h1></body></html>" },
				{ "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>Two</h1></body></html>" } };
		// Closing the stream writes the zip's central directory; a file left unclosed cannot be
		// read back as a book.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String[] e : entries) {
			zip.putNextEntry(new ZipEntry(e[0]));
			zip.write(e[1].getBytes("UTF-8"));
		}
		zip.close();
		return file;
	}

	/** A one-page PDF. */
	static File pdf(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// ISO-8859-1 keeps one byte per character. The single page is 200 by 200 points.
		out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
				+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1"));
		out.close();
		return file;
	}

	/** A downloadedbook row as FileManagerActivity writes it for a sideloaded book. */
	static void sideload(String id, String title, String author, String type, String path, String extracted) {
		ContentValues cv = new ContentValues();
		cv.put("book_id", id);
		cv.put("book_name", title);
		cv.put("book_author", author);
		cv.put("book_path", path);
		// Empty strings, not nulls, for the thumbnail and info a sideloaded book lacks.
		cv.put("book_thumbnail_path", "");
		cv.put("book_info", "");
		cv.put("book_type", type);
		cv.put("extracted_path", extracted);
		// Each call opens and closes its own connection, so rows are committed before the activity
		// under test reads them.
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("downloadedbook", null, cv);
		db.close();
	}

	/** Logs the seeded reader in as LoginActivity and GetBooksDataAsyncTask leave it: prefs and userinfo. */
	static void signIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AELUtil.setPreference(app, "Username", "reader");
		AELUtil.setPreference(app, "UserId", 1);
		AELUtil.setPreference(app, "login", true);
		// Needs the bookstore server running: the book list for user 1 is fetched through
		// LektzService and stored as the raw bookinfo string.
		String books = new JSONObject(new LektzService(app).bookDetailsServicesApiCall(1)).getJSONObject("output").getString("bookinfo");
		new ReaderDB().setBookInfo(app, 1, books);
	}

	/** The titles of the books the list's adapter holds, in order. */
	static List<String> titles(MainActivity main) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list(main).getAdapter().getCount(); i++)
			titles.add(((LibraryBean) list(main).getAdapter().getItem(i)).getBookName());
		return titles;
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.lvBookList);
	}

	/** The row the list shows for a position, once laid out. */
	static View row(MainActivity main, int position) {
		// Scrolls to the position and lets the list lay out. getChildAt counts only visible rows,
		// hence the offset by the first visible position. The result is null when the row is still
		// off screen.
		list(main).setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list(main).getChildAt(position - list(main).getFirstVisiblePosition());
	}

	/** Opens the slide menu and taps a group, then, unless child is -1, one of its children. */
	static void menu(MainActivity main, int group, int child) {
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.elvMenuList);
		// The menu is opened first, as a user would; the taps below go to the ExpandableListView
		// inside it.
		main.findViewById(R.id.bMenu).performClick();
		menu.setSelectedGroup(group);
		// Tapping an expanded group would collapse it, so the group is tapped only while it is
		// closed.
		if (!menu.isGroupExpanded(group))
			tap(menu, ExpandableListView.getPackedPositionForGroup(group));
		if (child >= 0)
			tap(menu, ExpandableListView.getPackedPositionForChild(group, child));
	}

	static void tap(ExpandableListView menu, long packed) {
		// Lets the expand or scroll run first so the row exists. The packed position maps to a
		// flat position, then to a child index among visible rows.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		int flat = menu.getFlatListPosition(packed);
		menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, 0);
	}

	/** Clears the static state the app keeps between screens (the download queue, the list). */
	static void reset() {
		// These fields are static and outlive a test, so a download or list left by one test would
		// leak into the next.
		MainActivity.arrayLibraryBean.clear();
		Common.arrayListDownloadedBooks.clear();
		Common.DownloadIdList.clear();
		Common.downloading = Common.progressing = Common.cur_down = false;
		Common.DownloadComplete = Common.downloadCount = 0;
	}

	/** Unpacks a book where the app keeps its unpacked books, as the imports do. */
	static File unpack(File book, String folder) throws Exception {
		// The target path is built by concatenation: storage path, then Common.standardPath, then
		// the folder.
		File to = new File(AELUtil.getStoragePathWithinApp(RuntimeEnvironment.getApplication()) + Common.standardPath + folder);
		new Unzip(new FileInputStream(book), to.toString());
		return to;
	}

	static File sdcard(String folder) {
		return new File(Environment.getExternalStorageDirectory(), folder);
	}

	/** Runs the main looper and the background tasks until the condition holds (10 s at most);
	 * tells whether it does. */
	public static boolean settle(Callable<Boolean> until) throws Exception {
		// 200 rounds of 50 ms give the 10 s limit. The condition is checked before each round, so
		// a condition that already holds costs nothing. The sleep lets background threads finish
		// work that posts to the main looper.
		for (int i = 0; i < 200 && !until.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// One last idle runs anything posted during the final sleep before the result is read. A
		// timeout yields false, not an exception.
		ShadowLooper.idleMainLooper();
		return until.call();
	}

	/** As settle, failing when the condition never holds. */
	public static void waitFor(Callable<Boolean> until) throws Exception {
		org.junit.Assert.assertTrue(settle(until));
	}

	/** True once an alert other than a progress dialog shows. */
	static boolean alertShown() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so it has to be excluded by type.
		return dialog != null && !(dialog instanceof android.app.ProgressDialog);
	}

	/** Builds the activity that the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Takes the intent off the shadow's record. When no activity was started it is null, and
		// the test fails on it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned activity is on screen.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** NetworkStatus then finds no active network. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
