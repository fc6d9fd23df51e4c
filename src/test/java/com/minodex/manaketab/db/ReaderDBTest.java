/*
 * Checks ReaderDB round trips on the app's SQLite database. A downloaded book's extracted path and
 * mac id are read back. Purchased ids are stored Crypto-encrypted and returned decrypted by
 * getBookid. The last-synced text from Common reads "Today" for now and a month-day form for a
 * stored date.
 */
package com.minodex.manaketab.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.store.Crypto;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

@RunWith(RobolectricTestRunner.class)
public class ReaderDBTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void downloadedBookAndItsExtractedPathAreReadBack() {
		LibraryBean bean = new LibraryBean();
		bean.setBookid("31");
		bean.setBookName("Sea Tales");
		bean.setFileType("epub");
		ReaderDB db = new ReaderDB();

		// The third argument is the mac id stored with the download, later returned by getMacId
		// for the same book id.
		db.insertDownloadedBook(context, bean, "aa:bb");
		db.updateExtractedPath(context, "/books/31", "31");

		assertEquals("/books/31", db.getExtractedPath(context, "31"));
		assertEquals("aa:bb", db.getMacId(context, "31"));
	}

	@Test
	public void purchasedIdsAreStoredEncryptedAndDecryptedByGetBookid() throws Exception {
		// Rows go in straight through DBHelper, bypassing ReaderDB, so getBookid must do the
		// decrypting itself. Each inner list it returns holds the book id followed by the order
		// id.
		SQLiteDatabase sql = new DBHelper(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(LektzDB.TB_Purchased_Book.CL_1_BOOKID, Crypto.encrypt("31"));
		cv.put(LektzDB.TB_Purchased_Book.CL_9_ORDER_ID, Crypto.encrypt("ORD-9"));
		sql.insert(LektzDB.TB_Purchased_Book.NAME, null, cv);
		sql.close();

		ArrayList<ArrayList<String>> ids = new ReaderDB().getBookid(context);

		// If encrypt returned its input unchanged, the decrypt assertions below would prove
		// nothing.
		assertTrue(!Crypto.encrypt("31").equals("31"));
		assertEquals(1, ids.size());
		assertEquals("31", ids.get(0).get(0));
		assertEquals("ORD-9", ids.get(0).get(1));
	}

	@Test
	public void lastSyncedTextSaysTodayOrTheDate() {
		Common.setSyncDateTime(context);
		assertTrue(Common.getSyncDateTime(context).contains("Today, "));

		// Date's deprecated constructor counts years from 1900 and months from zero, so month 2 is
		// the MAR in the expected suffix. The hour 14 must come back in 12-hour form as 02 PM.
		AELUtil.add2Preference(context, "SyncDateTime", new Date(2024 - 1900, 2, 5, 14, 7).toString());
		assertTrue(Common.getSyncDateTime(context).endsWith("MAR 5, 02:07 PM"));
	}
}
