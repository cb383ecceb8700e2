/*
 * Works out, as a background task, how busy each five-minute start time is for the booking being
 * edited in a StoreAppBookingModel. call() loads the orders in the store's query window for the
 * due date from the local database and counts reserved and accepted ones per quarter hour. It then
 * walks five-minute slots from a four-hour boundary and adds up the seats held by orders whose
 * stay would overlap a booking starting in each slot. A slot is marked disabled when it is in the
 * past or the app calendar is closed, or overbooked when the party would not fit. The slot list
 * and per-quarter-hour counts are written back to the model, and setDataAfterLoading posts the
 * list to the outer handler.
 */
package com.fendevan.storeapp;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

public class BookingStatusTimeSlotTask extends BaseTask<ArrayList<BkTimeVsPreservedSeats>>{
	private static final String TAG = BookingStatusTimeSlotTask.class.getSimpleName();
	/**
	 * Checked at the top of each slot iteration; when true, call returns only the slots built so
	 * far.
	 */
	private boolean isInterrupted = false;
	private Context context;
	private Handler outerHandler;
    private StoreAppBookingModel sabm;
    /**
     * Quarter-hour counters filled by call, indexed by hour*4 + minute/15; they are not cleared
     * inside call, so a second call on the same task adds its counts on top of the first run's.
     */
    private IntHolder iHOrderVsHour = new IntHolder();
    private IntHolder iHWeightedOrderVsHour = new IntHolder();
    private IntHolder iHPeopleVsHour = new IntHolder();
    /**
     * Quarter hours per hour, used by calcWeightedOrder to step through the quarter-hour indexes
     * of a day.
     */
    int perhour = 4;
	private Calendar dueDate;
	private StoreAppGeneralUserInfo myInfo;

    /**
     * Slot width in minutes; also the step used when testing overlap.
     */
    public static final int TIMEUNIT = 5;

	public BookingStatusTimeSlotTask(Context context, StoreAppBookingModel sabm, Handler outerHandler) {
		super();
		this.context = context;
        this.sabm = sabm;
        // Cloned so later changes to the model's due date do not move the date this task works on.
        this.dueDate = (Calendar) sabm.getDueDate().clone();
		this.outerHandler = outerHandler;
		this.myInfo = StoreAppUtils.getMyUserInfo(context);
	}
	
	@Override
	public ArrayList<BkTimeVsPreservedSeats> call() throws Exception {
		int iPreservedSeats;
		ArrayList<BkTimeVsPreservedSeats> slotTimeVsSeats = new ArrayList<>();
		//1. query order table on the day of dueTime
        //2. dueTime +- 1RecommendTime => calculate which slot time will be occupied by this case
		//3. dueTime is just slotTime(always form now to some hour)
		//4. get database info by time frame(from 3 to 4)
		//5. for each order, find out if is in the identical time slot
		//6. if so, check total Peopel in this time frame.
		//7. if dueTime's total people(totalpeople of total available time slot) + last people(seat?)

        ArrayList<BkTimeVsPreservedSeats> loadLastBracketOrders = new ArrayList<>();
        if(outerHandler != null){
            // Tells the caller that loading has started before the database query runs.
            outerHandler.sendEmptyMessage(EnumProcessMessages.LOADING_DATA.ordinal());
        }

		StartEndDateTime StartEndDateTime = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(dueDate);
        TimeZone storetz = sabm.dataEngine.mStoreAppCustomInfo.timeZone;

        int iEndHour = StartEndDateTime.dtEndDateTime.get(Calendar.HOUR_OF_DAY);
        // Pushes the end to the last hour of its four-hour block and leaves the minutes alone: an
        // end hour of 22 gets 3 - 2 = 1 added to become 23, 20 also becomes 23, and 23 stays.
        StartEndDateTime.dtEndDateTime.add(Calendar.HOUR_OF_DAY, (3 - (iEndHour % 4)));

		if(BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "getOrderQueryDuration, start= " + StoreAppUtils.getDateTimeStringDash(StartEndDateTime.dtStartDateTime) + ", timezone=" + StartEndDateTime.dtStartDateTime.getTimeZone().getDisplayName() +
					", end= " + StoreAppUtils.getDateTimeStringDash(StartEndDateTime.dtEndDateTime) + ", timezone=" + StartEndDateTime.dtEndDateTime.getTimeZone().getDisplayName());
		}
		
		// Slots that start before this server-corrected time in the store's zone are disabled
		// below.
		Calendar serverNow = StoreAppUtils.getSIPServerCorrectedNow(storetz);

		//record for different type of orders.
		StoreAppOrder receivedOrder;
        Cursor c = StoreAppDBUtils.queryBookingOrderCursor(StartEndDateTime.dtStartDateTime, StartEndDateTime.dtEndDateTime, sabm.getStoreId(), true, true, true, null, StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC");
        if(c != null){
            if(c.moveToFirst()){
				while (!c.isAfterLast()) {
					BkTimeVsPreservedSeats bkslot = new BkTimeVsPreservedSeats();
					bkslot.strOrderId = c.getString(StoreAppOrderTable.eColumns.ORDERID.ordinal());
					String sduedt = c.getString(StoreAppOrderTable.eColumns.C_DUEDATE.ordinal());
					bkslot.dueTime = StoreAppUtils.getCalendarFromStr(sduedt, storetz);
					bkslot.iTotalPeople = c.getInt(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.ordinal());
                    bkslot.iBookingLotTime = c.getInt(StoreAppOrderTable.eColumns.I_BOOKINGLOTTIME.ordinal());
					receivedOrder = StoreAppDBUtils.getOrderFromOrderDB(context, c);
					receivedOrder.setTimeZone(storetz);
					bkslot.iPreservedSeats = receivedOrder.getTotalUsedSeats();
                    bkslot.ilhmTables.putAll(receivedOrder.ilhmTables);
					// Only non-standby orders, or standby orders already accepted, take part in
					// the slot overlap check; the order being edited is left out so it never
					// blocks its own time.
					if((receivedOrder.eOrderFrom != EnumOrderFrom.Standby || receivedOrder.orderState == OrderState.Accepted) && !receivedOrder.orderId.equalsIgnoreCase(sabm.getOrderId())) {
						loadLastBracketOrders.add(bkslot);
						if(BuildConfigWrapper.inDebug()) {
							Log.d(TAG, "order_id=" + receivedOrder.orderId + ", iPreservedSeats=" + bkslot.iPreservedSeats + ", duetime=" + StoreAppUtils.getDateTimeStringDash(bkslot.dueTime) + ", name=" + receivedOrder.mReceiver.strName);
						}
					}

                    // Reserved and accepted orders feed the quarter-hour counters, e.g. 18:40 maps
                    // to index 18*4 + 40/15 = 74; the weighted count is the party size divided by
                    // ten, rounded up, so 12 people add 2 and 10 people add 1.
                    if (receivedOrder.orderState == OrderState.Reserved || receivedOrder.orderState == OrderState.Accepted) {
                        iPreservedSeats = receivedOrder.getTotalPeople();
                        int hour = receivedOrder.cDueDate.get(Calendar.HOUR_OF_DAY)*4+receivedOrder.cDueDate.get(Calendar.MINUTE)/15;
                        iHPeopleVsHour.arInteger[hour] += iPreservedSeats;

                        iHOrderVsHour.arInteger[hour] += 1;

                        double total = receivedOrder.getTotalPeople() / 10.0;
                        iHWeightedOrderVsHour.arInteger[hour] += (int)Math.ceil(total);
                    }

					c.moveToNext();
				}
            }
            c.close();
        }

        //從查詢的起始時間(對齊至4小時邊界)開始, 每5分鐘一個slot
        //以檢查可預約的時間
		Calendar roundTime = (Calendar)StartEndDateTime.dtStartDateTime.clone();
        int mm = roundTime.get(Calendar.HOUR_OF_DAY);
        // Aligns the first slot down to a four-hour boundary with zero minutes, seconds and
        // milliseconds, e.g. a start of 11:30 gives 08:00; the getTimeInMillis calls make the
        // Calendar recompute its fields after set and add.
        roundTime.set(Calendar.HOUR_OF_DAY, mm-(mm%4));
		roundTime.set(Calendar.MINUTE, roundTime.getActualMinimum(Calendar.MINUTE));
		roundTime.set(Calendar.SECOND, roundTime.getActualMinimum(Calendar.SECOND));
		roundTime.set(Calendar.MILLISECOND, roundTime.getActualMinimum(Calendar.MILLISECOND));
		roundTime.getTimeInMillis();

        StoreAppSeatManagement mStoreAppSeatManagement = sabm.getStoreAppSeatManagement();
        int iseatMaxSeats = mStoreAppSeatManagement.getSeatsTotal();
		int iBookingLotTime = sabm.getBookingLotTime();
		ArrayList<BkTimeVsPreservedSeats> thisareaslickslots = new ArrayList<>();
		// Each pass builds one slot and moves on by TIMEUNIT, so the list is in time order and
		// index i*12 falls i hours after the first slot.
		while (roundTime.before(StartEndDateTime.dtEndDateTime)) {
			if(isInterrupted)
				return slotTimeVsSeats;
            StoreOpenHours wf = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DateTimeJudge(roundTime);
            StoreOpenHours wfapp = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DateTimeJudge(roundTime);
			int maxorder;

			//將每日所允許的最大人數秀出
            if(wf == null)
                maxorder = 0;
            else
                maxorder = wf.getMaxPeopleByDateTime(roundTime);
			BkTimeVsPreservedSeats slickslot = new BkTimeVsPreservedSeats();
            slickslot.iMaxWebOrder = maxorder;
			iPreservedSeats = 0;
			//建立一每5分鐘的簡化slot
            Calendar ctest = (Calendar)roundTime.clone();  //目標時間
            ctest.add(Calendar.MINUTE, sabm.getBookingLotTime());
            ctest.add(Calendar.SECOND, -1);
            ctest.getTimeInMillis();
			Calendar cholderlast = (Calendar)roundTime.clone();
            cholderlast.add(Calendar.MINUTE, TIMEUNIT);
            // The slot's last second, e.g. 17:39:59 for the 17:35 slot.
            cholderlast.add(Calendar.SECOND, -1);
            cholderlast.getTimeInMillis();

			//取得訂位資訊,累積分析這一個時間帶的狀況
            HashSet<String> usedtableset = new HashSet<>();
            Calendar MinuteBegin0;
            for(BkTimeVsPreservedSeats rs : loadLastBracketOrders){
                MinuteBegin0 = (Calendar)rs.dueTime.clone();
                MinuteBegin0.add(Calendar.MINUTE, -iBookingLotTime+TIMEUNIT); //因為是由比較基準點開始算 所以要往回找
                MinuteBegin0.getTimeInMillis();
                Calendar MinuteEnd0 = (Calendar)rs.dueTime.clone();
                // An order stored with a lot time of 0 is treated as lasting the store default.
                if(rs.iBookingLotTime == 0)
					MinuteEnd0.add(Calendar.MINUTE, mStoreAppSeatManagement.getStoreDefaultBookingLotTime());
                else
                    MinuteEnd0.add(Calendar.MINUTE, rs.iBookingLotTime);
                MinuteEnd0.add(Calendar.SECOND, -1);
                MinuteEnd0.getTimeInMillis();
                // An order blocks this slot when the slot meets the range from due minus the new
                // booking's length plus 5 minutes to due plus the order's own length minus 1
                // second; with a 90-minute booking and a 120-minute order at 19:00 that is 17:35
                // to 20:59:59, so a booking starting at 17:30 ends exactly at 19:00 and stays
                // clear.
                if(roundTime.compareTo(MinuteEnd0) <= 0 && cholderlast.compareTo(MinuteBegin0)>=0){
                    // With tables assigned, seats are summed per table from seat management,
                    // skipping tables it does not know and tables an earlier overlapping order
                    // already counted for this slot; without tables, the order's own seat count is
                    // used.
                    if(rs.ilhmTables.size() > 0) {
                        for (String strKey : rs.ilhmTables.keySet()) {
                            StoreAppSeatInfo sit = mStoreAppSeatManagement.searchItem(strKey);
                            if(sit == null)
                                continue;
                            //當已被預定,且尚未被計算過時,需加入這個桌位的大小往slickslot.iPreservedSeats累加
                            boolean findtheid = usedtableset.contains(strKey);
                            //如果代表這桌的key早已存在, 那此表就不需再多計算一次, 免得交集相同又被多加上雙倍的seats
                            if(!findtheid){
                                if (!rs.strOrderId.equalsIgnoreCase(sabm.getOrderId())) {
                                    iPreservedSeats = iPreservedSeats + sit.iSeats;  //slot holder修改
                                }
                            }
                        }
                    }
                    else{
						if (!rs.strOrderId.equalsIgnoreCase(sabm.getOrderId())) {
							iPreservedSeats = iPreservedSeats + rs.iPreservedSeats;  //slot holder修改
						}
					}
					// Every overlapping order is counted here, even when its tables added no
					// seats.
					slickslot.iTotalOrder++; //# of orders
                    for (String strkey : rs.ilhmTables.keySet()) {
                        usedtableset.add(strkey);
                    }
                }
            }
            //get if is unavailable which from holiday
            Boolean isStoreClose = wf != null && wf.getIsOpen() == EnumYesNo.NO;

            Boolean isAppClose = wfapp != null && wfapp.getIsOpen() == EnumYesNo.NO;
			
            // Past or app-closed slots are DISABLED; otherwise a slot is OVERBOOKING when the new
            // party plus held seats exceed the total seats, e.g. 8 + 34 > 40, and any other slot
            // keeps the status BkTimeVsPreservedSeats starts with.
            if(roundTime.before(serverNow) || isAppClose)
        		slickslot.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED;
			else{
				if(sabm.getTotalPeople() + iPreservedSeats > iseatMaxSeats){
					slickslot.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING;
				}
			}
            slickslot.iPreservedSeats = iPreservedSeats;

			slickslot.dueTime = (Calendar)roundTime.clone();
			thisareaslickslots.add(slickslot);
			slotTimeVsSeats.add(slickslot);
            //next slick scectioner
			roundTime.add(Calendar.MINUTE, TIMEUNIT);
		}

		//計算綜合達標率
        IntHolder hmOrderVsHour = iHOrderVsHour;
        // Only when the user's border setting is positive: for the slot at each hour's start,
        // counts how many of that hour's four quarter hours have more orders than the border; all
        // four set eWeightedStatus to 2, one to three set it to 1, and none leaves it unchanged.
        if(myInfo.iConfigNewBookingShowLimitOrderBorder > 0){
            for(int i=0;i<24;i++){
                if(i*12<slotTimeVsSeats.size()){
                    BkTimeVsPreservedSeats bkslot = slotTimeVsSeats.get(i*12);
                    int iCount = 0;

                    int hourkey = bkslot.dueTime.get(Calendar.HOUR_OF_DAY)*4;
                    for(int k=hourkey;k<hourkey+4;k++){
                        if((k < hmOrderVsHour.arInteger.length)&&(hmOrderVsHour.arInteger[k] > myInfo.iConfigNewBookingShowLimitOrderBorder)){
                            iCount++;
                        }
                    }

                    if(iCount >= 4)
                        bkslot.eWeightedStatus = 2;
                    else if(iCount > 0)
                        bkslot.eWeightedStatus = 1;
                }
            }
        }

        // The weighted per-quarter-hour totals are computed at this point from the counters filled
        // above.
        sabm.setBookingTimeVsPeople(slotTimeVsSeats);
        sabm.setOrderVsHour(iHOrderVsHour);
        sabm.setWeightedOrderVsHour(calcWeightedOrder());
        sabm.setPeopleVsHour(iHPeopleVsHour);

		return slotTimeVsSeats;
	}

    /**
     * For each quarter-hour index r, returns the sum of weighted orders at indexes r through r + L
     * - 1, where L is the store's default lot time divided by 15; the loop sums from r - L - 1
     * (raised to 0 if negative) up to r + L - 1, then subtracts the part before r. With a
     * 90-minute default, L = 6 and index 72 sums 72 to 77, 18:00 through 19:15. Indexes past the
     * array length are skipped.
     */
    private IntHolder calcWeightedOrder() {
        IntHolder hmWeightedOrderVsHour = iHWeightedOrderVsHour;

        IntHolder hmFinall = new IntHolder();
        //sum the weighted orders overlapping each quarter hour
        for(int i=0;i<24;i++){
            for(int j = 0; j < perhour; j++){
                int iHoursMax = 0;
                int result = i*perhour + j;
                int iOverlappedHours = 0;
                int menustart = (result-((sabm.getStoreAppSeatManagement().getStoreDefaultBookingLotTime() / 15)+1));
                int menuend = (result+(sabm.getStoreAppSeatManagement().getStoreDefaultBookingLotTime() / 15));
                if(menustart < 0)
                    menustart = 0;
                for(int k=menustart;k<menuend;k++){
                    if((k < hmWeightedOrderVsHour.arInteger.length)){
                        if(k < result) {
                            iOverlappedHours += hmWeightedOrderVsHour.arInteger[k];
                        }
                        iHoursMax += hmWeightedOrderVsHour.arInteger[k];
                    }
                }
                hmFinall.arInteger[i*perhour+j] = (iHoursMax - iOverlappedHours);
            }
        }

        return hmFinall;
    }

    @Override
	public void setUiForLoading() {
		//called before tasking
	}

	@Override
	public void setDataAfterLoading(ArrayList<BkTimeVsPreservedSeats> dataReturned) {
		// Posts LOAD_DONE with the slot list as the message object; nothing is sent when no
		// handler was given.
		if(outerHandler != null){
			Message msg = Message.obtain();
			msg.what = EnumProcessMessages.LOAD_DONE.ordinal();
			msg.obj = dataReturned;
			outerHandler.sendMessage(msg);
		}
	}
}
