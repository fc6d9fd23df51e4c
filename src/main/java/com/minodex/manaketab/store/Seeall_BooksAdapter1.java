/*
 * Shows books as list rows, one per See_Allbooks_Bean, plus a final row that shows only the
 * show-more button. The constructor keeps the caller's list object itself, so the books that
 * parseData appends from a JSON response also appear in the caller's list. getView builds each row
 * from the layout, fills in the title, author and thumbnail for real book positions, and wires the
 * favourite, purchase and show-more buttons; the first two only show a toast.
 */
package com.minodex.manaketab.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.monaketab.R;
import com.minodex.monaketab.util.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Seeall_BooksAdapter1 extends BaseAdapter{
	LayoutInflater inf;
	Context mcon;
	/**
	 * The empty list made here is replaced by the constructor's argument, so this adapter and its
	 * creator share one list object.
	 */
	ArrayList<See_Allbooks_Bean> beanList =new ArrayList<See_Allbooks_Bean>();
	See_Allbooks_Bean bean;
	/**
	 * These view fields hold the views of the row built most recently; each getView call
	 * overwrites them.
	 */
	RelativeLayout itemlist;
	ImageButton fave;String result;
	Button purchase;
    ImageView thump;
    TextView title,author;
    ImageLoader imageload;
	
    public Seeall_BooksAdapter1(Context con,ArrayList<See_Allbooks_Bean> list )
	{
		beanList = list;
		mcon=con;
		inf = (LayoutInflater) mcon .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One ImageLoader serves every row's thumbnail for the life of the adapter.
		imageload=new ImageLoader(mcon);
	}
	@Override
	public int getCount() {
		System.out.println("size"+beanList.size());
		// one extra row at the end holds the "show more" button
		return beanList.size()+1;
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are not reached through getItem or getItemId: these return null and 0 for every
		// position, and getView reads beanList directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// Every call inflates a fresh row and looks up its views again; convertView is not read.
		View view = inf.inflate(R.layout.seeall_books_items, null);
		itemlist=(RelativeLayout)view.findViewById(R.id.parent);
       
        fave=(ImageButton)view.findViewById(R.id.fave);
        purchase=(Button)view.findViewById(R.id.purchase);
        thump=(ImageView)view.findViewById(R.id.bookthump);
        title=(TextView)view.findViewById(R.id.title);
        author=(TextView)view.findViewById(R.id.author);
        Button showmore= (Button)view.findViewById(R.id.showmore);
            // Positions 0 to size-1 are books and position size is the extra row; with 3 books
            // getCount returns 4, and position 3 takes the else branch.
            if(position<beanList.size())
            {
                bean=beanList.get(position);

                purchase.setTextColor(Color.WHITE);
                title.setText(bean.getTitle());
                title.setTypeface(Typeface.DEFAULT_BOLD);
                author.setText(bean.getAuthor());
                title.setTextColor(Color.BLACK);
                author.setTextColor(Color.BLACK);
                System.out.println("cccAAA"+bean.getAuthor());
                System.out.println("cccTT"+bean.getTitle());
                imageload.DisplayImage(bean.getThump(), thump);

            }
            else
            {
              // INVISIBLE hides the book part of the row but keeps the space it takes in the
              // layout.
              itemlist.setVisibility(View.INVISIBLE);
              showmore.setVisibility(View.VISIBLE);

            }

		fave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(mcon, "fave will soon", 20000).show();
			}
		});
       purchase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

                Toast.makeText(mcon, "purchase will soon", 20000).show();

			}
		});
		showmore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				new SeeAllBooks();
				
			}
		});
		return view;
	}
	/**
	 * Android's getString returns a nested object as its JSON text, so re-parsing accepts "output"
	 * and "Result" either as objects or as strings holding JSON.
	 */
	public void parseData(String result)
    {
     try
    {
    	JSONObject resobj = new JSONObject(result);
    	JSONObject outputobj = new JSONObject(resobj.getString("output"));
      	JSONObject resultobj = new JSONObject(outputobj.getString("Result"));
    	// status and total_books are read only to require them; if either is missing, the
    	// exception ends parsing before any book is added.
    	resultobj.getString("status");
    	resultobj.getString("total_books");
    	    
    	 JSONArray bookinfo=outputobj.getJSONArray("bookinfo");
    
    	 // Each entry needs id, title, author and thumb_image; a missing one throws and stops the
    	 // loop, and the books already appended stay in the list.
    	 for(int i=0;i<bookinfo.length();i++)
         {
    		 bean =new See_Allbooks_Bean();
         	 JSONObject bookdet = new JSONObject(bookinfo.getString(i));
         	 bean.setId(bookdet.getString("id"));
         	 bean.setTitle(bookdet.getString("title"));
         	 bean.setAuthor(bookdet.getString("author"));
         	 bean.setThump(bookdet.getString("thumb_image"));
         
         	 beanList.add(bean);
         	
         }
         System.out.println("tttt"+beanList.size()); 	
      }
      
     catch(Exception e)
     {
   	  e.printStackTrace();
     }
   }
	
}
