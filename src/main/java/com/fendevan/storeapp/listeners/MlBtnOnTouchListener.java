/*
 * Touch listener that gives a text button a pressed look on touch down and restores the normal
 * look on touch up or cancel.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.R;

public class MlBtnOnTouchListener implements View.OnTouchListener {
    Context context;
    public MlBtnOnTouchListener(Context context){
        this.context = context;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Move and other actions leave the look unchanged.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            {
                if (v instanceof TextView){
                    TextView tv = (TextView) v;
                    tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tv.setBackgroundResource(R.drawable.arc_btn_lottime_adjust_p);
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                if (v instanceof TextView){
                    TextView tv = (TextView) v;
                    tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    tv.setBackgroundResource(R.drawable.arc_btn_lottime_adjust_n);
                }
            }
            break;
        }
        // Returning false lets click and other handlers still receive the touch.
        return false;
    }
}
