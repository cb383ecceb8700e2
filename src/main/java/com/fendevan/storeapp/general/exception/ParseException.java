/*
 * Another ConnectionException subtype whose three constructors forward a message, a wrapped cause,
 * or nothing to the superclass.
 */
package com.fendevan.storeapp.general.exception;

public class ParseException extends ConnectionException {
    public ParseException(String detailMessage) {
        super(detailMessage);
    }

    public ParseException(Exception e) {
        super(e);
    }

    public ParseException() {
        super();
    }
}
