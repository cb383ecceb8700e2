/*
 * Shows a two-wheel popup for a head count: total people from 1 to 20 and children from 0 to 20,
 * or any wheels the caller supplies. Selection, confirm and cancel are handled by the base picker,
 * so confirm posts a Bundle whose keys "0" and "1" hold the chosen total and children.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import com.fendevan.storeapp.general.R;

import java.util.ArrayList;

public class StoreAppWheelPeoplePicker extends StoreAppWheelGeneralPicker implements View.OnClickListener
{
  static final String LOG_TAG = "StoreAppWheelPeoplePicker";
  
  private Resources resources;
  
  public StoreAppWheelPeoplePicker(Context context, String title, 
                                   int totalValue, int defaultValue, 
                                   Handler outHandler)
  {
    super(context, R.layout.storeapp_wheelitemlayout, title, outHandler);
    
    this.resources = context.getResources();
    
    ArrayList<WheelGeneralData> wheels = new ArrayList<WheelGeneralData>();
    
    WheelGeneralData total = new WheelGeneralData();
    total.slotTitle = resources.getString(R.string.swpp_total_title);
    total.max = 20;
    total.min = 1;
    // A total of 0 opens on 1, the wheel's lowest value; values above 20 open on 20 because
    // setWheelData clamps the item.
    total.defaultValue = (totalValue == 0 ? 1 : totalValue);
    wheels.add(total);

    WheelGeneralData children = new WheelGeneralData();
    children.slotTitle = resources.getString(R.string.swpp_children_title);
    children.max = 20;
    children.min = 0;
    children.defaultValue = (defaultValue);
    wheels.add(children);

    setWheelDatas(wheels, R.layout.storeapp_wheelcell);
  }
  
  public StoreAppWheelPeoplePicker(Context context, String title,
                                   ArrayList<WheelGeneralData> kankanData, 
                                   Handler outHandler)
  {
    super(context, R.layout.storeapp_wheelitemlayout, title, outHandler);
        
    this.resources = context.getResources();
    
    // Builds whatever wheels the caller passes, with the same cell layout.
    setWheelDatas(kankanData, R.layout.storeapp_wheelcell);
  }
}
