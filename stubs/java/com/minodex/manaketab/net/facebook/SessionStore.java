// Stand-in for the Facebook SDK examples' SessionStore: keeps the session and the user's name
// in the app's preferences.
package com.minodex.manaketab.net.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

	private static final String PREFS = "facebook-session";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void save(Facebook session, Context context) {
		prefs(context).edit().putString("access_token", session.getAccessToken())
				.putLong("expires_in", session.getAccessExpires()).commit();
	}

	/**
	 * Returns nothing, unlike the SDK example's restore, which returns whether the restored
	 * session is valid.
	 */
	public static void restore(Facebook session, Context context) {
		session.setAccessToken(prefs(context).getString("access_token", null));
		session.setAccessExpires(prefs(context).getLong("expires_in", 0));
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	public static void saveName(String name, Context context) {
		prefs(context).edit().putString("name", name).commit();
	}

	public static String getName(Context context) {
		return prefs(context).getString("name", "");
	}
}
