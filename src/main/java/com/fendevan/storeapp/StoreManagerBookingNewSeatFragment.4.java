package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StoreManagerBookingNewSeatFragment extends Fragment implements Refreshable, View.OnClickListener {

    public enum EOpMode {
    	NORMAL,
    	NEWBOOKING,
    	WALKIN,
    	UPDATEORDER
    }
	
    private class DisplayModeParams {
		private String strDisplayMode = "";
		private int iOrderGapStep = 0;
		private boolean bWarningMode = false;
		private boolean bNotShowBookedSeats = false;
		private boolean bNotShowAcceptedSeats = false;
		private int iNextOrderGapThreshold = 0;
		private int iOrderGap = 15;
		private boolean bScheduleMode = false;
		private boolean bDisplayBookingWithScheduleMode = false;
		private boolean bShowSectionSort = false;
    }
    
    private static final String TAG;
    
    private StoreAppSeatManagement storeAppSeatManagement;
    
    private Activity context;
    private TextView tv_description;
    private CheckBox cb_request;
    private TextView tv_request_desc;
    private View vRequestFooter;
    private DrawerLayout mDrawerLayout;
    private View sm_walkin_drawer;
    private RadioButton rb_tab0;
    private RadioButton rb_tab1;
    private RadioButton rb_tab2;
    private RadioButton rb_tab3;
    private ProgressBar pb_emptytable;
    private TextView tv_btn2;
    private TextView tv_btn3;
    private LinearLayout ll_seekbar;
    private TextView tvMinutesLeft;
    private TextView tvMinutesRight;    
    
	private Calendar cReferenceDate;
	private RefreshReferenceDateHandler refreshReferenceDateHandler = new RefreshReferenceDateHandler();

	private RefreshDisplayModeHandler refreshDisplayModeHandler = new RefreshDisplayModeHandler();
	private EOpMode eOpMode = EOpMode.NORMAL;
	private MySeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler(); // for storeAppSeatManagement.setHandler in setSolution
	private StoreAppBookingModel sabm = null;
	
	private TableSolutionSortingByTime tableSolutionSortingByTime;
	private boolean bScrolltoSuggestTable = false;
	private boolean bScheduleMode = false;
	private IndexLinkedHashMap<String, HashSet<StoreAppSeatInfo>> ilhmLastTableShown = new IndexLinkedHashMap<String, HashSet<StoreAppSeatInfo>>();
	
	private DisplayModeParams displayModeParams = new DisplayModeParams();
	private int iTableSolutionIndex = 0;
	private boolean isSetSeatsuggestChangeDisplayMode = false;
	
	private boolean isForceExlvExpandAll = true;
	
    /**
     * Updates the next button, the seat button and the request checkbox from the current table
     * choice.
     */
    private void JudgeNextBtnShow() {
		if (!isAdded())
			return;
		
		HashSet<String> hsNew = storeAppSeatManagement.getChoosedTableHashSetString();
		int enable = 0;

		if (BuildConfigWrapper.inDebug())
    		Log.d(TAG, "JudgeNextBtnShow hsNew=" + hsNew.toString());

		switch (eOpMode) {
		    case WALKIN:
		    case NEWBOOKING:
		    case NORMAL:
				// In these modes at least one table must be chosen; update mode is always enabled,
				// so that seats can also be cancelled.
				enable = hsNew.size() > 0 ? 1 : 0;
				break;
		    default:
		    	enable = 1;
		    	break;
		}
    
		tv_btn2.setTextColor(Color.WHITE);
		
		if (enable != 0) {
			tv_btn2.setAlpha((float) 1);
			tv_btn2.setEnabled(true);
		} else {
			tv_btn2.setAlpha((float) 0.3);
			tv_btn2.setEnabled(false);
		}

		// A checked request checkbox overrides the disabled state, so the button works without a
		// table.
		if (cb_request.isChecked()) {
			tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.sm_main_brown));
			tv_btn2.setAlpha((float) 1);
			tv_btn2.setEnabled(true);
		}

		if (eOpMode == EOpMode.NEWBOOKING) {
			tv_btn2.setText(getString(R.string.sb_step2_next_s));
		} else if (eOpMode == EOpMode.UPDATEORDER) {
			// In update mode the label depends on the choice: no tables cancels, a different set
			// from before changes the seat, and otherwise the seat is assigned.
			if (hsNew.size() == 0) {
				tv_btn2.setText(getString(R.string.smssf_cancelseat_s));
			} else if (storeAppSeatManagement.hsPrevChoosedTables.size() > 0
					&& (storeAppSeatManagement.hsPrevChoosedTables.size() != hsNew.size() || !hsNew
							.containsAll(storeAppSeatManagement.hsPrevChoosedTables))) {
				tv_btn2.setText(getString(R.string.smssf_changeseat_s));
			} else {
				tv_btn2.setText(getString(R.string.smssf_assignseat_s));
			}
		} else if (eOpMode == EOpMode.WALKIN) {
			StoreAppGeneralUserInfo myUserInfo = StoreAppUtils.getMyUserInfo(context);
			if (sabm.getOrderFrom() == EnumOrderFrom.Walkin &&
					myUserInfo.eConfigWalkinSkipInfoAndDonePage == EnumYesNo.YES) {
				tv_btn2.setText(getString(R.string.sb_bookingwalkin_s));
			} else {
				tv_btn2.setText(getString(R.string.smbnsf_submit_completechoosetable_s));
			}
		} else {
			tv_btn2.setText(getString(R.string.sb_bookingwalkin_s));
		}
		
		int selectedtableseat = storeAppSeatManagement.calcChoosedSeats();
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		if (selectedtableseat > 0) {
			tv_btn3.setAlpha((float) 1);
			tv_btn3.setEnabled(true);
		} else {
			tv_btn3.setAlpha((float) 0.3);
			tv_btn3.setEnabled(false);
		}

		if (vRequestFooter.getVisibility() == View.VISIBLE) {
			// Choosing any table clears the request checkbox and locks it, so a table and a
			// request cannot both be selected.
			if(hsNew.size() > 0){
				if(cb_request.isChecked())
				cb_request.setChecked(false);
				cb_request.setEnabled(false);
				cb_request.setAlpha((float) 0.3);
				tv_request_desc.setAlpha((float) 0.3);
			}else{
				cb_request.setEnabled(true);
				cb_request.setAlpha((float) 1.0);
				tv_request_desc.setAlpha((float) 1.0);
			}
		}
		
		tv_description.setText(builder);
    
		refreshTitle();
    }

    /**
     * A null solution falls back to the first suggested solution and asks setSeatSuggest to jump
     * to its display mode.
     */
    public void setSolution(TableSolutionSortingByTime tableSolutionSortingByTime) {
    	storeAppSeatManagement.setHandler(mySeatManagementHandler);
    	if (tableSolutionSortingByTime == null && storeAppSeatManagement.alTableSolutionSortingByTime.size() > 0) {
    		tableSolutionSortingByTime = storeAppSeatManagement.alTableSolutionSortingByTime.get(0);
    		iTableSolutionIndex = 0;
    		isSetSeatsuggestChangeDisplayMode = true;
    	}
    	
		if (tableSolutionSortingByTime != null && tableSolutionSortingByTime.alTables.size() > 0) {
			closeRightDrawer();
			bScrolltoSuggestTable = true;
			this.tableSolutionSortingByTime = tableSolutionSortingByTime;
			// For a new order, a wait of more than 9 minutes turns it into a standby; 9 or less
			// keeps it a walk-in.
			if (sabm.isNewOrder() && (sabm.getOrderFrom() == EnumOrderFrom.Standby || sabm.getOrderFrom() == EnumOrderFrom.Walkin))
				if (this.tableSolutionSortingByTime.iWaitingTime > 9)
					sabm.setOrderFrom(EnumOrderFrom.Standby);
				else
					sabm.setOrderFrom(EnumOrderFrom.Walkin);
			
			if (eOpMode == EOpMode.WALKIN || (sabm.getOrderFrom() == EnumOrderFrom.Standby && eOpMode != EOpMode.NORMAL))
			{
				Calendar cExpectDate = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
    	    	
    	        // A negative waiting time is treated as 0. The due time is now plus the wait, with
    	        // seconds and milliseconds cut, for example 12:03:41 with a 10 minute wait gives
    	        // 12:13:00.
    	        int minutesToAdd = Math.max(this.tableSolutionSortingByTime.iWaitingTime, 0);
    	        cExpectDate.add(Calendar.MINUTE, minutesToAdd);
    	        cExpectDate.set(Calendar.SECOND,  cExpectDate.getActualMinimum(Calendar.SECOND));
    	        cExpectDate.set(Calendar.MILLISECOND, cExpectDate.getActualMinimum(Calendar.MILLISECOND));
    	
    	        // Makes the calendar compute its fields before it is logged and cloned.
    	        cExpectDate.getTimeInMillis();
    	        if (BuildConfigWrapper.inDebug())
    	        	Log.d(TAG, "cExpectDate=" + StoreAppUtils.getDateTimeStringDash(cExpectDate));
    	        cReferenceDate = (Calendar)cExpectDate.clone();
    	        sabm.setDueDate(cReferenceDate);
    	        storeAppSeatManagement.clearTableMarks();
    	}
			
			if (sabm.getOrderFrom() == EnumOrderFrom.Walkin) {
				sabm.setPeople(this.tableSolutionSortingByTime.iTotalPeople, -1, -1);
			}
		} else {
			if (sabm.isNewOrder()) {
				sabm.setOrderFrom(EnumOrderFrom.Walkin);
			}
		}
		
		if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {
			// Schedule mode means the reference time is more than 30 seconds after now. This
			// relies on cReferenceDate having been set earlier.
			bScheduleMode = cReferenceDate.getTimeInMillis() - StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone()).getTimeInMillis() > 30000; 
		}
		
		// The delay lets the handler pick up the new reference date after this call has returned.
		refreshReferenceDateHandler.sendEmptyMessageDelayed(0, 100);
	}  

    public void setSeatSuggest() {
	    // Suggestions are only marked when the order has no tables chosen earlier.
	    if (tableSolutionSortingByTime != null && tableSolutionSortingByTime.alTables.size() > 0 && storeAppSeatManagement.hsPrevChoosedTables.size() == 0) {
	    	storeAppSeatManagement.clearSuggestTable();
	    	for (StoreAppSeatInfo ssi : tableSolutionSortingByTime.alTables)
	    	{
	    		Long rdt = storeAppSeatManagement.getReferenceDate().getTimeInMillis();
	    		Long nt = StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis();
	    		// The number of whole minutes between the reference date and now, as an absolute
	    		// value.
	    		int referenceDateDelta = (int) Math.abs(TimeUnit.MILLISECONDS.toMinutes(rdt - nt));
	    		int minuteGap = Math.abs(tableSolutionSortingByTime.iWaitingTime - referenceDateDelta);

	    		if (BuildConfigWrapper.inDebug())
	    			Log.d(TAG, "referenceDateDelta=" + referenceDateDelta + ", iWaitingTime=" + tableSolutionSortingByTime.iWaitingTime);
	    		
	    		// A table is marked as suggested when the wait is under 5 minutes, or when the
	    		// reference date is within 5 minutes of the wait. For example, a 30 minute wait
	    		// with the reference 28 minutes away is marked.
	    		if (tableSolutionSortingByTime.iWaitingTime < 5 || minuteGap < 5)
	    			storeAppSeatManagement.markSuggestTable(ssi.getGlobalId());
	    	}
	    	
	    	if (isSetSeatsuggestChangeDisplayMode) {
    			if (storeAppSeatManagement.hsPrevChoosedTables.size() > 0) {	
    				String strTableId = (String) storeAppSeatManagement.hsPrevChoosedTables.iterator().next();
   					changeDisplayMode(getTableIdFirstDisplayedMode(strTableId));
    			} else {   				
	    			StoreAppSeatInfo nextSuggustTable = tableSolutionSortingByTime.alTables.get(0);
	    			changeDisplayMode(getTableIdFirstDisplayedMode(nextSuggustTable.getGlobalId()));
    			}
	    	} else
	    		changeDisplayMode(0);
			isSetSeatsuggestChangeDisplayMode = false;
	    } else if (storeAppSeatManagement.hsPrevChoosedTables.size() > 0) {		    			
    		// An accepted order that already has tables opens on the "" mode instead of the mode
    		// of its table.
    		if (sabm.getOrder().orderState == OrderState.Accepted) {
    			changeDisplayMode("");	
    		} else {
    			String strTableId = (String) storeAppSeatManagement.hsPrevChoosedTables.iterator().next();
    			changeDisplayMode(getTableIdFirstDisplayedMode(strTableId));
    		}
	    } else {
	    	changeDisplayMode(0);
	    }
	}

    
    public void openRightDrawer() {
    	mDrawerLayout.openDrawer(sm_walkin_drawer);
    }
    
    public void closeRightDrawer() {
    	mDrawerLayout.closeDrawer(sm_walkin_drawer);
    }
    

    /**
     * Steps a display-mode key through the cycle "warning", "1".."6", "allempty", "booking", ""
     * (and back when negative). Example: step +1 from "6" gives "allempty"; step -1 from "1" gives
     * "warning". A zero step, or a key that is not a number, returns the key unchanged.
     */
    public String getDisplayModeStr(String displayMode, int iOrderGapStep) {
		String strDisplayMode = "booking";
		
		if (iOrderGapStep > 0) {
			if (displayMode.equalsIgnoreCase("warning"))
				displayMode = "1";
			else if (displayMode.equalsIgnoreCase("allempty"))
				displayMode = strDisplayMode;
			else if (displayMode.equalsIgnoreCase(strDisplayMode))
				displayMode = "";
			else if (displayMode.length() != 0) {
				try {
					int number = Integer.valueOf(displayMode);
					number++;
					if (number <= 6)
						displayMode = String.valueOf(number);
					else
						displayMode = "allempty";
				} catch(Exception e) {}
			}
		} else if (iOrderGapStep < 0) {
			// Going backwards, "warning" is the first mode, so the key stays there instead of
			// wrapping around.
			if (displayMode.equalsIgnoreCase("warning"))
				displayMode = "warning";
			else if (displayMode.equalsIgnoreCase("allempty"))
				displayMode = String.valueOf(6);
			else if (displayMode.equalsIgnoreCase("booking"))
				displayMode = "allempty";
			else if (displayMode.length() != 0) {
				try {
					int number = Integer.valueOf(displayMode);
					// Pre-decrement, so "1" falls to 0 and becomes "warning" rather than "0".
					if (--number > 0)
						displayMode = String.valueOf(number);
					else
						displayMode = "warning";
				} catch(Exception e) {}
			} else
				displayMode = strDisplayMode;
		}
    	return displayMode;	    	
    }

    /**
     * Fills ilhmLastTableShown with the tables each mode would show, starting at "warning" and
     * walking forward one step at a time. The cap of 12 covers the ten modes in the cycle; the
     * loop also stops once a step no longer changes the key.
     */
    private void reloadAllDisplayModeData() {
		DisplayModeParams displayModeParams = getDisplayModeParams("warning");
		
		ilhmLastTableShown.clear();
		
        for (int i = 0; i < 12; i++) {
            SeatCellGenerator.Params params = new SeatCellGenerator.Params();  
            params.strDisplayMode = displayModeParams.strDisplayMode;
            params.groupId = -1;
            params.bNotShowBookedSeats = displayModeParams.bNotShowBookedSeats;
            params.bNotShowAcceptedSeats = displayModeParams.bNotShowAcceptedSeats;
            params.bMergeMode = false;
            params.bLongClickEnabled = false;
            params.bShowEmptySeatOtherOrderStatus = false;
            params.seatOnClickListener = null;
            params.bScheduleMode = displayModeParams.bScheduleMode;
            params.bWarningMode = false;
            params.referenceOrderId = "";
            params.layer2IconBitmap = null;
            params.iNextOrderGapThreshold = displayModeParams.iNextOrderGapThreshold;
            params.hsLastTableShown = null;
            params.bDisplayBookingWithScheduleMode = displayModeParams.bDisplayBookingWithScheduleMode;
            // In schedule mode the warning set is stored empty, so the warning tab ends up
            // disabled in changeDisplayMode.
            HashSet<StoreAppSeatInfo> hsLastTableShown = (displayModeParams.strDisplayMode.equalsIgnoreCase("warning")) 
            		? params.bScheduleMode ? new HashSet<StoreAppSeatInfo>() : SeatCellGenerator.GenerateSeatsWarningMode(context, null, storeAppSeatManagement, params) 
            		: SeatCellGenerator.GenerateSeatsOrderMode(context, null, storeAppSeatManagement, params);
            // Insertion order follows the mode cycle, so getTableIdFirstDisplayedMode finds the
            // earliest mode that shows a table.
            ilhmLastTableShown.put(displayModeParams.strDisplayMode, hsLastTableShown);

            String strDisplayMode = getDisplayModeStr(displayModeParams.strDisplayMode, 1);
			if (strDisplayMode.equalsIgnoreCase(displayModeParams.strDisplayMode)) {
            	break;
            } else {
            	displayModeParams = getDisplayModeParams(strDisplayMode);
            }
		}
	}

	/**
	 * Returns the first mode whose cached set holds the table, or "" when no mode holds it. The
	 * ids are compared ignoring case.
	 */
	private String getTableIdFirstDisplayedMode(String strTableId) {		
		for (Map.Entry<String, HashSet<StoreAppSeatInfo>> pair : ilhmLastTableShown.entrySet()) {		    
		    for (StoreAppSeatInfo ssi : pair.getValue()) {
		    	if (ssi.getGlobalId().equalsIgnoreCase(strTableId))
		    		return pair.getKey();
		    }
		}
				
		return "";
	}

	private void changeDisplayMode(int iOrderGapStep) {
    	changeDisplayMode(iOrderGapStep, null);
    }
    
    private void changeDisplayMode(String strDisplayModePrev) {
    	changeDisplayMode(0, strDisplayModePrev);
    }
    
    /**
     * When strDisplayModePrev is given, the step starts from it and not from the current mode. The
     * tab states are then rebuilt from the cache filled by reloadAllDisplayModeData.
     */
    private void changeDisplayMode(int iOrderGapStep, String strDisplayModePrev) {
		String strLastDisplayMode = displayModeParams.strDisplayMode;
		String strDisplayMode;
		if (strDisplayModePrev == null) {
    		strDisplayMode = getNextDisplayMode(strLastDisplayMode, iOrderGapStep); 
		} else {
    		strDisplayMode = getNextDisplayMode(strDisplayModePrev, iOrderGapStep);
		}
    	
    	displayModeParams = getDisplayModeParams(strDisplayMode);

		if (BuildConfigWrapper.inDebug())
			Log.d(TAG, "changeDisplayMode incdeczero=" + iOrderGapStep + ", strDisplayMode=" + strDisplayMode + ", strLastDisplayMode=" + strLastDisplayMode);
		
    	HashSet<StoreAppSeatInfo> hsLastTableShown = ilhmLastTableShown.get("warning");
    	if (hsLastTableShown == null || hsLastTableShown.size() == 0) {
    		rb_tab0.setEnabled(false);
    		rb_tab0.setChecked(false);
    		
    		// The warning mode has nothing to show, so it moves one step forward instead of
    		// selecting the disabled tab.
    		if (strDisplayMode.equalsIgnoreCase("warning")) {
    			strDisplayMode = getNextDisplayMode(strDisplayMode, 1);
    			displayModeParams = getDisplayModeParams(strDisplayMode);
    		}
    	} else {
			rb_tab0.setEnabled(true);
    		rb_tab0.setChecked(strDisplayMode.equalsIgnoreCase("warning"));
    	}
		
    	int HourPickerSeekBarMinutesProgress = 0;
		try {
			// Only the numeric modes "1".."6" parse; any other key leaves the progress at 0.
			HourPickerSeekBarMinutesProgress = Integer.valueOf(strDisplayMode);
		} catch (Exception e) {
		}
		
		hsLastTableShown = ilhmLastTableShown.get("allempty");
		boolean isFoundSuitableOrderGap = (hsLastTableShown != null && hsLastTableShown.size() > 0);
		// raise the seek bar position to the first order gap that has tables to show
		for (int i = 1; i <= 6; i++) {
			hsLastTableShown = ilhmLastTableShown.get(String.valueOf(i));
    		if (hsLastTableShown != null && hsLastTableShown.size() > 0) {
    			// The bar is only raised to the first non-empty gap and never lowered. Example:
    			// with mode "2" and the first non-empty gap at 4, the progress becomes 4.
    			if (HourPickerSeekBarMinutesProgress > 0 && HourPickerSeekBarMinutesProgress < i) {
    				HourPickerSeekBarMinutesProgress = i;
    			}
    			break;
    		}
		}
		
		hsLastTableShown = ilhmLastTableShown.get("allempty");
		if (hsLastTableShown == null || hsLastTableShown.size() == 0) {
    		rb_tab1.setEnabled(false);
		} else {
    		rb_tab1.setEnabled(true);
		}

		if (rb_tab1.isEnabled()) {
			if (strDisplayMode.equalsIgnoreCase("allempty")) {
				boolean HourPickerSeekBarHoursProgressisValid = true;		
				rb_tab1.setChecked(HourPickerSeekBarHoursProgressisValid);											
	    		// 7 is one past the highest numeric gap and marks the "allempty" position on the
	    		// bar.
	    		pb_emptytable.setProgress(7);
	    		ll_seekbar.setVisibility(View.GONE);
			} else if (HourPickerSeekBarMinutesProgress > 0)
				try {
					rb_tab1.setChecked(HourPickerSeekBarMinutesProgress > 0);
		    		pb_emptytable.setProgress(HourPickerSeekBarMinutesProgress);
		    		ll_seekbar.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			else {
				rb_tab1.setChecked(false);
				ll_seekbar.setVisibility(View.GONE);
			}
		}
		
    	hsLastTableShown = ilhmLastTableShown.get("booking");
		if (hsLastTableShown == null || hsLastTableShown.size() == 0) {
    		rb_tab2.setEnabled(false);
    		// An empty booking mode moves on to the next mode (""), so that the last tab gets
    		// checked.
    		if (strDisplayMode.equalsIgnoreCase("booking")) {
    			strDisplayMode = getNextDisplayMode(strDisplayMode, 1);
    			displayModeParams = getDisplayModeParams(strDisplayMode);
    		}
		} else {
    		rb_tab2.setEnabled(true);
    		rb_tab2.setChecked(strDisplayMode.equalsIgnoreCase("booking"));
		}
		

		//bookingLotTimeDisplay
		int bookingTime =  Math.max(storeAppSeatManagement.getBookingLotTime(),
				storeAppSeatManagement.getStoreDefaultBookingLotTime()) ;
		tvMinutesLeft.setText("後續 "+bookingTime+" 分鐘後 ～");
		tvMinutesRight.setText("～ "+bookingTime*2+" 分鐘內");
		
		rb_tab3.setEnabled(true);
		// The empty mode key selects the last tab.
		rb_tab3.setChecked(strDisplayMode.length() ==  0);
    	
        // Once expand-all has been switched off, it is only forced back on when the step is
        // non-zero or the new mode does not sort by section.
        if (!isForceExlvExpandAll)
            isForceExlvExpandAll = !(displayModeParams.bShowSectionSort && iOrderGapStep == 0);
		refreshDisplayModeHandler.sendEmptyMessage(0);
    }
    
    /**
     * Looks for the next mode in the step direction that has tables and differs in count from the
     * current mode; stepping forward stops at "allempty". It gives up after 12 steps or once the
     * cycle returns to the start key.
     */
    private String getNextDisplayMode_old(String displayMode, int iOrderGapStep) {
		int i;
		String strDisplayModePrev = displayMode;		
		HashSet<StoreAppSeatInfo> hsLastTableShown = null;
		
		for (i = 0; i < 12; i++) {
			strDisplayModePrev = getDisplayModeStr(strDisplayModePrev, iOrderGapStep);
			if (strDisplayModePrev.equalsIgnoreCase(displayMode))
				break;
			hsLastTableShown = ilhmLastTableShown.get(strDisplayModePrev);
			HashSet<StoreAppSeatInfo> hsPreTableShown = ilhmLastTableShown.get(displayMode);
			
			if (iOrderGapStep > 0 && strDisplayModePrev.equalsIgnoreCase("allempty") ||
					(hsLastTableShown != null && (hsPreTableShown == null ?  hsLastTableShown.size() > 0 : hsLastTableShown.size() > 0 && hsLastTableShown.size() != hsPreTableShown.size())))
				break;
		}
			
		hsLastTableShown = ilhmLastTableShown.get(strDisplayModePrev);
		
		if (iOrderGapStep < 0 && hsLastTableShown.size() == 0)
			return displayMode;
    	return strDisplayModePrev;
    }
}
