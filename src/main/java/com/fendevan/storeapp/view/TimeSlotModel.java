/*
 * Builds and drives a booking time picker: a horizontally scrolling row of hour buttons above a
 * grid of minute-slot buttons with seat badges, plus controls that step the booking duration. The
 * constructor inflates one TimeSlotHolder and the minute grid. setBookingModel must then supply
 * the booking model, and refreshUI hands a list of BkTimeVsPreservedSeats to a main-thread
 * Handler, which builds the hour buttons and calls refreshSlot. Picking an hour calls
 * refreshMinutes to relabel and recolor the shared minute buttons for that hour, and picking a
 * minute writes its time into the model as the due date. Selection state lives in
 * rbLastCheckedHour and rbLastCheckedMinute, and changes are reported to the outer handler as
 * numbered empty messages.
 */
package com.fendevan.storeapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerSelectDialog;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.listeners.RequestDisallowInterceptOnTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A custom slot class defining the UI for booking time slot
 *
 */
public class TimeSlotModel {
    private static final String TAG = "TimeSlotModel";
    /**
     * Stroke width passed to getRoundRectDrawable for hour buttons; minute buttons use 1 instead.
     */
    private static final int STROKESIZE = 4;
    /**
     * Pixel width of one hour or minute cell, computed in the constructor so that four cells and
     * five margins fill the screen width.
     */
    private int hourCellWidth = 0;
    private Activity context = null;
    private HourRbOnClickListener hourRbOnClickListener = null;
    private MinuteRbOnClickListener minuteRbOnClickListener = null;
    private MinuteRbForceUncheckedOnClickListener minuteRbForceUncheckedOnClickListener = null;
    private BookingTimeSlotHandler bookingTimeSlotHandler = null;
    private StoreAppBookingModel sabm = null;
    private LinearLayout ll_timeslot = null;
    /**
     * Holders in display order, used by GotoNextHour and GotoPrevHour; only the constructor adds
     * to it, so it holds the single holder.
     */
    private ArrayList<TimeSlotHolder> alSlot = new ArrayList<>();
    /**
     * Its tag is a TimeSlotHolder. It stays null until the first hour click, and
     * HourRbOnClickListener relies on that to send message 0 only once.
     */
    private RadioButton rbLastCheckedHour = null; //前回選択の「時」部分
    /**
     * Its tag is the BkTimeVsPreservedSeats the button shows;
     * getLastSelectedBkTimeVsPreservedSeats and getLastCheckedMinSlotIndex read it.
     */
    private RadioButton rbLastCheckedMinute = null;// 前回選択の「分」部分
    /**
     * Hour label pattern with literal dashes in place of the minutes, e.g. 14:--. Both formatters
     * get the store time zone in setBookingModel.
     */
    private SimpleDateFormat sdfHourMin = null;
    private SimpleDateFormat sdfMin = null;
    private StoreAppBookingInfoFragment.RefreshAssignTimeHandler outerHandler = null;
    private StoreAppGeneralUserInfo myInfo = null;
    private int columnCount = 4;//hardcoded as 4
    private int cellMargin = 0;
    private int padding = 0;
    private int elevation = 0;
    /**
     * Set once refreshSlot auto-selects the hour containing the order's due date. The handler
     * clears it before each refresh, so auto-selection happens at most once per refreshUI.
     */
    private boolean isAutoLocated = false;
    /**
     * Display mode read by setVisibility: 1 shows everything, 2 shows only the duration row, and
     * any other value hides all three areas.
     */
    private int iVisibility = 1;
    /**
     * The one holder built by the constructor; the inner classes reach its views through this
     * field.
     */
    private TimeSlotHolder holder;
    private int iTimeUnit = 5; //分slot単位，5か15
    /**
     * alBk is always grouped 12 entries per hour, whatever iMinuteSlots is; with 4 slots,
     * refreshMinutes reads every third entry.
     */
    private int iDefaultMinuteSlots = 12; //分slot数，基本12
    private int iMinuteSlots = iDefaultMinuteSlots; //分slot数，4か12

    /**
     * Builds the view tree up front: inflates the slot cell, wires the duration buttons to the
     * holder, and creates iMinuteSlots minute buttons with badges. The context must be a
     * StoreAppFragmentActivity, because the hour scroller's touch listener casts it. Hour buttons
     * are not made here; the handler creates them once data arrives.
     */
    public TimeSlotModel(Activity context, LinearLayout ll_timeslot, boolean is4TimeSlots, StoreAppBookingInfoFragment.RefreshAssignTimeHandler handler) {
        this.context = context;
        hourRbOnClickListener = new HourRbOnClickListener();
        minuteRbOnClickListener = new MinuteRbOnClickListener();
        minuteRbForceUncheckedOnClickListener = new MinuteRbForceUncheckedOnClickListener();
        this.ll_timeslot = ll_timeslot;
        bookingTimeSlotHandler = new BookingTimeSlotHandler();//acts on main thread
        sdfHourMin = new SimpleDateFormat("HH:--");
        sdfMin = new SimpleDateFormat("HH:mm");
        outerHandler = handler;
        myInfo = StoreAppUtils.getMyUserInfo(context);
        if (is4TimeSlots)
            iMinuteSlots = 4;
        // Minutes per slot: 12 slots give 5 and 4 slots give 15. getLastCheckedMinSlotIndex and
        // the duration steps depend on this value.
        iTimeUnit = 60 / iMinuteSlots;
        holder = new TimeSlotHolder();
        holder.root = View.inflate(context, R.layout.sm_cell_timeslot, null);
        holder.hsv_hourarea = (HorizontalScrollView) holder.root.findViewById(R.id.hsv_hourarea);
        holder.hsv_hourarea.setSmoothScrollingEnabled(true);
        holder.hsv_hourarea.setOnTouchListener(new RequestDisallowInterceptOnTouchListener((StoreAppFragmentActivity) context));
        holder.ll_hourarea = (LinearLayout) holder.root.findViewById(R.id.ll_hourarea);
        // Added to alSlot before the remaining views are looked up; this is the only holder the
        // list ever receives.
        alSlot.add(holder);
        ll_timeslot.addView(holder.root);

        holder.ll_ovt = (LinearLayout) holder.root.findViewById(R.id.ll_ovt);
        holder.tv_ovt0 = (TextView) holder.root.findViewById(R.id.tv_ovt0);
        holder.tv_ovt1 = (TextView) holder.root.findViewById(R.id.tv_ovt1);
        holder.tv_ovt2 = (TextView) holder.root.findViewById(R.id.tv_ovt2);
        holder.tv_ovt3 = (TextView) holder.root.findViewById(R.id.tv_ovt3);

        holder.gl_celltimeslot = (GridLayout) holder.root.findViewById(R.id.gl_celltimeslot);
        holder.tv_preserveseats = (TextView) holder.root.findViewById(R.id.tv_preserveseats);
        holder.ll_bookinglottime = (LinearLayout) holder.root.findViewById(R.id.ll_bookinglottime);
        holder.fl_dec15min = (FrameLayout) holder.root.findViewById(R.id.fl_dec15min);
        holder.fl_inc15min = (FrameLayout) holder.root.findViewById(R.id.fl_inc15min);
        holder.fl_dec = (FrameLayout) holder.root.findViewById(R.id.fl_dec);
        holder.fl_inc = (FrameLayout) holder.root.findViewById(R.id.fl_inc);
        holder.tv_bookinglottime = (TextView) holder.root.findViewById(R.id.tv_bookinglottime);

        // The holder handles all four duration buttons in its own onClick, switching on the view
        // id.
        holder.fl_dec15min.setOnClickListener(holder);
        holder.fl_inc15min.setOnClickListener(holder);
        holder.fl_dec.setOnClickListener(holder);
        holder.fl_inc.setOnClickListener(holder);

        cellMargin = AmstUtils.dipToPixels(context, 4);
        padding = AmstUtils.dipToPixels(context, 16);
        elevation = AmstUtils.dipToPixels(context, 3);
        int minrbsize = AmstUtils.dipToPixels(context, 4);
        int smalltvsize = AmstUtils.dipToPixels(context, 2);
        int minovtsize = AmstUtils.dipToPixels(context, 20);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The integer division happens before Double.valueOf, so the width is floored. Example: a
        // 1080 px screen with 11 px margins gives (1080 - 55) / 4 = 256 px.
        hourCellWidth = Double.valueOf((displayMetrics.widthPixels - cellMargin * (columnCount + 1)) / (columnCount)).intValue();
        //初始化分选择格子列表
        for (int timeoutrb = 0; timeoutrb < iMinuteSlots; timeoutrb++) {
            // Each cell is a FrameLayout holding a RadioButton with a small badge TextView
            // overlaid at its top right. Index k of alRbMinute and of alTvBadge refers to the same
            // cell.
            FrameLayout frameLayout = new FrameLayout(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(hourCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.setLayoutParams(lp);

            //rb
            RadioButton rb = new RadioButton(context);
            FrameLayout.LayoutParams rbLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            rbLp.gravity = Gravity.CENTER;
            rbLp.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
            rb.setLayoutParams(rbLp);
            rb.setPadding(0, padding, 0, padding);
            rb.setGravity(Gravity.CENTER);
            rb.setBackgroundResource(R.drawable.sm_im_btn_def);
            // Hides the radio circle so the button looks like a tile drawn by its background.
            rb.setButtonDrawable(null);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rb.setElevation(elevation);
            // Minute buttons start out with the hour listener and the holder as their tag.
            // refreshMinutes later replaces both with the minute listener and a
            // BkTimeVsPreservedSeats.
            rb.setOnClickListener(hourRbOnClickListener);
            rb.setTag(holder);
            holder.alRbMinute.add(rb);
            frameLayout.addView(rb);

            //tv
            TextView tv = new TextView(context);
            FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            tvLp.setMargins(0, minrbsize, minrbsize, 0);
            tvLp.gravity = Gravity.RIGHT;
            tv.setLayoutParams(tvLp);
            tv.setMinHeight(minovtsize);
            tv.setMinWidth(minovtsize);
            tv.setPadding(smalltvsize, smalltvsize, smalltvsize, smalltvsize);
            tv.setGravity(Gravity.CENTER);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Two above the button's elevation, so the badge draws over the button.
            tv.setElevation(elevation + 2);
            holder.alTvBadge.add(tv);
            frameLayout.addView(tv);

            holder.gl_celltimeslot.addView(frameLayout);
        }
        //time lot
        holder.tv_bookinglottime.setText("");

        //badge
        for (int i = 0; i < holder.alTvBadge.size(); i++)
            holder.alTvBadge.get(i).setVisibility(View.GONE);

        //time text in every minute slot
        for (int i = 0; i < holder.alRbMinute.size(); i++)
            holder.alRbMinute.get(i).setText("");
        //show order vs time only when using 4 timeslots
        holder.ll_ovt.setVisibility((iMinuteSlots > 4) ? View.GONE : View.VISIBLE);
        // These order counts are filled in by refreshMinutes for the selected hour.
        holder.tv_ovt0.setText("");
        holder.tv_ovt1.setText("");
        holder.tv_ovt2.setText("");
        holder.tv_ovt3.setText("");
    }

    /**
     * Must be called before refreshUI or any click, because refreshSlot, refreshMinutes and the
     * listeners all read sabm. Shows the preserved-seat count as calcTotalSeats minus
     * getSeatsTotal, clamped at zero. Example: 40 and 36 give 4, while 30 and 36 give 0.
     */
    public void setBookingModel(StoreAppBookingModel sabm) {
        this.sabm = sabm;//Model层接口

        sdfHourMin.setTimeZone(sabm.dataEngine.mStoreAppCustomInfo.timeZone);
        sdfMin.setTimeZone(sabm.dataEngine.mStoreAppCustomInfo.timeZone);

        //preserve seats
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("【保留席】設定値：");
        int iStart = ssb.length();
        String strPreserveSeats = String.valueOf(
                Math.max(sabm.getStoreAppSeatManagement().calcTotalSeats() -
                        sabm.getStoreAppSeatManagement().getSeatsTotal(), 0));
        // Colors only the number: the span runs from iStart to the end of the appended digits.
        ssb.append(strPreserveSeats).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), iStart, iStart + strPreserveSeats.length(), 0);
        ssb.append(" ").append(context.getString(R.string.seat_unit));
        holder.tv_preserveseats.setText(ssb);
    }

    /**
     * Toggles the hour buttons, the minute buttons and the duration controls together. Hour
     * buttons that the handler creates after this call keep their default state.
     */
    public void setEnabled(boolean enable) {
        for (RadioButton rb : holder.alRbHour) {
            rb.setClickable(enable);
            rb.setEnabled(enable);
        }
        for (RadioButton rb : holder.alRbMinute) {
            rb.setClickable(enable);
            rb.setEnabled(enable);
        }
        holder.fl_dec.setEnabled(enable);
        holder.fl_inc.setEnabled(enable);
        holder.tv_bookinglottime.setEnabled(enable);
        holder.fl_dec15min.setEnabled(enable);
        holder.fl_inc15min.setEnabled(enable);
    }

    /**
     * May be called from any thread. The list is handed to bookingTimeSlotHandler as message 0,
     * and all view work happens in handleMessage on the main looper.
     */
    public void refreshUI(ArrayList<BkTimeVsPreservedSeats> alBk) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = alBk;
        bookingTimeSlotHandler.sendMessage(msg);
    }

    /**
     * 前回選択の分を取得
     */
    public BkTimeVsPreservedSeats getLastSelectedBkTimeVsPreservedSeats() {
        // Returns null until a minute has been chosen.
        BkTimeVsPreservedSeats selectedSlot = null;
        if (rbLastCheckedMinute != null)
            selectedSlot = (BkTimeVsPreservedSeats) rbLastCheckedMinute.getTag();
        return selectedSlot;
    }

    public int getVisibility() {
        return iVisibility;
    }

    public void setVisibility(int visibility) {
        iVisibility = visibility;
        if (iVisibility == 1) {
            holder.hsv_hourarea.setVisibility(View.VISIBLE);
            holder.gl_celltimeslot.setVisibility(View.VISIBLE);
            holder.ll_bookinglottime.setVisibility(View.VISIBLE);
        } else if (iVisibility == 2) {
            holder.hsv_hourarea.setVisibility(View.GONE);
            holder.gl_celltimeslot.setVisibility(View.GONE);
            holder.ll_bookinglottime.setVisibility(View.VISIBLE);
        } else {
            holder.hsv_hourarea.setVisibility(View.GONE);
            holder.gl_celltimeslot.setVisibility(View.GONE);
            holder.ll_bookinglottime.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the selection to the next hour button by checking it and running its click
     * listener, so the minutes and outer messages update as they would for a tap. At the last hour
     * it would move to the next holder's first hour, but with one holder in alSlot nothing happens
     * there. Does nothing when no hour has been chosen.
     */
    private void GotoNextHour() {
        if (rbLastCheckedHour != null) {
            TimeSlotHolder holder = (TimeSlotHolder) rbLastCheckedHour.getTag();
            int last_hour_pos_in_perslot = holder.alRbHour.indexOf(rbLastCheckedHour);
            RadioButton rbNext = null;
            if (last_hour_pos_in_perslot >= holder.alRbHour.size() - 1) {//hour at the end of days
                int last_hour_pos_in_slots = alSlot.indexOf(holder);
                if (last_hour_pos_in_slots < alSlot.size() - 1) {
                    holder = alSlot.get(last_hour_pos_in_slots + 1);
                    rbNext = holder.alRbHour.get(0);
                }
            } else if (last_hour_pos_in_perslot < holder.alRbHour.size() - 1) {
                rbNext = holder.alRbHour.get(last_hour_pos_in_perslot + 1);
            }
            // callOnClick runs HourRbOnClickListener, which needs the button already checked; that
            // listener also unchecks the old hour.
            if (rbNext != null && rbNext != rbLastCheckedHour) {
                rbNext.setChecked(true);
                rbNext.callOnClick();
            }
        }
    }

    /**
     * Mirror of GotoNextHour: moves to the previous hour and stops at the first hour, since no
     * earlier holder exists.
     */
    private void GotoPrevHour() {
        if (rbLastCheckedHour != null) {
            TimeSlotHolder holder = (TimeSlotHolder) rbLastCheckedHour.getTag();
            RadioButton rbNext = null;
            int last_index_hour_in_perslot = holder.alRbHour.indexOf(rbLastCheckedHour);
            if (last_index_hour_in_perslot == 0) {//hour is at the start of days
                int last_index_hour_in_slots = alSlot.indexOf(holder);
                if (last_index_hour_in_slots > 0) {
                    holder = alSlot.get(last_index_hour_in_slots - 1);
                    rbNext = holder.alRbHour.get(holder.alRbHour.size() - 1);
                }
            } else if (last_index_hour_in_perslot > 0) {//not the first hour
                rbNext = holder.alRbHour.get(last_index_hour_in_perslot - 1);
            }
            if (rbNext != null && rbNext != rbLastCheckedHour) {
                rbNext.setChecked(true);
                rbNext.callOnClick();
            }
        }
    }

    /**
     * Position of the selected hour among the holder's hour buttons, or -1 when none is selected.
     */
    public int getLastCheckedHourIndex() {
        int index = -1;
        if (rbLastCheckedHour != null) {
            if (rbLastCheckedHour.getTag() instanceof TimeSlotHolder) {
                TimeSlotHolder lastHolder = (TimeSlotHolder) rbLastCheckedHour.getTag();
                index = lastHolder.alRbHour.indexOf(rbLastCheckedHour);
            }
        }
        return index;
    }

    /**
     * Derived from the minute of the chosen slot's time, not from the button's position. Example:
     * 10:45 gives 3 with 15-minute slots and 9 with 5-minute slots.
     */
    public int getLastCheckedMinSlotIndex() {
        int index = -1;
        if (rbLastCheckedMinute != null) {
            index = ((BkTimeVsPreservedSeats) rbLastCheckedMinute.getTag()).dueTime.get(Calendar.MINUTE) / iTimeUnit;
        }
        return index;
    }

    /**
     * Handles hour taps and the programmatic clicks from refreshSlot and GotoNext/PrevHour, acting
     * only on a checked button. The hour buttons sit in a plain LinearLayout, so the previous one
     * is unchecked here by hand.
     */
    private class HourRbOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof RadioButton) {
                RadioButton rb = (RadioButton) v;
                if (rb.isChecked()) {
                    if (rb.getTag() instanceof TimeSlotHolder) {
                        TimeSlotHolder holder = (TimeSlotHolder) rb.getTag();
                        if (rbLastCheckedHour != null && rbLastCheckedHour.getTag() instanceof TimeSlotHolder) {
                            if (rb != rbLastCheckedHour)
                                rbLastCheckedHour.setChecked(false);
                        }
                        // The scroll is posted with a 100 ms delay rather than run at once, so it
                        // runs on a later pass of the UI thread.
                        holder.hsv_hourarea.postDelayed(new SmoothScrollRunnable(holder.hsv_hourarea, rb), 100);
                        // Redraws the shared minute buttons for this hour using the model's
                        // current party size.
                        holder.refreshMinutes(holder.alRbHour.indexOf(rb), sabm.getTotalPeople());
                        // This is checked before rbLastCheckedHour is assigned below, so message 0
                        // goes out only on the first hour selection. Message 4 goes out on every
                        // selection.
                        if (rbLastCheckedHour == null && outerHandler != null) {
                            //first initial now finished
                            outerHandler.sendEmptyMessage(0);
                        }
                        if (outerHandler != null) {
                            outerHandler.sendEmptyMessage(4);
                        }
                        rbLastCheckedHour = rb;
                    }
                }
            }
        }
    }

    /**
     * Scrolls the hour row so that the clicked button's left edge sits at the screen's horizontal
     * center. Example: a left of 800 px on a 1080 px screen scrolls to 260.
     */
    private class SmoothScrollRunnable implements Runnable {
        HorizontalScrollView hsv;
        View v;

        public SmoothScrollRunnable(HorizontalScrollView hsv, View v) {
            this.hsv = hsv;
            this.v = v;
        }

        @Override
        public void run() {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int offset = v.getLeft() - (displayMetrics.widthPixels / 2);
            hsv.smoothScrollTo(offset, 0);
        }
    }

    /**
     * Owns the views of the slot cell and the slot data list. It computes slot statuses, colors
     * the hour and minute buttons, and handles the four duration buttons. References to holder
     * inside it mean the outer class's single holder, which is this same object. alBk must be set
     * by the handler before refreshSlot or refreshMinutes runs.
     */
    public class TimeSlotHolder implements View.OnClickListener {
        public View root;
        public ArrayList<RadioButton> alRbHour = new ArrayList<>();
        public ArrayList<RadioButton> alRbMinute = new ArrayList<>();
        public ArrayList<TextView> alTvBadge = new ArrayList<>();
        public HorizontalScrollView hsv_hourarea = null;
        public LinearLayout ll_hourarea = null;
        public LinearLayout ll_ovt = null;
        public TextView tv_ovt0 = null;
        public TextView tv_ovt1 = null;
        public TextView tv_ovt2 = null;
        public TextView tv_ovt3 = null;
        public GridLayout gl_celltimeslot = null;
        public TextView tv_preserveseats = null;
        public LinearLayout ll_bookinglottime = null;
        public FrameLayout fl_dec15min = null;
        public FrameLayout fl_inc15min = null;
        public FrameLayout fl_dec = null;
        public FrameLayout fl_inc = null;
        public TextView tv_bookinglottime = null;
        /**
         * Flat slot list with iDefaultMinuteSlots entries per hour; hour h starts at index h * 12.
         */
        public ArrayList<BkTimeVsPreservedSeats> alBk = null;
        private boolean isExpandProcess = false;

        /**
         * Walks alBk one hour group at a time and labels the matching hour button. It also
         * recomputes each entry's eStatus and ePreserveStatus, colors the hour, and auto-selects
         * the hour that holds the order's due date. Groups beyond the number of hour buttons are
         * skipped.
         */
        public void refreshSlot() {
            Calendar nowCorrected = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
            int totalSeats = sabm.getStoreAppSeatManagement().getSeatsTotal();
            int reservedSeats = sabm.getTotalPeople();

            for (int i = 0; i < alBk.size(); i++) {
                BkTimeVsPreservedSeats bkTimeVsSeat = alBk.get(i);
                // Example: with 30 entries, i = 0, 12 and 24 start hours 0, 1 and 2. The last
                // group has only 6 entries, which the inner loop's size bound allows.
                if (i % iDefaultMinuteSlots == 0) {
                    //1時間ごとの先頭slot
                    int offset = i / iDefaultMinuteSlots;
                    if (offset < alRbHour.size()) {
                        RadioButton rb = alRbHour.get(offset);

                        rb.setText(sdfHourMin.format(bkTimeVsSeat.dueTime.getTime()));
                        ArrayList<BkTimeVsPreservedSeats> alBht = new ArrayList<BkTimeVsPreservedSeats>();
                        for (int j = i; j < i + iDefaultMinuteSlots && j < alBk.size(); j++) {
                            BkTimeVsPreservedSeats bh = alBk.get(j);
                            // diffSeats compares against the configured total seats, and
                            // preview_diffSeats against calcTotalSeats; a positive value means a
                            // shortage. Example: 30 preserved and 8 people with totals 36 and 40
                            // give 2 and -2, so the slot becomes OVERBOOKING but not OVERCAPACITY.
                            int diffSeats = bh.iPreservedSeats - totalSeats + reservedSeats;
                            int preview_diffSeats = bh.iPreservedSeats - sabm.getStoreAppSeatManagement().calcTotalSeats() + reservedSeats;
                            boolean isOverCapacity = preview_diffSeats > 0;
                            // Past slots always become DISABLED, and a slot already DISABLED stays
                            // that way. Otherwise over capacity wins over overbooking, and a slot
                            // with neither keeps its previous status.
                            if (bh.dueTime.before(nowCorrected))
                                bh.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED;
                            else if (bh.eStatus != BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED) {
                                if (isOverCapacity)
                                    bh.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY;
                                else if (diffSeats > 0)
                                    bh.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING;
                            }
                            // ePreserveStatus ignores time: it reflects seats first and falls back
                            // to DISABLED or NORMAL only when there is no shortage.
                            if (isOverCapacity)
                                bh.ePreserveStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY;
                            else if (diffSeats > 0)
                                bh.ePreserveStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING;
                            else {
                                if (bh.eStatus == BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED)
                                    bh.ePreserveStatus = BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED;
                                else
                                    bh.ePreserveStatus = BkTimeVsPreservedSeats.EnumSlotStatus.NORMAL;
                            }
                            alBht.add(bh);
                        }
                        // The hour's color is judged from the statuses just updated for its group.
                        processHourRadioBtnColor(bkTimeVsSeat, alBht, rb);

                        //該当時間帯を自動選択
                        if (sabm.getOrder().cDueDate != null) {
                            // toHours truncates, so any due date from the hour's start up to just
                            // under an hour later yields 0. Example: hour 10:00 with a due time of
                            // 10:45 gives a 45-minute diff, which is 0 hours, so that hour is
                            // selected. A due date before the hour gives a negative diff and is
                            // skipped.
                            long diff = sabm.getOrder().cDueDate.getTimeInMillis() - bkTimeVsSeat.dueTime.getTimeInMillis();
                            if (diff >= 0) {
                                long hours = TimeUnit.MILLISECONDS.toHours(diff);
                                if (hours == 0) {//同じ時間帯
                                    if (!isAutoLocated) {//一度だけ執行
                                        isAutoLocated = true;
                                        // The button is checked before callOnClick because the
                                        // hour listener ignores unchecked buttons.
                                        rb.setChecked(true);
                                        rb.callOnClick();
                                    }
                                }
                            }
                        } else {
                            // Without a due date, the minutes of the already selected hour are
                            // redrawn; this runs once per hour group handled in the loop.
                            if (rbLastCheckedHour != null)
                                refreshMinutes(alRbHour.indexOf(rbLastCheckedHour), sabm.getTotalPeople());
                        }
                    }
                }
            }
        }

        /**
         * Reuses the iMinuteSlots minute buttons for the given hour, setting each button's slot,
         * label, checked state, badge and colors. It also fills the order counts in 4-slot mode
         * and can highlight the best slot. An out-of-range hourIndex, such as -1, leaves the
         * minute views unchanged.
         */
        public void refreshMinutes(int hourIndex, int reservedSeats) {
            Calendar nowCorrected = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
            int mainColor = ContextCompat.getColor(context, R.color.sm_maincolor);
            int mainColor2 = ContextCompat.getColor(context, R.color.sm_bean);
            int white = ContextCompat.getColor(context, R.color.white);
            int black = ContextCompat.getColor(context, R.color.black);
            int brown = ContextCompat.getColor(context, R.color.sm_main_brown);
            int orange = ContextCompat.getColor(context, R.color.sm_warning);

            int bookingLotTime = sabm.getBookingLotTime();
            int totalSeats = sabm.getStoreAppSeatManagement().getSeatsTotal();
            if (bookingLotTime == 0) {
                WorkdayFilter workdayFilter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());//use DueDate instead of order.cDueDate
                if (workdayFilter != null) {
                    if (sabm.isBox() == EnumYesNo.YES)
                        bookingLotTime = workdayFilter.getBoxDurationMinutes();
                    else
                        bookingLotTime = workdayFilter.getStandardDurationMinutes();
                }
                if (bookingLotTime == 0) {
                    if (sabm.isBox() == EnumYesNo.YES)
                        bookingLotTime = sabm.dataEngine.mStoreAppCustomInfo.mSeatManagement.getBoxLotTime();
                    else
                        bookingLotTime = sabm.dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBookingLotTime();
                }
            }
            //iMinuteSlots slots per hour, iTimeUnit minutes per slot
            if (hourIndex >= 0 && hourIndex < alRbHour.size()) {//valid hour
                // minIdx tracks the smallest shortage and maxIdx the most free seats. Each records
                // the last later slot that strictly beat the running value, and stays -1 if no
                // slot after the hour's first does.
                int minIdx = -1;
                int minIdxAvailableSeats = 999;
                int maxIdx = -1;
                int maxIdxAvailableSeats = -1;
                // Entries of alBk per minute button: 12 / 12 = 1, or 12 / 4 = 3.
                int ratio = iDefaultMinuteSlots / iMinuteSlots;

                // Example: hour 2 in 4-slot mode runs i = 8 to 11, reading alBk entries 24, 27, 30
                // and 33 into minute buttons 0 to 3.
                for (int i = hourIndex * iMinuteSlots; i < (hourIndex + 1) * iMinuteSlots; i++) {
                    RadioButton rbMinute = alRbMinute.get(i % iMinuteSlots);
                    // Buttons without data, as in a short final hour, become INVISIBLE and still
                    // hold their grid space.
                    if (i * ratio < alBk.size()) {
                        BkTimeVsPreservedSeats bk = alBk.get(i * ratio);
                        TextView tvBadge = alTvBadge.get(i % iMinuteSlots);
                        tvBadge.setTextColor(white);
                        tvBadge.setTypeface(Typeface.DEFAULT_BOLD);
                        rbMinute.setVisibility(View.VISIBLE);
                        rbMinute.setTag(bk);
                        rbMinute.setText(sdfMin.format(bk.dueTime.getTime()));
                        // Each button is unchecked first, so only a due-date match below checks it
                        // again.
                        rbMinute.setChecked(false);
                        //selected matching minute button
                        Calendar dueTimeRange = (Calendar)bk.dueTime.clone();//clone so bk.dueTime is not modified
                        // Example: the 15-minute slot 10:15 gets an end of 10:29:59.
                        dueTimeRange.add(Calendar.MINUTE, iTimeUnit);
                        dueTimeRange.add(Calendar.SECOND , -1);//end of slot: hh:mm:59

                        // Matches when the due date equals the slot start or lies strictly between
                        // the start and that end. Example: a due time of 10:20 matches slot 10:15
                        // in 15-minute mode.
                        if (sabm.getOrder().cDueDate != null &&
                                (sabm.getOrder().cDueDate.getTimeInMillis() == bk.dueTime.getTimeInMillis() ||
                                 sabm.getOrder().cDueDate.after(bk.dueTime) && sabm.getOrder().cDueDate.before(dueTimeRange))) {
                            if (rbLastCheckedMinute != null && rbLastCheckedMinute != rbMinute)
                                rbLastCheckedMinute.setChecked(false);
                            // For a new order, the matching minute is checked only when a minute
                            // had already been chosen. For an existing order, the matching minute
                            // is always selected.
                            if (sabm.isNewOrder()) {
                                //選択の時間帯あれば自動選択
                                if (rbLastCheckedMinute != null) {
                                    rbMinute.setChecked(true);
                                    rbLastCheckedMinute = rbMinute;
                                }
                            } else {
                                rbMinute.setChecked(true);
                                rbLastCheckedMinute = rbMinute;
                            }
                        }
                        // Uses the same shortage formulas as refreshSlot. iPreservedSeats holds
                        // the seats still free out of calcTotalSeats. Example: 40 total, 30
                        // preserved and 8 people leave 2 free.
                        int diffSeats = alBk.get(i * ratio).iPreservedSeats - totalSeats + reservedSeats;

                        int preview_diffSeats = alBk.get(i * ratio).iPreservedSeats - sabm.getStoreAppSeatManagement().calcTotalSeats() + reservedSeats;
                        boolean isOverCapacity = preview_diffSeats > 0;
                        int iPreservedSeats = sabm.getStoreAppSeatManagement().calcTotalSeats() - alBk.get(i * ratio).iPreservedSeats - reservedSeats;//残席数
                        // The hour's first slot only seeds the comparison values.
                        if (i == hourIndex * iMinuteSlots) {//初期位置
                            minIdxAvailableSeats = diffSeats;
                            maxIdxAvailableSeats = iPreservedSeats;
                        } else {
                            if (maxIdxAvailableSeats < iPreservedSeats) {//有効な座席数多いほど良い
                                maxIdx = i;
                                maxIdxAvailableSeats = iPreservedSeats;
                            }
                            if (minIdxAvailableSeats > diffSeats) {//予約数から総席引いて少ないほど良い
                                minIdx = i;
                                minIdxAvailableSeats = diffSeats;
                            }
                        }

                        // In this mode the badge shows only shortages. In the other mode it shows
                        // the remaining seats, and only when there is a shortage against
                        // getSeatsTotal.
                        if (myInfo.eConfigHeavyDutyNumber == 1) {
                            if (diffSeats > 0) {//不足席だけ表示
                                tvBadge.setVisibility(View.VISIBLE);
                                tvBadge.setText(String.valueOf(diffSeats));//將diff顯示出來，負數的話就無須
                                if (isOverCapacity) {
                                    // Over capacity gets the second color and raises a slot that
                                    // is not DISABLED to OVERCAPACITY; plain overbooking gets the
                                    // main color.
                                    tvBadge.setBackground(AmstUtils.getCircleDrawable(context, mainColor2, tvBadge.getWidth()));
                                    //not disabled earlier
                                    if (bk.eStatus != BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED)
                                        bk.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY;
                                } else
                                    tvBadge.setBackground(AmstUtils.getCircleDrawable(context, mainColor, tvBadge.getWidth()));
                            } else
                                tvBadge.setVisibility(View.GONE);
                        } else {
                            tvBadge.setVisibility(View.VISIBLE);
                            tvBadge.setText(String.valueOf(iPreservedSeats));
                            // A shortage with seats still free out of calcTotalSeats gets a white
                            // circle with main-color text. Negative remaining seats mean over
                            // capacity.
                            if (diffSeats > 0) {
                                if (iPreservedSeats >= 0) {
                                    tvBadge.setTextColor(mainColor);
                                    tvBadge.setBackground(AmstUtils.getCircleDrawable(context, white, tvBadge.getWidth()));// 背景を白にして
                                } else {

                                    tvBadge.setBackground(AmstUtils.getCircleDrawable(context, mainColor2, tvBadge.getWidth()));
                                    //not disabled earlier
                                    if (bk.eStatus != BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED)
                                        bk.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY;
                                }
                            } else
                                tvBadge.setVisibility(View.GONE);
                        }
                        // Applied after the badge logic, so a past slot always ends up DISABLED,
                        // even one just set to OVERCAPACITY.
                        if (bk.dueTime.before(nowCorrected))
                            bk.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED;
                        // Replaces the constructor's hour listener and clears any long-click
                        // listener.
                        rbMinute.setOnClickListener(minuteRbOnClickListener);
                        rbMinute.setOnLongClickListener(null);
                        setRadioBtnColor(bk, rbMinute);
                    } else
                        rbMinute.setVisibility(View.INVISIBLE);
                }
                // The order counts are indexed per minute slot across the day. This block runs
                // only with 4 slots and only when all four entries for this hour exist. Example:
                // hour 2 reads indices 8 to 11, which needs a length of at least 12.
                IntHolder lLate = sabm.getOrderVsHour();
                if (iMinuteSlots <= 4 && (hourIndex * iMinuteSlots + 3) < lLate.arInteger.length) {
                    // A count above the configured border turns orange; any other count keeps this
                    // default color.
                    int orderNumberColor0 = -3355444;
                    if (lLate.arInteger[hourIndex * iMinuteSlots] > myInfo.iConfigNewBookingShowLimitOrderBorder)
                        orderNumberColor0 = orange;//顯示橘色
                    holder.tv_ovt0.setText(String.valueOf(lLate.arInteger[hourIndex * iMinuteSlots]));
                    holder.tv_ovt0.setTextColor(orderNumberColor0);

                    int orderNumberColor1 = -3355444;
                    if (lLate.arInteger[hourIndex * iMinuteSlots + 1] > myInfo.iConfigNewBookingShowLimitOrderBorder)
                        orderNumberColor1 = orange;//顯示橘色
                    holder.tv_ovt1.setText(String.valueOf(lLate.arInteger[hourIndex * iMinuteSlots + 1]));
                    holder.tv_ovt1.setTextColor(orderNumberColor1);

                    int orderNumberColor2 = -3355444;
                    if (lLate.arInteger[hourIndex * iMinuteSlots + 2] > myInfo.iConfigNewBookingShowLimitOrderBorder)
                        orderNumberColor2 = orange;//顯示橘色
                    holder.tv_ovt2.setText(String.valueOf(lLate.arInteger[hourIndex * iMinuteSlots + 2]));
                    holder.tv_ovt2.setTextColor(orderNumberColor2);

                    int orderNumberColor3 = -3355444;
                    if (lLate.arInteger[hourIndex * iMinuteSlots + 3] > myInfo.iConfigNewBookingShowLimitOrderBorder)
                        orderNumberColor3 = orange;//顯示橘色
                    holder.tv_ovt3.setText(String.valueOf(lLate.arInteger[hourIndex * iMinuteSlots + 3]));
                    holder.tv_ovt3.setTextColor(orderNumberColor3);
                }

                //最適なslotを強調表示
                if (myInfo.eConfigHeavyDutyHighLight == EnumYesNo.YES) {
                    // Picks the slot with the least shortage in shortage-badge mode, and otherwise
                    // the slot with the most free seats, reduced to a button index.
                    int iMaxIndex = -1;
                    if (myInfo.eConfigHeavyDutyNumber == 1 && minIdx >= 0)
                        iMaxIndex = minIdx % iMinuteSlots;
                    else if (maxIdx >= 0)
                        iMaxIndex = maxIdx % iMinuteSlots;
                    if (iMaxIndex >= 0) {
                        // Highlights that badge in brown with black text, and also turns the text
                        // of the later badges black.
                        TextView tvBadge = alTvBadge.get(iMaxIndex);
                        if (tvBadge != null) {
                            tvBadge.setTextColor(black);
                            tvBadge.setBackground(AmstUtils.getCircleDrawable(context, brown, tvBadge.getWidth()));
                            for (int s = iMaxIndex + 1; s < iMinuteSlots; s++)
                                alTvBadge.get(s).setTextColor(black);
                        }
                    }
                }
            }
        }

        /**
         * 全ての分slotを集って、このhourslotに対する色を判定する
         */
        private void processHourRadioBtnColor(BkTimeVsPreservedSeats bk, ArrayList<BkTimeVsPreservedSeats> alBht, RadioButton rb) {
            // Works on a clone so the hour's first entry keeps its own status. Precedence: any
            // NORMAL minute makes the hour NORMAL. Otherwise the first OVERBOOKING or OVERCAPACITY
            // minute decides. Failing both, the first entry's own status is kept, e.g. DISABLED.
            BkTimeVsPreservedSeats hour = bk.clone();
            //超過があれば、超過の状態に設定する
            for (BkTimeVsPreservedSeats bht : alBht)
                if (bht.eStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING || bht.eStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY) {
                    hour.eStatus = bht.eStatus;
                    break;
                }
            //緑色があれば、緑色に設定する
            for (BkTimeVsPreservedSeats bht : alBht)
                if (bht.eStatus == BkTimeVsPreservedSeats.EnumSlotStatus.NORMAL) {
                    hour.eStatus = bht.eStatus;
                    break;
                }

            setHourRadioBtnColor(hour, rb);
        }

        /**
         * Colors an hour button by its status. The weighted color W applies only to new orders,
         * with 1 or 2 choosing the color; every other case passes 0.
         */
        private void setHourRadioBtnColor(BkTimeVsPreservedSeats b, RadioButton rb) {
            //cell color
            int W = 0;
            if (sabm.isNewOrder()) {
                if (b.eWeightedStatus == 1)
                    W = ContextCompat.getColor(context, R.color.sm_maincolor2);
                else if (b.eWeightedStatus == 2)
                    W = ContextCompat.getColor(context, R.color.sm_warning);
            }

            switch (b.eStatus) {
                case OVERBOOKING: //オレンジ
                case OVERCAPACITY: {
                    rb.setTextColor(Color.BLACK);
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE, ContextCompat.getColor(context, R.color.sm_maincolor3), W,
                            ContextCompat.getColor(context, R.color.sm_main_brown), W));
                    return;
                }
                case NORMAL: {
                    rb.setTextColor(Color.BLACK);
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE, Color.WHITE, W,
                            ContextCompat.getColor(context, R.color.sm_main_brown), W));
                    return;
                }
                case CLOSETIME:
                {
                    rb.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.sm_date_dis_txt), Color.BLACK));
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE, Color.WHITE, W,
                            ContextCompat.getColor(context, R.color.sm_date_dis_bg), W,
                            ContextCompat.getColor(context, R.color.sm_main_brown), W));
                    return;
                }
                case DISABLED:
                default: {
                    rb.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.sm_date_dis_txt), Color.BLACK));
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE, ContextCompat.getColor(context, R.color.sm_date_dis_bg), W,
                            ContextCompat.getColor(context, R.color.sm_date_dis_bg), W,
                            ContextCompat.getColor(context, R.color.sm_main_brown), W));
                    return;
                }
            }
        }

        private void setRadioBtnColor(BkTimeVsPreservedSeats b, RadioButton rb) {
            // Quarter-hour labels at minutes 0, 15, 30 and 45 are bold black and the others plain
            // gray, so in 15-minute mode every label is bold.
            if (b.dueTime.get(Calendar.MINUTE)%15==0){
                rb.setTextColor(Color.BLACK);
                rb.setTypeface(Typeface.DEFAULT_BOLD);//15分単位を太字
            }else {
                rb.setTextColor(Color.GRAY);
                rb.setTypeface(Typeface.DEFAULT);
            }

            // The background follows eStatus; DISABLED and any unlisted status share the gray
            // style.
            switch (b.eStatus) {
                case OVERBOOKING: //オレンジ
                case OVERCAPACITY: {
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, 1, ContextCompat.getColor(context, R.color.sm_maincolor3), ContextCompat.getColor(context, R.color.sm_maincolor3),
                            ContextCompat.getColor(context, R.color.sm_main_brown), 0));
                    return;
                }
                case NORMAL: {
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, 1, Color.WHITE, Color.WHITE,
                            ContextCompat.getColor(context, R.color.sm_main_brown), 0));
                    return;
                }
                case CLOSETIME:
                {
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, 1, Color.WHITE, Color.WHITE,
                            ContextCompat.getColor(context, R.color.sm_date_dis_bg), ContextCompat.getColor(context, R.color.sm_date_dis_bg),
                            ContextCompat.getColor(context, R.color.sm_main_brown), 0));
                    return;
                }
                case DISABLED:
                default: {
                    rb.setBackground(AmstUtils.getRoundRectDrawable(context, 1, ContextCompat.getColor(context, R.color.sm_date_dis_bg), ContextCompat.getColor(context, R.color.sm_date_dis_bg),
                            ContextCompat.getColor(context, R.color.sm_date_dis_bg), ContextCompat.getColor(context, R.color.sm_date_dis_bg),
                            ContextCompat.getColor(context, R.color.sm_main_brown), 0));
                    return;
                }
            }
        }

        /**
         * Adjusts the booking duration. The 15-minute cases fall through into the single-step
         * cases, and because the value then differs from the stored one, the extra iTimeUnit step
         * is skipped. Example with 5-minute slots and 60 stored: dec gives 55, dec15min gives 45
         * and inc15min gives 75.
         */
        @Override
        public void onClick(View v) {
            int iBookingLotTime = sabm.getBookingLotTime();
            switch (v.getId()) {
                case R.id.fl_dec15min:
                    iBookingLotTime -= 15;
                case R.id.fl_dec:
                    if (iBookingLotTime == sabm.getBookingLotTime())
                        iBookingLotTime -= iTimeUnit;
                    // Lower bound: never below one slot unit. A refused step leaves the model and
                    // the label unchanged.
                    if (iBookingLotTime >= iTimeUnit) {
                        sabm.setBookingLotTime(iBookingLotTime);
                        holder.tv_bookinglottime.setText(String.valueOf(sabm.getBookingLotTime()));
                        // Message 1 is sent only when the stored value actually changed.
                        if (outerHandler != null)
                            outerHandler.sendEmptyMessage(1);
                    }
                    break;
                case R.id.fl_inc15min:
                    iBookingLotTime += 15;
                case R.id.fl_inc:
                    if (iBookingLotTime == sabm.getBookingLotTime())
                        iBookingLotTime += iTimeUnit;
                    // Upper bound: three times the store default for the due date. Example: a
                    // default of 60 allows up to 180.
                    if (iBookingLotTime <= sabm.dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(sabm.getDueDate()) * 3) {
                        sabm.setBookingLotTime(iBookingLotTime);
                        holder.tv_bookinglottime.setText(String.valueOf(sabm.getBookingLotTime()));
                        if (outerHandler != null)
                            outerHandler.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    }

    /**
     * Handles taps on minute buttons and ignores unchecked clicks. It unchecks the previous minute
     * by hand, writes the slot time into the model as the due date, and sends messages 0 then 5.
     */
    private class MinuteRbOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof RadioButton) {
                RadioButton rb = (RadioButton) v;
                if (rb.isChecked()) {
                    if (rbLastCheckedMinute != null)
                        if (rbLastCheckedMinute != rb)
                            rbLastCheckedMinute.setChecked(false);

                    if (rb.getTag() instanceof BkTimeVsPreservedSeats) {
                        BkTimeVsPreservedSeats bk = (BkTimeVsPreservedSeats) rb.getTag();
                        sabm.setDueDate(bk.dueTime);
                        if (BuildConfigWrapper.inDebug())
                            Log.d(TAG, "timeSlotMinute selected= " +
                                    StoreAppUtils.getDateTimeStringDash(bk.dueTime) +
                                    ", timezone=" +
                                    bk.dueTime.getTimeZone().getDisplayName());
                    }
                    rbLastCheckedMinute = rb;

                    if (outerHandler != null)
                        outerHandler.sendEmptyMessage(0);

                    if (outerHandler != null)
                        outerHandler.sendEmptyMessage(5);
                }
            }
        }
    }

    /**
     * Bound to the main looper, so refreshUI can post to it from any thread.
     */
    private class BookingTimeSlotHandler extends Handler {
        public BookingTimeSlotHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0://from refreshUI
                    // Hour buttons are rebuilt only when too few exist. A shorter list keeps the
                    // existing buttons, and refreshSlot leaves the extra ones unchanged.
                    ArrayList<BkTimeVsPreservedSeats> workHours = (ArrayList<BkTimeVsPreservedSeats>) msg.obj;
                    //時ボタンの個数足りなければ、作り直す
                    if (holder.alRbHour.size() < (workHours.size() / iDefaultMinuteSlots)) {
                        holder.ll_hourarea.removeAllViews();
                        holder.alRbHour.clear();
                    }
                    if (holder.alRbHour.size() == 0) {
                        // One button is made per started group of 12 entries. Example: 30 entries
                        // create buttons at 0, 12 and 24, three in all.
                        for (int i = 0; i < workHours.size(); i++) {
                            if (i % iDefaultMinuteSlots == 0) {
                                RadioButton rb = new RadioButton(context);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        hourCellWidth,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(cellMargin, cellMargin, 0, cellMargin);
                                rb.setLayoutParams(lp);

                                rb.setPadding(0, padding, 0, padding);
                                rb.setGravity(Gravity.CENTER);
                                rb.setBackgroundResource(R.drawable.sm_im_btn_def);
                                rb.setButtonDrawable(null);
                                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                rb.setElevation(elevation);
                                rb.setOnClickListener(hourRbOnClickListener);
                                // Tagged with the holder so the hour listener and
                                // GotoNext/PrevHour can find the list this button belongs to.
                                rb.setTag(holder);
                                holder.alRbHour.add(rb);
                                holder.ll_hourarea.addView(rb);
                            }
                        }
                    }

                    // alBk must be set before refreshSlot runs. isAutoLocated is reset so the
                    // due-date hour can be auto-selected again.
                    holder.alBk = workHours;
                    isAutoLocated = false;
                    holder.refreshSlot();
                    holder.tv_bookinglottime.setText(String.valueOf(sabm.getBookingLotTime()));

                    // Sent after every refresh, on top of any message the hour listener sent
                    // during auto-selection.
                    if (outerHandler != null) {
                        outerHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps a minute button from staying checked when it is clicked.
     */
    private class MinuteRbForceUncheckedOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v instanceof RadioButton) {
                RadioButton rb = (RadioButton) v;
                rb.setChecked(false);
            }
        }
    }

    /**
     * Swipe detector: a horizontal drag of more than 50 px moves to the previous hour (drag right)
     * or the next hour (drag left). originx is reset to -1 after a move, so one drag steps only
     * one hour until the next ACTION_DOWN. Down, move and up events are consumed, and performClick
     * is called on up.
     */
    private class TimeSlotOnTouchListener implements View.OnTouchListener {
        float originx = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    originx = event.getX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (originx >= 0) {
                        if (originx - event.getX() < -50) {//右滑
                            GotoPrevHour();
                            originx = -1;
                        } else if (originx - event.getX() > 50) {//左滑
                            GotoNextHour();
                            originx = -1;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * A long press asks for confirmation in a dialog; the dialog's right action then selects the
     * button.
     */
    private class MinuteRbOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            if (view instanceof RadioButton) {
                RadioButton rb = (RadioButton) view;
                StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context,
                        context.getString(R.string.warning),
                        context.getString(R.string.sb_confirm_disabled_time), "",
                        context.getString(R.string.ok),
                        true,
                        new DisabledRbEnableDialogEvent(rb));
                dialog.show();
            }
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * The right action selects the held button much as a tap would: it checks the button, unchecks
     * the previous minute, sets the due date and sends message 0, but not message 5.
     */
    private class DisabledRbEnableDialogEvent implements IDialogEvent {
        RadioButton rb = null;

        public DisabledRbEnableDialogEvent(RadioButton rb) {
            this.rb = rb;
        }

        @Override
        public void doRightEvent() {
            rb.setChecked(true);
            if (rbLastCheckedMinute != null)
                if (rbLastCheckedMinute != rb)
                    rbLastCheckedMinute.setChecked(false);

            if (rb.getTag() instanceof BkTimeVsPreservedSeats) {
                BkTimeVsPreservedSeats bk = (BkTimeVsPreservedSeats) rb.getTag();
                sabm.setDueDate(bk.dueTime);
                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "timeSlotMinute selected= " +
                            StoreAppUtils.getDateTimeStringDash(bk.dueTime) +
                            ", timezone=" +
                            bk.dueTime.getTimeZone().getDisplayName());
            }
            rbLastCheckedMinute = rb;

            if (outerHandler != null)
                outerHandler.sendEmptyMessage(0);
        }

        @Override
        public void doLeftEvent() {

        }
    }
}
