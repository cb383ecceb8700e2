/*
 * Builds a dialog that ends a standby order through the passed StoreAppBookingModel. tv1 cancels
 * the order after noting a cancel text in the store remarks, and tv2 marks it as a no-show; both
 * go through sabm.confirm with the matching state. tv3 and every other click only dismiss. The
 * description shows a warning count one lower than iWarnSentCount, plus the last warning time when
 * one is set.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

public class StoreManagerStandbyCancelDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private int layoutresource;
    private StoreAppBookingModel sabm;

    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tvDesc2;

    public StoreManagerStandbyCancelDialog(Activity context, StoreAppBookingModel sabm) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.sabm = sabm;

        layoutresource = R.layout.sm_standbycanceldialog;
        DisplayMetrics _displayMetrics = this.context.getResources().getDisplayMetrics();

        View mView = View.inflate(context, layoutresource, null);
        int windowWidth = (int) (_displayMetrics.widthPixels*0.9);
        if(_displayMetrics.widthPixels > _displayMetrics.heightPixels)
            windowWidth = (int) (_displayMetrics.widthPixels*0.5);

        this.setContentView(mView, new ViewGroup.LayoutParams(
                windowWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        this.setCancelable(true);

        tv1 = (TextView) mView.findViewById(R.id.tv1);
        tv2 = (TextView) mView.findViewById(R.id.tv2);
        tv3 = (TextView) mView.findViewById(R.id.tv3);
        tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        tvDesc = (TextView) mView.findViewById(R.id.tvDesc);

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);

        // Lowered by one only when positive, e.g. 3 gives 2; the count line is shown only when the
        // stored count is above 0, so a count of 1 shows 0.
        int warnsent = sabm.getOrder().iWarnSentCount;
        if(warnsent > 0) warnsent--;

        StringBuilder sb = new StringBuilder();
        if(this.sabm.getOrder().iWarnSentCount > 0) {
            sb.append(this.context.getString(R.string.sb_func_dialog_status_warn_sent_count)).append(warnsent);
        }
        // Without a count line the text starts with a newline before the last-warning time.
        if(this.sabm.getOrder().cLastWarnDate != null) {
            sb.append("\n").append(String.format(this.context.getString(R.string.sb_lastwarning_f), StoreAppUtils.getTimeMinString(this.sabm.getOrder().cLastWarnDate)));
        }

        tvDesc.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1:
                // Note the cancellation reason in the store remarks once
                StringBuilder sb = new StringBuilder(sabm.getOrder().strStoreRemarks);
                String cancelDesc = context.getString(R.string.smblf_cancelstandby_dialog_contact);
                // The containment check keeps a repeated cancel from adding the text twice; it is
                // appended after a space, so empty remarks become a space followed by the text.
                if(sb.toString().indexOf(cancelDesc) < 0) {
                    sb.append(" ").append(cancelDesc);
                    sabm.getOrder().strStoreRemarks = sb.toString();
                }
                // Remarks are changed first so the confirm call sees them.
                sabm.confirm(StoreAppBookingModel.EnumState.CNF_ORDERCANCEL);
                break;
            case R.id.tv2:
                sabm.confirm(StoreAppBookingModel.EnumState.CNF_ORDERNOSHOW);
                break;
            default:
                break;
        }

        dismiss();
    }

    @Override
    public void show() {
        // Same focus sequence as the other dialogs: show non-focusable, copy the activity's system
        // UI flags, then allow focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
