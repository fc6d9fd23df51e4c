package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.sideload.MuPDFActivity;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.StoreDownloadInfo;

/** The library screen (MainActivity) with local books: list, menu filters, search, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Before
	public void setUp() {
		reset();
	}

	MainActivity library() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void emptyLibrarySaysSoThenListsLocalBooksWithTheirCount() {
		MainActivity main = library();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_book_view).getVisibility());
		assertEquals(main.getString(R.string.nobooksinlibrary1), ((TextView) main.findViewById(R.id.no_book_view_title)).getText());

		sideload("sideload_0", "Sea Tales", "Ann Lee", "epub", "/sdcard/sea.epub", "/x");
		sideload("sideload_1", "Atlas", "Bo Chen", "pdf", "/sdcard/atlas.pdf", "/sdcard/atlas.pdf");
		main = library();
		assertEquals(Arrays.asList("Atlas", "Sea Tales"), titles(main));
		View row = row(main, 1);
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.txtViewAuthor)).getText());
		assertEquals("epub", ((TextView) row.findViewById(R.id.txtViewBookType)).getText());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.download).getVisibility());
		assertEquals("2 " + main.getString(R.string.books), ((TextView) main.findViewById(R.id.tvShowingBooksCount)).getText());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.no_book_view).getVisibility());
	}

	@Test
	public void slideMenuFiltersSortsAndTicksTheChoice() {
		sideload("sideload_0", "Zebra Days", "Adams", "pdf", "/z.pdf", "/z.pdf");
		sideload("sideload_1", "Apple Tree", "Young", "epub", "/a.epub", "/a");
		sideload("sideload_2", "Moon", "Brown", "epub", "/m.epub", "/m");
		MainActivity main = library();

		menu(main, 4, 1);
		assertTrue(((SlideHolder) main.findViewById(R.id.slideHolder)).isOpened());
		assertEquals(Arrays.asList("Zebra Days"), titles(main));
		assertEquals(1, AELUtil.getSharedPrefrenceValue(main, "Main_Group_4", 0));
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.elvMenuList);
		int pdf = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 1)) - menu.getFirstVisiblePosition();
		assertEquals(View.VISIBLE, menu.getChildAt(pdf).findViewById(R.id.ivSelectIcon).getVisibility());
		assertEquals(View.INVISIBLE, menu.getChildAt(pdf - 1).findViewById(R.id.ivSelectIcon).getVisibility());

		menu(main, 4, 0);
		assertEquals(Arrays.asList("Apple Tree", "Moon", "Zebra Days"), titles(main));
		menu(main, 2, 2);
		assertEquals(new ArrayList<String>(), titles(main));
		menu(main, 2, 1);
		assertEquals(Arrays.asList("Apple Tree", "Moon", "Zebra Days"), titles(main));
		menu(main, 3, 1);
		assertEquals(Arrays.asList("Zebra Days", "Moon", "Apple Tree"), titles(main));
		Common.storeRecentlyReadBook(main, "Moon", "epub");
		menu(main, 3, 2);
		assertEquals(Arrays.asList("Moon", "Zebra Days", "Apple Tree"), titles(main));

		((TextView) main.findViewById(R.id.etBookSearch)).setText("MOO");
		assertEquals(Arrays.asList("Moon"), titles(main));
	}

	@Test
	public void tappingALocalBookOpensItsReader() throws Exception {
		// the type is stored as the file's extension was typed
		File folder = unpack(epub(sdcard("Books"), "sea.EPUB", "Sea Tales", "Ann Lee", ""), "1");
		sideload("sideload_0", "Sea Tales", "Ann Lee", "EPUB", sdcard("Books") + "/sea.EPUB", folder.getPath());
		File atlas = pdf(sdcard("Books"), "atlas.PDF");
		sideload("sideload_1", "atlas.PDF", "", "PDF", atlas.getPath(), atlas.getPath());
		MainActivity main = library();

		row(main, 0).findViewById(R.id.rel).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(atlas.getPath(), viewer.getData().toString());
		assertEquals("sideload_1", viewer.getStringExtra("bookid"));

		row(main, 1).findViewById(R.id.rel).performClick();
		settle(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(EpubReaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(folder.getPath(), AELUtil.getPreference(main, "filepath", ""));
		assertEquals("Sea Tales", AELUtil.getPreference(main, "bookname", ""));
		assertEquals("sideload", AELUtil.getPreference(main, "bookType", ""));
		assertEquals(2, Common.bookContents.size());
		assertEquals(2, Common.tocContents.size());

		atlas.delete();
		row(main, 0).findViewById(R.id.rel).performClick();
		assertEquals(main.getString(R.string.filenotfound), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aDownloadedDrmPdfGoesToThePdfReader() throws Exception {
		AELUtil.setPreference(app(), "login", true);
		AELUtil.setPreference(app(), "UserId", 1);
		new ReaderDB().setBookInfo(app(), 1, "[{\"id\":\"50\",\"author\":\"Rita\",\"title\":\"Locked Atlas\",\"description\":\"\","
				+ "\"thumbnailUrl\":\"\",\"filePath\":\"http://www.bookstore.example/files/book50.zip\",\"fileType\":\"pdf\","
				+ "\"filename\":\"book50.zip\",\"drm\":\"1\"}]");
		File folder = unpack(epub(sdcard("tmp"), "book50.zip", "Locked Atlas", "Rita", "<ael_id>X77</ael_id><filetype>pdf</filetype>"), "2");
		LibraryBean bean = (LibraryBean) new ReaderDB().getBooks(app(), 1, new ArrayList<Object>()).get(0);
		new ReaderDB().insertDownloadedBook(app(), bean, AELUtil.getMacAddress(app()));
		new ReaderDB().updateExtractedPath(app(), folder.getPath(), "50");
		new StoreDownloadInfo().StoreInfo(app(), "50");
		MainActivity main = library();

		row(main, 0).findViewById(R.id.rel).performClick();
		settle(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(PDFReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertTrue((reader.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("X77", AELUtil.getPreference(main, "aelid", ""));
		assertEquals("50", AELUtil.getPreference(main, "bookid", ""));
		assertEquals("Locked Atlas", AELUtil.getPreference(main, "titlename", ""));
	}

	@Test
	public void deletingRemovesTheUnpackedBookButNeverTheUsersOwnPdf() throws Exception {
		File folder = unpack(epub(sdcard("Books"), "sea.epub", "Sea Tales", "Ann Lee", ""), "1");
		sideload("sideload_0", "Sea Tales", "Ann Lee", "epub", sdcard("Books") + "/sea.epub", folder.getPath());
		File scan = pdf(sdcard("Books"), "SCAN.PDF");
		sideload("sideload_1", "SCAN.PDF", "", "PDF", scan.getPath(), scan.getPath());
		MainActivity main = library();

		for (String title : Arrays.asList("Sea Tales", "SCAN.PDF")) {
			row(main, titles(main).indexOf(title)).findViewById(R.id.rel).performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertFalse(folder.exists());
		assertTrue(scan.exists());
		assertTrue(new ReaderDB().getSideLoadBookList(main).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_book_view).getVisibility());
	}

	static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
