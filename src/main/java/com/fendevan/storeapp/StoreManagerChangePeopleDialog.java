/*
 * Lets the user edit three counts on a booking model, taken from sabm.getPeople() as entries 0, 1
 * and 2, with plus and minus buttons for each. A press reads the current list, works out new
 * values and writes them back through setPeople, then rereads all three labels from getAdult,
 * getChild and getBabySeat. The arithmetic treats entry 0 as including the larger of the two minor
 * counts, caps it at 99 on increments and keeps baby seats no higher than children. Of the two
 * IDialogEvent buttons only tv2 is visible; the root and cancel icon close the dialog without the
 * callback.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.view.IDialogEvent;

import java.util.ArrayList;

public class StoreManagerChangePeopleDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    /**
     * Each button writes into this model through setPeople, and nothing here restores earlier
     * values when the dialog is cancelled.
     */
    private StoreAppBookingModel sabm;
    private StoreAppSeatManagement storeAppSeatManagement;
    private IDialogEvent iTwoEvent;

    private FrameLayout flRoot;
    private LinearLayout llContent;
    private TextView tv1;
    private TextView tv2;
    private ImageView ivCancel;

    private TextView tvTitle;
    private TextView tv_adultdec;
    private TextView tv_adult;
    private TextView tv_adultinc;
    private TextView tv_childdec;
    private TextView tv_child;
    private TextView tv_childinc;
    private TextView tv_babyseatdec;
    private TextView tv_babyseat;
    private TextView tv_babyseatinc;

    public StoreManagerChangePeopleDialog(Activity context, StoreAppBookingModel sabm, boolean cancelable, IDialogEvent iTwoEvent) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.sabm = sabm;
        this.storeAppSeatManagement = this.sabm.getStoreAppSeatManagement();
        this.iTwoEvent = iTwoEvent;
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        View contentView = View.inflate(context, R.layout.sm_changepeopledialog, null);
        // Width is 90% of the screen width, truncated: on a 1080-pixel-wide display that is 972
        // pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(contentView, params);
        this.setCancelable(cancelable);
        flRoot      = contentView.findViewById(R.id.flRoot);
        llContent   = contentView.findViewById(R.id.llContent);
        ivCancel    = contentView.findViewById(R.id.ivCancel);
        tvTitle     = contentView.findViewById(R.id.tvTitle);
        tv_adultdec = contentView.findViewById(R.id.tv_adultdec);
        tv_adult    = contentView.findViewById(R.id.tv_adult);
        tv_adultinc = contentView.findViewById(R.id.tv_adultinc);
        tv_childdec = contentView.findViewById(R.id.tv_childdec);
        tv_child    = contentView.findViewById(R.id.tv_child);
        tv_childinc = contentView.findViewById(R.id.tv_childinc);
        tv_babyseatdec = contentView.findViewById(R.id.tv_babyseatdec);
        tv_babyseat = contentView.findViewById(R.id.tv_babyseat);
        tv_babyseatinc = contentView.findViewById(R.id.tv_babyseatinc);
        tv1 = contentView.findViewById(R.id.tv1);
        tv2 = contentView.findViewById(R.id.tv2);
        tv_adultdec.setOnClickListener(this);
        tv_adultinc.setOnClickListener(this);
        tv_childdec.setOnClickListener(this);
        tv_childinc.setOnClickListener(this);
        tv_babyseatdec.setOnClickListener(this);
        tv_babyseatinc.setOnClickListener(this);

        // The root closes the dialog only when it is cancelable, because its listener is attached
        // only then.
        if(flRoot != null && cancelable) flRoot.setOnClickListener(this);
        // llContent has no case in onClick, but the listener makes it clickable, so taps inside
        // the panel are consumed there instead of reaching flRoot and closing the dialog.
        if(llContent != null) llContent.setOnClickListener(this);

        if(ivCancel != null) {
            ivCancel.setOnClickListener(this);
            if(cancelable == false) ivCancel.setVisibility(View.GONE);
        }
        if(tv1 != null) {
            tv1.setOnClickListener(this);
            tv1.setVisibility(View.GONE);
        }
        if(tv2 != null) tv2.setOnClickListener(this);
        tvTitle.setText(R.string.sb_peoplehint);
        // One press can change more than one count, so every branch of onClick rereads all three
        // labels from the model.
        tv_adult.setText(String.valueOf(this.sabm.getAdult()));
        tv_child.setText(String.valueOf(this.sabm.getChild()));
        tv_babyseat.setText(String.valueOf(this.sabm.getBabySeat()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flRoot:
            case R.id.ivCancel:
                dismiss();
                break;
            case R.id.tv1:
                if(iTwoEvent != null) iTwoEvent.doLeftEvent();
                dismiss();
                break;
            case R.id.tv2:
                if(iTwoEvent != null) iTwoEvent.doRightEvent();
                dismiss();
                break;
            case R.id.tv_adultinc:
            {
                ArrayList<Integer> people = this.sabm.getPeople();
                int c = people.get(0);
                int maxminors = Math.max(people.get(1), people.get(2));
                c += 1;
                storeAppSeatManagement.getSeatTypes();
                // A press at 99 is ignored: 98 becomes 99, but 99 stays 99.
                if(c <= 99)
                    this.sabm.setPeople(c, -1, -1);
                tv_adult.setText(String.valueOf(this.sabm.getAdult()));
                tv_child.setText(String.valueOf(this.sabm.getChild()));
                tv_babyseat.setText(String.valueOf(this.sabm.getBabySeat()));
            }
                break;
            case R.id.tv_adultdec:
            {
                ArrayList<Integer> people = this.sabm.getPeople();
                int c = people.get(0);
                int maxminors = Math.max(people.get(1), people.get(2));
                // For [3, 1, 0], maxminors is 1, the remainder 2 drops to 1, and adding 1 back
                // stores 2. For [2, 1, 1] the remainder is already 1 and the count stays 2.
                c -= maxminors;
                // keep at least one person besides the minors
                c = (c <= 1) ? c: (c - 1);
                c += maxminors;
                // Skips the write when entry 0 was below maxminors. For example, [0, 1, 0] gives a
                // remainder of -1 and a sum of 0, which fails the test.
                if(c - maxminors >= 0)
                    this.sabm.setPeople(c, -1, -1);
                tv_adult.setText(String.valueOf(this.sabm.getAdult()));
                tv_child.setText(String.valueOf(this.sabm.getChild()));
                tv_babyseat.setText(String.valueOf(this.sabm.getBabySeat()));
            }
                break;
            case R.id.tv_childinc:
            {
                ArrayList<Integer> people = this.sabm.getPeople();
                int c = people.get(0);
                int n = people.get(1);
                int b = people.get(2);
                int maxminors = Math.max(n, b);
                // A new child raises entry 0 and the child count together. maxminors works out to
                // the new n, since the second operand is at most n. For [3, 1, 0] this stores 4
                // and 2, with -1 for the baby-seat slot.
                c += 1;
                n += 1;
                maxminors = Math.max(n, (b > n) ? n : b);
                storeAppSeatManagement.getSeatTypes();
                if(c <= 99)
                    this.sabm.setPeople(c, maxminors, -1);
                tv_adult.setText(String.valueOf(this.sabm.getAdult()));
                tv_child.setText(String.valueOf(this.sabm.getChild()));
                tv_babyseat.setText(String.valueOf(this.sabm.getBabySeat()));
            }
                break;
            case R.id.tv_childdec:
            {
                ArrayList<Integer> people = this.sabm.getPeople();
                int c = people.get(0);
                int n = people.get(1);
                int b = people.get(2);
                int maxminors = Math.max(n, b);
                // Removes the old minors from entry 0, lowers the children and pulls baby seats
                // down to the new child count, then adds the larger minor count back. [4, 2, 1]
                // stores 3, 1, 1, and [5, 2, 2] stores 4, 1, 1.
                c -= maxminors;
                n -= 1;
                b = (b > n) ? n:b;
                maxminors = Math.max(n, b);
                if(n >= 0)
                    this.sabm.setPeople(c + maxminors, maxminors, b);
                tv_adult.setText(String.valueOf(this.sabm.getAdult()));
                tv_child.setText(String.valueOf(this.sabm.getChild()));
                tv_babyseat.setText(String.valueOf(this.sabm.getBabySeat()));
            }
            break;


            case R.id.tv_babyseatdec:
            {
                ArrayList<Integer> people = this.sabm.getPeople();
                int c = people.get(0);
                int n = people.get(1);
                int b = people.get(2);
                int maxminors = Math.max(n, b);
                // Children are kept at least as high as baby seats: [4, 2, 2] stores 4, 2, 1. At
                // zero baby seats b becomes -1 and the write is skipped.
                c -= maxminors;
                b -= 1;
                n = (n > b) ? n:b;
                maxminors = Math.max(n, b);
                if(b >= 0)
                    this.sabm.setPeople(c + maxminors, maxminors, b);
                tv_adult.setText(String.valueOf(this.sabm.getAdult()));
                tv_child.setText(String.valueOf(this.sabm.getChild()));
                tv_babyseat.setText(String.valueOf(this.sabm.getBabySeat()));
            }
            break;
            case R.id.tv_babyseatinc:
            {
                ArrayList<Integer> people = this.sabm.getPeople();
                int c = people.get(0);
                int n = people.get(1);
                int b = people.get(2);
                int maxminors = Math.max(n, b);
                // Adding a baby seat raises the child count if it would fall below, and entry 0
                // follows the larger minor count. [3, 1, 1] stores 4, 2, 2, while [4, 3, 1] stores
                // 4, 3, 2. The 99 cap applies to the rebuilt entry 0.
                c -= maxminors;
                b += 1;
                n = (n > b) ? n:b;
                maxminors = Math.max(n, b);
                storeAppSeatManagement.getSeatTypes();
                if(c + maxminors <= 99)
                    this.sabm.setPeople(c + maxminors, maxminors, b);
                tv_adult.setText(String.valueOf(this.sabm.getAdult()));
                tv_child.setText(String.valueOf(this.sabm.getChild()));
                tv_babyseat.setText(String.valueOf(this.sabm.getBabySeat()));
            }
                break;
        }
    }

    @Override
    public void show() {
        // The window stays non-focusable while it appears, so it does not take focus from the
        // activity. The activity's system UI visibility flags are copied onto the dialog, so both
        // share the same system bar state, and only then is focus allowed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();
        getWindow().getDecorView().setSystemUiVisibility( context.getWindow().getDecorView().getSystemUiVisibility() );
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
