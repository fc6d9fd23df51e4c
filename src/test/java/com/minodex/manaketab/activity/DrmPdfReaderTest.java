package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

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
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

@RunWith(RobolectricTestRunner.class)
public class DrmPdfReaderTest {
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
		File dir = new File(AELUtil.getStoragePathWithinApp(app) + Common.standardNodrmPath + "book7");
		new File(dir, "META-INF").mkdirs();
		Files.write(new File(dir, "META-INF/container.xml").toPath(),
				"<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>".getBytes());
		Files.write(new File(dir, "content.opf").toPath(), ("<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata>"
				+ "<dc:title>Maps and Mapmakers</dc:title><ael_id>A7</ael_id><aelpass>cGFnZXM=</aelpass></metadata></package>").getBytes());
		for (int i = 1; i <= 3; i++)
			TestPdf.write(new File(dir, i + ".pdf"), 1, null);
		ReaderDB db = new ReaderDB();
		db.insertDownloadedBook(app, bean, AELUtil.getMacAddress(app));
		db.updateExtractedPath(app, dir.getPath(), bean.getBookid());
		return dir;
	}

	@Test
	public void drmPdfRequestsItsPageAndRunsWhatNeedsNoKey() throws Exception {
		LibraryBean bean = new LibraryBean();
		bean.setBookid("7");
		bean.setBookName("Maps and Mapmakers");
		bean.setPath("http://www.bookstore.example/files/book7.pdf");
		bean.setFileType("pdf");
		bean.setDrm("1");
		drmBook(bean);
		AELUtil.setPreference(app, "SYNC_ANNOTATION", 2);

		// the library's tap on a DRM PDF (LibraryListAdapter)
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		new ExtractePubAsyncTask(library, bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
		Intent started = shadowOf(library).getNextStartedActivity();
		assertEquals(PDFReaderActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("A7", AELUtil.getPreference(app, "aelid", ""));

		PDFReaderActivity a = Robolectric.buildActivity(PDFReaderActivity.class, started).setup().get();
		// page 1 is requested and decrypted with the placeholder key: no page opens, the cover stays
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(AELUtil.getStoragePathWithinApp(a), "file.pdf").exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlPRReaderPDFViewWhite).getVisibility());
		assertEquals("Maps and Mapmakers", text(a, R.id.tvPRTitle));
		assertEquals("1 / 3", text(a, R.id.tvPDFPageCount));

		View bookmark = a.findViewById(R.id.bPRBookmark);
		bookmark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("0", bookmark.getTag());
		a.findViewById(R.id.bPRNote).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) note.findViewById(R.id.etNote)).setText("legend");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		a.findViewById(R.id.ivPRMenu).performClick();
		tapMenu(a, 0);
		AlertDialog toc = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, ((ListView) toc.findViewById(R.id.bookmarklist)).getCount());
		assertEquals(1, ((ListView) toc.findViewById(R.id.notes_list)).getCount());
		toc.dismiss();

		tapMenu(a, 1);
		ExpandableListView menu = (ExpandableListView) a.findViewById(R.id.elvPRMenus);
		SeekBar level = (SeekBar) menu.getChildAt(2).findViewById(R.id.seekBar1);
		level.setProgress(60);
		assertEquals(0.6f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		assertEquals(0.6f, AELUtil.getSharedPrefrenceInstance(a).getFloat("brightness", 0), 0.001f);

		tapMenu(a, 4);
		tapMenu(a, 6);
		assertEquals(1, AELUtil.getPreference(a, "SYNC_ANNOTATION", 0));
	}
}
