package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppCalendarFragment;
import com.fendevan.storeapp.StoreManagerBookingFragmentActivity;
import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * From the start: login, the home page's booking button, the booking list of the day with the
 * orders the SIP stand-in holds (synced and pushed to the device), search, the status filter, the
 * cancelled list, another day from the drawer's day list and from the calendar, and the
 * orders-per-hour dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookingListJobsTest {
	/** The stores' zone in the tests (AppHarness); a staff device keeps the store's time zone. */
	private static final TimeZone STORE_TZ = AppHarness.STORE_TZ;
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** Today (store time) plus days, at hour:minute. */
	private static Calendar at(int iDays, int iHour, int iMinute) {
		Calendar c = Calendar.getInstance(STORE_TZ);
		c.add(Calendar.DATE, iDays);
		c.set(Calendar.HOUR_OF_DAY, iHour);
		c.set(Calendar.MINUTE, iMinute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String iso(Calendar c) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(c.getTime());
	}

	/** An order of store 1001 as the clerk's device sends it; table null for none. */
	private static Map<String, Object> order(String strId, String strState, Calendar due, String strName, String strPhone, long lPeople, String strTable) {
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(due), "guest_name", strName, "guest_phone_number", strPhone,
				"party_count", lPeople, "booking_lot_time", 90L);
		if (strTable != null)
			info.put("seats", ApiJson.list(ApiJson.obj("area", "大廳", "tables", ApiJson.list(ApiJson.obj("name", strTable, "seat", 4L, "count", 1L)))));
		Calendar created = (Calendar) due.clone();
		created.add(Calendar.DATE, -2);
		return ApiJson.obj("order_id", strId, "timestamp", iso(created), "owner_user_id", -1L,
				"owner_nick_name", strName, "owner_phone_number", strPhone,
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", "示範小館", "store_name", "信義店", "store_id", 1001L,
				"create_time", iso(created), "order_state", strState, "order_from", "Phone", "booking_info", info);
	}

	/** Start, the orders at the server, login, home, booking button; returns the booking screen once it lists the day. */
	private Activity bookingList() throws Exception {
		Activity home = AppHarness.start();
		if (home.findViewById(R.id.et_input_id) != null)
			home = AppHarness.loginAs("owner@store.example", "demo1234");
		else
			AppHarness.waitForHome(home, "信義店");
		// orders another device of the store makes, passed on over SIP
		AppHarness.sip().putOrder(order("bl-1", "Reserved", at(0, 12, 0), "陳小明", "0912345678", 4, null));
		AppHarness.sip().putOrder(order("bl-2", "Reserved", at(0, 12, 30), "張美華", "0987654321", 2, "A2"));
		AppHarness.sip().putOrder(order("bl-3", "Canceled", at(0, 19, 0), "李大同", "0911111111", 3, null));
		AppHarness.sip().putOrder(order("bl-4", "Reserved", at(1, 18, 0), "王明天", "0922222222", 5, null));
		AppHarness.click(home, R.id.smh_fl_fn0);
		final Activity bk = AppHarness.waitForNext(home);
		assertTrue(bk instanceof StoreManagerBookingFragmentActivity);
		waitForText(bk, "張美華");
		return bk;
	}

	private static View childView(Activity bk, int iContainer) {
		Fragment f = ((StoreManagerBookingFragmentActivity) bk).findCurrentFragmet();
		return f.getChildFragmentManager().findFragmentById(iContainer).getView();
	}

	private static void tap(View root, int id) throws Exception {
		AppHarness.tapInView(root.findViewById(id));
	}

	/** A button under the drawer's day list (its calendar, its trash), after a finger drags the list up until the button shows whole. */
	static View dayListButton(Activity bk, int id) throws Exception {
		View days = childView(bk, R.id.fl_left_drawer);
		ListView lv = (ListView) days.findViewById(R.id.lv);
		View b = days.findViewById(id);
		Rect r = new Rect();
		for (int i = 0; i < 20 && !(b.isShown() && b.getGlobalVisibleRect(r) && r.height() == b.getHeight()); i++) {
			int[] xy = new int[2];
			lv.getLocationInWindow(xy);
			float x = xy[0] + lv.getWidth() / 2f;
			BoardsJobTest.drag(bk, x, xy[1] + lv.getHeight() * 0.8f, x, xy[1] + lv.getHeight() * 0.3f);
		}
		return b;
	}

	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		collect(v, l);
		return l;
	}

	private static void collect(View v, List<String> l) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			l.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), l);
	}

	private static void waitForText(final Activity a, final String s) throws Exception {
		AppHarness.waitFor("\"" + s + "\" on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.text(a).contains(s);
			}
		});
	}

	/** What the system does when a screen opened for a result finishes: the result to the opener, the opener in front again. */
	private static void returnFrom(Activity child, Activity parent, Intent request) throws Exception {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHarness.back(child, parent);
		AppHarness.idle(1500);
	}

	private static Intent forResult(Activity a) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", r);
		return r.intent;
	}

	@Test
	public void bookingListSearchFilterAndCancelledList() throws Exception {
		Activity bk = bookingList();
		AppHarness.print(bk);
		List<String> list = texts(childView(bk, R.id.fl_root));
		// the day's open bookings with their seats; the cancelled one and tomorrow's are not listed
		assertTrue(list.contains("陳小明") && list.contains("未配座"));
		assertTrue(list.contains("張美華") && list.contains("大廳 A2"));
		assertFalse(list.contains("李大同") || list.contains("王明天"));
		// header: one finished (cancelled) order, one booking still to get a table while another has one
		assertEquals("1 組", ((TextView) bk.findViewById(R.id.tv_l_b)).getText().toString());
		assertEquals("待配 1 組，", ((TextView) bk.findViewById(R.id.tv_r_b)).getText().toString());

		// search by phone, then by name
		tap(childView(bk, R.id.fl_root), R.id.fl_nv_right_function);
		Activity search = AppHarness.waitForNext(bk);
		AppHarness.type(search, R.id.et_keyword, "0987654321");
		waitForText(search, "張美華");
		assertFalse(AppHarness.text(search).contains("陳小明"));
		// the search opens on the number pad; "輸入" switches it to text for a name
		AppHarness.click(search, R.id.tv_searchcancel);
		AppHarness.type(search, R.id.et_keyword, "陳小明");
		waitForText(search, "0912 345 678");
		AppHarness.print(search);
		assertFalse(AppHarness.text(search).contains("張美華"));
		search.finish();
		AppHarness.back(search, bk);

		// both guests move to later today: no booking late or checked in
		AppHarness.sip().putOrder(order("bl-1", "Reserved", at(0, 16, 0), "陳小明", "0912345678", 4, null));
		AppHarness.sip().putOrder(order("bl-2", "Reserved", at(0, 16, 30), "張美華", "0987654321", 2, "A2"));
		AppHarness.waitFor("no late booking listed", () -> !AppHarness.text(bk).contains("遲到"));
		// status filter: its counts; the check-in and delayed choices are not shown
		tap(childView(bk, R.id.fl_root), R.id.nv_title);
		Activity filter = AppHarness.waitForNext(bk);
		Intent request = forResult(bk);
		waitForText(filter, "1 組， 4 人");
		AppHarness.print(filter);
		assertEquals("1 組， 4 人", ((TextView) filter.findViewById(R.id.tv_5_1)).getText().toString());
		assertEquals("1 組， 2 人", ((TextView) filter.findViewById(R.id.tv_6_1)).getText().toString());
		List<String> choices = AppHarness.text(filter);
		assertFalse(choices.contains("已報到") || choices.contains("遲到"));
		// a finger on "assigned" narrows the list
		AppHarness.tap("已配座");
		returnFrom(filter, bk, request);
		AppHarness.print(bk);
		list = texts(childView(bk, R.id.fl_root));
		assertTrue(list.contains("已配座 1 組， 2 人") && list.contains("張美華"));
		assertFalse(list.contains("陳小明"));
		// the filter opened again shows that choice as chosen
		tap(childView(bk, R.id.fl_root), R.id.nv_title);
		filter = AppHarness.waitForNext(bk);
		waitForText(filter, "1 組， 2 人");
		AppHarness.print(filter);
		assertTrue(filter.findViewById(R.id.btn6).isActivated());
		assertFalse(filter.findViewById(R.id.btn0).isActivated());
	}

	@Test
	public void cancelledListAndAnotherDay() throws Exception {
		Activity bk = bookingList();
		// the drawer's day list: today and tomorrow with their people
		tap(childView(bk, R.id.fl_root), R.id.fl_nv_left_function);
		BoardsJobTest.frames(bk, 1500);
		View days = childView(bk, R.id.fl_left_drawer);
		ListView lv = (ListView) days.findViewById(R.id.lv);
		AppHarness.print(bk);
		assertTrue(texts(lv.getChildAt(1)).contains("5 人"));

		// tomorrow from the day list
		AppHarness.tapInView(lv.getChildAt(1));
		// the pick closes the drawer, which moves only while frames are drawn
		BoardsJobTest.frames(bk, 2000);
		AppHarness.print(bk);
		List<String> list = texts(childView(bk, R.id.fl_root));
		assertTrue(list.contains("王明天"));
		assertFalse(list.contains("陳小明"));
		assertTrue(list.contains(new SimpleDateFormat("MM/dd", Locale.US).format(at(1, 0, 0).getTime())));

		// today again from the calendar: the drawer again, its day list dragged up to the buttons under it
		tap(childView(bk, R.id.fl_root), R.id.fl_nv_left_function);
		BoardsJobTest.frames(bk, 1500);
		AppHarness.tapInView(dayListButton(bk, R.id.fl_ld_calendar));
		Activity cal = AppHarness.waitForNext(bk);
		Intent request = forResult(bk);
		AppHarness.idle(500);
		AppHarness.print(cal);
		AppHarness.tapOnScreen(todayCell(cal));
		returnFrom(cal, bk, request);
		// the date closes the drawer the calendar was opened from
		BoardsJobTest.frames(bk, 1500);
		list = texts(childView(bk, R.id.fl_root));
		assertTrue(list.contains("陳小明"));
		assertFalse(list.contains("王明天"));

		// the cancelled list from the drawer
		tap(childView(bk, R.id.fl_root), R.id.fl_nv_left_function);
		BoardsJobTest.frames(bk, 1500);
		AppHarness.tapInView(dayListButton(bk, R.id.fl_ld_trash));
		Activity cancelled = AppHarness.waitForNext(bk);
		waitForText(cancelled, "李大同");
		AppHarness.print(cancelled);
		assertFalse(AppHarness.text(cancelled).contains("張美華"));
	}

	@Test
	public void groupBookingShowsItsMembersStillToCome() throws Exception {
		Activity bk = bookingList();
		// a group booking: one member joined (still to come), one declined
		Map<String, Object> group = order("bl-g", "Reserved", at(0, 13, 0), "周團長", "0966666666", 6, null);
		group.put("glist", ApiJson.list(ApiJson.obj("guest_user_id", 8001L, "guest_nick_name", "團員甲", "guest_join_state", 2L),
				ApiJson.obj("guest_user_id", 8002L, "guest_nick_name", "團員乙", "guest_join_state", 1L)));
		AppHarness.sip().putOrder(group);
		waitForText(bk, "周團長");
		AppHarness.print(bk);
		// the badge counts the booking and its joined member; the other bookings have none
		ArrayList<View> badges = new ArrayList<View>();
		childView(bk, R.id.fl_root).findViewsWithText(badges, "2", View.FIND_VIEWS_WITH_TEXT);
		badges.removeIf(v -> v.getId() != R.id.tv_cell_accountwillappear);
		assertEquals(1, badges.size());
		assertTrue(badges.get(0).isShown());
	}

	@Test
	public void ordersAndPeoplePerHour() throws Exception {
		Activity bk = bookingList();
		// two more of today at 18:xx (one of them seated) and one at 19:xx
		AppHarness.sip().putOrder(order("vh-1", "Reserved", at(0, 18, 5), "周一八", "0955555551", 2, null));
		AppHarness.sip().putOrder(order("vh-2", "Accepted", at(0, 18, 40), "吳二八", "0955555552", 4, "A4"));
		AppHarness.sip().putOrder(order("vh-3", "Reserved", at(0, 19, 20), "鄭一九", "0955555553", 3, null));
		waitForText(bk, "鄭一九");
		tap(bk.findViewById(R.id.fl_root), R.id.tv_r2_c);
		Dialog d = ShadowDialog.getLatestDialog();
		AppHarness.print(bk);
		// a row per hour with orders: the sum, the hour, a cell per quarter; the cancelled 19:00 and tomorrow's 18:00 not counted
		List<String> hours = texts(d.getWindow().getDecorView());
		assertEquals(java.util.Arrays.asList("2", "12", "1", "0", "1", "0", "2", "18", "1", "0", "1", "0", "1", "19", "0", "1", "0", "0"),
				hours.subList(hours.indexOf("12") - 1, hours.size()));
		// the same in people
		tap(d.getWindow().getDecorView(), R.id.tv1);
		hours = texts(d.getWindow().getDecorView());
		assertEquals(java.util.Arrays.asList("6", "12", "4", "0", "2", "0", "6", "18", "2", "0", "4", "0", "3", "19", "0", "3", "0", "0"),
				hours.subList(hours.indexOf("12") - 1, hours.size()));
	}

	@Test
	public void calendarOffersTheLastDaysOfASixWeekMonth() throws Exception {
		Activity bk = bookingList();
		// the first month from this one whose days run into a sixth week (a 31-day month from a Friday, say)
		Calendar month = at(0, 0, 0);
		month.set(Calendar.DATE, 1);
		int iPages = 0;
		for (; month.get(Calendar.DAY_OF_WEEK) - 1 + month.getActualMaximum(Calendar.DATE) <= 35; iPages++)
			month.add(Calendar.MONTH, 1);
		month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));

		tap(childView(bk, R.id.fl_root), R.id.fl_nv_left_function);
		BoardsJobTest.frames(bk, 1500);
		AppHarness.tapInView(dayListButton(bk, R.id.fl_ld_calendar));
		Activity cal = AppHarness.waitForNext(bk);
		AppHarness.idle(500);
		// a finger swipes the month pages on to that month, whose last day is there to pick
		View vp = cal.findViewById(R.id.vp);
		int[] xy = new int[2];
		vp.getLocationInWindow(xy);
		float y = xy[1] + vp.getHeight() / 2f;
		for (int i = 0; i < iPages; i++) {
			BoardsJobTest.swipe(cal, xy[0] + vp.getWidth() * 0.8f, y, xy[0] + vp.getWidth() * 0.2f, y);
			BoardsJobTest.frames(cal, 1000);
		}
		AppHarness.print(cal);
		AppHarness.tapOnScreen(dayCell(cal, month.get(Calendar.DATE)));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(STORE_TZ);
		assertEquals(f.format(month.getTime()), shadowOf(cal).getResultIntent().getStringExtra(StoreAppCalendarFragment.STR_DATE));
	}

	/** The calendar cell of today on the month page in view (a day of another month shows before or after it). */
	private static View todayCell(Activity cal) {
		return dayCell(cal, at(0, 0, 0).get(Calendar.DATE));
	}

	/** The calendar cell of the day of the month on the month page in view (a day of another month shows before or after it). */
	private static View dayCell(Activity cal, int iDay) {
		ViewPager vp = (ViewPager) cal.findViewById(R.id.vp);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			if (page.getLeft() != vp.getScrollX())
				continue;
			ArrayList<View> found = new ArrayList<View>();
			page.findViewsWithText(found, String.valueOf(iDay), View.FIND_VIEWS_WITH_TEXT);
			View cell = null;
			for (View v : found)
				if (v.getId() == R.id.tv_date && ((TextView) v).getText().toString().equals(String.valueOf(iDay)) && (cell == null || iDay > 15))
					cell = v;
			while (cell != null && !cell.hasOnClickListeners())
				cell = (View) cell.getParent();
			if (cell != null)
				return cell;
		}
		throw new AssertionError("no cell of " + iDay + " on the calendar");
	}
}
