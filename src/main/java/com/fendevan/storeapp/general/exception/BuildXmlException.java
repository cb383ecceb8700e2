/*
 * ConnectionException subtype built from a message, a wrapped exception as cause, or nothing, each
 * passed straight up.
 */
package com.fendevan.storeapp.general.exception;

public class BuildXmlException extends ConnectionException {
    public BuildXmlException(String detailMessage) {
        super(detailMessage);
    }

    public BuildXmlException(Exception e) {
        super(e);
    }

    public BuildXmlException() {
        super();
    }
}
