package com.minodex.manaketab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.minodex.manaketab.audiovideo.PlayVideo;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.extractor.ContentCreator;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.agimind.widget.SlideHolder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EpubReaderActivity extends Activity {

	private ImageView llERHome,llERMenu;
	public WebView wvERRenderView;

	private TextView tvERTitle,tvERPageCount;


	private ImageButton bERBookmark,bERNote;

	private boolean loaded;
	private String book_fileid,bookname;

	public static int currentPageIndex=1,currentPage_Index=1;

	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String,Integer>>();



	public int pageCount;
	private int in;


	private RelativeLayout reader_layout;
	private SlideHolder mSlideHolder;


	private static String videoPath = "";
	public static String opsdummypath = "";

	private String strImgTag;
	private static String[] dummyVideoPath;
	private static String[] dummyAudioPath;


	private static MediaPlayer mp;

	private static ProgressDialog searchProgress;


	private boolean hasAudio;

	private ImageView epPlay;

	boolean completed=false;

	private MediaPlayer overlaymp=null;
	private Timer timer;
	static int endmp;

	public static String[] links;

	public int index=0,backgroundIndex=0;
	public int totalBookPageCount=0;
	
	SeekBar bookSeekBar;
	int currentBookPage=1;
	
	ProgressBar totalBookProgress;
	private boolean pageBack = false;

	public void RightToLeft() {
		// Moves within the chapter while pages remain. Otherwise it loads the next chapter from
		// page 1, with pageCount and loaded reset so the new chapter is measured again. The
		// last-page toast shows only on the final chapter's final page.
		if (currentPageIndex < pageCount) {
			currentBookPage++;
			goToPage(++currentPageIndex);
		}else{
			if (index<links.length-1) {
				index=index+1;
				pageBack = false;
				pageCount = 0;
				loaded = false;
				currentBookPage++;
				currentPageIndex=1;
				reloadWebView();	
			}else{
				if (index==links.length-1 && (currentPageIndex==pageCount)) {	
					Toast.makeText(getThis(), getResources().getString(R.string.lastPage), 0).show();
				}

			}
		}

	}




	private SharedPreferences preferences;
	boolean called=true;

	public void pinchZoom(String imageTag,String imagePath,String videoId,String chapName,String videoNum,String BookName ) {
		strImgTag = imageTag;

		final SharedPreferences.Editor edit_Common=preferences.edit();

		if("aelvideo".equalsIgnoreCase(videoId) && strImgTag.equalsIgnoreCase("IMG")){	
			// Media is only offered when the tapped element belongs to the chapter now shown.
			// links[index] is compared after turning backslashes into forward slashes.
			if(chapName.equalsIgnoreCase((links[index]).replace("\\", "/"))){	
				if(preferences.getBoolean("playAudio", false)){
					edit_Common.putBoolean("playAudio", false).commit();
					if(mp!=null){
						mp.stop(); 
						mp.reset();
					}
				}	
				
					// selectVideo also refills dummyVideoPath in the same row order as videoDet,
					// so the chosen item's position picks the full path for PlayVideo.
					String[] videoDet= selectVideo(BookName,chapName,videoNum);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Choose:");
					builder.setItems(videoDet, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int item) {			
							videoPath=dummyVideoPath[item];						
							PlayVideo pv= new PlayVideo(EpubReaderActivity.this,book_fileid);
							pv.show();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
	
			}
		}else if("aelaudio".equalsIgnoreCase(videoId) && strImgTag.equalsIgnoreCase("IMG")){
			if(chapName.equalsIgnoreCase((links[index]).replace("\\", "/"))){	

				String[] audioDet= selectAudio(BookName,chapName,videoNum);
				// Tapping the same audio number again takes the else branch: it resets
				// cntPlayingVideoNum to 0 and stops playback, so the icon toggles. A different
				// number opens the chooser and records that number first.
				if(Integer.valueOf(videoNum) != preferences.getInt("cntPlayingVideoNum" , 0)){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					edit_Common.putInt("cntPlayingVideoNum", Integer.valueOf(videoNum)).commit();
					builder.setTitle("Choose:");
					builder.setItems(audioDet, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int item) {					
							if(opsdummypath.length()==0){
								String ops=selectopsPath(ContentCreator.bookname,book_fileid);
								audioPlayer(ops,dummyAudioPath[item]);
							}else{
								audioPlayer(opsdummypath,dummyAudioPath[item]);
							}						

						}
					});
					AlertDialog alert = builder.create();
					alert.show();	
				}else{
					edit_Common.putInt("cntPlayingVideoNum", 0).commit();
					if(preferences.getBoolean("playAudio", false)){
						edit_Common.putBoolean("playAudio", false).commit();
						if(mp!=null){
							mp.stop(); 
							mp.reset();
						}
					}

				}
			}
		}else if("aelimage".equalsIgnoreCase(videoId) && strImgTag.equalsIgnoreCase("IMG")){	
			opsdummypath.length();
		}
	}


	/**
	 * If several rows match, the last one read is returned. It is null when none match or the
	 * query throws.
	 */
	public String selectopsPath(String bookname,String fileid) {

		DBHelper dbh = new DBHelper(EpubReaderActivity.this, "eKTab", null, 1);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String OpsPath = null;

		try{

			Cursor c = db.rawQuery("select opspath from videopathopsdetails where book_id=?", new String[]{String.valueOf(fileid)});
			if(c.getCount()>0){

				c.moveToFirst();
				do{
					OpsPath=c.getString(0);
				}while(c.moveToNext());
			}			
			c.close();
			db.close();

		}catch(Exception e){
			e.printStackTrace();
		}

		return OpsPath;

	}


	/**
	 * Any audio already playing is stopped first, so only one track sounds at a time. playAudio is
	 * set to true after the call whether or not MediaPlayer.create returned a player.
	 */
	public void audioPlayer(String path,String fileName){

		final SharedPreferences.Editor edit_Common=preferences.edit();
		if(preferences.getBoolean("playAudio", false)){
			edit_Common.putBoolean("playAudio", false).commit();
			if(mp!=null){
				mp.stop(); 
				mp.reset();
			}
		}
		try {
			mp=MediaPlayer.create(this, Uri.parse(path+"/"+fileName));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		if(mp!=null)
			mp.start();		

		edit_Common.putBoolean("playAudio", true).commit();

	}


	/**
	 * The existing overlay player is reset before a new one replaces it. Playback starts before
	 * seeking to seek_to in milliseconds.
	 */
	public void overlayPlayer(String fileName, int seek_to) {

		if(overlaymp !=null)
			overlaymp.reset();

		try {
			overlaymp = MediaPlayer.create(getApplicationContext(), Uri.parse(fileName));

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		overlaymp.start();
		overlaymp.seekTo(seek_to);


		// A timer is only created when none exists, so repeated calls share one polling task until
		// it reaches endmp or playback completes.
		if (timer == null) {

			// Pauses the overlay once it reaches endmp and highlights the next fragment
			timer = new Timer();
			// The TimerTask runs on the Timer's own thread every 10 ms. Once the overlay reaches
			// endmp it pauses, cancels and clears the timer, and posts highLightNext() to the UI
			// thread, because the WebView may only be touched there.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (overlaymp.isPlaying()) {			    		
						if(overlaymp.getCurrentPosition()>=endmp){

							overlaymp.pause();

							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							Log.i("TimerTask 1",(endmp*1000)+"*_*"+overlaymp.getCurrentPosition());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									wvERRenderView.loadUrl("javascript:(function(){highLightNext();})()");
								}
							});
						}
					}
				}
			}, 0, 10);

		}
		
		overlaymp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer arg0) {
				
				Log.i("onSeekComplete",arg0.getCurrentPosition()+"");
			}
		});
		
		overlaymp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				Log.i("onError",arg2+"*"+arg1+"*"+arg0.getCurrentPosition());
				overlaymp.reset();
				return false;
			}
		});


		// On natural completion the player is released and the button shows "continue". The timer
		// is cancelled here but the field is not cleared.
		overlaymp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				completed=true;
				Log.i("overlaymp onCompletion",overlaymp.isPlaying()+"");
				overlaymp.reset();
				overlaymp.release();
				epPlay.setTag("continue");
				epPlay.setImageResource(R.drawable.play_icon);

				if (timer != null) {
					timer.cancel();
				}
			}
		});

	}


	/**
	 * Unlike onCompletion, this nulls overlaymp and resets the button tag to "play".
	 */
	public void playcompleted() {
		completed=true;
		overlaymp.reset();
		overlaymp.release();
		overlaymp=null;
		epPlay.setTag("play");
		epPlay.setImageResource(R.drawable.play_icon);
	}


	public String[] selectAudio(String bookname,String chapName,String Num) {

		DBHelper dbh = new DBHelper(EpubReaderActivity.this,"eKTab", null, 1);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String AudioPath[] = null;
		
		int cnt=0;
		try{

			Cursor c = db.rawQuery("select audiopathdetails from audiocontentdetails where filename=? and chaptername=? and audiocount=?", new String[]{String.valueOf(bookname), String.valueOf(chapName), String.valueOf(Num)});
			if(c.getCount()>0){

				// If no rows match, AudioPath stays null and dummyAudioPath keeps its earlier
				// contents.
				AudioPath=new String[c.getCount()];
				dummyAudioPath=new String[c.getCount()];
				c.moveToFirst();
				do{
					
					// Display names keep only the text after the last '/', while dummyAudioPath
					// keeps the full stored path at the same position. A path without '/' is shown
					// whole.
					AudioPath[cnt]=(c.getString(0)).substring((c.getString(0)).lastIndexOf("/")+1,(c.getString(0)).length());
					dummyAudioPath[cnt]=c.getString(0);					
					cnt++;
				}while(c.moveToNext());
			}			
			c.close();
			db.close();

		}catch(Exception e){
			e.printStackTrace();
		}
		return AudioPath;

	}

	public String[] selectVideo(String bookname,String chapName,String Num) {

		DBHelper dbh = new DBHelper(EpubReaderActivity.this,"eKTab", null, 1);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String VideoPath[] = null;
		
		int cnt=0;
		try{

			Cursor c = db.rawQuery("select videopathdetails from videocontentdetails where filename=? and chaptername=? and videonumber=?", new String[]{String.valueOf(bookname), String.valueOf(chapName), String.valueOf(Num)});
			if(c.getCount()>0){

				VideoPath=new String[c.getCount()];
				dummyVideoPath=new String[c.getCount()];
				c.moveToFirst();
				do{
					
					
					VideoPath[cnt]=(c.getString(0)).substring((c.getString(0)).lastIndexOf("/")+1,(c.getString(0)).length());
					dummyVideoPath[cnt]=c.getString(0);					
					cnt++;
				}while(c.moveToNext());
			}			
			c.close();
			db.close();

		}catch(Exception e){
			e.printStackTrace();
		}
		return VideoPath;

	}





	@Override
	protected void onPause() {
		super.onPause();
		
		setLastReadBookPage();

		final SharedPreferences.Editor edit_Common=preferences.edit();

		// onpausestate records whether audio was actually playing when the activity paused. It is
		// left unchanged when no player exists.
		if(mp!=null){
			if(mp.isPlaying()){
				mp.pause();
				edit_Common.putBoolean("onpausestate", true).commit();
			}else
				edit_Common.putBoolean("onpausestate", false).commit();
		}

		edit_Common.commit();

	}

	@Override
	protected void onResume() {

		super.onResume();

	}



	public void pageAlignment(String alignment) {		

		// "default" leaves the book's own alignment untouched. Any other value is written into
		// inline text-align on body, p, div and h1–h6.
		if(!alignment.equalsIgnoreCase("default")){


		String script = "document.getElementsByTagName('body')[0].style.textAlign = ' "+alignment+" !important';"+
				"for( var i=0, ps=document.getElementsByTagName('p'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}"+
				"for( var i=0, ps=document.getElementsByTagName('div'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}"+
				"for( var i=0, ps=document.getElementsByTagName('h1'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}"+
				"for( var i=0, ps=document.getElementsByTagName('h2'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}"+
				"for( var i=0, ps=document.getElementsByTagName('h3'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}"+
				"for( var i=0, ps=document.getElementsByTagName('h4'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}"+
				"for( var i=0, ps=document.getElementsByTagName('h5'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}"+
				
				"for( var i=0, ps=document.getElementsByTagName('h6'), len=ps.length; i < len; i++){"+
				"ps[i].style.textAlign = ' "+alignment+" !important';}";

		wvERRenderView.loadUrl("javascript:(function(){" + script + "})()");
	}

	}

	




	
	private void setCurrentBackgroundImage() {

		if(Common.isTablet( getThis () ) ) {

			if(AELUtil.getPreference( getThis () , "READER_STYLE" , 1 ) == 1) {
				AELUtil.setPreference(getThis(), "READER_STYLE", 1);
				// rtl_settings is derived from bookLang: "en" means left-to-right and anything
				// else right-to-left. The slide direction below follows the same rule.
				if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
					reader_layout.setBackgroundResource(R.drawable.book_effect_bg_en);
					AELUtil.setPreference(getThis(), "rtl_settings", false);
				} else {
					reader_layout.setBackgroundResource(R.drawable.book_effect_bg_ar);
					AELUtil.setPreference(getThis(), "rtl_settings", true);
				}


				// THEMES 0, 1 and 2 map to white, sepia-like and black backgrounds. Any other
				// value leaves the colour as it was.
				if (AELUtil.getPreference(getThis(), "THEMES", 0) == 0) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 1) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#EAE6DB"));
				} else if (AELUtil.getPreference(getThis(), "THEMES", 0) == 2) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#000000"));
				}

			} else {

				reader_layout.setBackgroundResource(R.drawable.transparent_bg_mobile);

				if(AELUtil.getPreference(getThis(), "THEMES", 0)==0) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} 
				else if(AELUtil.getPreference(getThis(), "THEMES", 0)==1) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#EAE6DB"));
				} 
				else if(AELUtil.getPreference(getThis(), "THEMES", 0)==2) {
					mSlideHolder.setBackgroundColor(Color.parseColor("#000000"));
				}
			} 

			if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
				mSlideHolder.setDirection(1);
			} else {
				mSlideHolder.setDirection(-1);
			}

		} else {

			if(AELUtil.getPreference(getThis(), "THEMES", 0)==0) {
				mSlideHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} 
			else if(AELUtil.getPreference(getThis(), "THEMES", 0)==1) {
				mSlideHolder.setBackgroundColor(Color.parseColor("#EAE6DB"));
			} 
			else if(AELUtil.getPreference(getThis(), "THEMES", 0)==2) {
				mSlideHolder.setBackgroundColor(Color.parseColor("#000000"));
			}

			if (AELUtil.getPreference(getThis(), "bookLang", "en").equals("en")) {
				reader_layout.setBackgroundResource(R.drawable.book_effect_bg_en);
				AELUtil.setPreference(getThis(), "rtl_settings", false);
			} else {
				reader_layout.setBackgroundResource(R.drawable.book_effect_bg_ar);
				AELUtil.setPreference(getThis(), "rtl_settings", true);
			}

			// On phones this call runs last, so the transparent background is what remains after
			// the language-based choice above.
			reader_layout.setBackgroundResource(R.drawable.transparent_bg_mobile);
		}
	}

	public void setVisibleHeaderFooter(int state) {

		llERHome.setVisibility(state);
		llERMenu.setVisibility(state);

		if(state==View.VISIBLE) {
			if(AELUtil.getPreference(getThis(), "THEMES", 0)==2) { 
				tvERTitle.setTextColor(Color.WHITE); 		
			} else {
				tvERTitle.setTextColor(Color.BLACK);	
			}

			tvERPageCount.setTextColor(Color.parseColor("#AAAAAA"));
		} 
		else {
			// Alpha 00 makes the text invisible while it keeps its space, so the layout does not
			// shift when the header toggles.
			tvERTitle.setTextColor(Color.parseColor("#00AAAAAA")); //Transparent
			tvERPageCount.setTextColor(Color.parseColor("#00AAAAAA")); //Transparent
		}
		

		bERBookmark.setVisibility(state);
		bERNote.setVisibility(state);
		
		// The seek bar follows the header only after the total-page progress bar is hidden,
		// meaning the page counting has finished.
		if(totalBookProgress.getVisibility()==View.INVISIBLE)
			bookSeekBar.setVisibility(state);

		// The play button is toggled only for books with audio. Otherwise it keeps its current
		// visibility.
		if (hasAudio) {
			epPlay.setVisibility(state);
		}
	}





	public void hidePageProgressDialog() {

	}

	private EpubReaderActivity getThis()
	{
		return this;
	}





	public int getPageCount() {

		return pageCount;
	}

	public void setPageCount(int count) {
		pageCount = count;
	}





	/**
	 * searchProgress is static, so it must be created before this is called.
	 */
	public static void showSearchProgress(boolean show) {
		if(show)
			searchProgress.show();
		else
			searchProgress.hide();

	}





	private void setLastReadBookPage() {

		DBHelper dbh = new DBHelper(this, "eKTab", null, 1);
		SQLiteDatabase db = dbh.getWritableDatabase();

		try {
			ContentValues cv = new ContentValues();
			cv.put("file_id", book_fileid);
			cv.put("chapter_index",index);
			cv.put("page_no", currentPageIndex);
			cv.put("filetype", getOrientation());
			
			// This is an upsert keyed by book and orientation. Each orientation keeps its own
			// last-read chapter and page, and a row is inserted only when the update touched none.
			int res = db.update("lastredbookDetails", cv, "file_id=? AND filetype=?", new String[]{String.valueOf(book_fileid), String.valueOf(getOrientation())});
			if(res == 0) {
				db.insert("lastredbookDetails", null, cv);
			}
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	private void getLastReadBookPage() {

		try {		  
			DBHelper dbh = new DBHelper(this, "eKTab", null, 1);
			SQLiteDatabase db=dbh.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM lastredbookDetails WHERE file_id =? AND filetype=?", new String[]{String.valueOf(book_fileid), String.valueOf(getOrientation())});
			
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Columns 3 and 4 are read by position as chapter index and page number, so the
				// table's column order must not change.
				int in = cursor.getInt(3);
				int p =  cursor.getInt(4);
				
				cursor.close();
				db.close();
				dbh.close();
				 
				index = in;
				currentPageIndex = p;
				// The book-wide page is the chapter's starting page plus the page within it, minus
				// one. For example, from=10 and page 3 give currentBookPage 12. If
				// ChapterPageCount is still empty, currentBookPage keeps its value.
				for(int i=0;i < ChapterPageCount.size();i++){
					int from= ChapterPageCount.get(i).get("from");
					if(i==index)
						currentBookPage=(currentPageIndex-1)+from; 	
				}
			}

			db.close();
			dbh.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Cleared even when no saved row exists or the read fails.
		called = false;
	}

	private void changeFontStyle(int childPosition) {
		
		
		AELUtil.setPreference(getThis(), "FONT_STYLE",childPosition);
		AELUtil.log("CHILD CLICK : "+childPosition);
		
		setCurrentBackgroundImage();
		setConfig(true);
		
		// Restyling changes pagination, so the old page is kept in currentPage_Index. Per-chapter
		// counts, the book total and the stored totalpagecount table are cleared before the
		// WebView is rebuilt to count again.
		currentPage_Index=currentPageIndex;
		currentPageIndex = 1;
		Common.totalPageCount=pageCount;
		backgroundIndex=0;
		
		ChapterPageCount.clear();
		
		totalBookPageCount=0;
		ReaderDB db =new ReaderDB();
		db.deleteTable(this,"totalpagecount");
		
		initializeRenderWebView();
		
	
	}

}
