/*
 * Turns plain arguments and app model objects into the JSON text sent to the server or returned to
 * a test client. Each public builder creates fresh org.json objects, writes the shared version tag
 * first, fills the other keys and returns toString(). Most builders catch exceptions themselves,
 * so the caller gets whatever keys were written before a failure. Order serialization is shared:
 * B4 and J2TableStatus both call genOrderJsonObj, which calls genTransactions, which in turn calls
 * genPayRules. K4b's schedule passes down from the weekday setup builders to the shift-time and
 * limit builders. No mutable state is shared, because every call makes its own formatters.
 */
package com.fendevan.storeapp.general;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumCICmd;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.datastructure.WDAppDayFilter;
import com.fendevan.storeapp.general.datastructure.WDAppWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WDWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generator of request strings for server communication.
 */
public class JsonGenerator  {
	/**
	 * Log tag used only by the debug-build logging at the end of several builders.
	 */
	private static final String TAG = "JsonGenerator";
	/**
	 * Written under the general version key of every top-level message built here, so the receiver
	 * sees one format version on all of them.
	 */
	private static final String VERSION = "2.0";

	/**
	 * Builds the device-token registration body. The user id is sent only when it is positive, so
	 * passing 0 or -1 leaves the key out, and a null mobile is left out as well.
	 */
	public static String A6(String strToken, int iUserMainID, String strMobile) {
		JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.A6.device_token.name(), strToken);
			if (iUserMainID > 0) {
				json.put(OinJsonTags.A6.user_main_id.name(), iUserMainID);
			}
			if (strMobile != null) {
				json.put(OinJsonTags.A6.mobile.name(), strMobile);
			}
			
		} catch (Exception e) {
			//ignore
		}			
		// Also reached after a caught exception, so the result may be a partial object but is
		// never null.
		return json.toString();
	}

	/**
	 * Builds a body that ties a SIP id to a device name and token. A null argument drops its key,
	 * because Android's JSONObject.put removes the mapping for a null value.
	 */
	public static String A8(String strSipId, String strDevice, String strToken){
		JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.A8.sip_id.name(), strSipId);
			json.put(OinJsonTags.A8.device_name.name(), strDevice);
			json.put(OinJsonTags.A8.token.name(), strToken);
			
		} catch (Exception e) {
			//ignore
		}	
		return json.toString();
	}

	/**
	 * Builds a query body with the session key and the store id string exactly as given; nothing
	 * here parses or checks that string.
	 */
	public static String B1(String strStoreIds, String strSessionHashKey) {
		JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.session_hash_key.name(), strSessionHashKey);
			json.put(OinJsonTags.B1.store_id.name(), strStoreIds);
			
		} catch (Exception e) {
			//ignore
		}	
		return json.toString();
	}

	public static String B4(Context context, StoreAppOrder order) {
		// Passes true for emptyMlist and -1 for both counters, so neither total_order nor
		// order_count appears in the body built by this overload.
		return B4(context, order, true, -1, -1);
	}

	/**
	 * Body of the SIP message that sends an order change to the order proxy (B4 with an empty
	 * mlist and no counters).
	 */
	public static String genOrderRequest(Context context, StoreAppOrder order) {
		return B4(context, order);
	}

	/**
	 * Generate JSON string for order request.
	 *
	 * @param context Android application context instance associated with this order request.
	 * @param order Order object to be serialized in the request.
	 * @param emptyMlist set true to put an empty mlist into the request.
	 * @param iTotalOrder total number of orders to be put in the request. Set value -1 to ignore this counter.
	 * @param iOrderCount order count to be put in the request. Set value -1 to ignore this counter.
	 * @return the order request string generated.
	 */
	public static String B4(Context context, StoreAppOrder order, boolean emptyMlist, int iTotalOrder, int iOrderCount) {
		JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			// Every order body is addressed to the fixed destination "orderproxy", whichever
			// overload built it.
			json.put(OinJsonTags.General.destination.name(), "orderproxy");
			// A counter of 0 is still written; only negative values, such as the -1 from the
			// two-argument overload, leave the key out.
			if (iTotalOrder >= 0) {
				json.put(OinJsonTags.B4.total_order.name(), iTotalOrder);
			}
			if (iOrderCount >= 0) {
				json.put(OinJsonTags.B4.order_count.name(), iOrderCount);
			}
			// genOrderJsonObj throws JSONException instead of swallowing it. The catch below then
			// returns a body with version, destination and any counters, but no order key.
			json.put(OinJsonTags.Order.order.name(), genOrderJsonObj(context, order, emptyMlist));
		} catch (Exception e) {
			//ignore
		}	
		return json.toString();
	}


	/**
	 * Builds a booking request from separate guest fields. The booking time is formatted by
	 * StoreAppUtils.getISOUTCString, and counts and memo are copied as given.
	 */
	public static String B11(Context context, String strDeviceToken, String strStoreId, int iPeople, int iChild, int babyseat,
								   String memo, String strOwnerName, String strPhone, String strEmail, EnumGender gender, String strGenderO, Calendar cBkTime) {
		JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.B11.device_token.name(), strDeviceToken);
			json.put(OinJsonTags.B11.store_id.name(), strStoreId);
			json.put(OinJsonTags.B11.occupant_count.name(), iPeople);
			json.put(OinJsonTags.B11.child_count.name(), iChild);
			json.put(OinJsonTags.B11.baby_seat.name(), babyseat);
			json.put(OinJsonTags.B11.memo.name(), memo);
			json.put(OinJsonTags.B11.booking_time.name(), StoreAppUtils.getISOUTCString(cBkTime));
			json.put(OinJsonTags.B11.owner_user_name.name(), strOwnerName);
			json.put(OinJsonTags.B11.owner_user_phone.name(), strPhone);
			// The email is included only when StoreAppUtils.isValidEmail accepts it, so an address
			// it rejects is dropped silently and the request still goes out.
			if (StoreAppUtils.isValidEmail(strEmail)) {
				json.put(OinJsonTags.B11.email.name(), strEmail);
			}

			// Gender is sent as its ordinal in string form, so the third constant becomes "2", and
			// reordering EnumGender changes the value sent. A null gender throws here; after the
			// catch the body ends at owner_user_phone or the email.
			json.put(OinJsonTags.B11.own_sex.name(), String.valueOf(gender.ordinal()));
			json.put(OinJsonTags.B11.own_gender_o.name(), strGenderO);
			
		} catch (Exception e) {
			//ignore
		}			
		return json.toString();
	}


	/**
	 * Builds an account-list query: one query object carrying the d1_account_list action and the
	 * given id, next to the session key.
	 */
	public static String D1(String strId, String strSessionHashKey) {
		JSONObject json = new JSONObject();
		JSONArray queries = new JSONArray();
		try {
			JSONObject query = new JSONObject();
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.session_hash_key.name(), strSessionHashKey);
			if (Boolean.FALSE) {
				json.put(OinJsonTags.General.query.name(), queries);
				queries.put(query);
			} else {
				// The query object is attached before it is filled. org.json keeps the reference,
				// so the action and id put afterwards still appear in the output.
				json.put(OinJsonTags.General.query.name(), query);
			}
			query.put(OinJsonTags.General.action.name(), OinJsonTags.Response.d1_account_list.name());
			query.put(OinJsonTags.General.id.name(), strId);
			
		} catch (Exception e) {
			//ignore
		}					
		return json.toString();
	}

	/**
	 * Builds an encrypted login. Account, password and current time are serialized, AES-encrypted
	 * with a key built from the password, Base64-encoded and wrapped under staffapp_login together
	 * with the account and the device id.
	 */
	public static String D2(Context context, String strAccount, String strPassword) {
		JSONObject json = new JSONObject();
		JSONObject loginObj = new JSONObject();
		int remainder = -1;
		String strKey = strPassword;
		try {
			// pad the key with the password until its length is a multiple of 32
			while (remainder !=0) {
				strKey += strPassword.substring(0, 32-remainder>strPassword.length()? strPassword.length(): 32-remainder);
				remainder = strKey.length() % 32;
			}
			loginObj.put(OinJsonTags.D2.account.name(), strAccount);
			loginObj.put(OinJsonTags.D2.password.name(), strPassword);
			loginObj.put(OinJsonTags.D2.time.name(), StoreAppUtils.getNowISOUTCString());

			String strLoginObj = loginObj.toString();

			// StoreAppUtils.EncryptAES does the encryption. NO_WRAP keeps the Base64 text free of
			// line breaks, so it fits in one JSON string value.
			byte[] bEncrypt = StoreAppUtils.EncryptAES(strKey.getBytes(), strLoginObj.getBytes());
			String strBase64Encrypt = Base64.encodeToString(bEncrypt, Base64.NO_WRAP);

			// The outer object gets its first key only here, after encryption. If anything above
			// throws, the returned text is just "{}".
			json.put(OinJsonTags.General.version.name(), VERSION);
			JSONObject staffapp_login = new JSONObject();
			staffapp_login.put(OinJsonTags.D2.account.name(), strAccount);
			staffapp_login.put(OinJsonTags.D2.aes_login.name(), strBase64Encrypt);
			// The device id from StoreAppUtils.getDeviceId is sent in plain form next to the
			// encrypted block.
			staffapp_login.put(OinJsonTags.D2.dev_desc.name(), StoreAppUtils.getDeviceId(context));


			json.put(OinJsonTags.D2.staffapp_login.name(), staffapp_login);
		} catch (Exception e) {
			//ignore
		}
		return json.toString();
	}

	/**
	 * Builds the demo-login request. The current time and device id are AES-encrypted with a key
	 * made only from the device id, Base64-encoded, and sent under try_the_demo together with the
	 * device id in plain form.
	 */
	public static String D4(Context context) {
		JSONObject json = new JSONObject();
		JSONObject loginObj = new JSONObject();
		String devId = StoreAppUtils.getDeviceId(context);
		String strKey = "";
		int remainder = -1;
		try {
            // build the key from the device id until its length is a multiple of 32
            while (remainder !=0) {
                strKey += devId.substring(0, 32-remainder>devId.length()? devId.length(): 32-remainder);
                remainder = strKey.length() % 32;
            }

            loginObj.put(OinJsonTags.D4.time.name(), StoreAppUtils.getNowISOUTCString());
            loginObj.put(OinJsonTags.D4.dev_desc.name(), devId);

            String strLoginObj = loginObj.toString();
			byte[] bEncrypt = StoreAppUtils.EncryptAES(strKey.getBytes(), strLoginObj.getBytes());
			String strBase64Encrypt = Base64.encodeToString(bEncrypt, Base64.NO_WRAP);

			json.put(OinJsonTags.General.version.name(), VERSION);
			JSONObject staffapp_login = new JSONObject();
            staffapp_login.put(OinJsonTags.D4.demo_login.name(), strBase64Encrypt);
            staffapp_login.put(OinJsonTags.D4.dev_desc.name(), devId);


			json.put(OinJsonTags.D4.try_the_demo.name(), staffapp_login);

		} catch (Exception e) {
            // Unlike most builders here, this one prints the stack trace on failure; the returned
            // text still holds only what was written before the failure.
            e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds a body with only the version and the given email; a null email leaves just the
	 * version.
	 */
	public static String D5(String email) {
		JSONObject json = new JSONObject();

		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.email.name(), email);

		} catch (Exception e) {
            e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds exactly the same body as D2 from the same inputs, with the same key padding and D2's
	 * tag names, so any change to the login format has to be made in both.
	 */
	public static String K1(Context context, String strAccount, String strPassword) {
		JSONObject json = new JSONObject();
		JSONObject loginObj = new JSONObject();
		int remainder = -1;
		String strKey = strPassword;
		try {
			// pad the key with the password until its length is a multiple of 32
			while (remainder !=0) {
				strKey += strPassword.substring(0, 32-remainder>strPassword.length()? strPassword.length(): 32-remainder);
				remainder = strKey.length() % 32;
			}
			loginObj.put(OinJsonTags.D2.account.name(), strAccount);
			loginObj.put(OinJsonTags.D2.password.name(), strPassword);
			loginObj.put(OinJsonTags.D2.time.name(), StoreAppUtils.getNowISOUTCString());

			String strLoginObj = loginObj.toString();

			byte[] bEncrypt = StoreAppUtils.EncryptAES(strKey.getBytes(), strLoginObj.getBytes());
			String strBase64Encrypt = Base64.encodeToString(bEncrypt, Base64.NO_WRAP);

			json.put(OinJsonTags.General.version.name(), VERSION);
			JSONObject staffapp_login = new JSONObject();
			staffapp_login.put(OinJsonTags.D2.account.name(), strAccount);
			staffapp_login.put(OinJsonTags.D2.aes_login.name(), strBase64Encrypt);
			staffapp_login.put(OinJsonTags.D2.dev_desc.name(), StoreAppUtils.getDeviceId(context));


			json.put(OinJsonTags.D2.staffapp_login.name(), staffapp_login);
		} catch (Exception e) {
			//ignore
		}
		return json.toString();
	}


	/**
	 * Generating Json string for a query of historical order in a particular time range.
	 * 
	 * @param strSip owner Id of the query.
	 * @param strSessionHashKey client session Id.
	 * @param cStart start of the query time range of booking time.
	 * @param cEnd end of the query time range of booking time.
	 * @return query Json string generated.
	 */
	public static String E1(String strSip, String strSessionHashKey, Calendar cStart, Calendar cEnd) {
		JSONObject json = new JSONObject();	
		JSONObject queryObj = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.session_hash_key.name(), strSessionHashKey);
			// The query object is attached only when the SIP id is non-empty and both ends of the
			// range are given. Otherwise the body holds only version and session key, and no error
			// is raised.
			if (strSip != null && strSip.length() > 0
					&& cStart != null && cEnd != null) {
				json.put(OinJsonTags.E1.owner_app_query_order_list.name(), queryObj);
				queryObj.put(OinJsonTags.E1.sip_id.name(), strSip);
				queryObj.put(OinJsonTags.E1.start_of_booking_time.name(), StoreAppUtils.getISOUTCString(cStart));
				queryObj.put(OinJsonTags.E1.end_of_booking_time.name(), StoreAppUtils.getISOUTCString(cEnd));
			}
		} catch (Exception e) {
			//ignore
		}	
		return json.toString();
	}


	/**
	 * Builds the store booking-settings update. It holds the store id, session key, a booking
	 * object, and the weekday and app weekday schedules built from the store's two workday
	 * filters.
	 */
	public static String K4b(String strSessionHashKey, StoreAppCustomInfo storeInfo) {
		JSONObject json = new JSONObject();
		JSONObject jsBooking = new JSONObject();
        // The formatter is created outside the try and takes the store's time zone, so a null
        // storeInfo throws to the caller instead of producing a partial body.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(storeInfo.timeZone);
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.StoreBasicInfo.store_main_id.name(), storeInfo.getStoreId());
			json.put(OinJsonTags.General.session_hash_key.name(), strSessionHashKey);
			// jsBooking is attached while still empty and filled below. org.json keeps the
			// reference, so its later entries appear in the output.
			json.put(OinJsonTags.K4b.booking.name(), jsBooking);

			json.put(OinJsonTags.K4b.weekday_setup.name(), generateWeekdaySetup(storeInfo.workdayFilter));
			json.put(OinJsonTags.K4b.app_weekday_setup.name(), generateAppWeekdaySetup(storeInfo.appWorkdayFilter));

			// These lines copy StoreAppCustomInfo fields and seat-management getters directly.
			// Flags such as verify-mobile and agree-booking-rule go out as ordinals, so reordering
			// those enums changes the values sent.
			jsBooking.put(OinJsonTags.BookingInfo.user_web_layout_type.name(), storeInfo.iUseWebLayoutType);
			jsBooking.put(OinJsonTags.BookingInfo.need_verify_order_mobile.name(), storeInfo.eVerifyMobile.ordinal());
			jsBooking.put(OinJsonTags.BookingInfo.standard_duration_minutes.name(), storeInfo.mSeatManagement.getStoreDefaultBookingLotTime());
			jsBooking.put(OinJsonTags.BookingInfo.buffer_minutes.name(), storeInfo.mSeatManagement.getStoreDefaultBufferTime());
			jsBooking.put(OinJsonTags.BookingInfo.average_duration_minutes.name(), storeInfo.mSeatManagement.getAverageLotTime());
			jsBooking.put(OinJsonTags.BookingInfo.box_duration_minutes.name(), storeInfo.mSeatManagement.getBoxLotTime());
			jsBooking.put(OinJsonTags.BookingInfo.box_note.name(), storeInfo.strBoxNote);
			jsBooking.put(OinJsonTags.BookingInfo.block_time.name(), storeInfo.iBlockMinutes);
			jsBooking.put(OinJsonTags.BookingInfo.booking_desc.name(), storeInfo.strBookingDesc);
			jsBooking.put(OinJsonTags.BookingInfo.agree_booking_rule_check.name(), storeInfo.eAgreeBookingRule.ordinal());
			jsBooking.put(OinJsonTags.BookingInfo.period_minutes.name(), storeInfo.mSeatManagement.getBookingPeriod());
			jsBooking.put(OinJsonTags.BookingInfo.minimum_people_for_box.name(), storeInfo.iMinPeopleForBox);
			jsBooking.put(OinJsonTags.BookingInfo.maximum_booking_people.name(), storeInfo.iMaxPeople);
			jsBooking.put(OinJsonTags.BookingInfo.maximum_booking_order.name(), storeInfo.iMaxOrder);
			jsBooking.put(OinJsonTags.BookingInfo.seats_total.name(), storeInfo.iSeatsTotal);

			jsBooking.put(OinJsonTags.StoreBasicInfo.available_mode.name(), storeInfo.iAvailableMode);
			// Only mode 9 sends a start and end date, each formatted as yyyy-MM-dd in the store's
			// time zone. In that mode both calendars must be non-null, or the catch stops the
			// booking object before netTimeRange_mode.
			if (storeInfo.iAvailableMode == 9) {
                jsBooking.put(OinJsonTags.StoreBasicInfo.available_start.name(), sdf.format(storeInfo.cAvailableStart.getTime()));
                jsBooking.put(OinJsonTags.StoreBasicInfo.available_end.name(), sdf.format(storeInfo.cAvailableEnd.getTime()));
            }
			jsBooking.put(OinJsonTags.BookingInfo.netTimeRange_mode.name(), storeInfo.iNetTimeRangeMode);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds the auto-accept and auto-done settings update. Each type and minutes value is copied
	 * unchanged from storeInfo, next to the store id and session key.
	 */
	public static String K4e(String strSessionHashKey, StoreAppCustomInfo storeInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.StoreBasicInfo.store_main_id.name(), storeInfo.getStoreId());
			json.put(OinJsonTags.General.session_hash_key.name(), strSessionHashKey);
			json.put(OinJsonTags.K4e.auto_accept_type.name(), storeInfo.iAutoAcceptType);
			json.put(OinJsonTags.K4e.auto_accept_minutes.name(), storeInfo.iAutoAcceptMinutes);
			json.put(OinJsonTags.K4e.auto_done_type.name(), storeInfo.iAutoDoneType);
			json.put(OinJsonTags.K4e.auto_done_minutes.name(), storeInfo.iAutoDoneMinutes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Writes one JSON object per workday judgement, in list order. Each holds the display name,
	 * the weekly or date-specific fields, the open flag and the shift times from
	 * generateShiftTime.
	 */
	private static JSONArray generateWeekdaySetup(WorkdayFilter workdayFilter) {
		JSONArray jsArray = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			ArrayList<IWorkdayJudgement> alJudgements = workdayFilter.getAlWorkDayFilter();
			JSONObject jsDay;
			WDWeeklyFilter wdWeekly;
			WDDayFilter wdDay;
			IWorkdayJudgement wdJudgement;
			for (int i=0; i<alJudgements.size(); i++) {
				wdWeekly = null;
				wdDay = null;
				wdJudgement = alJudgements.get(i);
                // One formatter serves all entries, but its zone is reset to each judgement's own
                // zone, so every entry's dates are rendered in that entry's zone.
                sdf.setTimeZone(wdJudgement.getTimeZone());
				// The two instanceof checks are independent. An entry of neither type still gets
				// display name, is_open and shift_time, but no week_day or date fields.
				if (wdJudgement instanceof WDWeeklyFilter) {
					wdWeekly = (WDWeeklyFilter) wdJudgement;
				}
				if (wdJudgement instanceof WDDayFilter) {
					wdDay = (WDDayFilter) wdJudgement;
				}

				jsDay = new JSONObject();
				// The day object is appended before it is filled. If a later put or format call
				// fails, that partial object stays in the array, and the catch outside the loop
				// leaves all later judgements out.
				jsArray.put(jsDay);
				jsDay.put(OinJsonTags.StoreHour.display_name.name(), wdJudgement.getDisplayName());
				if (wdWeekly != null) {
					// week_day is one less than getWeekDay(), so 3 becomes 2.
					jsDay.put(OinJsonTags.StoreHour.week_day.name(), wdWeekly.getWeekDay() - 1);
				}
				// Date filters add their start and end dates as yyyy-MM-dd, the group id, and
				// their own duration, buffer, box, period, people and order limits, read from the
				// judgement's fields.
				if (wdDay != null) {
					jsDay.put(OinJsonTags.StoreHour.special_date.name(), sdf.format(wdDay.getStartDate().getTime()));
					jsDay.put(OinJsonTags.StoreHour.is_group.name(), wdDay.getGroupId());
					jsDay.put(OinJsonTags.StoreHour.special_end_date.name(), sdf.format(wdDay.getEndDate().getTime()));
                    jsDay.put(OinJsonTags.StoreHour.special_standard_duration_minutes.name(), wdJudgement.iStandardDurationMinutes);
					jsDay.put(OinJsonTags.StoreHour.special_buffer_minutes.name(), wdJudgement.iBufferMinutes);
					jsDay.put(OinJsonTags.StoreHour.special_box_duration_minutes.name(), wdJudgement.iBoxDurationMinutes);
					jsDay.put(OinJsonTags.StoreHour.special_period_minutes.name(), wdJudgement.iPeriodMinutes);
					jsDay.put(OinJsonTags.StoreHour.max_people.name(),  wdJudgement.iMaxPeople);
					jsDay.put(OinJsonTags.StoreHour.max_order.name(),  wdJudgement.iMaxOrder);
				}

				// Open state is sent as the integer 1 or 0, not as a JSON boolean.
				jsDay.put(OinJsonTags.StoreHour.is_open.name(), wdJudgement.getIsOpen()? 1: 0);
				
				jsDay.put(OinJsonTags.StoreHour.shift_time.name(), generateShiftTime(wdJudgement));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsArray;
	}
	
	/**
	 * Produces one object per opening period of the judgement. Each holds from and to as HH:mm:ss
	 * in the judgement's zone, plus a max_exception array built from the same period.
	 */
	private static JSONArray generateShiftTime(IWorkdayJudgement wdJudgement) {
		JSONArray jArray = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(wdJudgement.getTimeZone());
		
		try {
			ArrayList<StoreOpenHours> alStoreHours = wdJudgement.getOpenHours();
			StoreOpenHours storeHour;
			JSONObject jsDay;
			for (int i=0; i<alStoreHours.size(); i++) {
				storeHour = alStoreHours.get(i);

				jsDay = new JSONObject();
				jArray.put(jsDay);
				jsDay.put(OinJsonTags.K4b.from.name(), sdf.format(storeHour.getStartTime().getTime()));
				jsDay.put(OinJsonTags.K4b.to.name(), sdf.format(storeHour.getEndTime().getTime()));
				// generateMaxException formats with the zone of the period's own start calendar,
				// not the judgement's zone, so the two pairs of times agree only while those zones
				// match.
				jsDay.put(OinJsonTags.StoreHour.max_exception.name(), generateMaxException(storeHour));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jArray;
	}
	
	/**
	 * Returns an array with exactly one element: the period's from and to times, with its max
	 * people, max order and minimum party size.
	 */
	private static JSONArray generateMaxException(StoreOpenHours storeHour) {
		JSONArray jArray = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// This line is outside the try, so getStartTime() must be non-null or the exception
		// reaches generateShiftTime, whose catch ends its loop.
		sdf.setTimeZone(storeHour.getStartTime().getTimeZone());
		
		try {
			JSONObject jsMax = new JSONObject();
			jArray.put(jsMax);
			jsMax.put(OinJsonTags.K4b.from.name(), sdf.format(storeHour.getStartTime().getTime()));
			jsMax.put(OinJsonTags.K4b.to.name(), sdf.format(storeHour.getEndTime().getTime()));
			jsMax.put(OinJsonTags.K4b.max_people.name(), storeHour.getMaxPeople());
			jsMax.put(OinJsonTags.K4b.max_order.name(), storeHour.getMaxOrder());
			jsMax.put(OinJsonTags.K4b.min_per_order_people.name(), storeHour.getMinParty());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jArray;
	}
	
	/**
	 * Walks the app filter the same way generateWeekdaySetup walks its filter. Each entry here
	 * also carries a type code, date entries leave out buffer minutes, and shift times come from
	 * generateAppShiftTime as a start plus a duration instead of from-to pairs.
	 */
	private static JSONArray generateAppWeekdaySetup(WorkdayFilter workdayFilter) {
		JSONArray jsArray = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			ArrayList<IWorkdayJudgement> alJudgements = workdayFilter.getAlWorkDayFilter();
			JSONObject jsDay;
			WDAppWeeklyFilter wdWeekly;
			WDAppDayFilter wdDay;
			IWorkdayJudgement wdJudgement;
			for (int i=0; i<alJudgements.size(); i++) {
				wdWeekly = null;
				wdDay = null;
				wdJudgement = alJudgements.get(i);
				sdf.setTimeZone(wdJudgement.getTimeZone());
				if (wdJudgement instanceof WDAppWeeklyFilter) {
					wdWeekly = (WDAppWeeklyFilter) wdJudgement;
				}
				if (wdJudgement instanceof WDAppDayFilter) {
					wdDay = (WDAppDayFilter) wdJudgement;
				}

				jsDay = new JSONObject();
				jsArray.put(jsDay);
				jsDay.put(OinJsonTags.StoreHour.display_name.name(), wdJudgement.getDisplayName());
				if (wdWeekly != null) {
					// type 0: weekly filter
					jsDay.put(OinJsonTags.StoreHour.type.name(), 0);
					// Same one-less week_day mapping as in generateWeekdaySetup, so both schedules
					// number weekdays alike.
					jsDay.put(OinJsonTags.StoreHour.week_day.name(), wdWeekly.getWeekDay() - 1);
				}
				if (wdDay != null) {
					// type 1: day filter
					jsDay.put(OinJsonTags.StoreHour.type.name(), 1);
					jsDay.put(OinJsonTags.StoreHour.is_group.name(), wdDay.getGroupId());
					jsDay.put(OinJsonTags.StoreHour.special_date.name(), sdf.format(wdDay.getStartDate().getTime()));
					jsDay.put(OinJsonTags.StoreHour.special_end_date.name(), sdf.format(wdDay.getEndDate().getTime()));
                    jsDay.put(OinJsonTags.StoreHour.special_standard_duration_minutes.name(), wdJudgement.iStandardDurationMinutes);
					jsDay.put(OinJsonTags.StoreHour.special_box_duration_minutes.name(), wdJudgement.iBoxDurationMinutes);
					jsDay.put(OinJsonTags.StoreHour.special_period_minutes.name(), wdJudgement.iPeriodMinutes);
					jsDay.put(OinJsonTags.StoreHour.max_people.name(),  wdJudgement.iMaxPeople);
					jsDay.put(OinJsonTags.StoreHour.max_order.name(),  wdJudgement.iMaxOrder);
				}

				jsDay.put(OinJsonTags.StoreHour.is_open.name(), wdJudgement.getIsOpen()? 1: 0);
				
				jsDay.put(OinJsonTags.StoreHour.shift_time.name(), generateAppShiftTime(wdJudgement));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsArray;
	}
	
	/**
	 * Each opening period becomes a start time (HH:mm:ss in the judgement's zone), a run_time in
	 * minutes and a 1/0 open flag.
	 */
	private static JSONArray generateAppShiftTime(IWorkdayJudgement wdJudgement) {
		JSONArray jArray = new JSONArray();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(wdJudgement.getTimeZone());
		
		try {
			ArrayList<StoreOpenHours> alStoreHours = wdJudgement.getOpenHours();
			StoreOpenHours storeHour;
			JSONObject jsDay;
			for (int i=0; i<alStoreHours.size(); i++) {
				storeHour = alStoreHours.get(i);

				jsDay = new JSONObject();
				jArray.put(jsDay);
				jsDay.put(OinJsonTags.StoreHour.start.name(), sdf.format(storeHour.getStartTime().getTime()));
				// Milliseconds become minutes by dividing by 60,000, so 5,400,000 ms gives 90.
				jsDay.put(OinJsonTags.StoreHour.run_time.name(), storeHour.getRunningMilliSeconds() / (60 * 1000));
				// Only EnumYesNo.YES maps to 1; any other value, including null, maps to 0.
				jsDay.put(OinJsonTags.StoreHour.is_open.name(), storeHour.getIsOpen()==EnumYesNo.YES? 1: 0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jArray;
	}
	
	/**
	 * Serializes one order for B4 and J2TableStatus. A JSONException from any put is thrown to the
	 * caller, so a failure returns no order object at all.
	 */
	private static JSONObject genOrderJsonObj(Context context, StoreAppOrder order, boolean emptyMlist)
			throws JSONException {
		// When the order has no timestamp of its own, the server-corrected current time in the
		// order's zone is used instead, so the timestamp key is always written.
		Calendar cNow = order.cTimeStamp;
		if (cNow == null) {
			cNow = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
		}
		JSONObject orderObj = new JSONObject();
		orderObj.put(OinJsonTags.Order.order_id.name(), order.orderId);
		orderObj.put(OinJsonTags.Order.timestamp.name(),
				StoreAppUtils.getISOUTCString(cNow));
		
		orderObj.put(OinJsonTags.Order.owner_user_id.name(), order.mReceiver.iServerDbId);
		orderObj.put(OinJsonTags.Order.owner_nick_name.name(), order.mReceiver.strName);
		// mReceiver must be non-null here. Its phone-verified flag and gender go out as ordinals.
		orderObj.put(OinJsonTags.Order.owner_phone_number.name(), order.mReceiver.getPrimaryPhone());
		orderObj.put(OinJsonTags.Order.owner_phone_verified.name(), order.mReceiver.getMobileVerified().ordinal());
		orderObj.put(OinJsonTags.Order.owner_gender.name(), order.mReceiver.eGender.ordinal());
		orderObj.put(OinJsonTags.Order.owner_title.name(), order.mReceiver.strTitle);
		orderObj.put(OinJsonTags.Order.owner_email.name(), order.mReceiver.getContactMethod(EnumContactMethod.EMAIL));
		orderObj.put(OinJsonTags.Order.sms_notice.name(), order.eSmsNoti.ordinal());
		orderObj.put(OinJsonTags.Order.email_notice.name(), order.eEmailNoti.ordinal());
		orderObj.put(OinJsonTags.Order.messenger_notice.name(), order.eFBMsgNoti.ordinal());
		
		JSONObject jsObj = new JSONObject();
		// The fm object describes mOrderFrom: its EMAIL, FB and MOBILE contacts, server id, name
		// and current SIP account, and, further down, its associate sign-on and all its SIP
		// accounts.
		orderObj.put(OinJsonTags.Order.fm.name(), jsObj);
		jsObj.put(OinJsonTags.UserInfo.eid.name(), order.mOrderFrom.getContactMethod(EnumContactMethod.EMAIL));
		jsObj.put(OinJsonTags.UserInfo.fid.name(), order.mOrderFrom.getContactMethod(EnumContactMethod.FB));
		jsObj.put(OinJsonTags.UserInfo.mid.name(), order.mOrderFrom.getContactMethod(EnumContactMethod.MOBILE));
		jsObj.put(OinJsonTags.UserInfo.operator_main_id.name(), order.mOrderFrom.iServerDbId);
		jsObj.put(OinJsonTags.UserInfo.n.name(), order.mOrderFrom.strName);
		jsObj.put(OinJsonTags.UserInfo.dsid.name(), order.mOrderFrom.strNowUsingSipAccount);
		int iAsoSize = order.mOrderFrom.ilhmOps.size();
		// aso_info is written only when mOrderFrom has at least one associated operator.
		if (iAsoSize > 0) {
            JSONObject jsAso = new JSONObject();
            JSONArray ops = new JSONArray();
            jsAso.put(OinJsonTags.AssociateSignOn.ops.name(), ops);
            JSONObject jsOp = new JSONObject();
            ops.put(jsOp);
            // only the first associated operator is sent
            StoreAppGeneralUserInfo asoInfo;
            // jsOp was appended to ops before the loop and the loop's single pass fills it, so ops
            // always holds exactly one entry.
            for (int i = 0; i < iAsoSize; i++) {
                asoInfo = order.mOrderFrom.ilhmOps.getValueByIndex(i);
                jsOp.put(OinJsonTags.AssociateSignOn.id.name(), asoInfo.strUid);
                jsOp.put(OinJsonTags.AssociateSignOn.name.name(), asoInfo.strName);
                break;
            }
            jsObj.put(OinJsonTags.UserInfo.aso_info.name(), jsAso);
        }
		JSONArray alAccount = new JSONArray();
		jsObj.put(OinJsonTags.UserInfo.s.name(), alAccount);
		// Every SIP account of mOrderFrom is listed under s, in the iterator's order.
		Iterator<String> iterator = order.mOrderFrom.getAllSipAccount().iterator();
		while (iterator.hasNext()) {
			alAccount.put(iterator.next());
		}
		
		JSONArray mlistObj = new JSONArray();
		orderObj.put(OinJsonTags.Order.mlist.name(), mlistObj);
		if (emptyMlist) {
			orderObj.put(OinJsonTags.Order.mlist.name(), new JSONArray());
		}
		// store_id is sent as an integer, so "12" becomes 12. A non-numeric or null id falls back
		// to 0 and does not fail the order.
		int iStoreId = 0;
		try {
            iStoreId = Integer.valueOf(order.strStoreId);
        } catch (Exception e) {
		    //ignore
        }
		orderObj.put(OinJsonTags.Order.brand_name.name(), order.strBrandName);
		orderObj.put(OinJsonTags.Order.store_name.name(), order.strStoreName);
		orderObj.put(OinJsonTags.Order.store_id.name(), iStoreId);
		orderObj.put(OinJsonTags.Order.business_hash_key.name(), order.strBusinessHash);
		orderObj.put(OinJsonTags.Order.create_time.name(),
				StoreAppUtils.getISOUTCString(order.cOrderCreateDateTime));
		orderObj.put(OinJsonTags.Order.order_state.name(), order.orderState.name());
		orderObj.put(OinJsonTags.Order.order_remarks.name(), order.orderRemarks);
		orderObj.put(OinJsonTags.Order.store_remarks.name(), order.strStoreRemarks);
		orderObj.put(OinJsonTags.Order.channel.name(), order.strProductCode);
		orderObj.put(OinJsonTags.Order.contract_type_name.name(), order.strContractType);
		// The RwG origin is reported under the name of Web; every other origin keeps its own enum
		// name.
		if (order.eOrderFrom == EnumOrderFrom.RwG) {
			orderObj.put(OinJsonTags.Order.order_from.name(), EnumOrderFrom.Web.name());
		} else {
			orderObj.put(OinJsonTags.Order.order_from.name(), order.eOrderFrom.name());
		}
		JSONObject infoObj = new JSONObject();
		orderObj.put(OinJsonTags.Order.booking_info.name(), infoObj);
		orderObj.put(OinJsonTags.Order.not_me.name(), order.iNotMe);
		orderObj.put(OinJsonTags.Order.order_canceled_by.name(), order.iOrderCanceledByOPId);
		orderObj.put(OinJsonTags.Order.disable_auto_orderstatechange.name(), order.eDisableAutoOrderStateChange.ordinal());
		
		infoObj.put(OinJsonTags.UserBookingInfo.reservation_time.name(),
				StoreAppUtils.getISOUTCString(order.cDueDate));
		// Without an issuer the four guest keys are still sent, as empty strings and the NONE
		// gender ordinal, so the receiver always finds them.
		if (order.mIssuer != null) {
			infoObj.put(OinJsonTags.UserBookingInfo.guest_name.name(), order.mIssuer.strName);
			infoObj.put(OinJsonTags.UserBookingInfo.guest_title.name(), order.mIssuer.strTitle);
			infoObj.put(OinJsonTags.UserBookingInfo.guest_gender.name(), order.mIssuer.eGender.ordinal());
			infoObj.put(OinJsonTags.UserBookingInfo.guest_phone_number.name(), order.mIssuer.getPrimaryPhone());
		} else {
			infoObj.put(OinJsonTags.UserBookingInfo.guest_name.name(), "");
			infoObj.put(OinJsonTags.UserBookingInfo.guest_title.name(), "");
			infoObj.put(OinJsonTags.UserBookingInfo.guest_gender.name(), EnumGender.NONE.ordinal());
			infoObj.put(OinJsonTags.UserBookingInfo.guest_phone_number.name(), "");
		}
		infoObj.put(OinJsonTags.UserBookingInfo.party_count.name(), order.iTotalPeople);
		infoObj.put(OinJsonTags.UserBookingInfo.child_count.name(), order.iChild);
		infoObj.put(OinJsonTags.UserBookingInfo.baby_seat.name(), order.iBabySeat);
		infoObj.put(OinJsonTags.UserBookingInfo.is_request_box.name(), order.eBox.ordinal());
		infoObj.put(OinJsonTags.UserBookingInfo.actural_count.name(), order.iActuralPeople);
		infoObj.put(OinJsonTags.UserBookingInfo.purpose.name(), order.ePurpose.ordinal());
		infoObj.put(OinJsonTags.UserBookingInfo.purpose_desc.name(), order.strPurpose);
		// Seat data comes from order.generateJsonSeats().
		infoObj.put(OinJsonTags.UserBookingInfo.seats.name(), order.generateJsonSeats());
		infoObj.put(OinJsonTags.UserBookingInfo.confirmation_request_timestamp.name(),
				StoreAppUtils.getISOUTCString(order.cLastWarnDate));
		infoObj.put(OinJsonTags.UserBookingInfo.confirmation_result.name(), order.eWarnResponse.ordinal());
		infoObj.put(OinJsonTags.UserBookingInfo.confirmation_result_timestamp.name(),
				StoreAppUtils.getISOUTCString(order.cLastConfirmDate));
		infoObj.put(OinJsonTags.UserBookingInfo.confirmation_request_count.name(), order.iWarnSentCount);
		
		// isWait is sent as is_waiting. When it is positive, it is also read as epoch milliseconds
		// for arrival_timestamp below.
		infoObj.put(OinJsonTags.UserBookingInfo.is_waiting.name(), order.isWait);
		infoObj.put(OinJsonTags.UserBookingInfo.waiting_id.name(), order.strWaitId);
		
		// Arrival time uses the waiting value first, then the seating start time; with neither,
		// the key is left out. The Calendar is set to that instant before it is formatted.
		if (order.isWait > 0) {
			Calendar cArrival = Calendar.getInstance();
			cArrival.setTimeInMillis(order.isWait);
			String isoUTCString = StoreAppUtils.getISOUTCString(cArrival);
			infoObj.put(OinJsonTags.UserBookingInfo.arrival_timestamp.name(), isoUTCString);
		} else if (order.sedtSeatDate.dtStartDateTime != null) {
			Calendar cArrival = Calendar.getInstance();
			cArrival.setTimeInMillis(order.sedtSeatDate.dtStartDateTime.getTimeInMillis());
			String isoUTCString = StoreAppUtils.getISOUTCString(cArrival);
			infoObj.put(OinJsonTags.UserBookingInfo.arrival_timestamp.name(), isoUTCString);
		}
		if (order.sedtSeatDate.dtStartDateTime != null) {
			infoObj.put(OinJsonTags.UserBookingInfo.seat_timestamp.name(), 
					StoreAppUtils.getISOUTCString(order.sedtSeatDate.dtStartDateTime));
		}
		if (order.sedtSeatDate.dtEndDateTime != null) {
			infoObj.put(OinJsonTags.UserBookingInfo.done_timestamp.name(), 
					StoreAppUtils.getISOUTCString(order.sedtSeatDate.dtEndDateTime));
		}
		if (order.cCancelDate != null) {
			infoObj.put(OinJsonTags.UserBookingInfo.cancel_timestamp.name(), 
					StoreAppUtils.getISOUTCString(order.cCancelDate));
		}
		
		// strOrderShortId must be non-null, and booking_id is sent only when it is non-empty.
		if (order.strOrderShortId.length() > 0) {
			infoObj.put(OinJsonTags.UserBookingInfo.booking_id.name(), order.strOrderShortId);
		}
		infoObj.put(OinJsonTags.UserBookingInfo.booking_lot_time.name(), order.iBookingLotTime);
		infoObj.put(OinJsonTags.UserBookingInfo.buffer_time.name(), order.iBufferTime);
		infoObj.put(OinJsonTags.UserBookingInfo.reservation_id.name(), order.strReservationId);
		infoObj.put(OinJsonTags.UserBookingInfo.manual_contact_status.name(), order.eManualContactStatus.ordinal());
		infoObj.put(OinJsonTags.UserBookingInfo.manual_contact_timestamp.name(),
				StoreAppUtils.getISOUTCString(order.cLastManualContactDate));
		infoObj.put(OinJsonTags.UserBookingInfo.confirmed_lot_time.name(), order.iConfirmedLotTime);
		infoObj.put(OinJsonTags.UserBookingInfo.child_tableware.name(), order.iChildTableware);
		infoObj.put(OinJsonTags.UserBookingInfo.seating_status.name(), order.iSeatingStatus);
		infoObj.put(OinJsonTags.UserBookingInfo.seat_lock.name(), order.iSeatLock);
		// Deposit state goes on the order object itself, not inside booking_info, as an ordinal.
		// Its request time is added only when set.
		orderObj.put(OinJsonTags.Order.deposit_state.name(), order.depositState.ordinal());
		if (order.cDepositRequestDate != null) {
			orderObj.put(OinJsonTags.Order.deposit_req_timestamp.name(),
					StoreAppUtils.getISOUTCString(order.cDepositRequestDate));
		}
		// noti_counter is always present, even as an empty object. deposit_request appears in it
		// only when that counter is above zero.
		JSONObject noti_counter = new JSONObject();
		orderObj.put(OinJsonTags.Order.noti_counter.name(), noti_counter);
		
		if (order.iDepositRequestNotiCounter > 0) noti_counter.put(
				OinJsonTags.Order.deposit_request.name(), order.iDepositRequestNotiCounter);
		
		// alTransaction must be non-null. genTransactions handles its own JSONExceptions, but
		// runtime exceptions from it pass through here.
		orderObj.put(OinJsonTags.Order.transaction.name(), genTransactions(order.alTransaction));
		
		// The restaurant-code block is sent only when that code is non-empty, and the field must
		// be non-null for the length check.
		if (order.strEats365RestaurantCode.length() > 0) {
			JSONObject eats365 = new JSONObject();
			eats365.put(OinJsonTags.Eats365.restaurant_code.name(), order.strEats365RestaurantCode);
			eats365.put(OinJsonTags.Eats365.reference_id.name(), order.strEats365ReferenceId);

			orderObj.put(OinJsonTags.Order.eats365.name(), eats365);
		}

		return orderObj;
    }
	
	/**
	 * Builds a contact object for userInfo: its name, its SIP accounts other than the one this
	 * device is using now, and, when the server id is known, an o_id pair.
	 */
	private static JSONObject generateNS(Context context, StoreAppGeneralUserInfo userInfo) {
		JSONObject jNS = new JSONObject();
		StoreAppGeneralUserInfo mMe = StoreAppUtils.getMyUserInfo(context);
		
		try {
			jNS.put(OinJsonTags.UserInfo.n.name(), userInfo.strName);
			JSONArray jArray = new JSONArray();
			Iterator<String> iterator = userInfo.getAllSipAccount().iterator();
			String strSip;
			while (iterator.hasNext()) {
				strSip = iterator.next();
				// The comparison ignores case, so "Abc" and "abc" count as the same account. When
				// every account matches, s is left out entirely.
				if (!mMe.strNowUsingSipAccount.equalsIgnoreCase(strSip)) {
					jArray.put(strSip);
				}
			}
			if (jArray.length() > 0) {
                jNS.put(OinJsonTags.UserInfo.s.name(), jArray);
            }
			
			// o_id is a two-element array, such as [57, 1] for server id 57 and the second
			// constant of eReceiveFBMsg.
			if (userInfo.iServerDbId > 0) {
				JSONArray jaId = new JSONArray();
				jNS.put(OinJsonTags.UserInfo.o_id.name(), jaId);
				jaId.put(userInfo.iServerDbId);
				jaId.put(userInfo.eReceiveFBMsg.ordinal());
			}
			
		} catch (Exception e) {
			//ignore
		}		
		
		// Exceptions are swallowed, including the one from a null mMe when userInfo has accounts,
		// and the partly built object is returned.
		return jNS;
	}

	/**
	 * Lists, for every store in ilhmStoreInfo in map order, the global ids of the tables marked
	 * splittable, as {storeId, canSplitTableArray} objects.
	 */
	public static String genSplitSetting(IndexLinkedHashMap<String, StoreAppCustomInfo> ilhmStoreInfo, String strStoreId, ArrayList<StoreAppSeatInfo> alSeat) {
		JSONArray splitTableSetting = new JSONArray();
		try {
			// A null store id becomes "" so that equalsIgnoreCase below can be called on it.
			if (strStoreId == null) {
                strStoreId = "";
            }
			JSONObject jsStore;
			JSONArray jsSplit;
			StoreAppCustomInfo customInfo;
			for(Iterator<Map.Entry<String, StoreAppCustomInfo>> eSi = ilhmStoreInfo.entrySet().iterator(); eSi.hasNext();) {
				Map.Entry<String, StoreAppCustomInfo> si = eSi.next();
				customInfo = si.getValue();

				jsStore = new JSONObject();
				jsSplit = new JSONArray();
				jsStore.put("storeId", si.getKey());
				jsStore.put("canSplitTableArray", jsSplit);

				// Store keys are compared ignoring case. For the matching store, when alSeat is
				// given, splittable items come from the ilhmItems of each area in alSeat, not from
				// the store's seat management.
				if (strStoreId.equalsIgnoreCase(si.getKey()) && alSeat != null){
					StoreAppSeatInfo storeAppSeatInfo;
					for (int a = 0; a < alSeat.size(); a++) {
						storeAppSeatInfo = alSeat.get(a);
						for (Iterator<Map.Entry<String, StoreAppSeatInfo>> eSeat = storeAppSeatInfo.ilhmItems.entrySet().iterator(); eSeat.hasNext();) {
							Map.Entry<String, StoreAppSeatInfo> dbEntry = eSeat.next();
							if (dbEntry.getValue().canSplit == EnumYesNo.YES) {
								jsSplit.put(dbEntry.getValue().getGlobalId());
							}
						}
					}

				} else {
					// Every other store takes its TABLE-level items from mSeatManagement. Because
					// the catch is outside the loop, a failure here leaves this store and all
					// later stores out.
					for (Iterator<Map.Entry<String, StoreAppSeatInfo>> eSeat = customInfo.mSeatManagement.getItemsByLevel(EnumSeatLevel.TABLE).entrySet().iterator(); eSeat.hasNext();) {
						StoreAppSeatInfo seatInfo = eSeat.next().getValue();
						if (seatInfo.canSplit == EnumYesNo.YES) {
							jsSplit.put(seatInfo.getGlobalId());
						}
					}
				}
				splitTableSetting.put(jsStore);
			}


		} catch (Exception e) {
			//ignore
		}

		// The array is returned as text even after a caught failure; debug builds also log it.
		final String json = splitTableSetting.toString();
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "genSplitSetting=" + json);
		return json;
	}

	/**
	 * Builds a test-harness reply, {version, response: {command name: {result: success or fail}}}.
	 * A null command leaves only the version and an empty response.
	 */
	public static String genCITestResponse(EnumCICmd command, boolean bSuccess) {
		JSONObject json = new JSONObject();
		JSONObject response = new JSONObject();
		JSONObject c = new JSONObject();

		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.response.name(), response);
			response.put(command.name(), c);
			if (bSuccess) {
				c.put("result", "success");
			} else {
				c.put("result", "fail");
			}
		} catch (Exception e) {
			//ignore
		}

		final String json2 = json.toString();
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "genCITestResponse=" + json2);
		return json2;
	}

	// Builds the waiting_status response: waiting counts and, per party size, the wait time and suggested tables.
	public static String J2WaitingStatus(int iWaitingGroup, int iWaitingPerson, int iNextWaitingId,
							 IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmWaiting) {
		JSONObject json = new JSONObject();
		JSONObject response = new JSONObject();
		JSONObject status = new JSONObject();
		JSONArray aWaiting = new JSONArray();

		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.response.name(), response);
			response.put(EnumCICmd.waiting_status.name(), status);

			status.put(OinJsonTags.CITest.time_stamp_of_now.name(), StoreAppUtils.getNowISOUTCString());
			status.put(OinJsonTags.CITest.count_of_waiting_group.name(), iWaitingGroup);
			status.put(OinJsonTags.CITest.count_of_waiting_person.name(), iWaitingPerson);
			status.put(OinJsonTags.CITest.next_waiting_id.name(), iNextWaitingId);
			status.put(OinJsonTags.CITest.waiting_info.name(), aWaiting);

			TableSolutionSortingByTime solution;
			JSONObject jW;
            HashSet<StoreAppSeatInfo> hsAssign;
            ArrayList<TableSolutionSortingByTime> alSolution;
            int iPartyCount, iAssigned;
			// Each entry maps a party size to its candidate table solutions. Only the first
			// solution in each list is reported, and ilhmWaiting must be non-null.
			for (Map.Entry<Integer, ArrayList<TableSolutionSortingByTime>> entry: ilhmWaiting.entrySet()) {
                iPartyCount = entry.getKey();
                hsAssign = new HashSet<>();
				solution = null;
				alSolution = entry.getValue();
				if (alSolution.size() > 0) {
                    iAssigned = 0;
                    solution = alSolution.get(0);
                    if (BuildConfigWrapper.inDebug()) Log.d(TAG, "waiting time by sorting= " + solution.iWaitingTime);
                    // take tables of the best solution until the party is seated
                    for (Iterator<StoreAppSeatInfo> eST = solution.alTables.iterator(); eST.hasNext();) {
                        StoreAppSeatInfo seat = eST.next();
                        // Seats add up until they reach the party size. For a party of 6 with
                        // tables of 4, 2 and 2, the first two tables are taken (4, then 6) and the
                        // loop stops. A solution with fewer seats in total contributes all of its
                        // tables.
                        iAssigned += seat.iSeats;
                        hsAssign.add(seat);

                        if (iAssigned >= iPartyCount) {
                            break;
                        }
                    }
                }

				jW = new JSONObject();
				aWaiting.put(jW);
				jW.put(OinJsonTags.CITest.party_count.name(), iPartyCount);
				// A party size with an empty solution list reports wait_time -1 and an empty
				// assign_suggest string.
				if (solution == null) {
                    jW.put(OinJsonTags.CITest.wait_time.name(), -1);
                } else {
                    jW.put(OinJsonTags.CITest.wait_time.name(), solution.iWaitingTime);
                }

                // Table ids are joined with commas in HashSet iteration order, which need not
                // follow the solution's order, e.g. "T2,T1".
                StringBuilder sbAssign = new StringBuilder();
                for(Iterator<StoreAppSeatInfo> iST = hsAssign.iterator(); iST.hasNext();) {
                    StoreAppSeatInfo storeAppSeatInfo = iST.next();
                    if (sbAssign.length() > 0) {
                        sbAssign.append(",");
                    }
                    sbAssign.append(storeAppSeatInfo.strId);
                }
				jW.put(OinJsonTags.CITest.assign_suggest.name(), sbAssign.toString());
            }

		} catch (Exception e) {
			//ignore
		}

		final String json2 = json.toString();
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "J2WaitingStatus=" + json2);
		return json2;
	}

	// Builds the operating_order response with the total number of operating orders.
	public static String J2OperatingOrder(int iTotalOperatingOrder) {
		JSONObject json = new JSONObject();
		JSONObject response = new JSONObject();
		JSONObject status = new JSONObject();

		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.response.name(), response);
			response.put(EnumCICmd.operating_order.name(), status);

			status.put(OinJsonTags.CITest.time_stamp_of_now.name(), StoreAppUtils.getNowISOUTCString());
			// The count is written under B4's total_order tag, the same key order requests use.
			status.put(OinJsonTags.B4.total_order.name(), iTotalOperatingOrder);

		} catch (Exception e) {
			//ignore
		}

		final String json2 = json.toString();
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "J2OperatingOrder=" + json2);
		return json2;
	}

	// Builds the table_status response: seats, occupied seats and orders of each table.
	public static String J2TableStatus(Context context, IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTable) {
		JSONObject json = new JSONObject();
		JSONObject response = new JSONObject();
		JSONObject status = new JSONObject();
		JSONArray aTable = new JSONArray();

		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.response.name(), response);
			response.put(EnumCICmd.table_status.name(), status);

			status.put(OinJsonTags.CITest.time_stamp_of_now.name(), StoreAppUtils.getNowISOUTCString());
			status.put(OinJsonTags.CITest.table_list.name(), aTable);

			JSONObject jW;
			for (StoreAppSeatInfo seat: ilhmTable.values()) {
                jW = new JSONObject();
                aTable.put(jW);
                jW.put(OinJsonTags.CITest.table_id.name(), seat.strId);
                jW.put(OinJsonTags.CITest.table_seats.name(), seat.iSeats);
                // Occupied seats are the total minus the seats still free at the server-corrected
                // current time, so 6 seats with 2 remaining reports 4.
                jW.put(OinJsonTags.CITest.occupied_seats.name(), seat.iSeats- seat.getRemainSeats(StoreAppUtils.getSIPServerCorrectedNow()));

                JSONArray aOrder = new JSONArray();
                jW.put(OinJsonTags.CITest.order.name(), aOrder);
                for (StoreAppOrder order: seat.alOrders) {
                    // Each order is serialized as in B4 with emptyMlist true. The catch is outside
                    // both loops, so a JSONException in any order ends the listing and leaves
                    // later orders and tables out.
                    aOrder.put(genOrderJsonObj(context, order, true));
                }
            }

		} catch (Exception e) {
			//ignore
		}

		final String json2 = json.toString();
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "J2TableStatus=" + json2);
		return json2;
	}

	// Builds the notification_list response from the instant messages.
	public static String J2NotificationList(ArrayList<StoreAppInstantMsg> alMsg){
		JSONObject json = new JSONObject();
		JSONObject response = new JSONObject();
		JSONObject status = new JSONObject();
		JSONArray alMessage = new JSONArray();

		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.response.name(), response);
			response.put(EnumCICmd.notification_list.name(), status);

			status.put(OinJsonTags.CITest.time_stamp_of_now.name(), StoreAppUtils.getNowISOUTCString());
			status.put(OinJsonTags.CITest.messages.name(), alMessage);

			JSONObject jMessage;
			for (final StoreAppInstantMsg msg: alMsg) {
                jMessage = new JSONObject();
                alMessage.put(jMessage);
                jMessage.put(OinJsonTags.Order.order_id.name(), msg.strOrderId);
                // The title is passed through StoreAppUtils.fromHtml and sent as its toString()
                // text, not as the raw stored string.
                jMessage.put(OinJsonTags.CITest.content.name(), StoreAppUtils.fromHtml(msg.strTitle).toString());
                jMessage.put(OinJsonTags.CITest.indicator.name(), msg.strParamId);
            }

		} catch (Exception e) {
			//ignore
		}

		final String json2 = json.toString();
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "J2NotificationList=" + json2);
		return json2;
	}

	// Builds the occupied_time_slot response: occupied persons and seats per time slot.
	public static String J2OccupiedStatus(TimeZone timeZone, ArrayList<BkTimeVsPreservedSeats> alOccupied) {
		JSONObject json = new JSONObject();
		JSONObject response = new JSONObject();
		JSONObject status = new JSONObject();
		JSONArray alMessage = new JSONArray();
		// Slot labels are HH:mm in the given zone, so two due times in the same minute get the
		// same label.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		sdf.setTimeZone(timeZone);

		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.General.response.name(), response);
			response.put(EnumCICmd.occupied_time_slot.name(), status);

			status.put(OinJsonTags.CITest.time_stamp_of_now.name(), StoreAppUtils.getNowISOUTCString());
			status.put(OinJsonTags.CITest.slots_list.name(), alMessage);

			JSONObject jMessage;
			for (BkTimeVsPreservedSeats temp: alOccupied) {
                jMessage = new JSONObject();
                alMessage.put(jMessage);
                // Each slot carries its due time, its total people and its preserved seat count.
                jMessage.put(OinJsonTags.CITest.slot.name(), sdf.format(temp.dueTime.getTime()));
                jMessage.put(OinJsonTags.CITest.occupied_person.name(), temp.iTotalPeople);
                jMessage.put(OinJsonTags.CITest.occupied_seats.name(), temp.iPreservedSeats);
            }

		} catch (Exception e) {
			e.printStackTrace();
		}

		final String json2 = json.toString();
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "J2OccupiedStatus=" + json2);
		return json2;
	}

	// Builds the table layout: one entry per area with its tables in display order.
	public static String K5b(String strSessionHashKey, String strStoreMainId, ArrayList<StoreAppSeatInfo> alArea) {
		JSONObject json = new JSONObject();
		JSONArray store_list = new JSONArray();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.K5b.store_main_id.name(), strStoreMainId);
			json.put(OinJsonTags.General.session_hash_key.name(), strSessionHashKey);
			json.put(OinJsonTags.K5b.table_list.name(), store_list);

			JSONObject jsTables;
			JSONArray tables;
            JSONObject table;
            // iTabIndex counts areas from 0 in alArea order, and iTableIndex restarts at 0 for
            // each area. The second table of the third area therefore gets uitab_index 2 and
            // table_displ_order 1.
            int iTabIndex = 0, iTableIndex;
            StoreAppSeatInfo seat, item;
            for (Iterator<StoreAppSeatInfo> eArea = alArea.iterator(); eArea.hasNext();) {
                seat = eArea.next();
                jsTables = new JSONObject();
                tables = new JSONArray();

                jsTables.put(OinJsonTags.K5b.uitab_index.name(), iTabIndex);
                jsTables.put(OinJsonTags.K5b.name.name(), seat.strId);
                jsTables.put(OinJsonTags.K5b.tables.name(), tables);

                iTableIndex = 0;
                for (Iterator<Map.Entry<String, StoreAppSeatInfo>> eTable = seat.ilhmItems.entrySet().iterator(); eTable.hasNext();) {
                    item = eTable.next().getValue();

                    table = new JSONObject();
                    table.put(OinJsonTags.K5b.table_displ_order.name(), iTableIndex);
                    table.put(OinJsonTags.K5b.name.name(), item.strId);
                    table.put(OinJsonTags.K5b.count.name(), item.iSeats);
                    // box is sent as a JSON boolean, true only for EnumYesNo.YES, unlike the 1/0
                    // integers used elsewhere in this class.
                    table.put(OinJsonTags.K5b.box.name(), item.isBox==EnumYesNo.YES);
                    tables.put(table);

                    iTableIndex++;
                }

                // An area is appended only after all its tables are in, so a failure part-way
                // through an area leaves that area out entirely.
                store_list.put(jsTables);
                iTabIndex++;
            }
		} catch (Exception e) {
            e.printStackTrace();
        }

		final String json2 = json.toString();
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "K5b=" + json2);
		return json2;
	}

	/**
	 * Turns each pay rule, in collection order, into an object of name, description, type, value
	 * and deadline settings. After a JSONException the rules already added are kept.
	 */
	public static JSONArray genPayRules(final Collection<PayRule> alPayRule) {
		JSONArray alJson = new JSONArray();

		try {
            JSONObject payRuleJson;
            for (PayRule rule: alPayRule) {
                payRuleJson = new JSONObject();
                payRuleJson.put(OinJsonTags.PayRule.name.name(), rule.strName);
                payRuleJson.put(OinJsonTags.PayRule.description.name(), rule.strDescription);
                payRuleJson.put(OinJsonTags.PayRule.type.name(), rule.iType);
                payRuleJson.put(OinJsonTags.PayRule.value.name(), rule.dValue);
                // The absolute deadline is written only when set, while the deadline type, minutes
                // and apply-type fields are always written.
                if (rule.cDeadline != null) {
                    payRuleJson.put(OinJsonTags.PayRule.deadline.name(),
                            StoreAppUtils.getISOUTCString(rule.cDeadline));
                }
                payRuleJson.put(OinJsonTags.PayRule.deadline_type.name(), rule.iDeadlineType);
                payRuleJson.put(OinJsonTags.PayRule.deadline_minutes.name(), rule.iDeadlineMinutes);
                payRuleJson.put(OinJsonTags.PayRule.deadline_apply_type.name(), rule.iDeadlineApplyType);
                payRuleJson.put(OinJsonTags.PayRule.order_lock.name(), rule.iOrderLock);
                alJson.put(payRuleJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

		return alJson;
	}

	public static JSONArray genTransactions(final ArrayList<StoreAppTransaction> alTransaction) {
		JSONArray alJson = new JSONArray();

		try {
            JSONObject transactionJson, sourceJson, destinationJson, invoiceJson;
            JSONObject paymentInfoJson, extraInfoJson, txResult;
            // alTransaction must be non-null. Only JSONException is caught, so a runtime
            // exception, such as a null eType at ordinal(), goes to the caller.
            for (StoreAppTransaction transaction: alTransaction) {
                transactionJson = new JSONObject();
                transactionJson.put(OinJsonTags.Transaction.name.name(), transaction.strName);
                transactionJson.put(OinJsonTags.Transaction.timestamp.name(), StoreAppUtils.getISOUTCString(transaction.cTimeStamp));
                transactionJson.put(OinJsonTags.Transaction.transaction_id.name(), transaction.id);
                transactionJson.put(OinJsonTags.Transaction.transaction_type.name(), transaction.eType.ordinal());
                transactionJson.put(OinJsonTags.Transaction.transaction_state.name(), transaction.eState.ordinal());
                transactionJson.put(OinJsonTags.Transaction.display_name.name(), transaction.strDisplayName);
                transactionJson.put(OinJsonTags.Transaction.payment_type.name(), transaction.ePaymentType.ordinal());
                transactionJson.put(OinJsonTags.Transaction.description.name(), transaction.strDescription);
				transactionJson.put(OinJsonTags.Transaction.pay_rule.name(), genPayRules(transaction.ilhmPayRule.values()));

                sourceJson = new JSONObject();
                sourceJson.put(OinJsonTags.Transaction.type.name(), transaction.iSourceType);
                sourceJson.put(OinJsonTags.Transaction.id.name(), transaction.strSourceId);
                sourceJson.put(OinJsonTags.Transaction.confirm.name(), transaction.iSourceConfirm);
                sourceJson.put(OinJsonTags.Transaction.confirm_amount.name(), transaction.dSourceConfirmAmount);
                sourceJson.put(OinJsonTags.Transaction.confirm_timestamp.name(), StoreAppUtils.getISOUTCString(transaction.cSourceConfirmTimestamp));
                sourceJson.put(OinJsonTags.Transaction.remarks.name(), transaction.strSourceRemarks);
                transactionJson.put(OinJsonTags.Transaction.source.name(), sourceJson);

                destinationJson = new JSONObject();
                destinationJson.put(OinJsonTags.Transaction.type.name(), transaction.iDestinationType);
                destinationJson.put(OinJsonTags.Transaction.id.name(), transaction.strDestinationId);
                destinationJson.put(OinJsonTags.Transaction.confirm.name(), transaction.iDestinationConfirm);
                destinationJson.put(OinJsonTags.Transaction.confirm_amount.name(), transaction.dDestinationConfirmAmount);
                destinationJson.put(OinJsonTags.Transaction.confirm_timestamp.name(), StoreAppUtils.getISOUTCString(transaction.cDestinationConfirmTimestamp));
                destinationJson.put(OinJsonTags.Transaction.remarks.name(), transaction.strDestinationRemarks);
                transactionJson.put(OinJsonTags.Transaction.destination.name(), destinationJson);

                transactionJson.put(OinJsonTags.Transaction.currency.name(), transaction.strCurrency);
                transactionJson.put(OinJsonTags.Transaction.amount.name(), transaction.dAmount);

                // Each stored JSON string is parsed on its own and its key is added only if
                // parsing succeeds. A malformed payment info drops only payment_info, and the
                // failure is printed only in debug builds.
                try {
                    paymentInfoJson = new JSONObject(transaction.strPaymentInfoJson);
                    transactionJson.put(OinJsonTags.Transaction.payment_info.name(), paymentInfoJson);
                } catch (Exception e) {
                    if (BuildConfigWrapper.inDebug()) e.printStackTrace();
                }

				try {
					extraInfoJson = new JSONObject(transaction.strExtraInfoJson);
					transactionJson.put(OinJsonTags.Transaction.extra_info.name(), extraInfoJson);
				} catch (Exception e) {
					if (BuildConfigWrapper.inDebug()) e.printStackTrace();
				}

				// The invoice block is always present with carrier, id and vat; its info entry
				// depends on strInvoiceInfoJson parsing.
				invoiceJson = new JSONObject();
                invoiceJson.put(OinJsonTags.Transaction.carrier.name(), transaction.strInvoiceCarrier);
                invoiceJson.put(OinJsonTags.Transaction.id.name(), transaction.strInvoiceId);
                invoiceJson.put(OinJsonTags.Transaction.vat.name(), transaction.strInvoiceVatId);
                try {
                    extraInfoJson = new JSONObject(transaction.strInvoiceInfoJson);
                    invoiceJson.put(OinJsonTags.Transaction.info.name(), extraInfoJson);
                } catch (Exception e) {
                    if (BuildConfigWrapper.inDebug()) e.printStackTrace();
                }
                transactionJson.put(OinJsonTags.Transaction.invoice.name(), invoiceJson);

                try {
                    txResult = new JSONObject(transaction.strTransactionResultJson);
                    transactionJson.put(OinJsonTags.Transaction.transaction_result.name(), txResult);
                } catch (Exception e) {
                    if (BuildConfigWrapper.inDebug()) e.printStackTrace();
                }

                alJson.put(transactionJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

		return alJson;
	}

	/**
	 * Maps each group id to an object of key to time string. Keys whose Calendar is null are left
	 * out, so a group holding only null times becomes {}.
	 */
	public static String genTableGroup(HashMap<String, HashMap<String, Calendar>> ilhmGroup) {
		Iterator<Map.Entry<String, HashMap<String, Calendar>>> eGid;
		Map.Entry<String, HashMap<String, Calendar>> gid;
		JSONObject time;
		Iterator<Map.Entry<String, Calendar>> iTime;
		Map.Entry<String, Calendar> entry;
        Calendar cTime;
        final JSONObject id2 = new JSONObject();
        // This line is outside the try, so a null ilhmGroup throws to the caller.
        eGid = ilhmGroup.entrySet().iterator();
		try {
            while (eGid.hasNext()) {
                gid = eGid.next();

                iTime = gid.getValue().entrySet().iterator();

                time = new JSONObject();
                while (iTime.hasNext()) {
                    entry = iTime.next();
                    cTime = entry.getValue();
                    if (cTime != null) {
                        time.put(entry.getKey(), StoreAppUtils.getISOUTCString(cTime));
                    }
                }

                id2.put(gid.getKey(), time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String json = id2.toString();
		// Debug builds log the result at error level, unlike the debug level used by the other
		// builders.
		if (BuildConfigWrapper.inDebug()) {
		    Log.e(TAG, "genTableGroup res=" + json);
        }
		return json;
	}

    /**
     * Get command request Json string.
     *
     * @param strAction action to execute in the command supported.
     * @param strSip SIP account of the tester.
     * @param alParam command parameter string array associated with this command.
     * @return command request Json string generated.
     */
    public static String genCITestCmd(EnumCICmd strAction, String strSip,
            ArrayList<String> alParam) {
        JSONObject json = new JSONObject();
        JSONObject b = new JSONObject();

        // A null parameter list is replaced by an empty one, so each case below checks only
        // size().
        if (alParam == null) {
            alParam = new ArrayList<>();
        }

        try {
            json.put(OinJsonTags.General.version.name(), VERSION);
            json.put(OinJsonTags.General.ci_test.name(), b);
            JSONObject tester = new JSONObject();
            b.put(OinJsonTags.CITest.tester.name(), tester);
            // The tester is always named "citest" and carries the given SIP account.
            tester.put(OinJsonTags.CITest.n.name(), "citest");
            tester.put(OinJsonTags.CITest.s.name(), strSip);

            b.put(OinJsonTags.CITest.action.name(), strAction.name());

            String strParam;
            switch (strAction) {
                case switch_store:
                    // switch_store uses only the first parameter as the store id, or "" when there
                    // is none.
                    strParam = alParam.size() > 0 ? alParam.get(0) : "";
                    b.put(OinJsonTags.CITest.store_id.name(), strParam);
                    break;
                case operating_order:
                    strParam = alParam.size() > 0 ? alParam.get(0) : "";
                    //operating_order_filter
                    int iFilter = 0;
                    try {
                        // A missing or non-numeric filter, such as "abc", falls back to 0.
                        iFilter = Integer.valueOf(strParam);
                    } catch (Exception e) {
                    }
                    b.put(OinJsonTags.CITest.operating_order_filter.name(), iFilter);
                    break;
                case query_order:
                    JSONArray order_id = new JSONArray();
                    // query_order sends every parameter, in list order, as an order id.
                    for (Iterator<String> iterator = alParam.iterator(); iterator.hasNext(); ) {
                        strParam = iterator.next();
                        order_id.put(strParam);
                    }
                    b.put(OinJsonTags.CITest.order_id.name(), order_id);
                    break;
                case set_current_time:
                    // set_current_time sends the first parameter unchanged as the time string, or
                    // the current time when there is none. Actions without a case send only tester
                    // and action.
                    strParam = StoreAppUtils.getNowISOUTCString();
                    strParam = alParam.size() > 0 ? alParam.get(0) : strParam;
                    b.put(OinJsonTags.CITest.time_stamp_of_now.name(), strParam);
                    break;
            }

        } catch (Exception e) {
            //ignore
        }

        return json.toString();
    }

	/**
	 * Builds a body with only the version and the coin account id.
	 */
	public static String B15(String strCoinAccountId) {
		JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			json.put(OinJsonTags.B15.coin_account_id.name(),
					strCoinAccountId);
		} catch (Exception e) {
			// ignore
		}
		return json.toString();
	}

	/**
	 * Get Json string for operator aso info request.
	 *
	 * @param mainUserInfo loginable user information.
	 * @return Json string generated.
	 */
	public static String K11(StoreAppGeneralUserInfo mainUserInfo) {
		final JSONObject json = new JSONObject();
		try {
			json.put(OinJsonTags.General.version.name(), VERSION);
			// The session key is the user's strServerToken, and aso_info is built by GenASOInfo
			// from the same user's operators.
			json.put(OinJsonTags.General.session_hash_key.name(), mainUserInfo.strServerToken);
			json.put(OinJsonTags.K11.operator_main_id.name(), mainUserInfo.iServerDbId);
			json.put(OinJsonTags.K11.aso_info.name(), GenASOInfo(mainUserInfo.ilhmOps));
		} catch (Exception e) {
			// ignore
		}
		return json.toString();
	}

	/**
	 * Builds {ops: [...]} from each associated operator whose uid is an integer, using the literal
	 * key "ops".
	 */
	public static JSONObject GenASOInfo(final IndexLinkedHashMap<String, StoreAppGeneralUserInfo> ilhmOps) {
		final JSONObject jsAso = new JSONObject();
		final JSONArray jsOps = new JSONArray();
		try {
			JSONObject jsOp;
			for(Iterator<Map.Entry<String, StoreAppGeneralUserInfo>> eUser = ilhmOps.entrySet().iterator(); eUser.hasNext();) {
				StoreAppGeneralUserInfo user = eUser.next().getValue();
			    jsOp = new JSONObject();
				try {
					// Uids are parsed and reformatted with at least two digits: "7" becomes "07"
					// and "123" stays "123". A non-numeric uid throws here, and only that operator
					// is skipped.
					int i = Integer.valueOf(user.strUid);
					jsOp.put(OinJsonTags.AssociateSignOn.id.name(), String.format("%02d", i));
					jsOp.put(OinJsonTags.AssociateSignOn.name.name(), user.strName);
					jsOp.put(OinJsonTags.AssociateSignOn.password.name(), user.strAsoPassword);
					jsOp.put(OinJsonTags.AssociateSignOn.bgcolor.name(), user.iAsoBgColor);
					jsOp.put(OinJsonTags.AssociateSignOn.lastlogin.name(), StoreAppUtils.getISOUTCString(user.cLastAso));
					// jsOp is appended only after all its fields are put, so a failure on any
					// field leaves that operator out instead of sending a partial entry.
					jsOps.put(jsOp);
				} catch (Exception e2) {
					//ignore
				}
			}
			jsAso.put("ops", jsOps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsAso;
	}
}
