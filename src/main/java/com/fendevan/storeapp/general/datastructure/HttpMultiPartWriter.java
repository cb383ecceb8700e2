/*
 * Builds a whole multipart/form-data body by letting each part write itself to the same stream in
 * list order, then appends the closing delimiter, which is the boundary followed by two hyphens.
 */
package com.fendevan.storeapp.general.datastructure;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpMultiPartWriter {
    public ArrayList<HttpMultiPart> al;

    public HttpMultiPartWriter(ArrayList<HttpMultiPart> al)
    {
        // The parts are copied into a new list, so later changes to the caller's list do not alter
        // what gets written, though the part objects themselves are shared.
        this.al = new ArrayList<>();
        this.al.addAll(al);
    }

    public void write(OutputStream os)
            throws IOException
    {
        Iterator<HttpMultiPart> localIterator = this.al.iterator();
        while (localIterator.hasNext())
        {
            HttpMultiPart multi = localIterator.next();
            multi.write(os);
        }
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeBytes(HttpMultiPart.twoHyphens + HttpMultiPart.boundary + HttpMultiPart.twoHyphens + HttpMultiPart.lineEnd);
        dos.flush();
    }

    @Override
    public void finalize() throws Throwable
    {
        this.al.clear();
        this.al = null;
        super.finalize();
    }
}
