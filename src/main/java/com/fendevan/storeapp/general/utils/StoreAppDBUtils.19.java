package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.JsonReader;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumPaymentType;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppSipQueueTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTransactionLogTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

public class StoreAppDBUtils {

	private static final String TAG;
	private static SQLiteDatabase db;

	public static void ClearTable(String tableName )
	{
		// Passing null selection and arguments deletes every row of the table.
		Uri uri = StoreAppContentProvider.getDatabaseUri(tableName);
		StoreAppContentProvider.resolver.delete(uri,
				null,
				null);
	}

	///////////////// Data structure transform ////////////////////////////////////////////////////////////////////////////////////////////

	public static StoreAppTransaction getTransaction( Cursor cursor )
	{
		// Builds a transaction from the cursor's current row. It does not move the cursor and does
		// not close it.
		StoreAppTransaction t = new StoreAppTransaction();

		// Every field is read by the ordinal of its column enum, so the cursor must hold all
		// columns of the transaction log table in the enum's order, such as a "select *" row. A
		// reordered enum or a narrower projection shifts every value silently.
		t._id =  cursor.getInt( StoreAppTransactionLogTable.eColumns._id.ordinal() );

		t.id =  cursor.getString( StoreAppTransactionLogTable.eColumns.TRANSACTION_ID.ordinal() );

		t.strOrderId =  cursor.getString( StoreAppTransactionLogTable.eColumns.ORDER_ID.ordinal() );
		t.cTimeStamp =  StoreAppUtils.getCalendarFromStr( cursor.getString( StoreAppTransactionLogTable.eColumns.TIMESTAMP.ordinal() ) );
		t.eType =  EnumTransactionType.parse(cursor.getInt( StoreAppTransactionLogTable.eColumns.TRANSACTION_TYPE.ordinal() ));
		t.eState =  PaymentState.parse(cursor.getInt( StoreAppTransactionLogTable.eColumns.TRANSACTION_STATE.ordinal() ));
		t.strDisplayName =  cursor.getString( StoreAppTransactionLogTable.eColumns.DISPLAY_NAME.ordinal() );
		t.strName =  cursor.getString( StoreAppTransactionLogTable.eColumns.NAME.ordinal() );
		t.ePaymentType =  EnumPaymentType.parse(cursor.getInt( StoreAppTransactionLogTable.eColumns.PAYMENT_TYPE.ordinal() ));
		t.ePaymentSubType =  EnumPaymentType.parse(cursor.getInt( StoreAppTransactionLogTable.eColumns.PAYMENT_SUBTYPE.ordinal() ));
		t.iSourceType =  cursor.getInt( StoreAppTransactionLogTable.eColumns.SOURCE_TYPE.ordinal() );
		t.strSourceId =  cursor.getString( StoreAppTransactionLogTable.eColumns.SOURCE_ID.ordinal() );
		t.iSourceConfirm =  cursor.getInt( StoreAppTransactionLogTable.eColumns.SOURCE_CONFIRM.ordinal() );
		t.dSourceConfirmAmount =  cursor.getDouble( StoreAppTransactionLogTable.eColumns.SOURCE_CONFIRM_AMOUNT.ordinal() );
		t.cSourceConfirmTimestamp =  StoreAppUtils.getCalendarFromStr( cursor.getString( StoreAppTransactionLogTable.eColumns.SOURCE_CONFIRM_TIMESTAMP.ordinal() ) );
		t.strSourceRemarks =  cursor.getString( StoreAppTransactionLogTable.eColumns.SOURCE_REMARKS.ordinal() );
		t.iDestinationType =  cursor.getInt( StoreAppTransactionLogTable.eColumns.DESTINATION_TYPE.ordinal() );
		t.strDestinationId =  cursor.getString( StoreAppTransactionLogTable.eColumns.DESTINATION_ID.ordinal() );
		t.iDestinationConfirm =  cursor.getInt( StoreAppTransactionLogTable.eColumns.DESTINATION_CONFIRM.ordinal() );
		t.dDestinationConfirmAmount =  cursor.getDouble( StoreAppTransactionLogTable.eColumns.DESTINATION_CONFIRM_AMOUNT.ordinal() );
		t.cDestinationConfirmTimestamp =  StoreAppUtils.getCalendarFromStr( cursor.getString( StoreAppTransactionLogTable.eColumns.DESTINATION_CONFIRM_TIMESTAMP.ordinal() ) );
		t.strDestinationRemarks =  cursor.getString( StoreAppTransactionLogTable.eColumns.DESTINATION_REMARKS.ordinal() );
		t.strCurrency =  cursor.getString( StoreAppTransactionLogTable.eColumns.CURRENCY.ordinal() );
		t.dAmount =  cursor.getDouble( StoreAppTransactionLogTable.eColumns.AMOUNT.ordinal() );
		t.strPaymentInfoJson =  cursor.getString( StoreAppTransactionLogTable.eColumns.PAYMENT_INFO_JSON.ordinal() );

		t.strExtraInfoJson =  cursor.getString( StoreAppTransactionLogTable.eColumns.EXTRA_INFO_JSON.ordinal() );
		t.strInvoiceCarrier =  cursor.getString( StoreAppTransactionLogTable.eColumns.INVOICE_CARRIER.ordinal() );
		t.strInvoiceId =  cursor.getString( StoreAppTransactionLogTable.eColumns.INVOICE_ID.ordinal() );
		t.strInvoiceVatId =  cursor.getString( StoreAppTransactionLogTable.eColumns.INVOICE_VATID.ordinal() );
		t.strInvoiceInfoJson =  cursor.getString( StoreAppTransactionLogTable.eColumns.INVOICE_INFO_JSON.ordinal() );
		t.strTransactionResultJson =  cursor.getString( StoreAppTransactionLogTable.eColumns.TRANSACTION_RESULT_JSON.ordinal() );
		t.strDescription =  cursor.getString( StoreAppTransactionLogTable.eColumns.DESCRIPTION.ordinal() );

		try
		{
			// A failure here, including a null column value, is only printed. The transaction is
			// still returned, just with no pay rules. An empty string also leaves the pay-rule map
			// empty.
			String strPayRules  = cursor.getString( StoreAppTransactionLogTable.eColumns.PAY_RULE_JSON.ordinal() );

			if (strPayRules.length()>0) {
				ArrayList<PayRule> arysPayRules = JsonParserFactory.parsePayRule(new JsonReader(new StringReader(strPayRules)));
				for (PayRule payRule : arysPayRules) {
					// Rules are keyed by name, so a later rule with the same name replaces an
					// earlier one.
					t.ilhmPayRule.put(payRule.strName, payRule);
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return t;

	}

	/**
	 * Writes each transaction as one row keyed by TRANSACTION_ID, inserting or updating as needed.
	 * It also fills in the id and _id on the passed objects, and returns the same list.
	 */
	public static ArrayList<StoreAppTransaction> insertOrUpdateTransactions(ArrayList<StoreAppTransaction> transactions)
	{

		for( StoreAppTransaction	t: transactions )
		{

			ContentValues v = new ContentValues();

			// An empty id gets a generated one: "T_", the source type, "_", then the source id
			// directly followed by the current epoch millis. For example, type 2, source "A1" and
			// 1700000000000 give "T_2_A11700000000000". The id must not be null, because length()
			// is called on it.
			if( t.id.length() == 0 )
				t.id = "T_" + t.iSourceType + "_" + t.strSourceId + Calendar.getInstance().getTimeInMillis();

			v.put(StoreAppTransactionLogTable.eColumns.TRANSACTION_ID.name(), t.id );

			v.put( StoreAppTransactionLogTable.eColumns.ORDER_ID.name(), t.strOrderId );
			v.put( StoreAppTransactionLogTable.eColumns.TIMESTAMP.name(), StoreAppUtils.getISOUTCString( t.cTimeStamp ));
			// Enums are stored by ordinal, so reordering EnumTransactionType, PaymentState or
			// EnumPaymentType changes the meaning of rows already stored.
			v.put( StoreAppTransactionLogTable.eColumns.TRANSACTION_TYPE.name(), t.eType.ordinal() );
			v.put( StoreAppTransactionLogTable.eColumns.TRANSACTION_STATE.name(), t.eState.ordinal() );
			v.put( StoreAppTransactionLogTable.eColumns.DISPLAY_NAME.name(), t.strDisplayName );

			v.put( StoreAppTransactionLogTable.eColumns.NAME.name(), t.strName );

			v.put( StoreAppTransactionLogTable.eColumns.PAYMENT_TYPE.name(), t.ePaymentType.ordinal() );
			v.put( StoreAppTransactionLogTable.eColumns.PAYMENT_SUBTYPE.name(), t.ePaymentSubType.ordinal() );
			v.put( StoreAppTransactionLogTable.eColumns.SOURCE_TYPE.name(), t.iSourceType );
			v.put( StoreAppTransactionLogTable.eColumns.SOURCE_ID.name(), t.strSourceId );
			v.put( StoreAppTransactionLogTable.eColumns.SOURCE_CONFIRM.name(), t.iSourceConfirm );
			v.put( StoreAppTransactionLogTable.eColumns.SOURCE_CONFIRM_AMOUNT.name(), t.dSourceConfirmAmount );
			v.put( StoreAppTransactionLogTable.eColumns.SOURCE_CONFIRM_TIMESTAMP.name(), StoreAppUtils.getISOUTCString( t.cSourceConfirmTimestamp ));
			v.put( StoreAppTransactionLogTable.eColumns.SOURCE_REMARKS.name(), t.strSourceRemarks );
			v.put( StoreAppTransactionLogTable.eColumns.DESTINATION_TYPE.name(), t.iDestinationType );
			v.put( StoreAppTransactionLogTable.eColumns.DESTINATION_ID.name(), t.strDestinationId );
			v.put( StoreAppTransactionLogTable.eColumns.DESTINATION_CONFIRM.name(), t.iDestinationConfirm );
			v.put( StoreAppTransactionLogTable.eColumns.DESTINATION_CONFIRM_AMOUNT.name(), t.dDestinationConfirmAmount );
			v.put( StoreAppTransactionLogTable.eColumns.DESTINATION_CONFIRM_TIMESTAMP.name(), StoreAppUtils.getISOUTCString( t.cDestinationConfirmTimestamp ));
			v.put( StoreAppTransactionLogTable.eColumns.DESTINATION_REMARKS.name(), t.strDestinationRemarks );
			v.put( StoreAppTransactionLogTable.eColumns.CURRENCY.name(), t.strCurrency);
			v.put( StoreAppTransactionLogTable.eColumns.AMOUNT.name(), t.dAmount );
			v.put( StoreAppTransactionLogTable.eColumns.PAYMENT_INFO_JSON.name(), t.strPaymentInfoJson);
			v.put( StoreAppTransactionLogTable.eColumns.EXTRA_INFO_JSON.name(), t.strExtraInfoJson);
			v.put( StoreAppTransactionLogTable.eColumns.INVOICE_CARRIER.name(), t.strInvoiceCarrier );
			v.put( StoreAppTransactionLogTable.eColumns.INVOICE_ID.name(), t.strInvoiceId);
			v.put( StoreAppTransactionLogTable.eColumns.INVOICE_VATID.name(), t.strInvoiceVatId);
			v.put( StoreAppTransactionLogTable.eColumns.INVOICE_INFO_JSON.name(), t.strInvoiceInfoJson );
			v.put( StoreAppTransactionLogTable.eColumns.TRANSACTION_RESULT_JSON.name(), t.strTransactionResultJson );
			v.put( StoreAppTransactionLogTable.eColumns.DESCRIPTION.name(), t.strDescription);


			// Only pay-rule values are serialized, so the map keys must equal each rule's strName
			// for getTransaction to rebuild the same map.
			v.put( StoreAppTransactionLogTable.eColumns.PAY_RULE_JSON.name(), JsonGenerator.genPayRules(t.ilhmPayRule.values()).toString());

			StringBuilder sqlWhere=new StringBuilder();
			ArrayList<String> whereArgs = new ArrayList<>();
			if(sqlWhere.length()>0)
			{
				sqlWhere.append(" AND ");
			}
			sqlWhere.append(StoreAppTransactionLogTable.eColumns.TRANSACTION_ID.name()).append(" =? ");
			whereArgs.add( t.id );
			Uri uri = StoreAppContentProvider.autoInsertOrUpdate(
					StoreAppContentProvider.getDatabaseUri( StoreAppTransactionLogTable.TABLENAME )
					, v
					,
					sqlWhere.toString(),
					(String[]) whereArgs.toArray( new String[whereArgs.size()]
							  )
					);
			try {
				// The row id comes from the last segment of the returned URI. If that segment is
				// not numeric, the error is printed and _id keeps its previous value.
				t._id = Integer.parseInt( uri.getLastPathSegment() );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		return transactions;

	}

	// Counts deposit transactions of still open, unpaid orders due in the given range whose deposit deadline has passed.
	public static int queryPaymentOverDeadLine(String strStoreId, Calendar cStart, Calendar cEnd )
	{
		// Without both range ends there is nothing to count, so this returns 0.
		if( cStart==null || cEnd==null )
			return 0;

		// Deadlines are compared against the server-corrected clock, not the device clock.
		Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
		// "select *" is required because getTransaction maps columns by position.
		StringBuilder	sqlWhere = new StringBuilder("select *  FROM " );

		sqlWhere.append( StoreAppTransactionLogTable.TABLENAME )
				.append( " WHERE " )
				.append(StoreAppTransactionLogTable.eColumns.ORDER_ID.name() )
				.append( " IN ( SELECT " )
				.append(StoreAppOrderTable.eColumns.ORDERID.name())
				.append( " FROM " )
				.append(StoreAppOrderTable.TABLENAME)
				.append( " WHERE " )
				.append( StoreAppOrderTable.eColumns.STORE_ID.name())
				.append( " = " )
				.append( strStoreId == null ? "null" : "?" )
				.append( " AND " )
				.append( StoreAppOrderTable.eColumns.ORDER_STATE.name())
				.append( " IN ( " )
				.append( OrderState.Requested.ordinal() )
				.append( "," )
				.append( OrderState.Reserved.ordinal() )
				.append( " ) AND " )
				.append( StoreAppOrderTable.eColumns.C_DUEDATE.name())
				.append( " >= \"" )
				.append( StoreAppUtils.getISOUTCString( cStart ) )
				.append( "\" AND " )
				.append(StoreAppOrderTable.eColumns.C_DUEDATE.name())
				.append( " <= \"" )
				.append( StoreAppUtils.getISOUTCString( cEnd ))
				.append( "\" AND " )
				.append( StoreAppOrderTable.eColumns.E_DEPOSIT_STATE.name())
				.append( " = " )
				.append( PaymentState.Unpaid.ordinal() )
				.append( " ) " );

		if( BuildConfigWrapper.inDebug()) Log.d(TAG, "queryPaymentOverDeadLine sql=" + sqlWhere.toString());

		// The readable database is opened once and then reused by later calls.
		if( db == null )
		{
			db = StoreAppDBHelper.dbHelper.getReadableDatabase();
		}

		String[] sqlArgs = strStoreId == null ? null : new String[] { strStoreId };
		Cursor cursor = db.rawQuery(sqlWhere.toString(), sqlArgs);

		int iTotalOverDeadlineNotPayed = 0;

		if (cursor!=null){
			if (cursor.moveToFirst()){
				while(!cursor.isAfterLast()) {
					StoreAppTransaction t = getTransaction(cursor);
					PayRule r = t.ilhmPayRule.get( "deposit" );
					// Only the rule named "deposit" counts. The amount must exceed 0.00001, so
					// zero or rounding-level amounts are ignored. The deadline must be strictly
					// before now.
					if( r != null && r.cDeadline != null && t.dAmount> 0.00001 && r.cDeadline.before( now ) )
					{
						iTotalOverDeadlineNotPayed++;
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return iTotalOverDeadlineNotPayed;
	}

	/**
	 * Queues the order request JSON for strDest, stamped with the current UTC time, in the SIP
	 * message queue table.
	 */
	private static void insertSipMessageQueue( Context context , String strDest, StoreAppOrder order )
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put( StoreAppSipQueueTable.eColumns.C_DATE.name(), StoreAppUtils.getNowISOUTCString() );
		contentValues.put( StoreAppSipQueueTable.eColumns.STR_DATA.name(), JsonGenerator.genOrderRequest( context, order ));
		contentValues.put( StoreAppSipQueueTable.eColumns.STR_DEST.name(), strDest );


		StoreAppContentProvider.getInstance().insert(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME), contentValues);
	}

	public static int updateOrderRemainSent( String strStoreId, ArrayList<String> arysExceptOrderIds )
	{
		return 0;

	}

}
