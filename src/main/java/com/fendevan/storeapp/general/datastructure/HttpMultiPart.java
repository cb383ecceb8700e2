/*
 * Base for one part of a multipart HTTP body; each subclass writes its own bytes, framed with the
 * shared CRLF, double-hyphen and boundary strings.
 */
package com.fendevan.storeapp.general.datastructure;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpMultiPart {
    String strPartName;
    public static String lineEnd = "\r\n";
    public static String twoHyphens = "--";
    public static String boundary = "*****weurifsbndcisdjlfbnipwuncdsiljncreclkjnsdcjlndsckljn*****";

    abstract void write(OutputStream outputStream) throws IOException;
}
