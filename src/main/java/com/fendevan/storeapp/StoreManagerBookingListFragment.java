/*
 * Shows a store's bookings as an expandable list and, depending on the mode in its arguments, also
 * serves as the search page, the large board list or the check for customers with several orders.
 * Lifecycle callbacks, clicks, text changes and database content observers all end in refreshUI,
 * which sets up the header and the reference date and then queues BookingListOverlapProcessTask.
 * That task runs the query built by genOrderListQuerySql away from the main thread, filters the
 * rows, counts seat overlaps and fills alOverlapProcessedOrders and the header counters.
 * refreshList then runs on the main thread to push those results into the header widgets and the
 * adapter, and the locate handlers scroll the list afterwards. Status messages are kept in a
 * static map shared by every instance, and only the LIST instance is reachable through the static
 * instance field.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendevan.storeapp.adapters.BookingListExpandableAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.SqlCmd;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.handlers.ImChangeBadgeHandler;
import com.fendevan.storeapp.handlers.InputWindowsSwitchHandler;
import com.fendevan.storeapp.handlers.RefreshListBackgroundHandler;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.handlers.ViewHideShowHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.GeneralImageRecycleListener;
import com.fendevan.storeapp.view.InterceptTouchEXLV;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StoreManagerBookingListFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener, Refreshable {
    private static final String TAG = "StoreManagerBookingListFragment";
    /**
     * Inflated once and reused when the view is recreated, so widget fields and listeners set in
     * initUI survive; onDestroy sets it to null so the next creation inflates again.
     */
    private View contentView = null;
    private String strTitle = "";
    /**
     * Re-entry guard for onClick and OrderFilterOnClickListener; while it is true a further click
     * is dropped, and each handler sets it back to false at its end.
     */
    private Boolean bRunningLastclick = false;
    /**
     * Set in initUI only when the host activity is StoreManagerBookingFragmentActivity and its
     * current fragment is a StoreManagerBookingFragment; when null, the left button cannot open
     * the drawer and the status bar model is not refreshed.
     */
    private StoreManagerBookingFragment storeManagerBookingFragment = null;
    /**
     * Static handle used by putStatusMsg and removeStatusMsg; onCreate assigns it only in LIST
     * mode, so search pages opened on top never receive status refreshes.
     */
    private static StoreManagerBookingListFragment instance;
    private ContentResolver resolver;
    private RefreshUIHandler refreshUIHandler;
    private DBContentObserver orderTableContentObserver;
    private DBContentObserver imTableContentObserver;
    private GeneralImageRecycleListener generalImageRecycleListener;
    /**
     * The day the list is about, recomputed in every refreshUI and read by the background task and
     * refreshList; it comes from strDate, then from the first search word that parses as a date,
     * and otherwise from the corrected current time.
     */
    private Calendar cReferenceDate;
    private SimpleDateFormat sdf_date;
    private ImChangeBadgeHandler imChangeBadgeHandler;
    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the fragment; it receives the background task's result and calls refreshList.
     */
    private RefreshListHandler refreshListHandler = new RefreshListHandler();
    private RefreshListBackgroundHandler refreshListBackgroundHandler;
    /**
     * Each message starts one BookingListOverlapProcessTask; message value 1 asks the later list
     * positioning to jump to the searched date.
     */
    private OrderlistAsyncTaskHandler orderlistAsyncTaskHandler = new OrderlistAsyncTaskHandler();
    private FilterTextWatcher filterTextWatcher = new FilterTextWatcher();
    private BookingOnItemClickListener bookingOnItemClickListener = new BookingOnItemClickListener();
    /**
     * Defaults to LIST but is replaced by the ordinal stored in the arguments; the tv_multiorder
     * click changes it to MULTIORDER at run time.
     */
    private EOpMode eOpMode = EOpMode.LIST;
    private EnumListCategory eListCategory = EnumListCategory.ALL;
    private EnumBookingStateFilter eFilter = EnumBookingStateFilter.NONE;
    /**
     * Current search text, kept in step with et_keyword by FilterTextWatcher; words are split on
     * single spaces both for the reference date and for the SQL filter.
     */
    private String strSearch = "";
    /**
     * Date text in yyyy-MM-dd form in the store time zone, copied from the shared search condition
     * only in LIST and GRAND_LIST modes, so it stays empty in other modes; also passed as
     * "duetime" when a new booking is started.
     */
    private String strDate = "";
    /**
     * Period in milliseconds of BlinkHandler, which refreshes the time and people text of visible
     * rows every 20 seconds.
     */
    private int iFlipInterval = 20000;
    private BlinkHandler blinkHandler;
    private ExpandableListViewSelectionScrollHandler expandableListViewSelectionScrollHandler;
    private LocateListHandler locateListHandler = new LocateListHandler();
    private SharedPreferencesSettings mShared;
    private HashSet<ViewFlipper> hsBlinkTextView = new HashSet<>();
    private int iExpandableViewGroupCellStyle = 0;
    private Activity context;
    private View bookingListHeaderView;
    private View backToMainFooterView;
    private TextView tv_backhome;
    private View vOrderFilterFooter;
    private boolean bEnableNaviBar = true;
    private RelativeLayout navigationbar;
    private TextView nv_title;
    private TextView tv_date;
    private FrameLayout fl_nv_left_function;
    private TextView nv_left_function;
    private FrameLayout fl_nv_right_function;
    private TextView nv_right_function;
    private RelativeLayout rl_header_search;
    private RelativeLayout rl_statusbar;
    private TextView tv_statusbar;
    private InterceptTouchEXLV exlv;
    private FrameLayout fl_listbackground;
    private FrameLayout fl_decoration;
    private ConstraintLayout cl_empty;
    private TextView tv_empty;
    private LinearLayout ll_multiorder;
    private TextView tv_multiorder;
    private LinearLayout ll_bottom;
    private ViewHideShowHandler bl_bottomShowHideHandler;
    private TextView tv_tab0;
    private TextView tv_tab1;
    private TextView tv_tab2;
    private TextView tv_searchcancel;
    private TextView tv_buffertime;
    private ImageView iv_delete;
    private EditText et_keyword;
    private CheckBox cb_left;
    private CheckBox cb_center;
    private CheckBox cb_right;
    private TextView tv_r_b;
    private TextView tv_l_b;
    private TextView tv_l2_b;
    private TextView tv_r2_b;
    private CheckBox cb_l_c;
    private CheckBox cb_l2_c;
    private CheckBox cb_r_c;
    private TextView tv_r2_c;
    private BadgeView bvCb_r_c;
    private SMBookingStatusBarModel bookingStatusBarModel;

    /**
     * Read from the LOCATEDATE argument in onCreate.
     */
    private boolean bLocateDate;
    private boolean bInputNumberOnly;
    private boolean bRelocateListToTop = true;
    /**
     * Count of finished orders, taken from slot 0 of the genOrderList result; the history checkbox
     * cb_l_c is enabled only while it is above zero.
     */
    private int iFreezedOrders = 0;
    /**
     * Count of orders needing seats, from slot 1; it drives the text in tv_r_b and, at zero,
     * disables the seat-filter checkbox.
     */
    private int iNeedPreserveSeatOrders = 0;
    /**
     * Count of seated orders that do not overlap, from slot 2; at zero the need-seat text omits
     * its prefix.
     */
    private int iSeatPreserveOrders = 0;
    /**
     * Count of overlapping orders, from slot 4; above zero it can turn on the warning style of
     * cb_r_c and, once per reset, the seat-only filter.
     */
    private int iSeatOverlapped = 0;
    /**
     * Count of accepted orders, from slot 5; below one the accepted checkbox cb_l2_c is unchecked
     * and disabled.
     */
    private int iAcceptedOrder = 0;
    /**
     * Set by the background task when any slot from calcBkTimeVsPreservedSeats reports OVERBOOKING
     * for the reference date.
     */
    private boolean bOverBooking = false;
    /**
     * Taken from slot 3, which genOrderList sets to 1 when any active order has remarks.
     */
    private boolean bShowCommentBadge = false;
    /**
     * 次數用來控制，如果有訂位呈現最強模式，提醒店家一定要配位，要第一次進入時，把列表篩選改過來，避免訂位單量大時，不容易操作
     */
    private boolean bResetListHeaderRightBtnDefault = true;
    private boolean blv_statusheaderHeightSet = false;
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
    /**
     * When true, genOrderList also lists Canceled, Done and NoShow orders; toggled by cb_l_c and
     * forced to true by refreshUI for past dates and whenever the header is hidden outside
     * GRAND_LIST.
     */
    private boolean bIncludeHistoryOrder = false;
    /**
     * When true, genOrderList keeps Accepted orders in the normal list; toggled by cb_l2_c and
     * reset to false whenever that checkbox cannot apply.
     */
    private boolean bIncludeAcceptedOrder = false;
    /**
     * Recomputed in each refreshUI; decides whether bookingListHeaderView is attached to the list
     * as its header.
     */
    private boolean bCanShowBookingListHeader = true;
    /**
     * When true, genOrderList lists only overlapping orders and unseated, non-accepted orders due
     * before the end of the reference day; the background task turns it on automatically under the
     * must-seat settings and off again if it would leave the list empty.
     */
    private boolean bBookingListOnlyShowShouldChangeSeat = false;
    private boolean bShowBackFooter = false;
    /**
     * One-shot request consumed by LocateListLast3Handler, set when a footer filter checkbox is
     * checked.
     */
    private boolean bLocateToLast3 = false;
    /**
     * One-shot request from the arguments; refreshUI focuses the search box and opens the
     * keyboard, then clears it.
     */
    private boolean bFocusEditAndShowKeyboard = false;
    /**
     * Static, so every instance shares these messages; putStatusMsg and removeStatusMsg change it
     * directly.
     */
    private static IndexLinkedHashMap<String, StoreAppInstantMsg> ilhmHeaderMsgs = new IndexLinkedHashMap<>();
    /**
     * Per-instance map that BookingStatusListAdapter renders, position by position.
     */
    private IndexLinkedHashMap<String, StoreAppInstantMsg> ilhmInternalHeaderMsgs = new IndexLinkedHashMap<>();
    private StatusListRefreshHandler statusListRefreshHandler = new StatusListRefreshHandler();
    private LocateListLast3Handler locateListLast3Handler = new LocateListLast3Handler();
    /**
     * Result list handed to the adapter; the background task clears and refills it, and
     * refreshList, the locate handlers and the GRAND titles read it on the main thread.
     */
    private ArrayList<StoreAppOrder> alOverlapProcessedOrders = new ArrayList<>();
    private StoreAppCustomInfoProcessEngine dataEngine;
    private InputWindowsSwitchHandler inputWindowsSwitchHandler;
    /**
     * Modes are passed between pages as ordinals in the bundle and read back with
     * values()[ordinal], so reordering or inserting constants changes which mode a stored number
     * selects.
     */
    public enum EOpMode {LIST, SEARCH, CANCELED_AND_SEARCH, FROM_IM_AND_SEARCH, GRAND_LIST, GRAND_SEARCH, MULTIORDER};
    /**
     * Also passed by ordinal through the arguments, so the order of constants must stay stable.
     */
    public enum EnumListCategory {ALL, DONE, ACCEPTED, NOTACCEPTED, CANCELED};
    /**
     * Bundle key for the page title; the constants below are the other bundle keys read in
     * onCreate.
     */
    public static final String TITLE = "title";
    public static final String ENABLENAVIBAR = "enablenavibar";
    public static final String INPUTNUMBERONLY = "inputnumberonly";
    public static final String LOCATEDATE = "locatedate";
    public static final String SHOWBACKFOOTER = "showbackfooter";
    public static final String FOCUSEDITANDSHOWKEYBOARD = "focuseditandshowkeyboard";
    public static final String SEARCHSTRING = "searchstring";
    /**
     * Replaced in onCreate by 8 dp in pixels, used as the corner radius of the generated checkbox
     * backgrounds.
     */
    private int cornerRadius = 16;
    /**
     * True while either footer filter checkbox is checked; it switches the center footer button
     * between extending the window and resetting the filters.
     */
    private boolean bOrderFilterChecked = false;
    /**
     * Minutes added to the GRAND_LIST time window, 15 per press of the center footer button; for
     * example three presses with no filter checked give 45.
     */
    private int iOrderListExtendMinutes = 0;
    /**
     * Per-slot order counts filled by the background task, indexed by hour times four plus minute
     * divided by 15; its partner iHPeopleVsHour holds people counts for the same slots.
     */
    private IntHolder iHOrderVsHour = new IntHolder();
    private IntHolder iHPeopleVsHour = new IntHolder();

    /**
     * Stores or replaces the message under key in the shared map, then, only if a LIST instance
     * exists, posts a refresh message to it after 500 ms.
     */
    public static void putStatusMsg(String key, StoreAppInstantMsg im) {
        ilhmHeaderMsgs.put(key, im);
        if (instance != null) {
            instance.statusListRefreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Returns the shared map itself, so changes made by the caller are seen by every instance.
     */
    public static final IndexLinkedHashMap<String, StoreAppInstantMsg> getStatusMsgs() {
        return ilhmHeaderMsgs;
    }

    public static void removeStatusMsg(String key) {
        // A null key is ignored without posting anything; otherwise the refresh is posted after
        // 100 ms.
        if (key != null) {
            ilhmHeaderMsgs.remove(key);
            if (instance != null) {
                instance.statusListRefreshHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: refreshUIHandler must exist before orderTableContentObserver,
        // because the observer is built around it and routes table changes to refreshUI.
        super.onCreate(savedInstanceState);
        context = getActivity();
        resolver = context.getContentResolver();
        mShared = new SharedPreferencesSettings(context);
        this.refreshUIHandler = new RefreshUIHandler(this);
        this.orderTableContentObserver = new DBContentObserver(refreshUIHandler);
        this.dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // The date format gets the store time zone below, so strDate and the default date are
        // store-local days rather than device-local ones.
        sdf_date = new SimpleDateFormat("yyyy-MM-dd");
        // Converts 8 dp to pixels for this device; on a screen with density 2.0 this gives 16.
        cornerRadius = AmstUtils.dipToPixels(context, 8);
        // Without store info the page cannot build its queries, so it returns to the home
        // activity, finishes and skips argument parsing; onCreateView checks the same condition
        // again.
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        } else {
            sdf_date.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
        }
        this.generalImageRecycleListener = new GeneralImageRecycleListener(this.dataEngine);
        blinkHandler = new BlinkHandler();
        this.inputWindowsSwitchHandler = new InputWindowsSwitchHandler(context);
        //設定Title
        Bundle arg = getArguments();
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "bundle=" + arg);
        }
        if (arg != null) {
            strTitle = arg.getString(TITLE, "");
            // An ordinal outside the enum range would throw from values()[...]; when the key is
            // missing the LIST ordinal is used.
            eOpMode = EOpMode.values()[arg.getInt(EOpMode.class.getName(), EOpMode.LIST.ordinal())];
            eFilter = EnumBookingStateFilter.values()[arg.getInt(EnumBookingStateFilter.class.getName(), 0)];
            eListCategory = EnumListCategory.values()[arg.getInt(EnumListCategory.class.getName(), 0)];
            // When a bundle is present the navigation bar defaults to hidden; the field's own
            // default of true applies only when there are no arguments.
            bEnableNaviBar = arg.getBoolean(ENABLENAVIBAR, false);
            bInputNumberOnly = arg.getBoolean(INPUTNUMBERONLY, false);
            bLocateDate = arg.getBoolean(LOCATEDATE, false);
            bShowBackFooter = arg.getBoolean(SHOWBACKFOOTER, false);
            bFocusEditAndShowKeyboard = arg.getBoolean(FOCUSEDITANDSHOWKEYBOARD, false);
            strSearch = arg.getString(SEARCHSTRING, "");
        }
        // Only the main list registers as the static target, so status messages never refresh a
        // search or board page.
        if (eOpMode == EOpMode.LIST) {
            instance = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first creation inflates and wires the view; a later one reuses contentView and
        // detaches it from its old parent, which is cast to FrameLayout.
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_bookinglistfragment, container, false);
            // The fragment is stored as the view's tag so code holding only the view can reach it.
            contentView.setTag(this);
            // Finishes the activity but still returns the inflated view, leaving initUI unrun.
            if (dataEngine.mStoreAppCustomInfo == null) {
                context.finish();
                return contentView;
            }
            initUI();
        } else {
            if (contentView.getParent() != null) {
                ((FrameLayout)contentView.getParent()).removeAllViews();
            }
        }
        return contentView;
    }

    @Override
    public void onStart() {
        // Both observers are registered with descendant notifications on, so a change to any URI
        // under the table URI triggers a refresh.
        super.onStart();
        if (orderTableContentObserver != null) {
            resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
        }
        // The instant message observer exists only after initUI created it for LIST mode, so other
        // modes watch only the order table.
        if (imTableContentObserver != null) {
            resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), true, imTableContentObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the page allows the background task to switch the seat-only filter on
        // again once if the must-seat settings call for it.
        bResetListHeaderRightBtnDefault = true;
        if (bookingStatusBarModel != null) {
            bookingStatusBarModel.addRefreshHandler(refreshUIHandler);
        }
        if (this.imChangeBadgeHandler != null) {
            // Asks the badge handler to recount unread messages right away instead of waiting for
            // a table change.
            this.imChangeBadgeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        }
        // Starts the chain that refreshUI keeps alive by rescheduling itself each minute; the
        // online status and blink handlers likewise reschedule themselves.
        this.refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        this.refreshOnlineStatusHandler.sendEmptyMessage(0);
        blinkHandler.sendEmptyMessageDelayed(0, iFlipInterval);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping every pending message stops the periodic loops while the page is hidden;
        // onResume restarts all three.
        this.refreshUIHandler.removeCallbacksAndMessages(null);
        this.refreshOnlineStatusHandler.removeCallbacksAndMessages(null);
        this.blinkHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters both observers; any exception thrown while doing so is ignored so teardown
        // continues.
        try {
            if (orderTableContentObserver != null) {
                resolver.unregisterContentObserver(orderTableContentObserver);
            }
            if (imTableContentObserver != null) {
                resolver.unregisterContentObserver(imTableContentObserver);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        // Detaches the refresh handler from the status bar model, then empties the adapter and
        // forgets the view so the next creation inflates a fresh one.
        if (bookingStatusBarModel != null) {
            bookingStatusBarModel.removeRefreshHandler(refreshUIHandler);
        }
        clearListView();
        this.contentView = null;
        hsBlinkTextView.clear();
        // Resets the modified count stored for this page's state filter to zero.
        StoreAppDBUtils.updateOrderModifiedCount(eFilter, 0);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a calendar choice and a filter choice scroll back to the top, hide history and
        // accepted orders again and allow the seat-only filter to be reset; any result code
        // triggers a refresh afterwards.
        EnumActivityResultCode ac = EnumActivityResultCode.parse(resultCode);
        switch (ac) {
            case CHOOSE_CALENDAR:
                bRelocateListToTop = true;
                bIncludeHistoryOrder = false;
                bIncludeAcceptedOrder = false;
                bResetListHeaderRightBtnDefault = true;
                break;
            case CHOOSE_FILTER:
                bRelocateListToTop = true;
                bIncludeHistoryOrder = false;
                bIncludeAcceptedOrder = false;
                bResetListHeaderRightBtnDefault = true;
                break;
        }
        if (refreshUIHandler != null) {
            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        }
    }

    @Override
    public boolean fragmentOnBackPressed() {
        try {
            // With more than one back-stack entry it pops one fragment; with one or none it
            // finishes the activity, and an exception is logged and still reported as handled.
            FragmentManager fm = this.getParentFragmentManager();
            int count = fm.getBackStackEntryCount();
            if ( count> 1) {
                return fm.popBackStackImmediate();
            } else {
                context.finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        int iId = view.getId();
        // Rejects a click that arrives while another click on this fragment is still being
        // handled.
        synchronized(bRunningLastclick) {
            if (bRunningLastclick==true){
                return;
            }else {
                bRunningLastclick = true;
            }
        }
        switch (iId) {
            case R.id.tv_btn1:
                // Opens the booking info page in its first new-booking step, preset to the listed
                // date when one is known and marked as created by the store.
                Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP1.ordinal());
                if (strDate.length() > 0) {
                    intent.putExtra("duetime", strDate);
                }
                intent.putExtra("orderfrom", EnumOrderFrom.StoreSelf.ordinal());
                context.startActivity(intent);
                break;
            case R.id.tv_btn2:
                // Opens the seat page in walk-in mode with its navigation bar shown.
                Intent intent1 = new Intent(context, StoreAppFragmentActivity.class);
                intent1.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
                intent1.putExtra(ENABLENAVIBAR, true);
                intent1.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.WALKIN.ordinal());
                context.startActivity(intent1);
                break;
            case R.id.fl_nv_left_function:
                // In LIST mode the left button opens the host's drawer if that host was found; in
                // every other mode it closes the page.
                if (eOpMode == EOpMode.LIST) {
                    if (null != storeManagerBookingFragment) {
                        storeManagerBookingFragment.openLeftDrawer();
                    }
                } else {
                    context.finish();
                }
                break;
            case R.id.nv_right_function:
            case R.id.fl_nv_right_function:
                // Only the main list opens the search page, which starts with number input, no
                // navigation bar and the keyboard shown.
                if (eOpMode == EOpMode.LIST) {
                    Intent searchIntent = new Intent(context, StoreAppFragmentActivity.class);
                    searchIntent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
                    searchIntent.putExtra(TITLE, getString(R.string.smblf_search_title));
                    searchIntent.putExtra(ENABLENAVIBAR, false);
                    searchIntent.putExtra(INPUTNUMBERONLY, true);
                    searchIntent.putExtra(FOCUSEDITANDSHOWKEYBOARD, true);
                    searchIntent.putExtra(EOpMode.class.getName(), EOpMode.SEARCH.ordinal());
                    startActivity(searchIntent);
                }
                break;
            case R.id.tv_searchcancel:
                // The first press while in number mode switches to text input, relabels the button
                // as cancel and reopens the keyboard after 200 ms; a press in text mode closes the
                // page.
                if (bInputNumberOnly) {
                    //切換成鍵盤輸入
                    et_keyword.setInputType(InputType.TYPE_CLASS_TEXT);
                    tv_searchcancel.setText(R.string.cancel);
                    bInputNumberOnly = false;
                    et_keyword.requestFocus();
                    inputWindowsSwitchHandler.sendEmptyMessageDelayed(0, 200);
                } else {
                    context.finish();
                }
                break;
            case R.id.iv_searchback:
                context.finish();
                break;
            case R.id.iv_delete:
                // Clearing also resets strSearch directly, because the watcher compares
                // case-insensitively with its last text and needs a separate refresh trigger.
                et_keyword.setText("");
                strSearch = "";
                refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                break;
            case R.id.tv_backhome:
                context.finish();
                break;
            case R.id.tv_multiorder: {
                // Switches this same page to the several-orders check; refreshUI retitles it and
                // the next task groups orders by phone.
                eOpMode = EOpMode.MULTIORDER;
                refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
            }
            break;
            case R.id.tv_tab0: {
                // Each tab picks a list category, scrolls back to the top and refreshes; the tab
                // row itself is hidden in initUI.
                eListCategory = EnumListCategory.DONE;
                bRelocateListToTop = true;
                refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
            }
            break;
            case R.id.tv_tab1: {
                eListCategory = EnumListCategory.ACCEPTED;
                bRelocateListToTop = true;
                refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
            }
            break;
            case R.id.tv_tab2: {
                eListCategory = EnumListCategory.NOTACCEPTED;
                bRelocateListToTop = true;
                refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
            }
            break;
        }

        // Releases the guard taken at the start so the next click is accepted.
        synchronized(bRunningLastclick) {
            bRunningLastclick = false;
        }
    }   /* end of onClick */

    private void initUI() {
        // Looks up and wires every widget once per inflated view; the visibility choices depend on
        // eOpMode and the arguments read in onCreate.
        navigationbar = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        if (bEnableNaviBar) {
            navigationbar.setVisibility(View.VISIBLE);
        } else {
            navigationbar.setVisibility(View.GONE);
        }
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_title.setOnClickListener(this);
        tv_date = (TextView) contentView.findViewById(R.id.tv_date);
        nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        fl_nv_left_function = (FrameLayout) navigationbar.findViewById(R.id.fl_nv_left_function);
        fl_nv_left_function.setOnClickListener(this);
        fl_nv_left_function.setVisibility(View.VISIBLE);
        nv_right_function = (TextView) contentView.findViewById(R.id.nv_right_function);
        nv_right_function.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_oinsearch));
        nv_right_function.setVisibility(View.VISIBLE);
        fl_nv_right_function = (FrameLayout) navigationbar.findViewById(R.id.fl_nv_right_function);
        fl_nv_right_function.setOnClickListener(this);

        // The host fragment is located through the activity; without it the left button has no
        // drawer to open and refreshUI skips the status bar refresh.
        if (context instanceof StoreManagerBookingFragmentActivity) {
            Fragment currentFragment = ((StoreManagerBookingFragmentActivity) context).findCurrentFragmet();
            if (currentFragment instanceof StoreManagerBookingFragment) {
                storeManagerBookingFragment = (StoreManagerBookingFragment) currentFragment;
            }
        }
        bookingStatusBarModel = new SMBookingStatusBarModel(context, dataEngine);
        rl_header_search = (RelativeLayout) contentView.findViewById(R.id.rl_header_search);
        RelativeLayout rl_search = (RelativeLayout) contentView.findViewById(R.id.rl_search);
        LinearLayout ll_tabs = (LinearLayout) contentView.findViewById(R.id.ll_tabs);
        rl_statusbar = (RelativeLayout) contentView.findViewById(R.id.rl_statusbar);
        tv_statusbar = (TextView) contentView.findViewById(R.id.tv_statusbar);
        fl_listbackground = (FrameLayout) contentView.findViewById(R.id.fl_listbackground);
        fl_decoration = (FrameLayout) contentView.findViewById(R.id.fl_decoration);
        ll_bottom = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
        // Hide-show handler for the bottom bar with a 200 ms setting, started as visible;
        // refreshUI sends it a message in LIST mode.
        bl_bottomShowHideHandler = new ViewHideShowHandler(ll_bottom, 200, View.VISIBLE);
        tv_tab0 = (TextView) contentView.findViewById(R.id.tv_tab0);
        tv_tab1 = (TextView) contentView.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) contentView.findViewById(R.id.tv_tab2);
        tv_tab0.setOnClickListener(this);
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);

        ImageView iv_searchback = (ImageView) contentView.findViewById(R.id.iv_searchback);
        tv_searchcancel = (TextView) contentView.findViewById(R.id.tv_searchcancel);
        iv_searchback.setOnClickListener(this);
        tv_searchcancel.setOnClickListener(this);
        // Pages opened from other screens and the board modes hide the cancel button; otherwise,
        // in number-only mode, it is relabeled to offer switching to text input.
        if (eOpMode == EOpMode.CANCELED_AND_SEARCH || eOpMode == EOpMode.FROM_IM_AND_SEARCH
            || eOpMode == EOpMode.GRAND_LIST || eOpMode == EOpMode.GRAND_SEARCH) {
            tv_searchcancel.setVisibility(View.INVISIBLE);
        } else {
            if (bInputNumberOnly) {
                tv_searchcancel.setText(R.string.ime_textinput);
            }
        }
        // Composes a title from string resources when a state filter is set and no title was
        // passed; filters not listed keep the empty title.
        if (eFilter != EnumBookingStateFilter.NONE && strTitle.length() == 0) {
            switch(eFilter) {
                case REQUESTED:
                    strTitle = context.getString(R.string.smblf_requested2) + context.getString(R.string.smblf_requested1);
                    break;
                case RESERVECOMPLETED:
                    strTitle = context.getString(R.string.smblf_msg404) + context.getString(R.string.smblf_msg405) + context.getString(R.string.smblf_msg408);
                    break;
                case ANYCANCELED:
                    strTitle = context.getString(R.string.smblf_msg404) + context.getString(R.string.smblf_msg406) + context.getString(R.string.smblf_msg408);
                    break;
                case EDITED:
                    strTitle = context.getString(R.string.smblf_msg404) + context.getString(R.string.smblf_msg407) + context.getString(R.string.smblf_msg408);
                    break;
                default:
                    break;
            }
        }

        cl_empty = (ConstraintLayout) contentView.findViewById(R.id.cl_empty);
        tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
        ll_multiorder = (LinearLayout) contentView.findViewById(R.id.ll_multiorder);
        ll_multiorder.setVisibility(View.GONE);
        tv_multiorder = (TextView) contentView.findViewById(R.id.tv_multiorder);
        tv_multiorder.setOnClickListener(this);
        // Lays out the header per mode: search pages show the search row and hide the status bar,
        // the board modes hide both, and LIST shows the dropdown title and status bar.
        switch(eOpMode) {
            case SEARCH: {
                rl_statusbar.setVisibility(View.GONE);
                fl_decoration.setVisibility(View.GONE);
                rl_header_search.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.GONE);
                ll_multiorder.setVisibility(View.VISIBLE);
            }
            break;
            case CANCELED_AND_SEARCH:
            case FROM_IM_AND_SEARCH: {
                nv_left_function.setBackgroundResource(R.drawable.ic_keyboard_backspace_def_24dp);
                nv_right_function.setVisibility(View.INVISIBLE);
                rl_statusbar.setVisibility(View.GONE);
                fl_decoration.setVisibility(View.GONE);
                rl_header_search.setVisibility(View.VISIBLE);
                // Gives the search row 10 dp side margins and 6 dp top and bottom margins in these
                // modes.
                int sideMarginPixels = AmstUtils.dipToPixels(context, 10);
                int marginHeight = AmstUtils.dipToPixels(context, 6);
                RelativeLayout.LayoutParams rllp_rl_search = (RelativeLayout.LayoutParams)rl_search.getLayoutParams();
                rllp_rl_search.setMargins(sideMarginPixels, marginHeight, sideMarginPixels, marginHeight);
                rl_search.setLayoutParams(rllp_rl_search);
                ll_bottom.setVisibility(View.GONE);
            }
            break;
            case GRAND_LIST:
            case GRAND_SEARCH:
                nv_left_function.setBackgroundResource(R.drawable.ic_keyboard_backspace_def_24dp);
                nv_right_function.setVisibility(View.INVISIBLE);
                rl_statusbar.setVisibility(View.GONE);
                fl_decoration.setVisibility(View.GONE);
                rl_header_search.setVisibility(View.GONE);
                int sideMarginPixels1 = AmstUtils.dipToPixels(context, 10);
                int marginHeight1 = AmstUtils.dipToPixels(context, 6);
                RelativeLayout.LayoutParams rllp_rl_search1 = (RelativeLayout.LayoutParams)rl_search.getLayoutParams();
                rllp_rl_search1.setMargins(sideMarginPixels1, marginHeight1, sideMarginPixels1, marginHeight1);
                rl_search.setLayoutParams(rllp_rl_search1);
                ll_bottom.setVisibility(View.GONE);
                break;
            default: {
                nv_title.setBackgroundResource(R.drawable.ring_white);
                nv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_white), null);
                rl_header_search.setVisibility(View.GONE);
                setLl_statusHeaderHeight();
                rl_statusbar.setVisibility(View.VISIBLE);
            }
            break;
        }
        // The tab row is hidden in every mode, so the tab click cases above are reached only if it
        // is shown elsewhere.
        ll_tabs.setVisibility(View.GONE);

        // With the navigation bar visible, its own buttons replace the search row's back and
        // cancel buttons.
        if (bEnableNaviBar) {
            iv_searchback.setVisibility(View.GONE);
            tv_searchcancel.setVisibility(View.GONE);
        }

        // list header with the filter buttons
        bookingListHeaderView = View.inflate(context, R.layout.sm_booking_list_header, null);
        // These header widgets are attached to the list only when refreshUI decides the header may
        // be shown.
        tv_buffertime = (TextView) bookingListHeaderView.findViewById(R.id.tv_buffertime);
        cb_l2_c = (CheckBox) bookingListHeaderView.findViewById(R.id.cb_l2_c);
        tv_l2_b = (TextView) bookingListHeaderView.findViewById(R.id.tv_l2_b);
        cb_l_c = (CheckBox) bookingListHeaderView.findViewById(R.id.cb_l_c);
        tv_l_b = (TextView) bookingListHeaderView.findViewById(R.id.tv_l_b);
        cb_r_c = (CheckBox) bookingListHeaderView.findViewById(R.id.cb_r_c);
        tv_r_b = (TextView) bookingListHeaderView.findViewById(R.id.tv_r_b);
        tv_r2_c = (TextView) bookingListHeaderView.findViewById(R.id.tv_r2_c);
        tv_r2_b = (TextView) bookingListHeaderView.findViewById(R.id.tv_r2_b);
        // Badge attached to the seat-filter checkbox, created hidden with empty text.
        bvCb_r_c = new BadgeView(context, cb_r_c, false);
        bvCb_r_c.hide();
        bvCb_r_c.setText("");
        bvCb_r_c.setBackgroundResource(R.drawable.icon_remarks_bgwhite);

        // Builds a three-color text list and a matching three-state rounded background for this
        // checkbox; the same style is built again for each header button below.
        ColorStateList textColorList = AmstUtils.generateColorStateList(Color.parseColor("#FF6D8EC9"), ContextCompat.getColor(context, R.color.white), Color.parseColor("#FFC0C0C0"));
        StateListDrawable d = AmstUtils.generateStateListDrawable(
                AmstUtils.getRoundRectDrawable(3, cornerRadius, ContextCompat.getColor(context, R.color.white), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FF6D8EC9"), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FFF6F8FF"), Color.parseColor("#FFC0C0C0")));
        cb_l2_c.setTextColor(textColorList);
        cb_l2_c.setBackground(d);
        cb_l2_c.setOnClickListener(v -> {
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "cb_l2_c OnClick");
            // Flips whether accepted orders are listed, then refreshes so the next task rebuilds
            // the list.
            bIncludeAcceptedOrder ^= true;
            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        });

        ColorStateList textColorList1 = AmstUtils.generateColorStateList(Color.parseColor("#FF6D8EC9"), ContextCompat.getColor(context, R.color.white), Color.parseColor("#FFC0C0C0"));
        StateListDrawable d1 = AmstUtils.generateStateListDrawable(
                AmstUtils.getRoundRectDrawable(3, cornerRadius, ContextCompat.getColor(context, R.color.white), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FF6D8EC9"), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FFF6F8FF"), Color.parseColor("#FFC0C0C0")));
        cb_l_c.setTextColor(textColorList1);
        cb_l_c.setBackground(d1);
        cb_l_c.setOnClickListener(v -> {
            // Flips whether finished orders are listed, then refreshes.
            bIncludeHistoryOrder ^= true;
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "cb_l_c onclick");
            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        });

        ColorStateList textColorList2 = AmstUtils.generateColorStateList(Color.parseColor("#FF6D8EC9"), ContextCompat.getColor(context, R.color.white), Color.parseColor("#FFC0C0C0"));
        StateListDrawable d2 = AmstUtils.generateStateListDrawable(
                AmstUtils.getRoundRectDrawable(3, cornerRadius, ContextCompat.getColor(context, R.color.white), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FF6D8EC9"), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FFF6F8FF"), Color.parseColor("#FFC0C0C0")));
        cb_r_c.setTextColor(textColorList2);
        cb_r_c.setBackground(d2);
        cb_r_c.setOnClickListener(v -> {
            // Turning the seat filter on or off also resets the shared status filter to ALL, so
            // the seat view is never combined with another status filter.
            this.dataEngine.mNowSearchCondition.eBookingStatusFilter = EnumBookingStatusFilter.ALL;
            bBookingListOnlyShowShouldChangeSeat ^= true;
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "cb_r_c onclick");
            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        });

        ColorStateList textColorList3 = AmstUtils.generateColorStateList(Color.parseColor("#FF6D8EC9"), ContextCompat.getColor(context, R.color.white), Color.parseColor("#FFC0C0C0"));
        StateListDrawable d3 = AmstUtils.generateStateListDrawable(
                AmstUtils.getRoundRectDrawable(3, cornerRadius, ContextCompat.getColor(context, R.color.white), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FF6D8EC9"), Color.parseColor("#FF6D8EC9")),
                AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FFF6F8FF"), Color.parseColor("#FFC0C0C0")));
        tv_r2_c.setTextColor(textColorList3);
        tv_r2_c.setBackground(d3);
        // Opens a dialog showing the two per-slot holders as filled by the last background task.
        tv_r2_c.setOnClickListener(v -> new StoreManagerOrderVsHourDialog(context, iHOrderVsHour, iHPeopleVsHour).show());

        exlv = (InterceptTouchEXLV) contentView.findViewById(R.id.exlv);
        // Outside the main list any scroll hides the keyboard; the search page also gets the swipe
        // that switches input mode, and the main list gets the swipe that opens search.
        if (eOpMode != EOpMode.LIST) {
            exlv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        AmstUtils.close_soft_keyboard(context);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            });
            if (eOpMode == EOpMode.SEARCH) {
                exlv.setGestureDetector(new GestureDetector(context, new SlideToChangeInputModeGestureListener(context)));
            }
        } else {
            exlv.setGestureDetector(new GestureDetector(context, new SlideToSearchGestureListener(context)));
        }
        exlv.setOnGroupClickListener(new ExlvOnGroupClickListener());
        exlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-pressing a child row is not consumed; a group row scrolls to its position
                // after 100 ms and, if it is an order row, opens the order function dialog after
                // 100 ms.
                int packedPositionType = ExpandableListView.getPackedPositionType(id);
                if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    return false;
                }
                if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    expandableListViewSelectionScrollHandler.sendEmptyMessageDelayed(position, 100);
                    if (view.getTag() instanceof BookingListHeaderCellHolder) {
                        BookingListHeaderCellHolder resultHolder = (BookingListHeaderCellHolder) view.getTag();
                        new ShowOrderListFunctionDialogHandler(resultHolder.order.orderId, view).sendEmptyMessageDelayed(0, 100);
                    }
                    return true;
                }
                return false;
            }
        });
        // Created after the long-press listener, which is fine because that listener only reads it
        // when a press happens later.
        expandableListViewSelectionScrollHandler = new ExpandableListViewSelectionScrollHandler(exlv);

        backToMainFooterView = View.inflate(context, R.layout.amst_cell_tv1, null);
        // Added as a non-selectable footer; its back button shows only when the arguments ask for
        // it.
        exlv.addFooterView(backToMainFooterView, null, false);
        tv_backhome = (TextView) backToMainFooterView.findViewById(R.id.tv_backhome);
        tv_backhome.setText(getString(R.string.smdlf_back));
        tv_backhome.setTextColor(Color.WHITE);
        tv_backhome.setVisibility(bShowBackFooter ? View.VISIBLE : View.INVISIBLE);
        tv_backhome.setOnClickListener(this);

        // Footer with three filter checkboxes, added to the list only in GRAND_LIST mode; the
        // empty checked-change listeners leave all behavior to the click listener.
        vOrderFilterFooter = View.inflate(context, R.layout.sm_cell_orderlistfilter, null);
        cb_left = (CheckBox) vOrderFilterFooter.findViewById(R.id.cb_left);
        cb_center = (CheckBox) vOrderFilterFooter.findViewById(R.id.cb_center);
        cb_right = (CheckBox) vOrderFilterFooter.findViewById(R.id.cb_right);
        OrderFilterOnClickListener orderFilterOnClickListener = new OrderFilterOnClickListener();
        cb_left.setOnClickListener(orderFilterOnClickListener);
        cb_center.setOnClickListener(orderFilterOnClickListener);
        cb_right.setOnClickListener(orderFilterOnClickListener);
        cb_left.setOnCheckedChangeListener((buttonView, isChecked) -> {});
        cb_center.setOnCheckedChangeListener((buttonView, isChecked) -> {});
        cb_right.setOnCheckedChangeListener((buttonView, isChecked) -> {});
        cb_center.setBackgroundResource(R.drawable.arc_btn_bg_oinmain_stroke_black);
        cb_center.setTextColor(Color.WHITE);
        cb_center.setText("再延伸\n15 分鐘");
        if (eOpMode == EOpMode.GRAND_LIST) {
            exlv.addFooterView(vOrderFilterFooter, null, false);
        }
        // blank footer so the last rows can scroll up
        LinearLayout ll_footerSpace = new LinearLayout(context);
        // Eight tenths of the screen height, for example 1600 pixels on a 2000-pixel-high screen.
        int iFooterHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8);
        ll_footerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, iFooterHeight));
        exlv.addFooterView(ll_footerSpace, null, false);

        TextView tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
        tv_btn1.setOnClickListener(this);
        tv_btn1.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.a50white)));
        TextView tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
        tv_btn2.setOnClickListener(this);
        tv_btn2.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.a50white)));
        // Without the table-view feature the first button gets another label and the walk-in
        // button and its separator are hidden.
        if (dataEngine.mStoreAppCustomInfo.hasSystemFeatureTableView()) {
            tv_btn1.setText(getString(R.string.smblf_tv_newbooking_s));
        } else {
            tv_btn1.setText(getString(R.string.smblf_no_tableview_feature_btn_text));
            tv_btn2.setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_btn_seperator).setVisibility(View.GONE);
        }

        iv_delete = (ImageView) contentView.findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.INVISIBLE);
        iv_delete.setOnClickListener(this);
        et_keyword = (EditText) contentView.findViewById(R.id.et_keyword);
        // The watcher is attached before the initial text is set, so a non-empty search string
        // from the arguments queues a search right away.
        et_keyword.addTextChangedListener(filterTextWatcher);
        et_keyword.setText(strSearch);
        if (bInputNumberOnly) {
            et_keyword.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The message badge and its observer are created once and only for the main list, before
        // onStart registers the observer.
        if (imChangeBadgeHandler == null && eOpMode == EOpMode.LIST) {
            BadgeView bvLeftFunction = new BadgeView(context, nv_left_function, false);
            bvLeftFunction.setBadgePosition(2);
            imChangeBadgeHandler = new ImChangeBadgeHandler(context, bvLeftFunction);
            if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
                imChangeBadgeHandler.changeStoreId(dataEngine.mStoreAppCustomInfo.getStoreId());
            }
            imTableContentObserver = new DBContentObserver(imChangeBadgeHandler);
        }
        refreshListBackgroundHandler = new RefreshListBackgroundHandler(context, fl_listbackground);
    }

    @Override
    public void refreshUI(EnumUICommand command, Object param) {
        // Refreshable entry point; the command and parameter are ignored and a full refresh runs.
        refreshUI();
    }

    private void refreshUI() {
        // Skips work when the fragment is detached; removing pending refresh messages keeps at
        // most the one rescheduled at the end.
        if (!this.isAdded()) return;
        this.refreshUIHandler.removeCallbacksAndMessages(null);
        switch(this.eOpMode) {
            case SEARCH:
                tv_empty.setText(R.string.searchempty);
                break;
            case CANCELED_AND_SEARCH:
                tv_empty.setText(R.string.searchempty);
                break;
            case FROM_IM_AND_SEARCH:
                tv_empty.setText(R.string.searchempty);
                break;
            case LIST:
                tv_empty.setText(R.string.orderempty);
                break;
            case MULTIORDER:
                nv_title.setText("檢測列表：複式訂單");
                nv_right_function.setVisibility(View.INVISIBLE);
                this.rl_header_search.setVisibility(View.GONE);
                this.navigationbar.setVisibility(View.VISIBLE);
                ll_multiorder.setVisibility(View.GONE);
                tv_empty.setText("查詢中");
                break;
            default:
                tv_empty.setText("");
                break;
        }

        // Midnight of today in the store time zone; a reference date before it counts as a past
        // day and forces history orders into the list.
        Calendar now = StoreAppUtils.getSIPServerCorrectedNow(this.dataEngine.mStoreAppCustomInfo.timeZone);
        Calendar check_yesterday = (Calendar)now.clone();
        check_yesterday.set(Calendar.HOUR_OF_DAY, check_yesterday.getActualMinimum(Calendar.HOUR_OF_DAY));
        check_yesterday.set(Calendar.MINUTE, check_yesterday.getActualMinimum(Calendar.MINUTE));
        check_yesterday.set(Calendar.SECOND, check_yesterday.getActualMinimum(Calendar.SECOND));
        check_yesterday.set(Calendar.MILLISECOND, check_yesterday.getActualMinimum(Calendar.MILLISECOND));
        long lYesterday = check_yesterday.getTimeInMillis();

        cReferenceDate = null;
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "before eOpMode=" + this.eOpMode.name() + ", dataEngine.mNowSearchCondition.strSearch=" + dataEngine.mNowSearchCondition.strSearch+ ", dataEngine.mNowSearchCondition.strDate=" + dataEngine.mNowSearchCondition.strDate + ", strSearch=" + this.strSearch+", strDate=" + this.strDate);
        }

        // The main list and the board share the date in the search condition, defaulting it to
        // today so both pages agree on the day shown.
        if (this.eOpMode == EOpMode.LIST || this.eOpMode == EOpMode.GRAND_LIST) {
            if (dataEngine.mNowSearchCondition.strDate.length() == 0) {
                dataEngine.mNowSearchCondition.strDate = sdf_date.format(now.getTime());
            }
            strDate = dataEngine.mNowSearchCondition.strDate;
        }
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "after eOpMode=" + this.eOpMode.name() + "eListCategory=" + this.eListCategory.name() + ", dataEngine.mNowSearchCondition.strSearch=" + dataEngine.mNowSearchCondition.strSearch+ ", dataEngine.mNowSearchCondition.strDate=" + dataEngine.mNowSearchCondition.strDate + ", strSearch=" + this.strSearch+", strDate=" + this.strDate);
        }

        // Picks the reference date: strDate first, then the first search word that parses as a
        // date, else the current corrected time; for example searching a name followed by a date
        // string uses that date.
        ArrayList<String> searchKeywordArrayList = new ArrayList<>();
        searchKeywordArrayList.addAll(Arrays.asList(strSearch.split(" ")));
        cReferenceDate = StoreAppUtils.getCalendarFromStr(strDate, dataEngine.mStoreAppCustomInfo.timeZone);
        for (String searchKeyword : searchKeywordArrayList) {
            if (cReferenceDate == null) {
                cReferenceDate = StoreAppUtils.getCalendarFromStr(searchKeyword, dataEngine.mStoreAppCustomInfo.timeZone);
            }
            if (cReferenceDate != null) {
                break;
            }
        }

        if (cReferenceDate == null) {
            cReferenceDate = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        }

        // Highlights the tab matching the category; every category other than ACCEPTED and
        // NOTACCEPTED highlights the first tab.
        switch(eListCategory) {
            case ACCEPTED:
                tv_tab0.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                tv_tab1.setTextColor(Color.WHITE);
                tv_tab2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                tv_tab0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_tab1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_up_sm_orderlist_accepted));
                tv_tab2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case NOTACCEPTED:
                tv_tab0.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                tv_tab1.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                tv_tab2.setTextColor(Color.WHITE);
                tv_tab0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_tab1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_tab2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_up_white));
                break;
            default:
                tv_tab0.setTextColor(Color.WHITE);
                tv_tab1.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                tv_tab2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                tv_tab0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_up_sm_orderlist_done));
                tv_tab1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_tab2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
        // Only the main list feeds the status bar model its reference date and filter and starts
        // the bottom bar handler.
        if (eOpMode == EOpMode.LIST) {
            bookingStatusBarModel.setReferenceDate(cReferenceDate);
            bookingStatusBarModel.setFilter(dataEngine.mNowSearchCondition.eBookingStatusFilter);
            if (storeManagerBookingFragment != null) {
                bookingStatusBarModel.refresh(context, nv_title, tv_date, tv_statusbar, StoreManagerBookingListFilterModel.EnumFilterDialogMode2.LIST);
            }
            bl_bottomShowHideHandler.sendEmptyMessage(0);
        }
        // The header with counters and filters appears only on the unfiltered main list whose
        // status filter is ALL, ACCEPTED or NOTASSIGNED.
        bCanShowBookingListHeader = (eOpMode == EOpMode.LIST) &&
                (this.dataEngine.mNowSearchCondition.eBookingStatusFilter == EnumBookingStatusFilter.ALL ||
                this.dataEngine.mNowSearchCondition.eBookingStatusFilter == EnumBookingStatusFilter.ACCEPTED ||
                this.dataEngine.mNowSearchCondition.eBookingStatusFilter == EnumBookingStatusFilter.NOTASSIGNED) &&
                eListCategory == EnumListCategory.ALL &&
                eFilter == EnumBookingStateFilter.NONE;
        if (this.bCanShowBookingListHeader) {
            // Attaching the header resets both include flags, so a freshly shown header starts
            // with history and accepted orders hidden.
            if (exlv.getHeaderViewsCount() == 0) {
                exlv.addHeaderView(bookingListHeaderView, null, false);
                bIncludeHistoryOrder = false;
                bIncludeAcceptedOrder = false;
            }
        } else {
            exlv.removeHeaderView(bookingListHeaderView);
            // Without the header the history filter cannot be changed, so finished orders are
            // shown, except on the board, which relies on its footer filters.
            if (eOpMode != EOpMode.GRAND_LIST) {
                bIncludeHistoryOrder = true;
            }
        }
        if (cReferenceDate.before(check_yesterday)) {
            bIncludeHistoryOrder = true;
        }
        int icon_size = AmstUtils.dipToPixels(context, 28);
        StoreAppGeneralUserInfo myInfo = StoreAppUtils.getMyUserInfo(context);
        // The left button shows a back arrow outside the main list; with eAsoMode on it shows the
        // signed-in operator's first letter, and an unknown operator id is cleared and shown as
        // "?".
        if (eOpMode == EOpMode.FROM_IM_AND_SEARCH || eOpMode == EOpMode.CANCELED_AND_SEARCH || eOpMode == EOpMode.GRAND_LIST || eOpMode == EOpMode.GRAND_SEARCH || eOpMode == EOpMode.MULTIORDER) {
            nv_left_function.setBackgroundResource(R.drawable.ic_keyboard_backspace_def_24dp);
        } else if (myInfo.eAsoMode == EnumYesNo.YES) {
            StoreAppGeneralUserInfo operator = myInfo.ilhmOps.get(myInfo.strSignInOpUid);
            if (operator != null) {
                Drawable bg = new BitmapDrawable(context.getResources(),
                        AmstUtils.generateRoundRectMaskedTextBitmap(icon_size, icon_size, 12, Color.BLACK, operator.iAsoBgColor, Typeface.DEFAULT_BOLD, operator.strName.isEmpty() ? "?" : operator.strName.substring(0, 1)));
                nv_left_function.setBackground(bg);
            } else {
                myInfo.strSignInOpUid = "";
                StoreAppUtils.updateMyInfo(context, myInfo);
                Drawable bg = new BitmapDrawable(context.getResources(),
                        AmstUtils.generateRoundRectMaskedTextBitmap(icon_size, icon_size, 12, Color.BLACK, Color.WHITE, Typeface.DEFAULT_BOLD, "?"));
                nv_left_function.setBackground(bg);
            }
        } else {
            nv_left_function.setBackgroundResource(R.drawable.icon_menu);
        }
        // The per-slot chart button works only when the status filter is ALL and the seat-only
        // filter is off.
        tv_r2_c.setEnabled(!bBookingListOnlyShowShouldChangeSeat && this.dataEngine.mNowSearchCondition.eBookingStatusFilter == EnumBookingStatusFilter.ALL);
        // A 300 ms delay lets rapid refresh triggers collapse, because the handler drops pending
        // messages when it runs.
        orderlistAsyncTaskHandler.sendEmptyMessageDelayed(0, 300);
        if (bFocusEditAndShowKeyboard) {
            et_keyword.requestFocus();
            inputWindowsSwitchHandler.sendEmptyMessageDelayed(0, 200);
            bFocusEditAndShowKeyboard = false;
        }
        // refresh again at the start of the next minute
        refreshUIHandler.sendEmptyMessageDelayed(0, ((60 - Calendar.getInstance().get(Calendar.SECOND)) + 1) * 1000);
    }

    private void setLl_statusHeaderHeight() {
    }

    private void refreshList() {
        // Runs on the main thread once the background task has finished, using the counters and
        // list it left behind.
        Calendar now = StoreAppUtils.getSIPServerCorrectedNow(this.dataEngine.mStoreAppCustomInfo.timeZone);
        Calendar check_yesterday = (Calendar)now.clone();
        check_yesterday.set(Calendar.HOUR_OF_DAY, check_yesterday.getActualMinimum(Calendar.HOUR_OF_DAY));
        check_yesterday.set(Calendar.MINUTE, check_yesterday.getActualMinimum(Calendar.MINUTE));
        check_yesterday.set(Calendar.SECOND, check_yesterday.getActualMinimum(Calendar.SECOND));
        check_yesterday.set(Calendar.MILLISECOND, check_yesterday.getActualMinimum(Calendar.MILLISECOND));
        long lYesterday = check_yesterday.getTimeInMillis();
        // Last millisecond of today; a reference date after it is a future day, which keeps the
        // header checkboxes usable.
        Calendar lastMinute = (Calendar)now.clone();
        lastMinute.set(Calendar.HOUR_OF_DAY, lastMinute.getActualMaximum(Calendar.HOUR_OF_DAY));
        lastMinute.set(Calendar.MINUTE, lastMinute.getActualMaximum(Calendar.MINUTE));
        lastMinute.set(Calendar.SECOND, lastMinute.getActualMaximum(Calendar.SECOND));
        lastMinute.set(Calendar.MILLISECOND, lastMinute.getActualMaximum(Calendar.MILLISECOND));
        long lTomorrowFirstSten = lastMinute.getTimeInMillis();

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The board title shows the window and order count; with no configured duration the
        // store's default lot time is used plus the extension, for example 90 + 30 = 120 minutes.
        if (this.eOpMode == EOpMode.GRAND_LIST) {
            ssb.clear();
            switch(this.eListCategory) {
                case ACCEPTED:
                    ssb.append("未清桌的佔位單：共").append(" ").append(String.valueOf(this.alOverlapProcessedOrders.size())).append(" ").append(getString(R.string.group_people_unit)).append(getString(R.string.order));
                    break;
                case CANCELED:
                    ssb.append("今日已取消訂單：共").append(" ").append(String.valueOf(this.alOverlapProcessedOrders.size())).append(" ").append(getString(R.string.group_people_unit)).append(getString(R.string.order));
                    break;
                default:
                    int iOrderListDuration = StoreAppUtils.getMyUserInfo(this.context).iConfigGrandListDuration;
                    if (iOrderListDuration <= 0) {
                        iOrderListDuration = this.dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(check_yesterday);
                    }
                    iOrderListDuration += this.iOrderListExtendMinutes;
                    ssb.append(String.valueOf(iOrderListDuration)).append(" ").append(getString(R.string.amst_minute_unit)).append("內，共").append(" ").append(String.valueOf(this.alOverlapProcessedOrders.size())).append(" ").append(getString(R.string.group_people_unit)).append(getString(R.string.order));
                    break;
            }
            nv_title.setText(ssb);
        } else if (this.eOpMode == EOpMode.GRAND_SEARCH) {
            ssb.clear();
            ssb.append("搜尋：「").append(this.strSearch).append("」，共").append(" ").append(String.valueOf(this.alOverlapProcessedOrders.size())).append(" ").append(getString(R.string.group_people_unit)).append("訂單");
            nv_title.setText(ssb);
        } else if (this.eOpMode == EOpMode.MULTIORDER) {
            // An empty several-orders result replaces the "searching" text set in refreshUI.
            if (alOverlapProcessedOrders.size() == 0) {
                tv_empty.setText("無複式訂單");
            }
        }

        tv_r_b.setText("");
        cb_r_c.setEnabled(true);
        cb_r_c.setText(getString(R.string.smblf_blh_notaccepted_normaltitle));
        StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
        // The seat-filter checkbox gets the warning colors when the store is overbooked and
        // high-load seating is required, or when seats overlap and overlap seating is required.
        if ((bOverBooking && userInfo.eConfigHighLoadMustSeat == EnumYesNo.YES) ||
                (this.iSeatOverlapped > 0 && userInfo.eConfigOverlapMustSeat == EnumYesNo.YES)) {
            ColorStateList textColorList = AmstUtils.generateColorStateList(Color.parseColor("#FF6D8EC9"), ContextCompat.getColor(context, R.color.black), Color.parseColor("#FFC0C0C0"));
            StateListDrawable d = AmstUtils.generateStateListDrawable(
                    AmstUtils.getRoundRectDrawable(3, cornerRadius, ContextCompat.getColor(context, R.color.white), Color.parseColor("#FF6D8EC9")),
                    AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FFF2B13D"), Color.parseColor("#FFDA3B26")),
                    AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FFF6F8FF"), Color.parseColor("#FFC0C0C0")));
            this.cb_r_c.setTextColor(textColorList);
            this.cb_r_c.setBackground(d);
        } else {
            ColorStateList textColorList = AmstUtils.generateColorStateList(Color.parseColor("#FF6D8EC9"), ContextCompat.getColor(context, R.color.white), Color.parseColor("#FFC0C0C0"));
            StateListDrawable d = AmstUtils.generateStateListDrawable(
                    AmstUtils.getRoundRectDrawable(3, cornerRadius, ContextCompat.getColor(context, R.color.white), Color.parseColor("#FF6D8EC9")),
                    AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FF6D8EC9"), Color.parseColor("#FF6D8EC9")),
                    AmstUtils.getRoundRectDrawable(3, cornerRadius, Color.parseColor("#FFF6F8FF"), Color.parseColor("#FFC0C0C0")));
            this.cb_r_c.setTextColor(textColorList);
            this.cb_r_c.setBackground(d);
        }
        // The buffer-time line appears only for display type 2, with the store's default buffer
        // time for the reference date colored gray.
        if (userInfo.iConfigBufferTimeDisplayType == 2) {
            ssb.clear();
            ssb.append("本日清桌緩衝時長：標準值 ");
            int iStart = ssb.length();
            String buffertime = String.valueOf(this.dataEngine.mStoreAppCustomInfo.getStoreDefaultBufferTime(cReferenceDate));
            ssb.append(buffertime).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), iStart, iStart + buffertime.length(), 0);
            ssb.append(" ").append(getString(R.string.amst_minute_unit));
            tv_buffertime.setText(ssb);
        } else {
            tv_buffertime.setText("");
        }
        // History can be toggled only when at least one finished order exists; with none it is
        // unchecked.
        cb_l_c.setEnabled(iFreezedOrders > 0);
        if (iFreezedOrders == 0) {
            cb_l_c.setChecked(false);
        }
        ssb.clear();
        ssb.append(String.valueOf(iFreezedOrders)).append(" ").append(context.getString(R.string.group_people_unit));
        tv_l_b.setText(ssb);

        // For a past day both header filters are disabled; today and future days show the
        // need-seat counts.
        if (!StoreAppUtils.isSameDate(cReferenceDate, now) && !cReferenceDate.after(lastMinute)) {
            cb_l_c.setEnabled(false);
            cb_r_c.setEnabled(false);
        } else {
            // With the seat-only filter on, or no seated orders, the plain count is shown;
            // otherwise the count gets a prefix.
            if (iNeedPreserveSeatOrders > 0) {
                ssb.clear();
                if ((bBookingListOnlyShowShouldChangeSeat) || (this.iSeatPreserveOrders == 0)) {
                    // 如果是 只顯示應換位的訂單，基礎值就應該顯示該沒有配位的，不管是否為過濾狀態
                    int iStart = ssb.length();
                    String strNeedPreserveSeatOrders = String.valueOf(iNeedPreserveSeatOrders);
                    ssb.append(strNeedPreserveSeatOrders)
                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), iStart, iStart + strNeedPreserveSeatOrders.length(), 0);
                    ssb.append(" ").append(context.getString(R.string.smblf_msg112));
                    tv_r_b.setText(ssb);
                } else {
                    ssb.append("待配 ");
                    int iStart = ssb.length();
                    String strNeedPreserveSeatOrders = String.valueOf(iNeedPreserveSeatOrders);
                    ssb.append(strNeedPreserveSeatOrders)
                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), iStart, iStart + strNeedPreserveSeatOrders.length(), 0);
                    ssb.append(" ").append(context.getString(R.string.smblf_msg112));
                    tv_r_b.setText(ssb);
                }
            } else {
                // With nothing to seat the seat filter is disabled, which the checks below also
                // unchecks.
                ssb.clear();
                ssb.append(context.getString(R.string.smblf_allseatpreserved));
                tv_r_b.setText(ssb);
                cb_r_c.setEnabled(false);
            }
            // The history checkbox mirrors the flag only while it is enabled.
            if (bIncludeHistoryOrder) {
                if (cb_l_c.isEnabled()) {
                    cb_l_c.setChecked(bIncludeHistoryOrder);
                }
            } else {
                cb_l_c.setChecked(false);
            }
        }
        // The seat-filter checkbox shows checked only while the flag is set and the checkbox is
        // usable.
        if (bBookingListOnlyShowShouldChangeSeat && cb_r_c.isEnabled()) {
            cb_r_c.setChecked(true);
        } else {
            cb_r_c.setChecked(false);
        }
        this.bvCb_r_c.hide();
        // Accepted orders can be added only for today and only when at least one exists; otherwise
        // the flag is cleared as well as the checkbox.
        if (!StoreAppUtils.isSameDate(cReferenceDate, now) ||
                (iAcceptedOrder < 1)) {
            bIncludeAcceptedOrder = false;
            cb_l2_c.setChecked(bIncludeAcceptedOrder);
            cb_l2_c.setEnabled(false);
        } else {
            cb_l2_c.setChecked(bIncludeAcceptedOrder);
            cb_l2_c.setEnabled(true);
        }

        ssb.clear();
        ssb.append(String.valueOf(iAcceptedOrder)).append(" ").append(context.getString(R.string.group_people_unit));
        tv_l2_b.setText(ssb);

        // Final pass so no disabled checkbox is left checked by the branches above.
        if (!cb_l_c.isEnabled()) {
            cb_l_c.setChecked(false);
        }
        if (!cb_r_c.isEnabled()) {
            cb_r_c.setChecked(false);
        }
        ExpandableListAdapter eal = exlv.getExpandableListAdapter();
        // The empty view shows whenever the processed list is empty, while the list itself stays
        // visible for its header and footers.
        if (this.alOverlapProcessedOrders.size() > 0) {
            cl_empty.setVisibility(View.GONE);
        } else {
            cl_empty.setVisibility(View.VISIBLE);
        }
        exlv.setVisibility(View.VISIBLE);
        // An existing adapter just gets new data; the first time one is built, with flags that
        // depend on whether this is a list mode or a search mode.
        if (eal instanceof BookingListExpandableAdapter) {
            ((BookingListExpandableAdapter)eal).changeData(alOverlapProcessedOrders);
        } else {
            BookingListExpandableAdapter p = new BookingListExpandableAdapter(context,
                    dataEngine.mStoreAppCustomInfo,
                    eOpMode != EOpMode.LIST && eOpMode != EOpMode.GRAND_LIST,
                    false,
                    eOpMode == EOpMode.LIST || eOpMode == EOpMode.GRAND_LIST,
                    eOpMode == EOpMode.LIST || eOpMode == EOpMode.GRAND_LIST);
            p.changeData(alOverlapProcessedOrders);
            exlv.setAdapter(p);
        }
        // Gives the adapter 200 ms to lay out before any jump to the last three rows.
        this.locateListLast3Handler.sendEmptyMessageDelayed(0, 200);
    }

    private void clearListView() {
        if (exlv != null) {
            // Each visible row is passed to the image recycle listener before the adapter is
            // emptied.
            for (int i = 0; i < exlv.getChildCount(); i++) {
                generalImageRecycleListener.onMovedToScrapHeap(exlv.getChildAt(i));
            }
            ExpandableListAdapter eal = exlv.getExpandableListAdapter();

            if (eal instanceof BookingListExpandableAdapter) {
                ((BookingListExpandableAdapter)eal).changeData(new ArrayList<>());
            }
        }
    }

    /**
     * Exposes the search box so other code can focus it.
     */
    public EditText getForceFocusEditText() {
        return et_keyword;
    }

    /**
     * Background job started by OrderlistAsyncTaskHandler through TaskRunner.executeAsync; call
     * queries and filters the orders, and setDataAfterLoading hands off to the main thread.
     */
    public class BookingListOverlapProcessTask extends BaseTask<Integer> {
        /**
         * Passed on to RefreshListHandler and then LocateListHandler to decide whether to jump to
         * the searched date.
         */
        boolean bLocateToLastDate;
        public BookingListOverlapProcessTask(boolean bLocateToLastDate) {
            this.bLocateToLastDate = bLocateToLastDate;
        }

        @Override
        public Integer call() throws Exception {
            ArrayList<StoreAppOrder> alAllFillteredOrders = new ArrayList<StoreAppOrder>();
            HashMap<String, HashSet<StoreAppOrder>> phoneVsOrders = new HashMap<String, HashSet<StoreAppOrder>>();
            StoreAppGeneralUserInfo myUserInfo = StoreAppUtils.getMyUserInfo(context);
            // Clears both per-slot holders before recounting, so the chart reflects only this run.
            for (int i = 0; i < iHOrderVsHour.arInteger.length; i++) {
                iHOrderVsHour.arInteger[i] = 0;
                iHPeopleVsHour.arInteger[i] = 0;
            }
            boolean bOverlapExcept = false;
            IntHolder intHolder = null;
            try {
                // The status filter applies only in the main list; every other mode queries with
                // ALL, and history is always requested so finished orders can be counted.
                SqlCmd cmd = genOrderListQuerySql(context, eFilter, strDate, strSearch, eOpMode, eOpMode == EOpMode.LIST ?
                        dataEngine.mNowSearchCondition.eBookingStatusFilter : EnumBookingStatusFilter.ALL, eListCategory, true, dataEngine.mStoreAppCustomInfo, iOrderListExtendMinutes);
                Cursor dbCursor = StoreAppContentProvider.rawQuery(cmd.sql.toString(), cmd.alArg.toArray(new String[1]));
                if (dbCursor.moveToFirst()) {
                    if (BuildConfigWrapper.inDebug()) Log.d(TAG, "BookingListOverlapProcessTask cursorcount=" + dbCursor.getCount());
                    while (!dbCursor.isAfterLast()) {
                        StoreAppOrder item = StoreAppDBUtils.getOrderFromOrderDB(context, dbCursor);
                        // For example a reservation due at 19:30 lands in slot 19 * 4 + 30 / 15 =
                        // 78.
                        if (item.orderState == OrderState.Reserved || item.orderState == OrderState.Accepted) {
                            // orders and people per 15-minute slot of the day
                            int iMinQueryTime = (item.cDueDate.get(Calendar.HOUR_OF_DAY) * 4) + (item.cDueDate.get(Calendar.MINUTE) / 15);
                            iHOrderVsHour.arInteger[iMinQueryTime]++;
                            iHPeopleVsHour.arInteger[iMinQueryTime] += item.getTotalPeople();
                        }
                        // In the several-orders mode rows are grouped by the receiver's primary
                        // phone, and orders with no phone are skipped.
                        if (eOpMode == EOpMode.MULTIORDER) {
                            String phoneNumber;
                            phoneNumber = item.mReceiver.getPrimaryPhone();
                            if (phoneNumber.length() > 0) {
                                HashSet<StoreAppOrder> orderHashset = phoneVsOrders.get(phoneNumber);
                                if (orderHashset == null) {
                                    orderHashset = new HashSet<StoreAppOrder>();
                                    phoneVsOrders.put(phoneNumber, orderHashset);
                                }
                                orderHashset.add(item);
                            }
                        } else {
                            // NOTMEORGAO keeps Requested or Reserved orders flagged by iNotMe,
                            // plus group-buy orders whose member with the receiver's phone has
                            // canceled.
                            if (dataEngine.mNowSearchCondition.eBookingStatusFilter == EnumBookingStatusFilter.NOTMEORGAO) {
                                if (item.iNotMe > 0 && (item.orderState == OrderState.Requested || item.orderState == OrderState.Reserved)) {
                                    alAllFillteredOrders.add(item);
                                } else if (item.isAGroupBuyOrder == EnumYesNo.YES && item.mGroupInviteInfo != null) {
                                    for (StoreAppGeneralUserInfo checkInfo : item.mGroupInviteInfo.alMembers) {
                                        if (item.mReceiver.getContactMethod(EnumContactMethod.ORDER_PHONE).equalsIgnoreCase(checkInfo.getContactMethod(EnumContactMethod.ORDER_PHONE))) {
                                            if (item.orderState == OrderState.Requested || item.orderState == OrderState.Reserved) {
                                                if (checkInfo.orderState == OrderState.Canceled) {
                                                    alAllFillteredOrders.add(item);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (dataEngine.mNowSearchCondition.eBookingStatusFilter == EnumBookingStatusFilter.NOTBINDACCEPTING) {
                                // NOTBINDACCEPTING keeps accepted orders whose receiver has no
                                // server database id, that is an id below 1.
                                if (item.mReceiver.iServerDbId < 1 && item.orderState == OrderState.Accepted) {
                                    alAllFillteredOrders.add(item);
                                }
                            } else {
                                alAllFillteredOrders.add(item);
                            }
                        }
                        dbCursor.moveToNext();
                    }
                }
                dbCursor.close();
                // Keeps only phones with more than one order and sorts them by due date; for
                // example three orders sharing one phone plus one lone order yield three rows.
                if (eOpMode == EOpMode.MULTIORDER) {
                    for (HashSet<StoreAppOrder> container : phoneVsOrders.values()) {
                        if (container.size() > 1) {
                            alAllFillteredOrders.addAll(container);
                        }
                    }
                    alAllFillteredOrders.sort(new OrderListSortByReservationDateComparator());
                }

                ArrayList<BkTimeVsPreservedSeats> listBkTSSearchResults;
                // Any time slot marked OVERBOOKING for the reference day makes the store count as
                // overbooked.
                listBkTSSearchResults = AmstUtils.calcBkTimeVsPreservedSeats(context, dataEngine.mStoreAppCustomInfo, cReferenceDate);
                for (int i = 0; i < listBkTSSearchResults.size(); i++) {
                    if (listBkTSSearchResults.get(i).eStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING) {
                        bOverlapExcept = true;
                    }
                }
                // Under the high-load must-seat setting the seat-only filter is turned on once,
                // then the reset flag is cleared so the user's choice is kept until the next
                // resume or filter result.
                if (bResetListHeaderRightBtnDefault && bOverlapExcept && myUserInfo.eConfigHighLoadMustSeat == EnumYesNo.YES) {
                    bBookingListOnlyShowShouldChangeSeat = true;
                    bResetListHeaderRightBtnDefault = false;
                }
                // Any exception in this block leaves intHolder null, so the list below is cleared
                // while the counters keep their previous values.
                intHolder = genOrderList(alAllFillteredOrders);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If the chosen filters leave nothing to list, the seat-only filter is turned off
                // and the list is built again; the rebuilt list can still be empty.
                if (intHolder != null && intHolder.al != null && intHolder.al.size() == 0) {
                    bBookingListOnlyShowShouldChangeSeat = false;
                    intHolder = genOrderList(alAllFillteredOrders);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Publishes the results to the fragment's fields, which refreshList later reads on the
            // main thread.
            bOverBooking = bOverlapExcept;
            alOverlapProcessedOrders.clear();
            if (intHolder != null) {
                iFreezedOrders = intHolder.arInteger[0];
                iNeedPreserveSeatOrders = intHolder.arInteger[1];
                iSeatPreserveOrders = intHolder.arInteger[2];
                bShowCommentBadge = intHolder.arInteger[3] > 0;
                iSeatOverlapped = intHolder.arInteger[4];
                iAcceptedOrder = intHolder.arInteger[5];
                // This check runs after the list is built, so a switch made here shapes the next
                // run's list, not this one.
                if (bResetListHeaderRightBtnDefault && iSeatOverlapped > 0 && myUserInfo.eConfigOverlapMustSeat == EnumYesNo.YES) {
                    bBookingListOnlyShowShouldChangeSeat = true;
                    bResetListHeaderRightBtnDefault = false;
                }
                if (intHolder.al != null) {
                    alOverlapProcessedOrders.addAll(intHolder.al);
                }
            }
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "BookingListOverlapProcessTask alOverlapProcessedOrders.size=" + alOverlapProcessedOrders.size() + ", bIncludeHistoryOrder=" + bIncludeHistoryOrder);
            return 0;
        }

        /**
         * Counts the orders for the list header and picks the orders to display.
         * arInteger: [0] finished orders, [1] orders needing seats, [2] seated orders,
         * [3] remarks present, [4] overlapped seats, [5] accepted orders.
         */
        private IntHolder genOrderList(ArrayList<StoreAppOrder> alOrders) {
            // The copy is moved to the last millisecond of the reference day, so "now" below means
            // end of that day; orders due before it count as due within the day.
            Calendar now = (Calendar)cReferenceDate.clone();
            now.set(Calendar.HOUR_OF_DAY, now.getActualMaximum(Calendar.HOUR_OF_DAY));
            now.set(Calendar.MINUTE, now.getActualMaximum(Calendar.MINUTE));
            now.set(Calendar.SECOND, now.getActualMaximum(Calendar.SECOND));
            now.set(Calendar.MILLISECOND, now.getActualMaximum(Calendar.MILLISECOND));
            long lEndFilter = now.getTimeInMillis();
            now = (Calendar)now.clone();

            IntHolder intHolder = new IntHolder();
            intHolder.al = new ArrayList<StoreAppOrder>();
            for (int i = 0; i < alOrders.size(); i++) {
                StoreAppOrder item_outer = alOrders.get(i);
                // Active orders are counted and filtered here; Canceled, Done and NoShow orders
                // only add to slot 0 and are listed only when history is included.
                if (!(item_outer.orderState == OrderState.Canceled || item_outer.orderState == OrderState.Done || item_outer.orderState == OrderState.NoShow)) {
                    boolean bDoInserted = false;
                    boolean bDoDisplayList = false;
                    // Compares each active order with every other order in the list, so 200 orders
                    // cost about 40,000 overlap checks.
                    for (int j = 0; j < alOrders.size(); j++) {
                        StoreAppOrder item = alOrders.get(j);
                        if (i != j) {
                            if (StoreAppUtils.SeatOverlapJudgement(item_outer, item)) {
                                bDoInserted = true;
                                break;
                            }
                        }
                    }
                    // An overlapping order adds to the need-seat count and the overlap count and,
                    // in seat-only mode, is listed immediately.
                    if (bDoInserted) {
                        if (bBookingListOnlyShowShouldChangeSeat) {
                            intHolder.al.add(item_outer);
                            bDoDisplayList = true;
                        }
                        intHolder.arInteger[1]++;
                        intHolder.arInteger[4]++;
                    }
                    // Accepted orders and orders due at or after the end of the day do not affect
                    // the seat counts; others count as needing seats without tables, or as seated
                    // when they have tables and no overlap.
                    if ((item_outer.orderState == OrderState.Accepted || item_outer.orderState == OrderState.Done || item_outer.orderState == OrderState.Canceled) ||
                            item_outer.cDueDate.before(now) == false) {

                    } else if (item_outer.ilhmTables.size() == 0) {
                        intHolder.arInteger[1]++;
                    } else if (!bDoInserted) {
                        intHolder.arInteger[2]++;
                    }
                    // Slot 3 is a flag set to 1, not a count.
                    if (item_outer.orderRemarks.length() > 0) {
                        intHolder.arInteger[3] = 1;
                    }
                    if (item_outer.orderState == OrderState.Accepted) {
                        intHolder.arInteger[5]++;
                    }
                    // In seat-only mode an unseated, not accepted order due within the day is also
                    // listed.
                    if (bBookingListOnlyShowShouldChangeSeat) {
                        if (item_outer.ilhmTables.size() == 0) {
                            //都沒有排桌就顯示
                            if (item_outer.orderState != OrderState.Accepted) {
                                if (item_outer.cDueDate.before(now)) {
                                    intHolder.al.add(item_outer);
                                    bDoDisplayList = true;
                                }
                            }
                        }
                    }
                    // Outside seat-only mode every active order is listed except accepted ones,
                    // which appear only when accepted orders are included.
                    if (bBookingListOnlyShowShouldChangeSeat == false && bDoDisplayList == false) {
                        if (item_outer.orderState == OrderState.Accepted) {
                            if (bIncludeAcceptedOrder) {
                                intHolder.al.add(item_outer);
                            }
                            continue;
                        }
                        intHolder.al.add(item_outer);
                    }
                } else {
                    intHolder.arInteger[0]++;
                    if (bIncludeHistoryOrder) {
                        intHolder.al.add(item_outer);
                    }
                    continue;
                }
            }
            // Only the two list modes are re-sorted in memory; search results keep the query's
            // due-date order.
            if (eOpMode == EOpMode.LIST || eOpMode == EOpMode.GRAND_LIST) {
                Collections.sort(intHolder.al, new OrderListSortComparator());
            }
            return intHolder;
        }

        @Override
        public void setDataAfterLoading(Integer iResultCode) {
            // Message value 1 makes the later positioning jump to the searched date.
            refreshListHandler.sendEmptyMessage(bLocateToLastDate ? 1 : 0);
        }

        @Override
        public void setUiForLoading() {

        }
    }

    /**
     * Renders ilhmInternalHeaderMsgs row by row, reusing each row's CellHolder through the view
     * tag.
     */
    public class BookingStatusListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ilhmInternalHeaderMsgs.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are built straight from the map, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            CellHolder resultHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.sm_cell_bookingstatus, null);
                resultHolder = new CellHolder();
                resultHolder.ll_root = (LinearLayout)view.findViewById(R.id.ll_root);
                resultHolder.tv_msg1 = (TextView)view.findViewById(R.id.tv_msg1);
                resultHolder.tv_btn = (TextView)view.findViewById(R.id.tv_btn);
                view.setTag(resultHolder);
            } else {
                resultHolder = (CellHolder)view.getTag();
            }
            // Positions past the map's end are hidden and lose their click handlers, which keeps
            // recycled rows from acting on stale messages.
            if (position < ilhmInternalHeaderMsgs.size()) {
                Map.Entry<String, StoreAppInstantMsg> entry = ilhmInternalHeaderMsgs.getEntryByIndex(position);
                StoreAppInstantMsg im = entry.getValue();
                resultHolder.im = im;
                resultHolder.statusId = entry.getKey();
                resultHolder.ll_root.setVisibility(View.VISIBLE);
                resultHolder.tv_msg1.setText(StoreAppUtils.fromHtml(im.strTitle));
                resultHolder.tv_btn.setText(StoreAppUtils.fromHtml(im.strParamId));
                // Only messages carrying an order id open that order when tapped; the listener
                // also removes the message.
                if (im.strOrderId != null && im.strOrderId.length() > 0) {
                    resultHolder.ll_root.setOnClickListener(new GotoBookingInfoOnClickListener(entry.getKey(), im.strOrderId));
                } else {
                    resultHolder.ll_root.setOnClickListener(null);
                }
                EnumBookingStateFilter eFilter = EnumBookingStateFilter.parse(im.strExtra);
                resultHolder.tv_btn.setTextColor(Color.WHITE);
                resultHolder.tv_btn.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.sm_redbtn2_n), ContextCompat.getColor(context, R.color.sm_main_brown), 0));
            } else {
                resultHolder.ll_root.setVisibility(View.GONE);
                resultHolder.ll_root.setOnClickListener(null);
                resultHolder.tv_btn.setOnClickListener(null);
            }
            return view;
        }
    }

    /**
     * Runs on the main looper so it may touch list rows directly.
     */
    private class BlinkHandler extends Handler {
        public BlinkHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Stops when the activity is going away; removing pending messages keeps exactly one
            // future tick queued.
            if (context.isFinishing() || context.isDestroyed()) return;
            this.removeCallbacksAndMessages(null);
            if (exlv != null) {
                for (int i = 0; i < exlv.getChildCount(); i++) {
                    View view = exlv.getChildAt(i);
                    if (view != null) {
                        Object tag = view.getTag();
                        if (tag instanceof BookingListHeaderCellHolder) {
                            ((BookingListHeaderCellHolder) tag).RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo);
                        }
                    }
                }
            }
            // Reschedules itself every 20 seconds until onPause removes the messages.
            this.sendEmptyMessageDelayed(0, iFlipInterval);
        }
    }

    private class RefreshOnlineStatusHandler extends Handler {

        /**
         * Starts at 10, so the bars stay gray until the first poll that finds registration.
         */
        int iDelayCounter = 10;

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (context.isFinishing() || context.isDestroyed()) return;
            this.removeCallbacksAndMessages(null);
            // Reads the number of unsent orders on every poll, whether or not the network is up.
            int unsentOrders = StoreAppDBUtils.queryUnsentOrders();
            int iOnlineStatus = 0;
            // Without network the counter is set to 10, so after reconnecting the bars stay gray
            // until registration is seen.
            if (StoreAppUtils.NetWorkStatus(context) == false) {
                iDelayCounter = 10;
                if (BuildConfigWrapper.inDebug()) Log.d(TAG, "NetWorkStatus=false, show gray.");
            } else {
                boolean bSipRegistered = StoreAppOrderProcessEngine.isSipRegistered();
                // Each registered poll resets the counter and each unregistered poll adds one; ten
                // unregistered polls in a row, about 30 seconds at 3 seconds each, turn the bars
                // gray.
                if (bSipRegistered) {
                    iDelayCounter = 0;
                } else {
                    iDelayCounter++;
                }
                if (iDelayCounter < 10) {
                    // Status 1 means online with nothing unsent and status 2 means online with
                    // unsent orders, each with its own color.
                    iOnlineStatus = unsentOrders == 0 ? 1 : 2;
                } else {
                    iOnlineStatus = 0;
                }
            }
            if (iOnlineStatus == 1) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                rl_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                rl_header_search.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
            } else if (iOnlineStatus == 2) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                rl_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                rl_header_search.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
            } else {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                rl_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                rl_header_search.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            }
            // Polls again every 3 seconds until onPause removes the messages.
            this.sendEmptyMessageDelayed(0, 3 * 1000);
        }
    }

    private class FilterTextWatcher implements TextWatcher {
        String strLast = "";

        @Override
        public void afterTextChanged(Editable s) {
            String strNow = s.toString();
            int searchType = 0;
            // The clear button shows only while there is text.
            if (strNow.length() > 0) {
                iv_delete.setVisibility(View.VISIBLE);
            } else {
                iv_delete.setVisibility(View.INVISIBLE);
            }
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "strNow=" + strNow + ", strLast=" + strLast);
            // Case-only changes are ignored, so strSearch is updated only for other text changes.
            if (strNow.equalsIgnoreCase(strLast) == false) {
                strSearch = strNow;
                // Search pages ask the later positioning to jump to the searched date.
                if (eOpMode == EOpMode.SEARCH || eOpMode == EOpMode.GRAND_SEARCH) {
                    searchType = 1;
                }
                // Each change queues a message 500 ms later; the first to run starts the task with
                // the current strSearch and drops the others still pending.
                orderlistAsyncTaskHandler.sendEmptyMessageDelayed(searchType, 500);
                strLast = strNow;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Row holder for BookingStatusListAdapter, kept in the row's tag.
     */
    private class CellHolder {
        private StoreAppInstantMsg im;
        private LinearLayout ll_root;
        private TextView tv_msg1;
        private String statusId;
        private TextView tv_btn;
    }

    /**
     * Opens the tapped order's info page, then marks that order as read.
     */
    private class BookingOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id2) {
            Object oTag = view.getTag();
            if (oTag instanceof BookingListHeaderCellHolder) {
                BookingListHeaderCellHolder resultHolder = (BookingListHeaderCellHolder) view.getTag();
                Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                intent.putExtra("orderid", resultHolder.order.orderId);
                context.startActivity(intent);
                StoreAppDBUtils.updateOrderRead(resultHolder.order.orderId, EnumYesNo.YES);
            }

        }
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the fragment.
     */
    private class LocateListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed()) return;
            // Only value 1 positions the list; other values do nothing.
            if (msg.what == 1) {
                Calendar c = StoreAppUtils.getCalendarFromStr(dataEngine.mNowSearchCondition.strDate, dataEngine.mStoreAppCustomInfo.timeZone);
                if (c != null) {
                    int iFirstDateSelection = -1;
                    Calendar lastDateCalendar = null;
                    boolean bSelected = false;
                    // Jumps to the first order due on the searched date; iFirstDateSelection
                    // tracks where the latest date group starts, so with dates D1, D1, D2, D2 and
                    // no match it jumps to index 2.
                    for (int i = 0; i < alOverlapProcessedOrders.size(); i++) {
                        StoreAppOrder order = alOverlapProcessedOrders.get(i);
                        if (lastDateCalendar == null) {
                            lastDateCalendar = order.cDueDate;
                            iFirstDateSelection = i;
                        } else if (!StoreAppUtils.isSameDate(lastDateCalendar, order.cDueDate)) {
                            lastDateCalendar = order.cDueDate;
                            iFirstDateSelection = i;
                        }
                        if (order.cDueDate != null) {
                            if (StoreAppUtils.isSameDate(order.cDueDate, c)) {
                                exlv.setSelection(i);
                                bSelected = true;
                                break;
                            }
                        }
                    }
                    if (!bSelected && iFirstDateSelection >=0) {
                        exlv.setSelection(iFirstDateSelection);
                    }
                }
            }
        }
    }

    /**
     * On the search page, a leftward swipe longer than a fifth of the screen width switches number
     * input to text input.
     */
    private class SlideToChangeInputModeGestureListener implements GestureDetector.OnGestureListener {
        private boolean bTracking = false;
        private boolean isSent = false;
        private int xStrokeLength = 200;
        private int yStrokeLength = 200;
        private float startX = 0.0F;
        private float startY = 0.0F;
        private Activity context;

        public SlideToChangeInputModeGestureListener(Activity context) {
            this.context = context;
            // For example a 1080-pixel-wide screen needs a swipe of more than 216 pixels.
            xStrokeLength = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.2);
            yStrokeLength = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.2);
        }

        @Override
        public boolean onDown(MotionEvent event) {
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "onDown event.getX()=" + event.getX());
            // Each new touch rearms the swipe, so it fires at most once per gesture.
            isSent = false;
            startX = event.getX();
            startY = event.getY();
            bTracking = true;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null) {
                e1.toString();
            }
            if (e2 != null) {
                e2.toString();
            }
            // Uses getX on e2 while only e1 is checked for null above.
            float x = e2.getX();
            float y = e2.getY();
            if (!isSent) {
                if (BuildConfigWrapper.inDebug()) Log.d(TAG, "SlideToSearchGestureListener ontouch. event=" + e2.getAction() + ", Y=" + e2.getY());
                // swipe to the left switches the search box to text input
                if (e2.getAction() == MotionEvent.ACTION_MOVE && startX - e2.getX() > xStrokeLength && !isSent && bTracking) {
                    isSent = true;
                    // Clicks the cancel button, which switches to text input only while
                    // number-only input is active.
                    if (bInputNumberOnly) {
                        tv_searchcancel.callOnClick();
                    }
                }
            }
            // Returns false so the list still scrolls normally.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {}

        @Override
        public void onShowPress(MotionEvent event) {}

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }

    /**
     * On the main list, a leftward swipe longer than a fifth of the screen width opens the search
     * page.
     */
    private class SlideToSearchGestureListener implements GestureDetector.OnGestureListener {
        private boolean bTracking = false;
        private boolean isSent = false;
        private int xStrokeLength = 200;
        private int yStrokeLength = 200;
        private float startX = 0.0F;
        private float startY = 0.0F;
        private Activity context;

        public SlideToSearchGestureListener(Activity context) {
            this.context = context;
            xStrokeLength = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.2);
            yStrokeLength = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.2);
        }

        @Override
        public boolean onDown(MotionEvent event) {
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "onDown event.getX()=" + event.getX());
            isSent = false;
            startX = event.getX();
            startY = event.getY();
            bTracking = true;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null) {
                e1.toString();
            }
            if (e2 != null) {
                e2.toString();
            }
            float x = e2.getX();
            float y = e2.getY();
            if (!isSent) {
                if (BuildConfigWrapper.inDebug()) Log.d(TAG, "SlideToSearchGestureListener ontouch. event=" + e2.getAction() + ", Y=" + e2.getY());
                // swipe to the left opens the search page
                if (e2.getAction() == MotionEvent.ACTION_MOVE && startX - e2.getX() > xStrokeLength && !isSent && bTracking) {
                    // Opens the search page with the same extras as the navigation search button.
                    isSent = true;
                    Intent searchIntent = new Intent(this.context, StoreAppFragmentActivity.class);
                    searchIntent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
                    searchIntent.putExtra(TITLE, getString(R.string.smblf_search_title));
                    searchIntent.putExtra(ENABLENAVIBAR, false);
                    searchIntent.putExtra(INPUTNUMBERONLY, true);
                    searchIntent.putExtra(FOCUSEDITANDSHOWKEYBOARD, true);
                    searchIntent.putExtra(EOpMode.class.getName(), EOpMode.SEARCH.ordinal());
                    StoreManagerBookingListFragment.this.startActivity(searchIntent);
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {}

        @Override
        public void onShowPress(MotionEvent event) {}

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }

    /**
     * Handles the three footer checkboxes on the board: left shows canceled orders, right shows
     * accepted orders, and center either extends the window or clears the filters.
     */
    private class OrderFilterOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            synchronized(bRunningLastclick) {
                if (bRunningLastclick==true){
                    return;
                }else {
                    bRunningLastclick = true;
                }
            }
            int iId = view.getId();
            if (iId == R.id.cb_center) {
                // With a filter checked, center clears both filters and the extension; otherwise
                // it adds 15 minutes, so two presses make the window 30 minutes longer.
                if (bOrderFilterChecked) {
                    bIncludeHistoryOrder = false;
                    eListCategory = EnumListCategory.ALL;
                    cb_left.setChecked(false);
                    cb_right.setChecked(false);
                    iOrderListExtendMinutes = 0;
                } else {
                    iOrderListExtendMinutes += 15;
                }
            } else if (iId == R.id.cb_left) {
                // Checking left selects canceled orders with history and unchecks right; both
                // checkboxes ask to jump to the last three rows.
                if (cb_left.isChecked()) {
                    bIncludeHistoryOrder = true;
                    eListCategory = EnumListCategory.CANCELED;
                    if (cb_right.isChecked()) {
                        cb_right.setChecked(false);
                    }
                    bLocateToLast3 = true;
                } else {
                    eListCategory = EnumListCategory.ALL;
                    bIncludeHistoryOrder = false;
                }
            } else if (iId == R.id.cb_right) {
                // Checking right selects accepted orders, hides history and unchecks left;
                // unchecking returns to ALL.
                if (cb_right.isChecked()) {
                    bIncludeHistoryOrder = false;
                    eListCategory = EnumListCategory.ACCEPTED;
                    if (cb_left.isChecked()) {
                        cb_left.setChecked(false);
                    }
                    bLocateToLast3 = true;
                } else {
                    eListCategory = EnumListCategory.ALL;
                }
            }
            // The center button's label and colors follow whether any filter is now checked.
            bOrderFilterChecked = cb_left.isChecked() || cb_right.isChecked();
            if (bOrderFilterChecked) {
                cb_center.setBackgroundResource(R.drawable.arc_btn_bg_white_stroke_black);
                cb_center.setTextColor(Color.BLACK);
                cb_center.setText("近場\n訂位單");
            } else {
                cb_center.setBackgroundResource(R.drawable.arc_btn_bg_oinmain_stroke_black);
                cb_center.setTextColor(Color.WHITE);
                cb_center.setText("再延伸\n15 分鐘");
            }
            // Refreshes after 200 ms so the checkbox states settle first.
            refreshUIHandler.sendEmptyMessageDelayed(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal(), 200);
            synchronized(bRunningLastclick) {
                bRunningLastclick = false;
            }
        }
    }

    /**
     * Orders the main list: finished orders first by due date, then accepted orders, then waiting
     * orders; orders in other states compare equal to waiting ones.
     */
    private class OrderListSortComparator implements Comparator<StoreAppOrder> {
        private Calendar now;

        public OrderListSortComparator() {
            // The time is taken once per comparator, and one comparator is made per sort, so every
            // comparison in a sort uses the same moment.
            now = StoreAppUtils.getSIPServerCorrectedNow();
        }

        @Override
        public int compare(StoreAppOrder lhs, StoreAppOrder rhs) {
            int iResult = 0;
            long iNowTime = now.getTimeInMillis();
            if (lhs.cDueDate != null && rhs.cDueDate != null) {
                if (lhs.orderState == OrderState.Done || lhs.orderState == OrderState.Canceled || lhs.orderState == OrderState.NoShow) {
                    if (rhs.orderState == OrderState.Done || rhs.orderState == OrderState.Canceled || rhs.orderState == OrderState.NoShow) {
                        iResult = lhs.cDueDate.compareTo(rhs.cDueDate);
                    } else {
                        iResult = -1;
                    }
                } else if (rhs.orderState == OrderState.Done || rhs.orderState == OrderState.Canceled || rhs.orderState == OrderState.NoShow) {
                    iResult = 1;
                } else if (lhs.orderState == OrderState.Accepted && rhs.orderState == OrderState.Accepted) {
                    // Departure is the accepted time plus the lot length minus one second; more
                    // minutes remaining sort first, for example 30 minutes left sorts before 10
                    // minutes left.
                    Calendar cDepartDateTime1 = lhs.getAcceptedDateTime();
                    cDepartDateTime1.add(Calendar.MINUTE, lhs.iBookingLotTime);
                    cDepartDateTime1.add(Calendar.SECOND, -1);
                    Calendar cDepartDateTime2 = rhs.getAcceptedDateTime();
                    cDepartDateTime2.add(Calendar.MINUTE, rhs.iBookingLotTime);
                    cDepartDateTime2.add(Calendar.SECOND, -1);
                    int iLhs = (int) TimeUnit.MILLISECONDS.toMinutes(cDepartDateTime1.getTimeInMillis() - iNowTime);
                    int iRhs = (int) TimeUnit.MILLISECONDS.toMinutes(cDepartDateTime2.getTimeInMillis() - iNowTime);
                    iResult = iRhs - iLhs;
                } else if (lhs.orderState == OrderState.Accepted) {
                    iResult = -1;
                } else if (rhs.orderState == OrderState.Accepted) {
                    iResult = 1;
                }
                // This block overwrites the earlier result whenever both sides are Requested or
                // Reserved.
                if (lhs.orderState == OrderState.Requested || lhs.orderState == OrderState.Reserved) {
                    if (rhs.orderState == OrderState.Requested || rhs.orderState == OrderState.Reserved) {
                        // Minutes late, positive when the due time is past; for example an order
                        // due 12 minutes ago gives 12.
                        int iLateLhs = (int) TimeUnit.MILLISECONDS.toMinutes(iNowTime - lhs.cDueDate.getTimeInMillis());
                        int iLateRhs = (int) TimeUnit.MILLISECONDS.toMinutes(iNowTime - rhs.cDueDate.getTimeInMillis());
                        if (lhs.eOrderFrom == EnumOrderFrom.Standby && rhs.eOrderFrom == EnumOrderFrom.Standby) {
                            // Between two standby orders the unseated one comes first.
                            if (lhs.ilhmTables.size() == 0 && rhs.ilhmTables.size() > 0) {
                                //沒有值先播
                                iResult = -1;
                            } else if (lhs.ilhmTables.size() > 0 && rhs.ilhmTables.size() == 0) {
                                //沒有值的先播
                                iResult = 1;
                            } else {
                                // same seating state: order by wait id
                                int iWaitIdLengthLhs = lhs.strWaitId.length();
                                // Wait ids are zero-padded to the longer length so they compare as
                                // numbers: "9" and "12" become "09" and "12"; a non-numeric id
                                // falls back to the raw text.
                                int iWaitIdLengthRhs = rhs.strWaitId.length();
                                int iWaitIdMaxLength = iWaitIdLengthLhs < iWaitIdLengthRhs ? iWaitIdLengthRhs : iWaitIdLengthLhs;
                                String lhsWaitId = lhs.strWaitId;
                                String rhsWaitId = rhs.strWaitId;
                                try{
                                    lhsWaitId = StoreAppUtils.GenPaddingZeroLeftString(Integer.valueOf(lhsWaitId), iWaitIdMaxLength);
                                    rhsWaitId = StoreAppUtils.GenPaddingZeroLeftString(Integer.valueOf(rhsWaitId), iWaitIdMaxLength);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    lhsWaitId = lhs.strWaitId;
                                    rhsWaitId = rhs.strWaitId;
                                }
                                iResult = lhsWaitId.compareTo(rhsWaitId);
                            }
                        } else if (lhs.eOrderFrom == EnumOrderFrom.Standby && lhs.ilhmTables.size() == 0
                                && rhs.eOrderFrom != EnumOrderFrom.Standby) {
                            //沒有值的先播
                            iResult = -1;
                        } else if (lhs.eOrderFrom != EnumOrderFrom.Standby && rhs.eOrderFrom == EnumOrderFrom.Standby
                            && rhs.ilhmTables.size() == 0) {
                            //沒有值的先播
                            iResult = 1;
                        } else if (lhs.eOrderFrom != EnumOrderFrom.Standby && lhs.ilhmTables.size() == 0
                                && rhs.eOrderFrom == EnumOrderFrom.Standby && rhs.ilhmTables.size() > 0) {
                            // When both are late the less late order comes first, for example 5
                            // minutes late before 20; a late order comes before one on time, and
                            // on-time orders sort by due date.
                            if (iLateLhs > 0 && iLateRhs > 0) {
                                iResult = iLateLhs - iLateRhs;
                            } else if (iLateLhs > 0) {
                                iResult = -1;
                            } else if (iLateRhs > 0) {
                                iResult = 1;
                            } else {
                                iResult = lhs.cDueDate.compareTo(rhs.cDueDate);
                            }
                        } else {
                            // late orders first, then by reservation time
                            if (iLateLhs > 0 && iLateRhs > 0) {
                                // Same late-first ranking for all remaining pairs.
                                iResult = iLateLhs - iLateRhs;
                            } else if (iLateLhs > 0) {
                                iResult = -1;
                            } else if (iLateRhs > 0) {
                                iResult = 1;
                            } else {
                                iResult = lhs.cDueDate.compareTo(rhs.cDueDate);
                            }
                        }
                    }
                }
            }
            // Orders with a null due date compare equal to everything.
            return iResult;
        }

    }

    /**
     * Sorts several-orders results by due date only; a null due date on either side compares as
     * equal.
     */
    private class OrderListSortByReservationDateComparator implements Comparator<StoreAppOrder> {
        public OrderListSortByReservationDateComparator() {
        }

        @Override
        public int compare(StoreAppOrder lhs, StoreAppOrder rhs) {
            int iResult = 0;
            if (lhs.cDueDate != null && rhs.cDueDate != null) {
                iResult = lhs.cDueDate.compareTo(rhs.cDueDate);
            }
            return iResult;
        }

    }

    /**
     * Receives the messages posted by putStatusMsg and removeStatusMsg on the main looper.
     */
    private class StatusListRefreshHandler extends Handler {

        public StatusListRefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed()) return;
        }
    }

    /**
     * A group click opens the simple list page for that single order, including canceled ones;
     * returning true stops the group from expanding.
     */
    private class ExlvOnGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
            Object oTag = view.getTag();
            if (oTag instanceof BookingListHeaderCellHolder) {
                BookingListHeaderCellHolder resultHolder = (BookingListHeaderCellHolder) view.getTag();
                Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                intent.putExtra("showlistheader", false);
                intent.putExtra("arorders", resultHolder.order.orderId);
                intent.putExtra("showcanceledorder", true);
                context.startActivity(intent);
            }
            return true;
        }
    }

    /**
     * Marks as read every order matching the filter for this store, then removes the status
     * message.
     */
    private class MarkReadByFilterOnClickListener implements View.OnClickListener {
        private String strStatusId = "";
        private EnumBookingStateFilter filter = EnumBookingStateFilter.NONE;

        public MarkReadByFilterOnClickListener(String statusid, EnumBookingStateFilter filter) {
            strStatusId = statusid;
            this.filter = filter;
        }

        @Override
        public void onClick(View view) {
            // Without store info the update runs with an empty store id.
            if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
                StoreAppDBUtils.updateOrderRead(dataEngine.mStoreAppCustomInfo.getStoreId(), filter);
            } else {
                StoreAppDBUtils.updateOrderRead("", filter);
            }
            StoreManagerBookingListFragment.removeStatusMsg(strStatusId);
        }
    }

    /**
     * Only removes the status message it was created for.
     */
    private class GotitOnClickListener implements View.OnClickListener {
        private String strStatusId = "";

        public GotitOnClickListener(String id) {
            strStatusId = id;
        }

        @Override
        public void onClick(View view) {
            StoreManagerBookingListFragment.removeStatusMsg(strStatusId);
        }
    }

    /**
     * Opens the order's info page, then removes the status message that pointed to it.
     */
    private class GotoBookingInfoOnClickListener implements View.OnClickListener {
        private String strStatusId = "";
        private String strOrderId = "";

        public GotoBookingInfoOnClickListener(String statusid, String orderid) {
            strStatusId = statusid;
            strOrderId = orderid;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
            intent.putExtra("orderid", strOrderId);
            context.startActivity(intent);
            StoreManagerBookingListFragment.removeStatusMsg(strStatusId);
        }
    }

    /**
     * Uses the no-argument Handler constructor; it applies the task's results and positions the
     * list 200 ms later with the same message value.
     */
    private class RefreshListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed()) return;
            refreshList();
            // Dropping earlier positioning requests keeps only the latest.
            locateListHandler.removeCallbacksAndMessages(null);
            locateListHandler.sendEmptyMessageDelayed(msg.what, 200);
        }
    }

    /**
     * Uses the no-argument Handler constructor; it starts the background task.
     */
    private class OrderlistAsyncTaskHandler extends Handler {
        public OrderlistAsyncTaskHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed()) return;
            // Removing the other queued messages collapses a burst of triggers into a single task
            // run.
            removeCallbacksAndMessages(null);
            new TaskRunner().executeAsync(new BookingListOverlapProcessTask(msg.what == 1));
        }
    }

    /**
     * A new instance is made for each long press and carries that order's id and row.
     */
    private class ShowOrderListFunctionDialogHandler extends Handler {
        View anchor;
        String orderId;
        public ShowOrderListFunctionDialogHandler(String orderId, View anchor) {
            super(Looper.getMainLooper());
            this.orderId = orderId;
            this.anchor = anchor;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (context.isFinishing() || context.isDestroyed()) return;
            // Skips the call when another message is still queued on this instance.
            if (this.hasMessages(0)) return;
            StoreManagerOrderListFunctionDialog dialog = new StoreManagerOrderListFunctionDialog(context, orderId, null);
            // Checks again after building the dialog, because the activity may begin finishing in
            // between.
            if (context.isFinishing() || context.isDestroyed()) return;
            dialog.show();
        }
    }

    /**
     * Scrolls so the last three orders show, but only when a footer filter asked for it.
     */
    private class LocateListLast3Handler extends Handler {

        public LocateListLast3Handler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.hasMessages(0)) return;
            if (context.isFinishing() || context.isDestroyed()) return;
            if (bLocateToLast3) {
                // For example 10 orders select index 7; with fewer than three orders the index is
                // clamped to 0.
                int last3Index = alOverlapProcessedOrders.size() - 3;
                if (BuildConfigWrapper.inDebug()) Log.d(TAG, "LocateListLast3Handler last3Index=" + last3Index);
                last3Index = Math.max(last3Index, 0);
                exlv.setSelection(last3Index);
                bLocateToLast3 = false;
            }
        }
    }

    /**
     * Message values are used as list positions, as sent by the long-press listener.
     */
    private class ExpandableListViewSelectionScrollHandler extends Handler {
        private ExpandableListView exlv;
        public ExpandableListViewSelectionScrollHandler(ExpandableListView exlv) {
            super(Looper.getMainLooper());
            this.exlv = exlv;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed()) return;
            exlv.setSelection(msg.what);
        }
    }

    /**
     * Builds the order list query (WHERE and ORDER BY) for the given mode and filters.
     */
    public static SqlCmd genOrderListQuerySql(Context context, EnumBookingStateFilter eFilter, String strDate, String strSearch, EOpMode eOpMode,
                                               EnumBookingStatusFilter eFilter2, EnumListCategory eListCategory, boolean bIncludeHistory,
                                               StoreAppCustomInfo storeAppCustomInfo, int extendMinutes) {
        // Builds a WHERE clause and its argument list in step, each ? matched by one appended
        // argument in the same order; some states are written into the text as ordinals instead of
        // arguments.
        StringBuilder strWhereSb = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<>();
        SqlCmd cmd = new SqlCmd();

        // The board query is "(standby orders in today's workday window) OR (orders from midnight
        // to the window end in the category's states)", with the standby part only for category
        // ALL.
        if (eOpMode == EOpMode.GRAND_LIST) {
            StartEndDateTime checkDuration = storeAppCustomInfo.workdayFilter.getOrderQueryDuration(StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone));
            strWhereSb.append("(");
            if (eListCategory == EnumListCategory.ALL) {
                // 在清桌大看板上面，也要將standby單帶出來，否則當安排順序上面，沒有配位都會忽略該張單
                strWhereSb.append("(");
                strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
                alArgs.add(StoreAppUtils.getISOUTCString(checkDuration.dtStartDateTime));
                if (strWhereSb.length() > 0) {
                    strWhereSb.append(" AND ");
                }
                strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" < ? ");
                alArgs.add(StoreAppUtils.getISOUTCString(checkDuration.dtEndDateTime));
                if (strWhereSb.length() > 0) {
                    strWhereSb.append(" AND ");
                }
                strWhereSb.append(StoreAppOrderTable.eColumns.E_ORDERFROM.name()).append(" = ? ");
                alArgs.add(String.valueOf(EnumOrderFrom.Standby.ordinal()));
                strWhereSb.append(")");
                strWhereSb.append(" OR ");
            }
            // With no configured duration the store's default lot time is used; for example a
            // default of 120 plus a 15-minute extension gives 135 minutes.
            int iMyOrderLocDuration = StoreAppUtils.getMyUserInfo(context).iConfigGrandListDuration;
            if (iMyOrderLocDuration <= 0) {
                iMyOrderLocDuration = storeAppCustomInfo.getStoreDefaultBookingLotTime(checkDuration.dtStartDateTime);
            }

            iMyOrderLocDuration += extendMinutes;
            // The start is moved to midnight today in the store time zone, replacing the workday
            // start.
            checkDuration.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone);
            checkDuration.dtStartDateTime.set(Calendar.HOUR_OF_DAY, checkDuration.dtStartDateTime.getActualMinimum(Calendar.HOUR_OF_DAY));
            checkDuration.dtStartDateTime.set(Calendar.MINUTE, checkDuration.dtStartDateTime.getActualMinimum(Calendar.MINUTE));
            checkDuration.dtStartDateTime.set(Calendar.SECOND, checkDuration.dtStartDateTime.getActualMinimum(Calendar.SECOND));
            checkDuration.dtStartDateTime.set(Calendar.MILLISECOND, checkDuration.dtStartDateTime.getActualMinimum(Calendar.MILLISECOND));
            long lYesterday = checkDuration.dtStartDateTime.getTimeInMillis();
            // Canceled and accepted boards span the whole of today; the default board spans from
            // midnight to now plus the duration.
            switch(eListCategory) {
                case CANCELED:
                case ACCEPTED:
                    checkDuration.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone);
                    checkDuration.dtEndDateTime.set(Calendar.HOUR_OF_DAY, checkDuration.dtEndDateTime.getActualMaximum(Calendar.HOUR_OF_DAY));
                    checkDuration.dtEndDateTime.set(Calendar.MINUTE, checkDuration.dtEndDateTime.getActualMaximum(Calendar.MINUTE));
                    checkDuration.dtEndDateTime.set(Calendar.SECOND, checkDuration.dtEndDateTime.getActualMaximum(Calendar.SECOND));
                    checkDuration.dtEndDateTime.set(Calendar.MILLISECOND, checkDuration.dtEndDateTime.getActualMaximum(Calendar.MILLISECOND));
                    long lTomorrowFirstSten = checkDuration.dtEndDateTime.getTimeInMillis();
                    break;
                default:
                    checkDuration.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone);
                    checkDuration.dtEndDateTime.add(Calendar.MINUTE, iMyOrderLocDuration);
                    break;
            }
            strWhereSb.append("(");
            strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
            alArgs.add(StoreAppUtils.getISOUTCString(checkDuration.dtStartDateTime));
            if (strWhereSb.length() > 0) {
                strWhereSb.append(" AND ");
            }
            strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" < ? ");
            alArgs.add(StoreAppUtils.getISOUTCString(checkDuration.dtEndDateTime));
            switch (eListCategory) {
                case ACCEPTED:
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                    alArgs.add(String.valueOf(OrderState.Accepted.ordinal()));
                    break;
                case CANCELED:
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Canceled.ordinal()).append(",").append(OrderState.NoShow.ordinal()).append(" ) ");
                    break;
                default:
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(" )");
                    break;
            }
            // Closes both the second group and the outer group opened at the start of this branch.
            strWhereSb.append(") )");
        } else if (eOpMode == EOpMode.GRAND_SEARCH) {
            // With empty search text only the state condition applies; otherwise either phone
            // column must contain the text.
            if (strSearch.length() > 0) {
                strWhereSb.append("(");
                strWhereSb.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ? ");
                alArgs.add("%" + strSearch + "%");
                if (strWhereSb.length() > 0) {
                    strWhereSb.append(" OR ");
                }
                strWhereSb.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
                alArgs.add("%" + strSearch + "%");
                strWhereSb.append(")");
            }
            if (strWhereSb.length() > 0) {
                strWhereSb.append(" AND ");
            }
            strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(" ) ");
        } else if (eOpMode == EOpMode.MULTIORDER) {
            // Spans from midnight today to the end of today plus two months, replacing the workday
            // window it first fetched.
            StartEndDateTime checkDuration = storeAppCustomInfo.workdayFilter.getOrderQueryDuration(StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone));
            checkDuration.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone);
            checkDuration.dtStartDateTime.set(Calendar.HOUR_OF_DAY, checkDuration.dtStartDateTime.getActualMinimum(Calendar.HOUR_OF_DAY));
            checkDuration.dtStartDateTime.set(Calendar.MINUTE, checkDuration.dtStartDateTime.getActualMinimum(Calendar.MINUTE));
            checkDuration.dtStartDateTime.set(Calendar.SECOND, checkDuration.dtStartDateTime.getActualMinimum(Calendar.SECOND));
            checkDuration.dtStartDateTime.set(Calendar.MILLISECOND, checkDuration.dtStartDateTime.getActualMinimum(Calendar.MILLISECOND));
            long lYesterday = checkDuration.dtStartDateTime.getTimeInMillis();
            checkDuration.dtStartDateTime.getTimeInMillis();
            checkDuration.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow(storeAppCustomInfo.timeZone);
            checkDuration.dtEndDateTime.set(Calendar.HOUR_OF_DAY, checkDuration.dtEndDateTime.getActualMaximum(Calendar.HOUR_OF_DAY));
            checkDuration.dtEndDateTime.set(Calendar.MINUTE, checkDuration.dtEndDateTime.getActualMaximum(Calendar.MINUTE));
            checkDuration.dtEndDateTime.set(Calendar.SECOND, checkDuration.dtEndDateTime.getActualMaximum(Calendar.SECOND));
            checkDuration.dtEndDateTime.set(Calendar.MILLISECOND, checkDuration.dtEndDateTime.getActualMaximum(Calendar.MILLISECOND));
            long lTomorrowFirstSten = checkDuration.dtEndDateTime.getTimeInMillis();
            checkDuration.dtEndDateTime.add(Calendar.MONTH, 2);
            lTomorrowFirstSten = checkDuration.dtEndDateTime.getTimeInMillis();
            strWhereSb.append("(");
            strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
            alArgs.add(StoreAppUtils.getISOUTCString(checkDuration.dtStartDateTime));
            if (strWhereSb.length() > 0) {
                strWhereSb.append(" AND ");
            }
            strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" < ? ");
            alArgs.add(StoreAppUtils.getISOUTCString(checkDuration.dtEndDateTime));
            if (strWhereSb.length() > 0) {
                strWhereSb.append(" AND ");
            }
            strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(" )");
            strWhereSb.append(")");
        } else {
            // List and search pages: each non-empty word becomes one group, and groups are joined
            // with AND; the list page adds its date as the first word.
            ArrayList<String> al_strSplit = new ArrayList<>();
            if (eOpMode == EOpMode.LIST) {
                al_strSplit.add(strDate);
            }
            al_strSplit.addAll(Arrays.asList(strSearch.split(" ")));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            sdf.setTimeZone(storeAppCustomInfo.timeZone);
            if (eFilter == EnumBookingStateFilter.NONE) {
                for (String filterString : al_strSplit) {
                    // Empty words from leading, trailing or repeated spaces are skipped.
                    if (filterString.length() == 0) {
                        continue;
                    }
                    Calendar checkDuration = StoreAppUtils.getCalendarFromStr(filterString);
                    Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                    now.add(Calendar.YEAR, -2);
                    // A word parsing as a date more than two years back is matched only as text,
                    // not as a date window.
                    if (checkDuration != null && checkDuration.before(now)) {
                        checkDuration = null;
                    }
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(" ( ");
                    // A date word matches either its workday window or any text column; for
                    // example a date word and a name make two groups that must both hold.
                    if (checkDuration != null) {
                        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "date=" + StoreAppUtils.getISOUTCString(checkDuration));
                        checkDuration.setTimeZone(storeAppCustomInfo.timeZone);
                        StartEndDateTime passDate = storeAppCustomInfo.workdayFilter.getOrderQueryDuration(checkDuration);
                        strWhereSb.append(" ( ");
                        strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
                        alArgs.add(StoreAppUtils.getISOUTCString(passDate.dtStartDateTime));
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" < ? ");
                        alArgs.add(StoreAppUtils.getISOUTCString(passDate.dtEndDateTime));
                        strWhereSb.append(" ) ");
                        strWhereSb.append(" OR ");
                    }
                    // Receiver name, issuer name, both phones, remarks and reservation id are each
                    // matched by substring.
                    strWhereSb.append(StoreAppOrderTable.eColumns.STR_RECEIVER_NAME.name()).append(" like ? ");
                    alArgs.add("%" + filterString + "%");
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" OR ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.STR_ISSUER_NAME.name()).append(" like ? ");
                    alArgs.add("%" + filterString + "%");
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" OR ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ? ");
                    alArgs.add("%" + filterString + "%");
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" OR ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
                    alArgs.add("%" + filterString + "%");
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" OR ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.REMARKS.name()).append(" like ? ");
                    alArgs.add("%" + filterString + "%");
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" OR ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.STR_RESERVATIONID.name()).append(" like ? ");
                    alArgs.add("%" + filterString + "%");

                    strWhereSb.append(" ) ");
                }
                switch (eOpMode) {
                    case SEARCH:
                    case LIST:
                        switch (eListCategory) {
                            case ACCEPTED:
                                if (strWhereSb.length() > 0) {
                                    strWhereSb.append(" AND ");
                                }
                                strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                                alArgs.add(String.valueOf(OrderState.Accepted.ordinal()));
                                break;
                            case NOTACCEPTED:
                                if (strWhereSb.length() > 0) {
                                    strWhereSb.append(" AND ");
                                }
                                strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").
                                        append(OrderState.Requested.ordinal()).
                                        append(",").append(OrderState.Reserved.ordinal()).
                                        append(",").append(OrderState.Tension.ordinal()).
                                        append(" ) ");
                                break;
                            case DONE:
                                if (strWhereSb.length() > 0) {
                                    strWhereSb.append(" AND ");
                                }
                                strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                                alArgs.add(String.valueOf(OrderState.Done.ordinal()));
                                break;
                            default:
                                // Hides finished orders only when history is not requested; the
                                // background task in this class always passes true.
                                if (eOpMode == EOpMode.LIST && !bIncludeHistory) {
                                    if (strWhereSb.length() > 0) {
                                        strWhereSb.append(" AND ");
                                    }
                                    strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" not in ( ")
                                            .append(OrderState.Canceled.ordinal()).append(",").append(OrderState.Done.ordinal())
                                            .append(",").append(OrderState.NoShow.ordinal()).append(" ) ");
                                }
                                break;
                        }

                        // An empty search page adds a state below zero, which no ordinal state
                        // matches, so nothing is listed until text is typed.
                        if (eOpMode == EOpMode.SEARCH && strSearch.length() == 0) {
                            if (strWhereSb.length() > 0) {
                                strWhereSb.append(" AND ");
                            }
                            strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" < ? ");
                            alArgs.add(String.valueOf(0));
                        }
                        break;
                    case CANCELED_AND_SEARCH:
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").
                                append(OrderState.Canceled.ordinal()).append(",").append(OrderState.NoShow.ordinal()).append(" ) ");
                        break;
                    default:
                        break;
                }
                // The status filter is applied on top of the word and category conditions.
                switch (eFilter2) {
                    case TODAYDONE: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Done.ordinal()));
                    }
                    break;
                    case REQUESTED: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Requested.ordinal()));
                    }
                    break;
                    case CHECKIN: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Reserved.ordinal()));

                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.IS_WAIT.name()).append(" > ? ");
                        alArgs.add(String.valueOf(0));
                    }
                    break;
                    case DELAYED: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Reserved.ordinal()));
                        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" < ? ");
                        alArgs.add(StoreAppUtils.getISOUTCString(now));
                    }
                    break;
                    case NOTMEORGAO: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(" ) ");
                    }
                    break;
                    case ALMOSTDONE:{
                        // Keeps accepted orders due more than two thirds of the lot time ago; a
                        // lot of 90 minutes gives 59.4, cut to 59 minutes.
                        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
                        double doubleLength = (double)storeAppCustomInfo.getStoreDefaultBookingLotTime(now) * 0.66;
                        now.add(Calendar.MINUTE, -(int)doubleLength );
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" < ? ");
                        alArgs.add(StoreAppUtils.getISOUTCString(now));
                    }
                    // falls through: also restricted to accepted orders
                    case ACCEPTED:
                    case NOTBINDACCEPTING:
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Accepted.ordinal()));
                        break;
                    case ASSIGNED: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Reserved.ordinal()));
                        if (strWhereSb.length() > 0) {
                            // Assigned orders need a non-empty seat column; NOTASSIGNED below
                            // needs an empty one.
                            strWhereSb.append(" AND length(");
                            strWhereSb.append(StoreAppOrderTable.eColumns.AR_STR_SEAT.name()).append(") >0 ");
                        }
                    }
                    break;
                    case NOTASSIGNED: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Reserved.ordinal()));
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND length(");
                            strWhereSb.append(StoreAppOrderTable.eColumns.AR_STR_SEAT.name()).append(") =0 ");
                        }
                    }
                    break;
                    case WAITING: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ")
                                .append(OrderState.Requested.ordinal()).
                                append(",").append(OrderState.Reserved.ordinal()).
                                append(" ) ");


                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.E_ORDERFROM.name()).append(" = ? ");
                        alArgs.add(String.valueOf(EnumOrderFrom.Standby.ordinal()));
                    }
                    break;
                    case RATED: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.I_RATING.name()).append(" > ? ");
                        alArgs.add(String.valueOf(0));
                    }
                    break;
                    case NOTRATED: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ? ");
                        alArgs.add(String.valueOf(OrderState.Done.ordinal()));

                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.I_RATING.name()).append(" = ? ");
                        alArgs.add(String.valueOf(0));
                    }
                    break;
                    case GOODRATED: {
                        // Ratings above 5 count as good and ratings below 6 count as bad.
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.I_RATING.name()).append(" > ? ");
                        alArgs.add(String.valueOf(5));
                    }
                    break;
                    case BADRATED: {
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.I_RATING.name()).append(" < ? ");
                        alArgs.add(String.valueOf(6));
                    }
                    break;
                    case WARNING:{
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        // Edited orders that are still unread.
                        strWhereSb.append(StoreAppOrderTable.eColumns.MODIFY_COUNT.name()).append(" > ? ");
                        alArgs.add(String.valueOf(0));
                        if (strWhereSb.length() > 0) {
                            strWhereSb.append(" AND ");
                        }
                        strWhereSb.append(StoreAppOrderTable.eColumns.READ_FLAG.name()).append(" = ? ");
                        alArgs.add(String.valueOf(0));
                    }
                    break;
                    default:
                        break;
                }
            } else {
                // A state filter replaces both the word conditions and the status filter.
                switch (eFilter) {
                case REQUESTED: {
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ")
                            .append(OrderState.Reserved.ordinal()).
                            append(",").append(OrderState.Tension.ordinal()).
                            append(" ) ");
                }
                break;
                case EDITED: {
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.MODIFY_COUNT.name()).append(" > ? ");
                    alArgs.add(String.valueOf(0));
                }
                break;
                case ANYCANCELED:
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Canceled.ordinal()).append(",").append(OrderState.NoShow.ordinal()).append(" ) ");
                    break;
                case RESERVECOMPLETED: {
                    if (strWhereSb.length() > 0) {
                        strWhereSb.append(" AND ");
                    }
                    strWhereSb.append(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.name()).append(" = ? ");
                    alArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));
                }
                    break;
                default:
                    break;
                }
            }
        }
        if (strWhereSb.length() > 0) {
            strWhereSb.append(" AND ");
        }
        // Both store conditions are always appended, so the WHERE clause is never empty and each
        // list only shows this store's own orders.
        strWhereSb.append(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name()).append(" = ? ");
        alArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (strWhereSb.length() > 0) {
            strWhereSb.append(" AND ");
        }
        strWhereSb.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ? ");
        alArgs.add(storeAppCustomInfo.getStoreId());
        StringBuilder ordersb = new StringBuilder();
        // Search and board modes other than GRAND_LIST order by due date; the list modes rank rows
        // first.
        if (eOpMode != EOpMode.LIST && eOpMode != EOpMode.GRAND_LIST) {
            ordersb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name());
        } else {
            // Ranks finished non-standby orders 1, finished standby 2, accepted 3, unseated
            // waiting standby 4 and the rest 5, then by due date, receiver phone and creation
            // date.
            ordersb.append(" CASE WHEN ").append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" IN (")
                    .append(OrderState.Done.ordinal()).
                    append(",").append(OrderState.Canceled.ordinal()).
                    append(",").append(OrderState.NoShow.ordinal()).
                            append(") AND ").append(StoreAppOrderTable.eColumns.E_ORDERFROM.name()).append(" != ")
                    .append(EnumOrderFrom.Standby.ordinal())
                    .append(" THEN 1 ").
                    append(" WHEN ").append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" IN (").
                    append(OrderState.Done.ordinal()).append(",").
                    append(OrderState.Canceled.ordinal()).append(",").
                    append(OrderState.NoShow.ordinal()).
                    append(") AND ").append(StoreAppOrderTable.eColumns.E_ORDERFROM.name()).append(" = ").
                    append(EnumOrderFrom.Standby.ordinal()).
                    append(" THEN 2 ").
                    append(" WHEN ").append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" = ").
                    append(OrderState.Accepted.ordinal()).
                    append(" THEN 3 ").
                    append(" WHEN ").append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" IN (").
                    append(OrderState.Requested.ordinal()).
                    append(",").append(OrderState.Reserved.ordinal()).
                    append(")").
                    append(" AND ").append(StoreAppOrderTable.eColumns.E_ORDERFROM.name()).append(" = ").
                    append(EnumOrderFrom.Standby.ordinal())
                    .append(" AND LENGTH(").append(StoreAppOrderTable.eColumns.AR_STR_SEAT.name()).append(") = 0 ").
                            append("THEN 4 ").
                            append(" ELSE 5 END, ").append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" , ").
                            append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" , ").
                            append(StoreAppOrderTable.eColumns.C_CREATEDATE.name());
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(StoreAppOrderTable.TABLENAME);
        // Forms "select * from the order table WHERE conditions ORDER BY order"; the caller passes
        // the argument list alongside.
        sql.append(" WHERE ").append(strWhereSb).append(" ORDER BY ").append(ordersb);

        cmd.sql = sql;
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "genOrderListQuerySql=" + sql.toString());
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "genOrderListQuerySql args=" + StoreAppUtils.ArrayListToDelimiterString(alArgs));
        cmd.alArg = alArgs;
        return cmd;
    }
}
