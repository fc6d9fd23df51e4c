/*
 * Pulls the user's bookmarks and highlights for the current book from the server on a background
 * thread, and replaces the local copies with them. The user id and book id come from the
 * preferences that AELUtil returns. The reply is a JSON object whose "output" field holds JSON
 * text, and that text's "Result" field holds JSON text again, with one status for each kind of
 * data. Each kind whose status is "success" has its local rows deleted and then filled again from
 * the matching array. Any parse or lookup failure is printed and ends the work, keeping whatever
 * was already deleted or inserted.
 */
package com.minodex.manaketab.asyntask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.AddBookmark;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.util.AELUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataSyncAsyncTask extends AsyncTask<Void, Void, Void> {
	
	Context mContext;
	/**
	 * Raw server reply; a null or malformed reply fails at the first JSONObject below and is
	 * caught by the outer catch.
	 */
	String JsonData;
	
	public GetDataSyncAsyncTask(Context context)
	{
		mContext = context;
		Log.i("GetDataSyncAsyncTask--1", "true");
	}
	
	@Override
	protected void onPreExecute() {
	
		super.onPreExecute();
		
	}
	
 
	// Get Data from Server
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		Log.i("GetDataSyncAsyncTask---2", "true");
		
			SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(mContext);
			
			LektzService service = new LektzService(mContext);
			// A missing "UserId" falls back to 0 and a missing "bookid" to an empty id, and both
			// are sent to the server as they are.
			JsonData = service.GetDataSyncFromServer(preferences.getInt("UserId", 0),preferences.getString("bookid", ""));
			Log.i("Ael_GetData","DAta::"+JsonData);
			
			try 
			{
				JSONObject outputJSON = new JSONObject(JsonData);
				String output = outputJSON.getString("output");
				
				// Each nesting level is JSON text that has to be parsed again; the bookmarkInfo
				// and highlightInfo arrays sit on this middle level, not inside Result.
				JSONObject jsonObject = new JSONObject(output);
				String Result = 	jsonObject.getString("Result");
				JSONObject objectResult = new JSONObject(Result);
				
				// Both statuses are read before anything is written, so a reply that lacks either
				// one changes nothing locally.
				String bookmark_success = objectResult.getString("bookmark_status");
				
				String high_success = objectResult.getString("highlight_status");
				
				ReaderDB readerdb = new ReaderDB();
				
				if("success".equalsIgnoreCase(bookmark_success))
				{
					JSONArray bookmark_array = jsonObject.getJSONArray("bookmarkInfo");
					
					// The book's bookmarks are cleared only after the array was found, so a
					// missing "bookmarkInfo" leaves them as they were; a failure later in the loop
					// keeps only the entries before it.
					readerdb.DeleteBookmarkDB(mContext,preferences.getString("bookid", ""));
					for(int i=0;i<bookmark_array.length();i++)
					{
						JSONObject bookmarkobject = bookmark_array.getJSONObject(i);
						// This lookup only probes for the key: an entry that has "status" is
						// skipped, and one without it throws, and the catch uses that as the
						// insert path. The message compared below is the text org.json gives for a
						// missing key.
						try 
						{
							bookmarkobject.getString("status");
													
						} catch (JSONException e) 
						{
							// Only bookmarks without a status entry are inserted
							if("No value for status".equalsIgnoreCase(e.getMessage()))
							{
								AddBookmark addBookmark = new AddBookmark(mContext);
								
								int pagenumber = bookmarkobject.getInt("Current_Page");
								int chapterindex = bookmarkobject.getInt("Chapter_Id");
								int totalPage = bookmarkobject.getInt("Total_Page");
								String datetime = bookmarkobject.getString("date");	
								// The book id comes from the preferences, not from the entry; the
								// two empty strings fill insertEpub parameters that the reply does
								// not carry.
								addBookmark.insertEpub(pagenumber, chapterindex,"", "", totalPage, datetime,preferences.getString("bookid", ""));
							
							}
						}
					}
				}
				
				if("success".equalsIgnoreCase(high_success))
				{
					// As with bookmarks, the highlights are cleared only once "highlightInfo" is
					// present.
					JSONArray jsonNoteArray = jsonObject.getJSONArray("highlightInfo");
					
					//Delete All HighLights From DB
					readerdb.DeleteHighLightDB(mContext,preferences.getString("bookid", ""));
					Log.i("jsonNoteArray status ", "jsonNote:" + jsonNoteArray);
			
					for (int i = 0; i < jsonNoteArray.length(); i++) 
					{
						JSONObject jsonAddNote = jsonNoteArray.getJSONObject(i);
						int startpos = jsonAddNote.getInt("START_POS");
						int endpos = jsonAddNote.getInt("END_POS");
						int chap_index = jsonAddNote.getInt("Chapter_Id");
						String notes_text = jsonAddNote.getString("ADDNOTE_TEXT");
								
						String select_text = jsonAddNote.getString("SELECTED_TEXT");
						String date = jsonAddNote.getString("DATE");		
						String spanId = jsonAddNote.getString("SPAN_ID");
								
						String type = jsonAddNote.getString("TYPE");
						
						// Every key is read before the insert, so an entry that lacks any of them
						// stops the loop there, with the earlier highlights already stored.
						readerdb.insertHighlight(mContext, startpos, endpos,select_text,preferences.getString("bookid", ""),chap_index,date,type,notes_text,spanId);
					}
					
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	
		super.onPostExecute(result);
	}

}
