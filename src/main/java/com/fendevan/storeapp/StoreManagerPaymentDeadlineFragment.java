/*
 * Lets a manager set two deadlines on a booking order: the deposit deadline, as a count of days,
 * and the cancellation deadline, as one of four fixed times. It also shows the due date, how many
 * days remain until it, and a title with the deposit amount. onCreate picks the
 * StoreAppBookingModel, either the carried model or one loaded from an order id argument.
 * onCreateView inflates the layout once and wires the widgets in initUI, and onResume installs a
 * BookingResultHandler and redraws everything through refreshUI. The deposit day count lives in
 * the EditText: the minus and plus buttons, focus loss and the slider handler all write it and
 * then call refreshDepositDeadlineDays, which reads it back, stores the minutes in the deposit
 * PayRule and writes the clamped count back.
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
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.google.android.material.slider.Slider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class StoreManagerPaymentDeadlineFragment extends Fragment implements View.OnClickListener, Refreshable {
	@Override
	public void refreshUI(EnumUICommand iCommand, Object oobj) {
		refreshUI();
	}

	private static final String TAG = StoreManagerPaymentDeadlineFragment.class.getSimpleName();

	/**
	 * Kept across onCreateView calls so the layout is inflated and wired only once; onDestroy
	 * clears it.
	 */
	private View contentView = null;
	/**
	 * Host activity, cast in onCreate, so the fragment must be hosted by a
	 * StoreAppFragmentActivity or the cast throws ClassCastException.
	 */
	private StoreAppFragmentActivity context = null;

	private RefreshUIHandler refreshUIHandler = null;
	private SharedPreferencesSettings mShared = null;
	private StoreAppCustomInfoProcessEngine dataEngine = null;

	private TextView nv_title = null;
	private TextView nv_left_function = null;

	private TextView tv_description = null;
	private TextView tv_duedate = null;
	private TextView tv_deposit_deadline = null;
	private EditText et_deposit_deadline_days = null;
	private Slider seek_deposit_deadline_days = null;
	private TextView tv_depositdeadlinedec = null;
	private TextView tv_depositdeadlineinc = null;
	private RadioButton rb_deposit_deadline_type1 = null;
	private RadioButton rb_deposit_deadline_type2 = null;
	private RadioGroup rg_deposit_deadline_type = null;
	private TextView tv_btn1 = null;
	private TextView tv_btn2 = null;

	private TextView tv_cancel_deadline = null;
	private RadioGroup rg_cancel_deadline_type = null;
	private RadioButton rb_cancel_deadline_type1 = null;
	private RadioButton rb_cancel_deadline_type2 = null;
	private RadioButton rb_cancel_deadline_type3 = null;
	private RadioButton rb_cancel_deadline_type4 = null;
	
	/**
	 * Receives slider changes on the main looper and turns single steps into day-count changes.
	 */
	private DepositSeekbarHandler depositSeekbarHandler = null; 
	
	/**
	 * Set while a click is being handled so a second click arriving meanwhile is dropped; onResume
	 * clears it again.
	 */
	private Boolean bRunningLastclick = false;
	/**
	 * Booking model whose order every refresh method reads and whose PayRules the listeners change
	 * in place.
	 */
	private StoreAppBookingModel sabm = null;
	
	/**
	 * Argument key for an order id; a non-empty value makes onCreate load the order instead of
	 * using the carried model.
	 */
	public final static String ORDERID = "orderid";
	
	private String strTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = (StoreAppFragmentActivity) getActivity();

		refreshUIHandler = new RefreshUIHandler(this);

		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(this.context);
		
		depositSeekbarHandler = new DepositSeekbarHandler();
		
		// Without customer info the host is sent home and finished, and the rest of setup is
		// skipped.
		if (dataEngine.mStoreAppCustomInfo == null) {
			AmstUtils.ForceReturnToHomeActivity(this.context);
			this.context.finish();
			return;
		}
		
		// Default source is the carried model left by a previous screen; the btn2 branch of
		// onClick fills the same slot.
		sabm = StoreAppBookingModel.getCarriedModel();
		
		Bundle bundle = this.getArguments();
		if ( bundle != null ) {
			String strOrderId = bundle.getString(ORDERID, "");
			
			// An explicit order id wins: the carried slot is cleared so it is not reused later,
			// and a new model is loaded from the id.
			if ( strOrderId.length() > 0 ) {
				StoreAppBookingModel.setCarriedModel(null);
				sabm = new StoreAppBookingModel(this.context);
				sabm.initFromOrderId(strOrderId);
			}
			
			// Arguments present but no carried model and no id: start from an empty model.
			if ( sabm == null ) {
				sabm = new StoreAppBookingModel(this.context);
			}
		}
		
		sabm.needRefreshOrder(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mShared = new SharedPreferencesSettings(context);

		// On the first call, inflate and wire the layout. On later calls the kept view is reused,
		// and it must first be detached because a view can have only one parent. The cast assumes
		// that parent is a FrameLayout.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.storeapp_payment_deadline, container, false); 
			initUI();
		}
		else {
			// Remove the content view from its old parent.
			if (contentView.getParent() != null) {
				FrameLayout parent = (FrameLayout) contentView.getParent();
				parent.removeAllViews();
			}
		}
		
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Re-attach the booking result handler and refresh the UI, asking the model to refresh its order first.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		bRunningLastclick = false;
		
		sabm.needRefreshOrder(true);
		// A fresh handler is installed on each resume so model messages reach this fragment; only
		// REFRESHALL is acted on.
		sabm.setOuterHandler(new BookingResultHandler(this.context));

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
		contentView = null;
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {

		// Test and set of the busy flag happen together inside this block; the flag is released at
		// the end of onClick.
		synchronized(bRunningLastclick) {
			if ( bRunningLastclick.booleanValue() )
				return;
			
			bRunningLastclick = true;
		}

		int id = v.getId();

		switch (id)
		{
		case R.id.tv_btn1 :
			context.finish();
			break;
		// Puts this model in the carried slot, the same one onCreate reads, then opens
		// StoreAppBookingInfoFragment. The mode ordinal is passed under the enum's class name,
		// NEWBOOKINGSTEP3 for a new order and EDITING otherwise.
		case R.id.tv_btn2 :
			sabm.setCarriedModel(sabm);
			
			Intent businessInfo = new Intent(context, StoreAppFragmentActivity.class);
			businessInfo.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
			if ( sabm.isNewOrder() ) {
				businessInfo.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
			} 
			else {
				businessInfo.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.EDITING.ordinal());
			}
			context.startActivity(businessInfo);

			break;
		case R.id.nv_left_function :
			context.finish();
			break;
		// Decrement with a floor of 1. Unparsable text counts as 1, so "5" becomes 4, while "1"
		// and "abc" both give 1.
		case R.id.tv_depositdeadlinedec:
			int iddd = 1;
			try {
				iddd = Integer.valueOf(et_deposit_deadline_days.getText().toString());
			}
			catch(Exception e) {
			}
			
			if ( iddd > 1 ) {
				iddd -= 1;
			}

			et_deposit_deadline_days.setText(String.valueOf(iddd));
			refreshDepositDeadlineDays();

			break;
			
		// Increment capped at 999: "998" becomes 999 and "999" stays 999. A typed value above the
		// cap, such as "1500", is left unchanged.
		case R.id.tv_depositdeadlineinc:
			int iddi = 1;
			
			try {
				iddi = Integer.valueOf(et_deposit_deadline_days.getText().toString());
			}
			catch(Exception e) {
			}

			if ( iddi < 999 ) {
				iddi++;
			}

			et_deposit_deadline_days.setText(String.valueOf(iddi));
			refreshDepositDeadlineDays();

			break;
		}

		// Released even on the branches that finish the activity, so the flag never stays set
		// after a click.
		synchronized(bRunningLastclick) {
			bRunningLastclick = false;
		}

	}
	
	private void initUI()
	{
		nv_title = (TextView)contentView.findViewById(R.id.nv_title);
		nv_title.setOnClickListener(this);
		
		nv_left_function = (TextView)contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);

		tv_description = (TextView)contentView.findViewById(R.id.tv_description);
		tv_btn1 = (TextView)contentView.findViewById(R.id.tv_btn1);
		tv_btn2 = (TextView)contentView.findViewById(R.id.tv_btn2);

		tv_duedate = (TextView)contentView.findViewById(R.id.tv_duedate);
		tv_deposit_deadline = (TextView)contentView.findViewById(R.id.tv_deposit_deadline);
		rg_deposit_deadline_type = (RadioGroup)contentView.findViewById(R.id.rg_deposit_deadline_type);
		rb_deposit_deadline_type1 = (RadioButton)contentView.findViewById(R.id.rb_deposit_deadline_type1);
		rb_deposit_deadline_type2 = (RadioButton)contentView.findViewById(R.id.rb_deposit_deadline_type2);
		tv_depositdeadlinedec = (TextView)contentView.findViewById(R.id.tv_depositdeadlinedec);
		et_deposit_deadline_days = (EditText)contentView.findViewById(R.id.et_deposit_deadline_days);
		tv_depositdeadlineinc = (TextView)contentView.findViewById(R.id.tv_depositdeadlineinc);
		seek_deposit_deadline_days = (Slider)contentView.findViewById(R.id.seek_deposit_deadline_days);
		
		tv_cancel_deadline = (TextView)contentView.findViewById(R.id.tv_cancel_deadline);
		rg_cancel_deadline_type = (RadioGroup)contentView.findViewById(R.id.rg_cancel_deadline_type);
		rb_cancel_deadline_type1 = (RadioButton)contentView.findViewById(R.id.rb_cancel_deadline_type1);
		rb_cancel_deadline_type2 = (RadioButton)contentView.findViewById(R.id.rb_cancel_deadline_type2);
		rb_cancel_deadline_type3 = (RadioButton)contentView.findViewById(R.id.rb_cancel_deadline_type3);
		rb_cancel_deadline_type4 = (RadioButton)contentView.findViewById(R.id.rb_cancel_deadline_type4);

		tv_btn1.setOnClickListener(this);
		tv_btn2.setOnClickListener(this);

		tv_depositdeadlinedec.setOnClickListener(this);
		tv_depositdeadlineinc.setOnClickListener(this);
		// When the field loses focus its text is normalised through Integer.valueOf, so "007"
		// becomes "7" and unparsable text becomes "1", and then the deadline is recomputed.
		et_deposit_deadline_days.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( !hasFocus ) {
					int idd = 1;
					try {
						idd = Integer.valueOf(et_deposit_deadline_days.getText().toString());
					}
					catch(Exception e) {
					}
					
					et_deposit_deadline_days.setText(String.valueOf(idd));					
					refreshDepositDeadlineDays(); 
				}
			}
		});
		
		// The slider is a relative jog control rather than an absolute value. It covers 1 to
		// SEEKBAR_MAX in whole steps and rests at SEEKBAR_HALF, giving 13 steps down and 15 up per
		// drag.
		seek_deposit_deadline_days.setValueFrom (1);
		seek_deposit_deadline_days.setValue(SEEKBAR_HALF);
		seek_deposit_deadline_days.setStepSize(1);
		seek_deposit_deadline_days.setValueTo(SEEKBAR_MAX);

		seek_deposit_deadline_days.addOnChangeListener(new Slider.OnChangeListener() {
			@Override
			public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
				// Slider values are posted to the handler as the message what field, with arg1 1 for
				// a user's move, so each change is handled on the main looper in order.
				depositSeekbarHandler.obtainMessage((int)value, fromUser ? 1 : 0, 0).sendToTarget();
			}

		});

		// For the length of a drag the host is asked not to intercept touch events; the request is
		// withdrawn on release.
		seek_deposit_deadline_days.addOnSliderTouchListener (new Slider.OnSliderTouchListener() {

			@Override
			public void onStartTrackingTouch(@NonNull Slider slider) {
				context.requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onStopTrackingTouch(@NonNull Slider slider) {
				context.requestDisallowInterceptTouchEvent(false);
				// Snapping back to the middle lets the next drag move in either direction. The
				// handler does not count this jump because it is not the user's move.
				seek_deposit_deadline_days.setValue(SEEKBAR_HALF);
			}
		});

		// Chooses the sign of the deposit rule. Type 1 is stored by refreshDepositDeadlineDays as
		// positive minutes and type 3 as negative minutes. Nothing happens when the order has no
		// deposit info.
		rg_deposit_deadline_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				PayRule dpr = sabm.getOrder().getDepositInfo();
				
				if ( dpr != null )
				{
					switch ( checkedId )
					{
					case R.id.rb_deposit_deadline_type1:
						dpr.iDeadlineType = 1;
						break;
	
					case R.id.rb_deposit_deadline_type2:
						dpr.iDeadlineType = 3;
						break;
					}
					
					refreshDepositDeadlineDays();
				}
			}
		});

		// Each cancel option sets type 2 with a fixed minute offset, read as minutes from the
		// start of the due date, as in the fallback of refreshCancelDeadline. So -180 is 21:00 the
		// evening before, 540 is 09:00, 720 is 12:00 and -1620 is 21:00 two days before. These
		// four values must match the ones refreshCancelDeadline tests.
		rg_cancel_deadline_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				PayRule cpr = sabm.getOrder().getPayRule("cancel_fee");
				if ( cpr != null )
				{
					switch ( checkedId )
					{
					case R.id.rb_cancel_deadline_type1:
						cpr.iDeadlineType = 2;
						cpr.iDeadlineMinutes = -180;
						break;

					case R.id.rb_cancel_deadline_type2:
						cpr.iDeadlineType = 2;
						cpr.iDeadlineMinutes = 540;
						break;

					case R.id.rb_cancel_deadline_type3:
						cpr.iDeadlineType = 2;
						cpr.iDeadlineMinutes = 720;
						break;

					case R.id.rb_cancel_deadline_type4:
						cpr.iDeadlineType = 2;
						cpr.iDeadlineMinutes = -1620;
						break;
					}
					
					cpr.setDeadlineWithAssignedTime(sabm.getOrder().cDueDate, sabm.getOrder().cDepositRequestDate);
					refreshCancelDeadline();
				}
			}
		});
		
		// Fixed label for the cancel section, with only the middle literal drawn in orange.
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append(getString(R.string.sb_deposit_process_rule)).append("：").append("指定");
		
		int icolorbeg = spannable.length();
		spannable.append(" 提前取消 ");
		int icolorend = spannable.length();
		spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), icolorbeg, icolorend, 0);
		spannable.append("的期限");

		tv_cancel_deadline.setText(spannable);
		
		// Initial day count from the stored minutes, using integer division and then the absolute
		// value. For example, -4320 gives 3, and anything under one day gives 0, which is raised
		// to 1.
		PayRule dpr = sabm.getOrder().getDepositInfo();
		if ( dpr != null ) {
			int idd = Double.valueOf(Math.abs(dpr.iDeadlineMinutes/1440)).intValue();

			if ( idd < 1 )
				idd = 1;

			et_deposit_deadline_days.setText(String.valueOf(idd));
		}
		
	}
	
	/**
	 * Maps msg.what to an EnumCommands constant by ordinal, so a what outside the enum range
	 * throws ArrayIndexOutOfBoundsException. Every command except REFRESHALL is ignored.
	 */
	private class BookingResultHandler extends StoreAppBookingModelHandler {

		public BookingResultHandler(Activity a) {
			super(a);
		}

		@Override
		public void handleMessage(Message msg) {
			int iWhat = msg.what;

			StoreAppBookingModel.EnumCommands ec = StoreAppBookingModel.EnumCommands.values()[iWhat];
			switch ( ec )
			{
			case REFRESHALL:
				refreshUI();			
				break;

			}
		}
	}
	
	private void refreshUI() {
		// getString and the views need an attached fragment; handler messages can arrive after
		// detach.
		if ( !isAdded() ) 
			return;

		int idays;
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		StoreAppOrder order = sabm.getOrder();
		
		sdf.setTimeZone(order.getTimeZone());

		// End of today, 23:59:59.999 on the corrected clock, used as the base for the day count
		// below.
		Calendar ccompare = StoreAppUtils.getSIPServerCorrectedNow();
		ccompare.set(Calendar.HOUR_OF_DAY, ccompare.getActualMaximum(Calendar.HOUR_OF_DAY));
		ccompare.set(Calendar.MINUTE, ccompare.getActualMaximum(Calendar.MINUTE));
		ccompare.set(Calendar.SECOND, ccompare.getActualMaximum(Calendar.SECOND));
		ccompare.set(Calendar.MILLISECOND, ccompare.getActualMaximum(Calendar.MILLISECOND));

		long ilCompare = ccompare.getTimeInMillis();	
		
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		int icolorbeg = 0;

		String strdescription = String.format(getString(R.string.smprf_description_f), String.valueOf(order.getTotalPeople()));

		icolorbeg = spannable.length();
		if ( strdescription.length() > 0 )
		{
			spannable.append(strdescription);
		}
		
		tv_description.setText(spannable);

		if ( BuildConfigWrapper.inDebug() )
			Log.d(TAG, "order duedate="+ StoreAppUtils.getDateTimeStringDash(order.cDueDate) + ", timezone="+ order.cDueDate.getTimeZone().getDisplayName());

		spannable.clear();
		icolorbeg = spannable.length();
		String strDueDate = StoreAppUtils.formattedEricStyleDate(order.cDueDate, null, true, true);
		if ( strDueDate.length() > 0 )
		{
			// Colour split for the due date: the last 7 characters get the main colour and the
			// rest orange. The appended separator is 2 characters, so those 7 are the date's last
			// 5 characters plus the separator. The formatted date must be at least 5 characters
			// long or the span index goes negative.
			spannable.append(strDueDate).append("； ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), icolorbeg, spannable.length()-7, 0);
			spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), spannable.length()-7, spannable.length(), 0);
		}

		// Calendar days from today to the due date: the gap past the end of today, rounded up to
		// whole days. Later today gives 0, any time tomorrow 1, yesterday -1. Negative values show
		// no day count.
		idays = (int)Math.ceil((order.cDueDate.getTimeInMillis() - ilCompare) / (double)TimeUnit.DAYS.toMillis(1));
		icolorbeg = spannable.length();

		// A positive count is shown in orange with its footer, and 0 shows a fixed literal
		// instead.
		if ( idays > 0 ) {
			spannable.append(String.valueOf(idays)).append(getString(R.string.smprf_duedate_footer)).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), icolorbeg, spannable.length(), 0);
		}
		else if ( idays == 0 ) {
			spannable.append("當日");
		}
		
		tv_duedate.setText(spannable);
	
		spannable.clear();
		icolorbeg = spannable.length();
		
		// The title is replaced only when the order has a deposit request transaction. The amount
		// is truncated by intValue, so 1500.9 shows as 1500.
		StoreAppTransaction dt = order.getTransaction("deposit", EnumTransactionType.REQUEST);
		if ( dt != null ) {
			String strTitle = getString(R.string.deposit);

			if ( strTitle.length() > 0 ) {
				spannable.append(strTitle);
			}
			
			String strValue = String.valueOf(dt.dAmount.intValue());
			if ( strValue.length() > 0 ) {
				spannable.append(" ").append(strValue).append(getString(R.string.amst_ntd_unit)).append("；");
			}

			strValue = String.valueOf(order.getTotalPeople());
			spannable.append(" ").append(strValue).append(" ").append(getString(R.string.people_unit));
			
			spannable.append("：時限規定");
			spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), icolorbeg, spannable.length(), 0);
			
			nv_title.setText(spannable);
		}

		// Deposit first, then cancel, so both deadline sections reflect the order as just redrawn.
		refreshDepositDeadlineDays();
				
		refreshCancelDeadline();
		
	}
	
	/**
	 * All four options are reset to the normal typeface, and only the one matching the stored
	 * offset is made bold. check() on a different button fires the group listener, which rewrites
	 * the same type and minutes and calls back here once. Checking the button that is already
	 * selected does nothing.
	 */
	private void refreshCancelDeadline() {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		StoreAppOrder order = sabm.getOrder();

		rb_cancel_deadline_type1.setTypeface(Typeface.DEFAULT);
		rb_cancel_deadline_type2.setTypeface(Typeface.DEFAULT);
		rb_cancel_deadline_type3.setTypeface(Typeface.DEFAULT);
		rb_cancel_deadline_type4.setTypeface(Typeface.DEFAULT);
		
		PayRule cpr = order.getPayRule("cancel_fee");
		
		spannable.clear();
		spannable.append(getString(R.string.smprf_cancel_deadline_title));
		
		if ( cpr != null ) 
		{
			String strVal = "";
			
			if ( cpr.iDeadlineType == 2 ) // specified time
			{
				if ( cpr.iDeadlineMinutes == -180 ) 
				{
					strVal = getString(R.string.smprf_cancel_deadline_option1);

					rg_cancel_deadline_type.check(R.id.rb_cancel_deadline_type1);
					rb_cancel_deadline_type1.setTypeface(Typeface.DEFAULT_BOLD);
					
				} 
				else if ( cpr.iDeadlineMinutes == 540 ) 
				{
					strVal = getString(R.string.smprf_cancel_deadline_option2);

					rg_cancel_deadline_type.check(R.id.rb_cancel_deadline_type2);
					rb_cancel_deadline_type2.setTypeface(Typeface.DEFAULT_BOLD);
				} 
				else if ( cpr.iDeadlineMinutes == 720 ) 
				{
					strVal = getString(R.string.smprf_cancel_deadline_option3);

					rg_cancel_deadline_type.check(R.id.rb_cancel_deadline_type3);
					rb_cancel_deadline_type3.setTypeface(Typeface.DEFAULT_BOLD);
				} 
				else if ( cpr.iDeadlineMinutes == -1620 ) 
				{
					strVal = getString(R.string.smprf_cancel_deadline_option4);

					rg_cancel_deadline_type.check(R.id.rb_cancel_deadline_type4);
					rb_cancel_deadline_type4.setTypeface(Typeface.DEFAULT_BOLD);
				} 
				else 
				{
					// duedate (with time set to min) + cpr.iDeadlineMinutes
					Calendar ctmpdd = (Calendar)order.cDueDate.clone();
					ctmpdd.set(Calendar.HOUR_OF_DAY, ctmpdd.getActualMinimum(Calendar.HOUR_OF_DAY));
					ctmpdd.set(Calendar.MINUTE, ctmpdd.getActualMinimum(Calendar.MINUTE));
					ctmpdd.set(Calendar.SECOND, ctmpdd.getActualMinimum(Calendar.SECOND));
					ctmpdd.set(Calendar.MILLISECOND, ctmpdd.getActualMinimum(Calendar.MILLISECOND));
					ctmpdd.add(Calendar.MINUTE, cpr.iDeadlineMinutes);
					
					strVal = StoreAppUtils.formattedEricStyleDate(ctmpdd, true, true);
				}
			}
			
			if ( strVal.length() > 0 )
			{
				spannable.append(strVal);
			}			
		}
	}
	
	/**
	 * Turns the typed day count into deposit minutes and a deadline, then writes the resulting
	 * count back into the field. A missing request date is set to the corrected current time and
	 * stays in the order. Unparsable text counts as 1 day. Types other than 1 and 3 keep their
	 * stored minutes.
	 */
	private void refreshDepositDeadlineDays() {
		StoreAppOrder order = sabm.getOrder();		
		SpannableStringBuilder spannable = new SpannableStringBuilder();

		PayRule dpr = sabm.getOrder().getDepositInfo();

		if (  order.cDepositRequestDate == null )
			order.cDepositRequestDate = StoreAppUtils.getSIPServerCorrectedNow();
		
		spannable.clear();

		if ( dpr != null ) {
			int idd = 1;
			
			try {
				idd = Integer.valueOf(et_deposit_deadline_days.getText().toString());
			}
			catch(Exception e) {
			}
			
			if ( dpr.iDeadlineType == 1 ) {
				dpr.iDeadlineMinutes = (idd)*1440;
			}
			else if ( dpr.iDeadlineType == 3 ) {
				dpr.iDeadlineMinutes = -(idd)*1440;
			}

			// Fallback count from the stored minutes by integer division, for example -2880 gives
			// 2; the branches below can replace it.
			int iddd = Double.valueOf(Math.abs(dpr.iDeadlineMinutes/1440)).intValue(); 

			// Type 1 counts forward from the request date. If the computed deadline reaches the
			// due date, the count is cut to the whole days from the request date to that deadline.
			// For example, 2.7 days truncates to 2 and a value under 1 becomes 1. The deadline is
			// then rebuilt from that count.
			if ( dpr.iDeadlineType == 1 ) {
				dpr.iDeadlineMinutes = Math.abs(dpr.iDeadlineMinutes);
				dpr.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
				rg_deposit_deadline_type.check(R.id.rb_deposit_deadline_type1);

				if ( dpr.cDeadline.compareTo(order.cDueDate) >= 0 ) {
					iddd = (int)TimeUnit.MILLISECONDS.toDays(dpr.cDeadline.getTimeInMillis() - order.cDepositRequestDate.getTimeInMillis());
					iddd = Math.abs(iddd);
					if ( iddd < 1 )
						iddd = 1;
				}

				if ( dpr.iDeadlineType == 1 ) {
					dpr.iDeadlineMinutes = (iddd)*1440;
				}
				else if ( dpr.iDeadlineType == 3 ) {
					dpr.iDeadlineMinutes = -(iddd)*1440;
				}

				dpr.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
			}
			else if ( dpr.iDeadlineType == 3 ) {
				dpr.iDeadlineMinutes = -Math.abs(dpr.iDeadlineMinutes);
				dpr.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
				rg_deposit_deadline_type.check(R.id.rb_deposit_deadline_type2);

				if ( dpr.cDeadline.compareTo(order.cDepositRequestDate) <= 0 ) {
					iddd = (int)TimeUnit.MILLISECONDS.toDays(dpr.cDeadline.getTimeInMillis() - order.cDueDate.getTimeInMillis());
					iddd = Math.abs(iddd);
					if ( iddd < 1 )
						iddd = 1;
				}

				if ( dpr.iDeadlineType == 1 ) {
					dpr.iDeadlineMinutes = (iddd)*1440;
				}
				else if ( dpr.iDeadlineType == 3 ) {
					dpr.iDeadlineMinutes = -(iddd)*1440;
				}

				dpr.setDeadlineWithAssignedTime(order.cDueDate, order.cDepositRequestDate);
			}
				
			String strDDL = StoreAppUtils.formattedEricStyleDate(dpr.cDeadline, true, true);
			int ipoint = spannable.length();
			if ( strDDL.length() > 0 )
			{
				// As with the due date, the last 5 characters get the main colour and the rest
				// orange, so the text must have at least 5 characters.
				spannable.append(strDDL).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), ipoint, ipoint+strDDL.length()-5, 0);
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), ipoint+strDDL.length()-5, ipoint+strDDL.length(), 0);
			}

			// Writing back the clamped count keeps the field, the slider arithmetic and the stored
			// minutes in agreement. When the order has no deposit info the deadline text is
			// cleared instead.
			et_deposit_deadline_days.setText(String.valueOf(iddd)); 
		}
		
		tv_deposit_deadline.setText(spannable);
		
	}

	/**
	 * With the slider range from 1 to 29 and a rest position of 14, a single drag can move the
	 * count by up to 13 down or 15 up.
	 */
	final int SEEKBAR_MAX = 29;
	final int SEEKBAR_HALF = 14;
	
	/**
	 * Runs on the main looper so that slider messages are handled in order and can touch views.
	 */
	private class DepositSeekbarHandler extends Handler {
		
		// the slider rests at SEEKBAR_HALF, so the first one-step move counts too
		int lastProgress = SEEKBAR_HALF;

		public DepositSeekbarHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Skips work once the host is finishing or destroyed, when the views may already be
			// gone.
			if ( context.isFinishing() || context.isDestroyed() ) { return; };

			// Unparsable text counts as 0 here, so one step up gives 1, and one step down gives
			// -1, which the floor raises to 1.
			int idd = 0;
			
			try {
				idd = Integer.valueOf(et_deposit_deadline_days.getText().toString());
			}
			catch(Exception e) {
			}
			
			// Only the user's single-step slider moves adjust the day count; larger jumps and the reset on release are ignored
			if ( msg.arg1 == 1 && Math.abs(msg.what - lastProgress) <= 1 ) {
				// Adds the step's sign to the count. For example, a move from 14 to 15 adds 1 and
				// from 14 to 13 subtracts 1, while a jump from 14 to 17 is skipped.
				idd += msg.what - lastProgress;

				if ( idd < 1 )
				{
					idd = 1;
				}

				et_deposit_deadline_days.setText(String.valueOf(idd));

				refreshDepositDeadlineDays();
			}
			
			// Updated after every message, including the release reset and skipped jumps, so the
			// next drag is measured from where the slider really is.
			lastProgress = msg.what;
		}
	}	

}
