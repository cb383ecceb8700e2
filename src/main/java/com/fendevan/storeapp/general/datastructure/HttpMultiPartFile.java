/*
 * Writes one file field of a multipart/form-data body: a boundary line, headers naming the part
 * and the file, a blank line, the raw file bytes and a closing line end. Both checks run before
 * any byte is written, so a failed check leaves the stream untouched. The boundary and line-end
 * strings come from HttpMultiPart, and the stream is flushed but left open for the next part.
 */
package com.fendevan.storeapp.general.datastructure;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HttpMultiPartFile extends HttpMultiPart {
    public File file;
    int maxBufferSize = 8192;

    public HttpMultiPartFile(String strPartName, File file)
    {
        this.file = file;
        this.strPartName = strPartName;
    }


    @Override
    public void write(OutputStream os)
            throws IOException
    {
        if (this.file == null) {
            throw new IOException("File object null.");
        }
        if ((this.strPartName == null) || (this.strPartName.length() == 0)) {
            throw new IOException("Partname null.");
        }
        //真正開始寫檔案
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeBytes(twoHyphens + boundary + lineEnd);
        // writeBytes sends only the low byte of each char, so the header text goes out one byte
        // per character.
        dos.writeBytes("Content-Disposition: form-data; name=\"" + this.strPartName + "\"; filename=\"" + this.file.getName() + "\"" + lineEnd);
        dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
        dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
        dos.writeBytes(lineEnd);


        FileInputStream fin = new FileInputStream(this.file);
        // Each read asks for at most 8192 bytes, or fewer when available() reports less; e.g. a
        // 20000-byte file goes out as 8192, 8192 and 3616.
        int bufferSize = Math.min(fin.available(), this.maxBufferSize);
        byte[] buffer = new byte[bufferSize];
        int readed = fin.read(buffer, 0, bufferSize);
        // read returns -1 at the end of the file, which ends the loop.
        while (readed > 0) {
            dos.write(buffer, 0, readed);
            bufferSize = Math.min(fin.available(), this.maxBufferSize);
            readed = fin.read(buffer, 0, bufferSize);
        }
        fin.close();
        dos.writeBytes(lineEnd);
        dos.flush();
    }
}
