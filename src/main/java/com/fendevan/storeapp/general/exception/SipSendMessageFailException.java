/*
 * Checked exception whose constructors take a message, a wrapped exception as cause, or nothing,
 * and delegate to Exception.
 */
package com.fendevan.storeapp.general.exception;

public class SipSendMessageFailException extends Exception {
    public SipSendMessageFailException(String detailMessage) {
        super(detailMessage);
    }

    public SipSendMessageFailException(Exception e) {
        super(e);
    }

    public SipSendMessageFailException() {
        super();
    }
}
