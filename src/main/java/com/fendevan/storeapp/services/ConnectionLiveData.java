/*
 * Reports network connectivity to observers as a LiveData boolean. When it becomes active,
 * updateConnection takes a one-off reading of the active network. It then registers a
 * default-network callback that posts true once that network has both internet and validated
 * capabilities, and false when it is lost. onInactive unregisters that callback. The shared
 * lastStatus flag holds the last posted value, so every path that posts (the alternative callback
 * and the broadcast receiver included) posts only on a change.
 */
package com.fendevan.storeapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.fendevan.storeapp.general.BuildConfigWrapper;

public class ConnectionLiveData extends LiveData<Boolean> {
    private static final String TAG = ConnectionLiveData.class.getSimpleName();
    /**
     * Matches networks with any of cellular, Wi-Fi, Ethernet or Bluetooth transport; only the two
     * registerNetworkCallback helpers use it.
     */
    private NetworkRequest networkRequest;
    private ConnectivityManager connectivityManager;
    /**
     * Holds whichever callback a getConnectivity...Callback method built last, because each of
     * them assigns this field as a side effect; onInactive unregisters exactly that instance.
     */
    private ConnectivityManager.NetworkCallback connectivityManagerCallback;
    private Context context;
    /**
     * Starts false, so a device that is offline from the start posts nothing at first, and
     * observers get no value until a connection is seen.
     */
    private boolean lastStatus = false;

    public ConnectionLiveData(Context context) {
        this.context=context;
        connectivityManager=((ConnectivityManager) this.context.getSystemService( Context.CONNECTIVITY_SERVICE));
        networkRequest= new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH).build();

    }


    @Override
    protected void onActive() {
        super.onActive();
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "onActive()");
        }
        // Reads the current state before the callback is registered, so a device that is already
        // connected is reported without waiting for a callback.
        updateConnection();
        // A new callback is built on every activation and lands in connectivityManagerCallback
        // through the getter, which is what lets onInactive unregister the same object.
        connectivityManagerCallback =getConnectivityMarshmallowManagerCallback();
        connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "onInactive()");
        }
        // Covers onInactive running while the field is still null, so there is nothing to
        // unregister.
        if (connectivityManagerCallback != null) {
            connectivityManager.unregisterNetworkCallback(connectivityManagerCallback);
        }
    }

    private void lollipopNetworkAvailableRequest() {
        connectivityManager.registerNetworkCallback(networkRequest, getConnectivityLollipopManagerCallback());
    }

    private void marshmallowNetworkAvailableRequest() {
        connectivityManager.registerNetworkCallback(networkRequest, getConnectivityMarshmallowManagerCallback());
    }

    private ConnectivityManager.NetworkCallback getConnectivityLollipopManagerCallback() {
        // Posts true when any matching network becomes available and false on a loss, without
        // checking validation; lastStatus suppresses repeated posts.
        return connectivityManagerCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if(!lastStatus){
                    lastStatus=true;
                    postValue(true);
                }
            }

            @Override
            public void onLost(Network network) {
                if(lastStatus){
                    lastStatus=false;
                    postValue(false);
                }
            }
        };
    }

    private ConnectivityManager.NetworkCallback getConnectivityMarshmallowManagerCallback() {
        return connectivityManagerCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                if(BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "NetworkCapabilities.NET_CAPABILITY_INTERNET=" + networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
                    Log.d(TAG, "NetworkCapabilities.NET_CAPABILITY_VALIDATED=" + networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
                }
                    // Both capabilities are required, so a network that is not yet validated does
                    // not count as connected. Capability updates that lack them never post false;
                    // only onLost does.
                    if (( networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) && !lastStatus) {
                        lastStatus = true;
                        postValue(true);
                    }
            }

            @Override
            public void onLost(Network network) {
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "Network onLost.");
                }
                if (lastStatus) {
                    lastStatus = false;
                    postValue(false);
                }
            }
        };
    }

    private void updateConnection(){
        Network activeNetwork=connectivityManager.getActiveNetwork();
        boolean netStatus=false;
        if(activeNetwork!=null){
            NetworkCapabilities networkCapabilities=connectivityManager.getNetworkCapabilities(activeNetwork);
            // Unlike the callback, this checks only the transport type, not internet or validated
            // capabilities; a null capabilities result counts as offline.
            netStatus = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        }
        // Example: active Wi-Fi with lastStatus false gives netStatus true and posts true, while a
        // second call on the same network posts nothing.
        if(netStatus!=lastStatus) {
            lastStatus = netStatus;
            postValue(netStatus);
        }
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "updateConnection netStatus=" + netStatus);
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "networkReceiver triggered="+intent.getAction());
            }
            updateConnection();
        }
    };
}
