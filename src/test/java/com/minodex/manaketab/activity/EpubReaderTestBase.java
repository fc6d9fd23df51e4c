/*
 * Builds the world every EPUB reader test starts from: a two-chapter EPUB written to a fresh temp
 * folder, a library row pointing at that folder, and a WebView shadow that records each
 * javascript: URL. open() runs ExtractePubAsyncTask from a bare Activity, as a library tap would,
 * and builds EpubReaderActivity from the intent that task starts. AsyncTasks run inline. Every
 * helper that touches the reader ends with idle(), so work posted to the main looper is done
 * before the test asserts. The remaining helpers act for the page scripts through the reader's
 * JavaScript interfaces, or for the user through touches, menus and seek bars.
 */
package com.minodex.manaketab.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minodex.manaketab.asyntask.ExtractePubAsyncTask;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

/** Shared set-up of the EPUB reader tests: a small book on disk, opened as the library's tap opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpubReaderTestBase.RecordingWebView.class)
public abstract class EpubReaderTestBase {

	/** Keeps every javascript: URL the reader hands a web view, in order. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static because each WebView, visible or background, has its own shadow. writeBook clears
		 * it, since it would otherwise carry scripts over from earlier tests.
		 */
		static List<String> scripts = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// Each URL is recorded before delegating, so the stock shadow still tracks the last
			// loaded URL.
			scripts.add(url);
			super.loadUrl(url);
		}

		/** The scale the reader sets (100%); the stock shadow answers 0. */
		@Implementation
		protected float getScale() {
			return 1f;
		}
	}

	Context app = RuntimeEnvironment.getApplication();
	File dir;
	/**
	 * The id contains "sideload", which open() turns into bookType "sideload". Tests change it and
	 * call shelve() again to get another row.
	 */
	String bookId = "sea_sideload";
	/**
	 * Kept so a test can pause, stop and destroy the reader before the next open().
	 */
	ActivityController<EpubReaderActivity> controller;
	EpubReaderActivity reader;

	@Before
	public void writeBook() throws Exception {
		// With this executor, execute() runs the task's background work at once on the test
		// thread. Its main-thread callbacks still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RecordingWebView.scripts.clear();
		AELUtil.setPreference(app, "lang", "en");
		// A static field keeps its value across tests, so it is set back to the first page here.
		EpubReaderActivity.currentPageIndex = 1;
		dir = Files.createTempDirectory("sea").toFile();
		write("META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		writeOpf("");
		// The second entry points at an anchor, which the table-of-contents test uses.
		write("OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
				+ "<navPoint id=\"n1\"><navLabel><text>Harbour</text></navLabel><content src=\"c1.html\"/></navPoint>"
				+ "<navPoint id=\"n2\"><navLabel><text>Open Sea</text></navLabel><content src=\"c2.html#sea\"/></navPoint></navMap></ncx>");
		write("OEBPS/c1.html", "<html><head></head><body><p id=\"harbour\">Boats rest in the harbour.</p></body></html>");
		// The inner-link test follows this link back to the harbour anchor.
		write("OEBPS/c2.html", "<html><head></head><body><h1 id=\"sea\">Waves</h1><a href=\"c1.html#harbour\">back</a></body></html>");
		shelve();
	}

	/** Puts the book's row in the library, as a download or an import does. */
	void shelve() {
		// Records the book as downloaded on this device, then points the row at the already
		// unpacked folder.
		new ReaderDB().insertDownloadedBook(app, bean(), AELUtil.getMacAddress(app));
		new ReaderDB().updateExtractedPath(app, dir.getPath(), bookId);
	}

	void writeOpf(String extraMetadata) throws Exception {
		// extraMetadata goes inside <metadata>. The spine lists c1 then c2, which sets the chapter
		// order that counted() follows.
		write("OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<metadata><dc:title>Sea Tales</dc:title><dc:creator>Ann Lee</dc:creator><dc:language>en</dc:language>" + extraMetadata
				+ "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.html\" media-type=\"application/xhtml+xml\"/>"
				+ "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
	}

	void write(String name, String text) throws Exception {
		File file = new File(dir, name);
		// Creates META-INF and OEBPS the first time a file is written into them.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	LibraryBean bean() {
		LibraryBean bean = new LibraryBean();
		bean.setBookid(bookId);
		bean.setBookName("Sea Tales");
		bean.setPath(dir.getPath());
		bean.setFileType("epub");
		return bean;
	}

	/** Taps the book in the library as LibraryListAdapter does and follows the started reader. */
	void open() {
		// A plain Activity stands in for the library, so that its shadow captures the intent the
		// task starts.
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		AELUtil.setPreference(library, "booktitle", "Sea Tales");
		AELUtil.setPreference(library, "bookType", bookId.contains("sideload") ? "sideload" : "cloud");
		new ExtractePubAsyncTask(library, bean()).execute();
		// Lets the task's result run; that result starts the reader.
		idle();
		// setup() takes the reader through create, start and resume with that intent. The idle
		// after it runs whatever those steps posted.
		controller = Robolectric.buildActivity(EpubReaderActivity.class, shadowOf(library).getNextStartedActivity()).setup();
		idle();
		reader = controller.get();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The page's script in the shown chapter reports its page count. */
	void shown(int pages) {
		((EpubReaderActivity.JSInterface) shadowOf(reader.wvERRenderView).getJavascriptInterface("interface"))
				.setPageCount(pages, 0, 0, 0);
		idle();
	}

	/** The background view's script reports the page count of each chapter in turn. */
	void counted(int... pages) {
		// Makes one call per chapter in spine order. The second argument is three hundred times
		// the count, so 3 pages report 900.
		for (int count : pages) {
			((EpubReaderActivity.JSInterfaceBackground) shadowOf(reader.wvERRenderViewBackground)
					.getJavascriptInterface("Backgroundinterface")).setPageCount(count, count * 300);
			idle();
		}
	}

	/** The page's script reports where the anchor it was asked for lies. */
	void anchorAt(int x) {
		EpubReaderActivity.JSInterface page = (EpubReaderActivity.JSInterface) shadowOf(reader.wvERRenderView)
				.getJavascriptInterface("interface");
		// Reports a 10-pixel box at x, then x itself, through the visible view's interface.
		page.logRect(x, 0, x + 10, 10);
		page.setxy(x);
		idle();
	}

	/** The web view finishes loading the chapter it was given. */
	void pageFinished() {
		// Fires the web view client's page-finished callback; the tests expect the reader's page
		// scripts after it.
		shadowOf(reader.wvERRenderView).getWebViewClient().onPageFinished(reader.wvERRenderView, "about:blank");
		idle();
	}

	String chapterShown() {
		// Returns the HTML last handed to loadDataWithBaseURL, including what the reader adds to
		// the chapter.
		return shadowOf(reader.wvERRenderView).getLastLoadDataWithBaseURL().data;
	}

	String pageCount() {
		return ((TextView) reader.findViewById(R.id.tvERPageCount)).getText().toString();
	}

	String scripts() {
		// Joins all recorded URLs into one string, so assertShows can find a call made at any
		// point.
		return RecordingWebView.scripts.toString();
	}

	/** Chooses a slide-menu group (child -1) or one of its children. */
	void menu(int group, int child) {
		ExpandableListView menu = (ExpandableListView) reader.findViewById(R.id.elvERMenu);
		// A child's row exists in the flat list only while its group is expanded.
		if (child >= 0)
			menu.expandGroup(group);
		long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		// The packed position is turned into the flat row index that performItemClick expects.
		menu.performItemClick(null, menu.getFlatListPosition(position), 0);
		idle();
	}

	/** The view the slide menu shows for a child (the brightness and font-size sliders, the toggles). */
	View menuChild(int group, int child) {
		ExpandableListView menu = (ExpandableListView) reader.findViewById(R.id.elvERMenu);
		// Builds a fresh child view from the adapter rather than taking the one on screen; its
		// controls still act on the reader.
		return menu.getExpandableListAdapter().getChildView(group, child, false, null, menu);
	}

	void slide(SeekBar bar, int progress) {
		// Start, set and stop run in that order, as in a drag, for listeners that act only when
		// tracking stops.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		idle();
	}

	void tap(int id) {
		View button = reader.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// Sends a real touch sequence at (5, 5), 50 ms from down to up, so handlers that listen to
		// touches see it.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** A quick horizontal swipe across the page. */
	void swipe(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Sends down, one move to the midpoint and up within 20 ms, all at y 200. The direction
		// comes from fromX to toX.
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 200, 0));
		idle();
	}

	/** Opens the table-of-contents dialog from the slide menu and returns one of its lists. */
	ListView tocList(int id) {
		// Slide-menu group 1 opens the table-of-contents dialog, which holds these lists.
		menu(1, -1);
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	void click(ListView list, int position) {
		list.performItemClick(null, position, 0);
		idle();
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	long rows(String table) {
		// Opens the app's database, counts the table's rows and closes the database again.
		SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
		long rows = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return rows;
	}

	static void assertShows(String text, String what) {
		// The failure message shows the full text that was searched.
		assertTrue(what + " should contain " + text, what.contains(text));
	}

	static void assertNotShows(String text, String what) {
		assertFalse(what + " should not contain " + text, what.contains(text));
	}
}
