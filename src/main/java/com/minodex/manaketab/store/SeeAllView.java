/*
 * Activity form of the same paged book grid, taking the category key from the launching intent's
 * "Cat_id" extra. getAllBooks chooses the service call by key, parseData appends each page to
 * beanList and stores the total as a string, and onPostExecute rebuilds the adapter over
 * everything loaded. The adapter's final cell holds a show-more button that raises count and
 * reloads, and onDestroy cancels a load still running. Unlike the fragment, it checks no network
 * status, has no search key, and sets the adapter even when nothing loaded.
 */
package com.minodex.manaketab.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;


public class SeeAllView extends Activity {
	
	String cat_id;
	String result;
	
	GridView grid;
	See_Allbooks_Bean bean;
	/**
	 * Accumulates every page loaded; each reload appends to it rather than replacing it.
	 */
	ArrayList<See_Allbooks_Bean> beanList=new ArrayList<See_Allbooks_Bean>();
	/**
	 * Kept as the raw string from the response and converted with Integer.valueOf every time
	 * getView runs; "0" until a page gives it.
	 */
	String total_bookcount = "0";
	Seeall_BooksAdapter bookAdapter;
	
	/**
	 * One-based page number; page n starts at list position (n-1)*10.
	 */
	int count=1;
	AsyncTask<Void, Void, Void> load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_all_books);
		
		Bundle b=getIntent().getExtras();
		// Without extras no load starts and grid stays unset.
		if(b!=null)
		{
			cat_id = b.getString("Cat_id");
			grid=(GridView) findViewById(R.id.grid);
			load = new getAllBooks().execute();
			
		}
	}

	@Override
	protected void onDestroy() {
		// A page still loading belongs to this screen and its dialog.
		if (load != null && load.getStatus() != AsyncTask.Status.FINISHED) {
			load.cancel(false);
			AELUtil.dismissDialog(this);
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * Parses like the fragment, except that total_books is read as a string and is required. A
	 * success response without it throws, the exception is printed, and that page adds no books.
	 */
	public void parseData(String res) {
		try {
			JSONObject resobj = new JSONObject(res);
			
			JSONObject	JO_output=new JSONObject(resobj.getString("output"));
			
			
			JSONObject	JO_res=new JSONObject(JO_output.getString("Result"));
			
			String status=JO_res.getString("status");
			
			if(status.equalsIgnoreCase("success")){
			
			total_bookcount=JO_res.getString("total_books");
			
			JSONArray JA = JO_output.getJSONArray("bookinfo");

			for (int i = 0; i < JA.length(); i++) {

				bean=new See_Allbooks_Bean();
				JSONObject JO_Bookinfo = new JSONObject(JA.getString(i));
				bean.setId(JO_Bookinfo.getString("id"));
				bean.setTitle(JO_Bookinfo.getString("title"));
				bean.setAuthor(JO_Bookinfo.getString("author"));
				bean.setThump(JO_Bookinfo.getString("thumb_image"));
				bean.setPrice(JO_Bookinfo.getString("price"));
				bean.setPrice_usd(JO_Bookinfo.getString("price_USD"));
				beanList.add(bean);
			}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs one page request for count with page size ten, then parses it off the main thread.
	 */
	public class getAllBooks extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("cat id from do in"+cat_id);
			if(cat_id.equalsIgnoreCase("new_books"))
			{

				result =  new LektzService(SeeAllView.this).getNewBooksDetails(Integer.toString(count),"10");

				System.out.println("Result"+result);
			}
			else if(cat_id.equalsIgnoreCase("most_viewed"))
			{

				result =  new LektzService(SeeAllView.this).getMostViewedBooksDetails(Integer.toString(count),"10");

			}
			else if(cat_id.startsWith("ektab")){
				
				
					// The request id is the key from index 6 on, e.g. "ektab_12" sends "12".
					Log.i("test", "ca"+cat_id);
					
					Log.i("test", "ca===>"+cat_id);

					// drop the category prefix
					result=new LektzService(SeeAllView.this).GetBooksinCategory(cat_id.substring(6, cat_id.length()),"10",Integer.toString(count));
				}
				else
				{
					// Any other key is sent unchanged as a category id, followed by size then
					// page.
					result =  new LektzService(SeeAllView.this).getSeeAllBooks(cat_id,"10",Integer.toString(count));
				
				
			}
			
			parseData(result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AELUtil.dismissDialog(SeeAllView.this);
			
			// The adapter is set even when beanList is empty; the grid then shows one blank cell,
			// because 0 equals the default total.
			bookAdapter=new Seeall_BooksAdapter(SeeAllView.this);
			grid.setAdapter(bookAdapter); 
			// Scrolls to the first book of the newest page: count 3 gives position 20.
			grid.setSelection(count*10-10);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			AELUtil.showProgressDialog(SeeAllView.this);  
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Inner adapter that reads the activity's beanList, total_bookcount, count and load.
	 */
	public class Seeall_BooksAdapter extends BaseAdapter{

		Context mcon;
		LayoutInflater inf;
		See_Allbooks_Bean bean;
		RelativeLayout itemlist;
		ImageButton fave;
		Button purchase;
		ImageView thump;
		TextView title,author;
		ImageLoader imageload;

		String result;

		public Seeall_BooksAdapter(Context con) {
			mcon=con;
			inf=(LayoutInflater) mcon.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			imageload=new ImageLoader(mcon); 

		}
		@Override
		public int getCount() {
			System.out.println("size"+beanList.size());
			// one extra cell for the "show more" button
			return beanList.size()+1;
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
			// Inflated anew on each call without reusing convertView, so the widget fields hold
			// only the last cell built.
			View view=inf.inflate(R.layout.seeall_books_items, null);

			itemlist=(RelativeLayout) view.findViewById(R.id.parent);
			fave=(ImageButton) view.findViewById(R.id.fave);
			purchase=(Button) view.findViewById(R.id.purchase);
			thump=(ImageView) view.findViewById(R.id.bookthump);
			title=(TextView) view.findViewById(R.id.title);
			author=(TextView) view.findViewById(R.id.author);
			Button showmore=(Button) view.findViewById(R.id.showmore);
			

			// The total is parsed on every call, and a non-numeric value makes Integer.valueOf
			// throw here. Cells are filled only while the list size is at most the total.
			if(beanList.size()<Integer.valueOf(total_bookcount) || beanList.size()==Integer.valueOf(total_bookcount)){
				if(position<beanList.size()){

					bean=beanList.get(position);
					purchase.setTextColor(Color.WHITE);
					// Always shows the local price field with a dollar sign, whatever the
					// language.
					purchase.setText("$ "+bean.getPrice());
			        title.setText(bean.getTitle());
					author.setText(bean.getAuthor());
					title.setTypeface(Typeface.DEFAULT_BOLD);
					title.setTextColor(Color.parseColor("#979faa"));
					author.setTextColor(Color.parseColor("#979faa"));

					title.setSingleLine(true);

					author.setSingleLine(true);

					imageload.DisplayImage(bean.getThump(), thump);
				}
				else {
					// With 10 of 25 loaded, position 10 shows the button; once all 25 are loaded
					// the cell is blank.
					if(beanList.size()!=Integer.valueOf(total_bookcount)){
						showmore.setVisibility(View.VISIBLE);
						itemlist.setVisibility(View.INVISIBLE);
					}else{
						showmore.setVisibility(View.INVISIBLE);
						itemlist.setVisibility(View.INVISIBLE);

					}}
			}
			fave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mcon, "fave will soon", 20000).show();

				}
			});
			// The price button and the cell body both open Bookview with the id at the captured
			// position.
			purchase.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					bean=beanList.get(position);
					
					
					String id=bean.getId();
					System.out.println("book idffffff====>>" + id);
					
					Intent i=new Intent(SeeAllView.this,Bookview.class);
					i.putExtra("id", id);
					startActivity(i);
				
				}
			});
			showmore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The next page is appended to beanList, and load is kept so onDestroy can
					// cancel it.
					count++;
					load = new getAllBooks().execute();
				}
			});
			itemlist.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bean=beanList.get(position);
					
					
					
					String id=bean.getId();
					System.out.println("book idffffff====>>" + id);
					
					Intent i=new Intent(SeeAllView.this,Bookview.class);
					i.putExtra("id", id);
					startActivity(i);
				}
			});
			return view;


		}





	}
}
