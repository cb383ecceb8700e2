package com.fendevan.storeapp.jobs;

import static com.fendevan.storeapp.jobs.StatesTestSupport.booking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.BookingListHeaderCellHolder;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerShowQRCodeDialog;
import com.fendevan.storeapp.general.datastructure.EnumManualContactStatus;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.stub.ApiJson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * The booking state, cancel and contact jobs from the start: the owner logs in, a booking the
 * clerk made reaches the device over SIP, and the owner works on it from the booking list (row
 * buttons, the long-press dialog, the extra dialog, the contact page). Every change shows in the
 * list and in the order's change log and reaches the SIP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatesJobsTest {
	private Activity home;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		home = AppHarness.loginAs("owner@store.example", "demo1234");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** The clerk's booking reaches this device over SIP. */
	private void pushBooking(final Map<String, Object> order) throws Exception {
		AppHarness.sip().putOrder(order);
		// Polls the device database until the booking lands there; the SIP delivery is
		// asynchronous, so the test cannot read it right away.
		AppHarness.waitFor("booking " + order.get("order_id") + " on the device", new Callable<Boolean>() {
			public Boolean call() {
				return StoreAppDBUtils.getOrderFromOrderDB(AppHarness.app(), (String) order.get("order_id")) != null;
			}
		});
	}

	/** The home page's booking button: the booking list. */
	private Activity bookingList() throws Exception {
		View v = StatesTestSupport.byText(home.getWindow().getDecorView(), "訂位");
		// The label itself may not take taps, so the walk climbs to its nearest clickable ancestor
		// and taps that.
		while (!v.isClickable())
			v = (View) v.getParent();
		AppHarness.tapInView(v);
		Activity list = AppHarness.waitForNext(home);
		AppHarness.idle(1500);
		return list;
	}

	private static View row(View v, String strId) {
		// A depth-first search that returns the first view whose BookingListHeaderCellHolder tag
		// holds this order id, or null if none does.
		if (v.getTag() instanceof BookingListHeaderCellHolder && strId.equals(((BookingListHeaderCellHolder) v.getTag()).order.orderId))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), strId);
				if (r != null)
					return r;
			}
		return null;
	}

	/** The booking's row in the list, once the list shows it. */
	private static View rowOf(final Activity list, final String strId) throws Exception {
		AppHarness.waitFor("the row of " + strId + " in the list", new Callable<Boolean>() {
			public Boolean call() {
				return row(list.getWindow().getDecorView(), strId) != null;
			}
		});
		// The search runs once more after the wait to return the row, since the callable only
		// reports that the row exists.
		return row(list.getWindow().getDecorView(), strId);
	}

	/** Long-presses the booking's row in the list: its function dialog. */
	private void longPress(Activity list, String strId) throws Exception {
		AppHarness.longPressInView(rowOf(list, strId));
		AppHarness.idle(500);
	}

	/** Taps the booking's row in the list: the booking with its buttons. */
	private Activity open(Activity list, String strId) throws Exception {
		AppHarness.tapInView(rowOf(list, strId));
		Activity one = AppHarness.waitForNext(list);
		AppHarness.idle(1000);
		return one;
	}

	/** Waits until the SIP stand-in holds the booking with this value at the path ("order_state", "booking_info.actural_count"). */
	private Map<String, Object> atServer(final String strId, final String strPath, final Object value) throws Exception {
		// The one-element array lets the anonymous Callable hand back the order it saw. found[0]
		// is set whenever the id matches, even while the value is still wrong.
		final Map<String, Object>[] found = new Map[1];
		AppHarness.waitFor(strId + " " + strPath + "=" + value + " at the SIP stand-in", new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, Object> o : AppHarness.sip().ordersOf("1001"))
					if (strId.equals(o.get("order_id"))) {
						// Only the first and last segments of the path are used. For
						// "booking_info.actural_count" the key actural_count is read from the
						// booking_info map, and a one-part path reads the order itself.
						String[] p = strPath.split("\\.");
						Map<String, Object> m = p.length > 1 ? ApiJson.map(o, p[0]) : o;
						Object v = m == null ? null : m.get(p[p.length - 1]);
						found[0] = o;
						// Both sides are compared as strings, so an expected int 3 matches a
						// stored 3 of any numeric type or a "3".
						return v != null && String.valueOf(v).equals(String.valueOf(value));
					}
				return false;
			}
		});
		return found[0];
	}

	/** The SIP stand-in's copy of the booking. */
	private static Map<String, Object> atServer(String strId) {
		for (Map<String, Object> o : AppHarness.sip().ordersOf("1001"))
			if (strId.equals(o.get("order_id")))
				return o;
		return null;
	}

	/** Change-log actions the stand-in built for the booking. */
	private static List<String> serverLog(String strId) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> e : AppHarness.sip().changeLog(strId))
			l.add(e.get("action") + ":" + (e.containsKey("new_string") ? e.get("new_string") : e.get("new_value")));
		return l;
	}

	/** Rows of the order's change log on the device. */
	private static int deviceLog(String strId) {
		Cursor c = StoreAppDBUtils.queryOrderChangeLog(strId);
		// Returns the number of logged rows, and 0 when the query gives no cursor; the cursor is
		// closed either way.
		int n = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		return n;
	}

	private static StoreAppOrder stored(String strId) {
		return StoreAppDBUtils.getOrderFromOrderDB(AppHarness.app(), strId);
	}

	@Test
	public void checkInSeatAndFinishABooking() throws Exception {
		pushBooking(booking("job-st", "Reserved", -5, "ming@guest.example"));
		Activity list = bookingList();
		assertTrue(AppHarness.text(list).contains("陳小明"));
		// The log size before any change, so that a later growth proves the check-in was logged.
		int iLog = deviceLog("job-st");

		// the extra dialog's check-in: the whole party but one has come
		Activity one = open(list, "job-st");
		AppHarness.tap(home.getString(R.string.smblf_extra));
		AppHarness.tap(home.getString(R.string.smblf_checkin));
		AppHarness.tap(home.getString(R.string.sl_w81));
		AppHarness.tap("－3");
		// The dialog's actual count after the first step.
		assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_acturalpeople)).getText().toString());
		AppHarness.tap(home.getString(R.string.sl_w81));
		AppHarness.tap("－1");
		AppHarness.print(one);
		AppHarness.tap(home.getString(R.string.sl_w53));
		AppHarness.idle(500);
		// After confirming, the stored actual count is 3 and the booking is marked as waiting.
		assertEquals(3, stored("job-st").iActuralPeople);
		assertTrue(stored("job-st").isWait > 0);
		atServer("job-st", "booking_info.actural_count", 3);
		assertTrue(deviceLog("job-st") > iLog);
		back(one, list);

		// the row's accept: the party size, one adult more, then the seats for five
		AppHarness.tap(home.getString(R.string.smblf_accept));
		AppHarness.tap("＋");
		AppHarness.print(list);
		AppHarness.tap(home.getString(R.string.sl_w53));
		Activity seats = AppHarness.waitForNext(list);
		AppHarness.idle(1000);
		// The second text of the seat screen must carry the party of five after the added adult.
		assertTrue(AppHarness.text(seats).toString(), AppHarness.text(seats).get(1).contains("5 人"));
		back(seats, list);

		// long press: seat the guests
		longPress(list, "job-st");
		AppHarness.print(list);
		AppHarness.tap(home.getString(R.string.smcd_acceptorder));
		AppHarness.idle(500);
		assertEquals(OrderState.Accepted, stored("job-st").orderState);
		atServer("job-st", "order_state", "Accepted");
		AppHarness.print(list);

		// the row's next action finishes the seated booking
		back(list, home);
		list = bookingList();
		// the list counts it as seated; seated bookings show once that filter is ticked
		List<String> texts = AppHarness.text(list);
		// The count shown right after the seated filter's label must be one group.
		assertEquals("1 組", texts.get(texts.indexOf(home.getString(R.string.smblf_filter_accepted)) + 1));
		AppHarness.tap(home.getString(R.string.smblf_filter_accepted));

		// a longer stay, when the next booking on its table comes in 12 minutes: 15 more minutes
		// unseats that booking and keeps this one's table
		pushBooking(booking("job-st2", "Reserved", 12, "ming@guest.example"));
		longPress(list, "job-st");
		AppHarness.tap(home.getString(R.string.smblf_function_updatelottime));
		// The dialog must offer every extension step of 3, 5, 10 and 15 minutes.
		for (int i : new int[] {3, 5, 10, 15})
			assertTrue(AppHarness.dialogText().toString(), AppHarness.dialogText().contains("再 " + i + " 分鐘 》"));
		AppHarness.print(list);
		AppHarness.swipe((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ml_btn3));
		StoreAppOrder longer = stored("job-st");
		long lLeft = longer.getDoneDateTime().getTimeInMillis() - System.currentTimeMillis();
		// The lower bound of 13 minutes leaves room for the time the test takes between the swipe
		// and this check.
		assertTrue(String.valueOf(lLeft), lLeft > 13 * 60000L && lLeft <= 15 * 60000L);
		atServer("job-st", "booking_info.booking_lot_time", longer.iBookingLotTime);
		AppHarness.waitFor("job-st2 unseated at the SIP stand-in", new Callable<Boolean>() {
			public Boolean call() {
				return ApiJson.arr(ApiJson.map(atServer("job-st2"), "booking_info"), "seats").isEmpty();
			}
		});
		AppHarness.idle(1000);
		assertEquals("[大廳|A2]", stored("job-st").ilhmTables.keySet().toString());
		assertTrue(stored("job-st2").ilhmTables.isEmpty());
		assertTrue(!ApiJson.arr(ApiJson.map(atServer("job-st"), "booking_info"), "seats").isEmpty());
		one = open(list, "job-st");
		// The seated booking's screen offers the done action.
		assertTrue(AppHarness.text(one).contains(home.getString(R.string.smblf_done)));
		AppHarness.tap(home.getString(R.string.smblf_done));
		AppHarness.idle(500);
		assertEquals(OrderState.Done, stored("job-st").orderState);
		atServer("job-st", "order_state", "Done");
		AppHarness.print(one);
		// a finished booking offers editing, no further state
		assertTrue(AppHarness.text(one).contains(home.getString(R.string.smblf_edit)));
		assertTrue(!AppHarness.text(one).contains(home.getString(R.string.smblf_done)));
		assertTrue(serverLog("job-st").toString(), serverLog("job-st").contains("order_state:Done"));
	}

	@Test
	public void cancelABookingAndMarkALateOneNoShow() throws Exception {
		pushBooking(booking("job-cn", "Reserved", 60, "ming@guest.example"));
		pushBooking(booking("job-ns", "Reserved", -10, "ming@guest.example"));
		Activity list = bookingList();

		// long press, cancel: not due yet, so no no-show
		longPress(list, "job-cn");
		AppHarness.tap(home.getString(R.string.smblf_function_cancelbooking));
		// The booking is not due yet, so the cancel dialog must not offer NoShow.
		assertTrue(!AppHarness.dialogText().contains("NoShow"));
		AppHarness.tap(home.getString(R.string.smblf_cancel));
		AppHarness.idle(500);
		assertEquals(OrderState.Canceled, stored("job-cn").orderState);
		atServer("job-cn", "order_state", "Canceled");

		// the late one from its extra dialog: no-show
		back(list, home);
		list = bookingList();
		Activity one = open(list, "job-ns");
		AppHarness.tap(home.getString(R.string.smblf_extra));
		AppHarness.tap(home.getString(R.string.smblf_cancel));
		AppHarness.tap("NoShow");
		AppHarness.idle(500);
		assertEquals(OrderState.NoShow, stored("job-ns").orderState);
		atServer("job-ns", "order_state", "NoShow");
		assertTrue(deviceLog("job-ns") > 0);
		final Activity shown = one;
		AppHarness.waitFor("the booking shown as no-show", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the screen to show the no-show label, since it refreshes after the
				// state change.
				return AppHarness.text(shown).contains("未到");
			}
		});
		AppHarness.print(one);
	}

	@Test
	public void callTextRemindAndShareWithTheGuest() throws Exception {
		pushBooking(booking("job-ct", "Reserved", 60, "ming@guest.example"));
		Activity list = bookingList();

		// the QR of the long-press dialog holds the booking's share link
		longPress(list, "job-ct");
		final ImageView iv = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode);
		AppHarness.waitFor("the booking's QR", new Callable<Boolean>() {
			public Boolean call() {
				// The tag under R.integer.DRAWABLE is what the wait watches for; once it is set,
				// the QR image is there to open.
				return iv.getTag(R.integer.DRAWABLE) != null;
			}
		});
		AppHarness.tapInView(ShadowDialog.getLatestDialog().findViewById(R.id.ll_title));
		assertTrue(ShadowDialog.getLatestDialog() instanceof StoreManagerShowQRCodeDialog);
		// Reads the enlarged QR's pixels and decodes them with ZXing's QRCodeReader.
		Bitmap b = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String strQr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// the share link of the booking's hash key with three random digits
		String[] share = StoreAppConfig.getYumiiOrdershareUrl("hkjob-ct").split("hkjob-ct");
		// The share URL built for the hash key is split around the key to get its prefix and
		// suffix. The QR must then read prefix, key, three digits, suffix; Pattern.quote keeps the
		// URL's characters literal.
		assertTrue(strQr, strQr.matches(Pattern.quote(share[0] + "hkjob-ct") + "\\d{3}" + Pattern.quote(share[1])));
		// its seat lock: locked once the dialog closes
		AppHarness.tap(home.getString(R.string.sl_seatlock));
		AppHarness.print(list);
		// Closing the dialog is what applies the lock, so the stored seat lock becomes 1 only
		// after this.
		ShadowDialog.getLatestDialog().onBackPressed();
		AppHarness.idle(500);
		assertEquals(1, stored("job-ct").iSeatLock);
		atServer("job-ct", "booking_info.seat_lock", 1);

		// the row's contact button: the contact page of the guest
		Activity one = open(list, "job-ct");
		AppHarness.tap(home.getString(R.string.smblf_contacts));
		Activity contact = AppHarness.waitForNext(one);
		AppHarness.idle(1000);
		AppHarness.print(contact);

		// a finger on the guest's name (on the page shown): the edit page, scrolled to the name
		for (View name : shown(contact.getWindow().getDecorView(), R.id.tv_cell_issuer))
			if (name.getGlobalVisibleRect(new Rect()) && "陳小明".equals(((TextView) name).getText().toString()))
				AppHarness.tapInView(name);
		Intent edit = shadowOf(contact).getNextStartedActivity();
		assertNotNull("no page opened from the guest's name", edit);
		assertEquals(StoreAppBookingInfoFragment.class.getName(), edit.getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		// The edit page is hosted by StoreAppFragmentActivity and asked to scroll to the user
		// name.
		assertTrue(edit.getBooleanExtra("scrolltousername", false));
		ExpandableListView methods = (ExpandableListView) contact.findViewById(R.id.exlv_contactmethod);

		// the phone: a text message or a call to the guest's number
		expand(methods, "0912 345 678");
		// Each choice must open the system dial or SMS intent, with the number's digits run
		// together and no spaces.
		for (String strChoice : new String[] {home.getString(R.string.smcf_manualsendsms), home.getString(R.string.smcf_manualdial)}) {
			AppHarness.tapInView(actionIcon(methods));
			AppHarness.tap(strChoice);
			Intent it = shadowOf(contact).getNextStartedActivity();
			assertEquals(strChoice.equals(home.getString(R.string.smcf_manualdial)) ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, it.getAction());
			assertEquals(strChoice.equals(home.getString(R.string.smcf_manualdial)) ? "tel:0912345678" : "smsto:0912345678", it.getData().toString());
		}

		// the manual contact result: no answer
		AppHarness.tap(home.getString(R.string.smcf_manualcontactfailedtitle));
		AppHarness.tap(home.getString(R.string.smcf_manualcontactfailed1));

		// the email: a reminder
		expand(methods, "0912 345 678");
		expand(methods, "ming@guest.example");
		AppHarness.tapInView(actionIcon(methods));
		AppHarness.tap("送出提醒");

		// leaving the page saves both
		back(contact, one);
		StoreAppOrder saved = stored("job-ct");
		assertEquals(EnumManualContactStatus.NORESPONSE, saved.eManualContactStatus);
		assertEquals(2, saved.iWarnSentCount);
		atServer("job-ct", "booking_info.manual_contact_status", EnumManualContactStatus.NORESPONSE.ordinal());
		atServer("job-ct", "booking_info.confirmation_request_count", 2);
		assertTrue(deviceLog("job-ct") > 0);
		AppHarness.idle(1000);
		AppHarness.print(one);
	}

	/** The back key: the screen finishes and pauses, as the system pauses a finishing activity. */
	private static void back(Activity a, Activity under) throws Exception {
		// Under Robolectric onBackPressed only marks the activity finishing. The pause of this
		// screen and the restart, start and resume of the one underneath are replayed by hand, so
		// the underlying screen refreshes as it would on a device.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(under);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(under);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
		AppHarness.idle(1000);
	}

	/** Taps the contact method's row: its actions open below it. */
	private static void expand(ExpandableListView methods, String strText) throws Exception {
		for (int i = 0; i < methods.getChildCount(); i++) {
			View v = methods.getChildAt(i);
			// A method still awaiting verification shows its text with the (未驗證) suffix, so both
			// forms are matched.
			if (StatesTestSupport.byText(v, strText) != null || StatesTestSupport.byText(v, strText + " (未驗證)") != null) {
				AppHarness.tapInView(v);
				return;
			}
		}
		throw new AssertionError("no contact method " + strText);
	}

	/** The action icon of the open contact method. */
	private static View actionIcon(ExpandableListView methods) {
		// Several icons share the iv_icon id, so only a shown one inside an ll_manual container
		// counts as the action icon.
		for (View v : shown(methods, R.id.iv_icon))
			if (((View) v.getParent()).getId() == R.id.ll_manual)
				return v;
		throw new AssertionError("no contact method open");
	}

	/**
	 * Collects, depth first, every shown view under v that has this id, including v itself.
	 */
	private static List<View> shown(View v, int id) {
		List<View> l = new ArrayList<View>();
		if (v.isShown() && v.getId() == id)
			l.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(shown(((ViewGroup) v).getChildAt(i), id));
		return l;
	}
}
