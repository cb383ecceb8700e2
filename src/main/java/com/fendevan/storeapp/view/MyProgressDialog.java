/*
 * Sets up a ProgressDialog for an activity with its cancel rules and an optional first message.
 */
package com.fendevan.storeapp.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The app's wait dialog: a ProgressDialog on the given activity, cancelable or not, with a
 * message. The order sync updates it with setMessage, setMax and setProgress while it counts
 * orders.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Activity activity, boolean cancelable, String strMessage) {
		super(activity);
		setCancelable(cancelable);
		// A tap outside never closes it, even when cancelable; only then does the back key close
		// it.
		setCanceledOnTouchOutside(false);
		// With a null message none is set, so the dialog shows just the spinner until a message is
		// set.
		if (strMessage != null) {
			setMessage(strMessage);
		}
	}
}
