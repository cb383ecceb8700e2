package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.WDAppWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WDWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.http.HttpResult;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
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
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The rules the store-settings jobs rest on, with the app's own request builders (K4b, K4e, K5b)
 * and B1 reader against the API stand-in: what a saved setting gives back after the reload, how
 * the reloaded hours and special dates decide a day, what a refused table list answers, and how
 * the saved auto accept / done rules move the bookings (StoreAppDBUtils.forceOrderState).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreConfigRulesTest {
	/**
	 * Fixed offset used by nextDay, booking and the in-memory tests, so that every day step and
	 * due time in this class is counted in the same zone.
	 */
	private static final TimeZone TZ = TimeZone.getTimeZone("GMT+08:00");

	private Activity activity;
	private ApiStandIn api;
	/**
	 * Set once in setUp from the login response; b1, saveAutoRule and the K4b/K5b posts all send
	 * it.
	 */
	private String strToken;

	/**
	 * The order matters: the process state is reset first, then the activity is built and its
	 * content resolver gets a fixed ANDROID_ID before StoreAppConfig is initialised, and the
	 * content provider is registered under the package name plus ".provider" before any
	 * StoreAppDBUtils call.
	 */
	@Before
	public void setUp() throws Exception {
		AppHarness.endProcess();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(activity, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		Robolectric.setupContentProvider(StoreAppContentProvider.class, activity.getPackageName() + ".provider");
		api = new ApiStandIn(Seed.load((String) null), new URL(StoreAppConfig.getOinCertURL()).getPort());
		api.start();
		// The third string of the login reply is kept as the token; login is the only call here
		// that reads a reply without first checking bResult.
		strToken = post(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(activity, "owner@store.example", "demo1234")).staffAppLogin.str3;
	}

	@After
	public void tearDown() {
		api.stop();
	}

	/**
	 * Only the HTTP 200 is asserted. bResult is left to the caller, so the refused-table test can
	 * inspect a failed reply.
	 */
	private OinJsonResponse post(String strUrl, String strBody) throws Exception {
		HttpResult<String> result = HttpUtils.getInstance().postJson(strUrl, strBody);
		assertEquals(200, result.getCode());
		return JsonParserFactory.parseJsonResponse(activity, result.getValue());
	}

	/**
	 * Every call posts a new B1 and parses a new store object. Tests call it again after a save so
	 * that they check what the server sent back, not the object they edited.
	 */
	private StoreAppCustomInfo b1() throws Exception {
		OinJsonResponse r = post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("1001", strToken));
		assertTrue(r.bResult);
		return r.ilhmStoreAppCustomInfo.get("1001");
	}

	/**
	 * Returns the first weekly filter for the weekday. If none exists it throws an AssertionError,
	 * so the test fails with a message instead of a null pointer.
	 */
	private static WDWeeklyFilter weekly(StoreAppCustomInfo store, int iWeekDay) {
		for (IWorkdayJudgement j : store.workdayFilter.getAlWorkDayFilter())
			if (j instanceof WDWeeklyFilter && ((WDWeeklyFilter) j).getWeekDay() == iWeekDay)
				return (WDWeeklyFilter) j;
		throw new AssertionError("no weekday " + iWeekDay);
	}

	/**
	 * Formats only the hour and minute as zero-padded 24-hour time, for example 9:05 becomes
	 * "09:05", so comparisons ignore the date.
	 */
	private static String hhmm(Calendar cal) {
		return String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}

	/** The next given weekday (Calendar.SUNDAY..) at least a week ahead, 12:30 at the store. */
	private static Calendar nextDay(int iWeekDay) {
		Calendar cal = Calendar.getInstance(TZ);
		// Jumping a week first and then stepping up to six days gives a date 7 to 13 days ahead.
		// For example, asking for Tuesday on a Tuesday gives 7 days, and asking on a Wednesday
		// gives 13.
		cal.add(Calendar.DAY_OF_MONTH, 7);
		while (cal.get(Calendar.DAY_OF_WEEK) != iWeekDay)
			cal.add(Calendar.DAY_OF_MONTH, 1);
		// The time is set after the day search, so the chosen day is not affected by it; the
		// result is 12:30 in TZ.
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	@Test
	public void savedHoursAndHolidayComeBackAndDecideTheDay() throws Exception {
		StoreAppCustomInfo store = b1();
		// Tuesday opens at 12:15 instead of 11:30 (end kept at 14:30), as the Step3 picker sets it
		WDWeeklyFilter tuesday = weekly(store, Calendar.TUESDAY);
		// Only the first Tuesday shift is edited, and only its start, so its end is expected to
		// come back as 14:30.
		tuesday.getOpenHours().get(0).setStartTime(StoreAppUtils.getCalendarFromStr("12:15", store.timeZone));
		// a closed holiday on the Tuesday after next, as SpecialDateStep2 adds it
		Calendar cHoliday = nextDay(Calendar.TUESDAY);
		ArrayList<StoreOpenHours> alHours = new ArrayList<StoreOpenHours>();
		// The holiday still carries hours of 11:00 for 179 minutes (ending 13:59), even though the
		// day is marked closed just below.
		alHours.add(new StoreOpenHours(StoreAppUtils.getCalendarFromStr("11:00", store.timeZone), (int) TimeUnit.MINUTES.toMillis(179), EnumYesNo.YES));
		WDDayFilter holiday = new WDDayFilter(cHoliday, cHoliday, alHours, "店休", "");
		holiday.setIsOpen(false);
		holiday.iPeriodMinutes = 30;
		store.workdayFilter.getAlWorkDayFilter().add(holiday);
		// K4b posts the store's whole workday filter list, including the weekly edit and the added
		// holiday.
		assertTrue(post(StoreAppConfig.getOinUpsertBookingHoursURL(), JsonGenerator.K4b(strToken, store)).bResult);

		StoreAppCustomInfo again = b1();
		StoreOpenHours shift = weekly(again, Calendar.TUESDAY).getOpenHours().get(0);
		assertEquals("12:15", hhmm(shift.getStartTime()));
		assertEquals("14:30", hhmm(shift.getEndTime()));
		WDDayFilter kept = null;
		// Keeps the last day filter in the reloaded list; the assertions below treat it as the
		// saved holiday.
		for (IWorkdayJudgement j : again.workdayFilter.getAlWorkDayFilter())
			if (j instanceof WDDayFilter)
				kept = (WDDayFilter) j;
		assertNotNull(kept);
		assertEquals("店休", kept.getDisplayName());
		assertFalse(kept.getIsOpen());

		// the day screens ask the filter: the holiday is closed, the Tuesday after it opens at 12:15
		WorkdayFilter onHoliday = again.workdayFilter.DayJudge(cHoliday);
		// DayJudge on the holiday gives back a filter whose first entry is the saved day filter,
		// and since that filter is closed the day is closed.
		assertEquals(kept, onHoliday.getAlWorkDayFilter().get(0));
		assertFalse(onHoliday.isOpen());
		Calendar cWeekAfter = (Calendar) cHoliday.clone();
		cWeekAfter.add(Calendar.DAY_OF_MONTH, 7);
		// cWeekAfter still has 12:30 from nextDay, which falls inside the moved 12:15 to 14:30
		// shift.
		assertTrue(again.workdayFilter.DayJudge(cWeekAfter).isOpen());
		assertNotNull(again.workdayFilter.DateTimeJudge(cWeekAfter));
		cWeekAfter.set(Calendar.HOUR_OF_DAY, 11);
		cWeekAfter.set(Calendar.MINUTE, 45);
		// 11:45 lay inside the old 11:30 start but is before the saved 12:15 start, so no opening
		// is expected.
		assertNull(again.workdayFilter.DateTimeJudge(cWeekAfter));
	}

	@Test
	public void newTableComesBackAndAnEmptyTableNameIsRefusedWithItsMessage() throws Exception {
		StoreAppCustomInfo store = b1();
		ArrayList<StoreAppSeatInfo> alArea = new ArrayList<StoreAppSeatInfo>();
		// The areas are collected from a clone of the seat management, and the new table is added
		// to the first of them before the whole list is sent with K5b.
		for (StoreAppSeatInfo area : store.mSeatManagement.clone().getTopLevelItems().values())
			alArea.add(area);
		// a 6-seat private room A5 in 大廳, as the table screen's add button makes it
		StoreAppSeatInfo hall = alArea.get(0);
		StoreAppSeatInfo table = new StoreAppSeatInfo("1001", EnumSeatLevel.TABLE, "A5", 6, 90, EnumYesNo.NO, store.timeZone);
		table.isBox = EnumYesNo.YES;
		hall.ilhmItems.put("new", table);
		assertTrue(post(StoreAppConfig.getOinUpdateTableInfoURL(), JsonGenerator.K5b(strToken, "1001", alArea)).bResult);

		// Tables are looked up by area name and table id joined with "|".
		StoreAppSeatInfo a5 = b1().mSeatManagement.searchItem("大廳|A5");
		assertNotNull(a5);
		assertEquals(6, a5.iSeats);
		assertEquals(EnumYesNo.YES, a5.isBox);

		// a table left without a name: the server refuses it and the screen shows the code's text
		table.strId = "";
		OinJsonResponse r = post(StoreAppConfig.getOinUpdateTableInfoURL(), JsonGenerator.K5b(strToken, "1001", alArea));
		assertFalse(r.bResult);
		assertEquals("座位設定上傳失敗", EnumErrorCode.parse(r.errorCode).getLocalizedString(activity));
		// After the refused upload, B1 still returns A5 from the earlier successful save.
		assertNotNull(b1().mSeatManagement.searchItem("大廳|A5"));
	}

	@Test
	public void closedHoursAfterAnOpeningAreNotBookable() throws Exception {
		StoreAppCustomInfo store = b1();
		// open 11:00-14:00, then closed 14:20-17:00: 20 minutes apart, close enough to be joined
		ArrayList<StoreOpenHours> alHours = new ArrayList<StoreOpenHours>();
		// 180 minutes from 11:00 gives an open shift of 11:00 to 14:00; the next entry runs 14:20
		// plus 160 minutes, to 17:00, and is marked not open.
		alHours.add(new StoreOpenHours(StoreAppUtils.getCalendarFromStr("11:00", store.timeZone), (int) TimeUnit.MINUTES.toMillis(180), EnumYesNo.YES));
		alHours.add(new StoreOpenHours(StoreAppUtils.getCalendarFromStr("14:20", store.timeZone), (int) TimeUnit.MINUTES.toMillis(160), EnumYesNo.NO));
		ArrayList<StoreOpenHours> tuesday = weekly(store, Calendar.TUESDAY).getOpenHours();
		// The list returned by getOpenHours is cleared and refilled in place, so the Tuesday
		// filter itself now holds these two entries. Nothing is posted, so this test judges only
		// the local filters.
		tuesday.clear();
		tuesday.addAll(alHours);
		// the same hours on a special date, the Tuesday after
		Calendar cTuesday = nextDay(Calendar.TUESDAY);
		Calendar cSpecial = (Calendar) cTuesday.clone();
		cSpecial.add(Calendar.DAY_OF_MONTH, 7);
		// The same hours list is also given to a special date one week after, so the loop checks
		// the weekly path and the special-date path with identical hours.
		store.workdayFilter.getAlWorkDayFilter().add(new WDDayFilter(cSpecial, cSpecial, alHours, "特別營業", ""));

		for (Calendar cDay : new Calendar[] {cTuesday, cSpecial}) {
			// a 15:00 booking falls in the closed hours; a 12:00 one gets the lunch opening only
			cDay.set(Calendar.HOUR_OF_DAY, 15);
			cDay.set(Calendar.MINUTE, 0);
			StoreOpenHours at3pm = store.workdayFilter.DateTimeJudge(cDay);
			assertNull("15:00 on the " + (cDay == cTuesday ? "Tuesday" : "special date") + " judged open " + (at3pm == null ? "" : hhmm(at3pm.getStartTime()) + "-" + hhmm(at3pm.getEndTime())), at3pm);
			// The minute is still 0, so this checks 12:00, which should fall in the lunch shift
			// ending at 14:00.
			cDay.set(Calendar.HOUR_OF_DAY, 12);
			assertEquals("14:00", hhmm(store.workdayFilter.DateTimeJudge(cDay).getEndTime()));
		}
	}

	@Test
	public void savedOvernightSpecialDateIsOpenAfterMidnightOnItsSecondDay() throws Exception {
		StoreAppCustomInfo store = b1();
		// a special date over two days, open 22:00 for 4 hours each night
		Calendar cDay1 = nextDay(Calendar.WEDNESDAY);
		Calendar cDay2 = (Calendar) cDay1.clone();
		cDay2.add(Calendar.DAY_OF_MONTH, 1);
		ArrayList<StoreOpenHours> alHours = new ArrayList<StoreOpenHours>();
		// 22:00 plus 4 hours ends at 02:00 the next morning, so each night's opening crosses
		// midnight.
		alHours.add(new StoreOpenHours(StoreAppUtils.getCalendarFromStr("22:00", store.timeZone), (int) TimeUnit.HOURS.toMillis(4), EnumYesNo.YES));
		// One special-date filter covers both calendar days, from cDay1 to cDay2.
		WDDayFilter nights = new WDDayFilter(cDay1, cDay2, alHours, "跨夜營業", "");
		nights.iPeriodMinutes = 30;
		store.workdayFilter.getAlWorkDayFilter().add(nights);
		assertTrue(post(StoreAppConfig.getOinUpsertBookingHoursURL(), JsonGenerator.K4b(strToken, store)).bResult);

		// 01:00 on the second day still belongs to the first night's opening
		Calendar cAt1am = (Calendar) cDay2.clone();
		cAt1am.set(Calendar.HOUR_OF_DAY, 1);
		cAt1am.set(Calendar.MINUTE, 0);
		StoreOpenHours open = b1().workdayFilter.DateTimeJudge(cAt1am);
		assertNotNull("01:00 on the second day judged closed", open);
		assertEquals("22:00", hhmm(open.getStartTime()));
	}

	@Test
	public void savedClosedBlocksInAShortGapEndBeforeTheNextOpening() throws Exception {
		StoreAppCustomInfo store = b1();
		// Tuesday 11:30-14:30 and dinner moved to 15:00, as the Step3 picker sets it: a 30-minute gap
		weekly(store, Calendar.TUESDAY).getOpenHours().get(1).setStartTime(StoreAppUtils.getCalendarFromStr("15:00", store.timeZone));
		// saving the hours rebuilds the app hours and sends both (ProcessOinUpsertBookingHours)
		store.refreshAppOpenHours();
		assertTrue(post(StoreAppConfig.getOinUpsertBookingHoursURL(), JsonGenerator.K4b(strToken, store)).bResult);

		WDAppWeeklyFilter tuesday = null;
		for (IWorkdayJudgement j : b1().appWorkdayFilter.getAlWorkDayFilter())
			if (j instanceof WDAppWeeklyFilter && ((WDAppWeeklyFilter) j).getWeekDay() == Calendar.TUESDAY)
				tuesday = (WDAppWeeklyFilter) j;
		assertNotNull(tuesday);
		Calendar cGap = StoreAppUtils.getCalendarFromStr("14:30", store.timeZone);
		Calendar cDinner = StoreAppUtils.getCalendarFromStr("15:00", store.timeZone);
		List<StoreOpenHours> alGap = new ArrayList<StoreOpenHours>();
		StringBuilder sbBlocks = new StringBuilder();
		// Collects the not-open entries that start at or after 14:30 and before 15:00, recording
		// each as start-end for the failure message.
		for (StoreOpenHours h : tuesday.getOpenHours())
			if (h.getIsOpen() == EnumYesNo.NO && !h.getStartTime().before(cGap) && h.getStartTime().before(cDinner)) {
				alGap.add(h);
				sbBlocks.append(' ').append(hhmm(h.getStartTime())).append('-').append(hhmm(h.getEndTime()));
			}
		// Exactly three closed blocks are expected in the gap, and each must end strictly before
		// 15:00.
		assertEquals("closed blocks in the gap:" + sbBlocks, 3, alGap.size());
		for (StoreOpenHours h : alGap)
			assertTrue("closed blocks in the gap:" + sbBlocks, h.getEndTime().before(cDinner));
	}

	/** A booking of store 1001 due iMinutes from now, in the given state. */
	private StoreAppOrder booking(String strId, OrderState state, int iMinutes) {
		// The order is written to the database straight away, due iMinutes after the
		// server-corrected current time, for 2 people with a 60-minute stay and no tables.
		StoreAppOrder order = new StoreAppOrder();
		order.orderId = strId;
		order.strStoreId = "1001";
		order.orderState = state;
		order.eOrderFrom = EnumOrderFrom.StoreSelf;
		order.eOrderBookingType = EnumOrderBookingType.OnlyBooking;
		order.setTimeZone(TZ);
		order.cDueDate = StoreAppUtils.getSIPServerCorrectedNow(TZ);
		order.cDueDate.add(Calendar.MINUTE, iMinutes);
		order.iTotalPeople = 2;
		order.iBookingLotTime = 60;
		StoreAppDBUtils.insertOrderDB(activity, order);
		return order;
	}

	private OrderState stateOf(String strId) {
		// Reads the order back from the database, so it reflects what forceOrderState wrote.
		return StoreAppDBUtils.getOrderFromOrderDB(activity, strId, null).orderState;
	}

	/**
	 * Sets the four auto-rule fields on the given store object and saves them with K4e; readers
	 * must fetch B1 again to see the saved values.
	 */
	private void saveAutoRule(StoreAppCustomInfo store, int iAcceptType, int iAcceptMinutes, int iDoneType, int iDoneMinutes) throws Exception {
		store.iAutoAcceptType = iAcceptType;
		store.iAutoAcceptMinutes = iAcceptMinutes;
		store.iAutoDoneType = iDoneType;
		store.iAutoDoneMinutes = iDoneMinutes;
		assertTrue(post(StoreAppConfig.getOinApiK4eURL(), JsonGenerator.K4e(strToken, store)).bResult);
	}

	private void runRules() throws Exception {
		// The map holds a store read fresh from B1, so forceOrderState applies the saved rules,
		// not the locally edited object.
		IndexLinkedHashMap<String, StoreAppCustomInfo> ilhm = new IndexLinkedHashMap<String, StoreAppCustomInfo>();
		ilhm.put("1001", b1());
		StoreAppDBUtils.forceOrderState(activity, ilhm);
	}

	@Test
	public void savedAutoRulesAcceptCancelAndCloseLateBookings() throws Exception {
		StoreAppCustomInfo store = b1();
		assertEquals(0, store.iAutoAcceptType);
		// accept 15 minutes after the due time, done 10 minutes after the stay
		saveAutoRule(store, 1, 15, 1, 10);
		StoreAppCustomInfo again = b1();
		assertEquals(1, again.iAutoAcceptType);
		assertEquals(15, again.iAutoAcceptMinutes);
		assertEquals(1, again.iAutoDoneType);
		assertEquals(10, again.iAutoDoneMinutes);

		// Accept 15 minutes after the due time: "late" is 20 minutes past due, so it becomes
		// Accepted, while "ontime" at 10 minutes stays Reserved.
		booking("late", OrderState.Reserved, -20);
		booking("ontime", OrderState.Reserved, -10);
		// Done 10 minutes after a 60-minute stay: "seated" was due 80 minutes ago, so its stay
		// ended 20 minutes ago and it becomes Done. "staying" was due 60 minutes ago, so its stay
		// ends now and it stays Accepted.
		booking("seated", OrderState.Accepted, -80);
		booking("staying", OrderState.Accepted, -60);
		runRules();
		assertEquals(OrderState.Accepted, stateOf("late"));
		assertEquals(OrderState.Reserved, stateOf("ontime"));
		assertEquals(OrderState.Done, stateOf("seated"));
		assertEquals(OrderState.Accepted, stateOf("staying"));

		// type 2 cancels the late ones instead; no done rule
		saveAutoRule(store, 2, 5, 0, 0);
		booking("noshow", OrderState.Reserved, -10);
		booking("staying2", OrderState.Accepted, -120);
		runRules();
		assertEquals(OrderState.Canceled, stateOf("noshow"));
		assertEquals(OrderState.Accepted, stateOf("staying2"));
	}

	@Test
	public void optionPromotionPriceHoldsOnlyInsideItsWindow() {
		StoreAppMenuItemOption option = new StoreAppMenuItemOption();
		option.ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, 120d);
		option.ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.PROMOTION, 80d);
		Calendar day = Calendar.getInstance(TZ);
		// The promotion window runs from 10 days ago to 5 days ago, so today is past its end and
		// the normal price of 120 applies.
		day.add(Calendar.DAY_OF_MONTH, -10);
		option.dtPromoDate.dtStartDateTime = (Calendar) day.clone();
		day.add(Calendar.DAY_OF_MONTH, 5);
		option.dtPromoDate.dtEndDateTime = (Calendar) day.clone();
		// ended five days ago: the normal price again
		assertEquals(120d, option.getOptionPrize(), 0);
		// The end day minus 2 is 7 days ago, inside the window; minus 4 more is 11 days ago,
		// before the start.
		day.add(Calendar.DAY_OF_MONTH, -2);
		assertTrue(option.JudgeUsePromoPrize(day));
		day.add(Calendar.DAY_OF_MONTH, -4);
		assertFalse(option.JudgeUsePromoPrize(day));
	}

	@Test
	public void weeklyHoursCopyKeepsItsCapacitySettings() {
		ArrayList<StoreOpenHours> hours = new ArrayList<StoreOpenHours>();
		hours.add(new StoreOpenHours(StoreAppUtils.getCalendarFromStr("11:00", TZ), (int) TimeUnit.HOURS.toMillis(3), EnumYesNo.YES));
		// The capacity fields are set after construction, so the clone has to carry all six of
		// them over. The Wednesday filter below is checked only for iMaxPeople.
		WDAppWeeklyFilter tuesday = new WDAppWeeklyFilter(Calendar.TUESDAY, TZ, hours);
		tuesday.iStandardDurationMinutes = 90;
		tuesday.iBufferMinutes = 15;
		tuesday.iBoxDurationMinutes = 120;
		tuesday.iPeriodMinutes = 30;
		tuesday.iMaxPeople = 40;
		tuesday.iMaxOrder = 12;
		WDAppWeeklyFilter copy = tuesday.clone();
		assertEquals(90, copy.iStandardDurationMinutes);
		assertEquals(15, copy.iBufferMinutes);
		assertEquals(120, copy.iBoxDurationMinutes);
		assertEquals(30, copy.iPeriodMinutes);
		assertEquals(40, copy.iMaxPeople);
		assertEquals(12, copy.iMaxOrder);
		WDWeeklyFilter wednesday = new WDWeeklyFilter(Calendar.WEDNESDAY, TZ, hours);
		wednesday.iMaxPeople = 40;
		assertEquals(40, wednesday.clone().iMaxPeople);
	}
}
