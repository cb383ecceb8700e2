/*
 * Writes one text field of a multipart/form-data body: a boundary line, headers with the part
 * name, a blank line, the value encoded as UTF-8 and a line end. An empty value is written as is;
 * only a null value or a null or empty part name throws before any output.
 */
package com.fendevan.storeapp.general.datastructure;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class HttpMultiPartString extends HttpMultiPart {
    public String str;

    public HttpMultiPartString(String strPartName, String str)
    {
        this.str = str;
        this.strPartName = strPartName;
    }

    @Override
    public void write(OutputStream os)
            throws IOException
    {
        if (this.str == null) {
            throw new IOException("String object null.");
        }
        if ((this.strPartName == null) || (this.strPartName.length() == 0)) {
            throw new IOException("Partname null.");
        }

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(twoHyphens + boundary + lineEnd);
        writer.write("Content-Disposition: form-data; name=\"" + this.strPartName + "\"" + lineEnd);
        writer.write("Content-Type: text/plain" + lineEnd);
        writer.write(lineEnd);
        writer.write(this.str);
        writer.write(lineEnd);
        // Flushing pushes the buffered text into os so that the next part, which may write to os
        // directly, follows it in order; the writer is not closed, so os stays open.
        writer.flush();
    }
}
