/*
 * Lets the user set how many people of a booking are present, stepping the count with fixed
 * buttons and committing it to the order. The model either comes from the caller or is built here
 * from an order id with its own handler. Either way, dismiss calls onDestroy on it. In the
 * Accepted state the remaining-people count is edited and the reset-to-total button is hidden. In
 * other states the actual-people count is edited and remaining is set equal to it. Every click
 * rewrites the model and redraws through refreshUI.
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

import com.fendevan.storeapp.general.datastructure.OrderState;

import java.util.Calendar;

public class StoreManagerCheckInDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private StoreAppBookingModel sabm;
    private View contentView;
    private DisplayMetrics dm;
    private String strOrderId = "";
    private Boolean bRunningLastclick = false;

    FrameLayout flRoot;
    FrameLayout flContent;
    ImageView ivCancel;
    TextView tv_title;
    TextView tv_totalpeople;
    TextView tv_acturalpeople;
    TextView tv_btn0;
    TextView tv_btn1;
    TextView tv_btn2;
    TextView tv_btn3;
    TextView tv_btn4;
    TextView tv_btn5;
    TextView tv_btn6;
    TextView tv_btn7;

    public StoreManagerCheckInDialog(Activity context, StoreAppBookingModel sabm) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.sabm = sabm;
        init();
    }

    public StoreManagerCheckInDialog(Activity context, String strOrderId) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.strOrderId = strOrderId;
        sabm = null;
        // The handler is created first because the model constructor takes it. setModel then links
        // the model back to it before initFromOrderId loads the order.
        StoreAppBookingModelHandler mHandler = new StoreAppBookingModelHandler(this.context);
        sabm = new StoreAppBookingModel(this.context, mHandler);
        mHandler.setModel(sabm);
        sabm.initFromOrderId(this.strOrderId);
        init();
    }

    private void init() {
        this.contentView = View.inflate(this.context, R.layout.sm_checkindialog, null);
        dm = this.context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(dm.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(contentView, params);
        this.setCancelable(true);
        // Dialog.findViewById searches the content view, so these lookups must follow
        // setContentView.
        flRoot = (FrameLayout) findViewById(R.id.flRoot);
        flContent = (FrameLayout) findViewById(R.id.flContent);
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_totalpeople = (TextView) findViewById(R.id.tv_totalpeople);
        tv_acturalpeople = (TextView) findViewById(R.id.tv_acturalpeople);
        tv_btn0 = (TextView) findViewById(R.id.tv_btn0);
        tv_btn1 = (TextView) findViewById(R.id.tv_btn1);
        tv_btn2 = (TextView) findViewById(R.id.tv_btn2);
        tv_btn3 = (TextView) findViewById(R.id.tv_btn3);
        tv_btn4 = (TextView) findViewById(R.id.tv_btn4);
        tv_btn5 = (TextView) findViewById(R.id.tv_btn5);
        tv_btn6 = (TextView) findViewById(R.id.tv_btn6);
        tv_btn7 = (TextView) findViewById(R.id.tv_btn7);
        if(flRoot != null) flRoot.setOnClickListener(this);
        // flContent has no case in onClick. A tap there rewrites the current count unchanged
        // (raised to 1 if lower) and does not reach flRoot.
        if(flContent != null) flContent.setOnClickListener(this);
        if(ivCancel != null) ivCancel.setOnClickListener(this);

        tv_btn0.setOnClickListener(this);
        tv_btn1.setOnClickListener(this);
        tv_btn2.setOnClickListener(this);
        tv_btn3.setOnClickListener(this);
        tv_btn4.setOnClickListener(this);
        tv_btn5.setOnClickListener(this);
        tv_btn6.setOnClickListener(this);
        tv_btn7.setOnClickListener(this);
        refreshUI();
    }

    private void refreshUI() {
        // Skips redrawing once the activity is finishing, or once it is destroyed on API 17 and
        // later, where isDestroyed exists.
        if(this.context.isFinishing()) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(this.context.isDestroyed()) return;
        }

        if(this.sabm.getOrder().orderState == OrderState.Accepted) {
            tv_btn6.setVisibility(View.GONE);
            tv_title.setText(context.getString(R.string.smcid_title_changepeople));
            tv_acturalpeople.setText(String.valueOf(this.sabm.getRemainPeople()));
        } else {
            tv_title.setText(context.getString(R.string.smcid_title_checkin));
            tv_acturalpeople.setText(String.valueOf(this.sabm.getActuralPeople()));
        }
        tv_totalpeople.setText(String.format(context.getString(R.string.smcid_total_f), this.sabm.getTotalPeople()));
    }

    @Override
    public void onClick(View v) {
        int currentactuants = 0;
        boolean bCommit = false;
        // ignore clicks while a previous one is still being handled
        synchronized (bRunningLastclick) {
            if (bRunningLastclick == true) return;
            bRunningLastclick = true;
        }
        if(this.sabm.getOrder().orderState == OrderState.Accepted)
            currentactuants = this.sabm.getRemainPeople();
        else
            currentactuants = this.sabm.getActuralPeople();
        // tv_btn0 to tv_btn2 subtract 1, 2 and 3, and tv_btn3 to tv_btn5 add 1, 2 and 3. tv_btn6
        // resets to the booking total, and tv_btn7 only marks a commit.
        switch (v.getId()){
            case R.id.flRoot:
            case R.id.ivCancel:
                dismiss();
                break;
            case R.id.tv_btn0:
                currentactuants--;
                break;
            case R.id.tv_btn1:
                currentactuants -= 2;
                break;
            case R.id.tv_btn2:
                currentactuants -= 3;
                break;
            case R.id.tv_btn3:
                currentactuants += 1;
                break;
            case R.id.tv_btn4:
                currentactuants += 2;
                break;
            case R.id.tv_btn5:
                currentactuants += 3;
                break;
            case R.id.tv_btn6:
                currentactuants = this.sabm.getTotalPeople();
                break;
            case R.id.tv_btn7:
                bCommit = true;
                break;
        }
        // The count never drops below 1 and has no upper bound here: with 2 present, tv_btn2 gives
        // -1, which is stored as 1.
        currentactuants = (currentactuants >= 1)? currentactuants:1;
        if(this.sabm.getOrder().orderState == OrderState.Accepted)
            this.sabm.setRemainPeople(currentactuants);
        else {
            this.sabm.setRemainPeople(currentactuants);
            this.sabm.setActuralPeople(currentactuants);
        }
        refreshUI();
        // The wait time gets the current epoch milliseconds only when getIsWait is zero or
        // negative, so an earlier positive value survives. ProcessUpdateOrder must run before
        // dismiss, which destroys the model.
        if(bCommit) {
            if(this.sabm.getIsWait() <= 0)
                this.sabm.setIsWait(Calendar.getInstance().getTimeInMillis());
            this.sabm.ProcessUpdateOrder();
            dismiss();
        }
        // This is reached after a commit or close too, since no branch above returns, so the next
        // click is always let through.
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    @Override
    public void dismiss() {
        // A model passed into the first constructor is destroyed here as well.
        if(this.sabm != null)
            this.sabm.onDestroy();
        super.dismiss();
    }

    @Override
    public void show() {
        // Non-focusable while appearing, so focus stays with the activity; its system UI flags are
        // copied over before focus is allowed again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();
        getWindow().getDecorView().setSystemUiVisibility( context.getWindow().getDecorView().getSystemUiVisibility() );
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
