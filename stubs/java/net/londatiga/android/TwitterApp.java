// Stand-in for net.londatiga.android.TwitterApp (sign-in service): no network; authorize signs
// the local user in at once and a status of a signed-in user is recorded in {@link #posted}.
package net.londatiga.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitterApp {

	public static final String LOCAL_USER = "Local reader";

	/** The statuses posted so far. */
	public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final SharedPreferences mSession;

	public TwitterApp(Context context, String consumerKey, String secretKey, String text,
			String author) {
		mSession = context.getSharedPreferences("twitter-session", Context.MODE_PRIVATE);
	}

	public boolean hasAccessToken() {
		return mSession.getString("access_token", null) != null;
	}

	public String getUsername() {
		return mSession.getString("user_name", "");
	}

	public void authorize() {
		mSession.edit().putString("access_token", "local-" + System.currentTimeMillis())
				.putString("user_name", LOCAL_USER).commit();
	}

	public void resetAccessToken() {
		mSession.edit().clear().commit();
	}

	public void updateStatus(String status) throws Exception {
		if (!hasAccessToken())
			throw new Exception("Not signed in");
		posted.add(status);
	}
}
