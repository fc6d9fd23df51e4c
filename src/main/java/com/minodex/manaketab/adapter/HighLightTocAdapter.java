/*
 * Lists highlights and notes from a HighLightBean list. Each row shows an icon for its type, a
 * chapter title with a shortened excerpt, a shortened note and a friendly timestamp. getView
 * reuses rows through the nested ViewHolder. getDisplayDate, with isSameDay, turns the stored
 * timestamp into a "Today" or "Yesterday" label when it falls on either day.
 */
package com.minodex.manaketab.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.monaketab.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HighLightTocAdapter extends BaseAdapter {

	public Activity context;
	public LayoutInflater inflater;
	ArrayList<HighLightBean> itemList;

	public HighLightTocAdapter(Activity context,
			ArrayList<HighLightBean> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public long getItemId(int position) {
		// Returns 0 for every position, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_highlight_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.hightype);
			
			
			

			holder.title = (TextView) convertView.findViewById(R.id.hightitle);
			holder.note = (TextView) convertView.findViewById(R.id.highnote);
			holder.dattime = (TextView) convertView.findViewById(R.id.hightime);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HighLightBean bean = itemList.get(position);
		
		String content ;
		// Excerpts longer than 30 characters keep only the first 30, and newlines become spaces so
		// the excerpt reads as one line.
		if(bean.getSelectedtext().length() > 30)
		{
			content = bean.getSelectedtext().substring(0, 30).replace("\n", " ");
		}
		else
		{
			content = bean.getSelectedtext().replace("\n", " ");
		}
		
		String notecontent ;
		// Notes are shortened the same way, at 20 characters.
		if(bean.getNotetext().length() > 20)
		{
			notecontent = bean.getNotetext().substring(0, 20).replace("\n", " ");
		}
		else
		{
			notecontent = bean.getNotetext().replace("\n", " ");
		}
		// chapter_id is zero-based here, so an id of 0 is shown as chapter 1.
		holder.title.setText(context.getResources().getString(R.string.chapter)+(bean.getChapter_id() + 1)+" - "+ content);
		holder.note.setText(notecontent);
		
		if (bean.getType() == HighLightBean.HighLightType.HIGHLIGHT)
			holder.icon.setImageResource(R.drawable.highlight_icon);
		else if (bean.getType() == HighLightBean.HighLightType.NOTE)
			holder.icon.setImageResource(R.drawable.add_note_icon);
		
		holder.dattime.setText(getDisplayDate(bean.getTimestamp()));
		return convertView;
	}

	public static class ViewHolder {

		ImageView icon;
		TextView title;
		TextView note;
		TextView dattime;
	}
	
	/**
	 * Parses datestr as "yyyy-MM-dd HH:mm" in the default time zone. When it falls on the current
	 * or previous day, it is rewritten as "Today" or "Yesterday" plus a 12-hour time. Any other
	 * day, or text that fails to parse, is returned unchanged.
	 */
	public String getDisplayDate(String datestr)
	{
		String result = datestr;
		int hourdb, mindb, ampm;
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar yesterday = (Calendar) cal.clone();
		yesterday.add(Calendar.DATE, -1);
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date dbdate = formatter.parse(datestr);
			Calendar calbd = Calendar.getInstance();
			calbd.setTime(dbdate);
			ampm = calbd.get(Calendar.AM_PM);
			mindb = calbd.get(Calendar.MINUTE);
			// Calendar.HOUR runs 0 to 11, so midnight and noon read 0 and are shown as 12; for
			// example, 00:05 becomes 12:05 AM and 13:07 becomes 1:07 PM.
			hourdb = calbd.get(Calendar.HOUR);
			String zero = "";
			String ampmstr = "";
			if(hourdb == 0)
				hourdb = 12;
			// Pads single-digit minutes, so 5 shows as 05.
			if(mindb <10)
				zero = "0";
			if(ampm == Calendar.PM)
				ampmstr = "PM";
			else if(ampm == Calendar.AM)
				ampmstr = "AM";
			if(isSameDay(calbd, cal))
				result = "Today "+hourdb+":"+zero+mindb+" "+ampmstr;
			else if(isSameDay(calbd, yesterday))
				result = "Yesterday "+hourdb+":"+zero+mindb+" "+ampmstr;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Compares year and day of year, so two times on the same calendar day match whatever their
	 * hour.
	 */
	private static boolean isSameDay(Calendar first, Calendar second)
	{
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

}
