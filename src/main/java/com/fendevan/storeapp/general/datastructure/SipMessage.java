/*
 * Immutable pair of destination and message text, each set once by the constructor.
 */
package com.fendevan.storeapp.general.datastructure;

public class SipMessage {
	public final String strDestination;
	public final String strMessage;
	
	public SipMessage (String _strDest, String _strMsg) {
		strDestination = _strDest;
		strMessage = _strMsg;
	}
}
