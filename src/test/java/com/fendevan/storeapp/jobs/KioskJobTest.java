package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.BookingListHeaderCellHolder;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreManagerBookingFragmentActivity;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.engine.PrinterEngine;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.stub.PrinterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Jobs 21 and 22 from the start, against the stand-ins: the waiting-list kiosk opened from the home
 * page's second page, where a guest keys in a phone and a party of four, gets the next waiting
 * number and a printed ticket whose QR holds the order's link, and the order reaches the staff's
 * booking list; binding the ticket printer on the printer setup screen (the stand-in on loopback);
 * the staff calling a waiting guest (spoken) and cancelling the waiting order from the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskJobTest {
	private static final String PHONE = "0912345678";
	/** The printer stand-in as the printer setup screen keeps a network printer: id|command set|name. */
	private static final String PRINTER = "127.0.0.1:" + PrinterStandIn.DEFAULT_PORT;
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** Start, login, the home page with its second page of buttons in front. */
	private Activity home() throws Exception {
		Activity home = AppHarness.start();
		if (home.findViewById(R.id.et_input_id) != null) {
			Map<String, Object> staff = AppHarness.seed().staff().get(0);
			home = AppHarness.loginAs(ApiJson.str(staff, "account", ""), ApiJson.str(staff, "password", ""));
		}
		((ViewPager2) home.findViewById(R.id.vp2_functionbtns)).setCurrentItem(1, false);
		AppHarness.idle(300);
		return home;
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		AppHarness.waitFor(what, condition);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static TextView dialogView(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return (TextView) d.findViewById(id);
		return null;
	}

	/** The store's order the stand-ins keep for the phone and waiting number, or null. */
	private static Map<String, Object> waitingOrder(String strPhone, String strWaitId) {
		for (Map<String, Object> order : AppHarness.sip().ordersOf("1001")) {
			Map<String, Object> bi = ApiJson.map(order, "booking_info");
			if (strPhone.equals(ApiJson.str(bi, "guest_phone_number", "")) && strWaitId.equals(ApiJson.str(bi, "waiting_id", "")))
				return order;
		}
		return null;
	}

	/** Back from the screen in front to the one under it, as the system does when it finishes. */
	private static void backTo(Activity child, Activity parent) throws Exception {
		assertTrue(child.isFinishing());
		AppHarness.back(child, parent);
		AppHarness.idle(1000);
	}

	@Test
	public void guestGetsTheNextWaitingNumberAndATicketAndStaffSeeTheOrder() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity home = home();
		new SharedPreferencesSettings(home).setPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS,
				PRINTER + "|" + PrinterEngine.EnumPrintCommandSet.ESCPOS.ordinal() + "|");

		// the kiosk, after the staff confirm; it stays locked open
		AppHarness.tap(home.getString(R.string.smhpa_function4_btn_title));
		AppHarness.tap(home.getString(R.string.ok));
		Activity kiosk = AppHarness.waitForNext(home);
		assertTrue(kiosk instanceof StoreAppFragmentActivity);
		assertTrue(new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK, false));
		AppHarness.print(kiosk);
		String strNext = text(kiosk, R.id.tv_next);
		assertEquals("1", strNext);

		// phone and a party of four (the store's minimum is one)
		for (char c : PHONE.toCharArray())
			AppHarness.click(kiosk, kiosk.getResources().getIdentifier("tv_gl" + c, "id", kiosk.getPackageName()));
		for (int i = 0; i < 3; i++)
			AppHarness.click(kiosk, R.id.tv_adultinc);
		assertEquals("4", text(kiosk, R.id.tv_adult));
		AppHarness.click(kiosk, R.id.tv_submit);
		waitFor("the waiting ticket", new Callable<Boolean>() {
			public Boolean call() {
				return dialogView(R.id.tv_waitingid) != null;
			}
		});
		AppHarness.print(kiosk);
		assertEquals(strNext, dialogView(R.id.tv_waitingid).getText().toString());
		assertEquals(AmstUtils.GeneratePeopleText(kiosk, 4, 0, 0), dialogView(R.id.tv_party).getText().toString());
		Map<String, Object> order = waitingOrder(PHONE, strNext);
		assertNotNull("no waiting order at the server", order);
		assertEquals(4L, ApiJson.num(ApiJson.map(order, "booking_info"), "party_count", 0));

		// the ticket on the bound printer: its QR is the order's link
		TextView tvPrint = dialogView(R.id.tv_print);
		assertTrue("no print button", tvPrint.isShown());
		tvPrint.performClick();
		PrinterStandIn.Job job = AppHarness.standIns().printer.awaitJob(0, AppHarness.WAIT_MS);
		assertNotNull("no ticket printed", job);
		final String strOrderId = ApiJson.str(order, "order_id", "");
		assertEquals(Arrays.asList(StoreAppConfig.getYumiiOrdershareWithOrderIdUrl(strOrderId)), job.qrCodes());
		assertEquals(1, job.paperCuts());
		waitFor("the print button done", new Callable<Boolean>() {
			public Boolean call() {
				return !dialogView(R.id.tv_print).isEnabled();
			}
		});
		dialogView(R.id.tv_ok).performClick();
		AppHarness.idle(100);

		// the staff leave the kiosk (confirm) and find the waiting order in the booking list
		kiosk.onBackPressed();
		AppHarness.idle(300);
		AppHarness.tap(kiosk.getString(R.string.confirm));
		assertFalse(new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK, true));
		backTo(kiosk, home);
		((ViewPager2) home.findViewById(R.id.vp2_functionbtns)).setCurrentItem(0, false);
		AppHarness.idle(300);
		AppHarness.tap(home.getString(R.string.smhpa_function0_btn_title));
		final Activity bk = AppHarness.waitForNext(home);
		assertTrue(bk instanceof StoreManagerBookingFragmentActivity);
		waitFor("the waiting order in the booking list", new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.text(bk).contains("陳小明");
			}
		});
		AppHarness.print(bk);
	}

	@Test
	public void printerSetupBindsTheNetworkPrinterAndPrintsATestTicket() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final Activity home = home();
		final SharedPreferencesSettings shared = new SharedPreferencesSettings(home);
		// the network printer as the setup screen keeps it once added (its command set not probed yet)
		shared.setPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS, PRINTER + "|0|");

		AppHarness.tap(home.getString(R.string.smhpa_function5_btn_title));
		Activity setup = AppHarness.waitForNext(home);
		assertTrue(setup instanceof StoreAppFragmentActivity);
		AppHarness.idle(1000);
		AppHarness.print(setup);
		final ListView lv = (ListView) setup.findViewById(R.id.lv_btdevices);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(PRINTER, ((TextView) row.findViewById(R.id.tv_cell_param0)).getText().toString());

		// a tap unbinds it, the next binds it again and tests the connection: ESC/POS, saved
		lv.performItemClick(row, 0, 0);
		AppHarness.idle(300);
		assertEquals("", shared.getPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS, "?"));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		waitFor("the printer's connection test", new Callable<Boolean>() {
			public Boolean call() {
				return shared.getPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS, "").length() > PRINTER.length() + 2;
			}
		});
		assertEquals(PRINTER + "|" + PrinterEngine.EnumPrintCommandSet.ESCPOS.ordinal() + "|", shared.getPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS, ""));
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals("ESCPOS", ((TextView) row.findViewById(R.id.tv_cell_param1)).getText().toString());
		assertEquals("O", ((TextView) row.findViewById(R.id.tv_cell_param3)).getText().toString());
		AppHarness.print(setup);

		// test print: a sample waiting ticket with its QR
		AppHarness.click(setup, R.id.tv_printtest);
		PrinterStandIn.Job job = AppHarness.standIns().printer.awaitJob(0, AppHarness.WAIT_MS);
		assertNotNull("no test ticket printed", job);
		assertEquals(1, job.qrCodes().size());
		String strLink = StoreAppConfig.getYumiiOrdershareWithOrderIdUrl("@");
		assertTrue(job.qrCodes().get(0), job.qrCodes().get(0).startsWith(strLink.substring(0, strLink.indexOf('@'))));
		assertTrue(job.qrCodes().get(0), job.qrCodes().get(0).endsWith(strLink.substring(strLink.indexOf('@') + 1)));
		assertEquals(1, job.paperCuts());
	}

	/** The booking list's row of the order, long-pressed as a finger does. */
	private static void longPress(Activity bk, String strOrderId) throws Exception {
		ExpandableListView exlv = (ExpandableListView) bk.findViewById(R.id.exlv);
		for (int i = 0; i < exlv.getChildCount(); i++) {
			View child = exlv.getChildAt(i);
			if (child.getTag() instanceof BookingListHeaderCellHolder && ((BookingListHeaderCellHolder) child.getTag()).order.orderId.equals(strOrderId)) {
				int iPos = exlv.getFirstVisiblePosition() + i;
				exlv.getOnItemLongClickListener().onItemLongClick(exlv, child, iPos, exlv.getAdapter().getItemId(iPos));
				AppHarness.idle(500);
				return;
			}
		}
		throw new AssertionError("no row of " + strOrderId + " in the booking list: " + AppHarness.text(bk));
	}

	@Test
	public void staffCallAWaitingGuestAndCancelTheWaitingOrder() throws Exception {
		Activity home = home();
		// a guest keys in at the kiosk of another device of the store: B11, passed on over SIP
		assertTrue(HttpUtils.getInstance().postJson(StoreAppConfig.getOinApiB11URL(), JsonGenerator.B11(home, "", "1001", 3, 0, 0, "", "",
				"0987654321", "", EnumGender.NONE, "", Calendar.getInstance())).getCode() == 200);
		final Map<String, Object> order = waitingOrder("0987654321", "1");
		assertNotNull(order);
		final String strOrderId = ApiJson.str(order, "order_id", "");

		((ViewPager2) home.findViewById(R.id.vp2_functionbtns)).setCurrentItem(0, false);
		AppHarness.idle(300);
		AppHarness.tap(home.getString(R.string.smhpa_function0_btn_title));
		final Activity bk = AppHarness.waitForNext(home);
		waitFor("the waiting order in the booking list", new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.text(bk).contains("張美華");
			}
		});
		AppHarness.print(bk);

		// call the guest: the order's function dialog, then the waiting call dialog; spoken aloud
		longPress(bk, strOrderId);
		AppHarness.print(bk);
		// the waiting order's reminder button (tv_btn1) of the function dialog
		TextView tvRemind = dialogView(R.id.tv_btn1);
		assertEquals(bk.getString(R.string.smolf_ml_btn0_requested), tvRemind.getText().toString());
		tvRemind.performClick();
		AppHarness.idle(300);
		AppHarness.print(bk);
		assertTrue(AppHarness.dialogText().toString(), AppHarness.dialogText().contains(bk.getString(R.string.smblf_standbycall_dialog_call)));
		AppHarness.tap(bk.getString(R.string.smblf_standbycall_dialog_call));
		final String strSpeech = String.format(bk.getString(R.string.smblf_standbycall_speechtext_f), "1");
		waitFor("the text-to-speech engine asked for", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowTextToSpeech.getLastTextToSpeechInstance() != null;
			}
		});
		// the engine is ready (the system's speech service would call this)
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(strSpeech, tts.getLastSpokenText());
		// and the call is on the order at the server (a first call counts as two, as the app counts it)
		waitFor("the call at the server", new Callable<Boolean>() {
			public Boolean call() {
				return ApiJson.num(ApiJson.map(waitingOrder("0987654321", "1"), "booking_info"), "confirmation_request_count", 0) == 2;
			}
		});

		// cancel the waiting order: the waiting cancel dialog; the server gets it cancelled with the note
		longPress(bk, strOrderId);
		AppHarness.tap(bk.getString(R.string.smblf_function_cancelstandby));
		AppHarness.idle(300);
		AppHarness.print(bk);
		// the waiting cancel dialog tells how often the guest was reminded (the app's count less one)
		assertTrue(AppHarness.dialogText().toString(), AppHarness.dialogText().toString().contains(bk.getString(R.string.sb_func_dialog_status_warn_sent_count) + "1"));
		AppHarness.tap(bk.getString(R.string.smblf_function_cancelstandby));
		waitFor("the cancelled waiting order at the server", new Callable<Boolean>() {
			public Boolean call() {
				Map<String, Object> o = waitingOrder("0987654321", "1");
				return "Canceled".equals(ApiJson.str(o, "order_state", ""));
			}
		});
		assertTrue(ApiJson.str(waitingOrder("0987654321", "1"), "store_remarks", "").contains(bk.getString(R.string.smblf_cancelstandby_dialog_contact)));
	}
}
