/*
 * Shows a store settings screen: a navigation bar with the store title and a back control, above a
 * list of four fixed rows, each of which opens StoreAppFragmentActivity with a different fragment
 * class name. onCreate checks that store info is loaded and sets the title, and onCreateView
 * builds the view once and reuses it afterwards. onResume resets the click guard and calls
 * refreshUI, which attaches the adapter only the first time. Row taps are resolved by position in
 * initUI, so the row order in ConfigRecyclerAdapter and the cases there must stay matched.
 */
package com.fendevan.storeapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class StoreManagerStoreConfigFragment extends Fragment implements View.OnClickListener, Refreshable {

    /**
     * Argument key for a custom title; a missing or empty value falls back to the title built from
     * the store name.
     */
    public static final String TITLE = "title";

    private View contentView = null;
    private TextView nv_title;
    private TextView nv_left_function;
    private FragmentActivity context;
    /**
     * Guards onClick against re-entry and is reset in onResume.
     */
    private Boolean bRunningLastclick = false;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private String strTitle = "";
    /**
     * Read only when binding a switch row.
     */
    private StoreAppGeneralUserInfo myInfo;

    /**
     * Row view types: 0 selects the next-arrow layout and 1 the title-with-switch layout.
     */
    private static final int ITEM_VIEW_TYPE_NEXTFRAGMENT = 0;
    private static final int ITEM_VIEW_TYPE_SWITCH = 1;

    private RecyclerView rv_list;
    private ConfigRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Passes this fragment as the Refreshable, so refresh commands reach refreshUI(cmd, objData).
     */
    private RefreshUIHandler refreshUIHandler;

    public StoreManagerStoreConfigFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        refreshUIHandler = new RefreshUIHandler(this);

        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        // Without loaded store info the title cannot be built, so the user is sent home, the
        // activity is finished and return skips the rest of setup.
        if(dataEngine.mStoreAppCustomInfo == null) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        Bundle args = getArguments();
        if(args != null) {
            strTitle = args.getString(TITLE, "");
        }
        if(strTitle.length() == 0) {
            // The default title joins the brand name, the store name and a fixed suffix with
            // spaces.
            strTitle = dataEngine.mStoreAppCustomInfo.strBrandName + " " + dataEngine.mStoreAppCustomInfo.strName + " 商店設定";
        }

        myInfo = StoreAppUtils.getMyUserInfo(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();


        // The view is inflated and wired once per fragment instance; later calls detach it from
        // its old parent before reuse, which assumes that parent is a FrameLayout.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_config, container, false);
            initUI();
        } else {
            FrameLayout parent = (FrameLayout) contentView.getParent();
            if(parent != null) {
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
        // Resets the guard so clicks work again whenever the screen resumes.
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
        // Clearing the cached view makes a recreated fragment inflate and wire a fresh one.
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // A click that arrives while the flag is set is ignored; the flag is cleared again after
        // the click is handled.
        synchronized (bRunningLastclick) {
            if(bRunningLastclick == true) {
                return;
            }
            bRunningLastclick = true;
        }

        // Only the back control has an action; taps on the title do nothing.
        if(v.getId() == R.id.nv_left_function) {
            context.finish();
        }

        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    /**
     * Rows are built once in the constructor, and each row's index is the position tested by the
     * click listener in initUI, so adding or reordering rows needs matching cases there.
     */
    public class ConfigRecyclerAdapter extends RecyclerView.Adapter<ConfigCellViewHolder> {

        private ArrayList<ConfigDataHolder> alData = new ArrayList<>();

        public ConfigRecyclerAdapter() {

            // All four rows use the next-arrow type and open, in order, the fragments of cases 0
            // to 3 in initUI.
            ConfigDataHolder cdNew = new ConfigDataHolder();
            cdNew.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            cdNew.strTitle = getString(R.string.smscf_function0_title);
            alData.add(cdNew);

            cdNew = new ConfigDataHolder();
            cdNew.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            cdNew.strTitle = getString(R.string.smscf_function1_title);
            alData.add(cdNew);

            cdNew = new ConfigDataHolder();
            cdNew.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            cdNew.strTitle = getString(R.string.smetif_title);
            alData.add(cdNew);

            cdNew = new ConfigDataHolder();
            cdNew.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            cdNew.strTitle = getString(R.string.apocf_title);
            alData.add(cdNew);

        }

        @NonNull
        @Override
        public ConfigCellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewGroup vg;

            // The switch type gets the switch layout; any other type, including unknown values,
            // gets the next-arrow layout.
            if(viewType == ITEM_VIEW_TYPE_SWITCH) {
                vg = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_cell_title_switch, parent, false);
            } else {
                vg = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_cell_title_next, parent, false);
            }

            return new ConfigCellViewHolder(vg);
        }

        @Override
        public void onBindViewHolder(@NonNull ConfigCellViewHolder holder, int position) {
            ConfigDataHolder cdData = alData.get(position);

            holder.tv_title.setText(cdData.strTitle);

            // The switch is made non-clickable and shows whether myInfo.eAsoMode is YES, so myInfo
            // must be non-null whenever a switch row exists.
            if(cdData.iViewType == ITEM_VIEW_TYPE_SWITCH) {
                if(holder.sw_data != null) {
                    holder.sw_data.setClickable(false);
                    holder.sw_data.setChecked(
                            myInfo.eAsoMode == EnumYesNo.YES ? true : false
                    );
                }
            }
        }

        @Override
        public int getItemCount() {
            return alData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the row's stored type, which onCreateViewHolder then receives to pick a
            // layout.
            ConfigDataHolder cdData = alData.get(position);
            return cdData.iViewType;
        }

        private void notifyAdd(int iAppIndex) {
            notifyItemInserted(iAppIndex);
        }

        private void notifyRemove(int iAppIndex) {
            notifyItemRemoved(iAppIndex);
        }
    }

    private class ConfigDataHolder {
        public int iViewType = 0;
        public String strTitle = "";
        public boolean bData = false;
        public View.OnClickListener onClickListener;
    }

    private class ConfigCellViewHolder extends RecyclerView.ViewHolder {
        /**
         * Tags the cell view with its holder; tv_data and sw_data are null when the inflated
         * layout lacks those ids, which is why sw_data is null-checked before binding.
         */
        public ConfigCellViewHolder(@NonNull ViewGroup vg) {
            super(vg);
            vg.setTag(this);

            cl_root = (ConstraintLayout) vg.findViewById(R.id.cl_root);
            tv_title = (TextView) vg.findViewById(R.id.tv_title);
            tv_data = (TextView) vg.findViewById(R.id.tv_data);
            sw_data = (Switch) vg.findViewById(R.id.sw_data);
        }

        public ConstraintLayout cl_root;
        public TextView tv_title;
        public TextView tv_data;
        public Switch sw_data;
    }

    private void initUI() {
        RelativeLayout rl_navigation = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
        rl_navigation.setVisibility(View.VISIBLE);
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_title.setOnClickListener(this);

        nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        rv_list = contentView.findViewById(R.id.rv_list);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        rv_list.addItemDecoration(dividerItemDecoration);

        // Clicks are resolved by adapter position rather than by per-row listeners; positions
        // outside 0 to 3 fall to default and do nothing.
        rv_list.addOnItemTouchListener(
                new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        switch (position) {
                            default:
                                break;
                            case 0: {
                                // Each case starts StoreAppFragmentActivity with the target
                                // fragment's class name under the FRAGMENTCLASSNAME extra.
                                Intent editBooking = new Intent(context, StoreAppFragmentActivity.class);
                                editBooking.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditBookingInfoStep0Fragment.class.getName());
                                context.startActivity(editBooking);
                                break;
                            }
                            case 1: {
                                Intent editSpecialDate = new Intent(context, StoreAppFragmentActivity.class);
                                editSpecialDate.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditSpecialDateStep1Fragment.class.getName());
                                context.startActivity(editSpecialDate);
                            }
                            // The break sits outside the case block but still ends case 1.
                            break;
                            case 2: {
                                Intent editTableInfo = new Intent(context, StoreAppFragmentActivity.class);
                                editTableInfo.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditTableInfoFragment.class.getName());
                                context.startActivity(editTableInfo);
                                break;
                            }
                            case 3: {
                                Intent configOrderAutoProcess = new Intent(context, StoreAppFragmentActivity.class);
                                configOrderAutoProcess.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, AutoProcessOrderConfigFragment.class.getName());
                                context.startActivity(configOrderAutoProcess);
                                break;
                            }
                        }
                    }
                })
        );

        layoutManager = new LinearLayoutManager(context);
        rv_list.setLayoutManager(layoutManager);
    }


    /**
     * The command and data are ignored, so every refresh request takes the same path.
     */
    @Override
    public void refreshUI(EnumUICommand cmd, Object objData) {
        refreshUI();
    }

    private void refreshUI() {
        // Skips the work when the fragment is not attached, e.g. when a refresh message arrives
        // after removal.
        if(!isAdded()) return;

        // The adapter is created and attached only once, so later refreshes leave the fixed rows
        // unchanged.
        if (mAdapter == null){
            mAdapter = new ConfigRecyclerAdapter();
            rv_list.setAdapter(mAdapter);
        }
    }
}
