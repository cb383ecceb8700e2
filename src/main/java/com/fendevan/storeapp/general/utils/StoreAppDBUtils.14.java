package com.fendevan.storeapp.general.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class StoreAppDBUtils {
	private final static String TAG = StoreAppDBUtils.class.getSimpleName();


	public static Cursor queryBookingOrderCursor(Calendar startCal, Calendar endCal, String storeID, boolean onlyReserved,
			boolean bIncludeDepartedOrder, boolean bIncludeStandbyOrder, ArrayList<String> alSeat, String OrderBy) {
		StringBuilder whereClause = new StringBuilder();
		ArrayList<String> alStr = new ArrayList<String>();

		// order status
		if (onlyReserved) {
			// Enum ordinals are written into the SQL and compared to stored integers, so
			// reordering any OrderState or EnumOrderBookingType constant changes which rows match.
			whereClause.append(StoreAppOrderTable.eColumns.ORDER_STATE.name());
			whereClause.append(" in ( ");
			whereClause.append(OrderState.Requested.ordinal());
			whereClause.append(",");
			whereClause.append(OrderState.Tension.ordinal());
			whereClause.append(",");
			whereClause.append(OrderState.Reserved.ordinal());
			if (bIncludeDepartedOrder) {
				whereClause.append(",");
				whereClause.append(OrderState.Accepted.ordinal());
			}
			whereClause.append(" ) ");
		}
		// onlyTableReservedOrder
		if (whereClause.length() > 0) {
			whereClause.append(" AND ");
		}
		whereClause.append(StoreAppOrderTable.eColumns.E_ORDERBOOKINGTYPE.name());
		whereClause.append(" in ( ");
		whereClause.append(EnumOrderBookingType.OnlyBooking.ordinal());
		whereClause.append(",");
		whereClause.append(EnumOrderBookingType.OrderAndBooking.ordinal());
		whereClause.append(" ) ");
		// is Store2HQ Order
		if (whereClause.length() > 0) {
			whereClause.append(" AND ");
		}
		whereClause.append(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name());
		whereClause.append(" =? ");
		alStr.add(String.valueOf(EnumYesNo.NO.ordinal()));
		// store id
		if (whereClause.length() > 0) {
			whereClause.append(" AND ");
		}
		whereClause.append(StoreAppOrderTable.eColumns.STORE_ID.name());
		whereClause.append(" =? ");
		alStr.add(storeID);
		// due date
		whereClause.append(" AND ((");
		whereClause.append(StoreAppOrderTable.eColumns.C_DUEDATE.name());
		whereClause.append(" >=? ");
		alStr.add(StoreAppUtils.getISOUTCString(startCal));

		if (whereClause.length() > 0) {
			whereClause.append(" AND ");
		}
		whereClause.append(StoreAppOrderTable.eColumns.C_DUEDATE.name());
		whereClause.append(" <=? )");
		alStr.add(StoreAppUtils.getISOUTCString(endCal));

		// With departed orders included, an Accepted order also matches when its seat date, not
		// its due date, falls inside the range.
		if (bIncludeDepartedOrder) {
			whereClause.append(" OR (");
			whereClause.append(StoreAppOrderTable.eColumns.ORDER_STATE.name());
			whereClause.append(" =? ");
			alStr.add(String.valueOf(OrderState.Accepted.ordinal()));

			whereClause.append(" AND ");
			whereClause.append(StoreAppOrderTable.eColumns.C_SEATDATE.name());
			whereClause.append(" >=? ");
			alStr.add(StoreAppUtils.getISOUTCString(startCal));

			whereClause.append(" AND ");
			whereClause.append(StoreAppOrderTable.eColumns.C_SEATDATE.name());
			whereClause.append(" <=? ) ");
			alStr.add(StoreAppUtils.getISOUTCString(endCal));
		}
		whereClause.append(")");

		boolean buildString = false;
		if (alSeat != null && alSeat.size() > 0) {
			StringBuilder alSeatStr = new StringBuilder();
			for (String strSeat : alSeat) {
				if (alSeatStr.length() > 0) {
					alSeatStr.append(" OR ");
				}
				alSeatStr.append(StoreAppOrderTable.eColumns.AR_STR_SEAT.name());
				alSeatStr.append(" LIKE ? ");
				// Each seat name is matched as a substring of the comma-joined seat column, so a
				// name that is part of a longer one also matches.
				alStr.add("%" + strSeat + "%");

				buildString = true;
			}

			if (buildString) {
				if (whereClause.length() > 0) {
					// The opening parenthesis keeps the seat ORs grouped; the clause is never
					// empty here, so this branch always runs.
					whereClause.append(" AND (");
				}
				whereClause.append(alSeatStr);
				whereClause.append(") ");
			}
		}
		// Standby orders are excluded only when the caller asks; every argument is bound with ? in
		// the same order its placeholder appears.
		if (bIncludeStandbyOrder == false) {
			if (whereClause.length() > 0) {
				whereClause.append(" AND ");
			}
			whereClause.append(StoreAppOrderTable.eColumns.E_ORDERFROM.name());
			whereClause.append(" != ? ");
			alStr.add(String.valueOf(EnumOrderFrom.Standby.ordinal()));
		}

		StringBuilder rawQueryStr = new StringBuilder();
		rawQueryStr.append("select * from ");
		rawQueryStr.append(StoreAppOrderTable.TABLENAME);
		rawQueryStr.append(" WHERE ");
		rawQueryStr.append(whereClause);
		rawQueryStr.append(" ORDER BY ");
		// OrderBy is appended as text; callers in this class pass either null or a due-date
		// ascending column expression.
		rawQueryStr.append(OrderBy);

		if (BuildConfigWrapper.inDebug())
			Log.d(TAG, "queryBookingOrderCursor rawquery=" + rawQueryStr.toString());

		if (BuildConfigWrapper.inDebug())
			Log.d(TAG, "queryBookingOrderCursor alStr=" + StoreAppUtils.ArrayListToDelimiterString(alStr));
		// The argument list is built only from fixed placeholders; the array hint of size 1 is
		// only a type hint, so toArray returns exactly alStr's elements in placeholder order.
		return StoreAppContentProvider.rawQuery(rawQueryStr.toString(), alStr.toArray(new String[1]));
	}
	
	// 1 = order count
	// 2 = order people count
	// 3 = late arrival seat count
	// 4 = late arrival order count
	// 5 = late arrival order people count
	// 6 = reserved order assigned table count
	// 7 = reserved order with table count
	// 8 = reserved order with table people count
	// 9 = accepted order table count
	// 10 = accepted order count
	// 11 = accepted order people count
	// 12 = empty table count
	// 14 = empty table seat count
	// 15 = table count
	// 17 = table seat count
	// 19 = modified unread order count
	// 20 = modified unread order people count
	// 22 yet seated standby
	// 23 yet seated standby order seat count
	// 25 yet seated late order lost seat
	// 26 yet seated late order lost seat seat count
	// 28 order done
	// 29 order done order people count
	// 31 order No rating
	// 32 order NoRating people
	// 34 order rating
	// 35 order rating people
	// 37 order positive rating
	// 38 order positive rating people
	// 40 order negative rating
	// 41 order negative rating people
	// 43 order box count
	// 44 order box count people count
	// 46 wait list count
	// 47 wait list people count
	// 49 wait order but due passed count
	// 50 wait order but due passed people count
	// 52 new order awaiting acknowledge count
	// 53 new order awaiting acknowledge people count
	// 55 duplicate order count
	// 56 duplicate order people count
	// 58 web order count
	// 59 web order people count
	public static IntHolder queryFilteredOrderStatus(Context context, Calendar startCal, Calendar endCal, StoreAppCustomInfo sAppCusInfo) {
		// Slot meanings are listed above; slots left out of that list stay zero.
		IntHolder intHolder = new IntHolder();

		Calendar calNow = StoreAppUtils.getSIPServerCorrectedNow();

		// Tables with no occupied orders count as empty; total table and seat counts include every
		// table.
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmNoBookingTables = sAppCusInfo.mSeatManagement.getItemsByLevel(EnumSeatLevel.TABLE);
		// check total seat
		for (StoreAppSeatInfo sSeatInfo : ilhmNoBookingTables.values()) {
			if (sSeatInfo.getOccupiedOrders().size() == 0) {
				intHolder.arInteger[12]++;
				intHolder.arInteger[14] += sSeatInfo.iSeats;
			}
			
			intHolder.arInteger[15]++;
			intHolder.arInteger[17] += sSeatInfo.iSeats;
		}

		// Standby orders are included and departed orders excluded, and no ordering is requested.
		Cursor cursor = queryBookingOrderCursor(startCal, endCal, sAppCusInfo.getStoreId(), false, false, true, null, null);
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					
					 
					StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
					order.setTimeZone(sAppCusInfo.timeZone);

					ArrayList<StoreAppSeatInfo> alDueSeats = new ArrayList<StoreAppSeatInfo>();

					for (String strSeat : order.ilhmTables.keySet()) {
						StoreAppSeatInfo SeatInfo = sAppCusInfo.mSeatManagement.searchItem(strSeat);

						if (SeatInfo != null)
							alDueSeats.add(SeatInfo);
					}

					intHolder.arInteger[1]++;
					intHolder.arInteger[2] += order.iTotalPeople;

					// 聯集坐位是否遲到( today - duedate)
					boolean bLateArrival = false;

					// Minutes since due; for example, with a booking lot time of 90 the seat
					// counts as late after 59.4 minutes, so 60 or more triggers it. Each late seat
					// adds one to slot 3 but the order adds only once to slots 4 and 5.
					int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(calNow.getTimeInMillis() - order.cDueDate.getTimeInMillis());
					if (order.orderState == OrderState.Accepted) {
						for (StoreAppSeatInfo SeatInfo : alDueSeats) {
							if (minutes > SeatInfo.iBookingLotTime * 0.66) {
								intHolder.arInteger[3]++;
								bLateArrival = true;
							}
						}
						if (bLateArrival) {
							intHolder.arInteger[4]++;
							intHolder.arInteger[5] += order.iTotalPeople;
						}
						intHolder.arInteger[9] += order.ilhmTables.size();


						intHolder.arInteger[10]++;
						intHolder.arInteger[11] += order.iTotalPeople;

						// A receiver server id below 1 is counted in slots 58 and 59.
						if (order.mReceiver.iServerDbId < 1) {
							intHolder.arInteger[58]++;
							intHolder.arInteger[59] += order.iTotalPeople;
						}
					}
					if ((order.modifyCount > 0) && (order.readFlag == EnumYesNo.NO)) {
						intHolder.arInteger[19]++;
						intHolder.arInteger[20] += order.iTotalPeople;
					}
					if (order.orderState == OrderState.Reserved) {
						if (order.eOrderFrom == EnumOrderFrom.Standby) {
							intHolder.arInteger[22]++;
							intHolder.arInteger[23] += order.iTotalPeople;
						}
						// A reserved order without tables goes to slots 25 and 26; with tables it
						// adds its table count to slot 6.
						if (order.ilhmTables.size() == 0) {
							intHolder.arInteger[25]++;
							intHolder.arInteger[26] += order.iTotalPeople;
						}
						else {
							intHolder.arInteger[6] += order.ilhmTables.size();
							intHolder.arInteger[7]++;
							intHolder.arInteger[8] += order.iTotalPeople;
						}
					}
					if (order.eBox == EnumYesNo.YES) {
						intHolder.arInteger[43]++;
						intHolder.arInteger[44] += order.iTotalPeople;
					}
					// Tables of accepted orders are removed from the table map after the empty
					// counts were taken, so slots 12 and 14 are unaffected by this removal.
					if (order.orderState == OrderState.Accepted) {
						for (String sTable : order.ilhmTables.keySet()) {
							ilhmNoBookingTables.remove(sTable);
						}
					}

					if (order.orderState == OrderState.Done) {
						intHolder.arInteger[28]++;
						intHolder.arInteger[29] += order.iTotalPeople;
						if (order.iRating > 0) {
							intHolder.arInteger[34]++;
							intHolder.arInteger[35] += order.iTotalPeople;
							// Ratings above 5 count as positive, ratings 1 to 5 as negative, and 0
							// or below as unrated.
							if (order.iRating > 5) {
								intHolder.arInteger[37]++;
								intHolder.arInteger[38] += order.iTotalPeople;
							}
							else {
								intHolder.arInteger[40]++;
								intHolder.arInteger[41] += order.iTotalPeople;
							}
						}
						else {
							intHolder.arInteger[31]++;
							intHolder.arInteger[32] += order.iTotalPeople;
						}
					}
					if (order.orderState == OrderState.Reserved) {
						if (order.isWait > 0) {
							intHolder.arInteger[46]++;
							intHolder.arInteger[47] += order.iTotalPeople;
						}
						if (order.cDueDate.before(calNow)) {
							intHolder.arInteger[49]++;
							intHolder.arInteger[50] += order.iTotalPeople;
						}
					}
					if (order.orderState == OrderState.Requested) {
						intHolder.arInteger[52]++;
						intHolder.arInteger[53] += order.iTotalPeople;
					}
					if ((order.iNotMe > 0) && ((order.orderState == OrderState.Requested) || (order.orderState == OrderState.Reserved))) {
						intHolder.arInteger[55]++;
						intHolder.arInteger[56] += order.iTotalPeople;
					}
					// A group order also counts as a duplicate when a member with the receiver's
					// order phone has cancelled; break keeps it to one count per order.
					if ((order.isAGroupBuyOrder == EnumYesNo.YES) && (order.mGroupInviteInfo != null)) {
						for (StoreAppGeneralUserInfo user : order.mGroupInviteInfo.alMembers) {
							if ((order.mReceiver.getContactMethod(EnumContactMethod.ORDER_PHONE).equalsIgnoreCase(user.getContactMethod(EnumContactMethod.ORDER_PHONE))) &&
									((order.orderState == OrderState.Requested) || (order.orderState == OrderState.Reserved))) {
								if (user.orderState == OrderState.Canceled) {
									intHolder.arInteger[55]++;
									intHolder.arInteger[56] += order.iTotalPeople;
									break;
								}
							}
						}
					}
					// The cursor is closed only after every row has been read; an empty result
					// leaves all order slots at zero.
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return intHolder;
	}

	
	// 0 = baseEmptyTableCount
	// 1 = baseSeatCount
	// 2 = baseYetDue
	// 3 = baseYetDue Seat Count
	// 4 = baseYetDue order without seat
	// 5 = baseYetDue order without seat People Count
	// 6 = Reserved Order Due
	// 7 = Reserved Order Due People Count
	// 8 = total order count
	// 9 = total order peopleCount
	// 10 = totalNoShowOrderCount
	// 11 = totalNoShowOrderPeopleCount
	// 12 = app order
	// 13 = app order People Count
	// 14 = http Order
	// 15 = http Order People Count
	// 16 = new EnumOrderState.Requested order count
	// 17 = new EnumOrderState.Requested order people count
	// 18 = paid or refunding deposit count plus payments over deadline
	// 19 = order overlap # (not seat)
	// 20 = all sofar departed order
	// 21 = departed order people only
	// 22 = yet seated standby order
	// 23 = yet seated standby order seat count

	public static IntHolder queryDailySeatStatus(Context context, Calendar startCal, Calendar endCal, StoreAppCustomInfo sAppCusInfo) {
		// This overload always runs the query itself, ordered by due date ascending, and delegates
		// the counting.
		return queryDailySeatStatus(context,
				queryBookingOrderCursor(startCal, endCal, sAppCusInfo.getStoreId(), false, false, true, null,
						StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC "),
				startCal, endCal, sAppCusInfo);
	}
	
	// 0 = baseEmptyTableCount
	// 1 = baseSeatCount
	// 2 = baseYetDue
	// 3 = baseYetDue Seat Count
	// 4 = baseYetDue order without seat
	// 5 = baseYetDue order without seat People Count
	// 6 = Reserved Order Due
	// 7 = Reserved Order Due People Count
	// 8 = total order count
	// 9 = total order peopleCount
	// 10 = totalNoShowOrderCount
	// 11 = totalNoShowOrderPeopleCount
	// 12 = app order
	// 13 = app order People Count
	// 14 = http Order
	// 15 = http Order People Count
	// 16 = new EnumOrderState.Requested order count ---> iOrderRequestCount
	// 17 = new EnumOrderState.Requested order people count  ----> iOrderRequestPeople
	// 18 = paid or refunding deposit count plus payments over deadline
	// 19 = order overlap # (not seat)
	// 20 = all sofar departed order --->  iSaveOrderCount
	// 21 = departed order people only ---> iSaveOrderPeople
	// 22 = yet seated standby order ---> iStandbyOrderCount
	// 23 = yet seated standby order seat count ----> iStandbyOrderPeople
	public static IntHolder queryDailySeatStatus(Context context, Cursor cursor, Calendar startCal, Calendar endCal, StoreAppCustomInfo sAppCusInfo) {

		IndexLinkedHashMap<String, StoreAppSeatInfo> alBaseEmptyTables = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
		IntHolder intHolder = new IntHolder();
		ArrayList<StoreAppOrder> alQueryOrder = new ArrayList<StoreAppOrder>();
		// A cursor is queried only when none is given and both dates exist; the end is pushed to
		// the last millisecond of its day, for example 18:30 becomes 23:59:59.999, so the whole
		// end day is included.
		if ((cursor == null) && (startCal != null) && (endCal != null)) {
			Calendar calEndTimeScale = (Calendar) endCal.clone();
			calEndTimeScale.set(Calendar.HOUR_OF_DAY, calEndTimeScale.getActualMaximum(Calendar.HOUR_OF_DAY));
			calEndTimeScale.set(Calendar.MINUTE, calEndTimeScale.getActualMaximum(Calendar.MINUTE));
			calEndTimeScale.set(Calendar.SECOND, calEndTimeScale.getActualMaximum(Calendar.SECOND));
			calEndTimeScale.set(Calendar.MILLISECOND, calEndTimeScale.getActualMaximum(Calendar.MILLISECOND));
			// Reading the time forces the calendar to recompute after the field sets.
			calEndTimeScale.getTimeInMillis();

			cursor = queryBookingOrderCursor(startCal, calEndTimeScale, sAppCusInfo.getStoreId(), false, false, true, null, StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC ");
			if (BuildConfigWrapper.inDebug()) Log.d(TAG, "queryDailySeatStatus() start=" + StoreAppUtils.getDateTimeStringDash(startCal) + " end=" + StoreAppUtils.getDateTimeStringDash(endCal));
		}
		else {
			if (BuildConfigWrapper.inDebug()) Log.d(TAG, "queryDailySeatStatus() with cursor in. start=" + StoreAppUtils.getDateTimeStringDash(startCal) + " end=" + StoreAppUtils.getDateTimeStringDash(endCal));
		}
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					alQueryOrder.add(StoreAppDBUtils.getOrderFromOrderDB(context, cursor));

					// Counts read columns by enum ordinal, so the column order of eColumns must
					// match the table's column order for these reads to work, since the query
					// selects all columns.
					int iTotalPeople = cursor.getInt(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.ordinal());

					OrderState orderState = OrderState.parse(cursor.getInt(StoreAppOrderTable.eColumns.ORDER_STATE.ordinal()));

					if ((orderState == OrderState.Requested) || (orderState == OrderState.Tension) || (orderState == OrderState.Reserved)) {
						intHolder.arInteger[2]++;
						intHolder.arInteger[3] += iTotalPeople;

						Calendar calDueDate = StoreAppUtils.getCalendarFromStr(cursor.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal()));
						// Slots 6 and 7 count only pending orders due by endCal, which can be
						// earlier than the day-end bound used for the query.
						if ((endCal != null) && (calDueDate.compareTo(endCal) <= 0)) {
							intHolder.arInteger[6]++;
							intHolder.arInteger[7] += iTotalPeople;
						}

						// An empty seat column means the pending order has no table yet.
						if ((cursor.getString(StoreAppOrderTable.eColumns.AR_STR_SEAT.ordinal()).length() == 0)) {
							intHolder.arInteger[4]++;
							intHolder.arInteger[5] += iTotalPeople;

							if ((endCal != null) && (calDueDate.compareTo(endCal) <= 0)) {
								intHolder.arInteger[22]++;
								intHolder.arInteger[23] += iTotalPeople;
							}
						}

						if (orderState == OrderState.Requested) {
							intHolder.arInteger[16]++;
							intHolder.arInteger[17] += iTotalPeople;
						}
					}
					// Every non-cancelled order is counted; App and StoreSelf are grouped as app
					// orders, Web and FB as http orders, and other sources fall into neither.
					if ((orderState != OrderState.Canceled)) {
						intHolder.arInteger[8]++;
						intHolder.arInteger[9] += iTotalPeople;

						EnumOrderFrom orderFrom = EnumOrderFrom.parse(cursor.getInt(StoreAppOrderTable.eColumns.E_ORDERFROM.ordinal()));
						if ((orderFrom == EnumOrderFrom.App) || (orderFrom == EnumOrderFrom.StoreSelf)) {
							intHolder.arInteger[12]++;
							intHolder.arInteger[13] += iTotalPeople;
						}
						else if ((orderFrom == EnumOrderFrom.Web) || (orderFrom == EnumOrderFrom.FB)) {
							intHolder.arInteger[14]++;
							intHolder.arInteger[15] += iTotalPeople;
						}
					}

					if (orderState == OrderState.NoShow) {
						intHolder.arInteger[10]++;
						intHolder.arInteger[11] += iTotalPeople;

					}

					PaymentState deposState = PaymentState.parse(cursor.getInt(StoreAppOrderTable.eColumns.E_DEPOSIT_STATE.ordinal()));
					if ((deposState == PaymentState.Paid) || (deposState == PaymentState.Refunding)) {
						intHolder.arInteger[18]++;
					}

					
					if (orderState == OrderState.Accepted)
					{
						// Tables of accepted orders are collected by name; the map keys
						// deduplicate a table shared by several accepted orders.
						String strSeats[] = cursor.getString(StoreAppOrderTable.eColumns.AR_STR_SEAT.ordinal()).split(",");
						for (String strTable : strSeats) {
							StoreAppSeatInfo sSeatInfo = sAppCusInfo.mSeatManagement.searchItem(strTable);
							if (sSeatInfo != null) {
								alBaseEmptyTables.put(strTable, sSeatInfo.clone());
							} 
						}

					}
					else if ((orderState == OrderState.Canceled) || (orderState == OrderState.Done) || (orderState == OrderState.NoShow)) {
						intHolder.arInteger[20]++;
						intHolder.arInteger[21] += iTotalPeople;
					}

					cursor.moveToNext();
				}
			}
			
			// Every pair of orders is compared once, so n orders make n*(n-1)/2 checks; three
			// mutually overlapping orders add 3.
			for (int i = 0; i < alQueryOrder.size(); i++) {
				for (int j = i + 1; j < alQueryOrder.size(); j++) {
					if (StoreAppUtils.SeatOverlapJudgement(alQueryOrder.get(i), alQueryOrder.get(j))) {
						intHolder.arInteger[19]++;
					}
				}
			}


			cursor.close();
		}

		// subtract tables occupied by accepted orders
		intHolder.arInteger[0] = sAppCusInfo.mSeatManagement.getItemsByLevel(EnumSeatLevel.TABLE).size() - alBaseEmptyTables.size();
		intHolder.arInteger[1] = 0;
		for (StoreAppSeatInfo sSeatInfo : sAppCusInfo.mSeatManagement.getItemsByLevel(EnumSeatLevel.TABLE).values()) {
			intHolder.arInteger[1] += sSeatInfo.iSeats;
		}
		for (StoreAppSeatInfo sSeatInfo : alBaseEmptyTables.values()) {
			intHolder.arInteger[1] -= sSeatInfo.iSeats;
		}

		if ((startCal != null) && (endCal != null)) {
			// Payments past their deadline are added only when both dates were given.
			intHolder.arInteger[18] += queryPaymentOverDeadLine(sAppCusInfo.getStoreId(), startCal, endCal);
		}
		return intHolder;
	}

	public static void queryOccupiedSeatStatus(Context context, Calendar startCal, Calendar endCal, StoreAppSeatManagement storeSeatManage) {
		// Both booked and occupied maps are rebuilt from scratch on each call.
		storeSeatManage.getBookedOrders().clear();
		storeSeatManage.getOccupiedStatus().clear();

		// Only pending orders plus accepted orders seated in range are loaded, including standby
		// orders.
		Cursor cursor = queryBookingOrderCursor(startCal, endCal, storeSeatManage.strStoreId, true, true, true, null, StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC ");
		if (BuildConfigWrapper.inDebug()) Log.d(TAG, "queryOccupiedSeatStatus() start=" + StoreAppUtils.getDateTimeStringDash(startCal) + " end=" + StoreAppUtils.getDateTimeStringDash(endCal));

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					// use seats from db instead
					String strSeatDBField = cursor.getString(StoreAppOrderTable.eColumns.AR_STR_SEAT.ordinal());
					String strSeats[] = strSeatDBField.split(",");
					StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
					order.setTimeZone(storeSeatManage.getTimeZone());
					storeSeatManage.getBookedOrders().put(order.orderId, order);


					// In seat-lock mode, pending orders without a seat lock have their tables
					// dropped, so they occupy no seats.
					if (storeSeatManage.getSeatLockMode() && (order.iSeatLock == 0) && ((order.orderState == OrderState.Requested) || (order.orderState == OrderState.Reserved))) {
						order.ilhmTables.clear();
						strSeats = new String[0];
					}

					for (String strTable : strSeats) {
						// Splitting an empty seat field yields one empty string, which is skipped.
						if (strTable.length() == 0) continue;
						StoreAppSeatInfo sSeatInfo = storeSeatManage.searchItem(strTable);
						if (sSeatInfo != null) {
							StoreAppSeatInfo tmpInfo = (StoreAppSeatInfo) storeSeatManage.getOccupiedStatus().get(strTable);
							if ( tmpInfo == null) {
								// The first order to claim a table registers it; later orders on
								// the same table are only appended to that table's order list.
								storeSeatManage.getOccupiedStatus().put(strTable, sSeatInfo);
							}
							sSeatInfo.alOrders.add(order);
						}
					}

					cursor.moveToNext();
				}
			}

			cursor.close();
		}

	}


}
