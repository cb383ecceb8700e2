/*
 * Opens the calendar screen inside the shared fragment host and starts it for a result. An
 * optional date is sent as a yyyy-MM-dd string. The title falls back to a string resource when
 * none was given. An id string is always attached and is empty by default. Only two host activity
 * types can launch the screen; any other context gets a toast instead.
 */
package com.fendevan.storeapp.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppCalendarFragment;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingFragmentActivity;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ToCalendarOnClickListener implements View.OnClickListener {
    private Activity context;

    /**
     * May be null, as with the one-argument constructor; then no str_date extra is sent.
     */
    private Calendar date;
    /**
     * Empty-string defaults for title and id let onClick test the length without a null check, and
     * constructors copy in only non-null values.
     */
    private String strTitle="";
    private String strId="";
    private int iDurationDays;
    private boolean bLimitDuration;

    public ToCalendarOnClickListener(Activity context,Calendar date,int iDurationDays) {
        this.context = context;
        this.date = date;
        bLimitDuration=true;
        this.iDurationDays=iDurationDays;
    }

    public ToCalendarOnClickListener(Activity context,Calendar date,String strTitle) {
        this.context = context;
        this.date = date;
        if(strTitle!=null) {
            this.strTitle = strTitle;
        }
    }

    public ToCalendarOnClickListener(Activity context,Calendar date,String strTitle, String strId) {
        this.context = context;
        this.date = date;
        if(strTitle!=null) {
            this.strTitle = strTitle;
        }
        if(strId!=null) {
            this.strId = strId;
        }
    }
    public ToCalendarOnClickListener(Activity	context) {
        // A null date and title leave both defaults in place, so the resource title is used and no
        // date is sent.
        this(context, null,null);
    }
    public ToCalendarOnClickListener(Activity context,Calendar date) {

        this(context,date, null);
    }
    @Override
    public void onClick(View v) {

        Intent it = new Intent(context,
                StoreAppFragmentActivity.class);
        it.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppCalendarFragment.class.getName());
        if(this.strTitle.length()>0) {
            it.putExtra("title", this.strTitle);
        }else {
            it.putExtra("title", this.context.getString(R.string.smdlf_calendar_fragment_title));
        }
        if(date!=null) {
            // The formatter uses the calendar's own time zone so the day string matches the
            // caller's day. For example, 01:30 in a UTC+8 calendar is 17:30 of the previous day in
            // UTC, so on a UTC device the device zone would give the earlier date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(date.getTimeZone());
            it.putExtra("str_date", sdf.format(date.getTime()));
        }
        it.putExtra("str_id", this.strId);
        // The launch path depends on the runtime type of the context; StoreAppFragmentActivity is
        // checked first, and both branches start the screen for a result rather than with
        // startActivity.
        if(this.context instanceof  StoreAppFragmentActivity) {
            ((StoreAppFragmentActivity)this.context).launchForActivityResult(it);
        }else if(this.context instanceof  StoreManagerBookingFragmentActivity){
            // This branch uses a static launcher held on the activity class, not a method of the
            // context instance.
            StoreManagerBookingFragmentActivity.activityResultLauncher.launch(it);
        }else{
            // Any other activity type only gets a toast, and the calendar is not opened.
            StoreAppUtils.showToast(this.context,"Not allowed for normal activity...");
        }
    }
}
