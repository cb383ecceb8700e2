package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.SeatCellGenerator;
import com.fendevan.storeapp.SeatCellHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.widget.GridLayout;

import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.http.HttpResult;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.stub.ApiStandIn;
import com.fendevan.storeapp.stub.Seed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * The seating rules the seat jobs rest on, on the tables of the stand-in's store 1001 (大廳 A1 2,
 * A2 4, A3 4, A4 6; 包廂 V1 12) as B1 hands them to the app, with bookings in the app's database:
 * which bookings take a table at a time (overlap), which tables a party size gets (capacity), and
 * which table solutions StoreAppSeatManagement offers (solution choice).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeatsRulesTest {
	private static final String A1 = "大廳|A1", A2 = "大廳|A2", A3 = "大廳|A3", A4 = "大廳|A4";

	private Activity activity;
	private ApiStandIn api;
	private StoreAppCustomInfo store;
	private StoreAppSeatManagement seats;
	private Calendar cRef;
	private int iOrderNo = 0;

	@Before
	public void setUp() throws Exception {
		AppHarness.endProcess();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(activity, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		Robolectric.setupContentProvider(StoreAppContentProvider.class, activity.getPackageName() + ".provider");
		api = new ApiStandIn(Seed.load((String) null), new URL(StoreAppConfig.getOinCertURL()).getPort());
		api.start();
		String strToken = post(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(activity, "owner@store.example", "demo1234")).staffAppLogin.str3;
		store = post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("1001", strToken)).ilhmStoreAppCustomInfo.get("1001");
		seats = store.mSeatManagement;
		// a day ahead, 12:00 at the store (the whole day's bookings are loaded)
		cRef = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		cRef.add(Calendar.DAY_OF_MONTH, 2);
		cRef.set(Calendar.HOUR_OF_DAY, 12);
		cRef.set(Calendar.MINUTE, 0);
		cRef.set(Calendar.SECOND, 0);
		cRef.set(Calendar.MILLISECOND, 0);
	}

	@After
	public void tearDown() {
		api.stop();
	}

	private OinJsonResponse post(String strUrl, String strBody) throws Exception {
		HttpResult<String> result = HttpUtils.getInstance().postJson(strUrl, strBody);
		assertEquals(200, result.getCode());
		OinJsonResponse r = JsonParserFactory.parseJsonResponse(activity, result.getValue());
		assertTrue(r.bResult);
		return r;
	}

	/** A 90-minute booking of the store, due iMinutes after the reference, on the given tables. */
	private StoreAppOrder booking(OrderState state, int iMinutes, int iPeople, String... tables) {
		StoreAppOrder order = new StoreAppOrder();
		order.orderId = "seat-rule-" + (++iOrderNo);
		order.strStoreId = "1001";
		order.orderState = state;
		order.eOrderFrom = EnumOrderFrom.StoreSelf;
		order.eOrderBookingType = EnumOrderBookingType.OnlyBooking;
		order.setTimeZone(cRef.getTimeZone());
		order.cDueDate = (Calendar) cRef.clone();
		order.cDueDate.add(Calendar.MINUTE, iMinutes);
		order.iTotalPeople = iPeople;
		order.iBookingLotTime = 90;
		for (String strTable : tables) {
			IntHolder ih = new IntHolder();
			ih.arInteger[0] = iPeople;
			ih.arInteger[1] = iPeople;
			order.ilhmTables.put(strTable, ih);
		}
		return order;
	}

	/** What the seat screen does for a party at the reference time: process it and load the day. */
	private void seatParty(int iPeople) {
		seats.setNowProcessingOrder(booking(OrderState.Reserved, 0, iPeople));
		seats.setReferenceDateSync((Calendar) cRef.clone(), store);
	}

	private static HashSet<String> ids(TableSolutionSortingByTime solution) {
		HashSet<String> hs = new HashSet<String>();
		for (StoreAppSeatInfo table : solution.alTables)
			hs.add(table.getGlobalId());
		return hs;
	}

	private static HashSet<String> ids(String... tables) {
		HashSet<String> hs = new HashSet<String>();
		for (String strTable : tables)
			hs.add(strTable);
		return hs;
	}

	@Test
	public void overlappingBookingsTakeTheirTableAndBackToBackOnesDoNot() {
		// A2: booked at 13:00, inside the new party's 12:00-13:30 stay; A3: booked 10:30-12:00
		StoreAppDBUtils.insertOrderDB(activity, booking(OrderState.Reserved, 60, 4, A2));
		StoreAppDBUtils.insertOrderDB(activity, booking(OrderState.Reserved, -90, 4, A3));
		// a cancelled booking on A1 holds nothing
		StoreAppDBUtils.insertOrderDB(activity, booking(OrderState.Canceled, 0, 2, A1));
		seatParty(4);

		assertEquals(0, seats.searchItem(A2).getRemainSeats(cRef, 90));
		assertTrue(seats.searchItem(A2).isOccupied(cRef, 90));
		assertEquals(4, seats.searchItem(A3).getRemainSeats(cRef, 90));
		assertFalse(seats.searchItem(A3).isOccupied(cRef, 90));
		assertEquals(2, seats.searchItem(A1).getRemainSeats(cRef, 90));
		assertTrue(seats.getOccupiedStatus().containsKey(A2));

		// the suggestion the seat screen takes (one spare seat allowed): A3 now, A2 only after 14:30
		ArrayList<TableSolutionSortingByTime> solutions = seats.getSortbyPeopleAndParameter(4, 1, 0);
		assertEquals(ids(A3), ids(solutions.get(0)));
		assertTrue(solutions.get(0).iWaitingTime < 10);
		for (TableSolutionSortingByTime solution : solutions) {
			if (ids(solution).contains(A2))
				assertEquals(150, solution.iWaitingTime.intValue());
		}
	}

	@Test
	public void aPartyIsOfferedOnlyTablesThatFitIt() {
		seatParty(5);
		// five people: the six-seat A4, not the two four-seat tables nor the box of twelve
		ArrayList<TableSolutionSortingByTime> solutions = seats.getSortbyPeopleAndParameter(5, 1, 0);
		assertEquals(1, solutions.size());
		assertEquals(ids(A4), ids(solutions.get(0)));

		// three people: a four-seat table; two people: A1 first
		for (TableSolutionSortingByTime solution : seats.getSortbyPeopleAndParameter(3, 1, 0))
			assertEquals(4, solution.getTotalSeats());
		assertEquals(ids(A1), ids(seats.getSortbyPeopleAndParameter(2, 1, 0).get(0)));
		// thirteen people fit no table and no joined tables
		assertEquals(0, seats.getSortbyPeopleAndParameter(13, 1, 0).size());
	}

	@Test
	public void joinedTableSolutionsHoldExactlyTheTablesThatSeatTheParty() {
		// A1, A2 and A4 may be joined; A4 is still taken until 12:10
		HashMap<String, Calendar> hmA1 = new HashMap<String, Calendar>(), hmA2 = new HashMap<String, Calendar>(), hmA4 = new HashMap<String, Calendar>();
		hmA1.put(A2, cRef); hmA1.put(A4, cRef);
		hmA2.put(A1, cRef); hmA2.put(A4, cRef);
		hmA4.put(A1, cRef); hmA4.put(A2, cRef);
		seats.hmTableGroup.put(A1, hmA1);
		seats.hmTableGroup.put(A2, hmA2);
		seats.hmTableGroup.put(A4, hmA4);
		StoreAppDBUtils.insertOrderDB(activity, booking(OrderState.Reserved, -80, 6, A4));
		seatParty(10);

		ArrayList<TableSolutionSortingByTime> solutions = seats.getSortbyPeopleAndParameter(10, 0, 0);
		assertEquals(1, solutions.size());
		// A2 and A4 seat ten; A1 tried on the way (2 + 4 + 6 = 12) is not part of it
		assertEquals(ids(A2, A4), ids(solutions.get(0)));
		assertEquals(10, solutions.get(0).getTotalSeats());
		assertEquals(10, solutions.get(0).iWaitingTime.intValue());
		assertNotNull(seats.searchItem(A4));
	}

	@Test
	public void aLargePartyIsNotGivenJoinedTablesShortOfItsSeats() {
		// A1 joins A2 and A3, A2 joins A1, A3 and A4: A2's group reaches A3 again, A4 only through A2
		HashMap<String, Calendar> hmA1 = new HashMap<String, Calendar>(), hmA2 = new HashMap<String, Calendar>(),
				hmA3 = new HashMap<String, Calendar>(), hmA4 = new HashMap<String, Calendar>();
		hmA1.put(A2, cRef); hmA1.put(A3, cRef);
		hmA2.put(A1, cRef); hmA2.put(A3, cRef); hmA2.put(A4, cRef);
		hmA3.put(A1, cRef); hmA3.put(A2, cRef);
		hmA4.put(A2, cRef);
		seats.hmTableGroup.put(A1, hmA1);
		seats.hmTableGroup.put(A2, hmA2);
		seats.hmTableGroup.put(A3, hmA3);
		seats.hmTableGroup.put(A4, hmA4);
		StoreAppOrder party = booking(OrderState.Reserved, 0, 18);
		StoreAppDBUtils.insertOrderDB(activity, party);
		seatParty(18);

		// the joined tables seat 16: the auto-arrange gives the party of 18 no tables, not a short plan
		StoreAppSeatManagement.AutoTableSolution plan = seats.calcIsOverChosen(false);
		int iSeats = 0;
		for (java.util.Map.Entry<StoreAppOrder, ArrayList<StoreAppSeatInfo>> entry : plan.hmOrderSeats.entrySet())
			if (entry.getKey().orderId.equals(party.orderId))
				for (StoreAppSeatInfo table : entry.getValue())
					iSeats += table.iSeats;
		assertEquals(0, iSeats);
		boolean bNoSolution = false;
		for (StoreAppOrder order : plan.alNoSolutionOrder)
			bNoSolution |= order.orderId.equals(party.orderId);
		assertTrue(bNoSolution);
	}

	@Test
	public void aBookingsTableThatIsNoLongerLaidOutIsMarkedAndUnmarkedWithoutHarm() {
		seatParty(4);
		// a tap on a booking marks all its tables, one of them since removed; the next tap unmarks them
		String strGone = "大廳|Z9";
		seats.markTable(A2);
		seats.markTable(strGone);
		assertTrue(seats.isTableChoosed(A2));
		assertFalse(seats.isTableChoosed(strGone));
		seats.unMarkTable(A2);
		seats.unMarkTable(strGone);
		assertFalse(seats.isTableChoosed(A2));
	}

	@Test
	public void aSeatCellPreviewOfTheBookingBeingMovedLeavesTheSeatsStoredBookingAlone() {
		// a party of 4 booked on A2 at 13:00, being moved in the seat screen to 12:30 for 2 under another name
		StoreAppOrder booked = booking(OrderState.Reserved, 60, 4, A2);
		StoreAppDBUtils.insertOrderDB(activity, booked);
		StoreAppOrder moved = booking(OrderState.Reserved, 30, 2, A2);
		moved.orderId = booked.orderId;
		moved.mReceiver = new StoreAppGeneralUserInfo(EnumContactType.RECEIVER);
		moved.mReceiver.strName = "李";
		seats.setNowProcessingOrder(moved);
		seats.setReferenceDateSync((Calendar) cRef.clone(), store);
		SeatCellGenerator.Params params = new SeatCellGenerator.Params();
		params.bScheduleMode = true;
		GridLayout grid = new GridLayout(activity);
		SeatCellGenerator.GenerateSeatsOrderMode(activity, grid, seats, params);

		// A2's cell previews the move; the booking A2 holds keeps its own time, size and contact
		SeatCellHolder cell = null;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((SeatCellHolder) grid.getChildAt(i).getTag()).seatInfo.getGlobalId().equals(A2))
				cell = (SeatCellHolder) grid.getChildAt(i).getTag();
		assertEquals("2 / 4", cell.tv_totalpeople0.getText().toString());
		assertEquals("李", cell.tv_cell_issuer0.getText().toString());
		StoreAppOrder stored = seats.searchItem(A2).alOrders.get(0);
		assertEquals(4, stored.iTotalPeople);
		assertEquals(booked.cDueDate.getTimeInMillis(), stored.cDueDate.getTimeInMillis());
		assertEquals("", stored.mReceiver.strName);
	}
}
