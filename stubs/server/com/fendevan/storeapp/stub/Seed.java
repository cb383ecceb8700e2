/*
 * Holds the seed JSON as nested maps, loaded from a file or a string, and answers lookups over it.
 * Staff are matched by account (ignoring case) or by a device SIP id. A store's staff, and their
 * device SIP ids, are those whose stores list contains the store id.
 */
package com.fendevan.storeapp.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part: the in-memory data of the maker's servers (brand, stores with their booking info,
 * hours and tables, staff accounts with their devices' SIP accounts, holidays, guests, coupons),
 * started from stubs/server/seed.json. The API stand-in changes it (K4b, K4e, K5b, K11); the SIP
 * stand-in reads who belongs to a store from it. Lock: the Seed object itself (every public method
 * is synchronized; code that walks a returned map holds the lock as well).
 */
public class Seed {
	/** Default seed file, relative to the project directory. */
	public static final String DEFAULT_FILE = "stubs/server/seed.json";

	private final Map<String, Object> root;

	private Seed(Map<String, Object> root) {
		this.root = root;
	}

	public static Seed load(File file) throws IOException {
		return fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** The seed file: the given path, or DEFAULT_FILE found from the working directory up. */
	public static Seed load(String strPath) throws IOException {
		if (strPath != null && strPath.length() > 0)
			return load(new File(strPath));
		// Walks from the working directory up to the filesystem root and loads the first
		// stubs/server/seed.json it finds.
		File dir = new File("").getAbsoluteFile();
		while (dir != null) {
			File f = new File(dir, DEFAULT_FILE);
			if (f.isFile())
				return load(f);
			dir = dir.getParentFile();
		}
		throw new IOException(DEFAULT_FILE + " not found");
	}

	public static Seed fromJson(String strJson) {
		Map<String, Object> m = ApiJson.parseObject(strJson);
		if (m == null)
			throw new IllegalArgumentException("seed is not a JSON object");
		return new Seed(m);
	}

	public synchronized String brandName() {
		return ApiJson.str(ApiJson.map(root, "brand"), "brand_name", "");
	}

	public synchronized Map<String, Object> brand() {
		Map<String, Object> m = ApiJson.map(root, "brand");
		return m == null ? ApiJson.obj() : m;
	}

	public synchronized List<Map<String, Object>> stores() {
		return ApiJson.maps(ApiJson.arr(root, "stores"));
	}

	/** The live store record, or null. */
	public synchronized Map<String, Object> store(String strStoreId) {
		for (Map<String, Object> s : stores())
			if (ApiJson.str(s, "store_main_id", "").equals(strStoreId))
				return s;
		return null;
	}

	public synchronized List<Map<String, Object>> staff() {
		return ApiJson.maps(ApiJson.arr(root, "staff"));
	}

	public synchronized Map<String, Object> staffByAccount(String strAccount) {
		for (Map<String, Object> s : staff())
			if (ApiJson.str(s, "account", "").equalsIgnoreCase(strAccount))
				return s;
		return null;
	}

	/** The staff account one of whose devices has this SIP id, or null. */
	public synchronized Map<String, Object> staffBySipId(String strSipId) {
		for (Map<String, Object> s : staff())
			for (Map<String, Object> d : ApiJson.maps(ApiJson.arr(s, "devices")))
				if (ApiJson.str(d, "sip_id", "").equals(strSipId))
					return s;
		return null;
	}

	/** SIP password of a device's SIP id; null for an unknown id. */
	public synchronized String sipPassword(String strSipId) {
		for (Map<String, Object> s : staff())
			for (Map<String, Object> d : ApiJson.maps(ApiJson.arr(s, "devices")))
				if (ApiJson.str(d, "sip_id", "").equals(strSipId))
					return ApiJson.str(d, "sip_pw", "");
		return null;
	}

	public synchronized List<String> sipIdsOf(Map<String, Object> staff) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> d : ApiJson.maps(ApiJson.arr(staff, "devices")))
			l.add(ApiJson.str(d, "sip_id", ""));
		return l;
	}

	public synchronized List<String> storeIdsOf(Map<String, Object> staff) {
		List<String> l = new ArrayList<String>();
		for (Object o : ApiJson.arr(staff, "stores"))
			l.add(String.valueOf(o));
		return l;
	}

	/** Store ids of the account that owns this SIP id (empty for an unknown id). */
	public synchronized List<String> storeIdsOfSipId(String strSipId) {
		Map<String, Object> s = staffBySipId(strSipId);
		return s == null ? new ArrayList<String>() : storeIdsOf(s);
	}

	/** Every device SIP id of the staff working for the store: where its orders go. */
	public synchronized List<String> sipIdsOfStore(String strStoreId) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> s : staff())
			if (storeIdsOf(s).contains(strStoreId))
				l.addAll(sipIdsOf(s));
		return l;
	}

	/** Staff accounts working for the store. */
	public synchronized List<Map<String, Object>> staffOfStore(String strStoreId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : staff())
			if (storeIdsOf(s).contains(strStoreId))
				l.add(s);
		return l;
	}

	public synchronized List<Map<String, Object>> holidays() {
		return ApiJson.maps(ApiJson.arr(root, "holidays"));
	}

	public synchronized List<Map<String, Object>> guests() {
		return ApiJson.maps(ApiJson.arr(root, "guests"));
	}

	public synchronized List<Map<String, Object>> coupons() {
		return ApiJson.maps(ApiJson.arr(root, "coupons"));
	}
}
