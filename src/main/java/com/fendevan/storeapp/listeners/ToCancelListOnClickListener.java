/*
 * Opens the booking list in its canceled-and-search mode, hosted in the shared fragment activity.
 * The list gets the recycle string resource as its title and has the navigation bar enabled.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListFragment;

public class ToCancelListOnClickListener implements View.OnClickListener {

    private Context context;

    public ToCancelListOnClickListener(Context context) {

        this.context = context;
    }

    @Override
    public void onClick(View v) {

        Intent it = new Intent(context, StoreAppFragmentActivity.class);
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
        it.putExtra("title", context.getString(R.string.sb_recycle));
        // The mode is sent as its ordinal, keyed by the enum's class name, the same scheme the
        // other listeners here use for fragment modes.
        it.putExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.CANCELED_AND_SEARCH.ordinal());
        it.putExtra("enablenavibar", true);
        context.startActivity(it);


    }
}
