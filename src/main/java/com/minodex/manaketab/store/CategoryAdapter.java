/*
 * Shows categories as rows of category_list_item, putting each category's name into its text view.
 * A row handed back by the list view is reused instead of being inflated again.
 */
package com.minodex.manaketab.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minodex.monaketab.R;

import java.util.ArrayList;

/**
 * Rows of the store's side menu: one category_list_item per category.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

	public CategoryAdapter(Context context, ArrayList<Category> list) {
		// A resource id of 0 is passed because getView always inflates its own layout, so the
		// superclass's layout id is never read for these rows.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_list_item, parent, false);
		((TextView) convertView.findViewById(R.id.textViewCatName)).setText(getItem(position).getName());
		return convertView;
	}
}
