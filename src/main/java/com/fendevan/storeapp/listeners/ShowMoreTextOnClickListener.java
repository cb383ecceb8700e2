/*
 * Shows a dialog built from the stored text when the view is clicked. The dialog is created on the
 * first click and the same instance is shown on every later click.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.view.View;

import com.fendevan.storeapp.StoreManagerSelectDialog;

public class ShowMoreTextOnClickListener implements View.OnClickListener {

    private Activity context;
    private String str;
    private StoreManagerSelectDialog dialog;
    public ShowMoreTextOnClickListener(Activity context, String str) {
        this.context = context;
        this.str=str;
    }
    @Override
    public void onClick(View v) {
        // Created lazily and only once, so the text it shows is fixed by the constructor argument.
        if(this.dialog==null)
            this.dialog=new StoreManagerSelectDialog(this.context, str);
        this.dialog.show();
    }

}
