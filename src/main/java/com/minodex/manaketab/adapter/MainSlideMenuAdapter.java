/*
 * Feeds the main slide menu's expandable list: group labels come from arrGroupelements, which the
 * owner fills in, and child labels come from the fixed arrChildelements table that the constructor
 * builds from string resources. getGroupView draws each header with an icon chosen by position. It
 * gives the header a dark background when that group is both expanded and the one passed to
 * setSelectedGroup. getChildView inflates a new row for each child and ticks the child whose index
 * is stored under that group's "Main_Group_" preference. It also records every row it builds in
 * childView, which getChildViewArrayList exposes.
 */
package com.minodex.manaketab.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MainSlideMenuAdapter extends
BaseExpandableListAdapter {

	/************ CustomAdapter Constructor *****************/

	public MainSlideMenuAdapter(Context context) {
		/*********** Take passed values **********/
		myContext = context;
	
		// Starts empty; getChildView appends every row it builds, so the list grows with each
		// child render and is not cleared anywhere in this class.
		childView = new ArrayList<View>();
		// Rows are indexed by group position: row 2 holds three library filters, row 3 three sort
		// orders, row 4 three file types and row 5 two languages. Single-entry rows give their
		// group exactly one child with a placeholder label.
		arrChildelements = new String[][] {
				{ "account.example" },
				{ ""},
				{ context.getResources().getString(R.string.childAllBooks),context.getResources().getString(R.string.childLocal), context.getResources().getString(R.string.childCloud) },
				{ context.getResources().getString(R.string.childTitle), context.getResources().getString(R.string.childAuthor),context.getResources().getString(R.string.childRecent) },
				{ context.getResources().getString(R.string.childAll),	context.getResources().getString(R.string.childPDF), context.getResources().getString(R.string.childEPub) },
				{context.getResources().getString(R.string.childArabic),"English"},
				{ ""},
				{ ""},
				{ " " },
				{ "" }
		};
	}

	/************* CustomAdapter Variables declarations *****************/
	private Context myContext;

	/**
	 * Shared across calls, so it only ever holds the row built by the latest getChildView call.
	 */
	private View itemview;
	private ImageView seletedtick;
	/**
	 * getGroupCount reports this array's length, 7. The entries start null and must be assigned by
	 * the owner before the list draws its headers.
	 */
	public String[] arrGroupelements = new String[7]; // names of the groups

	public final String[][] arrChildelements;
	private int selectedGroup;
	HashMap<String, String> checked = new HashMap<String, String>();
	ArrayList<View> childView;

	/**
	 * Stays 0 until setSelectedGroup is called; getGroupView compares against it to decide which
	 * header to highlight.
	 */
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

		// Child ids are unique only within one group, which is consistent with hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call rather than reusing convertView.
		itemview = inflater.inflate(R.layout.view_child_row, null);

		TextView tvChildName = (TextView) itemview
				.findViewById(R.id.tvChildName);
		tvChildName.setClickable(false);
		ToggleButton rtlToggle = (ToggleButton) itemview.findViewById(R.id.rtlToggle);
		// The shared row layout carries a toggle that this menu does not use; INVISIBLE hides it
		// but keeps its space in the row.
		rtlToggle.setVisibility(View.INVISIBLE);
		seletedtick =  (ImageView) itemview.findViewById(R.id.ivSelectIcon);
		seletedtick.setVisibility(View.INVISIBLE);
		// The tick is hidden first and only turned visible by setChildTickStatus when this child
		// matches the stored choice.
		setChildTickStatus(groupPosition, childPosition, seletedtick);
		tvChildName.setText(arrChildelements[groupPosition][childPosition]);
		// Every rendered row is kept here, including rows the list later scrolls away or discards.
		childView.add(itemview);
		return itemview;
	}
	
	public ArrayList<View> getChildViewArrayList(){
		return childView;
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
			// Only a header that is expanded and also equals selectedGroup gets the dark
			// background; a collapsed selected group keeps the layout default.
			itemview.setBackgroundColor(Color.parseColor("#252525"));
		}
		TextView tvGroupName = (TextView) itemview
				.findViewById(R.id.tvGroupName);

		ImageView groupImage = (ImageView) itemview
				.findViewById(R.id.ivGroupIcon);
		tvGroupName.setText(arrGroupelements[groupPosition]);
		
		// Icons are picked by position; any position without a case keeps the layout's default
		// image.
		switch (groupPosition) {

		case 0:
			groupImage.setImageResource(R.drawable.ic_user);
			break;
		case 1:

			groupImage.setImageResource(R.drawable.add_books_icon);
			break;
		case 2:

			groupImage.setImageResource(R.drawable.ic_library);
			break;
		case 3:

			groupImage.setImageResource(R.drawable.ic_sort);
			break;

		case 4:

			groupImage.setImageResource(R.drawable.ic_file_type);
			break;
		case 5:

			groupImage.setImageResource(R.drawable.ic_language);	
			break;
		case 6:

			groupImage.setImageResource(R.drawable.ic_help);
			break;
		case 7:
			groupImage.setImageResource(R.drawable.ic_feedback);
			break;
		case 8:
			groupImage.setImageResource(R.drawable.about_icon);
			break;
		case 9:
			groupImage.setImageResource(R.drawable.ic_logout);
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
	
	// shows the tick on the child stored as selected for this group
	private void setChildTickStatus(int groupPosition, int childPosition, ImageView childTickImage){
		
		// The key is built from the group index, so group 3 reads "Main_Group_3". When nothing is
		// stored, the default 0 ticks the first child. For example, a stored 2 in group 4 ticks
		// its third child, the childEPub entry.
		int selectedChild = AELUtil.getSharedPrefrenceValue(myContext, "Main_Group_"+groupPosition, 0);

		if(selectedChild == childPosition){
			childTickImage.setVisibility(View.VISIBLE);
		
		}
		
	}

}
