/*
 * Stands in for gov.nist.applet.phone.ua.Configuration of NIST's SIP applet phone (not served by
 * any registry): the SIP account and server the user agent works with, read through the app's
 * SharedPreferencesSettings (file "MyPrefsFile"), where the login (initialSIPAccount) and
 * StoreAppConfig.SaveToSharedPreferences (run by the SIP worker) write them.
 */
package gov.nist.applet.phone.ua;

import android.content.Context;

import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;

public class Configuration {
	/** SIP user (the D2 sip_id), password (sip_pw) */
	public String userName;
	public String password;
	/** registrar and outbound proxy: host, port, transport ("udp" or "tcp") */
	public String outboundProxy;
	public int proxyPort;
	public String signalingTransport;

	/**
	 * Reads the account and server from the preferences. Null when there is no context, no SIP
	 * account (empty or the all-zero placeholder) or no proxy: no user agent is started then.
	 */
	public static Configuration load(Context context) {
		if (context == null) return null;
		SharedPreferencesSettings shared = new SharedPreferencesSettings(context);
		Configuration c = new Configuration();
		c.userName = shared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "");
		c.password = shared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, "");
		c.outboundProxy = shared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_OUTBOUND_PROXY, "");
		String port = shared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_PORT, "5060");
		String mode = shared.getPreferenceValue(SharedPreferencesSettings.PK_TCP_PROTOCOL, "udp");
		if (c.userName.length() == 0 || c.userName.equals("0000000000") || c.outboundProxy.length() == 0)
			return null;
		try {
			c.proxyPort = Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			c.proxyPort = 5060;
		}
		// "tcp" (or "true") selects TCP; any other value, the placeholder included, means UDP
		c.signalingTransport = (mode.trim().equalsIgnoreCase("tcp") || mode.trim().equalsIgnoreCase("true")) ? "tcp" : "udp";
		return c;
	}
}
