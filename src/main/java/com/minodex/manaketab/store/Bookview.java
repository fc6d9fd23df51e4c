/*
 * Shows one store book and lets the user buy it. onCreate reads the book id from the launching
 * intent and starts a background fetch of the book's details. When the answer arrives, the views
 * are filled from its bookinfo object, which is then kept in info. That object gates the purchase
 * button, fills the purchase dialog and supplies every field of the saved purchase. Confirming the
 * dialog calls buy, which pays through the billing service. After a successful payment it writes
 * the purchase row, posts it, queues the book for download and closes the screen.
 */
package com.minodex.manaketab.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.Billing;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ImageLoader;

import org.json.JSONObject;

/**
 * A store book's page: the book named by the extra "id" (LektzService.getBookDetails). Its
 * purchase button opens the purchase dialog; a paid purchase is kept in Purchased_Book, posted to
 * the server and queued for Store_MainView to download.
 */
public class Bookview extends Activity {

	String id;
	JSONObject info;
	ImageLoader imageLoader;
	Button purchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookview);
		id = getIntent().getStringExtra("id");
		imageLoader = new ImageLoader(this);
		purchase = (Button) findViewById(R.id.purchase);
		purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// info stays null until the details have loaded and parsed, so taps before then,
				// or after a failed load, do nothing.
				if (info != null)
					showPurchase();
			}
		});
		// The fetch runs on a background thread; its answer is applied in onPostExecute on the
		// main thread, where views may be touched.
		new getBookDetails().execute();
	}

	class getBookDetails extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is dismissed first thing in onPostExecute, whether or
			// not the answer parses.
			AELUtil.showProgressDialog(Bookview.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			return new LektzService(Bookview.this).getBookDetails(id);
		}

		@Override
		protected void onPostExecute(String result) {
			AELUtil.dismissDialog(Bookview.this);
			try {
				// The answer nests JSON as text: the top object's output field is itself a JSON
				// string, and that string's bookinfo object holds the book. A missing key or an
				// unparsable answer throws into the catch, which shows the server error alert.
				JSONObject book = new JSONObject(new JSONObject(result).getString("output")).getJSONObject("bookinfo");
				setText(R.id.name, book.getString("title"));
				setText(R.id.bookname, book.getString("title"));
				setText(R.id.author, book.getString("author"));
				setText(R.id.rating, "\u2605 " + book.getString("rating"));
				// The category name comes under two keys: the English language setting reads
				// category_name, and every other setting reads category_name_ar.
				setText(R.id.cat_name, book.getString(Common.lang.equals("en") ? "category_name" : "category_name_ar"));
				setText(R.id.pub_date, book.getString("publish_date"));
				setText(R.id.pub_home, book.getString("publisher"));
				setText(R.id.overview, book.getString("description"));
				purchase.setText(price(book));
				imageLoader.DisplayImage(book.getString("thumb_image"), (ImageView) findViewById(R.id.thumpimage));
				// Assigned last, so info is set only when every field above was read without an
				// exception.
				info = book;
			} catch (Exception e) {
				e.printStackTrace();
				AELUtil.showAlert(Bookview.this, getString(R.string.servererror));
			}
		}
	}

	void setText(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}

	/**
	 * For English the label is "USD " plus price_USD, for example "USD 4.99"; any other language
	 * shows the price field followed by a fixed currency word. It throws if the key for the
	 * current language is missing.
	 */
	static String price(JSONObject book) throws Exception {
		return Common.lang.equals("en") ? "USD " + book.getString("price_USD") : book.getString("price") + " \u0631\u06cc\u0627\u0644";
	}

	/** The purchase dialog: the book and its price, to buy or to cancel. */
	void showPurchase() {
		// A fresh dialog is built on each tap from the stored info. If a field is missing, filling
		// stops there and only logs; the remaining views keep their layout text and the dialog
		// still opens.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bookdescription);
		try {
			((TextView) dialog.findViewById(R.id.title)).setText(info.getString("title"));
			((TextView) dialog.findViewById(R.id.auther)).setText(info.getString("author"));
			((TextView) dialog.findViewById(R.id.description)).setText(info.getString("description"));
			((Button) dialog.findViewById(R.id.d_purchase)).setText(price(info));
			imageLoader.DisplayImage(info.getString("thumb_image"), (ImageView) dialog.findViewById(R.id.desc_thump));
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.findViewById(R.id.d_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.d_purchase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before buy runs, because buy can end the activity with
				// finish.
				dialog.dismiss();
				buy();
			}
		});
		dialog.show();
	}

	/**
	 * Pays through the billing service. Unpaid: a message, nothing else. Paid: the purchase goes
	 * into Purchased_Book (book and order id encrypted), to the server, and into the download queue.
	 */
	void buy() {
		// A null order is taken to mean the purchase was not paid; in that case only a toast is
		// shown and nothing is stored.
		String order = Billing.purchase(id);
		if (order == null) {
			Toast.makeText(this, "The purchase was not paid", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Booklistbean book = new Booklistbean();
			book.setId(id);
			book.setTitle(info.getString("title"));
			book.setAuth(info.getString("author"));
			book.setPath(info.getString("file_path"));
			book.setThump(info.getString("thumb_image"));
			book.setFtype(info.getString("fileType"));
			ContentValues cv = new ContentValues();
			// Only the book id and the order id are encrypted with Crypto; every other column is
			// stored as plain text.
			cv.put(LektzDB.TB_Purchased_Book.CL_1_BOOKID, Crypto.encrypt(id));
			cv.put(LektzDB.TB_Purchased_Book.CL_2_THUMP, book.getThump());
			cv.put(LektzDB.TB_Purchased_Book.CL_3_PATH, book.getPath());
			cv.put(LektzDB.TB_Purchased_Book.CL_4_FILE_TYPE, book.getFtype());
			cv.put(LektzDB.TB_Purchased_Book.CL_5_TITLE, book.getTitle());
			cv.put(LektzDB.TB_Purchased_Book.CL_6_DESCRIPTION, info.getString("description"));
			cv.put(LektzDB.TB_Purchased_Book.CL_7_DRM, info.getString("drm"));
			cv.put(LektzDB.TB_Purchased_Book.CL_8_AUTH, book.getAuth());
			cv.put(LektzDB.TB_Purchased_Book.CL_9_ORDER_ID, Crypto.encrypt(order));
			// If anything above throws, such as a missing key in info or a failed encryption, the
			// insert and every step after it are skipped. The screen stays open with only a stack
			// trace.
			SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
			db.insert(LektzDB.TB_Purchased_Book.NAME, null, cv);
			db.close();
			// After the insert, in this order: the purchase is posted in the background, the bean
			// is queued for Store_MainView.onResume to download, the id is recorded, and the
			// screen closes so the store screen resumes.
			new PostPurchasedDataToServer(this).execute();
			Common.arrayListDownloadedBooks.add(book);
			Common.add2DownloadIdList(id);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
