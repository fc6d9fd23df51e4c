/*
 * Checks under Robolectric that StoreDownloadInfo remembers the book ids stored for an application
 * context and forgets only the id that is deleted.
 */
package com.minodex.monaketab.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class StoreDownloadInfoTest {

	@Test
	public void recordsAndForgetsDownloadedIds() {
		Context context = RuntimeEnvironment.getApplication();
		StoreDownloadInfo info = new StoreDownloadInfo();
		assertFalse(info.checkBookDownloaded(context, "12"));
		info.StoreInfo(context, "12");
		info.StoreInfo(context, "15");
		assertTrue(info.checkBookDownloaded(context, "12"));
		StoreDownloadInfo.deleteDownloadInfo("12", context);
		assertFalse(info.checkBookDownloaded(context, "12"));
		// Deleting 12 must leave 15 recorded, so removal acts on one id and does not clear
		// everything stored.
		assertTrue(info.checkBookDownloaded(context, "15"));
	}
}
