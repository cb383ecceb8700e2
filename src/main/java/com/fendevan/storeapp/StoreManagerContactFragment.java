/*
 * Shows the contacts tied to one order. onCreate builds a booking model from the order id
 * argument, and initUI draws the order's list cell above a ViewPager that has one SMContactView
 * page per contact, plus a page indicator. While resumed, the fragment listens for changes to the
 * order table and also refreshes itself once a minute through DurationRefreshHandler on the main
 * looper. Both paths can end in refreshUI(), which rewrites the header cell and pushes rebuilt
 * contact data into the pages already shown. onPause stops both, turns off order refreshing and
 * saves the order if the model reports changes.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.RequestDisallowInterceptOnTouchListener;
import com.fendevan.storeapp.view.SMContactView;

import java.util.ArrayList;
import java.util.Objects;

public class StoreManagerContactFragment extends Fragment implements Refreshable, View.OnClickListener, FragmentOnBackPressedListener {
    public static final String TITLE = "title";
    public static String ORDERID = "orderid";
    /**
     * Inflated on the first onCreateView and returned again on later calls; onDestroy clears it so
     * a new instance inflates afresh.
     */
    private View contentView = null;
    private ContentResolver resolver;
    private RefreshUIHandler refreshUIHandler;
    private DBContentObserver orderTableContentObserver;
    private Activity context;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private StoreAppBookingModelHandler storeAppBookingModelHandler;
    private BookingListHeaderCellHolder cellHolder;
    private TextView nv_title;
    private TextView nv_left_function;
    /**
     * Set while onClick handles a click so that a second click arriving meanwhile returns early;
     * onResume clears it again.
     */
    private Boolean bRunningLastclick = false;
    private boolean bEnableNavibar = true;
    private String strTitle = "";
    private String strOrderId = "";
    private FrameLayout fl_bookingcellroot;
    private FrameLayout fl_bookingcell;
    /**
     * Booking model for the order id argument; it stays null when no order id is given, and
     * onCreateView then finishes the activity.
     */
    private StoreAppBookingModel sabm = null;
    /**
     * Created with the fragment so that onPause can cancel its queued refresh messages at any
     * time.
     */
    private DurationRefreshHandler durationRefreshHandler = new DurationRefreshHandler();
    private MyPagerAdapter pa = null;
    private ViewPager vp;
    private CirclePageIndicator cpi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        resolver = context.getContentResolver();
        refreshUIHandler = new RefreshUIHandler(this);
        // The order-table observer and the booking model handler are both given refreshUIHandler,
        // which was built with this fragment as its Refreshable.
        orderTableContentObserver = new DBContentObserver(refreshUIHandler);
        storeAppBookingModelHandler = new StoreAppBookingModelHandler(context);
        storeAppBookingModelHandler.setRefreshHandler(refreshUIHandler);
        Bundle arguments = getArguments();
        // With no arguments, or with an empty order id, sabm stays null and no model is built.
        if (!Objects.isNull(arguments)) {
            strTitle = arguments.getString(TITLE, "");
            strOrderId = arguments.getString(ORDERID, "");
            if (strOrderId.length() > 0) {
                sabm = new StoreAppBookingModel(context);
                // The model loads the order first and is then linked both ways with
                // storeAppBookingModelHandler.
                sabm.initFromOrderId(strOrderId);
                sabm.setOuterHandler(storeAppBookingModelHandler);
                // Order refreshing is switched on here and in onResume, and off again in onPause.
                sabm.needRefreshOrder(true);
                storeAppBookingModelHandler.setModel(sabm);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.sm_contactfragment, container, false);
            // Without loaded custom info the user is sent back to the home activity and this
            // activity is closed; the bare layout is still returned so the framework gets a view.
            if (dataEngine.mStoreAppCustomInfo == null) {
                AmstUtils.ForceReturnToHomeActivity(context);
                context.finish();
                return contentView;
            }
            // No order id was supplied, so there is nothing to show.
            if (Objects.isNull(sabm)) {
                context.finish();
                return contentView;
            }
            initUI();
        } else {
            // A cached view still attached to its old container must be detached before it is
            // returned again; its parent is taken to be a FrameLayout.
            if (contentView.getParent() != null) {
                ((FrameLayout) contentView.getParent()).removeAllViews();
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
        bRunningLastclick = false;
        // Registered with notifyForDescendants true, so changes under the order table's URI are
        // reported too; onPause unregisters it.
        resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
        if (!Objects.isNull(sabm)) {
            sabm.needRefreshOrder(true);
        }
        // Starts the refresh chain with an immediate refresh; the handler then queues the next
        // one.
        durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
    }

    @Override
    public void onPause() {
        // Queued refreshes are dropped first so that none run while the fragment is paused.
        durationRefreshHandler.removeCallbacksAndMessages(null);
        resolver.unregisterContentObserver(orderTableContentObserver);
        if (!Objects.isNull(sabm)) {
            sabm.needRefreshOrder(false);
            // Unsaved edits in the model are written on leaving the screen, and the flag is reset
            // so the same edits are not sent twice.
            if (sabm.isDataChanged()) {
                sabm.ProcessUpdateOrder(true);
                sabm.setDataChanged(false);
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        contentView = null;
        if (!Objects.isNull(sabm)) {
            sabm.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        synchronized (bRunningLastclick) {
            if (bRunningLastclick)
                return;
            bRunningLastclick = true;
        }
        // Only the navigation bar's left button acts; it closes the hosting activity.
        if (id == R.id.nv_left_function) {
            context.finish();
        }
        synchronized (bRunningLastclick) {
            bRunningLastclick = false;
        }
    }

    @Override
    public void refreshUI(EnumUICommand enumUICommand, Object obj) {
        switch (enumUICommand) {
            case SEND_DATA_WITH_OBJECT:
                if (obj instanceof Integer) {

                }
                break;
            default:
                // Any command other than SEND_DATA_WITH_OBJECT leads to a full refresh.
                refreshUI();
                break;
        }
    }

    @Override
    public boolean fragmentOnBackPressed() {
        // Back behaves like tapping the left navigation button and is reported as handled.
        nv_left_function.callOnClick();
        return true;
    }

    private void initUI() {
        nv_left_function = null;
        RelativeLayout navigationbar = contentView.findViewById(R.id.navigationbar);
        if (bEnableNavibar) {
            navigationbar.setVisibility(View.VISIBLE);
        } else {
            navigationbar.setVisibility(View.GONE);
        }
        nv_title = navigationbar.findViewById(R.id.nv_title);
        nv_title.setBackground(null);
        if (strTitle.length() > 0) {
            nv_title.setText(strTitle);
        }
        nv_left_function = navigationbar.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);
        fl_bookingcellroot = contentView.findViewById(R.id.fl_bookingcellroot);
        fl_bookingcell = contentView.findViewById(R.id.fl_bookingcell);
        View cell;
        // The container's first child, if any, goes to the generator together with the order and
        // the custom info.
        View existChild = fl_bookingcell.getChildCount() > 0 ? fl_bookingcell.getChildAt(0) : null;
        cell = BookingListCellGenerator.GenerateListCell(context, sabm.getOrder(), existChild, false, dataEngine.mStoreAppCustomInfo);
        fl_bookingcell.addView(cell);
        // The cell's holder tag is kept so that refreshUI can update the user name, phone, time
        // and people text later.
        if (cell.getTag() instanceof BookingListHeaderCellHolder) {
            cellHolder = (BookingListHeaderCellHolder) cell.getTag();
        }
        // The pager and indicator are set up only once; pa also marks that initUI has finished,
        // which refreshUI checks.
        if(Objects.isNull(pa)){
            vp = contentView.findViewById(R.id.vp);
            pa = new MyPagerAdapter(sabm.getOrder());
            vp.setAdapter(pa);
            // 10 dp of extra space between indicator dots, converted to pixels for this display.
            int ptos = AmstUtils.dipToPixels(context, 10);
            cpi = contentView.findViewById(R.id.cpi);
            cpi.setViewPager(vp);
            cpi.setStrokeFilled(true);
            cpi.setExtraSpacing(ptos);
        }
    }

    private void refreshUI() {
        // Handler messages can arrive after the fragment is detached; getString and context access
        // need it attached. Without pa, initUI never ran (no order or no custom info).
        if(!isAdded() || Objects.isNull(pa)) return;
        refreshTitle();
        cellHolder.RefreshUserNameAndPhone(context);
        cellHolder.RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo);
        // With two or more pages the pager gets a touch listener built from the host activity and
        // the indicator is shown; with one page or none both are removed. The count here is taken
        // before changeData below.
        if (pa.getCount() > 1) {
            vp.setOnTouchListener(new RequestDisallowInterceptOnTouchListener((StoreAppFragmentActivity) context));
            cpi.setVisibility(View.VISIBLE);
        } else {
            vp.setOnTouchListener(null);
            cpi.setVisibility(View.GONE);
        }
        // PagerAdapter's default getItemPosition keeps existing pages, so notifyDataSetChanged
        // does not rebuild them; the loop below pushes the new data into each page instead.
        pa.changeData(sabm.getOrder());
        int count = vp.getChildCount();
        if(count>0){
            // Each SMContactView child receives the entry at its adapter position in alData.
            for (int i = 0; i < count; i++) {
                View childAt = vp.getChildAt(i);
                if(childAt instanceof SMContactView && childAt.getTag() instanceof Integer){
                    int position = (Integer) childAt.getTag();
                    // Example: pages tagged 0 and 1 are on screen but alData now holds one
                    // contact; page 1 is left as it was, because 1 is not below size 1.
                    if (position < pa.alData.size()) {
                        SMContactView childAtSMContactView = (SMContactView)childAt;
                        childAtSMContactView.changeData(pa.alData.get(position));
                    }
                }
            }
        }
    }

    private void refreshTitle() {
        nv_title.setText(getString(R.string.smblf_contacts));
    }

    private class DurationRefreshHandler extends Handler {
        public DurationRefreshHandler() {
            super(Looper.getMainLooper());
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries an enum ordinal, which values() maps back to the constant.
            EnumProcessMessages enumProcessMessages = EnumProcessMessages.values()[msg.what];
            switch (enumProcessMessages) {
                case ORDERCOLUMNS_CHANGED:
                    // If another ORDERCOLUMNS_CHANGED is already queued, for example after
                    // onResume ran again, all pending messages are cleared so that only one
                    // one-minute chain remains.
                    if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal())) {
                        removeCallbacksAndMessages(null);
                    }
                    refreshUI();
                    // Queues the next refresh in 60,000 ms, so the screen refreshes once a minute
                    // until onPause removes the pending message.
                    this.sendEmptyMessageDelayed(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal(), 1000 * 60);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pages are built from alData, one SMContactView for each contact taken from the order.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private int lastCount = 0;
        private StoreAppOrder order;
        private boolean isNoIssuerMode = false;
        ArrayList<StoreAppGeneralUserInfo> alData = new ArrayList<>();

        public MyPagerAdapter(StoreAppOrder order) {
            this.order = order;
            // No-issuer mode is read from a string resource; only the text true, in any letter
            // case, turns it on and leaves out the issuer page.
            isNoIssuerMode = (getString(R.string.function_no_issuer_mode).equalsIgnoreCase("true") );
            setData();
        }

        /**
         * Order of pages: receiver, then issuer, then group members. Example: receiver and issuer
         * both set with two members gives 4 pages, or 3 in no-issuer mode.
         */
        private void setData() {
            alData.clear();
            if(!Objects.isNull(order.mReceiver)) {
                alData.add(order.mReceiver);
            }
            if((!isNoIssuerMode)&&(!Objects.isNull(order.mIssuer))){
                alData.add(order.mIssuer);
            }
            if(!Objects.isNull(order.mGroupInviteInfo)){
                alData.addAll(order.mGroupInviteInfo.alMembers);
            }
        }
        /**
         * Called on each refresh; it rebuilds alData from the new order before telling the pager.
         */
        public void changeData(StoreAppOrder order) {
            this.order = order;
            setData();
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return alData.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is removed from the container when the pager drops it.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SMContactView v = new SMContactView(context, alData.get(position), sabm);
            // The position tag lets refreshUI match pages on screen with entries in alData.
            v.setTag(position);
            container.addView(v);
            return v;
        }
    }
}
