/*
 * Forwards messages to a Refreshable on the main looper, passing the message object through.
 * INITUI asks for an INIT refresh, and every other code asks for a full refresh, unless an
 * ORDERCOLUMNS_CHANGED and a message 0 are both still queued.
 */
package com.fendevan.storeapp.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;

public class RefreshUIHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if ( msg.what==EnumProcessMessages.INITUI.ordinal() ) {
			refreshable.refreshUI(EnumUICommand.INIT, msg.obj);
			return;
		}
		
		// 沒有 EnumProcessMessages.ORDERCOLUMNS_CHANGED 預備執行時，直接更新。
		if ( !hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal()) ) {						
			refreshable.refreshUI(EnumUICommand.REFRESHALL, msg.obj);
		}
		else {
			// 仍有 ORDERCOLUMNS_CHANGED 等待時，只在沒有 0 號訊息等待時更新
			if ( !hasMessages(0) ) {
				// Skipped only when ORDERCOLUMNS_CHANGED and message 0 are both pending.
				refreshable.refreshUI(EnumUICommand.REFRESHALL, msg.obj);
			}
		}// if
	}// handleMessage

	private Refreshable refreshable;
	/**
	 * The refreshable is called for every message, so it must not be null.
	 */
	public RefreshUIHandler(Refreshable refreshable) {
		super(Looper.getMainLooper());
		this.refreshable = refreshable;
	}
}// class
