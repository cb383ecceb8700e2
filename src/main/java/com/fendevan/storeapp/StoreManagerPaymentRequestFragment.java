/*
 * Lets a store manager set one booking's deposit request, cancellation fee and no-show rule before
 * moving on to the booking info screen. onCreate takes the booking model from a static carried
 * slot or builds it from an order id, and every view reads from and writes into the order that
 * model holds. refreshUI rebuilds all text from the order; on a new order's first refresh it also
 * fills in the store's default deposit and cancel fee. Edits come from plus/minus buttons, typed
 * text and two sliders whose changes are posted to main-thread handlers, and setCancelFee rounds
 * the cancel fee down to hundreds and caps it at the deposit. setData copies the fields back into
 * the order's pay rules, and the model is put back into the carried slot before the next screen
 * starts.
 */
package com.fendevan.storeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.google.android.material.slider.Slider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Fragment hosted by StoreAppFragmentActivity; it is its own click listener and is refreshed both
 * through the Refreshable callback and through the booking model's handler.
 */
public class StoreManagerPaymentRequestFragment extends Fragment  implements View.OnClickListener, Refreshable {

    private static final String TAG = StoreManagerPaymentRequestFragment.class.getSimpleName();
    /**
     * Argument key for the navigation bar title; a missing or empty value leaves the title blank.
     */
    public static final String TITLE = "title";
    /**
     * Argument key for an existing order id; a non-empty value clears the static carried model
     * and, when nothing was carried, loads that order into a new model.
     */
    public static final String ORDERID = "orderid";

    private SharedPreferencesSettings mShared = null;
    private StoreAppFragmentActivity context = null;
    private RefreshUIHandler refreshUIHandler = null;
    private View contentView = null;
    private StoreAppCustomInfoProcessEngine dataEngine = null;
    /**
     * Booking model whose order every view edits; it is handed between screens through
     * StoreAppBookingModel's static carried slot.
     */
    private StoreAppBookingModel sabm = null;
    /**
     * Both slider handlers live for the fragment's lifetime so that their lastProgress survives
     * between slider events.
     */
    private DepositSeekbarHandler depositSeekbarHandler = null;
    private CancelfeeSeekbarHandler cancelfeeSeekbarHandler = null;

    //UI
    private TextView nv_title;
    private TextView nv_left_function;
    private ImageView nv_right_function;

    private TextView tv_description;
    private TextView tv_btn1;
    private TextView tv_btn2;
    private TextView tv_duedate;
    private TextView tv_people;
    private TextView tv_depositdec;
    private EditText et_deposit;
    private TextView tv_depositinc;
    private Slider seek_deposit;
    private TextView tv_deposit_deadline;
    private TextView tv_deposit_deadline_btn;

    private TextView tv_cancelfee_title;
    private TextView tv_cancelfeedec;
    private EditText et_cancelfee;
    private TextView tv_cancelfeeinc;
    private Slider seek_cancelfee;
    private TextView tv_generalfee_title;
    private TextView tv_generalfee;
    private TextView tv_cancel_deadline;
    private TextView tv_cancel_deadline_btn;
    private CheckBox cb_orderlock;
    private CheckBox cb_noshowtakeall;

    /**
     * Set while a click is being handled so a second click arriving meanwhile is dropped.
     */
    private Boolean bRunningLastclick = false;
    private String strTitle = "";

    /**
     * True only between the start and stop of a slider drag; each slider message copies it so the
     * handlers can tell a drag from the programmatic reset to the middle.
     */
    private Boolean needChangeSeekbarValue = false;
    /**
     * One-shot flag: false until the first refreshUI of a new order has filled in the store's
     * default deposit and cancel fee.
     */
    private boolean bNewOrderDefaultsShown = false;
    /**
     * Sliders run 0..20 in steps of 1 and rest at 10, so a drag can move at most 10 steps either
     * way from rest.
     */
    final int SEEKBAR_MAX = 20;
    final int SEEKBAR_HALF = SEEKBAR_MAX/2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a StoreAppFragmentActivity or this cast throws.
        context = (StoreAppFragmentActivity)getActivity();

        refreshUIHandler = new RefreshUIHandler(this);
        dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        depositSeekbarHandler = new DepositSeekbarHandler();
        cancelfeeSeekbarHandler = new CancelfeeSeekbarHandler();

        // Without the store's custom info no defaults or pay rules can be read, so the app returns
        // home and this screen closes before any booking model is set up.
        if(dataEngine.mStoreAppCustomInfo == null){
            AmstUtils.ForceReturnToHomeActivity(context);
            context.finish();
            return;
        }

        // The carried model is read before it is cleared below, so a model carried from the
        // previous screen is still used here even when an order id is also passed.
        sabm = StoreAppBookingModel.getCarriedModel();
        strTitle = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            String titleString = bundle.getString(TITLE, "");
            if (titleString.length()>0){
                strTitle = titleString;
            }
            String orderId = bundle.getString(ORDERID,"");
            if (orderId.length()>0){
                StoreAppBookingModel.setCarriedModel(null);
            }
            if (sabm == null) {
                sabm = new StoreAppBookingModel(context);
                if(orderId.length()>0)
                    sabm.initFromOrderId(orderId);

            }
        }
        // Runs on every creation, whether the model was carried, loaded from an order id or newly
        // made.
        sabm.setDefaultDepositRequestInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mShared = new SharedPreferencesSettings(context);

        // The inflated view is kept and reused, so initUI and its listeners run only once per
        // inflation.
        if (contentView == null){
            contentView = inflater.inflate(R.layout.storeapp_payment_request, container, false);
            initUI();
        } else {
            // A view can have only one parent, so a reused view is first detached; the cast
            // expects that parent to be a FrameLayout.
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
        // Reset on each return to the screen so no click stays blocked after another screen was
        // opened.
        bRunningLastclick = false;
        sabm.needRefreshOrder(true);
        // A new result handler is attached on every resume so the model's REFRESHALL messages
        // reach this fragment and not a stale one.
        sabm.setOuterHandler(new BookingResultHandler(context));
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
    public void onDestroy(){
        // Dropping the view makes the next onCreateView inflate afresh and rerun initUI.
        contentView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {

        // Guard against overlapping clicks: the flag is set here and cleared at the end of
        // onClick.
        synchronized(bRunningLastclick){
            if (bRunningLastclick) //在上次點擊動作執行中，放棄這一次的點擊
                return;
            bRunningLastclick = true;
        }

        switch (view.getId()) {
            case R.id.nv_left_function:
                context.finish();
                break;

            case R.id.tv_btn1: //取消或上一步
                context.finish();
                break;

            case R.id.tv_btn2: //下一步

                // The next screen opens only if setData could parse both amounts; otherwise
                // setData has already shown an error dialog.
                if (setData()) {
                    StoreAppBookingModel.setCarriedModel(sabm);
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                    // The info screen's mode is passed as an enum ordinal: step three of a new
                    // booking, or editing for an existing order.
                    if(sabm.isNewOrder()) {
                        intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
                    } else {
                        intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.EDITING.ordinal());
                    }
                    context.startActivity(intent);
                }

                break;

            case R.id.tv_depositdec:
                // Lowers the deposit by 100 with a floor of 1: 250 becomes 150, and 80 becomes 1.
                StoreAppTransaction transaction = sabm.getOrder().getTransaction("deposit", EnumTransactionType.REQUEST);
                if (transaction != null) {
                    int temp = transaction.dAmount.intValue();
                    temp -= 100;
                    if (temp<1) {
                        temp = 1;
                    }
                    transaction.dAmount = (double)temp;
                    et_deposit.setText(String.valueOf(temp));
                }
                break;

            case R.id.tv_depositinc:
                transaction = sabm.getOrder().getTransaction("deposit", EnumTransactionType.REQUEST);
                if (transaction != null) {
                    // Rounds the deposit down to a hundred and adds 100: 250 becomes 300, and 300
                    // becomes 400.
                    transaction.dAmount = (double) (((transaction.dAmount.intValue() / 100) + 1) * 100);
                    et_deposit.setText(String.valueOf(transaction.dAmount.intValue()));
                }
                break;
            case R.id.tv_cancelfeedec:
                setCancelFee(-1);
                break;

            case R.id.tv_cancelfeeinc:
                setCancelFee(1);
                break;

            case R.id.tv_deposit_deadline_btn:
            case R.id.tv_cancel_deadline_btn:
                // Its result is not checked, so the deadline screen opens even if a field failed
                // to parse, carrying whatever setData wrote before the failure.
                setData();
                StoreAppBookingModel.setCarriedModel(sabm);
                Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerPaymentDeadlineFragment.class.getName());
                context.startActivity(intent);

                break;

        }

        synchronized(bRunningLastclick){
            bRunningLastclick = false;
        }
    }

    private class BookingResultHandler extends StoreAppBookingModelHandler {
        public BookingResultHandler(Activity context) { super(context);  }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is taken as an EnumCommands ordinal and must lie within that enum's range;
            // only REFRESHALL triggers a redraw.
            StoreAppBookingModel.EnumCommands enumCmd = StoreAppBookingModel.EnumCommands.values()[msg.what];
            switch(enumCmd) {

                case REFRESHALL:
                    refreshUI();
                    break;
                default:
                    break;

            }
        }
    }

    private void initUI(){

        // Looks up every view and wires the listeners; called once per inflated content view.
        nv_title = (TextView) contentView.findViewById(R.id.nv_title);
        nv_title.setText(strTitle);
        nv_title.setOnClickListener(this);
        nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
        nv_left_function.setVisibility(View.VISIBLE);
        nv_left_function.setOnClickListener(this);

        tv_description = (TextView) contentView.findViewById(R.id.tv_description);
        tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
        tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
        tv_duedate = (TextView) contentView.findViewById(R.id.tv_duedate);
        tv_people = (TextView) contentView.findViewById(R.id.tv_people);
        tv_depositdec = (TextView) contentView.findViewById(R.id.tv_depositdec);
        et_deposit = (EditText) contentView.findViewById(R.id.et_deposit);
        tv_depositinc = (TextView) contentView.findViewById(R.id.tv_depositinc);
        seek_deposit = (Slider) contentView.findViewById(R.id.seek_deposit);
        tv_deposit_deadline = (TextView) contentView.findViewById(R.id.tv_deposit_deadline);
        tv_deposit_deadline_btn = (TextView) contentView.findViewById(R.id.tv_deposit_deadline_btn);
        tv_cancelfee_title = (TextView) contentView.findViewById(R.id.tv_cancelfee_title);
        tv_cancelfeedec = (TextView) contentView.findViewById(R.id.tv_cancelfeedec);
        et_cancelfee = (EditText) contentView.findViewById(R.id.et_cancelfee);
        tv_cancelfeeinc = (TextView) contentView.findViewById(R.id.tv_cancelfeeinc);
        seek_cancelfee = (Slider) contentView.findViewById(R.id.seek_cancelfee);
        tv_generalfee_title = (TextView) contentView.findViewById(R.id.tv_generalfee_title);
        tv_generalfee = (TextView) contentView.findViewById(R.id.tv_generalfee);
        tv_cancel_deadline = (TextView) contentView.findViewById(R.id.tv_cancel_deadline);
        tv_cancel_deadline_btn = (TextView) contentView.findViewById(R.id.tv_cancel_deadline_btn);
        cb_orderlock = contentView.findViewById(R.id.cb_orderlock);
        cb_noshowtakeall = contentView.findViewById(R.id.cb_noshowtakeall);

        tv_btn1.setOnClickListener(this);
        tv_btn2.setOnClickListener(this);
        tv_deposit_deadline_btn.setOnClickListener(this);
        tv_cancel_deadline_btn.setOnClickListener(this);

        tv_depositdec.setOnClickListener(this);
        tv_depositinc.setOnClickListener(this);
        tv_cancelfeedec.setOnClickListener(this);
        tv_cancelfeeinc.setOnClickListener(this);

        et_deposit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the deposit field, unparsable or sub-1 text becomes 1, so "abc" or
                // "0" stores 1 before the whole screen is redrawn.
                if (!hasFocus){
                    StoreAppTransaction transaction = sabm.getOrder().getTransaction("deposit", EnumTransactionType.REQUEST);
                    int value = 1;
                    try{
                        value = Integer.valueOf(et_deposit.getText().toString());
                    } catch (Exception e){

                    }
                    if (value < 1){
                        value = 1;
                    }
                    if (transaction != null) {
                        transaction.dAmount = Double.valueOf(value);
                    }
                    refreshUI();
                }
            }
        });

        // Material Slider starts at 0 by default, so with valueTo 20 and step 1 the deposit slider
        // has 21 positions and rests at 10.
        seek_deposit.setValueTo(SEEKBAR_MAX);
        seek_deposit.setStepSize(1);
        seek_deposit.setValue(SEEKBAR_HALF);
        seek_deposit.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // The slider value goes in what and the drag flag as it stands now goes in obj,
                // since the handler runs later on the main looper.
                Message msg = Message.obtain();
                msg.what = (int)value;
                msg.obj = needChangeSeekbarValue;
                depositSeekbarHandler.sendMessage(msg);
            }
        });

        seek_deposit.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {

            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
                context.requestDisallowInterceptTouchEvent(true);
                // While dragging, parent views are asked not to take over the touch and changes
                // count as user edits.
                needChangeSeekbarValue = true;
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                context.requestDisallowInterceptTouchEvent(false);
                needChangeSeekbarValue = false;
                // Snapping back to the middle fires one more change with the flag already false,
                // which only resets the handler's lastProgress to 10 so the next drag measures
                // from rest.
                seek_deposit.setValue(SEEKBAR_MAX/2);
            }
        });

        seek_cancelfee.setValueTo(SEEKBAR_MAX);
        seek_cancelfee.setStepSize(1);
        seek_cancelfee.setValue(SEEKBAR_HALF);
        seek_cancelfee.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                Message msg = Message.obtain();
                msg.what = (int)value;
                msg.obj = needChangeSeekbarValue;
                cancelfeeSeekbarHandler.sendMessage(msg);
            }
        });

        seek_cancelfee.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {

            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
                context.requestDisallowInterceptTouchEvent(true);
                needChangeSeekbarValue = true;
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                context.requestDisallowInterceptTouchEvent(false);
                needChangeSeekbarValue = false;
                // Same snap-back as the deposit slider; the resulting message only resets
                // lastProgress.
                seek_cancelfee.setValue(SEEKBAR_MAX/2);
            }
        });

        et_cancelfee.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the cancel fee field rounds and caps the typed value through
                    // setCancelFee with no step.
                    setCancelFee(0);
                }
            }
        });
    }

    @Override
    public void refreshUI(EnumUICommand eCommand, Object objParam) {
        refreshUI();
    }

    private void refreshUI() {

        // Returns early when the fragment is not attached, since getString and the views need an
        // attached fragment.
        if(!isAdded() )
            return;

        SpannableStringBuilder strbuilder = new SpannableStringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        StoreAppOrder order = sabm.getOrder();
        StoreAppTransaction depositrequestTransaction = order.getTransaction("deposit", EnumTransactionType.REQUEST);

        sdf.setTimeZone(order.getTimeZone());

        // Builds the last millisecond of today from the server-corrected clock, used below to
        // count days to the due date.
        Calendar cTemp = StoreAppUtils.getSIPServerCorrectedNow();
        cTemp.set(Calendar.HOUR_OF_DAY, cTemp.getActualMaximum(Calendar.HOUR_OF_DAY));
        cTemp.set(Calendar.MINUTE, cTemp.getActualMaximum(Calendar.MINUTE));
        cTemp.set(Calendar.SECOND, cTemp.getActualMaximum(Calendar.SECOND));
        cTemp.set(Calendar.MILLISECOND, cTemp.getActualMaximum(Calendar.MILLISECOND));
        long millisCToday = cTemp.getTimeInMillis();

        int start = strbuilder.length();
        String strDetailFmt = getString(R.string.smprf_description_f);
        // The description format takes the party size as a string.
        String strTemp = String.format(strDetailFmt, String.valueOf(order.getTotalPeople()));
        if(strTemp.length() > 0){
            strbuilder.append(strTemp);
        }

        tv_description.setText(strbuilder);

        if (BuildConfigWrapper.inDebug()){
            Log.d(TAG, "order duedate=" + StoreAppUtils.getDateTimeStringDash(order.cDueDate) + ", timezone=" + order.cDueDate.getTimeZone().getDisplayName());
        }

        strbuilder.clear();
        start = strbuilder.length();
        strTemp = StoreAppUtils.formattedEricStyleDate(order.cDueDate, null, true, true);
        if(strTemp.length() > 0){
            strbuilder.append(strTemp).append("； ");
            // The last seven characters, the date's final five plus the two-character separator,
            // get the main colour and the rest orange, so the formatted date must be at least five
            // characters long.
            strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), start, strbuilder.length() - 7, 0);
            strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), strbuilder.length()-7, strbuilder.length(), 0);
        }

        // Calendar days from today to the due date: the gap past the end of today, rounded up to
        // whole days. Later today gives 0, any time tomorrow 1, yesterday -1, which shows no day
        // count.
        int totalDays = (int)Math.ceil((order.cDueDate.getTimeInMillis() - millisCToday) / (double)TimeUnit.DAYS.toMillis(1));
        start = strbuilder.length();
        // A positive day count is followed by the footer string and shown all in orange.
        if(totalDays > 0) {
            strTemp = String.valueOf(totalDays);
            strbuilder.append(strTemp).append(getString(R.string.smprf_duedate_footer));
            strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), start, strbuilder.length(), 0);
        } else if (totalDays == 0){
            strbuilder.append("當日");
        }

        tv_duedate.setText(strbuilder);

        strbuilder.clear();
        start = strbuilder.length();
        strTemp = getString(R.string.smprf_people_header);
        if(strTemp.length() > 0){
            strbuilder.append(strTemp);
        }

        strTemp = AmstUtils.GeneratePeopleText(context, order.iTotalPeople, order.iChild, order.iBabySeat );
        if(strTemp.length() > 0) {
            strbuilder.append(strTemp).append("      ");
        }

        start = strbuilder.length();
        // With tables assigned the seat count is shown; with none the not-assigned label is shown
        // instead, in black either way.
        if(order.ilhmTables.size() > 0) {
            strTemp = String.format(getString(R.string.smprf_seat_f), String.valueOf(order.getTotalUsedSeats()));
        } else {
            strTemp = getString(R.string.smblf_filter_notassigned);
        }
        if(strTemp.length() > 0) {
            strbuilder.append(strTemp).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start + strTemp.length(), 0);
        }

        tv_people.setText(strbuilder);

        // The displayed deposit defaults to 0 when the order has no deposit request transaction.
        Double dRequestedDeposit = 0.0;
        if(depositrequestTransaction != null){
            dRequestedDeposit = depositrequestTransaction.dAmount;
        }

        // When a new order is first shown, the deposit comes from the store's first payment method
        // rule for the party size and is stored into the transaction.
        if(sabm.isNewOrder() && !bNewOrderDefaultsShown) {
            PayRule prDeposit = null;
            if(dataEngine.mStoreAppCustomInfo.alPaymentMethods.size()>0){
                prDeposit = dataEngine.mStoreAppCustomInfo.alPaymentMethods.get(0).ilhmPayRule.get("deposit");
            }
            if(prDeposit != null){
                dRequestedDeposit = prDeposit.getFee(order.getTotalPeople(), 0D);
                if(depositrequestTransaction != null) depositrequestTransaction.dAmount = dRequestedDeposit;
            }
        }

        // The deposit field shows the amount as a whole number, dropping any fraction.
        if(depositrequestTransaction != null) {
            et_deposit.setText(String.valueOf(dRequestedDeposit.intValue()));
        } else {
            et_deposit.setText("0");
        }

        strbuilder.clear();
        // The deposit deadline line stays empty when the order has no deposit info or no deadline;
        // its final five characters get the main colour, the rest orange.
        PayRule prdeposit = order.getDepositInfo();
        if(prdeposit != null) {
            if (prdeposit.cDeadline != null) {
                strTemp = StoreAppUtils.formattedEricStyleDate(prdeposit.cDeadline, true, true);
                start = strbuilder.length();
                if (strTemp.length() > 0) {
                    strbuilder.append(strTemp);
                    strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), start, start+strTemp.length()-5, 0);
                    strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), start + strTemp.length()-5, start+strTemp.length(), 0);
                }
            }
        }
        tv_deposit_deadline.setText(strbuilder);

        strbuilder.clear();
        // The cancel fee title is built from fixed phrases: the cancel phrase in orange and the
        // fee name in black.
        strbuilder.append("若未");
        strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, 2, 0);
        start = strbuilder.length();
        strTemp = " 提前取消";
        strbuilder.append(strTemp);
        strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), start, start+strTemp.length(), 0);
        strbuilder.append("，需收取");
        strTemp = " 業務補償金";
        start = strbuilder.length();
        strbuilder.append(strTemp);
        strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), start, start+strTemp.length(), 0);
        tv_cancelfee_title.setText(strbuilder);

        Double dCancelFee = order.getFee("cancel_fee");
        // After the first refresh of a new order the typed value is kept, so a redraw does not
        // overwrite the manager's edit with the order's stored fee.
        if (sabm.isNewOrder() && bNewOrderDefaultsShown) {
            try {
                dCancelFee = Double.valueOf(et_cancelfee.getText().toString());
            } catch (Exception e) {
            }
        }
        // The flag flips only here, after the deposit block above, so on the first refresh both
        // the deposit and the cancel fee take the store defaults; the cancel default is computed
        // from the party size and that deposit.
        if (sabm.isNewOrder() && !bNewOrderDefaultsShown){
            bNewOrderDefaultsShown = true;
            PayRule prCancel = null;
            if(dataEngine.mStoreAppCustomInfo.alPaymentMethods.size()>0){
                prCancel = dataEngine.mStoreAppCustomInfo.alPaymentMethods.get(0).ilhmPayRule.get("cancel_fee");
            }
            if(prCancel != null){
                dCancelFee = prCancel.getFee(order.getTotalPeople(), dRequestedDeposit);
            }
        }
        // Fees at or below 0.01 show as "0"; larger ones are shown with their fraction dropped.
        if (dCancelFee > 0.01) {
            et_cancelfee.setText(String.valueOf(dCancelFee.intValue()));
        }
        else  {
            et_cancelfee.setText("0");
        }

        // Rounds down to hundreds and caps the shown fee at the shown deposit: with deposit 500 a
        // fee of 750 becomes 700, then 500.
        setCancelFee(0);

        Object[] objs = new Object[1];
        String strCancel = getString(R.string.smprf_cancel);
        objs[0] = strCancel;
        strbuilder.clear();
        String strFmt = getString(R.string.smprf_general_fee_header_f);
        // The orange span starts where %s sits in the format and covers the cancel word's length.
        int posOfPercent2 = strFmt.indexOf("%s");
        strTemp = String.format(strFmt, objs);
        strbuilder.append(strTemp);

        strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), posOfPercent2, posOfPercent2 + strCancel.length(), 0);

        tv_generalfee_title.setText(strbuilder);

        strbuilder.clear();
        Double dGeneralFee = order.getFee("general_fee");
        strTemp = String.valueOf(dGeneralFee.intValue());
        strbuilder.append(strTemp);
        strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), 0, 0 + strTemp.length(), 0);
        // The general fee figure is drawn at twice the normal size in the main colour.
        strbuilder.setSpan(new RelativeSizeSpan(2.0f), 0, 0 + strTemp.length(), 0);
        tv_generalfee.setText(strbuilder);

        PayRule prCancel = order.getPayRule("cancel_fee");
        strbuilder.clear();
        if(prCancel != null){
            start = strbuilder.length();
            // A clone is changed so the order's due date keeps its own time.
            Calendar cdt = (Calendar)(order.cDueDate.clone());
            cdt.set(Calendar.HOUR_OF_DAY, cdt.getActualMaximum(Calendar.HOUR_OF_DAY));
            cdt.set(Calendar.MINUTE, cdt.getActualMaximum(Calendar.MINUTE));
            cdt.set(Calendar.SECOND, cdt.getActualMaximum(Calendar.SECOND));
            cdt.set(Calendar.MILLISECOND, cdt.getActualMaximum(Calendar.MILLISECOND));


            millisCToday = cdt.getTimeInMillis();

            // Whole days from the deadline to the end of the due day, truncated: a deadline two
            // days before at 18:00 gives 2 and reads as that many days before the meal; a deadline
            // on the due day gives 0 and reads as the meal day; a result below 0 adds no day text.
            int cancelDays = (int)TimeUnit.MILLISECONDS.toDays(millisCToday - prCancel.cDeadline.getTimeInMillis());
            String strCancelDay = "";
            if (cancelDays == 0) {
                strCancelDay = "用餐當日 ";
            } else if(cancelDays > 0) {
                strCancelDay = "用餐前 " + cancelDays + getString(R.string.day_unit) + " ";
            }
            strbuilder.append(strCancelDay);
            strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), start, start+strCancelDay.length(), 0);

            strTemp = StoreAppUtils.formattedEricStyleDate(prCancel.cDeadline, true, true);
            start = strbuilder.length();
            if (strTemp.length() > 0) {
                strbuilder.append(strTemp);
                strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), start, start+strTemp.length()-5, 0);
                strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), start + strTemp.length()-5, start+strTemp.length(), 0);
            }

            // An order lock of 2 means locked here; setData writes 2 or 0 back from this box.
            cb_orderlock.setChecked((prCancel.iOrderLock == 2));
        }
        tv_cancel_deadline.setText(strbuilder);

        PayRule prNoShow = order.getPayRule("noshow_fee");
        if(prNoShow != null) {
            // Any non-zero no-show type checks the box; a type of 0 leaves the box as it is.
            if (prNoShow.iType != 0) {
                cb_noshowtakeall.setChecked(true);
            }
        }

        // Done last, since the title compares the store's default deposit with the deposit just
        // written to the field.
        setTitle();
    }

    /**
     * Shows the typed deposit in the title in yellow and marks it as the default when it equals
     * the store rule's amount; without a store deposit rule the title is left as it was.
     */
    private void setTitle(){
        SpannableStringBuilder strbuilder = new SpannableStringBuilder();


        Double dRequestedDeposit = 0.0;
        PayRule prDeposit = null;
        if(dataEngine.mStoreAppCustomInfo.alPaymentMethods.size()>0){
            prDeposit = dataEngine.mStoreAppCustomInfo.alPaymentMethods.get(0).ilhmPayRule.get("deposit");
        }
        if(prDeposit != null) {
            // Type 1 is a flat amount and type 2 an amount per person: with dValue 200 and 4
            // people the default is 800; any other type leaves the default at 0.
            switch (prDeposit.iType) {
                case 1:
                    dRequestedDeposit = prDeposit.dValue;
                    break;
                case 2:
                    dRequestedDeposit = prDeposit.dValue * sabm.getOrder().getTotalPeople();
                    break;
            }

            int requestedDeposit = 0;
            try {
                requestedDeposit = Integer.valueOf(et_deposit.getText().toString());
            } catch (Exception e) {
            }

            strbuilder.clear();
            strbuilder.append(getString(R.string.smprf_deposit_title));
            strbuilder.append(" ").append(String.valueOf(requestedDeposit)).append(" ").append(getString(R.string.amst_ntd_unit));
            // Compared as whole numbers, so a default of 800.5 matches a typed 800.
            if (requestedDeposit == dRequestedDeposit.intValue()){
                strbuilder.append(getString(R.string.smprf_default));
            }
            strbuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), 0, strbuilder.length(), 0);
            nv_title.setText(strbuilder);
        }
    }

    /**
     * Rounds the cancel fee down to hundreds, moves it by changeCount hundreds, then clamps it to
     * between 0 and the deposit; unparsable text in either field counts as 0.
     */
    private void setCancelFee(int changeCount){
        int requestedDeposit = 0;

        try{
            requestedDeposit = Integer.valueOf(et_deposit.getText().toString());
        } catch (Exception e){

        }

        int currentCancelFee = 0;
        try{
            currentCancelFee = Integer.valueOf(et_cancelfee.getText().toString());
        } catch (Exception e){

        }
        // With fee 350 and changeCount 1 this gives 300 + 100 = 400; a deposit of 380 then caps it
        // at 380, so a capped fee need not be a multiple of 100.
        int changedCancelFee = currentCancelFee/100 * 100 + changeCount * 100;
        if (changedCancelFee < 0) changedCancelFee = 0;
        if(changedCancelFee > requestedDeposit) changedCancelFee = requestedDeposit;

        et_cancelfee.setText(String.valueOf(changedCancelFee));
    }

    /**
     * Writes the deposit, cancel fee, order lock and no-show choice from the views into the order;
     * returns false after showing a dialog when there is no deposit request transaction or an
     * amount does not parse.
     */
    private boolean setData() {
        StoreAppTransaction transaction;
        PayRule prDeposit = null;
        PayRule prNoshow = null;

        StoreAppOrder order = sabm.getOrder();

        try {
            transaction = order.getTransaction("deposit", EnumTransactionType.REQUEST);
            if (transaction == null) {
                new StoreManagerSelectDialog(context, getString(R.string.errorcode_b11_error99)).show();
                return false;
            } else {
                // A NumberFormatException from empty or non-numeric text falls into the catch
                // below and asks for a deposit amount.
                transaction.dAmount = Double.valueOf(et_deposit.getText().toString());
                prDeposit = transaction.ilhmPayRule.get("deposit");
                if (prDeposit != null) {
                    // The deposit rule becomes a flat type 1 amount equal to the typed deposit.
                    prDeposit.iType = 1;
                    prDeposit.dValue = Double.valueOf(et_deposit.getText().toString());
                }
            }
        } catch (Exception e) {
            new StoreManagerSelectDialog(context, "請輸入訂金金額").show();
            return false;
        }

        // The cancel fee is only saved when the order already has a cancel fee rule; it too
        // becomes a flat type 1 amount.
        PayRule prTemp = order.getPayRule("cancel_fee");
        try {
            if (prTemp != null) {
                prTemp.iType = 1;
                prTemp.dValue = Double.valueOf(et_cancelfee.getText().toString());
                prTemp.iOrderLock = (cb_orderlock.isChecked())? 2 : 0;
            }
        } catch (Exception e) {
            new StoreManagerSelectDialog(context, "請輸入提前取消手續費").show();
            return false;
        }
        prNoshow = order.getPayRule("noshow_fee");
        // A checked box with no existing rule creates one in the deposit transaction's rule map,
        // which is non-null here since the null case returned above.
        if(cb_noshowtakeall.isChecked() && prNoshow == null) {
            prNoshow = new PayRule();
            prNoshow.strName = "noshow_fee";
            if (transaction != null)transaction.ilhmPayRule.put(prNoshow.strName, prNoshow);
            prNoshow.iType = 0;
            prNoshow.dValue =  0D;
            prNoshow.iDeadlineType = 3;
            prNoshow.iDeadlineMinutes = -10;
            prNoshow.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
            prNoshow.iOrderLock = 2;
        }
        // Runs for a new or an existing rule, so the zero type and value set at creation are
        // replaced with type 3 and value 1.0 when the box is checked; the deadline is recomputed
        // and the lock mirrors the lock box.
        if(prNoshow!=null) {
            if (cb_noshowtakeall.isChecked()) {
                prNoshow.iType = 3;
                prNoshow.dValue = 1.0D;
            } else {
                prNoshow.iType = 0;
                prNoshow.dValue = 0D;
            }
            prNoshow.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
            prNoshow.iOrderLock = (cb_orderlock.isChecked())? 2 : 0;
        }

        return true;
    }

    /**
     * Handles deposit slider events on the main looper; lastProgress holds the slider value from
     * the previous message so each event applies only the change since then.
     */
    @SuppressLint("HandlerLeak")
    private class DepositSeekbarHandler extends Handler {
        int lastProgress = SEEKBAR_MAX/2;
        public DepositSeekbarHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages still queued after the activity starts closing are dropped so no view is
            // touched.
            if (context.isFinishing() || context.isDestroyed())
            {
                return;
            }

            // Only messages sent during a drag change the deposit; the programmatic reset to the
            // middle is skipped here.
            if (msg.obj instanceof Boolean && ((Boolean)msg.obj)) {

                int nowDepositFee = 1;
                try {
                    nowDepositFee = Integer.valueOf(et_deposit.getText().toString());
                } catch (Exception e) {
                }

                // Each step is 10 below a deposit of 1000 and 100 from 1000 up, chosen from the
                // value before the move; the result is truncated to tens with a floor of 1, so 990
                // moved 3 steps up gives 1020, and 1000 moved 2 steps down gives 800.
                int unit = 10;
                if (nowDepositFee >= 1000) {
                    unit = 100;
                }
                nowDepositFee += (msg.what - lastProgress) * unit;
                nowDepositFee = (nowDepositFee / 10) * 10;
                if (nowDepositFee < 1) nowDepositFee = 1;
                et_deposit.setText(String.valueOf(nowDepositFee));
            }
            // Updated for every message, including the reset to 10, so the next drag starts from
            // the rest position.
            lastProgress = msg.what;
            // Re-caps the cancel fee to the new deposit and refreshes the title's default marker.
            setCancelFee(0);
            setTitle();
        }
    }

    /**
     * Handles cancel fee slider events on the main looper; each drag step moves the fee by 100
     * from its current text.
     */
    @SuppressLint("HandlerLeak")
    private class CancelfeeSeekbarHandler extends Handler {
        int lastProgress = SEEKBAR_MAX/2;
        public CancelfeeSeekbarHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context.isFinishing() || context.isDestroyed())
            {
                return;
            }

            if (msg.obj instanceof Boolean && ((Boolean)msg.obj)) {
                // Consecutive events each apply their own difference: moving 10 to 11 and then 11
                // to 12 adds 100 twice.
                int increase = (msg.what - lastProgress);
                setCancelFee(increase);
            }
            // Reset along with the drag state, so the snap back to 10 sets the base for the next
            // drag without changing the fee.
            lastProgress = msg.what;

        }
    }
}
