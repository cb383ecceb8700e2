/*
 * Stands in for gov.nist.applet.phone.ua.SipMsgStatus of NIST's SIP applet phone (not served by
 * any registry): the outcome of one MESSAGE sent by MessengerManager, handed to its observers.
 */
package gov.nist.applet.phone.ua;

public class SipMsgStatus {
	private final String message;
	private final String sender;

	/**
	 * @param message "ACCEPTED!", "SIPUSERNOTFOUND!", "FORBIDDEN!", "TIMEOUT!" or "FAILED! <code> <reason>"
	 * @param sender the destination the MESSAGE was sent to
	 */
	public SipMsgStatus(String message, String sender) {
		this.message = message;
		this.sender = sender;
	}

	public String getMessage() {
		return message;
	}

	public String getSender() {
		return sender;
	}

	@Override
	public String toString() {
		return message + " " + sender;
	}
}
