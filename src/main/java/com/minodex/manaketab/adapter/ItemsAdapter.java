/*
 * Lists table-of-contents entries, indenting each by its level. A media overlay icon appears when
 * the entry's target is among the given media hrefs. The row count comes from items, but each
 * row's data is read from the shared Common.tocContents at the same position. That list must
 * therefore hold at least as many entries as items.
 */
package com.minodex.manaketab.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.manaketab.bean.TocBean;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.Common;

import java.util.ArrayList;

/**
 * This adapter displays the TOC list.
 */
public class ItemsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> items;
	private ArrayList<String> mediaUrl = new ArrayList<String>();

	public ItemsAdapter(Context context, int textViewResourceId,
			ArrayList<String> items, ArrayList<String> MediaTextHref) {
		this.items = items;
		this.mediaUrl = MediaTextHref;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.view_toc_list_item, null);
		}

		TextView post = (TextView) view.findViewById(R.id.post);
		ImageView ivMediaOverlay = (ImageView) view
				.findViewById(R.id.ivMediaOverlay);

		TocBean bean = (TocBean) Common.tocContents
				.get(position);

		StringBuilder space = new StringBuilder();

		// Indent the entry according to its level.
		for (int i = 1; i < bean.getLevel() / 2 ; i++)
			space.append("      ");

		post.setText(space + bean.getKey());

		// Hidden first so a recycled row does not keep the overlay of its previous entry.
		ivMediaOverlay.setVisibility(View.GONE);

		if (mediaUrl.contains(bean.getValue())) {

			ivMediaOverlay.setVisibility(View.VISIBLE);
		}

		view.setBackgroundColor(Color.WHITE);

		return view;
	}

	/**
	 * Returns the position itself, not the TOC entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return items.size();
	}
}
