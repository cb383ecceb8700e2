/*
 * Opens the booking-info screen for one order through the shared fragment host activity. It uses
 * editing mode and adds no editable extra.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppFragmentActivity;

public class ToBookingInfoOnClickListener implements View.OnClickListener {

    private Context context;
    private String strOrderId;

    public ToBookingInfoOnClickListener(Context context,
                                        String strOrderId) {

        this.context = context;
        this.strOrderId=strOrderId;
    }

    @Override
    public void onClick(View v) {

        Intent it = new Intent(context,
                StoreAppFragmentActivity.class);
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME,	StoreAppBookingInfoFragment.class.getName());
        // The order id goes under the plain key "orderid", the same key the seat listeners in this
        // package use.
        it.putExtra("orderid", strOrderId);
        it.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.EDITING.ordinal());
        context.startActivity(it);
    }
}
