/*
 * Exercises the slide menu's non-login entries on a freshly built MainActivity. Each test taps
 * menu groups by index, or the store button, then checks what the tap leaves behind: a started
 * intent, toast, alert, preference or WebView URL. Static app state is reset before each test. The
 * group indices used are 5 for the language switch, 6 for help, 7 for feedback and 8 for about.
 * With the network off, both the store button and group 7 show the cannot-connect alert.
 */
package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.minodex.manaketab.adapter.MainSlideMenuAdapter;
import com.minodex.manaketab.store.Store_MainView;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

/** The slide menu's other jobs and the screens they open: language, help, about, feedback, quit, store. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Before
	public void setUp() {
		reset();
	}

	/**
	 * Runs a new MainActivity through its full start-up lifecycle; each call gives a separate
	 * instance.
	 */
	MainActivity library() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String firstGroup(MainActivity main) {
		return ((MainSlideMenuAdapter) ((ExpandableListView) main.findViewById(R.id.elvMenuList)).getExpandableListAdapter()).arrGroupelements[0];
	}

	/**
	 * Opens the menu and lets 100 ms of main-looper time pass so the panel settles. It returns the
	 * left edge of the list's parent, which is above 0 in the Arabic layout and 0 in the English
	 * one.
	 */
	static int menuLeft(MainActivity main) {
		main.findViewById(R.id.bMenu).performClick();
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		return ((View) main.findViewById(R.id.elvMenuList).getParent()).getLeft();
	}

	@Test
	public void languageSwitchRelocalisesTheLibraryAndTheMenuSide() {
		MainActivity arabic = library();
		// With no language saved, the library starts in Arabic.
		assertEquals("الحساب", firstGroup(arabic));
		assertTrue(menuLeft(arabic) > 0);

		// While any book sits in the download list, the switch in group 5, child 1 only shows a
		// wait toast; once the list is cleared, the second tap switches.
		Common.arrayListDownloadedBooks.add("queued");
		menu(arabic, 5, 1);
		assertEquals(arabic.getString(R.string.downloadWait), ShadowToast.getTextOfLatestToast());
		Common.arrayListDownloadedBooks.clear();

		// The switch saves lang as en and finishes; the MainActivity started from the recorded
		// intent then shows English labels with the menu at the left edge.
		menu(arabic, 5, 1);
		assertEquals("en", AELUtil.getPreference(arabic, "lang", ""));
		assertTrue(arabic.isFinishing());
		MainActivity english = next(arabic, MainActivity.class);
		assertEquals("Account", firstGroup(english));
		assertEquals(0, menuLeft(english));
	}

	@Test
	public void helpAndInfoShowTheirPages() throws Exception {
		// Arabic is saved before anything is built, so info picks info_ar.html while that
		// preference holds.
		AELUtil.setPreference(org.robolectric.RuntimeEnvironment.getApplication(), "lang", "ar");
		MainActivity main = library();
		menu(main, 6, -1);
		LektzHelpActivity help = next(main, LektzHelpActivity.class);
		assertEquals("https://bookstore.example/homes/help_pes", shadowOf((WebView) help.findViewById(R.id.info_webview)).getLastLoadedUrl());

		// Built directly, not through the menu, so only the lang preference decides which asset
		// page loads.
		LektzInfoActivity info = Robolectric.buildActivity(LektzInfoActivity.class).setup().get();
		assertEquals("file:///android_asset/info_ar.html", shadowOf((WebView) info.findViewById(R.id.info_webview)).getLastLoadedUrl());
		AELUtil.setPreference(main, "lang", "en");
		info = Robolectric.buildActivity(LektzInfoActivity.class).setup().get();
		assertEquals("file:///android_asset/info.html", shadowOf((WebView) info.findViewById(R.id.info_webview)).getLastLoadedUrl());
		// Both asset pages must exist and be non-empty: read yields a positive first byte.
		assertTrue(info.getAssets().open("info.html").read() > 0 && info.getAssets().open("info_ar.html").read() > 0);
		info.findViewById(R.id.bLIBack).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void aboutOpensItsLinksInTheBrowserAndGoesBack() {
		MainActivity main = library();
		menu(main, 8, -1);
		AboutActivity about = next(main, AboutActivity.class);
		// The fifth about line acts as a link, and its click starts an ACTION_VIEW intent for the
		// terms page; the back button then starts MainActivity, which next verifies.
		about.findViewById(R.id.aboutLine_5).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.bookshelf.example/homes/terms_use", link.getDataString());

		about.findViewById(R.id.bBack).performClick();
		next(about, MainActivity.class);
	}

	@Test
	public void feedbackWritesAnEmailAndQuitEndsTheApp() {
		MainActivity main = library();
		menu(main, 7, -1);
		// Feedback wraps its ACTION_SEND email in a chooser, so the email is read from the
		// chooser's EXTRA_INTENT; its body carries the app version.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "feedback@support.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version : 1.0"));

		// Back on the library asks for confirmation first. The positive button finishes the
		// activity and kills the process, which Robolectric's ShadowProcess records instead of
		// ending the test JVM.
		main.onBackPressed();
		assertEquals(main.getString(R.string.quitlektz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void storeOpensWhenOnlineAndOfflineTheMenuSaysItCannotConnect() {
		MainActivity main = library();
		// Online, the store button starts Store_MainView directly.
		main.findViewById(R.id.store).performClick();
		assertEquals(Store_MainView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		offline();
		// A new library is built after going offline. Each pass resets the recorded dialog so the
		// check sees only the alert that tap raised: first from menu group 7, then from the store
		// button, marked -1.
		main = library();
		for (int group : new int[] { 7, -1 }) {
			ShadowAlertDialog.reset();
			if (group < 0)
				main.findViewById(R.id.store).performClick();
			else
				menu(main, group, -1);
			assertEquals(main.getString(R.string.unabletoconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		// Help built while offline raises the same alert during its own start-up.
		LektzHelpActivity help = Robolectric.buildActivity(LektzHelpActivity.class).setup().get();
		assertEquals(help.getString(R.string.unabletoconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
