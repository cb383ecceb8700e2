/*
 * Exercises the booking model's deposit handling on store 1002 against a local ApiStandIn server.
 * Each test builds an order as JSON shaped like a server push, parses it with JsonParserFactory
 * and writes it to the order database. It then loads that order into a StoreAppBookingModel whose
 * handler records the messages it posts. setUp must run in order: a fresh process, the Taipei
 * default zone, an activity and device id, StoreAppConfig, the provider, the server on the cert
 * URL's port, and finally a login whose token fetches store 1002's info into the engine singleton.
 * The date helpers zero seconds and milliseconds so deadlines compare exactly.
 */
package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppBookingModel.EnumCommands;
import com.fendevan.storeapp.StoreAppBookingModel.EnumState;
import com.fendevan.storeapp.StoreAppBookingModelHandler;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The payment rules the deposit jobs rest on, on the deposit store 1002 of the stand-in (its
 * payment method: 200 a person, half of it kept on a late cancel, 30 kept on any cancel): the fee
 * and deadline of a pay rule, the default request a booking gets, which states a refund and a
 * cancelled request start from and what they leave, the change-log entries of a changed request,
 * and the order's deposit through the JSON it is sent and read back in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DepositRulesTest {
	/**
	 * This zone is also set as the JVM default, so the app's own Calendars and at() agree on which
	 * day and hour a deadline falls.
	 */
	private static final TimeZone TAIPEI = TimeZone.getTimeZone("Asia/Taipei");
	private Activity activity;
	private ApiStandIn api;

	@Before
	public void setUp() throws Exception {
		// Runs before the default zone, the activity and the config are set up.
		AppHarness.endProcess();
		TimeZone.setDefault(TAIPEI);
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(activity, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		Robolectric.setupContentProvider(StoreAppContentProvider.class, activity.getPackageName() + ".provider");
		// The server's port comes from the cert URL that InitialConfig built, so the config must
		// be initialised first; Seed.load gets a null name.
		api = new ApiStandIn(Seed.load((String) null), new URL(StoreAppConfig.getOinCertURL()).getPort());
		api.start();
		// the store as the home page loads it (D2, then B1)
		String strToken = post(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(activity, "owner@store.example", "demo1234")).staffAppLogin.str3;
		StoreAppCustomInfoProcessEngine.GetInstance(activity).mStoreAppCustomInfo =
				post(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1("1002", strToken)).ilhmStoreAppCustomInfo.get("1002");
	}

	@After
	public void tearDown() {
		// Stops the server so the next setUp can start one on the same port.
		api.stop();
	}

	/**
	 * Sends the body with HttpUtils and parses the reply with the app's own parser, so a test sees
	 * the same OinJsonResponse the app would build.
	 */
	private OinJsonResponse post(String strUrl, String strBody) throws Exception {
		return JsonParserFactory.parseJsonResponse(activity, HttpUtils.getInstance().postJson(strUrl, strBody).getValue());
	}

	/**
	 * Today in Taipei plus iDays, at iHour:iMinute with seconds and milliseconds zeroed. The date
	 * is added before the time is set, so at(4, 21, 0) is 21:00 four days from now.
	 */
	private static Calendar at(int iDays, int iHour, int iMinute) {
		Calendar c = Calendar.getInstance(TAIPEI);
		c.add(Calendar.DATE, iDays);
		c.set(Calendar.HOUR_OF_DAY, iHour);
		c.set(Calendar.MINUTE, iMinute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Writes an instant as UTC with a literal Z, so noon in Taipei (UTC+8) becomes 04:00 UTC of
	 * the same day.
	 */
	private static String iso(Calendar c) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(c.getTime());
	}

	/** A booking of 4 at B1 in five days, stored as a push from the server stores it, with the deposit given. */
	@SafeVarargs
	private final StoreAppOrder store(String strId, PaymentState state, Map<String, Object>... transactions) throws Exception {
		// The meal is day 5 at noon for a party of 4, with a 120-minute lot at a single 4-seat
		// table, B1.
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(at(5, 12, 0)), "guest_name", "陳小明", "guest_phone_number", "0912345678",
				"party_count", 4L, "booking_lot_time", 120L,
				"seats", ApiJson.list(ApiJson.obj("area", "一樓", "tables", ApiJson.list(ApiJson.obj("name", "B1", "seat", 4L, "count", 1L)))));
		// deposit_state is sent as the PaymentState ordinal, so the enum order must match the
		// numbers in the JSON. With no transactions given, the list is empty.
		Map<String, Object> order = ApiJson.obj("order_id", strId, "timestamp", iso(Calendar.getInstance()), "owner_user_id", -1L,
				"owner_nick_name", "陳小明", "owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 501L, "n", "王店長", "dsid", "70000002", "s", ApiJson.list("70000002")),
				"brand_name", "示範小館", "store_name", "板橋店", "store_id", 1002L,
				"create_time", iso(Calendar.getInstance()), "order_state", "Reserved", "order_from", "Phone", "booking_info", info,
				"deposit_state", (long) state.ordinal(), "transaction", ApiJson.list((Object[]) transactions));
		// Wrapping the order in an "order" object sends it down the same parser path as a server
		// reply. The returned object is the parsed one, not the database copy.
		StoreAppOrder o = JsonParserFactory.parseJsonResponse(activity, "{\"order\":" + ApiJson.write(order) + "}").alOrder.get(0);
		StoreAppDBUtils.insertOrderDB(activity, o);
		return o;
	}

	/**
	 * A pending request for 800 with two rules, whose deadline strings match what
	 * setDeadlineWithAssignedTime gives for their types. The deposit is type 3: 1440 minutes
	 * before day 5 noon is day 4 noon. The 400 cancel fee is type 2: 180 minutes before day 5
	 * 00:00 is day 4 21:00.
	 */
	private static Map<String, Object> request800() {
		return ApiJson.obj("name", "deposit", "transaction_id", "deposit_req_1", "transaction_type", 1L, "transaction_state", 1L,
				"payment_type", 1L, "amount", 800L, "source", ApiJson.obj("type", 1L, "id", "1002"),
				"pay_rule", ApiJson.list(ApiJson.obj("name", "deposit", "type", 1L, "value", 800L, "deadline", iso(at(4, 12, 0)), "deadline_type", 3L, "deadline_minutes", -1440L),
						ApiJson.obj("name", "cancel_fee", "type", 1L, "value", 400L, "deadline", iso(at(4, 21, 0)), "deadline_type", 2L, "deadline_minutes", -180L)));
	}

	/**
	 * A done deposit of 800 to store 1002, already confirmed for the full amount; the refund and
	 * cancel tests start from it.
	 */
	private static Map<String, Object> paid800() {
		return ApiJson.obj("name", "deposit", "transaction_id", "deposit_done_1", "transaction_type", 2L, "transaction_state", 2L,
				"payment_type", 1L, "amount", 800L,
				"destination", ApiJson.obj("type", 1L, "id", "1002", "confirm", 1L, "confirm_amount", 800L, "confirm_timestamp", iso(Calendar.getInstance())));
	}

	/** The model of the stored booking; the messages it sends its screen are kept. */
	private StoreAppBookingModel model(String strId, final List<Message> messages) {
		// Each message is copied with Message.obtain, because the looper recycles the original
		// once handleMessage returns.
		StoreAppBookingModel sabm = new StoreAppBookingModel(activity, new StoreAppBookingModelHandler(activity) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
		// Loads the order by id from the database, so store() must have run first.
		sabm.initFromOrderId(strId);
		return sabm;
	}

	/**
	 * Reads back what the model saved, rather than its in-memory copy.
	 */
	private StoreAppOrder stored(String strId) {
		return StoreAppDBUtils.getOrderFromOrderDB(activity, strId, null);
	}

	/**
	 * Sets only the four fields these tests vary; the name and deadline stay unset.
	 */
	private static PayRule rule(int iType, double dValue, int iDeadlineType, int iDeadlineMinutes) {
		PayRule r = new PayRule();
		r.iType = iType;
		r.dValue = dValue;
		r.iDeadlineType = iDeadlineType;
		r.iDeadlineMinutes = iDeadlineMinutes;
		return r;
	}

	@Test
	public void aPayRuleGivesItsFeeAndItsDeadline() {
		// flat, per person, a share of the price; any other type costs nothing
		assertEquals(300.0, rule(1, 300, 0, 0).getFee(4, 800.0), 0.001);
		// Type 2 multiplies the value by the party: 200 × 4 = 800, whatever the price passed.
		assertEquals(800.0, rule(2, 200, 0, 0).getFee(4, 0.0), 0.001);
		// Type 3 takes a share of the price: 0.5 × 800 = 400.
		assertEquals(400.0, rule(3, 0.5, 0, 0).getFee(4, 800.0), 0.001);
		assertEquals(0.0, rule(0, 200, 0, 0).getFee(4, 800.0), 0.001);

		// due is the meal time, day 5 at noon; now is 10:30 today.
		Calendar due = at(5, 12, 0);
		Calendar now = at(0, 10, 30);
		// type 1: after the request, never past the meal
		assertEquals(at(3, 10, 30).getTime(), rule(1, 0, 1, 3 * 1440).setDeadlineWithAssignedTime(due, now).getTime());
		// Three days of minutes from now is day 3 at 10:30, before the meal. Nine days would pass
		// day 5 noon, so the meal time is returned instead.
		assertEquals(due.getTime(), rule(1, 0, 1, 9 * 1440).setDeadlineWithAssignedTime(due, now).getTime());
		// type 2: minutes from the start of the meal's day; type 3: from the meal; neither before now
		assertEquals(at(4, 21, 0).getTime(), rule(1, 0, 2, -180).setDeadlineWithAssignedTime(due, now).getTime());
		// 1440 minutes before the meal is day 4 at noon. The line above counts 180 minutes back
		// from day 5 00:00, which gives day 4 at 21:00.
		assertEquals(at(4, 12, 0).getTime(), rule(1, 0, 3, -1440).setDeadlineWithAssignedTime(due, now).getTime());
		// Nine days before the meal lies before now, so the deadline is clamped to now.
		assertEquals(now.getTime(), rule(1, 0, 3, -9 * 1440).setDeadlineWithAssignedTime(due, now).getTime());
		// without a deadline type there is no deadline
		PayRule none = rule(1, 0, 0, 0);
		// Deadline type 0 returns null and leaves iDeadlineApplyType at 1.
		assertNull(none.setDeadlineWithAssignedTime(due, now));
		assertEquals(1, none.iDeadlineApplyType);
	}

	@Test
	public void aNewRequestTakesTheStoresRulesForTheParty() throws Exception {
		// No deposit and no transactions, so the whole request must come from the store info
		// loaded in setUp.
		store("dr-1", PaymentState.None);
		StoreAppBookingModel sabm = model("dr-1", new ArrayList<Message>());
		sabm.setDefaultDepositRequestInfo();
		StoreAppOrder order = sabm.getOrder();
		// Setting the default request moves the deposit from None to Unpaid.
		assertEquals(PaymentState.Unpaid, order.depositState);
		StoreAppTransaction request = order.getTransaction("deposit", EnumTransactionType.REQUEST);
		// 200 a person for 4, kept as a flat 800; a late cancel keeps half of it, any cancel 30
		assertEquals(800.0, request.dAmount, 0.001);
		// The per-person rule of 200 for 4 guests is stored as type 1, a flat 800. The cancel fee
		// is half of that (400), and the general fee is a flat 30.
		assertEquals(1, request.ilhmPayRule.get("deposit").iType);
		assertEquals(400.0, order.getFee("cancel_fee"), 0.001);
		assertEquals(30.0, order.getFee("general_fee"), 0.001);
		// the store's transfer account, for the guest to pay to; paid within 3 days of the request
		assertTrue(request.strPaymentInfoJson.contains("20010000123456"));
		// The clone keeps the order's own request date from moving; the expected deadline is that
		// date plus three days.
		Calendar cDeadline = (Calendar) order.cDepositRequestDate.clone();
		cDeadline.add(Calendar.DATE, 3);
		assertEquals(cDeadline.getTime(), order.getDepositInfo().cDeadline.getTime());
		// The request's source is the store itself: type 1 with id 1002.
		assertEquals(1, request.iSourceType);
		assertEquals("1002", request.strSourceId);
	}

	@Test
	public void aRequestWithoutACancelFeeLeavesTheStoresRuleForTheNextBooking() throws Exception {
		// a booking whose deposit request keeps no cancel fee: it gets none
		Map<String, Object> request = request800();
		// The pay rules are replaced by the deposit rule alone, so no cancel fee is kept.
		request.put("pay_rule", ApiJson.list(ApiJson.obj("name", "deposit", "type", 1L, "value", 800L, "deadline", iso(at(4, 12, 0)), "deadline_type", 3L, "deadline_minutes", -1440L)));
		store("dr-cf", PaymentState.Unpaid, request);
		StoreAppBookingModel sabm = model("dr-cf", new ArrayList<Message>());
		// Because the stored request already has rules, the default does not bring back the
		// store's cancel fee.
		sabm.setDefaultDepositRequestInfo();
		assertEquals(0.0, sabm.getOrder().getFee("cancel_fee"), 0.001);
		// the next booking's request still keeps half of its 800 on a late cancel
		store("dr-cf2", PaymentState.None);
		// A fresh booking still gets the store's 400 cancel fee, so the earlier request left the
		// engine's store info unchanged.
		StoreAppBookingModel next = model("dr-cf2", new ArrayList<Message>());
		next.setDefaultDepositRequestInfo();
		assertEquals(400.0, next.getOrder().getFee("cancel_fee"), 0.001);
	}

	@Test
	public void aRefundStartsOnlyFromAPaidOrConfirmedDeposit() throws Exception {
		store("dr-2", PaymentState.Unpaid, request800());
		StoreAppBookingModel unpaid = model("dr-2", new ArrayList<Message>());
		// From Unpaid, ProcessStartRefund changes nothing and adds no refund request.
		unpaid.ProcessStartRefund();
		assertEquals(PaymentState.Unpaid, unpaid.getOrder().depositState);
		assertNull(unpaid.getOrder().getTransaction("refund", EnumTransactionType.REQUEST));

		store("dr-3", PaymentState.Confirmed, request800(), paid800());
		model("dr-3", new ArrayList<Message>()).ProcessStartRefund();
		// Runs what the model queued on the main looper before the stored order is read.
		shadowOf(Looper.getMainLooper()).idle();
		StoreAppOrder refunding = stored("dr-3");
		assertEquals(PaymentState.Refunding, refunding.depositState);
		StoreAppTransaction refund = refunding.getTransaction("refund", EnumTransactionType.REQUEST);
		assertNotNull(refund);
		// The order moves to Refunding, while its new refund request starts Unpaid.
		assertEquals(PaymentState.Unpaid, refund.eState);
	}

	@Test
	public void aCancelledRequestIsAskedFirstThenClearsTheRequestAndTheConfirmation() throws Exception {
		store("dr-4", PaymentState.Confirmed, request800(), paid800());
		List<Message> messages = new ArrayList<Message>();
		StoreAppBookingModel sabm = model("dr-4", messages);
		// This call only asks: the last message is a confirm dialog for CNF_CANCELDEPOSITREQUEST,
		// and the stored deposit stays Confirmed.
		sabm.ProcessCancelDepositRequest();
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm request is the last message; earlier messages are not checked.
		Message asked = messages.get(messages.size() - 1);
		assertEquals(EnumCommands.SHOW_CONFIRM_DIALOG.ordinal(), asked.what);
		assertEquals(EnumState.CNF_CANCELDEPOSITREQUEST, asked.obj);
		assertEquals(PaymentState.Confirmed, stored("dr-4").depositState);

		// confirm gets the model's own current state, so it runs the step the dialog asked about.
		sabm.confirm(sabm.getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PaymentState.None, stored("dr-4").depositState);
		// what was sent
		StoreAppOrder order = sabm.getOrder();
		assertNull(order.cDepositRequestDate);
		StoreAppTransaction request = order.getTransaction("deposit", EnumTransactionType.REQUEST);
		assertEquals(PaymentState.Canceled, request.eState);
		assertEquals(0.0, request.dAmount, 0.001);
		// The paid transaction is kept; only its confirmation flag, amount and time are reset.
		StoreAppTransaction paid = order.getTransaction("deposit", EnumTransactionType.DONE);
		assertEquals(0, paid.iDestinationConfirm);
		assertEquals(0.0, paid.dDestinationConfirmAmount, 0.001);
		assertNull(paid.cDestinationConfirmTimestamp);
	}

	@Test
	public void aChangedRequestIsLoggedAndTheOrderCarriesItsDepositThroughItsJson() throws Exception {
		// old is the order as parsed. The model loads its own copy from the database, so the edits
		// below leave old as it was.
		StoreAppOrder old = store("dr-5", PaymentState.Unpaid, request800());
		StoreAppBookingModel sabm = model("dr-5", new ArrayList<Message>());
		StoreAppOrder order = sabm.getOrder();
		StoreAppTransaction request = order.getTransaction("deposit", EnumTransactionType.REQUEST);
		// Two edits: the amount goes from 800 to 600 and the deposit deadline from day 4 noon to
		// day 3 noon.
		request.dAmount = 600.0;
		request.ilhmPayRule.get("deposit").cDeadline = at(3, 12, 0);
		List<EnumLogActionId> actions = new ArrayList<EnumLogActionId>();
		for (StoreAppLog log : AmstUtils.GenPaymentDiffLog(activity, order, old, true))
			actions.add(log.eActionId);
		// Exactly two entries, so the untouched cancel fee adds none.
		assertEquals(2, actions.size());
		assertTrue(actions.contains(EnumLogActionId.CHANGE_DEPOSIT_REQUEST_AMOUNT));
		assertTrue(actions.contains(EnumLogActionId.CHANGE_DEPOSIT_REQUEST_DEADLINE));
		// unchanged, nothing is logged
		assertEquals(0, AmstUtils.GenPaymentDiffLog(activity, old, old, true).size());

		// what the app sends for the order is what it reads back
		StoreAppOrder back = JsonParserFactory.parseJsonResponse(activity, JsonGenerator.genOrderRequest(activity, order)).alOrder.get(0);
		// The genOrderRequest output is parsed straight back. The edited amount and deadline
		// survive, and the untouched cancel fee keeps 400 and day 4 at 21:00.
		assertEquals(PaymentState.Unpaid, back.depositState);
		StoreAppTransaction backRequest = back.getTransaction("deposit", EnumTransactionType.REQUEST);
		assertEquals(600.0, backRequest.dAmount, 0.001);
		assertEquals(at(3, 12, 0).getTime(), back.getDepositInfo().cDeadline.getTime());
		assertEquals(400.0, back.getPayRule("cancel_fee").dValue, 0.001);
		assertEquals(at(4, 21, 0).getTime(), back.getPayRule("cancel_fee").cDeadline.getTime());
	}
}
