/*
 * Turns a list of search results into rows of custom_row_view, each showing a result's surrounding
 * text and its chapter-and-page label. The adapter keeps a reference to the caller's list, not a
 * copy.
 */
package com.minodex.manaketab.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minodex.monaketab.R;

import java.util.ArrayList;

/**
 * Lists search hits: the text around each hit and its "chapterIndex-bookPage".
 */
public class MyCustomBaseAdapter extends BaseAdapter {
	ArrayList<SearchResults> searchArrayList;
	LayoutInflater inflater;

	public MyCustomBaseAdapter(Context context, ArrayList<SearchResults> results) {
		searchArrayList = results;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id refers to the same result only while the list
		// stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its two texts are overwritten; a row is inflated only
		// when none is passed in.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_row_view, parent, false);
		}
		SearchResults result = searchArrayList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(result.getName());
		((TextView) convertView.findViewById(R.id.cityState)).setText(result.getChapterAndPage());
		return convertView;
	}
}
