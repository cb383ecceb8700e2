/*
 * Persists app settings and the signed-in user's registration data in one encrypted key-value
 * store opened through SecurePreferences, and addresses every entry by one of the coded key
 * strings declared as static fields. The store handle is static, so the first instance opens it,
 * and every later instance reads and writes that same store, including the short-lived ones made
 * inside the static helpers. Typed getters swallow failures and fall back to the caller's default,
 * while setters write and commit one key at a time. The static helpers move the account between a
 * current set of keys and a parallel temp set, or reset either set.
 */
package com.fendevan.storeapp.general.utils;

import android.content.Context;

import com.securepreferences.SecurePreferences;

public class SharedPreferencesSettings {
	/**
	 * Shared by all instances and assigned at most once. A constructor that returns normally
	 * always leaves it non-null, because a second failed attempt throws out of the constructor
	 * instead of returning.
	 */
	private static SecurePreferences mPreferences = null;
	/**
	 * Passed, with the two device-derived values and the file name, to each SecurePreferences
	 * construction, so both construction attempts open the store with identical arguments.
	 */
	private static final int ORIGINAL_ITERATION_COUNT = 10000;
	/**
	 * File name handed to SecurePreferences. Entries written under one name are not seen when the
	 * store is opened under another.
	 */
	public static String PREFERENCE_DATA_NAME = "MyPrefsFile";
	/**
	 * Each key is an opaque code, and the field name says what is stored under it. Two fields
	 * sharing a code would read and write the same entry, so a new key needs a code not already
	 * used here.
	 */
	public static String PK_TEMP_ID = "pk_00140";
	public static String PK_PHONE_NUMBER = "pk_00020";
	public static String PK_INPUT_NAME = "pk_00010";
	public static String PK_FBID = "pk_00030";
	public static String PK_GMAIL = "pk_00040";
	public static String PK_EMAIL = "pk_00060";
	public static String PK_ICON_URL = "pk_00070";
	public static String PK_CONFIG_SKIPDONEPAGE = "pk_02100";
	public static String PK_CONFIG_SHOWBOOKINGTUTORIAL = "pk_02101";
	public static String PK_CONFIG_WALKINSKIPINFOANDDONEPAGE = "pk_02102";
	public static String PK_CONFIG_SKIPPARTYADJUSTDIALOG = "pk_02103";
	public static String PK_CONFIG_BUFFERTIMEDISPLAYTYPE = "pk_02104";
	public static String PK_CONFIG_ASOAUTOLOGOUTDURATION = "pk_02105";
	public static String PK_CONFIG_HIGHLOADMUSTSEAT = "pk_02000";
	public static String PK_CONFIG_OVERLAPMUSTSEAT = "pk_02001";
	public static String PK_CONFIG_OVERPARTYMUSTSEAT = "pk_02002";
	public static String PK_CONFIG_BLOCKMINUTESMUSTSEAT = "pk_02003";
	public static String PK_CONFIG_HEAVYDUTYNUMBER = "pk_02004";
	public static String PK_CONFIG_HEAVYDUTYHIGHLIGHT = "pk_02005";
	public static String PK_HTTPS_API_KEYSTORE_FILENAME = "pk_00902";
	public static String PK_SIP_ACCOUNT = "pk_00080";
	public static String PK_SIP_PASSWORD = "pk_00090";
	public static String PK_OTHER_SIP_ACCOUNT = "pk_00091";
	public static String PK_SIP_OUTBOUND_PROXY = "pk_00100";
	public static String PK_TCP_PROTOCOL = "pk_00120";
	public static String PK_SIP_PORT = "pk_00110";
	public static String PK_PASS_CERTIFICATE = "pk_00130";
	public static String PK_LOGIN_VIA = "pk_00250";
	public static String PK_BONUS_POINTS = "pk_00690";
	public static String PK_TOURISM_POINTS = "pk_00680";
	public static String PK_VIPID = "pk_00430";
	public static String PK_VIPSTRLEVEL = "pk_00440";
	public static String PK_VIPINTLEVEL = "pk_00450";
	public static String PK_VIPGENDER = "pk_00460";
	public static String PK_VIPBIRTHDAY = "pk_00470";
	public static String PK_VIPREGION = "pk_00480";
	public static String PK_VAT_NUMBER = "pk_00490";
	public static String PK_VAT_NAME = "pk_00500";
	public static String PK_VAT_ICONPATHNAME = "pk_00510";
	public static String PK_VAT_EMAILDOMAIN = "pk_00520";
	public static String PK_OWNSTORENAME = "pk_00160";
	public static String PK_STORENAME = "pk_00162";
	public static String PK_BRANDNAME = "pk_00161";
	public static String PK_REGISTER_LONG_DATE = "pk_00150";
	public static String PK_HQSIPACCOUNT = "pk_00170";
	public static String PK_BIRTHDAY = "pk_00190";
	public static String PK_WARN_ACTIVITY = "pk_00200";
	public static String PK_WARN_SALE = "pk_00210";
	public static String PK_WARN_ORDERSTATE = "pk_00220";
	public static String PK_WARN_COUPON = "pk_00230";
	public static String PK_RECV_LBS_PUSH = "pk_00240";
	public static String PK_RECV_FBM = "pk_00246";
	public static String PK_GENDER = "pk_00241";
	public static String PK_MOBILE = "pk_00242";
	public static String PK_PERM_BOOKING = "pk_00243";
	public static String PK_PERM_VIEWREPORT = "pk_00244";
	public static String PK_PERM_STOREINFOEDIT = "pk_00245";
	public static String PK_CHOSENSTOREID = "pk_00050";
	public static String PK_OWNSTOREID = "pk_00180";
	public static String PK_USERTITLE = "pk_00181";
	public static String PK_USERID = "pk_00078";
	public static String PK_SERVERTOKEN = "pk_00079";
	public static String PK_STR_ADDRESSCITY = "pk_00320";
	public static String PK_STR_ADDRESSAREA = "pk_00330";
	public static String PK_STR_ADDRESS = "pk_00340";
	public static String PK_STR_OFFICEADDRESSCITY = "pk_00350";
	public static String PK_STR_OFFICEADDRESSAREA = "pk_00360";
	public static String PK_STR_OFFICEADDRESS = "pk_00370";
	public static String PK_HOME_ACTIVE_FIRST_TIME = "pk_00380";
	public static String PK_STORE_ACTIVE_FIRST_TIME = "pk_00390";
	public static String PK_STORE_GROUPJO_FIRST_TIME = "pk_00400";
	public static String REGISTER_GCM_TOKEN_URLFORMAT = "pk_00420";
	public static String PK_MEMBER_GROUP_EDIT_FIRST_TIME = "pk_00410";

	public static String PK_SERVER_DBID = "pk_00006";
	public static String PK_SIP_KEYSTORE_FILENAME = "pk_00901";
	public static String PK_BUSINESS_HASH = "pk_01030";
	public static String PK_UPDATE_GCM_TOKEN = "pk_01001";
	public static String PK_GCM_TOKEN = "pk_01000";
	public static String PK_APPDOWNLOAD_URL = "pk_00720";
	public static String PK_GCM_PROJECT_NUMBER = "pk_00270";
	public static String PK_SYNC_FB = "pk_00280";
	public static String PK_SYNC_GOOGLE = "pk_00290";
	public static String PK_I_CONTACTS_UPLOADED = "pk_00300";
	public static String PK_REGISTER_METHOD = "pk_00260";
	public static String PK_DEMO_MODE = "pk_01040";
	public static String PK_STANDBYPAGE_LOCK = "pk_01070";
	public static String PK_RELOAD_STOREINFO = "pk_01060";
	public static String PK_RELOAD_USERINFO = "pk_01010";
	public static String PK_RELOAD_HOLIDAYLIST = "pk_01020";
	
	public static String PK_START_BGSERVICE = "pk_00710";
	public static String PK_REFRESH_MYINFO = "pk_00700";
	/**
	 * Temp keys mirror the current account keys above. The static helpers at the end copy values
	 * between the two sets or clear them.
	 */
	public static String PK_TEMP_VAT_NUMBER = "pk_00530";
	public static String PK_TEMP_VAT_NAME = "pk_00540";
	public static String PK_TEMP_VAT_ICONPATHNAME = "pk_00550";
	public static String PK_TEMP_VAT_EMAILDOMAIN = "pk_00560";
	public static String PK_TEMP_LOGIN_VIA = "pk_00570";
	public static String PK_TEMP_VIPID = "pk_00580";
	public static String PK_TEMP_INPUT_NAME = "pk_00590";
	public static String PK_TEMP_PHONE_NUMBER = "pk_00600";
	public static String PK_TEMP_FBID = "pk_00610";
	public static String PK_TEMP_GMAIL = "pk_00620";
	public static String PK_TEMP_EMAIL = "pk_00630";
	public static String PK_TEMP_ICON_URL = "pk_00640";
	public static String PK_TEMP_REGISTER_METHOD = "pk_00650";
	public static String PK_ORDER_SYNC_SENT = "pk_00670";
	public static String PK_ORDER_SYNCING = "pk_00671";
	public static String PK_NEED_UPGRADE_DB = "pk_00672";
	public static String PK_COUPON_SYNC_DONE = "pk_00660";
	public static String PK_TRACKINGITEM_SYNC_DONE = "pk_00730";
	public static String PK_NEED_UPLOAD_PRINTCLUB = "pk_00740";
	public static String PK_SERVERUPDATEDLOGINSTATUS = "pk_00750";
	public static String PK_NEED_UPLOAD_CONFIGSWITCH = "pk_00760";
	public static String PK_SERVICE_START_BOOKING_FEATURE = "pk_00770";
	public static String PK_STORE_BOOKING_LOT_TIME = "pk_00780";
	public static String PK_RECONFIRM_TIME = "pk_00790";
	public static String PK_I_UI_MAINTAB_INDEX = "pk_00840";
	public static String PK_I_UI_COUPON_PAGER_INDEX = "pk_00850";
	public static String PK_UI_GOTO_TRACKING_ITEM_LIST = "pk_00800";
	public static String PK_UI_GOTO_CHAINSTORE_INFO = "pk_00830";
	public static String PK_UI_GOTO_STORE_INFO = "pk_00820";
	public static String PK_UI_GOTO_PROFILE_EDIT = "pk_00810";
	public static String PK_I_UI_GOTO_IM_CONTENTS_CATEGORY_INDEX = "pk_00890";
	public static String PK_UI_CHAINSTORE_ID = "pk_00870";
	public static String PK_UI_CATEGORY_ID = "pk_00880";
	public static String PK_UI_STORE_OR_BRAND_ID = "pk_00860";
	
	public static String PK_ASO_JSON = "pk_01093";
	public static String PK_ASO_MODE = "pk_01090";
	public static String PK_ASO_SIGNEDUID = "pk_01091";
	public static String PK_ASO_UPLOAD = "pk_01092";
	public static String PK_TABLE_SPLIT_SETTINGS = "pk_01061";
	public static String PK_AL_BOUNDED_PRINTERS = "pk_01080";
	public static String PK_CONFIG_NEW_BOOKING_SHOW_LIMIT_ORDER_DIALOG = "pk_02218";
	public static String PK_CONFIG_NEW_BOOKING_SHOW_LIMIT_ORDER_BORDER = "pk_02219";
	public static String PK_CONFIG_AUTOSOLUTIONNOTI_TYPE = "pk_02200";
	public static String PK_CONFIG_AUTOSOLUTIONNOTI_LONGPRESS = "pk_02201";
	public static String PK_CONFIG_REQ2RES_TYPE = "pk_02202";
	public static String PK_CONFIG_REQ2RES_KEEP_DEPOSIT_REQUESTED = "pk_02203";
	public static String PK_CONFIG_REQ2RES_KEEP_OVER_TABLESIZE = "pk_02204";
	public static String PK_CONFIG_REQ2RES_KEEP_MULTI_TABLES = "pk_02205";
	public static String PK_CONFIG_ASTREAT_TYPE = "pk_02206";
	public static String PK_CONFIG_AST_KEEP_MULTI_TABLES = "pk_02207";
	public static String PK_CONFIG_AST_KEEP_SIZEFIT = "pk_02208";
	public static String PK_CONFIG_AST_KEEP_HAS_AFTER_FIT = "pk_02209";
	public static String PK_CONFIG_MVUSED_TYPE = "pk_02210";
	public static String PK_CONFIG_MVUSED_KEEP_DEPOSIT_REQUESTED = "pk_02211";
	public static String PK_CONFIG_MVUSED_KEEP_OVER_TABLESIZE = "pk_02212";
	public static String PK_CONFIG_MVUSED_KEEP_MULTI_TABLES = "pk_02213";
	public static String PK_CONFIG_ASOVERSIZE = "pk_02214";
	public static String PK_CONFIG_GRANDLISTDURATION = "pk_02215";
	public static String PK_CONFIG_MVUSED_KEEP_JUST_FIT = "pk_02216";
	public static String PK_CONFIG_GRANDMODE_OVERTIME_FORCEDONE = "pk_02217";
	
	/**
	 * Opens the shared store only if no earlier call has done so, and hands SecurePreferences the
	 * application context rather than the caller's own context. Later constructions skip the open
	 * entirely, whatever context they pass.
	 */
	public SharedPreferencesSettings(Context mCtx) {
		try {
			if (mPreferences == null) {
				mPreferences = new SecurePreferences(mCtx.getApplicationContext(), StoreAppUtils.getUniquePsuedoID(mCtx), StoreAppUtils.getAndroidId(mCtx), PREFERENCE_DATA_NAME, ORIGINAL_ITERATION_COUNT);
			}
		} catch (Exception e) {
			// After a failed first attempt the trace is printed and the open is tried once more
			// outside any try, so a second failure propagates to the caller of new.
			e.printStackTrace();
			// try once more if the first initialisation failed
			if (mPreferences == null) {
				mPreferences = new SecurePreferences(mCtx.getApplicationContext(), StoreAppUtils.getUniquePsuedoID(mCtx), StoreAppUtils.getAndroidId(mCtx), PREFERENCE_DATA_NAME, ORIGINAL_ITERATION_COUNT);
			}
		}
	}
	
	/**
	 * Any exception from the read is swallowed and defaultValue is returned. To the caller, a
	 * missing key and a read that throws therefore look the same.
	 */
	public String getPreferenceValue(String key, String defaultValue) {
		String result = defaultValue;
		try {
			result = mPreferences.getString(key, defaultValue);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * If the read throws, the catch leaves result at defaultValue, the same as when the key is
	 * absent.
	 */
	public int getPreferenceValue(String key, int defaultValue) {
		int result = defaultValue;
		try {
			result = mPreferences.getInt(key, defaultValue);
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Overloads are chosen by the default's static type, so callers must pass a float such as 0f.
	 * A plain 0.0 is a double and matches no overload.
	 */
	public float getPreferenceValue(String key, float defaultValue) {
		float result = defaultValue;
		try {
			result = mPreferences.getFloat(key, defaultValue);
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Overload choice decides the stored type that is read: getPreferenceValue(k, 0) goes to the
	 * int version, while getPreferenceValue(k, 0L) comes here and reads a long.
	 */
	public long getPreferenceValue(String key, long defaultValue) {
		long result = defaultValue;
		try {
			result = mPreferences.getLong(key, defaultValue);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Returns defaultValue without reading when the key is absent, and otherwise reads the stored
	 * boolean. As in the other getters, any exception also yields defaultValue.
	 */
	public boolean getPreferenceValue(String key, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if(!mPreferences.contains(key)){
				result = defaultValue;
			}else{
				result = mPreferences.getBoolean(key, defaultValue);
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Each setter opens its own editor and commits it before returning, so writing several keys
	 * costs one commit per key. Unlike the getters, setters do not catch exceptions.
	 */
	public void setPreferenceValue(String key, String value) {
		SecurePreferences.Editor edit = mPreferences.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public void setPreferenceValue(String key, int value) {
		SecurePreferences.Editor edit = mPreferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public void setPreferenceValue(String key, boolean value) {
		SecurePreferences.Editor edit = mPreferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public void setPreferenceValue(String key, float value) {
		SecurePreferences.Editor edit = mPreferences.edit();
		edit.putFloat(key, value);
		edit.commit();
	}

	public void setPreferenceValue(String key, long value) {
		SecurePreferences.Editor edit = mPreferences.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	
	/**
	 * Deletes the entry so later getters fall back to their own defaults. Writing an empty string
	 * instead would make String reads return "" rather than the default.
	 */
	public void removeValue(String key) {
		SecurePreferences.Editor edit = mPreferences.edit();
		edit.remove(key);
		edit.commit();
	}
	
	public void commit() {
		mPreferences.edit().commit();
	}
	
	/**
	 * Resets the current account keys. Some keys are removed, so readers see their own defaults.
	 * Others are overwritten with fixed values: the SIP account becomes an empty string, VIP level
	 * and gender become the string "0", the four warning flags and location push become true, and
	 * the service, sync and lock flags become false.
	 */
	public static void clearCurrentRegisterRelatedData(Context mCtx){
		SharedPreferencesSettings shares = new SharedPreferencesSettings(mCtx);
		shares.removeValue(PK_TEMP_ID);
		shares.setPreferenceValue(PK_SIP_ACCOUNT, "");
		shares.removeValue(PK_SIP_PASSWORD);
		shares.removeValue(PK_OTHER_SIP_ACCOUNT);
		shares.removeValue(PK_PHONE_NUMBER);
		shares.removeValue(PK_INPUT_NAME);
		shares.removeValue(PK_FBID);
		shares.removeValue(PK_GMAIL);
		shares.removeValue(PK_CHOSENSTOREID);
		shares.removeValue(PK_EMAIL);
		shares.removeValue(PK_ICON_URL);
		shares.removeValue(PK_LOGIN_VIA);
		shares.removeValue(PK_REGISTER_LONG_DATE);
		shares.removeValue(PK_PASS_CERTIFICATE);
		shares.removeValue(PK_VAT_NAME);
		shares.removeValue(PK_VAT_NUMBER);
		shares.removeValue(PK_VAT_EMAILDOMAIN);
		shares.removeValue(PK_VAT_ICONPATHNAME);
		shares.removeValue(PK_VIPID);
		shares.removeValue(PK_VIPSTRLEVEL);
		// Written as strings rather than ints, so the String getter is the one that returns "0"
		// for these keys.
		shares.setPreferenceValue(PK_VIPINTLEVEL, "0");
		shares.setPreferenceValue(PK_VIPGENDER, "0");
		shares.removeValue(PK_STORENAME);
		shares.removeValue(PK_BRANDNAME);
		shares.removeValue(PK_OWNSTOREID);
		shares.removeValue(PK_OWNSTORENAME);
		shares.removeValue(PK_HQSIPACCOUNT);
		shares.removeValue(PK_BIRTHDAY);
		shares.setPreferenceValue(PK_WARN_ACTIVITY, true);
		shares.setPreferenceValue(PK_WARN_SALE, true);
		shares.setPreferenceValue(PK_WARN_ORDERSTATE, true);
		shares.setPreferenceValue(PK_WARN_COUPON, true);
		shares.setPreferenceValue(PK_RECV_LBS_PUSH, true);
		shares.removeValue(PK_STR_ADDRESSCITY);
		shares.removeValue(PK_STR_ADDRESSAREA);
		shares.removeValue(PK_STR_ADDRESS);
		shares.removeValue(PK_STR_OFFICEADDRESSCITY);
		shares.removeValue(PK_STR_OFFICEADDRESSAREA);
		shares.removeValue(PK_STR_OFFICEADDRESS);
		// The background-service flag goes false here and is set back to true by
		// moveTempRegisterDataToCurrent and initialSIPAccount.
		shares.setPreferenceValue(PK_START_BGSERVICE, false);
		shares.setPreferenceValue(PK_COUPON_SYNC_DONE, false);
		shares.setPreferenceValue(PK_TRACKINGITEM_SYNC_DONE, false);
		shares.setPreferenceValue(PK_STANDBYPAGE_LOCK, false);
		shares.setPreferenceValue(PK_REFRESH_MYINFO, true);
		shares.commit();
	}

	/**
	 * Clears the current keys and then the temp keys. The two steps touch the same keys only for
	 * PK_TEMP_ID, removed by both, and PK_REFRESH_MYINFO, set true by both, so swapping their
	 * order gives the same result.
	 */
	public static void clearAllRegisterRelatedData(Context mCtx){
		clearCurrentRegisterRelatedData(mCtx);
		clearAllTempRegisterData(mCtx);
	}

	/**
	 * Drops the temp keys, so a later moveTempRegisterDataToCurrent would copy empty strings into
	 * the current keys, except for the VIP id, which that method keeps when the temp value is
	 * empty.
	 */
	public static void clearAllTempRegisterData(Context mCtx){
		SharedPreferencesSettings shares = new SharedPreferencesSettings(mCtx);
		shares.removeValue(PK_TEMP_ID);
		shares.removeValue(PK_TEMP_PHONE_NUMBER);
		shares.removeValue(PK_TEMP_FBID);
		shares.removeValue(PK_TEMP_GMAIL);
		shares.removeValue(PK_TEMP_EMAIL);
		shares.removeValue(PK_TEMP_ICON_URL);
		shares.removeValue(PK_TEMP_ID);
		shares.removeValue(PK_TEMP_VAT_NUMBER);
		shares.removeValue(PK_TEMP_VAT_NAME);
		shares.removeValue(PK_TEMP_VAT_ICONPATHNAME);
		shares.removeValue(PK_TEMP_VAT_EMAILDOMAIN);
		shares.removeValue(PK_TEMP_LOGIN_VIA);
		shares.removeValue(PK_TEMP_VIPID);
		shares.removeValue(PK_TEMP_INPUT_NAME);
		shares.removeValue(PK_TEMP_REGISTER_METHOD);
		shares.setPreferenceValue(PK_REFRESH_MYINFO, true);
		shares.commit();
	}
	
	/**
	 * Promotes the temp copy to the current account. Each current key receives its temp value, or
	 * an empty string when the temp key is missing, and that overwrites any current value. The
	 * temp keys are left in place. Afterwards the flags mark the info for refresh, turn the
	 * background service on and reset both sync-done flags to false.
	 */
	public static void moveTempRegisterDataToCurrent(Context mCtx){
		SharedPreferencesSettings shares = new SharedPreferencesSettings(mCtx);
		shares.setPreferenceValue(PK_PHONE_NUMBER, shares.getPreferenceValue(PK_TEMP_PHONE_NUMBER, ""));
		shares.setPreferenceValue(PK_FBID, shares.getPreferenceValue(PK_TEMP_FBID, ""));
		shares.setPreferenceValue(PK_GMAIL, shares.getPreferenceValue(PK_TEMP_GMAIL, ""));
		shares.setPreferenceValue(PK_EMAIL, shares.getPreferenceValue(PK_TEMP_EMAIL, ""));
		shares.setPreferenceValue(PK_ICON_URL, shares.getPreferenceValue(PK_TEMP_ICON_URL, ""));
		shares.setPreferenceValue(PK_VAT_NUMBER, shares.getPreferenceValue(PK_TEMP_VAT_NUMBER, ""));
		shares.setPreferenceValue(PK_VAT_NAME, shares.getPreferenceValue(PK_TEMP_VAT_NAME, ""));
		shares.setPreferenceValue(PK_VAT_ICONPATHNAME, shares.getPreferenceValue(PK_TEMP_VAT_ICONPATHNAME, ""));
		shares.setPreferenceValue(PK_VAT_EMAILDOMAIN, shares.getPreferenceValue(PK_TEMP_VAT_EMAILDOMAIN, ""));
		shares.setPreferenceValue(PK_LOGIN_VIA, shares.getPreferenceValue(PK_TEMP_LOGIN_VIA, ""));
		// Only the VIP id is copied conditionally. With a temp VIP id of "" and a current one of
		// "V1", the current id stays "V1" instead of being blanked.
		String newVipID=shares.getPreferenceValue(PK_TEMP_VIPID, "");
		if(newVipID.length()>0){
			shares.setPreferenceValue(PK_VIPID, newVipID);
		}
		shares.setPreferenceValue(PK_INPUT_NAME, shares.getPreferenceValue(PK_TEMP_INPUT_NAME, ""));
		shares.setPreferenceValue(PK_REGISTER_METHOD, shares.getPreferenceValue(PK_TEMP_REGISTER_METHOD, ""));
		shares.setPreferenceValue(PK_REFRESH_MYINFO, true);
		shares.setPreferenceValue(PK_START_BGSERVICE, true);
		shares.setPreferenceValue(PK_COUPON_SYNC_DONE, false);
		shares.setPreferenceValue(PK_TRACKINGITEM_SYNC_DONE, false);
		shares.commit();
	}
	
	/**
	 * Copies nine current keys into their temp counterparts, writing "" for any that are missing,
	 * the VIP id included. The VAT keys are not copied, so the temp VAT keys keep their earlier
	 * contents, and a later move back would write those into the current VAT keys.
	 */
	public static void copyCurrentRegisterDataToTemp(Context mCtx){
		SharedPreferencesSettings shares = new SharedPreferencesSettings(mCtx);
		shares.setPreferenceValue(PK_TEMP_PHONE_NUMBER, shares.getPreferenceValue(PK_PHONE_NUMBER, ""));
		shares.setPreferenceValue(PK_TEMP_FBID, shares.getPreferenceValue(PK_FBID, ""));
		shares.setPreferenceValue(PK_TEMP_GMAIL, shares.getPreferenceValue(PK_GMAIL, ""));
		shares.setPreferenceValue(PK_TEMP_EMAIL, shares.getPreferenceValue(PK_EMAIL, ""));
		shares.setPreferenceValue(PK_TEMP_ICON_URL, shares.getPreferenceValue(PK_ICON_URL, ""));
		shares.setPreferenceValue(PK_TEMP_LOGIN_VIA, shares.getPreferenceValue(PK_LOGIN_VIA, ""));
		shares.setPreferenceValue(PK_TEMP_VIPID, shares.getPreferenceValue(PK_VIPID, ""));
		shares.setPreferenceValue(PK_TEMP_INPUT_NAME, shares.getPreferenceValue(PK_INPUT_NAME, ""));
		shares.setPreferenceValue(PK_TEMP_REGISTER_METHOD, shares.getPreferenceValue(PK_REGISTER_METHOD, ""));
		shares.commit();
	}

	/**
	 * Stores the given SIP credentials and sets the certificate flag to true. PK_TEMP_ID is set to
	 * an empty string rather than removed, so String reads of it return "" instead of the caller's
	 * default. The refresh and background-service flags are then turned on.
	 */
	public static void initialSIPAccount(Context mCtx, String mobile, String password){
		SharedPreferencesSettings shares = new SharedPreferencesSettings(mCtx);
		shares.setPreferenceValue(PK_SIP_ACCOUNT, mobile);
		shares.setPreferenceValue(PK_SIP_PASSWORD, password);
		shares.setPreferenceValue(PK_PASS_CERTIFICATE, true);
		shares.setPreferenceValue(PK_TEMP_ID, "");
		shares.setPreferenceValue(PK_REFRESH_MYINFO, true);
		shares.setPreferenceValue(PK_START_BGSERVICE, true);
		shares.commit();
	}
	
}
