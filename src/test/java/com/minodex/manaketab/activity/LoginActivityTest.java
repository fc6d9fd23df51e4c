/*
 * Drives the login screen end to end against a local bookstore server. Each test starts from a
 * fresh library and reaches LoginActivity through slide-menu group 0. It fills the id and password
 * fields, clicks the login button, then waits with settle for an alert or the next activity. Cases
 * covered are an empty field, no network, a rejected password, a login that leads back to the
 * library, an answer without a usable status, and a server that is down.
 */
package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.minodex.manaketab.adapter.MainSlideMenuAdapter;
import com.minodex.monaketab.R;

import com.sun.net.httpserver.HttpServer;

import bookstore.BookstoreServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	BookstoreServer server;
	LoginActivity login;

	@Before
	public void setUp() throws Exception {
		// Clears the app's static download and list state, which outlives each test's activities
		// and would otherwise carry over between tests.
		reset();
		// Each test gets its own server, stopped again by the After hook.
		server = BookstoreServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Group 0 with no child: this tap starts LoginActivity, and next checks that the recorded
		// intent names it before building it.
		menu(main, 0, -1);
		login = next(main, LoginActivity.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void logIn(String user, String password) {
		((EditText) login.findViewById(R.id.etLektzId)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.bLogin).performClick();
	}

	String alert() throws Exception {
		// Polls until a non-progress alert shows, so a progress dialog still up during the request
		// is not taken for the answer.
		settle(() -> alertShown());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyFieldsSendNothingAndOfflineIsTold() throws Exception {
		// Empty password: the button stays enabled and no dialog of any kind appears.
		logIn("reader", "");
		assertTrue(login.findViewById(R.id.bLogin).isEnabled());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With no active network, the same click with both fields filled yields the cannot-connect
		// message.
		offline();
		logIn("reader", "reader123");
		assertEquals(login.getString(R.string.unabletoconnect), alert());
	}

	@Test
	public void wrongPasswordIsToldThenTheLibraryListsTheUsersBooks() throws Exception {
		logIn("reader", "wrong");
		assertEquals(login.getString(R.string.login_fail), alert());
		// A failed login also empties the password field.
		assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());

		logIn("reader@example.com", "reader123");
		// Success shows as the login screen starting another activity; the rebuilt library then
		// lists 4 books for this user.
		settle(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = next(login, MainActivity.class);
		assertEquals(4, titles(main).size());
		ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.elvMenuList)).getExpandableListAdapter();
		// After login, group 9 offers logging out, and expanding group 0 shows the signed-in id as
		// its first child.
		assertEquals(main.getString(R.string.menuLogout), ((MainSlideMenuAdapter) menu).arrGroupelements[9]);
		menu(main, 0, -1);
		assertEquals("reader@example.com", menu.getChild(0, 0));

		// the library's own login task labels the menu as its taps read it
		String[] before = ((MainSlideMenuAdapter) menu).arrGroupelements;
		main.new LoginAsyncTask(main, "reader", "reader123").execute();
		settle(() -> ((MainSlideMenuAdapter) menu).arrGroupelements != before);
		assertEquals(Arrays.asList(before), Arrays.asList(((MainSlideMenuAdapter) menu).arrGroupelements));
	}

	@Test
	public void anAnswerWithoutAStatusIsAServerError() throws Exception {
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", x -> {
			byte[] body = ("<?xml version=\"1.0\"?><e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body><loginResponse>"
					+ "<return>{\"output\":{\"Result\":\"busy\",\"UserInfo\":{\"userId\":\"\"}}}</return></loginResponse></e:Body></e:Envelope>").getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		odd.start();
		// Port 0 let the system pick a free port; the test relies on the app's HTTP traffic
		// following the http.proxyPort property to this server, which answers with Result busy and
		// an empty userId.
		System.setProperty("http.proxyPort", "" + odd.getAddress().getPort());
		try {
			logIn("reader", "reader123");
			// Such an answer counts as a server error, and the button is usable again.
			assertEquals(login.getString(R.string.servererror), alert());
			assertTrue(login.findViewById(R.id.bLogin).isEnabled());
		} finally {
			odd.stop(0);
		}
	}

	@Test
	public void aServerThatIsDownIsAServerError() throws Exception {
		// Stopping the server before the click makes the connection fail, which also counts as a
		// server error.
		server.stop();
		logIn("reader", "reader123");
		assertEquals(login.getString(R.string.servererror), alert());
	}
}
