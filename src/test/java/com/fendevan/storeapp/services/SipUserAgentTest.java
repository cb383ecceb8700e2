/*
 * Runs MessengerManager agents against a SipStandIn on a fixed local UDP port. Each agent's
 * statuses reach the test through an Observer that pushes them onto a queue owned by the test, and
 * next takes them in arrival order with a timeout and a type check. MESSAGE bodies sent to any
 * agent go through the single static AppFocused handler into incoming, which all agents share.
 * setUp starts the server and installs the handler. tearDown stops every agent made by agent(),
 * then the server, then clears the handler.
 */
package com.fendevan.storeapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.stub.Seed;
import com.fendevan.storeapp.stub.SipStandIn;
import com.gallatec.android.sip.AppFocused;
import com.gallatec.android.sip.incomingMessageInterface;

import gov.nist.applet.phone.ua.Configuration;
import gov.nist.applet.phone.ua.MessengerManager;
import gov.nist.applet.phone.ua.RegisterStatus;
import gov.nist.applet.phone.ua.SipMsgStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SIP user agent of stubs/android (MessengerManager on the served JAIN-SIP stack) against the
 * SIP stand-in on 127.0.0.1: REGISTER with digest, MESSAGE to orderproxy and the statuses the
 * worker reads, the stand-in's change log, fan-out to the store's other devices, E1 order_list,
 * forced logout and the unregister on stop. Plain JVM, no Android.
 */
public class SipUserAgentTest {
	private static final int PORT = 15062;
	/**
	 * The request URI every order is sent to.
	 */
	private static final String ORDERPROXY = "sip:orderproxy@127.0.0.1:" + PORT;

	private SipStandIn server;
	private final List<MessengerManager> agents = new ArrayList<MessengerManager>();
	/** Incoming MESSAGE bodies, whichever agent got them (one handler per process, as in the app). */
	private final BlockingQueue<String> incoming = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		server = new SipStandIn(Seed.load((String) null), PORT);
		server.start();
		// The handler is static, so it is installed per test and cleared in tearDown, leaving
		// nothing for the next test.
		AppFocused.setIncomingMessageHandler(new incomingMessageInterface() {
			@Override
			public void messageHandler(String message) {
				incoming.add(message);
			}
		});
	}

	@After
	public void tearDown() {
		// Agents are stopped before the server, so their stop runs while it still listens.
		for (MessengerManager m : agents)
			m.stop();
		server.stop();
		AppFocused.setIncomingMessageHandler(null);
	}

	private MessengerManager agent(String strUser, String strPassword, BlockingQueue<Object> events) throws Exception {
		Configuration c = new Configuration();
		c.userName = strUser;
		c.password = strPassword;
		c.outboundProxy = "127.0.0.1";
		c.proxyPort = PORT;
		c.signalingTransport = "udp";
		MessengerManager m = new MessengerManager(c);
		// Recorded at creation, so tearDown stops it even when a test fails early.
		agents.add(m);
		// A final copy for the anonymous observer; every notification, whatever its type, goes
		// onto that queue.
		final BlockingQueue<Object> q = events;
		m.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				q.add(arg);
			}
		});
		return m;
	}

	private static <T> T next(BlockingQueue<Object> events, Class<T> type) throws InterruptedException {
		// Events come in order, so a test must consume each status before it can read the next;
		// nothing within 10 s fails with the expected type's name.
		Object o = events.poll(10, TimeUnit.SECONDS);
		assertNotNull("no " + type.getSimpleName() + " within 10 s", o);
		assertTrue(o.toString(), type.isInstance(o));
		return type.cast(o);
	}

	private static String order(String strId, String strState, String strSip, int iPeople) {
		// The order JSON: fm.dsid carries the sender's SIP user, and party_count is a long so it
		// compares with the server's logged values.
		return ApiJson.write(ApiJson.obj("version", "2.0", "destination", "orderproxy", "order", ApiJson.obj(
				"order_id", strId,
				"owner_nick_name", "陳小姐",
				"fm", ApiJson.obj("operator_main_id", 501L, "n", "王店長", "dsid", strSip),
				"store_id", 1001L,
				"order_state", strState,
				"booking_info", ApiJson.obj("reservation_time", "2030-01-01T10:00:00.000Z", "party_count", (long) iPeople))));
	}

	@Test
	public void registersAndReportsTheServerDate() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		MessengerManager m = agent("70000001", "sip-pw-70000001", events);
		long lBefore = System.currentTimeMillis();
		m.register();
		String strStatus = next(events, RegisterStatus.class).getStatus();
		// the worker splits on this and parses the rest with this pattern
		String[] parts = strStatus.split("Registered.DateTime=");
		assertEquals(strStatus, 2, parts.length);
		Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(parts[1]);
		assertTrue(Math.abs(date.getTime() - lBefore) < 5000);
		assertTrue(AppFocused.getRegStatus());
		assertTrue(server.isRegistered("70000001"));
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		// A wrong password expects 403, then an unknown user on the same queue expects 404, so the
		// two statuses must arrive in this order.
		agent("70000001", "not-the-password", events).register();
		String strStatus = next(events, RegisterStatus.class).getStatus();
		assertTrue(strStatus, strStatus.startsWith("Registration failed: 403"));
		agent("79999999", "x", events).register();
		strStatus = next(events, RegisterStatus.class).getStatus();
		assertTrue(strStatus, strStatus.startsWith("Registration failed: 404"));
		assertFalse(server.isRegistered("70000001"));
	}

	@Test
	public void orderToOrderproxyIsAcceptedKeptAndLogged() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		MessengerManager m = agent("70000001", "sip-pw-70000001", events);
		m.register();
		next(events, RegisterStatus.class);

		// The first message creates ua-1; the second changes its state and party count, which
		// gives three log entries: create, the state change from Accepted to Seated, and the count
		// change from 2 to 3 with operator 501 taken from fm.
		m.sendInstantMessage(ORDERPROXY, order("ua-1", "Accepted", "70000001", 2));
		SipMsgStatus status = next(events, SipMsgStatus.class);
		assertEquals("ACCEPTED!", status.getMessage());
		assertEquals(ORDERPROXY, status.getSender());
		m.sendInstantMessage(ORDERPROXY, order("ua-1", "Seated", "70000001", 3));
		assertEquals("ACCEPTED!", next(events, SipMsgStatus.class).getMessage());

		List<Map<String, Object>> orders = server.ordersOf("1001");
		assertEquals(1, orders.size());
		assertEquals("Seated", orders.get(0).get("order_state"));
		List<Map<String, Object>> log = server.changeLog("ua-1");
		assertEquals(3, log.size());
		assertEquals("create", log.get(0).get("action"));
		assertEquals("order_state", log.get(1).get("action"));
		assertEquals("Accepted", log.get(1).get("old_string"));
		assertEquals("Seated", log.get(1).get("new_string"));
		assertEquals("booking_info.party_count", log.get(2).get("action"));
		assertEquals(2L, log.get(2).get("old_value"));
		assertEquals(3L, log.get(2).get("new_value"));
		assertEquals(501L, log.get(2).get("operator_main_id"));

		// A recipient the server does not know is answered with SIPUSERNOTFOUND!.
		m.sendInstantMessage("sip:nobody@127.0.0.1:" + PORT, order("ua-2", "Accepted", "70000001", 2));
		assertEquals("SIPUSERNOTFOUND!", next(events, SipMsgStatus.class).getMessage());
	}

	@Test
	public void serverMessagesReachTheOtherDevicesOfTheStore() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		MessengerManager owner = agent("70000001", "sip-pw-70000001", events);
		owner.register();
		next(events, RegisterStatus.class);

		// sent while the clerk's device is away: kept for it
		owner.sendInstantMessage(ORDERPROXY, order("ua-3", "Accepted", "70000001", 4));
		assertEquals("ACCEPTED!", next(events, SipMsgStatus.class).getMessage());
		// The clerk's device is not registered yet, so nothing has arrived.
		assertEquals(0, incoming.size());

		BlockingQueue<Object> clerkEvents = new LinkedBlockingQueue<Object>();
		MessengerManager clerk = agent("70000003", "sip-pw-70000003", clerkEvents);
		clerk.register();
		next(clerkEvents, RegisterStatus.class);
		// The push kept for the clerk arrives once its device registers.
		Map<String, Object> push = ApiJson.parseObject(incoming.poll(10, TimeUnit.SECONDS));
		assertEquals("ua-3", ApiJson.str(ApiJson.map(push, "order"), "order_id", ""));
		assertEquals("create", ApiJson.str(ApiJson.maps(ApiJson.arr(ApiJson.map(push, "order_state_log"), "order_state_log")).get(0), "action", ""));

		// The widest time range, so the one order of store 1001 is always inside it; 1 is the
		// number of syncs queued.
		assertEquals(1, server.queueOrderSync("70000003", Arrays.asList("1001"), Long.MIN_VALUE, Long.MAX_VALUE));
		Map<String, Object> sync = ApiJson.parseObject(incoming.poll(10, TimeUnit.SECONDS));
		Map<String, Object> item = ApiJson.maps(ApiJson.arr(sync, "order_list")).get(0);
		assertEquals(1L, item.get("total_order"));
		assertEquals(0L, item.get("order_count"));
		assertEquals("ua-3", ApiJson.str(ApiJson.map(item, "order"), "order_id", ""));

		server.sendLogout("70000003");
		// The logout push body is compared as exact text.
		assertEquals("{\"staffapp_logout\":1}", incoming.poll(10, TimeUnit.SECONDS));

		// Stopping the clerk unregisters only that device, and removing it keeps tearDown from
		// stopping it a second time.
		clerk.stop();
		agents.remove(clerk);
		assertFalse(server.isRegistered("70000003"));
		assertTrue(server.isRegistered("70000001"));
	}
}
