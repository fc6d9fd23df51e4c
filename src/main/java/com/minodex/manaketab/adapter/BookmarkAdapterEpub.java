/*
 * Adapts a list of BookmarkBean objects to single-line rows of the epub bookmark layout. Each row
 * shows the chapter label with a 1-based chapter number and the bookmark's title.
 */
package com.minodex.manaketab.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minodex.manaketab.bean.BookmarkBean;
import com.minodex.monaketab.R;

import java.util.ArrayList;

public class BookmarkAdapterEpub extends BaseAdapter {
	public LayoutInflater inflater;
	public Activity context;
	ArrayList<Object> itemList;
	
	 public BookmarkAdapterEpub(Activity context, ArrayList<Object> itemList) {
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
	            // The epub layout has only the title TextView, so the holder caches just that one
	            // view.
	            convertview = inflater.inflate(R.layout.view_bookmark_epub_item, null);
	            holder.title = (TextView)convertview.findViewById(R.id.bookmarktitle);
	            convertview.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertview.getTag();
	        }
	        BookmarkBean bean=(BookmarkBean) itemList.get(position); 
	        
	         // The stored chapter id is 0-based, so id 0 with title "Intro" displays as the
	         // chapter string followed by "1 - Intro".
	         holder.title.setText(context.getResources().getString(R.string.chapter)+(bean.getChapterid()+1)+" - "+bean.getTitlename());
	      
		return convertview;
	}
	
	public static class ViewHolder {
        TextView title;
    }

}
