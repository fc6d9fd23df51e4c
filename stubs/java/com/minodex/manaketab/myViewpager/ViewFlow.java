// Replaces the third-party ViewFlow (a side-scrolling row of views) with only what the app
// names: the view type and the listener told of the view switched to.
package com.minodex.manaketab.myViewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * This is a HorizontalScrollView, where the library's ViewFlow is an AdapterView.
 */
public class ViewFlow extends HorizontalScrollView {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
