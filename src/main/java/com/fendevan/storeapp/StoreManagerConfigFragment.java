/*
 * Shows a store settings screen as a fragment whose RecyclerView lists section headers, an on/off
 * switch for ASO mode, and rows that each open a further settings screen. onCreate checks the
 * shared custom-info engine and loads the user info. onCreateView inflates and wires the list
 * once, and onResume creates the adapter the first time the fragment is attached and has user
 * info. Row data lives in ConfigDataHolder objects owned by ConfigRecyclerAdapter, and each bound
 * ConfigCellViewHolder points at its row so the item-touch listener can read the category and act.
 * Toggling the ASO switch writes the mode into the user info, enables or dims the ASO settings
 * row, and passes the info to StoreAppUtils.updateMyInfo; the other rows start
 * StoreAppFragmentActivity with the target fragment's class name.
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
 * Registers itself as the click listener for the navigation-bar left control and as the
 * Refreshable handed to RefreshUIHandler; those paths end in finishing the host activity or in
 * refreshUI.
 */
public class StoreManagerConfigFragment extends Fragment implements View.OnClickListener,Refreshable{

    /**
     * Root view kept between onCreateView calls so the list and its listeners are built only once
     * per inflated layout; onDestroy clears it so the next onCreateView inflates afresh.
     */
    private View contentView = null;

    private RefreshUIHandler refreshUIHandler;
    /**
     * Set while onClick is handling a tap so a second call that arrives before it finishes returns
     * without acting; onResume resets it to false.
     */
    private Boolean bRunningLastclick = false;
    /**
     * Host activity, used to build intents, to finish the screen and to create the list's divider
     * and layout manager.
     */
    private FragmentActivity context;
    private StoreAppCustomInfoProcessEngine dataEngine;
    /**
     * Current user's info, read in onCreate; refreshUI does nothing while it is null, and the ASO
     * toggle edits it in place before passing it to StoreAppUtils.updateMyInfo.
     */
    private StoreAppGeneralUserInfo myInfo;

    /**
     * Argument key for the screen title; the same key carries a row's title to the ASO and
     * order-list screens.
     */
    public static final String TITLE = "title";
    private String strTitle = "";

    /**
     * View-type codes stored in each row and returned by getItemViewType; onCreateViewHolder picks
     * a layout by them, with NONE and NEXTFRAGMENT sharing the next-row layout.
     */
    private static final int ITEM_VIEW_TYPE_NONE         = 0;
    private static final int ITEM_VIEW_TYPE_SECTION      = 1;
    private static final int ITEM_VIEW_TYPE_NEXTFRAGMENT = 2;
    private static final int ITEM_VIEW_TYPE_SWITCH       = 3;
    private static final int ITEM_VIEW_TYPE_SPACE        = 4;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        refreshUIHandler = new RefreshUIHandler(this);

        // The adapter later reads the restaurant code from this custom info. When it is null,
        // control goes to AmstUtils.ForceReturnToHomeActivity, the activity is finished and myInfo
        // stays null, which makes refreshUI return early.
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        if( dataEngine.mStoreAppCustomInfo == null ) {
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        // A missing bundle or an empty title argument falls back to the fixed default title below;
        // for example, TITLE = "" has length 0 and gets the default.
        Bundle arguments = getArguments();
        if(arguments != null) {
            strTitle = arguments.getString(TITLE, "");
        }
        if(strTitle.length() == 0) {
            strTitle = "設定";
        }
        myInfo = StoreAppUtils.getMyUserInfo(context);
    }
    @Override    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();

        // The first call inflates and wires the list; later calls on the same instance return the
        // cached view, detaching it first as the notes below explain.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.storeapp_config, container, false);
            initUI();
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove root from the existing parent view group(it will be added back).
            if (contentView.getParent() != null) {
                ((FrameLayout)contentView.getParent()).removeAllViews();
            }
        }
        return contentView;
    }

    @Override    public void onStart() {
        super.onStart();
    }

    @Override    public void onResume(){
        super.onResume();
        // Clears the click guard and creates the adapter if it is not yet set; because mAdapter is
        // kept, later resumes do not rebuild the rows from myInfo.
        bRunningLastclick = false;
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop(){

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dropping the cached root makes the next onCreateView inflate a new layout and run initUI
        // again.
        contentView= null;
        super.onDestroy();
    }

    @Override    public void onClick(View v) {

        // The guard is checked and set under a lock, so a call that sees true returns at once.
        synchronized ( bRunningLastclick ) {
            if ( bRunningLastclick ){
                return;
            }
            bRunningLastclick = true;
        }
        // Only the navigation-bar left control is handled here, and it closes the host activity.
        if (v.getId() == R.id.nv_left_function) {
            context.finish();
        }
        // Releases the guard so the next tap is handled.
        synchronized ( bRunningLastclick ) {
            bRunningLastclick = false;
        }
    }

    //UI
    private RecyclerView rv_list;
    private RecyclerView.LayoutManager layoutManager;

    private TextView nv_title;
    private TextView nv_left_function;
    /**
     * Called once per inflated root from onCreateView. It binds the navigation bar title from
     * strTitle, hooks the left control to onClick, and sets up the list's divider, touch listener
     * and linear layout, but leaves the adapter to refreshUI.
     */
    private void initUI(){
        //NavigationBar
        RelativeLayout navigationbar = (RelativeLayout)contentView.findViewById(R.id.navigationbar);
        navigationbar.setVisibility( View.VISIBLE );
        nv_title = (TextView)contentView.findViewById(R.id.nv_title);
        nv_title.setText( strTitle );
        nv_left_function = (TextView)contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility( View.VISIBLE );
        nv_left_function.setOnClickListener(this);

        rv_list = (RecyclerView) contentView.findViewById(R.id.rv_list);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        rv_list.addItemDecoration(mDividerItemDecoration);
        // Row taps are caught by a touch listener rather than by per-row click listeners; the
        // tapped row is found through the ViewHolder that its constructor stored as the view's
        // tag.
        rv_list.addOnItemTouchListener(
                new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override                    public void onItemClick(View view, int position) {
                        // Views whose tag is not a ConfigCellViewHolder are ignored; section,
                        // space and info rows keep category NONE and fall through to default.
                        eConfigItems itemKey = eConfigItems.NONE;
                        Object dataHolder = view.getTag();
                        if (dataHolder instanceof ConfigCellViewHolder) {
                            ConfigCellViewHolder holder = (ConfigCellViewHolder)view.getTag();

                            eConfigItems itemCategory = holder.dataHolder.category;
                            switch (itemCategory) {
                                case ITEM_ASO: {
                                    // The switch itself is not clickable, because onBindViewHolder
                                    // disables it. The row tap therefore flips the stored value,
                                    // mirrors it into eAsoMode and sets the switch by hand.
                                    if(holder.sw_data != null) {
                                        holder.dataHolder.bData = !holder.dataHolder.bData;
                                        myInfo.eAsoMode = (holder.dataHolder.bData ? EnumYesNo.YES : EnumYesNo.NO);
                                        holder.sw_data.setChecked(holder.dataHolder.bData);
                                    }

                                    // The ASO settings row is only usable while ASO mode is on
                                    int srcPosition = -1;
                                    // Searches for the ASO settings row instead of assuming its
                                    // index; with the rows built in the adapter constructor it is
                                    // found at index 2, after the section at 0 and the switch at
                                    // 1.
                                    for(int i=0; i<mAdapter.alData.size(); i++) {
                                        if(mAdapter.alData.get(i).category == eConfigItems.ITEM_ASO_CONFIG) {
                                            srcPosition = i;
                                            break;
                                        }
                                    }

                                    if(myInfo.eAsoMode == EnumYesNo.YES) {
                                        if(srcPosition >= 0) {
                                            mAdapter.alData.get(srcPosition).bEnabled = true;
                                        }

                                    } else {
                                        // Turning ASO off also clears strSignInOpUid before the
                                        // info is saved.
                                        if(srcPosition >= 0) {
                                            mAdapter.alData.get(srcPosition).bEnabled = false;
                                        }
                                        myInfo.strSignInOpUid = "";
                                    }
                                    // Rebinds only the ASO settings row so its alpha changes
                                    // between 1 and 0.3.
                                    mAdapter.notifyItemChanged(srcPosition);
                                    StoreAppUtils.updateMyInfo(context, myInfo);
                                    break;
                                }
                                case ITEM_ASO_CONFIG: {
                                    // A dimmed ASO settings row ignores taps; it opens only while
                                    // ASO mode is on.
                                    if(holder.dataHolder.bEnabled) {
                                        // Each next-screen row starts StoreAppFragmentActivity and
                                        // names the fragment class to show in the
                                        // FRAGMENTCLASSNAME extra.
                                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigASOFragment.class.getName());
                                        // Passing the row title under TITLE gives the next screen
                                        // the same heading as the row.
                                        intent.putExtra(TITLE, holder.dataHolder.strTitle);
                                        context.startActivity(intent);

                                    }
                                    break;
                                }
                                case ITEM_ORDERLIST_CONFIG: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigOrderListFragment.class.getName());
                                    intent.putExtra(TITLE, holder.dataHolder.strTitle);
                                    context.startActivity(intent);
                                    break;
                                }
                                // This row and the ones below pass no TITLE extra, only the
                                // fragment class name.
                                case ITEM_PRESERVE_SEAT_CONFIG: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigPreserveSeatFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_HEAVYDUTY: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigHeavyDutyFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_SKIPPAGE: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigPageSkipFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_SHOW_TUTORIAL: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigShowTutorialFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_BNP: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigBufferTimeFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_AUTOSOLUTION_CONFIG: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigAutoSolutionFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_AUTOSOLUTION_TREAT: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigAutoSolutionTreatFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_AUTOSOLUTION_DELTA: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigAutoSolutionDeltaFragment.class.getName());
                                    context.startActivity(intent);
                                    break;
                                }
                                case ITEM_GRANDMODE_LIST_DURATION: {
                                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerConfigGrandListDurationFragment.class.getName());
                                    context.startActivity(intent);

                                    break;
                                }
                                default: break;
                            }
                        }
                    }

                })
        );

        layoutManager = new LinearLayoutManager(context);
        rv_list.setLayoutManager(layoutManager);
    }

    //Refreshable
    @Override
    public void refreshUI(EnumUICommand cmd, Object data ){
        // The command and data are ignored; any refresh request just runs the local refreshUI.
        refreshUI();
    }

    private ConfigRecyclerAdapter mAdapter;
    /**
     * Returns early while the fragment is detached, because the adapter constructor calls
     * getString, and also when myInfo is null after onCreate bailed out. Otherwise it creates the
     * adapter once and attaches it, so the rows reflect myInfo as it was at that moment.
     */
    private void refreshUI(){
        if(isAdded() == false || myInfo == null) {
            return;
        }

        if(mAdapter == null) {
            mAdapter = new ConfigRecyclerAdapter();
            rv_list.setAdapter(mAdapter);
        }
    }

    /**
     * Holds the fixed row list; the click handler in initUI reaches alData directly to find and
     * change rows.
     */
    public class ConfigRecyclerAdapter extends RecyclerView.Adapter<ConfigCellViewHolder> {
        private ArrayList<ConfigDataHolder> alData;

        /**
         * Builds the rows in display order: four sections, each followed by its rows, then an
         * optional info row and a trailing space row. That gives 12 rows with a category, 17 rows
         * in all, or 18 when the restaurant code is non-empty.
         */
        public ConfigRecyclerAdapter() {
            alData = new ArrayList<ConfigDataHolder>();

            ConfigDataHolder elementData;

            elementData = new ConfigDataHolder();
            elementData.iViewType = ITEM_VIEW_TYPE_SECTION;
            elementData.strTitle = getString(R.string.smcf_section0);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_ASO;
            elementData.iViewType = ITEM_VIEW_TYPE_SWITCH;
            elementData.strTitle = getString(R.string.smcf_title00);
            // The switch row starts checked when eAsoMode is YES.
            elementData.bData = (myInfo.eAsoMode == EnumYesNo.YES ? true : false);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_ASO_CONFIG;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title01);
            // The ASO settings row starts dimmed and inert unless eAsoMode is YES, matching the
            // toggle logic in the click handler.
            elementData.bEnabled = (myInfo.eAsoMode == EnumYesNo.YES ? true : false);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.iViewType = ITEM_VIEW_TYPE_SECTION;
            elementData.strTitle = getString(R.string.smcf_section1);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_ORDERLIST_CONFIG;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title10);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_PRESERVE_SEAT_CONFIG;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title11);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_HEAVYDUTY;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title12);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_SKIPPAGE;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title13);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.iViewType = ITEM_VIEW_TYPE_SECTION;
            elementData.strTitle = getString(R.string.smcf_section2);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_AUTOSOLUTION_CONFIG;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title20);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_AUTOSOLUTION_TREAT;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title21);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_AUTOSOLUTION_DELTA;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title22);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.iViewType = ITEM_VIEW_TYPE_SECTION;
            elementData.strTitle = getString(R.string.smcf_section3);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_SHOW_TUTORIAL;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title30);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_BNP;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title31);
            alData.add( elementData );

            elementData = new ConfigDataHolder();
            elementData.category = eConfigItems.ITEM_GRANDMODE_LIST_DURATION;
            elementData.iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
            elementData.strTitle = getString(R.string.smcf_title32);
            alData.add( elementData );

            // Info-only row, added when the custom info holds a non-empty restaurant code. With
            // type NONE it uses the next-row layout with tv_data hidden, and its category NONE
            // makes taps do nothing.
            if(dataEngine.mStoreAppCustomInfo.strEats365RestaurantCode.length() > 0) {
                elementData = new ConfigDataHolder();
                elementData.category = eConfigItems.NONE;
                elementData.iViewType = ITEM_VIEW_TYPE_NONE;
                elementData.strTitle = "eats365 連動id：" + dataEngine.mStoreAppCustomInfo.strEats365RestaurantCode;
                alData.add( elementData );
            }

            // The space row at the end uses its own layout and has no title.
            elementData = new ConfigDataHolder();
            elementData.iViewType = ITEM_VIEW_TYPE_SPACE;
            alData.add( elementData );
        }

        /**
         * The layout is chosen from the view type given by getItemViewType; any type other than
         * section, switch or space, which means NONE and NEXTFRAGMENT, gets the next-row layout.
         */
        @Override
        public ConfigCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ViewGroup v;
            if(viewType == ITEM_VIEW_TYPE_SECTION){
                v = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_cell_title_section, parent, false);
            } else if(viewType == ITEM_VIEW_TYPE_SWITCH) {
                v = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_cell_title_switch, parent, false);
            } else if(viewType == ITEM_VIEW_TYPE_SPACE) {
                v = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_cell_space, parent, false);
            } else {
                v = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_cell_title_next, parent, false);
            }

            ConfigCellViewHolder holder = new ConfigCellViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ConfigCellViewHolder holder, int position) {
            // Storing the row in the holder lets the touch listener read category, bEnabled and
            // bData for the tapped view.
            ConfigDataHolder dataHolder = alData.get(position);
            holder.dataHolder = dataHolder;
            if(holder.tv_title != null) {
                holder.tv_title.setText(holder.dataHolder.strTitle);
            }

            // Disabled rows are drawn at alpha 0.3 and enabled ones at 1; the reset to 1 matters
            // because holders are reused between rows of the same type.
            if(holder.dataHolder.bEnabled) {
                if(holder.tv_title != null) {
                    holder.tv_title.setAlpha(1);
                }
                if(holder.tv_data != null) {
                    holder.tv_data.setAlpha(1);
                }
            } else {
                if (holder.tv_title != null) {
                    holder.tv_title.setAlpha(0.3f);
                }
                if (holder.tv_data != null) {
                    holder.tv_data.setAlpha(0.3f);
                }
            }

            // Switch taps are blocked so the row tap in initUI is the only path that toggles it.
            if(holder.sw_data != null) {
                holder.sw_data.setClickable(false);
                holder.sw_data.setChecked(holder.dataHolder.bData);
            }

            // tv_data is hidden for info and section rows; RecyclerView pools holders by view
            // type, so this GONE state is not carried into next-screen rows.
            if(holder.dataHolder.iViewType == ITEM_VIEW_TYPE_NONE || holder.dataHolder.iViewType == ITEM_VIEW_TYPE_SECTION) {
                if(holder.tv_data != null) {
                    holder.tv_data.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public int getItemCount() {
            return alData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row's stored code is what onCreateViewHolder receives to choose the layout.
            return alData.get(position).iViewType;
        }

        private void notifyAdd(int position) {
            notifyItemInserted(position);

        }
        private void notifyRemove(int position) {
            notifyItemRemoved(position);

        }
    }

    //RecyclerView.ViewHolder
    private class ConfigCellViewHolder extends RecyclerView.ViewHolder{
        public ConfigDataHolder dataHolder;

        public ConstraintLayout cl_root;
        public TextView tv_title;
        public TextView tv_data;
        public Switch sw_data;

        /**
         * Tags the item view with this holder for the touch listener. findViewById returns null
         * for views a layout does not contain, hence the null checks in binding and click
         * handling.
         */
        public ConfigCellViewHolder(ViewGroup itemView) {
            super(itemView);
            itemView.setTag(this);
            cl_root = (ConstraintLayout) itemView.findViewById(R.id.cl_root);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_data = (TextView) itemView.findViewById(R.id.tv_data);
            sw_data = (Switch) itemView.findViewById(R.id.sw_data);
        }
    }

    /**
     * Action key for each row; the click handler switches on it, and rows with no action keep
     * NONE.
     */
    enum eConfigItems {NONE,
        ITEM_ASO,
        ITEM_ASO_CONFIG,
        ITEM_ORDERLIST_CONFIG,
        ITEM_PRESERVE_SEAT_CONFIG,
        ITEM_HEAVYDUTY,
        ITEM_SKIPPAGE,
        ITEM_AUTOSOLUTION_CONFIG,
        ITEM_AUTOSOLUTION_TREAT,
        ITEM_AUTOSOLUTION_DELTA,
        ITEM_BNP,
        ITEM_GRANDMODE_LIST_DURATION,
        ITEM_SHOW_TUTORIAL
    }

    //Cell's data holder
    private class ConfigDataHolder{
        /**
         * The defaults describe a plain, enabled next-screen row with no category; bData is read
         * only for the switch row.
         */
        public int iViewType = ITEM_VIEW_TYPE_NEXTFRAGMENT;
        public eConfigItems category = eConfigItems.NONE;
        public String strTitle = "";
        public View.OnClickListener onClickListener;
        public boolean bEnabled = true;
        public boolean bData = false;
    }
}
