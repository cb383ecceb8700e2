/*
 * Builds one store and six orders in the app's database, then checks the booking list's SQL, the
 * filter page's status counts and the seat-overlap rule against them. setUp starts ApiStandIn,
 * logs in for a token, fetches store 1001 with B1, and inserts orders r-1 to r-6 parsed from
 * server-shaped JSON; the tests only read that data. r-1 to r-5 fall on today in the store's zone
 * with different states and tables, and r-6 falls on tomorrow. Each expected list or count follows
 * from which of these orders a day, state, table or search filter keeps.
 */
package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.Settings;

import com.fendevan.storeapp.StoreManagerBookingListFragment;
import com.fendevan.storeapp.StoreManagerBookingListFragment.EOpMode;
import com.fendevan.storeapp.StoreManagerBookingListFragment.EnumListCategory;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.SqlCmd;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.stub.ApiStandIn;
import com.fendevan.storeapp.stub.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The rules the booking list rests on: its order query per mode and status filter, the status
 * counts of the filter page and title, and when two orders' seats overlap. Store 1001 comes from
 * the API stand-in's B1; the orders are parsed from the server's order JSON into the app's database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookingListRulesTest {
	/**
	 * The store's zone: today's date, the order times and the day string the query filters on are
	 * all reckoned in it, so the orders land on the same store day whatever the machine's zone is.
	 */
	private static final TimeZone STORE_TZ = TimeZone.getTimeZone("Asia/Taipei");
	private Application app;
	private ApiStandIn api;
	private StoreAppCustomInfo store;
	private String strToday;

	@Before
	public void setUp() throws Exception {
		AppHarness.endProcess();
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(app, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		// The provider is registered under the package's authority before any insert or rawQuery,
		// because both go through StoreAppContentProvider.
		Robolectric.setupContentProvider(StoreAppContentProvider.class, app.getPackageName() + ".provider");
		api = new ApiStandIn(Seed.load((String) null), 0);
		api.start();
		// The login comes first: its reply's staffAppLogin.str3 is the token that the B1
		// store-info request is sent with.
		String strToken = JsonParserFactory.parseJsonResponse(app, HttpUtils.getInstance().postJson(
				onStandIn(StoreAppConfig.getOinCertURL()), JsonGenerator.D2(app, "clerk@store.example", "clerk5678")).getValue()).staffAppLogin.str3;
		// The reply's store map is keyed by store id, so the store is picked out with "1001".
		store = JsonParserFactory.parseJsonResponse(app, HttpUtils.getInstance().postJson(
				onStandIn(StoreAppConfig.getOinGetStoreInfoURL()), JsonGenerator.B1("1001", strToken)).getValue()).ilhmStoreAppCustomInfo.get("1001");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(STORE_TZ);
		// This is the day string passed to the list query; r-1 to r-5 fall on this day and r-6 on
		// the next.
		strToday = f.format(at(0, 12, 0).getTime());

		// r-1 and r-2 are reserved today, without and with a table; r-3 is cancelled, r-4 is
		// seated (Accepted) with a table, r-5 is a no-show, and r-6 is reserved tomorrow. Their
		// party sizes are 4, 2, 3, 6, 1 and 5.
		insert(order("r-1", "Reserved", at(0, 12, 0), "陳小明", "0912345678", 4, null));
		insert(order("r-2", "Reserved", at(0, 12, 30), "張美華", "0987654321", 2, "A2"));
		insert(order("r-3", "Canceled", at(0, 19, 0), "李大同", "0911111111", 3, null));
		insert(order("r-4", "Accepted", at(0, 11, 0), "林入座", "0933333333", 6, "A4"));
		insert(order("r-5", "NoShow", at(0, 13, 0), "趙未到", "0944444444", 1, null));
		insert(order("r-6", "Reserved", at(1, 18, 0), "王明天", "0922222222", 5, null));
	}

	@After
	public void tearDown() {
		// The server is stopped here so that the next test's setUp can start its own.
		api.stop();
	}

	/** The app's URL with the stand-in's port in place of the fixed one. */
	private String onStandIn(String strUrl) throws Exception {
		URL url = new URL(strUrl);
		// Protocol, host, and path with query (getFile) are kept; only the port is replaced by
		// api.getPort().
		return new URL(url.getProtocol(), url.getHost(), api.getPort(), url.getFile()).toString();
	}

	private static Calendar at(int iDays, int iHour, int iMinute) {
		// Starts from now in the store's zone, moves by whole days, then sets the time with
		// seconds and milliseconds zeroed, so two calls for the same day and time give equal
		// instants and equal ISO strings.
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
		// The literal 'Z' is right only because the formatter's zone is UTC; for example, 12:00 in
		// Asia/Taipei (UTC+8) prints as 04:00:00.000Z.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(c.getTime());
	}

	private static String order(String strId, String strState, Calendar due, String strName, String strPhone, long lPeople, String strTable) {
		// Reservation time, timestamp and create time all equal due, with a 90-minute booking lot.
		// The seats entry (one 4-seat table) is added only when a table name is given, and that is
		// what the ASSIGNED and NOTASSIGNED filters and the overlap rule tell apart.
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(due), "guest_name", strName, "guest_phone_number", strPhone,
				"party_count", lPeople, "booking_lot_time", 90L);
		if (strTable != null)
			info.put("seats", ApiJson.list(ApiJson.obj("area", "大廳", "tables", ApiJson.list(ApiJson.obj("name", strTable, "seat", 4L, "count", 1L)))));
		return ApiJson.write(ApiJson.obj("order_id", strId, "timestamp", iso(due), "owner_user_id", -1L,
				"owner_nick_name", strName, "owner_phone_number", strPhone,
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", "示範小館", "store_name", "信義店", "store_id", 1001L,
				"create_time", iso(due), "order_state", strState, "order_from", "Phone", "booking_info", info));
	}

	private StoreAppOrder parse(String strJson) throws Exception {
		// Wraps the order as the reply's "order" field so the general reply parser can be reused;
		// only the first parsed order is returned.
		return JsonParserFactory.parseJsonResponse(app, "{\"order\":" + strJson + "}").alOrder.get(0);
	}

	private void insert(String strJson) throws Exception {
		StoreAppDBUtils.insertOrderDB(app, parse(strJson));
	}

	/** Order ids the list's query gives, in its order. */
	private List<String> list(EOpMode eMode, String strSearch, EnumBookingStatusFilter eStatus, boolean bIncludeHistory) {
		// State filter NONE, category ALL and the trailing 0 stay fixed, so only mode, search,
		// status and history vary across the assertions.
		SqlCmd cmd = StoreManagerBookingListFragment.genOrderListQuerySql(app, EnumBookingStateFilter.NONE, strToday, strSearch, eMode,
				eStatus, EnumListCategory.ALL, bIncludeHistory, store, 0);
		Cursor c = StoreAppContentProvider.rawQuery(cmd.sql.toString(), cmd.alArg.toArray(new String[1]));
		List<String> ids = new ArrayList<String>();
		// Each row is read back as a full order just to take its id, keeping the query's row
		// order.
		while (c.moveToNext())
			ids.add(StoreAppDBUtils.getOrderFromOrderDB(app, c).orderId);
		c.close();
		return ids;
	}

	/**
	 * Lists with several ids are sorted on both sides, so only membership is checked. Without
	 * history only r-1, r-2 and r-4 are expected: r-3 and r-5 are finished, and r-6 is tomorrow.
	 */
	@Test
	public void listQueryByDaySearchStatusAndCancelled() {
		// the day's orders only; finished ones only with history
		assertEquals(sorted("r-1", "r-2", "r-4"), sorted(list(EOpMode.LIST, "", EnumBookingStatusFilter.ALL, false)));
		// History adds the cancelled r-3 and the no-show r-5, but still not tomorrow's r-6.
		assertEquals(sorted("r-1", "r-2", "r-3", "r-4", "r-5"), sorted(list(EOpMode.LIST, "", EnumBookingStatusFilter.ALL, true)));
		// status filters: reserved without / with a table, seated
		assertEquals(sorted("r-1"), list(EOpMode.LIST, "", EnumBookingStatusFilter.NOTASSIGNED, true));
		// ASSIGNED keeps r-2 and leaves out r-4, which also has a table but is Accepted.
		assertEquals(sorted("r-2"), list(EOpMode.LIST, "", EnumBookingStatusFilter.ASSIGNED, true));
		assertEquals(sorted("r-4"), list(EOpMode.LIST, "", EnumBookingStatusFilter.ACCEPTED, true));
		// search: nothing before a keyword; part of a phone or a name, on any day
		assertEquals(sorted(), list(EOpMode.SEARCH, "", EnumBookingStatusFilter.ALL, true));
		// "0922" is the start of r-6's phone number, and r-6 is tomorrow's order, so search is not
		// held to strToday.
		assertEquals(sorted("r-6"), list(EOpMode.SEARCH, "0922", EnumBookingStatusFilter.ALL, true));
		// Matched on part of r-2's guest name.
		assertEquals(sorted("r-2"), list(EOpMode.SEARCH, "美華", EnumBookingStatusFilter.ALL, true));
		// the cancelled list: cancelled and no-show
		assertEquals(sorted("r-3", "r-5"), sorted(list(EOpMode.CANCELED_AND_SEARCH, "", EnumBookingStatusFilter.ALL, true)));
	}

	@Test
	public void statusCountsOfTheFilter() {
		// The workday filter turns noon today into the query's start and end; the counts below
		// expect r-1 to r-5 inside that span and r-6 outside it.
		StartEndDateTime day = store.workdayFilter.getOrderQueryDuration(at(0, 12, 0));
		IntHolder n = StoreAppDBUtils.queryFilteredOrderStatus(app, day.dtStartDateTime, day.dtEndDateTime, store);
		// all of the day: orders and people
		assertEquals(5, n.arInteger[1]);
		// 16 people is 4 + 2 + 3 + 6 + 1 from r-1 to r-5, with the cancelled and no-show orders
		// included.
		assertEquals(16, n.arInteger[2]);
		// seated (accepted), reserved without a table, reserved with a table
		assertEquals(1, n.arInteger[10]);
		// Only r-4 is seated: one order of 6 people.
		assertEquals(6, n.arInteger[11]);
		assertEquals(1, n.arInteger[25]);
		// r-1: one order of 4 without a table.
		assertEquals(4, n.arInteger[26]);
		assertEquals(1, n.arInteger[7]);
		// r-2: one order of 2 at table A2.
		assertEquals(2, n.arInteger[8]);
	}

	@Test
	public void seatsOverlapOnlyOnASharedTableAtTheSameTime() throws Exception {
		// All five orders share order's 90-minute lot; only their time and table differ.
		StoreAppOrder a2 = parse(order("x-1", "Reserved", at(0, 12, 0), "甲", "0900000001", 2, "A2"));
		StoreAppOrder a2Later = parse(order("x-2", "Reserved", at(0, 13, 0), "乙", "0900000002", 2, "A2"));
		StoreAppOrder a3 = parse(order("x-3", "Reserved", at(0, 13, 0), "丙", "0900000003", 2, "A3"));
		StoreAppOrder none = parse(order("x-4", "Reserved", at(0, 13, 0), "丁", "0900000004", 2, null));
		StoreAppOrder a2Next = parse(order("x-5", "Reserved", at(0, 13, 30), "戊", "0900000005", 2, "A2"));
		// Same table A2, and 13:00 falls inside the lot from 12:00 to 13:30.
		assertTrue(StoreAppUtils.SeatOverlapJudgement(a2, a2Later));
		assertFalse(StoreAppUtils.SeatOverlapJudgement(a2, a3));
		// An order without seats is not counted as overlapping, even at the same time.
		assertFalse(StoreAppUtils.SeatOverlapJudgement(a2, none));
		// a 90-minute lot from 12:00 ends before 13:30
		assertFalse(StoreAppUtils.SeatOverlapJudgement(a2, a2Next));
	}

	private static List<String> sorted(String... ids) {
		// Copies the ids before sorting by natural string order.
		List<String> l = new ArrayList<String>(java.util.Arrays.asList(ids));
		java.util.Collections.sort(l);
		return l;
	}

	private static List<String> sorted(List<String> ids) {
		// Sorts a copy, so the list's own order, which the single-id assertions compare as
		// returned, is left untouched.
		List<String> l = new ArrayList<String>(ids);
		java.util.Collections.sort(l);
		return l;
	}
}
