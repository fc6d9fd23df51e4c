/*
 * Shows the post dialog as soon as it is constructed, prefilled with the text passed in, and
 * labels the checkbox with the account name saved in SessionStore. The post button reuses the
 * access token and expiry kept in the default SharedPreferences. With no valid session it opens
 * the authorize dialog and, on success, saves the new token before posting. postToFacebook sends
 * the text to me/feed asynchronously, and WallPostListener moves back to the UI thread through
 * mRunOnUi to close the progress dialog and the post dialog.
 */
package com.minodex.manaketab.net.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.minodex.monaketab.R;

public class TestPost_FB {
	Context conFBPost;
	Button cancelBtn;
	Dialog alert;
	String bookpercentage,authorname;
	/**
	 * This Handler uses the constructing thread's Looper, so request callbacks posted through it
	 * run on that thread.
	 */
	private Handler mRunOnUi = new Handler();
	private static final String APP_ID = "YOUR_FACEBOOK_POST_APP_ID";
	private Facebook mFacebook;
	private CheckBox mFacebookCb;
	SharedPreferences prefs_Common;
	private ProgressDialog mProgress;
	public TestPost_FB(Context con,String bookpercent,String authorName) {
		conFBPost=con;
		bookpercentage=bookpercent;
		authorname=authorName;
		showPostDialog();
	}

	/**
	 * Uses mProgress and mFacebook, which showPostDialog creates, so it works only after the
	 * dialog has been built.
	 */
	private void postToFacebook(String review) { 
		mProgress.setMessage(conFBPost.getResources().getString(R.string.posting));
        mProgress.show();
        AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
        Bundle params = new Bundle();
        params.putString("message", review);		
        mAsyncFbRunner.request("me/feed", params, "POST", new WallPostListener());	
	}

	public void showPostDialog() {
		alert = new Dialog(conFBPost);
		alert.setTitle("Facebook Post");
		View dialogView = LayoutInflater.from(conFBPost).inflate(R.layout.dialog_facebook_post, null);
		final EditText reviewEdit = (EditText) dialogView.findViewById(R.id.revieew);
		reviewEdit.setText(bookpercentage);
		mFacebookCb = (CheckBox)dialogView.findViewById(R.id.cb_facebook);
		cancelBtn=(Button) dialogView.findViewById(R.id.cancel);
		    alert.setContentView(dialogView);
	        // These are created here, not in the constructor; postToFacebook depends on them.
	        mProgress = new ProgressDialog(conFBPost);
			mFacebook = new Facebook(APP_ID);
			SessionStore.restore(mFacebook, conFBPost);
            mFacebookCb.setChecked(true);
            
        	String name = SessionStore.getName(conFBPost);
        	// An empty saved name is shown as "Unknown" in the checkbox label.
        	if(name.equals(""))
        		name = "Unknown";
        	mFacebookCb.setText("  Facebook  (" + name + ")");   
		((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(conFBPost);
            String access_token = mPrefs.getString("access_token", null);
            // The default is -1 when no expiry is stored; the check below skips setAccessExpires
            // only for a stored 0.
            Long expires = mPrefs.getLong("access_expires", -1);
			final String review=reviewEdit.getText().toString();
			Log.i("fbtest","xxX:"+review);
			// An empty review does nothing: there is no login and no post.
			if (!review.equals("")) {
				
	            	// Reuse the stored session, if any
	            	if(access_token != null) {
		            	mFacebook.setAccessToken(access_token);
		            }
		            if(expires != 0) {
		            	mFacebook.setAccessExpires(expires);
		            }
		            
	                if (!mFacebook.isSessionValid()) {
	                    // No valid session, show login dialog
	                    mFacebook.authorize((Activity) conFBPost, new String[] {"user_photos,publish_checkins,publish_actions,publish_stream"},
	                    		-1, new Facebook.DialogListener() {
	                    	     @Override
	                    	     public void onComplete(Bundle values) {
	                    	    	 // The token is saved before posting, so the next tap can
	                    	    	 // reuse it without a login.
	                    	    	 SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(conFBPost);
	                    	         SharedPreferences.Editor editor = mPrefs.edit();
	                    	         editor.putString("access_token", mFacebook.getAccessToken());
	                    	         editor.putLong("access_expires", mFacebook.getAccessExpires());
	                    	         editor.commit();
	                    	         postToFacebook(review);
	                    	     }
							// Errors and cancel are ignored, so the dialog stays open and nothing
							// is posted.
							@Override
							public void onFacebookError(FacebookError e) {
							}
							@Override
							public void onError(DialogError e) {
							}
							@Override
							public void onCancel() {
							}
	                    	 });
	                } else {
	            				postToFacebook(review);
	            	}	
			}
		}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();

			}
		});
		alert.show();

	}
	/**
	 * Only onComplete is overridden; other outcomes go to BaseRequestListener, and this file
	 * closes the progress dialog only here.
	 */
	private final class WallPostListener extends BaseRequestListener {
		public void onComplete(final String response) {
			mRunOnUi.post(new Runnable() {
				
				public void run() {
			        mProgress.cancel();
					
					Toast.makeText(conFBPost, "Posted to Facebook", Toast.LENGTH_SHORT).show();	  
					alert.cancel();
				}
			});
		}
	}

}
