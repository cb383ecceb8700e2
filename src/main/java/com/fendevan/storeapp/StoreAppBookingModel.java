/*
 * Holds one booking that a store-side screen is creating or editing, runs it through a chain of
 * checks that can stop to ask the user, and sends it through the order engine. init prepares a new
 * order and initFromOrderId loads an existing one. After that, the setters change the shared order
 * object and post EnumCommands to the outer handler so the screen can refresh. ProcessSendOrder,
 * ProcessUpdateOrder and ProcessUpdateOrderState record the pending action in enumAction and then
 * run their checks. A check that needs the user sets eState, posts a dialog message and returns
 * false; confirm then adds that state to hsConfirmed and replays the action, so the same check
 * passes on the second run. A static set of live models lets opening the same order on another
 * screen close the older one, and a static slot carries a model over to the operator sign-in
 * screen.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumManualContactStatus;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.Payment;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StoreAppBookingModel
{
	private final String TAG="StoreAppBookingModel";
	/**
	 * Registry of models that currently hold an order open. init and initFromOrderId add to it;
	 * every send, cancel and state-update path and onDestroy remove from it; initFromOrderId scans
	 * it for the same order id. It is a plain static HashSet with no locking, so every call that
	 * touches it must stay on one thread.
	 */
	private static HashSet<StoreAppBookingModel> hsConcurrentCheck=new HashSet<StoreAppBookingModel>();

	public StoreAppCustomInfoProcessEngine dataEngine;

	private StoreAppOrderProcessEngine orderEngine;

	private StoreAppSeatManagement storeAppSeatManagement;

	private StoreAppOrder order=null;
	/**
	 * Loaded from the order database in initFromOrderId, separately from the engine's copy, and
	 * compared with order when building payment-difference and sign-in logs. It stays null after
	 * init, so isEditedDueTime needs a model opened by initFromOrderId.
	 */
	private StoreAppOrder oldOrder=null;//用在edit order

	private boolean isNewOrder=false;
    public boolean bWalkinRequest=false;

	private Context context;
	private Activity activity;

	/**
	 * Set to null by both init paths, when the due date moves to another calendar day, and when
	 * any party-size field changes, so the screen has to choose a time again after those edits.
	 */
	private  Calendar nowChoosedDateTime;//上次選擇的date或time
	/**
	 * Single static slot that checkNeedLoginASO fills before it starts the sign-in activity, so
	 * that screen can reach this model through getCarriedModel. A later call overwrites it, and
	 * the reference is held until it is replaced.
	 */
	private static StoreAppBookingModel tempSabm=null;

	/**
	 * Set to true by setManualContactStatus and addWarnSentCount; callers read it and reset it
	 * through isDataChanged and setDataChanged.
	 */
	private boolean isDataChanged=false;

	/**
	 * Holds the result of the last payment comparison made in checkDepositInfo: true when the
	 * comparison produced at least one difference log.
	 */
	private boolean needCheckDepositinfo=false;
	
	/**
	 * Copied from the loaded order in initFromOrderId before any setter runs, so it keeps the
	 * party size the order had when it was opened.
	 */
	private int iOriginPeople=0;//編輯時暫存的人數
	/**
	 * Kept from ProcessUpdateOrder so that confirm, when it replays an UPDATEORDER action, skips
	 * checkingUpdateOrderData in the same way. UpdateOrder resets it to false after sending.
	 */
	private boolean bForceUpdateOrder=false;


	private IndexLinkedHashMap<String,StoreAppSeatInfo> ilhmOccupiedTables=new IndexLinkedHashMap<String,StoreAppSeatInfo>();

	/**
	 * NORMAL means nothing is pending. Each CNF_ value names the confirmation the model is waiting
	 * for and is also the key that goes into hsConfirmed once the user agrees. ORDER_SENDING and
	 * ORDERRESPONSE_SENDING mark a request handed to the order engine.
	 */
	public enum EnumState
	{
		NORMAL,
		CNF_ORDERCANCEL,
		CNF_UPDATEORDERSTATE,
		CNF_SEAT_OVERLAP,
		CNF_ACCEPTED_WITHNOSEAT,
		CNF_SENDWARN,
		ORDER_SENDING,
		ORDERRESPONSE_SENDING,
		CNF_OVER_CLOSETIME,
		CNF_BKLOTADJ,
		CNF_OVERBOOKING,
		CNF_NOAUTOSOLUTION,
		CNF_SPLIT,
		CNF_DEPOSITINFO,
		CNF_CANCELDEPOSITREQUEST,
		CNF_CHOOSEDWARNINGTABLE,
		CNF_STANDBYCHANGEDUEDATE,
		CNF_PAYMENTNOSEAT,
		CNF_LOGINASO,
		CNF_ORDERNOSHOW
	};

	/**
	 * Tells confirm which operation to resume after the user agrees: ORDERNEXTSTEP reruns the send
	 * chain, UPDATEORDER the update chain, and UPDATEORDERSTATE goes straight to
	 * runUpdateOrderState.
	 */
	private enum EnumAction
	{
		UPDATEORDER,
		ORDERNEXTSTEP,
		UPDATEORDERSTATE
	}

	private EnumState eState=EnumState.NORMAL;
	/**
	 * Confirmations already granted during the current action; each check skips its dialog when
	 * its state is in here. It is cleared by both init paths, at the start of ProcessUpdateOrder
	 * and after every send, so approvals do not carry over to the next action.
	 */
	public HashSet<EnumState> hsConfirmed=new HashSet<EnumState>();
	private EnumAction enumAction=EnumAction.UPDATEORDER;
    
    /**
     * Set by setBookingTimeVsPeople and read only by calcOverBookingDuration_deprecated; while it
     * is null that method returns an empty list.
     */
    private ArrayList<BkTimeVsPreservedSeats> alBkTimeVsPreservedSeats=null;

	public enum EnumSeatMode
	{
		NORMAL,
		SPLIT
	}
	/**
	 * Starts as SPLIT. init sets it from the order's table flags, setSeatMode sets it from the
	 * user's choice, and processSeats can lower it to NORMAL but never raises it back to SPLIT.
	 */
	private EnumSeatMode eSeatMode=EnumSeatMode.SPLIT;
	/**
	 * When true, seat counts use each table's full capacity instead of its remaining seats.
	 * checkSeats switches it on, and only setOverrideMode switches it off again.
	 */
	private boolean isOverrideMode=false;

	/**
	 * Guard that lets addWarnSentCount increase the counter at most once for the lifetime of this
	 * model.
	 */
	private boolean isWarnSentCountAdded=false;

	/**
	 * Keys listed here that have no entry in ilhmConfirmedWarningOrders make checkWarningTables
	 * post its confirmation dialog.
	 */
	public IndexLinkedHashMap<String,Integer> ilhmWarningOrders=new IndexLinkedHashMap<String,Integer>();
	/**
	 * Keys are order ids that processWarningTable passes to initFromOrderId. A value of 1 clears
	 * that order's tables and force-updates it, a value of 2 sets it Done and force-updates its
	 * state, and any other value is skipped.
	 */
	public IndexLinkedHashMap<String,Integer> ilhmConfirmedWarningOrders=new IndexLinkedHashMap<String,Integer>();

	/**
	 * Taken from the current user's eAsoMode in both init paths; it decides whether checkNeedASO
	 * ever asks for an operator signature and how confirm and ProcessUpdateOrderState proceed.
	 */
	private boolean bASOMode=false;
	private boolean bGrandMode=false;
	/**
	 * Set when confirming deposit info promotes a Requested order to Reserved; cleared by
	 * initFromOrderId and ProcessUpdateOrder.
	 */
	private boolean bReq2Res=false;

	private IntHolder iHOrderVsHour=new IntHolder();
	private IntHolder iHWeightedOrderVsHour=new IntHolder();
	private IntHolder iHPeopleVsHour=new IntHolder();

	/**
	 * Screen-bound constructor. It keeps the activity so init can finish it when store info is
	 * missing, and links the outer handler both ways so dialog and refresh commands reach the
	 * screen.
	 */
	public StoreAppBookingModel(Activity activity,StoreAppBookingModelHandler outerHandler)
	{
		this.activity=activity;
		context=activity;
		dataEngine=StoreAppCustomInfoProcessEngine.GetInstance(activity);
		orderEngine=StoreAppOrderProcessEngine.GetInstance(activity);
		if (outerHandler!=null)
		{
			this.outerHandler=outerHandler;
			this.outerHandler.setModel(this);
		}
	}
	
	/**
	 * Headless constructor with no activity and no handler. processWarningTable uses it to change
	 * other orders, where every outerHandler check falls through so no dialog is posted.
	 */
	public StoreAppBookingModel(Context context)
	{
		this.context=context;
		dataEngine=StoreAppCustomInfoProcessEngine.GetInstance(context);
		orderEngine=StoreAppOrderProcessEngine.GetInstance(context);
	}

	public StoreAppBookingModel init(EnumOrderFrom eOrderFrom)
	{
		return init(eOrderFrom,null);
	}

	/**
	 * Prepares a new order. The outer handler, the engines and the static registry must already be
	 * usable, and callers get this model back for chaining.
	 */
	public StoreAppBookingModel init(EnumOrderFrom eOrderFrom,StoreAppSeatManagement v_storeAppSeatManagement)
	{
		// The model is registered before the store-info check, so it stays in the registry even
		// when the early return below sends the user home.
		hsConcurrentCheck.add(this);
		// Without loaded store info there are no defaults, time zone or seat layout to build from,
		// so the user is returned to the home screen and the order is left unprepared.
		if (dataEngine.mStoreAppCustomInfo==null)
		{
			AmstUtils.ForceReturnToHomeActivity(context);
			if (activity!=null) activity.finish();
			return this;
		}
		nowChoosedDateTime=null;
		// initialOrder builds a blank order inside the engine and getOrder hands back the object
		// this model edits from now on; mOrderFrom becomes a clone of the current user's info,
		// retagged as ORDERFROM.
		orderEngine.initialOrder(dataEngine.mStoreAppCustomInfo,context.getString(R.string.productcode));
		order=orderEngine.getOrder();
		order.mOrderFrom=StoreAppUtils.getMyUserInfo(context).clone();
		order.mOrderFrom.eType=EnumContactType.ORDERFROM;
		order.eSyncType=StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
		isNewOrder=true;
		eState=EnumState.NORMAL;
		hsConfirmed.clear();
		bASOMode=StoreAppUtils.getMyUserInfo(context).eAsoMode==EnumYesNo.YES;
		order.alOrderDest.clear();
		setOrderFrom (eOrderFrom);
		order.readFlag=EnumYesNo.YES;
		order.eOrderBookingType=EnumOrderBookingType.OnlyBooking;
		// The due date starts at the server-corrected current time in the store's zone, with
		// seconds and milliseconds zeroed. For example, 18:42:37.512 becomes 18:42:00.000.
		order.cDueDate=StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        order.cDueDate.set(Calendar.SECOND, order.cDueDate.getActualMinimum(Calendar.SECOND));
        order.cDueDate.set(Calendar.MILLISECOND,order.cDueDate.getActualMinimum(Calendar.MILLISECOND));
        // Reading the millis makes the Calendar recompute its fields after the two set calls; the
        // value itself is not used.
        long tempT=order.cDueDate.getTimeInMillis();
		// Lot time and buffer time come from the store defaults for the due date, so the day's
		// settings apply from the start.
		order.iBookingLotTime=dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(order.cDueDate);
		order.iBufferTime=dataEngine.mStoreAppCustomInfo.getStoreDefaultBufferTime(order.cDueDate);
		order.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
		order.strEats365RestaurantCode=dataEngine.mStoreAppCustomInfo.strEats365RestaurantCode;
		// A caller-supplied seat management is used as it is, and its chosen seats give the party
		// size, with calcChoosedSeatsDefault used when that count is 0. Otherwise the model works
		// on a clone of the store's own seat management.
		storeAppSeatManagement=v_storeAppSeatManagement;
		if (storeAppSeatManagement==null)
		{
			storeAppSeatManagement=dataEngine.mStoreAppCustomInfo.mSeatManagement.clone();
		}
		else
		{
			order.iTotalPeople=storeAppSeatManagement.calcChoosedSeats();
			if (order.iTotalPeople==0) order.iTotalPeople=storeAppSeatManagement.calcChoosedSeatsDefault();
		}
		storeAppSeatManagement.setNowProcessingOrder(order);
		
		// Seat mode follows the order's tables: any table whose slot [2] equals 1 gives SPLIT,
		// otherwise NORMAL. With no tables, the current mode is kept.
		if (order.ilhmTables.size()>0)
		{
			boolean bSplitSeat=false;
			for (IntHolder bkMode:order.ilhmTables.values())
			{
				if (bkMode.arInteger[2]==1)
				{
					bSplitSeat=true;
					break;
				}
			}
			
			if (bSplitSeat) eSeatMode=EnumSeatMode.SPLIT;
			else eSeatMode=EnumSeatMode.NORMAL;
		}
		order.isWait=0;
		// Orders entered by the store itself or for walk-ins have both notification flags turned
		// off.
		if (eOrderFrom==EnumOrderFrom.StoreSelf || eOrderFrom==EnumOrderFrom.Walkin)
		{
			order.eFBMsgNoti=EnumYesNo.NO;
			order.eEmailNoti =EnumYesNo.NO;
		}
		
		return this;
	}

	public StoreAppCustomInfoProcessEngine getDataEngine()
	{
		return dataEngine;
	}

	private StoreAppBookingModelHandler outerHandler;
	public void setOuterHandler(StoreAppBookingModelHandler outerHandler)
	{
		this.outerHandler=outerHandler;
		if (this.outerHandler!=null) this.outerHandler.setModel(this);
	}

	public void initFromOrderId(String v_OrderId)
	{
		initFromOrderId(v_OrderId,null);
	}

	/**
	 * Loads an existing order for editing. Every other registered model that holds the same order
	 * id under a different context is dropped from the registry, and those with a handler are told
	 * to finish their screen; a model on the same context is left alone.
	 */
	public void initFromOrderId(String v_OrderId,StoreAppSeatManagement v_storeAppSeatManagement)
	{
		Iterator<StoreAppBookingModel> it=hsConcurrentCheck.iterator();
		HashSet<StoreAppBookingModel> hsRemove=new HashSet<StoreAppBookingModel>();
		while (it.hasNext())
		{
			StoreAppBookingModel sabm=it.next();
			if (sabm.order==null) continue;
			// Order ids are matched without regard to case.
			if (!sabm.order.orderId.equalsIgnoreCase(v_OrderId)) continue;
			if (sabm==this) continue;
			if (sabm.context==this.context) continue;

			hsRemove.add(sabm);
			if (sabm.outerHandler!=null) sabm.outerHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.FINISH_ACTIVITY.ordinal());
		}
		// Removal happens after the loop, because removing from a HashSet while iterating it with
		// its own iterator would throw.
		hsConcurrentCheck.removeAll(hsRemove);

		hsConcurrentCheck.add(this);
		nowChoosedDateTime=null;
		orderEngine.setOrder(v_OrderId);
		order=orderEngine.getOrder();
        // The stored copy is read from the database separately from the engine's order, so later
        // diff checks compare the edits with what was saved.
        oldOrder=StoreAppDBUtils.getOrderFromOrderDB(context,v_OrderId,null);
        // When the engine has no order for the id, deleteIMByOrderId is called for that id and the
        // method returns with order null; processWarningTable checks model.order for exactly this
        // case.
        if (order==null)
        {
            StoreAppDBUtils.deleteIMByOrderId(v_OrderId);
            return;
        }
		order.eSyncType= StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
		iOriginPeople=order.iTotalPeople;
		storeAppSeatManagement=v_storeAppSeatManagement;
		if (storeAppSeatManagement==null)
		{
			storeAppSeatManagement=dataEngine.mStoreAppCustomInfo.mSeatManagement.clone();
			// A freshly cloned seat management gets this order's id as a default excluded order
			// id.
			storeAppSeatManagement.addDefaultExcludeOrderId(order.orderId);
		}
		storeAppSeatManagement.setNowProcessingOrder(order);
		order.setTimeZone(storeAppSeatManagement.getTimeZone());

        order.strEats365RestaurantCode=dataEngine.mStoreAppCustomInfo.strEats365RestaurantCode;

		// Mark the order's tables as chosen; drop tables that no longer exist
		if (storeAppSeatManagement.getChoosedTables().size()==0)
		{
            // Only runs when no table is chosen yet, so a caller-supplied seat management keeps
            // its own selection. hsPrevChoosedTables is rebuilt from the order's tables that still
            // exist in the layout.
            storeAppSeatManagement.hsPrevChoosedTables.clear();
            ArrayList<String> alToBeDel=new ArrayList<String>();
			for (String key:order.ilhmTables.keySet())
			{
				StoreAppSeatInfo sai=storeAppSeatManagement.searchItem(key);
				if (sai!=null)
				{
					storeAppSeatManagement.markTable(sai.getGlobalId(),true);
					storeAppSeatManagement.hsPrevChoosedTables.add(sai.getGlobalId());
				}
				else
                {
                    alToBeDel.add(key);
                }
			}

			// Tables missing from the layout are removed after the key loop, because removing
			// while iterating keySet would throw a ConcurrentModificationException.
			for (int i=0;i<alToBeDel.size();i++)
			{
				order.ilhmTables.remove(alToBeDel.get(i));

			}
		}

        order.alOrderDest.clear();
		isNewOrder=false;
		eState=EnumState.NORMAL;
		hsConfirmed.clear();
        bReq2Res=false;
		bASOMode=StoreAppUtils.getMyUserInfo(context).eAsoMode==EnumYesNo.YES;
		// The Next button is disabled for a Reserved order whose due day of year is later than
		// today's, in a year no earlier than now. For example, today 3 March and due 5 March of
		// the same year disables it; due today enables it.
		if (outerHandler!=null)
		{
			
			Calendar cNow=StoreAppUtils.getSIPServerCorrectedNow();
			if (order.cDueDate.get(Calendar.DAY_OF_YEAR)>cNow.get(Calendar.DAY_OF_YEAR)
					&& order.cDueDate.get(Calendar.YEAR)>=cNow.get(Calendar.YEAR)
					&& order.orderState==OrderState.Reserved)
			{
				outerHandler.sendEmptyMessage(EnumCommands.DISABLE_NEXTBTN.ordinal());
			}
			else
			{
				outerHandler.sendEmptyMessage(EnumCommands.ENABLE_NEXTBTN.ordinal());
			}
		}
	}

	/**
	 * true installs a handler with no response code, which forwards loading and column-change
	 * messages but shows no dialog on LOAD_DONE; false removes the engine's handler.
	 */
	public void needRefreshOrder(boolean bRefresh)
	{
		if (bRefresh)
		{
			orderEngine.SetHandler(new RefreshHandler(null));
		}
		else
		{
            orderEngine.SetHandler(null);
		}
	}
    
    /**
     * Only existing orders are marked read in the database; the call is skipped for a new one.
     */
    public void updateOrderRead()
    {
        if (!isNewOrder) StoreAppDBUtils.updateOrderRead(order.orderId,EnumYesNo.YES);
        
    }

	public void setOrderFrom (EnumOrderFrom eOrderFrom)
	{
		order.eOrderFrom=eOrderFrom;
	}

	public EnumOrderFrom getOrderFrom() {
		return order.eOrderFrom;
	}

	public final EnumState getState()
	{
		return eState;
	}

	public void setGrandMode(boolean b) 
	{
		bGrandMode=b;
	}
	
	public final boolean isGrandMode()
	{
		return bGrandMode;
	}

	public void setASOMode(boolean b)
	{
		bASOMode=b;
	}
	
	public final boolean isASOMode()
	{
		return bASOMode;
	}
	
	/**
	 * A null argument changes nothing and posts nothing. Moving from Canceled to Reserved or
	 * Accepted, or from Accepted to Reserved, sets eDisableAutoOrderStateChange to YES. REFRESHALL
	 * is posted only when the state actually changes.
	 */
	public void setOrderState(OrderState enumOrderState)
	{
		boolean bChanged=false;
		if (enumOrderState!=null)
		{
			if (enumOrderState!=order.orderState) bChanged=true;
			if ((order.orderState==OrderState.Canceled && enumOrderState==OrderState.Reserved)
					|| (order.orderState==OrderState.Canceled && enumOrderState==OrderState.Accepted)
					|| (order.orderState==OrderState.Accepted && enumOrderState==OrderState.Reserved) )
			{
				order.eDisableAutoOrderStateChange=EnumYesNo.YES;
			}

			order.orderState=enumOrderState;
		}
		
		if (bChanged && outerHandler!=null)
		{
			outerHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.REFRESHALL.ordinal());
		}
	}
	
	public OrderState getOrderState()
	{
		return order.orderState;
	}

    /**
     * Stamps seating and cancel times for the new state, but only when orderState differs from
     * lastOrderState, so resending an unchanged state keeps the existing timestamps. SendOrder and
     * RunOrderCancel call it just before handing the order to the engine.
     */
    private void updateTimestampByOrderState()
    {
        if (order.lastOrderState!=order.orderState)
        {
            switch (order.orderState)
            {
                case Accepted:
                    // Seating starts now, trimmed to the whole minute, and any old end time is
                    // dropped. For standby orders the due date also moves to the seating time.
                    order.sedtSeatDate.dtStartDateTime=StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                    order.sedtSeatDate.dtStartDateTime.set(Calendar.SECOND, order.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.SECOND));
                    order.sedtSeatDate.dtStartDateTime.set(Calendar.MILLISECOND,order.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.MILLISECOND));
                    long t1=order.sedtSeatDate.dtStartDateTime.getTimeInMillis();//為了強制把秒數、毫秒改掉
                    order.sedtSeatDate.dtEndDateTime=null;
                    if (getOrderFrom()==EnumOrderFrom.Standby) order.cDueDate=(Calendar)order.sedtSeatDate.dtStartDateTime.clone();
                    // Missing counts are filled from the party size. For example, with total 4,
                    // actual 0 and remaining 0, actual becomes 4 and then remaining takes the
                    // newly filled actual, 4.
                    if (order.iActuralPeople==0) order.iActuralPeople=order.iTotalPeople;
                    if (order.iRemainPeople==0) {if (order.iActuralPeople==0) {order.iRemainPeople=order.iTotalPeople;} else {order.iRemainPeople=order.iActuralPeople;}};
                break;
                case Done:
                    // The end time must come after the accepted time. If the clock says 18:59:30
                    // and the order was accepted at 19:00:00, the end becomes 19:01:00.
                    order.sedtSeatDate.dtEndDateTime=StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                    Calendar cAccepted=order.getAcceptedDateTime();
                    if (cAccepted!=null && order.sedtSeatDate.dtEndDateTime.compareTo(cAccepted)<=0)
                    {           
                        order.sedtSeatDate.dtEndDateTime.setTimeInMillis(cAccepted.getTimeInMillis());
                        long tL1=order.sedtSeatDate.dtEndDateTime.getTimeInMillis();
                        order.sedtSeatDate.dtEndDateTime.add(Calendar.MINUTE, 1);
                        long tL2=order.sedtSeatDate.dtEndDateTime.getTimeInMillis();
                    }
                    break;
                case Canceled:
                case NoShow:
                    // Cancel time and the cancelling operator's id are set only when the order
                    // first enters Canceled or NoShow, so switching between those two keeps the
                    // original cancel time.
                    if (order.lastOrderState!=OrderState.Canceled && order.lastOrderState!=OrderState.NoShow)
                    {
                        order.cCancelDate=StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                        order.iOrderCanceledByOPId=order.mOrderFrom.iServerDbId;
                    }
                    break;
                case Reserved:
                case Requested:
                    // Going back to Reserved or Requested clears both seating times, because the
                    // party is no longer seated.
                    order.sedtSeatDate.dtStartDateTime=null;
                    order.sedtSeatDate.dtEndDateTime=null;
                    break;
            }
        }
    }
    
	public String getWaitId() 
	{
		return order.strWaitId;
	}

	/**
	 * Copies the new time into the existing Calendar instead of replacing it, so anyone holding
	 * the reference from getDueDate sees the change. Only a change of calendar day clears
	 * nowChoosedDateTime and posts REFRESHALL; a new time on the same day does neither. Seconds
	 * and milliseconds are always zeroed.
	 */
	public void setDueDate(Calendar cDueDate)
	{
		boolean bChanged=false;
		if (order.cDueDate!=null)
		{
			if (!StoreAppUtils.isSameDate(cDueDate, order.cDueDate))
			{
                nowChoosedDateTime=null;
                bChanged=true;
			}
			order.cDueDate.setTimeInMillis(cDueDate.getTimeInMillis());
		}
		else
		{
			order.cDueDate=(Calendar)cDueDate.clone();
		}
        order.cDueDate.set(Calendar.SECOND, order.cDueDate.getActualMinimum(Calendar.SECOND));
        order.cDueDate.set(Calendar.MILLISECOND,order.cDueDate.getActualMinimum(Calendar.MILLISECOND));
        long t=order.cDueDate.getTimeInMillis();//為了強制把秒數、毫秒改掉
        if (BuildConfigWrapper.inDebug())
        {
        	Log.d(TAG, "setDueDate="+StoreAppUtils.getISOUTCString(order.cDueDate));
        }
        if (bChanged && outerHandler!=null)
        {
            outerHandler.sendEmptyMessage(EnumCommands.REFRESHALL.ordinal());
        }
	}
	
	public Calendar getDueDate()
	{
		return order.cDueDate;
	}

	public void setNowChoosedDateTime(Calendar c)
	{
		nowChoosedDateTime=c;
	}
	
	public final Calendar getNowChoosedDateTime()
	{
		return nowChoosedDateTime;
	}
	
	/**
	 * A non-empty wait id turns the order into a Standby order; an empty one leaves the source as
	 * it is.
	 */
	public void setWaitId(String strWaitId) 
	{
		order.strWaitId=strWaitId;
		if (order.strWaitId.length()>0) order.eOrderFrom = EnumOrderFrom.Standby;
	}
	

    public boolean isNewOrder()
    {
        return isNewOrder;
    }

	/**
	 * Negative arguments mean leave that field unchanged. If nothing differs, the method returns
	 * without clearing the chosen time or notifying. The total is raised to the child count when
	 * it is lower: on an order with total 2 and child 0, setPeople(2,3,-1) gives child 3 and total
	 * 3.
	 */
	public void setPeople(int iPeople,int iChild,int iBabySeat)
	{
		boolean bChanged=false;
		if (iPeople>=0 && iPeople!=order.iTotalPeople) bChanged=true;
		if (iChild>=0 && iChild!=order.iChild) bChanged=true;
		if (iBabySeat>=0 && iBabySeat!=order.iBabySeat) bChanged=true;
		if (bChanged)
		{
			nowChoosedDateTime=null;
		}
		else
		{
			return;
		}
		if (iBabySeat>=0) order.iBabySeat=iBabySeat;
		if (iChild>=0) order.iChild=iChild;
		if (iPeople>=0) order.iTotalPeople=iPeople;
		
		if (order.iTotalPeople<order.iChild) order.iTotalPeople=order.iChild;
		
		if (outerHandler!=null) outerHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.PEOPLE_CHANGED.ordinal());
	}

	public int getChild()
	{
		return order.iChild;
	}
	/**
	 * Adults are the total minus children, never below 0: total 2 with child 3 gives 0.
	 */
	public int getAdult()
	{
		int iAdult=order.iTotalPeople-order.iChild;
		return ((iAdult<0)?0:iAdult);
	}
	
	public int getTotalPeople()
	{
		return order.iTotalPeople;
	}
	
	/**
	 * The list always holds three values in this order: total people, children, baby seats.
	 */
	public final ArrayList<Integer> getPeople()
	{
		ArrayList<Integer> alPeople=new ArrayList<Integer>();
		alPeople.add(order.iTotalPeople);
		alPeople.add(order.iChild);
		alPeople.add(order.iBabySeat);
		return alPeople;
	}

	public final StoreAppOrder getOrder() 
	{
		return order;
	}

	public final StoreAppOrder getOldOrder()
	{
		return oldOrder;
	}

	public final String getOrderId()
	{
		return order.orderId;
	}

	public final String getOrderShortId()
	{
		return order.strOrderShortId;
	}

	public final String getStoreId()
	{
		return order.strStoreId;
	}

	public final String getStoreName()
	{
		return order.strStoreName;
	}
    public final String getStorePhone()
    {
        return order.storePhoneNumber;
    }
	public final StoreAppGeneralUserInfo getIssuer()
	{
		return order.mIssuer;
	}

	public final StoreAppGeneralUserInfo getReceiver()
	{
		return order.mReceiver;
	}

	/**
	 * Returns null when the order has no group invite, so callers must check before iterating.
	 */
	public final ArrayList<StoreAppGeneralUserInfo> getGuests()
	{
		if (order.mGroupInviteInfo!=null)
		{
			return order.mGroupInviteInfo.alMembers;
		}
		return null;
	}

	public final String getOrderRemarks()
	{
		return order.orderRemarks;
	}
	/**
	 * A non-null remark that differs from the current one, ignoring case, resets eOpProcessed to
	 * NO. A change of case only, or a null argument, stores the value without that reset.
	 */
	public void setOrderRemarks(String strRemarks)
	{
		boolean bExist=(strRemarks!=null);
		boolean bDiff=bExist && (strRemarks.equalsIgnoreCase(order.orderRemarks) == false);
		if (bDiff) order.eOpProcessed=EnumYesNo.NO;
		order.orderRemarks=strRemarks;
	}

	public final String getStoreRemarks()
	{
		return order.strStoreRemarks;
	}
    public void setStoreRemarks(String strRemarks)
    {
        order.strStoreRemarks=strRemarks;
    }

	public final EnumYesNo isBox()
	{
		return order.eBox;
	}
    
    /**
     * Posts BOX_CHANGED; the receiver-name, phone, title and purpose setters post the same
     * command.
     */
    public void setBox(EnumYesNo eYesNo) 
    {
        order.eBox=eYesNo;
        if (outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.BOX_CHANGED.ordinal());
	}

	public final int getBabySeat() 
	{
		return order.iBabySeat;
	}
	
	public void setBabySeat(int iBabySeat)
	{
		order.iBabySeat=iBabySeat;
	}
    
	public void setReceiverName(String strName)
	{
		order.mReceiver.strName=strName;
	     if (outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.BOX_CHANGED.ordinal());
	}

    public void setReceiverPhone(String strMobile)
    {
    	order.mReceiver.setContactMethod(EnumContactMethod.ORDER_PHONE,strMobile);
        if (outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.BOX_CHANGED.ordinal());
    }
    
	public void setReceiverTitle(String strTitle)
	{
		order.mReceiver.strTitle=strTitle;
		if (outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.BOX_CHANGED.ordinal());
	}

	public final int getActuralPeople()
	{
		return order.iActuralPeople;
	}
    
    public void setActuralPeople(int iActuralPeople)
    {
        order.iActuralPeople=iActuralPeople;
    }

	public final int getRemainPeople()
	{
		return order.iRemainPeople;
	}  
    
    public void setRemainPeople(int iRemainPeople)
    {
        order.iRemainPeople=iRemainPeople;
    } 
    
	public final long getIsWait()
	{
		return order.isWait;
	}
    
	public void setIsWait(long isWait)
	{
		order.isWait=isWait;
	}

	public final EnumManualContactStatus getManualContactStatus()
	{
		return order.eManualContactStatus;
	}
	/**
	 * Stamps the contact time in the order's time zone, marks the data as changed and asks the
	 * screen to refresh.
	 */
	public void setManualContactStatus(EnumManualContactStatus eManualContactStatus)
	{
		order.eManualContactStatus=eManualContactStatus;
		order.cLastManualContactDate=StoreAppUtils.getSIPServerCorrectedNow(getTimeZone());
		isDataChanged=true;
		if (outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.REFRESHALL.ordinal());
	}	

	public StoreAppSeatManagement getStoreAppSeatManagement()
	{
		return storeAppSeatManagement;
	}
    
    public int getBookingLotTime()
    {
        return order.iBookingLotTime;
    } 
    
    /**
     * The value is also passed on to the seat management copy when there is one.
     */
    public void setBookingLotTime(int iBookingLotTime)
    {
        order.iBookingLotTime=iBookingLotTime;
        if (storeAppSeatManagement!=null) storeAppSeatManagement.setBookingLotTime(iBookingLotTime);
    }

	public void setBufferTime(int iBufferTime)
	{
		order.iBufferTime=iBufferTime;
	}

	public int getBufferTime()
	{
		return order.iBufferTime;
	}

	public int getUserConfirmedBookingLotTime()
	{
		return order.iConfirmedLotTime;
	}
    
    public void setUserConfirmedBookingLotTime(int iUserConfirmedBookingLotTime)
    {
        order.iConfirmedLotTime=iUserConfirmedBookingLotTime;
    	if (storeAppSeatManagement!=null) storeAppSeatManagement.setUserConfirmedBookingLotTime(iUserConfirmedBookingLotTime);
    }
    
    /**
     * Counts a warning at most once per model: a count of 0 or less jumps straight to 2, and a
     * higher count goes up by 1, so 0 becomes 2 and 3 becomes 4. Unlike RunSendWarn it sends
     * nothing; it only marks the data as changed and refreshes.
     */
    public void addWarnSentCount()
    {
        if (!isWarnSentCountAdded)
        {
        	if (order.iWarnSentCount<=0)
        	{
        		order.iWarnSentCount=2;
        	}
        	else
        	{ 
        		order.iWarnSentCount++;
        	}
            isDataChanged=true;
            isWarnSentCountAdded=true;
        	if (outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.REFRESHALL.ordinal());

        }
    }

	/**
	 * Before an order exists, the device's default zone is returned.
	 */
	public TimeZone getTimeZone()
	{
		if (order==null) return TimeZone.getDefault();
		return order.getTimeZone();
	}

    public void updateReadAndModifiedCount()
    {
        StoreAppDBUtils.updateOrderReadAndModifiedCount(order.orderId, 0, EnumYesNo.YES);
    }

	public EnumBookingPurpose getBookingPurpose()
	{
		return order.ePurpose;
	}
	public void setBookingPurpose(EnumBookingPurpose ePurpose)
	{
		order.ePurpose=ePurpose;
		if (outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.BOX_CHANGED.ordinal());
	}

	public final String getStrPorpose()
	{
		return order.strPurpose;
	}
	public void setStrPurpose(String strPurpose)
	{
		order.strPurpose=strPurpose;
	}

	public final boolean isDataChanged()
	{
		return isDataChanged;
	}
	public void setDataChanged(boolean b)
	{
		isDataChanged=b;
	}
	
	/**
	 * Returns SPLIT for a null list or when any chosen table has canSplit YES. It returns NORMAL
	 * when none can split, including for an empty non-null list.
	 */
	public static EnumSeatMode decideSeatMode(ArrayList<StoreAppSeatInfo> alChoosedTables)
	{
		EnumSeatMode eMode=EnumSeatMode.SPLIT;
		
		if (alChoosedTables!=null)
		{
			boolean bSplit=false;
			for (StoreAppSeatInfo sai:alChoosedTables)
			{
				if (sai.canSplit==EnumYesNo.YES)
				{
					bSplit=true;
					break;
				}
			}
			if (bSplit)
			{
				eMode=EnumSeatMode.SPLIT;
			}
			else eMode=EnumSeatMode.NORMAL;
		}
		return eMode;
	}
	
	public void setSeatMode(EnumSeatMode eSeatMode)
	{
		setSeatMode(eSeatMode,true);
	}
	
	/**
	 * CNF_SPLIT is marked as confirmed before recomputing, so checkCanSplit does not ask again.
	 * processSeats(true) then rebuilds order.ilhmTables in the new mode, and with bConfirm the
	 * pending action is replayed.
	 */
	public void setSeatMode(EnumSeatMode eSeatMode,boolean bConfirm)
	{
		this.eSeatMode=eSeatMode;
		hsConfirmed.add(EnumState.CNF_SPLIT);
		processSeats(true);
		if (bConfirm) confirm(EnumState.CNF_SPLIT);
	}
	
	public void setOverrideMode(boolean b)
	{
		isOverrideMode=b;
	}
	
	public void confirm(EnumState eState) {confirm(eState,true);}
	/**
	 * Takes the user's answer to the dialog for eState. For the replayable states it records the
	 * approval and, when bCallNow is true, reruns the whole pending action from its first check.
	 * Approvals already in hsConfirmed let earlier checks pass, and the next unconfirmed check may
	 * stop the run again.
	 */
	public void confirm(EnumState eState,boolean bCallNow)
	{
		switch (eState)
		{
            case CNF_DEPOSITINFO:
                // Confirming deposit info promotes a Requested order to Reserved and flags that
                // promotion. On a first request it also marks the deposit Unpaid with a request
                // time trimmed to the whole minute, then continues into the shared replay below.
                if (order.orderState==OrderState.Requested)
                {
                    order.orderState=OrderState.Reserved;
                    bReq2Res=true;
                }
                if (order.depositState==PaymentState.None)
                {
                    order.depositState = PaymentState.Unpaid;
                    order.cDepositRequestDate = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                    order.cDepositRequestDate.set(Calendar.SECOND, order.cDepositRequestDate.getActualMinimum(Calendar.SECOND));
                    order.cDepositRequestDate.set(Calendar.MILLISECOND, order.cDepositRequestDate.getActualMinimum(Calendar.MILLISECOND));
                    long tempT = order.cDepositRequestDate.getTimeInMillis();//為了強制把秒數、毫秒改掉
                }
                // falls through
			case CNF_SPLIT:
			case CNF_SEAT_OVERLAP:
			case CNF_ACCEPTED_WITHNOSEAT:
			case CNF_UPDATEORDERSTATE:
			case CNF_OVER_CLOSETIME:
			case CNF_BKLOTADJ:
			case CNF_OVERBOOKING:
			case CNF_NOAUTOSOLUTION:
            case CNF_CHOOSEDWARNINGTABLE:
            case CNF_STANDBYCHANGEDUEDATE:
            case CNF_PAYMENTNOSEAT:
            case CNF_LOGINASO:
				hsConfirmed.add(eState);
                this.eState=EnumState.NORMAL;
                if (bCallNow)
                {
                    if (enumAction==EnumAction.ORDERNEXTSTEP) {if (checkingSendOrderData()) SendOrder();}
                    else if (enumAction==EnumAction.UPDATEORDER)
                    {
                        // A forced update skips the validation chain here just as
                        // ProcessUpdateOrder did; the sign-in check still runs, and when it opens
                        // the sign-in screen the update waits.
                        if (bForceUpdateOrder || checkingUpdateOrderData())
                        {
                            if (checkNeedLoginASO()) return;
                            UpdateOrder();
                        }
                    }
                    else if (enumAction==EnumAction.UPDATEORDERSTATE) runUpdateOrderState();
                }
                break;
			case CNF_ORDERCANCEL:
                // The new state is written before the sign-in check, so when ASO sign-in is needed
                // the order already carries Canceled while the send waits for the operator.
                order.orderState=OrderState.Canceled;
                if (bASOMode && checkNeedLoginASO()) break;
				RunOrderCancel();
				this.eState=EnumState.NORMAL; 
				break;
            case CNF_ORDERNOSHOW:
                // Same as cancel, but with NoShow as the target state.
                order.orderState=OrderState.NoShow;
                if (bASOMode && checkNeedLoginASO()) break;
                RunOrderCancel();
                this.eState=EnumState.NORMAL;
                break;
			case CNF_SENDWARN:
				RunSendWarn();
				this.eState=EnumState.NORMAL; 
				break;
			case CNF_CANCELDEPOSITREQUEST:
                RunCancelDepositRequest();
                this.eState=EnumState.NORMAL;
                break;
			default:
				break;
		}
	}
	/**
	 * Resets only the dialog state; hsConfirmed and the pending action stay as they were.
	 */
	public void cancel()
	{
		eState=EnumState.NORMAL;
	}

	/**
	 * Unlike ProcessUpdateOrder, this does not clear hsConfirmed, so approvals given since init
	 * still count.
	 */
	public void ProcessSendOrder()
	{
		enumAction=EnumAction.ORDERNEXTSTEP;
        if(checkingSendOrderData()) this.SendOrder();
	}

	/**
	 * confirmSendWarn always returns false after posting its dialog, so without force or a prior
	 * approval the warning is sent later through confirm(CNF_SENDWARN).
	 */
	public void ProcessSendWarn(boolean bForce)
	{
		if (bForce || hsConfirmed.contains(EnumState.CNF_SENDWARN) || confirmSendWarn()) RunSendWarn();
	}

    /**
     * Runs the checks before sending, in a fixed order, and stops at the first one that needs the
     * user. The sign-in check comes last, so every confirmation dialog has been answered before
     * the sign-in screen can open.
     */
    private boolean checkingSendOrderData()
    {
        EnumResponseCode iRC = checkReceiverPhone();
        switch (iRC)
        {
            case ERR_PLEASE_ENTER_PHONE:
            	// A missing phone stops a new order that is not a walk-in and shows a dialog.
            	if (isNewOrder && (order.eOrderFrom!=EnumOrderFrom.Walkin || order.eOrderFrom==EnumOrderFrom.Standby))
            	{
            		if (outerHandler!=null)
            		{
            			Message message=Message.obtain();
            			message.what=EnumCommands.SHOW_DIALOG.ordinal();
            			message.obj=iRC.ordinal();
            			outerHandler.sendMessage(message);
            		}
            		return false;
            	}
            	break;
            case ERR_PLEASE_ENTER_CORRECT_PHONE:
            	// A phone that fails validation always stops the send.
            	if (outerHandler!=null)
                {
                    Message message=Message.obtain();
                    message.what=EnumCommands.SHOW_DIALOG.ordinal();
                    message.obj=iRC.ordinal();
                    outerHandler.sendMessage(message);
                }
                return false;
            default:
                break;
        }
        // New orders must have a receiver gender. Existing orders, when the store has the
        // table-view feature, must have a chosen table while Reserved.
        if (isNewOrder)
        {
        	if (!checkReceiverName()) return false;
        	if (!checkReceiverGender()) return false;
        }
        else
        {
        	if (dataEngine.mStoreAppCustomInfo.hasSystemFeatureTableView())
        	{
        		if(!checkAcceptedWithnoSeat()) return false;
        	}
        }

        // The lot-time confirmation is asked only for new orders.
        if (isNewOrder) {if (!checkBklotadj()) return false;}

        if (!checkCanSplit()) return false; 
        // Seat allocation is refreshed only while the order is still Requested or Reserved.
        if (order.orderState==OrderState.Requested || order.orderState==OrderState.Reserved)
        {
        	if (!checkSeats()) return false;
        }

        // Standby orders skip the close-time check.
        if (getOrderFrom()!=EnumOrderFrom.Standby)
        {
        	if (!checkOverCloseTime()) return false;
        }
        if (!checkDepositInfo()) return false;
        
        if (checkNeedLoginASO()) return false;

        return true;
    }
	
	public void ProcessUpdateOrder()
	{
		ProcessUpdateOrder(false,false);
	}
	
	public void ProcessUpdateOrder(boolean bForceUpdateOrder)
	{
		ProcessUpdateOrder(bForceUpdateOrder,false);
	}
	
	/**
	 * Starts a fresh update: approvals and the request-to-reserved flag are cleared first. The
	 * force flag is kept so confirm can replay the update the same way.
	 */
	public void ProcessUpdateOrder(boolean bForceUpdateOrder,boolean bSkipMatchingView)
	{
		enumAction=EnumAction.UPDATEORDER;
		hsConfirmed.clear();
        bReq2Res=false;
		this.bForceUpdateOrder=bForceUpdateOrder;
		if (bForceUpdateOrder || checkingUpdateOrderData())
		{
			// A forced update asks nothing, but still takes the tables chosen in seat management.
			if (bForceUpdateOrder) checkSeats();
			if (checkNeedLoginASO()) return;
			UpdateOrder(bSkipMatchingView);
		}
	}
	
	/**
	 * Update-path checks, in order: split confirmation, seat recount, close time (not for
	 * standby), standby due date, payment without a table, then deposit changes.
	 */
	private boolean checkingUpdateOrderData()
	{
	
		if (!checkCanSplit()) return false;
        if (!checkSeats()) return false;
        if (getOrderFrom()!=EnumOrderFrom.Standby)
        {
        	if (!checkOverCloseTime()) return false;
        }
        if (!checkStandbyChangeDueDate()) return false;
        if (!checkPaymentWithNoSeat()) return false;
		if(!checkDepositInfo()) return false;
		
		return true;
	}

	private void UpdateOrder()
	{
		UpdateOrder(false);
	}
	
	private void UpdateOrder(boolean bSkipMatchingView)
	{
		// Confirmed warning orders are updated first, through separate headless models.
		processWarningTable();
		StoreAppGeneralUserInfo guiMe=StoreAppUtils.getMyUserInfo(context);
		// Only for a Reserved, non-standby order without a seat lock, when seat management reports
		// the matching view in use and the caller did not ask to skip it; the user's config then
		// decides whether assigned tables are dropped.
		if (!bSkipMatchingView && order.iSeatLock<=0 && order.orderState==OrderState.Reserved && order.eOrderFrom!=EnumOrderFrom.Standby && storeAppSeatManagement.isMVUsed())
		{
			boolean bdel=(guiMe.iConfigMatchingViewUsedType==1);//決定是否要刪除已經分配的桌子
			// Tables are kept when deposit info was confirmed in this action and keep-deposit is
			// on, or when more than one table is assigned and keep-multi is on. They are also kept
			// when the party is larger than the used seats with keep-over on, or equal to them
			// with keep-just-fit on. For example, 6 people on 4 used seats with keep-over YES
			// keeps the tables.
			if (bdel && hsConfirmed.contains(EnumState.CNF_DEPOSITINFO) && guiMe.eConfigMatchingViewUsedKeepDepositRequested==EnumYesNo.YES) bdel=false;
			if (bdel && order.ilhmTables.size()>1 && guiMe.eConfigMatchingViewUsedKeepMultiTables==EnumYesNo.YES) bdel=false;
			if (bdel && order.ilhmTables.size()>0 && ((order.getTotalPeople()>order.getTotalUsedSeats() && guiMe.eConfigMatchingViewUsedKeepOverTableSize==EnumYesNo.YES) || (order.getTotalPeople()==order.getTotalUsedSeats() && guiMe.eConfigMatchingViewUsedKeepJustFit==EnumYesNo.YES ))) bdel=false;
			
			if (bdel) 
            {
                order.ilhmTables.clear();
            }
		}

		// With no tables left, the seat lock is released.
		if (order.ilhmTables.size()==0) order.iSeatLock=0;
		// When the state has returned to Reserved or Requested compared with the stored copy, the
		// seating times are cleared.
		if (oldOrder!=null && oldOrder.orderState!=order.orderState && (order.orderState==OrderState.Reserved || order.orderState==OrderState.Requested))
        {
        	order.sedtSeatDate.dtStartDateTime=null;
        	order.sedtSeatDate.dtEndDateTime=null;
        }

		eState=EnumState.ORDER_SENDING;
		orderEngine.setOrder(order);
		// The handler shows ORDERCHANGE_DONE when the engine reports LOAD_DONE.
		orderEngine.SetHandler(new RefreshHandler(EnumResponseCode.ORDERCHANGE_DONE));
		orderEngine.SendOrderResponse();
		// Once the order is handed to the engine, table marks, approvals and the registry entry
		// are all dropped, and the force flag is reset.
		if (storeAppSeatManagement!=null) storeAppSeatManagement.clearTableMarks();     
        hsConfirmed.clear();
		hsConcurrentCheck.remove(this);
		bForceUpdateOrder=false;
	}

	/**
	 * Always returns false; the warning is sent only when the user confirms CNF_SENDWARN.
	 */
	private boolean confirmSendWarn()
	{
		eState=EnumState.CNF_SENDWARN;
		if (outerHandler!=null)
		{
			Message message=Message.obtain();
			message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
			message.obj=eState;
			outerHandler.sendMessage(message);
		}
		return false;
	}

	/**
	 * Only new orders that are not walk-ins are checked; edits and walk-ins always get NONE.
	 * Emptiness is tested on the primary phone as stored, and validity on its trimmed form.
	 */
	private EnumResponseCode checkReceiverPhone()
    {
        String strMobile=order.mReceiver.getPrimaryPhone();
		if (order.eOrderFrom!=EnumOrderFrom.Walkin)
        {
        	if (isNewOrder)
        	{
        		if (strMobile.length()==0) return EnumResponseCode.ERR_PLEASE_ENTER_PHONE;
        		if (!StoreAppUtils.isValidPhone(StoreAppUtils.TrimPhoneNumber(strMobile)))
        		{
        			return EnumResponseCode.ERR_PLEASE_ENTER_CORRECT_PHONE; 
        		}
        	}
        }
        return EnumResponseCode.NONE;
    }
	
	/**
	 * A null gender stops the flow with the select-gender dialog.
	 */
	private boolean checkReceiverGender()
	{
    	if (order.mReceiver.eGender==null)
    	{
    		if (outerHandler!=null)
			{
				Message message=Message.obtain();
				message.what=EnumCommands.SHOW_DIALOG.ordinal();
				message.obj=EnumResponseCode.ERR_PLEASE_SELECT_GENDER.ordinal();
				outerHandler.sendMessage(message);
			}
			return false;
    	}
		return true;
	}
    
    private boolean checkReceiverName()
    {
        return true;
    }
    
    /**
     * A Reserved order with no chosen table stops the flow with the set-seat dialog.
     */
    private boolean checkAcceptedWithnoSeat()
    {
    	
    	if (order.orderState==OrderState.Reserved && storeAppSeatManagement.getChoosedTables().size()==0)
    	{
    		if (outerHandler!=null)
    		{
				Message message=Message.obtain();
				message.what=EnumCommands.SHOW_DIALOG.ordinal();
				message.obj=EnumResponseCode.ERR_PLEASE_SET_SEAT.ordinal();
				outerHandler.sendMessage(message);
			}
    		return false;
    	}
    	return true;
    }
	
	/**
	 * Tests whether a window of 4 minutes 59 seconds from the due date crosses a closed time. For
	 * example, a due time of 21:58 gives a window up to 22:02:59. Only Reserved, Requested and
	 * Tension orders are tested.
	 */
	private boolean checkOverCloseTime()
	{
		if (order.cDueDate==null) return true;
		Calendar cCheckTime=(Calendar)order.cDueDate.clone();
		cCheckTime.add(Calendar.MINUTE,5);
		cCheckTime.add(Calendar.SECOND,-1);
		
		if (order.orderState==OrderState.Reserved || order.orderState==OrderState.Requested || order.orderState==OrderState.Tension)
		{
			WorkdayFilter workdayFilter=dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(order.cDueDate);
			WorkdayFilter appWorkdayFilter=dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(order.cDueDate);

            // The flag starts true and only the app workday filter's answer replaces it, so a day
            // with no app filter always asks for confirmation.
            boolean bOverClosedTime=true;
			if (workdayFilter!=null) workdayFilter.isAcrossClosedTime(order.cDueDate,cCheckTime);
			if (appWorkdayFilter!=null) bOverClosedTime=appWorkdayFilter.isAcrossClosedTime(order.cDueDate,cCheckTime);
			if (bOverClosedTime)
			{
				if (!hsConfirmed.contains(EnumState.CNF_OVER_CLOSETIME))
				{
					eState=EnumState.CNF_OVER_CLOSETIME;
					if (outerHandler!=null)
					{
						Message message=Message.obtain();
						message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
						message.obj=eState;
						outerHandler.sendMessage(message);
					}
					return false;						
				}
			}
		}
		return true;
	}
	
	/**
	 * Works out the expected lot time from the day's workday filter, using box duration for box
	 * orders and standard duration otherwise. When the filter is missing or gives 0, it falls back
	 * to the seat management defaults. If that differs from the order's lot time, the user is
	 * asked once; for example, a box day of 120 against an order set to 90 asks.
	 */
	private boolean checkBklotadj()
	{
		if (order.orderState==OrderState.Reserved || order.orderState==OrderState.Requested|| order.orderState==OrderState.Tension)
		{
			int iBookingLotTime=0;
			WorkdayFilter workdayFilter=dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(order.cDueDate);
			if (workdayFilter!=null)
			{
				if (order.eBox==EnumYesNo.YES)
				{
					iBookingLotTime=workdayFilter.getBoxDurationMinutes();
				}
				else
				{
					iBookingLotTime=workdayFilter.getStandardDurationMinutes();
				}
			}
			
			if (iBookingLotTime==0)
			{
				if (order.eBox==EnumYesNo.YES)
                {
                    iBookingLotTime = dataEngine.mStoreAppCustomInfo.mSeatManagement.getBoxLotTime();
                }
                else
                {
                    iBookingLotTime = dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBookingLotTime();
                }
			}

			if (iBookingLotTime!=order.iBookingLotTime && !hsConfirmed.contains(EnumState.CNF_BKLOTADJ))
			{
				eState=EnumState.CNF_BKLOTADJ;
				if (outerHandler!=null)
				{
					Message message=Message.obtain();
					message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
					message.obj=eState;
					outerHandler.sendMessage(message);
				}
				return false;						
			}
		}
		return true;
	}
	
	/**
	 * Only applies when seat management has unseated orders. A solution marked noAutoSolution is
	 * sent with the dialog so the screen can show it.
	 */
	public boolean checkOverbooking()
	{
		if (storeAppSeatManagement.getUnseatedOrder().size()>0)
		{
			StoreAppSeatManagement.AutoTableSolution sol=storeAppSeatManagement.calcIsOverChosen(false);
			if (sol.noAutoSolution && !hsConfirmed.contains(EnumState.CNF_NOAUTOSOLUTION))
			{
				eState=EnumState.CNF_NOAUTOSOLUTION;
				if (outerHandler!=null)
				{
					Message message=Message.obtain();
					message.what=EnumCommands.SHOW_NOAUTOSOLUTION_DIALOG.ordinal();
					message.obj=sol;
					outerHandler.sendMessage(message);
				}
				return false;						
			}
		}
		return true;
	}
	
	/**
	 * Asks whether a splittable table should be shared. Allocation is computed into a scratch map,
	 * so order.ilhmTables is untouched, although eSeatMode can still drop to NORMAL. The
	 * changed-seat flag is read before that computation.
	 */
	public boolean checkCanSplit()
	{
		boolean isSeatChanged=storeAppSeatManagement.checkSeatChanged();
        IndexLinkedHashMap<String,IntHolder> ilhmBSSplit2=new IndexLinkedHashMap<String,IntHolder>();
        processSeats(true,ilhmBSSplit2);
		ArrayList<StoreAppSeatInfo> alChoosedTables=storeAppSeatManagement.getChoosedTables();
		boolean bCanSplitConfirm=false;
		
		for (StoreAppSeatInfo sai:alChoosedTables)
        {
			int iFreeSeats=0;
			// Free seats are full capacity in override mode, otherwise the remaining seats at the
			// due time, minus what this order takes in the scratch map.
			if (isOverrideMode)
			{
				iFreeSeats=sai.iSeats;
			}
			else
			{
				iFreeSeats=sai.getRemainSeats(order.cDueDate,order.iBookingLotTime, true, order.orderId, storeAppSeatManagement.hsExcludeOrderIds);
			}
			IntHolder bkMode=ilhmBSSplit2.get(sai.getGlobalId());
			iFreeSeats-=((bkMode!=null)?bkMode.arInteger[0]:0);
			// Asks when a splittable table still has seats left after this order and either its
			// scratch entry has slot [2] at 0 or it is only partly free. For example, a 6-seat
			// table with 6 free where this order takes 4 leaves 2, so a 0 flag asks.
			if ( (sai.canSplit == EnumYesNo.YES && iFreeSeats > 0 && bkMode!=null && bkMode.arInteger[2]==0 ) ||
					(sai.canSplit == EnumYesNo.YES && iFreeSeats>0 && iFreeSeats<sai.iSeats) )
			{
				bCanSplitConfirm = true;
				break;
			}
        }
		
		// An existing order whose seats have not changed is not asked, and neither is an Accepted
		// order on the next-step path.
		if (bCanSplitConfirm && !isNewOrder && !isSeatChanged) bCanSplitConfirm=false;
		if (bCanSplitConfirm && enumAction==EnumAction.ORDERNEXTSTEP && order.orderState==OrderState.Accepted) bCanSplitConfirm=false;
        
        if (bCanSplitConfirm && !hsConfirmed.contains(EnumState.CNF_SPLIT))
        {
            eState=EnumState.CNF_SPLIT;
            if (outerHandler!=null)
            {
                Message message=Message.obtain();
                message.what=EnumCommands.SHOW_SPLIT_CONFIRM_DIALOG.ordinal();
                message.obj=ilhmBSSplit2;
                outerHandler.sendMessage(message);
            }
            return false;
        }
		
		return true;
	}

    /**
     * Switches override mode on for the rest of this model's life, so every later seat count uses
     * full table capacity. It also rebuilds order.ilhmTables when seat management reports a
     * change, and resets the seating status to 0 whenever the order has tables.
     */
    public boolean checkSeats()
    {
    	isOverrideMode=true;
        int iSeats=processSeats();
        int iTotalPeople=order.getTotalPeople();
        
        if (order.ilhmTables.size()>0) order.iSeatingStatus=0;
        
        if (order.ilhmTables.size()>0 && iSeats<iTotalPeople && (!isNewOrder || getOrderFrom()!=EnumOrderFrom.Standby) && order.orderState!=OrderState.Done) 
        {
        	OrderState orderState=order.orderState;
        	OrderState state=OrderState.Canceled;
        }
        
        return true;
    }
    
    /**
     * True when the sign-in log for this edit includes a change of due time, party size or lot
     * time.
     */
    public boolean isNeedBlockingEditSave()
    {
        ArrayList<StoreAppLog> alLog=AmstUtils.OrderNeedAsoLoginLog(context,order,oldOrder,true);
        for (StoreAppLog sLog:alLog)
        {
            if (sLog.eActionId==EnumLogActionId.CHANGE_DUETIME ||
                    sLog.eActionId==EnumLogActionId.CHANGE_PEOPLECOUNT ||
                    sLog.eActionId==EnumLogActionId.CHANGE_BOOKINGLOTTIME ) return true;
        }
        return false;
    }

    /**
     * Needs oldOrder, so it only works on models opened through initFromOrderId; the comparison
     * includes seconds and time in milliseconds.
     */
    public boolean isEditedDueTime()
    {
        if(this.order.cDueDate.compareTo(this.oldOrder.cDueDate) != 0)
            return true;
        else
            return false;
    }

    /**
     * In ASO mode, decides whether an operator signature is needed. Signing is needed when no
     * operator is signed in and the edit produced sign-in log entries or payment differences. With
     * auto logout configured, payment differences alone stop counting. If no payment difference
     * remains and an operator is signed in, that operator replaces the order's recorded operators.
     * The result is true when signing is needed, or when payment changed and the order has no
     * operator.
     */
    public boolean checkNeedASO()
	{
		if(bASOMode)
		{
			StoreAppGeneralUserInfo guiMe=StoreAppUtils.getMyUserInfo(context);
            ArrayList<StoreAppLog> alLog=AmstUtils.OrderNeedAsoLoginLog(context,order,oldOrder,true);
            boolean bPaymentDiff=(AmstUtils.GenPaymentDiffLog(context,order,oldOrder,true).size()>0);
            
            // An empty signed-in uid means no operator is currently signed in.
            boolean bNeedSigning=(guiMe.strSignInOpUid.length()==0);
            if (!bPaymentDiff && alLog.size()==0) bNeedSigning=false;
            if (guiMe.iASOAutoLogoutMinutes>0) bPaymentDiff=false;
            StoreAppGeneralUserInfo guiMyOP=guiMe.ilhmOps.get(guiMe.strSignInOpUid);//get current signed in OP
            if (!bPaymentDiff && guiMyOP!=null)
            {
                order.mOrderFrom.ilhmOps.clear();
                order.mOrderFrom.ilhmOps.put(guiMe.strSignInOpUid, guiMyOP);
            }
            if ((bPaymentDiff && order.mOrderFrom.ilhmOps.size()==0) || bNeedSigning) return true;
		}
		return false;
	}
	private boolean checkNeedLoginASO()
	{
		// A pending dialog state is kept; only NORMAL becomes CNF_LOGINASO. The model is parked in
		// the static slot before the sign-in activity starts, and true tells the caller to stop
		// and wait.
		if (checkNeedASO() && order.mOrderFrom.ilhmOps.size()==0)
		{
			if (eState==EnumState.NORMAL) eState=EnumState.CNF_LOGINASO;
			setCarriedModel(this);
			Intent intent=new Intent(context,StoreAppFragmentActivity.class);
			intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
            intent.putExtra(StoreManagerASOFragment.EOpMode.class.getName(), StoreManagerASOFragment.EOpMode.SIGNING.ordinal());
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Posts the warning-table dialog when any warned key is missing from the confirmed map. It
	 * only posts and returns nothing, so callers decide whether to stop.
	 */
	public void checkWarningTables()
	{
		Iterator<String> it = ilhmWarningOrders.keySet().iterator();
		boolean bShowConfirm=false;
		while (it.hasNext())
		{
			String strGId = it.next();
			int iIndex=ilhmConfirmedWarningOrders.findKeyIndex(strGId);
			
			if (iIndex<0)
			{
				bShowConfirm=true;
			}
		}
		if (bShowConfirm)
		{
			eState=EnumState.CNF_CHOOSEDWARNINGTABLE;
			if (outerHandler!=null)
			{
				Message message=Message.obtain();
				message.what=EnumCommands.SHOW_WARNING_TABLE_CONFIRM_DIALOG.ordinal();
				message.obj=eState;
				outerHandler.sendMessage(message);
			}
		}
	}

	/**
	 * For each confirmed warning order, builds a headless model, loads the order and, in ASO mode,
	 * copies the signed-in operator onto it. Value 1 clears its tables and force-updates it; value
	 * 2 marks it Done and force-updates its state. Loading also closes screens on other contexts
	 * that hold that order.
	 */
	public void processWarningTable()
	{
		for (Map.Entry<String,Integer> entry:ilhmConfirmedWarningOrders.entrySet())
			{
				if (entry.getValue()==1)
				{
					StoreAppBookingModel model=new StoreAppBookingModel(context);
					model.initFromOrderId(entry.getKey());
					// An order that could not be loaded is skipped.
					if (model.order==null) continue;
					if (bASOMode)
					{
						StoreAppGeneralUserInfo guiMe=StoreAppUtils.getMyUserInfo(context);
						StoreAppGeneralUserInfo guiMyOP=guiMe.ilhmOps.get(guiMe.strSignInOpUid);
						if (guiMyOP!=null)
						{
							model.order.mOrderFrom.ilhmOps.put(guiMe.strSignInOpUid, guiMyOP);
						}
					}
					model.order.ilhmTables.clear();
					model.ProcessUpdateOrder(true);
				}

				if (entry.getValue()==2)
				{
					StoreAppBookingModel model=new StoreAppBookingModel(context);
					model.initFromOrderId(entry.getKey());
					if (model.order==null) continue;
					if (bASOMode)
					{
						StoreAppGeneralUserInfo guiMe=StoreAppUtils.getMyUserInfo(context);
						StoreAppGeneralUserInfo guiMyOP=guiMe.ilhmOps.get(guiMe.strSignInOpUid);
						if (guiMyOP!=null)
						{
							model.order.mOrderFrom.ilhmOps.put(guiMe.strSignInOpUid, guiMyOP);
						}
					}
					model.setOrderState(OrderState.Done);
					model.ProcessUpdateOrderState(true);
				}
			}
	}

	/**
	 * Only standby orders that are Reserved are checked. The target is now plus the longest
	 * waiting time; with no tables, its clock is set to 22:45 of that day. A due date more than 10
	 * minutes away either way asks once: for example, now 18:00 with a 30-minute wait gives 18:30,
	 * so a due time of 18:50 asks and 18:35 passes.
	 */
	public boolean checkStandbyChangeDueDate()
	{
		if (order.eOrderFrom!=EnumOrderFrom.Standby || order.orderState!=OrderState.Reserved)
		return true;

		Calendar cStart=StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
        cStart.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());

		if (order.ilhmTables.size()==0)
		{
			cStart.set(Calendar.HOUR_OF_DAY, 22);
	        cStart.set(Calendar.MINUTE, 45);
		}

		long diff=cStart.getTimeInMillis()-order.cDueDate.getTimeInMillis();
        diff=TimeUnit.MILLISECONDS.toMinutes(diff);

		if (Math.abs(diff)>10) 
		{
			if (!hsConfirmed.contains(EnumState.CNF_STANDBYCHANGEDUEDATE))
			{
				eState=EnumState.CNF_STANDBYCHANGEDUEDATE;
				if (outerHandler!=null)
				{
					Message message=Message.obtain();
					message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
					message.obj=eState;
					outerHandler.sendMessage(message);
				}
				return false;
			}
			
		}
		
		return true;
	}
    
    /**
     * Any payment difference between the order and its stored copy asks for deposit confirmation
     * once per action; no difference passes at once.
     */
    public boolean checkDepositInfo()
    {
    	boolean bDI_changed=false;
        if (AmstUtils.GenPaymentDiffLog(context,order,oldOrder,true).size()>0) bDI_changed=true;
        needCheckDepositinfo=bDI_changed;
        if (!bDI_changed) return true;
        if (!hsConfirmed.contains(EnumState.CNF_DEPOSITINFO))
        {
            eState=EnumState.CNF_DEPOSITINFO;
            if (outerHandler!=null)
                {
                    Message message=Message.obtain();
                    message.what=EnumCommands.SHOW_DEPOSITINFO_CONFIRM_DIALOG.ordinal();
                    message.obj=eState;
                    outerHandler.sendMessage(message);
                }
            return false;
        }
        
        return true;
    }
	/**
	 * Asks once when the deposit is Unpaid, Paid or Confirmed, the order is Requested or Reserved,
	 * and no table is assigned.
	 */
	private boolean checkPaymentWithNoSeat()
	{
		boolean bPayState=(order.depositState==PaymentState.Unpaid || order.depositState==PaymentState.Paid || order.depositState==PaymentState.Confirmed);
		boolean bOrderState=(order.orderState==OrderState.Requested || order.orderState==OrderState.Reserved);
		if (bPayState && bOrderState && order.ilhmTables.size()==0 && !hsConfirmed.contains(EnumState.CNF_PAYMENTNOSEAT))
		{
			eState=EnumState.CNF_PAYMENTNOSEAT;
			if (outerHandler!=null)
			{
				Message message=Message.obtain();
				message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
				message.obj=eState;
				outerHandler.sendMessage(message);
			}
			return false;
		}
		return true;
	}
    
	public int processSeats(boolean bForceRecalc)
	{
		return processSeats(bForceRecalc,null);
	}
	public int processSeats()
	{
		return processSeats(false,null);
	}
    /**
     * Gives the chosen tables to the party and returns the seats allocated. It writes into
     * v_ilhmTables when that is given, otherwise into order.ilhmTables. Each entry holds slot [0]
     * for seats given, [1] for table capacity and [2] for the split flag.
     */
    public int processSeats(boolean bForceRecalc,IndexLinkedHashMap<String,IntHolder> v_ilhmTables)
    {
        int iSeats=0;
        int iTotalPeople=order.getTotalPeople();
        
        IndexLinkedHashMap<String,IntHolder> ilhmTables=v_ilhmTables;
        if (ilhmTables==null) ilhmTables=order.ilhmTables;

        ArrayList<StoreAppSeatInfo> alChoosedTables=storeAppSeatManagement.getChoosedTables();
        // Recomputes only when forced or when seat management reports a change. Otherwise it sums
        // the existing map, counting full capacity for entries with slot [2] at 1 and the given
        // seats for the rest.
        if (bForceRecalc || storeAppSeatManagement.checkSeatChanged())
        {
            // The map is cleared first, so an empty selection returns 0 with an empty map.
            ilhmTables.clear();
            if (alChoosedTables.size()==0) return iSeats;
            
    		EnumSeatMode ienumSM=decideSeatMode(alChoosedTables);
    		if (ienumSM==EnumSeatMode.NORMAL) eSeatMode=ienumSM;

            // The first chosen table, in selection order, gets all of its remaining seats, or its
            // full capacity in override, no-split or NORMAL cases; it is not capped at the party
            // size.
            StoreAppSeatInfo saiFirst=alChoosedTables.get(0);
            if (saiFirst!=null)
            {
            	int iRemainSeat=0;
            	if (isOverrideMode || saiFirst.canSplit==EnumYesNo.NO)
            	{
            		iRemainSeat=saiFirst.iSeats;
            	}
            	else
            	{
            		iRemainSeat=saiFirst.getRemainSeats(order.cDueDate,order.iBookingLotTime, true, order.orderId, storeAppSeatManagement.hsExcludeOrderIds);
            	}
            	
            	if (eSeatMode==EnumSeatMode.NORMAL || saiFirst.canSplit==EnumYesNo.NO) {iRemainSeat=saiFirst.iSeats;}

                iSeats+=iRemainSeat;

                IntHolder bkMode=new IntHolder();
                bkMode.arInteger[0]=iRemainSeat;
                bkMode.arInteger[1]=saiFirst.iSeats;
				// The split flag on the first table is set only when it is partly used in SPLIT
				// mode.
				if (iRemainSeat<saiFirst.iSeats  && eSeatMode==EnumSeatMode.SPLIT) bkMode.arInteger[2]=saiFirst.canSplit.ordinal();
                ilhmTables.put(saiFirst.getGlobalId(),bkMode);
            }
            
            IndexLinkedHashMap<String,StoreAppSeatInfo> ilhmtmpCV=new IndexLinkedHashMap<String,StoreAppSeatInfo>();
            for (StoreAppSeatInfo eachSai:alChoosedTables)
            {
            	ilhmtmpCV.put(eachSai.getGlobalId(),eachSai);
            }
            if (saiFirst!=null) ilhmtmpCV.remove(saiFirst.getGlobalId());
            // The other tables are taken in order of most remaining seats first.
            ilhmtmpCV.sortbyValue(new RemainSeatsComparator(true));
			Iterator<Map.Entry<String, StoreAppSeatInfo>> it=ilhmtmpCV.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, StoreAppSeatInfo> entry = it.next();
                StoreAppSeatInfo sai=entry.getValue();
                int iRemainSeat=0;
                if (isOverrideMode)
                {
                	iRemainSeat=sai.iSeats;
                }
                else
                {
                	iRemainSeat=sai.getRemainSeats(order.cDueDate,order.iBookingLotTime, true, order.orderId, storeAppSeatManagement.hsExcludeOrderIds);
                }
                // In SPLIT mode, a splittable table takes only what the party still needs; other
                // tables are capped at their capacity. For example, a party of 7 with 4 from the
                // first table takes 3 from a next table with 6 free, and later splittable tables
                // get 0.
                if (eSeatMode!=EnumSeatMode.NORMAL && sai.canSplit!=EnumYesNo.NO)
				{
					int iSmall= iTotalPeople-iSeats;
					if (iSmall<=iRemainSeat)
					{
						iRemainSeat=iSmall;

					}
				}
                else if (iRemainSeat>sai.iSeats) iRemainSeat=sai.iSeats;
                // The need goes negative when earlier tables already exceed the party, so it is
                // clamped to 0.
                if (iRemainSeat<0) iRemainSeat=0;

                iSeats+=iRemainSeat;

                IntHolder bkMode=new IntHolder();
                bkMode.arInteger[0]=iRemainSeat;
                bkMode.arInteger[1]=sai.iSeats;
                // SPLIT mode leaves out tables given 0 seats, while NORMAL mode keeps every chosen
                // table.
                if (eSeatMode==EnumSeatMode.SPLIT)
                {
                	bkMode.arInteger[2]=sai.canSplit.ordinal();
                	if (iRemainSeat>0) ilhmTables.put(sai.getGlobalId(),bkMode);
                }
                else ilhmTables.put(sai.getGlobalId(),bkMode);
            }
        }
        else
        {
            for (IntHolder bkMode:ilhmTables.values())
            {
            	if (bkMode.arInteger[2]==1)
            	{
            		iSeats+=bkMode.arInteger[1];
            	}
            	else iSeats+=bkMode.arInteger[0];
            }
        }
        
        return iSeats;
    }
    
	/**
	 * Decides the next state and the response code, then sends. Confirmed warning orders are
	 * processed first.
	 */
	private void SendOrder()
	{
        EnumResponseCode iRC=EnumResponseCode.NONE;
        processWarningTable();
		if (isNewOrder)
		{
            // A new order's warning count starts at 1 if it has none.
            if (order.iWarnSentCount<=0) order.iWarnSentCount=1;
            // A new Requested order keeps its state. Otherwise walk-ins become Accepted, or
            // Reserved when bWalkinRequest is set, and standby and all other sources become
            // Reserved.
            if (order.orderState==OrderState.Requested)
            {
                iRC=EnumResponseCode.CANDIDATE_REGISTERED;
            }
            else
            {
                switch (order.eOrderFrom)
                {
                    case Walkin:
                        if (bWalkinRequest)
                        {
                            order.orderState=OrderState.Reserved;
                            iRC=EnumResponseCode.PHONEBOOKING_DONE;
                        }
                        else
                        {
                            order.orderState=OrderState.Accepted;
                            iRC=EnumResponseCode.WALKIN_ACCEPTED;
                        }
                        break;
                    case Standby:
                        order.orderState=OrderState.Reserved;
                        iRC=EnumResponseCode.WALKIN_REGISTERED;
                        break;
                    default:
                        order.orderState=OrderState.Reserved;
                        iRC=EnumResponseCode.PHONEBOOKING_DONE;
                        break;
                }
            }

            StoreAppGeneralUserInfo guiMe=StoreAppUtils.getMyUserInfo(context);

            // Same table-dropping rules as UpdateOrder, but without the matching-view check, and
            // applied only when the resulting state is Reserved.
            boolean bdel=(guiMe.iConfigMatchingViewUsedType==1);//決定是否要刪除已經分配的桌子
            if (bdel && hsConfirmed.contains(EnumState.CNF_DEPOSITINFO) && guiMe.eConfigMatchingViewUsedKeepDepositRequested==EnumYesNo.YES) bdel=false;
            if (bdel && order.ilhmTables.size()>1 && guiMe.eConfigMatchingViewUsedKeepMultiTables==EnumYesNo.YES) bdel=false;
            if (bdel && order.ilhmTables.size()>0 && ((order.getTotalPeople()>order.getTotalUsedSeats() && guiMe.eConfigMatchingViewUsedKeepOverTableSize==EnumYesNo.YES) || (order.getTotalPeople()==order.getTotalUsedSeats() && guiMe.eConfigMatchingViewUsedKeepJustFit==EnumYesNo.YES ))) bdel=false;

            if (bdel && order.orderState==OrderState.Reserved)
            {
                order.ilhmTables.clear();
            }
 		}
		else
		{
            // An existing order moves one step: Accepted to Done, Requested or Tension to
            // Reserved, Reserved and any other state to Accepted. Done stays Done with response
            // code NONE.
            switch (order.orderState)
            {
                case Accepted:
                    order.orderState=OrderState.Done;
                    iRC=EnumResponseCode.ORDERSTATE_DONE;
                    break;
                case Done:
                    break;
                case Requested:
                case Tension:
                    order.orderState=OrderState.Reserved;
                    iRC=EnumResponseCode.RESERVATION_RESPONSED;
                    break;
                case Reserved:
                default:
                    order.orderState=OrderState.Accepted;
                    iRC=EnumResponseCode.ORDERSTATE_ACCEPTED;
                    break;
            }
		}
        // Timestamps follow the new state before the order is handed to the engine.
        updateTimestampByOrderState();
        orderEngine.setOrder(order);
        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "orderEngine.setOrder. orderid="+order.orderId);
		// New orders go out through SendAmstOrder and existing ones through SendOrderResponse;
		// both report through a handler carrying the chosen response code.
		if (isNewOrder)
		{
			eState=EnumState.ORDER_SENDING;
			
			orderEngine.SetHandler(new RefreshHandler(iRC));
			orderEngine.SendAmstOrder(context);
		}
		else
		{
			eState=EnumState.ORDERRESPONSE_SENDING;
			orderEngine.SetHandler(new RefreshHandler(iRC));
			orderEngine.SendOrderResponse();
		}
        // From here on the model treats the order as existing, so a second send takes the one-step
        // path.
        isNewOrder=false;
		hsConfirmed.clear();
		hsConcurrentCheck.remove(this);
	}

	/**
	 * A new order is discarded by resetting the engine order to an empty id and finishing the
	 * screen. An existing order first gets the cancel dialog. confirm does not add CNF_ORDERCANCEL
	 * to hsConfirmed, so the toast branch runs only if that state was added elsewhere, and it
	 * cancels nothing.
	 */
	public void ProcessSendOrderCancel()
	{
		if (isNewOrder)
		{
			orderEngine.setOrder("");
			if (outerHandler!=null) outerHandler.sendEmptyMessage(StoreAppBookingModel.EnumCommands.FINISH_ACTIVITY.ordinal());
		}
		else
		{
			if (!hsConfirmed.contains(EnumState.CNF_ORDERCANCEL))
			{
				eState=EnumState.CNF_ORDERCANCEL;
				if (outerHandler!=null)
				{
					Message message=Message.obtain();
					message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
					message.obj=eState;
					outerHandler.sendMessage(message);
				}
			}
			else
			{
				StoreAppUtils.showToast(context,"不允許無確認對話框的取消流程");
			}
		}
	}

	/**
	 * Sends a warning right away: the count goes from 0 or less to 2, otherwise up by 1, and the
	 * last-warn time is stamped. Standby orders report STANDBY_CALL_SENT.
	 */
	private void RunSendWarn()
	{
        if (order.iWarnSentCount<=0)
        {
            order.iWarnSentCount=2;
        }
        else
        {
            order.iWarnSentCount++;
        }

        order.cLastWarnDate=StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);

		orderEngine.setOrder(order);
        
        if(order.eOrderFrom==EnumOrderFrom.Standby)
		{
            orderEngine.SetHandler(new RefreshHandler(EnumResponseCode.STANDBY_CALL_SENT));
        }
        else
        {
        	orderEngine.SetHandler(new RefreshHandler(EnumResponseCode.SENDWARNRESPONSE_DONE));
        }
		orderEngine.SendOrderResponse();
		hsConfirmed.clear();
		hsConcurrentCheck.remove(this);
	}
	
	/**
	 * The target state is already set by confirm; the cancel time and canceller are stamped just
	 * before the order is handed over.
	 */
	private void RunOrderCancel()
	{
        updateTimestampByOrderState();
		orderEngine.setOrder(order);
		
        orderEngine.SetHandler(new RefreshHandler(EnumResponseCode.SENDORDERCANCEL_DONE));
		orderEngine.SendOrderResponse();
		if (storeAppSeatManagement!=null)
		{
			storeAppSeatManagement.clearTableMarks(); 
		}
		hsConfirmed.clear();
		hsConcurrentCheck.remove(this);
	}

	public void ProcessUpdateOrderState()
	{
		ProcessUpdateOrderState(false);
	}
	/**
	 * Without ASO mode, force skips the dialog and runs the update at once. Otherwise approvals
	 * are cleared; in ASO mode the sign-in check runs and then confirm proceeds without a dialog,
	 * and without ASO mode the dialog is posted.
	 */
	public void ProcessUpdateOrderState(boolean bForceRefresh)
	{
		
		enumAction=EnumAction.UPDATEORDERSTATE;
        if (!bASOMode && bForceRefresh)
		{
			hsConfirmed.add(EnumState.CNF_UPDATEORDERSTATE);
		}
		else hsConfirmed.clear();
		if (hsConfirmed.contains(EnumState.CNF_UPDATEORDERSTATE))
		{
			runUpdateOrderState();
		}
		else
		{
			eState=EnumState.CNF_UPDATEORDERSTATE;
            if (bASOMode)
            {
                if (checkNeedLoginASO()) return;
                confirm(eState);
            }
            else if (outerHandler!=null)
			{
				Message message=Message.obtain();
				message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
				message.obj=eState;
				outerHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Unlike updateTimestampByOrderState, this stamps times without comparing with the last state,
	 * and it has no case for Canceled or NoShow.
	 */
	private void runUpdateOrderState()
	{
        switch (order.orderState)
        {
            case Reserved:
            case Requested:
                order.sedtSeatDate.dtStartDateTime=null;
                order.sedtSeatDate.dtEndDateTime=null;
                break;
            case Accepted:
                order.sedtSeatDate.dtStartDateTime=StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                order.sedtSeatDate.dtStartDateTime.set(Calendar.SECOND, order.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.SECOND));
                order.sedtSeatDate.dtStartDateTime.set(Calendar.MILLISECOND,order.sedtSeatDate.dtStartDateTime.getActualMinimum(Calendar.MILLISECOND));
                long t=order.sedtSeatDate.dtStartDateTime.getTimeInMillis();//為了強制把秒數、毫秒改掉
                order.sedtSeatDate.dtEndDateTime=null;
                break;
            case Done:
                // The end time is trimmed to the minute and then pushed to one second after
                // acceptance if it fell earlier. For example, acceptance at 19:00:30 and now
                // 19:00:10, trimmed to 19:00:00, give 19:00:31.
                order.sedtSeatDate.dtEndDateTime=StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                order.sedtSeatDate.dtEndDateTime.set(Calendar.SECOND, order.sedtSeatDate.dtEndDateTime.getActualMinimum(Calendar.SECOND));
                order.sedtSeatDate.dtEndDateTime.set(Calendar.MILLISECOND,order.sedtSeatDate.dtEndDateTime.getActualMinimum(Calendar.MILLISECOND));
                long tE=order.sedtSeatDate.dtEndDateTime.getTimeInMillis();//為了強制把秒數、毫秒改掉
                Calendar cAcceptTime=order.getAcceptedDateTime();
                if (cAcceptTime==null) cAcceptTime=(Calendar)order.sedtSeatDate.dtEndDateTime.clone();
                if (cAcceptTime.after(order.sedtSeatDate.dtEndDateTime))
                {
                    order.sedtSeatDate.dtEndDateTime.setTimeInMillis(cAcceptTime.getTimeInMillis());
                    order.sedtSeatDate.dtEndDateTime.add(Calendar.SECOND, 1);
                    tE=order.sedtSeatDate.dtEndDateTime.getTimeInMillis();//為了強制把秒數、毫秒改掉
                }
                break;
        }
		orderEngine.setOrder(order);
		orderEngine.SetHandler(new RefreshHandler(EnumResponseCode.UPDATEORDERSTATE_DONE));
		orderEngine.SendOrderResponse();
		if (storeAppSeatManagement!=null)
		{
			storeAppSeatManagement.clearTableMarks(); 
		}
		hsConfirmed.clear();
		hsConcurrentCheck.remove(this);
	}
	
    /**
     * Makes sure a deposit request exists: if none does, the deposit is marked Unpaid with a
     * trimmed request time and built by setDefaultDepositInfo. It then refreshes the payment
     * details of unpaid transactions from store payment methods that match by name, ignoring case,
     * and by type. Finally it adds a cancel_fee rule when the order has none.
     */
    public void setDefaultDepositRequestInfo()
    {
    	if (order.getTransaction("deposit", EnumTransactionType.REQUEST)==null)
		{
			order.depositState = PaymentState.Unpaid;
			order.cDepositRequestDate = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
            order.cDepositRequestDate.set(Calendar.SECOND, order.cDepositRequestDate.getActualMinimum(Calendar.SECOND));
            order.cDepositRequestDate.set(Calendar.MILLISECOND,order.cDepositRequestDate.getActualMinimum(Calendar.MILLISECOND));
            long t=order.cDepositRequestDate.getTimeInMillis();//為了強制把秒數、毫秒改掉
            setDefaultDepositInfo();
		}
		for (StoreAppTransaction trans:order.alTransaction)
		{
			for (Payment p:dataEngine.mStoreAppCustomInfo.alPaymentMethods)
			{
				if (trans.strName.equalsIgnoreCase(p.strName) && trans.ePaymentType==p.ePaymentType)
				{
					if (trans.eState==PaymentState.Unpaid)
					{
						trans.strPaymentInfoJson=p.strPaymentInfoJson;
  						trans.strExtraInfoJson=p.strExtraInfoJson;
					}
				}
			}
		}
		StoreAppTransaction trans=order.getTransaction("deposit", EnumTransactionType.REQUEST);
		PayRule pr=order.getPayRule("cancel_fee");
        // The cancel_fee template comes from the first payment method; when there is none, a
        // zero-value rule with order lock 2 is built. A template is cloned and zeroed, and either
        // way the deadline is set from the due date and request date.
        if (pr==null)
        {
           	if (dataEngine.mStoreAppCustomInfo.alPaymentMethods.size()>0)
           	{
            	//從第一個Payment Method先拿一隻PayRule來用
            	pr=dataEngine.mStoreAppCustomInfo.alPaymentMethods.get(0).ilhmPayRule.get("cancel_fee");
           	}
            if (pr==null)
            {
               	pr = new PayRule();
               	pr.strName = "cancel_fee";
               	pr.iType = 0;
               	pr.dValue = 0.0;
               	pr.iDeadlineType = 0;
               	pr.iDeadlineMinutes = 0;
               	pr.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
   				pr.iOrderLock = 2;
            }
            else
            {
               	pr = pr.clone();
               	pr.iType = 0;
               	pr.dValue = 0.0;
               	pr.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
            }
            if (trans!=null)
            {
                trans.ilhmPayRule.put(pr.strName,pr);
            }
        }
    }
    
    /**
     * Finds the deposit transaction whose source is the store, with source type 1 and the store's
     * id. If there is none, one is made from the first payment method, sourced from the store and
     * aimed at the receiver; an existing one is reset to Unpaid.
     */
    public void setDefaultDepositInfo()
    {
        Payment p=null;
        StoreAppTransaction trans=null;
		for (StoreAppTransaction t:order.alTransaction)
		{
			if(t.strName.equalsIgnoreCase("deposit") && t.iSourceType==1 && t.strSourceId.equalsIgnoreCase(order.strStoreId))
			{
				trans=t;
				break;
			}
		}
        if (dataEngine.mStoreAppCustomInfo.alPaymentMethods.size()>0)
        {
            p=dataEngine.mStoreAppCustomInfo.alPaymentMethods.get(0);
        }

        if (trans==null)
        {
            if (dataEngine.mStoreAppCustomInfo.alPaymentMethods.size()>0)
            {
                Payment paymentMethod=dataEngine.mStoreAppCustomInfo.alPaymentMethods.get(0);
                trans=makeTransaction("deposit", EnumTransactionType.REQUEST,paymentMethod,false,true);
            }
        }
        else
        {
        	trans.eState=PaymentState.Unpaid;
        }

        // The pay rules are replaced by clones of the first payment method's rules, with deadlines
        // anchored to the due date and request date. Type 2 rules become type 1 with their value
        // multiplied by the party size: 200 for 5 people becomes 1000.
        if (trans!=null && p!=null)
        {
            trans.ilhmPayRule.clear();
            for (PayRule pr:p.ilhmPayRule.values())
            {
                PayRule prCloned=pr.clone();
                prCloned.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
                if (prCloned.iType==2)
                {
                    prCloned.iType=1;
                    prCloned.dValue=order.getTotalPeople()*prCloned.dValue;
                }
                trans.ilhmPayRule.put(prCloned.strName,prCloned);
            }
            
            trans.dAmount=order.getFee("deposit");
        }
    }

	/**
	 * Cancels every transaction, clears the deposit request, then force-updates without
	 * confirmations.
	 */
	public void ProcessClearTransactionAndDepositRequest()
	{
		order.depositState=PaymentState.None;
		order.cDepositRequestDate=null;
		for (StoreAppTransaction transaction:order.alTransaction)
		{
			transaction.eState=PaymentState.Canceled;
		}
		ProcessUpdateOrder(true);
	}
	
	/**
	 * Only paid or confirmed deposits move to Refunding. A refund request with no payment method
	 * is created if missing, then the order is force-updated.
	 */
	public void ProcessStartRefund()
	{
		if (order.depositState==PaymentState.Paid || order.depositState==PaymentState.Confirmed)
		{
			order.depositState=PaymentState.Refunding;
			StoreAppTransaction trans=order.getTransaction("refund", EnumTransactionType.REQUEST);
			if (trans==null)
			{
				// makeTransaction already adds the new transaction to the order
				trans=makeTransaction("refund", EnumTransactionType.REQUEST,null,false,true);
			}
			ProcessUpdateOrder(true);
		}
	}
	
	/**
	 * The first call asks; the request is cancelled only after the user confirms, through confirm
	 * calling RunCancelDepositRequest.
	 */
	public void ProcessCancelDepositRequest()
	{
		if (!hsConfirmed.contains(EnumState.CNF_CANCELDEPOSITREQUEST))
		{
			eState=EnumState.CNF_CANCELDEPOSITREQUEST;
			if (outerHandler!=null)
			{
				Message message=Message.obtain();
				message.what=EnumCommands.SHOW_CONFIRM_DIALOG.ordinal();
				message.obj=eState;
				outerHandler.sendMessage(message);
			}
		}
		else
		{
            RunCancelDepositRequest();
		}
	}
    /**
     * Clears the deposit request: the request transaction is cancelled with its amount and source
     * confirmation zeroed, and the paid transaction loses its destination confirmation.
     * UpdateOrder then sends without running the validation or sign-in checks.
     */
    private void RunCancelDepositRequest()
    {
        order.depositState=PaymentState.None;
        order.cDepositRequestDate=null;
        StoreAppTransaction trans=order.getTransaction("deposit", EnumTransactionType.REQUEST);
        if (trans!=null)
        {
            trans.eState=PaymentState.Canceled;
        	trans.dAmount=0.0;
        	trans.iSourceConfirm=0;
        	trans.dSourceConfirmAmount=0.0;
        	trans.cSourceConfirmTimestamp=null;
        }
        trans=order.getTransaction("deposit", EnumTransactionType.DONE);
        if (trans!=null)
        {
        	trans.iDestinationConfirm=0;
        	trans.dDestinationConfirmAmount=0.0;
        	trans.cDestinationConfirmTimestamp=null;
        }
        UpdateOrder();
    }

	/**
	 * Returns an existing transaction with the same name and type unchanged, ignoring p and the
	 * flags. A new one is added to the order before it is filled, starting Paid for DONE and
	 * Unpaid otherwise.
	 */
	public StoreAppTransaction makeTransaction(String strName,EnumTransactionType enumType,Payment p,boolean bMakeSource,boolean bMakeDestination)
	{
		StoreAppTransaction trans=order.getTransaction(strName, enumType);
		if (trans!=null) return trans;

        trans = new StoreAppTransaction();
        order.alTransaction.add(trans);
        trans.id = StoreAppConfig.getTransactionID(strName);
        trans.strName = strName;
        trans.strOrderId = order.orderId;
        trans.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
        trans.eType = enumType;
        if (enumType==EnumTransactionType.DONE)
        {
            trans.eState = PaymentState.Paid;
        }
        else
        {
            trans.eState = PaymentState.Unpaid;
        }

        ContactMethod sourceCM=null;
        ContactMethod sourcePhone=null;
        ContactMethod destinationCM=null;
        ContactMethod destinationPhone=null;

        if (bMakeSource)
        {
            // A receiver with a server id is referenced by that id with type 2. Otherwise an
            // ORDER_PHONE wins at once, else the last mobile, else the last phone, all with type
            // 3, then the name with type 4, else type 0 with an empty id. For example, contacts
            // [MOBILE a, PHONE b, MOBILE c] give c.
            if (order.mReceiver.iServerDbId <= 0)
            {

	        	for (ContactMethod cm:order.mReceiver.alContactMethod)
	        	{
	        		if (cm.eType==EnumContactMethod.ORDER_PHONE && cm.param1.length()>0)
	        		{
	        			sourceCM=cm;
	        			break;
	        		}
	        		else if (cm.eType==EnumContactMethod.MOBILE && cm.param1.length()>0)
	        		{
	        			sourceCM=cm;
	        		}
	        		else if (cm.eType==EnumContactMethod.PHONE && cm.param1.length()>0)
	        		{
	        			sourcePhone=cm;
	        		}
	        	}
	        	if (sourceCM!=null)
	        	{
                    trans.iSourceType = 3;
                    trans.strSourceId = sourceCM.param1;
	        	}
	        	else if (sourcePhone!=null)
	        	{
                    trans.iSourceType = 3;
                    trans.strSourceId = sourcePhone.param1;
	        	}
                else if (order.mReceiver.strName.length() > 0)
	        	{
                    trans.iSourceType = 4;
                    trans.strSourceId = order.mReceiver.strName;
	        	}
                else
                {
                    trans.iSourceType = 0;
                    trans.strSourceId = "";
                }
            }
            else
            {
                trans.iSourceType =2;
                trans.strSourceId = String.valueOf(order.mReceiver.iServerDbId);
            }
        }
        else
        {
            trans.iSourceType =1;
            trans.strSourceId = order.strStoreId;
        }

        if (bMakeDestination)
        {
            // Destination uses the same receiver rules as the source.
            if (order.mReceiver.iServerDbId <= 0)
            {
            	for (ContactMethod cm:order.mReceiver.alContactMethod)
	        	{
	        		if (cm.eType==EnumContactMethod.ORDER_PHONE && cm.param1.length()>0)
	        		{
	        			destinationCM=cm;
	        			break;
	        		}
	        		else if (cm.eType==EnumContactMethod.MOBILE && cm.param1.length()>0)
	        		{
	        			destinationCM=cm;
	        		}
	        		else if (cm.eType==EnumContactMethod.PHONE && cm.param1.length()>0)
	        		{
	        			destinationPhone=cm;
	        		}
	        	}
	        	if (destinationCM!=null)
	        	{
                    trans.iDestinationType = 3;
                    trans.strDestinationId = destinationCM.param1;
	        	}
	        	else if (destinationPhone!=null)
	        	{
                    trans.iDestinationType = 3;
                    trans.strDestinationId = destinationPhone.param1;
	        	}
                else if (order.mReceiver.strName.length() > 0)
	        	{
                    trans.iDestinationType = 4;
                    trans.strDestinationId = order.mReceiver.strName;
	        	}
                else
                {
                    trans.iDestinationType = 0;
                    trans.strDestinationId = "";
                }
            }
            else
            {
                trans.iDestinationType =2;
                trans.strDestinationId = String.valueOf(order.mReceiver.iServerDbId);
            }
        }
        else
        {
            trans.iSourceType =1;
            trans.strSourceId = order.strStoreId;
        }
		// Display name, type, currency and payment details are copied only when a payment method
		// is given; the refund path passes null.
		if (p!=null)
	    {
            trans.strDisplayName=p.strDisplayName;
            trans.ePaymentType=p.ePaymentType;
            trans.strCurrency=p.strCurrency;
            trans.strPaymentInfoJson=p.strPaymentInfoJson;
            trans.strExtraInfoJson=p.strExtraInfoJson;
            trans.strDescription=p.strDescription;
	    }
        
        return trans;
	}



	public void resetOrderCreateTimeAndDueTime()
	{
		resetOrderCreateTimeAndDueTime(null);
	}

	/**
	 * The due date becomes the given time, or now in the order's zone, with seconds and
	 * milliseconds zeroed. The creation time is set to now without trimming.
	 */
	public void resetOrderCreateTimeAndDueTime(Calendar cResetDueTime)
	{
		Calendar cDueDate=(cResetDueTime==null)?StoreAppUtils.getSIPServerCorrectedNow(getTimeZone()):cResetDueTime;
		order.cDueDate.setTimeInMillis(cDueDate.getTimeInMillis());
        order.cDueDate.set(Calendar.SECOND, order.cDueDate.getActualMinimum(Calendar.SECOND));
        order.cDueDate.set(Calendar.MILLISECOND,order.cDueDate.getActualMinimum(Calendar.MILLISECOND));
        long tempT=order.cDueDate.getTimeInMillis();//為了強制把秒數、毫秒改掉

        order.cOrderCreateDateTime=StoreAppUtils.getSIPServerCorrectedNow(getTimeZone());
	}

	/**
	 * Operators are keyed by uid, so adding the same operator twice replaces the earlier entry.
	 */
	public void addASOInfo(StoreAppGeneralUserInfo ops)
	{
		order.mOrderFrom.ilhmOps.put(ops.strUid, ops);
	}

	/**
	 * Leaving the registry stops initFromOrderId on another screen from signalling this model.
	 */
	public void onDestroy()
	{
		hsConcurrentCheck.remove(this);
	}

	public static void setCarriedModel(StoreAppBookingModel sabm)
	{
		tempSabm=sabm;
	}
	
	public static StoreAppBookingModel getCarriedModel()
	{
		return tempSabm;
	}
	
	/**
	 * Removing an approval lets the matching check ask again on the next replay.
	 */
	public void removeConfirmed(EnumState es)
	{
		hsConfirmed.remove(es);
	}
    
	public void setBookingTimeVsPeople(ArrayList<BkTimeVsPreservedSeats> v_alBkTimeVsPreservedSeats)
	{
		alBkTimeVsPreservedSeats=v_alBkTimeVsPreservedSeats;
	}

	public void setOrderVsHour(IntHolder iHourVsOrder)
	{
		this.iHOrderVsHour=iHourVsOrder;
	}
	public IntHolder getOrderVsHour()
	{
		return iHOrderVsHour;
	}

	public void setWeightedOrderVsHour(IntHolder iHourVsWeightedOrder)
	{
		this.iHWeightedOrderVsHour=iHourVsWeightedOrder;
	}
	public IntHolder getWeightedOrderVsHour()
	{
		return iHWeightedOrderVsHour;
	}
	
	public void setPeopleVsHour(IntHolder iHourVsOrder)
	{
		this.iHPeopleVsHour=iHourVsOrder;
	}
	public IntHolder getPeopleVsHour()
	{
		return iHPeopleVsHour;
	}
    
	/**
	 * Finds overbooked spans within the order's lot, from the due date to one second before due
	 * plus lot time. It walks the preserved-seat entries in list order: a span opens at the first
	 * entry whose preserved seats plus the order's used seats exceed the total, and closes at the
	 * next entry that fits. A span still open ends at the window end. The list must already be
	 * sorted by time. For example, with total 40 and used 6, entries 30, 36, 20 give one span from
	 * the second entry to the third.
	 */
	public ArrayList<StartEndDateTime> calcOverBookingDuration_deprecated()
	{
		ArrayList<StartEndDateTime> alRet=new ArrayList<StartEndDateTime>();
		Calendar cEnd=(Calendar)order.cDueDate.clone();
		cEnd.add(Calendar.MINUTE,order.iBookingLotTime);
		cEnd.add(Calendar.SECOND,-1);
		if (alBkTimeVsPreservedSeats!=null)
		{
			StartEndDateTime sedt=null;
			for (BkTimeVsPreservedSeats bk:alBkTimeVsPreservedSeats)
			{
				if(bk.dueTime.getTimeInMillis()<order.cDueDate.getTimeInMillis()) continue;
                if(bk.dueTime.getTimeInMillis()>=cEnd.getTimeInMillis()) continue;
                if (BuildConfigWrapper.inDebug()) Log.d(TAG, "bk.dueTime= "+StoreAppUtils.getDateTimeStringDash(bk.dueTime)+"order.cDueDate= "+StoreAppUtils.getDateTimeStringDash(order.cDueDate)+" cEnd= "+StoreAppUtils.getDateTimeStringDash(cEnd));
                if (bk.iPreservedSeats+order.getTotalUsedSeats()>storeAppSeatManagement.getSeatsTotal()) 
				{
					if (sedt==null)
					{
						sedt=new StartEndDateTime();
                        sedt.dtStartDateTime=(Calendar)bk.dueTime.clone();
					}
				}
				else
				{
					if (sedt!=null)
					{
						sedt.dtEndDateTime=(Calendar)bk.dueTime.clone();
						alRet.add(sedt);
						sedt=null;
					}
				}
			}
			
			if (sedt!=null)
            {
				sedt.dtEndDateTime=(Calendar)cEnd.clone();
                alRet.add(sedt);
            }
		}
		return alRet;
	}
    
    /**
     * Checks the receiver fields only: phone (a missing phone is allowed for walk-ins), then name
     * and gender. Any failure posts a dialog and returns false.
     */
    public boolean TestInputedUserInfo()
    {
        EnumResponseCode iRC=checkReceiverPhone();
        if (iRC==EnumResponseCode.ERR_PLEASE_ENTER_PHONE && order.eOrderFrom==EnumOrderFrom.Walkin) iRC=EnumResponseCode.NONE;
        if (iRC!=EnumResponseCode.NONE)
        {
            if (outerHandler!=null)
            {
                Message message=Message.obtain();
                message.what=EnumCommands.SHOW_DIALOG.ordinal();
                message.obj=iRC.ordinal();
                outerHandler.sendMessage(message);
            }
            return false;
        }
        if (!checkReceiverName()) return false;
        if (!checkReceiverGender()) return false;
        
        return true;
    }
	
	/**
	 * Sent to the outer handler as ordinals in Message.what, so constants must only be added at
	 * the end or the receiving handler will misread them.
	 */
	public enum EnumCommands
	{
		NONE,
		INIT,
		LOADING_DATA,
		SIP_OK,
		SIP_FAILED,
		SENDORDER,
		WARNSENTDONE,
		SHOW_DIALOG,
		SHOW_CONFIRM_DIALOG,
		SHOW_SPLIT_CONFIRM_DIALOG,
		SHOW_DEPOSITINFO_CONFIRM_DIALOG,
		SHOW_WARNING_TABLE_CONFIRM_DIALOG,
		BKSTPERHOUR_CLEARALL,
		BKSTPERHOUR_ADDDATE,
		BKSTPERHOUR_ADDBLOCK,
		SEATCELL_CLEARALL,
		SEATCELL_REFRESH,
		REFRESHALL,
		DISABLE_NEXTBTN,
		ENABLE_NEXTBTN,
        PEOPLE_CHANGED,
        BOX_CHANGED,
        CLEARCHOOSEDITEMS,
        FINISH_ACTIVITY,
        SHOW_OVERBOOKING_DIALOG,
		SHOW_NOAUTOSOLUTION_DIALOG
	};

	/**
	 * Sent as ordinals in Message.obj for SHOW_DIALOG, so the declaration order is part of the
	 * message format.
	 */
	public enum EnumResponseCode
	{
		NONE,
		SENDWARNRESPONSE_DONE,
		SENDORDERCANCEL_DONE,
        UPDATEORDERSTATE_DONE,
        ERR_PLEASE_ENTER_CORRECT_PHONE,
		ORDERCHANGE_DONE,
        ORDERSTATE_ACCEPTED,
        ORDERSTATE_DONE,
        WALKIN_REGISTERED,
        PHONEBOOKING_DONE,
        RESERVATION_RESPONSED,
		ERR_PLEASE_SET_SEAT,
		ERR_CHOOSED_ACCEPTING_SEATS,
		ERR_PLEASE_ENTER_NAME,
		ERR_PLEASE_ENTER_PHONE,
		ERR_PLEASE_SELECT_GENDER,
        WALKIN_ACCEPTED,
		STANDBY_CALL_SENT,
		CANDIDATE_REGISTERED
	};

	/**
	 * Runs on the main looper and turns engine process messages into screen commands. Failures and
	 * acceptance also return eState to NORMAL. msg.what must be a valid EnumProcessMessages
	 * ordinal, or the array lookup throws.
	 */
	private class SIPStatusHandler extends Handler 
	{
		public SIPStatusHandler()
		{
			super(Looper.getMainLooper());
		}

		@Override  
		public void handleMessage(Message msg)
		{  
			super.handleMessage(msg);  
			EnumProcessMessages eMsg=EnumProcessMessages.values()[msg.what];
			switch (eMsg)
			{
				case NET_UNAVAILABLE:
				case SIP_NOTSENT:
				case LOAD_FAILED:
					if(outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.SIP_FAILED.ordinal());
					eState=EnumState.NORMAL;
					break;
				case SIP_ACCEPTED:  
					if(outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.SIP_OK.ordinal());
					eState=EnumState.NORMAL;
					break; 
				case LOADING_DATA:
					if(outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.LOADING_DATA.ordinal());
					break;
				case ORDERCOLUMNS_CHANGED:
					if(outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.REFRESHALL.ordinal());
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Runs on the main looper, so engine callbacks reach the screen on its thread. On LOAD_DONE it
	 * shows the response code stored at construction; a null code, as installed by
	 * needRefreshOrder, shows nothing. eState is not reset here.
	 */
	private class RefreshHandler extends Handler 
	{
		private EnumResponseCode responseCode=null;
		public RefreshHandler(EnumResponseCode responseCode)
		{
			super(Looper.getMainLooper());
			this.responseCode = responseCode;
		}

		@Override  
		public void handleMessage(Message msg)  
		{  
			super.handleMessage(msg);  
			EnumProcessMessages eMsg=EnumProcessMessages.values()[msg.what];
			switch (eMsg)
			{
				case LOADING_DATA:
					if(outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.LOADING_DATA.ordinal());
					break; 
				case ORDERCOLUMNS_CHANGED:
					if(outerHandler!=null) outerHandler.sendEmptyMessage(EnumCommands.REFRESHALL.ordinal());
					break; 
				case LOAD_DONE:
					if(outerHandler!=null && responseCode!=null)
					{
						Message message=Message.obtain();
						message.what=EnumCommands.SHOW_DIALOG.ordinal();
						message.obj=responseCode.ordinal();
						outerHandler.sendMessage(message);
					}
					break; 
				default:
					break;
			}
		}
	}

	/**
	 * Orders tables by remaining seats at the order's due time and lot, largest first by default.
	 * Remaining seats are recomputed on every comparison through the getRemainSeats overload
	 * without the boolean argument.
	 */
	public class RemainSeatsComparator implements Comparator<StoreAppSeatInfo>
	{
		boolean isDSCOrder=true;

		public RemainSeatsComparator(){}
		public RemainSeatsComparator(boolean _isDSCOrder){isDSCOrder=_isDSCOrder;}

		@Override
		public int compare(StoreAppSeatInfo sai1, StoreAppSeatInfo sai2)
		{
			if (isDSCOrder) return sai2.getRemainSeats(order.cDueDate,order.iBookingLotTime, order.orderId, storeAppSeatManagement.hsExcludeOrderIds)-sai1.getRemainSeats(order.cDueDate,order.iBookingLotTime, order.orderId, storeAppSeatManagement.hsExcludeOrderIds);
			else return sai1.getRemainSeats(order.cDueDate,order.iBookingLotTime, order.orderId, storeAppSeatManagement.hsExcludeOrderIds)-sai2.getRemainSeats(order.cDueDate,order.iBookingLotTime, order.orderId, storeAppSeatManagement.hsExcludeOrderIds);
		}
	}	
}
