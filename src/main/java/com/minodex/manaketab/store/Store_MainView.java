package com.minodex.manaketab.store;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.minodex.manaketab.activity.MainActivity;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.StoreDownloadInfo;

import java.util.ArrayList;

/**
 * The store's home screen: a header (new books, most viewed, search), the store page in
 * fragment_place (Store_List, or SeeAllBooks for one list of books), a side menu of categories and
 * the download of the books bought in Bookview.
 */
public class Store_MainView extends FragmentActivity {

	/**
	 * Static so that fragments can reach them through the class. Each onCreate overwrites them
	 * with the newest activity's views.
	 */
	public static View header, most_viewed, buttonlay;
	public static TextView name;
	View BACKSTORE, togle;
	SlideHolder slide;
	ListView listcat;
	ProgressBar pbDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setLanguage(this);
		setContentView(R.layout.storeview_slide);
		header = findViewById(R.id.rlMHeader);
		name = (TextView) findViewById(R.id.name);
		most_viewed = findViewById(R.id.most_view);
		buttonlay = findViewById(R.id.buttonlay);
		BACKSTORE = findViewById(R.id.home);
		togle = findViewById(R.id.bMenuToggle);
		pbDownload = (ProgressBar) findViewById(R.id.pbDownload);
		listcat = (ListView) findViewById(R.id.catlist);
		slide = (SlideHolder) findViewById(R.id.slideHolder);
		// The menu comes from the side the language reads from, as in the library.
		slide.setDirection(Common.lang.equals("en") ? 1 : -1);

		togle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slide.toggle();
			}
		});
		BACKSTORE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHome();
			}
		});
		findViewById(R.id.lib_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Store_MainView.this, MainActivity.class));
				// Finishing means the store does not stay behind the library.
				finish();
			}
		});
		findViewById(R.id.new_books).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBooks("new_books", getString(R.string.newbooks));
			}
		});
		most_viewed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBooks("most_viewed", getString(R.string.mostviewed));
			}
		});
		((SearchView) findViewById(R.id.searchView1)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Searches are also passed as a Cat_id, marked by this prefix with the query
				// appended unchanged, e.g. "MonektabSearchpoems".
				showBooks("MonektabSearch" + query, query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView; a search runs only on submit.
				return false;
			}
		});
		listcat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category = (Category) parent.getItemAtPosition(position);
				// The menu is closed before the page is switched.
				slide.toggle();
				// SeeAllBooks cuts a six-character prefix off a category id that starts with "ektab".
				showBooks("ektab_" + category.getId(), category.getName());
			}
		});

		// The home page fills fragment_place before the categories arrive in the side menu.
		showHome();
		new getCategories().execute();
	}

	/** Shows the store home page (Store_List) and the header's home-only parts. */
	void showHome() {
		BACKSTORE.setVisibility(View.INVISIBLE);
		togle.setVisibility(View.VISIBLE);
		buttonlay.setVisibility(View.VISIBLE);
		name.setText(R.string.storeview);
		// replace() without addToBackStack, so Back leaves the activity instead of stepping back
		// through earlier pages.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new Store_List()).commit();
	}

	/** Shows one list of books (a SeeAllBooks "Cat_id") under the given title. */
	void showBooks(String cat_id, String title) {
		BACKSTORE.setVisibility(View.VISIBLE);
		togle.setVisibility(View.INVISIBLE);
		name.setText(title);
		// This hides buttonlay with GONE; showHome sets it back to VISIBLE.
		HideViews();
		Bundle b = new Bundle();
		b.putString("Cat_id", cat_id);
		Fragment f = new SeeAllBooks();
		f.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, f).commit();
	}

	/** Hides the header's home-only parts (new books, most viewed, search). */
	public static void HideViews() {
		buttonlay.setVisibility(View.GONE);
	}

	public ProgressBar getPbDownload() {
		return pbDownload;
	}

	/**
	 * Books bought in Bookview wait in the download queue: download them, then open the last one
	 * in the reader.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Common.downloading stops a repeated onResume from starting a second download while one
		// is running.
		if (Common.arrayListDownloadedBooks.size() > 0 && !Common.downloading) {
			Common.downloading = true;
			pbDownload.setVisibility(View.VISIBLE);
			// The last queued book is the one that is downloaded and then opened.
			final Booklistbean book = (Booklistbean) Common.arrayListDownloadedBooks.get(Common.arrayListDownloadedBooks.size() - 1);
			ListView list = (ListView) findViewById(R.id.pull_refresh_list);
			// pull_refresh_list exists only while a page containing it is shown. Otherwise an
			// empty Store_ListAdapter is passed, so the task always receives an adapter.
			Adapter shown = list == null ? null : list.getAdapter();
			new StoreViewDownloadAsyncTask(this, shown != null ? shown
					: new Store_ListAdapter(this, null, new ArrayList<Category_listBean>())) {
				@Override
				protected void onPostExecute(String file_url) {
					super.onPostExecute(file_url);
					// The book is opened only if the download check succeeds.
					if (new StoreDownloadInfo().checkBookDownloaded(Store_MainView.this, book.getId()))
						new ExtractePubAsyncTask_store(Store_MainView.this, book).execute();
				}
			}.execute();
		}
	}

	/** Fills the side menu with the categories of the home page answer. */
	class getCategories extends AsyncTask<Void, Void, ArrayList<Category>> {

		@Override
		protected ArrayList<Category> doInBackground(Void... params) {
			String result = new LektzService(Store_MainView.this).getFrontPageContent();
			// A null answer gives an empty menu instead of a parse error.
			return result == null ? new ArrayList<Category>() : new CategoryJsonParse().getJsonData(result);
		}

		@Override
		protected void onPostExecute(ArrayList<Category> list) {
			listcat.setAdapter(new CategoryAdapter(Store_MainView.this, list));
		}
	}
}
