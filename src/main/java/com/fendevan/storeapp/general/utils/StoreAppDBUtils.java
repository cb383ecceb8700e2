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
import android.net.Uri;
import android.provider.ContactsContract;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.PayResponse;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactGroupTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import java.util.HashSet;
import com.fendevan.storeapp.general.datastructure.EnumAccountType;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;
import java.util.Arrays;
import com.fendevan.storeapp.general.datastructure.GroupMessage;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppMessageTable;
import android.content.ContentUris;
import com.fendevan.storeapp.general.R;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumManualContactStatus;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumOrderType;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.GroupInviteInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppAddress;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTransactionLogTable;
import java.util.List;
import java.util.TimeZone;
import com.fendevan.storeapp.general.datastructure.EnumCompensate;
import com.fendevan.storeapp.general.datastructure.EnumStoreBillingType;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption.EnumPrizeType;
import com.fendevan.storeapp.general.datastructure.AmstMainBanner;
import com.fendevan.storeapp.general.datastructure.DeliverRule;
import com.fendevan.storeapp.general.datastructure.EnumBookingStateFilter;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppFavoriteStoreTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPointCardTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPointStampTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppCouponTable;
import java.text.SimpleDateFormat;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppVipInfoTable;
import java.util.Map.Entry;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.PromoListElement;
import com.fendevan.storeapp.general.datastructure.PromoListElement.ELEMACTION;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg.EnumIMCategory;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg.EnumIMStatus;
import com.fendevan.storeapp.general.datastructure.StoreInfoUpdate;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable.eColumns;
import android.database.DatabaseUtils;
import com.fendevan.storeapp.general.datastructure.StoreAppItemRating;
import com.fendevan.storeapp.general.datastructure.StoreAppTrackingItem;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppItemRatingTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTrackingItemTable;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import java.util.concurrent.TimeUnit;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppLogTable;
import com.fendevan.storeapp.general.CalendarEvent;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.tables.CalendarViewEventTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppSipQueueTable;
import android.util.JsonReader;
import com.fendevan.storeapp.general.JsonGenerator;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.datastructure.EnumPaymentType;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.PayRule;
import java.io.StringReader;

/**
 * Static helpers that turn rows read through the app's content provider back into StoreApp data
 * objects.
 */
@SuppressWarnings("unused")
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
			CouponDetails cp = order.getCouponIDs().get(0);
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
					alFind.toArray(new String[1]));
			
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
				alValues.toArray(new ContentValues[1]));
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
				alFind.toArray(new String[1]));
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
					alFind.toArray(new String[1]));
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
				alFind.toArray(new String[1]));
		
		// Returns -1 when the Uri is null or its last segment is not an integer.
		try{
			contactInfo._id = Integer.parseInt(resultUri.getLastPathSegment());
			return contactInfo._id;
		}catch(Exception e){
			return -1;
		}
	}

    public static void insertContactsToDB(ArrayList<StoreAppGeneralUserInfo> arrContacts) {
        // Null or empty input is a no-op, so nothing is inserted and no ids are assigned.
        if (arrContacts == null || arrContacts.size() <= 0)
            return;

        for (int iIndex = 0; iIndex < arrContacts.size(); iIndex++) {
            StoreAppGeneralUserInfo contact = arrContacts.get(iIndex);
            ContentValues value = new ContentValues();
            putContactValues(value, arrContacts.get(iIndex));
            Uri resultUrl = StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME), value);

            try {
                // The provider's insert Uri ends in the new row id; a null Uri or a non-numeric
                // last segment lands in the catch and marks the contact with _id -1.
                contact._id = Integer.parseInt(resultUrl.getLastPathSegment());
            } catch (Exception ex) {
                ex.printStackTrace();
                contact._id = -1;
            }
        }
    }

    private static void putContactValues(ContentValues values, StoreAppGeneralUserInfo contactInfo) {
        values.put(StoreAppContactTable.eColumns.SERVER_DBID.name(), contactInfo.iServerDbId);
        values.put(StoreAppContactTable.eColumns.NAME.name(), contactInfo.strName);
        // Account, alias, SIP accounts and icon URL are only written when non-empty, so these
        // columns keep their database default instead of an empty string; these fields must be
        // non-null or length() throws.
        if (contactInfo.strAccount.length() > 0)
            values.put(StoreAppContactTable.eColumns.ACCOUNT.name(), contactInfo.strAccount);
        if (contactInfo.strAlias.length() > 0)
            values.put(StoreAppContactTable.eColumns.ALIAS.name(), contactInfo.strAlias);
        if (contactInfo.getAllSipAccount().size() > 0)
            values.put(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name(), StoreAppUtils.ArrayListToDelimiterString(contactInfo.getAllSipAccount()));
        if (contactInfo.strIconUrl.length() > 0)
            values.put(StoreAppContactTable.eColumns.ICONURL.name(), contactInfo.strIconUrl);
        // Enum fields are stored as ordinals, so reordering any of these enums changes the meaning
        // of rows already in the database.
        values.put(StoreAppContactTable.eColumns.E_TYPE.name(), contactInfo.eType.ordinal());
        values.put(StoreAppContactTable.eColumns.UID.name(), contactInfo.strUid);
        if (contactInfo.cBirthday != null)
            values.put(StoreAppContactTable.eColumns.C_BIRTHDAY.name(), StoreAppUtils.getISOUTCString(contactInfo.cBirthday));
        values.put(StoreAppContactTable.eColumns.STR_HQSIPACCOUNT.name(), contactInfo.strHQSipAccount);
        values.put(StoreAppContactTable.eColumns.STR_TITLE.name(), contactInfo.strTitle);
        values.put(StoreAppContactTable.eColumns.STR_BRANDNAME.name(), contactInfo.strBrandName);
        values.put(StoreAppContactTable.eColumns.STR_STORENAME.name(), contactInfo.strStoreName);
        values.put(StoreAppContactTable.eColumns.STR_STOREID.name(), contactInfo.strStoreId);
        // eGender is the only enum checked for null; the other enum fields must be set or
        // ordinal() throws.
        if (contactInfo.eGender != null)
            values.put(StoreAppContactTable.eColumns.E_GENDER.name(), contactInfo.eGender.ordinal());
        values.put(StoreAppContactTable.eColumns.E_PERMBOOKING.name(), contactInfo.ePermBooking.ordinal());
        values.put(StoreAppContactTable.eColumns.E_PERMVIEWREPORT.name(), contactInfo.ePermViewReport.ordinal());
        values.put(StoreAppContactTable.eColumns.E_PERMSTOREINFOEDIT.name(), contactInfo.ePermStoreInfoEdit.ordinal());
        values.put(StoreAppContactTable.eColumns.STR_PARENTORDERID.name(), contactInfo.strParentOrderId);
        values.put(StoreAppContactTable.eColumns.STR_SUBORDERID.name(), contactInfo.strSubOrderId);
        values.put(StoreAppContactTable.eColumns.E_ORDERSTATE.name(), contactInfo.orderState.ordinal());
        values.put(StoreAppContactTable.eColumns.E_RECVFBMSG.name(), contactInfo.eReceiveFBMsg.ordinal());
        values.put(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.name(), contactInfo.toDBStoreString());
        // add remark to database
        values.put(StoreAppContactTable.eColumns.STR_REMARKS.name(), contactInfo.strRemarks);
        values.put(StoreAppContactTable.eColumns.E_LOGINTYPE.name(), contactInfo.eAccountLoginType.ordinal());

        values.put(StoreAppContactTable.eColumns.E_MOBILEVERIFIED.name(), contactInfo.getMobileVerified().ordinal());
        values.put(StoreAppContactTable.eColumns.I_USER_MAIN_ID.name(), contactInfo.iUserMainId);
    }

    public static void deleteContactsInDB() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME), null, null);
    }
    public static ArrayList<StoreAppGeneralUserInfo> getGroupMembersFromDB(String strParentOrderId)
    {
        ArrayList<StoreAppGeneralUserInfo> alContacts = new ArrayList<StoreAppGeneralUserInfo>();
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        // sbWhere is always empty at this point, so the first separator is never appended; the
        // check only keeps each clause block independent of order.
        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        // String.valueOf turns a null id into the literal text "null", so the query then looks for
        // that string rather than failing.
        alArgs.add(String.valueOf(strParentOrderId));

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_TYPE.name()).append(" =? ");
        alArgs.add(String.valueOf(EnumContactType.GUEST.ordinal()));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), StoreAppContactTable.eColumns._id.name());

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    StoreAppGeneralUserInfo contact = getContacts(c);
                    alContacts.add(contact);
                } while (c.moveToNext());
            }
            c.close();
        }

        return alContacts;
    }
    
    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(String pSipUri)
	{
    	return getUserInfoFromContactDB("", pSipUri, EnumContactType.NONE);
	}
    
    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(String strParentOrderId, String pSipUri)
    {
    	return getUserInfoFromContactDB(strParentOrderId, pSipUri, EnumContactType.NONE);
    }

    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(String strParentOrderId, String pSipUri, EnumContactType eContactType)
    {
        StoreAppGeneralUserInfo contactInfo = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();
        // rows that have a SIP account are sorted first
        String sortOrder = String.format(" CASE WHEN %s = '' THEN 1 ELSE 2 END DESC ", StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name());

        // An empty or null URI returns null before any query, because "%%" would match every row.
        if (pSipUri == null || pSipUri.length() == 0) {
            return contactInfo;
        }
        if (strParentOrderId == null)
        	strParentOrderId = "";
        if (eContactType == null)
        	eContactType = EnumContactType.NONE;

        sbWhere.append(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name()).append(" LIKE ? ");
        // The account is wrapped in % so it matches anywhere inside the comma-joined list; a short
        // value such as "12" also matches "1234", and a % or _ inside pSipUri acts as a wildcard.
        alArgs.add("%" + pSipUri + "%");

        if (sbWhere.length() > 0) {
            sbWhere.append(" OR ");
        }
        sbWhere.append(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.name()).append(" LIKE ? ");
        alArgs.add("%" + pSipUri + "%");

        if (sbWhere.length() > 0) {
            sbWhere.append(" OR ");
        }
        // Without brackets, SQL AND binds tighter than OR, so the parent order and type filters
        // apply only to the NAME match; a SIP account or contact method LIKE match returns rows
        // from any order and any type.
        sbWhere.append(StoreAppContactTable.eColumns.NAME.name()).append(" =? ");
        alArgs.add(pSipUri);

        sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        alArgs.add(strParentOrderId);

        sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_TYPE.name()).append(" =? ");
        alArgs.add(String.valueOf(eContactType.ordinal()));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), sortOrder);

        if (c != null) {
            // moveToFirst already returns false on an empty cursor; the count check is an extra
            // guard with the same result.
            if (c.moveToFirst() && c.getCount() > 0) {
                // Only the first row of the sorted result is used; when several contacts match,
                // the sort order decides which one wins.
                contactInfo = getContacts(c);
            }
            c.close();
        }

        return contactInfo;
    }

    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(int iContactId) {
        StoreAppGeneralUserInfo contactInfo = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sbWhere.append(StoreAppContactTable.eColumns._id.name()).append(" =? ");
        alArgs.add(String.valueOf(iContactId));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), null);

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                contactInfo = getContacts(c);
            }
            c.close();
        }

        return contactInfo;
    }

    public static ArrayList<StoreAppGeneralUserInfo> getUserInfoFromContactDB(String strParentOrderId, EnumContactType contactType) {
        ArrayList<StoreAppGeneralUserInfo> arrContacts = new ArrayList<StoreAppGeneralUserInfo>();
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_TYPE.name()).append(" =? ");
        alArgs.add(String.valueOf(contactType.ordinal()));

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        alArgs.add(strParentOrderId);

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), StoreAppContactTable.eColumns._id.name());

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                // Rows are read until the cursor passes the last row, ordered by _id so results
                // follow insertion order.
                while (!c.isAfterLast()) {
                    arrContacts.add(getContacts(c));
                    c.moveToNext();
                }
            }
            c.close();
        }

        return arrContacts;
    }

    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(StoreAppGeneralUserInfo contact) {
        StoreAppGeneralUserInfo contactInfo = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        if (contact == null)
            return null;

        // Each SIP account and non-empty contact method adds an OR alternative; the parent order
        // filter is then appended with AND, so it binds only to the last alternative.
        for (String strSipAccount : contact.getAllSipAccount()) {
            if (sbWhere.length() > 0)
                sbWhere.append(" OR ");
            sbWhere.append(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name()).append(" LIKE ? ");
            alArgs.add("%" + strSipAccount + "%");
        }

        for (ContactMethod cm : contact.alContactMethod) {
            if (cm.param1.length() > 0) {
                if (sbWhere.length() > 0)
                    sbWhere.append(" OR ");
                sbWhere.append(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.name()).append(" LIKE ? ");
                alArgs.add("%" + cm.param1 + "%");
            }
        }

        // When the contact has no SIP accounts, no usable contact methods and no parent order, the
        // selection stays empty and the query matches every row, returning the top row of the
        // whole table.
        if (contact.strParentOrderId.length() > 0) {
            if (sbWhere.length() > 0)
                sbWhere.append(" AND ");
            sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
            alArgs.add(contact.strParentOrderId);
        }

        // rows that have a SIP account are sorted first
        String sortOrder = String.format(" CASE WHEN %s = '' THEN 1 ELSE 2 END DESC ", StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name());

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), sortOrder);

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                contactInfo = getContacts(c);
            }
            c.close();
        }

        return contactInfo;
    }

    public static ArrayList<String> getAllContactsGroupsFromDB()
    {
        ArrayList<String> alGroups = new ArrayList<String>();
        StringBuilder sbQuery = new StringBuilder("select DISTINCT ");
        Cursor c = null;
        sbQuery.append(StoreAppContactGroupTable.eColumns.GROUP_NAME.name()).append(" FROM ").append(StoreAppContactGroupTable.TABLENAME);

        // get the db from the helper class if it is not open yet
        if (db == null)
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();

        c = db.rawQuery(sbQuery.toString(), null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Index 0 is the only selected column, GROUP_NAME; DISTINCT gives each group
                    // name once.
                    alGroups.add(c.getString(0));
                    c.moveToNext();
                }
            }
            c.close();
        }

        return alGroups;
    }

    public static ArrayList<StoreAppGeneralUserInfo> getContactGroupMembersFromDB(String strGroupName)
    {
        ArrayList<StoreAppGeneralUserInfo> arrContacts = new ArrayList<StoreAppGeneralUserInfo>();
        String whereStatement = "";

        whereStatement = StoreAppContactGroupTable.eColumns.GROUP_NAME.name() + " =? ";

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactGroupTable.TABLENAME), null,
                whereStatement,
                new String[]{strGroupName}, StoreAppContactGroupTable.eColumns.CONTACT_NAME.name());

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Group rows carry the serialized contact in CONTACT_DATA and are read by
                    // ordinal, so the group table must be queried with all columns in declaration
                    // order.
                    StoreAppGeneralUserInfo contactInfo = StoreAppUtils.MakeNewUserInfo(c.getString(StoreAppContactGroupTable.eColumns.CONTACT_DATA.ordinal()));
                    // The stored contact name replaces whatever name was rebuilt from the contact
                    // data.
                    contactInfo.strName = c.getString(StoreAppContactGroupTable.eColumns.CONTACT_NAME.ordinal());
                    arrContacts.add(contactInfo);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return arrContacts;
    }

    public static StoreAppGeneralUserInfo getContacts(Cursor c) {
        return getContacts(c, 0);
    }

    // offset is the cursor index of the first contact table column
    public static StoreAppGeneralUserInfo getContacts(Cursor c, int offset) {
        StoreAppGeneralUserInfo contactInfo = new StoreAppGeneralUserInfo();
        // Columns are read by enum ordinal plus offset, so the cursor must return the contact
        // table columns in eColumns declaration order; a projection or join that reorders or drops
        // columns shifts every read.
        contactInfo._id = c.getInt(StoreAppContactTable.eColumns._id.ordinal() + offset);
        contactInfo.eType = EnumContactType.parse(c.getInt(StoreAppContactTable.eColumns.E_TYPE.ordinal() + offset));
        contactInfo.iServerDbId = c.getInt(StoreAppContactTable.eColumns.SERVER_DBID.ordinal() + offset);
        // strName is read here but only defaulted to "" after every column is read; callers of
        // this method always see a non-null name, while account, alias and other string columns
        // can still be null.
        contactInfo.strName = c.getString(StoreAppContactTable.eColumns.NAME.ordinal() + offset);
        contactInfo.strAccount =
                c.getString(StoreAppContactTable.eColumns.ACCOUNT.ordinal() + offset);
        contactInfo.strAlias =
                c.getString(StoreAppContactTable.eColumns.ALIAS.ordinal() + offset);
        contactInfo.strIconUrl = c.getString(StoreAppContactTable.eColumns.ICONURL.ordinal() + offset);
        String strAccount = c.getString(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.ordinal() + offset);
        if (strAccount != null && strAccount.length() > 0)
            contactInfo.hsSipAccountForSync.addAll(Arrays.asList(strAccount.split(",")));
        contactInfo.alContactMethod = ContactMethod.parseArrayString(c.getString(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.ordinal() + offset));
        contactInfo.eGender = EnumGender.parse(c.getInt(StoreAppContactTable.eColumns.E_GENDER.ordinal() + offset));
        contactInfo.cBirthday = StoreAppUtils.getCalendarFromStr(c.getString(StoreAppContactTable.eColumns.C_BIRTHDAY.ordinal() + offset));
        contactInfo.strHQSipAccount = c.getString(StoreAppContactTable.eColumns.STR_HQSIPACCOUNT.ordinal() + offset);
        contactInfo.strTitle = c.getString(StoreAppContactTable.eColumns.STR_TITLE.ordinal() + offset);
        contactInfo.strStoreId = c.getString(StoreAppContactTable.eColumns.STR_STOREID.ordinal() + offset);
        contactInfo.strBrandName = c.getString(StoreAppContactTable.eColumns.STR_BRANDNAME.ordinal() + offset);
        contactInfo.strStoreName = c.getString(StoreAppContactTable.eColumns.STR_STORENAME.ordinal() + offset);
        contactInfo.ePermBooking = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_PERMBOOKING.ordinal() + offset));
        contactInfo.ePermViewReport = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_PERMVIEWREPORT.ordinal() + offset));
        contactInfo.ePermStoreInfoEdit = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_PERMSTOREINFOEDIT.ordinal() + offset));
        contactInfo.strParentOrderId = c.getString(StoreAppContactTable.eColumns.STR_PARENTORDERID.ordinal() + offset);
        contactInfo.strSubOrderId = c.getString(StoreAppContactTable.eColumns.STR_SUBORDERID.ordinal() + offset);
        contactInfo.orderState = OrderState.parse(c.getInt(StoreAppContactTable.eColumns.E_ORDERSTATE.ordinal() + offset));
        contactInfo.eReceiveFBMsg = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_RECVFBMSG.ordinal() + offset));
        contactInfo.strRemarks = c.getString(StoreAppContactTable.eColumns.STR_REMARKS.ordinal() + offset);
        contactInfo.eAccountLoginType = EnumAccountType.parse(c.getInt(StoreAppContactTable.eColumns.E_LOGINTYPE.ordinal() + offset));

        contactInfo.setMobileVerified(EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_MOBILEVERIFIED.ordinal() + offset)));
        contactInfo.iUserMainId = c.getInt(StoreAppContactTable.eColumns.I_USER_MAIN_ID.ordinal() + offset);

        if (contactInfo.strName == null)
            contactInfo.strName = "";

        return contactInfo;
    }

    // get number of people ordered
    public static int getPeopleOrdered(String strOrderId) {
        int people = 0;
        Cursor c = null;
        StringBuilder sbSql = new StringBuilder("select DISTINCT ");

        sbSql.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name())
                .append(" FROM ")
                .append(StoreAppOrderItemTable.TABLENAME)
                .append(" WHERE ")
                .append(StoreAppOrderItemTable.eColumns.ORDERID.name())
                .append(" =? ");

        if (db == null)
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();

        c = db.rawQuery(sbSql.toString(), new String[]{strOrderId});
        if (c != null) {
            c.moveToFirst();

            // With DISTINCT contact ids, the row count is the number of different contacts with
            // items in the order; a contact with several items counts once.
            people = c.getCount();
            c.close();
        }
        return people;
    }

    public static int getGroupMemberOrderedCount(String strParentOrderId) {
        int groupCount = 0;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        alArgs.add(strParentOrderId);

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_ORDERSTATE.name()).append(" =? ");
        alArgs.add(String.valueOf(OrderState.Join.ordinal()));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), null);

        if (c != null) {
            c.moveToFirst();

            // Only contacts of this parent order whose state is Join are counted.
            groupCount = c.getCount();
            c.close();
        }

        return groupCount;
    }

    public static void updateOrderPeopleCount(boolean bIsJoining, String strParentOrderId) {
        int currentCount = getGroupMemberOrderedCount(strParentOrderId);

        ContentValues cv = new ContentValues();
        // Counting happens before the caller's own join is saved, so one is added for a joining
        // member; a leaving member is assumed already updated to a non-Join state, so nothing is
        // subtracted. For example, 3 joined members plus a joining one store 4.
        cv.put(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.name(), currentCount + (bIsJoining ? 1 : 0));

        StoreAppContentProvider.updateOnly(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                StoreAppOrderTable.eColumns.PARENT_ORDER_ID.name() + " =? ",
                new String[]{strParentOrderId});
    }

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

    /**
     * Resets BOOKINGSTATUS to 0 on every shopping-cart row at once, whatever order or item the row
     * belongs to.
     */
    public static void clearShoppingCarBookingStatus() {
        ContentValues values = new ContentValues();
        values.put(StoreAppOrderItemTable.eColumns.BOOKINGSTATUS.name(), 0);
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                values,
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? ",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal())}
        );
    }

    /**
     * Returns the cursor already on its first matching row, and the caller must close it. An empty
     * result or a null cursor gives null, and any cursor opened here is closed before returning.
     */
    public static Cursor getShoppingCarItem(String itemSn) {
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), null,
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.ITEMSN.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal()), itemSn},
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                return c;
            }
            c.close();
        }
        return null;
    }

    public static void deleteOrderItem(String orderId, EnumYesNo inShoppingCar) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? ",
                new String[]{orderId, String.valueOf(inShoppingCar.ordinal())}
        );
    }

    public static void deleteOrderItem(String orderId, int contactId, EnumYesNo inShoppingCar) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? ",
                new String[]{orderId, String.valueOf(contactId), String.valueOf(inShoppingCar.ordinal())}
        );
    }

    public static void deleteShoppingCarItem(String itemSn) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns.ITEMSN.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal()), itemSn}
        );
    }

    public static void deleteShoppingCarItem(int itemId) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =? AND " +
                        StoreAppOrderItemTable.eColumns._id.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal()), String.valueOf(itemId)}
        );
    }

    public static void clearShoppingCar() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME),
                StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name() + " =?",
                new String[]{String.valueOf(EnumYesNo.YES.ordinal())}
        );
    }

    public static void deleteContactsGroupFromDB(String groupName) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppContactGroupTable.TABLENAME),
                StoreAppContactGroupTable.eColumns.GROUP_NAME.name() + " =?",
                new String[]{groupName}
        );
    }

    public static OrderState getOrderState(String orderId) {
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderId},
                null);
        // An order id with no row reads as Requested, so a caller cannot tell a missing order from
        // a new one.
        OrderState eOrderState = OrderState.Requested;
        if (c != null) {
            if (c.moveToFirst()) {
                // Reads the column by its enum ordinal, which works only while the null projection
                // returns columns in the same order as StoreAppOrderTable.eColumns.
                eOrderState = OrderState.parse(c.getInt(
                        StoreAppOrderTable.eColumns.ORDER_STATE.ordinal()));
            }
            c.close();
        }
        return eOrderState;
    }

    public static void updateOrderState(StoreAppOrder order) {
        ContentValues values = new ContentValues();
        // The order object gets the new server-corrected time stamp too, so it matches the value
        // written to the row.
        order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
        values.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));
        values.put(StoreAppOrderTable.eColumns.ORDER_STATE.name(), order.orderState.ordinal());
        values.put(StoreAppOrderTable.eColumns.LAST_ORDER_STATE.name(), order.lastOrderState.ordinal());

        // For Join or Reject, the per-contact state is written only for the group members that are
        // the current user. This runs before the order row itself is updated.
        if (order.orderState == OrderState.Join || order.orderState == OrderState.Reject) {
            for (StoreAppGeneralUserInfo p : order.mGroupInviteInfo.alMembers) {
                if (StoreAppUtils.isMe(p)) {
                    updateContactOrderState(p._id, order.orderState);
                }
            }
        }
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                values,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =?",
                new String[]{order.orderId}
        );
    }

    /**
     * Moves recent orders on by each store's auto-accept and auto-done rules. Changes are gathered
     * into hmOrder first and applied only after every cursor is closed, so no order row is
     * rewritten while a cursor over the table is still being read. The map is keyed by order row
     * id, so a later put for the same id replaces an earlier one.
     */
    public static void forceOrderState(Context context, IndexLinkedHashMap<String, StoreAppCustomInfo> store_mitlm) {
        Set<Map.Entry<Integer, OrderState>> set;
        Map.Entry<Integer, OrderState> entry;
        HashMap<Integer, OrderState> hmOrder = new HashMap<>();
        for (StoreAppCustomInfo info : store_mitlm.values()) {
            Calendar cStartDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            // The window runs from six hours before now up to now, both cut to the whole minute in
            // the store's time zone. For example, at 20:15:42 it covers 14:15:00 to 20:15:00.
            cStartDate.add(Calendar.HOUR_OF_DAY, -6);
            cStartDate.set(Calendar.SECOND, cStartDate.getActualMinimum(Calendar.SECOND));
            cStartDate.set(Calendar.MILLISECOND, cStartDate.getActualMinimum(Calendar.MILLISECOND));
            // Calling getTimeInMillis makes the Calendar recompute its fields after the set and
            // add calls, before the value is compared or formatted.
            cStartDate.getTimeInMillis();
            Calendar cEndDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            cEndDate.set(Calendar.SECOND, cEndDate.getActualMinimum(Calendar.SECOND));
            cEndDate.set(Calendar.MILLISECOND, cEndDate.getActualMinimum(Calendar.MILLISECOND));
            cEndDate.getTimeInMillis();

            if(BuildConfigWrapper.inDebug()){
                Log.d(TAG,"forceOrderState storeid="+info.getStoreId()+",cStartDate="+StoreAppUtils.getISOUTCString(cStartDate)+", cEndDate="+StoreAppUtils.getISOUTCString(cEndDate));
            }

            Cursor orderCursor = StoreAppDBUtils.queryBookingOrderCursor(cStartDate, cEndDate, info.getStoreId(), true, true, true, null, null);
            if (orderCursor != null) {
                if (orderCursor.moveToFirst()) {
                    while (!orderCursor.isAfterLast()) {
                        StoreAppOrder mOrder = StoreAppDBUtils.getOrderFromOrderDB(context, orderCursor);
                        mOrder.setTimeZone(info.timeZone);
                        // Orders flagged to block automatic changes are skipped by both the accept
                        // and the done rules.
                        if(mOrder.eDisableAutoOrderStateChange == EnumYesNo.NO){
                            // The threshold is the due time plus iAutoAcceptMinutes. With a due
                            // time of 18:00 and 15 minutes, it is reached once the window end
                            // passes 18:15. Type 2 cancels orders still Reserved or Requested. Any
                            // other positive type accepts Reserved orders.
                            if(info.iAutoAcceptType>0){
                                Calendar cOrderDueDate = (Calendar) mOrder.cDueDate.clone();
                                // Modify auto accept due date
                                cOrderDueDate.add(Calendar.MINUTE, info.iAutoAcceptMinutes);
                                cOrderDueDate.getTimeInMillis();
                                if(info.iAutoAcceptType == 2){
                                    if(cOrderDueDate.before(cEndDate)){
                                        if(mOrder.orderState==OrderState.Reserved || mOrder.orderState==OrderState.Requested){
                                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()),OrderState.Canceled);
                                        }
                                    }
                                }else {
                                    if(cOrderDueDate.before(cEndDate)){
                                        if(mOrder.orderState==OrderState.Reserved){
                                            // When both rules match one order, the done entry
                                            // replaces the accept entry in hmOrder because it is
                                            // put later.
                                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()),OrderState.Accepted);
                                        }
                                    }
                                }
                            }
                            // The done threshold is accepted time plus lot length plus
                            // iAutoDoneMinutes. Accepted at 18:00 with a 90-minute lot and 30
                            // extra minutes gives 20:00. Only Accepted orders become Done.
                            if(info.iAutoDoneType>0){
                                int iBookLotTime = mOrder.iBookingLotTime;
                                // A lot time of 0 means the order has none of its own, so the
                                // store default for the due date is used.
                                if(iBookLotTime==0){iBookLotTime = info.getStoreDefaultBookingLotTime(mOrder.cDueDate);}

                                Calendar cCheckDoneDate = mOrder.getAcceptedDateTime();
                                cCheckDoneDate.add(Calendar.MINUTE, iBookLotTime);
                                cCheckDoneDate.add(Calendar.MINUTE, info.iAutoDoneMinutes);
                                cCheckDoneDate.getTimeInMillis();
                                if(cCheckDoneDate.before(cEndDate)){
                                    if(mOrder.orderState==OrderState.Accepted){
                                        hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()),OrderState.Done);
                                    }
                                }
                            }
                        }
                        orderCursor.moveToNext();
                    }
                }
                orderCursor.close();
            }
        }

        Iterator<Map.Entry<Integer, OrderState>> it;
        set = hmOrder.entrySet();
        it = set.iterator();
        while (it.hasNext()) {
            entry = it.next();
            // Source 1 marks a change from this periodic rule, and bSendSip true makes the device
            // or system the originator.
            changeOrderStateAndSendOrderResponse(context, entry.getKey(), entry.getValue(), false, true,1);
        }
    }

    /**
     * Closes out last week's leftovers. An order still Requested is canceled, and every other
     * order found becomes Done whatever its current state. Orders already in the target state are
     * left unchanged by changeOrderStateAndSendOrderResponse.
     */
    public static void orderDailyForceDone(Context context, IndexLinkedHashMap<String, StoreAppCustomInfo> store_mitlm) {
        Set<Map.Entry<Integer, OrderState>> set;
        Map.Entry<Integer, OrderState> entry;
        HashMap<Integer, OrderState> hmOrder = new HashMap<>();
        for (StoreAppCustomInfo info : store_mitlm.values()) {
            Calendar cStartDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            // Start is 00:00:00.000 seven days back and end is 23:59:59.999 yesterday, in the
            // store's zone. So today's orders are never touched.
            cStartDate.set(Calendar.HOUR_OF_DAY, cStartDate.getActualMinimum(Calendar.HOUR_OF_DAY));
            cStartDate.set(Calendar.MINUTE, cStartDate.getActualMinimum(Calendar.MINUTE));
            cStartDate.set(Calendar.SECOND, cStartDate.getActualMinimum(Calendar.SECOND));
            cStartDate.set(Calendar.MILLISECOND, cStartDate.getActualMinimum(Calendar.MILLISECOND));
            cStartDate.add(Calendar.DAY_OF_MONTH, -7);
            cStartDate.getTimeInMillis();
            Calendar cEndDate = StoreAppUtils.getSIPServerCorrectedNow(info.timeZone);
            cEndDate.set(Calendar.HOUR_OF_DAY, cEndDate.getActualMaximum(Calendar.HOUR_OF_DAY));
            cEndDate.set(Calendar.MINUTE,cEndDate.getActualMaximum(Calendar.MINUTE));
            cEndDate.set(Calendar.SECOND, cEndDate.getActualMaximum(Calendar.SECOND));
            cEndDate.set(Calendar.MILLISECOND, cEndDate.getActualMaximum(Calendar.MILLISECOND));
            cEndDate.add(Calendar.DAY_OF_MONTH, -1);
            cEndDate.getTimeInMillis();

            if(BuildConfigWrapper.inDebug()){
                Log.d(TAG,"forceOrderStateDone cStartDate="+StoreAppUtils.getISOUTCString(cStartDate)+", cEndDate="+StoreAppUtils.getISOUTCString(cEndDate));
            }

            Cursor orderCursor = StoreAppDBUtils.queryBookingOrderCursor(cStartDate, cEndDate, info.getStoreId(), true, true, true, null, null);
            if (orderCursor != null) {
                if (orderCursor.moveToFirst()) {
                    while (!orderCursor.isAfterLast()) {
                        StoreAppOrder mOrder = getOrderFromOrderDB(context, orderCursor);

                        if(mOrder.orderState == OrderState.Requested){
                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()), OrderState.Canceled);
                        }else {
                            hmOrder.put(orderCursor.getInt(StoreAppOrderTable.eColumns._id.ordinal()), OrderState.Done);
                        }

                        orderCursor.moveToNext();
                    }
                }
                orderCursor.close();
            }
        }

        Iterator<Map.Entry<Integer, OrderState>> it;
        set = hmOrder.entrySet();
        it = set.iterator();
        while (it.hasNext()) {
            entry = it.next();
            // Source 2 marks this daily close-out for the notification callback.
            changeOrderStateAndSendOrderResponse(context, entry.getKey(), entry.getValue(), false, true,2);
        }
    }


    /**
     * Also refreshes TIME_STAMP, but with the plain device clock rather than the server-corrected
     * time.
     */
    public static void updateOrdertotalPrize(String orderId, Double totalPrize) {
        ContentValues values = new ContentValues();
        values.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getNowISOUTCString());
        values.put(StoreAppOrderTable.eColumns.TOTAL_PRICE.name(), totalPrize);
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                values,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderId}
        );
    }


    /**
     * Returns the number of rows updated. It is 0 when the id has no row or the order is already
     * in eOptSate. In that case nothing is written, queued or notified.
     */
    public static int changeOrderStateAndSendOrderResponse(Context context, int orderDBId, OrderState eOptSate, boolean bIssueByMe, boolean bSendSip, int iSource) {
        ContentValues values = new ContentValues();
        int result = 0;

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns._id.name() + " =? ",
                new String[]{String.valueOf(orderDBId)},
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                StoreAppOrder mOrder = getOrderFromOrderDB(context, c);
                // The row is read a second time so mOldOrder keeps the stored values. Only mOrder
                // is changed below, and both go to the callback.
                StoreAppOrder mOldOrder = getOrderFromOrderDB(context, c);
                if (mOrder.orderState != eOptSate) {
                    mOrder.lastOrderState = mOrder.orderState;
                    mOrder.orderState = eOptSate;
                    mOrder.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
                    values.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(mOrder.cTimeStamp));

                    // A cancel driven by the system (bSendSip) clears the operator id that
                    // canceled it.
                    if(eOptSate==OrderState.Canceled && bSendSip){
                        mOrder.iOrderCanceledByOPId = 0;
                    }

                    // System-driven changes are credited to a contact with server id 0 named from
                    // R.string.deviceorsystem. Otherwise the credit goes to a copy of the current
                    // user's info.
                    if(bSendSip){
                        StoreAppGeneralUserInfo mInfo = new StoreAppGeneralUserInfo(EnumContactType.ORDERFROM);
                        mInfo.iServerDbId = 0;
                        mOrder.mOrderFrom = mInfo;
                        mOrder.mOrderFrom.strName = context.getString(R.string.deviceorsystem);
                    }else{
                        mOrder.mOrderFrom = StoreAppUtils.getMyUserInfo(context).clone();
                    }
                    // Reuses the old originator's row id so insertOrUpdateContactsToDB rewrites
                    // that contact row. I_FM_ID then keeps pointing to it.
                    mOrder.mOrderFrom._id = mOldOrder.mOrderFrom._id;
                    insertOrUpdateContactsToDB(mOrder.mOrderFrom);

                    if(bIssueByMe){
                        mOrder.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
                    }

                    values.put(StoreAppOrderTable.eColumns.I_FM_ID.name(), mOrder.mOrderFrom._id);
                    values.put(StoreAppOrderTable.eColumns.LAST_ORDER_STATE.name(), mOrder.lastOrderState.ordinal());
                    values.put(StoreAppOrderTable.eColumns.ORDER_STATE.name(), mOrder.orderState.ordinal());
                    // Acceptance stamps the seat start time as now, cut to the whole minute.
                    if(eOptSate == OrderState.Accepted){
                        mOrder.sedtSeatDate.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
                        mOrder.sedtSeatDate.dtStartDateTime.set(Calendar.SECOND,mOrder.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.SECOND));
                        mOrder.sedtSeatDate.dtStartDateTime.set(Calendar.MILLISECOND,mOrder.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.MILLISECOND));
                        mOrder.sedtSeatDate.dtStartDateTime.getTimeInMillis();
                        values.put(StoreAppOrderTable.eColumns.C_SEATDATE.name(), StoreAppUtils.getISOUTCString(mOrder.sedtSeatDate.dtStartDateTime));
                    }
                    if (eOptSate == OrderState.Done) {
                        mOrder.sedtSeatDate.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
                        mOrder.sedtSeatDate.dtEndDateTime.set(Calendar.SECOND,mOrder.sedtSeatDate.dtEndDateTime.getActualMinimum(Calendar.SECOND));
                        mOrder.sedtSeatDate.dtEndDateTime.set(Calendar.MILLISECOND,mOrder.sedtSeatDate.dtEndDateTime.getActualMinimum(Calendar.MILLISECOND));
                        mOrder.sedtSeatDate.dtEndDateTime.getTimeInMillis();

                        Calendar cOrderAcceptedTime = mOrder.getAcceptedDateTime();
                        if(cOrderAcceptedTime==null) {
                            cOrderAcceptedTime = (Calendar) mOrder.sedtSeatDate.dtEndDateTime.clone();
                        }
                        // The done time is kept strictly after the accepted time. If accepted at
                        // 18:30:20 and done is truncated to 18:30:00, it becomes 18:30:21. With no
                        // accepted time, done is used as is.
                        if(cOrderAcceptedTime.after(mOrder.sedtSeatDate.dtEndDateTime)){
                            mOrder.sedtSeatDate.dtEndDateTime.setTimeInMillis(cOrderAcceptedTime.getTimeInMillis());
                            mOrder.sedtSeatDate.dtEndDateTime.add(Calendar.SECOND, 1);
                            mOrder.sedtSeatDate.dtEndDateTime.getTimeInMillis();
                        }

                        values.put(StoreAppOrderTable.eColumns.C_DONEDATE.name(), StoreAppUtils.getISOUTCString(mOrder.sedtSeatDate.dtEndDateTime));
                    }
                    // NoShow records its time in the cancel-date column, the same as Canceled.
                    if (eOptSate == OrderState.Canceled || eOptSate == OrderState.NoShow) {
                        mOrder.cCancelDate  = StoreAppUtils.getSIPServerCorrectedNow();
                        values.put(StoreAppOrderTable.eColumns.C_CANCELDATE.name(), StoreAppUtils.getISOUTCString(mOrder.cCancelDate));
                    }

                    // Targets the row by its id in the URI, so no selection is needed.
                    result = StoreAppContentProvider.resolver.update(ContentUris.withAppendedId(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), orderDBId), values, null, null);

                    // Only changes marked as issued by me are queued as a SIP message to
                    // orderproxy.
                    if (mOrder.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME) {
                        insertSipMessageQueue(context, "orderproxy", mOrder);
                    }
                    if (notificationCallback != null) {
                        // Passes !bSendSip, so the flag is true only when the change came from the
                        // current user's own action.
                        notificationCallback.notiCallback(mOrder, mOldOrder, !bSendSip, true, iSource);
                    }
                }
            }
            c.close();
        }
        return result;
    }


    /**
     * Adds NORMAL price times count per cart item. Items with no NORMAL price add nothing. Two
     * items at 3.5 give 7.0, and an empty cart gives 0.0.
     */
    public static Double getShoppingCarSubTotal(StoreAppCustomInfo store, String orderId){
        Double dSubTotal=0.0;
        Cursor mCursor = StoreAppDBUtils.getShoppingCarCursor(orderId);
        if(mCursor!=null){
            if(mCursor.moveToFirst()){
                while (!mCursor.isAfterLast()) {
                    OrderItem item = StoreAppDBUtils.getOrderItemFromCursor(mCursor);
                    Double dPrize = item.ilhmDPrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);
                    if(dPrize!=null){
                        dSubTotal += (dPrize*item.count);
                    }
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return dSubTotal;
    }

    /**
     * Sums ITEM_COUNT over the rows rather than counting rows. Two rows with counts 2 and 3 give
     * 5.
     */
    public static int getShoppingCarTotalCount(String mContactBusinessId) {
        int count = 0;
        Cursor mCursor = StoreAppDBUtils.getShoppingCarCursor(mContactBusinessId);
        if(mCursor!=null){
            if(mCursor.moveToFirst()){
                while (!mCursor.isAfterLast()) {
                    count += mCursor.getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal());
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return count;
    }


    public static StoreAppOrder getOrderFromOrderDB (Context context, String orderId){
        return getOrderFromOrderDB(context, orderId, null);
    }
    public static StoreAppOrder getOrderFromOrderDB(Context context, Cursor mCursor){
        return getOrderFromOrderDB(context, mCursor, null);
    }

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

    /**
     * 供資料庫查詢訂單詳細資料利用
     *
     * @param orderID 訂單ID
     * @return 正確:單一訂單 錯誤:傳入的order
     */
    public static StoreAppOrder getOrderFromOrderDB(Context context,
                                                    String orderID, StoreAppOrder order) {
        Cursor result;

        result = StoreAppContentProvider.resolver.query(
                StoreAppContentProvider
                        .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null, StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderID}, null);

        if (result != null) {
            if (result.moveToFirst()) {
                order = getOrderFromOrderDB(context, result, order);
            }

            result.close();
        }

        return order;
    }

    /**
     * 供資料庫查詢訂單詳細資料利用
     *
     * @param orderDBID 訂單ID
     * @return 正確:單一訂單 錯誤:null
     */
    public static StoreAppOrder getOrderFromOrderDB(Context context,
                                                    int orderDBID) {
        Cursor result;
        StoreAppOrder order = null;

        result = StoreAppContentProvider.resolver.query(
                StoreAppContentProvider
                        .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null, StoreAppOrderTable.eColumns._id.name() + " =? ",
                new String[]{String.valueOf(orderDBID)}, null);

        if (result != null) {
            if (result.moveToFirst()) {
                order = StoreAppDBUtils.getOrderFromOrderDB(context, result, null);
            }

            result.close();
        }

        return order;
    }


    /**
     * 提供訂單資料庫查詢餐點arrayList
     *
     * @param cursor 游標
     * @return 餐點訂單
     */
    public static OrderItem getOrderItemFromCursor(Cursor cursor) {

        OrderItem item = new OrderItem();

        item._id = cursor.getInt(StoreAppOrderItemTable.eColumns._id.ordinal());

        item.itemID = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_ID
                .ordinal());


        item.itemSN = cursor.getString(StoreAppOrderItemTable.eColumns.ITEMSN.ordinal());
        item.itemName = cursor
                .getString(StoreAppOrderItemTable.eColumns.ITEM_NAME.ordinal());
        String strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.ordinal());
        Double basePrize = 0.0;
        Double addOnPrize = 0.0;
        if (strPrize.length() == 0) {
            basePrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_BASEPRICE
                            .ordinal());
            addOnPrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_ADDONPRICE
                            .ordinal());
            item.setBasePrice(basePrize);
            item.setPrice(basePrize + addOnPrize);
        } else {
            for (String itemPrize : strPrize.split(",")) {
                String[] pric = itemPrize.split("\\|");
                try {
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double value = Double.valueOf(pric[1]);
                    item.ilhmDBasePrize.put(key, value);
                    item.ilhmDPrize.put(key, value);
                } catch (Exception e) {

                }
            }

            for (String itemPrize : cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.ordinal()).split(",")) {
                try {
                    String[] pric = itemPrize.split("\\|");
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double basePrice = item.ilhmDBasePrize.get(key);
                    Double price = Double.valueOf(pric[1]);
                    if (basePrice != null) {
                        item.ilhmDPrize.put(key, price + basePrice);
                    } else {
                        item.ilhmDPrize.put(key, price);
                    }
                } catch (Exception e) {
                }
            }
        }

        final int iCount = cursor
                .getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal());
        item.setCount(iCount);
        item.setTotalNumber(iCount);

        Double normalPrice = item.ilhmDPrize.get(EnumPrizeType.NORMAL);
        if (normalPrice != null) {
            item.setTotalPrice(normalPrice * iCount);
        } else {
            item.setTotalPrice((basePrize + addOnPrize) * iCount);
        }

        item.size = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_SIZE
                .ordinal());

        item.alOptions.clear();
        String[] strSplit;

        String strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.OPTION1.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alOptions.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1ID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1TG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30Options.add(optionObj);
                }
            }
        }

        strOption = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ON
                .ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alAddOn.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30AddOns.add(optionObj);
                }
            }
        }

        strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alChoiceItems.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30ChoiceItems.add(optionObj);
                }
            }
        }

        item.iContactId = cursor
                .getInt(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID
                        .ordinal());

        item.orderID = cursor
                .getString(StoreAppOrderItemTable.eColumns.ORDERID.ordinal());

        item.cTimeStamp = StoreAppUtils.getCalendarFromStr(cursor
                .getString(StoreAppOrderItemTable.eColumns.WHENADD.ordinal()));

        item.strRemarks = cursor
                .getString(StoreAppOrderItemTable.eColumns.REMARKS.ordinal());

        item.isPaid = EnumYesNo.parse(cursor
                .getInt(StoreAppOrderItemTable.eColumns.ISPAID.ordinal()));

        item.strCategoryId = cursor.getString(StoreAppOrderItemTable.eColumns.CATEGORY.ordinal());
        item.strSubId = cursor.getString(StoreAppOrderItemTable.eColumns.SUBID.ordinal());
        item.strSkuId = cursor.getString(StoreAppOrderItemTable.eColumns.SKUID.ordinal());
        item.strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.STRPRIZE.ordinal());

        try {
            item.eStoreBillingType = EnumStoreBillingType.values()[cursor
                    .getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGTYPE
                            .ordinal())];
        } catch (Exception e) {
        }
        item.iStoreBillingAmount = cursor.getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGAMOUNT.ordinal());


        try {
            item.eCompensate = EnumCompensate.values()[cursor.getInt(StoreAppOrderItemTable.eColumns.COMPENSATE.ordinal())];
        } catch (Exception e) {
            item.eCompensate = EnumCompensate.NONE;
        }
        item.strStoreid = cursor.getString(StoreAppOrderItemTable.eColumns.STR_STOREID.ordinal());

        String imgPaths = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_IMAGEURL.ordinal());
        if (imgPaths != null && imgPaths.length() > 0) {
            item.alImagePathNames.addAll(Arrays.asList(imgPaths.split(",")));
        }

        item.alDeliverTypes.clear();
        String deliverTypes = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_DELIVERTYPE.ordinal());
        if (deliverTypes != null && deliverTypes.length() > 0) {
            String[] deliverTypeSplit = deliverTypes.split(",");
            for (int i = 0; i < deliverTypeSplit.length; i++) {
                item.alDeliverTypes.add(Enum.valueOf(EnumDeliverType.class, deliverTypeSplit[i]));
            }
        }
        return item;
    }

    public static OrderItem getOrderItemWithMembersFromCusror(Cursor cursor) {

        OrderItem item = new OrderItem();

        item.itemID = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_ID
                .ordinal());

        item.itemSN = cursor.getString(StoreAppOrderItemTable.eColumns.ITEMSN.ordinal());

        item.cTimeStamp = StoreAppUtils.getCalendarFromStr(cursor
                .getString(StoreAppOrderItemTable.eColumns.WHENADD.ordinal()));

        item.itemName = cursor
                .getString(StoreAppOrderItemTable.eColumns.ITEM_NAME.ordinal());

        String strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.ordinal());
        Double basePrize = 0.0;
        Double addOnPrize = 0.0;
        if (strPrize.length() == 0) {
            basePrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_BASEPRICE
                            .ordinal());
            addOnPrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_ADDONPRICE
                            .ordinal());
            item.setBasePrice(basePrize);
            item.setPrice(basePrize + addOnPrize);
        } else {
            try {
                for (String p : strPrize.split(",")) {
                    String[] pric = p.split("\\|");
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double value = Double.valueOf(pric[1]);
                    item.ilhmDBasePrize.put(key, value);
                    item.ilhmDPrize.put(key, value);
                }

                for (String p : cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.ordinal()).split(",")) {
                    String[] pric = p.split("\\|");
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double basePrice = item.ilhmDBasePrize.get(key);
                    Double price = Double.valueOf(pric[1]);
                    if (basePrice != null) {
                        item.ilhmDPrize.put(key, price + basePrice);
                    } else {
                        item.ilhmDPrize.put(key, price);
                    }
                }
            } catch (Exception e) {

            }
        }

        item.setCount(cursor.getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal()));
        item.size = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_SIZE.ordinal());

        item.alOptions.clear();
        String[] strSplit;

        String strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.OPTION1.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alOptions.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1ID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1TG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30Options.add(optionObj);
                }
            }

        }

        strOption = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ON
                .ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");

            item.alAddOn.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30AddOns.add(optionObj);
                }
            }
        }

        strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alChoiceItems.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30ChoiceItems.add(optionObj);
                }
            }
        }

        item.strRemarks = cursor
                .getString(StoreAppOrderItemTable.eColumns.REMARKS.ordinal());

        item.strCategoryId = cursor.getString(StoreAppOrderItemTable.eColumns.CATEGORY.ordinal());
        item.strSubId = cursor.getString(StoreAppOrderItemTable.eColumns.SUBID.ordinal());
        item.strSkuId = cursor.getString(StoreAppOrderItemTable.eColumns.SKUID.ordinal());
        item.strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.STRPRIZE.ordinal());

        try {
            item.eStoreBillingType = EnumStoreBillingType.values()[cursor
                    .getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGTYPE
                            .ordinal())];
        } catch (Exception e) {
        }
        item.iStoreBillingAmount = cursor.getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGAMOUNT.ordinal());


        try {
            item.eCompensate = EnumCompensate.values()[cursor.getInt(StoreAppOrderItemTable.eColumns.COMPENSATE.ordinal())];
        } catch (Exception e) {
            item.eCompensate = EnumCompensate.NONE;
        }
        item.strStoreid = cursor.getString(StoreAppOrderItemTable.eColumns.STR_STOREID.ordinal());

        String imgPaths = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_IMAGEURL.ordinal());
        if (imgPaths != null && imgPaths.length() > 0) {
            item.alImagePathNames.addAll(Arrays.asList(imgPaths.split(",")));
        }

        String deliverTypes = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_DELIVERTYPE.ordinal());
        if (deliverTypes != null && deliverTypes.length() > 0) {
            String[] deliverTypeSplit = deliverTypes.split(",");
            for (int i = 0; i < deliverTypeSplit.length; i++) {
                item.alDeliverTypes.add(Enum.valueOf(EnumDeliverType.class, deliverTypeSplit[i]));
            }
        }
        Double itemPrice = 0.0;
        int iTotalNumber = 0;
        item.ilhmMembers.clear();
        // Sum the counts of the remaining rows, one per member
        while (!cursor.isAfterLast()) {

            int iCount = cursor
                    .getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal());

            iTotalNumber = iTotalNumber + iCount;
            item.orderID = cursor
                    .getString(StoreAppOrderItemTable.eColumns.ORDERID
                            .ordinal());

            int i_dbid = cursor.getInt(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.ordinal());
            item.ilhmMembers.put(i_dbid, iCount);

            cursor.moveToNext();

        }
        Double normalPrice = item.ilhmDPrize.get(EnumPrizeType.NORMAL);
        if (normalPrice != null) {
            itemPrice = normalPrice * iTotalNumber;
        } else {
            itemPrice = (basePrize + addOnPrize) * iTotalNumber;
        }

        item.setTotalNumber(iTotalNumber);
        item.setTotalPrice(itemPrice);

        return item;
    }

    /**
     * 此方法為取得訂單未讀訂單數量
     */
    public static int getOrderNotRead(String store_id) {
        Cursor result;
        int realTimeOrderCount = 0;
        StringBuilder strbuilder = new StringBuilder();
        ArrayList<String> alargs = new ArrayList<String>();

        if (strbuilder.length() > 0) {
            strbuilder.append(" AND ");
        }
        strbuilder.append(StoreAppOrderTable.eColumns.READ_FLAG.name()).append(" =? ");
        alargs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (strbuilder.length() > 0) {
            strbuilder.append(" AND ");
        }
        strbuilder.append(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name()).append(" =? ");//非門店傳給總店的訂單
        alargs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (store_id != null && store_id.length() > 0) {
            if (strbuilder.length() > 0) {
                strbuilder.append(" AND ");
            }
            strbuilder.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" =? ");
            alargs.add(store_id);
        }

        result = StoreAppContentProvider.resolver.query(
                StoreAppContentProvider
                        .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                strbuilder.toString(),
                alargs.toArray(new String[1]), null);

        if (result != null) {

            result.moveToFirst();
            realTimeOrderCount = result.getCount();
            result.close();
        }
        return realTimeOrderCount;
    }

    public static void updateOrderRead(String order_id, EnumYesNo readFlag) {
        if (order_id == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.READ_FLAG.name(),
                readFlag.ordinal());
        StoreAppContentProvider
                .updateWithNotification(
                        StoreAppContentProvider
                                .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                        cv, StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                        new String[]{order_id}, false);
    }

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

    /**
     * Inserts a new row on every call, with no update. The image url, STR_DATA1 and STR_DATA2
     * columns are left out when they are null. Rows are grouped by POINTCARDSN, which is the key
     * deletePointCardPoints removes by.
     */
    public static void savePointCardStampToDB(String pointCardId, int pointStampIndex, String pointStampCustImgUrl, int pointStampCustPoint, String pointDontEditUrl, String pointCardExpireDate, int pointCardSerialId) {
        ContentValues values = new ContentValues();
        values.put(StoreAppPointStampTable.eColumns.AID.name(), pointCardId);
        values.put(StoreAppPointStampTable.eColumns.GROUPID.name(), Integer.valueOf(pointStampIndex));
        values.put(StoreAppPointStampTable.eColumns.POINTS.name(), Integer.valueOf(pointStampCustPoint));
        if (pointStampCustImgUrl != null) {
            values.put(StoreAppPointStampTable.eColumns.IMGPATHNAME.name(), pointStampCustImgUrl);
        }
        if (pointDontEditUrl != null) {
            values.put(StoreAppPointStampTable.eColumns.STR_DATA1.name(), pointDontEditUrl);
        }
        if (pointCardExpireDate != null) {
            values.put(StoreAppPointStampTable.eColumns.STR_DATA2.name(), pointCardExpireDate);
        }
        values.put(StoreAppPointStampTable.eColumns.POINTCARDSN.name(), Integer.valueOf(pointCardSerialId));
        StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppPointStampTable.TABLENAME), values);
    }

    /**
     * Removes every stamp row belonging to the point card serial, not a single stamp.
     */
    public static void deletePointCardPoints(int id) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppPointStampTable.TABLENAME), StoreAppPointStampTable.eColumns.POINTCARDSN.name() + " =? ", new String[]{String.valueOf(id)});
    }

    /**
     * Persists a full coupon row keyed by its coupon id. coupon.mCouponDetail, its dtDurationDate
     * and dtDurationTime, and coupon.timeZone must all be non-null, because they are dereferenced
     * directly.
     */
    public static void insertCouponDB(CouponDetails coupon) {
        ContentValues values = new ContentValues();
        // Only the time of day is kept for the daily enable window. For example, a start at
        // 2024-05-01 09:30:00 is stored as "09:30:00". The formatter uses the device's default
        // time zone, while the date range above is written as ISO UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        values.put(StoreAppCouponTable.eColumns.STATE.name(), Integer.valueOf(coupon.eStatus.getNumericType()));
        values.put(StoreAppCouponTable.eColumns.NAME.name(), coupon.strCouponName);
        values.put(StoreAppCouponTable.eColumns.ACTIONID.name(), coupon.strCouponType);
        values.put(StoreAppCouponTable.eColumns.TOKEN.name(), coupon.strCouponId);
        values.put(StoreAppCouponTable.eColumns.STARTTIME.name(), StoreAppUtils.getISOUTCString(coupon.mCouponDetail.dtDurationDate.dtStartDateTime));
        values.put(StoreAppCouponTable.eColumns.ENDTIME.name(), StoreAppUtils.getISOUTCString(coupon.mCouponDetail.dtDurationDate.dtEndDateTime));
        values.put(StoreAppCouponTable.eColumns.DESC.name(), coupon.mCouponDetail.strSlogan);
        values.put(StoreAppCouponTable.eColumns.PRIORITY.name(), Integer.valueOf(coupon.mCouponDetail.iPriority));
        values.put(StoreAppCouponTable.eColumns.FUNCTION.name(), coupon.mCouponDetail.strBindFunction);
        values.put(StoreAppCouponTable.eColumns.PARAMETERS.name(), coupon.mCouponDetail.strBindFunctionParameters);
        values.put(StoreAppCouponTable.eColumns.RAWXML.name(), coupon.strRawXml);
        values.put(StoreAppCouponTable.eColumns.STORELIST.name(), coupon.strStoreList);
        values.put(StoreAppCouponTable.eColumns.PHONELIST.name(), coupon.strStorePhoneList);
        values.put(StoreAppCouponTable.eColumns.IMAGE.name(), coupon.strImgPathName);
        values.put(StoreAppCouponTable.eColumns.STRRULES.name(), coupon.strRules);
        values.put(StoreAppCouponTable.eColumns.STRSCCP.name(), coupon.mCouponDetail.strSCcp);
        values.put(StoreAppCouponTable.eColumns.STRSCDK.name(), coupon.mCouponDetail.strSCdk);
        values.put(StoreAppCouponTable.eColumns.STRSCMAX_APP_TIMES.name(), coupon.mCouponDetail.strSCMaxAppliedTimes);
        values.put(StoreAppCouponTable.eColumns.D_PARVALUE.name(), coupon.mCouponDetail.dParValue);
        values.put(StoreAppCouponTable.eColumns.USEDAT.name(), coupon.strUsedAt);
        values.put(StoreAppCouponTable.eColumns.USEDDATETIME.name(), coupon.strUsedDateTime);
        values.put(StoreAppCouponTable.eColumns.ISSUER.name(), coupon.strIssuer);
        values.put(StoreAppCouponTable.eColumns.OWNER.name(), coupon.strOwner);
        values.put(StoreAppCouponTable.eColumns.READ_FLAG.name(), Integer.valueOf(coupon.iRead));
        // strOrderId must be non-null here, because an empty string leaves ORDERID out of the
        // values instead of writing an empty one.
        if (coupon.strOrderId.length() > 0) {
            values.put(StoreAppCouponTable.eColumns.ORDERID.name(), coupon.strOrderId);
        }
        // A coupon with no timestamp is stamped with the current time, so TIMESTAMP is always
        // written.
        if (coupon.dtTimeStamp != null) {
            values.put(StoreAppCouponTable.eColumns.TIMESTAMP.name(), StoreAppUtils.getISOUTCString(coupon.dtTimeStamp));
        } else {
            values.put(StoreAppCouponTable.eColumns.TIMESTAMP.name(), StoreAppUtils.getNowISOUTCString());
        }
        // TYPE and B_QR_DONT_ENCODE store enum ordinals, and getCoupon reads them back by index.
        // Reordering those enums changes the meaning of rows that are already saved.
        values.put(StoreAppCouponTable.eColumns.TYPE.name(), Integer.valueOf(coupon.eCouponKind.ordinal()));
        values.put(StoreAppCouponTable.eColumns.B_QR_DONT_ENCODE.name(), Integer.valueOf(coupon.eQRTextDontEncode.ordinal()));
        values.put(StoreAppCouponTable.eColumns.QRTEXT.name(), coupon.strQRText);
        values.put(StoreAppCouponTable.eColumns.QRDISPLAYTEXT.name(), coupon.strQRDisplayText);
        if (coupon.mCouponDetail.dtDurationTime.dtStartDateTime != null) {
            values.put(StoreAppCouponTable.eColumns.DAYENABLESTARTTIME.name(), sdf.format(coupon.mCouponDetail.dtDurationTime.dtStartDateTime.getTime()));
        }
        if (coupon.mCouponDetail.dtDurationTime.dtEndDateTime != null) {
            values.put(StoreAppCouponTable.eColumns.DAYENABLEENDTIME.name(), sdf.format(coupon.mCouponDetail.dtDurationTime.dtEndDateTime.getTime()));
        }
        values.put(StoreAppCouponTable.eColumns.STR_TIMEZONE.name(), coupon.timeZone.getID());
        // TOKEN (the coupon id) is the match key, so saving a coupon whose id is already stored
        // goes through autoInsertOrUpdate rather than adding a second row.
        StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), values, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{coupon.strCouponId});
    }

    public static void updateCouponDB(String couponID, StoreAppCustomInfo.eCOUPONSTATE status) {
        updateCouponDB(couponID, status, null, null, null);
    }

    public static void updateCouponDB(String couponID, StoreAppCustomInfo.eCOUPONSTATE status, String orderID) {
        updateCouponDB(couponID, status, orderID, null, null);
    }

    /**
     * Always overwrites STATE. Order id, usedAt and usedDateTime are written only when they are
     * non-empty, so passing null or "" keeps whatever value is already stored. The shorter
     * overloads rely on this to change only the state.
     */
    public static void updateCouponDB(String couponID, StoreAppCustomInfo.eCOUPONSTATE status, String orderID, String usedAt, String usedDateTime) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppCouponTable.eColumns.STATE.name(), Integer.valueOf(status.getNumericType()));
        if (orderID != null && orderID.length() > 0) {
            cv.put(StoreAppCouponTable.eColumns.ORDERID.name(), orderID);
        }
        if (usedAt != null && usedAt.length() > 0) {
            cv.put(StoreAppCouponTable.eColumns.USEDAT.name(), usedAt);
        }
        if (usedDateTime != null && usedDateTime.length() > 0) {
            cv.put(StoreAppCouponTable.eColumns.USEDDATETIME.name(), usedDateTime);
        }
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), cv, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID});
    }

    public static void updateCouponRead(String couponID) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppCouponTable.eColumns.READ_FLAG.name(), Integer.valueOf(1));
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), cv, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID});
    }

    public static void updateCouponAllRead() {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppCouponTable.eColumns.READ_FLAG.name(), Integer.valueOf(1));
        // A null selection marks every coupon row as read.
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), cv, null, null);
    }

    public static int queryCouponUnRead() {
        int UnReadCount = 0;
        // The READ_FLAG =0 condition is fixed text with no bound argument. Only rows explicitly
        // set to 0 are counted, and updateCouponRead sets a row to 1.
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.READ_FLAG.name() + " =0 ", null, null);
        if (cur != null) {
            cur.moveToFirst();
            UnReadCount = cur.getCount();
            cur.close();
        }
        return UnReadCount;
    }

    /**
     * Looks up a coupon by TOKEN and returns the first match, or null if there is no row or the
     * query fails.
     */
    public static CouponDetails getCoupon(String couponID) {
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID}, null);
        CouponDetails couponDetails = null;
        if (cur != null) {
            if (cur.moveToFirst()) {
                couponDetails = getCoupon(cur);
            }
            cur.close();
        }
        return couponDetails;
    }

    /**
     * Same as the TOKEN lookup, but matches on the table's _id row key.
     */
    public static CouponDetails getCoupon(int couponDBID) {
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns._id.name() + " =? ", new String[]{String.valueOf(couponDBID)}, null);
        CouponDetails couponDetails = null;
        if (cur != null) {
            if (cur.moveToFirst()) {
                couponDetails = getCoupon(cur);
            }
            cur.close();
        }
        return couponDetails;
    }

    /**
     * Every column is read by the enum constant's ordinal, not by name. This only works when the
     * cursor returns all columns in StoreAppCouponTable.eColumns declaration order, which is why
     * callers query with a null projection. Reordering or inserting an enum constant silently
     * shifts every field read here.
     */
    public static CouponDetails getCoupon(Cursor cur) {
        CouponDetails ret = new CouponDetails();
        ret._id = cur.getInt(StoreAppCouponTable.eColumns._id.ordinal());
        ret.strCouponId = cur.getString(StoreAppCouponTable.eColumns.TOKEN.ordinal());
        ret.strCouponName = cur.getString(StoreAppCouponTable.eColumns.NAME.ordinal());
        ret.strCouponType = cur.getString(StoreAppCouponTable.eColumns.ACTIONID.ordinal());
        ret.eStatus = StoreAppCustomInfo.eCOUPONSTATE.fromInt(cur.getInt(StoreAppCouponTable.eColumns.STATE.ordinal()));
        ret.mCouponDetail.dtDurationDate.dtStartDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.STARTTIME.ordinal()));
        ret.mCouponDetail.dtDurationTime.dtStartDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.DAYENABLESTARTTIME.ordinal()));
        ret.mCouponDetail.dtDurationDate.dtEndDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.ENDTIME.ordinal()));
        ret.mCouponDetail.dtDurationTime.dtEndDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.DAYENABLEENDTIME.ordinal()));
        ret.mCouponDetail.strSlogan = cur.getString(StoreAppCouponTable.eColumns.DESC.ordinal());
        ret.mCouponDetail.iPriority = cur.getInt(StoreAppCouponTable.eColumns.PRIORITY.ordinal());
        ret.mCouponDetail.strBindFunction = cur.getString(StoreAppCouponTable.eColumns.FUNCTION.ordinal());
        ret.mCouponDetail.strBindFunctionParameters = cur.getString(StoreAppCouponTable.eColumns.PARAMETERS.ordinal());
        ret.strRawXml = cur.getString(StoreAppCouponTable.eColumns.RAWXML.ordinal());
        ret.strStoreList = cur.getString(StoreAppCouponTable.eColumns.STORELIST.ordinal());
        ret.strStorePhoneList = cur.getString(StoreAppCouponTable.eColumns.PHONELIST.ordinal());
        ret.strImgPathName = cur.getString(StoreAppCouponTable.eColumns.IMAGE.ordinal());
        ret.strRules = cur.getString(StoreAppCouponTable.eColumns.STRRULES.ordinal());
        ret.mCouponDetail.strSCcp = cur.getString(StoreAppCouponTable.eColumns.STRSCCP.ordinal());
        ret.mCouponDetail.strSCdk = cur.getString(StoreAppCouponTable.eColumns.STRSCDK.ordinal());
        ret.mCouponDetail.strSCMaxAppliedTimes = cur.getString(StoreAppCouponTable.eColumns.STRSCMAX_APP_TIMES.ordinal());
        ret.mCouponDetail.dParValue = cur.getDouble(StoreAppCouponTable.eColumns.D_PARVALUE.ordinal());
        // strID mirrors strSCcp, so both hold the same value after loading.
        ret.mCouponDetail.strID = ret.mCouponDetail.strSCcp;
        ret.strUsedAt = cur.getString(StoreAppCouponTable.eColumns.USEDAT.ordinal());
        ret.strUsedDateTime = cur.getString(StoreAppCouponTable.eColumns.USEDDATETIME.ordinal());
        ret.strIssuer = cur.getString(StoreAppCouponTable.eColumns.ISSUER.ordinal());
        ret.strOwner = cur.getString(StoreAppCouponTable.eColumns.OWNER.ordinal());
        ret.iRead = cur.getInt(StoreAppCouponTable.eColumns.READ_FLAG.ordinal());
        ret.strOrderId = cur.getString(StoreAppCouponTable.eColumns.ORDERID.ordinal());
        ret.dtTimeStamp = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.TIMESTAMP.ordinal()));
        // A stored TYPE value outside EnumCouponKind's range throws
        // ArrayIndexOutOfBoundsException. It is swallowed, so eCouponKind keeps whatever default
        // CouponDetails gives it. For example, with three kinds, a stored 5 leaves the default in
        // place.
        try {
            ret.eCouponKind = CouponDetails.EnumCouponKind.values()[cur.getInt(StoreAppCouponTable.eColumns.TYPE.ordinal())];
        } catch (Exception e) {
        }
        ret.eQRTextDontEncode = EnumYesNo.parse(cur.getInt(StoreAppCouponTable.eColumns.B_QR_DONT_ENCODE.ordinal()));
        ret.strQRText = cur.getString(StoreAppCouponTable.eColumns.QRTEXT.ordinal());
        ret.strQRDisplayText = cur.getString(StoreAppCouponTable.eColumns.QRDISPLAYTEXT.ordinal());
        return ret;
    }

    /**
     * Counts coupons whose USEDDATETIME string starts with the given day formatted in that
     * Calendar's own zone. For example, 2024-05-01 gives the pattern "2024-05-01%". This matches
     * only if USEDDATETIME was stored with a yyyy-MM-dd prefix in the same zone.
     */
    public static int QueryCouponTodayRedeemed(Calendar today) {
        int Redeemed = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(today.getTimeZone());
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.USEDDATETIME.name() + " LIKE ? ", new String[]{format.format(today.getTime()) + "%"}, null);
        if (cur != null) {
            cur.moveToFirst();
            Redeemed = cur.getCount();
            cur.close();
        }
        return Redeemed;
    }

    public static Cursor queryCouponCursor() {
        return queryCouponCursorByActionID(null);
    }

    /**
     * A null or empty actionID returns every coupon. The result is ordered by TOKEN descending as
     * text, not by numeric value or by insert time. The caller owns and must close the returned
     * cursor.
     */
    public static Cursor queryCouponCursorByActionID(String actionID) {
        Cursor cur;
        if (actionID == null || actionID.length() == 0) {
            cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, null, null, StoreAppCouponTable.eColumns.TOKEN.name() + " DESC");
        } else {
            cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.ACTIONID.name() + " =? ", new String[]{actionID}, StoreAppCouponTable.eColumns.TOKEN.name() + " DESC");
        }
        cur.moveToFirst();
        return cur;
    }

    /**
     * This uses the same day-prefix LIKE match as QueryCouponTodayRedeemed. The cursor is returned
     * positioned on its first row, and the caller must close it.
     */
    public static Cursor queryCouponCursorByDate(Calendar usedDateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(usedDateTime.getTimeZone());
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.USEDDATETIME.name() + " LIKE ? ", new String[]{format.format(usedDateTime.getTime()) + "%"}, null);
        cur.moveToFirst();
        return cur;
    }

    /**
     * This bypasses the content provider and reads the database directly through a cached static
     * handle that is opened on first use. Each distinct (ACTIONID, NAME) pair produces a put, so
     * an action id that appears with several names keeps only the name put last.
     */
    public static IndexLinkedHashMap<String, String> queryCouponActionIDWithName() {
        IndexLinkedHashMap<String, String> result = new IndexLinkedHashMap<>();
        StringBuilder sql = new StringBuilder("select DISTINCT ");
        sql.append(StoreAppCouponTable.eColumns.ACTIONID.name()).append(",").append(StoreAppCouponTable.eColumns.NAME.name()).append(" FROM ").append(StoreAppCouponTable.TABLENAME);
        if (db == null) {
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();
        }
        Cursor cur = db.rawQuery(sql.toString(), null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    result.put(cur.getString(0), cur.getString(1));
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return result;
    }

    public static void deleteCouponInDB(String couponID) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID});
    }

    /**
     * Returns true when at least one order row has this ORDERID. A null cursor counts as not
     * found.
     */
    public static boolean checkOrderExists(String orderID) {
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, StoreAppOrderTable.eColumns.ORDERID.name() + " =? ", new String[]{orderID}, null);
        if (cur != null) {
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            }
            cur.close();
        }
        return false;
    }

	/**
	 * Recomputes the stored base and add-on price strings of every item in the order from the
	 * current menu. Rows whose item can no longer be found on the menu are deleted. The names of
	 * the deleted items are returned in WHENADD order, and an order with no rows returns an empty
	 * list.
	 */
	public static ArrayList<String> refreshItemPrize( StoreAppCustomInfo appCInfo, 
			String strOrderId ){
		ArrayList<String> alStrResult = new ArrayList<>();
		
		//check if any items should be deleted
		IndexLinkedHashMap<Integer, String> ilhmRemoveItems = new IndexLinkedHashMap<>();
		
		Cursor c = StoreAppContentProvider.resolver.query( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppOrderItemTable.TABLENAME ), 
						null, 
						StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? ", 
								new String[]{ strOrderId }, 
								StoreAppOrderItemTable.eColumns.WHENADD.name() );
		if( c != null ){
			if( c.moveToFirst() ){
				do {
					ContentValues cvUpdate = new ContentValues();
					//for multiple item conversion ( including options ) 
					IndexLinkedHashMap<EnumPrizeType, Double> ilhmTempBasePrize = 
							new IndexLinkedHashMap<>();
					IndexLinkedHashMap<EnumPrizeType, Double> ilhmTempAddOnPrize = 
							new IndexLinkedHashMap<>();
					OrderItem oicRecord = getOrderItemFromCursor( c );
					// _id is read by column ordinal, which relies on the null projection returning
					// the columns in eColumns order.
					final int _id = c.getInt( StoreAppOrderItemTable.eColumns._id.ordinal() );
					
					StoreAppMenuItem itemInfo = 
							appCInfo.findStoreAppMenuItemBySubId( 
									oicRecord.itemSN );
					if( itemInfo != null ){
						final StoreAppMenuItemOption menuItemOption = 
								itemInfo.ilhmSubItems.get( oicRecord.itemSN );
						/*
						 * update prize from menu price
						 */
						if( menuItemOption != null ){
							// NORMAL, PROMOTION and F19 are never copied from the price map.
							// NORMAL comes only from getOptionPrize below, so the stored NORMAL
							// price follows the option price and not the map entry.
							for( Entry<EnumPrizeType, Double> entry : menuItemOption.ilhmDPrize.entrySet() ){
								//skip normal / promotion / F19
								if( entry.getKey() != EnumPrizeType.NORMAL 
										&& entry.getKey() != EnumPrizeType.PROMOTION 
										&& entry.getKey() != EnumPrizeType.F19 ){
									Double dAccumulate = ilhmTempBasePrize.get( entry.getKey() );
									
									if( dAccumulate == null ){
										dAccumulate = 0.0;
									}
									
									dAccumulate += entry.getValue();
							
									ilhmTempBasePrize.put(  entry.getKey(),  dAccumulate );
								}
								
							}	//end entry set
							
							final Double dOptionPrize = menuItemOption.getOptionPrize();
									
							// With no option price the result has no NORMAL entry at all. For
							// example, option price 50 plus one other price type of 10 gives two
							// entries, 10.0 for that type and NORMAL 50.0.
							if( dOptionPrize != null ){
								Double dAccumulate = 
										ilhmTempBasePrize.get( 
												EnumPrizeType.NORMAL );
								
								
								if( dAccumulate == null ){
									dAccumulate = 0.0;
								}
								
								dAccumulate += dOptionPrize;
						
								ilhmTempBasePrize.put( EnumPrizeType.NORMAL, dAccumulate );										
							}		
							//if promotion exist, set to normal price
							ilhmTempBasePrize.remove( EnumPrizeType.PROMOTION  );
							
						} //end menuItemOption not null
						
						//get addon prize
						for( StoreAppMenuItemOption saAddOns : 
							oicRecord.alV30AddOns ){
							StoreAppMenuItemOption saFoundMenu = null;
							
							//first find layer
							for( StoreAppMenuItemOption optionInfo : 
								menuItemOption.alSubOptions ){
								
								// The add-on is matched in two steps, first its parent layer by
								// strUpperLayerId and then the option inside that layer. Both
								// comparisons ignore case.
								if( optionInfo.strOptionId.equalsIgnoreCase( saAddOns.strUpperLayerId ) ){
									
									//found
									for( StoreAppMenuItemOption miInfo : 
										optionInfo.alSubOptions ){
										// Every sub-option is scanned, so when two share an id the
										// last one wins.
										if( saAddOns.strOptionId.equalsIgnoreCase( 
												miInfo.strOptionId ) ){
											//found
											saFoundMenu = miInfo;
										}
									}
									
									// An add-on with no matching entry in the current menu adds
									// nothing to the price, and the row is still kept.
									if( saFoundMenu != null ){
										for( Entry<EnumPrizeType, Double> entry : 
											saFoundMenu.ilhmDPrize.entrySet() ){
											//skip normal / promotion / F19
											if( entry.getKey() != EnumPrizeType.NORMAL 
													&& entry.getKey() != EnumPrizeType.PROMOTION 
													&& entry.getKey() != EnumPrizeType.F19 ){
												// Add-ons, choice items and options all add into the
												// one ilhmTempAddOnPrize. For example, an add-on
												// with NORMAL 10 and a choice with NORMAL 5 are
												// stored together as NORMAL 15.0.
												Double dAccumulate = ilhmTempAddOnPrize.get( entry.getKey() );
												
												if( dAccumulate == null ){
													dAccumulate = 0.0;
												}
												
												dAccumulate += entry.getValue();
										
												ilhmTempAddOnPrize.put(  entry.getKey(),  dAccumulate );
											}
										}

										
										Double dOptionPrize = saFoundMenu.getOptionPrize();
										
										if( dOptionPrize != null ){
											Double dAccumulate = 
													ilhmTempAddOnPrize.get( 
															EnumPrizeType.NORMAL );
											
											
											if( dAccumulate == null ){
												dAccumulate = 0.0;
											}
											
											dAccumulate += dOptionPrize;
									
											ilhmTempAddOnPrize.put( EnumPrizeType.NORMAL, dAccumulate );										
										}										
										//if promotion exist, set to normal price
										ilhmTempAddOnPrize.remove( EnumPrizeType.PROMOTION  );
										
									} // end found add on
								}	//end find layer
							}	//loop layers
						}	//loop add on options

						//get choice item prize
						for( StoreAppMenuItemOption saChoiceItem : 
							oicRecord.alV30ChoiceItems ){
							// This uses the same two-step lookup and the same summing rules as the
							// add-ons, into the same add-on total.
							StoreAppMenuItemOption saFoundMenu = null;
							
							//first find layer
							for( StoreAppMenuItemOption optionInfo : 
								menuItemOption.alSubOptions ){
								
								if( optionInfo.strOptionId.equalsIgnoreCase( saChoiceItem.strUpperLayerId ) ){
									
									//found
									for( StoreAppMenuItemOption miInfo : 
										optionInfo.alSubOptions ){
										if( saChoiceItem.strOptionId.equalsIgnoreCase( 
												miInfo.strOptionId ) ){
											//found
											saFoundMenu = miInfo;
										}
									}
									
									if( saFoundMenu != null ){
										for( Entry<EnumPrizeType, Double> entry : 
											saFoundMenu.ilhmDPrize.entrySet() ){
											//skip normal / promotion / F19
											if( entry.getKey() != EnumPrizeType.NORMAL 
													&& entry.getKey() != EnumPrizeType.PROMOTION 
													&& entry.getKey() != EnumPrizeType.F19 ){
												Double dAccumulate = ilhmTempAddOnPrize.get( entry.getKey() );
												
												if( dAccumulate == null ){
													dAccumulate = 0.0;
												}
												
												dAccumulate += entry.getValue();
										
												ilhmTempAddOnPrize.put(  entry.getKey(),  dAccumulate );
											}
										}

										
										Double dOptionPrize = saFoundMenu.getOptionPrize();
										
										if( dOptionPrize != null ){
											Double dAccumulate = 
													ilhmTempAddOnPrize.get( 
															EnumPrizeType.NORMAL );
											
											
											if( dAccumulate == null ){
												dAccumulate = 0.0;
											}
											
											dAccumulate += dOptionPrize;
									
											ilhmTempAddOnPrize.put( EnumPrizeType.NORMAL, dAccumulate );										
										}										
										//if promotion exist, set to normal price
										ilhmTempAddOnPrize.remove( EnumPrizeType.PROMOTION  );
										
									} // end found choice item
								}	//end find layer
							}	//loop layers
						}	//end choice item

						
						//get option item prize
						for( StoreAppMenuItemOption saOptItem : 
							oicRecord.alV30Options ){
							// This uses the same lookup and summing rules again, so options also
							// add into the combined add-on total.
							StoreAppMenuItemOption saFoundMenu = null;
							
							//first find layer
							for( StoreAppMenuItemOption optionInfo : 
								menuItemOption.alSubOptions ){
								
								if( optionInfo.strOptionId.equalsIgnoreCase( saOptItem.strUpperLayerId ) ){
									
									//found
									for( StoreAppMenuItemOption miInfo : 
										optionInfo.alSubOptions ){
										if( saOptItem.strOptionId.equalsIgnoreCase( 
												miInfo.strOptionId ) ){
											//found
											saFoundMenu = miInfo;
										}
									}
									
									if( saFoundMenu != null ){
										for( Entry<EnumPrizeType, Double> entry : 
											saFoundMenu.ilhmDPrize.entrySet() ){
											//skip normal / promotion / F19
											if( entry.getKey() != EnumPrizeType.NORMAL 
													&& entry.getKey() != EnumPrizeType.PROMOTION 
													&& entry.getKey() != EnumPrizeType.F19 ){
												Double dAccumulate = ilhmTempAddOnPrize.get( entry.getKey() );
												
												if( dAccumulate == null ){
													dAccumulate = 0.0;
												}
												
												dAccumulate += entry.getValue();
										
												ilhmTempAddOnPrize.put(  entry.getKey(),  dAccumulate );
											}
										}

										
										Double dOptionPrize = saFoundMenu.getOptionPrize();
										
										if( dOptionPrize != null ){
											Double dAccumulate = 
													ilhmTempAddOnPrize.get( 
															EnumPrizeType.NORMAL );
											
											
											if( dAccumulate == null ){
												dAccumulate = 0.0;
											}
											
											dAccumulate += dOptionPrize;
									
											ilhmTempAddOnPrize.put( EnumPrizeType.NORMAL, dAccumulate );										
										}										
										//if promotion exist, set to normal price
										ilhmTempAddOnPrize.remove( EnumPrizeType.PROMOTION  );
										
									} // end found option item
								}	//end find layer
							}	//loop layers
						}	//end option item

						// Each price is stored as "TYPE|value" pairs joined by commas, for example
						// "NORMAL|50.0,F20|10.0", in the map's iteration order. An empty map
						// writes an empty string, which overwrites any earlier value.
						StringBuilder sSetDBInfo = new StringBuilder();						
						
						for( Entry<EnumPrizeType, Double> entry : 
							ilhmTempBasePrize.entrySet() ){
							if( sSetDBInfo.length() > 0 ){
								sSetDBInfo.append( "," );
							}
							
							sSetDBInfo.append( 
									entry.getKey().name() ).append( "|" ).append( 
											String.valueOf( entry.getValue() ) );
							
						}
						
						cvUpdate.put( StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.name(), 
								sSetDBInfo.toString() );

						
						// The builder is cleared so the add-on string does not carry over the
						// base-price text.
						sSetDBInfo.setLength( 0 );
						
						for( Entry<EnumPrizeType, Double> entry : 
							ilhmTempAddOnPrize.entrySet() ){
							if( sSetDBInfo.length() > 0 ){
								sSetDBInfo.append( "," );
							}
							
							sSetDBInfo.append( 
									entry.getKey().name() ).append( "|" ).append( 
											String.valueOf( entry.getValue() ) );
							
						}

						cvUpdate.put( StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.name(), 
								sSetDBInfo.toString() );			

						// Each row is updated by its own _id, so rows of other orders are never
						// touched.
						StoreAppContentProvider.resolver.update( 
								StoreAppContentProvider.getDatabaseUri( StoreAppOrderItemTable.TABLENAME ), 
								cvUpdate, 
								StoreAppOrderItemTable.eColumns._id.name() + " =?", 
								new String[]{ String.valueOf( _id ) } );
						
						
					} else {
						//item not found
						ilhmRemoveItems.put( 
								_id, 
								oicRecord.itemName );
						
					}
					
					
				} while( c.moveToNext() );
			}
			
			c.close();
		} 
		
		// The deletes run only after the cursor is closed, so rows are not removed while the
		// cursor is still reading them.
		if( ilhmRemoveItems.size() > 0 ) {
			for( Entry<Integer, String> entry : ilhmRemoveItems.entrySet() ){
			
				StoreAppContentProvider.resolver.delete( 
						StoreAppContentProvider.getDatabaseUri( 
								StoreAppOrderItemTable.TABLENAME ), 
								StoreAppOrderItemTable.eColumns._id.name() + " =?", 
								new String[]{ String.valueOf( entry.getKey() ) } );
			
				// One name is added per deleted row, so the same item added twice appears twice.
				alStrResult.add( entry.getValue() );
			}
		}
		
		return alStrResult;
	}
	
	
	
	
	
	/**
	 * Logs every row of the table, one line per record, with each column read as a string and
	 * followed by " | ". The cursor is closed here.
	 */
	public static void showDBTableData( Uri tableUri ){

		if( BuildConfigWrapper.inDebug() ){
			Log.d( TAG, "Dumping " + tableUri.getHost() );
		}
		
		Cursor cOpenDB = StoreAppContentProvider.resolver.query( 
				tableUri, 
				null, 
				null, 
				null, 
				null );
		
		if( cOpenDB != null ){
			
			if( cOpenDB.moveToFirst() ){
				StringBuilder sBuild = new StringBuilder();
				int iRecordTag = 0;
				
				do{
					sBuild.setLength( 0 );
									
					for( int i = 0 ; i < cOpenDB.getColumnCount() ; i++ ){
						sBuild.append( 
								cOpenDB.getString( i ) ).append( " | " );
					}

					if( BuildConfigWrapper.inDebug() ){
						Log.d( TAG, "record" + String.valueOf( iRecordTag++ ) + "= " + sBuild.toString() );
					}
					
					
				} while( cOpenDB.moveToNext() );
			}
			
			cOpenDB.close();
		}		
	}
	
	
	/**
	 * Unlike showDBTableData, this does not close the cursor. It is left positioned past the last
	 * row, and the caller still owns it.
	 */
	public static void dumpCursor( Cursor cOpenDB ){
		
		if( cOpenDB != null ){
			
			if( cOpenDB.moveToFirst() ){
				StringBuilder sBuild = new StringBuilder();
				int iRecordTag = 0;
				
				do{
					sBuild.setLength( 0 );
									
					for( int i = 0 ; i < cOpenDB.getColumnCount() ; i++ ){
						sBuild.append( 
								cOpenDB.getString( i ) ).append( " | " );
					}

					if( BuildConfigWrapper.inDebug() ){
						Log.d( TAG, "record" + String.valueOf( iRecordTag++ ) + "= " + sBuild.toString() );
					}					
				} while( cOpenDB.moveToNext() );
			}			
		}		
	}	
	
	
	public static StoreAppVIPUserInfo queryVIPInfo(){
		return queryVIPInfo( null );
	}
	
	
	
	/**
	 * A null or empty brand id queries the whole table. In either case only the first row is
	 * returned, and null is returned when nothing matches or the query gives no cursor.
	 */
	public static StoreAppVIPUserInfo queryVIPInfo( String strBrandId ){
		Cursor cOpenDB = null; 
		if( strBrandId == null || strBrandId.length() == 0 ){
			/*
			 * normal query
			 */
			cOpenDB= StoreAppContentProvider.resolver.query( 
					StoreAppContentProvider.getDatabaseUri( 
							StoreAppVipInfoTable.TABLENAME ), 
					null, 
					null, 
					null, 
					null );
			
		} else { //condition query
			cOpenDB= StoreAppContentProvider.resolver.query( 
					StoreAppContentProvider.getDatabaseUri( 
							StoreAppVipInfoTable.TABLENAME ), 
					null, 
					StoreAppVipInfoTable.eColumns.STR_BRANDNAME.name() + " =? ", 
					new String[]{ strBrandId }, 
					null );
						
		}
			
		if( cOpenDB != null ){
			StoreAppVIPUserInfo saResult = null;
			// getVIPInfo reads the current row, so the cursor must be moved onto the first row
			// before it is called.
			cOpenDB.moveToFirst();
			if( cOpenDB.getCount() > 0 ){
				saResult = getVIPInfo( cOpenDB );
			}
			cOpenDB.close();
			return saResult;
		}
		
		return null;
	}
	
	/**
	 * Looks up a single row by its _id. It returns null when no row matches.
	 */
	public static StoreAppVIPUserInfo queryVIPInfo( int iIndexId ){
		Cursor cOpenDB = null; 
		
		//condition query
		cOpenDB= StoreAppContentProvider.resolver.query( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppVipInfoTable.TABLENAME ), 
				null, 
				StoreAppVipInfoTable.eColumns._id.name() + " =? ", 
				new String[]{ String.valueOf( iIndexId ) }, 
				null );
	
		
		if( cOpenDB != null ){
			StoreAppVIPUserInfo saResult = null;
			cOpenDB.moveToFirst();
			if( cOpenDB.getCount() > 0 ){
				saResult = getVIPInfo( cOpenDB );
			}
			cOpenDB.close();
			return saResult;
		}
		return null;
	}	
	
	
	/**
	 * Every field is read by its enum ordinal. The cursor must therefore come from a query with a
	 * null projection on the VIP table, with its columns in eColumns order, and already be on a
	 * row.
	 */
	public static StoreAppVIPUserInfo getVIPInfo( Cursor cOpenDB ){
		StoreAppVIPUserInfo saResult = new StoreAppVIPUserInfo();
		
		saResult._id = 
				cOpenDB.getInt( StoreAppVipInfoTable.eColumns._id.ordinal() );		
		saResult.strAddress = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_ADDRESS.ordinal() );
		saResult.cBirthday = 
				StoreAppUtils.getCalendarFromStr( 
						cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_BIRTHDAY.ordinal() ) );
		saResult.strBrandId = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_BRANDNAME.ordinal() );
		saResult.strEmail = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_EMAIL.ordinal() );
		saResult.strLevel = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_LEVEL.ordinal() );
		// Gender and ISVALID are stored as integers and turned back into enums here. This pairs
		// with the ordinal() values written in updateVIPInfo.
		saResult.eGender = 
				EnumGender.parse( cOpenDB.getInt( StoreAppVipInfoTable.eColumns.I_GENDER.ordinal() ) ) ;
		saResult.iLevel = 
				cOpenDB.getInt( StoreAppVipInfoTable.eColumns.I_LEVEL.ordinal() );
		saResult.strName = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_NAME.ordinal() );
		saResult.strMobile = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_PHONE.ordinal() );
		saResult.strRegion = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_REGION.ordinal() );
		saResult.strVIPCardSN = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VIPCARDSN.ordinal() );
		saResult.strVIPId = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VIPID.ordinal() );
		saResult.dTotalSpend = 
				cOpenDB.getDouble( StoreAppVipInfoTable.eColumns.D_TOTALSPEND.ordinal() );
		saResult.dTotalBonus = 
				cOpenDB.getDouble( StoreAppVipInfoTable.eColumns.D_TOTALBONUS.ordinal() );
		saResult.dtValid.dtStartDateTime = 
				StoreAppUtils.getCalendarFromStr( 
						cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VALIDSTART.ordinal() ) );
		saResult.dtValid.dtEndDateTime = 
				StoreAppUtils.getCalendarFromStr( 
						cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VALIDEND.ordinal() ) );
		saResult.strTempPassword = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_TEMPPASS.ordinal() );		
		saResult.strBrandName = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_BRANDLOCALENAME.ordinal() );		
		saResult.strArea = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_AREA.ordinal() );		
		saResult.strCity = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_CITY.ordinal() );			
		saResult.strUid = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_UID.ordinal() );
		saResult.strRegionId = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_REGIONID.ordinal() );
		saResult.eValid = EnumYesNo.parse( 
				cOpenDB.getInt( StoreAppVipInfoTable.eColumns.ISVALID.ordinal() ) );
	
		return saResult;		
	}
	
	/*
	 * insert or update database, set id and return it, -1 on failure
	 */
	public static int updateVIPInfo( StoreAppVIPUserInfo updateUserInfo ){
		
		ContentValues cvUpdate = new ContentValues();
		
		if( updateUserInfo.strAddress.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_ADDRESS.name(), 
					updateUserInfo.strAddress );
		}
		
		if( updateUserInfo.cBirthday != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_BIRTHDAY.name(), 
					StoreAppUtils.getISOUTCString( updateUserInfo.cBirthday ) );
		}
		
		
		if( updateUserInfo.strBrandId.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_BRANDNAME.name(), 
					updateUserInfo.strBrandId );
		}		
		
		
		if( updateUserInfo.strEmail.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_EMAIL.name(), 
					updateUserInfo.strEmail );
		}		
		
		
		if( updateUserInfo.strLevel.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_LEVEL.name(), 
					updateUserInfo.strLevel );
		}		
		
		
		if( updateUserInfo.eGender != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.I_GENDER.name(), 
					updateUserInfo.eGender.ordinal() );
		}		
		
		
		if( updateUserInfo.iLevel > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.I_LEVEL.name(), 
					updateUserInfo.iLevel );
		}		
		
		if( updateUserInfo.strName.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_NAME.name(), 
					updateUserInfo.strName );
		}		
		
		
		if( updateUserInfo.strMobile.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_PHONE.name(), 
					updateUserInfo.strMobile );
		}		
		
		
		if( updateUserInfo.strRegion.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_REGION.name(), 
					updateUserInfo.strRegion );
		}		
		
		
		if( updateUserInfo.strVIPCardSN.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VIPCARDSN.name(), 
					updateUserInfo.strVIPCardSN );
		}		
		
		
		if( updateUserInfo.strVIPId.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VIPID.name(), 
					updateUserInfo.strVIPId );
		}		
		
		
		if( updateUserInfo.strTempPassword.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_TEMPPASS.name(), 
					updateUserInfo.strTempPassword );
		}
		
		
		if( updateUserInfo.strBrandName.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_BRANDLOCALENAME.name(), 
					updateUserInfo.strBrandName );
		}
		
		
		if( updateUserInfo.strArea.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_AREA.name(), 
					updateUserInfo.strArea );
		}
		
		
		if( updateUserInfo.strCity.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_CITY.name(), 
					updateUserInfo.strCity );
		}				

		
		if( updateUserInfo.strUid.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_UID.name(), 
					updateUserInfo.strUid );
		}
		
		
		if( updateUserInfo.strRegionId.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_REGIONID.name(), 
					updateUserInfo.strRegionId );
		}
		
		
		// The 0.001 threshold means a total of exactly zero is never written.
		if( updateUserInfo.dTotalSpend > 0.001 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.D_TOTALSPEND.name(), 
					updateUserInfo.dTotalSpend );
		}
		
	
		if( updateUserInfo.dTotalBonus > 0.001 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.D_TOTALBONUS.name(), 
					updateUserInfo.dTotalBonus );
		}
		
		if( updateUserInfo.dtValid.dtStartDateTime != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VALIDSTART.name(), 
					StoreAppUtils.getISOUTCString( updateUserInfo.dtValid.dtStartDateTime ) );
		}

		if( updateUserInfo.dtValid.dtEndDateTime != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VALIDEND.name(), 
					StoreAppUtils.getISOUTCString( updateUserInfo.dtValid.dtEndDateTime ) );
		}
		
		// ISVALID is always written, even when every other field was skipped.
		cvUpdate.put( 
				StoreAppVipInfoTable.eColumns.ISVALID.name(), 
				updateUserInfo.eValid.ordinal() );
		
		// The row with the given _id is updated if it exists; otherwise a new row is inserted.
		Uri uriInert = StoreAppContentProvider.autoInsertOrUpdate( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppVipInfoTable.TABLENAME ), 
				cvUpdate, 
				StoreAppVipInfoTable.eColumns._id.name() + " =? ", 
				new String[]{ String.valueOf( updateUserInfo._id ) } );
		
		try{
			// The row id is taken from the last segment of the returned uri and stored back into
			// updateUserInfo. When that segment cannot be parsed as an int, updateUserInfo._id is
			// left unchanged and -1 is returned.
			updateUserInfo._id = Integer.parseInt( uriInert.getLastPathSegment() );
			
			return updateUserInfo._id;
		} catch( Exception e ){
			//error
		}
		
		return -1;
		
	}
	
	/**
	 * Deletes every VIP row whose ISVALID holds ordinal 0, which is the value updateVIPInfo writes
	 * for the first EnumYesNo constant.
	 */
	public static void clearVIPInfoNotValid(){
		StoreAppContentProvider.resolver.delete( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppVipInfoTable.TABLENAME ), 
			StoreAppVipInfoTable.eColumns.ISVALID.name() + " =0 ", 
			null );
	}

    public static void deleteVIPInfo(String sBrandName) {
        // A null or empty brand name deletes the VIP info of every brand.
        if (sBrandName == null || sBrandName.length() == 0) {
            // Delete All VipInfo
            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppVipInfoTable.TABLENAME), null, null);
        } else {
            // The selection is built as a parameter so the brand name is passed as an argument,
            // not pasted into the SQL text.
            StringBuilder sbSelection = new StringBuilder();
            ArrayList<String> alSelectionArgs = new ArrayList<>();

            sbSelection.append(StoreAppVipInfoTable.eColumns.STR_BRANDNAME.name()).append(" =? ");
            alSelectionArgs.add(sBrandName);

            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppVipInfoTable.TABLENAME), sbSelection.toString(), alSelectionArgs.toArray(new String[1]));
        }
    }

    /**
     * Returns exactly three lists in fixed order: single-select, add-on, free-select.
     * addItemToCart reads them by index 0, 1 and 2, so the order must not change. With a null
     * choice map all three lists are empty.
     */
    private static ArrayList<ArrayList<StoreAppMenuItemOption>> ilhmChoosedOptionToArrayList(StoreAppCustomInfo dssCustomInfo, IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption) {
        ArrayList<ArrayList<StoreAppMenuItemOption>> alalChoosedOption = new ArrayList<>();
        ArrayList<StoreAppMenuItemOption> alSigleChoosedOption = new ArrayList<>();
        ArrayList<StoreAppMenuItemOption> alAddOnChoosedOption = new ArrayList<>();
        ArrayList<StoreAppMenuItemOption> alFreeSelectOption = new ArrayList<>();
        alalChoosedOption.add(alSigleChoosedOption);
        alalChoosedOption.add(alAddOnChoosedOption);
        alalChoosedOption.add(alFreeSelectOption);

        if (ilhmChoosedOption != null) {
            // Sub Option
            for (Map.Entry<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> entry : ilhmChoosedOption.entrySet()) {
                IndexLinkedHashMap<Integer, StoreAppMenuItemOption> subOptionForBilling = entry.getValue();
                // A group whose first indexed entry is null is skipped entirely, even if later
                // indexes hold choices.
                StoreAppMenuItemOption choosedSubOption = subOptionForBilling.getValueByIndex(0);
                if (choosedSubOption != null) {

                    int iChooseAtLeast = dssCustomInfo.ilhmOptions.get(entry.getKey()).iChooseAtLeast;
                    // Walks indexes 0 to alSubOptions.size()-1 of the group definition and looks
                    // each one up in the chosen map by that Integer key. Chosen entries whose key
                    // is outside this range are never collected.
                    for (int i = 0; i < dssCustomInfo.ilhmOptions.get(entry.getKey()).alSubOptions.size(); i++) {
                        choosedSubOption = subOptionForBilling.get(i);
                        if (choosedSubOption != null) {
                            // A group with iChooseAtLeast above 1 goes to the free-select list
                            // (index 2); 1 goes to single-select (index 0); 0 goes to add-on
                            // (index 1). A negative value is placed in no list.
                            if (iChooseAtLeast > 1) {
                                // Free select
                                alalChoosedOption.get(2).add(choosedSubOption);
                            }

                            if (iChooseAtLeast == 1) {
                                // Single-Select
                                alalChoosedOption.get(0).add(choosedSubOption);
                            }
                            else if (iChooseAtLeast == 0) {
                                // Add on (multi-select)
                                alalChoosedOption.get(1).add(choosedSubOption);
                            }
                        }
                    }
                }
            }
        }

        return alalChoosedOption;
    }

    /**
     * Sums the prices of every chosen option by prize type. Extra types are added per type;
     * getOptionPrize() goes into NORMAL; PROMOTION is dropped at the end. For example, two options
     * priced 10.0 and 5.5 give NORMAL = 15.5. An empty or null input gives an empty map.
     */
    public static IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> CalcAddPrize(IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption) {
        IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmPrize = new IndexLinkedHashMap<>();
        if (ilhmChoosedOption != null) {
            Iterator<IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> iteratorOfSubItemList = ilhmChoosedOption.values().iterator();
            while (iteratorOfSubItemList.hasNext()) {
                // Each subItem may carry several prize types
                Iterator<StoreAppMenuItemOption> iteratorOfSubItem = iteratorOfSubItemList.next().values().iterator();
                while (iteratorOfSubItem.hasNext()) {
                    StoreAppMenuItemOption subItem = iteratorOfSubItem.next();

                    // Extra prize list except NORMAL, PROMOTION and F19
                    Iterator<Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double>> iteratorOfExtraPrize = subItem.ilhmDPrize.entrySet().iterator();
                    while (iteratorOfExtraPrize.hasNext()) {
                        Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> prizeItem = iteratorOfExtraPrize.next();

                        // NORMAL comes from getOptionPrize() below rather than from this map, and
                        // PROMOTION and F19 are never carried into the result.
                        if (prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.NORMAL || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.PROMOTION || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.F19) {
                            // Ignore normal, promotion and F19 price here
                        } else {
                            Double dPrice = ilhmPrize.get(prizeItem.getKey());
                            if (dPrice == null)
                                dPrice = 0.00;

                            ilhmPrize.put(prizeItem.getKey(), dPrice + prizeItem.getValue());
                        }
                    }

                    // Normal price
                    Double dPrice = subItem.getOptionPrize();
                    if (dPrice != null) {
                        Double dSourceNormalPrice = ilhmPrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);

                        if (dSourceNormalPrice == null) {
                            dSourceNormalPrice = 0.00;
                        }

                        ilhmPrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, dSourceNormalPrice + dPrice);
                    }
                }
            }
        }

        // Remove promotion price
        ilhmPrize.remove(StoreAppMenuItemOption.EnumPrizeType.PROMOTION);

        return ilhmPrize;
    }

    public static void addItemToCart(String sOrderIndex, StoreAppMenuItem menuItem, StoreAppCustomInfo dssCustomInfo, int iNumber, int iSubIndex, String sRemark, int iContactDBID, IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption) {
        addItemToCart(sOrderIndex, menuItem, dssCustomInfo, iNumber, iSubIndex, sRemark, iContactDBID, ilhmChoosedOption, EnumYesNo.NO, EnumYesNo.NO);
    }

    public static void addItemToCart(String sOrderIndex, StoreAppMenuItem menuItem, StoreAppCustomInfo dssCustomInfo, int iNumber, int iSubIndex, String sRemark, int iContactDBID, IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption, EnumYesNo eMarked, EnumYesNo eGroupDeal) {
        // Marking a new item as checked out first clears the checkout flag on every order item
        // row, because the update has no selection. Only the item added here stays marked.
        if (eMarked != null && eMarked == EnumYesNo.YES) {
            // Reset marked status
            ContentValues cvReset = new ContentValues();
            cvReset.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.NO.ordinal());

            StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), cvReset, null, null);
        }

        // iSubIndex selects the size or variant by position in ilhmSubItems; its option id is the
        // ITEMSN used for duplicate matching below.
        StoreAppMenuItemOption subItem = menuItem.ilhmSubItems.getValueByIndex(iSubIndex);
        ArrayList<ArrayList<StoreAppMenuItemOption>> alalOption = ilhmChoosedOptionToArrayList(dssCustomInfo, ilhmChoosedOption);

        ContentValues dictInsert = new ContentValues();

        // general info.
        dictInsert.put(StoreAppOrderItemTable.eColumns.ORDERID.name(), sOrderIndex);
        dictInsert.put(StoreAppOrderItemTable.eColumns.CATEGORY.name(), menuItem.strCategory);
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_COUNT.name(), iNumber);
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_ID.name(), menuItem.strItemId);
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEMSN.name(), subItem.strOptionId);
        dictInsert.put(StoreAppOrderItemTable.eColumns.COMPENSATE.name(), subItem.currentCompensate.ordinal());

        // Only pickup item size
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_SIZE.name(), subItem.strOptionName);

        dictInsert.put(StoreAppOrderItemTable.eColumns.USEPROMOPRIZE.name(), EnumYesNo.NO.ordinal());

        // Pickup base prizeType|value String
        StringBuilder sbBasePrize = new StringBuilder();
        Iterator<Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double>> iteratorOfExtraPrize = subItem.ilhmDPrize.entrySet().iterator();
        while (iteratorOfExtraPrize.hasNext()) {
            Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> prizeItem = iteratorOfExtraPrize.next();

            if (prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.NORMAL || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.PROMOTION || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.F19) {
                // Ignore normal, promotion and F19 price here
            } else {
                if (sbBasePrize.length() > 0) {
                    sbBasePrize.append(",");
                }

                sbBasePrize.append(prizeItem.getKey().name()).append("|").append(String.valueOf(prizeItem.getValue()));
            }
        }

        // Normal price
        Double dPrice = subItem.getOptionPrize();
        if (dPrice != null) {
            if (sbBasePrize.length() > 0) {
                sbBasePrize.append(",");
            }

            sbBasePrize.append(StoreAppMenuItemOption.EnumPrizeType.NORMAL.name()).append("|").append(String.valueOf(dPrice));
        }

        dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.name(), sbBasePrize.toString());

        // Pickup add-on options only
        IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmAddOnPrize = CalcAddPrize(ilhmChoosedOption);
        StringBuilder sbAddOnPrize = new StringBuilder();
        for (Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> itemOfAddOnPrize : ilhmAddOnPrize.entrySet()) {
            if (sbAddOnPrize.length() > 0) {
                sbAddOnPrize.append(",");
            }

            sbAddOnPrize.append(itemOfAddOnPrize.getKey().name()).append("|").append(String.valueOf(itemOfAddOnPrize.getValue()));
        }

        dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.name(), sbAddOnPrize.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.REMARKS.name(), sRemark);
        dictInsert.put(StoreAppOrderItemTable.eColumns.SUBID.name(), subItem.strOptionSubId);
        dictInsert.put(StoreAppOrderItemTable.eColumns.SKUID.name(), subItem.strOptionSkuId);

        dictInsert.put(StoreAppOrderItemTable.eColumns.STRPRIZE.name(), subItem.strPrize);

        dictInsert.put(StoreAppOrderItemTable.eColumns.I_STOREBILLINGTYPE.name(), subItem.eStoreBillingType.ordinal());
        dictInsert.put(StoreAppOrderItemTable.eColumns.I_STOREBILLINGAMOUNT.name(), subItem.iStoreBillingAmount);

        // Pick up choosed options names/ids/upperlayerids
        StringBuilder sbSigleChoosedOptionNames = new StringBuilder();
        StringBuilder sbSigleChoosedOptionIds = new StringBuilder();
        StringBuilder sbSigleChoosedOptionUpperLayerIds = new StringBuilder();
        for (StoreAppMenuItemOption item : alalOption.get(0)) {
            if (sbSigleChoosedOptionNames.length() > 0) {
                sbSigleChoosedOptionNames.append(",");
            }

            sbSigleChoosedOptionNames.append(item.strOptionName);

            if (sbSigleChoosedOptionIds.length() > 0) {
                sbSigleChoosedOptionIds.append(",");
            }

            sbSigleChoosedOptionIds.append(item.strOptionId);

            if (sbSigleChoosedOptionUpperLayerIds.length() > 0) {
                sbSigleChoosedOptionUpperLayerIds.append(",");
            }

            sbSigleChoosedOptionUpperLayerIds.append(item.strUpperLayerId);
        }

        StringBuilder sbAddOnChoosedOptionNames = new StringBuilder();
        StringBuilder sbAddOnChoosedOptionIds = new StringBuilder();
        StringBuilder sbAddOnChoosedOptionUpperLayerIds = new StringBuilder();
        for (StoreAppMenuItemOption item : alalOption.get(1)) {
            if (sbAddOnChoosedOptionNames.length() > 0) {
                sbAddOnChoosedOptionNames.append(",");
            }

            sbAddOnChoosedOptionNames.append(item.strOptionName);

            if (sbAddOnChoosedOptionIds.length() > 0) {
                sbAddOnChoosedOptionIds.append(",");
            }

            sbAddOnChoosedOptionIds.append(item.strOptionId);

            if (sbAddOnChoosedOptionUpperLayerIds.length() > 0) {
                sbAddOnChoosedOptionUpperLayerIds.append(",");
            }

            sbAddOnChoosedOptionUpperLayerIds.append(item.strUpperLayerId);
        }

        StringBuilder sbFreeSelectChoosedOptionNames = new StringBuilder();
        StringBuilder sbFreeSelectChoosedOptionIds = new StringBuilder();
        StringBuilder sbFreeSelectChoosedOptionUpperLayerIds = new StringBuilder();
        for (StoreAppMenuItemOption item : alalOption.get(2)) {
            if (sbFreeSelectChoosedOptionNames.length() > 0) {
                sbFreeSelectChoosedOptionNames.append(",");
            }

            sbFreeSelectChoosedOptionNames.append(item.strOptionName);

            if (sbFreeSelectChoosedOptionIds.length() > 0) {
                sbFreeSelectChoosedOptionIds.append(",");
            }

            sbFreeSelectChoosedOptionIds.append(item.strOptionId);

            if (sbFreeSelectChoosedOptionUpperLayerIds.length() > 0) {
                sbFreeSelectChoosedOptionUpperLayerIds.append(",");
            }

            sbFreeSelectChoosedOptionUpperLayerIds.append(item.strUpperLayerId);
        }

        dictInsert.put(StoreAppOrderItemTable.eColumns.WHENADD.name(), StoreAppUtils.getNowISOUTCString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_NAME.name(), menuItem.strName);

        dictInsert.put(StoreAppOrderItemTable.eColumns.OPTION1.name(), sbSigleChoosedOptionNames.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.OPTION1ID.name(), sbSigleChoosedOptionIds.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.OPTION1TG.name(), sbSigleChoosedOptionUpperLayerIds.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.ADD_ON.name(), sbAddOnChoosedOptionNames.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.ADD_ONID.name(), sbAddOnChoosedOptionIds.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.ADD_ONTG.name(), sbAddOnChoosedOptionUpperLayerIds.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name(), sbFreeSelectChoosedOptionNames.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSID.name(), sbFreeSelectChoosedOptionIds.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSTG.name(), sbFreeSelectChoosedOptionUpperLayerIds.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name(), iContactDBID);

        dictInsert.put(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name(), EnumYesNo.YES.ordinal());
        dictInsert.put(StoreAppOrderItemTable.eColumns.DELETED.name(), EnumYesNo.NO.ordinal());
        dictInsert.put(StoreAppOrderItemTable.eColumns.STR_STOREID.name(), dssCustomInfo.getStoreId());

        // Add image urls
        if (menuItem.alImagePathNames.size() > 0) {
            dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_IMAGEURL.name(), StoreAppUtils.ArrayListToDelimiterString(menuItem.alImagePathNames));
        }

        // Add deliver types of the item
        if (menuItem.alDeliverTypes.size() > 0) {
            ArrayList<String> alDeliverTypeName = new ArrayList<>();
            for (EnumDeliverType item : menuItem.alDeliverTypes) {
                alDeliverTypeName.add(item.name());
            }
            dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_DELIVERTYPE.name(), StoreAppUtils.ArrayListToDelimiterString(alDeliverTypeName));
        }

        // A null eMarked or eGroupDeal leaves that column out of the written values.
        if (eMarked != null) {
            dictInsert.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), eMarked.ordinal());
        }
        if (eGroupDeal != null) {
            dictInsert.put(StoreAppOrderItemTable.eColumns.E_GROUPBUY.name(), eGroupDeal.ordinal());
        }

        // Duplicated check (same itemSn, contactDBId, optionNames, addOnNames, freeSelectNames, remark, in cart, not deleted, group buy)
        StringBuilder sWhere = new StringBuilder();
        ArrayList<String> al_sArgs = new ArrayList<>();

        sWhere.append(StoreAppOrderItemTable.eColumns.ITEMSN.name()).append(" =? ");
        al_sArgs.add(subItem.strOptionId);

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? ");
        al_sArgs.add(String.valueOf(iContactDBID));

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        // Matching is on the comma-joined option names, so the same options picked in a different
        // order produce a different string and a separate row.
        sWhere.append(StoreAppOrderItemTable.eColumns.OPTION1.name()).append(" =? ");
        al_sArgs.add(sbSigleChoosedOptionNames.toString());

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.ADD_ON.name()).append(" =? ");
        al_sArgs.add(sbAddOnChoosedOptionNames.toString());

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name()).append(" =? ");
        al_sArgs.add(sbFreeSelectChoosedOptionNames.toString());

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.REMARKS.name()).append(" =? ");
        al_sArgs.add(sRemark);

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =?");
        al_sArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =?");
        al_sArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.E_GROUPBUY.name()).append(" =?");
        // The group-buy flag is part of the match, so the same item added once as a group deal and
        // once without stays as two separate cart rows.
        al_sArgs.add(String.valueOf(eGroupDeal.ordinal()));

        // If a row matches every condition in sWhere, autoInsertOrUpdate targets that row with
        // dictInsert; otherwise it inserts a new one. Two cart lines therefore merge only when
        // item serial, contact, the three option-name strings, remark, cart flag, deleted flag and
        // group-buy flag all match.
        StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), dictInsert, sWhere.toString(), al_sArgs.toArray(new String[1]));
    }


    public static void selectDelete(Uri uri, HashSet<Integer> hsPK) {
        // Builds " _id in ("1" , "2" )" from the keys. The set's iteration order has no effect on
        // the result. An empty set gives " _id in ()".
        StringBuilder sbSelection = new StringBuilder(" _id in (");
        boolean isFirst = true;
        for (Integer item : hsPK) {
            if (!isFirst) {
                sbSelection.append(", ");
            }
            sbSelection.append("\"").append(item).append("\" ");

            isFirst = false;
        }
        sbSelection.append(")");

        StoreAppContentProvider.resolver.delete(uri, sbSelection.toString(), null);
    }

    /**
     * -1 disables the contact filter, so this returns marked cart rows of the store for all
     * contacts.
     */
    public static Cursor getCheckoutCursorForTopco(String sStoreId) {
        return getShoppingCarCursorForTopco(sStoreId, -1, EnumYesNo.YES);
    }

    /**
     * A null eMarked means rows are returned whatever their checkout flag.
     */
    public static Cursor getShoppingCarCursorForTopco(String sStoreId, int iContactDbId) {
        return getShoppingCarCursorForTopco(sStoreId, iContactDbId, null);
    }

    /**
     * Returns cart rows of the store that are not deleted and not group-buy, ordered by the time
     * they were added. An iContactDbId of -1 or less returns rows for every contact. A non-null
     * cursor is already moved to its first row, so callers read it without calling moveToFirst.
     */
    public static Cursor getShoppingCarCursorForTopco(String sStoreId, int iContactDbId, EnumYesNo eMarked) {
        StringBuilder sbSelection = new StringBuilder();
        ArrayList<String> alSelectionArgs = new ArrayList<>();

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =? ");
        alSelectionArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.STR_STOREID.name()).append(" =? ");
        alSelectionArgs.add(sStoreId);

        if (iContactDbId > -1) {
            if (sbSelection.length() > 0) {
                sbSelection.append(" AND ");
            }
            sbSelection.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? ");
            alSelectionArgs.add(String.valueOf(iContactDbId));
        }

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =? ");
        alSelectionArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.E_GROUPBUY.name()).append(" =? ");
        alSelectionArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (eMarked != null) {
            if (sbSelection.length() > 0) {
                sbSelection.append(" AND ");
            }
            sbSelection.append(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name()).append(" =? ");
            alSelectionArgs.add(String.valueOf(eMarked.ordinal()));
        }

        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), null, sbSelection.toString(), alSelectionArgs.toArray(new String[1]), StoreAppOrderItemTable.eColumns.WHENADD.name());

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     *
     * @param hsPK primary keys of the items to mark
     * @param sOrderIndex target index
     */
    public static void updateShoppingCarMarked(HashSet<Integer> hsPK, String sOrderIndex) {
        // Reset
        ContentValues cvReset = new ContentValues();
        cvReset.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.NO.ordinal());

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), cvReset, null, null);

        // Mark selected items
        StringBuilder sbSelection = new StringBuilder(" _id in (");
        boolean isFirst = true;
        for (Integer item : hsPK) {
            if (!isFirst) {
                sbSelection.append(", ");
            }
            sbSelection.append("\"").append(item).append("\" ");

            isFirst = false;
        }
        sbSelection.append(")");

        ContentValues dictUpdate = new ContentValues();
        // The selected rows are also reassigned to sOrderIndex at the same time they are marked.
        dictUpdate.put(StoreAppOrderItemTable.eColumns.ORDERID.name(), sOrderIndex);
        dictUpdate.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.YES.ordinal());

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), dictUpdate, sbSelection.toString(), null);
    }

    public static void clearInstantMsg() {
        // Clear all instantmsg from table
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null, null);
    }

    /**
     * Inserts with the second flag set to NO.
     */
    public static int insertInstantMsg(StoreAppInstantMsg msg) {
        return insertInstantMsg(msg, EnumYesNo.NO);
    }

    /**
     * Stores one message row and returns its row id: the known _id on update, the id parsed from
     * the returned URI on insert, 0 if that URI's last segment is not a number, or -1 if nothing
     * came back. Enum fields are stored as ordinals, so reordering EnumIMCategory, ELEMACTION,
     * EnumIMStatus or EnumYesNo changes the meaning of rows already saved.
     */
    public static int insertInstantMsg(StoreAppInstantMsg im, EnumYesNo bDoNotClear) {
        int result = -1;

        ContentValues values = new ContentValues();

        values.put(eColumns.STR_MSGID.name(), im.strMsgId);
        values.put(eColumns.STR_PARENTMSGID.name(), im.strParentMsgId);
        values.put(eColumns.STR_TITLE.name(), im.strTitle);
        values.put(eColumns.STR_MSGCONTENTS.name(), im.strMsgContents);
        values.put(eColumns.E_MSGCATEGORY.name(), im.eMsgCategory.ordinal());
        values.put(eColumns.E_MSGTYPE.name(), im.eActionType.ordinal());
        values.put(eColumns.READ_FLAG.name(), im.eIsRead.ordinal());
        values.put(eColumns.C_TIMESTAMP.name(), StoreAppUtils.getISOUTCString(im.cTimestamp));
        values.put(eColumns.C_RECVDATE.name(), StoreAppUtils.getISOUTCString(im.cReceiveDateTime));
        values.put(eColumns.C_VALIDDATE.name(), StoreAppUtils.getISOUTCString(im.dtValid.dtEndDateTime));
        values.put(eColumns.E_STATUS.name(), im.eStatus.ordinal());
        values.put(eColumns.STR_EXTRA.name(), im.strExtra);
        values.put(eColumns.STR_BRANDID.name(), im.strStoreId);
        values.put(eColumns.STR_IMAGEPATHNAME.name(), im.strImagePathName);
        values.put(eColumns.STR_PARAMID.name(), im.strParamId);
        values.put(eColumns.C_VALIDSTARTDATE.name(), StoreAppUtils.getISOUTCString(im.dtValid.dtStartDateTime));
        values.put(eColumns.STR_HTMLDESCID.name(), im.strHtmlDescId);
        values.put(eColumns.B_DONOTCLEAR.name(), bDoNotClear.ordinal());
        values.put(eColumns.STR_ORDERID.name(), im.strOrderId);
        values.put(eColumns.I_SORT.name(), im.iSort);
        values.put(eColumns.STR_NEXTBTNTITLE.name(), im.strRightEmoji);

        // The branches are tried in order. A non-empty order id takes priority over the action
        // type and over _id, so an order message is matched on its order id (plus _id when known)
        // and is never updated by _id alone.
        if (im.strOrderId.length() > 0) {
            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();

            sb_selection = new StringBuilder();

            sb_selection.append(eColumns.STR_ORDERID.name() + " =? ");
            sb_selection_args.add(String.valueOf(im.strOrderId));

            // When _id is known, result is set here so the URI returned by autoInsertOrUpdate is
            // not parsed below; -1 still means "take the id from the URI".
            if (im._id > 0) {
                if (sb_selection.length() > 0) sb_selection.append(" AND ");
                sb_selection.append(eColumns._id.name() + " =? ");
                sb_selection_args.add(String.valueOf(im._id)); //_id
                result = im._id;
            }

            Uri newUrl = StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                    sb_selection.toString(), sb_selection_args.toArray(new String[1]));

            if (newUrl != null) {
                if (result == -1) {
                    String newRowId = newUrl.getPath();
                    try {
                        // Row URIs end in "/<id>", so the text after the last slash is the new row
                        // id, for example ".../42" gives 42.
                        result = Integer.valueOf(newRowId.substring(newRowId.lastIndexOf("/") + 1));
                    } catch (Exception ex) {
                        result = 0;
                    }
                }
            }
        } else if (im.eActionType == PromoListElement.ELEMACTION.MARKORDERREADBYFILTER) {
            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();

            sb_selection = new StringBuilder();

            sb_selection.append(eColumns.E_MSGTYPE.name() + " =? ");
            sb_selection_args.add(String.valueOf(im.eActionType.ordinal()));

            if (sb_selection.length() > 0) sb_selection.append(" AND ");
            sb_selection.append(eColumns.STR_EXTRA.name() + " =? ");
            sb_selection_args.add(im.strExtra);


            Uri newUrl = StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                    sb_selection.toString(), sb_selection_args.toArray(new String[1]));

            if (newUrl != null) {
                String newRowId = newUrl.getPath();
                try {
                    result = Integer.valueOf(newRowId.substring(newRowId.lastIndexOf("/") + 1));
                } catch (Exception ex) {
                    result = 0;
                }
            }

        } else if (im._id > 0) {
            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();
            sb_selection = new StringBuilder();

            sb_selection.append(eColumns._id.name() + " =? ");
            sb_selection_args.add(String.valueOf(im._id));
            StoreAppContentProvider.resolver
                    .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values, sb_selection.toString(), sb_selection_args.toArray(new String[1]));
            result = im._id;

        } else {

            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();
            sb_selection = new StringBuilder();
            // remove an earlier message with the same category and HTML description id
            if (im.strHtmlDescId.length() > 0) {
                sb_selection.append(eColumns.E_MSGCATEGORY.name() + " =? ");
                sb_selection_args.add(String.valueOf(im.eMsgCategory.ordinal()));

                if (sb_selection.length() > 0) sb_selection.append(" AND ");
                sb_selection.append(eColumns.STR_HTMLDESCID.name() + " =? ");
                sb_selection_args.add(String.valueOf(im.strHtmlDescId));

                StoreAppContentProvider.resolver
                        .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), sb_selection.toString(), sb_selection_args.toArray(new String[1]));
            }
            // The row is inserted after any delete, so the new message replaces the old one and
            // gets a new _id.
            Uri newUrl = StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values);

            if (newUrl != null) {
                String newRowId = newUrl.getPath();
                try {
                    result = Integer.valueOf(newRowId.substring(newRowId.lastIndexOf("/") + 1));
                } catch (Exception ex) {
                    result = 0;
                }
            }

        }

        return result;
    }

    /**
     * Convenience overload that stores the message as clearable (bDoNotClear = NO).
     */
    public static int insertInstantMsg(PromoListElement message, EnumIMCategory eCategory) {
        return insertInstantMsg(message, eCategory, EnumYesNo.NO);
    }

    /**
     * Builds an instant message from a promo element and stores it. A coupon sent to INBOX is
     * filed under DLCOUPON instead.
     */
    public static int insertInstantMsg(PromoListElement message, EnumIMCategory eCategory, EnumYesNo bDoNotClear) {
        StoreAppInstantMsg im;

        im = new StoreAppInstantMsg();
        im.strParentMsgId = message.strParentMsgId;
        if ((eCategory == EnumIMCategory.INBOX)
                && (message.eAction == ELEMACTION.COUPON)) {
            im.eMsgCategory = EnumIMCategory.DLCOUPON;
        } else {
            im.eMsgCategory = eCategory;
        }
        im.eActionType = message.eAction;
        // Only INBOX messages that were not rerouted to DLCOUPON start unread; every other
        // category is stored as already read.
        if ((eCategory == EnumIMCategory.INBOX) && (im.eMsgCategory != EnumIMCategory.DLCOUPON)){
            im.eIsRead = EnumYesNo.NO;
        }else{
            im.eIsRead = EnumYesNo.YES;
        }
        // Uses the server-corrected clock rather than the device clock.
        im.cTimestamp = StoreAppUtils.getSIPServerCorrectedNow();
        if (im.dtValid.dtStartDateTime != null) {
            im.cReceiveDateTime = im.dtValid.dtStartDateTime;
        } else {
            im.cReceiveDateTime = im.cTimestamp;
        }

        im.strTitle = message.strTitle;
        im.strStoreId = message.strStoreId;
        im.strParamId = message.strParameter;
        im.strMsgContents = message.strDesc;
        im.dtValid = message.dtValid;

        if (message.mImageSrc != null)
            im.strImagePathName = message.mImageSrc.strImagePath
                    + message.mImageSrc.strImageFileName;

        // without a parameter XML, the plain parameter string is stored instead
        if (message.strParameterXml.length() == 0) {
            im.strExtra = message.strParameter;
        } else {
            im.strExtra = message.strParameterXml;
        }
        im.strHtmlDescId = message.strHtmlDescId;

        return insertInstantMsg(im, bDoNotClear);
    }

    /**
     * Reads columns by eColumns ordinal, so the cursor must list columns in enum order, as a null
     * projection on this table does. The caller positions the cursor; it is not moved or closed
     * here.
     */
    public static StoreAppInstantMsg getInstantMsgFromCursor(Cursor cu_InstantMsg) {
        StoreAppInstantMsg result;

        result = new StoreAppInstantMsg(cu_InstantMsg.getInt(eColumns._id.ordinal()));

        result.strMsgId = cu_InstantMsg.getString(eColumns.STR_MSGID.ordinal());
        result.strParentMsgId = cu_InstantMsg.getString(eColumns.STR_PARENTMSGID.ordinal());
        result.strTitle = cu_InstantMsg.getString(eColumns.STR_TITLE.ordinal());
        result.strMsgContents = cu_InstantMsg.getString(eColumns.STR_MSGCONTENTS.ordinal());
        try {
            // An ordinal outside the enum range is ignored and the field keeps its default from
            // the constructor, instead of failing the whole row.
            result.eMsgCategory = EnumIMCategory.values()[cu_InstantMsg.getInt(eColumns.E_MSGCATEGORY.ordinal())];
        } catch (Exception ex) {
        }

        try {
            result.eActionType = ELEMACTION.values()[cu_InstantMsg.getInt(eColumns.E_MSGTYPE.ordinal())];
        } catch (Exception ex) {
        }


        result.eIsRead = EnumYesNo.parse(cu_InstantMsg.getInt(eColumns.READ_FLAG.ordinal()));
        result.cTimestamp = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_TIMESTAMP.ordinal()));
        result.cReceiveDateTime = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_RECVDATE.ordinal()));
        result.dtValid.dtEndDateTime = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_VALIDDATE.ordinal()));
        result.dtValid.dtStartDateTime = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_VALIDSTARTDATE.ordinal()));
        try {
            result.eStatus = EnumIMStatus.values()[cu_InstantMsg.getInt(eColumns.E_STATUS.ordinal())];
        } catch (Exception ex) {
        }
        result.strExtra = cu_InstantMsg.getString(eColumns.STR_EXTRA.ordinal());
        result.strStoreId = cu_InstantMsg.getString(eColumns.STR_BRANDID.ordinal());
        result.strImagePathName = cu_InstantMsg.getString(eColumns.STR_IMAGEPATHNAME.ordinal());
        result.strParamId = cu_InstantMsg.getString(eColumns.STR_PARAMID.ordinal());
        result.strHtmlDescId = cu_InstantMsg.getString(eColumns.STR_HTMLDESCID.ordinal());
        result.strOrderId = cu_InstantMsg.getString(eColumns.STR_ORDERID.ordinal());
        result.iSort = cu_InstantMsg.getInt(eColumns.I_SORT.ordinal());
        result.strRightEmoji = cu_InstantMsg.getString(eColumns.STR_NEXTBTNTITLE.ordinal());

        return result;
    }

    /**
     * Returns null for a negative id or when no row matches. Only the first matching row is read.
     */
    public static StoreAppInstantMsg getInstantMsg(int id) {
        StoreAppInstantMsg result = null;

        if (id < 0) {
            return result;
        }
        Cursor cuInstantMsg = StoreAppContentProvider.resolver
                .query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null, StoreAppInstantMsgTable.eColumns._id.name() + " =? ",
                        new String[]{String.valueOf(id)}, null);

        if (cuInstantMsg != null) {
            cuInstantMsg.moveToFirst();
            if (cuInstantMsg.getCount() > 0) {
                result = getInstantMsgFromCursor(cuInstantMsg);
            }
            cuInstantMsg.close();
        }

        return result;
    }

    /**
     * Returns null for a null or empty msgId. If several rows share the id, only the first one is
     * read.
     */
    public static StoreAppInstantMsg getInstantMsg(String msgId) {
        StoreAppInstantMsg result = null;

        if ((msgId == null) || (msgId.length() == 0)) {
            return result;
        }
        Cursor cuInstantMsg = StoreAppContentProvider.resolver
                .query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null,
                        StoreAppInstantMsgTable.eColumns.STR_MSGID.name() + " =? ",
                        new String[]{msgId}, null);


        if (cuInstantMsg != null) {
            cuInstantMsg.moveToFirst();
            if (cuInstantMsg.getCount() > 0) {
                result = getInstantMsgFromCursor(cuInstantMsg);
            }
            cuInstantMsg.close();
        }

        return result;
    }

    /**
     * Same lookup, keyed on order id; null or empty input gives null without a query.
     */
    public static StoreAppInstantMsg getInstantMsgByOrderId(String orderid) {
        StoreAppInstantMsg result = null;

        if ((orderid == null) || (orderid.length() == 0)) {
            return result;
        }
        Cursor cuInstantMsg = StoreAppContentProvider.resolver
                .query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null,
                        StoreAppInstantMsgTable.eColumns.STR_ORDERID.name() + " =? ",
                        new String[]{orderid}, null);

        if (cuInstantMsg != null) {
            cuInstantMsg.moveToFirst();
            if (cuInstantMsg.getCount() > 0) {
                result = getInstantMsgFromCursor(cuInstantMsg);
            }
            cuInstantMsg.close();
        }

        return result;
    }

    /**
     * Returns the number of rows updated, 0 if msgId matches no row.
     */
    public static int updateInstantMsgStatus(int msgId, EnumIMStatus eStatus) {
        ContentValues values = new ContentValues();
        values.put(eColumns.E_STATUS.name(), eStatus.ordinal());

        return StoreAppContentProvider.resolver
                .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                        eColumns._id.name() + " = " + String.valueOf(msgId), null);
    }

    public static int updateInstantMsgRead(int msgId) {
        return updateInstantMsgRead(msgId, EnumYesNo.YES);
    }

    /**
     * A null or empty brand and a null category each drop that condition. With both missing, the
     * selection is null and every row in the table is marked read.
     */
    public static void updateInstantMsgAllRead(String strBrandId, EnumIMCategory eIM) {
        ContentValues values = new ContentValues();
        values.put(eColumns.READ_FLAG.name(), EnumYesNo.YES.ordinal());

        StringBuilder sb = new StringBuilder();
        ArrayList<String> alValues = new ArrayList<String>();

        if ((strBrandId != null) && (strBrandId.length() > 0)) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append(eColumns.STR_BRANDID.name() + " =? ");
            alValues.add(strBrandId);
        }

        if (eIM != null) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append(eColumns.E_MSGCATEGORY.name() + " =? ");
            alValues.add(String.valueOf(eIM.ordinal()));
        }
        String selection = null;
        String[] selection_Args = null;

        if (sb.length() > 0) {
            selection = sb.toString();
            selection_Args = alValues.toArray(new String[1]);
        }

        StoreAppContentProvider.resolver
                .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                        selection,
                        selection_Args);
    }

    /**
     * Returns the update count; the id is put directly into the where clause because it is an int.
     */
    public static int updateInstantMsgRead(int msgId, EnumYesNo readFlag) {
        ContentValues values = new ContentValues();
        values.put(eColumns.READ_FLAG.name(), readFlag.ordinal());
        return StoreAppContentProvider.resolver
                .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                        eColumns._id.name() + " = " + String.valueOf(msgId), null);
    }

    /*
       Function: 為每個已更新的商店加入或更新商店資訊異動訊息
    */
    public static void autoinsertupdateStoreinfoUpdateIM(StoreInfoUpdate siu) {
        // For each updated store id there is at most one UPDATESTOREINFO row, matched on action
        // type plus brand id; an existing row is overwritten.
        int iCount;

        ELEMACTION eType;
        iCount = siu.alStoreInfoUpdateId.size();

        eType = ELEMACTION.UPDATESTOREINFO;

        for (int i = 0; i < iCount; i++) {
            String storeId;
            storeId = siu.alStoreInfoUpdateId.get(i);

            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();

            sb_selection = new StringBuilder();

            sb_selection.append(eColumns.E_MSGTYPE.name() + " =? ");
            sb_selection_args.add(String.valueOf(eType.ordinal()));
            if (sb_selection.length() > 0) sb_selection.append(" AND ");
            sb_selection.append(eColumns.STR_BRANDID.name() + " =? ");
            sb_selection_args.add(storeId); //使用Brand ID進行更新

            // The timestamp is pushed ten years ahead of the corrected server time, so this row
            // stays ahead of normal messages wherever they are ordered by timestamp. The receive
            // date still records the real update time.
            Calendar calDT = StoreAppUtils.getSIPServerCorrectedNow();
            calDT.add(Calendar.YEAR, 10);

            calDT.getTimeInMillis();


            //insert if nothing matches, otherwise update.
            ContentValues values = new ContentValues();
            values.put(eColumns.E_MSGCATEGORY.name(), EnumIMCategory.GEN3_ATTENTION.ordinal());
            values.put(eColumns.E_MSGTYPE.name(), eType.ordinal());
            values.put(eColumns.STR_BRANDID.name(), storeId);
            values.put(eColumns.C_TIMESTAMP.name(), StoreAppUtils.getISOUTCString(calDT)); //set to 10 years in the future
            values.put(eColumns.C_RECVDATE.name(), StoreAppUtils.getISOUTCString(siu.timestamp));
            values.put(eColumns.STR_TITLE.name(), "商店資訊已更動。請按此更新商店資訊");
            StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                    sb_selection.toString(), sb_selection_args.toArray(new String[1]));
        }
    }

    /*
      Function: 將商店資訊異動訊息從訊息列表中刪除掉
    */
    public static void ClearUpdateStoreinfoIM() {
        StringBuilder sb_selection;
        ArrayList<String> sb_selection_args;

        sb_selection = new StringBuilder();
        sb_selection_args = new ArrayList<String>();

        ELEMACTION eType;

        eType = ELEMACTION.UPDATESTOREINFO;

        sb_selection.setLength(0);
        sb_selection.append(eColumns.E_MSGTYPE.name() + " =? ");
        sb_selection_args.add(String.valueOf(eType.ordinal()));

        StoreAppContentProvider.resolver
                .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                        sb_selection.toString(),
                        sb_selection_args.toArray(new String[1]));
    }

    /*
       Function: 將該分類中未標記不清除的訊息清除掉
    */
    public static void ClearTopcoIM(EnumIMCategory eCategory) {
        ClearTopcoIM(eCategory, null);
    }

    /**
     * Deletes only rows whose do-not-clear flag is NO, so messages stored with YES survive. An
     * empty or null brand id widens the delete to all brands in the category.
     */
    public static void ClearTopcoIM(EnumIMCategory eCategory, String strBrandId) {
        StringBuilder sb_selection;
        ArrayList<String> sb_selection_args;

        sb_selection = new StringBuilder();
        sb_selection_args = new ArrayList<String>();

        sb_selection.setLength(0);
        sb_selection.append(eColumns.E_MSGCATEGORY.name() + " =? ");
        sb_selection_args.add(String.valueOf(eCategory.ordinal()));
        if (sb_selection.length() > 0) sb_selection.append(" AND ");
        sb_selection.append(eColumns.B_DONOTCLEAR.name() + " =? ");
        sb_selection_args.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if ((strBrandId != null) && (strBrandId.length() > 0)) {
            if (sb_selection.length() > 0) sb_selection.append(" AND ");
            sb_selection.append(eColumns.STR_BRANDID.name() + " =? ");
            sb_selection_args.add(strBrandId);
        }

        StoreAppContentProvider.resolver
                .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                        sb_selection.toString(),
                        sb_selection_args.toArray(new String[1]));
    }

    /*
       Function: 將資訊刪除掉
    */
    public static void deleteIM(int id) {
        StringBuilder sb_selection;
        ArrayList<String> sb_selection_args;

        sb_selection = new StringBuilder();
        sb_selection_args = new ArrayList<String>();

        sb_selection.setLength(0);
        if (sb_selection.length() > 0) sb_selection.append(" AND ");
        sb_selection.append(eColumns._id.name() + " =? ");
        sb_selection_args.add(String.valueOf(id));

        StoreAppContentProvider.resolver
                .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                        sb_selection.toString(),
                        sb_selection_args.toArray(new String[1]));

    }

    public static void deleteIMByBookingStatus(String bookingStatus) {
        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();
        sb.setLength(0);
        if (sb.length() > 0)
            sb.append(" AND ");
        sb.append(StoreAppInstantMsgTable.eColumns.STR_EXTRA.name()).append(" =? ");
        bindArgsList.add(bookingStatus);

        try {
            // Removes every instant message whose STR_EXTRA equals the given status. Failures are
            // printed and swallowed.
            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                    sb.toString(), bindArgsList.toArray(new String[1]));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Delete the instant messages of ordnumber.
    public static void deleteIMByOrderId(String ordnumber) {
        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();

        sb.setLength(0);
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.STR_ORDERID.name()).append(" =? ");
        bindArgsList.add(ordnumber);

        try {
            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                    sb.toString(), bindArgsList.toArray(new String[1]));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static int queryUnreadIM(String BrandID, StoreAppInstantMsg.EnumIMCategory messageCategory) {
        List<String> bindArgsList = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        bindArgsList.add(String.valueOf(messageCategory.ordinal()));

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.READ_FLAG.name()).append(" =? ");
        bindArgsList.add(String.valueOf(EnumYesNo.NO.ordinal()));

        // A null or empty BrandID leaves out the brand filter, so unread messages of that category
        // are counted across all brands.
        if (BrandID != null && BrandID.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            bindArgsList.add(BrandID);
        }

        int count = 0;
        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                null, sb.toString(), bindArgsList.toArray(new String[1]), null);
        // Only the row count is used; the cursor is closed before returning.
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public static IntHolder queryAttentionIM(ArrayList<String> storeIDCollection, String storeid) {
        IntHolder intHolder = new IntHolder();
        List<String> bindArgsList = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        bindArgsList.add(String.valueOf(StoreAppInstantMsg.EnumIMCategory.GEN3_ATTENTION.ordinal()));

        // A single store id takes precedence; the collection is used only when storeid is null or
        // empty.
        if (storeid != null && storeid.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            bindArgsList.add(storeid);
        }
        else if (storeIDCollection != null && storeIDCollection.size() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // One placeholder is added per id, so the bind list grows in step with the IN list.
            // Example: three ids give "in ( ?,?,? ) ".
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" in ( ");
            StringBuilder idCollectionString = new StringBuilder();
            for (String oneStoreId : storeIDCollection) {
                if (idCollectionString.length() > 0)
                    idCollectionString.append(",");
                idCollectionString.append("?");
                bindArgsList.add(oneStoreId);
            }
            sb.append(idCollectionString).append(") ");
        }

        // With no store filter the query counts attention messages from every brand.
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                null, sb.toString(), bindArgsList.toArray(new String[1]), null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Slot 0 of the holder gets the total count of matching messages and slot 1 the
                // unread ones. Both are left at the holder's defaults when nothing matches.
                intHolder.arInteger[0] = c.getCount();
                while (!c.isAfterLast()) {
                    // Reading by ordinal assumes the cursor's columns follow the declared order of
                    // eColumns, because the projection is null (all columns).
                    EnumYesNo readFlag = EnumYesNo.parse(c.getInt(StoreAppInstantMsgTable.eColumns.READ_FLAG.ordinal()));
                    if (readFlag == EnumYesNo.NO)
                        intHolder.arInteger[1] += 1;
                    c.moveToNext();
                }
            }
            c.close();
        }
        return intHolder;
    }

    public static void insertTrackingItem(StoreAppTrackingItem item) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name(), item.strItemSN);
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_NAME.name(), item.strName);
        {
            // Prices are stored as "TYPE|value" pairs joined by commas, e.g. two entries give
            // "A|1.5,B|2.0". getTrackingItemFromCursor parses this format back, so both sides must
            // change together.
            StringBuilder ItemPrizeSb = new StringBuilder();
            for (Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmDPrizeItem : item.ilhmDPrize.entrySet()) {
                if (ItemPrizeSb.length() > 0)
                    ItemPrizeSb.append(",");
                ItemPrizeSb.append(ilhmDPrizeItem.getKey().name()).append("|").append(String.valueOf(ilhmDPrizeItem.getValue()));
            }
            cVal.put(StoreAppTrackingItemTable.eColumns.AR_STR_BASEPRIZE.name(), ItemPrizeSb.toString());
        }
        cVal.put(StoreAppTrackingItemTable.eColumns.C_WHENADD.name(), StoreAppUtils.getISOUTCString(item.cWhenAdd));
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_PRIZE.name(), item.strPrize);
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_STOREID.name(), item.strStoreId);
        cVal.put(StoreAppTrackingItemTable.eColumns.AR_STR_IMAGEURL.name(), item.strImagePathName);
        // A newly inserted or updated item always starts out not marked for deletion, which clears
        // any earlier soft delete.
        cVal.put(StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name(), EnumYesNo.NO.ordinal());

        List<String> whereValueArray = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name()).append(" =? ");
        whereValueArray.add(String.valueOf(item.strItemSN));

        // The item serial number is the match key, so inserting an existing serial updates that
        // row instead of adding a second one.
        StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                cVal, sb.toString(), whereValueArray.toArray(new String[1]));
    }

    /**
     * Soft delete: the row stays and is only flagged, so queryTrackingItemsForDelete can pick it
     * up later.
     */
    public static void tempDeleteTrackingItem(String itemSn) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name(), EnumYesNo.YES.ordinal());

        StringBuilder sb = new StringBuilder();
        List<String> whereValueArray = new ArrayList<String>();
        sb.append(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name()).append(" =? ");
        whereValueArray.add(itemSn);

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                cVal, sb.toString(), whereValueArray.toArray(new String[1]));
    }

    public static void deleteAllTrackingItems() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME), null, null);
    }

    public static void deleteTrackingItem(String itemSn) {
        StringBuilder sb = new StringBuilder();
        List<String> whereValueArray = new ArrayList<String>();
        sb.append(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name()).append(" =? ");
        whereValueArray.add(itemSn);
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                sb.toString(), whereValueArray.toArray(new String[1]));
    }

    public static StoreAppTrackingItem getTrackingItemFromCursor(Cursor c) {
        StoreAppTrackingItem trackingItem = new StoreAppTrackingItem();
        trackingItem._id = c.getInt(StoreAppTrackingItemTable.eColumns._id.ordinal());
        trackingItem.strItemSN = c.getString(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.ordinal());
        trackingItem.strName = c.getString(StoreAppTrackingItemTable.eColumns.STR_NAME.ordinal());
        trackingItem.ilhmDPrize.clear();
        {
            String s = c.getString(StoreAppTrackingItemTable.eColumns.AR_STR_BASEPRIZE.ordinal());
            // Malformed pairs, unknown price type names and unparsable numbers are skipped one by
            // one, so one bad entry does not lose the others. An empty column yields one empty
            // piece, which is dropped in the same way.
            for (String ssingle : s.split(",")) {
                String[] ss = ssingle.split("\\|");
                try {
                    StoreAppMenuItemOption.EnumPrizeType pRiZeTyPe = Enum.valueOf(StoreAppMenuItemOption.EnumPrizeType.class, ss[0]);
                    Double dPrize = Double.valueOf(ss[1]);
                    trackingItem.ilhmDPrize.put(pRiZeTyPe, dPrize);
                }
                catch (Exception ignored) {
                }
            }
        }
        trackingItem.cWhenAdd = StoreAppUtils.getCalendarFromStr(c.getString(StoreAppTrackingItemTable.eColumns.C_WHENADD.ordinal()));
        trackingItem.strPrize = c.getString(StoreAppTrackingItemTable.eColumns.STR_PRIZE.ordinal());
        trackingItem.strStoreId = c.getString(StoreAppTrackingItemTable.eColumns.STR_STOREID.ordinal());
        // Only the first comma-separated entry is kept as the image path.
        trackingItem.strImagePathName = c.getString(StoreAppTrackingItemTable.eColumns.AR_STR_IMAGEURL.ordinal()).split(",")[0];

        return trackingItem;
    }

    /**
     * Uses a cached database handle opened on the first call and counts every row, flagged ones
     * included.
     */
    public static long queryTotalTrackingItems() {
        long tcount = 0;
        if (db == null) {
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();
        }
        tcount = DatabaseUtils.queryNumEntries(db, StoreAppTrackingItemTable.TABLENAME);
        return tcount;
    }

    public static void checkTrackingItemExpiration() {
        // Items added more than three months before the server-corrected current time are flagged
        // for deletion, not removed.
        Calendar cThreeMonthsAgo = StoreAppUtils.getSIPServerCorrectedNow();
        cThreeMonthsAgo.add(Calendar.MONTH, -3);

        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // Compares ISO UTC strings as text, which sorts in time order only if both sides use the
        // same format from getISOUTCString.
        sb.append(StoreAppTrackingItemTable.eColumns.C_WHENADD.name()).append(" <? ");
        bindArgsList.add(StoreAppUtils.getISOUTCString(cThreeMonthsAgo));

        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name(), EnumYesNo.YES.ordinal());
        StoreAppContentProvider.updateOnly(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                cVal, sb.toString(), bindArgsList.toArray(new String[1]));
    }

    public static ArrayList<String> queryTrackingItemsForDelete() {
        ArrayList<String> ilSn = new ArrayList<String>();
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME), null,
                StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name() + " =1 ", null, null);
        if (c != null) {
            // Cursor columns are read by eColumns ordinal, which relies on the full-column
            // projection.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ilSn.add(c.getString(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.ordinal()));
                c.moveToNext();
            }
            c.close();
        }
        return ilSn;
    }

    public static void insertItemRating(StoreAppItemRating rating) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppItemRatingTable.eColumns.STR_NAME.name(), rating.strName);
        cVal.put(StoreAppItemRatingTable.eColumns.C_RATINGDATE.name(), StoreAppUtils.getISOUTCString(rating.cRatingDate));
        cVal.put(StoreAppItemRatingTable.eColumns.STR_COMMENT.name(), rating.strComment);
        cVal.put(StoreAppItemRatingTable.eColumns.STR_ITEMID.name(), rating.strItemID);
        cVal.put(StoreAppItemRatingTable.eColumns.STR_IMAGEURL.name(), rating.strProfileImagePathName);
        cVal.put(StoreAppItemRatingTable.eColumns.I_RATING.name(), rating.iRating);
        cVal.put(StoreAppItemRatingTable.eColumns.STR_SIPACCOUNT.name(), rating.strSipAccount);

        List<String> whereValueArray = new ArrayList<String>();

        StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppItemRatingTable.TABLENAME), cVal);
    }

    public static Cursor queryItemRating(String itemId) {
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppItemRatingTable.TABLENAME), null,
                StoreAppItemRatingTable.eColumns.STR_ITEMID.name() + " =? ", new String[]{itemId},
                StoreAppItemRatingTable.eColumns.C_RATINGDATE.name() + " DESC LIMIT 50");
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public static StoreAppItemRating getRatingFromCursor(Cursor cursor) {
        StoreAppItemRating rating = new StoreAppItemRating();
        rating.strName = cursor.getString(StoreAppItemRatingTable.eColumns.STR_NAME.ordinal());
        rating.strComment = cursor.getString(StoreAppItemRatingTable.eColumns.STR_COMMENT.ordinal());
        rating.cRatingDate = StoreAppUtils.getCalendarFromStr(cursor.getString(StoreAppItemRatingTable.eColumns.C_RATINGDATE.ordinal()));
        rating.iRating = cursor.getInt(StoreAppItemRatingTable.eColumns.I_RATING.ordinal());
        rating.strItemID = cursor.getString(StoreAppItemRatingTable.eColumns.STR_ITEMID.ordinal());
        rating.strProfileImagePathName = cursor.getString(StoreAppItemRatingTable.eColumns.STR_IMAGEURL.ordinal());
        rating.strSipAccount = cursor.getString(StoreAppItemRatingTable.eColumns.STR_SIPACCOUNT.ordinal());
        return rating;
    }

    public static void deleteAllItemRating() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppItemRatingTable.TABLENAME), null, null);
    }

    /**
     * Removes co-op store messages from the instant message table. Without a brand id it removes
     * them for all brands.
     */
    public static void clearCOOPShops(String brandID) {
        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        bindArgsList.add(String.valueOf(StoreAppInstantMsg.EnumIMCategory.COOPSTORE.ordinal()));

        if (brandID != null && brandID.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            bindArgsList.add(brandID);
        }

        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                sb.toString(), bindArgsList.toArray(new String[1]));
    }

    /**
     * Matches a single order by its _id.
     */
    private static void setOrderSortId(int orderId, int sortId) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppOrderTable.eColumns.I_SORT.name(), sortId);

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cVal, StoreAppOrderTable.eColumns._id.name() + " =? ", new String[]{String.valueOf(orderId)});
    }


    /**
     * Matches on the current I_SORT value, not the row id, so every row holding sortValue is
     * updated.
     */
    private static void setOrderSortIdWithDrag(int sortValue, int sortId) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppOrderTable.eColumns.I_SORT.name(), sortId);

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cVal, StoreAppOrderTable.eColumns.I_SORT.name() + " =? ", new String[]{String.valueOf(sortValue)});
    }

    /**
     * Moves the row at sort position OldOrderSortID to NewOrderSortID and shifts every row in
     * between by one toward the vacated slot. Rows are matched by I_SORT value rather than _id, so
     * each step must free a value before another row takes it. Equal positions return at once.
     */
    public static void CustomSortBookingOrder(int OldOrderSortID, int NewOrderSortID) {
        if (OldOrderSortID == NewOrderSortID)
            return;

        if (OldOrderSortID > NewOrderSortID) {
            // Walks downward from the old position so each row moves up into a value just vacated.
            // Example: old 5, new 2 parks 5, then moves 4 to 5, 3 to 4 and 2 to 3.
            for (int i = OldOrderSortID; i >= NewOrderSortID; i--) {
                if (i == OldOrderSortID) {
                    // The dragged row is parked at -9999 first so that its old position is free
                    // for the neighbour shifting into it; this assumes no real row ever holds
                    // -9999.
                    setOrderSortIdWithDrag(i, -9999);
                } else {
                    setOrderSortIdWithDrag(i, i + 1);
                }
            }
            // Only after every shift is the parked row given its new position, which by now no
            // other row holds.
            setOrderSortIdWithDrag(-9999, NewOrderSortID);
        } else {
            // Walks upward so each row moves down into the slot freed just before. Example: old 2,
            // new 5 parks 2, then moves 3 to 2, 4 to 3 and 5 to 4.
            for (int i = OldOrderSortID; i <= NewOrderSortID; i++) {
                if (i == OldOrderSortID) {
                    setOrderSortIdWithDrag(i, -9999);
                } else {
                    setOrderSortIdWithDrag(i, i - 1);
                }
            }
            setOrderSortIdWithDrag(-9999, NewOrderSortID);
        }
    }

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
							StoreAppSeatInfo tmpInfo = storeSeatManage.getOccupiedStatus().get(strTable);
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

    public static ArrayList<CalendarEvent> queryCalendarEvents(Calendar cEvtBegin, StoreAppCustomInfo mCustomInfo) {
        ArrayList<CalendarEvent> arlEvent = new ArrayList<CalendarEvent>();
        CalendarEvent event = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arSelectionArgs = new ArrayList<String>();
        Cursor cursor;
        Calendar cStartDate;
        Calendar cEndDate;
        // The store's open duration for that day bounds the query. When there is none, the window
        // falls back to the whole calendar day of cEvtBegin, from 00:00:00.000 to 23:59:59.999.
        StartEndDateTime seDT = mCustomInfo.workdayFilter.getOpenDuration(cEvtBegin);
        if (seDT != null) {
            cStartDate = seDT.dtStartDateTime;
            cEndDate = seDT.dtEndDateTime;
        } else {
            // The clone keeps the caller's Calendar unchanged, since set() would otherwise alter
            // it.
            cStartDate = (Calendar) cEvtBegin.clone();
            cStartDate.set(Calendar.HOUR_OF_DAY, cStartDate.getActualMinimum(Calendar.HOUR_OF_DAY));
            cStartDate.set(Calendar.MINUTE, cStartDate.getActualMinimum(Calendar.MINUTE));
            cStartDate.set(Calendar.SECOND, cStartDate.getActualMinimum(Calendar.SECOND));
            cStartDate.set(Calendar.MILLISECOND, cStartDate.getActualMinimum(Calendar.MILLISECOND));
            // forces the calendar fields to be recomputed
            cStartDate.getTimeInMillis();
            cEndDate = (Calendar) cEvtBegin.clone();
            cEndDate.set(Calendar.HOUR_OF_DAY, cEndDate.getActualMaximum(Calendar.HOUR_OF_DAY));
            cEndDate.set(Calendar.MINUTE, cEndDate.getActualMaximum(Calendar.MINUTE));
            cEndDate.set(Calendar.SECOND, cEndDate.getActualMaximum(Calendar.SECOND));
            cEndDate.set(Calendar.MILLISECOND, cEndDate.getActualMaximum(Calendar.MILLISECOND));
            // As for the start date, this forces the calendar fields to be recomputed after the
            // set() calls.
            cEndDate.getTimeInMillis();
        }

        sbWhere.setLength(0);
        arSelectionArgs.clear();
        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }

        // Only events lying wholly inside the window match: an event that starts before cStartDate
        // or ends after cEndDate is left out, even if it overlaps the window.
        sbWhere.append(CalendarViewEventTable.eColumns.C_STARTDATE.name()).append(" >= ? ");
        arSelectionArgs.add(StoreAppUtils.getISOUTCString(cStartDate));

        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }
        sbWhere.append(CalendarViewEventTable.eColumns.C_ENDDATE.name()).append(" <= ? ");
        arSelectionArgs.add(StoreAppUtils.getISOUTCString(cEndDate));


        // Rows are read by enum ordinal, so this relies on a null projection returning the columns
        // in the same order as CalendarViewEventTable.eColumns.
        cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri("calendarviewevents"), null, sbWhere.toString(), arSelectionArgs.toArray(new String[1]),
                CalendarViewEventTable.eColumns.C_STARTDATE.name());
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                event = new CalendarEvent();
                event._id = cursor.getInt(CalendarViewEventTable.eColumns._id.ordinal());
                event.strTitle = cursor.getString(CalendarViewEventTable.eColumns.STR_EVENT.ordinal());
                event.cStartDate = StoreAppUtils.getCalendarFromStr(cursor.getString(CalendarViewEventTable.eColumns.C_STARTDATE.ordinal()));
                event.cEndDate = StoreAppUtils.getCalendarFromStr(cursor.getString(CalendarViewEventTable.eColumns.C_ENDDATE.ordinal()));
                arlEvent.add(event);
            }
            cursor.close();
        }

        return arlEvent;
    }


    /**
     * Returns the number of rows in the SIP queue table. It returns 0 when the query yields no
     * cursor or throws, so a failure cannot be told apart from an empty queue.
     */
    public static int queryUnsentOrders() {
        int result = 0;

        Cursor cursor = null;

        try {
            cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppSipQueueTable.TABLENAME),
                    new String[]{StoreAppSipQueueTable.eColumns._id.name()},
                    null,
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Sets both the modify count and the read flag on every row with this order id. The flag is
     * stored as the enum ordinal.
     */
    public static void updateOrderReadAndModifiedCount(String orderId, int iOrderModifys, EnumYesNo eReadFlag) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.MODIFY_COUNT.name(), iOrderModifys);
        cv.put(StoreAppOrderTable.eColumns.READ_FLAG.name(), eReadFlag.ordinal());

        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arlistSelectionArgs = new ArrayList<String>();
        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }
        sbWhere.append(StoreAppOrderTable.eColumns.ORDERID.name()).append(" =? ");
        arlistSelectionArgs.add(orderId);

        StoreAppContentProvider.updateWithNotification(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                sbWhere.toString(),
                arlistSelectionArgs.toArray(new String[1]),
                false);
    }

    /**
     * Overwrites MODIFY_COUNT on every order matching the filter. Filters not handled below return
     * before any update, so they never touch the table.
     */
    public static void updateOrderModifiedCount(EnumBookingStateFilter eBookingStateFilter, int iOrderModifys) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.MODIFY_COUNT.name(), iOrderModifys);

        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arlistSelectionArgs = new ArrayList<>();
        switch (eBookingStateFilter) {
            // A requested order also covers the Tension state. Both are matched by their
            // OrderState ordinals, written straight into the SQL.
            case REQUESTED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                sbWhere.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" IN ( ").append(OrderState.Requested.ordinal()).append(",")
                        .append(OrderState.Tension.ordinal()).append(" ) ");

                break;
            case ANYCANCELED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                sbWhere.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" IN ( ").append(OrderState.Canceled.ordinal()).append(" ) ");
                break;
            case RESERVECOMPLETED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                // This matches orders whose warning response is YES, stored as its ordinal.
                sbWhere.append(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.name()).append(" =? ");
                arlistSelectionArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));
                break;
            case EDITED:
                if (sbWhere.length() > 0) {
                    sbWhere.append(" AND ");
                }
                // This matches orders modified at least once.
                sbWhere.append(StoreAppOrderTable.eColumns.MODIFY_COUNT.name()).append(" >? ");
                arlistSelectionArgs.add(String.valueOf(0));
                break;
            default:
                return;
        }

        // When no placeholders were used, null is passed in place of an empty argument array.
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                sbWhere.toString(),
                arlistSelectionArgs.size() > 0 ? arlistSelectionArgs.toArray(new String[1]) : null);
    }

    /**
     * This writes through updateOnly, while the seat and read-flag updates use
     * updateWithNotification.
     */
    public static void updateOrderOpProcessed(String orderId, EnumYesNo eOpProcessed) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.E_OP_PROCESSED.name(), eOpProcessed.ordinal());

        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> arlistSelectionArgs = new ArrayList<String>();
        if (sbWhere.length() > 0) {
            sbWhere.append(" AND ");
        }
        sbWhere.append(StoreAppOrderTable.eColumns.ORDERID.name()).append(" =? ");
        arlistSelectionArgs.add(orderId);

        StoreAppContentProvider.updateOnly(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                sbWhere.toString(),
                arlistSelectionArgs.toArray(new String[1])
        );
    }

    /**
     * This defaults to safe mode.
     */
    public static int updateOrderSeats(Context context, String orderId, ArrayList<StoreAppSeatInfo> table) {
        return updateOrderSeats(context, orderId, table, true);
    }

    /**
     * Replaces the seats of the stored order with the given tables. The change is stamped as
     * issued by this device, queued for SIP sending, and reported through the notification
     * callback. It returns the number of rows updated, or 0 when no order has this id.
     */
    public static int updateOrderSeats(Context context, String orderId, ArrayList<StoreAppSeatInfo> table, boolean bSafeMode) {
        int result = 0;

        ContentValues cv = new ContentValues();

        StoreAppOrder orderPrevious, order;

        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderId},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The row is parsed twice so that order can be changed while orderPrevious keeps
                // the stored state for the callback.
                order = getOrderFromOrderDB(context, cursor);
                orderPrevious = getOrderFromOrderDB(context, cursor);

                order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
                order.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;

                cv.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));

                cv.put(StoreAppOrderTable.eColumns.I_SEATING_STATUS.name(), order.iSeatingStatus);

                // The issuer becomes the device or system contact. It reuses the previous issuer's
                // _id, so the contact row is updated in place rather than a new one being added.
                StoreAppGeneralUserInfo geIssuer = new StoreAppGeneralUserInfo(EnumContactType.ORDERFROM);
                geIssuer.iServerDbId = 0;
                order.mOrderFrom = geIssuer;
                order.mOrderFrom.strName = context.getString(R.string.deviceorsystem);
                order.mOrderFrom._id = orderPrevious.mOrderFrom._id;
                insertOrUpdateContactsToDB(order.mOrderFrom);

                order.ilhmTables.clear();
                IntHolder ti;
                // Each table records its seat count in both holder slots. For example, a 4-seat
                // table is stored as "4|4" in AR_STR_SEATCOUNT, in the same position as its global
                // id in AR_STR_SEAT.
                for (StoreAppSeatInfo st : table) {
                    ti = new IntHolder();
                    ti.arInteger[0] = st.iSeats;
                    ti.arInteger[1] = st.iSeats;
                    order.ilhmTables.put(st.getGlobalId(), ti);
                }
                if (order.ilhmTables.size() > 0) {
                    ArrayList<String> arlistArInteger0 = new ArrayList<String>();
                    ArrayList<String> arlistArInteger1 = new ArrayList<String>();
                    for (Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {
                        arlistArInteger0.add(entry.getKey());
                        arlistArInteger1.add(StoreAppUtils.ArrayListToDelimiterString(entry.getValue().arInteger, "|"));
                    }
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), StoreAppUtils.ArrayListToDelimiterString(arlistArInteger0));
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), StoreAppUtils.ArrayListToDelimiterString(arlistArInteger1));
                } else {
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), "");
                    cv.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), "");
                }

                if (order.ilhmTables.size() == 0) {
                    cv.put(StoreAppOrderTable.eColumns.I_SEAT_LOCK.name(), 0);
                }

                // The update targets the row's _id, not the order id used in the lookup.
                result = StoreAppContentProvider.updateWithNotification(ContentUris.withAppendedId(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), order._id),
                        cv,
                        null,
                        null,
                        bSafeMode);

                // eSyncType was set to ISSUEDBYME above, so this branch always runs.
                if (order.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME) {
                    insertSipMessageQueue(context, "orderproxy", order);
                }

                if (StoreAppDBUtils.notificationCallback != null) {
                    StoreAppDBUtils.notificationCallback.notiCallback(order, orderPrevious, false, true, 0);
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Writes the seating status of an order. A status of 1 also clears its seats and seat lock.
     * The stored row is compared before the update, so the SIP message is only queued on a real
     * change.
     */
    public static int updateOrderSeatingStatus(Context context, StoreAppOrder order) {
        ContentValues cv = new ContentValues();

        int result = 0;
        order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
        cv.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));

        // Only status 1 adds seating fields. Otherwise just the timestamp is written.
        if (order.iSeatingStatus == 1) {
            cv.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), "");
            cv.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), "");
            cv.put(StoreAppOrderTable.eColumns.I_SEATING_STATUS.name(), order.iSeatingStatus);
            // The in-memory order is changed too, so the comparison below and the callback see the
            // cleared lock.
            order.iSeatLock = 0;
            cv.put(StoreAppOrderTable.eColumns.I_SEAT_LOCK.name(), order.iSeatLock);
        }

        StoreAppOrder orderPrevious;

        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{order.orderId},
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orderPrevious = getOrderFromOrderDB(context, cursor);
                int iPlistSeatingStatus = cursor.getInt(StoreAppOrderTable.eColumns.I_SEATING_STATUS.ordinal());
                int iPlistSeatLock = cursor.getInt(StoreAppOrderTable.eColumns.I_SEAT_LOCK.ordinal());
                String sPListArSeat = cursor.getString(StoreAppOrderTable.eColumns.AR_STR_SEAT.ordinal());
                // The order is queued when seating starts (stored status 0, new status above 0),
                // when the lock changes, or when the order has no tables but the stored seat
                // string is non-empty.
                if ((order.iSeatingStatus > 0 && iPlistSeatingStatus == 0) ||
                        order.iSeatLock != iPlistSeatLock ||
                        (order.ilhmTables.size() == 0 && sPListArSeat.length() > 0)) {
                    if (order.eSyncType == StoreAppOrder.EnumOrderSyncType.ISSUEDBYME) {
                        insertSipMessageQueue(context, "orderproxy", order);
                    }
                }

                if (StoreAppDBUtils.notificationCallback != null) {
                    StoreAppDBUtils.notificationCallback.notiCallback(order, orderPrevious, true, true, 0);
                }
            }
            cursor.close();
        }

        // The update runs even when no row with this order id was found. It then matches by _id
        // alone.
        result = StoreAppContentProvider.resolver.update(ContentUris.withAppendedId(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), order._id),
                cv,
                null,
                null);

        return result;
    }






    public static IntHolder queryOrderByContactId(String storeid, int contactDBId) {
        return queryOrderByContactIdOrPhone(storeid, contactDBId, null);
    }

    /**
     * Counts a contact's orders in a store. It returns null when the store id is empty, when
     * neither a positive id nor a phone is given, or when no order matches. Slot 0 holds the
     * total, and slots 1, 2 and 3 hold the Done, Canceled and NoShow counts. Other states count
     * only toward the total.
     */
    public static IntHolder queryOrderByContactIdOrPhone(String stroreid, int contactDBId, String contactPhone) {

        IntHolder ihResult = null;

        if (((contactDBId > 0) || (contactPhone != null && contactPhone.length() > 0)) && stroreid != null && stroreid.length() > 0) {
            StringBuilder sbQuerySQL = new StringBuilder();
            ArrayList<String> arSelectionArgs = new ArrayList<String>();
            sbQuerySQL.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

            if (contactDBId > 0) {
                // The id is an int, so it is appended to the SQL text directly. The phone and
                // store id go through placeholders.
                sbQuerySQL.append(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name()).append(" = ").append(contactDBId);
            }
            if (contactPhone != null && contactPhone.length() > 0) {
                // When both an id and a phone are given, an order must match both.
                if (contactDBId > 0) {
                    sbQuerySQL.append(" AND ");
                }


                sbQuerySQL.append("(");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ?  OR ");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
                sbQuerySQL.append(")");
                // The phone is matched as a substring of either the receiver or the issuer mobile.
                // For example, "1234" also matches "0912345678".
                arSelectionArgs.add("%" + contactPhone + "%");
                arSelectionArgs.add("%" + contactPhone + "%");



            }

            if (stroreid != null && stroreid.length() > 0) {
                if (sbQuerySQL.length() > 0) {
                    sbQuerySQL.append(" AND ");
                }
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ?");
                arSelectionArgs.add(stroreid);
            }

            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "queryOrderByContactIdOrPhone sql=" + sbQuerySQL.toString());
            }

            Cursor cur = StoreAppContentProvider.rawQuery(sbQuerySQL.toString(), arSelectionArgs.toArray(new String[0]));

            if (cur != null) {

                if (cur.moveToFirst()) {


                    ihResult = new IntHolder();

                    ihResult.arInteger[0] = cur.getCount();




                    for (; !cur.isAfterLast(); cur.moveToNext()) {
                        OrderState orderState = OrderState.parse(cur.getInt(StoreAppOrderTable.eColumns.ORDER_STATE.ordinal()));
                        switch (orderState) {
                            case Done:
                                ihResult.arInteger[1]++;
                                break;
                            case Canceled:
                                ihResult.arInteger[2]++;
                                break;
                            case NoShow:
                                ihResult.arInteger[3]++;
                                break;
                            default:
                                break;
                        }

                    }
                }
                cur.close();
            }
        }

        return ihResult;
    }

    public static Calendar queryUserLastBookingDateByContactId(String stroreid, int contactDBId) {
        // The empty phone string turns the phone filter off, so only the contact id is used.
        return queryUserLastBookingDateByContactIdOrPhone(stroreid, contactDBId, "");
    }

    /**
     * Returns the due date of the matching order with the greatest C_DUEDATE, or null when the
     * inputs are missing or nothing matches. The filters are the same as in
     * queryOrderByContactIdOrPhone.
     */
    public static Calendar queryUserLastBookingDateByContactIdOrPhone(String stroreid, int contactDBId, String contactPhoneOrId) {

        Calendar ccResult = null;

        if (((contactDBId > 0) || (contactPhoneOrId != null && contactPhoneOrId.length() > 0)) && stroreid != null && stroreid.length() > 0) {
            StringBuilder sbQuerySQL = new StringBuilder();
            ArrayList<String> arSelectionArgs = new ArrayList<String>();
            sbQuerySQL.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

            if (contactDBId > 0) {
                sbQuerySQL.append(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name()).append(" = ").append(contactDBId);
            }
            if (contactPhoneOrId != null && contactPhoneOrId.length() > 0) {
                if (contactDBId > 0) {
                    sbQuerySQL.append(" AND ");
                }


                sbQuerySQL.append("(");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ?  OR ");
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
                sbQuerySQL.append(")");
                arSelectionArgs.add("%" + contactPhoneOrId + "%");
                arSelectionArgs.add("%" + contactPhoneOrId + "%");



            }

            if (stroreid != null && stroreid.length() > 0) {
                if (sbQuerySQL.length() > 0) {
                    sbQuerySQL.append(" AND ");
                }
                sbQuerySQL.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ?");
                arSelectionArgs.add(stroreid);
            }

            // The ordering compares the stored due-date strings, so it follows date order only
            // while every row uses the same string format.
            sbQuerySQL.append(" ORDER BY ").append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" DESC LIMIT 1 ");

            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "queryUserLastBookingDateByContactIdOrPhone sql=" + sbQuerySQL.toString());
            }

            Cursor cur = StoreAppContentProvider.rawQuery(sbQuerySQL.toString(), arSelectionArgs.toArray(new String[0]));

            if (cur != null) {

                if (cur.moveToFirst()) {
                    ccResult = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal()));
                }
                cur.close();
            }
        }

        return ccResult;
    }

    /**
     * Returns today's open orders at the store, newest due date first, whose receiver or issuer
     * mobile contains the phone number. It returns null when the phone number or store id is
     * empty. The caller owns the cursor and must close it.
     */
    public static Cursor queryUserReservedOrderByPhone(StoreAppCustomInfo customInfo, String phoneNumber) {
        Cursor cnt = null;


        StringBuilder sb = new StringBuilder();
        ArrayList<String> whereArgList = new ArrayList<String>();

        String phone_number = phoneNumber;

        String storeId = customInfo.getStoreId();

        if (phone_number == null || phone_number.length() == 0 ||
                storeId == null || storeId.length() == 0
                ) {
            return null;
        }
        sb.setLength(0);
        sb.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

        if (phone_number != null && phone_number.length() > 0) {
            sb.append("(");
            sb.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ? ");
            // The leading and trailing % make this a substring match, so a partial number also
            // matches. Both LIKE placeholders get the same argument, in the order the placeholders
            // appear.
            whereArgList.add("%" + phone_number + "%");
            sb.append(" OR ");
            sb.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
            whereArgList.add("%" + phone_number + "%");
            sb.append(")");
        }

        if (storeId != null && storeId.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ").append(storeId);
        }

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // States are stored as enum ordinals. Reordering OrderState would change which rows this
        // filter matches.
        sb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(" ) ");


        // start and end of the current day in the store's time zone
        Calendar from_calendar = StoreAppUtils.getSIPServerCorrectedNow(customInfo.timeZone);
        // Setting every field to its minimum gives 00:00:00.000 of the current day. Setting them
        // to the maximum below gives 23:59:59.999.
        from_calendar.set(Calendar.HOUR_OF_DAY, from_calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        from_calendar.set(Calendar.MINUTE, from_calendar.getActualMinimum(Calendar.MINUTE));
        from_calendar.set(Calendar.SECOND, from_calendar.getActualMinimum(Calendar.SECOND));
        from_calendar.set(Calendar.MILLISECOND, from_calendar.getActualMinimum(Calendar.MILLISECOND));

        from_calendar.getTimeInMillis();

        Calendar to_calendar = StoreAppUtils.getSIPServerCorrectedNow(customInfo.timeZone);
        to_calendar.set(Calendar.HOUR_OF_DAY, to_calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        to_calendar.set(Calendar.MINUTE, to_calendar.getActualMaximum(Calendar.MINUTE));
        to_calendar.set(Calendar.SECOND, to_calendar.getActualMaximum(Calendar.SECOND));
        to_calendar.set(Calendar.MILLISECOND, to_calendar.getActualMaximum(Calendar.MILLISECOND));

        to_calendar.getTimeInMillis();
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // The due date is compared as text against an ISO UTC string. The range is correct only
        // while C_DUEDATE is stored in the same format.
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >= \"").append(StoreAppUtils.getISOUTCString(from_calendar)).append("\" ");
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <= \"").append(StoreAppUtils.getISOUTCString(to_calendar)).append("\" ");
        // DESC puts the latest due date first.
        sb.append(" ORDER BY ").append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" DESC ");
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "queryUserReservedOrderByPhone sql=" + sb.toString());
        }
        cnt = StoreAppContentProvider.rawQuery(sb.toString(), whereArgList.toArray(new String[0]));

        return cnt;
    }

    /**
     * Counts today's open orders (Requested, Tension or Reserved) whose receiver or issuer mobile
     * contains the phone number. If the phone or store id is empty, or no cursor comes back, it
     * returns 99999999.
     */
    public static int queryUserDailyOrderByPhone(String storeId, String phoneNumber) {
        Cursor cnt = null;
        int nOrders = 99999999;


        StringBuilder sb = new StringBuilder();
        ArrayList<String> whereArgList = new ArrayList<String>();

        String phone_number = phoneNumber;

        if (phone_number == null || phone_number.length() == 0 ||
                storeId == null || storeId.length() == 0
                ) {
            return nOrders;
        }

        sb.setLength(0);
        sb.append("SELECT * FROM ").append(StoreAppOrderTable.TABLENAME).append(" WHERE ");

        if (phone_number != null && phone_number.length() > 0) {
            sb.append("(");
            sb.append(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name()).append(" like ? ");
            whereArgList.add("%" + phone_number + "%");
            sb.append(" OR ");
            sb.append(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name()).append(" like ? ");
            whereArgList.add("%" + phone_number + "%");
            sb.append(")");
        }

        if (storeId != null && storeId.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" = ").append(storeId);
        }

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" in ( ").append(OrderState.Requested.ordinal()).append(",").append(OrderState.Tension.ordinal()).append(",").append(OrderState.Reserved.ordinal()).append(" ) ");


        // This method uses the no-argument overload, so the day window follows that overload's
        // zone rather than a store time zone.
        Calendar from_calendar = StoreAppUtils.getSIPServerCorrectedNow();
        from_calendar.set(Calendar.HOUR_OF_DAY, from_calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        from_calendar.set(Calendar.MINUTE, from_calendar.getActualMinimum(Calendar.MINUTE));
        from_calendar.set(Calendar.SECOND, from_calendar.getActualMinimum(Calendar.SECOND));
        from_calendar.set(Calendar.MILLISECOND, from_calendar.getActualMinimum(Calendar.MILLISECOND));

        // Reading the time forces Calendar to recompute its fields after the set calls. The
        // end-of-day bounds are then derived from a normalized date.
        from_calendar.getTimeInMillis();

        Calendar to_calendar = StoreAppUtils.getSIPServerCorrectedNow();
        to_calendar.set(Calendar.HOUR_OF_DAY, to_calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        to_calendar.set(Calendar.MINUTE, to_calendar.getActualMaximum(Calendar.MINUTE));
        to_calendar.set(Calendar.SECOND, to_calendar.getActualMaximum(Calendar.SECOND));
        to_calendar.set(Calendar.MILLISECOND, to_calendar.getActualMaximum(Calendar.MILLISECOND));

        to_calendar.getTimeInMillis();
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >= '").append(StoreAppUtils.getISOUTCString(from_calendar)).append("' ");
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <= '").append(StoreAppUtils.getISOUTCString(to_calendar)).append("' ");
        sb.append(" ORDER BY ").append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" DESC ");
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "queryUserDailyOrderByPhone sql=" + sb.toString());
        }
        cnt = StoreAppContentProvider.rawQuery(sb.toString(), whereArgList.toArray(new String[0]));
        if (cnt != null) {
            cnt.moveToFirst();
            // getCount gives the number of matching rows. The moveToFirst result is not used.
            nOrders = cnt.getCount();
            cnt.close();
        }

        return nOrders;
    }

    /**
     * Counts today's Accepted orders whose seat column is an empty string. Any exception is
     * printed and the count gathered so far, normally 0, is returned.
     */
    public static int queryNoTableAssignedAcceptingOrders(TimeZone givenTimeZone) {
        Cursor cnt = null;
        int nOrders = 0;
        try {


            StringBuilder sb = new StringBuilder("SELECT * FROM ");

            StringBuilder whereClause = new StringBuilder();
            ArrayList<String> whereArgList = new ArrayList<String>();

            Calendar from_calendar = StoreAppUtils.getSIPServerCorrectedNow(givenTimeZone);
            Calendar to_calendar = StoreAppUtils.getSIPServerCorrectedNow(givenTimeZone);

            // Copying the instant makes both calendars start from the same moment, so the start
            // and end of the day cannot fall on different dates.
            to_calendar.setTimeInMillis(from_calendar.getTimeInMillis());

            from_calendar.set(Calendar.HOUR_OF_DAY, from_calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            from_calendar.set(Calendar.MINUTE, from_calendar.getActualMinimum(Calendar.MINUTE));
            from_calendar.set(Calendar.SECOND, from_calendar.getActualMinimum(Calendar.SECOND));
            from_calendar.set(Calendar.MILLISECOND, from_calendar.getActualMinimum(Calendar.MILLISECOND));

            from_calendar.getTimeInMillis();


            to_calendar.set(Calendar.HOUR_OF_DAY, to_calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            to_calendar.set(Calendar.MINUTE, to_calendar.getActualMaximum(Calendar.MINUTE));
            to_calendar.set(Calendar.SECOND, to_calendar.getActualMaximum(Calendar.SECOND));
            to_calendar.set(Calendar.MILLISECOND, to_calendar.getActualMaximum(Calendar.MILLISECOND));

            to_calendar.getTimeInMillis();
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" >=? ");
            whereArgList.add(StoreAppUtils.getISOUTCString(from_calendar));
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.C_DUEDATE.name()).append(" <=? ");
            whereArgList.add(StoreAppUtils.getISOUTCString(to_calendar));

            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.ORDER_STATE.name()).append(" =? ");
            whereArgList.add(String.valueOf(OrderState.Accepted.ordinal()));
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(StoreAppOrderTable.eColumns.AR_STR_SEAT.name()).append(" =? ");
            // An empty string matches only rows whose seat value is exactly empty. It does not
            // match NULL.
            whereArgList.add("");


            sb.append(StoreAppOrderTable.TABLENAME).append(" WHERE ").append(whereClause);
            // The list holds four arguments, so toArray allocates a new array of length 4. The
            // length-1 array passed in is not used.
            cnt = StoreAppContentProvider.rawQuery(sb.toString(), whereArgList.toArray(new String[1]));
            if (cnt != null) {
                cnt.moveToFirst();
                nOrders = cnt.getCount();
                cnt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nOrders;
    }


    /**
     * Delegates to the shared helper instance to clear every table it manages.
     */
    public static void clearTables() {
        StoreAppDBHelper.dbHelper.clearTables();
    }


    public static void clearDuplicateOrder() {
        // keep only the newest row for each order id
        StringBuilder sb = new StringBuilder("delete from ");
        // Example: if rows with _id 3 and 7 share one ORDERID, only row 7 remains. Rows with
        // distinct ORDERIDs are untouched.
        sb.append(StoreAppOrderTable.TABLENAME).append(" where ").append(StoreAppOrderTable.eColumns._id.name()).append(" not in (select ").append("max(").append(StoreAppOrderTable.eColumns._id.name()).append(") from ").append(StoreAppOrderTable.TABLENAME).append(" ").append("group by ").append(StoreAppOrderTable.eColumns.ORDERID.name()).append(" )").append(";");
        // The delete runs through rawQuery. The returned cursor is dumped and closed before
        // observers of the order table are notified.
        Cursor cursor = StoreAppContentProvider.rawQuery(sb.toString(), null);
        if (cursor != null) {
            dumpCursor(cursor);
            cursor.close();
        }
        StoreAppContentProvider.notifyChange(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME));
    }

    /**
     * Stores a batch of synced orders together with their group members and transactions. Null or
     * empty input returns at once, with nothing written.
     */
    public static void InsertOinOrderSync(Context context, ArrayList<StoreAppOrder> alOrder) {
        int i = 0;
        if (alOrder == null || alOrder.size() <= 0) {
            return;
        }

        ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        ArrayList<StoreAppGeneralUserInfo> alContacts = new ArrayList<StoreAppGeneralUserInfo>();
        StoreAppOrder o;

        for (i = 0; i < alOrder.size(); i++) {
            o = alOrder.get(i);
            if (o.mGroupInviteInfo != null) {
                alContacts.addAll(o.mGroupInviteInfo.alMembers);
            }
        }

        // Group members from every order are written in one call before any order row is inserted.
        insertContactsToDB(alContacts);

        for (i = 0; i < alOrder.size(); i++) {
            ContentValues val = new ContentValues();
            putOrderValuesForOinSyncOnly(val, alOrder.get(i));
            values.add(val);
        }
        // The array is never empty here because alOrder was checked above. toArray therefore
        // returns a new array that is exactly the list's size.
        StoreAppContentProvider.resolver.bulkInsert(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), values.toArray(new ContentValues[1]));

        ArrayList<StoreAppTransaction> alTrans = new ArrayList<StoreAppTransaction>();

        // Every transaction of every order is collected and written in one call after the orders.
        // This loop reads alTransaction on each order without a null check.
        for (StoreAppOrder _o : alOrder) {
            alTrans.addAll(_o.alTransaction);
        }
        insertOrUpdateTransactions(alTrans);
    }

    /**
     * Copies the fields of an order, with its issuer, receiver, coupons, seats and
     * related flags, into a ContentValues row for the order table.
     */
    public static void putOrderValuesForOinSyncOnly(ContentValues values, StoreAppOrder order) {


        // from user

        StoreAppGeneralUserInfo mOrderFrom = order.mOrderFrom;
        // Only the name and server DBID of the sender are copied, with the local ID fixed at -1.
        if (mOrderFrom != null) {
            values.put(StoreAppOrderTable.eColumns.STR_FM_NAME.name(),
                    order.mOrderFrom.strName

            );
            // The local ID columns are always -1. Only the DBID columns carry the server-side
            // identity of the user.
            values.put(StoreAppOrderTable.eColumns.I_FM_ID.name(), -1);
            values.put(StoreAppOrderTable.eColumns.I_FM_DBID.name(),
                    order.mOrderFrom.iServerDbId

            );
        }


        // issuer

        if (order.mIssuer != null && !order.mIssuer.isEmpty()) {

            if (!order.mIssuer.isEmpty() || order.mIssuer.isChangedKeyInInfo(order.mOrderFrom)) {

                values.put(StoreAppOrderTable.eColumns.STR_ISSUER_NAME.name(),
                        order.mIssuer.strName

                );
                values.put(StoreAppOrderTable.eColumns.E_ISSUER_GENDER.name(),
                        order.mIssuer.eGender.ordinal()

                );
                values.put(StoreAppOrderTable.eColumns.STR_ISSUER_TITLE.name(),
                        order.mIssuer.strTitle
                );
                values.put(StoreAppOrderTable.eColumns.E_ISSUER_MOBILE_VERIFIED.name(),
                        order.mIssuer.getMobileVerified().ordinal()

                );

                // A later contact method of the same type overwrites an earlier one in the row, so
                // the last ORDER_PHONE, verified MOBILE or EMAIL in the list wins.
                for (ContactMethod cmd : order.mIssuer.alContactMethod) {
                    if (cmd.eType == EnumContactMethod.ORDER_PHONE)
                        values.put(StoreAppOrderTable.eColumns.STR_ISSUER_MOBILE.name(), cmd.param1);
                    else if (cmd.eType == EnumContactMethod.MOBILE) {
                        // An unverified MOBILE entry writes nothing, so the verified-mobile column
                        // keeps whatever the row already held.
                        if (cmd.eVerified == EnumYesNo.YES)
                            values.put(StoreAppOrderTable.eColumns.STR_ISSUER_VERIFIED_MOBILE.name(), cmd.param1);
                    } else if (cmd.eType == EnumContactMethod.EMAIL)
                        values.put(StoreAppOrderTable.eColumns.STR_ISSUER_EMAIL.name(), cmd.param1);
                }


                // setting as same as other user objects

                values.put(StoreAppOrderTable.eColumns.I_ISSUER_ID.name(), -1);
                values.put(StoreAppOrderTable.eColumns.I_ISSUER_DBID.name(),
                        order.mIssuer.iServerDbId
                );

            }
        } else {
            // setting as same as other user objects

            values.put(StoreAppOrderTable.eColumns.I_ISSUER_ID.name(), -1);
            // With no issuer, or an empty one, both ID columns get -1 so the row never keeps a
            // stale issuer link. The name and contact columns are not touched here.
            values.put(StoreAppOrderTable.eColumns.I_ISSUER_DBID.name(), -1);
        }


        // receiver

        if (order.mReceiver != null && !order.mReceiver.isEmpty()) {
            values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_NAME.name(),
                    order.mReceiver.strName

            );
            values.put(StoreAppOrderTable.eColumns.E_RECEIVER_GENDER.name(),
                    order.mReceiver.eGender.ordinal()

            );
            values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_TITLE.name(),
                    order.mReceiver.strTitle
            );
            values.put(StoreAppOrderTable.eColumns.E_RECEIVER_MOBILE_VERIFIED.name(),
                    order.mReceiver.getMobileVerified().ordinal()

            );
            // Unlike the issuer, the receiver's login type is stored too.
            values.put(StoreAppOrderTable.eColumns.E_RECEIVER_SOCIAL_TYPE.name(),
                    order.mReceiver.eAccountLoginType.ordinal()

            );
            for (ContactMethod cmd : order.mReceiver.alContactMethod) {
                if (cmd.eType == EnumContactMethod.ORDER_PHONE)
                    values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_MOBILE.name(), cmd.param1);
                else if (cmd.eType == EnumContactMethod.MOBILE) {
                    if (cmd.eVerified == EnumYesNo.YES)
                        values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_VERIFIED_MOBILE.name(), cmd.param1);
                } else if (cmd.eType == EnumContactMethod.EMAIL)
                    values.put(StoreAppOrderTable.eColumns.STR_RECEIVER_EMAIL.name(), cmd.param1);
            }

            // setting as same as other user objects

            values.put(StoreAppOrderTable.eColumns.I_RECEIVER_ID.name(), -1);
            values.put(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name(),
                    order.mReceiver.iServerDbId
            );

        } else {
            // setting as same as other user objects
            values.put(StoreAppOrderTable.eColumns.I_RECEIVER_ID.name(), -1);
            // Same as the issuer: a missing or empty receiver gets -1 in both ID columns and
            // leaves the other receiver columns as they were.
            values.put(StoreAppOrderTable.eColumns.I_RECEIVER_DBID.name(), -1);
        }


        // Enum columns throughout hold ordinal(), so reordering or inserting constants in any of
        // these enums changes how stored rows are read back.
        values.put(StoreAppOrderTable.eColumns.MOBILE_OR_WEB.name(),
                order.mobileOrWeb.ordinal()

        );
        // Nullable fields guarded like this are left out of the row when null, so an update keeps
        // the value already stored in the table.
        if (order.seqNumber != null) {
            values.put(StoreAppOrderTable.eColumns.SEQ_NUM.name(),
                    order.seqNumber

            );
        }


        values.put(StoreAppOrderTable.eColumns.STORE_ID.name(),
                order.strStoreId

        );
        if (order.strBrandName != null) {
            values.put(StoreAppOrderTable.eColumns.STR_BRANDNAME.name(),
                    order.strBrandName
            );
        }
        if (order.strStoreName != null) {
            values.put(StoreAppOrderTable.eColumns.STORE_NAME.name(),
                    order.strStoreName
            );
        }
        if (order.storePhoneNumber != null) {
            values.put(StoreAppOrderTable.eColumns.STORE_NUMBER.name(),
                    order.storePhoneNumber

            );
        }
        values.put(StoreAppOrderTable.eColumns.ORDER_TYPE.name(),
                order.orderType.ordinal()

        );
        // Totals are taken from the order's getters at call time, not from cached fields, so they
        // reflect the current items and discounts.
        values.put(StoreAppOrderTable.eColumns.TOTAL_PRICE.name(),
                order.getOrderTotal()

        );
        values.put(StoreAppOrderTable.eColumns.TOTAL_DISCOUNT.name(),
                order.getTotalDiscount()

        );
        // strVipId is dereferenced without a null check, so it must be non-null. An empty string
        // leaves the column unset.
        if (order.strVipId.length() > 0) {
            values.put(StoreAppOrderTable.eColumns.STR_VIPID.name(),
                    order.strVipId
            );
        }
        if (order.strStoreEmailAddr != null) {
            values.put(StoreAppOrderTable.eColumns.STORE_EMAIL.name(),
                    order.strStoreEmailAddr
            );
        }

        values.put(StoreAppOrderTable.eColumns.ORDER_STATE.name(),
                order.orderState.ordinal()
        );
        values.put(StoreAppOrderTable.eColumns.LAST_ORDER_STATE.name(),
                order.lastOrderState.ordinal()
        );
        values.put(StoreAppOrderTable.eColumns.E_PAYMENT_STATE.name(),
                order.paymentState.ordinal()
        );
        values.put(StoreAppOrderTable.eColumns.PAY_FEE.name(),
                order.dPayFee
        );
        values.put(StoreAppOrderTable.eColumns.POINT_CONSUMED.name(),
                order.dPointConsumed
        );
        values.put(StoreAppOrderTable.eColumns.POINT_GET.name(),
                order.pointGet
        );

        if (order.strStoreIconUrl != null) {
            values.put(StoreAppOrderTable.eColumns.STORE_ICON.name(),
                    order.strStoreIconUrl
            );

        }

        values.put(StoreAppOrderTable.eColumns.OWNER_ROLE.name(),
                order.eOwnerRole.ordinal()
        );

        values.put(StoreAppOrderTable.eColumns.READ_FLAG.name(),
                order.readFlag.ordinal()

        );
        values.put(StoreAppOrderTable.eColumns.IS_A_GROUP_BUY_ORDER.name(),
                order.isAGroupBuyOrder.ordinal()
        );


        values.put(StoreAppOrderTable.eColumns.ORDERID.name(),
                order.orderId);

        values.put(StoreAppOrderTable.eColumns.PARENT_ORDER_ID.name(),
                order.parentOrderID);

        values.put(StoreAppOrderTable.eColumns.NEED_RECEIPT.name(),
                order.needReceipt.ordinal()
        );
        if (order.shippingAddress != null) {
            values.put(StoreAppOrderTable.eColumns.SHIPPING_ADDRESS.name(),
                    order.shippingAddress);
        }

        values.put(StoreAppOrderTable.eColumns.USE_COUPON.name(),
                order.useCoupon.ordinal()
        );
        if (order.modifyCode != null) {
            values.put(StoreAppOrderTable.eColumns.MODIFY_CODE.name(),
                    order.modifyCode);
        }
        // The store order number column is filled from strSipDestination.
        values.put(StoreAppOrderTable.eColumns.STORE_ORDER_NUMBER.name(),
                order.strSipDestination);


        if (order.eStoreType != null) {
            values.put(StoreAppOrderTable.eColumns.STORE_TYPE.name(),
                    order.eStoreType.ordinal()
            );
        }
        if (order.eStoreDataType != null) {
            values.put(StoreAppOrderTable.eColumns.DATA_TYPE.name(),
                    order.eStoreDataType.ordinal()
            );
        }
        if (order.receiptName != null) {
            values.put(StoreAppOrderTable.eColumns.RECEIPT_NAME.name(),
                    order.receiptName
            );
        }
        if (order.receiptType != null) {
            values.put(StoreAppOrderTable.eColumns.RECEIPT_TYPE.name(),
                    order.receiptType.ordinal()
            );
        }

        if (order.cDueDate != null) {
            // The due time is formatted a second time for the log only in debug builds.
            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "the due Time is\t" + StoreAppUtils.getISOUTCString(order.cDueDate));

            }


            values.put(StoreAppOrderTable.eColumns.C_DUEDATE.name(), StoreAppUtils.getISOUTCString(order.cDueDate));
        }

        if (order.cTimeStamp != null) {
            values.put(StoreAppOrderTable.eColumns.TIME_STAMP.name(), StoreAppUtils.getISOUTCString(order.cTimeStamp));
        }
        if (order.uidOnReceipt != null) {
            values.put(StoreAppOrderTable.eColumns.RECEIPT_UID.name(),
                    order.uidOnReceipt);
        }
        values.put(StoreAppOrderTable.eColumns.DELIVER_TYPE.name(),
                order.deliverType.ordinal()
        );

        values.put(StoreAppOrderTable.eColumns.ITEM_COUNT.name(), order.itemCount);

        // This mutates the order: every call bumps modifyCount by one before it is written, so
        // building the row twice for one save raises the stored count by two.
        order.modifyCount++;

        values.put(StoreAppOrderTable.eColumns.MODIFY_COUNT.name(), order.modifyCount);
        // The default is written back into the order as well as the row, so after this call
        // needEmail is never null on the object.
        if (order.needEmail == null) {
            order.needEmail = StoreAppOrder.eEmailSendType.NONE;
        }
        values.put(StoreAppOrderTable.eColumns.NEED_EMAIL.name(), order.needEmail.ordinal());

        if (order.iTotalPeople > 0) {
            values.put(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.name(), order.iTotalPeople);
        }

        // Zero is a stored value for children and baby seats, so only negative counts are skipped.
        // The people counts below need to be above zero.
        if (order.iChild >= 0) {
            values.put(StoreAppOrderTable.eColumns.I_CHILD.name(), order.iChild);
        }

        if (order.iBabySeat >= 0) {
            values.put(StoreAppOrderTable.eColumns.I_BABYSEAT.name(), order.iBabySeat);
        }


        // A zero here writes nothing, so an existing non-zero value in the row is not reset by
        // this call.
        if (order.iActuralPeople > 0) {
            values.put(StoreAppOrderTable.eColumns.I_ACTURALPEOPLE.name(), order.iActuralPeople);
        }

        if (order.iRemainPeople > 0) {
            values.put(StoreAppOrderTable.eColumns.I_REMAINPEOPLE.name(), order.iRemainPeople);
        }


        if (order.eOrderBookingType != null) {
            values.put(StoreAppOrderTable.eColumns.E_ORDERBOOKINGTYPE.name(), order.eOrderBookingType.ordinal());
        }

        if (order.orderRemarks != null) {
            values.put(StoreAppOrderTable.eColumns.REMARKS.name(),
                    order.orderRemarks
            );

        }


        // only the first coupon is stored
        if (order.getCouponIDs() != null && order.getCouponIDs().size() > 0) {
            // Only the first coupon in the list is stored, and only its ID.
            values.put(StoreAppOrderTable.eColumns.COUPON_ID.name(),
                    order.getCouponIDs().get(0).strCouponId);
        }

        values.put(StoreAppOrderTable.eColumns.SUB_TOTAL.name(), order.getOrderSubTotal());
        values.put(StoreAppOrderTable.eColumns.SHIPPING_COST.name(), order.getShippingCost());

        values.put(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name(), order.eIsStoreToHQOrder.ordinal());

        if (order.dtShippingDate != null) {
            values.put(StoreAppOrderTable.eColumns.DT_SHIPPING_DATE.name(), StoreAppUtils.getISOUTCString(order.dtShippingDate));
        }

        values.put(StoreAppOrderTable.eColumns.PRODUCT_CODE.name(), order.strProductCode);

        // strOrderIdForCreditCard is read the same way, non-null required and empty meaning not
        // written.
        if (order.strOrderIdForCreditCard.length() > 0) {

            values.put(StoreAppOrderTable.eColumns.STRORDERIDFORCREDITCARD.name(),
                    order.strOrderIdForCreditCard);
        }


        // An order without a creation time gets the current time. That is written through a
        // different formatter than the ISO UTC strings used for the other dates.
        if (order.cOrderCreateDateTime != null) {
            values.put(StoreAppOrderTable.eColumns.C_CREATEDATE.name(), StoreAppUtils.getISOUTCString(order.cOrderCreateDateTime));
        } else {
            values.put(StoreAppOrderTable.eColumns.C_CREATEDATE.name(), StoreAppUtils.getNowDateTimeStringDash());
        }

        values.put(StoreAppOrderTable.eColumns.D_COUPONDISCOUNT.name(),
                order.getCouponDiscount()
        );


        values.put(StoreAppOrderTable.eColumns.E_SHIPPINGSTATUS.name(),
                order.eShippingStatus.ordinal()
        );

        values.put(StoreAppOrderTable.eColumns.IS_PRIVATEROOM.name(),
                order.eBox.ordinal());

        values.put(StoreAppOrderTable.eColumns.IS_WAIT.name(),
                order.isWait);

        // Seats are flattened into two parallel strings, one entry per map entry and in the map's
        // iteration order. For tables {"A": [2, 3], "B": [4]}, AR_STR_SEAT holds "A" and "B"
        // joined by the default delimiter. AR_STR_SEATCOUNT holds "2|3" and "4" joined the same
        // way. Index i of one list belongs to index i of the other, so both must be built in the
        // same loop.
        if (order.ilhmTables.size() > 0) {
            ArrayList<String> arStr = new ArrayList<String>();
            ArrayList<String> arIntS = new ArrayList<String>();

            for (Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {

                arStr.add(entry.getKey());
                arIntS.add(StoreAppUtils.ArrayListToDelimiterString(entry.getValue().arInteger, "|"));
            }

            values.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), StoreAppUtils.ArrayListToDelimiterString(arStr));
            values.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), StoreAppUtils.ArrayListToDelimiterString(arIntS));
        } else {
            // Empty strings rather than skipping the columns, so an update with no tables
            // overwrites seats stored earlier.
            values.put(StoreAppOrderTable.eColumns.AR_STR_SEAT.name(), "");
            values.put(StoreAppOrderTable.eColumns.AR_STR_SEATCOUNT.name(), "");
        }

        if (order.cLastWarnDate != null) {
            values.put(StoreAppOrderTable.eColumns.C_LASTWARNDATE.name(), StoreAppUtils.getISOUTCString(order.cLastWarnDate));
        }

        values.put(StoreAppOrderTable.eColumns.E_WARNINGRESPONSE.name(), order.eWarnResponse.ordinal());

        // sedtSeatDate is dereferenced directly, so it must be set even when the order has no
        // seating. The start time becomes the seat date and the end time becomes the done date.
        values.put(StoreAppOrderTable.eColumns.C_SEATDATE.name(), StoreAppUtils.getISOUTCString(order.sedtSeatDate.dtStartDateTime));

        values.put(StoreAppOrderTable.eColumns.C_DONEDATE.name(), StoreAppUtils.getISOUTCString(order.sedtSeatDate.dtEndDateTime));

        values.put(StoreAppOrderTable.eColumns.E_ORDERFROM.name(), order.eOrderFrom.ordinal());

        values.put(StoreAppOrderTable.eColumns.E_AUTORESERVED.name(), order.eAutoReserved.ordinal());

        // The column named for cancel-by-system holds the operator ID that canceled the order, not
        // an enum ordinal.
        values.put(StoreAppOrderTable.eColumns.E_CANCELBYSYSTEM.name(), order.iOrderCanceledByOPId);

        values.put(StoreAppOrderTable.eColumns.E_DISABLE_AUTO_ORDERSTATE_CHANGE.name(), order.eDisableAutoOrderStateChange.ordinal());

        // Sort order is written only when positive, so zero or negative leaves the stored value
        // unchanged.
        if (order.iSort > 0) {
            values.put(StoreAppOrderTable.eColumns.I_SORT.name(), order.iSort);
        }

        values.put(StoreAppOrderTable.eColumns.STR_WAITID.name(), order.strWaitId);

        values.put(StoreAppOrderTable.eColumns.I_WARNSENTCOUNT.name(), order.iWarnSentCount);

        values.put(StoreAppOrderTable.eColumns.STR_REMARKS2.name(), order.strStoreRemarks);

        values.put(StoreAppOrderTable.eColumns.STR_ORDERSHORTID.name(), order.strOrderShortId);

        values.put(StoreAppOrderTable.eColumns.I_BOOKINGLOTTIME.name(), order.iBookingLotTime);

        values.put(StoreAppOrderTable.eColumns.I_BUFFERTIME.name(), order.iBufferTime);

        // Another write-back into the order. If a warning was answered YES but no confirm time was
        // recorded, the corrected current time in the order's own time zone is stored on the order
        // and then persisted. Later calls keep that first time.
        if (order.eWarnResponse == EnumYesNo.YES && order.cLastConfirmDate == null)
            order.cLastConfirmDate = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());

        // After the write-back above, this column holds the confirm time whenever the warning
        // response is YES.
        values.put(StoreAppOrderTable.eColumns.C_LASTRESPDATE.name(), StoreAppUtils.getISOUTCString(order.cLastConfirmDate));

        values.put(StoreAppOrderTable.eColumns.I_RATING.name(), order.iRating);

        values.put(StoreAppOrderTable.eColumns.STR_RATINGCOMMENT.name(), order.strRatingComment);

        // The time zone is stored by its ID so it can be rebuilt from the row. getTimeZone() must
        // not return null.
        values.put(StoreAppOrderTable.eColumns.STR_TIMEZONE.name(), order.getTimeZone().getID());

        values.put(StoreAppOrderTable.eColumns.E_PURPOSE.name(), order.ePurpose.ordinal());

        values.put(StoreAppOrderTable.eColumns.STR_PURPOSE.name(), order.strPurpose);

        values.put(StoreAppOrderTable.eColumns.STR_BUSINESSHASH.name(), order.strBusinessHash);

        values.put(StoreAppOrderTable.eColumns.I_SMSNOTI.name(), order.eSmsNoti.ordinal());

        values.put(StoreAppOrderTable.eColumns.I_EMAILNOTI.name(), order.eEmailNoti.ordinal());

        values.put(StoreAppOrderTable.eColumns.I_FBMSGNOTI.name(), order.eFBMsgNoti.ordinal());

        values.put(StoreAppOrderTable.eColumns.STR_RESERVATIONID.name(), order.strReservationId);

        values.put(StoreAppOrderTable.eColumns.I_NOTME.name(), order.iNotMe);

        values.put(StoreAppOrderTable.eColumns.STR_CONTRACTTYPE.name(), order.strContractType);

        values.put(StoreAppOrderTable.eColumns.E_MANUALCONTACTSTATUS.name(), order.eManualContactStatus.ordinal());

        if (order.cLastManualContactDate != null) {
            values.put(StoreAppOrderTable.eColumns.C_LASTMANUALCONTACTDATE.name(), StoreAppUtils.getISOUTCString(order.cLastManualContactDate));
        }

        values.put(StoreAppOrderTable.eColumns.I_STORE_POINT.name(), order.iStorePoint);

        values.put(StoreAppOrderTable.eColumns.STR_ORDERHASHKEY.name(), order.strOrderHashKey);

        values.put(StoreAppOrderTable.eColumns.E_OP_PROCESSED.name(), order.eOpProcessed.ordinal());

        // Tags are joined with "|||", unlike the single "|" used inside seat counts, so tag text
        // may contain a single bar.
        values.put(StoreAppOrderTable.eColumns.AR_STR_TAGS.name(), StoreAppUtils.ArrayListToDelimiterString(order.alTags, "|||"));

        values.put(StoreAppOrderTable.eColumns.E_DEPOSIT_STATE.name(), order.depositState.ordinal());

        values.put(StoreAppOrderTable.eColumns.C_CANCELDATE.name(), StoreAppUtils.getISOUTCString(order.cCancelDate));

        values.put(StoreAppOrderTable.eColumns.C_DEPOSITREQDATE.name(), StoreAppUtils.getISOUTCString(order.cDepositRequestDate));

        values.put(StoreAppOrderTable.eColumns.I_DEPOSIT_REQUEST_NOTI_COUNTER.name(), order.iDepositRequestNotiCounter);

        values.put(StoreAppOrderTable.eColumns.I_CONFIRMEDLOTTIME.name(), order.iConfirmedLotTime);

        values.put(StoreAppOrderTable.eColumns.I_CHILD_TABLEWARE.name(), order.iChildTableware);

        values.put(StoreAppOrderTable.eColumns.STR_EATS365_RESTAURANT_CODE.name(), order.strEats365RestaurantCode);

        values.put(StoreAppOrderTable.eColumns.STR_EATS365_REFERENCE_ID.name(), order.strEats365ReferenceId);

        values.put(StoreAppOrderTable.eColumns.I_SEATING_STATUS.name(), order.iSeatingStatus);

        values.put(StoreAppOrderTable.eColumns.I_SEAT_LOCK.name(), order.iSeatLock);

    }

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
					whereArgs.toArray( new String[whereArgs.size()]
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
