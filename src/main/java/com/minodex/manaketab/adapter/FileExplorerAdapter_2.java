/*
 * Shows each FileExplorerBean as a row with a file-type icon, the file name and a checkbox. It
 * also keeps the hosting FileManagerActivity's list of selected file paths in step with those
 * checkboxes. Rows are inflated once and tagged with a FileExplorerViewHolder, so recycled rows
 * skip the view lookups. Each bind attaches a new click listener bound to that row's current item.
 * Ticking toggles the bean's own checked flag and then adds or removes its path in the activity's
 * list. The context passed in must be a FileManagerActivity, because the listener casts it.
 */
package com.minodex.manaketab.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.manaketab.activity.FileManagerActivity;
import com.minodex.manaketab.bean.FileExplorerBean;
import com.minodex.manaketab.extractor.FileExplorerViewHolder;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

import java.util.ArrayList;

public class FileExplorerAdapter_2 extends ArrayAdapter<FileExplorerBean> {

	private LayoutInflater inflater;
	private Context mContext;
	private FileExplorerViewHolder viewholder;
	private SharedPreferences prefs_Common;
	boolean arabic;
	

	/**
	 * itemLayoutResource goes only to the superclass; getView inflates view_file_row on its own.
	 */
	public FileExplorerAdapter_2(Context context,
			ArrayList<FileExplorerBean> fileList, int itemLayoutResource) {
		super(context, itemLayoutResource, fileList);

		mContext= context;
		inflater = LayoutInflater.from(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		
		final FileExplorerBean item = getItem(position);
		CheckBox checkBox;
		final TextView title;
		ImageView img;
		
		if (convertView == null) {
			
			prefs_Common = AELUtil.getSharedPrefrenceInstance(mContext);
			arabic = "ar".equals(prefs_Common.getString("lang", "ar"));
			convertView = inflater.inflate(R.layout.view_file_row, null);
			
			
			// Find the child views.
			img =  (ImageView) convertView.findViewById(R.id.imgViewLogo);
			title = (TextView) convertView.findViewById(R.id.txtViewTitle);
			checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);

			// Hold the view objects in an object,
			// so they don't need to be re-fetched.
			convertView.setTag(new FileExplorerViewHolder(img, title, checkBox));

		} else {

			// Get the ViewHolder back to get fast access to the views.
			viewholder = (FileExplorerViewHolder) convertView
					.getTag();
			checkBox = viewholder.getCheckBox();
			title = viewholder.getTextViewtitle();
			img = viewholder.getImageView();
		}
		
		// Kept as a final local so the click listener can read the holder from the row it was
		// bound to.
		final View view = convertView;

		checkBox.setTag(item);
		// A recycled row shows the tick of the item it shows now.
		checkBox.setChecked(item.isChecked());
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set the value of checkbox to maintain its state.
				
				item.toggleChecked();
				// Reads the holder from the captured row rather than the viewholder field, which a
				// later getView call may have pointed at another row.
				viewholder = (FileExplorerViewHolder) view.getTag();
				viewholder.getCheckBox().setChecked(item.isChecked());

				// Keep the activity's list of selected file paths in sync with the checkbox.
				if (viewholder.getCheckBox().isChecked()) {

					
					// The contains check keeps a path from being added twice when the same item is
					// ticked again.
					if (!((FileManagerActivity) mContext).getArrayAddedbook().contains(item.getFilePath())) {
						
						((FileManagerActivity) mContext).getArrayAddedbook().add(item.getFilePath());
					}

				} else {

					if (((FileManagerActivity) mContext).getArrayAddedbook().contains(item.getFilePath())) {
						
						((FileManagerActivity) mContext).getArrayAddedbook().remove(item.getFilePath());
					}
				}
			}
		});
		
			
		title.setText(item.getFilename());
		// The type is matched case-insensitively, so "PDF" and "pdf" get the same icon.
		if("epub".equalsIgnoreCase(item.getFiletype()))
		img.setImageResource(R.drawable.epub_icon);
		else if("pdf".equalsIgnoreCase(item.getFiletype()))
		img.setImageResource(R.drawable.pdf_icon);
		else if("folder".equalsIgnoreCase(item.getFiletype()))
		img.setImageResource(R.drawable.folder_icon);
		

		return convertView;

	}

}
