package net.londatiga.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.minodex.monaketab.R;

/**
 * Shares a text on Twitter: offers to sign out a signed-in user (then signs in again), signs in
 * through TwitterApp when no one is, then opens TwitterPost with the text.
 */
public class Twitter {

	private static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";

	public Twitter(final Context con, final String text, final String author) {
		// The TwitterApp is built first because it tells whether someone is already signed in.
		final TwitterApp twitterApp = new TwitterApp(con, twitter_consumer_key, twitter_secret_key, text, author);
		if (twitterApp.hasAccessToken()) {
			// The dialog cannot be cancelled, so the user must choose Yes or No.
			new AlertDialog.Builder(con)
					.setMessage(con.getResources().getString(R.string.deleteCurrentTwitterUser))
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// After the token is dropped, the new Twitter finds no one signed in
							// and signs in again.
							twitterApp.resetAccessToken();
							new Twitter(con, text, author);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// The current user is kept and posts the text.
							new TwitterPost(con, text, author);
						}
					}).show();
		} else {
			twitterApp.authorize();
			// TwitterPost opens as soon as authorize() returns.
			new TwitterPost(con, text, author);
		}
	}
}
