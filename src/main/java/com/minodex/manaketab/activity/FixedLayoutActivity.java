/*
 * Shows a fixed-layout book as two-page spreads in a swipeable pager, with a thumbnail strip and a
 * read-aloud button. On create, two hidden probe web views load the first content page, and
 * KnowInitialScaleAsync checks every 3 seconds until both report loaded. It then derives page
 * sizes from the screen and container, sizes the thumbnail views, attaches the spread adapter and
 * loads thumbnails, either from a cache directory or by rendering each spread, capturing it and
 * chaining to the next. Every touch reaches a tap/scroll detector and a pinch detector, which zoom
 * or pan the current fragment and toggle the header and thumbnail strip. The code shares the TOC
 * list and contents path from Common, plus boolThumbnailVisibility, currentScaleSize and the
 * static doublePageFragment.
 */
package com.minodex.manaketab.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minodex.manaketab.bean.ContentBean;
import com.minodex.manaketab.customviews.CustomViewPager;
import com.minodex.manaketab.customviews.HorizontalListView;
import com.minodex.manaketab.fragment.DoublePageFragment;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FixedLayoutActivity extends FragmentActivity {
	private ImageView ivBack, ivReadAloud;
	private HorizontalListView hlvThumbnailView;
	/**
	 * The probe pair is used only to learn when the first page has loaded; the thumbnail pair
	 * renders the spreads that are captured as strip images.
	 */
	private WebView webViewInitialScaleFinderOne, webViewInitialScaleFinderTwo;
	private WebView webViewThumbnailOne, webViewThumbnailTwo;
	/**
	 * Set only by the probe views' onPageFinished callbacks and polled by KnowInitialScaleAsync;
	 * nothing shown here clears them again.
	 */
	private boolean boolPageOneLoaded, boolPageTwoLoaded;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private LinearLayout llInitialScaleContainer, llThumbnailContainer;
	/**
	 * Zero until KnowInitialScaleAsync computes them, then 95% of the derived page size; exposed
	 * through getInitialScaleWidth and getInitialScaleHeight.
	 */
	private int initialWebViewWidth, initialWebViewHeight;
	/**
	 * Static and overwritten on every pinch, scroll and read-aloud tap with the fragment found at
	 * the pager's current position, so it holds whichever spread was looked up last.
	 */
	public static DoublePageFragment doublePageFragment;
	private CustomViewPager customViewPager;
	private DoublePageAdapter doublePageAdapter;
	/**
	 * Starts at 0, but the first pinch clamps it into the range 1 to 3, and it stays there
	 * afterwards; it is shared across spreads rather than kept per page.
	 */
	private float currentScaleSize;
	private ProgressBar pbLoadBookProgress;
	private RelativeLayout rvThumbnailViewContainer, rvFixedlayoutHeader;
	private ThumbnailListAdapter thumbnailListAdapter;
	/**
	 * True while the header and thumbnail strip are shown; the tap handler turns paging off for
	 * that time.
	 */
	private boolean boolThumbnailVisibility;
	/**
	 * Only set and read through the accessors below.
	 */
	private double zoomHeightFactor;

	/*===========================================================================================================================
												INITIALIZATION PART
	============================================================================================================================ */

	public double getZoomHeightFactor() {
		return zoomHeightFactor;
	}

	public void setZoomHeightFactor(double zoomHeightFactor) {
		this.zoomHeightFactor = zoomHeightFactor;
	}

	/**
	 * Makes the strip redraw from arrListThumbnails, for example after bitmaps are added.
	 */
	public void updateThumbnailStatus() {
		thumbnailListAdapter.notifyDataSetChanged();
	}

	private TextView tvBookTitle;
	/**
	 * Filled in startLoadingProcess, in the order of Common.bookContents, so each index here
	 * matches that list.
	 */
	private String chapterIDs[];

	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside the book contents.
	 */
	public String getChapterId(int index) {
		return chapterIDs[index];
	}

	/**
	 * state is a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setReadAloud(int state) {
		ivReadAloud.setVisibility(state);
	}

	/**
	 * Updating the tag keeps the read-aloud click handler's play/pause branch in step with
	 * playback started or stopped elsewhere.
	 */
	public void setReadAloudState(boolean playing) {
		if(playing) {
			ivReadAloud.setTag("pause");
			ivReadAloud.setImageResource(R.drawable.pause_blue);

		} else {
			ivReadAloud.setTag("play");
			ivReadAloud.setImageResource(R.drawable.play_blue);
		}
	}

	public void setSwipe(boolean state) {
		customViewPager.setPagingEnabled(state);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedlayout);
		initUI();
		actionUI();
		// initUI must run first because the task's onPostExecute uses the views and adapter it
		// creates.
		new KnowInitialScaleAsync().execute();
		// Runs synchronously, so chapterIDs is filled long before the 3 second task can attach the
		// adapter.
		startLoadingProcess();
	}

	/*===========================================================================================================================
												DISPATCH TOUCH EVENTS
	============================================================================================================================ */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// Children get the event first; the detectors then see every event whether or not a
			// child consumed it, so taps and pinches on pages still toggle chrome and zoom.
			super.dispatchTouchEvent(ev);
			gestureDetector.onTouchEvent(ev);
			scaleGestureDetector.onTouchEvent(ev);
			ev.getAction();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The return value is always false, whatever the children or detectors reported.
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		ivReadAloud = (ImageView) findViewById(R.id.ivReadAload);
		// Zero marks the page size as not yet computed.
		initialWebViewHeight = initialWebViewWidth = 0;
		ivBack = (ImageView) findViewById(R.id.ivBack);

		tvBookTitle = (TextView) findViewById(R.id.tvBookTitle);
		// Shows the "bookname" preference, or "Unknown" when it is not set.
		tvBookTitle.setText(AELUtil.getPreference(getThis(), "bookname", "Unknown"));


		webViewThumbnailOne = (WebView) findViewById(R.id.webViewThumbnailOne);
		webViewThumbnailTwo = (WebView) findViewById(R.id.webViewThumbnailTwo);

		webViewInitialScaleFinderOne = (WebView) findViewById(R.id.webViewInitialScaleFinderOne);
		webViewInitialScaleFinderTwo = (WebView) findViewById(R.id.webViewInitialScaleFinderTwo);

		// Overview mode, a wide viewport and an initial scale of 1 together make the whole page
		// fit the view zoomed out.
		webViewInitialScaleFinderOne.getSettings().setLoadWithOverviewMode(true);
		webViewInitialScaleFinderOne.getSettings().setUseWideViewPort(true);

		webViewInitialScaleFinderTwo.getSettings().setLoadWithOverviewMode(true);
		webViewInitialScaleFinderTwo.getSettings().setUseWideViewPort(true);

		webViewInitialScaleFinderOne.setInitialScale(1);
		webViewInitialScaleFinderTwo.setInitialScale(1);

		webViewInitialScaleFinderOne.setHorizontalScrollBarEnabled(false);
		webViewInitialScaleFinderOne.setVerticalScrollBarEnabled(false);
		webViewInitialScaleFinderTwo.setHorizontalScrollBarEnabled(false);
		webViewInitialScaleFinderTwo.setVerticalScrollBarEnabled(false);

		// Returning true consumes every touch, so these views cannot be scrolled or zoomed by the
		// user.
		webViewInitialScaleFinderOne.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		webViewInitialScaleFinderTwo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		/* Thumbnail part. */

		webViewThumbnailOne.getSettings().setLoadWithOverviewMode(true);
		webViewThumbnailOne.getSettings().setUseWideViewPort(true);

		webViewThumbnailTwo.getSettings().setLoadWithOverviewMode(true);
		webViewThumbnailTwo.getSettings().setUseWideViewPort(true);

		webViewThumbnailOne.setInitialScale(1);
		webViewThumbnailTwo.setInitialScale(1);

		webViewThumbnailOne.setHorizontalScrollBarEnabled(false);
		webViewThumbnailOne.setVerticalScrollBarEnabled(false);
		webViewThumbnailTwo.setHorizontalScrollBarEnabled(false);
		webViewThumbnailTwo.setVerticalScrollBarEnabled(false);

		webViewThumbnailOne.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		webViewThumbnailTwo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Each probe flags its own load; the layout step needs both flags set.
		webViewInitialScaleFinderOne.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				boolPageOneLoaded = true;
			}
		});

		webViewInitialScaleFinderTwo.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				boolPageTwoLoaded = true;
			}
		});

		// Both probes load TOC entry 0, so the TOC must be non-empty here or get(0) throws.
		webViewInitialScaleFinderOne.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(0).getValue());
		webViewInitialScaleFinderTwo.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(0).getValue());

		llInitialScaleContainer = (LinearLayout) findViewById(R.id.llInitialScaleContainer);
		llThumbnailContainer = (LinearLayout) findViewById(R.id.llThumbnailContainer);
		gestureDetector = new GestureDetector(this, new ZoomedScrollDetector());
		scaleGestureDetector = new ScaleGestureDetector(this, new PinchZoomDetector());

		pbLoadBookProgress = (ProgressBar) findViewById(R.id.pLoadBookProgress);
		rvThumbnailViewContainer = (RelativeLayout) findViewById(R.id.rvThumbnailViewContainer);
		rvFixedlayoutHeader = (RelativeLayout) findViewById(R.id.rvFixedlayoutHeader);
		hlvThumbnailView = (HorizontalListView) findViewById(R.id.hlvThumbnailView);
		thumbnailListAdapter = new ThumbnailListAdapter(this);
		hlvThumbnailView.setAdapter(thumbnailListAdapter);
		customViewPager = (CustomViewPager) findViewById(R.id.customeViewPager);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Thumbnail i is spread i, so the clicked position maps directly to a pager page.
		hlvThumbnailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
				customViewPager.setCurrentItem(position);
			}
		});
		// Created here but attached to the pager only after the page size is known.
		doublePageAdapter = new DoublePageAdapter(getSupportFragmentManager());
	}

	private void actionUI() {
		ivReadAloud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag records the state the button switches to; "play" starts read-aloud in
				// the current fragment, once the pager has its spreads.
				if(ivReadAloud.getTag().equals("play") && customViewPager.getAdapter() != null) {
					ivReadAloud.setTag("pause");
					ivReadAloud.setImageResource(R.drawable.pause_icon);
					// The lookup can only succeed after the pager has created the current
					// fragment, which the adapter check above makes likely.
					doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
					doublePageFragment.playReadAloud();
				} else if(ivReadAloud.getTag().equals("pause")) {
					ivReadAloud.setTag("play");
					// Pauses the overlay media player only if one has been assigned.
					if(overlaymp != null) {
						overlaymp.pause();
					}
					ivReadAloud.setImageResource(R.drawable.play_icon);
				}
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { getThis().finish(); }
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getThis().finish();
	}

	private FixedLayoutActivity getThis() {
		return this;
	}

	public int getInitialScaleWidth() {
		return initialWebViewWidth;
	}

	public void setInitialScaleWidth(int initialScaleWidth) {
		this.initialWebViewWidth = initialScaleWidth;
	}

	public int getInitialScaleHeight() {
		return this.initialWebViewHeight;
	}

	public void setInitialScaleHeight(int initialScaleHeight) {
		this.initialWebViewHeight = initialScaleHeight;
	}

	/*===========================================================================================================================
												Pinch Zoom Detection
	============================================================================================================================ */

	class PinchZoomDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Only the direction of the scale factor counts: each onScale step adds or removes
			// 0.15, then the result is clamped to 1 to 3. Example: from 1.0, ten widening steps
			// give 2.5, and two more give 2.8, then 3.1 clamped to 3.
			float scaledSize = detector.getScaleFactor();
			if(scaledSize > 1) {
				scaledSize = 0.15f;
			} else {
				scaledSize = -0.15f;
			}

			currentScaleSize += scaledSize;

			if(currentScaleSize < 1) {
				currentScaleSize = 1;
			}

			if(currentScaleSize > 3) {
				currentScaleSize = 3;
			}

			// The fragment is looked up again each step because the pager may have moved since the
			// last gesture.
			doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());

			if(Common.CURRENT_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
				doublePageFragment.setCurrentScale(currentScaleSize);
				// While zoomed, paging is off so drags pan the page instead of turning it; once
				// back at the base scale, paging returns and the fragment is reset.
				if(doublePageFragment.isZoomed()) {
					customViewPager.setPagingEnabled(false);
				} else {
					customViewPager.setPagingEnabled(true);
					doublePageFragment.initialState();
				}
			}

			// A pinch always hides the header and strip if they are showing.
			if(boolThumbnailVisibility) {
				boolThumbnailVisibility = false;
				rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
				rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
			}
			return super.onScale(detector);
		}
	}

	private class ZoomedScrollDetector implements GestureDetector.OnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Each single tap flips the chrome; paging is disabled while it is visible and
			// re-enabled when it is hidden.
			if(boolThumbnailVisibility) {
				boolThumbnailVisibility = false;
				rvThumbnailViewContainer.setVisibility(View.INVISIBLE);
				customViewPager.setPagingEnabled(true);
				rvFixedlayoutHeader.setVisibility(View.INVISIBLE);
			} else {
				boolThumbnailVisibility = true;
				rvThumbnailViewContainer.setVisibility(View.VISIBLE);
				customViewPager.setPagingEnabled(false);
				rvFixedlayoutHeader.setVisibility(View.VISIBLE);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) { }

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) {
			// GestureDetector reports distance as previous minus current position; it is truncated
			// to int and used for panning only while the fragment is zoomed.
			doublePageFragment = (DoublePageFragment) doublePageAdapter.getActiveFragment(customViewPager, customViewPager.getCurrentItem());
			if(Common.CURRENT_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB)
				if(doublePageFragment.isZoomed())
					doublePageFragment.scrollZoomedView((int)distanceX, (int)distanceY);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) { }

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	}

	/*===========================================================================================================================
												FixedLayout/EpubBooks Double Page Viwer
	============================================================================================================================ */

	private class KnowInitialScaleAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before each wait so a stale size is never read as final.
			initialWebViewHeight = initialWebViewWidth = 0;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The wait runs off the UI thread; the load flags are checked after it in
				// onPostExecute.
				Thread.sleep(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The layout only runs when both probe pages reported onPageFinished within the 3
			// second wait; otherwise it waits again.
			if(boolPageOneLoaded && boolPageTwoLoaded) {

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


				int pageHeight = 0, pageWidth = 0;
				// Page width in landscape: container aspect applied to screen height. Example:
				// container 1000x800, screen 1280x800 gives 800/800*500 = 500.
				pageWidth = (int) (displaymetrics.heightPixels / (float)llInitialScaleContainer.getHeight() * ((llInitialScaleContainer.getWidth()  / 2.00f)));
				// The screen height becomes the page's vertical extent.
				pageHeight = displaymetrics.heightPixels;

				// If two pages are wider than the screen, both dimensions shrink by the truncated
				// overflow percentage. Example: pageWidth 700, screen 1280x800: 1400/1280 gives
				// 109, so 9%; width (1400 - 115.2) truncated to 1284, then /2 gives 642; height
				// 800 - 72 gives 728.
				if(pageWidth * 2  > displaymetrics.widthPixels) {
					int deductionPercentage = (int) ((pageWidth * 2 / (float) displaymetrics.widthPixels) * 100) - 100;
					pageWidth = (int) ((pageWidth * 2) - ((float) displaymetrics.widthPixels * deductionPercentage / 100f)) / 2;
					pageHeight = (int) (pageHeight - ((float) displaymetrics.heightPixels * deductionPercentage / 100f));
				}

				// Fragments use 95% of the page size; the thumbnail views below use 50%.
				initialWebViewWidth = pageWidth * 95 / 100;
				initialWebViewHeight = pageHeight * 95 / 100;

				// The same LayoutParams object is given to both thumbnail views, so they stay the
				// same size.
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) webViewThumbnailOne.getLayoutParams();
				params.width = pageWidth * 50 / 100;
				params.height = pageHeight * 50 / 100;
				webViewThumbnailOne.setLayoutParams(params);
				webViewThumbnailTwo.setLayoutParams(params);
				webViewThumbnailOne.invalidate();
				webViewThumbnailTwo.invalidate();
				// Entries 1 and 2 are loaded only when the TOC has that many pages.
				if(Common.arrFixedLayoutTOC.size() > 1)
					webViewThumbnailOne.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(1).getValue());
				if(Common.arrFixedLayoutTOC.size() > 2)
					webViewThumbnailTwo.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(2).getValue());

				// Attaching the adapter only now means the fragments are created after the initial
				// width and height are set.
				pbLoadBookProgress.setVisibility(View.INVISIBLE);
				customViewPager.setAdapter(doublePageAdapter);
				loadThumbnails();
			} else if(!isFinishing()) {
				// Starts another 3 second wait, unless the activity is closing.
				new KnowInitialScaleAsync().execute();
			}
		}
	}
	
	/**
	 * Spread 0 holds page 0 alone, and spread i holds pages 2i-1 and 2i.
	 */
	public static class DoublePageAdapter extends FragmentPagerAdapter {
		private FragmentManager fManager;

		public DoublePageAdapter(FragmentManager fManager) {
			super(fManager);
			this.fManager = fManager;
		}
		@Override
		public int getCount() {
			// Example: 5 pages give 3 spreads (0; 1,2; 3,4); 4 pages also give 3 (0; 1,2; 3).
			return Common.arrFixedLayoutTOC.size() / 2 + 1;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment with the position's tag exists
			// yet; the fragment learns which spread it shows from the index.
			DoublePageFragment currentFragment = new DoublePageFragment();
			currentFragment.setPageIndex(position);
			return currentFragment;
		}

		/**
		 * Looks up the fragment by the tag FragmentPagerAdapter assigns; findFragmentByTag returns
		 * null if that position has not been created.
		 */
		public Fragment getActiveFragment(ViewPager container, int position) {
			String name = makeFragmentName(container.getId(), position);
			return fManager.findFragmentByTag(name);
		}

		private static String makeFragmentName(int viewId, int index) {
			return "android:switcher:" + viewId + ":" + index;
		}
	}

	/*===========================================================================================================================
												FixedLayout Thumbnail Generator
	============================================================================================================================ */

	private ArrayList<Bitmap> arrListThumbnails = new ArrayList<Bitmap>();
	/**
	 * Next spread to capture; shared by the chain of ThumbnailCreatorAsync tasks and advanced only
	 * after a successful capture.
	 */
	private int thumbnailIndex;

	/**
	 * The bitmap has the container's current size, so Bitmap.createBitmap throws if the container
	 * has not been laid out with a non-zero size.
	 */
	public Bitmap getBitmapFromView() {
		Bitmap returnedBitmap = Bitmap.createBitmap(llThumbnailContainer.getWidth(), llThumbnailContainer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = llThumbnailContainer.getBackground();
		if (bgDrawable!=null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		llThumbnailContainer.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * mkdir creates only the last directory level, and an existing file is never overwritten; for
	 * PNG the quality value 70 has no effect.
	 */
	private void storeBitmap(File storeFile, Bitmap bitmap) {
		try {
			if(!storeFile.getParentFile().exists())
				storeFile.getParentFile().mkdir();

			if(!storeFile.exists()) {
				FileOutputStream fos = new FileOutputStream(storeFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadThumbnails() {
		try {
			File file = new File(Common.strFixedLayoutContentsPath + "/thumbnails");
			// The cache counts as valid only when it holds exactly one file per spread; otherwise
			// every thumbnail is rendered again from index 0.
			if(file.isDirectory()) {
				File thumbnails[] = file.listFiles();
				if(thumbnails.length == Common.arrFixedLayoutTOC.size() / 2 + 1) {
					// Files are then read by name, 0.thump up to n-1.thump, not in listFiles
					// order; decodeFile gives null for a missing name.
					String thumbnailPath = thumbnails[0].getParent() + File.separator;

					for(int count = 0; count < thumbnails.length; count++) {
						arrListThumbnails.add(BitmapFactory.decodeFile(thumbnailPath + count + ".thump"));
					}
					thumbnailListAdapter.notifyDataSetChanged();
				} else {
					new ThumbnailCreatorAsync().execute();
				}
			} else {
				new ThumbnailCreatorAsync().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ThumbnailCreatorAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// For a bookLang containing "en", the left view shows page 2i-1 and the right shows
			// 2i, and spread 0 shows page 0 on the right; otherwise the sides are swapped for
			// right-to-left reading.
			if(AELUtil.getPreference(FixedLayoutActivity.this, "bookLang", "en").contains("en")) {
				if(thumbnailIndex == 0) {
					webViewThumbnailOne.setVisibility(View.INVISIBLE);
					webViewThumbnailTwo.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(0).getValue());
				} else {
					// Each side loads only if its page exists. Example: 4 pages, spread 2: page 3
					// is shown, and the partner page 4 is hidden because 3 < 4 is not true.
					if(thumbnailIndex * 2 - 1 < Common.arrFixedLayoutTOC.size()) {
						webViewThumbnailOne.setVisibility(View.VISIBLE);
						webViewThumbnailOne.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get((thumbnailIndex * 2) -1).getValue());
					} else {
						webViewThumbnailOne.setVisibility(View.INVISIBLE);
					}

					if(Common.arrFixedLayoutTOC.size() - 1 >= thumbnailIndex * 2) {
						webViewThumbnailTwo.setVisibility(View.VISIBLE);
						webViewThumbnailTwo.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(thumbnailIndex * 2).getValue());
					} else {
						webViewThumbnailTwo.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if(thumbnailIndex == 0) {
					webViewThumbnailOne.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(0).getValue());
					webViewThumbnailTwo.setVisibility(View.INVISIBLE);
				} else {
					webViewThumbnailOne.setVisibility(View.VISIBLE);
					if(thumbnailIndex * 2 - 1 < Common.arrFixedLayoutTOC.size()) {
						webViewThumbnailTwo.setVisibility(View.VISIBLE);

						webViewThumbnailTwo.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get((thumbnailIndex * 2) -1).getValue());
					} else {
						webViewThumbnailTwo.setVisibility(View.INVISIBLE);
					}

					if(Common.arrFixedLayoutTOC.size() - 1 >= thumbnailIndex * 2) {
						webViewThumbnailOne.setVisibility(View.VISIBLE);
						webViewThumbnailOne.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(thumbnailIndex * 2).getValue());
					} else {
						webViewThumbnailOne.setVisibility(View.INVISIBLE);
					}
				
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits for the web views loaded in onPreExecute to render before onPostExecute
				// captures them on the UI thread.
				Thread.sleep(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Captures whatever the thumbnail container shows after the wait; a page that has
				// not finished rendering is captured as it is.
				Bitmap bitmap = getBitmapFromView();
				arrListThumbnails.add(bitmap);
				// The file name is the spread index, which matches the names loadThumbnails reads
				// back.
				storeBitmap(new File(Common.strFixedLayoutContentsPath + "thumbnails" + File.separator + thumbnailIndex +  ".thump"), bitmap);
				thumbnailIndex++;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed capture ends the chain instead of repeating the same spread.
				return;
			}
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			thumbnailListAdapter.notifyDataSetChanged();
				// Each successful capture starts the next task until every spread from 0 to size/2
				// has a thumbnail.
				if(thumbnailIndex < Common.arrFixedLayoutTOC.size() / 2 + 1) {
					new ThumbnailCreatorAsync().execute();
				}
			}
	}
	/**
	 * The count follows arrListThumbnails, so the strip grows as each spread is captured.
	 */
	public class ThumbnailListAdapter extends BaseAdapter {
		Context context;
		public ThumbnailListAdapter(Context c){
			context = c;
		}
		public int getCount() {
			return arrListThumbnails.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are read directly from arrListThumbnails in getView, not through getItem or
			// getItemId.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View thumbnailView = mInflater.inflate(R.layout.view_fixedlalyout_thumbnail, null);
			ImageView ivThumbnailImage = (ImageView) thumbnailView.findViewById(R.id.ivThumbnailImage);
			ivThumbnailImage.setImageBitmap(arrListThumbnails.get(position));
			return thumbnailView;
		}
	}
	/*===========================================================================================================================
	ReadAloud Part
============================================================================================================================ */

	private boolean playing;
	/**
	 * URLs of content items whose IDs have an entry in Common.mediaOverlayContents, in book order.
	 */
	private ArrayList<String> mediaUrl = new ArrayList<String>();
	private MediaPlayer overlaymp = null;	
	
	 /**
	  * Walks Common.bookContents once, recording every ID in chapterIDs and collecting the URLs
	  * that have media overlays; any exception is printed and leaves the array partly filled.
	  */
	 public void startLoadingProcess() {
		try {
			chapterIDs = new String[Common.bookContents.size()];
			for(int i = 0; i < Common.bookContents.size(); i++) {
				ContentBean bean = (ContentBean) Common.bookContents.get(i);
				System.out.println(bean.getID() + " - " + bean.getURL());
				if(Common.mediaOverlayContents.containsKey(bean.getID())) {
					mediaUrl.add(bean.getURL());
				}
				chapterIDs[i] = bean.getID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
