package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppLandscapeFragmentActivity;
import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The landscape table board from the start: the home page's table button opens it with the
 * stand-in's store; a table with a seated booking shows occupied with its guest, the column count
 * dialog changes the board's grid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardsJobTest {
	private static final TimeZone STORE_TZ = TimeZone.getTimeZone("Asia/Taipei");
	private TimeZone tzBefore;

	@Before
	public void setUp() {
		tzBefore = TimeZone.getDefault();
		TimeZone.setDefault(STORE_TZ);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
		TimeZone.setDefault(tzBefore);
	}

	static String iso(long l) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(l));
	}

	/** An order of store 1001 as the stand-in keeps it, on one table of the hall. */
	static Map<String, Object> order(String strId, String strState, long lDue, String strTable) {
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(lDue), "guest_name", "陳小明", "guest_phone_number", "0912345678",
				"party_count", 3L, "booking_lot_time", 90L);
		info.put("seats", ApiJson.list(ApiJson.obj("area", "大廳", "tables", ApiJson.list(ApiJson.obj("name", strTable, "seat", 4L, "count", 1L)))));
		return ApiJson.obj("order_id", strId, "timestamp", iso(lDue), "owner_user_id", -1L,
				"owner_nick_name", "陳小明", "owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"brand_name", "示範小館", "store_name", "信義店", "store_id", 1001L,
				"create_time", iso(lDue), "order_state", strState, "order_from", "Phone", "booking_info", info);
	}

	static List<GridLayout> grids(View v, List<GridLayout> l) {
		if (v instanceof GridLayout)
			l.add((GridLayout) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				grids(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	static Dialog shownDialog(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d;
		return null;
	}

	@Test
	public void tableBoardShowsSeatedTableAndTakesColumnCount() throws Exception {
		AppHarness.start();
		AppHarness.sip().putOrder(order("gss-1", "Accepted", System.currentTimeMillis() - 10 * 60000L, "A2"));
		Activity home = AppHarness.loginAs("clerk@store.example", "clerk5678");
		AppHarness.idle(1000);
		AppHarness.click(home, R.id.smh_fl_fn1);
		final Activity board = AppHarness.follow(home);
		assertTrue(board instanceof StoreAppLandscapeFragmentActivity);
		AppHarness.waitFor("the seated guest on the board", () -> AppHarness.text(board).contains("陳小明"));
		List<String> texts = AppHarness.text(board);
		// A2 holds the seated party of 3 on its 4 seats
		int iA2 = texts.indexOf("A2");
		assertTrue(texts.toString(), iA2 >= 0 && texts.subList(iA2, texts.indexOf("A3")).contains("3 / 4"));
		GridLayout grid = grids(board.getWindow().getDecorView(), new ArrayList<GridLayout>()).get(0);
		assertEquals(4, grid.getColumnCount());

		AppHarness.click(board, R.id.fl_nv_right_function);
		Dialog columns = shownDialog(R.id.rg_root);
		((RadioGroup) columns.findViewById(R.id.rg_root)).check(R.id.rb_6);
		AppHarness.idle(500);
		assertTrue(!columns.isShowing());
		grid = grids(board.getWindow().getDecorView(), new ArrayList<GridLayout>()).get(0);
		assertEquals(6, grid.getColumnCount());
	}
}
