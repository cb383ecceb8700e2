/*
 * Stands in for gov.nist.applet.phone.ua.RegisterStatus of NIST's SIP applet phone (not served by
 * any registry): the registration status MessengerManager hands to its observers.
 */
package gov.nist.applet.phone.ua;

public class RegisterStatus {
	private final String status;

	public RegisterStatus(String status) {
		this.status = status;
	}

	/** e.g. "Login as 0912345678. Registered.DateTime=Tue, 07 May 2024 10:30:00 GMT" */
	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return status;
	}
}
