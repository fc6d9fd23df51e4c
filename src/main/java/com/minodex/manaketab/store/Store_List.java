/*
 * A fragment that shows the store front page. When its view is created, it starts the subCateg
 * task, which fetches the front-page content off the main thread and parses it into category_list,
 * each category carrying its own books. onPostExecute then builds a Store_ListAdapter from
 * banner_beanlist and category_list, sets it on the list view and closes the progress dialog that
 * onPreExecute opened. The fields load and pd therefore belong to the current view and are ended
 * in onDestroyView.
 */
package com.minodex.manaketab.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.Common;
import com.agimind.widget.SlideHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store_List extends Fragment {

    Button test, test2;

    Category_listBean cat_list_bean;
    Booklistbean bean;
    Booklistbean bookbean;
    Category_Booksbean category_bean;
    Banner_Bean bannerbean;
    ListView actualListView;

    int click = 0;
    int clickcount = 0;
    int totalbookscount = 0;
    static DBHelper helper;

    ImageButton togle, libraryView;
    private SharedPreferences.Editor editor;
    private static SharedPreferences preferences;
    Button restore;

    private ProgressBar pbDownload;

    NetworkStatus net;

    /**
     * These lists are static, so every instance of this fragment shares them and they outlive any
     * one fragment.
     */
    private static ArrayList<String> book_idlist = new ArrayList<String>();
    private static ArrayList<String> transactionidlist = new ArrayList<String>();
    ProgressDialog pd;

    String cat_Id;
    AsyncTask<Void, Void, String> load;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new NetworkStatus(getActivity());
        View v = inflater.inflate(R.layout.store_list, container, false);
        actualListView = (ListView) v.findViewById(R.id.pull_refresh_list);
        Log.i("b4 subCateg", "true");
        // Starts loading straight away; the task shows a progress dialog that onPostExecute
        // closes, or onDestroyView when the view goes first.
        load = new subCateg().execute();
        Log.i("aftr subCateg", "true");
        return v;
    }

    @Override
    public void onDestroyView() {
        // A load still running belongs to this view; the next view starts its own.
        load.cancel(false);
        // execute() runs onPreExecute before it returns, so pd is already set by the time the view
        // can be destroyed.
        pd.dismiss();
        super.onDestroyView();
    }


    public class subCateg extends AsyncTask<Void, Void, String> {


        String id, size, page;

        @Override
        protected String doInBackground(Void... params) {
            String strRes = null;
            try {

                Log.i("request", "true");
                LektzService service = new LektzService(getActivity());
                strRes = service.getFrontPageContent();
                System.out.println("Response data::" + strRes);
                // Parsing runs here on the worker thread and fills category_list before
                // onPostExecute reads it on the main thread; if the request throws, this call is
                // skipped and category_list keeps its earlier contents.
                ParseBookdetails(strRes);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The raw response is passed on to onPostExecute, which builds the adapter from the
            // parsed lists and does not read it.
            return strRes;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {

            // A new adapter is built from the fragment's lists on every load; the size check that
            // follows leads to the same notify and setAdapter in both branches.
            Store_ListAdapter ad = new Store_ListAdapter(getActivity(), banner_beanlist, category_list);
            // updating UI from Background Thread
            if (Booklist.size() == totalbookscount) {
                Log.i("Booklist If", "XX:" + Booklist.size());
                ad.notifyDataSetChanged();
                actualListView.setAdapter(ad);
            } else {
                Log.i("Booklist else", "XX:" + Booklist.size());
                ad.notifyDataSetChanged();
                actualListView.setAdapter(ad);
            }
            // pd is set in showProgressDialog, which runs in onPreExecute, so it exists here.
            pd.cancel();


            super.onPostExecute(result);
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         **/
        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

    }

    /**
     * Fills category_list anew from the response. Parsing stops at the first bad entry, keeping
     * the categories already added.
     */
    public void ParseBookdetails(String res) {
        category_list.clear();
        try {
            // The response must have output, holding a Result object with status and a
            // category_details array; status is read only to require it.
            JSONObject jobj = new JSONObject(res);
            JSONObject resultobj = jobj.getJSONObject("output");
            JSONObject nobj = resultobj.getJSONObject("Result");
            nobj.getString("status");

            JSONArray cat_det = resultobj.getJSONArray("category_details");

            for (int i = 0; i < cat_det.length(); i++) {
                cat_list_bean = new Category_listBean();
                JSONObject catjson = cat_det.getJSONObject(i);
                cat_list_bean.setCategory_id(catjson.getString("id"));
                // The name field follows Common.lang: "en" reads category_name and "ar" reads
                // category_name_ar; any other value leaves the name unset.
                if(Common.lang.equals("en"))
                cat_list_bean.setCategory_name(catjson.getString("category_name"));
                else if(Common.lang.equals("ar"))
                    cat_list_bean.setCategory_name(catjson.getString("category_name_ar"));
                // A fresh list per category keeps each Category_listBean's books apart, even
                // though the field is reused on each pass.
                category_beanlist = new ArrayList<Category_Booksbean>();
                System.out.println("test cat len " + cat_list_bean.getCategory_id());

                System.out.println("test cat len " + cat_list_bean.getCategory_name());


                JSONArray cat__books_det = catjson.getJSONArray("category_books");
                // Each book needs all seven fields; a throw here also drops the category being
                // built, since it is added to category_list only after its books.
                for (int j = 0; j < cat__books_det.length(); j++) {
                    category_bean = new Category_Booksbean();
                    JSONObject book_det = cat__books_det.getJSONObject(j);
                    category_bean.setId(book_det.getString("id"));
                    category_bean.setThump(book_det.getString("thumb_image"));
                    category_bean.setTitle(book_det.getString("title"));
                    category_bean.setRating(book_det.getString("rating"));
                    category_bean.setAuthor(book_det.getString("author"));
                    category_bean.setPrice(book_det.getString("price"));
                    category_bean.setPrice_usd(book_det.getString("price_USD"));

                    category_beanlist.add(category_bean);
                    Log.i("Price_usd", "USD::" + book_det.getString("price_USD"));
                }
                System.out.println("category_beanlist==>" + category_beanlist.size());
                cat_list_bean.setCategory_beanlist(category_beanlist);
                category_list.add(cat_list_bean);
            }

            System.out.println("testcategory_list==>" + category_list.size());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //To showing progressdialog
    public void showProgressDialog() {

        // A new dialog is made on each load and stored in pd, replacing any earlier one; touches
        // outside it do not close it.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getResources().getString(R.string.loading));
        pd.setCanceledOnTouchOutside(false);
        pd.show();

    }


    Category singleCategoryList;
    static final int RC_REQUEST = 10001;

    private static final String SOAP_ACTION = "NAMESPACE/METHOD_NAME";
    public static final String NAMESPACE = "urn:Bookstore";

    public static final String DOMAIN_URL = "http://dev.bookstore.example/sites/all/modules/custom_soap/soap-server.php";


    CategoryJsonParse category_json;
    CategoryAdapter aadapter;
    Context context;
    SQLiteDatabase db;
    private ArrayAdapter<String> mAdapter;
    ArrayList<Category> categoryList = new ArrayList<Category>();
    ArrayList<Booklistbean> Booklist = new ArrayList<Booklistbean>();
    ArrayList<Banner_Bean> banner_beanlist = new ArrayList<Banner_Bean>();
    /**
     * category_list is cleared and refilled by ParseBookdetails on the worker thread, then passed
     * to the new Store_ListAdapter in onPostExecute.
     */
    ArrayList<Category_listBean> category_list = new ArrayList<Category_listBean>();

    /**
     * This field is reassigned for each category in ParseBookdetails, so after parsing it holds
     * only the last category's books.
     */
    ArrayList<Category_Booksbean> category_beanlist;
    SlideHolder slide;
    ListView listDet;
    ListView listcat;
    ArrayList<String> mListItems;

}
