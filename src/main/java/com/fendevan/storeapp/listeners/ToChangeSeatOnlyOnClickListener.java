/*
 * Opens the seat-selection screen to change the seats of an existing order, through the shared
 * fragment host. It uses update-order mode and turns schedule mode on.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingNewSeatFragment;

public class ToChangeSeatOnlyOnClickListener implements View.OnClickListener {

    private String strOrderId;
    private Context context;

    public ToChangeSeatOnlyOnClickListener(Context context,
                                           String strOrderId) {

        this.context = context;
        this.strOrderId=strOrderId;
    }

    @Override
    public void onClick(View v) {

        Intent it = new Intent(context,
                StoreAppFragmentActivity.class);
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
        // Sending UPDATEORDER together with schedulemode set to true is what sets this apart from
        // the new-seat listener, which sends NORMAL and no schedulemode extra.
        it.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.UPDATEORDER.ordinal() );
        it.putExtra("schedulemode", true);
        it.putExtra("orderid", strOrderId);
        context.startActivity(it);
    }

}
