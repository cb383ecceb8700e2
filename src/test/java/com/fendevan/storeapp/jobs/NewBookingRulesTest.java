/*
 * Tests the booking rules directly on StoreAppBookingModel and BookingStatusTimeSlotTask inside a
 * logged-in app, without going through the screens. slots builds a store-self booking model for a
 * day and party size and runs the slot task synchronously, at picks out one slot by exact time,
 * and next gives a future weekday at a set time in the store's zone. The second test hooks the
 * model's outer handler to collect the dialog codes it posts, and idles the main looper to deliver
 * them before each check.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.BookingStatusTimeSlotTask;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppBookingModelHandler;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats.EnumSlotStatus;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules the new booking and the edit rest on, for store 1001 (seats 28, Mondays closed) as the
 * clerk's logged-in app has it: the time slots step 1 and 2 offer, and the checks on step 3's input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewBookingRulesTest {
	/**
	 * All calendars here use the store's zone, so slot times and "now" are compared on the same
	 * clock.
	 */
	private static final TimeZone STORE_TZ = AppHarness.STORE_TZ;

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	private static Activity login() throws Exception {
		AppHarness.start();
		return AppHarness.loginAs("clerk@store.example", "clerk5678");
	}

	/** The next given weekday after today, at the time, in the store's zone. */
	private static Calendar next(int iDayOfWeek, int iHour, int iMinute) {
		Calendar c = Calendar.getInstance(STORE_TZ);
		// The do-while always moves at least one day on, so when today is the wanted weekday the
		// result is a week later.
		do
			c.add(Calendar.DAY_OF_YEAR, 1);
		while (c.get(Calendar.DAY_OF_WEEK) != iDayOfWeek);
		c.set(Calendar.HOUR_OF_DAY, iHour);
		c.set(Calendar.MINUTE, iMinute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static List<BkTimeVsPreservedSeats> slots(Activity a, Calendar due, int iPeople) throws Exception {
		// A fresh store-self model for every call, with the party as the first count of setPeople
		// and the other two counts at 0.
		StoreAppBookingModel m = new StoreAppBookingModel(a).init(EnumOrderFrom.StoreSelf);
		m.setPeople(iPeople, 0, 0);
		m.setDueDate(due);
		// The task is run with call() on the test thread, so the slots are ready when this
		// returns; the third argument is null.
		return new BookingStatusTimeSlotTask(a, m, null).call();
	}

	/**
	 * Exact millisecond match, so when must lie on a slot boundary with seconds and milliseconds
	 * cleared, as next makes it.
	 */
	private static BkTimeVsPreservedSeats at(List<BkTimeVsPreservedSeats> slots, Calendar when) {
		for (BkTimeVsPreservedSeats s : slots)
			if (s.dueTime.getTimeInMillis() == when.getTimeInMillis())
				return s;
		throw new AssertionError("no slot at " + when.getTime());
	}

	@Test
	public void slotsAreFiveMinutesApartPastOnesDisabledAndTooManyPeopleOverbooked() throws Exception {
		Activity home = login();

		// a day of the store: 24 hours of 5-minute slots from midnight
		Calendar tuesday = next(Calendar.TUESDAY, 18, 30);
		List<BkTimeVsPreservedSeats> day = slots(home, tuesday, 4);
		// 24 hours of 5-minute slots: 24 × 12 = 288.
		assertEquals(24 * 12, day.size());
		Calendar midnight = (Calendar) tuesday.clone();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		assertEquals(midnight.getTimeInMillis(), day.get(0).dueTime.getTimeInMillis());
		assertEquals(5 * 60000L, day.get(1).dueTime.getTimeInMillis() - day.get(0).dueTime.getTimeInMillis());
		assertEquals(EnumSlotStatus.NORMAL, at(day, tuesday).eStatus);

		// more people than the store's 28 seats: every slot of the day overbooked
		for (BkTimeVsPreservedSeats s : slots(home, tuesday, 29))
			assertEquals(EnumSlotStatus.OVERBOOKING, s.eStatus);

		// today: the slots before now are disabled, the later ones offered
		Calendar now = Calendar.getInstance(STORE_TZ);
		for (BkTimeVsPreservedSeats s : slots(home, now, 2)) {
			// A slot counts as past only when its whole 5 minutes end by now; the slot now falls
			// in, and one starting within a minute of now, are checked in neither branch, which
			// leaves room for the clock to move while the task runs.
			if (s.dueTime.getTimeInMillis() + 5 * 60000L <= now.getTimeInMillis())
				assertEquals(EnumSlotStatus.DISABLED, s.eStatus);
			else if (s.dueTime.getTimeInMillis() > now.getTimeInMillis() + 60000L)
				assertEquals(EnumSlotStatus.NORMAL, s.eStatus);
		}
	}

	@Test
	public void stepThreeRefusesAMissingOrWrongPhoneButNotAMissingName() throws Exception {
		Activity home = login();
		final List<Object> dialogs = new ArrayList<Object>();
		StoreAppBookingModel m = new StoreAppBookingModel(home).init(EnumOrderFrom.StoreSelf);
		// The handler records only SHOW_DIALOG messages; msg.obj is an ordinal of
		// EnumResponseCode, turned back into the constant.
		m.setOuterHandler(new StoreAppBookingModelHandler(home) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == StoreAppBookingModel.EnumCommands.SHOW_DIALOG.ordinal())
					dialogs.add(StoreAppBookingModel.EnumResponseCode.values()[(Integer) msg.obj]);
			}
		});

		assertFalse(m.TestInputedUserInfo());
		// The dialog message goes through the main looper, so the looper is idled before the list
		// is read; remove(0) takes the codes in the order they came.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StoreAppBookingModel.EnumResponseCode.ERR_PLEASE_ENTER_PHONE, dialogs.remove(0));

		// Five digits count as a wrong phone, which gives a different code than an empty one.
		m.setReceiverPhone("12345");
		assertFalse(m.TestInputedUserInfo());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StoreAppBookingModel.EnumResponseCode.ERR_PLEASE_ENTER_CORRECT_PHONE, dialogs.remove(0));

		// a valid phone passes with no name: the code has no name check
		m.setReceiverPhone("0912345678");
		// The receiver's name starts as an empty string, and the next check passes with it
		// unchanged.
		assertEquals("", m.getReceiver().strName);
		assertTrue(m.TestInputedUserInfo());

		// a walk-in may leave the phone empty
		StoreAppBookingModel walkin = new StoreAppBookingModel(home).init(EnumOrderFrom.Walkin);
		// A walk-in model passes with no phone at all and must leave no dialog code behind, which
		// the empty list proves after idling.
		assertTrue(walkin.TestInputedUserInfo());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogs.toString(), dialogs.isEmpty());
	}
}
