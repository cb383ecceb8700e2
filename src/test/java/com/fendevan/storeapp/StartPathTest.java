/*
 * Runs the app's launch and login flow under Robolectric on a 360x640dp xhdpi screen, with
 * AppHarness starting the app, supplying seed data and logging in. setUp keeps the activity shown
 * after launch and the first seeded staff record, and both tests use them. tearDown stops the
 * harness so each test starts fresh. One test compares the home page's labels with the seeded
 * store, brand and staff name; the other checks that a bad password leaves the same login activity
 * alive with an error toast.
 */
package com.fendevan.storeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * The start path through the app's own classes against the stand-ins: launcher, logo screen, login
 * screen, home page. The seeded staff account reaches the home page with its store and name; a
 * wrong password gets the login error and stays on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPathTest {
	private Activity login;
	private Map<String, Object> staff;

	@Before
	public void setUp() throws Exception {
		login = AppHarness.start();
		staff = AppHarness.seed().staff().get(0);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	@Test
	public void seededAccountReachesHomeWithItsStoreAndName() throws Exception {
		assertTrue(login instanceof StoreAppOnePageCertActivity);
		Activity home = AppHarness.loginAs(ApiJson.str(staff, "account", ""), ApiJson.str(staff, "password", ""));
		assertTrue("not on the home page: " + home, home instanceof StoreManagerHomePageActivity);
		// The staff record's first store id selects the store whose name the home page must show;
		// the cast means a non-string id fails here.
		String strStoreId = (String) ApiJson.arr(staff, "stores").get(0);
		String strStore = ApiJson.str(AppHarness.seed().store(strStoreId), "store_name", "");
		assertEquals(strStore, ((TextView) home.findViewById(R.id.tv_storename)).getText().toString());
		assertEquals(AppHarness.seed().brandName(), ((TextView) home.findViewById(R.id.tv_brandname)).getText().toString());
		assertEquals(ApiJson.str(staff, "name", ""), ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
		// Besides the store label itself, the store name must appear somewhere in the page's
		// collected text.
		assertTrue(AppHarness.text(home).contains(strStore));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStaysOnLogin() throws Exception {
		Activity after = AppHarness.loginAs(ApiJson.str(staff, "account", ""), "wrong-password");
		// Reference equality: loginAs must return the very activity kept in setUp, not a new
		// instance of the same class.
		assertTrue(after == login);
		assertTrue(!login.isFinishing());
		assertEquals(login.getString(R.string.errorcode_d2_err002), AppHarness.toast());
		// No further activity may have been started from the login screen.
		assertEquals(null, AppHarness.nextStarted(login));
	}
}
