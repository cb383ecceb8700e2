/*
 * Builds a dialog for calling a waiting guest, using the order held by the passed
 * StoreAppBookingModel. The constructor picks its text by notification channel: with e-mail or FB
 * message notification on, the description uses the send format. Otherwise the title is hidden,
 * the description uses the call formats, the primary phone is added when present, and tv2 is
 * relabelled. A status text shows the warn-sent count and, when known, minutes since the last
 * warning. Pressing tv2 sends the warning through sabm and, with the sound box ticked, speaks a
 * text built from the wait id; any click then dismisses.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.concurrent.TimeUnit;

public class StoreManagerStandbyCallDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private int layoutresource;
    private StoreAppBookingModel sabm;

    private ImageView ivCancel;
    private TextView tvTitle;
    private TextView tv1;
    private TextView tv2;
    private CheckBox cbSound;
    private TextView tvDesc;
    private TextView tvStatus;

    public StoreManagerStandbyCallDialog(Activity context, StoreAppBookingModel sabm) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.sabm = sabm;

        // Read once, so the texts reflect the order as it was when the dialog was built.
        StoreAppOrder _order = sabm.getOrder();
        layoutresource = R.layout.sm_standbycalldialog;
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

        ivCancel = (ImageView) mView.findViewById(R.id.ivCancel);
        tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        tv1 = (TextView) mView.findViewById(R.id.tv1);
        tv2 = (TextView) mView.findViewById(R.id.tv2);
        cbSound = (CheckBox) mView.findViewById(R.id.cbSound);
        tvDesc = (TextView) mView.findViewById(R.id.tvDesc);
        tvStatus = (TextView) mView.findViewById(R.id.tvStatus);

        if(ivCancel != null) {
            ivCancel.setOnClickListener(this);
        }
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);

        // Sound starts ticked each time the dialog is constructed.
        cbSound.setChecked(true);
        StringBuilder sb = new StringBuilder();

        // Either flag being YES selects the send description, filled with contact name and title,
        // wait id and total people.
        if(_order.eEmailNoti == EnumYesNo.YES || _order.eFBMsgNoti == EnumYesNo.YES) {
            tvDesc.setText(String.format(this.context.getString(R.string.smblf_standbycall_dialog_desc_send_f),
                    AmstUtils.getOrderMainContactNameAndTitle(context, _order),
                    _order.strWaitId,
                    String.valueOf(_order.getTotalPeople()))
            );
        }

        else {
            // No message channel: the guest has to be called in person
            tvTitle.setVisibility(View.GONE);

            // The one-element array is passed as the varargs array, so it fills a single
            // placeholder with text such as "# 12, 4" plus the people unit.
            Object[] oArray = new Object[1];
            oArray[0] = "# " + _order.strWaitId + ", " + _order.getTotalPeople() + this.context.getString(R.string.people_unit);
            sb.setLength(0);
            sb.append(String.format(this.context.getString(R.string.smblf_standbycall_dialog_desc_call_f), oArray));

            String _primaryPhone = _order.getMainContact().getPrimaryPhone();
            // The phone line is only added when a primary phone exists.
            if(_primaryPhone.length() > 0) {
                sb.append("\n").append(
                        String.format(this.context.getString(R.string.smblf_standbycall_dialog_desc_call2_f),
                                _primaryPhone
                        ));
            }

            tvDesc.setText(sb.toString());

            tv2.setText(R.string.smblf_standbycall_dialog_call);
        }

        // The builder is reset and reused for the status text in both branches.
        sb.setLength(0);
        sb.append(String.format(this.context.getString(R.string.smblf_standbycall_dialog_status_f),
                String.valueOf(_order.iWarnSentCount)));
        if(_order.cLastWarnDate != null) {
            // Minutes from the last warning to the server-corrected now, truncated toward zero;
            // e.g. 150,000 ms gives 2. A last-warn time under a minute ahead still gives 0 and is
            // shown; further ahead is negative and the line is left out.
            long diff = StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis() - _order.cLastWarnDate.getTimeInMillis();
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            if(diffMinutes > -1) {
                sb.append("\n").append(
                        String.format(this.context.getString(R.string.smblf_standbycall_dialog_status2_f),
                                String.valueOf(diffMinutes))
                );
            }
        }
        tvStatus.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        // Only tv2 does work; ivCancel, tv1 and any other clicked view fall through to the dismiss
        // below.
        switch (v.getId()) {
            case R.id.tv2:
                sabm.ProcessSendWarn(true);

                // The speech text reads the wait id from sabm at click time, after the warning has
                // been passed to ProcessSendWarn.
                if(cbSound.isChecked()) {
                    String speechText = String.format(
                            context.getString(R.string.smblf_standbycall_speechtext_f),
                            sabm.getWaitId()
                    );
                    AmstUtils.SendTextSpeech(context, speechText);
                }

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
