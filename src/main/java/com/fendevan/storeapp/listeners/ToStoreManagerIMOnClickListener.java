/*
 * Opens the StoreManagerIMListFragment list screen in the shared fragment host and passes a filter
 * value along with it. A flag is set while the click runs, and a click that finds it set returns
 * early.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerIMListFragment;

public class ToStoreManagerIMOnClickListener implements View.OnClickListener {

    private Context context;
    /**
     * Starts as NONE and nothing in this class changes it, so every click sends NONE's ordinal.
     */
    private StoreManagerIMListFragment.EOwnerAppIMFilter eFilter= StoreManagerIMListFragment.EOwnerAppIMFilter.NONE;
    private Boolean	bRunningLastclick=false;

    public ToStoreManagerIMOnClickListener(Context context) {

        this.context = context;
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
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerIMListFragment.class.getName());
        // The filter goes as its ordinal under the enum's class name, so the receiver decodes it
        // with the same enum order.
        it.putExtra(StoreManagerIMListFragment.EOwnerAppIMFilter.class.getName(), eFilter.ordinal() );
        context.startActivity(it);

        synchronized(bRunningLastclick){
            bRunningLastclick=false;
        }
    }

}
