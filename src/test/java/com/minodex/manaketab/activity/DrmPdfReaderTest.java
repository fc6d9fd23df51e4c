/*
 * Exercises the DRM PDF readers, PDFReaderActivity and PDFReaderActivityTest, on a book 7 that
 * drmBook builds on disk: a container, an OPF carrying title, ael_id and aelpass, and three
 * one-page PDF files. open records the book in ReaderDB, runs ExtractePubAsyncTask from a bare
 * activity, checks it starts PDFReaderActivity and stores the ael_id A7, then starts the chosen
 * reader with that intent. The page bar, bookmark, notes, menu and home button are then driven
 * through Robolectric shadows. tapMenu and addNote idle the main looper, and drag and open wait
 * for the latest dialog to close, so each check sees the UI after its effects.
 * Common.CurrentPageIndex is static and read across readers, which is why open sets it back to 1.
 */
package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minodex.manaketab.TestPdf;
import com.minodex.manaketab.asyntask.ExtractePubAsyncTask;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.bean.NotesBean;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

@RunWith(RobolectricTestRunner.class)
public class DrmPdfReaderTest {
	/**
	 * The Robolectric application context, used for storage paths, preferences and the database.
	 */
	Context app = RuntimeEnvironment.getApplication();

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void tapMenu(Activity a, int position) {
		((ExpandableListView) a.findViewById(R.id.elvPRMenus)).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	/** A DRM PDF as the download leaves it: container, OPF with its ael_id, one file per page. */
	File drmBook(LibraryBean bean) throws Exception {
		// The directory is Common.standardNodrmPath plus book7 under app storage whatever the
		// bean's id; container.xml points at content.opf at its root.
		File dir = new File(AELUtil.getStoragePathWithinApp(app) + Common.standardNodrmPath + "book7");
		new File(dir, "META-INF").mkdirs();
		Files.write(new File(dir, "META-INF/container.xml").toPath(),
				"<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>".getBytes());
		Files.write(new File(dir, "content.opf").toPath(), ("<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata>"
				+ "<dc:title>Maps and Mapmakers</dc:title><ael_id>A7</ael_id><aelpass>cGFnZXM=</aelpass></metadata></package>").getBytes());
		// The pages are named 1.pdf to 3.pdf, giving the three pages the first test sees as "1 /
		// 3".
		for (int i = 1; i <= 3; i++)
			TestPdf.write(new File(dir, i + ".pdf"), 1, null);
		ReaderDB db = new ReaderDB();
		// The book is stored as downloaded for this device's MAC address, and its extracted path
		// is set to the built directory.
		db.insertDownloadedBook(app, bean, AELUtil.getMacAddress(app));
		db.updateExtractedPath(app, dir.getPath(), bean.getBookid());
		return dir;
	}

	/** Opens book 7 in the given reader as the library's tap starts it; the page file gone, if any,
	 * is left out of the book. Waits for the first page's decryption. */
	<T extends Activity> T open(Class<T> reader, String gone) throws Exception {
		Common.CurrentPageIndex = 1; // as at the app's start
		// A DRM PDF bean, drm "1" and file type pdf, with the same id and title the OPF carries.
		LibraryBean bean = new LibraryBean();
		bean.setBookid("7");
		bean.setBookName("Maps and Mapmakers");
		bean.setPath("http://www.bookstore.example/files/book7.pdf");
		bean.setFileType("pdf");
		bean.setDrm("1");
		File dir = drmBook(bean);
		// gone names a page file such as 1.pdf to delete after the book is built, so the reader
		// meets a missing page.
		if (gone != null)
			new File(dir, gone).delete();
		// Starts SYNC_ANNOTATION at 2 so the first test can see the menu taps change it to 1.
		AELUtil.setPreference(app, "SYNC_ANNOTATION", 2);

		// the library's tap on a DRM PDF (LibraryListAdapter)
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		// Run on the thread pool; the wait ends once the task has started an activity from the
		// bare host activity.
		new ExtractePubAsyncTask(library, bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
		Intent started = shadowOf(library).getNextStartedActivity();
		assertEquals(PDFReaderActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("A7", AELUtil.getPreference(app, "aelid", ""));

		// setClass retargets the library's intent with its extras, so either reader class opens
		// the same book the same way.
		T a = Robolectric.buildActivity(reader, started.setClass(app, reader)).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	@Test
	public void drmPdfRequestsItsPageAndRunsWhatNeedsNoKey() throws Exception {
		PDFReaderActivity a = open(PDFReaderActivity.class, null);
		// page 1 is requested and decrypted with the placeholder key: no page opens, the cover stays
		assertTrue(new File(AELUtil.getStoragePathWithinApp(a), "file.pdf").exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlPRReaderPDFViewWhite).getVisibility());
		assertEquals("Maps and Mapmakers", text(a, R.id.tvPRTitle));
		assertEquals("1 / 3", text(a, R.id.tvPDFPageCount));

		View bookmark = a.findViewById(R.id.bPRBookmark);
		// The bookmark reacts to an ACTION_UP touch at (5, 5) rather than a click; its tag
		// afterwards is "0".
		bookmark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("0", bookmark.getTag());
		a.findViewById(R.id.bPRNote).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) note.findViewById(R.id.etNote)).setText("legend");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The menu button opens the list; row 0 shows the bookmark and notes lists, each holding
		// the one entry just made.
		a.findViewById(R.id.ivPRMenu).performClick();
		tapMenu(a, 0);
		AlertDialog toc = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, ((ListView) toc.findViewById(R.id.bookmarklist)).getCount());
		assertEquals(1, ((ListView) toc.findViewById(R.id.notes_list)).getCount());
		toc.dismiss();

		tapMenu(a, 1);
		ExpandableListView menu = (ExpandableListView) a.findViewById(R.id.elvPRMenus);
		// Child 2 of the expanded list holds the brightness bar: progress 60 sets the window's
		// brightness to 0.6 at once, and the stop-tracking callback stores 0.6 under brightness.
		SeekBar level = (SeekBar) menu.getChildAt(2).findViewById(R.id.seekBar1);
		level.setProgress(60);
		assertEquals(0.6f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		assertEquals(0.6f, AELUtil.getSharedPrefrenceInstance(a).getFloat("brightness", 0), 0.001f);

		// Tapping rows 4 and then 6 leaves SYNC_ANNOTATION at 1 where open set 2.
		tapMenu(a, 4);
		tapMenu(a, 6);
		assertEquals(1, AELUtil.getPreference(a, "SYNC_ANNOTATION", 0));
	}

	/** Touches the page bar, moves it through the given pages, lets go and waits for the page. */
	static void drag(Activity a, int... pages) throws Exception {
		// The shadow hands back the listener the reader set, so start, each progress change and
		// stop arrive in a finger's order; with no pages the bar is touched and let go unmoved, a
		// tap.
		SeekBar bar = (SeekBar) a.findViewById(R.id.sbPDFPage);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		for (int page : pages)
			bar.setProgress(page);
		listener.onStopTrackingTouch(bar);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pageBarReachesTheFirstPageAndATapStays() throws Exception {
		PDFReaderActivity a = open(PDFReaderActivity.class, null);
		// Dragging 3, 2, 1 ends on page 1 and a tap then keeps page 1; after moving to 3, a tap
		// keeps page 3.
		drag(a, 3, 2, 1);
		assertEquals(1, Common.CurrentPageIndex);
		drag(a);
		assertEquals(1, Common.CurrentPageIndex);
		drag(a, 3);
		drag(a);
		assertEquals(3, Common.CurrentPageIndex);
	}

	static void addNote(Activity a, String text) {
		// Adds a note on the page shown through the note dialog's positive button.
		a.findViewById(R.id.bPRNote).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) note.findViewById(R.id.etNote)).setText(text);
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static List<String> notes(Activity a) {
		// Reads the note texts from the list behind menu row 0 and closes that dialog before
		// returning.
		tapMenu(a, 0);
		AlertDialog toc = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) toc.findViewById(R.id.notes_list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			texts.add(((NotesBean) list.getItemAtPosition(i)).getNoted_text());
		toc.dismiss();
		return texts;
	}

	/** Picks the note on the page shown from the notes list and deletes it in the note dialog. */
	static void deleteNote(Activity a, int position) {
		tapMenu(a, 0);
		AlertDialog toc = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) toc.findViewById(R.id.notes_list)).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		// getShownDialogs also holds dialogs shown earlier, so only one still showing with an
		// etNote field gets its negative button pressed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.etNote) != null)
				((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		toc.dismiss();
	}

	@Test
	public void aNotePickedFromTheListIsTheOneDeleted() throws Exception {
		PDFReaderActivity a = open(PDFReaderActivity.class, null);
		// legend goes on page 1 and scale on page 2; deleting row 1 from page 2 leaves only
		// legend.
		addNote(a, "legend");
		drag(a, 2);
		addNote(a, "scale");
		deleteNote(a, 1);
		assertEquals(Arrays.asList("legend"), notes(a));
		// a note added after an earlier one was deleted keeps an id of its own
		addNote(a, "north");
		// On page 1 row 0 (legend) is deleted; east is then added there, and on page 2 row 0
		// (north) is deleted, leaving east.
		drag(a, 1);
		deleteNote(a, 0);
		addNote(a, "east");
		drag(a, 2);
		deleteNote(a, 0);
		assertEquals(Arrays.asList("east"), notes(a));
	}

	/** The first page file is missing: its decryption fails, and page 2 is still decrypted. */
	void nextPageAfterAMissingOne(Class<? extends Activity> reader) throws Exception {
		// Page 1's file is gone, so its decryption fails; file.pdf under app storage is then no
		// directory, and moving to page 2 writes it as a file.
		Activity a = open(reader, "1.pdf");
		File page = new File(AELUtil.getStoragePathWithinApp(a), "file.pdf");
		assertFalse(page.isDirectory());
		drag(a, 2);
		assertTrue(page.isFile());
	}

	@Test
	public void aMissingPageLeavesTheNextReadable() throws Exception {
		nextPageAfterAMissingOne(PDFReaderActivity.class);
	}

	@Test
	public void aMissingPageLeavesTheNextReadableInPDFReaderActivityTest() throws Exception {
		// Runs the same missing-page steps in the second reader class.
		nextPageAfterAMissingOne(PDFReaderActivityTest.class);
	}

	@Test
	public void homeLeavesTheNextBookToOpenAtPageOne() throws Exception {
		// For each reader, after moving to page 3, an ACTION_UP touch on home finishes the
		// activity and puts the static page index back to 1.
		for (Class<? extends Activity> reader : Arrays.asList(PDFReaderActivity.class, PDFReaderActivityTest.class)) {
			Activity a = open(reader, null);
			drag(a, 3);
			a.findViewById(R.id.ivPRHome).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
			assertTrue(a.isFinishing());
			assertEquals(1, Common.CurrentPageIndex);
		}
		// PDFReaderActivityTest clears the stored id too, as its back does
		assertEquals("", AELUtil.getPreference(app, "aelid", ""));
	}
}
