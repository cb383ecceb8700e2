/*
 * Builds a popup action menu for one booking order, found by its order id, and places it just
 * below an anchor view. The constructor loads the order into a booking model. It then chooses the
 * swipe button's label and action and the text buttons' labels and handlers from three things: the
 * order state (accepted, requested or reserved, or any other), whether the order came from
 * standby, and whether its due date falls after today. Next it fills the title, phone and party
 * size, seat status and reminder lines, sizes and positions the window, and starts a background
 * task that renders a share QR code. Each action handler closes the dialog and passes the work to
 * the model, a listener or another activity; dismiss also tells the model to release itself.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.listeners.MlBtnOnTouchListener;
import com.fendevan.storeapp.listeners.MotionLayoutDispatchTouchDownUpOnTouchListener;
import com.fendevan.storeapp.listeners.ShowChangePeopleDialogOnClickListener;
import com.fendevan.storeapp.listeners.ToBookingInfoEditOnClickListener;
import com.fendevan.storeapp.listeners.ToChangeSeatOnlyOnClickListener;
import com.fendevan.storeapp.listeners.ToContactFragmentOnClickListener;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class StoreManagerOrderListFunctionDialog extends Dialog implements android.view.View.OnClickListener{
    private static final String TAG = StoreManagerOrderListFunctionDialog.class.getSimpleName();
    /**
     * Re-entry guard for onClick: it is set while a click is being handled, so a second click that
     * arrives meanwhile returns at once.
     */
    private Boolean bRunningLastclick=false;
    private DisplayMetrics displayMetrics;
    private ImageView ivCancel;
    private ImageView iv_qrcode;
    /**
     * The owning activity. It supplies strings and colors, starts other screens, and in show
     * provides the system UI visibility copied from its decor view.
     */
    private Activity context;
    private StoreAppOrder order;
    private String strOrderId="";
    private FrameLayout flRoot;
    private LinearLayout llContent;
    private MotionLayout ml_btn0;
    /**
     * Booking model for this order. It is created in the constructor, performs the state changes,
     * sends and updates, and has its onDestroy called by dismiss.
     */
    private StoreAppBookingModel sabm = null;
    private View contentView,anchor=null;
    /**
     * Never reassigned in this class, so whenever flRoot is found it gets the dismiss listener,
     * and ivCancel stays visible.
     */
    private boolean bCancelable=true;
    /**
     * When true, the model is taken out of ASO mode right after it loads the order.
     */
    private boolean bDisableASO=false;
    /**
     * Shared by whichever swipe transition listener is installed. It is false while a swipe is
     * under way and true once that swipe's action has fired, so one gesture does not run the
     * action twice.
     */
    boolean bIsRunningNext=false;
    /**
     * Shorthand for the full constructor with read-only off and ASO left as the model sets it.
     */
    public StoreManagerOrderListFunctionDialog(Activity context,String orderId,View btnanchor)
    {
        this(context,orderId,false,false,btnanchor);
    }
    /**
     * Does all setup at construction. It inflates the layout, looks up views, loads the order into
     * a new model, wires the buttons by order state, fills the info rows, and then sizes and
     * positions the window. bReadOnly disables several actions, bDisableASO turns off the model's
     * ASO mode, and a non-null btnanchor sets where the dialog appears.
     */
    public StoreManagerOrderListFunctionDialog(Activity context, String orderId,boolean bReadOnly,boolean bDisableASO,View btnanchor) {
        super(context,R.style.StoreManagerNewBookingDialog);
        this.context=context;
        contentView = View.inflate(context, R.layout.sm_orderlistfunctiondialog,null);
        strOrderId=orderId;
        this.bDisableASO=bDisableASO;
        displayMetrics=this.context.getResources().getDisplayMetrics();
        this.setCancelable(true);
        // Formats reminder timestamps as month/day hour:minute in the default locale, for the
        // last-warning row.
        final SimpleDateFormat dFormatter = new SimpleDateFormat("MM/dd HH:mm");
        // One builder reused for every styled label. Each section clears it, records the start
        // offset cur before appending, and spans from cur to cur plus the appended length, so each
        // style covers only that segment.
        final SpannableStringBuilder textss=new SpannableStringBuilder();
        flRoot=contentView.findViewById(R.id.flRoot);
        llContent=contentView.findViewById(R.id.llContent);
        ivCancel=contentView.findViewById(R.id.ivCancel);
        // A tap on the root outside the content closes the dialog through onClick.
        if(flRoot!=null  && bCancelable) {
            flRoot.setOnClickListener(this);
        }
        if(llContent!=null)
        {
            // llContent gets a listener that does nothing in onClick. This makes it clickable, so
            // taps inside the content are consumed there and do not reach flRoot and close the
            // dialog.
            llContent.setOnClickListener(this);
        }
        if(ivCancel!=null)
        {
            ivCancel.setOnClickListener(this);
            if(!bCancelable)ivCancel.setVisibility(View.GONE);
        }
        iv_qrcode=contentView.findViewById(R.id.iv_qrcode);
        final TextView tv_title=contentView.findViewById(R.id.tv_title);
        final LinearLayout ll_title=contentView.findViewById(R.id.ll_title);
        final LinearLayout ll_line0=contentView.findViewById(R.id.ll_line0);
        final FrameLayout fl_line2=contentView.findViewById(R.id.fl_line2);
        final LinearLayout ll_line1=contentView.findViewById(R.id.ll_line1);
        final LinearLayout ll_line3=contentView.findViewById(R.id.ll_line3);
        final TextView tv_btn0=contentView.findViewById(R.id.tv_btn0);
        final TextView tv_btn1=contentView.findViewById(R.id.tv_btn1);
        final TextView tv_btn2=contentView.findViewById(R.id.tv_btn2);
        final TextView tv_btn3=contentView.findViewById(R.id.tv_btn3);
        final TextView tv_btn4=contentView.findViewById(R.id.tv_btn4);
        final TextView tv_btn4left=contentView.findViewById(R.id.tv_btn4left);
        final TextView tv_btn4right=contentView.findViewById(R.id.tv_btn4right);
        final TextView tv_orderstatus=contentView.findViewById(R.id.tv_orderstatus);
        final TextView tv_seatstatus=contentView.findViewById(R.id.tv_seatstatus);
        final TextView tv_lastwarning=contentView.findViewById(R.id.tv_lastwarning);
        final TextView tv_btn5=contentView.findViewById(R.id.tv_btn5);
        final TextView ml_tv_btn0=contentView.findViewById(R.id.ml_tv_btn0);
        //聯絡客人
        tv_btn4.setText(context.getString(R.string.smblf_function_contact));
        // Contact row. It reads the order field at click time, which the constructor has assigned
        // by then, and opens the contact screen for that order id.
        fl_line2.setOnClickListener((v)->{
            dismiss();
            ToContactFragmentOnClickListener ocl=new ToContactFragmentOnClickListener(context,order.orderId);
            ocl.onClick(v);
        });
        //查看QRCode
        ll_title.setOnClickListener((v)->
        {
            // The title opens the larger QR dialog only when iv_qrcode holds a Drawable under the
            // DRAWABLE tag. If the tag is missing or holds anything else, the tap is ignored.
            if(iv_qrcode.getTag(R.integer.DRAWABLE) instanceof Drawable)
            {
                dismiss();
                StoreManagerShowQRCodeDialog sqrdlg=new StoreManagerShowQRCodeDialog(context,order,(Drawable) iv_qrcode.getTag(R.integer.DRAWABLE));
                sqrdlg.show();
            }
        });
        ml_btn0=contentView.findViewById(R.id.ml_btn0);
        final TextView ml_tv_btn0_desc=contentView.findViewById(R.id.ml_tv_btn0_desc);

        // The accept row is hidden by default and shown only in the requested/reserved branch.
        // tv_btn5 is also hidden later in the constructor when the due date is not on the same
        // date as cNow.
        ll_line3.setVisibility(View.GONE);
        // Accepts the order by setting the model's state to Accepted and pushing it with
        // ProcessUpdateOrderState(true). The state is read from the model at click time; any state
        // other than Requested or Reserved only shows a toast.
        tv_btn5.setOnClickListener((v)->{
            dismiss();
            final OrderState state=sabm.getOrderState();
            if(state==OrderState.Requested||state==OrderState.Reserved)
            {
                sabm.setOrderState(OrderState.Accepted);
                sabm.ProcessUpdateOrderState(true);
            }
            else
            {
                StoreAppUtils.showToast(context,"訂單狀態有誤");
            }
        });
        // sabm is still null at this point, so a model is always built. The handler is passed into
        // the model and then given the model back, so each refers to the other before the order is
        // loaded by id.
        if(sabm==null)
        {
            final StoreAppBookingModelHandler h = new StoreAppBookingModelHandler(context);
            sabm=new StoreAppBookingModel(context,h);
            h.setModel(sabm);
            sabm.initFromOrderId(strOrderId);
            if(bDisableASO)sabm.setASOMode(false);
        }
        order=sabm.getOrder();
        // Reminder code taken from the order. In this code, 0 shows a fixed message and disables
        // the swipe for normal orders, 2 shows the will-not-send text, and any other value leads
        // to a send estimate.
        int iWillSendReminder = order.judgeWillSendNotification();
        // Turns cNow into the last instant of today in the order's time zone by setting each field
        // from hour down to millisecond to its actual maximum, e.g. 23:59:59.999. As a result,
        // cDueDate >= cNow means the order is due on a later day, and < cNow means it is due today
        // or earlier.
        final Calendar cNow= StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
        cNow.set(Calendar.HOUR_OF_DAY,cNow.getActualMaximum(Calendar.HOUR_OF_DAY));
        cNow.set(Calendar.MINUTE,cNow.getActualMaximum(Calendar.MINUTE));
        cNow.set(Calendar.SECOND,cNow.getActualMaximum(Calendar.SECOND));
        cNow.set(Calendar.MILLISECOND,cNow.getActualMaximum(Calendar.MILLISECOND));
        // Calling getTimeInMillis makes the calendar recompute its time from the fields just set;
        // the returned value is not kept.
        cNow.getTimeInMillis();
        // Three cases. Accepted orders get send, lot-time, warn, change-seat and edit actions.
        // Requested or Reserved orders get a standby or normal swipe plus seat/accept, deposit or
        // check-in, cancel and edit. Every other state hides the action rows.
        if(order.orderState==OrderState.Accepted)
        {
            //已接受訂位單
            //設定基本按鈕
            if(ml_tv_btn0!=null)
            {
                //try set listener if found
                ml_tv_btn0.setText(context.getString(R.string.smolf_ml_btn0_accepted));
                // Touches on the label go to MlBtnOnTouchListener, and touches on the motion
                // layout go to its dispatch listener; both are set only when the label view
                // exists.
                ml_tv_btn0.setOnTouchListener(new MlBtnOnTouchListener(context));
                ml_btn0.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
            }
            // This swipe pattern repeats in every branch with a different action. Starting or
            // triggering a transition clears bIsRunningNext. Passing 70% progress, or reaching
            // swipe_transition_end, fires the action once; the swipe is then frozen and tinted
            // yellow, and the dialog closes. Here the action is ProcessSendOrder.
            ml_btn0.setTransitionListener(new MotionLayout.TransitionListener() {
                @Override
                public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                    if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionStarted. startId="+startId+", endId="+endId);
                    bIsRunningNext=false;
                }
                @Override
                public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                    // Fires early, above 70% progress. For example, progress 0.75 calls
                    // onTransitionCompleted with the end id, which sets bIsRunningNext; when the
                    // real completion arrives it finds the flag true and does nothing.
                    if(progress>0.7 && bIsRunningNext==false ){
                        this.onTransitionCompleted(motionLayout,  R.id.swipe_transition_end);
                    }
                }
                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                    if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionCompleted. currentId="+currentId);
                    if(currentId ==  R.id.swipe_transition_end &&  bIsRunningNext==false){
                        bIsRunningNext=true;
                        // Interaction is disabled and the button recolored before the model call
                        // runs, so the button cannot be swiped again meanwhile.
                        ml_btn0.setInteractionEnabled(false);
                        ml_btn0.setBackgroundColor(Color.YELLOW);
                        sabm.ProcessSendOrder();
                        dismiss();
                    }
                }
                @Override
                public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean b, float v) {
                    if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionTrigger. triggerId="+triggerId);
                    bIsRunningNext=false;
                }
            });
            textss.clear();
            String s=context.getString(R.string.smolf_ml_btn0_desc_l0);
            // Two-line description under the swipe: the first resource string in bold black, then
            // a newline, then the second string in light gray at 80% size.
            int cur=textss.length();
            textss.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), cur, cur+s.length(), 0);
            textss.setSpan(new StyleSpan(Typeface.BOLD), cur, cur+s.length(), 0);
            textss.append("\n");
            cur=textss.length();
            s=context.getString(R.string.smolf_ml_btn0_desc_l1);
            textss.append(s);textss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), cur, cur+s.length(), 0);
            textss.setSpan(new RelativeSizeSpan(0.8f),cur, cur+s.length(), 0);
            ml_tv_btn0_desc.setText(textss);
            tv_btn0.setText(context.getString(R.string.smblf_function_updatelottime));
            // Opens the lot time adjust dialog and hands it the anchor and this dialog's model.
            tv_btn0.setOnClickListener((v)->{
                dismiss();
                new  StoreManagerLotTimeAdjustDialog(context,order.orderId,btnanchor,sabm).show();
            });
            tv_btn1.setText(context.getString(R.string.smolf_ml_btn0_requested));
            tv_btn1.setOnClickListener((v)->{
                dismiss();
                sabm.ProcessSendWarn(false);
            });
            tv_btn2.setText(context.getString(R.string.smblf_function_changeseat));
            // In read-only mode the change-seat button is disabled, so its click listener does not
            // fire.
            if(bReadOnly)tv_btn2.setEnabled(false);
            tv_btn2.setOnClickListener((v)->{
                dismiss();
                new ToChangeSeatOnlyOnClickListener(context,strOrderId).onClick(v);
            });
            tv_btn3.setText(context.getString(R.string.smblf_edit));
            tv_btn3.setOnClickListener((v)->{
                dismiss();
                new ToBookingInfoEditOnClickListener(context,order.orderId,true).onClick(v);
            });
        } else if (order.orderState==OrderState.Requested||order.orderState==OrderState.Reserved)
        {
            // Requested/Reserved: the accept row becomes visible, and the swipe depends on whether
            // the order came from standby.
            ll_line3.setVisibility(View.VISIBLE);
            //未接受訂位單
            if(order.eOrderFrom==EnumOrderFrom.Standby)
            {
                // A standby order with at least one entry in ilhmTables gets the warm title, and
                // one without gets the cold title; both swipes open the change-seat screen.
                if(order.ilhmTables.size() >0)
                {
                    //標題 暖
                    if(ml_tv_btn0!=null)
                    {
                        //try set listener if found
                        ml_tv_btn0.setText(context.getString(R.string.smolf_ml_btn0_warmstandby));
                        ml_tv_btn0.setOnTouchListener(new MlBtnOnTouchListener(context));
                        ml_btn0.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
                    }
                    ml_btn0.setTransitionListener(new MotionLayout.TransitionListener() {
                        @Override
                        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                            if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionStarted. startId="+startId+", endId="+endId);
                            bIsRunningNext=false;
                        }
                        @Override
                        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                            if(progress>0.7 && bIsRunningNext==false ){
                                this.onTransitionCompleted(motionLayout,  R.id.swipe_transition_end);
                            }
                        }
                        @Override
                        public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                            if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionCompleted. currentId="+currentId);
                            if(currentId ==  R.id.swipe_transition_end &&  bIsRunningNext==false){
                                bIsRunningNext=true;
                                ml_btn0.setInteractionEnabled(false);
                                ml_btn0.setBackgroundColor(Color.YELLOW);
                                dismiss();
                                // The change-seat listener is run directly with a null view, using
                                // the order id passed to the constructor.
                                new ToChangeSeatOnlyOnClickListener(context,orderId).onClick(null);
                            }
                        }
                        @Override
                        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean b, float v) {
                            if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionTrigger. triggerId="+triggerId);
                            bIsRunningNext=false;
                        }
                    });
                    textss.clear();
                    String s=context.getString(R.string.smolf_ml_btn0_desc_l0);
                    int cur=textss.length();
                    textss.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), cur, cur+s.length(), 0);
                    textss.setSpan(new StyleSpan(Typeface.BOLD), cur, cur+s.length(), 0);
                    textss.append("\n");
                    cur=textss.length();
                    // The second line comes from AmstUtils, built for the server-corrected current
                    // time in the model's time zone. The 80% size span runs to the end of the
                    // builder because the appended length is not known in advance.
                    textss.append(AmstUtils.GetBookingTimeStatusString(context, StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone()),order,ContextCompat.getColor(context,R.color.light_gray),true));
                    textss.setSpan(new RelativeSizeSpan(0.8f),cur, textss.length(), 0);
                    ml_tv_btn0_desc.setText(textss);
                }
                else
                {
                    //標題 冷
                    if(ml_tv_btn0!=null)
                    {
                        //try set listener if found
                        ml_tv_btn0.setText(context.getString(R.string.smolf_ml_btn0_coldstandby));
                        ml_tv_btn0.setOnTouchListener(new MlBtnOnTouchListener(context));
                        ml_btn0.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
                    }
                    ml_btn0.setTransitionListener(new MotionLayout.TransitionListener() {
                        @Override
                        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                            if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionStarted. startId="+startId+", endId="+endId);
                            bIsRunningNext=false;
                        }
                        @Override
                        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                            if(progress>0.7 && bIsRunningNext==false ){
                                this.onTransitionCompleted(motionLayout,  R.id.swipe_transition_end);
                            }
                        }
                        @Override
                        public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                            if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionCompleted. currentId="+currentId);
                            if(currentId ==  R.id.swipe_transition_end &&  bIsRunningNext==false){
                                bIsRunningNext=true;
                                ml_btn0.setInteractionEnabled(false);
                                ml_btn0.setBackgroundColor(Color.YELLOW);
                                dismiss();
                                new ToChangeSeatOnlyOnClickListener(context,orderId).onClick(null);
                            }
                        }
                        @Override
                        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean b, float v) {
                            if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionTrigger. triggerId="+triggerId);
                            bIsRunningNext=false;
                        }
                    });
                    //即可預先估時
                    textss.clear();
                    String s=context.getString(R.string.smolf_ml_btn0_desc_l0);
                    int cur=textss.length();
                    textss.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), cur, cur+s.length(), 0);
                    textss.setSpan(new StyleSpan(Typeface.BOLD), cur, cur+s.length(), 0);
                    textss.append("\n");
                    cur=textss.length();
                    // Cold standby shows this fixed second line in light gray at 80% size instead
                    // of a time status.
                    s="即可預先估時";
                    textss.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), cur, cur+s.length(), 0);
                    textss.setSpan(new RelativeSizeSpan(0.8f),cur,cur+s.length(), 0);
                    ml_tv_btn0_desc.setText(textss);
                }
                //設定基本按鈕
                if(bReadOnly)
                {
                    ml_btn0.setInteractionEnabled(false);
                    ml_btn0.setAlpha(0.3f);
                }
            }
            else
            {
                //一般訂單
                //設定基本按鈕
                if(ml_tv_btn0!=null)
                {
                    //try set listener if found
                    ml_tv_btn0.setText(context.getString(R.string.smolf_ml_btn0_requested));
                    ml_tv_btn0.setOnTouchListener(new MlBtnOnTouchListener(context));
                    ml_btn0.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
                    // For normal orders the swipe sends a warning. It is frozen and dimmed when
                    // iWillSendReminder is 0 or the order is still Requested; this check sits
                    // inside the null test, so it runs only when the label view exists.
                    if(iWillSendReminder==0||order.orderState==OrderState.Requested)
                    {
                        ml_btn0.setInteractionEnabled(false);
                        ml_btn0.setAlpha(0.3f);
                    }
                }
                ml_btn0.setTransitionListener(new MotionLayout.TransitionListener() {
                    @Override
                    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                        if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionStarted. startId="+startId+", endId="+endId);
                        bIsRunningNext=false;
                    }
                    @Override
                    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                        if(progress>0.7 && bIsRunningNext==false ){
                            this.onTransitionCompleted(motionLayout,  R.id.swipe_transition_end);
                        }
                    }
                    @Override
                    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                        if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionCompleted. currentId="+currentId);
                        if(currentId ==  R.id.swipe_transition_end &&  bIsRunningNext==false){
                            bIsRunningNext=true;
                            ml_btn0.setInteractionEnabled(false);
                            ml_btn0.setBackgroundColor(Color.YELLOW);
                            sabm.ProcessSendWarn(false);
                            dismiss();
                        }
                    }
                    @Override
                    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean b, float v) {
                        if(BuildConfigWrapper.inDebug())Log.d(TAG,"onTransitionTrigger. triggerId="+triggerId);
                        bIsRunningNext=false;
                    }
                });
                // Requested and no-reminder orders show the same plain two-line text without
                // spans; otherwise the second line states which send this will be.
                if(order.orderState==OrderState.Requested)
                {
                    textss.clear();
                    String s = context.getString(R.string.smolf_ml_btn0_desc_l0);
                    textss.append(s).append("\n").append("無法發送提醒");
                    ml_tv_btn0_desc.setText(textss);
                }
                else if(iWillSendReminder==0)
                {
                    textss.clear();
                    String s = context.getString(R.string.smolf_ml_btn0_desc_l0);
                    textss.append(s).append("\n").append("無法發送提醒");
                    ml_tv_btn0_desc.setText(textss);
                }
                else
                {
                    //將發送第 X 次
                    textss.clear();
                    String s=context.getString(R.string.smolf_ml_btn0_desc_l0);
                    int cur=textss.length();
                    textss.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), cur, cur+s.length(), 0);
                    textss.setSpan(new StyleSpan(Typeface.BOLD), cur, cur+s.length(), 0);
                    textss.append("\n");
                    cur=textss.length();
                    // The number shown is iWarnSentCount when positive, otherwise 1: a count of 0
                    // shows 1, and a count of 3 shows 3.
                    s ="將發送第 "+(order.iWarnSentCount>0?order.iWarnSentCount:1)+" 次";
                    textss.append(s);
                    textss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray)), cur, cur+s.length(), 0);
                    textss.setSpan(new RelativeSizeSpan(0.8f),cur, cur+s.length(), 0);
                    ml_tv_btn0_desc.setText(textss);
                }
            }
            // Main button. Requested orders get a warning-colored process-request label that opens
            // change-seat. Reserved orders get seat when due after today, or accept when due today
            // or earlier.
            if(order.orderState==OrderState.Requested)
            {
                textss.clear();
                String s=context.getString(R.string.smblf_process_request);
                int cur=textss.length();
                textss.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), cur, cur+s.length(), 0);
                tv_btn0.setText(textss);
                tv_btn0.setOnClickListener((v)->{
                    dismiss();
                    new ToChangeSeatOnlyOnClickListener(context,order.orderId).onClick(v);
                });
            }
            else
            {
                if(order.cDueDate.compareTo(cNow)>=0)
                {
                    //設定基本按鈕
                    tv_btn0.setText(context.getString(R.string.smblf_function_seat));
                    tv_btn0.setOnClickListener((v)->{
                        dismiss();
                        new ToChangeSeatOnlyOnClickListener(context,order.orderId).onClick(v);
                    });
                }
                else
                {
                    tv_btn0.setText(context.getString(R.string.smblf_function_accept));
                    tv_btn0.setOnClickListener((v)->{
                        dismiss();
                        StoreAppGeneralUserInfo ui=StoreAppUtils.getMyUserInfo(context);
                        // In read-only mode, accept sends the order straight through the model.
                        // Otherwise the user's eConfigSkipPartyAdjustDialog setting chooses the
                        // path; both paths use parentOrderID rather than orderId.
                        if(bReadOnly)sabm.ProcessSendOrder();
                        else
                        {
                            // YES opens the new-seat fragment in NORMAL mode with the deposit
                            // button disabled; the mode travels as its ordinal under the enum's
                            // class name key. Any other value shows the change-people dialog.
                            if(ui.eConfigSkipPartyAdjustDialog== EnumYesNo.YES)
                            {
                                Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME,StoreManagerBookingNewSeatFragment.class.getName());
                                intent.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.NORMAL.ordinal());
                                intent.putExtra("disabledepositbtn",true);
                                intent.putExtra("orderid",order.parentOrderID);
                                context.startActivity(intent);
                            }
                            else
                            {
                                //修改人數
                                ShowChangePeopleDialogOnClickListener ocl=new ShowChangePeopleDialogOnClickListener(context,order.parentOrderID);
                                ocl.onClick(v);
                            }
                        }
                    });
                }
            }
            // Second button. Standby orders send a warning. Other orders due after today get the
            // deposit request, and those due today or earlier toggle check-in.
            if(order.eOrderFrom==EnumOrderFrom.Standby) {
                tv_btn1.setText(context.getString(R.string.smolf_ml_btn0_requested));
                tv_btn1.setOnClickListener((v)->{
                    dismiss();
                    sabm.ProcessSendWarn(false);
                });
            }
            else if(order.cDueDate.compareTo(cNow)>=0){
                // Deposit applies when the store's contract type contains "deposit" in any letter
                // case, e.g. "Deposit" or "DEPOSIT".
                boolean bNeedsDeposit=sabm.dataEngine.mStoreAppCustomInfo.strContractType.toLowerCase().indexOf("deposit")>=0;
                textss.clear();
                final String cBtnText = context.getString(R.string.smblf_deposit_request);
                int cur = textss.length();
                textss.append(cBtnText);
                // Without deposit, the label is grayed and its listener removed. With deposit, it
                // turns warning-colored only for Requested orders and otherwise keeps its default
                // color.
                if(!bNeedsDeposit) {
                    textss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_gray2)), cur, cur + cBtnText.length(),
                            0);
                }
                else if(order.orderState == OrderState.Requested) {
                    textss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), cur, cur + cBtnText.length(),
                            0);
                }
                tv_btn1.setText(textss);
                if(bNeedsDeposit) {
                    tv_btn1.setOnClickListener((v)->{
                        dismiss();
                        // The deposit state is read from the model at click time. None opens
                        // change-seat; any other state opens the simple booking list in
                        // PAYMENTINFO mode for this order id, with canceled orders shown.
                        if(sabm.getOrder().depositState== PaymentState.None)
                        {
                            new ToChangeSeatOnlyOnClickListener(context,sabm.getOrder().orderId).onClick(v);
                        }
                        else
                        {
                            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME,StoreManagerBookingListSimpleFragment.class.getName());
                            intent.putExtra(StoreManagerBookingListSimpleFragment.EOpMode.class.getName(), StoreManagerBookingListSimpleFragment.EOpMode.PAYMENTINFO.ordinal());
                            intent.putExtra("arorders",sabm.getOrderId());
                            intent.putExtra("showcanceledorder",true);
                            context.startActivity(intent);
                        }
                    });
                }
                else {
                    tv_btn1.setOnClickListener(null);
                }
            }
            else
            {
                // isWait works as a check-in mark. A positive value means checked in, so the
                // button resets it to 0; otherwise the button stores the current time in
                // milliseconds. Either way the model saves with ProcessUpdateOrder(true).
                if(sabm.getOrder().isWait>0)
                {
                    tv_btn1.setText("取消報到");//到店已候補
                    tv_btn1.setOnClickListener((v)->{
                        dismiss();
                        sabm.getOrder().isWait=0;
                        sabm.ProcessUpdateOrder(true);
                    });
                }
                else
                {
                    tv_btn1.setText(context.getString(R.string.smblf_checkin));//到店未候補
                    tv_btn1.setOnClickListener((v)->{
                        dismiss();
                        sabm.getOrder().isWait=Calendar.getInstance().getTimeInMillis();
                        sabm.ProcessUpdateOrder(true);
                    });
                }
            }
            if(order.eOrderFrom==EnumOrderFrom.Standby)
            {
                //取消候補單
                tv_btn2.setText(context.getString(R.string.smblf_function_cancelstandby));
            }
            else
            {
                tv_btn2.setText(context.getString(R.string.smblf_function_cancelbooking));
            }
            // Cancel uses the same model call for standby and normal orders; only the label
            // differs.
            tv_btn2.setOnClickListener((v)->{
                dismiss();
                sabm.ProcessSendOrderCancel();
            });
            tv_btn3.setText(context.getString(R.string.smblf_edit));
            tv_btn3.setOnClickListener((v)->{
                dismiss();
                new ToBookingInfoEditOnClickListener(context,order.orderId,true).onClick(v);
            });
        }
        else
        {
            //其他狀態的訂位單 不顯示功能選項
            ml_btn0.setVisibility(View.GONE);
            // Orders in any other state show only the info rows, with no swipe or action lines.
            ll_line0.setVisibility(View.GONE);
            ll_line1.setVisibility(View.GONE);
        }
        // Title. A Requested order due after today gets the fixed label plus how long ago it was
        // created, in warning color. Every other order gets the contact name and title, colored by
        // state.
        if(order.orderState==OrderState.Requested&&order.cDueDate.compareTo(cNow)>=0)
        {
            textss.clear();
            String s="已候補";
            int cur=textss.length();
            textss.append(s);
            // lDueHour holds the minutes since the order was created, measured from the
            // server-corrected now. Both values are epoch milliseconds, so time zones do not
            // affect the difference.
            long lDueHour= TimeUnit.MILLISECONDS.toMinutes( StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis()-order.cOrderCreateDateTime.getTimeInMillis());
            String strDueUnit = "";
            // The minutes choose the label. 3000 gives 3000/1440 = 2 days, 90 gives 90/60 = 1
            // hour, and 1440 gives 24 hours. Anything from 1 to 60 gives the near-one-hour text,
            // and zero or negative leaves it empty.
            if (lDueHour > 0) {
                if(lDueHour>1440) strDueUnit = "逾 "+(lDueHour/1440)+" 日";
                else if(lDueHour>60) strDueUnit = "逾 "+(lDueHour/60)+" 小時";
                else strDueUnit = "近 1 小時";
            }
            cur=textss.length();
            textss.append(strDueUnit).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), cur, cur+strDueUnit.length(), 0);
            tv_title.setText(textss);
        }
        else
        {
            textss.clear();
            int nTitleColor=ContextCompat.getColor(context,R.color.black);
            // Color priority: Requested uses sm_maincolor2; otherwise a receiver whose iServerDbId
            // is below 0 is gray; otherwise black.
            if(order.orderState==OrderState.Requested)nTitleColor=ContextCompat.getColor(context,R.color.sm_maincolor2);
            else if(order.mReceiver.iServerDbId<0)nTitleColor=ContextCompat.getColor(context,R.color.gray);
            int cur=textss.length();
            textss.append(
                    AmstUtils.getOrderMainContactNameAndTitleWithTableOrWaitingId(context, order)
            ).setSpan(new ForegroundColorSpan(nTitleColor), cur, textss.length(), 0);
            tv_title.setText(textss);
        }
        //訂位人電話+人數
        textss.clear();
        // Phone line: the primary phone is parsed with Taiwan as the default region. A valid
        // number is shown in national format; an invalid number, or any parse exception, falls
        // back to the raw string.
        String theNumber = order.getMainContact().getPrimaryPhone();
        try {
            // | Create an instance of PhoneNumberUtil.
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // | Parse the given phone number and store it in a PhoneNumber object.
            Phonenumber.PhoneNumber phone_number = phoneUtil.parseAndKeepRawInput(theNumber, Locale.TAIWAN.getCountry());
            // | The phone number is valid based on the extensive library of phone numbers,
            // | called libphonenumber.
            if (phoneUtil.isValidNumber(phone_number)) {
                String number_as_national = phoneUtil.format(phone_number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                textss.append(number_as_national);
            } else{
                throw new Exception("Wrong phone format.");
            }
        } catch (Exception e) {
            textss.append(theNumber);
        }
        textss.append("\n");
        // Second line: party size through the people_unit_f format. If tables are assigned, it
        // adds a fixed symbol when iSeatLock is positive (or " / " otherwise), then the used seats
        // and the seat unit in black.
        String s=String.format(context.getResources().getString(R.string.people_unit_f),order.iTotalPeople);
        textss.append(s);
        if(order.ilhmTables.size()>0)
        {
            int cur=textss.length();
            if(order.iSeatLock>0)
            {
                textss.append("\uD83D\uDD12");
            }
            else textss.append(" / ");
            textss.append(String.valueOf(order.getTotalUsedSeats()));
            textss.append(" ").append(context.getString(R.string.seat_unit));
            textss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), cur, textss.length(), 0);
        }
        tv_orderstatus.setText(textss);
        //配位狀態
        SpannableStringBuilder sss=new SpannableStringBuilder();
        // Seat status badge. An order with iSeatingStatus 1 and no tables gets AmstUtils' seat
        // text in yellow on sm_bean. Otherwise a seat-locked order gets a fixed white-on-sm_bean
        // label; any other order leaves it empty.
        if(order.iSeatingStatus==1 && order.ilhmTables.size()==0)
        {
            sss=AmstUtils.generateSeatText(context, order);
            sss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.yellow)), 0, sss.length(), 0);
            sss.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context,R.color.sm_bean)), 0, sss.length(), 0);
        }
        else if(order.iSeatLock>0)
        {
            sss.append(" 已鎖配 ");
            sss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.white)), 0, sss.length(), 0);
            sss.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context,R.color.sm_bean)), 0, sss.length(), 0);
        }
        tv_seatstatus.setText(sss);
        //提醒狀態及回應
        sss.clear();
        // Reminder line; the first matching rule wins: a recorded last warn date, then a YES
        // response, then Requested, then code 2, then code 0, then a computed send estimate.
        if(order.cLastWarnDate!=null)
        {
            Calendar cLastWarn=Calendar.getInstance();
            cLastWarn.setTimeInMillis(order.cLastWarnDate.getTimeInMillis());
            // The warn time is copied into a default-zone calendar and formatted, followed by two
            // wide spaces and the response label.
            sss.append(dFormatter.format(cLastWarn.getTime())).append(" ").append(" 已發送提醒");
            sss.append("　").append("　");
            //response
            if(order.eWarnResponse== EnumYesNo.YES)
            {
                int cur=sss.length();
                sss.append("已回應");
                // cur+3 matches the three-character labels, so each span covers exactly the word
                // just appended.
                sss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), cur, cur+3, 0);
                sss.setSpan(new StyleSpan(Typeface.BOLD), cur, cur+3, 0);
            }
            else
            {
                int cur=sss.length();
                sss.append("待回應");
                sss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray2)), cur, cur+3, 0);
            }
            tv_lastwarning.setText(sss);
        }
        else if(order.eWarnResponse== EnumYesNo.YES)
        {
            sss.append(String.format(context.getString(R.string.sb_lastwarning_f),"已回應"));
        }
        else if(order.orderState==OrderState.Requested)
        {
            sss.append("系統無法為 候補單 發送提醒");
        }
        else if(iWillSendReminder==2)
        {
            sss.append(String.format(context.getString(R.string.sb_autoreminder_f),"不會發送"));
        }
        else if(iWillSendReminder==0)
        {
            sss.append("尚未取得 訂位人 的電郵信箱");
        }
        else
        {
            // toDays truncates toward zero, so less than 24 hours left, or a due time already
            // past, counts as time to send. For example, 20 hours left gives 0 (true), 30 hours
            // left gives 1 (false), and 5 hours past gives 0 (true).
            boolean bTimeToSend=TimeUnit.MILLISECONDS.toDays(order.cDueDate.getTimeInMillis()-StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone()).getTimeInMillis())<1;
            if(bTimeToSend)
            {
                Calendar cLastWarn=Calendar.getInstance();
                cLastWarn.setTimeInMillis(order.cDueDate.getTimeInMillis());
                // Shows the moment one day before the due time as the send time; e.g. due 06/15
                // 19:00 shows 06/14 19:00.
                cLastWarn.add(Calendar.DAY_OF_YEAR,-1);
                sss.append(dFormatter.format(cLastWarn.getTime())).append(" ").append(" 已發送提醒");
                sss.append("　").append("　");
                //response
                if(order.eWarnResponse== EnumYesNo.YES)
                {
                    int cur=sss.length();
                    sss.append("已回應");
                    sss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), cur, cur+3, 0);
                    sss.setSpan(new StyleSpan(Typeface.BOLD), cur, cur+3, 0);
                }
                else
                {
                    int cur=sss.length();
                    sss.append("待回應");
                    sss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.light_gray2)), cur, cur+3, 0);
                }
            }
            else sss.append(String.format(context.getString(R.string.sb_autoreminder_f),"尚未發送"));
        }
        tv_lastwarning.setText(sss);
        // The right contact button is disabled if either the order phone or the email contact
        // method is empty.
        if(order.mReceiver.getContactMethod(EnumContactMethod.ORDER_PHONE).length()==0)
        {
            tv_btn4right.setEnabled(false);
        }
        if(order.mReceiver.getContactMethod(EnumContactMethod.EMAIL).length()==0)
        {
            tv_btn4right.setEnabled(false);
        }
        // Read-only mode also disables the swipe label, the edit button and the tv_btn4 row's
        // three buttons.
        if(bReadOnly)
        {
            if(ml_tv_btn0!=null)ml_tv_btn0.setEnabled(false);
            tv_btn3.setEnabled(false);
            tv_btn4left.setEnabled(false);
            tv_btn4.setEnabled(false);
            tv_btn4right.setEnabled(false);
        }
        //如果不是今天的訂位單 不顯示 tv_btn5
        if(!StoreAppUtils.isSameDate(order.cDueDate,cNow))tv_btn5.setVisibility(View.GONE);
        //補上調整
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams() ;
        // Window setup: a transparent background so only the inflated layout shows, attributes
        // copied from the current ones, and centered placement unless an anchor is given.
        Window window = this.getWindow() ;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)) ;
        layoutParams.copyFrom(window.getAttributes()) ;
        layoutParams.gravity = Gravity.CENTER ;
        // With an anchor, the window's top is placed just under it. For example, an anchor at y
        // 1500 with height 100 on a 1920px screen gives y 1600. If the anchor's bottom passes the
        // screen height, the dialog is pinned to the bottom instead.
        if ( btnanchor != null ) {
            int[] location = new int[2] ;
            btnanchor.getLocationInWindow(location);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
            if(BuildConfigWrapper.inDebug())Log.d(TAG,"location x="+location[0]+", y="+location[1]);
            // Measuring with zero specs (unspecified) gives a height that is only written to the
            // debug log; placement uses the anchor's measured height.
            contentView.measure(0, 0);
            int mMeasuredHeight = contentView.getMeasuredHeight();
            if(BuildConfigWrapper.inDebug())Log.d(TAG,"getMeasuredHeight="+mMeasuredHeight);
            int delta = btnanchor.getMeasuredHeight();
            if(BuildConfigWrapper.inDebug())Log.d(TAG,"delta="+delta);
            layoutParams.x = 0;
            layoutParams.y = 0;
            final int nScreenHeight=displayMetrics.heightPixels;
            if(location[1]+delta>displayMetrics.heightPixels)
            {
                layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            }
            else layoutParams.y=location[1]+delta;
        }
        // The window itself spans the whole screen; the content's size is set separately below.
        layoutParams.width  = WindowManager.LayoutParams.MATCH_PARENT ;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT ;
        window.setAttributes(layoutParams) ;
        // Content width is 90% of the screen width, or 50% when the width exceeds the height; the
        // height wraps. For example, 1080 wide in portrait gives 972, and 2400x1080 in landscape
        // gives 1200.
        int w2=(int) (displayMetrics.widthPixels*0.9);
        if(displayMetrics.widthPixels>displayMetrics.heightPixels)w2=(int)(displayMetrics.widthPixels*0.5);
        this.setContentView(
                contentView,
                new ViewGroup.LayoutParams(
                        w2,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        // A random suffix from 0 to 998, padded to three digits (7 becomes 007), is appended to
        // the order hash key before the share URL is built. An empty hash key starts no QR task.
        final int i=(new Random()).nextInt(999);
        if(order.strOrderHashKey.length()>0) {
            final String strUrl = StoreAppConfig.getYumiiOrdershareUrl(order.strOrderHashKey+String.format("%03d",i));
            // QRCodeGenTask runs asynchronously through TaskRunner and is handed iv_qrcode along
            // with the URL.
            new TaskRunner().executeAsync(new QRCodeGenTask(context,iv_qrcode,strUrl));
        }
    }

    /**
     * Handles only the root and the cancel icon, both of which close the dialog. llContent and any
     * other id fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        // The guard flag is checked and set under a lock, then cleared after the switch, so a
        // click that arrives while another is in progress is dropped.
        synchronized (bRunningLastclick) {
            if(bRunningLastclick)return;
            else bRunningLastclick=true;
        }
        switch (v.getId())
        {
            case R.id.flRoot:
            case R.id.ivCancel:
                dismiss();
                break;
            default:
                break;
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick=false;
        }
    }

    /**
     * Releases the model through onDestroy when one exists, then closes the dialog.
     */
    @Override
    public void dismiss() {
        if(sabm!=null)sabm.onDestroy();
        super.dismiss();
    }

    /**
     * The window is made non-focusable before it is shown. It then receives the activity's current
     * system UI visibility flags once its decor view exists, and is made focusable again, so the
     * dialog appears with the same bar visibility as the activity.
     */
    @Override
    public void show() {
        final Window w= getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        w.getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
