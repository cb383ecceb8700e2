/*
 * Builds a list of switch rows from subclass hooks and keeps three copies of each value in step:
 * the row's bData, the myInfo field written by setRowValue, and the switch's checked state.
 * onCreate reads the title argument and myInfo, or returns to the home screen when no custom info
 * is loaded. onResume calls refreshUI, whose first run calls addRows and attaches the adapter. A
 * tap on a row flips all three copies, and onPause writes myInfo back with
 * StoreAppUtils.updateMyInfo. The rows are built once per fragment instance, because mAdapter
 * stays set after the first refresh.
 */
package com.fendevan.storeapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * A settings page of yes/no rows (storeapp_config with sm_cell_title_switch cells), each row one
 * EnumYesNo field of the signed-in user's record. A page gives its default title, its rows
 * (addRows) and where a row's value goes (setRowValue); the values are edited in myInfo and saved
 * in onPause, like the other settings pages.
 */
public abstract class StoreManagerConfigSwitchRowsFragment<E extends Enum<E>> extends Fragment implements View.OnClickListener, Refreshable {

    /**
     * Argument key for the page title; a missing or empty value falls back to
     * getDefaultTitleResId.
     */
    public static final String TITLE = "title";
    private String strTitle = "";

    protected FragmentActivity context;
    private View contentView = null;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private RefreshUIHandler refreshUIHandler;
    protected StoreAppGeneralUserInfo myInfo;

    private TextView nv_title;
    private TextView nv_left_function;
    private RecyclerView rv_list;
    private ConfigRecyclerAdapter mAdapter;
    /**
     * Filled by addRow and read by the adapter by position. It is never cleared, so addRows may
     * run only once, which refreshUI ensures.
     */
    private ArrayList<ConfigDataHolder> alData = new ArrayList<ConfigDataHolder>();

    /**
     * Set while a click is handled so a second click in the meantime is ignored. onResume resets
     * it so a page that comes back is clickable again.
     */
    private Boolean bRunningLastclick = false;

    /** The title shown when StoreManagerConfigFragment passes none (the page's row title). */
    protected abstract int getDefaultTitleResId();

    /** Adds the page's rows by addRow, reading myInfo. */
    protected abstract void addRows();

    /** Writes a row's new value into its myInfo field. */
    protected abstract void setRowValue(E category, EnumYesNo eValue);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);

        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // Returning here leaves myInfo null, which stops refreshUI from building any rows.
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            strTitle = arguments.getString(TITLE, "");
        }
        // An empty title argument is treated the same as a missing one.
        if (strTitle.length() == 0) {
            strTitle = getString(getDefaultTitleResId());
        }
        myInfo = StoreAppUtils.getMyUserInfo(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        // The inflated view is kept for the fragment's life. On a later call it is detached from
        // its old parent, assumed to be a FrameLayout, and returned again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_config, container, false);
            initUI();
        } else {
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
            }
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        bRunningLastclick = false;
        // On the first resume this builds the rows; later resumes leave them as they are.
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // save any critical data
        StoreAppUtils.updateMyInfo(context, myInfo);
    }

    @Override
    public void onDestroy() {
        // Dropping the view here makes a new lifecycle inflate a new view.
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        synchronized (bRunningLastclick) {
            if (bRunningLastclick) {
                return;
            }
            bRunningLastclick = true;
        }
        // The back button is the only click source; it closes the host activity, and onPause then
        // saves myInfo.
        if (v.getId() == R.id.nv_left_function) {
            context.finish();
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    private void initUI() {
        RelativeLayout navigationbar = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        navigationbar.setVisibility(View.VISIBLE);
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        rv_list = (RecyclerView) contentView.findViewById(R.id.rv_list);
        rv_list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        // A tap anywhere on a row flips its switch; the switch itself is not clickable, so the row
        // data, myInfo and the switch always change together.
        rv_list.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!(view.getTag() instanceof StoreManagerConfigSwitchRowsFragment.ConfigCellViewHolder)) {
                    return;
                }
                ConfigCellViewHolder holder = (ConfigCellViewHolder) view.getTag();
                if (holder.dataHolder == null) {
                    return;
                }
                // The row data flips first, then myInfo follows it, and then the switch shows it,
                // so the three never disagree after a tap.
                holder.dataHolder.bData = !holder.dataHolder.bData;
                setRowValue(holder.dataHolder.category, holder.dataHolder.bData ? EnumYesNo.YES : EnumYesNo.NO);
                if (holder.sw_data != null) {
                    holder.sw_data.setChecked(holder.dataHolder.bData);
                }
            }
        }));
    }

    @Override
    public void refreshUI(EnumUICommand cmd, Object data) {
        refreshUI();
    }

    private void refreshUI() {
        // This stops before the fragment is attached or when onCreate gave up without loading
        // myInfo.
        if (!isAdded() || myInfo == null) {
            return;
        }
        if (mAdapter == null) {
            addRows();
            mAdapter = new ConfigRecyclerAdapter();
            rv_list.setAdapter(mAdapter);
        }
    }

    /**
     * Only YES turns the switch on; NO or null start a row as off.
     */
    protected void addRow(E category, String strTitle, String strDesc, EnumYesNo eData) {
        ConfigDataHolder elementData = new ConfigDataHolder();
        elementData.category = category;
        elementData.strTitle = strTitle;
        elementData.strDesc = strDesc;
        elementData.bData = (eData == EnumYesNo.YES);
        alData.add(elementData);
    }

    public class ConfigRecyclerAdapter extends RecyclerView.Adapter<ConfigCellViewHolder> {

        @Override
        public ConfigCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sm_cell_title_switch, parent, false);
            return new ConfigCellViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ConfigCellViewHolder holder, int position) {
            // The row's data is bound to the holder each time, so a tap on a recycled view flips
            // the row now shown in it.
            holder.dataHolder = alData.get(position);
            if (holder.tv_title != null) {
                holder.tv_title.setText(holder.dataHolder.strTitle);
            }
            if (holder.tv_data != null) {
                holder.tv_data.setText(holder.dataHolder.strDesc);
            }
            if (holder.sw_data != null) {
                holder.sw_data.setClickable(false);
                holder.sw_data.setChecked(holder.dataHolder.bData);
            }
        }

        @Override
        public int getItemCount() {
            return alData.size();
        }
    }

    private class ConfigCellViewHolder extends RecyclerView.ViewHolder {
        public ConfigDataHolder dataHolder;

        public ConstraintLayout cl_root;
        public TextView tv_title;
        public TextView tv_data;
        public Switch sw_data;

        public ConfigCellViewHolder(ViewGroup itemView) {
            super(itemView);
            // The item-touch listener gets only the row view; the tag leads back to the holder.
            itemView.setTag(this);
            cl_root = (ConstraintLayout) itemView.findViewById(R.id.cl_root);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_data = (TextView) itemView.findViewById(R.id.tv_data);
            sw_data = (Switch) itemView.findViewById(R.id.sw_data);
        }
    }

    /**
     * One per row; bData is the on-screen value that taps flip and setRowValue copies into myInfo.
     */
    private class ConfigDataHolder {
        public E category;
        public String strTitle = "";
        public String strDesc = "";
        public boolean bData = false;
    }
}
