package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayResponse;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactGroupTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class StoreAppDBUtils {
	private static final String TAG;
	
	/**
	 * Stores the pay type for every response; the other columns depend on the type. Only a CD
	 * response marks the order as paid.
	 */
	private static void addpayresponse(PayResponse bkres, ContentValues values){
		values.put(StoreAppOrderTable.eColumns.PAY_TYPE.name(), bkres.eType.ordinal());
		if(bkres.eType == StoreAppCustomInfo.eV20PAYTYPES.ATM){
			// A null virtual account leaves PAY_ACCOUNT untouched instead of writing null.
			if(bkres.virtualaccount != null)
				values.put(StoreAppOrderTable.eColumns.PAY_ACCOUNT.name(), bkres.virtualaccount);
			values.put(StoreAppOrderTable.eColumns.BANK_ID.name(), bkres.bankid);
			values.put(StoreAppOrderTable.eColumns.BANK_NAME.name(),bkres.bankName);
		}else if(bkres.eType == StoreAppCustomInfo.eV20PAYTYPES.IBON){
			values.put(StoreAppOrderTable.eColumns.PAY_ACCOUNT.name(), bkres.paycode);
		}else if(bkres.eType == StoreAppCustomInfo.eV20PAYTYPES.CD){
			values.put(StoreAppOrderTable.eColumns.IS_PAID.name(), EnumYesNo.YES.ordinal());
			values.put(StoreAppOrderTable.eColumns.STR_CDPAY_APPROVAL_CODE.name(), bkres.approvalCode);
			values.put(StoreAppOrderTable.eColumns.BANK_ID.name(), bkres.bankid);
			values.put(StoreAppOrderTable.eColumns.BANK_NAME.name(),bkres.bankName);
			values.put(StoreAppOrderTable.eColumns.STR_CDPAY_HUBRRN.name(), bkres.batchNumber);
			values.put(StoreAppOrderTable.eColumns.STR_BANK_RESPONSE_CODE.name(), bkres.bankResponseCode);
			values.put(StoreAppOrderTable.eColumns.STR_BANK_RESPONSE_MSG.name(), bkres.dmtMessage);
		}
	}
	
	public static void deleteOrder(){
		StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, null);
	}
	/**
	 * The parameter is matched against ORDERID, not a phone column.
	 */
	public static void deleteOrder(String strStorePhoneNumber){
		StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), 
				StoreAppOrderTable.eColumns.ORDERID.name()+" =? ", new String[]{strStorePhoneNumber});
	}
	/**
	 * Enum values are compared by ordinal, so reordering either enum changes which stored rows
	 * match.
	 */
	public static void deleteOrder(StoreAppCustomInfo.eV20PAYTYPES eType, PaymentState ePayStatus){
		StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), 
				StoreAppOrderTable.eColumns.PAY_TYPE.name()+" =? and "+StoreAppOrderTable.eColumns.E_PAYMENT_STATE.name()+" =? ",
				new String[]{String.valueOf(eType.ordinal()), String.valueOf(ePayStatus.ordinal())});
	}
	
	/**
	 * Saves all items of the order, replacing any stored rows for the same contact and order id.
	 * An empty item list writes and deletes nothing.
	 */
	public static void insertOrderItemToDB(StoreAppOrder orderinto, EnumYesNo eInShoppingCart){
		ArrayList<OrderItem> alItems = orderinto.items;

		//insert items to database
		if(alItems.size()>0){
			ContentValues values[] = new ContentValues[alItems.size()];
			for(int i=0;i<alItems.size();i++){
				OrderItem item = alItems.get(i);
				
				ContentValues itemvalues = new ContentValues();
				itemvalues.put(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name(), item.iContactId);
				itemvalues.put(StoreAppOrderItemTable.eColumns.ORDERID.name(), item.orderID);
				itemvalues.put(StoreAppOrderItemTable.eColumns.ITEM_ID.name(), item.itemID);
				itemvalues.put(StoreAppOrderItemTable.eColumns.ITEMSN.name(), item.itemSN);
				itemvalues.put(StoreAppOrderItemTable.eColumns.ITEM_NAME.name(), item.itemName);
				if(item.size!=null && item.size.length()>0)
					itemvalues.put(StoreAppOrderItemTable.eColumns.ITEM_SIZE.name(), item.size);
				
				if(BuildConfigWrapper.inDebug()){						
					Log.d(TAG, "*******insert to databse item size="+item.size);
				}
				itemvalues.put(StoreAppOrderItemTable.eColumns.ITEM_COUNT.name(), item.count);
				
				StringBuilder strAddOnPrize = new StringBuilder();
				for (Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> entryBasePrize : item.ilhmDBasePrize.entrySet()) {
					// The base-price string is "TYPE|value" pairs joined by commas, with NORMAL
					// always placed last when present, so its position does not depend on the
					// map's iteration order.
					if(entryBasePrize.getKey()==StoreAppMenuItemOption.EnumPrizeType.NORMAL || entryBasePrize.getKey()==StoreAppMenuItemOption.EnumPrizeType.PROMOTION || entryBasePrize.getKey()==StoreAppMenuItemOption.EnumPrizeType.F19){
						// NORMAL is appended last; PROMOTION and F19 are not stored
					}else{
						if (strAddOnPrize.length() > 0)
							strAddOnPrize.append(",");
						strAddOnPrize.append(entryBasePrize.getKey().name()).append("|").append(entryBasePrize.getValue());
					}
				}
				
				Double dNormalBasePrize = item.ilhmDBasePrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);
				if(dNormalBasePrize != null){
					if (strAddOnPrize.length() > 0)
						strAddOnPrize.append(",");
					strAddOnPrize.append(StoreAppMenuItemOption.EnumPrizeType.NORMAL.name()).append("|").append(dNormalBasePrize);
				}
				itemvalues.put(StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.name(), strAddOnPrize.toString());
				// Cleared so the same builder can be reused for the add-on price string.
				strAddOnPrize.setLength(0);
				
				// Each add-on price is stored as its difference from the base price of the same
				// type, with a missing base taken as 0. Example: price 60.0 over base 50.0 for
				// NORMAL stores "NORMAL|10.0"; price 15.0 with no base stores "...|15.0".
				for (Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> entryPrize : item.ilhmDPrize.entrySet()) {
					Double dBasePrize = item.ilhmDBasePrize.get(entryPrize.getKey());
					if(dBasePrize==null)
						dBasePrize=0.0d;

					if(strAddOnPrize.length() > 0)		
						strAddOnPrize.append(",");
					strAddOnPrize.append(entryPrize.getKey().name()).append("|").append(entryPrize.getValue()-dBasePrize);
				}
				itemvalues.put(StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.name(), strAddOnPrize.toString());
				// Always stored as NO here, whatever the item holds.
				itemvalues.put(StoreAppOrderItemTable.eColumns.USEPROMOPRIZE.name(), EnumYesNo.NO.ordinal());

				StringBuilder strOptions = new StringBuilder();
				StringBuilder strOptionIds = new StringBuilder();
				StringBuilder strToppingGroupId=new StringBuilder();
				// The names, ids and group ids are joined in the same order, so the n-th entry of
				// each comma list describes the same option.
				for(StoreAppMenuItemOption curItem:item.alV30Options){
					if(strOptions.length()>0)
						strOptions.append(",");
					strOptions.append(curItem.strOptionName);
					
					if(strOptionIds.length()>0)
						strOptionIds.append(",");
					strOptionIds.append(curItem.strOptionId);
					
					if(strToppingGroupId.length()>0)
						strToppingGroupId.append(",");
					strToppingGroupId.append(curItem.strUpperLayerId);
				}
				itemvalues.put(StoreAppOrderItemTable.eColumns.OPTION1.name(), strOptions.toString());
				itemvalues.put(StoreAppOrderItemTable.eColumns.OPTION1ID.name(), strOptionIds.toString());
				itemvalues.put(StoreAppOrderItemTable.eColumns.OPTION1TG.name(), strToppingGroupId.toString());
				
				StringBuilder strAddOns = new StringBuilder();
				StringBuilder strAddOnIds = new StringBuilder();
				StringBuilder strAddOnToppingGroupId=new StringBuilder();
				for(StoreAppMenuItemOption curItem:item.alV30AddOns){
					if(strAddOns.length()>0)
						strAddOns.append(",");
					strAddOns.append(curItem.strOptionName);
					
					if(strAddOnIds.length()>0)
						strAddOnIds.append(",");
					strAddOnIds.append(curItem.strOptionId);
					
					if(strAddOnToppingGroupId.length()>0)
						strAddOnToppingGroupId.append(",");
					strAddOnToppingGroupId.append(curItem.strUpperLayerId);
				}
				itemvalues.put(StoreAppOrderItemTable.eColumns.ADD_ON.name(), strAddOns.toString());
				itemvalues.put(StoreAppOrderItemTable.eColumns.ADD_ONID.name(), strAddOnIds.toString());
				itemvalues.put(StoreAppOrderItemTable.eColumns.ADD_ONTG.name(), strAddOnToppingGroupId.toString());
				
				StringBuilder strChoiceItems = new StringBuilder();
				StringBuilder strChoiceItemIds = new StringBuilder();
				StringBuilder strChoiceItemToppingGroupId = new StringBuilder();
				for(StoreAppMenuItemOption curItem:item.alV30ChoiceItems){
					if(strChoiceItems.length()>0)
						strChoiceItems.append(",");
					strChoiceItems.append(curItem.strOptionName);
					
					if(strChoiceItemIds.length()>0)
						strChoiceItemIds.append(",");
					strChoiceItemIds.append(curItem.strOptionId);
					
					if(strChoiceItemToppingGroupId.length()>0)
						strChoiceItemToppingGroupId.append(",");
					strChoiceItemToppingGroupId.append(curItem.strUpperLayerId);
				}
				itemvalues.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name(), strChoiceItems.toString());
				itemvalues.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSID.name(), strChoiceItemIds.toString());
				itemvalues.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSTG.name(), strChoiceItemToppingGroupId.toString());
				
				// When the plain string lists are non-empty they overwrite the option, add-on and
				// choice-item name columns just built from the V30 lists; the id and group-id
				// columns keep their V30 values.
				if(item.alOptions.size() > 0)
					itemvalues.put(StoreAppOrderItemTable.eColumns.OPTION1.name(), StoreAppUtils.ArrayListToDelimiterString(item.alOptions));
				if(item.alAddOn.size() > 0)
					itemvalues.put(StoreAppOrderItemTable.eColumns.ADD_ON.name(), StoreAppUtils.ArrayListToDelimiterString(item.alAddOn));
				if(item.alChoiceItems.size() > 0)
					itemvalues.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name(), StoreAppUtils.ArrayListToDelimiterString(item.alChoiceItems));
				if(item.strRemarks != null)
					itemvalues.put(StoreAppOrderItemTable.eColumns.REMARKS.name(), item.strRemarks);
				if(item.strSubId != null)
					itemvalues.put(StoreAppOrderItemTable.eColumns.SUBID.name(), item.strSubId);
				if(item.strSkuId != null)
					itemvalues.put(StoreAppOrderItemTable.eColumns.SKUID.name(), item.strSkuId);
				if(item.strPrize != null)
					itemvalues.put(StoreAppOrderItemTable.eColumns.STRPRIZE.name(), item.strPrize);
				if(item.cTimeStamp != null)
					itemvalues.put(StoreAppOrderItemTable.eColumns.WHENADD.name(), StoreAppUtils.getISOUTCString(item.cTimeStamp));
				// A null flag leaves the column unset, so the table default applies.
				if(eInShoppingCart != null)
					itemvalues.put(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name(), eInShoppingCart.ordinal());
				
				// eStoreBillingType must be non-null; ordinal() on null throws.
				itemvalues.put(StoreAppOrderItemTable.eColumns.I_STOREBILLINGTYPE.name(), item.eStoreBillingType.ordinal());
				itemvalues.put(StoreAppOrderItemTable.eColumns.I_STOREBILLINGAMOUNT.name(), item.iStoreBillingAmount);
				
				itemvalues.put(StoreAppOrderItemTable.eColumns.STR_STOREID.name(), orderinto.storePhoneNumber);
				
				if(item.alImagePathNames.size()>0){
					itemvalues.put(StoreAppOrderItemTable.eColumns.AR_STR_IMAGEURL.name(), 
						StoreAppUtils.ArrayListToDelimiterString(item.alImagePathNames));
				}
				if(item.alDeliverTypes.size()>0){
					ArrayList<String> alDeliverNames = new ArrayList<String>();
					for(EnumDeliverType eDelType:item.alDeliverTypes)
						alDeliverNames.add(eDelType.name());
					
					itemvalues.put(StoreAppOrderItemTable.eColumns.AR_STR_DELIVERTYPE.name(), 
							StoreAppUtils.ArrayListToDelimiterString(alDeliverNames));
				}
				
				values[i] = itemvalues;
			}

			// clear 當前item in DB			
			StringBuilder queryStringBuf = new StringBuilder();
			ArrayList<String> alFind = new ArrayList<String>();
			
			if(queryStringBuf.length()>0)
				queryStringBuf.append(" AND ");
			queryStringBuf.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? ");
			// Existing rows are matched by the order's sender id, not by each item's iContactId;
			// if they differ, old rows for the item contact id are left in place and the new rows
			// are added beside them.
			alFind.add(String.valueOf(orderinto.mOrderFrom._id));
			if(queryStringBuf.length()>0)
				queryStringBuf.append(" AND ");
			queryStringBuf.append(StoreAppOrderItemTable.eColumns.ORDERID.name()).append(" =? ");
			// The order id is bound as the second argument, so it must stay in the same position
			// as its "=?" in the clause built above.
			alFind.add(orderinto.orderId);
			// Deletes every stored row for this contact and order before the bulk insert, so a
			// repeated save replaces the item set instead of duplicating it.
			StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), queryStringBuf.toString(), 
					(String[]) alFind.toArray(new String[1]));
			
			if(alItems.size()>0)
				StoreAppContentProvider.resolver.bulkInsert(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), values);
		}
	}
	
	/**
	 * Reads phone entries sorted by display name and keeps only numbers beginning with "09" or
	 * "+8869" after trimming. The first entry for each trimmed number wins, so later contacts
	 * sharing it are dropped.
	 */
	public static ArrayList<StoreAppGeneralUserInfo> getNamePhoneFromHandset(){
		ArrayList<StoreAppGeneralUserInfo> alResult = new ArrayList<StoreAppGeneralUserInfo>();
		HashSet<String> hsDuplicate = new HashSet<String>();
	    Cursor rawSqlCursor = StoreAppContentProvider.resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	    		null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	    if (rawSqlCursor != null) {
	        if (rawSqlCursor.moveToFirst()) {
	            do {
	                String strDisplayName = "";
	                int columnIndexDisplayName = rawSqlCursor
	                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	                if (columnIndexDisplayName > -1)
	                    strDisplayName = rawSqlCursor
	                            .getString(columnIndexDisplayName);

	                String phoneNumber = "";
	                int columnIndexNumber = rawSqlCursor
	                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
	                if (columnIndexNumber > -1)
	                    phoneNumber = rawSqlCursor.getString(columnIndexNumber);

	                // Assumes TrimPhoneNumber accepts the empty string used when the number column
	                // is absent.
	                phoneNumber = StoreAppUtils.TrimPhoneNumber(phoneNumber);
	                if ((phoneNumber.startsWith("09") || phoneNumber
	                        .startsWith("+8869"))) {
	                    boolean bAdd = hsDuplicate.add(phoneNumber);
	                    if (bAdd) {
	                        StoreAppGeneralUserInfo contactItem = new StoreAppGeneralUserInfo();
	                        contactItem.strName = strDisplayName;
	                        contactItem.setContactMethod(EnumContactMethod.MOBILE, phoneNumber);
	                        alResult.add(contactItem);
	                    }
	                }
	            } while (rawSqlCursor.moveToNext());
	        }
	        rawSqlCursor.close();
	    }				
		return alResult;
	}
	
	/**
	 * Reads non-empty email entries, names without "@" first, then by name and address. Addresses
	 * are lower-cased before the duplicate check, so case variants count once and the first in
	 * sort order is kept.
	 */
	public static ArrayList<StoreAppGeneralUserInfo> getNameEmailFromHandset(){
		ArrayList<StoreAppGeneralUserInfo> alResult = new ArrayList<StoreAppGeneralUserInfo>();
		HashSet<String> hsDuplicate = new HashSet<String>();
		
		String[] projection = new String[] {
			    ContactsContract.CommonDataKinds.Email._ID,
			    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
			    ContactsContract.CommonDataKinds.Email.PHOTO_ID,
			    ContactsContract.CommonDataKinds.Email.DATA,
			    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
			};

		String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";

		// Which columns to sort by
		String order = "CASE WHEN " 
		             + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME 
		             + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " 
		             + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME 
		             + ", " 
		             + ContactsContract.CommonDataKinds.Email.DATA 
		             + " COLLATE NOCASE";
		Cursor rawSqlCursor = StoreAppContentProvider.resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, filter, null, order);
		// Unlike the phone query, a null cursor is not checked here.
		if(rawSqlCursor.moveToFirst()) {
			do{
				// Column indexes 1 and 3 refer to DISPLAY_NAME and DATA in the projection above;
				// keep them in step if the projection changes.
				String contactName = rawSqlCursor.getString(1);
				String contactEmail = rawSqlCursor.getString(3).toLowerCase();
			    boolean bAdd = hsDuplicate.add(contactEmail);
			    if(bAdd){
			    	StoreAppGeneralUserInfo userinfo = new StoreAppGeneralUserInfo();
			    	// An empty display name falls back to the email address.
			    	if(contactName.length()>0)
			    		userinfo.strName = contactName;
			    	else
			    		userinfo.strName = contactEmail;
			    	userinfo.addEmail(contactEmail);
			    	alResult.add(userinfo);
			    }
			}while(rawSqlCursor.moveToNext());
		}
		
		rawSqlCursor.close();		
	    return alResult;
	}
	
	public static void OverwriteContactGroup(Context context, String strContactGroupName, ArrayList<StoreAppGeneralUserInfo> alContacts){
		OverwriteContactGroup(context, null, strContactGroupName, alContacts);
	}
	/**
	 * Replaces a group: rows under the old name (when given) and under the new name are deleted,
	 * then every contact with at least one contact method is inserted under the new name.
	 */
	public static void OverwriteContactGroup(Context context, String strOldContactGroupName, String strNewContactGroupName, ArrayList<StoreAppGeneralUserInfo> alContacts){
		if(strOldContactGroupName!=null && strOldContactGroupName.length()>0){
			StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppContactGroupTable.TABLENAME), 
					StoreAppContactGroupTable.eColumns.GROUP_NAME.name()+" =? ", new String[]{strOldContactGroupName});
		}
		StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppContactGroupTable.TABLENAME), 
				StoreAppContactGroupTable.eColumns.GROUP_NAME.name()+" =? ", new String[]{strNewContactGroupName});
				
		ArrayList<ContentValues> alValues = new ArrayList<ContentValues>();
		for(int i=0;i<alContacts.size();i++){
			ContentValues contactgroupvalues = new ContentValues();
			
			StoreAppGeneralUserInfo contactItem = alContacts.get(i);
			contactgroupvalues.put(StoreAppContactGroupTable.eColumns.GROUP_NAME.name(), strNewContactGroupName);
			// Contacts with no contact method are skipped and not stored in the group.
			if(contactItem.alContactMethod.size()>0){//only the first contact method is stored
				contactgroupvalues.put(StoreAppContactGroupTable.eColumns.CONTACT_DATA.name(), contactItem.alContactMethod.get(0).param1);
				contactgroupvalues.put(StoreAppContactGroupTable.eColumns.CONTACT_NAME.name(), contactItem.strName);
				alValues.add(contactgroupvalues);
			}
		}
		// If no contact qualifies, toArray returns the one-slot array holding null, so a single
		// null entry is passed to bulkInsert.
		context.getContentResolver().bulkInsert(StoreAppContentProvider.getDatabaseUri(StoreAppContactGroupTable.TABLENAME), 
				(ContentValues[]) alValues.toArray(new ContentValues[1]));
	}
	
	/**
	 * Sets the order state of one contact row, stored as the enum ordinal.
	 */
	public static void updateContactOrderState(int _id, OrderState eOrderState){
		ContentValues values = new ContentValues();
		values.put(StoreAppContactTable.eColumns.E_ORDERSTATE.name(), eOrderState.ordinal());
		StringBuilder queryStringBuf = new StringBuilder();
		ArrayList<String> alFind = new ArrayList<String>();
		
		if(queryStringBuf.length()>0)
			queryStringBuf.append(" AND ");
		queryStringBuf.append(StoreAppContactTable.eColumns._id.name()).append(" =? ");
		alFind.add(String.valueOf(_id));
		StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME), values, queryStringBuf.toString(), 
				(String[]) alFind.toArray(new String[1]));
	}
	
	/**
	 * Returns 0 without writing when _id is 0. A negative _id inserts a new row; a positive one
	 * inserts or updates the row with that _id. On success the new row id from the returned Uri is
	 * written back to contactInfo._id and returned.
	 */
	public static int insertOrUpdateContactsToDB(StoreAppGeneralUserInfo contactInfo){
		ContentValues contactvalues = new ContentValues();

		if(contactInfo._id==0)//local DB Id, ==0->it may error, >0->update by _id, <0->insert as new
			return 0;
		
		putContactValues(contactvalues, contactInfo);
		
		Uri resultUri;
		if(contactInfo._id<0){//new data
			resultUri= StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),contactvalues);	
		}else{
			//find contact by _id
			StringBuilder queryStringBuf = new StringBuilder();
			ArrayList<String> alFind = new ArrayList<String>();

			queryStringBuf.append(StoreAppContactTable.eColumns._id.name()).append(" =? ");
			alFind.add(String.valueOf(contactInfo._id));

			resultUri = StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME), contactvalues, queryStringBuf.toString(), 
					(String[]) alFind.toArray(new String[1]));
		}
		
		// A null Uri or a last segment that is not an integer falls into the catch and returns -1,
		// leaving _id unchanged.
		try{
			contactInfo._id = Integer.parseInt(resultUri.getLastPathSegment());
			return contactInfo._id;
		}catch(Exception e){
			return -1;
		}
	}
	
	/**
	 * A positive _id matches that row only; otherwise rows match by type plus whichever of server
	 * id, user main id and sub-order id (or, lacking it, parent order id) are set. The row found
	 * is updated, or a new one inserted, and its id is returned as in insertOrUpdateContactsToDB.
	 */
	public static int insertOrUpdateContactsToDBByType(StoreAppGeneralUserInfo contactInfo){//update by EnumContactType + order
		ContentValues contactvalues = new ContentValues();

		putContactValues(contactvalues, contactInfo);
		
		//do find contact by criteria
		StringBuilder queryStringBuf = new StringBuilder();
		ArrayList<String> alFind = new ArrayList<String>();

		if(contactInfo._id>0){// specific _id
			queryStringBuf.append(StoreAppContactTable.eColumns._id.name()).append(" =? ");
			alFind.add(String.valueOf(contactInfo._id));
		}else{// criteria: EnumContactType, server dbid, user main id, order id
			if(queryStringBuf.length()>0)
				queryStringBuf.append(" AND ");
			queryStringBuf.append(StoreAppContactTable.eColumns.E_TYPE.name()).append(" =? ");
			alFind.add(String.valueOf(contactInfo.eType.ordinal()));
			
			if(contactInfo.iServerDbId>0){
				if(queryStringBuf.length()>0)
					queryStringBuf.append(" AND ");
				queryStringBuf.append(StoreAppContactTable.eColumns.SERVER_DBID.name()).append(" =? ");
				alFind.add(String.valueOf(contactInfo.iServerDbId));
			}
			if(contactInfo.iUserMainId>0){
				if(queryStringBuf.length()>0)
					queryStringBuf.append(" AND ");
				queryStringBuf.append(StoreAppContactTable.eColumns.I_USER_MAIN_ID.name()).append(" =? ");
				alFind.add(String.valueOf(contactInfo.iUserMainId));
			}
			// strSubOrderId and strParentOrderId must be non-null; length() on null throws. The
			// sub-order id takes precedence over the parent order id.
			if(contactInfo.strSubOrderId.length()>0){
				if(queryStringBuf.length()>0)
					queryStringBuf.append(" AND ");
				queryStringBuf.append(StoreAppContactTable.eColumns.STR_SUBORDERID.name()).append(" =? ");
				alFind.add(contactInfo.strSubOrderId);
			}else if(contactInfo.strParentOrderId.length()>0){
				if(queryStringBuf.length()>0)
					queryStringBuf.append(" AND ");
				queryStringBuf.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
				alFind.add(contactInfo.strParentOrderId);
			}
		}
		
		Uri resultUri = StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME), contactvalues, queryStringBuf.toString(), 
				(String[]) alFind.toArray(new String[1]));
		
		// Returns -1 when the Uri is null or its last segment is not an integer.
		try{
			contactInfo._id = Integer.parseInt(resultUri.getLastPathSegment());
			return contactInfo._id;
		}catch(Exception e){
			return -1;
		}
	}
}
