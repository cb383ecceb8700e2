/*
 * Sets up process-wide state when the app starts: a static main-screen class that other code reads
 * and overwrites, and the context that onCreate hands to StoreAppSipWorker before any activity of
 * the app is created.
 */
package com.fendevan.storeapp;

import android.app.Application;

import com.fendevan.storeapp.services.StoreAppSipWorker;

/**
 * The application named in the manifest. It keeps the class of the current main screen, which
 * the "back to list" paths start with CLEAR_TOP | SINGLE_TOP, and hands the application context
 * to the SIP worker so forceReconnectSip can reach WorkManager before any worker has run.
 */
public class MyApplication extends Application {

    /**
     * The main screen that the fragment hosts return to. StoreManagerBookingFragmentActivity and
     * StoreAppGrandInterfaceFragmentActivity set themselves here in onStart; until one of them
     * has been shown, the booking list host is used.
     */
    public static Class<?> MainActivityClass = StoreManagerBookingFragmentActivity.class;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application context is passed, so the worker never holds an activity that may be
        // destroyed.
        StoreAppSipWorker.setContext(this);
    }
}
