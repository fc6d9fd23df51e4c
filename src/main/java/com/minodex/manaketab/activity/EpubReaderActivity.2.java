package com.minodex.manaketab.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.minodex.manaketab.adapter.EpubSlideMenuAdapter;
import com.minodex.manaketab.asyntask.SyncDataWithServerAsyncTask;
import com.minodex.manaketab.external.AddBookmark;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.agimind.widget.SlideHolder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EpubReaderActivity extends Activity  {
	public static int currentPageIndex = 1;

	public WebView wvERRenderView;
	
	private SharedPreferences preferences;
	private ImageButton bERNote, bERBookmark;
	private ImageView epPlay;

	private ImageView llERMenu, llERHome;

	public int pageCount;
    
	private static boolean boolNeedSync;
	
	public static String[] links;
	private static MediaPlayer mp;
	private EpubSlideMenuAdapter expandAdapter;
	private ExpandableListView elvERMenu;
	private SlideHolder mSlideHolder;
	private RelativeLayout reader_layout;
	private boolean mMenuVisible = true;
	private boolean confirmbuttonclick = false;
	
	private MediaPlayer overlaymp = null;
    private View viewFade;
    @SuppressWarnings("deprecation")
	Animation animation;
    
    public int index = 0;
    public static ArrayList<HashMap<String,Integer>> ChapterPageCount = new ArrayList<HashMap<String,Integer>>();
    int currentBookPage = 1;
	SeekBar bookSeekBar;
	private RelativeLayout tooltipRL;
	private TextView progresstip,progressTipChapterName;
	private String book_fileid;
	ProgressBar totalBookProgress;
	private boolean tracking = false;
	private HashMap<String, String> linkAndChapter = new HashMap<String, String>();
	
	private boolean From;
    
	
	boolean totalPageProgression;

	/* Wires the reader's listeners: page turning by touch, the seek bar, the slide menu and the header buttons. */
	private void actionUI() {
		try {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewFade.setVisibility(View.GONE);
				}
			});
			
			epPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmbuttonclick = true;
					Log.i("play im","cool");
					// The tag holds a three-state cycle: "play" starts audio through the page's
					// script, "pause" pauses overlaymp, and "continue" resumes it. The last two
					// assume overlaymp has already been set.
					if(epPlay.getTag().equals("play")){
						epPlay.setTag("pause");
						epPlay.setImageResource(R.drawable.pause_icon);
						wvERRenderView.loadUrl("javascript:(function(){PlayAudio();})()");	
					}else if(epPlay.getTag().equals("pause")){	
						epPlay.setTag("continue");						
						overlaymp.pause();
						epPlay.setImageResource(R.drawable.play_icon);
						
					}else if(epPlay.getTag().equals("continue")){
						epPlay.setTag("pause");						
						overlaymp.start();
						epPlay.setImageResource(R.drawable.pause_icon);						
					}
				}
			});
			
			reader_layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						
						float clickedXPosition = event.getX();
						float clickedYPosition = event.getY();
						
						// The outer quarters of the width act as page-turn zones, and the top and
						// bottom 100 pixels are excluded so taps on the header and footer do not
						// turn pages.
						int readerWidth1by4 = reader_layout.getWidth()/4;
						
						// The Arabic branch maps the right zone to RightToLeft unless the
						// rtl_settings preference is set, and keeps a 50-pixel dead strip at the
						// left edge.
						if(Common.lang.equals("ar")){
							
							if (mSlideHolder.isOpened()) {
							} else {
								if(clickedXPosition > readerWidth1by4 * 3 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									if(!preferences.getBoolean("rtl_settings", false)){
										RightToLeft();
									}else{
										LeftToRight();
									}
								}else if(clickedXPosition < readerWidth1by4 && clickedXPosition > 50 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									if(preferences.getBoolean("rtl_settings", false)){
										RightToLeft();	
									}else{
										LeftToRight();
									}
								}
							}	
							
						}else{
							
							if (mSlideHolder.isOpened()) {
							
							}else{
							
								// The right zone stops 50 pixels short of the edge, leaving the
								// outermost strip without a page-turn action.
								if(clickedXPosition > readerWidth1by4 * 3 && clickedXPosition < readerWidth1by4 * 4 - 50 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									
									// Turning a page stops any audio that is playing and clears
									// the flag, so sound from one page does not carry onto the
									// next.
									if(preferences.getBoolean("playAudio", false)){
										
										preferences.edit().putBoolean("playAudio", false).commit();
										
										if(mp != null){
											mp.stop();
											mp.reset();
										}
									}
									if(!preferences.getBoolean("rtl_settings", false)){
										RightToLeft();
									}else{
										LeftToRight();
									}
								
								}else if(clickedXPosition < readerWidth1by4 && clickedYPosition > 100 && clickedYPosition < reader_layout.getHeight() -100){
									
									if(preferences.getBoolean("playAudio", false)){
										
										preferences.edit().putBoolean("playAudio", false).commit();
										
										if(mp != null){
											mp.stop();
											mp.reset();
										}
									}
									if(!preferences.getBoolean("rtl_settings", false)){
										LeftToRight();
									}else{
										RightToLeft();
									}
								}
							}
						}
					}
					
						// Returning false lets the touch keep passing to other handlers, so the
						// web view still gets taps outside the page-turn zones.
						return false;
				}
			});
			
			bookSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					tracking = false;
					totalPageProgression = true;
					
					AELUtil.log(seekBar.getProgress());
					
					// The seek bar is 0-based while book pages are 1-based, so progress p maps to
					// page p+1; progress 0 and 1 both land on page 1 here, e.g. progress 41
					// becomes page 42.
					int progressValue = 1;
					
					if(seekBar.getProgress() > 0){
						progressValue = seekBar.getProgress() + 1;
					}
					
					// ChapterPageCount holds one entry per chapter with inclusive "from" and "end"
					// book pages, in the same order as links; the first range containing the page
					// wins and the loop stops there.
					for (int i = 0; i < ChapterPageCount.size(); i++) {
						
						HashMap<String,Integer> hmap = ChapterPageCount.get(i);
						int from = hmap.get("from");
						int end = hmap.get("end");
						
						
						if(progressValue >= from && progressValue <= end){
							
							currentBookPage = progressValue;
							// Converts the book page into a page within its chapter, e.g. book
							// page 42 in a chapter spanning 40 to 55 gives chapter page 3.
							currentPageIndex = progressValue - from + 1;
							
							
							
							// A different chapter needs its file loaded into the web view, while a
							// page in the chapter already shown only needs a jump, which avoids a
							// reload.
							if(index != i){
								index = i;
								reloadWebView();
							}else{
								goToPage(currentPageIndex);
							}
							
							break;
						}
					}
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					tooltipRL.setVisibility(View.VISIBLE);
					tracking = true;
					
					if (AELUtil.getPreference(getThis(), "THEMES", 0) == 2) {
						tooltipRL.setBackgroundResource(R.drawable.progress_tip_bg_white);
						progresstip.setTextColor(Color.BLACK);
						progressTipChapterName.setTextColor(Color.BLACK);
					}else{
						tooltipRL.setBackgroundResource(R.drawable.progress_tip_bg_black);
						progresstip.setTextColor(Color.WHITE);
						progressTipChapterName.setTextColor(Color.WHITE);
					}
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Shows the 1-based page while dragging, matching the page that
					// onStopTrackingTouch will open.
					progresstip.setText(progress + 1 +"");
					
					
					for (int i = 0; i < ChapterPageCount.size(); i++) {
						
						HashMap<String,Integer> hmap = ChapterPageCount.get(i);
						int from = hmap.get("from");
						int end = hmap.get("end");
						
						
						if(progress + 1 >= from && progress + 1 <= end){
							try {
								// links is indexed by chapter position i, so it must line up with
								// ChapterPageCount; a missing title shows a blank instead of the
								// previous chapter's name.
								if(linkAndChapter.get(links[i]) != null){
									progressTipChapterName.setText(linkAndChapter.get(links[i]));
								}else{
									progressTipChapterName.setText(" ");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			});
			
			llERMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AELUtil.getPreference(getThis(), "bookLang",
							"en").equals("ar")) {
						mSlideHolder.setDirection(1);
					} else {
						mSlideHolder.setDirection(-1);
					}
					mMenuVisible = false;
					mSlideHolder.toggle();

				}
			});
			
			elvERMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {

					// Group positions 0 and 1 open search and the table of contents. Search is
					// refused while totalBookProgress is visible, because the book is still
					// loading. The other groups return false so that the list expands them.
					if (groupPosition == 0) {
						getWindow().setSoftInputMode(
								android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						mSlideHolder.toggle();
						if(totalBookProgress.getVisibility() == View.VISIBLE){
							Toast.makeText(EpubReaderActivity.this,R.string.bookloading,Toast.LENGTH_SHORT).show();
						}else{
							showSearchDialog();
						}
						setVisibleHeaderFooter(View.INVISIBLE);
						return true;
					} else if (groupPosition == 1) {

						mSlideHolder.toggle();
						getWindow().setSoftInputMode(
								android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						
						showTOCDialog();
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return true;
					} else if (groupPosition == 2) {
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 3){
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;						
					}else if(groupPosition == 4){
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 5){
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 6){
						
						setVisibleHeaderFooter(View.INVISIBLE);
						return false;
					}else if(groupPosition == 7){
												
						setVisibleHeaderFooter(View.INVISIBLE);						
						return false;
					}else if(groupPosition == 8){
						
						setVisibleHeaderFooter(View.INVISIBLE);						
						return false;
					}
					return false;
				}
			});
			
			elvERMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					setVisibleHeaderFooter(View.INVISIBLE);
					if (groupPosition == 4) {
						AELUtil.log("CHILD CLICK : " + childPosition);
						
						changeFontStyle(childPosition);
					}
					if (groupPosition == 5) {
						changeTextAlignment(childPosition);
					}
					if (groupPosition == 6) {
						changeTheme(childPosition);
					}
					if (groupPosition == 7) {
						AELUtil.setPreference(getThis(), "TRANSITION",
								childPosition);
					}
					
					

					//for tablet
					if (Common.isTablet(getThis())) {
						if (AELUtil.getPreference(getThis(), "bookType","cloud").equals("cloud")) {

							if (groupPosition == 8) {
								// The background and the web view are rebuilt only when the chosen
								// style actually changes, which avoids an extra reload.
								if (AELUtil.getPreference(getThis(),
										"READER_STYLE", 0) != childPosition) {
									AELUtil.setPreference(getThis(),
											"READER_STYLE",
											childPosition);
									setCurrentBackgroundImage();
									initializeRenderWebView();
								}
							}
							if (groupPosition == 9) {
								/* Automatic sync review notes preference */
								AELUtil.setPreference(getThis(),"SYNC_ANNOTATION", childPosition);
							}

							if (groupPosition == 10) {
								showShareDialog(childPosition);
								// Sharing returns early, so the adapter is not refreshed and the
								// groups stay as they are.
								return true;
							}
							// Oriantation
							if (groupPosition == 12) {
		                        showOrientation(childPosition);
							}
						} else {

							if (groupPosition == 8) {
								if (AELUtil.getPreference(getThis(), "READER_STYLE", 0) != childPosition) {
									AELUtil.setPreference(getThis(),"READER_STYLE", childPosition);
									setCurrentBackgroundImage();
									initializeRenderWebView();
								}
							}
							
							if (groupPosition == 9) {
								showShareDialog(childPosition);
								return true;
							}
							
							if (groupPosition == 11) {
		                        showOrientation(childPosition);
							}
						}
						// for mobile
					} else {
						if (AELUtil.getPreference(getThis(), "bookType","cloud").equals("cloud")) {
							
							if (groupPosition == 8) {
								/* Automatic sync review notes preference */
								AELUtil.setPreference(getThis(),"SYNC_ANNOTATION", childPosition);
							}
							if (groupPosition == 9) {
								showShareDialog(childPosition);
								return true;
							}

							if (groupPosition == 11) {
		                        showOrientation(childPosition);
							}
						} else {
							if (groupPosition == 8) {
								showShareDialog(childPosition);
								return true;
							}

							if (groupPosition == 10) {
		                        showOrientation(childPosition);
							}
						}
					}

					expandAdapter.notifyDataSetChanged();

					closeAllExpandableListViewGroup();
					return false;
				}
			});
			
			wvERRenderView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});
			
			wvERRenderView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						final JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
			
			llERHome.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                    	
                    	// The last page read is saved before the exit path is chosen, so every
                    	// path below keeps the position.
                    	setLastReadBookPage();
                    	
        					int BackLightValue = preferences.getInt("Originalbrightness",0);
        					// Puts back the system brightness that was stored under
        					// Originalbrightness. If nothing was stored, the brightness is set to
        					// 0.
        					Settings.System.putInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,BackLightValue);
        					
        					NetworkStatus networkinfo = new NetworkStatus(EpubReaderActivity.this);
                        	
        					if(networkinfo.getstatus()){
        						
        						// Syncing happens only when a network is available, the activity
        						// is not flagged by From, the book id does not contain "sideload",
        						// and something has changed. With the SYNC_ANNOTATION setting, 0
        						// syncs automatically, 1 asks the user first, and any other value
        						// just exits.
        						if(!From){
        	    					if(!book_fileid.contains("sideload")){
                    		
                    		if (networkinfo.getstatus()) {

    							if (boolNeedSync) {
    									
    								if (AELUtil.getPreference(getThis(),"SYNC_ANNOTATION",0) == 0) {
    									new SyncDataWithServerAsyncTask(EpubReaderActivity.this).execute();
    								} else {
    									if (AELUtil.getPreference(getThis(),"SYNC_ANNOTATION",2) == 1) {
    										showAlertForSyncLocal2Server();
    									}else{
    										finish();
    									}
    								}
    								
    								// The flag is cleared once a sync has been handled. The sync
    								// task and the prompt are started without finish() here, so
    								// closing the activity is left to them.
    								boolNeedSync = false;
                        		
    							}else{
    								finish();
    							} 
	    					}else{
	    						  finish();
	    						}
        	                 }else{
        	                         finish();
        	                 }      		
        					}else{
        	                 Intent intent = new Intent(EpubReaderActivity.this, MainActivity.class);
        					 startActivity(intent);
        					 finish();
        					}
        						
        					}
        					else{
        	                // When From is set, MainActivity is opened before closing in both the
        	                // online and offline cases.
        	                if(From){
        	                        Intent intent = new Intent(EpubReaderActivity.this, MainActivity.class);
        	                        startActivity(intent);
        	                }
        	                finish();
        					}
                    }
                    // These static flags are reset on every touch of the home button, including
                    // ACTION_DOWN, and not only when it is released.
                    Common.containAudio = false;
                    Common.containVideo = false;
                    return true;
                }
            });
			
			bERBookmark.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        confirmbuttonclick = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {

                        AddBookmark adbm = new AddBookmark(
                                EpubReaderActivity.this);
                        getWindow()
                                .setSoftInputMode(
                                        android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        // The tag "1" means the current page is not bookmarked yet, so a tap adds
                        // a bookmark; any other tag removes it. CheckBookMark then refreshes the
                        // state afterwards.
                        if (bERBookmark.getTag().equals("1")) {

                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String currentDateTimeString = sdf.format(date
                                    .getTime());

                            Log.i("AelcurrentDateTimeString","Bookmark"+ currentDateTimeString);
                            
                            // The chapter title is looked up only when the title map is filled;
                            // otherwise an empty title is stored.
                            if(linkAndChapter.size() != 0){
	                            adbm.insertEpub(currentPageIndex, index,
	                                    preferences.getString("bookname", ""),
	                                    linkAndChapter.get(links[index]), pageCount,
	                                    currentDateTimeString,
	                                    preferences.getString("bookid", ""));
                            }else{
                            	adbm.insertEpub(currentPageIndex, index,
	                                    preferences.getString("bookname", ""),
	                                    "", pageCount,
	                                    currentDateTimeString,
	                                    preferences.getString("bookid", ""));
                            }
                            
                            Toast.makeText(
                                            EpubReaderActivity.this,
                                            getResources().getString(
                                                    R.string.bookmarked),
                                            Toast.LENGTH_SHORT).show();
                        } else {

                            adbm.delete(
                                    preferences.getString("bookid", ""),
                                    index,
                                    preferences.getInt(
                                            "bookmarkedpage", 0 ));

                            // Resets the stored bookmarked page after deleting it, so a later
                            // delete does not target the old page.
                            preferences.edit()
                                    .putInt("bookmarkedpage", 0).commit();

                            Toast.makeText(
                                            EpubReaderActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.removebookmark),
                                            Toast.LENGTH_SHORT).show();
                        }

                        CheckBookMark();

                    }
                    // This is set on every touch event, including ACTION_DOWN and moves, so any
                    // contact with the bookmark button marks annotations for syncing when the
                    // reader exits.
                    boolNeedSync = true;
                    return true;
                }
            });
			
			bERNote.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						confirmbuttonclick = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						getWindow()
								.setSoftInputMode(
										android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						// Clears the note text left over from a previous note before the dialog
						// opens.
						AELUtil.setPreference(getThis(),
								"addnotedetails", "");
						AELUtil.setPreference(getThis(),
								"selectedaddnotedetails", "");
						showNoteDialog();
					}
					return true;
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
