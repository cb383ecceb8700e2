/*
 * Binds one booking (StoreAppOrder) to the reusable views of a booking-list header row: guest name
 * and phone, status icon slots, due-time and duration text, colors, the profile picture and
 * buffer-time dots. The caller assigns the public view fields and order, then calls
 * RefreshTimeStringAndPeople, which writes the texts and then runs RefreshDueTimeColor,
 * RefreshIcon and RefreshBufferTimeIndicator, and RefreshProfilePic only when the guest identity
 * changed. The holder is also a Handler on the main looper: RefreshDueTimeColor hands itself to a
 * SeatOverlapJudgementRunnable on a shared one-thread executor, and handleMessage applies the
 * numeric codes that come back to the overlap markers and seat label. Because rows are reused,
 * most steps first reset typeface, color, visibility or background before applying the current
 * order's values.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumAccountType;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppFileInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.handlers.UserImageDelayLoadHandler;
import com.fendevan.storeapp.view.IimageCellHolder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Row holder that is also a Handler, so work running off the UI thread can post view updates to
 * this row as message codes handled in handleMessage.
 */
public class BookingListHeaderCellHolder extends Handler implements IimageCellHolder {
    private static final String TAG = BookingListHeaderCellHolder.class.getSimpleName();

    /**
     * Shared by every holder and created on first use in RefreshDueTimeColor with a single thread,
     * so overlap checks from all rows run one at a time in submission order.
     */
    private static ExecutorService executor;
    /**
     * Used to resolve colors, strings and drawables, and checked in handleMessage so no view is
     * touched once the activity is finishing or destroyed.
     */
    private Activity context;
    private int colGray;
    private int colOvertimeText;
    private int colRed;

    public final int PIXPERMIN = 2;
    /**
     * Must be assigned before any Refresh method runs; each of them reads it without a null check.
     */
    public StoreAppOrder order;
    public LinearLayout ll_iconbar;
    public ImageView iv_cell_profilepic;
    public TextView tv_cell_issuer;
    public TextView tv_cell_issuercontact;
    public TextView tv_cell_issuergender;
    public TextView tv_cell_people;
    public TextView tv_cell_accountwillappear;
    public TextView tv_cell_subcontact;
    public TextView tv_cell_submobile;
    public TextView tv_cell_bookinglottime;
    public TextView tv_cell_duetime;
    public TextView tv_cell_duetime2;
    public TextView tv_cell_seat;
    public FrameLayout fl_cellcontents;
    public ImageView iv_cell_leftoverlap;
    public ImageView iv_cell_rightoverlap;
    public TextView tv_cell_standbyid;
    public TextView	tv_cell_append;
    public LinearLayout ll_root;
    public LinearLayout ll_subreceiver;
    public LinearLayout ll_cell_sectiontitle;
    public TextView tv_cell_sectiontitle;
    public TextView tv_cell_checkinsort;
    public TextView tv_cell_depositstatus;

    /**
     * Store default lot time in minutes; it replaces an order lot time of zero and is the baseline
     * for the gradient ratio.
     */
    public int iBookingLotTime = 0;
    /**
     * Compared with the order's own buffer under display type 2 and with the remaining lot minutes
     * under display type 3.
     */
    public int iStoreBufferTime = 0;
    /**
     * 1 shows the buffer dots always, 2 only when the order's buffer differs from
     * iStoreBufferTime, 3 only for Accepted orders whose remaining lot time is under
     * iStoreBufferTime; any other value shows none.
     */
    public int iBufferTimeDisplayType = 0;
    /**
     * Worked out inside RefreshTimeStringAndPeople and read by RefreshBufferTimeIndicator, so
     * calling the latter on its own reuses the flag from the last full refresh.
     */
    private boolean bShowBufferTimeIndicator = false;

    public ImageView iv_cell_buffertime0;
    public ImageView iv_cell_buffertime1;

    public int originX = 200;
    /**
     * Snapshot of the values the profile picture was last drawn for; RefreshTimeStringAndPeople
     * redraws it only when one of these differs, and the null start forces the first draw.
     */
    public EnumOrderFrom lastOrderFrom = null;
    public EnumGender lastGender = null;
    public String lastName = "";
    public int lastWarnSentTimes = 0;
    /**
     * Order ids handed to the seat-overlap runnable; replaced only when a non-null set is passed,
     * so the two-argument refresh keeps the set from the previous call.
     */
    private HashSet<String> hsExcludeOrderIds = new HashSet<>();

    public BookingListHeaderCellHolder(Activity context) {
        // Binding to the main looper makes handleMessage run on the UI thread no matter which
        // thread sends the message.
        super(Looper.getMainLooper());
        this.context = context;
        // Colors used on every refresh are resolved once here instead of per call.
        this.colRed = ContextCompat.getColor(context, R.color.red);
        this.colGray = ContextCompat.getColor(this.context, R.color.gray);
        this.colOvertimeText = ContextCompat.getColor(this.context, R.color.sm_overtime_text);
    }

    /**
     * Ordinals index the children of ll_iconbar (VIA 0, NOTIRESULT 1, SYSTEMNOTIRESULT 2, PURPOSE
     * 3, HASREMARKS 4), so reordering these constants changes which child view each icon is drawn
     * into.
     */
    public enum EnumIconType {
        VIA, NOTIRESULT, SYSTEMNOTIRESULT, PURPOSE, HASREMARKS
    }

    public void RefreshUserNameAndPhone(Context context)   {
        //顯示使用者名稱及電話
        StoreAppGeneralUserInfo user = order.getMainContact();
        SpannableStringBuilder strSpan = new SpannableStringBuilder();
        // An empty name falls back to the placeholder AmstUtils picks for the order's source
        // instead of leaving the label blank.
        if (user.strName.length() > 0)
        {
            strSpan.append(user.strName);
        }
        else
        {
            strSpan.append(AmstUtils.getNameUnknownString(context, order.eOrderFrom));
        }
        tv_cell_issuer.setText(strSpan.toString());
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Numbers without a country code are parsed with Taiwan as the default region; any
            // parse failure or invalid result jumps to the catch, which shows the raw stored
            // string unchanged.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(user.getPrimaryPhone(), Locale.TAIWAN.getCountry());
            if (!phoneUtil.isValidNumber(phoneNumber)) {
                throw new Exception("Wrong phone format.");
            }
            // A valid number is rewritten in national format, for example with grouping spaces and
            // the leading trunk zero, rather than as typed.
            tv_cell_issuercontact.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL), TextView.BufferType.SPANNABLE);
        }
        catch (Exception e)   {
            tv_cell_issuercontact.setText(user.getPrimaryPhone(), TextView.BufferType.SPANNABLE);
        }
        tv_cell_issuergender.setText(user.getGenderProcessedTitle(context));
        // The suffix is rebuilt every time because the view is reused: nameless walk-ins get " :"
        // plus the first table name, standby orders get " #" plus the wait id, everything else is
        // cleared.
        if (user.strName.length()== 0 && order.eOrderFrom == EnumOrderFrom.Walkin && order.getFirstTableName().length() > 0) {
            tv_cell_append.setText(" :" + order.getFirstTableName());
        } else if (order.eOrderFrom == EnumOrderFrom.Standby) {
            tv_cell_append.setText(" #" + order.strWaitId);
        } else {
            tv_cell_append.setText("");
        }
    }

    /**
     * Fills the five icon slots; each slot is made visible first so a slot hidden for a previous
     * order on this reused row comes back.
     */
    public void RefreshIcon() {
        // Only 0, 3 and 4 get their own icon in the last slot below; every other status shows the
        // not-yet icon.
        int sendstatus = order.judgeWillSendNotification();
        TextView tv_icon;

        //顯示接受方式的圖示
        tv_icon = (TextView) ll_iconbar.getChildAt(EnumIconType.VIA.ordinal());
        tv_icon.setVisibility(View.VISIBLE);
        switch (order.eOrderFrom)
        {
            // App and Web share the web icon, and unlisted sources fall back to the phone icon.
            case App:
                tv_icon.setBackgroundResource(R.drawable.sm_icon_ordervia_web);
                break;
            case Web:
                tv_icon.setBackgroundResource(R.drawable.sm_icon_ordervia_web);
                break;
            case StoreSelf:
                tv_icon.setBackgroundResource(R.drawable.sm_icon_ordervia_phone);
                break;
            case Walkin:
                tv_icon.setBackgroundResource(R.drawable.sm_icon_ordervia_walkin);
                break;
            case Standby:
                tv_icon.setBackgroundResource(R.drawable.sm_icon_ordervia_waiting);
                break;
            case RwG:
                tv_icon.setBackgroundResource(R.drawable.ic_reserve_with_google_24dp);
                break;
            default:
                tv_icon.setBackgroundResource(R.drawable.sm_icon_ordervia_phone);
                break;
        }

        tv_icon = (TextView) ll_iconbar.getChildAt(EnumIconType.PURPOSE.ordinal());
        tv_icon.setVisibility(View.VISIBLE);
        switch (order.ePurpose) {
            case DATE:
                tv_icon.setBackgroundResource(R.drawable.icon_orderlist_purpose_1);
                break;
            case BUSINESS:
                tv_icon.setBackgroundResource(R.drawable.icon_orderlist_purpose_2);
                break;
            case FRIENDS:
                tv_icon.setBackgroundResource(R.drawable.icon_orderlist_purpose_3);
                break;
            case FAMILY:
                tv_icon.setBackgroundResource(R.drawable.icon_orderlist_purpose_4);
                break;
            case OTHER:
                tv_icon.setBackgroundResource(R.drawable.icon_orderlist_purpose_5);
                break;
            // An unknown purpose hides the slot and clears its background so the previous order's
            // icon does not linger.
            default:
                tv_icon.setVisibility(View.GONE);
                tv_icon.setBackground(null);
                break;
        }

        //顯示是否有備註的圖示
        tv_icon = (TextView) ll_iconbar.getChildAt(EnumIconType.HASREMARKS.ordinal());
        tv_icon.setVisibility(View.VISIBLE);
        // Clears any remark count left by the previous order; only the counted branch below writes
        // text again.
        tv_icon.setText("");
        // With no guest remarks the icon variant depends on whether an order remark exists,
        // whether the order is processed and whether store remarks exist, and the slot hides when
        // there are none at all; with guest remarks a number is drawn instead.
        int iRemarks = order.getGuestRemarksCount();         //訂位人備註數量
        if (iRemarks == 0)  {
            if (order.orderRemarks.length() > 0) {
                if (order.eOpProcessed == EnumYesNo.YES)
                {
                    if(order.strStoreRemarks.length() > 0) {
                        tv_icon.setBackgroundResource(R.drawable.icon_remarks_bggrad2);
                    } else {
                        tv_icon.setBackgroundResource(R.drawable.icon_remarks_gray);
                    }
                }
                else
                {
                    if(order.strStoreRemarks.length() > 0) {
                        tv_icon.setBackgroundResource(R.drawable.icon_remarks_bggrad);
                    } else {
                        tv_icon.setBackgroundResource(R.drawable.icon_remarks);
                    }
                }
            } else {
                if(order.strStoreRemarks.length() > 0) {
                    tv_icon.setBackgroundResource(R.drawable.icon_remarks_maincolor);
                } else {
                    tv_icon.setVisibility(View.GONE);
                    tv_icon.setBackground(null);
                }
            }
        } else {
            tv_icon.setTextColor(Color.WHITE);
            // The order-level remark adds one to the badge: 2 guest remarks plus an order remark
            // shows "3".
            if (order.orderRemarks.length() > 0)    {
                iRemarks++;
            }
            if (order.eOpProcessed == EnumYesNo.YES)
            {
                tv_icon.setText(String.valueOf(iRemarks));
                tv_icon.setBackgroundResource(R.drawable.circle_sm_remarkgray);
            }
            else
            {
                tv_icon.setText(String.valueOf(iRemarks));
                tv_icon.setBackgroundResource(R.drawable.circle_sm_remarks);
            }
        }

        //顯示人工聯絡結果的圖示
        tv_icon = (TextView) ll_iconbar.getChildAt(EnumIconType.NOTIRESULT.ordinal());
        tv_icon.setVisibility(View.VISIBLE);
        // Unset contact status picks between the no-way and not-yet icons depending on whether the
        // receiver has a primary phone.
        switch (order.eManualContactStatus)
        {
            case CONFIRMED:
                tv_icon.setBackgroundResource(R.drawable.icon_manual_contact_confirmed);
                break;
            case NORESPONSE:
                tv_icon.setBackgroundResource(R.drawable.icon_manual_contact_noresponse);
                break;
            case AFK:
                tv_icon.setBackgroundResource(R.drawable.icon_manual_contact_noresponse);
                break;
            case NOTME:
                tv_icon.setBackgroundResource(R.drawable.icon_manual_contact_notme);
                break;
            default:
                if (order.mReceiver.getPrimaryPhone().length() == 0)
                {
                    tv_icon.setBackgroundResource(R.drawable.icon_manual_contact_noway);
                }
                else
                {
                    tv_icon.setBackgroundResource(R.drawable.icon_manual_contact_notyet);
                }
                break;
        }
        // Walk-ins always get the walk-in icon, overriding whatever the status switch chose.
        if (order.eOrderFrom == EnumOrderFrom.Walkin) {
            tv_icon.setBackgroundResource(R.drawable.icon_manual_contact_walkin);
        }
        //顯示自動系統通訊的結果圖示
        tv_icon = (TextView) ll_iconbar.getChildAt(EnumIconType.SYSTEMNOTIRESULT.ordinal());
        tv_icon.setVisibility(View.VISIBLE);
        // 0 draws the cannot-send icon, 3 no-response, 4 confirmed, and any other value the
        // not-yet icon.
        if (sendstatus == 0) {
            tv_icon.setBackgroundResource(R.drawable.icon_noti_cantsend);
        } else if (sendstatus == 3) {
            tv_icon.setBackgroundResource(R.drawable.icon_noti_noresponse);
        } else if (sendstatus == 4) {
            tv_icon.setBackgroundResource(R.drawable.icon_noti_confirmed);
        } else {
            tv_icon.setBackgroundResource(R.drawable.icon_noti_notyet);
        }
    }

    public void RefreshTimeStringAndPeople(Activity context, StoreAppCustomInfo customInfo)
    {
        // Passing null leaves hsExcludeOrderIds as the last call set it.
        RefreshTimeStringAndPeople(context, customInfo, null);
    }
    /**
     * Main entry point; fills texts and typefaces first, then RefreshDueTimeColor, RefreshIcon and
     * RefreshBufferTimeIndicator, which rely on the typeface resets and the buffer flag computed
     * here, and finally redraws the picture if the guest changed.
     */
    public void RefreshTimeStringAndPeople(Activity context, StoreAppCustomInfo customInfo, Set<String> hsTableCollide)
    {
        if (hsTableCollide != null) {
            hsExcludeOrderIds.clear();
            hsExcludeOrderIds.addAll(hsTableCollide);
        }
        // Both formatters use the store's time zone, so due times show in store local time rather
        // than device time.
        SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfH.setTimeZone(customInfo.timeZone);
        sdf.setTimeZone(customInfo.timeZone);
        Calendar cNow = StoreAppUtils.getSIPServerCorrectedNow(customInfo.timeZone);
        // Minutes since the accepted time, rounded up; negative while the time is still ahead.
        // Accepted 18:30:00, now 18:30:20 gives ceil(0.33) = 1; accepted 19:00, now 18:45:30 gives
        // ceil(-14.5) = -14.
        int iRunMinute = (int)Math.ceil((cNow.getTimeInMillis() - order.getAcceptedDateTime().getTimeInMillis()) / (1000 *60d));
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "RefreshTimeStringAndPeople order.getAcceptedDateTime()=" + StoreAppUtils.getDateTimeStringDash(order.getAcceptedDateTime()) +
                    ", now=" + StoreAppUtils.getDateTimeStringDash(cNow) + ", iRunMinute=" + iRunMinute);
        }
        tv_cell_people.setText(AmstUtils.GeneratePeopleWithSeatCountText(context, order));
        tv_cell_seat.setText(AmstUtils.generateSeatText(context, order));

        //設定文字粗細字型，預設為一般字型
        SpannableStringBuilder spb = new SpannableStringBuilder();
        // Typefaces and the contact background are reset because the row is reused; bold is
        // reapplied below per state and by RefreshDueTimeColor for verified phones.
        tv_cell_issuer.setTypeface(Typeface.DEFAULT);
        tv_cell_issuercontact.setTypeface(Typeface.DEFAULT);
        tv_cell_issuergender.setTypeface(Typeface.DEFAULT);
        tv_cell_append.setTypeface(Typeface.DEFAULT);
        tv_cell_people.setTypeface(Typeface.DEFAULT);
        tv_cell_issuercontact.setBackgroundColor(Color.TRANSPARENT);
        tv_cell_seat.setTypeface(Typeface.DEFAULT);

        //用餐時間顯示
        int iLotTime = order.iBookingLotTime;
        // An order lot time of 0 borrows the store default, so the displayed number is never 0
        // while a default exists.
        if (iLotTime == 0)
        {
            iLotTime = iBookingLotTime;
        }
        //若有設定店家用餐時間，則取得兩者用餐時間的比例，生成色彩
        Double ratio = 0d;
        if (iBookingLotTime > 0) {
            ratio = Double.valueOf(iLotTime - iBookingLotTime) / Double.valueOf(iBookingLotTime);
        }
        tv_cell_bookinglottime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        tv_cell_bookinglottime.setText(String.valueOf(iLotTime));
        // Visibility is set to VISIBLE only when the table-view feature is on; otherwise it keeps
        // whatever state the reused view already had.
        if (iLotTime > 0) {
            if (customInfo.hasSystemFeatureTableView()) {
                tv_cell_bookinglottime.setVisibility(View.VISIBLE);
            }
            if (iBookingLotTime > 0) {
                // Small nonzero differences are pushed out to plus or minus 0.2: order 100 against
                // store 90 gives 0.11, drawn as 0.2; order 80 gives -0.11, drawn as -0.2; an exact
                // match stays 0.
                if (ratio > 0 && ratio < 0.2) {
                    ratio = 0.2d;
                }
                if (ratio < 0 && ratio > -0.2) {
                    ratio = -0.2d;
                }
                // The gradient bar is drawn through a TaskRunner task that is given the view and
                // the ratio, not inline in this call.
                TaskRunner taskRunner = new TaskRunner();
                taskRunner.executeAsync(new DrawGradientBookingLotTimeBarTask(context, tv_cell_bookinglottime, ratio));
            } else {
                tv_cell_bookinglottime.setVisibility(View.INVISIBLE);
            }
        } else {
            // Given the fallback above, this branch sees a positive store default only when the
            // order's own lot time is negative; it then draws the bar with ratio 0.
            if (iBookingLotTime > 0) {                                      //Booking參考時間有值
                if (customInfo.hasSystemFeatureTableView()) {
                    tv_cell_bookinglottime.setVisibility(View.VISIBLE);
                }
                TaskRunner taskRunner = new TaskRunner();
                taskRunner.executeAsync(new DrawGradientBookingLotTimeBarTask(context, tv_cell_bookinglottime, 0d));
            } else {
                tv_cell_bookinglottime.setVisibility(View.INVISIBLE);
            }
        }

        // The second time line is hidden by default and shown only for Done orders.
        tv_cell_duetime2.setVisibility(View.GONE);
        tv_cell_duetime.setVisibility(View.VISIBLE);
        //緩衝時間可能會影響是否顯示緩衝圖示，預設不顯示
        bShowBufferTimeIndicator = false;
        if (iBufferTimeDisplayType == 1)    {
            bShowBufferTimeIndicator = true;
        }
        if (iBufferTimeDisplayType == 2 && order.iBufferTime != iStoreBufferTime) {
            bShowBufferTimeIndicator = true;
        }

        switch (order.orderState)
        {
            case Done:          //完成
                tv_cell_duetime2.setVisibility(View.VISIBLE);
                // Done orders add their total duration in minutes on the second line.
                tv_cell_duetime2.setText(String.valueOf(order.getDurationMinutes()) + " " + context.getString(R.string.amst_minute_shortunit));
                tv_cell_duetime.setText(AmstUtils.GetBookingTimeStatusString(context, cNow, order, Color.BLACK, false));
                break;
            case Accepted: {
                tv_cell_issuer.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_issuergender.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_append.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_people.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_duetime.setText(AmstUtils.GetBookingTimeStatusString(context, cNow, order, Color.BLACK, false));
                //剩餘用餐時間落在緩衝時間內時顯示緩衝圖示
                double runminutes = (cNow.getTimeInMillis() - order.getAcceptedDateTime().getTimeInMillis()) / (1000 * 60d);
                int iOffMin = (int) (order.iBookingLotTime - Math.ceil(runminutes));
                if (iBufferTimeDisplayType == 3 && iOffMin >= 0 && iOffMin < iStoreBufferTime) {
                    bShowBufferTimeIndicator = true;
                }
                break;
            }
            case Canceled:
                // The seat label is replaced with the state text, and cancelled standby orders
                // show no time at all.
                tv_cell_seat.setText(AmstUtils.getOrderStateDisplayString(context, order));
                if (order.eOrderFrom == EnumOrderFrom.Standby) {
                    tv_cell_duetime.setText("");
                } else {
                    tv_cell_duetime.setText(AmstUtils.GetBookingTimeStatusString(context, cNow, order, Color.BLACK, false));
                }
                break;
            case NoShow:
                tv_cell_issuer.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_issuergender.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_append.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_people.setTypeface(Typeface.DEFAULT_BOLD);
                tv_cell_seat.setText(AmstUtils.getOrderStateDisplayString(context, order));
                // No-show orders draw their time text in red instead of black.
                tv_cell_duetime.setText(AmstUtils.GetBookingTimeStatusString(context, cNow, order, colRed, false));
                break;
            // Covers Requested, Reserved, Tension and any other state not listed above.
            default: {
                //今日的訂單設定為粗體
                if (StoreAppUtils.isSameDate(cNow, order.cDueDate)) {
                    tv_cell_issuer.setTypeface(Typeface.DEFAULT_BOLD);
                    tv_cell_issuergender.setTypeface(Typeface.DEFAULT_BOLD);
                    tv_cell_append.setTypeface(Typeface.DEFAULT_BOLD);
                    tv_cell_people.setTypeface(Typeface.DEFAULT_BOLD);
                }

                StoreAppGeneralUserInfo receiver = order.getMainContact();
                String receiverphone = receiver.getPrimaryPhone();
                boolean bVerifiedPhone = false;
                for (ContactMethod cm: receiver.alContactMethod) {
                    if (receiverphone.equalsIgnoreCase(cm.param1) && cm.eVerified == EnumYesNo.YES) {
                        bVerifiedPhone = true;
                        break;
                    }
                }

                if (order.orderState == OrderState.Requested)
                {
                    tv_cell_seat.setText(AmstUtils.getOrderStateDisplayString(context, order));
                }

                // A standby sort inside [0, I_STANDBYORDER_SORT) replaces the seat text with a
                // fixed bold label, overriding the Requested text just set.
                if (order.iStandbySort > -1 && order.iStandbySort < StoreAppConfig.I_STANDBYORDER_SORT) {
                    tv_cell_seat.setText("請估時");
                    tv_cell_seat.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // Only pending states get a live countdown; other states show the plain HH:mm due
                // time.
                if ((order.orderState == OrderState.Requested) || (order.orderState == OrderState.Reserved) || (order.orderState == OrderState.Tension)) {
                    if (order.eOrderFrom == EnumOrderFrom.Standby)  { //Standby order
                        if (order.ilhmTables.size() > 0) {
                            // For standby orders with tables the sign is flipped so positive means
                            // time still ahead; the sign picks one of two labels and the absolute
                            // value is shown: due in 12 minutes gives -12, then 12 with the first
                            // label, and 5 minutes late gives the second label with 5.
                            iRunMinute = 0 - iRunMinute;
                            SpannableStringBuilder spsb = new SpannableStringBuilder();
                            int intStart = spsb.length();
                            String strRunStrings = iRunMinute > 0 ? "\u518d\u7b49" : "\u8d85\u904e";
                            iRunMinute = Math.abs(iRunMinute);
                            spsb.append(strRunStrings).append(" ").append(String.valueOf(iRunMinute)).append(" ").append(context.getString(R.string.amst_minute_shortunit));
                            // The 0.7 span shrinks only the label prefix, leaving the number at
                            // full size.
                            RelativeSizeSpan sp = new RelativeSizeSpan(0.7f);
                            spsb.setSpan(sp, intStart, intStart + strRunStrings.length(), 0);
                            tv_cell_duetime.setText(spsb);
                        } else {
                            if (order.iStandbySort > -1 && order.iStandbySort < StoreAppConfig.I_STANDBYORDER_SORT) {
                                SpannableStringBuilder spsb = new SpannableStringBuilder();
                                int intStart = spsb.length();
                                String strRunStrings = "排序第";
                                // The position is shown one-based, so iStandbySort 0 reads 1; the
                                // span end of intStart + 3 covers the three label characters.
                                spsb.append(strRunStrings).append(" ").append(String.valueOf(order.iStandbySort + 1));
                                RelativeSizeSpan sp = new RelativeSizeSpan(0.7f);
                                spsb.setSpan(sp, intStart, intStart + 3, 0);
                                tv_cell_duetime.setText(spsb);
                            } else {
                                tv_cell_duetime.setText("");
                            }
                        }
                    } else {
                        // Late non-standby orders show either minutes since isWait, read as a
                        // millisecond timestamp and rounded up with the arrive label, or, when
                        // isWait is not positive, the delay in minutes with the delayed label.
                        if (iRunMinute > 0) {
                            if (order.isWait > 0) {
                                double arrivewaitminutes = (cNow.getTimeInMillis() - order.isWait) / (1000 * 60d);
                                SpannableStringBuilder spsb = new SpannableStringBuilder();
                                int intStart = spsb.length();
                                String strRunStrings = context.getString(R.string.smblf_arrive);
                                spsb.append(strRunStrings).append(" ").append(String.valueOf((int) Math.ceil(arrivewaitminutes)) + " " + context.getString(R.string.amst_minute_shortunit));
                                RelativeSizeSpan sp = new RelativeSizeSpan(0.7f);
                                spsb.setSpan(sp, intStart, intStart + strRunStrings.length(), 0);
                                tv_cell_duetime.setText(spsb);
                            } else {
                                SpannableStringBuilder spsb = new SpannableStringBuilder();
                                int intStart = spsb.length();
                                String strRunStrings = context.getString(R.string.smblf_delayed);
                                spsb.append(strRunStrings).append(" ").append(String.valueOf(iRunMinute) + " " + context.getString(R.string.amst_minute_shortunit));
                                RelativeSizeSpan sp = new RelativeSizeSpan(0.7f);
                                spsb.setSpan(sp, intStart, intStart + strRunStrings.length(), 0);
                                tv_cell_duetime.setText(spsb);
                            }
                        } else {
                            tv_cell_duetime.setText(sdfH.format(order.cDueDate.getTime()));
                        }
                    }
                } else {
                    tv_cell_duetime.setText(sdfH.format(order.cDueDate.getTime()));
                }
                break;
            }
        }

        StoreAppUtils.isSameDate(order.cDueDate, cNow);

        //若有待坐訂單則要顯示在訂單首行
        if (order.mGroupInviteInfo != null)
        {
            // Counting starts at 1 for this order itself; the badge is shown only when at least one
            // group member is in Reserved state, i.e. the count is above 1.
            int iDrawNumber = 1;
            // Starts at 1 for this order and adds one per Reserved member; 2 Reserved members give
            // 3.
            for (int i =0; i < order.mGroupInviteInfo.alMembers.size(); i++)
            {
                if (order.mGroupInviteInfo.alMembers.get(i).orderState == OrderState.Reserved)
                    iDrawNumber = iDrawNumber + 1;
            }
            if (iDrawNumber > 1)
            {
                tv_cell_accountwillappear.setVisibility(View.VISIBLE);
            } else
            {
                tv_cell_accountwillappear.setVisibility(View.GONE);
            }
            tv_cell_accountwillappear.setText(String.valueOf(iDrawNumber));
        }
        else
        {
            tv_cell_accountwillappear.setVisibility(View.GONE);
        }

        //只要有waitID都顯示
        if (order.strWaitId.length() > 0)
        {
            tv_cell_standbyid.setText("# "+order.strWaitId);
        }

        //只有未處理及未入座的訂單才需要顯示
        if (order.strWaitId.length() > 0 && (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved))
            tv_cell_standbyid.setVisibility(View.VISIBLE);
        else
            tv_cell_standbyid.setVisibility(View.GONE);

        // The check-in position is shown one-based; position 0 gets the warning label, later ones
        // the main-color label.
        if (order.iCheckinSort >= 0)    {
            if (order.iCheckinSort == 0) {
                tv_cell_checkinsort.setBackgroundResource(R.drawable.ic_label_warning_24);
            } else {
                tv_cell_checkinsort.setBackgroundResource(R.drawable.ic_label_maincolor_24);
            }
            tv_cell_checkinsort.setText(String.valueOf(order.iCheckinSort + 1));
            tv_cell_checkinsort.setVisibility(View.VISIBLE);
        }
        // Order matters: RefreshDueTimeColor overrides colors set during the text pass, and
        // RefreshBufferTimeIndicator reads the flag computed above.
        AmstUtils.setTextViewWithDepositAmount(context, tv_cell_depositstatus, order);
        RefreshDueTimeColor(customInfo.timeZone);
        RefreshIcon();
        RefreshBufferTimeIndicator(context);

        StoreAppGeneralUserInfo mainuser = order.getMainContact();
        // The picture is redrawn only when source, gender, name (ignoring case) or warn count
        // changed since the last draw, avoiding a bitmap rebuild and image fetch on every refresh.
        if (lastOrderFrom == null || lastOrderFrom != order.eOrderFrom || lastGender == null ||
                (mainuser != null && lastGender != mainuser.eGender) ||
                (mainuser != null && (!lastName.equalsIgnoreCase(mainuser.strName))) ||
                (lastWarnSentTimes != order.iWarnSentCount)
                ) {
            lastOrderFrom   = order.eOrderFrom;
            lastGender 		= mainuser.eGender;
            lastName 		= mainuser.strName;
            lastWarnSentTimes = order.iWarnSentCount;
            RefreshProfilePic(context);
        }
    }

    /**
     * Draws a local placeholder at once (initial letter or fallback icon inside a colored ring)
     * and then asks the image engine to fetch the guest's remote photo when one exists.
     */
    public void RefreshProfilePic(Activity context)
    {
        StoreAppGeneralUserInfo orderuser  = order.getMainContact();
        String preTag = (String)iv_cell_profilepic.getTag(R.integer.FILEURL);
        // The warn count recorded on the view is read back as 0 when the tag is missing or not an
        // Integer.
        int iPreWarnSentTimes = iv_cell_profilepic.getTag(R.integer.WARNSENTCOUNT) instanceof Integer ? (Integer) iv_cell_profilepic.getTag(R.integer.WARNSENTCOUNT) : 0;
        if (preTag == null) {
            preTag = "";
        }
        String strFileName = "";
        if (orderuser.iServerDbId > 0)
        {
            // Only accounts with a server id above 0 have a remote photo: id 42 gives the prefix
            // plus "42.jpg".
            strFileName = context.getString(R.string.filanme_user_icon_prefix)+orderuser.iServerDbId+".jpg";
        }
        // Skips only when the tag holds the same non-empty name and the warn count is unchanged;
        // this method writes an empty name into that tag below, so the skip fires only after
        // something else stores the file name there.
        if (preTag.length() > 0 && strFileName.equalsIgnoreCase(preTag) && iPreWarnSentTimes == order.iWarnSentCount) return;
        // Apple-login accounts never fetch a remote photo; the name is cleared after the skip
        // check, so that check still compares the computed name.
        if (orderuser.eAccountLoginType == EnumAccountType.APPLE) {
            strFileName = "";
        }
        Bitmap bmpicon;
        // Measuring with unspecified specs yields the view's natural width before layout; the icon
        // is square, so height copies width.
        iv_cell_profilepic.measure(0,0);
        int iw = iv_cell_profilepic.getMeasuredWidth();
        int ih = iw;

        //決定外環顏色
        int iRingColor = colGray;
        switch (orderuser.eGender)  {
            case Male:
                iRingColor = ContextCompat.getColor(context, R.color.sm_maincolor);
                break;
            case Female:
                iRingColor = ContextCompat.getColor(context, R.color.sm_ring_female);
                break;
        }
        String strInitial = "";
        // The initial is the first character of the trimmed name, so a name of only spaces counts
        // as no name.
        if (orderuser.strName.trim().length() > 0) {
            strInitial = orderuser.strName.trim().substring(0, 1);
        }
        if (strInitial.length() == 0)   {        //沒有名字時顯示預設的生成圖檔
            // Nameless guests get a standby icon, a phone icon for nameless store-entered orders,
            // or the app logo otherwise.
            if (order.eOrderFrom == EnumOrderFrom.Standby) {            //Standby轉過來的顯示Standby圖示
                Bitmap bmpSource = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.ic_standby_lg, iw, ih);
                // The last argument is the warn count minus one, floored at 0: counts 0 and 1 both
                // pass 0, count 3 passes 2.
                bmpicon = AmstUtils.generateCircleMaskedWithArcImageBitmap(iw, AmstUtils.dipToPixels(context, 3), iRingColor, ContextCompat.getColor(context, R.color.sm_ring_other_bg), bmpSource, false, order.iWarnSentCount > 0 ? order.iWarnSentCount - 1 : order.iWarnSentCount);
            } else if (orderuser.strName.length() == 0 && order.eOrderFrom == EnumOrderFrom.StoreSelf) {        //電話錄入顯示電話
                Bitmap bmpSource = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.ic_phone_lg, iw, ih);
                bmpicon = AmstUtils.generateCircleMaskedWithArcImageBitmap(iw, AmstUtils.dipToPixels(context, 3), iRingColor, ContextCompat.getColor(context, R.color.sm_ring_other_bg), bmpSource, false, order.iWarnSentCount > 0 ? order.iWarnSentCount - 1 : order.iWarnSentCount);
            } else {                    //其他一般顯示
                Bitmap bmpSource = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.app_logo, iw, ih);
                bmpicon = AmstUtils.generateCircleMaskedWithArcImageBitmap(iw, AmstUtils.dipToPixels(context, 3), iRingColor, ContextCompat.getColor(context, R.color.sm_ring_other_bg), bmpSource, false, order.iWarnSentCount > 0 ? order.iWarnSentCount - 1 : order.iWarnSentCount);
            }
        } else  {           //圖檔生成第一個字串
            int iClr = Color.GRAY;
            // The initial is red for guests with a negative server id whose receiver mobile is
            // verified, the main color for Apple logins, and gray otherwise.
            if (order.getMainContact().iServerDbId < 0 && order.mReceiver.getMobileVerified() == EnumYesNo.YES) {
                iClr = Color.RED;
            } else {
                if (orderuser.eAccountLoginType == EnumAccountType.APPLE) {
                    iClr = ContextCompat.getColor(context, R.color.sm_maincolor);
                }
            }
            if (orderuser.eAccountLoginType == EnumAccountType.APPLE) {
                Bitmap bmpcenter = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.apple_gold, iw, ih);
                // The Apple image is center-cropped and scaled to the icon size before it becomes
                // the circle's background.
                Bitmap thumbcenter = ThumbnailUtils.extractThumbnail(bmpcenter, iw, ih);

                bmpicon = AmstUtils.generateCircleMaskedWithArcTextBitmap(iw, AmstUtils.dipToPixels(context, 3), iRingColor, thumbcenter, iClr, strInitial, order.iWarnSentCount > 0 ? order.iWarnSentCount - 1 : order.iWarnSentCount);
            } else {
                bmpicon = AmstUtils.generateCircleMaskedWithArcTextBitmap(iw, AmstUtils.dipToPixels(context, 3), iRingColor, Color.WHITE, iClr, strInitial, order.iWarnSentCount > 0 ? order.iWarnSentCount - 1 : order.iWarnSentCount);
            }

        }
        // The placeholder is shown at once and the view's tags reset, with the warn count saved
        // for the next skip check.
        iv_cell_profilepic.setImageBitmap(bmpicon);
        iv_cell_profilepic.setTag(bmpicon);
        iv_cell_profilepic.setTag(R.integer.FILEURL, "");
        iv_cell_profilepic.setTag(R.integer.DRAWABLE, null);
        iv_cell_profilepic.setTag(R.integer.WARNSENTCOUNT, order.iWarnSentCount);
        // The fetch URL is the assets base plus "/" and the file name; a malformed URL is only
        // logged and the placeholder stays.
        if (strFileName.length() > 0)    {
            try {
                StoreAppFileInfo af = new StoreAppFileInfo(strFileName, iv_cell_profilepic, false);
                StoreAppCustomInfoProcessEngine.GetInstance(context).ProcessImage(context, af, new URL(StoreAppConfig.getYumiiAssetsImagesUrl() + "/"+strFileName) , 1, true, new UserImageDelayLoadHandler(context, order));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colors the row by order state and time; reads now again, so its minute count can differ from
     * the caller's if a minute boundary passes between the two calls.
     */
    private void RefreshDueTimeColor(TimeZone timeZone)
    {
        //計算目前經過時間
        Calendar cNow = StoreAppUtils.getSIPServerCorrectedNow(timeZone);
        // Same rounding as in RefreshTimeStringAndPeople: negative before the accepted time,
        // positive after.
        int iRunMinute = (int)Math.ceil((cNow.getTimeInMillis() - order.getAcceptedDateTime().getTimeInMillis()) / (1000 *60d));

        //依用戶電話是否驗證，變更用戶電話字型顏色
        if (order.mReceiver.iServerDbId > 0)
        {
            boolean bVerify = false;
            for (ContactMethod cm :order.mReceiver.alContactMethod)
            {
                if ((cm.eType == EnumContactMethod.MOBILE || cm.eType == EnumContactMethod.PHONE) )
                {
                    if (cm.eVerified == EnumYesNo.YES)
                        bVerify = true;
                }
            }
            if (bVerify)
            {
                tv_cell_issuercontact.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            else
            {
                tv_cell_issuercontact.setTextColor(colGray);
            }

            //若訂位電話已驗證，設為粗體字
            ContactMethod receiverphone = order.mReceiver.getContactMethodObj(EnumContactMethod.ORDER_PHONE);
            // The order phone counts as verified when its own entry is verified or when any
            // contact method with the same number, ignoring case, is verified.
            boolean orderphoneok = receiverphone.eVerified == EnumYesNo.YES ? true : false;
            if (!orderphoneok)
            {
                for (ContactMethod cm :order.mReceiver.alContactMethod) {
                    if (cm.param1.equalsIgnoreCase(receiverphone.param1) &&
                            (cm.eVerified == EnumYesNo.YES))   //只要聯絡清單內有驗證過也算是
                    {
                        orderphoneok = true;
                        break;
                    }
                }
            }
            if (orderphoneok)
            {
                tv_cell_issuercontact.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        else
        {
            // Guests without a server account always get a gray contact.
            tv_cell_issuercontact.setTextColor(colGray);
        }

        //預設訂位資訊文字顏色為灰色
        tv_cell_seat.setTextColor(colGray);
        //先依訂位種類判斷文字顏色
        switch (order.orderState) {
            case Done:
                tv_cell_issuer.setTextColor(colGray);
                tv_cell_issuergender.setTextColor(colGray);
                tv_cell_append.setTextColor(colGray);
                // Done and Accepted orders without a table get the overtime color on the seat
                // text.
                if (order.ilhmTables.size() == 0) {
                    tv_cell_seat.setTextColor(colOvertimeText);
                }
                tv_cell_people.setTextColor(colGray);
                fl_cellcontents.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_orderlist_done_bg));
                tv_cell_duetime.setTextColor(Color.BLACK);
                break;
            case Accepted:
                tv_cell_issuer.setTextColor(Color.BLACK);
                tv_cell_issuergender.setTextColor(Color.BLACK);
                tv_cell_append.setTextColor(Color.BLACK);
                if (order.ilhmTables.size() == 0) {
                    tv_cell_seat.setTextColor(colOvertimeText);
                }
                tv_cell_people.setTextColor(colGray);
                fl_cellcontents.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_orderlist_accepted_bg));

                //如果已過預計用餐時間則顯示超時顏色
                int iOffMin = order.iBookingLotTime - iRunMinute;
                if (iOffMin < 0) tv_cell_duetime.setTextColor(colOvertimeText);
                else
                    tv_cell_duetime.setTextColor(Color.BLACK);
                break;
            case Canceled:
                tv_cell_issuer.setTextColor(colGray);
                tv_cell_issuergender.setTextColor(colGray);
                tv_cell_append.setTextColor(colGray);
                tv_cell_people.setTextColor(colGray);
                fl_cellcontents.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_orderlist_done_bg));
                tv_cell_duetime.setTextColor(Color.BLACK);
                break;
            case NoShow:
                tv_cell_issuer.setTextColor(colRed);
                tv_cell_issuergender.setTextColor(colRed);
                tv_cell_append.setTextColor(colRed);
                tv_cell_issuercontact.setTextColor(colRed);
                tv_cell_seat.setTextColor(colRed);
                tv_cell_people.setTextColor(colRed);
                fl_cellcontents.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_orderlist_done_bg));
                tv_cell_duetime.setTextColor(colRed);
                break;
            default:
                tv_cell_issuer.setTextColor(Color.BLACK);
                tv_cell_issuergender.setTextColor(Color.BLACK);
                tv_cell_append.setTextColor(Color.BLACK);
                tv_cell_duetime.setTextColor(Color.BLACK);
                tv_cell_people.setTextColor(colGray);
                fl_cellcontents.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                // Guests without a server account whose iNotMe is positive get a main-color
                // contact background with white text; the caller clears that background each
                // refresh.
                if (order.mReceiver.iServerDbId< 0 && order.iNotMe > 0) {
                    tv_cell_issuercontact.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                    tv_cell_issuercontact.setTextColor(ContextCompat.getColor(context, R.color.white));
                }

                //依時間決定顏色，未入座且未排桌的訂單才變更訂位資訊顏色
                if (iRunMinute > 0) {            //已超過訂位時間
                    if (order.ilhmTables.size() == 0 && (order.orderState == OrderState.Reserved)) {
                        tv_cell_seat.setTextColor(colOvertimeText);
                    }
                    tv_cell_duetime.setTextColor(colOvertimeText);
                } else if (iRunMinute > -15)   {   //即將到訂位時間
                    if (order.ilhmTables.size() == 0 && (order.orderState == OrderState.Reserved)) {
                        tv_cell_duetime.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
                        tv_cell_seat.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
                    }
                }

                // Standby orders in the sort range use the overtime color, overriding the
                // time-based colors above.
                if (order.iStandbySort > -1 && order.iStandbySort < StoreAppConfig.I_STANDBYORDER_SORT) {
                    tv_cell_duetime.setTextColor(colOvertimeText);
                    tv_cell_seat.setTextColor(colOvertimeText);
                }
                break;
        }


        // Light gray by default; standby orders turn black once confirmed, otherwise the main
        // color after more than one warning, or the warning color within 15 minutes of due time.
        tv_cell_standbyid.setTextColor(ContextCompat.getColor(context, R.color.light_gray));  //預設
        if (order.eOrderFrom == EnumOrderFrom.Standby)
        {
            if (order.cLastConfirmDate != null)   //有確認時間以這個為準, 染成黑色
            {
                tv_cell_standbyid.setTextColor(Color.BLACK);
            }
            //未確認過則依警告次數及時間染色
            else {
                if (order.iWarnSentCount > 1)
                    tv_cell_standbyid.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                else if (iRunMinute > -15)   {
                    tv_cell_standbyid.setTextColor(ContextCompat.getColor(context, R.color.sm_warning));
                }
            }
        }

        //開始訂位單重疊計算
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "run SeatOverlapJudgementRunnable. orderid=" + order.orderId + ", duetime=" + StoreAppUtils.getISOUTCString(order.cDueDate));
        }
        // Overlap is checked only for Requested orders or orders with tables; other rows clear the
        // seat background that an earlier overlap result for a previous order may have left.
        if (order.orderState == OrderState.Requested || order.ilhmTables.size() > 0) {
            executor.execute(new SeatOverlapJudgementRunnable(context, order, hsExcludeOrderIds, this));
        } else {
            tv_cell_seat.setBackground(null);       //清除重用時留下的舊背景
        }
    }

    /**
     * Shows up to two colored dots for the order's buffer: 5, 10 and 15 draw one dot, 20 and 25
     * draw two, and any other value draws a single ring.
     */
    public void RefreshBufferTimeIndicator(Context context) {
        // With the flag off both dots are cleared, so a reused row shows no dots from its previous
        // order.
        if (!bShowBufferTimeIndicator) {
            iv_cell_buffertime0.setImageDrawable(null);
            iv_cell_buffertime1.setImageDrawable(null);
            return;
        }

        switch (order.iBufferTime) {
            case 5:
                iv_cell_buffertime0.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_maincolor3), 10));
                iv_cell_buffertime1.setImageDrawable(null);
                break;
            case 10:
                iv_cell_buffertime0.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));
                iv_cell_buffertime1.setImageDrawable(null);
                break;
            case 15:
                iv_cell_buffertime0.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_bean), 10));
                break;
            case 20:
                iv_cell_buffertime0.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));
                iv_cell_buffertime1.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));
                break;
            case 25:
                iv_cell_buffertime0.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_bean), 10));
                iv_cell_buffertime1.setImageDrawable(AmstUtils.getCircleDrawable(context, ContextCompat.getColor(context, R.color.sm_main_brown), 10));
                break;
            default:
                iv_cell_buffertime0.setImageDrawable(AmstUtils.getCircleDrawable(context, 0, 10, ContextCompat.getColor(context, R.color.sm_maincolor), 2));
                iv_cell_buffertime1.setImageDrawable(null);
                break;
        }
    }

    /**
     * Lets image-loading code reach the profile picture view through IimageCellHolder.
     */
    @Override
    /**
     * Get instance of ImageView
     * @return ImageView object
     */
    public ImageView getImageView() {
        return iv_cell_profilepic;
    }


    /**
     * Runs on the main thread; codes 1 and 2 hide the left or right overlap marker, 3 and 4 show
     * them, 5 to 8 set the seat label's colors and background, and any other code hides both
     * markers and clears the seat background.
     */
    @Override
    public void handleMessage(Message inputMessage)
    {
        super.handleMessage(inputMessage);
        // Messages arriving after the activity is finishing or destroyed are dropped without
        // touching its views.
        if (!context.isFinishing() && !context.isDestroyed()) {
            switch (inputMessage.what) {
                case 1:
                    //隱藏左側重疊圖示
                    iv_cell_leftoverlap.setVisibility(View.GONE);
                    break;
                case 2:
                    //隱藏右側重疊圖示
                    iv_cell_rightoverlap.setVisibility(View.GONE);
                    break;
                case 3:
                    //將重疊圖示顯示
                    iv_cell_leftoverlap.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    //將重疊圖示顯示
                    iv_cell_rightoverlap.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    tv_cell_seat.setTextColor(colOvertimeText);
                    tv_cell_seat.setBackground(null);
                    break;
                case 6:
                    tv_cell_seat.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tv_cell_seat.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_bean));
                    break;
                case 7:
                    tv_cell_seat.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tv_cell_seat.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                    break;
                case 8:
                    tv_cell_seat.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tv_cell_seat.setBackground(ContextCompat.getDrawable(context, R.drawable.arc_btn_bean));
                    break;
                default:
                    tv_cell_seat.setBackground(null);
                    iv_cell_leftoverlap.setVisibility(View.GONE);
                    iv_cell_rightoverlap.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
