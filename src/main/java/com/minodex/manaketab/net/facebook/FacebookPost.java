/*
 * Each instance drives one share attempt as soon as it is constructed. It restores any saved
 * session; if that session is valid it asks whether to drop the current account, otherwise it
 * opens the authorize dialog. A completed login saves the session and fetches the account name on
 * a worker thread, and mFbHandler then opens TestPost_FB. Dropping the account logs out on a
 * worker thread and reports through mHandler, which on success builds a fresh FacebookPost so the
 * flow restarts with no session. The Context must be an Activity, because authorize casts it.
 */
package com.minodex.manaketab.net.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.minodex.monaketab.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FacebookPost  {
	
    private static final String[] PERMISSIONS = {
        "publish_stream", "read_stream", "offline_access"};
    
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook mFacebook;
	private ProgressDialog mProgress;
	Context con_fb;
	String bookpercent,authorname;
	/**
	 * Field initializers, including both Handlers, run before this body, so they exist when
	 * onFacebookClick starts background work. They bind to the constructing thread's Looper, so
	 * build this object on the UI thread.
	 */
	public FacebookPost(Context con_FB,String bookpercentage,String authorname)
	{
		con_fb =con_FB;
		mProgress = new ProgressDialog(con_fb);
		mFacebook = new Facebook(APP_ID);
		bookpercent=bookpercentage;
		this.authorname=authorname;
		SessionStore.restore(mFacebook, con_fb);
		onFacebookClick();
	}
	private void onFacebookClick() {
    	
        if (mFacebook.isSessionValid()) {

        	AlertDialog.Builder builder = new AlertDialog.Builder(con_fb);
        	builder.setMessage(con_fb.getResources().getString(R.string.deleteCurrentFacebookUser))
        	       .setCancelable(false)
        	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	                  fbLogout();
        	           }
        	       })
        	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
        	           // Choosing No keeps the current account and goes straight to the post
        	           // dialog.
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	                postDialog=new TestPost_FB(con_fb,bookpercent,authorname);
        	           }
        	       });
        	AlertDialog alert = builder.create();
            alert.show();
           
            
        } else {
            mFacebook.authorize((Activity)con_fb, PERMISSIONS,
                    -1, new FbLoginDialogListener());
        }
    }
	/**
	 * The blocking "me" request runs on a new thread. what stays 1 unless the name parses, so 0
	 * means success, and mFbHandler brings the result back to the UI thread.
	 */
	private void getFbName() {
        mProgress.setMessage(con_fb.getResources().getString(R.string.finalizing));
        mProgress.show();
        
        new Thread() {
            @Override
            public void run() {
                String name = "";
                int what = 1;

                try {
                    String me = mFacebook.request("me");
                    JSONObject jsonObj = (JSONObject)new JSONTokener(me).nextValue();
                    name = jsonObj.getString("name");
                    what = 0;
                } catch(Exception ex) {
                    ex.printStackTrace();
                } 

                mFbHandler.sendMessage(mFbHandler.obtainMessage(what, name));
            }
        }.start();
    }

    /**
     * The session is saved only on completion; errors show a toast, and cancel does nothing.
     */
    private final class FbLoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionStore.save(mFacebook, con_fb);
            getFbName();
        }

        public void onFacebookError(FacebookError error) {
            Toast.makeText(con_fb, "Facebook connection failed", Toast.LENGTH_SHORT).show();
        }

        public void onError(DialogError error) {
            Toast.makeText(con_fb, "Facebook connection failed", Toast.LENGTH_SHORT).show();
        }

        public void onCancel() {}
    }


    private void fbLogout() {
    	mProgress.setMessage(con_fb.getResources().getString(R.string.disconnectingFacebook));
        mProgress.show();

        new Thread() {
            @Override
            public void run() {
                // The stored session is cleared before logout is tried, so even when logout throws
                // (what = 1) the local session is already gone.
                SessionStore.clear(con_fb);
                int what = 1;

                try {
                    mFacebook.logout(con_fb);
                    what = 0;
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

                mHandler.sendMessage(mHandler.obtainMessage(what));
            }
        }.start();
    }
    
    TestPost_FB postDialog;
    FacebookPost facebookPost;
    private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
            // The progress dialog is dismissed for both outcomes before the result is reported.
            mProgress.dismiss();

            if(msg.what == 1) {
                Toast.makeText(con_fb, "Facebook logout failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(con_fb, "Disconnected from Facebook", Toast.LENGTH_SHORT).show();
                facebookPost=new FacebookPost(con_fb,bookpercent,authorname);
               
            }

            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    
    private Handler mFbHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            mProgress.dismiss();

            if(msg.what == 0) {
                String username = (String)msg.obj;
                // An empty name becomes "No Name" before it is saved for the post dialog's label.
                if(username.equals(""))
                	username = "No Name";
                SessionStore.saveName(username, con_fb);
                postDialog=new TestPost_FB(con_fb,bookpercent,authorname);
                
            } else {
            	Toast.makeText(con_fb, "Connected to Facebook", Toast.LENGTH_SHORT).show();
            }            
            
            return false;
        }
    });

}
