/*
 * Runs the buffer-time setting job through the whole app, driven by AppHarness as the clerk. The
 * booking list first shows an empty buffer text; the clerk then picks the difference option in the
 * buffer-time screen and backs out to home. forgetProcessMemory() clears the in-memory state, so
 * the stored record is what gets checked, and a second visit to the booking list shows the
 * standard buffer time. SettingsRulesTest reuses forgetProcessMemory.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreManagerBookingFragmentActivity;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * From the start: the clerk opens the app settings, sets the buffer time to show as the difference
 * from the standard; once the record has been read back from storage, as a new process reads it,
 * the booking list shows the day's standard buffer time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobTest {
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** What a new process of the app does not have: the preferences object and the user record held in memory. */
	static void forgetProcessMemory() throws Exception {
		// Nulls the static fields by reflection, so the next StoreAppUtils.getMyUserInfo reads the
		// record from storage. set(null, ...) works only on static fields, and a renamed field
		// fails the test with NoSuchFieldException.
		for (String[] f : new String[][] {{SharedPreferencesSettings.class.getName(), "mPreferences"}, {StoreAppUtils.class.getName(), "mMyUserInfo"}}) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Test
	public void bufferTimeSettingIsKeptAndShownInTheBookingList() throws Exception {
		AppHarness.start();
		Activity home = AppHarness.loginAs("clerk@store.example", "clerk5678");

		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity bk = AppHarness.waitForNext(home);
		assertTrue(bk instanceof StoreManagerBookingFragmentActivity);
		AppHarness.idle(1000);
		// Before the setting is changed, the booking list's buffer text is empty.
		assertEquals("", ((TextView) bk.findViewById(R.id.tv_buffertime)).getText().toString());
		bk.finish();
		AsoJobTest.backTo(home);

		AppHarness.click(home, R.id.smh_fl_fn3);
		Activity config = AppHarness.waitForNext(home);
		AsoJobTest.tapRow(config, config.getString(R.string.smcf_title31));
		Activity buffer = AppHarness.waitForNext(config);
		AppHarness.click(buffer, R.id.rb_btc_diff);
		AppHarness.click(buffer, R.id.nv_left_function);
		AsoJobTest.backTo(config);
		config.onBackPressed();
		AsoJobTest.backTo(home);
		// Clearing memory before the read proves that the value 2 comes from storage and not from
		// the cached record.
		forgetProcessMemory();
		// The difference option is stored as 2; SettingsRulesTest shows that the remaining-time
		// option is stored as 3.
		assertEquals(2, StoreAppUtils.getMyUserInfo(home).iConfigBufferTimeDisplayType);

		AppHarness.click(home, R.id.smh_fl_fn0);
		bk = AppHarness.waitForNext(home);
		AppHarness.idle(1000);
		// After the change, the list shows the day's standard buffer time of 10 minutes.
		assertEquals("本日清桌緩衝時長：標準值 10 " + bk.getString(R.string.amst_minute_unit),
				((TextView) bk.findViewById(R.id.tv_buffertime)).getText().toString());
		AppHarness.print(bk);
	}
}
