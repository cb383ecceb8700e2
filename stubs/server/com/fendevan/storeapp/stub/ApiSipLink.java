package com.fendevan.storeapp.stub;

import java.util.List;
import java.util.Map;

/**
 * Stand-in part: what the HTTPS API stand-in (ApiStandIn) needs from the SIP stand-in, whose
 * orderproxy keeps the orders. Orders are JSON objects as ApiJson parses them (LinkedHashMap, in the
 * key order of JsonGenerator.genOrderJsonObj: order_id, timestamp, owner_*, fm, mlist, brand_name,
 * store_name, store_id, ..., booking_info, ...).
 */
public interface ApiSipLink {
	/**
	 * E1: queues for the SIP id one order_list message per order of the stores whose
	 * booking_info.reservation_time lies in [lStartMillis, lEndMillis] (total_order and order_count
	 * set, the last index included), to be sent once the SIP id is registered. Returns how many
	 * orders were queued: the E1 reply's response.
	 */
	int queueOrderSync(String strSipId, List<String> alStoreId, long lStartMillis, long lEndMillis);

	/**
	 * B11: keeps an order the API made as if a device had sent it to orderproxy (stored, a "create"
	 * log entry, pushed to the store's devices).
	 */
	void putOrder(Map<String, Object> order);

	/** Copies of the store's orders. */
	List<Map<String, Object>> ordersOf(String strStoreId);
}
