package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupMessage;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppMessageTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class StoreAppDBUtils {
	private static final String TAG;
	private static SQLiteDatabase db;


	///////////////////// for message table /////////////////////

	/**
	 * insert new message
	 * @param groupMsg the message
	 */
	public static void insertGroupMessageToDB(GroupMessage groupMsg) {
		// Each row is upserted on parent order id plus time stamp, so two messages of one order
		// with the same stamp collapse into a single row.
		ContentValues args = new ContentValues();
		ArrayList<String> arStr = new ArrayList<String>();
		for (String str : groupMsg.fromUserInfo.getAllSipAccount()) {
			arStr.add(str);
		}
		// The owner column is written only when the sender has at least one SIP account. With
		// none, the column keeps whatever the row or the table default already holds.
		if (arStr.size() > 0)
			args.put(StoreAppMessageTable.eColumns.OWNER_SIP_ACCOUNT.name(), StoreAppUtils.ArrayListToDelimiterString(arStr));

		args.put(StoreAppMessageTable.eColumns.PARENT_ORDER_ID.name(), groupMsg.strParentOrderId);

		args.put(StoreAppMessageTable.eColumns.MESSAGE_RECEIVER.name(), groupMsg.Receiver);
		args.put(StoreAppMessageTable.eColumns.MESSAGE_TYPE.name(), groupMsg.Type.ordinal());
		// Without a stamp on the message, the SIP-server-corrected current time is used. This same
		// string also keys the upsert and can serve as the ref id, so all three agree.
		String strTimeStamp = (groupMsg.cTimeStamp != null)?
				StoreAppUtils.getISOUTCString(groupMsg.cTimeStamp):
				StoreAppUtils.getISOUTCString(StoreAppUtils.getSIPServerCorrectedNow());
		args.put(StoreAppMessageTable.eColumns.TIME_STAMP.name(), strTimeStamp);
		// MessageRefId must not be null here. When it is empty, the time stamp stands in as the
		// reference id.
		if (groupMsg.MessageRefId.length() > 0) {
			args.put(StoreAppMessageTable.eColumns.MESSAGE_REF_ID.name(), groupMsg.MessageRefId);
		} else {
			args.put(StoreAppMessageTable.eColumns.MESSAGE_REF_ID.name(), strTimeStamp);
		}
		args.put(StoreAppMessageTable.eColumns.MESSAGE_CONTENT.name(), groupMsg.Message);

		// The selection arguments must be the same stamp and order id that were put into args.
		// Otherwise the update branch would never match the row being written.
		StoreAppContentProvider.autoInsertOrUpdate(
				StoreAppContentProvider.getDatabaseUri(StoreAppMessageTable.TABLENAME),
				args,
				StoreAppMessageTable.eColumns.PARENT_ORDER_ID.name() + " =? AND " + StoreAppMessageTable.eColumns.TIME_STAMP.name() + " =? ",
				new String[]{groupMsg.strParentOrderId, strTimeStamp});
		// Observers of the message table URI are told to reload after every insert or update.
		StoreAppContentProvider.notifyChange(StoreAppContentProvider.getDatabaseUri(StoreAppMessageTable.TABLENAME));
	}


	/**
	 * get orderitem number in a category or all shopping car
	 * @param orderId order id
	 * @param contactId contact id. if this parameter is -1, means all categories
	 * @return the amount of orderitem num
	 */
	public static int getOrderItemCount(String orderId, int contactId){
		// Returns the number of not deleted shopping car rows of the order, optionally limited to
		// one contact. Returns 0 when the query yields no cursor.
		int ret = 0;

		StringBuilder strQuery = new StringBuilder();
		// extra where condition
		ArrayList<String> argsContentValue = new ArrayList<String>(); // the args value of the where condition

		// The first clause finds an empty builder, so it gets no leading AND. Each later clause is
		// joined with one AND.
		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =? ");
		argsContentValue.add(String.valueOf(EnumYesNo.YES.ordinal()));

		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? ");
		argsContentValue.add(orderId);


		// A contactId of -1, or any negative value, drops the contact filter and counts every
		// category of the order.
		if (contactId > -1) { // means to search the item which in the specified order's category
			if (strQuery.length() > 0) strQuery.append(" AND ");
			strQuery.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? ");
			argsContentValue.add(String.valueOf(contactId));
		}

		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =? ");
		argsContentValue.add(String.valueOf(EnumYesNo.NO.ordinal()));

		// The list always holds at least three values, so toArray returns an array sized to the
		// list. The placeholders and values line up in the order they were added.
		Cursor curs = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				null,
				strQuery.toString(),
				argsContentValue.toArray(new String[1]),
				StoreAppOrderItemTable.eColumns.WHENADD.name());
		if (curs != null) {
			curs.moveToFirst();
			// getCount gives the row total no matter where the cursor is positioned.
			ret = curs.getCount();
			curs.close();
		}

		return ret;
	}

	/**
	 * get the number of not deleted order items of an order, in or out of the shopping car
	 * @param orderId order id
	 * @return the amount of orderitem num
	 */
	public static int getOrderItemCount(String orderId){
		// Counts rows of the order that are not deleted, in or out of the shopping car.
		int ret = 0;

		StringBuilder strQuery = new StringBuilder();
		// extra where condition
		ArrayList<String> argsContentValue = new ArrayList<String>(); // the args value of the where condition

		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? ");
		argsContentValue.add(orderId);

		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =? ");
		argsContentValue.add(String.valueOf(EnumYesNo.NO.ordinal()));

		Cursor curs = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				null,
				strQuery.toString(),
				argsContentValue.toArray(new String[1]),
				StoreAppOrderItemTable.eColumns.WHENADD.name());
		if (curs != null) {
			curs.moveToFirst();
			ret = curs.getCount();
			curs.close();
		}

		return ret;
	}

	/**
	 * get cursor of the order items which are not in the shopping car
	 * @param orderId order id
	 * @return order item cursor
	 */
	public static Cursor getOrderItemCursor(String orderId){
		// Deleted rows are not filtered out here. The returned cursor sits on its first row, and
		// the caller must close it.
		Cursor ret = null;

		StringBuilder strQuery = new StringBuilder();
		strQuery.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? AND ")
				.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =? ");
		ret = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				null,
				strQuery.toString(),
				new String[]{orderId, String.valueOf(EnumYesNo.NO.ordinal())},
				null);
		if (ret != null) {
			ret.moveToFirst();
		}

		return ret;
	}

	/**
	 * get cursor of the order items of a category which are not in the shopping car
	 * @param orderId order id
	 * @param iContactId the category id
	 * @return order item cursor
	 */
	public static Cursor getOrderItemCursor(String orderId, int iContactId){
		// Same as the single-argument form, narrowed to one contact. The caller must close the
		// cursor.
		Cursor ret = null;

		StringBuilder strQuery = new StringBuilder();
		strQuery.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? AND ")
				.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? AND ")
				.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =? ");
		ret = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				null,
				strQuery.toString(),
				new String[]{orderId, String.valueOf(iContactId), String.valueOf(EnumYesNo.NO.ordinal())},
				null);
		if (ret != null) {
			ret.moveToFirst();
		}

		return ret;
	}

	/**
	 * get shopping car cursor order by add time
	 * @param orderId order id
	 * @return shopping car cursor order by add time
	 */
	public static Cursor getShoppingCarCursor(String orderId) {
		// Passing -1 means all contacts.
		return getShoppingCarCursor(orderId, -1);
	}

	/**
	 * Returns the not deleted shopping car rows of the order, oldest WHENADD first. A negative
	 * contactId means all contacts. The cursor is positioned on its first row and must be closed
	 * by the caller.
	 */
	public static Cursor getShoppingCarCursor(String orderId, int contactId) {
		Cursor ret = null;

		StringBuilder strQuery = new StringBuilder();
		// extra where condition
		ArrayList<String> argsContentValue = new ArrayList<String>(); // the args value of the where condition

		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =? ");
		argsContentValue.add(String.valueOf(EnumYesNo.YES.ordinal()));

		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? ");
		argsContentValue.add(orderId);


		if (contactId > -1) { // means to search the item which in the specified order's category
			if (strQuery.length() > 0) strQuery.append(" AND ");
			strQuery.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? ");
			argsContentValue.add(String.valueOf(contactId));
		}

		if (strQuery.length() > 0) strQuery.append(" AND ");
		strQuery.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =? ");
		argsContentValue.add(String.valueOf(EnumYesNo.NO.ordinal()));

		ret = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				null,
				strQuery.toString(),
				argsContentValue.toArray(new String[1]),
				StoreAppOrderItemTable.eColumns.WHENADD.name());
		if (ret != null) {
			ret.moveToFirst();
		}

		return ret;
	}

	/**
	 * get order item lists grouped by the contact who added them
	 * @param orderId order id
	 * @return order item lists keyed by contact id
	 */
	public static IndexLinkedHashMap<Integer, ArrayList<OrderItem>> getOrderItemByPerson(String orderId) {
		// Rows are not filtered by deleted or shopping car state. Groups keep the order in which
		// each contact first appears by WHENADD, and items in a group stay in WHENADD order.
		IndexLinkedHashMap<Integer, ArrayList<OrderItem>> ret = new IndexLinkedHashMap<>();

		Cursor curs = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				null,
				StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? ",
				new String[]{orderId},
				StoreAppOrderItemTable.eColumns.WHENADD.name());

		ArrayList<OrderItem> groupList = null;

		if (curs != null) {
			if (curs.moveToFirst()) {
				while (!curs.isAfterLast()) {
					OrderItem item = getOrderItemFromCursor(curs);

					groupList = ret.get(item.iContactId);
					if (groupList == null) {
						groupList = new ArrayList<>();
						ret.put(item.iContactId, groupList);
					}
					groupList.add(item);
					curs.moveToNext();
				}
			}
			curs.close();
		}


		return ret;
	}

	/**
	 * get the order items with merged options, each with its members
	 * @param orderId order id
	 * @return order item list
	 */
	public static ArrayList<OrderItem> getOrderItemWithMemberList(String orderId) {
		// Each distinct item and option combination of the order becomes one OrderItem, built from
		// every not deleted row that shares that combination.
		ArrayList<OrderItem> ret = new ArrayList<>();

		Cursor sub = null;
		Cursor curs = getOrderItemCursorMergedOptions(orderId);

		if (curs != null) {
			if (curs.moveToFirst()) {
				while (!curs.isAfterLast()) {
					// Indexes 0 to 5 follow the column order of the DISTINCT select: order id,
					// item sn, option1, add on, choice items, remarks. Changing either side alone
					// breaks the match.
					sub = getOrderItemCursor(
							curs.getString(0), curs.getString(1),
							curs.getString(2), curs.getString(3), curs.getString(4), curs.getString(5)
					);
					if (sub != null) {
						if (sub.moveToFirst()) {
							// A combination whose rows are all deleted yields an empty sub cursor
							// and is left out of the result.
							ret.add(getOrderItemWithMembersFromCusror(sub));
						}
						sub.close();
					}

					curs.moveToNext();
				}
			}
			curs.close();
		}

		return ret;
	}

	/**
	 * Moves one contact's rows of an order between the shopping car and ordered states and returns
	 * the number of rows changed. Only rows currently in the source state are touched, and
	 * E_CHECKOUT is set to the same value as INSHOPPINGCAR.
	 */
	public static int MoveShoppingCarToOrdered(String orderId, int contactId, boolean bGetBackToShoppingCar) {
		int ret = 0;

		ContentValues args = new ContentValues();
		EnumYesNo fromStatus;
		if (bGetBackToShoppingCar) { // get back from ordered to shopping car
			fromStatus = EnumYesNo.NO;
			args.put(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name(), EnumYesNo.YES.ordinal());
			args.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.YES.ordinal());
		} else { // move from shopping car to ordered
			fromStatus = EnumYesNo.YES;
			args.put(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name(), EnumYesNo.NO.ordinal());
			args.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.NO.ordinal());
		}

		ret = StoreAppContentProvider.resolver.update(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				args,
				StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? AND " + StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name() + " =? AND "
						+ StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? ",
				new String[]{orderId, String.valueOf(contactId), String.valueOf(fromStatus.ordinal())});

		return ret;
	}

	/**
	 * Copies the contact's order items which are not in the shopping car into new shopping car items
	 * @param orderId order id
	 * @param contactId contact id
	 */
	public static void CopyOrderItemFromSentOrder(String orderId, int contactId) {
		// Only rows already ordered, that is not in the shopping car, are copied.
		Cursor c = StoreAppDBUtils.getOrderItemCursor(orderId, contactId);
		if (c != null) {
			boolean hasItem = false;
			if (c.moveToFirst()) {
				if (c.getCount() > 0)
					hasItem = true;
			}
			c.close();

			// The contact's current shopping car rows are removed first, so the copy replaces them
			// rather than adding to them.
			if (hasItem) {
				// 1. delete the previous items
				deleteOrderItem(orderId, contactId, EnumYesNo.YES);
				// 2. copy the items not in the shopping car as shopping car items
				StringBuilder buSql = new StringBuilder();
				buSql.append("INSERT INTO ").append(StoreAppOrderItemTable.TABLENAME).append(" (");
				// The loop starts at index 1, so arEColumns[0] is left out of both the column list
				// and the select. The table fills that column for the new rows.
				for (int i = 1; i < StoreAppOrderItemTable.arEColumns.length; i++) {
					if (i != 1) {
						buSql.append(",");
					}
					buSql.append(StoreAppOrderItemTable.arEColumns[i].name());
				}
				buSql.append(") ")
				.append("SELECT ");
				for (int i = 1; i < StoreAppOrderItemTable.arEColumns.length; i++) {
					if (i != 1) {
						buSql.append(",");
					}
					// Every column is copied as is except INSHOPPINGCAR, which is written as the
					// YES literal so the copies land in the shopping car.
					if (StoreAppOrderItemTable.arEColumns[i] == StoreAppOrderItemTable.eColumns.INSHOPPINGCAR) {
						buSql.append(EnumYesNo.YES.ordinal());
					} else {
						buSql.append(StoreAppOrderItemTable.arEColumns[i].name());
					}
				}
				buSql.append(" FROM ").append(StoreAppOrderItemTable.TABLENAME).append(" WHERE ")
						.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? AND ")
						.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? AND ")
						.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =? ");


				// The database handle is opened lazily and cached in a static field shared by
				// every method here.
				if (db == null) {
					db = StoreAppDBHelper.dbHelper.getReadableDatabase();
				}
				// This insert runs directly on the database, not through the content resolver.
				db.execSQL(buSql.toString(), new String[]{
						orderId, String.valueOf(contactId), String.valueOf(EnumYesNo.NO.ordinal())});


				// just for debug
				boolean bDebug = true;
				// Each row of the contact is logged, and only in debug builds.
				if (bDebug) {
					Cursor cursor = StoreAppContentProvider.resolver.query(
							StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
							null,
							StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? AND " + StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name() + " =? ",
							new String[]{orderId, String.valueOf(contactId)}, null);
					cursor.moveToFirst();
					int i = 0;
					while (!cursor.isAfterLast()) {
						StringBuilder strb = new StringBuilder();
						for (int ii = 0; ii < cursor.getColumnCount(); ii++) {
							strb.append(cursor.getString(ii)).append(" | ");
						}
						if (BuildConfigWrapper.inDebug())
							Log.d(TAG, "record" + String.valueOf(i) + "= " + strb.toString());
						cursor.moveToNext();
						i += 1;
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * get not deleted order item cursor matching the item and its options, order by contact id descending
	 * @param orderId order id
	 * @param itemSn item sn
	 * @param option1 option item name1
	 * @param adds extra add on items
	 * @param choices choice items
	 * @param cremarks user remark
	 * @return order item cursor
	 */
	public static Cursor getOrderItemCursor(String orderId, String itemSn, String option1, String adds,
											String choices, String cremarks) {
		// Only exact matches on every option column are returned; a NULL column never equals a
		// bound value. Rows come with the highest contact id first, and the cursor must be closed
		// by the caller.
		Cursor ret = null;

		StringBuilder strQuery = new StringBuilder();
		ArrayList<String> argsContentValue = new ArrayList<>(); // the args value of the where condition

		strQuery.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? AND ").append(StoreAppOrderItemTable.eColumns.ITEMSN.name())
				.append(" =?  AND ");
		argsContentValue.add(orderId);
		argsContentValue.add(itemSn);

		strQuery.append(StoreAppOrderItemTable.eColumns.OPTION1.name()).append(" =?  AND ");
		argsContentValue.add(option1);

		strQuery.append(StoreAppOrderItemTable.eColumns.ADD_ON.name()).append(" =?  AND ");
		argsContentValue.add(adds);

		strQuery.append(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name()).append(" =?  AND ");
		argsContentValue.add(choices);

		strQuery.append(StoreAppOrderItemTable.eColumns.REMARKS.name()).append(" =?  AND ");
		argsContentValue.add(cremarks);

		strQuery.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =? ");
		argsContentValue.add(String.valueOf(EnumYesNo.NO.ordinal()));

		ret = StoreAppContentProvider.resolver.query(
                StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                null,
                strQuery.toString(),
                argsContentValue.toArray(new String[1]),
                StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name() + " DESC ");
		if (ret != null) {
		    ret.moveToFirst();
        }

		return ret;
	}

	/**
	 * get the distinct item and option combinations of an order
	 * @param orderId order id
	 * @return cursor of order id, item sn, option1, add on, choice items and remarks
	 */
	public static Cursor getOrderItemCursorMergedOptions(String orderId){
		// Deleted rows also count toward the distinct combinations. The query bypasses the content
		// resolver and uses the cached database handle.
		Cursor ret = null;

		StringBuilder strSql = new StringBuilder();
		strSql.append("select DISTINCT ").append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(",")
		.append(StoreAppOrderItemTable.eColumns.ITEMSN.name()).append(",")
		.append(StoreAppOrderItemTable.eColumns.OPTION1.name()).append(",")
		.append(StoreAppOrderItemTable.eColumns.ADD_ON.name()).append(",")
		.append(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name()).append(",")
		.append(StoreAppOrderItemTable.eColumns.REMARKS.name()).append(" FROM ")
		.append(StoreAppOrderItemTable.TABLENAME).append(" WHERE ")
		.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? ");

		if (db == null) {
			db = StoreAppDBHelper.dbHelper.getReadableDatabase();
		}
		ret = db.rawQuery(strSql.toString(), new String[]{orderId});
		if (ret != null) {
			ret.moveToFirst();
		}

		return ret;
	}

	/**
	 * 获取购物车内订单项目列表
	 * @return 购物车内订单项目游标
	 */
	public static Cursor getShoppingCarCursor(){
		// Covers every order, not one, in WHENADD order.
		Cursor ret = null;

		ret = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				null,
				StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " + StoreAppOrderItemTable.eColumns.DELETED.name() + " =? ",
				new String[]{String.valueOf(EnumYesNo.YES.ordinal()), String.valueOf(EnumYesNo.NO.ordinal())},
				StoreAppOrderItemTable.eColumns.WHENADD.name());
		if (ret != null) {
			ret.moveToFirst();
		}

		return ret;
	}

	/**
	 * 更新购物车内订单项目的支数
	 * @param sItemSn 项目SN号
	 * @param nPcs 支数
	 */
	public static void updateShoppingCarPcs(String sItemSn, int nPcs) {
		// The update is keyed by item sn alone, so every shopping car row with that sn in any
		// order gets the new count.
		ContentValues vals = new ContentValues();
		vals.put(StoreAppOrderItemTable.eColumns.ITEM_COUNT.name(), nPcs);

		StoreAppContentProvider.resolver.update(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				vals,
				StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " + StoreAppOrderItemTable.eColumns.ITEMSN.name() + " =?",
				new String[]{String.valueOf(EnumYesNo.YES.ordinal()), sItemSn});
	}
	public static void updateShoppingCarPcs(int id, int nPcs) {
		// Matches by row id only, whatever the shopping car state.
		ContentValues vals = new ContentValues();
		vals.put(StoreAppOrderItemTable.eColumns.ITEM_COUNT.name(), nPcs);

		StoreAppContentProvider.resolver.update(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				vals,
				StoreAppOrderItemTable.eColumns._id.name() + " =? ",
				new String[]{String.valueOf(id)});
	}

	/**
	 * 更新购物车内订单项目的预约时间限制
	 * @param sItemSn 项目SN号
	 * @param nBookingLimit 限制时间
	 */
	public static void updateShoppingCarBookingLimit(String sItemSn, int nBookingLimit) {
		// Applies to all shopping car rows with that sn across orders.
		ContentValues vals = new ContentValues();
		vals.put(StoreAppOrderItemTable.eColumns.BOOKLIMIT.name(), nBookingLimit);

		StoreAppContentProvider.resolver.update(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				vals,
				StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " + StoreAppOrderItemTable.eColumns.ITEMSN.name() + " =?",
				new String[]{String.valueOf(EnumYesNo.YES.ordinal()), sItemSn});
	}

	/**
	 * 更新购物车内订单项目的预约状态
	 * @param sItemSn 项目SN号
	 * @param nBookingStatus 预约状态
	 */
	public static void updateShoppingCarBookingStatus(String sItemSn, int nBookingStatus) {
		// Applies to all shopping car rows with that sn across orders.
		ContentValues vals = new ContentValues();
		vals.put(StoreAppOrderItemTable.eColumns.BOOKINGSTATUS.name(), nBookingStatus);

		StoreAppContentProvider.resolver.update(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				vals,
				StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " + StoreAppOrderItemTable.eColumns.ITEMSN.name() + " =?",
				new String[]{String.valueOf(EnumYesNo.YES.ordinal()), sItemSn});
	}

	/**
	 * Update the deleted flag for shopping car order item
	 * @param id order item table id
	 * @param iDeleted the deleted flag
	 */
	public static void updateShoppingCarDeleted(int id, int iDeleted){
		// Nothing changes when the row with this id is not in the shopping car.
		ContentValues args = new ContentValues();
		args.put(StoreAppOrderItemTable.eColumns.DELETED.name(), iDeleted);

		StoreAppContentProvider.resolver.update(
				StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
				args,
				StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " + StoreAppOrderItemTable.eColumns._id.name() + " =?",
				new String[]{String.valueOf(EnumYesNo.YES.ordinal()), String.valueOf(id)});
	}
}
