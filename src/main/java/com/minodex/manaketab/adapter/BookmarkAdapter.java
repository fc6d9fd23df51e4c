/*
 * Adapts a list of BookmarkBean objects to rows of a shared row layout, recycling rows through a
 * ViewHolder tag. The first line reads the localized "page" string, a space and the page number.
 * The second line shows the default-locale date and time at which the row is bound. When
 * Common.lang is not "en", the first line is right-aligned.
 */
package com.minodex.manaketab.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minodex.manaketab.bean.BookmarkBean;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.Common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BookmarkAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public Activity context;
	/**
	 * Every entry is cast to BookmarkBean in getView.
	 */
	ArrayList<Object> itemList;
	
	 public BookmarkAdapter(Activity context, ArrayList<Object> itemList) {
		 this.context=context;
		 this.itemList=itemList;
	        inflater = (LayoutInflater)context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }	 

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		 ViewHolder holder;
	        // A new row is inflated and its TextViews are cached in the tag; a recycled row reuses
	        // them.
	        if (convertview == null) {
	            holder = new ViewHolder();
	            convertview = inflater.inflate(R.layout.view_bookmark_pdf_item, null);
	            holder.title = (TextView)convertview.findViewById(R.id.bookmarktitle);
	            holder.dattime = (TextView)convertview.findViewById(R.id.bookmarktime);
	            convertview.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertview.getTag();
	        }
	        
	        BookmarkBean bean = (BookmarkBean) itemList.get(position); 
	        
			String mydate = null;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
		    sdf.format(new Date());
		    // Formats the current moment, not a time stored in the bean.
		    mydate=DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
	        
	        // For example, page number 12 shows as the page string followed by " 12".
	        holder.title.setText(context.getResources().getString(R.string.page)+" "+bean.getPagenumber());

			if(!Common.lang.equals("en")){
				holder.title.setGravity(Gravity.RIGHT);
		     }
			if(!Common.lang.equals("en") ) {
				holder.dattime.setText(mydate);
		     }else{
		    	holder.dattime.setText(mydate);
		     }
		    
		return convertview;
	}
	
	public static class ViewHolder {
        TextView title;
        TextView dattime;
    }

}
