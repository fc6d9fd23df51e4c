/*
 * Adapts a list of NotesBean objects to rows of the bookmark row layout, recycling rows through a
 * ViewHolder tag. Each row shows the shortened note text with its chapter name below, or the
 * noTitle string when the name is empty.
 */
package com.minodex.manaketab.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minodex.manaketab.bean.NotesBean;
import com.minodex.monaketab.R;

import java.util.ArrayList;

public class AddNoteAdapterEpub extends BaseAdapter {
	public LayoutInflater inflater;
	public Activity context;
	/**
	 * Every entry is cast to NotesBean in getView.
	 */
	ArrayList<Object> itemList;
	
	 public AddNoteAdapterEpub(Activity context, ArrayList<Object> itemList) {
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
	        
	        // Over 20 characters, the first 18 are kept and ".." is added, so a 30-character note
	        // shows as 20 characters.
	        if(bean.getNoted_text().length()>20){
	        	
	        	holder.title.setText(bean.getNoted_text().substring(0,18)+"..");
	        }else{
	        holder.title.setText(bean.getNoted_text() );
	        }
	        
	        // An empty chapter name falls back to the localized noTitle string.
	        if(bean.getChaptername().length()>0){
	        	holder.dattime.setText(bean.getChaptername());
	        }else{
	        	holder.dattime.setText(context.getResources().getString(R.string.noTitle));
	        }
	        
	      
		return convertview;
	}
	
	public static class ViewHolder {
        TextView title;
        TextView dattime;
      
    }

}
