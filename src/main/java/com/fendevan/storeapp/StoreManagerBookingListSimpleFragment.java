/*
 * Shows a read-only, expandable list of specific store orders, whose ids arrive as a
 * comma-separated fragment argument and are queried straight from the order table. onCreate reads
 * the arguments and builds the helpers, onCreateView inflates the layout once and calls initUI,
 * and refreshUI runs the query and feeds the rows to one of two adapters chosen by the operating
 * mode. While resumed, a content observer on the order table re-runs refreshUI through
 * RefreshUIHandler, one main-thread loop recolours the navigation bar by connection state every 3
 * seconds, and another refreshes the visible group headers every 10 seconds; onPause stops all
 * three. In grand mode, when exactly one order matches, a dialog for that order is shown after
 * each refresh.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.BookingListExpandableAdapter;
import com.fendevan.storeapp.adapters.BookingPaymentExpandableAdapter;
import com.fendevan.storeapp.adapters.EmptyExpandableListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.GeneralImageRecycleListener;
import com.fendevan.storeapp.view.InterceptTouchEXLV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Back presses come in through fragmentOnBackPressed, view clicks through onClick, and data-change
 * refreshes through the Refreshable refreshUI methods called by RefreshUIHandler.
 */
public class StoreManagerBookingListSimpleFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener, Refreshable {

    /**
     * Argument key for the order ids as one comma-separated string; for example "A1,B2" yields two
     * ids, and each one becomes one bound "?" in refreshUI's IN clause.
     */
    public static final String ARORDERS = "arorders";
    public static final String TITLE = "title";
    private static final String TAG = StoreManagerBookingListSimpleFragment.class.getSimpleName();
    /**
     * Argument key; when true, the left navigation button opens the main activity instead of
     * finishing, and the value is also copied to the host activity's forceBackToList.
     */
    public static final String BACKTOMAINVIEW = "backtomainview";
    /**
     * Argument key; when true, refreshUI captures the single matching order and schedules the
     * grand-order dialog for it.
     */
    public static final String GRANDMODE = "grandmode";
    /**
     * This key and the next three carry counts that are only forwarded, unchanged, to the
     * grand-order dialog's setStatus.
     */
    public static final String NOTABLEASSIGNEDACCEPTINGORDERS = "notableassignedacceptingorders";
    public static final String CANTAUTOSOLUTIONBOOKINGORDERS = "cantautosolutionbookingorders";
    public static final String FORCEDONETABLES = "forcedonetables";
    public static final String FORCEDONESEATS = "forcedoneseats";
    public static final String SHOWLISTHEADER = "showlistheader";
    public static final String SHOWCANCELEDORDER = "showcanceledorder";

    /**
     * Passed in the arguments as an ordinal under this enum's class name; PAYMENTINFO changes the
     * title, the footer text and the adapter that refreshUI uses.
     */
    public enum EOpMode {
        NORMAL,
        PAYMENTINFO
    }

    private View contentView;
    private Activity context;
    private ContentResolver resolver;
    private TextView nv_title;
    private TextView nv_left_function;
    private TextView tv_backhome;
    private FrameLayout fl_nv_left_function;
    private InterceptTouchEXLV exlv;
    private FrameLayout fl_decoration;
    private LinearLayout ll_bottom;
    private RelativeLayout rl_header_search;
    private ConstraintLayout cl_empty;
    private RelativeLayout navigationbar;
    private View spaceFooterView;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private RefreshUIHandler refreshUIHandler;
    private DBContentObserver orderTableContentObserver;
    private GeneralImageRecycleListener generalImageRecycleListener;
    private StoreAppFragmentActivity myContext;
    private String strTitle = "";
    /**
     * Set for the length of one onClick call so that a second tap arriving meanwhile returns at
     * once.
     */
    private Boolean bRunningLastclick = false;
    private StoreManagerGrandOrderDialog storeManagerGrandOrderDialog;
    private BlinkHandler blinkHandler;
    // input parameters
    private EnumBookingStateFilter eFilter = EnumBookingStateFilter.NONE;
    private EOpMode eOpMode = EOpMode.NORMAL;
    /**
     * Delay in milliseconds between BlinkHandler passes over the visible group headers.
     */
    private int iFlipInterval = 10 * 1000; // 10秒
    private boolean bEnableNaviBar = true;
    private boolean bShowListHeader = true;
    private boolean bShowCanceledOrder = false;
    private boolean bBackToMainView = false;
    private boolean bGrandMode = false;
    private int iNoTableAssignedAcceptingOrders = 0;
    private int iCantAutoSolutionBookingOrders = 0;
    private int iForceDoneTables = 0;
    private int iForceDoneSeats = 0;
    /**
     * Order ids parsed from ARORDERS; their order only fixes the order of the bound parameters,
     * because display order comes from the SQL ORDER BY.
     */
    private ArrayList<String> alOrders = new ArrayList<String>();

    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
    private MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
    /**
     * Set by refreshUI only in grand mode when the query returns exactly one row, otherwise reset
     * to null; ShowGrandModeDialogHandler reads it later.
     */
    StoreAppOrder grandOrder = null;

    /**
     * Infers scroll direction by comparing an approximate scrolled distance between successive
     * onScroll calls.
     */
    private class MyOnScrollListener implements AbsListView.OnScrollListener {
        public int getDirection() {
            return direction;
        }

        private int direction = 0; // 0: 往上
        private int previousDistanceFromFirstCellToTop;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (exlv.getChildCount() > 0) {
                View firstCell = exlv.getChildAt(0);
                // Approximates the scrolled distance by assuming every row is as tall as the first
                // visible one; for example, position 3, row height 100 and top -40 give 3*100+40 =
                // 340.
                int currentDistanceFromFirstCellToTop = exlv.getFirstVisiblePosition() * firstCell.getHeight() - firstCell.getTop();
                // A smaller distance than last time means the content moved back toward the top,
                // so direction becomes 1; an equal distance leaves direction unchanged.
                if (currentDistanceFromFirstCellToTop < previousDistanceFromFirstCellToTop) { // 向下
                    this.direction = 1;
                } else if (currentDistanceFromFirstCellToTop > previousDistanceFromFirstCellToTop) { // 往上
                    this.direction = 0;
                }
                this.previousDistanceFromFirstCellToTop = currentDistanceFromFirstCellToTop;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    // 每3秒更新連線狀態顏色
    private class RefreshOnlineStatusHandler extends Handler {
        /**
         * Starts at 10, so with the network up the bar stays gray until SIP registration has been
         * seen at least once.
         */
        int iDelayCounter = 10;

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any queued tick, so that extra sendEmptyMessage calls from onResume never
            // leave two loops running.
            removeCallbacksAndMessages(null);

            // Stops the loop without rescheduling once the activity is going away.
            if (context.isFinishing() || context.isDestroyed()) {
                return;
            }

            int iColorResourceId;
            int iStatus = 0;
            // The number of unsent orders picks between the two "online" colours.
            int iRowCount = StoreAppDBUtils.queryUnsentOrders();

            // No network always shows gray and resets the counter to 10, so the next reconnection
            // again needs a confirmed SIP registration.
            if (!StoreAppUtils.NetWorkStatus(context)) {
                iStatus = 0;
                iDelayCounter = 10;
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "NetWorkStatus=false, show gray.");
                }
            } else {
                // A registered check resets the counter to 0 and each unregistered check adds one;
                // for example, from 0, nine unregistered ticks (about 27 seconds) still count as
                // online, and the tenth reaches 10 and turns the bar gray.
                boolean bSipRegisted = StoreAppOrderProcessEngine.isSipRegistered();
                if (bSipRegisted) {
                    iDelayCounter = 0;
                } else {
                    iDelayCounter++;
                }
                if (iDelayCounter < 10) {
                    if (iRowCount == 0) {
                        iStatus = 1;
                    } else {
                        iStatus = 2;
                    }
                }
            }
            // Status 1 means online with nothing unsent, 2 means online with unsent orders, and 0
            // means offline or unregistered; the bar and the decoration strip always get the same
            // colour.
            if (iStatus == 1) { // color1
                iColorResourceId = R.color.sm_maincolor;
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, iColorResourceId));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, iColorResourceId));
            } else if (iStatus == 2) { // color4
                iColorResourceId = R.color.sm_maincolor4;
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, iColorResourceId));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, iColorResourceId));
            } else {
                iColorResourceId = R.color.gray;
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, iColorResourceId));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, iColorResourceId));
            }
            // Reschedules itself every 3000 ms until onPause removes the pending message.
            sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Defers the grand-order dialog to a later main-thread message, so it opens after refreshUI
     * has finished updating the list.
     */
    private class ShowGrandModeDialogHandler extends Handler {
        public ShowGrandModeDialogHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Checked when the message is handled, because a later refreshUI may have reset
            // grandOrder to null in the meantime.
            if (grandOrder == null) {
                return;
            }
            // Created once and reused, so repeated refreshes update the same dialog with the
            // latest order and counts.
            if (storeManagerGrandOrderDialog == null) {
                storeManagerGrandOrderDialog = new StoreManagerGrandOrderDialog(context);
            }
            storeManagerGrandOrderDialog.setOrder(grandOrder);
            storeManagerGrandOrderDialog.setStatus(iNoTableAssignedAcceptingOrders, iCantAutoSolutionBookingOrders, iForceDoneTables, iForceDoneSeats);
            storeManagerGrandOrderDialog.show();
        }
    }

    /**
     * Caches the activity and its content resolver, wires the content observer to
     * RefreshUIHandler, and copies every argument into fields before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        if (context instanceof StoreAppFragmentActivity) {
            myContext = (StoreAppFragmentActivity) context;
        }
        resolver = context.getContentResolver();

        refreshUIHandler = new RefreshUIHandler(this);
        orderTableContentObserver = new DBContentObserver(refreshUIHandler);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        generalImageRecycleListener = new GeneralImageRecycleListener(dataEngine);
        blinkHandler = new BlinkHandler();

        Bundle bundle = getArguments();
        if (bundle != null) {
            strTitle = bundle.getString(TITLE, "");
            // Enums are stored as ordinals; a missing key gives 0, the first constant, and the
            // stored int must be a valid ordinal for values().
            eFilter = EnumBookingStateFilter.values()[bundle.getInt(EnumBookingStateFilter.class.getName(), 0)];
            eOpMode = EOpMode.values()[bundle.getInt(EOpMode.class.getName(), 0)];
            bShowListHeader = bundle.getBoolean(SHOWLISTHEADER, true);
            bShowCanceledOrder = bundle.getBoolean(SHOWCANCELEDORDER, false);
            bBackToMainView = bundle.getBoolean(BACKTOMAINVIEW, false);
            bGrandMode = bundle.getBoolean(GRANDMODE, false);
            iNoTableAssignedAcceptingOrders = bundle.getInt(NOTABLEASSIGNEDACCEPTINGORDERS, 0);
            iCantAutoSolutionBookingOrders = bundle.getInt(CANTAUTOSOLUTIONBOOKINGORDERS, 0);
            iForceDoneTables = bundle.getInt(FORCEDONETABLES, 0);
            iForceDoneSeats = bundle.getInt(FORCEDONESEATS, 0);
            if (myContext != null) {
                myContext.forceBackToList = bBackToMainView; // 設定用戶如果到details，返回按鈕要不要回到此畫面
            }

            // 轉化ArrayList
            alOrders.clear();
            String strOrders = bundle.getString(ARORDERS, "");
            // An empty string leaves the list empty; otherwise "A1,B2" splits into "A1" and "B2"
            // with no trimming.
            if (strOrders.length() > 0) {
                alOrders.addAll(Arrays.asList(strOrders.split(",")));
            }
        }
    }

    /**
     * Inflates the layout only once per fragment instance and reuses it on later calls, so the
     * view state built by initUI survives.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is tagged with this fragment, so code holding only the view can find
        // its owner.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_bookinglistfragment, container, false);
            contentView.setTag(this);
            // Without store info the activity is sent home and finished; initUI is skipped, exlv
            // stays null, and refreshUI then returns early.
            if (dataEngine.mStoreAppCustomInfo == null) {
                AmstUtils.ForceReturnToHomeActivity(context);
                context.finish();
            } else {
                initUI();
            }
        } else {
            // 釋放掉contentView之前的parent
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
            }
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Lifecycle start of all live updates: the observer, an immediate refresh, the status loop and
     * the header loop.
     */
    @Override
    public void onResume() {
        super.onResume();

        AmstUtils.close_soft_keyboard(context);
        // The second argument, true, also delivers notifications for URIs below the order table
        // URI.
        resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
        // Forces one refresh right away, so the list is current without waiting for a database
        // change.
        refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        refreshOnlineStatusHandler.sendEmptyMessage(0);
        // The first header refresh runs 100 ms later, after the list has had a chance to lay out.
        blinkHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Clears queued refreshes so none run on a paused fragment; unregistering is wrapped because
     * it may be called when the observer is not registered.
     */
    @Override
    public void onPause() {
        refreshUIHandler.removeCallbacksAndMessages(null); // 很重要
        refreshOnlineStatusHandler.removeCallbacksAndMessages(null);
        try {
            resolver.unregisterContentObserver(orderTableContentObserver);
        } catch (Exception e) {
        }
        blinkHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Releases list images, drops the cached view so the next onCreateView inflates a new one, and
     * resets this filter's modified-order count to 0.
     */
    @Override
    public void onDestroy() {
        clearListView();
        contentView = null;

        StoreAppDBUtils.updateOrderModifiedCount(eFilter, 0);

        super.onDestroy();
    }

    /**
     * Returns true unless popping the back stack reports that nothing was popped; an exception is
     * logged and still returns true.
     */
    @Override
    public boolean fragmentOnBackPressed() {
        boolean bResult = true;
        try {
            // With at most one entry there is nothing to pop, so the left navigation button's
            // click is replayed, which either opens the main activity or finishes.
            if (getParentFragmentManager().getBackStackEntryCount() <= 1) {
                fl_nv_left_function.callOnClick();
            } else {
                bResult = getParentFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent startIntent;

        // 避免重複點擊
        synchronized (bRunningLastclick) {
            // A tap arriving while an earlier one is still being handled is ignored; the flag is
            // cleared again at the end of this method.
            if (bRunningLastclick) {
                return;
            }
            bRunningLastclick = true;
        }

        if (id == R.id.fl_nv_left_function) {
            if (bBackToMainView) {
                startIntent = new Intent(context, MyApplication.MainActivityClass);
                // CLEAR_TOP with SINGLE_TOP brings back an existing main activity instance and
                // removes the activities above it instead of stacking a new copy.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(startIntent);
            } else {
                context.finish();
            }
        } else if (id == R.id.tv_backhome) {
            startIntent = new Intent(context, MyApplication.MainActivityClass);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(startIntent);
        } else if (id == R.id.iv_delete) {
            // The delete icon only reruns the query through RefreshUIHandler.
            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        }

        // 避免重複點擊
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * Looks up and configures the views once per inflated layout; every view not used by this
     * read-only list is hidden.
     */
    private void initUI() {
        //--------------Navigation bar
        navigationbar = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        // 底色color
        navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
        // 是否顯示
        if (bEnableNaviBar) {
            navigationbar.setVisibility(View.VISIBLE);
        } else {
            navigationbar.setVisibility(View.GONE);
        }
        nv_title = (TextView) navigationbar.findViewById(R.id.nv_title);
        nv_title.setBackground(null);
        // 設定Title text
        if (strTitle.length() == 0) {
            // The default read-only title is used only when no title argument was passed.
            strTitle = getString(R.string.sb_readonlytitle);
        }
        if (eOpMode == EOpMode.PAYMENTINFO) {
            nv_title.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            // Payment mode replaces any passed title and shows it in yellow.
            strTitle = "訂金相關作業 ";
        }
        nv_title.setText(strTitle);
        nv_left_function = (TextView) navigationbar.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        // 左鍵
        fl_nv_left_function = (FrameLayout) navigationbar.findViewById(R.id.fl_nv_left_function);
        fl_nv_left_function.setOnClickListener(this);
        fl_nv_left_function.setVisibility(View.VISIBLE);
        TextView nv_right_function = (TextView) navigationbar.findViewById(R.id.nv_right_function);
        nv_right_function.setVisibility(View.INVISIBLE);

        int iHorizontalPadding = AmstUtils.dipToPixels(context, 8.0F);
        // In back-to-main mode the left button shows a ringed "back" label with 8 dp of horizontal
        // padding.
        if (bBackToMainView) {
            nv_left_function.setText(R.string.smdlf_back);
            nv_left_function.setBackgroundResource(R.drawable.ring_white);
            nv_left_function.setPadding(iHorizontalPadding, 0, iHorizontalPadding, 0);
        }
        //------------- StatusBar
        // 隱藏狀態列
        contentView.findViewById(R.id.rl_statusbar).setVisibility(View.GONE);
        fl_decoration = (FrameLayout) contentView.findViewById(R.id.fl_decoration);
        // tabs
        LinearLayout ll_tabs = (LinearLayout) contentView.findViewById(R.id.ll_tabs);
        ll_tabs.setVisibility(View.GONE);
        //------------- bottom
        ll_bottom = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.GONE);
        //------------- search bar
        rl_header_search = (RelativeLayout) contentView.findViewById(R.id.rl_header_search);
        rl_header_search.setVisibility(View.GONE);
        //------------- empty view
        cl_empty = (ConstraintLayout) contentView.findViewById(R.id.cl_empty);
        cl_empty.setVisibility(View.GONE);
        //------------
        exlv = (InterceptTouchEXLV) contentView.findViewById(R.id.exlv);
        exlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops groups from collapsing, so the list stays
                // fully expanded after ExlaExpandAll.
                return true;
            }
        });

        // 加承載物
        spaceFooterView = View.inflate(context, R.layout.amst_cell_tv1, null);
        // The footer is one third of the screen height; for example, 1920 px gives a 640 px
        // footer.
        int iHeight = context.getResources().getDisplayMetrics().heightPixels;
        // 取個高度
        iHeight = iHeight / 3; //----------------計算footer高度
        if (iHeight < 0) {
            iHeight = 0;
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, iHeight);
        spaceFooterView.setLayoutParams(params);
        // The footer is not selectable; it adds empty space after the last row and hosts the
        // back-home text.
        exlv.addFooterView(spaceFooterView, null, false);

        tv_backhome = (TextView) spaceFooterView.findViewById(R.id.tv_backhome);
        if (eOpMode == EOpMode.PAYMENTINFO) {
            tv_backhome.setText(getString(R.string.smblf_paymentmodeback));
        } else {
            tv_backhome.setText(getString(R.string.smdlf_back));
        }
        tv_backhome.setTextColor(Color.WHITE);
        // Hidden until refreshUI finds at least one order.
        tv_backhome.setVisibility(View.GONE);
        tv_backhome.setOnClickListener(this);

        TextView tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
        tv_btn1.setOnClickListener(this);
        tv_btn1.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.a50white)));

        TextView tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
        tv_btn2.setOnClickListener(this);
        tv_btn2.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.a50white)));

        contentView.findViewById(R.id.iv_delete).setOnClickListener(this);
    }

    /**
     * The command and extra data are ignored; every change leads to a full reload.
     */
    public void refreshUI(EnumUICommand eCommand, Object objExtraData) {
        refreshUI();
    }

    /**
     * Rebuilds the list from a raw query on the order table: the given ids, optionally excluding
     * canceled and no-show orders, with active orders first and then by due date.
     */
    public void refreshUI() {
        // Returns early when the fragment is detached or initUI never ran.
        if (!isAdded() || exlv == null) {
            return;
        }
        StringBuilder sbSelection = new StringBuilder();
        ArrayList<String> values = new ArrayList<String>();

        sbSelection.setLength(0);
        values.clear();

        // 指定訂單
        sbSelection.append(StoreAppOrderTable.eColumns.ORDERID.name()).append(" IN (");
        // One placeholder per id keeps the ids as bound values; two ids give "ORDERID IN (?,?)".
        StringBuilder sbOrderIdValue = new StringBuilder();
        for (String strOrderId : alOrders) {
            if (sbOrderIdValue.length() > 0) {
                sbOrderIdValue.append(",");
            }
            sbOrderIdValue.append("?");
            values.add(strOrderId);
        }
        sbSelection.append(sbOrderIdValue).append(") ");
        // 不顯示已取消
        if (!bShowCanceledOrder) {
            // The length is never zero at this point because the IN clause is already present, so
            // " AND " is always appended.
            if (sbSelection.length() > 0) {
                sbSelection.append(" AND ");
            }
            // Canceled and NoShow rows are filtered out unless SHOWCANCELEDORDER was true.
            sbSelection.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" NOT in ( ");
            sbSelection.append(OrderState.Canceled.ordinal()).append(",");
            sbSelection.append(OrderState.NoShow.ordinal()).append(" ) ");
        }

        // 排序：先將已完成跟已取消的放最後
        StringBuilder sbOrderBy = new StringBuilder(" CASE WHEN ");
        // Rows that are neither Done nor Canceled sort into bucket 1 and the rest into bucket 2,
        // each ordered by due date; for example, a Done order due at 10:00 lists after an open
        // order due at 12:00.
        sbOrderBy.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" NOT IN (");
        sbOrderBy.append(OrderState.Done.ordinal());
        sbOrderBy.append(",").append(OrderState.Canceled.ordinal());
        sbOrderBy.append(") THEN 1 ELSE 2 END, ");
        sbOrderBy.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" ASC ");

        // get cursor
        StringBuilder sbSql = new StringBuilder("select * from ");
        sbSql.append(StoreAppOrderTable.TABLENAME);
        sbSql.append(" WHERE ").append(sbSelection);
        sbSql.append(" ORDER BY ").append(sbOrderBy);
        // The ids are passed as selection arguments, or null when the id list is empty.
        Cursor cursor = StoreAppContentProvider.rawQuery(sbSql.toString(), (values.size() > 0 ? values.toArray(new String[1]) : null));

        ExpandableListAdapter exlvAdapter = exlv.getExpandableListAdapter();
        TextView tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
        grandOrder = null;
        // The title shows the due date of the first sorted row, which is the earliest active order
        // when one exists.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The grand order is captured only when exactly one row matches; with two or more rows
            // no dialog is shown.
            if (cursor.getCount() == 1 && bGrandMode) {
                grandOrder = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
            }
            // 日期
            Calendar calDate = StoreAppUtils.getCalendarFromStr(cursor.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal()), dataEngine.mStoreAppCustomInfo.timeZone);
            // The date is parsed in the store's time zone before being formatted into the title.
            nv_title.setText(strTitle + " (" + StoreAppUtils.formattedEricStyleDate(calDate, true, false) + ")");
            // view
            exlv.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            if (tv_backhome != null) {
                tv_backhome.setVisibility(View.VISIBLE);
            }
        } else {
            // With no rows the plain title is restored and the empty text replaces the list.
            cursor.moveToFirst();
            // 標題
            nv_title.setText(strTitle);
            // view
            exlv.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            if (tv_backhome != null) {
                tv_backhome.setVisibility(View.GONE);
            }
        }

        // attach adapter
        if (eOpMode == EOpMode.PAYMENTINFO) {
            // Payment mode hands the cursor itself to the adapter, either swapping it into the
            // existing adapter or creating a new adapter with it.
            if (exlvAdapter instanceof BookingPaymentExpandableAdapter) {
                ((BookingPaymentExpandableAdapter) exlvAdapter).changeCursor(cursor);
            } else {
                BookingPaymentExpandableAdapter adapter = new BookingPaymentExpandableAdapter(context, cursor, dataEngine.mStoreAppCustomInfo, bBackToMainView);
                exlv.setRecyclerListener(generalImageRecycleListener);
                exlv.setAdapter(adapter);
            }
        } else {
            // Normal mode copies every row into a StoreAppOrder list and reuses the existing
            // adapter when it is already of this type.
            if (exlvAdapter instanceof BookingListExpandableAdapter) {
                BookingListExpandableAdapter adapter = (BookingListExpandableAdapter) exlvAdapter;
                ArrayList<StoreAppOrder> alData = new ArrayList<StoreAppOrder>();
                try {
                    cursor.moveToFirst();
                    // A failure while reading stops the loop, and the rows read so far are still
                    // shown.
                    while (!cursor.isAfterLast()) {
                        alData.add(StoreAppDBUtils.getOrderFromOrderDB(context, cursor));
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.changeData(alData);
            } else {
                // create adapter
                BookingListExpandableAdapter adapter = new BookingListExpandableAdapter(context, dataEngine.mStoreAppCustomInfo,
                        bShowListHeader, bBackToMainView, false);

                // reload datas
                ArrayList<StoreAppOrder> alData = new ArrayList<StoreAppOrder>();
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        alData.add(StoreAppDBUtils.getOrderFromOrderDB(context, cursor));
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.changeData(alData);
                // attach adapter
                exlv.setRecyclerListener(generalImageRecycleListener);
                exlv.setAdapter(adapter);
            }
            // The rows are already copied into objects at this point, so the cursor is closed
            // here.
            cursor.close();
        }
        // Expands every group after each reload; the group click listener then keeps them open.
        StoreAppUtils.ExlaExpandAll(exlv);

        if (bGrandMode) {
            // A new handler is posted each time, so several quick refreshes may each schedule a
            // dialog; each one shows the grandOrder current at the time it runs.
            new ShowGrandModeDialogHandler().sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * Every iFlipInterval ms, updates the time and people text of the visible group header rows in
     * place, without reloading data.
     */
    public class BlinkHandler extends Handler {
        public BlinkHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (exlv != null) {
                int iFirstGroupPos = exlv.getFirstVisiblePosition();
                // Walks the visible rows from last to first; i is the index among the child views,
                // and i plus the first visible position is the flat list position.
                for (int i = exlv.getLastVisiblePosition() - iFirstGroupPos; i >= 0; i--) {
                    // Converts the flat position into a packed group/child position, so that only
                    // group rows are updated.
                    long lpv = exlv.getExpandableListPosition(i + iFirstGroupPos);
                    int iPosType = ExpandableListView.getPackedPositionType(lpv);
                    if (iPosType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) { // 群組
                        // Only header cells whose tag is a BookingListHeaderCellHolder are
                        // refreshed; other rows and the footer are skipped.
                        Object objHolder = exlv.getChildAt(i).getTag();
                        if (objHolder instanceof BookingListHeaderCellHolder) {
                            ((BookingListHeaderCellHolder) objHolder).RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo);
                        }
                    }
                }
            }
            // Reschedules even when exlv is null, until onPause removes the message.
            sendEmptyMessageDelayed(0, iFlipInterval);
        }
    }

    /**
     * Runs from onDestroy and releases the images of the currently attached rows before the list
     * is emptied.
     */
    private void clearListView() {
        if (exlv != null) {
            // 釋放圖片
            for (int i = 0; i < exlv.getChildCount(); i++) {
                // Each child view is passed through the same recycle listener the list uses for
                // scrapped rows, so their images are released.
                generalImageRecycleListener.onMovedToScrapHeap(exlv.getChildAt(i));
            }
            // Installing an empty adapter removes the list's data from the view.
            exlv.setAdapter(new EmptyExpandableListAdapter());
        }
    }
}
