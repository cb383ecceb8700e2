package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.SeatExpandableListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.handlers.TableListExpandableListViewScrollHandler;
import com.fendevan.storeapp.view.InterceptTouchEXLV;
import java.util.Calendar;
import java.util.HashSet;

public class StoreManagerBookingNewSeatFragment extends Fragment implements Refreshable, View.OnClickListener {
    private static final String TAG = StoreManagerBookingNewSeatFragment.class.getSimpleName();
	public static final String TITLE = "title";
	public static final String ORDERID = "orderid";
	public static final String ENABLENAVIBAR = "enablenavibar";
	public static final String SCHEDULEMODE = "schedulemode";
	public static final String DISABLEDEPOSITBTN = "disabledepositbtn";
	public static final String GRANDMODE = "grandmode";
	/**
	 * Number of steps the booking lot time is split into to get the order gap used by the display
	 * mode.
	 */
	public static final int ORDERGAPTOTALSTEP = 6;
	private View contentView = null;
	private Boolean bRunningLastclick = false;
	public enum EOpMode{NORMAL, NEWBOOKING, WALKIN, UPDATEORDER};

	private View vStandbySlideFooter;
	private TextView tvMinutesLeft;
	private TextView tvMinutesRight;
	private TextView tv_left_function;
	private TextView tv_right_function;
	private CheckBox cb_request;
	private TextView tv_request_desc;
	private TextView tv_description;
	private TextView tv_booking_desc;
	private Activity context;
	TextView tv_leftbtn;
	TextView tv_rightbtn;
	private RelativeLayout navigationbar2;
	private RelativeLayout rl_btn3;
	private RadioButton rb_tab0;
	private RadioButton rb_tab1;
	private RadioButton rb_tab2;
	private RadioButton rb_tab3;
	private TextView tv_btn1;
	private TextView tv_btn2;
	private TextView tv_btn3;
	private TextView nv_title2;
	private ProgressBar pb_emptytable;
	private InterceptTouchEXLV exlv;
	private SeatExpandableListAdapter seatExpandableListAdapter;
	private View.OnClickListener sectionTitleOnClickListener;
	private View vTableSolutionSelectFooter;
	private View sm_walkin_drawer;
	private DrawerLayout mDrawerLayout;
	private MotionLayout ml_standby;
	private FrameLayout fl_normalstandby;
	private LinearLayout ll_seekbar;
	private TextView tv_normalstandby;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private ContentResolver resolver;
	private DBContentObserver orderTableContentObserver;
	private RefreshUIHandler refreshUIHandler;
	private HintDialogEvent hde_tolistwithbacktomain;
	private HintDialogEvent hde_tobookinglist;
	private NSFBookingResultHandler bookingResultHandler;
    private DurationRefreshHandler durationRefreshHandler = new DurationRefreshHandler();
    private RefreshReferenceDateHandler refreshReferenceDateHandler = new RefreshReferenceDateHandler();
	private RefreshDisplayModeHandler refreshDisplayModeHandler = new RefreshDisplayModeHandler();
	private EOpMode eOpMode = EOpMode.NORMAL;
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
	private MySeatManagementHandler mySeatManagementHandler = new MySeatManagementHandler();
	private PresetSuggestHandler presetSuggestHandler = new PresetSuggestHandler();
	private StoreAppBookingModel sabm = null;
	private boolean bEnableNavibar = true;
	private String strTitle = "";
	private String orderId = "";
	private boolean isNewAssignTable = false;
	private boolean initialShowRightDrawerDone = false;
	private boolean bScrolltoSuggestTable = false;
	private TableListExpandableListViewScrollHandler tableListExpandableListViewScrollHandler = null;
	private Calendar cReferenceDate; 
	private boolean bScheduleMode = false;
	private boolean bDepositFeatureEnabled = false;
	private boolean bForceDisableDepositFeature = false;
	private StoreAppSeatManagement storeAppSeatManagement;
	private TableSolutionSortingByTime tableSolutionSortingByTime;
	private StoreManagerWalkinDrawerModel walkinModel;
	private ToNormalStandbyHandler toNormalStandbyHandler = new ToNormalStandbyHandler();
	private IndexLinkedHashMap<String, HashSet<StoreAppSeatInfo>> ilhmLastTableShown = new IndexLinkedHashMap<>(); 
	private DisplayModeParams displayModeParams = new DisplayModeParams();
	private int iTableSolutionIndex = 0;
	private int iDebugModeTriggerCounter = 0;
	private boolean isSetSeatsuggestChangeDisplayMode = false;
	private boolean isFirstTimeForceCalcOverChosen = true;
	private boolean isForceExlvExpandAll = true;
	private View vRequestFooter;
	private View vLastClickedBtn;
	private boolean bGrandMode = false;

	/**
	 * Runs on the main looper. Each message asks for the seat suggestion to be recomputed, and
	 * only the last message in a burst is acted on.
	 */
	private class PresetSuggestHandler extends Handler {
		public PresetSuggestHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Only apply the suggestion when no newer request is queued.
			if (!hasMessages(0)) {
				if (BuildConfigWrapper.inDebug())
					Log.d(TAG, "PresetSuggestHandler sabm.getTotalPeople()=" + sabm.getTotalPeople());
				setSeatSuggest();
			}
		}
	}

	/**
	 * Current display settings for the seat list. The order gap and the threshold are in minutes,
	 * and they start from the values set in onCreate.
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

	private class RefreshDisplayModeHandler extends Handler {
		public RefreshDisplayModeHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other pending refreshes are dropped, so a burst of requests redraws the seats
			// only once.
			removeCallbacksAndMessages(null);
			// The seats are not redrawn once the activity is finishing or destroyed, because the
			// views may already be gone.
			if (!context.isFinishing() && !context.isDestroyed()) {
				showSeats();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is stored here and is used as the context by the handlers, dialogs and
		// intents below.
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context = getActivity());
		bookingResultHandler = new NSFBookingResultHandler(context);
		resolver = context.getContentResolver();
		refreshUIHandler = new RefreshUIHandler(this);
		orderTableContentObserver = new DBContentObserver(refreshUIHandler);
		hde_tolistwithbacktomain = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
				intent.putExtra("showlistheader", false);
				intent.putExtra("arorders", sabm.getOrderId());
				intent.putExtra("showcanceledorder", true);
				// Grand mode passes the seat management's unresolved orders and forced tables to
				// the list screen instead of returning to the main view.
				if (sabm.isGrandMode()) {
					intent.putExtra(GRANDMODE, sabm.isGrandMode());
					intent.putExtra("notableassignedacceptingorders", storeAppSeatManagement.getNoTableAssignedAcceptingOrders());
					intent.putExtra("cantautosolutionbookingorders", storeAppSeatManagement.getCantAutoSolutionBookingOrders());
					intent.putExtra("forcedonetables", storeAppSeatManagement.getForceDoneTables());
					intent.putExtra("forcedoneseats", storeAppSeatManagement.getForceDoneSeats());
				}
				else {
					intent.putExtra("backtomainview", true);
				}
				context.startActivity(intent);
			}
		};
		hde_tobookinglist = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				Intent intent = new Intent();
            	intent.setClass(context, MyApplication.MainActivityClass);
           	 	// CLEAR_TOP with SINGLE_TOP brings the existing main activity forward and drops
           	 	// the screens above it, instead of stacking a new copy.
           	 	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           	 	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(intent);
			}
		};
		Bundle bundle = getArguments();
		if (bundle != null) {
			strTitle = bundle.getString(TITLE, "");
			// The mode arrives as an ordinal. A missing key gives 0, which is NORMAL, and a value
			// outside the enum's range throws.
			eOpMode = EOpMode.values()[bundle.getInt(EOpMode.class.getName(), 0)];
			bEnableNavibar = bundle.getBoolean(ENABLENAVIBAR, true);
			bScheduleMode = bundle.getBoolean(SCHEDULEMODE, false);
			bForceDisableDepositFeature = bundle.getBoolean(DISABLEDEPOSITBTN, false);
			bGrandMode = bundle.getBoolean(GRANDMODE, false);
			orderId = bundle.getString(ORDERID, "");
		}
		sabm = StoreAppBookingModel.getCarriedModel();
		if (dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
		}			
		else {
			// An explicit order id takes priority over any carried model. The carried slot is
			// cleared, and the model is rebuilt from that order.
			if (orderId.length() > 0) {
				StoreAppBookingModel.setCarriedModel(null);
				sabm = new StoreAppBookingModel(context, bookingResultHandler);
				sabm.initFromOrderId(orderId);
			} 
			else {
				// A model carried in from the previous screen is reused as is. A new one is only
				// created, with its order source taken from the mode, when nothing was carried.
				if (sabm == null) {
					sabm = new StoreAppBookingModel(context, bookingResultHandler);
					switch (eOpMode) {
					case WALKIN:
						sabm.init(EnumOrderFrom.Walkin);
						break;
					default:
						sabm.init(EnumOrderFrom.StoreSelf);
						break;
					}
				}	
			}	
			if (bGrandMode)
				sabm.setGrandMode(bGrandMode);
			Calendar Now = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
			storeAppSeatManagement = sabm.getStoreAppSeatManagement();
			walkinModel = new StoreManagerWalkinDrawerModel(context);
			// A table assignment counts as new only when the model has no previously chosen
			// tables.
			isNewAssignTable = (storeAppSeatManagement.hsPrevChoosedTables.size() == 0);
			// Deposits need all of these: a contract type containing "deposit" in any case, at
			// least one payment method, an order that is not a walk-in, and an order that is still
			// Requested or Reserved.
			if ((dataEngine.mStoreAppCustomInfo.strContractType.toLowerCase().indexOf("deposit") >= 0) && 
				(dataEngine.mStoreAppCustomInfo.alPaymentMethods.size() > 0) &&
				(sabm.getOrderFrom() != EnumOrderFrom.Walkin) && 
				((sabm.getOrder().orderState == OrderState.Requested) || (sabm.getOrder().orderState == OrderState.Reserved))) 
				bDepositFeatureEnabled = true;
			cReferenceDate = sabm.getOrder().getAcceptedDateTime();
			// Schedule mode keeps the order's accepted time as the reference. Otherwise a clone of
			// the corrected "now" is used, so trimming the seconds below never changes Now itself.
			if (!bScheduleMode) {
				cReferenceDate = (Calendar)Now.clone();
			}
			// Seconds and milliseconds are dropped so the reference date sits on a whole minute.
			cReferenceDate.set(Calendar.SECOND, cReferenceDate.getActualMinimum(Calendar.SECOND));
			cReferenceDate.set(Calendar.MILLISECOND, cReferenceDate.getActualMinimum(Calendar.MILLISECOND));
			// Forces the calendar to recompute its fields.
			cReferenceDate.getTimeInMillis();
			storeAppSeatManagement.clearTableMarks();
		}
		storeAppSeatManagement.setSeatLockMode(false);
		int totalmins = Math.max(storeAppSeatManagement.getBookingLotTime(), storeAppSeatManagement.getStoreDefaultBookingLotTime());
		//Start in warning display mode
		displayModeParams.strDisplayMode = "warning";
		displayModeParams.bWarningMode = true;;
		displayModeParams.bNotShowBookedSeats = false;
		displayModeParams.bNotShowAcceptedSeats = false;
		// Integer division of the longer of the two lot times, e.g. 90 minutes gives a 15 minute
		// gap. Anything under 6 minutes gives a gap of 0.
		displayModeParams.iOrderGap = totalmins / ORDERGAPTOTALSTEP;
		displayModeParams.iNextOrderGapThreshold = displayModeParams.iOrderGap;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation. When it is reused, it is first
		// detached from its old parent, which is assumed to be a FrameLayout, so it can be
		// attached again.
		if (contentView == null) {	
			contentView = inflater.inflate(R.layout.storeapp_bookingnewseat, container, false);
			if (dataEngine.mStoreAppCustomInfo == null) {
				AmstUtils.ForceReturnToHomeActivity(context);
				context.finish();
			}
			else {
				initUI();
			} 
		} else {
			if (contentView.getParent() != null) {
				((FrameLayout)contentView.getParent()).removeAllViews();
			}
		}
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the click guard in case a click left for another screen before the guard was
		// reset.
		bRunningLastclick = false;
		// The observer is registered here and unregistered in onPause, so order table changes only
		// refresh the UI while the screen is resumed.
		resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
		if (context instanceof StoreAppFragmentActivity) {
			((StoreAppFragmentActivity)context).requestDisallowInterceptTouchEvent(true);
		}
		if (sabm != null) {
			// Booking results go to this fragment only while it is resumed. onPause detaches the
			// handler again.
			sabm.setOuterHandler(bookingResultHandler);
		}	
		refreshUIHandler.sendEmptyMessage(EnumUICommand.REFRESHALL.ordinal());
		refreshOnlineStatusHandler.sendEmptyMessage(0);
		if (context != null)
			AmstUtils.close_soft_keyboard(context, 500);
	}

	@Override
	public void onPause() {
		resolver.unregisterContentObserver(orderTableContentObserver);
		if (sabm != null) {
			sabm.setOuterHandler(null);
		}	
		// Pending timed refreshes are cancelled so they do not run while the screen is paused.
		refreshReferenceDateHandler.removeCallbacksAndMessages(null);
		durationRefreshHandler.removeCallbacksAndMessages(null);
		refreshOnlineStatusHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops the cached view so a new instance of the fragment inflates its own view.
		contentView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Re-entry guard: any click that arrives while a previous click is still being handled is
		// ignored. The guard is cleared again at the end of the method.
		synchronized(bRunningLastclick) {
			if (bRunningLastclick)
				return;
			else {
				bRunningLastclick = true;
			}	
		}
		if ((id == R.id.nv_title2) || (id == R.id.tv_description)) {
			ChangeDiaplayModeDialog dialog = new ChangeDiaplayModeDialog(context);
			dialog.show();  
		}
		else if (id == R.id.tv_right_function) {
			mDrawerLayout.openDrawer(sm_walkin_drawer);
		}
		else {
			switch (id) {
			case R.id.rb_tab0:
				changeDisplayMode("warning");
				break;
			case R.id.rb_tab1:
				changeDisplayMode(1, "warning");
				break;
			case R.id.rb_tab2:
				changeDisplayMode("booking");
				break;
			case R.id.rb_tab3:
				changeDisplayMode("");
				break;
			case R.id.tv_btn1:
				// Back: the table marks are reset and the seats reprocessed before the screen
				// closes.
				storeAppSeatManagement.resetTableMarks();
				sabm.processSeats(true);
				context.finish();
				break;
			case R.id.tv_btn2:
				if (BuildConfigWrapper.inDebug())
					Log.d(TAG, "tv_btn2 getChoosedTableGlobalIdString="+storeAppSeatManagement.getChoosedTableGlobalIdString());
				if (eOpMode == StoreManagerBookingNewSeatFragment.EOpMode.NORMAL) {
					// Every confirm path needs both checkCanSplit and checkSeats to pass before
					// anything is sent or the screen moves on.
					if (sabm.checkCanSplit()) {
						if (sabm.checkSeats()) {
							if (sabm.getOldOrder() != null) {
								// An order that became Standby only while being edited gets its
								// previous source back before it is sent.
								if ((sabm.getOldOrder().eOrderFrom != EnumOrderFrom.Standby) && (sabm.getOrder().eOrderFrom == EnumOrderFrom.Standby)) {
									sabm.getOrder().eOrderFrom = sabm.getOldOrder().eOrderFrom;
								}
							}
							sabm.ProcessSendOrder();
						}
					}
				}
				else if (eOpMode == EOpMode.NEWBOOKING) {
					if (sabm.checkCanSplit()) {
						if (sabm.checkSeats()) {
							Intent intent = new Intent(context, StoreAppFragmentActivity.class);
							intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
							intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
							context.startActivity(intent);
						}
					}
				}
				else if (eOpMode == EOpMode.WALKIN) {
					int people = storeAppSeatManagement.calcChoosedSeats(); 
					// When a table solution was chosen, its people count and lot times are
					// applied. Without one, the order becomes a plain walk-in with its create and
					// due times reset.
					if (tableSolutionSortingByTime != null) {
						people = tableSolutionSortingByTime.iTotalPeople;
						sabm.setBookingLotTime(storeAppSeatManagement.getBookingLotTime());
						sabm.setUserConfirmedBookingLotTime(storeAppSeatManagement.getUserConfirmedBookingLotTime());
					}
					else {
						sabm.setOrderFrom(EnumOrderFrom.Walkin);
						sabm.resetOrderCreateTimeAndDueTime();
					}
					// The people count is only overwritten outside grand mode, and only when it is
					// positive.
					if (!bGrandMode && (people > 0))
						sabm.setPeople(people, 0, -1);
					if (sabm.checkCanSplit()) {
						if (sabm.checkSeats()) {
							StoreAppGeneralUserInfo info = StoreAppUtils.getMyUserInfo(context);
							// Walk-ins are sent directly in grand mode or when the user's settings
							// skip the info page. Otherwise the model is carried to the info step,
							// which shows the people count.
							if ((sabm.getOrderFrom() == EnumOrderFrom.Walkin) && (bGrandMode || (info.eConfigWalkinSkipInfoAndDonePage == EnumYesNo.YES))) {
								sabm.ProcessSendOrder();
							}
							else {
								// Puts the model in the carried slot, the same slot that onCreate
								// reads back with getCarriedModel.
								StoreAppBookingModel.setCarriedModel(sabm);
								Intent intent = new Intent(context, StoreAppFragmentActivity.class);
								intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
								intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
								intent.putExtra("step3showpeoplecount", true);
								intent.putExtra("scrolltouserphone", true);
								context.startActivity(intent);
							}
						}	
					}
				}
				else {
					if (sabm.checkCanSplit()) {
						if (sabm.checkSeats()) {
							sabm.ProcessUpdateOrder();
						}	
					}
				}
				break;
			case R.id.tv_btn3:
				if (sabm.checkCanSplit()) {
					if (sabm.checkSeats()) {
						// The payment request screen opens only when the overbooking check also
						// passes.
						if (sabm.checkOverbooking()) { 
							StoreAppBookingModel.setCarriedModel(sabm);
							Intent intent = new Intent(context, StoreAppFragmentActivity.class);
							intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerPaymentRequestFragment.class.getName());
							context.startActivity(intent);
						}
					}	
				}	
				
				break;

			default:
				break;
			}
		}
		synchronized(bRunningLastclick) {
			bRunningLastclick = false;
		}
		// Remembers the last view that was clicked, whether or not the click did anything.
		vLastClickedBtn = v;
	}
	
}
