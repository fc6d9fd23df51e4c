/*
 * Turns a JSON response (output, holding a Result object with status and a Category array) into
 * Category objects built from each entry's category_id, category_name and book_count.
 */
package com.minodex.manaketab.store;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSearch {
	JSONArray jsonarr;
	Category category;
	/**
	 * The list lives as long as the object, so each getJsonData call appends to the categories of
	 * earlier calls and returns that same list.
	 */
	ArrayList<Category> list = new ArrayList<Category>();
	public ArrayList<Category> getJsonData(String json) {

		Log.i("JsonData",json);
		
		try {
			
			JSONObject jobj = new JSONObject(json);
			JSONObject resultobj = jobj.getJSONObject("output");
			 JSONObject nobj = resultobj.getJSONObject("Result");
			 nobj.getString("status");
			 JSONArray categories = resultobj.getJSONArray("Category");
			 // A missing field throws and ends the loop; the categories added so far are still
			 // returned.
			 for(int i=0;i<categories.length();i++)
			 {
				 JSONObject jsonobj = categories.getJSONObject(i);
				 String id=jsonobj.getString("category_id");
				 String cat_name=jsonobj.getString("category_name");
				 String book_count=jsonobj.getString("book_count");
				 category =new Category(id, cat_name, book_count);
				 list.add(category);
				
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
