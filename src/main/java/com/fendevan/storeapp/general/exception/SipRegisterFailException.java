/*
 * Checked exception with the usual three constructors (message, wrapped cause, or none), each
 * delegating to Exception unchanged.
 */
package com.fendevan.storeapp.general.exception;

public class SipRegisterFailException extends Exception {
    public SipRegisterFailException(String detailMessage) {
        super(detailMessage);
    }

    public SipRegisterFailException(Exception e) {
        super(e);
    }

    public SipRegisterFailException() {
        super();
    }
}
