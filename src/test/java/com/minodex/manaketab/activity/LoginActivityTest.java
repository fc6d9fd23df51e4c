package com.minodex.manaketab.activity;

import static com.minodex.manaketab.activity.ShellTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import bookstore.BookstoreServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	BookstoreServer server;
	LoginActivity login;

	@Before
	public void setUp() throws Exception {
		reset();
		server = BookstoreServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
		settle(() -> alertShown());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyFieldsSendNothingAndOfflineIsTold() throws Exception {
		logIn("reader", "");
		assertTrue(login.findViewById(R.id.bLogin).isEnabled());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		offline();
		logIn("reader", "reader123");
		assertEquals(login.getString(R.string.unabletoconnect), alert());
	}

	@Test
	public void wrongPasswordIsToldThenTheLibraryListsTheUsersBooks() throws Exception {
		logIn("reader", "wrong");
		assertEquals(login.getString(R.string.login_fail), alert());
		assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());

		logIn("reader@example.com", "reader123");
		settle(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = next(login, MainActivity.class);
		assertEquals(4, titles(main).size());
		ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.elvMenuList)).getExpandableListAdapter();
		assertEquals(main.getString(R.string.menuLogout), ((MainSlideMenuAdapter) menu).arrGroupelements[9]);
		menu(main, 0, -1);
		assertEquals("reader@example.com", menu.getChild(0, 0));
	}

	@Test
	public void aServerThatIsDownIsAServerError() throws Exception {
		server.stop();
		logIn("reader", "reader123");
		assertEquals(login.getString(R.string.servererror), alert());
	}
}
