/*
 * Runs StoreAppSipWorker and the SIP user agent against a SipStandIn on UDP port 15060 of the
 * loopback address, and checks what the RTP Receiver writes to Robolectric's ShadowAudioTrack.
 * setUp configures the app for loopback, registers the content provider and stores the SIP account
 * before it starts the server. tearDown destroys any user agent a test created, then stops the
 * server. Both tests poll with await instead of sleeping a fixed time, because registration,
 * sending and playback finish asynchronously.
 */
package com.fendevan.storeapp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioFormat;
import android.provider.Settings;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppSipQueueTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.stub.Seed;
import com.fendevan.storeapp.stub.SipStandIn;
import com.gallatec.android.sip.AppFocused;
import com.gallatec.net.RtpSocket;

import gov.nist.applet.phone.media.protocol.transport.Receiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * StoreAppSipWorker with the SIP user agent of stubs/android against the SIP stand-in on
 * 127.0.0.1:15060 (network_mode "loopback"): the UA that AppFocused creates registers with the
 * account the login stored, the worker sends the queued order to orderproxy and deletes its queue row
 * on ACCEPTED!, and an order the server sends lands in the app's database. Also the RTP Receiver
 * plays what it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipWorkerTest {
	/**
	 * The device's SIP id: the login account stored in setUp, the dsid of the order this device
	 * issues, and the id the server must report as registered.
	 */
	private static final String SIP_ID = "70000001";

	private Context context;
	private SipStandIn server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		StoreAppConfig.InitialConfig(context, "loopback", "15060", "udp", "ownerapp", EnumVIPSystem.Amst);
		// Port 15060 here, in InitialConfig and in the SipStandIn constructor must agree, or the
		// user agent sends to a port nobody listens on.
		assertEquals("sip:orderproxy@127.0.0.1:15060", StoreAppConfig.getSipURL("orderproxy"));
		// The authority is the package name plus ".provider", so queueRows and StoreAppDBUtils
		// reach this provider through the content resolver.
		Robolectric.setupContentProvider(StoreAppContentProvider.class, context.getPackageName() + ".provider");
		// what the D2 login stores
		SharedPreferencesSettings.initialSIPAccount(context, SIP_ID, "sip-pw-70000001");
		server = new SipStandIn(Seed.load((String) null), 15060);
		server.start();
	}

	@After
	public void tearDown() {
		// Only the first test creates a user agent. The null check keeps the RTP test from failing
		// here, and destroying it before server.stop is the order this method uses.
		if (AppFocused.getNistMessengerApplet() != null)
			AppFocused.getNistMessengerApplet().destroy();
		server.stop();
	}

	/**
	 * Only the id, the dsid (fm.dsid and its one-entry "s" list) and the operator id vary.
	 * store_id 1001 is the store whose orders the first test reads back, and party_count 4 is the
	 * value later checked as iTotalPeople.
	 */
	private static String orderJson(String strId, String strDsid, long lOperator) {
		return ApiJson.write(ApiJson.obj(
				"order_id", strId,
				"timestamp", "2030-01-01T02:00:00.000Z",
				"owner_user_id", -1L,
				"owner_nick_name", "陳小姐",
				"owner_phone_number", "0912345678",
				"fm", ApiJson.obj("operator_main_id", lOperator, "n", "林櫃台", "dsid", strDsid, "s", ApiJson.list(strDsid)),
				"brand_name", "示範小館",
				"store_name", "信義店",
				"store_id", 1001L,
				"create_time", "2030-01-01T02:00:00.000Z",
				"order_state", "Accepted",
				"order_from", "Phone",
				"booking_info", ApiJson.obj(
						"reservation_time", "2030-01-01T10:00:00.000Z",
						"guest_name", "陳小姐",
						"party_count", 4L,
						"booking_lot_time", 90L)));
	}

	/**
	 * The query has no selection, so the count covers every row of the SIP queue table; the cursor
	 * is closed before returning.
	 */
	private int queueRows() {
		Cursor c = context.getContentResolver().query(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME),
				null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Polls every 50 ms for up to 20 s. The condition is checked before the deadline, so a
	 * condition that turns true late still passes. An exception thrown by the condition ends the
	 * wait at once.
	 */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError(what + " not within 20 s");
			Thread.sleep(50);
		}
	}

	@Test
	public void registersSendsTheQueueAndStoresPushedOrders() throws Exception {
		// an order made on this device: stored and queued for orderproxy
		StoreAppOrder mine = JsonParserFactory.parseJsonResponse(context,
				"{\"order\":" + orderJson("sip-test-1", SIP_ID, 501) + "}").alOrder.get(0);
		// Marked as issued by this device before insertion; the assertion below expects
		// insertOrderDB to queue exactly one row for it.
		mine.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
		StoreAppDBUtils.insertOrderDB(context, mine);
		assertEquals(1, queueRows());

		// The executor runs each task on the calling thread, so anything the worker posts through
		// it runs synchronously within the test.
		WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
				new WorkerParameters.RuntimeExtras(), 0, new Executor() {
					public void execute(Runnable r) {
						r.run();
					}
				}, null, null, null, null);
		StoreAppSipWorker worker = new StoreAppSipWorker(context, params);
		// The constructor alone makes this worker the one getInstance returns; doWork is never
		// called.
		assertTrue(StoreAppSipWorker.getInstance() == worker);

		// what the worker's reconnect does once the account is known
		AppFocused.setCurrentContext(context);
		AppFocused.initNistMessengerApplet();
		assertNotNull("no user agent: account or proxy missing", AppFocused.getNistMessengerApplet());

		await("REGISTER", new Callable<Boolean>() {
			public Boolean call() {
				// Both sides must agree: the server holds a binding for SIP_ID and AppFocused
				// reports the registration as done.
				return server.isRegistered(SIP_ID) && AppFocused.getRegStatus();
			}
		});
		await("queued order at orderproxy", new Callable<Boolean>() {
			public Boolean call() {
				return server.ordersOf("1001").size() == 1;
			}
		});
		Map<String, Object> kept = server.ordersOf("1001").get(0);
		assertEquals("sip-test-1", kept.get("order_id"));
		// The order keeps the dsid that orderJson set, so the server sees it as coming from
		// SIP_ID.
		assertEquals(SIP_ID, ApiJson.str(ApiJson.map(kept, "fm"), "dsid", ""));
		// Waited for only after the order has reached the server, because the row is removed once
		// the server answers ACCEPTED!.
		await("queue row deleted on ACCEPTED!", new Callable<Boolean>() {
			public Boolean call() {
				return queueRows() == 0;
			}
		});

		// an order made on the clerk's device reaches this one through the server
		server.putOrder(ApiJson.parseObject(orderJson("sip-test-2", "70000003", 502)));
		await("pushed order in the database", new Callable<Boolean>() {
			public Boolean call() {
				// Returns null until the pushed order has been stored, which keeps polling.
				StoreAppOrder o = StoreAppDBUtils.getOrderFromOrderDB(context, "sip-test-2");
				return o != null && "sip-test-2".equals(o.orderId);
			}
		});
		StoreAppOrder pushed = StoreAppDBUtils.getOrderFromOrderDB(context, "sip-test-2");
		// party_count 4 in orderJson arrives as iTotalPeople 4.
		assertEquals(4, pushed.iTotalPeople);
		List<Map<String, Object>> log = server.changeLog("sip-test-2");
		// log.get(0) throws if the server kept no change entry for the order.
		assertEquals("create", log.get(0).get("action"));
	}

	@Test
	public void receiverPlaysTheAudioOfEachRtpPacket() throws Exception {
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		// The listener runs on the Receiver's playback thread while await reads played on the test
		// thread, so both sides lock played.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		// Port 0 picks a free port on the loopback address; the packet goes to whatever address
		// and port in actually got.
		DatagramSocket in = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		DatagramSocket out = new DatagramSocket();
		Receiver receiver = new Receiver(new RtpSocket(in, null, 0), 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		receiver.startPlaying();
		// one 20 ms packet of 16-bit samples after the 12-byte RTP header (version 2)
		byte[] packet = new byte[12 + 320];
		// 0x80 sets version 2 with no padding, no extension and no CSRC entries, so the header is
		// exactly 12 bytes. 320 payload bytes are 160 16-bit samples, which is 20 ms at 8000 Hz.
		packet[0] = (byte) 0x80;
		for (int i = 12; i < packet.length; i++)
			packet[i] = (byte) i;
		out.send(new DatagramPacket(packet, packet.length, in.getLocalSocketAddress()));
		await("audio written to the track", new Callable<Boolean>() {
			public Boolean call() {
				synchronized (played) {
					return played.size() >= 320;
				}
			}
		});
		in.close();
		out.close();
		receiver.stopPlaying();
		// The listener list of ShadowAudioTrack is static, so it is removed here to keep it from
		// seeing audio in later tests.
		ShadowAudioTrack.removeAudioDataListener(listener);
		// Equality, not just size, is required: any extra bytes written, such as a second copy or
		// silence, would fail the test even after await passed at 320.
		assertArrayEquals(Arrays.copyOfRange(packet, 12, packet.length), played.toByteArray());
	}
}
