/*
 * Empties the given text view when the bound view is clicked.
 */
package com.fendevan.storeapp.listeners;

import android.view.View;
import android.widget.TextView;

public class EditTextClearOnClickListener implements View.OnClickListener{
    private TextView tv;
    public EditTextClearOnClickListener(TextView tv){
        this.tv = tv;
    }
    @Override
    public void onClick(View v) {
        tv.setText("");
    }
}
