/*
 * Holds references to the checkbox, title and image views of one file-list row, with getters,
 * setters and a copy method.
 */
package com.minodex.manaketab.extractor;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FileExplorerViewHolder {

	private CheckBox  checkBox;
    private TextView  title;
    private ImageView img;

    
    public FileExplorerViewHolder(){
    	
    }
    
    /**
     * Copies the three view references from fe, so both holders then point to the same views; fe
     * must not be null.
     */
    public void setFileEVH(FileExplorerViewHolder fe){
    	
    	this.checkBox = fe.getCheckBox();
    	this.title = fe.getTextViewtitle();
    	this.img = fe.getImageView();
    	
    }
    
    public FileExplorerViewHolder(ImageView img, TextView title, CheckBox checkBox) {

        this.checkBox = checkBox;
        this.title = title;
        this.img = img;

    }
    
	public CheckBox getCheckBox()
	{
	    return checkBox;
	}
	
	public void setCheckBox(CheckBox checkBox)
	{
	    this.checkBox = checkBox;
	}
	
	public TextView getTextViewtitle()
	{
	    return title;
	}
	
	public void setTextViewtitle(TextView title)
	{
	    this.title = title;
	}
	
	public ImageView getImageView()
	{
	    return img;
	}
	
	public void setImageView(ImageView img)
	{
	    this.img = img;
	}

	
}
