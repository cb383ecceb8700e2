/*
 * Drives the booking dialogs and the next-action listener against an in-process ApiStandIn and the
 * app's content provider, then reads each booking back from the order database to check its state
 * and stamps. setUp must run in order: it resets the app process, builds a visible Activity,
 * configures the app, registers the provider, starts the API on the cert URL's port, logs in with
 * D2 and puts store 1001 from B1 on the custom-info engine. Each test stores bookings through the
 * app's own parser, acts through a dialog or the listener, waits with idle and checks the result
 * with stored.
 */
package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static com.fendevan.storeapp.jobs.StatesTestSupport.booking;
import static com.fendevan.storeapp.jobs.StatesTestSupport.byText;
import static com.fendevan.storeapp.jobs.StatesTestSupport.dialog;
import static com.fendevan.storeapp.jobs.StatesTestSupport.idle;
import static com.fendevan.storeapp.jobs.StatesTestSupport.tap;
import static com.fendevan.storeapp.jobs.StatesTestSupport.tapOnDialog;
import static com.fendevan.storeapp.jobs.StatesTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreManagerLotTimeAdjustDialog;
import com.fendevan.storeapp.StoreManagerNewBookingFunctionDialog;
import com.fendevan.storeapp.StoreManagerOrderCancelDialog;
import com.fendevan.storeapp.StoreManagerOrderListFunctionDialog;
import com.fendevan.storeapp.StoreManagerSendWarnDialog;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.listeners.OrderNextActionOnClickListener;
import com.fendevan.storeapp.stub.ApiJson;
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
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The rules the booking state, cancel and reminder jobs rest on, on store 1001 of the stand-in
 * (which has a table view) with bookings in the app's database: the one step the next action
 * takes from each state and the times it stamps; when a booking may be marked no-show rather
 * than cancelled; who may be sent a reminder and how the reminder count goes; which actions the
 * dialogs offer in each state; and which bookings a longer stay unseats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatesRulesTest {
	/**
	 * Visible host for every dialog and the Context for each config, database and parser call; it
	 * is rebuilt in each setUp.
	 */
	private Activity activity;
	/**
	 * The API that the login and store load post to; it is started in setUp and stopped in
	 * tearDown.
	 */
	private ApiStandIn api;

	@Before
	public void setUp() throws Exception {
		AppHarness.endProcess();
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Runs before getOinCertURL and the other URL getters below are called, so they read this
		// configuration.
		StoreAppConfig.InitialConfig(activity, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		// Registers StoreAppContentProvider under the package name plus ".provider" before any
		// booking is stored or read.
		Robolectric.setupContentProvider(StoreAppContentProvider.class, activity.getPackageName() + ".provider");
		// The port is taken from the configured cert URL, so posts made to the configured URLs
		// reach this instance.
		api = new ApiStandIn(Seed.load((String) null), new URL(StoreAppConfig.getOinCertURL()).getPort());
		api.start();
		// the store as the home page loads it (D2, then B1)
		String strToken = post(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(activity, "owner@store.example", "demo1234")).staffAppLogin.str3;
		// The D2 response's staffAppLogin.str3 is the token the B1 request carries; B1's map is
		// keyed by store id, and only store 1001 is set on the engine.
		StoreAppCustomInfoProcessEngine.GetInstance(activity).mStoreAppCustomInfo =
				post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("1001", strToken)).ilhmStoreAppCustomInfo.get("1001");
	}

	@After
	public void tearDown() {
		// Frees the API's port for the next test's setUp.
		api.stop();
	}

	/**
	 * Sends strBody to strUrl through HttpUtils and parses getValue of the result with the app's
	 * response parser; any failure propagates and fails the test.
	 */
	private OinJsonResponse post(String strUrl, String strBody) throws Exception {
		return JsonParserFactory.parseJsonResponse(activity, HttpUtils.getInstance().postJson(strUrl, strBody).getValue());
	}

	/** Stores the booking as a push from the server stores it. */
	private void store(Map<String, Object> order) throws Exception {
		// Wraps the serialized booking as the single value under "order", so the parser yields a
		// one-item alOrder, and that parsed order is inserted.
		StoreAppDBUtils.insertOrderDB(activity, JsonParserFactory.parseJsonResponse(activity, "{\"order\":" + ApiJson.write(order) + "}").alOrder.get(0));
	}

	private StoreAppOrder stored(String strId) {
		// Reads what the app persisted, not the map handed to store, so assertions see the
		// database's view.
		return StoreAppDBUtils.getOrderFromOrderDB(activity, strId);
	}

	private void next(String strId) throws InterruptedException {
		// Clicks the next-action listener with a null view, then idles 200 ms so the app's work
		// writes the new state before stored reads it.
		new OrderNextActionOnClickListener(activity, strId).onClick(null);
		idle(200);
	}

	@Test
	public void theNextActionTakesOneStepAndStampsTheSeatTimes() throws Exception {
		// All three bookings were due five minutes ago; Requested and Tension each advance one
		// step to Reserved.
		store(booking("r-req", "Requested", -5, "ming@guest.example"));
		store(booking("r-ten", "Tension", -5, "ming@guest.example"));
		store(booking("r-res", "Reserved", -5, "ming@guest.example"));
		next("r-req");
		next("r-ten");
		assertEquals(OrderState.Reserved, stored("r-req").orderState);
		assertEquals(OrderState.Reserved, stored("r-ten").orderState);

		// Read before the click so the seat start can be bounded from below.
		long lBefore = System.currentTimeMillis();
		next("r-res");
		StoreAppOrder seated = stored("r-res");
		assertEquals(OrderState.Accepted, seated.orderState);
		// seated now, to the whole minute; the arrived and still seated people are the party
		Calendar cStart = seated.sedtSeatDate.dtStartDateTime;
		assertEquals(0, cStart.getTimeInMillis() % 60000L);
		// The start is cut to the minute, so it may lie up to a minute before lBefore: a click at
		// 12:00:40 gives 12:00:00, which is above 11:59:40.
		assertTrue(cStart.getTimeInMillis() > lBefore - 60000L && cStart.getTimeInMillis() <= System.currentTimeMillis());
		assertNull(seated.sedtSeatDate.dtEndDateTime);
		// 4 is the party_count that StatesTestSupport.booking puts in every booking.
		assertEquals(4, seated.iActuralPeople);
		assertEquals(4, seated.iRemainPeople);

		// A second next action closes the seated booking and stamps an end after the start.
		next("r-res");
		StoreAppOrder done = stored("r-res");
		assertEquals(OrderState.Done, done.orderState);
		assertTrue(done.sedtSeatDate.dtEndDateTime.after(done.sedtSeatDate.dtStartDateTime));
		// Done is the last step
		next("r-res");
		assertEquals(OrderState.Done, stored("r-res").orderState);

		// on the table view a booking without a table is not seated
		Map<String, Object> noTable = booking("r-notable", "Reserved", -5, "ming@guest.example");
		// Removes the table list from booking_info before the booking is stored.
		ApiJson.map(noTable, "booking_info").remove("seats");
		store(noTable);
		next("r-notable");
		assertEquals(OrderState.Reserved, stored("r-notable").orderState);
		// The state stays Reserved and the refusal comes only as a toast, which toast() reads from
		// the app's toast layout when there is one.
		assertEquals(activity.getString(R.string.sb_pleasesetseat), toast());
	}

	@Test
	public void noShowIsOfferedOnlyForALateBookingThatWasApproved() throws Exception {
		// Due in 30 minutes, 10 minutes late, and a late booking that is still Requested.
		store(booking("c-soon", "Reserved", 30, "ming@guest.example"));
		store(booking("c-late", "Reserved", -10, "ming@guest.example"));
		store(booking("c-reqlate", "Requested", -10, "ming@guest.example"));

		// not due yet: cancel only
		StoreAppBookingModel soon = new StoreAppBookingModel(activity);
		soon.initFromOrderId("c-soon");
		new StoreManagerOrderCancelDialog(activity, soon).show();
		// byText skips hidden views, so null means the NoShow button is absent or hidden.
		assertNull(byText(dialog().getWindow().getDecorView(), "NoShow"));
		// Cancel goes through the dialog's own button; the idle lets the update reach the
		// database, where a cancel date must also be stamped.
		tapOnDialog(activity.getString(R.string.smblf_cancel));
		idle(200);
		StoreAppOrder canceled = stored("c-soon");
		assertEquals(OrderState.Canceled, canceled.orderState);
		assertNotNull(canceled.cCancelDate);

		// a request that is late may be cancelled but not marked no-show
		StoreAppBookingModel reqLate = new StoreAppBookingModel(activity);
		reqLate.initFromOrderId("c-reqlate");
		new StoreManagerOrderCancelDialog(activity, reqLate).show();
		assertNull(byText(dialog().getWindow().getDecorView(), "NoShow"));
		// Dismissed without a choice, so c-reqlate keeps its state.
		dialog().dismiss();

		// late: no-show
		StoreAppBookingModel late = new StoreAppBookingModel(activity);
		late.initFromOrderId("c-late");
		new StoreManagerOrderCancelDialog(activity, late).show();
		tapOnDialog("NoShow");
		idle(200);
		assertEquals(OrderState.NoShow, stored("c-late").orderState);
	}

	@Test
	public void aReminderGoesOnlyToAnApprovedBookingWithAnEmailAndCountsUp() throws Exception {
		store(booking("w-req", "Requested", 60, "ming@guest.example"));
		store(booking("w-nomail", "Reserved", 60, ""));
		store(booking("w-acc", "Accepted", -30, "ming@guest.example"));
		// A one-element array so the anonymous listener can count confirms; it must end at 0
		// because neither dialog offers the send button.
		final int[] iSent = {0};
		for (String strId : new String[] {"w-req", "w-nomail"}) {
			new StoreManagerSendWarnDialog(activity, stored(strId), new com.fendevan.storeapp.general.view.HintDialogEvent() {
				@Override
				public void doConfirm() {
					iSent[0]++;
				}
			}).show();
			// The send button is looked up by its shown text; it is absent for the Requested
			// booking and for the one with an empty email.
			assertNull(byText(dialog().getWindow().getDecorView(), "送出提醒"));
			// The acknowledgement button closes the dialog, so the next pass finds a new one in
			// front.
			tapOnDialog(activity.getString(R.string.gotit_long));
		}
		assertEquals(0, iSent[0]);

		// the seated guest's reminder from the long-press dialog, twice: the count starts at 2
		for (int i = 0; i < 2; i++) {
			// The long-press dialog's first button must open a StoreManagerSendWarnDialog for the
			// seated booking, whose send button is then tapped.
			new StoreManagerOrderListFunctionDialog(activity, "w-acc", null).show();
			tapOnDialog(activity.getString(R.string.smolf_ml_btn0_requested));
			assertTrue(dialog() instanceof StoreManagerSendWarnDialog);
			tapOnDialog("送出提醒");
			idle(200);
		}
		StoreAppOrder warned = stored("w-acc");
		// Two sends end at 3, so the first send records 2 and the second adds 1; a reminder leaves
		// the state at Accepted.
		assertEquals(3, warned.iWarnSentCount);
		assertNotNull(warned.cLastWarnDate);
		assertEquals(OrderState.Accepted, warned.orderState);
	}

	@Test
	public void theDialogsOfferOnlyWhatTheStateAllows() throws Exception {
		store(booking("d-res", "Reserved", -5, "ming@guest.example"));
		store(booking("d-acc", "Accepted", -30, "ming@guest.example"));
		store(booking("d-done", "Done", -120, "ming@guest.example"));
		store(booking("d-can", "Canceled", -5, "ming@guest.example"));

		// long press: accept for an unseated booking of today, the finish swipe for a seated one,
		// nothing to do for a closed one
		StoreManagerOrderListFunctionDialog of = new StoreManagerOrderListFunctionDialog(activity, "d-res", null);
		of.show();
		// isShown needs the view and all its ancestors visible, so the dialog is shown before each
		// check.
		assertTrue(of.findViewById(R.id.tv_btn5).isShown());
		of.dismiss();
		of = new StoreManagerOrderListFunctionDialog(activity, "d-acc", null);
		of.show();
		assertFalse(of.findViewById(R.id.tv_btn5).isShown());
		// For the seated booking the first button carries the accepted wording instead of the
		// requested one.
		assertEquals(activity.getString(R.string.smolf_ml_btn0_accepted), ((TextView) of.findViewById(R.id.ml_tv_btn0)).getText().toString());
		of.dismiss();
		for (String strId : new String[] {"d-done", "d-can"}) {
			of = new StoreManagerOrderListFunctionDialog(activity, strId, null);
			of.show();
			// None of the four action views is shown for a Done or Canceled booking; the id is the
			// failure message so the failing case is named.
			for (int id : new int[] {R.id.ml_btn0, R.id.tv_btn0, R.id.tv_btn2, R.id.tv_btn5})
				assertFalse(strId, of.findViewById(id).isShown());
			of.dismiss();
		}

		// the extra dialog: cancel and check-in while open, contacts and no check-in once closed
		StoreManagerNewBookingFunctionDialog nf = new StoreManagerNewBookingFunctionDialog(activity, "d-res", null);
		nf.show();
		// tv_btn1 keeps its place but its label changes with the state, and tv_btn2 is shown only
		// while the booking is open.
		assertEquals(activity.getString(R.string.smblf_cancel), ((TextView) nf.findViewById(R.id.tv_btn1)).getText().toString());
		assertTrue(nf.findViewById(R.id.tv_btn2).isShown());
		nf.dismiss();
		for (String strId : new String[] {"d-done", "d-can"}) {
			nf = new StoreManagerNewBookingFunctionDialog(activity, strId, null);
			nf.show();
			assertEquals(activity.getString(R.string.smblf_contacts), ((TextView) nf.findViewById(R.id.tv_btn1)).getText().toString());
			assertFalse(nf.findViewById(R.id.tv_btn2).isShown());
			nf.dismiss();
		}
	}

	@Test
	public void aLongerStayUnseatsTheNextBookingOnItsTableButNotItself() throws Exception {
		// seated on A2 since its time half an hour ago; the next booking on A2 comes in 12 minutes
		store(booking("l-seated", "Accepted", -30, "ming@guest.example"));
		store(booking("l-next", "Reserved", 12, "ming@guest.example"));
		// The dialog's warnings appear only after it has worked out the overlaps, so the test
		// first waits for the 15-minute one.
		new StoreManagerLotTimeAdjustDialog(activity, "l-seated", null, null).show();
		final Dialog d = dialog();
		// Counted from now, 15 more minutes ends at +15, past the next booking at +12, while 10
		// ends at +10, before it.
		AppHarness.waitFor("the warning of 15 more minutes", new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(R.id.ml_tv_btn3_desc).isShown();
			}
		});
		// 3, 5 and 10 more minutes end before the next booking: the booking's own copy in the seat
		// data is no overlap
		for (int id : new int[] {R.id.ml_tv_btn0_desc, R.id.ml_tv_btn1_desc, R.id.ml_tv_btn2_desc})
			assertFalse(d.findViewById(id).isShown());
		// Dismissed so the dialog does not stay in front for later lookups.
		d.dismiss();
	}
}
