/*
 * Shows and edits a store's default booking duration and table-clearing buffer time. onCreate
 * reads the current defaults from the shared process engine and splits the booking time into a
 * 30-minute base and a remainder. Each resume reflects these values into two radio grids and an
 * "additional minutes" label, and change listeners plus a picker handler keep the user's choices
 * in the int fields. The action button writes base plus additional minutes and the buffer time
 * back into the engine's store info, then starts an upload. A main-looper handler follows the
 * upload's progress messages and, on success, flags store info for reload and opens the step 2
 * screen.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumErrorCode;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.view.RadioGridGroup;
import com.fendevan.storeapp.view.SMOptionPicker;

import java.util.ArrayList;

public class StoreManagerEditBookingInfoStep0Fragment extends Fragment implements OnClickListener, Refreshable {
	/**
	 * Public key constant; inside this class bEnableNaviBar keeps its initial true value.
	 */
	public static final String ENABLENAVIBAR = "enablenavibar";

	private View contentView = null;

	private FragmentActivity context;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppCustomInfoProcessEngine dataEngine;

	/**
	 * Click guard shared by onClick and onResume; true while a click is being handled.
	 */
	private Boolean bRunningLastclick = false;

	private boolean bEnableNaviBar = true;
	private String strTitle = "";
	private TextView nv_title;
	private TextView nv_left_function;

	// 	Save user changes
	int iBookingLotTime = 0;
	/**
	 * Minutes added on top of the 30-minute base, chosen from the picker (0 to 25 in steps of 5);
	 * the saved total is iBookingLotTime + iAdditionalLotTime.
	 */
	int iAdditionalLotTime = 0;
	int iBufferTime = 0;
	/**
	 * Step between booking-duration options; used as the modulo divisor when loading and as the
	 * divisor that picks a radio button.
	 */
	public static final int BOOKINGLOTTIMEGAP = 30;

	// 	Contents
	private TextView tv_bookinglottime_title;
	private RadioGridGroup rg_bookinglottime;
	private RadioGridGroup rg_buffertime;
	private TextView tv_additionlottime;
	private TextView tv_additionlottimefooter;
	private TextView tv_buffertime_title;

	// for TEST
	private EditText et_totalseat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this.getActivity();
		refreshUIHandler = new RefreshUIHandler(this);

		// Read shop profile
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(this.context);
		// Without loaded store info there is nothing to edit, so the screen sends the user home,
		// finishes and returns before any field is set.
		if (dataEngine.mStoreAppCustomInfo == null) {
			// Should not be here
			AmstUtils.ForceReturnToHomeActivity(this.context);
			this.context.finish();
			return;
		}

		strTitle = getString(R.string.smebis0_title);

		getArguments();

		// Split the stored lot time into the base slot and the additional minutes
		iBookingLotTime = dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBookingLotTime();
		// Example: a stored 95 gives a remainder of 5 here, while iBookingLotTime stays 95 until a
		// radio-group change sets it to a base value.
		iAdditionalLotTime = iBookingLotTime % BOOKINGLOTTIMEGAP;
		iBufferTime = dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBufferTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.context = getActivity();

		// The inflated view is kept across view re-creation and built only once. A kept view still
		// attached to an old parent must be detached first, because Android refuses to add a view
		// that already has a parent; the cast assumes that parent is a FrameLayout.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_edit_bookinginfo_step0, container, false);
			initUI();

		} else {
			// We don't want contentView to be attached to container before we re-add it
			if (contentView.getParent() != null) ((FrameLayout)contentView.getParent()).removeAllViews();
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

		// Clearing the guard here lets clicks through again after the screen comes back, and
		// refreshUI re-applies the current fields to the widgets.
		bRunningLastclick = false;
		refreshUI();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Dropping the kept view makes a new instance inflate and wire up a fresh layout.
		contentView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A second click arriving while the flag is set is dropped; the flag is cleared again
		// after the switch.
		synchronized (bRunningLastclick) {
			if (bRunningLastclick) return;
			bRunningLastclick = true;
		}

		// The title also routes clicks here but matches no case, so only the guard is toggled.
		switch (v.getId()) {
			case R.id.nv_left_function:
				context.finish();
				break;

			case R.id.tv_btn:
				// Upload modified data
				next();
				break;
		}	// End of switch (v.getId())

		synchronized (bRunningLastclick) {
			bRunningLastclick = false;
		}
	}

	/**
	 * Looks up and wires every widget once per inflated view; refreshUI later depends on these
	 * fields being set.
	 */
	private void initUI() {
		//	Initial navi bar
		RelativeLayout navigationbar = (RelativeLayout)contentView.findViewById(R.id.navigationbar);
		if (bEnableNaviBar) {
			navigationbar.setVisibility(View.VISIBLE);
		} else {
			navigationbar.setVisibility(View.GONE);
		}

		nv_title = (TextView)contentView.findViewById(R.id.nv_title);
		nv_title.setText(strTitle);
		nv_title.setTextColor(Color.YELLOW);
		nv_title.setOnClickListener(this);

		nv_left_function = (TextView)navigationbar.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);

		//	Statusbar explanation
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("本頁的參數預設值，廣泛適用於 ");
		int indexStart = ssb.length();
		ssb.append("例行日");
		indexStart = ssb.length();
		// indexStart now equals the length after the last append, so the span bolds the three
		// characters just added.
		ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), indexStart-3, indexStart, 0);
		ssb.append("的所有訂單；例如：電話訂位、網路訂位、現場Walkin開桌、、等所有訂單。\n");
		ssb.append("在開單（或改單）時，每組訂單都可以獨立調整該單的預設值；正在佔位用餐的訂單，更能夠隨時");
		indexStart = ssb.length();
		ssb.append("重新估計");
		indexStart = ssb.length();
		// Same pattern: the span covers the four characters appended just before.
		ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), indexStart-4, indexStart, 0);
		ssb.append("剩餘佔位時長。");
		TextView tv_statusbar = (TextView)contentView.findViewById(R.id.tv_statusbar);
		tv_statusbar.setText(ssb);

		//	Proceed with user input
		View btn = contentView.findViewById(R.id.tv_btn);
		btn.setOnClickListener(this);

		//	FOR TEST: total seats
		TextView tv_totalseat = (TextView)contentView.findViewById(R.id.tv_totalseat);
		et_totalseat = (EditText)contentView.findViewById(R.id.et_totalseat);
		// The seat-total row is shown only in debug builds; next() reads it only under the same
		// condition.
		if (BuildConfigWrapper.inDebug()) {
			tv_totalseat.setVisibility(View.VISIBLE);
			et_totalseat.setVisibility(View.VISIBLE);
		} else {
			tv_totalseat.setVisibility(View.GONE);
			et_totalseat.setVisibility(View.GONE);
		}

		//	Booking lot time
		tv_bookinglottime_title = (TextView)contentView.findViewById(R.id.tv_bookinglottime_title);
		rg_bookinglottime = (RadioGridGroup)contentView.findViewById(R.id.rg_bookinglottime);

		//	Buffer time
		tv_buffertime_title = (TextView)contentView.findViewById(R.id.tv_buffertime_title);
		rg_buffertime = (RadioGridGroup)contentView.findViewById(R.id.rg_buffertime);

		//	Section titles
		ssb = new SpannableStringBuilder();
		ssb.append("每組訂單的");
		indexStart = ssb.length();
		// The bold span starts after the prefix and covers 11 characters, the whole appended
		// title. Example: a 5-character prefix gives a span from 5 to 16.
		ssb.append("預設佔位時長（EoP）")
				.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart+11, 0);
		tv_bookinglottime_title.setText(ssb);

		ssb.clear();
		ssb.append("每組訂單預設的");
		indexStart = ssb.length();
		ssb.append("清桌緩衝時長（BnP）")
				.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart+11, 0);
		tv_buffertime_title.setText(ssb);

		//	Additional time
		tv_additionlottime = (TextView)contentView.findViewById(R.id.tv_additionlottime);
		tv_additionlottimefooter = (TextView)contentView.findViewById(R.id.tv_additionlottimefooter);
		tv_additionlottime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SMOptionPicker optionPickerDialog = new SMOptionPicker();

				ArrayList<String> ar = new ArrayList<String>();
				// Builds the options "0", "5", "10", "15", "20", "25".
				for (int i=0; i<6; i++) {
					ar.add(String.valueOf(i*5));
				}

				// The chosen option comes back as a String message to AdditionLotTimeHandler on
				// the main looper.
				optionPickerDialog.setOuterHandler(new AdditionLotTimeHandler(context));
				optionPickerDialog.setTitle(String.format(getString(R.string.smebis3_edit_dialog_title), "預設佔位時長（EoP）的追加值"));
				optionPickerDialog.setData(ar);
				optionPickerDialog.show(context.getSupportFragmentManager(), "optionPicker");
			}
		});

		rg_bookinglottime.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGridGroup group, int checkedId) {
				// Turns the checked button into base minutes; any unrecognised id falls back to
				// 60.
				switch (checkedId) {
					case R.id.rb_bkduration_30m:
						iBookingLotTime = 30;
						break;

					case R.id.rb_bkduration_120m:
						iBookingLotTime = 120;
						break;

					case R.id.rb_bkduration_150m:
						iBookingLotTime = 150;
						break;

					case R.id.rb_bkduration_180m:
						iBookingLotTime = 180;
						break;

					case R.id.rb_bkduration_90m:
						iBookingLotTime = 90;
						break;

					case R.id.rb_bkduration_60m:
					default:
						iBookingLotTime = 60;
						break;
				}

				// The footer total depends on the base, so it is redrawn on each change.
				refreshAdditionalTime();
			}
		});
		rg_buffertime.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGridGroup group, int checkedId) {
				// Stores the buffer minutes; an unknown id maps to 0. No label depends on this
				// value, so nothing is redrawn.
				switch (checkedId) {
					case R.id.rb_buffertime_5m:
						iBufferTime = 5;
						break;

					case R.id.rb_buffertime_10m:
						iBufferTime = 10;
						break;

					case R.id.rb_buffertime_15m:
						iBufferTime = 15;
						break;

					case R.id.rb_buffertime_20m:
						iBufferTime = 20;
						break;

					case R.id.rb_buffertime_25m:
						iBufferTime = 25;
						break;

					case R.id.rb_buffertime_0m:
					default:
						iBufferTime = 0;
						break;
				}
			}
		});

	}

	@Override
	public void refreshUI(EnumUICommand enumUICommand, Object Param) {
		refreshUI();
	}

	private void refreshUI() {
		// Guards against widget access when the fragment is not attached to an activity.
		if (!isAdded()) return;	// Not yet "add"ed

		//	FOR TEST: total seats
		et_totalseat.setText(String.valueOf(dataEngine.mStoreAppCustomInfo.iSeatsTotal));

		//	Booking lot time
		switch (iBookingLotTime / BOOKINGLOTTIMEGAP) {
			// The button is picked by integer division. Example: 95 / 30 = 3 checks the 90-minute
			// button; a quotient of 0 or above 6 falls to 60 minutes.
			case 1:
				rg_bookinglottime.check(R.id.rb_bkduration_30m);
				break;

			case 2:
				rg_bookinglottime.check(R.id.rb_bkduration_60m);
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

			default:
				rg_bookinglottime.check(R.id.rb_bkduration_60m);
				break;
		}
		// Redraws the additional-minutes text even if the check above did not change the
		// selection.
		refreshAdditionalTime();

		//	buffer time
		switch (iBufferTime) {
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
			// Any buffer value outside 5 to 25 in steps of 5 shows as 0 minutes.
			case 0:
			default:
				rg_buffertime.check(R.id.rb_buffertime_0m);
				break;
		}
	}

	/**
	 * Derives both labels from iBookingLotTime and iAdditionalLotTime, so it must run after either
	 * changes.
	 */
	private void refreshAdditionalTime() {
		//	Additional minutes and the resulting total
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Example: base 90 and additional 5 show "+5" here.
		ssb.append("+").append(String.valueOf(iAdditionalLotTime));
		tv_additionlottime.setText(ssb);

		ssb.clear();
		// For the same example the footer reads unit, "=", 95, unit.
		ssb.append(getText(R.string.amst_minute_unit)).append("=").append(String.valueOf(iBookingLotTime+iAdditionalLotTime)).append(getText(R.string.amst_minute_unit));
		tv_additionlottimefooter.setText(ssb);
	}

	//	Upload the default booking hours
	private void uploadData() {
		// Prepare data for API
		StoreAppGeneralUserInfo mUserInfo = StoreAppUtils.getMyUserInfo(this.context);
		// Runs only after next() has written the new defaults into dataEngine's store info. The
		// handler receives the engine's progress messages on the main thread.
		dataEngine.ProcessOinUpsertBookingHours(this.context, mUserInfo.strServerToken, new OinUpsertBookingHoursHandler(this.context));
	}

	private void next() {
		// Check input
		//	FOR TEST: total seats
		if (BuildConfigWrapper.inDebug()) {
			// Expects digits in the debug field; Integer.valueOf throws on empty or non-numeric
			// text.
			dataEngine.mStoreAppCustomInfo.iSeatsTotal = Integer.valueOf(et_totalseat.getText().toString());
		}

		// lot time not set yet -> error msg
		if (rg_bookinglottime.getCheckedCheckableImageButtonId() > -1) {
			// Prepare default booking hours for the store
			dataEngine.mStoreAppCustomInfo.mSeatManagement.setStoreDefaultBookingLotTime(iBookingLotTime+iAdditionalLotTime);
			// The buffer time is read again from the radio group instead of iBufferTime, using the
			// same id-to-minutes mapping with 0 as fallback.
			switch (rg_buffertime.getCheckedCheckableImageButtonId()) {
				case R.id.rb_buffertime_5m:
					dataEngine.mStoreAppCustomInfo.mSeatManagement.setStoreDefaultBufferTime(5);
					break;
				case R.id.rb_buffertime_10m:
					dataEngine.mStoreAppCustomInfo.mSeatManagement.setStoreDefaultBufferTime(10);
					break;
				case R.id.rb_buffertime_15m:
					dataEngine.mStoreAppCustomInfo.mSeatManagement.setStoreDefaultBufferTime(15);
					break;
				case R.id.rb_buffertime_20m:
					dataEngine.mStoreAppCustomInfo.mSeatManagement.setStoreDefaultBufferTime(20);
					break;
				case R.id.rb_buffertime_25m:
					dataEngine.mStoreAppCustomInfo.mSeatManagement.setStoreDefaultBufferTime(25);
					break;
				case R.id.rb_buffertime_0m:
				default:
					dataEngine.mStoreAppCustomInfo.mSeatManagement.setStoreDefaultBufferTime(0);
					break;
			}

			// Proceed with the next action
			uploadData();

		} else {
			// Reached when no booking-duration button is checked; shows a message dialog and
			// uploads nothing.
			StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, getString(R.string.smebis2_bkduration_block), getString(R.string.ok), false, null);
			dialog.show();
		}
	}

	/**
	 * 	Class: handles the result of uploading the default booking hours
	 * 	(Usage) : StoreAppCustomInfoProcessEngine.ProcessOinUpsertBookingHours(context, strServerToken, new OinUpsertBookingHoursHandler(context));
	 *
	 */
	private class OinUpsertBookingHoursHandler  extends Handler {
		/**
		 * This context field shadows the fragment's own, so the handler uses the activity it was
		 * given.
		 */
		Activity context;
		private SharedPreferencesSettings mShared;

		public OinUpsertBookingHoursHandler(Activity context) {
			// Binding to the main looper lets the switch below touch dialogs and start activities.
			super(Looper.getMainLooper());
			this.context = context;
			this.mShared = new SharedPreferencesSettings(context);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.what is taken as an ordinal of EnumProcessMessages; a value outside the enum's
			// range throws.
			EnumProcessMessages em = EnumProcessMessages.values()[msg.what];
			switch(em) {
				case LOADING_DATA:
					AmstUtils.ShowProgressDialog(this.context, true);
					break;

				case LOAD_DONE:
					AmstUtils.CloseProgressDialog();
					AmstUtils.showEricStyleToast(context, context.getString(R.string.smebis2_upload_ok));
					// Sets a stored flag marking store info for reloading after this change.
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_RELOAD_STOREINFO, true);

					// Continue to step 2
					Intent intent = new Intent(context, StoreAppFragmentActivity.class);
					// Step 2 opens in a new host activity that is told which fragment class to
					// show by name.
					intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerEditBookingInfoStep2Fragment.class.getName());
					context.startActivity(intent);
					break;

				case NET_UNAVAILABLE:
				case LOAD_FAILED:
					AmstUtils.CloseProgressDialog();
					// Starts from a generic message and replaces it only when msg.obj is a String
					// that EnumErrorCode can parse; any parse failure keeps the generic text.
					String strErrMsg = context.getResources().getString(R.string.recommend_popupwindow_hint2);
					if (msg.obj instanceof String) {
						String strErrorCode = (String)msg.obj;
						try {
							EnumErrorCode errCode = EnumErrorCode.parse(strErrorCode);
							strErrMsg = errCode.getLocalizedString(context);
						} catch(Exception e) { }
					}
					StoreManagerSelectDialog dialog = new StoreManagerSelectDialog(context, strErrMsg, context.getString(R.string.ok), false, null);
					dialog.show();
					break;

				// Any other message only closes the progress dialog.
				default:
					AmstUtils.CloseProgressDialog();
					break;
			}
		}
	}

	/**
	 * Receives the picker's choice as a String in msg.obj and stores it as the additional minutes.
	 */
	private class AdditionLotTimeHandler extends Handler {
		Activity context;
		public AdditionLotTimeHandler(Activity context) {
			super(Looper.getMainLooper());
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages without a String payload are ignored.
			if (msg.obj instanceof String) {
				try {
					String value = (String)msg.obj;
					// A non-numeric value throws before assignment, is swallowed below, and leaves
					// the previous value and labels unchanged.
					StoreManagerEditBookingInfoStep0Fragment.this.iAdditionalLotTime = Integer.valueOf(value);
					refreshAdditionalTime();
				} catch (Exception e) { }
			}
		}
	}

}
