/*
 * Calls each LektzService request against a local BookstoreServer, started before and stopped
 * after every test, and checks the seeded answers. Each answer is a JSON string whose payload sits
 * under output, with a Result object carrying a status or counts; the output and status helpers
 * unwrap it. The tests cover login, a user's books, home page categories, category paging, search,
 * one book's details, the device check on download, bookmark upload and download, and a null
 * answer once the server is stopped.
 */
package com.minodex.manaketab.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookstore.BookstoreServer;

@RunWith(RobolectricTestRunner.class)
public class LektzServiceTest {
	BookstoreServer server;
	LektzService service = new LektzService(RuntimeEnvironment.getApplication());

	@Before
	public void startServer() throws Exception {
		server = BookstoreServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static JSONObject output(String answer) throws Exception {
		return new JSONObject(answer).getJSONObject("output");
	}

	static String status(String answer) throws Exception {
		return output(answer).getJSONObject("Result").getString("status");
	}

	@Test
	public void logsInTheSeededUserOnly() throws Exception {
		// Only the seeded credentials succeed. The user id 1 returned here is the one the other
		// calls pass.
		JSONObject ok = output(service.loginServicesApiCall_Lektz("reader@example.com", "reader123"));
		assertEquals("success", ok.getJSONObject("Result").getString("status"));
		assertEquals("1", ok.getJSONObject("UserInfo").getString("userId"));
		assertEquals("failure", status(service.loginServicesApiCall_Lektz("reader", "wrong")));
	}

	@Test
	public void listsTheSeededUsersBooks() throws Exception {
		// User 1 has four books in order. The fourth is book11.pdf with drm 0.
		JSONArray books = output(service.bookDetailsServicesApiCall(1)).getJSONArray("bookinfo");
		assertEquals(4, books.length());
		assertEquals("The Lantern Keeper", books.getJSONObject(0).getString("title"));
		assertEquals("book11.pdf", books.getJSONObject(3).getString("filename"));
		assertEquals("0", books.getJSONObject(3).getString("drm"));
	}

	@Test
	public void homePageHasEveryCategoryInBothLanguages() throws Exception {
		JSONArray categories = output(service.getFrontPageContent()).getJSONArray("category_details");
		assertEquals(4, categories.length());
		// Each category carries both an English and an Arabic name. Index 1 is checked against its
		// Arabic name, and index 0 lists four books.
		assertEquals("تاريخ", categories.getJSONObject(1).getString("category_name_ar"));
		assertEquals(4, categories.getJSONObject(0).getJSONArray("category_books").length());
	}

	@Test
	public void pagesThroughACategory() throws Exception {
		// With the last two arguments both 2, the page holds two of the category's 5 books, and
		// the first of them is id 3. That is the third book if ids run from 1.
		JSONObject page = output(service.GetBooksinCategory("1", "2", "2"));
		assertEquals(5, page.getJSONObject("Result").getInt("total_books"));
		assertEquals(2, page.getJSONArray("bookinfo").length());
		assertEquals("3", page.getJSONArray("bookinfo").getJSONObject(0).getString("id"));
	}

	@Test
	public void searchWithoutHits() throws Exception {
		JSONObject result = output(service.getSearchBooksDetails("zebra", "1", "10"));
		assertEquals(0, result.getJSONObject("Result").getInt("total_books"));
		assertEquals(0, result.getJSONArray("bookinfo").length());
	}

	@Test
	public void detailsOfOneBook() throws Exception {
		JSONObject book = output(service.getBookDetails("9")).getJSONObject("bookinfo");
		assertEquals("Stars for Beginners", book.getString("title"));
		// file_path is an absolute URL on the test server's host, the same kind the sync test
		// downloads.
		assertEquals("http://www.bookstore.example/files/book9.epub", book.getString("file_path"));
		assertEquals("1", book.getString("fixed_layout"));
		assertEquals(2, book.getJSONArray("related_books").length());
	}

	@Test
	public void syncAllowsTheFirstDeviceAndAsksForAFurtherOne() throws Exception {
		// The arguments are book 2, user 1, a device mac and name, and a final flag. The first
		// device gets status 1. A second device gets 0 until the same call is repeated with the
		// flag set to 1.
		JSONObject first = output(service.DownloadSyncProcess("2", 1, "aa:bb", "Phone", 0)).getJSONObject("Result");
		assertEquals("1", first.getString("status"));
		// booksize must equal the bytes actually served, so the file is fetched and its length
		// compared.
		assertEquals(download("http://www.bookstore.example/files/book2.epub").length, first.getInt("booksize"));
		assertEquals("0", status(service.DownloadSyncProcess("2", 1, "cc:dd", "Tablet", 0)));
		assertEquals("1", status(service.DownloadSyncProcess("2", 1, "cc:dd", "Tablet", 1)));
	}

	@Test
	public void bookmarksComeBackFromTheServer() throws Exception {
		// The upload carries user 1, book 2 and one bookmark on page 7. The download for the same
		// user and book must return it with bookmark_status success.
		String upload = "{\"Userid\":1,\"book_Id\":\"2\",\"bookmarkInfo\":[{\"Chapter_Id\":\"3\",\"Current_Page\":\"7\","
				+ "\"Total_Page\":\"20\",\"date\":\"2016-05-01\"}],\"highlightInfo\":[]}";
		assertEquals("success", status(service.DataSyncWithServer(upload)));
		JSONObject back = output(service.GetDataSyncFromServer(1, "2"));
		assertEquals("success", back.getJSONObject("Result").getString("bookmark_status"));
		assertEquals(7, back.getJSONArray("bookmarkInfo").getJSONObject(0).getInt("Current_Page"));
	}

	@Test
	public void answersNullWhenTheServerIsDown() {
		server.stop();
		// With the server stopped, the service returns null instead of throwing.
		assertNull(service.getFrontPageContent());
	}

	/**
	 * Reads the whole URL through openStream and transferTo. The non-empty check keeps an empty
	 * download from matching a zero booksize.
	 */
	static byte[] download(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			in.transferTo(out);
		}
		assertTrue(out.size() > 0);
		return out.toByteArray();
	}
}
