/*
 * Switches the activity's system navigation bar between hidden and shown, driven by messages on
 * the main looper. Code 8 hides it, and any other code brings it back with a stable layout. Sticky
 * immersive mode is set in both cases.
 */
package com.fendevan.storeapp.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class HideBottomSystemBarHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only a `what` of exactly 8 hides the bar; every other value, including 0, takes the
		// branch that shows it again.
		if (msg.what == 8) {
			// 隱藏導覽列
			this.context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		else {
			// 顯示導覽列，讓使用者可以操作
			this.context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}// handleMessage

	private Activity context;

	public HideBottomSystemBarHandler(Activity context) {
		// Bound to the main looper so the window calls run on the UI thread whichever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.context = context;
	}// HideBottomSystemBarHandler
}// class
