/*
 * Opens MuPDFActivity under Robolectric on small PDFs written by TestPdf and drives it as a user
 * would: swipes, the page slider, the password prompt, the bookmark button, notes, brightness and
 * sharing from the side menu. Helpers build the VIEW intent with bookid and bookname extras, start
 * the activity, and find the ReaderView, page label, menu and list items and dialog buttons. Most
 * helpers idle the main looper after a click, so posted work has run before the next assertion. A
 * custom TabHost shadow lets the menu's dialog find its own tabs.
 */
package com.minodex.manaketab.sideload;

import static com.minodex.manaketab.activity.ShellTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;
import com.minodex.manaketab.TestPdf;
import com.minodex.manaketab.bean.NotesBean;
import com.minodex.manaketab.net.facebook.AsyncFacebookRunner;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

import net.londatiga.android.TwitterApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MuPDFActivityTest.DialogTabHost.class)
public class MuPDFActivityTest {
	/** Robolectric's TabHost looks for its TabWidget in the activity only; the reader's dialog holds its own. */
	@Implements(TabHost.class)
	public static class DialogTabHost extends ShadowTabHost {
		/**
		 * The real TabHost is injected so the lookup runs on that host's own view tree.
		 */
		@RealObject
		TabHost host;

		@Implementation
		protected TabWidget getTabWidget() {
			// Looks up android.R.id.tabs under the host itself, so a TabHost inflated inside a
			// dialog finds its tabs.
			return (TabWidget) host.findViewById(android.R.id.tabs);
		}
	}

	/**
	 * The app's files directory. Each test writes its PDF under it, in lib or at its top level.
	 */
	File dir = RuntimeEnvironment.getApplication().getFilesDir();

	/** The intent LibraryListAdapter (and SplashActivity) start the reader with. */
	static Intent view(String uri, String bookid, String bookname) {
		return new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class).setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse(uri)).putExtra("bookid", bookid).putExtra("bookname", bookname);
	}

	/**
	 * setup runs create, start and resume. Idling afterwards runs whatever the activity posted
	 * while opening, before the page label is read.
	 */
	static ActivityController<MuPDFActivity> open(Intent intent) {
		ActivityController<MuPDFActivity> c = Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	static ReaderView reader(MuPDFActivity a) {
		// The ReaderView is taken as the first child of the pdfBody layout, so this depends on it
		// being added there first.
		return (ReaderView) ((RelativeLayout) a.findViewById(R.id.pdfBody)).getChildAt(0);
	}

	static String page(MuPDFActivity a) {
		ShadowLooper.idleMainLooper();
		return ((TextView) a.findViewById(R.id.pageNumber)).getText().toString();
	}

	/**
	 * Three touch events move 200 pixels leftward in 20 ms. The tests expect this to turn to the
	 * next page.
	 */
	static void swipeLeft(ReaderView v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	@Test
	public void pagesFollowSwipeAndSliderAndTheLastPageComesBack() throws Exception {
		// Three pages and a null password. The password test passes a password here instead.
		File pdf = TestPdf.write(new File(dir, "lib/walk.pdf"), 3, null);
		ActivityController<MuPDFActivity> c = open(view(pdf.getPath(), "sideload_1", "walk"));
		MuPDFActivity a = c.get();
		assertEquals("1/3", page(a));
		assertTrue(reader(a).getSelectedView() instanceof PageView);
		swipeLeft(reader(a));
		assertEquals("2/3", page(a));
		SeekBar slider = (SeekBar) a.findViewById(R.id.pageSlider);
		// The slider is zero-based: page 2/3 shows progress 1, and progress 2 selects page 3/3.
		assertEquals(1, slider.getProgress());
		slider.setProgress(2);
		// The listener's onStopTrackingTouch is fired by hand, as a finger release would. The page
		// label is only checked after it.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertEquals("3/3", page(a));
		// The first activity runs to destroy before the same file is opened again. The second open
		// must then start at the page left, 3/3.
		c.pause().stop().destroy();
		// SplashActivity's VIEW intent for the same file: it opens at the page left
		assertEquals("3/3", page(open(view(Uri.fromFile(pdf).getPath(), "sideload_", "walk.pdf")).get()));
	}

	@Test
	public void missingFileOrNotAPdfFailsToOpen() throws Exception {
		// This file is named .pdf but holds plain text. The loop also tries a path that was never
		// written, and both must show the open_failed dialog.
		File text = new File(dir, "notes.pdf");
		Files.write(text.toPath(), "plain text".getBytes());
		for (File f : new File[] { new File(dir, "lib/gone.pdf"), text }) {
			MuPDFActivity a = open(view(f.getPath(), "sideload_4", "x")).get();
			AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.open_failed), shadowOf(failed).getTitle());
			// Pressing the failure dialog's positive button must finish the activity.
			failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(a.isFinishing());
		}
	}

	/**
	 * The password prompt's view is the EditText itself. Clicking positive submits what was typed.
	 */
	static void answer(AlertDialog d, String password) {
		((EditText) shadowOf(d).getView()).setText(password);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void passwordIsAskedAgainUntilRight() throws Exception {
		File pdf = TestPdf.write(new File(dir, "lib/locked.pdf"), 2, "secret");
		MuPDFActivity a = open(view(pdf.getPath(), "sideload_5", "locked")).get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.enter_password), shadowOf(ask).getTitle());
		answer(ask, "guess");
		// A wrong password shows a new dialog rather than reusing the first, which assertNotSame
		// checks.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ask, again);
		answer(again, "secret");
		assertEquals("1/2", page(a));
		// the rest of the set-up runs too: header name, first bookmark state, menu
		assertEquals("locked", ((TextView) a.findViewById(R.id.bookName)).getText().toString());
		assertEquals("1", a.findViewById(R.id.BMButton).getTag());
		// tapMenu returns whatever alert dialog is latest. A different one from the password
		// prompt shows the menu opened its own.
		assertNotSame(again, tapMenu(a, 0));
	}

	/**
	 * Clicks the menu entry at the given position and returns the latest alert dialog. Position 0
	 * gives the dialog holding the bookmark and notes lists.
	 */
	static AlertDialog tapMenu(MuPDFActivity a, int position) {
		((ExpandableListView) a.findViewById(R.id.elvMPDFMenu)).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static ListView list(AlertDialog toc, int id) {
		return (ListView) toc.findViewById(id);
	}

	static AlertDialog tapItem(ListView list, int position) {
		list.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Optionally types into etNote before pressing the given button. A null note leaves the field
	 * as it is.
	 */
	static void press(AlertDialog d, int button, String note) {
		if (note != null)
			((EditText) d.findViewById(R.id.etNote)).setText(note);
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bookmarksAndNotesAreListedFromTheMenu() throws Exception {
		MuPDFActivity a = open(view(TestPdf.write(new File(dir, "lib/marks.pdf"), 3, null).getPath(), "sideload_6", "marks")).get();
		ImageButton bookmark = (ImageButton) a.findViewById(R.id.BMButton);
		// The button's tag tracks the shown page. It turns from 1 to 0 when page 1 is bookmarked,
		// is 1 on the unmarked page 2, and is 0 again once the bookmark list returns to page 1.
		bookmark.performClick();
		assertEquals("0", bookmark.getTag());
		swipeLeft(reader(a));
		assertEquals("2/3", page(a));
		assertEquals("1", bookmark.getTag());
		// The note is added on page 2, so opening it from the list later returns the reader to
		// 2/3.
		a.findViewById(R.id.addnote).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, "first thought");

		AlertDialog toc = tapMenu(a, 0);
		assertEquals(1, list(toc, R.id.bookmarklist).getCount());
		tapItem(list(toc, R.id.bookmarklist), 0);
		assertEquals("1/3", page(a));
		assertEquals("0", bookmark.getTag());

		// a note from the list opens on its page, to be edited and then deleted
		AlertDialog note = tapItem(list(tapMenu(a, 0), R.id.notes_list), 0);
		assertEquals("2/3", page(a));
		assertEquals("first thought", ((EditText) note.findViewById(R.id.etNote)).getText().toString());
		press(note, DialogInterface.BUTTON_POSITIVE, "second thought");
		toc = tapMenu(a, 0);
		assertEquals("second thought", ((NotesBean) list(toc, R.id.notes_list).getItemAtPosition(0)).getNoted_text());
		// The negative button of the note dialog deletes the note, leaving the notes list empty.
		press(tapItem(list(toc, R.id.notes_list), 0), DialogInterface.BUTTON_NEGATIVE, null);
		assertEquals(0, list(tapMenu(a, 0), R.id.notes_list).getCount());
	}

	/**
	 * button1 in the share dialog posts the text.
	 */
	static void post(Dialog d) {
		d.findViewById(R.id.button1).performClick();
	}

	@Test
	public void brightnessAndSharingFromTheMenu() throws Exception {
		// The stubs' posted lists are static, so they are cleared first and only this test's posts
		// are compared.
		AsyncFacebookRunner.posted.clear();
		TwitterApp.posted.clear();
		AELUtil.getSharedPrefrenceInstance(RuntimeEnvironment.getApplication()).edit().putString("booktitle", "share.pdf").commit();
		MuPDFActivity a = open(view(TestPdf.write(new File(dir, "lib/share.pdf"), 2, null).getPath(), "sideload_7", "share")).get();
		a.findViewById(R.id.menu).performClick();
		tapMenu(a, 1);
		ExpandableListView menu = (ExpandableListView) a.findViewById(R.id.elvMPDFMenu);
		// The brightness control is the menu's child at index 2 after tapping position 1. Progress
		// 40 sets the window brightness to 0.4 right away, and the stored preference is checked
		// after the release.
		SeekBar level = (SeekBar) menu.getChildAt(2).findViewById(R.id.seekBar1);
		level.setProgress(40);
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		assertEquals(0.4f, AELUtil.getSharedPrefrenceInstance(a).getFloat("brightness", 0), 0.001f);

		// The reader is on page 1 of 2, which the text gives as 50.0%.
		String text = "I just finished reading 50.0% of share with Pagewise Reader for Android http://www.pagewise-reader.example/";
		tapMenu(a, 3);
		tapMenu(a, 4);
		// The first share dialog appears later, so the test waits until its checkbox is in the
		// latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cb_facebook) != null);
		post(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList(text), AsyncFacebookRunner.posted);
		tapMenu(a, 5);
		post(ShadowDialog.getLatestDialog());
		// The second post lands later, so the test waits on the list rather than checking right
		// after the click.
		waitFor(() -> !TwitterApp.posted.isEmpty());
		assertEquals(Arrays.asList(text), TwitterApp.posted);
	}
}
