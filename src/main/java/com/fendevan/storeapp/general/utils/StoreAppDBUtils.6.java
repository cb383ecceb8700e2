package com.fendevan.storeapp.general.utils;
import android.content.Context;
import android.database.Cursor;
import com.fendevan.storeapp.general.OinJsonTags;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumAccountType;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumManualContactStatus;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumOrderType;
import com.fendevan.storeapp.general.datastructure.EnumOwnerRole;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupInviteInfo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppAddress;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTransactionLogTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Static helpers that turn rows read through the app's content provider back into StoreApp data
 * objects.
 */
public class StoreAppDBUtils {

	/**
	 * Rebuilds a StoreAppOrder from a database cursor, filling in its contacts, addresses,
	 * seating, tags, deposit and group-buy data.
	 */
	public static StoreAppOrder getOrderFromOrderDB(Context context, Cursor typeOrder, StoreAppOrder order){

		// A passed-in order is filled in place, so fields this method leaves alone keep their
		// earlier values. These include mOrderFrom when the owner id is not positive, and the
		// receipt type or shipping status when their column is out of range.
		if(order == null) {
			order = new StoreAppOrder();
		}

		order._id = 			typeOrder.getInt(StoreAppOrderTable.eColumns._id.ordinal());

		// This zone is used for the due date and, if the order has no zone of its own yet, becomes
		// the order's zone.
		TimeZone tz = TimeZone.getTimeZone( typeOrder.getString(StoreAppOrderTable.eColumns.STR_TIMEZONE.ordinal()) );
		
		// An out-of-range stored ordinal falls back to Master instead of failing the whole read.
		try {
			order.eOwnerRole = 		EnumOwnerRole.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.OWNER_ROLE.ordinal())];
		} catch (Exception e) {
			order.eOwnerRole = 		EnumOwnerRole.Master;
		}

		order.orderId = 		typeOrder.getString(StoreAppOrderTable.eColumns.ORDERID.ordinal());
		
		// An out-of-range stored ordinal falls back to M.
		try {
			order.mobileOrWeb = StoreAppOrder.MobileOrWEB.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.MOBILE_OR_WEB.ordinal())];
		} catch (Exception e) {
			order.mobileOrWeb = StoreAppOrder.MobileOrWEB.M;
		}
		order.cTimeStamp =		StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.TIME_STAMP.ordinal()));
		
		order.parentOrderID = 	typeOrder.getString(StoreAppOrderTable.eColumns.PARENT_ORDER_ID.ordinal());
		order.seqNumber = 		typeOrder.getString(StoreAppOrderTable.eColumns.SEQ_NUM.ordinal());

		{
			order.strStoreId = 		typeOrder.getString(StoreAppOrderTable.eColumns.STORE_ID.ordinal());
			order.strBrandName = typeOrder.getString(StoreAppOrderTable.eColumns.STR_BRANDNAME.ordinal());
			order.strStoreName = 	typeOrder.getString(StoreAppOrderTable.eColumns.STORE_NAME.ordinal());
			order.storePhoneNumber = typeOrder.getString(StoreAppOrderTable.eColumns.STORE_NUMBER.ordinal());
			order.strSipDestination = typeOrder.getString(StoreAppOrderTable.eColumns.STORE_ORDER_NUMBER.ordinal());
		}
		
		
		order.orderState = 	OrderState.parse( typeOrder.getInt(StoreAppOrderTable.eColumns.ORDER_STATE.ordinal()));
		order.lastOrderState = 	OrderState.parse( typeOrder.getInt(StoreAppOrderTable.eColumns.LAST_ORDER_STATE.ordinal()));
		order.paymentState = 	PaymentState.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_PAYMENT_STATE.ordinal()));
		
		{
			// A positive id means a saved contact. Otherwise a placeholder is built from the
			// order's own columns, but only when the order does not already carry one.
			int owner_id = typeOrder.getInt(StoreAppOrderTable.eColumns.I_FM_ID.ordinal());
			if(owner_id > 0) {
				order.mOrderFrom = getUserInfoFromContactDB(owner_id);
			}
			else if(order.mOrderFrom == null) {
				order.mOrderFrom = new StoreAppGeneralUserInfo(EnumContactType.ORDERFROM);
				order.mOrderFrom._id = owner_id;
				order.mOrderFrom.strStoreId = order.strStoreId;
				order.mOrderFrom.strBrandName = order.strBrandName;
				order.mOrderFrom.strStoreName = order.strStoreName;
				order.mOrderFrom.strName = typeOrder.getString(StoreAppOrderTable.eColumns.STR_FM_NAME.ordinal());
				order.mOrderFrom.iServerDbId = typeOrder.getInt(StoreAppOrderTable.eColumns.I_FM_DBID.ordinal());
			}
			// The type is forced on every path, so a shared contact record still reads as the
			// order's sender.
			order.mOrderFrom.eType = EnumContactType.ORDERFROM;
		}
		
		{
			// A positive id means a saved contact, 0 means the local user, and a negative id means
			// the receiver exists only in this row. The local user is cloned so later edits to the
			// type or address do not change the shared user info.
			int index = typeOrder.getInt(StoreAppOrderTable.eColumns.I_RECEIVER_ID.ordinal());
			if(index > 0) {
				order.mReceiver = getUserInfoFromContactDB(index);
			}
			else if(index == 0) {
				order.mReceiver = StoreAppUtils.getMyUserInfo(context).clone();
			}
			
			// This also covers a contact lookup that gave nothing back, so the receiver is then
			// rebuilt from the order columns.
			if(order.mReceiver == null)
			{
				order.mReceiver = new StoreAppGeneralUserInfo(EnumContactType.RECEIVER);	
				
				order.mReceiver.iServerDbId = typeOrder.getInt(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.ordinal());
				// A receiver kept only in the order has no separate main id, so it reuses the
				// server id.
				order.mReceiver.iUserMainId = order.mReceiver.iServerDbId;

				order.mReceiver.strName = typeOrder.getString(StoreAppOrderTable.eColumns.STR_RECEIVER_NAME.ordinal());
				order.mReceiver.eGender = EnumGender.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_RECEIVER_GENDER.ordinal()));
				order.mReceiver.strTitle = typeOrder.getString(StoreAppOrderTable.eColumns.STR_RECEIVER_TITLE.ordinal());
				order.mReceiver.setMobileVerified( EnumYesNo.parse( typeOrder.getInt(StoreAppOrderTable.eColumns.E_RECEIVER_MOBILE_VERIFIED.ordinal())));
				order.mReceiver.eAccountLoginType = EnumAccountType.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_RECEIVER_SOCIAL_TYPE.ordinal()));

				// add contact method
				{
					String str = "";
					try {
						str = typeOrder.getString(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.ordinal());
					} catch (Exception e) {
					}
					if(str.length() > 0) {
						ContactMethod cm = new ContactMethod(EnumContactMethod.ORDER_PHONE, str);
						order.mReceiver.alContactMethod.add(cm);
					}
					str = "";
					try {
						str = typeOrder.getString(StoreAppOrderTable.eColumns.STR_RECEIVER_VERIFIED_MOBILE.ordinal());
					} catch (Exception e) {
					}
					if(str.length() > 0)
					{
						ContactMethod cm = new ContactMethod(EnumContactMethod.MOBILE, str, EnumYesNo.YES);
						order.mReceiver.alContactMethod.add(cm);
					}
					str = "";
					try {
						str = typeOrder.getString(StoreAppOrderTable.eColumns.STR_RECEIVER_EMAIL.ordinal());
					} catch (Exception e) {
					}
					if(str.length() > 0)
					{
						ContactMethod cm = new ContactMethod(EnumContactMethod.EMAIL, str);
						order.mReceiver.alContactMethod.add(cm);
					}
				}
	
				order.mReceiver.strStoreId = order.strStoreId;
				order.mReceiver.strBrandName = order.strBrandName;
				order.mReceiver.strStoreName = order.strStoreName;
				
			}
			// The type is forced here for the same reason as for the sender.
			order.mReceiver.eType = EnumContactType.RECEIVER;
			
		}
		
		{
			// The same id rules as for the receiver apply: positive means a saved contact, 0 means
			// a clone of the local user, and anything else is rebuilt from this row.
			int index = typeOrder.getInt(StoreAppOrderTable.eColumns.I_ISSUER_ID.ordinal());
			if(index > 0) {
				order.mIssuer = getUserInfoFromContactDB(index);
			}
			else if(index == 0) {
				order.mIssuer = StoreAppUtils.getMyUserInfo(context).clone();
			}
			
			if(order.mIssuer == null)
			{
				order.mIssuer = new StoreAppGeneralUserInfo(EnumContactType.ISSUER);
				order.mIssuer.iServerDbId = typeOrder.getInt(StoreAppOrderTable.eColumns.I_ISSUER_DBID.ordinal());
				order.mIssuer.strName = typeOrder.getString(StoreAppOrderTable.eColumns.STR_ISSUER_NAME.ordinal());
				order.mIssuer.eGender = EnumGender.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_ISSUER_GENDER.ordinal()));
				order.mIssuer.strTitle = typeOrder.getString(StoreAppOrderTable.eColumns.STR_ISSUER_TITLE.ordinal());			
				order.mIssuer.setMobileVerified( EnumYesNo.parse( typeOrder.getInt(StoreAppOrderTable.eColumns.E_ISSUER_MOBILE_VERIFIED.ordinal())));
	
				// add contact method
				{
					String str = "";
					try {
						str = typeOrder.getString(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.ordinal());
					} catch (Exception e) {
					}
					if(str.length() > 0) {
						ContactMethod cm = new ContactMethod(EnumContactMethod.ORDER_PHONE, str);
						order.mIssuer.alContactMethod.add(cm);
					}
					str = "";
					try {
						str = typeOrder.getString(StoreAppOrderTable.eColumns.STR_ISSUER_VERIFIED_MOBILE.ordinal());
					} catch (Exception e) {
					}
					if(str.length() > 0)
					{
						ContactMethod cm = new ContactMethod(EnumContactMethod.MOBILE, str, EnumYesNo.YES);
						order.mIssuer.alContactMethod.add(cm);
					}
					str = "";
					try {
						str = typeOrder.getString(StoreAppOrderTable.eColumns.STR_ISSUER_EMAIL.ordinal());
					} catch (Exception e) {
					}
					if(str.length() > 0)
					{
						ContactMethod cm = new ContactMethod(EnumContactMethod.EMAIL, str);
						order.mIssuer.alContactMethod.add(cm);
					}
				}
				
			}
			order.mIssuer.eType = EnumContactType.ISSUER;
		}
		
		// Unlike the guarded enums above, an out-of-range value here throws out of the method.
		order.orderType = 	EnumOrderType.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.ORDER_TYPE.ordinal())];
		order.strStoreEmailAddr = typeOrder.getString(StoreAppOrderTable.eColumns.STORE_EMAIL.ordinal()); 
		
		order.setTotalDiscount(typeOrder.getFloat(StoreAppOrderTable.eColumns.TOTAL_DISCOUNT.ordinal()));
		order.setOrderSubTotal(typeOrder.getDouble(StoreAppOrderTable.eColumns.SUB_TOTAL.ordinal()));
		order.setShippingCost(typeOrder.getDouble(StoreAppOrderTable.eColumns.SHIPPING_COST.ordinal()));
		order.dPointConsumed = typeOrder.getDouble(StoreAppOrderTable.eColumns.POINT_CONSUMED.ordinal());
		order.pointGet = 		typeOrder.getDouble(StoreAppOrderTable.eColumns.POINT_GET.ordinal());
		// The same applies here: there is no fallback, and the value also drives the switch below.
		order.deliverType = 	EnumDeliverType.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.DELIVER_TYPE.ordinal())];
		order.orderRemarks = 	typeOrder.getString(StoreAppOrderTable.eColumns.REMARKS.ordinal());
		order.modifyCount = 	typeOrder.getInt(StoreAppOrderTable.eColumns.MODIFY_COUNT.ordinal());
		order.dPayFee = 		typeOrder.getDouble(StoreAppOrderTable.eColumns.PAY_FEE.ordinal());
		
		try {
			order.needEmail = StoreAppOrder.eEmailSendType.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.NEED_EMAIL.ordinal())];
		} catch (Exception e) {
			order.needEmail = StoreAppOrder.eEmailSendType.NONE;
		}
		
		order.iTotalPeople = typeOrder.getInt(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.ordinal());
		order.iChild = typeOrder.getInt(StoreAppOrderTable.eColumns.I_CHILD.ordinal());
		order.iBabySeat = typeOrder.getInt(StoreAppOrderTable.eColumns.I_BABYSEAT.ordinal());
		order.iActuralPeople = typeOrder.getInt(StoreAppOrderTable.eColumns.I_ACTURALPEOPLE.ordinal());
		order.iRemainPeople = typeOrder.getInt(StoreAppOrderTable.eColumns.I_REMAINPEOPLE.ordinal());
		order.eOrderBookingType = EnumOrderBookingType.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_ORDERBOOKINGTYPE.ordinal()));
				
		order.shippingAddress = typeOrder.getString(StoreAppOrderTable.eColumns.SHIPPING_ADDRESS.ordinal());
		order.needReceipt = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.NEED_RECEIPT.ordinal()));
		
		// due date is read in the order's own time zone
		{
			String due_date_str = typeOrder.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal());
			Calendar cDueDate = StoreAppUtils.getCalendarFromStr(due_date_str, tz);		
			// The existing Calendar is updated in place, so any object already holding this
			// instance sees the new due date.
			if(order.cDueDate != null) {
				order.cDueDate.setTimeInMillis(cDueDate.getTimeInMillis());		
			}
			else {
				order.cDueDate = StoreAppUtils.getCalendarFromStr(due_date_str, tz);
			}
		}

		// If the value is out of range, the receipt type keeps whatever the order already had.
		try {
			order.receiptType = StoreAppOrder.eReceiptType.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.RECEIPT_TYPE.ordinal())];
		} catch (Exception e) {
		}
		order.receiptName = typeOrder.getString(StoreAppOrderTable.eColumns.RECEIPT_NAME.ordinal());
		order.uidOnReceipt = typeOrder.getString(StoreAppOrderTable.eColumns.RECEIPT_UID.ordinal());
		
		order.useCoupon = EnumYesNo.parse(( typeOrder.getInt( StoreAppOrderTable.eColumns.USE_COUPON.ordinal() ) ));
		// Only the coupon id is stored in the row, so the coupon details carry nothing else.
		if(order.useCoupon == EnumYesNo.YES) {
			CouponDetails coupon = new CouponDetails();
			coupon.strCouponId = typeOrder.getString(StoreAppOrderTable.eColumns.COUPON_ID.ordinal());
			order.setCouponID( coupon );			
		}
		
		order.modifyCode = typeOrder.getString(StoreAppOrderTable.eColumns.MODIFY_CODE.ordinal());
				
		order.itemCount = typeOrder.getInt(StoreAppOrderTable.eColumns.ITEM_COUNT.ordinal());
		order.eIsPaid = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.IS_PAID.ordinal()));
		order.strProductCode = typeOrder.getString(StoreAppOrderTable.eColumns.PRODUCT_CODE.ordinal());
		order.strOrderIdForCreditCard = typeOrder.getString(StoreAppOrderTable.eColumns.STRORDERIDFORCREDITCARD.ordinal());
		order.strVipId = typeOrder.getString(StoreAppOrderTable.eColumns.STR_VIPID.ordinal());
		
		order.cOrderCreateDateTime = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.C_CREATEDATE.ordinal()));
		order.setCouponDiscount(typeOrder.getDouble(StoreAppOrderTable.eColumns.D_COUPONDISCOUNT.ordinal()));
				
    	// the pickup or convenience store also becomes the receiver's address
    	switch(order.deliverType) {
    	case PU:
    		order.mSendToStoreInfo = new StoreAppStoreInfo();
    		order.mSendToStoreInfo.strId =  		typeOrder.getString(StoreAppOrderTable.eColumns.SENDTOSTOREID.ordinal());   		       
    		order.mSendToStoreInfo.strName =  		typeOrder.getString(StoreAppOrderTable.eColumns.SENDTOSTORENAME.ordinal());
    		order.mSendToStoreInfo.strAddress =  	typeOrder.getString(StoreAppOrderTable.eColumns.SENDTOSTOREADDRESS.ordinal());
    		
    		// do not save an address made of separators only
    		{    			
    			StoreAppAddress addr = new StoreAppAddress();
    			// Name and address are joined with one space. With both parts empty the result is
    			// " " (length 1) and is skipped.
    			addr.strAddress = order.mSendToStoreInfo.strName + " " + order.mSendToStoreInfo.strAddress;
    			
    			// This break leaves the switch, so the receiver address is simply not replaced.
    			if( addr.strAddress.length() <= 2)
    				break;    			    		
    			order.mReceiver.setAddress( addr );
    		}
    		break;
    		
    	case CVS:
    		order.mConvStoreInfo = new StoreAppStoreInfo();
    		order.mConvStoreInfo.strId =  		typeOrder.getString(StoreAppOrderTable.eColumns.SENDTOSTOREID.ordinal());
    		order.mConvStoreInfo.strName =  	typeOrder.getString(StoreAppOrderTable.eColumns.SENDTOSTORENAME.ordinal());
    		order.mConvStoreInfo.strAddress =  	typeOrder.getString(StoreAppOrderTable.eColumns.SENDTOSTOREADDRESS.ordinal());
    		
    		{
    			StoreAppAddress addr = new StoreAppAddress();
    			// Three parts are joined with two spaces. With all parts empty the result is "  "
    			// (length 2), which the check below rejects.
    			addr.strAddress = order.mConvStoreInfo.strId + " " + order.mConvStoreInfo.strName + " " + order.mConvStoreInfo.strAddress;
    			
    			if( addr.strAddress.length() <= 2)
    				break;    		
    			order.mReceiver.setAddress( addr );
    		}
    		break;    	
    	}
		
		order.eIsStoreToHQOrder = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.ordinal()));
		order.dtShippingDate = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.DT_SHIPPING_DATE.ordinal()));
		try {
			// If the value is out of range, the shipping status keeps its previous value.
			order.eShippingStatus = StoreAppOrder.EnumShippingStatus.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.E_SHIPPINGSTATUS.ordinal())];
		} catch (Exception e) {
		}
		
		order.eBox = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.IS_PRIVATEROOM.ordinal()));
		order.isWait = typeOrder.getLong(StoreAppOrderTable.eColumns.IS_WAIT.ordinal());
		order.iSort = typeOrder.getInt(StoreAppOrderTable.eColumns.I_SORT.ordinal());
		order.eOrderFrom = EnumOrderFrom.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_ORDERFROM.ordinal()));
		order.eAutoReserved = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_AUTORESERVED.ordinal()));
		order.iOrderCanceledByOPId = typeOrder.getInt(StoreAppOrderTable.eColumns.E_CANCELBYSYSTEM.ordinal());
		order.eDisableAutoOrderStateChange = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_DISABLE_AUTO_ORDERSTATE_CHANGE.ordinal()));
		
		{					
			String strSeats = typeOrder.getString(StoreAppOrderTable.eColumns.AR_STR_SEAT.ordinal());
			String strSeatCounts = typeOrder.getString(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.ordinal());
			// Both table maps are cleared first, so a reload never keeps seats from an earlier
			// read.
			order.ilhmTables.clear();
			order.ilhmLastTables.clear();
			// Seats and counts are parallel comma lists. Each count entry is itself "|"-separated.
			// For example, seats "A1,B2" with counts "2|1,4" gives A1→[2,1] and B2→[4]. If the two
			// lists have different lengths, no seats are loaded at all.
			if(strSeats.length() > 0 && strSeatCounts.length() > 0)
			{
				List<String> seats = Arrays.asList(strSeats.split(","));
				List<String> counts = Arrays.asList(strSeatCounts.split(","));
				if(seats.size() == counts.size()) {
					for(int i =0; i < seats.size(); i++) {
						List<String> countsList = Arrays.asList(counts.get(i).split("\\|"));
						IntHolder ih = new IntHolder();
						for(int j =0; j < countsList.size(); j++) {
							// A non-numeric count throws NumberFormatException out of this method.
							ih.arInteger[j] = Integer.valueOf(countsList.get(j));
						}
						try {
							// The same holder instance goes into both maps.
							order.ilhmTables.put(seats.get(i), ih);
							order.ilhmLastTables.put(seats.get(i), ih);
						} catch (Exception e) {
						}
						
					}
				}					
			}
			
			order.cLastWarnDate = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.C_LASTWARNDATE.ordinal()));
			order.eWarnResponse = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.ordinal()));		
			
			// A failed date read leaves the seat start time as it was.
			try {
				String strSeatDate = typeOrder.getString(StoreAppOrderTable.eColumns.C_SEATDATE.ordinal());
				order.sedtSeatDate.dtStartDateTime = StoreAppUtils.getCalendarFromStr(strSeatDate);				
			} catch (Exception e) {
			}
			try {
				String strDoneDate = typeOrder.getString(StoreAppOrderTable.eColumns.C_DONEDATE.ordinal());
				order.sedtSeatDate.dtEndDateTime = StoreAppUtils.getCalendarFromStr(strDoneDate);				
			} catch (Exception e) {
			}
							
		}

		String strSipDest = typeOrder.getString(StoreAppOrderTable.eColumns.AR_STR_SIPDEST.ordinal());				
		// Each comma entry describes one destination and is split further on "|". Tagged parts use
		// "key:value" with key n (name), s (sync account) or o_id. Untagged parts mean name first,
		// then accounts.
		order.alOrderDest.clear();
		for (String str : strSipDest.split(","))
		{
			if(str.length() > 0)
			{
				StoreAppGeneralUserInfo ui = new StoreAppGeneralUserInfo();
				String[] arStr2 = str.split("\\|");
				for(int i=0; i<arStr2.length; i++)
				{
					String[] arStr3 = arStr2[i].split(":");
					if(arStr3.length > 1)
					{
						// Enum.valueOf throws IllegalArgumentException on an unknown key, and that
						// exception is not caught here.
						OinJsonTags.UserInfo type = Enum.valueOf(OinJsonTags.UserInfo.class, arStr3[0]);
						switch(type)
						{
						case n:
							ui.strName = arStr3[1];
							break;
						case s:
							ui.hsSipAccountForSync.add(arStr3[1]);
							break;		
						case o_id:
							// o_id holds "serverId_flag", for example "123_1". The flag feeds
							// eReceiveFBMsg. A malformed id leaves both fields unset.
							String[] arId_server = arStr3[1].split("_");
							if(arId_server.length > 1)
							{
								try {
									ui.iServerDbId = Integer.valueOf(arId_server[0]);
									ui.eReceiveFBMsg = EnumYesNo.parse(arId_server[1]);
								} catch (Exception e) {
								}
							}
							break;
						}
					}
					else
					{
						if(i==0)
							ui.strName = arStr2[i];
						else
							ui.hsSipAccountForSync.add(arStr2[i]);
					}
				}
				order.alOrderDest.add(ui);
			}
		}
		
		order.strWaitId = typeOrder.getString(StoreAppOrderTable.eColumns.STR_WAITID.ordinal());
		order.iWarnSentCount = typeOrder.getInt(StoreAppOrderTable.eColumns.I_WARNSENTCOUNT.ordinal());
		order.strStoreRemarks = typeOrder.getString(StoreAppOrderTable.eColumns.STR_REMARKS2.ordinal());
		order.strOrderShortId = typeOrder.getString(StoreAppOrderTable.eColumns.STR_ORDERSHORTID.ordinal());
		
		order.iBookingLotTime = typeOrder.getInt(StoreAppOrderTable.eColumns.I_BOOKINGLOTTIME.ordinal());
		order.iBufferTime = typeOrder.getInt(StoreAppOrderTable.eColumns.I_BUFFERTIME.ordinal());
		order.cLastConfirmDate = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.C_LASTRESPDATE.ordinal()));
		order.iRating = typeOrder.getInt(StoreAppOrderTable.eColumns.I_RATING.ordinal());
		order.strRatingComment = typeOrder.getString(StoreAppOrderTable.eColumns.STR_RATINGCOMMENT.ordinal());
		order.ePurpose = EnumBookingPurpose.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_PURPOSE.ordinal()));
		order.strPurpose = typeOrder.getString(StoreAppOrderTable.eColumns.STR_PURPOSE.ordinal());
		order.strBusinessHash = typeOrder.getString(StoreAppOrderTable.eColumns.STR_BUSINESSHASH.ordinal());
		order.eSmsNoti = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.I_SMSNOTI.ordinal()));
		order.eEmailNoti = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.I_EMAILNOTI.ordinal()));
		order.eFBMsgNoti = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.I_FBMSGNOTI.ordinal()));
				
		order.strReservationId = typeOrder.getString(StoreAppOrderTable.eColumns.STR_RESERVATIONID.ordinal());
		// An empty reservation id is derived from the order id instead of being stored empty.
		if(order.strReservationId.length() == 0)		
			order.strReservationId = StoreAppUtils.ReservationIdEncode(order.orderId);
		order.iNotMe = typeOrder.getInt(StoreAppOrderTable.eColumns.I_NOTME.ordinal());
		
		order.strContractType = typeOrder.getString(StoreAppOrderTable.eColumns.STR_CONTRACTTYPE.ordinal());
		order.eManualContactStatus = EnumManualContactStatus.parse( typeOrder.getInt(StoreAppOrderTable.eColumns.E_MANUALCONTACTSTATUS.ordinal()));
		order.cLastManualContactDate = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.C_LASTMANUALCONTACTDATE.ordinal()));

		order.iStorePoint = typeOrder.getInt(StoreAppOrderTable.eColumns.I_STORE_POINT.ordinal());
		order.strOrderHashKey = typeOrder.getString(StoreAppOrderTable.eColumns.STR_ORDERHASHKEY.ordinal());
		order.eOpProcessed = EnumYesNo.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_OP_PROCESSED.ordinal()));
		String strTags = typeOrder.getString(StoreAppOrderTable.eColumns.AR_STR_TAGS.ordinal());		
		order.alTags.clear();
		// Tags are separated by the three-character sequence "|||", so a single "|" can appear
		// inside a tag.
		if(strTags != null && strTags.length() > 0)
			order.alTags.addAll(Arrays.asList(strTags.split("\\|\\|\\|")));		

		PaymentState ps = PaymentState.parse(typeOrder.getInt(StoreAppOrderTable.eColumns.E_DEPOSIT_STATE.ordinal()));
		// A None deposit state does not overwrite a state the passed-in order already had.
		if(ps != PaymentState.None) {
			order.depositState = ps;			
		}
		
		order.cCancelDate = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.C_CANCELDATE.ordinal()));
		
		Calendar cDepositRequestDate = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.C_DEPOSITREQDATE.ordinal()));
		// A missing request date keeps the order's previous value.
		if(cDepositRequestDate != null) {
			order.cDepositRequestDate = cDepositRequestDate;
		}
		order.iDepositRequestNotiCounter = typeOrder.getInt(StoreAppOrderTable.eColumns.I_DEPOSIT_REQUEST_NOTI_COUNTER.ordinal());
		
		order.iConfirmedLotTime = typeOrder.getInt(StoreAppOrderTable.eColumns.I_CONFIRMEDLOTTIME.ordinal());
		order.iChildTableware = typeOrder.getInt(StoreAppOrderTable.eColumns.I_CHILD_TABLEWARE.ordinal());
		order.strEats365RestaurantCode = typeOrder.getString(StoreAppOrderTable.eColumns.STR_EATS365_RESTAURANT_CODE.ordinal());
		order.strEats365ReferenceId = typeOrder.getString(StoreAppOrderTable.eColumns.STR_EATS365_REFERENCE_ID.ordinal());
		order.iSeatingStatus = typeOrder.getInt(StoreAppOrderTable.eColumns.I_SEATING_STATUS.ordinal());
		order.iSeatLock = typeOrder.getInt(StoreAppOrderTable.eColumns.I_SEAT_LOCK.ordinal());
		order.isAGroupBuyOrder = EnumYesNo.parse( typeOrder.getInt(StoreAppOrderTable.eColumns.IS_A_GROUP_BUY_ORDER.ordinal()) );		
		
		{// update time zone information
			// The row's zone is applied only when the order has none yet or still uses the
			// default, so an explicitly set zone wins.
			if(order.getTimeZone() == null || order.isDefaultTimeZone()) {
				order.setTimeZone(tz);				
			}
		}
		
		// Group data is rebuilt from scratch on each read. It shares the receiver and the due date
		// instance with the order.
		if(order.isAGroupBuyOrder == EnumYesNo.YES) {
			// load group buy information
			order.mGroupInviteInfo = new GroupInviteInfo();
			order.mGroupInviteInfo.strStoreId = order.storePhoneNumber;
			order.mGroupInviteInfo.strStoreName = order.strStoreName;			
			order.mGroupInviteInfo.strTitleMessage = typeOrder.getString(StoreAppOrderTable.eColumns.GROUP_MESSAGE_TITLE.ordinal());
			order.mGroupInviteInfo.mReceiver = order.mReceiver;
			order.mGroupInviteInfo.cTimeStamp = order.cTimeStamp;
			order.mGroupInviteInfo.cDueTime = order.cDueDate;
			// Expiration is read in the order's zone, which was settled just above.
			order.mGroupInviteInfo.cExpiration = StoreAppUtils.getCalendarFromStr(typeOrder.getString(StoreAppOrderTable.eColumns.EXPIRATION_TIME.ordinal()), order.getTimeZone());
			order.mGroupInviteInfo.strParentOrderId = order.parentOrderID;
			order.mGroupInviteInfo.mGroupMasterInfo = 
					getUserInfoFromContactDB(typeOrder.getInt(StoreAppOrderTable.eColumns.I_GROUP_MASTER_ID.ordinal()));
			// Store type and data type fall back to PU and diy. These fallbacks match the
			// non-group branch, so both branches give the order the same defaults.
			try {
				order.mGroupInviteInfo.eStoreType = StoreAppCustomInfo.eV20STORETYPES.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.STORE_TYPE.ordinal())];
			} catch (Exception e) {
				order.mGroupInviteInfo.eStoreType = StoreAppCustomInfo.eV20STORETYPES.PU;
			}		
			order.eStoreType = order.mGroupInviteInfo.eStoreType;
			try {
				order.mGroupInviteInfo.eStoreDataType = EnumStoreDataType.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.DATA_TYPE.ordinal())];
			} catch (Exception e) {
				order.mGroupInviteInfo.eStoreDataType = EnumStoreDataType.diy;
			}
			
			order.eStoreDataType = order.mGroupInviteInfo.eStoreDataType;

			String strRestrictedList = typeOrder.getString(StoreAppOrderTable.eColumns.RESTRICTED_ITEM_LIST.ordinal());		
			// If the list is empty, any restricted items already on the group info stay.
			if(strRestrictedList != null && strRestrictedList.length() > 0) {
				order.mGroupInviteInfo.alRestrictedItems.clear();
				order.mGroupInviteInfo.alRestrictedItems.addAll(Arrays.asList(strRestrictedList.split(",")));				
			}					
			
		}
		else {
			try {
				order.eStoreType = StoreAppCustomInfo.eV20STORETYPES.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.STORE_TYPE.ordinal())];
			} catch (Exception e) {
				order.eStoreType = StoreAppCustomInfo.eV20STORETYPES.PU;
			}		
			try {
				order.eStoreDataType = EnumStoreDataType.values()[typeOrder.getInt(StoreAppOrderTable.eColumns.DATA_TYPE.ordinal())];
			} catch (Exception e) {
				order.eStoreDataType = EnumStoreDataType.diy;
			}
		}
				
		if(order.isAGroupBuyOrder == EnumYesNo.YES) {
			
			if(order.mGroupInviteInfo != null)
			{
				order.mGroupInviteInfo.alMembers.clear();
				// Members are looked up by the parent order id, so every order in one group sees
				// the same member list.
				order.mGroupInviteInfo.alMembers.addAll(getGroupMembersFromDB(order.parentOrderID));
			}
		}
		
		// Items and packages are always emptied here, and nothing below refills them.
		order.ilhmOrderPackages.clear();
		order.items.clear();
		if(false)
		{
			Cursor cItems = StoreAppContentProvider.resolver.query(
					StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), null, 
					StoreAppOrderItemTable.eColumns.ORDERID + " =? ",
					new String[]{order.orderId}, null);

			if(cItems != null)
			{
				if(cItems.moveToFirst())
				{
					while(!cItems.isAfterLast())
					{
						OrderItem detail = getOrderItemFromCursor(cItems);
						order.items.add(detail);
						
						ArrayList<OrderItem> itemPackages = order.ilhmOrderPackages.get(detail.iContactId);				
						if(itemPackages == null) {						
							itemPackages = new ArrayList<OrderItem>();
							order.ilhmOrderPackages.put(detail.iContactId, itemPackages);
						}					
						itemPackages.add(detail);
						cItems.moveToNext();
					}
				}
				cItems.close();
			}
		}
		
		// Transactions are read only when a deposit state exists, ordered by row _id.
		if(order.depositState != PaymentState.None) {
			Cursor cTransLog = 
					StoreAppContentProvider.resolver.query(
							StoreAppContentProvider.getDatabaseUri(StoreAppTransactionLogTable.TABLENAME), null, 
							StoreAppTransactionLogTable.eColumns.ORDER_ID + " =? ", 
							new String[]{order.orderId}, 
							StoreAppTransactionLogTable.eColumns._id.name());
			if(cTransLog != null) {									
				if(cTransLog.moveToFirst()) {
					while(!cTransLog.isAfterLast()) {	
						StoreAppTransaction trans = getTransaction(cTransLog);
						
						// The transaction is located by id among those the order already holds.
						int pos = -1;
						for( int i=0; i<order.alTransaction.size(); i++ ) {
							if( order.alTransaction.get(i).id.equals( trans.id ) ) {
								pos = i;
								break;
							}
						}
						
						if(pos < 0) {
							order.alTransaction.add( trans );
						}
						else {
							order.alTransaction.add( pos, trans );
						}
						
						cTransLog.moveToNext();					
					}
				}
				
				cTransLog.close();
			}		
			
		}		
		
		return order;
	}

}
