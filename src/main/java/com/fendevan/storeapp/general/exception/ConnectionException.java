/*
 * Checked exception for connection failures, built from a message, a wrapped cause or nothing, and
 * passed on to its subclasses through these three constructors.
 */
package com.fendevan.storeapp.general.exception;

/**
 * Base checked exception of the connection layer; BuildXmlException, ParseException and
 * ResponseException extend it, so one catch covers every connection failure.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The wrapped exception becomes the cause, and Throwable then uses the cause's toString as the
     * message.
     */
    public ConnectionException(Exception e) {
        super(e);
    }

    public ConnectionException() {
        super();
    }
}
