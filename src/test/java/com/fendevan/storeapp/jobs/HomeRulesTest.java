package com.fendevan.storeapp.jobs;

import static com.fendevan.storeapp.jobs.HomeJobsTest.at;
import static com.fendevan.storeapp.jobs.HomeJobsTest.loginScreen;
import static com.fendevan.storeapp.jobs.HomeJobsTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.view.View;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppOnePageCertActivity;
import com.fendevan.storeapp.StoreManagerHomePageActivity;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.stub.ApiJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The rules the home page's jobs rest on: the buttons and the store chooser gated by the D1
 * permissions and the number of stores, the order sync ended only by its last index, and the
 * extra confirmations of a logout while orders wait unsent, and the database update's dialog closed
 * even when the update fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRulesTest {
	private TimeZone tzBefore;

	@Before
	public void setUp() {
		tzBefore = TimeZone.getDefault();
		TimeZone.setDefault(HomeJobsTest.STORE_TZ);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
		TimeZone.setDefault(tzBefore);
	}

	@Test
	public void buttonsAndStoreChooserFollowPermissionsAndStores() throws Exception {
		loginScreen();
		// the clerk: booking permission, no store-settings permission, one store
		Activity home = AppHarness.loginAs(HomeJobsTest.CLERK, HomeJobsTest.CLERK_PW);
		assertEquals(View.VISIBLE, home.findViewById(R.id.smh_fl_fn0).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.smh_fl_fn1).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.smh_fl_fn2).getVisibility());
		assertFalse(AppHarness.text(home).contains(home.getString(R.string.smhpa_function2_btn_title)));
		AppHarness.click(home, R.id.tv_brandname);
		assertTrue(HomeJobsTest.storeChooser() == null);
	}

	@Test
	public void syncEndsAtTheLastIndex() throws Exception {
		// twenty orders of the store at the server, passed on to the device one by one (as pushes
		// while it was away) and again as the E1 sync's batches, index 0 to 19
		final int iTotal = 20;
		loginScreen();
		for (int i = 0; i < iTotal; i++)
			AppHarness.sip().putOrder(order("sy-" + i, at(1 + i % 5, 18, i), "同步客" + i));
		Activity home = AppHarness.loginAs(HomeJobsTest.OWNER, HomeJobsTest.OWNER_PW);
		// the progress counts to the last index before it ends, and the last batch clears the
		// rows the batches doubled: one row per order
		HomeJobsTest.waitForSync(iTotal);
		assertEquals(home.getString(R.string.order_syncing) + " " + (iTotal - 1) + " / " + iTotal, HomeJobsTest.syncDialogText(home));
	}

	@Test
	public void logoutWithUnsentOrdersAsksTwiceMore() throws Exception {
		loginScreen();
		Activity home = AppHarness.loginAs(HomeJobsTest.CLERK, HomeJobsTest.CLERK_PW);
		// the server is out of reach: an order made on this device waits in the SIP queue
		AppHarness.sip().stop();
		StoreAppOrder mine = JsonParserFactory.parseJsonResponse(home,
				"{\"order\":" + ApiJson.write(order("un-1", at(1, 19, 0), "未送出")) + "}").alOrder.get(0);
		mine.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
		StoreAppDBUtils.insertOrderDB(home, mine);
		assertEquals(1, StoreAppDBUtils.queryUnsentOrders());

		AppHarness.click(home, R.id.tv_logout);
		assertTrue(AppHarness.dialogText().toString(), AppHarness.dialogText().contains(
				String.format(home.getString(R.string.hasunsyncorder_f), "1") + "\n" + home.getString(R.string.logoutconfirm)));
		for (int i = 0; i < 2; i++) {
			AppHarness.tap(home.getString(R.string.logout));
			AppHarness.idle(500);
			assertFalse(home.isFinishing());
			assertEquals(null, AppHarness.nextStarted(home));
		}
		AppHarness.tap(home.getString(R.string.logout));
		assertTrue(AppHarness.waitForNext(home) instanceof StoreAppOnePageCertActivity);
		assertEquals(0, StoreAppDBUtils.queryUnsentOrders());
	}

	@Test
	public void aFailedDatabaseUpdateStillClosesItsDialog() throws Exception {
		loginScreen();
		StoreManagerHomePageActivity home = (StoreManagerHomePageActivity) AppHarness.loginAs(HomeJobsTest.CLERK, HomeJobsTest.CLERK_PW);
		Callable<Boolean> closed = new Callable<Boolean>() {
			public Boolean call() {
				return !AmstUtils.isShowingProgressDialog();
			}
		};
		AppHarness.waitFor("the home page's own loading", closed);
		// the database update of the home page, its database failing
		new TaskRunner().executeAsync(home.new UpgradeDBDataProcessTask() {
			@Override
			public Integer call() throws Exception {
				throw new SQLiteException("disk I/O error");
			}
		});
		assertTrue(AmstUtils.isShowingProgressDialog());
		AppHarness.waitFor("the update's dialog closed", closed);
	}
}
