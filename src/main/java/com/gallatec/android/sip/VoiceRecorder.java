/*
 * Reports itself as always closed and hands out a new TmpMedia on each getInstance call.
 */
package com.gallatec.android.sip;

public class VoiceRecorder {

    public static boolean isClosed() {
        return true;
    }

    public static TmpMedia getInstance() {
        TmpMedia mp = new TmpMedia();
        return mp;
    }

}
