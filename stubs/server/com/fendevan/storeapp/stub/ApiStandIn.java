/*
 * Handles every request with one handler. A POST whose body is a JSON object goes to oin, which
 * picks a method by exact path and returns a map or ready JSON text; GET and HEAD serve the XML
 * and HTML pages; the image upload is parsed as multipart. Handlers find the caller by the
 * session_hash_key that d2 hands out and read the Seed. Sessions, device SIP ids, tokens, statuses
 * and images sit in maps guarded by this object's lock, and requests that change the seed also
 * hold the seed's lock. Orders go to the linked ApiSipLink when one is set, otherwise to
 * alLocalOrders.
 */
package com.fendevan.storeapp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's HTTPS API (StoreAppConfig's STOREINFO and YUMII hosts), served as plain
 * HTTP on 127.0.0.1 (network_mode "loopback" points the app at 127.0.0.1:18443): D2 staff login, D1
 * staff record and stores, D5 password reset, B1 store info, B9 holidays, E1 order sync, A6 guest
 * lookup, A8 push token, B11 waiting-list order, K4b booking hours, K4e auto rules, K5b tables, K11
 * operators, the splash screen's main data XML, the coupon query, the login status report, the
 * profile image upload and the share page. Every reply is computed from the Seed state and the
 * request (../shared/notes/SERVER.md has the wire format; replies are written in the key order the
 * app's JsonReader parsers need).
 */
public class ApiStandIn {
	public static final int DEFAULT_PORT = 18443;
	private static final String VERSION = "2.0";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String XML = "text/xml; charset=utf-8";

	private final Seed seed;
	private final int iPort;
	private HttpServer server;
	private ApiSipLink link;
	/** Orders of B11 while no SIP stand-in is linked. */
	private final List<Map<String, Object>> alLocalOrders = new ArrayList<Map<String, Object>>();

	/** session_hash_key to {account, SIP id of the device}. */
	private final Map<String, String[]> hmSession = new HashMap<String, String[]>();
	/** account + "\n" + dev_desc to the SIP id given to that device. */
	private final Map<String, String> hmDeviceSip = new HashMap<String, String>();
	private final Map<String, String> hmPushToken = new HashMap<String, String>();
	private final Map<String, String> hmLoginStatus = new HashMap<String, String>();
	private final Map<String, byte[]> hmImage = new HashMap<String, byte[]>();
	private final List<String> alResetRequest = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private final long lStarted = System.currentTimeMillis();

	public ApiStandIn(Seed seed, int iPort) {
		this.seed = seed;
		this.iPort = iPort;
	}

	/** The SIP stand-in that keeps the orders (E1, B11); without it B11 orders stay here and E1 queues nothing. */
	public synchronized void setSipLink(ApiSipLink link) {
		this.link = link;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), iPort), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					// A RuntimeException in any handler becomes a 500 carrying the exception's
					// text; the exchange is closed in every case.
					send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public int getPort() {
		return server == null ? iPort : server.getAddress().getPort();
	}

	/** Last login status ("Y"/"N") the device reported, or null. */
	public synchronized String loginStatus(String strSipId) {
		return hmLoginStatus.get(strSipId);
	}

	/** Profile image last uploaded for the SIP id, or null. */
	public synchronized byte[] uploadedImage(String strSipId) {
		return hmImage.get(strSipId);
	}

	/** Push token A8 stored for the SIP id, or null. */
	public synchronized String pushToken(String strSipId) {
		return hmPushToken.get(strSipId);
	}

	/** Addresses D5 accepted, in order. */
	public synchronized List<String> resetRequests() {
		return new ArrayList<String>(alResetRequest);
	}

	// ------------------------------------------------------------------------------------------
	// dispatch
	// ------------------------------------------------------------------------------------------

	private void serve(HttpExchange ex) throws IOException {
		String strMethod = ex.getRequestMethod().toUpperCase(Locale.US);
		String strPath = ex.getRequestURI().getPath();
		Map<String, String> query = queryOf(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String strBody = new String(body, StandardCharsets.UTF_8);
		boolean bHead = "HEAD".equals(strMethod);

		if ("POST".equals(strMethod) && strPath.endsWith("/upload_user_image.php")) {
			String strBoundary = ex.getRequestHeaders().getFirst("boundary");
			if (strBoundary == null)
				strBoundary = paramOf(ex.getRequestHeaders().getFirst("Content-Type"), "boundary");
			send(ex, 200, XML, utf8(uploadImage(body, strBoundary)));
			return;
		}
		if ("POST".equals(strMethod)) {
			Map<String, Object> req = strBody.trim().startsWith("{") ? ApiJson.parseObject(strBody) : null;
			Object reply = req == null ? null : oin(strPath, req);
			if (reply != null) {
				send(ex, 200, JSON, utf8(reply instanceof String ? (String) reply : ApiJson.write(reply)));
			} else if (req == null && isOinPath(strPath)) {
				send(ex, 200, JSON, utf8(ApiJson.write(fail("INVALID_REQUEST"))));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", utf8("not found"));
			}
			return;
		}
		if (!"GET".equals(strMethod) && !bHead) {
			send(ex, 405, "text/plain; charset=utf-8", utf8("method not allowed"));
			return;
		}
		String strXml = null;
		String strType = XML;
		if (strPath.endsWith("/AMST_3_B22_1.php") || strPath.endsWith("/topActivities.php")) {
			strXml = mainDataXml();
		} else if (strPath.endsWith("/prod_login_setting.php")) {
			strXml = bHead ? "" : loginStatusXml(query);
		} else if (strPath.endsWith("/amst/dmt/coupon.php")) {
			strXml = couponXml(query.get("coupon"));
		} else if (strPath.equals("/share")) {
			strXml = sharePage(query.get("order_id"));
			strType = "text/html; charset=utf-8";
		}
		if (strXml == null) {
			send(ex, 404, "text/plain; charset=utf-8", utf8("not found"));
			return;
		}
		ex.getResponseHeaders().set("Last-Modified", httpDate(lStarted));
		if (bHead) {
			ex.getResponseHeaders().set("Content-Type", strType);
			ex.sendResponseHeaders(200, -1);
			return;
		}
		send(ex, 200, strType, utf8(strXml));
	}

	private static boolean isOinPath(String strPath) {
		return strPath.startsWith("/login/") || strPath.startsWith("/store/") || strPath.startsWith("/order/") || strPath.startsWith("/booking/");
	}

	/** Reply of a JSON API call (a map, or JSON text), or null for a path that is not one. */
	private synchronized Object oin(String strPath, Map<String, Object> req) {
		if (strPath.equals("/login/D2_staffapp_login"))
			return d2(req);
		if (strPath.equals("/store/secure/oinapp/D1_staff_query"))
			return d1(req);
		if (strPath.equals("/login/D5_reset_password"))
			return d5(req);
		if (strPath.equals("/store/B1_get_store_info"))
			return b1(req);
		if (strPath.equals("/store/B9_holiday_list"))
			return b9(req);
		if (strPath.equals("/order/E1_owner_app_query_order_list"))
			return e1(req);
		if (strPath.equals("/login/A6_get_user_info"))
			return a6(req);
		if (strPath.equals("/store/A8_get_mobile_token"))
			return a8(req);
		if (strPath.equals("/booking/B11_setup_standby_order"))
			return b11(req);
		if (strPath.equals("/store/secure/oinapp/K4b_upsert_booking_hours")) {
			synchronized (seed) {
				// the SIP stand-in reads the seed too; changes are made under its lock
				return k4b(req);
			}
		}
		if (strPath.equals("/store/secure/oinapp/K4e_set_auto_orderstate_change_rule")) {
			synchronized (seed) {
				return k4e(req);
			}
		}
		if (strPath.equals("/store/secure/oinapp/K5b_update_table_info")) {
			synchronized (seed) {
				return k5b(req);
			}
		}
		if (strPath.equals("/login/secure/oinapp/K11_update_operator_main_info")) {
			synchronized (seed) {
				return k11(req);
			}
		}
		return null;
	}

	private static Map<String, Object> ok(Object response) {
		return ApiJson.obj("version", VERSION, "result", "success", "response", response);
	}

	private static Map<String, Object> fail(String strCode) {
		return ApiJson.obj("version", VERSION, "result", "fail", "response", ApiJson.obj("code", strCode));
	}

	/** The staff record of the request's session_hash_key, or null. */
	private Map<String, Object> sessionStaff(Map<String, Object> req) {
		String[] session = hmSession.get(ApiJson.str(req, "session_hash_key", ""));
		return session == null ? null : seed.staffByAccount(session[0]);
	}

	private String sessionSip(Map<String, Object> req) {
		String[] session = hmSession.get(ApiJson.str(req, "session_hash_key", ""));
		return session == null ? "" : session[1];
	}

	// ------------------------------------------------------------------------------------------
	// login and staff
	// ------------------------------------------------------------------------------------------

	/** D2: decrypts aes_login with the password's key (JsonGenerator.D2, StoreAppUtils.EncryptAES). */
	private Map<String, Object> d2(Map<String, Object> req) {
		Map<String, Object> login = ApiJson.map(req, "staffapp_login");
		String strAccount = ApiJson.str(login, "account", "").trim();
		Map<String, Object> staff = seed.staffByAccount(strAccount);
		if (staff == null)
			return fail("D2_ERR001");
		String strPassword = ApiJson.str(staff, "password", "");
		Map<String, Object> plain;
		try {
			byte[] data = Base64.getDecoder().decode(ApiJson.str(login, "aes_login", ""));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key text is cut or zero-padded to 32 bytes; the first 16 decoded bytes are the
			// IV and the rest is the ciphertext.
			byte[] key = java.util.Arrays.copyOf(loginKey(strPassword).getBytes(StandardCharsets.UTF_8), 32);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
			plain = ApiJson.parseObject(new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// the key is made from the password: another password cannot decrypt
			return fail("D2_ERR002");
		}
		if (plain == null || !strAccount.equalsIgnoreCase(ApiJson.str(plain, "account", "")))
			return fail("D2_ERR005");
		if (!strPassword.equals(ApiJson.str(plain, "password", "")))
			return fail("D2_ERR002");
		List<Map<String, Object>> alDevice = ApiJson.maps(ApiJson.arr(staff, "devices"));
		if (alDevice.size() == 0 || seed.storeIdsOf(staff).size() == 0)
			return fail("D2_ERR004");

		// each device (dev_desc) keeps the SIP account it got first; a new one gets the next free
		String strDevKey = strAccount.toLowerCase(Locale.US) + "\n" + ApiJson.str(login, "dev_desc", "");
		String strSip = hmDeviceSip.get(strDevKey);
		// A device already seen keeps its SIP id. Otherwise the first of the staff's SIP ids not
		// held by any device is taken; when all are held, one is reused by the count of all
		// devices seen, e.g. 5 devices known and 2 SIP ids give index 5 % 2 = 1.
		if (strSip == null) {
			for (Map<String, Object> d : alDevice) {
				String strCandidate = ApiJson.str(d, "sip_id", "");
				if (!hmDeviceSip.containsValue(strCandidate)) {
					strSip = strCandidate;
					break;
				}
			}
			if (strSip == null)
				strSip = ApiJson.str(alDevice.get(hmDeviceSip.size() % alDevice.size()), "sip_id", "");
			hmDeviceSip.put(strDevKey, strSip);
		}
		byte[] token = new byte[16];
		random.nextBytes(token);
		StringBuilder sbToken = new StringBuilder();
		for (byte b : token)
			sbToken.append(String.format("%02x", b & 0xff));
		hmSession.put(sbToken.toString(), new String[] {ApiJson.str(staff, "account", ""), strSip});
		return ok(ApiJson.obj("staffapp_login", ApiJson.obj(
				"sip_id", strSip,
				"sip_pw", seed.sipPassword(strSip),
				"session_hash_key", sbToken.toString())));
	}

	/** The key text of JsonGenerator.D2: the password repeated until its length is a multiple of 32. */
	private static String loginKey(String strPassword) {
		// Starting remainder at -1 forces one pass, so a 32-character password is doubled to 64
		// characters. For a 10-character password the lengths go 10, 20, 30, then 2 more
		// characters give 32. An empty password is returned as it is.
		String strKey = strPassword;
		int remainder = -1;
		while (remainder != 0 && strPassword.length() > 0) {
			strKey += strPassword.substring(0, 32 - remainder > strPassword.length() ? strPassword.length() : 32 - remainder);
			remainder = strKey.length() % 32;
		}
		return strKey;
	}

	private Map<String, Object> d1(Map<String, Object> req) {
		Map<String, Object> me = sessionStaff(req);
		if (me == null)
			return fail("TOKEN_FAILED");
		String strId = ApiJson.str(ApiJson.map(req, "query"), "id", "");
		List<Object> alUser = new ArrayList<Object>();
		Map<String, Object> staff = seed.staffByAccount(strId);
		// an account the user shares a store with, or the user's own
		if (staff != null) {
			for (String strStore : seed.storeIdsOf(staff)) {
				if (seed.storeIdsOf(me).contains(strStore)) {
					alUser.add(userObj(staff, staff == me ? sessionSip(req) : "", true));
					break;
				}
			}
		}
		return ok(ApiJson.obj("d1_account_list", alUser));
	}

	/** A user object (D1 entry, B1 mlist entry). */
	private Map<String, Object> userObj(Map<String, Object> staff, String strDsid, boolean bFull) {
		List<Object> alStore = new ArrayList<Object>();
		for (String strStoreId : seed.storeIdsOf(staff)) {
			Map<String, Object> store = seed.store(strStoreId);
			if (store != null)
				alStore.add(ApiJson.obj("store_id", strStoreId, "store_name", ApiJson.str(store, "store_name", ""), "brand_name", seed.brandName()));
		}
		List<Object> alDevice = new ArrayList<Object>();
		List<Object> alSip = new ArrayList<Object>();
		for (String strSip : seed.sipIdsOf(staff)) {
			alDevice.add(ApiJson.obj("sip_id", strSip));
			alSip.add(strSip);
		}
		long lOperator = ApiJson.num(staff, "operator_main_id", 0);
		Map<String, Object> m = ApiJson.obj(
				"id", ApiJson.str(staff, "account", ""),
				"name", ApiJson.str(staff, "name", ""),
				"brand_name", seed.brandName(),
				"operator_main_id", lOperator,
				"store_list", alStore,
				"title", ApiJson.str(staff, "title", ""),
				"permission", ApiJson.copy(ApiJson.arr(staff, "permission")),
				"devices", alDevice,
				"s", alSip,
				"o_id", ApiJson.list(lOperator, 0L));
		if (strDsid.length() > 0)
			m.put("dsid", strDsid);
		if (bFull) {
			Map<String, Object> aso = ApiJson.map(staff, "aso_info");
			m.put("aso_info", ApiJson.obj("enabled", ApiJson.num(aso, "enabled", 0), "ops", ApiJson.copy(ApiJson.arr(aso, "ops"))));
		}
		return m;
	}

	private Map<String, Object> d5(Map<String, Object> req) {
		String strEmail = ApiJson.str(req, "email", "").trim();
		if (strEmail.length() == 0 || seed.staffByAccount(strEmail) == null)
			return fail("D5_ERROR01");
		alResetRequest.add(strEmail);
		return ok("success");
	}

	private Map<String, Object> k11(Map<String, Object> req) {
		Map<String, Object> me = sessionStaff(req);
		if (me == null)
			return fail("TOKEN_FAILED");
		// The defaults -1 and -2 differ, so a missing operator_main_id on either side fails.
		if (ApiJson.num(req, "operator_main_id", -1) != ApiJson.num(me, "operator_main_id", -2))
			return fail("K11_ERROR01");
		List<Object> alOp = new ArrayList<Object>();
		for (Map<String, Object> op : ApiJson.maps(ApiJson.arr(ApiJson.map(req, "aso_info"), "ops")))
			alOp.add(ApiJson.ordered(op, "id", "name", "password", "bgcolor", "lastlogin"));
		Map<String, Object> aso = ApiJson.map(me, "aso_info");
		if (aso == null) {
			aso = ApiJson.obj("enabled", 1L);
			me.put("aso_info", aso);
		}
		aso.put("ops", alOp);
		return ok("success");
	}

	private Map<String, Object> a8(Map<String, Object> req) {
		String strSip = ApiJson.str(req, "sip_id", "");
		if (seed.sipPassword(strSip) == null)
			return fail("A8_ERROR01");
		hmPushToken.put(strSip, ApiJson.str(req, "token", ""));
		return ok("success");
	}

	private Map<String, Object> a6(Map<String, Object> req) {
		long lId = ApiJson.num(req, "user_main_id", 0);
		String strMobile = digits(ApiJson.str(req, "mobile", ""));
		List<Object> alFound = new ArrayList<Object>();
		for (Map<String, Object> g : seed.guests()) {
			// With user_main_id above 0 only the id is compared. Otherwise the mobile's digits
			// must equal a guest's mobile digits or one whole entry of verify_mobile_arr, e.g.
			// "0912,0933" is searched as ",0912,0933," for ",0912,".
			boolean bMatch = lId > 0 ? ApiJson.num(g, "user_main_id", 0) == lId
					: strMobile.length() > 0 && (digits(ApiJson.str(g, "mobile", "")).equals(strMobile)
							|| ("," + ApiJson.str(g, "verify_mobile_arr", "") + ",").contains("," + strMobile + ","));
			if (bMatch)
				alFound.add(ApiJson.ordered(g, "user_main_id", "first_name", "last_name", "fullname", "birthday", "icon_image", "gender",
						"email", "is_email_verified", "mobile", "verify_mobile_arr", "title"));
		}
		return ok(ApiJson.obj("user_main", alFound));
	}

	// ------------------------------------------------------------------------------------------
	// stores
	// ------------------------------------------------------------------------------------------

	private Map<String, Object> b9(Map<String, Object> req) {
		if (sessionStaff(req) == null)
			return fail("TOKEN_FAILED");
		List<Object> al = new ArrayList<Object>();
		for (Map<String, Object> h : seed.holidays())
			al.add(ApiJson.ordered(h, "date", "name", "is_holiday", "holiday_category", "description"));
		return ok(ApiJson.obj("holiday_list", al));
	}

	/**
	 * B1: one store_basic_info per store id (the engine asks for one store per request; for a list
	 * of ids the key repeats, which the app's reader takes one after another).
	 */
	private Object b1(Map<String, Object> req) {
		Map<String, Object> me = sessionStaff(req);
		if (me == null)
			return fail("TOKEN_FAILED");
		StringBuilder sb = new StringBuilder();
		for (String strId : ApiJson.str(req, "store_id", "").split(",")) {
			strId = strId.trim();
			Map<String, Object> store = seed.store(strId);
			// One id that is unknown, or that is not a store of the caller, fails the whole
			// request.
			if (store == null || !seed.storeIdsOf(me).contains(strId))
				return fail("B1_ERROR01");
			sb.append(sb.length() == 0 ? "" : ",").append("\"store_basic_info\":").append(ApiJson.write(storeInfo(store)));
		}
		String strOk = ApiJson.write(ok(ApiJson.obj()));
		// Replaces the last three characters of the empty success reply with an object of the
		// store_basic_info entries, so the key can repeat, which a map could not hold.
		return strOk.substring(0, strOk.length() - 3) + "{" + sb + "}}";
	}

	private static final String[] BOOKING_KEYS = {"user_web_layout_type", "need_verify_order_mobile", "standard_duration_minutes",
			"buffer_minutes", "average_duration_minutes", "box_duration_minutes", "box_note", "block_time", "booking_desc",
			"agree_booking_rule_check", "period_minutes", "minimum_people_for_box", "maximum_booking_people", "maximum_booking_order",
			"seats_total", "max_per_order_people", "min_per_order_people", "auto_accept_type", "auto_accept_minutes", "auto_done_type",
			"auto_done_minutes"};
	private static final String[] HOURS_KEYS = {"type", "display_name", "week_day", "is_group", "special_date", "special_end_date",
			"special_standard_duration_minutes", "special_buffer_minutes", "special_box_duration_minutes", "special_period_minutes",
			"max_people", "max_order", "is_open"};

	/** store_basic_info: id, names and address (time zone) first, then booking_info, mlist and the hours. */
	private Map<String, Object> storeInfo(Map<String, Object> store) {
		String strId = ApiJson.str(store, "store_main_id", "");
		Map<String, Object> m = ApiJson.obj(
				"store_main_id", strId,
				"brand_name", seed.brandName(),
				"store_name", ApiJson.str(store, "store_name", ""),
				"address", ApiJson.copy(ApiJson.map(store, "address")),
				"store_phone", ApiJson.str(store, "store_phone", ""),
				"store_email", ApiJson.str(store, "store_email", ""),
				"business_hash_key", ApiJson.str(store, "business_hash_key", ""),
				"icon_image", ApiJson.copy(ApiJson.arr(store, "icon_image")),
				"contract_type_name", ApiJson.str(store, "contract_type_name", ""),
				"average_overall_rating", store.get("average_overall_rating"),
				"available_mode", ApiJson.num(store, "available_mode", 0));
		if (ApiJson.str(store, "available_start", "").length() > 0) {
			m.put("available_start", ApiJson.str(store, "available_start", ""));
			m.put("available_end", ApiJson.str(store, "available_end", ""));
		}
		Map<String, Object> booking = ApiJson.ordered(ApiJson.map(store, "booking_info"), BOOKING_KEYS);
		booking.put("seat_setting", ApiJson.copy(ApiJson.arr(store, "seat_setting")));
		m.put("booking_info", booking);
		List<Object> alMember = new ArrayList<Object>();
		for (Map<String, Object> staff : seed.staffOfStore(strId))
			alMember.add(userObj(staff, "", false));
		m.put("mlist", alMember);
		m.put("store_hours", hours(ApiJson.arr(store, "store_hours"), false));
		m.put("app_store_hours", hours(ApiJson.arr(store, "app_store_hours"), true));
		m.put("payment_method", ApiJson.copy(ApiJson.arr(store, "payment_method")));
		m.put("coin_account", ApiJson.obj("id", ApiJson.str(store, "coin_account", "")));
		return m;
	}

	/** Hours items in the parser's order: is_open before shift_time, start before max_exception. */
	private static List<Object> hours(List<Object> alItem, boolean bApp) {
		List<Object> al = new ArrayList<Object>();
		for (Map<String, Object> item : ApiJson.maps(alItem)) {
			Map<String, Object> day = ApiJson.ordered(item, HOURS_KEYS);
			List<Object> alShift = new ArrayList<Object>();
			for (Map<String, Object> shift : ApiJson.maps(ApiJson.arr(item, "shift_time"))) {
				Map<String, Object> s = bApp ? ApiJson.ordered(shift, "start", "run_time", "is_open")
						: ApiJson.ordered(shift, "start", "run_time", "is_open", "max_people", "max_order");
				if (!bApp && shift.containsKey("max_exception")) {
					List<Object> alEx = new ArrayList<Object>();
					for (Map<String, Object> e : ApiJson.maps(ApiJson.arr(shift, "max_exception")))
						alEx.add(ApiJson.ordered(e, "offset", "period", "min_per_order_people", "max_people", "max_order"));
					s.put("max_exception", alEx);
				}
				alShift.add(s);
			}
			day.put("shift_time", alShift);
			al.add(day);
		}
		return al;
	}

	/** The store of a K* request if the session's account may edit it, else null. */
	private Map<String, Object> editableStore(Map<String, Object> me, String strStoreId) {
		Map<String, Object> store = seed.store(strStoreId);
		if (store == null || !seed.storeIdsOf(me).contains(strStoreId)
				|| !ApiJson.arr(me, "permission").contains("storeinfoedit"))
			return null;
		return store;
	}

	/** K4b: booking settings, the booking hours (weekday_setup) and the app hours (app_weekday_setup). */
	private Map<String, Object> k4b(Map<String, Object> req) {
		Map<String, Object> me = sessionStaff(req);
		if (me == null)
			return fail("TOKEN_FAILED");
		Map<String, Object> store = editableStore(me, ApiJson.str(req, "store_main_id", ""));
		if (store == null)
			return fail("K4B_ERROR01");
		Map<String, Object> booking = ApiJson.map(req, "booking");
		if (booking != null) {
			Map<String, Object> info = ApiJson.map(store, "booking_info");
			for (String strKey : BOOKING_KEYS)
				if (booking.containsKey(strKey))
					info.put(strKey, booking.get(strKey));
			if (booking.containsKey("available_mode")) {
				store.put("available_mode", ApiJson.num(booking, "available_mode", 0));
				store.put("available_start", ApiJson.str(booking, "available_start", ""));
				store.put("available_end", ApiJson.str(booking, "available_end", ""));
			}
		}
		if (req.containsKey("weekday_setup")) {
			List<Object> alHours = new ArrayList<Object>();
			for (Map<String, Object> day : ApiJson.maps(ApiJson.arr(req, "weekday_setup"))) {
				// a weekday filter has week_day, a special date special_date; B1 writes type first
				Map<String, Object> item = ApiJson.ordered(day, HOURS_KEYS);
				// type 0 marks a weekday item and type 1 a special date.
				item.put("type", day.containsKey("week_day") ? 0L : 1L);
				List<Object> alShift = new ArrayList<Object>();
				for (Map<String, Object> shift : ApiJson.maps(ApiJson.arr(day, "shift_time"))) {
					int iFrom = minutes(ApiJson.str(shift, "from", ""));
					int iTo = minutes(ApiJson.str(shift, "to", ""));
					if (iFrom < 0 || iTo < 0)
						continue;
					// run_time is span(from, to), so a shift from 22:00 to 02:00 runs 1440 - 1200
					// = 240 minutes, and one whose from and to are equal runs 1440.
					Map<String, Object> s = ApiJson.obj("start", hhmm(iFrom), "run_time", (long) span(iFrom, iTo));
					List<Object> alEx = new ArrayList<Object>();
					for (Map<String, Object> e : ApiJson.maps(ApiJson.arr(shift, "max_exception"))) {
						int iExFrom = minutes(ApiJson.str(e, "from", ""));
						int iExTo = minutes(ApiJson.str(e, "to", ""));
						if (iExFrom < 0 || iExTo < 0)
							continue;
						// For a shift from 22:00 with an exception from 23:00 to 00:30, offset is
						// 60 and period is 30 - 1380 + 1440 = 90. An exception starting at the
						// shift's start gives span 1440, which % 1440 turns into offset 0.
						alEx.add(ApiJson.obj("offset", (long) span(iFrom, iExFrom) % 1440, "period", (long) span(iExFrom, iExTo),
								"min_per_order_people", ApiJson.num(e, "min_per_order_people", 0),
								"max_people", ApiJson.num(e, "max_people", 0), "max_order", ApiJson.num(e, "max_order", 0)));
					}
					s.put("max_exception", alEx);
					alShift.add(s);
				}
				item.put("shift_time", alShift);
				alHours.add(item);
			}
			store.put("store_hours", alHours);
		}
		if (req.containsKey("app_weekday_setup")) {
			List<Object> alHours = new ArrayList<Object>();
			for (Map<String, Object> day : ApiJson.maps(ApiJson.arr(req, "app_weekday_setup"))) {
				Map<String, Object> item = ApiJson.ordered(day, HOURS_KEYS);
				List<Object> alShift = new ArrayList<Object>();
				for (Map<String, Object> shift : ApiJson.maps(ApiJson.arr(day, "shift_time"))) {
					int iStart = minutes(ApiJson.str(shift, "start", ""));
					if (iStart >= 0)
						alShift.add(ApiJson.obj("start", hhmm(iStart), "run_time", ApiJson.num(shift, "run_time", 0),
								"is_open", ApiJson.num(shift, "is_open", 1)));
				}
				item.put("shift_time", alShift);
				alHours.add(item);
			}
			store.put("app_store_hours", alHours);
		}
		return ok("success");
	}

	private Map<String, Object> k4e(Map<String, Object> req) {
		Map<String, Object> me = sessionStaff(req);
		if (me == null)
			return fail("TOKEN_FAILED");
		Map<String, Object> store = editableStore(me, ApiJson.str(req, "store_main_id", ""));
		if (store == null)
			return fail("K4E_ERROR01");
		Map<String, Object> info = ApiJson.map(store, "booking_info");
		for (String strKey : new String[] {"auto_accept_type", "auto_accept_minutes", "auto_done_type", "auto_done_minutes"})
			if (req.containsKey(strKey))
				info.put(strKey, ApiJson.num(req, strKey, 0));
		return ok("success");
	}

	/** K5b: the areas and tables, in their display order. */
	private Map<String, Object> k5b(Map<String, Object> req) {
		Map<String, Object> me = sessionStaff(req);
		if (me == null)
			return fail("TOKEN_FAILED");
		Map<String, Object> store = editableStore(me, ApiJson.str(req, "store_main_id", ""));
		if (store == null)
			return fail("K5B_ERROR01");
		List<Map<String, Object>> alArea = sorted(ApiJson.maps(ApiJson.arr(req, "table_list")), "uitab_index");
		List<Object> alSetting = new ArrayList<Object>();
		for (Map<String, Object> area : alArea) {
			List<Object> alTable = new ArrayList<Object>();
			for (Map<String, Object> t : sorted(ApiJson.maps(ApiJson.arr(area, "tables")), "table_displ_order")) {
				if (ApiJson.str(t, "name", "").length() == 0 || ApiJson.num(t, "count", 0) <= 0)
					return fail("K5B_ERROR01");
				alTable.add(ApiJson.obj("name", ApiJson.str(t, "name", ""), "count", ApiJson.num(t, "count", 0), "box", ApiJson.num(t, "box", 0)));
			}
			alSetting.add(ApiJson.obj("area", ApiJson.str(area, "name", ""), "tables", alTable));
		}
		store.put("seat_setting", alSetting);
		return ok("success");
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> al, final String strKey) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(al);
		java.util.Collections.sort(l, new java.util.Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(ApiJson.num(a, strKey, 0), ApiJson.num(b, strKey, 0));
			}
		});
		return l;
	}

	// ------------------------------------------------------------------------------------------
	// orders
	// ------------------------------------------------------------------------------------------

	private Map<String, Object> e1(Map<String, Object> req) {
		Map<String, Object> me = sessionStaff(req);
		if (me == null)
			return fail("TOKEN_FAILED");
		Map<String, Object> q = ApiJson.map(req, "owner_app_query_order_list");
		String strSip = ApiJson.str(q, "sip_id", "");
		if (!seed.sipIdsOf(me).contains(strSip))
			return fail("E1_ERROR01");
		// A missing or unreadable start or end leaves that side of the range open.
		long lStart = millis(ApiJson.str(q, "start_of_booking_time", ""), Long.MIN_VALUE);
		long lEnd = millis(ApiJson.str(q, "end_of_booking_time", ""), Long.MAX_VALUE);
		List<String> alStore = seed.storeIdsOf(me);
		int iCount = 0;
		if (link != null) {
			iCount = link.queueOrderSync(strSip, alStore, lStart, lEnd);
		} else {
			for (Map<String, Object> order : alLocalOrders) {
				long lDue = millis(ApiJson.str(ApiJson.map(order, "booking_info"), "reservation_time", ""), Long.MIN_VALUE);
				if (alStore.contains(ApiJson.str(order, "store_id", "")) && lDue >= lStart && lDue <= lEnd)
					iCount++;
			}
		}
		return ok((long) iCount);
	}

	private List<Map<String, Object>> ordersOf(String strStoreId) {
		if (link != null)
			return link.ordersOf(strStoreId);
		List<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : alLocalOrders)
			if (ApiJson.str(order, "store_id", "").equals(strStoreId))
				al.add(order);
		return al;
	}

	/** B11: a waiting-list order with the store's next waiting number of the day. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> b11(Map<String, Object> req) {
		String strStoreId = ApiJson.str(req, "store_id", "");
		Map<String, Object> store = seed.store(strStoreId);
		if (store == null)
			return fail("B11_ERROR01");
		Map<String, Object> info = ApiJson.map(store, "booking_info");
		long lPeople = ApiJson.num(req, "occupant_count", 0);
		long lMax = ApiJson.num(info, "max_per_order_people", 0);
		// The party must be at least one and, when the store sets max_per_order_people above 0,
		// not above it; && binds before ||.
		if (lPeople <= 0 || lMax > 0 && lPeople > lMax)
			return fail("B11_ERROR02");
		String strPhone = digits(ApiJson.str(req, "owner_user_phone", ""));
		if (strPhone.length() < 8 || strPhone.length() > 15)
			return fail("B11_ERROR03");

		// The address's timezone, e.g. "+08:00" or "GMT+08:00", becomes "GMT+08:00"; without one
		// the store is taken as +08:00.
		TimeZone tz = TimeZone.getTimeZone("GMT" + ApiJson.str(ApiJson.map(store, "address"), "timezone", "+08:00").replace("GMT", ""));
		long lNow = System.currentTimeMillis();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		day.setTimeZone(tz);
		String strToday = day.format(new Date(lNow));
		// The waiting number is one above the highest waiting_id among the store's orders whose
		// is_waiting time falls on today in the store's zone, starting at 1.
		long lNext = 1;
		for (Map<String, Object> order : ordersOf(strStoreId)) {
			Map<String, Object> bi = ApiJson.map(order, "booking_info");
			long lArrival = ApiJson.num(bi, "is_waiting", 0);
			if (lArrival > 0 && day.format(new Date(lArrival)).equals(strToday))
				lNext = Math.max(lNext, ApiJson.num(bi, "waiting_id", 0) + 1);
		}
		long lDuration = ApiJson.num(info, "standard_duration_minutes", 90);
		Calendar cDue = Calendar.getInstance(tz);
		cDue.setTimeInMillis(lNow + lDuration * 60000L);
		// With a 90-minute duration an order made at 23:00 would fall due at 00:30 the next day,
		// so the due time becomes 23:59:00 today.
		if (!day.format(cDue.getTime()).equals(strToday)) {
			// keep the due time within today, as the app does
			cDue.setTimeInMillis(lNow);
			cDue.set(Calendar.HOUR_OF_DAY, 23);
			cDue.set(Calendar.MINUTE, 59);
			cDue.set(Calendar.SECOND, 0);
			cDue.set(Calendar.MILLISECOND, 0);
		}
		SimpleDateFormat idTime = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		String strOrderId = strStoreId + "W" + idTime.format(new Date(lNow));
		Map<String, Object> guest = null;
		for (Map<String, Object> g : seed.guests())
			if (digits(ApiJson.str(g, "mobile", "")).equals(strPhone))
				guest = g;
		String strName = ApiJson.str(req, "owner_user_name", "");
		if (strName.length() == 0 && guest != null)
			strName = ApiJson.str(guest, "fullname", "");

		Map<String, Object> order = ApiJson.obj(
				"order_id", strOrderId,
				"timestamp", iso(lNow),
				"owner_user_id", guest == null ? 0L : ApiJson.num(guest, "user_main_id", 0),
				"owner_nick_name", strName,
				"owner_phone_number", strPhone,
				"owner_phone_verified", 0L,
				"owner_gender", ApiJson.num(req, "own_sex", 0),
				"owner_title", guest == null ? "" : ApiJson.str(guest, "title", ""),
				"owner_email", ApiJson.str(req, "email", ""),
				"sms_notice", 0L,
				"email_notice", 0L,
				"messenger_notice", 0L,
				"fm", ApiJson.obj("n", ApiJson.str(store, "store_name", ""), "operator_main_id", 0L, "dsid", "", "s", new ArrayList<Object>()),
				"mlist", new ArrayList<Object>(),
				"brand_name", seed.brandName(),
				"store_name", ApiJson.str(store, "store_name", ""),
				"store_id", strStoreId,
				"business_hash_key", ApiJson.str(store, "business_hash_key", ""),
				"create_time", iso(lNow),
				"order_state", "Reserved",
				"order_remarks", ApiJson.str(req, "memo", ""),
				"store_remarks", "",
				"channel", "",
				"contract_type_name", ApiJson.str(store, "contract_type_name", ""),
				"order_from", "Standby",
				"booking_info", ApiJson.obj(
						"reservation_time", iso(cDue.getTimeInMillis()),
						"guest_name", strName,
						"guest_title", "",
						"guest_gender", ApiJson.num(req, "own_sex", 0),
						"guest_phone_number", strPhone,
						"party_count", lPeople,
						"child_count", ApiJson.num(req, "child_count", 0),
						"baby_seat", ApiJson.num(req, "baby_seat", 0),
						"is_request_box", 0L,
						"actural_count", 0L,
						"purpose", 0L,
						"purpose_desc", "",
						"seats", new ArrayList<Object>(),
						"confirmation_result", 0L,
						"confirmation_request_count", 0L,
						"is_waiting", lNow,
						"waiting_id", String.valueOf(lNext),
						"arrival_timestamp", iso(lNow),
						"booking_lot_time", lDuration,
						"buffer_time", ApiJson.num(info, "buffer_minutes", 0),
						"manual_contact_status", 0L,
						"seating_status", 0L,
						"seat_lock", 0L),
				"not_me", 0L,
				"order_canceled_by", 0L,
				"disable_auto_orderstatechange", 0L,
				"deposit_state", 0L,
				"noti_counter", ApiJson.obj(),
				"transaction", new ArrayList<Object>());
		if (link != null)
			link.putOrder((Map<String, Object>) ApiJson.copy(order));
		else
			alLocalOrders.add(order);
		return ok(ApiJson.obj("order_xml", ApiJson.obj("order", order)));
	}

	// ------------------------------------------------------------------------------------------
	// XML and other GET replies
	// ------------------------------------------------------------------------------------------

	/** Main data of the splash screen: the brand's announcement and link. */
	private String mainDataXml() {
		Map<String, Object> brand = seed.brand();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><J>");
		String strText = ApiJson.str(brand, "announcement", "");
		if (strText.length() > 0) {
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			sb.append("<M><TXT>").append(esc(strText)).append("</TXT><TFD>").append(d.format(new Date(lStarted)))
					.append("</TFD><TED>").append(d.format(new Date(lStarted + 365L * 86400000L))).append("</TED></M>");
		}
		sb.append("<FBLNK>").append(esc(ApiJson.str(brand, "link", ""))).append("</FBLNK></J>");
		return sb.toString();
	}

	private synchronized String loginStatusXml(Map<String, String> query) {
		String strSip = query.containsKey("sipid") ? query.get("sipid") : "";
		String strLogin = query.containsKey("login") ? query.get("login") : "";
		boolean bKnown = seed.sipPassword(strSip) != null;
		if (bKnown)
			hmLoginStatus.put(strSip, strLogin);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LoginSetting><Result>" + (bKnown ? "success" : "fail") + "</Result><SipId>"
				+ esc(strSip) + "</SipId><Login>" + esc(strLogin) + "</Login></LoginSetting>";
	}

	private String couponXml(String strCoupon) {
		for (Map<String, Object> c : seed.coupons()) {
			if (ApiJson.str(c, "id", "").equalsIgnoreCase(strCoupon == null ? "" : strCoupon.trim())) {
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CouponDetail><CouponContent><IsValue>0</IsValue><CouponID>" + esc(ApiJson.str(c, "id", ""))
						+ "</CouponID><CouponType>" + esc(ApiJson.str(c, "type", "")) + "</CouponType><CouponName>" + esc(ApiJson.str(c, "name", ""))
						+ "</CouponName><CouponIssuer>" + esc(ApiJson.str(c, "issuer", "")) + "</CouponIssuer><CouponInfo>" + esc(ApiJson.str(c, "info", ""))
						+ "</CouponInfo><CouponState>" + esc(ApiJson.str(c, "state", "")) + "</CouponState><StorePhoneList>" + esc(ApiJson.str(c, "store_phone", ""))
						+ "</StorePhoneList><QRCode>" + esc(ApiJson.str(c, "qrcode", "")) + "</QRCode><Display>" + esc(ApiJson.str(c, "id", ""))
						+ "</Display></CouponContent></CouponDetail>";
			}
		}
		// 14: eCOUPONERRORCODE.NOT_FOUND
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CouponDetail><CouponError><ErrorCode>14</ErrorCode></CouponError></CouponDetail>";
	}

	/** The page the QR codes of the tickets link to. */
	private synchronized String sharePage(String strOrderId) {
		for (Map<String, Object> store : seed.stores()) {
			for (Map<String, Object> order : ordersOf(ApiJson.str(store, "store_main_id", ""))) {
				if (ApiJson.str(order, "order_id", "").equals(strOrderId)) {
					Map<String, Object> bi = ApiJson.map(order, "booking_info");
					return "<html><head><meta charset=\"utf-8\"><title>" + esc(ApiJson.str(order, "store_name", "")) + "</title></head><body><h1>"
							+ esc(ApiJson.str(order, "brand_name", "") + " " + ApiJson.str(order, "store_name", "")) + "</h1><p>"
							+ esc(ApiJson.str(bi, "waiting_id", "")) + "</p><p>" + esc(ApiJson.str(order, "order_state", "")) + "</p></body></html>";
				}
			}
		}
		return null;
	}

	/** Multipart body of ProcessUploadPrintClub: parts pid, sipid and file. */
	private synchronized String uploadImage(byte[] body, String strBoundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		if (strBoundary != null) {
			byte[] sep = ("--" + strBoundary).getBytes(StandardCharsets.ISO_8859_1);
			int iPos = indexOf(body, sep, 0);
			while (iPos >= 0) {
				int iStart = iPos + sep.length;
				int iNext = indexOf(body, sep, iStart);
				if (iNext < 0)
					break;
				int iHeaderEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), iStart);
				if (iHeaderEnd > 0 && iHeaderEnd < iNext) {
					String strHeaders = new String(body, iStart, iHeaderEnd - iStart, StandardCharsets.UTF_8);
					String strName = paramOf(strHeaders, "name");
					// the CRLF before the next boundary belongs to the boundary, not to the part
					int iEnd = iNext;
					// The two bytes are dropped only if they lie after the headers, so an empty
					// part body is never cut below its start.
					if (iEnd - 2 >= iHeaderEnd + 4 && body[iEnd - 2] == '\r' && body[iEnd - 1] == '\n')
						iEnd -= 2;
					if (strName != null)
						parts.put(strName, java.util.Arrays.copyOfRange(body, iHeaderEnd + 4, iEnd));
				}
				iPos = iNext;
			}
		}
		String strSip = parts.containsKey("sipid") ? new String(parts.get("sipid"), StandardCharsets.UTF_8) : "";
		byte[] file = parts.get("file");
		boolean bOk = file != null && file.length > 0 && seed.sipPassword(strSip) != null;
		if (bOk)
			hmImage.put(strSip, file);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UploadResult><Result>" + (bOk ? "success" : "fail") + "</Result><Size>"
				+ (file == null ? 0 : file.length) + "</Size></UploadResult>";
	}

	// ------------------------------------------------------------------------------------------
	// helpers
	// ------------------------------------------------------------------------------------------

	private static int indexOf(byte[] data, byte[] pattern, int iFrom) {
		outer:
		for (int i = Math.max(0, iFrom); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A name="value" or name=value parameter of a header, or null. */
	private static String paramOf(String strHeader, String strName) {
		if (strHeader == null)
			return null;
		// The name must start the text or follow ';' or whitespace, so it does not match the end
		// of a longer parameter name; a quoted value is group 2 and a bare one group 3.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + strName + "=(\"([^\"]*)\"|([^;\\s]+))").matcher(strHeader);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(3);
	}

	private static Map<String, String> queryOf(String strRawQuery) {
		Map<String, String> m = new HashMap<String, String>();
		if (strRawQuery == null)
			return m;
		for (String strPair : strRawQuery.split("&")) {
			int i = strPair.indexOf('=');
			try {
				if (i > 0)
					m.put(URLDecoder.decode(strPair.substring(0, i), "UTF-8"), URLDecoder.decode(strPair.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				// a malformed pair is left out
			}
		}
		return m;
	}

	private static String digits(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray())
			if (c >= '0' && c <= '9')
				sb.append(c);
		return sb.toString();
	}

	/** Minutes of the day of "HH:mm" or "HH:mm:ss"; -1 when not a time. */
	private static int minutes(String str) {
		String[] parts = str.trim().split(":");
		if (parts.length < 2)
			return -1;
		try {
			return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Minutes from iFrom to iTo; a time not after iFrom is on the next day. */
	private static int span(int iFrom, int iTo) {
		int i = iTo - iFrom;
		return i <= 0 ? i + 1440 : i;
	}

	private static String hhmm(int iMinutes) {
		// Hours wrap at 24, e.g. 1510 minutes prints as 01:10.
		return String.format(Locale.US, "%02d:%02d", (iMinutes / 60) % 24, iMinutes % 60);
	}

	private static String iso(long lMillis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(lMillis));
	}

	/** Milliseconds of an ISO-8601 time with Z or an offset; lDefault when not one. */
	private static long millis(String str, long lDefault) {
		try {
			return OffsetDateTime.parse(str.trim()).toInstant().toEpochMilli();
		} catch (Exception e) {
			return lDefault;
		}
	}

	private static String httpDate(long lMillis) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(lMillis));
	}

	private static String esc(String str) {
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] utf8(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int iStatus, String strType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", strType);
		// A length of -1 tells HttpServer there is no body, so an empty reply writes no body
		// stream.
		ex.sendResponseHeaders(iStatus, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
