/*
 * Runs the inbox rules without starting the UI. setUp ends any prior process state, configures
 * StoreAppConfig, registers the content provider, and installs a DataLogger as StoreAppDBUtils'
 * notification callback, so each insertOrderDB here goes the way an order from another device
 * does. receive() parses the JSON the server passes on and stores it, and entry() and text() read
 * the inbox row back. The badge and page tests then drive ImChangeBadgeHandler and the IM list
 * fragment over that data. tearDown removes the callback.
 */
package com.fendevan.storeapp.jobs;

import com.fendevan.storeapp.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import android.provider.Settings;

import com.fendevan.storeapp.DataLogger;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerIMListFragment;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.PromoListElement;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg.EnumIMCategory;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.ImChangeBadgeHandler;
import com.fendevan.storeapp.stub.ApiJson;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The rules the inbox rests on: which orders and changes passed on over SIP make or rewrite an
 * inbox entry (DataLogger through StoreAppDBUtils' notification callback), in which category, and
 * the unread counts behind the badges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InboxRulesTest {
	/**
	 * A fixed zone, so tomorrowAt(19) is 19:00 there and entry titles end with "19:00 …" whatever
	 * the host's zone is.
	 */
	private static final TimeZone STORE_TZ = TimeZone.getTimeZone("Asia/Taipei");
	private Application app;

	@Before
	public void setUp() {
		// Runs before anything is configured, so each test starts from a fresh process state.
		AppHarness.endProcess();
		TimeZone.setDefault(STORE_TZ);
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID is in place before InitialConfig runs.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(app, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		// The authority is the package name plus ".provider", so StoreAppDBUtils' queries reach
		// this provider instance.
		Robolectric.setupContentProvider(StoreAppContentProvider.class, app.getPackageName() + ".provider");
		// Installed last, once the provider exists, since the callback is what writes inbox
		// entries while orders are stored.
		StoreAppDBUtils.setNotificationCallback(new DataLogger(app));
	}

	@After
	public void tearDown() {
		// The callback is static in StoreAppDBUtils. Clearing it stops this test's DataLogger and
		// Application from reaching the next test.
		StoreAppDBUtils.setNotificationCallback(null);
	}

	private static String iso(Calendar c) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// UTC with a literal Z, the same form as the server's timestamps.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(c.getTime());
	}

	private static Calendar tomorrowAt(int iHour) {
		// Built in STORE_TZ, so "tomorrow" is the store's next calendar day.
		Calendar c = Calendar.getInstance(STORE_TZ);
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, iHour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The order as the SIP server passes it on from the clerk's device. */
	private static Map<String, Object> order(String strId, String strStoreId, String strState, long lPeople) {
		Map<String, Object> info = ApiJson.obj("reservation_time", iso(tomorrowAt(19)), "guest_name", "王先生",
				"guest_phone_number", "0912345678", "party_count", lPeople, "booking_lot_time", 90L);
		// Only id, store, state and party size vary, so repeated ids model changes to one order.
		// The store id is turned into a Long, so a non-numeric strStoreId throws.
		return ApiJson.obj("order_id", strId, "timestamp", iso(Calendar.getInstance()), "owner_user_id", -1L,
				"owner_nick_name", "王先生", "owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", 502L, "n", "林櫃台", "dsid", "70000003", "s", ApiJson.list("70000003")),
				"store_id", Long.valueOf(strStoreId), "create_time", iso(Calendar.getInstance()),
				"order_state", strState, "order_from", "Phone", "booking_info", info);
	}

	private StoreAppOrder parse(Map<String, Object> order) throws Exception {
		// Wraps the order in an "order" envelope for the app's parser and takes the first parsed
		// order.
		return JsonParserFactory.parseJsonResponse(app, "{\"order\":" + ApiJson.write(order) + "}").alOrder.get(0);
	}

	/** Stores the order as the SIP worker does with an order from another device. */
	private void receive(Map<String, Object> order) throws Exception {
		// Passes true here, as for an order that arrived from another device.
		StoreAppDBUtils.insertOrderDB(app, parse(order), true);
	}

	private static StoreAppInstantMsg entry(String strOrderId) {
		// Null when no entry exists, as the Canceled and Done cases expect.
		return StoreAppDBUtils.getInstantMsgByOrderId(strOrderId);
	}

	private static String text(StoreAppInstantMsg im) {
		// Titles are stored as HTML; fromHtml drops the markup and trim the surrounding
		// whitespace, so endsWith compares visible text.
		return StoreAppUtils.fromHtml(im.strTitle).toString().trim();
	}

	@Test
	public void newOrdersMakeAnEntryByTheirState() throws Exception {
		receive(order("n-1", "1001", "Requested", 4));
		StoreAppInstantMsg im = entry("n-1");
		// A Requested order needs attention: the entry is unread, carries the emoji, opens the
		// order's brief page, and is filed under its store.
		assertEquals(EnumIMCategory.GEN3_ATTENTION, im.eMsgCategory);
		assertEquals(EnumYesNo.NO, im.eIsRead);
		assertEquals("\uD83D\uDCEE", im.strRightEmoji);
		assertEquals(PromoListElement.ELEMACTION.TOORDERBRIEFINFOPAGE, im.eActionType);
		assertEquals("1001", im.strStoreId);
		assertTrue(text(im), text(im).endsWith("19:00 王先生 4 人 待確認"));

		receive(order("n-2", "1001", "Reserved", 2));
		assertEquals(EnumIMCategory.GEN3_NORMAL, entry("n-2").eMsgCategory);
		// The emoji is the empty string, not null, for a Reserved arrival.
		assertEquals("", entry("n-2").strRightEmoji);

		// a booking that arrives already cancelled or done is no news
		receive(order("n-3", "1001", "Canceled", 2));
		receive(order("n-4", "1001", "Done", 2));
		assertNull(entry("n-3"));
		assertNull(entry("n-4"));

		// this device's own booking is in the inbox, read
		StoreAppOrder mine = parse(order("n-5", "1001", "Requested", 3));
		mine.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
		StoreAppDBUtils.insertOrderDB(app, mine, true);
		// The entry still exists but starts read, so it never raises a badge.
		assertEquals(EnumYesNo.YES, entry("n-5").eIsRead);
	}

	@Test
	public void changesRewriteTheEntryOrLeaveIt() throws Exception {
		receive(order("c-1", "1001", "Requested", 4));
		// Kept so that later changes can be shown to rewrite this same row.
		int id = entry("c-1")._id;
		// Marked read first, so each change below shows whether it turns the entry unread again.
		StoreAppDBUtils.updateInstantMsgRead(id);

		// a change no rule names: the entry stays as it was, read
		Map<String, Object> remarks = order("c-1", "1001", "Requested", 4);
		// Only store_remarks differs from the stored order.
		remarks.put("store_remarks", "靠窗");
		receive(remarks);
		assertEquals(EnumYesNo.YES, entry("c-1").eIsRead);
		assertTrue(text(entry("c-1")).endsWith("4 人 待確認"));

		// party size: the same entry, unread again, with the old size
		receive(order("c-1", "1001", "Requested", 6));
		StoreAppInstantMsg im = entry("c-1");
		// The same _id: the change rewrote the row rather than adding a new one.
		assertEquals(id, im._id);
		assertEquals(EnumYesNo.NO, im.eIsRead);
		assertEquals(EnumIMCategory.GEN3_ATTENTION, im.eMsgCategory);
		assertTrue(text(im), text(im).endsWith("6 人 已改單（⬅️ 4 人）"));

		// confirmed: no longer needs attention, keeps its emoji
		receive(order("c-1", "1001", "Reserved", 6));
		im = entry("c-1");
		assertEquals(EnumIMCategory.GEN3_NORMAL, im.eMsgCategory);
		// The emoji set in the attention phase is kept, unlike n-2, which arrived Reserved and got
		// none.
		assertEquals("\uD83D\uDCEE", im.strRightEmoji);

		// cancelled by the system (no operator): done, with the system's mark
		Map<String, Object> canceled = order("c-1", "1001", "Canceled", 6);
		canceled.put("order_canceled_by", 0L);
		receive(canceled);
		im = entry("c-1");
		assertEquals(EnumIMCategory.GEN3_DONE, im.eMsgCategory);
		// The title now ends with the system-cancel mark, and the entry counts as done.
		assertTrue(text(im), text(im).endsWith("🕰系統取消"));

	}

	@Test
	public void badgesCountAttentionEntriesAndShowWhetherAnyIsUnread() throws Exception {
		receive(order("b-1", "1001", "Requested", 4));
		receive(order("b-2", "1001", "Requested", 2));
		receive(order("b-3", "1002", "Requested", 3));
		receive(order("b-4", "1001", "Reserved", 2));
		ArrayList<String> alStores = new ArrayList<String>(Arrays.asList("1001", "1002"));
		IntHolder counts = StoreAppDBUtils.queryAttentionIM(alStores, "");
		// b-1, b-2 and b-3 are Requested, which makes 3 attention entries over both stores (b-4,
		// Reserved, is not one). [0] is that count and [1] is how many of them are unread: 3 as
		// well.
		assertEquals(3, counts.arInteger[0]);
		assertEquals(3, counts.arInteger[1]);
		// one store's id wins over the list
		assertEquals(2, StoreAppDBUtils.queryAttentionIM(alStores, "1001").arInteger[0]);

		// The BadgeView lays itself beside icon inside parent, which is how badgeOf-style lookups
		// find it.
		FrameLayout parent = new FrameLayout(app);
		TextView icon = new TextView(app);
		parent.addView(icon);
		BadgeView badge = new BadgeView(app, icon, true);
		ImChangeBadgeHandler allStores = new ImChangeBadgeHandler(app, badge, alStores);
		// ORDERCOLUMNS_CHANGED makes the handler recount; it runs only when the main looper is
		// idled.
		allStores.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Across both stores the count is 3, in black since [1] is above 0.
		assertEquals("3", badge.getText().toString());
		assertEquals(Color.BLACK, badge.getCurrentTextColor());

		// read entries still count, the badge turns grey once none is unread
		StoreAppDBUtils.updateInstantMsgAllRead("1001", EnumIMCategory.GEN3_ATTENTION);
		counts = StoreAppDBUtils.queryAttentionIM(null, "1001");
		assertEquals(2, counts.arInteger[0]);
		assertEquals(0, counts.arInteger[1]);
		allStores.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		// Over all stores, b-3 is still unread, so the count stays 3 and the text stays black.
		assertEquals("3", badge.getText().toString());
		assertEquals(Color.BLACK, badge.getCurrentTextColor());
		// Narrowing to 1001 needs no message: the count becomes 2, in grey because none of them is
		// unread.
		allStores.changeStoreId("1001");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", badge.getText().toString());
		assertEquals(Color.GRAY, badge.getCurrentTextColor());

		// hidden while forced, and for a store with nothing to attend to
		allStores.forceShowHide(true);
		assertEquals(View.GONE, badge.getVisibility());
		allStores.forceShowHide(false);
		assertEquals(View.VISIBLE, badge.getVisibility());
		allStores.changeStoreId("1003");
		shadowOf(Looper.getMainLooper()).idle();
		// Store 1003 has no attention entry, so the badge is GONE rather than showing 0.
		assertEquals(View.GONE, badge.getVisibility());
	}

	private static String tab(Activity a, int id) {
		// Trimmed, so a tab label compares as its title plus " count" or the title alone.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	private static void click(View v) {
		v.performClick();
		// performClick only posts part of its work; idling runs it before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inboxPagesShowTheStoresEntriesAndFilterUnread() throws Exception {
		receive(order("p-1", "1001", "Requested", 4));
		receive(order("p-2", "1001", "Reserved", 2));
		receive(order("p-3", "1001", "Reserved", 3));
		receive(order("p-4", "1002", "Requested", 5));
		// For store 1001, p-1 is unread attention, p-2 is unread normal, and p-3 is normal but
		// read. p-4 belongs to store 1002.
		StoreAppDBUtils.updateInstantMsgRead(entry("p-3")._id);
		StoreAppCustomInfo store = new StoreAppCustomInfo(app);
		store.setStoreId("1001");
		// The fragment takes the current store from the engine's custom info, so this must be set
		// before the activity is built.
		StoreAppCustomInfoProcessEngine.GetInstance(app).mStoreAppCustomInfo = store;

		Intent it = new Intent(app, StoreAppFragmentActivity.class);
		it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerIMListFragment.class.getName());
		// setup() takes the activity through resume, and visible() attaches it to a window so its
		// views lay out.
		Activity a = Robolectric.buildActivity(StoreAppFragmentActivity.class, it).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		String strTab0 = a.getString(R.string.smimlf_tab0), strTab1 = a.getString(R.string.smimlf_tab1);
		// attention of this store only; the other entries of the store on the second page
		assertEquals(strTab0 + " 1", tab(a, R.id.tv_tab0));
		// Tab 0 counts only 1001's attention entry, p-1; p-4 is another store's. Tab 1 counts p-2
		// and p-3 whether or not they are read.
		assertEquals(strTab1 + " 2", tab(a, R.id.tv_tab1));

		// only unread: the read entry leaves the second page
		click(a.findViewById(R.id.fl_nv_right_function));
		// The right-hand button opens the filter dialog, taken here as the latest dialog shown.
		Dialog filter = ShadowDialog.getLatestDialog();
		assertTrue(filter.isShowing());
		// Picking "unread only" closes the dialog.
		click(filter.findViewById(R.id.rbUnreadonly));
		assertFalse(filter.isShowing());
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Page 1's list keeps only p-2, having lost the read p-3. Page 0 is a ListView itself and
		// still lists p-1.
		assertEquals(1, ((ListView) pager.getChildAt(1).findViewById(R.id.lv)).getAdapter().getCount());
		assertEquals(1, ((ListView) pager.getChildAt(0)).getAdapter().getCount());

		// "mark all read" on the second page reads this store's entries of that page only
		click(a.findViewById(R.id.tv_tab1));
		assertEquals(1, pager.getCurrentItem());
		click(pager.findViewById(R.id.tv_markallread));
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing left on this page, the label drops its number instead of showing 0.
		assertEquals(strTab1, tab(a, R.id.tv_tab1));
		assertEquals(0, ((ListView) pager.getChildAt(1).findViewById(R.id.lv)).getAdapter().getCount());
		assertEquals(EnumYesNo.YES, entry("p-2").eIsRead);
		assertEquals(EnumYesNo.NO, entry("p-1").eIsRead);
		// p-1 is on the other page and p-4 belongs to another store, so both stay unread.
		assertEquals(EnumYesNo.NO, entry("p-4").eIsRead);

		// attention entries stay listed when read, whatever the filter
		StoreAppDBUtils.updateInstantMsgRead(entry("p-1")._id);
		// Idling lets the open page react to the database change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(strTab0 + " 1", tab(a, R.id.tv_tab0));
		// p-1 stays counted and listed once read, even with the unread-only filter still on.
		assertEquals(1, ((ListView) pager.getChildAt(0)).getAdapter().getCount());
	}
}
