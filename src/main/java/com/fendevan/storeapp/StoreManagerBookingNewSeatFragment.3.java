package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.SeatExpandableListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.handlers.TableListExpandableListViewScrollHandler;
import com.fendevan.storeapp.view.InterceptTouchEXLV;
import java.util.HashSet;
import java.util.Map;

public class StoreManagerBookingNewSeatFragment
        extends Fragment
        implements Refreshable, View.OnClickListener
{
    //client variable
    private static final String TAG;
    private Activity context;
    private InterceptTouchEXLV exlv;
    private DrawerLayout mDrawerLayout;

    //seat management variable
    private StoreAppSeatManagement storeAppSeatManagement;
    private SeatExpandableListAdapter seatExpandableListAdapter;
    private View.OnClickListener sectionTitleOnClickListener;
    private View vRequestFooter;
    private CheckBox cb_request;
    private View vTableSolutionSelectFooter;
    private TableSolutionSortingByTime tableSolutionSortingByTime;
    private View vStandbySlideFooter;
    TextView tv_leftbtn;
    TextView tv_rightbtn;
    private MotionLayout ml_standby;
    private FrameLayout fl_normalstandby;

    //business variable
    private EOpMode eOpMode = EOpMode.NORMAL;
    private StoreAppBookingModel sabm = null;
    private boolean isNewAssignTable = false;
    private boolean bScrolltoSuggestTable = false;
    private TableListExpandableListViewScrollHandler tableListExpandableListViewScrollHandler = null;
    private boolean bScheduleMode = false;
    private ToNormalStandbyHandler toNormalStandbyHandler = new ToNormalStandbyHandler();

    //last tables shown, keyed by display mode
    private IndexLinkedHashMap<String, HashSet<StoreAppSeatInfo>> ilhmLastTableShown = new IndexLinkedHashMap<>();

    public enum EOpMode
    {
        NORMAL,

        NEWBOOKING,

        WALKIN,

        UPDATEORDER,
    }

    private DisplayModeParams displayModeParams = new DisplayModeParams();

    //UI component
    private View sm_walkin_drawer;
    private int iTableSolutionIndex = 0;

    private int iDebugModeTriggerCounter = 0;

    private boolean isFirstTimeForceCalcOverChosen = true;

    private boolean isForceExlvExpandAll = true;

    /**
     * Rebuilds or refreshes the seat list. On the first call it creates the adapter, footers and
     * listeners; later calls only push the current display mode flags into the existing adapter.
     * It then expands groups once, scrolls to a suggested table if requested, sets the drawer lock
     * and updates the solution buttons.
     */
    private void showSeats()
    {
        // Ten or more debug triggers switch the standby area from the plain frame to the swipeable
        // MotionLayout.
        if (iDebugModeTriggerCounter >= 10)
        {
            fl_normalstandby.setVisibility(View.GONE);
            ml_standby.setVisibility(View.VISIBLE);
        }
        else
        {
            fl_normalstandby.setVisibility(View.VISIBLE);
            ml_standby.setVisibility(View.GONE);
        }

        vTableSolutionSelectFooter.setVisibility(View.GONE);

        // Footers and the adapter are set up only once, while the adapter is still null; adding
        // them again on later refreshes would stack duplicate footers.
        if (seatExpandableListAdapter == null)
        {
            sectionTitleOnClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        SeatExpandableListAdapter.GroupCellHolder groupCellHolder = ((SeatExpandableListAdapter.GroupCellHolder) view.getTag(R.integer.Int_0));

                        groupCellHolder.isExpanded = !groupCellHolder.isExpanded;

                        if (groupCellHolder.isExpanded)
                            exlv.expandGroup(groupCellHolder.position);
                        else
                            exlv.collapseGroup(groupCellHolder.position);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // The request checkbox footer is offered only outside NORMAL mode, for orders not from
            // walk-in or standby, and whose state is Requested or Reserved, the two states the
            // checkbox toggles between.
            if ( eOpMode != EOpMode.NORMAL && sabm.getOrderFrom() != EnumOrderFrom.Walkin && sabm.getOrderFrom() != EnumOrderFrom.Standby
                    && (sabm.getOrderState() == OrderState.Requested || sabm.getOrderState() == OrderState.Reserved) )
            {

                exlv.addFooterView(vRequestFooter);

                vRequestFooter.setVisibility(View.VISIBLE);

                vRequestFooter.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A tap anywhere on the footer toggles the checkbox, but only while it is
                        // enabled.
                        if ( cb_request.isEnabled() )
                            cb_request.setChecked( !cb_request.isChecked() );
                    }
                });

                // The initial check state is set before the listener is attached, so this does not
                // trigger a state change or JudgeNextBtnShow.
                cb_request.setChecked(sabm.getOrderState() == OrderState.Requested);
                cb_request.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                    {
                        if (b)
                        {
                            if (sabm.getOrderState() != OrderState.Requested)
                                sabm.setOrderState(OrderState.Requested);
                        }
                        else
                        {
                            if (sabm.getOrderState() != OrderState.Reserved)
                                sabm.setOrderState(OrderState.Reserved);
                        }

                        JudgeNextBtnShow();
                    }
                });

            }
            else
            {
                vRequestFooter.setVisibility(View.GONE);
            }

            // Added in every case but hidden at the start of each call; it is shown again below
            // only when there are several table solutions.
            exlv.addFooterView(vTableSolutionSelectFooter);

            //generate standByModel here
            if ((sabm.isNewOrder() && sabm.getOrderFrom() == EnumOrderFrom.Walkin) || (!sabm.isNewOrder() && eOpMode == EOpMode.NORMAL))
            {
                //footer assign for standby mode hint text
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.clear();

                TextView tvDesc = (TextView)vStandbySlideFooter.findViewById(R.id.ml_tv_standby_desc);

                //first line
                builder.append("按住");
                int start = builder.length();
                // start += 3 moves the span end past the three characters just appended, so only
                // that phrase is coloured; the span length must match the appended text.
                builder.append("向左滑").setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.yellow)), start, start += 3, 0);
                builder.append("\n").append("將以");
                int start2 = builder.length();
                // Same pattern as above with four characters; the span covers exactly the appended
                // phrase.
                builder.append("估時配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.yellow)), start2, start2 += 4, 0);
                builder.append("開單");

                tvDesc.setText(builder);

                /**尾部用于滑动固有模式*/
                exlv.addFooterView(vStandbySlideFooter);
                LinearLayout footerView = new LinearLayout(context);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // Blank spacer a quarter of the screen high, not selectable, so the last real rows
                // can scroll clear of the bottom; the other branch uses a third.
                int height = dm.heightPixels / 4;
                footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                exlv.addFooterView(footerView, null, false);

                if(ml_standby != null) {
                    ml_standby.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //switch to normal mode
                            toNormalStandbyHandler.sendEmptyMessage(0);
                            return false;
                        }
                    });

                    ml_standby.setTransitionListener(new MotionLayout.TransitionListener() {
                        // Guards openRightDrawer so one swipe opens the drawer at most once, even
                        // though onTransitionChange fires many times past 0.7 and
                        // onTransitionCompleted may follow.
                        private boolean isOpenDrawerSent = false;

                        @Override
                        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

                            //重置手勢狀態
                            isOpenDrawerSent = false;
                        }

                        @Override
                        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                            //past 70% progress open the drawer once, then reset the slide after 100ms
                            if(progress > 0.7){
                                if(!isOpenDrawerSent){
                                    openRightDrawer();
                                    isOpenDrawerSent = true;
                                }
                                // A fresh handler is created per progress callback above 0.7, so
                                // several delayed resets can be queued while dragging; each one
                                // calls setProgress(0) when it runs.
                                new ResetSlideHandler().sendEmptyMessageDelayed(0,100);
                            }else{
                                isOpenDrawerSent = false;
                            }
                        }

                        @Override
                        public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                            if (BuildConfigWrapper.inDebug())
                                Log.d(TAG, "onTransitionCompleted. currentId="+currentId);
                            // If the drag finished without crossing 0.7 in onTransitionChange, the
                            // drawer is opened here instead; the flag keeps it from opening twice.
                            if (currentId == R.id.standby_swipe_transition_end){
                                //手勢執行確認到位
                                if(!isOpenDrawerSent){
                                    openRightDrawer();
                                    isOpenDrawerSent = true;
                                }
                                new ResetSlideHandler().sendEmptyMessageDelayed(0,200);
                            }else if(currentId == R.id.standby_swipe_transition_start){
                                //準備回復初狀態
                                isOpenDrawerSent = false;
                            }
                        }

                        @Override
                        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
                            if (BuildConfigWrapper.inDebug())
                                Log.d(TAG, "onTransitionTrigger. triggerId="+triggerId);
                        }
                    });
                    }
            }
            else
            {
                LinearLayout emptyLayout = new LinearLayout(context);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int height = dm.heightPixels / 3;
                emptyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                exlv.addFooterView(emptyLayout, null, false);
            }

            // Adapter first-time flag: a standby order being newly assigned a table, or a new
            // walk-in order.
            boolean isFirstTime = this.sabm.getOrderFrom() == EnumOrderFrom.Standby && isNewAssignTable || this.sabm.isNewOrder() && this.sabm.getOrderFrom() == EnumOrderFrom.Walkin;

            seatExpandableListAdapter = new SeatExpandableListAdapter(context, storeAppSeatManagement,
                    displayModeParams.bNotShowBookedSeats, displayModeParams.bNotShowAcceptedSeats, displayModeParams.bWarningMode,
                    false, false, isFirstTime, this.sabm.getOrderId(),
                    null, null, sectionTitleOnClickListener, displayModeParams.bScheduleMode, displayModeParams.bDisplayBookingWithScheduleMode, null, displayModeParams.iNextOrderGapThreshold, false, displayModeParams.bShowSectionSort, false, false, 2);

            exlv.setAdapter(seatExpandableListAdapter);
        }
        else
        {
            // getNextDisplayMode with step -1 looks up the previous display mode, whose tables are
            // handed to changeData as the last set shown.
            HashSet<StoreAppSeatInfo> lastTableDisplay = ilhmLastTableShown.get(getNextDisplayMode(displayModeParams.strDisplayMode, -1));

            // When stepping back lands on the same mode, there is no distinct previous mode, so an
            // empty set is passed instead of that mode's own tables.
            if (displayModeParams.strDisplayMode.equalsIgnoreCase(getNextDisplayMode(displayModeParams.strDisplayMode, -1)))
                lastTableDisplay = new HashSet<>();

            seatExpandableListAdapter.changeData(displayModeParams.bNotShowBookedSeats, displayModeParams.bNotShowAcceptedSeats,
                    displayModeParams.bWarningMode, false, false,
                    displayModeParams.bScheduleMode, displayModeParams.bDisplayBookingWithScheduleMode, displayModeParams.iNextOrderGapThreshold, lastTableDisplay, displayModeParams.bShowSectionSort);
        }

        int cg = seatExpandableListAdapter.getGroupCount();

        // All groups are expanded only on the first call; after that the user's expand and
        // collapse choices are kept.
        if (isForceExlvExpandAll)
        {
            for (int i = 0; i < cg; i++)
            {
                exlv.expandGroup(i);
            }

            isForceExlvExpandAll = false;
        }

        if (BuildConfigWrapper.inDebug())
        {
            Log.d(TAG, "bScrolltoSuggestTable=" + bScrolltoSuggestTable);
        }

        //code to scroll to a suggested table
        if ( bScrolltoSuggestTable )
        {
            // Cleared before searching so the scroll runs once per request.
            bScrolltoSuggestTable = false;

            // Prefers the first suggested table; falls back to the first previously chosen table.
            // Only the first element of each set is used.
            if (storeAppSeatManagement.getSuggestedTable().size() > 0)
            {
                //at least one suggested table
                String strSuggestedTableId = (String) storeAppSeatManagement.getSuggestedTable().iterator().next();
                int nParent = 0;
                int nChild = 0;

                Map<String, StoreAppSeatInfo> mapSASIGroup = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP);

                // Walks groups in map order counting parent and child positions until the id
                // matches a group or one of its items. A group match scrolls to child 0 of that
                // group. If nothing matches, nParent ends equal to the group count and nChild to
                // the last group's item count.
                for (Map.Entry<String, StoreAppSeatInfo> seatEntry : mapSASIGroup.entrySet())
                {
                    boolean bFound = false;
                    StoreAppSeatInfo value = seatEntry.getValue();

                    if (value.getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                    {
                        bFound = true;
                        nChild = 0;
                    }
                    else
                    {
                        nChild = 0;
                        for (Map.Entry<String, StoreAppSeatInfo> tableEntry: value.ilhmItems.entrySet())
                        {
                            if (tableEntry.getValue().getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                            {
                                bFound = true;
                                break;
                            }

                            ++nChild;
                        }
                    }

                    if (bFound)
                        break;
                    else
                    {
                        ++nParent;
                    }
                }

                long ExPos = ExpandableListView.getPackedPositionForChild(nParent, nChild);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = ExPos;
                // Delayed 300 ms so the list can lay out the expanded groups before the scroll
                // handler runs.
                tableListExpandableListViewScrollHandler.sendMessageDelayed(msg, 300);
            }
            else if (storeAppSeatManagement.hsPrevChoosedTables.size() > 0)
            {
                String strSuggestedTableId = (String) storeAppSeatManagement.hsPrevChoosedTables.iterator().next();
                int nParent = 0;
                int nChild = 0;

                Map<String, StoreAppSeatInfo> mapSASIGroup = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP);

                for (Map.Entry<String, StoreAppSeatInfo> seatEntry : mapSASIGroup.entrySet())
                {
                    boolean bFound = false;
                    StoreAppSeatInfo value = seatEntry.getValue();

                    if (value.getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                    {
                        bFound = true;
                        nChild = 0;
                    }
                    else
                    {
                        nChild = 0;
                        for (Map.Entry<String, StoreAppSeatInfo> tableEntry: value.ilhmItems.entrySet())
                        {
                            if (tableEntry.getValue().getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                            {
                                bFound = true;
                                break;
                            }

                            ++nChild;
                        }
                    }

                    if (bFound)
                        break;
                    else
                    {
                        ++nParent;
                    }
                }

                long ExPos = ExpandableListView.getPackedPositionForChild(nParent, nChild);

                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = ExPos;
                tableListExpandableListViewScrollHandler.sendMessageDelayed(msg, 300);
            }
        }

        // The drawer can be dragged open only for walk-in mode, non-standby orders, with an empty
        // display mode; outside walk-in mode and for standby orders it is locked closed. With a
        // display mode set, it is locked only if not already open, so an open drawer is not forced
        // shut.
        if ( eOpMode != EOpMode.WALKIN )
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
        {
            if (sabm.getOrderFrom() == EnumOrderFrom.Standby)
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            else
            {
                if (displayModeParams.strDisplayMode.length() == 0)
                {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                else
                {
                    if (!mDrawerLayout.isDrawerOpen(sm_walkin_drawer))
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        }

        // Once a walk-in order has tables in its chosen solution, the standby swipe footer is
        // hidden.
        if ( eOpMode == EOpMode.WALKIN && tableSolutionSortingByTime != null && tableSolutionSortingByTime.alTables.size() > 0 )
        {
            vStandbySlideFooter.setVisibility(View.GONE);
        }

        // Solution navigation buttons only matter with two or more time-sorted solutions; the
        // footer itself is shown only for walk-in or standby orders.
        if (storeAppSeatManagement.alTableSolutionSortingByTime.size() > 1)
        {
            if ( sabm.getOrderFrom() == EnumOrderFrom.Walkin || sabm.getOrderFrom() == EnumOrderFrom.Standby )
                vTableSolutionSelectFooter.setVisibility(View.VISIBLE);

            SpannableStringBuilder builder = new SpannableStringBuilder();

            //left btn
            if (iTableSolutionIndex == 0)
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex);

                tv_leftbtn.setBackgroundResource(R.drawable.arc_btn_bg_gray);

                // Negative waiting times are clamped to 0 before display.
                builder.append("最短等候時間\n等候 ").append(String.valueOf(Math.max(tsst.iWaitingTime, 0))).append(" ").append(getString(R.string.amst_minute_unit));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, builder.length(), 0);
            }
            else
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex - 1);

                tv_leftbtn.setBackgroundResource(R.drawable.arc_btn_oinmain_p);

                builder.append("前一時間\n");
                // The yellow span starts one character back, on the trailing newline, so it covers
                // the newline plus the waiting line that follows.
                int iYellowStart = builder.length() - 1;
                builder.append("等候 ").append(String.valueOf(Math.max(tsst.iWaitingTime, 0))).append(" ").append(getString(R.string.amst_minute_unit));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iYellowStart, builder.length(), 0);
            }

            tv_leftbtn.setText(builder);

            builder.clear();

            //right btn
            if (iTableSolutionIndex >= storeAppSeatManagement.alTableSolutionSortingByTime.size() - 1)
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex);

                tv_rightbtn.setBackgroundResource(R.drawable.arc_btn_bg_gray);

                builder.append("無後續方案");
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, builder.length(), 0);
            }
            else
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex + 1);

                tv_rightbtn.setBackgroundResource(R.drawable.arc_btn_oinmain_p);

                builder.append("後續時點\n");
                int iYellowStart = builder.length() - 1;
                builder.append("等候 ").append(String.valueOf(Math.max(tsst.iWaitingTime, 0))).append(" ").append(getString(R.string.amst_minute_unit));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iYellowStart, builder.length(), 0);
            }

            tv_rightbtn.setText(builder);
        }

        // The first refresh forces a full over-chosen recalculation; later calls leave it to other
        // code.
        if ( isFirstTimeForceCalcOverChosen )
        {
            isFirstTimeForceCalcOverChosen = false;
            storeAppSeatManagement.calcIsOverChosen(true);
        }

        // Runs last so the next button reflects the order state and seat state set above.
        JudgeNextBtnShow();
    }

    //refresh every seat cell in the grid
    private void refreshDuration(GridLayout gl_grid)
    {
        for (int index = 0; index < gl_grid.getChildCount(); index++)
        {
            View childView = gl_grid.getChildAt(index);

            Object holderObject = childView.getTag();

            if (holderObject instanceof SeatCellHolder)
                ((SeatCellHolder) holderObject).RefreshSeatCell(storeAppSeatManagement);
        }
    }

    /**
     * Posts to the main looper so setProgress runs on the UI thread regardless of which thread
     * sends the message.
     */
    private class ResetSlideHandler extends Handler{
        public ResetSlideHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //only reset when no further reset message is pending
            if(!hasMessages(0) && ml_standby != null){
                //默認過渡狀態Start,重置為原始狀態
                ml_standby.setProgress(0);
            }
        }
    }

}
