/*
 * Recreates the SIP messenger applet when a Wi-Fi supplicant state broadcast reports a completed
 * connection while the active network has a usable transport. It also stores the receiver's
 * context in AppFocused if none is held yet.
 */
package com.gallatec.android.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WiFiStateChangeReceiver extends BroadcastReceiver {
    public WiFiStateChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = conMan.getActiveNetwork();
        boolean hasNoWiFi = true;
        if (activeNetwork != null) {
            Log.d("NetCheck", "conMan.getActiveNetwork()=" + activeNetwork.toString());
            NetworkCapabilities networkCapabilities = conMan.getNetworkCapabilities(activeNetwork);
            // Wi-Fi, cellular, Ethernet and Bluetooth all count, so hasNoWiFi ends false for any
            // of them, not only for Wi-Fi.
            if (
                    (networkCapabilities != null) && (
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    )) {
                hasNoWiFi = false;
            }
        }
        if (hasNoWiFi == false) {
            // The extra is read only on this path; if the intent lacks it, the state is null and
            // nothing happens.
            SupplicantState sup_state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (sup_state == SupplicantState.COMPLETED) {
                Log.i("WifiWatch", "Wifi Connected");
                // Recreate the NISTMessengerApplet whenever the Wi-Fi connection completes
                AppFocused.initNistMessengerApplet();
                // Runs after initNistMessengerApplet, which can block for five seconds when an old
                // applet exists; the first stored context is kept, and this one fills the slot
                // only when it is empty.
                if (AppFocused.getCurrentContext()==null)
                    AppFocused.setCurrentContext(  context);
            }
        }
    }
}
