/*
 * Opens a dialog for changing the party size of an existing order. When the dialog's right-hand
 * action fires, it passes the loaded booking model on and opens the new-seat screen in normal
 * mode. Each click loads a fresh model by order id and gives that same instance to both the dialog
 * and the event object. A flag is set for the duration of the click, and a click that finds it set
 * returns at once.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingNewSeatFragment;
import com.fendevan.storeapp.StoreManagerChangePeopleDialog;
import com.fendevan.storeapp.general.view.IDialogEvent;

public class ShowChangePeopleDialogOnClickListener implements View.OnClickListener {

    private Activity context;
    private String strOrderId;
    /**
     * Set at the start of onClick and cleared once show() has returned; a click that finds it true
     * does nothing.
     */
    private Boolean bRunningLastclick=false;
    public ShowChangePeopleDialogOnClickListener(Activity context, String strOrderId) {
        this.context = context;
        this.strOrderId=strOrderId;
    }

    /**
     * Dialog callbacks for one loaded model: the right-hand action carries the model on to the
     * seat screen, and the left-hand action does nothing.
     */
    private class ChangePeopleDialogEvent implements IDialogEvent{

        private StoreAppBookingModel sabm;
        private int iTotalPeople;

        public ChangePeopleDialogEvent(StoreAppBookingModel sabm2) {
            iTotalPeople=sabm2.getTotalPeople();
            sabm=sabm2;
        }

        @Override
        public void doRightEvent() {
            // The model is passed on through a static setter before the activity starts, because
            // the intent extras carry only the fragment name and the mode ordinal.
            StoreAppBookingModel.setCarriedModel(sabm);
            Intent it = new Intent(context,
                    StoreAppFragmentActivity.class);
            it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
            it.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.NORMAL.ordinal() );
            context.startActivity(it);
        }

        @Override
        public void doLeftEvent() {

        }
    }

    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick){
            if(bRunningLastclick)
                return;
            bRunningLastclick=true;
        }
        final StoreAppBookingModel sabAppMedal = new StoreAppBookingModel(context, null);
        sabAppMedal.initFromOrderId(strOrderId);
        // Always true here, since the model was just loaded from an existing order id.
        final boolean bUpdating=true;
        new StoreManagerChangePeopleDialog(context, sabAppMedal,bUpdating, new ChangePeopleDialogEvent(sabAppMedal)).show();
        synchronized (bRunningLastclick){
            bRunningLastclick=false;
        }
    }
}
