/*
 * Runs two table jobs of store 1001 from the screens: choosing tables for a booking on the seat
 * screen, and seating a walk-in party through the walk-in drawer. Orders are placed at the SIP
 * side with booking, read back with atServer and summed up as "area|table" strings by seatsOf; the
 * seat screen is read through the SeatCellHolder tags of shown cells only. setUp starts the
 * harness and takes the first seeded staff member, whose account login uses. frames draws the
 * window while time passes so that drawer animations move as they would on a device.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.BookingListHeaderCellHolder;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.SeatCellHolder;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * From the start, against the stand-ins' store 1001 (大廳 A1 2, A2 4, A3 4, A4 6; 包廂 V1 12): a
 * booking gets two free tables from its seats in the list while a table taken by an overlapping
 * booking is neither offered nor suggested; a walk-in party of five is seated at once at the table
 * the walk-in drawer offers for its size, and shows in the list and the seat board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeatsJobsTest {
	/**
	 * The first seeded staff member, set in setUp; login reads its account and password.
	 */
	private Map<String, Object> staff;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		staff = AppHarness.seed().staff().get(0);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	private static String utc(long ms) {
		// Minutes are kept but seconds and milliseconds are written as 00.000, so times given in
		// milliseconds fall on whole minutes.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00.000'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	/** A phone booking of store 1001 as the server hands it to the store's devices. */
	private static Map<String, Object> booking(String strId, String strGuest, long lDue, long lPeople, String strTable) {
		// Every booking gets a 90-minute stay; its table is only set when strTable is given, in
		// area 大廳, with count and seat both equal to the party size.
		Map<String, Object> info = ApiJson.obj("reservation_time", utc(lDue), "guest_name", strGuest, "party_count", lPeople, "booking_lot_time", 90L);
		if (strTable != null)
			info.put("seats", ApiJson.list(ApiJson.obj("area", "大廳", "tables",
					ApiJson.list(ApiJson.obj("name", strTable, "count", lPeople, "seat", lPeople, "split", 0L)))));
		// The order is dated an hour back, so it is already made when the device gets it.
		String strMade = utc(System.currentTimeMillis() - 3600000L);
		return ApiJson.obj("order_id", strId, "timestamp", strMade, "owner_user_id", -1L, "owner_nick_name", strGuest,
				"owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", AppHarness.seed().brandName(), "store_name", "信義店", "store_id", 1001L, "create_time", strMade,
				"order_state", "Reserved", "order_from", "Phone", "booking_info", info);
	}

	private Activity login() throws Exception {
		return AppHarness.loginAs(ApiJson.str(staff, "account", ""), ApiJson.str(staff, "password", ""));
	}

	/** The shown seat cell of the table, or null when the screen does not offer it. */
	private static View cell(View v, String strTable) {
		// isShown is false for a view under a hidden parent, so whole hidden subtrees are pruned
		// and a table in a closed section counts as not offered.
		if (!v.isShown())
			return null;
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

	private static View cell(Activity a, String strTable) {
		return cell(a.getWindow().getDecorView(), strTable);
	}

	private static boolean suggested(Activity a, String strTable) {
		View v = cell(a, strTable);
		// A table counts as suggested when the second layer of its cell is visible.
		return v != null && ((SeatCellHolder) v.getTag()).fl_layer2.getVisibility() == View.VISIBLE;
	}

	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		// Unlike a plain tree walk, this keeps only shown, non-empty texts, so the checks see what
		// is on screen.
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
			l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/**
	 * Lets ms pass with the window drawn every step, as a device draws its frames: DrawerLayout
	 * moves its drawers in computeScroll, which only a draw pass calls.
	 */
	private static void frames(Activity a, long ms) throws InterruptedException {
		View decor = a.getWindow().getDecorView();
		// The bitmap takes the decor's size, so the window must already be laid out; createBitmap
		// refuses a width or height of 0.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// One draw and one 50 ms idle per step, so 2000 ms gives 40 frames.
		for (long t = 0; t < ms; t += 50) {
			decor.draw(canvas);
			AppHarness.idle(50);
		}
	}

	/** The server's copy of the order, or null. */
	private static Map<String, Object> atServer(String strId) {
		for (Map<String, Object> o : AppHarness.sip().ordersOf("1001"))
			if (strId == null ? "Walkin".equals(o.get("order_from")) : strId.equals(o.get("order_id")))
				return o;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static String seatsOf(Map<String, Object> order) {
		StringBuilder sb = new StringBuilder();
		// Areas and tables are joined in server order, giving for example "大廳|A1,大廳|A2".
		for (Object area : ApiJson.arr(ApiJson.map(order, "booking_info"), "seats"))
			for (Object table : ApiJson.arr((Map<String, Object>) area, "tables"))
				sb.append(sb.length() > 0 ? "," : "").append(ApiJson.str((Map<String, Object>) area, "area", "")).append("|")
						.append(ApiJson.str((Map<String, Object>) table, "name", ""));
		return sb.toString();
	}

	@Test
	public void aBookingGetsTwoFreeTablesFromItsSeatsInTheList() throws Exception {
		Activity home = login();
		long lNow = System.currentTimeMillis();
		// 陳小姐, six people in an hour; 林先生 holds A3 from half an hour later, inside her stay
		AppHarness.sip().putOrder(booking("seat-job-1", "陳小姐", lNow + 3600000L, 6L, null));
		AppHarness.sip().putOrder(booking("seat-job-2", "林先生", lNow + 5400000L, 4L, "A3"));
		AppHarness.waitFor("the two bookings on the device", new Callable<Boolean>() {
			public Boolean call() {
				return StoreAppDBUtils.getOrderFromOrderDB(AppHarness.app(), "seat-job-1") != null
						&& StoreAppDBUtils.getOrderFromOrderDB(AppHarness.app(), "seat-job-2") != null;
			}
		});
		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity list = AppHarness.waitForNext(home);
		AppHarness.idle(1000);
		ExpandableListView exlv = (ExpandableListView) list.findViewById(R.id.exlv);
		View row = null;
		// Only header rows carry a BookingListHeaderCellHolder; the row is matched by order id,
		// not by text.
		for (int i = 0; i < exlv.getChildCount(); i++)
			if (exlv.getChildAt(i).getTag() instanceof BookingListHeaderCellHolder
					&& "seat-job-1".equals(((BookingListHeaderCellHolder) exlv.getChildAt(i).getTag()).order.orderId)) {
				row = exlv.getChildAt(i);
			}
		assertNotNull("no row of 陳小姐: " + AppHarness.text(list), row);
		AppHarness.tapInView(row);
		Activity order = AppHarness.waitForNext(list);
		AppHarness.click(order, R.id.tv_showseats);
		final Activity seats = AppHarness.waitForNext(order);
		AppHarness.waitFor("the suggested table of six", new Callable<Boolean>() {
			public Boolean call() {
				// A4 has 6 seats, the one table that fits a party of six.
				return suggested(seats, "A4");
			}
		});
		// the list then scrolls to the suggested table: the screen settles before a finger goes on it
		AppHarness.idle(1000);
		AppHarness.print(seats);
		// A3 is taken by 林先生: not offered, not suggested
		assertNull(cell(seats, "A3"));
		assertNotNull(cell(seats, "A1"));
		assertNotNull(cell(seats, "A2"));

		// A1 with 2 seats and A2 with 4 make the 6 seats the party needs.
		AppHarness.tapInView(cell(seats, "A1"));
		AppHarness.tapInView(cell(seats, "A2"));
		AppHarness.idle(500);
		AppHarness.click(seats, R.id.tv_btn2);
		Activity after = AppHarness.waitForNext(seats);
		AppHarness.idle(1000);
		AppHarness.print(after);
		assertTrue(AppHarness.text(after).toString(), AppHarness.text(after).contains("大廳|A1,大廳|A2"));
		// The key order of the tables kept on the device must follow the order they were tapped.
		assertEquals("[大廳|A1, 大廳|A2]", StoreAppDBUtils.getOrderFromOrderDB(home, "seat-job-1").ilhmTables.keySet().toString());
		AppHarness.waitFor("the seats at the server", new Callable<Boolean>() {
			public Boolean call() {
				return atServer("seat-job-1") != null && "大廳|A1,大廳|A2".equals(seatsOf(atServer("seat-job-1")));
			}
		});
		// The other booking's table is unchanged at the server.
		assertEquals("大廳|A3", seatsOf(atServer("seat-job-2")));
	}

	@Test
	public void aWalkInPartyIsSeatedAtOnceAtTheTableOfferedForItsSize() throws Exception {
		Activity home = login();
		// App settings: a walk-in is sent as soon as its table is chosen
		StoreAppGeneralUserInfo me = StoreAppUtils.getMyUserInfo(home);
		// Saved to the user info before the list opens, so the walk-in is sent as soon as its
		// table is chosen.
		me.eConfigWalkinSkipInfoAndDonePage = EnumYesNo.YES;
		StoreAppUtils.updateMyInfo(home, me);
		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity list = AppHarness.waitForNext(home);
		AppHarness.idle(1000);
		AppHarness.click(list, R.id.tv_btn2);
		final Activity seats = AppHarness.waitForNext(list);
		AppHarness.idle(1000);

		// the walk-in drawer: party sizes with their tables, one spare seat allowed
		AppHarness.click(seats, R.id.tv_right_function);
		// The drawer moves only while frames are drawn, so it is given 2 seconds of frames before
		// its buttons are tapped.
		frames(seats, 2000);
		AppHarness.click(seats, R.id.tv_over);
		final ListView lv = (ListView) seats.findViewById(R.id.lv);
		AppHarness.waitFor("the drawer's tables for five", new Callable<Boolean>() {
			public Boolean call() {
				// populateItems makes the list build its rows off screen; the drawer row at index
				// i is the party of i + 1.
				Shadows.shadowOf(lv).populateItems();
				return lv.getChildCount() >= 5 && texts(lv.getChildAt(4)).contains("大廳 A4 (6)");
			}
		});
		// populateItems lays the list out at a size of its own (100 x 10000 at 0,0): laid out again in its place, as the screen does
		lv.requestLayout();
		frames(seats, 300);
		AppHarness.print(seats);
		// Index 2, a party of three, is offered A2 with 4 seats: one spare seat, as for the party
		// of five at A4 with 6.
		assertTrue(texts(lv.getChildAt(2)).toString(), texts(lv.getChildAt(2)).contains("大廳 A2 (4)"));
		// Tapping the row for five makes the seat screen suggest A4, and the header text at index
		// 1 shows the party of 5.
		AppHarness.tapInView(lv.getChildAt(4));
		frames(seats, 1000);
		AppHarness.waitFor("A4 suggested for five", new Callable<Boolean>() {
			public Boolean call() {
				return suggested(seats, "A4");
			}
		});
		assertTrue(AppHarness.text(seats).toString(), AppHarness.text(seats).get(1).contains("5 人"));
		AppHarness.tapInView(cell(seats, "A4"));
		AppHarness.idle(500);
		AppHarness.click(seats, R.id.tv_btn2);

		// seated at once: back on the list, one party seated, and at the server
		Activity after = AppHarness.waitForNext(seats);
		AppHarness.idle(1000);
		AppHarness.print(after);
		// The list sums up one seated party of five people.
		assertTrue(AppHarness.text(after).toString(), AppHarness.text(after).contains("全部 1 組， 5 人"));
		AppHarness.waitFor("the walk-in at the server", new Callable<Boolean>() {
			public Boolean call() {
				return atServer(null) != null;
			}
		});
		Map<String, Object> walkin = atServer(null);
		// Accepted rather than Reserved: the walk-in is seated, not booked for later.
		assertEquals("Accepted", walkin.get("order_state"));
		assertEquals("大廳|A4", seatsOf(walkin));
		assertEquals(5L, ((Number) ApiJson.map(walkin, "booking_info").get("party_count")).longValue());

		// the seat board shows the party at A4
		AppHarness.click(after, R.id.fl_nv_left_function);
		frames(after, 2000);
		AppHarness.click(after, R.id.rb_tonowtableview);
		AppHarness.idle(2000);
		AppHarness.print(after);
		List<String> a4 = texts(cell(after, "A4"));
		// The A4 cell shows the walk-in label and 5 of its 6 seats taken, while the free A1 shows
		// only its name and seat count.
		assertTrue(a4.toString(), a4.contains("現場客人") && a4.contains("5 / 6"));
		assertEquals("[A1, 2]", texts(cell(after, "A1")).toString());
	}
}
