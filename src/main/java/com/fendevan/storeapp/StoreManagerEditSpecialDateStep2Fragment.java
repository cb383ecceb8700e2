/*
 * Edits one special-date entry of the store's shared workday list: its date range, display name,
 * open-hour segments with their capacity, booking period, slot length and buffer time. onCreate
 * either clones the entry at the index passed in the arguments or builds a closed default date for
 * tomorrow, and every edit then goes to that working copy. refreshUI copies the copy into the
 * views, and the nested adapter changes the copy's segment list in place. On confirm, submitData
 * moves the radio selections into the copy, onClick writes it back to the shared list by appending
 * or replacing, and uploadData starts the upload whose outcome OinUpsertBookingHoursHandler
 * handles.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevan.storeapp.StoreManagerEditBookingInfoStepOtherFragment.EOpMode;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumActivityResultCode;
import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.EditMinPartyOnFocusChangeListener;
import com.fendevan.storeapp.listeners.EditNetBookingLimitOnFocusChangeListener;
import com.fendevan.storeapp.listeners.EditTextAutoScrollOnFocusChangeListener;
import com.fendevan.storeapp.listeners.ToCalendarOnClickListener;
import com.fendevan.storeapp.view.RadioGridGroup;
import com.fendevan.storeapp.view.SMOptionPicker;
import com.fendevan.storeapp.view.SMTimePicker;
import com.fendevan.storeapp.view.SpecialDateCellViewHolder;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Views route their clicks and focus changes here through onClick and onFocusChange. The
 * Refreshable entry point ignores its arguments and calls the private refreshUI.
 */
public class StoreManagerEditSpecialDateStep2Fragment extends Fragment implements OnClickListener, Refreshable, OnFocusChangeListener
{

	private final String TAG = StoreManagerEditSpecialDateStep2Fragment.class.getSimpleName();
	private FragmentActivity context;
	private View contentView = null;

	// Handlers
	private RefreshUIHandler refreshUIHandler;

	/**
	 * Click guard: onClick sets it to true on entry and back to false on exit, and onResume clears
	 * it too. A click that arrives while it is true is dropped.
	 */
	private Boolean bRunningLastclick = false;

	// VIEWS
	private boolean bEnableNaviBar = true;
	private RecyclerView rv_openhours;
	private RecyclerView.LayoutManager layoutManager;	
	private FrameLayout fl_datecell;

	private TextView nv_title;
	private TextView nv_left_function;
	private SpecialDateCellViewHolder specialDateCellHolder;

	private TextView tv_btn1;
	private TextView tv_btn2;
	private TextView tv_startdate, tv_enddate;
	private ImageView iv_tostartdatecal, iv_toenddatecal;
	private EditText et_datename;

	// 較少店家用
	// 只看已開放的時段、隱藏營業選擇、最大人數改為最小組數
	private TextView tv_mode_switch;

	private RadioGridGroup rg_bkstep_preview;
	private RadioGridGroup rg_bookingperiod;
	private TextView tv_bookinglottime_title;
	private RadioGridGroup rg_bookinglottime;
	private TextView tv_buffertime_title;
	private RadioGridGroup rg_buffertime;
	private TextView tv_additionlottime;
	private TextView tv_additionlottimefooter;

	/**
	 * Filled in onCreate from the theme's editTextBackground attribute. Its resourceId puts the
	 * edit-field background back on the time cells when a row is shown as open.
	 */
	private TypedValue editTextBackgroundValue;

	// VARIABLES
	private String strTitle = "";

	/**
	 * Short weekday names, read directly with Calendar.DAY_OF_WEEK (1 to 7) as the index, so index
	 * 0 is never read.
	 */
	private String[] arWeekDays;

	/**
	 * Process-wide engine whose mStoreAppCustomInfo owns the shared workday list that this screen
	 * reads, replaces, appends to and uploads.
	 */
	private StoreAppCustomInfoProcessEngine dataEngine;
	/**
	 * Confirm callback for the delete dialog. It is built in initUI and handed over by
	 * DeleteSpecialDateOnClickListener.
	 */
	private IDialogEvent ideDeleteSpecialDate;

	// A negative value to reffer to a new one
	private int iArrayIndex = -1;
	/**
	 * Argument key for the list position being edited. When it is missing, the default -1 marks a
	 * new date.
	 */
	public final static String ARRAYINDEX = "arrayindex";
	/**
	 * Id given to the end-date calendar picker. onActivityResult compares the returned id against
	 * it, ignoring case, to tell the end date from the start date.
	 */
	public final static String STR_ENDDATE = "enddate";
	/**
	 * Minute step used by the time pickers, and the offset that places a new segment after the
	 * previous one ends.
	 */
	private int iStoreHourListStep = 15;
	/**
	 * 29 minutes in milliseconds, passed as the int argument of each StoreOpenHours added with the
	 * add button. The default segments pass 179 and 299 minutes in the same place.
	 */
	private int NEWSTOREHOURENDDURATIONMILL = (int) TimeUnit.MINUTES.toMillis(29);
	/**
	 * Cap on segments per date. Row 0's add icon turns gray at this size and
	 * AddRemoveOnClickListener stops adding.
	 */
	private int OPENHOURSLIMIT = 20;
	/**
	 * Working copy that every view reads and writes. It only reaches the shared list when the
	 * confirm button is pressed.
	 */
	private WDDayFilter workday = null;
	// 較少店家用
	// 只看已開放的時段、隱藏營業選擇、最大人數改為最小組數
	private boolean bMinPartyMode = false;

	/**
	 * Base slot length picked with the radio group. submitData stores iBookingLotTime +
	 * iAdditionalLotTime as the date's standard duration.
	 */
	int iBookingLotTime = 0;
	/**
	 * Extra minutes on top of the base slot, picked from 0 to 25 in steps of 5.
	 */
	int iAdditionalLotTime = 0;
	int iBufferTime = 0;
	/**
	 * Spacing between the slot-length options. onCreate and refreshUI use it to split a stored
	 * duration into a base part and an extra part.
	 */
	public static final int BOOKINGLOTTIMEGAP = 30;
	/**
	 * Step between the extra-minute options: i * 5 for i = 0..5 gives 0, 5, 10, 15, 20, 25.
	 */
	public static final int BOOKINGLOTTIMESTEP = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the handler, the engine and the theme lookup, then builds the working copy.
		// Without loaded store info, the screen goes back home and closes its activity.
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		refreshUIHandler = new RefreshUIHandler(this);
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		editTextBackgroundValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.editTextBackground, editTextBackgroundValue, true);

		// The rest of the fragment dereferences mStoreAppCustomInfo, so a missing instance ends
		// the screen here before any use.
		if (dataEngine.mStoreAppCustomInfo == null)
		{
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
		}
		else
		{
			Bundle bnd = this.getArguments();
			if (bnd != null)
			{
				// The title is only set when arguments exist. Otherwise strTitle keeps its initial
				// value.
				strTitle = getString(R.string.smesd_title);
				iArrayIndex = bnd.getInt(ARRAYINDEX, -1);
			}

			arWeekDays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();

			// Uses the store's time zone when it has one, otherwise the device default, for the
			// default segment times and the new date's start.
			TimeZone tz = TimeZone.getDefault();
			if (dataEngine.mStoreAppCustomInfo.timeZone != null)
				tz = dataEngine.mStoreAppCustomInfo.timeZone;

			IWorkdayJudgement wd = null;
			// A non-negative index must lie inside the shared list, or get() throws.
			if (iArrayIndex > -1)
			{
				wd = dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter().get(iArrayIndex);
			}
			// For a new date wd is null, and any other IWorkdayJudgement at the index also falls
			// through to building a fresh default date.
			if (wd instanceof WDDayFilter)
			{
				// Edits go to this clone. The list entry is only replaced by set() in onClick
				// after a successful submit.
				workday = ((WDDayFilter) wd).clone();

				// A stored date with no segments gets the same two defaults as a new date,
				// starting at 11:00 and at 17:00.
				if (workday.getOpenHours().size() == 0)
				{
					Calendar start = StoreAppUtils.getCalendarFromStr("11:00", tz);
					workday.getOpenHours().add(new StoreOpenHours(start, (int) TimeUnit.MINUTES.toMillis(179),EnumYesNo.YES));
					Calendar end = StoreAppUtils.getCalendarFromStr("17:00", tz);
					workday.getOpenHours().add(new StoreOpenHours(end, (int) TimeUnit.MINUTES.toMillis(299),EnumYesNo.YES));
				}
			}
			else
			{
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
				sdfDate.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);

				// Tomorrow in the chosen zone, with the hour, minute, second and millisecond
				// fields set to their minimums.
				Calendar calStart = Calendar.getInstance(tz);
				calStart.add(Calendar.DATE, 1);
				calStart.set(Calendar.HOUR, calStart.getActualMinimum(Calendar.HOUR));
				calStart.set(Calendar.MINUTE, calStart.getActualMinimum(Calendar.MINUTE));
				calStart.set(Calendar.SECOND, calStart.getActualMinimum(Calendar.SECOND));
				calStart.set(Calendar.MILLISECOND, calStart.getActualMinimum(Calendar.MILLISECOND));

				long factMillStart = calStart.getTimeInMillis();
				ArrayList<StoreOpenHours> alStoreHours = new ArrayList<StoreOpenHours>();

				Calendar start = StoreAppUtils.getCalendarFromStr("11:00", tz);
				alStoreHours.add(new StoreOpenHours(start, (int) TimeUnit.MINUTES.toMillis(179),EnumYesNo.YES));
				Calendar end = StoreAppUtils.getCalendarFromStr("17:00", tz);
				alStoreHours.add(new StoreOpenHours(end, (int) TimeUnit.MINUTES.toMillis(299),EnumYesNo.YES));

				// The same Calendar object is passed as both the start and end date. The display
				// name is empty and the last argument is the server-corrected current time in
				// milliseconds, written as a string.
				workday = new WDDayFilter(calStart, calStart, alStoreHours, "", String.valueOf(StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis()));
				// A new special date starts out closed, so its rows render in the closed style
				// until the switch cell is tapped.
				workday.setIsOpen(false);

				// A new date takes the store's booking period, slot length and buffer time as its
				// starting values.
				workday.iPeriodMinutes = dataEngine.mStoreAppCustomInfo.mSeatManagement.getBookingPeriod();
				workday.iStandardDurationMinutes = dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBookingLotTime();
				workday.iBufferMinutes = dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBufferTime();
			}
			
			// Splits the stored duration into two parts. For a stored 75, iBookingLotTime is 75
			// and iAdditionalLotTime is 75 % 30 = 15. refreshUI then checks the 60-minute option,
			// because 75 / 30 = 2.
			iBookingLotTime = workday.iStandardDurationMinutes;
			iAdditionalLotTime = iBookingLotTime%BOOKINGLOTTIMEGAP;
			iBufferTime = workday.iBufferMinutes;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is kept across view recreation. It is inflated and wired only the first time,
		// and later calls detach it from its old parent so it can be attached again.
		super.onCreateView(inflater, container, savedInstanceState);

		context = this.getActivity();

		// Check if contentView is not null
		// - if it is, just restore the view by removing parents
		// - if it is not, inflate the original one and find the UI views
		if (contentView == null)
		{
			contentView = inflater.inflate(R.layout.storeapp_edit_specialdate_step2, container, false);
			initUI();
		}
		else
		{
			// The old parent must be a FrameLayout, or this cast throws ClassCastException.
			FrameLayout viewGroup = (FrameLayout) contentView.getParent();
			if (viewGroup != null)
			{
				viewGroup.removeAllViews();
			}
		}

		return contentView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Clears a click guard that might have been left set, then posts a message to
		// refreshUIHandler.
		bRunningLastclick = false;
		refreshUIHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{

		// Dropping the view makes the next onCreateView inflate it again and rerun initUI.
		contentView = null;

		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		synchronized (bRunningLastclick)
		{
			if (bRunningLastclick)
			{
				return;
			}
			else
			{
				bRunningLastclick = true;
			}
		}

		// The nav title is also routed here but has no case, so a tap on it only sets the guard
		// and clears it again.
		switch (v.getId())
		{
			case R.id.nv_left_function:
			{
				// Back closes the screen without saving. Any edits stay in the working copy only.
				context.finish();
			}
			break;
			case R.id.tv_btn1:
			{
				context.finish();
			}
			break;

			case R.id.tv_btn2:
			{
				// A new date is appended to the shared list and iArrayIndex is moved to its
				// position, so a later delete or save targets that entry. An existing date
				// replaces its old entry. The upload result arrives in
				// OinUpsertBookingHoursHandler.
				if (submitData() == true)
				{
					if (iArrayIndex < 0)
					{
						dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter().add(workday);
						iArrayIndex = dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter().size() - 1;
					}
					else
						dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter().set(iArrayIndex, workday);
					uploadData();
				}
			}
			break;

			case R.id.tv_mode_switch:
			{
				// Flips between normal mode and min-party mode. refreshUI passes the new flag to
				// the adapter and rebinds every row.
				bMinPartyMode = !bMinPartyMode;
				refreshUI();
			}
			break;
		}

		synchronized (bRunningLastclick)
		{
			bRunningLastclick = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// CHOOSE_CALENDAR results carry "str_date" and "str_id". ORDER_SENT closes the screen, and
		// other codes are ignored.
		EnumActivityResultCode eCode = EnumActivityResultCode.parse(resultCode);
		switch (eCode)
		{
			case CHOOSE_CALENDAR:
			{
				if (data != null)
				{
					Bundle bnd = data.getExtras();
					if (bnd != null)
					{
						String strDate = bnd.getString("str_date", "");
						String strId = bnd.getString("str_id", "");
						SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
						sdfDate.setTimeZone(workday.getTimeZone());
						// A date string that cannot be parsed returns null and leaves both dates
						// unchanged.
						Calendar calSelected = StoreAppUtils.getCalendarFromStr(strDate, workday.getTimeZone());
						if (calSelected != null)
						{
							// 只更新年與日，起訖日期保持先後順序
							if (strId.equalsIgnoreCase(STR_ENDDATE))
							{
								// Only the year and day of year are copied, so the time of day is
								// kept. If the new end falls before the start, the start is moved
								// onto it. For example, with a start of 2 March and a chosen end
								// of 1 March, both become 1 March.
								Calendar calEnd = workday.getEndDate();
								calEnd.set(Calendar.YEAR, calSelected.get(Calendar.YEAR));
								calEnd.set(Calendar.DAY_OF_YEAR, calSelected.get(Calendar.DAY_OF_YEAR));
								// Makes the Calendar recompute its time from the two fields just
								// set, before it is compared.
								calEnd.getTimeInMillis();
								if (calEnd.before(workday.getStartDate()))
								{
									workday.getStartDate().setTimeInMillis(calEnd.getTimeInMillis());
								}
								SpannableStringBuilder builder = new SpannableStringBuilder();
								// Label format: the yyyy-MM-dd date, a full-width space, then the
								// short weekday name.
								builder.append(sdfDate.format(workday.getEndDate().getTime())).append("　").append(arWeekDays[workday.getEndDate().get(Calendar.DAY_OF_WEEK)]);
								tv_enddate.setText(builder);
							}
							else
							{
								// Mirror of the end-date path: if the new start lands after the
								// end, the end is pushed forward to the start.
								Calendar calStart = workday.getStartDate();
								calStart.set(Calendar.YEAR, calSelected.get(Calendar.YEAR));
								calStart.set(Calendar.DAY_OF_YEAR, calSelected.get(Calendar.DAY_OF_YEAR));
								calStart.getTimeInMillis();
								if (calStart.after(workday.getEndDate()))
								{
									workday.getEndDate().setTimeInMillis(calStart.getTimeInMillis());
								}
								SpannableStringBuilder builder = new SpannableStringBuilder();
								builder.append(sdfDate.format(workday.getStartDate().getTime())).append("　").append(arWeekDays[workday.getStartDate().get(Calendar.DAY_OF_WEEK)]);
								tv_startdate.setText(builder);
							}
						}
					}
				}
			}
			break;
			case ORDER_SENT:
			{
				context.finish();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * 不需要再吃事件的，都在這
	 */
	private void initUI()
	{
		// Initial the contentview
		/******** Initial the topview ********/
		RelativeLayout rlNavi = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
		// Shows or hides the navigation bar.
		if (bEnableNaviBar == true)
		{
			rlNavi.setVisibility(View.VISIBLE);
		}
		else
		{
			rlNavi.setVisibility(View.GONE);
		}

		nv_title = (TextView) contentView.findViewById(R.id.nv_title);
		nv_title.setText(strTitle);
		nv_title.setOnClickListener(this);

		nv_left_function = (TextView) contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);

		// Initial the text view
		tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
		tv_btn1.setOnClickListener(this);
		tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
		tv_btn2.setOnClickListener(this);

		tv_startdate = (TextView) contentView.findViewById(R.id.tv_startdate);
		iv_tostartdatecal = (ImageView) contentView.findViewById(R.id.iv_tostartdatecal);
		tv_enddate = (TextView) contentView.findViewById(R.id.tv_enddate);
		iv_toenddatecal = (ImageView) contentView.findViewById(R.id.iv_toenddatecal);

		et_datename = (EditText) contentView.findViewById(R.id.et_datename);
		// The name is saved to the working copy when the field loses focus, see onFocusChange.
		et_datename.setOnFocusChangeListener(this);

		tv_mode_switch = (TextView) contentView.findViewById(R.id.tv_mode_switch);
		tv_mode_switch.setOnClickListener(this);

		rv_openhours = (RecyclerView) contentView.findViewById(R.id.rv_openhours);
		layoutManager = new LinearLayoutManager(context);
		rv_openhours.setLayoutManager(layoutManager);

		// The summary cell is inflated once into the frame. refreshUI fills it through
		// specialDateCellHolder.
		fl_datecell = (FrameLayout) contentView.findViewById(R.id.fl_datecell);
		ViewGroup vg_datecell = (ViewGroup) View.inflate(context, R.layout.sm_cell_specialdate, null);
		specialDateCellHolder = new SpecialDateCellViewHolder(vg_datecell);
		fl_datecell.addView(vg_datecell);

		//for booking slot
		rg_bkstep_preview = (RadioGridGroup) contentView.findViewById(R.id.rg_bkstep_preview);
		rg_bookingperiod = (RadioGridGroup) contentView.findViewById(R.id.rg_bookingperiod);
		tv_bookinglottime_title = (TextView) contentView.findViewById(R.id.tv_bookinglottime_title);
		rg_bookinglottime = (RadioGridGroup) contentView.findViewById(R.id.rg_bookinglottime);
		tv_buffertime_title = (TextView) contentView.findViewById(R.id.tv_buffertime_title);
		rg_buffertime = (RadioGridGroup) contentView.findViewById(R.id.rg_buffertime);
		// Writes the chosen period straight into the working copy, with any unlisted id treated as
		// 15. refreshSlot then rebuilds the start-time preview.
		rg_bookingperiod.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGridGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_bkstep_120m:
						workday.iPeriodMinutes = 120;
						break;
					case R.id.rb_bkstep_90m:
						workday.iPeriodMinutes = 90;
						break;
					case R.id.rb_bkstep_60m:
						workday.iPeriodMinutes = 60;
						break;
					case R.id.rb_bkstep_30m:
						workday.iPeriodMinutes = 30;
						break;
					default:
						workday.iPeriodMinutes = 15;
						break;
				}
				refreshSlot();
			}
		});
		// Only the field changes here, and the working copy gets the duration in submitData. An
		// unlisted id means 60, and the footer total is redrawn.
		rg_bookinglottime.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGridGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_bkduration_180m:
						iBookingLotTime = 180;
						break;
					case R.id.rb_bkduration_150m:
						iBookingLotTime = 150;
						break;
					case R.id.rb_bkduration_120m:
						iBookingLotTime = 120;
						break;
					case R.id.rb_bkduration_90m:
						iBookingLotTime = 90;
						break;
					case R.id.rb_bkduration_30m:
						iBookingLotTime = 30;
						break;
					default:
						iBookingLotTime = 60;
						break;
				}
				refreshAdditionalTime();
			}
		});
		// Any unlisted id, including the 0-minute option, maps to 0. The value reaches the working
		// copy in submitData.
		rg_buffertime.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGridGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_buffertime_25m:
						iBufferTime = 25;
						break;
					case R.id.rb_buffertime_20m:
						iBufferTime = 20;
						break;
					case R.id.rb_buffertime_15m:
						iBufferTime = 15;
						break;
					case R.id.rb_buffertime_10m:
						iBufferTime = 10;
						break;
					case R.id.rb_buffertime_5m:
						iBufferTime = 5;
						break;
					default:
						iBufferTime = 0;
						break;
				}
			}
		});
		tv_additionlottime = (TextView) contentView.findViewById(R.id.tv_additionlottime);
		tv_additionlottimefooter = (TextView) contentView.findViewById(R.id.tv_additionlottimefooter);
		// Opens an option picker with the values "0" to "25". The chosen string comes back through
		// AdditionLotTimeHandler, which sets iAdditionalLotTime.
		tv_additionlottime.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SMOptionPicker picker = new SMOptionPicker();
				ArrayList<String> alMinute = new ArrayList<String>();
				for (int i=0;i<6;i++)
					alMinute.add(String.valueOf(BOOKINGLOTTIMESTEP*i));
				
				picker.setOuterHandler(new AdditionLotTimeHandler(context));
				picker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), "預設佔位時長（EOP）的追加值"));
				picker.setData(alMinute);
				picker.show(context.getSupportFragmentManager(), "optionPicker");
			}
		});
		ideDeleteSpecialDate = new IDialogEvent()
		{
			@Override
			public void doRightEvent()
			{
				// The delete removes the entry at iArrayIndex straight from the shared list. The
				// fragment's own workday clone is not involved. A date not yet in the list only
				// closes the screen.
				if (iArrayIndex < 0)
				{
					context.finish();
					return;
				}
				// Removing the entry and uploading right away means the delete is sent without
				// pressing confirm. LOAD_DONE then returns to the date list.
				dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter().remove(iArrayIndex);
				uploadData();
			}

			@Override
			public void doLeftEvent()
			{
			}
		};
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("每組訂單的");
		int sslen = ssb.length();
		// The bold span covers the 11 characters just appended, so the constant has to follow the
		// label's length if the label changes.
		ssb.append("預設佔位時長（EOP）").setSpan(new StyleSpan(Typeface.BOLD), sslen, sslen+11, 0);
		tv_bookinglottime_title.setText(ssb);
		
		// The builder is cleared and reused for the second title. setText has already consumed the
		// first one.
		ssb.clear();
		ssb.append("每組訂單預設的");
		sslen = ssb.length();
		ssb.append("清桌緩衝時長（BNP）").setSpan(new StyleSpan(Typeface.BOLD), sslen, sslen+11, 0);
		tv_buffertime_title.setText(ssb);
	}

	// Fragment Data Handler
	// Implement Refreshable interface
	@Override
	public void refreshUI(EnumUICommand eCmd, Object objData)
	{
		// Every command is handled the same way, by a full redraw.
		refreshUI();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		switch (v.getId())
		{
			case R.id.et_datename:
			{
				// Only a focus loss commits the typed name, then a redraw is posted so the summary
				// cell shows it.
				if (workday != null && hasFocus == false)
				{
					workday.setDisplayName(et_datename.getText().toString());
					refreshUIHandler.sendEmptyMessage(0);
				}
			}
			break;
		}
	}

	/**
	 * 需要每次resume都吃事件的
	 */
	private OpenHoursRecyclerAdapter mAdapter;

	private void refreshUI()
	{
		// Skips the redraw while the fragment is not attached, so no view or resource is used
		// without a host.
		if (this.isAdded() == false)
			return;

		// The adapter is built once around the working copy. Later redraws pass the current mode
		// and rebind every row.
		if (mAdapter == null)
		{
			mAdapter = new OpenHoursRecyclerAdapter(workday);
			rv_openhours.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.setMinPartyMode(bMinPartyMode);
			mAdapter.notifyDataSetChanged();
		}

		specialDateCellHolder.setWorkday(workday);
		specialDateCellHolder.refresh();
		// The delete action is shown and the edit icon hidden. A new click listener is attached on
		// every redraw.
		specialDateCellHolder.tv_cell_delete.setVisibility(View.VISIBLE);
		specialDateCellHolder.iv_edit.setVisibility(View.GONE);
		specialDateCellHolder.tv_cell_delete.setOnClickListener(new DeleteSpecialDateOnClickListener());

		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		sdfDate.setTimeZone(workday.getTimeZone());

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(sdfDate.format(workday.getStartDate().getTime())).append("　").append(arWeekDays[workday.getStartDate().get(Calendar.DAY_OF_WEEK)]);
		tv_startdate.setText(builder);

		builder = new SpannableStringBuilder();
		builder.append(sdfDate.format(workday.getEndDate().getTime())).append("　").append(arWeekDays[workday.getEndDate().get(Calendar.DAY_OF_WEEK)]);
		tv_enddate.setText(builder);

		et_datename.setText(workday.getDisplayName());
		// The pickers receive the current Calendar objects. The "enddate" id matches STR_ENDDATE,
		// and the empty id makes onActivityResult take the start-date path.
		iv_tostartdatecal.setOnClickListener(new ToCalendarOnClickListener(context, workday.getStartDate(), "請選擇起始日期", ""));
		iv_toenddatecal.setOnClickListener(new ToCalendarOnClickListener(context, workday.getEndDate(), "請選擇結束日期", "enddate"));
		
		// Any period other than 30, 60, 90 or 120 shows as the 15-minute option.
		switch (workday.iPeriodMinutes)
		{
			case 15:
			default:
				rg_bookingperiod.check(R.id.rb_bkstep_15m);
				break;
			case 30:
				rg_bookingperiod.check(R.id.rb_bkstep_30m);
				break;
			case 60:
				rg_bookingperiod.check(R.id.rb_bkstep_60m);
				break;
			case 90:
				rg_bookingperiod.check(R.id.rb_bkstep_90m);
				break;
			case 120:
				rg_bookingperiod.check(R.id.rb_bkstep_120m);
				break;
		}
		// Integer division picks the option: 0 to 29 gives 0 and falls to 60 minutes, 30 to 59
		// gives 30, and 210 or more also falls to 60.
		switch(iBookingLotTime/BOOKINGLOTTIMEGAP)
		{
			case 1:
				rg_bookinglottime.check(R.id.rb_bkduration_30m);
				break;
			case 3:
				rg_bookinglottime.check(R.id.rb_bkduration_90m);
				break;
			case 4:
				rg_bookinglottime.check(R.id.rb_bkduration_120m);
				break;
			case 5:
				rg_bookinglottime.check(R.id.rb_bkduration_150m);
				break;
			case 6:
				rg_bookinglottime.check(R.id.rb_bkduration_180m);
				break;
			case 2:
			default:
				rg_bookinglottime.check(R.id.rb_bkduration_60m);
				break;
		}
		refreshAdditionalTime();
		// A buffer that is not one of 5 to 25 in steps of 5 shows as the 0-minute option.
		switch(iBufferTime)
		{
			case 5:
				rg_buffertime.check(R.id.rb_buffertime_5m);
				break;
			case 10:
				rg_buffertime.check(R.id.rb_buffertime_10m);
				break;
			case 15:
				rg_buffertime.check(R.id.rb_buffertime_15m);
				break;
			case 20:
				rg_buffertime.check(R.id.rb_buffertime_20m);
				break;
			case 25:
				rg_buffertime.check(R.id.rb_buffertime_25m);
				break;
			case 0:
			default:
				rg_buffertime.check(R.id.rb_buffertime_0m);
				break;
		}
		
		// The switch label names the other mode, the one a tap would switch to.
		if (bMinPartyMode)
		{
			tv_mode_switch.setText(getString(R.string.smebis3_nv_right_normal_title));
		}
		else
		{
			tv_mode_switch.setText(getString(R.string.smebis3_nv_right_minparty_title));
		}
		
	}

	private void refreshSlot()
	{
		// Previews up to four booking start times in the first segment, spaced by iPeriodMinutes,
		// and stops once the next time would pass that segment's end. With a segment from 11:00 to
		// 13:59 and a 60-minute period, it shows 11:00, 12:00 and 13:00.
		Calendar calBase = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();
		if (workday != null && workday.getOpenHours().size() > 0)
		{
			calBase = (Calendar) workday.getOpenHours().get(0).getStartTime().clone();
			calEnd = (Calendar) workday.getOpenHours().get(0).getEndTime().clone();
		}
		else
		{
			// With no segments, the preview counts from time 0 and the end stays at the current
			// time.
			calBase.setTimeInMillis(0);
		}

		int iPadding = AmstUtils.dipToPixels(context, 5);
		int iPaddingVertical = AmstUtils.dipToPixels(context, 16);
		int iElevation = AmstUtils.dipToPixels(context, 2);

		SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
		sdfDate.setTimeZone(calBase.getTimeZone());
		// Old buttons are cleared first, so every period change rebuilds the preview from scratch.
		rg_bkstep_preview.removeAllViews();
		for (int i = 0; i < 4; i++)
		{
			AppCompatRadioButton rb_bkstep = new AppCompatRadioButton(context);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
			params.setMargins(iPadding, 0, 0, iPadding); 
			rb_bkstep.setLayoutParams(params);
			rb_bkstep.setPadding(0, iPaddingVertical, 0, iPaddingVertical);
			rb_bkstep.setGravity(Gravity.CENTER);
			rb_bkstep.setBackgroundResource(R.drawable.sm_im_btn_def);
			rb_bkstep.setButtonDrawable(null);
			ViewCompat.setElevation(rb_bkstep, iElevation);
			rb_bkstep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			rb_bkstep.setText(sdfDate.format(calBase.getTime()));
			rg_bkstep_preview.addView(rb_bkstep);
			// The step follows the button, so the break after it still lets the last start time
			// inside the segment be shown.
			calBase.add(Calendar.MINUTE, workday.iPeriodMinutes);
			if (calEnd!=null && calBase.after(calEnd))
				break;
		}
	}
	
	private void refreshAdditionalTime()
	{
		// Draws two labels: "+extra", and "unit=total unit" where the total is base plus extra.
		// With 60 and 15 the labels read "+15" and a total of 75.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("+").append(String.valueOf(this.iAdditionalLotTime));
		tv_additionlottime.setText(ssb);
		ssb.clear();
		ssb.append(getText(R.string.amst_minute_unit)).append("=").append(String.valueOf(this.iBookingLotTime+this.iAdditionalLotTime)).append(getText(R.string.amst_minute_unit));
		tv_additionlottimefooter.setText(ssb);
	}

	/**
	 * Binds each segment of the date as a row. Row 0 carries the add button and the other rows a
	 * remove button. The adapter keeps its own copy of the min-party flag, which the fragment
	 * pushes in through setMinPartyMode.
	 */
	public class OpenHoursRecyclerAdapter extends RecyclerView.Adapter<OpenHoursRecyclerAdapter.OpenHoursViewHolder>
	{

		private boolean bMinPartyMode = false;

		// 較少店家用
		// 只看已開放的時段、隱藏營業選擇、最大人數改為最小組數
		public void setMinPartyMode(boolean enable)
		{
			bMinPartyMode = enable;
		}

		/**
		 * This is the fragment's working copy, so every add, remove or time change made in the
		 * rows ends up in what is saved.
		 */
		private WDDayFilter workday;

		public OpenHoursRecyclerAdapter(WDDayFilter dayFilter)
		{
			workday = dayFilter;
		}

		public class OpenHoursViewHolder extends RecyclerView.ViewHolder
		{
			public FrameLayout fl_cell0;
			public TextView tv_cellcopy, tv_cell0;
			public TextView tv_cell1;
			public TextView tv_cell2;
			public EditText et_cell3;
			public FrameLayout fl_cell4;
			public ImageView iv_cell4;

			/**
			 * The segment bound to this row.
			 */
			public StoreOpenHours openhours;

			public OpenHoursViewHolder(ViewGroup v)
			{
				super(v);
				fl_cell0 = (FrameLayout) v.findViewById(R.id.fl_cell0);
				tv_cellcopy = (TextView) v.findViewById(R.id.tv_cellcopy);
				tv_cell0 = (TextView) v.findViewById(R.id.tv_cell0);
				tv_cell1 = (TextView) v.findViewById(R.id.tv_cell1);
				tv_cell2 = (TextView) v.findViewById(R.id.tv_cell2);
				et_cell3 = (EditText) v.findViewById(R.id.et_cell3);
				fl_cell4 = (FrameLayout) v.findViewById(R.id.fl_cell4);
				iv_cell4 = (ImageView) v.findViewById(R.id.iv_cell4);

			}
		}

		@Override
		public OpenHoursViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			ViewGroup vg = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_cell_storehour, parent, false);
			OpenHoursViewHolder vh = new OpenHoursViewHolder(vg);
			return vh;
		}

		@Override
		public void onBindViewHolder(OpenHoursViewHolder holder, int position)
		{
			// Stays true when the position is past the list end, so such a row is styled as open
			// with its cells blank.
			boolean bOpen = true;

			holder.fl_cell4.setVisibility(View.VISIBLE);

			holder.tv_cellcopy.setVisibility(View.GONE);

			ArrayList<StoreOpenHours> arh = workday.getOpenHours();
			if (position < arh.size())
			{
				StoreOpenHours oh = arh.get(position);
				holder.openhours = oh;

				bOpen = workday.getIsOpen();

				// The switch cell toggles the open state of the whole date, not of a single
				// segment.
				holder.fl_cell0.setOnClickListener(new EnableSwitchOnClickListener(workday));
				// Only the first row shows the open or closed label, and the rows below keep the
				// space invisibly.
				if (position > 0)
				{
					holder.tv_cell0.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.tv_cell0.setVisibility(View.VISIBLE);
				}

				String strStart = null;
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				if (dataEngine.mStoreAppCustomInfo.timeZone != null)
				{
					sdf.setTimeZone(dataEngine.mStoreAppCustomInfo.timeZone);
				}
				// A formatting failure is swallowed and leaves the label null. The end time below
				// falls back to the start text the same way.
				try
				{
					strStart = sdf.format(oh.getStartTime().getTime());
				}
				catch (IllegalArgumentException e)
				{

				}
				holder.tv_cell1.setText(strStart);
				holder.tv_cell1.setOnClickListener(new EditTimeOnClickListener(1, position, workday));

				String strEnd = strStart;
				try
				{
					strEnd = sdf.format(oh.getEndTime().getTime());
				}
				catch (IllegalArgumentException e)
				{

				}
				holder.tv_cell2.setText(strEnd);
				holder.tv_cell2.setOnClickListener(new EditTimeOnClickListener(2, position, workday));

				holder.et_cell3.setText(String.valueOf(oh.getMaxPeople()));
				holder.et_cell3.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,new EditNetBookingLimitOnFocusChangeListener(rv_openhours, position, oh)));
				
				holder.fl_cell4.setOnClickListener(new AddRemoveOnClickListener(workday, position));
				// Row 0's add icon is grayed at the segment cap, or when the last segment already
				// ends after 23:30, where the add click would do nothing.
				if (position == 0)
				{
					if (arh.size() >= OPENHOURSLIMIT)
					{
						holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_add_lightgray2_24dp));
					}
					else
					{
						holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_add_black_24dp));
					}

					if (arh.size() > 0)
					{
						Calendar endLimit = arh.get(arh.size() - 1).getEndTime();
						Calendar startLimit = StoreAppUtils.getCalendarFromStr("23:30", endLimit.getTimeZone());
						if (endLimit.after(startLimit))
						{
							holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_add_lightgray2_24dp));
						}
					}
				}
				else
				{
					holder.iv_cell4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_remove_black_24dp));
				}

				// 較少店家用
				// 只看已開放的時段、隱藏營業選擇、最大人數改為最小組數, 最小組數直接用 minParty 與 max people 做區別
				if (bMinPartyMode)
				{
					holder.fl_cell0.setOnClickListener(null);
					// 最小組數 沒設定,則抓營業設定的組數
					int iCount = oh.getMinParty();
					if (iCount == 0)
					{
						iCount = dataEngine.mStoreAppCustomInfo.iMinPerOrderPeople;
					}

					holder.et_cell3.setText(String.valueOf(iCount));
					holder.et_cell3.setOnFocusChangeListener(new EditMinPartyOnFocusChangeListener(rv_openhours, position, oh));
				}
				else
				{
					holder.et_cell3.setText(String.valueOf(oh.getMaxPeople()));
					holder.fl_cell0.setOnClickListener(new EnableSwitchOnClickListener(workday));
					holder.et_cell3.setOnFocusChangeListener(new EditNetBookingLimitOnFocusChangeListener(rv_openhours, position, oh));
				}
			}
			else
			{
				holder.tv_cell0.setText("");
				holder.tv_cell1.setText("");
				holder.tv_cell2.setText("");
				holder.et_cell3.setText("");
				holder.iv_cell4.setImageDrawable(null);
			}

			// When open, normal mode leaves the times editable. Min-party mode grays out and
			// disables the times and hides the add and remove cell.
			if (bOpen == true)
			{
				if (bMinPartyMode == true)
				{
					// 較少店家用
					// 只看已開放的時段、隱藏營業選擇、最大人數改為最小組數

					holder.tv_cell0.setCompoundDrawables(null, null, null, null);
					holder.tv_cell0.setTextColor(ContextCompat.getColor(context, R.color.red));
					holder.tv_cell0.setText(getString(R.string.smebis3_list_title3_minparty));

					holder.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.gray));
					holder.tv_cell1.setEnabled(false);
					holder.tv_cell1.setBackground(null);

					holder.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.gray));
					holder.tv_cell2.setEnabled(false);
					holder.tv_cell2.setBackground(null);

					holder.fl_cell4.setVisibility(View.GONE);
				}
				else
				{
					holder.tv_cell0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_oinwarnresponse_ok), null, null, null);
					holder.tv_cell0.setTextColor(ContextCompat.getColor(context, R.color.black));
					holder.tv_cell0.setText(getString(R.string.smesd_open));

					holder.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
					holder.tv_cell1.setEnabled(true);
					holder.tv_cell1.setBackgroundResource(editTextBackgroundValue.resourceId);

					holder.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
					holder.tv_cell2.setEnabled(true);
					holder.tv_cell2.setBackgroundResource(editTextBackgroundValue.resourceId);

				}

				holder.et_cell3.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
				holder.et_cell3.setEnabled(true);
			}
			else
			{
				// When closed, every cell is grayed and disabled. In normal mode the add or remove
				// icon is cleared and its click removed.
				holder.tv_cell0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_oinwarnresponse_notyet), null, null, null);
				holder.tv_cell0.setTextColor(ContextCompat.getColor(context, R.color.black));
				holder.tv_cell0.setText(getString(R.string.smesd_closed_short));

				holder.tv_cell1.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
				holder.tv_cell1.setEnabled(false);

				holder.tv_cell2.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
				holder.tv_cell2.setEnabled(false);

				holder.et_cell3.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
				holder.et_cell3.setEnabled(false);

				if (bMinPartyMode == true)
				{
					// 較少店家用
					// 只看已開放的時段、隱藏營業選擇、最大人數改為最小組數
					holder.fl_cell4.setVisibility(View.GONE);
				}
				else
				{
					holder.iv_cell4.setImageDrawable(null);
					holder.fl_cell4.setOnClickListener(null);
				}
			}

		}

		@Override
		public int getItemCount()
		{
			return workday.getOpenHours().size();
		}

		/**
		 * Rebinds every row, because row 0's icon depends on the list size and the end of the last
		 * segment, and the listeners hold the positions they were bound with.
		 */
		private void notifyAllChanged()
		{
			for (int i = 0; i < workday.getOpenHours().size(); i++)
				notifyItemChanged(i);
		}

		private void notifyAdd(int index)
		{
			notifyItemInserted(index);
			notifyAllChanged();
		}

		private void notifyRemove(int index)
		{
			notifyItemRemoved(index);
			notifyAllChanged();
		}

		private class AddRemoveOnClickListener implements OnClickListener
		{
			private WDDayFilter workday;
			private int position;

			/**
			 * The position is captured at bind time. notifyAllChanged rebinds after every add or
			 * remove so captured positions stay current.
			 */
			public AddRemoveOnClickListener(WDDayFilter workday, int position)
			{
				this.workday = workday;
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				ArrayList<StoreOpenHours> arh = workday.getOpenHours();
				// Rows after the first remove their own segment. Row 0 always adds, because row 0
				// only exists when the list is not empty.
				if (position > 0)
				{
					arh.remove(position);
					notifyRemove(position);
				}
				else
				{
					if (arh.size() < OPENHOURSLIMIT)
					{
						StoreOpenHours stoh = arh.get(arh.size() - 1);
						// The new segment starts after the last one ends: +15 minutes when the end
						// minute is a multiple of 5, otherwise +1. An end of 13:59 gives 14:00,
						// and an end of 14:00 gives 14:15.
						Calendar calStart = (Calendar) stoh.getEndTime().clone();
						if (calStart.get(Calendar.MINUTE) % 5 == 0)
						{
							calStart.add(Calendar.MINUTE, iStoreHourListStep);
						}
						else
						{
							calStart.add(Calendar.MINUTE, 1);
						}
						
						Calendar calLimit = StoreAppUtils.getCalendarFromStr("23:30", stoh.getStartTime().getTimeZone());
						// A start past 23:30 adds nothing.
						if (calStart.after(calLimit))
							return;
						
						// The new segment copies the previous last segment's people and order
						// limits.
						StoreOpenHours newStoh = new StoreOpenHours(calStart, NEWSTOREHOURENDDURATIONMILL,EnumYesNo.YES);
						newStoh.setMaxPeople(stoh.getMaxPeople());
						newStoh.setMaxOrder(stoh.getMaxOrder());
						arh.add(newStoh);
						notifyAdd(arh.size() - 1);
					}
				}

			}
		}

		private class EnableSwitchOnClickListener implements OnClickListener
		{

			private IWorkdayJudgement workday;

			public EnableSwitchOnClickListener(IWorkdayJudgement workday)
			{
				this.workday = workday;
			}

			@Override
			public void onClick(View v)
			{
				// Flips the date's open flag, rebinds all rows for the new styling and posts a
				// full redraw.
				workday.setIsOpen(workday.getIsOpen() == true ? false : true);
				notifyAllChanged();
				refreshUIHandler.sendEmptyMessage(0);
			}

		}

		private class EditTimeOnClickListener implements OnClickListener
		{

			private int type;
			private IWorkdayJudgement workday;
			private int index;
			private StoreOpenHours openHours;
			private Handler outerHandler;

			/**
			 * type 1 edits the start time, 2 the end time, and any other value the capacity. The
			 * segment is taken from the list at construction, so index must be valid at that
			 * point.
			 */
			public EditTimeOnClickListener(int type, int index, IWorkdayJudgement workday)
			{
				this.type = type;
				this.index = index;
				this.workday = workday;
				this.openHours = workday.getOpenHours().get(index);
				outerHandler = new EditTimeOuterHandler(openHours);
			}

			@Override
			public void onClick(View v)
			{
				SMTimePicker picker = new SMTimePicker();
				if (outerHandler != null)
				{
					picker.setOuterHandler(outerHandler);
				}
				switch (type)
				{
					case 1: // 開始時間，max=本區段結束時間，min=前一區段結束時間之後
					{
						// The start-time bounds come from the segment's end and the previous
						// segment's end.
						if (index > -1)
						{
							Calendar calMax = (Calendar) openHours.getEndTime().clone();
							Calendar calMin;
							// For a later row, the earliest start follows the previous end by the
							// same +15 or +1 rule used when adding. The first row starts at 00:00.
							if (index > 0)
							{
								calMin = (Calendar) workday.getOpenHours().get(index - 1).getEndTime().clone();
								if (calMin.get(Calendar.MINUTE) % 5 == 0)
								{
									calMin.add(Calendar.MINUTE, iStoreHourListStep);
								}
								else
								{
									calMin.add(Calendar.MINUTE, 1);
								}
							}
							else
							{
								calMin = StoreAppUtils.getCalendarFromStr("00:00", calMax.getTimeZone());
							}
							// The latest start is the end time rounded down to a 15-minute step,
							// or one step earlier when the end is already on a step. Both 13:59
							// and 14:00 give 13:45. If that falls below the minimum, it is clamped
							// to the minimum.
							int mod = calMax.get(Calendar.MINUTE) % iStoreHourListStep;
							if (mod == 0)
							{
								calMax.add(Calendar.MINUTE, 0 - iStoreHourListStep);
							}
							else
							{
								calMax.add(Calendar.MINUTE, 0 - mod);
							}
							if (calMax.before(calMin))
							{
								calMax.setTimeInMillis(calMin.getTimeInMillis());
							}

							Object[] objTitle = new Object[1];
							objTitle[0] = workday.getDisplayName() + " " + getString(R.string.smebis3_duration) + String.valueOf(index + 1) + " " + getString(R.string.smebis3_list_title1);
							picker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), objTitle));
							picker.setData(type, calMin, calMax, iStoreHourListStep);
							picker.show(context.getSupportFragmentManager(), "timePicker");
						}
					}
					break;
					case 2: // 結束時間
					{
						// max=下一個區段的開始時間-1，若非最後一個時段；否則為本日最後時刻
						// min=這個區段的開始時間+1
						if (index > -1)
						{
							Calendar calMin = (Calendar) openHours.getStartTime().clone();
							Calendar calMax;

							// The last row can end at 23:59. Any other row must end one minute
							// before the next segment starts.
							if (index == workday.getOpenHours().size() - 1)
							{
								calMax = StoreAppUtils.getCalendarFromStr("23:59", calMin.getTimeZone());
							}
							else
							{
								calMax = (Calendar) workday.getOpenHours().get(index + 1).getStartTime().clone();
								calMax.add(Calendar.MINUTE, -1);
							}

							// The earliest end is start + 14 when the start minute is a multiple
							// of 5, otherwise start + 15. A start of 11:00 gives 11:14.
							if (calMin.get(Calendar.MINUTE) % 5 == 0)
							{
								calMin.add(Calendar.MINUTE, iStoreHourListStep - 1);
							}
							else
							{
								calMin.add(Calendar.MINUTE, iStoreHourListStep);
							}

							Object[] objTitle = new Object[1];
							objTitle[0] = workday.getDisplayName() + " " + getString(R.string.smebis3_duration) + String.valueOf(index + 1) + " " + getString(R.string.smebis3_list_title2);
							picker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), objTitle));
							picker.setData(type, calMin, calMax, iStoreHourListStep);
							picker.show(context.getSupportFragmentManager(), "timePicker");
						}
					}
					break;
					default:// 同時接受訂位組數
					{
						Object[] objTitle = new Object[1];
						objTitle[0] = workday.getDisplayName() + " " + getString(R.string.smebis3_duration) + String.valueOf(index + 1) + " " + getString(R.string.smebis3_list_title3_long);
						picker.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), objTitle));
						// The capacity picker offers 0 to 30 in steps of 1.
						picker.setData(0, 30, 1);
						picker.show(context.getSupportFragmentManager(), "timePicker");
					}
					break;
				}
			}

		}

		private class EditTimeOuterHandler extends Handler
		{
			StoreOpenHours openHours;

			public EditTimeOuterHandler(StoreOpenHours openHours)
			{
				// Runs on the main looper, so the picker's reply can update the segment and notify
				// the adapter directly.
				super(Looper.getMainLooper());
				this.openHours = openHours;
			}

			@Override
			public void handleMessage(Message msg)
			{
				// msg.what carries the picker type and msg.obj the chosen value as a string. Any
				// other kind of obj is ignored.
				if (msg.obj instanceof String)
				{
					switch (msg.what)
					{
						case 1: // openHours.startTime 時:分 int
						{
							Calendar selected = StoreAppUtils.getCalendarFromStr((String) msg.obj, openHours.getStartTime().getTimeZone());
							if (BuildConfigWrapper.inDebug())
							{
								Log.d(TAG, "time set=" + selected.toString());
							}
							openHours.setStartTime(selected);
						}
						break;
						case 2: // openHours.endTime
						{
							// The end time is parsed in the start time's zone, which keeps both
							// ends of the segment in the same zone.
							Calendar selected = StoreAppUtils.getCalendarFromStr((String) msg.obj, openHours.getStartTime().getTimeZone());
							if (BuildConfigWrapper.inDebug())
							{
								Log.d(TAG, "time set=" + selected.toString());
							}
							openHours.setEndTime(selected);
							// Row 0 is refreshed as well, because its add icon depends on when the
							// last segment ends.
							notifyItemChanged(0);
						}
						break;
						default: // max people
						{
							// One number sets both the order limit and the people limit.
							Integer maxpeople = Integer.valueOf((String) msg.obj);
							openHours.setMaxOrder(maxpeople);
							openHours.setMaxPeople(maxpeople);
						}
						break;
					}
					// indexOf finds the row where the segment sits now, even if rows were removed
					// since the listener was built.
					notifyItemChanged(workday.getOpenHours().indexOf(openHours));
				}
			}
		}

	}

	private class DeleteSpecialDateOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Shows the delete confirmation. Its right-hand action runs ideDeleteSpecialDate.
			new StoreManagerSelectDialog(context, getString(R.string.warning), getString(R.string.smesd_deleteconfirm), "", getString(R.string.ok), true, ideDeleteSpecialDate).show();

		}

	}

	/**
	 * 上傳顧客刊登用資訊
	 */
	private void uploadData()
	{
		// 取得Token
		StoreAppGeneralUserInfo asginfo = StoreAppUtils.getMyUserInfo(context);
		// Sends the upload with the user's server token. The handler receives LOADING_DATA,
		// LOAD_DONE, LOAD_FAILED or NET_UNAVAILABLE as its progress messages.
		dataEngine.ProcessOinUpsertBookingHours(context, asginfo.strServerToken, new OinUpsertBookingHoursHandler(context));
	}
	
	private boolean submitData()
	{
		// The name is copied first, so it is kept even if the field never lost focus.
		workday.setDisplayName(et_datename.getText().toString());
		// Each group must have a checked option. The first group without one shows a message and
		// returns false, and the list entry is then left unchanged.
		if (rg_bookingperiod.getCheckedCheckableImageButtonId()>-1)
		{
		}
		else
		{
			new StoreManagerSelectDialog(context, getString(R.string.smebis2_bkstep_block), getString(R.string.ok), false, null).show();
			return false;
		}
		if (rg_bookinglottime.getCheckedCheckableImageButtonId()>-1)
		{
			// The stored duration is base plus extra. A 90 base with +10 stores 100, which the
			// next open of this screen splits into 100 and 100 % 30 = 10.
			workday.iStandardDurationMinutes = iBookingLotTime+iAdditionalLotTime;
		}
		else
		{
			new StoreManagerSelectDialog(context, getString(R.string.smebis2_bkduration_block), getString(R.string.ok), false, null).show();
			return false;
		}
		if (rg_buffertime.getCheckedCheckableImageButtonId()>-1)
		{
			workday.iBufferMinutes = iBufferTime;
		}
		else
		{
			new StoreManagerSelectDialog(context, getString(R.string.smebis2_buffertime_block), getString(R.string.ok), false, null).show();
			return false;
		}
		
		return true;

	}

	public class OinUpsertBookingHoursHandler extends Handler
	{

		Activity context;
		private SharedPreferencesSettings mShared;

		public OinUpsertBookingHoursHandler(Activity activity)
		{
			super(Looper.getMainLooper());

			context = activity;
			mShared = new SharedPreferencesSettings(context);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// msg.what is read as the ordinal of EnumProcessMessages, so it must fall within that
			// enum's range.
			EnumProcessMessages ePMsg = EnumProcessMessages.values()[msg.what];
			switch (ePMsg)
			{
				// 1. 一開始先卡一段時間（越短越好）
				case LOADING_DATA:
				{
					AmstUtils.ShowProgressDialog(context, true);
				}
				break;

				// 2. 上傳成功
				case LOAD_DONE:
				{
					// 取消等待
					AmstUtils.CloseProgressDialog();
					
					AmstUtils.showEricStyleToast(context, context.getString(R.string.smebis2_upload_ok));
					
					// Marks the store info to be reloaded, then opens the date list screen in DATE
					// mode and closes this activity.
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, true);
					
					//先回到給位日期顯示表
					Intent intent = new Intent(context, StoreAppFragmentActivity.class);
					intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditBookingInfoStepOtherFragment.class.getName());
					intent.putExtra(EOpMode.class.getName(), EOpMode.DATE.ordinal());
					context.startActivity(intent);
					context.finish();
				}
				break;

				// 3. 其他錯誤狀況都會來到這裡
				case NET_UNAVAILABLE:
				case LOAD_FAILED:
				{
					AmstUtils.CloseProgressDialog();
					// A generic message is shown unless msg.obj is a string that
					// EnumErrorCode.parse accepts. Any exception from parsing keeps the generic
					// text.
					String str = context.getResources().getString(R.string.recommend_popupwindow_hint2);
					if (msg.obj instanceof String)
					{
						String str_alert = (String) msg.obj;
						try
						{
							EnumErrorCode code = EnumErrorCode.parse(str_alert);
							str = code.getLocalizedString(context);
						}
						catch (Exception e)
						{

						}

					}
					new StoreManagerSelectDialog(context, str, context.getString(R.string.ok), false, null).show();

				}
				break;

				default:
					AmstUtils.CloseProgressDialog();
					break;
			}

		}

	}
	
	private class AdditionLotTimeHandler extends Handler
	{
		Activity context;

		public AdditionLotTimeHandler(Activity a)
		{
			super(Looper.getMainLooper());
			context = a;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The picker returns the chosen minutes as a string. Text that does not parse leaves
			// the extra minutes unchanged.
			if (msg.obj instanceof String)
			{
				try
				{
					String str_alert = (String) msg.obj;
					iAdditionalLotTime = Integer.valueOf(str_alert);
					refreshAdditionalTime();
				}
				catch (Exception e)
				{

				}

			}
		}
	}

}
