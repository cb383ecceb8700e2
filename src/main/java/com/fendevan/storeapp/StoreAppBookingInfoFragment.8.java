package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.view.HourSlotModel;
import com.fendevan.storeapp.view.TimeSlotModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;

public class StoreAppBookingInfoFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener {

    private static final String TAG = StoreAppBookingInfoFragment.class.getSimpleName() ;

    private View navigationbar, navigationbar2 ;
    private TextView tv_statusbar ;
    private FrameLayout fl_decoration ;
    private View.OnFocusChangeListener ofcl_for_refresh ;

    public enum EOpMode {
        EDITING, NEWBOOKINGSTEP1, NEWBOOKINGSTEP2,NEWBOOKINGSTEP3
    }

    private EOpMode eOpMode = EOpMode.EDITING ;
    private boolean bEditable = false ;
    private boolean bRunningGetBkTimeVsPreservedSeats = false;
    boolean bIsRunningNext;

    private BookingListHeaderCellHolder cellHolder ;
    private TimeSlotModel timeSlotModel ;
    private HourSlotModel hourSlotModel;
    private PerMinuteRefreshHandler perMinuteRefreshHandler ;
    private GetTimeVsPeopleHandler getTimeVsPeopleHandler;
    ArrayList<BkTimeVsPreservedSeats> alBkTimeVsPreservedSeats;

    private Activity context ;


    private TextView tv_bookinglottime2 ;
    private StoreAppBookingModel sabm ;

    public class RefreshAssignTimeHandler extends Handler {
        public RefreshAssignTimeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded())
                return;

            // msg.what codes: 1 updates the lot time and restarts the per-minute tick, 2 updates
            // the lot time and the time slots, 3 advances the booking flow, 4 refreshes the hourly
            // status, and 5 does the same plus checks the load warning.
            if (msg.what == 1) {
                tv_bookinglottime2.setText(String.valueOf(sabm.getBookingLotTime()));
                perMinuteRefreshHandler.sendEmptyMessage(0);
            }
            else
            if (msg.what == 2) {
                tv_bookinglottime2.setText(String.valueOf(sabm.getBookingLotTime()));
                refreshTimeSlot();
            }
            else
            if (msg.what == 3) {
                next();
            }
            else
            if (msg.what == 4) {
                refreshHourlyStatus();
            }
            else
            if (msg.what == 5) {
                refreshHourlyStatus();
                // This applies only to a new order on step 2, where the user picks a time and may
                // need to be warned about a busy slot.
                if (sabm.isNewOrder() && eOpMode==EOpMode.NEWBOOKINGSTEP2) { //新預約單，須在點選時間的同時，觀察預訂單量，如果訂單量蠻大的，就嚴重警告一下，叫他再確認有接受大量訂單處理的能力
                    Calendar calWho = sabm.getDueDate() ;
                    int value = -1 ;
                    if (calWho != null) {
                        // perhour is the number of slots per hour and must divide 60 without
                        // remainder. A value of 0 throws ArithmeticException here. With perhour =
                        // 4, each slot is 15 minutes, so 13:40 maps to slot 13*4 + 40/15 = 52 + 2
                        // = 54.
                        int iEachHourDiv = 60 / perhour;
                        value = calWho.get(Calendar.HOUR_OF_DAY) * perhour + calWho.get(Calendar.MINUTE) / iEachHourDiv;
                    }
                    // A missing due date (value stays -1) or a slot past the end of the array
                    // counts as 0 orders, so no warning dialog is shown.
                    int iOrders = (value>-1 && value<iHWeightedOrder.arInteger.length ? iHWeightedOrder.arInteger[value]: 0) ;
                    // The warning appears only when the slot's weighted order count is strictly
                    // greater than the configured limit. A count equal to the limit passes
                    // silently.
                    if (iOrders > myInfo.iConfigNewBookingShowLimitOrderDialog) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder() ;
                        ssb.append("計畫開單的時間點，是全場壓力較高的時段！\n\n建議另選其他時點進行開單。\n\n目前設定的組數是： ").append(String.valueOf(myInfo.iConfigNewBookingShowLimitOrderDialog)).append(" 組") ;
                        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, ssb.length(), 0);
                        new StoreManagerSelectDialog(context, getString(R.string.warning), ssb, "關閉", true, null).show();
                    }
                }
            }
            else {
                // Any other code triggers the refresh focus listener with a null view, so that
                // listener must accept a null view.
                ofcl_for_refresh.onFocusChange(null, false);
            }
        }
    }

    private class PerMinuteRefreshHandler extends Handler {
        public PerMinuteRefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Pending ticks are dropped first so each message leaves exactly one delayed tick
            // queued. Extra sends therefore cannot stack into several minute loops.
            removeCallbacksAndMessages(null);
            if (context.isFinishing() || context.isDestroyed())
                return;

            if (sabm != null) {
                storeAppSeatManagement.setReferenceDate(sabm.getDueDate(), dataEngine.mStoreAppCustomInfo);
            }

            // This re-arms itself every 60 seconds until the activity is finishing or destroyed.
            sendEmptyMessageDelayed(0, 60000L);
        }
    }

    private class RefreshOnlineStatusHandler extends Handler {

        int iDelayCounter = 10 ;

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A queued tick means the 3-second loop is already running. An extra trigger is
            // ignored so only one loop polls.
            if (hasMessages(0))
                return ;

            if (context.isFinishing() || context.isDestroyed())
                return;

            int iOnlineStatus ;
            int iQueuedOrders = StoreAppDBUtils.queryUnsentOrders();
            if (!StoreAppUtils.NetWorkStatus(context)) {
                iOnlineStatus = 0 ;
                // With the network down, the bar turns gray at once. The counter is set to 10, so
                // once the network returns it stays gray until a check sees SIP registered.
                iDelayCounter = 10 ;
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "NetWorkStatus=false, show gray.");
                }
            }
            else {
                // A registered check resets the counter. Each unregistered check adds one, so
                // about 10 checks (about 30 s at 3 s each) must fail before the bar turns gray.
                // Short registration gaps do not change the colour.
                if (StoreAppOrderProcessEngine.isSipRegistered()) {
                    iDelayCounter = 0 ;
                }
                else {
                    iDelayCounter ++ ;
                }

                if (iDelayCounter < 10) {
                    // 1 means online with nothing queued, 2 means online with unsent orders still
                    // queued locally, and 0 means offline.
                    iOnlineStatus = iQueuedOrders==0 ? 1 : 2;
                }
                else {
                    iOnlineStatus = 0 ;
                }
            }

            if (iOnlineStatus==1) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                navigationbar2.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
            }
            else if (iOnlineStatus==2) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                navigationbar2.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
            }
            else {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                navigationbar2.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            }

            sendEmptyMessageDelayed(0, 3000L);
        }
    }


    private class ResetSlideHandler extends Handler {
        public ResetSlideHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing pending messages means only the latest reset runs. It releases the
            // bIsRunningNext guard and rewinds the slider to its start.
            removeCallbacksAndMessages(null);
            if (context.isFinishing() || context.isDestroyed())
                return;

            bIsRunningNext = false ;
            if (msg.obj instanceof MotionLayout) {
                ((MotionLayout)msg.obj).setProgress(0.0F);
            }
        }
    }

    private class OrderChangeHandler extends Handler {
        public OrderChangeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed())
                return;

            // msg.what must be a valid EnumProcessMessages ordinal. Any other value throws
            // ArrayIndexOutOfBoundsException.
            EnumProcessMessages epm = EnumProcessMessages.values()[msg.what];
            switch (epm) {
                case ORDERCOLUMNS_CHANGED:
                    // This acts as a debounce. If another ORDERCOLUMNS_CHANGED is already queued,
                    // this one is skipped and the later one does the refresh.
                    if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal())) {
                        //adapter部分一律延時一下再refresh
                    }
                    else {
                        refreshUI();
                    }
                    break;
            }
        }
    }

    private class RefreshUserNamePhoneHandler extends Handler {
        public RefreshUserNamePhoneHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Earlier queued refreshes are dropped because one refresh covers them all.
            removeCallbacksAndMessages(null);
            if (cellHolder !=null) {
                cellHolder.RefreshUserNameAndPhone(context);
            }
            refreshStatusBar();
        }
    }

    private class GetTimeVsPeopleHandler extends Handler {
        public GetTimeVsPeopleHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed())
                return;

            EnumProcessMessages epm = EnumProcessMessages.values()[msg.what];
            switch (epm) {
                case LOAD_DONE:
                    // The running flag is cleared only when the result is a list. Every case
                    // except LOADING_DATA closes the progress dialog, even without data.
                    if (msg.obj instanceof ArrayList) {
                        // This is an unchecked cast. The sender must post an ArrayList of
                        // BkTimeVsPreservedSeats.
                        alBkTimeVsPreservedSeats = (ArrayList<BkTimeVsPreservedSeats>) msg.obj;

                        if (hourSlotModel!=null) {
                            hourSlotModel.refreshUI(alBkTimeVsPreservedSeats);
                        }
                        // hourSlotModel may be null, but timeSlotModel is assumed to exist
                        // whenever this result arrives.
                        timeSlotModel.refreshUI(alBkTimeVsPreservedSeats);
                        if (cellHolder !=null) {
                            cellHolder.RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo);
                        }
                        refreshHourlyStatus();
                        bRunningGetBkTimeVsPreservedSeats = false;
                    }
                    AmstUtils.CloseProgressDialog();
                    break ;
                case LOADING_DATA:
                    break ;
                default:
                    AmstUtils.CloseProgressDialog();
                    break ;
            }
        }
    }
    public class UserMainRecyclerAdapter extends RecyclerView.Adapter<UserMainViewHolder> {
        String strSelectedEmail = "" ;

        private LinkedHashSet<String> lhsUserMain = new LinkedHashSet<>() ;

        Drawable dOk ;

        @Override
        public UserMainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_cell_usermain, parent, false);
            return new UserMainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserMainViewHolder holder, int position) {
            holder.tv_contact.setText("");
            holder.tv_contact.setVisibility(View.VISIBLE);

            String strSelected = "" ;
            int iIterator=0 ;
            // A LinkedHashSet has no index, so the item is found by walking in insertion order.
            // Each bind costs O(n), and an out-of-range position shows an empty string.
            for (String strTemp : lhsUserMain) {
                if (iIterator==position) {
                    strSelected = strTemp ;
                    break;
                }
                iIterator++ ;
            }

            holder.tv_contact.setText(strSelected);
            holder.ll_root.setTag(strSelected);
            holder.ll_root.setOnClickListener(ocl);
            if (strSelectedEmail.equalsIgnoreCase(strSelected)) {
                holder.tv_selected.setVisibility(View.VISIBLE);
            }
            else {
                holder.tv_selected.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return lhsUserMain.size();
        }

        public void changeData(String strSelectedEmail, LinkedHashSet<String> lhsUserMain) {
            // A null email is normalised to "" so the equalsIgnoreCase check during bind never
            // sees null.
            this.strSelectedEmail = strSelectedEmail == null ? "" : strSelectedEmail;
            this.lhsUserMain.clear();
            // The entries are copied into this adapter's own set, and insertion order gives the
            // row order.
            this.lhsUserMain.addAll(lhsUserMain);

            notifyDataSetChanged();
        }

        private View.OnClickListener ocl;
        public void setOnClickListener(View.OnClickListener ocl) {
            this.ocl = ocl;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

    }

    public class UserMainViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        TextView tv_selected ;
        TextView tv_contact;

        public UserMainViewHolder(ViewGroup itemView) {
            super(itemView);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_selected = itemView.findViewById(R.id.tv_selected);
            tv_contact = itemView.findViewById(R.id.tv_contact);
        }
    }

    private class MySeatManagementHandler extends SeatManagementHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what must be a valid EnumCommands ordinal.
            EnumCommands ec = EnumCommands.values()[msg.what];
            switch (ec) {
                case LOAD_DONE:
                    //座位資料載入完成，重新計算各時段的狀態
                    new TaskRunner().executeAsync(new BookingStatusTimeSlotTask(context, sabm, getTimeVsPeopleHandler));
                    break;
            }
        }

    }

    private class BIFBookingResultHandler extends StoreAppBookingModelHandler {

        public BIFBookingResultHandler(Activity context) {
            super(context);
        }

        private HintDialogEvent JudgeBackToBookingDoneOrBookingList() {
            // Grand mode always returns to the simple list. Otherwise, the done page is skipped
            // only when the config says YES.
            if (sabm.isGrandMode())
                return hde_toBookingListSimpleFragment ;
            else if (myInfo.eConfigSkipDonePage==EnumYesNo.YES)
                return hde_tobookinglist;
            else
                return hde_toBookingListSimpleFragment;
        }

    }

    private HintDialogEvent hde_tobookinglist, hde_toBookingListSimpleFragment ;

    private StoreAppSeatManagement storeAppSeatManagement ;
    private StoreAppCustomInfoProcessEngine dataEngine ;
    StoreAppGeneralUserInfo myInfo ;
    IntHolder iHWeightedOrder ;
    int perhour ;

    private void next() {
        switch (eOpMode) {
            case NEWBOOKINGSTEP1: {
                //第一步：選日期，如果還沒選時間，就不往下走
                if (!hourSlotModel.isSelected())  {
                    if (eOpMode!=EOpMode.NEWBOOKINGSTEP1 && isAdded())
                        new StoreManagerSelectDialog(context, getString(R.string.pleaseselecttimeslot), getString(R.string.ok), false, null).show() ;
                    break ;
                }
                // The weekday rule for the due date can override the lot time. It is written only
                // when it differs from the store default, and a day with no matching rule keeps
                // the current value.
                WorkdayFilter wf = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
                if (wf!=null) {
                    int iBookingLotTime = wf.getStandardDurationMinutes();
                    if (iBookingLotTime != storeAppSeatManagement.getStoreDefaultBookingLotTime()) {
                        sabm.setBookingLotTime(iBookingLotTime);
                    }
                }
                // The model is handed over through a static slot before the same fragment is
                // started again with the next step's ordinal. The new instance reads it from
                // there.
                StoreAppBookingModel.setCarriedModel(sabm);
                Intent intentOuterActivity = new Intent(context, StoreAppFragmentActivity.class);
                intentOuterActivity.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                intentOuterActivity.putExtra(EOpMode.class.getName(), EOpMode.NEWBOOKINGSTEP2.ordinal())  ;
                context.startActivity(intentOuterActivity);
                break ;
            }
            case NEWBOOKINGSTEP2: {
                // Step 2 cannot advance until a time slot has been picked.
                if (timeSlotModel.getLastSelectedBkTimeVsPreservedSeats()==null) {
                    if (isAdded())
                        new StoreManagerSelectDialog(context, getString(R.string.pleaseselecttimeslot), getString(R.string.ok), false, null).show() ;
                    break ;
                }
                StoreAppBookingModel.setCarriedModel(sabm);
                Intent intentOuterActivity = new Intent(context, StoreAppFragmentActivity.class);
                intentOuterActivity.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                intentOuterActivity.putExtra(EOpMode.class.getName(), EOpMode.NEWBOOKINGSTEP3.ordinal())  ;
                context.startActivity(intentOuterActivity);
                break ;
            }
            case NEWBOOKINGSTEP3:
                // The form fields are copied into the model before validation. The order is sent
                // only when the user info passes the test.
                setOrderdata(true);
                if (sabm.TestInputedUserInfo()) {
                    sabm.ProcessSendOrder();
                }
                break ;
            default:
                // The editing mode saves an update only when the booking is editable. Otherwise,
                // next() does nothing.
                if (bEditable) {
                    setOrderdata(true);
                    sabm.ProcessUpdateOrder();
                }
                break ;
        }
    }

}
