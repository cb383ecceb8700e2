/*
 * Confirmation dialog with a title, a message, an OK button and a cancel button. The three shorter
 * constructors all delegate to the six-argument one, which fills the texts and routes both buttons
 * to onClick. OK calls doRightEvent and cancel calls doLeftEvent, and each then dismisses the
 * dialog. Closing the dialog with the back key or an outside tap goes through onCancel, which
 * clicks the cancel button, so those closes also report doLeftEvent.
 */
package com.fendevan.storeapp.general.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fendevan.storeapp.general.R;

/**
 * 確認視窗提醒
 */
public class TogoAlertDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Optional listener; when it is null, both buttons only dismiss.
     */
    private IDialogEvent event;
    private TextView tvOk, tvCancel, tvMessage, tvtitle;
    Context context;

    /**
     * 
     * @param context
     * @param massage
     *            內容主要訊息
     * @param event
     */
    public TogoAlertDialog(Context context, String massage, IDialogEvent event) {
        // No title and the layout's default button labels.
        this(context, null, massage, event, null, null);
    }

    /**
     * 建構一個確認提示對話
     * 
     * @param context 背景
     * @param massage 提醒文字
     * @param event 監聽
     * @param continuText 繼續文字
     * @param cancel 取消文字
     */
    public TogoAlertDialog(Context context, String massage, IDialogEvent event, String continuText,
            String cancel) {
        this(context, null, massage, event, continuText, cancel);
    }

    /**
     * @param context
     * @param title
     * @param message
     *            內容主要訊息
     * @param event
     */
    public TogoAlertDialog(Context context, String title, String message, IDialogEvent event) {
        this(context, title, message, event, null, null);
    }

    public TogoAlertDialog(Context context, String title, String massage, IDialogEvent event,
            String continuText, String cancel) {
        super(context, R.style.ToGo_Dialog);
        this.context = context;
        this.setContentView(R.layout.popup_alert_dialog);
        this.event = event;
        tvOk = (TextView) this.findViewById(R.id.btnOk);
        tvCancel = (TextView) this.findViewById(R.id.btnCancel);
        tvMessage = (TextView) this.findViewById(R.id.tvMessage);
        tvtitle = (TextView) this.findViewById(R.id.tv_title);
        // Only null hides the title; an empty string still shows an empty title row.
        if (title == null) {
            tvtitle.setVisibility(View.GONE);
        } else {
            tvtitle.setVisibility(View.VISIBLE);
            tvtitle.setText(title);
        }
        // A null label keeps the layout default, but an empty string blanks the button;
        // setButtonText instead ignores empty strings.
        if (continuText != null) {
            tvOk.setText(continuText);
        }
        if (cancel != null) {
            tvCancel.setText(cancel);
        }
        tvMessage.setText(massage);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        // Outside taps cancel the dialog, which reaches onCancel below.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);
    }

    /**
     * 設定button 文字
     * 
     * @param continuText 繼續
     * @param cancel 取消
     */
    public void setButtonText(String continuText, String cancel) {
        // A null or empty argument leaves that button's current label unchanged.
        try {
            if (continuText != null && !"".equals(continuText)) {
                tvOk.setText(continuText);
            }
            if (cancel != null && !"".equals(cancel)) {
                tvCancel.setText(cancel);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int rsID = v.getId();
        if (rsID == R.id.btnOk) {
            if (event != null) {
                event.doRightEvent();
            }
            dismiss();
        } else if (rsID == R.id.btnCancel) {
            if (event != null) {
                event.doLeftEvent();
            }
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reuses the cancel button's click path, so a cancel triggers doLeftEvent and dismiss
        // exactly as a tap on cancel does.
        if (tvCancel != null) {
            tvCancel.callOnClick();
        }
    }


}
