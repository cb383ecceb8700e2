/*
 * Stands in for gov.nist.applet.phone.ua.gui.ChatFrame of NIST's SIP applet phone (not served by
 * any registry): the base of the app's XXXMessageChatFrame, which overrides every hook it uses.
 */
package gov.nist.applet.phone.ua.gui;

import android.app.Activity;

import gov.nist.applet.phone.ua.ChatSessionManager;
import gov.nist.applet.phone.ua.MessengerManager;

public class ChatFrame {
	protected Activity activity;
	protected String title;
	protected MessengerManager messengerManager;
	protected ChatSessionManager chatSessionManager;

	public ChatFrame(Activity activity, String title, MessengerManager messengerManager,
			ChatSessionManager chatSessionManager) {
		this.activity = activity;
		this.title = title;
		this.messengerManager = messengerManager;
		this.chatSessionManager = chatSessionManager;
	}
}
