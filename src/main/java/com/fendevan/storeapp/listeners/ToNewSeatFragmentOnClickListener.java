/*
 * Opens the seat-selection screen in normal mode for the given order, through the shared fragment
 * host activity.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingNewSeatFragment;

public class ToNewSeatFragmentOnClickListener implements View.OnClickListener {

    private Context context;
    private String strOrderId;
    public ToNewSeatFragmentOnClickListener(Context context, String strOrderId)
    {
        this.context = context;
        this.strOrderId=strOrderId;
    }

    @Override
    public void onClick(View v) {

        Intent it = new Intent(context,
                StoreAppFragmentActivity.class);
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
        it.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.NORMAL.ordinal() );
        // Unlike the change-seat listener, no schedulemode extra is added, so the screen receives
        // only the mode and the order id.
        it.putExtra("orderid", strOrderId);
        context.startActivity(it);
    }
}
