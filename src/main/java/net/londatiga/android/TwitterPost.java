/*
 * Shows a dialog prefilled with the bookpercentage text and, when the user presses post with
 * non-empty text, closes it and, if the checkbox is ticked, sends that text as a status update
 * through TwitterApp on a background thread. The worker reports back through mHandler with 0 for
 * success or 1 for failure, and the handler shows a matching toast. Constructing the object builds
 * and shows the dialog at once, and mTwitter is created before the dialog is shown, so the post
 * listener always finds it set. When a stored access token exists, the checkbox label includes the
 * account's username.
 */
package net.londatiga.android;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

public class TwitterPost {
	
	Dialog alert;
		
	private static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";
		
	private CheckBox mTwitterBtn;
	private String username = "";
	
	private boolean postToTwitter = false;
	
	private TwitterApp mTwitter;
	
	Context conTwit;
	
	String bookpercentage,authorname;
	
	Button cancelBtn;
	
	SharedPreferences prefs_Common;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * messages sent from the posting thread are handled, and toasted, there.
	 */
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                String text = (msg.what == 0) ? 
                              "Posted to Twitter" : 
                              "Failed to post the Tweet";

                Toast toast = Toast.makeText(conTwit, text,
                                             Toast.LENGTH_SHORT);
                toast.show();
        }
};
		
	/**
	 * Showing the dialog is a side effect of construction, so con must be a context able to host a
	 * Dialog.
	 */
	public TwitterPost(Context con,String bookpercentage,String authorname) {
		super();
		conTwit=con;
		this.bookpercentage=bookpercentage;
		this.authorname=authorname;
		showPostDialog();
	}

	private void postReview(String review) {
		alert.dismiss();
	}
	
	/**
	 * Any exception from updateStatus turns what into 1, so a network failure shows "Failed to
	 * post the Tweet".
	 */
	private void postToTwitter(final String review) {
		new Thread() {  
            @Override 
            public void run() {
                    int what = 0;
                    
                    try {
                    	mTwitter.updateStatus(review);
                    } catch (Exception e) {
	                    e.printStackTrace();
	                    what = 1;
                    }
                    
                    mHandler.sendMessage(mHandler.obtainMessage(what));
            }
		}.start();
	}

		
	public void showPostDialog()
	{
		
		 prefs_Common=AELUtil.getSharedPrefrenceInstance(conTwit);
		
		
		
		 alert = new Dialog(conTwit);  
  	      alert.setTitle("Twitter Post");
  	      
  	      
  	      LayoutInflater factory = LayoutInflater.from(conTwit);
  	      View dialogView = factory.inflate(R.layout.dialog_twitter_post, null);
  	      
  	    final Button postBtn = (Button)  dialogView.findViewById(R.id.button1);
  		final  EditText reviewEdit = (EditText)  dialogView.findViewById(R.id.revieew);
  		// The post button sends this text unchanged unless the user edits it.
  		reviewEdit.setText(bookpercentage);
  	     mTwitterBtn =(CheckBox)  dialogView.findViewById(R.id.twitterCheck); 
  	     cancelBtn=(Button)  dialogView.findViewById(R.id.cancel);
  	     // The box starts ticked, so posting defaults to on; the click handler reads it again
  	     // before posting.
  	     mTwitterBtn.setChecked(true);
		postToTwitter = mTwitterBtn.isChecked();
	  
  	     alert.setContentView(dialogView);
  	     mTwitter = new TwitterApp(conTwit, twitter_consumer_key,twitter_secret_key,bookpercentage,authorname);
  
  	     
  	   
  	    postBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) { 
        		String review = reviewEdit.getText().toString();
        		// Empty text does nothing and leaves the dialog open.
        		if(!review.equals(""))
        	
        		{
        		postReview(review);

        		// honour the checkbox state at the time of posting
        		postToTwitter = mTwitterBtn.isChecked();
        		if (postToTwitter) { 
        			postToTwitter(review);
        		}
        	}
        		
        	}
        });
  	  cancelBtn.setOnClickListener(new View.OnClickListener() {
      	public void onClick(View v) { 
      		alert.dismiss();
      		
      	}
      });
                
          
          if(mTwitter.hasAccessToken() == true){
    			username  = mTwitter.getUsername();
    			// An empty stored username is shown as "No Name".
    			username	= (username.equals("")) ? "No Name" : username;
    			
    			mTwitterBtn.setText("  Twitter  (" + username + ")");
    		}
  	        
  	       alert.show();
		
	}
}
