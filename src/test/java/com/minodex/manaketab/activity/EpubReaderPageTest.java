/*
 * Tests what the EPUB reader does for its page scripts (selection actions, highlights and notes,
 * search, media players and read-aloud, sharing) by calling the reader's JavaScript interface
 * objects directly through page, in place of scripts a loaded page would run. Each test brings the
 * reader to a chapter with the base class's open, shown and counted, plays the page's part, such
 * as a selection report, search hits or an icon tap, then checks the scripts the reader sent back
 * through assertShows on scripts(), or the dialogs, lists and toasts it showed. Media players are
 * followed through ShadowMediaPlayer's create listener, which appends each new player to players,
 * so the newest is last. EpubReaderActivity's static search view and page index, and the static
 * posted lists of AsyncFacebookRunner and TwitterApp, outlive a single call, so the share test
 * clears those lists first.
 */
package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blahti.drag.MyAbsoluteLayout;
import com.lanrito.androidwebviewselection.BTWebView;
import com.lanrito.androidwebviewselection.TextSelectionJavascriptInterface;
import com.minodex.manaketab.extractor.CheckingAudioVideoImage;
import com.minodex.manaketab.net.facebook.AsyncFacebookRunner;
import com.minodex.monaketab.R;

import net.londatiga.android.TwitterApp;

/** The jobs of the reader's page scripts; the page's part is played through its JavaScript interfaces. */
public class EpubReaderPageTest extends EpubReaderTestBase {

	/** Calls what a script on the view's page calls: window[name][method](args), which the platform
	 * offers only for methods marked @JavascriptInterface. */
	static Object page(WebView view, String name, String method, Object... args) throws Exception {
		// Finds the object registered under name, then the first public method whose name and
		// argument count match and that carries @JavascriptInterface; parameter types are not
		// compared.
		Object target = shadowOf(view).getJavascriptInterface(name);
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
				// Lets a public method be invoked even when its class is not public.
				m.setAccessible(true);
				Object result = m.invoke(target, args);
				// idle runs after the method and before the result goes back, so the caller's next
				// check comes after it.
				idle();
				return result;
			}
		// No matching annotated method fails the test, as a page script could not reach it either.
		throw new NoSuchMethodException(method);
	}

	/**
	 * Every player the reader creates, in creation order, filled by the create listener that
	 * mediaBook sets.
	 */
	List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	State playerState() {
		// Reads the newest player; with no player yet created, get(-1) throws.
		return players.get(players.size() - 1).getState();
	}

	/** A long press, and the selection script reporting the word it selected. */
	void select(String range, String text) throws Exception {
		((BTWebView) reader.wvERRenderView).onLongClick(reader.wvERRenderView);
		// The same rectangle is given for both handle bounds of the selection.
		String bounds = "{\"left\":10,\"top\":10,\"right\":60,\"bottom\":30}";
		page(reader.wvERRenderView, "TextSelection", "selectionChanged", range, text, bounds, bounds);
	}

	/** Taps an item of the action bar shown over the selection. */
	void action(int title) {
		// The action bar is the latest popup window; each child of its tracks group is a TextView
		// matched by text against the string resource, and every match is clicked.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().equals(reader.getString(title)))
				items.getChildAt(i).performClick();
		idle();
	}

	@Test
	public void selectionHighlightsAndNotesComeBackAndAreRemoved() throws Exception {
		open();
		shown(3);
		counted(3, 2);
		// Characters 6 to 10, "rest", are reported selected; highlighting sends setselectionrange
		// with 'highlight' for that range.
		select("6:10", "rest");
		assertShows("android.selection.longTouch()", scripts());
		action(R.string.bthighlight);
		assertShows("setselectionrange(document.body,6,10,'highlight')", scripts());
		// Range 14 to 17 gets a note with the text Calm water, making two highlight rows in all.
		select("14:17", "the");
		action(R.string.btnote);
		((EditText) dialog().findViewById(R.id.etNote)).setText("Calm water");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, rows("highlight"));

		// After clearing the recorded scripts, three moves forward and back to page 3 apply both
		// ranges again, one as highlight and one as note, and the highlight list in the contents
		// counts two.
		RecordingWebView.scripts.clear();
		reader.RightToLeft();
		reader.RightToLeft();
		reader.RightToLeft();
		shown(2);
		reader.LeftToRight();
		shown(3);
		assertShows("setselectionrange(document.body,6,10,'highlight')", scripts());
		assertShows("setselectionrange(document.body,14,17,'note')", scripts());
		assertEquals(2, tocList(R.id.lvTOCHighlight).getAdapter().getCount());

		// View note shows Calm water again; remove highlight sends 'remove' for 6 to 10 and leaves
		// one row.
		select("14:17", "the");
		action(R.string.btviewnote);
		assertEquals("Calm water", ((EditText) dialog().findViewById(R.id.etNote)).getText().toString());
		select("6:10", "rest");
		action(R.string.btremovehighlight);
		assertShows("setselectionrange(document.body,6,10,'remove')", scripts());
		assertEquals(1, rows("highlight"));
	}

	/** The search view loads each chapter in turn; its script reports the hits at x of each. */
	void searched(int... hitAt) throws Exception {
		// Each x is one chapter load on the static search view: a page-finished event, then an
		// empty report "0" when x is negative, or one Waves hit at x; chapterFinished closes the
		// chapter.
		for (int x : hitAt) {
			// Read afresh each pass, since the field is static on EpubReaderActivity.
			WebView view = EpubReaderActivity.wvERRenderViewSearch;
			shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
			assertShows("searchselectedtext.js", scripts());
			if (x < 0)
				page(view, "interface", "setSearchTxt", "0");
			else {
				page(view, "interface", "setSearchTxt", "Waves");
				page(view, "interface", "logRect", x, 0, 40, 20);
				page(view, "interface", "setxy", x);
			}
			page(view, "interface", "chapterFinished");
		}
	}

	@Test
	public void searchOnASelectionListsHitsAndOpensTheirPage() throws Exception {
		open();
		shown(3);
		counted(3, 2);
		select("0:5", "Waves");
		action(R.string.search);
		// The first chapter has no hit and the second one hit at one page width plus the column
		// gap, its second page; the list shows one row, "... Waves ...".
		searched(-1, reader.wvERRenderView.getWidth() + EpubReaderActivity.columnGap);
		ListView hits = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.searchList);
		assertEquals(1, hits.getAdapter().getCount());
		TextView row = (TextView) hits.getAdapter().getView(0, null, hits).findViewById(R.id.name);
		assertEquals("... Waves ...", row.getText().toString());

		click(hits, 0);
		assertShows("Waves", chapterShown());
		pageFinished();
		// Opening the hit loads the chapter holding Waves and highlights every occurrence of it,
		// then page 2 is shown as "5 of 5".
		assertShows("MyApp_HighlightAllOccurencesOfString(document.body, \"Waves\"", scripts());
		shown(2);
		assertEquals("5 of 5", pageCount());
	}

	@Test
	public void anEmptySearchAndASearchWithoutHitsAreTold() throws Exception {
		open();
		shown(3);
		counted(3, 2);
		shadowOf(reader).setCurrentFocus(reader.wvERRenderView); // the search hides the keyboard from the focused view
		// Menu 0 opens the search dialog; the search action with an empty query gives the "Please
		// enter text" toast.
		menu(0, -1);
		Dialog search = ShadowDialog.getLatestDialog();
		EditText query = (EditText) search.findViewById(R.id.findTxt);
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter text", toast());

		// whales has no hit in either chapter, so noresult shows both as a toast and in the noItem
		// label.
		query.setText("whales");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		searched(-1, -1);
		assertEquals(reader.getString(R.string.noresult), toast());
		assertEquals(reader.getString(R.string.noresult), ((TextView) search.findViewById(R.id.noItem)).getText().toString());
	}

	@Test
	public void aStoppedSearchStopsAndASecondSearchOpensItsOwnHit() throws Exception {
		open();
		shown(1);
		counted(1, 2);
		shadowOf(reader).setCurrentFocus(reader.wvERRenderView);
		menu(0, -1);
		Dialog search = ShadowDialog.getLatestDialog();
		EditText query = (EditText) search.findViewById(R.id.findTxt);
		// gulls is searched, then stopped after the first chapter loaded, which leaves the search
		// view holding the chapter with Boats.
		query.setText("gulls");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		search.findViewById(R.id.stopBtn).performClick();
		searched(-1); // the first chapter had loaded before Stop
		assertShows("Boats", shadowOf(EpubReaderActivity.wvERRenderViewSearch).getLastLoadDataWithBaseURL().data);

		// boats finds a hit at x 0 in the first chapter and none in the second.
		query.setText("boats");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		searched(0, -1);
		query.setText("waves");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		searched(-1, EpubReaderActivity.wvERRenderViewSearch.getWidth() + EpubReaderActivity.columnGap); // page 2 of the chapter from page 2
		ListView hits = (ListView) search.findViewById(R.id.searchList);
		assertEquals(1, hits.getAdapter().getCount());
		click(hits, 0);
		assertShows("Waves", chapterShown());
		pageFinished();
		shown(2);
		// The hit from page 2 of the second chapter leaves the static page index at 2.
		assertEquals(2, EpubReaderActivity.currentPageIndex);
	}

	@Test
	public void aQuickTapEndsASelectionAndItsHandlesFollowIt() throws Exception {
		open();
		shown(3);
		counted(3, 2);
		BTWebView view = (BTWebView) reader.wvERRenderView;
		view.setRight(320); // a phone's page; Robolectric lays it out 0 wide
		pageFinished();
		view.setRight(320); // and again after the layout the load asked for
		// Moves the reader to page 2 before the selections below.
		reader.RightToLeft();
		// from the end of page 1 to page 2
		String bounds = "{\"left\":300,\"top\":10,\"right\":370,\"bottom\":30}";

		// a tap right after a selection ends it before its handles are drawn
		long now = SystemClock.uptimeMillis();
		// One ACTION_UP event serves both for letting go of the long press and for the quick tap
		// after the selection arrives.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0);
		view.onLongClick(view);
		view.onTouch(view, up); // the press is let go
		((TextSelectionJavascriptInterface) shadowOf(view).getJavascriptInterface("TextSelection")).selectionChanged("20:30", "calm", bounds, bounds);
		view.onTouch(view, up); // the tap
		idle();
		assertFalse(view.isInSelectionMode());

		view.onLongClick(view);
		page(view, "TextSelection", "selectionChanged", "20:30", "calm", bounds, bounds);
		// With the 320-wide page on page 2, the end handle's layout x is the reported right edge,
		// 370.
		assertEquals(370, ((MyAbsoluteLayout.LayoutParams) view.findViewById(R.id.endHandle).getLayoutParams()).x);
	}

	/** A chapter with an image, two audio tags, a video of two sources (the second file missing), a
	 * video without sources and a read-aloud overlay, scanned as the import scans a book for media. */
	String mediaBook() throws Exception {
		// The manifest lists a.mp3 and two chapters; c1 carries the overlay c1.smil, which pairs
		// p1 with a.mp3 from 0s to 1.5s and p2 from 1.5s to 3s.
		write("OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<metadata><dc:title>Sea Tales</dc:title><dc:language>en</dc:language></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"a\" href=\"a.mp3\" media-type=\"audio/mpeg\"/>"
				+ "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\" media-overlay=\"s1\"/><item id=\"s1\" href=\"c1.smil\" media-type=\"application/smil+xml\"/>"
				+ "<item id=\"c2\" href=\"c2.html\" media-type=\"application/xhtml+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
		write("OEBPS/c1.html", "<html><head></head><body><p id=\"p1\">Boats rest in the harbour.</p><img src=\"images/boat.png\"/><p id=\"p2\">Gulls call.</p>"
				+ "<audio src=\"a.mp3\"></audio><audio src=\"b.mp3\"></audio><video><source src=\"v.mp4\"/><source src=\"gone.mp4\"/></video>"
				+ "<video src=\"w.mp4\"></video></body></html>");
		write("OEBPS/c1.smil", "<smil xmlns=\"http://www.w3.org/ns/SMIL\"><body><par><text src=\"c1.html#p1\"/><audio src=\"a.mp3\" clipBegin=\"0s\" clipEnd=\"1.5s\"/></par>"
				+ "<par><text src=\"c1.html#p2\"/><audio src=\"a.mp3\" clipBegin=\"1.5s\" clipEnd=\"3s\"/></par></body></smil>");
		// Only a.mp3 and v.mp4 are written; b.mp3, gone.mp4 and w.mp4 stay absent.
		write("OEBPS/a.mp3", "ID3");
		write("OEBPS/v.mp4", "ftyp");
		// The three scans run over the book directory before open, as the import would.
		CheckingAudioVideoImage scan = new CheckingAudioVideoImage(app, "Sea Tales", bookId);
		scan.checkingImageInDirectory(dir);
		scan.checkingAudioInDirectory(dir);
		scan.checkingVideoInDirectory(dir);
		for (String file : new String[] { "/OEBPS//a.mp3", "/OEBPS/a.mp3", "/OEBPS/v.mp4" }) // as the players name them
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + file), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Each player the reader creates is appended to players, in creation order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		open();
		shown(3);
		assertShows("music_player.png", chapterShown());
		assertShows("videoicon.png", chapterShown());
		assertShows("Gulls call.", chapterShown());
		// The prefix joins the chapter file's path, the title, chapter 1 and the asset base with
		// "/////"; callers append an icon name.
		return new File(dir, "OEBPS/c1.html").getPath() + "/////Sea Tales/////1/////file:///android_asset/";
	}

	@Test
	public void mediaIconsOpenThePlayersAndReadAloudMovesTheHighlight() throws Exception {
		String icon = mediaBook();
		// The audio icon lists one playable entry, and choosing it starts a player.
		page(reader.wvERRenderView, "AndroidFunction", "showToastAudio", icon + "music_player.png");
		assertEquals(1, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(State.STARTED, playerState());
		// The video icon lists two entries; playing the first leaves its player PREPARED until a
		// second of looper time starts it.
		page(reader.wvERRenderView, "AndroidFunction", "showToast", icon + "videoicon.png");
		assertEquals(2, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.playvideoplayer).performClick();
		assertEquals(State.PREPARED, playerState());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the video starts, and its timeline monitor
		ShadowMediaPlayer video = players.get(players.size() - 1);
		// Cancel ends the video player; the wait then lasts until no thread's stack mentions
		// runnableTimeline, so the monitor has stopped.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
		assertEquals(State.END, video.getState());
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("runnableTimeline")));
		// The same icon with 2 in place of 1 lists a single video.
		page(reader.wvERRenderView, "AndroidFunction", "showToast", icon.replace("/////1/////", "/////2/////") + "videoicon.png");
		assertEquals(1, dialog().getListView().getCount());

		pageFinished();
		assertShows("android_asset/ael.js", scripts());
		// After ael.js is injected, onready returns the chapter's overlay file, c1.smil.
		assertEquals("c1.smil", page(reader.wvERRenderView, "interface", "onready"));
		page(reader.wvERRenderView, "interface", "setPlayVisible", true);
		View play = reader.findViewById(R.id.txtplay);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertShows("PlayAudio();", scripts());
		// The first clip, 0 to 1.5 seconds, starts a player; two seconds of looper time later the
		// reader sends highLightNext();.
		page(reader.wvERRenderView, "interface", "mediaPath", "a.mp3", "0", "1.5");
		assertEquals(State.STARTED, playerState());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> scripts().contains("highLightNext();"));
		page(reader.wvERRenderView, "interface", "mediaPath", "a.mp3", "1.5", "3");
		// Starting the second clip ends the first player, the one before the newest.
		assertEquals(State.END, players.get(players.size() - 2).getState());
		// chapterCompleted sets the play button's tag back to "play".
		page(reader.wvERRenderView, "interface", "chapterCompleted");
		assertEquals("play", play.getTag());

		play.performClick();
		page(reader.wvERRenderView, "interface", "mediaPath", "a.mp3", "1.5", "9"); // the clip runs to the file's end
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("play", play.getTag());
		// Cleared so the wait below sees a highLightNext(); sent by this run only.
		RecordingWebView.scripts.clear();
		play.performClick();
		page(reader.wvERRenderView, "interface", "mediaPath", "a.mp3", "0", "1.5");
		assertEquals(State.STARTED, playerState());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> scripts().contains("highLightNext();"));
		page(reader.wvERRenderView, "interface", "mediaPath", "gone.mp3", "0", "1.5"); // the next clip's file is missing
		assertEquals("play", play.getTag());
	}

	@Test
	public void aMissingVideoFileIsTold() throws Exception {
		String icon = mediaBook();
		page(reader.wvERRenderView, "AndroidFunction", "showToast", icon + "videoicon.png");
		// Item 1 is the second of the two listed videos; playing it shows the format message.
		shadowOf(dialog()).clickOnItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.playvideoplayer).performClick();
		idle();
		assertEquals("This file format doesn't support by this player", shadowOf(dialog()).getMessage());
	}

	@Test
	public void shareFromASelectionAndFromTheMenuPosts() throws Exception {
		AsyncFacebookRunner.posted.clear();
		TwitterApp.posted.clear();
		open();
		shown(3);
		counted(3, 2);
		// Sharing the selected Boats through AsyncFacebookRunner posts the quote with the title
		// Sea Tales, the app name and the url string.
		select("0:5", "Boats");
		action(R.string.share);
		dialog().findViewById(R.id.bFacebook).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cb_facebook) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		String url = " Reader for Android http://" + reader.getString(R.string.url);
		assertEquals(Arrays.asList("\"Boats\" from Sea Tales with " + reader.getString(R.string.app_name) + url), AsyncFacebookRunner.posted);

		// Menu 8 item 1 posts through TwitterApp that 17% of Sea Tales was read.
		menu(8, 1);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.twitterCheck) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> !TwitterApp.posted.isEmpty());
		String read = "I just finished reading 17% of Sea Tales with Ebook Reader for Android http://www.ebook-reader.example/";
		assertEquals(Arrays.asList(read), TwitterApp.posted);

		// Menu 8 item 0 posts the same reading line through AsyncFacebookRunner, with the
		// percentage written 17.0%.
		menu(8, 0);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // keeps the signed-in user
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(read.replace("17%", "17.0%"), AsyncFacebookRunner.posted.get(1));
	}
}
