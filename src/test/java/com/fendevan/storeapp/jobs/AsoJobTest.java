/*
 * Drives the whole operator (ASO) sign-in flow through AppHarness on a running app. The test logs
 * in, turns ASO mode on and sets a one-hour auto sign-out through the settings list, adds operator
 * 01 from the booking drawer, and checks that the upload reached the staff record in the seed. It
 * then cancels a seeded booking, which must wait for a PIN. The steps depend on their order: ASO
 * mode must be on before the drawer's trash slot becomes the operator button, and the operator
 * must exist before the cancel can be signed. The helpers below send raw touches to the settings
 * list, search the view tree for the shown view or a booking's row, append keys to the keyword
 * field, and read the order's change log back from the device database.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.BookingListHeaderCellHolder;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerASOFragment;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * From the start: the clerk turns operator (ASO) mode on in the settings, adds an operator with a
 * PIN from the booking drawer's operator button (uploaded with K11), then cancels a booking: the
 * app asks for a PIN first, refuses a wrong one, and with the right one the cancel goes on and its
 * change log names the operator.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AsoJobTest {
	@After
	public void tearDown() {
		// Runs after every test, even when an assertion fails midway, so the next AppHarness.start
		// begins from a stopped app.
		AppHarness.stop();
	}

	@Test
	public void operatorAddedWithAPinSignsTheCancelItWaitedFor() throws Exception {
		AppHarness.start();
		Activity home = AppHarness.loginAs("clerk@store.example", "clerk5678");
		// The booking is seeded on the SIP side before the booking screen opens, so it reaches the
		// device through the normal sync; it is due in 60 minutes.
		AppHarness.sip().putOrder(AsoRulesTest.booking("aso-1", 60));

		// the settings' ASO switch
		AppHarness.click(home, R.id.smh_fl_fn3);
		Activity config = AppHarness.waitForNext(home);
		// The assertion reads the stored user record right after the tap, so the switch must write
		// through at once.
		tapRow(config, config.getString(R.string.smcf_title00));
		assertEquals(EnumYesNo.YES, StoreAppUtils.getMyUserInfo(config).eAsoMode);
		// and its auto sign-out: one hour
		tapRow(config, config.getString(R.string.smcf_title01));
		Activity asoConfig = AppHarness.waitForNext(config);
		AppHarness.click(asoConfig, R.id.rb_asologout_1hr);
		// The one-hour radio button is expected to store 60 in iASOAutoLogoutMinutes.
		assertEquals(60, StoreAppUtils.getMyUserInfo(config).iASOAutoLogoutMinutes);
		asoConfig.onBackPressed();
		// onBackPressed only closes the top screen; backTo then restarts and resumes the screen
		// under it, as the system would.
		backTo(config);
		config.onBackPressed();
		backTo(home);

		// the booking drawer's operator button: the operator list, a new operator 01 with PIN 4321
		AppHarness.click(home, R.id.smh_fl_fn0);
		Activity bk = AppHarness.waitForNext(home);
		// The booking list is only useful once aso-1 is in the local order database, so this polls
		// until the sync has inserted it.
		AppHarness.waitFor("booking aso-1 on the device", new Callable<Boolean>() {
			public Boolean call() {
				return StoreAppDBUtils.getOrderFromOrderDB(AppHarness.app(), "aso-1") != null;
			}
		});
		// shown() is used because findViewById could return the hidden copy of this id that the
		// day list also holds.
		AppHarness.tapInView(shown(bk.getWindow().getDecorView(), R.id.fl_nv_left_function));
		// Lets 1500 ms of frames run so the drawer finishes opening before its buttons are looked
		// up.
		BoardsJobTest.frames(bk, 1500);
		// in operator mode the day list's trash slot is the operator button
		View opsButton = BookingListJobsTest.dayListButton(bk, R.id.fl_ld_trash);
		AppHarness.print(bk);
		AppHarness.tapInView(opsButton);
		final Activity ops = AppHarness.waitForNext(bk);
		// fragment() checks that the new screen is StoreAppFragmentActivity hosting the operator
		// fragment.
		assertTrue(fragment(ops) instanceof StoreManagerASOFragment);
		AppHarness.click(ops, R.id.tv_add);
		// The add button opens the edit dialog; the latest dialog is taken as that one.
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.etPassword)).setText("4321");
		((EditText) edit.findViewById(R.id.et_name)).setText("阿德");
		// The dialog's add button is found by its label rather than by id.
		AppHarness.tap(ops.getString(R.string.add));
		AppHarness.idle(300);
		AppHarness.print(ops);
		// The row text joins id and name with a full-width space, exactly as the list shows it; on
		// failure the message carries the whole screen text.
		assertTrue(AppHarness.text(ops).toString(), AppHarness.text(ops).contains("01　阿德"));
		AppHarness.click(ops, R.id.iv_searchback);
		// Leaving the operator screen through its back icon starts the K11 upload; the wait ends
		// once the activity is finishing, and the toast checked next is the upload result.
		AppHarness.waitFor("K11 upload", new Callable<Boolean>() {
			public Boolean call() {
				return ops.isFinishing();
			}
		});
		assertEquals(ops.getString(R.string.smebis2_upload_ok), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg1)).getText().toString());
		List<String> atServer = new ArrayList<String>();
		// Reads the clerk's staff record from the seed, walks aso_info.ops, and joins id, name and
		// password with plain spaces so each entry compares as one string.
		for (Map<String, Object> op : ApiJson.maps(ApiJson.arr(ApiJson.map(AppHarness.seed().staffByAccount("clerk@store.example"), "aso_info"), "ops")))
			atServer.add(ApiJson.str(op, "id", "") + " " + ApiJson.str(op, "name", "") + " " + ApiJson.str(op, "password", ""));
		assertTrue(atServer.toString(), atServer.contains("01 阿德 4321"));

		// cancel the booking: the PIN is asked first
		backTo(bk);
		// the drawer the operators screen was opened from is still open: a tap on the dimmed page beside it closes it
		View page = bk.getWindow().getDecorView();
		// The left drawer is still open over the page. With w360dp at xhdpi the page is about 720
		// px wide, so this taps about 700 px across, halfway down, on the dimmed area beside the
		// drawer.
		AppHarness.tapAt(page, page.getWidth() - 20, page.getHeight() / 2);
		BoardsJobTest.frames(bk, 1500);
		// The long press opens the booking's function dialog; the two taps pick the cancel entry
		// and then confirm it.
		longPress(bk, "aso-1");
		AppHarness.tap(bk.getString(R.string.smblf_function_cancelbooking));
		AppHarness.tap(bk.getString(R.string.smblf_cancel));
		// The cancel does not go through at once. An operator screen opens asking for a signature,
		// and the order is still Reserved.
		Activity sign = AppHarness.waitForNext(bk);
		assertTrue(fragment(sign) instanceof StoreManagerASOFragment);
		assertTrue(AppHarness.text(sign).toString(), AppHarness.text(sign).contains("[以工號＆密碼，完成署名]"));
		assertEquals(OrderState.Reserved, StoreAppDBUtils.getOrderFromOrderDB(sign, "aso-1").orderState);

		// a wrong PIN is refused: the operator's row puts the number in the field, the PIN follows it
		AppHarness.tap("01　阿德");
		// Tapping the operator's row left 01 in the field, so the field reads 019999: the right id
		// with a wrong PIN.
		keyIn(sign, "9999");
		assertTrue(AppHarness.text(sign).toString(), AppHarness.text(sign).contains("密碼錯誤，請重新輸入"));
		AppHarness.print(sign);
		// No operator is signed in after the refusal, and the order state is unchanged.
		assertEquals("", StoreAppUtils.getMyUserInfo(sign).strSignInOpUid);
		assertEquals(OrderState.Reserved, StoreAppDBUtils.getOrderFromOrderDB(sign, "aso-1").orderState);

		// the right one signs in and the cancel goes on, logged under the operator
		AppHarness.tap("01　阿德");
		// The row tap puts 01 back in the field, so the field reads 014321 and the sign-in
		// matches.
		keyIn(sign, "4321");
		// Gives the waiting cancel time to finish once the signature is accepted.
		AppHarness.idle(500);
		assertEquals("01", StoreAppUtils.getMyUserInfo(sign).strSignInOpUid);
		assertEquals(OrderState.Canceled, StoreAppDBUtils.getOrderFromOrderDB(sign, "aso-1").orderState);
		// deviceLog prefixes ASO-category rows with ASO, so this checks that a row of that
		// category carries the operator's id and name.
		assertTrue(deviceLog("aso-1").toString(), deviceLog("aso-1").contains("ASO 01 阿德"));
		// The cancel must also reach the SIP side; this polls store 1001's orders until aso-1
		// reads Canceled there.
		AppHarness.waitFor("the cancel at the SIP stand-in", new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, Object> o : AppHarness.sip().ordersOf("1001"))
					if ("aso-1".equals(o.get("order_id")))
						return "Canceled".equals(o.get("order_state"));
				return false;
			}
		});
		AppHarness.print(AppHarness.current());

		// back on the booking screen within the hour the operator stays signed in
		backTo(bk);
		// Well inside the 60-minute limit, returning to the booking screen keeps operator 01
		// signed in.
		assertEquals("01", StoreAppUtils.getMyUserInfo(bk).strSignInOpUid);
		// an hour and a minute after the sign-in the booking screen signs the operator out
		StoreAppGeneralUserInfo me = StoreAppUtils.getMyUserInfo(bk);
		// Moves the operator's last sign-in 61 minutes back, one minute past the 60 set above, and
		// stores the record so the next check reads it.
		me.ilhmOps.get("01").cLastAso.add(Calendar.MINUTE, -61);
		StoreAppUtils.updateMyInfo(bk, me);
		backTo(home);
		// Reopening the booking screen from home runs the time check; the record is read through
		// bk, since any context reads the same stored user info.
		AppHarness.click(home, R.id.smh_fl_fn0);
		AppHarness.waitForNext(home);
		assertEquals("", StoreAppUtils.getMyUserInfo(bk).strSignInOpUid);
	}

	/** Keys typed after what the field holds. */
	private static void keyIn(Activity a, String strKeys) throws Exception {
		((EditText) a.findViewById(R.id.et_keyword)).append(strKeys);
		// A short idle lets the field's listeners react to the appended keys.
		AppHarness.idle(100);
	}

	/** Back on a screen when the one over it has closed: restarted and resumed, as the system does. */
	static void backTo(Activity a) throws Exception {
		// AppHarness.back is passed null for the closing screen; the doc comment above describes
		// the effect on a.
		AppHarness.back(null, a);
		AppHarness.idle(300);
	}

	/** Category and operator of each change-log row of the order on the device. */
	private static List<String> deviceLog(String strOrderId) {
		List<String> l = new ArrayList<String>();
		// the cursor comes on its first row
		Cursor c = StoreAppDBUtils.queryOrderChangeLog(strOrderId);
		// No moveToFirst is called because the cursor is expected on its first row already; a null
		// cursor gives an empty list.
		for (; c != null && !c.isAfterLast(); c.moveToNext()) {
			StoreAppLog log = StoreAppDBUtils.getOrderChangeLog(c);
			// strParam3 is taken as the operator text of the row; rows of any other category are
			// prefixed ORDER.
			l.add((log.eCategory == EnumLogCategory.ASO ? "ASO " : "ORDER ") + log.strParam3);
		}
		if (c != null)
			c.close();
		return l;
	}

	private static Object fragment(Activity a) {
		// Only works when a is a StoreAppFragmentActivity; the fragment sits in the container with
		// id fragment.
		return ((StoreAppFragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/** A finger's tap on the settings row with this title (the list reads taps from its touch events). */
	static void tapRow(Activity a, String strTitle) throws Exception {
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_list);
		View row = null;
		// a finger scrolls the list down until the row shows
		for (int iScroll = 0; row == null && iScroll < 10; iScroll++) {
			for (int i = 0; i < rv.getChildCount() && row == null; i++)
				if (texts(rv.getChildAt(i)).contains(strTitle))
					row = rv.getChildAt(i);
			if (row == null) {
				rv.scrollBy(0, rv.getHeight() / 2);
				AppHarness.idle(100);
			}
		}
		// On failure the message carries the screen's text, which shows what the list held
		// instead.
		assertNotNull("no row " + strTitle + " in " + AppHarness.text(a), row);
		// The row is a direct child of the list, so its left and top are already in the list's
		// coordinates; the touch lands on the row's centre.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP 50 ms apart at one point read as a tap to the list's touch handling.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		rv.dispatchTouchEvent(down);
		rv.dispatchTouchEvent(up);
		// Events from obtain() are recycled once dispatched.
		down.recycle();
		up.recycle();
		AppHarness.idle(300);
	}

	/**
	 * Collects the trimmed text of every TextView in the subtree, depth-first, parents before
	 * children.
	 */
	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView)
			l.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	/** The shown view with this id (the day list holds a hidden one too). */
	private static View shown(View v, int id) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole; the first match in depth-first order wins.
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	private static View row(View v, String strId) {
		// Rows are recognised by their BookingListHeaderCellHolder tag, compared by the order id
		// it holds.
		if (v.getTag() instanceof BookingListHeaderCellHolder && strId.equals(((BookingListHeaderCellHolder) v.getTag()).order.orderId))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), strId);
				if (r != null)
					return r;
			}
		return null;
	}

	/** Long-presses the booking's row in the list: its function dialog. */
	private static void longPress(Activity list, String strId) throws Exception {
		// Searches the whole window, so a row inside any list on the screen is found; the
		// assertion fails with the screen's text.
		View r = row(list.getWindow().getDecorView(), strId);
		assertNotNull("no row of " + strId + ": " + AppHarness.text(list), r);
		AppHarness.longPressInView(r);
		// Waits for the function dialog to show before the caller taps its entries.
		AppHarness.idle(500);
	}
}
