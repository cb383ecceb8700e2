/*
 * Drives the store-settings screens end to end through AppHarness: setUp starts the app and logs
 * in as the owner, and each test opens a row of the settings list from the home page, edits
 * through taps on the screen, and saves. Results are checked twice, in the seed map the API keeps
 * (kept) and in the store object the app holds after the home page reloads it (store,
 * waitForReload), with each reload detected by object identity against a copy taken first.
 * waitForNext follows the screen started from a given one, and back returns a finished screen's
 * place to the one under it.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreManagerHomePageActivity;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.WDAppWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WDWeeklyFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The store-settings jobs from the start (launcher, login as the owner, home page's store-settings
 * button) through the app's own screens against the stand-ins: each change is sent, kept by the
 * API stand-in, and back in the app's store after the home page's B1 reload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreConfigJobsTest {
	/**
	 * The home page from the login; every openSetting starts from it.
	 */
	private Activity home;
	/** The store-settings list, under the setting's screen. */
	private Activity config;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		home = AppHarness.loginAs("owner@store.example", "demo1234");
		// The login must land on the home page, because openSetting clicks its store-settings
		// button.
		assertTrue(home instanceof StoreManagerHomePageActivity);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	private static StoreAppCustomInfo store() {
		// The store object the app holds now; a reload replaces it, which is how tests tell it
		// from a copy taken earlier.
		return StoreAppCustomInfoProcessEngine.GetInstance(AppHarness.app()).mStoreAppCustomInfo;
	}

	private static Map<String, Object> kept() {
		// Read at each call, so it reflects every save the API has already kept.
		return AppHarness.seed().store("1001");
	}

	/** Home page → store settings → row iRow of the settings list; returns the row's screen. */
	private Activity openSetting(int iRow) throws Exception {
		// Also keeps the settings list in config, which a later back needs to return to it.
		AppHarness.click(home, R.id.smh_fl_fn2);
		config = AppHarness.waitForNext(home);
		AppHarness.print(config);
		tapRow(config, R.id.rv_list, iRow);
		Activity screen = AppHarness.waitForNext(config);
		AppHarness.print(screen);
		return screen;
	}

	/** The row view at the adapter position, scrolled into view (the list, and the page where it scrolls). */
	private static View row(Activity a, int rvId, int position) throws Exception {
		RecyclerView rv = (RecyclerView) a.findViewById(rvId);
		// Scrolls first because findViewByPosition returns only rows the layout manager has laid
		// out; the idle lets that layout happen.
		rv.scrollToPosition(position);
		AppHarness.idle(100);
		View v = rv.getLayoutManager().findViewByPosition(position);
		assertNotNull("no row " + position, v);
		// Then asks the parents to bring the whole row on screen, for a list inside a scrolling
		// page, so the tap lands on it.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		AppHarness.idle(100);
		return v;
	}

	/** A finger's tap on the row. */
	private static void tapRow(Activity a, int rvId, int position) throws Exception {
		AppHarness.tapOnScreen(row(a, rvId, position));
	}

	/** A finger's tap on the control in the row. */
	private static void clickIn(View parent, int id) {
		View v = parent.findViewById(id);
		// A disabled control fails here instead of the tap being silently ignored.
		assertTrue(v.isEnabled());
		AppHarness.tapOnScreen(v);
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/** The options of the picker dialog shown under the tag. */
	private static ListView picker(Activity a, String strTag) {
		DialogFragment df = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(strTag);
		assertNotNull("no " + strTag, df);
		// The picker must already be open: its fragment is found by tag and the options list is
		// read from the fragment's dialog.
		return (ListView) df.getDialog().findViewById(R.id.lv_options);
	}

	private static List<String> options(ListView lv) {
		List<String> al = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			al.add(String.valueOf(lv.getAdapter().getItem(i)));
		return al;
	}

	/** The option scrolled to the top of the picker's list and tapped. */
	private static void pick(Activity a, String strTag, String strValue) throws Exception {
		ListView lv = picker(a, strTag);
		int i = options(lv).indexOf(strValue);
		assertTrue(strValue + " not offered: " + options(lv), i >= 0);
		// setSelection scrolls the option into the list; its child index is then i less the first
		// visible position, e.g. option 30 with 28 first visible is child 2.
		lv.setSelection(i);
		AppHarness.idle(100);
		AppHarness.tapOnScreen(lv.getChildAt(i - lv.getFirstVisiblePosition()));
		AppHarness.idle(300);
	}

	/** Lets time pass until the app's store (after the home page's reload) holds the change. */
	private static void waitForReload(String what, final Callable<Boolean> condition) throws Exception {
		AppHarness.waitFor(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Checks that a store exists before the condition reads it.
				return store() != null && condition.call();
			}
		});
	}

	private static WDWeeklyFilter weekly(StoreAppCustomInfo store, int iWeekDay) {
		// Only weekly entries match the Calendar weekday constant; special dates and other filter
		// types are skipped.
		for (IWorkdayJudgement j : store.workdayFilter.getAlWorkDayFilter())
			if (j instanceof WDWeeklyFilter && ((WDWeeklyFilter) j).getWeekDay() == iWeekDay)
				return (WDWeeklyFilter) j;
		throw new AssertionError("no weekday " + iWeekDay);
	}

	private static String hhmm(Calendar cal, StoreAppCustomInfo store) {
		// Formats in the store's own time zone, so times compare as the store's clock shows them
		// rather than the JVM's.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		sdf.setTimeZone(store.timeZone);
		return sdf.format(cal.getTime());
	}

	/**
	 * The system's back stack: the finished screen goes and the one under it comes back (restarted
	 * and resumed). AppHarness follows started screens only, so its controllers are taken here.
	 */
	private static void back(Activity finished, Activity under) throws Exception {
		// back is only for a screen the app itself finished.
		assertTrue(finished.isFinishing());
		AppHarness.back(finished, under);
		AppHarness.print(under);
	}

	/** Types into the row's field and leaves it, as a user moving on does (the screen reads it on focus loss). */
	private static void typeIn(View row, int id, String text) {
		EditText et = (EditText) row.findViewById(id);
		// clearFocus is followed by a direct call of the focus listener with false, so the
		// screen's focus-loss read runs; the idle then runs what it posted.
		et.requestFocus();
		et.setText(text);
		et.clearFocus();
		et.getOnFocusChangeListener().onFocusChange(et, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookingHoursAreSavedAndFollowedAfterTheReload() throws Exception {
		// Kept to tell the reloaded store apart by identity.
		final StoreAppCustomInfo before = store();
		Activity step0 = openSetting(0);
		// the store's 90 minutes, changed to 120
		assertTrue(checked(step0, R.id.rb_bkduration_90m));
		// The flow is stay length, booking window, opening hours, then phone slots, each saved
		// with tv_btn and followed to the next screen.
		AppHarness.click(step0, R.id.rb_bkduration_120m);
		AppHarness.click(step0, R.id.tv_btn);
		Activity step2 = AppHarness.waitForNext(step0);
		AppHarness.print(step2);
		// booking window: two months, changed to one
		assertTrue(checked(step2, R.id.rb_nbe_2month));
		AppHarness.click(step2, R.id.rb_nbe_1month);
		AppHarness.click(step2, R.id.tv_btn);
		Activity step3 = AppHarness.waitForNext(step2);
		AppHarness.print(step3);

		// Monday (closed, one row) first, then Tuesday: its first shift 11:30-14:30 opens at 12:00
		View tuesday = row(step3, R.id.rv_openhours, 1);
		assertEquals("11:30", ((TextView) tuesday.findViewById(R.id.tv_cell1)).getText().toString());
		clickIn(tuesday, R.id.tv_cell1);
		pick(step3, "timePicker", "12:00");
		tuesday = row(step3, R.id.rv_openhours, 1);
		assertEquals("12:00", ((TextView) tuesday.findViewById(R.id.tv_cell1)).getText().toString());
		// an end before the start is not offered
		clickIn(tuesday, R.id.tv_cell2);
		// The end options begin at 12:14, after the new start, and 11:45, before it, is absent.
		List<String> ends = options(picker(step3, "timePicker"));
		assertEquals("12:14", ends.get(0));
		assertFalse(ends.contains("11:45"));
		pick(step3, "timePicker", "14:29");
		AppHarness.click(step3, R.id.tv_btn);
		Activity other = AppHarness.waitForNext(step3);
		AppHarness.print(other);
		// phone bookings: closed Monday's two rows, then Tuesday's, from its saved hours: the night's
		// three blocks, then the 4-minute slots before its first shift ends; the first is let go
		View tuesdayPhone = row(other, R.id.rv_openhours, 5);
		assertEquals("14:05", ((TextView) tuesdayPhone.findViewById(R.id.tv_cell1)).getText().toString());
		assertTrue(((CompoundButton) tuesdayPhone.findViewById(R.id.cb_cell3)).isChecked());
		clickIn(tuesdayPhone, R.id.cb_cell3);
		AppHarness.click(other, R.id.tv_btn);
		Activity back = AppHarness.waitForNext(other);
		AppHarness.print(back);

		// kept by the stand-in and, after the reload, in the app's new store object
		assertEquals(120L, ApiJson.num(ApiJson.map(kept(), "booking_info"), "standard_duration_minutes", 0));
		waitForReload("B1 reload after K4b", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a new store object that also carries the 120-minute stay.
				return store() != before && store().mSeatManagement.getStoreDefaultBookingLotTime() == 120;
			}
		});
		StoreAppCustomInfo after = store();
		// The one-month window reloads as iAvailableMode 1.
		assertEquals(1, after.iAvailableMode);
		assertEquals("12:00", hhmm(weekly(after, Calendar.TUESDAY).getOpenHours().get(0).getStartTime(), after));
		assertEquals("14:29", hhmm(weekly(after, Calendar.TUESDAY).getOpenHours().get(0).getEndTime(), after));
		// Tuesday's phone slots keyed by their start on the store's clock: 14:05 was unchecked and
		// must be NO, while 14:10 stays YES.
		Map<String, EnumYesNo> tuesdaySlots = new HashMap<String, EnumYesNo>();
		for (IWorkdayJudgement j : after.appWorkdayFilter.getAlWorkDayFilter())
			if (j instanceof WDAppWeeklyFilter && ((WDAppWeeklyFilter) j).getWeekDay() == Calendar.TUESDAY)
				for (StoreOpenHours soh : j.getOpenHours())
					tuesdaySlots.put(hhmm(soh.getStartTime(), after), soh.getIsOpen());
		assertEquals(EnumYesNo.NO, tuesdaySlots.get("14:05"));
		assertEquals(EnumYesNo.YES, tuesdaySlots.get("14:10"));
	}
	@Test
	@SuppressWarnings("unchecked")
	public void newSpecialDateIsSavedListedAndDecidesTheDay() throws Exception {
		final StoreAppCustomInfo before = store();
		Activity step1 = openSetting(1);
		AppHarness.click(step1, R.id.tv_btn);
		Activity step2 = AppHarness.waitForNext(step1);
		AppHarness.print(step2);
		// a new date starts tomorrow, closed, with the store's 30-minute period and 90-minute stay
		assertTrue(checked(step2, R.id.rb_bkstep_30m));
		assertTrue(checked(step2, R.id.rb_bkduration_90m));
		// down the page to its hours: the switch opens the date, its first shift then opens at 12:00
		View first = row(step2, R.id.rv_openhours, 0);
		assertEquals(step2.getString(R.string.smesd_closed_short), ((TextView) first.findViewById(R.id.tv_cell0)).getText().toString());
		// While the date is closed its start cell is disabled; the switch in fl_cell0 opens it.
		assertFalse(first.findViewById(R.id.tv_cell1).isEnabled());
		clickIn(first, R.id.fl_cell0);
		first = row(step2, R.id.rv_openhours, 0);
		assertEquals(step2.getString(R.string.smesd_open), ((TextView) first.findViewById(R.id.tv_cell0)).getText().toString());
		clickIn(first, R.id.tv_cell1);
		pick(step2, "timePicker", "12:00");
		AppHarness.print(step2);
		AppHarness.type(step2, R.id.et_datename, "尾牙");
		// tv_btn2 goes on to the date's phone-booking page.
		AppHarness.click(step2, R.id.tv_btn2);
		Activity other = AppHarness.waitForNext(step2);
		// the date's phone-booking slots, from its closed night before 12:00; the first is taken
		View night = row(other, R.id.rv_openhours, 0);
		assertEquals("尾牙", ((TextView) night.findViewById(R.id.tv_cell0)).getText().toString());
		assertEquals("00:00", ((TextView) night.findViewById(R.id.tv_cell1)).getText().toString());
		assertFalse(((CompoundButton) night.findViewById(R.id.cb_cell3)).isChecked());
		// The 00:00 night block starts unchecked and is checked here.
		clickIn(night, R.id.cb_cell3);
		AppHarness.print(other);
		AppHarness.click(other, R.id.tv_btn);
		// Saving this page finishes it without starting a screen, so the test waits for the finish
		// and then restores step1 with back.
		AppHarness.waitFor("the date's phone-booking screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return other.isFinishing();
			}
		});
		back(other, step1);
		// The new date's name must be listed on the dates screen.
		assertTrue(AppHarness.text(step1).contains("尾牙"));

		// kept by the stand-in as a special date; after the reload it decides tomorrow
		boolean bKept = false;
		for (Object o : ApiJson.arr(kept(), "store_hours"))
			bKept |= "尾牙".equals(ApiJson.str((Map<String, Object>) o, "display_name", ""));
		assertTrue(bKept);
		Map<String, Object> appDate = null;
		// The app-side entry with type 1 is the date; the last one found is used.
		for (Object o : ApiJson.arr(kept(), "app_store_hours"))
			if (ApiJson.num((Map<String, Object>) o, "type", 0) == 1)
				appDate = (Map<String, Object>) o;
		// Its first slot must be 00:00 and open, the one checked above.
		Map<String, Object> firstSlot = ApiJson.maps(ApiJson.arr(appDate, "shift_time")).get(0);
		assertEquals("00:00", ApiJson.str(firstSlot, "start", ""));
		assertEquals(1L, ApiJson.num(firstSlot, "is_open", 0));
		// Back through the list screens to the home page, whose reload is then awaited.
		AppHarness.click(step1, R.id.nv_left_function);
		back(step1, config);
		AppHarness.click(config, R.id.nv_left_function);
		back(config, home);
		waitForReload("B1 reload after K4b", new Callable<Boolean>() {
			public Boolean call() {
				return store() != before;
			}
		});
		// The last WDDayFilter in the reloaded list is taken as the new date.
		WDDayFilter date = null;
		for (IWorkdayJudgement j : store().workdayFilter.getAlWorkDayFilter())
			if (j instanceof WDDayFilter)
				date = (WDDayFilter) j;
		assertNotNull(date);
		assertEquals("尾牙", date.getDisplayName());
		// Tomorrow at 11:45, before the date's 12:00 opening, judges to null; at 12:00 the judged
		// hours start at 12:00, so the date decides the day.
		Calendar cTomorrow = Calendar.getInstance(store().timeZone);
		cTomorrow.add(Calendar.DAY_OF_MONTH, 1);
		cTomorrow.set(Calendar.HOUR_OF_DAY, 11);
		cTomorrow.set(Calendar.MINUTE, 45);
		assertNull(store().workdayFilter.DateTimeJudge(cTomorrow));
		cTomorrow.set(Calendar.HOUR_OF_DAY, 12);
		assertEquals("12:00", hhmm(store().workdayFilter.DateTimeJudge(cTomorrow).getStartTime(), store()));

		// the date opened again from its row and saved: its phone-booking page keeps the slot taken
		Activity dates = openSetting(1);
		tapRow(dates, R.id.rv_list, 0);
		Activity dateStep2 = AppHarness.waitForNext(dates);
		AppHarness.click(dateStep2, R.id.tv_btn2);
		Activity dateOther = AppHarness.waitForNext(dateStep2);
		AppHarness.print(dateOther);
		night = row(dateOther, R.id.rv_openhours, 0);
		assertEquals("00:00", ((TextView) night.findViewById(R.id.tv_cell1)).getText().toString());
		// The 00:00 slot comes back checked, so the phone choice was kept with the date.
		assertTrue(((CompoundButton) night.findViewById(R.id.cb_cell3)).isChecked());
	}

	@Test
	public void newTableIsSavedAndSeatedAfterTheReloadAndANamelessOneIsRefused() throws Exception {
		final StoreAppCustomInfo before = store();
		Activity tables = openSetting(2);
		// two areas, five tables of 28 seats
		assertTrue(AppHarness.text(tables).contains("共 2 區，28 個座位"));
		// 大廳 A1-A4 (rows 0-3), 包廂 V1; the add button on 大廳's first row appends table "5"
		clickIn(row(tables, R.id.rv_tableinfo, 0), R.id.fl_cell4);
		View added = row(tables, R.id.rv_tableinfo, 4);
		assertEquals("5", ((EditText) added.findViewById(R.id.et_cell0)).getText().toString());
		// Six seats, read when the field loses focus.
		typeIn(added, R.id.et_cell1, "6");
		// without a name the table list is refused, with its message
		typeIn(added, R.id.et_cell0, "");
		AppHarness.click(tables, R.id.tv_btn);
		AppHarness.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.dialogText().contains("座位設定上傳失敗");
			}
		});
		AppHarness.print(tables);
		AppHarness.tap(tables.getString(R.string.ok));
		// The seed still has four tables in the first area, so the refused list was not kept.
		assertEquals(4, ApiJson.arr(ApiJson.maps(ApiJson.arr(kept(), "seat_setting")).get(0), "tables").size());
		// Naming the row A5 lets the save pass and move on.
		typeIn(row(tables, R.id.rv_tableinfo, 4), R.id.et_cell0, "A5");
		AppHarness.click(tables, R.id.tv_btn);
		Activity back = AppHarness.waitForNext(tables);
		AppHarness.print(back);

		waitForReload("B1 reload after K5b", new Callable<Boolean>() {
			public Boolean call() {
				// Tables are found by area and name joined with "|"; the new one must be in the
				// reloaded store.
				return store() != before && store().mSeatManagement.searchItem("大廳|A5") != null;
			}
		});
		StoreAppSeatInfo a5 = store().mSeatManagement.searchItem("大廳|A5");
		assertEquals(6, a5.iSeats);
		// the seat board shows it
		AppHarness.click(back, R.id.smh_fl_fn1);
		Activity board = AppHarness.waitForNext(back);
		AppHarness.print(board);
		assertTrue(AppHarness.text(board).toString(), AppHarness.text(board).contains("A5"));
	}

	@Test
	public void autoCancelRuleIsSavedAndBackAfterTheReload() throws Exception {
		final StoreAppCustomInfo before = store();
		Activity auto = openSetting(3);
		assertTrue(checked(auto, R.id.rb_aa_accept));
		// Switches the rule from accept to cancel.
		AppHarness.click(auto, R.id.rb_aa_cancel);
		View content = auto.findViewById(R.id.et_autoaccept).getRootView();
		// 0 is refused (set back to 3 units), 99 is cut to the stay's 90 minutes less one unit
		typeIn(content, R.id.et_autoaccept, "0");
		assertEquals("3", ((EditText) auto.findViewById(R.id.et_autoaccept)).getText().toString());
		typeIn(content, R.id.et_autoaccept, "99");
		assertEquals("17", ((EditText) auto.findViewById(R.id.et_autoaccept)).getText().toString());
		typeIn(content, R.id.et_autoaccept, "4");
		AppHarness.click(auto, R.id.tv_btn);
		Activity back = AppHarness.waitForNext(auto);
		AppHarness.print(back);

		Map<String, Object> info = ApiJson.map(kept(), "booking_info");
		// The cancel choice is sent as auto_accept_type 2.
		assertEquals(2L, ApiJson.num(info, "auto_accept_type", 0));
		// The field counts 5-minute units: 4 typed becomes 20 minutes, and the 90-minute stay caps
		// it at 17 units, 85 minutes.
		assertEquals(20L, ApiJson.num(info, "auto_accept_minutes", 0));
		waitForReload("B1 reload after K4e", new Callable<Boolean>() {
			public Boolean call() {
				return store() != before;
			}
		});
		assertEquals(2, store().iAutoAcceptType);
		assertEquals(20, store().iAutoAcceptMinutes);
		// The reloaded store also has iAutoDoneType 1.
		assertEquals(1, store().iAutoDoneType);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void seatCountTypedAndSavedAtOnceIsSent() throws Exception {
		Activity tables = openSetting(2);
		// A1 (2 seats) becomes 9, and save is tapped while the field still has the cursor
		EditText seats = (EditText) row(tables, R.id.rv_tableinfo, 0).findViewById(R.id.et_cell1);
		// NewBookingJobTest.type leaves the cursor in the field, so no focus-loss read runs and
		// the save itself must pick up the 9.
		NewBookingJobTest.type(seats, "9");
		assertTrue(seats.hasFocus());
		AppHarness.click(tables, R.id.tv_btn);
		Activity back = AppHarness.waitForNext(tables);
		AppHarness.print(back);

		// The first table of the first area in the seed must be A1 with count 9.
		Map<String, Object> a1 = ApiJson.maps(ApiJson.arr(ApiJson.maps(ApiJson.arr(kept(), "seat_setting")).get(0), "tables")).get(0);
		assertEquals("A1", ApiJson.str(a1, "name", ""));
		assertEquals(9L, ApiJson.num(a1, "count", 0));
	}

	@Test
	public void newSpecialDateDeletedBeforeSavingOnlyClosesTheScreen() throws Exception {
		// Taken first, so both the app's filter list and the seed's store_hours can be shown
		// unchanged.
		final int iDates = store().workdayFilter.getAlWorkDayFilter().size();
		final int iKept = ApiJson.arr(kept(), "store_hours").size();
		Activity step1 = openSetting(1);
		AppHarness.click(step1, R.id.tv_btn);
		Activity step2 = AppHarness.waitForNext(step1);
		AppHarness.print(step2);
		// the new date's delete, confirmed
		AppHarness.click(step2, R.id.tv_cell_delete);
		assertTrue(AppHarness.dialogText().toString(), AppHarness.dialogText().contains(step2.getString(R.string.smesd_deleteconfirm)));
		AppHarness.tap(step2.getString(R.string.ok));

		// Confirming delete on an unsaved date only finishes the screen; neither count changes.
		assertTrue(step2.isFinishing());
		assertEquals(iDates, store().workdayFilter.getAlWorkDayFilter().size());
		assertEquals(iKept, ApiJson.arr(kept(), "store_hours").size());
	}

	@Test
	public void emptiedMinutesSavedAtOnceSendTheFallbackNotZero() throws Exception {
		Activity auto = openSetting(3);
		// the field is emptied and save is tapped while it still has the cursor
		AppHarness.type(auto, R.id.et_autoaccept, "");
		assertTrue(auto.findViewById(R.id.et_autoaccept).hasFocus());
		AppHarness.click(auto, R.id.tv_btn);
		Activity back = AppHarness.waitForNext(auto);
		AppHarness.print(back);

		// sent: auto-accept (the store had none) after 3 units of 5 minutes, as an emptied field left is refilled
		Map<String, Object> info = ApiJson.map(kept(), "booking_info");
		assertEquals(1L, ApiJson.num(info, "auto_accept_type", 0));
		// 15 is 3 units of 5 minutes, sent in place of 0.
		assertEquals(15L, ApiJson.num(info, "auto_accept_minutes", 0));
	}
}
