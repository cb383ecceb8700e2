/*
 * Drives the app from launch under Robolectric through AppHarness: every test reaches the login
 * screen with loginScreen, logs in with loginAs, then works the home page. Orders and logouts are
 * fed in from the SIP side through AppHarness.sip(). Sync, delivery and teardown finish
 * asynchronously, so checks go through AppHarness.waitFor, polling row counts, sync preferences
 * and shown dialogs. New screens come from waitForNext and are identified by activity class or by
 * the fragment class name in the intent's FRAGMENTCLASSNAME extra.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.ForceLogoutActivity;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreAppLandscapeFragmentActivity;
import com.fendevan.storeapp.StoreAppOnePageCertActivity;
import com.fendevan.storeapp.StoreManagerBookingFragmentActivity;
import com.fendevan.storeapp.StoreManagerConfigFragment;
import com.fendevan.storeapp.StoreManagerGrandSeatStatusFragment;
import com.fendevan.storeapp.StoreManagerStandbyStep1Fragment;
import com.fendevan.storeapp.StoreManagerStoreConfigFragment;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.view.MyProgressDialog;
import com.fendevan.storeapp.view.StoreImBadgePickerSingleDialog;
import com.gallatec.android.sip.AppFocused;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * From the start (launcher, login, home page) against the stand-ins: switching the current store,
 * the first order download over SIP and a live order, log out, the server's forced logout, and the
 * home page's other buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {
	/**
	 * OWNER_SIP is the account whose registration is checked after log out, and the one the server
	 * logs out.
	 */
	static final String OWNER = "owner@store.example", OWNER_PW = "demo1234", OWNER_SIP = "70000001";
	static final String CLERK = "clerk@store.example", CLERK_PW = "clerk5678";
	/** The stores' zone in the tests (AppHarness); a staff device keeps the store's time zone. */
	static final TimeZone STORE_TZ = AppHarness.STORE_TZ;
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** The login screen of a new install: the launcher, then the logo screen. */
	static Activity loginScreen() throws Exception {
		// On a new install the launcher must end on StoreAppOnePageCertActivity, which every test
		// assumes before logging in.
		Activity login = AppHarness.start();
		assertTrue("not the login screen: " + login, login instanceof StoreAppOnePageCertActivity);
		return login;
	}

	/** Today (store time) plus days, at hour:minute, as ISO UTC. */
	static String at(int iDays, int iHour, int iMinute) {
		// Built in the store zone and returned as a string, so at(1, 18, 0) is 18:00 tomorrow
		// store time written in UTC.
		Calendar c = Calendar.getInstance(STORE_TZ);
		c.add(Calendar.DATE, iDays);
		c.set(Calendar.HOUR_OF_DAY, iHour);
		c.set(Calendar.MINUTE, iMinute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(c.getTime());
	}

	/** A booking of store 1001 as the clerk's device (SIP 70000003) sends it to orderproxy. */
	static Map<String, Object> order(String strId, String strDue, String strName) {
		// Created yesterday at 09:00, for a party of 4 over 90 minutes, with no seats or
		// transactions. fm names the clerk's device both as dsid and as the only entry of s.
		return ApiJson.obj("order_id", strId, "timestamp", at(-1, 9, 0), "owner_user_id", -1L,
				"owner_nick_name", strName, "owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", "示範小館", "store_name", "信義店", "store_id", 1001L,
				"create_time", at(-1, 9, 0), "order_state", "Reserved", "order_from", "Phone",
				"booking_info", ApiJson.obj("reservation_time", strDue, "guest_name", strName,
						"guest_phone_number", "0912345678", "party_count", 4L, "booking_lot_time", 90L));
	}

	static int orderRows() {
		// A raw query on the order table through the provider. The cursor is closed here, since
		// this is called again on every poll.
		Cursor c = StoreAppContentProvider.rawQuery("select " + StoreAppOrderTable.eColumns.ORDERID.name() + " from " + StoreAppOrderTable.TABLENAME, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Lets time pass until the order sync after login is over: E1 answered, the last batch in
	 * (duplicates cleared), no progress dialog up, and the store's n orders in the database.
	 */
	static void waitForSync(final int n) throws Exception {
		// All four conditions must hold at once. A matching row count alone could be seen while a
		// batch is still being handled or the dialog is still up.
		AppHarness.waitFor("the order sync of " + n + " orders", new Callable<Boolean>() {
			public Boolean call() {
				boolean bShowing = false;
				for (android.app.Dialog d : ShadowDialog.getShownDialogs())
					bShowing |= d instanceof MyProgressDialog && d.isShowing();
				return pref(SharedPreferencesSettings.PK_ORDER_SYNC_SENT) && !pref(SharedPreferencesSettings.PK_ORDER_SYNCING)
						&& !bShowing && orderRows() == n;
			}
		});
	}

	static boolean pref(String strKey) {
		// A key that was never written reads as false.
		return new SharedPreferencesSettings(AppHarness.app()).getPreferenceValue(strKey, false);
	}

	static String text(Activity a, int id) {
		// The id must name a TextView in the activity, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static StoreImBadgePickerSingleDialog storeChooser() {
		// ShadowDialog keeps every dialog ever shown, so isShowing skips the ones already
		// dismissed.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof StoreImBadgePickerSingleDialog && d.isShowing())
				return (StoreImBadgePickerSingleDialog) d;
		return null;
	}

	@Test
	public void switchStoreFromTheBrandName() throws Exception {
		loginScreen();
		Activity home = AppHarness.loginAs(OWNER, OWNER_PW);
		StoreAppCustomInfoProcessEngine engine = StoreAppCustomInfoProcessEngine.GetInstance(home);
		// The owner first lands on store 1001.
		assertEquals("1001", engine.mStoreAppCustomInfo.getStoreId());

		AppHarness.click(home, R.id.tv_brandname);
		assertTrue("no store chooser", storeChooser() != null);
		assertTrue(AppHarness.dialogText().contains("示範小館 信義店") && AppHarness.dialogText().contains("示範小館 板橋店"));
		AppHarness.tap("示範小館 板橋店");
		// Gives the switch time to finish before the engine, the user info and the header are
		// checked for 1002.
		AppHarness.idle(500);
		AppHarness.print(home);

		assertTrue(storeChooser() == null);
		assertEquals("1002", engine.mStoreAppCustomInfo.getStoreId());
		assertEquals("1002", StoreAppUtils.getMyUserInfo(home).strStoreId);
		assertEquals("板橋店", text(home, R.id.tv_storename));
		assertEquals("示範小館", text(home, R.id.tv_brandname));
	}

	@Test
	public void ordersDownloadAtLoginAndLiveOrdersArrive() throws Exception {
		loginScreen();
		// Three orders, due on the next three evenings, are placed before login so the first
		// download finds them.
		for (int i = 1; i <= 3; i++)
			AppHarness.sip().putOrder(order("dl-" + i, at(i, 18, 0), "訂位客" + i));
		final Activity home = AppHarness.loginAs(OWNER, OWNER_PW);
		waitForSync(3);
		// After the sync, the last progress text recorded reads 2 / 3 for three orders.
		assertEquals(home.getString(R.string.order_syncing) + " 2 / 3", syncDialogText(home));

		// an order another device of the store makes later: passed on over SIP, kept, listed
		AppHarness.sip().putOrder(order("live-1", at(0, 12, 0), "現場陳"));
		// The count goes from 3 to 4 only once the live order has been received and stored.
		AppHarness.waitFor("the live order in the database", new Callable<Boolean>() {
			public Boolean call() {
				return orderRows() == 4;
			}
		});
		AppHarness.click(home, R.id.smh_fl_fn0);
		final Activity bk = AppHarness.waitForNext(home);
		assertTrue(bk instanceof StoreManagerBookingFragmentActivity);
		// The booking list may fill after it opens, so the guest name is polled for.
		AppHarness.waitFor("the live order in the booking list", new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.text(bk).contains("現場陳");
			}
		});
		AppHarness.print(bk);
	}

	/** Text of the order-sync progress dialog (MyProgressDialog with the syncing text) last shown, or null. */
	static String syncDialogText(Activity home) {
		// Keeps scanning and returns the last match, so the most recently shown progress text
		// wins; dialogs without a window are skipped.
		String strText = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof MyProgressDialog && d.getWindow() != null) {
				String s = textStartingWith(d.getWindow().getDecorView(), home.getString(R.string.order_syncing));
				if (s != null)
					strText = s;
			}
		return strText;
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text starts with strStart;
	 * null if there is none.
	 */
	private static String textStartingWith(View v, String strStart) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(strStart))
			return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = textStartingWith(((ViewGroup) v).getChildAt(i), strStart);
				if (s != null)
					return s;
			}
		return null;
	}

	@Test
	public void logOutClearsTheDeviceAndOpensLogin() throws Exception {
		loginScreen();
		// One order, so the sync has something to download and the log out has rows to delete.
		AppHarness.sip().putOrder(order("lo-1", at(1, 18, 0), "登出前"));
		final Activity home = AppHarness.loginAs(OWNER, OWNER_PW);
		waitForSync(1);

		AppHarness.click(home, R.id.tv_logout);
		assertTrue(AppHarness.dialogText().contains(home.getString(R.string.logoutconfirm)));
		AppHarness.tap(home.getString(R.string.logout));
		Activity next = AppHarness.waitForNext(home);
		assertTrue("not the login screen: " + next, next instanceof StoreAppOnePageCertActivity);
		assertTrue(home.isFinishing());
		assertFalse(pref(SharedPreferencesSettings.PK_PASS_CERTIFICATE));
		// The default "x" would come back if the key were removed, so an empty string shows the
		// SIP account was set to empty.
		assertEquals("", new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "x"));
		assertEquals(0, orderRows());
		// SIP teardown ends asynchronously, so both the applet and the registration are polled.
		AppHarness.waitFor("SIP torn down", new Callable<Boolean>() {
			public Boolean call() {
				return AppFocused.getNistMessengerApplet() == null && !AppHarness.sip().isRegistered(OWNER_SIP);
			}
		});
	}

	@Test
	public void forcedLogoutFromTheServer() throws Exception {
		loginScreen();
		final Activity home = AppHarness.loginAs(OWNER, OWNER_PW);
		// Clears earlier records so wasKilled below reflects only this logout.
		ShadowProcess.clearKilledProcesses();

		AppHarness.sip().sendLogout(OWNER_SIP);
		Activity out = AppHarness.waitForNext(home);
		assertTrue("not the forced-logout screen: " + out, out instanceof ForceLogoutActivity);
		Intent started = out.getIntent();
		// The forced-logout screen starts with FLAG_ACTIVITY_CLEAR_TASK, so nothing of the old
		// task remains under it.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(pref(SharedPreferencesSettings.PK_PASS_CERTIFICATE));
		assertEquals("", new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "x"));
		AppHarness.print(out);
		assertTrue(AppHarness.dialogText().contains(out.getString(R.string.know)));

		// ten seconds later the worker ends the process: Robolectric's Process.killProcess only records it
		AppHarness.waitFor("the process ended", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProcess.wasKilled(Process.myPid());
			}
		});
		// After the process is recorded as ended, the SIP applet is gone too.
		assertTrue(AppFocused.getNistMessengerApplet() == null);
	}

	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		loginScreen();
		final Activity home = AppHarness.loginAs(OWNER, OWNER_PW);

		AppHarness.click(home, R.id.smh_fl_fn0);
		assertTrue(AppHarness.waitForNext(home) instanceof StoreManagerBookingFragmentActivity);

		AppHarness.click(home, R.id.smh_fl_fn1);
		Activity board = AppHarness.waitForNext(home);
		assertTrue(board instanceof StoreAppLandscapeFragmentActivity);
		// fn1 opens the seat board in the landscape host; fn1 to fn3 are identified by the
		// fragment class name in their intent.
		assertEquals(StoreManagerGrandSeatStatusFragment.class.getName(), board.getIntent().getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));

		AppHarness.click(home, R.id.smh_fl_fn2);
		Activity storeConfig = AppHarness.waitForNext(home);
		assertEquals(StoreManagerStoreConfigFragment.class.getName(), storeConfig.getIntent().getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));

		AppHarness.click(home, R.id.smh_fl_fn3);
		Activity config = AppHarness.waitForNext(home);
		assertEquals(StoreManagerConfigFragment.class.getName(), config.getIntent().getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		// Returns to home so the button pager is on screen for the swipe.
		AppHarness.back(config, home);

		// the waiting-list kiosk is on the second page of the buttons, a finger's swipe up, behind a
		// confirmation that locks the device to it
		ViewPager2 pager = home.findViewById(R.id.vp2_functionbtns);
		int[] xy = new int[2];
		// xy is the pager's top-left corner in window coordinates; the swipe runs up its middle
		// from 90% to 10% of its height.
		pager.getLocationInWindow(xy);
		float x = xy[0] + pager.getWidth() / 2f;
		BoardsJobTest.swipe(home, x, xy[1] + pager.getHeight() * 0.9f, x, xy[1] + pager.getHeight() * 0.1f);
		// Lets the page scroll settle before checking that page 1 is current.
		AppHarness.idle(1000);
		assertEquals(1, pager.getCurrentItem());
		AppHarness.print(home);
		AppHarness.tap(home.getString(R.string.smhpa_function4_btn_title));
		AppHarness.idle(100);
		assertTrue(AppHarness.dialogText().contains(home.getString(R.string.smhpa_standby_confirm)));
		// Confirming opens the kiosk's first step and sets the standby lock preference.
		AppHarness.tap(home.getString(R.string.ok));
		Activity kiosk = AppHarness.waitForNext(home);
		assertEquals(StoreManagerStandbyStep1Fragment.class.getName(), kiosk.getIntent().getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		assertTrue(pref(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK));
	}
}
