// Stand-in for MuPDF's viewer (com.artifex.mupdf, the Android sample's MuPDFPageAdapter) on Apache
// PDFBox: one PageView per page of the document.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		// a failed open gives null: refused here rather than at the next layout
		mCore = java.util.Objects.requireNonNull(core);
	}

	public int getCount() {
		return mCore.countPages();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; MuPDF's adapter reuses it.
		return new PageView(mContext, mCore, position);
	}
}
