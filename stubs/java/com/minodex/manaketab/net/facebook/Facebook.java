// Stand-in for the Facebook SDK's Facebook (sign-in service): no network; authorize signs the
// local user in at once and request("me") answers for that user.
package com.minodex.manaketab.net.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

	public static final String LOCAL_USER = "Local reader";

	private String mAccessToken;
	private long mAccessExpires; // 0: never

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		mAccessToken = "local-" + System.currentTimeMillis();
		mAccessExpires = 0;
		listener.onComplete(new Bundle());
	}

	/**
	 * Ignores graphPath, unlike the SDK, which requests that Graph API path.
	 */
	public String request(String graphPath) throws IOException {
		if (!isSessionValid())
			throw new IOException("Not signed in");
		return "{\"id\":\"" + mAccessToken + "\",\"name\":\"" + LOCAL_USER + "\"}";
	}

	/**
	 * Unlike the SDK, makes no server call and leaves the expiry unchanged.
	 */
	public void logout(Context context) {
		mAccessToken = null;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long expires) {
		mAccessExpires = expires;
	}
}
