/*
 * Holds a trimmed locator string and splits it at its first colon into a protocol and a remainder.
 * The URL form is built from the string only on first request and then cached.
 */
package gov.nist.applet.phone.media.util;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class MediaLocator implements Serializable {

    private String locatorString;
    private URL url;

    public MediaLocator(URL url) {
        this.url = url;
        locatorString = url.toString().trim();
    }

    public MediaLocator(String locatorString) {
        this.locatorString = locatorString.trim();
    }

    /**
     * A locator built from a String is parsed here on the first call. A MalformedURLException
     * means no URL is cached, so the next call parses again.
     */
    public URL getURL() throws MalformedURLException {
        if (this.url == null) {
            this.url = new URL(this.locatorString);
        }
        return this.url;
    }

    public String getProtocol() {
        int colonIndex = this.locatorString.indexOf(':');
        String protocol;
        if (colonIndex != -1) {
            protocol = this.locatorString.substring(0, colonIndex);
        } else {
            protocol = "";
        }
        return protocol;
    }

    public String getRemainder() {
        String remainder;
        int colonIndex = this.locatorString.indexOf(':');
        if (colonIndex != -1) {
            remainder = this.locatorString.substring(colonIndex + 1);
        } else {
            remainder = "";
        }
        return remainder;
    }

    @Override
    public String toString() {
        return this.locatorString;
    }

    public String toExternalForm() {
        return this.locatorString;
    }
}
