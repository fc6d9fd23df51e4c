// Replaces net.londatiga.android.QuickAction: a popup bar of action items in a row, shown over
// an area of a view (the app asks only for orientation 0, a row).
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minodex.monaketab.R;

import java.util.ArrayList;

public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final View mRoot;
	private final ViewGroup mTracks;
	private final ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;

	/**
	 * orientation is ignored and the row layout is always used, while the library's QuickAction
	 * inflates a vertical layout when asked for one.
	 */
	public QuickAction(Context context, int orientation) {
		super(context);
		mContext = context;
		mRoot = LayoutInflater.from(context).inflate(R.layout.popup_horizontal, null);
		mTracks = (ViewGroup) mRoot.findViewById(R.id.tracks);
		setContentView(mRoot);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void addActionItem(ActionItem item) {
		final int pos = mItems.size();
		mItems.add(item);
		TextView title = (TextView) LayoutInflater.from(mContext).inflate(R.layout.action_item_horizontal,
				mTracks, false);
		// Only the title is shown, while the library's items also carry an icon.
		title.setText(item.getTitle());
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemClick(QuickAction.this, pos, mItems.get(pos).getActionId());
				// Every item closes the bar when tapped, unlike the library, where a sticky item
				// leaves it open.
				dismiss();
			}
		});
		mTracks.addView(title);
	}

	public ActionItem getActionItem(int index) {
		return mItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the bar centred over rect (in anchor's coordinates), below it when there is no room
	 * above, with the arrow pointing at it.
	 */
	public void show(View anchor, Rect rect) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect area = new Rect(rect);
		area.offset(location[0], location[1]);
		View up = mRoot.findViewById(R.id.arrow_up);
		View down = mRoot.findViewById(R.id.arrow_down);
		up.setVisibility(View.GONE);
		down.setVisibility(View.VISIBLE);
		mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = mRoot.getMeasuredWidth();
		int height = mRoot.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int x = Math.max(0, Math.min(area.centerX() - width / 2, screenWidth - width));
		boolean above = area.top > height;
		int arrowWidth = down.getMeasuredWidth();
		int margin = Math.max(0, Math.min(area.centerX() - x - arrowWidth / 2, width - arrowWidth));
		((ViewGroup.MarginLayoutParams) up.getLayoutParams()).leftMargin = margin;
		((ViewGroup.MarginLayoutParams) down.getLayoutParams()).leftMargin = margin;
		up.setVisibility(above ? View.GONE : View.VISIBLE);
		down.setVisibility(above ? View.VISIBLE : View.GONE);
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, above ? area.top - height : area.bottom);
	}
}
