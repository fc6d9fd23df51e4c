/*
 * Shows an about screen whose four text lines open web pages in a browser, and whose back button
 * returns to the main screen. onCreate binds the views and gives each of the four lines a listener
 * that writes a page address into the static LINK and then launches a view intent with it. Both
 * the back button and the system back key start MainActivity and finish this activity.
 */
package com.minodex.manaketab.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minodex.monaketab.R;

public class AboutActivity extends Activity {

	private Button bBack;
	private TextView txtReview, txtMore, txtTerms, txtPrivacy, txtCopyright;
	
	/**
	 * Being static, LINK is shared by every instance and keeps the last chosen page for as long as
	 * the process lives.
	 */
	private static String LINK = "http://www.bookshelf.example";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lektz_about);

		bBack = (Button) findViewById(R.id.bBack);
		txtReview = (TextView) findViewById(R.id.aboutLine_2);
		txtMore = (TextView) findViewById(R.id.aboutLine_3);
		txtTerms = (TextView) findViewById(R.id.aboutLine_5);
		txtPrivacy = (TextView) findViewById(R.id.aboutLine_6);
		txtCopyright = (TextView) findViewById(R.id.txtCopyright);
		
		bBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Inside the anonymous listener, plain this would mean the listener, so getThis()
				// supplies the activity as the intent's context.
				Intent myIntent = new Intent(getThis(), MainActivity.class);
				startActivity(myIntent);
				finish();
			}
		});
		
		// Each line gets its own listener object, but they hold no state, so only the view id
		// decides the page.
		txtReview.setOnClickListener(new ClickListener());
		txtMore.setOnClickListener(new ClickListener());
		txtTerms.setOnClickListener(new ClickListener());
		txtPrivacy.setOnClickListener(new ClickListener());

	}

	// Opens the web page that belongs to the tapped line in the browser
	public class ClickListener implements View.OnClickListener
	{
		public void onClick(View view) {
			if (view.getId() == R.id.aboutLine_2) {
				LINK = "http://www.bookshelf.example";
			}
			else if (view.getId() == R.id.aboutLine_3) {
				LINK = "http://www.bookshelf.example";
			}
			else if (view.getId() == R.id.aboutLine_5) {
				LINK = "http://www.bookshelf.example/homes/terms_use";
			}
			else if (view.getId() == R.id.aboutLine_6) {
				LINK = "http://www.bookshelf.example/homes/privacy_policy";
			}
			
			// LINK is static and only overwritten by the branches above, so a view with any other
			// id opens whichever page was set last, starting with the value it is declared with.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
			startActivity(browserIntent);
			
		}
	}
    @Override
    public void onBackPressed() {
        // Besides the default back handling, the main screen is started explicitly here.
        super.onBackPressed();
		Intent myIntent = new Intent(getThis(), MainActivity.class);
		startActivity(myIntent);
		finish();
    }
	
	private AboutActivity getThis() {
		return this;
	}
}
