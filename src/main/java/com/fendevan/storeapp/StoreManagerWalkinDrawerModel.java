/*
 * Runs a side drawer for walk-in seating. It lists, for each party size, the best table solution
 * and its waiting time, and shows a header with waiting standby orders and server connection
 * status. init must run first: it sizes the drawer, binds its views and wires the listeners.
 * refreshUI registers mySeatManagementHandler and sets a minute-aligned reference date on the seat
 * management. On LOAD_DONE that handler starts a RefreshTask, which loads waiting orders and
 * computes solutions, then posts the result to WalkinStatusHandler to repaint the header and list.
 * RefreshOnlineStatusHandler recolors the header every 3 seconds while the drawer is open. The
 * counters, flags and oldest order are fields written by RefreshTask and read by the handlers and
 * click listeners.
 */
package com.fendevan.storeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StoreManagerWalkinDrawerModel {
    private static final String TAG = StoreManagerWalkinDrawerModel.class.getSimpleName();
    /**
     * The hosting activity, used for resources, for lifecycle checks before any UI work, and for
     * starting the booking screen.
     */
    private Activity context = null;
    private StoreAppCustomInfoProcessEngine dataEngine = null;
    private Fragment layoutAttachingFragment = null;
    private DrawerLayout mDrawerLayout = null;
    private View drawerView = null;
    /**
     * Booking model handed on through StoreAppBookingModel.setCarriedModel when a row leads to the
     * booking info screen; its seat management is the one this drawer refreshes.
     */
    StoreAppBookingModel sabm = null;
    private StoreAppSeatManagement storeAppSeatManagement = null;
    private ListView lv = null;
    private LinearLayout ll_over = null, ll_lack = null;
    private TextView tv_over = null, tv_lack = null;
    private WalkinListAdapter walkinListAdapter = null;
    private TextView tv_waitingtitle = null;
    private TextView tv_waitingstatus = null;
    private TextView tv_waitcounter = null;
    private CheckBox cb_userConfirmed = null;
    private RelativeLayout rl_top = null;
    private FrameLayout fl_topstatus = null;
    private TextView tv_bookinglottime = null;
    private FrameLayout fl_dec = null, fl_inc = null;
    /**
     * These three handlers and walkinStatusHandler below are built at field initialisation and
     * bound to the main looper, so their handleMessage work runs on the UI thread.
     */
    private RefreshUIHandler refreshUIHandler = new RefreshUIHandler();
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
    private MySeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler();
    /**
     * Latest party-size to solutions map, the same object given to the adapter, so a clicked list
     * position maps straight to getEntryByIndex here.
     */
    private IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmPeopleTimeSeat = null;
    /**
     * iSeatOver and iSeatLack are 0/1 flags toggled by tv_over and tv_lack and passed into
     * getSortbyPeopleandTime; iTotalOrder and iTotalPeople are header counts written by
     * RefreshTask; iChoosedPeople is the party size of the last clicked row.
     */
    private int iTotalPeople = 1, iChoosedPeople = 0, iEstimateAccpetMinutes = 0, iTotalOrder = 0, iSeatOver = 0, iSeatLack = 0;
    private ArrayList<StoreAppOrder> alWaitingOrder = null;
    private WalkinStatusHandler walkinStatusHandler = new WalkinStatusHandler();
    private Handler outerHandler = null;
    /**
     * Text color of the lot-time label captured in init before any change, so the label can return
     * to it when the lot time equals the store default again.
     */
    private int tv_bookinglottimeDefaultTextColor = 0;
    /**
     * Earliest-created standby order from the last load; the header's waiting counter shows how
     * long it has waited and its party size.
     */
    private StoreAppOrder oldestWaitingOrder = null;
    /**
     * isRefreshing is true from the start of RefreshTask.call until setDataAfterLoading, and
     * refreshUI defers while it is set. bForceColdStandby is set when a waiting standby order has
     * no tables; every row then shows simple standby and every click goes to the booking screen.
     */
    private boolean isRefreshing = false, bForceColdStandby = false;
    /**
     * Corrected time of the last poll that found SIP registered; stays null until the first such
     * poll, and then the offline text says the server cannot be reached.
     */
    private Calendar cLastSipRegisteredDate;

    public StoreManagerWalkinDrawerModel(Activity activity) {
        context = activity;
    }

    /**
     * Polls connection and unsent-order state and colors the header bar. It is started by
     * refreshUI and reschedules itself while the drawer is open.
     */
    private class RefreshOnlineStatusHandler extends Handler {
        /**
         * Counts consecutive polls without registration. Gray is shown once it reaches 10. After a
         * registered poll resets it to 0, ten unregistered polls pass first (about 30 s at 3 s
         * spacing): polls see 0..9 and increment, and the 11th sees 10.
         */
        int iDelayCounter = 10; //從離線門檻開始計數

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // If a poll is already queued, this run does nothing, so a poll from refreshUI cannot
            // start a second 3-second chain beside the pending one.
            if (hasMessages(0))
                return;
            int iUnsentOrders = StoreAppDBUtils.queryUnsentOrders();
            if (StoreAppOrderProcessEngine.isSipRegistered()) {
                // The status frame was hidden while offline and tv_waitcounter held offline text,
                // so it is shown again and the header is repainted through walkinStatusHandler.
                if (fl_topstatus.getVisibility() == View.INVISIBLE) {
                    fl_topstatus.setVisibility(View.VISIBLE);
                    walkinStatusHandler.sendEmptyMessage(0);
                }
                cLastSipRegisteredDate = StoreAppUtils.getSIPServerCorrectedNow();
                if (iUnsentOrders == 0)
                    rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                else
                    rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                iDelayCounter = 0; //需重新計數
            } else {
                // With no network the counter jumps to the threshold, so the gray offline state
                // appears on this poll rather than after the grace period.
                if (!StoreAppUtils.NetWorkStatus(context))
                    iDelayCounter = 10;
                if (iDelayCounter >= 10) {
                    rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                    fl_topstatus.setVisibility(View.INVISIBLE);

                    if (cLastSipRegisteredDate != null) {
                        // Whole minutes since the last registered poll, e.g. last seen at 10:02:30
                        // and now 10:17:40 gives 15.
                        long diff = TimeUnit.MILLISECONDS.toMinutes(StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis() - cLastSipRegisteredDate.getTimeInMillis());
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append("上次連線迄今：").append(String.valueOf(diff)).append(context.getString(R.string.amst_minute_unit));
                        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), 0, ssb.length(), 0);
                        tv_waitcounter.setText(ssb);
                    } else
                        tv_waitcounter.setText("無法連線至伺服器");
                } else if (iUnsentOrders == 0)
                    rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                else
                    rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                iDelayCounter++;
            }
            // Rescheduling only while the drawer is open ends polling once it closes; the next
            // refreshUI starts it again.
            if (mDrawerLayout.isDrawerOpen(drawerView))
                this.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Debounces refresh requests. Clearing the queue first means a burst of delayed requests, such
     * as fast lot-time taps, ends in one refreshUI call.
     */
    private class RefreshUIHandler extends Handler {

        public RefreshUIHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            removeCallbacksAndMessages(null);
            refreshUI();
        }
    }

    /**
     * Starts a reload unless the activity is going away. While a RefreshTask is still running the
     * request is retried every 200 ms through refreshUIHandler instead of overlapping it.
     */
    public void refreshUI() {
        if (context.isFinishing() || context.isDestroyed())
            return;
        if (isRefreshing) {
            refreshUIHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            // Registers mySeatManagementHandler as the receiver of seat management messages before
            // the reference date changes, so LOADING_DATA and LOAD_DONE arrive here.
            storeAppSeatManagement.setHandler(mySeatManagementHandler);
            Calendar cNow = StoreAppUtils.getSIPServerCorrectedNow(storeAppSeatManagement.getTimeZone());
            // Truncates to the whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, so every
            // refresh in the same minute uses the same reference time.
            cNow.set(Calendar.SECOND, cNow.getActualMinimum(Calendar.SECOND));
            cNow.set(Calendar.MILLISECOND, cNow.getActualMinimum(Calendar.MILLISECOND));
            // Calendar.set changes fields lazily; reading the millis forces the new time to be
            // recomputed before the calendar is handed on.
            cNow.getTimeInMillis();
            storeAppSeatManagement.setReferenceDate(cNow, dataEngine.mStoreAppCustomInfo);
            // Also runs a connection poll at once, which starts the 3-second chain if the drawer
            // is open.
            refreshOnlineStatusHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Must run before any other method. When no store info exists it sends the user home and
     * finishes the activity, leaving the views unbound.
     */
    public void init(Fragment oAttachingFragment, DrawerLayout layout, final View drawerView, StoreAppBookingModel sabm, Handler outerhandler) {
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (null == dataEngine.mStoreAppCustomInfo) { //沒有店家資料時回到首頁
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        layoutAttachingFragment = oAttachingFragment;
        mDrawerLayout = layout;
        this.drawerView = drawerView;
        this.sabm = sabm;
        storeAppSeatManagement = sabm.getStoreAppSeatManagement();
        outerHandler = outerhandler;
        ViewGroup.LayoutParams params = drawerView.getLayoutParams();
        if (null == params)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Drawer width is 90% of the screen width, e.g. 1080 px gives 972 px.
        params.width = Double.valueOf((double) context.getResources().getDisplayMetrics().widthPixels * 0.9D).intValue();
        drawerView.setLayoutParams(params);

        rl_top = drawerView.findViewById(R.id.rl_top);
        fl_topstatus = drawerView.findViewById(R.id.fl_topstatus);
        tv_waitingtitle = drawerView.findViewById(R.id.tv_waitingtitle);
        tv_waitingstatus = drawerView.findViewById(R.id.tv_waitingstatus);
        tv_waitcounter = drawerView.findViewById(R.id.tv_waitcounter);
        lv = drawerView.findViewById(R.id.lv);
        cb_userConfirmed = drawerView.findViewById(R.id.cb_userConfirmed);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                          // The row position indexes the map in insertion order,
                                          // matching the adapter's getView, so the key is that
                                          // row's party size.
                                          Map.Entry<Integer, ArrayList<TableSolutionSortingByTime>> myentry = ilhmPeopleTimeSeat.getEntryByIndex(pos);
                                          iChoosedPeople = myentry.getKey();
                                          ArrayList<TableSolutionSortingByTime> tables = myentry.getValue();
                                          boolean is4th = false;
                                          // Goes to the booking screen under cold standby, with no
                                          // solution, or when the best wait exceeds the store
                                          // default lot time. Otherwise it seats directly through
                                          // setSolution and closes the drawer.
                                          if (bForceColdStandby || tables.size() <= 0 || tables.get(0).iWaitingTime > storeAppSeatManagement.getStoreDefaultBookingLotTime()) {
                                              is4th = true;
                                          } else {
                                              // Re-reads the checkbox here because the lot time
                                              // may have changed since it was checked; checked
                                              // passes the current lot time, unchecked passes 0.
                                              if (cb_userConfirmed.isChecked()) {
                                                  storeAppSeatManagement.setUserConfirmedBookingLotTime(storeAppSeatManagement.getBookingLotTime());
                                              } else {
                                                  storeAppSeatManagement.setUserConfirmedBookingLotTime(0);
                                              }
                                              storeAppSeatManagement.setSolution(iChoosedPeople);
                                              mDrawerLayout.closeDrawer(drawerView);
                                          }
                                          // Carries the party size, lot time and confirmed lot
                                          // time in sabm and opens booking info at step 3. The
                                          // page shows the people count and scrolls to the phone
                                          // field. A key of 0 leaves sabm's people count
                                          // unchanged.
                                          if (is4th) {
                                              sabm.setOrderFrom(EnumOrderFrom.Standby);
                                              if (iChoosedPeople > 0)
                                                  sabm.setPeople(iChoosedPeople, 0, -1);
                                              sabm.setBookingLotTime(storeAppSeatManagement.getBookingLotTime());
                                              sabm.setUserConfirmedBookingLotTime(storeAppSeatManagement.getUserConfirmedBookingLotTime());
                                              StoreAppBookingModel.setCarriedModel(sabm);
                                              Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                              intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                                              intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
                                              intent.putExtra("step3showpeoplecount", true);
                                              intent.putExtra("scrolltouserphone", true);
                                              context.startActivity(intent);
                                          }
                                      }
                                  }
        );

        ll_over = drawerView.findViewById(R.id.ll_over);
        tv_over = drawerView.findViewById(R.id.tv_over);
        ll_lack = drawerView.findViewById(R.id.ll_lack);
        tv_lack = drawerView.findViewById(R.id.tv_lack);
        tv_bookinglottime = drawerView.findViewById(R.id.tv_bookinglottime);
        fl_dec = drawerView.findViewById(R.id.fl_dec);
        fl_inc = drawerView.findViewById(R.id.fl_inc);

        tv_bookinglottimeDefaultTextColor = tv_bookinglottime.getCurrentTextColor();
        // Lowers the lot time in 10-minute steps with a floor of 10, e.g. 20 becomes 10 but 10
        // stays. The label turns the highlight color whenever the value differs from the store
        // default. The reload waits 1 s, so rapid taps cause one refresh.
        fl_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iBookingLotTime = storeAppSeatManagement.getBookingLotTime();
                iBookingLotTime -= 10;
                if (iBookingLotTime >= 10) {
                    storeAppSeatManagement.setBookingLotTime(iBookingLotTime);
                    tv_bookinglottime.setText(String.valueOf(storeAppSeatManagement.getBookingLotTime()));
                    if (storeAppSeatManagement.getBookingLotTime() != storeAppSeatManagement.getStoreDefaultBookingLotTime()) {
                        tv_bookinglottime.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
                    } else {
                        tv_bookinglottime.setTextColor(tv_bookinglottimeDefaultTextColor);
                    }
                    refreshUIHandler.removeCallbacksAndMessages(null);
                    refreshUIHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        // Raises the lot time in 10-minute steps up to three times the store default, e.g. a
        // default of 60 allows at most 180.
        fl_inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iBookingLotTime = storeAppSeatManagement.getBookingLotTime();
                iBookingLotTime += 10;
                if (iBookingLotTime <= storeAppSeatManagement.getStoreDefaultBookingLotTime() * 3) {
                    storeAppSeatManagement.setBookingLotTime(iBookingLotTime);
                    tv_bookinglottime.setText(String.valueOf(storeAppSeatManagement.getBookingLotTime()));
                    if (storeAppSeatManagement.getBookingLotTime() != storeAppSeatManagement.getStoreDefaultBookingLotTime()) {
                        tv_bookinglottime.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
                    } else {
                        tv_bookinglottime.setTextColor(tv_bookinglottimeDefaultTextColor);
                    }
                    refreshUIHandler.removeCallbacksAndMessages(null);
                    refreshUIHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        tv_over.setSelected(false);
        // Toggles the over-seat flag between 0 (OFF) and 1 (ON) and reloads at once, because the
        // flag changes which solutions getSortbyPeopleandTime returns.
        tv_over.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           if (iSeatOver > 0) {
                                               iSeatOver = 0;
                                               tv_over.setText("OFF");
                                               tv_over.setSelected(false);
                                           } else {
                                               iSeatOver = 1;
                                               tv_over.setText("ON");
                                               tv_over.setSelected(true);
                                           }
                                           refreshUI();
                                       }
                                   }
        );

        tv_lack.setSelected(false);
        // Same 0/1 toggle for the seat-lack flag, which is also passed to getSortbyPeopleandTime
        // on the next load.
        tv_lack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           if (iSeatLack > 0) {
                                               iSeatLack = 0;
                                               tv_lack.setText("OFF");
                                               tv_lack.setSelected(false);
                                           } else {
                                               iSeatLack = 1;
                                               tv_lack.setText("ON");
                                               tv_lack.setSelected(true);
                                           }
                                           refreshUI();
                                       }
                                   }
        );

        // The confirmed lot time stores the lot time at the moment of checking, or 0 when
        // unchecked. The row click sets it again, so later +/- taps are still applied when
        // seating.
        cb_userConfirmed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cb_userConfirmed.isChecked()) {
                    storeAppSeatManagement.setUserConfirmedBookingLotTime(storeAppSeatManagement.getBookingLotTime());
                } else {
                    storeAppSeatManagement.setUserConfirmedBookingLotTime(0);
                }
            }
        });
    }

    private void toWalkinInfoActivity() {
        sabm.setOrderFrom(EnumOrderFrom.Walkin);
        if (iChoosedPeople > 0)
            sabm.setPeople(iChoosedPeople, 0, -1);
        StoreAppBookingModel.setCarriedModel(sabm);
        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
        intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
        intent.putExtra("step3showpeoplecount", true);
        context.startActivity(intent);
    }

    /**
     * Shows one row per party size. Each row uses only the first solution of that size, which
     * holds the best table set and waiting time.
     */
    private class WalkinListAdapter extends BaseAdapter {
        private Context context = null;
        private StoreAppSeatManagement storeAppSeatManagement = null;
        IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmAvailtimeVsSeats = new IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>>();

        public WalkinListAdapter(Context cx, StoreAppSeatManagement ssmNewOne) {
            context = cx;
            storeAppSeatManagement = ssmNewOne;
        }

        /**
         * Swaps in the new map and redraws all rows; the outer click handler holds the same map,
         * so positions stay aligned.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void changeData(IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmNewOne) {
            ilhmAvailtimeVsSeats = ilhmNewOne;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ilhmAvailtimeVsSeats.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GroupCellHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.sm_walkin_expview_group, null);
                holder = new GroupCellHolder();
                view.setTag(holder);
                holder.fl_root = view.findViewById(R.id.fl_root);
                holder.tv0 = view.findViewById(R.id.tv0);
                holder.tv1 = view.findViewById(R.id.tv1);
                holder.tv2 = view.findViewById(R.id.tv2);
            } else {
                holder = (GroupCellHolder) view.getTag();
            }
            // Recycled rows keep colors from their previous position, so every text view is reset
            // to black before the row is filled.
            holder.tv0.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv1.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv2.setTextColor(ContextCompat.getColor(context, R.color.black));
            Map.Entry<Integer, ArrayList<TableSolutionSortingByTime>> myentry = ilhmAvailtimeVsSeats.getEntryByIndex(i);
            int iPeople = myentry.getKey();
            int iSeatTotal = 0, tables = 0;
            int iWaitingTime = 0;
            StoreAppSeatInfo soleTable = null;
            LinkedHashSet<StoreAppSeatInfo> seats = new LinkedHashSet<StoreAppSeatInfo>();
            ArrayList<TableSolutionSortingByTime> solutions = myentry.getValue();
            if (bForceColdStandby) {
                holder.tv1.setText("簡易候位");
                holder.tv2.setText("");
            } else {
                if (solutions.size() > 0) {
                    TableSolutionSortingByTime bestSolution = solutions.get(0);
                    if (BuildConfigWrapper.inDebug())
                        Log.d(TAG, "waiting time by sorting= " + bestSolution.iWaitingTime);
                    // Adds up seats and tables of the best solution; soleTable is set only when
                    // the solution has exactly one table.
                    for (StoreAppSeatInfo myseat : bestSolution.alTables) {
                        iSeatTotal += myseat.iSeats;
                        ++tables;
                        seats.add(myseat);
                        if (bestSolution.alTables.size() == 1) {
                            soleTable = myseat;
                        } else {
                            if (BuildConfigWrapper.inDebug())
                                Log.d(TAG, "table size > 1 ");
                        }
                    }
                    if (tables == 0) {
                        holder.tv1.setText("簡易候位");
                    } else if (tables == 1) {
                        // Single table: shows its upper-level id and id, plus the seat total in
                        // brackets when it differs from the party, e.g. 4 people at a 6-seat table
                        // gets " (6)".
                        if (soleTable != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(soleTable.strUpperLevelId).append(" ").append(soleTable.strId);
                            if (iPeople != iSeatTotal)
                                sb.append(" (").append(iSeatTotal).append(")");
                            holder.tv2.setText(sb);
                        } else {
                            holder.tv2.setText("");
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format(context.getString(R.string.smbwf_multitable_f), tables));
                        if (iPeople != iSeatTotal)
                            sb.append(" (").append(iSeatTotal).append(")");
                        holder.tv2.setText(sb);
                    }

                    // Warning color when the party is larger than the seats, second main color
                    // when seats exceed the party; an exact fit keeps black.
                    if (iPeople > iSeatTotal) {
                        holder.tv2.setTextColor(ContextCompat.getColor(context, R.color.sm_warning));
                    } else if (iPeople < iSeatTotal) {
                        holder.tv2.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor2));
                    }

                    iWaitingTime = bestSolution.iWaitingTime;
                    // A wait longer than the store default lot time turns the row into simple
                    // standby, and the table text becomes "> N minutes" using the default.
                    if (iWaitingTime > storeAppSeatManagement.getStoreDefaultBookingLotTime()) {
                        String strTmp = "> " + String.format(context.getString(R.string.amst_minute_unit_f), storeAppSeatManagement.getStoreDefaultBookingLotTime());
                        holder.tv1.setText("簡易候位");
                        holder.tv2.setText(strTmp);
                    } else if (iWaitingTime > 0) {
                        // A positive wait shows as "候 N 分", with only the number colored and bold;
                        // the span indexes cover just the digits.
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append("候 ");
                        int iStart = ssb.length();
                        String strN = String.valueOf(iWaitingTime);
                        ssb.append(strN).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), iStart, iStart + strN.length(), 0);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), iStart, iStart + strN.length(), 0);
                        ssb.append(" 分");
                        holder.tv1.setText(ssb);
                    } else {
                        // Zero wait means immediate seating. The orange "no wait" text marks that
                        // the chosen tables have warning orders; otherwise the normal walk-in
                        // label is shown.
                        boolean bCouldWarningSeatExist = false;
                        // 以最後一張桌子的警示訂單為準
                        for (StoreAppSeatInfo seat : bestSolution.alTables) {
                            bCouldWarningSeatExist = seat.getWarningOrders().size() > 0;
                        }
                        if (bCouldWarningSeatExist) {
                            holder.tv1.setText("無需等候");
                            holder.tv1.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                        } else {
                            holder.tv1.setText(context.getString(R.string.sb_bookingwalkin));
                        }
                        // This branch sets the party size and returns itself, so it bypasses the
                        // shared tail below.
                        holder.tv0.setText(String.valueOf(iPeople));
                        return view;
                    }
                } else {
                    holder.tv1.setText("");
                    holder.tv2.setText("");
                }
            }
            holder.tv0.setText(String.valueOf(iPeople));
            return view;
        }
    }

    /**
     * Reacts to seat management messages, whose what is an EnumCommands ordinal. If the same
     * command is already queued this one is dropped, so only the last of a burst acts.
     */
    private class MySeatManagementHandler extends SeatManagementHandler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            EnumCommands commands = EnumCommands.values()[msg.what];
            if (context.isFinishing() || context.isDestroyed())
                return;
            if (hasMessages(commands.ordinal()))
                return;
            switch (commands) {
                case LOADING_DATA:
                    // LOADING_DATA shows the progress dialog. WalkinStatusHandler closes it after
                    // the list is updated, and any command other than these two closes it here.
                    AmstUtils.ShowProgressDialog(context, false);
                    break;
                case LOAD_DONE:
                    // The adapter is created once, on the first LOAD_DONE; later loads reuse it
                    // and only change its data.
                    if (walkinListAdapter == null) {
                        walkinListAdapter = new WalkinListAdapter(context, storeAppSeatManagement);
                        lv.setAdapter(walkinListAdapter);
                    }
                    tv_bookinglottime.setText(String.valueOf(storeAppSeatManagement.getBookingLotTime()));
                    // Each load finishes with a RefreshTask, which computes the list from the
                    // just-loaded seat management.
                    TaskRunner taskRunner = new TaskRunner();
                    taskRunner.executeAsync(new RefreshTask());
                    break;
                default:
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }

    /**
     * Row views found once on inflation and kept in the row's tag so recycled rows skip
     * findViewById.
     */
    public class GroupCellHolder {
        public FrameLayout fl_root = null;
        public TextView tv0 = null;
        public TextView tv1 = null;
        public TextView tv2 = null;
    }

    /**
     * Repaints the header and, when a map is attached, the list. Messages come from RefreshTask
     * with a map and from the online poll without one.
     */
    private class WalkinStatusHandler extends Handler {

        public WalkinStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (!context.isFinishing() && !context.isDestroyed()) {
                int iMsgCode = msg.what;
                switch (iMsgCode) {
                    case 0:
                        // A newer queued update replaces this one; the header is written only
                        // while the fragment is attached.
                        if (!hasMessages(0)) {
                            if ((null != layoutAttachingFragment) && layoutAttachingFragment.isAdded()) {
                                if (bForceColdStandby) {
                                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                                    ssb.append("候位：待配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), 0, "候位：待配座".length(), 0);
                                    tv_waitingtitle.setText(ssb);
                                } else {
                                    tv_waitingtitle.setText(context.getString(R.string.smbnwf_waitingdesc_header));
                                }
                                tv_waitingstatus.setText(String.format(context.getString(R.string.smbnwf_waitingdesc_f), iTotalOrder, iTotalPeople));
                                int diff = 0;
                                int iOldPeople = 0;
                                if (oldestWaitingOrder != null) {
                                    // Minutes the oldest standby order has waited, measured in its
                                    // own time zone, e.g. created 18:40 and now 18:55 gives 15.
                                    // Negative values from clock skew are clamped to 0.
                                    diff = (int) TimeUnit.MILLISECONDS.toMinutes(StoreAppUtils.getSIPServerCorrectedNow(oldestWaitingOrder.cOrderCreateDateTime.getTimeZone()).getTimeInMillis()
                                            - oldestWaitingOrder.cOrderCreateDateTime.getTimeInMillis());
                                    iOldPeople = oldestWaitingOrder.getTotalPeople();
                                }
                                if (diff < 0)
                                    diff = 0;
                                // Written only while registered, because the offline poll uses the
                                // same view for its connection message.
                                if (StoreAppOrderProcessEngine.isSipRegistered())
                                    tv_waitcounter.setText(String.format(context.getString(R.string.smbnwf_waitingnumber_f), String.valueOf(diff), String.valueOf(iOldPeople)));
                            }
                            // Only messages carrying a solution map replace the list; header-only
                            // repaints leave it as is.
                            if (msg.obj instanceof IndexLinkedHashMap) {
                                ilhmPeopleTimeSeat = (IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>>) msg.obj;
                                walkinListAdapter.changeData(ilhmPeopleTimeSeat);
                            }
                            AmstUtils.CloseProgressDialog();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Background step of a refresh. call loads waiting orders, derives the header counts and the
     * cold-standby flag, and returns solutions; setDataAfterLoading clears isRefreshing and posts
     * the result.
     */
    public class RefreshTask extends BaseTask<IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>>> {
        @Override
        public IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> call() throws Exception {
            isRefreshing = true;
            StartEndDateTime sedt = storeAppSeatManagement.getOrderQueryDuration();
            if (BuildConfigWrapper.inDebug())
                Log.d(TAG, "RefreshAsyncTask sedt.start=" + StoreAppUtils.getDateTimeStringDash(sedt.dtStartDateTime) + ", sedt.end =" + StoreAppUtils.getDateTimeStringDash(sedt.dtEndDateTime));
            // Waiting orders for the seat management's current query window and the store's time
            // zone.
            alWaitingOrder = StoreAppDBUtils.QueryWaitingStatus(context, storeAppSeatManagement.strStoreId, storeAppSeatManagement.getTimeZone(), sedt.dtStartDateTime, sedt.dtEndDateTime);
            // Counts start as all waiting orders and their people. Example: a 2-person walk-in, a
            // 4-person standby with tables and a 3-person standby without tables give 3 orders and
            // 9 people first. The table-less standby forces cold standby, so the header shows 1
            // order and 3 people.
            iTotalOrder = alWaitingOrder.size();
            iTotalPeople = 0;
            bForceColdStandby = false;
            StoreAppOrder _oldestWaitingOrder = null;
            int _iTotalOrder = 0, _iTotalPeople = 0;
            for (StoreAppOrder sao : alWaitingOrder) {
                iTotalPeople += sao.getTotalPeople();
                if (sao.eOrderFrom == EnumOrderFrom.Standby) {
                    // Found afresh on each load, so it is the earliest standby order among those
                    // still waiting.
                    if (_oldestWaitingOrder == null || sao.cOrderCreateDateTime.before(_oldestWaitingOrder.cOrderCreateDateTime))
                        _oldestWaitingOrder = sao;
                    if (sao.ilhmTables.size() == 0) {
                        ++_iTotalOrder;
                        _iTotalPeople += sao.getTotalPeople();
                        bForceColdStandby = true;
                    }
                }
            }
            // Published only after the loop, so readers see the previous oldest order or the new
            // one, never a partial scan.
            oldestWaitingOrder = _oldestWaitingOrder;
            if (bForceColdStandby) {
                iTotalPeople = _iTotalPeople;
                iTotalOrder = _iTotalOrder;
            }
            // The over and lack flags chosen in the drawer decide which table solutions are
            // returned for each party size.
            return storeAppSeatManagement.getSortbyPeopleandTime(iSeatOver, iSeatLack);
        }

        @Override
        public void setUiForLoading() {
        }

        @Override
        public void setDataAfterLoading(IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmSolution) {
            // Cleared before posting, so a refreshUI retrying every 200 ms can start the next load
            // once this result is queued.
            isRefreshing = false;
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = ilhmSolution;
            walkinStatusHandler.sendMessage(msg);
        }
    }
}
