/*
 * ConnectionException subtype whose constructors hand a message, a wrapped exception, or nothing
 * directly to the superclass.
 */
package com.fendevan.storeapp.general.exception;

public class ResponseException extends ConnectionException {
    public ResponseException(String detailMessage) {
        super(detailMessage);
    }

    public ResponseException(Exception e) {
        super(e);
    }

    public ResponseException() {
        super();
    }
}
