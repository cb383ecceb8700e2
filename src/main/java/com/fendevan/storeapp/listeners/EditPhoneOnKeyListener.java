/*
 * Key listener for a phone text field that reports every key-up event as handled.
 */
package com.fendevan.storeapp.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class EditPhoneOnKeyListener implements View.OnKeyListener {
    private EditText et;
    public EditPhoneOnKeyListener(EditText et){
        this.et = et;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The field is taken from the event's view when none was given to the constructor.
        if (et == null){
            if (v instanceof EditText){
                et = (EditText) v;
            }
        }
        boolean result = false;
        // Only ACTION_UP returns true; key-down and other actions return false and are left to
        // other handling.
        if (event.getAction() == KeyEvent.ACTION_UP){
            result = true;
        }
        return result;
    }
}
