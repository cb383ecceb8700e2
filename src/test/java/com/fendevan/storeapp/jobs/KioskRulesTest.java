/*
 * Checks the kiosk's rules without driving the whole app: each test builds a bare activity and
 * points the app's config at a local ApiStandIn for store 1001. It opens the kiosk fragment
 * directly through an intent. setUp logs in as the owner and loads the store's custom info into
 * the engine singleton. A SIP link records every B11 order in alB11, which the tests read through
 * b11Count. Helpers key digits, submit and poll the main looper, and open the ticket dialog to see
 * whether it offers printing. tearDown stops the server and restores the time zone.
 */
package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerStandbyInfoDialog;
import com.fendevan.storeapp.StoreManagerStandbyStep1Fragment;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.PrinterEngine;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.http.HttpResult;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.stub.ApiSipLink;
import com.fendevan.storeapp.stub.ApiStandIn;
import com.fendevan.storeapp.stub.PrinterStandIn;
import com.fendevan.storeapp.stub.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The rules the waiting-list kiosk and its ticket rest on, on the stand-in's store 1001: the kiosk
 * refuses an empty phone and a phone that already has five waiting orders today (the code's daily
 * limit), shows the next odd waiting number after the day's highest, and the ticket printed on a
 * bound network printer carries the order's link as a QR code (ESC/POS, whatever command set is
 * stored for a TCP printer); with no printer bound nothing is printed and the ticket shows no print
 * button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskRulesTest {
	private static final String PHONE = "0912345678";
	/**
	 * A fixed default time zone keeps the day boundary for daily counts and waiting numbers the
	 * same on every machine.
	 */
	private static final TimeZone STORE_TZ = TimeZone.getTimeZone("Asia/Taipei");

	/**
	 * The zone in force before setUp, restored in tearDown so other tests are not affected.
	 */
	private TimeZone tzBefore;
	private Activity activity;
	private ApiStandIn api;
	/**
	 * Written by the server's request threads through putOrder and read by the test thread, so
	 * every access synchronizes on the list itself.
	 */
	private final List<Map<String, Object>> alB11 = new ArrayList<Map<String, Object>>();

	@Before
	public void setUp() throws Exception {
		AppHarness.endProcess();
		tzBefore = TimeZone.getDefault();
		// Set before the activity and config are built, so that everything created afterwards sees
		// the store's zone.
		TimeZone.setDefault(STORE_TZ);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Gives the device a fixed ANDROID_ID before the config is initialised.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(activity, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		// Registers the content provider under the package's authority so that StoreAppDBUtils can
		// insert and query orders.
		Robolectric.setupContentProvider(StoreAppContentProvider.class, activity.getPackageName() + ".provider");
		// The server listens on the port named by the configured cert URL, so the app's requests
		// reach it.
		api = new ApiStandIn(Seed.load((String) null), new URL(StoreAppConfig.getOinCertURL()).getPort());
		// the orders B11 makes, as the SIP stand-in would keep them
		api.setSipLink(new ApiSipLink() {
			// Reports no sync work, so orders reach the device's database only through
			// waitingOrder's direct insert.
			public int queueOrderSync(String strSipId, List<String> alStoreId, long lStart, long lEnd) {
				return 0;
			}

			public void putOrder(Map<String, Object> order) {
				synchronized (alB11) {
					alB11.add(order);
				}
			}

			// Returns a copy, so a caller can iterate while the server keeps adding orders.
			public List<Map<String, Object>> ordersOf(String strStoreId) {
				synchronized (alB11) {
					return new ArrayList<Map<String, Object>>(alB11);
				}
			}
		});
		// the app's loopback address names the port; another run may still hold it
		long lEnd = System.currentTimeMillis() + 120000;
		// Retries on BindException every 500 ms for up to two minutes, then rethrows; any other
		// failure propagates at once.
		while (true) {
			try {
				api.start();
				break;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > lEnd)
					throw e;
				Thread.sleep(500);
			}
		}
		// Logs in with D2 and takes the token from str3 of the staff login. B1 then fetches store
		// 1001's info, which is set directly on the engine singleton.
		String strToken = post(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(activity, "owner@store.example", "demo1234")).staffAppLogin.str3;
		StoreAppCustomInfoProcessEngine.GetInstance(activity).mStoreAppCustomInfo =
				post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("1001", strToken)).ilhmStoreAppCustomInfo.get("1001");
	}

	@After
	public void tearDown() {
		api.stop();
		TimeZone.setDefault(tzBefore);
	}

	/**
	 * Fails the test unless the response is HTTP 200 and the parsed response's bResult is true, so
	 * every setup call either succeeds or stops the test.
	 */
	private OinJsonResponse post(String strUrl, String strBody) throws Exception {
		HttpResult<String> result = HttpUtils.getInstance().postJson(strUrl, strBody);
		assertEquals(200, result.getCode());
		OinJsonResponse r = JsonParserFactory.parseJsonResponse(activity, result.getValue());
		assertTrue(r.bResult);
		return r;
	}

	/** A waiting order of today made at the server (B11) and passed on to this device's database. */
	private StoreAppOrder waitingOrder(String strPhone) throws Exception {
		// Makes a two-adult order dated now and takes the first order returned. It is inserted
		// locally because the SIP link never queues a sync.
		StoreAppOrder order = post(StoreAppConfig.getOinApiB11URL(), JsonGenerator.B11(activity, "", "1001", 2, 0, 0, "", "", strPhone, "",
				EnumGender.NONE, "", Calendar.getInstance())).alOrder.get(0);
		StoreAppDBUtils.insertOrderDB(activity, order);
		return order;
	}

	private int b11Count() {
		synchronized (alB11) {
			return alB11.size();
		}
	}

	/** The kiosk screen as home opens it. */
	private Activity kiosk() {
		Intent intent = new Intent(activity, StoreAppFragmentActivity.class);
		intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerStandbyStep1Fragment.class.getName());
		Activity a = Robolectric.buildActivity(StoreAppFragmentActivity.class, intent).setup().get();
		// Runs the work the fragment posted while starting up, so the next-number field is filled
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Indexed by digit value, so DIGITS[c - '0'] maps '0' to '9' to their keys; any non-digit
	 * character would index out of range.
	 */
	private static final int[] DIGITS = {R.id.tv_gl0, R.id.tv_gl1, R.id.tv_gl2, R.id.tv_gl3, R.id.tv_gl4, R.id.tv_gl5, R.id.tv_gl6, R.id.tv_gl7,
			R.id.tv_gl8, R.id.tv_gl9};

	private static void key(Activity a, String strPhone) {
		for (char c : strPhone.toCharArray())
			a.findViewById(DIGITS[c - '0']).performClick();
	}

	/** Taps submit and lets the requests run until the kiosk shows the ticket or a toast. */
	private static void submit(Activity a) throws Exception {
		// Clears earlier toasts so that a toast seen afterwards can only come from this submit.
		ShadowToast.reset();
		// Counts the dialogs already shown, so a newly opened ticket dialog is noticed by the
		// growing count.
		int iDialogs = ShadowDialog.getShownDialogs().size();
		a.findViewById(R.id.tv_submit).performClick();
		long lEnd = System.currentTimeMillis() + 15000;
		// Stops as soon as a toast appears or a dialog opens, or after 15 s; the loop never fails
		// by itself, and the callers' assertions decide.
		while (ShadowToast.getLatestToast() == null && ShadowDialog.getShownDialogs().size() == iDialogs && System.currentTimeMillis() < lEnd) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Ten more rounds of 20 ms let the work that follows the first toast or dialog run.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void kioskRefusesAnEmptyPhoneAndAPhoneWithFiveOrdersToday() throws Exception {
		Activity a = kiosk();
		// an empty phone: submit stays off, and a tap on it only tells the guest
		assertFalse(a.findViewById(R.id.tv_submit).isEnabled());
		submit(a);
		assertEquals(a.getString(R.string.pleasecorrectphone), ShadowToast.getTextOfLatestToast());
		assertEquals(0, b11Count());

		// four orders today: the fifth is made
		for (int i = 0; i < 4; i++)
			waitingOrder(PHONE);
		assertEquals(4, StoreAppDBUtils.queryUserDailyOrderByPhone("1001", PHONE));
		key(a, PHONE);
		assertTrue(a.findViewById(R.id.tv_submit).isEnabled());
		submit(a);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(5, b11Count());
		// The fifth B11, at index 4, is the kiosk's own and carries the keyed phone.
		assertEquals(PHONE, ((Map<?, ?>) alB11.get(4).get("booking_info")).get("guest_phone_number"));
		// Closes the ticket dialog so the kiosk screen takes input again.
		ShadowDialog.getLatestDialog().dismiss();

		// five orders today (the kiosk's own comes back to the device): the next one is refused on
		// the device, B11 is not asked
		waitingOrder(PHONE);
		assertEquals(5, StoreAppDBUtils.queryUserDailyOrderByPhone("1001", PHONE));
		// The phone field is empty again after the successful submit.
		assertEquals("", text(a, R.id.tv_phone));
		key(a, PHONE);
		submit(a);
		assertEquals(a.getString(R.string.sb_ordertoomuch), ShadowToast.getTextOfLatestToast());
		// Still six: the refusal is decided from the local count, before any request.
		assertEquals(6, b11Count());
		// another guest's phone is not held back by it
		a.findViewById(R.id.tv_clear).performClick();
		key(a, "0987654321");
		submit(a);
		assertEquals(7, b11Count());
	}

	@Test
	public void doubleTapOnSubmitMakesOneWaitingOrder() throws Exception {
		Activity a = kiosk();
		key(a, PHONE);
		// the guest taps submit twice in quick succession
		a.findViewById(R.id.tv_submit).performClick();
		submit(a);
		// time for a second lookup and order, had one started
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, b11Count());
	}

	@Test
	public void kioskShowsTheNextOddWaitingNumberOfTheDay() throws Exception {
		Activity a = kiosk();
		// With no orders the first number is 1; each kiosk() builds a fresh screen, so the number
		// is read again after the orders change.
		assertEquals("1", text(a, R.id.tv_next));
		waitingOrder(PHONE);
		a = kiosk();
		// One order today, numbered 1, gives 3, the next odd number above the day's highest.
		assertEquals("3", text(a, R.id.tv_next));
		waitingOrder("0987654321");
		waitingOrder("0911111111");
		a = kiosk();
		assertEquals("5", text(a, R.id.tv_next));
	}

	/** Collects what the printer engine reports. */
	private static class EngineMessages extends Handler {
		/**
		 * Filled on the main looper as messages arrive, in order of arrival.
		 */
		final List<PrinterEngine.EnumBtEngineMsg> al = new ArrayList<PrinterEngine.EnumBtEngineMsg>();

		EngineMessages() {
			// Bound to the main looper, so reports arrive only when the test idles that looper.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.what carries the enum's ordinal, mapped back through values(); a value outside
			// the enum would throw.
			al.add(PrinterEngine.EnumBtEngineMsg.values()[msg.what]);
		}
	}

	/** Whether the order's waiting ticket dialog, as the kiosk shows it, offers its print button. */
	private boolean printButtonShown(StoreAppOrder order) {
		// Builds the ticket dialog directly on the bare activity, without going through the kiosk.
		StoreManagerStandbyInfoDialog d = new StoreManagerStandbyInfoDialog(activity, order);
		d.show();
		shadowOf(Looper.getMainLooper()).idle();
		// isShown is true only if the button and all its ancestors are visible.
		boolean bShown = d.findViewById(R.id.tv_print).isShown();
		d.dismiss();
		return bShown;
	}

	@Test
	public void ticketCarriesTheOrderLinkAsQrOnTheBoundNetworkPrinter() throws Exception {
		// Port 0 lets the system choose a free port, read back later through getPort for the
		// binding.
		PrinterStandIn printer = new PrinterStandIn(0);
		printer.start();
		try {
			StoreAppOrder order = waitingOrder(PHONE);
			SharedPreferencesSettings shared = new SharedPreferencesSettings(activity);

			// nothing bound: nothing to print on, and the ticket shows no print button (Bluetooth on)
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			EngineMessages h = new EngineMessages();
			PrinterEngine engine = new PrinterEngine(activity, h);
			engine.init();
			// With no printer bound, printWaitingSheet reports false and no job is sent.
			assertFalse(engine.printWaitingSheet(order));
			assertFalse(printButtonShown(order));

			// a network printer bound as the app saves it, even with the Star command set stored
			shared.setPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS,
					printer.getHost() + ":" + printer.getPort() + "|" + PrinterEngine.EnumPrintCommandSet.STAR.ordinal() + "|counter");
			assertTrue(printButtonShown(order));
			// A fresh engine is built and initialised after the binding is saved, since the
			// earlier one was initialised with nothing bound.
			engine = new PrinterEngine(activity, h);
			engine.init();
			assertTrue(engine.printWaitingSheet(order));
			PrinterStandIn.Job job = printer.awaitJob(0, 15000);
			assertNotNull("no ticket printed", job);
			assertEquals(Arrays.asList(StoreAppConfig.getYumiiOrdershareWithOrderIdUrl(order.orderId)), job.qrCodes());
			byte[] raw = job.raw();
			// ESC/POS: standard mode, then the left margin of 20 dots
			assertArrayEquals(new byte[] {0x1b, 0x53, 0x1d, 0x4c, 20, 0}, Arrays.copyOf(raw, 6));
			// welcome (3 strips), time, party, phone, title (1 each), waiting number (3), QR 200 dots (9)
			assertEquals(19, job.bitmapStrips());
			assertEquals(1, job.paperCuts());
			// Polls for up to 5 s, idling the main looper so the engine's LOAD_DONE report can be
			// delivered.
			long lEnd = System.currentTimeMillis() + 5000;
			while (!h.al.contains(PrinterEngine.EnumBtEngineMsg.LOAD_DONE) && System.currentTimeMillis() < lEnd) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(h.al.toString(), h.al.contains(PrinterEngine.EnumBtEngineMsg.LOAD_DONE));
			assertFalse(h.al.contains(PrinterEngine.EnumBtEngineMsg.LOAD_FAILED));
			// Exactly one job: the ticket was sent once, not retried.
			assertEquals(1, printer.jobs().size());
		} finally {
			// Runs even when an assertion fails, so the printer's port is released for the next
			// test.
			printer.stop();
		}
	}
}
