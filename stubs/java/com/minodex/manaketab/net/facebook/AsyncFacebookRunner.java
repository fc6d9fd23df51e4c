// Stand-in for the Facebook SDK's AsyncFacebookRunner: no network; a post by a signed-in user
// is recorded in {@link #posted} and answered with its id.
package com.minodex.manaketab.net.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AsyncFacebookRunner {

	/** The messages posted so far. */
	public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response);

		void onFacebookError(FacebookError e);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(String graphPath, Bundle params, String httpMethod,
			RequestListener listener) {
		// Answers on the calling thread, where the SDK answers on a new thread.
		if (!mFacebook.isSessionValid()) {
			listener.onFacebookError(new FacebookError("Not signed in"));
			return;
		}
		posted.add(params.getString("message"));
		listener.onComplete("{\"id\":\"" + posted.size() + "\"}");
	}
}
