/*
 * Drives FixedLayoutActivity on fixed-layout books made of N one-page XHTML files, opened through
 * ExtractePubAsyncTask from a bare Activity as the library does. AsyncTasks are queued in tasks
 * rather than run, so each test decides when the reader's waits end. open() runs the queued tasks
 * for extraction, fires both scale-probe web views' page-finished callbacks and then runs the
 * probe task. The tests expect these spreads: the first page alone, then pairs in spine order, an
 * odd last page beside the bundled dummy page, and each pair swapped for an Arabic book. Touch
 * helpers build raw multi-pointer events, so pinch and pan reach the reader as they would on a
 * device.
 */
package com.minodex.manaketab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.minodex.manaketab.asyntask.ExtractePubAsyncTask;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.customviews.CustomViewPager;
import com.minodex.manaketab.customviews.HorizontalListView;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.fragment.DoublePageFragment;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

/** The fixed-layout reader, opened as the library opens a downloaded fixed-layout EPUB. */
@RunWith(RobolectricTestRunner.class)
public class FixedLayoutTest {
	/**
	 * Holds the AsyncTasks handed to the executor. They run in order through runTasks, or one at a
	 * time through tasks.remove(0).run().
	 */
	final List<Runnable> tasks = new ArrayList<Runnable>();
	Activity library;
	FixedLayoutActivity reader;
	CustomViewPager pager;
	String pages;
	/**
	 * Set on ACTION_DOWN and reused for every later event of that gesture, as MotionEvent expects.
	 */
	long downTime;
	/**
	 * Set before open() to let the reader's wait run out before the probe pages report.
	 */
	boolean probesLate;
	/**
	 * Set before open() to write the NCX with an empty navMap.
	 */
	boolean emptyToc;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		library = Robolectric.setupActivity(Activity.class);
	}

	/** Runs the queued AsyncTasks in turn (the reader's wait 3 s each), letting the main looper
	 * run after each. */
	void runTasks() {
		// The loop checks the queue again after each idle, so tasks added by a running task or by
		// its callbacks run too.
		for (idle(); !tasks.isEmpty(); idle())
			tasks.remove(0).run();
	}

	static void idle() {
		// Only 100 ms of main-looper time pass here, so longer delays stay pending.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Writes an unpacked fixed-layout book with the given pages, records it as downloaded on this
	 * device and opens it through ExtractePubAsyncTask as the library row's tap does. */
	void open(String lang, int count) throws Exception {
		File dir = Files.createTempDirectory("book").toFile();
		pages = dir + "/OEBPS/";
		String items = "", spine = "", nav = "";
		// Page i gets a manifest item, a spine entry, a navPoint and an XHTML file with a 600 x
		// 800 viewport.
		for (int i = 1; i <= count; i++) {
			items += "<item id='p" + i + "' href='p" + i + ".xhtml' media-type='application/xhtml+xml'/>";
			spine += "<itemref idref='p" + i + "'/>";
			nav += "<navPoint id='n" + i + "'><navLabel><text>Page " + i + "</text></navLabel><content src='p" + i + ".xhtml'/></navPoint>";
			write(pages + "p" + i + ".xhtml", "<html xmlns='http://www.w3.org/1999/xhtml'><head><meta name='viewport' content='width=600, height=800'/>"
					+ "</head><body>Page " + i + "</body></html>");
		}
		write(dir + "/META-INF/container.xml", "<container><rootfiles><rootfile full-path='OEBPS/content.opf'/></rootfiles></container>");
		write(pages + "content.opf", "<package xmlns:dc='http://purl.org/dc/elements/1.1/'><metadata><dc:title>Stars for Beginners</dc:title><dc:language>"
				+ lang + "</dc:language></metadata><manifest><item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>" + items
				+ "</manifest><spine toc='ncx'>" + spine + "</spine></package>");
		write(pages + "toc.ncx", "<ncx><navMap>" + (emptyToc ? "" : nav) + "</navMap></ncx>");

		LibraryBean bean = new LibraryBean();
		bean.setBookid("9");
		bean.setBookName("Stars for Beginners");
		// The row's path is a remote address; updateExtractedPath below points the row at the
		// unpacked folder.
		bean.setPath("http://www.bookstore.example/files/book9.epub");
		bean.setFileType("epub");
		bean.setDrm("0");
		ReaderDB db = new ReaderDB();
		db.insertDownloadedBook(library, bean, AELUtil.getMacAddress(library));
		db.updateExtractedPath(library, dir.getPath(), "9");
		new ExtractePubAsyncTask(library, bean).execute();
		runTasks();

		Intent started = shadowOf(library).getNextStartedActivity();
		// Extraction chooses the reader for the book, and this book must start
		// FixedLayoutActivity.
		assertEquals(FixedLayoutActivity.class.getName(), started.getComponent().getClassName());
		reader = Robolectric.buildActivity(FixedLayoutActivity.class, started).setup().get();
		pager = (CustomViewPager) reader.findViewById(R.id.customeViewPager);
		if (probesLate) { // the wait ends before the probe pages load; read-aloud has no spread yet
			tasks.remove(0).run();
			idle();
			assertNull(pager.getAdapter());
			reader.findViewById(R.id.ivReadAload).performClick();
		}
		// Both probe views report that their page has loaded, each with the URL it was given.
		for (int probe : new int[] { R.id.webViewInitialScaleFinderOne, R.id.webViewInitialScaleFinderTwo }) {
			WebView view = (WebView) reader.findViewById(probe);
			shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		}
		tasks.remove(0).run(); // the size probe's task; thumbnails are made only where a test asks
		idle();
		// a real WebView asks for layout when its size changes; Robolectric's does not
		reader.findViewById(R.id.llThumbnailContainer).requestLayout();
		idle();
	}

	static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileWriter writer = new FileWriter(path);
		writer.write(text);
		writer.close();
	}

	DoublePageFragment spread(int index) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// finds the spread fragment at that index.
		return (DoublePageFragment) reader.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.customeViewPager + ":" + index);
	}

	String shown(int index, int page) {
		WebView view = (WebView) spread(index).getView().findViewById(page);
		// A hidden page returns null, as the cover spread's second page does.
		return view.getVisibility() == View.VISIBLE ? shadowOf(view).getLastLoadedUrl() : null;
	}

	/** Sends one touch event of up to two fingers (x, y pairs) to the reader. */
	void touch(int action, float... xy) {
		// Each finger takes two array entries, and pointer ids follow the array order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// 20 ms pass before each event, so successive events carry different times.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void swipeLeft() {
		touch(MotionEvent.ACTION_DOWN, 250, 200);
		// Moves from x 250 to 50 in 20 px steps, then gives the pager a second of looper time to
		// settle.
		for (int x = 230; x >= 50; x -= 20)
			touch(MotionEvent.ACTION_MOVE, x, 200);
		touch(MotionEvent.ACTION_UP, 50, 200);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	void pinch(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, 160 - from / 2, 200);
		// The second finger goes down with pointer index 1 packed into the action.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160 - from / 2, 200, 160 + from / 2, 200);
		// The span moves a tenth of the way at each step: from 180 to 300 it steps by 12 through
		// 192, 204, …, 288 and stops at 300.
		for (int span = from; span != to; span += (to - from) / 10)
			touch(MotionEvent.ACTION_MOVE, 160 - span / 2, 200, 160 + span / 2, 200);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160 - to / 2, 200, 160 + to / 2, 200);
		touch(MotionEvent.ACTION_UP, 160 - to / 2, 200);
	}

	@Test
	public void spreadsAppearOnceTheProbePagesReportTheirSize() throws Exception {
		probesLate = true;
		open("en", 3);

		// The probe results set the initial page size, and page one of spread 0 takes that width.
		assertTrue(reader.getInitialScaleWidth() > 0 && reader.getInitialScaleHeight() > 0);
		assertEquals(reader.getInitialScaleWidth(), spread(0).getView().findViewById(R.id.webViewPageOne).getLayoutParams().width);
		// Three pages make two spreads: page 1 alone, with the cover's second page hidden, then
		// pages 2 and 3.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("file://" + pages + "p1.xhtml", shown(0, R.id.webViewPageOne));
		assertNull(shown(0, R.id.webViewPageTwo));
		assertEquals("file://" + pages + "p2.xhtml", shown(1, R.id.webViewPageOne));
		assertEquals("file://" + pages + "p3.xhtml", shown(1, R.id.webViewPageTwo));
	}

	@Test
	public void aBookWithAnEmptyTableOfContentsOpensAsFixedLayout() throws Exception {
		// A static flag, set back here to the value a reflowable book leaves.
		Common.itIsFixedLayoutEpub = false; // as after a reflowable book
		emptyToc = true;
		open("en", 3);

		// Even with no TOC entries, the book opens in the pager with its two spreads.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void arabicBookReadsEachSpreadRightToLeft() throws Exception {
		open("ar", 4);
		// Moving to spread 2 makes the pager create that spread's fragment and its neighbours.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();

		// Spread 1 shows page 3 in the first view and page 2 in the second, the reverse of an
		// English book. The last page, 4, takes the second view beside the dummy.
		assertEquals("file://" + pages + "p3.xhtml", shown(1, R.id.webViewPageOne));
		assertEquals("file://" + pages + "p2.xhtml", shown(1, R.id.webViewPageTwo));
		assertEquals("file:///android_asset/dummy-page.html", shown(2, R.id.webViewPageOne));
		assertEquals("file://" + pages + "p4.xhtml", shown(2, R.id.webViewPageTwo));
	}

	@Test
	public void oddLastPageIsPairedWithTheBlankPage() throws Exception {
		open("en", 4);
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();

		// Four pages give three spreads: page 1 alone, pages 2 and 3, then page 4 with the dummy
		// page.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("file://" + pages + "p4.xhtml", shown(2, R.id.webViewPageOne));
		assertEquals("file:///android_asset/dummy-page.html", shown(2, R.id.webViewPageTwo));
		// Opening the asset fails the test if the dummy page is not packaged.
		library.getAssets().open("dummy-page.html").close();
	}

	@Test
	public void twoPageBookOpens() throws Exception {
		open("en", 2);

		assertEquals(2, pager.getAdapter().getCount());
		// Two pages give page 1 alone, then page 2 beside the dummy.
		assertEquals("file://" + pages + "p2.xhtml", shown(1, R.id.webViewPageOne));
		assertEquals("file:///android_asset/dummy-page.html", shown(1, R.id.webViewPageTwo));
	}

	@Test
	public void pinchZoomsAndPansWhilePagingStops() throws Exception {
		open("en", 3);
		// Spreading the fingers from 180 to 300 px zooms the cover spread in.
		pinch(180, 300);
		DoublePageFragment cover = spread(0);
		assertTrue(cover.isZoomed());

		View page = cover.getView().findViewById(R.id.container);
		// A drag on the zoomed spread pans its container instead of turning the page. A swipe
		// while zoomed also keeps spread 0.
		touch(MotionEvent.ACTION_DOWN, 250, 200);
		touch(MotionEvent.ACTION_MOVE, 200, 180);
		touch(MotionEvent.ACTION_MOVE, 150, 160);
		touch(MotionEvent.ACTION_UP, 150, 160);
		assertTrue(page.getScrollX() > 0 && page.getScrollY() > 0);
		swipeLeft();
		assertEquals(0, pager.getCurrentItem());

		// Pinching back to 180 ends the zoom and resets the pan, after which a swipe turns to
		// spread 1.
		pinch(300, 180);
		assertFalse(cover.isZoomed());
		assertEquals(0, page.getScrollX());
		swipeLeft();
		assertEquals(1, pager.getCurrentItem());

		// One zoom step on spread 1 with height factor 1.4 is expected to widen its first page by
		// 10 px over the initial width.
		reader.setZoomHeightFactor(1.4);
		spread(1).pinchZoom(1);
		assertEquals(reader.getInitialScaleWidth() + 10, spread(1).getView().findViewById(R.id.webViewPageOne).getLayoutParams().width);
	}

	@Test
	public void thumbnailStripShowsEverySpreadAndATapOpensOne() throws Exception {
		open("en", 3);
		// Runs the thumbnail tasks that open() left queued.
		runTasks();
		// A tap in the middle of the page shows the thumbnail strip.
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		touch(MotionEvent.ACTION_UP, 160, 200);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.rvThumbnailViewContainer).getVisibility());

		HorizontalListView strip = (HorizontalListView) reader.findViewById(R.id.hlvThumbnailView);
		// The strip holds one thumbnail per spread.
		assertEquals(2, strip.getChildCount());
		int[] at = new int[2];
		strip.getChildAt(1).getLocationInWindow(at);
		touch(MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
		touch(MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
		idle();
		assertEquals(1, pager.getCurrentItem());
		// The thumbnail of spread 1 is written under the book's pages folder.
		assertTrue(new File(pages + "thumbnails/1.thump").exists());
	}

	@Test
	public void thumbnailsStopWhenTheStripCannotBeDrawn() throws Exception {
		open("en", 3);
		View container = reader.findViewById(R.id.llThumbnailContainer);
		// With a zero-width container the strip cannot be drawn. Within three tasks the queue must
		// empty, and no thumbnail may be written.
		container.getLayoutParams().width = 0;
		container.requestLayout();
		for (int i = 0; i < 3 && !tasks.isEmpty(); i++) {
			tasks.remove(0).run();
			idle();
		}
		assertTrue(tasks.isEmpty());
		assertFalse(new File(pages + "thumbnails/0.thump").exists());
	}

	@Test
	public void readAloudPlaysAndPausesThePageAudio() throws Exception {
		open("en", 3);
		View readAloud = reader.findViewById(R.id.ivReadAload);
		readAloud.performClick();

		// Read-aloud asks page one of the shown spread to play its audio and flips the tag to
		// "pause".
		assertEquals("javascript:(function(){PlayAudio();})()", shadowOf((WebView) spread(0).getView().findViewById(R.id.webViewPageOne)).getLastLoadedUrl());
		assertEquals("pause", readAloud.getTag());
		readAloud.performClick();
		assertEquals("play", readAloud.getTag());

		// With the reader's read-aloud state set, a click is expected to leave the tag at "play".
		reader.setReadAloudState(true);
		readAloud.performClick();
		assertEquals("play", readAloud.getTag());
	}
}
