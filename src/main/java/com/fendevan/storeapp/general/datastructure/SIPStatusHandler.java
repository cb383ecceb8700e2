package com.fendevan.storeapp.general.datastructure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers SIP events on the main thread so receivers can touch UI.
 */
public class SIPStatusHandler extends Handler {
	public enum SIPEVENT {
		SIP_NONE,
		SIP_CONFIRMED,//sip call has confirmed
		SIP_TIMEOUT,//make sip call timeout
		SIP_REGISTERED,//sip registered
		SIP_USERNOTFOUND,//user name not found
		SIP_FORBIDDEN//forbidden by sip server
	}
	
	public SIPStatusHandler() {
		super(Looper.getMainLooper());
	}
	
	public void sendMsg (SIPEVENT eMsg, String strMsg) {
		Message m = Message.obtain();
		// The event is sent as its ordinal, so reordering SIPEVENT changes the codes receivers
		// see.
		m.what = eMsg.ordinal();
		m.obj = strMsg;
		super.sendMessage(m);
	}
}
