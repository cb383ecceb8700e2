package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.database.Cursor;
import com.fendevan.storeapp.general.datastructure.AmstMainBanner;
import com.fendevan.storeapp.general.datastructure.DeliverRule;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppFavoriteStoreTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppMessageTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPointCardTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPointStampTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import java.util.ArrayList;
import java.util.Calendar;

public class StoreAppDBUtils {

	/**
	 * Marks matching orders as read through the notifying update path. A null filter returns at
	 * once without changing anything.
	 */
	public static void updateOrderRead(String strStoreID, EnumBookingStateFilter eFiterType){
		if(eFiterType == null)
			return;
		ContentValues cv = new ContentValues();

		cv.put(StoreAppOrderTable.eColumns.READ_FLAG.name(), EnumYesNo.YES.ordinal());
		StringBuilder sbWhereClause = new StringBuilder();
		ArrayList<String> alStrWhereClause = new ArrayList<String>();
		// Each case adds at most one state condition. The READ_FLAG condition below is always
		// appended, so only unread orders are touched. Any other filter marks every unread order
		// as read, limited by store only if a store ID is given.
		switch (eFiterType) {
			case REQUESTED:
				if ( sbWhereClause.length() > 0 )
					sbWhereClause.append(" AND ");

				sbWhereClause.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ")
					.append(OrderState.Reserved.ordinal()).append(",")
					.append(OrderState.Tension.ordinal()).append(" ) ");
				break;
			case ANYCANCELED:
				if ( sbWhereClause.length() > 0 )
					sbWhereClause.append(" AND ");

				sbWhereClause.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ")
					.append(OrderState.Canceled.ordinal()).append(" ) ");
				break;
			case RESERVECOMPLETED:
				if ( sbWhereClause.length() > 0 )
					sbWhereClause.append(" AND ");

				sbWhereClause.append(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.name())
					.append(" =? ");
				alStrWhereClause.add(String.valueOf(EnumYesNo.YES.ordinal()));
				break;
			case EDITED:
				if ( sbWhereClause.length() > 0 )
					sbWhereClause.append(" AND ");

				sbWhereClause.append(StoreAppOrderTable.eColumns.MODIFY_COUNT.name())
					.append(" >? ");
				alStrWhereClause.add(String.valueOf(0));
				break;
			default:
				break;
		}

		if ( sbWhereClause.length() > 0 )
			sbWhereClause.append(" AND ");
		// Placeholders are filled in the order they are appended: first the state value, if any,
		// then NO for READ_FLAG, then the store ID.
		sbWhereClause.append(StoreAppOrderTable.eColumns.READ_FLAG.name())
			.append(" =? ");
		alStrWhereClause.add(String.valueOf(EnumYesNo.NO.ordinal()));

		if(strStoreID!=null && strStoreID.length()>0){
			if ( sbWhereClause.length() > 0 )
				sbWhereClause.append(" AND ");
			sbWhereClause.append(StoreAppOrderTable.eColumns.STORE_ID.name())
				.append(" =? ");
			alStrWhereClause.add(strStoreID);
		}
		StoreAppContentProvider.updateWithNotification(
			StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
			cv, sbWhereClause.toString(), alStrWhereClause.toArray(new String[1]), false);
	}

	public static void updateMessageRead(String strParentOrderId){
		ContentValues cv = new ContentValues();

		cv.put(StoreAppMessageTable.eColumns.READ_FLAG.name(), 1);

		StoreAppContentProvider.updateWithNotification(
			StoreAppContentProvider.getDatabaseUri(StoreAppMessageTable.TABLENAME),
			cv, StoreAppMessageTable.eColumns.PARENT_ORDER_ID.name() + " =? "
			, new String[]{strParentOrderId}, false);
	}

	public static void updateOrderWarnSentCount(String strOrderId, int iWarnSentCount){
		ContentValues cv = new ContentValues();
		// A single timestamp is used for both TIME_STAMP and C_LASTWARNDATE, so the two columns
		// always match for a row written here.
		Calendar cPresent = StoreAppUtils.getSIPServerCorrectedNow();

		cv.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(),
			StoreAppUtils.getISOUTCString( cPresent ));
		cv.put(StoreAppOrderTable.eColumns.I_WARNSENTCOUNT.name(), iWarnSentCount);
		cv.put(StoreAppOrderTable.eColumns.C_LASTWARNDATE.name(),
			StoreAppUtils.getISOUTCString( cPresent ));

		StoreAppContentProvider.resolver.update(
			StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), cv,
			StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
			new String[]{strOrderId});
	}

	public static String getGroupOrderTitle(String strGroupID){
		Cursor cursor = StoreAppContentProvider.resolver.query(
			StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
			null, 	StoreAppOrderTable.eColumns.PARENT_ORDER_ID.name() + " =? ",
			new String[]{strGroupID}, null );
		if(cursor!=null){
			if(cursor.moveToFirst()) {
				// Only the first matching row is used, and the cursor is closed on every path.
				String strTitle = cursor.getString(StoreAppOrderTable.eColumns.GROUP_MESSAGE_TITLE.ordinal());
				cursor.close();
				return strTitle;
			}
			else
				cursor.close();
		}
		return null;
	}

	public static EnumStoreDataType getGroupOrderStoreDataType(String strGroupID){
		Cursor cursor = StoreAppContentProvider.resolver.query(
			StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
			null, 	StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
			new String[]{strGroupID}, null );
		if(cursor!=null){
			if(cursor.moveToFirst()) {
				try {
					// DATA_TYPE is read as an ordinal, and an out-of-range value falls back to
					// diy. The finally block closes the cursor on both return paths. Null is
					// returned only when no order matches or the query gives no cursor.
					return EnumStoreDataType.values()[cursor.getInt(StoreAppOrderTable.eColumns.DATA_TYPE.ordinal())];
				}
				catch (Exception e){
					return EnumStoreDataType.diy;
				}
				finally {
					cursor.close();
				}
			}

			else
				cursor.close();
		}
		return null;
	}

	public static void insertFavoriteStore(StoreAppCustomInfo fs){
		ContentValues cv = new ContentValues();
		ArrayList<String> alStr= new ArrayList<String>();
		// The delivery types come from the values of the rule map, so a store with no rules stores
		// an empty delimited list.
		for(DeliverRule dr : fs.ilhmDeliverRules.values())
			alStr.add(dr.eDeliverType.name());
		cv.put(StoreAppFavoriteStoreTable.eColumns.AL_STR_DELIVERYTYPE.name(),
			StoreAppUtils.ArrayListToDelimiterString(alStr));
		cv.put(StoreAppFavoriteStoreTable.eColumns.AL_E_CATEGORIES.name(),
			StoreAppUtils.ArrayListToDelimiterString(fs.alCategorys));

		cv.put(StoreAppFavoriteStoreTable.eColumns.D_LATITUDE.name(), fs.getAddress().dLatitude);
		cv.put(StoreAppFavoriteStoreTable.eColumns.D_LONGNITUDE.name(), fs.getAddress().dLongitude);
		cv.put(StoreAppFavoriteStoreTable.eColumns.E_ORDERTYPE.name(), fs.eOrderType.ordinal());

		cv.put(StoreAppFavoriteStoreTable.eColumns.STR_ICON_PATHNAME.name(), fs.strIconPathName);
		cv.put(StoreAppFavoriteStoreTable.eColumns.STR_PHONE_NUMBER.name(), fs.strPhone);
		cv.put(StoreAppFavoriteStoreTable.eColumns.STR_STORE_ADDRESS.name(), fs.getAddress().getAddress());
		cv.put(StoreAppFavoriteStoreTable.eColumns.STR_STORE_SIP_ACCOUNT.name(), fs.strSipAccount);
		cv.put(StoreAppFavoriteStoreTable.eColumns.STR_STORE_NAME.name(), fs.strName);

		// Insert-or-update is keyed on the SIP account, so saving the same store twice updates its
		// row instead of adding a second one.
		StoreAppContentProvider.autoInsertOrUpdate(
			StoreAppContentProvider.getDatabaseUri(StoreAppFavoriteStoreTable.TABLENAME),
			cv, StoreAppFavoriteStoreTable.eColumns.STR_STORE_SIP_ACCOUNT
				.name() + " =? ", new String[]{fs.strSipAccount});
	}

	public static void updateNotRegisteredShoppingCarOrderID(String strNewOrderID){
		ContentValues values = new ContentValues();
		values.put(StoreAppOrderItemTable.eColumns.ORDERID.name(), strNewOrderID);
		values.put(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name(), 0);
		// Order items whose ID begins with ten zeros are reassigned to the new order ID, and their
		// contact reference is reset to 0. Every such row is moved, whatever cart it came from.
		StoreAppContentProvider.resolver.update(
			StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), values,
			StoreAppOrderItemTable.eColumns.ORDERID.name() + " LIKE ? ",
			new String[]{"0000000000%"});
	}

	public static void updateGroupMemberPaid(String strGroupID, int iMemberDBID, EnumYesNo ePaid){
		ContentValues values = new ContentValues();
		values.put(StoreAppOrderItemTable.eColumns.ISPAID.name(), ePaid.ordinal());
		StoreAppContentProvider.resolver.update(
			StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), values,
			StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? AND "
			+ StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name() + " =? " ,
			new String[]{strGroupID, String.valueOf(iMemberDBID)});
	}

	public static Cursor getPointCardCursor(int iPointCardDBID){
		Cursor result = null;
		// A negative ID selects every point card, newest _id first. Otherwise only that card is
		// selected. The cursor is returned already on its first row, and the caller must close it.
		if(iPointCardDBID > -1)
			result = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), null,
				StoreAppPointCardTable.eColumns._id.name() + " =? ",
				new String[]{String.valueOf( iPointCardDBID )}, null );
		else
			result = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), null, null,
				null, StoreAppPointCardTable.eColumns._id.name() + " DESC" );
		if( result != null )
			result.moveToFirst();
		return result;
	}

	public static AmstMainBanner getPointCard(int iPointCardDBID){
		Cursor cursor = StoreAppContentProvider.resolver.query(
			StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), null,
			StoreAppPointCardTable.eColumns._id.name() + " =? ",
			new String[]{String.valueOf( iPointCardDBID )}, null );
		AmstMainBanner result = null;
		if( cursor != null ) {
			if( cursor.moveToFirst() )
				result = getPointCardFromCursor(cursor);
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns the first card for this store account whose status is DOWNLOADED, or null if there
	 * is none. A null account skips the query and returns null.
	 */
	public static AmstMainBanner getPointCardNowCollecting(String strStoreSipAccount){
		AmstMainBanner result = null;
		Cursor cursor;
		if(strStoreSipAccount !=null) {
			cursor = StoreAppContentProvider.resolver.query(
				StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), null,
				StoreAppPointCardTable.eColumns.AID.name() + " =?  AND "
					+ StoreAppPointCardTable.eColumns.STATUS.name() + " = "
					+ StoreAppCustomInfo.eCOUPONSTATE.DOWNLOADED.getNumericType(),
				new String[]{strStoreSipAccount}, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					result = getPointCardFromCursor(cursor);
				cursor.close();
			}
		}
		return result;
	}

	private static AmstMainBanner getPointCardFromCursor (Cursor cursor){
		AmstMainBanner pcResult = new AmstMainBanner();
		// A blank or non-numeric entry becomes 0 rather than failing. Splitting an empty string
		// still gives one entry, so an empty column yields a single group worth 0 points. A null
		// column throws a NullPointerException.
		for(String strPoint: cursor.getString(
			StoreAppPointCardTable.eColumns.AR_INT_GROUPVALIDPOINTS.ordinal()).split(",")){
			int iPoint = 0;
			try {
				iPoint = Integer.valueOf(strPoint);
			} catch (NumberFormatException e) { }

			pcResult.alGroupValidPoints.add(iPoint);
		}
		for(String strPoint: cursor.getString(
			StoreAppPointCardTable.eColumns.AR_INT_GROUPPOINTS.ordinal()).split(",")){
			int iPoint = 0;
			try {
				iPoint = Integer.valueOf(strPoint);
			} catch (NumberFormatException e) { }
			pcResult.alGroupPoints.add(iPoint);
		}
		pcResult.iPointCardSN = cursor.getInt(StoreAppPointCardTable.eColumns._id.ordinal());

		pcResult.strActionID = cursor.getString(
			StoreAppPointCardTable.eColumns.AID.ordinal());
		pcResult.startEndDateTime.dtStartDateTime = StoreAppUtils.getCalendarFromStr(
			cursor.getString(StoreAppPointCardTable.eColumns.AFD.ordinal()));
		pcResult.startEndDateTime.dtEndDateTime = StoreAppUtils.getCalendarFromStr(
			cursor.getString(StoreAppPointCardTable.eColumns.AED.ordinal()));
		pcResult.strPointCardDesc = cursor.getString(
			StoreAppPointCardTable.eColumns.DESC.ordinal());
		String strPointCardImageName = cursor.getString(
			StoreAppPointCardTable.eColumns.IMGPATHNAME.ordinal());
		// The stored path is split after the last slash. For "img/a/card.png" this gives path
		// "img/a/" and file "card.png". With no slash, lastIndexOf returns -1, so the path is ""
		// and the file is the whole string.
		pcResult.strImagePath = strPointCardImageName.substring(0, strPointCardImageName.lastIndexOf("/") + 1);
		pcResult.strImageFileName= strPointCardImageName.substring(strPointCardImageName.lastIndexOf("/") + 1);
		pcResult.strPointCardTitle = cursor.getString(StoreAppPointCardTable.eColumns.TITLE.ordinal());
		pcResult.eCANCONVERTTOCOUPON = EnumYesNo.parse(
			cursor.getInt(StoreAppPointCardTable.eColumns.CANCONVERTTOCOUPON.ordinal()));
		try{
			// The type is stored as an enum ordinal. An out-of-range value falls back to LD
			// instead of throwing, so reordering EnumPointCardType silently changes the meaning of
			// rows already saved.
			pcResult.ePointCardType = AmstMainBanner.EnumPointCardType.values()[cursor.getInt(StoreAppPointCardTable.eColumns.TYPE.ordinal())];
		}
		catch (Exception e){
			pcResult.ePointCardType = AmstMainBanner.EnumPointCardType.LD;
		}
		pcResult.iTotalPointCardPoints = cursor.getInt(StoreAppPointCardTable.eColumns.TOTALPOINTS.ordinal());
		pcResult.ePointCardStatus = StoreAppCustomInfo.eCOUPONSTATE.fromInt(cursor.getInt(StoreAppPointCardTable.eColumns.STATUS.ordinal()));
		pcResult.cPointCardLotteryDateTime = StoreAppUtils.getCalendarFromStr(
			cursor.getString(StoreAppPointCardTable.eColumns.LOTTERYTIME.ordinal()));

		pcResult.strPointCardActionType = cursor.getString(StoreAppPointCardTable.eColumns.ACTIONTYPE.ordinal());
		pcResult.strPointCardCouponType = cursor.getString(StoreAppPointCardTable.eColumns.COUPONTYPE.ordinal());
		pcResult.strPointCardReceiptSN = cursor.getString(StoreAppPointCardTable.eColumns.RECEIPTSN.ordinal());
		String[] arStrGroup1Store = cursor.getString(StoreAppPointCardTable.eColumns.ARAR_STR_DATA1.ordinal()).split(",");
		String[] arStrGroup2Store = cursor.getString(StoreAppPointCardTable.eColumns.ARAR_STR_DATA2.ordinal()).split(",");
		// Store groups are rebuilt by index from the two pipe lists. DATA1 and DATA2 each need at
		// least as many comma-separated entries as alGroupPoints, or the lookup by i throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0; i<pcResult.alGroupPoints.size(); ++i){
			ArrayList<StoreAppStoreInfo> alStoreInfo = pcResult.ilhmPointCardStoreGroup.get(i);
			if (alStoreInfo == null) {
				alStoreInfo = new ArrayList<StoreAppStoreInfo>();
				pcResult.ilhmPointCardStoreGroup.put(i, alStoreInfo);
			}
			String[] arStrStoreAccount = arStrGroup1Store[i].split("\\|");
			String[] arStrStoreName = arStrGroup2Store[i].split("\\|");
			// Accounts and names are paired by position inside a group. A group with more accounts
			// than names throws, so both lists must be written in the same order and with the same
			// count.
			for(int j = 0; j < arStrStoreAccount.length; ++j){
				StoreAppStoreInfo fs = new StoreAppStoreInfo();
				fs.strSipAccount = arStrStoreAccount[j];
				fs.strName = arStrStoreName[j];
				alStoreInfo.add(fs);
			}
		}
		return pcResult;
	}
	public static void savePointCardToDB(AmstMainBanner pcResult) {
		ArrayList<String> alStr = new ArrayList<String>();
		ArrayList<String> alStrGroupAccounts = new ArrayList<String>();
		ArrayList<String> alStrGroupNames = new ArrayList<String>();
		// The builder named sbStoreNameList holds SIP accounts and feeds DATA1, and
		// sbStoreAccountList holds names and feeds DATA2. The reader takes DATA1 as accounts and
		// DATA2 as names, so the two sides agree despite the variable names.
		for(ArrayList<StoreAppStoreInfo> alStore : pcResult.ilhmPointCardStoreGroup.values()){
			StringBuilder sbStoreNameList = new StringBuilder();
			StringBuilder sbStoreAccountList = new StringBuilder();
			for(StoreAppStoreInfo fs : alStore){
				if(sbStoreNameList.length()>0)
					sbStoreNameList.append("|");
				sbStoreNameList.append(fs.strSipAccount );
				if(sbStoreAccountList.length()>0)
					sbStoreAccountList.append("|");
				sbStoreAccountList.append(fs.strName);
			}
			alStrGroupAccounts.add(sbStoreNameList.toString());
			alStrGroupNames.add(sbStoreAccountList.toString());
		}

		ContentValues cv = new ContentValues();
		cv.put(StoreAppPointCardTable.eColumns.AID.name(), pcResult.strActionID);
		cv.put(StoreAppPointCardTable.eColumns.AFD.name(), StoreAppUtils.getISOUTCString(pcResult.startEndDateTime.dtStartDateTime));
		cv.put(StoreAppPointCardTable.eColumns.AED.name(), StoreAppUtils.getISOUTCString(pcResult.startEndDateTime.dtEndDateTime));

		cv.put(StoreAppPointCardTable.eColumns.DESC.name(), pcResult.strPointCardDesc);
		// Path and file name are concatenated here and split again on read, so the path must end
		// with "/" for the round trip to restore the same two parts.
		cv.put(StoreAppPointCardTable.eColumns.IMGPATHNAME.name(), pcResult.strImagePath + pcResult.strImageFileName );
		cv.put(StoreAppPointCardTable.eColumns.TITLE.name(), pcResult.strPointCardTitle);
		cv.put(StoreAppPointCardTable.eColumns.CANCONVERTTOCOUPON.name(), pcResult.eCANCONVERTTOCOUPON.ordinal());
		cv.put(StoreAppPointCardTable.eColumns.TYPE.name(), pcResult.ePointCardType.ordinal());
		cv.put(StoreAppPointCardTable.eColumns.TOTALPOINTS.name(), pcResult.iTotalPointCardPoints);
		cv.put(StoreAppPointCardTable.eColumns.STATUS.name(), pcResult.ePointCardStatus.getNumericType());

		// alStr is reused for both point lists and cleared before each one, so the two lists do
		// not mix.
		alStr.clear();
		for(Integer iPoint : pcResult.alGroupValidPoints)
			alStr.add(String.valueOf( iPoint ));
		cv.put(StoreAppPointCardTable.eColumns.AR_INT_GROUPVALIDPOINTS.name(),
			StoreAppUtils.ArrayListToDelimiterString(alStr));

		alStr.clear();
		for(Integer iPoint : pcResult.alGroupPoints)
			alStr.add(String.valueOf( iPoint ));
		cv.put(StoreAppPointCardTable.eColumns.AR_INT_GROUPPOINTS.name(),
			StoreAppUtils.ArrayListToDelimiterString(alStr));
		cv.put(StoreAppPointCardTable.eColumns.ARAR_STR_DATA1.name(),
			StoreAppUtils.ArrayListToDelimiterString(alStrGroupAccounts));
		cv.put(StoreAppPointCardTable.eColumns.ARAR_STR_DATA2.name(),
			StoreAppUtils.ArrayListToDelimiterString(alStrGroupNames));

		cv.put(StoreAppPointCardTable.eColumns.LOTTERYTIME.name(),
			StoreAppUtils.getISOUTCString(pcResult.cPointCardLotteryDateTime));

		// Empty action and coupon types are left out of the insert, so those columns keep whatever
		// default the table defines. Null strings throw here.
		if(pcResult.strPointCardActionType.length() > 0)
			cv.put(StoreAppPointCardTable.eColumns.ACTIONTYPE.name(), pcResult.strPointCardActionType);

		if(pcResult.strPointCardCouponType.length() > 0)
			cv.put(StoreAppPointCardTable.eColumns.COUPONTYPE.name(), pcResult.strPointCardCouponType);

		StoreAppContentProvider.resolver.insert(
			StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), cv);
		showDBTableData(
			StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME));
	}

	/**
	 * Replaces the whole group-points list. Its entries should be integers matching the group
	 * count, because the reader fills 0 for bad entries and indexes store groups by this count.
	 */
	public static void updatePointCardGroupPointsToDB(int iPointCardSn, ArrayList<String> arStrPoints ){
		ContentValues cv = new ContentValues();
		cv.put(StoreAppPointCardTable.eColumns.AR_INT_GROUPPOINTS.name(),
			StoreAppUtils.ArrayListToDelimiterString(arStrPoints));
		StoreAppContentProvider.resolver.update(
			StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), cv,
			StoreAppPointCardTable.eColumns._id.name() + " =? ",
			new String[]{ String.valueOf( iPointCardSn ) });
	}

	public static void updatePointCardReceiptSNToDB(int iPointCardSn, String strReceiptSn ){
		ContentValues cv = new ContentValues();
		cv.put(StoreAppPointCardTable.eColumns.RECEIPTSN.name(), strReceiptSn);
		StoreAppContentProvider.resolver.update(
			StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), cv,
			StoreAppPointCardTable.eColumns._id.name() + " =? ",
			new String[]{ String.valueOf( iPointCardSn ) });
	}

	public static void updatePointCardStatusToDB(int iPointCardSN, StoreAppCustomInfo.eCOUPONSTATE newStatus){
		ContentValues cv = new ContentValues();
		cv.put(StoreAppPointCardTable.eColumns.STATUS.name(), newStatus.getNumericType());
		StoreAppContentProvider.resolver.update(
			StoreAppContentProvider.getDatabaseUri(StoreAppPointCardTable.TABLENAME), cv,
			StoreAppPointCardTable.eColumns._id.name() + " =? ",
			new String[]{ String.valueOf( iPointCardSN ) });
	}

	/**
	 * Returns the stamps for one card in ascending _id order, already on the first row, or null.
	 * The caller must close the cursor.
	 */
	public static Cursor getPointCardStampCursor(int iPointCardDBID){
		Cursor c = StoreAppContentProvider.resolver.query(
			StoreAppContentProvider.getDatabaseUri(StoreAppPointStampTable.TABLENAME), null,
			StoreAppPointStampTable.eColumns.POINTCARDSN.name() + " =? ",
			new String[]{String.valueOf( iPointCardDBID )}, StoreAppPointStampTable.eColumns._id.name() );
		if( c != null )
			c.moveToFirst();
		return c;
	}

}
