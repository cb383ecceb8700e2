/*
 * Shows a scrolling list of days around a selected date, one row per day with booking counts from
 * the database, the store's open or closed state, and special-day and holiday labels. A refresh
 * starts when the fragment resumes, when an observed table changes, or when a new date is chosen.
 * It ends in a message to refreshUIHandler, and refreshUI then starts an OrderCountTask. That task
 * fills a BookingCalendar with per-day counts and posts it back through refreshUIHandler as the
 * message object. When refreshUI receives a BookingCalendar it hands it to DayListAdapter.
 * cSelectedDay is one shared Calendar that is changed in place, and footer rows below the days
 * hold navigation buttons and a version line.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.CalendarEvent;
import com.fendevan.storeapp.general.DBContentObserver;
import com.fendevan.storeapp.general.datastructure.BookingCalendar;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StartEndDateTime;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.handlers.ImChangeBadgeHandler;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.GeneralImageRecycleListener;
import com.fendevan.storeapp.listeners.ToCalendarOnClickListener;
import com.fendevan.storeapp.listeners.ToCancelListOnClickListener;
import com.fendevan.storeapp.listeners.ToIMListOnClickListener;
import com.fendevan.storeapp.view.IimageCellHolder;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StoreManagerDayListFragment extends Fragment implements Refreshable,AdapterView.OnItemClickListener{

	private final static String TAG=StoreManagerDayListFragment.class.getSimpleName();
	/**
	 * Inflated once and reused by later onCreateView calls, so initUI and its listeners, badge and
	 * observers are set up only once per fragment instance.
	 */
	private View contentView = null;
	private ListView lv;
	private Activity context;

	private ScrollToFirstHandler scrollToFirstHandler;
	private RefreshUIHandler refreshUIHandler;
	private DayListAdapter dayListAdapter = null;
	private ContentResolver resolver;

	private LinearLayout ll_sm_bklist_left_drawer_footer;

	/**
	 * Changed in place with setTimeInMillis and never replaced, because the same instance is
	 * passed to ToCalendarOnClickListener in initUI and OrderCountTask reads it on each refresh.
	 */
	private Calendar cSelectedDay;
	private int headerSpaceViewHeight = 0;
	private GeneralImageRecycleListener generalImageRecycleListener;

	private TimeZone timeZone;

	private ImChangeBadgeHandler imChangeBadgeHandler;
	/**
	 * Created in initUI together with the badge handler, so it stays null until the first view is
	 * built; onStart registers it only when it is non-null.
	 */
	private DBContentObserver imTableContentObserver;
	private DBContentObserver orderTableContentObserver;

	ToIMListOnClickListener toIMListOnClickListener;
	private StoreAppCustomInfoProcessEngine dataEngine;
	/**
	 * When the engine has no store info, the activity returns home and finishes, and this method
	 * returns before any other field is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);

		if (dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}
		
		resolver = context.getContentResolver();

		refreshUIHandler = new RefreshUIHandler(this);
		orderTableContentObserver = new DBContentObserver(refreshUIHandler);
		generalImageRecycleListener = new GeneralImageRecycleListener(dataEngine);

		timeZone=dataEngine.mStoreAppCustomInfo.timeZone;
		// The initial selection is the corrected current time in the store's time zone, not the
		// device's.
		cSelectedDay = StoreAppUtils.getSIPServerCorrectedNow(timeZone);

		toIMListOnClickListener = new ToIMListOnClickListener(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (contentView == null) {
			contentView = inflater
					.inflate(R.layout.storeapp_daylistview, container, false);

			initUI();
		} else {
			// A View can have only one parent, so the reused view is detached from its old
			// container before being returned again; the cast assumes that container is a
			// FrameLayout.
			if (contentView.getParent() != null) {
				FrameLayout vg = (FrameLayout) contentView.getParent();
				vg.removeAllViews();
			}
		}
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered with notifyForDescendants true, so changes to any URI under each table's URI
		// also notify the observers; the IM observer drives the message badge and the order
		// observer drives refreshUIHandler.
		if (imTableContentObserver != null){
			resolver.registerContentObserver(
					StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), true, imTableContentObserver);
		}
		if (orderTableContentObserver != null) {
			resolver.registerContentObserver(
					StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), true, orderTableContentObserver);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces a full recount every time the fragment becomes visible, so counts changed while
		// it was paused are shown.
		refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Each unregister is wrapped separately, so a failure on the first still lets the second
		// run and super.onStop always runs.
		try {
			resolver.unregisterContentObserver(imTableContentObserver);
		} catch (Exception e) {
		}
		try {
			resolver.unregisterContentObserver(orderTableContentObserver);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Recycles the visible rows and detaches the adapter before the fragment is destroyed.
		clearListview();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Footer views carry no CellHolder tag, and gap rows are NPLUS1, so only real day rows
		// pass this check.
		if (view.getTag() != null && view.getTag() instanceof CellHolder) {
			CellHolder ch = (CellHolder) view.getTag();
			if (ch.eCellType == CellHolder.EnumCellType.NORMAL) {
				// The date is sent as a yyyy-MM-dd string under "str_date", the same key
				// onActivityResult reads.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				cSelectedDay.setTimeInMillis(ch.date.getTimeInMillis());
				if (context instanceof StoreManagerBookingFragmentActivity) {
					StoreManagerBookingFragmentActivity sba = (StoreManagerBookingFragmentActivity)context;
					Intent intent = new Intent();
					intent.putExtra("str_date", sdf.format(ch.date.getTime()));
					// The activity's onActivityResult is called directly with a CHOOSE_CALENDAR
					// result rather than through a started activity.
					sba.onActivityResult(new ActivityResult(EnumActivityResultCode.CHOOSE_CALENDAR.ordinal(), intent));
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a CHOOSE_CALENDAR result with an intent is handled; the date is parsed in the
		// store's time zone, and a string that does not parse leaves the selection and list
		// unchanged.
		EnumActivityResultCode ec = EnumActivityResultCode
				.parse(resultCode);
		if (ec == EnumActivityResultCode.CHOOSE_CALENDAR && intent != null) {
			Calendar cTemp = StoreAppUtils
					.getCalendarFromStr(intent.getExtras()
							.getString("str_date", ""), timeZone);
			if (cTemp != null) {
				cSelectedDay.setTimeInMillis(cTemp.getTimeInMillis());
				refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
			}
		}
	}

	private void initUI() {

		lv = (ListView) contentView.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		
		FrameLayout headerSpace = new FrameLayout(context);
		headerSpaceViewHeight = context.getResources().getDisplayMetrics().heightPixels/3;
		if (headerSpaceViewHeight<0){
			headerSpaceViewHeight=0;
		}
		headerSpace.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerSpaceViewHeight));

		
		scrollToFirstHandler = new ScrollToFirstHandler(lv);
		// The cast assumes the host is a StoreManagerBookingFragmentActivity; when its current
		// fragment is the booking fragment, that fragment gets the handler so it can scroll this
		// list back to the first row.
		StoreManagerBookingFragmentActivity tempact = (StoreManagerBookingFragmentActivity)context;
		Fragment tempcurrfragment = tempact.findCurrentFragmet();
		if (tempcurrfragment instanceof StoreManagerBookingFragment) {
			StoreManagerBookingFragment currfragment = (StoreManagerBookingFragment)tempcurrfragment;
			currfragment.setDayListScrollToFirstHandler(scrollToFirstHandler);
		}
		
		// The drawer's top layout is reused here as a transparent list footer holding four
		// buttons: home, messages, calendar and cancelled list.
		ll_sm_bklist_left_drawer_footer = (LinearLayout) View.inflate(context, R.layout.sm_bklist_left_drawer_top, null);
		ll_sm_bklist_left_drawer_footer.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout fl_ld_home = (FrameLayout)ll_sm_bklist_left_drawer_footer.findViewById(R.id.fl_ld_home);
		ImageView iv_ld_home = (ImageView)ll_sm_bklist_left_drawer_footer.findViewById(R.id.iv_ld_home);
		iv_ld_home.setImageResource(R.drawable.icon_daylist_00_def);
		fl_ld_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AmstUtils.ForceReturnToHomeActivity(context);
				context.finish();
			}
		});

		FrameLayout fl_ld_msg = (FrameLayout)ll_sm_bklist_left_drawer_footer.findViewById(R.id.fl_ld_msg);
		ImageView iv_ld_msg = (ImageView)ll_sm_bklist_left_drawer_footer.findViewById(R.id.iv_ld_msg);
		iv_ld_msg.setImageResource(R.drawable.icon_daylist_10_def);
		fl_ld_msg.setOnClickListener(toIMListOnClickListener);

		FrameLayout fl_ld_calendar = (FrameLayout)ll_sm_bklist_left_drawer_footer.findViewById(R.id.fl_ld_calendar);
		ImageView iv_ld_calendar = (ImageView)ll_sm_bklist_left_drawer_footer.findViewById(R.id.iv_ld_calendar);
		iv_ld_calendar.setImageResource(R.drawable.icon_daylist_20_def);
		// The listener receives the shared cSelectedDay instance, which is why the selection is
		// always updated in place.
		fl_ld_calendar.setOnClickListener(new ToCalendarOnClickListener(context, cSelectedDay));

		FrameLayout fl_ld_trash = (FrameLayout)ll_sm_bklist_left_drawer_footer.findViewById(R.id.fl_ld_trash);
		ImageView iv_ld_trash = (ImageView)ll_sm_bklist_left_drawer_footer.findViewById(R.id.iv_ld_trash);
		iv_ld_trash.setImageResource(R.drawable.icon_daylist_30_def);
		fl_ld_trash.setOnClickListener(new ToCancelListOnClickListener(context));

		// Added as non-selectable, so taps reach the buttons' own listeners and not onItemClick.
		lv.addFooterView(ll_sm_bklist_left_drawer_footer, null, false);

		FrameLayout versionLine = new FrameLayout(context);
		// A fixed 100-pixel-high line; if reading the version name or building the text fails, the
		// exception is swallowed and the line is still added, only empty.
		ListView.LayoutParams versionLineParams = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
		versionLine.setLayoutParams(versionLineParams);
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.trim();
			TextView tv_version = new TextView(context);
			tv_version.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			tv_version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv_version.setTextColor(ContextCompat.getColor(context, R.color.light_gray4));
			tv_version.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			tv_version.setLayoutParams(versionLineParams);
			tv_version.setText(getString(R.string.jmh_version_title)+versionName);
			versionLine.addView(tv_version);
		} catch (Exception e) {
		}
		lv.addFooterView(versionLine, null, false);
		lv.setFooterDividersEnabled(false);
		// Tapping the version line opens StoreAppFragmentActivity hosting
		// StoreManagerGanttFragment.
		versionLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreAppFragmentActivity.class);
				intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerGanttFragment.class.getName());
				startActivity(intent);
			}
		});

		// The badge sits on the top-right of the message icon; its handler is tied to the current
		// store id and is wrapped by the IM-table observer that onStart registers.
		if (imChangeBadgeHandler==null){
			BadgeView badge = new BadgeView(context, iv_ld_msg, true);
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			imChangeBadgeHandler = new ImChangeBadgeHandler(context, badge);

			if (dataEngine!=null && dataEngine.mStoreAppCustomInfo!=null){
				imChangeBadgeHandler.changeStoreId(dataEngine.mStoreAppCustomInfo.getStoreId());
			}
			imTableContentObserver = new DBContentObserver(imChangeBadgeHandler);
		}

		// Watches pull gestures at either end of the list without consuming touches.
		lv.setOnTouchListener(new DayListOnTouchListener(context));
	}
		
		
	@Override
	public void refreshUI(EnumUICommand uiCmd, Object o) {
		// Calls that arrive after the fragment is detached are dropped, because the adapter needs
		// the activity context and string resources.
		if(!isAdded()){
			return;
		}
		// A BookingCalendar payload means counting has finished and only the list is updated; any
		// other payload, including null, starts a new count for the current cSelectedDay.
		if (o != null && o instanceof BookingCalendar) {
			refreshUI(o);
		} else {
			TaskRunner taskRunner = new TaskRunner();
			taskRunner.executeAsync(new OrderCountTask(cSelectedDay));
		}
	}

	/**
	 * Builds the adapter on first use with an "MM/dd" pattern, swaps in new data, and then asks
	 * the badge handler to recount.
	 */
	public void refreshUI(Object o) {
		if(!isAdded()){
			return;
		}
		if (dayListAdapter == null) {
			dayListAdapter = new DayListAdapter("MM/dd",timeZone);
			lv.setAdapter(dayListAdapter);
			if (dayListAdapter.getCount()>0) {
				lv.setSelection(1);
			}
		}
		if (o instanceof BookingCalendar) {
			dayListAdapter.changeData((BookingCalendar) o);
		}

		if (imChangeBadgeHandler!=null) {
			imChangeBadgeHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
		}

	}

	/**
	 * Turns a BookingCalendar into rows: one row per day from cStartDate up to the day before
	 * cEndDate. When the selected date lies more than a day outside that range, it adds a row for
	 * the selected date at the matching end and one gap row (NPLUS1) for the skipped span. Say the
	 * range is Apr 1 to Apr 15 and Mar 20 is selected: the map holds 15 dates, getCount is 16, row
	 * 0 is Mar 20, row 1 is the gap, and rows 2 to 15 are Apr 1 to Apr 14.
	 */
	private class DayListAdapter extends BaseAdapter {

		private BookingCalendar bc;
		private SimpleDateFormat sdf;
		private SimpleDateFormat sdfDay;
		private String[] arWeekDays;
		private Calendar cToday;
		private TimeZone timeZone;
		
		public DayListAdapter(String pattern, TimeZone tz) {
			// Short weekday names indexed by Calendar.DAY_OF_WEEK, whose values start at 1, so
			// index 0 is not used.
			arWeekDays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
			cToday = StoreAppUtils.getSIPServerCorrectedNow();
			this.sdf = new SimpleDateFormat(pattern);
			this.sdfDay = new SimpleDateFormat("yyyy-MM-dd");
			this.timeZone = tz;
			this.sdf.setTimeZone(tz);
			this.sdfDay.setTimeZone(tz);
		}

		@Override
		public int getCount() {
			// With no data yet the list is empty, which is also what the adapter reports before
			// the first count arrives.
			if (bc==null){
				return 0;
			}

			// The range is widened by one day on each side. A selected date just outside it, such
			// as the day before start, becomes an ordinary neighbouring row in the map with no gap
			// row.
			Calendar cStartBefore1 = (Calendar)bc.cStartDate.clone();
			Calendar cEndAfter1 = (Calendar)bc.cEndDate.clone();
			cStartBefore1.add(Calendar.DAY_OF_YEAR, -1);
			cEndAfter1.add(Calendar.DAY_OF_YEAR, 1);
			if (bc.getSelectedDate()!=null) {
				if (bc.getSelectedDate().before(cStartBefore1) || bc.getSelectedDate().compareTo(cEndAfter1) >= 0) {
					// One extra row for the gap; the selected date itself is already one of the
					// map's entries, because OrderCountTask adds it.
					return bc.ilhmOrderCountByDate.size() + 1;
				} else {
					return bc.ilhmOrderCountByDate.size();
				}
			} else {
				return bc.ilhmOrderCountByDate.size();
			}
		}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeData(BookingCalendar dcObj) {
		bc = dcObj;
		// Today is re-read on every data change, so the today and tomorrow labels move forward
		// when the list stays open across midnight.
		cToday = StoreAppUtils.getSIPServerCorrectedNow();
		notifyDataSetChanged();
	}

		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder ch = null;

		CellHolder.EnumCellType eCellType = CellHolder.EnumCellType.NORMAL;

		if (convertView != null) {
			ch = (CellHolder) convertView.getTag();
		}

		Calendar cStartBefore1 = (Calendar)bc.cStartDate.clone();
		Calendar cEndAfter1 = (Calendar)bc.cEndDate.clone();
		cStartBefore1.add(Calendar.DAY_OF_YEAR, -1);
		cEndAfter1.add(Calendar.DAY_OF_YEAR, 1);
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "DayListAdapter: cStartBefore1="
					+ StoreAppUtils.getDateTimeStringDash(cStartBefore1)
					+ ", cEndAfter1="
					+ StoreAppUtils.getDateTimeStringDash(cEndAfter1)
					+ ", selecteddate="
					+ StoreAppUtils
							.getDateTimeStringDash(bc.getSelectedDate()));
		}
		// The && terms bind before the || term. The gap row is row 1 when the selection is far
		// before the range, and the second-to-last row when it is far after.
		if (bc.getSelectedDate().before(cStartBefore1) && position == 1
				|| bc.getSelectedDate().compareTo(cEndAfter1) >= 0
				&& position == getCount() - 2) {
			eCellType = CellHolder.EnumCellType.NPLUS1;
		}

		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "eCellType=" + eCellType.name());
		}
		
		// Views are reused only when the cell type matches, because the gap layout binds only
		// tv_cell_datedesc and the other holder fields would be null.
		if (ch == null || eCellType != ch.eCellType) {
			ch = new CellHolder();
			ch.eCellType = eCellType;
			if (eCellType==CellHolder.EnumCellType.NPLUS1){
				convertView = View.inflate(context, R.layout.amst_cell_daylist_duration, null);
				ch.rootView = ((ViewGroup) convertView.findViewById(R.id.fl_root));
				ch.tv_cell_datedesc = ((TextView) convertView.findViewById(R.id.tv1));
			} else {
				convertView = View.inflate(context, R.layout.storeapp_cell_daylist, null);
				ch.rootView = ((ViewGroup) convertView.findViewById(R.id.fl_root));
				ch.tv_cell_request = ((TextView) convertView.findViewById(R.id.tv_cell_request));
				ch.tv_cell_datedesc = ((TextView) convertView.findViewById(R.id.tv_cell_datedesc));
				ch.tv_cell_peoplecount = ((TextView) convertView.findViewById(R.id.tv_cell_peoplecount));
				ch.tv_cell_date = ((TextView) convertView.findViewById(R.id.tv_cell_date));
				ch.tv_cell_week = ((TextView) convertView.findViewById(R.id.tv_cell_week));
				ch.tv_spdaymark = ((TextView) convertView.findViewById(R.id.tv_spdaymark));
				ch.tv_cell_paymenttodocount = ((TextView) convertView.findViewById(R.id.tv_cell_paymenttodocount));
				ch.tv_cell_personicon = ((TextView) convertView.findViewById(R.id.tv_cell_personicon));
			}
			convertView.setTag(ch);
		}
		
		// Null for gap holders; for day rows the mark starts hidden and is shown again below only
		// when a special day or holiday covers the date.
		if(ch.tv_spdaymark!=null){
			ch.tv_spdaymark.setVisibility(View.INVISIBLE);
		}
		if (eCellType == CellHolder.EnumCellType.NORMAL) {
			// Row to date: with a gap before the range, row 0 is the selection and row p ≥ 2 is
			// start plus p-2. When the selection is the day before start, row 0 is the selection
			// and row p is start plus p-1. With a gap after the range, the last row is the
			// selection. In every other case row p is start plus p.
			if (bc.getSelectedDate().before(cStartBefore1)) {
				if (position==0){
					ch.date = bc.getSelectedDate();
				} else {
					ch.date = (Calendar) bc.cStartDate.clone();
					ch.date.add(Calendar.DATE, position-2);
				}
			} else if (bc.getSelectedDate().before(bc.cStartDate)) {
				if (position==0){
					ch.date = bc.getSelectedDate();
				} else {
					ch.date = (Calendar) bc.cStartDate.clone();
					ch.date.add(Calendar.DATE, position-1);
				}
			} else if (bc.getSelectedDate().after(cEndAfter1)) {
				if (position==getCount()-1){
					ch.date = bc.getSelectedDate();
				} else {
					ch.date = (Calendar) bc.cStartDate.clone();
					ch.date.add(Calendar.DATE, position);
				}
			} else {
				ch.date = (Calendar) bc.cStartDate.clone();
				ch.date.add(Calendar.DATE, position);
			}

			// Uses the same yyyy-MM-dd key, in the store time zone, that OrderCountTask writes; a
			// missing entry makes the row show the loading text.
			IntHolder ihcell = bc.ilhmOrderCountByDate.get(
					sdfDay.format(ch.date.getTime()));

			// Marks the row of the selected date as activated, so the layout can highlight it.
			boolean todayflag = StoreAppUtils.isSameDate(ch.date, bc.getSelectedDate());

			ArrayList<CalendarEvent> alce = new ArrayList<CalendarEvent>();
			
			// The store's workday rules decide whether the day is open; closed days get gray text
			// and the store-closed title.
			WorkdayFilter wdfilter = dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(ch.date);
			if (wdfilter!=null && wdfilter.isOpen()){
				ch.clickEnabled = true;
			} else {
				ch.clickEnabled = false;
			}
	        ch.rootView.setActivated(todayflag);

            ArrayList<IWorkdayJudgement> workdayFilterList = wdfilter.getAlWorkDayFilter();
            // Only the first day filter that covers the date is used; it shows the mark even when
            // its display name is empty, and a non-empty name is put at the front of the titles.
            for (IWorkdayJudgement iwdjment:workdayFilterList) {
                if (iwdjment instanceof WDDayFilter) {
                    WDDayFilter dayfilter= (WDDayFilter) iwdjment;
                    if (dayfilter.isInDateDuration(ch.date)) {
                        ch.tv_spdaymark.setVisibility(View.VISIBLE);
                        String strdisp = iwdjment.getDisplayName();
                        if (strdisp.length() > 0) {
                            CalendarEvent ce = new CalendarEvent();
                            ce.strTitle = strdisp;
                            ce.cStartDate = ch.date;
                            alce.add(0, ce);
                        }
                        break;
                    }
                }
            }

			// Inserted at index 0 after the day filter, so the store-closed title comes before any
			// special-day name, and holiday names follow at the end.
			if (!ch.clickEnabled) {
				CalendarEvent ce = new CalendarEvent();
				ce.strTitle = getString(R.string.smblf_leftdrawer_storeclose);
				ce.cStartDate = cToday;
				alce.add(0, ce);
			}

			// Order of precedence: a positive slot 19 shows the person icon with no text, then the
			// today label, then the tomorrow label (both matched on day-of-year against cToday),
			// and otherwise an outline icon that is gray for closed days and in the main color for
			// open ones.
			if (ihcell!=null && ihcell.arInteger[19]>0){
				ch.tv_cell_personicon.setText(null);
				ch.tv_cell_personicon.setCompoundDrawablesWithIntrinsicBounds(
						ContextCompat.getDrawable(context, R.drawable.ic_person_bean_24), null, null, null);
			} else if (ch.date.get(Calendar.DAY_OF_YEAR)==cToday.get(Calendar.DAY_OF_YEAR)){
				ch.tv_cell_personicon.setText(getString(R.string.smdlf_today));
				ch.tv_cell_personicon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else if (ch.date.get(Calendar.DAY_OF_YEAR)==cToday.get(Calendar.DAY_OF_YEAR)+1){
				ch.tv_cell_personicon.setText(getString(R.string.smdlf_tomorrow));
				ch.tv_cell_personicon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else{
				ch.tv_cell_personicon.setText(null);
				if (!ch.clickEnabled){
					ch.tv_cell_personicon.setCompoundDrawablesWithIntrinsicBounds(
							ContextCompat.getDrawable(context, R.drawable.ic_perm_identity_lightgray_24dp),
							null, null, null);
				} else {
					ch.tv_cell_personicon.setCompoundDrawablesWithIntrinsicBounds(
							ContextCompat.getDrawable(context, R.drawable.ic_perm_identity_maincolor_24dp),
							null, null, null);
				}
			}

			int dow = ch.date.get(Calendar.DAY_OF_WEEK);
			// Weekends start out as holidays; a matching entry in the holiday list below overrides
			// this with its own open flag.
			boolean isHoliday = dow==Calendar.SUNDAY||dow==Calendar.SATURDAY;

			ch.tv_cell_date.setText(sdf.format(ch.date.getTime()));
			ch.tv_cell_week.setText(arWeekDays[dow]);


			//国定假日:
			for (WDDayFilter wdf:dataEngine.alHoliday){
				// Each matching holiday sets the flag to the opposite of its open state, shows the
				// mark, and appends its name after the titles gathered above.
				if (wdf.isInDateDuration(ch.date)){
					isHoliday = !wdf.getIsOpen();
					ch.tv_spdaymark.setVisibility(View.VISIBLE);
					CalendarEvent ce = new CalendarEvent();
					ce.strTitle = wdf.getDisplayName();
					ce.cStartDate = ch.date;
					alce.add(ce);
				}
			}

			// join at most three event titles
			StringBuilder sbeventname = new StringBuilder();
			// A separator goes only before non-empty titles after the first. For ["Closed", "",
			// "Holiday"], i=0 gives "Closed", i=1 adds nothing, i=2 adds ", Holiday", and the loop
			// stops there.
			for (int i=0; i<alce.size();i++){
				String tempitemname = alce.get(i).strTitle;
				if (i>0 && tempitemname.length()>0){
					sbeventname.append(", ");
				}
				sbeventname.append(alce.get(i).strTitle);
				if (i>=2){
					break;
				}
			}
			ch.tv_cell_datedesc.setText(sbeventname.toString());

			// This recolors every text child, so the per-field colors set after it, such as the
			// people-count color, must run later or they would be overwritten.
			if (ch.clickEnabled){
				AmstUtils.SetAllViewChildrenTextColor(ch.rootView, Color.BLACK);
				if (isHoliday){
					ch.tv_cell_week.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
				}
			} else {
				AmstUtils.SetAllViewChildrenTextColor(ch.rootView, ContextCompat.getColor(context, R.color.light_gray));
			}
			if (ihcell!=null){
				sbeventname.setLength(0);
				// Slot 9 of the day's counts, followed by the people unit, becomes the
				// people-count text; slot 16 being positive switches the request field to its
				// marked text and color.
				sbeventname.append(String.valueOf(ihcell.arInteger[9])).append(" ").append(getString(R.string.people_unit));
				ch.tv_cell_peoplecount.setText(sbeventname.toString());
				if (ihcell.arInteger[16]>0){
					ch.tv_cell_request.setText("\uff01");
					ch.tv_cell_request.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
				} else {
					ch.tv_cell_request.setText("\u3000");
				}
			} else {
				ch.tv_cell_peoplecount.setText(getString(R.string.sb_ordercount_loading));
			}

			if (ihcell!=null){
				// The payment badge is shown with slot 18's value only when that value is
				// positive, and is hidden both for zero and for days that are still loading.
				if (ihcell.arInteger[18]>0){
					ch.tv_cell_paymenttodocount.setVisibility(View.VISIBLE);
					ch.tv_cell_paymenttodocount.setText(String.valueOf(ihcell.arInteger[18]));
					ch.tv_cell_paymenttodocount.setTextColor(ContextCompat.getColor(context, R.color.white));
				} else {
					ch.tv_cell_paymenttodocount.setVisibility(View.GONE);
				}

				if (ihcell.arInteger[19]>0){
					ch.tv_cell_peoplecount.setTextColor(ContextCompat.getColor(context, R.color.sm_bean));
				} else {
					ch.tv_cell_peoplecount.setTextColor(ContextCompat.getColor(context, R.color.black));
				}
			} else {
				ch.tv_cell_paymenttodocount.setVisibility(View.GONE);
				ch.tv_cell_peoplecount.setTextColor(ContextCompat.getColor(context, R.color.black));
			}
		} else {
			// A gap row reads "MM/dd - MM/dd", then the total label and the number of skipped
			// days. Example after the range: end Apr 15 and selection Apr 25 give Apr 15 to Apr
			// 24. That is 9 days of milliseconds plus 1000, which is 9 whole days, plus 1 for 10.
			SimpleDateFormat sdfFromTo = new SimpleDateFormat("MM/dd");
			StringBuilder sb = new StringBuilder();
			sdfFromTo.setTimeZone(timeZone);
			if (position == 1) {
				Calendar cStart = (Calendar) bc.getSelectedDate().clone();
				cStart.add(Calendar.DAY_OF_YEAR, 1);
				Calendar cEnd = (Calendar) bc.cStartDate.clone();
				cEnd.add(Calendar.DAY_OF_YEAR, -1);

				// The extra 1000 ms keeps a span that is a few milliseconds short of whole days
				// from being truncated down by toDays; the +1 counts both end days.
				int days = (int) TimeUnit.MILLISECONDS.toDays((cEnd
						.getTimeInMillis() - cStart.getTimeInMillis()) + 1000) + 1;
				sb.append(sdfFromTo.format(cStart.getTime())).append(" - ")
						.append(sdfFromTo.format(cEnd.getTime())).append(" ")
						.append(getString(R.string.total_header)).append(" ")
						.append(days).append(" ")
						.append(getString(R.string.day_unit));
			} else if (position == getCount() - 2) {
				Calendar cStart = (Calendar) bc.cEndDate.clone();
				Calendar cEnd = (Calendar) bc.getSelectedDate().clone();
				cEnd.add(Calendar.DAY_OF_YEAR, -1);
				
				int days = (int) TimeUnit.MILLISECONDS.toDays((cEnd
						.getTimeInMillis() - cStart.getTimeInMillis()) + 1000) + 1;
				sb.append(sdfFromTo.format(cStart.getTime())).append(" - ")
						.append(sdfFromTo.format(cEnd.getTime())).append(" ")
						.append(getString(R.string.total_header)).append(" ")
						.append(days).append(" ")
						.append(getString(R.string.day_unit));
			}

			// Set on every bind, because gap holders are reused only for other gap rows.
			ch.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.sm_whitebtn_p));
			ch.tv_cell_datedesc.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
			ch.tv_cell_datedesc.setText(sb.toString());
		}

		return convertView;
	}

	}

	/**
	 * Caches one row's views along with the date and state from its last bind; onItemClick reads
	 * date and eCellType from the tag.
	 */
	static private class CellHolder implements IimageCellHolder{

		static private enum EnumCellType{
			NORMAL,
			NPLUS1
		}
		
		public ViewGroup rootView;
		public TextView tv_cell_request;
		public TextView tv_cell_datedesc;
		public TextView tv_cell_peoplecount, tv_cell_paymenttodocount;
		public TextView tv_cell_date, tv_cell_week, tv_spdaymark, tv_cell_personicon;
		public Calendar date;

		/**
		 * Checked in getView to decide whether a recycled view's layout fits the new row.
		 */
		public EnumCellType eCellType = EnumCellType.NORMAL;
		public boolean clickEnabled = true;

		@Override
		public ImageView getImageView() {
			// Day rows hold no image, so the image-recycle listener has nothing to release for
			// them.
			return null;
		}
	}
	/**
	 * Opens the instant-message list on a pull gesture: dragging down from the top by more than
	 * 20% of the screen height (384 px on a 1920 px screen), or dragging up from the bottom by
	 * more than 100 px. It returns false so the ListView still scrolls and handles clicks.
	 */
	private class DayListOnTouchListener implements View.OnTouchListener{
		float originy=-1;
		int yStrokeLength = 200;
		boolean isDown = false;
		boolean isSent = false;
		Context context;
		public DayListOnTouchListener(Activity context){
			super();
			this.context = context;
			yStrokeLength = (int)(context.getResources().getDisplayMetrics().heightPixels*0.2);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The unmasked action is compared, so multi-touch pointer events fall through to the
			// default branch.
			int action = event.getAction(); 
			switch(action)
			{
			case MotionEvent.ACTION_UP:
				originy=-1;
				break;
			case MotionEvent.ACTION_DOWN:
				// The origin stays -1 when the list is at neither end, so MOVE events in that
				// gesture do nothing.
				originy=-1;
				isSent = false;
				if (BuildConfigWrapper.inDebug()){
					Log.d(TAG, "lv.getFirstVisiblePosition()=" + lv.getFirstVisiblePosition()+", lv.getLastVisiblePosition()="+lv.getLastVisiblePosition()+", lv.getCount()="+lv.getCount());
				}
				if (listIsAtTop(lv)){
					if (BuildConfigWrapper.inDebug()){
						Log.d(TAG, "originy recorded.");
					}
					isDown=true;
					originy = event.getY();
				} else if (lv.getLastVisiblePosition()>=lv.getCount()-1){
					if (BuildConfigWrapper.inDebug()){
						Log.d(TAG, "originy recorded.");
					}
					isDown=false;
					originy = event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (originy>-1){
					// isSent allows only one open per gesture; it is cleared again on the next
					// ACTION_DOWN.
					if (!isSent){
						if (isDown){
							if (event.getY()-originy>yStrokeLength){
								isSent = true;
								toIMListOnClickListener.onClick(null);
							}
						} else {
							if (originy-event.getY()>100){
								isSent = true;
								toIMListOnClickListener.onClick(null);
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Hands every attached row to the image-recycle listener, then detaches the adapter so the
	 * list stops binding rows.
	 */
	private void clearListview(){
		if (lv!=null){
			for (int i=0; i<lv.getChildCount();i++){
				View v = lv.getChildAt(i);
				generalImageRecycleListener.onMovedToScrapHeap(v);
			}
			lv.setAdapter(null);
		}
	}
	private class ScrollToFirstHandler extends Handler{
		private ListView lv;
		public ScrollToFirstHandler(ListView lv){
			// Bound to the main looper, so setSelection runs on the UI thread whichever thread
			// sends the message.
			super(Looper.getMainLooper());
			this.lv = lv;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			lv.setSelection(0);
		}
	}
	
	/**
	 * True when no rows are attached, or when the first attached child's top edge is exactly at
	 * the list's top; debug builds log the values checked.
	 */
	private boolean listIsAtTop(AbsListView lv){
		if (BuildConfigWrapper.inDebug()){
			Log.d(TAG ,"listIsAtTop  lv.getChildCount()="+lv.getChildCount());
		}
		if (lv.getChildCount()>0){
			if (BuildConfigWrapper.inDebug()){
				Log.d(TAG ,"lv.getChildAt(0).getTop()="+ lv.getChildAt(0).getTop());
			}
		}
		
		if(lv.getChildCount()==0){
			return true;
		} else {
			return (lv.getChildAt(0).getTop()==0);
		}
	}

	/**
	 * Builds a new BookingCalendar for the given selected date, fills its per-day counts from the
	 * database in call(), and posts the result back to the fragment.
	 */
	public class OrderCountTask extends BaseTask<Integer>{
		private BookingCalendar bc;
		private SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

		public OrderCountTask(Calendar date){
			sdfDay.setTimeZone(timeZone);
			if (bc==null){
				bc = new BookingCalendar();
				// Takes the date range from the store info, then records the selected date that
				// decides whether extra rows are needed.
				bc.initDate(dataEngine.mStoreAppCustomInfo);
				bc.setSeleceteDate(date);
			}
		}
		
		@Override
		public void setUiForLoading() {
		}

		@Override
		public Integer call() throws Exception{
			Message msg = Message.obtain();
			msg.what = 0;
			if (BuildConfigWrapper.inDebug()){
				Log.d(TAG, "counting dailyorder date="+StoreAppUtils.getDateTimeStringDash(bc.getSelectedDate())+", start="+StoreAppUtils.getDateTimeStringDash(bc.cStartDate)+", end="+StoreAppUtils.getDateTimeStringDash(bc.cEndDate));
			}
			// When either range end is missing, no counts are gathered and the message goes out
			// with a null object.
			if (bc.cStartDate!=null && bc.cEndDate!=null){
				Calendar itcalendar = (Calendar)bc.cStartDate.clone();
				// Issues one query per day, from start inclusive to end exclusive, each over the
				// store's order window for that day and keyed in the same yyyy-MM-dd format the
				// adapter looks up.
				while (itcalendar.compareTo(bc.cEndDate)<0){
					StartEndDateTime startenddatetime = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(itcalendar);
					bc.ilhmOrderCountByDate.put(
							sdfDay.format(itcalendar.getTime()),
							StoreAppDBUtils.queryDailySeatStatus(context, startenddatetime.dtStartDateTime, startenddatetime.dtEndDateTime, dataEngine.mStoreAppCustomInfo));
					if (BuildConfigWrapper.inDebug()){
						Log.d(TAG, "add dailyorder date="+sdfDay.format(itcalendar.getTime()));
					}
					itcalendar.add(Calendar.DAY_OF_YEAR, 1);
				}
				// A selected date outside the range is counted too, so the adapter can show its
				// row before or after the gap.
				if (bc.getSelectedDate().before(bc.cStartDate) || bc.getSelectedDate().compareTo(bc.cEndDate)>=0){
					StartEndDateTime startenddatetime = dataEngine.mStoreAppCustomInfo.workdayFilter.getOrderQueryDuration(bc.getSelectedDate());
					bc.ilhmOrderCountByDate.put(
							sdfDay.format(bc.getSelectedDate().getTime()),
							StoreAppDBUtils.queryDailySeatStatus(context, startenddatetime.dtStartDateTime, startenddatetime.dtEndDateTime, dataEngine.mStoreAppCustomInfo));
					if (BuildConfigWrapper.inDebug()){
						Log.d(TAG, "add dailyorder over 2 weeks date="+sdfDay.format(bc.getSelectedDate().getTime()));
					}
				}
				
				msg.obj = bc;
			}
			// The result goes through refreshUIHandler instead of updating the list directly.
			refreshUIHandler.sendMessage(msg);
			return 0;
		}

		@Override
		public void setDataAfterLoading(Integer result) {
		}
	}
}
