/*
 * Builds a configurable two-button dialog for a StoreAppOrder. The caller supplies the title,
 * body, button labels and cancelability; the constructor adds an order summary with the wait id or
 * due date, party size with order source, and registered attendance. Every constructor ends in the
 * SpannableStringBuilder one, and the IDialogEvent overloads set iTwoEvent after it returns. In
 * onClick a button tap goes to the first non-null handler, then the dialog closes on any tap
 * except one on the content card.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;

public class StoreManagerOrderSelectDialog extends Dialog implements View.OnClickListener {


    private FrameLayout flRoot;
    private ConstraintLayout clContent;
    private ImageView ivCancel;
    private LinearLayout ll_title;
    private TextView tvTitle, tv_alignleftcontent, tv_aligncentercontent, tv1, tv2;
    private Activity context;
    private int layoutresource;
    private StoreAppOrder order;


    /**
     * bCancelable drives three things: the back key via setCancelable, whether a tap outside the
     * card dismisses, and whether the close icon is shown.
     */
    public StoreManagerOrderSelectDialog(Activity context, SpannableStringBuilder title, StoreAppOrder order, SpannableStringBuilder content, String strTv1Txt, String strTv2Txt, boolean bCancelable) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.layoutresource = R.layout.sm_orderselectdialog;

        //set dialog's width
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final View v = View.inflate(context, layoutresource, null);

        // Example: a 1080px-wide portrait screen gives 972px. In landscape, 50% of the width is
        // used instead.
        int iDialogWidth = (int) (dm.widthPixels * 0.9);
        //if landscape mode
        if (dm.widthPixels > dm.heightPixels) {
            iDialogWidth = (int) (dm.widthPixels * 0.5);
        }
        setContentView(v, new ViewGroup.LayoutParams(iDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)); // dialog框的反映大小
        setCancelable(bCancelable);

        this.order = order;

        // 初始化
        flRoot = v.findViewById(R.id.flRoot);
        clContent = v.findViewById(R.id.clContent);
        ivCancel = v.findViewById(R.id.ivCancel);

        ll_title = v.findViewById(R.id.ll_title);
        tvTitle = v.findViewById(R.id.tvTitle);
        tv_alignleftcontent = v.findViewById(R.id.tv_alignleftcontent);
        tv_aligncentercontent = v.findViewById(R.id.tv_aligncentercontent);
        tv1 = v.findViewById(R.id.tv1);
        tv2 = v.findViewById(R.id.tv2);

        if (flRoot != null) {
            if (bCancelable) flRoot.setOnClickListener(this);
        }
        if (clContent != null) clContent.setOnClickListener(this);
        if (ivCancel != null) {
            ivCancel.setOnClickListener(this);
            if (!bCancelable) ivCancel.setVisibility(View.GONE);
        }

        SpannableStringBuilder sbTitle = new SpannableStringBuilder();
        sbTitle.clear();
        int iStrLen = sbTitle.length();
        // The caller's title is shown exactly as passed, with no colouring added here.
        tvTitle.setText(title);


        int iOutingCount = 0;
        // Zero when the order has no invite info, in which case the attendance line is left out.
        if (order.mGroupInviteInfo != null) iOutingCount = order.mGroupInviteInfo.alMembers.size();
        if (order.getMainContact().getContactMethod(EnumContactMethod.EMAIL).length() == 0) order.getMainContact().getContactMethod(EnumContactMethod.GMAIL);


        sbTitle.clear();
        // Standby shows its wait id, walk-ins show nothing, and other sources show the formatted
        // due date.
        if (order.eOrderFrom == EnumOrderFrom.Standby) {
            sbTitle.append(context.getString(R.string.smosd_waitingid_title)).append(order.strWaitId);
        } else if (order.eOrderFrom == EnumOrderFrom.Walkin) {
            // 沒多餘動作
        } else {
            sbTitle.append("日期時間：").append(StoreAppUtils.formattedEricStyleDate(order.cDueDate, false, true));
        }
        if (order.eOrderFrom == EnumOrderFrom.Standby) {
            if (sbTitle.length() > 0) sbTitle.append("\n");
            sbTitle.append("候位人數：");
        } else {
            if (sbTitle.length() > 0) sbTitle.append("\n");
            sbTitle.append("訂位人數：");
        }
        // Only the count and the order source get the bold black spans; the label before them does
        // not.
        iStrLen = sbTitle.length();
        sbTitle.append(String.valueOf(order.getTotalPeople()) + context.getString(R.string.people_unit))
                .append(" (").append(order.eOrderFrom.getLocalizedString(context)).append(")");
        sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.black)), iStrLen, sbTitle.length(), 0);
        sbTitle.setSpan(new StyleSpan(Typeface.BOLD), iStrLen, sbTitle.length(), 0);
        if (iOutingCount > 0) {
            sbTitle.append("\n").append("出席登記：").append(String.valueOf(iOutingCount) + context.getString(R.string.people_unit)).append(" (").append("截至目前").append(")");
        }
        tv_alignleftcontent.setText(sbTitle);

        sbTitle.clear();
        iStrLen = sbTitle.length();
        // Appending copies the content's own spans. A black span over the whole range is then
        // added on top of them.
        sbTitle.append(content);
        sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.black)), iStrLen, sbTitle.length(), 0);
        tv_aligncentercontent.setText(sbTitle);

        if (tv1 != null) {
            // A null or empty label hides the button. Its listener is still attached but cannot
            // fire while the button is gone.
            if (strTv1Txt == null || strTv1Txt.length() == 0) {
                tv1.setVisibility(View.GONE);
            } else tv1.setText(strTv1Txt);
            tv1.setOnClickListener(this);
        }
        if (tv2 != null) {
            if (strTv2Txt == null || strTv2Txt.length() == 0) {
                tv2.setVisibility(View.GONE);
            } else tv2.setText(strTv2Txt);
            tv2.setOnClickListener(this);
        }

    }

    public StoreManagerOrderSelectDialog(Activity context, String title, StoreAppOrder order, String content, String strTv1Txt, String strTv2Txt, boolean bCancelable) {
        // Wraps the plain strings in builders so the spannable constructor does all the work.
        this(context, new SpannableStringBuilder(title), order, new SpannableStringBuilder(content), strTv1Txt, strTv2Txt, bCancelable);
    }

    public StoreManagerOrderSelectDialog(Activity context, String title, StoreAppOrder order, String content, String strTv1Txt, String strTv2Txt, boolean bCancelable, IDialogEvent iTwoEvent) {
        this(context, title, order, content, strTv1Txt, strTv2Txt, bCancelable);
        // Assigned only after the delegated constructor returns, which is fine because only
        // onClick reads it.
        this.iTwoEvent = iTwoEvent;
    }

    public StoreManagerOrderSelectDialog(Activity context, SpannableStringBuilder title, StoreAppOrder order, SpannableStringBuilder content, String strTv1Txt, String strTv2Txt, boolean bCancelable, IDialogEvent iTwoEvent) {
        this(context, title, order, content, strTv1Txt, strTv2Txt, bCancelable);
        this.iTwoEvent = iTwoEvent;
    }

    /**
     * Field initializers run before any constructor body, so iEvent starts as null even though it
     * is declared below the constructors.
     */
    private View.OnClickListener rightBtnOnClickListener;
    private View.OnClickListener leftBtnOnClickListener;
    private HintDialogEvent iEvent = null;
    private IDialogEvent iTwoEvent;

    @Override
    public void onClick(View v) {
        // flRoot and ivCancel only break, and so fall through to the shared dismiss().
        switch (v.getId()) {
            case R.id.clContent:
                // A tap on the content card only keeps it from reaching the root.
                return;
            case R.id.flRoot:
            case R.id.ivCancel:
                break;
            case R.id.tv1:
                // Priority is iEvent's doConfirm, then iTwoEvent's left event, then the left
                // listener, which receives tv1. The handler runs before the dialog closes.
                if (iEvent != null) iEvent.doConfirm();
                else if (iTwoEvent != null)
                    iTwoEvent.doLeftEvent();
                else if (leftBtnOnClickListener != null)
                    leftBtnOnClickListener.onClick(tv1);
                break;
            case R.id.tv2:
                // iTwoEvent takes precedence over the right listener, which receives tv2.
                if (iTwoEvent != null)
                    iTwoEvent.doRightEvent();
                else if (rightBtnOnClickListener != null)
                    rightBtnOnClickListener.onClick(tv2);
                break;
        }
        // Every other click closes the dialog.
        dismiss();
    }

    /**
     * Used only when neither iEvent nor iTwoEvent is set, and it must be set before the user taps.
     */
    public void setLeftBtnOnClickListener(View.OnClickListener listener) {
        this.leftBtnOnClickListener = listener;
    }

    public void setRightBtnOnClickListener(View.OnClickListener listener) {
        this.rightBtnOnClickListener = listener;
    }

    @Override
    public void show() {
        // The flag is held only while the dialog is shown, so the activity's system UI visibility
        // can be applied first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // Applied after super.show(), once the window exists, so the dialog matches the activity's
        // system UI visibility.
        getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
