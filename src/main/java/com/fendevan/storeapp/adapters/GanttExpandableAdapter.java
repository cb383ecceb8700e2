/*
 * Shows a seat timeline as an expandable list: each group row is a text header holding a group
 * key, and each child row shows a seat id beside a horizontal strip on which its orders are drawn
 * as blocks. A block's x position comes from the order's due time measured from startDT, and its
 * width from the seat's booking lot time, both in iMinutePix pixels per minute. Every child's
 * scroll view is handed to the shared scrollManager on each bind. changeData supplies the
 * occupancy map, keyed by seat global id, that the blocks are drawn from. Clicking a strip turns
 * the visible scroll range into a time window, queries candidate orders for it and toggles a paged
 * panel through a main-looper Handler.
 */
package com.fendevan.storeapp.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.CirclePageIndicator;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.view.GanttContentFrameLayout;
import com.fendevan.storeapp.view.GanttOrderView;
import com.fendevan.storeapp.view.ScrollManager;
import com.fendevan.storeapp.view.SyncedHorizontalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

//==================================================================================================
public class GanttExpandableAdapter extends BaseExpandableListAdapter {
//==================================================================================================
	private Activity 					context;
	/**
	 * Cached from the activity so getGroupView can read dimensions without looking up resources
	 * again.
	 */
	private Resources 					resources;
	/**
	 * Group key mapped to a seat group whose ilhmItems holds that group's child seats; group and
	 * child positions are used as indices into these maps.
	 */
	private IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTableGroups;
	/**
	 * Stays null until changeData is called; while it is null, every child row draws only an empty
	 * placeholder.
	 */
	private IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmOccupiedStatus;
	private ScrollManager 				scrollManager;
	private Calendar					startDT;
	private Calendar					endDT;
	/**
	 * Horizontal pixels per minute; the constructor always overwrites these defaults.
	 */
	private int							iMinutePix = 3;
	private int							iTableHeight = 100;
    /**
     * Chart width in whole minutes from startDT to endDT, raised to at least 10 by the
     * constructor.
     */
    private int							iWidthInMinutes = 0;
    /**
     * Assigned in CellRootOnClickListener the first time a listener handles a click, and used only
     * from there.
     */
    private ClickTransitionHandler      clickTransitionHandler;
    private ExpandableListView			parentExlv;

    public GanttExpandableAdapter(Activity context,
                                  ExpandableListView parentExlv,
                                  IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTableGroups,
                                  int iMinutePix,
                                  int iTableHeight,
                                  ScrollManager scrollManager,
                                  Calendar startDT, Calendar endDT)
    {
        this.parentExlv = parentExlv;
		this.ilhmTableGroups = ilhmTableGroups;
		this.context = context;
		this.resources = context.getResources();
		this.iMinutePix = iMinutePix;
        // Both calendars are cloned, so later changes the caller makes to its own Calendar objects
        // do not shift the chart.
        this.startDT = (Calendar) startDT.clone();
        this.endDT = (Calendar) endDT.clone();
        // Whole minutes, truncated. For example, 09:00 to 21:00 gives 720 minutes, which at 3 px
        // per minute makes a 2160 px strip.
        this.iWidthInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(endDT.getTimeInMillis() - startDT.getTimeInMillis());
        this.iTableHeight = iTableHeight;
        this.scrollManager = scrollManager;

        // keep the chart at least 10 minutes wide
        if(iWidthInMinutes < 10)
            iWidthInMinutes = 10;
	}

	/**
	 * Stores the map reference as given and notifies the list, so visible child rows are rebound
	 * and redraw their blocks.
	 */
	public void changeData(IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmOccupiedStatus)
	{
		this.ilhmOccupiedStatus = ilhmOccupiedStatus;
		notifyDataSetChanged();
	}

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // No child object is exposed; getChildView reads seats straight from ilhmTableGroups.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // The child count is the number of seats in that group's ilhmItems.
        return ilhmTableGroups.getValueByIndex(groupPosition).ilhmItems.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return null;
    }

    @Override
    public int getGroupCount()
    {
        return ilhmTableGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        TextView tv_group;

        // The header TextView is built in code only when there is no recycled view; a recycled
        // convertView is assumed to be a TextView made here.
        if(convertView == null)
        {
            int iDimen_10 = resources.getDimensionPixelSize(R.dimen.dp_10);
            float fTextSize_10 = resources.getDimension(R.dimen.textsize_10);

            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_group = new TextView(context);
            tv_group.setPadding(0, iDimen_10, 0, iDimen_10);
            tv_group.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv_group.setTextSize(fTextSize_10);
            tv_group.setTextColor(ContextCompat.getColor(context, R.color.black));
            tv_group.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray2));
            tv_group.setLayoutParams(alp);
        }
        else
        {
            tv_group = (TextView) convertView;
        }

        // The header text is the group's key.
        tv_group.setText(ilhmTableGroups.getKeyByIndex(groupPosition));

        return tv_group;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows are not selectable; clicks are handled by the listener set on each content frame
        // instead.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {
    	ChildCellHolder childCellHolder = null;
        // Caps used to clamp blocks. With 720 minutes at 3 px per minute, a block may start no
        // later than 2130 px and end no later than 2160 px, so a block that would start past the
        // window still shows the last 10 minutes (30 px).
        int iMaxStartXPix = (iWidthInMinutes - 10) * iMinutePix;
        int iMaxEndXPix = iWidthInMinutes * iMinutePix;
        Calendar cEventTime;

        if(convertView == null)
        {
        	// Inflation, holder creation and building the strip happen once per row view; later
        	// binds reuse the holder found through the tag.
        	convertView = View.inflate(context, R.layout.sm_cell_ganttcontentchild, null);
        	childCellHolder = new ChildCellHolder();
            convertView.setTag(childCellHolder);

            childCellHolder.tv_cell_gantttable = (TextView) convertView.findViewById(R.id.tv_cell_gantttable);
            childCellHolder.shsv_cell_ganttcontents = (SyncedHorizontalScrollView) convertView.findViewById(R.id.shsv_cell_ganttcontents);

            // The strip frame gets the pixel scale and chart length, and is sized to the full
            // chart width and the row height.
            childCellHolder.fl_cell_ganttcontents = new GanttContentFrameLayout(context, iMinutePix, iWidthInMinutes);
            childCellHolder.fl_cell_ganttcontents.setLayoutParams(new FrameLayout.LayoutParams(iMaxEndXPix, iTableHeight));

            childCellHolder.shsv_cell_ganttcontents.addView(childCellHolder.fl_cell_ganttcontents);

            childCellHolder.shsv_cell_ganttcontents.setOverScrollMode(View.OVER_SCROLL_NEVER);

            childCellHolder.shsv_cell_ganttcontents.setHorizontalScrollBarEnabled(false);
            childCellHolder.shsv_cell_ganttcontents.setSmoothScrollingEnabled(false);
        }
        else
        {
        	childCellHolder = (ChildCellHolder) convertView.getTag();
        }

        // This runs on every bind, so a recycled scroll view is passed to the scroll manager
        // again.
        scrollManager.addScrollClient(childCellHolder.shsv_cell_ganttcontents);

        StoreAppSeatInfo sasSelected = ilhmTableGroups.getValueByIndex(groupPosition).ilhmItems.getValueByIndex(childPosition);
        childCellHolder.tv_cell_gantttable.setText(sasSelected.strId);
        // A new listener is set on each bind so a click refers to the seat now shown; the position
        // tags let onClick find the row's flat list position.
        childCellHolder.fl_cell_ganttcontents.setOnClickListener(new CellRootOnClickListener(parentExlv, sasSelected));
        childCellHolder.fl_cell_ganttcontents.setTag(R.integer.GROUPPOSITION, groupPosition);
        childCellHolder.fl_cell_ganttcontents.setTag(R.integer.CHILDPOSITION, childPosition);
        // Clears the blocks from the row's previous binding before drawing this seat's orders.
        childCellHolder.fl_cell_ganttcontents.removeAllViews();

        // 예약정보 처리하자...
        if(ilhmOccupiedStatus != null)
        {
            StoreAppSeatInfo sasContentInfo = ilhmOccupiedStatus.get(sasSelected.getGlobalId());
            ArrayList<StoreAppOrder> alDrawOccup = null;

            // When this seat has no entry, or an entry with no orders, and likewise when no
            // occupancy map is set, the strip gets a single 1 px high placeholder spanning the
            // full width instead of blocks.
            if(sasContentInfo != null)
            {
                if(sasContentInfo.alOrders.size() > 0)
                {
                    alDrawOccup = sasContentInfo.alOrders;

                    for(StoreAppOrder soSelected : alDrawOccup)
                    {
                        cEventTime = soSelected.cDueDate;
                        // Due 10:30 against a 09:00 start gives 90 minutes, which at 3 px is 270
                        // px; a 60 minute lot time then puts the end at 450 px. The lot time comes
                        // from the seat entry, so every order of a seat gets the same width.
                        int iStartXPix = (int) TimeUnit.MILLISECONDS.toMinutes(cEventTime.getTimeInMillis() - startDT.getTimeInMillis()) * iMinutePix;
                        int iEndXPix = iStartXPix + (sasContentInfo.iBookingLotTime * iMinutePix);
                        if(iStartXPix > iMaxStartXPix)
                            iStartXPix = iMaxStartXPix;
                        if(iEndXPix > iMaxEndXPix)
                            iEndXPix = iMaxEndXPix;

                        GanttOrderView cflBooked = new GanttOrderView(context, soSelected);
                        // The width is taken after clamping; setX then places the block absolutely
                        // inside the strip frame.
                        cflBooked.setLayoutParams(new FrameLayout.LayoutParams(iEndXPix - iStartXPix, ViewGroup.LayoutParams.WRAP_CONTENT));
                        childCellHolder.fl_cell_ganttcontents.addView(cflBooked);
                        cflBooked.setX(iStartXPix);
                    }
                }
                else
                {
                    TextView itemEmpty = new TextView(context);
                    itemEmpty.setLayoutParams(new FrameLayout.LayoutParams(iMaxEndXPix, 1));
                    childCellHolder.fl_cell_ganttcontents.addView(itemEmpty);
                }
            }
            else
            {
                TextView itemEmpty = new TextView(context);
                itemEmpty.setLayoutParams(new FrameLayout.LayoutParams(iMaxEndXPix, 1));
                childCellHolder.fl_cell_ganttcontents.addView(itemEmpty);
            }
        }
        else
        {
            TextView itemEmpty = new TextView(context);
            itemEmpty.setLayoutParams(new FrameLayout.LayoutParams(iMaxEndXPix, 1));
            childCellHolder.fl_cell_ganttcontents.addView(itemEmpty);
        }

        return convertView;
    }

    //==============================================================================================
    public class ChildCellHolder
    //==============================================================================================
    {
        public TextView tv_cell_gantttable;
        public SyncedHorizontalScrollView shsv_cell_ganttcontents;
        public FrameLayout fl_cell_ganttcontents;
    }

    //==============================================================================================
    private class ClickTransitionHandler extends Handler
    //==============================================================================================
    {
        /**
         * Fields for the panel whose visibility is toggled and the root view that animates the
         * change.
         */
        private FrameLayout ganttPreserveSeatDialog;
        private ViewGroup rootViewForTransition;

        private ClickTransitionHandler(FrameLayout ganttPreserveSeatDialog, ViewGroup rootViewForTransition) {
            // Bound to the main looper, so the toggle always runs on the UI thread, whichever
            // thread sends the message.
            super(Looper.getMainLooper());
            this.ganttPreserveSeatDialog = ganttPreserveSeatDialog;
            this.rootViewForTransition = rootViewForTransition;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any messages still queued, so several quick sends toggle the panel once rather
            // than flipping it back and forth.
            removeCallbacksAndMessages(null);
            TransitionManager.beginDelayedTransition(rootViewForTransition);
            ganttPreserveSeatDialog.setVisibility(ganttPreserveSeatDialog.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    //==============================================================================================
    private class CellRootOnClickListener implements View.OnClickListener
    //==============================================================================================
    {
        /**
         * Dialog views and the pager adapter are looked up or built on this listener's first click
         * and reused on its later clicks.
         */
        FrameLayout fl_ganttdialogroot;
        CirclePageIndicator cpi_sort;
        ViewGroup root;
        private FrameLayout ganttPreserveSeatDialog = null;
        private GanttOrderPagerAdapter ganttOrderPagerAdapter = null;
        private ExpandableListView parentExlv;
        private StoreAppSeatInfo info;

        public CellRootOnClickListener(ExpandableListView parentExlv, StoreAppSeatInfo info)
        {
            this.parentExlv = parentExlv;
            this.info = info;
        }

        @Override
        public void onClick(View v)
        {
            // Acts only when both position tags are present; getChildView sets them on the strip
            // frame.
            if(v.getTag(R.integer.GROUPPOSITION) != null && v.getTag(R.integer.CHILDPOSITION) != null)
            {
                int flatPosition;
                int[] iScreenLoc = new int[2];
                int iGroupPosition = (int) v.getTag(R.integer.GROUPPOSITION);
                int iChildPosition = (int) v.getTag(R.integer.CHILDPOSITION);
                // Converts the group and child positions into the flat position needed by
                // setSelection.
                flatPosition = parentExlv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(iGroupPosition, iChildPosition));
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                parentExlv.getLocationInWindow(iScreenLoc);

                // The panel top is the list's y position in the window plus the clicked strip's
                // height. On a 1920 px screen, a top of 300 gives a height of 1620, while a top of
                // 1000 is past half the screen and gets 960.
                int iDialogTop = iScreenLoc[1] + v.getMeasuredHeight();
                int iDialogHeight;

                if(iDialogTop > dm.heightPixels / 2)
                    iDialogHeight = dm.heightPixels / 2;
                else
                    iDialogHeight = dm.heightPixels - iDialogTop;

                // These locals shadow the adapter fields. With a scrollX of 540 px and 3 px per
                // minute, the window starts 180 minutes after startDT; with a 1080 px view width
                // it ends (540+1080)/3 = 540 minutes after startDT, using integer division.
                Calendar startDT = (Calendar) GanttExpandableAdapter.this.startDT.clone();
                // The strip frame's parent is the SyncedHorizontalScrollView it was added to in
                // getChildView.
                SyncedHorizontalScrollView shsv = (SyncedHorizontalScrollView) v.getParent();
                startDT.add(Calendar.MINUTE, shsv.getScrollX() / iMinutePix);
                Calendar endDT = (Calendar) GanttExpandableAdapter.this.startDT.clone();
                endDT.add(Calendar.MINUTE, (shsv.getScrollX() + shsv.getWidth()) / iMinutePix);
                ArrayList<StoreAppOrder> fitOrders = StoreAppDBUtils.QueryFitOrderCandidate(context, info, startDT, endDT);

                // The first query result builds the pager adapter; later clicks pass new results
                // to it through changeData in the else branch.
                if(ganttOrderPagerAdapter == null)
                    ganttOrderPagerAdapter = new GanttOrderPagerAdapter(context, fitOrders);

                parentExlv.setSelection(flatPosition);

                if(ganttPreserveSeatDialog == null)
                {
                    // findViewById checks the view itself before its children, so
                    // fl_ganttdialogroot below resolves to this same frame.
                    ganttPreserveSeatDialog = (FrameLayout) parentExlv.getRootView().findViewById(R.id.fl_ganttdialogroot);
                    root = (ViewGroup) context.getWindow().getDecorView().getRootView();
                    fl_ganttdialogroot = (FrameLayout) ganttPreserveSeatDialog.findViewById(R.id.fl_ganttdialogroot);
                    cpi_sort = (CirclePageIndicator) ganttPreserveSeatDialog.findViewById(R.id.cpi_sort);
                    ViewPager vp_sort = (ViewPager) ganttPreserveSeatDialog.findViewById(R.id.vp_sort);
                    vp_sort.setAdapter(ganttOrderPagerAdapter);

                    cpi_sort.setViewPager(vp_sort);
                    int iIndicatorMargin = AmstUtils.dipToPixels(context, (float)10);
                    cpi_sort.setStrokeFilled(true);

                    cpi_sort.setExtraSpacing(iIndicatorMargin);
                    // The handler toggles this panel and animates the change over the window's
                    // decor root.
                    clickTransitionHandler = new ClickTransitionHandler(ganttPreserveSeatDialog, root);
                }
                else
                {
                    ganttOrderPagerAdapter.changeData(fitOrders);
                }

                // The panel height is recomputed and applied on every click, whether the panel
                // opens or closes.
                ViewGroup.LayoutParams lap = fl_ganttdialogroot.getLayoutParams();
                lap.height = iDialogHeight;
                fl_ganttdialogroot.setLayoutParams(lap);

                // show the dialog only when there are candidates; hide it otherwise
                if(ganttPreserveSeatDialog.getVisibility() == View.GONE)
                {
                    if(fitOrders.size() > 0)
                        clickTransitionHandler.sendEmptyMessage(0);
                }
                else
                {
                    // A panel that is already shown is closed on any click, whether or not the new
                    // query found candidates.
                    clickTransitionHandler.sendEmptyMessage(0);
                }
            }
        }
    }
}
