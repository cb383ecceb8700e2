/*
 * Shows a store's booking hours as a scrollable list of time slots. Each row is one slot, and the
 * user can tick whether phone bookings are accepted and edit start and end times in a time picker.
 * In WEEKLY mode the adapter builds one section per weekday from clones of the engine's weekly
 * filters, and in DATE mode from the engine's own day filters. On the button press, uploadData
 * copies the edited weekly filters back into the shared StoreAppCustomInfoProcessEngine state and
 * starts the upsert, whose handler drives the progress dialog and the exit. onCreate must run
 * first, because the adapter reads eOpMode, arWeekDays and the engine data it sets up.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.fendevan.storeapp.general.datastructure.WDAppDayFilter;
import com.fendevan.storeapp.general.datastructure.WDAppWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.SMTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements Refreshable so a RefreshUIHandler bound to this fragment can ask it to redraw. The
 * single onClick handles both the navigation bar and the action button.
 */
public class StoreManagerEditBookingInfoStepOtherFragment extends Fragment implements View.OnClickListener, Refreshable {

    /**
     * Read in onCreate from the argument ordinal. It decides which filters the adapter lists, the
     * title, the button text, and whether a successful upload just finishes the activity or
     * returns home.
     */
    public enum EOpMode {
        WEEKLY, DATE
    }

    private final String TAG = StoreManagerEditBookingInfoStepOtherFragment.class
            .getSimpleName();

    public static final String TITLE = "title";
    private View contentView = null;
    private TextView nv_left_function, nv_title, tv_btn, tv_statusbar;
    private FragmentActivity context;
    /**
     * True while onClick is handling a click, so a second click arriving in that window is
     * ignored. onResume also clears it.
     */
    private Boolean bRunningLastclick = false; // 判斷快速雙點擊
    private boolean bEnableNaviBar = true;
    private String strTitle = "";
    private String[] arWeekDays;
    private RecyclerView rv_openhours; // 營業時間列表
    private OpenHoursRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private SharedPreferencesSettings mShared;
    private RefreshUIHandler refreshUIHandler;
    /**
     * Minute step used by the time picker, and the offset used when deriving picker bounds and the
     * start of an added slot.
     */
    private int iStoreHourListStep = 15;
    /**
     * Running length of a slot added by AddRemoveOnClickListener: 1000*60*29 = 1,740,000 ms, that
     * is 29 minutes.
     */
    private final int NEWSTOREHOURENDDURATIONMILL = 1000 * 60 * 29;
    /**
     * Largest number of slots one day section may hold before an add request is refused.
     */
    private final int OPENHOURSLIMIT = 20;
    private EOpMode eOpMode = EOpMode.WEEKLY;
    /**
     * Holds the theme's editTextBackground attribute. Its resourceId marks the time cells the user
     * may tap to edit.
     */
    private TypedValue editTextBackgroundValue;

    public StoreManagerEditBookingInfoStepOtherFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);
        // The engine is a shared instance. A null mStoreAppCustomInfo means there is no store data
        // to edit, so the activity goes home and finishes, and the early return skips the setup
        // below that reads that data.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (dataEngine.mStoreAppCustomInfo == null) {
            // 離開並回首頁
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        // Resolved once here so every row bind can reuse the resourceId without looking up the
        // theme again.
        editTextBackgroundValue = new TypedValue();
        context.getTheme()
                .resolveAttribute(
                        android.R.attr.editTextBackground, editTextBackgroundValue,
                        true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The mode is passed as an ordinal under the key of the enum's class name. A missing
            // key gives 0 (WEEKLY), and an int outside the enum's range throws when used as the
            // array index.
            eOpMode = EOpMode.values()[bundle.getInt(EOpMode.class.getName(), 0)];
        }

        if (eOpMode == EOpMode.DATE) {
            strTitle = getString(R.string.smebiso_date_mode_title);
        } else {
            strTitle = getString(R.string.smebiso_title);
        }
        // Indexed by weekday number, 1 = Sunday to 7 = Saturday. Slot 0 is a filler so that
        // processWeeklyDay can use arWeekDays[day] directly.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        mShared = new SharedPreferencesSettings(context);
        // The inflated view is kept across view recreation, so initUI runs only once. On reuse it
        // is first detached from its old parent, which is assumed to be a FrameLayout, because a
        // view with a parent cannot be attached again.
        if (contentView == null) {
            contentView = inflater.inflate(
                    R.layout.storeapp_edit_bookinginfo_stepother, container, false);
            initUI();
        } else {
            if (contentView.getParent() != null)
                ((FrameLayout) contentView.getParent()).removeAllViews();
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
        // Clears the click guard in case it was left set, then builds the adapter on the first
        // resume. uploadData relies on that adapter existing.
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
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Prevent fast click
        synchronized (bRunningLastclick) {
            // The first click sets the flag and carries on. Any click seen while it is still true
            // returns at once.
            if (bRunningLastclick) {
                return;
            } else {
                bRunningLastclick = true;
            }
        }

        int id = v.getId();
        // The back item finishes the activity and the action button saves. The title is also
        // registered as a listener but matches neither id, so clicking it does nothing.
        if (id == R.id.nv_left_function) {
            context.finish();
        } else if (id == R.id.tv_btn) {
            uploadData();
        }
        // Prevent fast click
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void initUI() {
        RelativeLayout mNaviLayout = (RelativeLayout) contentView
                .findViewById(R.id.navigationbar);
        // bEnableNaviBar is set only at its declaration, so the bar is shown.
        if (bEnableNaviBar) {
            mNaviLayout.setVisibility(View.VISIBLE);
        } else {
            mNaviLayout.setVisibility(View.GONE);
        }

        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_title.setOnClickListener(this);
        nv_left_function = (TextView) contentView
                .findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);
        tv_btn = (TextView) contentView.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(this);
        // DATE mode edits in place, so the button reads as an edit. WEEKLY mode labels it as the
        // next step.
        if (eOpMode == EOpMode.DATE) {
            tv_btn.setText(getText(R.string.sb_edit_s));
        } else {
            tv_btn.setText(getText(R.string.smebiso_btnnext_title));
        }
        tv_statusbar = (TextView) contentView.findViewById(R.id.tv_statusbar);

        rv_openhours = (RecyclerView) contentView.findViewById(R.id.rv_openhours);
        layoutManager = new LinearLayoutManager(context);
        rv_openhours.setLayoutManager(layoutManager);

        // 可接受電話訂位時段
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The builder is empty, so start is 0 and the white ForegroundColorSpan covers the whole
        // hint string.
        int start = ssb.length();
        String strBuf = "請勾選 可接受電話訂位的時段";
        ssb.append(strBuf)
                .setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)),
                        start, start + strBuf.length(), 0);
        tv_statusbar.setText(ssb);
    }

    @Override
    public void refreshUI(EnumUICommand addr, Object obj) {
        refreshUI();
    }

    /**
     * 更新UI
     */
    private void refreshUI() {
        // Handler callbacks can arrive after the fragment is detached. Without this check, the
        // adapter setup would run with no activity to attach to.
        if (!isAdded()) {
            return;
        }

        // The adapter is created only once. Later refreshes keep it, so edits held in its own
        // filter copies are not thrown away. In WEEKLY mode its constructor also adds default
        // filters for missing days into the engine's appWorkdayFilter.
        if (mAdapter == null) {
            mAdapter = new OpenHoursRecyclerAdapter(dataEngine.mStoreAppCustomInfo.appWorkdayFilter);
            rv_openhours.setAdapter(mAdapter);
        }
    }

    private void uploadData() {
        // 取得edit 資料
        ArrayList<IWorkdayJudgement> alNewWeeklyWorkDayFilter = mAdapter.getWorkdayFilter().getAlWorkDayFilter();
        // The adapter holds clones of existing weekly filters, so edits made on screen are not yet
        // in the engine's list. This loop puts them back there.
        ArrayList<IWorkdayJudgement> alOldAppWorkDayFilter = dataEngine.mStoreAppCustomInfo.appWorkdayFilter.getAlWorkDayFilter();

        // For each weekday 1..7, target is the last WEEKLY filter for that day in the adapter, and
        // selectIdx is the last index of that day in the engine list. The engine entry is replaced
        // only when both exist. For example, with an engine list of [weekly day 2, a day filter,
        // weekly day 1], day 2 replaces index 0 and day 1 replaces index 2. In DATE mode the
        // adapter holds no WEEKLY filters, so nothing is replaced; its day filters are already the
        // engine's own objects.
        for (int day = 1; day <= 7; day++) {
            int selectIdx = -1;
            WDAppWeeklyFilter target = null;
            for (int didx = 0; didx < alNewWeeklyWorkDayFilter.size(); didx++) {
                IWorkdayJudgement judgement = alNewWeeklyWorkDayFilter.get(didx);
                if (judgement.getType() != EnumWorkDayFilterType.WEEKLY) {
                    continue;
                }
                WDAppWeeklyFilter filter = (WDAppWeeklyFilter) judgement;
                if (filter.getWeekDay() == day) {
                    target = filter;
                }
            }
            for (int i = 0; i < alOldAppWorkDayFilter.size(); i++) {
                IWorkdayJudgement judgement = alOldAppWorkDayFilter.get(i);
                if (judgement.getType() != EnumWorkDayFilterType.WEEKLY) {
                    continue;
                }
                WDAppWeeklyFilter filter = (WDAppWeeklyFilter) judgement;
                if (filter.getWeekDay() == day) {
                    selectIdx = i;
                }
            }
            if (target != null && selectIdx >= 0) {
                alOldAppWorkDayFilter.set(selectIdx, target);
            }
        }

        // The upsert call receives no hour list. The loop above is what puts the edited weekly
        // filters into the engine's mStoreAppCustomInfo before the call.
        StoreAppGeneralUserInfo mUserInfo = StoreAppUtils.getMyUserInfo(context);
        dataEngine.ProcessOinUpsertBookingHours(context, mUserInfo.strServerToken,
                new OinUpsertBookingHoursHandler(context));
    }

    /**
     * Runs on the main looper so it can touch dialogs and the activity. It maps msg.what, read as
     * an EnumProcessMessages ordinal, to the progress dialog, a success toast and exit, or an
     * error dialog.
     */
    private class OinUpsertBookingHoursHandler extends Handler {
        Activity context;

        public OinUpsertBookingHoursHandler(Activity context) {
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.what must be a valid ordinal of EnumProcessMessages, or the array lookup throws.
            EnumProcessMessages ec = EnumProcessMessages.values()[msg.what];
            switch (ec) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, true);
                    break;
                case LOAD_DONE: {
                    AmstUtils.CloseProgressDialog();
                    AmstUtils.showEricStyleToast(context,
                            context.getString(R.string.smebis2_upload_ok));
                    // Records in shared preferences that the store info needs reloading, since the
                    // hours on the server have just changed.
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO,
                            true);
                    // DATE mode was opened to edit in place, so it only closes this screen. WEEKLY
                    // mode goes back to the home activity.
                    if (eOpMode == EOpMode.DATE) {
                        context.finish();
                    } else {
                        // 離開並回首頁
                        AmstUtils.ForceReturnToHomeActivity(context);
                    }
                }
                break;
                case LOAD_FAILED:
                case NET_UNAVAILABLE: {
                    AmstUtils.CloseProgressDialog();
                    // Starts with the generic hint. If msg.obj is a String that
                    // EnumErrorCode.parse accepts, it is replaced by that error's localized text.
                    // Any exception from parsing keeps the generic hint.
                    String message = context.getResources().getString(R.string.recommend_popupwindow_hint2);
                    if (msg.obj instanceof String) {
                        String errCode = (String) msg.obj;
                        try {
                            EnumErrorCode err = EnumErrorCode.parse(errCode);
                            message = err.getLocalizedString(context);
                        } catch (Exception ignored) {
                        }
                    }
                    new StoreManagerSelectDialog(context, message,
                            context.getString(R.string.ok), false, null)
                            .show();
                }
                break;
                // Any other message just dismisses the progress dialog.
                default: // 其它訊息
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }

    /**
     * Lays out each day section's slots as consecutive rows, followed by one blank footer row.
     * mHeaderView is never assigned, so there is no header. For example, counts [2, 3] give item
     * rows 0..4, the footer at row 5, and getItemCount 6.
     */
    public class OpenHoursRecyclerAdapter extends RecyclerView.Adapter<OpenHoursRecyclerAdapter.OpenHoursViewHolder> {
        private static final int ITEM_VIEW_TYPE_ITEM = 0;
        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_FOOTER = 2;
        private ViewGroup mHeaderView = null;
        private ViewGroup mFooterView = null;
        /**
         * Cached total of alOpenHourItemCounts. It must be recomputed through reCalcTotalCells
         * whenever a count changes, or getItemCount and isFooter will disagree with the data.
         */
        private int iCount = 0; // sum of alOpenHourItemCounts
        private WorkdayFilter workdayFilter;
        // item count per day. EX Monday 2 items, Tuesday 3 items, then this equals to [2, 3]
        private ArrayList<Integer> alOpenHourItemCounts = new ArrayList<>();

        /**
         * The footer is a 200dp empty LinearLayout that leaves blank space below the last slot. A
         * negative pixel value is clamped to 0.
         */
        public OpenHoursRecyclerAdapter(WorkdayFilter filter) {
            // footer: 底部留白
            LinearLayout layout = new LinearLayout(context);
            int h = AmstUtils.dipToPixels(context, 200);
            if (h < 0) {
                h = 0;
            }
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, h);
            layout.setLayoutParams(lp);
            mFooterView = layout;

            // Each count added to alOpenHourItemCounts goes in together with its filter, so
            // section i of the counts matches entry i of workdayFilter. findGroup and
            // notifySectionAll depend on that match.
            workdayFilter = new WorkdayFilter();
            if (eOpMode == EOpMode.DATE) {
                // DATE mode keeps only WDAppDayFilter entries and adds the engine's own objects,
                // so edits change the engine data directly.
                for (IWorkdayJudgement judgement : filter.getAlWorkDayFilter()) {
                    if (!(judgement instanceof WDAppDayFilter)) {
                        continue;
                    }
                    alOpenHourItemCounts.add(judgement.getOpenHours().size());
                    workdayFilter.addFilter(judgement);
                }
            } else {
                // Days are added 2..7 and then 1, so the list runs Monday through Saturday with
                // Sunday last.
                processWeeklyDay(2, filter, arWeekDays[2]);
                processWeeklyDay(3, filter, arWeekDays[3]);
                processWeeklyDay(4, filter, arWeekDays[4]);
                processWeeklyDay(5, filter, arWeekDays[5]);
                processWeeklyDay(6, filter, arWeekDays[6]);
                processWeeklyDay(7, filter, arWeekDays[7]);
                processWeeklyDay(1, filter, arWeekDays[1]);
            }
            reCalcTotalCells();
        }

        public final WorkdayFilter getWorkdayFilter() {
            return workdayFilter;
        }

        @NonNull
        @Override
        public OpenHoursViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            ViewGroup view = null;
            if (type == ITEM_VIEW_TYPE_ITEM) {
                view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.sm_cell_storehourother, viewGroup, false);
            } else {
                view = mFooterView;
            }
            return new OpenHoursViewHolder(view);
        }

        @Override
        public void onBindViewHolder(
                @NonNull OpenHoursViewHolder vh
            , int position) {

            // The header and footer rows carry no slot data, so there is nothing to bind.
            if (isHeader(position)) {
                return;
            }

            if (isFooter(position)) {
                return;
            }

            IWorkdayJudgement judgement = null;
            boolean bIsOpen = true;
            ArrayList<StoreOpenHours> openHoursArrayList;
            StoreOpenHours openHours = null;
            // findIndex returns [section, slot within section], or -1 values for a position
            // outside every section.
            IntHolder indexHolder = findIndex(position);
            // 檢查是否為新增的章節
            if (indexHolder.arInteger[0] > -1) {
                judgement = workdayFilter.getAlWorkDayFilter().get(indexHolder.arInteger[0]);
                openHoursArrayList = judgement.getOpenHours();
                openHours = openHoursArrayList.get(indexHolder.arInteger[1]);
                vh.openhours = openHours;
                bIsOpen = judgement.getIsOpen();

                if (bIsOpen) {
                    // A closed day shows the closed label instead of the day name.
                    vh.tv_cell0.setText(judgement.getDisplayName());
                } else {
                    vh.tv_cell0.setText(getString(R.string.smebis3_closed));
                }
                // Only a section's first row shows the label. Later rows use INVISIBLE rather than
                // GONE, so they keep the label's width and the time columns stay aligned.
                if (indexHolder.arInteger[1] > 0) {
                    vh.tv_cell0.setVisibility(View.INVISIBLE);
                } else {
                    vh.tv_cell0.setVisibility(View.VISIBLE);
                }
                // 營業時間
                SimpleDateFormat sdf_Time = new SimpleDateFormat("HH:mm");
                if (dataEngine.mStoreAppCustomInfo.timeZone != null) {
                    sdf_Time.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
                }
                String strBuf = null;
                // If formatting throws, strBuf keeps its previous value. For the start time that
                // value is null.
                try {
                    strBuf = sdf_Time.format(openHours.getStartTime().getTime());
                } catch (IllegalArgumentException ignored) {
                }
                vh.tv_cell1.setText(strBuf);
                try {
                    strBuf = sdf_Time.format(openHours.getEndTime().getTime());
                } catch (IllegalArgumentException ignored) {
                }
                vh.tv_cell2.setText(strBuf);
                // 防止overlap
                int idx = indexHolder.arInteger[1];
                int idxPrev = idx - 1;
                int idxNext = idx + 1;
                if (indexHolder.arInteger[1] > 0) {
                    StoreOpenHours previousOpenHours = openHoursArrayList.get(idxPrev);
                    StoreOpenHours nextOpenHours = null;
                    if (idxNext < openHoursArrayList.size()) {
                        nextOpenHours = openHoursArrayList.get(idxNext);
                    }
                    if (previousOpenHours.getRunningMilliSeconds() > 300000 &&
                            (nextOpenHours != null && nextOpenHours.getRunningMilliSeconds() > 300000) &&
                            (openHours.getRunningMilliSeconds() > 900000 || previousOpenHours.getRunningMilliSeconds() > 900000)) {
                        // The theme's edit-text background shows that the cell can be tapped. The
                        // listener is created for this row's slot index.
                        vh.tv_cell1.setBackgroundResource(editTextBackgroundValue.resourceId);
                        vh.tv_cell1.setOnClickListener(new EditTimeOnClickListener(1,
                                indexHolder.arInteger[1], judgement));
                    } else {
                        vh.tv_cell1.setBackground(null);
                        vh.tv_cell1.setOnClickListener(null);
                    }
                    if (previousOpenHours.getRunningMilliSeconds() > 300000 &&
                            (nextOpenHours != null && nextOpenHours.getRunningMilliSeconds() > 300000) &&
                            (openHours.getRunningMilliSeconds() > 900000 || (nextOpenHours != null && nextOpenHours.getRunningMilliSeconds() > 900000))) {
                        vh.tv_cell2.setBackgroundResource(editTextBackgroundValue.resourceId);
                        vh.tv_cell2.setOnClickListener(new EditTimeOnClickListener(2,
                                indexHolder.arInteger[1], judgement));
                    } else {
                        vh.tv_cell2.setBackground(null);
                        vh.tv_cell2.setOnClickListener(null);
                    }
                } else {
                    vh.tv_cell1.setBackground(null);
                    vh.tv_cell1.setOnClickListener(null);
                    vh.tv_cell2.setBackground(null);
                    vh.tv_cell2.setOnClickListener(null);
                }
                // A new listener is attached on every bind so it writes to this row's slot.
                // Because it is attached before the setChecked call below, that call writes the
                // same YES or NO back to the slot it came from.
                vh.cb_cell3.setOnCheckedChangeListener(new StoreOpenOnCheckedChangeListener(vh, bIsOpen));
                // On a closed day every slot is forced to NO and its checkbox is disabled, so the
                // slot cannot be marked bookable.
                if (!bIsOpen) {
                    vh.openhours.setIsOpen(EnumYesNo.NO);
                }
                vh.cb_cell3.setEnabled(bIsOpen);

            } else {
                vh.tv_cell0.setText("");
                vh.tv_cell1.setText("");
                vh.tv_cell2.setText("");
                vh.iv_cell4.setImageDrawable(null);
            }

            // A slot with display type 1 is drawn in bold main color. Otherwise open days use
            // plain black and closed days use light gray.
            if (vh.openhours.getDisplayType() == 1) {
                // 粗體主色字
                vh.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                vh.tv_cell1.setTypeface(Typeface.DEFAULT_BOLD);
                vh.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                vh.tv_cell2.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (bIsOpen) {
                // 平日
                vh.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.black));
                vh.tv_cell1.setTypeface(Typeface.DEFAULT);
                vh.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.black));
                vh.tv_cell2.setTypeface(Typeface.DEFAULT);
            } else {
                // 通用休假 -> 灰色字
                vh.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                vh.tv_cell1.setTypeface(Typeface.DEFAULT);
                vh.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                vh.tv_cell2.setTypeface(Typeface.DEFAULT);
            }
            // The checkbox shows the slot's own open flag. A null slot shows as unchecked.
            if (vh.openhours != null && vh.openhours.getIsOpen() == EnumYesNo.YES) {
                vh.cb_cell3.setChecked(true);
            } else {
                vh.cb_cell3.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            // The total counts a header and the footer when their views exist, plus every slot
            // row.
            int totalCnt = 0;
            if (mHeaderView != null)
                totalCnt++;
            if (mFooterView != null) {
                totalCnt++;
            }
            totalCnt += iCount;
            return totalCnt;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return ITEM_VIEW_TYPE_HEADER;
            }
            if (isFooter(position)) {
                return ITEM_VIEW_TYPE_FOOTER;
            } else {
                return ITEM_VIEW_TYPE_ITEM;
            }
        }

        private boolean isHeader(int position) {
            return mHeaderView != null && position == 0;
        }

        private boolean isFooter(int position) {
            // The footer is the last row, so its position depends on getItemCount and therefore on
            // iCount being current.
            return mFooterView != null && position == (getItemCount() - 1);
        }

        private void reCalcTotalCells() {
            iCount = 0;
            for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                iCount += alOpenHourItemCounts.get(i);
            }
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "reCalcTotalCells(), iCount=" + iCount);
            }
        }

        /**
         * Walks the sections, keeping iCount as the first row of the section being checked. When
         * position falls inside section i, it steps through that section's slots until iCount
         * reaches position. For example, with counts [2, 3] and position 3, section 0 moves iCount
         * to 2, then section 1 matches at j = 1, giving [1, 1]. Position 5 (the footer) lies in no
         * section and gives [-1, -1].
         */
        private IntHolder findIndex(int position) {
            IntHolder result = new IntHolder();
            int iCount = 0;
            int iGroup = -1;
            int iIndex = -1;
            for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                if (iCount <= position
                        && position < (iCount + alOpenHourItemCounts.get(i))) {
                    for (int j = 0; j < alOpenHourItemCounts.get(i); j++) {
                        if (position == iCount) {
                            iGroup = i;
                            iIndex = j;
                            break;
                        }
                        iCount++;
                    }
                    iGroup = i;
                } else
                    iCount += alOpenHourItemCounts.get(i);
                if (iIndex > -1) {
                    break;
                }
            }
            result.arInteger[0] = iGroup;
            result.arInteger[1] = iIndex;
            return result;
        }

        private int findGroup(IWorkdayJudgement judgement) {
            // The list index of the filter is also its section index, because counts and filters
            // are added together.
            return workdayFilter.getAlWorkDayFilter().indexOf(judgement);
        }

        /**
         * Returns the row of a slot: the sizes of all earlier sections plus its index within its
         * own section. For example, with sections of sizes [2, 3], slot 1 of section 1 is row 2 +
         * 1 = 3. A slot found in no section gives 0.
         */
        private int findPosition(StoreOpenHours openHours) {
            int oldIdx = -1;
            ArrayList<IWorkdayJudgement> alWorkdayFilter = workdayFilter.getAlWorkDayFilter();
            int common = 0;
            for (int i = 0; i < alWorkdayFilter.size(); i++) {
                IWorkdayJudgement judgement = alWorkdayFilter.get(i);
                ArrayList<StoreOpenHours> list = judgement.getOpenHours();
                oldIdx = list.indexOf(openHours);
                if (oldIdx > -1) {
                    common += oldIdx;
                    break;
                }
                common += list.size();
            }
            if (oldIdx == -1) {
                return 0;
            }
            return common;
        }

        /**
         * Adds one section for every WEEKLY filter in the engine list whose weekday equals day. It
         * sets the display name on the engine's filter and adds a clone to the adapter. An empty
         * filter is first given two default slots: 11:00 running 179 min (10,740,000 ms) and 17:00
         * running 299 min (17,940,000 ms). These defaults are added to the engine's own list
         * before cloning.
         */
        private void processWeeklyDay(int day, WorkdayFilter weeklyFilter, String strDisplayName) {
            ArrayList<IWorkdayJudgement> mInWeeklyWorkDayFilter = weeklyFilter.getAlWorkDayFilter();
            // Default slots are built in the store's time zone when one is set, otherwise in the
            // device time zone.
            TimeZone timeZone = TimeZone.getDefault();
            if (dataEngine.mStoreAppCustomInfo.timeZone != null) {
                timeZone = dataEngine.mStoreAppCustomInfo.timeZone;
            }
            boolean bExist = false;
            for (int i = 0; i < mInWeeklyWorkDayFilter.size(); i++) {
                IWorkdayJudgement judgement = mInWeeklyWorkDayFilter.get(i);
                if (judgement.getType() != EnumWorkDayFilterType.WEEKLY) {
                    continue;
                }
                WDAppWeeklyFilter filter = (WDAppWeeklyFilter) judgement;
                if (filter.getWeekDay() == day) {
                    filter.setDisplayName(strDisplayName);
                    if (judgement.getOpenHours().size() == 0) {
                        int duration = (int) TimeUnit.MINUTES.toMillis(179);
                        Calendar startTime = StoreAppUtils.getCalendarFromStr("11:00", timeZone);
                        judgement.getOpenHours().add(new StoreOpenHours(startTime, duration, EnumYesNo.YES));
                        duration = (int) TimeUnit.MINUTES.toMillis(299);
                        startTime = StoreAppUtils.getCalendarFromStr("17:00", timeZone);
                        judgement.getOpenHours().add(new StoreOpenHours(startTime, duration, EnumYesNo.YES));
                    }
                    alOpenHourItemCounts.add(judgement.getOpenHours().size());
                    WDAppWeeklyFilter newFilter = filter.clone();
                    workdayFilter.addFilter(newFilter);
                    bExist = true;
                }
            }
            // When the day has no weekly filter, one is built with the same two default slots. The
            // same object is added to both the adapter and the engine list, so edits reach the
            // engine directly and uploadData later replaces it with itself.
            if (!bExist) {
                ArrayList<StoreOpenHours> openHoursArrayList = new ArrayList<StoreOpenHours>();
                int duration = (int) TimeUnit.MINUTES.toMillis(179);
                Calendar startTime = StoreAppUtils.getCalendarFromStr("11:00", timeZone);
                openHoursArrayList.add(new StoreOpenHours(startTime, duration, EnumYesNo.YES));
                duration = (int) TimeUnit.MINUTES.toMillis(299);
                startTime = StoreAppUtils.getCalendarFromStr("17:00", timeZone);
                openHoursArrayList.add(new StoreOpenHours(startTime, duration, EnumYesNo.YES));
                // 沒有資料時建立預設時段
                alOpenHourItemCounts.add(openHoursArrayList.size());
                WDAppWeeklyFilter filter = new WDAppWeeklyFilter(day, timeZone, openHoursArrayList, strDisplayName);
                // Starting limits for a newly made day: period 120 minutes, at most 10 orders and
                // 10 people, and both duration fields 0.
                filter.iStandardDurationMinutes = 0;
                filter.iBoxDurationMinutes = 0;
                filter.iPeriodMinutes = 120;
                filter.iMaxOrder = 10;
                filter.iMaxPeople = 10;
                workdayFilter.addFilter(filter);
                weeklyFilter.addFilter(filter);
            }
        }

        /**
         * Finds the first row of the section by adding up the counts of earlier sections, then
         * notifies each row of that section. For example, with counts [2, 3], group 1 refreshes
         * rows 2, 3 and 4. A negative group does nothing.
         */
        private void notifySectionAll(int group) {
            if (group > -1) {
                int iNeed2UpdateNum = 0;
                for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                    if (group == i) {
                        for (int j = 0; j < alOpenHourItemCounts.get(i); j++) {
                            notifyItemChanged(iNeed2UpdateNum + j);
                        }
                    } else {
                        iNeed2UpdateNum += alOpenHourItemCounts.get(i);
                    }
                }
            }
        }

        private void notifyAdd(int position) {
            // The counts and iCount must already include the new row when this is called.
            notifyItemInserted(position);
        }

        private void notifyRemove(int position) {
            // The counts and iCount must already exclude the removed row when this is called.
            notifyItemRemoved(position);
        }

        /**
         * Holds the row's views plus openhours, the slot bound to the row, which the checkbox
         * listener writes to.
         */
        public class OpenHoursViewHolder extends RecyclerView.ViewHolder {
            public FrameLayout fl_cell0;
            public TextView tv_cell0;
            public TextView tv_cell1;
            public TextView tv_cell2;
            public CheckBox cb_cell3;
            public FrameLayout fl_cell4;
            public ImageView iv_cell4;
            public StoreOpenHours openhours;

            public OpenHoursViewHolder(@NonNull ViewGroup view) {
                super(view);
                fl_cell0 = (FrameLayout) view.findViewById(R.id.fl_cell0);
                tv_cell0 = (TextView) view.findViewById(R.id.tv_cell0);
                tv_cell1 = (TextView) view.findViewById(R.id.tv_cell1);
                tv_cell2 = (TextView) view.findViewById(R.id.tv_cell2);
                cb_cell3 = (CheckBox) view.findViewById(R.id.cb_cell3);
                fl_cell4 = (FrameLayout) view.findViewById(R.id.fl_cell4);
                iv_cell4 = (ImageView) view.findViewById(R.id.iv_cell4);
            }
        }

        /**
         * Writes the checkbox state into the row's current slot as YES or NO. The isOpen passed in
         * is stored but not read.
         */
        private class StoreOpenOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
            OpenHoursViewHolder holder;
            boolean isOpen;

            public StoreOpenOnCheckedChangeListener(OpenHoursViewHolder holder, boolean isOpen) {
                this.holder = holder;
                this.isOpen = isOpen;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder.openhours.setIsOpen(isChecked ? EnumYesNo.YES : EnumYesNo.NO);
            }
        }

        /**
         * Flips a whole day between open and closed, then rebinds that section's rows so labels,
         * colors and checkboxes follow.
         */
        private class EnableSwitchOnClickListener implements View.OnClickListener {

            private IWorkdayJudgement workday;

            public EnableSwitchOnClickListener(IWorkdayJudgement workday) {
                this.workday = workday;
            }

            @Override
            public void onClick(View view) {
                this.workday.setIsOpen(!this.workday.getIsOpen());
                int iNeed2UpdateNum = findGroup(this.workday);
                if (iNeed2UpdateNum > -1) {
                    notifySectionAll(iNeed2UpdateNum);
                }
            }
        }

        /**
         * The first slot of a day acts as the add action and any later slot as its own remove
         * action. The slot is found by equality in the day's list, and its row by findPosition,
         * before the list changes.
         */
        private class AddRemoveOnClickListener implements View.OnClickListener {

            private IWorkdayJudgement workday;
            private StoreOpenHours openHour;

            public AddRemoveOnClickListener(IWorkdayJudgement workday, StoreOpenHours openHour) {
                this.workday = workday;
                this.openHour = openHour;
            }

            @Override
            public void onClick(View view) {
                ArrayList<StoreOpenHours> alOpenHours = this.workday.getOpenHours();
                int index = alOpenHours.indexOf(this.openHour);
                int group = findGroup(this.workday);
                int position = findPosition(this.openHour);
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "position=" + position + ", group= " + group + ", index=" + index);
                }

                if (index > -1) {
                    // Removing a later slot updates its section count and the total before
                    // notifyRemove, so the adapter's size matches what RecyclerView expects.
                    if (index > 0) {
                        alOpenHours.remove(index);
                        alOpenHourItemCounts.set(group, alOpenHours.size());
                        reCalcTotalCells();
                        notifyRemove(position);
                    } else {
                        // Adding is refused once the section holds OPENHOURSLIMIT slots. The new
                        // slot starts after the last slot's end: plus iStoreHourListStep when that
                        // minute is a multiple of 5, otherwise plus 1. For example, an end of
                        // 21:59 gives 22:00 and an end of 21:45 gives 22:00.
                        if (alOpenHourItemCounts.get(group) < OPENHOURSLIMIT) {
                            StoreOpenHours lastStoreHours = alOpenHours.get(alOpenHours.size() - 1);

                            StoreOpenHours openHours = null;
                            Calendar tmpCalendar = (Calendar) lastStoreHours.getEndTime().clone();
                            if (tmpCalendar.get(Calendar.MINUTE) % 5 == 0) {
                                tmpCalendar.add(Calendar.MINUTE, iStoreHourListStep);
                            } else {
                                tmpCalendar.add(Calendar.MINUTE, 1);
                            }
                            Calendar cLimit = StoreAppUtils.getCalendarFromStr("23:30",
                                    lastStoreHours.getStartTime().getTimeZone());
                            // A start later than 23:30 in the slot's time zone is rejected by
                            // returning early, before any list, count or notify change.
                            if (tmpCalendar.after(cLimit)) {
                                return;
                            }
                            openHours = new StoreOpenHours(tmpCalendar, NEWSTOREHOURENDDURATIONMILL, EnumYesNo.YES);

                            // The new slot inherits the last slot's booking limits.
                            openHours.setMaxPeople(lastStoreHours.getMaxPeople());
                            openHours.setMaxOrder(lastStoreHours.getMaxOrder());

                            alOpenHours.add(openHours);
                            alOpenHourItemCounts.set(group, alOpenHours.size());

                            // 計算Position位置
                            int iNeed2UpdateNum = 0;
                            for (int i = 0; i < alOpenHourItemCounts.size(); i++) {
                                if (i <= group) {
                                    iNeed2UpdateNum += alOpenHourItemCounts.get(i);
                                }
                            }
                            reCalcTotalCells();
                            notifyAdd(iNeed2UpdateNum - 1);
                        }
                    }
                    // Rebinds the whole section after an add or remove, so each row's edit
                    // eligibility, which depends on its neighbours, is worked out again.
                    notifySectionAll(group);
                }
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "alOpenHourItemCounts= " + alOpenHourItemCounts.toString());
                }
            }
        }

        /**
         * type 1 edits a slot's start, type 2 its end, and any other value opens a 0..30 picker
         * for the booking limit. The slot is captured by index when the row is bound.
         */
        private class EditTimeOnClickListener implements View.OnClickListener {

            private int type;
            private int index;
            private IWorkdayJudgement workday;
            private StoreOpenHours openHours;

            public EditTimeOnClickListener(int type, int index, IWorkdayJudgement workday) {
                this.type = type;
                this.index = index;
                this.workday = workday;
                this.openHours = workday.getOpenHours().get(index);
            }

            @Override
            public void onClick(View v) {
                SMTimePicker timePicker = new SMTimePicker();
                switch (type) {
                    default: // 配速
                    {
                        String[] tmpString = {
                                this.workday.getDisplayName() + " " +
                                        getString(R.string.smebis3_duration) +
                                        String.valueOf(index + 1) + " " +
                                        getString(R.string.smebis3_list_title3_long)
                        };
                        timePicker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), tmpString));
                        // The picker offers 0 to 30 in steps of 1. EditTimeOuterHandler's default
                        // branch stores the chosen number as both max orders and max people.
                        timePicker.setData(0, 30, 1);
                        timePicker.show(context.getSupportFragmentManager(), "timePicker");
                    }
                    break;
                    case 1: // 開始時間
                    {
                        // The earliest start is the previous slot's start moved on by
                        // iStoreHourListStep, or by 1 minute when its minute is not a multiple of
                        // 5; the first slot starts at 00:00. For example, a previous start of
                        // 11:00 gives 11:15.
                        if (index > -1) {
                            Calendar startTime = null;
                            Calendar endTime = (Calendar) openHours.getEndTime().clone();
                            if (index > 0) {
                                startTime = (Calendar) workday.getOpenHours().get(index - 1).getStartTime().clone();
                                if (startTime.get(Calendar.MINUTE) % 5 == 0) {
                                    startTime.add(Calendar.MINUTE, iStoreHourListStep);
                                } else {
                                    startTime.add(Calendar.MINUTE, 1);
                                }
                            } else {
                                startTime = StoreAppUtils.getCalendarFromStr("00:00", endTime.getTimeZone());
                            }
                            // The latest start is this slot's end rounded down to a step multiple,
                            // or one full step earlier when it is already on one. For example,
                            // 13:59 (59 % 15 = 14) gives 13:45, and 14:00 also gives 13:45. If
                            // that falls before the earliest start, it is clamped up to it.
                            int remainder = endTime.get(Calendar.MINUTE) % iStoreHourListStep;
                            if (remainder == 0) {
                                endTime.add(Calendar.MINUTE, -iStoreHourListStep);
                            } else {
                                endTime.add(Calendar.MINUTE, -remainder);
                            }
                            if (endTime.before(startTime)) {
                                endTime.setTimeInMillis(startTime.getTimeInMillis());
                            }
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "start=" + StoreAppUtils.getDateTimeStringDash(startTime) + ", end=" + StoreAppUtils.getDateTimeStringDash(endTime));
                            }
                            // The chosen start is applied to this slot, and the previous slot's
                            // end is moved to just before it.
                            timePicker.setOuterHandler(new EditTimeOuterHandler(openHours, workday.getOpenHours().get(index - 1)));
                            String[] tmpString = {
                                    this.workday.getDisplayName() + " " +
                                            getString(R.string.smebis3_duration) +
                                            String.valueOf(index + 1) + " " +
                                            getString(R.string.smebis3_list_title1)
                            };
                            timePicker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title),
                                    tmpString));
                            timePicker.setData(this.type, startTime, endTime, iStoreHourListStep);
                            timePicker.show(context.getSupportFragmentManager(), "timePicker");
                        }
                    }
                    break;
                    case 2: // 結束時間
                    {
                        if (index > -1) {
                            Calendar startTime = (Calendar) openHours.getStartTime().clone();
                            Calendar endTime = null;
                            // The latest end is 23:59 for a section's last slot. Otherwise it is
                            // the next slot's end minus iStoreHourListStep, so the next slot keeps
                            // at least a step of running time.
                            if (index == (workday.getOpenHours().size() - 1)) {
                                endTime = StoreAppUtils.getCalendarFromStr("23:59", startTime.getTimeZone());
                            } else {
                                endTime = (Calendar) workday.getOpenHours().get(index + 1).getEndTime().clone();
                                endTime.add(Calendar.MINUTE, -iStoreHourListStep);
                            }
                            // The earliest end is this slot's start plus 14 minutes when its
                            // minute is a multiple of 5, otherwise plus 15. For example, 17:00
                            // gives 17:14.
                            if (startTime.get(Calendar.MINUTE) % 5 == 0) {
                                startTime.add(Calendar.MINUTE, iStoreHourListStep - 1);
                            } else {
                                startTime.add(Calendar.MINUTE, iStoreHourListStep);
                            }
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "start=" + StoreAppUtils.getDateTimeStringDash(startTime) + ", end=" + StoreAppUtils.getDateTimeStringDash(endTime));
                            }

                            // The chosen end is applied to this slot, and the next slot's start is
                            // moved to just after it.
                            timePicker.setOuterHandler(new EditTimeOuterHandler(openHours, workday.getOpenHours().get(index + 1)));
                            String[] tmpString = {
                                    this.workday.getDisplayName() + " " +
                                            getString(R.string.smebis3_duration) +
                                            String.valueOf(index + 1) + " " +
                                            getString(R.string.smebis3_list_title2)
                            };
                            timePicker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title),
                                    tmpString));
                            timePicker.setData(this.type, startTime, endTime, iStoreHourListStep);
                            timePicker.show(context.getSupportFragmentManager(), "timePicker");
                        }
                    }
                    break;
                }

            }
        }

        /**
         * Receives the picker's choice as a String in msg.obj, with msg.what carrying the edit
         * type. It changes the edited slot and its neighbour, then refreshes both rows. Messages
         * without a String obj are ignored.
         */
        private class EditTimeOuterHandler extends Handler {
            StoreOpenHours openHours;
            StoreOpenHours openHoursToUpdate;

            public EditTimeOuterHandler(StoreOpenHours curHours, StoreOpenHours updateHours) {
                super(Looper.getMainLooper());
                openHours = curHours;
                openHoursToUpdate = updateHours;
            }

            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.obj instanceof String) {
                    Calendar tmpCalendar = null;
                    switch (msg.what) {
                        default: // 配速
                        {
                            // The picked value must parse as an int, or Integer.valueOf throws.
                            int iValue = Integer.valueOf((String) msg.obj);
                            openHours.setMaxOrder(iValue);
                            openHours.setMaxPeople(iValue);
                        }
                        break;
                        case 1: // 開始時間
                        {
                            // The time string is read in the edited slot's time zone. The same
                            // Calendar is set as the start and is then moved back one minute
                            // before it is passed as the previous slot's end. For example, picking
                            // 14:00 passes 13:59 as that end.
                            tmpCalendar = StoreAppUtils
                                    .getCalendarFromStr((String) msg.obj,
                                            openHours.getStartTime().getTimeZone());
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "time set=" + tmpCalendar.toString());
                            }
                            openHours.setStartTime(tmpCalendar);
                            tmpCalendar.add(Calendar.MINUTE, -1);
                            openHoursToUpdate.setEndTime(tmpCalendar);
                        }
                        break;
                        case 2: // 結束時間
                        {
                            // Here the same Calendar is set as the end and is then moved forward
                            // one minute before it is passed as the next slot's start. For
                            // example, picking 15:29 passes 15:30 as that start.
                            tmpCalendar = StoreAppUtils
                                    .getCalendarFromStr((String) msg.obj,
                                            openHours.getStartTime().getTimeZone());
                            if (BuildConfigWrapper.inDebug()) {
                                Log.d(TAG, "time set=" + tmpCalendar.toString());
                            }
                            openHours.setEndTime(tmpCalendar);
                            tmpCalendar.add(Calendar.MINUTE, 1);
                            openHoursToUpdate.setStartTime(tmpCalendar);
                        }
                        break;
                    }
                    // Each changed slot's row is found again by content, so both the edited row
                    // and its neighbour redraw with the new times.
                    int position = findPosition(openHours);
                    notifyItemChanged(position);
                    position = findPosition(openHoursToUpdate);
                    notifyItemChanged(position);
                }
            }
        }
    }


}
