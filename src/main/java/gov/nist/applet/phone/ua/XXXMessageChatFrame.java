/*
 * Subclasses ChatFrame, passing the activity, title, messenger and session manager unchanged to
 * its constructor, and overrides the display, audio and new-message methods with empty bodies, so
 * calls to them do nothing.
 */
package gov.nist.applet.phone.ua;

import android.app.Activity;

import gov.nist.applet.phone.ua.gui.ChatFrame;

public class XXXMessageChatFrame extends ChatFrame {
	public XXXMessageChatFrame(
			Activity activity,
			String title,
			MessengerManager messagerUser,
			ChatSessionManager sessionManager) {
		super(activity,title,messagerUser,sessionManager);
	}

	public void show() {
	}
	
	public void disableAudioConversation() {
	}
		
	public void enableAudioConversationUI(boolean isAudioConversation) {
	}
	
	public void updateAudioStatus(String message) {
	}
	
    /**
     * The incoming text is ignored here.
     */
    public void newMessageAction(String newMsg) {
    }

	public void cancelAudioConversation() {
	}
}
