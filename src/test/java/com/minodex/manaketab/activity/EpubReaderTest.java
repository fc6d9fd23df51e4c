/*
 * Exercises EpubReaderActivity end to end on the two-chapter book from EpubReaderTestBase, with
 * the test standing in for the page JavaScript. After open(), shown(n) reports the visible
 * chapter's page count and counted(...) reports each chapter's count from the background view, in
 * spine order. Page numbers only mean something once both have run: with shown(3) and counted(3,
 * 2), chapter one holds pages 1–3 and chapter two holds pages 4–5, so the counter reads "x of 5".
 * Assertions read the page counter, the recorded javascript: URLs, database rows and preferences.
 * The two sync tests start a BookstoreServer and stop it in a finally block.
 */
package com.minodex.manaketab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import bookstore.BookstoreServer;

import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

/** The EPUB reader's jobs, each through the library's tap on a small book (see EpubReaderTestBase). */
public class EpubReaderTest extends EpubReaderTestBase {

	@Test
	public void opensPaginatesAndComesBackToTheLastReadPage() {
		open();
		assertShows("Boats rest in the harbour.", chapterShown());
		// The chapter is loaded with the unpacked OEBPS folder as its base URL, so the chapter's
		// relative links and resources resolve inside the book.
		assertEquals("file://" + dir + "/OEBPS/", shadowOf(reader.wvERRenderView).getLastLoadDataWithBaseURL().baseUrl);
		pageFinished();
		assertShows("window.interface.setPageCount(", scripts());

		// 3 + 2 chapter pages give 5 in all. The seek bar runs 0..4, one step per page, and the
		// total is stored as one totalpagecount row.
		shown(3);
		counted(3, 2);
		assertEquals("1 of 5", pageCount());
		assertEquals(4, ((SeekBar) reader.findViewById(R.id.seekbarProgress)).getMax());
		assertEquals(1, rows("totalpagecount"));

		// Three turns from page 1 pass pages 2 and 3 and land on page 4, chapter two's first page.
		// Chapter two is therefore loaded and then reports its own 2 pages.
		reader.RightToLeft();
		reader.RightToLeft();
		reader.RightToLeft();
		shown(2);
		assertShows("Waves", chapterShown());
		assertEquals("4 of 5", pageCount());
		controller.pause().stop().destroy();

		// No counted() follows the reopen: the reader is expected to come back to page 4 and to
		// know the total of 5 from what the first open stored.
		open();
		assertShows("Waves", chapterShown());
		shown(2);
		assertEquals("4 of 5", pageCount());

		// a book never opened before starts at its first page, not at the page index left here
		reader.RightToLeft();
		assertEquals("5 of 5", pageCount());
		controller.pause().stop().destroy();
		// The same files are shelved under a second id, which still contains "sideload".
		bookId = "new_sideload";
		shelve();
		open();
		assertShows("Boats rest in the harbour.", chapterShown());
		shown(3);
		counted(3, 2);
		assertEquals("1 of 5", pageCount());
	}

	@Test
	public void turnsPagesBySwipeSeekBarAndInnerLinks() {
		open();
		shown(3);
		counted(3, 2);
		// Page width is the view width plus columnGap. Page n is expected at scrollX (n - 1) *
		// pageWidth, so page 2 sits at one pageWidth.
		int pageWidth = reader.wvERRenderView.getWidth() + EpubReaderActivity.columnGap;

		// A leftward swipe, from x 230 to 100, turns to the next page.
		swipe(230, 100);
		assertEquals("2 of 5", pageCount());
		assertEquals(pageWidth, reader.wvERRenderView.getScrollX());

		SeekBar bar = (SeekBar) reader.findViewById(R.id.seekbarProgress);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Progress 3 is page 4, because the bar counts from 0. While tracking, the tip shows that
		// page's chapter title and number; only the stop of tracking turns the page.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(3);
		assertEquals("Open Sea", ((TextView) reader.findViewById(R.id.progressTipChapterName)).getText().toString());
		assertEquals("4", ((TextView) reader.findViewById(R.id.progresstip)).getText().toString());
		listener.onStopTrackingTouch(bar);
		idle();
		assertShows("Waves", chapterShown());
		shown(2);
		assertEquals("4 of 5", pageCount());

		// Following c1.html#harbour from chapter two loads chapter one and asks the page script
		// for that element's position.
		shadowOf(reader.wvERRenderView).getWebViewClient().shouldOverrideUrlLoading(reader.wvERRenderView,
				"file://" + dir + "/OEBPS/c1.html#harbour");
		idle();
		assertShows("Boats rest", chapterShown());
		shown(3);
		assertShows("getElementById('harbour')", scripts());
		// An anchor reported at two page widths lies in chapter one's third column, which is page
		// 3 of the book.
		anchorAt(2 * pageWidth);
		assertEquals("3 of 5", pageCount());
	}

	@Test
	public void tableOfContentsListsChaptersAndJumpsToAnAnchor() {
		open();
		shown(3);
		counted(3, 2);
		// The list holds the two navPoints of toc.ncx in order, so row 1 is the second one.
		ListView chapters = tocList(R.id.lvTOCChapters);
		assertEquals(2, chapters.getAdapter().getCount());
		View row = chapters.getAdapter().getView(1, null, chapters);
		assertEquals("Open Sea", ((TextView) row.findViewById(R.id.post)).getText().toString().trim());

		// The TOC entry targets c2.html#sea, so chapter two loads. The anchor at x 0 then puts the
		// reader on chapter two's first page, page 4.
		click(chapters, 1);
		assertShows("Waves", chapterShown());
		shown(2);
		assertShows("getElementById('sea')", scripts());
		anchorAt(0);
		assertEquals("4 of 5", pageCount());
	}

	@Test
	public void bookmarkButtonAddsListsJumpsAndRemoves() {
		open();
		shown(3);
		counted(3, 2);
		tap(R.id.bERBookmark);
		assertEquals(reader.getString(R.string.bookmarked), toast());
		assertEquals(1, rows("bookmark"));
		// The button's tag is expected to read "0" on a bookmarked page and "1" on any other page.
		assertEquals("0", reader.findViewById(R.id.bERBookmark).getTag());

		reader.RightToLeft();
		assertEquals("1", reader.findViewById(R.id.bERBookmark).getTag());
		ListView bookmarks = tocList(R.id.lvTOCBookmark);
		assertEquals(1, bookmarks.getAdapter().getCount());
		// Jumping to the bookmark returns to page 1, which shows the bookmarked tag again.
		click(bookmarks, 0);
		assertEquals("1 of 5", pageCount());
		assertEquals("0", reader.findViewById(R.id.bERBookmark).getTag());

		// A second tap on a bookmarked page removes its row.
		tap(R.id.bERBookmark);
		assertEquals(reader.getString(R.string.removebookmark), toast());
		assertEquals(0, rows("bookmark"));

		// a bookmark on page 2 of 3 opens on page 2 once the chapter lays out in 2 pages
		reader.RightToLeft();
		tap(R.id.bERBookmark);
		shown(2);
		reader.LeftToRight();
		click(tocList(R.id.lvTOCBookmark), 0);
		assertEquals("2 of 5", pageCount());
	}

	@Test
	public void noteButtonAddsAndTheAnnotationListEditsAndDeletes() {
		open();
		shown(3);
		counted(3, 2);
		reader.setVisibleHeaderFooter(View.VISIBLE);
		// The note button opens the dialog that holds the note field.
		tap(R.id.bERNote);
		((EditText) dialog().findViewById(R.id.etNote)).setText("Gulls");
		// The positive button saves the typed note; a script ending in 'note'); is then sent to
		// the page.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(reader.getString(R.string.noteCreated), toast());
		assertShows("'note');", scripts());

		openNoteFromList();
		EditText note = (EditText) dialog().findViewById(R.id.etNote);
		assertEquals("Gulls", note.getText().toString());
		note.setText("Gulls and terns");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(reader.getString(R.string.noteUpdated), toast());
		// The edited text is read back through ReaderDB. The delete below empties the highlight
		// table, which is where notes are kept.
		assertEquals("Gulls and terns", new ReaderDB().getHighlightForToc(app, bookId).get(0).getNotetext());

		openNoteFromList();
		// In a note opened from the list, the negative button deletes the note.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(reader.getString(R.string.noteDeleted), toast());
		assertEquals(0, rows("highlight"));
	}

	/**
	 * Opens the single note from the highlights list. The reader jumps to chapter one and, once
	 * the anchor is reported at x 0, shows the note dialog that the callers read.
	 */
	void openNoteFromList() {
		ListView notes = tocList(R.id.lvTOCHighlight);
		assertEquals(1, notes.getAdapter().getCount());
		click(notes, 0);
		shown(3);
		anchorAt(0);
	}

	@Test
	public void fontSizeAndFontStyleFromTheSlideMenu() {
		open();
		shown(3);
		counted(3, 2);
		// Progress 10 on the font slider is expected to give size 24, both saved and applied to
		// the visible view. The stored page count is dropped, and the progress bar stays shown
		// while the chapters are counted again.
		slide((SeekBar) menuChild(3, 0).findViewById(R.id.sbFont), 10);
		assertEquals(24, AELUtil.getPreference(app, "fontSize", 0));
		assertEquals(24, reader.wvERRenderView.getSettings().getDefaultFontSize());
		assertEquals(0, rows("totalpagecount"));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bookProgress).getVisibility());
		// a second size while the pages are still being counted starts the count over
		String chapterOne = shadowOf(reader.wvERRenderViewBackground).getLastLoadDataWithBaseURL().data;
		counted(3);
		slide((SeekBar) menuChild(3, 0).findViewById(R.id.sbFont), 10);
		assertEquals(chapterOne, shadowOf(reader.wvERRenderViewBackground).getLastLoadDataWithBaseURL().data);

		// Child 4 of the font-style group brings DroidPersianNaskh-Regular.ttf into the chapter.
		// Child 1 sends a script setting Arial once the page has loaded.
		menu(4, 4);
		assertShows("DroidPersianNaskh-Regular.ttf", chapterShown());
		menu(4, 1);
		pageFinished();
		assertShows("function initDocTags()", scripts());
		assertShows("updatePreference('font-family','Arial');", scripts());
		// both styles came while the pages were still being counted: the count starts over once
		shown(3);
		counted(3, 2);
		// With both chapters counted, the progress bar hides and the reader is back on page 1 of
		// 5.
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.bookProgress).getVisibility());
		assertEquals("1 of 5", pageCount());
	}

	@Test
	public void themeAlignmentAndTransitionFromTheSlideMenu() {
		open();
		shown(3);
		counted(3, 2);
		// The black theme sets the slide holder's background. Once the page loads, it also sends
		// the background and text colours to the page.
		menu(6, 2);
		assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.slideHolder).getBackground()).getColor());
		pageFinished();
		assertShows("updatePreference('background-color','#000000');updatePreference('color','#FFFFFF');", scripts());

		// the new alignment on page 2 of 3 keeps page 2 when the chapter lays out in 2 pages
		reader.RightToLeft();
		menu(5, 3);
		assertEquals("justify", AELUtil.getPreference(app, "alignment", ""));
		assertShows("style.setProperty('text-align','justify','important')", scripts());
		shown(2);
		// currentPageIndex counts from 1, so 2 is the second page of the book.
		assertEquals(2, EpubReaderActivity.currentPageIndex);

		// With the transition chosen here, a page turn is expected to start an animation on the
		// fade view.
		menu(7, 1);
		shown(3);
		reader.RightToLeft();
		assertNotNull(reader.findViewById(R.id.viewFade).getAnimation());
	}

	@Test
	public void brightnessRightToLeftAndSleepFromTheSlideMenu() {
		open();
		shown(3);
		counted(3, 2);
		// Progress 60 on the brightness slider becomes 0.6, both for the window and for the saved
		// preference.
		slide((SeekBar) menuChild(2, 0).findViewById(R.id.seekBar1), 60);
		assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.6f, AELUtil.getPreference(app, "brightness", 0f), 0.001f);

		// With right-to-left on, a rightward swipe (100 to 230) turns forward.
		menuChild(9, 0).findViewById(R.id.rtlToggle).performClick();
		assertTrue(AELUtil.getPreference(app, "rtl_settings", false));
		swipe(100, 230);
		assertEquals("2 of 5", pageCount());

		// The next toggle in this menu group is expected to keep the screen on.
		menuChild(9, 1).findViewById(R.id.rtlToggle).performClick();
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void orientationIsPaginatedOnItsOwn() {
		open();
		shown(3);
		counted(3, 2);
		// Landscape is requested here; the qualifiers and the configuration change are then
		// applied by hand.
		menu(10, 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bookProgress).getVisibility());
		shown(2);
		counted(2, 1);
		assertEquals("1 of 3", pageCount());
		// Landscape counts 2 + 1 = 3 pages. That total is stored as a second totalpagecount row,
		// beside the portrait one.
		assertEquals(2, rows("totalpagecount"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void readerStyleOnTablets() {
		open();
		shown(3);
		counted(3, 2);
		View page = reader.findViewById(R.id.reader_layout);
		// On an xlarge screen the default reader style is expected to use the English book-effect
		// background. Style 0 switches to the transparent one.
		assertEquals(R.drawable.book_effect_bg_en, shadowOf(page.getBackground()).getCreatedFromResId());
		menu(8, 0);
		assertEquals(0, AELUtil.getPreference(app, "READER_STYLE", 1));
		assertEquals(R.drawable.transparent_bg_mobile, shadowOf(page.getBackground()).getCreatedFromResId());
	}

	@Test
	public void firstAndLastPagesAreTold() {
		open();
		shown(3);
		counted(3, 2);
		// A rightward swipe on page 1 would go back, so only the first-page toast appears.
		// Seek-bar progress 4 is page 5.
		swipe(100, 230);
		assertEquals(reader.getString(R.string.firstPage), toast());
		slide((SeekBar) reader.findViewById(R.id.seekbarProgress), 4);
		shown(2);
		assertEquals("5 of 5", pageCount());
		swipe(230, 100);
		assertEquals(reader.getString(R.string.lastPage), toast());
	}

	@Test
	public void anInnerPageEqualToTheChapterStartCountsOn() {
		open();
		// Chapter one is one page and chapter two is three, 4 in all. Page 2 is therefore both the
		// next page and chapter two's first page, and the count must go on to 3 from there.
		shown(1);
		counted(1, 3);
		reader.RightToLeft();
		shown(3);
		assertEquals("2 of 4", pageCount());
		reader.RightToLeft();
		assertEquals("3 of 4", pageCount());
	}

	@Test
	public void aMissingChapterFileIsReportedAndClosesTheReader() throws Exception {
		// Extra metadata tags are written into the package file before any chapter is deleted.
		writeOpf("<lektz>2</lektz><ael_id>X77</ael_id><filetype>epub</filetype>");
		// a missing later chapter is counted as an empty page, not as the text "null"
		new File(dir, "OEBPS/c2.html").delete();
		open();
		shown(1);
		counted(1);
		assertNotShows("null", shadowOf(reader.wvERRenderViewBackground).getLastLoadDataWithBaseURL().data);
		controller.pause().stop().destroy();

		// With the first chapter gone the book cannot open at all. The OK button of the error
		// dialog closes the reader.
		new File(dir, "OEBPS/c1.html").delete();
		open();
		assertEquals(reader.getString(R.string.filenotfound), shadowOf(dialog()).getMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void autoSyncUploadsOnBackAndDownloadsOnOpen() throws Exception {
		// cloudBook shelves book "1" for user 1. open() therefore marks it as a cloud book, and
		// Back uploads its state.
		BookstoreServer server = cloudBook();
		try {
			open();
			shown(3);
			counted(3, 2);
			tap(R.id.bERBookmark);
			reader.onBackPressed();
			idle();
			assertTrue(reader.isFinishing());
			assertShows("\"Current_Page\":\"1\"", serverCopy());

			// Deleting the local bookmarks shows that the row found after reopening came from the
			// server.
			new ReaderDB().DeleteBookmarkDB(app, bookId);
			open();
			assertEquals(1, rows("bookmark"));

			// with the server gone the upload gets no answer, and Back still closes the book
			server.stop();
			shown(3);
			counted(3, 2);
			tap(R.id.bERBookmark);
			reader.onBackPressed();
			idle();
			assertTrue(reader.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void manualSyncAsksAndNeverSyncKeepsToTheDevice() throws Exception {
		BookstoreServer server = cloudBook();
		try {
			open();
			shown(3);
			counted(3, 2);
			// This menu choice is expected to make the reader ask, on the home button, before
			// syncing.
			menu(8, 1);
			tap(R.id.bERBookmark);
			tap(R.id.ivERHome);
			assertEquals(reader.getString(R.string.syncserver), shadowOf(dialog()).getMessage());
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(reader.isFinishing());
			assertShows("\"Current_Page\":\"1\"", serverCopy());

			new ReaderDB().DeleteBookmarkDB(app, bookId);
			open();
			// On open the reader first asks; the bookmark only comes back after the positive
			// answer.
			assertEquals(0, rows("bookmark"));
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(1, rows("bookmark"));

			// After this choice nothing is exchanged: the page-2 bookmark never reaches the server
			// and is not restored.
			menu(8, 2);
			shown(3);
			reader.RightToLeft();
			tap(R.id.bERBookmark);
			tap(R.id.ivERHome);
			assertTrue(reader.isFinishing());
			assertNotShows("\"Current_Page\":\"2\"", serverCopy());
			new ReaderDB().DeleteBookmarkDB(app, bookId);
			open();
			assertEquals(0, rows("bookmark"));

			// Back keeps to "Never" too
			shown(3);
			tap(R.id.bERBookmark);
			reader.onBackPressed();
			idle();
			assertTrue(reader.isFinishing());
			assertNotShows("\"Current_Page\":\"2\"", serverCopy());
		} finally {
			server.stop();
		}
	}

	/** Book 1 of the server's catalogue, owned by the signed-in user 1. */
	BookstoreServer cloudBook() throws Exception {
		// A book id without "sideload" makes open() set bookType to "cloud".
		BookstoreServer server = BookstoreServer.start();
		bookId = "1";
		shelve();
		AELUtil.setPreference(app, "UserId", 1);
		return server;
	}

	String serverCopy() {
		// Returns the server's sync data for user 1 and this book, as text for assertShows to
		// search.
		return new LektzService(app).GetDataSyncFromServer(1, bookId);
	}
}
