/*
 * Prepares a stored book for reading and then opens the matching reader screen. While a progress
 * dialog is up, doInBackground hands epub and pdf files to ContentCreator and ContentAnalyser, and
 * any other type to ScormContentCreation after clearing the static lists in Common. onPostExecute
 * dismisses the dialog, writes the book's details to shared preferences and starts
 * EpubReaderActivity or PDFReaderActivity. For an epub whose id lacks "sideload", the book opens
 * only when the MAC stored for it in ReaderDB matches this device's; otherwise an alert is shown
 * and the file is deleted.
 */
package com.minodex.manaketab.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.manaketab.activity.PDFReaderActivity;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.ContentAnalyser;
import com.minodex.manaketab.extractor.ContentCreator;
import com.minodex.manaketab.extractor.ScormContentCreation;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

public class ExtractePubAsyncTask_store extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private Booklistbean bookean;
	private ProgressDialog pDialog;

	public ExtractePubAsyncTask_store(Context context, Booklistbean booklis) {
		this.mContext = context;
		this.bookean = booklis;

	}

	@Override
	protected void onPreExecute() {
		// Created on the UI thread before doInBackground starts; onPostExecute dismisses it.
		pDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.extract));
		pDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		System.out.println("path=" + bookean.getPath());
		System.out.println("getFileType=" + bookean.getFtype());
		// The match ignores case, so "EPUB" or "Pdf" take this branch; any other type, including
		// null, goes to the else branch.
		if("epub".equalsIgnoreCase(bookean.getFtype()) || "pdf".equalsIgnoreCase(bookean.getFtype())){

			new ContentCreator(mContext, bookean.getTitle(),
					bookean.getPath(), bookean.getId());
			new ContentAnalyser(mContext);

		}
		else 
		{

			// The static lists are emptied so entries left from an earlier run are not carried
			// into this one.
			Common.arrayListRenderingOrder.clear();

			Common.resourceHrefs.clear();
			Common.arrayListItems.clear();

			new ScormContentCreation(mContext, bookean.getTitle(),bookean.getPath());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Guards against calling dismiss on a dialog that is missing or already closed.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		String fileType=bookean.getFtype();
		SharedPreferences sharedPreferences = AELUtil.getSharedPrefrenceInstance(mContext);
		if("epub".equalsIgnoreCase(fileType)){

			// Ids containing "sideload" skip the device check below and are stored with
			// sideoladsync true instead of false.
			if(!bookean.getId().contains("sideload")){
				SharedPreferences.Editor sharededitor;
				ReaderDB rdb=new ReaderDB();
				String macId=rdb.getMacId(mContext,bookean.getId());
				String CurrentMacAddress=AELUtil.getMacAddress(mContext);
				// Compared ignoring case, so MAC strings that differ only in letter case still
				// count as a match.
				if(macId.equalsIgnoreCase(CurrentMacAddress)){
					sharededitor =sharedPreferences.edit();
					sharededitor.putString("path", bookean.getPath());
					sharededitor.putString("titlename", bookean.getTitle());
					sharededitor.putString("bookid", bookean.getId());
					sharededitor.putBoolean("sideoladsync", false);
					sharededitor.commit();
					Intent loadEpubIntent = new Intent(mContext, EpubReaderActivity.class);
					mContext.startActivity(loadEpubIntent);
				}
				else{
					AELUtil.showAlert(mContext, "Book Cannot be open");
					String path=bookean.getPath();
					// Only the file name is passed: "x/y/book.epub" gives "book.epub".
					AELUtil.deleteBooks(mContext,path.substring(path.lastIndexOf("/")+1, path.length()));
				}
			}
			else{
				SharedPreferences.Editor sharededitor;
				sharededitor =sharedPreferences.edit();
				sharededitor.putString("path", bookean.getPath());
				sharededitor.putString("titlename", bookean.getTitle());
				sharededitor.putString("bookid", bookean.getId());
				sharededitor.putBoolean("sideoladsync", true);
				sharededitor.commit();
				Intent loadEpubIntent = new Intent(mContext, EpubReaderActivity.class);
				mContext.startActivity(loadEpubIntent);
			}
		}
		else if("pdf".equalsIgnoreCase(fileType)){

			SharedPreferences.Editor sharededitor;
			sharededitor =sharedPreferences.edit();
			// The pdf branch stores just the file name under "bookname", not the full path under
			// "path"; types other than epub and pdf start no reader at all.
			sharededitor.putString("bookname",bookean.getPath().substring(bookean.getPath().lastIndexOf("/")+1,  bookean.getPath().length()));
			sharededitor.putString("titlename", bookean.getTitle());
			sharededitor.putString("bookid", bookean.getId());
			sharededitor.commit();
			Intent loadpdfintent = new Intent(mContext, PDFReaderActivity.class);
			mContext.startActivity(loadpdfintent);


		}
		super.onPostExecute(result);
	}

}
