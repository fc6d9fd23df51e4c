/*
 * Callback that gets a background task's string result once it finishes.
 */
package com.minodex.monaketab.util;

public interface AppUpdateCallback {
	public void onTaskComplete(String result); 
}
