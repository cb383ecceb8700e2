package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import java.util.ArrayList;
import java.util.Map;

public class StoreAppDBUtils {
    private static final String TAG;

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
                    ((CouponDetails) order.getCouponIDs().get(0)).strCouponId);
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


}
