/*
 * Asks the system connectivity service for the active network on each call and returns true only
 * when one exists and reports itself connected; with no active network the answer is false.
 */
package com.minodex.manaketab.external;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkStatus {

	Context context;

	public NetworkStatus(Context context) {
		this.context = context;
	}

	public boolean getstatus() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
