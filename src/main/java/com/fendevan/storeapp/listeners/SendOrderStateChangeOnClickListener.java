/*
 * Turns a click into an order-state update. Each click builds a new booking model for the stored
 * order id, loads it, sets the target state and asks it to process the update. When a handler was
 * given, it is handed the new model before loading starts, so it is attached for the whole update.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.view.View;

import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppBookingModelHandler;
import com.fendevan.storeapp.general.datastructure.OrderState;

public class SendOrderStateChangeOnClickListener implements View.OnClickListener {

	private Activity context;
	private String strOrderID;
	private OrderState orderState;
	private StoreAppBookingModelHandler	bookingStatusHandler;
	
	public SendOrderStateChangeOnClickListener(Activity context,
											   String strOrderID, OrderState orderState) {
		// Delegates with a null handler, so a click attaches the model to no handler.
		this(context,strOrderID,orderState,null);
	}
	
	public SendOrderStateChangeOnClickListener(Activity context,
											   String strOrderID, OrderState orderState, StoreAppBookingModelHandler h) {
		this.context = context;
		this.strOrderID=strOrderID;
		this.orderState=orderState;
		this.bookingStatusHandler=h;
	}
	
	@Override
	public void onClick(View v) {
		// A new model on every click means nothing from an earlier click carries over into this
		// update.
		final StoreAppBookingModel sabm = new StoreAppBookingModel(context, bookingStatusHandler);
		if(this.bookingStatusHandler!=null)
			this.bookingStatusHandler.setModel(sabm);
		sabm.initFromOrderId(strOrderID);
		sabm.setOrderState(orderState);
		sabm.ProcessUpdateOrderState();
	}

}
