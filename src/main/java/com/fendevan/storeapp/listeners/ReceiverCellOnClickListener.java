/*
 * Expands or collapses a header cell's sub-receiver section on each click, with a fade.
 */
package com.fendevan.storeapp.listeners;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.fendevan.storeapp.BookingListHeaderCellHolder;

public class ReceiverCellOnClickListener implements View.OnClickListener {
    private BookingListHeaderCellHolder holder;

    public ReceiverCellOnClickListener(BookingListHeaderCellHolder holder){
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        AlphaAnimation alphaAnimation;

        // A GONE section is shown and fades in from 0 to 1; any other state is hidden and fades
        // from 1 to 0.
        if (this.holder.ll_subreceiver.getVisibility() == View.GONE){
            this.holder.ll_subreceiver.setVisibility(View.VISIBLE);
            alphaAnimation = new AlphaAnimation(0f, 1f);
        }else{
            this.holder.ll_subreceiver.setVisibility(View.GONE);
            alphaAnimation = new AlphaAnimation(1f, 0f);
        }
        // Both fades last 300 ms.
        alphaAnimation.setDuration(300L);
        this.holder.ll_subreceiver.startAnimation(alphaAnimation);
    }
}
