package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StoreAppBookingInfoFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener{

	private Activity context;
	private StoreAppBookingInfoFragment storeAppBookingInfoFragment;
	private ContentResolver resolver;
	private StoreAppCustomInfoProcessEngine dataEngine;
	StoreAppGeneralUserInfo myInfo;
	private SimpleDateFormat sdf_ymd, sdfTime;
	String[] arMonthStrings;
	private View contentView = null;
	PhoneNumberUtil phoneNumberUtil;

	private PerMinuteRefreshHandler perMinuteRefreshHandler;
	private BookingListHeaderCellHolder cellHolder;
	private HintDialogEvent hde_tobookinglist;
	private OrderChangeHandler orderChangeHandler;
	private View.OnFocusChangeListener ofcl_for_refresh;
	private View.OnKeyListener okl_for_refresh;
	private Boolean bRunningLastclick = false;
	private DBContentObserver dbOtherOrderChangeContentObserver;
	private RefreshUserNamePhoneHandler refreshUserNamePhoneHandler;
	private RefreshOnlineStatusHandler refreshOnlineStatusHandler;
	private HintDialogEvent hde_toBookingListSimpleFragment;
	private ChoosedDateOnClickListener dateOnClickedListener;
	private int widgetWidth;
	private String[] arWeekDays;
    private PurposeOnclickListener purposeOnclickListener;
    private String[] arMonths;
	private BIFBookingResultHandler bookingResultHandler;
	private TextView nv_left_function;
	private StoreAppBookingModel sabm;
	private StoreAppSeatManagement storeAppSeatManagement;
	private EOpMode eOpMode = EOpMode.EDITING;
	private Calendar cDueDate = null;
	private boolean bEditable = false;
	private boolean bStep3ShowPeopleCount = false;
	private boolean bScrollToUserName = false;
	private boolean bScrollToUserPhone = false;
	private MySeatManagementHandler mySeatManagementHandler;
	Handler softKeyBoardHandler;
	private String strReceiverPhone;

	/**
	 * Runs on the main looper, so refreshUI may touch views; it does nothing once the activity is
	 * finishing or destroyed.
	 */
	private class OrderChangeHandler extends Handler {
		public OrderChangeHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (context.isFinishing() || context.isDestroyed())
				return;
			// The message code is an ordinal of EnumProcessMessages, so senders must use ordinal()
			// and the enum order must not change.
			EnumProcessMessages eMessage = EnumProcessMessages.values()[msg.what];
			switch (eMessage) {
				case ORDERCOLUMNS_CHANGED:
					// Refresh only once when several changes are queued.
					if (!hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal()))
						refreshUI();
					break;
				default:
					break;
			}
		}
	}

	private class PurposeOnclickListener implements View.OnClickListener {
		private View lastChecked;

		@Override
		public void onClick(View v) {
			// Only one purpose view is active at a time; the previously activated one is turned
			// off when another is picked.
			v.setActivated(true);
			if (v != lastChecked && lastChecked != null)
				lastChecked.setActivated(false);
			if (v.getTag() instanceof EnumBookingPurpose) {
				EnumBookingPurpose ePurpose = (EnumBookingPurpose) v.getTag();
				sabm.setBookingPurpose(ePurpose);
				if (ePurpose == EnumBookingPurpose.OTHER)
					et_purpose.setVisibility(View.VISIBLE);
				else
					et_purpose.setVisibility(View.GONE);
			}
			lastChecked = v;
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		storeAppBookingInfoFragment = this;
		resolver = context.getContentResolver();
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
        sdf_ymd = new SimpleDateFormat("yyyy-MM-dd");
        sdfTime = new SimpleDateFormat("HH:mm");
        arMonthStrings = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths();
		phoneNumberUtil = PhoneNumberUtil.getInstance();
		orderChangeHandler = new OrderChangeHandler();
		bookingResultHandler = new BIFBookingResultHandler(context);
		if (orderChangeHandler != null)
			dbOtherOrderChangeContentObserver = new DBContentObserver(perMinuteRefreshHandler);
		// Usable widget width is the screen width minus 20dp of margins; at 1080px and a 3.0
		// density that is 1080 - 60 = 1020px.
		widgetWidth = context.getResources().getDisplayMetrics().widthPixels - AmstUtils.dipToPixels(context, 20);
		arWeekDays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
		arMonths = DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths();
		dateOnClickedListener = new ChoosedDateOnClickListener();
		purposeOnclickListener = new PurposeOnclickListener();
		hde_tobookinglist = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
					Intent intent = new Intent(context, MyApplication.MainActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}
				else if (eOpMode == EOpMode.EDITING) {
					Intent intent = new Intent(context, StoreAppFragmentActivity.class);
					intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
					intent.putExtra("showlistheader", false);
					intent.putExtra("arorders", sabm.getOrderId());
					intent.putExtra("showcanceledorder", true);
					intent.putExtra("backtomainview", true);
					context.startActivity(intent);
				}
				else
					context.finish();
			}
		};

		hde_toBookingListSimpleFragment = new HintDialogEvent() {
			@Override
			public void doConfirm() {
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
				intent.putExtra("title", getString(R.string.smblf_result_title));
				intent.putExtra("showlistheader", false);
				intent.putExtra("arorders", sabm.getOrderId());
				intent.putExtra("showcanceledorder", true);
				if (sabm.isGrandMode()) {
					intent.putExtra("grandmode", sabm.isGrandMode());
					intent.putExtra("notableassignedacceptingorders", storeAppSeatManagement.getNoTableAssignedAcceptingOrders());
					intent.putExtra("cantautosolutionbookingorders", storeAppSeatManagement.getCantAutoSolutionBookingOrders());
					intent.putExtra("forcedonetables", storeAppSeatManagement.getForceDoneTables());
					intent.putExtra("forcedoneseats", storeAppSeatManagement.getForceDoneSeats());
				}
				else
					intent.putExtra("backtomainview", true);
				context.startActivity(intent);
			}
		};

		// Without the store info nothing on this screen can be built, so the app returns to the
		// home activity and this screen closes.
		if (dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}
		myInfo = StoreAppUtils.getMyUserInfo(context);

		// A model handed over by the previous screen is used unless the arguments name an order
		// id.
		sabm = StoreAppBookingModel.getCarriedModel();
		Bundle bundle = getArguments();
		if (bundle != null) {
			String orderId = bundle.getString("orderid", "");
			String dueTime = bundle.getString("duetime", "");
			// The mode travels as an ordinal under the enum's class name and defaults to EDITING;
			// reordering EOpMode breaks callers that already pass a value.
			eOpMode = EOpMode.values()[bundle.getInt(EOpMode.class.getName(), EOpMode.EDITING.ordinal())];
			bEditable = bundle.getBoolean("editable", true);
			bStep3ShowPeopleCount = bundle.getBoolean("step3showpeoplecount", false);
			bScrollToUserName = bundle.getBoolean("scrolltousername", false);
			bScrollToUserPhone = bundle.getBoolean("scrolltouserphone", false);
			strReceiverPhone = bundle.getString("reciverphone", "");
			// An order id wins over any carried model: the carried model is cleared and the order
			// is reloaded, and if it no longer exists the screen closes after a toast.
			if (orderId.length() > 0) {
				StoreAppBookingModel.setCarriedModel(null);
				sabm = new StoreAppBookingModel(context);
				sabm.initFromOrderId(orderId);
				if (sabm.getOrder() == null) {
					sabm = new StoreAppBookingModel(context);
					sabm.init(EnumOrderFrom.None);
					AmstUtils.showEricStyleToast(context, context.getResources().getString(R.string.jwra_ordernotexist));
					context.finish();
					return;
				}
			}else if (sabm == null) {
				sabm = new StoreAppBookingModel(context);
				sabm.init(EnumOrderFrom.parse(bundle.getInt("orderfrom", EnumOrderFrom.None.ordinal())));
				sabm.setPeople(bundle.getInt("peoplecount", 1), 0, 0);
				if (strReceiverPhone.length() > 0)
					sabm.setReceiverPhone(strReceiverPhone);
				if (dueTime.length() > 0) {
					Calendar cCalendar = StoreAppUtils.getCalendarFromStr(dueTime, dataEngine.mStoreAppCustomInfo.timeZone);
					// A due time that cannot be parsed or lies in the past is replaced by the
					// server-corrected current time in the store's time zone.
					if (cCalendar == null || cCalendar.before(StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone)))
						cCalendar = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
					sabm.setDueDate(cCalendar);
				}
			}
			storeAppSeatManagement = sabm.getStoreAppSeatManagement();
			if (bundle != null) {
				String ar_seats = bundle.getString("ar_seats", "");
				if (ar_seats.length() > 0) {
					// Seats come as a comma-separated list; the existing marks are cleared first
					// so only the passed seats stay marked.
					String[] ar_seat = ar_seats.split(",");
					storeAppSeatManagement.clearTableMarks();
					for (String seat : ar_seat)
						storeAppSeatManagement.markTable(seat);
				}
			}

			cDueDate = sabm.getDueDate();
			// Both formatters and the due date use the booking's time zone, so the date and time
			// shown match the store and not the device.
			sdf_ymd.setTimeZone(sabm.getTimeZone());
			sdfTime.setTimeZone(sabm.getTimeZone());
			cDueDate.setTimeZone(sabm.getTimeZone());

			ofcl_for_refresh = new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (cellHolder != null) {
						cellHolder.RefreshUserNameAndPhone(context);
						cellHolder.RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo, sabm.ilhmConfirmedWarningOrders.keySet());
						refreshNotiDesc();
					}
					if (v != null && hasFocus) {
						if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
							softKeyBoardHandler.removeCallbacksAndMessages(null);
						}
					}
					refreshStatusBar();
				}
			};

			okl_for_refresh = new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// The 100ms delay lets the key reach the text field before the name and phone
					// are read back.
					refreshUserNamePhoneHandler.sendEmptyMessageDelayed(0, 100);
					return false;
				}
			};

			// Step 1 of a new booking is always treated as a walk-in request.
			if (eOpMode == EOpMode.NEWBOOKINGSTEP1)
				sabm.bWalkinRequest = true;
		} else {
			// Without arguments there is nothing to show; a blank model is set up so the teardown
			// calls have an object to work on.
			if (sabm == null)
				sabm = new StoreAppBookingModel(context);
			sabm.init(EnumOrderFrom.None);
			AmstUtils.showEricStyleToast(context, context.getResources().getString(R.string.jwra_ordernotexist));
			context.finish();
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation, so it is detached from its old parent
		// before it is returned again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_bookinginfo_new, container, false);
			if (dataEngine.mStoreAppCustomInfo == null) {
				context.finish();
				return contentView;
			}
			initUI();
		} else {
			if (contentView.getParent() != null) // This means the method
				// onCreateView has been called
				// before, so this contentView
				// has a parent.
				((FrameLayout) contentView.getParent()).removeAllViews();
		}
		return contentView;
	}

	public enum EOpMode {
		EDITING, NEWBOOKINGSTEP1, NEWBOOKINGSTEP2, NEWBOOKINGSTEP3
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the guard so clicks are accepted again after returning to this screen.
		bRunningLastclick = false;
		try {
			resolver.registerContentObserver(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true,
					dbOtherOrderChangeContentObserver);
		} catch (Exception e) {
		}
		if (sabm != null) {
			sabm.needRefreshOrder(true);
			sabm.setOuterHandler(bookingResultHandler);
		}

		if (storeAppSeatManagement != null)
			storeAppSeatManagement.setHandler(mySeatManagementHandler);

		// Pending refreshes are dropped and exactly one is queued, so the screen refreshes once on
		// resume.
		orderChangeHandler.removeCallbacksAndMessages(null);
		orderChangeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
		refreshOnlineStatusHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPause() {
		try {
			resolver.unregisterContentObserver(dbOtherOrderChangeContentObserver);
		} catch (Exception ex) {

		}
		// Queued refreshes are dropped so no UI work runs while the screen is paused.
		orderChangeHandler.removeCallbacksAndMessages(null);
		perMinuteRefreshHandler.removeCallbacksAndMessages(null);
		refreshOnlineStatusHandler.removeCallbacksAndMessages(null);

		// The edited fields are written back before the model's outer handler is detached.
		setOrderdata(false);
		if (sabm != null)
			sabm.setOuterHandler(null);
		if (storeAppSeatManagement != null)
			storeAppSeatManagement.setHandler(null);
		// Read and modified counts are only updated for orders that already exist.
		if (!sabm.isNewOrder())
			sabm.updateReadAndModifiedCount();
		if (context != null) AmstUtils.close_soft_keyboard(context);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (context != null) AmstUtils.close_soft_keyboard(context);
	}

	@Override
	public void onDestroy() {
		// Clearing the cached view makes the next onCreateView inflate a new layout.
		contentView = null;
		if (sabm != null) {
			sabm.updateOrderRead();
			sabm.onDestroy();
		}
		super.onDestroy();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EnumActivityResultCode eResultCode = EnumActivityResultCode.parse(resultCode);
		switch (eResultCode) {
			case CHOOSE_CALENDAR:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Calendar cCalendar = StoreAppUtils.getCalendarFromStr(bundle.getString("str_date", ""),
								sabm.getTimeZone());
						if (cCalendar != null) {
							// Only the year and day of year are copied from the picked date, so
							// the chosen time of day is kept.
							cDueDate.set(Calendar.YEAR, cCalendar.get(Calendar.YEAR));
							cDueDate.set(Calendar.DAY_OF_YEAR, cCalendar.get(Calendar.DAY_OF_YEAR));
							// For a new order in step 1, the booking length and buffer are reset
							// to the store defaults for the new date, since they can differ by
							// day.
							if (sabm.isNewOrder() && eOpMode == EOpMode.NEWBOOKINGSTEP1) {
								int defaultBookingTime = dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(cDueDate);
								int bufferTime = dataEngine.mStoreAppCustomInfo.getStoreDefaultBufferTime(cDueDate);
								sabm.setBookingLotTime(defaultBookingTime);
								sabm.setBufferTime(bufferTime);
							}
							orderChangeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
						}
					}
				}
				break;
			case ORDER_SENT:
				context.finish();
				break;
		}
	}

	@Override
	public boolean fragmentOnBackPressed() {
		try {
			// With only this entry on the back stack, back behaves like the left navigation
			// button; otherwise the top entry is popped.
			if (getParentFragmentManager().getBackStackEntryCount() <= 1) {
				nv_left_function.callOnClick();
				return true;
			}
			else
				return getParentFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Back is reported as handled even when the fragment manager throws, so the activity does
		// not also act on it.
		return true;
	}

}
