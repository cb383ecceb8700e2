/*
 * Shows the store's weekly booking hours as groups of time-slot rows, one group per weekday, lets
 * the user edit them, and uploads them. onCreate and onCreateView load the shared data engine and
 * build the views. Each refreshUI styles the status bar, then either creates
 * OpenHoursRecyclerAdapter or redraws it in the current mode. The adapter copies each weekday's
 * weekly filter into its own WorkdayFilter and keeps a count of rows per day, which maps flat list
 * positions to (day, slot) pairs; its click listeners edit those copies in place. The bottom
 * button writes the edited days back into the engine data and starts the upload, and
 * OinUpsertBookingHoursHandler reports progress and the result on the main thread.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumWorkDayFilterType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.WDWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.EditMinPartyOnFocusChangeListener;
import com.fendevan.storeapp.listeners.EditNetBookingLimitOnFocusChangeListener;
import com.fendevan.storeapp.view.SMTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 編輯預約訂位資訊 Fragment
 * 編輯"預約"的訂位時段的營運時間
 */
public class StoreManagerEditBookingInfoStep3Fragment extends Fragment implements View.OnClickListener, Refreshable {
    private final String TAG = StoreManagerEditBookingInfoStep3Fragment.class.getSimpleName();
    /**
     * Host activity, read again in onCreateView. It supplies resources, dialogs and the fragment
     * manager for the time picker.
     */
    private FragmentActivity context;
    /**
     * Root view, inflated once and returned again by later onCreateView calls until onDestroy
     * clears it.
     */
    private View contentView = null;
    /**
     * Resolved theme editTextBackground. Normal mode applies it to the time cells so they look
     * editable; min-party mode removes it.
     */
    private TypedValue editTextBackgroundValue;
    private TextView nv_title;
    private TextView tv_left_function;
    private TextView tv_right_function;
    private TextView tv_btn;
    /**
     * Guards onClick against re-entry. It is cleared at the end of each click and again in
     * onResume.
     */
    private Boolean bRunningLastclick = false;
    /**
     * Never changed in this class, so the navigation bar is always visible.
     */
    private boolean bEnableNaviBar = true;
    /**
     * Stays empty unless the fragment was given arguments.
     */
    private String strTitle = "";
    private TextView tv_statusbar;
    private TextView tv_list_title3;
    private RecyclerView rv_openhours;
    private RecyclerView.LayoutManager layoutManager;
    private OpenHoursRecyclerAdapter mAdapter;
    private String[] arWeekDays;
    /**
     * Also the amount added to a 5-minute-aligned end time when the next slot's start is derived.
     * For example, 14:00 becomes 14:15.
     */
    private int iStoreHourListStep = 15;        // 時段選單的分鐘間隔
    /**
     * 1,740,000 ms = 29 × 60,000 ms. AddRemoveOnClickListener passes it as the length of each
     * newly added slot.
     */
    private int NEWSTOREHOURENDDURATIONMILL = 1740000;     // 新增時段的預設長度（29分鐘）
    /**
     * A day's row count is compared with this value. At 20 rows the add icon turns gray and adding
     * does nothing.
     */
    private int OPENHOURSLIMIT = 20;        // 每日時段數上限
    private RefreshUIHandler refreshUIHandler;
    /**
     * Singleton engine whose mStoreAppCustomInfo holds the store data that this screen reads and
     * uploadData sends.
     */
    private StoreAppCustomInfoProcessEngine dataEngine;
    private boolean bMinPartyMode = false;  // false=正常營運模式，true=特殊少人客模式
    /**
     * Created in onCreateView. The upload handler uses it to flag that store info must be
     * reloaded.
     */
    private SharedPreferencesSettings mShared;

    /**
     * Empty public constructor, as the framework needs to re-create fragments.
     */
    public StoreManagerEditBookingInfoStep3Fragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(StoreManagerEditBookingInfoStep3Fragment.this);
        // The engine instance is shared, so the workdayFilter read later is the same object that
        // the upload sends.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // Without loaded store data nothing on this screen can be built. The user is sent home and
        // the activity is finished before any field below is set.
        if (dataEngine.mStoreAppCustomInfo == null){
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }
        editTextBackgroundValue = new TypedValue();
        // Passing true resolves theme references, so resourceId names the actual drawable used
        // later by setBackgroundResource.
        context.getTheme().resolveAttribute(android.R.attr.editTextBackground, editTextBackgroundValue, true);

        Bundle bundle = getArguments();
        // The title is set only when arguments exist; their contents are never read.
        if (bundle != null) {
            strTitle = getString(R.string.smebis3_title);
        }
        // Indexed by Calendar day values, where SUNDAY is 1 and SATURDAY is 7, so index 0 holds an
        // empty string and is never a weekday name.
        arWeekDays = new String[8];
        arWeekDays[0] = getString(R.string.emptystring);
        arWeekDays[1] = getString(R.string.s_sunday);
        arWeekDays[2] = getString(R.string.s_monday);
        arWeekDays[3] = getString(R.string.s_tuesday);
        arWeekDays[4] = getString(R.string.s_wednesday);
        arWeekDays[5] = getString(R.string.s_thursday);
        arWeekDays[6] = getString(R.string.s_friday);
        arWeekDays[7] = getString(R.string.s_saturday);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = this.getActivity();
        mShared = new SharedPreferencesSettings(context);
        // The first call inflates the layout and wires the views. Later calls reuse the same tree,
        // so initUI runs once per inflated view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_edit_bookinginfo_step3, container, false);
            initUI();
        } else {
            //把已在 HierarchView 裡的 rootView 從它的 parent 移除
            // 確保 HierarchView 擁有的 rootView 不再有 parent，才能加到即將要檢視的 HierarchView
            if (contentView.getParent() != null) {
                // The old parent is assumed to be a FrameLayout. Clearing its children lets the
                // cached view be attached again; a view that still has a parent would be rejected.
                FrameLayout parent = (FrameLayout) contentView.getParent();
                parent.removeAllViews();
            }
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any click guard that was left set, then redraws. The first call also creates the
        // adapter.
        bRunningLastclick = false;
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dropping the cached view makes the next onCreateView inflate a fresh layout.
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the first click gets through. Later clicks return until the flag is cleared at the
        // end of this method.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            }
            bRunningLastclick = true;
        }
        switch (v.getId()) {
            case R.id.tv_left_function:
                context.finish();
                break;
            case R.id.tv_right_function:
                // The mode switch changes only how rows are shown and edited. refreshUI passes the
                // new mode to the adapter and rebinds every row.
                bMinPartyMode = !bMinPartyMode;
                refreshUI();
                break;
            case R.id.tv_btn:
                // Uploading first copies the adapter's edited days into the engine data.
                uploadData();
                break;
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }


    private void initUI() {

        FrameLayout nv_container = contentView.findViewById(R.id.navigationbar2);
        if (bEnableNaviBar) {
            nv_container.setVisibility(View.VISIBLE);
        } else {
            nv_container.setVisibility(View.GONE);
        }

        nv_title = contentView.findViewById(R.id.nv_title2);
        nv_title.setText(strTitle);
        // The title routes to onClick too, but no case matches its id, so a tap only sets the
        // guard and clears it again.
        nv_title.setOnClickListener(this);

        tv_left_function = contentView.findViewById(R.id.tv_left_function);
        tv_left_function.setVisibility(View.VISIBLE);
        tv_left_function.setOnClickListener(this);

        tv_right_function = contentView.findViewById(R.id.tv_right_function);
        tv_right_function.setVisibility(View.VISIBLE);
        tv_right_function.setOnClickListener(this);

        tv_btn = contentView.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(this);

        tv_statusbar = contentView.findViewById(R.id.tv_statusbar);
        tv_list_title3 = contentView.findViewById(R.id.tv_list_title3);

        rv_openhours = contentView.findViewById(R.id.rv_openhours);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        // Rows are stacked vertically. The adapter is attached later, in refreshUI, once the data
        // is known to exist.
        rv_openhours.setLayoutManager(layoutManager);
    }

    @Override
    public void refreshUI(EnumUICommand cmd, Object obj) {
        // The command and payload are ignored; any refresh request redraws the whole screen.
        refreshUI();
    }

    private void refreshUI() {
        // Returns early when the fragment is detached, because getString and ContextCompat need an
        // attached host.
        if (!isAdded()) {
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Min-party mode shows bold black text on a yellow banner. Normal mode puts white text on
        // a warning-colored banner, with only the middle word colored yellow.
        if (bMinPartyMode) {
            ssb.append(getString(R.string.smebis3_status_bar_min_party_mode));
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
            tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
            tv_statusbar.setTextColor(ContextCompat.getColor(context, R.color.black));
            tv_statusbar.setText(ssb);
            // The builder is cleared and reused for the button label, so the bold span does not
            // carry over.
            ssb.clear();
            ssb.append(getString(R.string.smebis3_btnnext_title));
            tv_btn.setText(ssb);
            tv_list_title3.setText(getString(R.string.smebis3_list_title3_minparty));
            tv_right_function.setText(getString(R.string.smebis3_nv_right_normal_title));
        } else {
            ssb.append("開放時段＆該時段〖");
            // spanStart marks where the highlighted word begins, so the color span covers only
            // that word.
            int spanStart = ssb.length();
            ssb.append("佔席");
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), spanStart, ssb.length(), 0);
            ssb.append("〗總和");
            tv_statusbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_warning));
            tv_statusbar.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_statusbar.setText(ssb);
            ssb.clear();
            ssb.append(getString(R.string.smebis3_btnnext_title));
            tv_btn.setText(ssb);
            tv_list_title3.setText(getString(R.string.smebis3_list_title3_normal));
            tv_right_function.setText(getString(R.string.smebis3_nv_right_minparty_title));
        }

        // The adapter is built once from the engine's workdayFilter. Later calls only pass the
        // mode and rebind every row, so unsent edits survive a mode switch.
        if (mAdapter == null) {
            mAdapter = new OpenHoursRecyclerAdapter(dataEngine.mStoreAppCustomInfo.workdayFilter);
            rv_openhours.setAdapter(mAdapter);
        } else {
            mAdapter.setMinPartyMode(bMinPartyMode);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 上傳訂位時段資訊到 Server
     */
    private void uploadData() {
        // 把 Adapter 編輯後的每週設定依星期寫回原本的 workdayFilter，再上傳原本的 workdayFilter。
        ArrayList<IWorkdayJudgement> alWorkdaysFiltersAdapter = mAdapter.getWorkdayFilter().getAlWorkDayFilter();
        // Entries in this list are replaced, so the engine's own workdayFilter changes in place
        // before the upload starts.
        ArrayList<IWorkdayJudgement> alWorkdaysFiltersOriginal = dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter();

        // w runs over Calendar day values, from 1 (Sunday) to 7 (Saturday).
        for (int w = 1; w <= 7; w++) {
            WDWeeklyFilter selectedWdWeeklyFilterAdpater = null;

            for (int i = 0; i < alWorkdaysFiltersAdapter.size(); i++) {
                IWorkdayJudgement workdayJudgementAdapater = alWorkdaysFiltersAdapter.get(i);
                if (workdayJudgementAdapater.getType() == EnumWorkDayFilterType.WEEKLY) {
                    if (((WDWeeklyFilter) workdayJudgementAdapater).getWeekDay() == w) {
                        // If several weekly entries share a weekday, the last one found wins. The
                        // same holds for the index search below.
                        selectedWdWeeklyFilterAdpater = (WDWeeklyFilter) workdayJudgementAdapater;
                    }
                }
            }

            int selectedWdWeeklyFilterOriginalIndex = -1;
            for (int i = 0; i < alWorkdaysFiltersOriginal.size(); i++) {
                IWorkdayJudgement workdayJudgementOriginal = alWorkdaysFiltersOriginal.get(i);
                if (workdayJudgementOriginal.getType() == EnumWorkDayFilterType.WEEKLY) {
                    if (((WDWeeklyFilter) workdayJudgementOriginal).getWeekDay() == w) {
                        selectedWdWeeklyFilterOriginalIndex = i;
                    }
                }
            }
            // A day is replaced only when it exists in both lists. The adapter's object itself is
            // stored, so later edits in the adapter also reach the engine data.
            if (selectedWdWeeklyFilterOriginalIndex >= 0 && selectedWdWeeklyFilterAdpater != null) {
                alWorkdaysFiltersOriginal.set(selectedWdWeeklyFilterOriginalIndex, selectedWdWeeklyFilterAdpater);
            }
        }

        StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
        // The server token comes from the saved user info. The outcome arrives as messages to
        // OinUpsertBookingHoursHandler.
        dataEngine.ProcessOinUpsertBookingHours(context, userInfo.strServerToken, new OinUpsertBookingHoursHandler(context));
    }


    /**
     * Flat list: the rows of every day in workdayFilter order, one row per slot, followed by one
     * footer spacer. A day's first row carries its name, copy link and add button; later rows
     * carry a remove button.
     */
    public class OpenHoursRecyclerAdapter extends RecyclerView.Adapter<OpenHoursRecyclerAdapter.OpenHoursViewHolder> {
        private final int ITEM_VIEW_TYPE_ITEM = 0;//内容
        private final int ITEM_VIEW_TYPE_HEADER = 1;//頭部
        private final int ITEM_VIEW_TYPE_FOOTER = 2;//尾部
        /**
         * Private set of day entries built in the constructor. The listeners edit it, and
         * uploadData copies its weekly entries back into the engine.
         */
        private WorkdayFilter workdayFilter;
        /**
         * Never assigned in this class, so there is no header row and the header branches never
         * apply.
         */
        private ViewGroup mHeaderView = null;
        private ViewGroup mFooterView = null;
        /**
         * Sum of alOpenHourItemCounts. After any count change, call reCalcTotalCells before
         * notifying, because getItemCount reads this value.
         */
        private int iCount = 0;     // 整個 RecyclerView 影響的 Cell 個數
        /**
         * Slot count for each entry of workdayFilter, in the same order. findIndex,
         * notifySectionAll and the add path all rely on the two lists staying aligned.
         */
        private ArrayList<Integer> alOpenHourItemCounts = new ArrayList<>();
        private boolean bMinPartyMode = false;  // false=正常營運模式，true=特殊少人客模式

        public OpenHoursRecyclerAdapter(WorkdayFilter workdayFilter) {
            // footer
            LinearLayout layout = new LinearLayout(context);
            int h2 = AmstUtils.dipToPixels(context, 200);
            // The footer is an empty vertical layout 200 dp tall. A negative pixel result is
            // clamped to zero height.
            if (h2 < 0) {
                h2 = 0;
            }
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h2));
            layout.setOrientation(LinearLayout.VERTICAL);
            mFooterView = layout;

            // Days are added Monday through Sunday. If each weekday appears once in the engine
            // data, entries 0 to 6 are Monday to Sunday, which getSrcIndex relies on.
            this.workdayFilter = new WorkdayFilter();
            processWeeklyDay(Calendar.MONDAY, workdayFilter, arWeekDays[Calendar.MONDAY]);
            processWeeklyDay(Calendar.TUESDAY, workdayFilter, arWeekDays[Calendar.TUESDAY]);
            processWeeklyDay(Calendar.WEDNESDAY, workdayFilter, arWeekDays[Calendar.WEDNESDAY]);
            processWeeklyDay(Calendar.THURSDAY, workdayFilter, arWeekDays[Calendar.THURSDAY]);
            processWeeklyDay(Calendar.FRIDAY, workdayFilter, arWeekDays[Calendar.FRIDAY]);
            processWeeklyDay(Calendar.SATURDAY, workdayFilter, arWeekDays[Calendar.SATURDAY]);
            processWeeklyDay(Calendar.SUNDAY, workdayFilter, arWeekDays[Calendar.SUNDAY]);
            reCalcTotalCells();     // 計數總Cell數
        }

        public final WorkdayFilter getWorkdayFilter() {
            return workdayFilter;
        }

        /**
         * Only stores the flag. The caller must notify the adapter before rows redraw.
         */
        public void setMinPartyMode(boolean bMinPartyMode) {
            this.bMinPartyMode = bMinPartyMode;
        }

        @Override
        public OpenHoursRecyclerAdapter.OpenHoursViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ViewGroup v;
            // Slot rows inflate a new cell. The footer type wraps the single shared footer view.
            if (viewType == ITEM_VIEW_TYPE_ITEM) {
                // create a new view
                v = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.sm_cell_storehour, viewGroup, false);
            } else if (viewType == ITEM_VIEW_TYPE_HEADER) {
                v = mHeaderView;
            } else {
                v = mFooterView;
            }

            OpenHoursViewHolder vh = new OpenHoursViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(OpenHoursViewHolder holder, int position) {
            if (isHeader(position)) {
                return;
            }
            if (isFooter(position)) {
                return;
            }
            // Maps the flat position to [day entry, slot index]. Both values are -1 for a position
            // past the last slot.
            IntHolder intHolder = findIndex(position);

            // Visibility is reset on every bind because holders are recycled and min-party mode
            // hides this cell.
            holder.fl_cell4.setVisibility(View.VISIBLE);
            final boolean bIsOpen;
            if (intHolder.arInteger[0] > -1) {
                int wf;
                ArrayList<IWorkdayJudgement> alWorkdayFilter = workdayFilter.getAlWorkDayFilter();
                IWorkdayJudgement workdayJudgement = alWorkdayFilter.get(intHolder.arInteger[0]);
                ArrayList<StoreOpenHours> alStoreOpenHours = workdayJudgement.getOpenHours();
                StoreOpenHours storeOpenHours = alStoreOpenHours.get(intHolder.arInteger[1]);
                holder.openhours = storeOpenHours;
                bIsOpen = workdayJudgement.getIsOpen();
                // A closed day shows the closed label on a new line under the day name.
                if (bIsOpen) {
                    holder.tv_cell0.setText(workdayJudgement.getDisplayName());
                } else {
                    holder.tv_cell0.setText(workdayJudgement.getDisplayName() + ":" + "\n" + getString(R.string.smebis3_closed));
                }

                // 同前一日的提示字
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("同");
                // The link names the previous day, whose settings a tap would copy onto this day.
                wf = getSrcIndex(intHolder.arInteger[0]);
                ssb.append(alWorkdayFilter.get(wf).getDisplayName());
                holder.tv_cellcopy.setText(ssb);
                // The copy link appears only on a day's first row, and never in min-party mode.
                if (intHolder.arInteger[1] == 0 && !bMinPartyMode) {
                    holder.tv_cellcopy.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_cellcopy.setVisibility(View.GONE);
                }
                holder.tv_cellcopy.setOnClickListener(new CopyDateOnClickListener(intHolder.arInteger[0]));

                // Later rows hide the day name with INVISIBLE rather than GONE. The space stays
                // reserved, so the time columns line up with the first row.
                if (intHolder.arInteger[1] > 0) {
                    holder.tv_cell0.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_cell0.setVisibility(View.VISIBLE);
                }
                // Times are shown in the store time zone when one is set; otherwise the
                // formatter's default zone is used.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                if (dataEngine.mStoreAppCustomInfo.timeZone != null) {
                    dateFormat.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
                }
                String strStartTime = null;
                // A formatting failure is swallowed and leaves the text null, which shows an empty
                // cell.
                try {
                    strStartTime = dateFormat.format(storeOpenHours.getStartTime().getTime());
                } catch (IllegalArgumentException e) {
                }
                holder.tv_cell1.setText(strStartTime);
                // 編輯開始時間
                holder.tv_cell1.setOnClickListener(new EditTimeOnClickListener(EditTimeOnClickListener.START_TIME, intHolder.arInteger[1], workdayJudgement));
                String strEndTime = null;
                try {
                    strEndTime = dateFormat.format(storeOpenHours.getEndTime().getTime());
                } catch (IllegalArgumentException e) {
                }
                holder.tv_cell2.setText(strEndTime);
                // 編輯結束時間
                holder.tv_cell2.setOnClickListener(new EditTimeOnClickListener(EditTimeOnClickListener.END_TIME, intHolder.arInteger[1], workdayJudgement));


                // The same cell adds a slot on a day's first row and removes the slot on later
                // rows; AddRemoveOnClickListener decides which.
                holder.fl_cell4.setOnClickListener(new AddRemoveOnClickListener(workdayJudgement, storeOpenHours));
                if (intHolder.arInteger[1] == 0) {
                    // 新增
                    if (alOpenHourItemCounts.get(intHolder.arInteger[0]) >= OPENHOURSLIMIT) {
                        holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_add_lightgray2_24dp));
                    } else {
                        holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_add_black_24dp));
                    }
                    if (alStoreOpenHours.size() > 0) {
                        // Only the last slot is checked, because a new slot always starts after
                        // it.
                        Calendar cal = alStoreOpenHours.get(alStoreOpenHours.size() - 1).getEndTime();
                        if (cal.after(StoreAppUtils.getCalendarFromStr("23:30", cal.getTimeZone()))) {
                            holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_add_lightgray2_24dp));
                        }
                    }
                } else {
                    // 刪除
                    holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_remove_black_24dp));
                }
                // Min-party mode removes the editable look of the time cells and detaches the day
                // toggle. It shows each slot's minimum party instead of its seat limit.
                if (bMinPartyMode) {
                    // 特殊少人客模式
                    holder.tv_cell1.setBackground(null);
                    holder.tv_cell2.setBackground(null);
                    holder.fl_cell0.setOnClickListener(null);
                    int iMinParty = storeOpenHours.getMinParty();
                    // A stored 0 is displayed as the store-wide iMinPerOrderPeople.
                    if (iMinParty == 0) {
                        iMinParty = dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople;
                    }
                    holder.et_cell3.setText(String.valueOf(iMinParty));
                    // The focus listener receives the list, the flat position and the slot object
                    // bound to this row.
                    holder.et_cell3.setOnFocusChangeListener(new EditMinPartyOnFocusChangeListener(rv_openhours, position, storeOpenHours));
                } else {
                    // 一般營運模式
                    holder.tv_cell1.setBackgroundResource(editTextBackgroundValue.resourceId);
                    holder.tv_cell2.setBackgroundResource(editTextBackgroundValue.resourceId);
                    holder.et_cell3.setText(String.valueOf(storeOpenHours.getMaxPeople()));
                    // Tapping the day cell toggles the whole day open or closed.
                    holder.fl_cell0.setOnClickListener(new EnableSwitchOnClickListener(workdayJudgement));
                    holder.et_cell3.setOnFocusChangeListener(new EditNetBookingLimitOnFocusChangeListener(rv_openhours, position, storeOpenHours));
                }
            } else {
                // Positions that map to no slot are drawn as blank rows with open styling.
                bIsOpen = true;
                holder.tv_cell0.setText("");
                holder.tv_cell1.setText("");
                holder.tv_cell2.setText("");
                holder.et_cell3.setText("");
                holder.iv_cell4.setImageDrawable(null);
            }

            // On open days the count is enabled. The times are enabled only in normal mode, and
            // min-party mode hides the add/remove cell.
            if (bIsOpen) {
                holder.tv_cell0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_oinwarnresponse_ok), null, null, null);
                holder.tv_cell0.setTextColor(ContextCompat.getColor(context, R.color.black));
                if (bMinPartyMode) {
                    // 特殊少人客模式
                    holder.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    holder.tv_cell1.setEnabled(false);
                    holder.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    holder.tv_cell2.setEnabled(false);
                    holder.fl_cell4.setVisibility(View.GONE);
                } else {
                    // 一般營運模式
                    holder.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                    holder.tv_cell1.setEnabled(true);
                    holder.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                    holder.tv_cell2.setEnabled(true);
                }
                holder.et_cell3.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                holder.et_cell3.setEnabled(true);
            } else {
                // On a closed day the times and the count are grayed and disabled in either mode.
                holder.tv_cell0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_oinwarnresponse_notyet), null, null, null);
                holder.tv_cell0.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                holder.tv_cell1.setEnabled(false);
                holder.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                holder.tv_cell2.setEnabled(false);
                holder.et_cell3.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                holder.et_cell3.setEnabled(false);
                if (bMinPartyMode) {
                    // 特殊少人客模式
                    holder.fl_cell4.setVisibility(View.GONE);
                } else {
                    // 一般營運模式
                    holder.iv_cell4.setImageDrawable(null);
                    holder.fl_cell4.setOnClickListener(null);
                }
            }
            // Min-party mode removes the open/closed status icon set above.
            if (bMinPartyMode) {
                // 特殊少人客模式
                holder.tv_cell0.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        @Override
        public int getItemCount() {
            // Slot rows plus the footer. With two slots on each of seven days that is 14 + 1 = 15.
            int iCellCount = iCount;
            if (mHeaderView != null) {
                iCellCount++;
            }
            if (mFooterView != null) {
                iCellCount++;
            }
            return iCellCount;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return ITEM_VIEW_TYPE_HEADER;
            }
            if (isFooter(position)) {
                return ITEM_VIEW_TYPE_FOOTER;
            }
            return ITEM_VIEW_TYPE_ITEM;
        }

        private boolean isHeader(int position) {
            //有头的且位置为0的情况下，就是头
            return mHeaderView != null && position == 0;
        }

        private boolean isFooter(int position) {
            // The footer is always the last position, so it shifts whenever slots are added or
            // removed.
            return mFooterView != null && position == getItemCount() - 1;
        }

        /**
         * 重算所有 Cell 的個數
         */
        private void reCalcTotalCells() {
            // Rebuilt from scratch each time, so it stays correct however many counts changed.
            iCount = 0;
            for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                iCount += alOpenHourItemCounts.get(i);
            }
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "reCalcTotalCells(), iCount=" + iCount);
            }
        }

        /**
         * 依Cell的順序 index 來查出其對應 WorkdayFilter.workdayFilters 的 [ index, index ]
         */
        private IntHolder findIndex(int position) {
            // Walks the day counts, skipping whole days until the position falls inside one, then
            // steps within that day. With counts [2,3,…] and position 3: day 0 covers rows 0–1, so
            // the sum becomes 2; day 1 covers rows 2–4, and stepping n=0 (sum 2), n=1 (sum 3)
            // gives [1,1].
            IntHolder result = new IntHolder();
            if (mHeaderView != null) {
                // Header shift; inactive because mHeaderView is never set.
                position--;
            }
            int iSum1 = 0;
            int iIndex0 = -1;
            int iIndex1 = -1;
            for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                if (iSum1 <= position && position < iSum1 + alOpenHourItemCounts.get(i)) {
                    for (int n = 0; n < alOpenHourItemCounts.get(i); n++) {
                        if (position == iSum1) {
                            iIndex1 = n;
                            break;
                        }
                        iSum1++;
                    }
                    iIndex0 = i;
                } else {
                    iSum1 += alOpenHourItemCounts.get(i);
                }

                // Stops once the slot index is found, so later days are not scanned.
                if (iIndex1 > -1) {
                    break;
                }
            }

            result.arInteger[0] = iIndex0;
            result.arInteger[1] = iIndex1;
            return result;
        }

        private int findGroup(IWorkdayJudgement workdayJudgement) {
            int iGroup = -1;
            ArrayList<IWorkdayJudgement> alWorkdayFilter = workdayFilter.getAlWorkDayFilter();
            // Matches with indexOf and returns -1 when the entry is not in the list.
            iGroup = alWorkdayFilter.indexOf(workdayJudgement);
            return iGroup;
        }

        private int findPosition(StoreOpenHours storeOpenHours) {
            // Flat position of a slot: the sizes of all earlier days plus its index in its own
            // day. With two slots per day, the second slot of the third day is 2 + 2 + 1 = 5. A
            // slot that is not found yields the total slot count.
            int iSum = 0;
            ArrayList<IWorkdayJudgement> alWorkdayFilter = workdayFilter.getAlWorkDayFilter();
            for (int i = 0; i < alWorkdayFilter.size(); i++) {
                IWorkdayJudgement workdayJudgement = alWorkdayFilter.get(i);
                ArrayList<StoreOpenHours> alStoreOpenHours = workdayJudgement.getOpenHours();
                int iStoreOpenHourIndex = alStoreOpenHours.indexOf(storeOpenHours);
                if (iStoreOpenHourIndex > -1) {
                    iSum += iStoreOpenHourIndex;
                    break;
                } else {
                    iSum += alStoreOpenHours.size();
                }
            }
            return iSum;
        }

        /**
         * 取出該星期的每週設定（沒有時段時補上預設時段，沒有設定時新增一筆），
         * 並複製一份加到 Adapter 使用的 workdayFilter
         *
         * @param weekday
         * @param workdayFilter
         * @param displayName
         */
        private void processWeeklyDay(int weekday, WorkdayFilter workdayFilter, String displayName) {
            // Reads the list passed in, so display names and default slots set here change the
            // engine data as well as the adapter copy.
            ArrayList<IWorkdayJudgement> alWorkdayFilter = workdayFilter.getAlWorkDayFilter();
            // Store time zone if set, otherwise the device default. It is used both for parsing
            // the default times and for new filters.
            TimeZone timeZone = TimeZone.getDefault();
            if (dataEngine.mStoreAppCustomInfo.timeZone != null) {
                timeZone = dataEngine.mStoreAppCustomInfo.timeZone;
            }
            boolean bFound = false;
            Calendar calendar;
            for (int i = 0; i < alWorkdayFilter.size(); i++) {
                IWorkdayJudgement workdayJudgement = alWorkdayFilter.get(i);
                if (workdayJudgement.getType() == EnumWorkDayFilterType.WEEKLY) {
                    WDWeeklyFilter wdWeeklyFilter = (WDWeeklyFilter) workdayJudgement;
                    if (wdWeeklyFilter.getWeekDay() == weekday) {
                        bFound = true;
                        wdWeeklyFilter.setDisplayName(displayName);
                        // A day that exists but has no slots gets two defaults: 11:00 with 179
                        // minutes (10,740,000 ms) and 17:00 with 179 + 120 = 299 minutes.
                        if (workdayJudgement.getOpenHours().size() == 0) {
                            // no exist open hours data, add a default time data
                            calendar = StoreAppUtils.getCalendarFromStr("11:00", timeZone);
                            workdayJudgement.getOpenHours().add(new StoreOpenHours(calendar, (int) TimeUnit.MINUTES.toMillis(179), EnumYesNo.YES));
                            calendar = StoreAppUtils.getCalendarFromStr("17:00", timeZone);
                            workdayJudgement.getOpenHours().add(new StoreOpenHours(calendar, (int) TimeUnit.MINUTES.toMillis(179 + 120), EnumYesNo.YES));
                        }
                        // The count and the clone are appended in the same step, so
                        // alOpenHourItemCounts stays index-aligned with this.workdayFilter.
                        alOpenHourItemCounts.add(workdayJudgement.getOpenHours().size());
                        // The adapter list gets the clone, not the engine's object. uploadData
                        // later puts the clone into the engine list in place of this entry.
                        WDWeeklyFilter wdWeeklyFilterClone = wdWeeklyFilter.clone();
                        this.workdayFilter.addFilter(wdWeeklyFilterClone);
                    }
                }
            }
            // A weekday missing from the engine data is created with the same two default slots
            // and fixed limits.
            if (!bFound) {
                // add new data
                ArrayList<StoreOpenHours> alStoreOpenHours = new ArrayList<>();

                // no exist open hours data, add a default time data
                calendar = StoreAppUtils.getCalendarFromStr("11:00", timeZone);
                alStoreOpenHours.add(new StoreOpenHours(calendar, (int) TimeUnit.MINUTES.toMillis(179), EnumYesNo.YES));
                calendar = StoreAppUtils.getCalendarFromStr("17:00", timeZone);
                alStoreOpenHours.add(new StoreOpenHours(calendar, (int) TimeUnit.MINUTES.toMillis(179 + 120), EnumYesNo.YES));

                alOpenHourItemCounts.add(alStoreOpenHours.size());
                WDWeeklyFilter wdWeeklyFilter = new WDWeeklyFilter(weekday, timeZone, alStoreOpenHours, displayName);
                wdWeeklyFilter.iStandardDurationMinutes = 0;
                wdWeeklyFilter.iBoxDurationMinutes = 0;
                wdWeeklyFilter.iPeriodMinutes = 120;
                wdWeeklyFilter.iMaxOrder = 10;
                wdWeeklyFilter.iMaxPeople = 10;

                this.workdayFilter.addFilter(wdWeeklyFilter);
                // this.workdayFilter and the parameter are different objects here, so one new
                // filter object is added to both lists and edits to it reach the engine directly.
                workdayFilter.addFilter(wdWeeklyFilter);
            }
        }

        public class OpenHoursViewHolder extends RecyclerView.ViewHolder {
            public FrameLayout fl_cell0;
            public TextView tv_cell0;
            public TextView tv_cellcopy;
            public TextView tv_cell1;
            public TextView tv_cell2;
            public EditText et_cell3;
            public FrameLayout fl_cell4;
            public ImageView iv_cell4;
            /**
             * Slot last bound to this holder; set only for rows that map to a slot.
             */
            public StoreOpenHours openhours;

            public OpenHoursViewHolder(ViewGroup v) {
                super(v);
                fl_cell0 = v.findViewById(R.id.fl_cell0);
                tv_cell0 = v.findViewById(R.id.tv_cell0);
                tv_cellcopy = v.findViewById(R.id.tv_cellcopy);
                tv_cell1 = v.findViewById(R.id.tv_cell1);
                tv_cell2 = v.findViewById(R.id.tv_cell2);
                et_cell3 = v.findViewById(R.id.et_cell3);
                fl_cell4 = v.findViewById(R.id.fl_cell4);
                iv_cell4 = v.findViewById(R.id.iv_cell4);
            }
        }

        /**
         * 編輯開關預約訂位
         */
        private class EnableSwitchOnClickListener implements View.OnClickListener {
            private IWorkdayJudgement workdayJudgement;

            public EnableSwitchOnClickListener(IWorkdayJudgement workdayJudgement) {
                this.workdayJudgement = workdayJudgement;
            }

            @Override
            public void onClick(View v) {
                // Flips the day's open flag in place, then rebinds all its rows so colors, enabled
                // states and labels follow the new state.
                workdayJudgement.setIsOpen(!workdayJudgement.getIsOpen());
                int iGroup = findGroup(workdayJudgement);
                if (iGroup > -1) {
                    notifySectionAll(iGroup);
                }
            }
        }

        /**
         * 新增或移除時段
         */
        private class AddRemoveOnClickListener implements View.OnClickListener {
            private StoreOpenHours storeOpenHours;
            private IWorkdayJudgement workdayJudgement;

            public AddRemoveOnClickListener(IWorkdayJudgement workdayJudgement, StoreOpenHours storeOpenHours) {
                this.workdayJudgement = workdayJudgement;
                this.storeOpenHours = storeOpenHours;
            }

            @Override
            public void onClick(View v) {
                ArrayList<StoreOpenHours> alStoreOpenHours = workdayJudgement.getOpenHours();
                // Index 0 is the day's first slot, whose button adds. Any later slot's button
                // removes that slot.
                int index = alStoreOpenHours.indexOf(storeOpenHours);
                int iGroup = findGroup(workdayJudgement);
                // Computed before any change, so for a removal it is the row that is about to
                // disappear.
                int iPosition = findPosition(storeOpenHours);
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "position=" + iPosition + ", group= " + iGroup + ", index=" + index);
                }
                if (index > -1) {
                    if (index > 0) {
                        // The day count and the total are updated before notifyItemRemoved, so
                        // getItemCount already matches the data when the list asks.
                        alStoreOpenHours.remove(index);
                        alOpenHourItemCounts.set(iGroup, alStoreOpenHours.size());
                        reCalcTotalCells();
                        notifyRemove(iPosition);
                    } else {
                        if (alOpenHourItemCounts.get(iGroup) < OPENHOURSLIMIT) {
                            // 時段太多，就不能再新增
                            StoreOpenHours storeOpenHours = alStoreOpenHours.get(alStoreOpenHours.size() - 1);
                            // The new slot starts just after the day's last end. A
                            // 5-minute-aligned end such as 14:00 moves on by 15 to 14:15, while
                            // 13:59 moves by 1 to 14:00.
                            Calendar calStartTime = (Calendar) storeOpenHours.getEndTime().clone();
                            if (calStartTime.get(Calendar.MINUTE) % 5 == 0) {
                                calStartTime.add(Calendar.MINUTE, iStoreHourListStep);
                            } else {
                                calStartTime.add(Calendar.MINUTE, 1);
                            }
                            // A computed start later than 23:30 returns without adding anything or
                            // notifying.
                            if (calStartTime.after(StoreAppUtils.getCalendarFromStr("23:30", storeOpenHours.getStartTime().getTimeZone()))) {
                                return;
                            }

                            // The new slot copies the last slot's seat and order limits, and its
                            // length is NEWSTOREHOURENDDURATIONMILL.
                            StoreOpenHours storeOpenHourNew = new StoreOpenHours(calStartTime, NEWSTOREHOURENDDURATIONMILL, EnumYesNo.YES);
                            storeOpenHourNew.setMaxPeople(storeOpenHours.getMaxPeople());
                            storeOpenHourNew.setMaxOrder(storeOpenHours.getMaxOrder());
                            alStoreOpenHours.add(storeOpenHourNew);
                            alOpenHourItemCounts.set(iGroup, alStoreOpenHours.size());
                            // The inserted row is the day's new last row. With counts [2,3,…],
                            // adding to day 1 makes it 4, so 2 + 4 = 6 and row 5 is inserted.
                            iPosition = 0;
                            for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                                if (i <= iGroup) {
                                    iPosition += alOpenHourItemCounts.get(i);
                                }
                            }
                            reCalcTotalCells();
                            notifyAdd(iPosition - 1);
                        }
                    }
                    // Rebinds every row of the day so the first row's add icon and the remaining
                    // rows reflect the new count.
                    notifySectionAll(iGroup);
                }
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "alOpenHourItemCounts= " + alOpenHourItemCounts.toString());
                }
            }
        }

        /**
         * 編輯時間
         */
        private class EditTimeOnClickListener implements View.OnClickListener {
            /**
             * The same values select the case in EditTimeOuterHandler.
             */
            public final static int START_TIME = 1;
            public final static int END_TIME = 2;
            private int type;
            private int index;
            private IWorkdayJudgement workdayJudgement;
            private StoreOpenHours storeOpenHours;
            private Handler handler = null;

            public EditTimeOnClickListener(int type, int index, IWorkdayJudgement workdayJudgement) {
                this.type = type;
                this.index = index;
                this.workdayJudgement = workdayJudgement;
                // The slot is looked up by index once, so this listener stays tied to that slot
                // object for as long as it exists.
                storeOpenHours = workdayJudgement.getOpenHours().get(index);
                // Each listener owns a handler bound to its slot, and the handler is given to
                // every picker it opens.
                handler = new EditTimeOuterHandler(storeOpenHours);
            }

            @Override
            public void onClick(View v) {
                final SMTimePicker datePicker = new SMTimePicker();
                if (handler != null) {
                    datePicker.setOuterHandler(handler);
                }
                switch (type) {
                    case START_TIME: {
                        if (index > -1) {
                            // Start range: from just after the previous slot's end (00:00 for a
                            // day's first slot) up to one grid step before this slot's end.
                            Calendar startTime = storeOpenHours.getEndTime();
                            startTime = (Calendar) startTime.clone();
                            if (index > 0) {
                                StoreOpenHours before = workdayJudgement.getOpenHours().get(index - 1);
                                // 從前一個時段的結束時間之後開始
                                startTime = (Calendar) before.getEndTime().clone();
                                // A previous end of 13:59 gives 14:00; a previous end of 14:00
                                // gives 14:15.
                                if (startTime.get(Calendar.MINUTE) % 5 == 0) {
                                    startTime.add(Calendar.MINUTE, iStoreHourListStep);
                                } else {
                                    startTime.add(Calendar.MINUTE, 1);
                                }
                            } else {
                                startTime = StoreAppUtils.getCalendarFromStr("00:00", startTime.getTimeZone());
                            }

                            Calendar endTime = storeOpenHours.getEndTime();
                            endTime = (Calendar) endTime.clone();
                            // The upper bound is rounded down to the 15-minute grid below the
                            // slot's end. 16:59 has remainder 14 and becomes 16:45; 17:00 has
                            // remainder 0 and also becomes 16:45.
                            int remain = endTime.get(Calendar.MINUTE) % iStoreHourListStep;
                            if (remain == 0) {
                                endTime.add(Calendar.MINUTE, -iStoreHourListStep);
                            } else {
                                endTime.add(Calendar.MINUTE, -remain);
                            }
                            // If rounding puts the bound before the earliest start, the range
                            // collapses to that single start time.
                            if (endTime.before(startTime)) {
                                endTime.setTimeInMillis(startTime.getTimeInMillis());
                            }
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "start=" + StoreAppUtils.getDateTimeStringDash(startTime) + ", end=" + StoreAppUtils.getDateTimeStringDash(endTime));
                            }

                            String strTitle = workdayJudgement.getDisplayName() + " " + getString(R.string.smebis3_duration) + String.valueOf(index + 1) + " " + getString(R.string.smebis3_list_title1);
                            datePicker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), strTitle));
                            datePicker.setData(this.type, startTime, endTime, iStoreHourListStep);
                            datePicker.show(context.getSupportFragmentManager(), "timePicker");
                        }
                        break;
                    }
                    case END_TIME: {
                        if (index > -1) {
                            // End range: from shortly after this slot's start up to one minute
                            // before the next slot's start, or 23:59 for the day's last slot.
                            Calendar startTime = storeOpenHours.getStartTime();
                            startTime = (Calendar) startTime.clone();
                            Calendar endTime;
                            if (index == workdayJudgement.getOpenHours().size() - 1) {
                                endTime = StoreAppUtils.getCalendarFromStr("23:59", startTime.getTimeZone());
                            } else {
                                StoreOpenHours after = workdayJudgement.getOpenHours().get(index + 1);
                                endTime = (Calendar) after.getStartTime().clone();
                                endTime.add(Calendar.MINUTE, -1);
                            }

                            // A 5-minute-aligned start such as 17:00 adds 14 to give 17:14; an
                            // unaligned 17:03 adds 15 to give 17:18.
                            if (startTime.get(Calendar.MINUTE) % 5 == 0) {
                                startTime.add(Calendar.MINUTE, iStoreHourListStep - 1);
                            } else {
                                startTime.add(Calendar.MINUTE, iStoreHourListStep);
                            }
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "start=" + StoreAppUtils.getDateTimeStringDash(startTime) + ", end=" + StoreAppUtils.getDateTimeStringDash(endTime));
                            }
                            String strTitle = workdayJudgement.getDisplayName() + " " + getString(R.string.smebis3_duration) + String.valueOf(index + 1) + " " + getString(R.string.smebis3_list_title2);
                            datePicker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), strTitle));
                            datePicker.setData(this.type, startTime, endTime, iStoreHourListStep);
                            datePicker.show(context.getSupportFragmentManager(), "timePicker");
                        }
                        break;
                    }
                    default: {
                        // 要輸入數字
                        String strTitle = workdayJudgement.getDisplayName() + " " + getString(R.string.smebis3_duration) + String.valueOf(index + 1) + " " + getString(R.string.smebis3_list_title3_long);
                        datePicker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), strTitle));
                        datePicker.setData(0, 30, 1);
                        datePicker.show(context.getSupportFragmentManager(), "timePicker");
                        break;
                    }
                }
            }

            /**
             * 編輯時間的回呼 handler
             */
            private class EditTimeOuterHandler extends Handler {
                StoreOpenHours storeOpenHours;

                public EditTimeOuterHandler(StoreOpenHours storeOpenHours) {
                    // Bound to the main looper, so slot updates and notifies run on the UI thread.
                    super(Looper.getMainLooper());
                    this.storeOpenHours = storeOpenHours;
                }

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only string payloads are handled. Times are parsed in the zone of the slot's
                    // start time.
                    if (msg.obj instanceof String) {
                        Calendar cal;
                        Integer value;
                        switch (msg.what) {
                            case START_TIME:
                                cal = StoreAppUtils.getCalendarFromStr((String) msg.obj, storeOpenHours.getStartTime().getTimeZone());
                                if (BuildConfigWrapper.inDebug()) {
                                    Log.d(TAG, "time set=" + cal.toString());
                                }
                                this.storeOpenHours.setStartTime(cal);
                                break;
                            case END_TIME:
                                cal = StoreAppUtils.getCalendarFromStr((String) msg.obj, storeOpenHours.getStartTime().getTimeZone());
                                if (BuildConfigWrapper.inDebug()) {
                                    Log.d(TAG, "time set=" + cal.toString());
                                }
                                this.storeOpenHours.setEndTime(cal);
                                notifyItemChanged(0);
                                break;
                            default:
                                // Any other what value: the string is parsed as an integer and set
                                // as both the order limit and the people limit.
                                value = Integer.valueOf((String) msg.obj);
                                this.storeOpenHours.setMaxOrder(value);
                                this.storeOpenHours.setMaxPeople(value);
                                break;
                        }
                        // The row is found again by slot object, since rows may have moved while
                        // the picker was open.
                        notifyItemChanged(findPosition(this.storeOpenHours));
                    }
                }
            }

        }

        /**
         * 複製前一天的設定
         */
        private class CopyDateOnClickListener implements View.OnClickListener {
            private int destIndex = -1;

            public CopyDateOnClickListener(int destIndex) {
                this.destIndex = destIndex;
            }

            @Override
            public void onClick(View v) {
                // getSrcIndex maps to the previous adapter entry, wrapping Monday (0) to Sunday
                // (6) under the constructor's day order.
                int srcIndex = getSrcIndex(destIndex);
                ArrayList<IWorkdayJudgement> alWorkdayFilter = workdayFilter.getAlWorkDayFilter();
                IWorkdayJudgement wdDestIndex = alWorkdayFilter.get(destIndex);
                IWorkdayJudgement wdSrcIndex = alWorkdayFilter.get(srcIndex);
                if (srcIndex >= 0) {
                    if (wdSrcIndex != null && wdSrcIndex.getType() == EnumWorkDayFilterType.WEEKLY) {
                        if (wdDestIndex != null && wdDestIndex.getType() == EnumWorkDayFilterType.WEEKLY) {
                            WDWeeklyFilter srcWdWeeklyFilter = (WDWeeklyFilter) wdSrcIndex;
                            WDWeeklyFilter destWeeklyFilter = (WDWeeklyFilter) wdDestIndex;
                            // The source is cloned and given the target's name and weekday, so the
                            // target keeps its identity but takes the source's settings.
                            WDWeeklyFilter wdWeeklyFilter = srcWdWeeklyFilter.clone();
                            wdWeeklyFilter.setDisplayName(wdDestIndex.getDisplayName());
                            wdWeeklyFilter.setWeekDay(destWeeklyFilter.getWeekDay());
                            SpannableStringBuilder ssb = new SpannableStringBuilder();
                            ssb.append("確定要將「").append(srcWdWeeklyFilter.getDisplayName()).append("」的設定套用至「");
                            ssb.append(destWeeklyFilter.getDisplayName()).append("」？");
                            // Nothing changes until the confirmation callback runs. The callback
                            // replaces the target's count and entry together and redraws the whole
                            // list, because row counts shift.
                            StoreManagerSelectDialog stopSaleDialog = new StoreManagerSelectDialog(context, ssb.toString(), true, () -> {
                                alOpenHourItemCounts.set(destIndex, wdWeeklyFilter.getOpenHours().size());
                                alWorkdayFilter.set(destIndex, wdWeeklyFilter);
                                if (BuildConfigWrapper.inDebug()) {
                                    Log.d(TAG, "srcWeekly= " + srcWdWeeklyFilter.getDisplayName() + ", destWeekly=" + destWeeklyFilter.getDisplayName());
                                }
                                reCalcTotalCells();
                                mAdapter.notifyDataSetChanged();
                            });
                            stopSaleDialog.show();
                        }
                    }
                }
            }
        }

        /**
         * 通知整體更新這個 section 的 Cell
         *
         * @param iSection
         */
        private void notifySectionAll(int iSection) {
            // Rebinds each row of one day. index is the sum of the earlier days' counts, so with
            // counts [2,3,2], section 2 rebinds rows 5 and 6.
            if (iSection > -1) {
                int index = 0;
                for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                    if (iSection == i) {
                        for (int n = 0; n < alOpenHourItemCounts.get(i); n++) {
                            notifyItemChanged(index + n);
                        }
                    } else {
                        index += alOpenHourItemCounts.get(i);
                    }
                }
            }
        }

        /**
         * 對前幾個 Cell 有異動，請通知及 Cell 的指標
         * 此時只有新增了一個 Cell，因此更新其 position 即可。
         * 如果是多個 Cell 有異動才需要更新其 position 的 start, count
         *
         * @param iPosition
         */
        private void notifyAdd(int iPosition) {
            notifyItemInserted(iPosition);
        }

        /**
         * 對前幾個 Cell 有異動，請通知及 Cell 的指標
         * 此時只有刪除了一個 Cell，因此更新其 position 即可。
         * 如果是多個 Cell 有異動才需要更新其 position 的 start, count
         *
         * @param iPosition
         */
        private void notifyRemove(int iPosition) {
            notifyItemRemoved(iPosition);
        }

        /**
         * Maps an entry index to the entry for the previous weekday under Monday-first order: 1 to
         * 6 give 0 to 5, 0 gives 6, and any other value gives -1.
         */
        private int getSrcIndex(int index) {
            int srcIndex = -1;
            switch (index) {
                case 0:
                    srcIndex = 6;
                    break;
                case 1:
                    srcIndex = 0;
                    break;
                case 2:
                    srcIndex = 1;
                    break;
                case 3:
                    srcIndex = 2;
                    break;
                case 4:
                    srcIndex = 3;
                    break;
                case 5:
                    srcIndex = 4;
                    break;
                case 6:
                    srcIndex = 5;
                    break;
            }
            return srcIndex;
        }
    }

    /**
     * Receives the upload's progress and result on the main looper. msg.what is an
     * EnumProcessMessages ordinal.
     */
    private class OinUpsertBookingHoursHandler extends Handler {
        Activity context;

        public OinUpsertBookingHoursHandler(Activity context) {
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a valid ordinal of EnumProcessMessages.
            EnumProcessMessages retCode = EnumProcessMessages.values()[msg.what];
            String errorcode;
            StoreManagerSelectDialog stopSaleDialog;
            switch (retCode) {
                case LOAD_DONE:
                    AmstUtils.CloseProgressDialog();
                    AmstUtils.showEricStyleToast(context, context.getString(R.string.smebis2_upload_ok));
                    // On success it flags the store info for reload, then opens the next editing
                    // screen in weekly mode. This activity is not finished here.
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, true);
                    // 成功時
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditBookingInfoStepOtherFragment.class.getName());
                    intent.putExtra(StoreManagerEditBookingInfoStepOtherFragment.EOpMode.class.getName(), StoreManagerEditBookingInfoStepOtherFragment.EOpMode.WEEKLY.ordinal());
                    context.startActivity(intent);
                    break;
                case LOAD_FAILED:
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();
                    // A generic hint is used when the payload is not a string or its error code
                    // cannot be parsed.
                    String strMessage = context.getResources().getString(R.string.recommend_popupwindow_hint2);
                    if (msg.obj instanceof String) {
                        errorcode = (String) msg.obj;
                        try {
                            EnumErrorCode enumErrorCode = EnumErrorCode.parse(errorcode);
                            strMessage = enumErrorCode.getLocalizedString(context);
                        } catch (Exception e) {
                        }
                    }

                    stopSaleDialog = new StoreManagerSelectDialog(context, strMessage, context.getString(R.string.ok), false, null);
                    stopSaleDialog.show();
                    break;
                case LOADING_DATA:
                    // The progress dialog is shown while loading and closed on every other
                    // outcome.
                    AmstUtils.ShowProgressDialog(context, true);
                    break;
                default:
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }

}
