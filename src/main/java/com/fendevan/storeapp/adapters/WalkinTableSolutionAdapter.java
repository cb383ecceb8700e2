/*
 * Lists each table solution for one party size as a row of a two-column grid. Each row has a first
 * cell with the waiting time, then one toggle cell per table labelled with its global id and seat
 * count. Rows come from storeAppSeatManagement.getSortbyPeopleandTime, looked up by party size,
 * and are reloaded by refreshData both at construction and from changeData. The checked state of
 * each table cell mirrors the chosen tables held by storeAppSeatManagement. One shared click
 * listener marks or unmarks a table there and flips both check boxes of that cell.
 */
package com.fendevan.storeapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;

import java.util.ArrayList;
import java.util.HashSet;

public class WalkinTableSolutionAdapter extends BaseAdapter {
    private Context context;
    /**
     * targetWidth is the full row width in pixels; cellMargin is iCellMarginDip converted to
     * pixels once, in the constructor.
     */
    private int targetWidth, cellMargin;
    private int iPeople = 0;
    private ArrayList<TableSolutionSortingByTime> alWaitingTimeVsSeatList;
    /**
     * These are public statics, so a change affects every instance; iColumnCount sets the column
     * count only for rows created after the change.
     */
    public static int iColumnCount = 2, iCellMarginDip = 8;
    /**
     * A single listener serves all cells and finds the cell it acts on through the check box tag.
     */
    private CB0OnClickListener cB0OnClickListener = new CB0OnClickListener();
    private StoreAppSeatManagement storeAppSeatManagement;
    public WalkinTableSolutionAdapter(Context context, int targetWidth, int iPeople, StoreAppSeatManagement storeAppSeatManagement){
        this.context = context;
        this.targetWidth = targetWidth;
        this.cellMargin = AmstUtils.dipToPixels(context, iCellMarginDip);
        this.iPeople = iPeople;
        this.storeAppSeatManagement = storeAppSeatManagement;
        refreshData();
    }

    public void changeData(int iPeople){
        this.iPeople = iPeople;
        refreshData();
    }

    public void refreshData(){
        // Re-queries the whole mapping on each call and keeps only the list for iPeople, replacing
        // the previous list rather than merging with it.
        IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> alSortingByTime = storeAppSeatManagement.getSortbyPeopleandTime(0,0);
        alWaitingTimeVsSeatList = alSortingByTime.get(iPeople);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // alWaitingTimeVsSeatList is set by refreshData, which the constructor runs before the
        // list can ask for a count.
        return alWaitingTimeVsSeatList.size();
    }

    @Override
    public Object getItem(int position) {
        return alWaitingTimeVsSeatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ChildCellHolder{
        public FrameLayout fl_root;
        public StoreAppSeatInfo tableInfo;
        public CheckBox cb0, cb_check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridLayout gl_root;
        if (convertView == null){
            gl_root = new GridLayout(context);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
            gl_root.setLayoutParams(lp);
            gl_root.setUseDefaultMargins(false);
            gl_root.setColumnCount(iColumnCount);
            gl_root.setOrientation(GridLayout.HORIZONTAL);
        }else{
            gl_root = (GridLayout) convertView;
        }
        gl_root.removeAllViews();
        TableSolutionSortingByTime tableSolutionSortingByTime = alWaitingTimeVsSeatList.get(position);
        // Each cell gets an equal share of the row minus one margin; for example, targetWidth 600
        // with 2 columns and a cellMargin of 16 gives 300 - 16 = 284 px.
        int cellWidth = targetWidth / gl_root.getColumnCount() - cellMargin;
        if (true){
            View cellView = View.inflate(context, R.layout.sm_cell_walkinfirst, null);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(cellWidth , LinearLayout.LayoutParams.MATCH_PARENT);
            lllp.gravity = Gravity.CENTER;
            lllp.width = cellWidth;
            int waitingTime = tableSolutionSortingByTime.iWaitingTime;
            TextView tvWaitingTime = cellView.findViewById(R.id.tv1);
            tvWaitingTime.setGravity(Gravity.CENTER);
            tvWaitingTime.setTextColor(ContextCompat.getColor(context, R.color.black));
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.sm_icon_clock);
            tvWaitingTime.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(context.getString(R.string.smbwf_walkinfirst_prefix));
            int ilen = sb.length();
            // Waits of zero or less display as 0, and only the number is colored: with a
            // 3-character prefix and "15", the span covers positions 3 to 5.
            String sTime = String.valueOf(waitingTime<=0?0:waitingTime);
                sb.append(sTime).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), ilen, ilen+sTime.length(), 0);
            sb.append(context.getString(R.string.amst_minute_shortunit))
                    ;
            tvWaitingTime.setText(sb);
            cellView.setLayoutParams(lllp);
            gl_root.addView(cellView);
            cellView.requestLayout();
        }


        ArrayList<StoreAppSeatInfo> alTables = tableSolutionSortingByTime.alTables;
        // Whether a cell is checked is decided by matching global id strings against this chosen
        // set.
        HashSet<String> hsChoosedTable = storeAppSeatManagement.getChoosedTableHashSetString();
        for (int i=0;i<alTables.size();i++) {
            View cellView = View.inflate(context, R.layout.sm_walkin_expview_cell, null);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(cellWidth , LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only left and top margins are set, so each cell takes its cellWidth plus one margin,
            // which is exactly one column share of targetWidth.
            lllp.setMargins(cellMargin, cellMargin, 0,0);
            lllp.gravity = Gravity.CENTER;
            cellView.setLayoutParams(lllp);
            ChildCellHolder childCellHolder = new ChildCellHolder();
            childCellHolder.tableInfo = alTables.get(i);
            childCellHolder.fl_root = (FrameLayout) cellView.findViewById(R.id.fl_root);
            childCellHolder.cb0 = (CheckBox) cellView.findViewById(R.id.cb0);
            childCellHolder.cb_check = (CheckBox) cellView.findViewById(R.id.cb_check);
            childCellHolder.cb0.setOnClickListener(cB0OnClickListener);
            // Stores the holder on cb0 so the shared listener can reach the table and both check
            // boxes.
            childCellHolder.cb0.setTag(childCellHolder);
            childCellHolder.cb0.setBackground(AmstUtils.getRoundRectDrawable(context
                    , 3
                    , ContextCompat.getColor(context, R.color.sm_whitebtn_n)
                    , ContextCompat.getColor(context, R.color.sm_whitebtn_p)
                    , ContextCompat.getColor(context, R.color.sm_walkinbtn_p)
                    ,ContextCompat.getColor(context, R.color.sm_main_brown)
                    ));
            // The label is the global id followed by the seat count, so a table A1 with 4 seats
            // shows A1(4).
            String sAddInfo = childCellHolder.tableInfo.getGlobalId()+"("+childCellHolder.tableInfo.iSeats +")";
            childCellHolder.cb0.setText(sAddInfo);
            boolean isChecked = hsChoosedTable.contains(childCellHolder.tableInfo.getGlobalId());
            childCellHolder.cb0.setChecked(isChecked);
            childCellHolder.cb_check.setChecked(isChecked);
            gl_root.addView(cellView);
            cellView.requestLayout();
        }
        return gl_root;
    }


    private class CB0OnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            // storeAppSeatManagement's chosen tables decide the new state, not the check box: both
            // boxes are set to the opposite of current membership, overriding any toggle the click
            // itself made. The table is then unmarked or marked by its global id.
            if (checkBox.getTag() instanceof ChildCellHolder){
                ChildCellHolder childCellHolder = (ChildCellHolder) checkBox.getTag();
                boolean isChecked = storeAppSeatManagement.getChoosedTables().contains(childCellHolder.tableInfo);
                childCellHolder.cb0.setChecked(!isChecked);
                childCellHolder.cb_check.setChecked(!isChecked);
                childCellHolder.cb_check.requestLayout();
                if (isChecked){
                   storeAppSeatManagement.unMarkTable(childCellHolder.tableInfo.getGlobalId());
                }else {
                    storeAppSeatManagement.markTable(childCellHolder.tableInfo.getGlobalId());
                }
            }
        }
    }
}
