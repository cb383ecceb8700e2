/*
 * Booking figures for one date plus a stock map keyed by string; the int fields start at -1 and
 * cDate at null.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreAppBookingStatus {
	public Calendar cDate = null;
	public int iTotal = -1;
	public int iOneTimeMax = -1;
	public int iThreshold = -1;
	public boolean hasPrivateRoom = false;
	public String strPrivateRoomDesc = "";
	public int iMealTime = -1;
	public IndexLinkedHashMap<String, TimeSaleStock> ilhmStock = new IndexLinkedHashMap<String, TimeSaleStock>();
	
	/**
	 * The copy gets its own new stock map filled through putAll, while cDate and the stock values
	 * are shared references.
	 */
	public StoreAppBookingStatus clone () {
		StoreAppBookingStatus tmp = new StoreAppBookingStatus();
		tmp.cDate = cDate;
		tmp.iTotal = iTotal;
		tmp.iOneTimeMax = iOneTimeMax;
		tmp.iThreshold = iThreshold;
		tmp.hasPrivateRoom = hasPrivateRoom;
		tmp.strPrivateRoomDesc = strPrivateRoomDesc;
		tmp.iMealTime = iMealTime;
		tmp.ilhmStock.putAll(ilhmStock);
		return tmp;
	}
	
	/**
	 * Runs only when the collector finalizes this object; clears the stock map and drops it, then
	 * chains to super.finalize.
	 */
	@Override
	protected void finalize() throws Throwable {
		ilhmStock.clear();
		ilhmStock = null;
		super.finalize();
	}
}
