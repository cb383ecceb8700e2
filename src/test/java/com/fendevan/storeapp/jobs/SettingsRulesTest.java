/*
 * Checks each app settings screen without the full navigation. setUp fixes the Asia/Taipei time
 * zone, starts an ApiStandIn on a port it picks, logs in as the clerk, puts store 1001's info into
 * the engine singleton, and clears the in-memory user record. Each screen is hosted by
 * StoreAppFragmentActivity through open(), changed with tap(), and left with leave(), which ends
 * the activity and reloads the user record from storage. That reloaded record is what each
 * assertion reads.
 */
package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerConfigASOFragment;
import com.fendevan.storeapp.StoreManagerConfigAutoSolutionDeltaFragment;
import com.fendevan.storeapp.StoreManagerConfigAutoSolutionFragment;
import com.fendevan.storeapp.StoreManagerConfigAutoSolutionTreatFragment;
import com.fendevan.storeapp.StoreManagerConfigBufferTimeFragment;
import com.fendevan.storeapp.StoreManagerConfigFragment;
import com.fendevan.storeapp.StoreManagerConfigGrandListDurationFragment;
import com.fendevan.storeapp.StoreManagerConfigHeavyDutyFragment;
import com.fendevan.storeapp.StoreManagerConfigOrderListFragment;
import com.fendevan.storeapp.StoreManagerConfigPageSkipFragment;
import com.fendevan.storeapp.StoreManagerConfigPreserveSeatFragment;
import com.fendevan.storeapp.StoreManagerConfigShowTutorialFragment;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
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

import java.net.URL;
import java.util.TimeZone;

/**
 * Every app settings screen keeps the user's choice in the signed-in user's record, read back from
 * storage as a new process reads it, and shows the kept choice when opened again; turning operator
 * mode off also signs the operator out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsRulesTest {
	private TimeZone tzBefore;
	private Application app;
	private ApiStandIn api;

	@Before
	public void setUp() throws Exception {
		AppHarness.endProcess();
		// TimeZone.setDefault is JVM-wide, so the previous default is kept here and restored in
		// tearDown; otherwise the change would leak into other tests.
		tzBefore = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(app, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		Robolectric.setupContentProvider(StoreAppContentProvider.class, app.getPackageName() + ".provider");
		// The port given is 0, not the configured one, so each configured URL must go through
		// onStandIn to reach api.getPort().
		api = new ApiStandIn(Seed.load((String) null), 0);
		api.start();
		// Unlike SeatsRulesTest's post, neither reply's status or bResult is checked here; a
		// failed login surfaces as an exception or a null token.
		String strToken = JsonParserFactory.parseJsonResponse(app, HttpUtils.getInstance().postJson(
				onStandIn(StoreAppConfig.getOinCertURL()), JsonGenerator.D2(app, "clerk@store.example", "clerk5678")).getValue()).staffAppLogin.str3;
		// Setting mStoreAppCustomInfo directly gives the screens store 1001's info without any
		// fetch of their own.
		StoreAppCustomInfoProcessEngine.GetInstance(app).mStoreAppCustomInfo = JsonParserFactory.parseJsonResponse(app, HttpUtils.getInstance().postJson(
				onStandIn(StoreAppConfig.getOinGetStoreInfoURL()), JsonGenerator.B1("1001", strToken)).getValue()).ilhmStoreAppCustomInfo.get("1001");
		// Starts every test from a record read from storage, as a new process would.
		SettingsJobTest.forgetProcessMemory();
	}

	@After
	public void tearDown() {
		api.stop();
		TimeZone.setDefault(tzBefore);
	}

	private String onStandIn(String strUrl) throws Exception {
		URL url = new URL(strUrl);
		return new URL(url.getProtocol(), url.getHost(), api.getPort(), url.getFile()).toString();
	}

	private ActivityController<StoreAppFragmentActivity> open(Class<?> fragment) {
		Intent intent = new Intent(app, StoreAppFragmentActivity.class);
		intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, fragment.getName());
		// The activity is brought up to resumed and visible, then the main looper is drained, so
		// work the fragment posts has run before the first tap.
		ActivityController<StoreAppFragmentActivity> c = Robolectric.buildActivity(StoreAppFragmentActivity.class, intent).setup().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static void tap(ActivityController<StoreAppFragmentActivity> c, int id) {
		// Idling after the click runs any work the click posted before the test reads the result.
		c.get().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the screen with its back button and reads the record back from storage. */
	private StoreAppGeneralUserInfo leave(ActivityController<StoreAppFragmentActivity> c) throws Exception {
		c.get().onBackPressed();
		// Driving the lifecycle through to destroy runs whatever saving the screen does on pause,
		// stop or destroy, before the record is read back.
		c.pause().stop().destroy();
		SettingsJobTest.forgetProcessMemory();
		return StoreAppUtils.getMyUserInfo(app);
	}

	private static boolean checked(ActivityController<StoreAppFragmentActivity> c, int id) {
		return ((CompoundButton) c.get().findViewById(id)).isChecked();
	}

	@Test
	public void everySettingsScreenKeepsItsChoice() throws Exception {
		ActivityController<StoreAppFragmentActivity> c = open(StoreManagerConfigASOFragment.class);
		tap(c, R.id.rb_asologout_8hr);
		// The 8-hour choice is stored as 480 minutes, which is 8 × 60.
		assertEquals(480, leave(c).iASOAutoLogoutMinutes);
		c = open(StoreManagerConfigASOFragment.class);
		// Opening the screen again must show the stored choice as checked.
		assertTrue(checked(c, R.id.rb_asologout_8hr));
		tap(c, R.id.rb_asologout_none);
		assertEquals(0, leave(c).iASOAutoLogoutMinutes);

		// preserve seats: parties over 8 and bookings within 24 hours must be seated first
		c = open(StoreManagerConfigPreserveSeatFragment.class);
		RecyclerView rv = (RecyclerView) c.get().findViewById(R.id.rv_list);
		// Checking the first row fills its number field with 6, which the test then changes to 8
		// before leaving.
		rv.getChildAt(0).findViewById(R.id.cb_data).performClick();
		assertEquals("6", ((EditText) rv.getChildAt(0).findViewById(R.id.et_data)).getText().toString());
		((EditText) rv.getChildAt(0).findViewById(R.id.et_data)).setText("8");
		// The second row is the 24-hour block, which is stored as 24 × 60 = 1440 minutes.
		rv.getChildAt(1).findViewById(R.id.cb_data).performClick();
		StoreAppGeneralUserInfo me = leave(c);
		assertEquals(8, me.iOverPartyMustSeat);
		assertEquals(24 * 60, me.iBlockMinutesMustSeat);

		c = open(StoreManagerConfigHeavyDutyFragment.class);
		tap(c, R.id.rb_hdc_used);
		// A single tap on the highlight box ends at NO.
		tap(c, R.id.cb_highlight);
		me = leave(c);
		assertEquals(1, me.eConfigHeavyDutyNumber);
		assertEquals(EnumYesNo.NO, me.eConfigHeavyDutyHighLight);

		c = open(StoreManagerConfigAutoSolutionFragment.class);
		// No notification is stored as 2, and ticking the long-press restriction stores YES.
		tap(c, R.id.rb_asnoti_none);
		tap(c, R.id.cb_asnoti_restrict_longpress);
		me = leave(c);
		assertEquals(2, me.iConfigAutoSolutionNotiType);
		assertEquals(EnumYesNo.YES, me.eConfigAutoSolutionRestrictLongPress);

		c = open(StoreManagerConfigAutoSolutionTreatFragment.class);
		// Both partial-keep choices are stored as 1.
		tap(c, R.id.rb_ob_partialkeep);
		tap(c, R.id.rb_ast_partialkeep);
		me = leave(c);
		assertEquals(1, me.iConfigMatchingViewUsedType);
		assertEquals(1, me.iConfigASTreatType);

		c = open(StoreManagerConfigAutoSolutionDeltaFragment.class);
		tap(c, R.id.rb_asdelta_2);
		assertEquals(2, leave(c).iConfigAutoSolutionOverSize);
		c = open(StoreManagerConfigAutoSolutionDeltaFragment.class);
		assertTrue(checked(c, R.id.rb_asdelta_2));
		// Nothing was changed on this visit, so the screen is destroyed without reading the record
		// back.
		c.pause().stop().destroy();

		c = open(StoreManagerConfigShowTutorialFragment.class);
		tap(c, R.id.rb_s2t_showordervstime);
		assertEquals(2, leave(c).iConfigShowBookingTutorial);

		c = open(StoreManagerConfigBufferTimeFragment.class);
		tap(c, R.id.rb_btc_remain);
		// The remaining-time option is stored as 3, next to SettingsJobTest's 2 for the difference
		// option.
		assertEquals(3, leave(c).iConfigBufferTimeDisplayType);

		c = open(StoreManagerConfigGrandListDurationFragment.class);
		tap(c, R.id.rb_gsduration_30min);
		// The 30-minute choice is stored as 30, and the screen shows it checked when opened again.
		assertEquals(30, leave(c).iConfigGrandListDuration);
		c = open(StoreManagerConfigGrandListDurationFragment.class);
		assertTrue(checked(c, R.id.rb_gsduration_30min));
		c.pause().stop().destroy();

		c = open(StoreManagerConfigOrderListFragment.class);
		// Tapping one row flips only that row's setting; the neighbouring setting must stay NO.
		AsoJobTest.tapRow(c.get(), "座位重疊時必須配座");
		me = leave(c);
		assertEquals(EnumYesNo.YES, me.eConfigOverlapMustSeat);
		assertEquals(EnumYesNo.NO, me.eConfigHighLoadMustSeat);

		c = open(StoreManagerConfigPageSkipFragment.class);
		// Likewise, skipping the party-adjust dialog must leave the skip-done-page setting at NO.
		AsoJobTest.tapRow(c.get(), "略過人數調整視窗");
		me = leave(c);
		assertEquals(EnumYesNo.YES, me.eConfigSkipPartyAdjustDialog);
		assertEquals(EnumYesNo.NO, me.eConfigSkipDonePage);
	}

	@Test
	public void turningOperatorModeOffSignsTheOperatorOut() throws Exception {
		// Seeds the stored record with operator mode on and an operator signed in, so the toggle
		// has something to clear.
		StoreAppGeneralUserInfo me = StoreAppUtils.getMyUserInfo(app);
		me.eAsoMode = EnumYesNo.YES;
		me.strSignInOpUid = "01";
		StoreAppUtils.updateMyInfo(app, me);
		ActivityController<StoreAppFragmentActivity> c = open(StoreManagerConfigFragment.class);
		// Tapping this row turns operator mode off. The stored record must then show it off and
		// the operator uid emptied.
		AsoJobTest.tapRow(c.get(), c.get().getString(R.string.smcf_title00));
		me = leave(c);
		assertEquals(EnumYesNo.NO, me.eAsoMode);
		assertEquals("", me.strSignInOpUid);
	}
}
