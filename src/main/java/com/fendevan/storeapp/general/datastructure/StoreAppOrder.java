/*
 * Holds one store order or table booking as public fields plus derived values: items, coupons,
 * promotions, seat tables, dates and payment transactions. Subtotals are rebuilt from the items by
 * getOrderSubTotalByDeliverType, which getShippingCost calls before it prices shipping per deliver
 * sub type. getOrderTotal then combines the stored subtotal, discount, pay fee and shipping cost,
 * so its result reflects whatever those calls or the setters last stored. Date helpers derive
 * accepted, done and duration times from the seat date range, the due date and the booking lot
 * time. setTimeZone must run after the Calendars are assigned so that they all share one zone. Fee
 * and deadline queries walk alTransaction to find the deposit transaction and its pay rules.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.OinJsonTags.SeatInfo;
import com.fendevan.storeapp.general.datastructure.DeliverRule.EnumDeliverSubType;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption.EnumPrizeType;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreAppOrder 
{
	private static final String TAG = "StoreAppOrder";

	public enum MobileOrWEB
	{
		M,
		W;
		/**
		 * Matches "W" or "1" ignoring case; any other text, including an empty string, yields M. A
		 * null argument throws because equalsIgnoreCase is called on it.
		 */
		public static MobileOrWEB parse( String strTmp ) {
			if ( strTmp.equalsIgnoreCase(MobileOrWEB.W.toString()) ) {
				return MobileOrWEB.W;
			} else if ( strTmp.equalsIgnoreCase("1") ) {
				return MobileOrWEB.W;
			}
			else
				return MobileOrWEB.M;
		}
	}

	/**
	 * Transaction and pay-rule names; getDepositInfo, getPayRule and isOverPaymentDeadLine match
	 * transactions by DEPOSIT ignoring case, and DEPOSIT is also the pay-rule key read from that
	 * transaction.
	 */
	public static final String CANCEL_FEE = 		"cancel_fee";
	public static final String DEPOSIT = 			"deposit";
	public static final String NOSHOW_FEE = 		"noshow_fee";
	public static final String GENERAL_FEE = 		"general_fee";
	public static final String REFUND = 			"refund";


	public enum eReceiptType
	{
		TWO,
		THREE,
		RECEIPT
	}
	
	public enum eEmailSendType
	{
		NONE,
		WHENORDER,
		NO_ORDER_JUST_SEND_EMAIL
	}

    public enum EnumMessageType {
        None,
        GroupInvite,
        GroupBuyCancel,
        GroupBuyDone,
    }
    
    public int _id = 0;
    public MobileOrWEB mobileOrWeb = MobileOrWEB.M;
    public String orderId;
    public String seqNumberFromOrder;
    public String seqNumber;
    
    public StoreAppGeneralUserInfo mOrderFrom;
    public StoreAppGeneralUserInfo mIssuer = null;
    public StoreAppGeneralUserInfo mReceiver = null;
    public StoreAppStoreInfo mSendToStoreInfo;
    public String strSendToStoreArea;
    public String strSendToStoreCity;
    public String strSendToStoreRoad;
    public StoreAppStoreInfo mConvStoreInfo;
    public String storePhoneNumber = "";
    public EnumOrderType orderType = EnumOrderType.App;
    public OrderState orderState = OrderState.Requested;		// Order state
    public OrderState lastOrderState = OrderState.Requested;
    public PaymentState paymentState = PaymentState.None;
    public EnumOwnerRole eOwnerRole = EnumOwnerRole.Master;
    public EnumYesNo isAGroupBuyOrder = EnumYesNo.NO;	// If it is a group ordership, it is set to EnumYesNo.YES; otherwise, EnumYesNo.NO
    public String shippingAddress = "";
    public EnumYesNo needReceipt = EnumYesNo.NO;
	public Calendar cDueDate =  null;					// Due date of the order 
	public Calendar cTimeStamp;							// Timestamp of the order
	public Calendar cOrderCreateDateTime;				// Order creation datetime
	public Calendar dtShippingDate;
    public String uidOnReceipt = "";
    public String receiptName = "";
    public eReceiptType receiptType = eReceiptType.RECEIPT;
    public eEmailSendType needEmail = eEmailSendType.NONE;
    public String myEmailAddr = "";
    public EnumYesNo useCoupon = EnumYesNo.NO;			// Indicates if a coupon is used for the order
    public EnumDeliverType deliverType = EnumDeliverType.PU;
    public int itemCount = 0;
    public String strSipDestination = "";
    /**
     * Starts at -1 rather than 0 until a value is assigned.
     */
    public int modifyCount = -1;
    public String strBillName = "";
    public String strStoreId = "";
    public String strBusinessHash = "";
    public String strBrandName = "";
    public String strStoreName = "";
    public String strStoreEmailAddr = "";
    public EnumYesNo readFlag = EnumYesNo.NO;
    public String strStoreIconUrl = "";
    public String receiverCityAddr = "";
    public String receiverRegionAddr = "";
    public String receiverDetailAddr = "";
    public String modifyCode;
    public float totalDiscount = 0.0f;
    public String parentOrderID;
    public ArrayList<Integer> alGroupContactIDs = new ArrayList<Integer>();
    public int iTotalPeople = 0;
    public int iChild = 0;
    public int iBabySeat = 0;
    public int iActuralPeople = 0;
    public int iRemainPeople = 0;
    public EnumBookingPurpose ePurpose = EnumBookingPurpose.NONE;
    public String strPurpose = "";

    public GroupInviteInfo mGroupInviteInfo;

    public StoreAppCustomInfo.eV20STORETYPES eStoreType = StoreAppCustomInfo.eV20STORETYPES.UNKNOWN;

    public EnumStoreDataType eStoreDataType = EnumStoreDataType.none;
    public EnumYesNo eIsStoreToHQOrder = EnumYesNo.NO;

    public String strOrderIdForCreditCard = "";
    public EnumOrderBookingType eOrderBookingType = EnumOrderBookingType.OnlyOrder;

    public String strVipId = "";
    public EnumShippingStatus eShippingStatus = EnumShippingStatus.NotShipped;
    public EnumYesNo eBox = EnumYesNo.NO;
    public long isWait = 0;
    public int iSort = 0;
    public String strWaitId = "";
	public EnumOrderFrom eOrderFrom = EnumOrderFrom.None;
	/**
	 * Keys are "area|table" or a bare table name; each IntHolder's arInteger holds count, seat and
	 * split at indexes 0, 1 and 2, as generateJsonSeats writes them.
	 */
	public IndexLinkedHashMap<String,IntHolder> ilhmTables = new IndexLinkedHashMap<String,IntHolder>();
	public IndexLinkedHashMap<String,IntHolder> ilhmLastTables = new IndexLinkedHashMap<String,IntHolder>();
	public Calendar cLastWarnDate = null;
	public Calendar cLastConfirmDate = null;
	public EnumYesNo eWarnResponse = EnumYesNo.NO;
	public EnumYesNo eAutoReserved = EnumYesNo.NO;
	/**
	 * judgeWillSendNotification forces result 3 once this count exceeds 1, so the starting value 1
	 * means that override is not yet triggered.
	 */
	public int iWarnSentCount = 1;
	public String strOrderShortId = "";
	/**
	 * Length of the booking slot in minutes, added to the due or accepted time by getDoneDateTime
	 * and getDueTimeDurationString.
	 */
	public int iBookingLotTime = 0;
	public int iBufferTime = 0;
	public int iConfirmedLotTime = 0;
	
	public int iRating = 0;
	public String strRatingComment = "";
    /**
     * Counts group members whose remarks are non-empty; with no invite info the result is 0. A
     * member with null remarks would throw on length().
     */
    public int getGuestRemarksCount() {
        if (mGroupInviteInfo== null) return 0;
        int iCount = 0;
        for (int idx=0; mGroupInviteInfo != null && idx < mGroupInviteInfo.alMembers.size(); idx++) {
            if (mGroupInviteInfo.alMembers.get(idx).strRemarks.length() > 0)iCount++;
        }
        return iCount;
    }

	/**
	 * Written by getOrderSubTotalByDeliverType or setOrderSubTotal and read by getOrderTotal, so
	 * the total is only as current as the last of those calls.
	 */
	private Double dSubTotal = 0.0;
	public Double dPayFee = 0.0;
	/**
	 * Set by getShippingCost(DeliverRule) to the sum of the per-sub-type costs, or directly
	 * through setShippingCost.
	 */
	private Double dShippingCost = 0.0;
	private boolean isDefaultTimeZone = true;
	public Double dPointConsumed = 0.0;
	public Double pointGet = 0.0;
	private Double dCouponDiscount = 0.0;
	public String orderRemarks = "";
	public String strStoreRemarks = "";
	public String strProductCode = "Oin";					// default Oin
	public EnumYesNo eIsPaid = EnumYesNo.NO;

	public EnumOrderSyncType eSyncType = EnumOrderSyncType.NONE;
	
	public EnumYesNo eSmsNoti = EnumYesNo.YES;
	public EnumYesNo eEmailNoti = EnumYesNo.YES;
	public EnumYesNo eFBMsgNoti = EnumYesNo.YES;
	public String strReservationId = "";
	public int iNotMe = 0;
	public String strContractType = "";
	public int iOrderCanceledByOPId = 0;
    public EnumYesNo eDisableAutoOrderStateChange = EnumYesNo.NO;
    public EnumManualContactStatus eManualContactStatus = EnumManualContactStatus.NONE;
    public Calendar cLastManualContactDate = null;

	public int iStorePoint = 0;
	public PaymentState depositState = PaymentState.None;
	public int iDepositRequestNotiCounter = 0;
	public String strOrderHashKey = "";
	public EnumYesNo eOpProcessed = EnumYesNo.NO;
	public Calendar cCancelDate = null;
	public Calendar cDepositRequestDate = null;
	public ArrayList<String> alTags = new ArrayList<String>();
	public int iStandbySort = -1;
	public int iCheckinSort = -1;
	public int iChildTableware = 0;
	public String strEats365RestaurantCode = "";
	public String strEats365ReferenceId = "";
	public int iSeatingStatus = 0;
	public int iSeatLock = 0;

	
    /**
     * Map from item serial number to category id, used by getItemsWithMembers to fill in missing
     * ids; it stays null until setProdId2CateId is called.
     */
    private HashMap<String,String> prdId2CateId = null;
    private HashMap<String,String> prdId2ProdGrpId = null;

    public ArrayList<OrderItem> items = new ArrayList<OrderItem>();
    private ArrayList<CouponDetails> alCouponIDs = new ArrayList<CouponDetails>();

	public IndexLinkedHashMap<Integer, ArrayList<OrderItem>> ilhmOrderPackages = new IndexLinkedHashMap<Integer, ArrayList<OrderItem>>();
	public ArrayList<StoreAppGeneralUserInfo> alOrderedMembers = new ArrayList<StoreAppGeneralUserInfo>();
	public ArrayList<String> alRemainSIPAccounts = new ArrayList<String>();

	private ArrayList<V20Promotion> alPromotions = new ArrayList<V20Promotion>();
	
	public ArrayList<CouponDetails> alCouponDetails = new ArrayList<CouponDetails>();

	public IndexLinkedHashMap<EnumDeliverType,ArrayList<OrderItem>> ilhmItems = new IndexLinkedHashMap<EnumDeliverType,ArrayList<OrderItem>>();
	
	/**
	 * Per deliver sub type, the summed price of each prize type; rebuilt from scratch on every
	 * getOrderSubTotalByDeliverType call.
	 */
	private IndexLinkedHashMap<EnumDeliverSubType,IndexLinkedHashMap<EnumPrizeType,Double>> ilhmilhmSubtotal = new IndexLinkedHashMap<EnumDeliverSubType,IndexLinkedHashMap<EnumPrizeType,Double>>();
	
	public ArrayList<StoreAppGeneralUserInfo> alOrderDest = new ArrayList<StoreAppGeneralUserInfo>();
	public final StartEndDateTime sedtSeatDate = new StartEndDateTime();
	public ArrayList<StoreAppTransaction> alTransaction = new ArrayList<StoreAppTransaction>();

	/**
	 * Moves every Calendar held now, including each transaction's timestamps and pay-rule
	 * deadlines, into the given zone. Calendar.setTimeZone keeps the instant and recomputes the
	 * field values, so 12:00 UTC becomes 20:00 in a UTC+8 zone. Calendars assigned after this call
	 * keep their own zone, and isDefaultTimeZone reports false from now on.
	 */
	public void setTimeZone(TimeZone _timeZone) {
		timeZone = _timeZone;
		isDefaultTimeZone = false;
		if (cDueDate != null) cDueDate.setTimeZone(_timeZone);
		if (cLastConfirmDate != null) cLastConfirmDate.setTimeZone(_timeZone);
		if (cLastWarnDate != null) cLastWarnDate.setTimeZone(_timeZone);
		if (cTimeStamp != null) cTimeStamp.setTimeZone(_timeZone);
		if (cOrderCreateDateTime != null) cOrderCreateDateTime.setTimeZone(_timeZone);
		if (dtShippingDate != null) dtShippingDate.setTimeZone(_timeZone);
		
		if (sedtSeatDate.dtStartDateTime != null) sedtSeatDate.dtStartDateTime.setTimeZone(_timeZone);
		if (sedtSeatDate.dtEndDateTime != null) sedtSeatDate.dtEndDateTime.setTimeZone(_timeZone);

		if (cLastManualContactDate != null) cLastManualContactDate.setTimeZone(_timeZone);
		if (cCancelDate != null) cCancelDate.setTimeZone(_timeZone);
		if (cDepositRequestDate != null) cDepositRequestDate.setTimeZone(_timeZone);
		
		for (StoreAppTransaction tmpTransaction : alTransaction ) {
			if ( tmpTransaction.cTimeStamp!=null ) tmpTransaction.cTimeStamp.setTimeZone(_timeZone);
			if ( tmpTransaction.cDestinationConfirmTimestamp!=null ) tmpTransaction.cDestinationConfirmTimestamp.setTimeZone(_timeZone);
			if ( tmpTransaction.cDestinationConfirmTimestamp!=null ) tmpTransaction.cDestinationConfirmTimestamp.setTimeZone(_timeZone);
			
			for ( PayRule tmpPayRule : tmpTransaction.ilhmPayRule.values() ) {
				if ( tmpPayRule.cDeadline != null ) tmpPayRule.cDeadline.setTimeZone(_timeZone);
			}
		}
	}
	
	private TimeZone timeZone = TimeZone.getDefault();
	/**
	 * Falls back to the JVM default zone when the field was set to null.
	 */
	public TimeZone getTimeZone() { 
		if ( timeZone != null )
			return timeZone;
		else 
			return TimeZone.getDefault();
	}
	
	public final boolean isDefaultTimeZone() { return isDefaultTimeZone; }

	public enum EnumShippingStatus {
		NotShipped,
		Shipped
	}

	public enum EnumOrderSyncType {
		NONE,
		ISSUEDBYME,
		FROMOTHERDEVICE,
		APPLOGIN
	}
	
	/**
	 * Sums the count of each item, so two items with counts 2 and 3 give 5.
	 */
	public int getTotalItemCounts()
	{
		int totalItemCount = 0;
        for( OrderItem orderItem : items)
            totalItemCount += orderItem.count;
        
        return totalItemCount;
    }
	
    public Double getOrderSubTotal() { 
		return dSubTotal; 
	}
	
	public void setOrderSubTotal(Double dTmpSubTotal) { 
		dSubTotal = dTmpSubTotal;
	}
	
	/**
	 * Despite the name this returns nothing: it rebuilds ilhmItems and ilhmilhmSubtotal for the
	 * requested deliver type, then stores the NORMAL-price sum in dSubTotal and the BONUS-price
	 * sum in dPointConsumed. Each price adds price times item count, so an item of count 2 priced
	 * 50 NORMAL and 10 BONUS adds 100 to the subtotal and 20 to the points.
	 */
	public void getOrderSubTotalByDeliverType( EnumDeliverType eType ) {
		EnumDeliverSubType eSubType = EnumDeliverSubType.NORMAL;
		IndexLinkedHashMap<EnumPrizeType,Double> ilhmSubtotal;
		ArrayList<OrderItem> aList;
		ilhmilhmSubtotal.clear();
		ilhmItems.clear();
		for( OrderItem orderItem : items)
		{
			// An item tagged with several matching deliver types is counted once per matching tag.
			if (orderItem.alDeliverTypes.size() > 0)	// delivery types set per item
			{
				for ( EnumDeliverType eTmpType : orderItem.alDeliverTypes) {
			        // For HDL the item's tag picks the sub type: HDL is NORMAL, FTHDL is
			        // FREEZETEMP and LTHDL is LOWTEMP. Any other tag is skipped; the break leaves
			        // only the switch, so the loop goes on to the next tag.
			        switch( eType ) {
				        case HDL:
				        	if ( eTmpType == eType ) {
				        		eSubType = EnumDeliverSubType.NORMAL;
				        	} else if ( eTmpType == EnumDeliverType.FTHDL ) {
				        		eSubType = EnumDeliverSubType.FREEZETEMP;
				        	} else if ( eTmpType == EnumDeliverType.LTHDL ) {
				        		eSubType = EnumDeliverSubType.LOWTEMP;
				        	} else
				        		break;
				        	
				        	// Items are grouped under their own tag, so frozen and low-temperature
				        	// items get separate lists even though the caller asked for HDL.
				        	aList = ilhmItems.get(eTmpType);			        	
				        	if ( aList == null ) {
					        	aList = new ArrayList<OrderItem>();
					        	ilhmItems.put(eTmpType, aList);
					        }
					        
					        ilhmSubtotal = ilhmilhmSubtotal.get(eSubType);			        	
				        	if ( ilhmSubtotal == null ) {
						        ilhmSubtotal = new IndexLinkedHashMap<EnumPrizeType,Double>();
					        	ilhmilhmSubtotal.put(eSubType,ilhmSubtotal);
				        	}
				        	
							for ( Map.Entry<EnumPrizeType,Double> entry : orderItem.ilhmDPrize.entrySet() ) {
								Double dTmpAmount = ilhmSubtotal.get(entry.getKey());
								if ( dTmpAmount == null ) dTmpAmount = 0.0;
								dTmpAmount += entry.getValue() * orderItem.count;
								ilhmSubtotal.put(entry.getKey(), dTmpAmount);
							}
							aList.add(orderItem);
				        	break;	        
				        default:
				        	// For other deliver types only an exact tag match counts, and it
				        	// always lands in the NORMAL sub type.
				        	if ( eTmpType == eType ) {
				        		eSubType = EnumDeliverSubType.NORMAL;
			
					        	ilhmSubtotal = ilhmilhmSubtotal.get(eSubType);			        	
					        	if ( ilhmSubtotal == null ) {
							        ilhmSubtotal = new IndexLinkedHashMap<EnumPrizeType,Double>();
						        	ilhmilhmSubtotal.put(eSubType,ilhmSubtotal);
					        	}
					        	
					        	aList = ilhmItems.get(eType);			        	
					        	if ( aList == null ) {
						        	aList = new ArrayList<OrderItem>();
						        	ilhmItems.put(eType, aList);
						        }
					        	
					        	for ( Map.Entry<EnumPrizeType,Double> entry : orderItem.ilhmDPrize.entrySet() ) {
									Double dTmpAmount = ilhmSubtotal.get(entry.getKey());
									if ( dTmpAmount == null ) dTmpAmount = 0.0;
									dTmpAmount += entry.getValue() * orderItem.count;
									ilhmSubtotal.put(entry.getKey(), dTmpAmount);
								}
								aList.add(orderItem);
				        	}
				        	break;	        
			        }
				}
			} else
			{
				// Items without deliver types still add to the NORMAL subtotal but are not placed
				// in any ilhmItems list.
				eSubType = EnumDeliverSubType.NORMAL;

	        	ilhmSubtotal = ilhmilhmSubtotal.get(eSubType);			        	
	        	if ( ilhmSubtotal == null ) {
			        ilhmSubtotal = new IndexLinkedHashMap<EnumPrizeType,Double>();
		        	ilhmilhmSubtotal.put(eSubType,ilhmSubtotal);
	        	}
				
				for ( Map.Entry<EnumPrizeType,Double> entry : orderItem.ilhmDPrize.entrySet() ) {
					Double dTmpAmount = ilhmSubtotal.get(entry.getKey());
					if ( dTmpAmount == null ) dTmpAmount = 0.0;
					dTmpAmount += entry.getValue() * orderItem.count;
					ilhmSubtotal.put(entry.getKey(), dTmpAmount);
				}
			}

        }
		
		// Both totals are reset first, so they come only from the maps just rebuilt; prize types
		// other than BONUS and NORMAL are ignored.
		dSubTotal = 0.0;
		dPointConsumed = 0.0;
		for ( IndexLinkedHashMap<EnumPrizeType,Double> tmpilhmSubtotal : ilhmilhmSubtotal.values() ) {
			for ( Map.Entry<EnumPrizeType,Double> entry : tmpilhmSubtotal.entrySet() ) {
				if ( entry.getKey() == EnumPrizeType.BONUS ) {
					dPointConsumed += entry.getValue(); 
				} else if ( entry.getKey() == EnumPrizeType.NORMAL ) {
					dSubTotal += entry.getValue(); 
				}
			}
		}

		
    }
	
	/**
	 * True when at least one coupon or promotion is attached.
	 */
	private boolean isNeedToCalcDiscount() {
		if ( alCouponIDs.size() > 0 )
			return true;
		if ( alPromotions.size() > 0 )
			return true;
		return false;
	}

	/**
	 * Subtracts the discount, clamps at zero, then adds the pay fee and the shipping cost. With
	 * subtotal 100, discount 120, fee 5 and shipping 60 the result is 0 + 5 + 60 = 65. Member role
	 * skips the discount step, and calcdiscount's return value is not used here, so totalDiscount
	 * is whatever was last stored.
	 */
	public Double getOrderTotal() {
    	if ( eOwnerRole != EnumOwnerRole.Member ) {
			if ( isNeedToCalcDiscount() ) calcdiscount();
    	}
    	Double _dSubTotal = dSubTotal-totalDiscount;
    	_dSubTotal = (_dSubTotal < 0D ? 0D : _dSubTotal) + dPayFee + dShippingCost;
    	if ( _dSubTotal.doubleValue() <0D )
    		_dSubTotal = 0D;
		return _dSubTotal;
    }
	
	public Double calcdiscount() {
		return 0D;
	}
	
	/**
	 * Applies the same member check as getOrderTotal before returning the stored discount.
	 */
	public float getTotalDiscount() {
    	if ( eOwnerRole != EnumOwnerRole.Member ) {
	    	if ( isNeedToCalcDiscount() ) calcdiscount();
    	}
        return totalDiscount;
    }

	public void setTotalDiscount(float _totalDiscount) { 
		totalDiscount = _totalDiscount; 
	}
	
	public String getStoreId() {
		return strStoreId;
	}
	
	
	public ArrayList<OrderItem> getItems() {
		return items;
	}
	
	/**
	 * Loads item rows by parentOrderID, not by this order's own id. When either id is missing on a
	 * row, both the category and the product group id are overwritten from the two maps keyed by
	 * itemSN, so both maps must be set first.
	 */
	public ArrayList<OrderItem> getItemsWithMembers() {
		ArrayList<OrderItem> alItems;
		alItems = StoreAppDBUtils.getOrderItemWithMemberList( parentOrderID );
		for ( OrderItem tmpItem : alItems ) {
			if ( tmpItem.strCategoryId == null || "".equals(tmpItem.strCategoryId) || tmpItem.itemID == null || "".equals(tmpItem.itemID) ) {
				tmpItem.strCategoryId = prdId2CateId.get(tmpItem.itemSN);
				tmpItem.itemID = prdId2ProdGrpId.get(tmpItem.itemSN);
			}
		}
		return alItems;
	}
	
	public int getTotalMember() {
		return alOrderedMembers.size();
	}
	
	public void setProdId2CateId(HashMap<String,String> tmpProdId2CateId) {		
		prdId2CateId = tmpProdId2CateId;		
	}
	public HashMap<String,String> getProdId2CateId() {		
		return prdId2CateId;		
	}
	
	public void setprdId2ProdGrpId(HashMap<String,String> tmpCategoryId2ProdGrpId) {		
		prdId2ProdGrpId = tmpCategoryId2ProdGrpId;		
	}
	public HashMap<String,String> getprdId2ProdGrpId() {		
		return prdId2ProdGrpId;		
	}

	/**
	 * Replaces any earlier coupons with this single one; null clears the list and turns useCoupon
	 * off.
	 */
	public void setCouponID( CouponDetails tmpCoupon ) {
		alCouponIDs.clear();
		if ( tmpCoupon != null ) {
			alCouponIDs.add( tmpCoupon );
			useCoupon = EnumYesNo.YES;
		} else {
			useCoupon = EnumYesNo.NO;
		}
	}
	
    /**
     * Copies the given coupons into the internal list; null or an empty list clears it and sets
     * useCoupon to NO.
     */
    public void setCouponIDs( ArrayList<CouponDetails> tmpCoupons ) {
		alCouponIDs.clear();
		if ( tmpCoupons != null && tmpCoupons.size() > 0 ) {
			alCouponIDs.addAll( tmpCoupons );
			useCoupon = EnumYesNo.YES;
		} else {
			useCoupon = EnumYesNo.NO;
		}
	}

    /**
     * Returns the live internal list, so callers' changes affect discount checks but leave
     * useCoupon untouched.
     */
    public final ArrayList<CouponDetails> getCouponIDs() { 
    	return alCouponIDs; 
    }
    
    /**
     * Returns the constant's ordinal, so the number depends on EnumYesNo's declaration order.
     */
    public int getIsAGroupBuyOrder() {
    	return isAGroupBuyOrder.ordinal();
    }

    /**
     * Formats adults then children, with adults taken as total minus children: 5 people with 2
     * children give "3,2".
     */
    public String getPeopleCount() {
    	return String.valueOf(iTotalPeople - iChild) + "," + String.valueOf(iChild);
    }
    
    public int getTotalPeople() {
    	return iTotalPeople;
    }
    
    public int getTotalChild() {
    	return iChild;
    }
    
    public Double getCouponDiscount() {
    	return dCouponDiscount;
    }
    
    public void setCouponDiscount( Double dTmpCouponDiscount ) {
    	dCouponDiscount = dTmpCouponDiscount;
    }

	/**
	 * Pickup costs nothing and yields only a NORMAL entry of 0. Otherwise each sub type in the
	 * subtotal gets its own cost from its deliver groups. A group whose minimum is above the
	 * NORMAL amount sets the cost to the basic cost plus the group's cost; groups whose minimum is
	 * met leave dCost unchanged, so the last applying group wins. With basic 60, one group of
	 * minimum 1000 and cost 20, an amount of 800 costs 80 and 1200 costs 0.
	 */
	private IndexLinkedHashMap<EnumDeliverSubType,Double> calcShippingCost( DeliverRule deliverRule, IndexLinkedHashMap<EnumDeliverSubType,IndexLinkedHashMap<EnumPrizeType,Double>> ilhmTmpSubtotal ) {
		IndexLinkedHashMap<EnumDeliverSubType,Double> ilhmShippingCost = new IndexLinkedHashMap<EnumDeliverSubType,Double>();
		if ( deliverRule.eDeliverType == EnumDeliverType.PU ) {
			ilhmShippingCost.put(EnumDeliverSubType.NORMAL, 0.0);
			return ilhmShippingCost;
		}
		for ( Map.Entry<EnumDeliverSubType,IndexLinkedHashMap<EnumPrizeType,Double>> entry : ilhmTmpSubtotal.entrySet() ) {
			ArrayList<DeliverGroup> alGroups = deliverRule.ilhmDeliverGroups.get(entry.getKey());
			if ( alGroups == null ) {
				// a sub type without deliver groups leaves no shipping cost at all
				ilhmShippingCost.clear();
				return ilhmShippingCost;
			}
			Double dCost = 0.0;
			for ( DeliverGroup deliverGroup : alGroups ) {
				Double dAmount = entry.getValue().get(EnumPrizeType.NORMAL);
				if ( dAmount == null || dAmount < deliverGroup.iMinAmount )
					dCost = deliverRule.basicShippingCost + deliverGroup.dShippingCost;
				// a group with this minimum amount always uses its own shipping cost
				if ( deliverGroup.iMinAmount == 9999999 )
					dCost = deliverGroup.dShippingCost;
			}
			ilhmShippingCost.put(entry.getKey(), dCost);
		}
		return ilhmShippingCost;
	}

	/**
	 * Recomputes the subtotals for the order's own deliverType before pricing, so calling this
	 * also refreshes dSubTotal and ilhmItems. A null rule gives an empty map and a shipping cost
	 * of 0.
	 */
	public IndexLinkedHashMap<EnumDeliverSubType,Double> getShippingCost( DeliverRule deliverRule ) {
		IndexLinkedHashMap<EnumDeliverSubType,Double> ilhmShippingCost;
		if ( deliverRule != null ) {
			getOrderSubTotalByDeliverType(deliverType);
			ilhmShippingCost = calcShippingCost(deliverRule, ilhmilhmSubtotal);
		} else
			ilhmShippingCost = new IndexLinkedHashMap<EnumDeliverSubType,Double>();
		dShippingCost = 0.0;
		for ( Double dTmpCost : ilhmShippingCost.values() )
			dShippingCost += dTmpCost;
		// Recomputes dPointConsumed as the BONUS sum over all sub types, which matches what the
		// subtotal pass already stored when a rule was given.
		if ( ilhmilhmSubtotal != null ) {
			dPointConsumed = 0.0;
			for ( IndexLinkedHashMap<EnumPrizeType,Double> tmpilhmSubtotal : ilhmilhmSubtotal.values() ) {
				Double dTmpPoint = tmpilhmSubtotal.get(EnumPrizeType.BONUS);
				if ( dTmpPoint != null )
					dPointConsumed += dTmpPoint;
			}
		}
		return ilhmShippingCost;
	}

	public Double getShippingCost() {
		return dShippingCost;
	}

	public void setShippingCost( Double dTmpShippingCost ) {
		dShippingCost = dTmpShippingCost;
	}

    /**
     * For accepted or done orders with a seat start, the seat start wins when there is no due date
     * or it is earlier. For Standby orders a later seat start also wins. Otherwise the due date is
     * used. The result is a copy, so callers may change it, and it is null when neither date
     * exists.
     */
    public Calendar getAcceptedDateTime() {
    	Calendar cTmp = null;
    	if ( ( orderState == OrderState.Accepted || orderState == OrderState.Done )
    			&& sedtSeatDate.dtStartDateTime != null ) {
			if ( cDueDate == null || sedtSeatDate.dtStartDateTime.before(cDueDate) )
    			cTmp = (Calendar) sedtSeatDate.dtStartDateTime.clone();
			else if ( eOrderFrom == EnumOrderFrom.Standby ) {
				if ( sedtSeatDate.dtStartDateTime.after(cDueDate) )
	    			cTmp = (Calendar) sedtSeatDate.dtStartDateTime.clone();
			}
    	}
    	if ( cTmp == null ) {
    		if ( cDueDate != null ) {
				cTmp = (Calendar) cDueDate.clone();
				cTmp.getTimeInMillis();	// recompute the calendar fields
	    	}
    	}
    	return cTmp;
    }
    
    /**
     * Prefers a copy of the seat end time. Without it, the accepted time plus the booking lot
     * minutes minus one second is used, and a lot time of zero or less counts as one minute. For
     * an accepted time of 18:00 and a lot of 90 minutes this gives 19:29:59.
     */
    public Calendar getDoneDateTime() {
    	Calendar cTmp = null;
    	if ( sedtSeatDate.dtEndDateTime != null )
			cTmp = (Calendar) sedtSeatDate.dtEndDateTime.clone();
    	if ( cTmp == null ) {
    		cTmp = getAcceptedDateTime();
    		if ( cTmp != null ) {
				cTmp.add(Calendar.MINUTE, iBookingLotTime<=0?1:iBookingLotTime );
				cTmp.add(Calendar.SECOND, -1);
				cTmp.getTimeInMillis();	// recompute the calendar fields
	    	}
    	}
    	return cTmp;
    }

    public Calendar getCareStartDateTime() {
    	// Standby orders start care at the seat start, or at the creation time when no seat start
    	// is set, so cOrderCreateDateTime must not be null in that case. Other orders use
    	// getAcceptedDateTime.
    	return eOrderFrom == EnumOrderFrom.Standby ? (sedtSeatDate.dtStartDateTime != null ? (Calendar) sedtSeatDate.dtStartDateTime.clone() : (Calendar) cOrderCreateDateTime.clone()) : getAcceptedDateTime();
    }
    
    /**
     * Rounds any partial minute up: a span of 90 minutes 30 seconds gives 91. The result is 0
     * unless both seat times are set. The millisecond difference is a double, so the division is
     * not truncated.
     */
    public int getDurationMinutes() {
    	int iTmp = 0;
    	if ( sedtSeatDate.dtStartDateTime != null && sedtSeatDate.dtEndDateTime != null ) {
    		double dMilli = (sedtSeatDate.dtEndDateTime.getTimeInMillis()-sedtSeatDate.dtStartDateTime.getTimeInMillis());
    		if(BuildConfigWrapper.inDebug()) {
    			android.util.Log.d(TAG,"getDurationMinutes cEnd=" + StoreAppUtils.getDateTimeStringDash(sedtSeatDate.dtEndDateTime)
    				+ ", cStart=" + StoreAppUtils.getDateTimeStringDash(sedtSeatDate.dtStartDateTime)
    				+ ", dMilli=" + dMilli
    				+ ", ceil=" + Math.ceil(dMilli/(1000*60))
    				+ ", floor=" + Math.floor(dMilli/(1000*60)));
    		}
    		 
    		iTmp = (int) Math.ceil(dMilli/(1000*60));
    	}
    	return iTmp;
    }
    
	/**
	 * Returns the issuer only when it has a non-empty name; otherwise the receiver, which may
	 * itself be null.
	 */
	public StoreAppGeneralUserInfo getMainContact() {
    	if ( mIssuer != null && mIssuer.strName != null && mIssuer.strName.length() > 0 )
    		return mIssuer;
    	else
    		return mReceiver;
    }
	
	public String getFirstTableName() {
		if ( ilhmTables.size() > 0 ) {
			// The pipe is escaped because split takes a regular expression, where a bare pipe
			// means alternation.
			String[] tmpArray = ilhmTables.getKeyByIndex(0).split("\\|");
			if ( tmpArray.length > 0 ) {
				// key is "area|table" or just "table"
				return tmpArray[tmpArray.length - 1];
			}
		}
		return "";
	}
	
	public final ArrayList<V20Promotion> getPromotions() { 
    	return alPromotions; 
    }
	
    /**
     * An empty list leaves the current promotions in place, so this cannot clear them.
     */
    public void setPromotions( ArrayList<V20Promotion> tmpPromotions ) {
		if ( tmpPromotions.size() > 0 ) {
			alPromotions.clear();
			alPromotions.addAll( tmpPromotions );
		}
	}

    /**
     * An item counts as a ticket when its sub id is non-empty.
     */
    public boolean hasTicket() {
    	boolean bTmp = false;
    	for ( OrderItem orderItem : items ) {
    		if ( orderItem.strSubId.length() > 0 ) {
    			bTmp = true;
    			break;
    		}
    	}
    	return bTmp;
    }
    
	/**
	 * Without tables, the total head count is used. Otherwise each table adds its count when the
	 * split flag is 1, else its seat number. Table A with count 2, seat 4, split 0 and table B
	 * with count 3, seat 6, split 1 give 4 + 3 = 7.
	 */
	public int getTotalUsedSeats() {
		int iSeats = 0;
		if ( ilhmTables.size() == 0 )
			iSeats = iTotalPeople;
		else {
			for ( IntHolder tmpIntHolder : ilhmTables.values() ) {
				iSeats += tmpIntHolder.arInteger[2] == 1 ? tmpIntHolder.arInteger[0] : tmpIntHolder.arInteger[1];
			}
		}
		return iSeats;
	}
	
	public String getAID() {
		return hasTicket() ? "1" : "0";
	}
	
	/**
	 * Groups the tables by area and writes an array of objects, each with an area name and a
	 * tables array of name, count, seat and split. Keys without an area go under "all", while
	 * empty keys and keys with more than one pipe are skipped.
	 */
	public JSONArray generateJsonSeats() {
		JSONArray jsonArray = new JSONArray();
		IndexLinkedHashMap<String,IndexLinkedHashMap<String,IntHolder>> tmpAreas = new IndexLinkedHashMap<String,IndexLinkedHashMap<String,IntHolder>>();
		for ( Map.Entry<String,IntHolder> entry : ilhmTables.entrySet() ) {
			String[] tmpArray = entry.getKey().split("\\|");
			String areaName = "";
			String tableName = "";
			if ( tmpArray.length == 2 ) {
				areaName = tmpArray[0];
				tableName = tmpArray[1];
			} else if ( tmpArray.length == 1 ) {
				if ( tmpArray[0].length() > 0 ) {
					areaName = "all";
					tableName = tmpArray[0];
				} else
					continue;
			} else
				continue;
			
			IndexLinkedHashMap<String,IntHolder> tmpTables = tmpAreas.get(areaName);
			if ( tmpTables == null ) {
				tmpTables = new IndexLinkedHashMap<String,IntHolder>();
				tmpAreas.put(areaName, tmpTables );
			}
			tmpTables.put( tableName, entry.getValue() );
		}
		
		// Each object is added to its array before it is filled, so a JSON exception leaves a
		// partial array; the exception is swallowed and that partial array is returned.
		try {
			for ( Map.Entry<String,IndexLinkedHashMap<String,IntHolder>> entry : tmpAreas.entrySet() ) {
				JSONObject jsonObjectTmp0 = new JSONObject();
				jsonArray.put(jsonObjectTmp0);
				jsonObjectTmp0.put( SeatInfo.area.name(), entry.getKey() );
				JSONArray jsonArrayTmp = new JSONArray();
				jsonObjectTmp0.put( SeatInfo.tables.name() , jsonArrayTmp );
				for ( Map.Entry<String,IntHolder> entrySeat : entry.getValue().entrySet() ) {
					JSONObject jsonObjectTmp = new JSONObject();
					jsonArrayTmp.put(jsonObjectTmp);
				    IntHolder intHolderTmp = entrySeat.getValue();
					jsonObjectTmp.put( SeatInfo.name.name(), entrySeat.getKey() );
					jsonObjectTmp.put( SeatInfo.count.name(), intHolderTmp.arInteger[0] );
					jsonObjectTmp.put( SeatInfo.seat.name(), intHolderTmp.arInteger[1] );
					jsonObjectTmp.put( SeatInfo.split.name(), intHolderTmp.arInteger[2] );
				}
			}
		} catch (Exception e) {
		}
		
		return jsonArray;
	}
	
	/**
	 * Formats "HH:mm - HH:mm" in the order's zone, with the end at the due time plus the lot
	 * minutes minus one second. A due time of 18:00 with a 120-minute lot gives "18:00 - 19:59".
	 * With no lot time the text ends after the dash, and with no due date it is empty.
	 */
	public String getDueTimeDurationString() {
		SimpleDateFormat simpleDateFormatHHmm = new SimpleDateFormat("HH:mm");
		simpleDateFormatHHmm.setTimeZone(timeZone);
		StringBuilder stringBuilderTmp = new StringBuilder();
		if ( cDueDate != null ) {
			stringBuilderTmp.append( simpleDateFormatHHmm.format(cDueDate.getTime())).append(" - ");
			if ( iBookingLotTime > 0 ) {
				Calendar calTmp = (Calendar) cDueDate.clone();
				calTmp.add(Calendar.MINUTE, iBookingLotTime);
				calTmp.add(Calendar.SECOND, -1);
				stringBuilderTmp.append( simpleDateFormatHHmm.format(calTmp.getTime()));
			}
		}
		return stringBuilderTmp.toString();
	}
	
	public int judgeWillSendNotification() {
		// 0: nothing to send, 4: the warning was already answered
    	int iTmp = 0;
    	if ( cDueDate != null ) {
	    	// The due date is truncated to the start of its day, so the first check compares that
	    	// midnight against the creation time in whole days.
	    	Calendar cTmp = (Calendar) cDueDate.clone();		    	
			cTmp.set(Calendar.HOUR_OF_DAY, cTmp.getActualMinimum(Calendar.HOUR_OF_DAY));
			cTmp.set(Calendar.MINUTE, cTmp.getActualMinimum(Calendar.MINUTE));
			cTmp.set(Calendar.SECOND, cTmp.getActualMinimum(Calendar.SECOND));
			cTmp.set(Calendar.MILLISECOND, cTmp.getActualMinimum(Calendar.MILLISECOND));
			long ltmpBegin = cTmp.getTimeInMillis();
			long ltmpEnd =cOrderCreateDateTime.getTimeInMillis();
	
			long ltmpBetween = TimeUnit.MILLISECONDS.toDays(ltmpBegin-ltmpEnd);
			// For an order created at 10:00 on day 1 and due at 19:00 on day 3, midnight of day 3
			// is 1 day 14 hours after creation, so toDays gives 1 and the code is 1. A due date on
			// the creation day gives 2. cOrderCreateDateTime must be set whenever cDueDate is.
			iTmp = ltmpBetween>0?1:2;
			if ( iTmp == 1 ) {
				Calendar cSIPServerNow = StoreAppUtils.getSIPServerCorrectedNow();
				ltmpBegin = cDueDate.getTimeInMillis();
				ltmpEnd = cSIPServerNow.getTimeInMillis(); 
				// Code 1 becomes 3 when the due time is less than one whole day after the
				// corrected server time; at 12:00 on day 3 the gap is 7 hours, which gives 0 days
				// and so code 3.
				ltmpBetween = TimeUnit.MILLISECONDS.toDays(ltmpBegin-ltmpEnd);
				iTmp = ltmpBetween<1?3:1;
			}
    	}
    	// The later checks override in order: a still-requested order turns 1 into 2, more than
    	// one warning sent forces 3, an invalid receiver email forces 0, and an answered warning
    	// forces 4. mReceiver must not be null here.
    	if ( iTmp == 1 && orderState == OrderState.Requested )
    		iTmp = 2;
    	if ( iWarnSentCount > 1 )
    		iTmp = 3;
    	if ( !StoreAppUtils.isValidEmail( mReceiver.getContactMethod(EnumContactMethod.EMAIL)) )
    		iTmp = 0;
    	return eWarnResponse == EnumYesNo.YES ? 4 : iTmp;
	}
	
	/**
	 * Returns the first transaction whose name matches ignoring case and whose type is equal, or
	 * null.
	 */
	public StoreAppTransaction getTransaction( String strTransName,EnumTransactionType eTransType )
	{
		StoreAppTransaction foundTransaction = null;
		for ( StoreAppTransaction tmpStoreAppTransaction : alTransaction ) {
			if( tmpStoreAppTransaction.strName.equalsIgnoreCase(strTransName) && tmpStoreAppTransaction.eType == eTransType ) {
				foundTransaction = tmpStoreAppTransaction;
				break;
			}
		}
		return foundTransaction;
	}
	
	/**
	 * Stops at the first transaction named deposit even when it has no deposit pay rule, in which
	 * case the result is null.
	 */
	public PayRule getDepositInfo()
	{
		PayRule payRuleTmp = null;
		for ( StoreAppTransaction tmpStoreAppTransaction : alTransaction ) {
			if( tmpStoreAppTransaction.strName.equalsIgnoreCase(DEPOSIT) ) {
				payRuleTmp = tmpStoreAppTransaction.ilhmPayRule.get(DEPOSIT);
				break;
			}
		}
		return payRuleTmp;
	}
	
	/**
	 * True only when a deposit REQUEST transaction exists and the deposit rule's deadline is
	 * before the corrected server time; a missing deadline counts as not overdue.
	 */
	public boolean isOverPaymentDeadLine() {
		if ( getTransaction(DEPOSIT,EnumTransactionType.REQUEST) != null) {
			PayRule payRuleTmp = getDepositInfo();
			if ( payRuleTmp != null && payRuleTmp.cDeadline != null && payRuleTmp.cDeadline.before(StoreAppUtils.getSIPServerCorrectedNow()) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks up the named pay rule only inside the first deposit transaction; the named rule is not
	 * searched for in other transactions.
	 */
	public PayRule getPayRule( String strName  ) {
		PayRule payRuleTmp = null;
		for ( StoreAppTransaction tmpStoreAppTransaction : alTransaction ) {
			if( tmpStoreAppTransaction.strName.equalsIgnoreCase(DEPOSIT) ) {
				payRuleTmp = tmpStoreAppTransaction.ilhmPayRule.get(strName);
				break;
			}
		}
		return payRuleTmp;
	}
	
	/**
	 * Computes the deposit fee first from the head count and 0, then passes it to the named rule's
	 * getFee together with the head count. The result is 0 when the named rule is absent, and
	 * asking for DEPOSIT runs the deposit rule twice.
	 */
	public Double getFee( String strName ) {
		Double dTmpDepositFee = 0D;
		Double dTmpFee = 0D;
		PayRule depositRule = getDepositInfo();
		if ( depositRule != null ) {
			dTmpDepositFee = depositRule.getFee(getTotalPeople(),dTmpDepositFee);
		}
		PayRule payRuleTmp = getPayRule(strName);
		if ( payRuleTmp != null ) {
			dTmpFee = payRuleTmp.getFee(getTotalPeople(),dTmpDepositFee);
		}
		return dTmpFee;
	}
	
	
	/**
	 * Empties and drops each collection when the object is finalized. Because several of these
	 * lists are public fields, any other holder of the same list sees it emptied.
	 */
	@Override
    public void finalize() throws Throwable {
		items.clear();
		items = null;
		alCouponIDs.clear();
		alCouponIDs = null;
		ilhmOrderPackages.clear();
		ilhmOrderPackages = null;
		alGroupContactIDs.clear();
		alGroupContactIDs = null;
		alOrderedMembers.clear();
		alOrderedMembers = null;
		alRemainSIPAccounts.clear();
		alRemainSIPAccounts = null;
		alPromotions.clear();
		alPromotions = null;
		alCouponDetails.clear();
		alCouponDetails = null;
		ilhmItems.clear();
		ilhmItems = null;
		ilhmilhmSubtotal.clear();
		ilhmilhmSubtotal = null;
		ilhmTables.clear();
		ilhmTables = null;
		ilhmLastTables.clear();
		ilhmLastTables = null;
		alOrderDest.clear();
		alOrderDest = null;
		alTags.clear();
		alTags = null;
		alTransaction.clear();
		alTransaction = null;
	    super.finalize();
    }


}
