/*
 * Displays fixed-layout content one entry at a time in a single web view, with each URL built from
 * Common.strFixedLayoutContentsPath plus that entry's value. singlePageNavigation moves
 * currentChapter by one, keeps it within the list's bounds and shows a toast at either end.
 */
package com.minodex.manaketab.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minodex.monaketab.R;
import com.minodex.monaketab.util.Common;

/**
 * Shows one TOC entry at a time. onCreateView loads the entry at pageIndex, and swipes step
 * through currentChapter, which starts there.
 */
public class SinglePageFragment extends Fragment {
    private int pageIndex;
    private WebView webViewPageOne;
    private View singlePage;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Tracks the shown entry separately, so pageIndex keeps the starting entry.
     */
    private int currentChapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        singlePage = inflater.inflate(R.layout.fragment_single_page, container, false);
        initUI();
        currentChapter = getPageIndex();
        webViewPageOne.loadUrl("file://" + Common.strFixedLayoutContentsPath + Common.arrFixedLayoutTOC.get(getPageIndex()).getValue());
        return singlePage;
    }

    public void singlePageNavigation(boolean swipeRight_To_Left) {
        if(swipeRight_To_Left){
            // The increment happens before the size test. With 5 entries at index 4, it becomes 5
            // and fails the test, so it is set back to 4 and the last-page toast shows; from index
            // 3 it loads 4 and also shows that toast.
            if(Common.arrFixedLayoutTOC.size() > ++currentChapter) {
                webViewPageOne.loadUrl("file://" + Common.strFixedLayoutContentsPath
                        + Common.arrFixedLayoutTOC.get(currentChapter).getValue());
                if(currentChapter == Common.arrFixedLayoutTOC.size()-1){
                    Toast.makeText(getActivity(), "It's Last Page", Toast.LENGTH_SHORT).show();
                }
            }else{
                currentChapter = Common.arrFixedLayoutTOC.size()-1;
                Toast.makeText(getActivity(), "It's Last Page", Toast.LENGTH_SHORT).show();
            }
        }else {
            // Mirrors the forward case: stepping below 0 is reset to 0, and reaching 0 loads that
            // entry and shows the first-page toast.
            if(--currentChapter >= 0){
                webViewPageOne.loadUrl("file://"+Common.strFixedLayoutContentsPath+Common.arrFixedLayoutTOC.get(currentChapter).getValue());
                if(currentChapter == 0){
                    Toast.makeText(getActivity(), "It's First Page", Toast.LENGTH_SHORT).show();
                }
            }else{
                currentChapter = 0;
                Toast.makeText(getActivity(), "It's First Page", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void zoomPage(int i) {
    }

    private void initUI() {
        webViewPageOne = (WebView) singlePage.findViewById(R.id.webViewPageOne);
        webViewPageOne.getSettings().setUseWideViewPort(true);
        webViewPageOne.getSettings().setLoadWithOverviewMode(true);
        webViewPageOne.setHorizontalScrollBarEnabled(true);
        webViewPageOne.setVerticalScrollBarEnabled(true);
        webViewPageOne.getSettings().setJavaScriptEnabled(true);
        Display dis = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = dis.getWidth();
        RelativeLayout.LayoutParams newLp = (RelativeLayout.LayoutParams) webViewPageOne.getLayoutParams();
        // Leaves the view 25 px narrower than the display, with its height following the content.
        newLp.width = (screenWidth - 25);
        newLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        webViewPageOne.setLayoutParams(newLp);

    }

}
