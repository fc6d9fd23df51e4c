/*
 * Sends the user's purchase records to the server in the background. getBookid reads every row of
 * the Purchased_Book table and decrypts its Book_id and Order_id columns into two parallel lists.
 * getpurc then builds a JSON object with the saved UserId and a "transactionInfo" string made from
 * one {book_Id, transactionId} entry per row, and posts it through LektzService. Both steps run
 * from doInBackground, and getBookid clears the lists first, so repeated calls never accumulate
 * rows.
 */
package com.minodex.manaketab.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.manaketab.asyntask.DownloadAsyncTask;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.util.AELUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import twitter4j.internal.org.json.JSONArray;

public class PostPurchasedDataToServer extends  AsyncTask<Void, Void, Void> {
	Context mycon;
	DBHelper dbhelp;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	DownloadAsyncTask downloadAsyncTask;
	/**
	 * Parallel lists: index i in each holds values from the same table row.
	 */
	private ArrayList<String> book_idlist = new ArrayList<String>();
	private ArrayList<String> transactionidlist = new ArrayList<String>();
	NetworkStatus net;
	private ReaderDB readerDB;
	public PostPurchasedDataToServer(Context con){
		mycon=con;
		dbhelp=new DBHelper(mycon);
		preferences=AELUtil.getSharedPrefrenceInstance(mycon);
		editor=preferences.edit();

		net=new NetworkStatus(mycon);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
           getpurc();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	
		super.onPostExecute(result);
	}

	public void getpurc(){
		JSONArray arr=new JSONArray();
		try{
			JSONObject ob=new JSONObject();
			// Falls back to 0 when no UserId has been saved.
			ob.put("User_Id", preferences.getInt("UserId",0));
			getBookid();
			Log.i("dddddd333333get3=====>","transactionidlist" + transactionidlist);
			Log.i("dddddd3333333=====>","book_idlist" + book_idlist);
			
			
			for(int i=0;i<transactionidlist.size();i++){
				JSONObject ob_book=new JSONObject();
				ob_book.putOpt("book_Id",book_idlist.get(i));
				ob_book.putOpt("transactionId", transactionidlist.get(i));
				Log.i("dddddd3333333=====>","sdfdsfsdfds" + ob_book.toString());
				 // Each entry is added as a JSON string, not a nested object, and the whole array
				 // is then stored as a string as well, so the server receives something like
				 // "[\"{\\\"book_Id\\\":...}\"]".
				 arr.put(ob_book.toString());
				Log.i("dddddd3333333=====>","arr" + arr);
				
			}
			// With an empty table no entries are added and transactionInfo is "[]".
			ob.put("transactionInfo",arr.toString() );
			new LektzService(mycon).postpurchasedData(ob);
			 
			
		}
		catch(Exception e){

          e.printStackTrace();
		}
	}

public void getBookid(){
		
		
		book_idlist.clear();
		transactionidlist.clear();
		
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getReadableDatabase();
			Crypto crypto = new Crypto();
			Cursor c = db.rawQuery("select * from Purchased_Book", null);
			Log.i("test count", " test" + c.getCount());
			if (c.getCount() > 0) {

				// The do-while reads the first row before calling moveToNext, which is why the
				// count is checked above.
				c.moveToFirst();
				do {
					
					book_idlist.add(crypto.decrypt(c.getString(c.getColumnIndex("Book_id"))));
					transactionidlist.add(crypto.decrypt(c.getString(c.getColumnIndex("Order_id"))));
					
				} while (c.moveToNext());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	

}
}
