/*
 * Stands in for gov.nist.applet.phone.ua.ChatSessionManager of NIST's SIP applet phone (not served
 * by any registry). The app only passes it to the ChatFrame constructor; it keeps no sessions.
 */
package gov.nist.applet.phone.ua;

public class ChatSessionManager {
}
