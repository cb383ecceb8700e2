/*
 * Turns booking changes into instant-message records and in-memory status entries for store staff.
 * notiCallback is the entry point for one order change: it builds three change-log lists through
 * AmstUtils, writes an inbox message through logGen3IM, and inserts the logs only on updates.
 * checkBookingStatus and checkReconfirm scan the order table through the content provider and
 * produce per-store summaries or per-order reminder messages. The builders share
 * ssbAppendDateNamePeopleCount for the common "due date, name, people" prefix and hand finished
 * messages to StoreAppDBUtils.insertInstantMsg and StoreManagerBookingListFragment.putStatusMsg.
 * The two maps are per-instance state read and written only by the older notification helper.
 */
package com.fendevan.storeapp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PromoListElement;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg.EnumIMCategory;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.modal.NotificationCallback;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.services.StoreAppReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Receives order-change callbacks and formats them as styled text, which is converted to HTML
 * before it is stored in StoreAppInstantMsg titles and parameters.
 */
public class DataLogger implements NotificationCallback{
    /**
     * Used for string and color resources, the content resolver and broadcasts, so every method
     * here needs a live context.
     */
    private Context context;
    /**
     * Maps an info key (order id plus optional suffix) to the notification id returned by
     * AmstUtils.showOwnerappNotification, so a later call can reuse that id.
     */
    private IndexLinkedHashMap<String, Integer> ilhmOrderIdvsNotificationId = new IndexLinkedHashMap<String, Integer>();
    /**
     * Remembers the last text shown for each info key, so identical text is not shown twice.
     */
    private IndexLinkedHashMap<String, SpannableStringBuilder> ilhmSsb = new IndexLinkedHashMap<String, SpannableStringBuilder>();

    /**
     * Only stores the context; all other state starts empty.
     */
    public DataLogger(Context ctx)
    {
        context = ctx;
    }



    /**
     * Computes the three change-log lists first, then always builds the inbox message, and inserts
     * the lists only when isUpdate is true, so a non-update call still produces an inbox entry but
     * no change log. Always returns true.
     */
    @Override
    public boolean notiCallback(StoreAppOrder storeAppOrder, StoreAppOrder storeAppOrderOld, boolean readFlag, boolean isUpdate, int logStatus) {
        // Each list is derived from the new order, the previous order and readFlag; the three
        // lists are inserted separately in the same order they are built.
        ArrayList<StoreAppLog> storeAppLogs = AmstUtils.OrderNormalLog(context, storeAppOrder, storeAppOrderOld, readFlag);
        ArrayList<StoreAppLog> storeAppLogsToCallForLog = AmstUtils.OrderNeedAsoLoginLog(context, storeAppOrder, storeAppOrderOld, readFlag);
        ArrayList<StoreAppLog> logsStoreAppLog_Slaveorder_change = AmstUtils.GenPaymentDiffLog(context, storeAppOrder, storeAppOrderOld, readFlag);

        // Runs before and regardless of the inserts below; logGen3IM handles a null previous order
        // as a newly created order.
        logGen3IM(storeAppOrder, storeAppOrderOld, readFlag, logStatus);
        // Without isUpdate the computed lists are discarded.
        if(isUpdate) {
            StoreAppDBUtils.BulkInsertOrderChangeLog(storeAppLogs);
            StoreAppDBUtils.BulkInsertOrderChangeLog(storeAppLogsToCallForLog);
            StoreAppDBUtils.BulkInsertOrderChangeLog(logsStoreAppLog_Slaveorder_change);
        }

        return true;
    }



    /**
     * For each booking filter except NONE, counts unread orders and their people per store, then
     * writes one summary message per store or removes the filter's existing messages when nothing
     * matches. Example: three unread Requested orders at store S with 2, 4 and 3 people give S a
     * count of 3 and a people total of 9, and the text shows both numbers in the accent color.
     */
    public void checkBookingStatus()
    {
        ArrayList<String> whereArgs = null;
        StringBuilder selection = null;
        IndexLinkedHashMap<String, IntHolder> ilhmStoreOrderCountByStore = null;
        SpannableStringBuilder ssb = null;
        String text = "";
        Bundle bundle = null;

        // The selection and argument list are rebuilt for every filter so no condition leaks from
        // one filter into the next.
        for(EnumBookingStateFilter f: EnumBookingStateFilter.values()) {
            selection = new StringBuilder();
            whereArgs = new ArrayList<String>();
            // Each case adds one condition; the guard before each append only inserts " AND " when
            // something is already in the selection.
            switch (f){
                case REQUESTED:
                    if(selection.length() > 0) selection.append(" AND ");
                    // Matches rows whose stored state equals the ordinal of Requested or Tension,
                    // so the stored values must follow the enum's declaration order.
                    selection.append(StoreAppOrderTable.eColumns.ORDER_STATE.name())
                            .append(" in ( ").append(OrderState.Requested.ordinal())
                            .append(",").append(OrderState.Tension.ordinal()).append(" ) ");
                    break;
                case ANYCANCELED:
                    if(selection.length() > 0) selection.append(" AND ");
                    selection.append(StoreAppOrderTable.eColumns.ORDER_STATE.name())
                            .append(" in ( ").append(OrderState.Canceled.ordinal()).append(" ) ");
                    break;
                case RESERVECOMPLETED:
                    if(selection.length() > 0) selection.append(" AND ");
                    // The flag is bound as a query argument as the string form of the YES ordinal.
                    selection.append(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.name()).append(" =? ");
                    whereArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));
                    break;
                case EDITED:
                    if(selection.length() > 0) selection.append(" AND ");
                    // Matches orders edited at least once; the zero is bound as the string "0".
                    selection.append(StoreAppOrderTable.eColumns.MODIFY_COUNT.name()).append(" >? ");
                    whereArgs.add(String.valueOf(0));
                    break;
                // NONE skips the query and the cleanup below, so status messages for NONE are
                // never created or deleted here.
                case NONE:
                    continue;
            }

            // Every filter also requires the unread flag, so orders already marked read never
            // count.
            if(selection.length() > 0) selection.append(" AND ");
            selection.append(StoreAppOrderTable.eColumns.READ_FLAG.name()).append(" =? ");
            whereArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));
            // A fresh map per filter keeps the per-store counts of one filter separate from the
            // next.
            ilhmStoreOrderCountByStore = new IndexLinkedHashMap<>();
            try {
                // With a null projection all columns are returned; values are later read by
                // eColumns ordinal, which relies on that column order matching the enum. Each
                // filter adds at least one argument, so toArray returns an array sized to the
                // list.
                Cursor c = context.getContentResolver().query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, selection.toString(), whereArgs.toArray(new String[1]), null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The holder is looked up per row and created on the first row of a store.
                        IntHolder cihTotalCount = null;
                        String storeId = "";
                        int people = 0;
                        while (!c.isAfterLast()) {
                            // People and store id come from the current row; the holder's slot 0
                            // counts orders and slot 1 sums people.
                            people = c.getInt(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.ordinal());
                            storeId = c.getString(StoreAppOrderTable.eColumns.STORE_ID.ordinal());
                            // The map is keyed by store id, so rows of one store accumulate into
                            // the same holder.
                            cihTotalCount = ilhmStoreOrderCountByStore.get(storeId);
                            if(cihTotalCount==null) {
                                cihTotalCount = new IntHolder();
                                ilhmStoreOrderCountByStore.put(storeId, cihTotalCount);
                            }
                            cihTotalCount.arInteger[0]++; //order count
                            cihTotalCount.arInteger[1] += people; //order people count

                            // Advances until isAfterLast, so every row of the result is counted
                            // exactly once.
                            c.moveToNext();
                        }
                    }
                    // Closed only when a cursor was returned; a failing query leaves the map with
                    // whatever rows were counted before the failure.
                    c.close();
                }
            }
            catch (Exception eq) {

            }

            // An empty map means no unread orders matched, so the filter's stored messages and
            // in-memory status entry are cleared.
            if(ilhmStoreOrderCountByStore.size()>0) {
                // One message is produced per store that had matching rows.
                for(Map.Entry<String, IntHolder> e: ilhmStoreOrderCountByStore.entrySet()) {
                    int ordercount = e.getValue().arInteger[0];
                    if(ordercount > 0) {
                        ssb = new SpannableStringBuilder();
                        // The text is assembled as: lead-in, colored order count, middle text,
                        // colored people total, closing text, then the filter-specific tail.
                        ssb.append(context.getString(R.string.smblf_msg401));

                        // sl records where the count starts, so the color span covers exactly the
                        // appended digits.
                        int sl = ssb.length();
                        text = String.valueOf(ordercount);
                        if(text.length() > 0) {
                            ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl + text.length(), 0);
                        }

                        ssb.append(context.getString(R.string.smblf_msg402));

                        sl = ssb.length();
                        // Looks up the same holder as the current entry and reads the people total
                        // from slot 1.
                        text = String.valueOf(ilhmStoreOrderCountByStore.get(e.getKey()).arInteger[1]);
                        if(text.length() > 0) {
                            ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl + text.length(), 0);
                        }

                        ssb.append(context.getString(R.string.smblf_msg403));

                        bundle = new Bundle();

                        // RESERVECOMPLETED has no case of its own and falls to the default branch,
                        // whose highlighted word is colored blue rather than with the accent
                        // resource.
                        switch(f){
                            case REQUESTED:
                                ssb.append(context.getString(R.string.smblf_requested1));
                                sl = ssb.length();
                                text = context.getString(R.string.smblf_requested2);
                                if(text.length() > 0) {
                                    ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl + text.length(), 0);
                                }
                                break;
                            case ANYCANCELED:
                                ssb.append(context.getString(R.string.smblf_msg404));
                                sl = ssb.length();
                                text = context.getString(R.string.smblf_msg406);
                                if(text.length() > 0) {
                                    ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl + text.length(), 0);
                                }
                                ssb.append(context.getString(R.string.smblf_msg408));
                                break;
                            case EDITED:
                                ssb.append(context.getString(R.string.smblf_msg404));
                                sl = ssb.length();
                                text = context.getString(R.string.smblf_msg407);
                                if(text.length() > 0) {
                                    ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl + text.length(), 0);
                                }
                                ssb.append(context.getString(R.string.smblf_msg408));
                                break;
                            default:
                                ssb.append(context.getString(R.string.smblf_msg404));
                                sl = ssb.length();
                                text = context.getString(R.string.smblf_msg405);
                                if(text.length() > 0) {
                                    ssb.append(text).setSpan(new ForegroundColorSpan(Color.BLUE), sl, sl + text.length(), 0);
                                }
                                ssb.append(context.getString(R.string.smblf_msg408));
                                break;
                        }
                        bundle.putInt(EnumBookingStateFilter.class.getName(), f.ordinal());
                        bundle.putString(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListFragment.class.getName());
                        bundle.putBoolean("enablenavibar", true);

                        // Each store gets its own message in the BOOKINGSTATUS category; its
                        // action marks that filter's orders as read.
                        StoreAppInstantMsg storeAppInstantMsg = new StoreAppInstantMsg();
                        storeAppInstantMsg.strStoreId = e.getKey();
                        // The timestamp comes from the server-corrected clock, not the device
                        // clock.
                        storeAppInstantMsg.cTimestamp = StoreAppUtils.getSIPServerCorrectedNow();
                        storeAppInstantMsg.eMsgCategory = StoreAppInstantMsg.EnumIMCategory.BOOKINGSTATUS;
                        storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.MARKORDERREADBYFILTER;

                        // Html.toHtml keeps the color spans as HTML; newlines are stripped so the
                        // title is one line.
                        storeAppInstantMsg.strTitle = Html.toHtml(ssb).replace("\n", "");

                        // The parameter carries the label text from R.string.gotit.
                        storeAppInstantMsg.strParamId = context.getString(R.string.gotit);
                        // The filter ordinal is stored as text in strExtra;
                        // deleteIMByBookingStatus uses the same string form, which is how a
                        // filter's messages are found again.
                        storeAppInstantMsg.strExtra = String.valueOf(f.ordinal());
                        StoreAppDBUtils.insertInstantMsg(storeAppInstantMsg);
                        // The status entry is keyed by the filter name only, so the key is the
                        // same for every store under one filter.
                        StoreManagerBookingListFragment.putStatusMsg(f.name(), storeAppInstantMsg);
                    }
                    else {
                        // Clears both the in-memory entry and the stored messages for this filter.
                        StoreManagerBookingListFragment.removeStatusMsg(f.name());
                        StoreAppDBUtils.deleteIMByBookingStatus(String.valueOf(f.ordinal()));
                    }
                }
            }
            else {
                // Same cleanup as above, run when no store had matching unread orders.
                StoreAppDBUtils.deleteIMByBookingStatus(String.valueOf(f.ordinal()));
                StoreManagerBookingListFragment.removeStatusMsg(f.name());
            }
        }
    }



    /**
     * Sets a horizon of server-corrected now plus futureMinutes, truncated to the whole minute,
     * and writes a reconfirm message for every open, non-walk-in order due before that horizon
     * that already has a last-warn date. Example: now 10:07:42.5 and futureMinutes 30 give a
     * horizon of 10:37:00.000.
     */
    public void checkReconfirm(int futureMinutes)
    {
        StoreAppOrder storeAppOrder = null;
        ArrayList<String> whereArgs = null;
        StringBuilder selection = null;

        Calendar now = StoreAppUtils.getSIPServerCorrectedNow(), reconfirmTime;
        // A negative futureMinutes moves the horizon into the past.
        now.add(Calendar.MINUTE, futureMinutes);
        // Seconds and milliseconds are reset to their minimum so the horizon falls on a minute
        // boundary.
        now.set(Calendar.SECOND, now.getActualMinimum(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, now.getActualMinimum(Calendar.MILLISECOND));
        // reconfirmTime refers to the same Calendar object as now; no copy is made.
        reconfirmTime = now;
        // Forces the calendar fields to be recomputed
        now.getTimeInMillis();

        selection = new StringBuilder();
        whereArgs = new ArrayList<String>();

        if(selection.length() > 0) selection.append(" AND ");
        // Only Requested, Tension and Reserved orders are considered; accepted, finished and
        // canceled orders are excluded.
        selection.append(StoreAppOrderTable.eColumns.ORDER_STATE.name())
                .append(" IN ( ").append(OrderState.Requested.ordinal())
                .append(",").append(OrderState.Tension.ordinal())
                .append(",").append(OrderState.Reserved.ordinal())
                .append(" ) ");

        // Walk-in orders don't need confirmation
        if(selection.length() > 0) selection.append(" AND ");
        selection.append(StoreAppOrderTable.eColumns.E_ORDERFROM.name()).append(" != ? ");
        whereArgs.add(String.valueOf(EnumOrderFrom.Walkin.ordinal()));

        if(selection.length() > 0) selection.append(" AND ");
        selection.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <? ");
        // The due date is compared with "<" against an ISO UTC string, which relies on the stored
        // due dates using the same string format so that text order matches time order.
        whereArgs.add(StoreAppUtils.getISOUTCString(reconfirmTime));

        try {
            // The selection has three placeholders and the list holds three arguments in the same
            // order.
            Cursor c = context.getContentResolver().query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, selection.toString(), whereArgs.toArray(new String[1]), null);
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        // Each row is turned into a full order object before its warn date is
                        // checked.
                        storeAppOrder = StoreAppDBUtils.getOrderFromOrderDB(context, c);
                        // Orders with no last-warn date are skipped, so only orders that already
                        // got a warning are reconfirmed.
                        if (storeAppOrder.cLastWarnDate != null) {
                            logReconfirm(storeAppOrder);
                        }
                        c.moveToNext();
                    }
                }
                c.close();
            }
        }
        catch (Exception eq) {

        }
    }



    /**
     * Appends the shared message prefix: an optional marker, the formatted due date, a space, the
     * name segment in a state-dependent color, then the people count and unit. Example: a Standby
     * order without a name and with wait id 12 for 4 people gives "date placeholder #12 4 unit",
     * with "placeholder #12" in the main color.
     */
    private void ssbAppendDateNamePeopleCount(StoreAppOrder storeAppOrder, SpannableStringBuilder ssb)
    {
        String text;
        int sl;
        // The marker is added only when the seating status is 1 and no table is assigned.
        if(storeAppOrder.iSeatingStatus==1 && storeAppOrder.ilhmTables.size()==0) ssb.append("🤖");
        ssb.append(StoreAppUtils.formattedEricStyleDate(storeAppOrder.cDueDate, true));

        // The due date is always appended first, so this space normally separates date and name.
        if(ssb.length() > 0) ssb.append(" ");
        // sl marks the start of the name segment for the color span applied after the branch.
        sl = ssb.length();
        // A non-empty receiver name is shown with an optional gender title; otherwise a
        // placeholder based on the order source is shown.
        if(storeAppOrder.mReceiver.strName.length()>0)  {
            ssb.append(storeAppOrder.mReceiver.strName);
            if (storeAppOrder.mReceiver.eGender != null) {
                int sl1 = ssb.length();
                String gtitle = storeAppOrder.mReceiver.getGenderProcessedTitle(context);
                if (gtitle.length() > 0) {
                    // The gender title is shrunk to 60 percent of the normal size, only over its
                    // own characters.
                    ssb.append(gtitle).setSpan(new RelativeSizeSpan(0.6f), sl1, ssb.length(), 0);
                }
            }
        }
        else {
            // Walk-in orders add their first table name after " :", and Standby orders add their
            // wait id after " #"; each is added only when non-empty.
            ssb.append(AmstUtils.getNameUnknownString(context, storeAppOrder.eOrderFrom));
            if (storeAppOrder.eOrderFrom == EnumOrderFrom.Walkin && storeAppOrder.getFirstTableName().length()>0) {
                ssb.append(" :" + storeAppOrder.getFirstTableName());
            }
            else if (storeAppOrder.eOrderFrom == EnumOrderFrom.Standby && storeAppOrder.strWaitId.length()>0) {
                ssb.append(" #" + storeAppOrder.strWaitId);
            }
        }

        // Standby orders use the main color and all others the accent color; the span covers the
        // whole name segment, including any title or suffix.
        int nameColor = storeAppOrder.eOrderFrom == EnumOrderFrom.Standby? ContextCompat.getColor(context, R.color.sm_maincolor): ContextCompat.getColor(context, R.color.sm_bean);
        ssb.setSpan(new ForegroundColorSpan(nameColor), sl, ssb.length(), 0);
        // Set people
        text = String.valueOf(storeAppOrder.iTotalPeople);
        ssb.append(" ").append(text);
        ssb.append(" ").append(context.getString(R.string.people_unit));
    }



    /**
     * Builds a BOOKINGSTATUS message whose text and action depend on the order state, broadcasts
     * the title as a toast, stores it, and registers it under the order id plus "_orderstate".
     * logStatus 1 and 2 choose fixed texts for Accepted and Done in place of the state's display
     * string.
     */
    private void logBookingStatus(StoreAppOrder storeAppOrder, boolean readFlag, int logStatus)
    {
        Calendar eric_now = StoreAppUtils.getSIPServerCorrectedNow();
        StoreAppInstantMsg storeAppInstantMsg = new StoreAppInstantMsg();
        storeAppInstantMsg.strStoreId = storeAppOrder.strStoreId;
        storeAppInstantMsg.strOrderId = storeAppOrder.orderId;
        storeAppInstantMsg.eMsgCategory = StoreAppInstantMsg.EnumIMCategory.BOOKINGSTATUS;
        // The receive time is the due date, while the timestamp is the server-corrected time of
        // logging.
        storeAppInstantMsg.cReceiveDateTime = storeAppOrder.cDueDate;
        storeAppInstantMsg.cTimestamp = eric_now;
        // eIsRead is set only when readFlag is true; otherwise it keeps the message's default
        // value.
        if(readFlag) storeAppInstantMsg.eIsRead = EnumYesNo.YES;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableStringBuilder ssb2;
        int sl;
        String text;

        sl = 0;
        switch (storeAppOrder.orderState) {
            // Accepted shows the prefix, then the table names in the accent color, then either the
            // fixed auto-open text (logStatus 1, with an extra marker when no table is assigned)
            // or the state's display string; the parameter holds the localized order source.
            case Accepted:
                ssbAppendDateNamePeopleCount(storeAppOrder, ssb);  // Must display before seat names
                // Set seats names
                if(ssb.length() > 0) ssb.append(" ");
                sl = ssb.length();
                text = StoreAppUtils.ArrayListToDelimiterString(storeAppOrder.ilhmTables.keySet());
                if(text.length() > 0) {
                    ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
                }

                if(ssb.length() > 0) ssb.append(" ");
                if(logStatus == 1) {
                    if(storeAppOrder.ilhmTables.size()==0) ssb.append("⁉️");
                    ssb.append("自動開桌");
                }
                else ssb.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));

                storeAppInstantMsg.strParamId = storeAppOrder.eOrderFrom.getLocalizedString(context);
                break;
            case Reserved:
            // Reserved and Requested share this branch: the action becomes a phone call, the
            // parameter holds the call label as HTML, and the extra holds the receiver's primary
            // phone.
            case Requested:
                ssbAppendDateNamePeopleCount(storeAppOrder, ssb);
                if(ssb.length() > 0) ssb.append(" ");
                storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.PHONECALL;
                ssb2 = new SpannableStringBuilder();
                ssb2.append(context.getString(R.string.phonecall));
                storeAppInstantMsg.strParamId = Html.toHtml(ssb2).trim();
                storeAppInstantMsg.strExtra = storeAppOrder.mReceiver.getPrimaryPhone();
                ssb.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                break;
            // Done orders with tables show "tables (people unit)" in place of the usual prefix;
            // orders without tables use the usual prefix.
            case Done:
                // To replace seat names with people count
                if(storeAppOrder.ilhmTables.size() > 0) {
                    ssb.append(StoreAppUtils.ArrayListToDelimiterString(storeAppOrder.ilhmTables.keySet()));
                    ssb.append(" (");
                    sl = ssb.length();
                    text = String.valueOf(storeAppOrder.iTotalPeople);
                    if(text.length() > 0) {
                        ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
                    }
                    ssb.append(context.getString(R.string.people_unit));
                    ssb.append(")");
                    if(ssb.length() > 0) ssb.append(" ");
                }
                else {
                    ssbAppendDateNamePeopleCount(storeAppOrder, ssb);
                    if(ssb.length() > 0) ssb.append(" ");
                }

                storeAppInstantMsg.strParamId = context.getString(R.string.gotit);

                // logStatus 2 and 1 each append a fixed text; any other value appends the state's
                // display string.
                if (logStatus == 2) {
                    ssb.append("系統清桌");
                }
                else if (logStatus == 1) {
                    if(storeAppOrder.ilhmTables.size()==0) ssb.append("⁉️");
                    ssb.append("自動清桌");
                }
                else  ssb.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                break;
            // Canceled also offers a phone call to the receiver's primary phone.
            case Canceled:
                storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.PHONECALL;
                ssb2 = new SpannableStringBuilder();
                ssb2.append(context.getString(R.string.phonecall));
                storeAppInstantMsg.strParamId = Html.toHtml(ssb2).trim();
                storeAppInstantMsg.strExtra = storeAppOrder.mReceiver.getPrimaryPhone();
                // To replace seat names with people count
                if(storeAppOrder.ilhmTables.size() > 0) {
                    ssb.append(StoreAppUtils.ArrayListToDelimiterString(storeAppOrder.ilhmTables.keySet()));
                    ssb.append(" (");
                    sl = ssb.length();
                    text = String.valueOf(storeAppOrder.iTotalPeople);
                    if(text.length() > 0) {
                        ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
                    }
                    ssb.append(context.getString(R.string.people_unit));
                    ssb.append(")");

                    if(storeAppOrder.orderState == OrderState.Canceled) {
                        ssb.append(context.getString(R.string.smblf_seatpreparedcancel));
                    }

                    sl = ssb.length();
                    text = AmstUtils.getOrderStateDisplayString(context, storeAppOrder);
                    if(text.length() > 0) {
                        ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
                    }
                }
                else {
                    ssbAppendDateNamePeopleCount(storeAppOrder, ssb);
                    if(ssb.length() > 0) ssb.append(" ");
                    ssb.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                }
                break;
            // Any other state gets the prefix, the state string and the label from R.string.gotit
            // as parameter, with no action set here.
            default:
                storeAppInstantMsg.strParamId = context.getString(R.string.gotit);
                // Set duedate + people number
                ssbAppendDateNamePeopleCount(storeAppOrder, ssb);
                if(ssb.length() > 0) ssb.append(" ");
                ssb.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                break;
        }

        // Unlike checkBookingStatus, the HTML is only trimmed, so inner newlines produced by
        // toHtml are kept.
        storeAppInstantMsg.strTitle = Html.toHtml(ssb).trim();
        if (BuildConfigWrapper.inDebug()) {
            Log.d("logBookingStatus"," title=" + ssb.toString());
        }
        if (BuildConfigWrapper.inDebug())
            Log.d("logBookingStatus"," title=" + ssb.toString() + "trimmed=" + storeAppInstantMsg.strTitle);

        // The toast broadcast carries the title and the store id; the receiver reads them by the
        // StoreAppReceiver bundle keys.
        Bundle thisBundle = new Bundle();
        thisBundle.putString(StoreAppReceiver.BUNDLEKEY_TITLE, storeAppInstantMsg.strTitle);
        thisBundle.putString(StoreAppReceiver.BUNDLEKEY_STOREID, storeAppInstantMsg.strStoreId);
        AmstUtils.BroadcastMessage(context, StoreAppReceiver.SHOWERICSTYLETOAST, thisBundle);

        // The message is stored before it is registered as a status entry.
        StoreAppDBUtils.insertInstantMsg(storeAppInstantMsg);
        loggerShowNotification(storeAppOrder, ssb, storeAppInstantMsg, "_orderstate");
    }



    /**
     * Compares the new and previous order and builds a message that starts with the new values and
     * adds "(origin old-value)" segments for each changed field, plus notes for confirmation, lot
     * time, a not-me report and arrival. It is stored and broadcast only when a tracked change
     * sets someThingChanged. Both orders and their due dates must be non-null.
     */
    private void logBookingEdit(StoreAppOrder storeAppOrder, StoreAppOrder storeAppOrder_old, boolean readFlag)
    {
        Calendar eric_now = StoreAppUtils.getSIPServerCorrectedNow();
        StoreAppInstantMsg storeAppInstantMsg = new StoreAppInstantMsg();
        storeAppInstantMsg.strStoreId = storeAppOrder.strStoreId;
        storeAppInstantMsg.strOrderId = storeAppOrder.orderId;
        storeAppInstantMsg.eMsgCategory = StoreAppInstantMsg.EnumIMCategory.BOOKINGSTATUS;
        storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.PHONECALL;
        storeAppInstantMsg.cReceiveDateTime = storeAppOrder.cDueDate;
        storeAppInstantMsg.cTimestamp = eric_now;
        if(readFlag) storeAppInstantMsg.eIsRead = EnumYesNo.YES;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableStringBuilder ssb2;
        int sl;
        String text;
        boolean someThingChanged = false;

        // The prefix always reflects the new values; old values appear only inside the origin
        // segments added below.
        ssbAppendDateNamePeopleCount(storeAppOrder, ssb);  // Must display before seat names

        // The edited headline is added for changes to name, phone, due date, total people or
        // children; a change to baby seats alone adds the people origin segment but not this
        // headline.
        if (!storeAppOrder.mReceiver.strName.equalsIgnoreCase(storeAppOrder_old.mReceiver.strName)
                || !storeAppOrder.mReceiver.getPrimaryPhone().equalsIgnoreCase(storeAppOrder_old.mReceiver.getPrimaryPhone())
                || storeAppOrder.cDueDate.compareTo(storeAppOrder_old.cDueDate) != 0
                || storeAppOrder.iTotalPeople != storeAppOrder_old.iTotalPeople
                || storeAppOrder.iChild != storeAppOrder_old.iChild) {
            ssb.append(context.getString(R.string.bookingedited));
        }
        // Table notes only apply when the old order had tables: all removed gives the seat-lended
        // note; a size change, or a new set missing any old table, gives the seat-edited note.
        // Example: old {A1, A2} and new {A1, B3} differ because A2 is missing.
        if (storeAppOrder_old.ilhmTables.size() > 0) {
            if (storeAppOrder.ilhmTables.size() == 0) {
                ssb.append(" ").append(context.getString(R.string.seatlended));
            } else if ((storeAppOrder.ilhmTables.size() != storeAppOrder_old.ilhmTables.size()) || !(storeAppOrder.ilhmTables.keySet().containsAll(storeAppOrder_old.ilhmTables.keySet())))
                ssb.append(" ").append(context.getString(R.string.seatedited));
        }

        // Each origin segment is "(", the origin label, the old value in the accent color, then
        // ")"; the old value is skipped when empty but the brackets remain.
        if (!storeAppOrder.mReceiver.strName.equalsIgnoreCase(storeAppOrder_old.mReceiver.strName)) {
            if(ssb.length() > 0) ssb.append("(").append(context.getString(R.string.origin));
            // Names are compared without regard to case, so a change in letter case alone is not
            // reported.
            text = storeAppOrder_old.mReceiver.strName;
            sl = ssb.length();
            if (text.length() > 0) {
                ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl + text.length(), 0);
            }
            if(ssb.length() > 0) ssb.append(")");
            someThingChanged = true;
        }

        if(!storeAppOrder.mReceiver.getPrimaryPhone().equalsIgnoreCase(storeAppOrder_old.mReceiver.getPrimaryPhone())) {
            if(ssb.length() > 0) ssb.append("(").append(context.getString(R.string.origin));
            text = storeAppOrder_old.mReceiver.getPrimaryPhone();
            sl = ssb.length();
            if (text.length() > 0) {
                ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl + text.length(), 0);
            }
            if(ssb.length() > 0) ssb.append(")");
            someThingChanged = true;
        }

        if(storeAppOrder.cDueDate.compareTo(storeAppOrder_old.cDueDate) != 0) {
            if(ssb.length() > 0) ssb.append("(").append(context.getString(R.string.origin));
            // The old due date uses the same formatter as the prefix, so both dates read alike.
            text = StoreAppUtils.formattedEricStyleDate(storeAppOrder_old.cDueDate, true);
            sl = ssb.length();
            if(text.length() > 0) {
                ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
            }
            if(ssb.length() > 0) ssb.append(")");
            someThingChanged = true;
        }

        // Baby seats count here, so a change in any of total, children or baby seats shows the old
        // people text.
        if(storeAppOrder.iTotalPeople != storeAppOrder_old.iTotalPeople || storeAppOrder.iChild != storeAppOrder_old.iChild || storeAppOrder.iBabySeat != storeAppOrder_old.iBabySeat) {
            if(ssb.length() > 0) ssb.append("(").append(context.getString(R.string.origin));
            text = AmstUtils.GeneratePeopleText(context, storeAppOrder_old.iTotalPeople, storeAppOrder_old.iChild, storeAppOrder_old.iBabySeat);
            sl = ssb.length();
            if(text.length() > 0) {
                ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
            }
            if(ssb.length() > 0) ssb.append(")");
            someThingChanged = true;
        }

        // Uses the same table comparison as the seat notes above; an order that had no tables
        // never gets a table origin segment.
        if(storeAppOrder_old.ilhmTables.size() > 0) {
            if(storeAppOrder.ilhmTables.size() != storeAppOrder_old.ilhmTables.size() || !storeAppOrder.ilhmTables.keySet().containsAll(storeAppOrder_old.ilhmTables.keySet())) {
                if(ssb.length() > 0) ssb.append("(").append(context.getString(R.string.origin));
                text = StoreAppUtils.ArrayListToDelimiterString(storeAppOrder_old.ilhmTables.keySet());
                sl = ssb.length();
                if(text.length() > 0) {
                    ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
                }
                if(ssb.length() > 0) ssb.append(")");
                someThingChanged = true;
            }
        }

        // The confirmation note is added when a confirm date is present and the old order had none
        // or a different one.
        if(storeAppOrder.cLastConfirmDate != null ) {
            if (!(storeAppOrder_old.cLastConfirmDate != null && (storeAppOrder.cLastConfirmDate.compareTo(storeAppOrder_old.cLastConfirmDate) == 0))) {
                if (ssb.length() > 0) ssb.append(", ");
                ssb.append(context.getString(R.string.smblf_warningconfirmed));
                someThingChanged = true;
            }
        }
        // Reported only when the new lot time is positive and changed; both old and new minutes
        // are shown. Example: 90 to 120 gives "lot-time note (origin 90 min, new 120 min)".
        if(storeAppOrder.iBookingLotTime > 0 && storeAppOrder.iBookingLotTime != storeAppOrder_old.iBookingLotTime) {
            if(ssb.length() > 0) ssb.append(", ");
            ssb.append(context.getString(R.string.smblf_bookinglottimemodified));
            ssb.append("(").append(context.getString(R.string.datalog_origin));
            text = String.valueOf(storeAppOrder_old.iBookingLotTime);
            sl = ssb.length();
            if(text.length() > 0) {
                ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
            }
            ssb.append(context.getString(R.string.jmip_timer_min));
            ssb.append(", ");
            ssb.append(context.getString(R.string.datalog_new));
            sl = ssb.length();
            text = String.valueOf(storeAppOrder.iBookingLotTime);
            if(text.length() > 0) {
                ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
            }
            ssb.append(context.getString(R.string.jmip_timer_min));
            ssb.append(")");
            someThingChanged = true;
        }
        // Reported only when the new not-me value is positive and differs from the old one.
        if(storeAppOrder.iNotMe > 0 && storeAppOrder.iNotMe != storeAppOrder_old.iNotMe) {
            if(ssb.length() > 0) ssb.append(", ");
            ssb.append(context.getString(R.string.smblf_reportnotme));
            someThingChanged = true;
        }

        // Arrival is the change of isWait from 0 to a positive value; the arrived word follows a
        // comma with no space.
        if(storeAppOrder.isWait > 0 && storeAppOrder_old.isWait == 0) {
            ssb.append(",");
            sl = ssb.length();
            text = context.getString(R.string.arrived);
            if(text.length() > 0) {
                ssb.append(text).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, sl+text.length(), 0);
            }
            someThingChanged = true;
        }

        // The title is taken here, so the timing text built into ssb2 below goes to the parameter
        // and never into the title.
        storeAppInstantMsg.strTitle = Html.toHtml(ssb).trim();

        // For an arrival, the parameter shows how early or late the guest came relative to the due
        // date. Example: due 18:30 and arrival at 18:22:30 give -450000 ms, which toMinutes
        // truncates to -7, shown as the faster label and 7 minutes.
        if(storeAppOrder.isWait > 0 && storeAppOrder_old.isWait == 0) {

            ssb2 = new SpannableStringBuilder();
            long minutesDiff = TimeUnit.MILLISECONDS.toMinutes(eric_now.getTimeInMillis() - storeAppOrder.cDueDate.getTimeInMillis());
            sl = ssb2.length();
            // An arrival less than one full minute before or after the due time truncates to zero
            // and gets no early or late text.
            if(minutesDiff!=0) {
                if(minutesDiff<0) {
                    text = context.getString(R.string.faster);
                    minutesDiff = -minutesDiff;
                }
                else text = context.getString(R.string.slower);
                if(text.length()>0) {
                    ssb2.append(text).setSpan(new RelativeSizeSpan(0.6f), sl, sl + text.length(), 0);
                }
                ssb2.append(String.valueOf(minutesDiff)).append(context.getString(R.string.swdt_tv_minute_title));
                storeAppInstantMsg.strParamId = Html.toHtml(ssb2).trim();
                storeAppInstantMsg.strExtra = storeAppOrder.mReceiver.getPrimaryPhone();
            }
            else {
                // For an on-time arrival, the action is cleared and the parameter gets the label
                // from R.string.gotit.
                storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.NONE;
                storeAppInstantMsg.strParamId = context.getString(R.string.gotit);
            }

            someThingChanged = true;

        }
        else {
            // Without an arrival, the message keeps the phone call action to the receiver's
            // primary phone.
            storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.PHONECALL;
            ssb2 = new SpannableStringBuilder();
            ssb2.append(context.getString(R.string.phonecall));
            storeAppInstantMsg.strParamId = Html.toHtml(ssb2).trim();
            storeAppInstantMsg.strExtra = storeAppOrder.mReceiver.getPrimaryPhone();
        }

        // Nothing is broadcast or stored when no tracked change was found.
        if(someThingChanged) {
            if (BuildConfigWrapper.inDebug())
                Log.d("logBookingEdit","title=" + ssb2.toString());
            Bundle thisBundle = new Bundle();
            thisBundle.putString(StoreAppReceiver.BUNDLEKEY_TITLE, storeAppInstantMsg.strTitle);
            // Only the title is put in the toast bundle here; no store id is added.
            AmstUtils.BroadcastMessage(context, StoreAppReceiver.SHOWERICSTYLETOAST, thisBundle);
            StoreAppDBUtils.insertInstantMsg(storeAppInstantMsg);
            // A status entry is registered only when all tables were removed; it uses the plain
            // order id as key and ssb2 as text.
            if(storeAppOrder.ilhmTables.size() == 0 && storeAppOrder_old.ilhmTables.size() > 0) {
                loggerShowNotification(storeAppOrder, ssb2, storeAppInstantMsg);
            }
        }
    }


    /**
     * Builds the inbox message for an order change and stores it only when a change produced some
     * status text. With no previous order it treats the order as new; when the state changed it
     * reports only the state; otherwise it reports each changed field in turn. Category, right
     * emoji and action start from the previously saved message for this order, if any, so markers
     * persist between updates. newImportance decides the category when a check-in is revoked.
     */
    private void logGen3IM(StoreAppOrder storeAppOrder, StoreAppOrder storeAppOrder_old, boolean readFlag, int logStatus)
    {
        boolean someThingChanged = false;
        StoreAppInstantMsg storeAppInstantMsg = new StoreAppInstantMsg();
        storeAppInstantMsg.strStoreId = storeAppOrder.strStoreId;
        storeAppInstantMsg.strOrderId = storeAppOrder.orderId;
        storeAppInstantMsg.eMsgCategory = EnumIMCategory.INBOX;

        // Both times are copies of the order's timestamp, so later changes to the order's Calendar
        // do not alter the message.
        storeAppInstantMsg.cReceiveDateTime = (Calendar) storeAppOrder.cTimeStamp.clone();
        storeAppInstantMsg.cTimestamp = (Calendar) storeAppOrder.cTimeStamp.clone();
        StoreAppInstantMsg storeAppInstantMsg_saved = StoreAppDBUtils.getInstantMsgByOrderId(storeAppOrder.orderId);
        if(storeAppInstantMsg_saved!=null) {
            // The saved message's category and right emoji carry over, so a marker set by an
            // earlier update is not overwritten by the empty-check defaults below.
            storeAppInstantMsg.eMsgCategory = storeAppInstantMsg_saved.eMsgCategory;
            storeAppInstantMsg.strRightEmoji = storeAppInstantMsg_saved.strRightEmoji;
        }
        if(readFlag) storeAppInstantMsg.eIsRead = EnumYesNo.YES;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableStringBuilder ssb1 = new SpannableStringBuilder();
        int sl;

        sl = ssb.length();
        ssbAppendDateNamePeopleCount(storeAppOrder, ssb);
        // The space is always appended, so the status text never touches the people unit.
        ssb.append(" ");

        if(storeAppOrder_old!=null) {
            int newImportance = 0;

            // Sets the base category from the new state: Accepted and Reserved are normal,
            // Requested needs attention with a default marker and the brief-info action, and every
            // other state counts as done. The field checks below may raise the category again.
            switch(storeAppOrder.orderState) {
                case Accepted:
                case Reserved:
                    storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_NORMAL;
                    break;
                case Requested:
                    storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_ATTENTION;
                    // A fixed marker is assigned only when the message has no right emoji yet.
                    if(storeAppInstantMsg.strRightEmoji.length() == 0) storeAppInstantMsg.strRightEmoji = "\uD83D\uDCEE";
                    storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.TOORDERBRIEFINFOPAGE;
                    newImportance = 1;
                    break;
                default:
                    storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_DONE;
                    break;
            }

            // A state change reports only the new state, so field edits made in the same update
            // are not listed.
            if(storeAppOrder.orderState != storeAppOrder_old.orderState) {
                someThingChanged = true;
                switch(storeAppOrder.orderState) {
                    case Accepted:
                        // logStatus 1 uses a fixed auto-open text; otherwise the state string is
                        // shown, with an extra mark when the guest has checked in and the right
                        // emoji equals the marker assigned when a check-in is detected below.
                        if(logStatus == 1) {
                            ssb1.append("🕰️自動開桌");
                        }
                        else {

                            ssb1.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                            if(storeAppOrder.isWait > 0) {
                                if (storeAppInstantMsg.strRightEmoji.equalsIgnoreCase("\uD83D\uDECE\uFE0F")) ssb1.append("▶️");
                            }
                        }
                        break;
                    case Done:
                        // logStatus 2 and 1 choose two different fixed texts; any other value uses
                        // the state string.
                        if(logStatus == 2) {
                            ssb1.append("系統清桌⏰");
                        }
                        else if (logStatus == 1) {
                            ssb1.append("自動清桌⏰");
                        }
                        else  ssb1.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                        break;
                    case Canceled:
                        // logStatus 1 takes precedence; otherwise a cancel with no operator id (0)
                        // gets a fixed system text, and an operator cancel shows the state string.
                        if(logStatus == 1) {
                            ssb1.append("🕰自動取消");
                        }
                        else if(storeAppOrder.iOrderCanceledByOPId == 0) {
                            ssb1.append("🕰系統取消");
                        }
                        else {
                            ssb1.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                        }
                        break;
                    default:
                        ssb1.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                        // The change from Requested to Reserved gets an extra mark after the state
                        // string.
                        if(storeAppOrder.orderState == OrderState.Reserved && storeAppOrder_old.orderState == OrderState.Requested) ssb1.append("✅");
                        break;
                }

            }
            else {

                // Names are compared trimmed and without regard to case; the old name is shown in
                // full-width brackets only when non-empty.
                if (!storeAppOrder.mReceiver.strName.trim().equalsIgnoreCase(storeAppOrder_old.mReceiver.strName.trim())) {
                    someThingChanged = true;
                    // The edited header is written only by the first of these field checks that
                    // fires, since it requires an empty status text.
                    if (ssb1.length() == 0) ssb1.append("已改單");
                    if (storeAppOrder_old.mReceiver.strName.length() > 0)
                        ssb1.append("（⬅️ ").append(storeAppOrder_old.mReceiver.strName).append("）");
                }

                // The gender title is compared as displayed text, so two gender values with the
                // same title count as unchanged.
                if (!storeAppOrder.mReceiver.getGenderProcessedTitle(context).equalsIgnoreCase(storeAppOrder_old.mReceiver.getGenderProcessedTitle(context))) {
                    someThingChanged = true;
                    if (ssb1.length() == 0) ssb1.append("已改單");
                    if (storeAppOrder_old.mReceiver.getGenderProcessedTitle(context).length() > 0)
                        ssb1.append("（⬅️ ").append(storeAppOrder_old.mReceiver.getGenderProcessedTitle(context)).append("）");
                }

                // People counts are compared through their string form, and the old people text is
                // always shown.
                if (!storeAppOrder.getPeopleCount().equalsIgnoreCase(storeAppOrder_old.getPeopleCount())) {
                    someThingChanged = true;
                    if (ssb1.length() == 0) ssb1.append("已改單");
                    ssb1.append("（⬅️ ").append(AmstUtils.GeneratePeopleText(context, storeAppOrder_old)).append("）");
                }

                // Standby orders get a clock marker in place of the old date, plus a default flag
                // marker when no right emoji is set.
                if (storeAppOrder.cDueDate.compareTo(storeAppOrder_old.cDueDate) != 0) {
                    someThingChanged = true;
                    if (ssb1.length() == 0) ssb1.append("已改單");
                    if (storeAppOrder.eOrderFrom == EnumOrderFrom.Standby) ssb1.append("🕜");
                    else
                        ssb1.append("（⬅️ ").append(StoreAppUtils.formattedEricStyleDate(storeAppOrder_old.cDueDate, true)).append("）");
                    if (storeAppOrder.eOrderFrom == EnumOrderFrom.Standby && storeAppInstantMsg.strRightEmoji.length() == 0)
                        storeAppInstantMsg.strRightEmoji = "\uD83D\uDEA9";
                }
                // A lot time change is always reported with the old minutes, joined by a
                // full-width comma when text already exists.
                if (storeAppOrder.iBookingLotTime != storeAppOrder_old.iBookingLotTime) {
                    someThingChanged = true;
                    if (ssb1.length() > 0) ssb1.append("，");
                    ssb1.append("已變動時長");
                    ssb1.append("（⬅️ ").append(String.valueOf(storeAppOrder_old.iBookingLotTime)).append(" ").append(context.getString(R.string.amst_minute_shortunit)).append("）");

                }

                // Removing every table fires both this note and the swap note below, because the
                // table counts also differ. Example: 2 old tables and 0 new give both notes.
                if (storeAppOrder.ilhmTables.size()==0 && storeAppOrder_old.ilhmTables.size()>0) {
                    someThingChanged = true;
                    if (ssb1.length() > 0) ssb1.append("，");
                    ssb1.append("已移除配座");
                    ssb1.append("（⬅️ ").append(String.valueOf(storeAppOrder_old.getTotalUsedSeats())).append(" ").append(context.getString(R.string.seat_unit)).append("）");
                }
                // Adding tables to an order that had none reports the swap without an old seat
                // count.
                if (storeAppOrder.ilhmTables.size() != storeAppOrder_old.ilhmTables.size() || !storeAppOrder.ilhmTables.keySet().containsAll(storeAppOrder_old.ilhmTables.keySet())) {
                    someThingChanged = true;
                    if (ssb1.length() > 0) ssb1.append("，");
                    ssb1.append("已換座");
                    if (storeAppOrder_old.ilhmTables.size() > 0) {
                        ssb1.append("（⬅️ ").append(String.valueOf(storeAppOrder_old.getTotalUsedSeats())).append(" ").append(context.getString(R.string.seat_unit)).append("）");
                    }
                }
                // A not-me report counts only for the 0 to 1 change and only when the receiver's
                // server id is below 1; it raises the category and points the action to the
                // contact page.
                if (storeAppOrder.iNotMe == 1 && storeAppOrder_old.iNotMe == 0 && storeAppOrder.mReceiver.iServerDbId<1) {
                    someThingChanged = true;
                    if (ssb1.length() > 0) ssb1.append("，");
                    ssb1.append("否認下單");
                    storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_ATTENTION;
                    if (storeAppInstantMsg.strRightEmoji.length() == 0)
                        storeAppInstantMsg.strRightEmoji = "\uD83C\uDE1A";
                    newImportance = 1;
                    storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.TOCONTACTPAGE;
                }
                // Attendance is confirmed when the warn response turns YES, when a confirm date
                // appears for the first time, or when the confirm date changes while the response
                // is YES.
                if ((storeAppOrder.eWarnResponse != storeAppOrder_old.eWarnResponse && storeAppOrder.eWarnResponse== EnumYesNo.YES) ||
                        ((storeAppOrder.cLastConfirmDate!=null && storeAppOrder_old.cLastConfirmDate==null)
                             || (storeAppOrder.cLastConfirmDate!=null && storeAppOrder_old.cLastConfirmDate!=null
                                 && storeAppOrder.cLastConfirmDate.getTimeInMillis()!=storeAppOrder_old.cLastConfirmDate.getTimeInMillis()
                                 && storeAppOrder.eWarnResponse== EnumYesNo.YES)
                        )
                   ) {
                    someThingChanged = true;
                    if (ssb1.length() > 0) ssb1.append("，");
                    ssb1.append("已確認出席");
                }
                // This check depends on the current values only, so every field-diff update of a
                // Reserved order with a wait id fires it, marks the message read and raises the
                // category, even when nothing else changed.
                if (storeAppOrder.strWaitId.length() > 0 && storeAppOrder.orderState == OrderState.Reserved) {
                    someThingChanged = true;
                    if (ssb1.length() > 0) ssb1.append("，");
                    sl = ssb1.length();
                    ssb1.append("候位中");
                    ssb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, ssb1.length(), 0);
                    storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_ATTENTION;
                    storeAppInstantMsg.eIsRead = EnumYesNo.YES;
                    if (storeAppInstantMsg.strRightEmoji.length() == 0)
                        storeAppInstantMsg.strRightEmoji = "\uD83E\uDE91";
                    newImportance = 1;
                }

                // Check-in is the change of isWait from 0 to a positive value; it raises the
                // category and sets the check-in marker when none is present.
                if(storeAppOrder.isWait > 0 && storeAppOrder_old.isWait == 0) {
                    someThingChanged = true;
                    if(ssb1.length() > 0) ssb1.append("，");
                    sl = ssb1.length();
                    ssb1.append("已報到");
                    ssb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, ssb1.length(), 0);
                    storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_ATTENTION;
                    if(storeAppInstantMsg.strRightEmoji.length() == 0) storeAppInstantMsg.strRightEmoji = "\uD83D\uDECE\uFE0F";
                    newImportance = 1;
                }

                // This check also depends on current values only: seating status 1 with no table
                // fires on every field-diff update.
                if(storeAppOrder.iSeatingStatus == 1 && storeAppOrder.ilhmTables.size()==0) {
                    someThingChanged = true;
                    if (ssb1.length() > 0) ssb1.append("，");
                    ssb1.append(context.getString(R.string.smblf_cantautoseat));
                    storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_ATTENTION;
                    storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.TOORDERBRIEFINFOPAGE;
                    newImportance = 1;
                }


                // A revoked check-in on an open order uses the attention category if an earlier
                // check in this update raised importance; otherwise it becomes normal and the
                // right emoji is cleared. The text is appended with no separator.
                if(storeAppOrder.isWait==0 && storeAppOrder_old.isWait>0 && (storeAppOrder.orderState == OrderState.Reserved || storeAppOrder.orderState == OrderState.Requested)) {
                    someThingChanged = true;
                    storeAppInstantMsg.eMsgCategory = newImportance == 1 ? EnumIMCategory.GEN3_ATTENTION: EnumIMCategory.GEN3_NORMAL;
                    ssb1.append("取消報到");
                    if(newImportance == 0) storeAppInstantMsg.strRightEmoji = "";
                }

            }
        }
        else {
            // A new order is reported only when it is Standby, Requested, Reserved or Accepted;
            // any other new order leaves the status text empty, so nothing is stored.
            if(storeAppOrder.eOrderFrom == EnumOrderFrom.Standby) {
                someThingChanged = true;
                storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_ATTENTION;
                sl = ssb1.length();
                ssb1.append("候位中");
                ssb1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), sl, ssb1.length(), 0);
                storeAppInstantMsg.strRightEmoji = "\uD83E\uDE91";
            }
            else if(storeAppOrder.orderState == OrderState.Requested) {
                someThingChanged = true;
                storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_ATTENTION;
                ssb1.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
                storeAppInstantMsg.strRightEmoji = "\uD83D\uDCEE";
                storeAppInstantMsg.eActionType = PromoListElement.ELEMACTION.TOORDERBRIEFINFOPAGE;
            }
            else if(storeAppOrder.orderState == OrderState.Reserved) {
                someThingChanged = true;
                storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_NORMAL;
                ssb1.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
            }
            else if(storeAppOrder.orderState == OrderState.Accepted) {
                someThingChanged = true;
                storeAppInstantMsg.eMsgCategory = EnumIMCategory.GEN3_NORMAL;
                ssb1.append(AmstUtils.getOrderStateDisplayString(context, storeAppOrder));
            }
        }

        // Both conditions are required: a change that produced no status text stores nothing.
        if(someThingChanged && ssb1.length()>0) {
            // The status text follows the shared prefix, and the whole text becomes the HTML
            // title.
            ssb.append(ssb1);
            storeAppInstantMsg.strTitle = Html.toHtml(ssb).trim();
            StoreAppDBUtils.insertInstantMsg(storeAppInstantMsg);
        }

    }



    /**
     * Builds a reconfirm reminder from the shared prefix plus the reconfirm text, stores it and
     * registers it under the order id plus "_reconfirm", so it does not share a key with the state
     * messages.
     */
    private void logReconfirm(StoreAppOrder storeAppOrder)
    {
        Calendar eric_now = StoreAppUtils.getSIPServerCorrectedNow();
        StoreAppInstantMsg storeAppInstantMsg = new StoreAppInstantMsg();
        storeAppInstantMsg.strStoreId = storeAppOrder.strStoreId;
        storeAppInstantMsg.strOrderId = storeAppOrder.orderId;
        storeAppInstantMsg.eMsgCategory = StoreAppInstantMsg.EnumIMCategory.BOOKINGSTATUS;
        storeAppInstantMsg.cReceiveDateTime = storeAppOrder.cDueDate;
        storeAppInstantMsg.cTimestamp = eric_now;
        storeAppInstantMsg.strParamId = context.getString(R.string.gotit);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Set duedate + people number
        ssbAppendDateNamePeopleCount(storeAppOrder, ssb);

        ssb.append(context.getString(R.string.smblf_reconfirm));
        storeAppInstantMsg.strTitle = Html.toHtml(ssb).trim();

        StoreAppDBUtils.insertInstantMsg(storeAppInstantMsg);

        loggerShowNotification(storeAppOrder, ssb, storeAppInstantMsg, "_reconfirm");
    }



    /**
     * Same as the four-argument form with no suffix, so the key is the bare order id.
     */
    private void loggerShowNotification(StoreAppOrder storeAppOrder, SpannableStringBuilder ssb, StoreAppInstantMsg storeAppInstantMsg) {
        loggerShowNotification(storeAppOrder, ssb, storeAppInstantMsg, null);
    }

    /**
     * Only the message is registered under the composed key; the styled text passed in is not used
     * here.
     */
    private void  loggerShowNotification(StoreAppOrder storeAppOrder, SpannableStringBuilder ssb, StoreAppInstantMsg storeAppInstantMsg, String orderIdSuffix)
    {
        // Example: order id "A12" with suffix "_reconfirm" gives the key "A12_reconfirm"; a null
        // suffix gives "A12".
        String infoKey = orderIdSuffix != null ? (storeAppOrder.orderId + orderIdSuffix) : storeAppOrder.orderId;
        StoreManagerBookingListFragment.putStatusMsg(infoKey, storeAppInstantMsg);
    }



    /**
     * Shows a system notification for an order message unless the same text was already shown for
     * that key. The notification id saved for the key is passed back in, so a repeat for the same
     * key reuses it.
     */
    private void loggerShowNotification_oldver(StoreAppOrder storeAppOrder, SpannableStringBuilder ssb, StoreAppInstantMsg storeAppInstantMsg, String orderIdSuffix)
    {
        // The bundle names the booking-info fragment and the order id for the screen opened from
        // the notification.
        Bundle builder = new Bundle();
        builder.putString(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
        builder.putString("orderid", storeAppInstantMsg.strOrderId);
        String infoKey = orderIdSuffix != null ? (storeAppOrder.orderId + orderIdSuffix) : storeAppOrder.orderId;

        /*
        The last text shown for each key is remembered;
        the same text is not shown to the user again.
         */
        SpannableStringBuilder ssb_another = ilhmSsb.get(infoKey);
        // The text comparison ignores letter case and spans, so a change only in color or case
        // does not show a new notification.
        if (ssb_another == null || !ssb.toString().equalsIgnoreCase(ssb_another.toString())) {
            Integer notificationIdHolder = ilhmOrderIdvsNotificationId.get(infoKey);
            // A key with no saved id passes 0.
            int notificationId = notificationIdHolder != null? notificationIdHolder.intValue() : 0;
            notificationId = AmstUtils.showOwnerappNotification(context, StoreAppFragmentActivity.class.getName(), storeAppInstantMsg.strTitle, storeAppInstantMsg.strParamId, storeAppInstantMsg.strExtra , notificationId, 0, builder);
            // Only a positive returned id is saved; otherwise any earlier id for the key is kept.
            if (notificationId > 0) ilhmOrderIdvsNotificationId.put(infoKey, notificationId);

            // The text is recorded even when no id was saved, so the same text is not shown again
            // for this key.
            ilhmSsb.put(infoKey, ssb);
        }
    }

}
