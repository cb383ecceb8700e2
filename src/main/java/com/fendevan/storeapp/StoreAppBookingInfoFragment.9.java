package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Booking-detail screen for one order. Message-driven dialogs for confirmations, seat splitting,
 * deposit summary and results are shown from a handler, and most dialog buttons reply to the model
 * with confirm or cancel.
 */
public class StoreAppBookingInfoFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener {

    private Activity context;
    private StoreAppBookingModel sabm;
    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Defaults to EDITING. The result handler checks it against NEWBOOKINGSTEP3 to choose between
     * returning to the main activity and finishing this one.
     */
    private EOpMode eOpMode = EOpMode.EDITING;
    private StoreAppSeatManagement storeAppSeatManagement;
    private MySeatManagementHandler mySeatManagementHandler;

    /**
     * Modes of this screen. Only NEWBOOKINGSTEP3 changes behaviour in the handler shown here.
     */
    public enum EOpMode { EDITING, NEWBOOKINGSTEP1, NEWBOOKINGSTEP2, NEWBOOKINGSTEP3}

    /**
     * Starts as null and is only called by command 21. That command must not arrive before a
     * listener is assigned, or the call throws a NullPointerException.
     */
    private View.OnFocusChangeListener ofcl_for_refresh = null;

    /**
     * Receives results posted by the booking model and turns them into toasts, dialogs or
     * navigation on the UI thread.
     */
    private class BIFBookingResultHandler extends StoreAppBookingModelHandler {

        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the activity has begun to close. Showing a dialog on a
            // finishing or destroyed activity fails, so the message is dropped.
            if(context.isFinishing() || context.isDestroyed())
                return;

            // cases are ordinals of StoreAppBookingModel.EnumCommands
            int command = StoreAppBookingModel.EnumCommands.values()[msg.what].ordinal();
            // These numbers stand for enum positions, so reordering EnumCommands silently changes
            // the dispatch. msg.what must be a valid ordinal, or values()[] throws
            // ArrayIndexOutOfBoundsException.
            switch(command) {
                case 21:
                    ofcl_for_refresh.onFocusChange(null, false);
                    break;
                // Both commands refresh the views and then dismiss any pending progress dialog.
                case 20:
                case 17:
                    refreshUI();
                    AmstUtils.CloseProgressDialog();
                    break;
                // Clears the chosen date and time held by the model. Nothing is shown to the user.
                case 22:
                    sabm.setNowChoosedDateTime(null);
                    break;
                case 4:
                    AmstUtils.showEricStyleToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));
                    AmstUtils.CloseProgressDialog();
                    break;
                case 3:
                    AmstUtils.CloseProgressDialog();
                    break;

                // Each branch below either sets strText, bConfirm and hintDialogEvent for a shared
                // dialog, or shows its own dialog and returns early.
                default: {
                    String strText = "";
                    boolean bConfirm = false;
                    HintDialogEvent hintDialogEvent = null;

                    switch (command) {
                        case 8:
                            // A non-EnumState payload skips every dialog, and the code falls
                            // through to only closing the progress dialog.
                            if (msg.obj instanceof StoreAppBookingModel.EnumState) {
                                StoreAppBookingModel.EnumState eState = (StoreAppBookingModel.EnumState) msg.obj;
                                switch (eState) {
                                    // This path returns without reaching the CloseProgressDialog
                                    // call after the switch, and so do the other returning cases.
                                    // Any progress dialog stays open until something else closes
                                    // it.
                                    case CNF_SENDWARN:
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerSendWarnDialog(context,sabm.getOrder(), new HintDialogEvent() {
                                                @Override
                                                public void doConfirm() {
                                                    if (sabm != null) {
                                                        // The dialog answers by confirming again with the
                                                        // model's current state, so the model decides what
                                                        // comes next.
                                                        sabm.confirm(sabm.getState());
                                                    }
                                                }
                                            }).show();
                                        }
                                        return;
                                    // Cancel and no-show both go through the same cancel dialog,
                                    // which gets the whole model.
                                    case CNF_ORDERCANCEL:
                                    case CNF_ORDERNOSHOW:
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerOrderCancelDialog(context, sabm).show();
                                        }
                                        return;
                                    case CNF_ACCEPTED_WITHNOSEAT:
                                        strText = context.getString(R.string.sb_acceptwithnoseat);
                                        break;
                                    case CNF_SEAT_OVERLAP:
                                        strText = context.getString(R.string.sb_selectoccupied);
                                        break;
                                    case CNF_OVER_CLOSETIME: {
                                        StringBuilder sb = new StringBuilder();
                                        // clone() is called on the due date before the null check.
                                        // A null due date therefore throws here, and the check
                                        // below never catches it.
                                        Calendar cStart = (Calendar) sabm.getDueDate().clone();
                                        if (cStart == null) {
                                            if (sabm != null) {
                                                sabm.confirm(sabm.getState());
                                            }
                                            return;
                                        }
                                        // The slot ends one second before due date plus lot time.
                                        // For example, a 19:00 due date with a 90-minute lot gives
                                        // 20:29:59, so a slot that ends exactly at closing time is
                                        // not counted as crossing it.
                                        Calendar cEnd = (Calendar) cStart.clone();
                                        cEnd.add(Calendar.MINUTE, sabm.getBookingLotTime());
                                        cEnd.add(Calendar.SECOND, -1);
                                        WorkdayFilter workdayFilter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
                                        WorkdayFilter appWorkdayFilter = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());
                                        // With no store rule for the day, the slot is treated as
                                        // crossing closed time. The closed-time text then falls
                                        // back to the app rule, or stays empty.
                                        boolean bStoreAcross = workdayFilter != null
                                                ? workdayFilter.isAcrossClosedTime(sabm.getDueDate(), cEnd) : true;
                                        boolean bAppAcross = true;
                                        if (appWorkdayFilter != null) {
                                            bAppAcross = appWorkdayFilter.isAcrossClosedTime(sabm.getDueDate(), cEnd);
                                        }
                                        SpannableStringBuilder closedTime = new SpannableStringBuilder();
                                        // Store closed hours take priority. App hours are used
                                        // only when the store filter does not report a crossing.
                                        if (bStoreAcross && workdayFilter != null) {
                                            closedTime.append(workdayFilter.getClosedTimeString(cStart, cEnd));
                                        } else if (bAppAcross && appWorkdayFilter != null) {
                                            closedTime.append(appWorkdayFilter.getClosedTimeString(cStart, cEnd));
                                        }
                                        sb.append(String.format(context.getString(R.string.smosd_overclosetime_f), closedTime.toString()));
                                        sb.append("\n");
                                        // The footer depends on the case: a new walk-in, a new
                                        // order from any other source, or an edit of an existing
                                        // order.
                                        if (sabm.isNewOrder()) {
                                            if (sabm.getOrderFrom() != EnumOrderFrom.Walkin) {
                                                sb.append(context.getString(R.string.smosd_booking_footer));
                                            } else {
                                                sb.append(context.getString(R.string.smosd_new_footer));
                                            }
                                        } else {
                                            sb.append(context.getString(R.string.smosd_edit_footer));
                                        }
                                        strText = sb.toString();
                                        break;
                                    }
                                    case CNF_BKLOTADJ: {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(context.getString(R.string.smosd_bklotadj));
                                        sb.append("\n");
                                        // Uses the same footer choice as the over-close-time case.
                                        if (sabm.isNewOrder()) {
                                            if (sabm.getOrderFrom() != EnumOrderFrom.Walkin) {
                                                sb.append(context.getString(R.string.smosd_booking_footer));
                                            } else {
                                                sb.append(context.getString(R.string.smosd_new_footer));
                                            }
                                        } else {
                                            sb.append(context.getString(R.string.smosd_edit_footer));
                                        }
                                        strText = sb.toString();
                                        break;
                                    }
                                    case CNF_OVERBOOKING: {
                                        IndexLinkedHashMap<String, StoreAppOrder> unseatedOrder = storeAppSeatManagement.getUnseatedOrder();
                                        // With no unseated orders there is nothing to warn about,
                                        // so the state is confirmed straight away.
                                        if (unseatedOrder.size() == 0) {
                                            sabm.confirm(sabm.getState());
                                        } else {
                                            SpannableStringBuilder strMessage = new SpannableStringBuilder();
                                            strMessage.append("\u8a72\u6642\u6bb5\u5df2\u6210\u7acb\u7684\u8a02\u4f4d\u55ae\n\u5e2d\u4f4d\u7e3d\u8a08\u9700\u6c42\u6578\u5df2\u8d85\u904e ");
                                            int iStart = strMessage.length();
                                            // Shows the larger of two figures: demand above
                                            // capacity, or total capacity. For example, a need of
                                            // 30 against 20 seats gives max(10, 20) = 20.
                                            String strOverSeats = String.valueOf(Math.max(storeAppSeatManagement.calcTotalSeats()
                                                    - storeAppSeatManagement.getSeatsTotal(), storeAppSeatManagement.getSeatsTotal()));
                                            strMessage.append(strOverSeats);
                                            // Span ranges are taken from lengths measured just
                                            // before each append. Any text added between the
                                            // measure and the append would shift the highlight.
                                            strMessage.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)),
                                                    iStart, strOverSeats.length() + iStart, 0);
                                            strMessage.append(" ").append(getString(R.string.seat_unit));
                                            strMessage.append("\n\n").append("\u5728\u672c\u6642\u6bb5( ")
                                                    .append(String.valueOf(storeAppSeatManagement.getBookingLotTime()))
                                                    .append(" ")
                                                    .append(getString(R.string.amst_minute_unit))
                                                    .append("\u9577)\u88e1\uff0c\n")
                                                    .append("\u76ee\u524d\u5c1a\u6709 ")
                                                    .append(String.valueOf(unseatedOrder.size()))
                                                    .append(" \u7d44").append("\u8a02\u55ae");
                                            // The bold span covers 3 characters, which is the
                                            // length of the appended literal. The same rule
                                            // applies to the later hard-coded 4 and 5 lengths.
                                            iStart = strMessage.length();
                                            strMessage.append("\u5f85\u914d\u5ea7")
                                                    .setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + 3, 0);
                                            strMessage.append("\n\n\uff08\u5de6\u9375\uff09");
                                            iStart = strMessage.length();
                                            String strContinue = getString(R.string.smbnsf_continue);
                                            strMessage.append(strContinue)
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                                                            iStart, strContinue.length() + iStart, 0);
                                            strMessage.append("\uff0c\u672c\u55ae\u4efb\u52d9\n\u5b8c\u6210\u5f8c,\u5404\u55ae\u4ecd\u5f85\u914d\u5ea7\u3002");
                                            strMessage.append("\n(\u5e2d\u4f4d\u9918\u984d");
                                            iStart = strMessage.length();
                                            strMessage.append("\u4ecd\u5f85\u6821\u6b63");
                                            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
                                            // The end is four characters in, matching the literal
                                            // appended just above. The span must change if that
                                            // text changes.
                                            int iEnd = iStart + 4;
                                            strMessage.setSpan(fcs, iStart, iEnd, 0);
                                            strMessage.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnd, 0);
                                            strMessage.append(")");
                                            strMessage.append("\n\n\uff08\u53f3\u9375\uff09");
                                            iStart = strMessage.length();
                                            String strAutoTable = getString(R.string.smbnsf_autotable);
                                            strMessage.append(strAutoTable)
                                                    .setSpan(new StyleSpan(Typeface.BOLD), iStart, strAutoTable.length() + iStart, 0);
                                            strMessage.append("\uff0c\u7cfb\u7d71\u5c07\u70ba\u9019 ")
                                                    .append(String.valueOf(unseatedOrder.size()))
                                                    .append(" \u7d44");
                                            iStart = strMessage.length();
                                            strMessage.append("\u5f85\u914d\u5ea7\u8a02\u55ae")
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),
                                                            iStart, iStart + 5, 0);
                                            strMessage.append("\u9032\u884c");
                                            iStart = strMessage.length();
                                            strMessage.append("\u81ea\u52d5\u914d\u5ea7")
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),
                                                            iStart, iStart + 4, 0);
                                            // The message is built even when the activity is
                                            // closing, but the dialog is only shown when it is
                                            // still alive.
                                            if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                                new StoreManagerSelectDialog(context,
                                                        new SpannableStringBuilder("\u61c9\u63a1\u53d6\u9810\u5148\u914d\u5ea7\u26a0"),
                                                        strMessage, getString(R.string.smbnsf_continue), getString(R.string.smbnsf_autotable),
                                                        true, new IDialogEvent() {
                                                    @Override
                                                    public void doLeftEvent() {
                                                        // Left button: proceed with the order as it is.
                                                        // Other orders stay unseated.
                                                        sabm.confirm(sabm.getState());
                                                    }

                                                    @Override
                                                    public void doRightEvent() {
                                                        // Right button: compute an automatic seating, apply
                                                        // it to the orders, and push unsent orders to the
                                                        // server. The "done" dialog is then posted through
                                                        // the seat handler with the solution attached.
                                                        StoreAppSeatManagement.AutoTableSolution autosolution = storeAppSeatManagement.calcIsOverChosen(false);
                                                        storeAppSeatManagement.updateOrdersWithAutoSolutions(autosolution);
                                                        StoreAppSipWorker.SendUnsentOrder();
                                                        Message autotableDone = Message.obtain();
                                                        autotableDone.what = SeatManagementHandler.EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                                                        autotableDone.obj = autosolution;
                                                        // mySeatManagementHandler is only read here. It must
                                                        // be set before this button can be pressed, or the
                                                        // call throws a NullPointerException.
                                                        mySeatManagementHandler.sendMessage(autotableDone);
                                                    }
                                                }).show();
                                            }
                                        }
                                        return;
                                    }
                                    case CNF_CANCELDEPOSITREQUEST:
                                        strText = context.getString(R.string.sb_cnf_canceldepositrequest);
                                        break;
                                    case CNF_STANDBYCHANGEDUEDATE: {
                                        StringBuilder sb = new StringBuilder();
                                        // With tables chosen, the text gives the longest wait in
                                        // minutes. Without tables, it names a fixed clock time,
                                        // and doRightEvent applies the same time.
                                        if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                            sb.append("\u9810\u8a08\u5165\u5ea7\u6642\u9593\u5c07\u8b8a\u66f4\u70ba\u8ddd\u4eca ")
                                                    .append(String.valueOf(storeAppSeatManagement.calcMaxWaitingMinutes()))
                                                    .append(getString(R.string.amst_minute_shortunit))
                                                    .append(getString(R.string.smblf_waitsuffix));
                                        } else {
                                            sb.append("\u9810\u8a08\u5165\u5ea7\u6642\u9593\u5c07\u8b8a\u66f4\u70ba22:45");
                                        }
                                        String strDesc = sb.toString();
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning),
                                                    sabm.getOrder(), strDesc, "", context.getString(R.string.confirm),
                                                    true, new IDialogEvent() {
                                                @Override
                                                public void doRightEvent() {
                                                    // Starts from the current time corrected to the SIP
                                                    // server for the order's time zone, so the new due
                                                    // date does not depend on the device clock.
                                                    Calendar sipServerCorrectedNow = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
                                                    if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                                        sipServerCorrectedNow.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());
                                                    } else {
                                                        // Only the hour and minute are replaced. The date,
                                                        // seconds and milliseconds are kept from "now".
                                                        sipServerCorrectedNow.set(Calendar.HOUR_OF_DAY, 22);
                                                        sipServerCorrectedNow.set(Calendar.MINUTE, 45);
                                                    }
                                                    sabm.setDueDate(sipServerCorrectedNow);
                                                    // Passes the explicit state and a true flag, unlike
                                                    // the other confirmations, which reuse getState().
                                                    sabm.confirm(StoreAppBookingModel.EnumState.CNF_STANDBYCHANGEDUEDATE, true);
                                                }

                                                // The left button has no label and does nothing
                                                // beyond closing the dialog.
                                                @Override
                                                public void doLeftEvent() {

                                                }
                                            }).show();
                                        }
                                        return;
                                    }
                                    case CNF_PAYMENTNOSEAT: {
                                        // Warns that the order has a deposit flow. Continuing will
                                        // drop the seat assignment until the order is re-seated
                                        // before arrival.
                                        SpannableStringBuilder strMessage = new SpannableStringBuilder();
                                        strMessage.append("\u672c\u9810\u7d04\u8a02\u55ae\n\u5df2\u555f\u52d5");
                                        int iStart = strMessage.length();
                                        strMessage.append("\u9810\u4ed8\u8a02\u91d1");
                                        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                        // 4 is the length of the highlighted literal just
                                        // appended.
                                        int iEnd = iStart + 4;
                                        strMessage.setSpan(fcs, iStart, iEnd, 0);
                                        strMessage.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnd, 0);
                                        strMessage.append("\u7684\u4f5c\u696d\u6d41\u7a0b");
                                        strMessage.append("\n\n\u8a02\u91d1\u76f8\u95dc\u7684\u5ea7\u4f4d\u7ba1\u7406\n\u8207\u71df\u904b\u8abf\u5ea6\u6709\u9ad8\u5ea6\u76f8\u95dc");
                                        strMessage.append("\n\n\u8acb");
                                        iStart = strMessage.length();
                                        strMessage.append("\u518d\u6b21\u78ba\u8a8d");
                                        fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                        iEnd = iStart + 4;
                                        strMessage.setSpan(fcs, iStart, iEnd, 0);
                                        strMessage.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnd, 0);
                                        strMessage.append("\u60a8\u5c07\n\u53d6\u6d88\u914d\u5ea7\n\n\u8acb\u8a18\u5f97\u5728\u8a02\u55ae\u5230\u5e97\u524d\n\u91cd\u65b0\u914d\u5ea7");
                                        if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                            new StoreManagerSelectDialog(context, context.getString(R.string.sb_cnf_paymentnoseat_title),
                                                    strMessage, context.getString(R.string.sb_cnf_paymentnoseat_left_btn),
                                                    context.getString(R.string.sb_cnf_paymentnoseat_right_btn), true, new IDialogEvent() {
                                                @Override
                                                public void doLeftEvent() {
                                                    // Left button: clear the table marks and run seat
                                                    // processing again, forcing it with true.
                                                    storeAppSeatManagement.resetTableMarks();
                                                    sabm.processSeats(true);
                                                }

                                                @Override
                                                public void doRightEvent() {
                                                    // Right button: accept the order with no seats.
                                                    sabm.confirm(sabm.getState());
                                                }
                                            }).show();
                                        }
                                        return;
                                    }
                                    default:
                                        break;
                                }
                                // Shared warning dialog for the cases that only set strText. An
                                // unmatched state still shows it, with empty text.
                                if (sabm != null) {
                                    StoreManagerOrderSelectDialog dialog = new StoreManagerOrderSelectDialog(context,
                                            getString(R.string.warning), sabm.getOrder(), strText, "",
                                            getString(R.string.confirm), true);
                                    dialog.setLeftBtnOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (sabm != null) {
                                                // The left button cancels the pending action in the
                                                // model. The right button confirms it.
                                                sabm.cancel();
                                            }
                                        }
                                    });
                                    dialog.setRightBtnOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (sabm != null) {
                                                sabm.confirm(sabm.getState());
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                            // Reached only by states that did not return early, and by
                            // non-EnumState payloads.
                            AmstUtils.CloseProgressDialog();
                            break;

                        case 9:
                            // The payload maps a table global id to an IntHolder. arInteger[0] is
                            // compared against the table's seat count.
                            if (msg.obj instanceof IndexLinkedHashMap) {
                                IndexLinkedHashMap splitSeats = (IndexLinkedHashMap) msg.obj;
                                StringBuilder sb = new StringBuilder();
                                ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement.getChoosedTables();
                                sb.append(context.getString(R.string.sb_split_dialog_header));
                                sb.append("\n");
                                for (StoreAppSeatInfo seatInfo : choosedTables) {
                                    IntHolder holder = (IntHolder) splitSeats.get(seatInfo.getGlobalId());
                                    if (holder != null) {
                                        // A value of 0 lists the whole table. A value below the
                                        // seat count lists the difference as a partial use. A
                                        // value at or above the seat count omits the table. A
                                        // missing entry also lists the whole table.
                                        if (holder.arInteger[0] == 0) {
                                            sb.append(seatInfo.strId).append("\u3000");
                                            sb.append(seatInfo.iSeats)
                                                    .append(context.getString(R.string.seat_unit))
                                                    .append(" / ")
                                                    .append(context.getString(R.string.sb_split_dialog_all));
                                            sb.append("\n");
                                        } else if (holder.arInteger[0] < seatInfo.iSeats) {
                                            sb.append(seatInfo.strId).append("\u3000");
                                            sb.append(seatInfo.iSeats - holder.arInteger[0])
                                                    .append(context.getString(R.string.seat_unit))
                                                    .append(" / ")
                                                    .append(context.getString(R.string.sb_split_dialog_part));
                                            sb.append("\n");
                                        }
                                        continue;
                                    }
                                    sb.append(seatInfo.strId).append("\u3000");
                                    sb.append(seatInfo.iSeats)
                                            .append(context.getString(R.string.seat_unit))
                                            .append(" / ")
                                            .append(context.getString(R.string.sb_split_dialog_all));
                                    sb.append("\n");
                                }
                                // The header, one line per listed table, a blank line and then the
                                // footer make up the text.
                                String strDesc = sb.append("\n")
                                        .append(context.getString(R.string.sb_split_dialog_footer))
                                        .toString();
                                if(!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                                    new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning),
                                            sabm.getOrder(), strDesc,
                                            context.getString(R.string.sb_split_dialog_nosplit),
                                            context.getString(R.string.sb_split_dialog_split),
                                            true, new IDialogEvent() {
                                        @Override
                                        public void doRightEvent() {
                                            if (sabm != null) {
                                                sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT);
                                            }
                                        }

                                        @Override
                                        public void doLeftEvent() {
                                            if (sabm != null) {
                                                sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL);
                                            }
                                        }
                                    }).show();
                                }
                            }
                            break;

                        // Deposit confirmation summary. It assumes sabm, its receiver and its
                        // order are non-null, and that the receiver name and phone are non-null
                        // strings.
                        case 10: {
                            SpannableStringBuilder strMessage = new SpannableStringBuilder();
                            strMessage.append(getString(R.string.sb_deposit_confirm_dialog_header));
                            // strMessage already holds at least the header, so these length checks
                            // are always true and only add the newline.
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.name)).append("\uff1a");
                            if (sabm.getReceiver().strName.length() > 0) {
                                strMessage.append(sabm.getReceiver().strName
                                        + sabm.getReceiver().getGenderProcessedTitle(context));
                            } else {
                                strMessage.append(AmstUtils.getNameUnknownString(context, sabm.getOrder().eOrderFrom));
                            }
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.phone)).append("\uff1a");
                            int iStart = strMessage.length();
                            String primaryPhone = sabm.getReceiver().getPrimaryPhone();
                            if (primaryPhone.length() > 0) {
                                strMessage.append(primaryPhone)
                                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                iStart, primaryPhone.length() + iStart, 0);
                            }
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.ocb_people)).append("\uff1a");
                            // Adults are passed as the total minus children, with babies in baby
                            // seats given separately.
                            AmstUtils.GeneratePeopleText(context, strMessage,
                                    sabm.getOrder().iTotalPeople - sabm.getOrder().iChild,
                                    sabm.getOrder().iChild,
                                    sabm.getOrder().iBabySeat,
                                    ContextCompat.getColor(context, R.color.sm_orange));
                            if (strMessage.length() > 0) {
                                strMessage.append("\n");
                            }
                            strMessage.append(getString(R.string.ocb_duetime))
                                    .append("\uff1a")
                                    .append(StoreAppUtils.formattedEricStyleDate(sabm.getDueDate(), true, true));
                            // Only a deposit request transaction adds the fee lines. Without one,
                            // a placeholder line is shown.
                            StoreAppTransaction transaction = sabm.getOrder().getTransaction("deposit", EnumTransactionType.REQUEST);
                            if (transaction != null) {
                                if (strMessage.length() > 0) {
                                    strMessage.append("\n");
                                }
                                strMessage.append(getString(R.string.sb_deposit_title)).append("\uff1a").append(" ");
                                iStart = strMessage.length();
                                // intValue() drops the fraction, so 1500.9 is shown as 1500.
                                String strAmount = String.valueOf(transaction.dAmount.intValue());
                                if (strAmount.length() > 0) {
                                    strMessage.append(strAmount)
                                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                    iStart, strAmount.length() + iStart, 0);
                                }
                                strMessage.append(getString(R.string.amst_ntd_unit));
                                PayRule depositRule = transaction.ilhmPayRule.get("deposit");
                                if (depositRule != null) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.smprf_deposit_deadline_title))
                                            .append("\uff1a")
                                            .append(StoreAppUtils.formattedEricStyleDate(depositRule.cDeadline, true, true));
                                }
                                PayRule generalFeeRule = transaction.ilhmPayRule.get("general_fee");
                                // A general fee of zero or less counts as no fee and shows the "no
                                // general fee" line instead.
                                if (generalFeeRule != null && generalFeeRule.dValue > 0.0) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_general_fee_title)).append("\uff1a").append(" ");
                                    iStart = strMessage.length();
                                    String strFee = String.valueOf(generalFeeRule.dValue.intValue());
                                    strMessage.append(strFee)
                                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                    iStart, strFee.length() + iStart, 0);
                                    strMessage.append(getString(R.string.amst_ntd_unit));
                                } else {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_no_general_fee_title));
                                }
                                PayRule cancelFeeRule = transaction.ilhmPayRule.get("cancel_fee");
                                if (cancelFeeRule != null) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_cancel_deadline_title))
                                            .append("\uff1a")
                                            .append(StoreAppUtils.formattedEricStyleDate(cancelFeeRule.cDeadline, true, true));
                                    // If there is no positive cancel fee but there is a general
                                    // fee, the general fee is shown as the only charge on cancel.
                                    if (cancelFeeRule.dValue > 0.0) {
                                        if (strMessage.length() > 0) {
                                            strMessage.append("\n");
                                        }
                                        strMessage.append(getString(R.string.sb_cancel_fee_title)).append(" ");
                                        iStart = strMessage.length();
                                        String strFee = String.valueOf(cancelFeeRule.dValue.intValue());
                                        strMessage.append(strFee)
                                                .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                        iStart, strFee.length() + iStart, 0);
                                        strMessage.append(getString(R.string.amst_ntd_unit));
                                    } else {
                                        if (strMessage.length() > 0) {
                                            strMessage.append("\n");
                                        }
                                        if (generalFeeRule != null && generalFeeRule.dValue > 0.0) {
                                            strMessage.append(getString(R.string.sb_cancel_fee_general_fee_only_title)).append(" ");
                                            iStart = strMessage.length();
                                            String strFee = String.valueOf(generalFeeRule.dValue.intValue());
                                            strMessage.append(strFee)
                                                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                            iStart, strFee.length() + iStart, 0);
                                            strMessage.append(getString(R.string.amst_ntd_unit));
                                        } else {
                                            strMessage.append(getString(R.string.sb_no_cancel_fee_title));
                                        }
                                    }
                                }
                                PayRule noshowFeeRule = transaction.ilhmPayRule.get("noshow_fee");
                                if (noshowFeeRule != null && noshowFeeRule.dValue > 0.0) {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_noshow_fee_title)).append(" ");
                                    iStart = strMessage.length();
                                    // The no-show amount comes from the rule applied to the total
                                    // people and the deposit amount, not from dValue directly.
                                    String strFee = String.valueOf(noshowFeeRule.getFee(sabm.getTotalPeople(), transaction.dAmount).intValue());
                                    strMessage.append(strFee)
                                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),
                                                    iStart, strFee.length() + iStart, 0);
                                    strMessage.append(getString(R.string.amst_ntd_unit));
                                } else {
                                    if (strMessage.length() > 0) {
                                        strMessage.append("\n");
                                    }
                                    strMessage.append(getString(R.string.sb_no_noshow_fee_title));
                                }
                            } else {
                                if (strMessage.length() > 0) {
                                    strMessage.append("\n");
                                }
                                strMessage.append("No deposit setting...?");
                            }
                            String strOk = getString(R.string.ok);
                            // When ASO is needed, the single button opens the ASO signing screen
                            // instead of confirming. The model is handed over through
                            // setCarriedModel.
                            String strButton = sabm.checkNeedASO() ? getString(R.string.sb_cnf_aso) : strOk;
                            StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context, getString(R.string.warning),
                                    strMessage, strButton, true, new HintDialogEvent() {
                                @Override
                                public void doConfirm() {
                                    // checkNeedASO is checked again when the button is pressed, so
                                    // the action follows the state at press time, not the button
                                    // label.
                                    if (sabm.checkNeedASO()) {
                                        StoreAppBookingModel.setCarriedModel(sabm);
                                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
                                        // The mode is passed as an ordinal, so the receiving
                                        // screen has to map it back with the same enum order.
                                        intent.putExtra(StoreManagerASOFragment.EOpMode.class.getName(),
                                                StoreManagerASOFragment.EOpMode.SIGNING.ordinal());
                                        context.startActivity(intent);
                                    } else {
                                        sabm.confirm(sabm.getState());
                                    }
                                }
                            });
                            ssd.setDesc1TextGravity(Gravity.LEFT);
                            ssd.setTv1Visibility(View.GONE);
                            ssd.show();
                            break;
                        }

                        case 7:
                            // The payload is either ready text or an EnumResponseCode ordinal. Any
                            // other type leaves strText empty.
                            if (msg.obj instanceof String) {
                                strText = (String) msg.obj;
                            } else if(msg.obj instanceof Integer){
                                Integer iErrId = (Integer) msg.obj;
                                // An out-of-range ordinal throws here.
                                switch(StoreAppBookingModel.EnumResponseCode.values()[iErrId]) {
                                    case ERR_PLEASE_ENTER_NAME:
                                        strText = context.getString(R.string.pleaseentername);
                                        break;
                                    case ERR_PLEASE_ENTER_PHONE:
                                        strText = context.getString(R.string.pleaseenterphone);
                                        break;
                                    case ERR_PLEASE_ENTER_CORRECT_PHONE:
                                        strText = context.getString(R.string.amst_co_pleaseinputcorrectphone);
                                        break;
                                    case ERR_PLEASE_SELECT_GENDER:
                                        strText = context.getString(R.string.pleaseselectgender);
                                        break;
                                    case ERR_CHOOSED_ACCEPTING_SEATS:
                                        strText = context.getString(R.string.sb_choosedacceptingseats);
                                        break;
                                    case ERR_PLEASE_SET_SEAT:
                                        strText = context.getString(R.string.sb_pleasesetseat);
                                        break;

                                    // Completion codes set bConfirm, and all but
                                    // SENDWARNRESPONSE_DONE also navigate through
                                    // JudgeBackToBookingDoneOrBookingList.
                                    case CANDIDATE_REGISTERED:
                                        strText = context.getString(R.string.sb_candidateregisterdone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case PHONEBOOKING_DONE:
                                        strText = context.getString(R.string.sb_bookingphonedone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case RESERVATION_RESPONSED:
                                        strText = context.getString(R.string.sb_bookingreserveactiondone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case WALKIN_REGISTERED:
                                        strText = context.getString(R.string.sb_walkinregisterdone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case WALKIN_ACCEPTED:
                                        strText = context.getString(R.string.sb_bookingwalkinactiondone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case ORDERCHANGE_DONE:
                                        strText = context.getString(R.string.sb_orderchangedone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case ORDERSTATE_ACCEPTED:
                                        strText = context.getString(R.string.sb_bookingwalkinactiondone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case SENDORDERCANCEL_DONE:
                                        strText = context.getString(R.string.sb_ordercanceldone);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case ORDERSTATE_DONE:
                                        strText = context.getString(R.string.orderstate_done);
                                        bConfirm = true;
                                        hintDialogEvent = JudgeBackToBookingDoneOrBookingList();
                                        break;
                                    case SENDWARNRESPONSE_DONE:
                                        strText = context.getString(R.string.sb_sendwarnrequestdone);
                                        bConfirm = true;
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // finished actions only show a toast, errors show a dialog
                            if (bConfirm) {
                                // The toast is only shown while the fragment is attached. The
                                // navigation event still runs when it is not.
                                if (isAdded()) {
                                    AmstUtils.showEricStyleToast(context, strText);
                                }
                                if (hintDialogEvent != null) {
                                    hintDialogEvent.doConfirm();
                                }
                                break;
                            }
                            // For errors, hintDialogEvent is still null here, so the warning
                            // dialog gets no confirm action.
                            if (isAdded()) {
                                new StoreManagerSelectDialog(context, getString(R.string.warning), strText,
                                        getString(R.string.ok), true, hintDialogEvent).show();
                            }
                            break;

                        case 23:
                            // In the last step of a new booking, the existing main activity is
                            // brought back on top and the activities above it are cleared. In
                            // every other mode, only this activity is closed.
                            if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
                                Intent intentMainActivity = new Intent(context, MyApplication.MainActivityClass);
                                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intentMainActivity);
                                break;
                            }
                            context.finish();
                            break;

                        default:
                            break;
                    }
                    break;
                }
            }

        }

    }

}
