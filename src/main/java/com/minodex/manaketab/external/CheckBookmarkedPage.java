/*
 * Decides whether the current page is bookmarked and sets a bookmark ImageButton to match. A
 * constructor loads the book's bookmark rows, optionally limited to one chapter, into the static
 * map as page-number strings mapped to saved page-total strings. A changeButtonBackground method
 * then walks that map looking for the current page. Because the map is static, building another
 * instance replaces the data every instance sees, so the constructor for the right book must run
 * before the button methods.
 */
package com.minodex.manaketab.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CheckBookmarkedPage {

	/**
	 * Keys are stored page numbers and values are the book's page total when the bookmark was
	 * saved, both as strings. When two rows share a page, the later row's total replaces the
	 * earlier one.
	 */
	public static HashMap<Object, Object> map=new HashMap<>();
	SharedPreferences prefs_Common;
	SharedPreferences.Editor edit_Common;
	DBHelper dbh;
	Context cont;	
	public CheckBookmarkedPage(Context context, String bookid) 
	{
		cont=context;
		dbh=new DBHelper(context,LektzDB.DB_NAME,null,LektzDB.DB_VERSION);	
		SQLiteDatabase db=dbh.getReadableDatabase();
		map.clear();
		try{
			Cursor c=db.rawQuery("select page_number,total_page from "+LektzDB.TB_Bookmark.NAME+" where "+LektzDB.TB_Bookmark.CL_1_BOOK_ID+"=?",
					new String[]{String.valueOf(bookid)});
			// The count check guards the do-while, which reads a row before testing whether one
			// exists. An empty result leaves the map empty.
			if(c.getCount()>0){
				c.moveToFirst();
				do
				{
					map.put(""+c.getInt(0), ""+c.getInt(1));
					
				}while(c.moveToNext());
			}
			c.close();
			db.close();
		}catch(Exception e){e.printStackTrace();}
	}
	
	public CheckBookmarkedPage(Context ctx, String bookid,int chapterindex) 
	{
		cont=ctx;
		dbh=new DBHelper(ctx,LektzDB.DB_NAME,null,LektzDB.DB_VERSION);	
		SQLiteDatabase db=dbh.getReadableDatabase();
		// Cleared before the query, so if the query throws, the map stays empty and every page
		// shows as not bookmarked.
		map.clear();
		try{
			Cursor c=db.rawQuery("select page_number,total_page from "+LektzDB.TB_Bookmark.NAME+" where "+LektzDB.TB_Bookmark.CL_1_BOOK_ID+"=? and "+
					LektzDB.TB_Bookmark.CL_2_CHAPTER_ID +"="+chapterindex, new String[]{String.valueOf(bookid)});
			if(c.getCount()>0){
				c.moveToFirst();
				do
				{
					map.put(""+c.getInt(0), ""+c.getInt(1));
					
				}while(c.moveToNext());
			}
			c.close();
			db.close();
		}catch(Exception e){}
	}

	/**
	 * Compares each stored page to currentpage as it is, ignoring pagecount. Tag "0" with the
	 * bookmarked image means a match; tag "1" with dkbookmark means no match.
	 */
	public void changeButtonBackground_forPdf(ImageButton but1 ,int pagecount,int currentpage)
	{
		try{		
		int pagenow;
		if(!(map.isEmpty()))
		{
			Set set2=map.entrySet();
			Iterator iterator2=set2.iterator();
			while (iterator2.hasNext())
			{
				Map.Entry me2 = (Map.Entry)iterator2.next();		

				pagenow=Integer.valueOf((String) me2.getKey());

				if(pagenow==currentpage)
				{
					prefs_Common=AELUtil.getSharedPrefrenceInstance(cont);
					but1.setImageResource(R.drawable.bookmarked);
					but1.setTag("0");
					edit_Common=prefs_Common.edit();
					edit_Common.putInt("bookmarkedpage", Integer.parseInt(me2.getKey().toString())).commit();
					break;
				}
				else
				{
					but1.setImageResource(R.drawable.dkbookmark);
					but1.setTag("1");
				}
			}
		}
		else
		{	
			but1.setImageResource(R.drawable.dkbookmark);
			but1.setTag("1");
		}
		}catch(Exception e){}
	}
	
	/**
	 * Rescales each stored page before comparing, using pagenow = (int)(pagecount / savedTotal *
	 * savedPage). For example, page 10 saved out of 200 pages, with 100 pages now, gives 5; page 7
	 * gives 3.5, which is truncated to 3. A page saved with a total of 0 makes the division
	 * infinite and cannot match.
	 */
	public void changeButtonBackground(ImageButton but1, int pagecount, int currentpage)
	{
		int pagenow;
		if(!(map.isEmpty()))
		{
			Set set2=map.entrySet();
			Iterator iterator2=set2.iterator();
			while (iterator2.hasNext())
			{
				Map.Entry me2 = (Map.Entry)iterator2.next();		

				// scale the stored page from its saved page total to the current page count
				pagenow=(int) (pagecount/Float.parseFloat(me2.getValue().toString())*Float.parseFloat(me2.getKey().toString()));
				if(pagenow==currentpage)
				{
					but1.setTag("0");
					prefs_Common=AELUtil.getSharedPrefrenceInstance(cont);
					but1.setImageResource(R.drawable.bookmarked);
					edit_Common=prefs_Common.edit();
					// Stores the unscaled saved page, not pagenow, and commit writes it
					// synchronously. The loop stops at the first match, and HashMap order is
					// unspecified, so if two saved pages scale to the same number, either one may
					// be stored.
					edit_Common.putInt("bookmarkedpage", Integer.parseInt(me2.getKey().toString())).commit();
					break;
				}
				else
				{
					prefs_Common=AELUtil.getSharedPrefrenceInstance(cont);
					but1.setImageResource(R.drawable.dkbookmark);
					but1.setTag("1");
				}
			}
		}
		else
		{	
			but1.setImageResource(R.drawable.dkbookmark);
			but1.setTag("1");
		}
	}
}
