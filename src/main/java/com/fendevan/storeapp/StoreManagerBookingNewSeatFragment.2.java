package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.handlers.TableListExpandableListViewScrollHandler;
import com.fendevan.storeapp.view.InterceptTouchEXLV;
import java.util.Calendar;

/**
 * Booking seat-selection screen. It re-reads the reference time and seat state from the booking
 * model, and shows footers for standby/check-in, table-solution paging and requests. The views are
 * bound once in initUI; refreshUI must not run before that.
 */
public class StoreManagerBookingNewSeatFragment extends Fragment implements View.OnClickListener, Refreshable {
    private static final String TAG = StoreManagerBookingNewSeatFragment.class.getSimpleName();
    private Activity context;
    private StoreAppSeatManagement storeAppSeatManagement;
    private TableSolutionSortingByTime tableSolutionSortingByTime;
    private View contentView = null;

    public enum EOpMode {
        NORMAL,
        NEWBOOKING,
        WALKIN,
        UPDATEORDER,
    }

    private EOpMode eOpMode = EOpMode.NORMAL;
    private MySeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler();
    private RefreshReferenceDateHandler refreshReferenceDateHandler = new RefreshReferenceDateHandler();
    private Calendar cReferenceDate;
    private StoreAppCustomInfoProcessEngine dataEngine;

    private ToNormalStandbyHandler toNormalStandbyHandler = new ToNormalStandbyHandler();
    private DisplayModeParams displayModeParams = new DisplayModeParams();

    private boolean bEnableNavibar = true;
    private String strTitle = "";
    private TableListExpandableListViewScrollHandler tableListExpandableListViewScrollHandler = null;
    private boolean bScheduleMode = false;
    private View vStandbySlideFooter;
    private FrameLayout fl_normalstandby;
    private TextView tv_normalstandby;
    private TextView tv_booking_desc;

    private CheckBox cb_request;
    private View vRequestFooter;
    private TextView tv_request_desc;

    private boolean bDepositFeatureEnabled = false;
    private boolean bForceDisableDepositFeature = false;

    private View vTableSolutionSelectFooter;
    private int iTableSolutionIndex = 0;
    TextView tv_leftbtn;
    TextView tv_rightbtn;

    private DrawerLayout mDrawerLayout;
    private View sm_walkin_drawer;

    /**
     * Only the default branch does work. It posts a delayed refresh, so a burst of calls within
     * 100 ms collapses to one pass per queued message. An Integer payload with
     * SEND_DATA_WITH_OBJECT is accepted and ignored.
     */
    public void refreshUI(EnumUICommand enumUICommand, Object objData) {
        switch (enumUICommand) {
            case SEND_DATA_WITH_OBJECT:
                if (objData instanceof Integer) {
                }
                break;
            default:
                refreshReferenceDateHandler.sendEmptyMessageDelayed(0, 100);
                break;
        }
    }

    /**
     * Resets the standby slider to its start on the main looper. It only resets when no newer
     * message 0 is pending, so back-to-back posts reset once.
     */
    private class ResetSlideHandler extends Handler {
        public ResetSlideHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!hasMessages(0))
                if (ml_standby != null) {
                    ml_standby.setProgress(0);
                }
        }
    }

    private LinearLayout ll_seekbar;
    private TextView tvMinutesLeft;
    private TextView tvMinutesRight;

    private StoreAppBookingModel sabm = null;
    private TextView tv_description;
    private RadioButton rb_tab0;
    private RadioButton rb_tab1;
    private RadioButton rb_tab2;
    private RadioButton rb_tab3;
    private ProgressBar pb_emptytable;
    private InterceptTouchEXLV exlv;
    private TextView tv_left_function;
    private TextView tv_right_function;
    private TextView tv_btn1;
    private TextView tv_btn2;
    private TextView tv_btn3;
    private RelativeLayout rl_btn3;
    private RelativeLayout navigationbar2;
    private TextView nv_title2;
    private StoreManagerWalkinDrawerModel walkinModel;

    private MotionLayout ml_standby;

    private void initUI() {
        // navigation bar
        navigationbar2 = (RelativeLayout) contentView.findViewById(R.id.navigationbar2);
        if (bEnableNavibar) navigationbar2.setVisibility(View.VISIBLE);
        else navigationbar2.setVisibility(View.GONE);
        nv_title2 = (TextView) navigationbar2.findViewById(R.id.nv_title2);
        nv_title2.setText("");
        tv_left_function = (TextView) navigationbar2.findViewById(R.id.tv_left_function);
        tv_left_function.setVisibility(View.VISIBLE);
        tv_left_function.setBackground(null);
        tv_description = (TextView) contentView.findViewById(R.id.tv_description);
        tv_description.setOnClickListener(this);

        rb_tab0 = (RadioButton) contentView.findViewById(R.id.rb_tab0);
        rb_tab0.setOnClickListener(this);
        rb_tab1 = (RadioButton) contentView.findViewById(R.id.rb_tab1);
        rb_tab1.setOnClickListener(this);
        rb_tab2 = (RadioButton) contentView.findViewById(R.id.rb_tab2);
        rb_tab2.setOnClickListener(this);
        rb_tab3 = (RadioButton) contentView.findViewById(R.id.rb_tab3);
        rb_tab3.setOnClickListener(this);

        ll_seekbar = (LinearLayout) contentView.findViewById(R.id.ll_seekbar);
        tvMinutesLeft = (TextView) contentView.findViewById(R.id.tvMinutesLeft);
        tvMinutesRight = (TextView) contentView.findViewById(R.id.tvMinutesRight);
        pb_emptytable = (ProgressBar) contentView.findViewById(R.id.pb_emptytable);
        ll_seekbar.setVisibility(View.GONE);
        // The hint spans one and two booking lots, using the longer of the order's lot time and
        // the store default. For example, a 30 and 45 minute pair gives "45 … 90".
        int iLeftRight = Math.max(storeAppSeatManagement.getBookingLotTime(), storeAppSeatManagement.getStoreDefaultBookingLotTime());
        StringBuilder sb = new StringBuilder();
        sb.append("後續 ").append(iLeftRight).append(" 分鐘後 ～");
        tvMinutesLeft.setText(sb.toString());
        sb = new StringBuilder();
        sb.append("～ ").append(iLeftRight * 2).append(" 分鐘內");
        tvMinutesRight.setText(sb.toString());
        // The empty-table indicator works on a fixed scale of six steps.
        pb_emptytable.setMax(6);

        exlv = (InterceptTouchEXLV) contentView.findViewById(R.id.exlv);
        exlv.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_matchingviewbg));
        tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
        tv_btn1.setOnClickListener(this);
        tv_right_function = (TextView) contentView.findViewById(R.id.tv_right_function);
        tv_right_function.setOnClickListener(this);

        tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
        tv_btn2.setOnClickListener(this);
        tv_btn2.setEnabled(false);
        tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.white));
        rl_btn3 = (RelativeLayout) contentView.findViewById(R.id.rl_btn3);
        tv_btn3 = (TextView) contentView.findViewById(R.id.tv_btn3);
        tv_btn3.setOnClickListener(this);
        tv_btn3.setEnabled(false);
        // The forced-off flag overrides the deposit feature, so the deposit button stays hidden
        // whatever the feature flag says. refreshUI repeats this check.
        if (bForceDisableDepositFeature) bDepositFeatureEnabled = false;
        if (bDepositFeatureEnabled)
            rl_btn3.setVisibility(View.VISIBLE);
        else
            rl_btn3.setVisibility(View.GONE);

        // The right-hand function is shown only for walk-in. INVISIBLE rather than GONE keeps the
        // navigation bar layout stable.
        if (eOpMode == EOpMode.WALKIN) {
            tv_right_function.setVisibility(View.VISIBLE);
        } else {
            tv_right_function.setVisibility(View.INVISIBLE);
        }

        tv_btn1.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.a50white)));
        tv_btn1.setText(context.getString(R.string.sb_back_s));

        mDrawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);

        mDrawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Opening the drawer drops any table marks and confirmed-warning orders
                        // picked on this screen. The slider is reset after a short delay so the
                        // opening animation is not disturbed.
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        if (walkinModel != null && mDrawerLayout.isDrawerOpen(sm_walkin_drawer)) walkinModel.refreshUI();
                        storeAppSeatManagement.clearTableMarks();
                        sabm.ilhmConfirmedWarningOrders.clear();
                        new ResetSlideHandler().sendEmptyMessageDelayed(0, 200);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // While table solutions exist, the drawer stays locked closed so the
                        // pending choice is not left. With no solutions, it is unlocked only when
                        // no display mode string is set.
                        if (storeAppSeatManagement.alTableSolutionSortingByTime.size() > 0)
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        else if (displayModeParams.strDisplayMode.length() == 0)
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        else
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        // The seat-management callbacks are taken back from the drawer. The
                        // current solution is cleared, so the screen returns to free choice.
                        storeAppSeatManagement.setHandler(mySeatManagementHandler);
                        setSolution(null);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                });
        sm_walkin_drawer = contentView.findViewById(R.id.sm_walkin_drawer);
        // The swipe edge for opening the drawer is one fifth of the screen width.
        int drawerWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        AmstUtils.setDrawerEdgeSize(mDrawerLayout, drawerWidth);
        // walkinModel must already be assigned, and sabm set, before initUI runs; otherwise this
        // call and the drawer callbacks fail.
        walkinModel.init(this, mDrawerLayout, sm_walkin_drawer, sabm, mySeatManagementHandler);

        exlv.setGestureDetector(new GestureDetector(context, new RightSlideAdd15MinGestureListener()));
        tableListExpandableListViewScrollHandler = new TableListExpandableListViewScrollHandler(exlv);

        vStandbySlideFooter = View.inflate(context, R.layout.sm_seatstatuswalkinfooter, null);
        ml_standby = (MotionLayout) vStandbySlideFooter.findViewById(R.id.ml_standby);
        tv_booking_desc = (TextView) vStandbySlideFooter.findViewById(R.id.tv_booking_desc);
        fl_normalstandby = (FrameLayout) vStandbySlideFooter.findViewById(R.id.fl_normalstandby);
        tv_normalstandby = (TextView) vStandbySlideFooter.findViewById(R.id.tv_normalstandby);
        tv_booking_desc.setText("");
        vTableSolutionSelectFooter = View.inflate(context, R.layout.sm_tablesolutionswitchfooter, null);
        tv_leftbtn = (TextView) vTableSolutionSelectFooter.findViewById(R.id.tv_leftbtn);
        tv_rightbtn = (TextView) vTableSolutionSelectFooter.findViewById(R.id.tv_rightbtn);
        tv_leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the solutions and stops at the first one.
                if (iTableSolutionIndex > 0) {
                    iTableSolutionIndex--;
                    setSolution(storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex));
                }
            }
        });
        tv_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward and stops at the last solution. If the list has shrunk below the
                // saved index, the index is pulled back to the last valid entry. setSolution is
                // called only when the index actually changed. With an empty list the index
                // becomes -1 and nothing is selected.
                int iTempIndex = iTableSolutionIndex;
                if (iTableSolutionIndex < storeAppSeatManagement.alTableSolutionSortingByTime.size() - 1) {
                    iTableSolutionIndex++;
                } else {
                    if (iTableSolutionIndex >= storeAppSeatManagement.alTableSolutionSortingByTime.size()) {
                        iTableSolutionIndex = storeAppSeatManagement.alTableSolutionSortingByTime.size() - 1;
                    }
                }
                if (iTableSolutionIndex != iTempIndex)
                    setSolution(storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex));
            }
        });
        vRequestFooter = View.inflate(context, R.layout.sm_newseat_requestfooter, null);
        cb_request = vRequestFooter.findViewById(R.id.cb_request);
        tv_request_desc = (TextView) vRequestFooter.findViewById(R.id.tv_request_desc);
    }

    private void refreshUI() {
        if (!isAdded()) return;
        if (bForceDisableDepositFeature) bDepositFeatureEnabled = false;
        if (bDepositFeatureEnabled) rl_btn3.setVisibility(View.VISIBLE);
        else rl_btn3.setVisibility(View.GONE);
        Calendar cRightNow = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
        // When the reference time is in the past or less than a minute ahead, it snaps to the
        // current server-corrected minute with seconds and milliseconds zeroed, and schedule mode
        // ends. A reference time further ahead is kept as a scheduled booking.
        if (cReferenceDate.getTimeInMillis() - cRightNow.getTimeInMillis() <= 60000) {
            cReferenceDate = (Calendar) cRightNow.clone();
            cReferenceDate.set(Calendar.SECOND, cReferenceDate.getActualMinimum(Calendar.SECOND));
            cReferenceDate.set(Calendar.MILLISECOND, cReferenceDate.getActualMinimum(Calendar.MILLISECOND));
            long lReferenceTimeInMilis = cReferenceDate.getTimeInMillis();
            bScheduleMode = false;
        }
        // While the walk-in drawer is open, the drawer owns the seat-management handler, so it is
        // not taken back here.
        if (!mDrawerLayout.isDrawerOpen(sm_walkin_drawer))
            storeAppSeatManagement.setHandler(mySeatManagementHandler);

        storeAppSeatManagement.setReferenceDate(cReferenceDate, dataEngine.mStoreAppCustomInfo);
        tv_left_function.setText(StoreAppUtils.formattedEricStyleDate(cReferenceDate));
        // New orders, any non-normal mode, and orders already marked waiting get the standby
        // action. Only an existing order in normal mode that is not yet waiting gets check-in.
        // Check-in stamps the device time into isWait and sends the update.
        if (sabm.isNewOrder() || eOpMode != EOpMode.NORMAL || sabm.getOrder().isWait != 0l) {
            tv_normalstandby.setText(context.getString(R.string.smbnsf_standby_btn_title));
            tv_normalstandby.setOnClickListener(v -> toNormalStandbyHandler.sendEmptyMessage(0));
        } else {
            tv_normalstandby.setText(context.getString(R.string.smblf_checkin));
            tv_normalstandby.setOnClickListener(v -> {
                sabm.getOrder().isWait = Calendar.getInstance().getTimeInMillis();
                sabm.ProcessUpdateOrder(true);
            });
        }
        if (BuildConfigWrapper.inDebug())
            Log.d(TAG, "refreshUI cReferenceDate=" + StoreAppUtils.getISOUTCString(cReferenceDate));
        // Seat status is recomputed off the UI thread after the reference date has been applied.
        new TaskRunner().executeAsync(new UpdatebookingSeatStatusTask());
    }

    /**
     * The navigation title shows the seats still missing in yellow, then the party size, arrival
     * time and main contact. A selected table solution's head count replaces the order's.
     */
    private void refreshTitle() {
        int iTotalPeople = sabm.getTotalPeople();
        int iChoosed = storeAppSeatManagement.calcChoosedSeats();
        SpannableStringBuilder sbTitle = new SpannableStringBuilder();
        if (tableSolutionSortingByTime != null) iTotalPeople = tableSolutionSortingByTime.iTotalPeople;
        // A fixed title set earlier is shown first, but the composed text below replaces it.
        if (strTitle.length() > 0) nv_title2.setText(strTitle);
        // For example, 5 people with 3 seats chosen gives "少" followed by the circled number for
        // 2. Nothing is added once enough seats are chosen.
        if (iChoosed < iTotalPeople) {
            int iStart = sbTitle.length();
            String strBooking = new StringBuilder()
                    .append("少")
                    .append(getUnicodeCircleNumber(iTotalPeople - iChoosed))
                    .toString();
            sbTitle.append(strBooking);
            sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), iStart, iStart + strBooking.length(), 0);
        }
        sbTitle.append(" ").append(String.valueOf(iTotalPeople)).append(" ").append(getString(R.string.people_unit)).append(" /")
                .append(" ").append(StoreAppUtils.formattedEricStyleDate(sabm.getOrder().getAcceptedDateTime(), cReferenceDate, false, false)).append(" 到").append(" /")
                .append(" ").append(AmstUtils.getOrderMainContactNameAndTitle(context, sabm.getOrder()));
        if (sbTitle.length() > 0)
            nv_title2.setText(sbTitle);
    }
}
