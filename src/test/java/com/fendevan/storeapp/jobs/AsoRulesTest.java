/*
 * Checks the operator (ASO) rules at the unit level in Robolectric on a plain Application. setUp
 * starts ApiStandIn on its own port, logs in over HTTP with D2 to get a token, loads store 1001's
 * custom info with B1, then clears the cached preferences and writes a user record with ASO on and
 * operators 00, 01 and 02. Each test drives the operator fragment through operators(), or drives
 * StoreAppBookingModel directly, and reads results back through stored(), which forces a reload of
 * the record. The app's clock is moved through the static StoreAppConfig.lSipServerTimeDelta;
 * tearDown restores it and the default time zone, because both outlive a test.
 */
package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerASOFragment;
import com.fendevan.storeapp.StoreManagerBookingFragmentActivity;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The rules operator (ASO) sign-in rests on: a PIN signs in only its own operator, a signed-in
 * operator opens their record with the PIN alone, the operator list kept and queued for K11 when the
 * screen is left, which order changes ask for a signature, and the booking screen signing the operator
 * out once the set minutes have passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsoRulesTest {
	/**
	 * Set as the default time zone in setUp, so date handling in the app does not depend on the
	 * host machine's zone.
	 */
	private static final TimeZone STORE_TZ = TimeZone.getTimeZone("Asia/Taipei");
	private TimeZone tzBefore;
	/**
	 * Kept so tearDown can undo the clock shift made in the sign-out test.
	 */
	private long lDeltaBefore;
	private Application app;
	private ApiStandIn api;

	@Before
	public void setUp() throws Exception {
		AppHarness.endProcess();
		tzBefore = TimeZone.getDefault();
		TimeZone.setDefault(STORE_TZ);
		lDeltaBefore = StoreAppConfig.lSipServerTimeDelta;
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so any device-derived value is the same on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(app, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		Robolectric.setupContentProvider(StoreAppContentProvider.class, app.getPackageName() + ".provider");
		// Port 0 lets the system choose a free port; api.getPort() gives the real one to
		// onStandIn.
		api = new ApiStandIn(Seed.load((String) null), 0);
		api.start();
		// The token is field str3 of the D2 login response; the B1 call needs it to fetch store
		// 1001's info, which is put on the engine singleton.
		String strToken = JsonParserFactory.parseJsonResponse(app, HttpUtils.getInstance().postJson(
				onStandIn(StoreAppConfig.getOinCertURL()), JsonGenerator.D2(app, "clerk@store.example", "clerk5678")).getValue()).staffAppLogin.str3;
		StoreAppCustomInfoProcessEngine.GetInstance(app).mStoreAppCustomInfo = JsonParserFactory.parseJsonResponse(app, HttpUtils.getInstance().postJson(
				onStandIn(StoreAppConfig.getOinGetStoreInfoURL()), JsonGenerator.B1("1001", strToken)).getValue()).ilhmStoreAppCustomInfo.get("1001");

		// the preferences of this install, not the ones a previous test left in memory
		Field prefs = SharedPreferencesSettings.class.getDeclaredField("mPreferences");
		// mPreferences is a static cache. Setting it to null makes the next access open the
		// preferences of this test's app instead of an earlier test's.
		prefs.setAccessible(true);
		prefs.set(null, null);
		StoreAppGeneralUserInfo me = stored();
		me.strName = "林櫃台";
		me.iServerDbId = 502;
		me.strStoreId = "1001";
		me.eAsoMode = EnumYesNo.YES;
		// Three operators with different PINs, so a test can show that one operator's PIN does not
		// sign in another.
		me.ilhmOps.put("00", op("00", "林櫃台", "0000"));
		me.ilhmOps.put("01", op("01", "阿德", "4321"));
		me.ilhmOps.put("02", op("02", "小美", "8765"));
		StoreAppUtils.updateMyInfo(app, me);
	}

	@After
	public void tearDown() {
		api.stop();
		StoreAppConfig.lSipServerTimeDelta = lDeltaBefore;
		TimeZone.setDefault(tzBefore);
	}

	private String onStandIn(String strUrl) throws Exception {
		// Keeps the protocol, host and path with query from the configured URL and swaps in the
		// port of this test's API instance.
		URL url = new URL(strUrl);
		return new URL(url.getProtocol(), url.getHost(), api.getPort(), url.getFile()).toString();
	}

	private static StoreAppGeneralUserInfo op(String strUid, String strName, String strPin) {
		StoreAppGeneralUserInfo o = new StoreAppGeneralUserInfo();
		o.strUid = strUid;
		o.strName = strName;
		o.strAsoPassword = strPin;
		return o;
	}

	/** The operator screen as the booking drawer opens it. */
	private ActivityController<StoreAppFragmentActivity> operators() {
		// The fragment class is passed as an extra; setup() runs the activity through create,
		// start and resume, and the idle runs posted work.
		Intent intent = new Intent(app, StoreAppFragmentActivity.class);
		intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
		ActivityController<StoreAppFragmentActivity> c = Robolectric.buildActivity(StoreAppFragmentActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static void type(StoreAppFragmentActivity a, String strText) {
		EditText et = (EditText) a.findViewById(R.id.et_keyword);
		// Clears the field first so earlier keys do not prefix the new ones.
		et.setText("");
		// key by key, as the list follows each key
		for (int i = 0; i < strText.length(); i++)
			et.append(strText.substring(i, i + 1));
		// Runs the work the text listeners posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String hint(StoreAppFragmentActivity a) {
		return ((TextView) a.findViewById(R.id.tv_passwordhint)).getText().toString();
	}

	/** Reads the record back as a new process does. */
	private StoreAppGeneralUserInfo stored() {
		// PK_REFRESH_MYINFO makes getMyUserInfo read the record from storage instead of returning
		// a copy kept in memory.
		new SharedPreferencesSettings(app).setPreferenceValue(SharedPreferencesSettings.PK_REFRESH_MYINFO, true);
		return StoreAppUtils.getMyUserInfo(app);
	}

	@Test
	public void aPinSignsInOnlyItsOwnOperator() {
		// Typed keys are the two-digit operator id followed by the PIN.
		StoreAppFragmentActivity a = operators().get();
		// a wrong PIN, and another operator's PIN, are refused
		type(a, "014322");
		assertEquals("密碼錯誤，請重新輸入", hint(a));
		// 018765 is id 01 with operator 02's PIN; nobody is signed in and the screen stays open.
		type(a, "018765");
		assertEquals("", StoreAppUtils.getMyUserInfo(app).strSignInOpUid);
		assertFalse(a.isFinishing());
		// id and PIN sign in, stamped now, and the screen closes
		long lBefore = System.currentTimeMillis();
		// 014321 is id 01 with its own PIN: 01 is signed in, stamped, and the screen finishes.
		type(a, "014321");
		StoreAppGeneralUserInfo me = stored();
		assertEquals("01", me.strSignInOpUid);
		assertTrue(me.ilhmOps.get("01").cLastAso.getTimeInMillis() >= lBefore - 60000);
		assertTrue(a.isFinishing());

		// signed in, the PIN alone opens the operator's own record; another's PIN does nothing
		StoreAppFragmentActivity b = operators().get();
		type(b, "8765");
		// Operator 02's PIN opens no dialog; this test has shown no dialog before, so the latest
		// is still null.
		assertEquals(null, ShadowDialog.getLatestDialog());
		// 01's own PIN opens the edit dialog on 01's record and leaves the sign-in unchanged.
		type(b, "4321");
		Dialog edit = ShadowDialog.getLatestDialog();
		assertNotNull(edit);
		assertEquals("01", ((TextView) edit.findViewById(R.id.tvId)).getText().toString());
		assertEquals("01", StoreAppUtils.getMyUserInfo(app).strSignInOpUid);
	}

	@Test
	public void theBookingScreenSignsTheOperatorOutOnlyPastTheSetMinutes() {
		// operator 01 signed in now, signed out after two hours
		StoreAppGeneralUserInfo me = StoreAppUtils.getMyUserInfo(app);
		// A limit of 120 minutes, with the sign-in stamped from the same SIP-corrected clock that
		// the later shifts move.
		me.iASOAutoLogoutMinutes = 120;
		me.strSignInOpUid = "01";
		me.ilhmOps.get("01").cLastAso = StoreAppUtils.getSIPServerCorrectedNow();
		StoreAppUtils.updateMyInfo(app, me);
		// The booking screen must be live, so that pause and resume can run its time check.
		ActivityController<StoreManagerBookingFragmentActivity> c = Robolectric.buildActivity(StoreManagerBookingFragmentActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// two hours on, by the clock the app reads, the booking screen comes back: still signed in
		StoreAppConfig.lSipServerTimeDelta += 120 * 60000L;
		// The check runs when the screen comes back, so a pause and resume stands for the user
		// returning to it.
		c.pause().resume();
		assertEquals("01", stored().strSignInOpUid);
		// a minute past the set time, the next return signs the operator out
		StoreAppConfig.lSipServerTimeDelta += 60000L;
		c.pause().resume();
		assertEquals("", stored().strSignInOpUid);
		c.pause().stop().destroy();
	}

	@Test
	public void addedOperatorIsKeptAndQueuedForUploadEvenWhenLeftWithAWrongPin() {
		ActivityController<StoreAppFragmentActivity> c = operators();
		StoreAppFragmentActivity a = c.get();
		a.findViewById(R.id.tv_add).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The new operator's id follows the highest one in use: after 00, 01 and 02 comes 03.
		assertEquals("03", ((TextView) edit.findViewById(R.id.tvId)).getText().toString());
		// a PIN under four digits or no name is refused
		((EditText) edit.findViewById(R.id.etPassword)).setText("123");
		((EditText) edit.findViewById(R.id.et_name)).setText("阿明");
		// tv2 is the dialog's confirm button; a three-digit PIN is refused with the four-digit
		// rule message.
		edit.findViewById(R.id.tv2).performClick();
		assertEquals("密碼至少4位數", ((TextView) edit.findViewById(R.id.tvError)).getText().toString());
		((EditText) edit.findViewById(R.id.etPassword)).setText("2468");
		((EditText) edit.findViewById(R.id.et_name)).setText("");
		// With a valid PIN, an empty name is refused next.
		edit.findViewById(R.id.tv2).performClick();
		assertEquals(a.getString(R.string.pleaseentername), ((TextView) edit.findViewById(R.id.tvError)).getText().toString());
		((EditText) edit.findViewById(R.id.et_name)).setText("阿明");
		edit.findViewById(R.id.tv2).performClick();
		// With both fields valid, the dialog closes.
		assertFalse(edit.isShowing());

		// a wrong PIN typed, then the screen is left
		type(a, "019");
		c.pause().stop().destroy();
		StoreAppGeneralUserInfo me = stored();
		// The keys are sorted because the map's order is not relied on.
		assertEquals(new ArrayList<String>(Arrays.asList("00", "01", "02", "03")), sortedKeys(me));
		assertEquals("2468", me.ilhmOps.get("03").strAsoPassword);
		// PK_ASO_UPLOAD set to true is the queued K11 upload.
		assertTrue(new SharedPreferencesSettings(app).getPreferenceValue(SharedPreferencesSettings.PK_ASO_UPLOAD, false));
	}

	private static ArrayList<String> sortedKeys(StoreAppGeneralUserInfo me) {
		ArrayList<String> l = new ArrayList<String>(me.ilhmOps.keySet());
		java.util.Collections.sort(l);
		return l;
	}

	@Test
	public void onlyLoggedChangesAskForASignatureAndTheSignedInOperatorIsAttached() throws Exception {
		// The booking is wrapped as {"order": ...}, the shape parseJsonResponse turns into
		// alOrder, and is stored in the order database.
		StoreAppDBUtils.insertOrderDB(app, JsonParserFactory.parseJsonResponse(app,
				"{\"order\":" + ApiJson.write(booking("r-aso", 120)) + "}").alOrder.get(0));
		StoreAppFragmentActivity a = Robolectric.buildActivity(StoreAppFragmentActivity.class).setup().get();

		// a remark is not logged for operators; a cancel is
		StoreAppBookingModel m = new StoreAppBookingModel(a, null);
		// The model loads the stored order by its id; a remark change alone needs no signature,
		// while setting the state to Canceled does.
		m.initFromOrderId("r-aso");
		m.setStoreRemarks("靠窗");
		assertFalse(m.checkNeedASO());
		m.setOrderState(OrderState.Canceled);
		assertTrue(m.checkNeedASO());

		// with an operator signed in the cancel goes on, under that operator
		StoreAppGeneralUserInfo me = StoreAppUtils.getMyUserInfo(app);
		me.strSignInOpUid = "02";
		StoreAppUtils.updateMyInfo(app, me);
		// Once operator 02 is signed in, the same cancel needs no signature, and the order's
		// mOrderFrom carries the ops map with 02's name.
		assertFalse(m.checkNeedASO());
		assertEquals("小美", m.getOrder().mOrderFrom.ilhmOps.get("02").strName);

		// without ASO mode nothing is asked
		me.strSignInOpUid = "";
		me.eAsoMode = EnumYesNo.NO;
		StoreAppUtils.updateMyInfo(app, me);
		// A fresh model is built after ASO mode is turned off, so the new setting is read; the
		// same cancel then asks for nothing.
		StoreAppBookingModel off = new StoreAppBookingModel(a, null);
		off.initFromOrderId("r-aso");
		off.setOrderState(OrderState.Canceled);
		assertFalse(off.checkNeedASO());
	}

	private static String iso(long lMillis) {
		// Formats in UTC with the seconds written as 00 and the milliseconds as 000, so every time
		// falls on a whole minute.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00.000'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(lMillis));
	}

	/** A booking of store 1001 for four on table A2, due iMinutes from now, made on the owner's device. */
	static Map<String, Object> booking(String strId, int iMinutes) {
		// timestamp and create_time are set an hour back and the reservation iMinutes ahead: for
		// 60 that is lNow plus 3,600,000 ms.
		long lNow = System.currentTimeMillis();
		return ApiJson.obj(
				"order_id", strId,
				"order_hash_key", "hk" + strId,
				"timestamp", iso(lNow - 3600000L),
				"owner_user_id", 9001L,
				"owner_nick_name", "陳小明",
				"owner_phone_number", "0912345678",
				"owner_email", "",
				"fm", ApiJson.obj("operator_main_id", 501L, "n", "王店長", "dsid", "70000001", "s", ApiJson.list("70000001")),
				"brand_name", "示範小館",
				"store_name", "信義店",
				"store_id", 1001L,
				"create_time", iso(lNow - 3600000L),
				"order_state", "Reserved",
				"order_from", "Phone",
				"booking_info", ApiJson.obj(
						"reservation_time", iso(lNow + iMinutes * 60000L),
						"guest_name", "陳小明",
						"guest_phone_number", "0912345678",
						"party_count", 4L,
						"booking_lot_time", 90L,
						"seats", ApiJson.list(ApiJson.obj("area", "大廳",
								"tables", ApiJson.list(ApiJson.obj("name", "A2", "seat", 4L, "count", 4L))))));
	}
}
