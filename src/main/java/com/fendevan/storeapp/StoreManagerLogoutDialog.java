/*
 * Shows a logout confirmation dialog at 90% of the screen width, with cancel and logout buttons.
 * Only the logout button reaches the caller's listener, and that path does not close the dialog;
 * every other tap closes it.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class StoreManagerLogoutDialog extends Dialog  implements View.OnClickListener
{
	FrameLayout flRoot;
	ImageView ivCancel;
	private TextView tv1, tv2, tvTitle, tvDesc;
	/**
	 * The caller's action for the logout button; if it is null, that button does nothing.
	 */
	View.OnClickListener confirmOnClickListener;

	private Activity context;

	public StoreManagerLogoutDialog(Activity context, View.OnClickListener onClickListener) 
	{        
		super(context, R.style.StoreManagerNewBookingDialog);
		this.context = context;
		this.confirmOnClickListener = onClickListener;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        View view = View.inflate(this.context, R.layout.sm_selectdialog, null);
        // The width is 90% of the screen's pixel width, so 1080 px gives 972 px; the height
        // follows the content.
        setContentView(view, new ViewGroup.LayoutParams((int)(dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
		
        setCancelable(true);
        flRoot = (FrameLayout) view.findViewById(R.id.flRoot); 
        ivCancel = (ImageView)view.findViewById(R.id.ivCancel);
        tv1 = (TextView)view.findViewById(R.id.tv1);
        tv2 = (TextView)view.findViewById(R.id.tv2);
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvDesc = (TextView)view.findViewById(R.id.tvDesc);
        // Each view is null-checked after lookup, so the layout may leave out any of them without
        // a crash.
        if (ivCancel != null)
        	ivCancel.setOnClickListener(this);
        
        if (flRoot != null)
        	flRoot.setOnClickListener(this);

        if (tv1 != null)
        {
        	tv1.setText(this.context.getString(R.string.cancel));
        	tv1.setOnClickListener(this);
        }
        if (tv2 != null)
        {
        	tv2.setText(this.context.getString(R.string.logout));
        	tv2.setOnClickListener(this);
        }
        if (tvTitle != null)
        {
        	tvTitle.setText(this.context.getString(R.string.warning));
        }
         
	}
	
	/**
	 * The text goes to the description view; the title view keeps the warning string set in the
	 * constructor.
	 */
	public void setTitle(String strTitle)
	{
        if (tvDesc != null)
        	tvDesc.setText(strTitle);
        
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.tv2:
				if (confirmOnClickListener != null)
					confirmOnClickListener.onClick(tv2);
				break;
				
			// Taps on ivCancel, flRoot and tv1 all land here, so the backdrop or either cancel
			// control closes the dialog.
			default:
				dismiss(); 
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
