/*
 * Keeps one opening-hours row's minimum party size in step with its text field: the value is
 * written back when the field loses focus, and the row is scrolled into view when it gains focus.
 */
package com.fendevan.storeapp.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.datastructure.StoreOpenHours;

public class EditMinPartyOnFocusChangeListener implements View.OnFocusChangeListener {
    private int position;
    private RecyclerView rv;
    private StoreOpenHours openHours;
    public EditMinPartyOnFocusChangeListener(RecyclerView rv, int position, StoreOpenHours openHours) {
        this.rv = rv;
        this.position = position;
        this.openHours = openHours;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v instanceof EditText){
            // Empty or non-numeric text, such as "" or "abc", makes Integer.valueOf throw, so the
            // minimum party is stored as 0.
            if (!hasFocus) {
                EditText et = (EditText) v;
                try {
                    int value = Integer.valueOf(et.getText().toString());
                    openHours.setMinParty(value);
                } catch (Exception e) {
                    openHours.setMinParty(0);
                }
            }else{
                // On gaining focus, the list scrolls so the edited row at the stored position is
                // visible.
                rv.scrollToPosition(position);
            }
        }
    }
}
