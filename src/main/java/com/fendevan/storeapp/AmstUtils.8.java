package com.fendevan.storeapp;
import android.content.Context;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AmstUtils  {
	
	/**
	 * Builds audit log entries for one order save. With no oldOrder, the list always holds exactly
	 * one NEWORDER entry; otherwise it holds one entry per detected change, possibly none.
	 * bIsUpdateOrder is not read here.
	 */
	public static ArrayList<StoreAppLog> OrderNeedAsoLoginLog(Context ctx, StoreAppOrder order, StoreAppOrder oldOrder, boolean bIsUpdateOrder) {
		ArrayList<StoreAppLog> arlLog = new ArrayList<StoreAppLog>();
		
		// All entries from one call share this single Calendar, so they carry the same timestamp.
		// The order's own stamp is cloned so later edits to the order do not shift the log dates.
		Calendar cCurrentTime = null;
		if (order.cTimeStamp != null)
			cCurrentTime = (Calendar) order.cTimeStamp.clone();
		else
			cCurrentTime = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());
		
		// Any attached operator turns every entry into an ASO entry instead of an ORDER entry. It
		// also makes the first operator, not the order source, the named actor.
		boolean bIsLogByOperator = (order.mOrderFrom.ilhmOps.size() > 0);
		String strFromName = order.mOrderFrom.strName;
		
		if (order.mOrderFrom.ilhmOps.size() > 0) {
			StoreAppGeneralUserInfo ops = order.mOrderFrom.ilhmOps.getValueByIndex(0);
			// Example: uid "A12" and name "Kim" give "A12 Kim".
			strFromName = ops.strUid + " " + ops.strName;
		}
		if (oldOrder != null) {
			// Only an increase is logged; a lower counter produces no entry.
			if (order.iDepositRequestNotiCounter > oldOrder.iDepositRequestNotiCounter) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				sLog.eActionId = EnumLogActionId.SEND_DEPOSIT_REQUEST_NOTI;
				sLog.strParam0 = order.orderId;
				sLog.strParam1 = "";
				sLog.strParam2 = "";
				if (order.mOrderFrom.iServerDbId >= 0) {
					sLog.strParam3 = strFromName;
					sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
				}
				arlLog.add(sLog);
			}
			//compare email
			String str1 = oldOrder.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
			// An old email that was empty is never logged, so adding an email to a contact that
			// had none leaves no trace. Case-only differences are ignored.
			if (str1.length() > 0 && !order.mReceiver.getContactMethod(EnumContactMethod.EMAIL).equalsIgnoreCase(str1)) {
				//has change email
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
      	sLog.eActionId = EnumLogActionId.CHANGE_RECEIVEREMAIL;
      	sLog.strParam0 = order.orderId;
      	sLog.strParam1 = oldOrder.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
      	sLog.strParam2 = order.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
      	if (order.mOrderFrom.iServerDbId >= 0) {
      		sLog.strParam3 = strFromName;
      		sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
      	}
      	arlLog.add(sLog);
			}
					
			if (!order.mReceiver.strName.equalsIgnoreCase(oldOrder.mReceiver.strName)) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
        sLog.eActionId = EnumLogActionId.CHANGE_RECEIVERNAME;
        sLog.strParam0 = order.orderId;
        sLog.strParam1 = oldOrder.mReceiver.strName;
        sLog.strParam2 = order.mReceiver.strName;
        if (order.mOrderFrom.iServerDbId >= 0) {
        	sLog.strParam3 = strFromName;
        	sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
        }
        arlLog.add(sLog);
			}
			
			if (!order.mReceiver.getPrimaryPhone().equalsIgnoreCase(oldOrder.mReceiver.getPrimaryPhone())) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
  			sLog.eActionId = EnumLogActionId.CHANGE_RECEIVERPHONE;
  			sLog.strParam0 = order.orderId;
  			sLog.strParam1 = oldOrder.mReceiver.getPrimaryPhone();
  			sLog.strParam2 = order.mReceiver.getPrimaryPhone();
  			if (order.mOrderFrom.iServerDbId >= 0) {
  				sLog.strParam3 = strFromName;
  				sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
  			}
  			arlLog.add(sLog);
			}
					
			if (order.iTotalPeople != oldOrder.iTotalPeople || order.iChild != oldOrder.iChild) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				sLog.eActionId = EnumLogActionId.CHANGE_PEOPLECOUNT;
				sLog.strParam0 = order.orderId; 
				sLog.strParam1 = GeneratePeopleText(ctx, oldOrder.iTotalPeople, oldOrder.iChild, oldOrder.iBabySeat);
				sLog.strParam2 = GeneratePeopleText(ctx, order.iTotalPeople, order.iChild, order.iBabySeat);
				
				if (order.mOrderFrom.iServerDbId >= 0) {
        	sLog.strParam3 = strFromName;
        	sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
        }
				arlLog.add(sLog);
			}
					
			// The size check catches a removed table, and containsAll catches a same-size swap.
			// Table order is ignored, so reordering the same tables logs nothing.
			if (order.ilhmTables.size() != oldOrder.ilhmTables.size() || !order.ilhmTables.keySet().containsAll(oldOrder.ilhmTables.keySet())) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
				sLog.eActionId = EnumLogActionId.CHANGE_SEAT;
				sLog.strParam0 = order.orderId; 
				sLog.strParam1 = StoreAppUtils.ArrayListToDelimiterString(oldOrder.ilhmTables.keySet());
				// An empty new table set is shown as the "not assigned" text rather than an empty
				// string.
				sLog.strParam2 = (order.ilhmTables.size() > 0)? StoreAppUtils.ArrayListToDelimiterString(order.ilhmTables.keySet()) : ctx.getString(R.string.smblf_accepting_notassigned);
				
				if (order.mOrderFrom.iServerDbId >= 0) {
        	sLog.strParam3 = strFromName;
        	sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
        }
				arlLog.add(sLog);
			}
						
			// Clearing the due date (new null) is not logged; only setting it or moving it is.
			if (order.cDueDate != null && (oldOrder.cDueDate == null || order.cDueDate.compareTo(oldOrder.cDueDate) != 0)) {
				StoreAppLog sLog = new StoreAppLog();
				sLog.cDate = cCurrentTime;
				sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
    		sLog.eActionId = EnumLogActionId.CHANGE_DUETIME;
    		sLog.strParam0 = order.orderId;
    		sLog.strParam1 = StoreAppUtils.getISOUTCString(oldOrder.cDueDate);
    		sLog.strParam2 = StoreAppUtils.getISOUTCString(order.cDueDate); 
    		if (order.mOrderFrom.iServerDbId >= 0) {
    			sLog.strParam3 = strFromName;
    			sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
    		}
    		arlLog.add(sLog);	
			}
					
			//Accepting lot time
			if (order.iBookingLotTime > 0 && order.iBookingLotTime != oldOrder.iBookingLotTime) {
      	StoreAppLog sLog = new StoreAppLog();
      	sLog.cDate = cCurrentTime;
      	sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER; 
      	sLog.eActionId = EnumLogActionId.CHANGE_BOOKINGLOTTIME;
      	sLog.strParam0 = order.orderId;
      	sLog.strParam1 = "" + oldOrder.iBookingLotTime;
      	sLog.strParam2 = "" + order.iBookingLotTime; 
      	if (order.mOrderFrom.iServerDbId >= 0) {
      		sLog.strParam3 = strFromName;
      		sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
      	}
      	arlLog.add(sLog);
			}
				
								
			if (order.orderState != oldOrder.orderState) {
				// Accepting an order with exactly two tables records those tables as a mutual
				// group. Each seat's map gets the other seat, stamped with the current corrected
				// time, so lookups work from either side. Any other table count records no group.
				if (order.orderState == OrderState.Accepted && order.ilhmTables.size() == 2) {
					//update group
					StoreAppCustomInfoProcessEngine cAppCPE = StoreAppCustomInfoProcessEngine.GetInstance(ctx);
					String seat_1 = order.ilhmTables.getKeyByIndex(0);
					String seat_2 = order.ilhmTables.getKeyByIndex(1);
					
					// A store held in memory is updated in place and then saved. Otherwise the
					// stored groups are loaded into a fresh map, extended and saved, leaving no
					// in-memory copy.
					StoreAppCustomInfo store = cAppCPE.ilhmOwnStore.get(order.strStoreId);
					if (store != null) {
						HashMap<String, Calendar> hmTbl = store.mSeatManagement.hmTableGroup.get(seat_1);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							store.mSeatManagement.hmTableGroup.put(seat_1, hmTbl);
						}
						hmTbl.put(seat_2, StoreAppUtils.getSIPServerCorrectedNow());
						
						hmTbl = store.mSeatManagement.hmTableGroup.get(seat_2);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							store.mSeatManagement.hmTableGroup.put(seat_2, hmTbl);
						}
						hmTbl.put(seat_1, StoreAppUtils.getSIPServerCorrectedNow());
						//save group
						StoreAppUtils.SaveTableGroup(ctx, store.getStoreId(), store.mSeatManagement.hmTableGroup);
					}
					else {
						HashMap<String, HashMap<String, Calendar>> hmTableGroup = new HashMap<String, HashMap<String, Calendar>>();
						StoreAppUtils.LoadTableGroup(ctx, order.strStoreId, hmTableGroup);
						
						HashMap<String, Calendar> hmTbl = hmTableGroup.get(seat_1);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							hmTableGroup.put(seat_1, hmTbl);
						}
						hmTbl.put(seat_2, StoreAppUtils.getSIPServerCorrectedNow());
						
						hmTbl = hmTableGroup.get(seat_2);
						if (hmTbl == null) {
							hmTbl = new HashMap<String, Calendar>();
							hmTableGroup.put(seat_2, hmTbl);
						}
						hmTbl.put(seat_1, StoreAppUtils.getSIPServerCorrectedNow());
								
						StoreAppUtils.SaveTableGroup(ctx, order.strStoreId, hmTableGroup);
					}
				}
						
				// Accepted and Done transitions write the group above, or nothing, but no
				// state-change entry. Every other new state is logged with the old and new display
				// strings.
				if (order.orderState != OrderState.Accepted && order.orderState != OrderState.Done) {
					StoreAppLog sLog = new StoreAppLog();
					sLog.cDate = cCurrentTime;
					sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
      		sLog.eActionId = EnumLogActionId.CHANGE_ORDERSTATE;
      		sLog.strParam0 = order.orderId;
      		sLog.strParam1 = getOrderStateDisplayString(ctx, oldOrder);
      		sLog.strParam2 = getOrderStateDisplayString(ctx, order);
      		if (order.mOrderFrom.iServerDbId >= 0) {
      			sLog.strParam3 = strFromName;
      			sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
      		}
      		
      		arlLog.add(sLog);
				}
			}
		}
		else {
			StoreAppLog sLog = new StoreAppLog();
			sLog.cDate = cCurrentTime;
			sLog.eCategory = (bIsLogByOperator)? EnumLogCategory.ASO : EnumLogCategory.ORDER;
    	sLog.eActionId = EnumLogActionId.NEWORDER;
    	sLog.strParam0 = order.orderId;
    	if (order.mOrderFrom.iServerDbId >= 0) {
    			sLog.strParam3 = strFromName;
    			sLog.iOperatorMainId = order.mOrderFrom.iServerDbId;
    	}
    	arlLog.add(sLog);
		}
				
		return arlLog;
	}
	
	
}
