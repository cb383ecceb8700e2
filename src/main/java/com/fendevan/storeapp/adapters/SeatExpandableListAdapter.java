/*
 * Shows seat groups in an expandable list. Each group row is a section header whose title carries
 * a table count, and its single child row is a GridLayout that SeatCellGenerator fills with seat
 * cells. Display flags come in through the constructor and the changeData overloads, and each
 * overload redraws the list through notifyDataSetChanged. Both view methods build the same
 * SeatCellGenerator.Params from these fields. Per-group sort toggles live in ilhmOrderGapSort:
 * getGroupView creates the entry, SortOnClickListener flips it, and getChildView reads it, so the
 * header of a position must be bound before its child can use the sort flags.
 */
package com.fendevan.storeapp.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.SeatCellGenerator;
import com.fendevan.storeapp.SeatCellHolder;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;

import java.util.HashSet;

public class SeatExpandableListAdapter extends BaseExpandableListAdapter {

    private boolean bNotShowBookedSeats = false;
    private boolean bNotShowAcceptedSeats = false;
    private boolean bWarningMode = false;
    private boolean bMergeMode = false;
    private boolean bLongClickEnabled = false;
    private boolean bShowEmptySeatOtherOrderStatus = false;
    /**
     * Starts as "" and the constructor replaces it only with a non-null value, so Params never
     * receives null from here.
     */
    private String referenceOrderId = "";

    private StoreAppSeatManagement storeAppSeatManagement;

    private Activity context;
    private Resources resources;
    /**
     * Group name to group seat info, in index order; the group and child positions the list passes
     * in are indexes into this map.
     */
    private IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTableGroups;

    private View.OnClickListener seatSwitchOnClickListener;
    private View.OnLongClickListener seatSwitchOnLongClickListener;
    private View.OnClickListener sectionTitleOnClickListener;

    private Bitmap layer2IconBitmap = null;

    private boolean bScheduleMode;
    private boolean bDisplayBookingWithScheduleMode = false;
    /**
     * A value below 1 switches off the last-shown table set: params.hsLastTableShown is then null.
     */
    private int iNextOrderGapThreshold;

    /**
     * Sort toggles per group, keyed by group position; arInteger[0] and arInteger[1] hold 1 for on
     * and anything else for off.
     */
    private IndexLinkedHashMap<Integer, IntHolder> ilhmOrderGapSort = new IndexLinkedHashMap<Integer, IntHolder>();

    /**
     * Set only by the full changeData overload, so it stays null until that call; Params then gets
     * a fresh empty set instead, provided the threshold is at least 1.
     */
    private HashSet<StoreAppSeatInfo> hsLastTableShown;
    private boolean bOccupiedReverseTableIdColor = false;

    private boolean bShowSectionSort = false;

    private boolean bOnlyAcceptedOrder = false;
    private boolean bOnlyMultitableOrder = false;
    /**
     * Column count handed to the seat generator; it starts at 2 until the constructor or
     * changeData(int) sets it.
     */
    private int iColumnCount = 2;

    /**
     * Copies every display flag, caches the activity's Resources and loads the group list
     * unfiltered; the full changeData overload later switches to the filtered list.
     */
    public SeatExpandableListAdapter(
            Activity context, StoreAppSeatManagement storeAppSeatManagement,
            boolean bNotShowBookedSeats, boolean bNotShowAcceptedSeats, boolean bWarningMode, boolean bMergeMode, boolean bLongClickEnabled, boolean bShowEmptySeatOtherOrderStatus, String referenceOrderId,
            View.OnClickListener seatSwitchOnClickListener,
            View.OnLongClickListener seatSwitchOnLongClickListener,
            View.OnClickListener sectionTitleOnClickListener,
            boolean bScheduleMode,
            boolean bDisplayBookingWithScheduleMode,
            Bitmap layer2IconBitmap,
            int iNextOrderGapThreshold,
            boolean bOccupiedReverseTableIdColor,
            boolean bShowSectionSort,
            boolean bOnlyAcceptedOrder,
            boolean bOnlyMultitableOrder,
            int iColumnCount) {
        this.storeAppSeatManagement = storeAppSeatManagement;
        this.context = context;
        this.resources = context.getResources();
        this.bNotShowBookedSeats = bNotShowBookedSeats;
        this.bNotShowAcceptedSeats = bNotShowAcceptedSeats;
        this.bWarningMode = bWarningMode;
        this.bMergeMode = bMergeMode;
        this.bLongClickEnabled = bLongClickEnabled;
        this.bShowEmptySeatOtherOrderStatus = bShowEmptySeatOtherOrderStatus;
        // A null id leaves the "" default in place.
        if (referenceOrderId != null)
            this.referenceOrderId = referenceOrderId;
        // Without a caller listener, seat clicks fall back to the inner listener that marks and
        // unmarks tables in storeAppSeatManagement.
        if (seatSwitchOnClickListener != null)
            this.seatSwitchOnClickListener = seatSwitchOnClickListener;
        else
            this.seatSwitchOnClickListener = new SeatSwitchOnClickListener(context, storeAppSeatManagement);
        // These two listeners are kept even when null; the title listener is attached as is in
        // getGroupView.
        this.seatSwitchOnLongClickListener = seatSwitchOnLongClickListener;
        this.sectionTitleOnClickListener = sectionTitleOnClickListener;

        this.layer2IconBitmap = layer2IconBitmap;

        this.bScheduleMode = bScheduleMode;
        this.bDisplayBookingWithScheduleMode = bDisplayBookingWithScheduleMode;
        this.iNextOrderGapThreshold = iNextOrderGapThreshold;

        // Unfiltered groups here, whereas the full changeData overload reloads the filtered ones,
        // so the group count can change after that call.
        this.ilhmTableGroups = storeAppSeatManagement.getItemsByLevel(EnumSeatLevel.GROUP);

        this.bOccupiedReverseTableIdColor = bOccupiedReverseTableIdColor;

        this.bShowSectionSort = bShowSectionSort;

        this.bOnlyAcceptedOrder = bOnlyAcceptedOrder;
        this.bOnlyMultitableOrder = bOnlyMultitableOrder;

        this.iColumnCount = iColumnCount;
    }

    /**
     * Changes only the grid width; groups and flags stay as they are.
     */
    public void changeData(int iColumnCount) {
        this.iColumnCount = iColumnCount;
        notifyDataSetChanged();
    }

    /**
     * Leaves the group list untouched; a null listener keeps the current one.
     */
    public void changeData(boolean bMergeMode, boolean bOnlyAcceptedOrder, boolean bOnlyMultitableOrder,
                           View.OnClickListener seatSwitchOnClickListener) {
        this.bMergeMode = bMergeMode;
        this.bOnlyAcceptedOrder = bOnlyAcceptedOrder;
        this.bOnlyMultitableOrder = bOnlyMultitableOrder;
        if (seatSwitchOnClickListener != null)
            this.seatSwitchOnClickListener = seatSwitchOnClickListener;
        notifyDataSetChanged();
    }

    /**
     * Full refresh: resets the display flags and the last-shown table set, and reloads the groups
     * from the filtered source. ilhmOrderGapSort is not cleared, so toggles stay tied to positions
     * even if the groups at those positions change.
     */
    public void changeData(boolean bNotShowBookedSeats, boolean bNotShowAcceptedSeats, boolean bWarningMode, boolean bMergeMode, boolean bLongClickEnabled, boolean bScheduleMode, boolean bDisplayBookingWithScheduleMode, int iNextOrderGapThreshold, HashSet<StoreAppSeatInfo> hsLastTableShown, boolean bShowSectionSort) {
        this.bNotShowBookedSeats = bNotShowBookedSeats;
        this.bNotShowAcceptedSeats = bNotShowAcceptedSeats;
        this.bWarningMode = bWarningMode;
        this.bMergeMode = bMergeMode;
        this.bLongClickEnabled = bLongClickEnabled;

        this.bScheduleMode = bScheduleMode;
        this.bDisplayBookingWithScheduleMode = bDisplayBookingWithScheduleMode;
        this.iNextOrderGapThreshold = iNextOrderGapThreshold;
        this.bShowSectionSort = bShowSectionSort;

        this.ilhmTableGroups = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP);
        this.hsLastTableShown = hsLastTableShown;

        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored, so a listener, once set, can only be replaced and never cleared.
     */
    public void setSeatSwitchOnClickListener(View.OnClickListener seatSwitchOnClickListener) {
        if (seatSwitchOnClickListener != null)
            this.seatSwitchOnClickListener = seatSwitchOnClickListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the group by position and then the item by child position; since each group has
        // one child, the list only asks for child 0.
        return ilhmTableGroups.getValueByIndex(groupPosition).ilhmItems.getValueByIndex(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Builds the seat grid for one group. The grid view is recycled through ChildCellHolder, and
     * the generator refills it from the current flags every time it is bound.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildCellHolder holder;

        // A new view gets its holder stored as its tag; a recycled view gives its holder back, so
        // findViewById runs only once per view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.storeapp_seatexlvchild, null);
            holder = new ChildCellHolder();
            convertView.setTag(holder);
            holder.gl_seats = (GridLayout)convertView.findViewById(R.id.gl_seats);
        } else {
            holder = (ChildCellHolder)convertView.getTag();
        }

        // A fresh Params on every bind, so flag changes made through changeData take effect on the
        // next redraw.
        SeatCellGenerator.Params params = new SeatCellGenerator.Params();
        params.groupId = groupPosition;
        params.bOccupiedReverseTableIdColor = bOccupiedReverseTableIdColor;
        params.bNotShowBookedSeats = bNotShowBookedSeats;
        params.bNotShowAcceptedSeats = bNotShowAcceptedSeats;
        params.bMergeMode = bMergeMode;
        params.bLongClickEnabled = bLongClickEnabled;
        params.bShowEmptySeatOtherOrderStatus = bShowEmptySeatOtherOrderStatus;
        params.seatOnClickListener = seatSwitchOnClickListener;

        params.bScheduleMode = bScheduleMode;
        params.bDisplayBookingWithScheduleMode = bDisplayBookingWithScheduleMode;

        params.bWarningMode = bWarningMode;
        params.referenceOrderId = referenceOrderId;

        params.layer2IconBitmap = layer2IconBitmap;

        params.iNextOrderGapThreshold = iNextOrderGapThreshold;
        // Threshold 0 gives null. Threshold 3 with no set stored yet gives a new empty set.
        // Threshold 3 with a stored set passes that same set.
        params.hsLastTableShown = iNextOrderGapThreshold < 1 ? null : hsLastTableShown == null ? new HashSet<StoreAppSeatInfo>() : hsLastTableShown;

        params.bShowSectionSort = bShowSectionSort;

        params.bOnlyAcceptedOrder = bOnlyAcceptedOrder;
        params.bOnlyMultitableOrder = bOnlyMultitableOrder;

        params.iColumnCount = iColumnCount;

        // Reads this group's sort toggles. If the header has not created an entry for the position
        // yet, the exception is swallowed and both flags stay as Params sets them.
        try {
            if (bShowSectionSort) {
                params.bPrevOrderGapSort = ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[0] == 1;
                params.bNextOrderGapSort = ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[1] == 1;
            }
        } catch (Exception e) {
        }

        // The warning generator runs only outside schedule mode; in schedule mode the order
        // generator runs even when warning mode is on.
        if (bWarningMode && !bScheduleMode)
            SeatCellGenerator.GenerateSeatsWarningMode(context, holder.gl_seats, storeAppSeatManagement, params);
        else
            SeatCellGenerator.GenerateSeatsOrderMode(context, holder.gl_seats, storeAppSeatManagement, params);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The whole seat grid of a group is one child row, so expanding a group always reveals
        // exactly one row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is its name key, not the seat info.
        return ilhmTableGroups.getKeyByIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return ilhmTableGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Positions serve as ids, and they shift when the filtered group list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable; clicks are handled by the listeners on the
        // individual seat cells.
        return false;
    }

    /**
     * Default seat click handler; it toggles the marked state of the clicked table and redraws
     * only that cell.
     */
    private class SeatSwitchOnClickListener implements View.OnClickListener {

        private Activity context;
        private StoreAppSeatManagement storeAppSeatManagement;

        public SeatSwitchOnClickListener(
                Activity context,
                StoreAppSeatManagement storeAppSeatManagement
        ) {
            this.context = context;
            this.storeAppSeatManagement = storeAppSeatManagement;
        }

        @Override
        public void onClick(View view) {
            // Views whose tag is not a SeatCellHolder are ignored.
            if (view.getTag() instanceof SeatCellHolder) {
                SeatCellHolder seatCellHolder = (SeatCellHolder)view.getTag();
                // Marking is toggled by the seat's global id. Only the clicked cell is refreshed
                // afterwards, so the header count is not recomputed by this click.
                if (this.storeAppSeatManagement.isTableChoosed(seatCellHolder.seatInfo.getGlobalId())) {
                    this.storeAppSeatManagement.unMarkTable(seatCellHolder.seatInfo.getGlobalId());
                } else {
                    this.storeAppSeatManagement.markTable(seatCellHolder.seatInfo.getGlobalId());
                }
                seatCellHolder.RefreshSeatCell(storeAppSeatManagement);
            }
        }
    }

    /**
     * Binds a section header: it makes sure sort state exists for the position, counts the group's
     * tables for the title, colors the background and wires the title and sort buttons.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupCellHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sm_cell_seatstatus_group, null);
            holder = new GroupCellHolder();
            convertView.setTag(holder);
            holder.rl_cellroot = (RelativeLayout) convertView.findViewById(R.id.rl_cellroot);
            holder.tv_cell_sectionleft = (TextView) convertView.findViewById(R.id.tv_cell_sectionleft);
            holder.tv_cell_sectionright = (TextView) convertView.findViewById(R.id.tv_cell_sectionright);
            holder.tv_cell_sectiontitle = (TextView) convertView.findViewById(R.id.tv_cell_sectiontitle);
        } else {
            holder = (GroupCellHolder) convertView.getTag();
        }

        // Creates the position's sort entry on first bind, so that getChildView and
        // SortOnClickListener find one later.
        IntHolder orderGapSort = ilhmOrderGapSort.getValueByIndex(groupPosition);
        if (orderGapSort == null)
            ilhmOrderGapSort.put(groupPosition, orderGapSort = new IntHolder());

        // Kept on the holder so the listeners that read it from the view tag know which group and
        // state were clicked.
        holder.position = groupPosition;
        holder.isExpanded = isExpanded;

        // Replaced by the set the generator returns below; only its size is used.
        HashSet<StoreAppSeatInfo> hsTablesShown = new HashSet<StoreAppSeatInfo>();

        SeatCellGenerator.Params params = new SeatCellGenerator.Params();
        params.groupId = groupPosition;
        params.bOccupiedReverseTableIdColor = bOccupiedReverseTableIdColor;
        params.bNotShowBookedSeats = bNotShowBookedSeats;
        params.bNotShowAcceptedSeats = bNotShowAcceptedSeats;
        params.bMergeMode = bMergeMode;
        params.bLongClickEnabled = bLongClickEnabled;
        params.bShowEmptySeatOtherOrderStatus = bShowEmptySeatOtherOrderStatus;
        params.seatOnClickListener = seatSwitchOnClickListener;

        params.bScheduleMode = bScheduleMode;
        params.bDisplayBookingWithScheduleMode = bDisplayBookingWithScheduleMode;

        params.bWarningMode = bWarningMode;
        params.referenceOrderId = referenceOrderId;

        params.layer2IconBitmap = layer2IconBitmap;

        params.iNextOrderGapThreshold = iNextOrderGapThreshold;
        params.hsLastTableShown = iNextOrderGapThreshold < 1 ? null : hsLastTableShown == null ? new HashSet<StoreAppSeatInfo>() : hsLastTableShown;

        params.bShowSectionSort = bShowSectionSort;

        params.bOnlyAcceptedOrder = bOnlyAcceptedOrder;
        params.bOnlyMultitableOrder = bOnlyMultitableOrder;

        params.iColumnCount = iColumnCount;

        try {
            if (bShowSectionSort) {
                params.bPrevOrderGapSort = ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[0] == 1;
                params.bNextOrderGapSort = ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[1] == 1;
            }
        } catch (Exception e) {
        }

        // Without a target layout the generators only count the tables of this group
        hsTablesShown = params.bWarningMode && !params.bScheduleMode
                ? SeatCellGenerator.GenerateSeatsWarningMode(context, null, storeAppSeatManagement, params)
                : SeatCellGenerator.GenerateSeatsOrderMode(context, null, storeAppSeatManagement, params);

        // Example: key "Hall 1" with 5 tables gives "Hall 1 ( " + total_header + " 5 " +
        // table_unit + " )".
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(ilhmTableGroups.getEntryByIndex(groupPosition).getKey());
        titleBuilder.append(" ( ").append(context.getString(R.string.total_header)).append(" ").append(hsTablesShown.size()).append(" ").append(context.getString(R.string.table_unit)).append(" )");
        holder.tv_cell_sectiontitle.setText(titleBuilder.toString());

        // Collapsed headers are always light gray. Expanded ones alternate: odd positions use the
        // lightgray3 background and even positions white.
        if ((groupPosition % 2) == 1)
            if (isExpanded)
                holder.rl_cellroot.setBackgroundResource(R.drawable.square_st1_maincolor_bg_lightgray3);
            else
                holder.rl_cellroot.setBackgroundResource(R.drawable.square_st1_maincolor_bg_lightgray);
        else
            if (isExpanded)
                holder.rl_cellroot.setBackgroundResource(R.drawable.square_st1_maincolor_bg_white);
            else
                holder.rl_cellroot.setBackgroundResource(R.drawable.square_st1_maincolor_bg_lightgray);

        // The title view carries the holder under the Int_0 tag key, so the caller's title
        // listener can read position and isExpanded.
        holder.tv_cell_sectiontitle.setTag(R.integer.Int_0, holder);
        holder.tv_cell_sectiontitle.setOnClickListener(sectionTitleOnClickListener);

        // The sort buttons are hidden unless section sort is on, but listeners and colors are
        // still set on them below.
        if (bShowSectionSort) {
            holder.tv_cell_sectionleft.setVisibility(View.VISIBLE);
            holder.tv_cell_sectionright.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cell_sectionleft.setVisibility(View.GONE);
            holder.tv_cell_sectionright.setVisibility(View.GONE);
        }

        // A new listener per bind carries this group's position, so a recycled header never keeps
        // a stale one.
        holder.tv_cell_sectionleft.setTag(R.integer.Int_0, holder);
        holder.tv_cell_sectionleft.setTag(R.integer.Int_0, holder);
        holder.tv_cell_sectionleft.setOnClickListener(new SortOnClickListener(groupPosition));
        // Both sort labels reset to light gray first, because a recycled view may still carry the
        // orange or gray of another group.
        holder.tv_cell_sectionleft.setTextColor(ContextCompat.getColor(context, R.color.light_gray));

        holder.tv_cell_sectionright.setTag(R.integer.Int_0, holder);
        holder.tv_cell_sectionright.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        holder.tv_cell_sectionright.setOnClickListener(new SortOnClickListener(groupPosition));

        // Both icons default to light gray and are recolored below from the toggles.
        Drawable sortNextImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_lightgray_24);
        Drawable sortPrevImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_lightgray_24);

        // Next sort on turns the right icon and text orange, and previous sort on as well then
        // shows the left one in plain gray. Previous sort alone turns the left one orange.
        // Example: {1,1} gives right orange and left gray; {1,0} gives right orange only.
        try {
            if (ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[1] == 1) {
                sortNextImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_orange_24);
                holder.tv_cell_sectionright.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                if (ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[0] == 1) {
                    sortPrevImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_gray_24);
                    holder.tv_cell_sectionleft.setTextColor(ContextCompat.getColor(context, R.color.gray));
                }
            } else {
                if (ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[0] == 1) {
                    sortPrevImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_orange_24);
                    holder.tv_cell_sectionleft.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                }
            }
            // The left icon is set inside the try, but the right one is set after it, so the right
            // icon still appears, light gray, if the lookup throws.
            holder.tv_cell_sectionleft.setCompoundDrawablesWithIntrinsicBounds(sortPrevImgResouce, null, null, null);
        } catch (Exception e) {
        }

        holder.tv_cell_sectionright.setCompoundDrawablesWithIntrinsicBounds(null, null, sortNextImgResouce, null);

        return convertView;
    }

    /**
     * View references of one header, plus the position and expanded state that the listeners read
     * back through the view tag.
     */
    public class GroupCellHolder {
        public boolean isExpanded;
        public int position;

        public RelativeLayout rl_cellroot;
        public TextView tv_cell_sectionleft;
        public TextView tv_cell_sectionright;
        public TextView tv_cell_sectiontitle;

        { isExpanded = false; position = 0; }
    }

    /**
     * Holds the grid that the seat generator fills on every child bind.
     */
    public class ChildCellHolder {
        public GridLayout gl_seats;
    }

    /**
     * Toggles one of a group's two sort flags, recolors the header immediately and then redraws
     * the list so the child grid is regenerated.
     */
    private class SortOnClickListener implements View.OnClickListener {

        int groupPosition = 0;

        public SortOnClickListener(int groupPosition) { this.groupPosition = groupPosition; }

        @Override
        public void onClick(View v) {
            try {
                // The holder comes from the Int_0 tag; its position and the groupPosition field
                // come from the same bind, so both name the same group.
                final GroupCellHolder holder = (GroupCellHolder) v.getTag(R.integer.Int_0);
                // arInteger[0] toggles the previous-order-gap sort, arInteger[1] the next-order-gap sort
                IntHolder orderGapSort = ilhmOrderGapSort.getValueByIndex(holder.position);
                // Any view other than the right label, that is the left one, flips index 0. A flag
                // that is 1 becomes 0, and any other value becomes 1.
                if (v.getId() == R.id.tv_cell_sectionright)
                    orderGapSort.arInteger[1] = orderGapSort.arInteger[1] == 1 ? 0 : 1;
                else
                    orderGapSort.arInteger[0] = orderGapSort.arInteger[0] == 1 ? 0 : 1;

                // Recolors with the same rule getGroupView uses, so the click shows at once,
                // before the redraw.
                holder.tv_cell_sectionleft.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                holder.tv_cell_sectionright.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                Drawable sortNextImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_lightgray_24);
                Drawable sortPrevImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_lightgray_24);

                try {
                    if (ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[1] == 1) {
                        sortNextImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_orange_24);
                        holder.tv_cell_sectionright.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                        if (ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[0] == 1) {
                            sortPrevImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_gray_24);
                            holder.tv_cell_sectionleft.setTextColor(ContextCompat.getColor(context, R.color.gray));
                        }
                    } else {
                        if (ilhmOrderGapSort.getValueByIndex(groupPosition).arInteger[0] == 1) {
                            sortPrevImgResouce = ContextCompat.getDrawable(context, R.drawable.ic_sort_orange_24);
                            holder.tv_cell_sectionleft.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                        }
                    }
                    holder.tv_cell_sectionleft.setCompoundDrawablesWithIntrinsicBounds(sortPrevImgResouce, null, null, null);
                    holder.tv_cell_sectionright.setCompoundDrawablesWithIntrinsicBounds(null, null, sortNextImgResouce, null);
                } catch (Exception e) {
                }

                // The redraw makes getChildView read the new flags and regenerate the grid in the
                // new order.
                notifyDataSetChanged();

            } catch (Exception e) {
                // Failures are printed and the click is dropped, so a missing holder or entry
                // leaves the sort state unchanged.
                e.printStackTrace();
            }
            return;
        }
    }

}
