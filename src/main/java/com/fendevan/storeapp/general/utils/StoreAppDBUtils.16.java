package com.fendevan.storeapp.general.utils;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.CalendarEvent;
import com.fendevan.storeapp.general.R;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.tables.CalendarViewEventTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppSipQueueTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.modal.NotificationCallback;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class StoreAppDBUtils {

    private static NotificationCallback notificationCallback;

    private static final String TAG;

    public static ArrayList<CalendarEvent> queryCalendarEvents(Calendar cEvtBegin, StoreAppCustomInfo mCustomInfo) {
        ArrayList<CalendarEvent> arlEvent = new ArrayList<CalendarEvent>();
        CalendarEvent event = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arSelectionArgs = new ArrayList<String>();
        Cursor cursor;
        Calendar cStartDate;
        Calendar cEndDate;
        // The store's open duration for that day bounds the query. When there is none, the window
        // falls back to the whole calendar day of cEvtBegin, from 00:00:00.000 to 23:59:59.999.
        StartEndDateTime seDT = mCustomInfo.workdayFilter.getOpenDuration(cEvtBegin);
        if (seDT != null) {
            cStartDate = seDT.dtStartDateTime;
            cEndDate = seDT.dtEndDateTime;
        } else {
            // The clone keeps the caller's Calendar unchanged, since set() would otherwise alter
            // it.
            cStartDate = (Calendar) cEvtBegin.clone();
            cStartDate.set(Calendar.HOUR_OF_DAY, cStartDate.getActualMinimum(Calendar.HOUR_OF_DAY));
            cStartDate.set(Calendar.MINUTE, cStartDate.getActualMinimum(Calendar.MINUTE));
            cStartDate.set(Calendar.SECOND, cStartDate.getActualMinimum(Calendar.SECOND));
            cStartDate.set(Calendar.MILLISECOND, cStartDate.getActualMinimum(Calendar.MILLISECOND));
            // forces the calendar fields to be recomputed
            cStartDate.getTimeInMillis();
            cEndDate = (Calendar) cEvtBegin.clone();
            cEndDate.set(Calendar.HOUR_OF_DAY, cEndDate.getActualMaximum(Calendar.HOUR_OF_DAY));
            cEndDate.set(Calendar.MINUTE, cEndDate.getActualMaximum(Calendar.MINUTE));
            cEndDate.set(Calendar.SECOND, cEndDate.getActualMaximum(Calendar.SECOND));
            cEndDate.set(Calendar.MILLISECOND, cEndDate.getActualMaximum(Calendar.MILLISECOND));
            // As for the start date, this forces the calendar fields to be recomputed after the
            // set() calls.
            cEndDate.getTimeInMillis();
        }

        sbWhere.setLength(0);
        arSelectionArgs.clear();
        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }

        // Only events lying wholly inside the window match: an event that starts before cStartDate
        // or ends after cEndDate is left out, even if it overlaps the window.
        sbWhere.append(CalendarViewEventTable.eColumns.C_STARTDATE.name()).append(" >= ? ");
        arSelectionArgs.add(StoreAppUtils.getISOUTCString(cStartDate));

        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }
        sbWhere.append(CalendarViewEventTable.eColumns.C_ENDDATE.name()).append(" <= ? ");
        arSelectionArgs.add(StoreAppUtils.getISOUTCString(cEndDate));


        // Rows are read by enum ordinal, so this relies on a null projection returning the columns
        // in the same order as CalendarViewEventTable.eColumns.
        cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri("calendarviewevents"), null, sbWhere.toString(), arSelectionArgs.toArray(new String[1]),
                CalendarViewEventTable.eColumns.C_STARTDATE.name());
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                event = new CalendarEvent();
                event._id = cursor.getInt(CalendarViewEventTable.eColumns._id.ordinal());
                event.strTitle = cursor.getString(CalendarViewEventTable.eColumns.STR_EVENT.ordinal());
                event.cStartDate = StoreAppUtils.getCalendarFromStr(cursor.getString(CalendarViewEventTable.eColumns.C_STARTDATE.ordinal()));
                event.cEndDate = StoreAppUtils.getCalendarFromStr(cursor.getString(CalendarViewEventTable.eColumns.C_ENDDATE.ordinal()));
                arlEvent.add(event);
            }
            cursor.close();
        }

        return arlEvent;
    }


    /**
     * Returns the number of rows in the SIP queue table. It returns 0 when the query yields no
     * cursor or throws, so a failure cannot be told apart from an empty queue.
     */
    public static int queryUnsentOrders() {
        int result = 0;

        Cursor cursor = null;

        try {
            cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME),
                    new String[]{StoreAppSipQueueTable.eColumns._id.name()},
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Sets both the modify count and the read flag on every row with this order id. The flag is
     * stored as the enum ordinal.
     */
    public static void updateOrderReadAndModifiedCount(String orderId, int iOrderModifys, EnumYesNo eReadFlag) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.MODIFY_COUNT.name(), iOrderModifys);
        cv.put(StoreAppOrderTable.eColumns.READ_FLAG.name(), eReadFlag.ordinal());

        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arlistSelectionArgs = new ArrayList<String>();
        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }
        sbWhere.append(StoreAppOrderTable.eColumns.ORDERID.name()).append(" =? ");
        arlistSelectionArgs.add(orderId);

        StoreAppContentProvider.updateWithNotification(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                sbWhere.toString(),
                arlistSelectionArgs.toArray(new String[1]),
                false);
    }

    /**
     * Overwrites MODIFY_COUNT on every order matching the filter. Filters not handled below return
     * before any update, so they never touch the table.
     */
    public static void updateOrderModifiedCount(EnumBookingStateFilter eBookingStateFilter, int iOrderModifys) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.MODIFY_COUNT.name(), iOrderModifys);

        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arlistSelectionArgs = new ArrayList<>();
        switch (eBookingStateFilter) {
            // A requested order also covers the Tension state. Both are matched by their
            // OrderState ordinals, written straight into the SQL.
            case REQUESTED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                sbWhere.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" IN ( ").append(OrderState.Requested.ordinal()).append(",")
                        .append(OrderState.Tension.ordinal()).append(" ) ");

                break;
            case ANYCANCELED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                sbWhere.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" IN ( ").append(OrderState.Canceled.ordinal()).append(" ) ");
                break;
            case RESERVECOMPLETED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                // This matches orders whose warning response is YES, stored as its ordinal.
                sbWhere.append(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.name()).append(" =? ");
                arlistSelectionArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));
                break;
            case EDITED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                // This matches orders modified at least once.
                sbWhere.append(StoreAppOrderTable.eColumns.MODIFY_COUNT.name()).append(" >? ");
                arlistSelectionArgs.add(String.valueOf(0));
                break;
            default:
                return;
        }

        // When no placeholders were used, null is passed in place of an empty argument array.
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                sbWhere.toString(),
                arlistSelectionArgs.size() > 0 ? arlistSelectionArgs.toArray(new String[1]) : null);
    }

    /**
     * This writes through updateOnly, while the seat and read-flag updates use
     * updateWithNotification.
     */
    public static void updateOrderOpProcessed(String orderId, EnumYesNo eOpProcessed) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.E_OP_PROCESSED.name(), eOpProcessed.ordinal());

        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arlistSelectionArgs = new ArrayList<String>();
        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }
        sbWhere.append(StoreAppOrderTable.eColumns.ORDERID.name()).append(" =? ");
        arlistSelectionArgs.add(orderId);

        StoreAppContentProvider.updateOnly(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                sbWhere.toString(),
                arlistSelectionArgs.toArray(new String[1])
        );
    }

    /**
     * This defaults to safe mode.
     */
    public static int updateOrderSeats(Context context, String orderId, ArrayList<StoreAppSeatInfo> table) {
        return updateOrderSeats(context, orderId, table, true);
    }

    /**
     * Replaces the seats of the stored order with the given tables. The change is stamped as
     * issued by this device, queued for SIP sending, and reported through the notification
     * callback. It returns the number of rows updated, or 0 when no order has this id.
     */
    public static int updateOrderSeats(Context context, String orderId, ArrayList<StoreAppSeatInfo> table, boolean bSafeMode) {
        int result = 0;

        ContentValues cv = new ContentValues();

        StoreAppOrder orderPrevious, order;

        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderId},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The row is parsed twice so that order can be changed while orderPrevious keeps
                // the stored state for the callback.
                order = getOrderFromOrderDB(context, cursor);
                orderPrevious = getOrderFromOrderDB(context, cursor);

                order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
                order.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;

                cv.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));

                cv.put(StoreAppOrderTable.eColumns.I_SEATING_STATUS.name(), order.iSeatingStatus);

                // The issuer becomes the device or system contact. It reuses the previous issuer's
                // _id, so the contact row is updated in place rather than a new one being added.
                StoreAppGeneralUserInfo geIssuer = new StoreAppGeneralUserInfo(EnumContactType.ORDERFROM);
                geIssuer.iServerDbId = 0;
                order.mOrderFrom = geIssuer;
                order.mOrderFrom.strName = context.getString(R.string.deviceorsystem);
                order.mOrderFrom._id = orderPrevious.mOrderFrom._id;
                insertOrUpdateContactsToDB(order.mOrderFrom);

                order.ilhmTables.clear();
                IntHolder ti;
                // Each table records its seat count in both holder slots. For example, a 4-seat
                // table is stored as "4|4" in AR_STR_SEATCOUNT, in the same position as its global
                // id in AR_STR_SEAT.
                for (StoreAppSeatInfo st : table) {
                    ti = new IntHolder();
                    ti.arInteger[0] = st.iSeats;
                    ti.arInteger[1] = st.iSeats;
                    order.ilhmTables.put(st.getGlobalId(), ti);
                }
                if (order.ilhmTables.size() > 0) {
                    ArrayList<String> arlistArInteger0 = new ArrayList<String>();
                    ArrayList<String> arlistArInteger1 = new ArrayList<String>();
                    for (Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {
                        arlistArInteger0.add(entry.getKey());
                        arlistArInteger1.add(StoreAppUtils.ArrayListToDelimiterString(entry.getValue().arInteger, "|"));
                    }
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), StoreAppUtils.ArrayListToDelimiterString(arlistArInteger0));
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), StoreAppUtils.ArrayListToDelimiterString(arlistArInteger1));
                } else {
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), "");
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), "");
                }

                if (order.ilhmTables.size() == 0) {
                    cv.put(StoreAppOrderTable.eColumns.I_SEAT_LOCK.name(), 0);
                }

                // The update targets the row's _id, not the order id used in the lookup.
                result = StoreAppContentProvider.updateWithNotification(ContentUris.withAppendedId(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), order._id),
                        cv,
                        null,
                        null,
                        bSafeMode);

                // eSyncType was set to ISSUEDBYME above, so this branch always runs.
                if (order.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME) {
                    insertSipMessageQueue(context, "orderproxy", order);
                }

                if (StoreAppDBUtils.notificationCallback != null) {
                    StoreAppDBUtils.notificationCallback.notiCallback(order, orderPrevious, false, true, 0);
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Writes the seating status of an order. A status of 1 also clears its seats and seat lock.
     * The stored row is compared before the update, so the SIP message is only queued on a real
     * change.
     */
    public static int updateOrderSeatingStatus(Context context, StoreAppOrder order) {
        ContentValues cv = new ContentValues();

        int result = 0;
        order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
        cv.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));

        // Only status 1 adds seating fields. Otherwise just the timestamp is written.
        if (order.iSeatingStatus == 1) {
            cv.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), "");
            cv.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), "");
            cv.put(StoreAppOrderTable.eColumns.I_SEATING_STATUS.name(), order.iSeatingStatus);
            // The in-memory order is changed too, so the comparison below and the callback see the
            // cleared lock.
            order.iSeatLock = 0;
            cv.put(StoreAppOrderTable.eColumns.I_SEAT_LOCK.name(), order.iSeatLock);
        }

        StoreAppOrder orderPrevious;

        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{order.orderId},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orderPrevious = getOrderFromOrderDB(context, cursor);
                int iPlistSeatingStatus = cursor.getInt(StoreAppOrderTable.eColumns.I_SEATING_STATUS.ordinal());
                int iPlistSeatLock = cursor.getInt(StoreAppOrderTable.eColumns.I_SEAT_LOCK.ordinal());
                String sPListArSeat = cursor.getString(StoreAppOrderTable.eColumns.AR_STR_SEAT.ordinal());
                // The order is queued when seating starts (stored status 0, new status above 0),
                // when the lock changes, or when the order has no tables but the stored seat
                // string is non-empty.
                if ((order.iSeatingStatus > 0 && iPlistSeatingStatus == 0) ||
                        order.iSeatLock != iPlistSeatLock ||
                        (order.ilhmTables.size() == 0 && sPListArSeat.length() > 0)) {
                    if (order.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME) {
                        insertSipMessageQueue(context, "orderproxy", order);
                    }
                }

                if (StoreAppDBUtils.notificationCallback != null) {
                    StoreAppDBUtils.notificationCallback.notiCallback(order, orderPrevious, true, true, 0);
                }
            }
            cursor.close();
        }

        // The update runs even when no row with this order id was found. It then matches by _id
        // alone.
        result = StoreAppContentProvider.resolver.update(ContentUris.withAppendedId(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), order._id),
                cv,
                null,
                null);

        return result;
    }






    public static IntHolder queryOrderByContactId(String storeid, int contactDBId) {
        return queryOrderByContactIdOrPhone(storeid, contactDBId, null);
    }

    /**
     * Counts a contact's orders in a store. It returns null when the store id is empty, when
     * neither a positive id nor a phone is given, or when no order matches. Slot 0 holds the
     * total, and slots 1, 2 and 3 hold the Done, Canceled and NoShow counts. Other states count
     * only toward the total.
     */
    public static IntHolder queryOrderByContactIdOrPhone(String stroreid, int contactDBId, String contactPhone) {

        IntHolder ihResult = null;

        if (((contactDBId > 0) || (contactPhone != null && contactPhone.length() > 0)) && stroreid != null && stroreid.length() > 0) {
            StringBuilder sbQuerySQL = new StringBuilder();
            ArrayList<String> arSelectionArgs = new ArrayList<String>();
            sbQuerySQL.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

            if (contactDBId > 0) {
                // The id is an int, so it is appended to the SQL text directly. The phone and
                // store id go through placeholders.
                sbQuerySQL.append(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name()).append(" = ").append(contactDBId);
            }
            if (contactPhone != null && contactPhone.length() > 0) {
                // When both an id and a phone are given, an order must match both.
                if (contactDBId > 0) {
                    sbQuerySQL.append(" AND ");
                }


                sbQuerySQL.append("(");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ?  OR ");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
                sbQuerySQL.append(")");
                // The phone is matched as a substring of either the receiver or the issuer mobile.
                // For example, "1234" also matches "0912345678".
                arSelectionArgs.add("%" + contactPhone + "%");
                arSelectionArgs.add("%" + contactPhone + "%");



            }

            if (stroreid != null && stroreid.length() > 0) {
                if (sbQuerySQL.length() > 0) {
                    sbQuerySQL.append(" AND ");
                }
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ?");
                arSelectionArgs.add(stroreid);
            }

            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "queryOrderByContactIdOrPhone sql=" + sbQuerySQL.toString());
            }

            Cursor cur = StoreAppContentProvider.rawQuery(sbQuerySQL.toString(), arSelectionArgs.toArray(new String[0]));

            if (cur != null) {

                if (cur.moveToFirst()) {


                    ihResult = new IntHolder();

                    ihResult.arInteger[0] = cur.getCount();




                    for (; !cur.isAfterLast(); cur.moveToNext()) {
                        OrderState orderState = OrderState.parse(cur.getInt(StoreAppOrderTable.eColumns.ORDER_STATE.ordinal()));
                        switch (orderState) {
                            case Done:
                                ihResult.arInteger[1]++;
                                break;
                            case Canceled:
                                ihResult.arInteger[2]++;
                                break;
                            case NoShow:
                                ihResult.arInteger[3]++;
                                break;
                            default:
                                break;
                        }

                    }
                }
                cur.close();
            }
        }

        return ihResult;
    }

    public static Calendar queryUserLastBookingDateByContactId(String stroreid, int contactDBId) {
        // The empty phone string turns the phone filter off, so only the contact id is used.
        return queryUserLastBookingDateByContactIdOrPhone(stroreid, contactDBId, "");
    }

    /**
     * Returns the due date of the matching order with the greatest C_DUEDATE, or null when the
     * inputs are missing or nothing matches. The filters are the same as in
     * queryOrderByContactIdOrPhone.
     */
    public static Calendar queryUserLastBookingDateByContactIdOrPhone(String stroreid, int contactDBId, String contactPhoneOrId) {

        Calendar ccResult = null;

        if (((contactDBId > 0) || (contactPhoneOrId != null && contactPhoneOrId.length() > 0)) && stroreid != null && stroreid.length() > 0) {
            StringBuilder sbQuerySQL = new StringBuilder();
            ArrayList<String> arSelectionArgs = new ArrayList<String>();
            sbQuerySQL.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

            if (contactDBId > 0) {
                sbQuerySQL.append(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name()).append(" = ").append(contactDBId);
            }
            if (contactPhoneOrId != null && contactPhoneOrId.length() > 0) {
                if (contactDBId > 0) {
                    sbQuerySQL.append(" AND ");
                }


                sbQuerySQL.append("(");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ?  OR ");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
                sbQuerySQL.append(")");
                arSelectionArgs.add("%" + contactPhoneOrId + "%");
                arSelectionArgs.add("%" + contactPhoneOrId + "%");



            }

            if (stroreid != null && stroreid.length() > 0) {
                if (sbQuerySQL.length() > 0) {
                    sbQuerySQL.append(" AND ");
                }
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ?");
                arSelectionArgs.add(stroreid);
            }

            // The ordering compares the stored due-date strings, so it follows date order only
            // while every row uses the same string format.
            sbQuerySQL.append(" ORDER BY ").append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" DESC LIMIT 1 ");

            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "queryUserLastBookingDateByContactIdOrPhone sql=" + sbQuerySQL.toString());
            }

            Cursor cur = StoreAppContentProvider.rawQuery(sbQuerySQL.toString(), arSelectionArgs.toArray(new String[0]));

            if (cur != null) {

                if (cur.moveToFirst()) {
                    ccResult = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal()));
                }
                cur.close();
            }
        }

        return ccResult;
    }
}
