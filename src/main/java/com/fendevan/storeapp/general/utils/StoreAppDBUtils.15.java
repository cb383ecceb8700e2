package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppLogTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class StoreAppDBUtils {
	/**
	 * Lists waiting orders due between startDate and endDate: requested, tension or reserved
	 * bookings not sent from store to HQ, coming from walk-in or standby, optionally for one
	 * store. Each order gets timeZone set before it is returned. An empty list means no match or a
	 * null cursor.
	 */
	public static ArrayList<StoreAppOrder> QueryWaitingStatus(Context context,String strStoreId,TimeZone timeZone,Calendar startDate,Calendar endDate){
		ArrayList<StoreAppOrder> orders = new ArrayList<StoreAppOrder>();
		StringBuilder sbSQLWhereCondition = new StringBuilder();
		ArrayList<String> selectionArg = new ArrayList<String>();
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.ORDER_STATE.name())
				.append(" IN ( ")
					.append(OrderState.Requested.ordinal()).append(",")
					.append(OrderState.Tension.ordinal()).append(",")
					.append(OrderState.Reserved.ordinal())
				.append(" ) ");
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.E_ORDERBOOKINGTYPE.name())
        .append(" in ( ")
        .append(EnumOrderBookingType.OnlyBooking.ordinal()).append(",")
        .append(EnumOrderBookingType.OrderAndBooking.ordinal());
		sbSQLWhereCondition.append(" ) ");
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name())
        .append(" =? ");
		selectionArg.add(String.valueOf(EnumYesNo.NO.ordinal()));
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.E_ORDERFROM.name())
		.append(" IN ( ")
			.append(EnumOrderFrom.Walkin.ordinal()).append(",")
			.append(EnumOrderFrom.Standby.ordinal())
		.append(" ) ");
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(startDate));
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(endDate));
		// A null or empty store id drops the store filter, so orders from every store are
		// returned.
		if(strStoreId!=null && strStoreId.length() > 0){
			if(sbSQLWhereCondition.length() > 0){
				sbSQLWhereCondition.append(" AND ");
			}
			sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" =? ");
			selectionArg.add(strStoreId);
		}
		// "* 1" makes SQLite sort the wait id numerically
		String strSortOrderWaitID = StoreAppOrderTable.eColumns.STR_WAITID.name() + " * 1";
		// Wait id is the main key and due date only breaks ties between equal wait ids.
		String strOrderBy = strSortOrderWaitID + " ASC, " + StoreAppOrderTable.eColumns.C_DUEDATE.name();
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append(StoreAppOrderTable.TABLENAME);
		sb.append(" WHERE ");
		sb.append(sbSQLWhereCondition);
		sb.append(" ORDER BY ");
		sb.append(strOrderBy);
		// Each "?" in the WHERE text takes its value from selectionArg in order of appending, so
		// placeholders and added arguments must stay in step. The state, booking type and
		// order-from lists are built into the SQL as enum ordinals, so reordering those enums
		// changes which rows match.
		Cursor cursor = StoreAppContentProvider.rawQuery(sb.toString(), selectionArg.toArray(new String[1]));
		if(cursor!=null ){
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false){
				StoreAppOrder order = getOrderFromOrderDB(context, cursor);
				order.setTimeZone(timeZone);
				orders.add(order);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return orders;
	}
	/**
	 * Returns the highest numeric wait id among orders due between startDate and endDate,
	 * optionally limited to one store. Unlike QueryWaitingStatus, no state, booking type or origin
	 * filter is applied, so any order in the range counts.
	 */
	public static int QueryNowWaitingNumber(String strStoreId,Calendar startDate,Calendar endDate){
		StringBuilder sbSQLWhereCondition = new StringBuilder();
		ArrayList<String> selectionArg = new ArrayList<String>();
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(startDate));
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(endDate));
		if(strStoreId!=null && strStoreId.length() > 0){
			if(sbSQLWhereCondition.length() > 0){
				sbSQLWhereCondition.append(" AND ");
			}
			sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" =? ");
			selectionArg.add(strStoreId);
		}
		// Rows are sorted by wait id times one, descending, so the first row holds the highest
		// numeric wait id. "10" sorts above "9" here, where a text sort would put "9" first.
		Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, sbSQLWhereCondition.toString(), selectionArg.toArray(new String[1]),
													  StoreAppOrderTable.eColumns.STR_WAITID.name() + " * 1 DESC "
													  );
		// Stays 0 when no order falls in the date range or store, so callers get 0 for an empty
		// day.
		int iNowWaitNumber = 0;
		if(cursor != null){
			cursor.moveToFirst();
			//first row holds the highest wait id
			if(cursor.getCount() > 0){
				try{
					// STR_WAITID is read by its enum ordinal as the column index, which holds only
					// while the table's column order matches eColumns and all columns are
					// selected. A non-numeric wait id is swallowed by the catch and gives 0.
					iNowWaitNumber = Integer.valueOf(cursor.getString(StoreAppOrderTable.eColumns.STR_WAITID.ordinal()));
				}catch(Exception e){}
			}
			cursor.close();
		}
		return iNowWaitNumber;
	}
	public static ArrayList<StoreAppOrder> QueryFitOrderCandidate(Context context, StoreAppSeatManagement seatMgnt){
		//calc start date&end date
		Calendar dtServer = StoreAppUtils.getSIPServerCorrectedNow();
		Calendar startDate = (Calendar) dtServer.clone();
		// The past window depends on calcMaxWaitingMinutes while the future window depends on
		// getBookingLotTime, yet both widths use getStoreDefaultBookingLotTime. With a default lot
		// of 30 minutes the window is now minus 60 to now plus 60. When the checks fail it falls
		// back to six hours on that side.
		if(seatMgnt.calcMaxWaitingMinutes() > 0){
			startDate.add(Calendar.MINUTE, -1 *(seatMgnt.getStoreDefaultBookingLotTime() * 2));//past two booking lots to search
		}else{
			startDate.add(Calendar.MINUTE, -6 *60);//past 360 minutes to search
		}
		Calendar endDate = (Calendar) dtServer.clone();
		if(seatMgnt.getBookingLotTime() > 0){
			endDate.add(Calendar.MINUTE, seatMgnt.getStoreDefaultBookingLotTime() * 2);// future two booking lots to search
		}else{
			endDate.add(Calendar.MINUTE, 6 * 60);// future 360 minutes to search
		}
		return QueryFitOrderCandidate(context, seatMgnt, startDate, endDate);
	}
	/**
	 * Finds open booking orders due in the window whose party size is no larger than the seats
	 * chosen in seatMgnt. Only parties that fit the chosen seats are candidates.
	 */
	public static ArrayList<StoreAppOrder> QueryFitOrderCandidate(Context context, StoreAppSeatManagement seatMgnt,Calendar startDate,Calendar endDate){
		ArrayList<StoreAppOrder> orders = new ArrayList<StoreAppOrder>();
		StringBuilder sbSQLWhereCondition = new StringBuilder();
		ArrayList<String> selectionArg = new ArrayList<String>();
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.ORDER_STATE.name())
				.append(" IN ( ")
					.append(OrderState.Requested.ordinal()).append(",")
					.append(OrderState.Tension.ordinal()).append(",")
					.append(OrderState.Reserved.ordinal())
				.append(" ) ");
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.E_ORDERBOOKINGTYPE.name())
        .append(" in ( ")
        .append(EnumOrderBookingType.OnlyBooking.ordinal()).append(",")
        .append(EnumOrderBookingType.OrderAndBooking.ordinal());
		sbSQLWhereCondition.append(" ) ");
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name())
        .append(" =? ");
		selectionArg.add(String.valueOf(EnumYesNo.NO.ordinal()));
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(startDate));
		
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(endDate));
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.name()).append(" <= ? ");
		// I_TOTALPEOPLE <= chosen seats, so with 4 chosen seats parties of 1 to 4 match and 5 does
		// not.
		selectionArg.add(String.valueOf(seatMgnt.calcChoosedSeats()));
		if(seatMgnt.strStoreId!=null && seatMgnt.strStoreId.length() > 0){
			if(sbSQLWhereCondition.length() > 0){
				sbSQLWhereCondition.append(" AND ");
			}
			sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" =? ");
			selectionArg.add(seatMgnt.strStoreId);
		}
		// Without chosen tables the sort is by wait id as stored text, not numerically as in
		// QueryWaitingStatus.
		String strOrderBy = StoreAppOrderTable.eColumns.STR_WAITID.name(); 
		if(seatMgnt.getChoosedTables().size() > 0){
				// orders already assigned to the first chosen table come first
				strOrderBy = " CASE WHEN "  
							+ (StoreAppOrderTable.eColumns.AR_STR_SEAT.name() + " LIKE '%" + String.valueOf(seatMgnt.getChoosedTables().iterator().next()) + "%' THEN 1 ELSE 2 END, " + StoreAppOrderTable.eColumns.STR_WAITID.name())
							;
		}
		Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, sbSQLWhereCondition.toString(), selectionArg.toArray(new String[1]),
													  strOrderBy
													  );
		if(cursor!=null){
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false){
				StoreAppOrder order = getOrderFromOrderDB(context, cursor);
				order.setTimeZone(seatMgnt.getTimeZone());
				orders.add(order);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return orders;
	}
	/**
	 * The same window rule as the seat-management overload, but both sides use
	 * seatInfo.iBookingLotTime. A lot of 45 gives now minus 90 to now plus 90 minutes, and a lot
	 * of 0 or less gives six hours each way.
	 */
	public static ArrayList<StoreAppOrder> QueryFitOrderCandidate(Context context, StoreAppSeatInfo seatInfo){
		//calc start date&end date
		Calendar dtServer = StoreAppUtils.getSIPServerCorrectedNow();
		Calendar startDate = (Calendar) dtServer.clone();
		if(seatInfo.iBookingLotTime > 0){
			startDate.add(Calendar.MINUTE, -1 *(seatInfo.iBookingLotTime * 2));//past two booking lots to search
		}else{
			startDate.add(Calendar.MINUTE, -6 *60);//past 360 minutes to search
		}
		Calendar endDate = (Calendar) dtServer.clone();
		if(seatInfo.iBookingLotTime > 0){
			endDate.add(Calendar.MINUTE, seatInfo.iBookingLotTime * 2);// future two booking lots to search
		}else{
			endDate.add(Calendar.MINUTE, 6 * 60);// future 360 minutes to search
		}
		return QueryFitOrderCandidate(context, seatInfo, startDate, endDate);
	}
	/**
	 * Candidates for a single seat: open bookings in the window with party size at most
	 * seatInfo.iSeats. There is no store filter here, unlike the other overload.
	 */
	public static ArrayList<StoreAppOrder> QueryFitOrderCandidate(Context context, StoreAppSeatInfo seatInfo,Calendar startDate,Calendar endDate){
		ArrayList<StoreAppOrder> orders = new ArrayList<StoreAppOrder>();
		StringBuilder sbSQLWhereCondition = new StringBuilder();
		ArrayList<String> selectionArg = new ArrayList<String>();
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.ORDER_STATE.name())
			.append(" IN ( ")
				.append(OrderState.Requested.ordinal()).append(",")
				.append(OrderState.Tension.ordinal()).append(",")
				.append(OrderState.Reserved.ordinal())
			.append(" ) ");
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.E_ORDERBOOKINGTYPE.name())
    		.append(" in ( ")
    		.append(EnumOrderBookingType.OnlyBooking.ordinal()).append(",")
    		.append(EnumOrderBookingType.OrderAndBooking.ordinal());
		sbSQLWhereCondition.append(" ) ");
		if(sbSQLWhereCondition.length() > 0){	sbSQLWhereCondition.append(" AND ");}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name())
    		.append(" =? ");
		selectionArg.add(String.valueOf(EnumYesNo.NO.ordinal()));
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(startDate));
		
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <=? ");
		selectionArg.add(StoreAppUtils.getISOUTCString(endDate));
		if(sbSQLWhereCondition.length() > 0){
			sbSQLWhereCondition.append(" AND ");
		}
		sbSQLWhereCondition.append(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.name()).append(" <= ? ");
		selectionArg.add(String.valueOf(seatInfo.iSeats));
		// Orders whose seat list contains this seat's global id sort first, then by wait id as
		// text. This uses the same substring LIKE match as above.
		String strOrderBy = " CASE WHEN "  
							+ (StoreAppOrderTable.eColumns.AR_STR_SEAT.name() + " LIKE '%" + seatInfo.getGlobalId() + "%' THEN 1 ELSE 2 END, " 
										+ StoreAppOrderTable.eColumns.STR_WAITID.name());
		Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, sbSQLWhereCondition.toString(), selectionArg.toArray(new String[1]),
													  strOrderBy
													  );
		if(cursor!=null){
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false){
				StoreAppOrder order = getOrderFromOrderDB(context, cursor);
				order.setTimeZone(seatInfo.timeZone);
				orders.add(order);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return orders;
	}
	
	
	
	/**
	 * Inserts one log row and returns the new row id parsed from the last path segment of the
	 * returned Uri. It returns 0 when the insert yields no Uri or the segment is not a number. The
	 * issuer id is always stored as -1.
	 */
	public static int insertOrderChangeLog(StoreAppLog orderChangeLog){
		ContentValues contentValues = new ContentValues();
		contentValues.put(StoreAppLogTable.eColumns.C_DATE.name(), 		StoreAppUtils.getISOUTCString(orderChangeLog.cDate));
		contentValues.put(StoreAppLogTable.eColumns.E_TYPE.name(),		orderChangeLog.eType);
		// eCategory and eActionId must be non-null, because their ordinals are read directly.
		contentValues.put(StoreAppLogTable.eColumns.E_CATEGORY.name(),	orderChangeLog.eCategory.ordinal());
		contentValues.put(StoreAppLogTable.eColumns.E_ACTIONID.name(),	orderChangeLog.eActionId.ordinal());
		contentValues.put(StoreAppLogTable.eColumns.STR_PARAM0.name(),	orderChangeLog.strParam0);
		contentValues.put(StoreAppLogTable.eColumns.STR_PARAM1.name(),	orderChangeLog.strParam1);
		contentValues.put(StoreAppLogTable.eColumns.STR_PARAM2.name(),	orderChangeLog.strParam2);
		contentValues.put(StoreAppLogTable.eColumns.STR_PARAM3.name(),	orderChangeLog.strParam3);
		contentValues.put(StoreAppLogTable.eColumns.STR_PARAM4.name(),	orderChangeLog.strParam4);
		contentValues.put(StoreAppLogTable.eColumns.STR_DESC.name(), 	orderChangeLog.strDesc);
		contentValues.put(StoreAppLogTable.eColumns.I_ISSUER_ID.name(),	-1);
		contentValues.put(StoreAppLogTable.eColumns.STR_TRANSACTION_ID.name(),	orderChangeLog.strTransactionId);
		contentValues.put(StoreAppLogTable.eColumns.I_OPERATOR_ID.name(),	orderChangeLog.iOperatorMainId);
		Uri resultUri = StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppLogTable.TABLENAME), contentValues);
		if(resultUri !=null){
			String strNewRowId = resultUri.getPath();
			try{
				return Integer.valueOf(strNewRowId.substring(strNewRowId.lastIndexOf("/") + 1));
			}catch(Exception e){}
			
		}
		return 0;
	}
	/**
	 * Builds a log from the cursor's current row, reading columns by enum ordinal, so the cursor
	 * must have been queried with all columns in table order. It returns null only for a null
	 * cursor. If a read fails, the partly filled log is returned rather than null.
	 */
	public static StoreAppLog getOrderChangeLog(Cursor cursor){
		StoreAppLog orderChangeLog = null;
		if(cursor != null){
			try{
				orderChangeLog = new StoreAppLog();
				orderChangeLog._id = 			cursor.getInt(	StoreAppLogTable.eColumns._id.ordinal());
				orderChangeLog.cDate = 			StoreAppUtils.getCalendarFromStr(cursor.getString(	StoreAppLogTable.eColumns.C_DATE.ordinal()));
				orderChangeLog.eType = 			cursor.getInt(	StoreAppLogTable.eColumns.E_TYPE.ordinal());
				orderChangeLog.eCategory = 		EnumLogCategory.parse(cursor.getInt(StoreAppLogTable.eColumns.E_CATEGORY.ordinal()));
				orderChangeLog.eActionId = 		EnumLogActionId.parse(cursor.getInt(	StoreAppLogTable.eColumns.E_ACTIONID.ordinal()));
				orderChangeLog.strParam0 = 		cursor.getString(	StoreAppLogTable.eColumns.STR_PARAM0.ordinal());
				orderChangeLog.strParam1 = 		cursor.getString(	StoreAppLogTable.eColumns.STR_PARAM1.ordinal());
				orderChangeLog.strParam2 = 		cursor.getString(	StoreAppLogTable.eColumns.STR_PARAM2.ordinal());
				orderChangeLog.strParam3 = 		cursor.getString(	StoreAppLogTable.eColumns.STR_PARAM3.ordinal());
				orderChangeLog.strParam4 = 		cursor.getString(	StoreAppLogTable.eColumns.STR_PARAM4.ordinal());
				orderChangeLog.strDesc = 		cursor.getString(	StoreAppLogTable.eColumns.STR_DESC.ordinal());
				orderChangeLog.strTransactionId=cursor.getString(	StoreAppLogTable.eColumns.STR_TRANSACTION_ID.ordinal());
				orderChangeLog.iOperatorMainId=cursor.getInt(	StoreAppLogTable.eColumns.I_OPERATOR_ID.ordinal());
			}catch(Exception e){
			}
		}
		return orderChangeLog;
	}
	/**
	 * Builds one ContentValues per log with the same mapping as insertOrderChangeLog and sends
	 * them in a single bulkInsert. An empty list makes no provider call.
	 */
	public static void BulkInsertOrderChangeLog(ArrayList<StoreAppLog> orderChangeLogs){
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for(int i=0; i < orderChangeLogs.size(); i++){
			StoreAppLog orderChangeLog = orderChangeLogs.get(i);
			ContentValues content = new ContentValues();
			content.put(StoreAppLogTable.eColumns.C_DATE.name(), 		StoreAppUtils.getISOUTCString(orderChangeLog.cDate));
			content.put(StoreAppLogTable.eColumns.E_TYPE.name(),		orderChangeLog.eType);
			content.put(StoreAppLogTable.eColumns.E_CATEGORY.name(),	orderChangeLog.eCategory.ordinal());
			content.put(StoreAppLogTable.eColumns.E_ACTIONID.name(),	orderChangeLog.eActionId.ordinal());
			content.put(StoreAppLogTable.eColumns.STR_PARAM0.name(),	orderChangeLog.strParam0);
			content.put(StoreAppLogTable.eColumns.STR_PARAM1.name(),	orderChangeLog.strParam1);
			content.put(StoreAppLogTable.eColumns.STR_PARAM2.name(),	orderChangeLog.strParam2);
			content.put(StoreAppLogTable.eColumns.STR_PARAM3.name(),	orderChangeLog.strParam3);
			content.put(StoreAppLogTable.eColumns.STR_PARAM4.name(),	orderChangeLog.strParam4);
			content.put(StoreAppLogTable.eColumns.STR_DESC.name(), 	orderChangeLog.strDesc);
			content.put(StoreAppLogTable.eColumns.I_ISSUER_ID.name(),	-1);
			content.put(StoreAppLogTable.eColumns.STR_TRANSACTION_ID.name(),	orderChangeLog.strTransactionId);
			content.put(StoreAppLogTable.eColumns.I_OPERATOR_ID.name(),	orderChangeLog.iOperatorMainId);
			contentValues.add(content);
		}
		if(contentValues.size() > 0){
			StoreAppContentProvider.resolver.bulkInsert(StoreAppContentProvider.getDatabaseUri(StoreAppLogTable.TABLENAME), contentValues.toArray(new ContentValues[1]));
		}
	}
	/***
	 * Sets the order's due time.
	 * @param orderID
	 * @param dueTime
	 */
	public static void SetOrderDueTime(String orderID,Calendar dueTime){
		// Only C_DUEDATE is updated, on every row whose ORDERID matches. No match updates nothing
		// and raises no error.
		ContentValues cvOrderUpdate = new ContentValues();
		cvOrderUpdate.put(StoreAppOrderTable.eColumns.C_DUEDATE.name(), StoreAppUtils.getISOUTCString(dueTime));
		StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME) , cvOrderUpdate, 
									   StoreAppOrderTable.eColumns.ORDERID.name() +" =? ", new String[]{orderID});
	}
	/**
	 * Logs whose STR_PARAM0 equals the order id, newest date first, with row id breaking ties. The
	 * cursor is returned already on its first row, and the caller must close it.
	 */
	public static Cursor queryOrderChangeLog(String orderID){
		Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppLogTable.TABLENAME), null, StoreAppLogTable.eColumns.STR_PARAM0.name() + " =? ", new String[]{orderID}, 
				StoreAppLogTable.eColumns.C_DATE.name() + " DESC, " + StoreAppLogTable.eColumns._id.name() + " DESC " );
		if(cursor!=null){
			cursor.moveToFirst();
		}
		return cursor;
	}
}
