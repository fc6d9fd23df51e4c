/*
 * Feeds the side menu of PDFReaderActivity, with brightness and share groups laid out as in the
 * MuPDF menu. A fourth sync group is added when the stored "bookType" is "cloud". Group 1 shows a
 * brightness SeekBar tied to the activity window and the saved "brightness" float. Group 3 lists
 * sync choices and ticks the one whose index matches the stored "SYNC_ANNOTATION" value; the
 * remaining groups show plain text rows. Headers get icons by position and a dark background when
 * expanded and selected. The context must be a PDFReaderActivity for the brightness row's cast to
 * succeed.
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

import com.minodex.manaketab.activity.PDFReaderActivity;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

public class PDFReaderSlideMenuAdapter extends BaseExpandableListAdapter {

	/************ CustomAdapter Constructor *****************/

	public PDFReaderSlideMenuAdapter(Context context) {

		/*********** Take passed values **********/
		myContext = context;
		preferences = AELUtil.getSharedPrefrenceInstance(myContext);
		
		// A missing "bookType" counts as "cloud", so the sync group is included unless some other
		// type was stored.
		String bookType = AELUtil.getPreference(myContext, "bookType", "cloud");

		if(bookType.equals("cloud")){
		// Row 3 holds the three sync choices, and its child index is what SYNC_ANNOTATION is
		// compared against; a stored 1, for example, ticks the childManual entry.
		arrChildelements = new String[][] { { "" },

		{ "" },
				{ "Facebook", "Twitter" },
                
                {
                    myContext.getResources().getString(R.string.childAuto),
                    myContext.getResources().getString(R.string.childManual),
                    myContext.getResources().getString(R.string.childNever)
                },

		};
		
		}else{
			// Non-cloud books get only three rows, so there is no row 3 of sync choices.
			arrChildelements = new String[][] { { "" },

					{ "" },
					{ "Facebook", "Twitter" },
					};
		}

	}

	/************* CustomAdapter Variables declarations *****************/
	private Context myContext;

	/**
	 * getGroupCount reports this length, 7; the labels start null and are set by the owner.
	 */
	public String[] arrGroupelements = new String[7]; // names of the groups

  private SharedPreferences preferences;

	public final String[][] arrChildelements;
	private int selectedGroup;
	/**
	 * Shared level on the 0.0 to 1.0 scale: onProgressChanged updates it and onStopTrackingTouch
	 * saves it. It stays 0.3 until the first progress change.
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
			// Throws ClassCastException if the adapter was built with a context of another type.
			final PDFReaderActivity pdfReader = (PDFReaderActivity) myContext;
			itemview = inflater.inflate(R.layout.dialog_brightness, null);

			final SeekBar seekbar = (SeekBar) itemview
					.findViewById(R.id.seekBar1);
			seekbar.setMax(100);
			WindowManager.LayoutParams params = pdfReader.getWindow().getAttributes();
			// The saved level comes first, with the window's current screenBrightness as the
			// fallback; a stored 0.55 becomes progress 55.
			float bright = preferences.getFloat("brightness",
					params.screenBrightness);
			int progressvalue = (int) (bright * 100);
			// Set before the listener is attached so that it does not fire onProgressChanged.
			seekbar.setProgress(progressvalue);

			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putFloat("brightness", backLightValue);
					// The level is saved only when the touch is released, so dragging changes the
					// window without writing preferences on each step.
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

					// The float cast keeps the fraction: progress 80 gives 0.8, whereas 80 / 100
					// in integers would be 0.
					backLightValue = (float) progress / 100;

					WindowManager.LayoutParams params = pdfReader.getWindow()
							.getAttributes();
					params.screenBrightness = backLightValue;
					// Reapplying the attributes is what makes the window use the new level.
					pdfReader.getWindow().setAttributes(params);

				}
			});

		} else {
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
            
            // Only the sync group shows a selection. Its tick marks the stored option, and the
            // default 0 means the first choice is ticked when nothing is saved.
            if(groupPosition == 3)
            {
                int syncOption = AELUtil.getPreference(myContext, "SYNC_ANNOTATION", 0);

                if(syncOption == childPosition) {
                    seletedtick.setVisibility(View.VISIBLE);
                }

            }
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
		// The case 3 icon is set whenever position 3 is drawn, whether or not the cloud-only sync
		// row exists.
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
		case 3:
			iv.setImageResource(R.drawable.ic_sync);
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
