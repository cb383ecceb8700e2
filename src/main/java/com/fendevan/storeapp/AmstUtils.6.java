package com.fendevan.storeapp;
import android.content.Context;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AmstUtils {
    private static final String TAG;

    private static TextToSpeech textToSpeech = null;


    private static class AmstTextToSpeechOnInitListener implements TextToSpeech.OnInitListener {

        String speechText;

        public AmstTextToSpeechOnInitListener(String txt) {
            speechText = txt;
        }

        @Override
        public void onInit(int status) {
            // This relies on the static field having been assigned by the constructor before the
            // callback runs. On ERROR, nothing is spoken and the language and rate are not set.
            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(Locale.TRADITIONAL_CHINESE);
                // A rate of 1.5 is half again as fast as the normal rate of 1.0.
                textToSpeech.setSpeechRate(1.5f);
                textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        }
    }

    /**
     * Only the order origin chooses the base text. Unrecognised origins use the walk-in text.
     */
    public static String getNameUnknownStringWithTableOrWaitingId(Context context, StoreAppOrder order) {
        SpannableStringBuilder nameText = new SpannableStringBuilder();
        switch (order.eOrderFrom) {
            case StoreSelf:
                nameText.append(context.getString(R.string.storeselfnameunknown));
                break;
            case Web:
                nameText.append(context.getString(R.string.webnameunknown));
                break;
            case Standby:
                nameText.append(context.getString(R.string.standbynameunknown));
                break;
            default:
                nameText.append(context.getString(R.string.walkinnameunknown));
        }


        // The table name is appended only for walk-in orders that have a non-empty first table.
        // Standby orders get the waiting id instead. Other origins get no suffix.
        if (order.eOrderFrom == EnumOrderFrom.Walkin && order.getFirstTableName().length() > 0) {
            nameText.append(" : " + order.getFirstTableName());
        }
        else
        {
            if (order.eOrderFrom == EnumOrderFrom.Standby)
                nameText.append(" # " +order.strWaitId);
        }

        return nameText.toString();
    }

    public static String getOrderMainContactNameAndTitleWithTableOrWaitingId(Context context, StoreAppOrder order)
    {
        StringBuilder nameText = new StringBuilder();
        nameText.append(getOrderMainContactNameAndTitle(context, order));
        // The suffix rules match the ones used for unknown names, so both labels read the same
        // way.
        if (order.eOrderFrom == EnumOrderFrom.Walkin && order.getFirstTableName().length() > 0)
            nameText.append(" : " + order.getFirstTableName());
        else {
            if (order.eOrderFrom == EnumOrderFrom.Standby)
                nameText.append(" # " +order.strWaitId);
        }
        return nameText.toString();
    }

    public static String getOrderMainContactNameAndTitle(Context context, StoreAppOrder order) {
        StoreAppGeneralUserInfo orderFromId = order.getMainContact();
        StringBuilder nameText = new StringBuilder();
        // An empty contact name falls back to the unknown-name text for the order's origin.
        if (orderFromId.strName.length() > 0) {
            nameText.append(orderFromId.strName);
        } else {
            nameText.append(AmstUtils.getNameUnknownString(context, order.eOrderFrom));
        }
        String title = orderFromId.getGenderProcessedTitle(context);
        // The separating space is added only when a title exists, so there is no trailing space.
        if (title.length() > 0) {
            nameText.append(" ");
        }
        nameText.append(title);
        return nameText.toString();
    }

    public static void setTextViewWithDepositStatus(Context context, TextView textView, StoreAppOrder orderFromId ){
        boolean isOverduedDeadline = false;
        Calendar depositDeadline = StoreAppUtils.getSIPServerCorrectedNow();
        int dip4 = dipToPixels(context, 4.0f);
        // The None state hides the view. All other states set colors and text in two passes, first
        // the style and then the label.
        if(orderFromId.depositState != PaymentState.None)
        {
            textView.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:{
                    textView.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                    textView.setBackground( getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.sm_orange)));
                    StoreAppTransaction requestTransation = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
                    if(requestTransation != null)
                    {
                        PayRule payRule = orderFromId.getDepositInfo();
                        if(payRule != null)
                        {
                            // The deadline counts as overdue only when a request transaction and a
                            // pay rule exist, and the deadline lies strictly before the
                            // server-corrected current time.
                            if(payRule.cDeadline != null && payRule.cDeadline.before(depositDeadline))
                            {
                                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                textView.setBackground( getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.sm_orange)));
                                isOverduedDeadline = true;
                            }
                        }
                    }
                }
                    break;

                case Paid:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( getRoundRectDrawable(2, dip4,ContextCompat.getColor(context, R.color.sm_maincolor),  ContextCompat.getColor(context, R.color.sm_maincolor)));
                    break;

                case Refunding:
                case Confirmed:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    textView.setBackground( getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.gray)));
                    break;

                case RefoundConfirmed:
                case Refunded:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.gray)));
                    break;
            }
            // This label pass is separate from the styling above. It relies on isOverduedDeadline,
            // which the first pass sets only for Unpaid and Canceled.
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:
                case Paid:
                case Confirmed:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("deposit", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        // intValue truncates any fraction of the amount.
                        int depositAmount = transationDone.dAmount.intValue();
                        PaymentState statusText = orderFromId.depositState;
                        // A confirmation by the destination forces the label to Confirmed. Without
                        // one, an Unpaid order that already has a completed deposit is shown as
                        // Paid. Other states keep their own label.
                        if(transationDone.iDestinationConfirm == 1)
                        {
                            depositAmount = transationDone.dDestinationConfirmAmount.intValue();
                            statusText = PaymentState.Confirmed;
                        }else {
                            if (orderFromId.depositState == PaymentState.Unpaid)
                                statusText = PaymentState.Paid;
                        }

                        stringBuilder.append(statusText.getLocalizedString(context));
                    }
                    else {
                        StoreAppTransaction transationRequest = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
                        if (transationRequest != null) {
                            int depositAmount = transationRequest.dAmount.intValue();
                            // The overdue label replaces the state text only for Unpaid. A
                            // Canceled order past its deadline still shows its own state text.
                            if(orderFromId.depositState == PaymentState.Unpaid && isOverduedDeadline)
                            {
                                stringBuilder.append(context.getString(R.string.smbpf_child_overdeadline));
                            }else {
                                stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                            }
                        }
                    }
                }
                    break;

                case Refunding:
                {
                    StoreAppTransaction transationRequest = orderFromId.getTransaction("refund", EnumTransactionType.REQUEST);
                    stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                }
                break;

                case RefoundConfirmed:
                case Refunded:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("refund", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        int depositAmount = transationDone.dAmount.intValue();
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                    }
                    else {
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                    }
                }
                    break;

                default:
                    break;
            }
            textView.setText(stringBuilder.toString());

        }else {
            textView.setVisibility(View.GONE);
        }

        // This runs after the state handling and overrides it. A request deposit with an amount
        // above 0 makes the view visible even when depositState is None. A request deposit of 0 or
        // less hides the view.
        StoreAppTransaction transationRequest = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
        if(transationRequest != null )
            textView.setVisibility(transationRequest.dAmount.intValue() > 0 ? View.VISIBLE : View.GONE);
    }

    public static void setTextViewWithDepositAmount(Context context, TextView textView, StoreAppOrder orderFromId ){
        boolean isOverduedDeadline = false;
        StoreAppUtils.getSIPServerCorrectedNow();
        int dip4 = dipToPixels(context, 4.0f);
        NumberFormat frmat = NumberFormat.getInstance(Locale.getDefault());
        // The overdue check here comes from the order itself rather than from the pay rule
        // deadline.
        if(orderFromId.isOverPaymentDeadLine())
            isOverduedDeadline = true;

        if(orderFromId.depositState != PaymentState.None)
        {
            textView.setVisibility(View.VISIBLE);
            StringBuilder stringBuilder = new StringBuilder();
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:{
                    textView.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.sm_orange)));
                    if(isOverduedDeadline)
                    {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                        textView.setBackground(AmstUtils.getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.sm_orange)));
                    }
                }
                break;

                case Paid:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(2, dip4,ContextCompat.getColor(context, R.color.sm_maincolor),  ContextCompat.getColor(context, R.color.sm_maincolor)));
                    break;

                case Refunding:
                case Confirmed:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(2, dip4, ContextCompat.getColor(context, R.color.white),  ContextCompat.getColor(context, R.color.gray)));
                    break;

                case RefoundConfirmed:
                case Refunded:
                    textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    textView.setBackground( AmstUtils.getRoundRectDrawable(dip4, ContextCompat.getColor(context, R.color.gray)));
                    break;
            }
            switch (orderFromId.depositState)
            {
                case Unpaid:
                case Canceled:
                case Paid:
                case Confirmed:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("deposit", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        int depositAmount = transationDone.dAmount.intValue();
                        PaymentState statusText = orderFromId.depositState;
                        if(transationDone.iDestinationConfirm == 1)
                        {
                            depositAmount = transationDone.dDestinationConfirmAmount.intValue();
                            statusText = PaymentState.Confirmed;
                        }else {
                            if (orderFromId.depositState == PaymentState.Unpaid)
                                statusText = PaymentState.Paid;
                        }

                        // This uses the default locale's number format, so an amount like 1234
                        // appears with grouping, for example "1,234" in an English locale.
                        stringBuilder.append( frmat.format(depositAmount));
                    }
                    else {
                        StoreAppTransaction transationRequest = orderFromId.getTransaction("deposit", EnumTransactionType.REQUEST);
                        if (transationRequest != null) {
                            int depositAmount = transationRequest.dAmount.intValue();
                            stringBuilder.append( frmat.format(depositAmount));

                        }else
                            stringBuilder.append( context.getString(R.string.smbpf_child_setit));
                    }
                }
                break;

                case Refunding:
                {
                    StoreAppTransaction transationRequest = orderFromId.getTransaction("refund", EnumTransactionType.REQUEST);
                    // When a refund request exists, its amount is shown. Otherwise the state name
                    // is shown.
                    if(transationRequest !=  null)
                        stringBuilder.append(frmat.format(transationRequest.dAmount.intValue()));
                    else
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                }
                break;

                case RefoundConfirmed:
                case Refunded:
                {
                    StoreAppTransaction transationDone = orderFromId.getTransaction("refund", EnumTransactionType.DONE);
                    if(transationDone != null)
                    {
                        int depositAmount = transationDone.dAmount.intValue();
                        stringBuilder.append(frmat.format(depositAmount));
                    }
                    else {
                        stringBuilder.append(orderFromId.depositState.getLocalizedString(context));
                    }
                }
                break;

                default:
                    break;
            }
            textView.setText(stringBuilder.toString());

        }else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The engine is shared and created once. Only the first text is spoken, through the init
     * listener. Later calls speak directly, even if initialisation has not finished or has failed,
     * and QUEUE_FLUSH drops anything still queued.
     */
    public static void SendTextSpeech(Context context, String textSpeech) {

        if (textToSpeech == null)
            textToSpeech = new TextToSpeech(context, new AmstTextToSpeechOnInitListener(textSpeech));
        else
            textToSpeech.speak(textSpeech, TextToSpeech.QUEUE_FLUSH, null, null);

    }

    public static ArrayList<BkTimeVsPreservedSeats>  calcBkTimeVsPreservedSeats(Context context, StoreAppCustomInfo storeAppCustomInfo, Calendar dtStartDate)
    {
        ArrayList<BkTimeVsPreservedSeats> bkTimeVsPreservedSeatsArrayList = new ArrayList<BkTimeVsPreservedSeats>();
        ArrayList<BkTimeVsPreservedSeats> orderArrayList = new ArrayList<>();
        // The query range comes from the workday filter for the start date. The end of this range
        // is changed in place below.
        StartEndDateTime startEndDateTime = storeAppCustomInfo.workdayFilter.getOrderQueryDuration(dtStartDate);


        //get all preservedSeats with dueDate

        TimeZone timeZone = storeAppCustomInfo.timeZone;
        //measurement slots time

        int measurmentSlots = 4;
        // Pushes the end hour to the last hour of its 4-hour block. For example, end hour 13 gives
        // 13 % 4 = 1, so 4 - (1 + 1) = 2 hours are added and the end becomes 15. End hour 12 gets
        // 3 added, also reaching 15. End hour 15 gets 0 added. Minutes are left unchanged.
        int indexRemainOfMissetTimeSlot = (startEndDateTime.dtEndDateTime.get(Calendar.HOUR_OF_DAY)) % measurmentSlots;
        int fillRemainOfMissetTimeSlot = (4 - (indexRemainOfMissetTimeSlot + 1)  ) ;
        startEndDateTime.dtEndDateTime.add(Calendar.HOUR_OF_DAY, fillRemainOfMissetTimeSlot);

        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "getOrderQueryDuration, start= " +
                            StoreAppUtils.getDateTimeStringDash(startEndDateTime.dtStartDateTime) +
                            ", timezone=" + startEndDateTime.dtStartDateTime.getTimeZone().getDisplayName() +
                            ", end= " +
                            StoreAppUtils.getDateTimeStringDash(startEndDateTime.dtEndDateTime) +
                            ", timezone=" + startEndDateTime.dtEndDateTime.getTimeZone().getDisplayName()
            );
        }

        StoreAppUtils.getSIPServerCorrectedNow(timeZone);

        // The query returns orders sorted by due date in ascending order. The slot loop below
        // scans every order for each slot, so it does not depend on this order.
        Cursor orderCursor = StoreAppDBUtils.queryBookingOrderCursor(startEndDateTime.dtStartDateTime, startEndDateTime.dtEndDateTime, storeAppCustomInfo.getStoreId(), true, true, true, null, StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC");
        if (orderCursor != null) {
            if (orderCursor.moveToFirst()) {
                while (!orderCursor.isAfterLast()) {
                    BkTimeVsPreservedSeats orderState = new BkTimeVsPreservedSeats();
                    orderState.strOrderId = orderCursor.getString(StoreAppOrderTable.eColumns.ORDERID.ordinal());
                    orderState.dueTime = StoreAppUtils.getCalendarFromStr(orderCursor.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal()), timeZone);
                    orderState.iTotalPeople = orderCursor.getInt(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.ordinal());
                    orderState.iBookingLotTime = orderCursor.getInt(StoreAppOrderTable.eColumns.I_BOOKINGLOTTIME.ordinal());
                    StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, orderCursor);
                    order.setTimeZone(timeZone);
                    orderState.iPreservedSeats = order.getTotalUsedSeats();

                    //standby orders count only once accepted
                    if(order.eOrderFrom != EnumOrderFrom.Standby || order.orderState == OrderState.Accepted  )
                        orderArrayList.add(orderState);
                    if(BuildConfigWrapper.inDebug()){
                        Log.d(TAG, "order_id=" + order.orderId + ", iPreservedSeats=" +  orderState.iPreservedSeats + ", duetime=" + StoreAppUtils.getDateTimeStringDash(orderState.dueTime) + ", name=" + order.mReceiver.strName);
                    }
                    orderCursor.moveToNext();
                }
            }
            // The cursor is closed after iterating, including when moveToFirst finds no rows.
            orderCursor.close();

        }

        Calendar startQueryDate = (Calendar)startEndDateTime.dtStartDateTime.clone();

        // Moves the start hour down to the first hour of its 4-hour block, so slots line up with
        // the end rounding. For example, a start at 10:xx becomes 08:00:00.000 once minutes,
        // seconds and milliseconds are cleared below.
        int indexMissetTimeSlot = (startEndDateTime.dtStartDateTime.get(Calendar.HOUR_OF_DAY)) % measurmentSlots;
        startQueryDate.set(Calendar.HOUR_OF_DAY, startQueryDate.get(Calendar.HOUR_OF_DAY) - indexMissetTimeSlot);

        startQueryDate.set(Calendar.MINUTE, startQueryDate.getActualMinimum(Calendar.MINUTE));
        startQueryDate.set(Calendar.SECOND, startQueryDate.getActualMinimum(Calendar.SECOND));
        startQueryDate.set(Calendar.MILLISECOND, startQueryDate.getActualMinimum(Calendar.MILLISECOND));

        // Calendar recomputes its fields lazily after set(); this call forces the pending field
        // changes to resolve before the value is cloned or compared.
        startQueryDate.getTimeInMillis();

        int maxSlotSeats = storeAppCustomInfo.mSeatManagement.getSeatsTotal();
        // The store default booking lot is taken for the first slot's time only, and it is reused
        // for the whole range.
        int orderTimeTaking = storeAppCustomInfo.getStoreDefaultBookingLotTime(startQueryDate);
        ArrayList<Calendar> beforeCalArrayList = new ArrayList<>();
        while(startQueryDate.before(startEndDateTime.dtEndDateTime))
        {
            int maxCanWebOrder = 0;
            // Slots outside opening hours keep a web-order limit of 0.
            StoreOpenHours openhour = storeAppCustomInfo.workdayFilter.DateTimeJudge(startQueryDate);
            storeAppCustomInfo.appWorkdayFilter.DateTimeJudge(startQueryDate);
            if( openhour != null)
                maxCanWebOrder = openhour.getMaxPeopleByDateTime(startQueryDate);

            BkTimeVsPreservedSeats cPreservedSeat = new BkTimeVsPreservedSeats();
            cPreservedSeat.iMaxWebOrder = maxCanWebOrder;
            Calendar endSlot = (Calendar)startQueryDate.clone();

            // Each slot covers 5 minutes with an inclusive end. A slot starting at 08:00:00 ends
            // at 08:04:59.
            endSlot.add(Calendar.MINUTE, 5);
            endSlot.add(Calendar.SECOND, -1);

            Calendar calendarSlot = (Calendar) startQueryDate.clone();

            calendarSlot.add(Calendar.MINUTE, orderTimeTaking);

            for(BkTimeVsPreservedSeats order : orderArrayList)
            {
                Calendar calTocompare = (Calendar) order.dueTime.clone();
                Calendar calTocompareBookingLot = (Calendar)order.dueTime.clone();
                // A booking lot of 0 falls back to the store default, which is read once for the
                // first slot. A negative lot, or a non-positive default, counts as 1 minute, so
                // every order covers at least one instant.
                if(order.iBookingLotTime == 0)
                {
                    if( orderTimeTaking > 0)
                        calTocompareBookingLot.add(Calendar.MINUTE, orderTimeTaking);
                    else
                        calTocompareBookingLot.add(Calendar.MINUTE, 1);
                }
                else
                {
                    if( order.iBookingLotTime > 0)
                        calTocompareBookingLot.add(Calendar.MINUTE, order.iBookingLotTime);
                    else
                        calTocompareBookingLot.add(Calendar.MINUTE, 1);
                }

                // Subtracting one second makes the order's end inclusive. An order at 08:00 with a
                // 90-minute lot covers 08:00:00 to 09:29:59, so it does not spill into the slot
                // that starts at 09:30.
                calTocompareBookingLot.add(Calendar.SECOND, -1);
                // These two values together are an overlap test. The slot counts the order when
                // the slot start is not after the order end and the slot end is not before the
                // order due time.
                int startTime = startQueryDate.compareTo(calTocompareBookingLot);
                int endTime = endSlot.compareTo(calTocompare);

                //the 5-minute slot overlaps the order's booking period
                if(startTime <= 0 && endTime >= 0)
                {
                    cPreservedSeat.iPreservedSeats += order.iPreservedSeats;
                    ++cPreservedSeat.iTotalOrder;
                }

            }
            // A slot is marked as overbooked only when its seats are strictly greater than the
            // total seats. A slot exactly at capacity keeps its default status.
            if(cPreservedSeat.iPreservedSeats > maxSlotSeats)
                cPreservedSeat.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING;
            // This stores a clone because startQueryDate keeps advancing. Storing the same
            // instance would make every slot share the last time.
            cPreservedSeat.dueTime = (Calendar)startQueryDate.clone();
            beforeCalArrayList.add(cPreservedSeat.dueTime);
            bkTimeVsPreservedSeatsArrayList.add(cPreservedSeat);
            startQueryDate.add(Calendar.MINUTE, 5);

        }

        return bkTimeVsPreservedSeatsArrayList;

    }
}
