/*
 * Tests sideloading through FileManagerActivity on a fake external storage tree built with
 * ShellTests helpers. The tree has folders Books, Books/Sub and More holding EPUB, PDF and other
 * files, and the explorer preference points at the storage root. Tests reach rows through the
 * list's items and its on-screen children, tick books or whole folders, and press upload. They
 * then check the progress text, the toast, the sideloaded rows in ReaderDB and the titles the
 * library shows.
 */
package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.minodex.manaketab.adapter.FileExplorerAdapter_2;

import com.minodex.manaketab.bean.FileExplorerBean;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

/** Sideloading through the file manager: browse, tick files or a folder, upload. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
	FileManagerActivity files;

	@Before
	public void setUp() throws Exception {
		reset();
		epub(sdcard("Books"), "sea.epub", "Sea Tales", "Ann Lee", "");
		pdf(sdcard("Books"), "atlas.pdf");
		// This .txt file is expected to be left out of the Books listing below.
		pdf(sdcard("Books"), "notes.txt");
		sdcard("Books/Sub").mkdirs();
		epub(sdcard("More"), "two.epub", "Two Rivers", "Bo Chen", "");
		pdf(sdcard("More"), "SCAN.PDF");
		// a book unpacked into a folder of that name cannot be read as a file
		sdcard("More/unpacked.epub").mkdirs();
		AELUtil.setPreference(RuntimeEnvironment.getApplication(), "file_explorer_path", Environment.getExternalStorageDirectory().getPath());
	}

	ListView list() {
		// Lets 100 ms of posted list work run before the list is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return (ListView) files.findViewById(R.id.lvFMFileList);
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++)
			names.add(((FileExplorerBean) list().getItemAtPosition(i)).getFilename());
		return names;
	}

	View row(String name) {
		// getChildAt takes an on-screen index, so the first visible position is subtracted from
		// the item's position.
		return list().getChildAt(names().indexOf(name) - list().getFirstVisiblePosition());
	}

	void tapRow(String name) {
		int position = names().indexOf(name);
		list().performItemClick(row(name), position, 0);
	}

	String upload() throws Exception {
		files.findViewById(R.id.bFMUpload).performClick();
		// Waits until the activity finishes, then reads the last progress dialog's message.
		settle(() -> files.isFinishing());
		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void tickedBooksAndFoldersAreAddedToTheLibrary() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Slide-menu group 1 of the main screen starts the file manager; next() picks up the
		// started activity.
		menu(main, 1, -1);
		files = next(main, FileManagerActivity.class);
		assertEquals(Arrays.asList("Books", "More"), names());
		// Ticking the More folder is expected to add its books, but not the unpacked.epub folder.
		row("More").findViewById(R.id.CheckBox01).performClick();
		// a row handed back for another file shows that file's tick, in both row adapters
		ArrayList<FileExplorerBean> shown = new ArrayList<FileExplorerBean>();
		for (int i = 0; i < list().getCount(); i++)
			shown.add((FileExplorerBean) list().getItemAtPosition(i));
		for (ArrayAdapter<?> rows : Arrays.asList((ArrayAdapter<?>) list().getAdapter(), new FileExplorerAdapter_2(files, shown, R.layout.view_file_row))) {
			// With no view to reuse, the adapter builds a new row for More, which must show its
			// tick. That row is then passed back for Books and must lose the tick.
			View reused = rows.getView(names().indexOf("More"), null, list());
			assertTrue(((CheckBox) reused.findViewById(R.id.CheckBox01)).isChecked());
			rows.getView(names().indexOf("Books"), reused, list());
			assertFalse(((CheckBox) reused.findViewById(R.id.CheckBox01)).isChecked());
		}
		tapRow("Books");
		assertEquals(Arrays.asList("Sub", "atlas.pdf", "sea.epub"), names());
		// A tap on a book row ticks it too.
		tapRow("sea.epub");
		row("atlas.pdf").findViewById(R.id.CheckBox01).performClick();

		String progress = upload();
		// Three entries are ticked (the More folder, sea.epub and atlas.pdf), and the message is
		// expected to count those three, while four books end up added.
		assertTrue(progress, progress.matches("\\d/3   " + files.getString(R.string.loadingbooktolibrary)));
		assertEquals(files.getString(R.string.booksAdded), ShadowToast.getTextOfLatestToast());
		List<String> added = new ReaderDB().getSideLoadBookList(files);
		Collections.sort(added);
		assertEquals(Arrays.asList("SCAN.PDF", "atlas.pdf", "sea.epub", "two.epub"), added);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// EPUBs are listed under the titles they were written with, and PDFs under their file
		// names.
		assertEquals(Arrays.asList("atlas.pdf", "SCAN.PDF", "Sea Tales", "Two Rivers"), titles(main));
	}

	@Test
	public void uploadNeedsABookAndBackAtTheTopCloses() throws Exception {
		files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		files.findViewById(R.id.bFMUpload).performClick();
		// Uploading with nothing ticked only shows the warning.
		assertEquals(files.getString(R.string.atleastonebook), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AELUtil.setPreference(files, "file_explorer_path", "/");
		files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// At the filesystem root, Back closes the file manager.
		files.findViewById(R.id.bFMBack).performClick();
		assertTrue(files.isFinishing());
	}
}
