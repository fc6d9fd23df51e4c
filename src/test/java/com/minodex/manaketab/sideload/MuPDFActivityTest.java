package com.minodex.manaketab.sideload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;
import com.minodex.manaketab.TestPdf;
import com.minodex.monaketab.R;

@RunWith(RobolectricTestRunner.class)
public class MuPDFActivityTest {
	File dir = RuntimeEnvironment.getApplication().getFilesDir();

	/** The intent LibraryListAdapter (and SplashActivity) start the reader with. */
	static Intent view(String uri, String bookid, String bookname) {
		return new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class).setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse(uri)).putExtra("bookid", bookid).putExtra("bookname", bookname);
	}

	static ActivityController<MuPDFActivity> open(Intent intent) {
		ActivityController<MuPDFActivity> c = Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	static ReaderView reader(MuPDFActivity a) {
		return (ReaderView) ((RelativeLayout) a.findViewById(R.id.pdfBody)).getChildAt(0);
	}

	static String page(MuPDFActivity a) {
		ShadowLooper.idleMainLooper();
		return ((TextView) a.findViewById(R.id.pageNumber)).getText().toString();
	}

	static void swipeLeft(ReaderView v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	@Test
	public void pagesFollowSwipeAndSliderAndTheLastPageComesBack() throws Exception {
		File pdf = TestPdf.write(new File(dir, "lib/walk.pdf"), 3, null);
		ActivityController<MuPDFActivity> c = open(view(pdf.getPath(), "sideload_1", "walk"));
		MuPDFActivity a = c.get();
		assertEquals("1/3", page(a));
		assertTrue(reader(a).getSelectedView() instanceof PageView);
		swipeLeft(reader(a));
		assertEquals("2/3", page(a));
		SeekBar slider = (SeekBar) a.findViewById(R.id.pageSlider);
		assertEquals(1, slider.getProgress());
		slider.setProgress(2);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertEquals("3/3", page(a));
		c.pause().stop().destroy();
		// SplashActivity's VIEW intent for the same file: it opens at the page left
		assertEquals("3/3", page(open(view(Uri.fromFile(pdf).getPath(), "sideload_", "walk.pdf")).get()));
	}
}
