// Stand-in for the Facebook SDK examples' BaseRequestListener: logs failures, leaving
// onComplete to the subclass.
package com.minodex.manaketab.net.facebook;

import android.util.Log;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}
}
