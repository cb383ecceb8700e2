/*
 * Describes one booking time slot: its status values, due time, booking lot time, counts of
 * people, orders and preserved seats, the web order limit, an order id, and a per-table map of
 * counts.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class BkTimeVsPreservedSeats {
	// for phone booking time slots
	public enum EnumSlotType {
		HOUR,
		MINUTE
	}
	// for phone booking time slots
	public enum EnumSlotStatus {
		NORMAL,
		DISABLED,
		OVERBOOKING,
		OVERCAPACITY,
		CLOSETIME
	}

	// copies the slot values; the table map is not copied
	@Override
	public BkTimeVsPreservedSeats clone() {
		BkTimeVsPreservedSeats clone = new BkTimeVsPreservedSeats();
		clone.eStatus = eStatus;
		clone.eWeightedStatus = eWeightedStatus;
		clone.ePreserveStatus = ePreserveStatus;
		// Calendar is mutable, so the copy gets its own dueTime. A null dueTime stays null in the
		// copy.
		if (dueTime != null)
			clone.dueTime = (Calendar) dueTime.clone();

		clone.iBookingLotTime = iBookingLotTime;
		clone.iTotalPeople = iTotalPeople;
		clone.iPreservedSeats = iPreservedSeats;
		clone.iTotalOrder = iTotalOrder;
		clone.iMaxWebOrder = iMaxWebOrder;
		clone.strOrderId = strOrderId;
		
		return clone;
	}
	
	public EnumSlotStatus eStatus = EnumSlotStatus.NORMAL;
	/**
	 * eWeightedStatus is a plain int, unlike the enum status fields beside it.
	 */
	public int eWeightedStatus = 0;
	public EnumSlotStatus ePreserveStatus = EnumSlotStatus.NORMAL;
	public Calendar dueTime;
	public int iBookingLotTime = 0;
	public int iTotalPeople = 0;
	public int iPreservedSeats = 0;
	public int iTotalOrder = 0;
	public int iMaxWebOrder = 0;
	public String strOrderId = "";
	
	/**
	 * A clone gets a fresh empty map here, because the new instance builds its own map and clone
	 * never fills it.
	 */
	public IndexLinkedHashMap<String, IntHolder> ilhmTables = new IndexLinkedHashMap<>();
}
