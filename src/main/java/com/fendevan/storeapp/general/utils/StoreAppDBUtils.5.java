package com.fendevan.storeapp.general.utils;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.R;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactGroupTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.modal.NotificationCallback;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StoreAppDBUtils {
    private static final String TAG;

    private static NotificationCallback notificationCallback;

    /**
     * Resets BOOKINGSTATUS to 0 on every shopping-cart row at once, whatever order or item the row
     * belongs to.
     */
    public static void clearShoppingCarBookingStatus() {
        ContentValues values = new ContentValues();
        values.put(StoreAppOrderItemTable.eColumns.BOOKINGSTATUS.name(), 0);
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                values,
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? ",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal())}
        );
    }

    /**
     * Returns the cursor already on its first matching row, and the caller must close it. An empty
     * result or a null cursor gives null, and any cursor opened here is closed before returning.
     */
    public static Cursor getShoppingCarItem(String itemSn) {
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), null,
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.ITEMSN.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal()), itemSn},
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                return c;
            }
            c.close();
        }
        return null;
    }

    public static void deleteOrderItem(String orderId, EnumYesNo inShoppingCar) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? ",
                new String[]{orderId, String.valueOf(inShoppingCar.ordinal())}
        );
    }

    public static void deleteOrderItem(String orderId, int contactId, EnumYesNo inShoppingCar) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? ",
                new String[]{orderId, String.valueOf(contactId), String.valueOf(inShoppingCar.ordinal())}
        );
    }

    public static void deleteShoppingCarItem(String itemSn) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.ITEMSN.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal()), itemSn}
        );
    }

    public static void deleteShoppingCarItem(int itemId) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns._id.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal()), String.valueOf(itemId)}
        );
    }

    public static void clearShoppingCar() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal())}
        );
    }

    public static void deleteContactsGroupFromDB(String groupName) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppContactGroupTable.TABLENAME),
                StoreAppContactGroupTable.eColumns.GROUP_NAME.name() + " =?",
                new String[]{groupName}
        );
    }

    public static OrderState getOrderState(String orderId) {
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderId},
                null);
        // An order id with no row reads as Requested, so a caller cannot tell a missing order from
        // a new one.
        OrderState eOrderState = OrderState.Requested;
        if (c != null) {
            if (c.moveToFirst()) {
                // Reads the column by its enum ordinal, which works only while the null projection
                // returns columns in the same order as StoreAppOrderTable.eColumns.
                eOrderState = OrderState.parse(c.getInt(
                        StoreAppOrderTable.eColumns.ORDER_STATE.ordinal()));
            }
            c.close();
        }
        return eOrderState;
    }

    public static void updateOrderState(StoreAppOrder order) {
        ContentValues values = new ContentValues();
        // The order object gets the new server-corrected time stamp too, so it matches the value
        // written to the row.
        order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
        values.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));
        values.put(StoreAppOrderTable.eColumns.ORDER_STATE.name(), order.orderState.ordinal());
        values.put(StoreAppOrderTable.eColumns.LAST_ORDER_STATE.name(), order.lastOrderState.ordinal());

        // For Join or Reject, the per-contact state is written only for the group members that are
        // the current user. This runs before the order row itself is updated.
        if (order.orderState == OrderState.Join || order.orderState == OrderState.Reject) {
            for (StoreAppGeneralUserInfo p : order.mGroupInviteInfo.alMembers) {
                if (StoreAppUtils.isMe(p)) {
                    updateContactOrderState(p._id, order.orderState);
                }
            }
        }
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                values,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =?",
                new String[]{order.orderId}
        );
    }

    /**
     * Moves recent orders on by each store's auto-accept and auto-done rules. Changes are gathered
     * into hmOrder first and applied only after every cursor is closed, so no order row is
     * rewritten while a cursor over the table is still being read. The map is keyed by order row
     * id, so a later put for the same id replaces an earlier one.
     */
    public static void forceOrderState(Context context, IndexLinkedHashMap<String, StoreAppCustomInfo> store_mitlm) {
        Set<Map.Entry<Integer, OrderState>> set;
        Map.Entry<Integer, OrderState> entry;
        HashMap<Integer, OrderState> hmOrder = new HashMap<>();
        for (StoreAppCustomInfo info : store_mitlm.values()) {
            Calendar cStartDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            // The window runs from six hours before now up to now, both cut to the whole minute in
            // the store's time zone. For example, at 20:15:42 it covers 14:15:00 to 20:15:00.
            cStartDate.add(Calendar.HOUR_OF_DAY, -6);
            cStartDate.set(Calendar.SECOND, cStartDate.getActualMinimum(Calendar.SECOND));
            cStartDate.set(Calendar.MILLISECOND, cStartDate.getActualMinimum(Calendar.MILLISECOND));
            // Calling getTimeInMillis makes the Calendar recompute its fields after the set and
            // add calls, before the value is compared or formatted.
            cStartDate.getTimeInMillis();
            Calendar cEndDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            cEndDate.set(Calendar.SECOND, cEndDate.getActualMinimum(Calendar.SECOND));
            cEndDate.set(Calendar.MILLISECOND, cEndDate.getActualMinimum(Calendar.MILLISECOND));
            cEndDate.getTimeInMillis();

            if(BuildConfigWrapper.inDebug()){
                Log.d(TAG,"forceOrderState storeid="+info.getStoreId()+",cStartDate="+StoreAppUtils.getISOUTCString(cStartDate)+", cEndDate="+StoreAppUtils.getISOUTCString(cEndDate));
            }

            Cursor orderCursor = StoreAppDBUtils.queryBookingOrderCursor(cStartDate, cEndDate, info.getStoreId(), true, true, true, null, null);
            if (orderCursor != null) {
                if (orderCursor.moveToFirst()) {
                    while (!orderCursor.isAfterLast()) {
                        StoreAppOrder mOrder = StoreAppDBUtils.getOrderFromOrderDB(context, orderCursor);
                        mOrder.setTimeZone(info.timeZone);
                        // Orders flagged to block automatic changes are skipped by both the accept
                        // and the done rules.
                        if(mOrder.eDisableAutoOrderStateChange == EnumYesNo.NO){
                            // The threshold is the due time plus iAutoAcceptMinutes. With a due
                            // time of 18:00 and 15 minutes, it is reached once the window end
                            // passes 18:15. Type 2 cancels orders still Reserved or Requested. Any
                            // other positive type accepts Reserved orders.
                            if(info.iAutoAcceptType>0){
                                Calendar cOrderDueDate = (Calendar) mOrder.cDueDate.clone();
                                // Modify auto accept due date
                                cOrderDueDate.add(Calendar.MINUTE, info.iAutoAcceptMinutes);
                                cOrderDueDate.getTimeInMillis();
                                if(info.iAutoAcceptType == 2){
                                    if(cOrderDueDate.before(cEndDate)){
                                        if(mOrder.orderState==OrderState.Reserved || mOrder.orderState==OrderState.Requested){
                                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()),OrderState.Canceled);
                                        }
                                    }
                                }else {
                                    if(cOrderDueDate.before(cEndDate)){
                                        if(mOrder.orderState==OrderState.Reserved){
                                            // When both rules match one order, the done entry
                                            // replaces the accept entry in hmOrder because it is
                                            // put later.
                                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()),OrderState.Accepted);
                                        }
                                    }
                                }
                            }
                            // The done threshold is accepted time plus lot length plus
                            // iAutoDoneMinutes. Accepted at 18:00 with a 90-minute lot and 30
                            // extra minutes gives 20:00. Only Accepted orders become Done.
                            if(info.iAutoDoneType>0){
                                int iBookLotTime = mOrder.iBookingLotTime;
                                // A lot time of 0 means the order has none of its own, so the
                                // store default for the due date is used.
                                if(iBookLotTime==0){iBookLotTime = info.getStoreDefaultBookingLotTime(mOrder.cDueDate);}

                                Calendar cCheckDoneDate = mOrder.getAcceptedDateTime();
                                cCheckDoneDate.add(Calendar.MINUTE, iBookLotTime);
                                cCheckDoneDate.add(Calendar.MINUTE, info.iAutoDoneMinutes);
                                cCheckDoneDate.getTimeInMillis();
                                if(cCheckDoneDate.before(cEndDate)){
                                    if(mOrder.orderState==OrderState.Accepted){
                                        hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()),OrderState.Done);
                                    }
                                }
                            }
                        }
                        orderCursor.moveToNext();
                    }
                }
                orderCursor.close();
            }
        }

        Iterator<Map.Entry<Integer, OrderState>> it;
        set = hmOrder.entrySet();
        it = set.iterator();
        while (it.hasNext()) {
            entry = it.next();
            // Source 1 marks a change from this periodic rule, and bSendSip true makes the device
            // or system the originator.
            changeOrderStateAndSendOrderResponse(context, entry.getKey(), entry.getValue(), false, true,1);
        }
    }

    /**
     * Closes out last week's leftovers. An order still Requested is canceled, and every other
     * order found becomes Done whatever its current state. Orders already in the target state are
     * left unchanged by changeOrderStateAndSendOrderResponse.
     */
    public static void orderDailyForceDone(Context context, IndexLinkedHashMap<String, StoreAppCustomInfo> store_mitlm) {
        Set<Map.Entry<Integer, OrderState>> set;
        Map.Entry<Integer, OrderState> entry;
        HashMap<Integer, OrderState> hmOrder = new HashMap<>();
        for (StoreAppCustomInfo info : store_mitlm.values()) {
            Calendar cStartDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            // Start is 00:00:00.000 seven days back and end is 23:59:59.999 yesterday, in the
            // store's zone. So today's orders are never touched.
            cStartDate.set(Calendar.HOUR_OF_DAY, cStartDate.getActualMinimum(Calendar.HOUR_OF_DAY));
            cStartDate.set(Calendar.MINUTE, cStartDate.getActualMinimum(Calendar.MINUTE));
            cStartDate.set(Calendar.SECOND, cStartDate.getActualMinimum(Calendar.SECOND));
            cStartDate.set(Calendar.MILLISECOND, cStartDate.getActualMinimum(Calendar.MILLISECOND));
            cStartDate.add(Calendar.DAY_OF_MONTH, -7);
            cStartDate.getTimeInMillis();
            Calendar cEndDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            cEndDate.set(Calendar.HOUR_OF_DAY, cEndDate.getActualMaximum(Calendar.HOUR_OF_DAY));
            cEndDate.set(Calendar.MINUTE,cEndDate.getActualMaximum(Calendar.MINUTE));
            cEndDate.set(Calendar.SECOND, cEndDate.getActualMaximum(Calendar.SECOND));
            cEndDate.set(Calendar.MILLISECOND, cEndDate.getActualMaximum(Calendar.MILLISECOND));
            cEndDate.add(Calendar.DAY_OF_MONTH, -1);
            cEndDate.getTimeInMillis();

            if(BuildConfigWrapper.inDebug()){
                Log.d(TAG,"forceOrderStateDone cStartDate="+StoreAppUtils.getISOUTCString(cStartDate)+", cEndDate="+StoreAppUtils.getISOUTCString(cEndDate));
            }

            Cursor orderCursor = StoreAppDBUtils.queryBookingOrderCursor(cStartDate, cEndDate, info.getStoreId(), true, true, true, null, null);
            if (orderCursor != null) {
                if (orderCursor.moveToFirst()) {
                    while (!orderCursor.isAfterLast()) {
                        StoreAppOrder mOrder = getOrderFromOrderDB(context, orderCursor);

                        if(mOrder.orderState == OrderState.Requested){
                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()), OrderState.Canceled);
                        }else {
                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()), OrderState.Done);
                        }

                        orderCursor.moveToNext();
                    }
                }
                orderCursor.close();
            }
        }

        Iterator<Map.Entry<Integer, OrderState>> it;
        set = hmOrder.entrySet();
        it = set.iterator();
        while (it.hasNext()) {
            entry = it.next();
            // Source 2 marks this daily close-out for the notification callback.
            changeOrderStateAndSendOrderResponse(context, entry.getKey(), entry.getValue(), false, true,2);
        }
    }


    /**
     * Also refreshes TIME_STAMP, but with the plain device clock rather than the server-corrected
     * time.
     */
    public static void updateOrdertotalPrize(String orderId, Double totalPrize) {
        ContentValues values = new ContentValues();
        values.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getNowISOUTCString());
        values.put(StoreAppOrderTable.eColumns.TOTAL_PRICE.name(), totalPrize);
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                values,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderId}
        );
    }


    /**
     * Returns the number of rows updated. It is 0 when the id has no row or the order is already
     * in eOptSate. In that case nothing is written, queued or notified.
     */
    public static int changeOrderStateAndSendOrderResponse(Context context, int orderDBId, OrderState eOptSate, boolean bIssueByMe, boolean bSendSip, int iSource) {
        ContentValues values = new ContentValues();
        int result = 0;

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns._id.name() + " =? ",
                new String[]{String.valueOf(orderDBId)},
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                StoreAppOrder mOrder = getOrderFromOrderDB(context, c);
                // The row is read a second time so mOldOrder keeps the stored values. Only mOrder
                // is changed below, and both go to the callback.
                StoreAppOrder mOldOrder = getOrderFromOrderDB(context, c);
                if (mOrder.orderState != eOptSate) {
                    mOrder.lastOrderState = mOrder.orderState;
                    mOrder.orderState = eOptSate;
                    mOrder.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
                    values.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(mOrder.cTimeStamp));

                    // A cancel driven by the system (bSendSip) clears the operator id that
                    // canceled it.
                    if(eOptSate==OrderState.Canceled && bSendSip){
                        mOrder.iOrderCanceledByOPId = 0;
                    }

                    // System-driven changes are credited to a contact with server id 0 named from
                    // R.string.deviceorsystem. Otherwise the credit goes to a copy of the current
                    // user's info.
                    if(bSendSip){
                        StoreAppGeneralUserInfo mInfo = new StoreAppGeneralUserInfo(EnumContactType.ORDERFROM);
                        mInfo.iServerDbId = 0;
                        mOrder.mOrderFrom = mInfo;
                        mOrder.mOrderFrom.strName = context.getString(R.string.deviceorsystem);
                    }else{
                        mOrder.mOrderFrom = StoreAppUtils.getMyUserInfo(context).clone();
                    }
                    // Reuses the old originator's row id so insertOrUpdateContactsToDB rewrites
                    // that contact row. I_FM_ID then keeps pointing to it.
                    mOrder.mOrderFrom._id = mOldOrder.mOrderFrom._id;
                    insertOrUpdateContactsToDB(mOrder.mOrderFrom);

                    if(bIssueByMe){
                        mOrder.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
                    }

                    values.put(StoreAppOrderTable.eColumns.I_FM_ID.name(), mOrder.mOrderFrom._id);
                    values.put(StoreAppOrderTable.eColumns.LAST_ORDER_STATE.name(), mOrder.lastOrderState.ordinal());
                    values.put(StoreAppOrderTable.eColumns.ORDER_STATE.name(), mOrder.orderState.ordinal());
                    // Acceptance stamps the seat start time as now, cut to the whole minute.
                    if(eOptSate == OrderState.Accepted){
                        mOrder.sedtSeatDate.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
                        mOrder.sedtSeatDate.dtStartDateTime.set(Calendar.SECOND,mOrder.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.SECOND));
                        mOrder.sedtSeatDate.dtStartDateTime.set(Calendar.MILLISECOND,mOrder.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.MILLISECOND));
                        mOrder.sedtSeatDate.dtStartDateTime.getTimeInMillis();
                        values.put(StoreAppOrderTable.eColumns.C_SEATDATE.name(), StoreAppUtils.getISOUTCString(mOrder.sedtSeatDate.dtStartDateTime));
                    }
                    if (eOptSate == OrderState.Done) {
                        mOrder.sedtSeatDate.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
                        mOrder.sedtSeatDate.dtEndDateTime.set(Calendar.SECOND,mOrder.sedtSeatDate.dtEndDateTime.getActualMinimum(Calendar.SECOND));
                        mOrder.sedtSeatDate.dtEndDateTime.set(Calendar.MILLISECOND,mOrder.sedtSeatDate.dtEndDateTime.getActualMinimum(Calendar.MILLISECOND));
                        mOrder.sedtSeatDate.dtEndDateTime.getTimeInMillis();

                        Calendar cOrderAcceptedTime = mOrder.getAcceptedDateTime();
                        if(cOrderAcceptedTime==null) {
                            cOrderAcceptedTime = (Calendar) mOrder.sedtSeatDate.dtEndDateTime.clone();
                        }
                        // The done time is kept strictly after the accepted time. If accepted at
                        // 18:30:20 and done is truncated to 18:30:00, it becomes 18:30:21. With no
                        // accepted time, done is used as is.
                        if(cOrderAcceptedTime.after(mOrder.sedtSeatDate.dtEndDateTime)){
                            mOrder.sedtSeatDate.dtEndDateTime.setTimeInMillis(cOrderAcceptedTime.getTimeInMillis());
                            mOrder.sedtSeatDate.dtEndDateTime.add(Calendar.SECOND, 1);
                            mOrder.sedtSeatDate.dtEndDateTime.getTimeInMillis();
                        }

                        values.put(StoreAppOrderTable.eColumns.C_DONEDATE.name(), StoreAppUtils.getISOUTCString(mOrder.sedtSeatDate.dtEndDateTime));
                    }
                    // NoShow records its time in the cancel-date column, the same as Canceled.
                    if (eOptSate == OrderState.Canceled || eOptSate == OrderState.NoShow) {
                        mOrder.cCancelDate  = StoreAppUtils.getSIPServerCorrectedNow();
                        values.put(StoreAppOrderTable.eColumns.C_CANCELDATE.name(), StoreAppUtils.getISOUTCString(mOrder.cCancelDate));
                    }

                    // Targets the row by its id in the URI, so no selection is needed.
                    result = StoreAppContentProvider.resolver.update(ContentUris.withAppendedId(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), orderDBId), values, null, null);

                    // Only changes marked as issued by me are queued as a SIP message to
                    // orderproxy.
                    if (mOrder.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME) {
                        insertSipMessageQueue(context, "orderproxy", mOrder);
                    }
                    if (notificationCallback != null) {
                        // Passes !bSendSip, so the flag is true only when the change came from the
                        // current user's own action.
                        notificationCallback.notiCallback(mOrder, mOldOrder, !bSendSip, true, iSource);
                    }
                }
            }
            c.close();
        }
        return result;
    }


    /**
     * Adds NORMAL price times count per cart item. Items with no NORMAL price add nothing. Two
     * items at 3.5 give 7.0, and an empty cart gives 0.0.
     */
    public static Double getShoppingCarSubTotal(StoreAppCustomInfo store, String orderId){
        Double dSubTotal=0.0;
        Cursor mCursor = StoreAppDBUtils.getShoppingCarCursor(orderId);
        if(mCursor!=null){
            if(mCursor.moveToFirst()){
                while (!mCursor.isAfterLast()) {
                    OrderItem item = StoreAppDBUtils.getOrderItemFromCursor(mCursor);
                    Double dPrize = item.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);
                    if(dPrize!=null){
                        dSubTotal += (dPrize*item.count);
                    }
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return dSubTotal;
    }

    /**
     * Sums ITEM_COUNT over the rows rather than counting rows. Two rows with counts 2 and 3 give
     * 5.
     */
    public static int getShoppingCarTotalCount(String mContactBusinessId) {
        int count = 0;
        Cursor mCursor = StoreAppDBUtils.getShoppingCarCursor(mContactBusinessId);
        if(mCursor!=null){
            if(mCursor.moveToFirst()){
                while (!mCursor.isAfterLast()) {
                    count += mCursor.getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal());
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return count;
    }


    public static StoreAppOrder getOrderFromOrderDB (Context context, String orderId){
        return getOrderFromOrderDB(context, orderId, null);
    }
    public static StoreAppOrder getOrderFromOrderDB(Context context, Cursor mCursor){
        return getOrderFromOrderDB(context, mCursor, null);
    }

}
