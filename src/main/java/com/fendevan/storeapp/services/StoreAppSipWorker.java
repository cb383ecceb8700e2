/*
 * Keeps a SIP messaging client registered as a long-running WorkManager job, sends queued outgoing
 * messages one row at a time, and turns incoming JSON messages into local order records. doWork
 * blocks the worker thread in a sleep loop while a private HandlerThread (mWorkHandler) runs the
 * reconnect, reload, send and parse runnables, and a main-looper handler repeats the booking check
 * once a minute. SIP status callbacks arriving in update() drive the send queue: the id of the row
 * in flight is held in nowSendingSipMsg_id until an accepted status deletes it and posts the next
 * send. Static entry points reach the live worker through instance, which the constructor sets and
 * doWork clears after cleanup, so they do nothing before a worker is constructed or after it ends.
 */
package com.fendevan.storeapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.DataLogger;
import com.fendevan.storeapp.ForceLogoutActivity;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumVIPSystem;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.SIPStatusHandler;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppSipQueueTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.http.HttpResult;
import com.fendevan.storeapp.general.http.HttpUtils;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.gallatec.android.sip.AppFocused;
import com.gallatec.android.sip.incomingMessageInterface;

import gov.nist.applet.phone.ua.MessengerManager;
import gov.nist.applet.phone.ua.RegisterStatus;
import gov.nist.applet.phone.ua.SipMsgStatus;
import gov.nist.applet.phone.ua.gui.NISTMessengerApplet;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class StoreAppSipWorker extends Worker implements Observer, incomingMessageInterface {
	private final static String TAG = StoreAppSipWorker.class.getSimpleName();
	/**
	 * Parses one received SIP message on mWorkHandler's thread. Both branches call parseJson, so
	 * any message that contains '{' is parsed whether or not a '<' comes first; for "<a>{}", i_b=0
	 * and i_c=3, so the first test fails but the second still passes. Messages with no '{' are
	 * dropped.
	 */
	private class ParseSipMsgRunnable implements Runnable
	{
		String msg="";
		public ParseSipMsgRunnable(String msg){
			this.msg = msg;
		}
		@Override
		public void run() {
			if(BuildConfigWrapper.inDebug() ) Log.d(TAG, "ParseSipMsgRunnable running..." );
			int i_b = msg.indexOf("<");
			int i_c = msg.indexOf("{");

			if(i_c >-1 && i_b > -1 && i_c < i_b) {
				parseJson(msg);
			}else if (i_c >-1) {
				parseJson(msg);
			}else {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ParseSipMsgRunnable Not Json format..." );
			}
		}
	}

	/**
	 * Runs on the main looper and reschedules itself after every message, even when the check is
	 * off, so the minute loop keeps running once started. The delay is set so each run lands about
	 * 5 seconds past the next minute boundary: at second 42 it is (60-42+5)*1000 = 23000 ms, while
	 * at second 0 it is 65000 ms.
	 */
	public class CheckBookingStatusHandler extends Handler
	{
		public CheckBookingStatusHandler()
		{
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(BuildConfigWrapper.inDebug())Log.d(TAG,"CheckBookingStatusHandler running... isCheckBookingStatus="+isCheckBookingStatus);
			// Clears any pending copy first, so a message sent by triggerChecking and the delayed
			// self-reschedule cannot grow into two parallel loops.
			checkBookingStatusHandler.removeCallbacksAndMessages(null);
			if (isCheckBookingStatus) {
				StoreAppDBUtils.forceOrderState(mContext, dataEngine.ilhmOwnStore);

				// toHours truncates, so 59 minutes since the last daily run gives 0 and skips it;
				// orderDailyForceDone runs on the first check and then at most once per full hour.
				long hours = 0l;
				if (cLastRunForceOrderStateDone != null) {
					Calendar cNow = Calendar.getInstance();
					long milliseconds = cNow.getTimeInMillis() - cLastRunForceOrderStateDone.getTimeInMillis();
					hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
				}
				if(BuildConfigWrapper.inDebug())Log.d(TAG,"CheckBookingStatusHandler hours="+hours);
				if (cLastRunForceOrderStateDone == null || hours > 0) {
					if(BuildConfigWrapper.inDebug())Log.d(TAG,"RunForceOrderStateDone");
					StoreAppDBUtils.orderDailyForceDone(mContext, dataEngine.ilhmOwnStore);
					// The timestamp advances only when stores are loaded, so with an empty store
					// list the daily step is tried again every minute.
					if (dataEngine.ilhmOwnStore.size() > 0) {
						cLastRunForceOrderStateDone = Calendar.getInstance();
					}
				}
			}

			Calendar c = Calendar.getInstance();
			int second = c.get(Calendar.SECOND);
			int delaymillis = (CHECKBOOKINGOVERTIMEPERIODSECONDS - second+5)*1000;
			if(BuildConfigWrapper.inDebug())Log.d(TAG,"CheckBookingStatusHandler delaymillis="+delaymillis);
			sendEmptyMessageDelayed(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal(),delaymillis);
		}
	}

	/**
	 * Re-registers SIP once no message has arrived for REINITSIPSECONDS, then reschedules itself
	 * on mWorkHandler. A null cLastReceiveSipMessage counts as 300 seconds and forces a re-init.
	 */
	private class ReconnectSipRunnable implements Runnable
	{
		Calendar lastRunning=null;
		@Override
		public void run() {
			try {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ReconnectSipRunnable start " );
				if (AppFocused.getCurrentContext() == null)
					AppFocused.setCurrentContext(mContext);
				if (dataLogger == null) dataLogger = new DataLogger(mContext.getApplicationContext());
				StoreAppDBUtils.setNotificationCallback(dataLogger);

				StoreAppGeneralUserInfo myInfo = StoreAppUtils.getMyUserInfo(mContext);
				String strMySipId = myInfo.strNowUsingSipAccount;
				long delta = REINITSIPSECONDS;
				if(cLastReceiveSipMessage != null)
				{
					Calendar cNow = Calendar.getInstance();
					long milliseconds = cNow.getTimeInMillis() - cLastReceiveSipMessage.getTimeInMillis();
					delta = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
				}

				// An empty account id, or one equal to the literal "0000000000", tears the SIP
				// client down instead of registering.
				if (strMySipId.length() <= 0 || strMySipId.equalsIgnoreCase("0000000000")) {
					//unregister
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ReconnectSipRunnable destroy nist " );
					AppFocused.DestroyNISTMessengerApplet();
				}else {

					//register
					connectGCMwithGooglePlay();
					// A client that delivered a message within the last 5 minutes is left as it
					// is.
					if(delta >= REINITSIPSECONDS) {
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ReconnectSipRunnable init nist. delta="+delta );
						AppFocused.initNistMessengerApplet();
					}else{
						if (BuildConfigWrapper.inDebug()) Log.d(TAG, "ReconnectSipRunnable no work. delta=" + delta);
					}
				}

				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ReconnectSipRunnable end " );

				// Removing pending copies first keeps only one scheduled run, even when
				// forceReconnectSip has posted another.
				mWorkHandler.removeCallbacks(this);
				// The next run is aimed 1 second past the 5-minute mark: for delta=120 it waits
				// 300-120+1 = 181 s. A delta of 30 s or less, or 300 s or more, waits a full 300
				// s.
				if(delta > 30 && delta < REINITSIPSECONDS) {
					long newdelta = REINITSIPSECONDS - delta + 1;
					mWorkHandler.postDelayed(this,newdelta*1000);
				}
				else
					mWorkHandler.postDelayed(this,REINITSIPSECONDS*1000);
			}catch (Exception e)
			{
				if(BuildConfigWrapper.inDebug()) e.printStackTrace();
			}
		}
	}

	private class DestroySipRunnable implements Runnable
	{
		@Override
		public void run() {
			AppFocused.DestroyNISTMessengerApplet();
		}
	}

	/**
	 * Posted 10 seconds after a forced logout. It turns off the booking check, tears down SIP and
	 * then ends the whole app process.
	 */
	private class LogoutRunnable implements Runnable
	{
		@Override
		public void run() {
			CheckBookingStatus(false);
			AppFocused.DestroyNISTMessengerApplet();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Sends at most one queued row at a time. A non-negative nowSendingSipMsg_id means a send is
	 * waiting for its status in update(), so any call made meanwhile is skipped. Ordering by _id
	 * with LIMIT 1 picks the lowest id first. Values are read by the eColumns ordinals, so the
	 * table's column order must match that enum.
	 */
	private class SendUnsentOrderRunnable implements Runnable
	{
		@Override
		public void run() {
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "SendUnsentOrderRunnable running. " );

			if(nowSendingSipMsg_id < 0)
			{
				Cursor cursor = mContext.getContentResolver().query(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME),
						null, null, null, StoreAppSipQueueTable.eColumns._id.name() + " LIMIT 1 ");
				if ( cursor != null)
				{
					if (cursor.moveToFirst())
					{
						String msg = cursor.getString(StoreAppSipQueueTable.eColumns.STR_DATA.ordinal());
						String dest = cursor.getString(StoreAppSipQueueTable.eColumns.STR_DEST.ordinal());
						nowSendingSipMsg_id = cursor.getInt(StoreAppSipQueueTable.eColumns._id.ordinal());
						cursor.close();
						if (msg == null) msg = "";
						// Rows with a body of one character or less are deleted instead of sent.
						// The id is then reset and the next row is sent.
						if(msg.length() > 1) {
							NISTMessengerApplet nistMessengerApplet = AppFocused.getNistMessengerApplet();
							if(nistMessengerApplet != null) {
								if(BuildConfigWrapper.inDebug())  Log.d(TAG, "SendUnsentOrderRunnable sending id=" + nowSendingSipMsg_id + ", dest=" + StoreAppConfig.getSipURL(dest));
								try {
									dest = StoreAppConfig.getSipURL(dest);
									nistMessengerApplet.sipMeetingManager.sendInstantMessage(dest, msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								if(BuildConfigWrapper.inDebug()) Log.d(TAG, "nist sip ua instance not found... stop sending." );
								// Without a live client the id is reset, so the row stays queued
								// and a later call can try again.
								nowSendingSipMsg_id = -1;
							}
						}
						else if(nowSendingSipMsg_id >= 0)
						{
							if(BuildConfigWrapper.inDebug()) Log.d(TAG, "stop send wrong data:"+ msg);
							StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME), StoreAppSipQueueTable.eColumns._id.name() + " =? ", new String[]{String.valueOf(nowSendingSipMsg_id)});
							nowSendingSipMsg_id = -1;
							mWorkHandler.post(sendUnsentOrderRunnable);
						}
					}
					else
					{
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "no data... stop sending." );
						nowSendingSipMsg_id = -1;
					}
				}
			}
			else{
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "sending nowSendingSipMsg_id=" + nowSendingSipMsg_id + ", skip." );
			}

			mWorkHandler.removeCallbacksAndMessages(this);
		}
	}

	/**
	 * One shared instance forwards the latest SIP event to the order engine. If the engine does
	 * not exist yet, it retries every second: count goes 0 to 9 before each retry, giving 10
	 * retries and 11 attempts in all. setEvent cancels a pending retry and resets the count, so a
	 * newer event replaces one not yet delivered.
	 */
	private class SetOrderEngineSipStatusRunnable implements Runnable
	{
		SIPStatusHandler.SIPEVENT sipevent;
		int count=0;
		public void setEvent(SIPStatusHandler.SIPEVENT se)
		{
			mWorkHandler.removeCallbacks(this);
			sipevent = se;
			count = 0;
		}
		@Override
		public void run()
		{
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "SetOrderEngineSipStatusRunnable running..." );
			mWorkHandler.removeCallbacks(this);
			if( StoreAppOrderProcessEngine.instance != null) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "Send sip status "+ sipevent.name() + " to orderprocessengine." );
				StoreAppOrderProcessEngine.instance.sipStatusHandler.sendMsg(sipevent, null);
			}else{
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "StoreAppOrderProcessEngine.instance == null, count=" + count );

				if(count < 10)
					mWorkHandler.postDelayed(this,1000);
				count++;
			}
		}
	}

	/**
	 * Refreshes dataEngine, loads store info when no stores are held, then re-reads the booking
	 * feature setting and starts or updates the minute check.
	 */
	private class ReloadStoreInfoRunnable implements Runnable
	{
		Calendar lastRunning=null;

		@Override
		public void run() {
			try{
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ReloadStoreInfoRunnable start " );

				dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(mContext);

				if(dataEngine.ilhmOwnStore.size()==0)
				{
					dataEngine.reloadStoreInfoForStickyService(mContext);
				}

				isCheckBookingStatus = mShared.getPreferenceValue(SharedPreferencesSettings.PK_SERVICE_START_BOOKING_FEATURE, false);
				CheckBookingStatus(isCheckBookingStatus);
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ReloadStoreInfoRunnable end " );
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Points to the most recently constructed worker until its doWork finishes.
	 */
	private static StoreAppSipWorker instance = null;
	private static Context sContext;
	public static StoreAppSipWorker getInstance()
	{
		return instance;
	}

	/**
	 * A null context is ignored, so the previous one stays. forceReconnectSip needs sContext for
	 * WorkManager.getInstance, so it must be set before that call.
	 */
	public static void setContext(Context context){
		if (context!=null){
			sContext = context;
		}
	}

	public static void SendUnsentOrder()
	{
		if(BuildConfigWrapper.inDebug())Log.d(TAG,"static SendUnsentOrder called. instance="+instance );
		if(instance != null) {
			instance.mWorkHandler.post(instance.sendUnsentOrderRunnable);
		}
	}

	/**
	 * Enqueues the unique "sipService" work. If a worker is alive, KEEP leaves the running job in
	 * place and a reconnect is posted in 3 s instead; clearLastReceiveMsg nulls the receive time,
	 * so that run sees a delta of 300 and re-initialises SIP. With no worker, REPLACE starts a new
	 * one.
	 */
	public static void forceReconnectSip(boolean clearLastReceiveMsg)
	{
		if(BuildConfigWrapper.inDebug())Log.d(TAG,"static forceReconnectSip called. instance="+instance+",forceReconnect="+clearLastReceiveMsg+", sContext="+sContext);
		try {
			WorkManager workManager = WorkManager.getInstance(sContext);
			OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(StoreAppSipWorker.class)
					.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
					.build();
			ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;
			if (StoreAppSipWorker.getInstance() != null) {
				if(BuildConfigWrapper.inDebug())Log.d(TAG,"SipWorker exists, keep worker");
				policy = ExistingWorkPolicy.KEEP;
				if(clearLastReceiveMsg)
				{
					StoreAppSipWorker.getInstance().cLastReceiveSipMessage = null;
				}
				if (StoreAppSipWorker.getInstance().mWorkHandler != null)
					StoreAppSipWorker.getInstance().mWorkHandler.postDelayed(StoreAppSipWorker.getInstance().reconnectSipRunnable, 3 * 1000);
				boolean isCheckBookingStatus = StoreAppSipWorker.getInstance().mShared.getPreferenceValue(SharedPreferencesSettings.PK_SERVICE_START_BOOKING_FEATURE, false);
				StoreAppSipWorker.getInstance().CheckBookingStatus(isCheckBookingStatus);
			}else{
				if(BuildConfigWrapper.inDebug())Log.d(TAG,"SipWorker instance null, replace worker");
			}
			workManager
					.beginUniqueWork("sipService", policy, workRequest)
					.enqueue();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void DestroySip()
	{
		if(BuildConfigWrapper.inDebug())Log.d(TAG,"static DestroySip called... ");
		StoreAppSipWorker worker = StoreAppSipWorker.getInstance();
		if(worker != null)
			worker.destroySip();
	}

	private final int CHECKBOOKINGOVERTIMEPERIODSECONDS = 60;
	private final int REINITSIPSECONDS = 5*60;
	private CheckBookingStatusHandler checkBookingStatusHandler;
	private NotificationManager notificationManager;
	private ReconnectSipRunnable reconnectSipRunnable = new ReconnectSipRunnable();
	private SendUnsentOrderRunnable sendUnsentOrderRunnable = new SendUnsentOrderRunnable();
	/**
	 * -1 means no send is in flight. Otherwise it holds the _id of the queued row waiting for an
	 * ACCEPTED, TIMEOUT, SIPUSERNOTFOUND or FORBIDDEN status.
	 */
	private int nowSendingSipMsg_id = -1;

	private HandlerThread mParseDataThread = null;
	private Handler mWorkHandler = null;

	private Context mContext;
	private SharedPreferencesSettings mShared;
	private Date dLastGCMRegister;
	private DataLogger dataLogger;

	public StoreAppSipWorker(@NonNull Context context,@NonNull WorkerParameters params) {
		super(context, params);

		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "SipWorker constructor. context="+context );
		instance = this;
		mContext = context;
		mShared = new SharedPreferencesSettings(mContext);

		// Each worker has its own handler thread, and doWork quits it on exit.
		mParseDataThread = new HandlerThread(this.toString());
		mParseDataThread.start();
		mWorkHandler = new Handler(mParseDataThread.getLooper());
		dLastGCMRegister = new Date();
		// Starting at epoch 0 makes the first connectGCMwithGooglePlay call pass its 10-minute
		// gate.
		dLastGCMRegister.setTime(0);

		checkBookingStatusHandler = new CheckBookingStatusHandler();
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(mContext);
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		StoreAppConfig.InitialConfig(mContext,
				mContext.getString(R.string.network_mode), mContext.getString(R.string.sip_port),
				mContext.getString(R.string.tcp_mode), mContext.getString(R.string.productcode),
				EnumVIPSystem.Amst);
		StoreAppConfig.SaveToSharedPreferences(mContext);
		mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_KEYSTORE_FILENAME, "sip_ca_20151130");

		isCheckBookingStatus = mShared.getPreferenceValue(SharedPreferencesSettings.PK_SERVICE_START_BOOKING_FEATURE, false);
		if(BuildConfigWrapper.inDebug())Log.d(TAG, "SipWorker init. isCheckBookingStatus="+isCheckBookingStatus );

		// Registering here sends SIP status changes to update() and incoming messages to
		// messageHandler().
		AppFocused.setSipStatusObserver(this);
		AppFocused.setIncomingMessageHandler(StoreAppSipWorker.this);
	}

	/**
	 * Blocks the WorkManager thread for the life of the SIP session and returns retry so
	 * WorkManager schedules the work again. The first reload and reconnect run 10 s after start.
	 */
	@NonNull
	@Override
	public Result doWork() {

		lockedCounter = 600;
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "SipWorker doWork. lockedCounter="+lockedCounter+", this="+this+", mContext="+mContext );
		try{
			setForegroundAsync(getForegroundInfo());
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		mWorkHandler.postDelayed(new ReloadStoreInfoRunnable(), 10*1000);
		mWorkHandler.postDelayed(reconnectSipRunnable, 10 * 1000);

		// Nothing in this class lowers lockedCounter, so the loop ends only when the sleep throws,
		// for example when the thread is interrupted.
		while(lockedCounter > 0) {
			try {
				Thread.sleep(100);
			}catch (Exception e)
			{
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "SipWorker thread interrupted");
				lockedCounter = 0;
			}
		}

		// Cleanup stops the SIP client and drops every pending runnable and booking message before
		// the thread quits. instance is cleared last, so static callers still reach this worker
		// during cleanup.
		AppFocused.DestroyNISTMessengerApplet();
		mWorkHandler.removeCallbacksAndMessages(null);
		checkBookingStatusHandler.removeCallbacksAndMessages(null);
		mParseDataThread.quit();

		instance = null;
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "SipWorker do work end." );
		return Result.retry();
	}


	/**
	 * The channel id is the package name, matching createChannel, which must exist on API 26+
	 * before the notification is shown. Notification id 1 is used for the foreground notification.
	 */
	public ForegroundInfo getForegroundInfo() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
		}
		if(BuildConfigWrapper.inDebug())Log.d(TAG,"getForegroundInfo");
		String packageName = mContext.getPackageName();
		Notification notification = new NotificationCompat.Builder(mContext, packageName)
				.setOngoing(true)
				.setSmallIcon(R.drawable.app_logo)
				.setContentTitle(
						mContext.getResources().getString(R.string.background_running))
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.build();
		// Passes 1 as the notification id for the foreground notification.
		return new ForegroundInfo(1, notification);
	}

	@RequiresApi(26)
	private void createChannel() {
		String packageName = mContext.getPackageName();
		String channelName = mContext.getResources()
				.getString(R.string.background_running);
		NotificationChannel notificationChannel = new NotificationChannel(packageName,
				channelName, NotificationManager.IMPORTANCE_NONE);
		notificationChannel.setLightColor(Color.BLUE);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManager.createNotificationChannel(
				notificationChannel);
	}

	/**
	 * Runs in two steps. If the update flag is set and a URL is stored, it posts the account,
	 * device id and token, and clears the flag only on HTTP 200 with a true bResult, so a failed
	 * update is tried again on the next reconnect. Whatever that outcome, tokens are then
	 * refreshed at most once per 10 minutes; a call 4 minutes after the last refresh returns
	 * early.
	 */
	private void connectGCMwithGooglePlay(){
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "connectGCMwithGooglePlay()...");
		boolean bUpdateToken = mShared.getPreferenceValue(SharedPreferencesSettings.PK_UPDATE_GCM_TOKEN,false);
		String token = mShared.getPreferenceValue(SharedPreferencesSettings.PK_GCM_TOKEN,"");
		String sipAccount = mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT,"");
		String urlformat = mShared.getPreferenceValue(SharedPreferencesSettings.REGISTER_GCM_TOKEN_URLFORMAT,"");
		String deviceId = StoreAppUtils.getDeviceId(mContext);
		if (bUpdateToken) {
			try {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "updateToken: url=" + urlformat + ", token=" + token);
				String body = JsonGenerator.A8(sipAccount, deviceId, token);
				if (urlformat.length() > 0) {
					HttpResult result = HttpUtils.getInstance().postJson(urlformat, body);
					if (result.getCode() == HttpURLConnection.HTTP_OK) {
						OinJsonResponse response = JsonParserFactory.parseJsonResponse(mContext,(String)result.getValue());
						if (response.bResult) {
							if(BuildConfigWrapper.inDebug()) Log.d(TAG, "GCM token updated to server.");
							mShared.setPreferenceValue(SharedPreferencesSettings.PK_UPDATE_GCM_TOKEN, false);
						}else{
							if(BuildConfigWrapper.inDebug()) Log.d(TAG, "GCM token updated failed. payload=" + body);
							if(BuildConfigWrapper.inDebug()) Log.d(TAG, "GCM token updated failed. response=" + (String)result.getValue());
						}
					}
				}else {
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, "GCM token api A8 url not found..." );
				}
			} catch (Exception e) {
				if(BuildConfigWrapper.inDebug()) e.printStackTrace();
			}
		}

		Date now = new Date();
		long lastconnectdelta = now.getTime() - dLastGCMRegister.getTime();
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "connectGCMwithGooglePlay lastconnectdelta="+String.valueOf(lastconnectdelta));
		if( lastconnectdelta < TimeUnit.MINUTES.toMillis(10) )
		{
			return;
		}

		MyFirebaseMessagingService.refreshAllTokens(mContext);
		dLastGCMRegister = now;
	}

	@Override
	public void messageHandler(String message) {
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "msg from sip=" + message );
		cLastReceiveSipMessage = Calendar.getInstance();

		mWorkHandler.post(new ParseSipMsgRunnable(message));
	}

	private void triggerChecking() {
		// Sends only when no message is pending. While the delayed minute message is queued this
		// does nothing, so a new setting from CheckBookingStatus takes effect at the next minute
		// tick.
		if(!checkBookingStatusHandler.hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal()))
		{
			checkBookingStatusHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
		}
	}

	public void CheckBookingStatus(boolean isCheckBookingStatus) {
		this.isCheckBookingStatus = isCheckBookingStatus;
		if(BuildConfigWrapper.inDebug())Log.d(TAG,"CheckBookingStatus("+isCheckBookingStatus+")");
		try {
			triggerChecking();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reports SIP_FORBIDDEN to the order engine at once, and tears SIP down 1 second later on the
	 * worker thread.
	 */
	public void destroySip(){
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "destroySip called... " );
		mWorkHandler.postDelayed(new DestroySipRunnable(),1*1000);
		setOrderEngineSipStatusRunnable.setEvent(SIPStatusHandler.SIPEVENT.SIP_FORBIDDEN);
		mWorkHandler.post(setOrderEngineSipStatusRunnable);
	}

	private Calendar cLastRunForceOrderStateDone = null;

	private StoreAppCustomInfoProcessEngine dataEngine;
	private Calendar cLastReceiveSipMessage;
	private boolean isCheckBookingStatus=false;

	private int lockedCounter = 300;

	private SetOrderEngineSipStatusRunnable setOrderEngineSipStatusRunnable = new SetOrderEngineSipStatusRunnable();

	/**
	 * Status texts are matched by substring, in the order shown. ACCEPTED deletes the in-flight
	 * row and posts the next send, so the queue drains one confirmed message at a time. TIMEOUT
	 * and SIPUSERNOTFOUND only reset the id, so the row stays queued for a later send. FORBIDDEN
	 * also forces a reconnect with the receive time cleared.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		if(BuildConfigWrapper.inDebug())Log.d(TAG,"update called... data="+arg1.toString());

		if(arg0 instanceof MessengerManager && arg1 instanceof SipMsgStatus) {
			SipMsgStatus sipMsgStatus = (SipMsgStatus) arg1;
			String strMessage = sipMsgStatus.getMessage();
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "update msg body=" + strMessage);
			if (strMessage.contains("ACCEPTED!")) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "message send ok. dest=" + sipMsgStatus.getSender());
				setOrderEngineSipStatusRunnable.setEvent(SIPStatusHandler.SIPEVENT.SIP_CONFIRMED);
				mWorkHandler.post(setOrderEngineSipStatusRunnable);
				if(nowSendingSipMsg_id >= 0)
				{
					StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME),
							StoreAppSipQueueTable.eColumns._id.name() + " =? ", new String[]{String.valueOf(nowSendingSipMsg_id)});
					nowSendingSipMsg_id = -1;
					mWorkHandler.post(sendUnsentOrderRunnable);
				}
			} else if (strMessage.contains("TIMEOUT!")) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "message timeout " + sipMsgStatus.getSender());
				setOrderEngineSipStatusRunnable.setEvent(SIPStatusHandler.SIPEVENT.SIP_TIMEOUT);
				mWorkHandler.post(setOrderEngineSipStatusRunnable);
				nowSendingSipMsg_id = -1;
			} else if (strMessage.contains("SIPUSERNOTFOUND!")) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "SIPUSERNOTFOUND: " + sipMsgStatus.getSender());
				setOrderEngineSipStatusRunnable.setEvent(SIPStatusHandler.SIPEVENT.SIP_USERNOTFOUND);
				mWorkHandler.post(setOrderEngineSipStatusRunnable);
				nowSendingSipMsg_id = -1;
			}else if (strMessage.contains("FORBIDDEN!")) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "FORBIDDEN: " + sipMsgStatus.getSender());
				setOrderEngineSipStatusRunnable.setEvent(SIPStatusHandler.SIPEVENT.SIP_FORBIDDEN);
				mWorkHandler.post(setOrderEngineSipStatusRunnable);
				forceReconnectSip(true);
				nowSendingSipMsg_id = -1;
			}
		}

		if(arg0 instanceof MessengerManager && arg1 instanceof RegisterStatus) {
			String strMessage = ((RegisterStatus) arg1).getStatus();
			// Only a status containing "Registered.DateTime=" is handled; the text after the
			// marker is parsed as an RFC 1123 style date in US locale.
			String[] parts = strMessage.split("Registered.DateTime=");

			if(BuildConfigWrapper.inDebug())  Log.d(TAG, "update Reg. Status: " + strMessage);

			if(parts.length > 1) {
				String strDate = parts[1];
				SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

				Date sipServerDate = null;
				Date androidDate = null;

				sipServerDate = new Date();
				try {
					androidDate = dateFormat.parse(strDate);
					// The delta is the parsed server time minus local now, so it is positive when
					// the server clock runs ahead: a parsed 12:00:10 against a local 12:00:00
					// gives +10000 ms.
					StoreAppConfig.lSipServerTimeDelta = androidDate.getTime() - sipServerDate.getTime();

					triggerChecking();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// These steps run even when the date fails to parse. Any in-flight id is dropped,
				// the queue is resent from its first row, and the receive time is refreshed, so
				// the next reconnect waits another 5 minutes.
				nowSendingSipMsg_id = -1;
				setOrderEngineSipStatusRunnable.setEvent(SIPStatusHandler.SIPEVENT.SIP_REGISTERED);
				mWorkHandler.post(setOrderEngineSipStatusRunnable);
				mWorkHandler.post(sendUnsentOrderRunnable);
				cLastReceiveSipMessage = Calendar.getInstance();
			}
		}

	}

	/**
	 * A force-logout response clears registration data, opens ForceLogoutActivity and ends the
	 * process 10 seconds later; CI test mode skips all of it. Otherwise a zero iTotalOrder means
	 * individually pushed orders and a positive one means a sync batch. The change-log insert and
	 * progress broadcast run for every non-logout response, including store-info updates.
	 */
	private void parseJson(String message)
	{
		try
		{
			OinJsonResponse oinJsonResponse = JsonParserFactory.parseJsonResponse(mContext,message);
			StoreAppGeneralUserInfo myInfo = StoreAppUtils.getMyUserInfo(mContext);
			if(oinJsonResponse.forceLogout)
			{
				if(StoreAppConfig.inCITestMode) return;
				SharedPreferencesSettings.clearAllRegisterRelatedData(mContext);
				mWorkHandler.postDelayed(new LogoutRunnable(),10*1000);
				Intent forceLogoutIntent = new Intent(mContext, ForceLogoutActivity.class);
				forceLogoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				forceLogoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(forceLogoutIntent);
				return;
			}

			if(oinJsonResponse.storeInfoUpdate != null)
			{

			}
			else if(oinJsonResponse.iTotalOrder == 0)
			{
				for(StoreAppOrder order : oinJsonResponse.alOrder)
				{
					// Despite its name, dataIntegrity becomes true when any required field is
					// missing, and such orders are skipped.
					boolean dataIntegrity = false;
					if(order.orderId.length() == 0)
					{
						dataIntegrity = true;
					}

					if(order.mOrderFrom == null)
					{
						dataIntegrity = true;
					}

					if(order.mReceiver == null)
					{
						dataIntegrity = true;
					}

					if(order.cDueDate == null)
					{
						dataIntegrity = true;
					}

					if(!dataIntegrity)
					{
						// A negative sender id is replaced by a copy of the receiver marked
						// ORDERFROM, with its id negated if positive: a receiver id of 42 becomes
						// -42.
						if(order.mOrderFrom.iServerDbId < 0)
						{
							order.mOrderFrom = order.mReceiver.clone();
							if(order.mOrderFrom.iServerDbId>0)order.mOrderFrom.iServerDbId = -order.mOrderFrom.iServerDbId;
							order.mOrderFrom.eType = EnumContactType.ORDERFROM;
						}
						else if(order.mOrderFrom.iServerDbId == myInfo.iServerDbId)
						{
							order.mOrderFrom._id = 0;
						}

						// needLog is false only when the sender's account is non-empty and equals
						// this device's account, ignoring case.
						boolean needLog = true;
						if(order.mOrderFrom.strNowUsingSipAccount.length() == 0
								|| !order.mOrderFrom.strNowUsingSipAccount.equalsIgnoreCase(myInfo.strNowUsingSipAccount))
							needLog = true;
						else
							needLog = false;
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "needLog=" + needLog + ", order.mOrderFrom.strNowUsingSipAccount=" + order.mOrderFrom.strNowUsingSipAccount + ", myInfo.strNowUsingSipAccount=" + myInfo.strNowUsingSipAccount);
						StoreAppDBUtils.insertOrderDB(mContext, order, needLog);
					}
					else{
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "get order from sip but data integrity failed");
					}
				}
			}
			else{
				for(StoreAppOrder order : oinJsonResponse.alOrder)
				{
					// A sender id of 0 gets the name from R.string.deviceorsystem.
					if(order.mOrderFrom.iServerDbId == 0) order.mOrderFrom.strName = mContext.getString(R.string.deviceorsystem);
				}
				StoreAppDBUtils.InsertOinOrderSync(mContext, oinJsonResponse.alOrder);

				if(BuildConfigWrapper.inDebug())Log.d(TAG,"oinJsonResponse.iTotalOrder="+oinJsonResponse.iTotalOrder+", oinJsonResponse.iLatestOrderIndex="+oinJsonResponse.iLatestOrderIndex);
				// iLatestOrderIndex counts from 0, so with 50 orders index 49 ends the sync:
				// syncing is switched off and duplicate orders are cleared.
				if(oinJsonResponse.iTotalOrder > 0 && oinJsonResponse.iLatestOrderIndex >= oinJsonResponse.iTotalOrder - 1)
				{
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNCING, false);
					StoreAppDBUtils.clearDuplicateOrder();
				}
			}

			StoreAppDBUtils.BulkInsertOrderChangeLog(oinJsonResponse.alLog);

			// Broadcasts sync progress only for batches, as total and latest index.
			if(oinJsonResponse.iTotalOrder > 0)
			{
				Bundle b = new Bundle();
				b.putInt("totalorder", oinJsonResponse.iTotalOrder);
				b.putInt("counter", oinJsonResponse.iLatestOrderIndex);
				AmstUtils.BroadcastMessage(mContext, StoreAppReceiver.ORDERSYNC, b);
			}
		}catch (Exception e)
		{
			if(BuildConfigWrapper.inDebug()) e.printStackTrace();
		}
	}


}
