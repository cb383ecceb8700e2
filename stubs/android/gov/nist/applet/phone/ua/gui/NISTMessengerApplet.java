/*
 * Stands in for gov.nist.applet.phone.ua.gui.NISTMessengerApplet of NIST's SIP applet phone (not
 * served by any registry): the object AppFocused creates to bring the user agent up. Creating it
 * reads the SIP account and server (Configuration), starts a MessengerManager on the served
 * JAIN-SIP stack, adds the app's status observer (AppFocused.getSipStatusObserver) and registers.
 * When there is no account, or the stack can't start, configuration stays null and AppFocused
 * drops the object.
 */
package gov.nist.applet.phone.ua.gui;

import android.util.Log;

import com.gallatec.android.sip.AppFocused;

import gov.nist.applet.phone.ua.Configuration;
import gov.nist.applet.phone.ua.MessengerManager;

import java.util.Observer;

public class NISTMessengerApplet {
	private static final String TAG = "NISTMessengerApplet";

	public Configuration configuration;
	public MessengerManager sipMeetingManager;

	public NISTMessengerApplet() {
		Configuration c = Configuration.load(AppFocused.getCurrentContext());
		if (c == null) return;
		try {
			sipMeetingManager = new MessengerManager(c);
		} catch (Exception e) {
			Log.e(TAG, "SIP stack not started", e);
			return;
		}
		configuration = c;
		Observer observer = AppFocused.getSipStatusObserver();
		if (observer != null) sipMeetingManager.addObserver(observer);
		sipMeetingManager.register();
	}

	/** Unregisters and stops the stack. */
	public void destroy() {
		if (sipMeetingManager != null) sipMeetingManager.stop();
	}
}
