package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.ToCalendarOnClickListener;
import com.fendevan.storeapp.view.RadioGridGroup;
import com.fendevan.storeapp.view.SMCellDayView;
import com.fendevan.storeapp.view.TimeSlotModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class StoreAppBookingInfoFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener {
    private static final String TAG = StoreAppBookingInfoFragment.class.getSimpleName();

    public enum EOpMode {
        EDITING,          // 編輯模式
        NEWBOOKINGSTEP1,  // 新訂位步驟1
        NEWBOOKINGSTEP2,  // 新訂位步驟2
        NEWBOOKINGSTEP3   // 新訂位步驟3
    }
    private EOpMode eOpMode = EOpMode.EDITING;

    private Activity context = null;
    private StoreAppSeatManagement storeAppSeatManagement;
    private TimeSlotModel timeSlotModel = null;
    private StoreAppBookingModel sabm;
    private StoreAppCustomInfoProcessEngine dataEngine;

    private Calendar cDueDate = null;
    ArrayList<SMCellDayView> alSMCellDayViews = new ArrayList<SMCellDayView>();
    private String[] arWeekDays;
    String arMonthStrings[];
    private ChoosedDateOnClickListener dateOnClickedListener;

    private boolean bEditable = false;
    /**
     * 是否要在步驟3顯示出人數選擇器
     */
    private boolean bStep3ShowPeopleCount = false;
    private boolean bRg_bookingtypeChanged = false;
    private boolean bScrollToUserName = false;
    private boolean bScrollToUserPhone = false;

    private ScrollView sv_bookinginfo;
    private View.OnFocusChangeListener ofcl_for_refresh;

    private ViewPager vp_receiver;
    private TextView tv_right_function;

    private LinearLayout ll_date, ll_timeslot;
    private LinearLayout ll_bottom;
    private ImageView iv_tocalendar;
    private TextView tv_month;
    private TextView tv_bookinglottime2;
    private GridLayout gl_timeslot;
    private RadioGroup rg_privateroom;
    private LinearLayout ll_privateroom;
    private RadioGridGroup rg_bookingtype;
    private RadioGridGroup rg_buffertime;
    private AppCompatRadioButton rb_net;
    private AppCompatRadioButton rb_standby;
    private AppCompatRadioButton rb_booking;
    private AppCompatRadioButton rb_walkin;
    private AppCompatRadioButton rb_rwg;
    private EditText et_remarks;
    private EditText et_storeremarks;
    private LinearLayout ll_purpose;
    private EditText et_purpose;
    private TextView tv_adultdec;
    private EditText et_adult;
    private TextView tv_adultinc;
    private TextView tv_childdec;
    private EditText et_child;
    private TextView tv_childinc;
    private TextView tv_babyseatdec;
    private EditText et_babyseat;
    private TextView tv_babyseatinc;
    private TextView tv_childtablewaredec;
    private EditText et_childtableware;
    private TextView tv_childtablewareinc;
    private LinearLayout ll_step3peoplecount;
    private TextView tv_totalpeople;
    private MotionLayout ml_next2;

    /**
     * 訂位狀態
     */
    private TextView tv_orderid;
    private ImageView iv_showorderstatedialog;

    private PerMinuteRefreshHandler perMinuteRefreshHandler;
    private MySeatManagementHandler mySeatManagementHandler;

    private void refreshUI() {
        if( !isAdded() )
            return;
        if( storeAppSeatManagement != null ) {
            storeAppSeatManagement.setHandler(mySeatManagementHandler);
        }
        ll_bottom.setVisibility(View.VISIBLE);
        if( !bEditable ) {
            ll_bottom.setVisibility(View.GONE);
            tv_right_function.setVisibility(View.INVISIBLE);
            ml_next2.setVisibility(View.INVISIBLE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            tv_right_function.setVisibility(View.VISIBLE);
            ml_next2.setVisibility(View.VISIBLE);
        }
        iv_showorderstatedialog.setEnabled(bEditable);
        iv_tocalendar.setEnabled(bEditable);
        gl_timeslot.setEnabled(bEditable);
        ll_timeslot.setEnabled(bEditable);
        rg_bookingtype.setEnabled(bEditable);
        vp_receiver.setEnabled(bEditable);
        et_purpose.setEnabled(bEditable);
        rg_buffertime.setEnabled(bEditable);
        et_remarks.setEnabled(bEditable);
        et_storeremarks.setEnabled(bEditable);
        tv_adultdec.setEnabled(bEditable);
        et_adult.setEnabled(bEditable);
        tv_adultinc.setEnabled(bEditable);
        tv_childdec.setEnabled(bEditable);
        et_child.setEnabled(bEditable);
        tv_childinc.setEnabled(bEditable);
        tv_babyseatdec.setEnabled(bEditable);
        et_babyseat.setEnabled(bEditable);
        tv_babyseatinc.setEnabled(bEditable);
        tv_childtablewaredec.setEnabled(bEditable);
        et_childtableware.setEnabled(bEditable);
        tv_childtablewareinc.setEnabled(bEditable);
        et_adult.setActivated(bEditable);
        et_adult.setFocusable(bEditable);
        et_adult.setFocusableInTouchMode(bEditable);
        et_adult.setSelected(bEditable);
        et_child.setActivated(bEditable);
        et_child.setFocusable(bEditable);
        et_child.setFocusableInTouchMode(bEditable);
        et_child.setSelected(bEditable);
        et_babyseat.setActivated(bEditable);
        et_babyseat.setFocusable(bEditable);
        et_babyseat.setFocusableInTouchMode(bEditable);
        et_babyseat.setSelected(bEditable);
        et_childtableware.setActivated(bEditable);
        et_childtableware.setFocusable(bEditable);
        et_childtableware.setFocusableInTouchMode(bEditable);
        et_childtableware.setSelected(bEditable);
        timeSlotModel.setEnabled(bEditable);
        rb_net.setEnabled(false);
        rb_standby.setEnabled(false);
        rb_booking.setEnabled(false);
        rb_walkin.setEnabled(false);
        rb_rwg.setEnabled(false);
        if( eOpMode == EOpMode.NEWBOOKINGSTEP1 ) {
            ll_bottom.setVisibility(View.GONE);
        }
        if( storeAppSeatManagement.hasBox() ) {
            ll_privateroom.setVisibility(View.VISIBLE);
        } else {
            ll_privateroom.setVisibility(View.GONE);
        }
        for( int iCI = 0; iCI < ll_purpose.getChildCount(); ++iCI ) {
            ll_purpose.getChildAt(iCI).setEnabled((bEditable));
        }
        this.refreshNotiDesc();
        // ============================================================================ //
        StoreAppOrder order = sabm.getOrder();
        // 顯示訂位狀態
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        {
            int beginIndex = spannableStringBuilder.length();
            // When the order has no reservation id, one is derived from orderId and shown in light
            // gray instead of black, so a stored id and a derived one look different on screen.
            if( order.strReservationId.length() > 0 ) {
                String strReservationId = order.strReservationId;
                spannableStringBuilder.append(strReservationId).
                        setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                                beginIndex, beginIndex + strReservationId.length(), 0);
            } else {
                String tmp = StoreAppUtils.ReservationIdEncode(order.orderId);
                spannableStringBuilder.append(tmp).
                        setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_gray2)),
                                beginIndex, beginIndex + tmp.length(), 0);
            }
        }
        {
            int beginIndex = spannableStringBuilder.length();
            // The order state follows the id in gray parentheses; beginIndex is taken after the id
            // so only this suffix gets the gray span.
            String orderStateDisplayString = " (" + AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()) + ")";
            spannableStringBuilder.append(orderStateDisplayString).
                    setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), beginIndex,
                            beginIndex + orderStateDisplayString.length(), 0);
        }
        tv_orderid.setText(spannableStringBuilder);
        // 取得今天的零時零分
        Calendar cal = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
        // Clearing hour, minute, second and millisecond gives midnight of today in the booking's
        // time zone, so before() comparisons against calToday are by day, not by time of day.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        // The getTimeInMillis() call forces the Calendar to recompute its fields after the set()
        // calls; the returned value is not needed.
        cal.getTimeInMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.smbndf_date_f));
        simpleDateFormat.setTimeZone(sabm.getTimeZone());
        // 檢查是否要重畫日期滾輪
        boolean bRrdrawDays = false;
        // An empty date strip must always be built.
        if( ll_date.getChildCount() == 0 ) {
            bRrdrawDays = true;
        }
        if( dateOnClickedListener.smcdv_lastchecked != null ) {
            Calendar c = dateOnClickedListener.smcdv_lastchecked.getDate();
            // The strip is rebuilt when the last tapped day no longer matches cDueDate, for
            // example after the due date was changed from the calendar picker.
            if( !StoreAppUtils.isSameDate(c, cDueDate) ) {
                bRrdrawDays = true;
            }
        } else if( ll_date.getChildCount() > 0 &&
                ll_date.getChildAt(0) instanceof RadioButton ) {
            // 得到最左邊那個日期的時間
            RadioButton rb = (RadioButton)ll_date.getChildAt(0);
            // A RadioButton carrying a Calendar tag as the first child also forces a rebuild; the
            // tag value itself is not compared.
            if( rb.getTag() instanceof Calendar ) {
                Calendar c = (Calendar)rb.getTag();
                bRrdrawDays = true;
            }
        }
        // 滾輪要顯示的日期從哪一天開始? 這裡有兩種方式:
        // 正常狀況
        Calendar calToday = cal;
        // A due date today or later starts the strip from that date; a missing or past due date
        // falls back to today. The calendar button is given the same start date and the booking
        // duration in days.
        if( cDueDate != null && (cDueDate.before(calToday)) == false ) {
            cal = (Calendar)cDueDate.clone();
            tv_month.setText(" / "+ arMonthStrings[cal.get(Calendar.MONTH)]);
            iv_tocalendar.setOnClickListener(
                    new ToCalendarOnClickListener(context, cDueDate,
                            dataEngine.mStoreAppCustomInfo.iBookingDurationDays));
        } else {
            // 訂位日期未設定或已過，當作當天看
            cal = (Calendar)calToday.clone();
            tv_month.setText(" / "+ arMonthStrings[cal.get(Calendar.MONTH)]);
            iv_tocalendar.setOnClickListener(
                    new ToCalendarOnClickListener(context, cal,
                            dataEngine.mStoreAppCustomInfo.iBookingDurationDays));
        }
        // The strip starts two days before the chosen date so that date does not sit at the far
        // left. With a due date of the 10th, the 14 cells run from the 8th to the 21st.
        if( bRrdrawDays ) {
            // 往前追溯2天，才會從最前面開始顯示
            cal.add(Calendar.DAY_OF_WEEK, -2);
            cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
            cal.getTimeInMillis();
            // 日期滾輪處理
            ll_date.removeAllViews();
            alSMCellDayViews.clear();
            // The old selection is cleared because its view was just removed; the callOnClick
            // below sets it again.
            dateOnClickedListener.smcdv_lastchecked = null;
            int iCellWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Each cell is a screen width divided by 4.8, so about 4.8 cells are visible at once.
            // On a 1080 px screen, cells are 225 px wide and 373 px tall (1.66 times the width).
            iCellWidth = Double.valueOf(iCellWidth / 4.8).intValue(); // Width / 4.8
            for (int iCD = 0; iCD < 14; ++iCD) {
                SMCellDayView smcdv = new SMCellDayView(context,
                        ll_date, iCellWidth, Double.valueOf(iCellWidth * 1.66).intValue());
                smcdv.setOnClickListener(dateOnClickedListener);
                String strDispDate;
                smcdv.setGrayOut(false);
                smcdv.setHasEvent(false);
                WorkdayFilter wf = dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(cal);
                // A day with no workday filter, or one that is closed, shows the closed label and
                // is grayed out, whether it is past or future.
                if (wf == null || wf.isOpen() == false) {
                    strDispDate = getString(R.string.storeclose);
                    smcdv.setGrayOut(true);
                } else {
                    // For today and later days, the first WDDayFilter whose date range covers the
                    // day replaces the weekday name and marks the cell as having an event. Past
                    // open days only show the weekday.
                    if (cal.before(calToday) == false) {
                        // arWeekDays is indexed directly by DAY_OF_WEEK, which runs from 1
                        // (Sunday) to 7, so the array must have an entry at index 7.
                        strDispDate = arWeekDays[cal.get(Calendar.DAY_OF_WEEK)];
                        Iterator<IWorkdayJudgement> itr = wf.getAlWorkDayFilter().iterator();
                        while( itr.hasNext() ) {
                            IWorkdayJudgement iwdj = itr.next();
                            if( (iwdj instanceof WDDayFilter) ) {
                                WDDayFilter wdf = (WDDayFilter)iwdj;
                                if( wdf.isInDateDuration(cal) ) {
                                    strDispDate = wdf.getDisplayName();
                                    smcdv.setHasEvent(true);
                                    break;
                                }
                            }
                        }
                    } else {
                        // 這一天已經過去了
                        strDispDate = arWeekDays[cal.get(Calendar.DAY_OF_WEEK)];
                    }
                }
                smcdv.tv_datedesc.setText(strDispDate);
                smcdv.tv_date.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                // The cell is given a clone because cal keeps being advanced through the loop.
                smcdv.setDate((Calendar) cal.clone());
                smcdv.refreshUI();
                ll_date.addView(smcdv.getContentView());
                alSMCellDayViews.add(smcdv);
                // Clicking the cell that matches cDueDate marks it as the checked day; with a null
                // cDueDate no cell is clicked.
                if( StoreAppUtils.isSameDate(cal, cDueDate) ) {
                    smcdv.getContentView().callOnClick();
                }
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        // 日期選單是否可編輯
        for(int iCI=0; iCI<alSMCellDayViews.size(); ++iCI) {
            SMCellDayView smcdv = alSMCellDayViews.get(iCI);
            smcdv.setEnabled(bEditable);
        }
        // 先全部禁用，只啟用目前的訂位來源
        rb_booking.setAlpha(0.3f);      // 0.3f是 hidden or 禁用的感覺
        rb_booking.setEnabled(false);
        rb_walkin.setAlpha(0.3f);       // 0.3f是 hidden or 禁用的感覺
        rb_walkin.setEnabled(false);
        rb_net.setAlpha(0.3f);          // 0.3f是 hidden or 禁用的感覺
        rb_net.setEnabled(false);
        rb_standby.setAlpha(0.3f);      // 0.3f是 hidden or 禁用的感覺
        rb_standby.setEnabled(false);
        rb_rwg.setAlpha(0.3f);          // 0.3f是 hidden or 禁用的感覺
        rb_rwg.setEnabled(false);

        switch( sabm.getOrderFrom() ) {
            case Walkin: {
                rg_bookingtype.check(R.id.rb_walkin);
                rb_walkin.setAlpha(1.0f);
                rb_walkin.setEnabled(true);
                break;
            }
            case StoreSelf: {  // 一般訂位
                rg_bookingtype.check(R.id.rb_booking);
                rb_booking.setAlpha(1.0f);
                rb_booking.setEnabled(true);
                break;
            }
            case Standby: { // 候位
                rg_bookingtype.check(R.id.rb_standby);
                rb_standby.setAlpha(1.0f);
                rb_standby.setEnabled(true);
                break;
            }
            case RwG: {
                rg_bookingtype.check(R.id.rb_rwg);
                rb_rwg.setAlpha(1.0f);
                rb_rwg.setEnabled(true);
                break;
            }
            // Any source not listed above is shown as a net booking.
            default: {
                rg_bookingtype.check(R.id.rb_net);
                rb_net.setAlpha(1.0f);
                rb_net.setEnabled(true);
                break;
            }
        }
        // 緩衝時間
        switch( sabm.getBufferTime() ) {
            // Only 0 to 25 minutes in steps of 5 have a button; any other buffer value is shown as
            // 0 minutes.
            case 0: rg_buffertime.check(R.id.rb_buffertime_0m); break;
            case 5: rg_buffertime.check(R.id.rb_buffertime_5m); break;
            case 10: rg_buffertime.check(R.id.rb_buffertime_10m); break;
            case 15: rg_buffertime.check(R.id.rb_buffertime_15m); break;
            case 20: rg_buffertime.check(R.id.rb_buffertime_20m); break;
            case 25: rg_buffertime.check(R.id.rb_buffertime_25m); break;
            default:rg_buffertime.check(R.id.rb_buffertime_0m); break;
        }
        // 人數資訊處理
        ArrayList<Integer> arPeople = sabm.getPeople();
        // Index 0 holds the total number of people and index 1 the children, so adults are total
        // minus children. For example 5 total and 2 children gives 3 adults. A negative result is
        // clamped to 0.
        int iAdultCount = (arPeople.get(0)-arPeople.get(1)); // 總人數 - 兒童數要換算成大人數
        iAdultCount = iAdultCount < 0 ? 0 : iAdultCount;
        et_adult.setText(String.valueOf(iAdultCount));
        et_child.setText(String.valueOf(arPeople.get(1)));
        et_babyseat.setText(String.valueOf(arPeople.get(2)));
        et_childtableware.setText(String.valueOf(sabm.getOrder().iChildTableware));

        int iChoosedSeats = storeAppSeatManagement.calcChoosedSeats();
        // When seats are chosen and the party is bigger than those seats, the count fields switch
        // to the warning ring style. With no seats chosen there is no warning.
        if( iChoosedSeats > 0 && sabm.getTotalPeople() > iChoosedSeats ) {
            // A color of -1 is 0xFFFFFFFF, opaque white, used for text on the warning background.
            int iColor = -1;
            et_adult.setTextColor(iColor);
            et_child.setTextColor(iColor);
            et_babyseat.setTextColor(iColor);
            et_childtableware.setTextColor(iColor);

            et_adult.setBackgroundResource(R.drawable.ring_people_bean);
            et_child.setBackgroundResource(R.drawable.ring_people_bean);
            et_babyseat.setBackgroundResource(R.drawable.ring_people_bean);
            et_childtableware.setBackgroundResource(R.drawable.ring_people_bean);
        } else {
            et_adult.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));
            et_child.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));
            et_babyseat.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));
            et_childtableware.setTextColor(ContextCompat.getColorStateList(context, R.color.ring_people_txt_def));

            et_adult.setBackgroundResource(R.drawable.ring_people_def);
            et_child.setBackgroundResource(R.drawable.ring_people_def);
            et_babyseat.setBackgroundResource(R.drawable.ring_people_def);
            et_childtableware.setBackgroundResource(R.drawable.ring_people_def);
        }
        if( BuildConfigWrapper.inDebug() ) {
            Log.d(TAG, "et_adult.enabled="+et_adult.isEnabled()+", isActivated="+et_adult.isActivated()+
                    ", isFocused="+et_adult.isFocused()+", isSelected="+et_adult.isSelected());
        }

        // 包廂
        rg_privateroom.check(sabm.isBox() == EnumYesNo.YES ? R.id.rb_privateroom_yes : R.id.rb_privateroom_no);
        // 訂位目的選項
        EnumBookingPurpose bp = sabm.getBookingPurpose();
        if( bp != EnumBookingPurpose.NONE ) {
            // The purpose buttons in ll_purpose are laid out in enum order without NONE, so
            // ordinal minus one picks the child. NONE clicks nothing.
            ll_purpose.getChildAt(bp.ordinal()-1).callOnClick();
        }
        // 重設訂位方式變更旗標
        if( bRg_bookingtypeChanged ) {
            bRg_bookingtypeChanged = false;
        }
        // 訂位目的
        et_purpose.setText(sabm.getStrPorpose());
        // 備註(已知訊息)
        et_remarks.setText(sabm.getOrderRemarks());
        // 餐廳新備註
        et_storeremarks.setText(sabm.getStoreRemarks());
        // 顯示聯絡資訊
        if(vp_receiver.getChildCount() > 0 ) {
            ((ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag()).refreshData(order.mReceiver);
        }
        // The issuer page is refreshed only when the order has an issuer and the pager has a
        // second page.
        if( order.mIssuer != null && vp_receiver.getChildCount() > 1 ) {
            ((ReceiverInfoHolder)vp_receiver.getChildAt(1).getTag()).refreshData(order.mIssuer);
        }
        // Calling the focus listener with a null view refreshes whatever depends on it without a
        // real focus change; the listener must accept a null view.
        ofcl_for_refresh.onFocusChange(null, false);
        // 訂位時長
        tv_bookinglottime2.setText(String.valueOf(sabm.getBookingLotTime()));
        // 合計幾人
        spannableStringBuilder.clear();
        {
            spannableStringBuilder.append("合計").append(" ");
            int beginIndex = spannableStringBuilder.length();
            String tmp = String.valueOf(sabm.getTotalPeople());
            spannableStringBuilder.append(tmp).
                    setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),
                            beginIndex, beginIndex + tmp.length(), 0);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, beginIndex + tmp.length(), 0);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), beginIndex, beginIndex + tmp.length(), 0);
            spannableStringBuilder.append(" ").append(getString(R.string.people_unit));
        }
        tv_totalpeople.setText(spannableStringBuilder);
        if( !sabm.isNewOrder() ) {
            refreshOrderChangeLog();
        }
        // 每分鐘定時更新
        perMinuteRefreshHandler.sendEmptyMessage(0);
        // 決定按鈕上的文字
        changeBtn2Text();
        // A new order puts the cursor on the name, the phone or the people count section, in that
        // order, and falls back to the phone. An existing order moves focus only when asked, and
        // checks the phone first.
        if( sabm.isNewOrder() ) {
            if( bScrollToUserName ) {
                // The 500 ms delay lets layout and the pager pages finish before focus is
                // requested.
                new RequestFocusOnceOnUserNameHandler().sendEmptyMessageDelayed(0, 500L);
            } else if( bScrollToUserPhone ) {
                new RequestFocusOnceOnUserPhoneHandler().sendEmptyMessageDelayed(0, 500L);
            } else if( bStep3ShowPeopleCount ) {
                // 版面配置完成後捲動到人數區塊
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        View v = (View) ll_step3peoplecount.getParent();
                        int top = 0;
                        // The loop adds the tops of the parents up to the enclosing ScrollView,
                        // giving the section's offset inside the scrolled content. It stops after
                        // 10 levels, so a deeper section gets a partial offset.
                        for (int iCI = 0; iCI < 10; ++iCI) {
                            if( v instanceof ScrollView ) {
                                break;
                            }
                            top += v.getTop();
                            if( v.getParent() instanceof View) {
                                v = (View) v.getParent();
                            }
                            if( v == null) {
                                return;
                            }
                        }
                        top += ll_step3peoplecount.getTop();
                        sv_bookinginfo.scrollTo(0, top);
                    }
                });
            } else {
                // 聚焦客戶電話
                new RequestFocusOnceOnUserPhoneHandler().sendEmptyMessageDelayed(0, 500L);
            }
        } else {
            if( bScrollToUserPhone ) {
                new RequestFocusOnceOnUserPhoneHandler().sendEmptyMessageDelayed(0, 500L);
            } else if( bScrollToUserName ) {
                new RequestFocusOnceOnUserNameHandler().sendEmptyMessageDelayed(0, 500L);
            }
        }
    }

    /**
     * This handler moves focus to the customer name on the first receiver page and opens the soft
     * keyboard. It runs on the main looper because it touches views.
     */
    private class RequestFocusOnceOnUserNameHandler extends Handler {

        public RequestFocusOnceOnUserNameHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if( bRequestFocusOnce && vp_receiver.getChildCount() > 0) {
                ReceiverInfoHolder rih = (ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag();
                rih.et_name.setSelection(rih.et_name.length());
                rih.et_name.requestFocus();
                AmstUtils.show_soft_keyboard(context);
            }
            // The flag is cleared even when no page exists yet, so focus is requested at most
            // once.
            bRequestFocusOnce = false;
        }
    }

    /**
     * This handler works like the name handler, but for the phone field, with the cursor put at
     * the end of the text.
     */
    private class RequestFocusOnceOnUserPhoneHandler extends Handler {

        public RequestFocusOnceOnUserPhoneHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if( bRequestFocusOnce && vp_receiver.getChildCount() > 0) {
                ReceiverInfoHolder rih = (ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag();
                rih.et_phone.setSelection(rih.et_phone.length());
                rih.et_phone.requestFocus();
                AmstUtils.show_soft_keyboard(context);
            }
            bRequestFocusOnce = false;
        }
    }

}
