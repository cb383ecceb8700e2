/*
 * Checked exception built from a message, a wrapped cause, or nothing; each constructor just
 * forwards to Exception.
 */
package com.fendevan.storeapp.general.exception;

public class AlearyRegisterException extends Exception {
    public AlearyRegisterException(String detailMessage) {
        super(detailMessage);
    }

    public AlearyRegisterException(Exception e) {
        super(e);
    }
    public AlearyRegisterException() {
        super();
    }
}
