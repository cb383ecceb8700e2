package com.fendevan.storeapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.view.StoreAppWheelCityAreaPicker;
import com.fendevan.storeapp.general.view.StoreAppWheelGeneralPicker;

public class StoreAppAddressLayout extends LinearLayout implements android.view.View.OnClickListener
{
	public EditText et_addr;
	public TextView tv_addr_city;
	public TextView tv_addr_area;	
	private int iLayoutResourceId;

	private Context context;

	public StoreAppAddressLayout(Activity context)
	{
		super(context);
		this.context=context;
		this.iLayoutResourceId=R.layout.storeapp_cell_address;
		
		initUI();
	}	
	public StoreAppAddressLayout(Activity context, int iLayoutResourceId)
	{
		super(context);
		this.context=context;
		this.iLayoutResourceId=iLayoutResourceId;
		
		initUI();
	}
	
	
	public StoreAppAddressLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
		if (isInEditMode())
			return;
		
		TypedArray a=context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.StoreAppAddressLayout,
				0, 0);
		try
		{
			iLayoutResourceId=a.getResourceId(0, R.layout.storeapp_cell_address);
		}
		finally
		{
			a.recycle();
		}
		
		initUI();
	}	

	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		case R.id.tv_addr_city:
		case R.id.tv_addr_area:
			StoreAppWheelCityAreaPicker cityareapicker=new StoreAppWheelCityAreaPicker(context, context.getString(R.string.jsa_choose_area_popup_title), tv_addr_city.getText().toString(), tv_addr_area.getText().toString(), new PopupWheelItemCityAreaHandler());
			cityareapicker.show(tv_addr_area);
			
			break;
		}
	}
	
	private void initUI()
	{
		View.inflate(context, iLayoutResourceId, this);
		et_addr = (EditText) findViewById(R.id.et_addr);
		tv_addr_city = (TextView) findViewById(R.id.tv_addr_city);
		tv_addr_area = (TextView) findViewById(R.id.tv_addr_area);
		
		tv_addr_city.setOnClickListener(this);
		tv_addr_area.setOnClickListener(this);		
		
		tv_addr_city.setText("");
		tv_addr_area.setText("");
		et_addr.setText("");
	}
	
	public String getAddress()
	{
		return tv_addr_city.getText().toString() + tv_addr_area.getText().toString() + et_addr.getText().toString();
	}
	
	
	private class PopupWheelItemCityAreaHandler extends Handler
	{
		public PopupWheelItemCityAreaHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			StoreAppWheelGeneralPicker.MSGID id=StoreAppWheelGeneralPicker.MSGID.values()[msg.what];
			switch (id)
			{
				case OK_PRESSED:
				{
					if (msg.obj instanceof Bundle)
					{
						Bundle bundle=(Bundle) msg.obj;
						tv_addr_city.setText(bundle.getString("String0"));
						tv_addr_area.setText(bundle.getString("String1"));
					}
					break;
				}	
				default:
					break;
			}
		}
	}
}
