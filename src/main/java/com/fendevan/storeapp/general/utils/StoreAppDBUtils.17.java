package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class StoreAppDBUtils {
    private static final String TAG;

    /**
     * Returns today's open orders at the store, newest due date first, whose receiver or issuer
     * mobile contains the phone number. It returns null when the phone number or store id is
     * empty. The caller owns the cursor and must close it.
     */
    public static Cursor queryUserReservedOrderByPhone(StoreAppCustomInfo customInfo, String phoneNumber) {
        Cursor cnt = null;


        StringBuilder sb = new StringBuilder();
        ArrayList<String> whereArgList = new ArrayList<String>();

        String phone_number = phoneNumber;

        String storeId = customInfo.getStoreId();

        if (phone_number == null || phone_number.length() == 0 ||
                storeId == null || storeId.length() == 0
                ) {
            return null;
        }
        sb.setLength(0);
        sb.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

        if (phone_number != null && phone_number.length() > 0) {
            sb.append("(");
            sb.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ? ");
            // The leading and trailing % make this a substring match, so a partial number also
            // matches. Both LIKE placeholders get the same argument, in the order the placeholders
            // appear.
            whereArgList.add("%" + phone_number + "%");
            sb.append(" OR ");
            sb.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
            whereArgList.add("%" + phone_number + "%");
            sb.append(")");
        }

        if (storeId != null && storeId.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ").append(storeId);
        }

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // States are stored as enum ordinals. Reordering OrderState would change which rows this
        // filter matches.
        sb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(" ) ");


        // start and end of the current day in the store's time zone
        Calendar from_calendar = StoreAppUtils.getSIPServerCorrectedNow(customInfo.timeZone);
        // Setting every field to its minimum gives 00:00:00.000 of the current day. Setting them
        // to the maximum below gives 23:59:59.999.
        from_calendar.set(Calendar.HOUR_OF_DAY, from_calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        from_calendar.set(Calendar.MINUTE, from_calendar.getActualMinimum(Calendar.MINUTE));
        from_calendar.set(Calendar.SECOND, from_calendar.getActualMinimum(Calendar.SECOND));
        from_calendar.set(Calendar.MILLISECOND, from_calendar.getActualMinimum(Calendar.MILLISECOND));

        from_calendar.getTimeInMillis();

        Calendar to_calendar = StoreAppUtils.getSIPServerCorrectedNow(customInfo.timeZone);
        to_calendar.set(Calendar.HOUR_OF_DAY, to_calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        to_calendar.set(Calendar.MINUTE, to_calendar.getActualMaximum(Calendar.MINUTE));
        to_calendar.set(Calendar.SECOND, to_calendar.getActualMaximum(Calendar.SECOND));
        to_calendar.set(Calendar.MILLISECOND, to_calendar.getActualMaximum(Calendar.MILLISECOND));

        to_calendar.getTimeInMillis();
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // The due date is compared as text against an ISO UTC string. The range is correct only
        // while C_DUEDATE is stored in the same format.
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >= \"").append(StoreAppUtils.getISOUTCString(from_calendar)).append("\" ");
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <= \"").append(StoreAppUtils.getISOUTCString(to_calendar)).append("\" ");
        // DESC puts the latest due date first.
        sb.append(" ORDER BY ").append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" DESC ");
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "queryUserReservedOrderByPhone sql=" + sb.toString());
        }
        cnt = StoreAppContentProvider.rawQuery(sb.toString(), whereArgList.toArray(new String[0]));

        return cnt;
    }

    /**
     * Counts today's open orders (Requested, Tension or Reserved) whose receiver or issuer mobile
     * contains the phone number. If the phone or store id is empty, or no cursor comes back, it
     * returns 99999999.
     */
    public static int queryUserDailyOrderByPhone(String storeId, String phoneNumber) {
        Cursor cnt = null;
        int nOrders = 99999999;


        StringBuilder sb = new StringBuilder();
        ArrayList<String> whereArgList = new ArrayList<String>();

        String phone_number = phoneNumber;

        if (phone_number == null || phone_number.length() == 0 ||
                storeId == null || storeId.length() == 0
                ) {
            return nOrders;
        }

        sb.setLength(0);
        sb.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

        if (phone_number != null && phone_number.length() > 0) {
            sb.append("(");
            sb.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ? ");
            whereArgList.add("%" + phone_number + "%");
            sb.append(" OR ");
            sb.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
            whereArgList.add("%" + phone_number + "%");
            sb.append(")");
        }

        if (storeId != null && storeId.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ").append(storeId);
        }

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(" ) ");


        // This method uses the no-argument overload, so the day window follows that overload's
        // zone rather than a store time zone.
        Calendar from_calendar = StoreAppUtils.getSIPServerCorrectedNow();
        from_calendar.set(Calendar.HOUR_OF_DAY, from_calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        from_calendar.set(Calendar.MINUTE, from_calendar.getActualMinimum(Calendar.MINUTE));
        from_calendar.set(Calendar.SECOND, from_calendar.getActualMinimum(Calendar.SECOND));
        from_calendar.set(Calendar.MILLISECOND, from_calendar.getActualMinimum(Calendar.MILLISECOND));

        // Reading the time forces Calendar to recompute its fields after the set calls. The
        // end-of-day bounds are then derived from a normalized date.
        from_calendar.getTimeInMillis();

        Calendar to_calendar = StoreAppUtils.getSIPServerCorrectedNow();
        to_calendar.set(Calendar.HOUR_OF_DAY, to_calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        to_calendar.set(Calendar.MINUTE, to_calendar.getActualMaximum(Calendar.MINUTE));
        to_calendar.set(Calendar.SECOND, to_calendar.getActualMaximum(Calendar.SECOND));
        to_calendar.set(Calendar.MILLISECOND, to_calendar.getActualMaximum(Calendar.MILLISECOND));

        to_calendar.getTimeInMillis();
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >= '").append(StoreAppUtils.getISOUTCString(from_calendar)).append("' ");
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <= '").append(StoreAppUtils.getISOUTCString(to_calendar)).append("' ");
        sb.append(" ORDER BY ").append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" DESC ");
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "queryUserDailyOrderByPhone sql=" + sb.toString());
        }
        cnt = StoreAppContentProvider.rawQuery(sb.toString(), whereArgList.toArray(new String[0]));
        if (cnt != null) {
            cnt.moveToFirst();
            // getCount gives the number of matching rows. The moveToFirst result is not used.
            nOrders = (int) cnt.getCount();
            cnt.close();
        }

        return nOrders;
    }

    /**
     * Counts today's Accepted orders whose seat column is an empty string. Any exception is
     * printed and the count gathered so far, normally 0, is returned.
     */
    public static int queryNoTableAssignedAcceptingOrders(TimeZone givenTimeZone) {
        Cursor cnt = null;
        int nOrders = 0;
        try {


            StringBuilder sb = new StringBuilder("SELECT * FROM ");

            StringBuilder whereClause = new StringBuilder();
            ArrayList<String> whereArgList = new ArrayList<String>();

            Calendar from_calendar = StoreAppUtils.getSIPServerCorrectedNow(givenTimeZone);
            Calendar to_calendar = StoreAppUtils.getSIPServerCorrectedNow(givenTimeZone);

            // Copying the instant makes both calendars start from the same moment, so the start
            // and end of the day cannot fall on different dates.
            to_calendar.setTimeInMillis(from_calendar.getTimeInMillis());

            from_calendar.set(Calendar.HOUR_OF_DAY, from_calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            from_calendar.set(Calendar.MINUTE, from_calendar.getActualMinimum(Calendar.MINUTE));
            from_calendar.set(Calendar.SECOND, from_calendar.getActualMinimum(Calendar.SECOND));
            from_calendar.set(Calendar.MILLISECOND, from_calendar.getActualMinimum(Calendar.MILLISECOND));

            from_calendar.getTimeInMillis();


            to_calendar.set(Calendar.HOUR_OF_DAY, to_calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            to_calendar.set(Calendar.MINUTE, to_calendar.getActualMaximum(Calendar.MINUTE));
            to_calendar.set(Calendar.SECOND, to_calendar.getActualMaximum(Calendar.SECOND));
            to_calendar.set(Calendar.MILLISECOND, to_calendar.getActualMaximum(Calendar.MILLISECOND));

            to_calendar.getTimeInMillis();
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
            whereArgList.add(StoreAppUtils.getISOUTCString(from_calendar));
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <=? ");
            whereArgList.add(StoreAppUtils.getISOUTCString(to_calendar));

            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" =? ");
            whereArgList.add(String.valueOf(OrderState.Accepted.ordinal()));
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.AR_STR_SEAT.name()).append(" =? ");
            // An empty string matches only rows whose seat value is exactly empty. It does not
            // match NULL.
            whereArgList.add("");


            sb.append(StoreAppOrderTable.TABLENAME).append(" WHERE ").append(whereClause);
            // The list holds four arguments, so toArray allocates a new array of length 4. The
            // length-1 array passed in is not used.
            cnt = StoreAppContentProvider.rawQuery(sb.toString(), (String[]) whereArgList.toArray(new String[1]));
            if (cnt != null) {
                cnt.moveToFirst();
                nOrders = (int) cnt.getCount();
                cnt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nOrders;
    }


    /**
     * Delegates to the shared helper instance to clear every table it manages.
     */
    public static void clearTables() {
        StoreAppDBHelper.dbHelper.clearTables();
    }


    public static void clearDuplicateOrder() {
        // keep only the newest row for each order id
        StringBuilder sb = new StringBuilder("delete from ");
        // Example: if rows with _id 3 and 7 share one ORDERID, only row 7 remains. Rows with
        // distinct ORDERIDs are untouched.
        sb.append(StoreAppOrderTable.TABLENAME).append(" where ").append(StoreAppOrderTable.eColumns._id.name()).append(" not in (select ").append("max(").append(StoreAppOrderTable.eColumns._id.name()).append(") from ").append(StoreAppOrderTable.TABLENAME).append(" ").append("group by ").append(StoreAppOrderTable.eColumns.ORDERID.name()).append(" )").append(";");
        // The delete runs through rawQuery. The returned cursor is dumped and closed before
        // observers of the order table are notified.
        Cursor cursor = StoreAppContentProvider.rawQuery(sb.toString(), null);
        if (cursor != null) {
            dumpCursor(cursor);
            cursor.close();
        }
        StoreAppContentProvider.notifyChange(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME));
    }

    /**
     * Stores a batch of synced orders together with their group members and transactions. Null or
     * empty input returns at once, with nothing written.
     */
    public static void InsertOinOrderSync(Context context, ArrayList<StoreAppOrder> alOrder) {
        int i = 0;
        if (alOrder == null || alOrder.size() <= 0) {
            return;
        }

        ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        ArrayList<StoreAppGeneralUserInfo> alContacts = new ArrayList<StoreAppGeneralUserInfo>();
        StoreAppOrder o;

        for (i = 0; i < alOrder.size(); i++) {
            o = alOrder.get(i);
            if (o.mGroupInviteInfo != null) {
                alContacts.addAll(o.mGroupInviteInfo.alMembers);
            }
        }

        // Group members from every order are written in one call before any order row is inserted.
        insertContactsToDB(alContacts);

        for (i = 0; i < alOrder.size(); i++) {
            ContentValues val = new ContentValues();
            putOrderValuesForOinSyncOnly(val, alOrder.get(i));
            values.add(val);
        }
        // The array is never empty here because alOrder was checked above. toArray therefore
        // returns a new array that is exactly the list's size.
        StoreAppContentProvider.resolver.bulkInsert(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), values.toArray(new ContentValues[1]));

        ArrayList<StoreAppTransaction> alTrans = new ArrayList<StoreAppTransaction>();

        // Every transaction of every order is collected and written in one call after the orders.
        // This loop reads alTransaction on each order without a null check.
        for (StoreAppOrder _o : alOrder) {
            alTrans.addAll(_o.alTransaction);
        }
        insertOrUpdateTransactions(alTrans);
    }

}
