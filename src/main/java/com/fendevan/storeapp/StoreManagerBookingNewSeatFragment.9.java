package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.util.Calendar;
import java.util.HashSet;

public class StoreManagerBookingNewSeatFragment extends Fragment implements Refreshable, View.OnClickListener {
    private static final String TAG = StoreManagerBookingNewSeatFragment.class.getSimpleName();
    private Activity context;
    private StoreAppSeatManagement storeAppSeatManagement;
    private Calendar cReferenceDate;
    private TextView tv_booking_desc;
    private MySeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler();
    private MotionLayout ml_standby;

    private StoreAppBookingModel sabm = null;
    private IndexLinkedHashMap<String, HashSet<StoreAppSeatInfo>> ilhmLastTableShown = new IndexLinkedHashMap<>();

    public class UpdatebookingSeatStatusTask extends BaseTask<IntHolder>{

        @Override
        public IntHolder call() throws Exception {
            // Result slots: [0] orders without tables, [1] total people in those orders, [2]
            // standby orders, [3] standby orders without tables.
            IntHolder ih = new IntHolder();
            Calendar cStart = (Calendar) cReferenceDate.clone();
            Calendar cEnd = (Calendar) cReferenceDate.clone();
            if (BuildConfigWrapper.inDebug())
                Log.d(TAG, "UpdatebookingSeatStatusTask cReferenceDate=" + StoreAppUtils.getDateTimeStringDash(cReferenceDate));
            // The window runs from cReferenceDate up to one second before start plus the default
            // lot time, so an order due exactly at the lot boundary falls outside it. With a
            // 30-minute lot and a 12:00 start, the window is 12:00:00 to 12:29:59.
            cEnd.add(Calendar.MINUTE, storeAppSeatManagement.getStoreDefaultBookingLotTime());
            cEnd.add(Calendar.SECOND, -1);
            // Only orders in the Requested or Reserved state are tallied below. Rows come back
            // sorted by due date, though the counting itself does not depend on that order.
            Cursor cursor = StoreAppDBUtils.queryBookingOrderCursor(cStart, cEnd, sabm.getStoreId(), true, false, true, null, StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
                        if (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved){
                            // Standby orders are counted on their own (slot 2) whether or not they
                            // have tables, and slot 3 counts only the standby ones that still have
                            // no table.
                            if (order.eOrderFrom == EnumOrderFrom.Standby){
                                ih.arInteger[2] ++;
                                if (order.ilhmTables.size() == 0) {
                                    ih.arInteger[3] ++;
                                }
                            }
                            // Slots 0 and 1 count every Requested or Reserved order without a
                            // table, standby included, so a tableless standby order is counted in
                            // both slot 0 and slot 3.
                            if (order.ilhmTables.size() == 0) {
                                ih.arInteger[0] ++;
                                ih.arInteger[1] += order.getTotalPeople();
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return ih;
        }

        @Override
        public void setUiForLoading() {

        }

        @Override
        public void setDataAfterLoading(IntHolder intHolder) {
            // The task can finish after the fragment is detached. Without this check, getString
            // and the view update below would run on a fragment that is no longer attached.
            if (!isAdded()){
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("●　");
            if (intHolder.arInteger[0] == 0){
                spannableStringBuilder.append("後續 ")
                        .append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime()))
                        .append(" 分鐘內，所有預約單皆已預先配座");
            } else {
                spannableStringBuilder.append("後續 ")
                        .append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime()))
                        .append(" 分鐘內，預約單 ");
                String s1 = String.valueOf(intHolder.arInteger[0]);
                // Each span starts at the builder's length before the number is appended, so only
                // the number itself is coloured. 5 groups appended at length 20 would colour
                // characters 20 to 21.
                int posStart = spannableStringBuilder.length();
                spannableStringBuilder.append(s1)
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart, posStart + s1.length(), 0);
                spannableStringBuilder.append(" 組 ( ").append(String.valueOf(intHolder.arInteger[1])).append(getString(R.string.people_unit)).append(")");
                String s2 = " 尚未獲得配座";
                int posStart1 = spannableStringBuilder.length();
                spannableStringBuilder.append(s2)
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart1, posStart1 + s2.length(), 0);
            }
            spannableStringBuilder.append("\n")
                    .append("●　共計 ");
            String s1 = String.valueOf(intHolder.arInteger[2]);
            int posStart = spannableStringBuilder.length();
            spannableStringBuilder.append(s1)
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart, posStart + s1.length(), 0);
            spannableStringBuilder.append(" 組候位單等候中");
            spannableStringBuilder.append("\n")
                    .append("●　")
                    .append("有 ");
            posStart = spannableStringBuilder.length();
            s1 = String.valueOf(intHolder.arInteger[3]);
            spannableStringBuilder.append(s1)
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart, posStart + s1.length(), 0);
            spannableStringBuilder.append(" 組尚未估算等候時間");
            tv_booking_desc.setText(spannableStringBuilder);
        }
    }
    private class ChangeDiaplayModeDialog extends Dialog implements View.OnClickListener {
        private TextView tvBooking, tvAllempty, tvWarning, tvAll;
        private FrameLayout flRoot;
        private ImageView ivCancel;
        private GridLayout glMode;
        public ChangeDiaplayModeDialog(Activity context){
            super(context, R.style.StoreManagerNewBookingDialog);
            setCancelable(true);
            DisplayMetrics dm = StoreManagerBookingNewSeatFragment.this.context.getResources().getDisplayMetrics();
            View thisView = View.inflate(context, R.layout.sm_changedisplaymodedialog, null);
            setContentView(thisView, new ViewGroup.LayoutParams((int)(dm.widthPixels * 0.9), (int)(dm.heightPixels * 0.9)));
            flRoot = thisView.findViewById(R.id.flRoot);
            ivCancel = thisView.findViewById(R.id.ivCancel);
            glMode = thisView.findViewById(R.id.glMode);
            tvWarning = thisView.findViewById(R.id.tvWarning);
            tvAllempty = thisView.findViewById(R.id.tvAllempty);
            tvBooking = thisView.findViewById(R.id.tvBooking);
            tvAll = thisView.findViewById(R.id.tvAll);

            if (flRoot != null)
                flRoot.setOnClickListener(this);
            if (ivCancel != null)
                ivCancel.setOnClickListener(this);
            tvWarning.setOnClickListener(this);
            tvAllempty.setOnClickListener(this);
            tvBooking.setOnClickListener(this);
            tvAll.setOnClickListener(this);

            // The grid is emptied before refreshUI adds the six buttons, so they are never added
            // twice.
            glMode.removeAllViews();

            refreshUI();
        }
        private void refreshUI(){
            // refreshUI runs from the constructor, so it stops early if the owning activity is
            // already going away.
            if (context.isFinishing() || context.isDestroyed()){
                return;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int eachMarginPx = AmstUtils.dipToPixels(context, 8.0f);
            int innerPaddingPx = AmstUtils.dipToPixels(context, 8.0f);
            // Two buttons share 70% of the screen width after three margins. At a width of 1000 px
            // with 8 dp equal to 16 px, each button is (700 - 48) / 2 = 326 px wide.
            int width = Double.valueOf(((double)dm.widthPixels * 0.7 - eachMarginPx * 3) / 2).intValue();
            // The six numbered buttons map to keys "1" through "6" in ilhmLastTableShown. A button
            // is disabled when its key is missing or its set is empty.
            for (int i=0; i<6; i++){
                TextView tv = new TextView(StoreManagerBookingNewSeatFragment.this.context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setText((i + 1) + "/"+ String.valueOf(6));
                tv.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                tv.setPadding(0, innerPaddingPx, 0, innerPaddingPx);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = width;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(eachMarginPx, 0, 0, eachMarginPx * 3);
                tv.setLayoutParams(layoutParams);
                glMode.addView(tv);
                tv.setOnClickListener(new DisplayModeOnClickListener(String.valueOf(i + 1)));
                HashSet<StoreAppSeatInfo> her = ilhmLastTableShown.get(String.valueOf(i + 1));
                if (her == null || (her != null && her.size() == 0)){
                    tv.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                    tv.setEnabled(false);
                } else {
                    tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    tv.setEnabled(true);
                }

            }
            // The warning mode is offered only when the last display held at least one seat under
            // "warning". The booking, allempty and all options stay enabled.
            HashSet<StoreAppSeatInfo> her = ilhmLastTableShown.get("warning");
            if (her == null || (her != null && her.size() == 0)){
                tvWarning.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                tvWarning.setEnabled(false);
            } else {
                tvWarning.setTextColor(ContextCompat.getColor(context, R.color.black));
                tvWarning.setEnabled(true);
            }
        }
        @Override
        public void onClick(View view) {
            // Every click, including one on the root frame or the cancel icon, falls through to
            // dismiss. An empty string selects the show-all mode.
            switch (view.getId()){
                case R.id.flRoot:break;
                case R.id.ivCancel:break;
                case R.id.tvBooking:        changeDisplayMode("booking");       break;
                case R.id.tvAllempty:       changeDisplayMode("allempty");      break;
                case R.id.tvWarning:        changeDisplayMode("warning");       break;
                case R.id.tvAll:            changeDisplayMode("");              break;
                default:
            }
            dismiss();
        }

        @Override
        public void show() {
            // The window is made non-focusable while it is shown so that the activity's system UI
            // flags can be copied onto the dialog first. Focus is given back afterwards so the
            // dialog can take input.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private class DisplayModeOnClickListener implements View.OnClickListener{
        String mode = "";
        public DisplayModeOnClickListener(String mode){
            this.mode = mode;
        }
        @Override
        public void onClick(View view) {
            changeDisplayMode(mode);
        }
    }

    /**
     * A swipe to the right decreases the next-order gap and a swipe to the left increases it,
     * despite the class name. The swipe must move more than 200 px sideways and less than 50 px
     * vertically.
     */
    public class RightSlideAdd15MinGestureListener implements GestureDetector.OnGestureListener {
        private boolean isSent = false;
        private float startX = 0.0f, startY = 0.0f;

        public RightSlideAdd15MinGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // A new touch clears isSent, so each gesture sends at most one command however long
            // the scroll goes on.
            isSent = false;
            startX = motionEvent.getX();
            startY = motionEvent.getY();
            // Returning false from onDown means a GestureDetector caller will not treat the
            // gesture as consumed by this listener.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            if (motionEvent != null)
                motionEvent.toString();
            if (motionEvent1 != null)
                motionEvent1.toString();
            float stopX = motionEvent1.getX(), stopY = motionEvent1.getY();

            if (isSent)
                return false;
            if ((stopX - startX) > 200 && Math.abs(stopY - startY) < 50) {
                isSent = true;
                mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_DEC_NEXT_ORDER_GAP.ordinal());
            } else if ((stopX - startX) < -200 && Math.abs(stopY - startY) < 50) {
                isSent = true;
                mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_INC_NEXT_ORDER_GAP.ordinal());
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    }
    /**
     * This listener waits until the finger lifts or the touch is cancelled before sending, and
     * sends at most one command. It needs a 100 px horizontal move with under 10 px vertical
     * drift, a tighter limit than the gesture listener.
     */
    private class RightSlideAdd15MinOnTouchListener implements View.OnTouchListener {
        private int mX, mY;
        private boolean inc = false, dec = false;
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int action = motionEvent.getActionMasked();

            if (BuildConfigWrapper.inDebug()){
                Log.d(TAG, "onTouch actionMasked=" + (action & MotionEvent.ACTION_MASK));
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mX = (int) motionEvent.getX();
                    mY = (int) motionEvent.getY();
                    inc = dec = false;
                    // Consume the event.
                    return true;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    return true;
                }
                case MotionEvent.ACTION_MOVE : {
                    // The check runs on every move, so once inc or dec is set it stays set until
                    // release, even if the finger later comes back.
                    if ((motionEvent.getX() - mX) > 100 && Math.abs(mY - motionEvent.getY()) < 10) {
                        dec = true;
                    } else if ((motionEvent.getX() - mX) < -100 && Math.abs(mY - motionEvent.getY()) < 10) {
                        inc = true;
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // inc is checked first, so if both flags were set during one gesture, only the
                    // increase is sent.
                    if (inc)
                        mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_INC_NEXT_ORDER_GAP.ordinal());
                    else if (dec)
                        mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_DEC_NEXT_ORDER_GAP.ordinal());
                    inc = dec = false;
                    // Consume the event.
                    return true;
                }
            }
            // Every touch event is consumed, so views underneath never receive it.
            return true;
        }
    }
    private class ResetSlideHandler extends Handler {
        public ResetSlideHandler() {
            // The handler is bound to the main looper because it changes MotionLayout progress,
            // which has to happen on the UI thread.
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If another what-0 message is still queued, this reset is skipped and the later
            // message does it instead. A burst of resets therefore lands only once.
            if (hasMessages(0)) return;
            if (ml_standby != null)
                ml_standby.setProgress(0.0f);
        }
    }
}
