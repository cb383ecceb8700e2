package com.fendevan.storeapp.general.utils;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.OinJsonTags;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOwnerRole;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.modal.NotificationCallback;
import java.util.ArrayList;
import java.util.Map;

public class StoreAppDBUtils {

    private static final String TAG = StoreAppDBUtils.class.getName();

	public static final int HALFDAYHOURS = 12;
	public static final int MAXLOTMINUTES = 360;

    private static SQLiteDatabase db = null;

    private static NotificationCallback notificationCallback = null;

    /**
     * One static callback serves the whole process, and setting it replaces any earlier one.
     */
    public static void setNotificationCallback(NotificationCallback notificationCallback) {
        StoreAppDBUtils.notificationCallback = notificationCallback;
    }

	/**
	 * Notifies by default.
	 */
	public static void insertOrderDB(Context context, StoreAppOrder order) {
		insertOrderDB(context, order, true);
	}

    public static void insertOrderDB(Context context, StoreAppOrder order, boolean notify) {
		// The stored copy is read before anything on the incoming order changes. It drives the
		// duplicate check, the time zone fallback, the eOpProcessed carry-over, the reuse of local
		// contact ids and the "previous" order handed to the callback.
		final StoreAppOrder originalOrderFromDB = getOrderFromOrderDB(context, order.orderId);

        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "insertOrderDB... orderid ="+order.orderId + "\n Porderid ="+order.parentOrderID);
        }
		// A missing timestamp is filled with the server-corrected current time before the
		// duplicate comparison.
		if (order.cTimeStamp == null)
			order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
		// An incoming order that still has the default time zone takes the stored order's zone, so
		// re-syncs don't lose it.
		if (originalOrderFromDB != null && order.isDefaultTimeZone())
			order.setTimeZone(originalOrderFromDB.getTimeZone());
		if(originalOrderFromDB != null){
			// The same timestamp as the stored row counts as a duplicate. The method returns
			// before any write, so modifyCount is not bumped, nothing is queued and no callback
			// fires.
			if (order.cTimeStamp.getTimeInMillis() == originalOrderFromDB.cTimeStamp.getTimeInMillis()) {
				if (BuildConfigWrapper.inDebug()) {
					Log.d(TAG, "orderId " + order.orderId + " same timestamp=" + order.cTimeStamp.getTimeInMillis() + ", only return.");
				}
				return;
			}else if(originalOrderFromDB.orderRemarks.equals(order.orderRemarks) && originalOrderFromDB.strStoreRemarks.equals(order.strStoreRemarks)){
				order.eOpProcessed = originalOrderFromDB.eOpProcessed;
			}
			// Any change to either the order remarks or the store remarks marks the order as not
			// yet processed.
			if(!originalOrderFromDB.orderRemarks.equals(order.orderRemarks) || !originalOrderFromDB.strStoreRemarks.equals(order.strStoreRemarks)){
				order.eOpProcessed = EnumYesNo.NO;
			}
			// A group invite that appears for the first time also counts as unprocessed.
			if(order.mGroupInviteInfo != null && originalOrderFromDB.mGroupInviteInfo == null){
				order.eOpProcessed = EnumYesNo.NO;
			}
			if(order.mGroupInviteInfo != null && originalOrderFromDB.mGroupInviteInfo != null){
				// A different member count resets the flag. With equal counts, members are paired
				// by iServerDbId and their remarks compared case-insensitively. A member with no
				// partner in the stored list does not reset the flag.
				if(order.mGroupInviteInfo.alMembers.size() != originalOrderFromDB.mGroupInviteInfo.alMembers.size()){
					order.eOpProcessed = EnumYesNo.NO;
				}else{
					for(int i=0; i< order.mGroupInviteInfo.alMembers.size(); i++){
						StoreAppGeneralUserInfo tmp = order.mGroupInviteInfo.alMembers.get(i);
						for(int j=0;j< originalOrderFromDB.mGroupInviteInfo.alMembers.size(); j++){
							StoreAppGeneralUserInfo originTmp = originalOrderFromDB.mGroupInviteInfo.alMembers.get(j);
							if(tmp.iServerDbId == originTmp.iServerDbId){
								if(!tmp.strRemarks.equalsIgnoreCase(originTmp.strRemarks)){
									order.eOpProcessed = EnumYesNo.NO;
								}
							}
						}
					}
				}
			}
		}

		ContentValues contentValues = new ContentValues();
       // The sender, issuer and receiver objects are stamped with the order's parent id as a side
       // effect of saving.
       if(order.mOrderFrom != null) {
           order.mOrderFrom.strParentOrderId = order.parentOrderID;
           contentValues.put(StoreAppOrderTable.eColumns.STR_FM_NAME.name(), order.mOrderFrom.strName);
           // The local id columns are always written as -1; only the server db id is kept.
           contentValues.put(StoreAppOrderTable.eColumns.I_FM_ID.name(), Integer.valueOf(-1));
           contentValues.put(StoreAppOrderTable.eColumns.I_FM_DBID.name(), Integer.valueOf(order.mOrderFrom.iServerDbId));
       }
		if (order.mIssuer != null) {
			order.mIssuer.strParentOrderId = order.parentOrderID;
			contentValues.put(StoreAppOrderTable.eColumns.STR_ISSUER_NAME.name(), order.mIssuer.strName);
			contentValues.put(StoreAppOrderTable.eColumns.E_ISSUER_GENDER.name(), Integer.valueOf(order.mIssuer.eGender.ordinal()));
			contentValues.put(StoreAppOrderTable.eColumns.STR_ISSUER_TITLE.name(), order.mIssuer.strTitle);
			contentValues.put(StoreAppOrderTable.eColumns.E_ISSUER_MOBILE_VERIFIED.name(), Integer.valueOf(order.mIssuer.getMobileVerified().ordinal()));
			// Later contact methods of the same type overwrite earlier ones. An unverified mobile
			// is never stored in the verified column.
			for (ContactMethod cm : order.mIssuer.alContactMethod) {
				if (cm.eType == EnumContactMethod.ORDER_PHONE) {
					contentValues.put(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name(), cm.param1);
				} else if (cm.eType == EnumContactMethod.MOBILE) {
					if (cm.eVerified == EnumYesNo.YES) {
                        contentValues.put(StoreAppOrderTable.eColumns.STR_ISSUER_VERIFIED_MOBILE.name(), cm.param1);
                    }
				} else if (cm.eType == EnumContactMethod.EMAIL) {
					contentValues.put(StoreAppOrderTable.eColumns.STR_ISSUER_EMAIL.name(), cm.param1);
				}
			}
			contentValues.put(StoreAppOrderTable.eColumns.I_ISSUER_ID.name(), Integer.valueOf(-1));
			contentValues.put(StoreAppOrderTable.eColumns.I_ISSUER_DBID.name(), Integer.valueOf(order.mIssuer.iServerDbId));
		}else{
			contentValues.put(StoreAppOrderTable.eColumns.I_ISSUER_ID.name(), Integer.valueOf(-1));
			contentValues.put(StoreAppOrderTable.eColumns.I_ISSUER_DBID.name(), Integer.valueOf(-1));
		}
		if (order.mReceiver != null) {
			order.mReceiver.strParentOrderId = order.parentOrderID;
			contentValues.put(StoreAppOrderTable.eColumns.STR_RECEIVER_NAME.name(), order.mReceiver.strName);
			contentValues.put(StoreAppOrderTable.eColumns.E_RECEIVER_GENDER.name(), Integer.valueOf(order.mReceiver.eGender.ordinal()));
			contentValues.put(StoreAppOrderTable.eColumns.STR_RECEIVER_TITLE.name(), order.mReceiver.strTitle);
			contentValues.put(StoreAppOrderTable.eColumns.E_RECEIVER_MOBILE_VERIFIED.name(), Integer.valueOf(order.mReceiver.getMobileVerified().ordinal()));
			contentValues.put(StoreAppOrderTable.eColumns.E_RECEIVER_SOCIAL_TYPE.name(), Integer.valueOf(order.mReceiver.eAccountLoginType.ordinal()));
			for (ContactMethod cm : order.mReceiver.alContactMethod) {
				if (cm.eType == EnumContactMethod.ORDER_PHONE) {
					contentValues.put(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name(), cm.param1);
				} else if (cm.eType == EnumContactMethod.MOBILE) {
					if (cm.eVerified == EnumYesNo.YES) {
                        contentValues.put(StoreAppOrderTable.eColumns.STR_RECEIVER_VERIFIED_MOBILE.name(), cm.param1);
                    }
				} else if (cm.eType == EnumContactMethod.EMAIL) {
					contentValues.put(StoreAppOrderTable.eColumns.STR_RECEIVER_EMAIL.name(), cm.param1);
				}
			}
			contentValues.put(StoreAppOrderTable.eColumns.I_RECEIVER_ID.name(), Integer.valueOf(-1));
			contentValues.put(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name(), Integer.valueOf(order.mReceiver.iServerDbId));
		}else{
			contentValues.put(StoreAppOrderTable.eColumns.I_RECEIVER_ID.name(), Integer.valueOf(-1));
			contentValues.put(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name(), Integer.valueOf(-1));
		}

		// A member order is not stored when its parent group order exists in a state other than Opened, Reject, Join or Delay.
		if(EnumOwnerRole.Member == order.eOwnerRole){
			Cursor cursor = null;
			cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
					null,
					StoreAppOrderTable.eColumns.PARENT_ORDER_ID.name() + " =? AND " + StoreAppOrderTable.eColumns.IS_A_GROUP_BUY_ORDER.name() + " =? ",
					new String[] {order.parentOrderID,
							String.valueOf(EnumYesNo.YES.ordinal())
					},
					null);
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					try {
						// The column index comes from the enum's ordinal, so this depends on a
						// null projection returning columns in eColumns order. An out-of-range
						// state or any read failure is treated like a blocking state, and the
						// order is dropped.
						OrderState state = OrderState.values()[cursor.getInt(StoreAppOrderTable.eColumns.ORDER_STATE.ordinal())];
						if(state == OrderState.Opened
								|| state == OrderState.Reject
								|| state == OrderState.Join
								|| state == OrderState.Delay){
						}else{
							cursor.close();
							return;
						}
					} catch (Exception e) {
						cursor.close();
						return;
					}
				}
				cursor.close();
			}
		}

		contentValues.put(StoreAppOrderTable.eColumns.MOBILE_OR_WEB.name(), Integer.valueOf(order.mobileOrWeb.ordinal()));

		if (order.seqNumber != null)
			contentValues.put(StoreAppOrderTable.eColumns.SEQ_NUM.name(), order.seqNumber);
		contentValues.put(StoreAppOrderTable.eColumns.STORE_ID.name(), order.strStoreId);
		if (order.strBrandName != null)
			contentValues.put(StoreAppOrderTable.eColumns.STR_BRANDNAME.name(), order.strBrandName);
		if (order.strStoreName != null)
			contentValues.put(StoreAppOrderTable.eColumns.STORE_NAME.name(), order.strStoreName);
		if (order.storePhoneNumber != null)
			contentValues.put(StoreAppOrderTable.eColumns.STORE_NUMBER.name(), order.storePhoneNumber);

		contentValues.put(StoreAppOrderTable.eColumns.ORDER_TYPE.name(), Integer.valueOf(order.orderType.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.TOTAL_PRICE.name(), order.getOrderTotal());
		contentValues.put(StoreAppOrderTable.eColumns.TOTAL_DISCOUNT.name(), Float.valueOf(order.getTotalDiscount()));
		// strVipId must be non-null here; an empty id leaves the column out of the row.
		if(order.strVipId.length() > 0){
			contentValues.put(StoreAppOrderTable.eColumns.STR_VIPID.name(), order.strVipId);
		}

		if (order.strStoreEmailAddr != null)
			contentValues.put(StoreAppOrderTable.eColumns.STORE_EMAIL.name(), order.strStoreEmailAddr);

		contentValues.put(StoreAppOrderTable.eColumns.ORDER_STATE.name(), Integer.valueOf(order.orderState.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.LAST_ORDER_STATE.name(), Integer.valueOf(order.lastOrderState.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.E_PAYMENT_STATE.name(), Integer.valueOf(order.paymentState.ordinal()));

		contentValues.put(StoreAppOrderTable.eColumns.PAY_FEE.name(), order.dPayFee);
		contentValues.put(StoreAppOrderTable.eColumns.POINT_CONSUMED.name(), order.dPointConsumed);
		contentValues.put(StoreAppOrderTable.eColumns.POINT_GET.name(), order.pointGet);

		if (order.strStoreIconUrl != null)
			contentValues.put(StoreAppOrderTable.eColumns.STORE_ICON.name(), order.strStoreIconUrl);
		contentValues.put(StoreAppOrderTable.eColumns.OWNER_ROLE.name(), Integer.valueOf(order.eOwnerRole.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.READ_FLAG.name(), Integer.valueOf(order.readFlag.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.IS_A_GROUP_BUY_ORDER.name(), Integer.valueOf(order.isAGroupBuyOrder.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.ORDERID.name(), order.orderId);
		contentValues.put(StoreAppOrderTable.eColumns.PARENT_ORDER_ID.name(), order.parentOrderID);

		contentValues.put(StoreAppOrderTable.eColumns.NEED_RECEIPT.name(), Integer.valueOf(order.needReceipt.ordinal()));
		if(order.shippingAddress != null)
            contentValues.put(StoreAppOrderTable.eColumns.SHIPPING_ADDRESS.name(), order.shippingAddress);
		contentValues.put(StoreAppOrderTable.eColumns.USE_COUPON.name(), Integer.valueOf(order.useCoupon.ordinal()));
		if(order.modifyCode != null)
            contentValues.put(StoreAppOrderTable.eColumns.MODIFY_CODE.name(), order.modifyCode);
		contentValues.put(StoreAppOrderTable.eColumns.STORE_ORDER_NUMBER.name(), order.strSipDestination);

		if(order.isAGroupBuyOrder == EnumYesNo.YES && order.mGroupInviteInfo != null){
			if(order.mGroupInviteInfo.mGroupMasterInfo != null){
				// The stored local _id of the group master is reused only when it is positive, so
				// the contact write below works on the same record.
				if(originalOrderFromDB != null && originalOrderFromDB.mGroupInviteInfo != null && originalOrderFromDB.mGroupInviteInfo.mGroupMasterInfo != null && originalOrderFromDB.mGroupInviteInfo.mGroupMasterInfo._id > 0){
					order.mGroupInviteInfo.mGroupMasterInfo._id = originalOrderFromDB.mGroupInviteInfo.mGroupMasterInfo._id;
				}
				// The master's _id is read into the row after this call, so any id the call sets
				// on the object is what gets stored.
				insertOrUpdateContactsToDB(order.mGroupInviteInfo.mGroupMasterInfo);
				contentValues.put(StoreAppOrderTable.eColumns.I_GROUP_MASTER_ID.name(), Integer.valueOf(order.mGroupInviteInfo.mGroupMasterInfo._id));
				contentValues.put(StoreAppOrderTable.eColumns.I_GROUP_MASTER_DBID.name(), Integer.valueOf(order.mGroupInviteInfo.mGroupMasterInfo.iServerDbId));
			}
			if(order.mGroupInviteInfo.strTitleMessage != null)
				contentValues.put(StoreAppOrderTable.eColumns.GROUP_MESSAGE_TITLE.name(), order.mGroupInviteInfo.strTitleMessage);
			if(order.mGroupInviteInfo.cExpiration != null)
				contentValues.put(StoreAppOrderTable.eColumns.EXPIRATION_TIME.name(), StoreAppUtils.getISOUTCString(order.mGroupInviteInfo.cExpiration));
			if(order.mGroupInviteInfo.alRestrictedItems.size() > 0)
				contentValues.put(StoreAppOrderTable.eColumns.RESTRICTED_ITEM_LIST.name(), StoreAppUtils.ArrayListToDelimiterString(order.mGroupInviteInfo.alRestrictedItems));
			if(order.mGroupInviteInfo.eStoreType != null){
				contentValues.put(StoreAppOrderTable.eColumns.STORE_TYPE.name(), Integer.valueOf(order.mGroupInviteInfo.eStoreType.ordinal()));
			}
			if (order.mGroupInviteInfo.eStoreDataType != null) {
				contentValues.put(StoreAppOrderTable.eColumns.DATA_TYPE.name(), Integer.valueOf(order.mGroupInviteInfo.eStoreDataType.ordinal()));
			}
			for (StoreAppGeneralUserInfo sguinfo : order.mGroupInviteInfo.alMembers) {
				if(originalOrderFromDB != null && originalOrderFromDB.mGroupInviteInfo != null){
					for(StoreAppGeneralUserInfo originMember : originalOrderFromDB.mGroupInviteInfo.alMembers){
						if(sguinfo.iServerDbId == originMember.iServerDbId){
							// Members matched by server id take over the local _id of the stored
							// member. Unmatched members keep their own _id.
							sguinfo._id = originMember._id;
						}
					}
				}
				// Every member is tagged with the parent order id before it is written.
				sguinfo.strParentOrderId = order.parentOrderID;
				insertOrUpdateContactsToDB(sguinfo);
			}
		} else {
			// Outside a group invite, store type and data type come from the order itself rather
			// than from the invite.
			if(order.eStoreType != null){
				contentValues.put(StoreAppOrderTable.eColumns.STORE_TYPE.name(), Integer.valueOf(order.eStoreType.ordinal()));
			}
			if (order.eStoreDataType != null) {
				contentValues.put(StoreAppOrderTable.eColumns.DATA_TYPE.name(), Integer.valueOf(order.eStoreDataType.ordinal()));
			}
		}
		if (order.receiptName != null)
			contentValues.put(StoreAppOrderTable.eColumns.RECEIPT_NAME.name(), order.receiptName);

		if (order.receiptType != null)
			contentValues.put(StoreAppOrderTable.eColumns.RECEIPT_TYPE.name(), Integer.valueOf(order.receiptType.ordinal()));

		if (order.cDueDate != null) {
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "the due Time is\t" + StoreAppUtils.getISOUTCString(order.cDueDate));
            }
            contentValues.put(StoreAppOrderTable.eColumns.C_DUEDATE.name(), StoreAppUtils.getISOUTCString(order.cDueDate));
        }

		contentValues.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));

		if (order.uidOnReceipt != null)
			contentValues.put(StoreAppOrderTable.eColumns.RECEIPT_UID.name(), order.uidOnReceipt);

		contentValues.put(StoreAppOrderTable.eColumns.DELIVER_TYPE.name(), Integer.valueOf(order.deliverType.ordinal()));

		contentValues.put(StoreAppOrderTable.eColumns.ITEM_COUNT.name(), Integer.valueOf(order.itemCount));
		// Pre-increment: the stored count and the in-memory order both go up by one on every write
		// that passes the duplicate check. For example, 4 in memory becomes 5 in both places.
		contentValues.put(StoreAppOrderTable.eColumns.MODIFY_COUNT.name(), Integer.valueOf(++order.modifyCount));

		if (order.needEmail == null)
			order.needEmail = StoreAppOrder.eEmailSendType.NONE;
		contentValues.put(StoreAppOrderTable.eColumns.NEED_EMAIL.name(), Integer.valueOf(order.needEmail.ordinal()));

		// People counts are written only when positive. Child and baby-seat counts are also
		// written when zero, and negative values are left out.
		if(order.iTotalPeople > 0){
			contentValues.put(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.name(), Integer.valueOf(order.iTotalPeople));
		}

		if(order.iChild >= 0){
			contentValues.put(StoreAppOrderTable.eColumns.I_CHILD.name(), Integer.valueOf(order.iChild));
		}

		if(order.iBabySeat >= 0){
			contentValues.put(StoreAppOrderTable.eColumns.I_BABYSEAT.name(), Integer.valueOf(order.iBabySeat));
		}

		if(order.iActuralPeople > 0){
			contentValues.put(StoreAppOrderTable.eColumns.I_ACTURALPEOPLE.name(), Integer.valueOf(order.iActuralPeople));
		}

		if(order.iRemainPeople > 0){
			contentValues.put(StoreAppOrderTable.eColumns.I_REMAINPEOPLE.name(), Integer.valueOf(order.iRemainPeople));
		}

		if(order.eOrderBookingType != null){
			contentValues.put(StoreAppOrderTable.eColumns.E_ORDERBOOKINGTYPE.name(), Integer.valueOf(order.eOrderBookingType.ordinal()));
		}

		if(order.orderRemarks != null){
			contentValues.put(StoreAppOrderTable.eColumns.REMARKS.name(), order.orderRemarks);
		}

		// Only the first coupon's id is stored.
		if(order.getCouponIDs() != null && order.getCouponIDs().size() > 0){
			CouponDetails cp = (CouponDetails) order.getCouponIDs().get(0);
			contentValues.put(StoreAppOrderTable.eColumns.COUPON_ID.name(), cp.strCouponId);
		}

		contentValues.put(StoreAppOrderTable.eColumns.SUB_TOTAL.name(), order.getOrderSubTotal());
		contentValues.put(StoreAppOrderTable.eColumns.SHIPPING_COST.name(), order.getShippingCost());
		contentValues.put(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name(), Integer.valueOf(order.eIsStoreToHQOrder.ordinal()));
		if(order.dtShippingDate != null){
            contentValues.put(StoreAppOrderTable.eColumns.DT_SHIPPING_DATE.name(), StoreAppUtils.getISOUTCString(order.dtShippingDate));
        }
		contentValues.put(StoreAppOrderTable.eColumns.PRODUCT_CODE.name(), order.strProductCode);
		if (order.strOrderIdForCreditCard.length() > 0)
			contentValues.put(StoreAppOrderTable.eColumns.STRORDERIDFORCREDITCARD.name(), order.strOrderIdForCreditCard);
		if(order.cOrderCreateDateTime != null){
            contentValues.put(StoreAppOrderTable.eColumns.C_CREATEDATE.name(), StoreAppUtils.getISOUTCString(order.cOrderCreateDateTime));
        }else {
            // Without a create date, the current time is written through a different formatter
            // than the ISO UTC one used elsewhere.
            contentValues.put(StoreAppOrderTable.eColumns.C_CREATEDATE.name(), StoreAppUtils.getNowDateTimeStringDash());
        }
		contentValues.put(StoreAppOrderTable.eColumns.D_COUPONDISCOUNT.name(), order.getCouponDiscount());
		contentValues.put(StoreAppOrderTable.eColumns.E_SHIPPINGSTATUS.name(), Integer.valueOf(order.eShippingStatus.ordinal()));

		contentValues.put(StoreAppOrderTable.eColumns.IS_PRIVATEROOM.name(), Integer.valueOf(order.eBox.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.IS_WAIT.name(), Long.valueOf(order.isWait));

		// Seats are stored as two parallel lists in the map's iteration order. Each table's counts
		// are joined with "|" before the outer join. A key "A1" holding [2,3] yields seat "A1" and
		// count "2|3".
		if(order.ilhmTables.size() > 0){
			ArrayList<String> alStrSeats = new ArrayList<String>();
			ArrayList<String> alStrSeatCount = new ArrayList<String>();
			for(Map.Entry<String, IntHolder> entry: order.ilhmTables.entrySet()){
				alStrSeats.add(entry.getKey());
				alStrSeatCount.add(StoreAppUtils.ArrayListToDelimiterString(entry.getValue().arInteger, "|"));
			}
			contentValues.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), StoreAppUtils.ArrayListToDelimiterString(alStrSeats));
			contentValues.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), StoreAppUtils.ArrayListToDelimiterString(alStrSeatCount));
		}else{
			// With no tables, empty strings are written rather than the columns being left out of
			// the row.
			contentValues.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), "");
			contentValues.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), "");
		}

		if(order.cLastWarnDate != null){
            contentValues.put(StoreAppOrderTable.eColumns.C_LASTWARNDATE.name(), StoreAppUtils.getISOUTCString(order.cLastWarnDate));
        }

		contentValues.put(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.name(), Integer.valueOf(order.eWarnResponse.ordinal()));

		contentValues.put(StoreAppOrderTable.eColumns.C_SEATDATE.name(), StoreAppUtils.getISOUTCString(order.sedtSeatDate.dtStartDateTime));
		contentValues.put(StoreAppOrderTable.eColumns.C_DONEDATE.name(), StoreAppUtils.getISOUTCString(order.sedtSeatDate.dtEndDateTime));
		contentValues.put(StoreAppOrderTable.eColumns.E_ORDERFROM.name(), Integer.valueOf(order.eOrderFrom.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.E_AUTORESERVED.name(), Integer.valueOf(order.eAutoReserved.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.E_CANCELBYSYSTEM.name(), Integer.valueOf(order.iOrderCanceledByOPId));

		contentValues.put(StoreAppOrderTable.eColumns.E_DISABLE_AUTO_ORDERSTATE_CHANGE.name(), Integer.valueOf(order.eDisableAutoOrderStateChange.ordinal()));

		if(order.iSort > 0)
			contentValues.put(StoreAppOrderTable.eColumns.I_SORT.name(), Integer.valueOf(order.iSort));

		// Each destination is encoded as "n:name|o_id:dbid_fbflag" followed by one "|s:hash" for
		// each SIP account, with destinations separated by commas. For example:
		// "n:Ann|o_id:12_1|s:h1,n:Bob|o_id:7_0".
		StringBuilder sbDest = new StringBuilder();
		for(StoreAppGeneralUserInfo gui: order.alOrderDest){
			if(sbDest.length() > 0)
				sbDest.append(",");
			sbDest.append(OinJsonTags.UserInfo.n.name()).append(":").append(gui.strName);
			sbDest.append("|").append(OinJsonTags.UserInfo.o_id.name()).append(":").append(gui.iServerDbId).append("_").append(gui.eReceiveFBMsg.ordinal());
			for(String hash: gui.getAllSipAccount()){
				sbDest.append("|").append(OinJsonTags.UserInfo.s.name()).append(":").append(hash);
			}
		}
		contentValues.put(StoreAppOrderTable.eColumns.AR_STR_SIPDEST.name(), sbDest.toString());

		// Pickup-store details come from the convenience-store info for CVS and from the
		// send-to-store info for PU. Other delivery types write no store columns.
		switch (order.deliverType){
		case CVS:
            if(order.mConvStoreInfo != null) {
                contentValues.put(StoreAppOrderTable.eColumns.SENDTOSTOREID.name(), order.mConvStoreInfo.strId);
                contentValues.put(StoreAppOrderTable.eColumns.SENDTOSTORENAME.name(), order.mConvStoreInfo.strName);
                contentValues.put(StoreAppOrderTable.eColumns.SENDTOSTOREADDRESS.name(), order.mConvStoreInfo.strAddress);
            }
			break;
		case PU:
            if(order.mSendToStoreInfo != null) {
                contentValues.put(StoreAppOrderTable.eColumns.SENDTOSTOREID.name(), order.mSendToStoreInfo.strId);
                contentValues.put(StoreAppOrderTable.eColumns.SENDTOSTORENAME.name(), order.mSendToStoreInfo.strName);
                contentValues.put(StoreAppOrderTable.eColumns.SENDTOSTOREADDRESS.name(), order.mSendToStoreInfo.strAddress);
            }
			break;
        default: break;
		}

		contentValues.put(StoreAppOrderTable.eColumns.STR_WAITID.name(), order.strWaitId);
		contentValues.put(StoreAppOrderTable.eColumns.I_WARNSENTCOUNT.name(), Integer.valueOf(order.iWarnSentCount));
		contentValues.put(StoreAppOrderTable.eColumns.STR_REMARKS2.name(), order.strStoreRemarks);
		contentValues.put(StoreAppOrderTable.eColumns.STR_ORDERSHORTID.name(), order.strOrderShortId);
		contentValues.put(StoreAppOrderTable.eColumns.I_BOOKINGLOTTIME.name(), Integer.valueOf(order.iBookingLotTime));
		contentValues.put(StoreAppOrderTable.eColumns.I_BUFFERTIME.name(), Integer.valueOf(order.iBufferTime));
		// A positive warning response without a confirm date gets the server-corrected current
		// time in the order's own time zone. The object is updated as well as the row.
		if(order.eWarnResponse == EnumYesNo.YES){
			if(order.cLastConfirmDate == null){
				order.cLastConfirmDate = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
			}
		}
		contentValues.put(StoreAppOrderTable.eColumns.C_LASTRESPDATE.name(), StoreAppUtils.getISOUTCString(order.cLastConfirmDate));

		contentValues.put(StoreAppOrderTable.eColumns.I_RATING.name(), Integer.valueOf(order.iRating));
		contentValues.put(StoreAppOrderTable.eColumns.STR_RATINGCOMMENT.name(), order.strRatingComment);
		// The zone is stored by its id string.
		contentValues.put(StoreAppOrderTable.eColumns.STR_TIMEZONE.name(), order.getTimeZone().getID());
		contentValues.put(StoreAppOrderTable.eColumns.E_PURPOSE.name(), Integer.valueOf(order.ePurpose.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.STR_PURPOSE.name(), order.strPurpose);
		contentValues.put(StoreAppOrderTable.eColumns.STR_BUSINESSHASH.name(), order.strBusinessHash);
		contentValues.put(StoreAppOrderTable.eColumns.I_SMSNOTI.name(), Integer.valueOf(order.eSmsNoti.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.I_EMAILNOTI.name(), Integer.valueOf(order.eEmailNoti.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.I_FBMSGNOTI.name(), Integer.valueOf(order.eFBMsgNoti.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.STR_RESERVATIONID.name(), order.strReservationId);
		contentValues.put(StoreAppOrderTable.eColumns.I_NOTME.name(), Integer.valueOf(order.iNotMe));
		contentValues.put(StoreAppOrderTable.eColumns.STR_CONTRACTTYPE.name(), order.strContractType);
		contentValues.put(StoreAppOrderTable.eColumns.E_MANUALCONTACTSTATUS.name(), Integer.valueOf(order.eManualContactStatus.ordinal()));
		if(order.cLastManualContactDate != null){
			contentValues.put(StoreAppOrderTable.eColumns.C_LASTMANUALCONTACTDATE.name(), StoreAppUtils.getISOUTCString(order.cLastManualContactDate));
		}
		contentValues.put(StoreAppOrderTable.eColumns.I_STORE_POINT.name(), Integer.valueOf(order.iStorePoint));
		contentValues.put(StoreAppOrderTable.eColumns.STR_ORDERHASHKEY.name(), order.strOrderHashKey);
		contentValues.put(StoreAppOrderTable.eColumns.E_OP_PROCESSED.name(), Integer.valueOf(order.eOpProcessed.ordinal()));
		// Tags are joined with "|||", so a tag containing that sequence would not split back the
		// same.
		contentValues.put(StoreAppOrderTable.eColumns.AR_STR_TAGS.name(), StoreAppUtils.ArrayListToDelimiterString(order.alTags, "|||"));
		contentValues.put(StoreAppOrderTable.eColumns.E_DEPOSIT_STATE.name(), Integer.valueOf(order.depositState.ordinal()));
		contentValues.put(StoreAppOrderTable.eColumns.C_CANCELDATE.name(), StoreAppUtils.getISOUTCString(order.cCancelDate));
		contentValues.put(StoreAppOrderTable.eColumns.C_DEPOSITREQDATE.name(), StoreAppUtils.getISOUTCString(order.cDepositRequestDate));
		contentValues.put(StoreAppOrderTable.eColumns.I_DEPOSIT_REQUEST_NOTI_COUNTER.name(), Integer.valueOf(order.iDepositRequestNotiCounter));
		contentValues.put(StoreAppOrderTable.eColumns.I_CONFIRMEDLOTTIME.name(), Integer.valueOf(order.iConfirmedLotTime));
		contentValues.put(StoreAppOrderTable.eColumns.I_CHILD_TABLEWARE.name(), Integer.valueOf(order.iChildTableware));
		contentValues.put(StoreAppOrderTable.eColumns.STR_EATS365_RESTAURANT_CODE.name(), order.strEats365RestaurantCode);
		contentValues.put(StoreAppOrderTable.eColumns.STR_EATS365_REFERENCE_ID.name(), order.strEats365ReferenceId);
		contentValues.put(StoreAppOrderTable.eColumns.I_SEATING_STATUS.name(), Integer.valueOf(order.iSeatingStatus));
		contentValues.put(StoreAppOrderTable.eColumns.I_SEAT_LOCK.name(), Integer.valueOf(order.iSeatLock));

		// Transactions are written before the order row itself.
		insertOrUpdateTransactions(order.alTransaction);
		// Insert-or-update keyed by ORDERID, so one row exists per order id.
		StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
				contentValues,
				StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
				new String[] {order.orderId}
		);
		// Only orders issued from this device are queued for sending through "orderproxy".
		if(order.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME) {
			insertSipMessageQueue(context, "orderproxy", order);
		}

		// The callback is skipped for app-login syncs or when no callback is set. The stored copy
		// passed to it is null for a first insert.
		if(order.eSyncType != StoreAppOrder.EnumOrderSyncType.APPLOGIN
				&& notificationCallback != null) {
			notificationCallback.notiCallback(order, originalOrderFromDB, order.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME, notify, 0);
		}
	}
}
