/*
 * Sends one order, identified by its id, on click, by building a fresh booking model and handler
 * around it. A flag stops a second click from starting while the first is still inside onClick.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.view.View;

import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppBookingModelHandler;

public class OrderNextActionOnClickListener  implements  View.OnClickListener {
    private Activity context;
    private String strOrderId;
    private Boolean bRunningLastclick = false;
    public OrderNextActionOnClickListener(Activity context, String strVal){
        this.context = context;
        this.strOrderId = strVal;
    }
    @Override
    public void onClick(View v) {
        synchronized(this.bRunningLastclick){
            // A click arriving while the flag is set returns at once.
            if (this.bRunningLastclick){
                return;
            }
            this.bRunningLastclick = true;
        }
        // Any model left over from an earlier flow is cleared before the new one is built.
        StoreAppBookingModel.setCarriedModel(null);
        // The handler and model each need the other: the model is built with the handler, then
        // handed back through setModel before sending.
        StoreAppBookingModelHandler objHandler = new StoreAppBookingModelHandler(context);
        StoreAppBookingModel sabm = new StoreAppBookingModel(context, objHandler);
        sabm.initFromOrderId(this.strOrderId);
        objHandler.setModel(sabm);
        // The activity is not finished when the send completes.
        objHandler.setFinishActivityWhenDone(false);
        sabm.ProcessSendOrder();
        synchronized(this.bRunningLastclick){
            // The flag is cleared once ProcessSendOrder returns.
            this.bRunningLastclick = false;
        }
    }
}
