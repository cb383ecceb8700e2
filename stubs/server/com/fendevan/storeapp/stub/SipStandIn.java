/*
 * Runs a SIP registrar and order relay on JAIN-SIP. REGISTER is digest-checked against the Seed's
 * passwords and binds a SIP id to its source address. A MESSAGE to orderproxy upserts the order
 * and queues it for the store's other devices. Each SIP id's outbox is pushed as MESSAGEs, one at
 * a time, by pump(). start() must run before anything can be sent. The maps and sets are guarded
 * by this object's monitor, and pump() is only reached with that monitor held.
 */
package com.fendevan.storeapp.stub;

import gov.nist.javax.sip.RequestEventExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for the maker's SIP server (StoreAppConfig's SIP host; network_mode "loopback" points the
 * app at 127.0.0.1:15060): the registrar and the "orderproxy" user that relays orders between the
 * devices of a store. Listens on 127.0.0.1 only, UDP and TCP on one port, on the served JAIN-SIP
 * stack (javax.sip:jain-sip-ri). State in memory: bindings (SIP id to source address), the orders by
 * order_id with their change logs, and one outbox per SIP id (store-and-forward). Who belongs to a
 * store, and the SIP passwords, come from the Seed.
 * <ul>
 * <li>REGISTER: unknown SIP id 404; no or stale credentials 401 (MD5 digest, realm "storeapp");
 * wrong password 403; else 200 with a Date header, the binding kept (Expires 0 removes it) and the
 * SIP id's outbox sent.</li>
 * <li>MESSAGE to orderproxy: 200, the order upserted by order_id, its change-log entries built,
 * then {"order":…,"order_state_log":…} queued for every other device of the order's store, one order
 * per MESSAGE. MESSAGE to anyone else: 404. A body without an order: 400.</li>
 * <li>OPTIONS 200; other requests 501.</li>
 * </ul>
 * Outbox messages go one at a time to a registered SIP id; an answer (any final code) takes the
 * message out, a timeout keeps it and drops the binding until the next REGISTER.
 * ../shared/notes/SERVER.md section 2 is the contract.
 */
public class SipStandIn implements ApiSipLink, SipListener {
	public static final int DEFAULT_PORT = 15060;
	public static final String REALM = "storeapp";
	public static final String ORDERPROXY = "orderproxy";
	private static final String HOST = "127.0.0.1";

	private static class Binding {
		String strHost;
		int iPort;
		String strTransport;
		long lExpiresAt;
	}

	private final Seed seed;
	private final int iPort;
	private SipStack sipStack;
	private final Map<String, SipProvider> hmProvider = new HashMap<String, SipProvider>();
	private final AddressFactory addressFactory = new AddressFactoryImpl();
	private final HeaderFactory headerFactory = new HeaderFactoryImpl();
	private final MessageFactory messageFactory = new MessageFactoryImpl();
	private final SecureRandom random = new SecureRandom();

	private final Map<String, Binding> hmBinding = new HashMap<String, Binding>();
	private final Map<String, Map<String, Object>> hmOrder = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, List<Map<String, Object>>> hmLog = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Deque<String>> hmOutbox = new HashMap<String, Deque<String>>();
	/** SIP ids with a MESSAGE out and not answered yet. */
	private final Set<String> setInFlight = new HashSet<String>();
	private final Set<String> setNonce = new HashSet<String>();

	public SipStandIn(Seed seed, int iPort) {
		this.seed = seed;
		this.iPort = iPort;
	}

	public synchronized void start() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "SipStandIn-" + iPort);
		properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		sipStack = new SipStackImpl(properties);
		for (String strTransport : new String[] {ListeningPoint.UDP, ListeningPoint.TCP}) {
			ListeningPoint lp = sipStack.createListeningPoint(HOST, iPort, strTransport);
			SipProvider provider = sipStack.createSipProvider(lp);
			provider.addSipListener(this);
			hmProvider.put(strTransport.toLowerCase(Locale.US), provider);
		}
		sipStack.start();
	}

	public synchronized void stop() {
		if (sipStack != null)
			sipStack.stop();
		sipStack = null;
		hmProvider.clear();
	}

	public int getPort() {
		return iPort;
	}

	/** True while the SIP id has an unexpired binding. */
	public synchronized boolean isRegistered(String strSipId) {
		Binding b = hmBinding.get(strSipId);
		return b != null && b.lExpiresAt > System.currentTimeMillis();
	}

	/** Copy of the change log of an order (empty for an unknown order). */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> changeLog(String strOrderId) {
		List<Map<String, Object>> l = hmLog.get(strOrderId);
		return l == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) ApiJson.copy(l);
	}

	/** Forced logout: queues {"staffapp_logout":1} for the SIP id. */
	public synchronized void sendLogout(String strSipId) {
		deliver(strSipId, ApiJson.write(ApiJson.obj("staffapp_logout", 1L)));
	}

	// ------------------------------------------------------------------------------------------
	// ApiSipLink
	// ------------------------------------------------------------------------------------------

	@Override
	public synchronized int queueOrderSync(String strSipId, List<String> alStoreId, long lStartMillis, long lEndMillis) {
		List<Map<String, Object>> alOrder = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : hmOrder.values()) {
			long lDue = millis(ApiJson.str(ApiJson.map(order, "booking_info"), "reservation_time", ""));
			if (alStoreId.contains(ApiJson.str(order, "store_id", "")) && lDue != Long.MIN_VALUE
					&& lDue >= lStartMillis && lDue <= lEndMillis)
				alOrder.add(order);
		}
		int iTotal = alOrder.size();
		for (int i = 0; i < iTotal; i++) {
			Map<String, Object> order = alOrder.get(i);
			String strId = ApiJson.str(order, "order_id", "");
			Map<String, Object> item = ApiJson.obj(
					"total_order", (long) iTotal,
					"order_count", (long) i,
					"order", order,
					"order_state_log", ApiJson.obj("order_id", strId, "order_state_log", hmLog.get(strId)));
			deliver(strSipId, ApiJson.write(ApiJson.obj("order_list", ApiJson.list(item))));
		}
		return iTotal;
	}

	@Override
	public void putOrder(Map<String, Object> order) {
		putOrder(order, "");
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> ordersOf(String strStoreId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : hmOrder.values())
			if (ApiJson.str(order, "store_id", "").equals(strStoreId))
				l.add((Map<String, Object>) ApiJson.copy(order));
		return l;
	}

	/**
	 * Keeps the order (upsert by order_id), adds its change-log entries and queues it with them for
	 * every device of its store but the sender's.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void putOrder(Map<String, Object> order, String strFromSipId) {
		String strId = ApiJson.str(order, "order_id", "");
		if (strId.length() == 0)
			return;
		Map<String, Object> old = hmOrder.get(strId);
		List<Map<String, Object>> alEntry = changes(old, order);
		hmOrder.put(strId, (Map<String, Object>) ApiJson.copy(order));
		List<Map<String, Object>> alLog = hmLog.get(strId);
		if (alLog == null)
			hmLog.put(strId, alLog = new ArrayList<Map<String, Object>>());
		alLog.addAll(alEntry);
		String strBody = ApiJson.write(ApiJson.obj(
				"order", order,
				"order_state_log", ApiJson.obj("order_id", strId, "order_state_log", alEntry)));
		for (String strSip : seed.sipIdsOfStore(ApiJson.str(order, "store_id", "")))
			if (!strSip.equals(strFromSipId))
				deliver(strSip, strBody);
	}

	private static final String[] ORDER_FIELDS = {"order_state", "order_remarks", "store_remarks", "owner_nick_name",
			"owner_phone_number", "owner_email", "owner_user_id", "not_me", "deposit_state"};
	private static final String[] BOOKING_FIELDS = {"reservation_time", "guest_name", "guest_phone_number",
			"party_count", "actural_count", "seats", "booking_lot_time", "buffer_time", "confirmation_request_count",
			"confirmation_result", "manual_contact_status", "seat_lock"};

	/** "create" for a new order, else one entry per changed field the app's log parser knows. */
	private List<Map<String, Object>> changes(Map<String, Object> old, Map<String, Object> order) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		Map<String, Object> fm = ApiJson.map(order, "fm");
		if (old == null) {
			l.add(entry("create", null, order.get("order_state"), fm));
			return l;
		}
		for (String k : ORDER_FIELDS)
			if (order.containsKey(k) && !same(old.get(k), order.get(k)))
				l.add(entry(k, old.get(k), order.get(k), fm));
		Map<String, Object> oldInfo = ApiJson.map(old, "booking_info");
		Map<String, Object> info = ApiJson.map(order, "booking_info");
		if (info != null)
			for (String k : BOOKING_FIELDS)
				if (info.containsKey(k) && !same(oldInfo == null ? null : oldInfo.get(k), info.get(k)))
					l.add(entry("booking_info." + k, oldInfo == null ? null : oldInfo.get(k), info.get(k), fm));
		return l;
	}

	private static boolean same(Object a, Object b) {
		return ApiJson.write(a).equals(ApiJson.write(b));
	}

	private static Map<String, Object> entry(String strAction, Object oldValue, Object newValue, Map<String, Object> fm) {
		Map<String, Object> e = ApiJson.obj("action", strAction);
		if (oldValue instanceof Number || newValue instanceof Number) {
			e.put("old_value", oldValue instanceof Number ? ((Number) oldValue).longValue() : 0L);
			e.put("new_value", newValue instanceof Number ? ((Number) newValue).longValue() : 0L);
		} else {
			e.put("old_string", text(oldValue));
			e.put("new_string", text(newValue));
		}
		e.put("time", iso(System.currentTimeMillis()));
		e.put("operator_main_id", ApiJson.num(fm, "operator_main_id", 0));
		e.put("operator_name", ApiJson.str(fm, "n", ""));
		return e;
	}

	private static String text(Object o) {
		return o == null ? "" : o instanceof String ? (String) o : ApiJson.write(o);
	}

	private static String iso(long lMillis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(lMillis));
	}

	private static long millis(String strIso) {
		try {
			return Instant.parse(strIso).toEpochMilli();
		} catch (RuntimeException e) {
			try {
				return OffsetDateTime.parse(strIso).toInstant().toEpochMilli();
			} catch (RuntimeException e2) {
				return Long.MIN_VALUE;
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// outbox
	// ------------------------------------------------------------------------------------------

	private void deliver(String strSipId, String strBody) {
		Deque<String> q = hmOutbox.get(strSipId);
		if (q == null)
			hmOutbox.put(strSipId, q = new ArrayDeque<String>());
		q.addLast(strBody);
		pump(strSipId);
	}

	/** Sends the head of the SIP id's outbox when it is registered and nothing is out. */
	private void pump(String strSipId) {
		Deque<String> q = hmOutbox.get(strSipId);
		if (sipStack == null || q == null || q.isEmpty() || setInFlight.contains(strSipId) || !isRegistered(strSipId))
			return;
		Binding b = hmBinding.get(strSipId);
		try {
			SipProvider provider = hmProvider.get(b.strTransport);
			ListeningPoint lp = provider.getListeningPoint(b.strTransport);
			SipURI target = addressFactory.createSipURI(strSipId, b.strHost);
			target.setPort(b.iPort);
			target.setTransportParam(b.strTransport);
			SipURI from = addressFactory.createSipURI(ORDERPROXY, HOST);
			from.setPort(iPort);
			List<ViaHeader> vias = new ArrayList<ViaHeader>();
			vias.add(headerFactory.createViaHeader(HOST, lp.getPort(), b.strTransport, null));
			Request request = messageFactory.createRequest(target, Request.MESSAGE, provider.getNewCallId(),
					headerFactory.createCSeqHeader(1L, Request.MESSAGE),
					headerFactory.createFromHeader(addressFactory.createAddress(from), tag()),
					headerFactory.createToHeader(addressFactory.createAddress(addressFactory.createSipURI(strSipId, HOST)), null),
					vias, headerFactory.createMaxForwardsHeader(70));
			request.setContent(q.peekFirst().getBytes(StandardCharsets.UTF_8),
					headerFactory.createContentTypeHeader("text", "plain;charset=UTF-8"));
			ClientTransaction ct = provider.getNewClientTransaction(request);
			ct.setApplicationData(strSipId);
			setInFlight.add(strSipId);
			ct.sendRequest();
		} catch (Exception e) {
			// the device can't be reached now: keep the message for its next REGISTER
			setInFlight.remove(strSipId);
			hmBinding.remove(strSipId);
		}
	}

	// ------------------------------------------------------------------------------------------
	// SipListener
	// ------------------------------------------------------------------------------------------

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		String strMethod = request.getMethod();
		if (Request.ACK.equals(strMethod))
			return;
		try {
			ServerTransaction st = event.getServerTransaction();
			if (st == null)
				st = ((SipProvider) event.getSource()).getNewServerTransaction(request);
			if (Request.REGISTER.equals(strMethod))
				register((RequestEventExt) event, st);
			else if (Request.MESSAGE.equals(strMethod))
				message(st);
			else
				st.sendResponse(response(Request.OPTIONS.equals(strMethod) ? Response.OK : Response.NOT_IMPLEMENTED, request));
		} catch (Exception e) {
			// a retransmission its transaction already answers
		}
	}

	private void register(RequestEventExt event, ServerTransaction st) throws Exception {
		Request request = event.getRequest();
		String strSipId = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
		String strPassword = strSipId == null ? null : seed.sipPassword(strSipId);
		if (strPassword == null) {
			st.sendResponse(response(Response.NOT_FOUND, request));
			return;
		}
		AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
		boolean bKnownNonce;
		synchronized (this) {
			bKnownNonce = auth != null && setNonce.contains(auth.getNonce());
		}
		if (!bKnownNonce) {
			String strNonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			synchronized (this) {
				// Issued nonces are kept for the life of this object and never expire or get used
				// up. Any nonce handed out once is accepted on every later REGISTER, and a stale
				// nonce is never reported.
				setNonce.add(strNonce);
			}
			Response r = response(Response.UNAUTHORIZED, request);
			WWWAuthenticateHeader www = headerFactory.createWWWAuthenticateHeader("Digest");
			www.setRealm(REALM);
			www.setNonce(strNonce);
			www.setAlgorithm("MD5");
			r.addHeader(www);
			st.sendResponse(r);
			return;
		}
		// With qop, the nc and cnonce values go into the expected hash, but they are not checked
		// against earlier requests.
		if (!strSipId.equals(auth.getUsername()) || !digestMatches(auth, request.getMethod(), strPassword)) {
			st.sendResponse(response(Response.FORBIDDEN, request));
			return;
		}

		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		int iExpires = request.getExpires() != null ? request.getExpires().getExpires()
				: contact != null && contact.getExpires() >= 0 ? contact.getExpires() : 3600;
		ViaHeader via = (ViaHeader) request.getHeader(ViaHeader.NAME);
		synchronized (this) {
			if (iExpires == 0) {
				hmBinding.remove(strSipId);
			} else {
				Binding b = new Binding();
				// the source address, not the Contact: the device's port is not fixed
				b.strHost = event.getRemoteIpAddress();
				b.iPort = event.getRemotePort();
				b.strTransport = via.getTransport().toLowerCase(Locale.US);
				// The expiry the device asks for is taken as it is, with no minimum or maximum
				// applied, and the same value is echoed in the Expires header of the 200.
				b.lExpiresAt = System.currentTimeMillis() + iExpires * 1000L;
				hmBinding.put(strSipId, b);
			}
		}
		Response r = response(Response.OK, request);
		r.addHeader(headerFactory.createDateHeader(Calendar.getInstance(TimeZone.getTimeZone("GMT"))));
		r.addHeader(headerFactory.createExpiresHeader(iExpires));
		if (contact != null)
			r.addHeader(contact);
		st.sendResponse(r);
		synchronized (this) {
			pump(strSipId);
		}
	}

	private static boolean digestMatches(AuthorizationHeader auth, String strMethod, String strPassword) throws Exception {
		String strHa1 = md5(auth.getUsername() + ":" + auth.getRealm() + ":" + strPassword);
		String strHa2 = md5(strMethod + ":" + auth.getURI());
		String strQop = auth.getQop();
		String strExpected = strQop == null || strQop.length() == 0
				? md5(strHa1 + ":" + auth.getNonce() + ":" + strHa2)
				: md5(strHa1 + ":" + auth.getNonce() + ":" + auth.getParameter("nc") + ":" + auth.getCNonce() + ":"
						+ strQop + ":" + strHa2);
		return REALM.equals(auth.getRealm()) && strExpected.equalsIgnoreCase(auth.getResponse());
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte x : d)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private void message(ServerTransaction st) throws Exception {
		Request request = st.getRequest();
		String strTo = ((SipURI) request.getRequestURI()).getUser();
		if (!ORDERPROXY.equals(strTo)) {
			st.sendResponse(response(Response.NOT_FOUND, request));
			return;
		}
		byte[] raw = request.getRawContent();
		Map<String, Object> body = ApiJson.parseObject(raw == null ? "" : new String(raw, StandardCharsets.UTF_8));
		Map<String, Object> order = ApiJson.map(body, "order");
		if (order == null || ApiJson.str(order, "order_id", "").length() == 0) {
			st.sendResponse(response(Response.BAD_REQUEST, request));
			return;
		}
		st.sendResponse(response(Response.OK, request));
		String strFrom = ((SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser();
		putOrder(order, strFrom == null ? "" : strFrom);
	}

	private Response response(int iCode, Request request) throws Exception {
		Response r = messageFactory.createResponse(iCode, request);
		ToHeader to = (ToHeader) r.getHeader(ToHeader.NAME);
		if (to.getTag() == null)
			to.setTag(tag());
		return r;
	}

	private String tag() {
		return Long.toHexString(random.nextLong());
	}

	@Override
	public void processResponse(ResponseEvent event) {
		ClientTransaction ct = event.getClientTransaction();
		if (ct == null || event.getResponse().getStatusCode() < 200
				|| !Request.MESSAGE.equals(((CSeqHeader) event.getResponse().getHeader(CSeqHeader.NAME)).getMethod()))
			return;
		String strSipId = (String) ct.getApplicationData();
		synchronized (this) {
			setInFlight.remove(strSipId);
			// answered, whatever the code: the device has it or refuses it for good
			Deque<String> q = hmOutbox.get(strSipId);
			if (q != null)
				q.pollFirst();
			pump(strSipId);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		if (event.isServerTransaction())
			return;
		String strSipId = (String) event.getClientTransaction().getApplicationData();
		synchronized (this) {
			// gone: the message stays queued until the device registers again
			setInFlight.remove(strSipId);
			hmBinding.remove(strSipId);
		}
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
