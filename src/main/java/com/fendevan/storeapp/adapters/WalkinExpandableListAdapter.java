/*
 * Feeds an ExpandableListView of walk-in seating options, where each group is one party size (a
 * key of the IndexLinkedHashMap) mapped to its list of table solutions. A group row shows the
 * party size and a waiting time from storeAppSeatManagement for the tables taken from the first
 * solution. It also shows either a single table id or a multi-table count. Each group has exactly
 * one child: a fixed-height ListView whose WalkinTableSolutionAdapter is rebuilt on every bind for
 * that party size. Data is swapped in whole by changeData, and group highlighting follows the
 * parent list's checked items.
 */
package com.fendevan.storeapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;

public class WalkinExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Ordered map from party size to solutions, with groups addressed by insertion index so group
     * position n is the n-th key; it starts empty, so no groups show until changeData is called.
     */
    IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmAvailtimeVsSeats ;
    private Context context;
    private Resources resources;
    private StoreAppSeatManagement storeAppSeatManagement;
    /**
     * Pixel height given to each nested child ListView; targetWidth is handed down to the nested
     * adapter to size its grid cells.
     */
    private int childHeight;
    private int targetWidth;


    public WalkinExpandableListAdapter(Context context, StoreAppSeatManagement storeAppSeatManagement, int groupWidth, int childHeight){
        ilhmAvailtimeVsSeats = new IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>>();
        this.storeAppSeatManagement = storeAppSeatManagement;
        this.context = context;
        resources = context.getResources();
        this.childHeight = childHeight;
        this.targetWidth = groupWidth;
    }

    /**
     * Replaces the map reference as a whole rather than merging into it, then makes the list
     * rebind every group.
     */
    public void changeData(IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmAvailtimeVsSeats){
        this.ilhmAvailtimeVsSeats = ilhmAvailtimeVsSeats;
        notifyDataSetChanged();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public ArrayList<TableSolutionSortingByTime> getChild(int groupPosition, int childPosition) {
        return ilhmAvailtimeVsSeats.getValueByIndex(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public class GroupCellHolder{
        public FrameLayout fl_root;
        public LinearLayout ll_root;
        public TextView tv0, tv1 , tv2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListView lv;
        if (convertView==null){
            lv = new ListView(context);
            lv.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childHeight));
        }else{
            lv = (ListView) convertView;
        }

        // empty footer keeps the last row clear of the bottom buttons
        LinearLayout llSeperator = new LinearLayout(context);
        // The footer height is a fixed 105 dip converted to pixels; a negative result is clamped
        // to zero.
        int buttonHeight = AmstUtils.dipToPixels(context, 105.0F);
        if (buttonHeight<0) buttonHeight=0;
        llSeperator.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
        lv.measure(0,0);
        // A recycled ListView already carries its footer, so one is added only when none exists;
        // the false flag makes the footer unselectable.
        if (lv.getFooterViewsCount()==0) lv.addFooterView(llSeperator,null,false);
        // A fresh nested adapter is created on every bind, keyed by this group's party size; it
        // loads its own solutions from storeAppSeatManagement instead of reading this adapter's
        // map.
        lv.setAdapter(new WalkinTableSolutionAdapter(context, targetWidth, ilhmAvailtimeVsSeats.getKeyByIndex(groupPosition), storeAppSeatManagement));
        return lv;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: the nested ListView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ilhmAvailtimeVsSeats.getValueByIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return ilhmAvailtimeVsSeats.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupCellHolder viewHolder;
        if (convertView==null) {
            convertView = View.inflate(context, R.layout.sm_walkin_expview_group, null);
            viewHolder = new GroupCellHolder();
            convertView.setTag(viewHolder);
            viewHolder.fl_root = (FrameLayout) convertView.findViewById(R.id.fl_root);
            viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            viewHolder.tv0 = (TextView) convertView.findViewById(R.id.tv0);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
        } else{
            viewHolder = (GroupCellHolder) convertView.getTag();
        }
        ExpandableListView lvGroupHolder = null;
        // Highlighting is applied only when the parent is an ExpandableListView; otherwise a
        // recycled row keeps whatever colors it had before.
        if (parent instanceof ExpandableListView){
            lvGroupHolder = (ExpandableListView) parent;
        }
        if (lvGroupHolder!=null){
            // Checked state is stored by flat position, so the group position is packed and
            // converted before the lookup; a checked group gets a brown background with white
            // text, and any other group gets white button colors with black text.
            int flatpos = lvGroupHolder.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
            if (lvGroupHolder.isItemChecked(flatpos)){
                viewHolder.ll_root.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 0));
                AmstUtils.SetAllViewChildrenTextColor(viewHolder.ll_root, ContextCompat.getColor(context, R.color.white));
            }else{
                viewHolder.ll_root.setBackground(AmstUtils.getRoundRectDrawable(context, ContextCompat.getColor(context, R.color.sm_whitebtn_n), ContextCompat.getColor(context, R.color.sm_whitebtn_p)));
                AmstUtils.SetAllViewChildrenTextColor(viewHolder.ll_root, ContextCompat.getColor(context, R.color.black));
            }
        }
          Map.Entry<Integer, ArrayList<TableSolutionSortingByTime>> entry = ilhmAvailtimeVsSeats.getEntryByIndex(groupPosition);
          int people = entry.getKey();
          int tablecount=0;
          StoreAppSeatInfo tableRep = null;
          LinkedHashSet<StoreAppSeatInfo> hsTables = new LinkedHashSet<>();
          ArrayList<TableSolutionSortingByTime> alsol = entry.getValue();
          if (alsol.size()>0){
              TableSolutionSortingByTime solFirst = alsol.get(0);
              if (BuildConfigWrapper.inDebug()){
                  Log.d("jeff", "waiting time by sorting= "+ solFirst.iWaitingTime);
              }
              // take tables from the first solution until they seat everyone
              int seats = 0;
              // Example: for people 5 and tables of 2, 4 and 6 seats, the sum is 2 and then 6,
              // which is at least 5, so the loop stops with tablecount 2 and tableRep set to the
              // 4-seat table. If the tables never reach people, all of them are counted and
              // tableRep stays null.
              for(StoreAppSeatInfo ssi:solFirst.alTables){
                  seats += ssi.iSeats;
                  tablecount++;
                  hsTables.add(ssi);
                  if (seats>=people) {
                      tableRep = ssi;
                      break;
                  }
              }
          }

          // The wait is computed only from the tables collected above; with an empty solution list
          // the set passed in is empty.
          int maxWaitingTime = storeAppSeatManagement.calcMaxWaitingMinutes(hsTables);
          viewHolder.tv0.setText(String.valueOf(people));
          // tv2 is blank for zero tables, shows the global id when a single table seats the party,
          // and shows a formatted count for two or more tables.
          if (tablecount==0){
              viewHolder.tv2.setText("");
          }else if (tablecount==1 ){
              if (tableRep!=null){
                  viewHolder.tv2.setText(tableRep.getGlobalId());
              }else {
                  viewHolder.tv2.setText("");
              }
          }else {
              viewHolder.tv2.setText(String.format(context.getString(R.string.smbwf_multitable_f), tablecount));
          }
          viewHolder.tv1.setText(String.format(context.getString(R.string.amst_minute_unit_f), maxWaitingTime));
            if (BuildConfigWrapper.inDebug()){
                Log.d("jeff", "waiting time by calc= "+ maxWaitingTime);
            }
          return convertView;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
