/*
 * Opens StoreManagerIMListFragment inside StoreAppFragmentActivity with the filter fixed at NONE.
 * The fragment to show and its filter travel as Intent extras that the host activity and fragment
 * read back; one listener can serve several views, since it keeps only the activity it was made
 * with.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerIMListFragment;

/**
 * Click listener that opens the IM list (notification inbox) with no filter. It reads nothing
 * from the clicked view, so it can also be run directly with onClick(null), as the day list does
 * for its pull gestures.
 */
public class ToIMListOnClickListener implements View.OnClickListener {

    private Activity context;
    /**
     * No setter is shown, so every IM list opened here is unfiltered.
     */
    private StoreManagerIMListFragment.EOwnerAppIMFilter eFilter = StoreManagerIMListFragment.EOwnerAppIMFilter.NONE;
    private Boolean bRunningLastclick = false;

    public ToIMListOnClickListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Blocks re-entry only during this call; the flag resets as soon as startActivity returns.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick)
                return;
            bRunningLastclick = true;
        }
        // The host activity loads the fragment named under FRAGMENTCLASSNAME.
        Intent it = new Intent(context, StoreAppFragmentActivity.class);
        // The fragment is named by its fully qualified class name.
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerIMListFragment.class.getName());
        // The filter is sent as its ordinal under the enum's class name, as the IM list reads it.
        it.putExtra(StoreManagerIMListFragment.EOwnerAppIMFilter.class.getName(), eFilter.ordinal());
        // The context is an Activity, so the new screen joins its task without
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(it);

        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }
}
