/*
 * Writes a single booking-limit field into an opening-hours row when the field loses focus, and
 * scrolls the list to that row when it gains focus.
 */
package com.fendevan.storeapp.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.datastructure.StoreOpenHours;

public class EditNetBookingLimitOnFocusChangeListener implements View.OnFocusChangeListener {
    private int position;
    private RecyclerView rv;
    private StoreOpenHours openHours;
    public EditNetBookingLimitOnFocusChangeListener(RecyclerView rv, int position, StoreOpenHours openHours) {
        this.rv = rv;
        this.position = position;
        this.openHours = openHours;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v instanceof EditText){
            if (!hasFocus) {
                EditText et = (EditText) v;
                try {
                    int value = Integer.valueOf(et.getText().toString());
                    // One entered number sets both the maximum people and the maximum order count;
                    // for example, "12" stores 12 in both.
                    openHours.setMaxPeople(value);
                    openHours.setMaxOrder(value);
                } catch (Exception e) {
                    // Text that does not parse as an int resets both limits to 0.
                    openHours.setMaxPeople(0);
                    openHours.setMaxOrder(0);
                }
            }else{
                rv.scrollToPosition(position);
            }
        }
    }
}
