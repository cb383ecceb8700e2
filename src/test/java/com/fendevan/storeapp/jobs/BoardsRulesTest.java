/*
 * Checks the board rules below the screens, without AppHarness. Orders are built with
 * BoardsJobTest.order, written to JSON and read back through JsonParserFactory, then set on
 * StoreAppSeatInfo tables on a fixed day in the store's zone. One test asks a table which orders
 * hold it at given times. Another lays out a GanttExpandableAdapter and reads its bars' positions
 * and widths. The last feeds touches straight to GrandInterfaceGestureListener and reads the
 * activities it starts and the messages it posts. The tests run with a plain Application in place
 * of the app's.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListFragment;
import com.fendevan.storeapp.StoreManagerGrandSeatStatusFragment;
import com.fendevan.storeapp.adapters.GanttExpandableAdapter;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.listeners.GrandInterfaceGestureListener;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.view.GanttOrderView;
import com.fendevan.storeapp.view.ScrollManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules the boards rest on: a table's state from the orders on it at a time (overlapping,
 * ended and cancelled orders), and where the Gantt chart puts an order on its table row (start
 * from the chart start, length from the lot time, kept inside the chart), and which drag of the
 * grand interface leads where (a fifth of the screen with little drift, one action per touch, left
 * by the typed phone).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoardsRulesTest {
	private static final TimeZone STORE_TZ = TimeZone.getTimeZone("Asia/Taipei");

	private static Calendar at(int iHour, int iMinute) {
		// A fixed day in the store's zone keeps the results independent of the clock and of the
		// JVM's zone; seconds and milliseconds are cleared so times compare exactly.
		Calendar c = Calendar.getInstance(STORE_TZ);
		c.set(2026, Calendar.DECEMBER, 14, iHour, iMinute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static StoreAppOrder order(String strId, String strState, Calendar due) throws Exception {
		// Going through the JSON writer and the app's parser gives the StoreAppOrder as a server
		// response would, always on table A2 with a 90-minute lot.
		String strJson = ApiJson.write(BoardsJobTest.order(strId, strState, due.getTimeInMillis(), "A2"));
		// The order is wrapped under an "order" key as a one-order response, and alOrder.get(0) is
		// that order.
		return JsonParserFactory.parseJsonResponse(RuntimeEnvironment.getApplication(), "{\"order\":" + strJson + "}").alOrder.get(0);
	}

	private static List<String> ids(List<StoreAppOrder> l) {
		List<String> r = new ArrayList<String>();
		for (StoreAppOrder o : l)
			r.add(o.orderId);
		return r;
	}

	@Test
	public void tableStateFromOverlappingOrders() throws Exception {
		// With a lot time of 90 minutes, each order holds A2 from its due time until 90 minutes
		// later.
		StoreAppSeatInfo a2 = new StoreAppSeatInfo("1001", "大廳", "A2", 4, 90, EnumYesNo.NO, STORE_TZ);
		a2.alOrders.add(order("o-1", "Accepted", at(11, 0)));     // 11:00-12:30
		a2.alOrders.add(order("o-2", "Accepted", at(12, 0)));     // 12:00-13:30
		a2.alOrders.add(order("o-3", "Canceled", at(11, 30)));    // cancelled: never holds the table
		// A second argument of 0 asks about a single instant; 10:59 is before every order.
		assertEquals(Arrays.asList(), ids(a2.getOccupiedOrders(at(10, 59), 0)));
		assertEquals(Arrays.asList("o-1"), ids(a2.getOccupiedOrders(at(11, 0), 0)));
		// At 12:15 both lots, 11:00 to 12:30 and 12:00 to 13:30, overlap and are listed in the
		// order they were added. The cancelled 11:30 order is left out even though its time falls
		// inside.
		assertEquals(Arrays.asList("o-1", "o-2"), ids(a2.getOccupiedOrders(at(12, 15), 0)));
		// the end is free: at 12:30 only the second one
		assertEquals(Arrays.asList("o-2"), ids(a2.getOccupiedOrders(at(12, 30), 0)));
		// 13:30 is the end of o-2, and an end instant holds nothing. Below, a 120-minute span from
		// 10:30 runs to 12:30 and so reaches both starts.
		assertEquals(Arrays.asList(), ids(a2.getOccupiedOrders(at(13, 30), 0)));
		// asked for a span: every order reaching into it
		assertEquals(Arrays.asList("o-1", "o-2"), ids(a2.getOccupiedOrders(at(10, 30), 120)));
	}

	@Test
	public void ganttPlacesOrdersByTimeAndLength() throws Exception {
		// The bare Activity only supplies a context for the views.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		IndexLinkedHashMap<String, StoreAppSeatInfo> groups = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
		// The hall is a GROUP-level entry that holds A1 and A2 in ilhmItems, so groups gives the
		// chart one group with two children.
		StoreAppSeatInfo hall = new StoreAppSeatInfo("1001", EnumSeatLevel.GROUP, "大廳", 8, 90, EnumYesNo.NO, STORE_TZ);
		StoreAppSeatInfo a1 = new StoreAppSeatInfo("1001", "大廳", "A1", 2, 90, EnumYesNo.NO, STORE_TZ);
		StoreAppSeatInfo a2 = new StoreAppSeatInfo("1001", "大廳", "A2", 4, 90, EnumYesNo.NO, STORE_TZ);
		hall.ilhmItems.put("A1", a1);
		hall.ilhmItems.put("A2", a2);
		groups.put("大廳", hall);
		// The orders sit on a separate A2 object that is put into occupied under its global id.
		// Because it is not the object in groups, the bars must reach the A2 row through that id
		// and not through object identity.
		StoreAppSeatInfo a2Booked = new StoreAppSeatInfo("1001", "大廳", "A2", 4, 90, EnumYesNo.NO, STORE_TZ);
		a2Booked.alOrders.add(order("g-1", "Accepted", at(11, 30)));   // 30 min after the start
		a2Booked.alOrders.add(order("g-2", "Requested", at(14, 55)));  // 5 min before the end
		IndexLinkedHashMap<String, StoreAppSeatInfo> occupied = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
		occupied.put(a2Booked.getGlobalId(), a2Booked);

		ExpandableListView exlv = new ExpandableListView(a);
		// The chart spans 11:00 to 15:00, which is 240 minutes; at 3 pixels a minute that makes
		// 720 pixels.
		GanttExpandableAdapter adapter = new GanttExpandableAdapter(a, exlv, groups, 3, 60, new ScrollManager(), at(11, 0), at(15, 0));
		adapter.changeData(occupied);
		// Child positions follow the put order, so 0 is A1 and 1 is A2; a null convertView makes
		// the adapter build fresh views.
		List<GanttOrderView> alA1 = bars(adapter.getChildView(0, 0, false, null, exlv));
		List<GanttOrderView> alA2 = bars(adapter.getChildView(0, 1, true, null, exlv));
		assertEquals(0, alA1.size());
		assertEquals(2, alA2.size());
		// 30 minutes in at 3 px a minute, 90 minutes long
		assertEquals(90f, alA2.get(0).getX(), 0f);
		// The lot of 90 minutes times 3 pixels gives a width of 270, and the start 30 minutes in
		// gives an X of 90.
		assertEquals(270, alA2.get(0).getLayoutParams().width);
		// a start in the last 10 minutes is kept 10 minutes from the end, and cut at the end
		assertEquals(690f, alA2.get(1).getX(), 0f);
		assertEquals(30, alA2.get(1).getLayoutParams().width);
	}

	/** One touch of the grand interface from (x0, y0) over the given points; returns the screen it started, or null. */
	private static Intent drag(Activity a, GrandInterfaceGestureListener l, float x0, float y0, float... xy) {
		// onDown starts a touch, and each pair in xy becomes one onScroll move, 10*i ms later.
		// getNextStartedActivity pops the next started intent, so each call sees only what this
		// touch started, or null.
		l.onDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 0; i < xy.length; i += 2)
			l.onScroll(null, MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0), 0, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void grandInterfaceDragsByDirectionAndPhone() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		// Fractions of the display's pixel size keep each drag the same share of the screen under
		// any device configuration.
		float w = dm.widthPixels, h = dm.heightPixels;
		final List<Integer> downs = new ArrayList<Integer>();
		// The handler records each message's what, so downward drags can be checked without a real
		// screen.
		GrandInterfaceGestureListener l = new GrandInterfaceGestureListener(a, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				downs.add(msg.what);
			}
		});
		TextView tvPhone = new TextView(a);
		l.setGetPhoneNumberTextView(tvPhone);

		// left with a number starting with 0: the grand list; any other number: the table board
		tvPhone.setText("0912345678");
		// Moving from 0.8 to 0.5 of the width goes 0.3 of it leftwards, past the fifth that is
		// needed.
		Intent left = drag(a, l, w * 0.8f, h / 2, w * 0.5f, h / 2);
		assertEquals(StoreManagerBookingListFragment.class.getName(), left.getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		assertEquals(StoreManagerBookingListFragment.EOpMode.GRAND_LIST.ordinal(), left.getIntExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), -1));
		tvPhone.setText("912345678");
		left = drag(a, l, w * 0.8f, h / 2, w * 0.5f, h / 2);
		// A number that doesn't start with 0 leads to the seat status fragment instead.
		assertEquals(StoreManagerGrandSeatStatusFragment.class.getName(), left.getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));

		// under a fifth of the width, or drifting too far for a side and for a down drag: nothing
		assertNull(drag(a, l, w * 0.8f, h / 2, w * 0.65f, h / 2));
		// The drag above moves only 0.15 of the width. This one moves far both ways: its
		// 0.35-height drift spoils a left drag, and its 0.6-width drift spoils a down drag.
		assertNull(drag(a, l, w * 0.9f, h * 0.2f, w * 0.3f, h * 0.55f));
		// no number typed: the table board, once per touch however far the finger goes on
		tvPhone.setText("");
		// The first move already passes a fifth and starts the board; the second move, to 0.1 of
		// the width in the same touch, starts nothing more, as the null below shows.
		left = drag(a, l, w * 0.9f, h / 2, w * 0.6f, h / 2, w * 0.1f, h / 2);
		assertEquals(StoreManagerGrandSeatStatusFragment.class.getName(), left.getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		assertNull(shadowOf(a).getNextStartedActivity());

		// down asks the screen to search; up starts the booking with no phone when none is typed
		drag(a, l, w / 2, h * 0.2f, w / 2, h * 0.5f);
		// The handler's message is delivered only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// The down drag posts a single message with what 1.
		assertEquals(Arrays.asList(1), downs);
		Intent up = drag(a, l, w / 2, h * 0.8f, w / 2, h * 0.5f);
		// With the phone field cleared, the up drag's intent carries no "reciverphone" extra.
		assertEquals(false, up.hasExtra("reciverphone"));
	}

	/**
	 * Collects GanttOrderViews depth-first without looking inside them.
	 */
	private static List<GanttOrderView> bars(View v) {
		List<GanttOrderView> l = new ArrayList<GanttOrderView>();
		collect(v, l);
		return l;
	}

	private static void collect(View v, List<GanttOrderView> l) {
		if (v instanceof GanttOrderView)
			l.add((GanttOrderView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), l);
	}
}
