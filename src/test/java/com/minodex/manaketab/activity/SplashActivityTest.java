/*
 * Drives the launcher activity under Robolectric against a local BookstoreServer, which is started
 * before each test and stopped after it. A plain launch must show the server's version message as
 * a toast and then start the store home and finish. With the server stopped there is no toast, but
 * the store still opens. A VIEW intent carrying an epub or pdf file instead records the book as a
 * sideload and starts the matching reader.
 */
package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;

import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.sideload.MuPDFActivity;
import com.minodex.manaketab.store.Store_MainView;
import com.minodex.monaketab.util.AELUtil;

import bookstore.BookstoreServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Started fresh for each test. Some tests stop it early to stand for an unreachable server,
	 * and stopServer then calls stop on it a second time.
	 */
	BookstoreServer server;

	@Before
	public void startServer() throws Exception {
		server = BookstoreServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launchShowsTheUpdateMessageThenOpensTheStore() throws Exception {
		// Resolving the package's launch intent checks that the manifest makes SplashActivity the
		// launcher. Building the activity directly would not show that.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		settle(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Version 1.0 is the current version for Android.", ShadowToast.getTextOfLatestToast());

		// Idling the main looper for three seconds lets any delayed hand-over posted by the splash
		// run. Without it, no next activity would be recorded yet.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Store_MainView.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noUpdateMessageWhenTheServerIsDown() throws Exception {
		server.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The fixed sleep gives the version request time to fail before the looper is idled. A
		// toast posted late would still make the null check fail.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(Store_MainView.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEpubHandedInIsAddedUnpackedAndOpened() throws Exception {
		File book = epub(sdcard("Download"), "sea.epub", "Sea Tales", "Ann Lee", "");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		settle(() -> splash.isFinishing());

		assertEquals(EpubReaderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// sideload_0 is the id the first sideload gets when the database holds none. Its extracted
		// folder must contain a chapter file from the unpacked epub.
		String extracted = new ReaderDB().getExtractedPath(splash, "sideload_0");
		assertTrue(new File(extracted, "OEBPS/c2.xhtml").exists());
		assertEquals("[sea.epub]", new ReaderDB().getSideLoadBookList(splash).toString());
		// the readers' title (for shares) and book type (for the sideload menu), as the library's tap writes them
		assertEquals("sea.epub", AELUtil.getPreference(splash, "booktitle", ""));
		assertEquals("sideload", AELUtil.getPreference(splash, "bookType", ""));
	}

	@Test
	public void aPdfHandedInIsAddedAndOpenedInTheViewer() throws Exception {
		File book = pdf(sdcard("Download"), "notes.pdf");
		// a second book whose first was removed
		sideload("sideload_1", "atlas.pdf", "", "pdf", "/sdcard/atlas.pdf", "/sdcard/atlas.pdf");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// This waits on the row count instead of isFinishing. The new pdf plus the pre-seeded
		// atlas.pdf make two rows.
		settle(() -> new ReaderDB().getSideLoadBookList(RuntimeEnvironment.getApplication()).size() == 2);

		Intent viewer = shadowOf(splash).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(book.getPath(), viewer.getData().toString());
		assertEquals("notes.pdf", viewer.getStringExtra("bookname"));
		// With only sideload_1 present, the new book gets sideload_2 rather than sideload_1, which
		// a count of existing rows would give and which is already taken.
		assertEquals("sideload_2", viewer.getStringExtra("bookid"));
		assertEquals("[atlas.pdf, notes.pdf]", new ReaderDB().getSideLoadBookList(splash).toString());
	}
}
