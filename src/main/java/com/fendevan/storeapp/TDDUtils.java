/*
 * Builds and stores batches of made-up bookings for trying the app out. Each public method first
 * takes the order the shared StoreAppOrderProcessEngine holds. For every booking it calls
 * newTestOrder, which has the engine build a fresh order and fills in the guest, time and party
 * size, and then writes that order with insertOrderDB. restoreEngineOrder runs last and hands the
 * first order back to the engine. Due times come from getDueDate, which starts from the
 * server-corrected clock in the store's time zone.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * 測試資料產生 (home page title tapped ten times on a test store, run in InsertTddDataAsyncTask
 * on the TaskRunner worker thread). Orders are built the way a new booking is
 * (StoreAppOrderProcessEngine.initialOrder) and written with StoreAppDBUtils.insertOrderDB; those
 * marked ISSUEDBYME are queued for the SIP orderproxy as well.
 * Test orders are store-entered and send no SMS, e-mail or FB notice to the made-up numbers.
 */
public class TDDUtils {
    /**
     * Tag for the debug-only log lines written when a batch is finished.
     */
    private static final String TAG = "TDDUtils";

    /**
     * One ordinary business day of store id 4: {hour, minute, party size}.
     */
    private static final int[][] REALLIFE1_BOOKINGS = {
            {11, 30, 2}, {11, 30, 4}, {12, 0, 6}, {12, 0, 2}, {12, 30, 3}, {13, 0, 8},
            {17, 30, 2}, {18, 0, 4}, {18, 0, 5}, {18, 30, 2}, {18, 30, 10}, {19, 0, 4},
            {19, 30, 3}, {20, 0, 2}
    };

    /**
     * Inserts the bookings of REALLIFE1_BOOKINGS on the day iDayOffset days from today (0 = today,
     * 1 = tomorrow) in the store's time zone. With bSendToServer the orders are queued for the SIP
     * server like any order made on this device; otherwise they stay in the local database only.
     */
    public static void setMerchantId4RealLife1TestOrder(Activity context, StoreAppCustomInfo customInfo, int iDayOffset, boolean bSendToServer) {
        // The engine is the shared singleton, so the loop below reuses it and replaces the order
        // it holds.
        StoreAppOrderProcessEngine engine = StoreAppOrderProcessEngine.GetInstance(context);
        // Taken before the loop because newTestOrder has initialOrder build a new order each time;
        // restoreEngineOrder puts this one back afterwards.
        StoreAppOrder engineOrder = engine.getOrder();
        for (int i = 0; i < REALLIFE1_BOOKINGS.length; i++) {
            // With iDayOffset 1, row 0 ({11, 30, 2}) gets a due time of tomorrow at 11:30:00.000
            // in the store's time zone.
            Calendar cDue = getDueDate(customInfo, iDayOffset, REALLIFE1_BOOKINGS[i][0], REALLIFE1_BOOKINGS[i][1]);
            // The phone number is fixed per day and row, so a second run updates the same guests'
            // history instead of inventing new guests.
            String strPhone = String.format(Locale.US, "0900%06d", iDayOffset * 100 + i);
            // Row 3 on day offset 1 gets phone 0900000103 (1 * 100 + 3), name 測試4 and, because 3
            // is odd, EnumGender.Female. Even rows are Male.
            StoreAppOrder order = newTestOrder(context, engine, customInfo, cDue, REALLIFE1_BOOKINGS[i][2],
                    "測試" + (i + 1), (i % 2 == 0) ? EnumGender.Male : EnumGender.Female, strPhone, bSendToServer);
            // Each order is written before the next newTestOrder call, because that call makes the
            // engine build a new order.
            StoreAppDBUtils.insertOrderDB(context, order);
        }
        // Runs only after every insert, so the engine's original order is not lost while the batch
        // is built.
        restoreEngineOrder(engine, engineOrder);
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "setMerchantId4RealLife1TestOrder done. dayoffset=" + iDayOffset + ", send=" + bSendToServer);
    }

    /**
     * Inserts 100 bookings spread over iDays days from today (at least one day), at random quarter
     * hours between 11:00 and 20:45 with 1 to 8 guests. They are queued for the SIP server; the
     * caller starts the sending with StoreAppSipWorker.SendUnsentOrder().
     */
    public static void insert100TestOrder(Activity context, StoreAppCustomInfo customInfo, int iDays) {
        // Zero or a negative count becomes one day, which also keeps the `i % iDays` below from
        // dividing by zero.
        if (iDays < 1) iDays = 1;
        // Not seeded, so times and party sizes differ on every run.
        Random random = new Random();
        StoreAppOrderProcessEngine engine = StoreAppOrderProcessEngine.GetInstance(context);
        StoreAppOrder engineOrder = engine.getOrder();
        for (int i = 0; i < 100; i++) {
            // Orders go round-robin over the days. With iDays 3, orders 0, 3, 6 and so on fall on
            // today and 1, 4, 7 on tomorrow. Hours run from 11 to 20 and minutes are 0, 15, 30 or
            // 45, so the latest slot is 20:45.
            Calendar cDue = getDueDate(customInfo, i % iDays, 11 + random.nextInt(10), random.nextInt(4) * 15);
            // The phones run from 0911000000 to 0911000099 and depend only on i, so every run
            // reuses the same 100 numbers.
            String strPhone = String.format(Locale.US, "0911%06d", i);
            // Party sizes run from 1 to 8, and names from 測試001 to 測試100, zero-padded to three
            // digits.
            StoreAppOrder order = newTestOrder(context, engine, customInfo, cDue, 1 + random.nextInt(8),
                    "測試" + String.format(Locale.US, "%03d", i + 1), (i % 2 == 0) ? EnumGender.Male : EnumGender.Female, strPhone, true);
            // These orders are always built with bSendToServer true, so every one is marked for
            // the server.
            StoreAppDBUtils.insertOrderDB(context, order);
        }
        restoreEngineOrder(engine, engineOrder);
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "insert100TestOrder done. days=" + iDays);
    }

    /**
     * Starts from the server-corrected now in the store's time zone and only then moves the day
     * and sets the time. Adding days rolls the month and year, so Jan 31 plus 1 gives Feb 1.
     */
    private static Calendar getDueDate(StoreAppCustomInfo customInfo, int iDayOffset, int iHour, int iMinute) {
        Calendar cDue = StoreAppUtils.getSIPServerCorrectedNow(customInfo.timeZone);
        cDue.add(Calendar.DAY_OF_MONTH, iDayOffset);
        cDue.set(Calendar.HOUR_OF_DAY, iHour);
        cDue.set(Calendar.MINUTE, iMinute);
        // Seconds and milliseconds are zeroed, so two bookings in the same slot get exactly the
        // same due time.
        cDue.set(Calendar.SECOND, 0);
        cDue.set(Calendar.MILLISECOND, 0);
        return cDue;
    }

    /**
     * A new reserved, store-entered booking, built by the order engine as for the booking
     * screens and then given the test guest, time and party size.
     */
    private static StoreAppOrder newTestOrder(Activity context, StoreAppOrderProcessEngine engine, StoreAppCustomInfo customInfo,
                                              Calendar cDue, int iPeople, String strName, EnumGender eGender, String strPhone, boolean bSendToServer) {
        // Order ids carry the time to the millisecond; the pause keeps ids made in this loop apart.
        try {
            // Two milliseconds is enough for the next order's id to differ.
            Thread.sleep(2);
        } catch (InterruptedException e) {
        }
        // Builds the new order inside the engine. getOrder on the next line returns that order,
        // which the following lines then change.
        engine.initialOrder(customInfo);
        StoreAppOrder order = engine.getOrder();
        order.eOrderFrom = EnumOrderFrom.StoreSelf;
        order.eSmsNoti = EnumYesNo.NO;
        order.eEmailNoti = EnumYesNo.NO;
        order.eFBMsgNoti = EnumYesNo.NO;
        order.cDueDate = cDue;
        order.iTotalPeople = iPeople;
        // The lot length and buffer are looked up for cDue, so the store defaults that apply at
        // that time are used.
        order.iBookingLotTime = customInfo.getStoreDefaultBookingLotTime(cDue);
        order.iBufferTime = customInfo.getStoreDefaultBufferTime(cDue);
        order.mReceiver.strName = strName;
        order.mReceiver.eGender = eGender;
        // The made-up phone is stored as the guest's ORDER_PHONE contact.
        order.mReceiver.setContactMethod(EnumContactMethod.ORDER_PHONE, strPhone);
        // ISSUEDBYME queues the order for orderproxy; APPLOGIN stores it as synced data, with no
        // queue entry and no new-order notification.
        order.eSyncType = bSendToServer ? StoreAppOrder.EnumOrderSyncType.ISSUEDBYME : StoreAppOrder.EnumOrderSyncType.APPLOGIN;
        return order;
    }

    /**
     * Puts back the order the engine held before the test orders were built.
     */
    private static void restoreEngineOrder(StoreAppOrderProcessEngine engine, StoreAppOrder engineOrder) {
        // When the engine held no order before, the String overload of setOrder is called with an
        // empty string rather than passing null.
        if (engineOrder != null) {
            engine.setOrder(engineOrder);
        } else {
            engine.setOrder("");
        }
    }
}
