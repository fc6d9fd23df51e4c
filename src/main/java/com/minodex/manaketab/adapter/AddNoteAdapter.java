/*
 * Adapts a list of NotesBean objects to rows of the shared bookmark row layout, recycling rows
 * through a ViewHolder tag. Each row shows the note text, shortened when long, above the
 * default-locale date and time at which the row is bound. Both lines are right-aligned when
 * Common.lang is not "en".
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

import com.minodex.manaketab.bean.NotesBean;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.Common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddNoteAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public Activity context;
	/**
	 * getView casts every entry to NotesBean, so the list may hold only NotesBean objects.
	 */
	ArrayList<Object> itemList;
	
	 public AddNoteAdapter(Activity context, ArrayList<Object> itemList) {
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
	        // A new row is inflated and its two TextViews are cached in a ViewHolder tag; a
	        // recycled row takes them from the tag.
	        if (convertview == null) {
	            holder = new ViewHolder();
	            convertview = inflater.inflate(R.layout.view_bookmark_pdf_item, null);
	            holder.title = (TextView)convertview.findViewById(R.id.bookmarktitle);
	            holder.dattime = (TextView)convertview.findViewById(R.id.bookmarktime);
	            convertview.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertview.getTag();
	        }
	        
	        NotesBean bean=(NotesBean) itemList.get(position); 
	        
	        // Text over 20 characters shows its first 18 plus "..". For example, a 25-character
	        // note shows as 20 characters, while a 20-character note shows in full.
	        if(bean.getNoted_text().length()>20){
	        	
	        	holder.title.setText(bean.getNoted_text().substring(0,18)+"..");
	        }else{
	        holder.title.setText(bean.getNoted_text() );
	        }
	        String mydate = null;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
		    sdf.format(new Date());
		    // Formats the current moment in the device's default date-time style.
		    mydate=DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
		    // The gravity is chosen from Common.lang each time a row is bound.
		    if(!Common.lang.equals("en")){
				holder.title.setGravity(Gravity.RIGHT);
				holder.dattime.setGravity(Gravity.RIGHT);
		    }
		    
	        holder.dattime.setText(context.getResources().getString(R.string.page)+" "+bean.getPagenumber());
	        holder.dattime.setText(mydate);
	        
	      
		return convertview;
	}
	
	public static class ViewHolder {
        TextView title;
        TextView dattime;
      
    }

}
