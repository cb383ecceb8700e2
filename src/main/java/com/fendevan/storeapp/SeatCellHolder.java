/*
 * Renders one seat cell of a seat map from a seat's orders and the seat-management state, writing
 * texts, colors, icons and visibility into view references that the caller assigns to the public
 * fields. RefreshSeatCell picks the orders to show in one of two ways. Normally it takes the
 * seat's occupied orders at the reference time plus one second; when nowProcessingOrder is set, it
 * takes every seat order whose slot overlaps that order. The first two of those orders fill the
 * cell's left and right halves. Progress bars are drawn later through delayed main-looper messages
 * that start a background drawing task. Overlap judgements run on one shared single-thread
 * executor, and the holder or a left or right handler receives them as messages 3 and 4. Each
 * handler ignores messages once the activity is finishing or destroyed.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Is itself a main-looper Handler so that a single-order cell can receive its overlap result
 * directly; every view field must be assigned before RefreshSeatCell runs, as the method
 * dereferences them without null checks.
 */
public class SeatCellHolder extends Handler
{
    /**
     * Log tag; the debug log lines below are written only when BuildConfigWrapper.inDebug() is
     * true.
     */
    private static final String TAG = SeatCellHolder.class.getSimpleName();
    /**
     * Used for colors, strings, drawables and the order database read, and checked for finishing
     * or destroyed state before any handler touches views.
     */
    private Activity context;

    /**
     * Each constant's ordinal is used as a child index of ll_iconbar (VIA 0, NOTIRESULT 1,
     * SYSTEMNOTIRESULT 2, PURPOSE 3, HASREMARKS 4), so the constant order must match the order of
     * the image views in the icon bar; reordering constants sends icons to the wrong view.
     */
    public enum EnumIconType {
        VIA, NOTIRESULT, SYSTEMNOTIRESULT, PURPOSE, HASREMARKS
    }

    /**
     * Shows or hides the sub-receiver panel with a 300 ms fade; the stored holder is not read,
     * since onClick works on the enclosing instance's ll_subreceiver.
     */
    private class SeatCellContactOnClickListener implements View.OnClickListener {

        SeatCellHolder holder;

        public SeatCellContactOnClickListener(SeatCellHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public void onClick(View view){
            AlphaAnimation alphaAni = null;
            // Only GONE counts as hidden: a panel that is VISIBLE or INVISIBLE is switched to GONE
            // with a fade-out.
            if (ll_subreceiver.getVisibility() == View.GONE)
            {
                ll_subreceiver.setVisibility(View.VISIBLE);
                alphaAni = new AlphaAnimation(0.0f, 1.0f);
            }
            else
            {
                ll_subreceiver.setVisibility(View.GONE);
                alphaAni = new AlphaAnimation(1.0f, 0.0f);
            }

            alphaAni.setDuration(300); //This is the time of the animation
            ll_subreceiver.startAnimation(alphaAni);
        }

    }

    public TextView tv_seatid;
    public FrameLayout fl_emptyseats;
    public FrameLayout fl_layer2;
    public TextView tv_emptyseats;
    public TextView tv_emptyseatsbottomleft;
    public TextView tv_emptyseatsbottomright;
    public TextView tv_marker;
    public TextView tv_toprightmarker;
    public ImageView iv_overlapleft;
    public ImageView iv_overlapleft1;
    public ImageView iv_overlapleft2;
    public ImageView iv_overlapright;
    public ImageView iv_overlapright1;
    public ImageView iv_overlapright2;
    public LinearLayout ll_occupied;
    public FrameLayout fl_seatbg;
    public LinearLayout ll_subreceiver;
    public TextView tv_cell_issuer0;
    public TextView tv_cell_issuergender0;
    public TextView tv_totalpeople0;
    public TextView tv_duration0;
    public ImageView iv_progressbar0;
    public TextView tv_cell_issuer1;
    public TextView tv_totalpeople1;
    public ImageView iv_progressbar1;
    public TextView tv_duration1;
    public TextView tv_cell_subcontact;
    public TextView tv_cell_submobile;
    public LinearLayout ll_iconbar;
    public FrameLayout fl_root;
    /**
     * When non-null the cell is in a scheduling or dragging preview: occupancy is decided by
     * overlap with this order's slot instead of by the reference time, and its values are
     * previewed on the matching order.
     */
    public StoreAppOrder nowProcessingOrder = null;
    public Bitmap layer2IconBitmap = null ;
    public TextView tv_mergeseat0;
    public TextView tv_mergeseat1;
    public StoreAppSeatInfo seatInfo;
    public Space sp_progressbar;
    /**
     * Affects only the brown progress-bar highlight for the dragged order on a previously chosen
     * table, and is passed through to the booking-time status text.
     */
    public boolean bScheduleMode = false;
    /**
     * Enables the late and overtime warning styling of the duration labels; a non-zero iMarkerType
     * still suppresses it.
     */
    public boolean bWarningMode = false;
    /**
     * When true, a table that has any order gets the inverted id colors, unless it is currently
     * chosen.
     */
    public boolean bOccupiedReverseTableIdColor;
    /**
     * 0 shows the seat count at top right and the merged-table markers; 1 shows the multi-table
     * count marker; 2 shows a fixed one-character marker; any value above 0 suppresses warnings.
     */
    public int iMarkerType = 0;
    /**
     * Only the value 2 has an effect here: it adds a 2 dp gray ring to the empty-seat circle.
     */
    public int iForceShowEmpty = 0;
    /**
     * Static, so it is shared by every holder and created on the first refresh; all overlap
     * judgements queue on one thread and run in submission order.
     */
    private static ExecutorService executor = null;

    /**
     * Binding to the main looper makes handleMessage run on the UI thread whichever thread sends
     * the message.
     */
    public SeatCellHolder(Activity context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Minutes late from which the clock icon switches from icon_clock_2 to icon_clock_1.
     */
    private static final int IDELAYTHRESHOLD = 10;
    /**
     * Rebuilds the whole cell from seatInfo and seatManagement on every call, resetting views that
     * branches may change because the same holder is refreshed repeatedly with different states.
     */
    public void RefreshSeatCell(StoreAppSeatManagement seatManagement) {

        // The one-second shift acts on the Calendar object that getReferenceDate returns, so an
        // order accepted exactly at the reference time already counts as running for one minute
        // below.
        Calendar now = seatManagement.getReferenceDate();
        now.add(Calendar.SECOND, 1);

        // A holder without seat info is left untouched, although the reference time above has
        // already been shifted.
        if (this.seatInfo == null) {
            return;
        }

        // Suggested tables show the second layer overlay; all other tables hide it.
        if (seatManagement.hsSuggestTables.contains(seatInfo.getGlobalId()))
        {
            fl_layer2.setVisibility(View.VISIBLE);
        }
        else
            fl_layer2.setVisibility(View.GONE);

        {
            // Id label priority: a chosen table gets brown, then an occupied table in inverted
            // mode gets main color with white text, then a previously chosen table gets a brown
            // stroke, otherwise the default white square.
            if (seatManagement.isTableChoosed(seatInfo.getGlobalId()))
            {
                tv_seatid.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_main_brown));
                tv_seatid.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            else if (bOccupiedReverseTableIdColor && seatInfo.alOrders.size() > 0)
            {
                tv_seatid.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor2));
                tv_seatid.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            else
            {
                if (seatManagement.hsPrevChoosedTables.contains(seatInfo.getGlobalId()))
                {
                    tv_seatid.setBackgroundResource(R.drawable.square_stroke_main_brown);
                }
                else
                {
                    tv_seatid.setBackgroundResource(R.drawable.square_st1_maincolor_bg_white);
                }
                tv_seatid.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor2));
            }
        }

        // Starts from the empty-seat background; the occupied branch replaces it only when an
        // order is in the Accepted state.
        fl_seatbg.setBackgroundResource(R.drawable.oin_seat_empty);


        // Clears any listener left from an earlier refresh; it is set again only for a first order
        // that has an issuer name.
        ll_subreceiver.setOnClickListener(null);

        tv_cell_issuer0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_cell_issuer1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_cell_issuer0.setTextColor(Color.BLACK);
        tv_cell_issuer1.setTextColor(Color.BLACK);

        // Example: a 6-seat table with marker type 0 shows 6 followed by the seat unit string.
        if (iMarkerType == 0)
            tv_toprightmarker.setText(seatInfo.iSeats + " " + context.getString(R.string.seat_unit));
        else
            tv_toprightmarker.setText("");
        tv_emptyseatsbottomright.setVisibility(View.VISIBLE);
        tv_emptyseatsbottomleft.setVisibility(View.VISIBLE);

        if (iMarkerType != 2)
            tv_marker.setVisibility(View.GONE);
        else
        {
            tv_marker.setVisibility(View.VISIBLE);
            tv_marker.setText("分");
        }

        tv_seatid.setText(seatInfo.strId);

        // The circle diameter is the smaller of the label's width and height; before layout both
        // are 0, so the circle is built with width 0.
        int circleWidth = tv_emptyseats.getWidth();
        if (tv_emptyseats.getWidth() > tv_emptyseats.getHeight())
            circleWidth = tv_emptyseats.getHeight();
        tv_emptyseats.setBackground(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_seat_empty_bg), circleWidth));
        tv_emptyseats.setTextColor(ContextCompat.getColor(context, R.color.light_gray4));

        // The empty-seat circle always shows the seat capacity; it becomes visible only when no
        // order occupies the cell.
        tv_emptyseats.setText(String.valueOf(seatInfo.iSeats));

        // Despite its name this flag means the cell has at least one order to show, in both the
        // preview and the normal mode.
        boolean bOccupiedByNowProcessingOrder = false;
        ArrayList<StoreAppOrder> tempOrders;
        if (nowProcessingOrder != null)
        {
            // A copy is used so that removing non-overlapping orders below never touches
            // seatInfo.alOrders.
            tempOrders = new ArrayList<>();
            tempOrders.addAll(seatInfo.alOrders);
        }
        else
            tempOrders = seatInfo.getOccupiedOrders(now, seatManagement.getStoreDefaultBookingLotTime());

        // Iterates over a snapshot because the loop replaces and removes entries in tempOrders,
        // which would otherwise raise ConcurrentModificationException; in normal mode every listed
        // order marks the cell occupied, so it is occupied exactly when the list is non-empty.
        for (StoreAppOrder tempOrder : new ArrayList<>(tempOrders))
        {
            if (nowProcessingOrder != null)
            {
                // scheduling or dragging seat mode
                if (tempOrder.orderId.equalsIgnoreCase(nowProcessingOrder.orderId))
                {
                    // The matching order is replaced in this local list by a fresh copy read from
                    // the database the way the seat's orders were loaded, with the state and tables
                    // the seat's order holds now, and the dragged order's values are copied into
                    // that copy. The cell previews the new time, size and contact while the order
                    // objects shared with seatInfo.alOrders keep their stored values.
                    StoreAppOrder previewOrder = StoreAppDBUtils.getOrderFromOrderDB(context, tempOrder.orderId);
                    previewOrder.setTimeZone(seatManagement.getTimeZone());
                    previewOrder.orderState = tempOrder.orderState;
                    previewOrder.ilhmTables.putAll(tempOrder.ilhmTables);
                    // indexOf relies on the order's equals and replaces the first matching entry;
                    // tempOrder then points at the preview copy so the overlap test below uses the
                    // dragged values.
                    tempOrders.set(tempOrders.indexOf(tempOrder), previewOrder);
                    tempOrder = previewOrder;
                    tempOrder.cDueDate.setTimeInMillis(nowProcessingOrder.cDueDate.getTimeInMillis());
                    tempOrder.cDueDate.getTimeInMillis();
                    tempOrder.iTotalPeople = nowProcessingOrder.iTotalPeople;
                    tempOrder.iChild = nowProcessingOrder.iChild;
                    tempOrder.iBabySeat = nowProcessingOrder.iBabySeat;
                    tempOrder.iBookingLotTime = nowProcessingOrder.iBookingLotTime;
                    tempOrder.iBufferTime = nowProcessingOrder.iBufferTime;
                    tempOrder.eOrderFrom = nowProcessingOrder.eOrderFrom;
                    tempOrder.mReceiver.strName = nowProcessingOrder.mReceiver.strName;
                    tempOrder.mReceiver.eGender = nowProcessingOrder.mReceiver.eGender;
                    tempOrder.mReceiver.strTitle = nowProcessingOrder.mReceiver.strTitle;
                    tempOrder.ePurpose = nowProcessingOrder.ePurpose;
                    tempOrder.strPurpose = nowProcessingOrder.strPurpose;
                }

                // Each slot is treated as the inclusive span from its due time to due time plus
                // lot minutes minus one second; two slots are disjoint only when one ends before
                // the other begins.
                Calendar nowProcessingCalendarEnd = (Calendar) nowProcessingOrder.cDueDate.clone();
                nowProcessingCalendarEnd.add(Calendar.MINUTE, nowProcessingOrder.iBookingLotTime);
                nowProcessingCalendarEnd.add(Calendar.SECOND, -1);

                Calendar tempOrderCalendarEnd = (Calendar) tempOrder.cDueDate.clone();
                tempOrderCalendarEnd.add(Calendar.MINUTE, tempOrder.iBookingLotTime);
                tempOrderCalendarEnd.add(Calendar.SECOND, -1);

                // Example: the dragged order is due 18:00 for 90 minutes and ends 19:29:59; an
                // order due 19:30 begins after that and is dropped, while one due 19:29 overlaps
                // and stays; the dragged order's own preview copy shares its slot, so with a lot
                // time of at least one minute it always stays.
                if (nowProcessingCalendarEnd.before(tempOrder.cDueDate) || tempOrderCalendarEnd.before(nowProcessingOrder.cDueDate))
                {
                    tempOrders.remove(tempOrder);
                    continue;
                }
                bOccupiedByNowProcessingOrder = true;
                continue;
            }
            bOccupiedByNowProcessingOrder = true;
        }

        // All overlap markers are hidden as well, so a marker from an earlier occupied state
        // cannot linger on an empty cell.
        if (bOccupiedByNowProcessingOrder == false)
        {
            // no occupied orders
            fl_emptyseats.setVisibility(View.VISIBLE);
            tv_emptyseats.setVisibility(View.VISIBLE);
            ll_occupied.setVisibility(View.INVISIBLE);
            tv_toprightmarker.setVisibility(View.INVISIBLE);
            iv_overlapleft1.setVisibility(View.INVISIBLE);
            iv_overlapright1.setVisibility(View.INVISIBLE);
            iv_overlapleft2.setVisibility(View.INVISIBLE);
            iv_overlapright2.setVisibility(View.INVISIBLE);
        }
        else
        {
            // view receiving the merged-table marker; switched to tv_mergeseat0 when two orders share the cell
            TextView tv_mergemarker = tv_totalpeople1;
            // The first listed order fills the left or only half of the cell; the order comes from
            // getOccupiedOrders or seatInfo.alOrders.
            StoreAppOrder tableOrder = tempOrders.get(0);
            fl_emptyseats.setVisibility(View.INVISIBLE);
            ll_occupied.setVisibility(View.VISIBLE);
            tv_toprightmarker.setVisibility(View.VISIBLE);
            tv_cell_issuer0.setVisibility(View.VISIBLE);
            tv_cell_issuergender0.setVisibility(View.VISIBLE);
            tv_totalpeople0.setVisibility(View.VISIBLE);
            ll_iconbar.setVisibility(View.VISIBLE);
            tv_duration0.setVisibility(View.VISIBLE);
            tv_mergeseat0.setVisibility(View.VISIBLE);
            tv_mergeseat0.setText("");

            tv_cell_issuer1.setVisibility(View.GONE);
            tv_totalpeople1.setVisibility(View.GONE);
            sp_progressbar.setVisibility(View.GONE);
            iv_progressbar1.setVisibility(View.GONE);
            tv_duration1.setVisibility(View.GONE);
            tv_mergeseat1.setVisibility(View.GONE);
            // Two orders use the second set of overlap image views, one order uses the first;
            // because the fields iv_overlapleft and iv_overlapright are reassigned, a handler
            // message that arrives later acts on the views chosen by the latest refresh.
            if (tempOrders.size() > 1)
            {
                iv_overlapleft = iv_overlapleft2;
                iv_overlapright = iv_overlapright2;
                iv_overlapleft1.setVisibility(View.INVISIBLE);
                iv_overlapright1.setVisibility(View.INVISIBLE);
            }
            else
            {
                iv_overlapleft = iv_overlapleft1;
                iv_overlapright = iv_overlapright1;
                iv_overlapleft2.setVisibility(View.INVISIBLE);
                iv_overlapright2.setVisibility(View.INVISIBLE);
                tv_duration1.setVisibility(View.INVISIBLE);
            }

            OrderState acceptedOrderState = tableOrder.orderState;
            Calendar acceptedDateTime = tableOrder.getAcceptedDateTime();
            // The order's own lot time wins when positive, otherwise the store default applies;
            // this value also divides the run minutes for the progress ratio.
            int iBookingLotTime = seatManagement.getStoreDefaultBookingLotTime();
            if (tableOrder.iBookingLotTime > 0)
                iBookingLotTime = tableOrder.iBookingLotTime;

            // Minutes since the accepted time, rounded up and negative before it. Example: now
            // 18:00:01 and accepted 17:50 gives 601 s, 10.02 minutes, so 11; accepted 18:05 gives
            // -299 s, -4.98, so -4.
            int iRunMinute1 = (int) Math.ceil((double)(now.getTimeInMillis() - acceptedDateTime.getTimeInMillis()) / 60000D);
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "iRunMinute1=" + iRunMinute1);
            if (acceptedOrderState == OrderState.Accepted) {
                fl_seatbg.setBackgroundResource(R.drawable.oin_seat_used);
            }

            boolean bWarningSeat = false;
            if (bWarningMode)
            {
                // A marker mode suppresses warnings. Requested and Reserved orders warn from less
                // than a minute before their time. Accepted orders warn once the run exceeds the
                // effective lot time, the same one used for the progress bar.
                if (iMarkerType > 0)
                    bWarningSeat = false;
                else if ((acceptedOrderState == OrderState.Requested || acceptedOrderState == OrderState.Reserved)
                        && iRunMinute1 >= 0)
                    bWarningSeat = true;
                else if (acceptedOrderState == OrderState.Accepted && iRunMinute1 > iBookingLotTime)
                    bWarningSeat = true;
            }
            // A key index above 0 means this seat is not the order's first table, so the cell
            // shows the first table's name instead of contact data.
            int iTableUsedSeats = tableOrder.getTotalUsedSeats();
            boolean bIsSubTable = (tableOrder.ilhmTables.findKeyIndex(seatInfo.getGlobalId()) > 0) ? true : false;

            {
                tv_totalpeople0.setVisibility(View.VISIBLE);
                // Example: 4 people on an order using 6 seats shows "4 / 6", or "4 🔒 6" when the
                // seat lock is 1.
                tv_totalpeople0.setText(tableOrder.iTotalPeople + (tableOrder.iSeatLock == 1 ? " 🔒 " : " / ") + iTableUsedSeats);

                if (bIsSubTable == false) {
                    tv_cell_issuer0.setVisibility(View.VISIBLE);
                    tv_cell_issuergender0.setVisibility(View.VISIBLE);
                    // With an issuer name, the issuer label and the receiver panel both get toggle
                    // listeners, so tapping the issuer opens the panel with receiver name and
                    // phone and tapping the panel or issuer again closes it.
                    if (tableOrder.mIssuer != null && tableOrder.mIssuer.strName.length() > 0)
                    {
                        tv_cell_issuer0.setOnClickListener(new SeatCellContactOnClickListener(this));
                        tv_cell_issuer0.setText(tableOrder.mIssuer.strName);
                        tv_cell_issuer0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_seatstatus_issuer), null, null, null);
                        tv_cell_issuergender0.setText(tableOrder.mIssuer.getGenderProcessedTitle(context));
                        ll_subreceiver.setOnClickListener(new SeatCellContactOnClickListener(this));
                        tv_cell_subcontact.setText(tableOrder.mReceiver.strName);
                        tv_cell_submobile.setText(tableOrder.mReceiver.getPrimaryPhone());
                    }
                    else
                    {
                        // Without an issuer the receiver panel is hidden; the receiver name is
                        // shown if present, otherwise an unknown-name text by order source,
                        // followed by the wait id when one exists.
                        ll_subreceiver.setVisibility(View.GONE);
                        tv_cell_issuer0.setOnClickListener(null);
                        StringBuilder sb = new StringBuilder();
                        sb.append(AmstUtils.getNameUnknownString(context, tableOrder.eOrderFrom));
                        if (tableOrder.strWaitId.length() > 0)
                            sb.append(" #" + tableOrder.strWaitId);
                        if (tableOrder.mReceiver.strName.length() == 0)
                            tv_cell_issuer0.setText(sb);
                        else
                            tv_cell_issuer0.setText(tableOrder.mReceiver.strName);
                        tv_cell_issuergender0.setText(tableOrder.mReceiver.getGenderProcessedTitle(context));
                    }
                }
                else
                {
                    ll_subreceiver.setVisibility(View.GONE);
                    tv_cell_issuer0.setVisibility(View.VISIBLE);
                    tv_cell_issuer0.setOnClickListener(null);
                    tv_cell_issuergender0.setVisibility(View.INVISIBLE);
                    tv_cell_issuer0.setTextColor(Color.GRAY); // subtable
                    // The label uses the last part of the first table key split on '|'. Example: a
                    // key "A|B|T3" shows "＊ T3", and a key without '|' shows the whole key.
                    String [] strSplitParts = tableOrder.ilhmTables.getKeyByIndex(0).split("\\|");
                    if (strSplitParts.length > 1)
                        tv_cell_issuer0.setText("＊ " + strSplitParts[strSplitParts.length - 1]); // table name
                    else
                        tv_cell_issuer0.setText("＊ " + strSplitParts[0]); // table name
                }
            }

            // Shows the dragged order's table count when previewing, otherwise the first order's.
            if (iMarkerType == 1)
            {
                tv_marker.setVisibility(View.VISIBLE);
                if (nowProcessingOrder != null)
                    tv_marker.setText(String.format(context.getString(R.string.smbwf_multitable_f), nowProcessingOrder.ilhmTables.size()));
                else
                    tv_marker.setText(String.format(context.getString(R.string.smbwf_multitable_f), tableOrder.ilhmTables.size()));
            }

            // Order icons are shown only for a single-order cell; with two orders the whole icon
            // bar is hidden.
            if (tempOrders.size() == 1)
            {
                // The result code is mapped below: 0 cannot send, 3 no response, 4 confirmed,
                // while 1, 2 and any other value show not yet.
                int iResult = tableOrder.judgeWillSendNotification();
                {
                    ImageView iv = ((ImageView) ll_iconbar.getChildAt(EnumIconType.PURPOSE.ordinal()));
                    iv.setVisibility(View.VISIBLE);
                    switch (tableOrder.ePurpose)
                    {
                        case DATE:
                            iv.setImageResource(R.drawable.icon_orderlist_purpose_1);
                            break;
                        case BUSINESS:
                            iv.setImageResource(R.drawable.icon_orderlist_purpose_2);
                            break;
                        case FRIENDS:
                            iv.setImageResource(R.drawable.icon_orderlist_purpose_3);
                            break;
                        case FAMILY:
                            iv.setImageResource(R.drawable.icon_orderlist_purpose_4);
                            break;
                        case OTHER:
                            iv.setImageResource(R.drawable.icon_orderlist_purpose_5);
                            break;
                        default:
                            iv.setVisibility(View.GONE);
                            iv.setImageDrawable(null);
                            break;
                    }
                }

                {
                    ImageView iv = ((ImageView) ll_iconbar.getChildAt(EnumIconType.VIA.ordinal()));
                    iv.setVisibility(View.VISIBLE);
                    // Standby is checked before the switch; App shares the web icon, and sources
                    // without a case show the phone icon.
                    if (tableOrder.eOrderFrom == EnumOrderFrom.Standby)
                    {
                        iv.setImageResource(R.drawable.sm_icon_ordervia_waiting);
                    }
                    else
                    {
                        switch (tableOrder.eOrderFrom)
                        {
                            case Web:
                                iv.setImageResource(R.drawable.sm_icon_ordervia_web);
                                break;
                            case StoreSelf:
                                iv.setImageResource(R.drawable.sm_icon_ordervia_phone);
                                break;
                            case Walkin:
                                iv.setImageResource(R.drawable.sm_icon_ordervia_walkin);
                                break;
                            case App:
                                iv.setImageResource(R.drawable.sm_icon_ordervia_web);
                                break;
                            case RwG:
                                iv.setImageResource(R.drawable.ic_reserve_with_google_24dp);
                                break;
                            default:
                                iv.setImageResource(R.drawable.sm_icon_ordervia_phone);
                                break;
                        }
                    }
                }

                {
                    ImageView iv = ((ImageView) ll_iconbar.getChildAt(EnumIconType.HASREMARKS.ordinal()));
                    iv.setVisibility(View.VISIBLE);
                    // Orders with remarks show a gray icon once eOpProcessed is YES, otherwise the
                    // normal icon; orders without remarks hide it.
                    if (tableOrder.orderRemarks.length() > 0)
                    {
                        if (tableOrder.eOpProcessed == EnumYesNo.YES)
                            iv.setImageResource(R.drawable.icon_remarks_gray);
                        else
                            iv.setImageResource(R.drawable.icon_remarks);
                    }
                    else
                    {
                        iv.setVisibility(View.GONE);
                        iv.setImageDrawable(null);
                    }
                }

                {
                    ImageView iv = ((ImageView) ll_iconbar.getChildAt(EnumIconType.NOTIRESULT.ordinal()));
                    iv.setVisibility(View.VISIBLE);
                    // For statuses without a case the icon tells whether the receiver has no
                    // primary phone at all or simply has not been contacted yet.
                    switch (tableOrder.eManualContactStatus)
                    {
                        case CONFIRMED:
                            iv.setImageResource(R.drawable.icon_manual_contact_confirmed);
                            break;
                        case NORESPONSE:
                            iv.setImageResource(R.drawable.icon_manual_contact_noresponse);
                            break;
                        case AFK:
                            iv.setImageResource(R.drawable.icon_manual_contact_noresponse);
                            break;
                        case NOTME:
                            iv.setImageResource(R.drawable.icon_manual_contact_notme);
                            break;
                        default:
                            if (tableOrder.mReceiver.getPrimaryPhone().length() == 0)
                                iv.setImageResource(R.drawable.icon_manual_contact_noway);
                            else
                                iv.setImageResource(R.drawable.icon_manual_contact_notyet);
                            break;
                    }
                }

                {
                    ImageView iv = ((ImageView) ll_iconbar.getChildAt(EnumIconType.SYSTEMNOTIRESULT.ordinal()));
                    iv.setVisibility(View.VISIBLE);
                    switch (iResult)
                    {
                        case 0:
                            iv.setBackgroundResource(R.drawable.icon_noti_cantsend);
                            break;
                        case 1:
                            iv.setBackgroundResource(R.drawable.icon_noti_notyet);
                            break;
                        case 2:
                            iv.setBackgroundResource(R.drawable.icon_noti_notyet);
                            break;
                        case 3:
                            iv.setBackgroundResource(R.drawable.icon_noti_noresponse);
                            break;
                        case 4:
                            iv.setBackgroundResource(R.drawable.icon_noti_confirmed);
                            break;
                        default:
                            iv.setBackgroundResource(R.drawable.icon_noti_notyet);
                            break;
                    }
                }
            }
            else
                ll_iconbar.setVisibility(View.INVISIBLE);

            // Ratio of run minutes to lot time. Example: lot 90, run 45 gives 0.5; run 120 gives
            // -1.33, its sign marking overtime. The dragged order on a previously chosen table in
            // schedule mode keeps 0 with a brown background.
            double dProgress1 = 0.0;
            int iProgressBackgroundColor = ContextCompat.getColor(context, R.color.light_gray);
            if (seatManagement.hsPrevChoosedTables.contains(seatInfo.getGlobalId()) && nowProcessingOrder != null && tableOrder.orderId.equalsIgnoreCase(nowProcessingOrder.orderId) && bScheduleMode == true)
            {
                iv_progressbar0.setVisibility(View.VISIBLE);
                iProgressBackgroundColor = ContextCompat.getColor(context, R.color.sm_main_brown);
            }
            else
            {
                if (acceptedOrderState == OrderState.Accepted)
                {
                    iv_progressbar0.setVisibility(View.VISIBLE);
                    // negative ratio marks an overtime order
                    if (iRunMinute1 > iBookingLotTime)
                        dProgress1 = -((double) iRunMinute1 / iBookingLotTime);
                    else
                        dProgress1 = (double) iRunMinute1 / iBookingLotTime;
                }
                else
                {
                    iv_progressbar0.setVisibility(View.INVISIBLE);
                }
            }

            // The 100 ms delay gives the bar time to be laid out; if its width is still 0 when the
            // message arrives, nothing is drawn.
            new SeatCellHolder.RefreshProgressbarHandler(iv_progressbar0, dProgress1, iProgressBackgroundColor).sendEmptyMessageDelayed(0, 100);

            // Accepted overtime orders get a bean-colored round rectangle and text color; late
            // Requested or Reserved orders get a white box in the main color; both cases pass that
            // color to the status text.
            if (bWarningSeat)
            {
                int iColor = Color.GRAY;
                if (acceptedOrderState == OrderState.Accepted)
                {
                    tv_duration0.setBackground(AmstUtils.getRoundRectDrawable(context, 0, ContextCompat.getColor(context, R.color.sm_bean)));
                    iColor = ContextCompat.getColor(context, R.color.sm_bean);
                }
                else if ((acceptedOrderState == OrderState.Requested || acceptedOrderState == OrderState.Reserved)
                        && iRunMinute1 >= 0)
                {
                    tv_duration0.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.sm_maincolor)));
                    iColor = ContextCompat.getColor(context, R.color.sm_maincolor);
                }
                tv_duration0.setText(AmstUtils.GetBookingTimeStatusString(context, now, tableOrder, iColor, true, bScheduleMode));
            }
            else
            {
                // Orders not yet seated show a clock icon: waiting orders use clock_3 for Standby
                // and clock_4 otherwise; others by lateness, clock_3 under 1 minute, clock_2 from
                // 1 to 9, clock_1 from 10. Example: run minutes 5 gives clock_2.
                if (acceptedOrderState == OrderState.Requested || acceptedOrderState == OrderState.Reserved || acceptedOrderState == OrderState.Tension)
                {
                    if (tableOrder.isWait > 0)
                    {
                        if (tableOrder.eOrderFrom == EnumOrderFrom.Standby)
                            tv_duration0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_3), null, null, null);
                        else
                            tv_duration0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_4), null, null, null);
                    }
                    else if (iRunMinute1 < 1)
                        tv_duration0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_3), null, null, null);
                    else if (iRunMinute1 < IDELAYTHRESHOLD)
                        tv_duration0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_2), null, null, null);
                    else if (iRunMinute1 >= IDELAYTHRESHOLD)
                        tv_duration0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_1), null, null, null);
                }
                else
                    tv_duration0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_duration0.setText(AmstUtils.GetBookingTimeStatusString(context, now, tableOrder, ContextCompat.getColor(context, R.color.gray), true, bScheduleMode));
            }

            // Created lazily on the first occupied refresh and kept for the rest of the process.
            if (executor == null)
                executor = Executors.newFixedThreadPool(1);

            if (BuildConfigWrapper.inDebug())
                Log.d(TAG, "run SeatOverlapJudgementRunnable. orderid=" + tableOrder.orderId + ", duetime=" + StoreAppUtils.getISOUTCString(tableOrder.cDueDate));
            // A single-order cell routes the result to this holder, where 3 shows the left marker
            // and 4 the right; with two orders the first order's result goes to the left-only
            // handler.
            if (tempOrders.size() == 1)
            {
                executor.execute(new SeatOverlapJudgementRunnable(context, tableOrder, this));
            }
            else if (tempOrders.size() > 1)
                executor.execute(new SeatOverlapJudgementRunnable(context, tableOrder, new LeftOrderOverlapHandler()));

            // The right half mirrors the first order's rendering for the second order but sets no
            // click listeners and no receiver panel.
            if (tempOrders.size() > 1)
            {
                tv_cell_issuer1.setVisibility(View.VISIBLE);
                tv_totalpeople1.setVisibility(View.VISIBLE);
                sp_progressbar.setVisibility(View.VISIBLE);
                iv_progressbar1.setVisibility(View.VISIBLE);
                tv_duration1.setVisibility(View.VISIBLE);
                tv_mergeseat1.setVisibility(View.VISIBLE);
                tv_mergeseat1.setText("");

                iv_overlapleft = iv_overlapleft2;
                iv_overlapright = iv_overlapright2;

                // tv_totalpeople1 now holds the second order's counts, so the first order's merge
                // marker moves to tv_mergeseat0.
                tv_mergemarker = tv_mergeseat0;
                StoreAppOrder tableOrder2 = tempOrders.get(1);
                acceptedOrderState = tableOrder2.orderState;
                acceptedDateTime = tableOrder2.getAcceptedDateTime();
                iBookingLotTime = seatManagement.getStoreDefaultBookingLotTime();
                if (tableOrder2.iBookingLotTime > 0)
                    iBookingLotTime = tableOrder2.iBookingLotTime;

                int iRunMinute2 = (int) Math.ceil((double)(now.getTimeInMillis() - acceptedDateTime.getTimeInMillis()) / 60000D);
                if (BuildConfigWrapper.inDebug()) Log.d(TAG, "iRunMinute2=" + iRunMinute2);

                // Switches to the multi-order background only when the second order is Accepted;
                // otherwise the background chosen for the first order stays.
                if (acceptedOrderState == OrderState.Accepted) {
                    fl_seatbg.setBackgroundResource(R.drawable.oin_seat_used_multi);
                }

                boolean bWarningSeat1 = false;
                if (bWarningMode)
                {
                    if (iMarkerType > 0)
                        bWarningSeat1 = false;
                    else if ((acceptedOrderState == OrderState.Requested || acceptedOrderState == OrderState.Reserved)
                            && iRunMinute2 >= 0)
                        bWarningSeat1 = true;
                    else if (acceptedOrderState == OrderState.Accepted && iRunMinute2 > iBookingLotTime)
                        bWarningSeat1 = true;
                }
                // As for the first order, a key index above 0 marks this seat as a sub-table of
                // the second order.
                iTableUsedSeats = tableOrder2.getTotalUsedSeats();
                bIsSubTable = (tableOrder2.ilhmTables.findKeyIndex(seatInfo.getGlobalId()) > 0) ? true : false;
                {
                    tv_totalpeople1.setText(tableOrder2.iTotalPeople + (tableOrder2.iSeatLock == 1 ? " 🔒 " : " / ") + iTableUsedSeats);

                    if (bIsSubTable == false)
                    {
                        if (tableOrder2.mIssuer != null && tableOrder2.mIssuer.strName.length() > 0)
                            tv_cell_issuer1.setText(tableOrder2.mIssuer.strName);
                        else
                        {
                            if (tableOrder2.mReceiver.strName.length() == 0)
                            {
                                StringBuilder sb = new StringBuilder();
                                sb.append(AmstUtils.getNameUnknownString(context, tableOrder2.eOrderFrom));
                                if (tableOrder2.strWaitId.length() > 0)
                                    sb.append(" #" + tableOrder2.strWaitId);
                                tv_cell_issuer1.setText(sb);
                            }
                            else
                            {
                                tv_cell_issuer1.setText(tableOrder2.mReceiver.strName);
                            }
                        }
                    }
                    else
                    {
                        String [] strSplitParts = tableOrder2.ilhmTables.getKeyByIndex(0).split("\\|");
                        if (strSplitParts.length > 1)
                            tv_cell_issuer1.setText("＊ " + strSplitParts[strSplitParts.length - 1]); // table name
                        else
                            tv_cell_issuer1.setText("＊ " + strSplitParts[0]); // table name
                        tv_cell_issuer1.setTextColor(Color.GRAY); // subtable
                    }
                }

                int iProgressBackgroundColor2 = ContextCompat.getColor(context, R.color.light_gray);
                double dProgress2 = 0.0;
                // Same highlight rule as the first bar, tested against the second order's id.
                if (seatManagement.hsPrevChoosedTables.contains(seatInfo.getGlobalId()) && nowProcessingOrder != null && tableOrder2.orderId.equalsIgnoreCase(nowProcessingOrder.orderId)&& bScheduleMode == true)
                {
                    iv_progressbar1.setVisibility(View.VISIBLE);
                    iProgressBackgroundColor2 = ContextCompat.getColor(context, R.color.sm_main_brown);
                }
                else
                {
                    if (acceptedOrderState == OrderState.Accepted)
                    {
                        iv_progressbar1.setVisibility(View.VISIBLE);
                        // Example: lot 60 and run 75 gives -1.25, drawn as an overtime bar.
                        if (iRunMinute2 > iBookingLotTime)
                            dProgress2 = -((double) iRunMinute2 / iBookingLotTime);
                        else
                            dProgress2 = (double) iRunMinute2 / iBookingLotTime;
                    }
                    else
                    {
                        iv_progressbar1.setVisibility(View.INVISIBLE);
                    }
                }

                new SeatCellHolder.RefreshProgressbarHandler(iv_progressbar1, dProgress2, iProgressBackgroundColor2).sendEmptyMessageDelayed(0, 100);

                if (bWarningSeat1)
                {
                    int iColor = Color.GRAY;
                    if (acceptedOrderState == OrderState.Accepted)
                    {
                        tv_duration1.setBackground(AmstUtils.getRoundRectDrawable(context, 0, ContextCompat.getColor(context, R.color.sm_bean)));
                        iColor = ContextCompat.getColor(context, R.color.sm_bean);
                    }
                    else if ((acceptedOrderState == OrderState.Requested || acceptedOrderState == OrderState.Reserved)
                            && iRunMinute2 >= 0)
                    {
                        tv_duration1.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.sm_maincolor)));
                        iColor = ContextCompat.getColor(context, R.color.sm_maincolor);
                    }
                    tv_duration1.setText(AmstUtils.GetBookingTimeStatusString(context, now, tableOrder2, iColor, true, bScheduleMode));
                }
                else
                {
                    if (acceptedOrderState == OrderState.Requested || acceptedOrderState == OrderState.Reserved || acceptedOrderState == OrderState.Tension)
                    {
                        if (tableOrder2.isWait > 0)
                        {
                            if (tableOrder2.eOrderFrom == EnumOrderFrom.Standby)
                                tv_duration1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_3), null, null, null);
                            else
                                tv_duration1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_4), null, null, null);
                        }
                        else if (iRunMinute2 < 1)
                            tv_duration1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_3), null, null, null);
                        else if (iRunMinute2 < IDELAYTHRESHOLD)
                            tv_duration1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_2), null, null, null);
                        else if (iRunMinute2 >= IDELAYTHRESHOLD)
                            tv_duration1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_clock_1), null, null, null);
                    }
                    else
                        tv_duration1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tv_duration1.setText(AmstUtils.GetBookingTimeStatusString(context, now, tableOrder2, ContextCompat.getColor(context, R.color.gray), true, bScheduleMode));
                }

                // With two orders the first order's gender title is hidden.
                tv_cell_issuergender0.setVisibility(View.GONE);

                if (tableOrder2.ilhmTables.size() > 1)
                {
                    tv_mergeseat1.setVisibility(View.VISIBLE);
                    // Text is table count, a dash and this seat's 1-based position. Example: an
                    // order over 3 tables where this seat is the second key shows "3-2".
                    tv_mergeseat1.setText(String.valueOf(tableOrder2.ilhmTables.size()) + '-' + String.valueOf(tableOrder2.ilhmTables.findKeyIndex(seatInfo.getGlobalId()) + 1));
                }
                else
                {
                    tv_mergeseat1.setVisibility(View.GONE);
                    tv_mergeseat1.setText("");
                }

                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "run SeatOverlapJudgementRunnable. orderid=" + tableOrder.orderId + ", duetime=" + StoreAppUtils.getISOUTCString(tableOrder.cDueDate));
                // The judgement here is run for tableOrder2, the second order, with the right-side
                // handler.
                executor.execute(new SeatOverlapJudgementRunnable(context, tableOrder2, new RightOrderOverlapHandler()));
            }

            // The first order's merge marker appears only without a warning, with marker type 0
            // and when the order spans more than one table.
            if (bWarningSeat == false && iMarkerType == 0 && tableOrder.ilhmTables.size() > 1)
            {
                tv_mergemarker.setVisibility(View.VISIBLE);
                tv_mergemarker.setText(String.valueOf(tableOrder.ilhmTables.size()) + '-' + String.valueOf(tableOrder.ilhmTables.findKeyIndex(seatInfo.getGlobalId()) + 1));
            }
            else
            {
                tv_mergemarker.setVisibility(View.GONE);
                tv_mergemarker.setText("");
            }
        }

        // Draws a 2 dp gray ring on the empty-seat circle, using the same diameter computed above.
        if (iForceShowEmpty == 2)
        {
            tv_emptyseats.setBackground(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_seat_empty_bg), circleWidth, Color.GRAY, AmstUtils.dipToPixels(this.context, 2)));
        }

        // This interval is the window for both bottom-corner numbers and is subtracted from the
        // time to the next order.
        int iIntervalTime = seatManagement.getBookingLotTime();

        {
            // minutes since the previous order on this seat was done
            int iEstimateAcceptTime = -1;
            // Example with interval 30: a previous order done 12 minutes ago shows "12", one done
            // 45 minutes ago leaves it blank; toMinutes truncates, so 12 minutes 50 seconds counts
            // as 12.
            StoreAppOrder prevOrder = seatInfo.getPrevOrder(now, nowProcessingOrder);
            if (prevOrder != null)
            {
                Calendar prevOrderDoneDate = prevOrder.getDoneDateTime();
                if (prevOrderDoneDate != null)
                {
                    iEstimateAcceptTime = (int) TimeUnit.MILLISECONDS.toMinutes(now.getTimeInMillis() - prevOrderDoneDate.getTimeInMillis());
                }
            }
            if (iEstimateAcceptTime >= 0 && iEstimateAcceptTime < iIntervalTime)
                tv_emptyseatsbottomleft.setText(String.valueOf(iEstimateAcceptTime));
            else
                tv_emptyseatsbottomleft.setText("");
        }

        {
            // spare minutes before the next order on this seat is due
            int iEstimateAcceptTime = -1;

            // Example with interval 30: next order due in 50 minutes gives 20 and is shown; due in
            // 25 gives -5 and due in 70 gives 40, both left blank.
            StoreAppOrder nextOrder = seatInfo.getNextOrder(now, false, nowProcessingOrder);
            if (nextOrder != null)
            {
                if (nextOrder.cDueDate != null) {
                    iEstimateAcceptTime = (int) TimeUnit.MILLISECONDS.toMinutes(nextOrder.cDueDate.getTimeInMillis() - now.getTimeInMillis()) - iIntervalTime;
                }
            }

            if (iEstimateAcceptTime >= 0 && iEstimateAcceptTime < iIntervalTime)
                tv_emptyseatsbottomright.setText(String.valueOf(iEstimateAcceptTime));
            else
                tv_emptyseatsbottomright.setText("");
        }
        // Requests a redraw of the whole cell after all child views have been updated.
        fl_root.invalidate();
    }

    /**
     * One-shot handler created per refresh; it holds the bar view, the signed ratio and the
     * background color until its delayed message is handled on the main looper.
     */
    private class RefreshProgressbarHandler extends Handler {

        private ImageView iv_progressbar;
        private Double dPercent;
        private int iDefaultColor;

        public RefreshProgressbarHandler(ImageView imageView, Double dPercent, int iSetDefaultColor) {

            super(Looper.getMainLooper());
            this.iv_progressbar = imageView;
            this.dPercent = dPercent;
            iDefaultColor = iSetDefaultColor;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Skips drawing when the activity is going away or the bar has not been measured yet;
            // the bar then keeps whatever it showed before.
            if (!context.isFinishing() && !context.isDestroyed() && iv_progressbar.getWidth() > 0) {
                // A negative ratio draws an overtime-colored bar on light gray using its
                // magnitude, for example 1.33; otherwise a cyan-to-blue gradient is drawn on the
                // given default color.
                if (dPercent < 0) {
                    new TaskRunner().executeAsync(new DrawGradientProgressBarTask(context, iv_progressbar, ContextCompat.getColor(context, R.color.sm_overtime_text), ContextCompat.getColor(context, R.color.sm_overtime_text), ContextCompat.getColor(context, R.color.light_gray), Math.abs(dPercent)));
                } else {
                    new TaskRunner().executeAsync(new DrawGradientProgressBarTask(context, iv_progressbar, Color.CYAN, Color.BLUE, iDefaultColor, Math.abs(dPercent)));
                }
            }
        }
    }

    /**
     * Receives the overlap result for a single-order cell: 3 shows the left marker and 4 the
     * right; other codes are ignored. The marker views are read at arrival time.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if(context.isFinishing() || context.isDestroyed()) {
            return;
        }
        switch (message.what){
            case 3:
                iv_overlapleft.setVisibility(View.VISIBLE);
                break;
            case 4:
                iv_overlapright.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Used for the first of two orders: both result codes show the left marker, since the left
     * side of a two-order cell belongs to that order.
     */
    private class LeftOrderOverlapHandler extends Handler {
        public LeftOrderOverlapHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if(context.isFinishing() || context.isDestroyed()) {
                return;
            }
            switch (message.what){
                case 3:
                    iv_overlapleft.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    iv_overlapleft.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Used for the second of two orders: both result codes show the right marker, the side that
     * belongs to that order.
     */
    private class RightOrderOverlapHandler extends Handler {

        public RightOrderOverlapHandler() {

            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if(context.isFinishing() || context.isDestroyed()) {
                return;
            }
            switch (message.what){
                case 3:
                    iv_overlapright.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    iv_overlapright.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
