/*
 * Lets a store manager edit the seating layout (groups of tables, each with an id, seat count, box
 * flag and split flag) and upload it. onCreate gets the engine singleton, and refreshUI builds one
 * TableInfoRecyclerAdapter from the engine's seat management. The adapter flattens the groups into
 * a single list of table rows and draws each group's header on that group's first row. Row
 * listeners write edits straight into the StoreAppSeatInfo objects in the adapter's sections list,
 * and uploadData checks that list before handing it to ProcessOinUpdateTableInfo.
 * OinUpdateTableInfoHandler shows progress and errors, and on success stores split settings and
 * returns to the home activity.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class StoreManagerEditTableInfoFragment extends Fragment implements View.OnClickListener, Refreshable {
    private static final String TAG = "StoreManagerEditTableInfoFragment";

    /**
     * Kept across view re-creation and released only in onDestroy, so onCreateView can return the
     * same inflated tree again.
     */
    private View contentView = null;

    private FragmentActivity context;

    private StoreAppCustomInfoProcessEngine dataEngine;

    private SharedPreferencesSettings mShared;

    private RefreshUIHandler refreshUIHandler;

    /**
     * Guards onClick against re-entry: set at the start of a click, cleared at the end, and reset
     * again in onResume.
     */
    private Boolean bRunningLastclick = false;

    private boolean bEnableNaviBar = true;
    private TextView nv_title, nv_left_function;

    private TextView tv_status;
    private RecyclerView rv_tableinfo;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    private TableInfoRecyclerAdapter mAdapter;

    private String strTitle = "";

    /**
     * Counts taps on the title; once it passes 9 (the tenth tap) bShowSplitTable is switched on.
     */
    private int iSecretCounter = 0;
    /**
     * When true, onBindViewHolder shows the split column and its header for every row; nothing
     * here switches it back off.
     */
    private boolean bShowSplitTable = false;

    // ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The engine singleton holds the loaded store info; when it has none there is nothing to
        // edit, so the screen leaves at once and skips the rest of setup.
        super.onCreate(savedInstanceState);

        context = getActivity();

        refreshUIHandler = new RefreshUIHandler(this);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        // strTitle stays empty unless arguments were supplied; initUI copies it into the title
        // view.
        if (getArguments() != null) {
            strTitle = getString(R.string.smetif_title);
        }
    }

    /**
     * Inflates and wires the layout only on the first call. Later calls hand back the same view
     * after detaching it from its old parent, because a view can have only one parent. The parent
     * is cast to FrameLayout, so the old container must be one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();
        mShared = new SharedPreferencesSettings(context);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_edit_tableinfo, container, false);
            initUI();
        } else {
            if (contentView.getParent() != null) { // 判断是否重复加载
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

    /**
     * Clearing the click guard here means a click left unfinished by an earlier pause cannot block
     * input after returning. The refresh also builds the adapter the first time the fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Dropping the cached view makes the next onCreateView inflate and wire a fresh layout.
     */
    @Override
    public void onDestroy() {
        contentView = null;
        super.onDestroy();
    }

    // ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // The flag is checked and set inside one block so a second click arriving in between sees
        // it already set and returns.
        synchronized (bRunningLastclick) {
            if (bRunningLastclick)
                return;
            bRunningLastclick = true;
        }
        switch (v.getId()) {
            // The back control closes the hosting activity without uploading, so unsent edits are
            // dropped.
            case R.id.nv_left_function:
                context.finish();
                break;
            case R.id.nv_title:
                iSecretCounter++;
                if (iSecretCounter > 9) {
                    if (!bShowSplitTable) {
                        bShowSplitTable = true;
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Cell edits reach the model only when an EditText loses focus, so focus is cleared
            // first to commit the field still being typed into before uploadData reads the data.
            case R.id.tv_btn:
                View focused = contentView.findFocus();
                if (focused != null)
                    focused.clearFocus();
                uploadData();
                break;
            // The list ends with a footer row, so three from the end is just above the new table
            // and footer. With 5 tables plus the footer the count is 6 and the target is 3; the
            // scroller's snap-to-start then pulls that row to the top.
            case R.id.tv_addsection:
                if (mAdapter != null) {
                    mAdapter.addSection();

                    int smoothScrollToPosition = mAdapter.getItemCount() - 3;
                    if (smoothScrollToPosition < 0)
                        smoothScrollToPosition = 0;
                    smoothScroller.setTargetPosition(smoothScrollToPosition);
                    layoutManager.startSmoothScroll(smoothScroller);
                }
                break;
            default:
                break;
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * Runs once per inflated view. It sets up the navigation bar, the click targets handled in
     * onClick, and the list's layout manager and scroller, which the add-section branch in onClick
     * uses.
     */
    private void initUI() {
        RelativeLayout navigationBar = contentView.findViewById(R.id.navigationbar);
        if (bEnableNaviBar) {
            navigationBar.setVisibility(View.VISIBLE);
        } else {
            navigationBar.setVisibility(View.GONE);
        }

        nv_title = contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_title.setOnClickListener(this);

        nv_left_function = contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        contentView.findViewById(R.id.tv_btn).setOnClickListener(this);
        contentView.findViewById(R.id.tv_addsection).setOnClickListener(this);

        tv_status = contentView.findViewById(R.id.tv_status);
        rv_tableinfo = contentView.findViewById(R.id.rv_tableinfo);

        layoutManager = new LinearLayoutManager(context);
        rv_tableinfo.setLayoutManager(layoutManager);
        // Snapping to start makes the smooth scroll end with the target row at the top of the list
        // rather than just inside the bottom edge.
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    /**
     * Any command from RefreshUIHandler leads to the same full refresh; the command and its object
     * are not used.
     */
    @Override
    public void refreshUI(EnumUICommand uiCommand, Object object) {
        refreshUI();
    }

    private void refreshUI() {
        // Without loaded store info onCreate has already sent the user home.
        if (!this.isAdded() || dataEngine.mStoreAppCustomInfo == null)
            return;

        // The adapter is created only once, so later refreshes keep the user's unsaved edits and
        // only update the status line.
        if (mAdapter == null) {
            mAdapter = new TableInfoRecyclerAdapter(dataEngine.mStoreAppCustomInfo.mSeatManagement);
            rv_tableinfo.setAdapter(mAdapter);
        }
        refreshStatus();
    }

    /**
     * Formats the status text with the number of groups and the total of iSeats over all tables in
     * every group. For two groups whose tables hold 2+4 and 6 seats it passes "2" and "12".
     * Despite its name, iTotalTables adds seat counts.
     */
    private void refreshStatus() {
        if (mAdapter != null) {
            ArrayList<StoreAppSeatInfo> ssiInfos = mAdapter.getData();
            int iTotalTables = 0;
            for (StoreAppSeatInfo ssi : ssiInfos) {
                for (Map.Entry<String, StoreAppSeatInfo> table : ssi.ilhmItems.entrySet()) {
                    iTotalTables += table.getValue().iSeats;
                }
            }
            tv_status.setText(String.format(getString(R.string.smetif_status_f), String.valueOf(ssiInfos.size()), String.valueOf(iTotalTables)));
        }
    }

    /**
     * Checks the edited groups in list order and stops at the first problem with a dialog and no
     * upload. Problems are an empty group id, a group id equal, ignoring case, to a later group's
     * id, or two equal table ids inside one group. Only when every group passes is the whole list
     * sent to the engine with the current user's server token.
     */
    private void uploadData() {
        if (mAdapter != null) {
            ArrayList<StoreAppSeatInfo> ssiInfos = mAdapter.getData();
            int i = 0;
            StoreAppSeatInfo ssi;
            StoreAppSeatInfo ss;

            for (i = 0; i < ssiInfos.size(); i++) {
                ssi = ssiInfos.get(i);
                // The index shown in the message is the zero-based list position, so the first
                // group is reported as 0.
                if (ssi.strId.length() == 0) {
                    StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, String.format(context.getString(R.string.smetif_groupidempty_f), String.valueOf(i)),
                            context.getString(R.string.ok), false, null);
                    dialog.show();
                    return;
                }
                // ASCII commas and vertical bars are replaced by their full-width forms. The id is
                // cleaned before the duplicate checks, so later comparisons see the stored form.
                ssi.strId = ssi.strId.replace(",", "，").replace("|", "｜");
                if (i + 1 < ssiInfos.size()) {
                    // Each group is compared only with the groups after it, which covers every
                    // pair once; the dialog reports both zero-based positions.
                    for (int k = i + 1; k < ssiInfos.size(); k++) {
                        if (ssiInfos.get(k).strId.equalsIgnoreCase(ssi.strId)) {
                            StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, String.format(context.getString(R.string.smetif_groupidduplicate_f), String.valueOf(i), String.valueOf(k)),
                                    context.getString(R.string.ok), false, null);
                            dialog.show();
                            return;
                        }
                    }
                }
                // Table ids only have to be unique inside their own group; the same table id may
                // appear in different groups.
                for (int j = 0; j < ssi.ilhmItems.size(); j++) {
                    ss = ssi.ilhmItems.getValueByIndex(j);
                    ss.strId = ss.strId.replace(",", "，").replace("|", "｜");
                    for (int k = j + 1; k < ssi.ilhmItems.size(); k++) {
                        if (ss.strId.equalsIgnoreCase(ssi.ilhmItems.getValueByIndex(k).strId)) {
                            StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, context.getString(R.string.smetif_tableidduplicate), context.getString(R.string.ok),
                                    false, null);
                            dialog.show();
                            return;
                        }
                    }
                }
            }

            StoreAppGeneralUserInfo praInfo = StoreAppUtils.getMyUserInfo(context);

            dataEngine.ProcessOinUpdateTableInfo(context, praInfo.strServerToken, dataEngine.mStoreAppCustomInfo.getStoreId(), ssiInfos, new OinUpdateTableInfoHandler(context));
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////

    public class TableInfoRecyclerAdapter extends RecyclerView.Adapter<TableInfoRecyclerAdapter.TableInfoViewHolder> {
        /**
         * View-type codes returned by getItemViewType; onCreateViewHolder treats only FOOTER
         * differently, and every other type inflates the table cell layout.
         */
        private final int ITEM_VIEW_TYPE_ITEM = 0;
        private final int ITEM_VIEW_TYPE_HEADER = 1;
        private final int ITEM_VIEW_TYPE_FOOTER = 2;
        private final int ITEM_VIEW_TYPE_ITEM_HEADER = 3;

        StoreAppSeatManagement seatManagement;
        /**
         * Stays null in the shown code, so isHeader is always false and an adapter position equals
         * a table's index in the flattened list.
         */
        ViewGroup mHeaderView = null;

        ViewGroup mFooterView = null;

        /**
         * Groups in display order, each holding its tables in ilhmItems. The position helpers
         * below walk this list to convert between an adapter position and a (group, table) pair.
         */
        final ArrayList<StoreAppSeatInfo> sections;

        /**
         * Total number of tables across all sections, without header or footer; it must be
         * refreshed through reCalcTotalCells after any change to sections or their items.
         */
        private int iCount = 0;

        /**
         * Copies the typed table id into the bound table when its field loses focus; gaining focus
         * does nothing.
         */
        private class TableIdOnFocusChangeListener implements View.OnFocusChangeListener {
            StoreAppSeatInfo tableInfo;

            public TableIdOnFocusChangeListener(StoreAppSeatInfo table) {
                this.tableInfo = table;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    if (hasFocus) {
                    } else {
                        EditText editText = (EditText) v;
                        tableInfo.strId = editText.getText().toString();
                    }
                }
            }
        }

        /**
         * Commits the seat count when the field loses focus. Text that is not a whole number
         * becomes 0, and anything below 1 is raised to 1, so "" and "-3" both store 1. The status
         * line is refreshed on every focus change, gained or lost.
         */
        private class TableSeatsOnFocusChangeListener implements View.OnFocusChangeListener {
            StoreAppSeatInfo tableInfo;

            public TableSeatsOnFocusChangeListener(StoreAppSeatInfo table) {
                this.tableInfo = table;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    if (hasFocus) {
                    } else {
                        EditText editText = (EditText) v;
                        String stringvalue = editText.getText().toString();
                        int iSeats;
                        try {
                            iSeats = Integer.valueOf(stringvalue);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iSeats = 0;
                        }
                        if (iSeats < 1)
                            iSeats = 1;
                        tableInfo.iSeats = iSeats;
                    }
                    refreshStatus();
                }
            }
        }

        /**
         * Flips the box flag between YES and NO and rebinds that table's row so its label shows
         * the new value.
         */
        private class SwitchBoxOnClickListener implements View.OnClickListener {
            StoreAppSeatInfo tableInfo;

            public SwitchBoxOnClickListener(StoreAppSeatInfo table) {
                this.tableInfo = table;
            }

            @Override
            public void onClick(View v) {
                tableInfo.isBox = tableInfo.isBox == EnumYesNo.YES ? EnumYesNo.NO : EnumYesNo.YES;
                notifyItemChanged(findPosition(tableInfo));
            }
        }

        /**
         * Flips the split flag and rebinds the row so the tick icon appears or clears.
         */
        private class SwitchSplitOnClickListener implements View.OnClickListener {
            StoreAppSeatInfo tableInfo;

            public SwitchSplitOnClickListener(StoreAppSeatInfo table) {
                this.tableInfo = table;
            }

            @Override
            public void onClick(View v) {
                tableInfo.canSplit = tableInfo.canSplit == EnumYesNo.YES ? EnumYesNo.NO : EnumYesNo.YES;
                notifyItemChanged(findPosition(tableInfo));
            }
        }

        /**
         * Each group's first row shows the add icon and adds a table to the group; every other row
         * shows the remove icon and removes its own table. The first table of a group is therefore
         * never removed through this listener.
         */
        private class AddRemoveTableOnClickListener implements View.OnClickListener {
            StoreAppSeatInfo tableInfo;
            int position;

            public AddRemoveTableOnClickListener(StoreAppSeatInfo table) {
                this.tableInfo = table;
            }

            @Override
            public void onClick(View v) {
                IntHolder group = findIndex(tableInfo);
                int iGroup = group.arInteger[0];
                position = findPosition(tableInfo);
                if (BuildConfigWrapper.inDebug())
                    Log.d(TAG, "position=" + position + ", group= " + iGroup + ", index=" + group.arInteger[1]);

                // Both indexes must be valid because the table could have been removed from the
                // data after this listener was attached to its row.
                if (iGroup >= 0 && position >= 0) {
                    IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmGroup = sections.get(iGroup).ilhmItems;
                    if (isItemHeader(position)) {// add table
                        // The new id defaults to the group's size. If the last table's id contains
                        // digits, those digits plus one are used instead: last id "A12" gives
                        // "13". An id with no digits makes parseInt throw, and the default stays.
                        String newIndex = String.valueOf(ilhmGroup.size());
                        if (ilhmGroup.size() > 0) {
                            StoreAppSeatInfo lastlotinfo = ilhmGroup.getValueByIndex(ilhmGroup.size() - 1);
                            try {
                                newIndex = String.valueOf(Integer.parseInt(lastlotinfo.strId.replaceAll("[\\D]", "")) + 1);
                            } catch (Exception e) {
                            }
                        }
                        // The map key is the current time in milliseconds, and the new table
                        // starts with 2 seats and the box flag off.
                        ilhmGroup.put(String.valueOf(Calendar.getInstance().getTimeInMillis()), new StoreAppSeatInfo(seatManagement.strStoreId, EnumSeatLevel.TABLE, newIndex, 2,
                                seatManagement.getBookingLotTime(), EnumYesNo.NO, seatManagement.getTimeZone()));
                        // Adds up the sizes of groups 0 to iGroup after the put and subtracts one,
                        // giving the new table's flattened position at the end of its group. With
                        // group sizes 3 and 2, adding to group 0 makes it 4, so the insert
                        // position is 3.
                        int iInsertedIndex = 0;
                        for (int i = 0; i < sections.size(); i++) {
                            if (i <= iGroup)
                                iInsertedIndex += sections.get(i).ilhmItems.size();
                        }
                        iInsertedIndex--;
                        reCalcTotalCells();
                        notifyAdd(iInsertedIndex);
                        if (BuildConfigWrapper.inDebug())
                            Log.d(TAG, "insertedIndex=" + iInsertedIndex);
                    } else { // remove table
                        // The table is removed by its index inside the group, and its own adapter
                        // position is used for the remove notice.
                        ilhmGroup.remove(ilhmGroup.getKeyByIndex(group.arInteger[1]));
                        notifyRemove(position);
                        reCalcTotalCells();
                    }
                    // The whole group is rebound because which row is first, and so which row
                    // shows the header and add icon, can change.
                    notifyGroupAll(iGroup);
                }
            }
        }

        /**
         * Asks for confirmation, and only on the dialog's right-hand button removes the whole
         * group with all its tables, then recounts and redraws the full list.
         */
        private class DeleteGroupOnClickListener implements View.OnClickListener {
            StoreAppSeatInfo group;

            public DeleteGroupOnClickListener(StoreAppSeatInfo table) {
                this.group = table;
            }

            @Override
            public void onClick(View v) {
                IDialogEvent dialogEventOpen = new IDialogEvent() {
                    @Override
                    public void doLeftEvent() {
                    }

                    @Override
                    public void doRightEvent() {
                        sections.remove(group);
                        reCalcTotalCells();
                        notifyDataSetChanged();
                    }
                };
                StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, context.getString(R.string.warning), String.format(context.getString(R.string.smetif_deletegroupconfirm_f), group.strId),
                        "", context.getString(R.string.ok), true, dialogEventOpen);
                dialog.show();
            }
        }

        /**
         * Writes the typed group id into the group when the header field loses focus; uploadData
         * later checks it for being empty or duplicated.
         */
        private class GroupIdOnFocusChangeListener implements View.OnFocusChangeListener {
            StoreAppSeatInfo groupInfo;

            public GroupIdOnFocusChangeListener(StoreAppSeatInfo groupInfo) {
                this.groupInfo = groupInfo;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    if (hasFocus) {
                    } else {
                        EditText editText = (EditText) v;
                        groupInfo.strId = editText.getText().toString();
                    }
                }
            }
        }

        /**
         * Builds a 200 dp blank footer view, with the pixel height kept at zero or more, so the
         * last table can scroll clear of the screen bottom. The sections list is filled from the
         * top-level items of seatmangement.clone(), and every edit made on this screen changes
         * those objects.
         */
        public TableInfoRecyclerAdapter(StoreAppSeatManagement seatmangement) {
            // add footerview for clear surface
            LinearLayout layout = new LinearLayout(context);
            int height = AmstUtils.dipToPixels(context, 200.0f);
            if (height < 0)
                height = 0;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
            layout.setLayoutParams(lp);
            mFooterView = layout;

            this.seatManagement = seatmangement;
            this.sections = new ArrayList<>();
            for (Map.Entry<String, StoreAppSeatInfo> entry : seatmangement.clone().getTopLevelItems().entrySet()) {
                this.sections.add(entry.getValue());
            }
            reCalcTotalCells();
        }

        /**
         * The footer reuses the single view made in the constructor; every other type, the group
         * header included, inflates the same cell layout.
         */
        @Override
        public TableInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v;
            if (viewType == ITEM_VIEW_TYPE_FOOTER)
                v = mFooterView;
            else
                v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_cell_tableinfo, parent, false);
            return new TableInfoViewHolder(v);
        }

        /**
         * Views are recycled, so every field is set for every row: header parts shown or hidden,
         * the add or remove icon, values, and new listeners bound to this row's group and table
         * objects. Leaving one out would carry a previous row's state or data into this one.
         */
        @Override
        public void onBindViewHolder(final TableInfoViewHolder holder, final int position) {
            if (isHeader(position)) {
            } else if (isFooter(position)) {
            } else { // Setting the data for item views
                // The flattened position is turned into its group and in-group index. With group
                // sizes 2 and 3, position 3 maps to group 1, table 1.
                IntHolder group = findIndex(position);
                StoreAppSeatInfo ssi = sections.get(group.arInteger[0]);
                StoreAppSeatInfo table = ssi.ilhmItems.getValueByIndex(group.arInteger[1]);

                if (isItemHeader(position)) {
                    holder.ll_header.setVisibility(View.VISIBLE);
                    holder.ll_header2.setVisibility(View.VISIBLE);
                    holder.et_header.setText(ssi.strId);
                    holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_add_black_24dp));
                } else {
                    holder.ll_header.setVisibility(View.GONE);
                    holder.ll_header2.setVisibility(View.GONE);
                    holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_remove_black_24dp));
                }

                // Only the first row of a group shows the header, but every row gets these
                // listeners bound to its own group.
                holder.et_header.setOnFocusChangeListener(new GroupIdOnFocusChangeListener(ssi));
                holder.tv_header.setOnClickListener(new DeleteGroupOnClickListener(ssi));

                holder.et_cell0.setText(table.strId);
                holder.et_cell0.setOnFocusChangeListener(new TableIdOnFocusChangeListener(table));
                holder.et_cell1.setText(String.valueOf(table.iSeats));
                holder.et_cell1.setOnFocusChangeListener(new TableSeatsOnFocusChangeListener(table));
                holder.tv_cell2.setOnClickListener(new SwitchBoxOnClickListener(table));
                if (table.isBox == EnumYesNo.YES)
                    holder.tv_cell2.setText(getString(R.string.amst_jrpw_yes));
                else
                    holder.tv_cell2.setText(getString(R.string.amst_jrpw_no));

                // The split column shows for all rows or none, depending on the title-tap switch.
                if (bShowSplitTable) {
                    holder.fl_cell3.setVisibility(View.VISIBLE);
                    holder.tv_header_cell3.setVisibility(View.VISIBLE);
                } else {
                    holder.fl_cell3.setVisibility(View.GONE);
                    holder.tv_header_cell3.setVisibility(View.GONE);
                }
                holder.fl_cell3.setOnClickListener(new SwitchSplitOnClickListener(table));

                if (table.canSplit == EnumYesNo.YES) {
                    holder.iv_cell3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_select));
                } else {
                    holder.iv_cell3.setImageDrawable(null);
                }
                holder.fl_cell4.setOnClickListener(new AddRemoveTableOnClickListener(table));
            }
        }

        /**
         * Table count plus one row each for a header and a footer view when they are set. With 5
         * tables and only the footer this returns 6.
         */
        @Override
        public int getItemCount() {
            int iTotal = iCount;
            if (mHeaderView != null)
                ++iTotal;
            if (mFooterView != null)
                ++iTotal;
            return iTotal;
        }

        /**
         * Checked in this order, so the header and footer positions are never treated as table
         * rows.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeader(position))
                return ITEM_VIEW_TYPE_HEADER;
            else if (isFooter(position))
                return ITEM_VIEW_TYPE_FOOTER;
            else if (isItemHeader(position))
                return ITEM_VIEW_TYPE_ITEM_HEADER;
            else
                return ITEM_VIEW_TYPE_ITEM;
        }

        private boolean isHeader(int position) {
            return mHeaderView != null && position == 0;
        }

        /**
         * With the footer set, the last position is always the footer.
         */
        private boolean isFooter(int position) {
            return mFooterView != null && position == getItemCount() - 1;
        }

        /**
         * True when the position is where some group's first table falls, found by adding up the
         * sizes of the groups before it. With group sizes 2 and 3, positions 0 and 2 are
         * group-first rows.
         */
        private boolean isItemHeader(int position) {
            int iCount = 0;
            for (int i = 0; i < sections.size(); i++) {
                if (position == iCount)
                    return true;
                iCount += sections.get(i).ilhmItems.size();
            }
            return false;
        }

        /**
         * Holds the views of one table row, the group header parts included; the footer has no
         * such views, so its holder's fields are null and onBindViewHolder never touches them.
         */
        public class TableInfoViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_header;
            public EditText et_header;
            public TextView tv_header;

            public LinearLayout ll_header2;
            public EditText et_cell0;
            public EditText et_cell1;
            public TextView tv_cell2, tv_header_cell3;
            public FrameLayout fl_cell3, fl_cell4;
            public ImageView iv_cell3, iv_cell4;

            public StoreOpenHours openhours;

            public TableInfoViewHolder(ViewGroup v) {
                super(v);
                ll_header = v.findViewById(R.id.ll_header);
                et_header = v.findViewById(R.id.et_header);
                tv_header = v.findViewById(R.id.tv_header);

                ll_header2 = v.findViewById(R.id.ll_header2);
                et_cell0 = v.findViewById(R.id.et_cell0);
                et_cell1 = v.findViewById(R.id.et_cell1);
                tv_cell2 = v.findViewById(R.id.tv_cell2);
                tv_header_cell3 = v.findViewById(R.id.tv_header_cell3);
                fl_cell3 = v.findViewById(R.id.fl_cell3);
                iv_cell3 = v.findViewById(R.id.iv_cell3);
                fl_cell4 = v.findViewById(R.id.fl_cell4);
                iv_cell4 = v.findViewById(R.id.iv_cell4);
            }
        }

        /**
         * Returns the live list the adapter draws, not a copy, so status counting and uploadData
         * see every edit already committed by the listeners.
         */
        public final ArrayList<StoreAppSeatInfo> getData() {
            return sections;
        }

        /**
         * Appends a group with an empty id and one table "1" of 2 seats, both using the store's
         * default booking lot time. The empty group id has to be filled before uploadData will
         * send anything.
         */
        public void addSection() {
            StoreAppSeatInfo ssi = new StoreAppSeatInfo(seatManagement.strStoreId, EnumSeatLevel.GROUP, "", 2, seatManagement.getStoreDefaultBookingLotTime(), EnumYesNo.NO, seatManagement
                    .getTimeZone());
            ssi.ilhmItems.put(String.valueOf(Calendar.getInstance().getTimeInMillis()), new StoreAppSeatInfo(seatManagement.strStoreId, EnumSeatLevel.TABLE, "1", 2, seatManagement
                    .getStoreDefaultBookingLotTime(), EnumYesNo.NO, seatManagement.getTimeZone()));
            sections.add(ssi);

            reCalcTotalCells();
            // iCount after recalculation equals the new table count, so the new table sits at
            // iCount - 1, used here as the insert position of the notification.
            notifyItemInserted(iCount - 1);
        }

        /**
         * Must run after any change to sections or a group's tables, because getItemCount and the
         * footer position depend on iCount. It also refreshes the status line, so the counts shown
         * follow each structural change.
         */
        private void reCalcTotalCells() {
            int iTotal = 0;
            for (int i = 0; i < sections.size(); i++) {
                iTotal += sections.get(i).ilhmItems.size();
            }
            this.iCount = iTotal;
            refreshStatus();
            if (BuildConfigWrapper.inDebug())
                Log.d(TAG, "reCalcTotalCells(), iCount=" + iCount);
        }

        /**
         * Returns the group in slot 0 and the index inside it in slot 1, or -1 in both when the
         * position lies past the last table, for example the footer position.
         */
        private IntHolder findIndex(int position) {
            IntHolder result = new IntHolder();
            int iCount = 0;
            int iInGroup = -1;
            int iInIndex = -1;
            for (int i = 0; i < sections.size(); i++) {
                if (iCount <= position && position < iCount + sections.get(i).ilhmItems.size()) {
                    for (int j = 0; j < sections.get(i).ilhmItems.size(); j++) {
                        if (position == iCount) {
                            iInIndex = j;
                            break;
                        } else {
                            iCount++;
                        }
                    }
                    iInGroup = i;
                } else {
                    iCount += sections.get(i).ilhmItems.size();
                }
                if (iInIndex > -1)
                    break;
            }

            result.arInteger[0] = iInGroup;
            result.arInteger[1] = iInIndex;
            return result;
        }

        /**
         * Looks the table object up in each group in order. The first group containing it gives
         * both indexes; when no group has it both stay -1.
         */
        private IntHolder findIndex(StoreAppSeatInfo table) {
            IntHolder result = new IntHolder();
            int iInGroup = -1;
            int iInIndex = -1;
            for (int i = 0; i < sections.size(); i++) {
                iInIndex = sections.get(i).ilhmItems.findValueIndex(table);
                if (iInIndex > -1) {
                    iInGroup = i;
                    break;
                }
            }

            result.arInteger[0] = iInGroup;
            result.arInteger[1] = iInIndex;
            return result;
        }

        /**
         * The flattened position is the sizes of all earlier groups plus the table's index in its
         * own group. With sizes 2 and 3, the second table of group 1 gives 2 + 1 = 3.
         */
        private int findPosition(StoreAppSeatInfo table) {
            int iCount = 0;
            for (int i = 0; i < sections.size(); i++) {
                IndexLinkedHashMap<String, StoreAppSeatInfo> ilhm = sections.get(i).ilhmItems;
                int findPosition = ilhm.findValueIndex(table);
                if (findPosition > -1) {
                    iCount += findPosition;
                    break;
                } else {
                    iCount += ilhm.size();
                }
            }
            return iCount;
        }

        /**
         * Asks for every row of one group to be rebound, starting at that group's first flattened
         * position; a negative group index does nothing.
         */
        private void notifyGroupAll(int iGroup) {
            if (iGroup > -1) {
                int iCount = 0;
                for (int i = 0; i < sections.size(); i++) {
                    if (iGroup == i) {
                        notifyItemRangeChanged(iCount, sections.get(i).ilhmItems.size());
                        break;
                    } else {
                        iCount += sections.get(i).ilhmItems.size();
                    }
                }
            }
        }

        private void notifyAdd(int whichIndex) {
            notifyItemInserted(whichIndex);
        }

        private void notifyRemove(int whichIndex) {
            notifyItemRemoved(whichIndex);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    private class OinUpdateTableInfoHandler extends Handler {
        /**
         * The activity this handler shows progress, dialogs and toasts on, and finishes after a
         * successful upload.
         */
        Activity context;

        public OinUpdateTableInfoHandler(Activity context) {
            // Bound to the main looper so the dialog and view calls in handleMessage run on the UI
            // thread.
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is read as a position in EnumProcessMessages.values(), so the sender must
            // post the enum's ordinal.
            EnumProcessMessages eMsg = EnumProcessMessages.values()[msg.what];
            switch (eMsg) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, true);
                    break;
                case NET_UNAVAILABLE:
                case LOAD_FAILED:
                    AmstUtils.CloseProgressDialog();
                    String errorMessage = context.getResources().getString(R.string.recommend_popupwindow_hint2);
                    // A String payload is read as an error code and turned into a localized
                    // message. If parsing fails, the generic hint stays.
                    if (msg.obj instanceof String) {
                        String errorcode = (String) msg.obj;
                        try {
                            errorMessage = EnumErrorCode.parse(errorcode).getLocalizedString(context);
                        } catch (Exception e) {
                        }
                    }
                    StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, errorMessage, context.getString(R.string.ok), false, null);
                    dialog.show();
                    break;
                // On success the split settings built from the uploaded list are saved and a
                // store-info reload flag is set. The user then goes back to the home activity and
                // this activity closes.
                case LOAD_DONE:
                    // store ssi
                    ArrayList<StoreAppSeatInfo> ssi = mAdapter.getData();
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_TABLE_SPLIT_SETTINGS, JsonGenerator.genSplitSetting(dataEngine.ilhmOwnStore, dataEngine.mStoreAppCustomInfo
                            .getStoreId(), ssi));
                    AmstUtils.CloseProgressDialog();
                    AmstUtils.showEricStyleToast(context, context.getString(R.string.smebis2_upload_ok));
                    mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, true);
                    AmstUtils.ForceReturnToHomeActivity(context);
                    context.finish();
                    break;
                default:
                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }
}
