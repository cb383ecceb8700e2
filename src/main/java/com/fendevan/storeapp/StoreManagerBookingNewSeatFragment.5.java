package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.SeatExpandableListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.view.InterceptTouchEXLV;

import java.util.ArrayList;
import java.util.HashSet;

public class StoreManagerBookingNewSeatFragment extends Fragment implements Refreshable, View.OnClickListener
{
    private final static String TAG = StoreManagerBookingNewSeatFragment.class.getSimpleName();
    private boolean bScheduleMode = false;
    private boolean bGrandMode = false;

    private Activity context;

    private StoreAppBookingModel sabm = null;

    private StoreAppSeatManagement storeAppSeatManagement;
    private InterceptTouchEXLV exlv;

    private TableSolutionSortingByTime tableSolutionSortingByTime;
    private IndexLinkedHashMap<String, HashSet<StoreAppSeatInfo>> ilhmLastTableShown = new IndexLinkedHashMap<>();

    private String getNextDisplayMode(String strDisplayMode, int iStep) {

        ArrayList<String> displayModeList = new ArrayList<>();
        String strPreviousDisplayMode = "none";

        String strNextDisplayMode = "warning";

       // Walks at most 12 modes starting from "warning", each step taken by
       // getDisplayModeStr(mode, 1), so the result list keeps that cycle order.
       for(int i=0;i<12;i++) {
            String strCurrentDisplayMode = strNextDisplayMode;

            HashSet<StoreAppSeatInfo> seatInfos=  ilhmLastTableShown.get(strCurrentDisplayMode);
            HashSet<StoreAppSeatInfo> previousSeatInfos=  ilhmLastTableShown.get(strPreviousDisplayMode);


            // A mode is listed only when it has seats and its seat set differs from the mode
            // before it; a mode showing the same seats as its predecessor is skipped, so stepping
            // never lands on an unchanged table.
            if ((seatInfos!=null)&&(seatInfos.size()>0)) {
               if (previousSeatInfos==null) {
                   displayModeList.add(strCurrentDisplayMode);
                }
               else {

                   // Sets of equal size where one contains all of the other are equal, so this
                   // line is true exactly when the two seat sets differ.
                   if ((seatInfos.size()!=previousSeatInfos.size())||((seatInfos.size()==previousSeatInfos.size())&&(!seatInfos.containsAll(previousSeatInfos)))) {
                       displayModeList.add(strCurrentDisplayMode);
                   }
                   else if(strCurrentDisplayMode.equalsIgnoreCase("")) {
                       displayModeList.add(strCurrentDisplayMode);
                   }


               }

           }

            strPreviousDisplayMode = strCurrentDisplayMode;
            strNextDisplayMode = getDisplayModeStr(strCurrentDisplayMode,1);

       }
       // indexOf gives -1 when the current mode was skipped or never listed.
       int nextDisplayModeIndex = displayModeList.indexOf(strDisplayMode);

        // Stepping clamps at both ends of the list instead of wrapping; only the sign of iStep
        // matters, so a step of 3 still moves one place.
        if(iStep>0)
        {
            if (nextDisplayModeIndex<(displayModeList.size()-1))  {

                nextDisplayModeIndex += 1;

            }
        }
        else if(iStep<0) {
            if (nextDisplayModeIndex>0)
                nextDisplayModeIndex -= 1;

        }
        // With index -1 and a backward or zero step, the caller's mode comes back unchanged. A
        // forward step from -1 moves to index 0, the first listed mode.
        if(nextDisplayModeIndex<0)
            return strDisplayMode;

        return displayModeList.get(nextDisplayModeIndex);

    }




    /**
     * Flags for one display mode, filled in by getDisplayModeParams; the field defaults are what
     * the "" and unknown modes end up with.
     */
    private class DisplayModeParams {
       private String strDisplayMode = "";
       private int iOrderGapStep = 0;

       private boolean bWarningMode = false;
       private boolean bNotShowBookedSeats = false;
       private boolean bNotShowAcceptedSeats = false;
       private int     iNextOrderGapThreshold = 0;
       private int     iOrderGap = 15;


       private boolean bScheduleMode = false;
       private boolean bDisplayBookingWithScheduleMode = false;

       private boolean bShowSectionSort = false;
    }

    private DisplayModeParams getDisplayModeParams(String strDisplayMode) {
        DisplayModeParams displayModeParams = new DisplayModeParams();
        displayModeParams.strDisplayMode = strDisplayMode;

        // Uses the larger of the order's and the store's booking lot time, so the gap never
        // shrinks below the store default.
        int iBookingTime = Math.max(storeAppSeatManagement.getBookingLotTime(),storeAppSeatManagement.getStoreDefaultBookingLotTime());

        // Integer division: a 90-minute lot gives a 15-minute gap, and a lot under 6 minutes gives
        // a gap of 0.
        displayModeParams.iOrderGap = iBookingTime/6; //最多分六個階段
        displayModeParams.bScheduleMode = bScheduleMode;

        switch (strDisplayMode) {

            // Modes "1" to "6" are the gap stages; each hides booked and accepted seats.
            case    "1":
            case    "2":
            case    "3":
            case    "4":
            case    "5":
            case    "6":
                try {
                    displayModeParams.iOrderGapStep = Integer.valueOf(strDisplayMode);
                    displayModeParams.bWarningMode = false;
                    displayModeParams.bNotShowBookedSeats = true;
                    displayModeParams.bNotShowAcceptedSeats = true;
                    displayModeParams.bShowSectionSort = true;
                }catch (Exception e) {

                }
                break;
            case    "warning":
                displayModeParams.iOrderGapStep = 0;
                displayModeParams.bWarningMode = true;
                displayModeParams.bNotShowBookedSeats = false;
                displayModeParams.bNotShowAcceptedSeats = true;
                break;
            case    "booking":
                displayModeParams.iOrderGapStep = 0;
                displayModeParams.bWarningMode = false;
                displayModeParams.bNotShowBookedSeats = false;
                displayModeParams.bNotShowAcceptedSeats = true;
                displayModeParams.bDisplayBookingWithScheduleMode = displayModeParams.bScheduleMode;
                displayModeParams.bShowSectionSort = true;
                break;
            case    "allempty":
                displayModeParams.iOrderGapStep = 0;
                displayModeParams.bWarningMode = false;
                displayModeParams.bNotShowBookedSeats = true;
                displayModeParams.bNotShowAcceptedSeats = true;
                displayModeParams.bShowSectionSort = true;
                break;

            case    "":
            default:
                displayModeParams.iOrderGapStep = 0;
                displayModeParams.bWarningMode = false;
                displayModeParams.bNotShowBookedSeats = false;
                displayModeParams.bNotShowAcceptedSeats = false;
                break;
        }

        // Stage threshold in the same unit as the lot time: mode "4" with a 15-minute gap gives
        // 60. It is 0 for every non-numeric mode.
        displayModeParams.iNextOrderGapThreshold = displayModeParams.iOrderGapStep*displayModeParams.iOrderGap;

        return displayModeParams;
    }

    //回傳1~19對應的圓圈數字，其他回傳空字串
    private String getUnicodeCircleNumber(int iNumber) {
        switch(iNumber) {
            case 1: return "\u2460";
            case 2: return "\u2461";
            case 3: return "\u2462";
            case 4: return "\u2463";
            case 5: return "\u2464";
            case 6: return "\u2465";
            case 7: return "\u2466";
            case 8: return "\u2467";
            case 9: return "\u2468";
            case 10: return "\u2469";
            case 11: return "\u246A";
            case 12: return "\u246B";
            case 13: return "\u246C";
            case 14: return "\u246D";
            case 15: return "\u246E";
            case 16: return "\u246F";
            case 17: return "\u2470";
            case 18: return "\u2471";
            case 19: return "\u2472";
            default: return "";
        }
    }



public   enum    EOpMode
{
    NORMAL,
    NEWBOOKING,
    WALKIN,
    UPDATEORDER,
}

    private class DurationRefreshHandler extends Handler
    {
        public DurationRefreshHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // msg.what has to be a valid EnumProcessMessages ordinal, or values()[...] throws.
            EnumProcessMessages msgEnum = EnumProcessMessages.values()[msg.what];
            switch(msgEnum) {
                case ORDERCOLUMNS_CHANGED:
                    // A duplicate pending refresh clears every queued message on this handler, so
                    // only the one re-posted below survives.
                    if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal()))
                        removeCallbacksAndMessages(null);

                    //Refresh the durations of the visible seat boxes
                    int nexpandableListPositionFirst = exlv.getFirstVisiblePosition();
                    int nLastVisiblePosition = exlv.getLastVisiblePosition();
                    long  nExpandablelistPosition;
                    // Only the visible rows are refreshed; getChildAt takes an index relative to
                    // the first visible row, hence the offset.
                    for(int i = nLastVisiblePosition-nexpandableListPositionFirst;i>=0;i--) {
                        nExpandablelistPosition = exlv.getExpandableListPosition(i+nexpandableListPositionFirst);

                        // Group header rows hold no seat boxes.
                        if(ExpandableListView.getPackedPositionType(nExpandablelistPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                        {
                            View view = exlv.getChildAt(i);
                            if (view.getTag() instanceof SeatExpandableListAdapter.ChildCellHolder) {
                                SeatExpandableListAdapter.ChildCellHolder childCellHolder = (SeatExpandableListAdapter.ChildCellHolder) view.getTag();
                                refreshDuration(childCellHolder.gl_seats);
                            }
                        }
                    }

                    // Re-posts itself, so while anything keeps it alive the visible durations
                    // refresh every 10 seconds.
                    sendEmptyMessageDelayed(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal(), 10 * 1000);
            }



        }
    }

    private class PresetSuggestHandler extends Handler
    {
        public PresetSuggestHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Debounce: when another message 0 is still queued, this one is dropped and only the
            // last posted one runs setSeatSuggest.
            if(hasMessages(0))
                return;


            if (BuildConfigWrapper.inDebug())
                Log.d(TAG,"PresetSuggestHandler sabm.getTotalPeople()="+sabm.getTotalPeople());
            setSeatSuggest();
        }
    }

    private class ToNormalStandbyHandler extends Handler
    {
        public ToNormalStandbyHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Same debounce as the preset handler: only the last queued message 0 opens the
            // booking screen.
            if(hasMessages(0))
                return;

            sabm.setOrderFrom(EnumOrderFrom.Standby);
            int iTotalPeople = storeAppSeatManagement.calcChoosedSeats();
            // When a table solution is chosen, its people count takes the place of the count from
            // the chosen seats. Without one, the order's create and due times are reset instead.
            if(tableSolutionSortingByTime!=null)
                iTotalPeople = tableSolutionSortingByTime.iTotalPeople;
            else {

                sabm.resetOrderCreateTimeAndDueTime();
            }


            // In grand mode the people count already set on the order is left alone, and a count
            // of 0 never overwrites it.
            if (!bGrandMode) {
                if(iTotalPeople>0)
                     sabm.setPeople(iTotalPeople, 0, -1);
            }

            sabm.setBookingLotTime(storeAppSeatManagement.getStoreDefaultBookingLotTime());
            sabm.setUserConfirmedBookingLotTime(storeAppSeatManagement.getUserConfirmedBookingLotTime());

            // Tables are cleared before the model is handed over, so the next screen starts with
            // no seats assigned.
            sabm.getOrder().ilhmTables.clear();
            // The model has to be stored before the activity starts, since the booking info screen
            // picks it up through the carried model.
            StoreAppBookingModel.setCarriedModel(sabm);

            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
            intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
            intent.putExtra("step3showpeoplecount",true);
            intent.putExtra("scrolltouserphone",true);

            context.startActivity(intent);

        }
    }

}
