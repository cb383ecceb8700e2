/*
 * Shows booking filter choices in a ViewPager built by StoreManagerBookingListFilterModel, fills
 * them with order counts loaded for one workday range, and closes the hosting activity with the
 * chosen filter as its result. onCreate reads the dialog modes, the default status filter and a
 * reference date from the arguments. initUI builds the model with
 * BookingListFilterFragmentHandler, which turns any message into a CHOOSE_FILTER result and
 * finishes the activity. While resumed, changes to the order table reach refreshUIHandler, and
 * refreshUI starts a BookingFilterTask. That task posts LOADING_DATA and then
 * REFRESHFILTEREDSTATUS with an IntHolder to FilterTaskHandler, which shows or closes the progress
 * dialog and passes the data to the model.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;

import java.util.Calendar;

//이 클라스는 각종 필터를 조작하는 대화창을 제공하기 위한 fragment 이다
public class StoreManagerBookingListFilterFragment extends Fragment
							 		              implements Refreshable, View.OnClickListener, FragmentOnBackPressedListener {

	/**
	 * Argument key for the reference date in epoch milliseconds; a missing key or a value of 0 or
	 * less keeps the server-corrected current time.
	 */
	public static final String LONGDATE = "longdate";
	
	//업무용 기본 멤버변수들
	private Activity context;
	private ContentResolver resolver;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private View contentView=null;
	
	private RefreshUIHandler refreshUIHandler;
	private DBContentObserver orderTableContentObserver;
	
	//main UI
	private TextView nv_title,nv_left_function,nv_right_function;

	//고유한 멤버변수들
	private StoreManagerBookingListFilterModel.EnumFilterDialogMode eMode = StoreManagerBookingListFilterModel.EnumFilterDialogMode.TODAY;
	/**
	 * LIST or SEATSTATUS; SEATSTATUS switches the pager to peeking pages with a page indicator and
	 * changes which title is shown.
	 */
	private StoreManagerBookingListFilterModel.EnumFilterDialogMode2 eMode2 = StoreManagerBookingListFilterModel.EnumFilterDialogMode2.LIST;
	private StoreManagerBookingListFilterModel model;
	private Calendar date;
	/**
	 * Guard flag so a click is ignored while an earlier click is still being handled.
	 */
	private Boolean bRunningLastclick = false;

	/**
	 * Initial status filter handed to the model; taken from the arguments as an ordinal, ALL when
	 * absent.
	 */
	private EnumBookingStatusFilter eDefault = EnumBookingStatusFilter.ALL;
	private ViewPager vp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned inside this call, so resolver, the handlers and the observer all
		// depend on getActivity being non-null here.
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context = getActivity());
		resolver = context.getContentResolver();
		refreshUIHandler = new RefreshUIHandler(StoreManagerBookingListFilterFragment.this);
		orderTableContentObserver = new DBContentObserver(refreshUIHandler);
		filterTaskHandler = new FilterTaskHandler();
		
		// Without store custom info there is no time zone or workday filter to work with, so the
		// user is sent home and this activity is finished.
		if(dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}

		date = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
		Bundle args = getArguments(); //modal mode결정을 지정하는 정보는 여기에 들어잇다.
		if(args != null) {
			// Arguments carry enum ordinals, so a stored 0 selects the first constant; a missing
			// key falls back to TODAY, LIST and ALL respectively.
			eMode = StoreManagerBookingListFilterModel.EnumFilterDialogMode.values()[args.getInt(StoreManagerBookingListFilterModel.EnumFilterDialogMode.class.getName(),StoreManagerBookingListFilterModel.EnumFilterDialogMode.TODAY.ordinal())];
			eMode2 = StoreManagerBookingListFilterModel.EnumFilterDialogMode2.values()[args.getInt(StoreManagerBookingListFilterModel.EnumFilterDialogMode2.class.getName(),StoreManagerBookingListFilterModel.EnumFilterDialogMode2.LIST.ordinal())];
			eDefault = EnumBookingStatusFilter.values()[args.getInt(EnumBookingStatusFilter.class.getName(),EnumBookingStatusFilter.ALL.ordinal())];

			long longDate = args.getLong(LONGDATE, 0);
			if(longDate > 0) date.setTimeInMillis(longDate);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached and reused; when the view is recreated, the old parent is
		// cast to FrameLayout and emptied so the same view can be attached again.
		if(contentView == null) {
			//fragment를 기반으로 내부뷰를 그린다.
			contentView = inflater.inflate(R.layout.sm_bookinglistfilterfragment, container, false);
			initUI();
		}
		else {
			ViewGroup parent = (ViewGroup)contentView.getParent();
			if(parent != null) {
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
		//업무용 초기화작업수행
		resolver.registerContentObserver (StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
		// The host activity stops intercepting touches while this fragment is resumed; onPause and
		// onStop both restore it.
		if (context instanceof StoreAppFragmentActivity) {
			((StoreAppFragmentActivity) context).requestDisallowInterceptTouchEvent(true);
		}
		// Posts ORDERCOLUMNS_CHANGED to the handler the observer feeds, so the first load takes
		// the same route as a database change.
		refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
	}

	@Override
	public void onPause() {
		try {
			// Any exception from unregistering is ignored so onPause still resets touch handling
			// and reaches super.onPause.
			resolver.unregisterContentObserver(orderTableContentObserver);
		} catch (Exception e) {}
		if (context instanceof StoreAppFragmentActivity) {
			((StoreAppFragmentActivity) context).requestDisallowInterceptTouchEvent(false);
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		if (context instanceof StoreAppFragmentActivity) {
			((StoreAppFragmentActivity) context).requestDisallowInterceptTouchEvent(false);
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean fragmentOnBackPressed() {
		// Back returns CHOOSE_FILTER without an intent, so the caller receives no chosen filter
		// index.
		context.setResult(EnumActivityResultCode.CHOOSE_FILTER.ordinal());
		context.finish();
		return true;
    }

	@Override
	public void onClick(View v) {
		synchronized (bRunningLastclick) {
			if (bRunningLastclick)
				return;
			bRunningLastclick = true;
		}
		switch (v.getId()) {
		// Only the left button acts; title clicks reach this method but match no case.
		case R.id.nv_left_function:
			fragmentOnBackPressed();
			break;
		}
		synchronized (bRunningLastclick) {
			bRunningLastclick = false;
		}
	}
	
	private void initUI() {
		//footer UI설정하기
		nv_title = (TextView)contentView.findViewById(R.id.nv_title);
		nv_title.setOnClickListener(this);
		nv_left_function = (TextView)contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);
		nv_right_function = (TextView)contentView.findViewById(R.id.nv_right_function);
		nv_right_function.setVisibility(View.INVISIBLE);
		
		//start viewpager
		vp = (ViewPager)contentView.findViewById(R.id.vp);
		// Example: 30dp side padding with clipping off and a 15dp page margin lets neighbouring
		// pages show at the edges; the title follows the selected page.
		if(eMode2 == StoreManagerBookingListFilterModel.EnumFilterDialogMode2.SEATSTATUS) {
			int padding = AmstUtils.dipToPixels(context, 30);
			vp.setClipToPadding(false);
			vp.setPadding(padding, 0, padding, 0);
			vp.setPageMargin(padding/2);
			vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					refreshNvTitle();
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}

		// Needs vp already configured; the empty IntHolder is the model's data until the first
		// task result arrives.
		model = new StoreManagerBookingListFilterModel(context, eMode, eMode2, new IntHolder(), new BookingListFilterFragmentHandler(), vp, eDefault, date);
		
		int r = AmstUtils.dipToPixels(context, 10);
		CirclePageIndicator  mIndicator = (CirclePageIndicator)contentView.findViewById(R.id.cpi);
		mIndicator.setViewPager(vp);
		mIndicator.setStrokeFilled(true);
		mIndicator.setExtraSpacing(r);
		if(eMode2 == StoreManagerBookingListFilterModel.EnumFilterDialogMode2.SEATSTATUS)
			mIndicator.setVisibility(View.VISIBLE);
		else
			mIndicator.setVisibility(View.GONE);
	}
	
	@Override
	public void refreshUI(EnumUICommand eCommand, Object _data) {
		// Messages can arrive after the fragment is detached, so both entry points return early
		// when it is not added.
		if(!isAdded()) return;
		refreshUI(_data);
	}

	public void refreshUI(Object data) {
		if(!isAdded()) return;
		refreshNvTitle();
		// Each refresh starts a new task for the fragment's reference date.
		new TaskRunner().executeAsync(new BookingFilterTask(date));
	}

	public void refreshNvTitle() {
		// Example: index 0 with more than one child view gives title0, index 2 gives title2, any
		// other index gives title2 in LIST mode and title1 otherwise; getChildCount counts
		// attached page views, not adapter pages.
		int idx = vp.getCurrentItem();
		if(vp.getChildCount() > 1 && idx == 0) {
			nv_title.setText(getString(R.string.smblf_filter_title0));
		}
		else if(idx == 2) {
			nv_title.setText(getString(R.string.smblf_filter_title2));
		}
		else {
			if(eMode2 == StoreManagerBookingListFilterModel.EnumFilterDialogMode2.LIST)
				nv_title.setText(getString(R.string.smblf_filter_title2));
			else
				nv_title.setText(getString(R.string.smblf_filter_title1));
		}
	}
	
	private FilterTaskHandler filterTaskHandler;
	/**
	 * Bound to the main looper so model updates and dialog calls from the task's messages run on
	 * the UI thread.
	 */
	public class FilterTaskHandler extends Handler {
		public FilterTaskHandler() {
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries an EStatusRefreshCmd ordinal.
			SMBookingStatusBarModel.EStatusRefreshCmd eCmd = SMBookingStatusBarModel.EStatusRefreshCmd.values()[msg.what];
			switch(eCmd) {
			case LOADING_DATA:
				AmstUtils.ShowProgressDialog(context, false);
				break;
			default:
				// Every command other than LOADING_DATA closes the progress dialog; the model
				// changes only when the payload is an IntHolder.
				if(model != null && msg.obj instanceof IntHolder)
					model.changeData((IntHolder)msg.obj);
				AmstUtils.CloseProgressDialog();
				break;
			}
		}
	}
	
	/*
	 * 이 핸들러는 필터 모델에서 전송된 메세지를 처리한다.
	 * 어떤 필터링 항목이 선택되엿다고 보내오는 경우
	 * 선택된 필터링 항목의 인덱스를 부모 activity에 결과로 전달하고 activity를 닫는다.
	 */
	public class BookingListFilterFragmentHandler extends Handler {
		public BookingListFilterFragmentHandler() {
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			// msg.what is the selected filter index, stored under the CHOOSE_FILTER constant's
			// name.
			intent.putExtra(EnumActivityResultCode.CHOOSE_FILTER.name(), msg.what);
			context.setResult(EnumActivityResultCode.CHOOSE_FILTER.ordinal(), intent);
			context.finish();
		}
	}

	public class BookingFilterTask extends BaseTask<Integer> {
		private Calendar date;
		
		public BookingFilterTask(Calendar date) {
			this.date = date;
		}
		
		@Override
		public Integer call() throws Exception {
			Calendar now = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
			// A null date falls back to a copy of the current corrected time.
			if(date == null)
				date = (Calendar)now.clone();

			//start loading data..
			Message refreshMessage = Message.obtain();
			refreshMessage.what = SMBookingStatusBarModel.EStatusRefreshCmd.LOADING_DATA.ordinal();
			filterTaskHandler.sendMessage(refreshMessage);
			
			// The workday filter turns the single date into a start and end time, and the order
			// status counts are queried inside that range.
			StartEndDateTime r = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(date);
			IntHolder data = StoreAppDBUtils.queryFilteredOrderStatus(context, r.dtStartDateTime, r.dtEndDateTime, dataEngine.mStoreAppCustomInfo);
			refreshMessage = Message.obtain();
			refreshMessage.what = SMBookingStatusBarModel.EStatusRefreshCmd.REFRESHFILTEREDSTATUS.ordinal();
			refreshMessage.obj = data;
			filterTaskHandler.sendMessage(refreshMessage);
			// The result is unused and both callbacks are empty; all output travels through
			// filterTaskHandler.
			return 0;
		}

		@Override
		public void setDataAfterLoading(Integer result) {

		}

		@Override
		public void setUiForLoading() {

		}
	}
}
