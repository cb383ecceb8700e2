/*
 * Shows every seat group as an expandable grid of seat cells, and lets staff mark free tables,
 * open a walk-in order on them, inspect or release occupied tables, and run automatic seating.
 * onCreate clones the seat-management model and picks mode flags from the arguments and the host
 * activity. onResume builds a fresh booking model and queues a refresh, and refreshUI re-anchors
 * the model to the current minute and reschedules itself once a minute. The seat model reports
 * back through MySeatManagementHandler, which builds or updates the adapter, repaints visible
 * cells and shows the capacity and auto-seating dialogs, while BookingResultHandler turns
 * booking-model results into confirm dialogs and toasts.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.SeatExpandableListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshListBackgroundHandler;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.handlers.TableListExpandableListViewScrollHandler;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import com.fendevan.storeapp.view.InterceptTouchEXLV;
import com.fendevan.storeapp.view.TableViewSetColumnDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

public class StoreManagerGrandSeatStatusFragment extends Fragment implements OnClickListener, Refreshable {
    /**
     * Key for the grid column count. The downward swipe puts it in the intent, and onCreate reads
     * the same literal key from the fragment arguments, defaulting to 2 when it is absent.
     */
    public static final String COLUMNCOUNT = "columncount";
    /**
     * Key that turns on partial-remove mode, where tapping an occupied table offers to release it
     * from its orders. Only the downward swipe in SlideChangePageGestureListener sets it to true,
     * and onCreate reads it back from the arguments.
     */
    public static final String PARTITALREMOVEMODE = "partialremovemode";
    private static final String TAG = StoreManagerGrandSeatStatusFragment.class.getSimpleName();
    /**
     * Scrolls the list to a packed child position. clickedCellScrollToFirst sends it delayed
     * messages whose obj holds that position.
     */
    TableListExpandableListViewScrollHandler tableListExpandableListViewScrollHandler;
    private Activity context;
    private View contentView = null;
    private RelativeLayout navigationbar;
    private TextView nv_title;
    private FrameLayout fl_nv_left_function;
    private TextView nv_left_function;
    private FrameLayout fl_nv_right_function;
    private TextView nv_right_function;
    private TextView tv_directaccept;
    private InterceptTouchEXLV exlv;
    private ContentResolver resolver;
    private StoreAppSeatManagement storeAppSeatManagement;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private RefreshUIHandler refreshUIHandler;
    private DBContentObserver orderTableContentObserver;
    private OnLongClickListener seatOnLongClickListener;
    private OnClickListener sectionTitleOnClickListener;
    /**
     * Server-corrected now in the store's time zone, truncated to the whole minute. It is rebuilt
     * in onCreate and in every refreshUI and handed to the seat model as its reference date.
     */
    private Calendar cReference;
    /**
     * Re-entry flag for onClick: a click that arrives while another is still being handled returns
     * at once. onResume resets it, so a flag left set cannot block the screen after the user
     * returns.
     */
    private Boolean bRunningLastclick = false;
    /**
     * Booking model for the walk-in order opened on the chosen tables. It is replaced in onResume
     * and after a successful accept, and the dialog callbacks check it for null before use.
     */
    private StoreAppBookingModel sabm;
    private boolean bLandscape = false;
    private RefreshListBackgroundHandler refreshListBackgroundHandler;
    private String strTitle = "";
    /**
     * Main-thread handler that repaints only the seat cells currently visible. It is posted after
     * mark changes and data loads.
     */
    private Handler durationRefreshHandler = new DurationRefreshHandler();
    /**
     * Stays true until the first LOAD_DONE after onResume has expanded every group. Later loads
     * keep whatever groups the user expanded or collapsed.
     */
    private boolean isForceExpandAll = true;
    private SeatExpandableListAdapter seatExpandableListAdapter = null;
    /**
     * Receives the seat model's callbacks. refreshUI attaches it through setHandler, and onPause
     * detaches it with setHandler(null).
     */
    private SeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler();
    private OnClickListener seatSwitchOnClickListener = null;
    /**
     * Poll that reschedules itself every three seconds to colour the navigation bar. onResume
     * starts it and onPause removes its pending messages.
     */
    private Handler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
    private GestureDetector slideChangePageGestureDetector;
    private SlideChangePageGestureListener slideChangePageGestureListener;
    /**
     * When true, taps on occupied tables go to PartialRemoveOnClickListener, merged display is off
     * and only multi-table orders are listed.
     */
    private boolean bPartitalRemoveMode = false;
    /**
     * Adapter filter that lists only orders spanning several tables. Partial-remove mode turns it
     * on, and the left-swipe auto seating clears it.
     */
    private boolean bOnlyMultitableOrder = false;
    /**
     * Adapter filter that lists only accepted orders. It is set in portrait outside partial-remove
     * mode, and it also picks which title JudgeNextBtnShow shows.
     */
    private boolean bOnlyAcceptedOrder = false;
    /**
     * Seat cells per grid row in each section. It is 2 unless the arguments say otherwise, and it
     * is replaced by any positive value the column dialog returns.
     */
    private int iColumnCount = 2;
    private boolean bMergeMode = true;
    private PartialRemoveOnClickListener partialRemoveOnClickListener = new PartialRemoveOnClickListener();

    /**
     * Without loaded customer info the activity returns home and finishes before any field below
     * is set, so onCreateView repeats the check before initUI. Otherwise it prepares the time
     * reference, the cloned seat model, the mode flags and the tap listeners that the adapter
     * receives later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        resolver = context.getContentResolver();
        refreshUIHandler = new RefreshUIHandler(this);
        orderTableContentObserver = new DBContentObserver(refreshUIHandler);

        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        strTitle = getString(R.string.smssf_title);

        cReference = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        // Truncates the time to the minute: 14:07:38.512 becomes 14:07:00.000. The getTimeInMillis
        // call that follows makes Calendar recompute its time from the changed fields.
        cReference.set(Calendar.SECOND, cReference.getActualMinimum(Calendar.SECOND));
        cReference.set(Calendar.MILLISECOND, cReference.getActualMinimum(Calendar.MILLISECOND));
        cReference.getTimeInMillis();

        // Works on the object returned by clone() rather than the engine's own model. All marks,
        // suggestions and exclusions made on this screen go to that object.
        if (storeAppSeatManagement == null) {
            storeAppSeatManagement = dataEngine.mStoreAppCustomInfo.mSeatManagement.clone();
        }

        // Bound to the same cloned model as the tap listeners, so long-press marks and tap marks
        // share one selection.
        seatOnLongClickListener = new SeatOnLongClickListener(context, storeAppSeatManagement);

        Bundle args = getArguments();
        // With no arguments the defaults stay in force: normal mode and two columns.
        if (args != null) {
            bPartitalRemoveMode = args.getBoolean("partialremovemode", false);
            iColumnCount = args.getInt("columncount", 2);
        }

        // The landscape activity lists every order. Portrait lists only accepted orders, unless
        // partial-remove mode is on.
        if (context instanceof StoreAppLandscapeFragmentActivity) {
            bLandscape = true;
            bOnlyMultitableOrder = false;
        } else {
            if (!bPartitalRemoveMode) {
                bOnlyAcceptedOrder = true;
            }
        }

        // Partial-remove mode overrides the orientation choices: merged display off, only
        // multi-table orders shown, and taps routed to PartialRemoveOnClickListener.
        if (bPartitalRemoveMode) {
            bMergeMode = false;
            bOnlyMultitableOrder = true;
            seatSwitchOnClickListener = partialRemoveOnClickListener;
        } else {
            // Default tap on a seat cell. An occupied table opens the function dialog for its
            // first occupied order after 100 ms and scrolls its section into place. A free table
            // toggles its mark in the seat model.
            seatSwitchOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof SeatCellHolder) {
                        SeatCellHolder sch = (SeatCellHolder) v.getTag();
                        // A table counts as occupied when getOccupiedOrders returns orders for the
                        // model's reference date and booking lot time. The same test picks the
                        // branch in every seat listener here.
                        if (sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime()).size() > 0) {
                            ArrayList<StoreAppOrder> alOrders = sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime());
                            if (alOrders.size() > 0) {
                                Handler handlerShowOrderListFunctionDialog = new ShowOrderListFunctionDialogHandler(alOrders.get(0).orderId, v);
                                handlerShowOrderListFunctionDialog.sendEmptyMessageDelayed(0, 100);
                                clickedCellScrollToFirst(v);
                            }
                        } else {
                            if (storeAppSeatManagement.isTableChoosed(sch.seatInfo.getGlobalId())) {
                                storeAppSeatManagement.unMarkTable(sch.seatInfo.getGlobalId());
                            } else {
                                storeAppSeatManagement.markTable(sch.seatInfo.getGlobalId());
                            }
                        }
                    }
                }
            };

        }
    }

    /**
     * Inflates and sets up the layout only once per instance. When the view is reused, it is first
     * detached from its old parent, because a view can have only one parent; that parent is cast
     * to FrameLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_grandseatstatus, container, false);

            // Same guard as in onCreate. It returns the bare inflated layout without initUI while
            // the activity finishes.
            if (dataEngine.mStoreAppCustomInfo == null) {
                AmstUtils.ForceReturnToHomeActivity(context);
                context.finish();
                return contentView;
            }

            initUI();
        } else {
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
            }
        }

        return contentView;
    }

    /**
     * Watches the order table URI, including its descendants, so database changes reach
     * refreshUIHandler through the observer. onStop unregisters it.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (orderTableContentObserver != null) {
            resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
        }
    }

    /**
     * Resets the screen for a fresh walk-in. It creates a new Walkin booking model on the cloned
     * seat model, clears suggested tables, marks and excluded orders, and sets the groups to
     * expand again. It then queues a refresh on refreshUIHandler and starts the online-status
     * poll.
     */
    @Override
    public void onResume() {
        super.onResume();
        bRunningLastclick = false;
        sabm = new StoreAppBookingModel(context);
        sabm.init(EnumOrderFrom.Walkin, storeAppSeatManagement);
        sabm.setASOMode(false);
        storeAppSeatManagement.clearSuggestTable();
        storeAppSeatManagement.clearTableMarks();
        storeAppSeatManagement.hsExcludeOrderIds.clear();
        isForceExpandAll = true;
        // BookingResultHandler receives the booking model's results. onClick wires it again just
        // before sending an order.
        sabm.setOuterHandler(new BookingResultHandler(context));
        refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        refreshOnlineStatusHandler.sendEmptyMessage(0);
        if (context != null) {
            AmstUtils.close_soft_keyboard(context);
        }
    }

    /**
     * Drops every pending refresh, repaint and poll message and detaches the seat model's handler,
     * so nothing updates this fragment while it is paused. onResume and refreshUI restore them.
     */
    @Override
    public void onPause() {
        refreshUIHandler.removeCallbacksAndMessages(null);
        durationRefreshHandler.removeCallbacksAndMessages(null);
        storeAppSeatManagement.setHandler(null);
        refreshOnlineStatusHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Any exception while unregistering is swallowed, so super.onStop always runs.
     */
    @Override
    public void onStop() {
        try {
            if (orderTableContentObserver != null) {
                resolver.unregisterContentObserver(orderTableContentObserver);
            }
        } catch (Exception ex) {

        }
        super.onStop();
    }

    /**
     * Clearing the cached view makes the next onCreateView inflate and initialise the layout
     * again.
     */
    @Override
    public void onDestroy() {
        contentView = null;
        super.onDestroy();
    }

    /**
     * Returning from any launched activity, whatever its result, queues a full refresh so that
     * changes made there show up here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (refreshUIHandler != null) {
            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        }
    }

    /**
     * Handles the navigation-bar buttons and the direct-accept button. The re-entry flag is set
     * before the switch and cleared after it, so a second click during the work is dropped.
     */
    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            } else {
                bRunningLastclick = true;
            }
        }

        switch (v.getId()) {
            case R.id.fl_nv_left_function:
            case R.id.nv_left_function: {
                context.finish();
                break;
            }
            case R.id.fl_nv_right_function:
            case R.id.nv_right_function: {
                // The dialog reports the chosen column count back to
                // TableViewSetColumnDialogHandler as msg.what.
                TableViewSetColumnDialog tsd = new TableViewSetColumnDialog(context, v, iColumnCount, new TableViewSetColumnDialogHandler());
                tsd.show();
                break;
            }
            //以已選桌位直接開桌
            case R.id.tv_directaccept: {
                // Opens a walk-in on the chosen tables, and the order of steps matters: create and
                // due times are reset first, the head count is taken from calcChoosedSeats,
                // processSeats assigns the tables, and only then is the order sent.
                sabm.resetOrderCreateTimeAndDueTime();
                int iSeats = storeAppSeatManagement.calcChoosedSeats();
                sabm.setPeople(iSeats, 0, 0);
                sabm.processSeats();
                sabm.setOuterHandler(new BookingResultHandler(context));
                sabm.ProcessSendOrder();
            }
        }

        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * Finds the navigation-bar and list views and sends their clicks to this fragment. The right
     * button, which opens the column dialog, only shows and reacts in landscape. Direct-accept
     * starts hidden until JudgeNextBtnShow sees chosen tables.
     */
    private void initUI() {
        navigationbar = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setOnClickListener(this);

        nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        fl_nv_left_function = (FrameLayout) navigationbar.findViewById(R.id.fl_nv_left_function);
        fl_nv_left_function.setOnClickListener(this);
        fl_nv_left_function.setVisibility(View.VISIBLE);
        fl_nv_right_function = (FrameLayout) navigationbar.findViewById(R.id.fl_nv_right_function);
        nv_right_function = (TextView) contentView.findViewById(R.id.nv_right_function);
        nv_right_function.setBackground(null);
        nv_right_function.setVisibility(View.INVISIBLE);
        if (bLandscape) {
            fl_nv_right_function.setOnClickListener(this);
            nv_right_function.setVisibility(View.VISIBLE);
            nv_right_function.setTextColor(ContextCompat.getColor(context, R.color.sm_aso_edit_col2));
            nv_right_function.setText("呈現");
        }

        tv_directaccept = (TextView) contentView.findViewById(R.id.tv_directaccept);
        tv_directaccept.setOnClickListener(this);
        tv_directaccept.setVisibility(View.GONE);

        exlv = contentView.findViewById(R.id.exlv);

        // Section titles toggle their group through this listener, and the background handler is
        // bound to the same list.
        sectionTitleOnClickListener = new SectionTitleOnClickListener();
        refreshListBackgroundHandler = new RefreshListBackgroundHandler(context, exlv);

        // A blank footer that cannot be selected, 80% of the screen height tall, lets the last
        // sections scroll up toward the top of the list. On a 1920-pixel-high screen it is 1536
        // pixels.
        View footerView = new View(context);
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "exlv.getMeasuredHeight()=" + exlv.getMeasuredHeight());
        }
        int iMatchHeight = 0;
        iMatchHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8);
        if (iMatchHeight < 0) {
            iMatchHeight = 0;
        }
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iMatchHeight));
        exlv.addFooterView(footerView, null, false);
        // The scroll handler and the gesture detector both work on exlv. With the detector set on
        // the list, swipes over it reach SlideChangePageGestureListener.
        tableListExpandableListViewScrollHandler = new TableListExpandableListViewScrollHandler(exlv);
        slideChangePageGestureListener = new SlideChangePageGestureListener(context);
        slideChangePageGestureDetector = new GestureDetector(context, slideChangePageGestureListener);
        exlv.setGestureDetector(slideChangePageGestureDetector);
    }

    /**
     * Refreshable entry point. The command and data are ignored, so every call does the same full
     * refresh.
     */
    @Override
    public void refreshUI(EnumUICommand iCmd, Object data) {
        refreshUI();
    }

    /**
     * Does nothing while the fragment is not attached. Otherwise it rebuilds the minute-aligned
     * reference time, reattaches the seat-model handler and hands the new time to the model, whose
     * reports then arrive in MySeatManagementHandler.
     */
    private void refreshUI() {
        if (!isAdded()) {
            return;
        }
        StoreAppUtils.getMyUserInfo(context);

        cReference = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        cReference.set(Calendar.SECOND, cReference.getActualMinimum(Calendar.SECOND));
        cReference.set(Calendar.MILLISECOND, cReference.getActualMinimum(Calendar.MILLISECOND));
        cReference.getTimeInMillis();

        // Attached before setReferenceDate, so any message the model posts from here on reaches
        // this fragment. onPause had detached it.
        storeAppSeatManagement.setHandler(mySeatManagementHandler);
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "storeAppSeatManagement.getReferenceDate()=" + StoreAppUtils.getDateTimeStringDash(storeAppSeatManagement.getReferenceDate()));
        }
        storeAppSeatManagement.setReferenceDate(cReference, dataEngine.mStoreAppCustomInfo);
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "cReferenceDate=" + StoreAppUtils.getDateTimeStringDash(cReference));
        }
        JudgeNextBtnShow();

        //下一分鐘開始時再刷新
        refreshUIHandler.removeCallbacksAndMessages(null);
        // Keeps only one pending refresh, timed to land just after the next minute starts. At
        // second 15 the delay is (60 - 15 + 1) * 1000 = 46000 ms, so it fires at second 01. The
        // second is read from the device clock, not the server-corrected time.
        refreshUIHandler.sendEmptyMessageDelayed(0, (60 - Calendar.getInstance().get(Calendar.SECOND) + 1) * 1000);
    }

    /**
     * Repaints every seat cell in one section's grid from the seat model. Children without a
     * SeatCellHolder tag are skipped.
     */
    private void refreshDuration(GridLayout gl_seats) {
        for (int k = 0; k < gl_seats.getChildCount(); k++) {
            View childView = gl_seats.getChildAt(k);
            if (childView.getTag() instanceof SeatCellHolder) {
                SeatCellHolder sch = (SeatCellHolder) childView.getTag();
                sch.RefreshSeatCell(storeAppSeatManagement);
            }
        }
    }

    /**
     * Rebuilds the title and the direct-accept visibility from the seat model. Landscape shows the
     * count of chosen tables and their seats, or the plain title when none are chosen. Portrait
     * shows the accepted-only or auto-solved title plus a count of multi-table orders. In
     * partial-remove mode it shows a fixed title and sends a request to
     * refreshListBackgroundHandler.
     */
    private void JudgeNextBtnShow() {
        ArrayList<StoreAppSeatInfo> alChoosedTables = storeAppSeatManagement.getChoosedTables();
        if (bLandscape) {
            SpannableStringBuilder sssb = new SpannableStringBuilder();
            if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                sssb.append("現場開桌：").append("已選 ").
                        append(String.valueOf(storeAppSeatManagement.getChoosedTables().size())).
                        append(" ").append(getString(R.string.table_unit)).
                        append("( ").append(String.valueOf(storeAppSeatManagement.calcChoosedSeats())).append(" ").append(getString(R.string.seat_unit)).append(")");
            } else {
                sssb.append(strTitle);
            }
            nv_title.setText(sssb);
        } else {
            // An order counts as merged when its table map holds more than one entry. Three booked
            // orders using 1, 2 and 3 tables give a count of 2, and no count is appended when it
            // is 0.
            int iMultiTableOrderCount = 0;
            for (Map.Entry<String, StoreAppOrder> entry : storeAppSeatManagement.getBookedOrders().entrySet()) {
                if (entry.getValue().ilhmTables.size() > 1) {
                    iMultiTableOrderCount++;
                }
            }
            if (!bPartitalRemoveMode) {
                SpannableStringBuilder titleSssb = new SpannableStringBuilder();
                if (bOnlyAcceptedOrder) {
                    titleSssb.append(getString(R.string.smssf_title));
                } else {
                    titleSssb.append(getString(R.string.smssf_autosolved_title));
                }
                if (iMultiTableOrderCount > 0) {
                    titleSssb.append("（併桌：").append(String.valueOf(iMultiTableOrderCount)).append(" ").append("單）");
                }
                nv_title.setText(titleSssb);
            } else {
                nv_title.setText("併桌用餐桌況");
                // The obj value 4 goes unchanged to RefreshListBackgroundHandler.
                Message msg = Message.obtain();
                msg.obj = 4;
                refreshListBackgroundHandler.sendMessage(msg);
            }
        }

        // Shown only while at least one table is chosen, in every mode and orientation.
        tv_directaccept.setVisibility((alChoosedTables.size() > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the tapped table's group and child index by walking the filtered GROUP-level map in
     * order, and within each group its items. It packs the two indexes and asks the scroll handler
     * to move there after 300 ms. A table that is the third item of the second group gives group
     * 1, child 2. Nothing happens for a free table or one that is not found.
     */
    private void clickedCellScrollToFirst(View v) {
        if (v.getTag() instanceof SeatCellHolder) {
            SeatCellHolder sch = (SeatCellHolder) v.getTag();
            if (sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime()).size() > 0) {
                if (sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime()).size() > 0) {
                    int groupPosition = 0;
                    int childPosition = 0;
                    boolean foundtarget = false;
                    for (Map.Entry<String, StoreAppSeatInfo> groupEntry : storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP).entrySet()) {
                        // The child index restarts at 0 for every group, because packed positions
                        // are relative to their group.
                        childPosition = 0;

                        for (Map.Entry<String, StoreAppSeatInfo> section : groupEntry.getValue().ilhmItems.entrySet()) {
                            if (section.getValue().getGlobalId().equalsIgnoreCase(sch.seatInfo.getGlobalId())) {
                                foundtarget = true;
                                break;
                            }
                            childPosition++;
                        }
                        if (foundtarget) {
                            break;
                        }
                        groupPosition++;
                    }
                    if (foundtarget) {
                        long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = packedPosition;
                        tableListExpandableListViewScrollHandler.sendMessageDelayed(msg, 300);
                    }
                }
            }
        }
    }

    /**
     * True when the list has no children, or when its first visible child's top sits exactly at 0.
     * The gesture listener uses it to allow the downward swipe only from the top.
     */
    private boolean listIsAtTop(AbsListView lv) {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "listIsAtTop  lv.getChildCount()=" + lv.getChildCount());
        }
        if (lv.getChildCount() > 0 && BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "lv.getChildAt(0).getTop()=" + lv.getChildAt(0).getTop());
        }
        return (lv.getChildCount() == 0 ||
                lv.getChildAt(0).getTop() == 0);
    }

    /**
     * Interprets booking-model messages: what is an ordinal of StoreAppBookingModel.EnumCommands,
     * and obj carries a state, text or result code. Nothing is shown once the activity is
     * finishing or destroyed.
     */
    private class BookingResultHandler extends StoreAppBookingModelHandler {
        public BookingResultHandler(Activity myContext) {
            super(myContext);
        }

        public void handleMessage(Message msg) {
            if (!context.isFinishing()) {
                if (context.isDestroyed()) {
                    return;
                }
            } else {
                return;
            }

            StoreAppBookingModel.EnumCommands iCmd = StoreAppBookingModel.EnumCommands.values()[msg.what];
            boolean bIsClosedAcross = false, bIsAppclosedAcross = false;
            switch (iCmd) {
                // States that need their own dialog build it and return. The others only set
                // summarystring and fall through to the generic warning dialog below, whose left
                // button cancels and whose right button confirms the model's current state. The
                // paths that return skip CloseProgressDialog.
                case SHOW_CONFIRM_DIALOG: {
                    if (msg.obj instanceof StoreAppBookingModel.EnumState) {
                        StoreAppBookingModel.EnumState state = (StoreAppBookingModel.EnumState) msg.obj;
                        String summarystring = "";
                        switch (state) {
                            // Confirming the warning dialog passes the same state back to the
                            // booking model, which continues its flow.
                            case CNF_SENDWARN: {
                                if (context.isFinishing()) {
                                    return;
                                } else {
                                    if (context.isDestroyed()) {
                                        return;
                                    }
                                }
                                if (sabm != null) {
                                    StoreManagerSendWarnDialog smswd = new StoreManagerSendWarnDialog(context, sabm.getOrder(), new HintDialogEvent() {
                                        @Override
                                        public void doConfirm() {
                                            if (sabm != null) {
                                                sabm.confirm(state);
                                            }
                                        }
                                    });
                                    smswd.show();
                                }
                                return;
                            }
                            case CNF_ORDERCANCEL:
                            case CNF_ORDERNOSHOW: {
                                if (context.isFinishing()) {
                                    return;
                                } else {
                                    if (context.isDestroyed()) {
                                        return;
                                    }
                                }
                                if (sabm != null) {
                                    StoreManagerOrderCancelDialog socd = new StoreManagerOrderCancelDialog(context, sabm);
                                    socd.show();
                                }
                                return;
                            }
                            // The wording depends on the order. A cancelled standby order gets the
                            // waiting-cancel title, and any other order gets the formatted state
                            // text. Without a model a generic edit text is used.
                            case CNF_UPDATEORDERSTATE: {
                                if (sabm != null) {
                                    if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {
                                        if (sabm.getOrderState() == OrderState.Canceled) {
                                            summarystring = context.getString(R.string.sb_waitingcancel_confirm_title);
                                        } else {
                                            summarystring = String.format(context.getString(R.string.sb_updateorderstate_confirm_f),
                                                    AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
                                        }
                                    } else {
                                        summarystring = String.format(context.getString(R.string.sb_updateorderstate_confirm_f),
                                                AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
                                    }
                                } else {
                                    summarystring = context.getString(R.string.sb_edit);
                                }
                                break;
                            }
                            case CNF_ACCEPTED_WITHNOSEAT: {
                                summarystring = context.getString(R.string.sb_acceptwithnoseat);
                                break;
                            }
                            case CNF_SEAT_OVERLAP: {
                                summarystring = context.getString(R.string.sb_selectoccupied);
                                break;
                            }
                            // The booked slot runs from the due date to the due date plus the lot
                            // minutes minus one second: due 21:30 with a 90-minute lot gives
                            // 21:30:00 to 22:59:59. A day with no filter from DayJudge counts as
                            // crossing closed time. The closed-time text comes from the store
                            // filter first, otherwise from the app filter.
                            case CNF_OVER_CLOSETIME: {
                                StringBuilder sbTitle = new StringBuilder();
                                //店休時段
                                Calendar cDueDate = (Calendar) sabm.getDueDate().clone();
                                if (cDueDate != null) {
                                    Calendar calOverDueDate = (Calendar) cDueDate.clone();
                                    calOverDueDate.add(Calendar.MINUTE, sabm.getBookingLotTime());
                                    calOverDueDate.add(Calendar.SECOND, -1);
                                    WorkdayFilter tempWorkdayFilter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
                                    WorkdayFilter tempAppWorkdayFilter = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());
                                    if (tempWorkdayFilter != null) {
                                        bIsClosedAcross = tempWorkdayFilter.isAcrossClosedTime(sabm.getDueDate(), calOverDueDate);
                                    } else {
                                        bIsClosedAcross = true;
                                    }
                                    if (tempAppWorkdayFilter != null) {
                                        bIsAppclosedAcross = tempAppWorkdayFilter.isAcrossClosedTime(sabm.getDueDate(), calOverDueDate);
                                    } else {
                                        bIsAppclosedAcross = true;
                                    }

                                    SpannableStringBuilder sssb = new SpannableStringBuilder();
                                    if (bIsClosedAcross && tempWorkdayFilter != null) {
                                        sssb.append(tempWorkdayFilter.getClosedTimeString(cDueDate, calOverDueDate));
                                    } else if (bIsAppclosedAcross && tempAppWorkdayFilter != null) {
                                        sssb.append(tempAppWorkdayFilter.getClosedTimeString(cDueDate, calOverDueDate));
                                    }

                                    sbTitle.append(String.format(context.getString(R.string.smosd_overclosetime_f), sssb.toString()));
                                    sbTitle.append("\n");
                                } else {
                                    if (sabm != null) {
                                        sabm.confirm(sabm.getState());
                                    }
                                    return;
                                }

                                // New non-walk-in orders, new walk-ins and edits of existing
                                // orders each get their own footer. CNF_BKLOTADJ applies the same
                                // rule.
                                if (sabm.isNewOrder()) {
                                    if (sabm.getOrderFrom() != EnumOrderFrom.Walkin) {
                                        sbTitle.append(context.getString(R.string.smosd_booking_footer));
                                    } else {
                                        sbTitle.append(context.getString(R.string.smosd_new_footer));
                                    }
                                } else {
                                    sbTitle.append(context.getString(R.string.smosd_edit_footer));
                                }
                                summarystring = sbTitle.toString();
                                break;
                            }
                            case CNF_BKLOTADJ: {
                                StringBuilder sbTitle = new StringBuilder();
                                sbTitle.append(context.getString(R.string.smosd_bklotadj));
                                sbTitle.append("\n");

                                if (sabm.isNewOrder()) {
                                    if (sabm.getOrderFrom() != EnumOrderFrom.Walkin) {
                                        sbTitle.append(context.getString(R.string.smosd_booking_footer));
                                    } else {
                                        sbTitle.append(context.getString(R.string.smosd_new_footer));
                                    }
                                } else {
                                    sbTitle.append(context.getString(R.string.smosd_edit_footer));
                                }
                                summarystring = sbTitle.toString();
                                break;
                            }
                            // With chosen tables, the new due time is now plus
                            // calcMaxWaitingMinutes. Without them, it is 22:45 on the
                            // server-corrected day. The message text is built the same way, so
                            // what the user reads matches what doRightEvent sets.
                            case CNF_STANDBYCHANGEDUEDATE: {
                                StringBuilder sb = new StringBuilder();
                                if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                    sb.append("預計入座時間將變更為距今 ").append(String.valueOf(storeAppSeatManagement.calcMaxWaitingMinutes())).
                                            append(context.getString(R.string.amst_minute_shortunit)).append(context.getString(R.string.smblf_waitsuffix));
                                } else {
                                    sb.append("預計入座時間將變更為22:45");
                                }

                                if (!context.isFinishing()) {
                                    if (context.isDestroyed()) {
                                        return;
                                    }
                                } else {

                                    return;
                                }

                                if (sabm != null) {
                                    StoreManagerOrderSelectDialog smssd = new StoreManagerOrderSelectDialog(context,
                                            context.getString(R.string.warning), sabm.getOrder(), sb.toString(), "",
                                            context.getString(R.string.confirm), true, new IDialogEvent() {
                                        @Override
                                        public void doRightEvent() {
                                            // The time is computed when the button is pressed. It
                                            // is then set as the due date and confirmed with the
                                            // extra true flag, while the left button does nothing.
                                            Calendar cCi = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
                                            if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                                cCi.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());
                                            } else {
                                                cCi.set(Calendar.HOUR_OF_DAY, 22);
                                                cCi.set(Calendar.MINUTE, 45);
                                            }
                                            sabm.setDueDate(cCi);
                                            sabm.confirm(StoreAppBookingModel.EnumState.CNF_STANDBYCHANGEDUEDATE, true);
                                        }

                                        @Override
                                        public void doLeftEvent() {

                                        }
                                    });
                                    smssd.show();
                                }

                                return;
                            }
                            // Builds a styled message with two red bold runs. start is captured
                            // before each append, so every span covers exactly the text just
                            // appended. The right button confirms the state; the left one resets
                            // table marks and runs processSeats(true) again.
                            case CNF_PAYMENTNOSEAT: {
                                SpannableStringBuilder sb = new SpannableStringBuilder("本預約訂單\n已啟動");
                                int start = sb.length();
                                sb.append("預付訂金");
                                ForegroundColorSpan colorRed = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                sb.setSpan(colorRed, start, start + "預付訂金".length(), 0);
                                sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + "預付訂金".length(), 0);
                                sb.append("的作業流程");
                                sb.append("\n\n訂金相關的座位管理\n與營運調度有高度相關");
                                sb.append("\n\n請");
                                start = sb.length();
                                sb.append("再次確認");
                                colorRed = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                sb.setSpan(colorRed, start, start + "再次確認".length(), 0);
                                sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + "再次確認".length(), 0);
                                sb.append("您將\n取消配座\n\n請記得在訂單到店前\n重新配座");

                                if (!context.isFinishing()) {
                                    if (context.isDestroyed()) {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                                if (sabm != null) {
                                    StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context,
                                            context.getString(R.string.sb_cnf_paymentnoseat_title), sb,
                                            context.getString(R.string.sb_cnf_paymentnoseat_left_btn),
                                            context.getString(R.string.sb_cnf_paymentnoseat_right_btn), true, new IDialogEvent() {
                                        @Override
                                        public void doRightEvent() {
                                            sabm.confirm(state);
                                        }

                                        @Override
                                        public void doLeftEvent() {
                                            storeAppSeatManagement.resetTableMarks();
                                            sabm.processSeats(true);
                                        }
                                    });
                                    ssd.show();
                                }
                                return;
                            }
                            default:
                                break;
                        }

                        if (sabm != null) {
                            StoreManagerOrderSelectDialog smssd = new StoreManagerOrderSelectDialog(context,
                                    context.getString(R.string.warning), sabm.getOrder(), summarystring, "",
                                    context.getString(R.string.confirm), true);
                            smssd.setLeftBtnOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sabm != null) {
                                        sabm.cancel();
                                    }
                                }
                            });
                            smssd.setRightBtnOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sabm != null) {
                                        sabm.confirm(sabm.getState());
                                    }
                                }
                            });
                            smssd.show();
                        }
                    }
                    AmstUtils.CloseProgressDialog();
                    break;
                }
                // Only the first warning entry's value picks the dialog: 1 and 2 each have their
                // own wording, and any other value is removed from the warning map without a
                // dialog. Both dialogs then act on every pending entry with the same value, not
                // just the first.
                case SHOW_WARNING_TABLE_CONFIRM_DIALOG: {
                    if (StoreManagerGrandSeatStatusFragment.this.context.isFinishing()) {
                        return;
                    } else {
                        if (StoreManagerGrandSeatStatusFragment.this.context.isDestroyed()) {
                            return;
                        }
                    }
                    if (sabm != null) {
                        if (sabm.ilhmWarningOrders.size() > 0) {
                            Map.Entry <String, Integer> firstOrderDatainWarningTable = sabm.ilhmWarningOrders.getEntryByIndex(0);
                            if (firstOrderDatainWarningTable.getValue() == 1) {
                                SpannableStringBuilder sbTitle = new SpannableStringBuilder("選用桌\n已預先配置給");
                                int titlestart = sbTitle.length();
                                sbTitle.append("其他訂單");
                                ForegroundColorSpan spanRedBtnN = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                sbTitle.setSpan(spanRedBtnN, titlestart, titlestart + "其他訂單".length(), 0);
                                sbTitle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), titlestart, titlestart + "其他訂單".length(), 0);

                                SpannableStringBuilder sbMessage = new SpannableStringBuilder();
                                sbMessage.append("若是繼續執行開桌");
                                sbMessage.append("\n\n是否將");
                                titlestart = sbMessage.length();
                                sbMessage.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), titlestart, titlestart + "其他訂單".length(), 0);
                                sbMessage.append("的配座");
                                titlestart = sbMessage.length();
                                sbMessage.append("\n解除配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), titlestart, titlestart + "\n解除配座".length(), 0);
                                sbMessage.append("\n\n以避免重疊配座\n＊訂單並未取消，也不會發出通知");

                                StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context,
                                        sbTitle,
                                        sbMessage,
                                        "維持配座",
                                        "解除配座", true, new IDialogEvent() {
                                    @Override
                                    public void doRightEvent() {
                                        // The orders with value 1 are excluded from the seat
                                        // model, recorded as confirmed with 1 and removed from the
                                        // pending warnings. Waiting order and over-choice are then
                                        // recalculated and the title is updated.
                                        HashSet<String> hsChoosedOrderId = new HashSet<String>();
                                        for (Map.Entry<String, Integer> entry : sabm.ilhmWarningOrders.entrySet()) {
                                            if (entry.getValue() == 1) {
                                                hsChoosedOrderId.add(entry.getKey());
                                            }
                                        }
                                        for (String orderId : hsChoosedOrderId) {
                                            storeAppSeatManagement.hsExcludeOrderIds.add(orderId);
                                            sabm.ilhmConfirmedWarningOrders.put(orderId, 1);
                                            sabm.ilhmWarningOrders.remove(orderId);
                                        }
                                        storeAppSeatManagement.getSortWaitingResult();
                                        storeAppSeatManagement.calcIsOverChosen(true);
                                        JudgeNextBtnShow();
                                    }

                                    @Override
                                    public void doLeftEvent() {
                                        // These orders are taken back out of the exclusions and
                                        // leave the pending warnings without being recorded as
                                        // confirmed.
                                        HashSet<String> hsShouldKeepOrderIds = new HashSet<String>();
                                        for (Map.Entry<String, Integer> entry : sabm.ilhmWarningOrders.entrySet()) {
                                            if (entry.getValue() == 1) {
                                                hsShouldKeepOrderIds.add(entry.getKey());
                                            }
                                        }
                                        for (String orderId : hsShouldKeepOrderIds) {
                                            storeAppSeatManagement.hsExcludeOrderIds.remove(orderId);
                                            sabm.ilhmWarningOrders.remove(orderId);
                                        }
                                        storeAppSeatManagement.getSortWaitingResult();
                                        storeAppSeatManagement.calcIsOverChosen(true);
                                        JudgeNextBtnShow();
                                    }
                                });
                                //強制取消已選桌況
                                ssd.setOnCancelListener(dialog -> {
                                    storeAppSeatManagement.clearTableMarks();
                                });
                                ssd.show();
                            } else if (firstOrderDatainWarningTable.getValue() == 2) {
                                SpannableStringBuilder sbTitle = new SpannableStringBuilder("選用桌\n正被");
                                int titlestart = sbTitle.length();
                                sbTitle.append("其他訂單");
                                ForegroundColorSpan spanRedBtnN = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n));
                                sbTitle.setSpan(spanRedBtnN, titlestart, titlestart + "其他訂單".length(), 0);
                                sbTitle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), titlestart, titlestart + "其他訂單".length(), 0);
                                sbTitle.append("佔用");

                                SpannableStringBuilder sbMessage = new SpannableStringBuilder();
                                sbMessage.append("\n若是繼續執行開桌");
                                sbMessage.append("\n是否將");
                                titlestart = sbMessage.length();
                                sbMessage.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), titlestart, titlestart + "其他訂單".length(), 0);
                                sbMessage.append("的狀態");
                                titlestart = sbMessage.length();
                                sbMessage.append("\n變更為【已完成】").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), titlestart, titlestart + "\n變更為【已完成】".length(), 0);
                                sbMessage.append("\n\n以避免重複佔桌的現象");
                                StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context,
                                        sbTitle,
                                        sbMessage,
                                        "繼續佔桌",
                                        "➔已完成", true, new IDialogEvent() {
                                    @Override
                                    public void doRightEvent() {
                                        // Same handling as for value 1, except that
                                        // getSortWaitingResult is not run again before
                                        // calcIsOverChosen.
                                        HashSet<String> hsChoosedOrderId = new HashSet<String>();
                                        for (Map.Entry<String, Integer> entry : sabm.ilhmWarningOrders.entrySet()) {
                                            if (entry.getValue() == 2) {
                                                hsChoosedOrderId.add(entry.getKey());
                                            }
                                        }
                                        for (String orderId : hsChoosedOrderId) {
                                            storeAppSeatManagement.hsExcludeOrderIds.add(orderId);
                                            sabm.ilhmConfirmedWarningOrders.put(orderId, 2);
                                            sabm.ilhmWarningOrders.remove(orderId);
                                        }
                                        storeAppSeatManagement.calcIsOverChosen(true);
                                        JudgeNextBtnShow();
                                    }

                                    @Override
                                    public void doLeftEvent() {
                                        HashSet<String> hsShouldKeepOrderIds = new HashSet<String>();
                                        for (Map.Entry<String, Integer> entry : sabm.ilhmWarningOrders.entrySet()) {
                                            if (entry.getValue() == 2) {
                                                hsShouldKeepOrderIds.add(entry.getKey());
                                            }
                                        }
                                        for (String orderId : hsShouldKeepOrderIds) {
                                            storeAppSeatManagement.hsExcludeOrderIds.remove(orderId);
                                            sabm.ilhmWarningOrders.remove(orderId);
                                        }
                                        storeAppSeatManagement.calcIsOverChosen(true);
                                        JudgeNextBtnShow();
                                    }
                                });
                                //強制取消已選桌況
                                ssd.setOnCancelListener(dialog -> {
                                    storeAppSeatManagement.clearTableMarks();
                                });
                                ssd.show();
                            } else {
                                sabm.ilhmWarningOrders.remove(firstOrderDatainWarningTable.getKey());
                            }
                        }
                    }
                    break;
                }
                // obj is either text to show or an ordinal of EnumResponseCode. An accepted
                // walk-in or order state replaces the booking model and clears suggestions, marks
                // and exclusions as onResume does, ready for the next walk-in. Other codes leave
                // the text empty.
                case SHOW_DIALOG: {
                    String string = "";
                    if (msg.obj instanceof String) {          //顯示訊息
                        string = (String) msg.obj;
                    } else if (msg.obj instanceof Integer) {
                        StoreAppBookingModel.EnumResponseCode iResultCode = StoreAppBookingModel.EnumResponseCode.values()[(Integer) msg.obj];

                        switch (iResultCode) {
                            case ORDERSTATE_ACCEPTED:
                            case WALKIN_ACCEPTED: {
                                string = context.getString(R.string.sb_bookingwalkinactiondone);
                                sabm = new StoreAppBookingModel(context);
                                sabm.init(EnumOrderFrom.Walkin, storeAppSeatManagement);
                                sabm.setASOMode(false);
                                sabm.setOuterHandler(new BookingResultHandler(context));
                                storeAppSeatManagement.clearSuggestTable();
                                storeAppSeatManagement.clearTableMarks();
                                storeAppSeatManagement.hsExcludeOrderIds.clear();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // The toast is shown only while the fragment is attached.
                    if (isAdded()) {
                        AmstUtils.showEricStyleToast(context, string);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The group holder is stored on the title view under the R.integer.Int_0 key. Its flag is
     * flipped and the list is expanded or collapsed to match. A missing or wrong tag is caught and
     * only printed.
     */
    private class SectionTitleOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                SeatExpandableListAdapter.GroupCellHolder gch = (SeatExpandableListAdapter.GroupCellHolder) v.getTag(R.integer.Int_0);
                gch.isExpanded = !gch.isExpanded;
                if (gch.isExpanded) {
                    exlv.expandGroup(gch.position);
                } else {
                    exlv.collapseGroup(gch.position);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A long press on a free table toggles its mark and repaints that cell at once. On an occupied
     * table it opens a simple booking list activity with the occupying order ids joined by
     * StoreAppUtils.ArrayListToDelimiterString. It returns true, consuming the long press, only
     * for seat cells.
     */
    private class SeatOnLongClickListener implements OnLongClickListener {
        private Activity context;
        private StoreAppSeatManagement storeAppSeatManagement;

        public SeatOnLongClickListener(Activity context, StoreAppSeatManagement storeAppSeatManagement) {
            this.context = context;
            this.storeAppSeatManagement = storeAppSeatManagement;
        }

        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() instanceof SeatCellHolder) {
                SeatCellHolder sch = (SeatCellHolder) v.getTag();
                if (sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime()).size() == 0) {
                    if (storeAppSeatManagement.isTableChoosed(sch.seatInfo.getGlobalId())) {
                        storeAppSeatManagement.unMarkTable(sch.seatInfo.getGlobalId());
                    } else {
                        storeAppSeatManagement.markTable(sch.seatInfo.getGlobalId());
                    }
                    sch.RefreshSeatCell(storeAppSeatManagement);
                } else {
                    //長按已佔用的桌位，開啟該桌的訂單清單
                    ArrayList<String> alOrders = new ArrayList<String>();
                    for (StoreAppOrder o : sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime())) {
                        alOrders.add(o.orderId);
                    }
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                    intent.putExtra("showlistheader", false);
                    intent.putExtra("arorders", StoreAppUtils.ArrayListToDelimiterString(alOrders));
                    context.startActivity(intent);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs on the main looper. Repeated ORDERCOLUMNS_CHANGED requests are merged: when another is
     * already queued, the queue is cleared and this message does the work alone.
     */
    private class DurationRefreshHandler extends Handler {
        public DurationRefreshHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!context.isFinishing()) {
                if (context.isDestroyed()) {
                    return;
                }
            } else {
                return;
            }
            EnumProcessMessages ePM = EnumProcessMessages.values()[msg.what];
            switch (ePM) {
                case ORDERCOLUMNS_CHANGED: {
                    if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal())) {
                        removeCallbacksAndMessages(null);
                    }
                    // getChildAt takes an index relative to the first visible row, so k indexes
                    // children while k + visibleStart is the flat list position. With rows 5 to 9
                    // visible, k runs from 4 down to 0. Only child rows are repainted, since their
                    // holder owns a seat grid.
                    int visibleStart = exlv.getFirstVisiblePosition();
                    int visibleCount = exlv.getLastVisiblePosition() - visibleStart;
                    for (int k = visibleCount; k >= 0; k--) {
                        View childView;
                        int flatListPosition = k + visibleStart;
                        long packedPosition = exlv.getExpandableListPosition(flatListPosition);
                        int packedType = ExpandableListView.getPackedPositionType(packedPosition);
                        if (packedType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            childView = exlv.getChildAt(k);
                            Object o = childView.getTag();
                            if (o instanceof SeatExpandableListAdapter.ChildCellHolder) {
                                SeatExpandableListAdapter.ChildCellHolder cch = (SeatExpandableListAdapter.ChildCellHolder) o;
                                refreshDuration(cch.gl_seats);
                            }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Colours the navigation bar every three seconds: gray when offline, the main colour when
     * online with no unsent orders, and a second colour when online with unsent orders.
     * iDelayCounter counts polls in a row without SIP registration. Starting it at 10 keeps the
     * bar gray until a poll sees registration.
     */
    private class RefreshOnlineStatusHandler extends Handler {
        int iDelayCounter = 10;

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Another poll is already queued, so this one stops and only one chain stays alive.
            if (hasMessages(0)) {
                return;
            }
            if (!context.isFinishing()) {
                if (context.isDestroyed()) {
                    return;
                }
            } else {
                return;
            }

            int iStatus = 0;    //0：離線，1：在線，2：在線但有未送出訂單
            int uncntOrders = StoreAppDBUtils.queryUnsentOrders();

            if (!StoreAppUtils.NetWorkStatus(context)) {
                iStatus = 0;
                iDelayCounter = 10;
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "NetWorkStatus=false, show gray.");
                }
            } else {
                // Registration resets the counter and each poll without it adds one. The bar stays
                // coloured through nine unregistered polls, about 27 seconds, and turns gray at
                // the tenth. Losing the network sets the counter back to 10 at once.
                if (StoreAppOrderProcessEngine.isSipRegistered()) {
                    iDelayCounter = 0;
                } else {
                    iDelayCounter++;
                }

                if (iDelayCounter < 10) {
                    if (uncntOrders == 0) {
                        iStatus = 1;
                    } else {
                        iStatus = 2;
                    }
                } else {
                    iStatus = 0;
                }
            }

            if (iStatus == 1) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
            } else if (iStatus == 2) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
            } else {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            }
            // Reschedules on every pass; only onPause removing the pending messages stops the
            // chain.
            sendEmptyMessageDelayed(0, 3 * 1000);
        }
    }

    /**
     * Tap in partial-remove mode. On an occupied table it asks for confirmation before releasing
     * this table from its occupying orders, passing the table id and orders to DoneDialogEvent,
     * and scrolls the section into place. On a free table it toggles the mark, like the default
     * listener.
     */
    private class PartialRemoveOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof SeatCellHolder) {
                SeatCellHolder sch = (SeatCellHolder) v.getTag();
                if (sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime()).size() > 0) {
                    ArrayList<String> alOrderIds = new ArrayList<String>();
                    ArrayList<StoreAppOrder> occupiedOrders = sch.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime());
                    for (StoreAppOrder order : occupiedOrders) {
                        alOrderIds.add(order.orderId);
                    }
                    SpannableStringBuilder sbTitle = new SpannableStringBuilder();
                    sbTitle.append("請確認您的操作");
                    SpannableStringBuilder sbMessage = new SpannableStringBuilder();
                    sbMessage.append("按下【確定】之後，\n該單將釋出 ").append(sch.seatInfo.strId).append(" 桌。");
                    StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context, sbTitle, sbMessage,
                            getString(R.string.cancel), getString(R.string.ok), true, new DoneDialogEvent(sch.seatInfo.getGlobalId(), occupiedOrders));
                    ssd.show();
                    clickedCellScrollToFirst(v);
                } else {
                    if (storeAppSeatManagement.isTableChoosed(sch.seatInfo.getGlobalId())) {
                        storeAppSeatManagement.unMarkTable(sch.seatInfo.getGlobalId());
                    } else {
                        storeAppSeatManagement.markTable(sch.seatInfo.getGlobalId());
                    }
                }
            }
        }
    }

    /**
     * Watches for two swipes on the list, each acted on at most once per touch because onDown
     * resets isSent. The thresholds are 20% of the screen: on 1080 by 1920 pixels, 216 pixels to
     * the left or 384 pixels down.
     */
    private class SlideChangePageGestureListener implements OnGestureListener {
        private boolean bTracking = false;
        private boolean isSent = false;
        private int xStrokeLength = 200;
        private int yStrokeLength = 200;
        private Activity context;
        private float startX = 0, startY = 0;

        public SlideChangePageGestureListener(Activity myContext) {
            context = myContext;
            xStrokeLength = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.2);
            yStrokeLength = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.2);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            isSent = false;
            startX = e.getX();
            startY = e.getY();
            // The downward swipe counts only if the list was already at its top when the finger
            // went down.
            bTracking = listIsAtTop(exlv);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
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
            if (isSent == false) {
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "SlideChangePageGestureListener ontouch. event=" + e2.getAction()
                            + ", listIsAtTop(exlv)=" + listIsAtTop(exlv) + ", Y=" + e2.getY());
                }
                if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                    //列表在頂端時向下滑動超過門檻，開啟併桌釋出模式
                    if (!bPartitalRemoveMode && (e2.getY() - startY) > yStrokeLength && isSent == false && bTracking) {
                        isSent = true;

                        Intent intent = new Intent(context, context.getClass());
                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerGrandSeatStatusFragment.class.getName());
                        intent.putExtra(StoreManagerGrandSeatStatusFragment.COLUMNCOUNT, iColumnCount);
                        intent.putExtra(StoreManagerGrandSeatStatusFragment.PARTITALREMOVEMODE, true);
                        context.startActivity(intent);
                    } else if ((!bPartitalRemoveMode || bLandscape) && (startX - e2.getX() > xStrokeLength) && isSent == false) {
                        //向左滑動超過門檻，執行自動配座
                        isSent = true;
                        // A left swipe, outside partial-remove mode or always in landscape,
                        // computes and applies an automatic seating. It then clears both order
                        // filters, queues a refresh, sends unsent orders and posts the done dialog
                        // with the solution. Unlike the dialog buttons, it does not clear
                        // suggested tables first.
                        StoreAppSeatManagement.AutoTableSolution solution = storeAppSeatManagement.calcIsOverChosen(false);
                        storeAppSeatManagement.updateOrdersWithAutoSolutions(solution, false);
                        // The cleared filters reach the adapter through changeData on the next
                        // LOAD_DONE.
                        bOnlyAcceptedOrder = false;
                        bOnlyMultitableOrder = false;
                        refreshUIHandler.removeCallbacksAndMessages(null);
                        refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                        StoreAppSipWorker.SendUnsentOrder();
                        Message msg = Message.obtain();
                        msg.what = SeatManagementHandler.EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                        msg.obj = solution;
                        mySeatManagementHandler.sendMessage(msg);
                    }
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Receives the seat model's commands as ordinals of SeatManagementHandler.EnumCommands.
     * Nothing is done once the activity is finishing or destroyed.
     */
    private class MySeatManagementHandler extends SeatManagementHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (context.isFinishing()) {
                return;
            } else {
                if (context.isDestroyed()) {
                    return;
                }
            }

            SeatManagementHandler.EnumCommands commands = SeatManagementHandler.EnumCommands.values()[msg.what];

            switch (commands) {
                case SEATMARKCHANGED: {
                    // When more SEATMARKCHANGED messages are queued, only the last one repaints
                    // the cells and updates the title.
                    if (!hasMessages(commands.ordinal())) {
                        durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                        JudgeNextBtnShow();
                    }
                    break;
                }
                case LOADING_DATA:
                    break;
                case LOAD_DONE: {
                    // The adapter is created once with the listeners, mode, filters and column
                    // count. Later loads pass the current mode, filters and tap listener to
                    // changeData, so changes such as filters cleared by auto seating take effect.
                    // All groups are expanded only on the first load after onResume.
                    if (seatExpandableListAdapter == null) {
                        seatExpandableListAdapter = new SeatExpandableListAdapter(context,
                                storeAppSeatManagement, false, false, false,
                                bMergeMode, false, false, "", seatSwitchOnClickListener, seatOnLongClickListener, sectionTitleOnClickListener,
                                false, false, null, 0, true,
                                false, bOnlyAcceptedOrder, bOnlyMultitableOrder, iColumnCount);
                        exlv.setAdapter(seatExpandableListAdapter);
                    } else {
                        seatExpandableListAdapter.changeData(bMergeMode, bOnlyAcceptedOrder, bOnlyMultitableOrder, seatSwitchOnClickListener);
                    }
                    if (isForceExpandAll) {
                        int groupCount = seatExpandableListAdapter.getGroupCount();
                        for (int k = 0; k < groupCount; k++) {
                            exlv.expandGroup(k);
                        }
                        isForceExpandAll = false;
                    }
                    durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                    JudgeNextBtnShow();
                    AmstUtils.CloseProgressDialog();
                    break;
                }

                // The message quotes the solution's counts at arInteger indexes 0 and 1 and the
                // store's default lot time. Its single button recomputes and applies auto seating
                // and posts the done dialog.
                case CNF_OVERCAPACITY: {
                    if (context.isFinishing()) {
                        return;
                    } else {
                        if (context.isDestroyed()) {
                            return;
                        }
                    }
                    if (sabm == null) {
                        return;
                    }

                    if (!(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution)) {
                        break;
                    }
                    StoreAppSeatManagement.AutoTableSolution autoTableSolution = (StoreAppSeatManagement.AutoTableSolution) (msg.obj);

                    SpannableStringBuilder sbMessage = new SpannableStringBuilder();
                    sbMessage.append("前後 ").append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit)).append("內，").append("有 ").append(String.valueOf(autoTableSolution.iI.arInteger[0])).append(" 張訂單尚未").append("\n配座，至少會需要 ").append(String.valueOf(autoTableSolution.iI.arInteger[1])).append(" ").append(getString(R.string.seat_unit)).append("座位。");
                    sbMessage.append("\n\n為了現場營運安全，oin 將以最大的座位利用效率，執行無風險的自動配座擬算。");

                    sbMessage.append("\n\n點擊【自動配座】後，請再繼續您的選桌操作。");

                    StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context,
                            getString(R.string.smbnsf_overchosen_title), sbMessage,
                            getString(R.string.smbnsf_autotable), false, new HintDialogEvent() {
                        @Override
                        public void doConfirm() {
                            // Same sequence as the left swipe, except that suggested tables are
                            // cleared first, so the calculation starts with none.
                            storeAppSeatManagement.clearSuggestTable();
                            StoreAppSeatManagement.AutoTableSolution solution = storeAppSeatManagement.calcIsOverChosen(false);
                            storeAppSeatManagement.updateOrdersWithAutoSolutions(solution, false);
                            refreshUIHandler.removeCallbacksAndMessages(null);
                            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                            StoreAppSipWorker.SendUnsentOrder();
                            Message msg = Message.obtain();
                            msg.what = SeatManagementHandler.EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                            msg.obj = solution;
                            mySeatManagementHandler.sendMessage(msg);
                        }
                    });
                    ssd.show();
                    break;
                }

                // The reserved-seat figure is calcTotalSeats minus getSeatsTotal, floored at 0: 60
                // and 52 give 8, and 48 and 52 give 0. The message also counts the orders from
                // getUnseatedOrder.
                case CNF_OVERBOOKING: {
                    if (context.isFinishing()) {
                        return;
                    } else {
                        if (context.isDestroyed()) {
                            return;
                        }
                    }
                    if (sabm == null) {
                        return;
                    }

                    if (!(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution)) {
                        break;
                    }

                    StoreAppGeneralUserInfo guiUser = StoreAppUtils.getMyUserInfo(context);
                    IndexLinkedHashMap<String, StoreAppOrder> ilhmUnseatedOrder = storeAppSeatManagement.getUnseatedOrder();
                    SpannableStringBuilder ssbAuto = new SpannableStringBuilder();
                    int positionAutoTable = ssbAuto.length();
                    final String autoTable = getString(R.string.smbnsf_autotable);
                    ssbAuto.append(autoTable);
                    //只有通知類型 0 與 1 才顯示提示
                    if (guiUser.iConfigAutoSolutionNotiType != 0 && guiUser.iConfigAutoSolutionNotiType != 1) {
                        break;
                    }
                    // With the long-press restriction on, the right button's label is grayed for
                    // both types.
                    if (guiUser.eConfigAutoSolutionRestrictLongPress == EnumYesNo.YES) {
                        ssbAuto.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), positionAutoTable, positionAutoTable + autoTable.length(), 0);
                    }

                    SpannableStringBuilder ssbMessage = new SpannableStringBuilder();
                    ssbMessage.append("訂位單建立（或修改）後\n本時段將會開始\n");
                    int iEmphStart = ssbMessage.length();
                    ssbMessage.append("動用保留席");
                    ssbMessage.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iEmphStart, iEmphStart + "動用保留席".length(), 0);
                    ssbMessage.setSpan(new StyleSpan(Typeface.BOLD), iEmphStart, iEmphStart + "動用保留席".length(), 0);
                    ssbMessage.append("（");
                    iEmphStart = ssbMessage.length();
                    final String sReservedSeats = String.valueOf(Math.max(storeAppSeatManagement.calcTotalSeats() - storeAppSeatManagement.getSeatsTotal(), 0));
                    ssbMessage.append(sReservedSeats).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), iEmphStart, iEmphStart + sReservedSeats.length(), 0);
                    ssbMessage.append(" ").append(getString(R.string.seat_unit)).append("）");
                    ssbMessage.append("\n\n").append("本時段（").append(StoreAppUtils.formattedEricStyleDate(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getReferenceDate(), false, false))
                            .append(" ± ").append(String.valueOf(storeAppSeatManagement.getBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit))
                            .append("）\n").append("尚有 ").append(String.valueOf(ilhmUnseatedOrder.size())).append(" 組").append("訂單");
                    ssbMessage.append("待配座");
                    ssbMessage.append("\n\n左鍵：");
                    ssbMessage.append(getString(R.string.smbnsf_continue));
                    ssbMessage.append("，本單任務\n完成後,上述各單仍待配座。");
                    ssbMessage.append("\n(本時段席位");
                    iEmphStart = ssbMessage.length();
                    ssbMessage.append("餘額仍待校正").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iEmphStart, iEmphStart + "餘額仍待校正".length(), 0);
                    ssbMessage.append(")");
                    ssbMessage.append("\n\n");
                    iEmphStart = ssbMessage.length();
                    // For type 1 the right button's text and behaviour follow the long-press
                    // restriction: with YES the button runs only on a long press, and with NO it
                    // is disabled. Type 0 keeps a plain button with a bold explanation.
                    if (guiUser.iConfigAutoSolutionNotiType == 1) {
                        if (guiUser.eConfigAutoSolutionRestrictLongPress == EnumYesNo.YES) {
                            ssbMessage.append("右鍵：長壓按鈕，將啟動");
                            int iAutoStart = ssbMessage.length();
                            ssbMessage.append(autoTable).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iAutoStart, iAutoStart + autoTable.length(), 0);
                        } else {
                            ssbMessage.append("右鍵：不得啟動").append(autoTable);
                        }
                    } else {
                        final String sRightKey = "右鍵：" + autoTable;
                        ssbMessage.append(sRightKey).setSpan(new StyleSpan(Typeface.BOLD), iEmphStart, iEmphStart + sRightKey.length(), 0);
                        ssbMessage.append("，系統將為這 ").append(String.valueOf(ilhmUnseatedOrder.size())).append(" 組");
                        int iWarnStart = ssbMessage.length();
                        ssbMessage.append("待配座訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iWarnStart, iWarnStart + "待配座訂單".length(), 0);
                        ssbMessage.append("進行");
                        iWarnStart = ssbMessage.length();
                        ssbMessage.append(autoTable).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iWarnStart, iWarnStart + autoTable.length(), 0);
                    }

                    if (!context.isFinishing()) {
                        if (context.isDestroyed()) {
                            return;
                        }
                    } else {
                        return;
                    }

                    StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context,
                            new SpannableStringBuilder("應採取預先配座⚠"), ssbMessage,
                            new SpannableStringBuilder(getString(R.string.smbnsf_continue)), ssbAuto, true, new IDialogEvent() {
                        @Override
                        public void doRightEvent() {
                            storeAppSeatManagement.clearSuggestTable();
                            StoreAppSeatManagement.AutoTableSolution solution = storeAppSeatManagement.calcIsOverChosen(false);
                            storeAppSeatManagement.updateOrdersWithAutoSolutions(solution, false);
                            refreshUIHandler.removeCallbacksAndMessages(null);
                            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                            StoreAppSipWorker.SendUnsentOrder();
                            Message msg = Message.obtain();
                            msg.what = SeatManagementHandler.EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                            msg.obj = solution;
                            mySeatManagementHandler.sendMessage(msg);
                        }

                        @Override
                        public void doLeftEvent() {
                        }
                    });
                    // Button setup matches the text built above for type 1; type 0 leaves the
                    // defaults.
                    if (guiUser.iConfigAutoSolutionNotiType == 1) {
                        if (guiUser.eConfigAutoSolutionRestrictLongPress == EnumYesNo.YES) {
                            ssd.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_main));
                            ssd.setRightBtnOnLongClickAsClick(true);
                        } else {
                            ssd.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_gray));
                            ssd.setRightBtnEnabled(false);
                        }
                    }
                    ssd.show();

                    break;
                }
                // The message quotes counts from arInteger indexes 0, 11, 12 and 13 and the number
                // of orders with no solution. The right button opens the booking list for those
                // orders, including cancelled ones.
                case CNF_NOAUTOSOLUTION: {
                    if (context.isFinishing()) {
                        return;
                    } else {
                        if (context.isDestroyed()) {
                            return;
                        }
                    }
                    if (sabm == null) {
                        return;
                    }

                    if (!(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution)) {
                        break;
                    }
                    StoreAppSeatManagement.AutoTableSolution autoTableSolution = (StoreAppSeatManagement.AutoTableSolution) (msg.obj);

                    SpannableStringBuilder ssbMessage = new SpannableStringBuilder();
                    ssbMessage.append("本時段（前後各").append(String.valueOf(storeAppSeatManagement.getBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit)).
                            append(")\n").append("目前尚有 ").append(String.valueOf(autoTableSolution.iI.arInteger[0])).append(" 組").append("訂單");
                    int iEmphStart = ssbMessage.length();
                    ssbMessage.append("待配座").setSpan(new StyleSpan(Typeface.BOLD), iEmphStart, iEmphStart + "待配座".length(), 0);
                    ssbMessage.append("；\n計 ").append(String.valueOf(autoTableSolution.iI.arInteger[12])).append(" ").append(getString(R.string.table_unit)).
                            append(" ").append(String.valueOf(autoTableSolution.iI.arInteger[13])).append(" ").append(getString(R.string.seat_unit)).append("座位可供運用");
                    ssbMessage.append("\n其中 ").append(String.valueOf(autoTableSolution.alNoSolutionOrder.size())).append(" ").append(getString(R.string.order_unit)).append("訂單共 ").
                            append(String.valueOf(autoTableSolution.iI.arInteger[11])).append(" ").append(getString(R.string.people_unit)).append("，系統\n");
                    iEmphStart = ssbMessage.length();
                    ssbMessage.append("無法提供自動配座服務").setSpan(new StyleSpan(Typeface.BOLD), iEmphStart, iEmphStart + "無法提供自動配座服務".length(), 0);
                    ssbMessage.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iEmphStart, iEmphStart + "無法提供自動配座服務".length(), 0);

                    ssbMessage.append("\n\n您必須先為上述 ").append(String.valueOf(autoTableSolution.alNoSolutionOrder.size())).append(" ").append(getString(R.string.order_unit));
                    iEmphStart = ssbMessage.length();
                    ssbMessage.append("焦點訂單").setSpan(new StyleSpan(Typeface.BOLD), iEmphStart, iEmphStart + "焦點訂單".length(), 0);
                    ssbMessage.append("\n進行預先配座，系統才能為您\n提供");
                    iEmphStart = ssbMessage.length();
                    ssbMessage.append("安全的座位管理服務").setSpan(new StyleSpan(Typeface.BOLD), iEmphStart, iEmphStart + "安全的座位管理服務".length(), 0);

                    if (!context.isFinishing()) {
                        if (context.isDestroyed()) {
                            return;
                        }
                    } else {
                        return;
                    }

                    StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context,
                            getString(R.string.smbnsf_noautosolution_title),
                            ssbMessage, getString(R.string.smbnsf_continue),
                            getString(R.string.smbnsf_to_noautosolution_list), true, new IDialogEvent() {
                        @Override
                        public void doRightEvent() {
                            StringBuilder sbOrderIds = new StringBuilder();
                            // The list is recomputed with calcIsOverChosen(false) when the button
                            // is pressed, rather than taken from the message's solution. The ids
                            // are joined with commas.
                            for (StoreAppOrder o : storeAppSeatManagement.calcIsOverChosen(false).alNoSolutionOrder) {
                                if (sbOrderIds.length() > 0) {
                                    sbOrderIds.append(",");
                                }
                                sbOrderIds.append(o.orderId);
                            }
                            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                            intent.putExtra("title", getString(R.string.noautosolution_list_title));
                            intent.putExtra("showlistheader", false);
                            intent.putExtra("arorders", sbOrderIds.toString());
                            intent.putExtra("showcanceledorder", true);
                            context.startActivity(intent);
                        }

                        @Override
                        public void doLeftEvent() {
                        }
                    });
                    ssd.show();

                    break;
                }

                //短時間內連續收到時只處理最後一條
                case ADDWARNINGORDERS: {
                    // When a later message of the same kind is queued, this one is skipped. The
                    // map it carries is merged into the booking model's pending warnings, then
                    // checkWarningTables runs.
                    if (hasMessages(msg.what)) {
                        return;
                    }
                    if (sabm != null) {
                        if (msg.obj instanceof IndexLinkedHashMap) {
                            IndexLinkedHashMap <String, Integer> ilhmWarningOrders = (IndexLinkedHashMap <String, Integer>) msg.obj;
                            sabm.ilhmWarningOrders.putAll(ilhmWarningOrders);
                            sabm.checkWarningTables();
                        }
                    }
                    break;
                }
                case REMOVEWARNINGORDERS: {
                    // Drops the given order ids from both the pending and the confirmed warning
                    // maps.
                    if (sabm != null) {
                        if (msg.obj instanceof HashSet) {
                            HashSet<String> hsUnseatedOrders = (HashSet<String>) msg.obj;

                            sabm.ilhmWarningOrders.removeAll(hsUnseatedOrders);
                            sabm.ilhmConfirmedWarningOrders.removeAll(hsUnseatedOrders);
                        }
                    }
                    break;
                }
                case REMOVEALLWARNINGORDERS: {
                    // Clears both warning maps at once.
                    sabm.ilhmWarningOrders.clear();
                    sabm.ilhmConfirmedWarningOrders.clear();
                    break;
                }
                // Summarises an applied auto seating. The left button stores the solutions skipped
                // by the device's configuration; the right button only closes the dialog.
                case SHOW_AUTOSOLUTION_DONE_DIALOG: {
                    if (context.isFinishing()) {
                        return;
                    } else {
                        if (context.isDestroyed()) {
                            return;
                        }
                    }

                    if (sabm == null) {
                        return;
                    }
                    if (!(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution)) {
                        break;
                    }

                    StoreAppSeatManagement.AutoTableSolution autoTableSolution = (StoreAppSeatManagement.AutoTableSolution) (msg.obj);
                    boolean bHasSkipped = false;
                    if (autoTableSolution.hmSkipSaveByConfigSolutions.size() > 0) {
                        bHasSkipped = true;
                    }

                    SpannableStringBuilder sbMessage = new SpannableStringBuilder();
                    sbMessage.append("作業前").append(" ").append(String.valueOf(autoTableSolution.iI.arInteger[0]));
                    sbMessage.append(" ").append(getString(R.string.group_people_unit));
                    int startPosition = sbMessage.length();
                    // The span length 5 equals the length of the literal appended on this line.
                    sbMessage.append("待配座訂單").setSpan(new StyleSpan(Typeface.BOLD), startPosition, startPosition + 5, 0);
                    sbMessage.append("，共計 ").append(String.valueOf(autoTableSolution.iI.arInteger[1])).append(" ").append(getString(R.string.people_unit)).append("，");

                    // The difference of arInteger indexes 0 and 2 decides the wording. With 8 and
                    // 6 the warning shows 2; a result of 0 or less shows the all-done text.
                    int iNoSolutionPeople = autoTableSolution.iI.arInteger[0] - autoTableSolution.iI.arInteger[2];
                    if (iNoSolutionPeople > 0) {
                        startPosition = sbMessage.length();
                        final String s = " " + String.valueOf(iNoSolutionPeople)+ " "+ getString(R.string.group_people_unit) + "訂單無法完成配座";
                        sbMessage.append(s).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), startPosition, startPosition + s.length(), 0);
                    } else {
                        sbMessage.append("已全部完成配座。");
                    }

                    sbMessage.append("\n共計使用").append(" ").append(String.valueOf(autoTableSolution.iI.arInteger[4])).append(" ").append(getString(R.string.table_unit)).append("，").append(String.valueOf(autoTableSolution.iI.arInteger[5])).append(" ").append(getString(R.string.seat_unit)).append("；");
                    if (autoTableSolution.iI.arInteger[6] > 0) {
                        startPosition = sbMessage.length();
                        final String s =  "\n有 "+ String.valueOf(autoTableSolution.iI.arInteger[6]) + getString(R.string.group_people_unit) + " 訂單採用併桌方案";
                        sbMessage.append(s).setSpan(new StyleSpan(Typeface.BOLD), startPosition, startPosition + s.length(), 0);
                    }

                    StoreAppGeneralUserInfo guiUser = StoreAppUtils.getMyUserInfo(context);

                    // When arInteger index 14 is positive, the kept counts at indexes 14, 15 and
                    // 16 are quoted. Otherwise treat type 1 says nothing is kept. Either way, the
                    // keep-all note appears only when something was skipped.
                    if (autoTableSolution.iI.arInteger[14] > 0) {
                        sbMessage.append("\n\n").append("依據本裝置現行的留配設定，上述試算成果將保留其中")
                                .append(" ").append(String.valueOf(autoTableSolution.iI.arInteger[14])).append(" ").append("組（")
                                .append(" ").append(String.valueOf(autoTableSolution.iI.arInteger[15])).append(" ")
                                .append(getString(R.string.people_unit))
                                .append(" / ").append(String.valueOf(autoTableSolution.iI.arInteger[16])).append(" ").append("席）。");
                        if (bHasSkipped) {
                            sbMessage.append("\n\n").append("若點擊左鍵，本次試算成果將予以全部保留。\n\n＊不會更動現行的留配設定。");
                        }
                    } else {
                        if (guiUser.iConfigASTreatType == 1) {
                            sbMessage.append("\n\n").append("依據本裝置現行的留配設定，本次自動配座試算後，上述試算成果：")
                                    .append("全部不會保留。");
                            if (bHasSkipped) {
                                sbMessage.append("\n\n").append("但若點擊左鍵，本次試算成果將全部保留。\n\n＊不會更動現行的留配設定。");
                            }
                        }
                    }

                    StoreManagerSelectDialog ssd = new StoreManagerSelectDialog(context,
                            getString(R.string.smbnsf_autosolution_done_title),
                            sbMessage, getString(R.string.smbnsf_saveskippedbyconfig),
                            getString(R.string.smbnsf_continue), true, new IDialogEvent() {
                        @Override
                        public void doLeftEvent() {
                            // Saves the skipped solutions through the booking model's seat model,
                            // then sends unsent orders. Nothing happens when none were skipped.
                            if (autoTableSolution.hmSkipSaveByConfigSolutions.size() > 0) {
                                sabm.getStoreAppSeatManagement().saveSkippedByConfigSolutions(autoTableSolution);
                                StoreAppSipWorker.SendUnsentOrder();
                            }
                        }

                        @Override
                        public void doRightEvent() {

                        }
                    });
                    // The view from getTv1 is grayed and disabled when nothing was skipped, so the
                    // save action cannot be pressed.
                    TextView tv1 = ssd.getTv1();
                    if (tv1 != null) {
                        if (!bHasSkipped) {
                            tv1.setBackgroundResource(R.drawable.arc_btn_bg_lightgray2_stroke_gray);
                            tv1.setTextColor(Color.LTGRAY);
                            tv1.setEnabled(false);
                        }
                    }
                    ssd.show();
                    break;
                }
                default: {
                    // Any other command repaints the visible cells, updates the title and closes
                    // the progress dialog.
                    durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                    JudgeNextBtnShow();

                    AmstUtils.CloseProgressDialog();
                    break;
                }
            }
        }
    }

    /**
     * msg.what carries the column count chosen in the dialog. Only positive values are taken and
     * passed to the adapter; 0 leaves the grid unchanged.
     */
    private class TableViewSetColumnDialogHandler extends Handler {
        public TableViewSetColumnDialogHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!context.isFinishing()) {
                if (context.isDestroyed()) {
                    return;
                }
            } else {
                return;
            }

            if (msg.what > 0) {
                iColumnCount = msg.what;
                seatExpandableListAdapter.changeData(iColumnCount);
            }
        }
    }

    /**
     * Each tap creates its own instance holding the order id and the tapped view. On the delayed
     * message it checks that the activity is alive and that no other message is pending on this
     * handler, then shows the order function dialog. The lifecycle is checked again after the
     * dialog is built.
     */
    private class ShowOrderListFunctionDialogHandler extends Handler {
        String orderId;
        View v;

        public ShowOrderListFunctionDialogHandler(String oi, View clickedView) {
            super(Looper.getMainLooper());
            orderId = oi;
            v = clickedView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!context.isFinishing()) {
                if (context.isDestroyed()) {
                    return;
                }
            } else {
                return;
            }

            if (hasMessages(0)) {
                return;
            }

            StoreManagerOrderListFunctionDialog calfd = new StoreManagerOrderListFunctionDialog(context, orderId, bLandscape, true, null);
            if (!context.isFinishing()) {
                if (context.isDestroyed()) {
                    return;
                }
            } else {
                return;
            }
            calfd.show();
        }
    }

    /**
     * Confirms releasing one table. For each order occupying it, a new booking model is loaded
     * from the order id. Finally the activity is finished, closing the partial-remove screen. The
     * left button does nothing.
     */
    private class DoneDialogEvent implements IDialogEvent {
        String tableGlobalId;
        ArrayList<StoreAppOrder> alOrders;

        public DoneDialogEvent(String giTable, ArrayList<StoreAppOrder> ao) {
            tableGlobalId = giTable;
            alOrders = ao;
        }

        @Override
        public void doRightEvent() {
            for (StoreAppOrder order : alOrders) {
                // This local model hides the fragment's sabm field, which is left untouched.
                StoreAppBookingModel sabm = null;
                sabm = new StoreAppBookingModel(context);
                sabm.initFromOrderId(order.orderId);
                sabm.setASOMode(false);
                if (sabm.getOrder() != null) {
                    StoreAppSeatManagement sam = sabm.getStoreAppSeatManagement();
                    HashSet<String> hsPrevChoosedTables = sam.hsPrevChoosedTables;
                    // An order spread over several tables has this table unmarked and is updated
                    // with the rest: an order on tables A and B, releasing B, keeps A. A
                    // single-table order is sent only when it is Accepted; other states are left
                    // as they are.
                    if (hsPrevChoosedTables.size() > 1) {
                        for (String globalId : hsPrevChoosedTables) {
                            if (globalId.equalsIgnoreCase(tableGlobalId)) {
                                sam.unMarkTable(globalId);
                            }
                        }
                        sabm.ProcessUpdateOrder(true);
                    } else {
                        if (hsPrevChoosedTables.contains(tableGlobalId)) {       //唯一
                            if (sabm.getOrderState() == OrderState.Accepted) {
                                sabm.ProcessSendOrder();             //釋出成桌
                            }
                        }
                    }
                }
            }
            //結束當前的Activity
            context.finish();
        }

        @Override
        public void doLeftEvent() {

        }
    }

}
