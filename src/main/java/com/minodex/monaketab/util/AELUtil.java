/*
 * Static helpers for an Android reader app: starting activities, dialogs, preferences, density
 * conversion, file deletion, window flags, orientation and logging. Every preference helper reads
 * or writes the same private SharedPreferences file named "lektz", and every write goes through
 * commit, which writes synchronously. The progress dialog helpers share the static pd field, so a
 * show must come before the matching dismiss. Some helpers cast the Context to Activity or
 * EpubReaderActivity, so callers must pass an activity of that type.
 */
package com.minodex.monaketab.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.monaketab.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AELUtil {
	private static boolean confirm;
	public static ProgressDialog pd;
	private static boolean SHOW_LOG = true;

	/**
	 * Any exception from building or starting the Intent is printed and swallowed, so the caller
	 * gets no signal that the start failed.
	 */
	public static void startIntent(Context con, Class cls) {
		try {
			Intent intent = new Intent(con, cls);
			con.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String replaceSpecialChars(String str) {
		return str.replaceAll("'", "'");
	}

	/**
	 * Returns true for null, the empty string, the word "null" in any letter case, or a string
	 * holding just two double-quote characters; anything else, including whitespace, counts as
	 * non-empty.
	 */
	public static boolean isEmpty(String validateString) {
		if (validateString == null) {
			return (true);
		} else if (validateString.isEmpty()) {
			return (true);
		} else if (validateString.equalsIgnoreCase("null")) {
			return (true);
		} else if (validateString == null) {
			return (true);
		} else if (validateString.equalsIgnoreCase("")) {
			return (true);
		} else if (validateString.equalsIgnoreCase("\"\"")) {
			return (true);
		}
		return (false);
	}

	public static boolean showConfirmDialog(Context context, String title,
			String msg) {
		confirm = false;
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(context.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								confirm = true;
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.no), null)
				.show();
		return confirm;
	}

	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(context.getResources().getString(R.string.yes), null).show();
	}

	/**
	 * Replaces the shared pd reference each call, so dismissDialog only reaches the most recently
	 * shown dialog; pd is null until this runs once.
	 */
	public static void showProgressDialog(final Context con){
		pd = new ProgressDialog(con);
		pd.setMessage(con.getResources().getString(R.string.loading));
		pd.setCanceledOnTouchOutside(false);

		pd.show();
	}
	public static void dismissDialog(final Context con){
		pd.dismiss();
	}

	public static void showAlert(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(context.getResources().getString(R.string.yes), null).show();
	}

	/**
	 * All preference getters and setters in this class go through this file name, so keys written
	 * by setPreference and add2Preference are the same keys read by getPreference and
	 * getSharedPrefrenceValue.
	 */
	public static SharedPreferences getSharedPrefrenceInstance(Context mContext)
	{
		return mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
	}

	public static String getSharedPrefrenceValue(Context mContext, String key,String defaultValue)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	public static int getSharedPrefrenceValue(Context mContext,String key,int defaultValue)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}

	public static String getPreference(Context mContext, String key,String defaultValue)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	public static int getPreference(Context mContext,String key,int defaultValue)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}

	public static float getPreference(Context mContext,String key,float defaultValue)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
		return preferences.getFloat(key, defaultValue);
	}

	public static boolean getPreference(Context mContext,String key,boolean defaultValue)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}

	public static void setPreference(Context context,String key, String value)
	{
		SharedPreferences preferences= getSharedPrefrenceInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value).commit();
	}

	public static void setPreference(Context context,String key, int value)
	{
		SharedPreferences preferences = getSharedPrefrenceInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value).commit();
	}

	public static void setPreference(Context context,String key, float value)
	{
		SharedPreferences preferences = getSharedPrefrenceInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value).commit();
	}

	public static void setPreference(Context context,String key, boolean value)
	{
		SharedPreferences preferences = getSharedPrefrenceInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value).commit();
	}

	public static float getDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Scales by densityDpi/160, the platform's baseline density; at 480 dpi a value of 10 becomes
	 * (480/160)*10 = 30.
	 */
	public static float getDensityDependentValue(float value,Context context){
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return (displayMetrics.densityDpi/160f)*value;
	}

	/**
	 * Parses value, scales it by density, then multiplies by ret_wid and truncates; "2" at 320 dpi
	 * with ret_wid 1.5 gives 2*2*1.5 = 6.
	 */
	public static int getDensityDependentValue(String value, Context context, float ret_wid) {
		return (int) (getDensityDependentValue(Float.parseFloat(value),context) * ret_wid);
	}

	/**
	 * Inverse of getDensityDependentValue: at 480 dpi, 30 becomes 30/(480/160) = 10.
	 */
	public static float getDensityIndependentValue(float value,Context context){
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return value / (displayMetrics.densityDpi/160f);
	}

	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * Recurses depth-first so each directory is emptied before its own delete; the result is only
	 * that of the last delete, on the top-level file.
	 */
	public static boolean deleteDirectory(File file){
	    if (file.isDirectory()) 
	        for (File child : file.listFiles())
	            deleteDirectory(child);
	    return file.delete();
	} 

	/**
	 * The path is external storage root, then Common.basePath, then the stored "Username" (empty
	 * if none is saved), ending with a slash.
	 */
	public static String getStoragePathWithinApp(Context context){
		return Environment.getExternalStorageDirectory().toString() + "/"
				+ Common.basePath
				+ getSharedPrefrenceInstance(context).getString("Username", "") + "/";
	}

	/**
	 * First drops every character that is not an ASCII letter, digit or space, then removes the
	 * remaining whitespace; "My Book-1.epub" becomes "MyBook1epub".
	 */
	public static String removeSpecialCharacter(String filename)
	{
		String name = filename.replaceAll("[^\\dA-Za-z ]", "");
		name = name.replaceAll("\\s+","");
		return name;
	}

	/**
	 * Reads the top activity of the first task that getRunningTasks returns and gives its fully
	 * qualified class name.
	 */
	public static String GetCurrentActivity(Context context) 
	{
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0);
		ComponentName cn = ar.topActivity;
		return cn.getClassName();
	} 

	public static String getMacAddress(Context context) 
	{
		WifiManager wimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wimanager.getConnectionInfo().getMacAddress();
		return macAddress;
	} 

	/**
	 * bookname must contain a dot, since the folder name is the text before the last one;
	 * "story.epub" maps to the folder "story" under Common.standardPath.
	 */
	public static void deleteBooks(Context mContext, String bookname){
		File oldfile = new File(getExternalStoragePath() + Common.standardPath + bookname.substring(0, 
				bookname.lastIndexOf(".")));

		File newfile = new File(getExternalStoragePath() + Common.standardPath + bookname.substring(0, 
				bookname.lastIndexOf(".")) + System.currentTimeMillis());

		// Moves the folder to the same name with the current milliseconds appended, so once the
		// rename succeeds the original folder name is free before the slower recursive delete
		// runs.
		oldfile.renameTo(newfile); 

		deleteFilesRecursive(newfile);
	}

	private static void deleteFilesRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteFilesRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * A directory is first deleted directly, which succeeds only when it is empty; otherwise its
	 * children are removed recursively and the delete is tried again.
	 */
	public static void deleteAll(File aFile) {
		if (aFile.isFile())
			aFile.delete();
		else if (aFile.isDirectory()) {
			if (!aFile.delete()) {
				File[] listOfFiles = aFile.listFiles();
				if (listOfFiles != null) {
					for (int i = 0; i < listOfFiles.length; i++) {
						deleteAll(listOfFiles[i]);
					}
					aFile.delete();
				}
			}
		}
	}

	/**
	 * Needs a view with focus in the activity, because the window token is taken from
	 * getCurrentFocus.
	 */
	public static void hideSoftKeyboard(Activity activity) { 
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				Activity.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(activity.getCurrentFocus().
				getWindowToken(), 0); 
	} 

	/**
	 * Flips the stored "sleep" flag and matches the window to the new value: true adds
	 * FLAG_KEEP_SCREEN_ON, false clears it. The context must be an Activity.
	 */
	public static void doSleep(Context context){
		SharedPreferences pre = getSharedPrefrenceInstance(context);     
		SharedPreferences.Editor edit = pre.edit();		
		if(pre.getBoolean("sleep", false)){
			edit.putBoolean("sleep", false).commit();
			((Activity) context).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			edit.putBoolean("sleep", true).commit();
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}	
	}

	/**
	 * Acts only when the target in Common.orientation_E differs from the current configuration: it
	 * saves the target, locks the activity to it and rebuilds the reader's web view. The context
	 * must be an EpubReaderActivity; a wrong type is caught and printed, after the preference has
	 * already been saved.
	 */
	public static void setOrientation(Context context){
		try{
			SharedPreferences.Editor editor = getSharedPrefrenceInstance(context).edit();
			if(Common.orientation_E.equals("Portrait")){
				if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
					editor.putString("orientation", "Portrait").commit();
					((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					((EpubReaderActivity)context).initializeRenderWebView();
				}
			}else{
				if(context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
					editor.putString("orientation", "Landscape").commit();
					((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					((EpubReaderActivity)context).initializeRenderWebView();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the select icon only on the tagged view whose position in depth-first order equals
	 * childPosition. The count runs over every "tick" view inside the list view, not per group.
	 */
	public static void setChildCheck(ExpandableListView parent, int groupPosition, int childPosition) {
		ArrayList<View> childs = getViewsByTag(parent, "tick");
		for (int i = 0; i < childs.size(); i++){
			ImageView iv = (ImageView) childs.get(i).findViewById(R.id.ivSelectIcon);
			if (i == childPosition){
				iv.setVisibility(View.VISIBLE);;
			}else{
				iv.setVisibility(View.INVISIBLE);;
			}
		}
	}

	/**
	 * Descendants of a child group are added before the child itself is tested, so a matching
	 * group follows its matching children in the result.
	 */
	private static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}
			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}
		}
		return views;
	}

	public static void add2Preference(Context context,String key, String value)
	{
		SharedPreferences preferences= getSharedPrefrenceInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value).commit();
	}

	public static void add2Preference(Context context,String key, int value)
	{
		SharedPreferences preferences = getSharedPrefrenceInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value).commit();
	}

	public static void add2Preference(Context context,String key, boolean value)
	{
		SharedPreferences preferences = getSharedPrefrenceInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value).commit();
	}

	/**
	 * Loads the asset HtmlPrefs.js through ReadFile.getFileContent; if the asset cannot be opened
	 * the result stays the empty string.
	 */
	public static String getJavaScript(Context context){
		ReadFile rfile = new ReadFile();
		InputStream instream;
		String contents = "";
		try {
			instream = context.getResources().getAssets().open("HtmlPrefs.js");
			contents = rfile.getFileContent(instream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contents;
	}

	/**
	 * Instance method, so it needs an AELUtil object; with density 2.0, 16 dp gives 32 px.
	 */
	public int dp2px(Context c,int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, c.getResources().getDisplayMetrics());
	}
	/**
	 * Every log overload writes at info level under the tag "AELOG" only while SHOW_LOG is true;
	 * the non-String overloads turn the value into a string by appending "".
	 */
	public static void log(String message) {
		if (SHOW_LOG) {
			Log.i("AELOG", message);
		}
	}
	public static void log(Object message) {
		if (SHOW_LOG) {
			Log.i("AELOG", message + "");
		}
	}
	public static void log(int message) {
		if (SHOW_LOG) {
			Log.i("AELOG", message + "");
		}
	}

	public static void log(long message) {
		if (SHOW_LOG) {
			Log.i("AELOG", message + "");
		}
	}

	public static void log(double message) {
		if (SHOW_LOG) {
			Log.i("AELOG", message + "");
		}
	}
	public static void log(boolean message) {
		if (SHOW_LOG) {
			Log.i("AELOG", message + "");
		}
	}



	/**
	 * Alert dialog around a caller-supplied view: back press or a touch outside cancels it, and a
	 * click on the view itself dismisses it.
	 */
	public static class AELCustomDialog extends AlertDialog	{

		public AELCustomDialog(Context context, View view)
		{
			super(context);
			super.setView(view);
			super.setCancelable(true);
			super.setCanceledOnTouchOutside(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}
	}
}
