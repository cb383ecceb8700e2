/*
 * Callback for incoming message text; AppFocused holds one implementation, set through
 * setIncomingMessageHandler.
 */
package com.gallatec.android.sip;

public interface incomingMessageInterface {
    void messageHandler(String _incomingMessage);
}
