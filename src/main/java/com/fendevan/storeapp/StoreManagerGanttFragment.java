/*
 * Shows a store's seat bookings as a horizontally scrolling Gantt chart for the current workday,
 * with a time ruler, a moving "now" marker and three rows of per-slot counts. Setup happens in
 * stages. onCreate builds the booking model, initUI wires the views, and the first layout pass
 * measures pixels per minute and then asks RefreshUIHandler for an initial refresh. refreshUI
 * builds the adapter and the 30-minute slot views, then hands the reference date to the seat
 * management. That sends progress to MySeatManagementHandler, which fills the chart and starts a
 * background task whose results GetTimeVsPeopleHandler writes into the slot rows.
 * PerMinuteRefreshHandler reschedules itself at each minute boundary to move the marker, and
 * changes to the order table trigger refreshes through the content observer.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.EmptyExpandableListAdapter;
import com.fendevan.storeapp.adapters.GanttExpandableAdapter;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.GeneralImageRecycleListener;
import com.fendevan.storeapp.view.NestedExpandableListView;
import com.fendevan.storeapp.view.ScrollManager;
import com.fendevan.storeapp.view.SyncedHorizontalScrollView;
import com.fendevan.storeapp.view.TimeRulerFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class StoreManagerGanttFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener, Refreshable {
    /**
     * Argument key for the screen title; when it is missing or empty, onCreate falls back to the
     * sb_title string resource.
     */
    public static String TITLE = "title";
    private View contentView = null;
    private Activity context;
    private String strTitle = "";
    private ContentResolver resolver;
    /**
     * Guard that drops a click arriving while an earlier one is still being handled; onResume
     * clears it again.
     */
    private Boolean bRunningLastclick = false;
    public static StoreManagerGanttFragment instance;
    private RefreshUIHandler refreshUIHandler;
    private PerMinuteRefreshHandler perMinuteRefreshHandler;
    private DBContentObserver orderTableContentObserver;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private GeneralImageRecycleListener generalImageRecycleListener;
    private SyncedHorizontalScrollView shsv_time,//時間列
            shsv_emptyseatcount,
            shsv_notset;
    private TimeRulerFrameLayout fl_time;
    private NestedExpandableListView nexlv_ganttcontents;
    private ScrollManager scrollManager = new ScrollManager();
    private TextView tv_now, tv_date;
    private StoreAppBookingModel sabm;
    private StoreAppSeatManagement storeAppSeatManagement;
    /**
     * Width of one status slot in minutes; each slot view is iMinutePix × 30 pixels wide.
     */
    private final int GANTTSLOTMINUTES = 30;
    private Calendar cChartStartDT, cChartEndDT;
    /**
     * iGanttSectionHeight is the per-group header height used by calcGanttYposByTableId;
     * iMinutePix stays 0 until the first layout pass measures the time ruler.
     */
    private int iGanttTableHeight = 0,
            iGanttSectionHeight = 100,
            iMinutePix = 0,
            statusScrollBarSlots = 1;
    /**
     * The three lists are indexed by slot number, matching the children of the empty-seat,
     * not-set-order and not-set-person rows that refreshUI builds in the same order.
     */
    private ArrayList<TextView> alTvTimeVsEmptySeat = new ArrayList<>();
    private ArrayList<TextView> alTvTimeVsOrder = new ArrayList<>();
    private ArrayList<TextView> alTvTimeVsPeople = new ArrayList<>();

    //region 固定方法
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region basic Setup
        context = getActivity();
        resolver = context.getContentResolver();
        refreshUIHandler = new RefreshUIHandler(this);
        orderTableContentObserver = new DBContentObserver(refreshUIHandler);//監視資料庫
        perMinuteRefreshHandler = new PerMinuteRefreshHandler();
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        generalImageRecycleListener = new GeneralImageRecycleListener(dataEngine);
        // Without custom store info nothing on this screen can be computed, so the activity is
        // closed before the booking model is built. Later refresh callbacks return early while
        // mStoreAppCustomInfo is missing.
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }
        //endregion
        if (sabm == null) {
            // Built only once per fragment instance; storeAppSeatManagement is cached here and
            // used by refreshUI and both handlers.
            sabm = new StoreAppBookingModel(context);
            sabm.init(EnumOrderFrom.StoreSelf);
            storeAppSeatManagement = sabm.getStoreAppSeatManagement();
        }
        final Bundle arg = getArguments();
        if (arg != null)
            strTitle = arg.getString(TITLE, "");
        if (strTitle.length() == 0)
            strTitle = getString(R.string.sb_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is reused across view recreations. An existing view is detached from
        // its old parent first, because a view can only have one parent; the parent is assumed to
        // be a FrameLayout.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_ganttfragment, container, false);
            initUI();
        } else if (contentView.getParent() != null) {
            FrameLayout frLayout = (FrameLayout) contentView.getParent();
            frLayout.removeAllViews();
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watches the order table URI including descendants, so any order change posts to
        // refreshUIHandler and redraws the chart while the fragment is started.
        if (orderTableContentObserver != null)
            resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a click guard that may have been left set when the fragment went to the
        // background mid-click.
        bRunningLastclick = false;
        //取消邊緣滑動
        if (context instanceof StoreAppFragmentActivity)
            ((StoreAppFragmentActivity) context).requestDisallowInterceptTouchEvent(true);
        //region UI
        //時間刻度
        perMinuteRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        //時間刻度下的圖表
        refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        //endregion
    }

    @Override
    public void onPause() {
        //Refresh 取消
        refreshUIHandler.removeCallbacksAndMessages(null);
        perMinuteRefreshHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            // Errors from unregistering, such as an observer that was never registered, are
            // ignored so that onStop always reaches super.
            resolver.unregisterContentObserver(orderTableContentObserver);
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Visible rows are handed to the recycle listener before the adapter is swapped. Nulling
        // contentView makes the next onCreateView inflate and initialise a fresh layout.
        clearListView();
        contentView = null;
        super.onDestroy();
    }

    @Override
    public boolean fragmentOnBackPressed() {
        try {
            // Returns true when the back press is consumed. With one entry or none on the back
            // stack, the activity closes instead of popping.
            int backStackCount = getParentFragmentManager().getBackStackEntryCount();
            //只剩一個 Fragment 時，直接離開。
            if (backStackCount <= 1) {
                context.finish();
                return true;
            } else
                //否則使用系統預設 back 功能。
                return getParentFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        synchronized (bRunningLastclick) {
            // Both the check and the set happen inside one block, so a second click seen during
            // handling returns without doing anything.
            if (bRunningLastclick) return;
            bRunningLastclick = true;
        }
        if (id == R.id.nv_left_function) {
            context.finish();
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }
    //endregion

    private void initUI() {
        final StoreAppGeneralUserInfo storeAppGeneralUserInfo = StoreAppUtils.getMyUserInfo(context);
        //region Nav
        TextView nv_title = contentView.findViewById(R.id.nv_title);
        nv_title.setBackground(null);
        // Title reads "store name : user name", taken from the logged-in user info.
        nv_title.setText(storeAppGeneralUserInfo.strStoreName + " : " + storeAppGeneralUserInfo.strName);
        TextView nv_left_function = contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);
        //endregion
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        //region Date
        tv_date = contentView.findViewById(R.id.tv_date);
        //endregion
        //region Scroll（tag test）
        shsv_time = contentView.findViewById(R.id.shsv_time);
        shsv_notset = contentView.findViewById(R.id.shsv_notset);
        shsv_emptyseatcount = contentView.findViewById(R.id.shsv_emptyseatcount);
        nexlv_ganttcontents = contentView.findViewById(R.id.nexlv_ganttcontents);
        nexlv_ganttcontents.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups cannot be collapsed by tapping;
                // LOAD_DONE expands every group.
                return true;
            }
        });
        scrollManager.addScrollClient(shsv_time);
        scrollManager.addScrollClient(shsv_notset);
        // The three horizontal scroll views are registered with one ScrollManager, which is also
        // passed to the adapter, so the ruler, status rows and chart rows scroll together.
        scrollManager.addScrollClient(shsv_emptyseatcount);
        //endregion
        //region Table Height
        iGanttTableHeight = context.getResources().getDisplayMetrics().heightPixels / 8;
        //endregion
        //region Time Ruler
        fl_time = new TimeRulerFrameLayout(context);
        fl_time.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shsv_time.addView(fl_time);
        //endregion
        //region Now Ruler
        tv_now = new TextView(context);
        tv_now.setBackgroundResource(R.drawable.arc_btn_bg_n);
        tv_now.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The marker is a child of the ruler, so the setX in the minute handler is measured from
        // the ruler's left edge, which corresponds to the chart start.
        fl_time.addView(tv_now);
        //endregion
    }

    @Override
    public void refreshUI(final EnumUICommand enumCommand, final Object obj) {
        // Returns early before the fragment is attached, and also when onCreate bailed out without
        // store info.
        if (!isAdded() || sabm == null || dataEngine.mStoreAppCustomInfo == null) {
            return;
        }
        final Calendar cSIPServerCorrectedNow = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        // The chart window is recomputed on every refresh from the workday filter around the
        // current corrected time, so the ruler, slots and adapter share one start and end.
        StartEndDateTime mStartEndDateTime = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(cSIPServerCorrectedNow);
        cChartStartDT = mStartEndDateTime.dtStartDateTime;
        cChartEndDT = mStartEndDateTime.dtEndDateTime;
        // The INIT branch reads iMinutePix for the adapter, the ruler scale and the slot widths,
        // so it depends on the layout listener having measured it first.
        if (enumCommand == EnumUICommand.INIT) {
            //region ListView
            if (nexlv_ganttcontents.getExpandableListAdapter() == null) {
                final LinearLayout linearLayoutFooter = new LinearLayout(context);
                // The footer adds up to 90% of the list's measured height below the last row, so
                // the final tables can scroll up toward the top; a negative result is clamped to
                // 0.
                int iFooterHeight = (int) (nexlv_ganttcontents.getMeasuredHeight() * 0.9);
                if (nexlv_ganttcontents.getFooterViewsCount() == 0) {//NestedExpandableListView 底部多空出一些高度
                    if (iFooterHeight < 0) iFooterHeight = 0;
                    linearLayoutFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iFooterHeight));
                    linearLayoutFooter.setEnabled(false);
                    nexlv_ganttcontents.addFooterView(linearLayoutFooter, null, false);
                }
                ganttExpandableAdapter = new GanttExpandableAdapter(context, nexlv_ganttcontents, dataEngine.mStoreAppCustomInfo.mSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP), iMinutePix, iGanttTableHeight, scrollManager, cChartStartDT, cChartEndDT);
                nexlv_ganttcontents.setRecyclerListener(generalImageRecycleListener);
                nexlv_ganttcontents.setAdapter(ganttExpandableAdapter);
            }
            //endregion
            //region refresh 需求(for 時間)
            fl_time.setScale(iMinutePix, cChartStartDT, cChartEndDT);
            //endregion
            //region 空桌佔比（座位集合 - 座位已訂 or 已有客人 or 禁用）
            final LinearLayout ll_emptyseatcount = contentView.findViewById(R.id.ll_emptyseatcount);
            ll_emptyseatcount.removeAllViews();
            // Example: a window from 10:00:00 to 21:59:00 spans 719 minutes, plus 1 makes 720,
            // which gives 24 slots. Integer division drops any partial slot.
            final long lRangeMinutes = TimeUnit.MILLISECONDS.toMinutes(cChartEndDT.getTimeInMillis() - cChartStartDT.getTimeInMillis()) + 1;
            statusScrollBarSlots = (int) (lRangeMinutes / GANTTSLOTMINUTES);
            for (int i = 0; i < statusScrollBarSlots; i++) {
                // Each slot is tagged with its own start time, cloned from the chart start so the
                // shared calendar is not changed. Later handlers read that tag.
                final Calendar cTmp = (Calendar) cChartStartDT.clone();
                cTmp.add(Calendar.MINUTE, i * GANTTSLOTMINUTES);//slot interval
                final TextView tv_test = new TextView(context);
                tv_test.setGravity(Gravity.CENTER);//文字置中
                tv_test.setLayoutParams(new LinearLayout.LayoutParams(iMinutePix * GANTTSLOTMINUTES, ViewGroup.LayoutParams.MATCH_PARENT));
                tv_test.setTag(cTmp);
                ll_emptyseatcount.addView(tv_test);
                alTvTimeVsEmptySeat.add(tv_test);
            }
            //endregion
            //region 尚未看到的預約
            final LinearLayout ll_notsetorder = contentView.findViewById(R.id.ll_notsetorder);
            // Rebuilt with the same slot count and tags as the empty-seat row, so index i in all
            // three lists refers to the same time slot.
            ll_notsetorder.removeAllViews();
            for (int i = 0; i < statusScrollBarSlots; i++) {
                final Calendar cTmp = (Calendar) cChartStartDT.clone();
                cTmp.add(Calendar.MINUTE, i * GANTTSLOTMINUTES);//slot interval
                final TextView tv_test = new TextView(context);
                tv_test.setGravity(Gravity.CENTER);//文字置中
                tv_test.setLayoutParams(new LinearLayout.LayoutParams(iMinutePix * GANTTSLOTMINUTES, ViewGroup.LayoutParams.MATCH_PARENT));
                tv_test.setTag(cTmp);
                ll_notsetorder.addView(tv_test);
                alTvTimeVsOrder.add(tv_test);
            }
            //endregion
            //region 尚未看到的人數
            final LinearLayout ll_notsetperson = contentView.findViewById(R.id.ll_notsetperson);
            ll_notsetperson.removeAllViews();
            for (int i = 0; i < statusScrollBarSlots; i++) {
                final Calendar cTmp = (Calendar) cChartStartDT.clone();
                cTmp.add(Calendar.MINUTE, i * GANTTSLOTMINUTES);//slot interval
                final TextView tv_test = new TextView(context);
                tv_test.setGravity(Gravity.CENTER);//文字置中
                tv_test.setLayoutParams(new LinearLayout.LayoutParams(iMinutePix * GANTTSLOTMINUTES, ViewGroup.LayoutParams.MATCH_PARENT));
                tv_test.setTag(cTmp);
                ll_notsetperson.addView(tv_test);
                alTvTimeVsPeople.add(tv_test);
            }
            //endregion
        }
        // The handler is attached before the reference date is set, so any message the seat
        // management sends in response reaches MySeatManagementHandler.
        sabm.getStoreAppSeatManagement().setHandler(mySeatManagementHandler);
        storeAppSeatManagement.setReferenceDate(cSIPServerCorrectedNow, dataEngine.mStoreAppCustomInfo);
    }

    private class PerMinuteRefreshHandler extends Handler {
        public PerMinuteRefreshHandler() {
            // Bound to the main looper, because the handler changes views directly.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears any pending tick first, so sends from onResume and from the layout listener
            // still leave only one self-rescheduling chain.
            removeCallbacksAndMessages(null);
            if (dataEngine.mStoreAppCustomInfo == null) return;
            //region now Time
            final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            sdfTime.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
            final Calendar cSIPServerCorrectedNow = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
            final Calendar cSIPServerOnGMT = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
            // Truncates a second copy of "now" to local midnight in the store time zone.
            cSIPServerOnGMT.set(Calendar.HOUR_OF_DAY, cSIPServerOnGMT.getActualMinimum(Calendar.HOUR_OF_DAY));
            cSIPServerOnGMT.set(Calendar.MINUTE, cSIPServerOnGMT.getActualMinimum(Calendar.MINUTE));
            cSIPServerOnGMT.set(Calendar.SECOND, cSIPServerOnGMT.getActualMinimum(Calendar.SECOND));
            cSIPServerOnGMT.set(Calendar.MILLISECOND, cSIPServerOnGMT.getActualMinimum(Calendar.MILLISECOND));
            // Start of the workday window in milliseconds. It is the same origin refreshUI uses
            // for the chart start, so the marker lines up with the slots and the ruler.
            final long lSlotZeroMS = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(cSIPServerCorrectedNow).dtStartDateTime.getTimeInMillis();
            // The marker is placed by minutes since the workday start, the same origin as the slot
            // labels. For example, 3h45m after start × 5 px = 225 minutes × 5 = 1125 px.
            tv_now.setX(iMinutePix * TimeUnit.MILLISECONDS.toMinutes(cSIPServerCorrectedNow.getTimeInMillis() - lSlotZeroMS));
            tv_now.setText(sdfTime.format(cSIPServerCorrectedNow.getTime()));
            tv_date.setText(StoreAppUtils.formattedEricStyleDate(cSIPServerCorrectedNow, true));
            //endregion
            sendEmptyMessageDelayed(0, 60 * 1000 - cSIPServerCorrectedNow.getTimeInMillis() % (60 * 1000));//以分鐘為單位，超過的時間全捨
        }
    }

    private class GetTimeVsPeopleHandler extends Handler {
        public GetTimeVsPeopleHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be an EnumProcessMessages ordinal, because it indexes the values array
            // directly.
            final EnumProcessMessages messages = EnumProcessMessages.values()[msg.what];
            switch (messages) {
                case LOADING_DATA:
                    break;
                case LOAD_DONE:
                    if (msg.obj instanceof ArrayList) {
                        final ArrayList<BkTimeVsPreservedSeats> alData = (ArrayList<BkTimeVsPreservedSeats>) msg.obj;
                        int index = 0;
                        for (int i = 0; i < statusScrollBarSlots; i++) {
                            // Slot i reads every sixth entry of the task's result, clamped to the
                            // last entry. With 10 entries, slot 1 reads index 6 and slot 2 reads
                            // index 9 instead of 12. The clamp assumes the list has at least one
                            // entry.
                            index = i * 6;
                            if (index >= alData.size()) index = alData.size() - 1;
                            final BkTimeVsPreservedSeats bkTimeVsPreservedSeats = alData.get(index);
                            final TextView tv_notset_order = alTvTimeVsOrder.get(i);
                            tv_notset_order.setText(String.valueOf(bkTimeVsPreservedSeats.iTotalOrder));
                            final TextView tv_notset_person = alTvTimeVsPeople.get(i);
                            tv_notset_person.setText(String.valueOf(bkTimeVsPreservedSeats.iTotalPeople));
                            if (tv_notset_person.getTag() instanceof Calendar) {
                                Calendar cTmp = (Calendar) tv_notset_person.getTag();
                            }
                        }
                        // Remaining seats are computed per slot from the slot's start-time tag
                        // through the seat management; an untagged view shows "0".
                        for (int i = 0; i < statusScrollBarSlots; i++) {
                            final TextView tv_emptyseatcount = alTvTimeVsEmptySeat.get(i);
                            if (tv_emptyseatcount.getTag() instanceof Calendar) {
                                Calendar cTmp = (Calendar) tv_emptyseatcount.getTag();
                                tv_emptyseatcount.setText(String.valueOf(storeAppSeatManagement.calcRemainSeats(cTmp)));
                            } else
                                tv_emptyseatcount.setText("0");
                        }
                    }
                    // Closes the progress dialog that MySeatManagementHandler opened on
                    // LOADING_DATA, after the slot rows are filled.
                    AmstUtils.CloseProgressDialog();
                    break;
                default:
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }

    private class MySeatManagementHandler extends SeatManagementHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is read as an EnumCommands ordinal of SeatManagementHandler; LOADING_DATA
            // opens the progress dialog and every other path closes it.
            final EnumCommands enumCommands = EnumCommands.values()[msg.what];
            switch (enumCommands) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, true);
                    break;
                case LOAD_DONE:
                    // 全量更新，不做節省判斷
                    if (ganttExpandableAdapter != null) {
                        // The full occupied-seat map is pushed to the adapter on every load, and
                        // then every group is expanded, because group clicks are consumed and
                        // cannot expand them.
                        final IndexLinkedHashMap<String, StoreAppSeatInfo> seatsMapData = storeAppSeatManagement.getOccupiedStatus();
                        ganttExpandableAdapter.changeData(seatsMapData);
                        final int size = ganttExpandableAdapter.getGroupCount();
                        for (int i = 0; i < size; i++)
                            nexlv_ganttcontents.expandGroup(i);
                    }
                    // The per-slot counts are computed off the main thread; the result comes back
                    // to getTimeVsPeopleHandler as a LOAD_DONE message carrying an ArrayList.
                    new TaskRunner().executeAsync(new BookingStatusTimeSlotTask(context, sabm, getTimeVsPeopleHandler));
                    AmstUtils.CloseProgressDialog();
                    break;
                default:
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }

    private void clearListView() {
        if (nexlv_ganttcontents != null) {
            // Gives each visible row to the recycle listener, as the list would when scrapping it,
            // before the empty adapter replaces the real one.
            for (int i = 0; i < nexlv_ganttcontents.getChildCount(); i++)
                generalImageRecycleListener.onMovedToScrapHeap(nexlv_ganttcontents.getChildAt(i));
            nexlv_ganttcontents.setAdapter(new EmptyExpandableListAdapter());
        }
    }

    private GanttExpandableAdapter ganttExpandableAdapter = null;

    /**
     * Returns the vertical pixel offset of a table in the chart, built by walking groups and their
     * tables in map order. Each non-empty group adds a 100 px header, and each table passed adds
     * one row height. Example with 300 px rows: group A has 2 tables, and the target is the second
     * table of group B, giving 100 + 600 + 100 + 300 = 1100. Matching is a substring test on the
     * global id. A null id returns 0, and an empty id matches nothing, so it returns the total
     * height.
     */
    private int calcGanttYposByTableId(final String strTableId) {
        int iYPos = 0;
        if (strTableId == null) return iYPos;
        final IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmItems = dataEngine.mStoreAppCustomInfo.mSeatManagement.getItemsByLevel(EnumSeatLevel.GROUP);
        for (StoreAppSeatInfo sgii : ilhmItems.values()) {
            if (sgii.ilhmItems.size() > 0) {
                iYPos += iGanttSectionHeight;
                for (StoreAppSeatInfo sti : sgii.ilhmItems.values()) {
                    if (strTableId.length() > 0 && sti.getGlobalId().contains(strTableId)) {
                        return iYPos;
                    } else {
                        iYPos += iGanttTableHeight;
                    }
                }
            }
        }
        return iYPos;
    }

    private MySeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler();
    private GetTimeVsPeopleHandler getTimeVsPeopleHandler = new GetTimeVsPeopleHandler();
    /**
     * Never reset, so the layout listener sends INITUI only once per fragment instance, even
     * though it runs on every layout pass.
     */
    private boolean bRefreshByGlobalLayoutCalled = false;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //region iMinutePix 需先取得
            final int iLastMinutePix = iMinutePix;
            // Integer division of the ruler's width by the configured on-screen minutes; for
            // example, 1080 px / 180 minutes gives 6 px per minute. A width of 0 before
            // measurement yields 0.
            iMinutePix = shsv_time.getMeasuredWidth() / StoreAppConfig.iGanttOnScreenDisplayMinutes;
            if (!bRefreshByGlobalLayoutCalled) {
                refreshUIHandler.sendEmptyMessage(EnumProcessMessages.INITUI.ordinal());
                bRefreshByGlobalLayoutCalled = true;
            }
            //endregion
            // Only a new scale moves the now marker; its own text change lays out again.
            if (iMinutePix != iLastMinutePix)
                perMinuteRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
        }
    };
}
