/*
 * Binds the store's category list to rows that each show a category name, up to four book slots
 * and a see-all link. Each slot shows a price, title, author and thumbnail; tapping a slot opens
 * Bookview with that book's id, and see-all swaps a SeeAllBooks fragment into fragment_place, both
 * only when the network is up. The category_listbean field is shared state: getView and the click
 * listeners set it, and fillBookSlots and showBooks read it. At construction the adapter loads
 * book ids from ReaderDB and the current user's synced book ids from the userinfo table. A nested
 * banner adapter, a timer task and a handler share the bean field to push banner images into
 * views.
 */
package com.minodex.manaketab.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.myViewpager.ViewFlow;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store_ListAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it and the context passed to the most recently constructed
	 * adapter wins. The see-all and slot handlers cast it to Store_MainView and FragmentActivity,
	 * so it must be that activity.
	 */
	private static Context mContext;
	private ArrayList<Banner_Bean> list = new ArrayList<Banner_Bean>();
	LayoutInflater inflater;
	ImageLoader imageLoader;
	ImageView banner;
	ImageView fave;
	Button purchase;
	TextView see_all;
	Category_listBean category_listbean;
	ArrayList<Category_listBean> category_list = new ArrayList<Category_listBean>();
	Category_Booksbean book_bean;
	String cat_Id;
	ReaderDB rdb;
	ArrayList<ArrayList<String>> idlist;
	ArrayList<String> syncBookIds;
	int [] purchasids;
	int [] faveids;
	int [] AuthIds;
	int [] TitleIds;
	int [] RatingIds;
	int [] layoutIds;
	int [] ThumbIds;

	/**
	 * The seven id arrays are parallel and indexed by slot: 0 topleft, 1 topright, 2 bottomleft, 3
	 * bottomright. fillBookSlots uses this index to find a slot's views, and the listeners pass
	 * the same index to showBooks as the book position.
	 */
	public Store_ListAdapter(Context context, ArrayList<Banner_Bean> responseList,
			ArrayList<Category_listBean> cat_list) {

		list = responseList;
		category_list = cat_list;
		idlist=new ArrayList<ArrayList<String>>();
		syncBookIds=new ArrayList<String>();
		purchasids=new int[]{R.id.topleftpurchase,R.id.toprightpurchase,R.id.bottomleftpurchase,R.id.bottomrightpurchase};
		faveids=new int[]{R.id.topleftfave,R.id.toprightfave,R.id.bottomleftfave,R.id.bottomrightfave};
		AuthIds=new int[]{R.id.topleftauthor,R.id.toprightauthor,R.id.bottomleftauthor,R.id.bottomrightauthor};
		TitleIds=new int[]{R.id.toplefttitle,R.id.toprighttitle,R.id.bottomlefttitle,R.id.bottomrighttitle};
		RatingIds=new int[]{R.id.topleftrating,R.id.toprightrating,R.id.bottomleftrating,R.id.bottomrightrating};
		layoutIds=new int[]{R.id.topleft,R.id.topright,R.id.bottomleft,R.id.bottomright};
		ThumbIds=new int[]{R.id.topleftbookthump,R.id.toprightbookthump,R.id.bottomleftbookthump,R.id.bottomrightbookthump};

		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);

		rdb=new ReaderDB();
		idlist = rdb.getBookid(mContext);
		Log.i("idlist", "gg==>"+idlist);

		// Runs after mContext is set, because it reads shared preferences and opens the database
		// through it.
		getSyncBookId();

	}

	@Override
	public int getCount() {
		// The row count is the number of categories, not banners, so list does not affect how many
		// rows appear.
		Log.i("bb",category_list.size()+"");
		return category_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh item view is inflated on every call and convertView is not reused, so each row
		// starts from the layout's default visibility and text.
		View view = inflater.inflate(R.layout.store_list_item, null);
		TextView category = (TextView) view.findViewById(R.id.category_name);
		TextView see_all = (TextView) view.findViewById(R.id.seemore);

		topleft=(RelativeLayout) view.findViewById(R.id.topleft);
		topright=(RelativeLayout) view.findViewById(R.id.topright);
		bottomleft=(RelativeLayout) view.findViewById(R.id.bottomleft);
		bottomright=(RelativeLayout) view.findViewById(R.id.bottomright);

		bottomleft.setVisibility(View.VISIBLE);
		bottomright.setVisibility(View.VISIBLE);
		topright.setVisibility(View.VISIBLE);
		topleft.setVisibility(View.VISIBLE);

		// This assigns the adapter-wide field, not a local. fillBookSlots below reads this field,
		// so it must be set before fillBookSlots is called at the end of this method.
		category_listbean = category_list.get(position);
		category.setText(category_listbean.category_name);
		category.setTextColor(Color.BLACK);
		see_all.setTextColor(Color.BLACK);

		ArrayList<Category_Booksbean> category_book_beanlist = category_listbean.getCategory_beanlist();

		// Hide the unused book slots when a category has fewer than four books
		if(isTablet(mContext)){
			TableRow row = (TableRow) view.findViewById(R.id.toprow);
			TableRow bottomrow = (TableRow) view.findViewById(R.id.bottomrow);
 
			if(category_book_beanlist.size()==1){
				bottomrow.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps topright's space, so topleft keeps its
				// half-width position in the row.
				topright.setVisibility(View.INVISIBLE);
			}else if(category_book_beanlist.size()==2){
				bottomrow.setVisibility(View.GONE);
			}else if(category_book_beanlist.size()==3){
				bottomright.setVisibility(View.INVISIBLE);
			}

		}else{

			TableRow row = (TableRow) view.findViewById(R.id.row1);
			TableRow row2 = (TableRow) view.findViewById(R.id.row2);
			TableRow row3 = (TableRow) view.findViewById(R.id.row3);
			TableRow row4 = (TableRow) view.findViewById(R.id.row4);

			if(category_book_beanlist.size()==1){
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				row4.setVisibility(View.GONE);
			}else if(category_book_beanlist.size()==2){

				row3.setVisibility(View.GONE);
				row4.setVisibility(View.GONE);

			}else if(category_book_beanlist.size()==3){
				row4.setVisibility(View.GONE);
			}

		}


		topleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// category_listbean holds whichever row was bound last, so each listener reselects
				// its own row's category from the captured position before showBooks reads the
				// field.
				category_listbean=category_list.get(position);
				showBooks(0); 
			}
		});

		topright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				category_listbean=category_list.get(position);
				showBooks(1); 
			}
		});

		bottomleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				category_listbean=category_list.get(position);
				showBooks(2); 
			}
		});

		bottomright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				category_listbean=category_list.get(position);
				showBooks(3); 
			}
		});

		see_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				NetworkStatus networkinfo=new NetworkStatus(mContext);
				// Without a connection the user only gets an alert and the store views are left
				// unchanged.
				if(networkinfo.getstatus()){
					category_listbean = category_list.get(position);
					((Store_MainView) mContext).BACKSTORE.setVisibility(View.VISIBLE);
					((Store_MainView) mContext).togle.setVisibility(View.INVISIBLE);
					// The header height is saved in Common.layoutheight and Common.seeall is set
					// only when the most-viewed section is showing at the moment of the tap.
					if(Store_MainView.most_viewed.getVisibility()==View.VISIBLE){
						Common.layoutheight=Store_MainView.header.getHeight();
						Log.i("tett", "gg"+Common.layoutheight);
						Common.seeall=true;
					}

					Log.i("AelName", "zzz:"+category_listbean.getCategory_name());

					Store_MainView.name.setText(category_listbean.getCategory_name().toString());
					Store_MainView.HideViews();

					System.out.println("idnnnnn" + category_listbean.getCategory_id());
					Bundle b = new Bundle();
					// SeeAllBooks receives the category id under the key Cat_id; replace drops any
					// fragment currently in fragment_place.
					b.putString("Cat_id", category_listbean.getCategory_id());
					Fragment f = new SeeAllBooks();

					f.setArguments(b);
					FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_place, f);
					fragmentTransaction.commit();
				}else{
					AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.unabletoconnect));
				}
			}
		});

		fillBookSlots(view,position);

		return view;
	}

	/**
	 * Collects the distinct book ids of the current user from every matching userinfo row. The
	 * user id falls back to 0 when none is stored. Any exception, such as bad JSON, stops the
	 * collecting, but ids already added to syncBookIds stay.
	 */
	public void getSyncBookId() {
		int user_id = AELUtil.getSharedPrefrenceInstance(mContext).getInt("UserId", 0);
		DBHelper dbh = new DBHelper(mContext);
		SQLiteDatabase db = dbh.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT user_books_info FROM userinfo WHERE user_id =" + user_id, null);
			// The count check keeps moveToFirst and getString from running on an empty cursor. The
			// do/while then visits every row, so ids from all rows for this user are merged. For
			// example, rows [{"id":"5"},{"id":"7"}] and [{"id":"7"}] give ["5","7"].
			if (c.getCount() > 0) {
				ArrayList<String[]> all_books = new ArrayList<String[]>();

				c.moveToFirst();

				do {

					String jsonArrayString = c.getString(0);
					JSONArray jsonArr = new JSONArray(jsonArrayString);

					Log.i("GetBooks", "GetBooks CAlled  " + jsonArrayString);
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);

						// This keeps syncBookIds free of duplicates when the same book appears in
						// several rows or arrays.
						if(!syncBookIds.contains(jsonObj.getString("id"))){
							syncBookIds.add(jsonObj.getString("id"));
						}
					}

				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Masks the size bits of screenLayout and treats LARGE (3) and XLARGE (4) as tablet. NORMAL
	 * (2) and SMALL (1) count as phone.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The books come from the category_listbean field; po is only printed. Slot j gets book j, and
	 * the book_bean field is overwritten on each pass.
	 */
	public void fillBookSlots(View convertView, int po){

		System.out.println("book" +category_list.get(po));
		ArrayList<Category_Booksbean> category_book_beanlist = category_listbean.getCategory_beanlist();
		System.out.println("test =====lent"+category_book_beanlist.size());
		// Only the first four books have slots in the item layout
		for(int j=0;j<category_book_beanlist.size();j++){
			if(j>3){
				break;
			}
			book_bean = category_book_beanlist.get(j);

				AELUtil.log("The Purchase Id Value"+purchasids[j]);
			Button b=(Button) convertView.findViewById(purchasids[j]);
			b.setTextColor(Color.WHITE);

			// English shows the USD price with a prefix. Any other language shows the local price
			// followed by a fixed suffix.
			if (Common.lang.equals("en")) {
				b.setText("USD " + book_bean.getPrice_usd());
			}else{
				b.setText(book_bean.getPrice() + " \u0631\u06cc\u0627\u0644");
			}

			TextView author = (TextView) convertView.findViewById(AuthIds[j]);
			author.setSingleLine(true);

			TextView title = (TextView) convertView.findViewById(TitleIds[j]);
			title.setSingleLine(true);

			TextView view = (TextView) convertView.findViewById(RatingIds[j]);

			ImageView thumb = (ImageView) convertView.findViewById(ThumbIds[j]);

			title.setTypeface(Typeface.DEFAULT_BOLD);

			title.setTextColor(Color.parseColor("#979faa"));
			author.setTextColor(Color.parseColor("#979faa"));

			imageLoader.DisplayImage(book_bean.getThump(), thumb);


			// An empty author or title leaves the layout's default text in place instead of
			// blanking it.
			if (book_bean.getAuthor().length() > 0) {
				author.setText(book_bean.getAuthor());
			}

			if (book_bean.getTitle().length() > 0) {
				title.setText(book_bean.getTitle());
			}
		}

	}

	/**
	 * p is the slot index 0 to 3 and must be below the current category's book count. The Bookview
	 * activity receives only the book id under the key id.
	 */
	public void showBooks (int p){
		NetworkStatus networkinfo=new NetworkStatus(mContext);
		if(networkinfo.getstatus()){
		ArrayList<Category_Booksbean> category_book_beanlist = category_listbean.getCategory_beanlist();

		Category_Booksbean bean=category_book_beanlist.get(p);

		String bookid=bean.getId();

		Intent i=new Intent(mContext, Bookview.class);
		i.putExtra("id", bookid);
		mContext.startActivity(i);
		}else{
			AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.unabletoconnect));
		}
	}

	// set up view for each item
	public class ImageAdapter extends BaseAdapter {
		/**
		 * The banner beans to show; the list is held by reference, so changes the caller makes
		 * later are seen by getCount and getView.
		 */
		ArrayList<Banner_Bean> ba_list;
		Context mcon;
		private LayoutInflater mInflater;

		public ImageAdapter(Context con, ArrayList<Banner_Bean> _list) {
			ba_list = _list;
			mcon = con;
			mInflater = (LayoutInflater) mcon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			System.out.println("ffbbbb" + ba_list.size());
			return ba_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			System.out.println("ffbbbb");
			View view = mInflater.inflate(R.layout.banner_image_item, null);

			// Assigns the outer adapter's bean field, which is the same field TimerClass writes
			// and the handler reads.
			bean = ba_list.get(position);

			System.out.println("ff" + bean.getBanner_image());

			ImageView banner = (ImageView) view.findViewById(R.id.imgView);

			imageLoader.DisplayImage(bean.getBanner_image(), banner);

			return view;
		}

	}

	/**
	 * Shows a loading dialog on the UI thread in onPreExecute, before doInBackground runs on a
	 * worker thread.
	 */
	class SyncAsynTask extends AsyncTask<Void, Void, Void> {
		Context mContext;
		ProgressDialog pd;
		Booklistbean libean;
		String response;
		Button downloadButtonView;

		public SyncAsynTask(Context ctx, Booklistbean bean, Button downloadButton) {
			libean = bean;
			mContext = ctx;
			downloadButtonView = downloadButton;
			// The dialog is built from the task's own context, which shadows the adapter's static
			// mContext inside this class.
			pd = new ProgressDialog(mContext);
			pd.setMessage(mContext.getResources().getString(R.string.loading));
		}

		@Override
		protected void onPreExecute() {
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.i("Response ", "Response  ");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	Timer time;
	Banner_Bean bean;
	TimerClass tc;
	private ViewFlow viewFlow;

	/**
	 * run executes on the Timer's thread. When list is non-empty it stores list's first banner in
	 * bean and posts message 0, so the view work happens on the handler's thread.
	 */
	class TimerClass extends TimerTask {
		@Override
		public void run() {
			int i = 0;
			if (i < list.size()) {

				bean = list.get(i);

				h.sendEmptyMessage(0);
				i++;

				System.out.println("i== " + i);
			}

		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the adapter. It handles only message 0: it fetches the bitmap for bean's banner URL
	 * through imageLoader and sets it as the background of the banner field.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				System.out.println("test  xcxv" + bean.getBanner_image().toString());
				BitmapDrawable bd = new BitmapDrawable(imageLoader.getBitmap(bean.getBanner_image().toString()));
				banner.setBackgroundDrawable(bd);
			}

			super.handleMessage(msg);
		}
	};
	RelativeLayout topleft;
	RelativeLayout topright;
	RelativeLayout bottomleft;
	RelativeLayout bottomright;
	Button topleftpurchase;
	Button toprightpurchase;
	Button bottomleftpurchase;
	Button bottomrightpurchase;
	ImageView topleftfave;
	ImageView toprightfave;
	ImageView bottomleftfave;
	ImageView bottomrightfave;

}
