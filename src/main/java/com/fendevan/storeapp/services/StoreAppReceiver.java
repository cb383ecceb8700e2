/*
 * Receives the app's broadcasts and dispatches on the action name, compared case-insensitively.
 * Boot actions force a SIP reconnect with initial sync, and the unsent-order action resends queued
 * orders. The other app actions reset a booking-state counter, cancel a notification, or show or
 * switch a store-specific toast. SMS broadcasts are only logged, and actions it does not recognise
 * are ignored.
 */
package com.fendevan.storeapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;

public class StoreAppReceiver extends BroadcastReceiver {
    private static final String TAG = StoreAppReceiver.class.getSimpleName();
    /**
     * Action and extra-key names are public so that senders can build intents this receiver
     * matches.
     */
    public static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static String STOREAPP_SERVICE = "STOREAPP_SERVICE";
    public static String BOOT_TOGO_APP = "BOOT_TOGO_APP";
    public static String RECEIVER_CLEAR_BOOKING_STATUS = "RECEIVER_CLEAR_BOOKING_STATUS";
    public static String RECEIVER_CLEAR_NOTIFICATION_WITH_ID = "RECEIVER_CLEAR_NOTIFICATION_WITH_ID";
    public static String ORDERSYNC = "ORDERSYNC";
    public static String GROUPORDERISSUED = "GROUPORDERISSUED";
    public static String RECEIVER_BACK_TO_HOME_PAGE ="RECEIVER_BACK_TO_HOME_PAGE";
    public static String RECEIVER_VIP_UPDATE ="RECEIVER_VIP_UPDATE";
    public static String BOOKINGEXPIRED ="BOOKINGEXPIRED";
    public static String SHOWERICSTYLETOAST ="SHOWERICSTYLETOAST";
    public static String SHOWERICSTYLETOASTSWITCH ="SHOWERICSTYLETOASTSWITCH";
    public static String BUNDLEKEY_TITLE ="BUNDLEKEY_TITLE";
    public static String BUNDLEKEY_STOREID ="BUNDLEKEY_STOREID";
    public static String BUNDLEKEY_ENABLED ="BUNDLEKEY_ENABLED";
    /**
     * Process-wide switch set by SHOWERICSTYLETOASTSWITCH; being static, it is shared by every
     * receiver instance and goes back to true when the process restarts.
     */
    private static boolean ISSHOWTOASTENABLED=true;
    private SharedPreferencesSettings mShared = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "get broadcast:" + intent.getAction());
        }
        // Created on first use because the Context only becomes available in onReceive.
        if(mShared == null) {
            mShared = new SharedPreferencesSettings(context);
        }
        if( BOOT_TOGO_APP.equalsIgnoreCase(intent.getAction()) ){

            StoreAppSipWorker.forceReconnectSip(true);
        }else if( BOOT_COMPLETED.equalsIgnoreCase(intent.getAction()) ){
            StoreAppSipWorker.forceReconnectSip(true);
        }else if( "SENDUNSENTORDERINTENTFILTER".equalsIgnoreCase(intent.getAction()) ){
            // StoreAppOrderProcessEngine broadcasts this after it queues an order for orderproxy.
            StoreAppSipWorker.SendUnsentOrder();
        }else if (SMS_RECEIVED.equalsIgnoreCase(intent.getAction())) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "GET_SMS");
            }
        }else if(RECEIVER_CLEAR_BOOKING_STATUS.equalsIgnoreCase(intent.getAction())){
            Bundle extras = intent.getExtras();
            if (extras != null) {
                EnumBookingStateFilter[] filterStates = EnumBookingStateFilter.values();
                // The filter arrives as the enum's ordinal, keyed by the enum class name; a
                // missing extra reads as 0, the first constant.
                int iFilterIndex = extras.getInt(EnumBookingStateFilter.class.getName(), 0);
                // Out-of-range ordinals such as -1 or values().length end the broadcast here
                // instead of throwing ArrayIndexOutOfBoundsException.
                if (iFilterIndex < 0 || iFilterIndex >= filterStates.length) {
                    return;
                }
                EnumBookingStateFilter oFilterState = filterStates[iFilterIndex];
                // NONE leaves the counts untouched; any other state has its modified count set to
                // 0.
                if(oFilterState != EnumBookingStateFilter.NONE) {
                    StoreAppDBUtils.updateOrderModifiedCount(oFilterState, 0);
                }
            }
        }else if(RECEIVER_CLEAR_NOTIFICATION_WITH_ID.equalsIgnoreCase(intent.getAction())){
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int iNotificationID = extras.getInt("id", 0);
                // A missing id reads as 0 and, like negative ids, cancels nothing.
                if(iNotificationID > 0){
                    AmstUtils.cancelNotification(context, iNotificationID);
                }
            }
        }else if(SHOWERICSTYLETOAST.equalsIgnoreCase(intent.getAction())){
            Bundle extras = intent.getExtras();
            if (extras != null && ISSHOWTOASTENABLED) {
                String title=extras.getString(BUNDLEKEY_TITLE,"");
                String storeId=extras.getString(BUNDLEKEY_STOREID,"");
                String prefStoreId=mShared.getPreferenceValue(SharedPreferencesSettings.PK_CHOSENSTOREID,"");
                // An empty store id shows the toast for any store; otherwise it must match the
                // chosen store, so "12" against a chosen "12" shows and "12" against "7" is
                // suppressed.
                if(storeId.length()==0||storeId.equalsIgnoreCase(prefStoreId)){
                    AmstUtils.showEricStyleToast(context, title);
                }
            }
        }else if(SHOWERICSTYLETOASTSWITCH.equalsIgnoreCase(intent.getAction())){
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing flag re-enables toasts, since the default here is true.
                ISSHOWTOASTENABLED= extras.getBoolean(BUNDLEKEY_ENABLED,true);
            }
        }
    }

    /**
     * Starts this package's service by the STOREAPP_SERVICE action. setPackage makes the intent
     * explicit, as startService requires on current Android versions, and a failure to start is
     * only printed.
     */
    private void startService(Context context){
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "startService");
        }

        Intent local_service = new Intent();
        local_service.setPackage(context.getPackageName());
        local_service.setAction(STOREAPP_SERVICE);
        try {
            context.startService(local_service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
