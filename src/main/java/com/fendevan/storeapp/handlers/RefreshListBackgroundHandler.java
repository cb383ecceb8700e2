/*
 * Sets the background colour of a root view from an Integer carried in a message. Codes 2, 3 and 4
 * pick the yellow, red and multi-table colours. Any other value, a null object or one that is not
 * an Integer falls back to the booking-info background. Each handled message first drops every
 * other queued message and callback.
 */
package com.fendevan.storeapp.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.R;

public class RefreshListBackgroundHandler extends Handler {
    private Context context;
    private View root;

    /**
     * No looper is passed, so the handler uses the looper of the thread that creates it; that
     * thread must have one.
     */
    public RefreshListBackgroundHandler(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Dropping all pending messages and callbacks means a delayed colour change queued earlier
        // cannot overwrite this one afterwards.
        removeCallbacksAndMessages(null);

        if (msg.obj instanceof Integer) {
            switch ((int) msg.obj) {
                case 2: // 黃色
                    root.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_coinyellow));
                    break;
                case 3:
                    // 紅色
                    root.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_coinred));
                    break;
                case 4:
                    root.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_gi_onlymultitableorder));
                    break;
                default:
                    root.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_bookinginfo_bg));
                    break;
            }
        }
        else {
            root.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_bookinginfo_bg));
        }
    }
}
