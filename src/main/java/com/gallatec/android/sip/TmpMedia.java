/*
 * Media object whose lifecycle methods have empty bodies; getRecord returns a new two-byte array
 * of zeros on each call.
 */
package com.gallatec.android.sip;

public class TmpMedia {
    public void stop() {
    }

    public void close() {
    }

    public void initialize() {
    }

    public byte[] getRecord() {


        byte[] pcm = {0,0};

        return pcm;
    }

    public void start() {
    }

}
