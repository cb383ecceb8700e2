/*
 * Builds the seat-status grid. For each table at the table level, or in one group, it decides
 * which orders a cell should show, builds the cells through GenerateSeatCell and adds them to a
 * GridLayout. It returns the set of seat infos that got a cell. GenerateSeatsOrderMode walks the
 * tables in filtered and optionally sorted order. It can add a cell for the current accepted
 * order, a cell for up to two upcoming bookings, and a cell for empty or leftover seats.
 * GenerateSeatsWarningMode adds a cell only for occupied tables that have an overdue order. Both
 * modes read the same Params, take the reference date from StoreAppSeatManagement and size cells
 * from the screen width.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members, so callers use it without an instance.
 */
public class SeatCellGenerator {
	
	private final static String TAG = "SeatCellGenerator";
	
	/**
	 * Options read by both generators. Each field has a default, so a caller sets only what it
	 * needs.
	 */
	public static class Params {
		public View.OnClickListener seatOnClickListener      = null;
		public boolean bLongClickEnabled                     = false;
		public boolean bWarningMode                          = false;
		public boolean bMergeMode                            = false;
		public String strDisplayMode                         = "";
		/**
		 * A negative value means every table at the table level. Otherwise it is the index of a
		 * zone among the group-level items, and only that zone's ilhmItems are shown.
		 */
		public int groupId                                   = -1;
		public boolean bOccupiedReverseTableIdColor          = false;
		/**
		 * Its length is read directly, so it must not be null. When it is empty, order mode
		 * attaches the built-in SeatMultipleOnClickListener. When it is non-empty, that listener
		 * is left out, and booking cells also get no long-click listener.
		 */
		public String referenceOrderId                       = "";
		/**
		 * A null set counts as containing every seat, so empty-seat cells then never get the
		 * marker type 2 status.
		 */
		public HashSet<StoreAppSeatInfo> hsLastTableShown    = null;
		public boolean bShowEmptySeatOtherOrderStatus        = false;
		public Bitmap layer2IconBitmap                       = null;
		/**
		 * When above zero, an empty-table mark is shown only if the table's next order starts
		 * within this many minutes after the booking lot time. Any non-zero value also stops
		 * accepted orders and bookings from being listed in order mode.
		 */
		public int iNextOrderGapThreshold                    = 0;
		/**
		 * In order mode this turns on the state promotion of orders against the reference date. It
		 * is also passed to each cell, which then takes the store's processing order.
		 */
		public boolean bScheduleMode                         = false;
		public boolean bDisplayBookingWithScheduleMode       = false;
		public boolean bPrevOrderGapSort                     = false;
		public boolean bNextOrderGapSort                     = false;
		public boolean bShowSectionSort                      = false;
		public boolean bOnlyAcceptedOrder                    = false;
		/**
		 * Drops orders that use fewer than two tables. It also suppresses the empty-seat and
		 * leftover-seat cells.
		 */
		public boolean bOnlyMultitableOrder                  = false;
		public boolean bNotShowAcceptedSeats                 = false;
		public boolean bNotShowBookedSeats                   = false;
		/**
		 * Used both as the grid column count and as the divisor for cell width.
		 */
		public int iColumnCount                              = 2;
	}
	
	/**
	 * Opens the booking list screen for the orders shown on one cell. The ids are copied into its
	 * own list at construction, so later changes to the caller's list do not reach it.
	 */
	private static class SeatOnLongClickListener implements View.OnLongClickListener {

		private Activity context;
		private ArrayList<String> alOrderId = new ArrayList<String> ();
		
		public SeatOnLongClickListener(Activity context, ArrayList<String> arOrderId) {
			this.context = context;
			this.alOrderId.addAll(arOrderId);
		}
	
		@Override
		public boolean onLongClick(View v) {
			
			Intent intent = new Intent(context, StoreAppFragmentActivity.class);
	        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
	        intent.putExtra("showlistheader", false);
	        // The order ids travel as one delimited string under "arorders", and the list header
	        // is hidden.
	        intent.putExtra("arorders", StoreAppUtils.ArrayListToDelimiterString(alOrderId));
	        context.startActivity(intent);
			
			// Returning true consumes the long press, so no click is delivered after it.
			return true;
		}
		
	}
	
	/**
	 * Toggles the marking of every table of one order at once. If the clicked cell's own table is
	 * chosen, all of the order's tables are unmarked; otherwise all of them are marked.
	 */
	private static class SeatMultipleOnClickListener implements View.OnClickListener {

		private Activity context;
		private StoreAppOrder order;
		private StoreAppSeatManagement storeAppSeatManagement;
		
		public SeatMultipleOnClickListener(Activity context, StoreAppOrder order, StoreAppSeatManagement storeAppSeatManagement) {
			this.context = context;
			this.order = order;
			this.storeAppSeatManagement = storeAppSeatManagement;
		}
	
		@Override
		public void onClick(View v) {
			// The tag must be the SeatCellHolder that GenerateSeatCell sets on each cell view.
			SeatCellHolder cellHolder = (SeatCellHolder) v.getTag();
			if(storeAppSeatManagement.isTableChoosed(cellHolder.seatInfo.getGlobalId()) ) {
				for(Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {
					storeAppSeatManagement.unMarkTable(entry.getKey());
				}	
			} else {
				for(Map.Entry<String, IntHolder> entry : order.ilhmTables.entrySet()) {
					storeAppSeatManagement.markTable(entry.getKey());
				}					
			}
			// Only the clicked cell is redrawn here. Other cells that show tables of the same
			// order are not refreshed by this listener.
			cellHolder.RefreshSeatCell(storeAppSeatManagement);
		}
		
	}	
	
	/**
	 * Rebuilds the grid for order mode and returns every seat info that was given a cell,
	 * including clones that carry only their chosen orders. gridLayout may be null: the same
	 * decisions are then made and the set is returned, but no views are built.
	 */
	public static HashSet<StoreAppSeatInfo> GenerateSeatsOrderMode(Activity activity, GridLayout gridLayout, StoreAppSeatManagement storeAppSeatManagement, final Params params) {
		if(gridLayout != null) {
			gridLayout.removeAllViews();
			gridLayout.setColumnCount(params.iColumnCount);
		}
		// Ids of master tables that got a multi-table merge marker. In merge mode they block
		// further order listing for that table.
		HashSet<String> hmMultipleMergeTableOrder = new HashSet<String>();
		// Ids of tables that already got an order cell. Outside merge mode they block a second
		// cell of bookings for the same table.
		HashSet<String> hmMergeTableOrder = new HashSet<String>();
		HashSet<StoreAppSeatInfo> hsItemShowed = new HashSet<StoreAppSeatInfo>();
		if(params == null)
			return hsItemShowed;
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
		int iCellMargin = AmstUtils.dipToPixels(activity, 8);
		int iScreenWidth = metrics.widthPixels;
		// The division is integer division, done before Double.valueOf. For example, with a 1080px
		// width, an 8dip margin of 24px and 2 columns, (1080 - 24*3) / 2 gives a cell width of
		// 504px.
		int iCellWidth = Double.valueOf((iScreenWidth - iCellMargin * (params.iColumnCount+1))/params.iColumnCount).intValue();
		final Calendar refDate = storeAppSeatManagement.getReferenceDate();
		
		if(BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "GenerateSeatsOrderMode refDate=" + StoreAppUtils.getDateTimeStringDash(refDate));
		}
		
		IndexLinkedHashMap<String, StoreAppSeatInfo> filteredItems = null;
		// If the group index finds no zone, filteredItems stays empty and no cell is produced.
		if(params.groupId < 0) {
			filteredItems = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.TABLE);
		} else {
			IndexLinkedHashMap<String, StoreAppSeatInfo> zones = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP);
			filteredItems = new IndexLinkedHashMap<String, StoreAppSeatInfo>();
			if(zones != null) {
				StoreAppSeatInfo zone = zones.getValueByIndex(params.groupId);
				if(zone != null) {
					filteredItems.putAll(zone.ilhmItems);
				}
			}
		}
		
		// Sorts tables in ascending order of minutes since their previous order's done time, so
		// tables freed most recently come first. A table with no previous order or no done time
		// counts as 99999 and sorts last. For example, tables freed 30 and 90 minutes ago sort 30
		// first.
		if(params.bPrevOrderGapSort) {
			final Calendar date = refDate;
			filteredItems.sortbyValue(new Comparator<StoreAppSeatInfo> () {
	
				@Override
				public int compare(StoreAppSeatInfo seatInfo1, StoreAppSeatInfo seatInfo2) {
					int delta1 = 99999;
					StoreAppOrder order = seatInfo1.getPrevOrder(date);
					if(order != null) {
						Calendar fromDate = order.getDoneDateTime();
						if(fromDate != null) {
							delta1 = (int) TimeUnit.MILLISECONDS.toMinutes(date.getTimeInMillis() - fromDate.getTimeInMillis());
						}
					}
					int delta2 = 99999;
					order = seatInfo2.getPrevOrder(date);
					if(order != null) {
						Calendar fromDate = order.getDoneDateTime();
						if(fromDate != null) {
							delta2 = (int) TimeUnit.MILLISECONDS.toMinutes(date.getTimeInMillis() - fromDate.getTimeInMillis());
						}
					}
					
					if(BuildConfigWrapper.inDebug()) {
						Log.d(TAG, "bPrevOrderGapSort " + seatInfo1.getGlobalId() + " delta="
																 + delta1 + ", " + seatInfo2.getGlobalId() + " delta =" + delta2);
					}
					return delta1 - delta2;
				}
			});
		}
		
		// Sorts tables in ascending order of the minutes left before their next order is due, less
		// the larger of the current and store default booking lot times. For example, an order due
		// in 50 minutes with a lot time of 30 gives 20. A table with no next order counts as
		// 99999. When both sort flags are set, this sort runs after the previous-gap sort.
		if(params.bNextOrderGapSort) {
			final Calendar date = refDate;
			filteredItems.sortbyValue(new Comparator<StoreAppSeatInfo> () {
	
				@Override
				public int compare(StoreAppSeatInfo seatInfo1, StoreAppSeatInfo seatInfo2) {
					final int bookingLotTime = Math.max(storeAppSeatManagement.getBookingLotTime(), storeAppSeatManagement.getStoreDefaultBookingLotTime());
					int delta1 = 99999;
					StoreAppOrder order = seatInfo1.getNextOrder(date, false);
					if(order != null) {
						delta1 = (int) TimeUnit.MILLISECONDS.toMinutes(order.cDueDate.getTimeInMillis() - date.getTimeInMillis()) - bookingLotTime;
					}
					int delta2 = 99999;
					order = seatInfo2.getNextOrder(date, false);
					if(order != null) {
						delta2 = (int) TimeUnit.MILLISECONDS.toMinutes(order.cDueDate.getTimeInMillis() - date.getTimeInMillis()) - bookingLotTime;
					}
					
					if(BuildConfigWrapper.inDebug()) {
						Log.d(TAG, "bNextOrderGapSort " + seatInfo1.getGlobalId() + " delta="
																 + delta1 + ", " + seatInfo2.getGlobalId() + " delta =" + delta2);
					}
					
					return delta1 - delta2;
				}
			});
		}
		
		for(Map.Entry<String, StoreAppSeatInfo> entry : filteredItems.entrySet()) {
			StoreAppSeatInfo nowProcessedSeatInfo = entry.getValue();
			// The clone's order list is emptied so that it gathers only the orders chosen for this
			// cell.
			StoreAppSeatInfo showedOrder = nowProcessedSeatInfo.clone();
			showedOrder.alOrders.clear();
			boolean showTable = nowProcessedSeatInfo.isOccupied(refDate, storeAppSeatManagement.getBookingLotTime());
			// By default, the empty-table mark follows "not occupied at the reference date".
			boolean showEmptyTableMark = !showTable;
			// With a threshold, the mark depends only on the next order's gap. For example, with a
			// threshold of 30 and a lot time of 20, an order due in 45 minutes gives 25, so the
			// mark is shown. An order due in 60 minutes gives 40, so it is not.
			if(params.iNextOrderGapThreshold > 0) {
				StoreAppOrder order = nowProcessedSeatInfo.getNextOrder(refDate, false);
				if(order == null) {
					showEmptyTableMark = false;
				} else {
					int delta = (int) TimeUnit.MILLISECONDS.toMinutes(order.cDueDate.getTimeInMillis() - refDate.getTimeInMillis());
					delta = delta - storeAppSeatManagement.getBookingLotTime();
					if(delta > 0 && delta < params.iNextOrderGapThreshold) {
						showEmptyTableMark = true;
					} else {
						showEmptyTableMark = false;
					}
				}
			}
			ArrayList<StoreAppOrder> arOrder = nowProcessedSeatInfo.getOccupiedOrders(refDate, storeAppSeatManagement.getBookingLotTime());
			if(params.bOnlyMultitableOrder) {
				ArrayList<StoreAppOrder> arTemp = new ArrayList<StoreAppOrder> ();
				for(int x = 0; x < arOrder.size(); x++) {
					StoreAppOrder order = arOrder.get(x);
					if(order.ilhmTables.size() < 2) {
						arTemp.add(order);
					}
				}
				arOrder.removeAll(arTemp);
			}
			
			// True only when the table is occupied and at least one order survives the multi-table
			// filter.
			boolean isOccupied = !(arOrder.size() == 0 || !showTable);
			if(isOccupied) {
				// Captured before any cells are built. It decides the leftover-seat cell at the
				// end of this branch.
				int diffRemainSeat = nowProcessedSeatInfo.getRemainSeats(refDate, storeAppSeatManagement.getBookingLotTime());
				
				ArrayList<StoreAppOrder> arDeleteOrder = new ArrayList<StoreAppOrder> ();
				ArrayList<String> hsNowListedOrderId = new ArrayList<String> ();
				// Runs only in schedule mode. Requested or Reserved orders whose accepted time has
				// passed become Accepted. An order whose accepted time plus its own lot time has
				// passed becomes Done and is removed. For example, an order accepted at 10:00 with
				// a lot time of 90, checked at 11:00, becomes Accepted and stays, because it ends
				// at 11:30.
				for(int x = 0; params.bScheduleMode && x < arOrder.size(); x++) {
					StoreAppOrder order = arOrder.get(x);
					Calendar date = order.getAcceptedDateTime();
					// delta is measured before the lot time is added to date, so it compares the
					// start time alone.
					long delta = date.getTimeInMillis() - storeAppSeatManagement.getReferenceDate().getTimeInMillis();
					if((order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved) && delta <= 0) {
						order.orderState = OrderState.Accepted;
					}
					date.add(Calendar.MINUTE, order.iBookingLotTime);
					if(date.getTimeInMillis() - storeAppSeatManagement.getReferenceDate().getTimeInMillis() <= 0) {
						order.orderState = OrderState.Done;
						arDeleteOrder.add(order);
					}
					// When bookings are displayed with schedule mode, a started order is also
					// removed if its table was not among the previously chosen tables.
					if(params.bDisplayBookingWithScheduleMode) {
						boolean isTableChoosed = storeAppSeatManagement.hsPrevChoosedTables.contains(nowProcessedSeatInfo.getGlobalId());
						if(delta <= 0 && !isTableChoosed) {
							arDeleteOrder.add(order);
						}
					}
				}
				arOrder.removeAll(arDeleteOrder);
				
				for(int x = 0; x < arOrder.size(); x++) {
					StoreAppOrder nowOrder = arOrder.get(x);
					// The first table in an order's ilhmTables is treated as its master table.
					Entry<String, IntHolder> tableEntry = nowOrder.ilhmTables.getEntryByIndex(0);
					boolean isMasterTable = nowProcessedSeatInfo.getGlobalId().equalsIgnoreCase(tableEntry.getKey());
					
					if((params.bNotShowAcceptedSeats && !params.bDisplayBookingWithScheduleMode) || params.iNextOrderGapThreshold != 0) {
						
					} else {
						// In merge mode, an accepted order is listed only on its master table, and
						// only if that table has not already been given a multi-table merge
						// marker.
						if(params.bMergeMode) {
							//既有客人，又要安排單位合併
							if(isMasterTable && nowOrder.orderState == OrderState.Accepted && !hmMultipleMergeTableOrder.contains(nowProcessedSeatInfo.getGlobalId())) {
								showedOrder.alOrders.add(nowOrder);
								hsNowListedOrderId.add(nowOrder.orderId);
							}
						} else {
							//單一桌子既有客人又排下個客人
							if(nowOrder.orderState == OrderState.Accepted && !hmMergeTableOrder.contains(nowProcessedSeatInfo.getGlobalId())) {
								showedOrder.alOrders.add(nowOrder);
								hsNowListedOrderId.add(nowOrder.orderId);
							}
						}
					}
				}
				if(params.bOnlyAcceptedOrder) {
				} else {
					// When exactly one accepted order was listed, the first Requested or Reserved
					// order not yet listed is appended. The cell then shows the current guest
					// together with the next booking.
					if(showedOrder.alOrders.size() == 1) {
						// 既有客人，又排下個客人
						for(int x = 0; x < arOrder.size(); x++) {
							StoreAppOrder order = arOrder.get(x);
							
							if(order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved) {
								if(!hsNowListedOrderId.contains(order.orderId)) {
									showedOrder.alOrders.add(order);
									hsNowListedOrderId.add(order.orderId);
									break;
								}
							}
						}
					}
				}
				
				if(showedOrder.alOrders.size() > 0) {
					StoreAppOrder scheduleOrder = showedOrder.alOrders.get(0);
					
					OnClickListener clickListener = null;
					ArrayList<String> arOrderId = new ArrayList<String>();
					for(StoreAppOrder order : showedOrder.alOrders) {
						arOrderId.add(order.orderId);
					}
					hsItemShowed.add(showedOrder);
					// A caller-supplied seatOnClickListener replaces the built-in toggle listener.
					if(params.referenceOrderId.length() == 0)
						clickListener = new SeatMultipleOnClickListener(activity, scheduleOrder, storeAppSeatManagement);
					if(params.seatOnClickListener != null)
						clickListener = params.seatOnClickListener;
					OnLongClickListener longClickListener = null;
					if(params.bLongClickEnabled)
						longClickListener = new SeatOnLongClickListener(activity, arOrderId);
					
					Entry<String, IntHolder> tableEntry = scheduleOrder.ilhmTables.getEntryByIndex(0);
					boolean isMasterTable = nowProcessedSeatInfo.getGlobalId().equalsIgnoreCase(tableEntry.getKey());
					// seat merge
					int iMarkerType = 0;
					if(params.bMergeMode && isMasterTable) {
						if(scheduleOrder.ilhmTables.size() > 1) {
							iMarkerType = 1;
							hmMultipleMergeTableOrder.add(nowProcessedSeatInfo.getGlobalId());
						} else if(tableEntry.getValue().arInteger[0] < nowProcessedSeatInfo.iSeats && tableEntry.getValue().arInteger[2] == 1){
							// single merge
							iMarkerType = 2;
						}
					}
					
					View listedCell = null;
					if(gridLayout != null) {
						listedCell = GenerateSeatCell(activity, listedCell, iCellWidth, iCellMargin, storeAppSeatManagement, showedOrder
									, clickListener, longClickListener, EnumYesNo.NO, params.bScheduleMode, !params.bMergeMode, iMarkerType, 
									params.layer2IconBitmap, 0, params.bOccupiedReverseTableIdColor);
						gridLayout.addView(listedCell);
					}
					// Records that this table has an order cell, so the booking pass below will
					// not list it again outside merge mode.
					hmMergeTableOrder.add(nowProcessedSeatInfo.getGlobalId());
				}
				// contains finds the clone that was added when the order cell above was built. The
				// booking cell below is therefore built only when no order cell was made for this
				// table.
				boolean hasOrderShowed = hsItemShowed.contains(showedOrder);
				// A baseline, so that the booking pass below can add at most two order ids beyond
				// those already listed.
				int nowListSize = hsNowListedOrderId.size();
				
				if(BuildConfigWrapper.inDebug()) {
					Log.d(TAG, "nowProcessedSeatInfo=" + nowProcessedSeatInfo.getGlobalId() + ", bNotShowBookedSeats=" + params.bNotShowBookedSeats
							 + ", iNextOrderGapThreshold=" + params.iNextOrderGapThreshold);
				}
				
				if(!params.bNotShowBookedSeats && params.iNextOrderGapThreshold == 0 && !params.bOnlyAcceptedOrder && !hasOrderShowed) {
					// Starts with no clone; one is created only when the first qualifying booking
					// is found.
					showedOrder = null;
					
					for(StoreAppOrder order : arOrder) {
						if(BuildConfigWrapper.inDebug()) {
							Log.d(TAG, "booking order1=" + order );
						}
						
						// When accepted seats are hidden outside booking-with-schedule display,
						// scanning stops at the first accepted order. Bookings after it in arOrder
						// are not shown.
						if(params.bNotShowAcceptedSeats && order.orderState == OrderState.Accepted && !params.bDisplayBookingWithScheduleMode) {
							break;
						}
						
						boolean isMasterTable = nowProcessedSeatInfo.getGlobalId().equalsIgnoreCase(order.ilhmTables.getKeyByIndex(0));
						if(hsNowListedOrderId.size() - nowListSize < 2) {
							if(BuildConfigWrapper.inDebug()) {
								Log.d(TAG, "booking order2=" + order );
							}
							if(order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved) {
								if(!hsNowListedOrderId.contains(order.orderId)) {
									if(BuildConfigWrapper.inDebug()) {
										Log.d(TAG, "booking order3=" + order );
									}
									
									if(params.bMergeMode) {
										if(isMasterTable && !hmMultipleMergeTableOrder.contains(nowProcessedSeatInfo.getGlobalId())) {
											if(BuildConfigWrapper.inDebug()) {
												Log.d(TAG, "booking order4=" + order );
											}
											if(showedOrder == null) {
												showedOrder = nowProcessedSeatInfo.clone();
												showedOrder.alOrders.clear();
											}
											// Caps the booking cell at two orders.
											if(showedOrder.alOrders.size() < 2) {
												showedOrder.alOrders.add(order);
												hsNowListedOrderId.add(order.orderId);
											}
										}
									} else {
										if(!hmMergeTableOrder.contains(nowProcessedSeatInfo.getGlobalId())) {
											if(BuildConfigWrapper.inDebug()) {
												Log.d(TAG, "booking order4=" + order );
											}
											if(showedOrder == null) {
												showedOrder = nowProcessedSeatInfo.clone();
												showedOrder.alOrders.clear();
											}
											if(showedOrder.alOrders.size() < 2) {
												showedOrder.alOrders.add(order);
												hsNowListedOrderId.add(order.orderId);
											}
										}
									}
								}
							} 
						}
					}
					
					if(showedOrder != null && showedOrder.alOrders.size() > 0) {
						ArrayList<String> arOrderId = new ArrayList<String>();
						hmMergeTableOrder.add(showedOrder.getGlobalId());
						hsItemShowed.add(showedOrder);
						int iMarkerTypeMorder = 0;
						// The marker is set per order, so the last order that qualifies decides
						// between marker 1 and marker 2.
						for(StoreAppOrder order : showedOrder.alOrders) {
							arOrderId.add(order.orderId);
							
							Entry<String, IntHolder> tableEntry = order.ilhmTables.getEntryByIndex(0);
							boolean isMasterTable = showedOrder.getGlobalId().equalsIgnoreCase(tableEntry.getKey());
							// seat merge
							if(params.bMergeMode && isMasterTable) {
								if(order.ilhmTables.size() > 1) {
									iMarkerTypeMorder = 1;
									hmMultipleMergeTableOrder.add(showedOrder.getGlobalId());
								} else if(order.ilhmTables.size() == 1 && tableEntry.getValue().arInteger[2] == 1){
									// single merge
									iMarkerTypeMorder = 2;
								}
							}
						}
						SeatMultipleOnClickListener clickListener = null;
						OnLongClickListener longClickListener = null;
						
						if(params.referenceOrderId.length() == 0) {
							if(showedOrder.alOrders.size() > 0)
								clickListener = new SeatMultipleOnClickListener(activity, showedOrder.alOrders.get(0), storeAppSeatManagement);
							
							if(params.bLongClickEnabled)
								longClickListener = new SeatOnLongClickListener(activity, arOrderId);
						}
						// Clearing the built-in listener here makes the ternary below pass the
						// caller's listener instead.
						if(params.seatOnClickListener != null)
							clickListener = null;
						
						if(gridLayout != null) {
							gridLayout.addView(GenerateSeatCell(activity, null, iCellWidth, iCellMargin, storeAppSeatManagement, showedOrder
												 , clickListener == null ? params.seatOnClickListener : clickListener, longClickListener, EnumYesNo.NO
												 , params.bScheduleMode, !params.bMergeMode, iMarkerTypeMorder, params.layer2IconBitmap, 0, params.bOccupiedReverseTableIdColor));
						}
						
					}
				}
				
				// the remaining seats cell is only shown when seats are left; a split table is marked with 2
				boolean showRemainSeats = false;
				int iRemainMarkerType = 2;
				// A leftover-seat cell needs seats left, and neither only-multitable nor
				// only-accepted mode may be set.
				if(!params.bOnlyMultitableOrder && !params.bOnlyAcceptedOrder && diffRemainSeat > 0) {
					showRemainSeats = true;
					// For a partly used table, a clone stands in with iSeats set to the seats left
					// and isSplit set to YES. For example, a 6-seat table with 4 seats left is
					// drawn as a 4-seat split cell.
					if(diffRemainSeat < nowProcessedSeatInfo.iSeats) {
						nowProcessedSeatInfo = nowProcessedSeatInfo.clone();
						nowProcessedSeatInfo.iSeats = diffRemainSeat;
						nowProcessedSeatInfo.isSplit = EnumYesNo.YES;
						iRemainMarkerType = 2;
					} else {
						if(BuildConfigWrapper.inDebug()) {
							Log.d(TAG, "alListedBookingOrder.contains(referenceOrderId)=" + hsNowListedOrderId.contains(params.referenceOrderId));
						}
						if(!hsNowListedOrderId.contains(params.referenceOrderId)) {
						}
						iRemainMarkerType = 0;
					}
				}
				// Because isOccupied requires showTable, showEmptyTableMark is true here only when
				// a positive gap threshold set it.
				if(showRemainSeats && showEmptyTableMark && !params.bOnlyMultitableOrder && !params.bOnlyAcceptedOrder) {
					boolean isContainCurrentSeat = false;
					// markerType 2 flags a seat that was not in the last shown set, and only when
					// bShowEmptySeatOtherOrderStatus is set.
					if(params.hsLastTableShown == null || params.hsLastTableShown.contains(nowProcessedSeatInfo))
						isContainCurrentSeat = true;
					else
						isContainCurrentSeat = false;
					int markerType = 0;
					if(!isContainCurrentSeat && params.bShowEmptySeatOtherOrderStatus)
						markerType = 2;
					if(gridLayout != null) {
						gridLayout.addView(GenerateSeatCell(activity, null, iCellWidth, iCellMargin, storeAppSeatManagement, nowProcessedSeatInfo
								 , params.seatOnClickListener, null, EnumYesNo.NO, params.bScheduleMode, !params.bMergeMode, iRemainMarkerType, params.layer2IconBitmap, markerType, false));
					}
					hsItemShowed.add(nowProcessedSeatInfo);
				}
			} else if(showEmptyTableMark && !params.bOnlyMultitableOrder && !params.bOnlyAcceptedOrder) {
				boolean isContainCurrentSeat = false;
				if(params.hsLastTableShown == null || params.hsLastTableShown.contains(nowProcessedSeatInfo))
					isContainCurrentSeat = true;
				else
					isContainCurrentSeat = false;
				int markerType = 0;
				if(!isContainCurrentSeat && params.bShowEmptySeatOtherOrderStatus)
					markerType = 2;
				if(gridLayout != null) {
					gridLayout.addView(GenerateSeatCell(activity, null, iCellWidth, iCellMargin, storeAppSeatManagement, nowProcessedSeatInfo
							 , params.seatOnClickListener, null, EnumYesNo.NO, params.bScheduleMode, !params.bMergeMode, 0, params.layer2IconBitmap, markerType, false));
				}
				hsItemShowed.add(nowProcessedSeatInfo);
			}
		}
		
		if(gridLayout != null) {
			// Asks for a new layout pass after all the views were added.
			gridLayout.requestLayout();
		}
		return hsItemShowed;
	}
	
	/**
	 * Rebuilds the grid with only the occupied tables that have an overdue order, and returns
	 * those seat infos. Unoccupied tables are skipped without a cell. In this method, a
	 * non-negative groupId must index an existing zone.
	 */
	public static HashSet<StoreAppSeatInfo> GenerateSeatsWarningMode(Activity activity, GridLayout gridLayout, StoreAppSeatManagement storeAppSeatManagement, final Params params) {
		if(gridLayout != null) {
			gridLayout.removeAllViews();
			gridLayout.setColumnCount(params.iColumnCount);
		}
		HashSet<StoreAppSeatInfo> hsItemShowed = new HashSet<StoreAppSeatInfo>();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
		int iCellMargin = AmstUtils.dipToPixels(activity, 8);
		int iScreenWidth = metrics.widthPixels;
		int iCellWidth = Double.valueOf((iScreenWidth - iCellMargin * (params.iColumnCount+1))/params.iColumnCount).intValue();
		Calendar refDate = storeAppSeatManagement.getReferenceDate();
		
		if(BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "GenerateSeatsWarningMode refDate=" + StoreAppUtils.getDateTimeStringDash(refDate));
		}
		
		HashSet<String> hsChoosedTableId = new HashSet<String> ();
		ArrayList<StoreAppSeatInfo>  arChoosedSeatInfo = storeAppSeatManagement.getChoosedTables();
		for(StoreAppSeatInfo seatInfo : arChoosedSeatInfo) {
			hsChoosedTableId.add(seatInfo.getGlobalId());
		}
		
		IndexLinkedHashMap<String, StoreAppSeatInfo> filteredItems = null;
		Iterator<Entry<String, StoreAppSeatInfo>> iterator = null;
		if(params.groupId < 0) {
			filteredItems = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.TABLE);
			iterator = filteredItems.entrySet().iterator();
		} else {
			IndexLinkedHashMap<String, StoreAppSeatInfo> zones = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP);
			filteredItems = zones.getValueByIndex(params.groupId).ilhmItems;
			iterator = filteredItems.entrySet().iterator();
		}
		
		while(iterator.hasNext()) {
			Entry<String, StoreAppSeatInfo> entry = iterator.next();
			StoreAppSeatInfo nowProcessedSeatInfo = entry.getValue();
			boolean isOccupied = nowProcessedSeatInfo.isOccupied(refDate, storeAppSeatManagement.getBookingLotTime());
			if(BuildConfigWrapper.inDebug()) {
				Log.d(TAG, "GenerateSeatsWarningMode seat=" + nowProcessedSeatInfo.getGlobalId() + " isOccupied=" + isOccupied);
			}
			if(!isOccupied) {
				continue;
			}
			boolean showWarningSeat = false;
			
			ArrayList<StoreAppOrder> arOrder = nowProcessedSeatInfo.getOccupiedOrders(refDate, storeAppSeatManagement.getBookingLotTime());
			for(StoreAppOrder warningOrder : arOrder) {
				int delta = 0;
				if(warningOrder != null) {
					// The minutes elapsed since the order's accepted time; this is negative when
					// that time is still ahead.
					delta = (int) TimeUnit.MILLISECONDS.toMinutes(refDate.getTimeInMillis() - warningOrder.getAcceptedDateTime().getTimeInMillis());
					// A Requested or Reserved order whose accepted time has been reached or passed
					// raises the warning.
					if(warningOrder.orderState == OrderState.Requested || warningOrder.orderState == OrderState.Reserved) {
						if(delta >= 0) {
							showWarningSeat = true;
						}
					}
					// An Accepted order raises the warning once the elapsed minutes exceed its own
					// lot time. For example, an order accepted 60 minutes ago with a lot time of
					// 45 raises it.
					if(warningOrder.orderState == OrderState.Accepted && delta > warningOrder.iBookingLotTime){
						showWarningSeat = true;
					}
				}
				
				if(BuildConfigWrapper.inDebug()) {
					Log.d(TAG, "GenerateSeatsWarningMode seat=" + nowProcessedSeatInfo.getGlobalId() + ", delta=" + delta + ", showWarningSeat=" + showWarningSeat);
				}
				
				// One overdue order is enough to show the table, so the scan stops there.
				if(showWarningSeat)
					break;
			}
			if(showWarningSeat) {
				if(gridLayout != null) {
					// Warning cells always pass the warning flag, marker 0 and no layer-2 icon.
					gridLayout.addView(GenerateSeatCell(activity, null, iCellWidth, iCellMargin, storeAppSeatManagement, nowProcessedSeatInfo
							 , params.seatOnClickListener, null, EnumYesNo.NO, params.bScheduleMode, true, 0, null, 0, false));
				}
				hsItemShowed.add(nowProcessedSeatInfo);
			}
		}
		return hsItemShowed;
	}

	/**
	 * Returns a seat cell view. It reuses cellBg and its tagged holder when given one; otherwise
	 * it inflates a new cell and wires up every view in the holder. It then resets the displayed
	 * text, stores the display options in the holder and lets RefreshSeatCell draw the cell from
	 * callerTableInfo.
	 */
	private static View GenerateSeatCell(Activity activity, View cellBg, int width, int margin, StoreAppSeatManagement storeAppSeatManagement
											, final StoreAppSeatInfo callerTableInfo, OnClickListener clickListener, OnLongClickListener longClickListener, EnumYesNo exclamationMark
											, boolean scheduleMode, boolean showWarningMark, int iMarkerType, Bitmap iconBitmap, int forceShowEmpty,  boolean bOccupiedReverseTableIdColor ) { 
		
		
		SeatCellHolder cellHolder = null;
		// This is never assigned in this method, so outside schedule mode the cell's processing
		// order is always null.
		StoreAppOrder nowOrder = null;
		
		if(cellBg == null) {
        	cellHolder = new SeatCellHolder(activity);
        	cellBg = View.inflate(activity, R.layout.storeapp_cell_seatstatus, null);
        	cellHolder.fl_root = (FrameLayout) cellBg.findViewById(R.id.fl_root);
        	cellHolder.fl_seatbg = (FrameLayout) cellBg.findViewById(R.id.fl_seatbg);
        	cellHolder.tv_seatid = (TextView) cellBg.findViewById(R.id.tv_seatid);
        	cellHolder.tv_marker = (TextView) cellBg.findViewById(R.id.tv_marker);
        	cellHolder.tv_toprightmarker = (TextView) cellBg.findViewById(R.id.tv_toprightmarker);
        	cellHolder.fl_emptyseats = (FrameLayout) cellBg.findViewById(R.id.fl_emptyseats);
        	cellHolder.tv_emptyseats = (TextView) cellBg.findViewById(R.id.tv_emptyseats);
        	cellHolder.tv_emptyseatsbottomleft = (TextView) cellBg.findViewById(R.id.tv_emptyseatsbottomleft);
        	cellHolder.tv_emptyseatsbottomright = (TextView) cellBg.findViewById(R.id.tv_emptyseatsbottomright);
        	cellHolder.ll_occupied = (LinearLayout) cellBg.findViewById(R.id.ll_occupied);
        	cellHolder.tv_cell_issuer0 = (TextView) cellBg.findViewById(R.id.tv_cell_issuer0);
			cellHolder.tv_cell_issuergender0 = (TextView) cellBg.findViewById(R.id.tv_cell_issuergender0);
        	cellHolder.tv_cell_issuer1 = (TextView) cellBg.findViewById(R.id.tv_cell_issuer1);
        	cellHolder.ll_iconbar = (LinearLayout) cellBg.findViewById(R.id.ll_iconbar);
			cellHolder.tv_totalpeople0 = (TextView) cellBg.findViewById(R.id.tv_totalpeople0);
        	cellHolder.tv_mergeseat0 = (TextView) cellBg.findViewById(R.id.tv_mergeseat0);
			cellHolder.tv_totalpeople1 = (TextView) cellBg.findViewById(R.id.tv_totalpeople1);
			cellHolder.tv_mergeseat1 = (TextView) cellBg.findViewById(R.id.tv_mergeseat1);
			cellHolder.sp_progressbar = (Space) cellBg.findViewById(R.id.sp_progressbar);
			cellHolder.iv_progressbar0 = (ImageView) cellBg.findViewById(R.id.iv_progressbar0);
			cellHolder.iv_progressbar1 = (ImageView) cellBg.findViewById(R.id.iv_progressbar1);
			cellHolder.tv_duration0 = (TextView) cellBg.findViewById(R.id.tv_duration0);
			cellHolder.tv_duration1 = (TextView) cellBg.findViewById(R.id.tv_duration1);
			cellHolder.ll_subreceiver = (LinearLayout) cellBg.findViewById(R.id.ll_subreceiver);
        	cellHolder.tv_cell_subcontact = (TextView) cellBg.findViewById(R.id.tv_cell_subcontact);
        	cellHolder.tv_cell_submobile = (TextView) cellBg.findViewById(R.id.tv_cell_submobile);
        	cellHolder.fl_layer2 = (FrameLayout) cellBg.findViewById(R.id.fl_layer2);
        	cellHolder.iv_overlapleft1 = (ImageView) cellBg.findViewById(R.id.iv_overlapleft1);
  			cellHolder.iv_overlapright1 = (ImageView) cellBg.findViewById(R.id.iv_overlapright1);
  			cellHolder.iv_overlapleft2 = (ImageView) cellBg.findViewById(R.id.iv_overlapleft2);
  			cellHolder.iv_overlapright2 = (ImageView) cellBg.findViewById(R.id.iv_overlapright2);
  			// The first overlap pair is the active pair by default, and all four overlap images
  			// start invisible.
  			cellHolder.iv_overlapleft = cellHolder.iv_overlapleft1;
  			cellHolder.iv_overlapright = cellHolder.iv_overlapright1;
  			cellHolder.bScheduleMode = scheduleMode;
  			cellHolder.bWarningMode = showWarningMark;
        	cellBg.setTag(cellHolder);

  			cellHolder.iv_overlapleft1.setVisibility(View.INVISIBLE);
  			cellHolder.iv_overlapright1.setVisibility(View.INVISIBLE);
  			cellHolder.iv_overlapleft2.setVisibility(View.INVISIBLE);
  			cellHolder.iv_overlapright2.setVisibility(View.INVISIBLE);
        	
        	GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        	lp.width = width;
        	lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
        	// Each cell has a fixed width, a left margin and a bottom margin of twice the margin,
        	// so the rows keep apart.
        	lp.setMargins(margin, 0, 0, margin*2);
        	cellBg.setLayoutParams(lp);
        	// The layer-2 icon is stored only when one is supplied.
        	if(iconBitmap != null) {
        		cellHolder.layer2IconBitmap = iconBitmap;
        	}
        	int space2dip = AmstUtils.dipToPixels(activity, 2);
			int size16dip = AmstUtils.dipToPixels(activity, 16);
			// Adds one 16dip ImageView per icon type to the icon bar. This happens only when the
			// cell is created, so a reused cell keeps the icons it already has.
			for(int i = 0; i < SeatCellHolder.EnumIconType.values().length; i++) {
				ImageView iv = new ImageView(activity);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(size16dip, size16dip);
				lp2.setMargins(0, 0, space2dip, 0);
				lp2.gravity = Gravity.CENTER;
				iv.setLayoutParams(lp2);
				cellHolder.ll_iconbar.addView(iv);
			}
        } else {
        	cellHolder = (SeatCellHolder) cellBg.getTag();
        }
        // The seat is bound before any listener can fire; the toggle listener reads it through the
        // view's tag.
        cellHolder.seatInfo = callerTableInfo;
        if(scheduleMode) {
        	cellHolder.nowProcessingOrder = storeAppSeatManagement.getNowProcessingOrder();
        } else {
        	cellHolder.nowProcessingOrder = nowOrder;
        }
		// Hides the optional layers and clears every text, so a reused holder shows nothing stale
		// before RefreshSeatCell fills it.
		cellHolder.ll_subreceiver.setVisibility(View.GONE);
		cellHolder.fl_layer2.setVisibility(View.GONE);
        cellHolder.tv_seatid.setText("");
        cellHolder.tv_emptyseats.setText("");
		cellHolder.tv_emptyseatsbottomleft.setText("");
		cellHolder.tv_emptyseatsbottomright.setText("");
        cellHolder.tv_cell_issuer0.setText("");
		cellHolder.tv_cell_issuergender0.setText("");
        cellHolder.tv_cell_issuer1.setText("");
        cellHolder.tv_totalpeople0.setText("");
		cellHolder.tv_mergeseat0.setText("");
		cellHolder.tv_totalpeople1.setText("");
		cellHolder.tv_mergeseat1.setText("");
		cellHolder.tv_duration0.setText("");
		cellHolder.tv_duration1.setText("");
        cellHolder.iMarkerType = iMarkerType;
        cellHolder.iForceShowEmpty = forceShowEmpty;
		cellHolder.bOccupiedReverseTableIdColor = bOccupiedReverseTableIdColor;
		
        cellHolder.tv_toprightmarker.setText("");
        
        // A null listener leaves the cell with no handler of that kind.
        cellBg.setOnClickListener(clickListener);
        cellBg.setOnLongClickListener(longClickListener);
		// Runs last, after every holder field is set, because it draws from those fields.
		cellHolder.RefreshSeatCell(storeAppSeatManagement);
		
        return cellBg;
    }
}
