/*
 * Shows a popup of booking actions for one order, placed just above an anchor view or centred on
 * screen. The constructor builds a StoreAppBookingModel from the order id and reads its order. It
 * then uses the store's contract type, payment methods, order state and deposit transaction to
 * decide which buttons appear and how the first two are labelled. Each button passes the model or
 * the order id on to another screen or dialog. The overridden dismiss destroys the model, so the
 * paths that pass the model on close through super.dismiss instead. A flag stops a second click
 * from running while one is still being handled.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.listeners.ToChangeSeatOnlyOnClickListener;

public class StoreManagerNewBookingFunctionDialog extends Dialog  implements View.OnClickListener
{
    LinearLayout llContent;
	FrameLayout flRoot;
	ImageView ivCancel;
	private String strOrderId = "";
	/**
	 * Click guard that is set at the start of onClick and cleared at its end.
	 */
	private Boolean bRunningLastclick = false;
	private StoreAppBookingModel sabm = null;
    /**
     * Controls both the backdrop tap and the cancel icon, and is passed to setCancelable further
     * down.
     */
    private boolean bCancelable = true;
	
    StoreAppBookingModelHandler storeAppBookingModelHandler;
	private Activity context;
	private View contentView; 
	
	private StoreAppOrder order;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private DisplayMetrics displayMetrics;
	private View anchor;

	public StoreManagerNewBookingFunctionDialog(Activity context, String strOrderId, View anchor) 
	{        
		super(context, R.style.StoreManagerNewBookingDialog);
		this.context = context;
        contentView = View.inflate(this.context, R.layout.sm_newbookingfunctiondialog, null);
        setContentView(contentView);

        this.strOrderId = strOrderId;
        this.anchor =  anchor;
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(this.context);
        displayMetrics = this.context.getResources().getDisplayMetrics();
        
        flRoot = (FrameLayout) contentView.findViewById(R.id.flRoot); 
        llContent = (LinearLayout) contentView.findViewById(R.id.llContent);
        ivCancel = (ImageView) contentView.findViewById(R.id.ivCancel);
        
        TextView tvBtn0 = (TextView) contentView.findViewById(R.id.tv_btn0);
        TextView tvBtn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
        TextView tvBtn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
        TextView tvBtn3 = (TextView) contentView.findViewById(R.id.tv_btn3);
        TextView tvBtn4 = (TextView) contentView.findViewById(R.id.tv_btn4);

        LinearLayout llBtn1 = (LinearLayout) contentView.findViewById(R.id.ll_btn1);
        LinearLayout llBtn2 = (LinearLayout) contentView.findViewById(R.id.ll_btn2);
        LinearLayout llBtn3 = (LinearLayout) contentView.findViewById(R.id.ll_btn3);
        LinearLayout llBtn4 = (LinearLayout) contentView.findViewById(R.id.ll_btn4);
        
        if (flRoot != null && bCancelable)
        	flRoot.setOnClickListener(this);

        // A click listener on the content panel takes taps inside the panel, so they reach the
        // default case instead of flRoot, which would close the dialog.
        if (llContent != null)
        	llContent.setOnClickListener(this);

        if (ivCancel != null)
        {
        	ivCancel.setOnClickListener(this);
        	if (!bCancelable)
        		ivCancel.setVisibility(View.GONE);
        }
        
        tvBtn0.setText(this.context.getString(R.string.sbif_title));
        tvBtn1.setText(this.context.getString(R.string.smblf_contacts));
        tvBtn2.setText(this.context.getString(R.string.smblf_checkin));
        tvBtn3.setText(this.context.getString(R.string.smblf_deposit_request));
        tvBtn4.setText(this.context.getString(R.string.smblf_start_refund));
        llBtn2.setVisibility(View.GONE);
        llBtn3.setVisibility(View.GONE);
        llBtn4.setVisibility(View.GONE);
        
        tvBtn0.setOnClickListener(this);
        tvBtn1.setOnClickListener(this);
        tvBtn2.setOnClickListener(this);
        tvBtn3.setOnClickListener(this);
        tvBtn4.setOnClickListener(this);
        storeAppBookingModelHandler = new StoreAppBookingModelHandler(this.context);
        	
        
        if (sabm == null)
		{
	        sabm = new StoreAppBookingModel(this.context, storeAppBookingModelHandler);
	        storeAppBookingModelHandler.setModel(sabm);
	        // Loads the booking by id; the order read next comes from this model.
	        sabm.initFromOrderId(this.strOrderId);
			
		}
		order = sabm.getOrder();
		boolean bEnableDeposit = false;
		// Deposit actions need a contract type that contains "deposit" in any letter case, such as
		// "Deposit_Plan", and at least one payment method.
		if (sabm.dataEngine.mStoreAppCustomInfo.strContractType.toLowerCase().indexOf("deposit") >= 0)
			bEnableDeposit = true;
		
		if (bEnableDeposit && sabm.dataEngine.mStoreAppCustomInfo.alPaymentMethods.size() > 0)
		{
			// The deposit request is offered only while the order is Requested or Reserved.
			if (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved)
				llBtn3.setVisibility(View.VISIBLE);
			// The refund button appears only when a completed deposit transaction exists.
			if (order.getTransaction("deposit", EnumTransactionType.DONE) != null)
				llBtn4.setVisibility(View.VISIBLE);
		}
		// Check-in (arrived people, or the people still seated once accepted) is offered to open
		// orders only.
		if (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved || order.orderState == OrderState.Tension || order.orderState == OrderState.Accepted)
			llBtn2.setVisibility(View.VISIBLE);
		
        
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
       
        
        setCancelable(bCancelable);
        

        WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        layoutparams.copyFrom(window.getAttributes());
        // With top-left gravity, the x and y values below are pixel offsets from the top-left
        // corner of the screen.
        layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
        
        
        if (anchor != null)
        {
        	// place the dialog just above the anchor view
        	int[] location = new int[2];
        	anchor.getLocationInWindow(location);
        	// Measures with unspecified specs so the content's natural height is known before the
        	// dialog is laid out.
        	contentView.measure(0, 0);
        	int _height = contentView.getMeasuredHeight();
            int margin = AmstUtils.dipToPixels(this.context, 20);
        	// A 10% left offset with 80% width centres the dialog horizontally; a 1080 px screen
        	// gives x 108 and width 864.
        	int _x = (int)(dm.widthPixels * 0.1);
        	// Example: with the anchor's top at 1500 px, content 400 px tall and a 60 px margin, y
        	// is 1040, so the dialog's bottom sits 60 px above the anchor.
        	int _y = location[1] - _height - margin;
            layoutparams.x = _x;
            layoutparams.y = _y;
            layoutparams.width = (int)(dm.widthPixels * 0.8);
            layoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            // Without an anchor the content is measured here, so the dialog sits centred.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            layoutparams.x = (dm.widthPixels - contentView.getMeasuredWidth()) / 2;
            // Example: a 1080 by 1920 screen with 600 by 400 content gives x 240 and y 760.
            layoutparams.y = (dm.heightPixels - contentView.getMeasuredHeight()) / 2;
        }

        window.setAttributes(layoutparams);
        // Button 0 always ends up as edit. Button 1 reads as contacts for Accepted, Canceled,
        // NoShow and Done, and as cancel for every other state, matching the tv_btn1 branch in
        // onClick.
        switch (order.orderState)
        {
            case Accepted:
	       		tvBtn0.setText(this.context.getText(R.string.smblf_edit));
	       		tvBtn1.setText(this.context.getText(R.string.smblf_contacts));
                break;
            case Canceled:
            case NoShow:
            case Done:
            	tvBtn0.setText(this.context.getText(R.string.smblf_edit));
	       		tvBtn1.setText(this.context.getText(R.string.smblf_contacts));
                break;
            default:
            	tvBtn0.setText(this.context.getText(R.string.smblf_edit));
                tvBtn1.setText(this.context.getText(R.string.smblf_cancel));
                break;
                
        }
        
	}
    
	@Override
	public void onClick(View v) 
	{
		// Synchronizes on the current Boolean value; a click that arrives while the flag is set
		// returns at once.
		synchronized (bRunningLastclick)
		{
			if (bRunningLastclick)
				return;
			else
				bRunningLastclick = true;
		}
		
		
		switch (v.getId())
		{
			case R.id.flRoot:
			case R.id.ivCancel:
				dismiss();
				break;
			
			case R.id.tv_btn0: //編輯
				// super.dismiss skips the override, so the model stays alive for the edit screen.
				super.dismiss();
				Intent ib = new Intent(this.context, StoreAppFragmentActivity.class);
				ib.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
				ib.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.EDITING.ordinal());
				// The edit screen picks up this model through the static carrier; the dialog is
				// closed above without releasing it.
				StoreAppBookingModel.setCarriedModel(sabm);
				context.startActivity(ib);
				
				
				break;
			
			case R.id.tv_btn1:
				dismiss();
				// Requested, Reserved and Tension orders are cancelled through the model; any
				// other state opens the contact screen for the order id.
				if (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved || order.orderState == OrderState.Tension)
					sabm.ProcessSendOrderCancel();
				else
				{
					Intent i = new Intent(this.context, StoreAppFragmentActivity.class);
					i.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerContactFragment.class.getName());
					i.putExtra(StoreManagerContactFragment.ORDERID, strOrderId);
					context.startActivity(i);
				}

				break;
			case R.id.tv_btn2: //報到
				// Closes without destroying the model, because the check-in dialog takes it over.
				super.dismiss();
				new StoreManagerCheckInDialog(this.context, sabm).show();
				
				break;

			case R.id.tv_btn3:
				dismiss();
				
				// If no deposit is recorded yet, the request goes through the change-seat listener
				// for this order; otherwise the payment-info list for the order opens, with
				// canceled orders shown.
				if (sabm.getOrder().depositState == PaymentState.None)
				{
					new ToChangeSeatOnlyOnClickListener(this.context, sabm.getOrder().orderId).onClick(v);
					
				}
				else
				{
					Intent idep = new Intent(this.context, StoreAppFragmentActivity.class);
					idep.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
					idep.putExtra(StoreManagerBookingListSimpleFragment.EOpMode.class.getName(), StoreManagerBookingListSimpleFragment.EOpMode.PAYMENTINFO.ordinal());
					idep.putExtra("arorders", sabm.getOrderId());
					idep.putExtra("showcanceledorder", true);
					context.startActivity(idep);
					
				}
				break;
				
			case R.id.tv_btn4: //訂金退還
				// Keeps the model alive, because the refund is started on it after the dialog
				// closes.
				super.dismiss();
				// Clears the model's outer handler before the refund starts, since the dialog is
				// already closed.
				sabm.setOuterHandler(null);
				sabm.ProcessStartRefund();
				
				// Clears the static carrier so the list screen does not pick up a model.
				StoreAppBookingModel.setCarriedModel(null);
				Intent idep = new Intent(this.context, StoreAppFragmentActivity.class);
				idep.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
				idep.putExtra(StoreManagerBookingListSimpleFragment.EOpMode.class.getName(), StoreManagerBookingListSimpleFragment.EOpMode.PAYMENTINFO.ordinal());
				idep.putExtra("arorders", sabm.getOrderId());
				idep.putExtra("showcanceledorder", true);
				context.startActivity(idep);
				
				break;
			
				
				
			default:
				
				break;
		}
		
		synchronized (bRunningLastclick)
		{
			// Releases the guard so the next click is handled.
			bRunningLastclick = false;
		}
		

		
	}
	
	
	@Override
	public void dismiss() 
	{
		// Destroys the model when the dialog closes through this method; the edit, check-in and
		// refund paths call super.dismiss so they keep it.
		if (sabm != null)
			sabm.onDestroy();
		
		super.dismiss();
	}


    @Override
    public void show()
    {
    // set the dialog to not focusable (makes navigation ignore us adding the window)
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    // show the window
    super.show();
    // copy the activity's system UI visibility, then make the dialog focusable again.
    getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
		
}
