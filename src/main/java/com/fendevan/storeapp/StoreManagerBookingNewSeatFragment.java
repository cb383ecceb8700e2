/*
 * Fragment screen where staff pick tables for one booking model (sabm): an existing order, a new
 * booking, a walk-in or an order update, as chosen by the arguments read in onCreate. Refreshes
 * flow through main-looper handlers. A reference-date refresh keeps cReferenceDate at the current
 * minute unless it lies more than a minute ahead, passes it to the seat management and starts a
 * background count. When the seat management reports LOAD_DONE, the per-mode table sets in
 * ilhmLastTableShown are rebuilt, a table solution may be applied and a display mode is chosen.
 * changeDisplayMode checks a mode against those sets, updates the tabs and posts showSeats, which
 * feeds the list adapter and ends in JudgeNextBtnShow; booking-model results arrive on
 * NSFBookingResultHandler, which shows dialogs and navigates away.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.adapters.SeatExpandableListAdapter;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.handlers.TableListExpandableListViewScrollHandler;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import com.fendevan.storeapp.view.InterceptTouchEXLV;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the click listener for the display-mode tabs, the title, the description and the
 * bottom buttons that initUI wires up. It implements Refreshable so the RefreshUIHandler built in
 * onCreate can be given this fragment.
 */
public class StoreManagerBookingNewSeatFragment extends Fragment implements Refreshable, View.OnClickListener {
    private static final String TAG = StoreManagerBookingNewSeatFragment.class.getSimpleName();
	/**
	 * Bundle keys read in onCreate. A non-empty ORDERID makes onCreate build a fresh booking model
	 * from that order and ignore any carried model. GRANDMODE is also written into the list intent
	 * built by hde_tolistwithbacktomain.
	 */
	public static final String TITLE = "title";
	public static final String ORDERID = "orderid";
	public static final String ENABLENAVIBAR = "enablenavibar";
	public static final String SCHEDULEMODE = "schedulemode";
	public static final String DISABLEDEPOSITBTN = "disabledepositbtn";
	public static final String GRANDMODE = "grandmode";
	/**
	 * Number of order-gap steps. The booking lot time is divided by it to get one step's length;
	 * for example a 90-minute lot gives 15-minute steps. This matches the numeric display modes
	 * "1" to "6" and the progress bar maximum of 6.
	 */
	public static final int ORDERGAPTOTALSTEP = 6;
	private View contentView = null;
	/**
	 * Set true while onClick runs so a nested or repeated click returns at once. onResume sets it
	 * false again, so a click interrupted by leaving the screen cannot keep the buttons blocked.
	 */
	private Boolean bRunningLastclick = false;
	/**
	 * onCreate reads this mode as an ordinal with values()[int], so the order of the constants is
	 * part of the argument format that callers send.
	 */
	public enum EOpMode {
         NORMAL,
         NEWBOOKING, //新增訂位
         WALKIN,     //走入
         UPDATEORDER //修改訂單
     };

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
	/**
	 * Stays NORMAL when the fragment has no arguments. Only WALKIN mode shows the right-function
	 * button and allows the walk-in drawer to unlock.
	 */
	private EOpMode eOpMode = EOpMode.NORMAL;
    private RefreshOnlineStatusHandler refreshOnlineStatusHandler = new RefreshOnlineStatusHandler();
     private MySeatManagementHandler mySeatManagementHandler=new MySeatManagementHandler();
	private PresetSuggestHandler presetSuggestHandler = new PresetSuggestHandler();
	/**
	 * Booking model being edited. onCreate either takes it from StoreAppBookingModel's carried
	 * model, builds it from ORDERID, or creates it new. It is carried to the next screen by
	 * setCarriedModel before several navigations.
	 */
	private StoreAppBookingModel sabm = null;
	private boolean bEnableNavibar = true;
	private String strTitle = "";
	private String orderId = "";
	/**
	 * True when the seat management had no previously chosen tables at creation. showSeats uses
	 * it, together with a Standby origin, to tell the adapter this is a first assignment.
	 */
	private boolean isNewAssignTable = false;
	private boolean initialShowRightDrawerDone = false;
	/**
	 * One-shot request set by setSolution. The next showSeats consumes it by scrolling the list to
	 * the suggested or previously chosen table, then clears it.
	 */
	private boolean bScrolltoSuggestTable = false;
	private TableListExpandableListViewScrollHandler tableListExpandableListViewScrollHandler = null;
	/**
	 * Minute for which seat status is computed, with seconds and milliseconds always set to zero.
	 * refreshUI snaps it to the current minute once it is no more than 60 s ahead. setSolution
	 * moves it to now plus the solution's waiting time.
	 */
	private Calendar cReferenceDate; 
	/**
	 * True while cReferenceDate lies in the future. refreshUI clears it when the reference minute
	 * reaches now, and setSolution recomputes it for Standby orders. getDisplayModeParams copies
	 * it into every mode's parameters.
	 */
	private boolean bScheduleMode = false;
	/**
	 * Set in onCreate from contract, payment and order-state checks. bForceDisableDepositFeature
	 * overrides it in initUI and again in refreshUI, so the deposit button rl_btn3 only shows when
	 * both allow it.
	 */
	private boolean bDepositFeatureEnabled = false;
	private boolean bForceDisableDepositFeature = false;
	private StoreAppSeatManagement storeAppSeatManagement;
	/**
	 * Table solution now applied, or null when none is. When set, its iTotalPeople replaces the
	 * model's people count in the title, in the walk-in submit and in the standby handoff.
	 */
	private TableSolutionSortingByTime tableSolutionSortingByTime;
	private StoreManagerWalkinDrawerModel walkinModel;
	private ToNormalStandbyHandler toNormalStandbyHandler = new ToNormalStandbyHandler();
	//last tables shown, keyed by display mode
    private IndexLinkedHashMap<String, HashSet<StoreAppSeatInfo>> ilhmLastTableShown = new IndexLinkedHashMap<>(); 
	/**
	 * Parameters of the mode now shown. changeDisplayMode replaces it with a new instance from
	 * getDisplayModeParams, and showSeats passes its flags to the adapter.
	 */
	private DisplayModeParams displayModeParams = new DisplayModeParams();
	/**
	 * Position of the shown solution in the seat management's alTableSolutionSortingByTime. The
	 * footer's left and right buttons move it, and setSolution(null) resets it to 0.
	 */
	private int iTableSolutionIndex = 0;
	/**
	 * showSeats shows the MotionLayout slide footer instead of the plain standby frame only when
	 * this counter is at least 10.
	 */
	private int iDebugModeTriggerCounter = 0;
	/**
	 * Set when setSolution(null) picks the first solution itself. setSeatSuggest then jumps to the
	 * mode where the chosen or suggested table first appears, instead of staying in the current
	 * mode, and clears the flag.
	 */
	private boolean isSetSeatsuggestChangeDisplayMode = false;
	/**
	 * Makes the first showSeats call calcIsOverChosen(true) once. Later calls leave over-chosen
	 * checking to the dialog and drawer paths.
	 */
	private boolean isFirstTimeForceCalcOverChosen = true;
	/**
	 * When true, the next showSeats expands every group and then clears it. changeDisplayMode sets
	 * it again except for a zero-step switch into a section-sorted mode.
	 */
	private boolean isForceExlvExpandAll = true;
	private View vRequestFooter;
	/**
	 * Last view passed to onClick. The left button of the no-auto-solution dialog calls
	 * callOnClick on it to run the interrupted action again.
	 */
	private View vLastClickedBtn;
	private boolean bGrandMode = false;

	/**
	 * Runs setSeatSuggest on the main thread. LOAD_DONE posts message 0 here after the per-mode
	 * table sets are rebuilt, so the suggestion can read them.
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
	 * Value holder built by getDisplayModeParams. Its defaults match the "" mode except iOrderGap,
	 * which onCreate and getDisplayModeParams replace with the lot time divided by
	 * ORDERGAPTOTALSTEP.
	 */
	private class DisplayModeParams {
		private String strDisplayMode = "";
		private int iOrderGapStep = 0;
		private boolean bWarningMode = false;
		private boolean bNotShowBookedSeats = false;
		private boolean bNotShowAcceptedSeats = false;
		/**
		 * Minutes ahead used by the adapter and the seat generator: step times gap. For example
		 * step 3 with a 15-minute gap gives 45; modes other than "1" to "6" give 0.
		 */
		private int iNextOrderGapThreshold = 0;
		private int iOrderGap = 15;
		private boolean bScheduleMode = false;
		private boolean bDisplayBookingWithScheduleMode = false;
		private boolean bShowSectionSort = false;
	}

	/**
	 * Calls showSeats on the main thread. Clearing its own queue first turns several quick
	 * changeDisplayMode calls into a single redraw.
	 */
	private class RefreshDisplayModeHandler extends Handler {
		public RefreshDisplayModeHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeCallbacksAndMessages(null);
			// Skips the redraw while the activity is closing, since showSeats touches views and
			// the drawer.
			if (!context.isFinishing() && !context.isDestroyed()) {
				showSeats();
			}
		}
	}
	
	/**
	 * Order matters here. The context is stored inside the GetInstance call and used by every
	 * handler built after it. The booking model is chosen next. When custom info is missing the
	 * method returns early, leaving storeAppSeatManagement null, which onResume checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The assignment inside the argument sets the context field before bookingResultHandler
		// and the resolver are created from it.
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context = getActivity());
		bookingResultHandler = new NSFBookingResultHandler(context);
		resolver = context.getContentResolver();
		refreshUIHandler = new RefreshUIHandler(this);
		orderTableContentObserver = new DBContentObserver(refreshUIHandler);
		// Opens the simple booking list filtered to this order. In grand mode it also passes the
		// seat management's unassigned, unsolved and force-done lists; otherwise it asks the list
		// to go back to the main view.
		hde_tolistwithbacktomain = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
				intent.putExtra("showlistheader", false);
				intent.putExtra("arorders", sabm.getOrderId());
				intent.putExtra("showcanceledorder", true);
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
		// Returns to the main activity class. CLEAR_TOP with SINGLE_TOP reuses an existing
		// instance and drops the screens above it.
		hde_tobookinglist = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				Intent intent = new Intent();
            	intent.setClass(context, MyApplication.MainActivityClass);
           	 	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           	 	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(intent);
			}
		};
		Bundle bundle = getArguments();
		if (bundle != null) {
			strTitle = bundle.getString(TITLE, "");
			// A missing key gives ordinal 0, NORMAL. An ordinal outside the enum's range throws
			// ArrayIndexOutOfBoundsException.
			eOpMode = EOpMode.values()[bundle.getInt(EOpMode.class.getName(), 0)];
			bEnableNavibar = bundle.getBoolean(ENABLENAVIBAR, true);
			bScheduleMode = bundle.getBoolean(SCHEDULEMODE, false);
			bForceDisableDepositFeature = bundle.getBoolean(DISABLEDEPOSITBTN, false);
			bGrandMode = bundle.getBoolean(GRANDMODE, false);
			orderId = bundle.getString(ORDERID, "");
		}
		// The carried model is read first. The ORDERID branch then clears it and builds a new
		// model, so a later screen does not pick up a model left by an earlier one.
		sabm = StoreAppBookingModel.getCarriedModel();
		if (dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}			
		else {
			if (orderId.length() > 0) {
				StoreAppBookingModel.setCarriedModel(null);
				sabm = new StoreAppBookingModel(context, bookingResultHandler);
				sabm.initFromOrderId(orderId);
			} 
			else {
				// With no carried model a new one is created. WALKIN mode starts it as a walk-in
				// order and every other mode as a store-made order.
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
			// Server-corrected current time in the model's time zone. It becomes the reference
			// minute unless schedule mode keeps the order's accepted time.
			Calendar Now = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
			storeAppSeatManagement = sabm.getStoreAppSeatManagement();
			walkinModel = new StoreManagerWalkinDrawerModel(context);
			// Read before clearTableMarks below, so it reflects the tables the order already held.
			isNewAssignTable = (storeAppSeatManagement.hsPrevChoosedTables.size() == 0);
			// Deposit needs all four conditions: a contract type containing "deposit"
			// (case-insensitive), at least one payment method, an origin other than walk-in, and a
			// Requested or Reserved order.
			if ((dataEngine.mStoreAppCustomInfo.strContractType.toLowerCase().indexOf("deposit") >= 0) && 
				(dataEngine.mStoreAppCustomInfo.alPaymentMethods.size() > 0) &&
				(sabm.getOrderFrom() != EnumOrderFrom.Walkin) && 
				((sabm.getOrder().orderState == OrderState.Requested) || (sabm.getOrder().orderState == OrderState.Reserved))) 
				bDepositFeatureEnabled = true;
			// Schedule mode starts from the order's accepted time; otherwise a copy of now is
			// used. Either way seconds and milliseconds are then zeroed, for example 18:42:37.512
			// becomes 18:42:00.000.
			cReferenceDate = sabm.getOrder().getAcceptedDateTime();
			if (!bScheduleMode) {
				cReferenceDate = (Calendar)Now.clone();
			}
			cReferenceDate.set(Calendar.SECOND, cReferenceDate.getActualMinimum(Calendar.SECOND));
			cReferenceDate.set(Calendar.MILLISECOND, cReferenceDate.getActualMinimum(Calendar.MILLISECOND));
			// Forces the calendar to recompute its fields.
			cReferenceDate.getTimeInMillis();
			storeAppSeatManagement.clearTableMarks();
		}
		// Turns seat lock mode off for the seat management this screen edits.
		storeAppSeatManagement.setSeatLockMode(false);
		// The longer of the current and the store-default lot time. For example 90 and 120 give
		// 120, so iOrderGap below is 120/6 = 20 minutes.
		int totalmins = Math.max(storeAppSeatManagement.getBookingLotTime(), storeAppSeatManagement.getStoreDefaultBookingLotTime());
		//Start in warning display mode
		displayModeParams.strDisplayMode = "warning";
		displayModeParams.bWarningMode = true;;
		displayModeParams.bNotShowBookedSeats = false;
		displayModeParams.bNotShowAcceptedSeats = false;
		// Integer division: a 100-minute lot gives 16-minute steps, and the 4 minutes left over
		// are dropped.
		displayModeParams.iOrderGap = totalmins / ORDERGAPTOTALSTEP;
		displayModeParams.iNextOrderGapThreshold = displayModeParams.iOrderGap;

	}

	/**
	 * The inflated view is cached in contentView. On a later call it is reused after being
	 * detached from its old parent, so initUI runs once per inflation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {	
			contentView = inflater.inflate(R.layout.storeapp_bookingnewseat, container, false);
			// Same early exit as onCreate, leaving initUI uncalled and the view fields null.
			if (dataEngine.mStoreAppCustomInfo == null) {
				AmstUtils.ForceReturnToHomeActivity(context);
				context.finish();
			}
			else {
				initUI();
			} 
		} else {
			// The cast expects the previous parent to be a FrameLayout; all of its children are
			// removed so the cached view can be attached again.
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
		// Without custom info onCreate returned early and the views were never set up.
		if (storeAppSeatManagement == null) return;
		// Clears a click guard that may have been left set when the screen was left during
		// onClick.
		bRunningLastclick = false;
		// Watches the order table and its descendant URIs, so order changes reach refreshUIHandler
		// while the screen is resumed. onPause unregisters it.
		resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
		if (context instanceof StoreAppFragmentActivity) {
			((StoreAppFragmentActivity)context).requestDisallowInterceptTouchEvent(true);
		}
		if (sabm != null) {
			sabm.setOuterHandler(bookingResultHandler);
		}	
		// Starts a full refresh, and the next call starts the 3-second online-status loop.
		refreshUIHandler.sendEmptyMessage(EnumUICommand.REFRESHALL.ordinal());
		refreshOnlineStatusHandler.sendEmptyMessage(0);
		// Closes the soft keyboard with a 500 ms delay argument.
		if (context != null)
			AmstUtils.close_soft_keyboard(context, 500);
	}

	/**
	 * Undoes onResume. It stops database notifications, detaches the booking model's outer handler
	 * so results are not delivered while paused, and stops the reference-date, duration and
	 * online-status loops.
	 */
	@Override
	public void onPause() {
		resolver.unregisterContentObserver(orderTableContentObserver);
		if (sabm != null) {
			sabm.setOuterHandler(null);
		}	
		refreshReferenceDateHandler.removeCallbacksAndMessages(null);
		durationRefreshHandler.removeCallbacksAndMessages(null);
		refreshOnlineStatusHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Dropping the cached view makes a new inflation build its views from scratch.
	 */
	@Override
	public void onDestroy() {
		contentView = null;
		super.onDestroy();
	}

	/**
	 * The guard around the switch blocks re-entry while a click is handled. It is cleared at the
	 * end, and the clicked view is kept for replay by the no-auto-solution dialog.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		synchronized(bRunningLastclick) {
			if (bRunningLastclick)
				return;
			else {
				bRunningLastclick = true;
			}	
		}
		// The title and description both open the display-mode picker dialog.
		if ((id == R.id.nv_title2) || (id == R.id.tv_description)) {
			ChangeDiaplayModeDialog dialog = new ChangeDiaplayModeDialog(context);
			dialog.show();  
		}
		else if (id == R.id.tv_right_function) {
			mDrawerLayout.openDrawer(sm_walkin_drawer);
		}
		else {
			switch (id) {
			// Tab 0 shows warnings, tab 2 booked tables and tab 3 all tables. Tab 1 steps one
			// place past "warning" in the list of modes that have tables, which is the first
			// order-gap or all-empty mode with tables.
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
			// Back: clears the table marks, lets the model process the seats, then closes the
			// activity without submitting.
			case R.id.tv_btn1:
				storeAppSeatManagement.resetTableMarks();
				sabm.processSeats(true);
				context.finish();
				break;
			case R.id.tv_btn2:
				if (BuildConfigWrapper.inDebug())
					Log.d(TAG, "tv_btn2 getChoosedTableGlobalIdString="+storeAppSeatManagement.getChoosedTableGlobalIdString());
				// For an existing order, an origin switched to Standby on this screen is reverted
				// to the old order's origin before sending, unless the old order was already
				// Standby.
				if (eOpMode == StoreManagerBookingNewSeatFragment.EOpMode.NORMAL) {
					if (sabm.checkCanSplit()) {
						if (sabm.checkSeats()) {
							if (sabm.getOldOrder() != null) {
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
					if (tableSolutionSortingByTime != null) {
						people = tableSolutionSortingByTime.iTotalPeople;
						sabm.setBookingLotTime(storeAppSeatManagement.getBookingLotTime());
						sabm.setUserConfirmedBookingLotTime(storeAppSeatManagement.getUserConfirmedBookingLotTime());
					}
					else {
						sabm.setOrderFrom(EnumOrderFrom.Walkin);
						sabm.resetOrderCreateTimeAndDueTime();
					}
					// Grand mode keeps the model's people count, as does a count of zero.
					if (!bGrandMode && (people > 0))
						sabm.setPeople(people, 0, -1);
					if (sabm.checkCanSplit()) {
						if (sabm.checkSeats()) {
							StoreAppGeneralUserInfo info = StoreAppUtils.getMyUserInfo(context);
							// Walk-ins submit at once in grand mode or when the user setting skips
							// the info page; otherwise the model is carried to info step 3 with
							// the people count and phone field in view.
							if ((sabm.getOrderFrom() == EnumOrderFrom.Walkin) && (bGrandMode || (info.eConfigWalkinSkipInfoAndDonePage == EnumYesNo.YES))) {
								sabm.ProcessSendOrder();
							}
							else {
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
			// Deposit button: after the split, seat and overbooking checks the model is carried to
			// the payment request screen.
			case R.id.tv_btn3:
				if (sabm.checkCanSplit()) {
					if (sabm.checkSeats()) {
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
		vLastClickedBtn = v;
	}
	
    /**
     * Refreshable entry point. SEND_DATA_WITH_OBJECT does nothing. Every other command schedules
     * the reference-date refresh 100 ms later; that handler clears its own queue, so commands
     * arriving within the window lead to one refresh.
     */
    public void refreshUI(EnumUICommand enumUICommand, Object objData) {
        switch (enumUICommand) {
            case SEND_DATA_WITH_OBJECT:
                if (objData instanceof Integer) {
                }
                break;
            default:
                refreshReferenceDateHandler.sendEmptyMessageDelayed(0, 100);
                break;
        }
    }

    /**
     * Puts the standby MotionLayout back to progress 0 after a delay. A new instance is created
     * for each use, so hasMessages only sees that instance's own queue.
     */
    private class ResetSlideHandler extends Handler {
        public ResetSlideHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //only reset when no further reset message is pending
            if(!hasMessages(0) && ml_standby != null){
                //默認過渡狀態Start,重置為原始狀態
                ml_standby.setProgress(0);
            }
        }
    }

    /**
     * Finds and wires the views of the cached layout. It needs storeAppSeatManagement, sabm and
     * walkinModel from onCreate. The footers built here are attached to the list later in
     * showSeats.
     */
    private void initUI() {
        // navigation bar
        navigationbar2 = (RelativeLayout) contentView.findViewById(R.id.navigationbar2);
        // Arguments can hide the navigation bar. RefreshOnlineStatusHandler still colors it every
        // 3 seconds.
        if (bEnableNavibar) navigationbar2.setVisibility(View.VISIBLE);
        else navigationbar2.setVisibility(View.GONE);
        nv_title2 = (TextView) navigationbar2.findViewById(R.id.nv_title2);
        nv_title2.setText("");
        tv_left_function = (TextView) navigationbar2.findViewById(R.id.tv_left_function);
        tv_left_function.setVisibility(View.VISIBLE);
        tv_left_function.setBackground(null);
        tv_description = (TextView) contentView.findViewById(R.id.tv_description);
        tv_description.setOnClickListener(this);

        rb_tab0 = (RadioButton) contentView.findViewById(R.id.rb_tab0);
        rb_tab0.setOnClickListener(this);
        rb_tab1 = (RadioButton) contentView.findViewById(R.id.rb_tab1);
        rb_tab1.setOnClickListener(this);
        rb_tab2 = (RadioButton) contentView.findViewById(R.id.rb_tab2);
        rb_tab2.setOnClickListener(this);
        rb_tab3 = (RadioButton) contentView.findViewById(R.id.rb_tab3);
        rb_tab3.setOnClickListener(this);

        ll_seekbar = (LinearLayout) contentView.findViewById(R.id.ll_seekbar);
        tvMinutesLeft = (TextView) contentView.findViewById(R.id.tvMinutesLeft);
        tvMinutesRight = (TextView) contentView.findViewById(R.id.tvMinutesRight);
        pb_emptytable = (ProgressBar) contentView.findViewById(R.id.pb_emptytable);
        ll_seekbar.setVisibility(View.GONE);
        // The labels show the lot time and twice the lot time; a 90-minute lot gives 90 and 180.
        // changeDisplayMode rewrites both each time the mode changes.
        int iLeftRight = Math.max(storeAppSeatManagement.getBookingLotTime(), storeAppSeatManagement.getStoreDefaultBookingLotTime());
        StringBuilder sb = new StringBuilder();
        sb.append("後續 ").append(iLeftRight).append(" 分鐘後 ～");
        tvMinutesLeft.setText(sb.toString());
        sb = new StringBuilder();
        sb.append("～ ").append(iLeftRight * 2).append(" 分鐘內");
        tvMinutesRight.setText(sb.toString());
        // Six steps match the numeric modes "1" to "6". changeDisplayMode sets 7 for "allempty",
        // and ProgressBar clamps that to the full bar.
        pb_emptytable.setMax(6);

        exlv = (InterceptTouchEXLV) contentView.findViewById(R.id.exlv);
        exlv.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_matchingviewbg));
        tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
        tv_btn1.setOnClickListener(this);
        tv_right_function = (TextView) contentView.findViewById(R.id.tv_right_function);
        tv_right_function.setOnClickListener(this);

        tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
        tv_btn2.setOnClickListener(this);
        // The submit button starts disabled until JudgeNextBtnShow sees chosen tables, or sees a
        // mode that needs none.
        tv_btn2.setEnabled(false);
        tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.white));
        rl_btn3 = (RelativeLayout) contentView.findViewById(R.id.rl_btn3);
        tv_btn3 = (TextView) contentView.findViewById(R.id.tv_btn3);
        tv_btn3.setOnClickListener(this);
        tv_btn3.setEnabled(false);
        // The argument that disables the deposit button overrides the deposit check made in
        // onCreate.
        if (bForceDisableDepositFeature) bDepositFeatureEnabled = false;
        if (bDepositFeatureEnabled)
            rl_btn3.setVisibility(View.VISIBLE);
        else
            rl_btn3.setVisibility(View.GONE);

        if (eOpMode == EOpMode.WALKIN) {
            tv_right_function.setVisibility(View.VISIBLE);
        } else {
            tv_right_function.setVisibility(View.INVISIBLE);
        }

        tv_btn1.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.a50white)));
        tv_btn1.setText(context.getString(R.string.sb_back_s));

        mDrawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);

        // Opening the drawer unlocks it, refreshes the walk-in model, clears table marks and
        // confirmed warning orders, and resets the slide after 200 ms. Closing it sets the lock
        // mode, takes back the seat-management handler and applies the first solution.
        mDrawerLayout.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        if (walkinModel != null && mDrawerLayout.isDrawerOpen(sm_walkin_drawer)) walkinModel.refreshUI();
                        storeAppSeatManagement.clearTableMarks();
                        sabm.ilhmConfirmedWarningOrders.clear();
                        new ResetSlideHandler().sendEmptyMessageDelayed(0, 200);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // After closing, the drawer stays locked when solutions exist or a
                        // filtered mode is shown. It stays unlocked only in the "" mode with no
                        // solutions.
                        if (storeAppSeatManagement.alTableSolutionSortingByTime.size() > 0)
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        else if (displayModeParams.strDisplayMode.length() == 0)
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        else
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        storeAppSeatManagement.setHandler(mySeatManagementHandler);
                        // With a null argument setSolution applies the first solution if there is
                        // one; otherwise it marks a new order as walk-in and still schedules a
                        // refresh.
                        setSolution(null);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                });
        sm_walkin_drawer = contentView.findViewById(R.id.sm_walkin_drawer);
        // Edge swipe area is a fifth of the screen width, for example 216 px on a 1080 px screen.
        int drawerWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        AmstUtils.setDrawerEdgeSize(mDrawerLayout, drawerWidth);
        // Needs sm_walkin_drawer, so it must stay after the findViewById on the line above.
        walkinModel.init(this, mDrawerLayout, sm_walkin_drawer, sabm, mySeatManagementHandler);

        // Horizontal swipes on the list step the order-gap mode through mySeatManagementHandler.
        exlv.setGestureDetector(new GestureDetector(context, new RightSlideAdd15MinGestureListener()));
        tableListExpandableListViewScrollHandler = new TableListExpandableListViewScrollHandler(exlv);

        vStandbySlideFooter = View.inflate(context, R.layout.sm_seatstatuswalkinfooter, null);
        ml_standby = (MotionLayout) vStandbySlideFooter.findViewById(R.id.ml_standby);
        tv_booking_desc = (TextView) vStandbySlideFooter.findViewById(R.id.tv_booking_desc);
        fl_normalstandby = (FrameLayout) vStandbySlideFooter.findViewById(R.id.fl_normalstandby);
        tv_normalstandby = (TextView) vStandbySlideFooter.findViewById(R.id.tv_normalstandby);
        tv_booking_desc.setText("");
        vTableSolutionSelectFooter = View.inflate(context, R.layout.sm_tablesolutionswitchfooter, null);
        tv_leftbtn = (TextView) vTableSolutionSelectFooter.findViewById(R.id.tv_leftbtn);
        tv_rightbtn = (TextView) vTableSolutionSelectFooter.findViewById(R.id.tv_rightbtn);
        // Moves to the previous solution and does nothing at index 0.
        tv_leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iTableSolutionIndex > 0) {
                    iTableSolutionIndex--;
                    setSolution(storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex));
                }
            }
        });
        // Moves to the next solution. An index past the end, for example 5 after the list shrank
        // to 3, is pulled back to 2. setSolution runs only when the index actually changed.
        tv_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iTempIndex = iTableSolutionIndex;
                if (iTableSolutionIndex < storeAppSeatManagement.alTableSolutionSortingByTime.size() - 1) {
                    iTableSolutionIndex++;
                } else {
                    if (iTableSolutionIndex >= storeAppSeatManagement.alTableSolutionSortingByTime.size()) {
                        iTableSolutionIndex = storeAppSeatManagement.alTableSolutionSortingByTime.size() - 1;
                    }
                }
                if (iTableSolutionIndex != iTempIndex)
                    setSolution(storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex));
            }
        });
        vRequestFooter = View.inflate(context, R.layout.sm_newseat_requestfooter, null);
        cb_request = vRequestFooter.findViewById(R.id.cb_request);
        tv_request_desc = (TextView) vRequestFooter.findViewById(R.id.tv_request_desc);
    }

    /**
     * Does nothing once the fragment is detached. It decides the reference minute, sets up the
     * standby button and starts the background order count. RefreshReferenceDateHandler calls it
     * and then schedules the next minute tick.
     */
    private void refreshUI() {
        if (!isAdded()) return;
        if (bForceDisableDepositFeature) bDepositFeatureEnabled = false;
        if (bDepositFeatureEnabled) rl_btn3.setVisibility(View.VISIBLE);
        else rl_btn3.setVisibility(View.GONE);
        Calendar cRightNow = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
        // A reference no more than 60 s ahead, or already past, snaps to the current minute and
        // leaves schedule mode. For example with a reference of 19:00:00 and now 18:59:10, the
        // difference is 50 000 ms, so the reference becomes 18:59:00.
        if (cReferenceDate.getTimeInMillis() - cRightNow.getTimeInMillis() <= 60000) {
            cReferenceDate = (Calendar) cRightNow.clone();
            cReferenceDate.set(Calendar.SECOND, cReferenceDate.getActualMinimum(Calendar.SECOND));
            cReferenceDate.set(Calendar.MILLISECOND, cReferenceDate.getActualMinimum(Calendar.MILLISECOND));
            long lReferenceTimeInMilis = cReferenceDate.getTimeInMillis();
            bScheduleMode = false;
        }
        // While the walk-in drawer is open the seat-management handler is left as it is.
        if (!mDrawerLayout.isDrawerOpen(sm_walkin_drawer))
            storeAppSeatManagement.setHandler(mySeatManagementHandler);

        storeAppSeatManagement.setReferenceDate(cReferenceDate, dataEngine.mStoreAppCustomInfo);
        tv_left_function.setText(StoreAppUtils.formattedEricStyleDate(cReferenceDate));
        // New orders, modes other than NORMAL and orders already waiting get the standby button.
        // Other existing orders get check-in, which stores the device time in isWait and sends an
        // update.
        if (sabm.isNewOrder() || eOpMode != EOpMode.NORMAL || sabm.getOrder().isWait != 0l) {
            tv_normalstandby.setText(context.getString(R.string.smbnsf_standby_btn_title));
            tv_normalstandby.setOnClickListener(v -> toNormalStandbyHandler.sendEmptyMessage(0));
        } else {
            tv_normalstandby.setText(context.getString(R.string.smblf_checkin));
            tv_normalstandby.setOnClickListener(v -> {
                sabm.getOrder().isWait = Calendar.getInstance().getTimeInMillis();
                sabm.ProcessUpdateOrder(true);
            });
        }
        if (BuildConfigWrapper.inDebug())
            Log.d(TAG, "refreshUI cReferenceDate=" + StoreAppUtils.getISOUTCString(cReferenceDate));
        // The count runs off the main thread; UpdatebookingSeatStatusTask writes its result into
        // the standby footer.
        new TaskRunner().executeAsync(new UpdatebookingSeatStatusTask());
    }

    /**
     * Builds the title from the people count (the solution's count when one is applied), the
     * accepted time relative to cReferenceDate and the main contact. A shortfall prefix comes
     * first when fewer seats than people are chosen.
     */
    private void refreshTitle() {
        int iTotalPeople = sabm.getTotalPeople();
        int iChoosed = storeAppSeatManagement.calcChoosedSeats();
        SpannableStringBuilder sbTitle = new SpannableStringBuilder();
        if (tableSolutionSortingByTime != null) iTotalPeople = tableSolutionSortingByTime.iTotalPeople;
        if (strTitle.length() > 0) nv_title2.setText(strTitle);
        // For example 6 people with 4 chosen seats gives a yellow prefix holding the circled digit
        // for 2; shortfalls above 19 get no digit.
        if (iChoosed < iTotalPeople) {
            int iStart = sbTitle.length();
            String strBooking = new StringBuilder()
                    .append("少")
                    .append(getUnicodeCircleNumber(iTotalPeople - iChoosed))
                    .toString();
            sbTitle.append(strBooking);
            sbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), iStart, iStart + strBooking.length(), 0);
        }
        sbTitle.append(" ").append(String.valueOf(iTotalPeople)).append(" ").append(getString(R.string.people_unit)).append(" /")
                .append(" ").append(StoreAppUtils.formattedEricStyleDate(sabm.getOrder().getAcceptedDateTime(), cReferenceDate, false, false)).append(" 到").append(" /")
                .append(" ").append(AmstUtils.getOrderMainContactNameAndTitle(context, sabm.getOrder()));
        if (sbTitle.length() > 0)
            nv_title2.setText(sbTitle);
    }

    /**
     * The first call builds the adapter and attaches the footers; later calls only pass the new
     * mode's flags to the adapter. Every call then handles expansion, a pending scroll, drawer
     * locking, the solution footer and the button state.
     */
    private void showSeats()
    {
        if (iDebugModeTriggerCounter >= 10)
        {
            fl_normalstandby.setVisibility(View.GONE);
            ml_standby.setVisibility(View.VISIBLE);
        }
        else
        {
            fl_normalstandby.setVisibility(View.VISIBLE);
            ml_standby.setVisibility(View.GONE);
        }

        // Hidden on every redraw and shown again further down only when more than one solution
        // exists.
        vTableSolutionSelectFooter.setVisibility(View.GONE);

        if (seatExpandableListAdapter == null)
        {
            // Toggles a group from the header holder stored under the R.integer.Int_0 tag.
            // Exceptions, such as a missing tag, are printed and ignored.
            sectionTitleOnClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        SeatExpandableListAdapter.GroupCellHolder groupCellHolder = ((SeatExpandableListAdapter.GroupCellHolder) view.getTag(R.integer.Int_0));

                        groupCellHolder.isExpanded = !groupCellHolder.isExpanded;

                        if (groupCellHolder.isExpanded)
                            exlv.expandGroup(groupCellHolder.position);
                        else
                            exlv.collapseGroup(groupCellHolder.position);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // The request footer is only for requested or reserved orders that are neither walk-in
            // nor standby, in a mode other than NORMAL.
            if ( eOpMode != EOpMode.NORMAL && sabm.getOrderFrom() != EnumOrderFrom.Walkin && sabm.getOrderFrom() != EnumOrderFrom.Standby
                    && (sabm.getOrderState() == OrderState.Requested || sabm.getOrderState() == OrderState.Reserved) )
            {

                exlv.addFooterView(vRequestFooter);

                vRequestFooter.setVisibility(View.VISIBLE);

                vRequestFooter.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping the footer row toggles the box only while it is enabled;
                        // JudgeNextBtnShow disables it once a table is chosen.
                        if ( cb_request.isEnabled() )
                            cb_request.setChecked( !cb_request.isChecked() );
                    }
                });

                // The initial state is set before the listener is attached, so it does not change
                // the order state.
                cb_request.setChecked(sabm.getOrderState() == OrderState.Requested);
                cb_request.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                    {
                        // Checked means Requested and unchecked means Reserved. The state is
                        // written only when it differs, and the buttons are then re-evaluated.
                        if (b)
                        {
                            if (sabm.getOrderState() != OrderState.Requested)
                                sabm.setOrderState(OrderState.Requested);
                        }
                        else
                        {
                            if (sabm.getOrderState() != OrderState.Reserved)
                                sabm.setOrderState(OrderState.Reserved);
                        }

                        JudgeNextBtnShow();
                    }
                });

            }
            else
            {
                vRequestFooter.setVisibility(View.GONE);
            }

            // Always attached; showSeats shows it later only when more than one solution exists.
            exlv.addFooterView(vTableSolutionSelectFooter);

            //generate standByModel here
            if ((sabm.isNewOrder() && sabm.getOrderFrom() == EnumOrderFrom.Walkin) || (!sabm.isNewOrder() && eOpMode == EOpMode.NORMAL))
            {
                //footer assign for standby mode hint text
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.clear();

                TextView tvDesc = (TextView)vStandbySlideFooter.findViewById(R.id.ml_tv_standby_desc);

                //first line
                builder.append("按住");
                int start = builder.length();
                // The increment inside the argument list makes each span end right after the text
                // just appended: 3 characters here and 4 in the next span.
                builder.append("向左滑").setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.yellow)), start, start += 3, 0);
                builder.append("\n").append("將以");
                int start2 = builder.length();
                builder.append("估時配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.yellow)), start2, start2 += 4, 0);
                builder.append("開單");

                tvDesc.setText(builder);

                /**尾部用于滑动固有模式*/
                exlv.addFooterView(vStandbySlideFooter);
                // Non-selectable spacer a quarter of the screen tall, for example 500 px on a 2000
                // px screen, so the slide footer can be scrolled up.
                LinearLayout footerView = new LinearLayout(context);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int height = dm.heightPixels / 4;
                footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                exlv.addFooterView(footerView, null, false);

                if(ml_standby != null) {
                    // Long press goes straight to the standby flow; returning false lets the view
                    // run its default long-click handling as well.
                    ml_standby.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //switch to normal mode
                            toNormalStandbyHandler.sendEmptyMessage(0);
                            return false;
                        }
                    });

                    ml_standby.setTransitionListener(new MotionLayout.TransitionListener() {
                        // Per-gesture flag so the drawer opens once per swipe. It is reset when a
                        // transition starts and when progress drops back to 0.7 or below.
                        private boolean isOpenDrawerSent = false;

                        @Override
                        public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

                            //重置手勢狀態
                            isOpenDrawerSent = false;
                        }

                        @Override
                        public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                            //past 70% progress open the drawer once, then reset the slide after 100ms
                            if(progress > 0.7){
                                if(!isOpenDrawerSent){
                                    openRightDrawer();
                                    isOpenDrawerSent = true;
                                }
                                new ResetSlideHandler().sendEmptyMessageDelayed(0,100);
                            }else{
                                isOpenDrawerSent = false;
                            }
                        }

                        @Override
                        public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                            if (BuildConfigWrapper.inDebug())
                                Log.d(TAG, "onTransitionCompleted. currentId="+currentId);
                            // Reaching the end state opens the drawer if the 70% point did not
                            // already. Returning to the start only re-arms the flag.
                            if (currentId == R.id.standby_swipe_transition_end){
                                //手勢執行確認到位
                                if(!isOpenDrawerSent){
                                    openRightDrawer();
                                    isOpenDrawerSent = true;
                                }
                                new ResetSlideHandler().sendEmptyMessageDelayed(0,200);
                            }else if(currentId == R.id.standby_swipe_transition_start){
                                //準備回復初狀態
                                isOpenDrawerSent = false;
                            }
                        }

                        @Override
                        public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
                            if (BuildConfigWrapper.inDebug())
                                Log.d(TAG, "onTransitionTrigger. triggerId="+triggerId);
                        }
                    });
                    }
            }
            else
            {
                LinearLayout emptyLayout = new LinearLayout(context);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int height = dm.heightPixels / 3;
                emptyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                exlv.addFooterView(emptyLayout, null, false);
            }

            // && binds tighter than ||, so this reads (Standby origin and no earlier tables) or
            // (new walk-in order).
            boolean isFirstTime = this.sabm.getOrderFrom() == EnumOrderFrom.Standby && isNewAssignTable || this.sabm.isNewOrder() && this.sabm.getOrderFrom() == EnumOrderFrom.Walkin;

            seatExpandableListAdapter = new SeatExpandableListAdapter(context, storeAppSeatManagement,
                    displayModeParams.bNotShowBookedSeats, displayModeParams.bNotShowAcceptedSeats, displayModeParams.bWarningMode,
                    false, false, isFirstTime, this.sabm.getOrderId(),
                    null, null, sectionTitleOnClickListener, displayModeParams.bScheduleMode, displayModeParams.bDisplayBookingWithScheduleMode, null, displayModeParams.iNextOrderGapThreshold, false, displayModeParams.bShowSectionSort, false, false, 2);

            exlv.setAdapter(seatExpandableListAdapter);
        }
        else
        {
            // Gives the adapter the table set of the previous listed mode. When the current mode
            // is first in the list, getNextDisplayMode returns it unchanged and an empty set is
            // used.
            HashSet<StoreAppSeatInfo> lastTableDisplay = ilhmLastTableShown.get(getNextDisplayMode(displayModeParams.strDisplayMode, -1));

            if (displayModeParams.strDisplayMode.equalsIgnoreCase(getNextDisplayMode(displayModeParams.strDisplayMode, -1)))
                lastTableDisplay = new HashSet<>();

            seatExpandableListAdapter.changeData(displayModeParams.bNotShowBookedSeats, displayModeParams.bNotShowAcceptedSeats,
                    displayModeParams.bWarningMode, false, false,
                    displayModeParams.bScheduleMode, displayModeParams.bDisplayBookingWithScheduleMode, displayModeParams.iNextOrderGapThreshold, lastTableDisplay, displayModeParams.bShowSectionSort);
        }

        int cg = seatExpandableListAdapter.getGroupCount();

        // Expands every group only when requested; changeDisplayMode decides whether the next mode
        // asks again.
        if (isForceExlvExpandAll)
        {
            for (int i = 0; i < cg; i++)
            {
                exlv.expandGroup(i);
            }

            isForceExlvExpandAll = false;
        }

        if (BuildConfigWrapper.inDebug())
        {
            Log.d(TAG, "bScrolltoSuggestTable=" + bScrolltoSuggestTable);
        }

        //code to scroll to a suggested table
        if ( bScrolltoSuggestTable )
        {
            bScrolltoSuggestTable = false;

            if (storeAppSeatManagement.getSuggestedTable().size() > 0)
            {
                //at least one suggested table
                String strSuggestedTableId = storeAppSeatManagement.getSuggestedTable().iterator().next();
                int nParent = 0;
                int nChild = 0;

                Map<String, StoreAppSeatInfo> mapSASIGroup = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP);

                for (Map.Entry<String, StoreAppSeatInfo> seatEntry : mapSASIGroup.entrySet())
                {
                    boolean bFound = false;
                    StoreAppSeatInfo value = seatEntry.getValue();

                    if (value.getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                    {
                        bFound = true;
                        nChild = 0;
                    }
                    else
                    {
                        nChild = 0;
                        for (Map.Entry<String, StoreAppSeatInfo> tableEntry: value.ilhmItems.entrySet())
                        {
                            if (tableEntry.getValue().getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                            {
                                bFound = true;
                                break;
                            }

                            ++nChild;
                        }
                    }

                    if (bFound)
                        break;
                    else
                    {
                        ++nParent;
                    }
                }

                long ExPos = ExpandableListView.getPackedPositionForChild(nParent, nChild);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = ExPos;
                // The packed position is posted to the list's scroll handler with a 300 ms delay.
                tableListExpandableListViewScrollHandler.sendMessageDelayed(msg, 300);
            }
            else if (storeAppSeatManagement.hsPrevChoosedTables.size() > 0)
            {
                String strSuggestedTableId = storeAppSeatManagement.hsPrevChoosedTables.iterator().next();
                int nParent = 0;
                int nChild = 0;

                Map<String, StoreAppSeatInfo> mapSASIGroup = storeAppSeatManagement.getFilteredItemsByLevel(EnumSeatLevel.GROUP);

                for (Map.Entry<String, StoreAppSeatInfo> seatEntry : mapSASIGroup.entrySet())
                {
                    boolean bFound = false;
                    StoreAppSeatInfo value = seatEntry.getValue();

                    if (value.getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                    {
                        bFound = true;
                        nChild = 0;
                    }
                    else
                    {
                        nChild = 0;
                        for (Map.Entry<String, StoreAppSeatInfo> tableEntry: value.ilhmItems.entrySet())
                        {
                            if (tableEntry.getValue().getGlobalId().equalsIgnoreCase(strSuggestedTableId))
                            {
                                bFound = true;
                                break;
                            }

                            ++nChild;
                        }
                    }

                    if (bFound)
                        break;
                    else
                    {
                        ++nParent;
                    }
                }

                long ExPos = ExpandableListView.getPackedPositionForChild(nParent, nChild);

                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = ExPos;
                tableListExpandableListViewScrollHandler.sendMessageDelayed(msg, 300);
            }
        }

        // The drawer unlocks only for walk-ins in WALKIN mode in the "" mode. In other modes an
        // already open drawer is left as it is, and every other case is locked closed.
        if ( eOpMode != EOpMode.WALKIN )
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
        {
            if (sabm.getOrderFrom() == EnumOrderFrom.Standby)
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            else
            {
                if (displayModeParams.strDisplayMode.length() == 0)
                {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                else
                {
                    if (!mDrawerLayout.isDrawerOpen(sm_walkin_drawer))
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        }

        // A walk-in with a non-empty applied solution hides the slide footer.
        if ( eOpMode == EOpMode.WALKIN && tableSolutionSortingByTime != null && tableSolutionSortingByTime.alTables.size() > 0 )
        {
            vStandbySlideFooter.setVisibility(View.GONE);
        }

        // Labels the footer buttons. The left one shows the shortest wait at index 0, or the
        // previous solution's wait. The right one shows the next wait, or no further solution at
        // the end. For waits [0,12,25] at index 1 it shows 0 and 25.
        if (storeAppSeatManagement.alTableSolutionSortingByTime.size() > 1)
        {
            if ( sabm.getOrderFrom() == EnumOrderFrom.Walkin || sabm.getOrderFrom() == EnumOrderFrom.Standby )
                vTableSolutionSelectFooter.setVisibility(View.VISIBLE);

            SpannableStringBuilder builder = new SpannableStringBuilder();

            //left btn
            if (iTableSolutionIndex == 0)
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex);

                tv_leftbtn.setBackgroundResource(R.drawable.arc_btn_bg_gray);

                builder.append("最短等候時間\n等候 ").append(String.valueOf(Math.max(tsst.iWaitingTime, 0))).append(" ").append(getString(R.string.amst_minute_unit));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, builder.length(), 0);
            }
            else
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex - 1);

                tv_leftbtn.setBackgroundResource(R.drawable.arc_btn_oinmain_p);

                builder.append("前一時間\n");
                // The span starts one character back, at the newline, so the whole wait line is
                // colored.
                int iYellowStart = builder.length() - 1;
                builder.append("等候 ").append(String.valueOf(Math.max(tsst.iWaitingTime, 0))).append(" ").append(getString(R.string.amst_minute_unit));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iYellowStart, builder.length(), 0);
            }

            tv_leftbtn.setText(builder);

            builder.clear();

            //right btn
            if (iTableSolutionIndex >= storeAppSeatManagement.alTableSolutionSortingByTime.size() - 1)
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex);

                tv_rightbtn.setBackgroundResource(R.drawable.arc_btn_bg_gray);

                builder.append("無後續方案");
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, builder.length(), 0);
            }
            else
            {
                TableSolutionSortingByTime tsst = storeAppSeatManagement.alTableSolutionSortingByTime.get(iTableSolutionIndex + 1);

                tv_rightbtn.setBackgroundResource(R.drawable.arc_btn_oinmain_p);

                builder.append("後續時點\n");
                int iYellowStart = builder.length() - 1;
                builder.append("等候 ").append(String.valueOf(Math.max(tsst.iWaitingTime, 0))).append(" ").append(getString(R.string.amst_minute_unit));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iYellowStart, builder.length(), 0);
            }

            tv_rightbtn.setText(builder);
        }

        // Runs the over-chosen check once, on the first redraw.
        if ( isFirstTimeForceCalcOverChosen )
        {
            isFirstTimeForceCalcOverChosen = false;
            storeAppSeatManagement.calcIsOverChosen(true);
        }

        JudgeNextBtnShow();
    }

    //refresh every seat cell in the grid
    private void refreshDuration(GridLayout gl_grid)
    {
        for (int index = 0; index < gl_grid.getChildCount(); index++)
        {
            View childView = gl_grid.getChildAt(index);

            Object holderObject = childView.getTag();

            // Only children tagged with a SeatCellHolder are refreshed; other grid children are
            // skipped.
            if (holderObject instanceof SeatCellHolder)
                ((SeatCellHolder) holderObject).RefreshSeatCell(storeAppSeatManagement);
        }
    }

    /**
     * Enables the submit button when at least one table is chosen in WALKIN, NEWBOOKING and
     * NORMAL; UPDATEORDER is always enabled. A checked request box forces it on in brown. It also
     * sets the label and deposit button, updates the request footer and then the title.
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

		// A checked request box means the booking is sent as a request without tables, so submit
		// stays available.
		if (cb_request.isChecked()) {
			tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.sm_main_brown));
			tv_btn2.setAlpha((float) 1);
			tv_btn2.setEnabled(true);
		}

		if (eOpMode == EOpMode.NEWBOOKING) {
			tv_btn2.setText(getString(R.string.sb_step2_next_s));
		} else if (eOpMode == EOpMode.UPDATEORDER) {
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
		
		// The deposit button needs at least one chosen seat.
		int selectedtableseat = storeAppSeatManagement.calcChoosedSeats();
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		if (selectedtableseat > 0) {
			tv_btn3.setAlpha((float) 1);
			tv_btn3.setEnabled(true);
		} else {
			tv_btn3.setAlpha((float) 0.3);
			tv_btn3.setEnabled(false);
		}

		// Choosing a table clears and locks the request box. The unchecking fires its listener,
		// which sets Reserved and runs this method again before the lock is applied.
		if (vRequestFooter.getVisibility() == View.VISIBLE) {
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
		
		// builder is never appended to in this method, so the description line is emptied on each
		// call.
		tv_description.setText(builder);
    
		refreshTitle();
    }

    /**
     * A null argument means the first solution, if any. A solution with tables closes the drawer,
     * asks for a scroll and may change the order's origin and due date. In every case the
     * reference-date refresh is scheduled 100 ms later.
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
			// Only new standby or walk-in orders switch origin: a wait over 9 minutes makes them
			// Standby, for example 10, while 9 or less makes them walk-in.
			if (sabm.isNewOrder() && (sabm.getOrderFrom() == EnumOrderFrom.Standby || sabm.getOrderFrom() == EnumOrderFrom.Walkin))
				if (this.tableSolutionSortingByTime.iWaitingTime > 9)
					sabm.setOrderFrom(EnumOrderFrom.Standby);
				else
					sabm.setOrderFrom(EnumOrderFrom.Walkin);
			
			if (eOpMode == EOpMode.WALKIN || (sabm.getOrderFrom() == EnumOrderFrom.Standby && eOpMode != EOpMode.NORMAL))
			{
				// The due date and reference become now plus the wait, trimmed to the minute;
				// 18:42:30 with a 15-minute wait gives 18:57:00. Marks are cleared so the tables
				// are chosen again for the new time.
				Calendar cExpectDate = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
    	    	
    	        int minutesToAdd = Math.max(this.tableSolutionSortingByTime.iWaitingTime, 0);
    	        cExpectDate.add(Calendar.MINUTE, minutesToAdd);
    	        cExpectDate.set(Calendar.SECOND,  cExpectDate.getActualMinimum(Calendar.SECOND));
    	        cExpectDate.set(Calendar.MILLISECOND, cExpectDate.getActualMinimum(Calendar.MILLISECOND));
    	
    	        cExpectDate.getTimeInMillis();
    	        if (BuildConfigWrapper.inDebug())
    	        	Log.d(TAG, "cExpectDate=" + StoreAppUtils.getDateTimeStringDash(cExpectDate));
    	        cReferenceDate = (Calendar)cExpectDate.clone();
    	        sabm.setDueDate(cReferenceDate);
    	        storeAppSeatManagement.clearTableMarks();
    	}
			
			// A walk-in takes the solution's total people; the -1 arguments are passed as given.
			if (sabm.getOrderFrom() == EnumOrderFrom.Walkin) {
				sabm.setPeople(this.tableSolutionSortingByTime.iTotalPeople, -1, -1);
			}
		} else {
			// With no usable solution, a new order falls back to walk-in.
			if (sabm.isNewOrder()) {
				sabm.setOrderFrom(EnumOrderFrom.Walkin);
			}
		}
		
		if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {
			// Standby orders enter schedule mode when the reference is more than 30 s ahead: a
			// 15-minute wait gives 900 000 ms and turns it on, a 0-minute wait does not.
			bScheduleMode = cReferenceDate.getTimeInMillis() - StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone()).getTimeInMillis() > 30000; 
		}
		
		refreshReferenceDateHandler.sendEmptyMessageDelayed(0, 100);
	}

    /**
     * With an applied solution and no earlier tables, this marks suggested tables and picks a
     * display mode. Earlier tables lead to their first mode instead, or to "" for accepted orders.
     * Otherwise the current mode is redrawn.
     */
    public void setSeatSuggest() {
	    if (tableSolutionSortingByTime != null && tableSolutionSortingByTime.alTables.size() > 0 && storeAppSeatManagement.hsPrevChoosedTables.size() == 0) {
	    	storeAppSeatManagement.clearSuggestTable();
	    	for (StoreAppSeatInfo ssi : tableSolutionSortingByTime.alTables)
	    	{
	    		Long rdt = storeAppSeatManagement.getReferenceDate().getTimeInMillis();
	    		Long nt = StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis();
	    		// Minutes between the reference and now. A table is suggested when the wait is
	    		// under 5, or within 5 minutes of that distance; a 20-minute wait with the
	    		// reference 18 minutes ahead gives a gap of 2 and is marked.
	    		int referenceDateDelta = (int) Math.abs(TimeUnit.MILLISECONDS.toMinutes(rdt - nt));
	    		int minuteGap = Math.abs(tableSolutionSortingByTime.iWaitingTime - referenceDateDelta);

	    		if (BuildConfigWrapper.inDebug())
	    			Log.d(TAG, "referenceDateDelta=" + referenceDateDelta + ", iWaitingTime=" + tableSolutionSortingByTime.iWaitingTime);
	    		
	    		if (tableSolutionSortingByTime.iWaitingTime < 5 || minuteGap < 5)
	    			storeAppSeatManagement.markSuggestTable(ssi.getGlobalId());
	    	}
	    	
	    	if (isSetSeatsuggestChangeDisplayMode) {
    			if (storeAppSeatManagement.hsPrevChoosedTables.size() > 0) {	
    				String strTableId = storeAppSeatManagement.hsPrevChoosedTables.iterator().next();
   					changeDisplayMode(getTableIdFirstDisplayedMode(strTableId));
    			} else {   				
	    			StoreAppSeatInfo nextSuggustTable = tableSolutionSortingByTime.alTables.get(0);
	    			changeDisplayMode(getTableIdFirstDisplayedMode(nextSuggustTable.getGlobalId()));
    			}
	    	} else
	    		changeDisplayMode(0);
			isSetSeatsuggestChangeDisplayMode = false;
	    } else if (storeAppSeatManagement.hsPrevChoosedTables.size() > 0) {		    			
    		// Accepted orders show all tables; others jump to the first mode that lists their
    		// first earlier table.
    		if (sabm.getOrder().orderState == OrderState.Accepted) {
    			changeDisplayMode("");	
    		} else {
    			String strTableId = storeAppSeatManagement.hsPrevChoosedTables.iterator().next();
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
     * Steps one place along the cycle warning, 1–6, allempty, booking, "". Forward, "6" goes to
     * allempty and "" stays "". Backward, warning stays warning, "1" goes to warning and "" goes
     * to booking. Step 0 and non-numeric unknown strings return the input.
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
				// Numeric modes count up; a value above 6 becomes allempty, so "6" moves to
				// "allempty".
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
			if (displayMode.equalsIgnoreCase("warning"))
				displayMode = "warning";
			else if (displayMode.equalsIgnoreCase("allempty"))
				displayMode = String.valueOf(6);
			else if (displayMode.equalsIgnoreCase("booking"))
				displayMode = "allempty";
			else if (displayMode.length() != 0) {
				try {
					int number = Integer.valueOf(displayMode);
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
     * Walks the forward cycle from warning and stores each mode's generated table set. It stops
     * when the mode no longer changes, at "". The ten modes fit in 12 passes, and the local
     * parameters shadow the field, so the shown mode is untouched.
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
            // The warning mode uses the warning generator, or an empty set in schedule mode; every
            // other mode uses the order-mode generator.
            HashSet<StoreAppSeatInfo> hsLastTableShown = (displayModeParams.strDisplayMode.equalsIgnoreCase("warning")) 
            		? params.bScheduleMode ? new HashSet<StoreAppSeatInfo>() : SeatCellGenerator.GenerateSeatsWarningMode(context, null, storeAppSeatManagement, params) 
            		: SeatCellGenerator.GenerateSeatsOrderMode(context, null, storeAppSeatManagement, params);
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
	 * Returns the first mode, in the map's iteration order, whose set holds the table id (compared
	 * case-insensitively). It returns "" when none holds it, which selects the all-tables mode.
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

	/**
	 * Step relative to the current mode: 1 or -1 from swipes, 0 to redraw in place.
	 */
	private void changeDisplayMode(int iOrderGapStep) {
    	changeDisplayMode(iOrderGapStep, null);
    }

    /**
     * Selects the given mode itself with a zero step, as long as that mode is in the list of modes
     * with tables.
     */
    private void changeDisplayMode(String strDisplayModePrev) {
    	changeDisplayMode(0, strDisplayModePrev);
    }

    /**
     * Works out the target mode, replacing warning or booking with the next mode when their set is
     * empty. It then updates the tabs, seek bar and labels and posts one redraw through
     * refreshDisplayModeHandler.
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
    	// With no warning tables, tab 0 is disabled and a warning request moves one step forward.
    	if (hsLastTableShown == null || hsLastTableShown.size() == 0) {
    		rb_tab0.setEnabled(false);
    		rb_tab0.setChecked(false);
    		
    		if (strDisplayMode.equalsIgnoreCase("warning")) {
    			strDisplayMode = getNextDisplayMode(strDisplayMode, 1);
    			displayModeParams = getDisplayModeParams(strDisplayMode);
    		}
    	} else {
			rb_tab0.setEnabled(true);
    		rb_tab0.setChecked(strDisplayMode.equalsIgnoreCase("warning"));
    	}
		
    	// Non-numeric modes leave this at 0, which hides the seek bar unless the mode is allempty.
    	int HourPickerSeekBarMinutesProgress = 0;
		try {
			HourPickerSeekBarMinutesProgress = Integer.valueOf(strDisplayMode);
		} catch (Exception e) {
		}
		
		hsLastTableShown = ilhmLastTableShown.get("allempty");
		boolean isFoundSuitableOrderGap = (hsLastTableShown != null && hsLastTableShown.size() > 0);
		// raise the seek bar position to the first order gap that has tables to show
		for (int i = 1; i <= 6; i++) {
			hsLastTableShown = ilhmLastTableShown.get(String.valueOf(i));
    		if (hsLastTableShown != null && hsLastTableShown.size() > 0) {
    			// For example a progress of 2 with steps 1–3 empty and step 4 filled becomes 4; a
    			// progress of 5 stays 5.
    			if (HourPickerSeekBarMinutesProgress > 0 && HourPickerSeekBarMinutesProgress < i) {
    				HourPickerSeekBarMinutesProgress = i;
    			}
    			break;
    		}
		}
		
		hsLastTableShown = ilhmLastTableShown.get("allempty");
		if (hsLastTableShown == null || hsLastTableShown.size() == 0) {
    		// Tab 1 depends on the all-empty set, even when it is entered through a numeric step.
    		rb_tab1.setEnabled(false);
		} else {
    		rb_tab1.setEnabled(true);
		}

		if (rb_tab1.isEnabled()) {
			if (strDisplayMode.equalsIgnoreCase("allempty")) {
				boolean HourPickerSeekBarHoursProgressisValid = true;		
				rb_tab1.setChecked(HourPickerSeekBarHoursProgressisValid);											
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
    		// With no booked tables, tab 2 is disabled and a booking request moves one step
    		// forward.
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
		// Refreshed here as well, because the lot time can change after initUI set these labels.
		tvMinutesLeft.setText("後續 "+bookingTime+" 分鐘後 ～");
		tvMinutesRight.setText("～ "+bookingTime*2+" 分鐘內");
		
		rb_tab3.setEnabled(true);
		rb_tab3.setChecked(strDisplayMode.length() ==  0);
    	
        // Once cleared, the expand-all request is set again for every switch except a zero-step
        // switch into a section-sorted mode, such as choosing the booking tab.
        if (!isForceExlvExpandAll)
            isForceExlvExpandAll = !(displayModeParams.bShowSectionSort && iOrderGapStep == 0);
		refreshDisplayModeHandler.sendEmptyMessage(0);
    }

    /**
     * Steps with getDisplayModeStr up to 12 times. It stops at the first mode whose set is
     * non-empty and differs in size from the starting mode's set, or at allempty when moving
     * forward. A backward step that lands on an empty set returns the input.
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

    /**
     * Lists modes in cycle order that have tables and differ from the mode just before them. It
     * then moves iStep places in that list, stopping at either end. A mode not in the list is
     * returned for step 0 or -1, while step +1 gives the first listed mode.
     */
    private String getNextDisplayMode(String strDisplayMode, int iStep) {

        ArrayList<String> displayModeList = new ArrayList<>();
        String strPreviousDisplayMode = "none";

        String strNextDisplayMode = "warning";

       // Once the cycle reaches "", getDisplayModeStr keeps returning "", so the remaining passes
       // revisit it.
       for(int i=0;i<12;i++) {
            String strCurrentDisplayMode = strNextDisplayMode;

            HashSet<StoreAppSeatInfo> seatInfos=  ilhmLastTableShown.get(strCurrentDisplayMode);
            HashSet<StoreAppSeatInfo> previousSeatInfos=  ilhmLastTableShown.get(strPreviousDisplayMode);


            if ((seatInfos!=null)&&(seatInfos.size()>0)) {
               if (previousSeatInfos==null) {
                   displayModeList.add(strCurrentDisplayMode);
                }
               else {

                   // Compares with the cycle's previous mode, not the last listed one. With
                   // warning {A}, "1" {A,B}, "2" {A,B} and "3" {A,B,C}, mode "2" is left out.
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
       int nextDisplayModeIndex = displayModeList.indexOf(strDisplayMode);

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
        if(nextDisplayModeIndex<0)
            return strDisplayMode;

        return displayModeList.get(nextDisplayModeIndex);

    }

    /**
     * Builds fresh parameters for a mode. Numeric steps hide booked and accepted seats and sort by
     * section. Warning hides accepted seats. Booking hides accepted seats and follows schedule
     * mode. Allempty hides both, and "" or any unknown string shows everything.
     */
    private DisplayModeParams getDisplayModeParams(String strDisplayMode) {
        DisplayModeParams displayModeParams = new DisplayModeParams();
        displayModeParams.strDisplayMode = strDisplayMode;

        int iBookingTime = Math.max(storeAppSeatManagement.getBookingLotTime(),storeAppSeatManagement.getStoreDefaultBookingLotTime());

        displayModeParams.iOrderGap = iBookingTime/ORDERGAPTOTALSTEP; //最多分六個階段
        displayModeParams.bScheduleMode = bScheduleMode;

        switch (strDisplayMode) {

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

        // Only "1" to "6" give a non-zero threshold. For example "4" with a 90-minute lot gives 4
        // × 15 = 60 minutes.
        displayModeParams.iNextOrderGapThreshold = displayModeParams.iOrderGapStep*displayModeParams.iOrderGap;

        return displayModeParams;
    }

    //回傳1~19對應的圓圈數字，其他回傳空字串
    private String getUnicodeCircleNumber(int iNumber) {
        // refreshTitle uses this for the seat shortfall, so a shortfall of 20 or more shows only
        // the text prefix.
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

    /**
     * Keeps seat durations current: each ORDERCOLUMNS_CHANGED message redraws the grids in visible
     * child rows and queues the next run 10 s later. onPause stops the loop.
     */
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

            // msg.what is read as an EnumProcessMessages ordinal, and only ORDERCOLUMNS_CHANGED
            // does anything.
            EnumProcessMessages msgEnum = EnumProcessMessages.values()[msg.what];
            switch(msgEnum) {
                case ORDERCOLUMNS_CHANGED:
                    // If another run is already queued, the whole queue is cleared, so only the
                    // reschedule at the end of this run remains and a single 10-second loop is
                    // kept.
                    if (hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal()))
                        removeCallbacksAndMessages(null);

                    //Refresh the durations of the visible seat boxes
                    int nexpandableListPositionFirst = exlv.getFirstVisiblePosition();
                    int nLastVisiblePosition = exlv.getLastVisiblePosition();
                    long  nExpandablelistPosition;
                    // getChildAt uses the index relative to the first visible row, so i runs from
                    // the last visible row down to 0.
                    for(int i = nLastVisiblePosition-nexpandableListPositionFirst;i>=0;i--) {
                        nExpandablelistPosition = exlv.getExpandableListPosition(i+nexpandableListPositionFirst);

                        if(ExpandableListView.getPackedPositionType(nExpandablelistPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                        {
                            View view = exlv.getChildAt(i);
                            if (view.getTag() instanceof SeatExpandableListAdapter.ChildCellHolder) {
                                SeatExpandableListAdapter.ChildCellHolder childCellHolder = (SeatExpandableListAdapter.ChildCellHolder) view.getTag();
                                refreshDuration(childCellHolder.gl_seats);
                            }
                        }
                    }

                    sendEmptyMessageDelayed(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal(), 10 * 1000);
            }



        }
    }

    /**
     * Turns the order into a standby entry and hands it to booking-info step 3. Checking its own
     * queue means repeated taps or long presses lead to one navigation.
     */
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
            if(hasMessages(0))
                return;

            // People come from the chosen seats or the applied solution. Without a solution the
            // create and due times are reset, and grand mode keeps the model's own count.
            sabm.setOrderFrom(EnumOrderFrom.Standby);
            int iTotalPeople = storeAppSeatManagement.calcChoosedSeats();
            if(tableSolutionSortingByTime!=null)
                iTotalPeople = tableSolutionSortingByTime.iTotalPeople;
            else {

                sabm.resetOrderCreateTimeAndDueTime();
            }


            if (!bGrandMode) {
                if(iTotalPeople>0)
                     sabm.setPeople(iTotalPeople, 0, -1);
            }

            sabm.setBookingLotTime(storeAppSeatManagement.getStoreDefaultBookingLotTime());
            sabm.setUserConfirmedBookingLotTime(storeAppSeatManagement.getUserConfirmedBookingLotTime());

            // The chosen tables are dropped, so the standby order goes on without seats.
            sabm.getOrder().ilhmTables.clear();
            StoreAppBookingModel.setCarriedModel(sabm);

            Intent intent = new Intent(context, StoreAppFragmentActivity.class);
            intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
            intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
            intent.putExtra("step3showpeoplecount",true);
            intent.putExtra("scrolltouserphone",true);

            context.startActivity(intent);

        }
    }

     /**
      * Reacts to seat-management commands on this screen. Messages that arrive after the fragment
      * is detached are ignored.
      */
     private class MySeatManagementHandler extends SeatManagementHandler {
         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             if(!isAdded()) return;

             EnumCommands eCmd = EnumCommands.values()[msg.what];
             switch(eCmd) {
                 case LOADING_DATA:
                 case REQUEST_NO_ORDER_GAP_LIMIT:
                     break;
                 // Handled only when no further SEATMARKCHANGED is queued, so a burst of mark
                 // changes triggers one duration refresh and one button update.
                 case SEATMARKCHANGED:
                     if(!hasMessages(eCmd.ordinal())) {
                         durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                         JudgeNextBtnShow();
                     }
                     break;
                 case LOAD_DONE: {
                     // Copies the model's current people, child and baby-seat counts into this
                     // order's entries in the occupied status, so later calculations use the
                     // values being edited.
                     for(StoreAppSeatInfo sit: storeAppSeatManagement.getOccupiedStatus().values()) {
                         for(int i=0;i<sit.alOrders.size();i++) {
                             StoreAppOrder sao=sit.alOrders.get(i);
                             if(sao.orderId.equalsIgnoreCase(sabm.getOrderId())) {
                                 sao.iTotalPeople = sabm.getTotalPeople();
                                 sao.iChild = sabm.getChild();
                                 sao.iBabySeat = sabm.getBabySeat();
                             }
                         }
                     }
                     // Must run before the suggestion, since setSeatSuggest and
                     // getTableIdFirstDisplayedMode read the per-mode sets it builds.
                     reloadAllDisplayModeData();

                     //當新訂位或用戶修改訂單，不是走入操作
                     if(eOpMode!=EOpMode.WALKIN && (sabm.getOrder().orderState== OrderState.Requested || sabm.getOrder().orderState==OrderState.Reserved)) {
                         if(tableSolutionSortingByTime ==null) {
                             //重新試算一次本訂單的餐位
                             ArrayList<TableSolutionSortingByTime> altsbt = storeAppSeatManagement.getSortbyPeopleAndParameter(sabm.getTotalPeople(), 1, 0);
                             if (altsbt == null || altsbt.size() <= 0 || altsbt.get(0).iWaitingTime >= 10)
                                 new TaskRunner().executeAsync(new BookingStatusTimeSlotTask(context, sabm, null));
                             else {
                                 storeAppSeatManagement.setSolution(altsbt);
                                 setSolution(null);
                                 // This break leaves the whole LOAD_DONE case, so the
                                 // preset-suggest query and closing the progress dialog are
                                 // done here before it.
                                 presetSuggestHandler.sendEmptyMessage(0);
                                 AmstUtils.CloseProgressDialog();
                                 break;
                             }
                         }
                     }
                     //開啟時自動查詢資源可用狀態
                     presetSuggestHandler.sendEmptyMessage(0);
                     AmstUtils.CloseProgressDialog();
                     break;
                 }
                 // Sent by the horizontal swipe listeners: left swipes increase the order gap and
                 // right swipes decrease it.
                 case REQUEST_INC_NEXT_ORDER_GAP:
                     changeDisplayMode(1);
                     break;
                 case REQUEST_DEC_NEXT_ORDER_GAP:
                     changeDisplayMode(-1);
                     break;
                 // Shows the over-capacity notice using the solution's count fields. Confirming
                 // computes, stores and sends an automatic solution, then posts the done dialog.
                 // Cancelling closes the activity.
                 case CNF_OVERCAPACITY:
                     if(!context.isFinishing() && !context.isDestroyed() && sabm!=null && msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
                         final StoreAppSeatManagement.AutoTableSolution aats=(StoreAppSeatManagement.AutoTableSolution)msg.obj;

                         SpannableStringBuilder ssb=new SpannableStringBuilder();
                         ssb.append("前後 ").append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit))
                                 .append("內，有 ").append(String.valueOf(aats.iI.arInteger[0])).append(" 張訂單尚未");
                         ssb.append("\n配座，至少會需要 ").append(String.valueOf(aats.iI.arInteger[1])).append(" ").append(getString(R.string.seat_unit)).append("座位。");
                         ssb.append("\n\n為了現場營運安全，oin 將以最大的座位利用效率，執行無風險的自動配座擬算。");
                         ssb.append("\n\n點擊【自動配座】後，請再繼續您的選桌操作。");
                         StoreManagerSelectDialog smdl = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_overchosen_title),
                                 ssb,
                                 getString(R.string.smbnsf_autotable),
                                 false,
                                 new HintDialogEvent() {
                                     @Override
                                     public void doConfirm() {
                                         tableSolutionSortingByTime = null;
                                         storeAppSeatManagement.clearSuggestTable();
                                         StoreAppSeatManagement.AutoTableSolution aatsnew = storeAppSeatManagement.calcIsOverChosen(false);
                                         //設定 update orders 時的 update solution
                                         storeAppSeatManagement.updateOrdersWithAutoSolutions(aatsnew);
                                         // Pending refreshes are dropped so only the order-column
                                         // refresh runs after the automatic solution is stored.
                                         refreshUIHandler.removeCallbacksAndMessages(null);
                                         refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                                         StoreAppSipWorker.SendUnsentOrder();

                                         Message m = Message.obtain();
                                         m.what = EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                                         m.obj = aatsnew;
                                         mySeatManagementHandler.sendMessage(m);
                                     }
                                 });
                         smdl.setOnCancelListener(new DialogInterface.OnCancelListener() {
                             @Override
                             public void onCancel(DialogInterface dialog) {
                                 context.finish();
                             }
                         });
                         smdl.show();
                     }
                     break;
                 // Handles only notification types 0 and 1. Type 1 with long-press restriction
                 // makes the right button work by long press; type 1 without it disables that
                 // button; type 0 keeps a plain right button.
                 case CNF_OVERBOOKING:
                     if(!context.isFinishing() && !context.isDestroyed() && sabm!=null && msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
                         final StoreAppGeneralUserInfo saui= StoreAppUtils.getMyUserInfo(context);
                         final IndexLinkedHashMap<String, StoreAppOrder> ilhmUnseatedTagOrders= storeAppSeatManagement.getUnseatedOrder();
                         final SpannableStringBuilder ssbTitle = new SpannableStringBuilder();
                         final int iTitleBgnIdx=ssbTitle.length();
                         final String sTitle = getString(R.string.smbnsf_autotable);
                         ssbTitle.append(sTitle);
                         //只處理提示類型 0 與 1
                         if(saui.iConfigAutoSolutionNotiType!=0 && saui.iConfigAutoSolutionNotiType!=1)
                             break;
                         if(saui.eConfigAutoSolutionRestrictLongPress==EnumYesNo.YES)
                             ssbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), iTitleBgnIdx, iTitleBgnIdx+sTitle.length(), 0);

                         final SpannableStringBuilder ssbContent = new SpannableStringBuilder();
                         ssbContent.append("訂位單建立（或修改）後\n本時段將會開始\n");
                         final int iCntBgnIdx2=ssbContent.length();
                         ssbContent.append("動用保留席");
                         ssbContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), iCntBgnIdx2, iCntBgnIdx2+"動用保留席".length(), 0);
                         ssbContent.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),iCntBgnIdx2,iCntBgnIdx2+"動用保留席".length(),0);
                         ssbContent.append("（");
                         final int iCntBgnIdx3=ssbContent.length();
                         // Extra seats are the total seats minus getSeatsTotal, never below 0; for
                         // example 60 − 52 gives 8, and 50 − 52 gives 0.
                         int iTotalReturnedHoldings=Math.max(storeAppSeatManagement.calcTotalSeats()-storeAppSeatManagement.getSeatsTotal(),0);String sTotalReturnedHoldings=String.valueOf(iTotalReturnedHoldings);
                         ssbContent.append(sTotalReturnedHoldings).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_bean)), iCntBgnIdx3, iCntBgnIdx3+sTotalReturnedHoldings.length(),0);
                         ssbContent.append(" ").append(getString(R.string.seat_unit)).append("）");
                         ssbContent.append("\n\n").append("本時段（").append(StoreAppUtils.formattedEricStyleDate(cReferenceDate, cReferenceDate, false, false))
                                 .append(" ± ").append(String.valueOf(storeAppSeatManagement.getBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit)).append("）\n").append("尚有 ").append(String.valueOf(ilhmUnseatedTagOrders.size())).append(" 組").append("訂單");
                         ssbContent.append("待配座");
                         ssbContent.append("\n\n左鍵：");
                         ssbContent.append(getString(R.string.smbnsf_continue)).append("，本單任務\n完成後,上述各單仍待配座。");
                         ssbContent.append("\n(本時段席位");
                         final int iTag2BgnIdx=ssbContent.length();
                         ssbContent.append("餘額仍待校正").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag2BgnIdx, iTag2BgnIdx+"餘額仍待校正".length(),0);
                         ssbContent.append(")");
                         ssbContent.append("\n\n");
                         final int iRBtnBgnIdx=ssbContent.length();
                         if(saui.iConfigAutoSolutionNotiType==1) {
                             if(saui.eConfigAutoSolutionRestrictLongPress==EnumYesNo.YES){
                                 ssbContent.append("右鍵：長壓按鈕，將啟動");final int iTag3BgnIdx=ssbContent.length();
                                 final String sTitle1=getString(R.string.smbnsf_autotable);
                                 ssbContent.append(sTitle1).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag3BgnIdx, iTag3BgnIdx+sTitle1.length(),0);
                             }
                             else{
                                 ssbContent.append("右鍵：不得啟動").append(getString(R.string.smbnsf_autotable));
                             }
                         }
                         else {
                             final String sRBtn="右鍵："+getString(R.string.smbnsf_autotable);
                             ssbContent.append(sRBtn).setSpan(new StyleSpan(android.graphics.Typeface.BOLD), iRBtnBgnIdx, iRBtnBgnIdx+sRBtn.length(),0);
                             ssbContent.append("，系統將為這 ").append(String.valueOf(ilhmUnseatedTagOrders.size())).append(" 組");
                             final int iTag4BgnIdx=ssbContent.length();
                             ssbContent.append("待配座訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag4BgnIdx, iTag4BgnIdx+"待配座訂單".length(),0);
                             ssbContent.append("進行");
                             final int iTag5BgnIdx=ssbContent.length();
                             final String sTitle2=getString(R.string.smbnsf_autotable);
                             ssbContent.append(sTitle2).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag5BgnIdx, iTag5BgnIdx+sTitle2.length(),0);
                         }

                         if(!context.isFinishing() && !context.isDestroyed() && sabm!=null) {
                             StoreManagerSelectDialog smsdType1 = new StoreManagerSelectDialog(context,
                                     new SpannableStringBuilder("應採取預先配座⚠"),
                                     ssbContent,
                                     new SpannableStringBuilder(getString(R.string.smbnsf_continue)),
                                     ssbTitle,
                                     true,
                                     new IDialogEvent() {
                                         @Override
                                         public void doRightEvent() {
                                             tableSolutionSortingByTime=null;
                                             storeAppSeatManagement.clearSuggestTable();
                                             //直接產生一個解
                                             StoreAppSeatManagement.AutoTableSolution aatsnew = storeAppSeatManagement.calcIsOverChosen(false);
                                             //直接將資料儲存起來
                                             storeAppSeatManagement.updateOrdersWithAutoSolutions(aatsnew);
                                             refreshUIHandler.removeCallbacksAndMessages(null);
                                             refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                                             StoreAppSipWorker.SendUnsentOrder();

                                             Message m = Message.obtain();
                                             m.what = EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                                             m.obj = aatsnew;
                                             mySeatManagementHandler.sendMessage(m);
                                         }

                                         @Override
                                         public void doLeftEvent() {
                                         }
                                     });
                             if(saui.iConfigAutoSolutionNotiType==1) {
                                 if(saui.eConfigAutoSolutionRestrictLongPress==EnumYesNo.YES) {
                                     smsdType1.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_main));
                                     smsdType1.setRightBtnOnLongClickAsClick(true);
                                 }
                                 else{
                                     smsdType1.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_gray));
                                     smsdType1.setRightBtnEnabled(false);
                                 }
                             }
                             smsdType1.show();
                         }
                     }
                     break;
                 // Explains that some orders have no automatic solution. The right button
                 // recomputes those orders and opens the simple list with their ids joined by
                 // commas, for example "A1,B7".
                 case CNF_NOAUTOSOLUTION:
                     if(!context.isFinishing() && !context.isDestroyed() && sabm!=null && msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
                         final StoreAppSeatManagement.AutoTableSolution aats=(StoreAppSeatManagement.AutoTableSolution)msg.obj;
                         SpannableStringBuilder ssb=new SpannableStringBuilder();
                         int i=0;
                         // i first indexes arInteger (the post-increment reads slot 0) and is then
                         // reused as a span start.
                         ssb.append("本時段（前後各").append(String.valueOf(storeAppSeatManagement.getBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit)).append(")\n目前尚有 ").append(String.valueOf(aats.iI.arInteger[i++])).append(" 組").append("訂單");
                         i=ssb.length();
                         // Span ends use hard-coded lengths (3, 10, 4, 9) equal to the character
                         // counts of the literals appended.
                         ssb.append("待配座").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+3,0);
                         ssb.append("；\n計 ").append(String.valueOf(aats.iI.arInteger[12])).append(" ").append(getString(R.string.table_unit)).append(" ").append(String.valueOf(aats.iI.arInteger[13])).append(" ").append(getString(R.string.seat_unit)).append("座位可供運用");
                         ssb.append("\n其中 ").append(String.valueOf(aats.alNoSolutionOrder.size())).append(" ").append(getString(R.string.order_unit)).append("訂單共 ").append(String.valueOf(aats.iI.arInteger[11])).append(" ").append(getString(R.string.people_unit)).append("，系統\n");
                         i=ssb.length();
                         ssb.append("無法提供自動配座服務").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+10,0);
                         ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i, i+10,0);
                         ssb.append("\n\n您必須先為上述 ").append(String.valueOf(aats.alNoSolutionOrder.size())).append(" ").append(getString(R.string.order_unit));
                         i=ssb.length();
                         ssb.append("焦點訂單").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+4,0);
                         ssb.append("\n進行預先配座，系統才能為您\n提供");i=ssb.length();
                         ssb.append("安全的座位管理服務").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+9,0);
                         StoreManagerSelectDialog smsdIsOverOrder = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_noautosolution_title),
                                 ssb,
                                 getString(R.string.smbnsf_continue),
                                 getString(R.string.smbnsf_to_noautosolution_list),
                                 true,
                                 new IDialogEvent() {
                                     @Override
                                     public void doRightEvent() {
                                         //自動配座未被解的單
                                         StringBuilder sbOrder = new StringBuilder();
                                         StoreAppSeatManagement.AutoTableSolution tmpStoreAppPredefinedTableSolution = storeAppSeatManagement.calcIsOverChosen(false);
                                         for(StoreAppOrder sao:tmpStoreAppPredefinedTableSolution.alNoSolutionOrder) {
                                             if(sbOrder.length()>0)sbOrder.append(",");
                                             sbOrder.append(sao.orderId);
                                         }
                                         //做一個全新的Intent並執行該Intent
                                         Intent intentChooseTableReservedOrderList = new Intent(context, StoreAppFragmentActivity.class);
                                         intentChooseTableReservedOrderList.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                                         intentChooseTableReservedOrderList.putExtra("title", getString(R.string.noautosolution_list_title));
                                         intentChooseTableReservedOrderList.putExtra("showlistheader", false);
                                         intentChooseTableReservedOrderList.putExtra("arorders", sbOrder.toString());
                                         intentChooseTableReservedOrderList.putExtra("showcanceledorder", true);
                                         context.startActivity(intentChooseTableReservedOrderList);
                                     }

                                     @Override
                                     public void doLeftEvent() {

                                     }
                                 });
                         smsdIsOverOrder.show();
                     }
                     break;
                 // Skipped while another ADDWARNINGORDERS is queued, so only the last queued map
                 // is merged before the tables are checked.
                 case ADDWARNINGORDERS:
                     if(hasMessages(msg.what)) {
                         break;
                     }
                     if(sabm!=null && msg.obj instanceof IndexLinkedHashMap) {
                         IndexLinkedHashMap<String, Integer> hmMoreTableOrders = (IndexLinkedHashMap<String, Integer>)msg.obj;
                         sabm.ilhmWarningOrders.putAll(hmMoreTableOrders);
                         sabm.checkWarningTables();
                     }
                     break;
                 // Removes the given order ids from both the pending and the confirmed warning
                 // maps.
                 case REMOVEWARNINGORDERS:
                     if(sabm!=null && msg.obj instanceof HashSet) {
                         HashSet<String> hsRemoveOrderIds=(HashSet<String>)msg.obj;
                         sabm.ilhmWarningOrders.removeAll(hsRemoveOrderIds);
                         sabm.ilhmConfirmedWarningOrders.removeAll(hsRemoveOrderIds);
                     }
                     break;
                 case REMOVEALLWARNINGORDERS:
                     sabm.ilhmWarningOrders.clear();
                     sabm.ilhmConfirmedWarningOrders.clear();
                     break;
                 case SET_SOLUTION:{
                     closeRightDrawer();
                     setSolution(null);
                     break;
                 }
                 // Summarizes an automatic solution run. The left button saves solutions skipped
                 // by configuration and is greyed out when there are none. When the walk-in button
                 // is visible, the right button opens the walk-in drawer.
                 case SHOW_AUTOSOLUTION_DONE_DIALOG:{
                     if(context.isFinishing() || context.isDestroyed() || sabm==null || !(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution))
                         break;
                     final StoreAppSeatManagement.AutoTableSolution aats=(StoreAppSeatManagement.AutoTableSolution)msg.obj;
                     final StoreAppGeneralUserInfo saui= StoreAppUtils.getMyUserInfo(context);

                     final boolean bHasOrderSkippedByConfig=aats.hmSkipSaveByConfigSolutions.size()>0;
                     SpannableStringBuilder ssb=new SpannableStringBuilder();
                     int i=0;
                     ssb.append("作業前").append(" ").append(String.valueOf(aats.iI.arInteger[0])).append(" ").append(getString(R.string.group_people_unit));i=ssb.length();
                     ssb.append("待配座訂單").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+5,0);
                     ssb.append("，共計 ").append(String.valueOf(aats.iI.arInteger[1])).append(" ").append(getString(R.string.people_unit)).append("，");

                     // Unsolved groups are slot 0 minus slot 2; for example 5 and 3 give 2, shown
                     // in the warning color.
                     int iUnsolvedCnt=aats.iI.arInteger[0]-aats.iI.arInteger[2];
                     if(iUnsolvedCnt>0) {
                         i=ssb.length();ssb.append(" ").append(String.valueOf(iUnsolvedCnt)).append(" ").append(getString(R.string.group_people_unit)).append("訂單無法完成配座")
                         .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i, i+(" ").length()+String.valueOf(iUnsolvedCnt).length()+1+getString(R.string.group_people_unit).length()+"訂單無法完成配座".length(),0);
                     }
                     else {
                         ssb.append("已全部完成配座。");
                     }
                     ssb.append("\n共計使用").append(" ").append(String.valueOf(aats.iI.arInteger[4])).append(" ").append(getString(R.string.table_unit)).append("，").append(String.valueOf(aats.iI.arInteger[5])).append(" ").append(getString(R.string.seat_unit)).append("；");
                     if(aats.iI.arInteger[6]>0){
                         int igpo=ssb.length();ssb.append("\n有 ").append(String.valueOf(aats.iI.arInteger[6])).append(getString(R.string.group_people_unit)).append(" 訂單採用併桌方案").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), igpo, igpo+"\n有 ".length()+String.valueOf(aats.iI.arInteger[6]).length()+getString(R.string.group_people_unit).length()+" 訂單採用併桌方案".length(), 0);
                     }
                     // A positive slot 14 lists what the device settings keep. Otherwise treat
                     // type 1 says nothing is kept. In both cases the left-button note appears
                     // only when something was skipped.
                     if(aats.iI.arInteger[14]>0){
                         ssb.append("\n\n");
                         ssb.append("依據本裝置現行的留配設定，上述試算成果將保留其中")
                         .append(" ").append(String.valueOf(aats.iI.arInteger[14]))
                         .append(" ").append("組")
                         .append("（")
                         .append(" ").append(String.valueOf(aats.iI.arInteger[15])).append(" ").append(getString(R.string.people_unit)).append(" / ").append(String.valueOf(aats.iI.arInteger[16]))
                         .append(" ").append("席）").append("。");
                         if(bHasOrderSkippedByConfig){
                             ssb.append("\n\n若點擊左鍵，本次試算成果將予以全部保留。\n\n＊不會更動現行的留配設定。");
                         }
                     }
                     else if(saui.iConfigASTreatType  == 1){
                         ssb.append("\n\n");
                         ssb.append("依據本裝置現行的留配設定，本次自動配座試算後，上述試算成果：全部不會保留。");
                         if(bHasOrderSkippedByConfig){
                             ssb.append("\n\n但若點擊左鍵，本次試算成果將全部保留。\n\n＊不會更動現行的留配設定。");
                         }
                     }
                     if(tv_right_function.getVisibility()==View.VISIBLE) {

                         ssb.append("\n\n若點擊右鍵，透過介面告知來客人數，系統將為您提供");
                         int i1=ssb.length();
                         String sTmp="建議配座";ssb.append(sTmp).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i1, i1+sTmp.length(),0);
                         ssb.append("或");
                         i1=ssb.length();
                         sTmp="估時候位";ssb.append(sTmp).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i1, i1+sTmp.length(),0);
                         StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_autosolution_done_title),
                                 ssb,
                                 getString(R.string.smbnsf_saveskippedbyconfig),
                                 "提供人數",
                                 true,
                                 new IDialogEvent() {
                                     @Override
                                     public void doRightEvent() {
                                         // callOnClick runs this fragment's onClick, which opens
                                         // the walk-in drawer.
                                         tv_right_function.callOnClick();
                                     }

                                     @Override
                                     public void doLeftEvent() {
                                         if(aats.hmSkipSaveByConfigSolutions.size()>0){
                                             sabm.getStoreAppSeatManagement().saveSkippedByConfigSolutions(aats);
                                             //強迫做即時申請傳送
                                             StoreAppSipWorker.SendUnsentOrder();
                                         }
                                     }
                                 });
                         TextView btnTv1=smsd.getTv1();
                         if(btnTv1!=null && !bHasOrderSkippedByConfig) {
                             btnTv1.setBackgroundResource(R.drawable.arc_btn_bg_lightgray2_stroke_gray);
                             btnTv1.setTextColor(Color.LTGRAY);
                             btnTv1.setEnabled(false);
                         }
                         smsd.show();
                     }
                     else {
                         StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_autosolution_done_title),
                                 ssb,
                                 getString(R.string.smbnsf_saveskippedbyconfig),
                                 getString(R.string.smbnsf_continue),
                                 true,
                                 new IDialogEvent() {
                                     @Override
                                     public void doRightEvent() {
                                         //無事發生
                                     }

                                     @Override
                                     public void doLeftEvent() {
                                         if(aats.hmSkipSaveByConfigSolutions.size()>0){
                                             sabm.getStoreAppSeatManagement().saveSkippedByConfigSolutions(aats);
                                             //強迫做即時申請傳送
                                             StoreAppSipWorker.SendUnsentOrder();
                                         }
                                     }
                                 });
                         TextView btnTv1=smsd.getTv1();
                         if(btnTv1!=null && !bHasOrderSkippedByConfig) {
                             btnTv1.setBackgroundResource(R.drawable.arc_btn_bg_lightgray2_stroke_gray);
                             btnTv1.setTextColor(Color.LTGRAY);
                             btnTv1.setEnabled(false);
                         }
                         smsd.show();
                     }
                     break;
                 }
                 // Any other command refreshes the buttons and closes the progress dialog.
                 default:{
                     JudgeNextBtnShow();
                     AmstUtils.CloseProgressDialog();
                     break;
                 }
             }
         }
     }

    /**
     * Clears its own queue so stacked requests give one refreshUI. It then arranges the next tick
     * just after the coming minute boundary, through refreshUIHandler.
     */
    private class RefreshReferenceDateHandler extends Handler {

        public RefreshReferenceDateHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            this.removeCallbacksAndMessages(null);

            if (context.isFinishing() || context.isDestroyed()){
                return;
            }

            refreshUI();

            // Schedule the next check at the start of the coming minute
            Calendar refDate=StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
            refDate.add(Calendar.MINUTE, 1);
            // For example at 18:42:37 the delay is (60 − 37 + 1) s = 24 s, landing at 18:43:01. No
            // tick is queued while the reference is a minute or more ahead.
            if(cReferenceDate.before(refDate))
                refreshUIHandler.sendEmptyMessageDelayed(0, ((60-refDate.get(Calendar.SECOND)+1)*1000));
        }

    }

	/**
	 * Polls every 3 s while the activity is alive and colors the navigation bar. iDelayCounter
	 * starts at 10, so the bar stays gray until the first registered poll.
	 */
	private class RefreshOnlineStatusHandler extends Handler {
		int iDelayCounter = 10;

		public RefreshOnlineStatusHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A poll already queued means the loop is running; this extra start, for example from
			// a second onResume, is dropped.
			if (this.hasMessages(0)) {
				return;
			}
			int iUnsentOrders = StoreAppDBUtils.queryUnsentOrders();
			// 0: offline, 1: online, 2: online with unsent orders
			int iStatus;
			if (!StoreAppUtils.NetWorkStatus(context)) {
				// Network loss resets the counter to 10, so after reconnecting the bar stays gray
				// until registration is seen.
				iDelayCounter = 10;
				if (BuildConfigWrapper.inDebug()) {
					Log.d(TAG, "NetWorkStatus=false, show gray.");
				}
				iStatus = 0;
			} else {
				if (StoreAppOrderProcessEngine.isSipRegistered()) {
					iDelayCounter = 0;
				} else {
					// After registration is lost, nine unregistered polls, about 27 s, still count
					// as online; the tenth turns the bar gray.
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

			// Queues the next poll unless the activity is closing; onPause also clears it.
			if (!context.isFinishing() && !context.isDestroyed()) {
				sendEmptyMessageDelayed(0, 3000);
			}
		}

	}

	// Reacts to the results of the booking model: shows the confirmation, warning and result dialogs
	private class NSFBookingResultHandler extends StoreAppBookingModelHandler {

		/**
		 * The activity is passed to the base handler class.
		 */
		public NSFBookingResultHandler(Activity _context) {
			super(_context);
		}

		/**
		 * Picks where to go after success. Grand mode forces the order done and opens the filtered
		 * list. Either skip-page setting returns to the main activity, and otherwise the filtered
		 * list is opened with back-to-main.
		 */
		private HintDialogEvent JudgeBackToBookingDoneOrBookingList() {
			StoreAppGeneralUserInfo saui = StoreAppUtils
					.getMyUserInfo(context);

			if (bGrandMode) {
				storeAppSeatManagement.forceDoneOrder();
				return hde_tolistwithbacktomain;
			}

			if ((saui.eConfigSkipDonePage == EnumYesNo.YES)
					|| (saui.eConfigWalkinSkipInfoAndDonePage == EnumYesNo.YES)) {
				return hde_tobookinglist;
			} else {
				return hde_tolistwithbacktomain;
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Nothing is shown once the activity is closing or destroyed.
			if(!context.isFinishing()&&!context.isDestroyed()){
				StoreAppBookingModel.EnumCommands responseCommand = StoreAppBookingModel.EnumCommands.values()[msg.what];
				String strDialogMsg = "";
				boolean bShowToast = false;
				switch (responseCommand) {
				case REFRESHALL:
					refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
					AmstUtils.CloseProgressDialog();
					break;
				case CLEARCHOOSEDITEMS:
					// Clears the model's chosen date and time.
					sabm.setNowChoosedDateTime(null);
					break;
				case SIP_FAILED:
					StoreAppUtils.showToast(context, 
							context.getResources().getString(R.string.recommend_popupwindow_hint2));
					
					AmstUtils.CloseProgressDialog();
					break;
				case SIP_OK:
					AmstUtils.CloseProgressDialog();
				break;
				// Same notice as CNF_NOAUTOSOLUTION. Its left button confirms the current state
				// with false, then replays the last clicked button so the interrupted action runs
				// again.
				case SHOW_NOAUTOSOLUTION_DIALOG:{
					if(!context.isFinishing()&&!context.isDestroyed()){
						if(sabm!=null&&msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
							StoreAppSeatManagement.AutoTableSolution ats = (StoreAppSeatManagement.AutoTableSolution)msg.obj;
							
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							ssb.append("本時段（前後各")
							.append(String.valueOf(storeAppSeatManagement.getBookingLotTime()))
							.append(" "+getString(R.string.amst_minute_unit))
							.append(")\n")
							.append("目前尚有 ")
							.append(String.valueOf(ats.iI.arInteger[0]))
							.append(" 組")
							.append("訂單");
							int startIdx = ssb.length();
							ssb.append("待配座").setSpan(new StyleSpan(Typeface.BOLD), startIdx, startIdx+3, 0);
							ssb.append("；\n計 ")
								.append(String.valueOf(ats.iI.arInteger[12]))
								.append(" ")
								.append(getString(R.string.table_unit))
								.append(" ")
								.append(String.valueOf(ats.iI.arInteger[13]))
								.append(" ")
								.append(getString(R.string.seat_unit))
								.append("座位可供運用");
							ssb.append("\n其中 ")
								.append(String.valueOf(ats.alNoSolutionOrder.size()))
								.append(" ")
								.append(getString(R.string.order_unit))
								.append("訂單共 ")
								.append(String.valueOf(ats.iI.arInteger[11]))
								.append(" ")
								.append(getString(R.string.people_unit))
								.append("，系統\n");
							int startIdx2 = ssb.length();
							ssb.append("無法提供自動配座服務").setSpan(new StyleSpan(Typeface.BOLD), startIdx2, startIdx2+10, 0);
							ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), startIdx2, startIdx2+10, 0);
									
							ssb.append("\n\n您必須先為上述 ")
								.append(String.valueOf(ats.alNoSolutionOrder.size()))
								.append(" ")
								.append(getString(R.string.order_unit));
							int startIdx3 = ssb.length();
							ssb.append("焦點訂單").setSpan(new StyleSpan(Typeface.BOLD), startIdx3, startIdx3+4, 0);
									
							ssb.append("\n進行預先配座，系統才能為您\n提供");
							int startIdx4 = ssb.length();
							ssb.append("安全的座位管理服務").setSpan(new StyleSpan(Typeface.BOLD), startIdx4, startIdx4+9, 0);
									
							new StoreManagerSelectDialog(context, 
									getString(R.string.smbnsf_noautosolution_title), 
									ssb, 
									getString(R.string.smbnsf_continue),
									getString(R.string.smbnsf_to_noautosolution_list), true, new IDialogEvent() {
										
										@Override
										public void doRightEvent() {
											StringBuilder arorders = new StringBuilder();
											for (StoreAppOrder order : storeAppSeatManagement.calcIsOverChosen(false).alNoSolutionOrder) {
												if(arorders.length()>0)
													arorders.append(",");
												arorders.append(order.orderId);
											}
								    		Intent intent = new Intent(context, StoreAppFragmentActivity.class);
								    		intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
								    		intent.putExtra("title", 
								    				getString(R.string.noautosolution_list_title));
								    		intent.putExtra("showlistheader", false);
								    		intent.putExtra("arorders", arorders.toString());
								    		intent.putExtra("showcanceledorder", true);
								    		context.startActivity(intent);
										}
										
										@Override
										public void doLeftEvent() {
											sabm.confirm(sabm.getState(), false);
											if(vLastClickedBtn!=null)
												vLastClickedBtn.callOnClick();
										}
									}).show();
						}
					}
				}	
				break;
				// Confirmation per model state. Cases ending in return show their own dialog and
				// skip closing the progress dialog. The rest fill strDialogMsg for a generic
				// dialog whose left button cancels and right button confirms.
				case SHOW_CONFIRM_DIALOG: {
					if(msg.obj instanceof StoreAppBookingModel.EnumState){
						final StoreAppBookingModel.EnumState state = (StoreAppBookingModel.EnumState)msg.obj;
						switch (state) {
						case CNF_SENDWARN:
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerSendWarnDialog(context, sabm.getOrder(), new HintDialogEvent() {
										
										@Override
										public void doConfirm() {
											if(sabm!=null)
												sabm.confirm(state);
										}
									}).show();
							}
							return;
						case CNF_SEAT_OVERLAP:
							strDialogMsg = context.getString(R.string.sb_selectoccupied);
							break;
						case CNF_ORDERCANCEL:
						case CNF_ORDERNOSHOW:
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerOrderCancelDialog(context, sabm).show();
								
							}
							return;
						// Standby orders being canceled get a dedicated text; other states name
						// the new order state, and a missing model gives a plain edit text.
						case CNF_UPDATEORDERSTATE://做更改訂單狀態時的dialog
							if(sabm!=null)
								if(sabm.getOrderFrom() == EnumOrderFrom.Standby){
									if(sabm.getOrderState()==OrderState.Canceled){
										strDialogMsg = context.getString(R.string.sb_waitingcancel_confirm_title);
									}
									else
										strDialogMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f),
												AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
								}
								else
									strDialogMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f),AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
							else
								strDialogMsg = context.getString(R.string.sb_edit);
							break;
						case CNF_OVER_CLOSETIME:{
							StringBuilder sbConfirmMsg = new StringBuilder();
							// Checks the window from the due time to due time plus lot minus 1 s,
							// for example 21:30:00 to 22:59:59 for a 90-minute lot. The store's
							// workday filter is used before the app's.
							Calendar dueDate = (Calendar) sabm.getDueDate().clone();
							if(dueDate==null){
								if(sabm!=null)
									sabm.confirm(sabm.getState());
								return;
							}
							Calendar futureDate = (Calendar) dueDate.clone();
							futureDate.add(Calendar.MINUTE, sabm.getBookingLotTime());
							futureDate.add(Calendar.SECOND, -1);
							WorkdayFilter workdayFilter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
							WorkdayFilter appWorkdayFilter = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());
							boolean bWorkdayFilter = true;
							if(workdayFilter!=null)
								bWorkdayFilter = workdayFilter.isAcrossClosedTime(sabm.getDueDate(), futureDate);
							
							boolean bAppWorkdayFilter= false;
							if(appWorkdayFilter!=null)
								bAppWorkdayFilter = appWorkdayFilter.isAcrossClosedTime(sabm.getDueDate(), futureDate);
							
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							if(bWorkdayFilter&&workdayFilter!=null){
								ssb.append(workdayFilter.getClosedTimeString(dueDate, futureDate));
							}
							else if(bAppWorkdayFilter&&appWorkdayFilter!=null){
								ssb.append(appWorkdayFilter.getClosedTimeString(dueDate, futureDate));
							}
							
							sbConfirmMsg.append(String.format(
									context.getString(R.string.smosd_overclosetime_f), ssb.toString()));
							sbConfirmMsg.append("\n");
							if(sabm.isNewOrder()){
								if(sabm.getOrderFrom()!=EnumOrderFrom.Walkin)
									sbConfirmMsg.append(
											context.getString(R.string.smosd_booking_footer));
								else
									sbConfirmMsg.append(
											context.getString(R.string.smosd_new_footer));
							}
							else
								sbConfirmMsg.append(
										context.getString(R.string.smosd_edit_footer));
							strDialogMsg = sbConfirmMsg.toString();
							break;
						}
						case CNF_BKLOTADJ:{
							StringBuilder sbConfirmMsg = new StringBuilder();
							sbConfirmMsg.append(context.getString(R.string.smosd_bklotadj));
							sbConfirmMsg.append("\n");
							if(sabm.isNewOrder()){
								if(sabm.getOrderFrom()!=EnumOrderFrom.Walkin)
									sbConfirmMsg.append(
											context.getString(R.string.smosd_booking_footer));
								else
									sbConfirmMsg.append(
											context.getString(R.string.smosd_new_footer));
							}
							else
								sbConfirmMsg.append(
										context.getString(R.string.smosd_edit_footer));
							strDialogMsg = sbConfirmMsg.toString();
							break;
						}
						// With chosen tables the new due time is now plus the longest wait;
						// without them it is 22:45 on the same day.
						case CNF_STANDBYCHANGEDUEDATE:{
							StringBuilder sb = new StringBuilder();
							if(storeAppSeatManagement.getChoosedTables().size()>0){
								sb.append("預計入座時間將變更為距今 ")
								.append( String.valueOf(
										storeAppSeatManagement.calcMaxWaitingMinutes()) )
								.append(getString(R.string.amst_minute_shortunit))
								.append(getString(R.string.smblf_waitsuffix));
							}
							else
								sb.append("預計入座時間將變更為22:45");
							
							final String strWarning = sb.toString();
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerOrderSelectDialog(context, 
											context.getString(R.string.warning),
											sabm.getOrder(), strWarning, 
											"", 
											context.getString(R.string.confirm), 
											true, new IDialogEvent() {
												
												@Override
												public void doRightEvent() {
													Calendar now = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
													if(storeAppSeatManagement.getChoosedTables().size()>0)
														now.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());
													else{
														// Only the hour and minute are set; the seconds of
														// the current time remain.
														now.set(Calendar.HOUR_OF_DAY, 22);
														now.set(Calendar.MINUTE, 45);//22:45
													}
													sabm.setDueDate(now);
													sabm.confirm(StoreAppBookingModel.EnumState.CNF_STANDBYCHANGEDUEDATE, true);
												}
												
												@Override
												public void doLeftEvent() {
												}
											}).show();
							}
							return;
						}
						// Right confirms removing seats from a deposit order. Left keeps them by
						// clearing marks and reprocessing seats.
						case CNF_PAYMENTNOSEAT:{
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							ssb.append("本預約訂單\n" + "已啟動");
							int startIdx = ssb.length();
							ssb.append("預付訂金")
							   .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx, startIdx+4, 0);
							   ssb.setSpan(new StyleSpan(Typeface.BOLD), startIdx, startIdx+4, 0);
							   ssb.append("的作業流程" + 
							   "\n\n訂金相關的座位管理\n" + "與營運調度有高度相關\n\n" + 	
							   "請");
							   startIdx = ssb.length();
							   ssb.append("再次確認").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx, startIdx+4, 0);
							   ssb.setSpan(new StyleSpan(Typeface.BOLD), startIdx, startIdx+4, 0);
							   ssb.append("您將\n取消配座\n" +
							   "\n請記得在訂單到店前\n" + 	
							   "重新配座");
							
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerSelectDialog(context, 
											context.getString(R.string.sb_cnf_paymentnoseat_title),
											ssb,
											context.getString(R.string.sb_cnf_paymentnoseat_left_btn),
											context.getString(R.string.sb_cnf_paymentnoseat_right_btn), true,
											new IDialogEvent() {
												
												@Override
												public void doRightEvent() {
													sabm.confirm(state);
												}
												
												@Override
												public void doLeftEvent() {
													storeAppSeatManagement.resetTableMarks();
													sabm.processSeats(true);
												}
											}).show();
							}
							return;
						}
						case CNF_ACCEPTED_WITHNOSEAT:
							strDialogMsg = context.getString(R.string.sb_acceptwithnoseat);
							break;
						default:
							break;
						}
						if(sabm!=null){
							StoreManagerOrderSelectDialog dialog = new StoreManagerOrderSelectDialog(context, 
									getString(R.string.warning),
									sabm.getOrder(), strDialogMsg, "", getString(R.string.confirm), true);
							dialog.setLeftBtnOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(sabm!=null)
										sabm.cancel();
								}
							});
							dialog.setRightBtnOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(sabm!=null)
										sabm.confirm(sabm.getState());
								}
							});
							dialog.show();
						}
					}
					
					AmstUtils.CloseProgressDialog();
				}
					break;
					// Lists each chosen table with what is still free. A table missing from the
					// map, or with value 0, is listed whole. A partly taken table shows its
					// remaining seats, for example 6 seats with 2 taken shows 4, and a fully taken
					// table is left out.
					case SHOW_SPLIT_CONFIRM_DIALOG:{
						if(msg.obj instanceof IndexLinkedHashMap<?, ?>){
							IndexLinkedHashMap<String, IntHolder> succPayedOrderTickMap = (IndexLinkedHashMap<String, IntHolder> )msg.obj;

							StringBuilder sbDialogMsg = new StringBuilder();
							ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement
									.getChoosedTables();
							sbDialogMsg
									.append(context
											.getString(R.string.sb_split_dialog_header));
							sbDialogMsg.append("\n");
							for (final StoreAppSeatInfo each : choosedTables) {
								IntHolder succPayedInfo = succPayedOrderTickMap
										.get(each.getGlobalId());
								if(succPayedInfo!=null){
									if (succPayedInfo.arInteger[0] == 0){// all
										sbDialogMsg.append(each.strId).append("　")
										.append(each.iSeats).append(context.getString(R.string.seat_unit))
										.append(" / ").append(context.getString(R.string.sb_split_dialog_all));
										sbDialogMsg.append("\n");
									} else {
										if (succPayedInfo.arInteger[0] < each.iSeats) {// part
											sbDialogMsg.append(each.strId).append("　")
											.append((each.iSeats - succPayedInfo.arInteger[0])).append(context.getString(R.string.seat_unit))
											.append(" / ").append(context.getString(R.string.sb_split_dialog_part));
											sbDialogMsg.append("\n");
										}
									}
								}
								else{//尚未有人占用, all
									sbDialogMsg.append(each.strId).append("　")
									.append(each.iSeats).append(context.getString(R.string.seat_unit))
									.append(" / ").append(context.getString(R.string.sb_split_dialog_all));
									sbDialogMsg.append("\n");
								}
							}
							sbDialogMsg.append("\n");
							sbDialogMsg
									.append(context
											.getString(R.string.sb_split_dialog_footer));
							final String strSplitDialogMsg = sbDialogMsg.toString();
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null){
									new StoreManagerOrderSelectDialog(context, 
											context.getString(R.string.warning),
											sabm.getOrder(), 
											strSplitDialogMsg, 
											context.getString(R.string.sb_split_dialog_nosplit), 
											context.getString(R.string.sb_split_dialog_split), 
											true,
											new IDialogEvent() {
												
												// Left keeps normal seating and right splits. In
												// NEWBOOKING mode both pass false to setSeatMode and
												// continue to info step 3.
												@Override
												public void doLeftEvent() {
													if(eOpMode == EOpMode.NEWBOOKING){
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL, false);
														Intent intent = new Intent(context, StoreAppFragmentActivity.class);
														intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
														intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
														context.startActivity(intent);
													}
													else{
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL);
													}
												}
												
												@Override
												public void doRightEvent() {
													if(eOpMode == EOpMode.NEWBOOKING){
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT, false);
														Intent intent = new Intent(context, StoreAppFragmentActivity.class);
														intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
														intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
														context.startActivity(intent);
													}
													else{
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT);
													}
												}
											}).show();
								}
							}
						}
					}
					break;
					// Only the first warning entry decides the dialog: 1 for tables pre-assigned
					// to others, 2 for tables occupied by others, anything else is just removed.
					// Schedule mode treats every entry as 1.
					case SHOW_WARNING_TABLE_CONFIRM_DIALOG:{
						if(!context.isFinishing()&&!context.isDestroyed()){
							
							if(sabm!=null&&sabm.ilhmWarningOrders.size()>0){
								Entry<String, Integer> firstEntry = sabm.ilhmWarningOrders.getEntryByIndex(0);
								
								if(bScheduleMode){
									for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
										each.setValue(1);
									}
								}
								
								if(firstEntry.getValue() == 1){
									SpannableStringBuilder ssb1 = new SpannableStringBuilder();
									SpannableStringBuilder ssb2 = new SpannableStringBuilder();
									ssb1.append("選用桌\n" +
											"已預先配置給");
									int startIdx1 = ssb1.length();
									ssb1.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx1, startIdx1+4, 0);
									ssb1.setSpan(new StyleSpan(Typeface.BOLD), startIdx1, startIdx1+4, 0);
									   
									ssb2.append("若是繼續執行開桌" + "\n\n" + 
										"是否將");
									int startIdx2 = ssb2.length();
									ssb2.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx2, startIdx2+4, 0);
									ssb2.append("的配座");
									int startIdx3 = ssb2.length();
									ssb2.append( "\n" + "解除配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx3, startIdx3+5, 0);
									ssb2.append("\n\n以避免重疊配座\n" + 
										"＊訂單並未取消，也不會發出通知");
									
									StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context, 
											ssb1,
											ssb2,
											"維持配座", 
											"解除配座", true,
											new IDialogEvent() {
												
												@Override
												public void doRightEvent() {
													// Releasing the other orders' seats moves every
													// value-1 entry to the confirmed map with 1 and
													// recomputes waiting and over-chosen state.
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 1){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														sabm.ilhmConfirmedWarningOrders.put(eachRemoveOrderId, 1);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.getSortWaitingResult();
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
												
												@Override
												public void doLeftEvent() {
													// Keeping the seats removes those orders from the
													// exclusion set and the warnings only.
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 1){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														storeAppSeatManagement.hsExcludeOrderIds.remove(eachRemoveOrderId);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.getSortWaitingResult();
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
											});
									// Dismissing without a choice unmarks the most recently chosen
									// table.
									smsd.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											//解除
											ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement.getChoosedTables();
											if(choosedTables.size()>0){
												StoreAppSeatInfo seatInfo = choosedTables.get(choosedTables.size()-1);
												storeAppSeatManagement.unMarkTable(seatInfo.getGlobalId());
											}
										}
									});
									smsd.show();
								}
								else if(firstEntry.getValue() == 2){
									SpannableStringBuilder ssb1 = new SpannableStringBuilder();
									SpannableStringBuilder ssb2 = new SpannableStringBuilder();
									ssb1.append("選用桌\n" +
											"正被");
									int startIdx1 = ssb1.length();
									ssb1.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx1, startIdx1+4, 0);
									ssb1.setSpan(new StyleSpan(Typeface.BOLD), startIdx1, startIdx1+4, 0);
									   ssb1.append("佔用");
									ssb2.append("\n" +
											"若是繼續執行開桌" + "\n" +
											"是否將");
									int startIdx2 = ssb2.length();
									ssb2.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx2, startIdx2+4, 0);
									ssb2.append("的狀態");
									int startIdx3 = ssb2.length();
									ssb2.append( "\n" + "變更為【已完成】").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx3, startIdx3+9, 0);
									ssb2.append("\n\n以避免重複佔桌的現象");
																		
									StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context, 
											ssb1,
											ssb2,
											"繼續佔桌", "\u2794已完成", true,
											new IDialogEvent() {
												
												// Marking the other orders done adds them to the
												// exclusion set and records them as confirmed with
												// 2.
												@Override
												public void doRightEvent() {
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 2){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														storeAppSeatManagement.hsExcludeOrderIds.add(eachRemoveOrderId);
														sabm.ilhmConfirmedWarningOrders.put(eachRemoveOrderId, 2);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
												
												@Override
												public void doLeftEvent() {
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 2){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														storeAppSeatManagement.hsExcludeOrderIds.remove(eachRemoveOrderId);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
											});
									smsd.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											//解除
											ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement.getChoosedTables();
											if(choosedTables.size()>0){
												StoreAppSeatInfo seatInfo = choosedTables.get(choosedTables.size()-1);
												storeAppSeatManagement.unMarkTable(seatInfo.getGlobalId());
											}
										}
									});
									smsd.show();
								}
								else{
									sabm.ilhmWarningOrders.remove(firstEntry.getKey());
								}
							}
						}
					}		
					break;
					// Summarizes deposit details: receiver, phone, people, due time, and the
					// deposit request's amount and rules. The general fee is shown when above 0.
					// The cancel rule shows its deadline and fee, falling back to the general fee.
					// The no-show fee is computed from people and amount.
					case SHOW_DEPOSITINFO_CONFIRM_DIALOG:{
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						ssb.append(getString(R.string.sb_deposit_confirm_dialog_header));
						
						if(ssb.length()>0){
							ssb.append("\n");
						}
						ssb.append(getString(R.string.name)).append("：");
						if(sabm.getReceiver().strName.length()>0){
							ssb.append(sabm.getReceiver().strName+sabm.getReceiver().getGenderProcessedTitle(context));
						}
						else{
							ssb.append(AmstUtils.getNameUnknownString(context,sabm.getOrder().eOrderFrom));
						}
						
						if(ssb.length()>0){
							ssb.append("\n");
						}
						ssb.append(getString(R.string.phone)).append("：");
						int startIdx = ssb.length();
						String phone = sabm.getReceiver().getPrimaryPhone();
						if(phone.length()>0){
							ssb.append(phone).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), startIdx, startIdx+phone.length(), 0);
						}
						
						if(ssb.length()>0)
							ssb.append("\n");
						ssb.append(getString(R.string.ocb_people)).append("：");
						AmstUtils.GeneratePeopleText(context, ssb, 
								sabm.getOrder().iTotalPeople - sabm.getOrder().iChild, 
								sabm.getOrder().iChild, 
								sabm.getOrder().iBabySeat, ContextCompat.getColor(context, R.color.sm_orange));
						
						if(ssb.length()>0)
							ssb.append("\n");
						ssb.append(getString(R.string.ocb_duetime)).append("：")
						.append(StoreAppUtils.formattedEricStyleDate(sabm.getDueDate(), true, true));

						StoreAppTransaction depTransaction = sabm.getOrder().getTransaction("deposit", EnumTransactionType.REQUEST);
						if(depTransaction!=null){
							if(ssb.length()>0)
								ssb.append("\n");
							ssb.append(getString(R.string.sb_deposit_title)).append("：").append(" ");
							int dueIdx = ssb.length();
							String depositValue = String.valueOf(depTransaction.dAmount.intValue());
							if(depositValue.length()>0){
								ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
							}
							ssb.append(getString(R.string.amst_ntd_unit));
							
							PayRule dPayRule = depTransaction.ilhmPayRule.get("deposit");
							if(dPayRule!=null){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.smprf_deposit_deadline_title)).append("：")
								.append(StoreAppUtils.formattedEricStyleDate(dPayRule.cDeadline, true, true));
							}
							
							PayRule gfPayRule = depTransaction.ilhmPayRule.get("general_fee");
							if(gfPayRule!=null&&gfPayRule.dValue>0){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb
								.append(getString(R.string.sb_general_fee_title)).append("：").append(" ");
								dueIdx = ssb.length();
								depositValue = String.valueOf(gfPayRule.dValue.intValue());
								ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
								ssb.append(getString(R.string.amst_ntd_unit));
							}
							else{
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_no_general_fee_title));
							}
							
							PayRule cfPayRule = depTransaction.ilhmPayRule.get("cancel_fee");
							if(cfPayRule!=null){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_cancel_deadline_title)).append("：")
									.append(StoreAppUtils.formattedEricStyleDate(cfPayRule.cDeadline, true, true));
								
								if(cfPayRule.dValue>0){
									if(ssb.length()>0)
										ssb.append("\n");
									ssb
									.append(getString(R.string.sb_cancel_fee_title)).append(" ");
									dueIdx = ssb.length();
									depositValue = String.valueOf(cfPayRule.dValue.intValue());
									ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
									ssb.append(getString(R.string.amst_ntd_unit));
								}
								else{
									if(ssb.length()>0)
										ssb.append("\n");
									if(gfPayRule!=null&&gfPayRule.dValue>0){
										ssb
										.append(getString(R.string.sb_cancel_fee_general_fee_only_title)).append(" ");
										dueIdx = ssb.length();
										depositValue = String.valueOf(gfPayRule.dValue.intValue());
										ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
										ssb.append(getString(R.string.amst_ntd_unit));
									}
									else
										ssb.append(getString(R.string.sb_no_cancel_fee_title));
								}
							}
							
							PayRule nfPayRule = depTransaction.ilhmPayRule.get("noshow_fee");
							if(nfPayRule!=null&&nfPayRule.dValue>0){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_noshow_fee_title)).append(" ");
								dueIdx = ssb.length();
								// getFee gets the party size and deposit amount, and the result is
								// shown as a whole number.
								depositValue = String.valueOf(nfPayRule.getFee(sabm.getTotalPeople(), depTransaction.dAmount).intValue());
								ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
								ssb.append(getString(R.string.amst_ntd_unit));
							}
							else{
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_no_noshow_fee_title));
							}
						}
						else{
							if(ssb.length()>0)
								ssb.append("\n");
							ssb.append("No deposit setting...?");
						}
						
						// When ASO is needed the button opens the ASO signing screen with the
						// carried model; otherwise it confirms the current state.
						String btnRightName = 
								getString(R.string.ok);
						if(sabm.checkNeedASO())
							btnRightName = getString(R.string.sb_cnf_aso);
						
						StoreManagerSelectDialog smsd = 
								new StoreManagerSelectDialog(context, 
										getString(R.string.warning),
										ssb,
										btnRightName,
										true, 
										new HintDialogEvent() {
											
											@Override
											public void doConfirm() {
												if(sabm.checkNeedASO()){
													StoreAppBookingModel.setCarriedModel(sabm);
													Intent intent = new Intent(context, StoreAppFragmentActivity.class);
													intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
													intent.putExtra(StoreManagerASOFragment.EOpMode.class.getName(), StoreManagerASOFragment.EOpMode.SIGNING.ordinal());
													context.startActivity(intent);
												}
												else
													sabm.confirm(sabm.getState());
											}
										});
						smsd.setDesc1TextGravity(Gravity.LEFT);
						smsd.setTv1Visibility(View.GONE);
						smsd.show();
					}
					break;
				// msg.obj is either a ready message or a response-code ordinal. Success codes show
				// a toast and run the navigation event at once; everything else shows a dialog
				// with an OK button.
				case SHOW_DIALOG:{
					HintDialogEvent hde = null;
					if(msg.obj instanceof String){
						strDialogMsg = (String)msg.obj;
					}
					else if(msg.obj instanceof Integer){
						Integer idx = (Integer)msg.obj;
						StoreAppBookingModel.EnumResponseCode resultCode = StoreAppBookingModel.EnumResponseCode.values()[idx];
						switch (resultCode) {
						case ERR_PLEASE_ENTER_CORRECT_PHONE:
							strDialogMsg = context.getString(R.string.amst_co_pleaseinputcorrectphone);
							break;
						case ERR_PLEASE_ENTER_PHONE:
							strDialogMsg = context.getString(R.string.pleaseenterphone);
							break;
						case ERR_PLEASE_ENTER_NAME:
							strDialogMsg = context.getString(R.string.pleaseentername);
							break;
						case ERR_PLEASE_SELECT_GENDER:
							strDialogMsg = context.getString(R.string.pleaseselectgender);
							break;
						case ERR_PLEASE_SET_SEAT://請指定座位
							strDialogMsg = context.getString(R.string.sb_pleasesetseat);
							break;
						case ERR_CHOOSED_ACCEPTING_SEATS://有選了入座中的座位
							strDialogMsg = context.getString(R.string.sb_choosedacceptingseats);
							break;	
						case WALKIN_REGISTERED:
							strDialogMsg = context.getString(R.string.sb_walkinregisterdone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case CANDIDATE_REGISTERED:
							strDialogMsg = context.getString(R.string.sb_candidateregisterdone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case WALKIN_ACCEPTED:
							strDialogMsg = context.getString(R.string.sb_bookingwalkinactiondone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case PHONEBOOKING_DONE:
							strDialogMsg = context.getString(R.string.sb_bookingphonedone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case RESERVATION_RESPONSED:
							strDialogMsg = context.getString(R.string.sb_bookingreserveactiondone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case ORDERSTATE_ACCEPTED:
							strDialogMsg = context.getString(R.string.sb_bookingwalkinactiondone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case ORDERSTATE_DONE:
							strDialogMsg = context.getString(R.string.orderstate_done);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case ORDERCHANGE_DONE:
							strDialogMsg = context.getString(R.string.sb_orderchangedone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						// These two success codes only show the toast and keep the user on this
						// screen.
						case SENDWARNRESPONSE_DONE:
							strDialogMsg = context.getString(R.string.sb_orderchangedone);
							bShowToast = true;
							break;
						case UPDATEORDERSTATE_DONE:
							strDialogMsg = String.format(
									context.getString(R.string.sb_orderstatechangedone_f),
									AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
							bShowToast = true;
							break;
						case SENDORDERCANCEL_DONE:
							strDialogMsg = context.getString(R.string.sb_ordercanceldone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						default:
							break;
						}
					}
					if(bShowToast){
						if(isAdded())
							AmstUtils.showEricStyleToast(context, strDialogMsg);
						if(hde!=null)
							hde.doConfirm();
					}
					else{
						if(isAdded())
							new StoreManagerSelectDialog(context, strDialogMsg, 
									getString(R.string.ok), 
									true, 
									hde).show();
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}

    /**
     * Counts orders due from the reference minute to the store lot time minus 1 s later, for
     * example 18:00:00 to 19:29:59 for 90 minutes. Slots: 0 for requested or reserved orders
     * without tables, 1 for their people, 2 for standby orders, 3 for standby orders without
     * tables.
     */
    public class UpdatebookingSeatStatusTask extends BaseTask<IntHolder>{

        @Override
        public IntHolder call() throws Exception {
            IntHolder ih = new IntHolder();
            Calendar cStart = (Calendar) cReferenceDate.clone();
            Calendar cEnd = (Calendar) cReferenceDate.clone();
            if (BuildConfigWrapper.inDebug())
                Log.d(TAG, "UpdatebookingSeatStatusTask cReferenceDate=" + StoreAppUtils.getDateTimeStringDash(cReferenceDate));
            cEnd.add(Calendar.MINUTE, storeAppSeatManagement.getStoreDefaultBookingLotTime());
            cEnd.add(Calendar.SECOND, -1);
            // Orders come sorted by due date ascending; the cursor is closed after the loop.
            Cursor cursor = StoreAppDBUtils.queryBookingOrderCursor(cStart, cEnd, sabm.getStoreId(), true, false, true, null, StoreAppOrderTable.eColumns.C_DUEDATE.name() + " ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        StoreAppOrder order = StoreAppDBUtils.getOrderFromOrderDB(context, cursor);
                        if (order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved){
                            if (order.eOrderFrom == EnumOrderFrom.Standby){
                                ih.arInteger[2] ++;
                                if (order.ilhmTables.size() == 0) {
                                    ih.arInteger[3] ++;
                                }
                            }
                            if (order.ilhmTables.size() == 0) {
                                ih.arInteger[0] ++;
                                ih.arInteger[1] += order.getTotalPeople();
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return ih;
        }

        @Override
        public void setUiForLoading() {

        }

        @Override
        public void setDataAfterLoading(IntHolder intHolder) {
            // The task can finish after the fragment is detached. Without this check, getString
            // and the view update below would run on a fragment that is no longer attached. A
            // failed count (null) leaves the last text as it was.
            if (!isAdded() || intHolder == null){
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("●　");
            // Slot 0 at zero gives the all-assigned sentence; otherwise the count and people of
            // unassigned orders are highlighted.
            if (intHolder.arInteger[0] == 0){
                spannableStringBuilder.append("後續 ")
                        .append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime()))
                        .append(" 分鐘內，所有預約單皆已預先配座");
            } else {
                spannableStringBuilder.append("後續 ")
                        .append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime()))
                        .append(" 分鐘內，預約單 ");
                String s1 = String.valueOf(intHolder.arInteger[0]);
                int posStart = spannableStringBuilder.length();
                spannableStringBuilder.append(s1)
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart, posStart + s1.length(), 0);
                spannableStringBuilder.append(" 組 ( ").append(String.valueOf(intHolder.arInteger[1])).append(getString(R.string.people_unit)).append(")");
                String s2 = " 尚未獲得配座";
                int posStart1 = spannableStringBuilder.length();
                spannableStringBuilder.append(s2)
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart1, posStart1 + s2.length(), 0);
            }
            spannableStringBuilder.append("\n")
                    .append("●　共計 ");
            String s1 = String.valueOf(intHolder.arInteger[2]);
            int posStart = spannableStringBuilder.length();
            spannableStringBuilder.append(s1)
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart, posStart + s1.length(), 0);
            spannableStringBuilder.append(" 組候位單等候中");
            spannableStringBuilder.append("\n")
                    .append("●　")
                    .append("有 ");
            posStart = spannableStringBuilder.length();
            s1 = String.valueOf(intHolder.arInteger[3]);
            spannableStringBuilder.append(s1)
                    .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_bean)), posStart, posStart + s1.length(), 0);
            spannableStringBuilder.append(" 組尚未估算等候時間");
            tv_booking_desc.setText(spannableStringBuilder);
        }
    }

    /**
     * Mode picker. Six tiles map to modes "1" to "6" and are greyed out when that mode has no
     * tables, as is the warning entry. The booking, all-empty and all entries stay enabled. Any
     * click, including the root and cancel views, dismisses it.
     */
    private class ChangeDiaplayModeDialog extends Dialog implements View.OnClickListener {
        private TextView tvBooking, tvAllempty, tvWarning, tvAll;
        private FrameLayout flRoot;
        private ImageView ivCancel;
        private GridLayout glMode;
        public ChangeDiaplayModeDialog(Activity context){
            super(context, R.style.StoreManagerNewBookingDialog);
            setCancelable(true);
            DisplayMetrics dm = StoreManagerBookingNewSeatFragment.this.context.getResources().getDisplayMetrics();
            View thisView = View.inflate(context, R.layout.sm_changedisplaymodedialog, null);
            setContentView(thisView, new ViewGroup.LayoutParams((int)(dm.widthPixels * 0.9), (int)(dm.heightPixels * 0.9)));
            flRoot = thisView.findViewById(R.id.flRoot);
            ivCancel = thisView.findViewById(R.id.ivCancel);
            glMode = thisView.findViewById(R.id.glMode);
            tvWarning = thisView.findViewById(R.id.tvWarning);
            tvAllempty = thisView.findViewById(R.id.tvAllempty);
            tvBooking = thisView.findViewById(R.id.tvBooking);
            tvAll = thisView.findViewById(R.id.tvAll);

            if (flRoot != null)
                flRoot.setOnClickListener(this);
            if (ivCancel != null)
                ivCancel.setOnClickListener(this);
            tvWarning.setOnClickListener(this);
            tvAllempty.setOnClickListener(this);
            tvBooking.setOnClickListener(this);
            tvAll.setOnClickListener(this);

            glMode.removeAllViews();

            refreshUI();
        }
        private void refreshUI(){
            if (context.isFinishing() || context.isDestroyed()){
                return;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int eachMarginPx = AmstUtils.dipToPixels(context, 8.0f);
            int innerPaddingPx = AmstUtils.dipToPixels(context, 8.0f);
            // Two tiles per row: (70% of the width minus three margins) / 2. For example 1080 px
            // with 24 px margins gives (756 − 72)/2 = 342 px.
            int width = Double.valueOf(((double)dm.widthPixels * 0.7 - eachMarginPx * 3) / 2).intValue();
            for (int i=0; i<6; i++){
                TextView tv = new TextView(StoreManagerBookingNewSeatFragment.this.context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setText((i + 1) + "/"+ String.valueOf(6));
                tv.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                tv.setPadding(0, innerPaddingPx, 0, innerPaddingPx);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = width;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(eachMarginPx, 0, 0, eachMarginPx * 3);
                tv.setLayoutParams(layoutParams);
                glMode.addView(tv);
                // Each tile selects its mode with a zero step through the listener below.
                tv.setOnClickListener(new DisplayModeOnClickListener(String.valueOf(i + 1)));
                HashSet<StoreAppSeatInfo> hsTablesShown = ilhmLastTableShown.get(String.valueOf(i + 1));
                if (hsTablesShown == null || (hsTablesShown != null && hsTablesShown.size() == 0)){
                    tv.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                    tv.setEnabled(false);
                } else {
                    tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    tv.setEnabled(true);
                }

            }
            HashSet<StoreAppSeatInfo> hsTablesShown = ilhmLastTableShown.get("warning");
            if (hsTablesShown == null || (hsTablesShown != null && hsTablesShown.size() == 0)){
                tvWarning.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                tvWarning.setEnabled(false);
            } else {
                tvWarning.setTextColor(ContextCompat.getColor(context, R.color.black));
                tvWarning.setEnabled(true);
            }
        }
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.flRoot:break;
                case R.id.ivCancel:break;
                case R.id.tvBooking:        changeDisplayMode("booking");       break;
                case R.id.tvAllempty:       changeDisplayMode("allempty");      break;
                case R.id.tvWarning:        changeDisplayMode("warning");       break;
                case R.id.tvAll:            changeDisplayMode("");              break;
                default:
            }
            dismiss();
        }

        @Override
        public void show() {
            // Shown while not focusable, then given the activity's system UI visibility flags,
            // then made focusable again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Keeps one mode string, "1" to "6" from the picker, and selects it with a zero step.
     */
    private class DisplayModeOnClickListener implements View.OnClickListener{
        String mode = "";
        public DisplayModeOnClickListener(String mode){
            this.mode = mode;
        }
        @Override
        public void onClick(View view) {
            changeDisplayMode(mode);
        }
    }

    /**
     * Attached to the list's gesture detector. A horizontal drag over 200 px with less than 50 px
     * vertical drift sends one gap request per gesture: a right drag decreases the gap and a left
     * drag increases it.
     */
    public class RightSlideAdd15MinGestureListener implements GestureDetector.OnGestureListener {
        private boolean isSent = false;
        private float startX = 0.0f, startY = 0.0f;

        public RightSlideAdd15MinGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Starts a new gesture: the origin is saved and one request may be sent again.
            isSent = false;
            startX = motionEvent.getX();
            startY = motionEvent.getY();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            if (motionEvent != null)
                motionEvent.toString();
            if (motionEvent1 != null)
                motionEvent1.toString();
            float stopX = motionEvent1.getX(), stopY = motionEvent1.getY();

            if (isSent)
                return false;
            if ((stopX - startX) > 200 && Math.abs(stopY - startY) < 50) {
                isSent = true;
                mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_DEC_NEXT_ORDER_GAP.ordinal());
            } else if ((stopX - startX) < -200 && Math.abs(stopY - startY) < 50) {
                isSent = true;
                mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_INC_NEXT_ORDER_GAP.ordinal());
            }
            // Returns false so the list still receives and scrolls with the gesture.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    }

    /**
     * Touch-based version with tighter limits: 100 px across and under 10 px of vertical drift. It
     * sends its request when the finger lifts or the gesture is canceled, and it consumes every
     * event.
     */
    private class RightSlideAdd15MinOnTouchListener implements View.OnTouchListener {
        private int mX, mY;
        private boolean inc = false, dec = false;
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int action = motionEvent.getActionMasked();

            if (BuildConfigWrapper.inDebug()){
                Log.d(TAG, "onTouch actionMasked=" + (action & MotionEvent.ACTION_MASK));
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mX = (int) motionEvent.getX();
                    mY = (int) motionEvent.getY();
                    inc = dec = false;
                    // Consume the event.
                    return true;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    return true;
                }
                case MotionEvent.ACTION_MOVE : {
                    // Only the latest direction is kept during the move; inc and dec are cleared
                    // on down and after sending.
                    if ((motionEvent.getX() - mX) > 100 && Math.abs(mY - motionEvent.getY()) < 10) {
                        dec = true;
                    } else if ((motionEvent.getX() - mX) < -100 && Math.abs(mY - motionEvent.getY()) < 10) {
                        inc = true;
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (inc)
                        mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_INC_NEXT_ORDER_GAP.ordinal());
                    else if (dec)
                        mySeatManagementHandler.sendEmptyMessage(SeatManagementHandler.EnumCommands.REQUEST_DEC_NEXT_ORDER_GAP.ordinal());
                    inc = dec = false;
                    // Consume the event.
                    return true;
                }
            }
            return true;
        }
    }
}
