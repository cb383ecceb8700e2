/*
 * Runs as a sticky background service that loads settings and sets IS_START_SERVICE when a SIP
 * account is stored. onCreate publishes the instance in a static field, relaxes the main-thread
 * StrictMode policy and calls start(). Each later start request reruns start() after a short,
 * coalesced delay. forceReconnectSip schedules the SIP worker through WorkManager, and
 * stopSIPService or onDestroy clear the flag.
 */
package com.fendevan.storeapp.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;

public class StoreAppService extends Service {
    private static final String TAG = StoreAppService.class.getSimpleName();

    private DelayStartHandler delayStartHandler;

    /**
     * Set by start() when a SIP account is stored and cleared only by stopAll(); start() never
     * sets it back to false.
     */
    public static boolean IS_START_SERVICE = false;
    private String strUserSipAccount = "";
    private boolean isCheckOrderExpiration = false;

    private SharedPreferencesSettings mShared;
    private Context mContext;
    private ContentResolver resolver;

    /**
     * Set in onCreate so static callers can reach the service; it stays null until the first
     * onCreate.
     */
    private static StoreAppService instance;

    private IntentFilter connectivityFilter = null;

    private ConnectionLiveData connectionLiveData=null;

    private boolean bCustomerBookingFeature = false;

    private String strAppDownloadUrl = "";

    private final int CHECKBOOKINGOVERTIMEPERIODSECONDS=60;
    private final int CHECKBOOKINGOVERTIMETHRESHOLDMINUTES=15;
    private final int CHECKNOTAPPEAREDOVERTIMETHRESHOLDMINUTES=10;

    public StoreAppService() {
        super();
    }

    public static StoreAppService getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if( BuildConfigWrapper.inDebug() )Log.d(TAG, "service oncreate");
        // permitAll lets disk and network work run on the main thread without StrictMode
        // violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        instance = this;
        mContext = this;
        resolver = getContentResolver();

        mShared = new SharedPreferencesSettings(mContext);
        // The feature is on only when the string resource is exactly the lowercase string "true".
        bCustomerBookingFeature = "true".equals(getString(R.string.function_customerbooking_feature));

        start();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag,
                               int startId) {
        super.onStartCommand(intent, flag, startId);
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "onStartCommand intent=" + (intent != null ? intent.getAction() : null));

        if(delayStartHandler==null){
            delayStartHandler = new StoreAppService.DelayStartHandler();
        }
        // Delay start() slightly; further requests within the delay are coalesced by the handler.
        delayStartHandler.sendEmptyMessageDelayed(0, 200);

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again with a null intent, which is why the log line above checks for
        // null.
        return START_STICKY;
    }

    private class DelayStartHandler extends Handler{

        public DelayStartHandler(){
            // Bound to the main looper, so start() runs on the main thread whichever thread
            // created the handler.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (BuildConfigWrapper.inDebug())Log.d(TAG, "DelayStartHandler handleMessage");
            // Example: three start requests 50 ms apart queue three messages due at 200, 250 and
            // 300 ms; the first clears the other two, so start() runs once.
            this.removeCallbacksAndMessages(null);
            start();
        }
    }

    private void start() {
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "StoreAppService start()...");

        // Created once per service instance and reused by later start() calls.
        if(connectionLiveData==null){
            connectionLiveData= new ConnectionLiveData(mContext);
        }

        strUserSipAccount = mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "");
        // An empty account leaves the flag as it was.
        if(strUserSipAccount.length() > 0) {
            IS_START_SERVICE = true;
        }

    }

    public void forceReconnectSip(boolean blnInitialSync){
        if (BuildConfigWrapper.inDebug()){
            Log.d(TAG, "forceReconnectSip worker method");
        }

        WorkManager workManager = WorkManager.getInstance(mContext);
        OneTimeWorkRequest workRequest= new OneTimeWorkRequest.Builder(StoreAppSipWorker.class).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build();

        if (BuildConfigWrapper.inDebug()){
            Log.d(TAG, "forceReconnectSip keep worker");
        }
        // KEEP drops this request when work named sipService is already pending or running; the
        // expedited request falls back to normal work once the expedited quota is used up.
        workManager.beginUniqueWork("sipService", ExistingWorkPolicy.KEEP, workRequest).enqueue();

        // Runs whether or not WorkManager kept the new request.
        StoreAppSipWorker.forceReconnectSip(blnInitialSync);
    }

    @Override
    public void onDestroy() {
        stopAll();

        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "onDestroy()");

        super.onDestroy();
    }

    private void stopAll(){
        IS_START_SERVICE = false;
    }

    /**
     * Static entry point; it does nothing before the first onCreate, while instance is still null.
     */
    public static void stopSIPService(){
        if(StoreAppService.instance != null){
            StoreAppService.instance.stopAll();
        }
    }

}
