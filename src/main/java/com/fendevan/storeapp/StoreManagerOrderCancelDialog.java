/*
 * Builds the confirmation dialog for cancelling a booking held by a StoreAppBookingModel, or for
 * marking it NoShow. The constructor reads the order and a server-corrected "now" once, then works
 * out how many whole minutes have passed since the order's due time. That one number sets the
 * title colour, the countdown footer and whether the NoShow button appears. Taps on tv1 or tv2
 * report CNF_ORDERNOSHOW or CNF_ORDERCANCEL to the model before dismissing. The show() method
 * copies the activity's system UI visibility onto the dialog window.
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
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class StoreManagerOrderCancelDialog extends Dialog implements View.OnClickListener {

    /**
     * Fixed at true here, so the outside area dismisses, the close icon stays visible and
     * setCancelable lets the back key close the dialog.
     */
    private boolean bCancelable = true;
    private FrameLayout flRoot;
    private ConstraintLayout clContent;
    private ImageView ivCancel;
    private LinearLayout ll_title;
    private TextView tvTitle, tv_alignleftcontent, tv_aligncentercontent, tv1, tv2, tvBottom;
    private Activity context;
    private int layoutresource;
    private StoreAppOrder order;
    /**
     * Supplies the order and time zone at construction, and receives the user's choice through
     * confirm() in onClick.
     */
    StoreAppBookingModel sabm;

    public StoreManagerOrderCancelDialog(Activity context, StoreAppBookingModel sabm) {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        this.layoutresource = R.layout.sm_orderselectdialog;
        this.sabm = sabm;

        //set dialog's width
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final View v = View.inflate(context, layoutresource, null);

        // Example: a 1080×1920 portrait screen gives 972px. A 2400×1080 landscape screen takes the
        // branch below and gives 1200px.
        int iDialogWidth = (int) (dm.widthPixels * 0.9);
        //if landscape mode
        if (dm.widthPixels > dm.heightPixels) {
            iDialogWidth = (int) (dm.widthPixels * 0.5);
        }
        setContentView(v, new ViewGroup.LayoutParams(iDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)); // dialog框的反映大小
        setCancelable(bCancelable);


        order = sabm.getOrder();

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
        tvBottom = v.findViewById(R.id.tvBottom);

        if (flRoot != null) {
            if (bCancelable) flRoot.setOnClickListener(this);
        }
        // The content card gets a listener that matches no case in onClick, so a tap on it neither
        // dismisses nor falls through to the root.
        if (clContent != null) clContent.setOnClickListener(this);
        if (ivCancel != null) {
            ivCancel.setOnClickListener(this);
            if (!bCancelable) ivCancel.setVisibility(View.GONE);
        }

        SpannableStringBuilder sbTitle = new SpannableStringBuilder();
        sbTitle.clear();
        int iStrLen = sbTitle.length();
        sbTitle.append("請您確認操作");
        Calendar cNow = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
        // Zeroing seconds and milliseconds aligns "now" to the start of its minute before the
        // difference is taken.
        cNow.set(Calendar.SECOND, cNow.getActualMinimum(Calendar.SECOND));
        cNow.set(Calendar.MILLISECOND, cNow.getActualMinimum(Calendar.MILLISECOND));


        long lNow = cNow.getTimeInMillis();
        // Positive once the due time has passed, negative before it; toMinutes truncates toward
        // zero. Example: due at 18:00 and now 18:05 gives 5; now 17:30 gives -30.
        int iMinuteDiff = (int) TimeUnit.MILLISECONDS.toMinutes(lNow - order.cDueDate.getTimeInMillis());
        // More than one minute late counts as late. At exactly 1 the title stays black.
        if (iMinuteDiff > 1) {
            // 已遲到
            sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.sm_warning)), iStrLen, sbTitle.length(), 0);
        } else {
            sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.black)), iStrLen, sbTitle.length(), 0);
        }
        tvTitle.setText(sbTitle);


        int iOutingCount = 0;
        // Counts the group's registered members. It stays 0 when the order has no invite info,
        // which hides the attendance line below.
        if (order.mGroupInviteInfo != null) iOutingCount = order.mGroupInviteInfo.alMembers.size();
        String strEmail = order.getMainContact().getContactMethod(EnumContactMethod.EMAIL);
        if (strEmail.length() == 0) order.getMainContact().getContactMethod(EnumContactMethod.GMAIL);


        sbTitle.clear();
        // Standby orders lead with their wait id, walk-ins with nothing, and all others with the
        // formatted due date.
        if (order.eOrderFrom == EnumOrderFrom.Standby) {
            sbTitle.append(context.getString(R.string.smosd_waitingid_title)).append(order.strWaitId);
        } else if (order.eOrderFrom == EnumOrderFrom.Walkin) {
            // 沒多餘動作
        } else {
            sbTitle.append("日期時間：").append(StoreAppUtils.formattedEricStyleDate(order.cDueDate, false, true));
        }
        if (order.eOrderFrom == EnumOrderFrom.Standby) {
            // The newline is added only when something precedes it, so a walk-in summary starts
            // directly with the party-size label.
            if (sbTitle.length() > 0) sbTitle.append("\n");
            sbTitle.append("候位人數：");
        } else {
            if (sbTitle.length() > 0) sbTitle.append("\n");
            sbTitle.append("訂位人數：");
        }
        // The bold black spans start here, so they cover the count and order source but not the
        // label before them.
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
        if (!Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", order.getMainContact().getContactMethod(EnumContactMethod.EMAIL))) {
            sbTitle.append("系統無法發送");
        } else {
            sbTitle.append("系統將發送");
        }
        // The first phrase is black and bold. The notice phrase after it is bold in the warning
        // colour.
        sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.black)), iStrLen, sbTitle.length(), 0);
        sbTitle.setSpan(new StyleSpan(Typeface.BOLD), iStrLen, sbTitle.length(), 0);
        iStrLen = sbTitle.length();
        sbTitle.append("訂單取消通知");
        sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.sm_warning)), iStrLen, sbTitle.length(), 0);
        sbTitle.setSpan(new StyleSpan(Typeface.BOLD), iStrLen, sbTitle.length(), 0);

        iStrLen = sbTitle.length();
        // The same pattern is tested again. A valid address is shown with the attendee count; an
        // invalid one gets a note that no email is on file.
        if (!Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", order.getMainContact().getContactMethod(EnumContactMethod.EMAIL))) {
            sbTitle.append("\n").append("尚未取得 訂位人 的電郵信箱").append("\n");
        } else {
            if (strEmail.length() > 0) {
                sbTitle.append("\n").append(strEmail).append("\n").append("及");
            }else{
                sbTitle.append("\n");
            }
            sbTitle.append("已出席登記者，共 ").append(String.valueOf(iOutingCount)).append(" ").append(context.getString(R.string.people_unit));
        }
        tv_aligncentercontent.setText(sbTitle);


        tvBottom.setVisibility(View.VISIBLE);
        if (tvBottom != null) {
            sbTitle.clear();
            sbTitle.append("距離 預定開桌時間\n還有 ");
            // Minutes remaining until the due time. Example: 1500 gives 1500/1440 = 1 day, 90
            // gives 1 hour, and 45 gives 45 minutes; integer division drops the remainder.
            int iMinuteLeft = -iMinuteDiff;
            if (iMinuteLeft > 0) {
                if (iMinuteLeft > 60 * 24) {
                    // 剩餘超過1天
                    sbTitle.append(String.valueOf(iMinuteLeft / (24 * 60))).append(" 天");
                } else if (iMinuteLeft > 60) {
                    // 剩餘超過1小時
                    sbTitle.append(String.valueOf(iMinuteLeft / 60)).append(" 小時");
                } else {
                    // 剩餘不到1小時
                    sbTitle.append(String.valueOf(iMinuteLeft)).append(" 分鐘");
                }
                tvBottom.setText(sbTitle);
            } else {
                // At or past the due time no countdown is written. A Requested order hides the
                // footer; any other order keeps its previous text unless the NoShow branch below
                // replaces it.
                if (order.orderState==OrderState.Requested) {
                    tvBottom.setVisibility(View.GONE);
                }
            }
        }

        if (tv1 != null) {
            tv1.setOnClickListener(this);
            // A Requested order never offers NoShow. Otherwise the button shows only when the
            // order is more than one minute late.
            if (order.orderState==OrderState.Requested) {
                tv1.setVisibility(View.GONE);
            } else if (iMinuteDiff > 1) {
                // 設為NoShow
                tv1.setText("NoShow");
                tv1.setTextColor(ContextCompat.getColor(this.context, R.color.sm_warning));
                tv1.setBackgroundResource(R.drawable.arc_btn_stroke_orange);
                // Replacing the footer cannot clash with the countdown, because a late order never
                // reached the countdown branch.
                if (tvBottom != null) {
                    sbTitle.clear();
                    iStrLen = sbTitle.length();
                    sbTitle.append("若您標註 NoShow\n系統並");
                    sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.black)), iStrLen, sbTitle.length(), 0);
                    sbTitle.setSpan(new StyleSpan(Typeface.BOLD), iStrLen, sbTitle.length(), 0);
                    iStrLen = sbTitle.length();
                    sbTitle.append("不會發送通知");
                    sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.sm_warning)), iStrLen, sbTitle.length(), 0);
                    sbTitle.setSpan(new StyleSpan(Typeface.BOLD), iStrLen, sbTitle.length(), 0);
                    tvBottom.setText(sbTitle);
                }
            } else {
                // 正常開桌
                tv1.setVisibility(View.GONE);
            }
        }
        // tv2 always offers cancellation, labelled with the localized cancel string.
        if (tv2 != null) {
            tv2.setOnClickListener(this);
            tv2.setText(context.getString(R.string.smblf_cancel));
        }

    }

    @Override
    public void onClick(View v) {
        // The model is told of the choice before dismiss(), so it acts while the dialog is still
        // showing.
        switch (v.getId()) {
            case R.id.flRoot:
            case R.id.ivCancel:
                dismiss();
                break;
            case R.id.tv1:
                sabm.confirm(StoreAppBookingModel.EnumState.CNF_ORDERNOSHOW);
                dismiss();
                break;
            case R.id.tv2:
                sabm.confirm(StoreAppBookingModel.EnumState.CNF_ORDERCANCEL);
                dismiss();
                break;
        }

    }

    @Override
    public void show() {
        // Set before show and cleared after, so the activity's system UI visibility can be copied
        // onto the dialog before the dialog window takes focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // Once shown, the dialog's decor view takes the activity's system UI flags, such as hidden
        // system bars.
        getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
