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
 * 略過頁面設定: which steps of the booking flows are skipped.
 * eConfigSkipDonePage: after a booking is sent, go straight back to the booking list instead of
 * the done page. eConfigWalkinSkipInfoAndDonePage: a walk-in is sent as soon as its table is
 * chosen, with no info page and no done page. eConfigSkipPartyAdjustDialog: seating an order opens
 * the table choice directly, without the party-size dialog first.
 * The values are edited in myInfo and saved in onPause, like the other settings pages.
 */
public class StoreManagerConfigPageSkipFragment extends Fragment implements View.OnClickListener, Refreshable {

    public static final String TITLE = "title";
    private String strTitle = "";

    private FragmentActivity context;
    private View contentView = null;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private RefreshUIHandler refreshUIHandler;
    private StoreAppGeneralUserInfo myInfo;

    private TextView nv_title;
    private TextView nv_left_function;
    private RecyclerView rv_list;
    private ConfigRecyclerAdapter mAdapter;

    private Boolean bRunningLastclick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);

        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if (dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        // StoreManagerConfigFragment passes no title for this row, so its row title is used.
        Bundle arguments = getArguments();
        if (arguments != null) {
            strTitle = arguments.getString(TITLE, "");
        }
        if (strTitle.length() == 0) {
            strTitle = getString(R.string.smcf_title13);
        }
        myInfo = StoreAppUtils.getMyUserInfo(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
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
                if (!(view.getTag() instanceof ConfigCellViewHolder)) {
                    return;
                }
                ConfigCellViewHolder holder = (ConfigCellViewHolder) view.getTag();
                if (holder.dataHolder == null) {
                    return;
                }
                holder.dataHolder.bData = !holder.dataHolder.bData;
                EnumYesNo eValue = holder.dataHolder.bData ? EnumYesNo.YES : EnumYesNo.NO;
                switch (holder.dataHolder.category) {
                    case ITEM_SKIP_DONEPAGE:
                        myInfo.eConfigSkipDonePage = eValue;
                        break;
                    case ITEM_WALKIN_SKIP_INFOANDDONEPAGE:
                        myInfo.eConfigWalkinSkipInfoAndDonePage = eValue;
                        break;
                    case ITEM_SKIP_PARTYADJUSTDIALOG:
                        myInfo.eConfigSkipPartyAdjustDialog = eValue;
                        break;
                    default:
                        break;
                }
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
        if (!isAdded()) {
            return;
        }
        if (mAdapter == null) {
            mAdapter = new ConfigRecyclerAdapter();
            rv_list.setAdapter(mAdapter);
        }
    }

    public class ConfigRecyclerAdapter extends RecyclerView.Adapter<ConfigCellViewHolder> {
        private ArrayList<ConfigDataHolder> alData = new ArrayList<ConfigDataHolder>();

        public ConfigRecyclerAdapter() {
            ConfigDataHolder elementData;

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_SKIP_DONEPAGE;
            elementData.strTitle = "略過完成頁";
            elementData.strDesc = "開單或改單送出後，直接回到訂位列表";
            elementData.bData = (myInfo.eConfigSkipDonePage == EnumYesNo.YES);
            alData.add(elementData);

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_WALKIN_SKIP_INFOANDDONEPAGE;
            elementData.strTitle = "現場開桌略過資料頁及完成頁";
            elementData.strDesc = "選定桌位後直接開單，不再填寫來客資料";
            elementData.bData = (myInfo.eConfigWalkinSkipInfoAndDonePage == EnumYesNo.YES);
            alData.add(elementData);

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_SKIP_PARTYADJUSTDIALOG;
            elementData.strTitle = "略過人數調整視窗";
            elementData.strDesc = "入座時直接進入選桌，不先確認人數";
            elementData.bData = (myInfo.eConfigSkipPartyAdjustDialog == EnumYesNo.YES);
            alData.add(elementData);
        }

        @Override
        public ConfigCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sm_cell_title_switch, parent, false);
            return new ConfigCellViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ConfigCellViewHolder holder, int position) {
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

    enum eConfigItems {NONE, ITEM_SKIP_DONEPAGE, ITEM_WALKIN_SKIP_INFOANDDONEPAGE, ITEM_SKIP_PARTYADJUSTDIALOG}

    private class ConfigDataHolder {
        public eConfigItems category = eConfigItems.NONE;
        public String strTitle = "";
        public String strDesc = "";
        public boolean bData = false;
    }
}
