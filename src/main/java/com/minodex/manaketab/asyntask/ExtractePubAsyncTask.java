/*
 * Prepares a library book for reading and opens the matching reader. onPreExecute shows a loading
 * dialog, and doInBackground builds the content: ContentCreator and ContentAnalyser for epub or
 * pdf, or ScormContentCreation for any other type after three shared Common collections are
 * cleared. onPostExecute closes the dialog, writes the book's details to shared preferences and
 * starts the reader activity that reads them. Both steps compare the file type case-insensitively,
 * so they always pick the same branch.
 */
package com.minodex.manaketab.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.manaketab.activity.FixedLayoutActivity;
import com.minodex.manaketab.activity.PDFReaderActivity;
import com.minodex.manaketab.activity.ScormReaderView;
import com.minodex.manaketab.activity.SplashActivity;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.ContentAnalyser;
import com.minodex.manaketab.extractor.ContentCreator;
import com.minodex.manaketab.extractor.ScormContentCreation;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

public class ExtractePubAsyncTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private LibraryBean libraryBean;
	private ProgressDialog pDialog;

	public ExtractePubAsyncTask(Context context, LibraryBean libraryBean) {
		mContext = context;
		this.libraryBean = libraryBean;

	}

	@Override
	protected void onPreExecute() {
		pDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.loading));
		pDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if ("epub".equalsIgnoreCase(libraryBean.getFileType())
				|| "pdf".equalsIgnoreCase(libraryBean.getFileType())) {

			System.out.println("name=" + libraryBean.getBookName());
			System.out.println("path=" + libraryBean.getPath());

			System.out.println("bookid=" + libraryBean.getBookid());
			Log.i("path", libraryBean.getPath());

			new ContentCreator(mContext, libraryBean.getBookName(),
					libraryBean.getPath(), libraryBean.getBookid());
			new ContentAnalyser(mContext);
		} else {

			// Clearing arraylist's and HashMap's before initilizing.
			Common.arrayListRenderingOrder.clear();
			Common.resourceHrefs.clear();
			Common.arrayListItems.clear();
			new ScormContentCreation(mContext, libraryBean.getBookName(),
					libraryBean.getPath());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		String fileType = libraryBean.getFileType();
		SharedPreferences pref = AELUtil.getSharedPrefrenceInstance(mContext);
		SharedPreferences.Editor edit;

		if ("epub".equalsIgnoreCase(fileType)) {

			// Book ids containing "sideload" skip the device check and set sideoladsync true;
			// other books open only if the MAC stored for the book equals this device's.
			if (!libraryBean.getBookid().contains("sideload")) {

				String macIdForBookId, CurrentMacAddress;

				ReaderDB db = new ReaderDB();

				macIdForBookId = db.getMacId(mContext, libraryBean.getBookid());

				CurrentMacAddress = AELUtil.getMacAddress(mContext);

				if (macIdForBookId.equalsIgnoreCase(CurrentMacAddress)) {

					edit = pref.edit();
					edit.putString("path", libraryBean.getPath());
					edit.putString("titlename", libraryBean.getBookName());
					edit.putString("bookid", libraryBean.getBookid());
					edit.putBoolean("sideoladsync", false);
					edit.commit();

					Intent i;
					// The flag is read here, after the content has been built, to choose between
					// the fixed-layout reader and the reflowable one.
					if (Common.itIsFixedLayoutEpub) {
						i = new Intent(mContext, FixedLayoutActivity.class);
						AELUtil.log("Calledd..........");
					} else {
						i = new Intent(mContext, EpubReaderActivity.class);
					}
					mContext.startActivity(i);

				}

				else {

					AELUtil.showAlert(mContext, "Book Cannot be open");

					String fileName = libraryBean.getPath();

					fileName = fileName.substring(
							fileName.lastIndexOf("/") + 1, fileName.length());

					AELUtil.deleteBooks(mContext, fileName);
				}

			} else {

				edit = pref.edit();
				edit.putString("path", libraryBean.getPath());
				edit.putString("titlename", libraryBean.getBookName());
				edit.putString("bookid", libraryBean.getBookid());
				edit.putBoolean("sideoladsync", true);
				edit.commit();

				Intent i;
				if (Common.itIsFixedLayoutEpub) {
					i = new Intent(mContext, FixedLayoutActivity.class);
					AELUtil.log("Calledd..........");
				} else {
					i = new Intent(mContext, EpubReaderActivity.class);
				}
				mContext.startActivity(i);

				// Only this sideload branch finishes the splash screen.
				if (mContext instanceof SplashActivity) {
					((SplashActivity) mContext).finish();
				}
			}
		} else if ("pdf".equalsIgnoreCase(fileType)) {

			Log.i("RatPDFDRM", "XXX" + fileType);

			edit = pref.edit();

			String bookName = "", filepath = "";
			filepath = libraryBean.getPath();
			// The PDF reader receives the file name rather than the full path, e.g.
			// ".../docs/guide.pdf" gives "guide.pdf".
			bookName = filepath.substring(filepath.lastIndexOf("/") + 1,
					filepath.length());

			edit.putString("bookname", bookName);
			edit.putString("titlename", libraryBean.getBookName());
			edit.putString("bookid", libraryBean.getBookid());
			edit.commit();

			Intent intent = new Intent(mContext, PDFReaderActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		} else {
			// Packages of other types pass only their title; the content built in doInBackground
			// is left in Common.
			pref.edit().putString("titlename", libraryBean.getBookName()).commit();
			mContext.startActivity(new Intent(mContext, ScormReaderView.class));
		}

		super.onPostExecute(result);
	}
}
