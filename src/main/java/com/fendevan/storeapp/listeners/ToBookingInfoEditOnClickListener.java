/*
 * Opens the booking-info screen for one order in editing mode and passes on whether its fields may
 * be changed. The intent targets the shared fragment host activity and names the fragment to show
 * by its class name.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppFragmentActivity;

public class ToBookingInfoEditOnClickListener implements View.OnClickListener {

    private Context context;
    private String strOrderId;
    private boolean bEditable;

    public ToBookingInfoEditOnClickListener(Context context,
                                            String strOrderId, boolean bEditable) {

        this.context = context;
        this.strOrderId=strOrderId;
        this.bEditable=bEditable;
    }

    @Override
    public void onClick(View v) {

        Intent it = new Intent(context,
                StoreAppFragmentActivity.class);
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME,	StoreAppBookingInfoFragment.class.getName());
        it.putExtra("orderid", strOrderId);
        // The mode travels as its ordinal under the enum's class name, so the receiver has to
        // decode it with the same enum order.
        it.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.EDITING.ordinal());
        // Unlike the plain booking-info listener, this one also sends the editable flag given at
        // construction.
        it.putExtra("editable", bEditable);
        context.startActivity(it);
    }

}
