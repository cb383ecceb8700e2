/*
 * Drives the whole app on a phone-sized screen under Robolectric to check two journeys end to end,
 * using the harness's tap, type, idle and wait helpers. The first test binds a network ticket
 * printer on the setup screen and prints a test ticket. It then takes a waiting order at the
 * kiosk, compares the printed ticket dot for dot with lines rendered by the app's own ESC/POS
 * routine, and finds the order in the booking list. The second test posts a waiting order over
 * B11, calls the guest by speech and cancels the order. Each test starts from home(), and tearDown
 * stops the harness afterwards.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.BookingListHeaderCellHolder;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreManagerBookingFragmentActivity;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.PrinterCmdSetEscPos;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.stub.PrinterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * From the start, at the phone size, against the stand-ins: the ticket printer bound on the printer
 * setup screen (home page's second page) as the device's address prefix and the stand-in's last
 * number, its connection test and test print; the waiting-list kiosk, where a guest keys in a phone
 * and a party of four, gets the next waiting number and a ticket printed with them and the order's
 * link as QR, and the order reaches the staff's booking list; the staff calling a waiting guest
 * (spoken) and cancelling the waiting order from the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KioskJobTest {
	/**
	 * Phone keyed in at the kiosk; waitingOrder later matches the server's order by this phone
	 * together with the waiting number.
	 */
	private static final String PHONE = "0912345678";
	/**
	 * Stopping the harness after every test makes the next test's home() start the app afresh,
	 * instead of finding the previous test's screens and session.
	 */
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** Start, login, the home page. */
	private Activity home() throws Exception {
		// AppHarness.start may land on the login screen or directly on home; the presence of the
		// login field et_input_id tells the two apart.
		Activity home = AppHarness.start();
		if (home.findViewById(R.id.et_input_id) != null) {
			// Logs in as the first staff member of the harness's seed data, with empty strings
			// where account or password is absent, and continues with the activity that login
			// returns.
			Map<String, Object> staff = AppHarness.seed().staff().get(0);
			home = AppHarness.loginAs(ApiJson.str(staff, "account", ""), ApiJson.str(staff, "password", ""));
		}
		return home;
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		AppHarness.waitFor(what, condition);
	}

	/**
	 * Casts without checking, so an id missing from the screen or naming a non-TextView fails the
	 * test at once with an exception.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static TextView dialogView(int id) {
		// Walks every dialog Robolectric has recorded as shown but skips those since dismissed, so
		// an old ticket dialog with the same layout is never returned; null means no open dialog
		// has the view, which the waitFor conditions rely on.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return (TextView) d.findViewById(id);
		return null;
	}

	/** The store's order the stand-ins keep for the phone and waiting number, or null. */
	private static Map<String, Object> waitingOrder(String strPhone, String strWaitId) {
		// Reads the orders the SIP side holds for store 1001 and matches on phone and waiting
		// number together, because one phone can hold several waiting orders in a day.
		for (Map<String, Object> order : AppHarness.sip().ordersOf("1001")) {
			Map<String, Object> bi = ApiJson.map(order, "booking_info");
			// Absent fields read as empty strings and so never match a non-empty phone or waiting
			// number.
			if (strPhone.equals(ApiJson.str(bi, "guest_phone_number", "")) && strWaitId.equals(ApiJson.str(bi, "waiting_id", "")))
				return order;
		}
		return null;
	}

	/** Back from the screen in front to the one under it, as the system does when it finishes. */
	private static void backTo(Activity child, Activity parent) throws Exception {
		// The child must already have called finish(); backTo only completes the transition, so a
		// screen that failed to close is caught here rather than hidden.
		assertTrue(child.isFinishing());
		AppHarness.back(child, parent);
		// Gives the parent screen a second of idle time to resume before the test taps on it.
		AppHarness.idle(1000);
	}

	/** Home page's buttons (a vertical pager) swiped by a finger, up to the next page or down back. */
	private static void swipe(Activity home, boolean bNext) throws Exception {
		// The pager pages vertically, so the gesture runs along y at the pager's horizontal
		// centre, in window coordinates because the events go to the activity's window.
		View pager = home.findViewById(R.id.vp2_functionbtns);
		int[] xy = new int[2];
		pager.getLocationInWindow(xy);
		// The drag covers 70% of the pager's height, from 85% down to 15%; e.g. a pager 500 px
		// tall at window y 100 runs from y 525 up to y 175.
		float x = xy[0] + pager.getWidth() / 2f, y0 = xy[1] + pager.getHeight() * 0.85f, y1 = xy[1] + pager.getHeight() * 0.15f;
		// Going back swaps the two ends so the finger drags downward instead.
		if (!bNext) {
			float y = y0;
			y0 = y1;
			y1 = y;
		}
		// All events share the down time t, while each event time advances 20 ms per step, so the
		// pager sees a steady velocity rather than a jump.
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		// Ten moves split the drag evenly; at i = 10 the last move lands exactly on y1, and the UP
		// follows at t + 220 ms.
		for (int i = 1; i <= 10; i++)
			home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y1, 0));
		// Lets the page animation settle before the caller taps a button on the new page.
		AppHarness.idle(1000);
	}

	/** The printer list's row shown on screen with the text in its first cell. */
	private static View row(ListView lv, String strId) {
		// Searches only the row views attached to the ListView, so a row scrolled off screen is
		// not found; the first cell holds the printer's host:port text.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (row.isShown() && strId.equals(((TextView) row.findViewById(R.id.tv_cell_param0)).getText().toString()))
				return row;
		}
		return null;
	}

	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A line of the ticket as the printer gets it: the text drawn in a box of 380 by iHeight dots. */
	private static boolean[][] ticketLine(String str, int iHeight) {
		// Renders the text with the app's own PrinterCmdSetEscPos bitmap routine at the 380-dot
		// width, so the expected image is built the same way as the printed one.
		Bitmap bmp = new PrinterCmdSetEscPos().generateTextBitmap(380, iHeight, str);
		boolean[][] dots = new boolean[iHeight][380];
		for (int y = 0; y < iHeight; y++)
			for (int x = 0; x < 380; x++)
				dots[y][x] = bmp.getPixel(x, y) < 0xffffffff;
		return dots;
	}

	private static boolean printed(PrinterStandIn.Job job, boolean[][] line) {
		// Arrays.deepEquals needs an exact match in size and every dot, and one matching image
		// anywhere in the job suffices.
		for (boolean[][] image : job.images())
			if (Arrays.deepEquals(image, line))
				return true;
		return false;
	}

	@Test
	public void printerBoundOnTheSetupScreenPrintsTheGuestsTicketAndStaffSeeTheOrder() throws Exception {
		// the device's Bluetooth is on (the print buttons wait for it)
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity home = home();
		PrinterStandIn printer = AppHarness.standIns().printer;
		// The printer's host serves both the address-prefix check and the expected row text
		// host:DEFAULT_PORT.
		String strHost = printer.getHost();
		final String strPrinter = strHost + ":" + PrinterStandIn.DEFAULT_PORT;

		// the printer setup, from the home page's second page
		swipe(home, true);
		AppHarness.tap(home.getString(R.string.smhpa_function5_btn_title));
		final Activity setup = AppHarness.waitForNext(home);
		assertTrue(setup instanceof StoreAppFragmentActivity);
		AppHarness.idle(1000);
		// the device's address prefix, then the printer's last number, added on port 9100
		assertEquals(strHost.substring(0, strHost.lastIndexOf('.') + 1), text(setup, R.id.tv_ip));
		AppHarness.type(setup, R.id.et_ip, strHost.substring(strHost.lastIndexOf('.') + 1));
		AppHarness.print(setup);
		AppHarness.tap(setup.getString(R.string.sl_w60));
		AppHarness.idle(300);
		final ListView lv = (ListView) setup.findViewById(R.id.lv_btdevices);
		// Finding the row by host:DEFAULT_PORT confirms that the typed number was joined to the
		// shown prefix and given the default port.
		View row = row(lv, strPrinter);
		assertNotNull("no row of " + strPrinter + ": " + AppHarness.text(setup), row);
		// Before the row is tapped, the third cell reads X; after binding it reads O.
		assertEquals("X", cell(row, R.id.tv_cell_param2));
		AppHarness.print(setup);

		// a tap on its row binds it and tests the connection: it answers as ESC/POS
		AppHarness.tapInView(row);
		// The connection test finishes asynchronously and the list may rebuild its rows, so each
		// poll looks the row up again instead of holding the earlier view.
		waitFor("the printer's connection test", new Callable<Boolean>() {
			public Boolean call() {
				View r = row(lv, strPrinter);
				return r != null && "O".equals(cell(r, R.id.tv_cell_param3));
			}
		});
		row = row(lv, strPrinter);
		// After a successful test, the second cell names the detected command set.
		assertEquals("ESCPOS", cell(row, R.id.tv_cell_param1));
		assertEquals("O", cell(row, R.id.tv_cell_param2));
		AppHarness.print(setup);

		// test print: a sample waiting ticket with its QR
		AppHarness.tap(setup.getString(R.string.sl_w57));
		// Job index 0 is the first job this printer has received; the kiosk's ticket later is
		// index 1.
		PrinterStandIn.Job job = printer.awaitJob(0, AppHarness.WAIT_MS);
		assertNotNull("no test ticket printed", job);
		assertEquals(1, job.qrCodes().size());
		// Builds the link with "@" as the order id and keeps only the text before it, so any order
		// id on the test ticket's QR passes.
		String strLink = StoreAppConfig.getYumiiOrdershareWithOrderIdUrl("@");
		assertTrue(job.qrCodes().get(0), job.qrCodes().get(0).startsWith(strLink.substring(0, strLink.indexOf('@'))));
		// Exactly one cut means the test ticket came out as a single sheet.
		assertEquals(1, job.paperCuts());
		AppHarness.idle(300);
		AppHarness.tap(setup.getString(R.string.smdlf_back));
		backTo(setup, home);

		// the kiosk, after the staff confirm; it stays locked open
		AppHarness.tap(home.getString(R.string.smhpa_function4_btn_title));
		// The kiosk opens only after the staff confirm the prompt with OK.
		AppHarness.tap(home.getString(R.string.ok));
		Activity kiosk = AppHarness.waitForNext(home);
		assertTrue(kiosk instanceof StoreAppFragmentActivity);
		// Read with a default of false, so the check passes only if entering the kiosk actually
		// wrote the lock flag as true.
		assertTrue(new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK, false));
		AppHarness.print(kiosk);
		String strNext = text(kiosk, R.id.tv_next);
		// With no waiting orders today, the next number shown is 1.
		assertEquals("1", strNext);

		// phone and a party of four (the store's minimum is one)
		for (char c : PHONE.toCharArray())
			AppHarness.click(kiosk, kiosk.getResources().getIdentifier("tv_gl" + c, "id", kiosk.getPackageName()));
		// Three taps from the store's minimum of one give a party of four.
		for (int i = 0; i < 3; i++)
			AppHarness.click(kiosk, R.id.tv_adultinc);
		assertEquals("4", text(kiosk, R.id.tv_adult));
		AppHarness.click(kiosk, R.id.tv_submit);
		waitFor("the waiting ticket", new Callable<Boolean>() {
			public Boolean call() {
				return dialogView(R.id.tv_waitingid) != null;
			}
		});
		AppHarness.idle(500);
		AppHarness.print(kiosk);
		// The ticket must carry the number the kiosk showed as next before the submit.
		assertEquals(strNext, dialogView(R.id.tv_waitingid).getText().toString());
		assertEquals(AmstUtils.GeneratePeopleText(kiosk, 4, 0, 0), dialogView(R.id.tv_party).getText().toString());
		Map<String, Object> order = waitingOrder(PHONE, strNext);
		assertNotNull("no waiting order at the server", order);
		// party_count is read as a number and compared as a long.
		assertEquals(4L, ApiJson.num(ApiJson.map(order, "booking_info"), "party_count", 0));

		// the ticket on the printer bound above: the guest's number, party size, and the order's link as QR
		AppHarness.tap(kiosk.getString(R.string.sl_w57));
		// Index 1 is the second job since the printer started, the one after the test ticket.
		job = printer.awaitJob(1, AppHarness.WAIT_MS);
		assertNotNull("no ticket printed", job);
		assertTrue("no waiting number on the ticket", printed(job, ticketLine(strNext, 72)));
		assertTrue("no party size on the ticket", printed(job, ticketLine("人數：" + StoreAppUtils.GeneratePeopleText(kiosk, 4, 0, 0), 24)));
		final String strOrderId = ApiJson.str(order, "order_id", "");
		// The QR list must hold exactly one entry: the order-share link for the order id the
		// server assigned.
		assertEquals(Arrays.asList(StoreAppConfig.getYumiiOrdershareWithOrderIdUrl(strOrderId)), job.qrCodes());
		assertEquals(1, job.paperCuts());
		// The print button is disabled once the print is done; waiting for this keeps the dialog
		// from being closed in mid-print.
		waitFor("the print button done", new Callable<Boolean>() {
			public Boolean call() {
				return !dialogView(R.id.tv_print).isEnabled();
			}
		});
		AppHarness.tap(kiosk.getString(R.string.sl_w53));
		AppHarness.idle(100);

		// the staff leave the kiosk (confirm) and find the waiting order in the booking list
		kiosk.onBackPressed();
		AppHarness.idle(300);
		AppHarness.tap(kiosk.getString(R.string.confirm));
		assertFalse(new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK, true));
		backTo(kiosk, home);
		// The booking-list button is on the pager's first page, so the pager is swiped back down.
		swipe(home, false);
		AppHarness.tap(home.getString(R.string.smhpa_function0_btn_title));
		final Activity bk = AppHarness.waitForNext(home);
		assertTrue(bk instanceof StoreManagerBookingFragmentActivity);
		waitFor("the waiting order in the booking list", new Callable<Boolean>() {
			public Boolean call() {
				// Polls the screen text for the guest's name, which appears once the order has
				// reached the list.
				return AppHarness.text(bk).contains("陳小明");
			}
		});
		AppHarness.print(bk);
	}

	/** The booking list's row of the order, long-pressed as a finger does. */
	private static void longPress(Activity bk, String strOrderId) throws Exception {
		// Scans only the row views attached to the expandable list and matches group headers by
		// their holder's order id; off-screen rows are never found.
		ExpandableListView exlv = (ExpandableListView) bk.findViewById(R.id.exlv);
		for (int i = 0; i < exlv.getChildCount(); i++) {
			View child = exlv.getChildAt(i);
			if (child.getTag() instanceof BookingListHeaderCellHolder && ((BookingListHeaderCellHolder) child.getTag()).order.orderId.equals(strOrderId)) {
				AppHarness.longPressInView(child);
				AppHarness.idle(500);
				return;
			}
		}
		// Fails with the screen's text, so a missing row shows what the list did hold.
		throw new AssertionError("no row of " + strOrderId + " in the booking list: " + AppHarness.text(bk));
	}

	@Test
	public void staffCallAWaitingGuestAndCancelTheWaitingOrder() throws Exception {
		Activity home = home();
		// a guest keys in at the kiosk of another device of the store: B11, passed on over SIP
		assertTrue(HttpUtils.getInstance().postJson(StoreAppConfig.getOinApiB11URL(), JsonGenerator.B11(home, "", "1001", 3, 0, 0, "", "",
				"0987654321", "", EnumGender.NONE, "", Calendar.getInstance())).getCode() == 200);
		// This is the day's only waiting order, so it is expected under waiting number 1.
		final Map<String, Object> order = waitingOrder("0987654321", "1");
		assertNotNull(order);
		final String strOrderId = ApiJson.str(order, "order_id", "");

		AppHarness.tap(home.getString(R.string.smhpa_function0_btn_title));
		final Activity bk = AppHarness.waitForNext(home);
		waitFor("the waiting order in the booking list", new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.text(bk).contains("張美華");
			}
		});
		AppHarness.print(bk);

		// call the guest: the order's function dialog, then the waiting call dialog; spoken aloud
		longPress(bk, strOrderId);
		AppHarness.print(bk);
		// the waiting order's reminder button (tv_btn1) of the function dialog
		TextView tvRemind = dialogView(R.id.tv_btn1);
		// Before any call, the button shows the requested-state label.
		assertEquals(bk.getString(R.string.smolf_ml_btn0_requested), tvRemind.getText().toString());
		AppHarness.tapInView(tvRemind);
		AppHarness.print(bk);
		assertTrue(AppHarness.dialogText().toString(), AppHarness.dialogText().contains(bk.getString(R.string.smblf_standbycall_dialog_call)));
		AppHarness.tap(bk.getString(R.string.smblf_standbycall_dialog_call));
		// The expected speech fills waiting number 1 into the app's format string.
		final String strSpeech = String.format(bk.getString(R.string.smblf_standbycall_speechtext_f), "1");
		// The TextToSpeech instance is created only after the call is tapped, so the test waits
		// for it before driving its listener.
		waitFor("the text-to-speech engine asked for", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowTextToSpeech.getLastTextToSpeechInstance() != null;
			}
		});
		// the engine is ready (the system's speech service would call this)
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(strSpeech, tts.getLastSpokenText());
		// and the call is on the order at the server (a first call counts as two, as the app counts it)
		waitFor("the call at the server", new Callable<Boolean>() {
			public Boolean call() {
				// Requires exactly 2, so a missing call or an extra one both keep the wait from
				// ending.
				return ApiJson.num(ApiJson.map(waitingOrder("0987654321", "1"), "booking_info"), "confirmation_request_count", 0) == 2;
			}
		});

		// cancel the waiting order: the waiting cancel dialog; the server gets it cancelled with the note
		longPress(bk, strOrderId);
		AppHarness.tap(bk.getString(R.string.smblf_function_cancelstandby));
		AppHarness.idle(300);
		AppHarness.print(bk);
		// the waiting cancel dialog tells how often the guest was reminded (the app's count less one)
		assertTrue(AppHarness.dialogText().toString(), AppHarness.dialogText().toString().contains(bk.getString(R.string.sb_func_dialog_status_warn_sent_count) + "1"));
		AppHarness.tap(bk.getString(R.string.smblf_function_cancelstandby));
		// Polls the server's copy until order_state reads Canceled.
		waitFor("the cancelled waiting order at the server", new Callable<Boolean>() {
			public Boolean call() {
				Map<String, Object> o = waitingOrder("0987654321", "1");
				return "Canceled".equals(ApiJson.str(o, "order_state", ""));
			}
		});
		// The cancel dialog's contact text must be written into the order's store_remarks.
		assertTrue(ApiJson.str(waitingOrder("0987654321", "1"), "store_remarks", "").contains(bk.getString(R.string.smblf_cancelstandby_dialog_contact)));
	}
}
