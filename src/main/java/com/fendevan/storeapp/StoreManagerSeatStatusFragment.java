/*
 * Shows the store manager a live seat map. A fragment fills an expandable list of tables from a
 * cloned seat-management model and lets the user mark free tables by long press. Its two bottom
 * buttons lead to a new booking, a walk-in, order lists or the booking-info step. Work is driven
 * by main-looper handlers: a once-a-minute UI refresh, a coalescing seat-cell redraw, a 3-second
 * connection-status poll, and content observers on the order and instant-message tables. The seat
 * model reports load results and capacity conflicts to MySeatManagementHandler, which builds the
 * auto-seating dialogs, while BookingResultHandler turns booking-model confirmation states into
 * dialogs. Call order matters: onCreate builds the engine and seat copy, onCreateView builds the
 * views and the IM observer, onStart registers the observers, onResume resets the booking model
 * and starts polling, and onPause stops all queued work.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.SeatExpandableListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.ImChangeBadgeHandler;
import com.fendevan.storeapp.handlers.RefreshListBackgroundHandler;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.handlers.ViewHideShowHandler;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import com.fendevan.storeapp.view.InterceptTouchEXLV;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

public class StoreManagerSeatStatusFragment extends Fragment implements View.OnClickListener, Refreshable{
    /**
     * Argument keys, read in both onCreate and onCreateView. ENABLENAVIBAR decides whether initUI
     * shows the navigation bar. RESETSABM makes the next onResume discard the current booking
     * model and build a fresh walk-in one.
     */
    public static final String ENABLENAVIBAR = "enablenavibar";
    public static final String RESETSABM = "resetsabm";
    public static String DATE = "date";

    private static final String TAG = "StoreManagerSeatStatusFragment";
    /**
     * Inflated once and kept for the life of the fragment. Later onCreateView calls return this
     * same tree, and onDestroy clears it.
     */
    private View contentView = null;
    private Activity context;
    private ContentResolver resolver;

    private StoreAppCustomInfoProcessEngine dataEngine;

    /**
     * Reference instant for the seat map: the server-corrected current time in the store's time
     * zone, truncated to the whole minute. It is rebuilt in onCreate and again on every refreshUI.
     */
    private Calendar cReference;
    private RelativeLayout navigationbar;
    private LinearLayout ll_bottom;
    private FrameLayout fl_nv_left_function;
    private FrameLayout fl_nv_right_function;
    private TextView nv_title;
    private TextView nv_date;
    private TextView nv_left_function;
    private TextView nv_right_function;

    private TextView tv_statusbar;
    private TextView tv_btn1;
    private TextView tv_btn2;
    private ViewHideShowHandler bl_bottomShowHideHandler;

    /**
     * Booking model for orders started from the selected tables. onResume replaces it unless it
     * still holds a new order and no reset was requested. Most handler branches check it for null
     * before using it.
     */
    private StoreAppBookingModel sabm;
    /**
     * Working copy cloned from the engine's seat management. Table marks, suggested tables and
     * excluded order IDs are changed on this object, and the long-click listener and the list
     * adapter are given the same instance.
     */
    private StoreAppSeatManagement storeAppSeatManagement;
    private SMBookingStatusBarModel bookingStatusBarModel;

    /**
     * Re-entry flag for onClick. It is set while a click is handled and cleared at the end of
     * onClick and in onResume, so a second click that arrives during handling returns at once.
     */
    private Boolean bRunningLastclick = false;

    private ImChangeBadgeHandler imChangeBadgeHandler;
    private DBContentObserver imTableContentObserver;

    private RefreshUIHandler refreshUIHandler;
    private DBContentObserver orderTableContentObserver;

    private boolean bEnableNaviBar = false;
    private boolean bResetSabm = false;
    private String strTitle = "";

    /**
     * Redraws the seat cells of the visible list rows. A burst of its message collapses into one
     * redraw.
     */
    private DurationRefreshHandler durationRefreshHandler = new DurationRefreshHandler();
    private InterceptTouchEXLV exlv;
    private RefreshListBackgroundHandler refreshListBackgroundHandler;
    /**
     * Set on every resume so that the next LOAD_DONE expands all groups once. It is then cleared,
     * so later loads keep whatever groups the user opened or closed.
     */
    private boolean isForceExpandAll = true;
    private SeatExpandableListAdapter seatExpandableListAdapter = null;
    private SeatOnLongClickListener seatOnLongClickListener;
    private SectionTitleOnClickListener sectionTitleOnClickListener;
    /**
     * Receives the seat model's messages only while attached: refreshUI attaches it through
     * setHandler and onPause detaches it.
     */
    private MySeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler();
    private View.OnClickListener seatSwitchOnClickListener = null;
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();

    /**
     * Passed to the adapter both when it is created and on every changeData call.
     */
    private boolean bMergeMode = true;

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments are read here as well as in onCreate, so the navigation-bar flag is set
        // before initUI applies it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bEnableNaviBar = bundle.getBoolean(ENABLENAVIBAR, false);
            bResetSabm = bundle.getBoolean(RESETSABM, false);
        }
        // Views are built only on the first call, and later calls reuse the retained tree.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_seatstatus, container, false);

            // Without store info there is nothing to show. The user is sent back to the home
            // activity, this activity finishes, and the bare inflated layout is returned without
            // initUI, so the view fields stay null.
            if (dataEngine.mStoreAppCustomInfo == null){
                AmstUtils.ForceReturnToHomeActivity(context);
                context.finish();
                return contentView;
            }

            initUI();
        }else if (contentView.getParent() != null) { //contentview是我們之前保留起來的, 所以假如其parent 不為null, 就必須先從parent remove掉。
            (( FrameLayout )contentView.getParent()).removeAllViews();
        }
        // A retained view can still be attached to the container of a previous view. The else
        // branch above detaches it by clearing that parent, which it casts to FrameLayout, before
        // the tree is returned again.
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity is captured here and used by nearly every handler, listener and dialog
        // below, so all of them assume the fragment was created while attached.
        context = getActivity();
        resolver = context.getContentResolver();

        // The order-table observer posts into refreshUIHandler, which is built with this fragment
        // as its Refreshable. Both must exist before onStart registers the observer.
        refreshUIHandler = new RefreshUIHandler(this);
        orderTableContentObserver = new DBContentObserver(refreshUIHandler);

        // The engine is shared through GetInstance. With no store info loaded, the fragment leaves
        // at once and the seat copy below is never made.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        // Truncates the corrected time to the minute; for example 12:34:56.789 becomes
        // 12:34:00.000. The getTimeInMillis call makes the calendar recompute its time after the
        // field sets.
        cReference = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        cReference.set(Calendar.SECOND, cReference.getActualMinimum(Calendar.SECOND));
        cReference.set(Calendar.MILLISECOND,cReference.getActualMinimum(Calendar.MILLISECOND));
        cReference.getTimeInMillis();

        // The clone is taken only once per instance, so marks made here do not change the engine's
        // own seat management.
        if (storeAppSeatManagement == null) {
            storeAppSeatManagement = dataEngine.mStoreAppCustomInfo.mSeatManagement.clone();
        }

        // The listener holds this exact clone, so its toggles are seen by the adapter and by the
        // button checks.
        seatOnLongClickListener = new SeatOnLongClickListener(context, storeAppSeatManagement);

        Bundle bundle = getArguments();
        if (bundle != null) {
            bEnableNaviBar = bundle.getBoolean(ENABLENAVIBAR, false);
            bResetSabm = bundle.getBoolean(RESETSABM, false);
        }

    } //end onCreate().

    public void onStart() {
        super.onStart();

        // Both observers watch their table URI and its descendants. imTableContentObserver is
        // created in initUI, which runs from onCreateView before onStart, so it is normally set
        // here. It stays null when initUI was skipped.
        if (orderTableContentObserver != null) resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
        if (imTableContentObserver != null) resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), true, imTableContentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the click guard in case a click left the flag set before the activity it started
        // covered this screen.
        bRunningLastclick = false;

        // A fresh walk-in model is built when there is none, when the current one no longer holds
        // a new order, or when RESETSABM asked for it. The seat copy's suggestions, marks and
        // excluded orders are cleared with it so that stale choices do not carry into the new
        // model.
        if (sabm == null || !sabm.isNewOrder() || bResetSabm){
            bResetSabm = false;
            sabm = new StoreAppBookingModel(context);
            sabm.init(EnumOrderFrom.Walkin, storeAppSeatManagement);

            storeAppSeatManagement.clearSuggestTable();
            storeAppSeatManagement.clearTableMarks();
            storeAppSeatManagement.hsExcludeOrderIds.clear();
        }

        isForceExpandAll = true;
        // The outer handler is replaced on every resume, so booking-model results reach a
        // BookingResultHandler tied to the current activity.
        sabm.setOuterHandler(new BookingResultHandler(context));

        // bookingStatusBarModel is created in initUI, so it is null when onCreateView bailed out
        // early.
        if (bookingStatusBarModel != null)
            bookingStatusBarModel.addRefreshHandler(refreshUIHandler);

        // Asks for a full refresh at once. refreshUI then queues itself again for the start of
        // each following minute.
        refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        if (imChangeBadgeHandler != null)
            imChangeBadgeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());

        // Starts the 3-second status poll. onPause removes its queued message, so each resume
        // restarts a single chain.
        refreshOnlineStatusHandler.sendEmptyMessage(0);

        if (context != null) {
            AmstUtils.close_soft_keyboard(context);
        }
    }

    @Override
    public void onPause() {
        // Drops pending minute refreshes, cell redraws and status polls. It also detaches
        // mySeatManagementHandler from the seat copy, so seat messages do not touch views while
        // the fragment is paused.
        refreshUIHandler.removeCallbacksAndMessages(null);
        durationRefreshHandler.removeCallbacksAndMessages(null);
        storeAppSeatManagement.setHandler(null);

        refreshOnlineStatusHandler.removeCallbacksAndMessages(null);

        if (bookingStatusBarModel != null) {
            bookingStatusBarModel.removeRefreshHandler(refreshUIHandler);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregisters both observers to match onStart. Any exception thrown while unregistering is
        // ignored so that super.onStop still runs.
        try {
            if (orderTableContentObserver != null) resolver.unregisterContentObserver(orderTableContentObserver);
            if (imTableContentObserver != null) resolver.unregisterContentObserver(imTableContentObserver);
        }
        catch(Exception ex){
        }
        super.onStop();
    } //end onStop().

    @Override
    public void onDestroy() {
        // Releases the retained view tree. The status-bar model's refresh handler is removed here
        // too, as it is in onPause.
        contentView = null;
        if (bookingStatusBarModel != null) {
            bookingStatusBarModel.removeRefreshHandler(refreshUIHandler);
        }
        super.onDestroy();
    } //end onDestroy().

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any activity result triggers a full refresh, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        if (refreshUIHandler != null)
            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
    }

    /**
     * Set in initUI only when the host is a StoreManagerBookingFragmentActivity whose current
     * fragment is a StoreManagerBookingFragment. Otherwise it stays null, and then neither the
     * drawer opening nor the status-bar text refresh in refreshUI happens.
     */
    private StoreManagerBookingFragment storeManagerBookingFragment; //為了開左方navigationmenu用。
    public void onClick(View v) {
        // The flag is checked and set together, so a click that arrives while the flag is set is
        // dropped.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) return;
            bRunningLastclick = true;
        }

        switch (v.getId()) {
            // The left function area and the date label both open the host fragment's left drawer
            // when one was found.
            case R.id.fl_nv_left_function:
            case R.id.nv_date: {
                if (storeManagerBookingFragment != null) {
                    storeManagerBookingFragment.openLeftDrawer();
                }
            }
            break;
            // Opens the booking list in SEARCH mode with a number-only input that is focused with
            // the keyboard shown. This is the same intent the left swipe sends.
            case R.id.fl_nv_right_function: //搜尋鈕。
            case R.id.nv_right_function: {
                Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
                intent.putExtra("title", getString(R.string.smblf_search_title));
                intent.putExtra("enablenavibar", false);
                intent.putExtra("inputnumberonly", true);//給予數字鍵盤。
                intent.putExtra("focuseditandshowkeyboard", true);
                intent.putExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.SEARCH.ordinal());
                startActivity(intent);
            }
            break;
            // With tables chosen, the left button lists the orders on those tables. With none
            // chosen, it starts a new booking at step 1 marked as StoreSelf.
            case R.id.tv_btn1: {
                if(storeAppSeatManagement.getChoosedTables().size() > 0){
                    // 已選桌: 列出所選桌上的訂單。
                    ArrayList<String> list = new ArrayList<>();
                    for(StoreAppSeatInfo curSeat : storeAppSeatManagement.getChoosedTables()){
                        // An order counts as occupying a table when getOccupiedOrders returns it
                        // for the reference date and booking lot time. IDs from all chosen tables
                        // go into one ArrayList, so an order that sits on two chosen tables is
                        // added twice before the list is joined into a delimited string.
                        ArrayList<StoreAppOrder> alOrders = curSeat.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime());
                        for(StoreAppOrder curOrder: alOrders)
                            list.add(curOrder.orderId);
                    }

                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                    intent.putExtra("showlistheader", false);
                    intent.putExtra("arorders", StoreAppUtils.ArrayListToDelimiterString(list));
                    context.startActivity(intent);
                }else { // 新訂位
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                    intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP1.ordinal());
                    intent.putExtra("orderfrom", EnumOrderFrom.StoreSelf.ordinal());
                    context.startActivity(intent);
                }
            }
            break;
            // With tables chosen, the right button carries the selection into a new order through
            // toNewOrderInfo. With none chosen, it opens the walk-in seat picker with its
            // navigation bar shown.
            case R.id.tv_btn2: {
                if(storeAppSeatManagement.getChoosedTables().size() > 0){
                    toNewOrderInfo();
                }else { // walkin
                     Intent intentSelectseat = new Intent(context, StoreAppFragmentActivity.class);
                     intentSelectseat.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
                     intentSelectseat.putExtra("enablenavibar", true);
                     intentSelectseat.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.WALKIN.ordinal());
                     context.startActivity(intentSelectseat);
                }
            }
            break;
        } //end switch.

        // startActivity returns at once, so the flag only blocks clicks while this method itself
        // is running.
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void initUI(){
        navigationbar = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        // Visibility follows the ENABLENAVIBAR argument. The bar's children are still wired up
        // when it is hidden, because refreshUI and the status poll write to them regardless.
        if (bEnableNaviBar)
            navigationbar.setVisibility(View.VISIBLE);
        else
            navigationbar.setVisibility(View.GONE);
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_title.setOnClickListener(this);
        nv_date = contentView.findViewById(R.id.nv_date);
        nv_date.setOnClickListener(this);
        nv_left_function = contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        fl_nv_left_function = (FrameLayout) navigationbar.findViewById(R.id.fl_nv_left_function);
        fl_nv_left_function.setOnClickListener(this);
        fl_nv_left_function.setVisibility(View.VISIBLE);
        fl_nv_right_function = (FrameLayout) navigationbar.findViewById(R.id.fl_nv_right_function);
        nv_right_function = contentView.findViewById(R.id.nv_right_function);
        nv_right_function.setBackground(null);
        nv_right_function.setVisibility(View.INVISIBLE);
        // The title gets a ring background and a down-arrow drawable. The right function slot is
        // set to the search icon and made visible, and its FrameLayout wrapper receives the
        // clicks.
        nv_title.setBackgroundResource(R.drawable.ring_white);
        nv_title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, R.drawable.storeapp_category_sort_downarrow), null);
        nv_right_function.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_oinsearch));
        nv_right_function.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.fl_nv_right_function).setOnClickListener(this);
        tv_statusbar = (TextView) contentView.findViewById(R.id.tv_statusbar);
        ll_bottom = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
        bl_bottomShowHideHandler = new ViewHideShowHandler(ll_bottom, 500, 0);

        if(context instanceof StoreManagerBookingFragmentActivity)
        {
            // The host activity's current fragment becomes the target of drawer requests.
            Fragment fragment = ((StoreManagerBookingFragmentActivity) context).findCurrentFragmet();

            if(fragment instanceof StoreManagerBookingFragment)
            {
                storeManagerBookingFragment = (StoreManagerBookingFragment) fragment;
            }
        }

        // Created here rather than in onCreate, so onResume, onPause, onDestroy and refreshUI all
        // null-check it.
        bookingStatusBarModel = new SMBookingStatusBarModel(context, dataEngine);

        tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
        tv_btn1.setOnClickListener(this);
        // Both bottom buttons get white text in their normal state and a half-transparent white
        // from the a50white color resource in their other states.
        tv_btn1.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.a50white)));
        tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
        tv_btn2.setOnClickListener(this);
        tv_btn2.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.a50white)));
        exlv = contentView.findViewById(R.id.exlv);
        // The list forwards its touches to a gesture detector so that a left swipe over the seat
        // map opens the search.
        exlv.setGestureDetector(new GestureDetector(context, new SlideToSearchGestureListener(context)));
        sectionTitleOnClickListener = new SectionTitleOnClickListener();
        refreshListBackgroundHandler = new RefreshListBackgroundHandler(context, exlv);

        View dummyFooter = new View(context);
        if (BuildConfigWrapper.inDebug())
            Log.d(TAG, "exlv.getMeasuredHeight()=" + exlv.getMeasuredHeight());
        // A blank footer 90% of the screen height gives the list extra scroll room below its last
        // item; for example, a 1920-pixel-tall screen gives a 1728-pixel footer. The clamp keeps
        // the height from going negative.
        int a = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.9);
        if (a < 0) a = 0;
        dummyFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, a));
        // The footer is added with null data and as not selectable.
        exlv.addFooterView(dummyFooter, null, false);

        // Created only once per instance. The badge sits on the left navigation icon, and the IM
        // observer posts into the badge handler.
        if (imChangeBadgeHandler == null) {
            BadgeView badge1 = new BadgeView(context, nv_left_function, false);
            badge1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            imChangeBadgeHandler = new ImChangeBadgeHandler(context, badge1);
            if (dataEngine != null && dataEngine.mStoreAppCustomInfo != null) {
                imChangeBadgeHandler.changeStoreId(dataEngine.mStoreAppCustomInfo.getStoreId());
            }

            imTableContentObserver = new DBContentObserver(imChangeBadgeHandler);
        }

        // Resets the shared search filter to ALL whenever the views are built. refreshUI passes
        // this filter on to the status-bar model.
        dataEngine.mNowSearchCondition.eBookingStatusFilter = EnumBookingStatusFilter.ALL;
    } //end initUI().

    @Override
    public void refreshUI(EnumUICommand uic, Object data) {
        refreshUI();
    }

    private void refreshUI() {
        // Handler messages can arrive after the fragment was removed, so nothing runs unless it is
        // still added.
        if (!isAdded()) return;

        StoreAppGeneralUserInfo myInfo = StoreAppUtils.getMyUserInfo(context);
        cReference = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        cReference.set(Calendar.SECOND, cReference.getActualMinimum(Calendar.SECOND));
        cReference.set(Calendar.MILLISECOND,cReference.getActualMinimum(Calendar.MILLISECOND));
        cReference.getTimeInMillis();

        // The handler is attached before setReferenceDate, so any message the seat model posts in
        // response, such as LOAD_DONE, reaches mySeatManagementHandler.
        storeAppSeatManagement.setHandler(mySeatManagementHandler);
        if (BuildConfigWrapper.inDebug())
            Log.d(TAG, "storeAppSeatManagement.getReferenceDate()=" + StoreAppUtils.getDateTimeStringDash(storeAppSeatManagement.getReferenceDate()));
        storeAppSeatManagement.setReferenceDate(cReference, dataEngine.mStoreAppCustomInfo);
        if (bookingStatusBarModel != null) {
            bookingStatusBarModel.setFilter(dataEngine.mNowSearchCondition.eBookingStatusFilter);
            bookingStatusBarModel.setReferenceDate(cReference);
            // Title, date and status text are refreshed only when the host booking fragment was
            // found, whereas the filter and date are always pushed to the model.
            if (storeManagerBookingFragment != null)
                bookingStatusBarModel.refresh(context, nv_title, nv_date, tv_statusbar, StoreManagerBookingListFilterModel.EnumFilterDialogMode2.SEATSTATUS);
        }

        if (BuildConfigWrapper.inDebug())
            Log.d(TAG, "cReferenceDate=" + StoreAppUtils.getDateTimeStringDash(cReference));

        // Size, in pixels, of the square avatar bitmap drawn for 28 dp.
        int a = AmstUtils.dipToPixels(context, 28);
        // When eAsoMode is YES, the left icon shows the first character of the signed-in
        // operator's name on that operator's colour, and "?" when the name is empty. Otherwise it
        // shows the menu icon.
        if (myInfo.eAsoMode == EnumYesNo.YES) {
            StoreAppGeneralUserInfo tmpInfo = myInfo.ilhmOps.get(myInfo.strSignInOpUid);
            if (tmpInfo != null) {
                nv_left_function.setBackground(new BitmapDrawable(
                        context.getResources(),
                        AmstUtils.generateRoundRectMaskedTextBitmap(a, a, 12,
                                Color.BLACK, tmpInfo.iAsoBgColor, Typeface.DEFAULT_BOLD, tmpInfo.strName.isEmpty() ? "?" : tmpInfo.strName.substring(0, 1))));
            } else {
                // The signed-in operator ID no longer matches any entry in ilhmOps. It is cleared
                // and saved, and a white "?" avatar is drawn instead.
                myInfo.strSignInOpUid = "";
                StoreAppUtils.updateMyInfo(context, myInfo);
                nv_left_function.setBackground(new BitmapDrawable(
                        context.getResources(),
                        AmstUtils.generateRoundRectMaskedTextBitmap(a, a, 12,
                                Color.BLACK, Color.WHITE, Typeface.DEFAULT_BOLD, "?")));
            }
        } else {
            nv_left_function.setBackgroundResource(R.drawable.icon_menu);
        }

        // The button texts, and through JudgeLeftBtnShow the left button's state, follow the
        // current table choice.
        JudgeNextBtnString();

        // 下一分鐘開始時再更新一次。
        refreshUIHandler.removeCallbacksAndMessages(null);
        // Reschedules the refresh for just after the next minute, using the device clock. At
        // second 45 the delay is (60 - 45 + 1) * 1000 = 16000 ms, so it fires at second 1 of the
        // next minute; at second 0 the delay is 61 s. Earlier pending refreshes are removed first
        // so that only one stays queued.
        refreshUIHandler.sendEmptyMessageDelayed(0, ((60 - Calendar.getInstance().get(Calendar.SECOND) + 1) * 1000));
    }

    /**
     * Redraws every grid child tagged with a SeatCellHolder against the current seat copy. Other
     * children are skipped.
     */
    private void refreshDuration(GridLayout gridLayout) {
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View curSeatBtn = gridLayout.getChildAt(i);
            if (curSeatBtn.getTag() instanceof SeatCellHolder) {
                SeatCellHolder holder = (SeatCellHolder) curSeatBtn.getTag();
                holder.RefreshSeatCell(storeAppSeatManagement);
            }
        }
    }

    private void toNewOrderInfo(){
        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
        // The requested party size is the sum of the seats of every chosen table. The override
        // flag is raised when any chosen table has no remaining seat at the reference date.
        int requestSeat = 0;

        boolean isSetOverride = false;

        // For example, chosen tables of 4 and 2 seats give 6 people. If the 2-seat table reports 0
        // remaining seats, the model is switched to override mode.
        for(StoreAppSeatInfo curSeat : storeAppSeatManagement.getChoosedTables()){
            requestSeat += curSeat.iSeats;
            if (curSeat.getRemainSeats(storeAppSeatManagement.getReferenceDate()) < 1)
                isSetOverride = true;
        }
        // With no table seats counted, the party size falls back to 1.
        if(requestSeat<1){ requestSeat = 1;}

        // Times are reset before the people and override settings, and processSeats runs last so
        // that it sees all of them. The model is then handed to the next screen through
        // setCarriedModel instead of through the intent.
        sabm.resetOrderCreateTimeAndDueTime();
        sabm.setPeople(requestSeat, 0, 0);
        sabm.setOverrideMode(isSetOverride); //所選桌已無剩餘座位時, 以override模式處理。
        sabm.processSeats();
        StoreAppBookingModel.setCarriedModel(sabm);

        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
        // Opens the booking-info screen at step 3, with the people count shown.
        intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
        intent.putExtra("step3showpeoplecount", true);
        context.startActivity(intent);
    }

    private void JudgeNextBtnShow(){
        // Called only from the warning-table dialogs in BookingResultHandler. With no table
        // chosen, the right button is dimmed to 30% alpha and disabled.
        boolean isShow = storeAppSeatManagement.getChoosedTables().size() > 0;

        if (isShow) {
            tv_btn2.setAlpha(1);
            tv_btn2.setEnabled(true);
        } else {
            tv_btn2.setAlpha((float)0.3);
            tv_btn2.setEnabled(false);
        }
    }

    private void JudgeLeftBtnShow(){
        //判斷是否有order,有的話就顯示。
        ArrayList<String> list = new ArrayList<>();
        ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement.getChoosedTables();
        for(StoreAppSeatInfo curSeat : choosedTables){
            ArrayList<StoreAppOrder> alOrders = curSeat.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime());
            for (StoreAppOrder order : alOrders)
                list.add(order.orderId);
        }

        boolean isShow = (list.size() > 0 || choosedTables.size() == 0); //沒有選桌的話, 直接給入單步驟操作

        if (isShow) {
            tv_btn1.setAlpha(1);
            tv_btn1.setEnabled(true);
        } else {
            tv_btn1.setAlpha((float)0.3);
            tv_btn1.setEnabled(false);
        }
    }

    //當選完桌後, 變成 左邊 訂位單清單
    private void JudgeNextBtnString(){
        // The texts switch between the order-list and complete-selection labels when tables are
        // chosen, and the new-booking and walk-in labels when none are, matching the branches in
        // onClick.
        if(storeAppSeatManagement.getChoosedTables().size() > 0){
            tv_btn1.setText(getString(R.string.smblf_tv_orderlistsimple_s));
            tv_btn2.setText(getString(R.string.smbnsf_submit_completechoosetable_s));
        }
        else {
            tv_btn1.setText(getString(R.string.smblf_tv_newbooking_s));
            tv_btn2.setText(getString(R.string.smblf_tv_walkin_s));
        }

        JudgeLeftBtnShow();
    }

    private class SectionTitleOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The group holder is stored as a view tag under the R.integer.Int_0 key. Its
                // isExpanded flag is flipped first, and the list is then expanded or collapsed to
                // match. Any failure, such as a missing or different tag, is caught and printed.
                SeatExpandableListAdapter.GroupCellHolder holder = (SeatExpandableListAdapter.GroupCellHolder) view.getTag(R.integer.Int_0);
                holder.isExpanded = !holder.isExpanded;
                if (holder.isExpanded) {
                    exlv.expandGroup(holder.position);
                } else {
                    exlv.collapseGroup(holder.position);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Long press on a seat cell. A free table toggles its mark in the seat copy, and a table with
     * orders opens the list of those orders.
     */
    private class SeatOnLongClickListener implements View.OnLongClickListener {
        private StoreAppSeatManagement storeAppSeatManagement = null;
        private Activity context;

        public SeatOnLongClickListener(Activity context, StoreAppSeatManagement storeAppSeatManagement) {
            this.context = context;
            this.storeAppSeatManagement = storeAppSeatManagement;
        }

        @Override
        public boolean onLongClick(View view) {
            if (view.getTag() instanceof SeatCellHolder) {
                SeatCellHolder holder = (SeatCellHolder) view.getTag();
                // A table is free for marking only when getOccupiedOrders returns nothing for the
                // reference date and lot time.
                if (holder.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime()).size() == 0) {
                    if (storeAppSeatManagement.isTableChoosed(holder.seatInfo.getGlobalId())) { //取消選座。
                        storeAppSeatManagement.unMarkTable(holder.seatInfo.getGlobalId());
                    } else { //選座。
                        storeAppSeatManagement.markTable(holder.seatInfo.getGlobalId());
                    }
                    // Only the pressed cell is redrawn here. The rest of the screen updates when
                    // the seat model posts SEATMARKCHANGED, if it does so.
                    holder.RefreshSeatCell(storeAppSeatManagement);
                } else { //已有訂單, 顯示該桌訂單清單。
                    {
                        ArrayList<String> list = new ArrayList<>();
                        // The order IDs are joined into the same delimited string that the left
                        // button's order list uses.
                        ArrayList<StoreAppOrder> alOrders = holder.seatInfo.getOccupiedOrders(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getBookingLotTime());
                        for (StoreAppOrder curOrder : alOrders)
                            list.add(curOrder.orderId);
                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                        intent.putExtra("showlistheader", false);
                        intent.putExtra("arorders", StoreAppUtils.ArrayListToDelimiterString(list));
                        context.startActivity(intent);
                    }
                }

                // Returns true for any tagged seat cell so the long press is consumed. Returns
                // false for other views so they can handle it.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Polls every 3 seconds on the main looper and colours the navigation bar and status bar by
     * connection state: main colour when connected, main colour 4 when connected with unsent
     * orders, grey otherwise.
     */
    private class RefreshOnlineStatusHandler extends Handler {
        /**
         * Counts consecutive polls with network but no SIP registration. It starts at 10, so the
         * screen shows grey until the first registered poll.
         */
        int iDelayCounter = 10;

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The current message has already left the queue, so a pending 0 means a second chain
            // is running. This run returns so that only one chain keeps polling.
            if (hasMessages(0))
                return;
            if (context.isFinishing() || context.isDestroyed()) return;
            int iStatus = 0;//0:灰色, 1:已連線, 2:已連線但有未送出訂單
            // The unsent-order count is queried on every poll, even when it ends up not being
            // used.
            int iUnsentOrder = StoreAppDBUtils.queryUnsentOrders();
            // With no network the counter goes back to 10 and the status stays grey.
            if (!StoreAppUtils.NetWorkStatus(context)) {
                iDelayCounter = 10;
                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "NetWorkStatus=false, show gray.");
            }
            else {
                // A registered poll resets the counter to 0, and an unregistered one adds 1.
                // Status is coloured while the counter is below 10, so after a registered poll the
                // next 9 unregistered polls, about 27 seconds at this interval, still show
                // connected, and the 10th shows grey.
                if (StoreAppOrderProcessEngine.isSipRegistered())
                    iDelayCounter = 0;
                else
                    iDelayCounter++;
                if (iDelayCounter < 10)
                    iStatus = (iUnsentOrder == 0) ? 1 : 2;
            }

            if (iStatus == 1) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
            } else if (iStatus == 2) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
            } else {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            }

            // Each run schedules the next one, and onPause breaks the chain by removing queued
            // messages.
            sendEmptyMessageDelayed(0, 3000);
        } //end handleMessage().
    } //end class RefreshOnlineStatusHandler.

    /**
     * Receives seat-model messages while refreshUI has attached it. msg.what must be an
     * EnumCommands ordinal, because values()[msg.what] throws for anything out of range.
     */
    private class MySeatManagementHandler extends SeatManagementHandler {

        @Override
        public void handleMessage(Message msg)  {
            super.handleMessage(msg);
            // Messages that arrive after the activity started finishing or was destroyed are
            // dropped before any view or dialog is touched.
            if (context.isFinishing() || context.isDestroyed()) return;

            EnumCommands command = EnumCommands.values()[msg.what];
            switch (command)
            {
                case SEATMARKCHANGED:
                    // Mark changes are coalesced: only the last of a queued burst redraws the
                    // cells and re-judges the buttons.
                    if (!hasMessages(command.ordinal())) {
                        durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                        JudgeNextBtnString();
                    }
                    break;
                case LOADING_DATA:
                    break;
                case LOAD_DONE:
                    // The adapter is created on the first load and fed new data afterwards. It
                    // receives the shared seat copy, the merge flag and the long-click and
                    // section-title listeners.
                    if (seatExpandableListAdapter == null) {
                        seatExpandableListAdapter = new SeatExpandableListAdapter(context, storeAppSeatManagement, false, false, false, bMergeMode, true, false,"", seatSwitchOnClickListener, seatOnLongClickListener, sectionTitleOnClickListener, false, false, null, 0, true, false, false, false, 2);
                        exlv.setAdapter(seatExpandableListAdapter);
                    } else {
                        seatExpandableListAdapter.changeData(bMergeMode, false, false, seatSwitchOnClickListener);
                    }
                    // The first load after each resume expands every group. groupCount is read
                    // once, before the loop.
                    if (isForceExpandAll) {
                        int groupCount = seatExpandableListAdapter.getGroupCount();
                        for(int i=0;i<groupCount;i++){
                            exlv.expandGroup(i);
                        }
                        isForceExpandAll = false;
                    }
                    // After each load the visible cells are redrawn, the buttons are re-judged and
                    // any progress dialog is closed.
                    durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                    JudgeNextBtnString();
                    AmstUtils.CloseProgressDialog();
                    break;
                // Needs a booking model and an AutoTableSolution in msg.obj, and does nothing
                // otherwise.
                case CNF_OVERCAPACITY: {

                    if (context.isFinishing() || context.isDestroyed()) break;
                    if (sabm == null || !(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution)) break;

                    StoreAppSeatManagement.AutoTableSolution solution = (StoreAppSeatManagement.AutoTableSolution)msg.obj;

                    SpannableStringBuilder msg2str = new SpannableStringBuilder();
                    // The message reports, within the store's default booking lot time before and
                    // after, how many orders are still unseated and how many seats they need at
                    // least, taken from the first two integer slots of the solution.
                    msg2str.append("前後 ")
                            .append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime()))
                            .append(" ")
                            .append(getString(R.string.amst_minute_unit))
                            .append("內，有 ")
                            .append(String.valueOf(solution.iI.arInteger[0]))
                            .append(" 張訂單尚未");
                    msg2str.append("\n配座，至少會需要 ")
                            .append(String.valueOf(solution.iI.arInteger[1]))
                            .append(" ")
                            .append(getString(R.string.seat_unit))
                            .append("座位。");
                    msg2str.append("\n\n為了現場營運安全，oin 將以最大的座位利用效率，執行無風險的自動配座擬算。");
                    msg2str.append("\n\n點擊【自動配座】後，請再繼續您的選桌操作。");

                    // A single-button dialog whose button runs the automatic seating.
                    StoreManagerSelectDialog smd = new StoreManagerSelectDialog(
                            context,
                            getString(R.string.smbnsf_overchosen_title),
                            msg2str,
                            getString(R.string.smbnsf_autotable),
                            false, new HintDialogEvent() {
                        @Override
                        public void doConfirm() {
                            // Suggestions are cleared before a fresh solution is computed with
                            // calcIsOverChosen(false) and written into the orders. The pending
                            // refresh is then replaced by an immediate one, and unsent orders are
                            // pushed out.
                            storeAppSeatManagement.clearSuggestTable();
                            StoreAppSeatManagement.AutoTableSolution solution = storeAppSeatManagement.calcIsOverChosen(false);
                            storeAppSeatManagement.updateOrdersWithAutoSolutions(solution, false);
                            refreshUIHandler.removeCallbacksAndMessages(null);
                            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                            StoreAppSipWorker.SendUnsentOrder();
                            // The summary dialog is posted as a message carrying the solution, so
                            // it is built by the SHOW_AUTOSOLUTION_DONE_DIALOG branch after this
                            // dialog's callback returns.
                            Message msg = Message.obtain();
                            msg.what = EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                            msg.obj = solution;
                            mySeatManagementHandler.sendMessage(msg);
                        }
                    });
                    smd.show();
                    break;
                }
                case CNF_OVERBOOKING: {
                    if (context.isFinishing() || context.isDestroyed()) break;
                    if (sabm == null || !(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution)) break;

                    // Reads the device user's auto-solution settings and the orders that still
                    // have no seat in the current window.
                    StoreAppGeneralUserInfo info = StoreAppUtils.getMyUserInfo(context);
                    IndexLinkedHashMap<String, StoreAppOrder> ilhm = storeAppSeatManagement.getUnseatedOrder();

                    SpannableStringBuilder title9 = new SpannableStringBuilder();
                    // The right button's title is the auto-seat label. It is greyed when long
                    // press is required, and it is shown only for notification types 0 and 1; any
                    // other type shows no dialog.
                    int postTitle = title9.length();
                    String longpress = getString(R.string.smbnsf_autotable);
                    title9.append(longpress);

                    if (info.iConfigAutoSolutionNotiType == 1 || info.iConfigAutoSolutionNotiType == 0) {
                        if (info.eConfigAutoSolutionRestrictLongPress == EnumYesNo.YES) {
                            title9.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), postTitle, postTitle + longpress.length(), 0);
                        }

                        SpannableStringBuilder msg9 = new SpannableStringBuilder();
                        msg9.append("訂位單建立（或修改）後\n本時段將會開始\n");
                        int postOverbooking = msg9.length();
                        msg9.append("動用保留席");
                        msg9.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), postOverbooking, postOverbooking + 5, 0);
                        msg9.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postOverbooking, postOverbooking + 5, 0);
                        msg9.append("（");
                        int postOverbooking2 = msg9.length();
                        // The reserve-seat figure is calcTotalSeats minus getSeatsTotal, floored
                        // at 0: for example, 50 - 45 shows 5 and 40 - 45 shows 0. The span lengths
                        // of 5 match the five characters of the literal text they colour.
                        String strSuffix = String.valueOf(Math.max(storeAppSeatManagement.calcTotalSeats() - storeAppSeatManagement.getSeatsTotal(), 0));
                        msg9.append(strSuffix)
                                .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), postOverbooking2, postOverbooking2 + (strSuffix).length(), 0);
                        msg9.append(" ").append(getString(R.string.seat_unit)).append("）");
                        // The time window is shown as the reference date plus and minus the
                        // booking lot time in minutes, followed by the count of unseated orders.
                        msg9.append("\n\n").append("本時段（")
                                .append(StoreAppUtils.formattedEricStyleDate(storeAppSeatManagement.getReferenceDate(), storeAppSeatManagement.getReferenceDate(), false, false))
                                .append(" ± ") // \u00b1  U+00B1 PLUS-MINUS SIGN
                                .append(String.valueOf(storeAppSeatManagement.getBookingLotTime()))
                                .append(" ")
                                .append(getString(R.string.amst_minute_unit))
                                .append("）\n")
                                .append("尚有 ")
                                .append(String.valueOf(ilhm.size()))
                                .append(" 組")
                                .append("訂單");
                        postOverbooking2 = msg9.length();
                        msg9.append("待配座");

                        msg9.append("\n\n左鍵：");
                        msg9.append(getString(R.string.smbnsf_continue));
                        msg9.append("，本單任務\n完成後,上述各單仍待配座。");

                        msg9.append("\n(本時段席位");
                        postOverbooking2 = msg9.length();
                        msg9.append("餘額仍待校正").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), postOverbooking2, postOverbooking2 + 6, 0);
                        msg9.append(")");

                        msg9.append("\n\n");
                        int pos = msg9.length();
                        // Type 1 describes either a long-press auto-seat button, when long press
                        // is required, or a disabled one. Type 0 describes a normal button and
                        // repeats the number of unseated orders.
                        if (info.iConfigAutoSolutionNotiType == 1) {
                            if (info.eConfigAutoSolutionRestrictLongPress == EnumYesNo.YES) {
                                msg9.append("右鍵：長壓按鈕，將啟動");
                                postOverbooking2 = msg9.length();
                                longpress = getString(R.string.smbnsf_autotable);
                                msg9.append(longpress).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), postOverbooking2, postOverbooking2 + longpress.length(), 0);
                            } else {
                                msg9.append("右鍵：不得啟動").append(getString(R.string.smbnsf_autotable));
                            }
                        } else {
                            String msg9rightstr = "右鍵：" + getString(R.string.smbnsf_autotable);
                            msg9.append(msg9rightstr).setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, pos + msg9rightstr.length(), 0);
                            msg9.append("，系統將為這 ").append(String.valueOf(ilhm.size())).append(" 組");
                            postOverbooking2 = msg9.length();
                            msg9.append("待配座訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), postOverbooking2, postOverbooking2 + 5, 0);
                            msg9.append("進行");
                            postOverbooking2 = msg9.length();
                            longpress = getString(R.string.smbnsf_autotable);
                            msg9.append(longpress).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), postOverbooking2, postOverbooking2 + longpress.length(), 0);
                        }

                        // The activity is checked again just before the dialog is created.
                        if (context.isFinishing() || context.isDestroyed())break;
                        if (sabm != null){
                            // The left button only closes the dialog. The right button runs the
                            // same auto-seat sequence as the over-capacity dialog and then posts
                            // the summary message.
                            StoreManagerSelectDialog smd3 = new StoreManagerSelectDialog(context, new SpannableStringBuilder("應採取預先配座⚠"), msg9,
                                    new SpannableStringBuilder(getString(R.string.smbnsf_continue)),
                                    title9, true,
                                    new IDialogEvent() {
                                        @Override
                                        public void doRightEvent() {
                                            storeAppSeatManagement.clearSuggestTable();
                                            StoreAppSeatManagement.AutoTableSolution solution = storeAppSeatManagement.calcIsOverChosen(false);
                                            storeAppSeatManagement.updateOrdersWithAutoSolutions(solution, false);
                                            refreshUIHandler.removeCallbacksAndMessages(null);
                                            refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                                            StoreAppSipWorker.SendUnsentOrder();

                                            Message msg = Message.obtain();
                                            msg.what = EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                                            msg.obj = solution;
                                            mySeatManagementHandler.sendMessage(msg);
                                        }

                                        @Override
                                        public void doLeftEvent() {
                                        }
                                    });
                            // For type 1, long press required makes a long press act as the right
                            // button's click, with a highlighted outline; otherwise the right
                            // button is disabled with a grey outline. Type 0 leaves a normal
                            // click.
                            if (info.iConfigAutoSolutionNotiType == 1) {
                                if (info.eConfigAutoSolutionRestrictLongPress == EnumYesNo.YES) {
                                    smd3.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_main));
                                    smd3.setRightBtnOnLongClickAsClick(true);
                                } else {
                                    smd3.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_gray));
                                    smd3.setRightBtnEnabled(false);
                                }
                            }
                            smd3.show();
                        }

                    }
                    break;
                }
                // Shown when some orders cannot be seated automatically. The text reports the
                // window length, the unseated count, the usable tables and seats, and how many
                // orders and people are left without a solution, using the integer slots and
                // alNoSolutionOrder.
                case CNF_NOAUTOSOLUTION: {
                    if (context.isFinishing() || context.isDestroyed()) break;
                    if (sabm == null || !(msg.obj instanceof  StoreAppSeatManagement.AutoTableSolution)) break;

                    StoreAppSeatManagement.AutoTableSolution solution = (StoreAppSeatManagement.AutoTableSolution) msg.obj;
                    SpannableStringBuilder msg2 = new SpannableStringBuilder();
                    msg2.append("本時段（前後各")
                            .append(String.valueOf(storeAppSeatManagement.getBookingLotTime()))
                            .append(" ").append(getString(R.string.amst_minute_unit)).append(")\n");
                    msg2.append("目前尚有 ")
                            .append(String.valueOf(solution.iI.arInteger[0]))
                            .append(" 組")
                            .append("訂單");
                    int postTitle = msg2.length();
                    msg2.append("待配座").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postTitle, postTitle+3, 0);
                    msg2.append("；\n")
                            .append("計 ")
                                    .append(String.valueOf(solution.iI.arInteger[12]))
                                    .append(" ")
                                    .append(getString(R.string.table_unit))
                                    .append(" ")
                                    .append(String.valueOf(solution.iI.arInteger[13]))
                                    .append(" ")
                                    .append(getString(R.string.seat_unit))
                            .append("座位可供運用");
                    msg2.append("\n其中 ")
                            .append(String.valueOf(solution.alNoSolutionOrder.size()))
                                    .append(" ")
                                    .append(getString(R.string.order_unit))
                                    .append("訂單共 ")
                                    .append(String.valueOf(solution.iI.arInteger[11]))
                                    .append(" ")
                                    .append(getString(R.string.people_unit))
                                    .append("，系統\n");

                    postTitle = msg2.length();
                    msg2.append("無法提供自動配座服務").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postTitle, postTitle+10, 0);
                    msg2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), postTitle, postTitle+10 , 0);
                    msg2.append("\n\n您必須先為上述 ")
                            .append(String.valueOf(solution.alNoSolutionOrder.size()))
                            .append(" ")
                            .append(getString(R.string.order_unit));
                    postTitle = msg2.length();
                    msg2.append("焦點訂單").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postTitle, postTitle+4, 0);
                    msg2.append("\n進行預先配座，系統才能為您\n提供");
                    postTitle = msg2.length();
                    msg2.append("安全的座位管理服務").setSpan(new StyleSpan(Typeface.BOLD), postTitle, postTitle+9, 0);

                    // The right button recomputes the solution instead of reusing msg.obj. It then
                    // opens a simple order list of the orders without a solution, joined by
                    // commas, with canceled orders included.
                    StoreManagerSelectDialog smd2 = new StoreManagerSelectDialog(context, getString(R.string.smbnsf_noautosolution_title), msg2, getString(R.string.smbnsf_continue), getString(R.string.smbnsf_to_noautosolution_list), true
                            , new IDialogEvent() {
                        @Override
                        public void doRightEvent() {
                            StringBuilder sbOrders = new StringBuilder();
                            StoreAppSeatManagement.AutoTableSolution solution = storeAppSeatManagement.calcIsOverChosen(false);
                            for (StoreAppOrder order : solution.alNoSolutionOrder) {
                                if (sbOrders.length() > 0)
                                    sbOrders.append(",");
                                sbOrders.append(order.orderId);
                            }

                            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                            intent.putExtra("title", getString(R.string.noautosolution_list_title));
                            intent.putExtra("showlistheader", false);
                            intent.putExtra("arorders", sbOrders.toString());
                            intent.putExtra("showcanceledorder", true);
                            context.startActivity(intent);
                        }

                        @Override
                        public void doLeftEvent() {
                        }
                    });
                    smd2.show();

                    break;
                }
                case ADDWARNINGORDERS:
                {
                    // Warning-order additions are coalesced: only the last queued one is applied.
                    // A skipped message's map is not merged, so callers must send complete maps.
                    if (hasMessages(msg.what))
                        return;
                    if (sabm != null && msg.obj instanceof IndexLinkedHashMap) {
                        @SuppressWarnings("unchecked")
                        IndexLinkedHashMap<String, Integer> ilhm = (IndexLinkedHashMap<String, Integer>) msg.obj;
                        // New warning entries are merged into the booking model's map, and
                        // checkWarningTables is run on the result.
                        sabm.ilhmWarningOrders.putAll(ilhm);
                        sabm.checkWarningTables();
                    }
                }
                    break;
                case REMOVEWARNINGORDERS:
                    // The IDs in the set are removed from both the pending and the confirmed
                    // warning maps.
                    if (sabm != null && msg.obj instanceof HashSet)
                    {
                        HashSet<String> hsItem = (HashSet<String>)msg.obj;
                        sabm.ilhmWarningOrders.removeAll(hsItem);
                        sabm.ilhmConfirmedWarningOrders.removeAll(hsItem);
                    }
                    break;
                case REMOVEALLWARNINGORDERS:
                    // Clears both warning maps. Unlike the branches above, this one uses sabm
                    // without a null check.
                    sabm.ilhmWarningOrders.clear();
                    sabm.ilhmConfirmedWarningOrders.clear();
                    break;
                // Summary after automatic seating. The left button saves the solutions skipped by
                // configuration and is disabled when there are none.
                case SHOW_AUTOSOLUTION_DONE_DIALOG: {

                    if (context.isFinishing() || context.isDestroyed()) break;
                    if (sabm == null || !(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution)) break;

                    StoreAppSeatManagement.AutoTableSolution solution = (StoreAppSeatManagement.AutoTableSolution)msg.obj;
                    // isShowSeatMemo decides both the extra explanation lines and whether the left
                    // button is enabled.
                    boolean isShowSeatMemo = solution.hmSkipSaveByConfigSolutions.size() > 0;

                    SpannableStringBuilder msg3 = new SpannableStringBuilder();
                    msg3.append("作業前")
                            .append(" ")
                            .append(String.valueOf(solution.iI.arInteger[0]))
                            .append(" ")
                            .append(getString(R.string.group_people_unit));
                    int postTitle = msg3.length();
                    msg3.append("待配座訂單").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postTitle, postTitle + 5, 0);
                    msg3.append("，共計 ")
                            .append(String.valueOf(solution.iI.arInteger[1]))
                            .append(" ")
                            .append(getString(R.string.people_unit))
                            .append("，");

                    // Groups left without a seat are the first integer slot minus the third; for
                    // example, 5 - 3 reports 2 groups in the warning colour. At 0 or below, the
                    // text says every group was seated.
                    int iGroupDiff = solution.iI.arInteger[0] - solution.iI.arInteger[2];
                    if (iGroupDiff > 0) {
                        int postTitle2 = msg3.length();
                        String strGroupDiff = " " + String.valueOf(iGroupDiff) + " "
                                + getString(R.string.group_people_unit)
                                + "訂單無法完成配座";
                        msg3.append(strGroupDiff)
                                .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), postTitle2, postTitle2 + strGroupDiff.length(), 0);
                    } else {
                        msg3.append("已全部完成配座。");
                    }

                    msg3.append("\n共計使用")
                            .append(" ")
                            .append(String.valueOf(solution.iI.arInteger[4]))
                            .append(" ")
                            .append(getString(R.string.table_unit))
                            .append("，")
                            .append(String.valueOf(solution.iI.arInteger[5]))
                            .append(" ")
                            .append(getString(R.string.seat_unit))
                            .append("；");

                    // A separate bold line reports how many groups were given merged tables, only
                    // when that count is above 0.
                    if (solution.iI.arInteger[6] > 0) {
                        postTitle = msg3.length();
                        msg3.append("\n有 ")
                                .append(String.valueOf(solution.iI.arInteger[6]))
                                .append(getString(R.string.group_people_unit))
                                .append(" 訂單採用併桌方案")
                                .setSpan(new StyleSpan(Typeface.BOLD), postTitle, msg3.length(), 0);
                    }

                    StoreAppGeneralUserInfo info2 = StoreAppUtils.getMyUserInfo(context);
                    // When some results are kept under the device's retention setting, the kept
                    // groups, people and seats are listed. Otherwise, with iConfigASTreatType 1,
                    // the text says nothing is kept. In both cases, if skipped solutions exist, it
                    // adds that the left button keeps everything without changing the setting.
                    if (solution.iI.arInteger[14] > 0) {
                        msg3.append("\n\n依據本裝置現行的留配設定，上述試算成果將保留其中")
                                .append(" ")
                                .append(String.valueOf(solution.iI.arInteger[14]))
                                .append(" ")
                                .append("組（")
                                .append(" ")
                                .append(String.valueOf(solution.iI.arInteger[15]))
                                .append(" ")
                                .append(getString(R.string.people_unit))
                                .append(" / ")
                                .append(String.valueOf(solution.iI.arInteger[16]))
                                .append(" ")
                                .append("席）。");
                        if (isShowSeatMemo) {
                            msg3.append("\n\n若點擊左鍵，本次試算成果將予以全部保留。\n\n＊不會更動現行的留配設定。");
                        }
                    } else if (info2.iConfigASTreatType == 1) {
                        msg3.append("\n\n依據本裝置現行的留配設定，本次自動配座試算後，上述試算成果：全部不會保留。");
                        if (isShowSeatMemo) {
                            msg3.append("\n\n但若點擊左鍵，本次試算成果將全部保留。\n\n＊不會更動現行的留配設定。");
                        }
                    }

                    StoreManagerSelectDialog smd4 = new StoreManagerSelectDialog(context, getString(R.string.smbnsf_autosolution_done_title) , msg3, getString(R.string.smbnsf_saveskippedbyconfig), getString(R.string.smbnsf_continue), true,  new IDialogEvent() {
                        @Override
                        public void doRightEvent() {
                        }

                        @Override
                        public void doLeftEvent() {
                            // Skipped solutions are saved through the booking model's seat
                            // management, and unsent orders are pushed out. The size check repeats
                            // the condition that enabled the button.
                            if (solution.hmSkipSaveByConfigSolutions.size() > 0) {
                                sabm.getStoreAppSeatManagement().saveSkippedByConfigSolutions(solution);
                                StoreAppSipWorker.SendUnsentOrder();
                            }
                        }
                    });

                    // The left button's view is styled grey and disabled before show when there is
                    // nothing to save.
                    TextView tv_left = smd4.getTv1();
                    if (tv_left != null && !isShowSeatMemo) {
                        tv_left.setBackgroundResource(R.drawable.arc_btn_bg_lightgray2_stroke_gray);
                        tv_left.setTextColor(Color.LTGRAY);
                        tv_left.setEnabled(false);
                    }
                    smd4.show();
                    break;
                }
                // Every other command refreshes the visible cells and the buttons and closes the
                // progress dialog, as LOAD_DONE does, just without touching the adapter.
                default:
                    durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                    JudgeNextBtnString();
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        } //end handleMessage().
    } //end class MySeatManagementHandler.

    /**
     * Main-looper handler that redraws the seat grids of visible rows on ORDERCOLUMNS_CHANGED.
     * msg.what must be an EnumProcessMessages ordinal.
     */
    private class DurationRefreshHandler extends Handler {

        public DurationRefreshHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed()) return;

            EnumProcessMessages msgEnum = EnumProcessMessages.values()[msg.what];
            switch(msgEnum) {
                case ORDERCOLUMNS_CHANGED:
                    // If more of the same message are queued, they are all removed, so a burst
                    // ends in this single redraw.
                    if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal())) {
                        removeCallbacksAndMessages(null);
                    }
                    RefreshSeatCount();
                    break;
            }
        }

        // 只更新目前可見的子項目中的座位格。
        private void RefreshSeatCount() {
            // Loops from the last visible row down to the first. i is the child index within the
            // visible window, and i + firstVisiblePosition is the flat list position passed to
            // getExpandableListPosition.
            int firstVisiblePosition = exlv.getFirstVisiblePosition();
            for (int i = exlv.getLastVisiblePosition() - firstVisiblePosition; i >= 0; i--) {
                // Only child rows whose tag is a ChildCellHolder are redrawn, and then only
                // through the holder's seat grid; group headers and the footer are skipped.
                if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == ExpandableListView.getPackedPositionType(exlv.getExpandableListPosition(i + firstVisiblePosition))) {
                    View childView = exlv.getChildAt(i);
                    Object tag = childView.getTag();
                    if (tag instanceof SeatExpandableListAdapter.ChildCellHolder) {
                        refreshDuration(((SeatExpandableListAdapter.ChildCellHolder) tag).gl_seats);
                    }
                }
            }

        } //end RefreshSeatCount()
    } //end class DurationRefreshHandler.

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public StoreManagerSeatStatusFragment(){}

    /**
     * Opens the order function dialog for the stored order ID on the main looper. A newer pending
     * message 0 wins, and this run returns without showing anything.
     */
    private class ShowOrderListFunctionDialogHandler extends Handler {
        String orderId;
        View anchor;

        public ShowOrderListFunctionDialogHandler(String orderId, View anchor) {
            super(Looper.getMainLooper());
            this.orderId = orderId;
            this.anchor = anchor;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed()) return;

            if (hasMessages(0)) return;

            StoreManagerOrderListFunctionDialog smd = new StoreManagerOrderListFunctionDialog(context, orderId, null);

            if (context.isFinishing() || context.isDestroyed()) return;
            smd.show();
        }
    } //end class ShowOrderListFunctionDialogHandler.

    /**
     * Receives the booking model's results, attached in onResume. msg.what must be a
     * StoreAppBookingModel.EnumCommands ordinal.
     */
    private class BookingResultHandler extends StoreAppBookingModelHandler {

        public BookingResultHandler(Activity activity){
            super(activity);
        }

        @Override
        public void handleMessage(Message msg)  {

            if (context.isFinishing() || context.isDestroyed()) return;

            StoreAppBookingModel.EnumCommands command = StoreAppBookingModel.EnumCommands.values()[msg.what];

            switch(command) {
                case SHOW_CONFIRM_DIALOG:
                {
                    // Only an EnumState in msg.obj produces a dialog. Most states only set strMsg
                    // for the generic confirm dialog built after the switch, while the states that
                    // return show their own dialog.
                    if (msg.obj instanceof StoreAppBookingModel.EnumState) {
                        String strMsg = "";
                        StoreAppBookingModel.EnumState state = (StoreAppBookingModel.EnumState) msg.obj;

                        switch (state) {
                            // For a standby order that is canceled, the waiting-cancel title is
                            // used; otherwise the message names the order's state. Without a
                            // model, the plain edit text is used.
                            case CNF_UPDATEORDERSTATE:
                            {
                                if (sabm != null) {
                                    if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {
                                        if (sabm.getOrderState() == OrderState.Canceled)
                                            strMsg = context.getString(R.string.sb_waitingcancel_confirm_title);
                                        else
                                            strMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f), AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
                                    } else {
                                        strMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f), AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
                                    }
                                } else {
                                    strMsg = context.getString(R.string.sb_edit);
                                }
                            }
                            break;
                            case CNF_ACCEPTED_WITHNOSEAT:
                            {
                                strMsg = context.getString(R.string.sb_acceptwithnoseat);
                            }
                            break;
                            case CNF_SEAT_OVERLAP:
                            {
                                strMsg = context.getString(R.string.sb_selectoccupied);
                            }
                            break;
                            case CNF_OVER_CLOSETIME:
                            {
                                StringBuilder sb = new StringBuilder();
                                // The checked window runs from the due date to one second before
                                // due plus lot time; for example, a 21:30 due time with a
                                // 90-minute lot gives 21:30:00 to 22:59:59.
                                Calendar cStart = (Calendar) sabm.getDueDate().clone();
                                if (cStart == null){
                                    if(sabm != null) sabm.confirm(sabm.getState());
                                    return;
                                }
                                Calendar cEnd = (Calendar) cStart.clone();
                                cEnd.add(Calendar.MINUTE, sabm.getBookingLotTime());
                                cEnd.add(Calendar.SECOND, -1);
                                // Both the store's workday filter and its app workday filter are
                                // checked for the due day. A filter missing for that day counts as
                                // crossing closed time, but its text is added only when the filter
                                // exists, and the first filter's text takes precedence.
                                WorkdayFilter filter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
                                WorkdayFilter filter2 = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());
                                boolean isAcrossClosedTime = true;
                                boolean isAcrossClosedTime2 = true;
                                if (filter != null) isAcrossClosedTime = filter.isAcrossClosedTime(sabm.getDueDate(), cEnd);
                                if (filter2 != null) isAcrossClosedTime2 = filter2.isAcrossClosedTime(sabm.getDueDate(), cEnd);
                                SpannableStringBuilder closetimes = new SpannableStringBuilder();
                                if (isAcrossClosedTime && filter != null) {
                                    closetimes.append(filter.getClosedTimeString(cStart, cEnd));
                                } else if (isAcrossClosedTime2 && filter2 != null) {
                                    closetimes.append(filter2.getClosedTimeString(cStart, cEnd));
                                }
                                sb.append(String.format(context.getString(R.string.smosd_overclosetime_f), closetimes.toString()));
                                sb.append("\n");
                                // The footer depends on the order: a new order not from walk-in, a
                                // new walk-in, or an edit of an existing order.
                                if (sabm.isNewOrder()) {
                                    if (sabm.getOrderFrom() != EnumOrderFrom.Walkin)
                                        sb.append(context.getString(R.string.smosd_booking_footer));
                                    else
                                        sb.append(context.getString(R.string.smosd_new_footer));
                                } else {
                                    sb.append(context.getString(R.string.smosd_edit_footer));
                                }
                                strMsg = sb.toString();
                            }
                            break;
                            case CNF_BKLOTADJ:
                            {
                                StringBuilder sb = new StringBuilder();
                                // Same footer rule as the close-time case, after the
                                // lot-adjustment text.
                                sb.append(context.getString(R.string.smosd_bklotadj));
                                sb.append("\n");
                                if (sabm.isNewOrder()) {
                                    if (sabm.getOrderFrom() != EnumOrderFrom.Walkin)
                                        sb.append(context.getString(R.string.smosd_booking_footer));
                                    else
                                        sb.append(context.getString(R.string.smosd_new_footer));
                                } else {
                                    sb.append(context.getString(R.string.smosd_edit_footer));
                                }
                                strMsg = sb.toString();
                            }
                            break;
                            case CNF_STANDBYCHANGEDUEDATE:
                            {
                                StringBuilder sb = new StringBuilder();
                                // With tables chosen, the new due time is now plus
                                // calcMaxWaitingMinutes. Without tables, it is 22:45 today. The
                                // message and the confirm action below use the same rule.
                                if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                    sb.append("預計入座時間將變更為距今 ").append(String.valueOf(storeAppSeatManagement.calcMaxWaitingMinutes())).append(getString(R.string.amst_minute_shortunit)).append(getString(R.string.smblf_waitsuffix));
                                } else {
                                    sb.append("預計入座時間將變更為22:45");
                                }
                                strMsg = sb.toString();

                                if (context.isFinishing() || context.isDestroyed()) return;
                                if (sabm != null){
                                    StoreManagerOrderSelectDialog msd = new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning), sabm.getOrder(), strMsg, "", context.getString(R.string.confirm), true, new IDialogEvent() {
                                        @Override
                                        public void doRightEvent() {
                                            // Hour and minute are set on the corrected now, so in
                                            // the no-table case the seconds and milliseconds of
                                            // the current time are kept. The model is then
                                            // confirmed with the true flag.
                                            Calendar now = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
                                            if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                                now.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());
                                            } else {
                                                now.set(Calendar.HOUR_OF_DAY, 22);
                                                now.set(Calendar.MINUTE, 45);
                                            }
                                            sabm.setDueDate(now);
                                            sabm.confirm(StoreAppBookingModel.EnumState.CNF_STANDBYCHANGEDUEDATE, true);
                                        }

                                        @Override
                                        public void doLeftEvent() {

                                        }
                                    });
                                    msd.show();
                                }
                                // Returning here, as the cases below also do, skips the generic
                                // dialog and the progress-dialog close after the switch.
                                return;
                            }
                            // Cancel and no-show both open the order-cancel dialog for the model,
                            // which carries on the flow itself.
                            case CNF_ORDERCANCEL:
                            case CNF_ORDERNOSHOW:
                            {
                                if (context.isFinishing() || context.isDestroyed()) return;
                                if (sabm != null){
                                    StoreManagerOrderCancelDialog dialog = new StoreManagerOrderCancelDialog(context, sabm);
                                    dialog.show();
                                }
                                return;
                            }
                            case CNF_SENDWARN:
                            {
                                if (context.isFinishing() || context.isDestroyed()) return;
                                if (sabm != null){
                                    StoreManagerSendWarnDialog dialog = new StoreManagerSendWarnDialog(context, sabm.getOrder(), new HintDialogEvent() {
                                        @Override
                                        public void doConfirm() {
                                            // Confirming the warning dialog resumes the model with
                                            // the same state that raised it.
                                            if (sabm != null) sabm.confirm(state);
                                        }
                                    });
                                    dialog.show();
                                }
                                return; //由各自的對話窗顯示訊息, 並繼續進行流程。
                            }
                            case CNF_PAYMENTNOSEAT:
                                // The message highlights the prepaid deposit and the reconfirm
                                // request in the red button colour; the span lengths of 4 match
                                // those literal texts.
                                SpannableStringBuilder msg8 = new SpannableStringBuilder();
                                msg8.append("本預約訂單\n已啟動");
                                int postTitle = msg8.length();
                                msg8.append("預付訂金");
                                msg8.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postTitle, postTitle+4, 0);
                                msg8.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postTitle, postTitle+4, 0);
                                msg8.append("的作業流程");

                                msg8.append("\n\n訂金相關的座位管理\n與營運調度有高度相關");

                                msg8.append("\n\n請");
                                postTitle = msg8.length();
                                msg8.append("再次確認");
                                msg8.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postTitle, postTitle+4, 0);
                                msg8.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postTitle, postTitle+4, 0);
                                msg8.append("您將\n取消配座\n\n請記得在訂單到店前\n重新配座");
                                if (context.isFinishing() || context.isDestroyed()) return;
                                if (sabm != null){
                                    StoreManagerSelectDialog smd8 = new StoreManagerSelectDialog(context, context.getString(R.string.sb_cnf_paymentnoseat_title), msg8, context.getString(R.string.sb_cnf_paymentnoseat_left_btn),
                                            context.getString(R.string.sb_cnf_paymentnoseat_right_btn), true, new IDialogEvent() {

                                        @Override
                                        public void doRightEvent() {
                                            sabm.confirm(state);
                                        }

                                        @Override
                                        public void doLeftEvent() {
                                            // The left button restores the table marks and reruns
                                            // seat processing with true. The right button
                                            // confirms, which goes on without a seat.
                                            storeAppSeatManagement.resetTableMarks();
                                            sabm.processSeats(true);
                                        }
                                    });

                                    smd8.show();
                                }
                                return;
                        } //end switch(state) strMsg prep.

                        // Generic confirm dialog: the left button cancels the model's pending
                        // step, and the right button confirms with the model's current state.
                        if (sabm != null) {
                            StoreManagerOrderSelectDialog msd = new StoreManagerOrderSelectDialog(context, getString(R.string.warning), sabm.getOrder(), strMsg, "", getString(R.string.confirm), true);
                            msd.setLeftBtnOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sabm != null)
                                        sabm.cancel();
                                }
                            });
                            msd.setRightBtnOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sabm != null) {
                                        sabm.confirm(sabm.getState());
                                    }
                                }
                            });
                            msd.show();
                        }
                    } //end if (msg.obj instanceof EnumState).
                    // Reached only by the states that set strMsg, or when msg.obj is not an
                    // EnumState.
                    AmstUtils.CloseProgressDialog();
                } //end case SHOW_CONFIRM_DIALOG.
                break;

                case SHOW_WARNING_TABLE_CONFIRM_DIALOG:
                {
                    if (context.isFinishing() || context.isDestroyed()) return;
                    // Warnings are handled one value at a time, starting from the first entry of
                    // ilhmWarningOrders by insertion order, and nothing is shown when the map is
                    // empty.
                    if (sabm == null || sabm.ilhmWarningOrders.size() <= 0) return;

                    Map.Entry<String, Integer> entry = sabm.ilhmWarningOrders.getEntryByIndex(0);

                    // For value 1, whose existing comment says the table is pre-assigned to
                    // another order, the dialog offers keeping or releasing that order's seating.
                    // For value 2, occupied by another order, it offers keeping the occupancy or
                    // moving that order to completed. Any other value is dropped without a dialog.
                    if (entry.getValue() == 1){ // 選用桌已預先配置給其他訂單
                        SpannableStringBuilder spannablestr2 = new SpannableStringBuilder();
                        int postWarning2 = 0;

                        spannablestr2.append("選用桌\n已預先配置給");
                        postWarning2 = spannablestr2.length();
                        spannablestr2.append("其他訂單");
                        spannablestr2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postWarning2, postWarning2 + 4, 0);
                        spannablestr2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postWarning2, postWarning2 + 4, 0);

                        SpannableStringBuilder message2 = new SpannableStringBuilder();
                        int postWarning3 = 0;

                        message2.append("若是繼續執行開桌");
                        message2.append("\n\n是否將");
                        postWarning3 = message2.length();
                        message2.append("其他訂單");
                        message2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postWarning3, postWarning3 + 4, 0);
                        message2.append("的配座");
                        postWarning3 = message2.length();
                        message2.append("\n解除配座");
                        message2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postWarning3, postWarning3 + 5, 0);
                        message2.append("\n\n以避免重疊配座\n＊訂單並未取消，也不會發出通知");
                        StoreManagerSelectDialog smd2 = new StoreManagerSelectDialog(context, spannablestr2, message2, "維持配座", "解除配座", true, new IDialogEvent() {

                            @Override
                            public void doRightEvent() {
                                // Every warning entry with value 1 is handled, not just the first.
                                // Each one is moved into the excluded set and the confirmed map
                                // with value 1 and removed from the warnings, and then the waiting
                                // order is re-sorted and capacity recalculated with
                                // calcIsOverChosen(true).
                                HashSet<String> hsItem2 = new HashSet<>();
                                for(Map.Entry<String, Integer> item : sabm.ilhmWarningOrders.entrySet()) {
                                    if (item.getValue() == 1) { //添加到已確認
                                        hsItem2.add(item.getKey());
                                    }
                                }
                                for (String orderId : hsItem2) {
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
                                // Keeping the seating takes each value-1 order out of the excluded
                                // set and drops its warning without confirming it, then runs the
                                // same recalculation.
                                HashSet<String> hsItem2 = new HashSet<>();
                                for(Map.Entry<String, Integer> item : sabm.ilhmWarningOrders.entrySet()) {

                                    if (item.getValue() == 1) {
                                        hsItem2.add(item.getKey());
                                    }

                                }
                                for (String orderId : hsItem2) {
                                    storeAppSeatManagement.hsExcludeOrderIds.remove(orderId);
                                    sabm.ilhmWarningOrders.remove(orderId);
                                }

                                storeAppSeatManagement.getSortWaitingResult();
                                storeAppSeatManagement.calcIsOverChosen(true);
                                JudgeNextBtnShow();
                            }
                        });
                        // Dismissing the dialog, rather than pressing a button, clears all table
                        // marks.
                        smd2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                storeAppSeatManagement.clearTableMarks();
                            }
                        });
                        smd2.show();
                    } else if  (entry.getValue() == 2) { // 選用桌正被其他訂單佔用
                        SpannableStringBuilder spannablestr2 = new SpannableStringBuilder();
                        int postWarning2 = 0;

                        spannablestr2.append("選用桌\n正被");
                        postWarning2 = spannablestr2.length();
                        spannablestr2.append("其他訂單");
                        spannablestr2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postWarning2, postWarning2 + 4, 0);
                        spannablestr2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), postWarning2, postWarning2 + 4, 0);
                        postWarning2 = spannablestr2.length();
                        spannablestr2.append("佔用");
                        SpannableStringBuilder message2 = new SpannableStringBuilder();
                        int postWarning3 = 0;

                        message2.append("\n若是繼續執行開桌");
                        message2.append("\n是否將");
                        postWarning3 = message2.length();
                        message2.append("其他訂單");
                        message2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postWarning3, postWarning3 + 4, 0);
                        message2.append("的狀態");
                        postWarning3 = message2.length();
                        message2.append("\n變更為【已完成】").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), postWarning3, postWarning3 + 9, 0);
                        message2.append("\n\n以避免重複佔桌的現象");
                        StoreManagerSelectDialog smd3 = new StoreManagerSelectDialog(context, spannablestr2, message2, "繼續佔桌", "➔已完成", true, new IDialogEvent() {
                            @Override
                            public void doRightEvent() {
                                // Same as value 1, but for value-2 entries, which are confirmed
                                // with value 2. There is no getSortWaitingResult call before the
                                // recalculation.
                                HashSet<String> hsItem3 = new HashSet<>();
                                for(Map.Entry<String, Integer> item : sabm.ilhmWarningOrders.entrySet()) {

                                    if (item.getValue() == 2) { //添加到已確認
                                    hsItem3.add(item.getKey());
                                }
                            }
                            for (String orderId : hsItem3) {
                                storeAppSeatManagement.hsExcludeOrderIds.add(orderId);
                                sabm.ilhmConfirmedWarningOrders.put(orderId, 2);
                                sabm.ilhmWarningOrders.remove(orderId);
                            }
                            storeAppSeatManagement.calcIsOverChosen(true);
                            JudgeNextBtnShow();
                            }
                            @Override
                            public void doLeftEvent() {
                                // Keeping the occupancy un-excludes each value-2 order and drops
                                // its warning, then recalculates capacity and re-judges the right
                                // button.
                                HashSet<String> hsItem3 = new HashSet<>();
                                for(Map.Entry<String, Integer> item : sabm.ilhmWarningOrders.entrySet()) {

                                    if (item.getValue() == 2) {
                                        hsItem3.add(item.getKey());
                                    }

                            }
                            for (String orderId : hsItem3) {
                                storeAppSeatManagement.hsExcludeOrderIds.remove(orderId);
                                sabm.ilhmWarningOrders.remove(orderId);
                            }
                                storeAppSeatManagement.calcIsOverChosen(true);
                                JudgeNextBtnShow();
                            }
                        });
                        smd3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                storeAppSeatManagement.clearTableMarks();
                            }
                        });
                        smd3.show();
                    }
                    else{

                        // An entry with an unknown value is removed so that the next message can
                        // look at the following entry.
                        sabm.ilhmWarningOrders.remove(entry.getKey());
                    }
                } //end showWarningTableConfirmDialog.
                break;
                default:
                    break;
            } //end switch(command)
        } //end handleMessage().
    } //end class BookingResultHandler.

    /**
     * Watches list touches for a horizontal drag to the left and opens the booking search once per
     * gesture.
     */
    private class SlideToSearchGestureListener implements GestureDetector.OnGestureListener
    {
        private boolean bTracking = false;
        private boolean isSent = false;
        /**
         * The defaults are replaced in the constructor by 20% of the screen size; for example, a
         * 1080-pixel-wide screen gives an xStrokeLength of 216.
         */
        private int xStrokeLength = 200, yStrokeLength = 200;
        private Activity context;
        private float startX = 0, startY = 0;

        public SlideToSearchGestureListener(Activity context) {
            this.context = context;
            xStrokeLength = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.2);
            yStrokeLength = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.2);
        }

        /**
         * A new touch resets the sent flag and records the start point, so one search can open per
         * gesture. Returning false leaves the down event unconsumed.
         */
        public boolean onDown(MotionEvent event) {
            isSent = false;
            startX = event.getX();
            startY = event.getY();
            bTracking = true;
            return false;
        }

        public void onLongPress(MotionEvent event) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The start point is taken from onDown, not from e1, which may be null.
            Float oriX = (e1 == null) ? null : e1.getX();
            Float oriY = (e1 == null) ? null : e1.getY();
            Float offsetX = e2.getX();
            Float offsetY = e2.getY();

            if (!isSent) {
                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "SlideToSearchGestureListener ontouch. event=" + e2.getAction() + ", Y=" + e2.getY());
                // 向左滑動超過螢幕寬度20%時開啟搜尋。
                if (e2.getAction() == MotionEvent.ACTION_MOVE && startX - e2.getX() > xStrokeLength  && !isSent && bTracking) {
                    // A drag counts only while tracking and moving: with a start X of 900 and a
                    // 216-pixel threshold, a current X below 684 opens the search. isSent then
                    // blocks repeats until the next onDown.
                    isSent = true;
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
                    intent.putExtra("title", getString(R.string.smblf_search_title));
                    intent.putExtra("enablenavibar", false);
                    intent.putExtra("inputnumberonly", true);//給予數字鍵盤。
                    intent.putExtra("focuseditandshowkeyboard", true);
                    intent.putExtra(StoreManagerBookingListFragment.EOpMode.class.getName(), StoreManagerBookingListFragment.EOpMode.SEARCH.ordinal());
                    startActivity(intent);
                }
            }
            // Scrolls are never consumed, so the list keeps scrolling normally.
            return false;
        }

        public void onShowPress(MotionEvent event) {
        }

        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            return false;
        }
    } //end class SlideToSearchGestureListener.

    /**
     * Dialog callback that releases one table from each of the given orders and then finishes the
     * activity. tableGlobalId is compared without regard to case.
     */
    private class DoneDialogEvent implements IDialogEvent {
        String tableGlobalId;
        ArrayList<StoreAppOrder> alOrders;

        public DoneDialogEvent(String tableGlobalId, ArrayList<StoreAppOrder> alOrders) {
            this.tableGlobalId = tableGlobalId;
            this.alOrders = alOrders;
        }

        @Override
        public void doRightEvent() {
            for (StoreAppOrder order : alOrders) {
                // Each order gets its own booking model, loaded by ID, and orders that no longer
                // load are skipped.
                StoreAppBookingModel model = new StoreAppBookingModel(context);
                model.initFromOrderId(order.orderId);
                if (model.getOrder() != null) {
                    StoreAppSeatManagement seatManagement = model.getStoreAppSeatManagement();
                    HashSet<String> hsPrevChoosedTables = seatManagement.hsPrevChoosedTables;
                    // An order on several tables loses only this table, and the order is then
                    // updated with ProcessUpdateOrder(true).
                    if (hsPrevChoosedTables.size() > 1) { // 訂單佔多桌時, 只釋放此桌。
                        for (String tableId : hsPrevChoosedTables) {
                            if (tableId.equalsIgnoreCase(tableGlobalId))
                                seatManagement.unMarkTable(tableId);
                        }
                        model.ProcessUpdateOrder(true);
                        continue;
                    }
                    // An order on this single table is sent with ProcessSendOrder only when it is
                    // in the Accepted state; otherwise it is left unchanged.
                    if (hsPrevChoosedTables.contains(tableGlobalId) && model.getOrderState() == OrderState.Accepted) {
                        model.ProcessSendOrder();
                    }
                }
            }
            // The activity finishes after all orders are handled, whatever the outcome for each
            // order.
            context.finish();
        }

        @Override
        public void doLeftEvent() {
        }
    } //end class DoneDialogEvent.

} //end class StoreManagerSeatStatusFragment
