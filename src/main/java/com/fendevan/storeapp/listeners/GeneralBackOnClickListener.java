/*
 * Closes the given activity by calling finish when the bound view is clicked.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.view.View;

public class GeneralBackOnClickListener implements View.OnClickListener {
    private Activity context;
    public GeneralBackOnClickListener(Activity context){
        this.context = context;
    }
    @Override
    public void onClick(View v) {
        context.finish();
    }
}
