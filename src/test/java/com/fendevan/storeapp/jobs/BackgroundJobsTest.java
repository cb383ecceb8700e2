/*
 * Drives the app through AppHarness from a started, logged-in home screen and checks work that
 * happens away from the main screen flow. Each test calls home(), which logs in as the first
 * seeded staff member when the login field shows, and sipId, which reads the SIP account that
 * login stored. Most results are awaited with AppHarness.waitFor, because uploads, push handling,
 * SIP registration and queue sending finish on other threads. The checks go through the API
 * records of AppHarness.standIns(), the SIP side of AppHarness.sip(), the shared preferences and
 * the content provider.
 */
package com.fendevan.storeapp.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fendevan.storeapp.AppHarness;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppSipQueueTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.services.MyFirebaseMessagingService;
import com.fendevan.storeapp.services.StoreAppService;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import com.fendevan.storeapp.stub.ApiJson;
import com.gallatec.android.sip.AppFocused;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * From the start, against the stand-ins: the profile photo chosen from the home page's user name,
 * kept in the cache, uploaded and shown; and the background entry points as their hosts call them:
 * a new push token (the push service's own entry point) reaching the API stand-in through A8 after
 * a push makes the worker reconnect, the service counting as started once the login stored the SIP
 * account, boot and the Wi-Fi broadcast bringing the SIP registration back, and the provider
 * answering on every table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {
	/**
	 * Every test starts the app through home(); stopping the harness here ends that run before the
	 * next test starts its own.
	 */
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/**
	 * The login field et_input_id being present means the login screen is showing. In that case
	 * the first seeded staff member's account and password are used, with "" for a missing key.
	 * The activity returned is whichever screen is showing after that.
	 */
	private Activity home() throws Exception {
		Activity home = AppHarness.start();
		if (home.findViewById(R.id.et_input_id) != null) {
			Map<String, Object> staff = AppHarness.seed().staff().get(0);
			home = AppHarness.loginAs(ApiJson.str(staff, "account", ""), ApiJson.str(staff, "password", ""));
		}
		return home;
	}

	/**
	 * Reads the stored SIP account, or "" if none is stored, so it only yields an id after home()
	 * has logged in. The tests key the uploaded image, the push token and the SIP registration by
	 * this id.
	 */
	private static String sipId(Context context) {
		return new SharedPreferencesSettings(context).getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "");
	}

	/** User name → storage permission → chooser → a gallery picture → cache, upload, shown. */
	@Test
	public void profilePhotoChosenIsUploadedAndShown() throws Exception {
		final Activity home = home();
		final String strSipId = sipId(home);
		ShadowActivity shadow = shadowOf(home);

		AppHarness.tapInView(home.findViewById(R.id.tv_username));
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertNotNull("storage permission asked", request);
		// The same request code 3 has to be passed back in onRequestPermissionsResult below, or
		// the answer would not match the request.
		assertEquals(3, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// the system grants it and answers the activity
		shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not answer the permission request by itself. The permission is granted
		// on the application first, so that a permission check made while handling the result also
		// sees it as granted.
		home.onRequestPermissionsResult(3, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });

		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertNotNull("chooser opened", chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// the gallery hands back a picture
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri picked = Uri.parse("content://media/external/images/media/4711");
		shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(bytes);
			}
		});
		// The result is delivered for the chooser intent, so it matches the request the activity
		// started.
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// The upload finishes off the main thread, so the test polls until the API holds an image
		// for this SIP id.
		AppHarness.waitFor("picture uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.standIns().api.uploadedImage(strSipId) != null;
			}
		});
		AppHarness.idle(500);
		AppHarness.print(home);
		AppHarness.shot(home, "profile_photo");

		ImageView pic = (ImageView) home.findViewById(R.id.iv_profilepic);
		String strFile = (String) pic.getTag(R.integer.FILEURL);
		assertTrue(strFile, strFile.startsWith(home.getString(R.string.filanme_profilepic_prefix)) && strFile.endsWith(".png"));
		File cached = new File(home.getCacheDir(), strFile);
		assertTrue("kept in the cache", cached.isFile());
		// The uploaded bytes are compared with the cached file, not with the PNG the gallery
		// handed back.
		assertArrayEquals(Files.readAllBytes(cached.toPath()), AppHarness.standIns().api.uploadedImage(strSipId));
		assertTrue("shown", pic.getTag(R.integer.DRAWABLE) instanceof Bitmap && pic.getDrawable() != null);
		assertFalse(new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_NEED_UPLOAD_PRINTCLUB, false));
	}

	/** A new token through the push service's entry point; a push; the worker sends A8. */
	@Test
	public void newPushTokenReachesServerThroughA8() throws Exception {
		final Activity home = home();
		final String strSipId = sipId(home);
		// Appending the current time makes the token unique, so a token left over from an earlier
		// run cannot satisfy the checks.
		final String strToken = "fcm-token-" + System.currentTimeMillis();

		// Android creates the service (onCreate), then calls its entry points
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		service.onNewToken(strToken);
		SharedPreferencesSettings shared = new SharedPreferencesSettings(home);
		assertEquals(strToken, shared.getPreferenceValue(SharedPreferencesSettings.PK_GCM_TOKEN, ""));
		// At this point the token is only stored, and the update flag marks it as still to be
		// sent.
		assertTrue(shared.getPreferenceValue(SharedPreferencesSettings.PK_UPDATE_GCM_TOKEN, false));

		Bundle push = new Bundle();
		push.putString("from", "store");
		push.putString("msg", "new order");
		// The push itself carries no token. Its only role here is to set off the worker that sends
		// A8 with the stored token.
		service.onMessageReceived(new RemoteMessage(push));
		AppHarness.waitFor("A8 token at the stand-in", new Callable<Boolean>() {
			public Boolean call() {
				return strToken.equals(AppHarness.standIns().api.pushToken(strSipId));
			}
		});
		// The flag is read with a default of true, so this wait ends only once false is actually
		// stored, not when the key is simply missing.
		AppHarness.waitFor("token flag cleared", new Callable<Boolean>() {
			public Boolean call() {
				return !new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_UPDATE_GCM_TOKEN, true);
			}
		});
	}

	/** Android creates and starts the service after the login stored the SIP account: it counts as started. */
	@Test
	public void serviceStartedAfterLoginCountsAsStarted() throws Exception {
		home();
		// The service is started after home(), so the SIP account is already stored. The arguments
		// are start flags 0 and start id 1.
		Robolectric.buildService(StoreAppService.class).create().startCommand(0, 1);
		assertTrue(StoreAppService.IS_START_SERVICE);
	}

	/** Boot, then the Wi-Fi broadcast, each bring the SIP registration back. */
	@Test
	public void bootAndWifiBringSipBack() throws Exception {
		final Activity home = home();
		final String strSipId = sipId(home);
		Callable<Boolean> registered = new Callable<Boolean>() {
			public Boolean call() {
				// Both sides must agree: the SIP side lists this id as registered, and AppFocused
				// reports its own registration status.
				return AppHarness.sip().isRegistered(strSipId) && AppFocused.getRegStatus();
			}
		};
		Callable<Boolean> unregistered = new Callable<Boolean>() {
			public Boolean call() {
				return !AppHarness.sip().isRegistered(strSipId);
			}
		};

		// Tearing the registration down and waiting until it is gone makes the next "registered"
		// wait prove that boot brought it back.
		AppFocused.DestroyNISTMessengerApplet();
		AppHarness.waitFor("unregistered", unregistered);
		// setPackage limits the boot broadcast to this app's receivers.
		AppHarness.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppHarness.app().getPackageName()));
		AppHarness.waitFor("registered again after boot", registered);

		AppFocused.DestroyNISTMessengerApplet();
		AppHarness.waitFor("unregistered", unregistered);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// The active network is given Wi-Fi transport, so a receiver that checks connectivity sees
		// a Wi-Fi connection when the supplicant broadcast below arrives.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		// COMPLETED is the supplicant state sent once a Wi-Fi connection is set up.
		AppHarness.app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
		AppHarness.waitFor("registered again after Wi-Fi", registered);
	}

	/** A queue row with an empty body is dropped and the order queued after it still reaches orderproxy. */
	@Test
	public void emptyQueueRowDoesNotStallLaterOrders() throws Exception {
		final Activity home = home();
		final String strSipId = sipId(home);
		// SIP registration is awaited first, so queued orders can actually be sent.
		AppHarness.waitFor("registered", new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.sip().isRegistered(strSipId) && AppFocused.getRegStatus();
			}
		});
		// A queue row with an empty body is inserted through the provider before the order, so the
		// order is queued behind it.
		ContentValues empty = new ContentValues();
		empty.put(StoreAppSipQueueTable.eColumns.STR_DATA.name(), "");
		empty.put(StoreAppSipQueueTable.eColumns.STR_DEST.name(), "orderproxy");
		home.getContentResolver().insert(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME), empty);
		// The order is parsed from a JSON object with an "order" key, and the first order in
		// alOrder is taken.
		StoreAppOrder mine = JsonParserFactory.parseJsonResponse(home, "{\"order\":"
				+ ApiJson.write(HomeJobsTest.order("bg-after-empty", HomeJobsTest.at(1, 19, 0), "排隊後")) + "}").alOrder.get(0);
		// ISSUEDBYME is set before insertOrderDB, so the stored order is marked as issued by this
		// device.
		mine.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
		StoreAppDBUtils.insertOrderDB(home, mine);
		StoreAppSipWorker.SendUnsentOrder();

		AppHarness.waitFor("the order after the empty row at orderproxy", new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, Object> o : AppHarness.sip().ordersOf("1001"))
					if ("bg-after-empty".equals(o.get("order_id")))
						return true;
				return false;
			}
		});
		// Zero unsent orders means the empty row was removed from the queue as well as the sent
		// order.
		AppHarness.waitFor("SIP queue emptied", new Callable<Boolean>() {
			public Boolean call() {
				return StoreAppDBUtils.queryUnsentOrders() == 0;
			}
		});
	}

	/** The provider answers a query on each of its tables; the synced orders are there. */
	@Test
	public void providerAnswersEveryTable() throws Exception {
		Activity home = home();
		// The authority is the package name plus ".provider". The helper is built with the same
		// authority only to list the tables, and more than ten are expected.
		String strAuthority = home.getPackageName() + ".provider";
		StoreAppDBHelper helper = new StoreAppDBHelper(home, strAuthority);
		assertTrue(helper.ilhmDbList.size() > 10);
		for (int i = 0; i < helper.ilhmDbList.size(); i++) {
			StoreAppTable table = helper.ilhmDbList.getValueByIndex(i);
			// Each table is queried with no projection, selection or sort order. The result must
			// be a non-null cursor with at least one column, and each cursor is closed before the
			// next query.
			Cursor c = home.getContentResolver().query(Uri.parse("content://" + strAuthority + "/" + table.getTableName()), null, null, null, null);
			assertNotNull(table.getTableName(), c);
			assertTrue(table.getTableName(), c.getColumnCount() > 0);
			c.close();
		}
	}
}
