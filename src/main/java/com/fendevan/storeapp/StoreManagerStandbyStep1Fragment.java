/*
 * Runs a full-screen waiting-list entry screen where a guest sets a party size with adult and
 * child counters, types a phone number on an on-screen keypad, and submits to join the queue for
 * the next wait number. The submit path runs onClick, then ProcessUserMain with ApiA6Handler, then
 * ProcessStandbyOrder with StandbyHandler, and, when there is no network, StoreAppBookingModel
 * with BookingResultHandler. The fields strPhone, iAdult, iChild and iWaitId are shared by all
 * these steps, and they are reset after a successful order. Three main-looper handlers repeat
 * while the screen is resumed: a clock every 10 seconds, hiding the system bars every 10 seconds,
 * and colouring the header by network, SIP and unsent-order state every 3 seconds. onResume starts
 * these handlers and registers the order-table observer, and onPause stops and unregisters them.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.services.StoreAppReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RefreshUIHandler is built with this instance as its Refreshable, and the order-table observer is
 * given that handler. Back presses open a leave confirmation, and every keypad, counter and submit
 * view wired in initUI reports to onClick.
 */
public class StoreManagerStandbyStep1Fragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener, Refreshable{
    private static final String TAG = StoreManagerStandbyStep1Fragment.class.getSimpleName();

    /**
     * Inflated once and cached while the fragment lives. onDestroy clears it, so the next fragment
     * instance inflates a fresh layout and runs initUI again.
     */
    private View contentView = null;
    private FragmentActivity context;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private SharedPreferencesSettings mShared;
    /**
     * Click lock shared by onClick and ApiA6Handler. onResume clears it so a lock left set while
     * the screen was away cannot block input.
     */
    private Boolean bRunningLastclick = false;

    private RefreshTimeHandler refreshTimeHandler = new RefreshTimeHandler();
    private HideSystemBarHandler hideSystemBarHandler = new HideSystemBarHandler();
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
    private ContentResolver resolver;
    private DBContentObserver orderTableContentObserver;

    private RelativeLayout navigationbar;
    private FrameLayout fl_decoration;

    private TextView tv_submit, tv_next, tv_gl0, tv_gl1, tv_gl2, tv_gl3, tv_gl4, tv_gl5, tv_gl6, tv_gl7, tv_gl8, tv_gl9,
            tv_storename, tv_datetime, tv_desc, tv_adult, tv_child, tv_phone, tv_valid;

    /**
     * Maximum number of characters the keypad accepts; digit presses beyond it are ignored.
     */
    final int MOBILELENGTH = 10;
    /**
     * Starting adult count only; onCreate and each successful order replace it with the store's
     * minimum party size.
     */
    final int DEFAULTADULT = 2;
    final int DEFAULTCHILD = 0;
    final String DEFAULTPHONE = "";

    Matcher storePhoneMatcher;
    private RefreshUIHandler refreshUIHandler;
    String strPhone = DEFAULTPHONE;

    /**
     * Next wait number shown in tv_next and sent with a fallback booking; each refreshUI
     * recomputes it.
     */
    int iWaitId = 0;

    StandbyHandler standbyHandler = new StandbyHandler();

    int iAdult = DEFAULTADULT, iChild = DEFAULTCHILD;

    /**
     * Booking model for the no-network path. It is kept in a field so BookingResultHandler can
     * read its order once the walk-in is registered.
     */
    StoreAppBookingModel sabm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handlers, the resolver and the observer are created here, before onCreateView, because
        // onResume registers the observer and refreshUI reads dataEngine.
        context = getActivity();
        resolver = context.getContentResolver();
        refreshUIHandler = new RefreshUIHandler(this);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        orderTableContentObserver = new DBContentObserver(refreshUIHandler);

        // Every later path dereferences mStoreAppCustomInfo, so without it the fragment leaves
        // before any view or handler work is done.
        if(dataEngine.mStoreAppCustomInfo == null){
            // could not find dataEngine, return to home page to redo all process.
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        Pattern isnumericpattern = Pattern.compile("\\d{"+1+"}");
        storePhoneMatcher = isnumericpattern.matcher(dataEngine.mStoreAppCustomInfo.strPhone);

        Bundle args = getArguments();

        // refresh peopleCounter
        iAdult = dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();

        mShared = new SharedPreferencesSettings(context);

        // The cached view outlives onDestroyView. A second onCreateView reuses it, but it must
        // first be detached from its old container, since a view can have only one parent.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.storeapp_standby_step1,container,false);
            initUI();
        }else{
            if(contentView.getParent() != null){
                ((FrameLayout)contentView.getParent()).removeAllViews();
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

        // observe DB and run refreshUI at once first record changed.
        if(orderTableContentObserver != null) {
            // With notifyForDescendants set to true, changes to any row URI under the order table
            // also notify the observer.
            resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
        }

        // Turns off StoreAppReceiver's SHOWERICSTYLETOASTSWITCH while this screen is in front;
        // onStop sends the same message with true to turn it back on.
        Bundle b = new Bundle();
        b.putBoolean(StoreAppReceiver.BUNDLEKEY_ENABLED, false);
        AmstUtils.BroadcastMessage(context, StoreAppReceiver.SHOWERICSTYLETOASTSWITCH, b);

        refreshUI();
        // Starts the 3-second status poll; refreshUI above has already started the clock and
        // system-bar loops.
        refreshOnlineStatusHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the bars and stops all three repeating handlers, so no loop touches views after
        // the screen leaves; onResume restarts them.
        showSystemUI();
        refreshTimeHandler.removeCallbacksAndMessages(null);
        hideSystemBarHandler.removeCallbacksAndMessages(null);
        refreshOnlineStatusHandler.removeCallbacksAndMessages(null);

        // stop observing DB.
        try {
            if(orderTableContentObserver != null) {
                // Any exception from unregistering is swallowed so onPause always completes.
                resolver.unregisterContentObserver(orderTableContentObserver);
            }
        }catch(Exception e){
            //do nothing
        }
    }

    @Override
    public void onStop() {
        Bundle b = new Bundle();
        b.putBoolean(StoreAppReceiver.BUNDLEKEY_ENABLED, true);
        AmstUtils.BroadcastMessage(context, StoreAppReceiver.SHOWERICSTYLETOASTSWITCH, b);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // protect getting 2+ orders by double click in a short time.
        synchronized (bRunningLastclick){
            // A click arriving while the previous one is still being handled is dropped, and the
            // flag is cleared after refreshInput, or for a submit once the user lookup returns.
            if(bRunningLastclick == true) {
                return;
            }
            bRunningLastclick = true;
        }

        // Every branch that breaks rather than returns reaches refreshInput below, which redraws
        // the values and toggles the keypad and submit state.
        switch(view.getId()){
            case R.id.tv_glbs:
                // Backspace removes the last character and does nothing on an empty number.
                if(strPhone.length() > 0)
                    strPhone = strPhone.substring(0,strPhone.length()-1);
                break;

            case R.id.tv_gl1:
                // Digits are appended only while the number is shorter than MOBILELENGTH, so it
                // never grows past 10 characters. refreshInput also disables the digit keys once
                // the number is valid.
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "1";
                break;
            case R.id.tv_gl2:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "2";
                break;
            case R.id.tv_gl3:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "3";
                break;
            case R.id.tv_gl4:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "4";
                break;
            case R.id.tv_gl5:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "5";
                break;
            case R.id.tv_gl6:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "6";
                break;
            case R.id.tv_gl7:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "7";
                break;
            case R.id.tv_gl8:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "8";
                break;
            case R.id.tv_gl9:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "9";
                break;
            case R.id.tv_gl0:
                if(strPhone.length() < MOBILELENGTH)
                    strPhone += "0";
                break;

            case R.id.tv_clear:
                strPhone = DEFAULTPHONE;
                break;

            case R.id.tv_submit:
                // Validates the same trimmed form that is sent to ProcessUserMain. On failure it
                // shows a toast and falls through to refreshInput and the lock release.
                if(!StoreAppUtils.isValidPhone(StoreAppUtils.TrimPhoneNumber(strPhone))){
                    StoreAppUtils.showToast(context, getString(R.string.pleasecorrectphone));
                    break;
                }

                if(dataEngine!= null){
                    // The lookup result arrives in ApiA6Handler, which files the standby order
                    // from the current strPhone, iAdult and iChild.
                    dataEngine.ProcessUserMain(context, StoreAppUtils.TrimPhoneNumber(strPhone), new ApiA6Handler());
                    return;
                }
                break;

            case R.id.tv_adultinc:
                // Example with a maximum of 6: adult 4 and child 2 become adult 5 and child 1.
                // With adult 6 and child 0, the child count goes to -1, so it is set to 0 and
                // adult is capped back at 6.
                iAdult++;
                if(iAdult+iChild > dataEngine.mStoreAppCustomInfo.iMaxPerOrderPeople)
                    iChild = dataEngine.mStoreAppCustomInfo.iMaxPerOrderPeople - iAdult;
                if(iChild < 0)
                {
                    iChild = 0;
                    iAdult = dataEngine.mStoreAppCustomInfo.iMaxPerOrderPeople - iChild;
                }
                break;
            case R.id.tv_adultdec:
                // Example with a minimum of 2: adult 2 and child 0 drop to adult 1. The total of 1
                // is below the minimum, so adult is restored to 2 and a minimum-party toast is
                // shown.
                if(iAdult > 0)
                    iAdult--;
                if(iAdult+iChild < dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople)
                {
                    iAdult = dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople - iChild;
                    StoreAppUtils.showToast(context, "本時段最低人數 "+dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople+" "+context.getString(R.string.people_unit));
                }
                break;
            case R.id.tv_childinc:
                // Mirror of the adult increment. With a maximum of 6, adult 6 and child 0 become
                // child 1 and adult 5. If adult would go below zero, it is set to 0 and child
                // takes the whole maximum.
                iChild++;
                if(iAdult+iChild > dataEngine.mStoreAppCustomInfo.iMaxPerOrderPeople)
                    iAdult = dataEngine.mStoreAppCustomInfo.iMaxPerOrderPeople - iChild;
                if(iAdult < 0)
                {
                    iAdult = 0;
                    iChild = dataEngine.mStoreAppCustomInfo.iMaxPerOrderPeople - iAdult;
                }
                break;
            case R.id.tv_childdec:
                // Mirror of the adult decrement. With a minimum of 2, adult 1 and child 1 drop to
                // child 0, so child is restored to 1 and the toast is shown.
                if(iChild > 0)
                    iChild--;
                if(iAdult+iChild < dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople)
                {
                    iChild = dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople - iAdult;
                    StoreAppUtils.showToast(context, "本時段最低人數 "+dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople+" "+context.getString(R.string.people_unit));
                }
                break;
        }

        refreshInput();

        synchronized (bRunningLastclick){
            bRunningLastclick = false;
        }
    }

    /**
     * Looks up views in the cached contentView and makes this fragment their click listener. It
     * runs only right after the layout is inflated.
     */
    private void initUI() {
        navigationbar = (RelativeLayout)contentView.findViewById(R.id.navigationbar);
        TextView tv_title = (TextView)navigationbar.findViewById(R.id.nv_title);
        tv_title.setBackground(null);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        tv_title.setText(getString(R.string.smss1_title));
        // INVISIBLE hides the left navigation control but keeps its layout space.
        navigationbar.findViewById(R.id.nv_left_function).setVisibility(View.INVISIBLE);

        fl_decoration = (FrameLayout) contentView.findViewById(R.id.fl_decoration);

        tv_next = (TextView) contentView.findViewById(R.id.tv_next);
        tv_storename = (TextView) contentView.findViewById(R.id.tv_storename);
        tv_datetime = (TextView) contentView.findViewById(R.id.tv_datetime);
        tv_desc = (TextView) contentView.findViewById(R.id.tv_desc);
        tv_adult = (TextView) contentView.findViewById(R.id.tv_adult);
        tv_child = (TextView) contentView.findViewById(R.id.tv_child);
        tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);
        tv_valid = (TextView) contentView.findViewById(R.id.tv_valid);

        tv_submit = (TextView)contentView.findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        contentView.findViewById(R.id.tv_adultinc).setOnClickListener(this);
        contentView.findViewById(R.id.tv_adultdec).setOnClickListener(this);
        contentView.findViewById(R.id.tv_childinc).setOnClickListener(this);
        contentView.findViewById(R.id.tv_childdec).setOnClickListener(this);

        tv_gl0 = (TextView)contentView.findViewById(R.id.tv_gl0);
        tv_gl0.setOnClickListener(this);
        tv_gl1 = (TextView)contentView.findViewById(R.id.tv_gl1);
        tv_gl1.setOnClickListener(this);
        tv_gl2 = (TextView)contentView.findViewById(R.id.tv_gl2);
        tv_gl2.setOnClickListener(this);
        tv_gl3 = (TextView)contentView.findViewById(R.id.tv_gl3);
        tv_gl3.setOnClickListener(this);
        tv_gl4 = (TextView)contentView.findViewById(R.id.tv_gl4);
        tv_gl4.setOnClickListener(this);
        tv_gl5 = (TextView)contentView.findViewById(R.id.tv_gl5);
        tv_gl5.setOnClickListener(this);
        tv_gl6 = (TextView)contentView.findViewById(R.id.tv_gl6);
        tv_gl6.setOnClickListener(this);
        tv_gl7 = (TextView)contentView.findViewById(R.id.tv_gl7);
        tv_gl7.setOnClickListener(this);
        tv_gl8 = (TextView)contentView.findViewById(R.id.tv_gl8);
        tv_gl8.setOnClickListener(this);
        tv_gl9 = (TextView)contentView.findViewById(R.id.tv_gl9);
        tv_gl9.setOnClickListener(this);
        contentView.findViewById(R.id.tv_glbs).setOnClickListener(this);
        contentView.findViewById(R.id.tv_clear).setOnClickListener(this);

        strPhone = DEFAULTPHONE;

        // Builds the prompt with two highlighted phrases. Each span starts at the length before
        // its append and covers 6 characters: the phrase's four characters plus the space on each
        // side.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.length();
        ssb.append("請提供");
        int startposition = ssb.length();
        ssb.append(" 用餐人數 ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), startposition, startposition + 6, 0);
        ssb.append("及");
        startposition = ssb.length();
        ssb.append(" 聯絡電話 ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), startposition, startposition + 6, 0);
        tv_desc.setText(ssb);
    }

    @Override
    public void refreshUI(EnumUICommand enumMsg, Object param) {
        refreshUI();
    }

    /**
     * Returns early when the fragment is not attached, because it and the handlers it starts touch
     * views and resources. It redraws the inputs and recomputes the wait number.
     */
    private void refreshUI(){
        if(!isAdded())
            return;

        // Sends an immediate message. If a delayed tick is already queued, the handler drops this
        // one, so repeated refreshUI calls never start a second loop.
        refreshTimeHandler.sendEmptyMessage(0);
        hideSystemBarHandler.sendEmptyMessage(0);
        refreshInput();

        // Today's bounds in the store's time zone are 00:00:00.000 here and 23:59:59.999 below,
        // and they scope the wait-number query.
        Calendar todayStart = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        todayStart.set(Calendar.HOUR_OF_DAY,todayStart.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayStart.set(Calendar.MINUTE,todayStart.getActualMinimum(Calendar.MINUTE));
        todayStart.set(Calendar.SECOND,todayStart.getActualMinimum(Calendar.SECOND));
        todayStart.set(Calendar.MILLISECOND,todayStart.getActualMinimum(Calendar.MILLISECOND));

        long todayStartlong = todayStart.getTimeInMillis();

        Calendar todayEnd = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        todayEnd.set(Calendar.HOUR_OF_DAY,todayEnd.getActualMaximum(Calendar.HOUR_OF_DAY));
        todayEnd.set(Calendar.MINUTE,todayEnd.getActualMaximum(Calendar.MINUTE));
        todayEnd.set(Calendar.SECOND,todayEnd.getActualMaximum(Calendar.SECOND));
        todayEnd.set(Calendar.MILLISECOND,todayEnd.getActualMaximum(Calendar.MILLISECOND));

        long todayEndlong = todayEnd.getTimeInMillis();

        // wait numbers are always odd
        iWaitId = StoreAppDBUtils.QueryNowWaitingNumber(dataEngine.mStoreAppCustomInfo.getStoreId(), todayStart, todayEnd) + 1;
        // Example: a query result of 4 gives 5, which is kept; a result of 5 gives 6, which is
        // bumped to 7.
        if(iWaitId % 2 == 0)
            iWaitId++;
        
        tv_next.setText(String.valueOf(iWaitId));
    }

    /**
     * Redraws the counters and phone, then uses phone validity as a switch. A valid number
     * disables all ten digit keys, enables submit and shows tv_valid; an invalid one does the
     * reverse. Backspace and clear are never disabled, so a valid number can still be edited.
     */
    private void refreshInput() {
        tv_adult.setText(String.valueOf(iAdult));
        tv_child.setText(String.valueOf(iChild));
        tv_phone.setText(strPhone);

        boolean phonevalid = StoreAppUtils.isValidPhone(StoreAppUtils.TrimPhoneNumber(strPhone));

        tv_gl0.setEnabled(!phonevalid);
        tv_gl1.setEnabled(!phonevalid);
        tv_gl2.setEnabled(!phonevalid);
        tv_gl3.setEnabled(!phonevalid);
        tv_gl4.setEnabled(!phonevalid);
        tv_gl5.setEnabled(!phonevalid);
        tv_gl6.setEnabled(!phonevalid);
        tv_gl7.setEnabled(!phonevalid);
        tv_gl8.setEnabled(!phonevalid);
        tv_gl9.setEnabled(!phonevalid);

        tv_submit.setEnabled(phonevalid);
        tv_valid.setVisibility(phonevalid?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Immersive mode hides the status and navigation bars. With SYSTEM_UI_FLAG_IMMERSIVE a swipe
     * brings them back, and HideSystemBarHandler reapplies these flags every 10 seconds.
     */
    private void hideSystemUI(){
        int FullscreenFlagFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        context.getWindow().getDecorView().setSystemUiVisibility(FullscreenFlagFlag);
    }

    /**
     * Keeps the layout flags so content does not shift, but drops the hide flags so both bars show
     * again; called from onPause.
     */
    private void showSystemUI(){
        int FullscreenFlagFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        context.getWindow().getDecorView().setSystemUiVisibility(FullscreenFlagFlag);
    }

    @Override
    public boolean fragmentOnBackPressed() {
        showFinishDialog();
        return true;
    }

    private void showFinishDialog(){
        // Skips creating a dialog on an activity that is already going away.
        if(context.isFinishing() || context.isDestroyed())
            return;

        StoreManagerSelectDialog mPackageInfoDialog = new StoreManagerSelectDialog(
                context,
                context.getString(R.string.warning),
                getString(R.string.smss1_leave_confirm),
                "",
                context.getString(R.string.confirm),
                true,
                new IDialogEvent() {
                    @Override
                    public void doRightEvent() {
                        // Confirming clears the standby page lock preference before finishing the
                        // activity.
                        mShared.setPreferenceValue(SharedPreferencesSettings.PK_STANDBYPAGE_LOCK, false);
                        context.finish();
                    }

                    @Override
                    public void doLeftEvent() {
                        // The other button keeps the screen and clears only the phone, leaving the
                        // party size as it was.
                        strPhone = DEFAULTPHONE;
                        refreshInput();
                    }
                });
        mPackageInfoDialog.show();
    }

    /**
     * Clock loop that shows the store greeting and the HH:mm time, then re-posts itself after 10
     * seconds. The hasMessages guard drops a message while a tick is already pending, so at most
     * one loop runs.
     */
    private class RefreshTimeHandler extends Handler {
        public RefreshTimeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(hasMessages(0))
                return;

            Object[] storenametemp = {dataEngine.mStoreAppCustomInfo.strBrandName+" "+dataEngine.mStoreAppCustomInfo.strName};
            tv_storename.setText(String.format(getString(R.string.welcome_with_storename_f), storenametemp));

            tv_datetime.setText(StoreAppUtils.getNowDateTimeString("HH:mm"));

            sendEmptyMessageDelayed(0, 10000);
        }
    }

    /**
     * Same single-loop pattern as RefreshTimeHandler, but each tick reapplies hideSystemUI.
     */
    private class HideSystemBarHandler extends Handler {
        public HideSystemBarHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(hasMessages(0))
                return;

            hideSystemUI();
            sendEmptyMessageDelayed(0, 10000);
        }
    }

    /**
     * Status poll that runs every 3 seconds. It colours the navigation bar and decoration in the
     * main colour, the alternate colour, or grey, based on network state, SIP registration and
     * unsent orders.
     */
    private class RefreshOnlineStatusHandler extends Handler {
        /**
         * Counts polls since SIP registration was last seen. It starts at 10 so the header stays
         * grey until the first poll that finds registration.
         */
        int iDelayCounter = 10;

        public RefreshOnlineStatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Clears any queued poll first, so an extra message, such as the one from onResume,
            // cannot start a second loop.
            this.removeCallbacksAndMessages(null);

            if(context.isFinishing() || context.isDestroyed())
                return;

            int status = 0;
            int unsent = StoreAppDBUtils.queryUnsentOrders();

            if(!StoreAppUtils.NetWorkStatus(context)) {
                iDelayCounter = 10;
                if(BuildConfigWrapper.inDebug())
                    Log.d(TAG, "NetWorkStatus=false, show gray.");
                status = 0;
            }else {
                // Registration resets the counter and each unregistered poll adds one. After
                // registration is lost, the header keeps its colour for nine polls, about 27
                // seconds, before turning grey.
                if(StoreAppOrderProcessEngine.isSipRegistered())
                    iDelayCounter = 0;
                else
                    iDelayCounter++;

                if(iDelayCounter < 10){
                    // Status 1 means online with no unsent orders and status 2 means online with
                    // unsent orders; any other case leaves status 0, which is grey.
                    if(unsent == 0) {
                        status = 1;

                    }else {
                        status = 2;
                    }
                }else {
                    status = 0;
                }
            }

            if(status == 1) {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));

            }else if(status == 2){
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor4));
            } else {
                navigationbar.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                fl_decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            }

            sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Receives the result of ProcessStandbyOrder. msg.what is taken as an EnumProcessMessages
     * ordinal, so a value outside that enum's range throws.
     */
    private class StandbyHandler extends Handler {

        public StandbyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages command = EnumProcessMessages.values()[msg.what];

            switch (command) {
                case LOADING_DATA:
                    AmstUtils.ShowProgressDialog(context, true);
                    break;

                case LOAD_DONE:
                    AmstUtils.CloseProgressDialog();
                    // Shows the order from msg.obj, then resets the inputs to the store minimum,
                    // no children and an empty phone. refreshUI then computes the next wait
                    // number.
                    StoreManagerStandbyInfoDialog mInfoDialog = new StoreManagerStandbyInfoDialog(
                            context,
                            (StoreAppOrder) msg.obj);
                    mInfoDialog.show();

                    iAdult = dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople;
                    iChild = DEFAULTCHILD;
                    strPhone = DEFAULTPHONE;
                    refreshUI();
                    break;

                case LOAD_FAILED:
                    // Only a String error code produces a toast. An empty localized message falls
                    // back to the generic error text, and any exception while mapping the code is
                    // swallowed with no toast.
                    if(msg.obj instanceof String) {
                        String strErrorCode = (String) msg.obj;
                        try {
                            String strMessage = EnumErrorCode.parse(strErrorCode).getLocalizedString(context);
                            if (strMessage.length() == 0)
                                strMessage = getString(R.string.errorcode_b11_error99);
                            StoreAppUtils.showToast(context, strMessage);
                        } catch (Exception e) {

                        }
                    }
                    AmstUtils.CloseProgressDialog();
                    break;

                // With no network, the order is placed through StoreAppBookingModel, reusing the
                // current inputs and iWaitId. Its results arrive in BookingResultHandler.
                case NET_UNAVAILABLE:
                    AmstUtils.CloseProgressDialog();

                    if(BuildConfigWrapper.inDebug())
                        Log.d("jeff", "standby NET_UNAVAILABLE");

                    Calendar sipcalendar = StoreAppUtils.getSIPServerCorrectedNow();

                    StoreAppSeatManagement seatManagement = dataEngine.mStoreAppCustomInfo.mSeatManagement.clone();

                    // to avoid time too far from today.
                    Calendar duedate = StoreAppUtils.getSIPServerCorrectedNow();
                    // The due date is now plus the store's default booking lot time in minutes.
                    // For example, at 23:30 with 90 minutes it would be 01:00 the next day, so it
                    // is clamped to today at 23:59:00.000 instead.
                    duedate.add(Calendar.MINUTE, dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(duedate));
                    if(!StoreAppUtils.isSameDate(StoreAppUtils.getSIPServerCorrectedNow(), duedate)){
                        // keep the due date within today
                        duedate = StoreAppUtils.getSIPServerCorrectedNow();
                        duedate.set(Calendar.HOUR_OF_DAY,duedate.getActualMaximum(Calendar.HOUR_OF_DAY));
                        duedate.set(Calendar.MINUTE,duedate.getActualMaximum(Calendar.MINUTE));
                        duedate.set(Calendar.SECOND,duedate.getActualMinimum(Calendar.SECOND));
                        duedate.set(Calendar.MILLISECOND,duedate.getActualMinimum(Calendar.MILLISECOND));

                        long duedatelong = duedate.getTimeInMillis();
                    }

                    seatManagement.setReferenceDateSync(sipcalendar,dataEngine.mStoreAppCustomInfo);

                    sabm = new StoreAppBookingModel(context, new BookingResultHandler(context));
                    sabm.init(EnumOrderFrom.Standby);
                    sabm.setBookingLotTime(seatManagement.getStoreDefaultBookingLotTime());
                    // Passes the total party size first and the child count second, the same split
                    // that ProcessStandbyOrder receives.
                    sabm.setPeople(iAdult+iChild, iChild, -1);
                    sabm.setReceiverPhone(strPhone);
                    sabm.setWaitId(String.valueOf(iWaitId));
                    sabm.setDueDate(duedate);
                    sabm.ProcessSendOrder();
                    break;

                default:
                    AmstUtils.CloseProgressDialog();
                    break;
            }//switch
        }//handleMessage
    }

    /**
     * Handles the user lookup started by submit. Success, failure and no network all go on to file
     * the order, and only these three commands release the click lock.
     */
    private class ApiA6Handler extends Handler {

        public ApiA6Handler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EnumProcessMessages command = EnumProcessMessages.values()[msg.what];

            switch (command) {
                case LOAD_DONE:
                case LOAD_FAILED:
                case NET_UNAVAILABLE:

                    //still process order even ApiA6 failed.
                    String userName = "", email= "";

                    // Contact details are taken only when the lookup returns exactly one user. A
                    // non-empty GMAIL contact replaces the EMAIL one.
                    if(msg.obj instanceof ArrayList) {
                        ArrayList<StoreAppGeneralUserInfo> array = (ArrayList<StoreAppGeneralUserInfo>) msg.obj;
                        if(array.size() == 1) {
                            StoreAppGeneralUserInfo info = array.get(0);
                            userName = info.getContactMethod(EnumContactMethod.GMAIL);
                            email = info.getContactMethod(EnumContactMethod.EMAIL);

                            if (userName.length() > 0)
                                email = userName;
                        }
                    }

                    // A phone may have at most five orders at this store today; with five already
                    // recorded, the handler shows a toast instead of filing an order.
                    int orderToday = StoreAppDBUtils.queryUserDailyOrderByPhone(dataEngine.mStoreAppCustomInfo.getStoreId(), strPhone);
                    if(orderToday < 5){
                        dataEngine.ProcessStandbyOrder(
                                context,
                                strPhone,
                                email,
                                iAdult+iChild,
                                iChild,
                                standbyHandler);
                    }else{
                        StoreAppUtils.showToast(context, getString(R.string.sb_ordertoomuch));
                    }
                    // Released here rather than in onClick, because the submit branch returned
                    // before reaching its own release.
                    bRunningLastclick = false;
                    break;
            }//switch
        }//handle
    }

    /**
     * Results of the fallback booking; msg.what is taken as a StoreAppBookingModel.EnumCommands
     * ordinal.
     */
    private class BookingResultHandler extends StoreAppBookingModelHandler {

        public BookingResultHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StoreAppBookingModel.EnumCommands command = StoreAppBookingModel.EnumCommands.values()[msg.what];

            if(BuildConfigWrapper.inDebug())
                Log.d("jeff", "BookingResultHandler msg="+command.name());

            switch(command){

                case SIP_OK:
                    AmstUtils.CloseProgressDialog();
                    break;

                case LOADING_DATA:
                    break;

                // An Integer obj is a response-code ordinal. Only WALKIN_REGISTERED acts on it: it
                // shows sabm's order and resets the inputs, like the LOAD_DONE path of
                // StandbyHandler.
                case SHOW_DIALOG:
                    int  iResponseCode = 0;
                    String strMessage = "";
                    if(msg.obj instanceof Integer){
                        iResponseCode = ((Integer)msg.obj).intValue();

                        StoreAppBookingModel.EnumResponseCode responseCode = StoreAppBookingModel.EnumResponseCode.values()[iResponseCode];

                        switch(responseCode){
                            case WALKIN_REGISTERED:
                                StoreManagerStandbyInfoDialog mInfoDialog = new StoreManagerStandbyInfoDialog(
                                        context,
                                        sabm.getOrder());
                                mInfoDialog.show();

                                iAdult = dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople;
                                iChild = DEFAULTCHILD;
                                strPhone = DEFAULTPHONE;
                                refreshUI();
                                break;
                            default:
                                break;
                        }
                        break;
                    }

                    if(msg.obj instanceof String){
                        strMessage = (String)msg.obj;
                        break;
                    }
                    break;

                case SIP_FAILED:
                    StoreAppUtils.showToast(context, context.getResources().getString(R.string.recommend_popupwindow_hint2));

                    AmstUtils.CloseProgressDialog();

                    break;

                // Asks RefreshUIHandler to treat this as an order-column change, then closes the
                // progress dialog.
                case REFRESHALL:
                    refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                    AmstUtils.CloseProgressDialog();
                    break;

                // This screen does not handle a confirmation from the booking model; it only shows
                // the state name in a toast and closes the progress dialog.
                case SHOW_CONFIRM_DIALOG:
                    String strState = "";
                    if(msg.obj instanceof StoreAppBookingModel.EnumState){
                        strState = ((StoreAppBookingModel.EnumState)msg.obj).name();
                    }

                    StoreAppUtils.showToast(context, "SHOW_CONFIRM_DIALOG state=" + strState + ", should not happen!");

                    AmstUtils.CloseProgressDialog();
                    break;
            }
        }
    }
}
