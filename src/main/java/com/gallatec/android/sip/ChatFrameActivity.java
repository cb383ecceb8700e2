/*
 * Base activity whose subclasses draw SIP events on screen. Other threads call
 * mRedrawHandler.update with an event id and text, and RefreshHandler calls the matching abstract
 * UI method on the main thread.
 */
package com.gallatec.android.sip;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


public abstract class ChatFrameActivity extends Activity {

    // Used to update the incoming messages in the UI
    protected abstract void incomingMessageUI(String msg);
    protected abstract void notifyIncomingCallUI(String data);
    protected abstract void answerOKUI(String data);
    // Enables and disables buttons for audio conversation in the UI
    protected abstract void enableAudioConversationUI(boolean conversationStarted);
    protected abstract void disableAudioConversationUI();
    protected abstract void cancelAudioConversationUI();
    protected abstract void remoteRingingUI();
    protected abstract void remoteByeUI();
    protected abstract void xxxResponseUI(String data);

    // Updates the audio status in the UI
    protected abstract void updateAudioStatusUI(String msg);
    
    public RefreshHandler mRedrawHandler = new RefreshHandler();

    // -------- RefreshHandler ------- //
    /**
     * Handler that runs the UI updates on the main thread
     */
    public class RefreshHandler extends Handler {
        public RefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
        	// Ids map as 0 message, 1 disable, 2 enable(false), 3 cancel, 4 audio status, 5 answer
        	// OK, 6 incoming call, 7 remote ringing, 8 remote bye and 9 xxxResponseUI; other ids
        	// do nothing.
        	if(viewID==0){
        		incomingMessageUI(viewStr);
        	}else if(viewID==1){
    			disableAudioConversationUI();
    		}else if(viewID==2){
    			enableAudioConversationUI(false);
    		}else if(viewID==2){
    			enableAudioConversationUI(true);
    		}else if(viewID==3){
    			cancelAudioConversationUI();
    		}else if(viewID==4){
    			updateAudioStatusUI(viewStr);
    		}else if(viewID==5){
    			answerOKUI(viewStr);
    		}else if(viewID==6){
    			notifyIncomingCallUI(viewStr);
    		}else if(viewID==7){
    			remoteRingingUI();
    		}else if(viewID==8){
    			remoteByeUI();
    		}else if(viewID==9){
    			xxxResponseUI(viewStr);
    		}
        }

        public void update(int id,String str) {
        	viewID = id;
        	viewStr = str;
            // The id and text live in fields that are read when the message runs, and any pending
            // message is dropped first, so updates posted before the main thread runs collapse
            // into the latest one.
            this.removeMessages(0);
            this.sendMessage(this.obtainMessage(0));
            
        }
        
        int viewID;
        String viewStr;
    }
    
}
