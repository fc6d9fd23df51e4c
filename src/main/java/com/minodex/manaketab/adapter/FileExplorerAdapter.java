/*
 * Shows FileExplorerBean rows with an icon chosen by file type, the file name and a checkbox.
 * Ticking a box toggles the bean's checked state. It also adds the file path to, or removes it
 * from, the list returned by FileManagerActivity.getArrayAddedbook. The context passed in must
 * therefore be a FileManagerActivity.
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

public class FileExplorerAdapter extends ArrayAdapter<FileExplorerBean> {

	/**
	 * Shared by all rows; the click listener overwrites it with the tag of the row that was
	 * clicked.
	 */
	private FileExplorerViewHolder viewholder;

	private Context mContext;
	private LayoutInflater inflater;
	
	private SharedPreferences prefs_Common;
	/**
	 * Set from the "lang" preference, defaulting to "ar", only when a new row is inflated.
	 */
	boolean arabic;

	public FileExplorerAdapter(Context context, ArrayList<FileExplorerBean> arrayBean,
			int rowResID) {
		super(context, rowResID, arrayBean);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FileExplorerBean bean = getItem(position);
		ImageView imageView=null;
		TextView txtviewtitle=null;
		CheckBox checkbox =null;

		if (convertView == null) {
			prefs_Common = AELUtil.getSharedPrefrenceInstance(mContext);
			arabic = "ar".equals(prefs_Common.getString("lang", "ar"));
			
			convertView = inflater.inflate(R.layout.view_file_row, null);
			imageView = (ImageView) convertView.findViewById(R.id.imgViewLogo);
			txtviewtitle=(TextView) convertView.findViewById(R.id.txtViewTitle);
			checkbox=(CheckBox)convertView.findViewById(R.id.CheckBox01);
			// The holder is stored only as the view's tag; recycled rows read it back from there.
			convertView.setTag(new FileExplorerViewHolder(imageView, txtviewtitle,checkbox));

		}else{
			viewholder=(FileExplorerViewHolder)convertView.getTag();
			checkbox=viewholder.getCheckBox();
			txtviewtitle=viewholder.getTextViewtitle();
			imageView=viewholder.getImageView();
		}

		// Captured so the listener reads the holder of this row, not whatever the shared
		// viewholder field points to by then.
		final View view = convertView;
		checkbox.setTag(bean);
		// A recycled row shows the tick of the file it shows now.
		checkbox.setChecked(bean.isChecked());
		checkbox.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// The bean's state flips first, and the box is then set to match it, so bean and
				// box cannot disagree.
				bean.toggleChecked();
				viewholder = (FileExplorerViewHolder) view.getTag();
				viewholder.getCheckBox().setChecked(bean.isChecked());
				if (viewholder.getCheckBox().isChecked()) {
					
					// The contains check keeps each path in the added-book list at most once.
					if(!((FileManagerActivity) mContext).getArrayAddedbook().contains(bean.getFilePath())){
						 ((FileManagerActivity) mContext).getArrayAddedbook().add(bean.getFilePath());
					}
				} else {
					if(((FileManagerActivity) mContext).getArrayAddedbook().contains(bean.getFilePath())){
					((FileManagerActivity) mContext).getArrayAddedbook().remove(
								bean.getFilePath());
						}
				}
				
			}  });
		
		txtviewtitle.setText(bean.getFilename());
		// Type matching ignores case; epub, pdf and folder each get their own icon.
		if("epub".equalsIgnoreCase(bean.getFiletype())){
			imageView.setImageResource(R.drawable.epub_icon);
		}else if("pdf".equalsIgnoreCase(bean.getFiletype())){
			imageView.setImageResource(R.drawable.pdf_icon);
		}else if("folder".equalsIgnoreCase(bean.getFiletype())){
			imageView.setImageResource(R.drawable.folder_icon);
		}

		return convertView;
	}

}
