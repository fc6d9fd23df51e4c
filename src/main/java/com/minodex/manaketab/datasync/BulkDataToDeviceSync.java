/*
 * Downloads the bookmarks and notes for each listed book from the server and rewrites the device's
 * copy, as an AsyncTask. onPreExecute shows a progress dialog. doInBackground handles books one at
 * a time: it calls LektzService, parses the nested JSON reply, and on success calls
 * ReaderDB.DeleteDB for the book before reinserting entries through AddBookmark and AddNote.
 * onPostExecute dismisses the dialog. The user id comes from shared preferences and defaults to 0.
 */
package com.minodex.manaketab.datasync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.AddBookmark;
import com.minodex.manaketab.external.AddNote;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.util.AELUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It will run in the background when it is sync to Device
 */
public class BulkDataToDeviceSync extends AsyncTask<Void, Void, Void> {
	Context mContext;
	String response, JsonData;
	ProgressDialog progressDialog;
	ArrayList<HashMap<String, String>> listMap;
	SharedPreferences preferences;

	public BulkDataToDeviceSync(Context context,
			ArrayList<HashMap<String, String>> ls) {
		listMap = ls;
		mContext = context;
		preferences = AELUtil.getSharedPrefrenceInstance(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = ProgressDialog.show(mContext, "", "Sync to Device");
	}

	@Override
	protected Void doInBackground(Void... params) {
		String bookid;
		for (int j = 0; j < listMap.size(); j++) {
			HashMap<String, String> hmap = listMap.get(j);
			// Each map should hold a "bookid" entry. A missing one gives null, which is passed to
			// the server call and to the database calls unchanged.
			bookid = hmap.get("bookid");
			// Get Bulk Data from Server
			JsonData = new LektzService(mContext).GetDataSyncFromServer(
					preferences.getInt("UserId", 0), bookid);
			// Insert Bulk Data to Device
			try {
				// The reply is nested: the top object holds "output", whose value is parsed again
				// for "Result", whose value is parsed again for "status". Only a status equal to
				// "success", ignoring case, goes on to the database.
				JSONObject outputJSON = new JSONObject(JsonData);
				String output = outputJSON.getString("output");
				JSONObject jsonOutput = new JSONObject(output);
				String Result = jsonOutput.getString("Result");
				JSONObject objectResult = new JSONObject(Result);
				String success = objectResult.getString("status");
				if ("success".equalsIgnoreCase(success)) {
					ReaderDB readerdb = new ReaderDB();
					// Both arrays are read from the output object, not from the Result object.
					JSONArray bookmark_array = jsonOutput
							.getJSONArray("bookmarkInfo");
					JSONArray addnote_array = jsonOutput
							.getJSONArray("noteInfo");
					// The book's local data is cleared only after the server reports success with
					// both arrays, and is then rebuilt from them.
					readerdb.DeleteDB(mContext, bookid);
					for (int i = 0; i < bookmark_array.length(); i++) {
						JSONObject bookmarkObject = bookmark_array
								.getJSONObject(i);
						// An entry is inserted only when it has no "status" key. Here getString
						// throws, and the exception message is matched against "No value for
						// status". Entries that carry a status are skipped.
						try {
							bookmarkObject.getString("status");
						} catch (JSONException e) {
							if ("No value for status".equalsIgnoreCase(e
									.getMessage())) {
								AddBookmark addBookmark = new AddBookmark(
										mContext);
								// A missing or non-integer Current_Page, Chapter_Id or Total_Page
								// throws from inside this catch block. The exception reaches the
								// outer catch, which ends the remaining entries for this book.
								int pagenumber = bookmarkObject
										.getInt("Current_Page");
								int chapterindex = bookmarkObject
										.getInt("Chapter_Id");
								int totalPage = bookmarkObject.getInt("Total_Page");
								// Only page, chapter and total page come from the server. The
								// remaining text arguments are passed as empty strings.
								addBookmark.insertEpub(pagenumber, chapterindex,
										"", "", totalPage, "", bookid);
							}
						}
					}
					for (int i = 0; i < addnote_array.length(); i++) {
						JSONObject AddnoteObject = addnote_array
								.getJSONObject(i);
						try {
							AddnoteObject.getString("status");
						} catch (JSONException e) {
							if ("No value for status".equalsIgnoreCase(e
									.getMessage())) {
								AddNote addNote = new AddNote(mContext);
								int pagenumber = AddnoteObject
										.getInt("Current_Page");
								int chapterindex = AddnoteObject
										.getInt("Chapter_Id");
								int totalPage = AddnoteObject.getInt("Total_Page");
								String notes = AddnoteObject
										.getString("Notes_Values");
								ReaderDB dba = new ReaderDB();
								// The new note id is taken from getNextNoteId before each insert,
								// so it changes as notes are added.
								int addnote_id = dba.getNextNoteId(mContext);
								addNote.insertEpub(addnote_id, pagenumber,
										chapterindex, "", "", totalPage, "",
										notes, bookid);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure for one book, whether in the server call, in parsing or in an
				// insert, is printed, and the loop continues with the next book.
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
