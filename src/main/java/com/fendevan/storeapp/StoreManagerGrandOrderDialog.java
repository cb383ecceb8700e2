/*
 * Shows a full-screen status dialog for a grand order that cannot be cancelled. The constructor
 * wires the views. setOrder fills in the seat total and the table list from a StoreAppOrder, and
 * setStatus shows or hides two status lines based on four counters. One action view returns to
 * StoreAppGrandInterfaceFragmentActivity and the other opens the seat editor for the stored order,
 * so setOrder must be given a non-null order before tv2 is tapped. show() is overridden so the
 * dialog window keeps the activity's system UI flags.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.listeners.ToStoreManagerIMOnClickListener;

public class StoreManagerGrandOrderDialog extends Dialog implements View.OnClickListener
{
	
	private TextView tv_totalpeople;
	private TextView tv_seats;
	private TextView tv1;
	private TextView tv2;
	private TextView tvNoTableAssignedAcceptingOrder;
	private TextView tvCantAutoSolutionBookingOrder;
	
	
    /**
     * Holds the last value passed to setOrder and may be null; onClick reads its orderId when tv2
     * is tapped.
     */
    private StoreAppOrder order;
	private Activity context;
	private int layoutresource;

    
    public StoreManagerGrandOrderDialog(Activity context)
    {        
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        layoutresource = R.layout.sm_grandorderdialog;
        context.getResources().getDisplayMetrics();
        View view = View.inflate(context, layoutresource, null);
        setContentView(view);
        // Back presses and outside taps do not close the dialog; it is left only through the
        // activity switches in onClick.
        setCancelable(false);
    	tv1 = (TextView)view.findViewById(R.id.tv1);          
    	tv2 = (TextView)view.findViewById(R.id.tv2);      
    	tv_totalpeople = (TextView)view.findViewById(R.id.tv_totalpeople);        
    	tv_seats = (TextView)view.findViewById(R.id.tv_seats);        
    	tvNoTableAssignedAcceptingOrder = (TextView)view.findViewById(R.id.tvNoTableAssignedAcceptingOrder);   
    	tvCantAutoSolutionBookingOrder = (TextView)view.findViewById(R.id.tvCantAutoSolutionBookingOrder);   
    	tv1.setOnClickListener(this);
    	tv2.setOnClickListener(this);
    	// Taps on the unmatched-groups line go to this listener, built with the activity, rather
    	// than to onClick.
    	tvCantAutoSolutionBookingOrder.setOnClickListener(new ToStoreManagerIMOnClickListener(this.context));

    	tv_totalpeople.setText("");
    	tv_seats.setText("");
    	tv_seats.setText("");
        WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
        Window window = getWindow();
        // A fully transparent background, so only the layout's own drawing shows over the
        // activity.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Copies the window's current attributes so that only the position and size set below
        // change.
        layoutparams.copyFrom(window.getAttributes());

        layoutparams.x = 0;
        layoutparams.y = 0;
        layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutparams.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutparams);
    }
    
    /**
     * A null order is stored, but both views keep their previous text.
     */
    public void setOrder(StoreAppOrder o)
    {
    	order = o;
    	if (o != null)
    	{
        	SpannableStringBuilder sp = new SpannableStringBuilder();
        	sp.append("共").append(" ").append(String.valueOf(o.getTotalUsedSeats())).append(" ").append(this.context.getString(R.string.seat_unit));
    		tv_totalpeople.setText(sp);
        	sp.clear();
        	// Each table id goes on its own line, with every '|' turned into a space; keys "A|3"
        	// and "B|1" give "A 3" and "B 1" on two lines, in the map's key order.
        	for(String tableid : o.ilhmTables.keySet())
        	{
        		if (sp.length() > 0)
        			sp.append("\n");
        		
        		sp.append(tableid.replace("|", " "));
        		
        	}
    		tv_seats.setText(sp);
    	}
    }
    
    /**
     * Example: nres 2, npenddingpeople 5, ngroups 0 and nnotables 1 put only the recycled-tables
     * line in the first view and show the underlined unmatched line.
     */
    public void setStatus(int ngroups, int nnotables, int nres, int npenddingpeople)
    {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        if (nres > 0)
        {
        	sp.append("即時回收： ").append(String.valueOf(nres)).append(" ").append(context.getString(R.string.table_unit)).append(String.valueOf(npenddingpeople)).append(context.getString(R.string.seat_unit));
        }
        
        if (ngroups > 0)
        {
        	if (sp.length() > 0)
        		sp.append("\n");
        	sp.append("已開桌：自動賦名 ").append(String.valueOf(ngroups)).append(" ").append(this.context.getString(R.string.group_people_unit));
        }
        tvNoTableAssignedAcceptingOrder.setText(sp);
        	
        // When both counts are zero the text is empty, so the view is removed from the layout
        // instead of leaving a blank gap.
        tvNoTableAssignedAcceptingOrder.setVisibility(sp.length() > 0 ? View.VISIBLE : View.GONE);
       
        if (nnotables > 0)
        {
        	String s = "無法匹配： " + String.valueOf(nnotables) + " " + this.context.getString(R.string.group_people_unit);
        	SpannableStringBuilder str = new SpannableStringBuilder();  
        	// The underline spans the whole string, marking the line as tappable.
        	str.append(s).setSpan(new UnderlineSpan(), 0, s.length(), 0);
        	
        	tvCantAutoSolutionBookingOrder.setText(str);
        }

        // When nnotables is zero the view is hidden but keeps any earlier text.
        tvCantAutoSolutionBookingOrder.setVisibility(nnotables > 0 ? View.VISIBLE : View.GONE);
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.tv1:
				// Clears the static carried booking model so the next screen does not pick up a
				// stale one.
				StoreAppBookingModel.setCarriedModel(null);
				Intent i = new Intent(context, StoreAppGrandInterfaceFragmentActivity.class);
				// CLEAR_TOP together with SINGLE_TOP returns to an existing instance of that
				// activity and finishes the ones above it, instead of stacking a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
				break;
			case R.id.tv2:
				StoreAppBookingModel.setCarriedModel(null);
				Intent i2 = new Intent(context, StoreAppFragmentActivity.class);
				i2.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
				// The mode is sent as its ordinal, so the receiver must map it back using the same
				// enum order.
				i2.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.UPDATEORDER.ordinal());
				i2.putExtra("orderid", this.order.orderId); //內用更改座位
				i2.putExtra("disabledepositbtn", true);
				i2.putExtra("grandmode", true);
				context.startActivity(i2);
				break;
		}
		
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
