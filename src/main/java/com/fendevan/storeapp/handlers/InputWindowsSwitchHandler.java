/*
 * Opens or closes an activity's soft keyboard from messages on the main looper: code 0 forces it
 * open, and any other code hides it. Opening is skipped while a message 8 is queued, and closing
 * is skipped while a message 0 is queued. Each path also sets the window's soft input mode to
 * match, so the state holds when the window next gains focus.
 */
package com.fendevan.storeapp.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputWindowsSwitchHandler extends Handler {
	private InputMethodManager imm = null;
	private View target;
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// The focused view is re-read on every message and is null when nothing has focus.
		target =  context.getCurrentFocus();
		
		if ( msg.what == 0 ) {
			// 開啟鍵盤
			if ( !hasMessages(8) ) {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0); // 使soft keyboard強制開啟
				context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);        	
			}    					
		}
		else {
			// 關閉鍵盤            	
			if ( !hasMessages(0) ) {
				// With no focused view there is no window token to hide from, so the keyboard is
				// toggled off only when the input method reports it is taking text.
				if (target == null) {
					if (imm.isAcceptingText())
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏keyboard
				}
				else {        						
					if ( target instanceof EditText ) {		// 萬一只是focus狀態，還是會有游標，所以要clear一下
     	        		EditText et = (EditText)target;
     	        		String tmp = et.getText().toString();
     	        		
    	        		et.setText( tmp );
     	    			et.clearFocus();
     				}
     					
     				// Uses the focused view's window token, so the hide request applies to the
     				// window that view belongs to.
     				imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
     			}
				
				// Set in both close paths, so the keyboard stays hidden when the window regains
				// focus.
				context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}// if    				
	}// handleMessage

	private Activity context;
	public InputWindowsSwitchHandler(Activity context) {
		super(Looper.getMainLooper());
		this.context = context;
		// The input method manager is fetched once here and reused by every message.
		imm = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}// InputWindowsSwitchHandler
}// class
