/*
 * Checks whether a reserved or accepted order's tables clash in time with other stored orders of
 * the same store, and reports the result to a Handler as integer message codes. run reads the
 * order's accepted time and booking length, then queries stored orders in a window of three hours
 * either side, passing the order's table ids. Each fetched order's interval is compared with the
 * order's own. Conflicts are tallied in local flags, and codes 3 and 4 may already be sent per
 * conflicting order inside the loop; summary codes 0–2 and 5–7 follow once the cursor is closed.
 * Requested orders get code 8 and any other state code 0, with no query.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

public class SeatOverlapJudgementRunnable implements Runnable {
	private static final String TAG = "SeatOverlapJudgementRunnable";
	private StoreAppOrder order;
	private Handler outerHandler;
	private Activity context;
	/**
	 * Half-width of the query window in minutes: 180, so an order accepted for 18:00 is checked
	 * against orders due between 15:00 and 21:00, unless the window end is moved forward below.
	 */
	private final int CAREMINUTES = 60 * 3;
	/**
	 * 15 minutes in milliseconds (900000); a gap up to this size between the two orders counts as
	 * a near overlap (code 5).
	 */
	private final int ACCEPTEDORDEROVERLAPMS = 1000 * 60 * 15;
	/**
	 * 5 minutes in milliseconds (300000); a gap shorter than this counts as a close overlap (code
	 * 6) rather than a near one.
	 */
	private final int ACCEPTEDORDERNEAROVERLAPMS = 1000 * 60 * 5;
	/**
	 * Order ids skipped during comparison; only the second constructor fills it.
	 */
	private HashSet<String> hsExcludeOrderIds = new HashSet<String>();

	public SeatOverlapJudgementRunnable(Activity contextIn, StoreAppOrder orderIn, Handler handlerIn) {
		super();
		context = contextIn;
		order = orderIn;
		outerHandler = handlerIn;
	}
	public SeatOverlapJudgementRunnable(Activity contextIn, StoreAppOrder orderIn, HashSet<String> hsExcludeOrderIdsIn, Handler handlerIn) {
		super();
		context = contextIn;
		order = orderIn;
		// Copies the caller's ids into this object's own set, so later changes to the passed set
		// do not affect the check; a null set throws here.
		hsExcludeOrderIds.addAll(hsExcludeOrderIdsIn);
		outerHandler = handlerIn;
	}

	public void run() {
		// Without an accepted time nothing is compared and no message is sent at all, so the
		// handler gets no reply in this case.
		if (order.getAcceptedDateTime() == null) {
			return;
		}
		// Reserved or accepted orders with no tables fall through to the final else and are
		// reported as accepted (code 0).
		if ((order.orderState == OrderState.Reserved || order.orderState == OrderState.Accepted) && order.ilhmTables.size() > 0) {
			Calendar cNow = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
			Calendar cStartCare = order.getAcceptedDateTime();
			cStartCare.add(Calendar.MINUTE, -CAREMINUTES);
			Calendar cEndCare = order.getAcceptedDateTime();
			cEndCare.add(Calendar.MINUTE, CAREMINUTES);
//			If end care is in the past, set it to current + 15 min
			if (cEndCare.compareTo(cNow) < 0) {
				cEndCare = (Calendar)cNow.clone();
				cEndCare.add(Calendar.MINUTE, 15);
			}
			Calendar cStartA = order.getAcceptedDateTime();
			Calendar cEndA = (Calendar)cStartA.clone();
			// The order's own end is its start plus its lot length, minus one second: 18:00 with
			// 60 minutes ends at 18:59:59, so an order starting at 19:00 does not count as
			// overlapping.
			cEndA.add(Calendar.MINUTE, order.iBookingLotTime);
			cEndA.add(Calendar.SECOND, -1);
			Calendar cEndOverlapJudgeA = (Calendar)cEndA.clone();
			// An accepted order whose scheduled end has passed is treated as holding its tables
			// until one second before now. Its judging end is pushed a further 15 minutes ahead,
			// so orders starting soon are still flagged.
			if (order.orderState == OrderState.Accepted && cEndA.compareTo(cNow) <= 0) {
				cEndA = (Calendar)cNow.clone();
				cEndA.add(Calendar.SECOND, -1);
				cEndOverlapJudgeA = (Calendar)cEndA.clone();
				cEndOverlapJudgeA.add(Calendar.MINUTE, 15);
			}
			ArrayList<String> arTableId = new ArrayList<String>();
			for (String sTableId: order.ilhmTables.keySet()) {
				arTableId.add(sTableId);
			}
			if (BuildConfigWrapper.inDebug()) {
				Log.d(TAG, "SeatOverlapJudgementRunnable. cStartCare= " + StoreAppUtils.getDateTimeStringDash(cStartCare) +
						", timezone="+cStartCare.getTimeZone().getDisplayName() +
						", cEndCare= " + StoreAppUtils.getDateTimeStringDash(cEndCare) +
						", timezone= " + cEndCare.getTimeZone().getDisplayName()
						);
			}
			if (BuildConfigWrapper.inDebug()) {
				Log.d(TAG, "SeatOverlapJudgementRunnable. now= " + StoreAppUtils.getDateTimeStringDash(cNow) +
						", timezone="+cNow.getTimeZone().getDisplayName()
						);
			}
//			check all previous accepted records in its designated time frame
			Cursor curOrder = StoreAppDBUtils.queryBookingOrderCursor(
					cStartCare, cEndCare, 
					order.strStoreId, true, true, true, arTableId,
					StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC ");
			// The flags accumulate over all fetched orders; once bOverlap is set, the fallback
			// test is also skipped for every later order.
			boolean bOverlap = false;
			boolean bStartOverlap = false;
			boolean bNearOverlap = false;
			boolean bCloseOverlap = false;
			boolean bEndOverlap = false;
			if (curOrder.moveToFirst() == true) {
				Calendar cStartB;
				Calendar cEndB;
				Calendar cEndOverlapJudgeB;
				while (!curOrder.isAfterLast()) {
					if (BuildConfigWrapper.inDebug()) {
						Log.d(TAG, "orderDuetime=" + curOrder.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal()));
					}
					StoreAppOrder oOrder = StoreAppDBUtils.getOrderFromOrderDB(context, curOrder);
					// Each fetched order takes the judged order's time zone before its accepted
					// time is read.
					oOrder.setTimeZone(order.getTimeZone());
					// Advancing before any continue stops skipped rows from being read again in an
					// endless loop.
					curOrder.moveToNext();
					if (hsExcludeOrderIds.contains(oOrder.orderId) ||
							order.orderState == OrderState.Canceled || order.orderState == OrderState.Done || order.orderState == OrderState.NoShow ||
							oOrder.orderState == OrderState.Canceled || oOrder.orderState == OrderState.Done || oOrder.orderState == OrderState.NoShow ) {
						continue;
					}
					cStartB = oOrder.getAcceptedDateTime();;
//					Tables are shared unless both orders mark the same table with flag 1
					boolean bSharedTable = false;
					for (Map.Entry<String, IntHolder> entry: order.ilhmTables.entrySet())
					{
						for (Map.Entry<String, IntHolder> entry1: oOrder.ilhmTables.entrySet()) {
							if (entry.getKey().equalsIgnoreCase(entry1.getKey()) && !(entry.getValue().arInteger[2] == 1 && entry1.getValue().arInteger[2] == 1)) {
								bSharedTable = true;
							}
						}
					}
					// Ignores orders without an accepted time, the judged order's own stored row,
					// and orders that share no table with it.
					if (cStartB != null && !order.orderId.equalsIgnoreCase(oOrder.orderId) && bSharedTable) {
						cEndB = (Calendar)cStartB.clone();
						cEndB.add(Calendar.MINUTE, oOrder.iBookingLotTime);
						cEndB.add(Calendar.SECOND, -1);
						cEndOverlapJudgeB = (Calendar)cEndB.clone();
						if (oOrder.orderState == OrderState.Accepted && cEndB.compareTo(cNow) <= 0) {
							cEndB = (Calendar)cNow.clone();
							cEndB.add(Calendar.SECOND, -1);
							cEndOverlapJudgeB = (Calendar)cEndB.clone();
							cEndOverlapJudgeB.add(Calendar.MINUTE, 15);
						}
						if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "table=" + order.ilhmTables.getKeyByIndex(0) + ", cStartA= " + StoreAppUtils.getDateTimeStringDash(cStartA));}
						if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "cEndA= " + StoreAppUtils.getDateTimeStringDash(cEndA));}
						if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "cEndOverlapJudgeA= " + StoreAppUtils.getDateTimeStringDash(cEndOverlapJudgeA));}
						if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "cStartB= " + StoreAppUtils.getDateTimeStringDash(cStartB));}
						if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "cEndB= " + StoreAppUtils.getDateTimeStringDash(cEndB));}
						if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "cEndOverlapJudgeB= " + StoreAppUtils.getDateTimeStringDash(cEndOverlapJudgeB));}
						// End check: the judged order's judging end falls inside the other order.
						// Without the overrun extension the delta is never negative here, so near
						// and close only arise when cEndOverlapJudgeA was pushed ahead. For
						// example, cEndA 19:59:59 with B starting at 20:10 gives -601000 ms
						// (near), and B at 20:03 gives -181000 ms (close).
						if (cEndOverlapJudgeA.compareTo(cStartB) >= 0 && cEndOverlapJudgeA.compareTo(cEndB) <= 0) {
							long endOverlap = cEndA.getTimeInMillis() - cStartB.getTimeInMillis();
							if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "endtime Overlap. delta=" + endOverlap);}
							if (endOverlap >= (-1 * ACCEPTEDORDEROVERLAPMS) && endOverlap <= (-1 * ACCEPTEDORDERNEAROVERLAPMS)) {
								bNearOverlap = true;
							} else if (endOverlap >= (-1 * ACCEPTEDORDERNEAROVERLAPMS) && endOverlap < 0) {
								bCloseOverlap = true;
							} else if ( endOverlap >=0 ) {
								bEndOverlap = true;
//								Send message "end time overlap" to handler
								Message msgOut = Message.obtain();
								msgOut.what = 4;
								// With no handler, every message is dropped silently; this holds
								// for each send below.
								if (outerHandler != null) {
									outerHandler.sendMessage(msgOut);
								}
								bOverlap = true;
							}
						}
						// Start check, mirrored: the judged order starts inside the other order's
						// judging interval. If B is overrunning with cEndB at 19:59:59 and this
						// order starts at 20:08, the delta is 481000 ms, which is a near overlap.
						if (cStartA.compareTo(cStartB) >= 0 && cStartA.compareTo(cEndOverlapJudgeB) <= 0) {
							long startOverlap = cStartA.getTimeInMillis() - cEndB.getTimeInMillis();
							if (BuildConfigWrapper.inDebug()) {Log.d(TAG, "starttime Overlap. delta=" + startOverlap);}
							if (startOverlap <= (ACCEPTEDORDEROVERLAPMS) && startOverlap >= (ACCEPTEDORDERNEAROVERLAPMS)) {
								bNearOverlap = true;
							} else if (startOverlap <= (ACCEPTEDORDERNEAROVERLAPMS) && startOverlap > 0) {
								bCloseOverlap = true;
							} else if ( startOverlap <=0 ) {
//								Send message "start time overlap" to handler
								Message msgOut = Message.obtain();
								msgOut.what = 3;
								if (outerHandler != null) {
									outerHandler.sendMessage(msgOut);
								}
								bOverlap = true;
								bStartOverlap = true;
							}
						}
						if (!bOverlap) {
							// Catches cases the two tests above miss and reports them as a start
							// overlap. For example, this order at 18:00–21:00 encloses another at
							// 19:00–20:00: its start is before B's, and its end is after B's end.
							if (cStartA.compareTo(cEndB) * cEndA.compareTo(cStartB) <= 0) {
//								True if StartA and EndA are on different sides of EndB and StartB
//								Send message "start time overlap" to handler
								Message msgOut = Message.obtain();
								msgOut.what = 3;
								if (outerHandler != null) {
									outerHandler.sendMessage(msgOut);
								}
								bOverlap = true;
								bStartOverlap = true;
							}
						}
					}
				}
			}
			// The summary messages below are sent only after every row has been read and the
			// cursor is closed.
			curOrder.close();
			
			// A start-only overlap yields code 2, an end-only one yields code 1, and both together
			// yield neither. Code 7 follows for any overlap, and codes 5 and 6 can be sent
			// alongside these.
			if (bOverlap && !bEndOverlap) {
//				Send message "seat booked" code 2 to handler
				Message msgOut = Message.obtain();
				msgOut.what = 2;
				if (outerHandler != null) {
					outerHandler.sendMessage(msgOut);
				}
			}
			if (bOverlap && !bStartOverlap) {
//				Send message "seat booked" code 1 to handler
				Message msgOut = Message.obtain();
				msgOut.what = 1;
				if (outerHandler != null) {
					outerHandler.sendMessage(msgOut);
				}
			}
			if (!bNearOverlap && !bCloseOverlap && !bOverlap) {
//				Send message "seat accepted" code 0 to handler
				Message msgOut = Message.obtain();
				msgOut.what = 0;
				if (outerHandler != null) {
					outerHandler.sendMessage(msgOut);
				}
			}
			if (bNearOverlap) {
//				Send message " seat near overlap" to handler
				Message msgOut = Message.obtain();
				msgOut.what = 5;
				if (outerHandler != null) {
					outerHandler.sendMessage(msgOut);
				}
			}
			if (bCloseOverlap) {
//				Send message " seat close overlap" to handler
				Message msgOut = Message.obtain();
				msgOut.what = 6;
				if (outerHandler != null) {
					outerHandler.sendMessage(msgOut);
				}
			}
			if (bOverlap) {
//				Send message " seat is overlapping" to handler
				Message msgOut = Message.obtain();
				msgOut.what = 7;
				if (outerHandler != null) {
					outerHandler.sendMessage(msgOut);
				}
			}
		} else if (order.orderState == OrderState.Requested) {
//			Send message "forcibly assigned" to handler
			Message msgOut = Message.obtain();
			// Requested orders are not compared; they are answered with code 8 only.
			msgOut.what = 8;
			if (outerHandler != null) {
				outerHandler.sendMessage(msgOut);
			}			
		} else {
//			Send message "seat accepted" code 0 to handler
			Message msgOut = Message.obtain();
			msgOut.what = 0;
			if (outerHandler != null) {
				outerHandler.sendMessage(msgOut);
			}
		}
	}

}
