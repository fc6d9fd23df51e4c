/*
 * Feeds the reader slide menu for MuPDFActivity, with three groups whose labels the owner writes
 * into arrGroupelements. Group 1 renders a single brightness SeekBar that starts at the saved
 * "brightness" float and applies every move straight to the activity window. It saves the last
 * level when the touch ends. The other groups render plain text rows from arrChildelements with
 * the tick and toggle hidden. Headers get a fixed icon per position and a dark background when
 * expanded and equal to the value from setSelectedGroup. The context must be a MuPDFActivity,
 * because the brightness row casts it.
 */
package com.minodex.manaketab.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minodex.manaketab.sideload.MuPDFActivity;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

/**
 * Reader side menu: group 0 is the first group, group 1 holds a brightness slider, and group 2
 * lists share targets. The group array has a slot for each of the 3 child rows.
 */
public class MuPDFSlideMenuAdapter extends BaseExpandableListAdapter {

	/************ CustomAdapter Constructor *****************/

	public MuPDFSlideMenuAdapter(Context context) {

		/*********** Take passed values **********/
		myContext = context;
		// Used by the brightness row, which reads the saved level when it is built and writes the
		// level back when a touch ends.
		preferences = AELUtil.getSharedPrefrenceInstance(myContext);
		// Groups 0 and 1 each get one child so they show exactly one row when expanded. For group
		// 1 that row is the slider, so its empty label is never displayed.
		arrChildelements = new String[][] { { "" },

		{ "" },
				{ "Facebook", "Twitter" } };

	}

	/************* CustomAdapter Variables declarations *****************/
	private Context myContext;

	public String[] arrGroupelements = new String[3]; // names of the groups
	private SharedPreferences preferences;

	public final String[][] arrChildelements;
	private int selectedGroup;
	/**
	 * Brightness level on the window's 0.0 to 1.0 scale. onProgressChanged sets it and
	 * onStopTrackingTouch saves it. It is shared by every slider row this adapter builds, and it
	 * stays 0.3 until the first progress change.
	 */
	private float backLightValue = 0.3f;

	public int getSelectedGroup() { // return selected group
		return selectedGroup;
	}

	public void setSelectedGroup(int setposition) { // set selected group
		selectedGroup = setposition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return arrChildelements[groupPosition][childPosition]; // for child name
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View itemview = null;
		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (groupPosition == 1) {
			// Throws ClassCastException if the adapter was built with any other context.
			final MuPDFActivity muPDF = (MuPDFActivity) myContext;
			itemview = inflater.inflate(R.layout.dialog_brightness, null);

			final SeekBar seekbar = (SeekBar) itemview
					.findViewById(R.id.seekBar1);
			seekbar.setMax(100);
			WindowManager.LayoutParams params = muPDF.getWindow().getAttributes();
			// The saved level wins; when none is stored, the window's current screenBrightness is
			// used instead. For example, a stored 0.3 becomes progress 30 on the 0 to 100 bar.
			float bright = preferences.getFloat("brightness",
					params.screenBrightness);
			int progressvalue = (int) (bright * 100);
			// Set before the listener is attached, so this initial position does not run
			// onProgressChanged or change backLightValue.
			seekbar.setProgress(progressvalue);

			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putFloat("brightness", backLightValue);
					// commit writes synchronously, so the saved level is in place before the next
					// render reads it.
					editor.commit();

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (progress >= 15) {
						seekbar.setProgress(progress);
					}

					// The float cast avoids integer division: progress 42 gives 0.42, whereas 42 /
					// 100 would give 0. The level is applied for every progress value, including
					// those under 15.
					backLightValue = (float) progress / 100;

					WindowManager.LayoutParams params = muPDF.getWindow()
							.getAttributes();
					params.screenBrightness = backLightValue;
					// The changed params only reach the window through setAttributes; editing the
					// copied field alone has no visible effect.
					muPDF.getWindow().setAttributes(params);

				}
			});

		} else {
			// Non-slider groups reuse the generic child row with both the tick and the toggle
			// hidden, so they show no selection state.
			itemview = inflater.inflate(R.layout.view_child_row, null);

			TextView tvChildName = (TextView) itemview
					.findViewById(R.id.tvChildName);
			tvChildName.setClickable(false);
			ImageView seletedtick = (ImageView) itemview
					.findViewById(R.id.ivSelectIcon);
			ToggleButton rtlToggle = (ToggleButton) itemview
					.findViewById(R.id.rtlToggle);
			rtlToggle.setVisibility(View.INVISIBLE);
			seletedtick.setVisibility(View.INVISIBLE);
			tvChildName
					.setText(arrChildelements[groupPosition][childPosition]);
		}

		return itemview;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// return number of child for each group

		return arrChildelements[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// return group position

		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		// return number of groups

		return arrGroupelements.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// return group id
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // for
		// inflating
		// group
		// row
		// layout

		View itemview = inflater.inflate(R.layout.view_group_row, null); // for
		// coloring
		// background
		// of
		// selected
		// parent
		// group
		if (isExpanded && getSelectedGroup() == groupPosition) {
			// The highlight applies only while the header is expanded and matches the selected
			// group.
			itemview.setBackgroundColor(Color.parseColor("#252525"));
		}
		TextView tvGroupName = (TextView) itemview
				.findViewById(R.id.tvGroupName);
		tvGroupName.setText(arrGroupelements[groupPosition]);
		ImageView iv = (ImageView) itemview.findViewById(R.id.ivGroupIcon);
		// Positions 0 to 2 cover the three groups; any other position keeps the layout's default
		// icon.
		switch (groupPosition) {

		case 0:
			iv.setImageResource(R.drawable.ic_toc);
			break;
		case 1:
			iv.setImageResource(R.drawable.ic_brightness);
			break;
		case 2:
			iv.setImageResource(R.drawable.ic_share);
			break;
		}
		return itemview;
	}

	@Override
	public boolean hasStableIds() {
		// return id is stable or not

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// if child is selectable or not

		return true;
	}

}
