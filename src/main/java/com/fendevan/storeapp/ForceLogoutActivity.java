/*
 * Shows one warning dialog whose button finishes the activity. onDestroy dismisses the dialog if
 * it is still showing, so its window does not outlive the activity that owns it.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Bundle;

import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.ToGoPopHintDialog;

/**
 * Started by StoreAppSipWorker (NEW_TASK | CLEAR_TASK) when the server logs this device out. The
 * registration data is already cleared and the worker ends the process ten seconds later; this
 * screen only tells the user why the app is closing.
 */
public class ForceLogoutActivity extends Activity {

    /**
     * Kept in a field so onDestroy can reach the dialog that onCreate opened.
     */
    private ToGoPopHintDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hint dialog is not cancelable, so its button is the only way to leave this screen.
        dialog = new ToGoPopHintDialog(this, getString(R.string.warning),
                "此裝置已被伺服器登出，請重新登入。\n程式即將關閉。",
                getString(R.string.know), new HintDialogEvent() {
                    @Override
                    public void doConfirm() {
                        finish();
                    }
                });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Covers the activity being destroyed while the dialog is still up, for example when the
        // process is ending.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
