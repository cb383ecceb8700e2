/*
 * Turns database change notifications into an ORDERCOLUMNS_CHANGED message on the given handler.
 * Passing the same handler to super means onChange also runs on that handler's thread.
 */
package com.fendevan.storeapp.general;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;

public class DBContentObserver extends ContentObserver {

	private Handler handler;

	public DBContentObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		// Message.obtain reuses a pooled message, and the ordinal lets the receiver switch on the
		// message kind.
		Message msg = Message.obtain();
		msg.what = EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal();
		msg.obj = "from DB.";
		handler.sendMessage(msg);
	}

}
