/*
 * Keeps one store's seat tree (upper levels, tables, generated seats), the orders that occupy it
 * around a reference time, and the tables the user has marked, and derives waiting times, seating
 * solutions per party size and automatic table assignments from them. Tables and the group map
 * must be loaded first; then setReferenceDateSync, or setReferenceDate through a task, fixes the
 * reference window, rebuilds group-table links, reloads occupancy through StoreAppDBUtils,
 * overlays simulated seatings and refreshes the sorted next-free map. Marking a table either
 * reports conflicting orders or runs calcIsOverChosen, which greedily assigns unseated orders and
 * reports overload through SeatManagementHandler messages. updateOrdersWithAutoSolutions then
 * persists chosen assignments, and the shared set hsExcludeOrderIds keeps chosen orders out of
 * nearly every occupancy query.
 */
package com.fendevan.storeapp.general.modal;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Each instance is bound to one Context; clone() copies configuration, the handler, the group map
 * and a deep copy of the seat tree, but no orders, marks, exclusions or simulated seatings.
 */
public class StoreAppSeatManagement
{
	private static final String TAG = "StoreAppSeatManagement";

	/**
	 * Set from the store info in setReferenceDateSync and stamped onto the parent and seat entries
	 * that addItem creates, so items added before the first load carry the empty initial id.
	 */
	public String strStoreId = "";
	Context context;
	/**
	 * The order being edited: while set, its id stays in hsExcludeOrderIds, its lot times drive
	 * iBookingLotTime, and its accepted time replaces the reference time in
	 * checkIsChoosedWarningTable.
	 */
	private StoreAppOrder nowProcessingOrder;

	/**
	 * cRefStart and cRefEnd bound the window handed to the occupancy query; both stay null until
	 * setReferenceDateSync runs, while cReference starts at the constructor's truncated now.
	 */
	private Calendar cReference = null, cRefStart = null, cRefEnd = null; // 設定現在時間，作為之後所有推算的基準
	/**
	 * Comes from the workday filter of the store info; until it is set, SortWaiting returns null
	 * and setReferenceDateSync cannot compare the reference date against it.
	 */
	private StartEndDateTime sedtOrderQueryDuration = null;
	
	private int iBookingPeriod = 0;
	private int iStoreDefaultBookingLotTime = 0; // 一般情況下，店家預設訂位時長
	/**
	 * When positive it replaces the end side of the same-day window; the start side still uses the
	 * lot time or MAXLOTMINUTES.
	 */
	int iRefEndMinutes = 0;
	private int iStoreDefaultBufferTime = 0; // 店家預設緩衝時長
	/**
	 * The lot length used by every occupancy, remaining-seat and next-free query here;
	 * setNowProcessingOrder copies it from the order, and setReferenceDateSync pushes it onto
	 * every item.
	 */
	private int iBookingLotTime = 0; // 本次訂位時長
	private int iAverageLotTime = 0; // 平均訂位時長
	private int iPrivateRoomLotTime = 0; // 包廂設定時長
	private int iConfirmedLotTime = 0; // 使用者主動確認時間
	private TimeZone timeZone;

	/**
	 * Acts as a floor for calcTotalSeats and as the limit for the over-booking and isOverTQ checks
	 * in calcIsOverChosen.
	 */
	private int iSeatsTotal = 10;
	
	/**
	 * Holds every level in one flat map; addItem keys entries as "parentId|id" or the bare id,
	 * while collectItems (used by clone) keys them by global id.
	 */
	private IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmItems = new IndexLinkedHashMap<String, StoreAppSeatInfo>(); 
	/**
	 * Refers to the very same map object as ilhmItems, so every filtered lookup sees all items and
	 * clearing either one clears both.
	 */
	private IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmFilteredItems = ilhmItems;
	/**
	 * fillSimulatedSeatedResult registers tables here, and queryOverlapOrder only checks tables
	 * that appear in this map.
	 */
	private IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmOccupiedTables = new IndexLinkedHashMap<String, StoreAppSeatInfo>(); // 現在此區間內占用的訂位
	/**
	 * Rebuilt by getSortWaitingResult on each call and kept in SeatAvailTimeComparator order; the
	 * solution builders and calcMaxWaitingMinutes read it.
	 */
	private IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmSortWaitingResult = new IndexLinkedHashMap<StoreAppSeatInfo, Calendar>();	// 各個桌位預估的"下一次空出座位" Key=桌位, Value=預估時間

	public ArrayList<Integer> alSeatTypes = new ArrayList<Integer>();	// 有哪些桌型的座位
	/**
	 * The insertion order of this set is the order shown by getChoosedTableString and
	 * getChoosedTableGlobalIdString.
	 */
	private LinkedHashSet<StoreAppSeatInfo> hsTables = new LinkedHashSet<StoreAppSeatInfo>();	// 目前已經選取的座位
	public LinkedHashSet<String> hsSuggestTables = new LinkedHashSet<String>();	// 推薦的桌位座位
	
	private SeatManagementHandler outerHandler = null;

	/**
	 * Looked up by order id when simulated seatings are replayed, and scanned by getUnseatedOrder
	 * and getLongStayOrder; clearItems empties it.
	 */
	private IndexLinkedHashMap<String, StoreAppOrder> ilhmOrders = new IndexLinkedHashMap<String, StoreAppOrder>(); // 用來檢查客人撞單的訂單

	/**
	 * Set only when the reference date lies strictly inside the query duration; both endpoints
	 * count as outside.
	 */
	private boolean bOccupiedCheckUseTodayMode = false;	// 參考時間是否在訂單查詢區間內

	// 計算時要排除的訂單
	private HashSet<String> hsDefaultExcludeOrderIds = new HashSet<String>();
	/**
	 * The working exclusion set passed to availability and occupancy queries; marking, unmarking
	 * and the processing order all add or remove ids here.
	 */
	public HashSet<String> hsExcludeOrderIds = new HashSet<String>();
	
	/**
	 * Maps a table's global id to a map whose keys are the ids of tables that may be joined with
	 * it; loadGroupTableSetting reads only those keys, never the Calendar values.
	 */
	public HashMap<String, HashMap<String, Calendar>> hmTableGroup = new HashMap<String, HashMap<String, Calendar>>();
	
	public ArrayList<TableSolutionSortingByTime> alTableSolutionSortingByTime = new ArrayList<>();
	/**
	 * Snapshot of marked global ids taken by setPrevTableMarksWithCurrentChoosen; checkSeatChanged
	 * compares against it and resetTableMarks restores from it.
	 */
	public HashSet<String> hsPrevChoosedTables = new HashSet<>();
	/**
	 * Keyed by order id with table global ids as values; keepSimulatedSolutions writes it and each
	 * occupancy reload replays it, and clearItems does not empty it.
	 */
	public IndexLinkedHashMap<String, ArrayList<String>> ilhmSimulateSeatedOrders = new IndexLinkedHashMap<>(); // 用來記錄模擬自動完成的配位
	/**
	 * Set on the first calcIsOverChosen run and never reset by this class.
	 */
	private boolean bIsMVUsed = false;
	AutoTableSolution nowProcessedSolution = null;
	/**
	 * Incremented for each Accepted order saved in updateOrdersWithAutoSolutions; nothing in this
	 * class resets it.
	 */
	private int iNoTableAssignedAcceptingOrders = 0;
	/**
	 * Reset at the start of each calcIsOverChosen and incremented once per order left without
	 * enough seats.
	 */
	private int iCantAutoSolutionBookingOrders = 0;
	private boolean bSeatLockMode = false;

	/**
	 * Fallback half-width, in minutes, of the same-day query window when the lot time is not
	 * positive.
	 */
	public static final int MAXLOTMINUTES = 360;
	private int iForceDoneTables = 0;
	private int iForceDoneSeats = 0;
	
	/**
	 * Replaced with a fresh list on every getLongStayOrder call; forceDoneOrder acts on whatever
	 * the last call left here.
	 */
	private ArrayList<StoreAppOrder> alLongStayOrder = new ArrayList<StoreAppOrder>();
	
	/**
	 * Orders tables by next-free time in whole minutes; when two times are under 2 minutes apart,
	 * the table with more seats comes first, then the one with fewer group links. Example: A (4
	 * seats) free at 10:00 and B (6 seats) at 10:01 give a delta of -1, under 2, and a seat delta
	 * of 2, so B sorts before A.
	 */
	private class SeatAvailTimeComparator implements Comparator<Map.Entry<StoreAppSeatInfo, Calendar>>
	{
		@Override
		public int compare(Map.Entry<StoreAppSeatInfo, Calendar> entry1, Map.Entry<StoreAppSeatInfo, Calendar> entry2)
		{
			// toMinutes truncates toward zero, so a 90-second difference counts as 1 minute and
			// differences under a minute count as 0.
			int iDelta = (int) TimeUnit.MILLISECONDS.toMinutes(entry1.getValue().getTimeInMillis() - entry2.getValue().getTimeInMillis());
			// 時間相近時，座位多的優先，再比較併桌數
			if(Math.abs(iDelta) < 2) {
				// The group-link difference only decides the order when the seat counts are equal;
				// otherwise the seat difference is returned.
				iDelta = entry1.getKey().hsGroupTable.size() - entry2.getKey().hsGroupTable.size();
				int iSeatDelta = entry2.getKey().iSeats - entry1.getKey().iSeats;
				if(iSeatDelta != 0) {
					return iSeatDelta;
				}
			}
			return iDelta;
		}

	}
	
	/**
	 * Ranks solutions for one party size. Waits more than 5 minutes apart sort by wait; within 5
	 * minutes, a solution touching any table with warning orders goes last; with equal warnings,
	 * unequal waits still sort by wait, and equal waits prefer fewer tables, then an exact seat
	 * match, then fewer group links when both match, else fewer seats. Example: party 4, a 4-seat
	 * table and a 6-seat table, both wait 0 and no warnings, so the 4-seat solution comes first.
	 */
	private class SeatSortComparator implements Comparator<TableSolutionSortingByTime>
	{
		/**
		 * Party size used to detect an exact seat match in the equal-wait tie-break.
		 */
		int iTotalPeople = 0;
		
		public SeatSortComparator(int iTotalPeople) {
			this.iTotalPeople = iTotalPeople;
		}

		@Override
		public int compare(TableSolutionSortingByTime s1, TableSolutionSortingByTime s2)
		{	
			// The 5-minute window is inclusive, so waits of 10 and 15 minutes are still compared
			// by warnings first.
			int iWaitingDelta = Math.abs(s1.iWaitingTime - s2.iWaitingTime);
			if(iWaitingDelta <= 5) 
			{
				boolean bHasWarning1 = false;
				for(StoreAppSeatInfo seatInfo : s1.alTables) {
					if(seatInfo.getWarningOrders().size() > 0) {
						bHasWarning1 = true;
						break;
					}
				}
				
				boolean bHasWarning2 = false;
				for(StoreAppSeatInfo seatInfo : s2.alTables) {
					if(seatInfo.getWarningOrders().size() > 0) {
						bHasWarning2 = true;
						break;
					}
				}
				
				int iCompr = 0;
				// A positive result puts the solution with warnings after the one without.
				if(bHasWarning1 && !bHasWarning2) {
					iCompr = 1;
				} else
				if(bHasWarning2 && !bHasWarning1) {
					iCompr = -1;
				}


				if(iCompr != 0)
					return iCompr;
				else
				{
					// Within the 5-minute window, the detailed tie-break only applies to exactly
					// equal waits. For unequal but close waits the shorter wait comes first.
					if(s1.iWaitingTime.intValue() == s2.iWaitingTime.intValue()) {
						int s1Seats = 0, s2Seats = 0;
						int s1GroupTables = 0, s2GroupTables = 0;
						String strTableId1 = "", strTableId2 = "";
						for(StoreAppSeatInfo seatInfo : s1.alTables) {
							s1Seats += seatInfo.iSeats;
							s1GroupTables += seatInfo.hsGroupTable.size();
							if(strTableId1.length() == 0)
								strTableId1 = seatInfo.getGlobalId();
						}
						for(StoreAppSeatInfo seatInfo : s2.alTables) {
							s2Seats += seatInfo.iSeats;
							s2GroupTables += seatInfo.hsGroupTable.size();
							if(strTableId2.length() == 0)
								strTableId2 = seatInfo.getGlobalId();
						}

						// Solutions with a different number of tables are ranked by table count
						// alone, before seat totals are looked at.
						if(s1.alTables.size() == s2.alTables.size()) {
							if(s1Seats == iTotalPeople && s2Seats != iTotalPeople)
								return -1;
							else
							if(s2Seats == iTotalPeople && s1Seats != iTotalPeople)
								return 1;
							else
							if(s2Seats == iTotalPeople && s1Seats == iTotalPeople)
							{
								return s1GroupTables - s2GroupTables;
							} else
								return s1Seats - s2Seats;
						}
						else
							return s1.alTables.size() - s2.alTables.size();
					} else
						return s1.iWaitingTime - s2.iWaitingTime;
				}
			} else
				return s1.iWaitingTime - s2.iWaitingTime;
		}

	}

	/**
	 * For a corrected now of 12:30:45.250 the reference becomes 12:29:59.000; the time zone stays
	 * the device default until store info or setTimeZone replaces it.
	 */
	public StoreAppSeatManagement(Context context)
	{
		this.context = context;
		timeZone = TimeZone.getDefault();
		// 秒與毫秒歸零後再退一秒
		cReference = StoreAppUtils.getSIPServerCorrectedNow();
		cReference.set(Calendar.SECOND, cReference.getActualMinimum(Calendar.SECOND));
		cReference.set(Calendar.MILLISECOND, cReference.getActualMinimum(Calendar.MILLISECOND));
		cReference.add(Calendar.SECOND, -1);
	}

	public void setHandler(SeatManagementHandler inHandler)
	{
		outerHandler = inHandler;
	}	
	public SeatManagementHandler getHandler()
	{
		return outerHandler;
	}
	//----
	public final IndexLinkedHashMap<String, StoreAppOrder> getBookedOrders() {
		return ilhmOrders;
	}
	
	public void setBookingPeriod(int inPeriod)
	{
		iBookingPeriod = inPeriod;
	}

	public int getBookingPeriod()
	{
		return iBookingPeriod;
	}

	public void setStoreDefaultBookingLotTime(int inLotTime)
	{
		iStoreDefaultBookingLotTime = inLotTime;
	}

	public int getStoreDefaultBookingLotTime()
	{
		return iStoreDefaultBookingLotTime;
	}
	
	public void setBookingLotTime(int inLotTime)
	{
		iBookingLotTime = inLotTime;
	}

	public int getStoreDefaultBufferTime() {
		return iStoreDefaultBufferTime;
	}

	public void setStoreDefaultBufferTime(int iStoreDefaultBufferTime) {
		this.iStoreDefaultBufferTime = iStoreDefaultBufferTime;
	}

	public int getBookingLotTime()
	{
		return iBookingLotTime;
	}

	public int getAverageLotTime()
	{
		return iAverageLotTime;
	}
	
	public void setAverageLotTime(int inLotTime)
	{
		iAverageLotTime = inLotTime;
	}

	/**
	 * The box getter and setter read and write iPrivateRoomLotTime.
	 */
	public int getBoxLotTime()
	{
		return iPrivateRoomLotTime;
	}
	
	public void setBoxLotTime(int inLotTime)
	{
		iPrivateRoomLotTime = inLotTime;
	}
	
	public void setUserConfirmedBookingLotTime(int inLotTime)
	{
		iConfirmedLotTime = inLotTime;
	}

	public int getUserConfirmedBookingLotTime()
	{
		return iConfirmedLotTime;
	}

	/**
	 * Changes both the floor applied in calcTotalSeats and the limit used by the over-booking and
	 * isOverTQ checks.
	 */
	public void setSeatsTotal(int inSeatsTotal) {
		iSeatsTotal = inSeatsTotal;
	}

	public final int getSeatsTotal() {
		return iSeatsTotal;
	}
	//----
	public boolean getOccupiedCheckUseTodayMode() {
		return bOccupiedCheckUseTodayMode;
	}
	
	public final int getNoTableAssignedAcceptingOrders() {
		return iNoTableAssignedAcceptingOrders;
	}
	
	public final int getCantAutoSolutionBookingOrders() {
		return iCantAutoSolutionBookingOrders;
	}
	//----
	public final int getForceDoneTables() {
		return iForceDoneTables;
	}
	
	public final int getForceDoneSeats() {
		return iForceDoneSeats;
	}
	//----

	public void addDefaultExcludeOrderId(String strOrderId) {
		hsDefaultExcludeOrderIds.add(strOrderId);
		hsExcludeOrderIds.addAll(hsDefaultExcludeOrderIds);
		if(nowProcessingOrder != null)
			hsExcludeOrderIds.add(nowProcessingOrder.orderId);
	}
	
	/**
	 * A non-null order adds its id to the exclusions; null removes the previous order's id.
	 * Switching straight from one order to another adds the new id and leaves the old one in the
	 * set.
	 */
	public void setNowProcessingOrder(StoreAppOrder order) {
		if(order != null) {
			hsExcludeOrderIds.add(order.orderId);
		} else
		{
			if(nowProcessingOrder != null)
				hsExcludeOrderIds.remove(nowProcessingOrder.orderId);
		}
		nowProcessingOrder = order;
		
		// The lot times are copied only for a non-null order, so passing null keeps the last
		// values.
		if(nowProcessingOrder != null) {
			setBookingLotTime(nowProcessingOrder.iBookingLotTime);
			setUserConfirmedBookingLotTime(nowProcessingOrder.iConfirmedLotTime);
		}
	}
	
	public final StoreAppOrder getNowProcessingOrder() {
		return nowProcessingOrder;
	}
	
	//----
	private void clearAllOccuipedData() {
		for(StoreAppSeatInfo seatInfo : ilhmItems.values()) {
			seatInfo.alOrders.clear();
		}
	}
	// 載入參考區間內的訂位資料
	private void loadOccupiedData()
	{
		clearAllOccuipedData();

		StoreAppDBUtils.queryOccupiedSeatStatus(context, cRefStart, cRefEnd, this);
		fillSimulatedSeatedResult();
	}
	
	/**
	 * For each simulated entry whose order is in ilhmOrders and still has no tables, attaches the
	 * order to every table id that resolves and registers that table as occupied. Orders that
	 * already carry tables are skipped, so stored assignments win over simulated ones; blank ids
	 * and ids that match nothing are ignored.
	 */
	private void fillSimulatedSeatedResult() {
		for(Map.Entry<String, ArrayList<String>> entry : ilhmSimulateSeatedOrders.entrySet()) {
			StoreAppOrder order = ilhmOrders.get(entry.getKey());
			ArrayList<String> alSimulatedSolution = entry.getValue();

			if(order == null)
				continue;
			
			if(alSimulatedSolution.size() > 0 && order.ilhmTables.size() == 0)
			{
				for(int i = 0; i < alSimulatedSolution.size(); i++) {
					String strTableId = alSimulatedSolution.get(i);
					if(strTableId.length() != 0) {
						// searchItem falls back to substring matching, so a table id here can
						// resolve to a composite key containing it.
						StoreAppSeatInfo selectedSeat = searchItem(strTableId);
						if(selectedSeat != null) {
							StoreAppSeatInfo fstableInfo = ilhmOccupiedTables.get(strTableId);
							if(fstableInfo == null) {
								ilhmOccupiedTables.put(strTableId, selectedSeat);
							}
							selectedSeat.alOrders.add(order);
							// Both slots hold the table's seat count, as in
							// updateOrdersWithAutoSolutions; getLongStayOrder sums slot 1 as the
							// seats an order uses.
							IntHolder seatingResult = new IntHolder();
							seatingResult.arInteger[0] = selectedSeat.iSeats;
							seatingResult.arInteger[1] = selectedSeat.iSeats;
							order.ilhmTables.put(selectedSeat.getGlobalId(), seatingResult);
						}
					}
				}
			}
		}
	}
	
	/** 在背景更新參考時間並重新載入資料
	 * @param referenceDate
	 */
	public void setReferenceDate(Calendar referenceDate, StoreAppCustomInfo storeAppCustomInfo) {
		Message msg = Message.obtain();
		msg.what = SeatManagementHandler.EnumCommands.LOADING_DATA.ordinal();
		if (outerHandler != null) {
			outerHandler.sendMessage(msg);
		}
		new TaskRunner().executeAsync(new SetReferenceDateTask(referenceDate, storeAppCustomInfo));
	}

	/** 更新參考時間並重新載入資料
	 * @param referenceDate
	 */
	public void setReferenceDateSync(Calendar referenceDate, StoreAppCustomInfo storeAppCustomInfo) {
		if(storeAppCustomInfo != null) {
			timeZone = storeAppCustomInfo.timeZone;
			// The caller's Calendar is switched to the store time zone in place.
			if(referenceDate != null) referenceDate.setTimeZone(timeZone);
			WorkdayFilter todayworkdayFilter = storeAppCustomInfo.workdayFilter.DayJudge(referenceDate);
			if(todayworkdayFilter != null) {
				setStoreDefaultBookingLotTime(todayworkdayFilter.getStandardDurationMinutes());
				setStoreDefaultBufferTime(todayworkdayFilter.getBufferMinutes());
			}
			strStoreId = storeAppCustomInfo.getStoreId();
			sedtOrderQueryDuration = storeAppCustomInfo.workdayFilter.getOrderQueryDuration(referenceDate);
		}

		if(referenceDate == null) {
			referenceDate = cReference;
		}

		
		if(referenceDate.after(sedtOrderQueryDuration.dtStartDateTime) && referenceDate.before(sedtOrderQueryDuration.dtEndDateTime)) {
			bOccupiedCheckUseTodayMode = true;
		} else
			bOccupiedCheckUseTodayMode = false;

		// The reference is cloned so later changes to the caller's Calendar do not move it; both
		// window ends start as copies of it.
		cReference = (Calendar)referenceDate.clone();
		cRefStart = (Calendar)cReference.clone();
		cRefEnd = (Calendar)cReference.clone();
		
		Calendar sipServerCorrectedNow = StoreAppUtils.getSIPServerCorrectedNow(timeZone);
		
		// 參考時間為今天時，只撈前後一段時間的訂位
		if(StoreAppUtils.isSameDate(cReference, sipServerCorrectedNow)) {
			if(getBookingLotTime() > 0)
				cRefStart.add(Calendar.MINUTE, -(getBookingLotTime() * 3));
			else
				cRefStart.add(Calendar.MINUTE, -MAXLOTMINUTES);

			if(iRefEndMinutes > 0)
				cRefEnd.add(Calendar.MINUTE, iRefEndMinutes);
			else
			if(getBookingLotTime() > 0)
				cRefEnd.add(Calendar.MINUTE, getBookingLotTime() * 3);
			else
				cRefEnd.add(Calendar.MINUTE, MAXLOTMINUTES);
		} else // 非今天，撈整天所有訂位
		{
			// Other days cover the whole day, from 00:00:00.000 to 23:59:59.999 before the trim
			// below.
			cRefStart.set(Calendar.HOUR_OF_DAY, cRefStart.getActualMinimum(Calendar.HOUR_OF_DAY));
			cRefStart.set(Calendar.MINUTE, cRefStart.getActualMinimum(Calendar.MINUTE));
			cRefStart.set(Calendar.SECOND, cRefStart.getActualMinimum(Calendar.SECOND));
			cRefStart.set(Calendar.MILLISECOND, cRefStart.getActualMinimum(Calendar.MILLISECOND));
			// 強制重新計算時間
			cRefStart.getTimeInMillis();

			cRefEnd.set(Calendar.HOUR_OF_DAY, cRefEnd.getActualMaximum(Calendar.HOUR_OF_DAY));
			cRefEnd.set(Calendar.MINUTE, cRefEnd.getActualMaximum(Calendar.MINUTE));
			cRefEnd.set(Calendar.SECOND, cRefEnd.getActualMaximum(Calendar.SECOND));
			cRefEnd.set(Calendar.MILLISECOND, cRefEnd.getActualMaximum(Calendar.MILLISECOND));
			cRefEnd.getTimeInMillis();
		}
		
		// Applies to both branches, so a whole-day window ends at 23:59:58.999.
		cRefEnd.add(Calendar.SECOND, -1);
		
		// Because the filtered map is ilhmItems, every item at every level receives the current
		// lot time.
		for(StoreAppSeatInfo tableInfo : ilhmFilteredItems.values())
		{
			tableInfo.iBookingLotTime = getBookingLotTime();
		}

		if(BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "setReferenceDateSync cReference=" + StoreAppUtils.getTimeSecString(cReference) + ", cRefStart=" + StoreAppUtils.getTimeSecString(cRefStart) + ", cRefEnd=" + StoreAppUtils.getTimeSecString(cRefEnd));
		}
		// Group links are rebuilt before sorting because the comparator reads hsGroupTable, and
		// occupancy loads before sorting because next-free times depend on the loaded orders.
		loadGroupTableSetting();
		loadOccupiedData();
		getSortWaitingResult();
	}
	
	/**
	 * Returns a copy, so callers cannot shift the reference through it.
	 */
	public Calendar getReferenceDate() {
		return (cReference != null ? (Calendar)cReference.clone() : null);
	}
	
	/**
	 * A null argument leaves the current time zone unchanged.
	 */
	public void setTimeZone(TimeZone timeZone) {
		if(timeZone != null) {
			this.timeZone = timeZone;
		}
	}
	
	public final TimeZone getTimeZone() 
	{ 
		return timeZone;
	}
	
	public StartEndDateTime getOrderQueryDuration() {
		return sedtOrderQueryDuration;
	}
	
	public IndexLinkedHashMap<String, StoreAppSeatInfo> getOccupiedStatus() {
		return ilhmOccupiedTables;
	}
	
	/**
	 * Stores the flag unchanged; nothing else in this class reads it.
	 */
	public void setSeatLockMode(boolean bInFreeMode) {
		bSeatLockMode = bInFreeMode;
	}
	
	public boolean getSeatLockMode() {
		return bSeatLockMode;
	}

	/**
	 * @param seatInfo
	 * Adds a item.
	 */
	public void addItem(StoreAppSeatInfo seatInfo) {
		if(seatInfo == null)
			return;
		
		if(seatInfo.eLevel == null)
			seatInfo.eLevel = EnumSeatLevel.NONE;
		
		if(seatInfo.eLevel == EnumSeatLevel.NONE)
			return;
		
		StringBuilder sbLinkIds = new StringBuilder();

		//----
		StoreAppSeatInfo upperLevelInfo = null;
		if(seatInfo.strUpperLevelId.length() > 0) {
			upperLevelInfo = ilhmItems.get(seatInfo.strUpperLevelId);
			if(upperLevelInfo == null) {
				if(seatInfo.eLevel.ordinal() < (EnumSeatLevel.values().length - 1)) {
					upperLevelInfo = new StoreAppSeatInfo(strStoreId, EnumSeatLevel.values()[seatInfo.eLevel.ordinal() + 1], seatInfo.strUpperLevelId, 1, seatInfo.iBookingLotTime, seatInfo.isBox, getTimeZone());
					ilhmItems.put(seatInfo.strUpperLevelId, upperLevelInfo);
				}
			}
			// The parent's own strId, not its map key, becomes the prefix of the composite key.
			sbLinkIds.append(upperLevelInfo.strId);
		}
		//----
		if(sbLinkIds.length() > 0)
			sbLinkIds.append("|");
		sbLinkIds.append(seatInfo.strId);
		
		if(upperLevelInfo != null) {
			upperLevelInfo.ilhmItems.put(seatInfo.strId, seatInfo);
			// The parent's seat total is recomputed from all its children each time, so a 4-seat
			// and a 6-seat table under one parent give it 10.
			if(upperLevelInfo.ilhmItems.size() > 0) {
				upperLevelInfo.iSeats = 0;
				for(StoreAppSeatInfo childInfo : upperLevelInfo.ilhmItems.values()) {
					upperLevelInfo.iSeats += childInfo.iSeats;
				}
			}
		}
		//----
		String strId = sbLinkIds.toString();
		// 所有階層都放在同一個表
		ilhmItems.put(strId, seatInfo);
		
		switch(seatInfo.eLevel) {
			case TABLE:
				// Seat children are created anew into the table's own child map on each add; a
				// table with 0 seats gets none.
				for(int i = 0; i < seatInfo.iSeats; i++) {
					StoreAppSeatInfo subSeatInfo = new StoreAppSeatInfo(strStoreId, EnumSeatLevel.SEAT, seatInfo.strId, String.valueOf(i), 1, seatInfo.iBookingLotTime, seatInfo.isBox, getTimeZone());
					seatInfo.ilhmItems.put(subSeatInfo.strId, subSeatInfo);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears the items.
	 */
	public void clearItems() {
		ilhmFilteredItems.clear();
		ilhmOccupiedTables.clear();
		ilhmSortWaitingResult.clear();

		ilhmItems.clear();
		ilhmOrders.clear();
	}

	/**
	 * @param strId
	 * @return Find Item by Id.
	 */
	public StoreAppSeatInfo searchItem(String strId) {
		if(strId == null || strId.length() == 0)
			return null;
		
		StoreAppSeatInfo ret = ilhmItems.get(strId);
		if(ret != null) return ret;
		
		// 找不到完全符合時，改找包含此ID的項目
		Iterator<Map.Entry<String, StoreAppSeatInfo>> itemIterator = ilhmItems.entrySet().iterator();
		while(itemIterator.hasNext()) {
			Map.Entry<String, StoreAppSeatInfo> item = itemIterator.next();
			if(item.getKey().contains(strId)) return item.getValue();
		}
		return ret;
	}
	//----
	public ArrayList<Integer> getSeatTypes() {
		LinkedHashSet<Integer> lhsSeatTypes = new LinkedHashSet<Integer>();
		alSeatTypes.clear();
		
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmSeatInfos = getItemsByLevel(EnumSeatLevel.TABLE);
		for(StoreAppSeatInfo layerInfo : ilhmSeatInfos.values())
		{
			lhsSeatTypes.add(layerInfo.iSeats);
		}
		alSeatTypes.addAll(lhsSeatTypes);
		Collections.sort(alSeatTypes);
		return alSeatTypes;
	}
	
	/** 取得目前所有座位中，最頂層階層的項目
	 * @return this Levels TopmostLevelItems
	 */
	public IndexLinkedHashMap<String, StoreAppSeatInfo> getTopLevelItems() {
		EnumSeatLevel eTopLevel = EnumSeatLevel.values()[EnumSeatLevel.values().length - 1];
		
		EnumSeatLevel eNowTopLevel = EnumSeatLevel.NONE;
		Iterator<Map.Entry<String, StoreAppSeatInfo>> itItems = ilhmItems.entrySet().iterator();
		while(itItems.hasNext()) {
			Map.Entry<String, StoreAppSeatInfo> item = itItems.next();
			if(item.getValue().eLevel.ordinal() > eNowTopLevel.ordinal())
				eNowTopLevel = item.getValue().eLevel;
			
			if(eNowTopLevel == eTopLevel) {
				break;
			}
		}
		
		return getItemsByLevel(eNowTopLevel);
	}

	
	/**
	 * @param eLevel
	 * @return Items of the level
	 */
	public IndexLinkedHashMap<String, StoreAppSeatInfo> getItemsByLevel(EnumSeatLevel eLevel) {
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmSeatInfos = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
		Iterator<Map.Entry<String, StoreAppSeatInfo>> itItems = ilhmItems.entrySet().iterator();
		while(itItems.hasNext()) {
			Map.Entry<String, StoreAppSeatInfo> item = itItems.next();
			if(item.getValue().eLevel == eLevel)
				ilhmSeatInfos.put(item.getKey(), item.getValue());
		}
		
		return ilhmSeatInfos;
	}
	//----
	/**
	 * @param strId
	 * @return Find Filtered Item by Id.
	 */
	public StoreAppSeatInfo searchFilteredItem(String strId) {
		StoreAppSeatInfo ret = ilhmFilteredItems.get(strId);
		if(ret != null) return ret;
		
		// 找不到完全符合時，改找包含此ID的項目
		Iterator<Map.Entry<String, StoreAppSeatInfo>> itemIterator = ilhmFilteredItems.entrySet().iterator();
		while(itemIterator.hasNext()) {
			Map.Entry<String, StoreAppSeatInfo> item = itemIterator.next();
			if(item.getKey().contains(strId)) return item.getValue();
		}
		return ret;
	}

	/**
	 * @param eLevel
	 * @return Filtered Items of the level
	 */
	public IndexLinkedHashMap<String, StoreAppSeatInfo> getFilteredItemsByLevel(EnumSeatLevel eLevel) {
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmSeatInfos = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
		Iterator<Map.Entry<String, StoreAppSeatInfo>> itItems = ilhmFilteredItems.entrySet().iterator();
		while(itItems.hasNext()) {
			Map.Entry<String, StoreAppSeatInfo> item = itItems.next();
			if(item.getValue().eLevel == eLevel)
				ilhmSeatInfos.put(item.getKey(), item.getValue());
		}

		return ilhmSeatInfos;
	}

	//----
	public void markTableByInfos(ArrayList<StoreAppSeatInfo> alTableInfos, boolean bSkipReCalculate) {
		Iterator<StoreAppSeatInfo> it = alTableInfos.iterator();
		while(it.hasNext()) {
			markTable(it.next().getGlobalId(), bSkipReCalculate);
		}
	}
	
	/**
	 * Each id is marked with recalculation, so every element can post warning or confirmation
	 * messages and one SEATMARKCHANGED.
	 */
	public void markTable(ArrayList<String> alTables)
	{
		Iterator<String> it = alTables.iterator();
		while(it.hasNext()) {
			markTable(it.next());
		}
	}

	public void markTable(String strSeatId)
	{
		markTable(searchFilteredItem(strSeatId), false);
	}
	
	public void markTable(String strSeatId, boolean bSkipReCalculate)
	{
		markTable(searchFilteredItem(strSeatId), bSkipReCalculate);
	}
	
	/**
	 * An id that resolved to nothing adds no table but still posts SEATMARKCHANGED. Otherwise a
	 * table with conflicting orders posts ADDWARNINGORDERS carrying the conflict map after 500 ms,
	 * and a table without conflicts runs calcIsOverChosen(true), which may post its own
	 * confirmation message.
	 */
	private void markTable(StoreAppSeatInfo tableInfo, boolean bSkipReCalculate)
	{
		if(tableInfo != null) {
			hsTables.add(tableInfo);
		}
		
		if(!bSkipReCalculate && tableInfo != null) {
			// Skipped when the id resolved to no table.
			IndexLinkedHashMap<String, Integer> mapResult = checkIsChoosedWarningTable(tableInfo.getGlobalId());
			if(mapResult.size() > 0)
			{
				if(outerHandler != null) {
					Message msg = Message.obtain();
					msg.what = SeatManagementHandler.EnumCommands.ADDWARNINGORDERS.ordinal();
					msg.obj = mapResult;
					outerHandler.sendMessageDelayed(msg, 500);
				}
			}
			else {
				calcIsOverChosen(true);
			}
		}
	
		if(outerHandler != null) {
			outerHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.SEATMARKCHANGED.ordinal());
		}
	}
	
	public void unMarkTable(String strId) {
		StoreAppSeatInfo tableInfo = searchFilteredItem(strId);
		unMarkTable(tableInfo);
	}
	
	/**
	 * Orders occupying the table at the reference time become included again and are reported
	 * through REMOVEWARNINGORDERS; a null table still posts both messages, with an empty set.
	 */
	private void unMarkTable(StoreAppSeatInfo tableInfo)
	{
		hsTables.remove(tableInfo);
		HashSet<String> _hsTemp = new HashSet<String>();
		// Orders on the removed table stop being excluded, then the defaults are excluded again,
		// so a default order never stays included. An id that resolved to no table has no orders.
		if(tableInfo != null) {
			for(StoreAppOrder order : tableInfo.getOccupiedOrders(cReference, iBookingLotTime)) {
				_hsTemp.add(order.orderId);
				hsExcludeOrderIds.remove(order.orderId);
			}
		}
		hsExcludeOrderIds.addAll(hsDefaultExcludeOrderIds);
		
		if(outerHandler != null)
		{
			Message msg = Message.obtain();
			msg.what = SeatManagementHandler.EnumCommands.REMOVEWARNINGORDERS.ordinal();
			msg.obj = _hsTemp;
			outerHandler.sendMessage(msg);
			outerHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.SEATMARKCHANGED.ordinal());
		}
	}
	
	public void clearTableMarks() {
		clearTableMarks(false);
	}

	/**
	 * Restoring only the defaults also drops the processing order's id from the exclusions unless
	 * it is one of the defaults.
	 */
	private void clearTableMarks(boolean bSkipCallHandler) {
		hsTables.clear();
		// 恢復為預設排除的訂單
		hsExcludeOrderIds.clear();
		hsExcludeOrderIds.addAll(hsDefaultExcludeOrderIds);

		if(outerHandler != null && !bSkipCallHandler) {
			Message msg = Message.obtain();
			msg.what = SeatManagementHandler.EnumCommands.REMOVEALLWARNINGORDERS.ordinal();
			outerHandler.sendMessage(msg);
			outerHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.SEATMARKCHANGED.ordinal());
		}
	}
	
	/**
	 * Marks are cleared without messages, then each snapshot id is re-marked without
	 * recalculation; each re-mark still posts SEATMARKCHANGED.
	 */
	public void resetTableMarks() {
		clearTableMarks(true);
		for(String strSeatId : hsPrevChoosedTables) {
			markTable(strSeatId, true);
		}
	}
	
	public void setPrevTableMarksWithCurrentChoosen() {
		hsPrevChoosedTables.clear();
		for(StoreAppSeatInfo eachChoosed : hsTables) {
			hsPrevChoosedTables.add(eachChoosed.getGlobalId());
		}
	}
	
	/**
	 * Order is ignored: a change means a different count or a previous id that is no longer
	 * marked.
	 */
	public boolean checkSeatChanged() {
		LinkedHashSet<String> hsNowChoosedTables = getChoosedTableHashSetString();
		return (hsNowChoosedTables.size() != hsPrevChoosedTables.size() || !hsNowChoosedTables.containsAll(hsPrevChoosedTables));
	}
	//----
	public void markSuggestTable(String strSeatId)
	{
		hsSuggestTables.add(strSeatId);
	}
	
	public final LinkedHashSet<String> getSuggestedTable() {
		return hsSuggestTables;
	}
	
	public void clearSuggestTable() {
		hsSuggestTables.clear();
	}
	
	/**
	 * Returns a new list in marking order, so callers may change it freely.
	 */
	public final ArrayList<StoreAppSeatInfo> getChoosedTables() {
		ArrayList<StoreAppSeatInfo> alTables = new ArrayList<StoreAppSeatInfo>();
		alTables.addAll(hsTables);
		return alTables;
	}

	/**
	 * Compares against global ids, ignoring case.
	 */
	public final boolean isTableChoosed(String strSeatId) {
		boolean bIsChecked = false;
		for(StoreAppSeatInfo seatInfo : hsTables) {
			if(seatInfo.getGlobalId().equalsIgnoreCase(strSeatId))
			{
				bIsChecked = true;
				break;
			}
		}
		return bIsChecked;
	}
	
	public final LinkedHashSet<String> getChoosedTableHashSetString() {
		LinkedHashSet<String> hsTemp = new LinkedHashSet<String>();
		for(StoreAppSeatInfo seatInfo : hsTables) {
			hsTemp.add(seatInfo.getGlobalId());
		}
		return hsTemp;
	}
	
	/**
	 * Joins the tables' local strId values, while the next method joins global ids.
	 */
	public final String getChoosedTableString() {
		StringBuilder sbChoosedTable = new StringBuilder();
		Iterator<StoreAppSeatInfo> it = hsTables.iterator();
		while(it.hasNext()) {
			if(sbChoosedTable.length() > 0)
				sbChoosedTable.append(",");
			sbChoosedTable.append(it.next().strId);
		}
		return sbChoosedTable.toString();
	}
	
	public final String getChoosedTableGlobalIdString() {
		StringBuilder sbChoosedTable = new StringBuilder();
		Iterator<StoreAppSeatInfo> it = hsTables.iterator();
		while(it.hasNext()) {
			if(sbChoosedTable.length() > 0)
				sbChoosedTable.append(",");
			sbChoosedTable.append(it.next().getGlobalId());
		}
		return sbChoosedTable.toString();
	}

	/**
	 * True as soon as any TABLE item has isBox set to YES.
	 */
	public boolean hasBox() {
		boolean bHasBox = false;
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTables = getItemsByLevel(EnumSeatLevel.TABLE);
		for(StoreAppSeatInfo seatInfo : ilhmTables.values()) {
			if(seatInfo.isBox == EnumYesNo.YES) {
				bHasBox = true;
				break;
			}
		}
		return bHasBox;
	}
	
	/** Calculate the Total seats we have choosed.
	 * @return iChoosedSeats
	 */
	public int calcChoosedSeatsDefault() {
		int iChoosedSeats = 0;
		for(StoreAppSeatInfo tableInfo : hsTables) {
			iChoosedSeats += tableInfo.iSeats;
		}
		return iChoosedSeats;
	}
	
	/** Calculate the Total seats we have choosed.
	 * @return iChoosedSeats
	 */
	public int calcChoosedSeats() {
		return calcChoosedSeats("");
	}
	
	/** Calculate the Total seats we have choosed.
	 * @param strOccupiedCheckTablePrefix
	 * @return iChoosedSeats
	 */
	public int calcChoosedSeats(String strOccupiedCheckTablePrefix) {
		int iChoosedSeats = 0;
		for(StoreAppSeatInfo tableInfo : hsTables) {
			int iRemainSeats = tableInfo.getRemainSeats(cReference, iBookingLotTime, strOccupiedCheckTablePrefix);
			// 沒有剩餘座位時以桌位座位數計算
			if(iRemainSeats == 0) {
				iRemainSeats = tableInfo.iSeats;
			}
			iChoosedSeats += iRemainSeats;
		}
		return iChoosedSeats;
	}
	
	/** Calculate the Total seats here.
	 * @return iTotalChairs
	 */
	public int calcTotalSeats() {
		int iTotalChairs = 0;
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTables = getItemsByLevel(EnumSeatLevel.TABLE);
		Iterator<StoreAppSeatInfo> it = ilhmTables.values().iterator();
		if(it.hasNext()) {
			while(it.hasNext()) {
				StoreAppSeatInfo tableInfo = it.next();
				iTotalChairs += tableInfo.iSeats;
			}
		}
		
		if(iTotalChairs < iSeatsTotal)
			iTotalChairs = iSeatsTotal;
		
		return iTotalChairs;
	}
	
	/** Calculate the remaining seats of all tables at the given time.
	 * @return iRemainSeats
	 */
	public int calcRemainSeats(Calendar calDuration) {
		int iRemainSeats = 0;
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTables = getItemsByLevel(EnumSeatLevel.TABLE);
		Iterator<StoreAppSeatInfo> it = ilhmTables.values().iterator();
		while(it.hasNext()) {
			StoreAppSeatInfo tableInfo = it.next();
			iRemainSeats += tableInfo.getRemainSeats(calDuration, iBookingLotTime);
		}
		return iRemainSeats;
	}

	//----
	public IndexLinkedHashMap<String, StoreAppSeatInfo> getFilteredItems() {
		return ilhmFilteredItems;
	}

	/**
	 * Recomputes on every call into the same map object, so a map returned earlier changes too;
	 * SortWaiting returns null until a query duration has been loaded.
	 */
	public final IndexLinkedHashMap<StoreAppSeatInfo, Calendar> getSortWaitingResult() {
		ilhmSortWaitingResult.clear();
		IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmSort= SortWaiting();
		ilhmSortWaitingResult.putAll(ilhmSort);
		return ilhmSortWaitingResult;
	}
	/**
	 * Cache of the last getSortbyPeopleandTime result, read by setSolution(int).
	 */
	private IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmSolutionByPeopleandTime;
	/**
	 * For party sizes 1 to 8, gathers exact-fit solutions plus, when the parameters are positive,
	 * solutions with up to that many spare seats or missing seats, removes duplicates and sorts
	 * them with SeatSortComparator. Example: with a spare-seat allowance of 2, a party of 3 also
	 * gets single 4-seat and 5-seat tables; the result is cached for setSolution.
	 */
	public final IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> getSortbyPeopleandTime(int iTableMoreOrLessThanTotalDiff, int iTableMoreOrLessThanTotal) {
		getSortWaitingResult();
		IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmSolution = new IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>>();
		int iPeopleTotal = 8;
		
		for(int iTotalPeople = 1; iTotalPeople <= iPeopleTotal; iTotalPeople++)
		{	
			ArrayList<TableSolutionSortingByTime> alPreSorting = new ArrayList<TableSolutionSortingByTime>();
			alPreSorting.addAll(getSortbyPeopleAndParameter(iTotalPeople, 0, 0)); 
			
			if(iTableMoreOrLessThanTotalDiff > 0)
				alPreSorting.addAll(getSortbyPeopleAndParameter(iTotalPeople, iTableMoreOrLessThanTotalDiff, 0)); 
			if(iTableMoreOrLessThanTotal > 0)
				alPreSorting.addAll(getSortbyPeopleAndParameter(iTotalPeople, 0, iTableMoreOrLessThanTotal));

			// 移除重複的方案
			ArrayList<TableSolutionSortingByTime> alRemove = new ArrayList<TableSolutionSortingByTime>();
			// A later solution with the same number of tables that contains every table of an
			// earlier one is dropped, so the first occurrence, the exact-fit one, is kept.
			for(int j = 0; j < alPreSorting.size(); j++) {
				TableSolutionSortingByTime outterItem = alPreSorting.get(j);
				for(int i = j + 1; i < alPreSorting.size(); i++) {
					TableSolutionSortingByTime item = alPreSorting.get(i);
					if(outterItem.alTables.size() == item.alTables.size() && item.alTables.containsAll(outterItem.alTables)) {
						alRemove.add(item);
					}
				}
			}
			
			alPreSorting.removeAll(alRemove);
			
			Collections.sort(alPreSorting, new SeatSortComparator(iTotalPeople));
			
			if(alPreSorting.size() == 0) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "alPreSorting.size() = 0...");
			}
			
			ilhmSolution.put(iTotalPeople, alPreSorting);
		}
		
		ilhmSolutionByPeopleandTime = ilhmSolution;
		return ilhmSolution;
	}
	
	// iTableMoreThanTotalAndPerson: 桌位座位數可比總人數多出的上限
	// iTotalSeatsMoreThanTotal: 總人數可比桌位座位數多出的上限
	public ArrayList<TableSolutionSortingByTime> getSortbyPeopleAndParameter(int iTotalPeople, int iTableMoreThanTotalAndPerson, int iTotalSeatsMoreThanTotal) {
		// A private copy of the sorted map is walked and handed to the recursion, so later
		// refreshes of the shared map do not disturb the loop.
		IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmWaitingResult = new IndexLinkedHashMap<StoreAppSeatInfo, Calendar>(); 
		getSortWaitingResult();
		
	    ArrayList<TableSolutionSortingByTime> alPreSorting = new ArrayList<TableSolutionSortingByTime>();
		
		ilhmWaitingResult.clear();
		ilhmWaitingResult.putAll(ilhmSortWaitingResult);
		
		for(int index = 0; index < ilhmWaitingResult.size(); index++)
		{
			Map.Entry<StoreAppSeatInfo, Calendar> item = ilhmWaitingResult.getEntryByIndex(index);
			StoreAppSeatInfo tableInfo = item.getKey();
			Calendar calLotTime = item.getValue();
			long lMillisDelta = calLotTime.getTimeInMillis() - cReference.getTimeInMillis();
			int iMinuteDelta = (int)TimeUnit.MILLISECONDS.toMinutes(lMillisDelta);
			if(lMillisDelta % (1000 * 60) > 0)
				iMinuteDelta += 1;
			int iSeatTotal = tableInfo.iSeats;

			
			// 如果訂單只要一張桌
			ArrayList<StoreAppSeatInfo> alTables = new ArrayList<StoreAppSeatInfo>();
			alTables.add(tableInfo);
			if(iTotalPeople == iSeatTotal) {
				TableSolutionSortingByTime _tableSort = new TableSolutionSortingByTime();
				_tableSort.iTotalPeople = iTotalPeople;
				_tableSort.iWaitingTime = iMinuteDelta;
				_tableSort.alTables = alTables;
				alPreSorting.add(_tableSort);
				continue;
			}
				
			TableSolutionSortingByTime _tableSort = getSortbyPeopleAndParameterLoop(iTotalPeople, 0, 0, iSeatTotal, iMinuteDelta, ilhmWaitingResult, alTables);
			if(_tableSort != null) {
				alPreSorting.add(_tableSort);
			}
		}
        
        if(iTotalSeatsMoreThanTotal > 0 || iTableMoreThanTotalAndPerson > 0)
		{
			for(int index = 0; index < ilhmWaitingResult.size(); index++)
			{
				Map.Entry<StoreAppSeatInfo, Calendar> item = ilhmWaitingResult.getEntryByIndex(index);
				StoreAppSeatInfo tableInfo = item.getKey();
				Calendar calLotTime = item.getValue();
				long lMillisDelta = calLotTime.getTimeInMillis() - cReference.getTimeInMillis();
				int iMinuteDelta = (int)TimeUnit.MILLISECONDS.toMinutes(lMillisDelta);
				if(lMillisDelta % (1000 * 60) > 0)
					iMinuteDelta += 1;
				int iSeatTotal = tableInfo.iSeats;
				
				ArrayList<StoreAppSeatInfo> alTables = new ArrayList<StoreAppSeatInfo>();
				alTables.add(tableInfo);
				
				// 單桌座位數與人數差在允許範圍內，即為一個方案
				if((iTableMoreThanTotalAndPerson > 0 && (iSeatTotal - iTotalPeople > 0 && iSeatTotal - iTotalPeople <= iTableMoreThanTotalAndPerson)) || (iTotalSeatsMoreThanTotal >0 && iTotalPeople - iSeatTotal > 0 && iTotalPeople - iSeatTotal <= iTotalSeatsMoreThanTotal)){
					TableSolutionSortingByTime _tableSort = new TableSolutionSortingByTime();
					_tableSort.iTotalPeople = iTotalPeople;
					_tableSort.iWaitingTime = iMinuteDelta;
					_tableSort.alTables = alTables;
					alPreSorting.add(_tableSort);
					continue;
				}
					
				TableSolutionSortingByTime _tableSort = getSortbyPeopleAndParameterLoop(iTotalPeople, iTableMoreThanTotalAndPerson, iTotalSeatsMoreThanTotal, iSeatTotal, iMinuteDelta, ilhmWaitingResult, alTables);
				if(_tableSort != null) {
					alPreSorting.add(_tableSort);
				}
			}
		}
		// 移除重複的方案
		ArrayList<TableSolutionSortingByTime> alRemove = new ArrayList<TableSolutionSortingByTime>();
		for(int j = 0; j < alPreSorting.size(); j++) {
			TableSolutionSortingByTime outterItem = alPreSorting.get(j);
			for(int i = j + 1; i < alPreSorting.size(); i++) {
				TableSolutionSortingByTime item = alPreSorting.get(i);
				// Same rule as in getSortbyPeopleandTime: an equal-sized later solution covering
				// the same tables is dropped.
				if(outterItem.alTables.size() == item.alTables.size() && outterItem.alTables.containsAll(item.alTables)) {
					alRemove.add(item);
				}
			}
		}
		
		alPreSorting.removeAll(alRemove);
		
		return alPreSorting;
	}
	
	/**
	 * Depth-first extension of alTables: only tables in the last added table's hsGroupTable and
	 * not yet used are tried. A sum equal to the party, or within a tolerance, ends the search
	 * with a solution; a sum still short recurses; a failed branch removes its table again. The
	 * first solution found is returned, not the cheapest, and its wait is the largest truncated
	 * minute delta. Example: party 6, a 4-seat table linked to a 2-seat one gives [4-seat,
	 * 2-seat].
	 */
	private TableSolutionSortingByTime getSortbyPeopleAndParameterLoop(int iTotalPeople, int iTableMoreThanTotalAndPerson, int iPersonMoreThanTotal, int iTotalSeats, int iTotalWaitingTime, IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmWaitingResult, ArrayList<StoreAppSeatInfo> alTables) {
		for(int i = 0; i < ilhmWaitingResult.size(); i++) {
			Map.Entry<StoreAppSeatInfo, Calendar> OneOfEntry = ilhmWaitingResult.getEntryByIndex(i);
			
			StoreAppSeatInfo tableInfo2 = OneOfEntry.getKey();
			// 已經包含此桌，或不是上一張桌的併桌
			if(alTables.contains(tableInfo2) || !alTables.get(alTables.size() - 1).hsGroupTable.contains(tableInfo2)) {
				continue;
			}
			
			Calendar calLotTime2 = OneOfEntry.getValue();
			long lMillisDelta2 = calLotTime2.getTimeInMillis() - cReference.getTimeInMillis();
			int iMinuteDelta2 = (int)TimeUnit.MILLISECONDS.toMinutes(lMillisDelta2);
			int iTotalUsedSeatsNew = iTotalSeats + tableInfo2.iSeats;

			// 座位數剛好或在允許範圍內，即為一個方案
			if(iTotalPeople == iTotalUsedSeatsNew || ((iTableMoreThanTotalAndPerson > 0 && iTotalUsedSeatsNew - iTotalPeople > 0 && iTotalUsedSeatsNew - iTotalPeople <= iTableMoreThanTotalAndPerson) || (iPersonMoreThanTotal > 0&& iTotalPeople - iTotalUsedSeatsNew > 0 && iTotalPeople - iTotalUsedSeatsNew <= iPersonMoreThanTotal))) {
				// The caller's list is extended in place and becomes the solution's table list, so
				// it must not be reused after a solution is returned.
				alTables.add(tableInfo2);
				TableSolutionSortingByTime tableSort = new TableSolutionSortingByTime();
				tableSort.iTotalPeople = iTotalPeople;
				tableSort.iWaitingTime = iTotalWaitingTime > iMinuteDelta2 ? iTotalWaitingTime : iMinuteDelta2;
				tableSort.alTables = alTables;

				// 遞迴停止後回到上一層
				return tableSort;
			} else
			// 座位還不夠，繼續找下一張併桌
			if(iTotalPeople >= iTotalUsedSeatsNew && !alTables.contains(tableInfo2)) {
				alTables.add(tableInfo2);
				TableSolutionSortingByTime _tableSort = getSortbyPeopleAndParameterLoop(iTotalPeople, iTableMoreThanTotalAndPerson, iPersonMoreThanTotal, iTotalUsedSeatsNew, iMinuteDelta2 > iTotalWaitingTime ? iMinuteDelta2 : iTotalWaitingTime, ilhmWaitingResult, alTables);

				if(_tableSort != null)
					return _tableSort;
				// 此併桌無解，移除後再試下一張
				alTables.remove(tableInfo2);
			}
		}
		
		return null;
	}
	
	/**
	 * For party sizes 1 to 8 it walks copies of the waiting map in rounds: round 0 keeps the
	 * fitting table with the fewest remaining seats, and later rounds collect tables in waiting
	 * order until their remaining seats cover the party. Tables used in a round are removed, and
	 * rounds stop when no tables remain or after one round more than the table count.
	 */
	public final IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> getSortbyPeopleandTime_20211021_old() {
		getSortWaitingResult();
		IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>> ilhmSolution = new IndexLinkedHashMap<Integer, ArrayList<TableSolutionSortingByTime>>();
		for(int iTotalPeople = 1; iTotalPeople <= 8; iTotalPeople++)
		{
			ArrayList<TableSolutionSortingByTime> alPreSorting = new ArrayList<TableSolutionSortingByTime>();
			IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmWaitingResult = new IndexLinkedHashMap<StoreAppSeatInfo, Calendar>();
			ilhmWaitingResult.putAll(ilhmSortWaitingResult);
			int iRound = 0;
			while(ilhmWaitingResult.size() > 0) {
				Iterator<Map.Entry<StoreAppSeatInfo, Calendar>> it = ilhmWaitingResult.entrySet().iterator();
				ArrayList<StoreAppSeatInfo> alRemove = new ArrayList<StoreAppSeatInfo>();
				ArrayList<StoreAppSeatInfo> alTables = new ArrayList<StoreAppSeatInfo>();
				StoreAppSeatInfo bestTableInfo = null;
				int iMaxWaitingTime = 0;
				int iTotalRemainSeats = 0;
				int iBestWaitingTime = 0;
				while(it.hasNext()) {
					Map.Entry<StoreAppSeatInfo, Calendar> entry = it.next();
					StoreAppSeatInfo tableInfo = entry.getKey();
					// Here 1 is always added after truncation, so a wait of exactly 2 minutes is
					// reported as 3.
					int iMinuteDelta = (int)TimeUnit.MILLISECONDS.toMinutes(entry.getValue().getTimeInMillis() - cReference.getTimeInMillis()) + 1;
					Calendar calLotTime = entry.getValue();
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, tableInfo.getGlobalId() + ": cReference=" + StoreAppUtils.getTimeSecString(cReference) + ", cRefDelta=" + StoreAppUtils.getTimeSecString(calLotTime) + ", delta=" + iMinuteDelta);
					// 第一輪找出剩餘座位最接近人數的單桌
					if(iRound == 0) {
						int iRemainSeats = tableInfo.getRemainSeats(calLotTime, iBookingLotTime);
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "Table " + tableInfo.getGlobalId() + " remainSeats=" + iRemainSeats);
						if(iTotalPeople <= iRemainSeats && (bestTableInfo == null || bestTableInfo.getRemainSeats(calLotTime, iBookingLotTime) > iRemainSeats)) {
							iBestWaitingTime = iMinuteDelta;
							bestTableInfo = tableInfo;
						}
						continue;
					}
					if(iMinuteDelta > iMaxWaitingTime)
						iMaxWaitingTime = iMinuteDelta;
					iTotalRemainSeats += tableInfo.getRemainSeats(calLotTime, iBookingLotTime);
					alTables.add(tableInfo);
					alRemove.add(tableInfo);
					if(iTotalPeople > iTotalRemainSeats)
						continue;
					TableSolutionSortingByTime tableSort = new TableSolutionSortingByTime();
					tableSort.iTotalPeople = iTotalPeople;
					tableSort.iWaitingTime = iMaxWaitingTime;
					tableSort.alTables = alTables;
					alPreSorting.add(tableSort);
					break;
				}
				if(iRound == 0 && bestTableInfo != null) {
					TableSolutionSortingByTime tableSort = new TableSolutionSortingByTime();
					tableSort.iTotalPeople = iTotalPeople;
					tableSort.iWaitingTime = iBestWaitingTime;
					tableSort.alTables.add(bestTableInfo);
					alPreSorting.add(tableSort);
					alRemove.add(bestTableInfo);
				}
				// Tables collected in a round that never covered the party are removed too, so
				// later rounds do not try them again.
				for(StoreAppSeatInfo removeInfo : alRemove) {
					ilhmWaitingResult.remove(removeInfo);
				}
				iRound++;
				if(iRound > ilhmSortWaitingResult.size())
					break;
			}
			if(alPreSorting.size() == 0) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "alPreSorting.size() = 0...");
			}
			ilhmSolution.put(iTotalPeople, alPreSorting);
		}
		return ilhmSolution;
	}
	
	/**
	 * Measures from a fresh server-corrected now, not the reference date. With no tables given it
	 * takes the earliest table in the sorted map (negative waits count as 0); otherwise it takes
	 * the longest wait among the given tables. Always adds 1: tables free in 3 min 40 s and 10 min
	 * 20 s give 10 + 1 = 11, and an empty selection with an empty map gives 1.
	 */
	public int calcMaxWaitingMinutes(LinkedHashSet<StoreAppSeatInfo> choosedSeats) {
		Calendar cReference = StoreAppUtils.getSIPServerCorrectedNow(getTimeZone());
		Iterator<Map.Entry<StoreAppSeatInfo, Calendar>> it = ilhmSortWaitingResult.entrySet().iterator();
		int iMaxMinutes = 0;
		// 如果沒有選桌，就直接看最早可用的桌
		if(choosedSeats.size() == 0 && ilhmSortWaitingResult.size() > 0) {
			long lMillisDelta = ilhmSortWaitingResult.getValueByIndex(0).getTimeInMillis() - cReference.getTimeInMillis();
			long lMinutes = TimeUnit.MILLISECONDS.toMinutes(lMillisDelta);
			if(lMinutes > 0)
				iMaxMinutes = (int)lMinutes;
		} else {
			while(it.hasNext()) {
				Map.Entry<StoreAppSeatInfo, Calendar> entry = it.next();
				if(choosedSeats.contains(entry.getKey())) {
					long lMillisDelta = entry.getValue().getTimeInMillis() - cReference.getTimeInMillis();
					long lMinutes = TimeUnit.MILLISECONDS.toMinutes(lMillisDelta);
					if(lMinutes > iMaxMinutes)
						iMaxMinutes = (int)lMinutes;
				}
			}
		}
		return iMaxMinutes + 1;
	}
	
	public int calcMaxWaitingMinutes() {
		return calcMaxWaitingMinutes(hsTables); 
	}
	
	/** 查詢目前處理中訂單所在桌位上撞單的orders
	 * @return alConflictOrder
	 */
	public ArrayList<StoreAppOrder> queryOverlapOrder() {
		ArrayList<StoreAppOrder> alConflictOrder = new ArrayList<StoreAppOrder>();
		 
		try {
			for(String strTableId : nowProcessingOrder.ilhmTables.keySet()) {
				StoreAppSeatInfo tableInfo = ilhmOccupiedTables.get(strTableId);
				if(tableInfo == null)
					continue;
				// A copy of the table's order list is iterated, so changes to alOrders during the
				// scan do not affect it.
				for(StoreAppOrder alOccupiedOrder : (ArrayList<StoreAppOrder>)tableInfo.alOrders.clone()) {
					if(alOccupiedOrder == nowProcessingOrder)
						continue;
					if(StoreAppUtils.SeatOverlapJudgement(alOccupiedOrder, nowProcessingOrder)) 
						alConflictOrder.add(alOccupiedOrder);
				}
			}
		} catch(Exception ex) {
		}
		return alConflictOrder;
	}
	
	/**
	 * Adds children before their parent, depth first, keyed by global id; clone uses it to flatten
	 * each deep-cloned tree into the new instance.
	 */
	private void collectItems(StoreAppSeatInfo seatInfo) {
		if(seatInfo.ilhmItems.size() > 0) {
			for(Map.Entry<String, StoreAppSeatInfo> subItem : seatInfo.ilhmItems.entrySet()) {
				collectItems(subItem.getValue());
			}
		}
		
		ilhmItems.put(seatInfo.getGlobalId(), seatInfo);
	}

	/**
	 * Finds the smallest seat type that holds the party, falling back to the first type when none
	 * is large enough, then returns the minutes until the first table of that type or the next
	 * larger one frees up, clamped at 0, or -1 if no such table exists. Example: types [2,4,6] and
	 * a party of 3 accept tables of 4 or 6 seats.
	 */
	public int QueryNextWaitingMinutes___notused(int iTotalPeople) {
		ArrayList<Integer> alSeatTypes = getSeatTypes();
		IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmSorting = SortWaiting();
		Calendar calLotTime = null;
		Calendar cNextWaitingCalendar = StoreAppUtils.getSIPServerCorrectedNow(getTimeZone());
		int iMinuteDelta = 0;

		int iSeatsN = 0;
		// 找出最小可容納的桌型
		for(int i = 0; i < alSeatTypes.size(); i ++) {
			if(iTotalPeople <= alSeatTypes.get(i))
			{
				iSeatsN = i;
				break;
			}
		}
		
		for (Map.Entry<StoreAppSeatInfo, Calendar> entry : ilhmSorting.entrySet())
		{
			StoreAppSeatInfo tableInfo = entry.getKey();
			if(tableInfo.iSeats != alSeatTypes.get(iSeatsN) && (iSeatsN + 1 >= alSeatTypes.size() || tableInfo.iSeats != alSeatTypes.get(iSeatsN + 1)))
				continue;
			
			calLotTime = entry.getValue();
			// Measured from a fresh server-corrected now rather than the reference date.
			long lMillisDelta = calLotTime.getTimeInMillis() - cNextWaitingCalendar.getTimeInMillis();
			iMinuteDelta = (int)TimeUnit.MILLISECONDS.toMinutes(lMillisDelta);
			if(iMinuteDelta < 0)
				iMinuteDelta = 0; // 時間已到
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "nextavail seat: " + tableInfo.getGlobalId() + ", next avail time:" + StoreAppUtils.getDateTimeStringDash(calLotTime));
			return iMinuteDelta;
		}
					
		return -1;
	}
	
	/**
	 * Returns null when no query duration is loaded; otherwise the next-free time of each table,
	 * sorted by SeatAvailTimeComparator.
	 */
	private IndexLinkedHashMap<StoreAppSeatInfo, Calendar> SortWaiting()
	{
		if(sedtOrderQueryDuration == null)
			return null;

		IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmNextAvailResult = queryNextAvailTime();
		
		// 依下次可用時間排序
		ilhmNextAvailResult.sortbyEntry(new SeatAvailTimeComparator());

		if(BuildConfigWrapper.inDebug()) {
			Iterator<Map.Entry<StoreAppSeatInfo, Calendar>> it = ilhmNextAvailResult.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<StoreAppSeatInfo, Calendar> entrySeatInfo = it.next();
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "after 1st sort, Seatid: " + entrySeatInfo.getKey().getGlobalId() + ", next avail:" + StoreAppUtils.getTimeSecString(entrySeatInfo.getValue()));
			}
		}
		return ilhmNextAvailResult;
	}

	/**
	 * Each TABLE item gets its next time free at or after the reference, using the current lot
	 * time and the excluded order ids; a new map is built on every call.
	 */
	public IndexLinkedHashMap<StoreAppSeatInfo, Calendar> queryNextAvailTime() {
		IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmSeatAvailTimes = new IndexLinkedHashMap<StoreAppSeatInfo, Calendar>();
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmSeatInfos = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
		ilhmSeatInfos.putAll(getItemsByLevel(EnumSeatLevel.TABLE));
		
		for (StoreAppSeatInfo tableInfo : ilhmSeatInfos.values()) {
			ilhmSeatAvailTimes.put(tableInfo, tableInfo.getNextAvailTime(cReference, iBookingLotTime, hsExcludeOrderIds));
		}
		return ilhmSeatAvailTimes;
	}

	/**
	 * Each listed id is resolved by exact key in ilhmItems, and unknown ids are skipped. Links go
	 * one way: an entry for A listing B does not put A into B's group unless B's own entry lists
	 * A.
	 */
	private void loadGroupTableSetting() {
		for(StoreAppSeatInfo tableInfo : this.ilhmItems.values()) {
			// 要先清舊資料，不然可能會有舊的綁定關係被拿來用
			tableInfo.hsGroupTable.clear();
			
			HashMap<String, Calendar> hmGroupTable = hmTableGroup.get(tableInfo.getGlobalId());
			StoreAppSeatInfo groupTableInfo;
			if(hmGroupTable != null) {
				Iterator<String> itGroupTableId = hmGroupTable.keySet().iterator();
				while(itGroupTableId.hasNext()) {
					groupTableInfo = this.ilhmItems.get(itGroupTableId.next());
					if(groupTableInfo != null) {
						tableInfo.hsGroupTable.add(groupTableInfo);
					}
				}
			}
		}
	}
	
	// 依人數取出對應的方案
	public void setSolution(int iTotalPeople) {
		alTableSolutionSortingByTime.clear();
		if(ilhmSolutionByPeopleandTime != null) {
			ArrayList<TableSolutionSortingByTime> _ilhmSol = ilhmSolutionByPeopleandTime.get(iTotalPeople);
			if(_ilhmSol != null)
				alTableSolutionSortingByTime.addAll(_ilhmSol);
		}
	}
	
	/**
	 * Copies the elements, so the caller's list can be reused afterwards.
	 */
	public void setSolution(ArrayList<TableSolutionSortingByTime> _alTableSolutionSortingByTime) {
		alTableSolutionSortingByTime.clear();
		alTableSolutionSortingByTime.addAll(_alTableSolutionSortingByTime);
	}

	public IndexLinkedHashMap<String, StoreAppOrder> getUnseatedOrder() {
		return getUnseatedOrder(false);
	}

	/**
	 * Keeps non-standby Reserved or Accepted orders, not excluded, whose due time lies strictly
	 * inside the store's default lot time on either side of the reference, with the upper bound
	 * one second earlier. Example: default 120 and reference 18:00 keep orders due after 16:00 and
	 * before 19:59:59; without bIncludeSeated only orders with no tables qualify.
	 */
	public IndexLinkedHashMap<String, StoreAppOrder> getUnseatedOrder(boolean bIncludeSeated) {
		IndexLinkedHashMap<String, StoreAppOrder> ilhmOrders_Fixed = new IndexLinkedHashMap<String, StoreAppOrder>();
		
		Calendar cFixedReferenceMin = (Calendar)cReference.clone();
		Calendar cFixedReferenceMax = (Calendar)cReference.clone();
		cFixedReferenceMin.add(Calendar.MINUTE, -getStoreDefaultBookingLotTime());
		cFixedReferenceMax.add(Calendar.MINUTE, getStoreDefaultBookingLotTime());
		cFixedReferenceMax.add(Calendar.SECOND, -1);

		for(Map.Entry<String, StoreAppOrder> entry : ilhmOrders.entrySet()) {
			StoreAppOrder order = entry.getValue();
			Calendar cOrderTime = entry.getValue().cDueDate;
			// 將不能包含的訂單排除
			if(hsExcludeOrderIds.contains(order.orderId))
				continue;
			// 查詢範圍內 非候位單 只支援 reserved 跟 accepted 狀態
			if(order.eOrderFrom != EnumOrderFrom.Standby
					&& (order.orderState == OrderState.Reserved || order.orderState == OrderState.Accepted)) {
				if(cOrderTime != null) {
					if(cOrderTime.compareTo(cFixedReferenceMin) > 0 && cOrderTime.compareTo(cFixedReferenceMax) < 0) {
						if(bIncludeSeated || order.ilhmTables.size() == 0) {
							ilhmOrders_Fixed.put(entry.getKey(), order);
						}
					}
				}
			}
		}

		return ilhmOrders_Fixed;
	}
	//----
	
	public AutoTableSolution calcIsOverChosen(boolean bNeedCheck) {
		bIsMVUsed = true;
		AutoTableSolution autoTableSolution = new AutoTableSolution();
		iCantAutoSolutionBookingOrders = 0;
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmTables = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
		ilhmTables.putAll(getItemsByLevel(EnumSeatLevel.TABLE));
		

		if(ilhmTables.size() == 0)
			return autoTableSolution;
		
		IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmTableAvailTimes = queryNextAvailTime();
		for(Map.Entry<StoreAppSeatInfo, Calendar> entry : ilhmTableAvailTimes.entrySet()) {
			StoreAppSeatInfo tableInfo = entry.getKey();
			// Tables free less than 2 minutes after the reference, including tables already free
			// before it, count as idle in slots 12 and 13.
			if(entry.getValue().getTimeInMillis() - cReference.getTimeInMillis() < (60 * 2 * 1000)) {
				autoTableSolution.iI.arInteger[12]++; // 閒置桌數
				autoTableSolution.iI.arInteger[13] += tableInfo.iSeats; // 閒置座位數
			}
		}

		for(StoreAppSeatInfo tableInfo : ilhmTables.values()) {
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ilhmTables list:" + tableInfo.strId + ", seats=" + tableInfo.iSeats);
			// alPreseatOrders starts as a copy of the real orders and then collects simulated
			// placements, so each later order is scored against earlier placements.
			tableInfo.alPreseatOrders.clear();
			tableInfo.alPreseatOrders.addAll(tableInfo.alOrders);
		}
		// Seated orders are included so their seats count toward the reserved total; only orders
		// without tables get a search below.
		IndexLinkedHashMap<String, StoreAppOrder> ilhmOrders_Fixed  = getUnseatedOrder(true); 
		
		// Sort orders: 人數多的優先，同人數依時間
		ilhmOrders_Fixed.sortbyValue(new Comparator<StoreAppOrder>() {
			public int compare(StoreAppOrder o1, StoreAppOrder o2) {
				// Example: a party of 6 due 19:00 comes before a party of 4 due 18:00; two parties
				// of 4 go by earlier due time.
				int iCompr = o2.getTotalPeople() - o1.getTotalPeople();
				if(iCompr == 0) {
					if(o1.cDueDate != null && o2.cDueDate != null) {
						return o1.cDueDate.compareTo(o2.cDueDate);
					}
				}
				return iCompr;
			}
		});
		
		if(BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "unaccepted order count= " + ilhmOrders_Fixed.size());
			for(StoreAppOrder tmpOrder : ilhmOrders_Fixed.values()) {
				Log.d(TAG, "unaccepted order = " + tmpOrder.mReceiver.strName + " " + tmpOrder.getPeopleCount() + " 人 " + StoreAppUtils.getTimeMinString(tmpOrder.cDueDate));
			}
		}

		StringBuilder sbSol = new StringBuilder();
		int iTotalPreservedSeats = 0;
		// 為尚未配位的訂單安排桌位
		for(StoreAppOrder orderClone : ilhmOrders_Fixed.values())
		{
			autoTableSolution.hmOrderSeats.put(orderClone, new ArrayList<StoreAppSeatInfo>());
			
			// Every order in the window adds its used seats, seated or not; the total is compared
			// with iSeatsTotal for isOverTQ.
			iTotalPreservedSeats += orderClone.getTotalUsedSeats();

			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "processing orderId " + orderClone.orderId + ", name=" + (orderClone.mReceiver.strName.length() == 0 ? "unknown" : orderClone.mReceiver.strName) + ", " + orderClone.getPeopleCount() + " 人 " + StoreAppUtils.getTimeMinString(orderClone.cDueDate));
			ArrayList<Map.Entry<StoreAppSeatInfo, Calendar>> alSolution = new ArrayList<Map.Entry<StoreAppSeatInfo, Calendar>>();
			// Orders that already have tables keep an empty list in hmOrderSeats and are left out
			// of the search and the tallies.
			if(!hsExcludeOrderIds.contains(orderClone.orderId) && orderClone.ilhmTables.size() == 0)
			{
				// 此訂單的人數
				int iUnseatedPeople = orderClone.iTotalPeople;

				autoTableSolution.iI.arInteger[0] ++;
				autoTableSolution.iI.arInteger[1] += iUnseatedPeople;
				
				GroupTableSolution groupTableSolution = new GroupTableSolution();
				int iNextAvailTableDelta = 0;
				// A negative party size is treated as 0.
				if(iUnseatedPeople < 0)
					iUnseatedPeople = 0;

				// 找出目前最有效率的桌
				for(StoreAppSeatInfo tableInfo : ilhmTables.values()) {
					// 計算下一個可用時間點(排除掉要排除的單)
					Calendar nextAvailTime = tableInfo.getPreseatNextAvailTime(orderClone.cDueDate, iBookingLotTime, hsExcludeOrderIds);

					// Only unlocked orders are scored; an order with a seat lock gets no tables
					// and ends up as having no solution.
					if(orderClone.iSeatLock == 0)
					{
						iNextAvailTableDelta = (int) TimeUnit.MILLISECONDS.toMinutes(nextAvailTime.getTimeInMillis() - orderClone.cDueDate.getTimeInMillis());
						// Cost is |minutes until free| × party + (lot + |minutes|) × spare seats,
						// with a shortfall doubled. Example: party 3 and lot 90 with a table free
						// now give 90 for a 4-seat table and 270 for a 6-seat one; a 2-seat table
						// has a shortfall of 1, doubled to 2, and goes to the group search.
						int iWastedSeatsFactor = Math.abs(tableInfo.iSeats - iUnseatedPeople < 0 ? (tableInfo.iSeats - iUnseatedPeople) * 2 : tableInfo.iSeats - iUnseatedPeople);
						int iEfficient = Math.abs(iNextAvailTableDelta) * iUnseatedPeople + (orderClone.iBookingLotTime + Math.abs(iNextAvailTableDelta)) * iWastedSeatsFactor;
						
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "now root table id " + tableInfo.getGlobalId() + " nextAvailTime=" + StoreAppUtils.formattedEricStyleDate(nextAvailTime, true) + ", unseatedPeople=" + iUnseatedPeople + ", newDelta=" + iNextAvailTableDelta + ", newWastedSeatsFactor=" + iWastedSeatsFactor + ", newEfficient=" + iEfficient);
						if(BuildConfigWrapper.inDebug()) {
						StringBuilder sb1 = new StringBuilder();
							for(StoreAppSeatInfo seat : groupTableSolution.ilhmSolution.keySet()) {
								if(sb1.length() > 0)
									sb1.append(",");
								sb1.append(seat.getGlobalId());
							}
							Log.d(TAG, "old solution=" + sb1 + ", iUsedSeats=" + groupTableSolution.iUsedSeats + ", oldEfficient=" + groupTableSolution.iEfficient);
						}

						// Only tables free at or before the due time are candidates; tables that
						// free up later are never chosen.
						if(iNextAvailTableDelta <= 0) {
							if(iUnseatedPeople > tableInfo.iSeats) {
								// 人數超過單桌座位，改用併桌
								if(tableInfo.hsGroupTable.size() > 0) {
									// The root of a joined group is charged only for its wait,
									// with no spare-seat cost, before the linked tables' costs are
									// added.
									iWastedSeatsFactor = 0;
									iEfficient = Math.abs(iNextAvailTableDelta) * tableInfo.iSeats + (orderClone.iBookingLotTime + Math.abs(iNextAvailTableDelta)) * iWastedSeatsFactor;
									if(BuildConfigWrapper.inDebug()) Log.d(TAG, "now root group table id " + tableInfo.getGlobalId() + " nextAvailTime=" + StoreAppUtils.formattedEricStyleDate(nextAvailTime, true) + ", unseatedPeople=" + iUnseatedPeople + ", usedseat=" + tableInfo.iSeats + ", newDelta=" + iNextAvailTableDelta + ", newWastedSeatsFactor=" + iWastedSeatsFactor + ", newEfficient=" + iEfficient);
									
									GroupTableSolution tmpSolution = new GroupTableSolution();
									tmpSolution.iEfficient = iEfficient;
									tmpSolution.iUsedSeats = tableInfo.iSeats;
									tmpSolution.ilhmSolution.put(tableInfo, nextAvailTime);

									// Marked tables and the root itself cannot be joined on,
									// though a marked table can still serve as a root.
									HashSet<StoreAppSeatInfo> exceptTableInfo = new HashSet<StoreAppSeatInfo>();
									exceptTableInfo.addAll(hsTables);
									exceptTableInfo.add(tableInfo);
									if(BuildConfigWrapper.inDebug()) Log.d(TAG, "table id " + tableInfo.getGlobalId() + " enter next level");
									GroupTableSolution nextSolution = chooseNextSeatWithGroupTable(orderClone, tableInfo, iUnseatedPeople - tableInfo.iSeats, exceptTableInfo);
									if(BuildConfigWrapper.inDebug()) {
										StringBuilder sb1 = new StringBuilder();
										for(StoreAppSeatInfo seat : nextSolution.ilhmSolution.keySet()) {
											if(sb1.length() > 0)
												sb1.append(",");
											sb1.append(seat.getGlobalId());
										}
										Log.d(TAG, "chooseNextSeatWithGroupTable solution=" + sb1 + " Efficient=" + nextSolution.iEfficient + ", iUsedSeats=" + nextSolution.iUsedSeats);
									}
									
									tmpSolution.iEfficient += nextSolution.iEfficient;
									tmpSolution.iUsedSeats += nextSolution.iUsedSeats;
									tmpSolution.ilhmSolution.putAll(nextSolution.ilhmSolution);
									if(BuildConfigWrapper.inDebug()) {
										StringBuilder sb1 = new StringBuilder();
										for(StoreAppSeatInfo seat : tmpSolution.ilhmSolution.keySet()) {
											if(sb1.length() > 0)
												sb1.append(",");
											sb1.append(seat.getGlobalId());
										}
										Log.d(TAG, "nextSolution=" + sb1 + " Efficient=" + tmpSolution.iEfficient + ", iUsedSeats=" + tmpSolution.iUsedSeats);
									}

									// 效率較好且座位足夠時才替換
									if(tmpSolution.iEfficient < groupTableSolution.iEfficient && iUnseatedPeople <= tmpSolution.iUsedSeats) {
										if(BuildConfigWrapper.inDebug()) {
											StringBuilder sb1 = new StringBuilder();
											for(StoreAppSeatInfo seat : tmpSolution.ilhmSolution.keySet()) {
												if(sb1.length() > 0)
													sb1.append(",");
												sb1.append(seat.getGlobalId());
											}
											Log.d(TAG, "solution replace=" + sb1 + " Efficient=" + tmpSolution.iEfficient);
										}
										groupTableSolution = tmpSolution;
									}
								}
							}
							else
							// 單桌可容納的情況
							if ((iEfficient < groupTableSolution.iEfficient)) {
								groupTableSolution.iEfficient = iEfficient;
								groupTableSolution.iUsedSeats = tableInfo.iSeats;
								groupTableSolution.ilhmSolution.clear();
								groupTableSolution.ilhmSolution.put(tableInfo, nextAvailTime);
								if(BuildConfigWrapper.inDebug()) {
									StringBuilder sb1 = new StringBuilder();
									for(StoreAppSeatInfo seat : groupTableSolution.ilhmSolution.keySet()) {
										if(sb1.length() > 0)
											sb1.append(",");
										sb1.append(seat.getGlobalId());
									}
									Log.d(TAG, "solution replace=" + sb1 + " Efficient=" + groupTableSolution.iEfficient);
								}
							}
						}
					}
				}
				
				StringBuilder sb1 = new StringBuilder();
				for(StoreAppSeatInfo seat : groupTableSolution.ilhmSolution.keySet()) {
					if(sb1.length() > 0)
						sb1.append(",");
					sb1.append(seat.getGlobalId());
					// Chosen tables get the order added to alPreseatOrders, the same lists the
					// occupied-seat count below walks.
					seat.alPreseatOrders.add(orderClone);
				}
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, orderClone.mReceiver.strName + " " + orderClone.getPeopleCount() + " 人 " + StoreAppUtils.getTimeMinString(orderClone.cDueDate) + " solution final=" + sb1 + ", iEfficient=" + groupTableSolution.iEfficient);
				
				// Enough seats marks the order as placed and updates slots 2 to 6 and 17.
				if(groupTableSolution.iUsedSeats >= iUnseatedPeople) {
					orderClone.iSeatingStatus = 0;
					autoTableSolution.iI.arInteger[2] ++;
					autoTableSolution.iI.arInteger[3] += orderClone.getTotalPeople();
					if(orderClone.orderState == OrderState.Accepted)
						autoTableSolution.iI.arInteger[17] ++;
					if(groupTableSolution.ilhmSolution.size() > 1)
						autoTableSolution.iI.arInteger[6]++;
					int iReservePeopleCopy = 0;
					for(Map.Entry<StoreAppSeatInfo, Calendar> entry : groupTableSolution.ilhmSolution.entrySet()) {
						StoreAppSeatInfo tableInfo = entry.getKey();
						if(iReservePeopleCopy == 0) {
							if(sbSol.length() > 0)
								sbSol.append("\n");
							// Builds one line per order, such as the due time, the party with the
							// localized unit, and the table ids; the text only reaches a debug
							// toast.
							sbSol.append(StoreAppUtils.getTimeMinString(orderClone.cDueDate)).append(" ").append(orderClone.getTotalPeople()).append(context.getString(com.fendevan.storeapp.general.R.string.people_unit)).append(" ").append(tableInfo.getGlobalId());
						} else {
							sbSol.append(", ").append(tableInfo.getGlobalId());
						}
						iReservePeopleCopy += tableInfo.iSeats;
						alSolution.add(entry);
						
						autoTableSolution.iI.arInteger[4] ++;
						autoTableSolution.iI.arInteger[5] += tableInfo.iSeats;
						autoTableSolution.hmOrderSeats.get(orderClone).add(tableInfo);
					}
				} else {
					if(sbSol.length() > 0)
						sbSol.append("\n");
					sbSol.append(StoreAppUtils.getTimeMinString(orderClone.cDueDate)).append(" 未入座數：").append(iUnseatedPeople).append(" 找不到方案...");
					autoTableSolution.noAutoSolution = true;
					iCantAutoSolutionBookingOrders++;
				}
			}
		}
		
		ArrayList<StoreAppOrder> alCantSolutionOrders = new ArrayList<StoreAppOrder>();
		for(Map.Entry<StoreAppOrder, ArrayList<StoreAppSeatInfo>> entry : autoTableSolution.hmOrderSeats.entrySet()) {
			String strOrderId = entry.getKey().orderId;
			StoreAppOrder orderRef = ilhmOrders_Fixed.get(strOrderId);
			// An empty list means the order was skipped as already seated or could not be placed;
			// only orders still without tables get seating status 1 and a no-solution entry.
			if(entry.getValue().size() == 0) {
				if(BuildConfigWrapper.inDebug()) Log.w(TAG, "order id " + strOrderId + " have no choice or seated.");
				alCantSolutionOrders.add(entry.getKey());
				if(orderRef != null && orderRef.ilhmTables.size() == 0) {
					orderRef.iSeatingStatus = 1;
					autoTableSolution.noAutoSolution = true;
					autoTableSolution.alNoSolutionOrder.add(orderRef);
				}
			}
		}

		int iOccupiedSeats = 0;
		// A table adds all its seats once if any of its orders spans the reference, from the
		// accepted time minus (lot − 1) minutes to the done time. Example: lot 90, accepted 17:00
		// and done 18:30 give 15:31 to 18:30, so a reference of 18:00 counts.
		for(StoreAppSeatInfo tableInfo : ilhmTables.values()) {
			for(StoreAppOrder order : tableInfo.alPreseatOrders) {
				Calendar cOrderStart = order.getAcceptedDateTime();
				cOrderStart.add(Calendar.MINUTE, -(iBookingLotTime - 1));
				Calendar cOrderEnd = order.getDoneDateTime();
				if(cReference.compareTo(cOrderStart) >= 0 && cReference.compareTo(cOrderEnd) <= 0) {
					iOccupiedSeats += tableInfo.iSeats;
					break;
				}
			}
		}
		
		// Unplaced orders active at the reference add their party size, since they hold no table
		// to count.
		for(StoreAppOrder order : alCantSolutionOrders) {
			StoreAppOrder orderRef = ilhmOrders_Fixed.get(order.orderId);
			if(orderRef == null) continue;
			Calendar cOrderStart = orderRef.getAcceptedDateTime();
			cOrderStart.add(Calendar.MINUTE, -(iBookingLotTime - 1));
			Calendar cOrderEnd = orderRef.getDoneDateTime();
			if(cReference.compareTo(cOrderStart) >= 0 && cReference.compareTo(cOrderEnd) <= 0 && orderRef.ilhmTables.size() == 0) {
				iOccupiedSeats += orderRef.getTotalPeople();
			}
		}
		
		//----
		iForceDoneTables = 0;
		iForceDoneSeats = 0;
		autoTableSolution.alLongStayOrder = getLongStayOrder();
		// Slots 8 and 9 count each table and its logged seat count for orders that have stayed
		// past their lot time.
		for(StoreAppOrder alOrderStartForceLeave : autoTableSolution.alLongStayOrder) {
			for(Map.Entry<String, IntHolder> orderLog : alOrderStartForceLeave.ilhmTables.entrySet()) {
				autoTableSolution.iI.arInteger[8]++;
				iForceDoneTables++;
				autoTableSolution.iI.arInteger[9] += orderLog.getValue().arInteger[1];
				iForceDoneSeats += orderLog.getValue().arInteger[1];
			}
		}
		//----
		for(StoreAppOrder orderClone : autoTableSolution.alNoSolutionOrder) {
			autoTableSolution.iI.arInteger[10]++;
			autoTableSolution.iI.arInteger[11] += orderClone.getTotalPeople();
		}
		
		// Remaining seats of the marked tables; with nothing marked, the processing order's party
		// size stands in below.
		int iCalcChoosedSeats = calcChoosedSeats();
		int iCalcTotalSeats = calcTotalSeats();
		
		// 未選桌時，以目前待辦訂位單來看
		if(iCalcChoosedSeats == 0 && getNowProcessingOrder() != null) {
			iCalcChoosedSeats = getNowProcessingOrder().getTotalPeople();
		}
		
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "occupiedSeats=" + iOccupiedSeats + ", iCalcChoosedSeats=" + iCalcChoosedSeats + ", iCalcTotalSeats=" + iCalcTotalSeats + ", iI.arInteger[1](前後一個eop內的未配座人數)=" + autoTableSolution.iI.arInteger[1] + ", hmOrderSeats size=" + autoTableSolution.hmOrderSeats.size() + ", iI.arInteger[2](這次配座的訂單數)=" + autoTableSolution.iI.arInteger[2] + ", nosolution order size=" + autoTableSolution.alNoSolutionOrder.size());
		//----
		if(((iOccupiedSeats + iCalcChoosedSeats) > iSeatsTotal) && (autoTableSolution.iI.arInteger[2] > 0 || autoTableSolution.alNoSolutionOrder.size() > 0)) {
			autoTableSolution.isOverBooking = true;
		}
		// 超出正常座位數的90%
		if((iOccupiedSeats + iCalcChoosedSeats) > iCalcTotalSeats * 0.9 && (autoTableSolution.iI.arInteger[2] > 0 || autoTableSolution.alNoSolutionOrder.size() > 0)) {
			autoTableSolution.isOverCapacity = true;
		}
		//----
		if(iCalcChoosedSeats == 0 && autoTableSolution.noAutoSolution && bNeedCheck && outerHandler != null) {
			Message msg = Message.obtain();
			msg.what = SeatManagementHandler.EnumCommands.CNF_NOAUTOSOLUTION.ordinal();
			msg.obj = autoTableSolution;
			outerHandler.sendMessage(msg);
		} else if((autoTableSolution.isOverCapacity || autoTableSolution.noAutoSolution) && bNeedCheck && outerHandler != null) {
			// 超過就直接跳窗
			Message msg = Message.obtain();
			msg.what = SeatManagementHandler.EnumCommands.CNF_OVERCAPACITY.ordinal();
			msg.obj = autoTableSolution;
			outerHandler.sendMessage(msg);
		} else if((autoTableSolution.isOverBooking || autoTableSolution.noAutoSolution) && bNeedCheck && outerHandler != null) {
			// 超過就直接跳窗
			Message msg = Message.obtain();
			msg.what = SeatManagementHandler.EnumCommands.CNF_OVERBOOKING.ordinal();
			msg.obj = autoTableSolution;
			outerHandler.sendMessage(msg);
		}
		
		sbSol.append("\n總佔桌：").append(iOccupiedSeats).append(", 此次圈選:").append(iCalcChoosedSeats);
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "iTotalPreservedSeats=" + iTotalPreservedSeats + ", iSeatsTotal=" + iSeatsTotal);
		// Compares all seats reserved by orders in the window, seated or not, with iSeatsTotal.
		if(iTotalPreservedSeats > iSeatsTotal)
			autoTableSolution.isOverTQ = true;

		if(BuildConfigWrapper.inDebug()) StoreAppUtils.showToast(context.getApplicationContext(), "方案:" + sbSol);

		// Kept for getNowProcessedSolution, replacing the previous result.
		nowProcessedSolution = autoTableSolution;
		
		return autoTableSolution;
	}
	
	public AutoTableSolution getNowProcessedSolution() {
		return nowProcessedSolution;
	}
	/**
	 * The best cost starts at 999999 so any real candidate beats an empty solution;
	 * chooseNextSeatWithGroupTable resets it to 0 because it sums costs.
	 */
	private class GroupTableSolution {
		public int iEfficient = 999999;
		public int iUsedSeats = 0;
		public IndexLinkedHashMap<StoreAppSeatInfo, Calendar> ilhmSolution = new IndexLinkedHashMap<StoreAppSeatInfo, Calendar>();
	}

	/**
	 * Scores the root's linked tables that are not excluded and are free by the due time, using
	 * the same cost formula against the people still unseated, then takes the cheapest first until
	 * they are covered. If still short, it recurses from each picked table that has links and adds
	 * the cheapest result that seats anyone. Example: 6 left, lot 90, links of 4 and 2 seats free
	 * now cost 360 and 720, so both are taken for 6 seats at a cost of 1080.
	 */
	private GroupTableSolution chooseNextSeatWithGroupTable(StoreAppOrder orderPreseat, StoreAppSeatInfo tableInfo, int iUnseatedPeople, HashSet<StoreAppSeatInfo> exceptTableInfo) {
		int iNextAvailTableDelta;
		GroupTableSolution groupTableSolution = new GroupTableSolution();
		Calendar cMainTableNextAvailTime = orderPreseat.cDueDate;
		IndexLinkedHashMap<StoreAppSeatInfo, Integer>  ilhmTableWeight = new IndexLinkedHashMap<StoreAppSeatInfo, Integer>();
		groupTableSolution.iEfficient = 0; 
		for(StoreAppSeatInfo groupSeatInfo : tableInfo.hsGroupTable) {
			// Availability here ignores the exclusion set and uses the order's own lot time rather
			// than iBookingLotTime.
			Calendar cNextAvailTime = groupSeatInfo.getPreseatNextAvailTime(cMainTableNextAvailTime, orderPreseat.iBookingLotTime, null);
			iNextAvailTableDelta = (int) TimeUnit.MILLISECONDS.toMinutes(cNextAvailTime.getTimeInMillis() - cMainTableNextAvailTime.getTimeInMillis());
			
			int nextWastedSeatsFactor = Math.abs(groupSeatInfo.iSeats - iUnseatedPeople < 0 ? (groupSeatInfo.iSeats - iUnseatedPeople) * 2 : groupSeatInfo.iSeats - iUnseatedPeople);
			int nextEfficient = Math.abs(iNextAvailTableDelta) * iUnseatedPeople + (orderPreseat.iBookingLotTime + Math.abs(iNextAvailTableDelta)) * nextWastedSeatsFactor;
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "chooseNextSeatWithGroupTable nextGroupSeatDelta=" + Math.abs(iNextAvailTableDelta) + ", nextEfficient=" + nextEfficient);

			if(!exceptTableInfo.contains(groupSeatInfo) && cNextAvailTime.compareTo(cMainTableNextAvailTime) <= 0) {
				ilhmTableWeight.put(groupSeatInfo, nextEfficient);
            }
		} 
		
		// table weight
		ilhmTableWeight.sortbyValue(new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 - o2;
			}
		});
		
		if(BuildConfigWrapper.inDebug()) {
			StringBuilder sb = new StringBuilder("ilhmTableWeight=");
			for(Map.Entry<StoreAppSeatInfo, Integer> entry : ilhmTableWeight.entrySet()) {
				sb.append(entry.getKey().getGlobalId());
				sb.append(" efficient=" + entry.getValue());
				sb.append(", ");
			}
			Log.d(TAG, sb.toString());
		}

		for(Map.Entry<StoreAppSeatInfo, Integer> entry : ilhmTableWeight.entrySet()) {
			// Picks may overshoot: needing 3 and taking a 4-seat table first gives 4 used seats.
			if(iUnseatedPeople <= groupTableSolution.iUsedSeats) // 代表空位已滿足
				break;
			groupTableSolution.iUsedSeats += entry.getKey().iSeats;
			groupTableSolution.iEfficient += entry.getValue();
			// The next-free time is queried again so the solution stores it per table.
			Calendar calGroupTableNextAvailTime = entry.getKey().getPreseatNextAvailTime(cMainTableNextAvailTime, orderPreseat.iBookingLotTime, null);
			groupTableSolution.ilhmSolution.put(entry.getKey(), calGroupTableNextAvailTime);
		}
		if(BuildConfigWrapper.inDebug()) {
			StringBuilder sb = new StringBuilder();
			sb.append("groupTableSolution.ilhmSolution=");
			for(Map.Entry<StoreAppSeatInfo, Calendar> entry : groupTableSolution.ilhmSolution.entrySet()) {
				if(sb.length() > 0)
					sb.append(",");
				sb.append(entry.getKey().getGlobalId());
			}
			sb.append(", efficient=" + groupTableSolution.iEfficient + ", usedSeats=" + groupTableSolution.iUsedSeats);
			Log.d(TAG, sb.toString());
		}
		
		// search second level
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "iUnseatedPeople=" + iUnseatedPeople + ", groupTableSolution.iUsedSeats= " + groupTableSolution.iUsedSeats);
		if(iUnseatedPeople > groupTableSolution.iUsedSeats) {
			GroupTableSolution tmpSolution = new GroupTableSolution();
			for(Map.Entry<StoreAppSeatInfo, Calendar> entry : groupTableSolution.ilhmSolution.entrySet()) {
				if(entry.getKey().hsGroupTable.size() > 0) {
					// The deeper search also excludes the root and every table picked at this
					// level, so no table is used twice.
					HashSet<StoreAppSeatInfo> exceptTableInfo2 = new HashSet<StoreAppSeatInfo>();
					exceptTableInfo2.addAll(exceptTableInfo);
					exceptTableInfo2.add(tableInfo);
					exceptTableInfo2.addAll(groupTableSolution.ilhmSolution.keySet());
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, "table id " + entry.getKey().getGlobalId() + " enter next level");
					GroupTableSolution tmpSolution2 = chooseNextSeatWithGroupTable(orderPreseat, entry.getKey(), iUnseatedPeople - groupTableSolution.iUsedSeats, exceptTableInfo2);
					if(tmpSolution2.iEfficient < tmpSolution.iEfficient) {
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "tmpSolution replace. nextSolution.iEfficient=" + tmpSolution2.iEfficient + ", iUsedSeats=" + tmpSolution2.iUsedSeats);
						tmpSolution = tmpSolution2;
					}
					
				}
			}
			// A deeper result is merged only when it seats at least one person.
			if(tmpSolution.iUsedSeats > 0) {
				groupTableSolution.iEfficient += tmpSolution.iEfficient;
				groupTableSolution.iUsedSeats += tmpSolution.iUsedSeats;
				groupTableSolution.ilhmSolution.putAll(tmpSolution.ilhmSolution);
			}
		}
		if(BuildConfigWrapper.inDebug()) {
			StringBuilder sb = new StringBuilder();
			for(StoreAppSeatInfo seat : groupTableSolution.ilhmSolution.keySet()) {
				if(sb.length() > 0)
					sb.append(",");
				sb.append(seat.getGlobalId());
			}
			Log.d(TAG, "next level solution final=" + sb + ", iEfficient=" + groupTableSolution.iEfficient + ", usedSeats=" + groupTableSolution.iUsedSeats);
		}
		
		return groupTableSolution;
	}
	
	/** 被圈桌的撞單主函式
	 * @return 撞單的訂單ID與警示等級(1: requested/reserved, 2: accepted)
	 */
	public IndexLinkedHashMap<String, Integer> checkIsChoosedWarningTable(String strSeatId)
	{
		IndexLinkedHashMap<String, Integer> mapOccupiedTables = new IndexLinkedHashMap<String, Integer>();
		
		if(strSeatId == null)
			strSeatId = "";
		
		Iterator<Map.Entry<String, StoreAppSeatInfo>> it = getFilteredItemsByLevel(EnumSeatLevel.TABLE).entrySet().iterator();
		Calendar cArrivedTime = cReference;
		if(nowProcessingOrder != null)
			cArrivedTime = nowProcessingOrder.getAcceptedDateTime();
		while(it.hasNext()) {
			StoreAppSeatInfo tableInfo = it.next().getValue();
			boolean bIsOccupied = tableInfo.isOccupied(cArrivedTime, getBookingLotTime(), hsExcludeOrderIds);
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "checkIsChoosedWarningTable seat=" + tableInfo.getGlobalId() + " isOccupied=" + bIsOccupied);
			if(bIsOccupied) {
				for(StoreAppOrder occupiedOrder : tableInfo.getOccupiedOrders(cArrivedTime, getBookingLotTime())) {
					int iSinceArriveTime = (int)TimeUnit.MILLISECONDS.toMinutes(cArrivedTime.getTimeInMillis() - occupiedOrder.getAcceptedDateTime().getTimeInMillis());
					if(hsExcludeOrderIds.contains(occupiedOrder.orderId)) {
						continue;
					}
					// A blank or null seat id checks every table; otherwise only the table whose
					// global id matches, ignoring case.
					if((occupiedOrder.orderState == OrderState.Requested || occupiedOrder.orderState == OrderState.Reserved) && (iSinceArriveTime > -iBookingLotTime && iSinceArriveTime < iBookingLotTime) && (strSeatId.length() == 0 || tableInfo.getGlobalId().equalsIgnoreCase(strSeatId))) {
						// requested, reserved
						mapOccupiedTables.put(occupiedOrder.orderId, 1);
					}
					if((occupiedOrder.orderState == OrderState.Accepted) && (iSinceArriveTime > -occupiedOrder.iBookingLotTime) && (strSeatId.length() == 0 || tableInfo.getGlobalId().equalsIgnoreCase(strSeatId))) {
						// accepted
						mapOccupiedTables.put(occupiedOrder.orderId, 2);
					}
				}
			}
		}
		
		// Order By
		mapOccupiedTables.sortbyValue(new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o2 - o1;
			}
		});
		
		return mapOccupiedTables;
	}

	//----
	private ArrayList<StoreAppOrder> getLongStayOrder() {
		alLongStayOrder = new ArrayList<StoreAppOrder>();
		Iterator<Map.Entry<String, StoreAppOrder>> it = ilhmOrders.entrySet().iterator();
		Calendar cSystemNow = StoreAppUtils.getSIPServerCorrectedNow();
		iForceDoneTables = 0;
		iForceDoneSeats = 0;
		while(it.hasNext()) {
			StoreAppOrder orderClone = it.next().getValue();
			int iSinceArriveTime = (int) TimeUnit.MILLISECONDS.toMinutes(cSystemNow.getTimeInMillis() - orderClone.getAcceptedDateTime().getTimeInMillis());
			if(orderClone.orderState == OrderState.Accepted && iSinceArriveTime > orderClone.iBookingLotTime) {
				alLongStayOrder.add(orderClone);
				for(Map.Entry<String, IntHolder> enrtyorderLog : orderClone.ilhmTables.entrySet()) {
					iForceDoneTables++;
					iForceDoneSeats += enrtyorderLog.getValue().arInteger[1];
				}
			}
		}
		
		return alLongStayOrder;
	}
	
	/**
	 * Returns the list from the last getLongStayOrder call, which calcIsOverChosen makes.
	 */
	public ArrayList<StoreAppOrder> getAlLongStayOrder() {
		return alLongStayOrder;
	}
	
	public final boolean isMVUsed() {
		return bIsMVUsed;
	}
	
	public void updateOrdersWithAutoSolutions(AutoTableSolution autoTableSolution) {
		updateOrdersWithAutoSolutions(autoTableSolution, true);
	}
	/**
	 * A solution is saved when the treat type is 0, or when store settings accept it: several
	 * tables, an exact party-size fit, or a back-to-back order on the same table; Accepted orders
	 * are always saved. Saved solutions are written, attached to tables and, with bIsSave,
	 * unmarked; the rest wait in hmSkipSaveByConfigSolutions for saveSkippedByConfigSolutions.
	 */
	public void updateOrdersWithAutoSolutions(AutoTableSolution autoTableSolution, boolean bIsSave) {
		StoreAppGeneralUserInfo myGeneralUserInfo = StoreAppUtils.getMyUserInfo(context);
		boolean bAtLeastOneSolutionSaved = false;
		//----
		for(Map.Entry<StoreAppOrder, ArrayList<StoreAppSeatInfo>> entry : autoTableSolution.hmOrderSeats.entrySet()) {
			StoreAppOrder autoSolvedOrder = entry.getKey();
			Calendar cAutoSolvedOrderDueDate = (Calendar)autoSolvedOrder.cDueDate.clone();
			ArrayList<StoreAppSeatInfo> alAutoSolvedTables = entry.getValue();
			// Later rules can only turn saving on, never off.
			boolean bSavePerTotalPeopleAndUsedSeats = myGeneralUserInfo.iConfigASTreatType == 0;
			if(alAutoSolvedTables.size() > 0) {
				boolean bCountSavedSolution;
				if(alAutoSolvedTables.size() > 1 && myGeneralUserInfo.eConfigASTKeepMultiTables == EnumYesNo.YES) {
					bSavePerTotalPeopleAndUsedSeats = true;
					bCountSavedSolution = true;
				} else
					bCountSavedSolution = false;
				boolean bConsiderStackedOrderDueDate = false;
				int iAutoSolvedSeatTotal = 0;
				for(int i = 0; i < alAutoSolvedTables.size(); i++) {
					StoreAppSeatInfo autoSolvedTableInfo = alAutoSolvedTables.get(i);
					iAutoSolvedSeatTotal += autoSolvedTableInfo.iSeats;
					// Compares with orders already on each table: a later order is moved back by
					// its lot time first, and a gap under 2 minutes counts as stacked. Example:
					// solved order at 18:00 and an existing order due 19:30 with lot 90 shift to
					// 18:00, a gap of 0.
					for(int k = 0; k < autoSolvedTableInfo.alOrders.size(); k++) {
						StoreAppOrder processedOrder = autoSolvedTableInfo.alOrders.get(k);
						Calendar cProcessedOrderDueDate = (Calendar)processedOrder.cDueDate.clone();
						// 較晚的訂單先扣掉其訂位時長再比較
						if(cAutoSolvedOrderDueDate.compareTo(processedOrder.cDueDate) < 0) {
							cProcessedOrderDueDate.add(Calendar.MINUTE, -processedOrder.iBookingLotTime);
						}
						long lDueTimeDelta = Math.abs(TimeUnit.MILLISECONDS.toMinutes(cAutoSolvedOrderDueDate.getTimeInMillis() - cProcessedOrderDueDate.getTimeInMillis()));
						if(BuildConfigWrapper.inDebug()) Log.d(TAG, "updateOrdersWithAutoSolutions autoSolvedOrder" + autoSolvedOrder.orderId + " cAutoSolvedOrderDueDate=" + StoreAppUtils.getDateTimeStringDash(cAutoSolvedOrderDueDate) + ", cDueDate2" + processedOrder.orderId + " processed cDueDate2=" + StoreAppUtils.getDateTimeStringDash(cProcessedOrderDueDate) + ", delta=" + lDueTimeDelta);
						if(lDueTimeDelta < 2)
							bConsiderStackedOrderDueDate = true;
					}
				}
				
				// 同一張桌上前後接續的自動配位訂單
				if(!bConsiderStackedOrderDueDate) {
					// Also checks other single-table solutions on the same table, using the same
					// shift rule.
					for(Map.Entry<StoreAppOrder, ArrayList<StoreAppSeatInfo>> _entry : autoTableSolution.hmOrderSeats.entrySet()) {
						if(_entry.getKey() == autoSolvedOrder)
							continue;
						if(entry.getValue().size() == 1 && _entry.getValue().size() == 1 && entry.getValue().get(0) == _entry.getValue().get(0)) {
							StoreAppOrder _autoSolvedOrder = _entry.getKey();
							Calendar _cAutoSolvedOrderDueDate = (Calendar)_autoSolvedOrder.cDueDate.clone();
							// 較晚的訂單先扣掉其訂位時長再比較
							if(cAutoSolvedOrderDueDate.compareTo(_autoSolvedOrder.cDueDate) < 0) {
								_cAutoSolvedOrderDueDate.add(Calendar.MINUTE, -_autoSolvedOrder.iBookingLotTime);
							}
							long lDueTimeDelta = Math.abs(TimeUnit.MILLISECONDS.toMinutes(cAutoSolvedOrderDueDate.getTimeInMillis() - _cAutoSolvedOrderDueDate.getTimeInMillis()));
							if(BuildConfigWrapper.inDebug()) Log.d(TAG, "updateOrdersWithAutoSolutions autoSolvedOrder" + autoSolvedOrder.orderId + " cAutoSolvedOrderDueDate=" + StoreAppUtils.getDateTimeStringDash(cAutoSolvedOrderDueDate) + ", cDueDate2" + _autoSolvedOrder.orderId + " processed cDueDate2=" + StoreAppUtils.getDateTimeStringDash(_cAutoSolvedOrderDueDate) + ", delta=" + lDueTimeDelta);
							if(lDueTimeDelta < 2)
								bConsiderStackedOrderDueDate = true;
						}
					}
				}
				
				if(autoSolvedOrder.getTotalPeople() == iAutoSolvedSeatTotal && myGeneralUserInfo.eConfigASTKeepPartysizeFit == EnumYesNo.YES) {
					bSavePerTotalPeopleAndUsedSeats = true;
					bCountSavedSolution = true;
				}
				
				// configASTKeepHasAfterFit
				if(bConsiderStackedOrderDueDate && myGeneralUserInfo.eConfigASTKeepHasAfterFit == EnumYesNo.YES) {
					bSavePerTotalPeopleAndUsedSeats = true;
					bCountSavedSolution = true;
				}

				// 已入座但還未配置桌位的
				if(autoSolvedOrder.orderState == OrderState.Accepted) {
					iNoTableAssignedAcceptingOrders++;
					bCountSavedSolution = true;
					bSavePerTotalPeopleAndUsedSeats = true;
				}
				
				// 保存配桌
				if(bSavePerTotalPeopleAndUsedSeats) {
					StoreAppDBUtils.updateOrderSeats(context, autoSolvedOrder.orderId, alAutoSolvedTables);
					for (int k = 0; k < alAutoSolvedTables.size(); k++) {
						StoreAppSeatInfo autoSolvedTableInfo = alAutoSolvedTables.get(k);
						autoSolvedTableInfo.alOrders.add(autoSolvedOrder);
						IntHolder intOrderLog = new IntHolder();
						intOrderLog.arInteger[0] = autoSolvedTableInfo.iSeats;
						intOrderLog.arInteger[1] = autoSolvedTableInfo.iSeats;
						autoSolvedOrder.ilhmTables.put(autoSolvedTableInfo.getGlobalId(), intOrderLog);
						// Unmarking also re-includes orders on that table in occupancy queries and
						// posts the warning-removal and mark-changed messages.
						if (bIsSave) {
							unMarkTable(autoSolvedTableInfo);
						}
					}
					bAtLeastOneSolutionSaved = true;
				} else {
                    autoTableSolution.hmSkipSaveByConfigSolutions.put(entry.getKey(), entry.getValue());
                }
			
				// Slots 14 to 16 count saved-by-setting orders, their people and the seats they
				// use.
				if(bCountSavedSolution) {
					autoTableSolution.iI.arInteger[14]++;
					autoTableSolution.iI.arInteger[15] += autoSolvedOrder.getTotalPeople();
					autoTableSolution.iI.arInteger[16] += autoSolvedOrder.getTotalUsedSeats();
				}
			}
		}
		
		//----
		// 將無座位可用的單進行處理
		for(int i = 0; i < autoTableSolution.alNoSolutionOrder.size(); i++) {
			StoreAppOrder orderClone = autoTableSolution.alNoSolutionOrder.get(i);
			orderClone.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
			StoreAppDBUtils.updateOrderSeatingStatus(context, orderClone);
		}
		
		// Once any solution is saved, an unlocked Requested or Reserved processing order loses its
		// current and last table choices, both in memory and in storage, and the previous-mark
		// snapshot is cleared.
		if(bAtLeastOneSolutionSaved && nowProcessingOrder != null && nowProcessingOrder.iSeatLock == 0 && (nowProcessingOrder.orderState == OrderState.Requested || nowProcessingOrder.orderState == OrderState.Reserved)) {
			// 清除目前處理中訂單的配位
			nowProcessingOrder.ilhmLastTables.clear();
			nowProcessingOrder.ilhmTables.clear();
			hsPrevChoosedTables.clear();
			StoreAppDBUtils.updateOrderSeats(context, nowProcessingOrder.orderId, new ArrayList<StoreAppSeatInfo>(), false);
		}
		
		// Without bIsSave nothing is recorded for later replay.
		if(bIsSave) keepSimulatedSolutions(autoTableSolution);
	}
	
	/**
	 * Writes and attaches every skipped solution and always unmarks its tables; the map is not
	 * cleared, so a second call with the same solution writes and attaches again.
	 */
	public void saveSkippedByConfigSolutions(AutoTableSolution autoTableSolution) {
		for(Map.Entry<StoreAppOrder, ArrayList<StoreAppSeatInfo>> entry : autoTableSolution.hmSkipSaveByConfigSolutions.entrySet()) {
			StoreAppOrder processedOrder = entry.getKey();
			StoreAppDBUtils.updateOrderSeats(context, processedOrder.orderId, entry.getValue());
			ArrayList<StoreAppSeatInfo> alSolvedTableIds = entry.getValue();
			for (int k = 0; k < alSolvedTableIds.size(); k++) {
				StoreAppSeatInfo processedTableInfo = alSolvedTableIds.get(k);
				processedTableInfo.alOrders.add(processedOrder);
				IntHolder intOrderLog = new IntHolder();
				intOrderLog.arInteger[0] = processedTableInfo.iSeats;
				intOrderLog.arInteger[1] = processedTableInfo.iSeats;
				processedOrder.ilhmTables.put(processedTableInfo.getGlobalId(), intOrderLog);
				unMarkTable(processedTableInfo);
			}
		}
	}
	
	/**
	 * Records every order in the solution, including those with empty lists, which replay skips;
	 * an existing entry for the same order id is overwritten.
	 */
	public void keepSimulatedSolutions(AutoTableSolution autoTableSolution) {
		for(Map.Entry<StoreAppOrder, ArrayList<StoreAppSeatInfo>> entry : autoTableSolution.hmOrderSeats.entrySet()) {
			ArrayList<String> alTableIds = new ArrayList<String>();
			for(StoreAppSeatInfo seatInfo : entry.getValue()) {
				alTableIds.add(seatInfo.getGlobalId());
			}
			ilhmSimulateSeatedOrders.put(entry.getKey().orderId, alTableIds);
		}
	}
	
	/**
	 * With the force-done setting on, each listed long-stay order with a positive _id is moved to
	 * Done; otherwise the force-done counters are zeroed.
	 */
	public void forceDoneOrder() {
		if(StoreAppUtils.getMyUserInfo(context).eConfigGrandModeOverTimeForceDone == EnumYesNo.YES) {
			for(StoreAppOrder order : getAlLongStayOrder()) {
				if(order._id > 0) {
					StoreAppDBUtils.changeOrderStateAndSendOrderResponse(context, order._id, OrderState.Done, true, true, 0);
				}
			}
		} else {
			iForceDoneSeats = 0;
			iForceDoneTables = 0;
		}
	}
	
	/**
	 * Result of one calcIsOverChosen run, consumed by updateOrdersWithAutoSolutions and sent with
	 * the confirmation messages.
	 */
	public class AutoTableSolution {
		/**
		 * Keyed by order object; every order considered gets an entry, with an empty list when it
		 * was skipped as seated or could not be placed.
		 */
		public HashMap<StoreAppOrder, ArrayList<StoreAppSeatInfo>> hmOrderSeats = new HashMap<StoreAppOrder, ArrayList<StoreAppSeatInfo>>();
		public ArrayList<StoreAppOrder> alLongStayOrder = new ArrayList<StoreAppOrder>();
		public ArrayList<StoreAppOrder> alNoSolutionOrder = new ArrayList<StoreAppOrder>();
		/**
		 * Tally slots: 0 and 1 orders and people to place, 2 and 3 placed, 4 and 5 tables and
		 * seats assigned, 6 multi-table placements, 8 and 9 long-stay tables and seats, 10 and 11
		 * unplaced orders and people, 12 and 13 idle tables and seats, 14 to 16 saved solutions,
		 * 17 placed Accepted orders.
		 */
		public IntHolder iI = new IntHolder();
		// 是否超賣了
		public boolean isOverBooking = false;
		public boolean isOverCapacity = false;
		public boolean noAutoSolution = false;
		public boolean isOverTQ = false;
		public boolean isOverLapping = false;
		public HashMap<StoreAppOrder, ArrayList<StoreAppSeatInfo>> hmSkipSaveByConfigSolutions = new HashMap<StoreAppOrder, ArrayList<StoreAppSeatInfo>>();
	 }

	/**
	 * call() performs the whole synchronous load; setDataAfterLoading then posts LOAD_DONE when a
	 * handler is set.
	 */
	public class SetReferenceDateTask extends BaseTask<String> {
		private Calendar date;
		private StoreAppCustomInfo storeAppCustomInfo;
		public SetReferenceDateTask(Calendar date, StoreAppCustomInfo storeAppCustomInfo) {
			this.date = date;
			this.storeAppCustomInfo = storeAppCustomInfo;
		}

		@Override
		public void setUiForLoading() {

		}

		@Override
		public String call() throws Exception {
			setReferenceDateSync(date, storeAppCustomInfo);
			return "";
		}

		@Override
		public void setDataAfterLoading(String result) {
			Message msg = Message.obtain();
			msg.what = SeatManagementHandler.EnumCommands.LOAD_DONE.ordinal();
			if(outerHandler != null) {
				outerHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The copy starts at its own constructor time, with the tree flattened by global id and no
	 * group links until it loads a reference date. The group map is copied one level deep, so its
	 * inner maps are shared with this instance.
	 */
	@Override
	public StoreAppSeatManagement clone() {
		StoreAppSeatManagement cloneInstance = new StoreAppSeatManagement(context);
		cloneInstance.iSeatsTotal = iSeatsTotal;
		cloneInstance.iStoreDefaultBookingLotTime = iStoreDefaultBookingLotTime;
		cloneInstance.iStoreDefaultBufferTime = iStoreDefaultBufferTime;
		cloneInstance.iBookingLotTime = iBookingLotTime;
		cloneInstance.iBookingPeriod = iBookingPeriod;
		cloneInstance.timeZone = timeZone;
		cloneInstance.outerHandler = outerHandler;
		cloneInstance.hmTableGroup.putAll(hmTableGroup);
		
		IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmRootItems = getTopLevelItems();
		if(ilhmRootItems != null) {
			for(Map.Entry<String, StoreAppSeatInfo> rootItem : ilhmRootItems.entrySet()) {
				cloneInstance.collectItems(rootItem.getValue().deepClone());
			}
		}
		
		return cloneInstance;
	}

	/**
	 * Empties this instance's collections on collection; a caller still holding a map returned by
	 * a getter, such as getBookedOrders, sees it emptied.
	 */
	@Override
	protected void finalize() throws Throwable {
		hsTables.clear();
		hsTables = null;
		alSeatTypes.clear();
		ilhmFilteredItems.clear(); 
		ilhmOccupiedTables.clear();
		ilhmSortWaitingResult.clear();
		ilhmItems.clear();
		ilhmOrders.clear();
		hmTableGroup.clear();
		
		super.finalize();
	}
	
}
