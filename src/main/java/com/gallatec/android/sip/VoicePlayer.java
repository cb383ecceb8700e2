/*
 * Player whose initialize and play methods have empty bodies, so nothing plays.
 */
package com.gallatec.android.sip;

public class VoicePlayer {
    public void initialize(byte[] buf) {
    }

    public void play() {
    }
}
