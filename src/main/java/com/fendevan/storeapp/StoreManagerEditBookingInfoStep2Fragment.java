/*
 * Lets a store manager edit three booking settings held in the engine singleton's shared custom
 * info: how far ahead booking opens, the block time in minutes and the booking slot length. Each
 * resume runs refreshUI, which maps the stored values onto radio selections. Picking a slot length
 * updates iBookingPeriod and redraws a preview of up to four slot times. The next button writes
 * the selections back into the shared info and, once a slot length is checked, uploads through the
 * engine; OinUpsertBookingHoursHandler then reacts to the engine's progress messages on the main
 * thread and opens the step 3 fragment on success.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumWorkDayFilterType;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.RadioGridGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StoreManagerEditBookingInfoStep2Fragment extends Fragment implements View.OnClickListener, Refreshable
{
	private FragmentActivity context;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private View contentView = null;
	private RadioGridGroup rg_nbe, rg_blocktime, rg_bookingperiod;
	private GridLayout rg_bkstep_preview;
	private TextView nv_title, nv_left_function;
	/**
	 * Guards onClick against re-entry; it is reset after each handled click and again in onResume.
	 */
	private Boolean bRunningLastclick = false;
	private boolean bEnableNaviBar = true;
	private String strTitle = "";	// navigation bar title
	public static final String ENABLENAVIBAR = "enablenavibar";
    /**
     * Slot length in minutes; it is seeded from the stored seat management in onCreate and changed
     * by the booking-period radio group before next() saves it.
     */
    int iBookingPeriod = 0;
    public static final int BOOKINGLOTTIMEGAP = 30;	// 30分鐘為單位
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		refreshUIHandler = new RefreshUIHandler(this);
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);

		// Without loaded custom info the screen cannot work, so the user is sent home and the
		// method returns before the booking period is read.
		if (dataEngine.mStoreAppCustomInfo == null)
		{
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}

		// process data
		strTitle = getString(R.string.smebis2_title);
		// bundle from fragment activity
		Bundle args = getArguments();
        // Read here so that the first refreshUI can check the button that matches the saved value.
        iBookingPeriod = dataEngine.mStoreAppCustomInfo.mSeatManagement.getBookingPeriod();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		context = getActivity();

		// inflate once and reuse the view afterwards
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_edit_bookinginfo_step2, container, false);
			initUI();
		}
		else {
			// remove previous view if needed
			FrameLayout parent = (FrameLayout) contentView.getParent();
			if (parent != null)
				parent.removeAllViews();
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

		bRunningLastclick = false;
		// Re-applies the stored settings on every resume, which overwrites any selection that was
		// not saved.
		refreshUI();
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
		// Dropping the cached view makes a new instance inflate and initialise its own layout.
		contentView = null;
		super.onDestroy();
	}
	
	// --------------------------------------  click handling -----------------------------------
	@Override
	public void onClick(View v)
	{
		synchronized (bRunningLastclick)
		{
			// A click that arrives while the previous one is still being handled is ignored.
			if (bRunningLastclick)
				return;

			bRunningLastclick = true;
		}

		int iViewId = v.getId();
		switch (iViewId)
		{
			case R.id.tv_btn:
				next();
				break;
			case R.id.nv_left_function:
				// The back function closes the whole hosting activity and does not step back
				// inside it.
				context.finish();
				break;
		}

		synchronized (bRunningLastclick)
		{
			bRunningLastclick = false;
		}
	}
	
	// --------------------------------------  initialize views -----------------------------------
	private void initUI()
	{
		// navibar
		RelativeLayout rlTemp = (RelativeLayout) contentView.findViewById(R.id.navigationbar);
		if (bEnableNaviBar)
			rlTemp.setVisibility(View.VISIBLE);
		else
			rlTemp.setVisibility(View.GONE);
		nv_title = (TextView) contentView.findViewById(R.id.nv_title);
		nv_title.setText(strTitle);
		nv_title.setOnClickListener(this);
		
		nv_left_function = (TextView) rlTemp.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);
		
		contentView.findViewById(R.id.tv_btn).setOnClickListener(this);

		rg_bkstep_preview = (GridLayout)contentView.findViewById(R.id.rg_bkstep_preview);

		rg_nbe = (RadioGridGroup)contentView.findViewById(R.id.rg_nbe);
		rg_blocktime = (RadioGridGroup)contentView.findViewById(R.id.rg_blocktime);
		rg_bookingperiod = (RadioGridGroup)contentView.findViewById(R.id.rg_bookingperiod);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Each checked id maps to a multiple of BOOKINGLOTTIMEGAP, e.g. rb_bkstep_90m gives 30 * 3
		// = 90; the 15-minute button and any unknown id give 30 / 2 = 15. The slot preview is
		// rebuilt right away.
		rg_bookingperiod.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGridGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.rb_bkstep_30m:
						iBookingPeriod = BOOKINGLOTTIMEGAP * 1;
						break;
					case R.id.rb_bkstep_60m:
						iBookingPeriod = BOOKINGLOTTIMEGAP * 2;
						break;
					case R.id.rb_bkstep_90m:
						iBookingPeriod = BOOKINGLOTTIMEGAP * 3;
						break;
					case R.id.rb_bkstep_120m:
						iBookingPeriod = BOOKINGLOTTIMEGAP * 4;
						break;
					case R.id.rb_bkstep_15m:
					default:
						iBookingPeriod = BOOKINGLOTTIMEGAP / 2;
						break;
				}
				refreshSlot();
			}
		});
	}
	
	// **************************** Refresh UI ******************************
	@Override
	public void refreshUI(EnumUICommand cmd, Object arg)
	{
		// The command and argument are ignored; every refresh request re-applies all three
		// selections.
		refreshUI();
	}

	private void refreshUI()
	{
		if (!isAdded()) return; // prevent crash happen when fragment didn't attach to activity.
		int id;
		// set available mode
		switch (dataEngine.mStoreAppCustomInfo.iAvailableMode)
		{
			case 1:
				id = R.id.rb_nbe_1month;
				break;
			case 2:
				id = R.id.rb_nbe_1week;
				break;
			default:
				id = R.id.rb_nbe_2month;
		}
		rg_nbe.check(id);

		// 設定鎖單時間
		if (Math.abs(dataEngine.mStoreAppCustomInfo.iBlockMinutes - 1440) <= 20) {
			id = R.id.rb_blocktime_24h;
		}
		else if (Math.abs(dataEngine.mStoreAppCustomInfo.iBlockMinutes - 720) <= 20) {
			id = R.id.rb_blocktime_12h;
		}
		else if (Math.abs(dataEngine.mStoreAppCustomInfo.iBlockMinutes - 360) <= 20) {
			id = R.id.rb_blocktime_6h;
		}
		else {
			if (dataEngine.mStoreAppCustomInfo.iBlockMinutes > 0) {
				id = R.id.rb_blocktime_4h;
			}
			else {
				id = 0;
			}
		}
		// leave the selection untouched when no block time is set
		if (id != 0)
			rg_blocktime.check(id);

		// Only exact multiples of 30 up to 120 have a button of their own; 15 and any other value,
		// e.g. 45, select the 15-minute button.
		switch (iBookingPeriod) {
			case BOOKINGLOTTIMEGAP:
				id = R.id.rb_bkstep_30m;
				break;
			case BOOKINGLOTTIMEGAP * 2:
				id = R.id.rb_bkstep_60m;
				break;
			case BOOKINGLOTTIMEGAP * 3:
				id = R.id.rb_bkstep_90m;
				break;
			case BOOKINGLOTTIMEGAP * 4:
				id = R.id.rb_bkstep_120m;
				break;
			case BOOKINGLOTTIMEGAP / 2:
			default:
				id = R.id.rb_bkstep_15m;
				break;
		}
		rg_bookingperiod.check(id);
	}

	/**
	 * Builds up to four preview buttons that show the start times of consecutive slots, spaced by
	 * iBookingPeriod minutes.
	 */
	private void refreshSlot() {

		ArrayList<IWorkdayJudgement> alWorkDayFilter = dataEngine.mStoreAppCustomInfo.workdayFilter.getAlWorkDayFilter();

		boolean bHasWeekly = false;
		Calendar calNow = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
		Calendar calStart = (Calendar)calNow.clone();
		Calendar calEnd = null;

		IWorkdayJudgement workdaytemp = null;
		// Only the first weekly filter that is open is used; later weekly filters are not looked
		// at.
		for (int i=0; i<alWorkDayFilter.size(); i++)
		{
			if ((alWorkDayFilter.get(i).getType() == EnumWorkDayFilterType.WEEKLY) && (alWorkDayFilter.get(i).getIsOpen()))
			{
				workdaytemp = alWorkDayFilter.get(i);
				bHasWeekly = true;
				break;
			}
		}

		if (bHasWeekly && (workdaytemp.getOpenHours().size() > 0)) {
			// The stored start time is cloned, so advancing calStart below leaves the weekly
			// filter's own open hours unchanged.
			calStart = (Calendar)workdaytemp.getOpenHours().get(0).getStartTime().clone();
			calEnd = (Calendar)calStart.clone();
		}
		else {
			// With no open weekly filter, the preview starts at epoch zero in the time zone of the
			// corrected current time and is formatted in that zone.
			calStart.setTimeInMillis(0);
			calEnd = (Calendar)calStart.clone();;
		}
		// The end sits four periods after the start, e.g. a 09:00 start with 30-minute slots ends
		// at 11:00.
		calEnd.add(Calendar.MINUTE, iBookingPeriod * 4);

		int margin = AmstUtils.dipToPixels(context, 5);
		int paddingV = AmstUtils.dipToPixels(context, 16);
		int padding = AmstUtils.dipToPixels(context, 2);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Times are formatted in the start calendar's own zone so that they show the same clock
		// time the calendar holds.
		sdf.setTimeZone(calStart.getTimeZone());

		// Old preview buttons are removed first, so a change of period replaces the preview rather
		// than appending to it.
		rg_bkstep_preview.removeAllViews();
		for (int i=0; i<4; i++) {

			AppCompatRadioButton rb = new AppCompatRadioButton(context);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			// A column weight of 1 with an undefined start lets the grid place the buttons and
			// share its width between them.
			lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
			lp.setMargins(margin, 0, 0, margin);
			rb.setLayoutParams(lp);
			rb.setPadding(0,paddingV, 0, paddingV);
			rb.setGravity(Gravity.CENTER);
			rb.setBackgroundResource(R.drawable.sm_im_btn_def);
			// The radio circle is removed, so each button shows only its time text on the given
			// background.
			rb.setButtonDrawable(null);
			ViewCompat.setElevation(rb, padding);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			rb.setText(sdf.format(calStart.getTime()));
			rg_bkstep_preview.addView(rb);

			// move to the next slot and stop once past four booking periods
			calStart.add(Calendar.MINUTE, iBookingPeriod);
			// With the 09:00 and 30-minute example the buttons read 09:00, 09:30, 10:00 and 10:30;
			// after the fourth, calStart reaches 11:00, which is not after the end, so the loop
			// ends on its count of four.
			if ((calEnd != null) && calStart.after(calEnd))
				break;
		}
	}

	private void uploadData()
	{
		// The upload is authorised with the server token from the locally stored user info.
		StoreAppGeneralUserInfo userInfo = StoreAppUtils.getMyUserInfo(context);
		// upload to cloud
		dataEngine.ProcessOinUpsertBookingHours(context, userInfo.strServerToken, new OinUpsertBookingHoursHandler(context));
	}

	private void next()
	{
        // 設定開放訂位期間
        switch (rg_nbe.getCheckedCheckableImageButtonId()) {
            case R.id.rb_nbe_1week:
                dataEngine.mStoreAppCustomInfo.iAvailableMode = 2;
                break;
            case R.id.rb_nbe_1month:
                dataEngine.mStoreAppCustomInfo.iAvailableMode = 1;
                break;
            case R.id.rb_nbe_2month:
            default:
                dataEngine.mStoreAppCustomInfo.iAvailableMode = 0;
        }

        // 設定鎖單時間
        switch (rg_blocktime.getCheckedCheckableImageButtonId()) {
            case R.id.rb_blocktime_4h:
                dataEngine.mStoreAppCustomInfo.iBlockMinutes = 240;
                break;
            case R.id.rb_blocktime_6h:
                dataEngine.mStoreAppCustomInfo.iBlockMinutes = 360;
                break;
            case R.id.rb_blocktime_12h:
                dataEngine.mStoreAppCustomInfo.iBlockMinutes = 720;
                break;
            case R.id.rb_blocktime_24h:
                dataEngine.mStoreAppCustomInfo.iBlockMinutes = (60 * 24);
                break;
            default:
                dataEngine.mStoreAppCustomInfo.iBlockMinutes = 0;
        }

        // A non-negative checked id counts as a selection. The mode and block time above are
        // already written into the shared info even when this check fails and nothing is uploaded.
        if (rg_bookingperiod.getCheckedCheckableImageButtonId() > -1) {
            dataEngine.mStoreAppCustomInfo.mSeatManagement.setBookingPeriod(iBookingPeriod);
            uploadData();
            return;
        }

		// 未選擇訂位間隔時，中斷下一步並顯示警告告知使用者
		StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context,
				getString(R.string.smebis2_bkstep_block),
				getString(R.string.ok), false, null);
		dialog.show();
	}

	/**
	 * Receives the engine's progress messages for the upload; it is bound to the main looper, so
	 * the dialogs and the navigation it triggers run on the UI thread.
	 */
	private class OinUpsertBookingHoursHandler extends Handler
	{
		Activity context;
		private SharedPreferencesSettings mShared;

		public OinUpsertBookingHoursHandler(Activity con)
		{
			super(Looper.getMainLooper());
			this.context = con;
			mShared = new SharedPreferencesSettings(context);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// msg.what is read as an ordinal of EnumProcessMessages, so it must lie within the
			// range of that enum's values.
			switch (EnumProcessMessages.values()[msg.what])
			{
				case LOADING_DATA:
					AmstUtils.ShowProgressDialog(context, true);
					break;

				case LOAD_DONE:
					AmstUtils.CloseProgressDialog();
					String strResult = context.getString(R.string.smebis2_upload_ok);
					AmstUtils.showEricStyleToast(context, strResult);
					// The reload flag is set before step 3 is opened, so the store info can be
					// fetched again later.
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, true);
					Intent intent = new Intent(context, StoreAppFragmentActivity.class);
					intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditBookingInfoStep3Fragment.class.getName());
					context.startActivity(intent);
					break;

				case LOAD_FAILED:
				case NET_UNAVAILABLE:
					AmstUtils.CloseProgressDialog();
					// Starts from a generic hint and replaces it with the localized text for an
					// error code when msg.obj is a String; if parsing that code throws, the
					// generic hint is kept.
					String strReason = context.getResources().getString(R.string.recommend_popupwindow_hint2);
					if (msg.obj instanceof String) {
						String strErrCode = (String) msg.obj;
						try {
							strReason = EnumErrorCode.parse(strErrCode).getLocalizedString(context);
						} catch (Exception e) {
						}
					}
					StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, strReason,
							context.getString(R.string.ok), false, null);
					dialog.show();
					break;

				default:
					AmstUtils.CloseProgressDialog();
					break;
			}
		}
	}

}
