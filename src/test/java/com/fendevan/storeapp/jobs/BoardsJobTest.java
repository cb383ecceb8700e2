/*
 * Drives the whole app under Robolectric with native graphics to check the seat boards from end to
 * end. Each test starts AppHarness, puts orders into its SIP server, logs in as a clerk and
 * reaches a board through taps, drags and swipes, then reads the drawn views. The static helpers
 * walk the view tree (grids, rows, cell, texts), fake a finger with timed MotionEvents (swipe,
 * drag) and draw frames so drawer animations move. BoardsRulesTest and BookingListJobsTest reuse
 * order, drag and frames. tearDown stops the harness after every test so no test inherits
 * another's server or screens.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.SeatCellHolder;
import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreAppGrandInterfaceFragmentActivity;
import com.fendevan.storeapp.StoreAppLandscapeFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListFragment;
import com.fendevan.storeapp.StoreManagerBookingListSimpleFragment;
import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The boards from the start: the home page's table button opens the landscape board with the
 * stand-in's store, where a table with a seated booking shows occupied with its guest and the column
 * count dialog changes the grid; the day list's version line opens the Gantt chart, where each order
 * sits on its own table's row; the booking drawer's seat status board shows the seated table, and
 * picking it lists its order; the drawer's grand interface turns a finger's swipes into the new
 * booking with the typed phone and the search for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardsJobTest {
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	static String iso(long l) {
		// The literal 'Z' claims UTC, so the zone is set explicitly; with the JVM's default zone
		// the text would name the wrong instant. For example, 0 ms formats as
		// 1970-01-01T00:00:00.000Z.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(l));
	}

	/** An order of store 1001 as the stand-in keeps it, on one table of the hall. */
	static Map<String, Object> order(String strId, String strState, long lDue, String strTable) {
		// The reservation, timestamp and creation times all equal the due instant. The party of 3
		// on a table of 4 seats is what the boards show as "3 / 4", and the 90-minute lot time is
		// how long the order holds its table.
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(lDue), "guest_name", "陳小明", "guest_phone_number", "0912345678",
				"party_count", 3L, "booking_lot_time", 90L);
		info.put("seats", ApiJson.list(ApiJson.obj("area", "大廳", "tables", ApiJson.list(ApiJson.obj("name", strTable, "seat", 4L, "count", 1L)))));
		return ApiJson.obj("order_id", strId, "timestamp", iso(lDue), "owner_user_id", -1L,
				"owner_nick_name", "陳小明", "owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", "示範小館", "store_name", "信義店", "store_id", 1001L,
				"create_time", iso(lDue), "order_state", strState, "order_from", "Phone", "booking_info", info);
	}

	/**
	 * Depth-first pre-order walk that appends every GridLayout, including grids nested in grids,
	 * to l and returns that same list, so get(0) is the first grid in tree order.
	 */
	static List<GridLayout> grids(View v, List<GridLayout> l) {
		if (v instanceof GridLayout)
			l.add((GridLayout) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				grids(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	/**
	 * Returns the first dialog Robolectric recorded as shown that is still showing and contains a
	 * view with the id. When none does it returns null, and a caller that dereferences the result
	 * fails with a NullPointerException.
	 */
	static Dialog shownDialog(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d;
		return null;
	}

	@Test
	public void tableBoardShowsSeatedTableAndTakesColumnCount() throws Exception {
		AppHarness.start();
		// Accepted and due ten minutes ago, so its 90-minute lot still holds A2 now and the board
		// shows the table seated.
		AppHarness.sip().putOrder(order("gss-1", "Accepted", System.currentTimeMillis() - 10 * 60000L, "A2"));
		Activity home = AppHarness.loginAs("clerk@store.example", "clerk5678");
		AppHarness.idle(1000);
		AppHarness.click(home, R.id.smh_fl_fn1);
		final Activity board = AppHarness.follow(home);
		assertTrue(board instanceof StoreAppLandscapeFragmentActivity);
		// Waits on the guest's name rather than a fixed delay, because the board fills only after
		// the orders reach the device.
		AppHarness.waitFor("the seated guest on the board", () -> AppHarness.text(board).contains("陳小明"));
		List<String> texts = AppHarness.text(board);
		// A2 holds the seated party of 3 on its 4 seats
		int iA2 = texts.indexOf("A2");
		// The texts come in view order, so the slice from the "A2" label up to the "A3" label is
		// A2's cell. If "A3" were missing, indexOf would return -1 and subList would throw rather
		// than fail the assert.
		assertTrue(texts.toString(), iA2 >= 0 && texts.subList(iA2, texts.indexOf("A3")).contains("3 / 4"));
		// The board starts with four columns.
		GridLayout grid = grids(board.getWindow().getDecorView(), new ArrayList<GridLayout>()).get(0);
		assertEquals(4, grid.getColumnCount());

		// The right nav button opens the column dialog. The dialog is found by its radio group
		// rather than taken as the latest one, so other dialogs shown earlier don't get in the
		// way.
		AppHarness.click(board, R.id.fl_nv_right_function);
		Dialog columns = shownDialog(R.id.rg_root);
		((RadioGroup) columns.findViewById(R.id.rg_root)).check(R.id.rb_6);
		// Checking the radio button alone must both close the dialog and change the grid; the idle
		// lets the posted work run.
		AppHarness.idle(500);
		assertTrue(!columns.isShowing());
		// The grid is looked up again after the change, so the assertion reads the grid now in the
		// tree and not the reference held from before.
		grid = grids(board.getWindow().getDecorView(), new ArrayList<GridLayout>()).get(0);
		assertEquals(6, grid.getColumnCount());
	}

	/**
	 * Pre-order walk that groups the chart's order bars by table. Each table-name cell opens a new
	 * empty list keyed by its text and stores that text in strTable[0], a one-slot array that acts
	 * as a cursor shared by every level of the recursion, so each later GanttOrderView lands under
	 * the last label seen. A bar met before any label would look up a null key and throw, a
	 * repeated label replaces its earlier list, and bars are not descended into.
	 */
	static void rows(View v, Map<String, List<View>> m, String[] strTable) {
		if (v.getId() == R.id.tv_cell_gantttable)
			m.put(strTable[0] = ((TextView) v).getText().toString(), new ArrayList<View>());
		if (v instanceof com.fendevan.storeapp.view.GanttOrderView)
			m.get(strTable[0]).add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				rows(((ViewGroup) v).getChildAt(i), m, strTable);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void ganttFromDayListPutsOrdersOnTheirTables() throws Exception {
		AppHarness.start();
		long lNow = System.currentTimeMillis();
		// One order is seated now on A2 and one is requested an hour later on A3, so the chart
		// must put them on different rows at different offsets.
		AppHarness.sip().putOrder(order("gt-1", "Accepted", lNow - 10 * 60000L, "A2"));
		AppHarness.sip().putOrder(order("gt-2", "Requested", lNow + 60 * 60000L, "A3"));
		Activity home = AppHarness.loginAs("clerk@store.example", "clerk5678");
		AppHarness.idle(1000);
		Activity booking = bookingScreenWithDrawer(home);
		// the day list in the drawer: a finger pushes it up to its last line, the version, which opens the chart
		String strVersion = booking.getString(R.string.jmh_version_title) + booking.getPackageManager().getPackageInfo(booking.getPackageName(), 0).versionName.trim();
		// Up to 30 upward drags of 700 pixels each, stopping once the version line is on screen.
		for (int i = 0; i < 30 && !AppHarness.text(booking).contains(strVersion); i++)
			drag(booking, 100, 1000, 100, 300);
		AppHarness.tap(strVersion);
		final Activity gantt = AppHarness.follow(booking);
		// LinkedHashMap keeps the rows in tree order, which the key-order assertion below depends
		// on.
		final Map<String, List<View>> m = new java.util.LinkedHashMap<String, List<View>>();
		AppHarness.waitFor("the orders on the chart", () -> {
			// Each poll rebuilds the map from scratch with a fresh cursor, since the chart may
			// still be filling.
			m.clear();
			rows(gantt.getWindow().getDecorView(), m, new String[1]);
			return m.containsKey("A3") && m.get("A3").size() > 0;
		});
		// Every table of the hall gets a row whether it is free or not, in the order the chart
		// lists them.
		assertEquals(Arrays.asList("A1", "A2", "A3", "A4"), new ArrayList<String>(m.keySet()));
		assertEquals(0, m.get("A1").size());
		assertEquals(1, m.get("A2").size());
		assertEquals(1, m.get("A3").size());
		assertEquals(0, m.get("A4").size());
		// the later order starts further right
		assertTrue(m.get("A3").get(0).getX() > m.get("A2").get(0).getX());
		// a finger drags the chart along to the bar of A2, which shows its guest, time and party
		View bar = m.get("A2").get(0);
		int[] xy = new int[2];
		bar.getLocationInWindow(xy);
		// With the w360dp xhdpi qualifier the window is 720 pixels wide. The loop drags the chart
		// 500 pixels left along the bar's own row, at most 20 times, until the bar's left edge
		// lies within the first 360 pixels.
		for (int i = 0; i < 20 && (xy[0] < 0 || xy[0] > 360); i++) {
			drag(gantt, 600, xy[1] + 20, 100, xy[1] + 20);
			bar.getLocationInWindow(xy);
		}
		AppHarness.print(gantt);
		assertTrue(xy[0] >= 0 && xy[0] <= 360);
		// texts skips hidden views, so the bar must be laid out and shown for its guest name and
		// party size "3" to be found.
		List<String> barTexts = texts(bar, new ArrayList<String>());
		assertTrue(barTexts.toString(), barTexts.contains("陳小明") && barTexts.contains("3"));
	}

	/**
	 * Lets ms pass with the window drawn every step, as a device draws its frames: DrawerLayout
	 * moves its drawers in computeScroll, which only a draw pass calls.
	 */
	static void frames(Activity a, long ms) throws InterruptedException {
		View decor = a.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, and Bitmap.createBitmap throws for a
		// zero width or height, so the window must already be laid out. Each 50 ms step draws once
		// and then idles; 1500 ms, for example, gives 30 draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < ms; t += 50) {
			decor.draw(canvas);
			AppHarness.idle(50);
		}
	}

	/** The shown seat cell of the table, or null. */
	static View cell(View v, String strTable) {
		// A hidden subtree is skipped whole, so a cell behind a closed drawer or on another page
		// is never returned.
		if (!v.isShown())
			return null;
		// A seat cell is recognised by its SeatCellHolder tag, matched on seatInfo.strId; the
		// first match in depth-first order wins.
		if (v.getTag() instanceof SeatCellHolder && ((SeatCellHolder) v.getTag()).seatInfo.strId.equals(strTable))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = cell(((ViewGroup) v).getChildAt(i), strTable);
				if (f != null)
					return f;
			}
		return null;
	}

	static List<String> texts(View v, List<String> l) {
		// When v is null nothing is added, the instanceof test fails and the list comes back as it
		// was passed in. Only the non-empty text of shown TextViews is collected, in tree order.
		if (v != null && v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	/** The booking screen from the home page, with its drawer opened as the list's menu button opens it. */
	static Activity bookingScreenWithDrawer(Activity home) throws Exception {
		// smh_fl_fn0 on the home page opens the booking screen.
		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity booking = AppHarness.follow(home);
		AppHarness.idle(1000);
		AppHarness.click(booking, R.id.fl_nv_left_function);
		// The drawer slides only while frames are drawn, so 1500 ms of frames lets it open fully
		// before the caller taps inside it.
		frames(booking, 1500);
		return booking;
	}

	@Test
	public void seatStatusBoardShowsSeatedTableAndListsItsOrder() throws Exception {
		AppHarness.start();
		// Accepted and due ten minutes ago, so A2 is held now.
		AppHarness.sip().putOrder(order("ss-1", "Accepted", System.currentTimeMillis() - 10 * 60000L, "A2"));
		Activity home = AppHarness.loginAs("clerk@store.example", "clerk5678");
		AppHarness.idle(1000);
		final Activity booking = bookingScreenWithDrawer(home);
		// rb_tonowtableview in the drawer switches to the seat status board.
		AppHarness.click(booking, R.id.rb_tonowtableview);
		AppHarness.waitFor("A2 occupied on the seat board", () -> {
			View a2 = cell(booking.getWindow().getDecorView(), "A2");
			return a2 != null && texts(a2, new ArrayList<String>()).contains("3 / 4");
		});
		AppHarness.print(booking);
		assertTrue(texts(cell(booking.getWindow().getDecorView(), "A2"), new ArrayList<String>()).contains("陳小明"));
		// A free table's cell shows only its name and one number, "2", with no party or guest;
		// comparing the exact list also proves the cell holds no other text.
		assertEquals("[A1, 2]", texts(cell(booking.getWindow().getDecorView(), "A1"), new ArrayList<String>()).toString());

		// picking A2 turns the left button into its order list, which lists the seated booking
		// the drawer closes as the board is chosen: it slides away as frames are drawn
		frames(booking, 1500);
		AppHarness.tapInView(cell(booking.getWindow().getDecorView(), "A2"));
		AppHarness.idle(500);
		// After the pick, the left button tv_btn1 carries the order-list label.
		assertEquals(booking.getString(R.string.smblf_tv_orderlistsimple_s), ((TextView) booking.findViewById(R.id.tv_btn1)).getText().toString());
		AppHarness.click(booking, R.id.tv_btn1);
		final Activity list = AppHarness.follow(booking);
		// The list opens as a fragment activity whose intent names the simple list fragment and
		// passes the picked table's order id "ss-1" under ARORDERS.
		assertEquals(StoreManagerBookingListSimpleFragment.class.getName(), list.getIntent().getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		assertEquals("ss-1", list.getIntent().getStringExtra(StoreManagerBookingListSimpleFragment.ARORDERS));
		AppHarness.waitFor("the seated booking in the list", () -> AppHarness.text(list).contains("陳小明"));
		AppHarness.print(list);
	}

	/** A finger's drag over the screen from one point to another, in ten moves. */
	static void swipe(Activity a, float fromX, float fromY, float toX, float toY) {
		// All events share the down time. Ten moves are spaced 20 ms apart along a straight line,
		// and the lift comes at 220 ms, right after the last move, so the finger is still moving
		// when it lifts. From y 800 to 300, for example, each move covers 50 pixels.
		long lDown = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + 220, MotionEvent.ACTION_UP, toX, toY, 0));
		// Runs the work posted to the main looper, such as an activity start that the gesture
		// triggered.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A finger's drag that stops before it lifts, so nothing flings on. */
	static void drag(Activity a, float fromX, float fromY, float toX, float toY) throws InterruptedException {
		// Uses the same ten moves as swipe, then adds a last move at the end point 400 ms in, 180
		// ms after the one before, and lifts 10 ms later, which leaves no speed at the lift. The
		// 200 ms of frames afterwards let the moved views redraw.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, toX, toY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, toX, toY, 0));
		frames(a, 200);
	}

	@Test
	public void grandInterfaceSwipesToNewBookingAndSearch() throws Exception {
		AppHarness.start();
		// Reserved, due in 30 minutes on A3, with the same phone as the one typed below, so the
		// later search finds exactly one order.
		Map<String, Object> reserved = order("gi-1", "Reserved", System.currentTimeMillis() + 30 * 60000L, "A3");
		AppHarness.sip().putOrder(reserved);
		Activity home = AppHarness.loginAs("clerk@store.example", "clerk5678");
		AppHarness.idle(1000);
		Activity booking = bookingScreenWithDrawer(home);
		AppHarness.click(booking, R.id.rb_tograndinterface);
		Activity grand = AppHarness.follow(booking);
		assertTrue(String.valueOf(grand), grand instanceof StoreAppGrandInterfaceFragmentActivity);
		AppHarness.type(grand, R.id.et_phone, "0912345678");
		View decor = grand.getWindow().getDecorView();
		// Swipe points are taken as fractions of the window so they hold at any window size.
		float w = decor.getWidth(), h = decor.getHeight();

		// up: a new booking for the typed phone
		swipe(grand, w / 2, h * 0.8f, w / 2, h * 0.3f);
		// The upward swipe covers half the height, from 0.8 to 0.3 of it, and starts the new
		// booking screen.
		final Activity newBooking = AppHarness.follow(grand);
		assertEquals(StoreAppBookingInfoFragment.class.getName(), newBooking.getIntent().getStringExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME));
		AppHarness.idle(1000);
		AppHarness.print(newBooking);
		// The typed phone reaches the new booking through the intent, under RECIVERPHONE.
		assertEquals("0912345678", newBooking.getIntent().getStringExtra(StoreAppBookingInfoFragment.RECIVERPHONE));
		// the guest's details, folded under 展開 on step 1
		AppHarness.tapInView(newBooking.findViewById(R.id.tv_step1receivercollapse));
		// Once step 1 is expanded, the number shows grouped as 4, 3 and 3 digits.
		assertTrue(AppHarness.text(newBooking).toString(), AppHarness.text(newBooking).contains("0912 345 678"));
		// Going back brings the grand interface to the front again so the next swipe reaches it.
		AppHarness.back(newBooking, grand);

		// down: the open bookings of that phone
		swipe(grand, w / 2, h * 0.2f, w / 2, h * 0.7f);
		// The downward swipe, from 0.2 to 0.7 of the height, opens the list in GRAND_SEARCH mode,
		// passed as the enum's ordinal under the enum's class name.
		final Activity search = AppHarness.follow(grand);
		assertEquals(StoreManagerBookingListFragment.EOpMode.GRAND_SEARCH.ordinal(),
				search.getIntent().getIntExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), -1));
		AppHarness.waitFor("the phone's booking found", () -> AppHarness.text(search).contains("陳小明"));
		AppHarness.print(search);
		// The header names the searched phone and a count of 1, the single Reserved order put
		// above.
		assertTrue(AppHarness.text(search).toString(), AppHarness.text(search).contains("搜尋：「0912345678」，共 1 組訂單"));
	}
}
