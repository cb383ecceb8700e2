/*
 * Forwards broadcasts carrying the package-specific stock-count action to a Handler, as a message
 * that carries the intent's extras. The action string is static and is filled from the package
 * name by the first constructor call, so every instance matches the same action.
 */
package com.fendevan.storeapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;

public class DataEngineBroadcastReceiver extends BroadcastReceiver {
    Handler outerHandler;
    public static String BROADCAST_GETSTOCKCOUNT="";

    public DataEngineBroadcastReceiver(Context context,Handler handler){
        outerHandler = handler;
        if( BROADCAST_GETSTOCKCOUNT.length()==0 ){
            BROADCAST_GETSTOCKCOUNT = context.getPackageName()+".GET_STOCKCOUNT";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast with a null action throws a NullPointerException here, which the catch
            // below absorbs, so such broadcasts are dropped.
            if (intent.getAction().equals(BROADCAST_GETSTOCKCOUNT)) {
                if( BuildConfigWrapper.inDebug() ) Log.d("jeff", "DataEngineBroadcastReceiver -- >get Posstock");
                if( outerHandler!=null ){
                    Message msg = Message.obtain();
                    msg.what= EnumProcessMessages.BROADCAST_RECEIVED.ordinal();
                    msg.setData(intent.getExtras());
                    outerHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
