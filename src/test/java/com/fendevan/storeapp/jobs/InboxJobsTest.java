/*
 * One end-to-end run on a 360x640dp xhdpi screen. setUp logs in as the owner, and the test pushes
 * order JSON into AppHarness's SIP server, then waits for the UI to catch up. It moves home,
 * booking, inbox and booking list in turn, each step reached with waitForNext from the previous
 * activity. Helpers write times in UTC ISO form, find the BadgeView laid beside a view, and send a
 * pull gesture as raw touch events. The order of steps matters: the inbox is already open when the
 * second push arrives, so the rewrite has to show up live.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListSimpleFragment;
import com.fendevan.storeapp.StoreManagerHomePageActivity;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.stub.ApiJson;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The inbox job from the start (launcher, login as the owner, home page): a booking request and
 * then a change made on the clerk's device reach this one through the SIP stand-in, make an
 * unread inbox entry, raise the badges of the home page and the booking screen, and the day list's
 * pull opens the inbox, whose entry opens the booking and is then read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InboxJobsTest {
	/**
	 * The harness's store zone, used to place the booking at 19:00 store time tomorrow, whatever
	 * the JVM default zone is.
	 */
	private static final TimeZone STORE_TZ = AppHarness.STORE_TZ;
	/**
	 * The home page reached in setUp; the test starts every path from it.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		home = AppHarness.loginAs("owner@store.example", "demo1234");
		// Fails early if login lands anywhere other than the home page.
		assertTrue(home instanceof StoreManagerHomePageActivity);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	private static String iso(Calendar c) {
		// The time is written in UTC with a literal Z. For a store zone of UTC+8, for example,
		// 19:00 local becomes 11:00 of the same day.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(c.getTime());
	}

	/** A booking request for tomorrow 19:00 at store 1001, as the clerk's device sends it. */
	private static Map<String, Object> request(long lPeople) {
		// The calendar is built in the store zone, so tomorrow and 19:00 are store-local, not
		// JVM-local.
		Calendar due = Calendar.getInstance(STORE_TZ);
		due.add(Calendar.DATE, 1);
		due.set(Calendar.HOUR_OF_DAY, 19);
		due.set(Calendar.MINUTE, 0);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(due), "guest_name", "王先生", "guest_phone_number", "0912345678",
				"party_count", lPeople, "booking_lot_time", 90L);
		// order_id is always "im-1", so a second call with another party_count changes the same
		// order and rewrites its entry instead of adding one.
		return ApiJson.obj("order_id", "im-1", "timestamp", iso(Calendar.getInstance()), "owner_user_id", -1L,
				"owner_nick_name", "王先生", "owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", "示範小館", "store_name", "信義店", "store_id", 1001L,
				"create_time", iso(Calendar.getInstance()), "order_state", "Requested", "order_from", "Phone", "booking_info", info);
	}

	/** The badge laid over the view. */
	private static BadgeView badgeOf(View target) {
		// The badge is a sibling of the target inside the same parent. When there is none, the
		// AssertionError names the view and fails the test.
		ViewGroup g = (ViewGroup) target.getParent();
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof BadgeView)
				return (BadgeView) g.getChildAt(i);
		throw new AssertionError("no badge on " + target);
	}

	private static boolean showing(BadgeView b, String strCount) {
		// Both visibility and the exact text must match, so a badge reading "10" does not pass for
		// "1".
		return b.getVisibility() == View.VISIBLE && b.getText().toString().equals(strCount);
	}

	private static String firstEntry(Activity inbox) {
		// The first entry's text, trimmed, serves both for endsWith checks and as the text tapped
		// to open the entry.
		return ((TextView) inbox.findViewById(R.id.tv_msg1)).getText().toString().trim();
	}

	/** A finger pulling the list down from its top by a third of the screen. */
	private static void pullDown(ListView lv) {
		// On w360dp-h640dp-xhdpi the screen is 640 x 2 = 1280 px tall, so the drag covers about
		// 426.7 px.
		float h = lv.getResources().getDisplayMetrics().heightPixels / 3f;
		long t = SystemClock.uptimeMillis();
		// The gesture is down at (100, 50), then move and up at 50 + h, spaced 100 ms apart, so it
		// is delivered as a downward drag from near the list's top.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 50 + h, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50 + h, 0));
		// Idling the main looper runs whatever the gesture posted, such as starting the inbox.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestAndChangeFromTheClerkReachTheInboxAndOpenTheBooking() throws Exception {
		final BadgeView homeBadge = badgeOf(home.findViewById(R.id.tv_messageicon));
		// Before any push there is no unread entry, and the badge is GONE.
		assertEquals(View.GONE, homeBadge.getVisibility());

		AppHarness.sip().putOrder(request(4));
		// The push is handled off the test thread, so waitFor polls until the badge shows exactly
		// "1".
		AppHarness.waitFor("home badge 1", new Callable<Boolean>() {
			public Boolean call() {
				return showing(homeBadge, "1");
			}
		});
		// Black text goes with at least one unread entry; InboxRulesTest shows it turning grey
		// once none is unread.
		assertEquals(Color.BLACK, homeBadge.getCurrentTextColor());
		AppHarness.print(home);

		// booking screen: the list's menu button carries the badge; its drawer holds the day list
		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity booking = AppHarness.waitForNext(home);
		AppHarness.idle(500);
		// The booking screen's badge sits beside nv_left_function inside fl_root, and it counts
		// the same one entry.
		assertTrue(showing(badgeOf(booking.findViewById(R.id.fl_root).findViewById(R.id.nv_left_function)), "1"));
		AppHarness.click(booking, R.id.fl_nv_left_function);
		AppHarness.idle(500);
		AppHarness.print(booking);
		// The pull is sent to the day list inside the left drawer, which the previous click
		// opened.
		pullDown((ListView) booking.findViewById(R.id.fl_left_drawer).findViewById(R.id.lv));
		final Activity inbox = AppHarness.waitForNext(booking);
		AppHarness.idle(500);
		AppHarness.print(inbox);
		assertTrue(firstEntry(inbox), firstEntry(inbox).endsWith("19:00 王先生 4 人 待確認"));
		// The emoji escape is the right-hand mark a Requested order's entry carries, as
		// InboxRulesTest also checks.
		assertTrue(AppHarness.text(inbox).contains("\uD83D\uDCEE"));

		// the clerk changes the party size: the open inbox shows the same entry rewritten
		AppHarness.sip().putOrder(request(6));
		AppHarness.waitFor("entry rewritten", new Callable<Boolean>() {
			public Boolean call() {
				// Polled because the change arrives asynchronously. The first entry stays in place
				// and now shows the new size and the old one.
				return firstEntry(inbox).endsWith("6 人 已改單（⬅️ 4 人）");
			}
		});
		// Being rewritten leaves the entry unread; only opening it marks it read.
		assertEquals(EnumYesNo.NO, StoreAppDBUtils.getInstantMsgByOrderId("im-1").eIsRead);

		// the tabs under the title: 待處理 turns the page to the pending list, 未讀 1 back to the entry
		ViewPager pager = (ViewPager) inbox.findViewById(R.id.viewpager);
		AppHarness.tap(inbox.getString(R.string.smimlf_tab1));
		// 500 ms of frames let the pager's scroll finish before its current item is read.
		BoardsJobTest.frames(inbox, 500);
		AppHarness.print(inbox);
		assertEquals(1, pager.getCurrentItem());
		// The tab label is its title, a space, and the count, so here the tab is tapped by its
		// full text.
		AppHarness.tap(inbox.getString(R.string.smimlf_tab0) + " 1");
		BoardsJobTest.frames(inbox, 500);
		AppHarness.print(inbox);
		assertEquals(0, pager.getCurrentItem());

		// Tapping the entry is what marks it read; the last assert checks this after the booking
		// opens.
		AppHarness.tap(firstEntry(inbox));
		Activity booked = AppHarness.waitForNext(inbox);
		AppHarness.idle(500);
		AppHarness.print(booked);
		// The booking opens as a StoreAppFragmentActivity, and the fragment it hosts is named in
		// the intent extra.
		assertEquals(StoreManagerBookingListSimpleFragment.class.getName(), booked.getIntent().getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		assertTrue(AppHarness.text(booked).contains("王先生"));
		// The opened booking shows the changed party size.
		assertTrue(AppHarness.text(booked).contains("6 人"));
		assertEquals(EnumYesNo.YES, StoreAppDBUtils.getInstantMsgByOrderId("im-1").eIsRead);
	}
}
