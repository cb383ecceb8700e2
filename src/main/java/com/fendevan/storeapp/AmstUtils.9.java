package com.fendevan.storeapp;

import android.content.Context;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Builds audit-log entries describing payment changes of one order. Every entry shares one
 * timestamp and one category, and it carries the operator only when the order source has a server
 * id of zero or more.
 */
public class AmstUtils {

	/** generate payment diff logs between two orders. Caution: oldOrder is the earlier state of order */
	public static ArrayList<StoreAppLog> GenPaymentDiffLog(Context context, StoreAppOrder order, StoreAppOrder oldOrder, boolean bASO){
		
		ArrayList<StoreAppLog> retv = new ArrayList<StoreAppLog>();
		
		// The order's own timestamp is cloned so that the log dates can never alias a Calendar the
		// order still holds. Without that timestamp, the server-corrected clock for the order's
		// time zone is used.
		Calendar now = null;
		if(order.cTimeStamp != null)
			now = (Calendar) order.cTimeStamp.clone();
		else
			now = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
		
		// An order whose source lists any operator is treated as a sale, and its entries go under
		// the ASO category instead of ORDER.
		boolean isSale = false;
		if(order.mOrderFrom.ilhmOps.size() > 0)
			isSale = true;

		String strOperatorName = order.mOrderFrom.strName;
		// With operators present, the first operator's uid and name replace the source name. For
		// example, uid "A01" and name "Lee" become "A01 Lee".
		if(order.mOrderFrom.ilhmOps.size() > 0){
			StoreAppGeneralUserInfo opinfo = order.mOrderFrom.ilhmOps.getValueByIndex(0);
			strOperatorName = opinfo.strUid + " " + opinfo.strName;
		}
		
		// An earlier state means this is an edit, so field-by-field differences are logged.
		// Without one, only the initial deposit state can be logged.
		if(oldOrder != null) { //is not a new order
			StoreAppTransaction t1 = order.getTransaction("deposit", EnumTransactionType.REQUEST);
			StoreAppTransaction t2 = oldOrder.getTransaction("deposit", EnumTransactionType.REQUEST);
			// Request-level changes are only compared when both versions have a deposit request. A
			// request that was added or removed is not logged here.
			if(t1 != null && t2 != null) { // both has request

				// The compareTo check means amounts that differ only in representation are not
				// logged as changes. Each entry's strParam1 is the old value and its strParam2 is
				// the new one.
				if(t1.dAmount != null && t2.dAmount != null && t1.dAmount.compareTo(t2.dAmount) != 0) {
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REQUEST_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.dAmount.intValue()); // old value
					alog.strParam2 = String.valueOf(t1.dAmount.intValue()); // new value
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				// Deadlines are compared as instants and written as ISO UTC strings, so a
				// time-zone-only difference in the Calendar does not count as a change.
				PayRule pr1 = t1.ilhmPayRule.get("deposit");
				PayRule pr2 = t2.ilhmPayRule.get("deposit");
				if(pr1 != null && pr2 != null 
						&& pr1.cDeadline != null 
						&& pr2.cDeadline != null 
						&& pr1.cDeadline.compareTo(pr2.cDeadline) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REQUEST_DEADLINE;
					alog.strParam0 = order.orderId;
					alog.strParam1 = StoreAppUtils.getISOUTCString(pr2.cDeadline);
					alog.strParam2 = StoreAppUtils.getISOUTCString(pr1.cDeadline);
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				PayRule cr1 = t1.ilhmPayRule.get("cancel_fee");
				PayRule cr2 = t2.ilhmPayRule.get("cancel_fee");
				// The amount and deadline of the cancel fee are checked independently, so a single
				// edit can produce two entries.
				if(cr1 != null && cr2 != null){
					if(cr1.dValue != null && cr2.dValue != null && cr1.dValue.compareTo(cr2.dValue) != 0){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_CANCEL_FEE_AMOUNT;
						alog.strParam0 = order.orderId;
						alog.strParam1 = String.valueOf(cr2.dValue.intValue());
						alog.strParam2 = String.valueOf(cr1.dValue.intValue());
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = t1.id;
						retv.add(alog);						
					}
					if(cr1.cDeadline != null && cr2.cDeadline != null && cr1.cDeadline.compareTo(cr2.cDeadline) != 0){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_CANCEL_FEE_DEADLINE;
						alog.strParam0 = order.orderId;
						alog.strParam1 = StoreAppUtils.getISOUTCString(cr2.cDeadline);
						alog.strParam2 = StoreAppUtils.getISOUTCString(cr1.cDeadline);
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = t1.id;
						retv.add(alog);						
					}
				}
				
				cr1 = t1.ilhmPayRule.get("noshow_fee");
				cr2 = t2.ilhmPayRule.get("noshow_fee");
				// Unlike cancel_fee, a noshow_fee rule that exists only on the current order is
				// logged too, with an empty old value. A rule that exists only on the earlier
				// order, meaning it was removed, produces no entry.
				if(cr1 != null){
					if(cr2 != null && cr1.dValue != null && cr2.dValue != null && cr1.dValue.compareTo(cr2.dValue) != 0){
							StoreAppLog alog = new StoreAppLog();
							alog.cDate = now;
							alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
							alog.eActionId = EnumLogActionId.CHANGE_NOSHOW_FEE_AMOUNT;
							alog.strParam0 = order.orderId;
							// The noshow fee is written with floatValue, so a fee of 12.5 is
							// logged as "12.5". The other amounts use intValue, which truncates,
							// so a deposit that goes from 100.4 to 100.9 is logged as "100" to
							// "100".
							alog.strParam1 = String.valueOf(cr2.dValue.floatValue());
							alog.strParam2 = String.valueOf(cr1.dValue.floatValue());
							if(order.mOrderFrom.iServerDbId >= 0){
								alog.strParam3 = strOperatorName;
								alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
							}
							alog.strTransactionId = t1.id;
							retv.add(alog);						
					}else if(cr2 == null){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_NOSHOW_FEE_AMOUNT;
						alog.strParam0 = order.orderId;
						alog.strParam1 = "";
						// In this branch cr1.dValue is not checked, so it must be non-null
						// whenever a noshow_fee rule is present.
						alog.strParam2 = String.valueOf(cr1.dValue.floatValue());
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = t1.id;
						retv.add(alog);
					}
				}
			}
			
			// deposit done changes
			t1 = order.getTransaction("deposit", EnumTransactionType.DONE);
			// This block and the refund blocks below run even when no deposit request pair was
			// found. Each transaction kind and type is compared on its own, and a side that is
			// missing on either order yields no entry, except for a refund request that is new.
			t2 = oldOrder.getTransaction("deposit", EnumTransactionType.DONE);
			if(t1 != null && t2 != null){ // both has done, fetch differences
				String strCard1 = JsonParserFactory.getValueFromJsonString(t1.strPaymentInfoJson, "account");
				String strCard2 = JsonParserFactory.getValueFromJsonString(t2.strPaymentInfoJson, "account");
				// A change in letter case alone is not logged. The lookup result is dereferenced
				// directly, so the helper must return a non-null string even when the key or the
				// JSON is missing.
				if(!strCard1.equalsIgnoreCase(strCard2)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_ACCOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = strCard2;
					alog.strParam2 = strCard1;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				if(t1.dAmount != null && t2.dAmount != null && t1.dAmount.compareTo(t2.dAmount) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.dAmount.intValue());
					alog.strParam2 = String.valueOf(t1.dAmount.intValue());
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}

				if(t1.dDestinationConfirmAmount != null && t2.dDestinationConfirmAmount != null && 
						t1.dDestinationConfirmAmount.compareTo(t2.dDestinationConfirmAmount) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_CONFIRM_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.dDestinationConfirmAmount.intValue());
					alog.strParam2 = String.valueOf(t1.dDestinationConfirmAmount.intValue());
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}
				
				// Remarks, invoice ids and VAT ids are compared without regard to case, so a
				// change in letter case alone is never logged. These fields are read without a
				// null check, so both sides must be non-null.
				if(!t1.strSourceRemarks.equalsIgnoreCase(t2.strSourceRemarks)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REMARKS;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(t2.strSourceRemarks);
					alog.strParam2 = String.valueOf(t1.strSourceRemarks);
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = t1.id;
					retv.add(alog);
				}
			}

			// refund request changes
			StoreAppTransaction r1 = order.getTransaction("refund", EnumTransactionType.REQUEST);
			StoreAppTransaction r2 = oldOrder.getTransaction("refund", EnumTransactionType.REQUEST);
			// A refund request that appears for the first time is logged once as an initial
			// request. After that, its remarks, bank code, account and account name are each
			// diffed separately.
			if(r1 != null){
				if(r2 != null){ // updated before
					JSONObject jpi1 = null;
					JSONObject jpi2 = null;
					try{
						// The names are swapped: jpi2 is parsed from the current request (r1) and
						// feeds the "new" values, and jpi1 is parsed from the earlier one and
						// feeds the "old" values. If a JSON string fails to parse, its side keeps
						// empty strings, so an account that cannot be read shows up as a change to
						// or from "".
						jpi2 = new JSONObject(r1.strPaymentInfoJson);
					}catch(Exception e){}
					try{
						jpi1 = new JSONObject(r2.strPaymentInfoJson);
					}catch(Exception e){}

					//fetch old refund info
					String oldbankcode = ""; String newbankcode = "";
					String oldaccount = ""; String oldaccountname = "";
					String newaccount = ""; String newaccountname = "";
					if(jpi1 != null){
						oldbankcode = jpi1.optString("bank_code");
						oldaccount = jpi1.optString("account");
						oldaccountname = jpi1.optString("account_name");
					}
					
					if(jpi2 != null){
						newbankcode = jpi2.optString("bank_code");
						newaccount = jpi2.optString("account");
						newaccountname = jpi2.optString("account_name");
					}
					
					if(!r1.strSourceRemarks.equalsIgnoreCase(r2.strSourceRemarks)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_REMARKS;
						alog.strParam0 = order.orderId;
						alog.strParam1 = r2.strSourceRemarks;
						alog.strParam2 = r1.strSourceRemarks;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
					
					if(!oldbankcode.equalsIgnoreCase(newbankcode)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_BANKCODE;
						alog.strParam0 = order.orderId;
						alog.strParam1 = oldbankcode;
						alog.strParam2 = newbankcode;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
					if(!oldaccount.equalsIgnoreCase(newaccount)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_ACCOUNT;
						alog.strParam0 = order.orderId;
						alog.strParam1 = oldaccount;
						alog.strParam2 = newaccount;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
					if(!oldaccountname.equalsIgnoreCase(newaccountname)){
						StoreAppLog alog = new StoreAppLog();
						alog.cDate = now;
						alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
						alog.eActionId = EnumLogActionId.CHANGE_REFUND_ACCOUNTNAME;
						alog.strParam0 = order.orderId;
						alog.strParam1 = oldaccountname;
						alog.strParam2 = newaccountname;
						if(order.mOrderFrom.iServerDbId >= 0){
							alog.strParam3 = strOperatorName;
							alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
						}
						alog.strTransactionId = r1.id;
						retv.add(alog);							
					}
				}else{ // no earlier refund request
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.INITIAL_REFUNDREQUEST;
					alog.strParam0 = order.orderId;
					alog.strParam1 = "";
					alog.strParam2 = "";
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);		
				}
			}

			// refund done changes
			r1 = order.getTransaction("refund", EnumTransactionType.DONE);
			r2 = oldOrder.getTransaction("refund", EnumTransactionType.DONE);
			if(r1 != null && r2 != null){
				if(r1.dAmount != null && r2.dAmount != null && r1.dAmount.compareTo(r2.dAmount) != 0){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_REFUND_AMOUNT;
					alog.strParam0 = order.orderId;
					alog.strParam1 = String.valueOf(r2.dAmount.intValue());
					alog.strParam2 = String.valueOf(r1.dAmount.intValue());
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);		
				}
				// A refund done change can produce up to four entries: amount, tax id, VAT id and
				// remarks.
				if(!r1.strInvoiceId.equalsIgnoreCase(r2.strInvoiceId)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_TRANSACTION_TAXID;
					alog.strParam0 = order.orderId;
					alog.strParam1 = r2.strInvoiceId;
					alog.strParam2 = r1.strInvoiceId;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);							
				}
				if(!r1.strInvoiceVatId.equalsIgnoreCase(r2.strInvoiceVatId)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_TRANSACTION_VATID;
					alog.strParam0 = order.orderId;
					alog.strParam1 = r2.strInvoiceVatId;
					alog.strParam2 = r1.strInvoiceVatId;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);								
				}
				if(!r1.strSourceRemarks.equalsIgnoreCase(r2.strSourceRemarks)){
					StoreAppLog alog = new StoreAppLog();
					alog.cDate = now;
					alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
					alog.eActionId = EnumLogActionId.CHANGE_REFUND_REMARKS;
					alog.strParam0 = order.orderId;
					alog.strParam1 = r2.strSourceRemarks;
					alog.strParam2 = r1.strSourceRemarks;
					if(order.mOrderFrom.iServerDbId >= 0){
						alog.strParam3 = strOperatorName;
						alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
					}
					alog.strTransactionId = r1.id;
					retv.add(alog);								
				}
			}
			
			// The two states are compared by reference, and each side is written as its localized
			// label for the given context. The state entry carries no transaction id.
			if(order.depositState != oldOrder.depositState){
				StoreAppLog alog = new StoreAppLog();
				alog.cDate = now;
				alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				alog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_STATE;
				alog.strParam0 = order.orderId;
				alog.strParam1 = oldOrder.depositState.getLocalizedString(context);
				alog.strParam2 = order.depositState.getLocalizedString(context);
				if(order.mOrderFrom.iServerDbId >= 0){
					alog.strParam3 = strOperatorName;
					alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
				}
				retv.add(alog);							
			}
		} else { // new order
			// For a new order, an initial deposit entry is written only when the deposit state is
			// something other than None. The old value is left empty.
			if(order.depositState != PaymentState.None){
				StoreAppLog alog = new StoreAppLog();
				alog.cDate = now;
				alog.eCategory = isSale ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				alog.eActionId = EnumLogActionId.INITIAL_DEPOSITREQUEST;
				alog.strParam0 = order.orderId;
				alog.strParam1 = "";
				alog.strParam2 = order.depositState.getLocalizedString(context);
				if(order.mOrderFrom.iServerDbId >= 0){
					alog.strParam3 = strOperatorName;
					alog.iOperatorMainId = order.mOrderFrom.iServerDbId;
				}
				retv.add(alog);		
			}
		}
		
		// The list comes back empty, not null, when nothing changed.
		return retv;		
	}
}
