/*
 * Models a seating unit of a store, with its capacity and default booking length in minutes, plus
 * the orders booked on it, and answers time-based availability questions. Units nest through
 * ilhmItems. getGlobalId builds the key under which an order's ilhmTables records this unit's
 * share. getRemainSeats, getOccupiedOrders and isOccupied test alOrders against a given time.
 * getNextAvailTime and getPreseatNextAvailTime push a candidate start past overlapping orders in
 * alOrders and alPreseatOrders respectively. Clones get new lists that still refer to the same
 * order objects.
 */
package com.fendevan.storeapp.general.datastructure;

import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StoreAppSeatInfo {
	private static final String TAG = "StoreAppSeatInfo";
	
	public String strStoreId = "";
	public EnumSeatLevel eLevel = EnumSeatLevel.NONE;
	public ArrayList<StoreAppOrder> alOrders = new ArrayList<StoreAppOrder>();
	public ArrayList<StoreAppOrder> alPreseatOrders = new ArrayList<StoreAppOrder>();
	
	public String strUpperLevelId = "";
	public String strId = "";
	public String strType = "";
	/**
	 * Child units; clone copies the map but shares the children, while deepClone clones each child
	 * recursively.
	 */
	public IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmItems = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
	public int iSeats = 0;
	/**
	 * Default booking length in minutes; an order whose own length is 0 falls back to this in
	 * getRemainSeats.
	 */
	public int iBookingLotTime = 0;
	public int iAverageLotTime = 0;
	public EnumYesNo isBox = EnumYesNo.NO;		// box: only one order in seat at the same time.
	/**
	 * With NO, any overlapping active order drops getRemainSeats to 0. With YES, only that order's
	 * seat count for this unit is subtracted.
	 */
	public EnumYesNo canSplit = EnumYesNo.NO;
	public EnumYesNo isSplit = EnumYesNo.NO;
	
	public TimeZone timeZone;
	public HashSet<StoreAppSeatInfo> hsGroupTable = new HashSet<StoreAppSeatInfo>();
	
	/**
	 * A null or empty upper id leaves strUpperLevelId at "", so getGlobalId returns the bare id.
	 * iAverageLotTime starts equal to the booking length.
	 */
	public StoreAppSeatInfo(String strStoreId, EnumSeatLevel eLevel, String strUpperLevelId, String strId, int iSeats, int iBookingLotTime, EnumYesNo isBox, TimeZone timeZone){
		
		this.strStoreId = strStoreId;
		if(strUpperLevelId!=null && strUpperLevelId.length()>0)this.strUpperLevelId = strUpperLevelId;
		this.strId = strId;
		this.iSeats = iSeats;
		this.iBookingLotTime = iBookingLotTime;
		this.iAverageLotTime = iBookingLotTime;
		this.eLevel = eLevel;
		this.isBox = isBox;
		this.timeZone = timeZone;
	}
	
	public StoreAppSeatInfo(String strStoreId, EnumSeatLevel eLevel, String strId, int iSeats, int iBookingLotTime, EnumYesNo isBox, TimeZone timeZone){
		this(strStoreId, eLevel, "", strId, iSeats, iBookingLotTime, isBox, timeZone);
	}
	
	/**
	 * Seat units built without a level default to TABLE.
	 */
	public StoreAppSeatInfo(String strStoreId, String strUpperLayerId, String strId, int iSeats, int iBookingLotTime, EnumYesNo isBox, TimeZone timeZone){
		this(strStoreId, EnumSeatLevel.TABLE, strUpperLayerId, strId, iSeats, iBookingLotTime, isBox, timeZone);
	}
	
	
	public String getGlobalId(){
		if(strUpperLevelId.length()>0){
			// Only the upper id is trimmed, e.g. upper "A1 " and id "5" give "A1|5".
			return strUpperLevelId.trim()+ "|" + strId;
		}else{
			return strId;
		}
	}
	
	/** Return all the orders occupying this seat.**/
	public ArrayList<StoreAppOrder> getOccupiedOrders(){
		// Passes no date and this unit's own booking length; the occupancy rule itself lives in
		// StoreAppUtils.IsOccupied.
		return getOccupiedOrders(null, iBookingLotTime);
	}
	
	public ArrayList<StoreAppOrder> getOccupiedOrders(Calendar cDate, int iDefaultLotTime){
		ArrayList<StoreAppOrder> alTmpOrders = new ArrayList<StoreAppOrder>();
		ArrayList<StoreAppOrder> alRet = new ArrayList<StoreAppOrder>();

		alTmpOrders.addAll(alOrders);
		if(BuildConfigWrapper.inDebug())Log.d(TAG, "seat "+this.strId+", date="+StoreAppUtils.getDateTimeStringDash(cDate)+", alTmpOrders.size()="+alTmpOrders.size());
		
		for(StoreAppOrder order : alTmpOrders){
			// The requested lot time and this unit's default length both go to the shared
			// occupancy test, which decides each order alone.
			if(StoreAppUtils.IsOccupied(cDate, iDefaultLotTime, order, this.iBookingLotTime)){
				alRet.add(order);
				if(BuildConfigWrapper.inDebug())Log.d(TAG, "addOccupiedOrder. orderid="+order.orderId
						+", dueDate= " + StoreAppUtils.getDateTimeStringDash(order.cDueDate) 
						+", timezone="+cDate.getTimeZone().getDisplayName());
						
			}
		}
		
		return alRet;
	}
	
	
	/**
	 * These overloads default the lot time to 0 (later replaced by iBookingLotTime), skipping of
	 * accepted tables to true, and ignored ids to none.
	 */
	public int getRemainSeats(Calendar cDate){
		return getRemainSeats(cDate, 0, true);
	}
	
	public int getRemainSeats(Calendar cDate, int iDefaultLotTime){
		return getRemainSeats(cDate, iDefaultLotTime, true);
	}

	public int getRemainSeats(Calendar cDate, int iDefaultLotTime, boolean bApplySkipAcceptedTables){
		return this.getRemainSeats(cDate, iDefaultLotTime, bApplySkipAcceptedTables, "");
	}

	public int getRemainSeats(Calendar cDate, int iDefaultLotTime, String strIgnoreOrderId){
		return this.getRemainSeats(cDate, iDefaultLotTime, true, strIgnoreOrderId);
	}

	public int getRemainSeats(Calendar cDate, int iDefaultLotTime, String strIgnoreOrderId, HashSet<String> hsIgnoreOrderIds){
		return this.getRemainSeats(cDate, iDefaultLotTime, true, strIgnoreOrderId, hsIgnoreOrderIds);
	}
	
	public int getRemainSeats(Calendar cDate, int iDefaultLotTime, boolean bApplySkipAcceptedTables, String strIgnoreOrderId){
		return this.getRemainSeats(cDate, iDefaultLotTime, bApplySkipAcceptedTables, strIgnoreOrderId, null);
	}
	
	public int getRemainSeats(Calendar cDate, int iDefaultLotTime, boolean bApplySkipAcceptedTables, String strIgnoreOrderId, HashSet<String> hsIgnoreOrderIds){
		Calendar cGMTNow = StoreAppUtils.getSIPServerCorrectedNow();
		int iRemainSeats;
		ArrayList<StoreAppOrder> alTmpOrders = new ArrayList<StoreAppOrder>();
		iRemainSeats = iSeats;

		if(iDefaultLotTime<=0)iDefaultLotTime = iBookingLotTime;	// Replace zero with default seat length time.
		if(strIgnoreOrderId==null)strIgnoreOrderId = "";
		if(hsIgnoreOrderIds==null)hsIgnoreOrderIds = new HashSet<String>();

		// Orders whose ids are in the ignore set are dropped before any time test.
		for(StoreAppOrder od : alOrders){
			if(!hsIgnoreOrderIds.contains(od.orderId)){
				alTmpOrders.add(od);
			}
		}
		for(StoreAppOrder order : alTmpOrders){
			Calendar ct = order.getAcceptedDateTime();
			int iOrderBookingTime = order.iBookingLotTime;
			if(iOrderBookingTime==0)iOrderBookingTime = iBookingLotTime;	// 0 means using store setting value.
			if(ct!=null){
				// Example: an order accepted at 12:00 with length 90 and a lot time of 60 gives a
				// window from 11:00 to 13:29:59. A cDate counts only if it is strictly after 11:00
				// and strictly before 13:29:59. So a 60-minute booking starting at 11:00 does not
				// collide.
				Calendar cCareStart = (Calendar) ct.clone();
				Calendar cCareEnd = (Calendar) ct.clone();
				cCareStart.add(Calendar.MINUTE, -iDefaultLotTime);
				cCareEnd.add(Calendar.MINUTE, iOrderBookingTime);
				if(!bApplySkipAcceptedTables && order.orderState==OrderState.Accepted){
					// Accepted order keeps the seat at least until now, plus 10 minutes.
					if(cCareEnd.before(cGMTNow))cCareEnd = StoreAppUtils.getSIPServerCorrectedNow();
					// The 10 minutes are added in both branches, so an accepted order that has not
					// yet ended also gets its window stretched by 10 minutes.
					cCareEnd.add(Calendar.MINUTE, 10);
				}
				cCareEnd.add(Calendar.SECOND, -1);
				// Only Requested, Reserved and Accepted orders take seats. The order matching
				// strIgnoreOrderId, compared case-insensitively, is skipped.
				if(cDate.compareTo(cCareStart)>0 && cDate.before(cCareEnd)
						&& !order.orderId.equalsIgnoreCase(strIgnoreOrderId)
						&& (order.orderState==OrderState.Requested || order.orderState==OrderState.Reserved || order.orderState==OrderState.Accepted)){
					if(canSplit==EnumYesNo.NO){
						iRemainSeats = 0; 	// No one can be reserved.
					}else{
						// When arInteger[2] is 1, index 0 is subtracted; otherwise index 1. An
						// order without an entry for this unit subtracts nothing.
						IntHolder intHolder = order.ilhmTables.get(this.getGlobalId());
						if(intHolder!=null){
							iRemainSeats -= (intHolder.arInteger[2]==1)?intHolder.arInteger[0]:intHolder.arInteger[1];
						}
					}
				}
			}
		}
		// A box is all or nothing: with 6 seats and one order taking 2, the 4 left become 0.
		if(isBox==EnumYesNo.YES){
			if(iRemainSeats<iSeats)iRemainSeats=0;
		}
		// Several overlapping orders can push the count below zero, so the result is clamped to 0.
		return iRemainSeats>=0?iRemainSeats:0;
	}
	
	// Return the order that ended closest before cDate.
	public StoreAppOrder getPrevOrder(Calendar cDate){
		return getPrevOrder(cDate, null);
	}
	
	/**
	 * Measures the gap in whole minutes from each order's last second to cDate and keeps the
	 * smallest gap that is not negative. Ties go to the earlier order in the list. The 99999 start
	 * value drops orders that ended more than 99999 minutes (about 69 days) before. Because
	 * toMinutes truncates toward zero, an order ending less than a minute after cDate still gives
	 * a gap of 0 and qualifies.
	 */
	public StoreAppOrder getPrevOrder(Calendar cDate, StoreAppOrder ignoreOrder){
		long lTimeGap = 99999L, lTmpTimeGap;
		StoreAppOrder prevOrder = null;
		
		for(StoreAppOrder order : alOrders){
			Calendar cCertainOrderAcceptedTime = order.getAcceptedDateTime();
			cCertainOrderAcceptedTime.add(Calendar.MINUTE, order.iBookingLotTime);
			cCertainOrderAcceptedTime.add(Calendar.SECOND, -1);
			if(ignoreOrder!=null && order.orderId.equalsIgnoreCase(ignoreOrder.orderId))continue;
			
			lTmpTimeGap = TimeUnit.MILLISECONDS.toMinutes(cDate.getTimeInMillis()-cCertainOrderAcceptedTime.getTimeInMillis());
			if(lTmpTimeGap>=0 && lTmpTimeGap<lTimeGap){
				lTimeGap = lTmpTimeGap;
				prevOrder = order;
			}
		}
		
		return prevOrder;
		
	}
	
	public StoreAppOrder getNextOrder(Calendar cDate, boolean bLargerEqual){
		return getNextOrder(cDate, bLargerEqual, null);
	}
	
	/**
	 * Returns the first order in list order whose accepted time is at or after cDate (strictly
	 * after when bLargerEqual is false). It is the nearest one only if alOrders is kept in time
	 * order.
	 */
	public StoreAppOrder getNextOrder(Calendar cDate, boolean bLargerEqual, StoreAppOrder ignoreOrder){
		for(StoreAppOrder order : alOrders){
			Calendar cOrderAcceptedTime = order.getAcceptedDateTime();
			if(ignoreOrder!=null && order.orderId.equalsIgnoreCase(ignoreOrder.orderId))continue;
			if(bLargerEqual){
				if(cOrderAcceptedTime.compareTo(cDate)>=0){
					return order;
				}
			}else{
				if(cOrderAcceptedTime.compareTo(cDate)>0){
					return order;
				}
			}
		}
		return null;
		
	}
	
	/**
	 * The candidate window runs from the start to start plus iBookingTime minutes minus one
	 * second, with at least 1 minute. Each order is checked once in list order, so an order
	 * earlier in the list is not tested again after the candidate moves.
	 */
	public Calendar getNextAvailTime(Calendar cDate, int iBookingTime, HashSet<String> hsIgnoreOrderIds){
		Calendar cNextAvailTime = (Calendar) cDate.clone();
		Calendar cOrderAcceptedDate, cOrdeEndDate;
		Calendar cCareEnd = (Calendar) cNextAvailTime.clone();
		cCareEnd.add(Calendar.MINUTE, (iBookingTime<=0?1:iBookingTime));	// The end time of what user cares.
		cCareEnd.add(Calendar.SECOND,-1);
		cCareEnd.getTimeInMillis();	// Recompute the calendar fields.
		
		if(BuildConfigWrapper.inDebug())Log.d(TAG, "getNextAvailTime. seatid "+this.strId+", bookingLotTime="+iBookingTime+", alOrders.size()="+alOrders.size()
				+", defaultNextAvailTime="+StoreAppUtils.formattedEricStyleDate(cNextAvailTime, true)
				+", cCareEnd="+StoreAppUtils.formattedEricStyleDate(cCareEnd, true));
		for(StoreAppOrder order : alOrders){
			
			if(hsIgnoreOrderIds!=null && hsIgnoreOrderIds.contains(order.orderId))continue;
			
			cOrderAcceptedDate = order.getAcceptedDateTime();
			cOrdeEndDate = (Calendar) cOrderAcceptedDate.clone();
			cOrdeEndDate.add(Calendar.MINUTE, (order.iBookingLotTime>0?order.iBookingLotTime:1));
			cOrdeEndDate.add(Calendar.SECOND, -1);
			cOrdeEndDate.getTimeInMillis();
			
			if(BuildConfigWrapper.inDebug())Log.d(TAG, "seatid "+this.strId+", cOrderAcceptedDate="+StoreAppUtils.formattedEricStyleDate(cOrderAcceptedDate, true)
					+", order.iBookingLotTime="+order.iBookingLotTime+", cOrdeEndDate="+StoreAppUtils.formattedEricStyleDate(cOrdeEndDate, true));
			// Overlapping order: move the available time to just after the order ends.
			if(cNextAvailTime.compareTo(cOrdeEndDate)*cCareEnd.compareTo(cOrderAcceptedDate) <=0 ){
				cNextAvailTime = (Calendar) cOrdeEndDate.clone();
				cNextAvailTime.add(Calendar.SECOND, 1);
				cCareEnd = (Calendar) cNextAvailTime.clone();
				cCareEnd.add(Calendar.MINUTE, (iBookingTime<=0?1:iBookingTime));
				cCareEnd.add(Calendar.SECOND,-1);
				cCareEnd.getTimeInMillis();
			}
			
		}
		if(BuildConfigWrapper.inDebug())Log.d(TAG, "cNextAvailTime after process="+StoreAppUtils.getDateTimeStringDash(cNextAvailTime));
		
		return cNextAvailTime;
	}
	
	/**
	 * The candidate starts iBookingTime-1 minutes before cDate, so earlier starts that still cover
	 * cDate are tried. Example: cDate 12:00 with 30 minutes gives a candidate of 11:31 and a
	 * window end of 12:29:59.
	 */
	public Calendar getPreseatNextAvailTime(Calendar cDate, int iBookingTime, HashSet<String> hsIgnoreOrderIds){
		// Prepare the preseat care start/end time for the orders in alPreseatOrders.
		Calendar cNextAvailTime = (Calendar) cDate.clone();
		if(iBookingTime<1) iBookingTime = 1;
		cNextAvailTime.add(Calendar.MINUTE, -1*(iBookingTime-1));
		cNextAvailTime.getTimeInMillis();
		cNextAvailTime = (Calendar) cNextAvailTime.clone();
		Calendar cCareEnd = (Calendar) cDate.clone();
		cCareEnd.add(Calendar.MINUTE, iBookingTime); 
		cCareEnd.add(Calendar.SECOND,-1);
		cCareEnd.getTimeInMillis();
		
		Calendar cOrderAcceptedDate, cOrdeEndDate;
		if(BuildConfigWrapper.inDebug())Log.d(TAG, "getPreseatNextAvailTime. seatid "+this.strId+", bookingLotTime="+iBookingTime+", date="+StoreAppUtils.formattedEricStyleDate(cDate, true)+", alPreseatOrders.size()="+alPreseatOrders.size()
				+", defaultNextAvailTime="+StoreAppUtils.formattedEricStyleDate(cNextAvailTime, true)
				+", defaultCareEnd="+StoreAppUtils.formattedEricStyleDate(cCareEnd, true));
		for(StoreAppOrder order : alPreseatOrders){
			
			if(hsIgnoreOrderIds!=null && hsIgnoreOrderIds.contains(order.orderId))continue;
			
			cOrderAcceptedDate = order.getAcceptedDateTime();
			cOrdeEndDate = (Calendar) cOrderAcceptedDate.clone();
			cOrdeEndDate.add(Calendar.MINUTE, (order.iBookingLotTime>0?order.iBookingLotTime:1) );
			cOrdeEndDate.add(Calendar.SECOND, -1);
			cOrdeEndDate.getTimeInMillis();
			
			if(BuildConfigWrapper.inDebug())Log.d(TAG, "getPreseatNextAvailTime. seatid "+this.strId+", order.mReceiver.strName="+order.mReceiver.strName+", cOrderAcceptedDate="+StoreAppUtils.formattedEricStyleDate(cOrderAcceptedDate, true)
					+", order.iBookingLotTime="+order.iBookingLotTime+", cOrdeEndDate="+StoreAppUtils.formattedEricStyleDate(cOrdeEndDate, true));
			// Unlike getNextAvailTime, only the candidate moves here; the window end is widened in
			// the next step.
			if(cNextAvailTime.compareTo(cOrdeEndDate)*cCareEnd.compareTo(cOrderAcceptedDate) <=0 ){
				cNextAvailTime = (Calendar) cOrdeEndDate.clone();
				cNextAvailTime.add(Calendar.SECOND, 1);
				cNextAvailTime.getTimeInMillis();
			}
			
			// If fewer than iBookingTime whole minutes remain before the window end, the end is
			// reset from the candidate. Example: a candidate moved to 12:10 with end 12:29:59
			// leaves 19 minutes, less than 30, so the end becomes 12:39:59.
			if(TimeUnit.MILLISECONDS.toMinutes(cCareEnd.getTimeInMillis()-cNextAvailTime.getTimeInMillis())<iBookingTime){				
				cCareEnd = (Calendar) cNextAvailTime.clone();
				cCareEnd.add(Calendar.MINUTE, iBookingTime);
				cCareEnd.add(Calendar.SECOND,-1);
				cCareEnd.getTimeInMillis();
			}
			if(BuildConfigWrapper.inDebug())Log.d(TAG, "getPreseatNextAvailTime. seatid "+this.strId+", cNextAvailTime="+StoreAppUtils.formattedEricStyleDate(cNextAvailTime, true)
					+", cCareEnd="+StoreAppUtils.formattedEricStyleDate(cCareEnd, true));
		}
		if(BuildConfigWrapper.inDebug())Log.d(TAG, "getPreseatNextAvailTime after process="+StoreAppUtils.getDateTimeStringDash(cNextAvailTime));
		
		return cNextAvailTime;
	}
	
	/**
	 * True as soon as any order on this unit is Accepted.
	 */
	public boolean isAccepted(){
		for(StoreAppOrder order : alOrders){
			if(order.orderState==OrderState.Accepted)return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first order the shared occupancy test reports. A null set ignores no orders.
	 */
	public boolean isOccupied(Calendar cDate, int iBookingTime, HashSet<String> hsIgnoreOrderIds){
		if(hsIgnoreOrderIds==null)hsIgnoreOrderIds = new HashSet<String>();
		boolean bRet = false;
		for(StoreAppOrder order : alOrders){
			if(hsIgnoreOrderIds.contains(order.orderId))continue;
			bRet = StoreAppUtils.IsOccupied(cDate, iBookingTime, order, iBookingLotTime);
			if(bRet)break;
		}
		
		return bRet;
	}
	
	public boolean isOccupied(Calendar cDate, int iBookingTime){
		
		return isOccupied(cDate, iBookingTime, null);
	}
	
	public ArrayList<StoreAppOrder> getAcceptedOrders(){
		
		ArrayList<StoreAppOrder> alRet = new ArrayList<StoreAppOrder>();
		
		for(StoreAppOrder order : alOrders){
			if(order.orderState==OrderState.Accepted){
				alRet.add(order);
			}
		}
		
		return alRet;
	}
	
	public ArrayList<StoreAppOrder> getWarningOrders(){
		
		ArrayList<StoreAppOrder> alRet = new ArrayList<StoreAppOrder>();
		
		for(StoreAppOrder order : alOrders){
			// The warning rule is decided by StoreAppUtils.IsWarningOrder for each order.
			if(StoreAppUtils.IsWarningOrder(order)){
				alRet.add(order);
			}
		}
		
		return alRet;
	}
	
	@Override
	public StoreAppSeatInfo clone(){
		StoreAppSeatInfo cloneObj = new StoreAppSeatInfo(this.strStoreId, this.strUpperLevelId, this.strId, this.iSeats, this.iBookingLotTime, this.isBox, this.timeZone);
		cloneObj.eLevel = this.eLevel;
		cloneObj.alOrders.addAll(this.alOrders);
		cloneObj.strType = this.strType;
		cloneObj.canSplit = this.canSplit;

		cloneObj.ilhmItems.putAll(this.ilhmItems);
		
		return cloneObj;
	}
	
	/**
	 * Child units are cloned recursively, but the order objects are still shared with the source.
	 */
	public StoreAppSeatInfo deepClone(){
		StoreAppSeatInfo cloneObj = new StoreAppSeatInfo(this.strStoreId, this.eLevel, this.strUpperLevelId, this.strId, this.iSeats, this.iBookingLotTime, this.isBox, this.timeZone);
		cloneObj.alOrders.addAll(this.alOrders);
		cloneObj.strType = this.strType;
		cloneObj.canSplit = this.canSplit;

		for(Map.Entry<String, StoreAppSeatInfo> table : this.ilhmItems.entrySet()){
			cloneObj.ilhmItems.put(table.getKey(), table.getValue().deepClone());
		}
		
		return cloneObj;
	}

	
	@Override
	public void finalize() throws Throwable {
		
		alOrders.clear();
		alPreseatOrders.clear();
		ilhmItems.clear();
	}
}
