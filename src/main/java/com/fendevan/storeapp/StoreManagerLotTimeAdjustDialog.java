/*
 * Shows a dialog for one order with four swipe controls, each of which moves the order's booking
 * lot time to the current time plus 3, 5, 10 or 15 minutes, counted from the order's accepted
 * time. The constructor takes or builds a StoreAppBookingModel, fills the title and status text,
 * wires the four MotionLayout swipes, and places the window either centred or under an anchor
 * view. When MySeatManagementHandler receives LOAD_DONE, it collects the booked orders that each
 * option would overlap into alAfterAdjustedOverlapOrders, and shows or hides that option's warning
 * text. A completed swipe sets the new lot time through the model, clears the seat marks of the
 * orders collected for that option, and dismisses the dialog. Dismissing calls onDestroy on the
 * model.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.listeners.MlBtnOnTouchListener;
import com.fendevan.storeapp.listeners.MotionLayoutDispatchTouchDownUpOnTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a View.OnClickListener, although every click only closes the dialog; all real work
 * happens in the swipe transition listeners and the nested handler.
 */
public class StoreManagerLotTimeAdjustDialog extends Dialog
        implements android.view.View.OnClickListener
{
    private static final String TAG = StoreManagerLotTimeAdjustDialog.class.getSimpleName();
    /**
     * Read only when no model is passed in, to load the order by id.
     */
    private String strOrderId = "";
    private Activity context = null;
    private Boolean bRunningLastclick = false;
    /**
     * contentView is inflated once, measured for placement and then set as the dialog content;
     * anchor, when non-null, makes the dialog open just below it.
     */
    private View contentView, anchor;
    /**
     * Either passed in or created in the constructor; dismiss calls onDestroy on it in both cases,
     * so the dialog ends the model's life even when the caller supplied it.
     */
    private StoreAppBookingModel sabm = null;
    private StoreAppSeatManagement storeAppSeatManagement = null;
    private DisplayMetrics displayMetrics;
    /**
     * Captured once at construction for the status text; the swipe handlers read the order again
     * through sabm.getOrder().
     */
    private StoreAppOrder order;
    /**
     * One flag shared by all four swipe listeners. A commit sets it, and any transition start or
     * trigger clears it. It keeps the synthetic completion from onTransitionChange and the real
     * onTransitionCompleted from both running the update.
     */
    private boolean bIsRunningNext = false;
    /**
     * Parent scroll view; each swipe stops it from intercepting touches while the drag is in
     * progress.
     */
    private NestedScrollView nsv_root;
    private MotionLayout ml_btn0, ml_btn1, ml_btn2, ml_btn3;
    /**
     * Minutes added to the current time for each option. Index i matches ml_btn0 to ml_btn3, their
     * description views and alAfterAdjustedOverlapOrders.get(i), and LOAD_DONE only has switch
     * cases 0 to 3, so the length must stay four unless the buttons change too.
     */
    private int[] arLotTime = {3, 5 ,10 ,15};
    /**
     * One list per lot time option, created empty in the constructor and refilled on each
     * LOAD_DONE. A swipe that completes before any LOAD_DONE finds its list empty and clears no
     * seats.
     */
    private ArrayList<ArrayList<StoreAppOrder>> alAfterAdjustedOverlapOrders = new ArrayList<>();

    /**
     * Warning text under each option, visible only when that option's overlap list is non-empty;
     * each view may be missing from the layout, so every use checks for null.
     */
    TextView ml_tv_btn0_desc;
    TextView ml_tv_btn1_desc;
    TextView ml_tv_btn2_desc;
    TextView ml_tv_btn3_desc;

    /**
     * sabm may be null, in which case a new model is built and loaded from strOrderId; anchor may
     * be null, which leaves the dialog centred on the screen.
     */
    public StoreManagerLotTimeAdjustDialog(Activity context, String strOrderId, View anchor, StoreAppBookingModel sabm)
    {
        super(context, R.style.StoreManagerNewBookingDialog);
        this.context = context;
        // Inflated without a parent; its width is fixed at the end by setContentView with
        // iDialogWidth.
        contentView = View.inflate(context, R.layout.sm_lottimeadjustdialog, null);
        this.strOrderId = strOrderId;
        this.anchor = anchor;

        this.displayMetrics = this.context.getResources().getDisplayMetrics();

        // Creates one empty list per option so that get(i) in LOAD_DONE and in the swipe handlers
        // always has an entry.
        for(int i=0;i<arLotTime.length;++i)
        {
            alAfterAdjustedOverlapOrders.add(new ArrayList<StoreAppOrder>());
        }

        setCancelable(true);

        nsv_root = contentView.findViewById(R.id.nsv_root);

        TextView tv_title = contentView.findViewById(R.id.tv_title);
        TextView tv_orderstatus = contentView.findViewById(R.id.tv_orderstatus);
        ml_btn0 = contentView.findViewById(R.id.ml_btn0);
        ml_btn1 = contentView.findViewById(R.id.ml_btn1);
        ml_btn2 = contentView.findViewById(R.id.ml_btn2);
        ml_btn3 = contentView.findViewById(R.id.ml_btn3);

        if(sabm!=null)
        {
            this.sabm = sabm;
        }
        // With no model supplied, a new one is created with its own handler, the handler is linked
        // back to it, and the order is loaded by id before getOrder is read below.
        if(this.sabm==null)
        {
            StoreAppBookingModelHandler sabmHandler = new StoreAppBookingModelHandler(this.context);
            this.sabm = new StoreAppBookingModel(this.context, sabmHandler);
            sabmHandler.setModel(this.sabm);
            this.sabm.initFromOrderId(this.strOrderId);
        }
        // order must be non-null from here on, since cDueDate and the status fields are read from
        // it directly.
        order = this.sabm.getOrder();
        storeAppSeatManagement = this.sabm.getStoreAppSeatManagement();
        // The handler is in place before setReferenceDate is called, so any message posted from
        // then on reaches MySeatManagementHandler, whose LOAD_DONE branch fills the overlap lists.
        storeAppSeatManagement.setHandler(new MySeatManagementHandler(this.sabm));

        storeAppSeatManagement.setReferenceDate(order.cDueDate,
                this.sabm.getDataEngine().mStoreAppCustomInfo);
        // One builder is reused: first for the title, then cleared with setLength(0) and refilled
        // for the status text.
        StringBuilder sbBuf = new StringBuilder();

        sbBuf.append(this.context.getString(R.string.sb_func_dialog_status_title));
        sbBuf.append(AmstUtils.getOrderMainContactNameAndTitleWithTableOrWaitingId(this.context, order));
        tv_title.setText(sbBuf.toString());
        sbBuf.setLength(0);
        // The stored count is shown one lower. A count of 1 shows no warning line, and a count of
        // 3 shows 2.
        int iWarnSentCount = order.iWarnSentCount;
        if(iWarnSentCount > 0)
        {
            iWarnSentCount--;
        }
        // Reads mReceiver without a check, so every order shown here needs a receiver.
        sbBuf.append(this.context.getString(R.string.sb_func_dialog_status_phone)).append(order.mReceiver.getPrimaryPhone()).append("\n");
        sbBuf.append(this.context.getString(R.string.sb_func_dialog_status_people)).append(AmstUtils.GeneratePeopleText(this.context, order.iTotalPeople, order.getTotalChild(), order.iBabySeat));
        if(iWarnSentCount>0)
        {
            sbBuf.append("\n").append(this.context.getString(R.string.sb_func_dialog_status_warn_sent_count)).append(iWarnSentCount);
        }
        // The last warning time line is added only when a warning date is set.
        if(order.cLastWarnDate!=null)
        {
            sbBuf.append("\n").append(String.format(this.context.getString(R.string.sb_lastwarning_f), StoreAppUtils.getTimeMinString( order.cLastWarnDate)));
        }
        tv_orderstatus.setText(sbBuf.toString());

        ml_tv_btn0_desc = contentView.findViewById(R.id.ml_tv_btn0_desc);
        ml_tv_btn1_desc = contentView.findViewById(R.id.ml_tv_btn1_desc);
        ml_tv_btn2_desc = contentView.findViewById(R.id.ml_tv_btn2_desc);
        ml_tv_btn3_desc = contentView.findViewById(R.id.ml_tv_btn3_desc);

        // One shared text is set on all four descriptions; LOAD_DONE later toggles only their
        // visibility.
        SpannableStringBuilder sbBtnDesc = new SpannableStringBuilder();
        sbBtnDesc.append(this.context.getString(R.string.smblf_function_overlapwillremoveseat));

        // descriptions stay hidden until overlapping orders are found
        if(ml_tv_btn0_desc!=null)
        {
            ml_tv_btn0_desc.setText(sbBtnDesc);
            ml_tv_btn0_desc.setVisibility(View.GONE);
        }
        if(ml_tv_btn1_desc!=null)
        {
            ml_tv_btn1_desc.setText(sbBtnDesc);
            ml_tv_btn1_desc.setVisibility(View.GONE);
        }
        if(ml_tv_btn2_desc!=null)
        {
            ml_tv_btn2_desc.setText(sbBtnDesc);
            ml_tv_btn2_desc.setVisibility(View.GONE);
        }
        if(ml_tv_btn3_desc!=null)
        {
            ml_tv_btn3_desc.setText(sbBtnDesc);
            ml_tv_btn3_desc.setVisibility(View.GONE);
        }

        // Each of the four button blocks has the same setup and differs only in its index into
        // arLotTime and alAfterAdjustedOverlapOrders, so a change to one block must be repeated in
        // the others.
        if(ml_btn0!=null)
        {
            // The label shows the option's minutes through a format string, for example 3 for this
            // button. Both touch listeners are attached only when the label view exists.
            TextView ml_tv_btn = contentView.findViewById(R.id.ml_tv_btn0);

            if(ml_tv_btn!=null)
            {
                ml_tv_btn.setText(this.context.getString(R.string.sl_swipe_minutes_f, arLotTime[0]));
                ml_tv_btn.setOnTouchListener(new MlBtnOnTouchListener(this.context));
                ml_btn0.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
            }
            // Swipe progress drives the commit: a drag past 70% or a completed transition to
            // swipe_transition_end runs the update once, then dismisses.
            ml_btn0.setTransitionListener(new MotionLayout.TransitionListener() {
                @Override
                public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionStarted. startId="+i+", endId="+i1);
                    }
                    // Every new drag starts with the flag clear. Because the flag is shared, this
                    // also applies to a drag on another button.
                    bIsRunningNext = false;
                }

                @Override
                public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {
                    // Keeps the NestedScrollView from taking over the gesture while the swipe is
                    // in progress; the end of onTransitionCompleted lets it intercept again.
                    nsv_root.requestDisallowInterceptTouchEvent(true);

                    // Past 70% progress the commit runs at once, without waiting for the end
                    // state. The flag check stops later progress updates from running it again.
                    if(v>0.7 && !bIsRunningNext)
                    {
                        /* simulate complete*/
                        onTransitionCompleted(motionLayout, R.id.swipe_transition_end);
                    }
                }

                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int i)
                {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionCompleted. currentId="+i);
                    }
                    // Only the end state commits. Reaching any other state, such as the start
                    // after a released swipe, only lets the scroll view intercept again.
                    if(i == R.id.swipe_transition_end && !bIsRunningNext)
                    {
                        // The flag is set before any work, so a later real completion or progress
                        // callback returns early. The button is then locked and turned yellow as
                        // feedback.
                        bIsRunningNext = true;
                        ml_btn0.setInteractionEnabled(false);
                        ml_btn0.setBackgroundColor(0xFFFFFF00);
                        /* do update work*/
                        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                        now.add(Calendar.MINUTE, arLotTime[0]);
                        // Worked example: accepted at 12:00, corrected now 12:40, option 3 minutes
                        // gives 12:43, so the gap is 43 minutes. toMinutes truncates, so 42 min 59
                        // s gives 42.
                        int iTimeGap4Now = (int)TimeUnit.MILLISECONDS.toMinutes(now.getTimeInMillis() - StoreManagerLotTimeAdjustDialog.this.sabm.getOrder().getAcceptedDateTime().getTimeInMillis());
                        // If the accepted time lies after the new end, the difference is zero or
                        // negative, and the lot time is raised to the minimum of 1 minute.
                        if(iTimeGap4Now < 1)
                        {
                            iTimeGap4Now = 1;
                        }
                        // The lot time is set on the model before ProcessUpdateOrder, so the
                        // update works with the new value.
                        StoreManagerLotTimeAdjustDialog.this.sabm.setBookingLotTime(iTimeGap4Now);
                        StoreManagerLotTimeAdjustDialog.this.sabm.ProcessUpdateOrder();

                        /* clear seat marks of the orders overlapped by the adjusted time*/
                        for(StoreAppOrder order: alAfterAdjustedOverlapOrders.get(0))
                        {
                            /* remove seat marks by this orderid*/
                            StoreAppDBUtils.updateOrderSeats(context, order.orderId, new ArrayList<StoreAppSeatInfo>(), false);
                        }

                        // dismiss also destroys the model, so it has to come after the update and
                        // the seat clearing above.
                        StoreManagerLotTimeAdjustDialog.this.dismiss();
                    }
                    // Runs on every completion, including the synthetic one called from
                    // onTransitionChange.
                    nsv_root.requestDisallowInterceptTouchEvent(false);
                }

                @Override
                public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionTrigger. triggerId="+i);
                    }
                    // A trigger also clears the shared flag, which lets a commit run again.
                    bIsRunningNext = false;
                }
            });

        }
        // Second option, which uses arLotTime[1] and alAfterAdjustedOverlapOrders.get(1).
        if(ml_btn1!=null)
        {
            TextView ml_tv_btn = contentView.findViewById(R.id.ml_tv_btn1);

            if(ml_tv_btn!=null)
            {
                ml_tv_btn.setText(this.context.getString(R.string.sl_swipe_minutes_f, arLotTime[1]));
                ml_tv_btn.setOnTouchListener(new MlBtnOnTouchListener(this.context));
                ml_btn1.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
            }
            ml_btn1.setTransitionListener(new MotionLayout.TransitionListener() {
                @Override
                public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionStarted. startId="+i+", endId="+i1);
                    }
                    bIsRunningNext = false;
                }

                @Override
                public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {
                    nsv_root.requestDisallowInterceptTouchEvent(true);

                    // Same 70% early commit as the first button, guarded by the same shared flag.
                    if(v>0.7 && !bIsRunningNext)
                    {
                        /* simulate complete*/
                        onTransitionCompleted(motionLayout, R.id.swipe_transition_end);
                    }
                }

                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int i)
                {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionCompleted. currentId="+i);
                    }
                    if(i == R.id.swipe_transition_end && !bIsRunningNext)
                    {
                        bIsRunningNext = true;
                        ml_btn1.setInteractionEnabled(false);
                        ml_btn1.setBackgroundColor(0xFFFFFF00);
                        /* do update work*/
                        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                        now.add(Calendar.MINUTE, arLotTime[1]);
                        // Same gap rule as the first button, with a floor of 1 minute.
                        int iTimeGap4Now = (int)TimeUnit.MILLISECONDS.toMinutes(now.getTimeInMillis() - StoreManagerLotTimeAdjustDialog.this.sabm.getOrder().getAcceptedDateTime().getTimeInMillis());
                        if(iTimeGap4Now < 1)
                        {
                            iTimeGap4Now = 1;
                        }
                        StoreManagerLotTimeAdjustDialog.this.sabm.setBookingLotTime(iTimeGap4Now);
                        StoreManagerLotTimeAdjustDialog.this.sabm.ProcessUpdateOrder();

                        /* clear seat marks of the orders overlapped by the adjusted time*/
                        for(StoreAppOrder order: alAfterAdjustedOverlapOrders.get(1))
                        {
                            /* remove seat marks by this orderid*/
                            StoreAppDBUtils.updateOrderSeats(context, order.orderId, new ArrayList<StoreAppSeatInfo>(), false);
                        }

                        StoreManagerLotTimeAdjustDialog.this.dismiss();
                    }
                    nsv_root.requestDisallowInterceptTouchEvent(false);
                }

                @Override
                public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionTrigger. triggerId="+i);
                    }
                    bIsRunningNext = false;
                }
            });
        }

        // Third option, which uses arLotTime[2] and alAfterAdjustedOverlapOrders.get(2).
        if(ml_btn2!=null)
        {
            TextView ml_tv_btn = contentView.findViewById(R.id.ml_tv_btn2);

            if(ml_tv_btn!=null)
            {
                ml_tv_btn.setText(this.context.getString(R.string.sl_swipe_minutes_f, arLotTime[2]));
                ml_tv_btn.setOnTouchListener(new MlBtnOnTouchListener(this.context));
                ml_btn2.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
            }
            ml_btn2.setTransitionListener(new MotionLayout.TransitionListener() {
                @Override
                public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionStarted. startId="+i+", endId="+i1);
                    }
                    bIsRunningNext = false;
                }

                @Override
                public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {
                    nsv_root.requestDisallowInterceptTouchEvent(true);

                    if(v>0.7 && !bIsRunningNext)
                    {
                        /* simulate complete*/
                        onTransitionCompleted(motionLayout, R.id.swipe_transition_end);
                    }
                }

                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int i)
                {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionCompleted. currentId="+i);
                    }
                    if(i == R.id.swipe_transition_end && !bIsRunningNext)
                    {
                        bIsRunningNext = true;
                        ml_btn2.setInteractionEnabled(false);
                        ml_btn2.setBackgroundColor(0xFFFFFF00);
                        /* do update work*/
                        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                        now.add(Calendar.MINUTE, arLotTime[2]);
                        // Same gap rule, with a floor of 1 minute; for example, 10 minutes added
                        // to 12:40 with acceptance at 12:00 gives 50.
                        int iTimeGap4Now = (int)TimeUnit.MILLISECONDS.toMinutes(now.getTimeInMillis() - StoreManagerLotTimeAdjustDialog.this.sabm.getOrder().getAcceptedDateTime().getTimeInMillis());
                        if(iTimeGap4Now < 1)
                        {
                            iTimeGap4Now = 1;
                        }
                        StoreManagerLotTimeAdjustDialog.this.sabm.setBookingLotTime(iTimeGap4Now);
                        StoreManagerLotTimeAdjustDialog.this.sabm.ProcessUpdateOrder();

                        /* clear seat marks of the orders overlapped by the adjusted time*/
                        for(StoreAppOrder order: alAfterAdjustedOverlapOrders.get(2))
                        {
                            /* remove seat marks by this orderid*/
                            StoreAppDBUtils.updateOrderSeats(context, order.orderId, new ArrayList<StoreAppSeatInfo>(), false);
                        }

                        StoreManagerLotTimeAdjustDialog.this.dismiss();
                    }
                    nsv_root.requestDisallowInterceptTouchEvent(false);
                }

                @Override
                public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionTrigger. triggerId="+i);
                    }
                    bIsRunningNext = false;
                }
            });
        }

        // Fourth option, which uses arLotTime[3] and alAfterAdjustedOverlapOrders.get(3).
        if(ml_btn3!=null)
        {
            TextView ml_tv_btn = contentView.findViewById(R.id.ml_tv_btn3);

            if(ml_tv_btn!=null)
            {
                ml_tv_btn.setText(this.context.getString(R.string.sl_swipe_minutes_f, arLotTime[3]));
                ml_tv_btn.setOnTouchListener(new MlBtnOnTouchListener(this.context));
                ml_btn3.setOnTouchListener(new MotionLayoutDispatchTouchDownUpOnTouchListener());
            }
            ml_btn3.setTransitionListener(new MotionLayout.TransitionListener() {
                @Override
                public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionStarted. startId="+i+", endId="+i1);
                    }
                    bIsRunningNext = false;
                }

                @Override
                public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {
                    nsv_root.requestDisallowInterceptTouchEvent(true);

                    if(v>0.7 && !bIsRunningNext)
                    {
                        /* simulate complete*/
                        onTransitionCompleted(motionLayout, R.id.swipe_transition_end);
                    }
                }

                @Override
                public void onTransitionCompleted(MotionLayout motionLayout, int i)
                {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionCompleted. currentId="+i);
                    }
                    if(i == R.id.swipe_transition_end && !bIsRunningNext)
                    {
                        bIsRunningNext = true;
                        ml_btn3.setInteractionEnabled(false);
                        ml_btn3.setBackgroundColor(0xFFFFFF00);
                        /* do update work*/
                        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                        now.add(Calendar.MINUTE, arLotTime[3]);
                        // For example, with acceptance at 12:00 and now at 12:40, adding 15
                        // minutes gives a gap of 55.
                        int iTimeGap4Now = (int)TimeUnit.MILLISECONDS.toMinutes(now.getTimeInMillis() - StoreManagerLotTimeAdjustDialog.this.sabm.getOrder().getAcceptedDateTime().getTimeInMillis());
                        if(iTimeGap4Now < 1)
                        {
                            iTimeGap4Now = 1;
                        }
                        StoreManagerLotTimeAdjustDialog.this.sabm.setBookingLotTime(iTimeGap4Now);
                        StoreManagerLotTimeAdjustDialog.this.sabm.ProcessUpdateOrder();

                        /* clear seat marks of the orders overlapped by the adjusted time*/
                        for(StoreAppOrder order: alAfterAdjustedOverlapOrders.get(3))
                        {
                            /* remove seat marks by this orderid*/
                            StoreAppDBUtils.updateOrderSeats(context, order.orderId, new ArrayList<StoreAppSeatInfo>(), false);
                        }

                        // Closes the dialog and destroys the model once the update and seat
                        // clearing have been issued.
                        StoreManagerLotTimeAdjustDialog.this.dismiss();
                    }
                    nsv_root.requestDisallowInterceptTouchEvent(false);
                }

                @Override
                public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {
                    if(BuildConfigWrapper.inDebug())
                    {
                        Log.d(TAG, "onTransitionTrigger. triggerId="+i);
                    }
                    bIsRunningNext = false;
                }
            });
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = getWindow();
        // A transparent window background leaves only the inflated layout visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        lp.copyFrom(dialogWindow.getAttributes());
        // Top-left gravity makes lp.x and lp.y absolute offsets from the screen's top-left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        // Measured with no size limits before the final width is applied, so iHeight is used only
        // for vertical placement and may differ from the shown height.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int iHeight = contentView.getMeasuredHeight();

        // Portrait uses 80% of the width and landscape 40%; for example, 1080 px wide gives 864,
        // and 2400 by 1080 in landscape gives 960.
        int iDialogWidth = (int)(displayMetrics.widthPixels * 0.8);
        if(displayMetrics.widthPixels > displayMetrics.heightPixels)
        {
            iDialogWidth = (int)(displayMetrics.widthPixels * 0.4);
        }
        // Centres the dialog; for example, (1080 - 864) / 2 = 108.
        lp.x = (displayMetrics.widthPixels - iDialogWidth) / 2;
        lp.y = (displayMetrics.heightPixels - iHeight) / 2;
        if(BuildConfigWrapper.inDebug())
        {
            Log.d(TAG, "getMeasuredHeight="+iHeight);
        }

        // With an anchor, the dialog goes just below the anchor when it fits, and is otherwise
        // pinned to the bottom of the screen.
        if(anchor!=null)
        {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            if(BuildConfigWrapper.inDebug())
            {
                Log.d(TAG, "location x="+location[0]+", y="+location[1]);
            }
            int iDelta = anchor.getMeasuredHeight();
            if(BuildConfigWrapper.inDebug())
            {
                Log.d(TAG, "delta="+iDelta);
            }
            // A 10% left margin equals the centred position in portrait, since (1 - 0.8) / 2 =
            // 0.1; in landscape the dialog sits left of centre.
            int iNewX = (int)(displayMetrics.widthPixels * 0.1);
            int iNewY = (displayMetrics.heightPixels - iHeight);
            // Example: screen height 2000 and dialog height 800 give iNewY = 1200. An anchor at y
            // = 500 with height 100 moves the dialog to 600, while an anchor bottom at 1500 leaves
            // it at 1200 so it does not run off the screen.
            if(iNewY >= (location[1]+iDelta))
            {
                iNewY = location[1]+iDelta;
            }
            lp.x = iNewX;
            lp.y = iNewY;
        }
        dialogWindow.setAttributes(lp);
        // The width is fixed here and the height wraps the content.
        this.setContentView(contentView, new ViewGroup.LayoutParams(iDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Any click ends in dismiss, which also destroys the booking model.
     */
    @Override
    public void onClick(View v) {
        synchronized(bRunningLastclick)
        {
            if(bRunningLastclick == true)
            {
                //Already running last click event, ignore this one.
                return;
            }
            bRunningLastclick = true;
        }

        synchronized(bRunningLastclick)
        {
            bRunningLastclick = false;
        }
        this.dismiss();
    }

    @Override
    public void dismiss() {
        //Release handler and resource

        if(this.sabm!=null)
        {
            // The model is destroyed before the window closes, whether it was created here or
            // passed in.
            this.sabm.onDestroy();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // The window is not focusable while it is added, then takes the activity's system UI
        // visibility flags on its decor view before becoming focusable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();

        getWindow().getDecorView().setSystemUiVisibility(
                context.getWindow().getDecorView().getSystemUiVisibility());

        /**
         * Set Focusable to TRUE after SHOW
         */
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Receives seat management messages; only LOAD_DONE does work, and only the default branch
     * closes the progress dialog.
     */
    private class MySeatManagementHandler extends SeatManagementHandler
    {
        /**
         * Taken from the model once at construction; its booked orders are read again on each
         * LOAD_DONE.
         */
        private StoreAppSeatManagement storeAppSeatManagement;
        private StoreAppBookingModel sabm;

        public MySeatManagementHandler(StoreAppBookingModel sabm)
        {
            super();
            this.sabm = sabm;
            storeAppSeatManagement = this.sabm.getStoreAppSeatManagement();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is taken as an EnumCommands ordinal, so it must be within the enum's range
            // or the array lookup throws.
            EnumCommands enumCmd = EnumCommands.values()[msg.what];

            switch (enumCmd)
            {
                // These commands are deliberately ignored here; they neither change the lists nor
                // close the progress dialog.
                case SEATMARKCHANGED: //not processed on this page.
                case LOADING_DATA:
                case REQUEST_INC_NEXT_ORDER_GAP:
                case REQUEST_DEC_NEXT_ORDER_GAP:
                case REQUEST_NO_ORDER_GAP_LIMIT:
                case CNF_OVERCAPACITY:
                case CNF_OVERBOOKING:
                case CNF_NOAUTOSOLUTION:
                case ADDWARNINGORDERS:
                case REMOVEWARNINGORDERS:
                case REMOVEALLWARNINGORDERS:
                case SET_SOLUTION:
                case SHOW_AUTOSOLUTION_DONE_DIALOG:
                {
                    break;
                }
                case LOAD_DONE:
                {
                    // Rebuilds every option's overlap list from the current booked orders. For
                    // each option it tries that lot time on the order and collects each other
                    // booked order that overlaps.
                    for(int i=0;i<arLotTime.length;++i)
                    {
                        ArrayList<StoreAppOrder> alOverlapOrders = alAfterAdjustedOverlapOrders.get(i);
                        // The list is cleared first, so a repeated LOAD_DONE replaces its entries
                        // instead of adding duplicates.
                        alOverlapOrders.clear();

                        //Get Current Order
                        //Find All Overlap Orders that in list.
                        StoreAppOrder theOrder = sabm.getOrder();
                        IndexLinkedHashMap<String,StoreAppOrder> mBookedOrders = storeAppSeatManagement.getBookedOrders();
                        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                        now.add(Calendar.MINUTE, arLotTime[i]);
                        // Uses the same gap rule as the swipe handlers, but with the time at which
                        // LOAD_DONE arrives, so a later swipe may write a gap a minute or more
                        // larger than the one these overlaps were found with.
                        int iTimeGap4Now = (int)TimeUnit.MILLISECONDS.toMinutes(now.getTimeInMillis() - sabm.getOrder().getAcceptedDateTime().getTimeInMillis());
                        if(iTimeGap4Now < 1)
                        {
                            iTimeGap4Now = 1;
                        }
                        // Writes the trial value straight onto the order object. After the loop it
                        // holds the last option's gap, and a swipe sets the chosen value again
                        // through setBookingLotTime.
                        theOrder.iBookingLotTime = iTimeGap4Now;
                        for(StoreAppOrder anotherOrder : mBookedOrders.values())
                        {
                            // Compared by id: the booked map holds its own copy of this order.
                            if(anotherOrder.orderId.equals(theOrder.orderId)) continue; // prevent self
                            // The check runs against the trial lot time just written on theOrder.
                            if(StoreAppUtils.SeatOverlapJudgement(anotherOrder, theOrder))
                            {
                                alOverlapOrders.add(anotherOrder);
                            }
                        }
                        // The switch only has cases 0 to 3, so an extra arLotTime entry would get
                        // a list but no visible warning.
                        switch (i)
                        {
                            case 0:
                            {
                                if(ml_tv_btn0_desc!=null)
                                {
                                    ml_tv_btn0_desc.setVisibility(alOverlapOrders.size()>0?View.VISIBLE:View.GONE);
                                }
                                break;
                            }
                            case 1:
                            {
                                if(ml_tv_btn1_desc!=null)
                                {
                                    ml_tv_btn1_desc.setVisibility(alOverlapOrders.size()>0?View.VISIBLE:View.GONE);
                                }
                                break;
                            }
                            case 2:
                            {
                                if(ml_tv_btn2_desc!=null)
                                {
                                    ml_tv_btn2_desc.setVisibility(alOverlapOrders.size()>0?View.VISIBLE:View.GONE);
                                }
                                break;
                            }
                            case 3:
                            {
                                if(ml_tv_btn3_desc!=null)
                                {
                                    ml_tv_btn3_desc.setVisibility(alOverlapOrders.size()>0?View.VISIBLE:View.GONE);
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    // Any command not listed above closes the progress dialog.
                    AmstUtils.CloseProgressDialog();
                }
            }
        }
    }
}
