/*
 * Drives the booking screens end to end in Robolectric: a new booking through three steps, a
 * return from step 2 that must drop the chosen hour, and the edit of a booking the server already
 * holds. Each test starts the app through AppHarness, logs the clerk in and moves from activity to
 * activity with waitForNext, so each step must be reached before the next lookup. The results are
 * checked in three places: the texts the next screen shows, the order the SIP side keeps for store
 * 1001 (read by orderAtServer), and, in the first test, a second SIP agent from otherDevice. The
 * agents it creates are collected in agents and stopped in tearDown before the harness stops. The
 * static view helpers search a view tree depth first for texts, rows and receiver holders.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.ReceiverInfoHolder;
import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListSimpleFragment;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.stub.ApiJson;
import com.gallatec.android.sip.AppFocused;
import com.gallatec.android.sip.incomingMessageInterface;

import gov.nist.applet.phone.ua.Configuration;
import gov.nist.applet.phone.ua.MessengerManager;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A new booking in three steps, from the start: clerk of store 1001 logs in, opens the
 * booking list, taps "new booking", picks a day and hour (step 1), a time slot and the party size
 * (step 2), types the guest (step 3, the phone looked up through A6) and finishes. The booking is
 * then in the list, at the SIP stand-in as an order, and on the store's other device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewBookingJobTest {
	private static final String CLERK = "clerk@store.example";
	private static final String CLERK_PW = "clerk5678";
	/**
	 * Every SIP agent made by otherDevice, so tearDown can stop each one even when an assertion
	 * fails halfway.
	 */
	private final List<MessengerManager> agents = new ArrayList<MessengerManager>();

	@After
	public void tearDown() {
		// The agents are stopped before the harness so that none of them outlives the harness it
		// was registered with.
		for (MessengerManager m : agents)
			m.stop();
		AppHarness.stop();
	}

	@Test
	public void newBookingInThreeStepsReachesTheListTheServerAndTheOtherDevice() throws Exception {
		// step 1: the first open day after today; tapping hour 18 turns the page
		Activity step1 = newBookingStep1();
		// Only days from cell index 3 on that are not marked closed are candidates; get(0) fails
		// the test when none of them is open.
		AppHarness.tapInView(openDays(step1, 3).get(0));
		AppHarness.idle(500);
		AppHarness.print(step1);
		// Hour cells are found by their exact text, so the label must match exactly, including the
		// dashes.
		tapText(step1.findViewById(R.id.gl_timeslot), "18:--");

		// step 2: 18:30, a party of four
		Activity step2 = AppHarness.waitForNext(step1);
		AppHarness.idle(1000);
		tapText(step2.findViewById(R.id.gl_celltimeslot), "18:30");
		// Three taps on the adult increment; the server check below expects a party of 4 after
		// them.
		for (int i = 0; i < 3; i++)
			AppHarness.click(step2, R.id.tv_adultinc);
		// the stay: + steps it by the slot unit (60 / the minute slots), +15 by 15
		TextView stay = (TextView) step2.findViewById(R.id.tv_bookinglottime);
		// The expected stay is worked out before the tap: one "+" adds 60 divided by the number of
		// slot cells, in integer division. With 12 cells (5-minute slots) a shown 90 becomes 95,
		// and "+15" then gives 110; with 7 cells the step would be 8.
		long lStay = Long.parseLong(stay.getText().toString()) + 60 / ((ViewGroup) step2.findViewById(R.id.gl_celltimeslot)).getChildCount();
		AppHarness.tap("+");
		assertEquals(String.valueOf(lStay), stay.getText().toString());
		AppHarness.tap("+15");
		// The compound assignment also updates lStay, which is later compared with the server's
		// booking_lot_time.
		assertEquals(String.valueOf(lStay += 15), stay.getText().toString());
		AppHarness.print(step2);
		AppHarness.click(step2, R.id.tv_btn2);

		// step 3: the guest; the phone finds the seeded guest's e-mail through A6
		final Activity step3 = AppHarness.waitForNext(step2);
		ReceiverInfoHolder guest = receiver(step3);
		type(guest.et_phone, "0912345678");
		// The step only goes on once the notice text shows the e-mail of the seeded guest, which
		// proves that the phone lookup answered.
		AppHarness.waitFor("A6 guest lookup", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) step3.findViewById(R.id.tv_step3noticesenddesc)).getText().toString().contains("ming@guest.example");
			}
		});
		type(guest.et_name, "陳小明");
		type(guest.et_title, "先生");
		type((EditText) step3.findViewById(R.id.et_remarks), "靠窗");
		AppHarness.print(step3);
		AppHarness.click(step3, R.id.tv_btn2);
		AppHarness.tap("確認"); // the stay is not the store's default: confirm it

		// the result: the booking in the list
		Activity result = AppHarness.waitForNext(step3);
		AppHarness.idle(1000);
		AppHarness.print(result);
		List<String> shown = AppHarness.text(result);
		assertTrue(shown.toString(), shown.contains("陳小明"));
		assertTrue(shown.toString(), shown.contains("18:30"));
		// The order id is read from the result activity's intent under the "arorders" key and used
		// to find the order at the server and on the other device.
		final String strOrderId = result.getIntent().getStringExtra("arorders");

		// the order at the SIP stand-in
		AppHarness.waitFor("order at orderproxy", new Callable<Boolean>() {
			public Boolean call() {
				return orderAtServer(strOrderId) != null;
			}
		});
		Map<String, Object> order = orderAtServer(strOrderId);
		System.out.println("SERVER ORDER " + ApiJson.write(order));
		Map<String, Object> booking = ApiJson.map(order, "booking_info");
		assertEquals(4L, booking.get("party_count"));
		// lStay is boxed to a Long here, so this holds only if the parsed JSON number is a Long
		// and not an Integer of the same value.
		assertEquals(lStay, booking.get("booking_lot_time"));

		// the store's other device (the owner's first device) registers and gets the order
		final List<String> received = new ArrayList<String>();
		// The handler the app installed is kept so that the wrapper below can pass every message
		// on and the app keeps reacting to it.
		final incomingMessageInterface app = AppFocused.getIncomingMessageHandler();
		AppFocused.setIncomingMessageHandler(new incomingMessageInterface() {
			public void messageHandler(String message) {
				// received is filled from the SIP callback and read by the polling callable, so
				// both sides lock it.
				synchronized (received) {
					received.add(message);
				}
				app.messageHandler(message);
			}
		});
		// The agent is registered only after the handler is wrapped, so no message that arrives
		// after registration can be missed.
		otherDevice("70000001", "sip-pw-70000001").register();
		// A one-element array, because the anonymous callable can only capture final locals; if
		// several messages hold the order id, the last one wins.
		final String[] body = new String[1];
		AppHarness.waitFor("order on the other device", new Callable<Boolean>() {
			public Boolean call() {
				synchronized (received) {
					for (String s : received)
						if (s.contains(strOrderId))
							body[0] = s;
				}
				return body[0] != null;
			}
		});
		// The matched raw message is parsed with the result activity as context, and its first
		// order must carry the guest and the party size.
		StoreAppOrder there = JsonParserFactory.parseJsonResponse(result, body[0]).alOrder.get(0);
		assertEquals("陳小明", there.mReceiver.strName);
		assertEquals(4, there.getTotalPeople());
	}

	/**
	 * Step 1 again: back from step 2 and another day picked, "next" without an hour stays on
	 * step 1 and no hour of the new day is checked; the hour of the first day is not carried over.
	 */
	@Test
	public void anotherDayAfterBackNeedsAnHourAgain() throws Exception {
		Activity step1 = newBookingStep1();
		// The list of open days is built once and used again after the return, which works because
		// step 1's activity and its day views stay the same.
		List<View> open = openDays(step1, 3);
		AppHarness.tapInView(open.get(0));
		AppHarness.idle(500);
		tapText(step1.findViewById(R.id.gl_timeslot), "18:--");
		Activity step2 = AppHarness.waitForNext(step1);
		AppHarness.idle(1000);

		// back to step 1, another open day, "next" with no hour picked on it
		AppHarness.click(step2, R.id.tv_btn1);
		// The back button of step 2 must finish that activity before the harness returns to step
		// 1.
		assertTrue(step2.isFinishing());
		AppHarness.back(step2, step1);
		AppHarness.tapInView(open.get(1));
		AppHarness.idle(500);
		// The swipe on ml_next2 is the "next" gesture of step 1; with no hour picked on the new
		// day it must not start another activity.
		AppHarness.swipe((ViewGroup) step1.findViewById(R.id.ml_next2));
		AppHarness.idle(1000);
		AppHarness.print(step1);
		assertNull("step 2 opened with no hour picked", AppHarness.nextStarted(step1));
		ViewGroup hours = (ViewGroup) step1.findViewById(R.id.gl_timeslot);
		// Only CompoundButton children can be checked; other children of the hour grid are
		// skipped.
		for (int i = 0; i < hours.getChildCount(); i++)
			if (hours.getChildAt(i) instanceof CompoundButton)
				assertFalse(texts(hours.getChildAt(i)).toString(), ((CompoundButton) hours.getChildAt(i)).isChecked());
	}

	/**
	 * Editing a booking, from the start: a booking the owner's device made for later today
	 * comes to the clerk's device with the first order download; in the booking list its edit button
	 * opens the booking in EDITING mode, the clerk changes the phone, the party size and the remarks
	 * and saves. The list and the change log show the change, and it reaches the SIP stand-in.
	 */
	@Test
	public void editingABookingShowsInTheListTheChangeLogAndTheServer() throws Exception {
		AppHarness.start();
		// The literal 'Z' with the UTC zone gives the ISO form the seeded order uses for every
		// timestamp.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar due = Calendar.getInstance(AppHarness.STORE_TZ);
		// Rounds to a 5-minute mark about an hour ahead: at 14:47, 47 % 5 = 2, so 58 minutes are
		// added and the booking is due at 15:45.
		due.add(Calendar.MINUTE, 60 - due.get(Calendar.MINUTE) % 5);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		// Adding at most 60 minutes can only reach hour 0 by crossing midnight; then the booking
		// would fall on tomorrow and the test is skipped, not failed.
		Assume.assumeTrue("the booking must fall on today", due.get(Calendar.HOUR_OF_DAY) >= 1);
		final String strOrderId = "70000001M-edit-1";
		// The order is placed at the server before login, so it arrives with the first order
		// download after the clerk logs in.
		AppHarness.sip().putOrder(ApiJson.obj(
				"order_id", strOrderId,
				"timestamp", iso.format(new Date()),
				"owner_user_id", -1L,
				"owner_nick_name", "張美華",
				"owner_phone_number", "0987654321",
				"owner_title", "小姐",
				"fm", ApiJson.obj("operator_main_id", 501L, "n", "王店長", "dsid", "70000001", "s", ApiJson.list("70000001")),
				"brand_name", "示範小館",
				"store_name", "信義店",
				"store_id", 1001L,
				"create_time", iso.format(new Date()),
				"order_state", "Reserved",
				"order_from", "StoreSelf",
				"order_remarks", "",
				"booking_info", ApiJson.obj(
						"reservation_time", iso.format(due.getTime()),
						"party_count", 2L,
						"booking_lot_time", 90L)));
		Activity home = AppHarness.loginAs(CLERK, CLERK_PW);
		AppHarness.tap(home.getString(R.string.smhpa_function0_btn_title));
		Activity list = AppHarness.waitForNext(home);
		AppHarness.idle(1000);
		// the booking's row opens it with its actions; "more" offers to edit it
		tapRow((ExpandableListView) list.findViewById(R.id.exlv), "張美華");
		Activity row = AppHarness.waitForNext(list);
		AppHarness.idle(1000);
		AppHarness.print(row);
		AppHarness.tap(row.getString(R.string.smblf_extra));
		AppHarness.print(row);
		AppHarness.tap(row.getString(R.string.smblf_edit));

		final Activity edit = AppHarness.waitForNext(row);
		AppHarness.idle(1000);
		AppHarness.print(edit);
		// the booking's type is named: a phone booking
		CompoundButton type = (CompoundButton) edit.findViewById(R.id.rb_booking);
		assertTrue(type.isChecked());
		assertEquals(edit.getString(R.string.e_orderfrom_storeself), type.getText().toString());
		// Scrolls the radio button into view so that the printed screen shows it.
		type.requestRectangleOnScreen(new Rect(0, 0, type.getWidth(), type.getHeight()), true);
		AppHarness.print(edit);
		ReceiverInfoHolder guest = receiver(edit);
		type(guest.et_phone, "0922333444");
		// Two increments on the seeded party of 2; the list and the server must then show 4.
		AppHarness.click(edit, R.id.tv_adultinc);
		AppHarness.click(edit, R.id.tv_adultinc);
		type((EditText) edit.findViewById(R.id.et_remarks), "生日蛋糕");
		AppHarness.click(edit, R.id.tv_btn2);
		AppHarness.idle(1000);

		// the change log of the booking (adapters/ChangeLogAdapter) tells the change
		AppHarness.print(edit);
		// The change log is read on the edit screen right after saving, before the next activity
		// is awaited.
		List<String> shown = AppHarness.text(edit);
		assertTrue(shown.toString(), shown.contains(edit.getString(R.string.logactionid_change_peoplecount)));
		assertTrue(shown.toString(), shown.contains(edit.getString(R.string.logactionid_change_receiverphone)));
		assertTrue(shown.toString(), shown.contains(edit.getString(R.string.logactionid_change_remarks)));

		// the list shows the new phone and party size
		Activity after = AppHarness.waitForNext(edit);
		AppHarness.idle(1000);
		AppHarness.print(after);
		shown = AppHarness.text(after);
		// The list shows the phone in groups of digits, while the server keeps the plain digits
		// checked further down.
		assertTrue(shown.toString(), shown.contains("0922 333 444"));
		assertTrue(shown.toString(), shown.contains("4 人"));
		assertTrue(shown.toString(), shown.contains("生日蛋糕"));

		// and the server has the change with its log
		AppHarness.waitFor("the changed order at orderproxy", new Callable<Boolean>() {
			public Boolean call() {
				Map<String, Object> o = orderAtServer(strOrderId);
				return o != null && "生日蛋糕".equals(o.get("order_remarks"));
			}
		});
		Map<String, Object> order = orderAtServer(strOrderId);
		assertEquals("0922333444", order.get("owner_phone_number"));
		assertEquals(4L, ApiJson.map(order, "booking_info").get("party_count"));
	}

	/**
	 * A linear scan of store 1001's orders at the server; it returns null while the order has not
	 * arrived, which the polling callers rely on.
	 */
	private Map<String, Object> orderAtServer(String strOrderId) {
		for (Map<String, Object> o : AppHarness.sip().ordersOf("1001"))
			if (strOrderId.equals(o.get("order_id")))
				return o;
		return null;
	}

	/**
	 * Builds an agent for the given SIP id aimed at a proxy on this machine, port 15060, over UDP;
	 * it is not registered here, so the caller calls register.
	 */
	private MessengerManager otherDevice(String strSipId, String strPassword) throws Exception {
		Configuration c = new Configuration();
		c.userName = strSipId;
		c.password = strPassword;
		c.outboundProxy = "127.0.0.1";
		c.proxyPort = 15060;
		c.signalingTransport = "udp";
		MessengerManager m = new MessengerManager(c);
		// Kept for tearDown before it is handed out, so that it is stopped even if register fails.
		agents.add(m);
		return m;
	}

	/** The clerk logs in and taps "new booking" in the booking list: the booking's step 1. */
	private static Activity newBookingStep1() throws Exception {
		// Each test that uses this gets a freshly started harness; the test's own tearDown stops
		// it again.
		AppHarness.start();
		Activity home = AppHarness.loginAs(CLERK, CLERK_PW);
		AppHarness.tap(home.getString(R.string.smhpa_function0_btn_title));
		Activity list = AppHarness.waitForNext(home);
		// tv_btn1 of the booking list opens step 1, which this method returns once the harness
		// reports it started.
		AppHarness.click(list, R.id.tv_btn1);
		return AppHarness.waitForNext(list);
	}

	/** Step 1's day cells from the first'th on that are not marked closed. */
	static List<View> openDays(Activity step1, int first) {
		// Cells before index first are skipped; a cell counts as closed when any text in its
		// subtree equals the store-closed string exactly.
		ViewGroup days = (ViewGroup) step1.findViewById(R.id.ll_date);
		String strClosed = step1.getString(R.string.storeclose);
		List<View> open = new ArrayList<View>();
		for (int i = first; i < days.getChildCount(); i++)
			if (!texts(days.getChildAt(i)).contains(strClosed))
				open.add(days.getChildAt(i));
		return open;
	}

	/** A finger on the list row showing the text: the list's item click for that row. */
	static void tapRow(ExpandableListView exlv, String text) throws InterruptedException {
		// getChildCount of a list view only covers the rows now laid out, so a row scrolled off
		// screen is not found.
		for (int i = 0; i < exlv.getChildCount(); i++) {
			View v = exlv.getChildAt(i);
			if (find(v, text) != null) {
				AppHarness.tapInView(v);
				return;
			}
		}
		// The failure lists every text of the list to show which rows were there.
		throw new AssertionError("no row \"" + text + "\" in " + texts(exlv));
	}

	static ReceiverInfoHolder receiver(Activity a) {
		// The receiver form is the tag of the pager's first child; this cast fails if that child
		// carries another tag.
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_step3receiver);
		return (ReceiverInfoHolder) vp.getChildAt(0).getTag();
	}

	static void type(EditText et, String text) throws InterruptedException {
		// The field is focused, emptied, then appended to, so the cursor ends after the new text,
		// as after typing; the short idle lets text watchers react.
		et.requestFocus();
		et.setText("");
		et.append(text);
		AppHarness.idle(200);
	}

	static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		collect(v, l);
		return l;
	}

	/**
	 * Pre-order depth first, hidden views included, so texts also returns texts that are not on
	 * screen.
	 */
	private static void collect(View v, List<String> l) {
		if (v instanceof TextView)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), l);
	}

	static void tapText(View root, String text) throws InterruptedException {
		// Fails with every text under root when no view's text equals the given one exactly.
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		AppHarness.tapInView(v);
	}

	private static View find(View v, String text) {
		// Whole-text equality only; the first match in pre-order wins, so of two equal labels the
		// one nearer the top of the tree is tapped.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
