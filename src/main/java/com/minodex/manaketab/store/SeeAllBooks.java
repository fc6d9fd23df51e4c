/*
 * Shows a grid of books for one category key, passed in the fragment arguments as "Cat_id", and
 * loads them ten at a time. getAllBooks uses the key's value or prefix to pick a service call on a
 * background thread. parseData then appends that page's books to the shared beanList and records
 * total_bookcount. When a load finishes, the adapter is rebuilt over the whole list, and its final
 * cell offers a show-more button that raises count and starts the next load. load keeps the latest
 * task so onDestroyView can cancel it and close the progress dialog.
 */
package com.minodex.manaketab.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.minodex.manaketab.activity.MainActivity;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeeAllBooks extends Fragment {

	/**
	 * Category key from the arguments; its exact value or its prefix chooses the request in
	 * getAllBooks.
	 */
	String cat_id;
	String result;

	GridView grid;
	See_Allbooks_Bean bean;
	/**
	 * Grows across pages and is never cleared here, so after page 3 it holds up to 30 books; the
	 * adapter reads it directly.
	 */
	ArrayList<See_Allbooks_Bean> beanList=new ArrayList<See_Allbooks_Bean>();
	/**
	 * Stays 0 unless a successful response carries "total_books".
	 */
	int total_bookcount;
	Seeall_BooksAdapter bookAdapter;

	/**
	 * One-based page number sent to the service; only the show-more click raises it.
	 */
	int count=1;
	NetworkStatus net;
	AsyncTask<Void, Void, Void> load;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		net = new NetworkStatus(getActivity());
		View v=inflater.inflate(R.layout.see_all_books, null);
		Bundle b=getArguments();
		// Without arguments the grid is never looked up and no load starts, leaving the layout
		// empty.
		if(b!=null)
		{
			cat_id = b.getString("Cat_id");
			grid=(GridView) v.findViewById(R.id.grid);
			if(net.getstatus()){
				load = new getAllBooks().execute();
			}else{
				// When offline no load is started, and confirming the dialog opens MainActivity.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setTitle(R.string.app_name);
				alertDialog.setMessage(R.string.unabletoconnect);
				alertDialog.setNegativeButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(),
								MainActivity.class);
						startActivity(intent);
					}
				});
				alertDialog.show();
			}

		}
		return v;
	}

	@Override
	public void onDestroyView() {
		// A page still loading belongs to this view and its dialog; the next view loads anew.
		if (load != null && load.getStatus() != AsyncTask.Status.FINISHED) {
			load.cancel(false);
			AELUtil.dismissDialog(getActivity());
		}
		super.onDestroyView();
	}



	/**
	 * Runs on the background thread, called from doInBackground. "output" and its "Result" are
	 * each rebuilt from their string form, and books are appended only when status equals
	 * "success", ignoring case. Any exception is printed and stops parsing, so a page may add no
	 * books or only those read before the failing entry.
	 */
	public void parseData(String res) {
		try {
			JSONObject resobj = new JSONObject(res);

			JSONObject	JO_output=new JSONObject(resobj.getString("output"));


			JSONObject	JO_res=new JSONObject(JO_output.getString("Result"));

			String status=JO_res.getString("status");

			if(status.equalsIgnoreCase("success")){
              
				if(JO_res.has("total_books")==true){
					
				total_bookcount=JO_res.getInt("total_books");
				Log.i("AelTot", "decoded:" + total_bookcount);
				}
				
				JSONArray JA = JO_output.getJSONArray("bookinfo");

				for (int i = 0; i < JA.length(); i++) {

					bean=new See_Allbooks_Bean();
					JSONObject JO_Bookinfo = new JSONObject(JA.getString(i));
					bean.setId(JO_Bookinfo.getString("id"));
					bean.setTitle(JO_Bookinfo.getString("title"));
					bean.setAuthor(JO_Bookinfo.getString("author"));
					Log.i("AelThumb", "decoded:" + JO_Bookinfo.getString("thumb_image"));
					bean.setThump(JO_Bookinfo.getString("thumb_image"));
					bean.setPrice(JO_Bookinfo.getString("price"));
					bean.setPrice_usd(JO_Bookinfo.getString("price_USD"));
					
					beanList.add(bean);
				}
				Log.i("AelbeanList", "XXX:" + beanList.size());
		

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the page numbered count, ten books per page.
	 */
	public class getAllBooks extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("cat id from do in"+cat_id);
			// Argument order differs between calls: new and most-viewed take page then size,
			// category and see-all take id, size, page, and search takes text, page, size.
			if(cat_id.equalsIgnoreCase("new_books"))
			{


				result =  new LektzService(getActivity()).getNewBooksDetails(Integer.toString(count),"10");

				System.out.println("MostDownloads"+result);

				if(AELUtil.isEmpty(result)){

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}

					});

				}




			}
			else if(cat_id.equalsIgnoreCase("most_viewed"))
			{

				result =  new LektzService(getActivity()).getMostViewedBooksDetails(Integer.toString(count),"10");




			}
			else if(cat_id.startsWith("ektab")){
				Log.i("test", "ca"+cat_id);
				// drop the category prefix
				String categoryId=cat_id.substring(6, cat_id.length());
				Log.i("test", "ca===>"+categoryId);

				result=new LektzService(getActivity()).GetBooksinCategory(categoryId,"10",Integer.toString(count));



			}	else if(cat_id.startsWith("MonektabSearch")){
				String cat="MonektabSearch";
				// Everything after the prefix is the search text, so "MonektabSearchpoems"
				// searches for "poems".
				String searchText=cat_id.substring(cat.length(), cat_id.length());
				
				result=new LektzService(getActivity()).getSearchBooksDetails(searchText,Integer.toString(count),"10");
		
			}
			else
			{
				
				
				
				
			result =  new LektzService(getActivity()).getSeeAllBooks(cat_id,"10",Integer.toString(count));


			}

		parseData(result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		
		AELUtil.dismissDialog(getActivity());
		// A fresh adapter is set over the full list each time. setSelection then scrolls to the
		// first book of the newest page, e.g. count 2 gives position 10.
		if(beanList.size()>0){
			bookAdapter=new Seeall_BooksAdapter(getActivity());
			grid.setAdapter(bookAdapter); 
			grid.setSelection(count*10-10);
		}
		else {
			new AlertDialog.Builder(getActivity())  
			.setCancelable(false) 
			.setMessage(R.string.no_books_Cat) 
			.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog,  
						int which) {
				}
			}).show();
		
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		AELUtil.showProgressDialog(getActivity());
		super.onPreExecute();
	}

}

/**
 * Inner adapter that reads the fragment's beanList, total_bookcount, count and load directly.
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

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call without reusing convertView, so the widget fields
		// below refer only to the most recently built cell.
		View view=inf.inflate(R.layout.seeall_books_items, null);

		itemlist=(RelativeLayout) view.findViewById(R.id.parent);
		fave=(ImageButton) view.findViewById(R.id.fave);
		purchase=(Button) view.findViewById(R.id.purchase);
		thump=(ImageView) view.findViewById(R.id.bookthump);
		title=(TextView) view.findViewById(R.id.title);
		author=(TextView) view.findViewById(R.id.author);
		Button showmore=(Button) view.findViewById(R.id.showmore);


		if(beanList.size()>0){
			Log.i("Aeltotal_bookcount", "xxx" + total_bookcount);
			Log.i("AelbeanList", "xxx" + beanList.size());
			// Cells are filled only while the list size is at most total_bookcount; the position
			// equal to the size is the extra cell.
			if(beanList.size()<total_bookcount || beanList.size()==total_bookcount){
				Log.i("Aeltotal_bookcount", "xxx" + total_bookcount);
				if(position<beanList.size() ){
					Log.i("Aelposition", "xxx" + position);

					bean=beanList.get(position);
					purchase.setTextColor(Color.WHITE);
				
					// This preference value is only logged; Common.lang alone chooses which price
					// is shown.
					String lang = AELUtil.getPreference(getActivity(), "lang", "");
					Log.i("AelLang", "XX:" + lang);
					// "en" shows the USD price; any other language shows the local price followed
					// by a suffix.
					if(Common.lang.equals("en")){
						Log.i("AelLang", "Common:" + Common.lang);
					purchase.setText("USD "+bean.getPrice_usd());
					}
					else{
						Log.i("AelLang_else", "Common:" + Common.lang);
						purchase.setText(bean.getPrice()+" \u0631\u06cc\u0627\u0644");
						
					}
					System.out.println("sASSssas"+bean.getTitle());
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
					// Show more appears while fewer books are loaded than the total, and the cell
					// is blank when they match: 20 of 25 shows the button, 25 of 25 hides it.
					if(beanList.size()!=total_bookcount){
						showmore.setVisibility(View.VISIBLE);
						itemlist.setVisibility(View.INVISIBLE);
					}else{
						showmore.setVisibility(View.INVISIBLE);
						itemlist.setVisibility(View.INVISIBLE);

					}}}
		}
		fave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mcon, "fave will soon", 20000).show();

			}
		});
		// Both the price button and the whole cell open Bookview with the id of the book at the
		// captured position.
		purchase.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				bean=beanList.get(position);


				String id=bean.getId();
				System.out.println("book idffffff====>>" + id);

				Intent i=new Intent(getActivity(),Bookview.class);
				i.putExtra("id", id);
				startActivity(i);

			}
		});
		showmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			
				
				// Assigning to load lets onDestroyView cancel this page if the view goes away
				// mid-load.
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

				Intent i=new Intent(getActivity(),Bookview.class);
				i.putExtra("id", id);
				startActivity(i);
			}
		});
		return view;
		}

	}


}
