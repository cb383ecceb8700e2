/*
 * Opens the contact screen for one order through the shared fragment host activity. A click that
 * finds the flag from an earlier click still set returns without starting anything.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerContactFragment;

public class ToContactFragmentOnClickListener implements View.OnClickListener{

    private Activity context;
    private String orderId;
    /**
     * Set before the intent is built and cleared after startActivity returns; a click that sees it
     * true returns early.
     */
    private Boolean	bRunningLastclick=false;

    public ToContactFragmentOnClickListener(Activity context, String orderId) {
        this.context = context;
        this.orderId=orderId;
    }

    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick){
            if(bRunningLastclick)
                return;
            bRunningLastclick=true;
        }
        Intent it = new Intent(context,
                StoreAppFragmentActivity.class);
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerContactFragment.class.getName());
        // The order id is keyed by the fragment's own ORDERID constant rather than a literal
        // string.
        it.putExtra(StoreManagerContactFragment.ORDERID, orderId);
        context.startActivity(it);

        synchronized (bRunningLastclick){
            bRunningLastclick=false;
        }
    }
}
