/*
 * Static helpers for the Robolectric booking tests: booking builds the server-shaped map that
 * tests feed to the app's parser, idle advances the paused main looper in step with real sleeps,
 * and byText, dialog, tapOnDialog, tap and toast find, press and read what a user would see. Each
 * lookup that finds nothing fails at once with an AssertionError naming what was missing.
 */
package com.fendevan.storeapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.stub.ApiJson;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * What the booking state, cancel and contact tests share: a booking of store 1001 as the server
 * sends it, and finding what a user sees and taps on a window.
 */
final class StatesTestSupport {
	private StatesTestSupport() {
	}

	static String iso(long lMillis) {
		// Seconds and millis are fixed in the pattern, so every time is cut to its minute:
		// 10:07:42 formats as 10:07:00.000Z; UTC and Locale.US keep the text the same on any host.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00.000'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(lMillis));
	}

	/**
	 * A booking of store 1001 for four on table A2, due iMinutes from now, made on the clerk's
	 * device; strEmail may be empty.
	 */
	static Map<String, Object> booking(String strId, String strState, int iMinutes, String strEmail) {
		// One clock reading serves all times: creation and timestamp are an hour back, and
		// reservation_time is iMinutes from now, negative for a booking already due.
		long lNow = System.currentTimeMillis();
		return ApiJson.obj(
				"order_id", strId,
				"order_hash_key", "hk" + strId,
				"timestamp", iso(lNow - 3600000L),
				"owner_user_id", 9001L,
				"owner_nick_name", "陳小明",
				"owner_phone_number", "0912345678",
				"owner_email", strEmail,
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", "示範小館",
				"store_name", "信義店",
				"store_id", 1001L,
				"create_time", iso(lNow - 3600000L),
				"order_state", strState,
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

	/** Runs the main looper for ms of real time, so the app's background threads get theirs. */
	static void idle(long ms) throws InterruptedException {
		// Steps of 50 ms, each a real sleep plus the same advance of the looper's clock, so ms
		// rounds up to a multiple of 50: idle(120) takes three steps, 150 ms.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// A last idle runs whatever those steps posted that is now due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view with exactly this text, or null. */
	static View byText(View v, String strText) {
		// A view that is not VISIBLE cuts off its whole subtree, so text inside it never matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Exact, case-sensitive match on the whole text; the search is depth-first and the first
		// match in child order wins.
		if (v instanceof TextView && strText.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = byText(((ViewGroup) v).getChildAt(i), strText);
				if (r != null)
					return r;
			}
		return null;
	}

	/** Taps the view as a user does: it must be shown. */
	static void tap(View v) throws InterruptedException {
		// Null is refused too, so tapping a lookup that found nothing fails with the same message.
		if (v == null || !v.isShown())
			throw new AssertionError("not shown: " + v);
		v.performClick();
		// Waits 300 ms after the click so its handlers and background work can run.
		idle(300);
	}

	/** The dialog in front. */
	static Dialog dialog() {
		// Only the latest dialog counts; if it is dismissed the call fails rather than falling
		// back to an older one.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			throw new AssertionError("no dialog shown");
		return d;
	}

	/** Taps the view with this text on the dialog in front. */
	static void tapOnDialog(String strText) throws InterruptedException {
		View v = byText(dialog().getWindow().getDecorView(), strText);
		if (v == null)
			throw new AssertionError("no \"" + strText + "\" on " + dialog().getClass().getSimpleName());
		tap(v);
	}

	/** Text of the latest toast, the app's own toast view included. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		// When the toast has a custom view holding tv_msg1, that text is returned; otherwise the
		// toast's plain text.
		if (t.getView() != null && t.getView().findViewById(R.id.tv_msg1) != null)
			return ((TextView) t.getView().findViewById(R.id.tv_msg1)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}
}
