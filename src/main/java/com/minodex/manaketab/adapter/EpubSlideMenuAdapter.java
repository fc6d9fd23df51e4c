/*
 * Supplies the groups and child rows of the Epub reader's expandable slide menu, and applies
 * several reading settings directly from the rows it builds. The constructor picks one of four
 * child tables by device class (Common.isTablet) and the stored bookType. The four key tables
 * below follow the same layouts, so setChildTickStatus can map a group index to a preference key.
 * getChildView builds live sliders for groups 2 and 3 (brightness and font size) and tick or
 * toggle rows for the rest, and saves changes through AELUtil preferences. The Context passed in
 * must be an EpubReaderActivity, because child views cast it to that class and to Activity.
 */
package com.minodex.manaketab.adapter;

import android.app.Activity;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

/**
 * This adapter class is used to display the top slide menu help in Epub reader
 * with super sub menus and perform operation on these menu.
 */
public class EpubSlideMenuAdapter extends BaseExpandableListAdapter {

	/**
	 * Group labels read by getGroupView. getGroupCount returns this array's length, so with the
	 * initial eight slots only groups 0 to 7 are shown. Later rows of arrChildelements, such as
	 * the RTL/Sleep group, appear only if a caller assigns a longer, filled array.
	 */
	public String[] arrGroupElements = new String[8];
	/**
	 * One row of child labels per group, chosen once in the constructor. Rows 0 to 3 each hold a
	 * single empty string, so search, TOC, brightness and font size each have exactly one child.
	 * For groups 2 and 3 that child is drawn as a slider.
	 */
	public final String[][] arrChildelements;
	
	/**
	 * Last brightness computed in onProgressChanged, kept between 0.1 and 1.0. It starts at 0.3,
	 * which is what onStopTrackingTouch saves if no progress change has happened since
	 * construction.
	 */
	private float backLightValue = 0.3f;
	private Context myContext;
	private SharedPreferences preferences;
	/**
	 * Only stored and returned by the accessors; nothing in this adapter's rendering reads it.
	 */
	private int selectedGroup;

	/**
	 * Preference key per group for the tablet cloud layout, indexed by group position. Its 13
	 * entries line up with the 13 child rows built for that case; index 9 is SYNC_ANNOTATION,
	 * whose row is Auto/Manual/Never.
	 */
	private String[] cloudTable = { "SEARCH", "TOC", "BRIGHTNESS", "FONT_SIZE",
			"FONT_STYLE", "ALIGNMENT", "THEMES", "TRANSITION", "READER_STYLE", "SYNC_ANNOTATION", "SHARE",
			"ADVANCED_SETTING", "ORIENTATION" };
	/**
	 * Tablet layout without cloud: cloudTable minus SYNC_ANNOTATION, so SHARE moves to 9 and
	 * ADVANCED_SETTING to 10, matching the 12 child rows.
	 */
	private String[] sideloadTable = { "SEARCH", "TOC", "BRIGHTNESS",
			"FONT_SIZE", "FONT_STYLE", "ALIGNMENT", "THEMES",
			"TRANSITION", "READER_STYLE", "SHARE", "ADVANCED_SETTING", "ORIENTATION" };
	
	/**
	 * Phone cloud layout: no READER_STYLE entry, so SYNC_ANNOTATION sits at 8 and ADVANCED_SETTING
	 * at 10.
	 */
	private String[] cloudMobile = { "SEARCH", "TOC", "BRIGHTNESS", "FONT_SIZE",
			"FONT_STYLE", "ALIGNMENT", "THEMES", "TRANSITION", "SYNC_ANNOTATION", "SHARE",
			"ADVANCED_SETTING", "ORIENTATION" };
	/**
	 * Phone layout without cloud: drops both READER_STYLE and SYNC_ANNOTATION, leaving 11 keys
	 * with SHARE at 8 and ADVANCED_SETTING at 9.
	 */
	private String[] sideloadMobile = { "SEARCH", "TOC", "BRIGHTNESS",
			"FONT_SIZE", "FONT_STYLE", "ALIGNMENT", "THEMES",
			"TRANSITION", "SHARE", "ADVANCED_SETTING", "ORIENTATION" };

	/**
	 * arrChildelements is final, so the layout chosen here lasts for this adapter's lifetime.
	 * getChildView, getGroupView and setChildTickStatus read bookType again on every call.
	 */
	public EpubSlideMenuAdapter(Context applicationContext) {

		this.myContext = applicationContext;
		// Tablet branches include the READER_STYLE row (Normal/Book) at index 8; phone branches
		// leave it out.
		if (Common.isTablet(myContext)) {
			if (AELUtil.getSharedPrefrenceValue(myContext, "bookType", "cloud")
					.equals("cloud")) {
				// Tablet with cloud books: 13 rows. This is the only layout with both the
				// Normal/Book row and the Auto/Manual/Never row, the latter at index 9.
				this.arrChildelements = new String[][] {
						{ "" },
						{ "" },
						{ "" },
						{ "" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),//8
								"Arial", "Courier New", "Times New Roman",
								"DroidNaskh", "Tahoma", "MitreBD", "Zar" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),//4
								myContext.getResources().getString(
										R.string.childLeft),
								myContext.getResources().getString(
										R.string.childRight),
								myContext.getResources().getString(
										R.string.childJustify) },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),//3
								myContext.getResources().getString(
										R.string.childSepia),
								myContext.getResources().getString(
										R.string.childNight) },
						{ myContext.getResources().getString(R.string.childNone),//2
								myContext.getResources().getString(
										R.string.childPageFade) },
						{ myContext.getResources().getString(
								R.string.childNormal),//2
								myContext.getResources().getString(
										R.string.childBook) },
						{ myContext.getResources().getString(R.string.childAuto),//3
								myContext.getResources().getString(
										R.string.childManual),
								myContext.getResources().getString(
										R.string.childNever) },
						{ "Facebook", "Twitter" },//2
						{ myContext.getResources().getString(R.string.childRTL),
								myContext.getResources().getString(//2
										R.string.childSleep) },
						{ myContext.getResources().getString(R.string.portrait),//3
								myContext.getResources().getString(
										R.string.Landscape),
								myContext.getResources().getString(
										R.string.Auto) } };
			} else {
				// Tablet without cloud: 12 rows and no Auto/Manual/Never row, so Facebook/Twitter
				// is row 9, RTL/Sleep row 10 and orientation row 11.
				this.arrChildelements = new String[][] {
						{ "" },
						{ "" },
						{ "" },
						{ "" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),
								"Arial", "Courier New", "Times New Roman",
								"DroidNaskh", "Tahoma", "MitreBD", "Zar" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),
								myContext.getResources().getString(
										R.string.childLeft),
								myContext.getResources().getString(
										R.string.childRight),
								myContext.getResources().getString(
										R.string.childJustify) },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),
								myContext.getResources().getString(
										R.string.childSepia),
								myContext.getResources().getString(
										R.string.childNight) },
						{ myContext.getResources().getString(R.string.childNone),
								myContext.getResources().getString(
										R.string.childPageFade) },
						{ myContext.getResources().getString(
								R.string.childNormal),
								myContext.getResources().getString(
										R.string.childBook) },
						{ "Facebook", "Twitter" },
						{ myContext.getResources().getString(R.string.childRTL),
								myContext.getResources().getString(
										R.string.childSleep) },
						{ myContext.getResources().getString(R.string.portrait),
								myContext.getResources().getString(
										R.string.Landscape),
								myContext.getResources().getString(
										R.string.Auto) } };
			}
		} 
		else {
			if (AELUtil.getSharedPrefrenceValue(myContext, "bookType", "cloud")
					.equals("cloud")) {
				// Phone with cloud: 12 rows, with Auto/Manual/Never at 8, Facebook/Twitter at 9,
				// RTL/Sleep at 10 and orientation at 11.
				this.arrChildelements = new String[][] {
						{ "" },
						{ "" },
						{ "" },
						{ "" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),//8
								"Arial", "Courier New", "Times New Roman",
								"DroidNaskh", "Tahoma", "MitreBD", "Zar" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),//4
								myContext.getResources().getString(
										R.string.childLeft),
								myContext.getResources().getString(
										R.string.childRight),
								myContext.getResources().getString(
										R.string.childJustify) },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),//3
								myContext.getResources().getString(
										R.string.childSepia),
								myContext.getResources().getString(
										R.string.childNight) },
						{ myContext.getResources().getString(R.string.childNone),//2
								myContext.getResources().getString(
										R.string.childPageFade) },
						{ myContext.getResources().getString(
								R.string.childAuto),//3
								myContext.getResources().getString(
										R.string.childManual),
								myContext.getResources().getString(
										R.string.childNever) },
						{ "Facebook", "Twitter" },//2
						{ myContext.getResources().getString(R.string.childRTL),
								myContext.getResources().getString(//2
										R.string.childSleep) },
						{ myContext.getResources().getString(R.string.portrait),//3
								myContext.getResources().getString(
										R.string.Landscape),
								myContext.getResources().getString(
										R.string.Auto) } };
			} else {
				// Phone without cloud: 11 rows, ending with Facebook/Twitter at 8, RTL/Sleep at 9
				// and orientation at 10.
				this.arrChildelements = new String[][] {
						{ "" },
						{ "" },
						{ "" },
						{ "" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),
								"Arial", "Courier New", "Times New Roman",
								"DroidNaskh", "Tahoma", "MitreBD", "Zar" },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),
								myContext.getResources().getString(
										R.string.childLeft),
								myContext.getResources().getString(
										R.string.childRight),
								myContext.getResources().getString(
										R.string.childJustify) },
						{ myContext.getResources().getString(
								R.string.childPublisherDefault),
								myContext.getResources().getString(
										R.string.childSepia),
								myContext.getResources().getString(
										R.string.childNight) },
						{ myContext.getResources().getString(R.string.childNone),
								myContext.getResources().getString(
										R.string.childPageFade) },
						{ "Facebook", "Twitter" },
						{ myContext.getResources().getString(R.string.childRTL),
								myContext.getResources().getString(
										R.string.childSleep) },
						{ myContext.getResources().getString(R.string.portrait),
								myContext.getResources().getString(
										R.string.Landscape),
								myContext.getResources().getString(
										R.string.Auto) } };
			}
		}
	}

	/**
	 * @return the selectedGroup
	 */
	public int getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * @param selectedGroup
	 *            the selectedGroup to set
	 */
	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Throws ArrayIndexOutOfBoundsException for a group beyond the chosen table, for example
		// group 12 on any layout but tablet cloud.
		return arrChildelements[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are unique only within a group, since every group's children restart at 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View itemview;
		ToggleButton state;

		// convertView is never reused. Each call inflates a new row, so listeners and toggle
		// states are set up fresh from the stored preferences.
		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Group 2 is brightness in all four layouts; its single child is a slider instead of a
		// text row.
		if (groupPosition == 2) {
			// Requires the adapter's Context to be the EpubReaderActivity; any other Context
			// throws ClassCastException here.
			final EpubReaderActivity epub = (EpubReaderActivity) myContext;
			itemview = inflater.inflate(R.layout.dialog_brightness, null);
			final SeekBar seekbar = (SeekBar) itemview
					.findViewById(R.id.seekBar1);
			seekbar.setMax(100);

			WindowManager.LayoutParams layoutParams = epub.getWindow()
					.getAttributes();
			// Starts from the saved brightness, falling back to the window's current
			// screenBrightness when none is stored. A saved 0.42 gives progress 42.
			float f = AELUtil.getPreference(myContext, "brightness",
					layoutParams.screenBrightness);
			AELUtil.log("Brightness : " + f);
			int progressvalue = (int) (f * 100);
			seekbar.setProgress(progressvalue);
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// Keeps the saved value at or above 0.1, the same floor applied while
					// dragging.
					if (backLightValue < 0.1f) {
						backLightValue = 0.1f;
					}
					AELUtil.setPreference(myContext, "brightness",backLightValue);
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
					// Maps progress 0..100 to 0.0..1.0, then floors the result at 0.1. Progress 42
					// gives 0.42; progress 5 gives 0.05, which becomes 0.1.
					backLightValue = ((float) progress / (float) 100);
					WindowManager.LayoutParams layoutParams = epub.getWindow()
							.getAttributes();
					if (backLightValue < 0.1f) {
						backLightValue = 0.1f;
					}
					// The brightness takes effect on the window at once through setAttributes; it
					// is saved only when the drag ends.
					layoutParams.screenBrightness = backLightValue;
					epub.getWindow().setAttributes((layoutParams));
				}
			});
		} else if (groupPosition == 3) {
			// Group 3 is font size in all four layouts; as with group 2, the Context must be the
			// EpubReaderActivity.
			final EpubReaderActivity epub = (EpubReaderActivity) myContext;
			itemview = inflater.inflate(R.layout.dialog_font_setting, null);
			final SeekBar seekbar = (SeekBar) itemview.findViewById(R.id.sbFont);
			// The slider counts points above 14. Tablets allow progress up to 35 (font 49) and
			// phones up to 20 (font 34); a stored size of 18 puts the thumb at 4.
			if (Common.isTablet(myContext)) {
				seekbar.setMax(35);
				seekbar.setProgress((epub.getFontSize() - 14));
			} 
			else {
				seekbar.setMax(20);
				seekbar.setProgress((epub.getFontSize() - 14));
			}
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// Releasing the thumb resets pagination: page counts and indexes are cleared,
					// the totalpagecount table is deleted, and the render view is rebuilt. Order
					// matters where an old value is kept. The page count is copied to
					// Common.totalPageCount before it is zeroed, and previousPageIndex takes
					// currentPageIndex before that is reset to 1.
					epub.setConfig(true);
					Common.totalPageCount = epub.getPageCount();
					epub.setPageCount(0);
					EpubReaderActivity.previousPageIndex = EpubReaderActivity.currentPageIndex;
					epub.backgroundIndex = 0;
					epub.backProcessRunning = false;
					EpubReaderActivity.ChapterPageCount.clear();
					epub.totalBookPageCount = 0;
					EpubReaderActivity.currentPageIndex = 1;
					// Saves the size last set by onProgressChanged.
					AELUtil.setPreference(myContext, "fontSize", epub.getFontSize());
					new ReaderDB().deleteTable(myContext,"totalpagecount");
					epub.initializeRenderWebView();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Progress 0 is treated as 1, so the smallest font is 15 rather than 14;
					// progress 6 gives 20.
					if (progress == 0) {
						progress = 1;
					}
					// Both device classes use the same offset of 14; only the slider maximum
					// differs.
					if (Common.isTablet(myContext)) {
						epub.setFontSize(progress + 14);
					}
					else {
						epub.setFontSize(progress + 14);
					}
				}
			});
		} 
		else {
			// All other groups use a text row with a tick icon and a toggle. The toggle starts
			// visible and is hidden again unless this group holds the RTL/Sleep children.
			itemview = inflater.inflate(R.layout.view_child_row, null);
			TextView tvChildName=(TextView)itemview.findViewById(R.id.tvChildName);
			ImageView seletedtick=(ImageView)itemview.findViewById(R.id.ivSelectIcon);
			state=(ToggleButton)itemview.findViewById(R.id.rtlToggle);
			
			tvChildName.setClickable(false);
			seletedtick.setVisibility(View.INVISIBLE);
			state.setVisibility(View.VISIBLE);
			
			// Chooses the RTL/Sleep group index for the current layout, matching the constructor's
			// tables: 11 for tablet cloud, 10 for tablet without cloud and phone cloud, 9 for
			// phone without cloud.
			if (Common.isTablet(myContext)) {
				if (AELUtil.getPreference(myContext, "bookType", "cloud").equals("cloud")) {
					if (groupPosition == 11) {
						seletedtick.setVisibility(View.INVISIBLE);
						// Child 0 of that group is the RTL toggle and child 1 the sleep toggle;
						// both use the same rtlToggle view.
						if (childPosition == 0) {
							this.doRTLOperation(itemview);
						} 
						else {
							this.doSleepOperation(itemview);
						}
					} 
					else {
						state.setVisibility(View.INVISIBLE);
					}
				} 
				else {

					if (groupPosition == 10) {
						seletedtick.setVisibility(View.INVISIBLE);
						if (childPosition == 0) {
							this.doRTLOperation(itemview);
						} else {
							this.doSleepOperation(itemview);
						}
					} else {
						state.setVisibility(View.INVISIBLE);
					}
				}
			} 
			else {
				if (AELUtil.getPreference(myContext, "bookType", "cloud").equals(
						"cloud")) {
					if (groupPosition == 10) {
						seletedtick.setVisibility(View.INVISIBLE);
						if (childPosition == 0) {
							this.doRTLOperation(itemview);
						} else {
							this.doSleepOperation(itemview);
						}
					} else {
						state.setVisibility(View.INVISIBLE);
					}
				} else {

					if (groupPosition == 9) {
						seletedtick.setVisibility(View.INVISIBLE);
						if (childPosition == 0) {
							this.doRTLOperation(itemview);
						} else {
							this.doSleepOperation(itemview);
						}
					} else {
						state.setVisibility(View.INVISIBLE);
					}
				}
			}
			// Groups 0 and 1 also reach this point and show their single empty label.
			tvChildName.setText(arrChildelements[groupPosition][childPosition]);
			// Runs last, so the tick decision from stored preferences overrides the INVISIBLE set
			// above.
			this.setChildTickStatus(groupPosition, childPosition, seletedtick);
		}
		return itemview;
	}

	/**
	 * This method is used to perform RTL on/off operation.
	 * 
	 * @param itemView
	 */
	private void doRTLOperation(View itemView) {
		
		// The toggle shows rtl_settings (default false). A click flips the stored preference
		// instead of reading the button, then sets the button to match and shows a toast.
		final ToggleButton tbRTL = (ToggleButton) itemView.findViewById(R.id.rtlToggle);
		
		AELUtil.getPreference(myContext, "lang", "ar");
		
		// When Common.lang is ar, the on/off labels are replaced with localized text; otherwise
		// the layout's labels stay.
		if (Common.lang.equals("ar")) {
			tbRTL.setTextOff("غیر فعال");
			tbRTL.setTextOn("فعال");
		}
		if (AELUtil.getPreference(myContext, "rtl_settings", false)) {
			tbRTL.setChecked(true);
		} 
		else {
			tbRTL.setChecked(false);
		}
		tbRTL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the stored value at click time and uses it as the source of truth, so the
				// button is always set back in step with the preference.
				if (AELUtil.getPreference(myContext, "rtl_settings", false)) {
					tbRTL.setChecked(false);
					AELUtil.setPreference(myContext, "rtl_settings",false);
					Toast.makeText(myContext, "RTL Disable", Toast.LENGTH_LONG).show();
				} 
				else {
					tbRTL.setChecked(true);
					AELUtil.setPreference(myContext, "rtl_settings", true);
					Toast.makeText(myContext, "RTL Enable", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * This method is used to perform sleep on/off operation.
	 * 
	 * @param itemView
	 */
	private void doSleepOperation(View itemView) {

		// The sleep preference (default false) drives both the toggle and the window's
		// FLAG_KEEP_SCREEN_ON: true adds the flag, false clears it. The flag is applied again each
		// time this row is built. The Context must be an Activity for the casts below.
		final ToggleButton tbSleep = (ToggleButton) itemView.findViewById(R.id.rtlToggle);
		if (Common.lang.equals("ar")) {
			tbSleep.setTextOff("غیر فعال");
			tbSleep.setTextOn("فعال");
		}
		if (AELUtil.getPreference(myContext, "sleep", false)) {
			tbSleep.setChecked(true);
			((Activity) myContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} 
		else {
			tbSleep.setChecked(false);
			((Activity) myContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		tbSleep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the stored value, the toggle and the keep-screen-on flag together, using
				// the stored value as the source of truth.
				if (AELUtil.getPreference(myContext, "sleep", false)) {
					tbSleep.setChecked(false);
					AELUtil.setPreference(myContext, "sleep", false);
					((Activity) myContext).getWindow()
							.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Toast.makeText(myContext, "Sleep Enabled",Toast.LENGTH_LONG).show();

				} else {
					tbSleep.setChecked(true);
					AELUtil.setPreference(myContext, "sleep", true);
					((Activity) myContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Toast.makeText(myContext, "Sleep Disabled.",Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Groups 0 to 3 report one child, their empty placeholder. Other counts come from row
		// lengths, for example 8 font styles in group 4.
		return this.arrChildelements[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {

		// Returns the position itself as the group object; labels are read from arrGroupElements
		// in getGroupView instead.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {

		return this.arrGroupElements.length;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

		View itemview;
		
		LayoutInflater inflator = (LayoutInflater) myContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		// Inflates a new row on each call. Expanded groups get a dark #252525 background;
		// collapsed ones keep the layout's background.
		itemview = inflator.inflate(R.layout.view_group_row, null);
		if(isExpanded){
			itemview.setBackgroundColor(Color.parseColor("#252525"));
		}
		TextView tvGroupName = (TextView) itemview.findViewById(R.id.tvGroupName);
		// Throws if arrGroupElements is shorter than the group index, and shows a null label for
		// an unset slot.
		tvGroupName.setText(this.arrGroupElements[groupPosition]);
		ImageView iv = (ImageView) itemview.findViewById(R.id.ivGroupIcon);
		// Icons follow the same four layouts as the child tables. Groups 0 to 7 get the same icons
		// everywhere; afterwards the optional book-style and sync groups shift share, settings and
		// orientation. A position with no case keeps the layout's default image.
		if (Common.isTablet(myContext)) {
			if (AELUtil.getSharedPrefrenceValue(myContext, "bookType", "cloud")
					.equals("cloud")) {

				switch (groupPosition) {
				case 0:
					iv.setImageResource(R.drawable.ic_search);
					break;
				case 1:
					iv.setImageResource(R.drawable.ic_toc);
					break;
				case 2:
					iv.setImageResource(R.drawable.ic_brightness);
					break;
				case 3:
					iv.setImageResource(R.drawable.ic_font);
					break;
				case 4:
					iv.setImageResource(R.drawable.ic_font_style);
					break;
				case 5:
					iv.setImageResource(R.drawable.ic_alignment); 
					break;
				case 6:
					iv.setImageResource(R.drawable.ic_themes);
					break;				
				case 7:
					iv.setImageResource(R.drawable.ic_transition);
					break;
				case 8:
					iv.setImageResource(R.drawable.ic_book_icon);
					break;
				case 9:
					iv.setImageResource(R.drawable.ic_sync);
					break;					
				case 10:
					iv.setImageResource(R.drawable.ic_share);
					break;
				case 11:
					iv.setImageResource(R.drawable.ic_settings);
					break;
				case 12:
					iv.setImageResource(R.drawable.orientation);
					break;
				}

			} 
			else {
				switch (groupPosition) {
				case 0:
					iv.setImageResource(R.drawable.ic_search);
					break;
				case 1:
					iv.setImageResource(R.drawable.ic_toc);
					break;
				case 2:
					iv.setImageResource(R.drawable.ic_brightness);
					break;
				case 3:
					iv.setImageResource(R.drawable.ic_font);
					break;
				case 4:
					iv.setImageResource(R.drawable.ic_font_style);
					break;
				case 5:
					iv.setImageResource(R.drawable.ic_alignment);
					break;
				case 6:
					iv.setImageResource(R.drawable.ic_themes);
					break;				
				case 7:
					iv.setImageResource(R.drawable.ic_transition);
					break;
				case 8:
					iv.setImageResource(R.drawable.ic_book_icon);
					break;				
				case 9:
					iv.setImageResource(R.drawable.ic_share);
					break;
				case 10:
					iv.setImageResource(R.drawable.ic_settings);
					break;
				case 11:
					iv.setImageResource(R.drawable.orientation);
					break;
				}
			}
		} 
		else {
			if (AELUtil.getSharedPrefrenceValue(myContext, "bookType", "cloud").equals(
					"cloud")) {

				switch (groupPosition) {
				case 0:
					iv.setImageResource(R.drawable.ic_search);
					break;
				case 1:
					iv.setImageResource(R.drawable.ic_toc);
					break;
				case 2:
					iv.setImageResource(R.drawable.ic_brightness);
					break;
				case 3:
					iv.setImageResource(R.drawable.ic_font);
					break;
				case 4:
					iv.setImageResource(R.drawable.ic_font_style);
					break;
				case 5:
					iv.setImageResource(R.drawable.ic_alignment);
					break;
				case 6:
					iv.setImageResource(R.drawable.ic_themes);
					break;				
				case 7:
					iv.setImageResource(R.drawable.ic_transition);
					break;
				case 8:
					iv.setImageResource(R.drawable.ic_sync);
					break;					
				case 9:
					iv.setImageResource(R.drawable.ic_share);
					break;
				case 10:
					iv.setImageResource(R.drawable.ic_settings);
					break;
				case 11:
					iv.setImageResource(R.drawable.orientation);
					break;
				}

			} else {
				switch (groupPosition) {
				case 0:
					iv.setImageResource(R.drawable.ic_search);
					break;
				case 1:
					iv.setImageResource(R.drawable.ic_toc);
					break;
				case 2:
					iv.setImageResource(R.drawable.ic_brightness);
					break;
				case 3:
					iv.setImageResource(R.drawable.ic_font);
					break;
				case 4:
					iv.setImageResource(R.drawable.ic_font_style);
					break;
				case 5:
					iv.setImageResource(R.drawable.ic_alignment);
					break;
				case 6:
					iv.setImageResource(R.drawable.ic_themes);
					break;				
				case 7:
					iv.setImageResource(R.drawable.ic_transition);
					break;
				case 8:
					iv.setImageResource(R.drawable.ic_share);
					break;
				case 9:
					iv.setImageResource(R.drawable.ic_settings);
					break;
				case 10:
					iv.setImageResource(R.drawable.orientation);
					break;
				}
			}
		}
		
		return itemview;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child accepts clicks, including the slider rows and the empty placeholder rows.
		return true;
	}

	/**
	 * This method is used to check and uncheck the slide menu child item
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param childTickImage
	 */
	private void setChildTickStatus(int groupPosition, int childPosition, ImageView childTickImage) {

		// Each group's selection is an int preference keyed by that group's table entry,
		// defaulting to 0, so the first child is ticked until another is stored. On a tablet
		// without cloud, group 6 maps to THEMES, and a stored 2 ticks the third child, the
		// childNight entry. The share and RTL/Sleep groups are always forced invisible.
		if (Common.isTablet(this.myContext)) {
			if (AELUtil.getPreference(myContext, "bookType", "cloud").equals("cloud")) {
				// Groups 2 and 3 never get here because getChildView gives them sliders. Groups 0
				// and 1 do, so their one empty row is ticked while SEARCH or TOC is unset or 0.
				if (AELUtil.getPreference(myContext, cloudTable[groupPosition], 0) == childPosition) {
					childTickImage.setVisibility(View.VISIBLE);
				}
				// Tablet cloud layout: share is group 10 and RTL/Sleep group 11.
				if (groupPosition == 10 || groupPosition == 11) {
					childTickImage.setVisibility(View.INVISIBLE);
				}

			} else {
				if (AELUtil.getPreference(myContext, sideloadTable[groupPosition], 0) == childPosition) {
					childTickImage.setVisibility(View.VISIBLE);
				}
				// Tablet without cloud: share is group 9 and RTL/Sleep group 10.
				if (groupPosition == 9 || groupPosition == 10) {
					childTickImage.setVisibility(View.INVISIBLE);
				}
			}
		} 
		else {
			if (AELUtil.getPreference(myContext, "bookType", "cloud")
					.equals("cloud")) {
				if (AELUtil.getPreference(myContext, cloudMobile[groupPosition],
						0) == childPosition) {
					childTickImage.setVisibility(View.VISIBLE);
				}
				// Phone cloud layout: share is group 9 and RTL/Sleep group 10.
				if (groupPosition == 9 || groupPosition == 10) {
					childTickImage.setVisibility(View.INVISIBLE);
				}

			} else {
				if (AELUtil.getPreference(myContext,
						sideloadMobile[groupPosition], 0) == childPosition) {
					childTickImage.setVisibility(View.VISIBLE);
				}
				// Phone without cloud: share is group 8 and RTL/Sleep group 9.
				if (groupPosition == 8 || groupPosition == 9) {
					childTickImage.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
