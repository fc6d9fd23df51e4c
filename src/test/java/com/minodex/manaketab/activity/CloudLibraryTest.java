/*
 * Drives the library screen, MainActivity, under Robolectric against a BookstoreServer started for
 * each test after reset and before signIn. Each test builds the screen through library(), finds a
 * book row by the index of its title in titles(), and taps or reads that row through tap and
 * status. download taps a row, then settles on the book being recorded as downloaded with
 * Common.downloading false. Assertions also read the static Common fields downloading and
 * DownloadIdList, and the files and ReaderDB records a download leaves under the app's storage.
 * Tests that need other devices, a stopped server or no connection set that up before library()
 * builds the screen.
 */
package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minodex.manaketab.adapter.LibraryListAdapter;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.manaketab.sideload.MuPDFActivity;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.StoreDownloadInfo;

import bookstore.BookstoreServer;

/** The library screen of a logged-in reader against the server replacement: download, refresh, logout. */
@RunWith(RobolectricTestRunner.class)
public class CloudLibraryTest {
	/**
	 * Started in setUp and stopped in stopServer around every test;
	 * refreshWithTheServerDownListsNoCloudBooks stops it before building the screen.
	 */
	BookstoreServer server;
	/**
	 * The Robolectric application context, used for storage paths, preferences and ReaderDB
	 * lookups.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The order is reset, then the server, then signIn; logoutKeepsOrDeletesTheDownloadedBooks
		// signs in once more mid-test while the server still runs.
		reset();
		server = BookstoreServer.start();
		signIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	MainActivity library() {
		// setup() takes the activity through create, start and resume, so each test sees the
		// screen as it stands after resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void tap(MainActivity main, String title) {
		// The click goes to the R.id.rel view inside the row, not to the row itself; a title not
		// in the list gives index -1, which is passed to row as is.
		row(main, titles(main).indexOf(title)).findViewById(R.id.rel).performClick();
	}

	String status(MainActivity main, String title) {
		// Holds the download string before a download and is empty once the book is saved, as the
		// first test checks.
		return ((TextView) row(main, titles(main).indexOf(title)).findViewById(R.id.statustext)).getText().toString();
	}

	void download(MainActivity main, String title, String id) throws Exception {
		tap(main, title);
		// The condition needs both parts, so the test does not go on while the file is recorded
		// but the download flag is still set.
		settle(() -> new StoreDownloadInfo().checkBookDownloaded(app, id) && !Common.downloading);
	}

	@Test
	public void downloadedBooksAreSavedUnpackedAndOpenAsLocalOnes() throws Exception {
		MainActivity main = library();
		// The catalogue's four titles in list order; the ids used below are 2 for Roads of Amber
		// and 11 for Simple Machines.
		assertEquals(Arrays.asList("Roads of Amber", "Simple Machines", "Stars for Beginners", "The Lantern Keeper"), titles(main));
		assertEquals(main.getString(R.string.download), status(main, "Roads of Amber"));

		download(main, "Roads of Amber", "2");
		String root = AELUtil.getStoragePathWithinApp(app);
		// An EPUB is kept as book<id>.epub under manaketab_files and also unpacked: the extracted
		// path ReaderDB holds for id 2 contains OEBPS/content.opf.
		assertTrue(new File(root + "manaketab_files/book2.epub").exists());
		assertTrue(new File(new ReaderDB().getExtractedPath(app, "2"), "OEBPS/content.opf").exists());
		assertEquals(100, ((ProgressBar) main.findViewById(R.id.pbDownloadProgress)).getProgress());
		assertEquals("", status(main, "Roads of Amber"));

		download(main, "Simple Machines", "11");
		tap(main, "Simple Machines");
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("file://" + root + "manaketab_files/book11.pdf", viewer.getData().toString());
	}

	@Test
	public void anotherDeviceIsAskedToConfirmAndTheDeviceLimitIsTold() throws Exception {
		// Before the screen opens, book 2 is synced for aa:01 with a last argument of 0, and book
		// 1 for aa:01, aa:02 and aa:03 with 1.
		LektzService service = new LektzService(app);
		service.DownloadSyncProcess("2", 1, "aa:01", "Tablet", 0);
		for (String mac : new String[] { "aa:01", "aa:02", "aa:03" })
			service.DownloadSyncProcess("1", 1, mac, "Tablet", 1);
		MainActivity main = library();

		// Tapping Roads of Amber (id 2) shows the status_zero question; its positive button goes
		// on with the download, which clears the row's status.
		tap(main, "Roads of Amber");
		settle(() -> alertShown());
		assertEquals(main.getString(R.string.status_zero), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(() -> new StoreDownloadInfo().checkBookDownloaded(app, "2") && !Common.downloading);
		assertEquals("", status(main, "Roads of Amber"));

		// Clears the shadow's record of dialogs so getLatestAlertDialog returns the one the next
		// tap shows.
		ShadowAlertDialog.reset();
		// The Lantern Keeper's tap shows limit_exceed and leaves Common.DownloadIdList empty, so
		// no download was queued.
		tap(main, "The Lantern Keeper");
		settle(() -> alertShown());
		assertEquals(main.getString(R.string.limit_exceed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(Common.DownloadIdList.isEmpty());
	}

	@Test
	public void refreshRereadsTheBooksAndTellsWhenItSynced() throws Exception {
		// With the userinfo table deleted the screen opens empty; the ivInfo refresh finishes this
		// screen and starts a new MainActivity listing four books.
		new ReaderDB().deleteTable(app, "userinfo");
		MainActivity main = library();
		assertTrue(titles(main).isEmpty());

		main.findViewById(R.id.ivInfo).performClick();
		settle(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(main.isFinishing());
		MainActivity refreshed = next(main, MainActivity.class);
		assertEquals(4, titles(refreshed).size());
		// The sync line reads lastSynced followed by "Today, "; the rest of the text is not
		// checked.
		assertTrue(((TextView) refreshed.findViewById(R.id.tvSyncInfo)).getText().toString()
				.startsWith(refreshed.getString(R.string.lastSynced) + " Today, "));
	}

	@Test
	public void refreshWithTheServerDownListsNoCloudBooks() throws Exception {
		// With the server stopped before the screen opens, a book tap shows servererror and queues
		// nothing, and a refresh leaves the new screen's list empty.
		server.stop();
		MainActivity main = library();
		tap(main, "Roads of Amber");
		settle(() -> alertShown());
		assertEquals(main.getString(R.string.servererror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(Common.DownloadIdList.isEmpty());
		main.findViewById(R.id.ivInfo).performClick();
		settle(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(titles(next(main, MainActivity.class)).isEmpty());
	}

	/** Queues the books as the row taps do, and runs one download task started for the given id. */
	void run(MainActivity main, String startedFor, LibraryBean... books) throws Exception {
		// Each book goes onto arrayListDownloadedBooks and its id onto DownloadIdList, in the
		// order given.
		for (LibraryBean book : books) {
			Common.arrayListDownloadedBooks.add(book);
			Common.DownloadIdList.add(book.getBookid());
		}
		// Both flags are set true as during a download; startedFor is the id handed to
		// startDownloadProcess and need not match the first queued book.
		Common.downloading = Common.progressing = true;
		main.startDownloadProcess(main, (LibraryListAdapter) list(main).getAdapter(), 1, startedFor);
		// The condition is the activity's downloadAsyncTask reaching FINISHED rather than a file
		// appearing, so a run that saves nothing still ends the wait.
		settle(() -> main.downloadAsyncTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * A bean with only an id and a download path, for queue entries that are not in the catalogue.
	 */
	LibraryBean book(String id, String path) {
		LibraryBean book = new LibraryBean();
		book.setBookid(id);
		book.setPath(path);
		return book;
	}

	@Test
	public void queuedBooksAfterAFailedOneAreSavedAndANetFailureEndsTheRun() throws Exception {
		MainActivity main = library();
		LibraryBean amber = (LibraryBean) list(main).getAdapter().getItem(titles(main).indexOf("Roads of Amber"));
		LibraryBean machines = (LibraryBean) list(main).getAdapter().getItem(titles(main).indexOf("Simple Machines"));
		// Book 99 is queued first and named as the started one; Simple Machines after it is still
		// saved and the percent label reads 100%.
		run(main, "99", book("99", "http://www.bookstore.example/files/book99.epub"), machines);
		assertTrue(new StoreDownloadInfo().checkBookDownloaded(app, "11"));
		assertEquals("100%", ((TextView) main.findViewById(R.id.tvDownloadPercent)).getText().toString());

		// startedFor is 1 while the only queued book is Roads of Amber, and book 2 is still saved.
		run(main, "1", amber);
		assertTrue(new StoreDownloadInfo().checkBookDownloaded(app, "2"));

		// Port 1 on the loopback address refuses the connection, so the run ends with the "Net
		// connection unavailable" alert and Common.downloading false.
		run(main, "98", book("98", "http://127.0.0.1:1/book98.epub"));
		assertEquals("Net connection unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(Common.downloading);
	}

	@Test
	public void offlineRefreshAndDownloadSayTheyCannotConnect() throws Exception {
		// Offline, the refresh tap and a book tap each show unabletoconnect straight away, with no
		// settle between tap and check.
		offline();
		MainActivity main = library();
		main.findViewById(R.id.ivInfo).performClick();
		assertEquals(main.getString(R.string.unabletoconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.reset();
		tap(main, "Roads of Amber");
		assertEquals(main.getString(R.string.unabletoconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void logoutKeepsOrDeletesTheDownloadedBooks() throws Exception {
		MainActivity main = library();
		download(main, "Roads of Amber", "2");
		File book = new File(AELUtil.getStoragePathWithinApp(app) + "manaketab_files/book2.epub");

		// Menu item 9 asks about logout; the positive button finishes the screen, clears the login
		// preference and keeps book2.epub.
		menu(main, 9, -1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivity first = main;
		settle(() -> first.isFinishing());
		assertFalse(AELUtil.getPreference(app, "login", false));
		assertTrue(book.exists());

		// After signing in again, the neutral button of the same question deletes the file, its
		// downloaded record and the stored books, and sets UserId back to 0.
		signIn();
		MainActivity again = next(main, MainActivity.class);
		menu(again, 9, -1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle(() -> again.isFinishing());
		assertFalse(book.exists());
		assertFalse(new StoreDownloadInfo().checkBookDownloaded(app, "2"));
		assertTrue(new ReaderDB().getBooks(app, 1, new java.util.ArrayList<Object>()).isEmpty());
		assertEquals(0, AELUtil.getPreference(app, "UserId", 0));
	}
}
