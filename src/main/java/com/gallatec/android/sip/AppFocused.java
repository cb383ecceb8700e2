/*
 * Holds app-wide static state for the SIP side: the focused activity and a context, a
 * ContentResolver cached from that activity, the current NISTMessengerApplet, the registration
 * status text, activity classes, the incoming message handler and a status Observer.
 * initNistMessengerApplet and DestroyNISTMessengerApplet manage the applet so that at most one is
 * held at a time.
 */
package com.gallatec.android.sip;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import gov.nist.applet.phone.ua.gui.NISTMessengerApplet;

import java.util.Observer;

public class AppFocused {

    static private Activity currentFocused = null;
    static private Context mContext = null;

    static private Observer sipStatusObserver;

    static public void setCurrentFocused(Activity ctx) {
        currentFocused = ctx;
    }
    static public void setCurrentContext(Context ctx) {
        mContext = ctx;
    }
    static public Context getCurrentContext( ) {
        return mContext;
    }

    static private String TAG = "AppFocused";
    static private ContentResolver cr = null;

    static private NISTMessengerApplet mNistMessengerApplet = null;


    static public void initNistMessengerApplet()
    {
        if(inDebug) Log.d(TAG, "initNistMessengerApplet");

        // Any previous applet is destroyed first, which blocks this thread for five seconds when
        // one exists.
        DestroyNISTMessengerApplet();

        NISTMessengerApplet tmp = new NISTMessengerApplet();

        // A new applet is kept only when its configuration loaded; otherwise
        // getNistMessengerApplet returns null.
        if (tmp.configuration != null)
            mNistMessengerApplet = tmp;
        else
            mNistMessengerApplet = null;

    }

    static public Activity getCurrentFocused() {

        return currentFocused;
    }

    static public ContentResolver getContentResolver() {
        // Taken from the focused activity on the first call that has one, then cached; later focus
        // changes don't replace it, and it stays null until an activity is set.
        if(cr == null && currentFocused != null){
            cr = currentFocused.getContentResolver();
        }
        return cr;
    }

    static public NISTMessengerApplet getNistMessengerApplet() {

        return mNistMessengerApplet;
    }

    static public void DestroyNISTMessengerApplet()
    {
        NISTMessengerApplet tmp = mNistMessengerApplet;

        if(inDebug) Log.d(TAG, "DestroyNISTMessengerApplet");

        if(tmp !=null) {

            // Cleared before destroy, so callers see no applet during the teardown and the pause
            // that follows it.
            mNistMessengerApplet=null;

            if(inDebug) Log.d(TAG, "DestroyNISTMessengerApplet tmp.destroy");

            tmp.destroy();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else{
            if(inDebug) Log.d(TAG, "no previous existing applet.");
        }

    }


    static private String logStatus = "";

    static public void setRegStatus(String status) { logStatus = status; }

    static public boolean getRegStatus() {
        boolean bRet = false;

        // Registered only when the last status text contains "Login as"; the empty starting value
        // counts as not registered.
        if (logStatus.contains("Login as")) bRet = true;
        return bRet;
    }


    private static Class<?> dialerActivityClass;
    public static void setDialerActivityClass(Class<?> dialerActivityClass) {
        AppFocused.dialerActivityClass = dialerActivityClass;
    }
    public static Class<?> getDialerActivityClass() {
        return AppFocused.dialerActivityClass;
    }

    private static Class<?> incomingActivityClass;
    public static void setIncomingActivityClass(Class<?> incomingActivityClass) {
        AppFocused.incomingActivityClass = incomingActivityClass;
    }
    public static Class<?> getIncomingActivityClass() {
        return AppFocused.incomingActivityClass;
    }

    /**
     * Gates the debug logging here and in AudioRecord2; it is false until assigned.
     */
    public static boolean inDebug;

    private static incomingMessageInterface incomingMessage;
    public static void setIncomingMessageHandler(incomingMessageInterface _incomingMessage){
        incomingMessage = _incomingMessage;
    }
    public static incomingMessageInterface getIncomingMessageHandler(){
        return incomingMessage;
    }


    public static void setSipStatusObserver(Observer observer) {
        sipStatusObserver = observer;
    }

    public static Observer getSipStatusObserver() {
        return sipStatusObserver;
    }

    private static int CAKEY_RESOURCE;
}
