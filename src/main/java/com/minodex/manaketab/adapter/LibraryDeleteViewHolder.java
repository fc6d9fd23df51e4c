/*
 * Holds a row's icon, title and checkbox so an adapter can look them up once and reuse them when
 * the row is recycled.
 */
package com.minodex.manaketab.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class LibraryDeleteViewHolder {

	private CheckBox checkBox;
	private TextView title;
	private ImageView img;

	/**
	 * Leaves all three views null until the setters are called.
	 */
	public LibraryDeleteViewHolder() {
	}

	public LibraryDeleteViewHolder(ImageView img, TextView title,
			CheckBox checkBox) {
		this.checkBox = checkBox;
		this.title = title;
		this.img = img;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public TextView getTextViewtitle() {
		return title;
	}

	public void setTextViewtitle(TextView title) {
		this.title = title;
	}

	public ImageView getImageView() {
		return img;
	}

	public void setImageView(ImageView img) {
		this.img =img;
	}

}
