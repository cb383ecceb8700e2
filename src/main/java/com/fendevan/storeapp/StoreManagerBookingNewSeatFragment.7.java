package com.fendevan.storeapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import java.util.Calendar;

public class StoreManagerBookingNewSeatFragment extends Fragment implements Refreshable,
		View.OnClickListener {
	private final static String TAG;

	private Calendar cReferenceDate;
	private Activity context;
	private RelativeLayout navigationbar2;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppSeatManagement storeAppSeatManagement;

	private StoreAppBookingModel sabm = null;
	private HintDialogEvent hde_tolistwithbacktomain;
    private HintDialogEvent hde_tobookinglist;

	private boolean bGrandMode = false;

	/**
	 * Per-mode display settings. The gap defaults to 15 and every flag starts off.
	 */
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

    private class RefreshReferenceDateHandler extends Handler {

        public RefreshReferenceDateHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops any queued refresh so repeated triggers collapse into a single pending one.
            this.removeCallbacksAndMessages(null);

            if (context.isFinishing() || context.isDestroyed()){
                return;
            }

            refreshUI();

            // Schedule the next check at the start of the coming minute
            Calendar refDate=StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
            refDate.add(Calendar.MINUTE, 1);
            if(cReferenceDate.before(refDate))
                refreshUIHandler.sendEmptyMessageDelayed(0, ((60-refDate.get(Calendar.SECOND)+1)*1000));
        }

    }

	private class RefreshOnlineStatusHandler extends Handler {
		int iDelayCounter = 10;

		public RefreshOnlineStatusHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A tick already queued means a poll loop is running; returning here keeps only one
			// three-second loop alive.
			if (this.hasMessages(0)) {
				return;
			}
			int iUnsentOrders = StoreAppDBUtils.queryUnsentOrders();
			// 0: offline, 1: online, 2: online with unsent orders
			int iStatus;
			if (!StoreAppUtils.NetWorkStatus(context)) {
				// Losing the network sets the counter to ten, so on reconnection the bar stays
				// gray until SIP registers.
				iDelayCounter = 10;
				if (BuildConfigWrapper.inDebug()) {
					Log.d(TAG, "NetWorkStatus=false, show gray.");
				}
				iStatus = 0;
			} else {
				if (StoreAppOrderProcessEngine.isSipRegistered()) {
					// The counter rises by one on each poll while the network is up but SIP is not
					// registered. After ten polls in a row (about 30 seconds at 3000 ms) the bar
					// turns gray. A successful registration resets it to zero.
					iDelayCounter = 0;
				} else {
					iDelayCounter++;
				}
				if (iDelayCounter < 10) {
					if (iUnsentOrders == 0) {
						iStatus = 1;
					} else {
						iStatus = 2;
					}
				} else {
					iStatus = 0;
				}
			}

			if (iStatus == 1) {
				navigationbar2.setBackgroundColor(ContextCompat.getColor(context,
						R.color.sm_maincolor));
			} else if (iStatus == 2) {
				navigationbar2.setBackgroundColor(ContextCompat.getColor(context,
						R.color.sm_maincolor4));
			} else {
				navigationbar2.setBackgroundColor(ContextCompat.getColor(context,
						R.color.gray));
			}

			// Rescheduling stops once the activity is finishing or destroyed, which ends the loop.
			if (!context.isFinishing() && !context.isDestroyed()) {
				sendEmptyMessageDelayed(0, 3000);
			}
		}

	}

	private class RefreshDisplayModeHandler extends Handler {

		public RefreshDisplayModeHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Clears pending redraws so that a burst of messages produces one showSeats call.
			this.removeCallbacksAndMessages(null);

            if (context.isFinishing() || context.isDestroyed()) {
                return;
            }

			showSeats();
		}

	}

	private class NSFBookingResultHandler extends StoreAppBookingModelHandler {

		public NSFBookingResultHandler(Activity _context) {
			super(_context);
		}

		private HintDialogEvent JudgeBackToBookingDoneOrBookingList() {
			StoreAppGeneralUserInfo saui = StoreAppUtils
					.getMyUserInfo(context);

			// Grand mode always forces the order done and returns to the list with the
			// back-to-main dialog, whatever the user's skip settings are.
			if (bGrandMode) {
				storeAppSeatManagement.forceDoneOrder();
				return hde_tolistwithbacktomain;
			}

			// Either skip setting being YES is enough to go straight to the booking list.
			if ((saui.eConfigSkipDonePage == EnumYesNo.YES)
					|| (saui.eConfigWalkinSkipInfoAndDonePage == EnumYesNo.YES)) {
				return hde_tobookinglist;
			} else {
				return hde_tolistwithbacktomain;
			}
		}

	}
}
