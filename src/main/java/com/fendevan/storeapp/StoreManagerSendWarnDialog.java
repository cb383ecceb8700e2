/*
 * Builds a confirmation dialog for sending a reminder about one order. The constructor picks one
 * of three title states from the order: not yet approved, receiver e-mail failing the address
 * pattern, or sendable. Only the sendable state sets bCanSend. It then fills a left-aligned detail
 * block with contact, e-mail, wait id or due date, party size, invite count, brand and store, and
 * when sendable a centred line with the sent count and an offline notice. Pressing tv2 calls the
 * event's doConfirm only when bCanSend is true, and every handled click ends by dismissing.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;

import java.util.regex.Pattern;

public class StoreManagerSendWarnDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private boolean bCancelable = true;
    private int layoutresource;
    private HintDialogEvent iEvent = null;
    /**
     * Set only in the constructor's third title branch; it then decides the centred text, tv2's
     * label and whether tv2 confirms.
     */
    boolean bCanSend = false;

    private StoreAppOrder order = null;

    private FrameLayout flRoot;
    private ConstraintLayout clContent;
    private ImageView ivCancel;

    private LinearLayout ll_title;
    private TextView tvTitle;
    private TextView tv_alignleftcontent;
    private TextView tv_aligncentercontent;

    private TextView tv1;
    private TextView tv2;

    public StoreManagerSendWarnDialog(Activity context, StoreAppOrder order, HintDialogEvent iEvent) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        layoutresource = R.layout.sm_orderselectdialog;
        this.iEvent = iEvent;

        DisplayMetrics _displayMetrics = this.context.getResources().getDisplayMetrics();

        View mView = View.inflate(context, layoutresource, null);
        // 90% of the screen width in portrait, 50% in landscape; e.g. 1080 px portrait gives 972
        // px, 1920x1080 landscape gives 960 px.
        int windowWidth = (int) (_displayMetrics.widthPixels*0.9);
        if(_displayMetrics.widthPixels > _displayMetrics.heightPixels)
            windowWidth = (int) (_displayMetrics.widthPixels*0.5);

        this.setContentView(mView, new ViewGroup.LayoutParams(
                windowWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // bCancelable is true and never reassigned, so back-press cancels, flRoot gets the
        // listener and ivCancel stays visible.
        this.setCancelable(bCancelable);

        this.order = order;

        flRoot = (FrameLayout)mView.findViewById(R.id.flRoot);
        clContent = (ConstraintLayout)mView.findViewById(R.id.clContent);
        ivCancel = (ImageView) mView.findViewById(R.id.ivCancel);
        ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
        tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        tv_alignleftcontent = (TextView) mView.findViewById(R.id.tv_alignleftcontent);
        tv_aligncentercontent = (TextView) mView.findViewById(R.id.tv_aligncentercontent);
        tv1 = (TextView)mView.findViewById(R.id.tv1);
        tv2 = (TextView)mView.findViewById(R.id.tv2);

        // clContent also gets the listener so taps on the card land in onClick's default branch
        // instead of reaching flRoot, which dismisses.
        if(flRoot != null && bCancelable) flRoot.setOnClickListener(this);
        if(clContent != null) clContent.setOnClickListener(this);
        if(ivCancel != null) {
            ivCancel.setOnClickListener(this);
            if(!bCancelable) {
                ivCancel.setVisibility(View.GONE);
            }
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.clear();
        // Always 0 here; the span runs from this point to the end of the appended title, so only
        // the title text is coloured.
        int cursorPoint = ssb.length();
        // Requested is checked first, so an unapproved order shows the warning even with a valid
        // e-mail, and bCanSend stays false.
        if(order.orderState == OrderState.Requested) {
            ssb.append("尚未核准，無法發送")
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), cursorPoint, ssb.length(), 0);
        } else if(!Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                order.mReceiver.getContactMethodObj(EnumContactMethod.EMAIL).param1)) {
            ssb.append("無法為您發送【提醒】訊息")
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), cursorPoint, ssb.length(), 0);
        } else {
            bCanSend = true;
            ssb.append("將立即發送【提醒】訊息")
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), cursorPoint, ssb.length(), 0);
        }

        // The builder is cleared and reused for the other two text views after this.
        tvTitle.setText(ssb);

        // Stays 0 without invite info, and the attendance line below is only added when the count
        // is above 0.
        int _invite_count = 0;
        if(order.mGroupInviteInfo != null) {
            _invite_count = order.mGroupInviteInfo.alMembers.size();
        }

        // Fall back to the Gmail address when no e-mail is set
        String _strMail = order.getMainContact().getContactMethod(EnumContactMethod.EMAIL);
        // If both addresses are empty, a placeholder is shown instead.
        if(_strMail.length() == 0) _strMail = order.getMainContact().getContactMethod(EnumContactMethod.GMAIL);
        ssb.clear();
        ssb.append("對象：").append(AmstUtils.getOrderMainContactNameAndTitle(context, order));
        ssb.append("\n").append("email：").append((_strMail.length() > 0) ? _strMail : "不詳");
        // Standby orders show the wait id, walk-ins show neither id nor date, and every other
        // source shows the formatted due date.
        if(order.eOrderFrom == EnumOrderFrom.Standby) {
            ssb.append("\n").append(context.getString(R.string.smosd_waitingid_title)).append(order.strWaitId);
        } else {
            if(order.eOrderFrom != EnumOrderFrom.Walkin) {
                ssb.append("\n").append("日期時間：").append(StoreAppUtils.formattedEricStyleDate(order.cDueDate, false, true));
            }
        }
        ssb.append("\n").append("訂位人數：").append(String.valueOf(order.getTotalPeople()) + context.getString(R.string.people_unit)).append(" (").append(order.eOrderFrom.getLocalizedString(context)).append(")");
        if(_invite_count > 0)
            ssb.append("\n").append("出席登記：").append(String.valueOf(_invite_count) + context.getString(R.string.people_unit)).append(" (").append("截至目前").append(")");
        ssb.append("\n\n");
        ssb.append(order.strBrandName).append(order.strStoreName);
        tv_alignleftcontent.setText(ssb);
        ssb.clear();
        // When sending is not possible the centred text is left empty.
        if(bCanSend) {
            ssb.append("這是第 ").append(String.valueOf(order.iWarnSentCount)).append(" 次 系統發送提醒");
            // The offline line is added only when NetWorkStatus reports no connection.
            if(!StoreAppUtils.NetWorkStatus(context)) {
                ssb.append("\n").append("目前網路連線中斷，提醒訊息將在網路恢復正常之後發送");
            }
        }
        tv_aligncentercontent.setText(ssb);
        if(tv1 != null) {
            tv1.setOnClickListener(this);
            // tv1 is hidden, so tv2 is the only button, labelled by bCanSend.
            tv1.setVisibility(View.GONE);
        }
        if(tv2 != null) {
            tv2.setOnClickListener(this);
            if(bCanSend) {
                tv2.setText("送出提醒");
            } else {
                tv2.setText(context.getString(R.string.gotit_long));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Root, close icon and tv1 just close; tv2 confirms only when sendable and then closes
        // either way; clContent falls to default and does nothing.
        switch (v.getId()) {
            case R.id.flRoot:
            case R.id.ivCancel:
            case R.id.tv1:
                dismiss();
                break;
            case R.id.tv2:
                if(bCanSend) {
                    if (iEvent != null) iEvent.doConfirm();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // The window is non-focusable while shown, takes the activity's system UI visibility
        // flags, and only then becomes focusable again, so the dialog copies the activity's bar
        // state before it gains focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
