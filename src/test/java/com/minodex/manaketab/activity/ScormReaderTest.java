/*
 * Checks ScormReaderView as the library reaches it. A LibraryBean of type scorm goes through
 * ExtractePubAsyncTask from a plain host activity, and the viewer is built from the intent that
 * task starts. Tests read the chapter label and the HTML last loaded into the rendering WebView to
 * tell which SCO shows. They swipe between SCOs, close through the home icon, and open a course
 * whose zip has no manifest.
 */
package com.minodex.manaketab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.minodex.manaketab.asyntask.ExtractePubAsyncTask;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.monaketab.R;

/** The SCORM viewer, opened as the library opens a course row (a type neither epub nor pdf). */
@RunWith(RobolectricTestRunner.class)
public class ScormReaderTest {
	Activity library;
	ScormReaderView viewer;

	@Before
	public void setUp() {
		// Async tasks run inline on the calling thread, so the work ends inside execute and only
		// what it posts needs the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		library = Robolectric.setupActivity(Activity.class);
	}

	/** Opens the course row whose path names the course's zip in the app's assets. */
	void open(String path) {
		LibraryBean bean = new LibraryBean();
		bean.setBookid("14");
		bean.setBookName("Water Safety");
		bean.setPath(path);
		bean.setFileType("scorm");
		new ExtractePubAsyncTask(library, bean).execute();
		// Idling lets the task's result start the viewer; that intent is then built into a
		// ScormReaderView through its full lifecycle.
		ShadowLooper.idleMainLooper();
		viewer = Robolectric.buildActivity(ScormReaderView.class, shadowOf(library).getNextStartedActivity()).setup().get();
	}

	String chapter() {
		return ((TextView) viewer.findViewById(R.id.pagenumber_view)).getText().toString();
	}

	String frame() {
		WebView view = (WebView) viewer.findViewById(R.id.scorm_rendering_view);
		// Null when the WebView never got loadDataWithBaseURL, otherwise the data string of the
		// last such call.
		return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void courseOpensAtItsFirstSco() {
		open("water_safety");

		// The sample course holds 3 SCOs and opens on the first, whose page the loaded frame
		// points at.
		assertEquals("Chapter 1 / 3", chapter());
		assertEquals("Water Safety", ((TextView) viewer.findViewById(R.id.title_view)).getText().toString());
		assertTrue(frame().contains("/pool.html\""));
	}

	@Test
	public void flingMovesBetweenScos() {
		open("water_safety");
		// A swipe from x 300 to x 50 goes to the next SCO; the reverse swipe comes back.
		fling(300, 50);
		assertEquals("Chapter 2 / 3", chapter());
		assertTrue(frame().contains("/beach.html\""));
		fling(50, 300);
		assertEquals("Chapter 1 / 3", chapter());
	}

	void fling(float from, float to) {
		// Down, move to the midpoint, then up, 20 ms apart at a fixed y of 200, so the gesture is
		// purely horizontal.
		viewer.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, from, 200, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(1000, 1020, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(1000, 1040, MotionEvent.ACTION_UP, to, 200, 0));
	}

	@Test
	public void homeIconClosesTheCourse() {
		open("water_safety");
		// A single ACTION_DOWN on the icon is enough; no up event is sent.
		viewer.findViewById(R.id.home_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));

		assertTrue(viewer.isFinishing());
	}

	@Test
	public void courseWithoutManifestShowsNoSco() throws Exception {
		// The course zip holds one page and no manifest, and it is nested as
		// assets/no_manifest.zip inside an outer zip laid out like an APK.
		ByteArrayOutputStream course = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(course);
		zip.putNextEntry(new ZipEntry("pool.html"));
		zip.write("<html><body>Pool</body></html>".getBytes("UTF-8"));
		zip.close();
		File apk = File.createTempFile("course", ".zip");
		zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/no_manifest.zip"));
		zip.write(course.toByteArray());
		zip.close();
		// the course reaches the app's assets as an extra asset path
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(library.getAssets(), apk.getPath());
		// Opening and closing the asset shows the extra path took effect before the viewer looks
		// for it.
		library.getAssets().open("no_manifest.zip").close();

		open("no_manifest");

		// With no SCO found, the count is 0 while the label still reads chapter 1, and nothing is
		// loaded into the frame.
		assertEquals("Chapter 1 / 0", chapter());
		assertNull(frame());
	}
}
