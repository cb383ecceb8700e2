/*
 * Stores app settings in an encrypted SecurePreferences file behind a lazily created singleton,
 * with one string key per setting. getInstance builds the store once. It derives the password from
 * build-property lengths and the Android ID and uses the Android ID as the salt, so the device
 * reopens the store with the same secrets while those stay unchanged. Typed getters fall back to
 * the caller's default on any exception, and every typed setter also raises the PK_REFRESH_MYINFO
 * flag in the same edit. The store lives in a static field set only by the constructor, so
 * getInstance must have succeeded with a non-null Context first.
 */
package com.gallatec.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.securepreferences.SecurePreferences;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SharedPreferencesSettings {
	/**
	 * Values are saved under these literal strings, so changing a key string leaves data stored
	 * under the old one unreachable.
	 */
	public static String PK_TEMP_ID = "pk_00140"; // 140
	public static String PK_INPUT_NAME = "pk_00010"; // 10
	public static String PK_PHONE_NUMBER = "pk_00020"; // 20
	public static String PK_FBID = "pk_00030"; // 30
	public static String PK_GMAIL = "pk_00040"; // 40
	public static String PK_CHOSENSTOREID = "pk_00050"; // 50
	public static String PK_EMAIL = "pk_00060"; // 60
	public static String PK_ICON_URL = "pk_00070"; // 70
	public static String PK_USERID = "pk_00078"; // 78
	public static String PK_SERVERTOKEN = "pk_00079"; // 79
	public static String PK_SIP_ACCOUNT = "pk_00080"; // 80
	public static String PK_SIP_PASSWORD = "pk_00090"; // 90
	public static String PK_OTHER_SIP_ACCOUNT = "pk_00091"; // 91
	public static String PK_SIP_KEYSTORE_FILENAME = "pk_00901"; // 901
	public static String PK_SIP_OUTBOUND_PROXY = "pk_00100"; // 100
	public static String PK_SIP_PORT = "pk_00110"; // 110
	public static String PK_TCP_PROTOCOL = "pk_00120"; // 120
	public static String PK_PASS_CERTIFICATE = "pk_00130"; // 130
	public static String PK_TEMP_REGISTER_METHOD = "pk_00650"; // 650
	public static String PK_SERVER_DBID = "pk_00006";

	public static String PK_BRANDNAME = "pk_00161"; // 161
	public static String PK_STORENAME = "pk_00162"; // 162
	public static String PK_REGISTER_LONG_DATE = "pk_00150";
	public static String PK_OWNSTORENAME = "pk_00160";
	public static String PK_HQSIPACCOUNT = "pk_00170";
	public static String PK_OWNSTOREID = "pk_00180";
	public static String PK_BIRTHDAY = "pk_00190";
	public static String PK_BONUS_POINTS = "pk_00690";
	public static String PK_TRACKINGITEM_SYNC_DONE = "pk_00730";
	public static String PK_VAT_NUMBER = "pk_00490";
	public static String PK_VAT_NAME = "pk_00500";
	public static String PK_VAT_ICONPATHNAME = "pk_00510";
	public static String PK_VAT_EMAILDOMAIN = "pk_00520";
	public static String PK_TEMP_VAT_NUMBER = "pk_00530";
	public static String PK_TEMP_VAT_NAME = "pk_00540";
	public static String PK_TEMP_VAT_ICONPATHNAME = "pk_00550";
	public static String PK_TEMP_VAT_EMAILDOMAIN = "pk_00560";
	public static String PK_TEMP_LOGIN_VIA = "pk_00570";
	public static String PK_LOGIN_VIA = "pk_00250";
	
	public static String PK_TEMP_VIPID = "pk_00580"; // 580
	public static String PK_TEMP_INPUT_NAME = "pk_00590"; // 590
	public static String PK_TEMP_PHONE_NUMBER = "pk_00600"; //600
	public static String PK_TEMP_FBID = "pk_00610"; //610
	public static String PK_TEMP_GMAIL = "pk_00620"; //620
	public static String PK_TEMP_EMAIL = "pk_00630"; //630
	public static String PK_TEMP_ICON_URL = "pk_00640"; //640
	
	public static String PK_COUPON_SYNC_DONE = "pk_00660";
	public static String PK_ORDER_SYNC_DONE = "pk_00670";
	public static String PK_TOURISM_POINTS = "pk_00680";

	public static String PK_REFRESH_MYINFO = "pk_00700";

	public static String PK_DEMO_MODE = "pk_01040";
	public static String PK_BUSINESS_HASH = "pk_01030";
	
	public static String PK_VIPID = "pk_00430"; // 430
	public static String PK_VIPSTRLEVEL = "pk_00440";
	public static String PK_VIPINTLEVEL = "pk_00450";
	public static String PK_VIPGENDER = "pk_00460";
	public static String PK_VIPBIRTHDAY = "pk_00470";
	public static String PK_VIPREGION = "pk_00480";
	public static String PK_USERTITLE = "pk_00181";
	
	// notify
	public static String PK_WARN_ACTIVITY = "pk_00200"; // 200
	public static String PK_WARN_SALE = "pk_00210"; // 210
	public static String PK_WARN_ORDERSTATE = "pk_00220"; // 220
	public static String PK_WARN_COUPON = "pk_00230"; // 230
	public static String PK_RECV_LBS_PUSH = "pk_00240"; // 240

	// gender
	public static String PK_GENDER = "pk_00241"; // 241
	public static String PK_MOBILE = "pk_00242"; // 242
	
	public static String PK_STR_ADDRESSCITY = "pk_00320"; // 320
	public static String PK_STR_ADDRESSAREA = "pk_00330"; // 330
	public static String PK_STR_ADDRESS = "pk_00340"; // 340
	public static String PK_STR_OFFICEADDRESSCITY = "pk_00350"; // 350
	public static String PK_STR_OFFICEADDRESSAREA = "pk_00360"; // 360
	public static String PK_STR_OFFICEADDRESS = "pk_00370"; // 370
	
	
	// GCM registration related
	public static String PK_SYNC_FB = "pk_00280"; // 280
	public static String PK_SYNC_GOOGLE = "pk_00290"; // 290
	public static String PK_I_CONTACTS_UPLOADED = "pk_00300"; // 300
	public static String PK_GCM_PROJECT_NUMBER = "pk_00270";
	public static String PK_REGISTER_METHOD = "pk_00260";
	public static String REGISTER_GCM_TOKEN_URLFORMAT = "pk_00420";
	public static String PK_APPDOWNLOAD_URL = "pk_00720";
	public static String PK_GCM_TOKEN = "pk_01000";
	
	public static String PK_RELOAD_USERINFO = "pk_01010";
	public static String PK_RELOAD_HOLIDAYLIST = "pk_01020";
		
	public static String PK_PERM_BOOKING = "pk_00243";
	public static String PK_PERM_VIEWREPORT = "pk_00244";
	public static String PK_PERM_STOREINFOEDIT = "pk_00245";
	
	// started booking feature
	public static String PK_SERVICE_START_BOOKING_FEATURE = "pk_00770"; // 770
	public static String PK_STORE_BOOKING_LOT_TIME = "pk_00780";
	
	// notifyed booking feature
	public static String PK_RECONFIRM_TIME = "pk_00790"; // 790
	
	public static String PK_SERVERUPDATEDLOGINSTATUS = "pk_00750";
	
	// track needs uploaded items
	public static String PK_NEED_UPLOAD_PRINTCLUB = "pk_00740";
	public static String PK_NEED_UPLOAD_CONFIGSWITCH = "pk_00760";
	
	// remember some UI infos
	public static String PK_UI_GOTO_TRACKING_ITEM_LIST = "pk_00800";
	public static String PK_UI_GOTO_PROFILE_EDIT = "pk_00810";
	public static String PK_UI_GOTO_STORE_INFO = "pk_00820";
	public static String PK_UI_GOTO_CHAINSTORE_INFO = "pk_00830";
	public static String PK_I_UI_MAINTAB_INDEX = "pk_00840";
	public static String PK_I_UI_COUPON_PAGER_INDEX = "pk_00850";
	public static String PK_UI_STORE_OR_BRAND_ID = "pk_00860";
	public static String PK_I_UI_GOTO_IM_CONTENTS_CATEGORY_INDEX = "pk_00890";
	public static String PK_UI_CHAINSTORE_ID = "pk_00870";
	public static String PK_UI_CATEGORY_ID = "pk_00880";
	
	public static String PK_START_BGSERVICE = "pk_00710";
	
	public static String PK_HOME_ACTIVE_FIRST_TIME = "pk_00380";
	
	public static String PK_STORE_ACTIVE_FIRST_TIME = "pk_00390";
	public static String PK_STORE_GROUPJO_FIRST_TIME = "pk_00400";
	
	public static String PK_MEMBER_GROUP_EDIT_FIRST_TIME = "pk_00410";

	/**
	 * Name of the backing preferences file; changing it opens a different, initially empty store.
	 */
	public static String PREFERENCE_DATA_NAME = "MyPrefsFile";

	/**
	 * Passed to SecurePreferences along with the password and salt; together they determine how
	 * stored entries are read back, so altering any of them affects data already saved.
	 */
	private static final int ORIGINAL_ITERATION_COUNT = 10000;

	private Context context;

	/**
	 * Static and assigned only in the constructor, so every getter and setter uses the store built
	 * by the first instance.
	 */
	private static SecurePreferences mPreferences;

	private static SharedPreferencesSettings instance;

	private SharedPreferencesSettings(Context context)
			throws KeyStoreException, NoSuchAlgorithmException {
		super();
		// With a null context nothing is assigned: getters then hit a NullPointerException and
		// return their defaults, setters throw it, and because the instance is cached, later calls
		// with a real context do not rebuild it.
		if (context != null) {
			this.context = context;
			// Both values are recomputed from the device each time, so they match across launches
			// only while the build properties and Android ID stay the same.
			final String password = getUniquePsuedoID(context);
			final String salt = getAndroidId(context);
			mPreferences = new SecurePreferences(context, password, salt,
					PREFERENCE_DATA_NAME, ORIGINAL_ITERATION_COUNT);
		}
	}

	public static SharedPreferencesSettings getInstance(Context context) {
		try {
			// Only the first successful call's context is used, and later contexts are ignored. If
			// the constructor throws, the exception is dropped and null is returned, and the next
			// call tries again.
			if (instance == null) {
				instance = new SharedPreferencesSettings(context);
			}
		} catch (Exception e) {

		}
		return instance;
	}

	public String getPreferenceValue(String key, String defaultValue) {
		String ret = null;
		try {
			// Any exception from the store, including a null store, yields defaultValue; the int,
			// float and long overloads below follow the same pattern.
			ret = mPreferences.getString(key, defaultValue);

		} catch (Exception e) {
			ret = defaultValue;
		}

		return ret;
	}

	public int getPreferenceValue(String key, int defaultValue) {
		int ret = 0;
		try {
			ret = mPreferences.getInt(key, defaultValue);

		} catch (Exception e) {
			ret = defaultValue;
		}

		return ret;
	}

	public float getPreferenceValue(String key, float defaultValue) {
		float ret = 0;
		try {
			ret = mPreferences.getFloat(key, defaultValue);

		} catch (Exception e) {
			ret = defaultValue;
		}

		return ret;
	}

	public long getPreferenceValue(String key, long defaultValue) {
		long ret = 0;
		try {
			ret = mPreferences.getLong(key, defaultValue);

		} catch (Exception e) {
			ret = defaultValue;
		}

		return ret;
	}

	public boolean getPreferenceValue(String key, boolean defaultValue) {
		boolean ret = false;
		try {
			// Unlike the other getters, an absent key returns the default without reading a value.
			if (!mPreferences.contains(key))
				return defaultValue;

			ret = mPreferences.getBoolean(key, defaultValue);

		} catch (Exception e) {
			ret = defaultValue;
		}

		return ret;
	}

	public void setPreferenceValue(String key, String value) {
		SecurePreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		// Each write also sets PK_REFRESH_MYINFO to true in the same edit, so both changes are
		// applied together; the other setters below do the same.
		editor.putBoolean(PK_REFRESH_MYINFO, true);

		editor.apply();
	}

	public void setPreferenceValue(String key, int value) {
		SecurePreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		editor.putBoolean(PK_REFRESH_MYINFO, true);

		editor.apply();
	}

	public void setPreferenceValue(String key, boolean value) {
		SecurePreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.putBoolean(PK_REFRESH_MYINFO, true);
		
		editor.apply();
	}

	public void setPreferenceValue(String key, float value) {
		SecurePreferences.Editor editor = mPreferences.edit();
		editor.putFloat(key, value);
		editor.putBoolean(PK_REFRESH_MYINFO, true);
		
		editor.apply();
	}

	public void setPreferenceValue(String key, long value) {
		SecurePreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		editor.putBoolean(PK_REFRESH_MYINFO, true);
		
		editor.apply();
	}

	public static String getAndroidId(Context context) {
		// The Android ID serves as the salt and as the low half of the pseudo ID.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Builds a repeatable ID from a string made of the prefix "78" followed by one digit per build
	 * property, that property's length modulo 10. Because the expression starts with a String and
	 * % binds tighter than +, each term is appended as text rather than summed. For example, a
	 * BOARD of length 7 then a BRAND of length 13 append "7" then "3", and the full string has
	 * eight characters. That string's hashCode forms the UUID's high 64 bits, and the Android ID's
	 * hashCode forms the low 64 bits.
	 */
	public static String getUniquePsuedoID(Context context) {
		// Build a device id from the lengths of build properties and the
		// Android id.
		String m_szDevIDShort = "78"
				+ Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
		
		// Falls back to the literal "serial" when reading the Android ID throws, so an ID can
		// still be built.
		String serial = "serial";
		try {
			serial = getAndroidId(context);
		} catch (Exception e) {
			serial = "serial";
		}

		// Each int hash is sign-extended to a long, so each half of the UUID carries only 32 bits
		// from its input; equal inputs give the same string.
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
				.toString();
	}

	/**
	 * Resolves a resource ID in the app's own package from a name that may carry an extension; val
	 * and ctx must not be null.
	 */
	public static int GetResourceFromString(String val, String type,
			Context ctx) {
		Resources res = ctx.getResources();
		// For example, "Icon_Home.png" has its last '.' at index 9, giving "Icon_Home" and then
		// "icon_home". A name without a '.' is used whole, and "a.b.png" keeps "a.b".
		int index = val.lastIndexOf(".");
		// Strip off the extension after the last '.'.
		String fieldName = val.substring(0, (index < 0) ? val.length() : index)
				.toLowerCase();

		// getIdentifier returns 0 when no resource of that name and type exists, and that 0 is
		// passed back unchanged.
		int resId = res.getIdentifier(
				fieldName, type, ctx.getPackageName());

		return resId;
	}
}
