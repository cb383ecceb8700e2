/*
 * Applies a worker-filled ChildCellHolder to its row views on the main thread: the guest's
 * booking-history counts, the last visit time, and the latest change log with its issuer. Each
 * message carries one holder in obj under the REFRESHDATA command. Any other message, or any
 * message once the activity is finishing or destroyed, is dropped. Every target view is
 * null-checked, so a row layout without some of these views still works. Each text is either set
 * or cleared, so the row never keeps a value from the order it showed before.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.fendevan.storeapp.adapters.BookingListExpandableAdapter;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;

/**
 * Main-thread side of BookingListExpandableAdapter.BookingHistoryCalcTask. The task fills a
 * ChildCellHolder on the worker thread (booking history, last visit, latest change log and its
 * issuer) and sends it here as a REFRESHDATA message; this handler writes those values into the
 * holder's views.
 */
public class ExlvCellBookingHistoryRefreshHandler extends Handler {

    /**
     * The activity supplies its lifecycle state for the guard and the strings and localized action
     * names used in the texts.
     */
    private Activity context;

    public ExlvCellBookingHistoryRefreshHandler(Activity context) {
        // Bound to the main looper whatever thread creates it, because the views may only be
        // touched on the main thread.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Rows of a closing activity are no longer shown, so their views are left alone.
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }
        // The command is compared by its ordinal, so the sender must put
        // EnumUICommand.REFRESHDATA.ordinal() in msg.what.
        if (msg.what != EnumUICommand.REFRESHDATA.ordinal() || !(msg.obj instanceof BookingListExpandableAdapter.ChildCellHolder)) {
            return;
        }
        BookingListExpandableAdapter.ChildCellHolder holder = (BookingListExpandableAdapter.ChildCellHolder) msg.obj;

        // Booking history of the guest at this store: total orders, then done / canceled / no-show
        // (IntHolder slots 0..3 from queryOrderByContactId(OrPhone)).
        if (holder.tv_bookinghistory != null) {
            if (holder.iIBookingHistory != null) {
                StringBuilder sb = new StringBuilder();
                // For example, slots {5, 3, 1, 1} read as 5 bookings, of which 3 were done, 1
                // canceled and 1 a no-show.
                sb.append("訂位 ").append(holder.iIBookingHistory.arInteger[0]).append(" 次（完成 ")
                        .append(holder.iIBookingHistory.arInteger[1]).append("、取消 ")
                        .append(holder.iIBookingHistory.arInteger[2]).append("、未到 ")
                        .append(holder.iIBookingHistory.arInteger[3]).append("）");
                holder.tv_bookinghistory.setText(sb.toString());
            } else {
                holder.tv_bookinghistory.setText("");
            }
        }
        if (holder.tv_lasttime != null) {
            if (holder.cLastVisitDate != null) {
                holder.tv_lasttime.setText(AmstUtils.formattedDateTime(holder.cLastVisitDate, null, true));
            } else {
                holder.tv_lasttime.setText("");
            }
        }

        // The latest change log: when, what, and who did it.
        StoreAppLog log = holder.mOrderLog;
        // A recycled row keeps no text of its earlier order where this order has no log or issuer.
        for (TextView tv : new TextView[] {holder.tv_lastmod, holder.tv_logaction, holder.tv_logdetail, holder.tv_stafftitle, holder.tv_staffname}) {
            if (tv != null) tv.setText("");
        }
        if (log != null) {
            if (holder.tv_lastmod != null) {
                holder.tv_lastmod.setText(log.cDate != null ? AmstUtils.formattedDateTime(log.cDate, null, true) : "");
            }
            if (holder.tv_logaction != null) {
                holder.tv_logaction.setText(log.eActionId != null ? log.eActionId.getLocalizedString(context) : "");
            }
            if (holder.tv_logdetail != null) {
                // Old and new values are shown only when they differ, as in the change log list.
                StringBuilder sb = new StringBuilder();
                // The values are compared ignoring case. For example, old "2" and new "4" give the
                // origin label with 2, then the new label between full-width spaces, then 4. An
                // empty old value leaves only the new value with no label, and equal values leave
                // the detail empty.
                if (log.strParam1 != null && log.strParam2 != null && !log.strParam1.equalsIgnoreCase(log.strParam2)) {
                    if (log.strParam1.length() > 0) {
                        sb.append(context.getString(R.string.datalog_origin)).append(log.strParam1);
                    }
                    if (log.strParam2.length() > 0) {
                        if (sb.length() > 0) {
                            sb.append("　").append(context.getString(R.string.datalog_new)).append("　");
                        }
                        sb.append(log.strParam2);
                    }
                }
                holder.tv_logdetail.setText(sb.toString());
            }
        }
        // No issuer leaves the staff views as cleared above.
        if (holder.mLogIssuerInfo != null) {
            if (holder.tv_stafftitle != null) {
                holder.tv_stafftitle.setText(holder.mLogIssuerInfo.strTitle);
            }
            if (holder.tv_staffname != null) {
                holder.tv_staffname.setText(holder.mLogIssuerInfo.strName);
            }
        }
    }
}
