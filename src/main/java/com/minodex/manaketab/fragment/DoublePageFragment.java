/*
 * Shows one spread of a fixed-layout book in two web views inside a shared container, picking the
 * files from the shared TOC list Common.arrFixedLayoutTOC by pageIndex. Spread 0 shows only the
 * first entry and hides the second view; later spreads take two consecutive entries, and their
 * order across the two views follows the "bookLang" preference. Zoom works two ways: scaling and
 * scrolling the container as a whole, or resizing both web views in pinchZoom within limits read
 * from the hosting FixedLayoutActivity. setPageIndex has to be called before onCreateView, because
 * loadPage reads the index there, and the hosting activity must be a FixedLayoutActivity or the
 * casts fail.
 */
package com.minodex.manaketab.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minodex.manaketab.activity.FixedLayoutActivity;
import com.minodex.manaketab.customviews.CustomWebView;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

public class DoublePageFragment extends Fragment {

    /**
     * Spread number: 0 is the lone first entry, and n of 1 or more covers TOC entries 2n-1 and 2n,
     * so spread 3 shows entries 5 and 6.
     */
    private int pageIndex;
    private CustomWebView webViewPageOne, webViewPageTwo;
    private LinearLayout llContainer;
    /**
     * True after the menu was last faded in; it starts false, so the first showMenu call fades the
     * menu in.
     */
    private boolean boolMenuState;
    private RelativeLayout rvFixedlayoutMenu;
    private Animation fadeIn = new AlphaAnimation(0, 1);
    private Animation fadeOut = new AlphaAnimation(1, 0);
    /**
     * Height-to-width ratio taken from the activity on each pinchZoom call.
     */
    private double zoomFactor;
    private FixedLayoutActivity activity;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @SuppressLint("NewApi")
    public void setCurrentScale(float scale){
        llContainer.setScaleX(scale);
        llContainer.setScaleY(scale);
    }

    public void scrollZoomedView(int diffX, int diffY) {
        // Scroll offsets add up across calls until initialState puts the container back at 0,0.
        llContainer.scrollBy(diffX, diffY);
        AELUtil.log(llContainer.getScrollX() + "x" + llContainer.getScrollY());
    }

    public void initialState() {
        llContainer.scrollTo(0,0);
    }

    /**
     * Each unit of size changes the width by 10 px, and the result is accepted only within
     * initialScaleWidth to twice that. With an initial width of 600, a current width of 600 and
     * size 5, the new width is 650 and the height is 650 * (zoomFactor - 0.055). Inside the range,
     * swiping is turned off on the activity; outside it, nothing is resized and swiping is turned
     * back on.
     */
    public void pinchZoom(int size) {
        FixedLayoutActivity activity = (FixedLayoutActivity) getActivity();
        zoomFactor = activity.getZoomHeightFactor();
        int initialScaleWidth = activity.getInitialScaleWidth();
        LinearLayout.LayoutParams newLp = (LinearLayout.LayoutParams) webViewPageOne.getLayoutParams();
        int scaleSize = newLp.width + (size * 10);
        if (scaleSize >= initialScaleWidth && scaleSize <= initialScaleWidth * 2) {
            newLp.width = scaleSize;
            newLp.height = (int) (scaleSize * (zoomFactor - 0.055));
            webViewPageOne.setLayoutParams(newLp);
            // The one params object from page one goes to both views, so the two pages always
            // share a size.
            webViewPageTwo.setLayoutParams(newLp);
            webViewPageOne.invalidate();
            webViewPageTwo.invalidate();
            webViewPageOne.reload();
            webViewPageTwo.reload();
            activity.setSwipe(false);
        } else {
            activity.setSwipe(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_double_page, container, false);
        // initUI must run first because loadPage uses the web views it finds.
        initUI(root);
        loadPage();
        return root;
    }

    @SuppressLint("NewApi")
    public float getCurrentScale(){
        return llContainer.getScaleX();
    }

    @SuppressLint("NewApi")
    public boolean isZoomed(){
        // Counts as zoomed only when the scale is strictly above 1, so a scale of exactly 1 reads
        // as not zoomed.
        return (llContainer.getScaleX() > 1) ? true:false;
    }

    public void showMenu() {
        if (boolMenuState) {
            boolMenuState = false;
            // The view's visibility changes only in the animation listeners set in initUI, once
            // the 500 ms fade ends.
            rvFixedlayoutMenu.startAnimation(fadeOut);
        } else {
            boolMenuState = true;
            rvFixedlayoutMenu.startAnimation(fadeIn);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI(View root) {
        activity = (FixedLayoutActivity) getActivity();
        rvFixedlayoutMenu = (RelativeLayout) root.findViewById(R.id.rvFixedlayoutMenu);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rvFixedlayoutMenu.setVisibility(View.VISIBLE);
            }
        });
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rvFixedlayoutMenu.setVisibility(View.INVISIBLE);
            }
        });
        llContainer = (LinearLayout) root.findViewById(R.id.container);
        webViewPageOne = (CustomWebView) root.findViewById(R.id.webViewPageOne);
        webViewPageOne.getSettings().setUseWideViewPort(true);
        webViewPageOne.getSettings().setLoadWithOverviewMode(true);
        webViewPageOne.setHorizontalScrollBarEnabled(false);
        webViewPageOne.setVerticalScrollBarEnabled(false);
        webViewPageOne.getSettings().setSupportZoom(false);
        webViewPageOne.setInitialScale(1);
        webViewPageOne.getSettings().setJavaScriptEnabled(true);
        webViewPageOne.getSettings().setBuiltInZoomControls(false);
        webViewPageTwo = (CustomWebView) root.findViewById(R.id.webViewPageTwo);
        webViewPageTwo.getSettings().setUseWideViewPort(true);
        webViewPageTwo.getSettings().setLoadWithOverviewMode(true);
        webViewPageTwo.setHorizontalScrollBarEnabled(false);
        webViewPageTwo.setVerticalScrollBarEnabled(false);
        webViewPageTwo.setInitialScale(1);
        webViewPageTwo.getSettings().setSupportZoom(false);
        webViewPageTwo.getSettings().setJavaScriptEnabled(true);
        webViewPageTwo.getSettings().setBuiltInZoomControls(false);
        // Returning true consumes every touch, so neither web view scrolls, zooms or follows links
        // on its own.
        webViewPageOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webViewPageTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Starts both views at the activity's initial scale width and height; pinchZoom later
        // grows them from this size.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)webViewPageOne.getLayoutParams();
        lp.width=(((FixedLayoutActivity)getActivity()).getInitialScaleWidth());
        lp.height=(((FixedLayoutActivity)getActivity()).getInitialScaleHeight());
        webViewPageOne.setLayoutParams(lp);
        webViewPageTwo.setLayoutParams(lp);
        webViewPageOne.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        webViewPageTwo.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }



    public void playReadAloud() {
        // Runs PlayAudio in page one's document, so it relies on JavaScript being enabled and on
        // that page defining the function.
        webViewPageOne.loadUrl("javascript:(function(){PlayAudio();})()");
    }

    private void loadPage() {
        // A preference containing "en" (the default) puts entry 2n-1 in page one and 2n in page
        // two; any other value swaps the two views.
        if (AELUtil.getPreference(getActivity(), "bookLang", "en").contains("en")) {
            if (getPageIndex() == 0) {
                webViewPageOne.loadUrl("file://" + Common.strFixedLayoutContentsPath
                        + Common.arrFixedLayoutTOC.get(0).getValue());
                webViewPageTwo.setVisibility(View.GONE);
            } else {
                // A spread loads only if its first entry exists. With 6 entries, spread 3 loads
                // entry 5 and, because 6 > 5, the dummy page; for spread 4, 7 is not below 6, so
                // neither view is loaded.
                if ((getPageIndex() * 2 - 1) < Common.arrFixedLayoutTOC.size()) {
                    webViewPageOne.loadUrl("file://" + Common.strFixedLayoutContentsPath
                            + Common.arrFixedLayoutTOC.get((getPageIndex() * 2) - 1).getValue());
                    if (Common.arrFixedLayoutTOC.size() - 1 >= (getPageIndex() * 2)) {
                        webViewPageTwo.loadUrl("file://" + Common.strFixedLayoutContentsPath
                                + Common.arrFixedLayoutTOC.get((getPageIndex() * 2)).getValue());
                    } else {
                        // A bundled blank asset fills the second slot when the entry count leaves
                        // it empty.
                        webViewPageTwo.loadUrl("file:///android_asset/dummy-page.html");
                    }
                }
            }
        } else {
            if (getPageIndex() == 0) {
                webViewPageOne.loadUrl("file://" + Common.strFixedLayoutContentsPath
                        + Common.arrFixedLayoutTOC.get(0).getValue());
                webViewPageTwo.setVisibility(View.GONE);
            } else {
                if ((getPageIndex() * 2 - 1) < Common.arrFixedLayoutTOC.size()) {
                    webViewPageTwo.loadUrl("file://" + Common.strFixedLayoutContentsPath
                            + Common.arrFixedLayoutTOC.get((getPageIndex() * 2) - 1).getValue());
                    if (Common.arrFixedLayoutTOC.size() - 1 >= (getPageIndex() * 2)) {
                    webViewPageOne.loadUrl("file://" + Common.strFixedLayoutContentsPath
                            + Common.arrFixedLayoutTOC.get((getPageIndex() * 2)).getValue());
                    } else {
                        webViewPageOne.loadUrl("file:///android_asset/dummy-page.html");
                    }
                }
            }
        }
    }

    /**
     * Toasts at spread 0, and whenever the spread's first entry index 2n-1 is at or past the list
     * size, which is the same test loadPage uses to load nothing.
     */
    public void firstLastPageIndication(){
        if (getPageIndex() == 0) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.firstPage), Toast.LENGTH_SHORT).show();
        }
        if ((getPageIndex() * 2 - 1) >= Common.arrFixedLayoutTOC.size()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.lastPage), Toast.LENGTH_SHORT).show();
        }
    }
}
