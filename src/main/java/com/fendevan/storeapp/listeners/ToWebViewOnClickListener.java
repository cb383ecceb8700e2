/*
 * Opens a web browser at a fixed URL on click, with an optional one-shot flag supplied by the
 * caller.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.view.View;

import com.fendevan.storeapp.AmstUtils;

public class ToWebViewOnClickListener implements View.OnClickListener {

    private Activity mContext;
    private String strURL ="";
    private Boolean isRunningLastclick;
    public ToWebViewOnClickListener(Activity context, Boolean isRunningLastclick, String strURL) {
        this.mContext = context;
        if(strURL!=null) {
            this.strURL = strURL;
        }
        this.strURL=this.strURL.contains("://")?this.strURL:"http://"+this.strURL;
        this.isRunningLastclick=isRunningLastclick;
    }

    @Override
    public void onClick(View v) {
        // A null flag means every click opens the browser. Otherwise only a click that finds the
        // flag false opens it and then sets it true, and nothing in this class clears it again.
        if(this.isRunningLastclick!=null)
        {
            if(!this.isRunningLastclick) {
                this.isRunningLastclick=true;
                AmstUtils.callWebBrowser(mContext, this.strURL);
            }
        }else
            AmstUtils.callWebBrowser(mContext, this.strURL);
    }

}
