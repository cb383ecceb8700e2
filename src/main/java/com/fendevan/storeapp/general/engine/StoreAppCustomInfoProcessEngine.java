/*
 * Keeps one engine per process, built on the application context, and runs every server request on
 * a shared cached thread pool. Each public Process method makes an EngineRequest whose load()
 * calls the helpers replyText, get or postOin. Those helpers sort failures into "no reply"
 * (IOException) and "server refused" (ResponseException). run() turns the outcome into a handler
 * message. Results are written to the shared fields (ilhmOwnStore, alHoliday, mStoreAppCustomInfo,
 * mAmstMainData, mAppInfo) in keep() on the handler's thread. The exception is
 * reloadStoreInfoForStickyService, which writes them from its caller's thread. The booking-hours,
 * auto-process and standby requests read mStoreAppCustomInfo when they are called, so a store must
 * be chosen before them.
 */
package com.fendevan.storeapp.general.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.OinJsonTags;
import com.fendevan.storeapp.general.StoreAppXmlParser;
import com.fendevan.storeapp.general.datastructure.AmstMainData;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumAccountSyncType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.HttpMultiPart;
import com.fendevan.storeapp.general.datastructure.HttpMultiPartFile;
import com.fendevan.storeapp.general.datastructure.HttpMultiPartString;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppFileInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreSearchInfo;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.exception.ConnectionException;
import com.fendevan.storeapp.general.exception.ParseException;
import com.fendevan.storeapp.general.exception.ResponseException;
import com.fendevan.storeapp.general.http.HttpResult;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUrlSearchWrapper;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance per process: the data of the stores the user works for, and the server requests
 * that load or change it. Every Process* call sends LOADING_DATA to the caller's handler, runs its
 * request on a worker thread, and ends with one more message on that handler: LOAD_DONE with the
 * parsed result in msg.obj, or a failure (LOAD_FAILED with the server's error code as a String
 * when it gave one). What the callers read later (store info, holidays, own stores) is stored on
 * the handler's thread just before LOAD_DONE.
 */
public class StoreAppCustomInfoProcessEngine {
	/**
	 * Log tag for the failure messages written by the requests.
	 */
	private static final String TAG = "CustomInfoProcessEngine";
	/**
	 * Sent as the version field in the B9 body, which is built by hand.
	 */
	private static final String VERSION = "2.0";
	// Days before and after now whose bookings the order sync (E1) asks for.
	private static final int ORDERSYNC_DAYS_BEFORE = 30;
	/**
	 * Together with the 30 days before, the E1 window covers 395 days around the corrected now.
	 */
	private static final int ORDERSYNC_DAYS_AFTER = 365;

	/**
	 * ProcessVer31Register maps STEP1 and STEP2 to their own URLs. Any other value, which means
	 * STEP3, uses the step 3 URL.
	 */
	public enum EnumNewRegisterStep {
		STEP1,
		STEP2,
		STEP3
	}

	/**
	 * Created lazily by GetInstance and never reset.
	 */
	private static StoreAppCustomInfoProcessEngine instance = null;
	/**
	 * Creates threads as needed and reuses idle ones, so several requests can run at once. The
	 * LOAD_DONE messages of different requests can therefore arrive in any order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * The application context, so the singleton does not keep an Activity alive.
	 */
	private final Context mContext;

	/** The store being worked on; null until one is chosen. */
	public StoreAppCustomInfo mStoreAppCustomInfo = null;
	/** Every store of the user that has been loaded, by store id. */
	public final IndexLinkedHashMap<String, StoreAppCustomInfo> ilhmOwnStore = new IndexLinkedHashMap<String, StoreAppCustomInfo>();
	public final IndexLinkedHashMap<String, StoreAppCustomInfo> ilhmBrandChainStores = new IndexLinkedHashMap<String, StoreAppCustomInfo>();
	/**
	 * Replaced as a whole by ProcessOinGetHolidayList on the handler's thread.
	 */
	public final ArrayList<WDDayFilter> alHoliday = new ArrayList<WDDayFilter>();
	public final StoreSearchInfo mNowSearchCondition = new StoreSearchInfo();
	public Class<?> classForRegisteredReturn = null;
	/**
	 * Set by ProcessAmstMainData; stays null until that request succeeds.
	 */
	public AmstMainData mAmstMainData = null;
	/**
	 * Set by ProcessQueryAppInfo; stays null until that request succeeds.
	 */
	public StoreAppInfo mAppInfo = null;

	private StoreAppCustomInfoProcessEngine(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized, so threads calling at the same time get one instance. Only the first caller's
	 * context is used, through its application context.
	 */
	public static synchronized StoreAppCustomInfoProcessEngine GetInstance(Context context) {
		if (instance == null) {
			instance = new StoreAppCustomInfoProcessEngine(context);
		}
		return instance;
	}

	/**
	 * One request: load() runs on a worker thread and returns msg.obj of LOAD_DONE; keep() stores
	 * the result on the handler's thread first. An IOException from load() means no reply came
	 * (eNoReply is sent), a ResponseException carries the server's error code.
	 */
	private abstract class EngineRequest implements Runnable {
		/**
		 * Receives every message of the request, and its thread is the one keep() runs on.
		 */
		final Handler handler;
		/**
		 * The message sent when no usable reply came. ProcessStandbyOrder changes it to
		 * NET_UNAVAILABLE.
		 */
		EnumProcessMessages eNoReply = EnumProcessMessages.LOAD_FAILED;

		EngineRequest(Handler handler) {
			this.handler = handler;
		}

		/**
		 * May return null; LOAD_DONE then goes out with a null obj, as the requests that only post
		 * do.
		 */
		abstract Object load() throws Exception;

		void keep(Object result) {
		}

		/**
		 * The default maps every error code to LOAD_FAILED. ProcessGetOinUserInfo overrides it to
		 * tell TOKEN_FAILED apart.
		 */
		EnumProcessMessages failed(String strErrorCode) {
			return EnumProcessMessages.LOAD_FAILED;
		}

		/**
		 * The default passes the code string through as msg.obj. ProcessQueryCoupon overrides it
		 * to send an Integer instead.
		 */
		Object failureObject(String strErrorCode) {
			return strErrorCode;
		}

		/**
		 * LOADING_DATA is queued on the caller's thread before the task is handed to the pool, so
		 * it always reaches the handler before the request's final message.
		 */
		void start() {
			handler.sendEmptyMessage(EnumProcessMessages.LOADING_DATA.ordinal());
			executor.execute(this);
		}

		@Override
		public void run() {
			final Object result;
			// The catch clauses are tried in the order written. Anything not caught as IOException
			// or ResponseException ends in a plain LOAD_FAILED with no object and is only logged.
			try {
				result = load();
			} catch (IOException e) {
				Log.d(TAG, "no reply: " + e);
				handler.sendEmptyMessage(eNoReply.ordinal());
				return;
			} catch (ResponseException e) {
				String strErrorCode = e.getMessage();
				// A ResponseException without a message, or with an empty one, still goes through
				// failed(""), but without an object.
				if (strErrorCode == null || strErrorCode.length() == 0) {
					handler.sendEmptyMessage(failed("").ordinal());
				} else {
					// For example, ProcessQueryCoupon throwing with code "3" ends here as
					// LOAD_FAILED with Integer 3 in msg.obj.
					handler.obtainMessage(failed(strErrorCode).ordinal(), failureObject(strErrorCode)).sendToTarget();
				}
				return;
			} catch (Exception e) {
				Log.d(TAG, "request failed: " + e);
				handler.sendEmptyMessage(EnumProcessMessages.LOAD_FAILED.ordinal());
				return;
			}
			// keep() and the LOAD_DONE send run together on the handler's thread. A receiver of
			// LOAD_DONE therefore always sees the stored result, and the fields are written on the
			// same thread that reads them.
			handler.post(new Runnable() {
				@Override
				public void run() {
					keep(result);
					handler.obtainMessage(EnumProcessMessages.LOAD_DONE.ordinal(), result).sendToTarget();
				}
			});
		}
	}

	/**
	 * Text of a 200 reply; anything else counts as no reply.
	 */
	private static String replyText(HttpResult<?> result) throws IOException {
		// A 500 status, for example, throws "no usable reply, status 500", which run() reports
		// with eNoReply. A null result or a value that is not a String is treated the same way.
		if (result == null || result.getCode() != HttpURLConnection.HTTP_OK || !(result.getValue() instanceof String)) {
			throw new IOException("no usable reply" + (result == null ? "" : ", status " + result.getCode()));
		}
		return (String) result.getValue();
	}

	private static String get(String strUrl) throws IOException {
		return replyText(HttpUtils.getInstance().get(strUrl));
	}

	/**
	 * Posts a JSON API body and parses the reply; a reply without result "success" throws
	 * ResponseException with response.code.
	 */
	private OinJsonResponse postOin(String strUrl, String strBody) throws IOException, ConnectionException {
		// A transport failure or a non-200 status leaves here as IOException before any parsing
		// happens.
		String strReply = replyText(HttpUtils.getInstance().postJson(strUrl, strBody));
		OinJsonResponse response;
		try {
			response = JsonParserFactory.parseJsonResponse(mContext, strReply);
		} catch (IOException e) {
			throw new ParseException(e);
		}
		// A parsed reply whose result is not success becomes a ResponseException carrying
		// errorCode, which run() passes to failed().
		if (!response.bResult) {
			throw new ResponseException(response.errorCode);
		}
		return response;
	}

	/**
	 * Read from the saved user info each time. The Process methods call it on the caller's thread
	 * before starting the request.
	 */
	private static String getServerToken(Context context) {
		return StoreAppUtils.getMyUserInfo(context).strServerToken;
	}

	/**
	 * B1 for each store, one request per store id. The table split settings and the saved table
	 * groups are applied to each store loaded.
	 */
	private IndexLinkedHashMap<String, StoreAppCustomInfo> loadStores(Collection<String> alStoreId, String strSplitSettings, String strToken)
			throws IOException, ConnectionException {
		// Filled locally and returned only when every store loaded. The first store that fails
		// throws, and the stores loaded before it are dropped.
		IndexLinkedHashMap<String, StoreAppCustomInfo> ilhmStore = new IndexLinkedHashMap<String, StoreAppCustomInfo>();
		// The stores are requested one after another, so N ids take N round trips.
		for (String strStoreId : alStoreId) {
			OinJsonResponse response = postOin(StoreAppConfig.getOinGetStoreInfoURL(), JsonGenerator.B1(strStoreId, strToken));
			for (StoreAppCustomInfo store : response.ilhmStoreAppCustomInfo.values()) {
				// A null or empty settings string leaves each store's table split as the server
				// sent it.
				if (strSplitSettings != null && strSplitSettings.length() > 0) {
					JsonParserFactory.parseTableSplitSettingStr(strSplitSettings, store.mSeatManagement);
				}
				StoreAppUtils.LoadTableGroup(mContext, store.getStoreId(), store.mSeatManagement.hmTableGroup);
				// Keyed by the id in the reply, so a reply holding several stores adds them all,
				// and a repeated id keeps the last one.
				ilhmStore.put(store.getStoreId(), store);
			}
		}
		return ilhmStore;
	}

	/*
	 * OIN JSON API
	 */

	/** D2 login; LOAD_DONE carries a StringHolder (SIP id, SIP password, server token). */
	public void ProcessOinCert(final Activity context, final String strAccount, final String strPassword, Handler handler) {
		// The login does not read the saved server token, unlike the other JSON requests.
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				return postOin(StoreAppConfig.getOinCertURL(), JsonGenerator.D2(context, strAccount, strPassword)).staffAppLogin;
			}
		}.start();
	}

	/**
	 * D1; LOAD_DONE carries the ArrayList of users. The entry of the logged-in account is saved as
	 * the user's info. A reply with code TOKEN_FAILED ends with TOKEN_FAILED.
	 */
	public void ProcessGetOinUserInfo(final Activity context, final String strAccount, Handler handler) {
		// Read on the caller's thread when the method is called, not when the request runs.
		final String strToken = getServerToken(context);
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				return postOin(StoreAppConfig.getOinGetUserInfoURL(), JsonGenerator.D1(strAccount, strToken)).alD1Result;
			}

			@Override
			@SuppressWarnings("unchecked")
			void keep(Object result) {
				// The account is matched without regard to case. If several entries match, each is
				// saved and the last one wins.
				for (StoreAppGeneralUserInfo oneUser : (ArrayList<StoreAppGeneralUserInfo>) result) {
					if (oneUser.strAccount.equalsIgnoreCase(strAccount)) {
						StoreAppUtils.updateMyInfo(context, oneUser, true);
					}
				}
			}

			@Override
			EnumProcessMessages failed(String strErrorCode) {
				// A code equal to "TOKEN_FAILED", ignoring case, gives TOKEN_FAILED; every other
				// code gives LOAD_FAILED.
				return EnumProcessMessages.TOKEN_FAILED.name().equalsIgnoreCase(strErrorCode) ? EnumProcessMessages.TOKEN_FAILED : EnumProcessMessages.LOAD_FAILED;
			}
		}.start();
	}

	/** D5; LOAD_DONE when the server accepted the address. */
	public void ProcessOINResetPassword(Activity context, final String strEmail, Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// The reply body is not used; only a success result leads to LOAD_DONE, which then
				// carries null.
				postOin(StoreAppConfig.getOinResetPWURL(), JsonGenerator.D5(strEmail));
				return null;
			}
		}.start();
	}

	/**
	 * B1 for every store of ilhmStoreIds (store id to name); the stores are kept in ilhmOwnStore.
	 * LOAD_DONE carries the stores loaded.
	 */
	public void ProcessGetOinStoreInfo(Activity context, IndexLinkedHashMap<String, String> ilhmStoreIds, final String strSplitSettings, Handler handler) {
		// The ids are copied on the caller's thread, so later changes to the map do not affect the
		// request. The store names in the map are not used.
		final ArrayList<String> alStoreId = new ArrayList<String>(ilhmStoreIds.keySet());
		final String strToken = getServerToken(context);
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				return loadStores(alStoreId, strSplitSettings, strToken);
			}

			@Override
			@SuppressWarnings("unchecked")
			void keep(Object result) {
				// Adds or replaces the stores loaded. Stores already kept that were not part of
				// this request stay.
				ilhmOwnStore.putAll((IndexLinkedHashMap<String, StoreAppCustomInfo>) result);
			}
		}.start();
	}

	/**
	 * B1 for the user's stores, done at once on the calling (worker) thread for the background SIP
	 * worker of a process that has no store loaded yet.
	 */
	public void reloadStoreInfoForStickyService(Context context) {
		// Has no handler and no LOADING_DATA message. It blocks the calling thread until every
		// store has been requested.
		StoreAppGeneralUserInfo myInfo = StoreAppUtils.getMyUserInfo(context);
		String strSplitSettings = new SharedPreferencesSettings(context).getPreferenceValue(SharedPreferencesSettings.PK_TABLE_SPLIT_SETTINGS, "");
		try {
			// If loadStores throws, putAll is never reached and ilhmOwnStore keeps what it had.
			// The failure is only logged.
			ilhmOwnStore.putAll(loadStores(new ArrayList<String>(myInfo.ilhmOwnStore.keySet()), strSplitSettings, myInfo.strServerToken));
			// A store that is already chosen is kept. Otherwise the user's own store is chosen,
			// which is still null if that id was not loaded.
			if (mStoreAppCustomInfo == null) {
				mStoreAppCustomInfo = ilhmOwnStore.get(myInfo.strStoreId);
			}
		} catch (Exception e) {
			Log.d(TAG, "reloadStoreInfoForStickyService: " + e);
		}
	}

	/** B9; the holidays are kept in alHoliday. */
	public void ProcessOinGetHolidayList(Activity context, Handler handler) {
		final String strToken = getServerToken(context);
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// B9 has no generator of its own; its body is the common part of the others.
				JSONObject json = new JSONObject();
				json.put(OinJsonTags.General.version.name(), VERSION);
				json.put(OinJsonTags.General.session_hash_key.name(), strToken);
				return postOin(StoreAppConfig.getOinHolidayURL(), json.toString()).alHoliday;
			}

			@Override
			@SuppressWarnings("unchecked")
			void keep(Object result) {
				// Cleared and refilled on the handler's thread, so readers there never see a
				// half-filled list.
				alHoliday.clear();
				alHoliday.addAll((ArrayList<WDDayFilter>) result);
			}
		}.start();
	}

	/**
	 * E1 for the bookings around now; LOAD_DONE carries the Integer count of orders the server
	 * will send over SIP to this device's SIP account.
	 */
	public void ProcessOinOrderSync(Activity context, Handler handler) {
		final String strToken = getServerToken(context);
		// The device's SIP account from preferences, or empty if none was saved. The server sends
		// the synced orders to this account.
		final String strSip = new SharedPreferencesSettings(context).getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "");
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// Uses the corrected now without a time zone argument, unlike the store-time calls
				// elsewhere. Now March 31 gives a start of March 1, and the end is 365 days after
				// now.
				Calendar cStart = StoreAppUtils.getSIPServerCorrectedNow();
				cStart.add(Calendar.DAY_OF_MONTH, -ORDERSYNC_DAYS_BEFORE);
				Calendar cEnd = StoreAppUtils.getSIPServerCorrectedNow();
				cEnd.add(Calendar.DAY_OF_MONTH, ORDERSYNC_DAYS_AFTER);
				return Integer.valueOf(postOin(StoreAppConfig.getOinOrderSyncURL(), JsonGenerator.E1(strSip, strToken, cStart, cEnd)).iTotalOrder);
			}
		}.start();
	}

	/** K4b with the booking hours of the current store. */
	public void ProcessOinUpsertBookingHours(Activity context, final String strToken, Handler handler) {
		// The store is taken when the method is called. Its open hours are refreshed on the
		// caller's thread, so switching stores later does not change what is sent.
		final StoreAppCustomInfo store = mStoreAppCustomInfo;
		store.refreshAppOpenHours();
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				postOin(StoreAppConfig.getOinUpsertBookingHoursURL(), JsonGenerator.K4b(strToken, store));
				return null;
			}
		}.start();
	}

	/** K5b with the areas (and their tables) of a store. */
	public void ProcessOinUpdateTableInfo(Activity context, final String strToken, final String strStoreId, final ArrayList<StoreAppSeatInfo> alArea, Handler handler) {
		// The areas list is read only when the request runs on the worker thread.
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				postOin(StoreAppConfig.getOinUpdateTableInfoURL(), JsonGenerator.K5b(strToken, strStoreId, alArea));
				return null;
			}
		}.start();
	}

	/** K4e with the auto accept / auto done rules of the current store. */
	public void ProcessOinAutoOrderProcessConfig(Activity context, final String strToken, Handler handler) {
		// The store is taken when the method is called, so a later store switch does not change
		// which rules are sent.
		final StoreAppCustomInfo store = mStoreAppCustomInfo;
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				postOin(StoreAppConfig.getOinApiK4eURL(), JsonGenerator.K4e(strToken, store));
				return null;
			}
		}.start();
	}

	/** K11 with the operators (ASO) of the user. */
	public void ProcessApiK11(Activity context, final StoreAppGeneralUserInfo userInfo, Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				postOin(StoreAppConfig.getOinApiK11Url(), JsonGenerator.K11(userInfo));
				return null;
			}
		}.start();
	}

	/**
	 * A6 lookup of a customer by phone; LOAD_DONE carries the ArrayList of users found.
	 */
	public void ProcessUserMain(Activity context, final String strPhone, Handler handler) {
		// The GCM token from preferences, or empty if none was saved.
		final String strDeviceToken = new SharedPreferencesSettings(context).getPreferenceValue(SharedPreferencesSettings.PK_GCM_TOKEN, "");
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				return postOin(StoreAppConfig.getOinApiA6URL(), JsonGenerator.A6(strDeviceToken, 0, strPhone)).alUserMain;
			}
		}.start();
	}

	/**
	 * B11 standby order for the current store, booked now; LOAD_DONE carries the StoreAppOrder of
	 * the reply. When the server cannot be reached NET_UNAVAILABLE is sent, so the caller can send
	 * the order over SIP itself.
	 */
	public void ProcessStandbyOrder(final Activity context, final String strPhone, final String strEmail, final int iPeople, final int iChild, Handler handler) {
		final String strDeviceToken = new SharedPreferencesSettings(context).getPreferenceValue(SharedPreferencesSettings.PK_GCM_TOKEN, "");
		final StoreAppCustomInfo store = mStoreAppCustomInfo;
		EngineRequest request = new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// The booking time is taken when the request runs on the worker thread, not when
				// the method was called.
				Calendar cBkTime = StoreAppUtils.getSIPServerCorrectedNow(store.timeZone);
				OinJsonResponse response = postOin(StoreAppConfig.getOinApiB11URL(),
						JsonGenerator.B11(context, strDeviceToken, store.getStoreId(), iPeople, iChild, 0, "", "", strPhone, strEmail, EnumGender.NONE, "", cBkTime));
				// An empty order list becomes a failure, so LOAD_DONE never carries a null order.
				if (response.alOrder.size() == 0) {
					throw new ParseException("no order in reply");
				}
				return response.alOrder.get(0);
			}
		};
		// Only the no-reply path is changed; a refused or unparsable reply still ends in
		// LOAD_FAILED.
		request.eNoReply = EnumProcessMessages.NET_UNAVAILABLE;
		request.start();
	}

	/*
	 * Older XML and plain requests
	 */

	/** Main data XML of the product (or SIP account); kept in mAmstMainData. */
	public void ProcessAmstMainData(Activity context, final String strId, Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// A reply that does not parse into main data becomes a failure, so mAmstMainData
				// is only replaced by a real result.
				AmstMainData data = StoreAppXmlParser.parseAmstMainDataXml(get(StoreAppConfig.getAmstMainDataURL(strId)));
				if (data == null) {
					throw new ParseException("no main data");
				}
				return data;
			}

			@Override
			void keep(Object result) {
				mAmstMainData = (AmstMainData) result;
			}
		}.start();
	}

	/** Brand / app info XML of the product; kept in mAppInfo. */
	public void ProcessQueryAppInfo(Activity context, String strSipAccount, Handler handler) {
		// strSipAccount is not used; the URL comes from StoreAppConfig alone.
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				StoreAppInfo info = StoreAppXmlParser.parseAppInfoResult(get(StoreAppConfig.getAppInfoURL()));
				if (info == null) {
					throw new ParseException("no app info");
				}
				return info;
			}

			@Override
			void keep(Object result) {
				mAppInfo = (StoreAppInfo) result;
			}
		}.start();
	}

	/** Latest app version; LOAD_DONE carries the version String. */
	public void ProcessQueryAppVersion(Activity context, Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// LOAD_DONE carries whatever the parser returns, with no check for a missing
				// version.
				return StoreAppXmlParser.parseGetAppVersionResponseXml(get(StoreAppConfig.getAmstAppVersionURL()));
			}
		}.start();
	}

	/** SIP account from the platform; LOAD_DONE carries the map with "Id" and "Pw". */
	public void ProcessGetSipSerial(Activity context, Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				IndexLinkedHashMap<String, String> ilhmResult = new IndexLinkedHashMap<String, String>();
				// A reply that the parser rejects throws a ResponseException without a code, which
				// reaches the handler as an empty LOAD_FAILED.
				if (!StoreAppXmlParser.parseGetSipSerialResult(get(StoreAppConfig.getSipSerialURL()), ilhmResult)) {
					throw new ResponseException();
				}
				return ilhmResult;
			}
		}.start();
	}

	/**
	 * A coupon of the headquarters store; LOAD_DONE carries the CouponDetails (null when the reply
	 * has none), LOAD_FAILED the Integer ordinal of its eCOUPONERRORCODE.
	 */
	public void ProcessQueryCoupon(Activity context, final String strCouponSN, String strUserSipAccount, final String strHqSipAccount, Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				CouponDetails coupon = StoreAppXmlParser.parseCouponDetailXml(get(StoreAppConfig.getCouponURL(strHqSipAccount, strCouponSN, null)));
				// A null coupon passes this check, so LOAD_DONE then carries null.
				if (coupon != null && coupon.eErrorcode != StoreAppCustomInfo.eCOUPONERRORCODE.SUCCESS) {
					throw new ResponseException(String.valueOf(coupon.eErrorcode.ordinal()));
				}
				return coupon;
			}

			@Override
			Object failureObject(String strErrorCode) {
				// Turns back into an Integer the ordinal string thrown above.
				return Integer.valueOf(strErrorCode);
			}
		}.start();
	}

	/**
	 * Registration in steps: STEP1 the account, STEP2 account and password (with UBN and member id
	 * when given), STEP3 the name. LOAD_DONE carries the Result text of the reply ("account,password"
	 * after STEP2).
	 */
	public void ProcessVer31Register(Activity context, EnumNewRegisterStep eStep, EnumAccountSyncType eAccountType, String strAccount, String strPassword, String strName, Handler handler) {
		ProcessVer31Register(context, eStep, eAccountType, strAccount, strPassword, strName, null, null, handler);
	}

	public void ProcessVer31Register(Activity context, EnumNewRegisterStep eStep, EnumAccountSyncType eAccountType, String strAccount, String strPassword, String strName,
			String strUBN, String strOid, Handler handler) {
		final String strUrl;
		// The URL is built on the caller's thread from the step. Only STEP2 uses the UBN and
		// member id.
		switch (eStep) {
			case STEP1:
				strUrl = StoreAppConfig.getAmstVer31RegisterStep1URL(strAccount, eAccountType);
				break;
			case STEP2:
				strUrl = StoreAppConfig.getAmstNewRegisterStep2URL(strAccount, strPassword, strUBN, strOid, eAccountType);
				break;
			default:
				strUrl = StoreAppConfig.getAmstNewRegisterStep3URL(strAccount, strName, eAccountType);
				break;
		}
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				String strResult = StoreAppXmlParser.parseRegisterResult(get(strUrl));
				// An empty Result text counts as a refusal and gives an empty LOAD_FAILED.
				if (strResult.length() == 0) {
					throw new ResponseException();
				}
				return strResult;
			}
		}.start();
	}

	/** Login status of the SIP account; any reply counts as done. */
	public void SendLoginStatus(Activity context, final String strSipAccount, final EnumYesNo eLogin, Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// The reply text itself is returned in LOAD_DONE.
				return get(StoreAppConfig.getSendLoginStatusURL(strSipAccount, eLogin));
			}
		}.start();
	}

	/**
	 * Uploads the user's picture for the product; no handler, the upload flag is cleared once the
	 * server took it.
	 */
	public void ProcessUploadPrintClub(Activity context, String strProductCode, File file) {
		// Sends no messages at all. The preference object and the multipart parts are built on the
		// caller's thread.
		final SharedPreferencesSettings mShared = new SharedPreferencesSettings(context);
		final ArrayList<HttpMultiPart> parts = new ArrayList<HttpMultiPart>();
		parts.add(new HttpMultiPartString("pid", strProductCode));
		parts.add(new HttpMultiPartString("sipid", mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "")));
		parts.add(new HttpMultiPartFile("file", file));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					replyText(HttpUtils.getInstance().multipart(StoreAppConfig.getUploadPrintClubURL(), null, parts));
					// Cleared only after a 200 reply. On any failure the flag is left as it was
					// and the error is only logged.
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_NEED_UPLOAD_PRINTCLUB, false);
				} catch (Exception e) {
					Log.d(TAG, "ProcessUploadPrintClub: " + e);
				}
			}
		});
	}

	/**
	 * Loads an image (from the cache when allowed) into fileInfo.mFiledata; LOAD_DONE carries
	 * fileInfo.
	 */
	public void ProcessImage(Context context, final StoreAppFileInfo fileInfo, final URL url, final int iImageSampleScale, final boolean bOnlyGetIfFileIsModified, Handler handler) {
		// The application context is used, so the worker does not keep the caller alive.
		final Context appContext = context.getApplicationContext();
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				return StoreAppUrlSearchWrapper.getDataAndCacheIt(appContext, url, fileInfo.strFilename, iImageSampleScale, bOnlyGetIfFileIsModified);
			}

			@Override
			void keep(Object result) {
				// Set on the handler's thread just before LOAD_DONE, which carries the same
				// fileInfo.
				fileInfo.mFiledata = result;
			}
		}.start();
	}

	/**
	 * Lets go of the picture of an ImageView. A bitmap the view also keeps as its tag was made for
	 * it and is recycled; other drawables (e.g. from resources) share their bitmap and are only
	 * dropped.
	 */
	public void RecycleImageViewBitmap(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// The tag is read before the drawable is cleared.
		Object tag = imageView.getTag();
		// The drawable is dropped before any recycle, so the view never draws a recycled bitmap.
		imageView.setImageDrawable(null);
		if (tag instanceof Bitmap) {
			imageView.setTag(null);
			Bitmap bitmap = (Bitmap) tag;
			// Skipped for a bitmap that was already recycled, so a second call on the same view
			// does no harm.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** Clears the local database at logout, and forgets the stores loaded. */
	public void ProcessClearDB(Handler handler) {
		new EngineRequest(handler) {
			@Override
			Object load() throws Exception {
				// The tables are cleared on the worker thread. The store fields are cleared on the
				// handler's thread, in keep(), just before LOAD_DONE.
				StoreAppDBUtils.clearTables();
				return null;
			}

			@Override
			void keep(Object result) {
				ilhmOwnStore.clear();
				// No store is chosen any more, so the requests that read mStoreAppCustomInfo need
				// a store chosen again.
				mStoreAppCustomInfo = null;
			}
		}.start();
	}
}
