/*
 * Keeps the Firebase messaging token in shared preferences and reacts to incoming push messages.
 * New tokens arrive through onNewToken, while refreshAllTokens fetches the current one
 * asynchronously. Both paths end in refreshToken, which stores a token only when it differs from
 * the stored one and then sets PK_UPDATE_GCM_TOKEN to true. Every received message, whatever its
 * payload, triggers a SIP reconnect without initial sync; the payloads themselves are only logged.
 */
package com.fendevan.storeapp.services;

import android.content.Context;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private static SharedPreferencesSettings mShared;

    @Override
    public void onNewToken(String refreshedToken) {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "Refreshed token: " + refreshedToken);
        }
        // With a null application context the token is not stored.
        Context ctx=this.getApplicationContext();
        if(ctx!=null) {
            refreshToken(ctx, refreshedToken);
        }
    }

    public static void refreshAllTokens(Context ctx) {
        // No FirebaseApp (no google-services configuration in this build): no instance, no token.
        FirebaseMessaging firebaseInstance=FirebaseApp.getApps(ctx).isEmpty() ? null : FirebaseMessaging.getInstance();
        if(firebaseInstance!=null) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "Calling refreshAllTokens()");
            }
            // The listener runs later, after refreshAllTokens has returned; a failed fetch leaves
            // the stored token unchanged.
            firebaseInstance.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    refreshToken(ctx, task.getResult());
                }else{
                    if (BuildConfigWrapper.inDebug()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                    }
                }
                }
            });
        }
    }

    /**
     * Static so that the instance callback and the static refresh path can share it; it rebuilds
     * the static mShared on each call.
     */
    private static void refreshToken(Context ctx, String refreshedToken) {
        try {
            mShared = new SharedPreferencesSettings(ctx);
            String oldToken=mShared.getPreferenceValue(SharedPreferencesSettings.PK_GCM_TOKEN, "");
            mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "");
            String urlFormat = mShared.getPreferenceValue(SharedPreferencesSettings.REGISTER_GCM_TOKEN_URLFORMAT, "");
            StoreAppUtils.getDeviceId(ctx);
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "refreshToken: url=" + urlFormat + ", token=" + refreshedToken);
            }
            // With no token stored yet, the default read is empty, so the first non-empty token is
            // always stored and flagged; a token equal to the stored one, ignoring case, writes
            // nothing.
            if(!oldToken.equalsIgnoreCase(refreshedToken)) {
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "refreshToken: url=" + urlFormat + ", token=" + refreshedToken);
                }
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_GCM_TOKEN, refreshedToken);
                mShared.setPreferenceValue(SharedPreferencesSettings.PK_UPDATE_GCM_TOKEN, true);
            }
        } catch (Exception e){
            // Any exception in reading or writing preferences is swallowed, and its trace is
            // printed only in debug builds.
            if (BuildConfigWrapper.inDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            }
        }

        // Runs for every message, data or notification alike, before the notification payload is
        // checked.
        StoreAppSipWorker.forceReconnectSip(false);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }
    }
}
