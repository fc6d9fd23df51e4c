/*
 * Runs the store screens under Robolectric against a local BookstoreServer: the home list, the
 * category, new, most viewed and search grids, a book page, buying through the Billing stub,
 * downloads, registration, and pages left while loading. Each test sets the language to English
 * and empties Common's static download queue and downloading flag, because these statics outlive
 * any one activity; teardown resets the paid flag. text flattens the visible TextViews into one
 * pipe-separated string, and home, back and grid use waitFor until lists fill before reading them.
 * Holding the server's monitor keeps it from answering, which is how pages are caught while
 * loading.
 */
package com.minodex.manaketab.store;

import static com.minodex.manaketab.activity.ShellTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.net.LektzService;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.StoreDownloadInfo;

import bookstore.BookstoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	BookstoreServer server;

	@Before
	public void start() throws Exception {
		server = BookstoreServer.start();
		AELUtil.setPreference(RuntimeEnvironment.getApplication(), "lang", "en");
		Common.arrayListDownloadedBooks.clear();
		Common.DownloadIdList.clear();
		Common.downloading = false;
	}

	@After
	public void stop() {
		server.stop();
		Billing.setPaid(false);
	}

	/**
	 * Works depth-first: each visible TextView adds its text and a pipe, then its children follow
	 * in order. A hidden view drops its whole subtree; for example, a cell with a title and a
	 * price gives "Title|USD 5.00|".
	 */
	static String text(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/**
	 * The home list fills from the server after setup, so the store is returned only once the list
	 * has child views.
	 */
	static Store_MainView home() throws Exception {
		Store_MainView store = Robolectric.buildActivity(Store_MainView.class).setup().get();
		ListView list = (ListView) store.findViewById(R.id.pull_refresh_list);
		waitFor(() -> list.getChildCount() > 0);
		return store;
	}

	/** Back to the store home page, once its list shows. */
	static void back(Store_MainView store) throws Exception {
		// BACKSTORE is a field of the activity. The wait checks that the home list is back in the
		// view tree and has laid out rows.
		store.BACKSTORE.performClick();
		waitFor(() -> store.findViewById(R.id.pull_refresh_list) != null && ((ListView) store.findViewById(R.id.pull_refresh_list)).getChildCount() > 0);
	}

	/** Waits for the shown SeeAllBooks grid and gives the visible text of its cells. */
	static String grid(Store_MainView store, int cells) throws Exception {
		// Waits until the grid's adapter holds exactly the expected count and children are laid
		// out. This keeps a grid left from an earlier page, with another count, from being read.
		waitFor(() -> {
			GridView grid = (GridView) store.findViewById(R.id.grid);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == cells && grid.getChildCount() > 0;
		});
		return text(store.findViewById(R.id.grid));
	}

	@Test
	public void homeListsTheServersCategoriesAndBooks() throws Exception {
		Store_MainView store = home();
		// Four category rows, matching the server's four categories.
		assertEquals(4, ((ListView) store.findViewById(R.id.pull_refresh_list)).getAdapter().getCount());
		String shown = text(store.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Store|") && shown.contains("Novels|See more|The Lantern Keeper|Salma Haddad|USD 5.00|"));
	}

	@Test
	public void seeMoreShowsTheCategoryAndBackstoreReturns() throws Exception {
		Store_MainView store = home();
		((ListView) store.findViewById(R.id.pull_refresh_list)).getChildAt(0).findViewById(R.id.seemore).performClick();
		// The first home row, Novels, shows six cells in its grid. The header name switches to the
		// category and back to Store on return.
		String shown = grid(store, 6);
		assertTrue(shown, shown.startsWith("The Lantern Keeper|Salma Haddad|USD 5.00|Roads of Amber|"));
		assertEquals("Novels", Store_MainView.name.getText().toString());
		// The buttonlay row is hidden on the grid page and visible again once back home.
		assertEquals(View.GONE, store.findViewById(R.id.buttonlay).getVisibility());
		back(store);
		assertEquals(View.VISIBLE, store.findViewById(R.id.buttonlay).getVisibility());
		assertEquals("Store", Store_MainView.name.getText().toString());
	}

	/** New books (page by page), most viewed (best rated first), a search and a category from the
	 * side menu: each shows its own list of books. */
	@Test
	public void eachListShowsItsBooks() throws Exception {
		Store_MainView store = home();
		store.findViewById(R.id.new_books).performClick();
		// The first page of new books has 11 cells, and the 11th holds a visible showmore view.
		// Clicking it loads more, growing the grid to 14.
		assertTrue(grid(store, 11).startsWith("Stars for Beginners|Nadia Aziz|USD 6.00|"));
		GridView grid = (GridView) store.findViewById(R.id.grid);
		// getView is called directly for position 10, since the last cell may not be laid out.
		View more = grid.getAdapter().getView(10, null, grid).findViewById(R.id.showmore);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		grid(store, 14);
		back(store);
		store.most_viewed.performClick();
		assertTrue(grid(store, 11).startsWith("The Little Red Kite|"));
		back(store);
		((SearchView) store.findViewById(R.id.searchView1)).setQuery("lantern", true);
		// setQuery with submit true runs the search as the keyboard would. This query gives two
		// cells.
		assertTrue(grid(store, 2).startsWith("The Lantern Keeper|Salma Haddad|"));
		back(store);
		ListView menu = (ListView) store.findViewById(R.id.catlist);
		// The side menu's categories also come from the server, so the test waits for four before
		// opening the menu with togle.
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 4);
		store.togle.performClick();
		assertTrue(store.slide.isOpened());
		// Item 1 is History, whose grid has four cells.
		menu.performItemClick(null, 1, 0);
		assertEquals("History", Store_MainView.name.getText().toString());
		assertTrue(grid(store, 4).startsWith("Cities of the Silk Road|Omar Khalil|"));
	}

	/** Leaving the home page, then a list, while it loads (the server holds the answer) leaves the
	 * store working and no loading dialog behind. */
	@Test
	public void leavingAPageWhileItLoads() throws Exception {
		Store_MainView store;
		// While this thread holds the server's lock, the requests from setup and the click cannot
		// be answered. The home and new-books loads therefore overlap.
		synchronized (server) {
			store = Robolectric.buildActivity(Store_MainView.class).setup().get();
			store.findViewById(R.id.new_books).performClick();
		}
		assertTrue(grid(store, 11).startsWith("Stars for Beginners|"));
		synchronized (server) {
			// The most viewed load is started and then left through BACKSTORE before the server
			// answers. Once the lock is released, the store must get back to a filled home list
			// with no dialog still showing.
			store.most_viewed.performClick();
			ShadowLooper.idleMainLooper();
			store.BACKSTORE.performClick();
		}
		waitFor(() -> store.findViewById(R.id.pull_refresh_list) != null && ((ListView) store.findViewById(R.id.pull_refresh_list)).getChildCount() > 0);
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void searchWithoutHitsSaysSo() throws Exception {
		Store_MainView store = home();
		((SearchView) store.findViewById(R.id.searchView1)).setQuery("zzz", true);
		// Building the string with "" + message makes a null message a non-match instead of a
		// NullPointerException while polling.
		waitFor(() -> "No books found.".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void bookPageShowsTheBook() throws Exception {
		Store_MainView store = home();
		((ListView) store.findViewById(R.id.pull_refresh_list)).getChildAt(0).findViewById(R.id.topright).performClick();
		Intent started = shadowOf(store).getNextStartedActivity();
		// The first home row's topright tile is book 2. Its Bookview is built from the very intent
		// the store started.
		assertEquals("2", started.getStringExtra("id"));
		Bookview book = Robolectric.buildActivity(Bookview.class, started).setup().get();
		waitFor(() -> book.info != null);
		assertEquals("Roads of Amber|Roads of Amber|Karim Nasser|\u2605 4.0|Novels|2015-06-11|Cedar House|USD 6.00|Overview|"
				+ "Three friends follow an old caravan road across the desert.|", text(book.getWindow().getDecorView()));
	}

	/**
	 * Opens the given book and presses purchase. The purchase dialog's d_purchase view shows the
	 * price and is also the button clicked to buy; book 4 costs USD 7.00.
	 */
	static Bookview buy(String id) throws Exception {
		Bookview book = Robolectric.buildActivity(Bookview.class, new Intent().putExtra("id", id)).setup().get();
		waitFor(() -> book.info != null);
		book.purchase.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("USD 7.00", ((TextView) dialog.findViewById(R.id.d_purchase)).getText().toString());
		dialog.findViewById(R.id.d_purchase).performClick();
		return book;
	}

	@Test
	public void buyingUnpaidChangesNothing() throws Exception {
		Bookview book = buy("4");
		// With Billing unpaid, nothing is recorded, nothing is queued, and the book page stays
		// open.
		assertEquals("The purchase was not paid", ShadowToast.getTextOfLatestToast());
		assertTrue(new ReaderDB().getBookid(book).isEmpty());
		assertTrue(Common.arrayListDownloadedBooks.isEmpty());
		assertFalse(book.isFinishing());
	}

	@Test
	public void buyingPaidRecordsDownloadsAndOpensTheBook() throws Exception {
		// User 1 is set and the store is built before paying. After the purchase, the server's
		// list for that user must come to include book 4.
		AELUtil.setPreference(RuntimeEnvironment.getApplication(), "UserId", 1);
		ActivityController<Store_MainView> controller = Robolectric.buildActivity(Store_MainView.class).setup();
		Billing.setPaid(true);
		Bookview book = buy("4");
		assertTrue(book.isFinishing());
		assertEquals("4", new ReaderDB().getBookid(book).get(0).get(0));
		LektzService service = new LektzService(book);
		waitFor(() -> service.bookDetailsServicesApiCall(1).contains("\"id\":\"4\""));
		Booklistbean gone = new Booklistbean();
		gone.setId("3");
		gone.setPath("http://www.bookstore.example/files/gone.epub");
		// An entry queued ahead of book 4 points at a file the server lacks. It must end in a File
		// Not Found toast while book 4 still downloads.
		Common.arrayListDownloadedBooks.add(0, gone);
		Common.DownloadIdList.add(0, "3");
		// Pausing and resuming the store starts the queued downloads here. Book 4 is saved as
		// lektzbooks/book4.epub, unpacked with its container.xml, and opened in
		// EpubReaderActivity.
		Store_MainView store = controller.pause().resume().get();
		waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
		assertEquals(EpubReaderActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File(AELUtil.getStoragePathWithinApp(store) + "/lektzbooks/book4.epub").exists());
		assertTrue(new File(new ReaderDB().getExtractedPath(store, "4"), "META-INF/container.xml").exists());
		assertTrue(ShadowToast.showedToast("File Not Found"));
	}

	/** Cancelled while its first book loads: that book is dropped, the next stays queued and the
	 * books downloaded before stay recorded. */
	@Test
	public void cancellingTheDownloadStopsIt() throws Exception {
		Store_MainView store = Robolectric.buildActivity(Store_MainView.class).setup().get();
		// Book 9 is recorded as downloaded before the task runs, and must still be recorded after
		// the cancel.
		new StoreDownloadInfo().StoreInfo(store, "9");
		StoreViewDownloadAsyncTask[] task = new StoreViewDownloadAsyncTask[1];
		// The first bean's getPath cancels the task the moment the download asks for its URL, so
		// the cancel lands while book 1 is in progress. The one-element array lets the anonymous
		// class reach a task created afterwards.
		Booklistbean first = new Booklistbean() {
			@Override
			public String getPath() {
				task[0].cancel(false);
				return super.getPath();
			}
		};
		Booklistbean second = new Booklistbean();
		first.setId("1");
		first.setPath("http://www.bookstore.example/files/book1.epub");
		second.setId("2");
		second.setPath("http://www.bookstore.example/files/book2.epub");
		Common.arrayListDownloadedBooks.add(first);
		Common.arrayListDownloadedBooks.add(second);
		Common.DownloadIdList.add("1");
		Common.DownloadIdList.add("2");
		task[0] = new StoreViewDownloadAsyncTask(store, new Store_ListAdapter(store, null, new ArrayList<Category_listBean>()));
		task[0].execute();
		waitFor(() -> task[0].getStatus() == AsyncTask.Status.FINISHED);
		// Book 1 is dropped and leaves no file, while book 2 stays queued as the one entry. The
		// progress bar is hidden.
		assertEquals(1, Common.arrayListDownloadedBooks.size());
		assertFalse(new File(AELUtil.getStoragePathWithinApp(store) + "/lektzbooks/book1.epub").exists());
		assertFalse(new StoreDownloadInfo().checkBookDownloaded(store, "1"));
		assertTrue(new StoreDownloadInfo().checkBookDownloaded(store, "9"));
		assertEquals(View.GONE, store.getPbDownload().getVisibility());
	}

	@Test
	public void aFailedDirectDownloadSaysSo() throws Exception {
		HashMap<String, String> file = new HashMap<String, String>();
		file.put("file_path", "http://www.bookstore.example/files/gone.epub");
		// gone.epub is not served, so the task ends with the File Not Found toast.
		new DownloadBookAsyncTask(RuntimeEnvironment.getApplication(), file).execute();
		waitFor(() -> "File Not Found".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Closed while its page loads (the server holds the answer): its loading dialog goes with it. */
	@Test
	public void seeAllViewClosedWhileItLoads() throws Exception {
		// Holding the lock keeps the category request unanswered, so the activity is destroyed
		// with it outstanding. Its loading dialog must already be closed by then.
		synchronized (server) {
			ActivityController<SeeAllView> view = Robolectric.buildActivity(SeeAllView.class, new Intent().putExtra("Cat_id", "1")).setup();
			view.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** With no answer from the server the grid stays empty. */
	@Test
	public void seeAllViewWithoutAnAnswerShowsNoBooks() throws Exception {
		server.stop();
		// With the server down, the grid still gets an adapter, holding a single cell and no book
		// cells.
		SeeAllView view = Robolectric.buildActivity(SeeAllView.class, new Intent().putExtra("Cat_id", "1")).setup().get();
		waitFor(() -> view.grid.getAdapter() != null && view.grid.getChildCount() > 0);
		assertEquals(1, view.grid.getAdapter().getCount());
	}

	/**
	 * Fills the name and email, puts the same value in both password fields, then submits. The
	 * tests wait for the outcome.
	 */
	Registration register(String name, String email) throws Exception {
		Registration r = Robolectric.buildActivity(Registration.class, new Intent()).setup().get();
		((EditText) r.findViewById(R.id.username)).setText(name);
		((EditText) r.findViewById(R.id.email_id)).setText(email);
		((EditText) r.findViewById(R.id.password)).setText("secret");
		((EditText) r.findViewById(R.id.con_pass)).setText("secret");
		r.findViewById(R.id.submit).performClick();
		return r;
	}

	@Test
	public void registersANewUser() throws Exception {
		Registration r = register("sami", "sami@example.com");
		waitFor(() -> r.isFinishing());
		assertEquals("Your account has been created.", ShadowToast.getTextOfLatestToast());
		// The new account must log in by user name with the password set in register.
		assertTrue(new LektzService(r).loginServicesApiCall_Lektz("sami", "secret").contains("success"));
	}

	@Test
	public void refusesATakenUserName() throws Exception {
		// The server already has the name reader, so an alert says it is taken and the form stays
		// open.
		Registration r = register("reader", "new@example.com");
		waitFor(() -> "This user name is already taken.".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(r.isFinishing());
	}
}
