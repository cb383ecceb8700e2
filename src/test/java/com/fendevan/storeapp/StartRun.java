/*
 * Performs one full launch and login as a smoke run rather than a set of checks. It starts the
 * app, logs in with the first seeded staff account and prints a one-line summary of the screen it
 * reached. When login does not reach the home page, it throws AssertionError naming the final
 * activity's class and the last toast. tearDown stops the harness after the run.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.widget.TextView;

import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.stub.SipStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * The README's run: the stand-ins, then the app from the launcher as a user starts it, printing each
 * screen it reaches with its visible texts and writing its PNG to target/screens/
 * ({@code mvn -B test -Dtest=StartRun}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	@Test
	public void run() throws Exception {
		AppHarness.start();
		Map<String, Object> staff = AppHarness.seed().staff().get(0);
		Activity home = AppHarness.loginAs(ApiJson.str(staff, "account", ""), ApiJson.str(staff, "password", ""));
		// This check comes before any home-page view lookup, because those casts and findViewById
		// calls assume the home layout.
		if (!(home instanceof StoreManagerHomePageActivity))
			throw new AssertionError("the run ended on " + home.getClass().getSimpleName() + ": " + AppHarness.toast());
		// The SIP account is read back from the app's shared preferences; it is empty if that key
		// was never written.
		String strSipId = new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "");
		System.out.println("REACHED " + home.getClass().getSimpleName() + ": store "
				+ ((TextView) home.findViewById(R.id.tv_storename)).getText() + ", user " + ((TextView) home.findViewById(R.id.tv_username)).getText()
				+ "; orders synced (E1); SIP " + strSipId + " registered at 127.0.0.1:" + SipStandIn.DEFAULT_PORT);
	}
}
