package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.BookingListHeaderCellHolder;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreManagerHomePageActivity;
import com.fendevan.storeapp.adapters.BookingPaymentExpandableAdapter;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.stub.ApiJson;
import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The deposit jobs from the start (launcher, login as the owner, the deposit store 1002 picked on
 * the home page, the booking screen, a booking's function dialog) through the app's own screens
 * against the stand-ins: the booking comes from orderproxy as a guest's phone booking, each deposit
 * change goes back to orderproxy, which keeps the order and logs its deposit state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DepositJobsTest {
	private static final TimeZone STORE_TZ = AppHarness.STORE_TZ;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		home = AppHarness.loginAs("owner@store.example", "demo1234");
		assertTrue(home instanceof StoreManagerHomePageActivity);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** Home page: the brand name opens the store chooser; the store's row switches to it. */
	private void switchToStore(final String strStoreId) throws Exception {
		AppHarness.click(home, R.id.tv_brandname);
		AppHarness.tap(AppHarness.seed().brandName() + " " + ApiJson.str(AppHarness.seed().store(strStoreId), "store_name", ""));
		AppHarness.waitFor("store " + strStoreId, new Callable<Boolean>() {
			public Boolean call() {
				return StoreAppCustomInfoProcessEngine.GetInstance(home).mStoreAppCustomInfo.getStoreId().equals(strStoreId);
			}
		});
		AppHarness.print(home);
	}

	/** Five or more days ahead at 12:00, a day on which both stores are open (1001 closes on Mondays, 1002 on Wednesdays). */
	private static Calendar openDay() {
		Calendar c = Calendar.getInstance(STORE_TZ);
		c.add(Calendar.DATE, 5);
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
			c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Calendar daysBefore(Calendar c, int iDays) {
		Calendar d = (Calendar) c.clone();
		d.add(Calendar.DATE, -iDays);
		return d;
	}

	private static String iso(Calendar c) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(c.getTime());
	}

	/** The store's deposit request of 800 for the booking, due a day before it, 400 kept on a late cancel. */
	private static Map<String, Object> depositRequest(Calendar due) {
		return ApiJson.obj("name", "deposit", "timestamp", iso(Calendar.getInstance()), "transaction_id", "deposit_req_1",
				"transaction_type", 1L, "transaction_state", 1L, "display_name", "匯款訂金", "payment_type", 1L,
				"pay_rule", ApiJson.list(
						ApiJson.obj("name", "deposit", "type", 1L, "value", 800L, "deadline", iso(daysBefore(due, 1)), "deadline_type", 3L, "deadline_minutes", -1440L),
						ApiJson.obj("name", "cancel_fee", "type", 1L, "value", 400L, "deadline", iso(daysBefore(due, 1)), "deadline_type", 2L, "deadline_minutes", -180L),
						ApiJson.obj("name", "general_fee", "type", 1L, "value", 30L)),
				"source", ApiJson.obj("type", 1L, "id", "1002"), "destination", ApiJson.obj("type", 3L, "id", "0912345678"),
				"currency", "NTD", "amount", 800L,
				"payment_info", ApiJson.obj("bank_code", "812", "bank_name", "台新銀行", "account", "20010000123456", "account_name", "示範小館板橋店"));
	}

	/** The guest's transfer of 800, confirmed by the store. */
	private static Map<String, Object> depositPaid() {
		return ApiJson.obj("name", "deposit", "timestamp", iso(Calendar.getInstance()), "transaction_id", "deposit_done_1",
				"transaction_type", 2L, "transaction_state", 2L, "payment_type", 1L,
				"source", ApiJson.obj("type", 3L, "id", "0912345678", "remarks", "末五碼 12345"),
				"destination", ApiJson.obj("type", 1L, "id", "1002", "confirm", 1L, "confirm_amount", 800L, "confirm_timestamp", iso(Calendar.getInstance())),
				"currency", "NTD", "amount", 800L);
	}

	/**
	 * A guest's phone booking of 4 at the store's table, with the deposit state and transactions
	 * given, kept by orderproxy and sent to the store's devices.
	 */
	@SafeVarargs
	private static void putBooking(final String strId, String strStoreId, String strTable, Calendar due, long lDepositState,
			Map<String, Object>... transactions) throws Exception {
		Map<String, Object> store = AppHarness.seed().store(strStoreId);
		String strArea = ApiJson.str(ApiJson.maps(ApiJson.arr(store, "seat_setting")).get(0), "area", "");
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(due), "guest_name", "陳小明", "guest_phone_number", "0912345678",
				"party_count", 4L, "booking_lot_time", 120L,
				"seats", ApiJson.list(ApiJson.obj("area", strArea, "tables", ApiJson.list(ApiJson.obj("name", strTable, "seat", 4L, "count", 1L)))));
		Map<String, Object> order = ApiJson.obj("order_id", strId, "timestamp", iso(Calendar.getInstance()), "owner_user_id", -1L,
				"owner_nick_name", "陳小明", "owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 501L, "n", "王店長", "dsid", "70000002", "s", ApiJson.list("70000002")),
				"brand_name", AppHarness.seed().brandName(), "store_name", ApiJson.str(store, "store_name", ""), "store_id", Long.valueOf(strStoreId),
				"create_time", iso(Calendar.getInstance()), "order_state", "Reserved", "order_from", "Phone", "booking_info", info,
				"deposit_state", lDepositState);
		if (transactions.length > 0) {
			order.put("deposit_req_timestamp", iso(Calendar.getInstance()));
			order.put("transaction", ApiJson.list((Object[]) transactions));
		}
		AppHarness.sip().putOrder(order);
		AppHarness.waitFor("order " + strId + " in the app", new Callable<Boolean>() {
			public Boolean call() {
				return StoreAppDBUtils.getOrderFromOrderDB(AppHarness.app(), strId, null) != null;
			}
		});
	}

	/** The order as orderproxy now keeps it. */
	private static Map<String, Object> kept(String strId) {
		for (Map<String, Object> o : AppHarness.sip().ordersOf("1002"))
			if (ApiJson.str(o, "order_id", "").equals(strId))
				return o;
		throw new AssertionError("orderproxy has no " + strId);
	}

	/** Lets time pass until orderproxy has the order in the deposit state. */
	private static Map<String, Object> waitForDepositState(final String strId, final PaymentState state) throws Exception {
		AppHarness.waitFor(strId + " " + state + " at orderproxy", new Callable<Boolean>() {
			public Boolean call() {
				return ApiJson.num(kept(strId), "deposit_state", -1) == state.ordinal();
			}
		});
		return kept(strId);
	}

	private static Map<String, Object> transaction(Map<String, Object> order, String strName, EnumTransactionType eType) {
		for (Map<String, Object> t : ApiJson.maps(ApiJson.arr(order, "transaction")))
			if (ApiJson.str(t, "name", "").equals(strName) && ApiJson.num(t, "transaction_type", -1) == eType.ordinal())
				return t;
		throw new AssertionError("no " + strName + " " + eType + " in " + order);
	}

	private static Map<String, Object> payRule(Map<String, Object> transaction, String strName) {
		for (Map<String, Object> r : ApiJson.maps(ApiJson.arr(transaction, "pay_rule")))
			if (ApiJson.str(r, "name", "").equals(strName))
				return r;
		throw new AssertionError("no rule " + strName + " in " + transaction);
	}

	/** Whether orderproxy's change log of the order has the deposit state going from one state to the other. */
	private static boolean logged(String strId, PaymentState from, PaymentState to) {
		for (Map<String, Object> e : AppHarness.sip().changeLog(strId))
			if (ApiJson.str(e, "action", "").equals("deposit_state") && ApiJson.num(e, "old_value", -1) == from.ordinal()
					&& ApiJson.num(e, "new_value", -1) == to.ordinal())
				return true;
		return false;
	}

	/**
	 * Booking screen (home's first button), its day drawer opened with the list's menu button, the
	 * drawer's row of the day tapped (which closes the drawer).
	 */
	private Activity openBookingsOf(Calendar day) throws Exception {
		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity bk = AppHarness.waitForNext(home);
		final ListView days = (ListView) bk.findViewById(R.id.fl_left_drawer).findViewById(R.id.lv);
		AppHarness.waitFor("the day list", new Callable<Boolean>() {
			public Boolean call() {
				return days.getAdapter() != null && days.getAdapter().getCount() > 0;
			}
		});
		AppHarness.tapInView(bk.findViewById(R.id.fl_root).findViewById(R.id.fl_nv_left_function));
		BoardsJobTest.frames(bk, 1500);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(STORE_TZ);
		for (int i = 0; i < days.getChildCount(); i++) {
			View row = days.getChildAt(i);
			Object holder = row.getTag();
			if (holder == null)
				continue;
			// the day list's private cell holder keeps the row's day
			Field fDate = holder.getClass().getDeclaredField("date");
			fDate.setAccessible(true);
			Calendar c = (Calendar) fDate.get(holder);
			if (c != null && f.format(c.getTime()).equals(f.format(day.getTime()))) {
				AppHarness.tapInView(row);
				BoardsJobTest.frames(bk, 1500);
				AppHarness.print(bk);
				return bk;
			}
		}
		throw new AssertionError("day not in the drawer's shown rows");
	}

	/** A long press on the booking's row of the list (once the list shows it) opens its function dialog. */
	private static void longPress(final Activity bk, final String strOrderId) throws Exception {
		final ExpandableListView exlv = (ExpandableListView) bk.findViewById(R.id.exlv);
		final View[] row = new View[1];
		AppHarness.waitFor("the row of " + strOrderId, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < exlv.getChildCount(); i++) {
					View v = exlv.getChildAt(i);
					if (v.getTag() instanceof BookingListHeaderCellHolder && ((BookingListHeaderCellHolder) v.getTag()).order.orderId.equals(strOrderId))
						row[0] = v;
				}
				return row[0] != null;
			}
		});
		AppHarness.longPressInView(row[0]);
		AppHarness.idle(300);
		AppHarness.print(bk);
	}

	/** Booking list of the day, the booking's function dialog, its deposit button: the payment info list. */
	private Activity openPaymentInfo(String strId, Calendar due) throws Exception {
		Activity bk = openBookingsOf(due);
		longPress(bk, strId);
		AppHarness.tap(bk.getString(R.string.smblf_deposit_request));
		Activity info = AppHarness.waitForNext(bk);
		AppHarness.idle(500);
		AppHarness.print(info);
		return info;
	}

	/**
	 * A booking of store 1002 at B1 without a deposit, its deposit button in the booking list: the seat step
	 * with its deposit button, the booking's table taken again, and that button's deposit request screen.
	 */
	private Activity requestAtSeatStep(String strId, Calendar due) throws Exception {
		putBooking(strId, "1002", "B1", due, PaymentState.None.ordinal());
		Activity bk = openBookingsOf(due);
		longPress(bk, strId);
		AppHarness.tap(bk.getString(R.string.smblf_deposit_request));
		Activity seat = AppHarness.waitForNext(bk);
		AppHarness.idle(1000);
		AppHarness.tap("B1");
		AppHarness.print(seat);
		assertTrue(seat.findViewById(R.id.tv_btn3).isEnabled());
		AppHarness.click(seat, R.id.tv_btn3);
		Activity request = AppHarness.waitForNext(seat);
		AppHarness.print(request);
		return request;
	}

	/** The payment row of the payment info list. */
	private static View paymentRow(Activity info) {
		ExpandableListView exlv = (ExpandableListView) info.findViewById(R.id.exlv);
		for (int i = 0; i < exlv.getChildCount(); i++)
			if (exlv.getChildAt(i).getTag() instanceof BookingPaymentExpandableAdapter.ChildCellHolder)
				return exlv.getChildAt(i);
		throw new AssertionError("no payment row: " + AppHarness.text(info));
	}

	private static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View inDialog(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d.findViewById(id);
		throw new AssertionError("no dialog with the view: " + AppHarness.dialogText());
	}

	private static void typeInDialog(int id, String text) {
		EditText et = (EditText) inDialog(id);
		et.requestFocus();
		et.setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickInDialog(int id) throws InterruptedException {
		AppHarness.tapInView(inDialog(id));
	}

	/**
	 * Drags the slider by the steps as a finger does: down on the thumb, off its middle by what the
	 * slider (inside a scrolling screen) waits for before it follows, then moved a pixel or two at a
	 * time, and lifted.
	 */
	private static void drag(Slider slider, int iSteps) {
		float fStep = slider.getTrackWidth() / (slider.getValueTo() - slider.getValueFrom());
		float fSlop = ViewConfiguration.get(slider.getContext()).getScaledTouchSlop();
		int iDir = Integer.signum(iSteps);
		float xThumb = slider.getTrackSidePadding() + (slider.getValue() - slider.getValueFrom()) * fStep;
		float x = xThumb - iDir * (fSlop - 0.6f * fStep);
		float xEnd = xThumb + iSteps * fStep;
		float y = slider.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		while (iDir * (xEnd - x) > 0) {
			x += iDir * Math.min(2f, iDir * (xEnd - x));
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t += 5, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast, which the app shows in its own view. */
	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_msg1)).getText().toString();
	}

	/** The screen's and dialogs' texts (as AppHarness.print, without the PNG: the edit screen's recycled photos can't be drawn). */
	private static void show(Activity a) {
		System.out.println("== SCREEN " + a.getClass().getSimpleName() + " " + AppHarness.text(a) + " dialogs " + AppHarness.dialogText());
	}

	@Test
	public void depositRequestedAtTheSeatStepIsSentWithItsAmountAndDeadline() throws Exception {
		switchToStore("1002");
		Calendar due = openDay();
		Activity request = requestAtSeatStep("dep-1", due);
		// the store's rules for 4 people: 200 each, half of it on a late cancel, 30 kept
		assertEquals("800", ((TextView) request.findViewById(R.id.et_deposit)).getText().toString());
		assertEquals("400", ((TextView) request.findViewById(R.id.et_cancelfee)).getText().toString());
		assertEquals("30", ((TextView) request.findViewById(R.id.tv_generalfee)).getText().toString());
		AppHarness.click(request, R.id.tv_deposit_deadline_btn);
		// the deadline: 3 days before the meal, then two steps back on the slider: 1 day before
		Activity deadline = AppHarness.waitForNext(request);
		AppHarness.click(deadline, R.id.rb_deposit_deadline_type2);
		assertEquals("3", ((TextView) deadline.findViewById(R.id.et_deposit_deadline_days)).getText().toString());
		// one step on, then one back: each counts once, the slider's return to the middle not at all
		drag((Slider) deadline.findViewById(R.id.seek_deposit_deadline_days), 1);
		assertEquals("4", ((TextView) deadline.findViewById(R.id.et_deposit_deadline_days)).getText().toString());
		drag((Slider) deadline.findViewById(R.id.seek_deposit_deadline_days), -1);
		assertEquals("3", ((TextView) deadline.findViewById(R.id.et_deposit_deadline_days)).getText().toString());
		drag((Slider) deadline.findViewById(R.id.seek_deposit_deadline_days), -2);
		AppHarness.print(deadline);
		assertEquals("1", ((TextView) deadline.findViewById(R.id.et_deposit_deadline_days)).getText().toString());
		// a late cancel: from 27 hours before the meal's day, 21:00 two days before
		AppHarness.click(deadline, R.id.rb_cancel_deadline_type4);
		AppHarness.click(deadline, R.id.tv_btn2);
		// the booking's edit screen saves it: past the store's app hours (it has none), then the deposit summary
		Activity edit = AppHarness.waitForNext(deadline);
		AppHarness.click(edit, R.id.tv_btn2);
		show(edit);
		AppHarness.tap(edit.getString(R.string.confirm));
		show(edit);
		AppHarness.tap(edit.getString(R.string.ok));

		Map<String, Object> kept = waitForDepositState("dep-1", PaymentState.Unpaid);
		Map<String, Object> request800 = transaction(kept, "deposit", EnumTransactionType.REQUEST);
		assertEquals(800L, ApiJson.num(request800, "amount", 0));
		assertEquals("20010000123456", ApiJson.str(ApiJson.map(request800, "payment_info"), "account", ""));
		Map<String, Object> rule = payRule(request800, "deposit");
		assertEquals(-1440L, ApiJson.num(rule, "deadline_minutes", 0));
		assertEquals(iso(daysBefore(due, 1)), ApiJson.str(rule, "deadline", ""));
		Map<String, Object> cancel = payRule(request800, "cancel_fee");
		assertEquals(400L, ApiJson.num(cancel, "value", 0));
		assertEquals(-1620L, ApiJson.num(cancel, "deadline_minutes", 0));
		Calendar cCancelBy = daysBefore(due, 2);
		cCancelBy.set(Calendar.HOUR_OF_DAY, 21);
		assertEquals(iso(cCancelBy), ApiJson.str(cancel, "deadline", ""));
		assertTrue(logged("dep-1", PaymentState.None, PaymentState.Unpaid));
		// the booking now shows its unpaid deposit of 800
		Activity after = AppHarness.waitForNext(edit);
		AppHarness.print(after);
		assertTrue(AppHarness.text(after).contains(after.getString(R.string.enumpaymentstate_unpaid)));
		assertTrue(AppHarness.text(after).contains("800"));
	}

	@Test
	public void depositScreensCountTomorrowAsOneDayAhead() throws Exception {
		switchToStore("1002");
		// tomorrow at 12:00 at the store, some 22 hours from now and 12 past tonight's end
		Calendar due = Calendar.getInstance(STORE_TZ);
		due.add(Calendar.DATE, 1);
		due.set(Calendar.HOUR_OF_DAY, 12);
		due.set(Calendar.MINUTE, 0);
		Activity request = requestAtSeatStep("dep-5", due);
		// the request's and the deadline's screens: the meal 1 day ahead, not the same day
		String strAhead = "； 1" + request.getString(R.string.smprf_duedate_footer);
		assertTrue(((TextView) request.findViewById(R.id.tv_duedate)).getText().toString().endsWith(strAhead));
		AppHarness.click(request, R.id.tv_deposit_deadline_btn);
		Activity deadline = AppHarness.waitForNext(request);
		AppHarness.print(deadline);
		assertTrue(((TextView) deadline.findViewById(R.id.tv_duedate)).getText().toString().endsWith(strAhead));
	}

	@Test
	public void depositTypedForANewBookingStaysAndIsSent() throws Exception {
		switchToStore("1002");
		// a new booking: today (14:00 at the store) or, on its closing day, tomorrow, at 18:30; a
		// party of four, then its seat step
		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity list = AppHarness.waitForNext(home);
		AppHarness.click(list, R.id.tv_btn1);
		Activity step1 = AppHarness.waitForNext(list);
		AppHarness.tapInView(NewBookingJobTest.openDays(step1, 2).get(0));
		AppHarness.idle(500);
		NewBookingJobTest.tapText(step1.findViewById(R.id.gl_timeslot), "18:--");
		Activity step2 = AppHarness.waitForNext(step1);
		AppHarness.idle(1000);
		NewBookingJobTest.tapText(step2.findViewById(R.id.gl_celltimeslot), "18:30");
		for (int i = 0; i < 3; i++)
			AppHarness.click(step2, R.id.tv_adultinc);
		AppHarness.click(step2, R.id.tv_btn3);
		Activity seat = AppHarness.waitForNext(step2);
		AppHarness.idle(1000);
		AppHarness.print(seat);
		if (!seat.findViewById(R.id.tv_btn3).isEnabled())
			AppHarness.tap("B1");
		AppHarness.click(seat, R.id.tv_btn3);

		// the deposit request: the store's 800 for four, 600 typed instead, then on to the cancel fee
		Activity request = AppHarness.waitForNext(seat);
		EditText deposit = (EditText) request.findViewById(R.id.et_deposit);
		assertEquals("800", deposit.getText().toString());
		AppHarness.type(request, R.id.et_deposit, "600");
		AppHarness.tapInView(request.findViewById(R.id.et_cancelfee));
		AppHarness.print(request);
		assertEquals("600", deposit.getText().toString());

		// the guest's step sends the booking with the deposit of 600
		AppHarness.click(request, R.id.tv_btn2);
		Activity step3 = AppHarness.waitForNext(request);
		AppHarness.idle(1000);
		NewBookingJobTest.type(NewBookingJobTest.receiver(step3).et_phone, "0912345678");
		NewBookingJobTest.type(NewBookingJobTest.receiver(step3).et_name, "陳小明");
		AppHarness.click(step3, R.id.tv_btn2);
		// past the store's app hours (it has none), then the deposit summary
		show(step3);
		AppHarness.tap(step3.getString(R.string.confirm));
		show(step3);
		AppHarness.tap(step3.getString(R.string.ok));
		AppHarness.waitFor("the booking at orderproxy", new Callable<Boolean>() {
			public Boolean call() {
				return !AppHarness.sip().ordersOf("1002").isEmpty();
			}
		});
		Map<String, Object> kept = AppHarness.sip().ordersOf("1002").get(0);
		assertEquals(600L, ApiJson.num(transaction(kept, "deposit", EnumTransactionType.REQUEST), "amount", 0));
	}

	@Test
	public void confirmedPaymentIsRecordedAndSent() throws Exception {
		switchToStore("1002");
		Calendar due = openDay();
		putBooking("dep-2", "1002", "B1", due, PaymentState.Unpaid.ordinal(), depositRequest(due));
		Activity info = openPaymentInfo("dep-2", due);
		View row = paymentRow(info);
		assertEquals("800", textOf(row, R.id.tv_deposit_request_btn));
		assertEquals(info.getString(R.string.enumpaymentstate_unpaid), textOf(row, R.id.tv_depositstatus));
		assertTrue(textOf(row, R.id.tv_deposit_request_info).startsWith(StoreAppUtils.formattedEricStyleDate(daysBefore(due, 1), true, true)));
		// nothing paid or refunded yet: the deadline's line shows its label, the payment's account and the refund's lines show none
		List<String> shown = AppHarness.text(info);
		assertTrue(shown.contains("訂金付款期限") && shown.contains("免費取消期限"));
		assertFalse(shown.contains("匯款帳號") || shown.contains("付款備註") || shown.contains("退款帳號") || shown.contains("退款日期"));
		AppHarness.tapInView(row.findViewById(R.id.tv_received));
		typeInDialog(R.id.et_received, "800");
		AppHarness.print(info);
		clickInDialog(R.id.tv2);

		Map<String, Object> kept = waitForDepositState("dep-2", PaymentState.Confirmed);
		Map<String, Object> paid = transaction(kept, "deposit", EnumTransactionType.DONE);
		assertEquals(1L, ApiJson.num(ApiJson.map(paid, "destination"), "confirm", 0));
		assertEquals(800L, ApiJson.num(ApiJson.map(paid, "destination"), "confirm_amount", 0));
		assertTrue(logged("dep-2", PaymentState.Unpaid, PaymentState.Confirmed));
		AppHarness.waitFor("the confirmed amount on the row", new Callable<Boolean>() {
			public Boolean call() {
				return textOf(paymentRow(AppHarness.current()), R.id.tv_received).equals("800");
			}
		});
		AppHarness.print(info);
		assertEquals(info.getString(R.string.enumpaymentstate_confirmed), textOf(paymentRow(info), R.id.tv_depositstatus));
	}

	@Test
	public void refundOfAConfirmedDepositIsRecordedAndSent() throws Exception {
		switchToStore("1002");
		Calendar due = openDay();
		putBooking("dep-3", "1002", "B1", due, PaymentState.Confirmed.ordinal(), depositRequest(due), depositPaid());
		Activity info = openPaymentInfo("dep-3", due);
		View row = paymentRow(info);
		assertEquals("800", textOf(row, R.id.tv_received));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_refund).getVisibility());
		AppHarness.tapInView(row.findViewById(R.id.tv_refund_amount));
		// without an amount the refund is refused
		clickInDialog(R.id.tv2);
		assertEquals(info.getString(R.string.smbpf_child_wrongamount), toastText());
		typeInDialog(R.id.et_refund, "770");
		typeInDialog(R.id.et_invoice, "AB12345678");
		AppHarness.print(info);
		clickInDialog(R.id.tv2);

		Map<String, Object> kept = waitForDepositState("dep-3", PaymentState.Refunded);
		Map<String, Object> refund = transaction(kept, "refund", EnumTransactionType.DONE);
		assertEquals(770L, ApiJson.num(refund, "amount", 0));
		assertEquals("AB12345678", ApiJson.str(ApiJson.map(refund, "invoice"), "id", ""));
		assertTrue(logged("dep-3", PaymentState.Confirmed, PaymentState.Refunded));
		AppHarness.waitFor("the refund on the row", new Callable<Boolean>() {
			public Boolean call() {
				return textOf(paymentRow(AppHarness.current()), R.id.tv_refund_amount).equals("770");
			}
		});
		AppHarness.print(info);
	}

	@Test
	public void cancelledRequestClearsTheDeposit() throws Exception {
		switchToStore("1002");
		Calendar due = openDay();
		putBooking("dep-4", "1002", "B1", due, PaymentState.Unpaid.ordinal(), depositRequest(due));
		Activity info = openPaymentInfo("dep-4", due);
		AppHarness.tapInView(paymentRow(info).findViewById(R.id.tv_cancel));
		AppHarness.print(info);
		assertTrue(AppHarness.dialogText().contains(info.getString(R.string.sb_cnf_canceldepositrequest)));
		AppHarness.tap(info.getString(R.string.ok));

		Map<String, Object> kept = waitForDepositState("dep-4", PaymentState.None);
		Map<String, Object> request = transaction(kept, "deposit", EnumTransactionType.REQUEST);
		assertEquals(PaymentState.Canceled.ordinal(), ApiJson.num(request, "transaction_state", -1));
		assertEquals(0L, ApiJson.num(request, "amount", -1));
		assertTrue(logged("dep-4", PaymentState.Unpaid, PaymentState.None));
	}

	@Test
	public void storeWithoutDepositsDoesNotOfferThem() throws Exception {
		// store 1001, the owner's first, has no deposit contract
		Calendar due = openDay();
		putBooking("std-1", "1001", "A2", due, PaymentState.None.ordinal());
		Activity bk = openBookingsOf(due);
		longPress(bk, "std-1");
		AppHarness.tap(bk.getString(R.string.smblf_deposit_request));
		assertEquals(null, AppHarness.nextStarted(bk));
		// the seat step of the booking has no deposit button
		AppHarness.tap("配座");
		Activity seat = AppHarness.waitForNext(bk);
		AppHarness.idle(1000);
		AppHarness.print(seat);
		assertFalse(seat.findViewById(R.id.tv_btn3).isShown());
	}
}
