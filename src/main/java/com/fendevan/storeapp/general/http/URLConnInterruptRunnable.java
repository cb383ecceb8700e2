/*
 * Watchdog meant to run on its own thread: it sleeps for a timeout, then disconnects the HTTP or
 * HTTPS connection it was given. Interrupting the watchdog's thread before the timeout ends the
 * sleep and leaves the connection untouched.
 */
package com.fendevan.storeapp.general.http;

import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class URLConnInterruptRunnable implements Runnable {

    private Thread parent;
    private HttpURLConnection httpcon;
    private HttpsURLConnection httpscon;

    private int iTimeoutMsec;

    public URLConnInterruptRunnable(Thread parent, HttpURLConnection httpcon, int iTimeoutMsec) {
        this.parent = parent;
        this.httpcon = httpcon;
        this.iTimeoutMsec = iTimeoutMsec;
        // A timeout below 1 ms, including zero or negative values, is replaced by 1000 ms.
        if(iTimeoutMsec < 1) {
            this.iTimeoutMsec = 1000;
        }
    }

    public URLConnInterruptRunnable(Thread parent, HttpsURLConnection httpscon, int iTimeoutMsec) {
        this.parent = parent;
        this.httpscon = httpscon;
        this.iTimeoutMsec = iTimeoutMsec;
        if(iTimeoutMsec < 1) {
            this.iTimeoutMsec = 1000;
        }
    }

    @Override
    public void run() {
        try {
            if (BuildConfigWrapper.inDebug()) {
                Log.d("Orin", "enter URLConnInterruptRunnable");
            }
            Thread.sleep(iTimeoutMsec);
            // Each constructor sets only one of the two connections, so at most one disconnect
            // runs.
            if (null != httpcon)
                httpcon.disconnect();
            if (null != httpscon)
                httpscon.disconnect();

            if (BuildConfigWrapper.inDebug()) {
                Log.d("Orin", "Timer thread closed connection held by parent, exiting");
            }
        }
        catch (InterruptedException e) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d("Orin", "URLConnInterruptRunnable interrupted.");
            }
        }
    }
}
