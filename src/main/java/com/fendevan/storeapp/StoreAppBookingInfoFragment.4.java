package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.view.FullHeightListView;
import com.fendevan.storeapp.listeners.EditTextAutoScrollOnFocusChangeListener;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.listeners.RequestDisallowInterceptOnTouchListener;
import com.fendevan.storeapp.view.HourSlotModel;
import com.fendevan.storeapp.view.RadioGridGroup;
import com.fendevan.storeapp.view.TimeSlotModel;
import java.util.ArrayList;

/**
 * Booking detail screen used both for editing an existing order and for the three steps of a new
 * booking; eOpMode picks which sections are shown.
 */
public class StoreAppBookingInfoFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener{
	/**
	 * EDITING shows the order cell, order id and the step 1 and step 3 sections together; each
	 * NEWBOOKINGSTEP value shows only its own step section.
	 */
	public enum EOpMode {EDITING, NEWBOOKINGSTEP1, NEWBOOKINGSTEP2, NEWBOOKINGSTEP3}

	private Activity context;
	private View contentView = null;
	private ScrollView sv_bookinginfo;
	private EOpMode eOpMode = EOpMode.EDITING;
	StoreAppGeneralUserInfo myInfo;
	private StoreAppBookingModel sabm;
	private String strTitle = "";
	private StoreAppCustomInfoProcessEngine dataEngine;
	private BookingListHeaderCellHolder cellHolder;
	private HourSlotModel hourSlotModel;
	private TimeSlotModel timeSlotModel;
	private StoreAppSeatManagement storeAppSeatManagement;

	private TextView nv_title, nv_left_function, nv_title2, tv_left_function, tv_right_function, tv_orderid, tv_month;
    private TextView tv_step2descfooter, tv_remarkfooter, tv_storeremarkfooter, tv_babyseatcollapse;
	private TextView tv_noticesenddesc, tv_changenoticesendvia, tv_adultdec, tv_adultinc, tv_childdec, tv_childinc;
	private TextView tv_babyseatdec, tv_babyseatinc, tv_childtablewaredec, tv_childtablewareinc, tv_privateroomtitle;
	private TextView tv_totalpeople, tv_btn1, tv_btn2,tv_btn3, tv_step1descheader, tv_step2descheader, tv_step2title, tv_blttitle, tv_blttitle2;
	private TextView tv_statusbar, tv_bookinglottime2, tv_step1hourslottitle, tv_step1receivercollapse, tv_remarkstitle, tv_storeremarkstitle;
	private FrameLayout fl_bookingcell, fl_peopleinfo, fl_peopleinfo2, fl_babyseat, fl_bookingcellroot, fl_decoration, fl_step2descheader;
	private FrameLayout fl_step1descheader, fl_step1receivertitle, fl_dec15min2, fl_inc15min2, fl_dec2, fl_inc2, fl_step2descfooter, fl_noticesend;

	private View navigationbar, navigationbar2;
	private LinearLayout ll_purpose, ll_date, ll_bottom, ll_orderid, ll_changelog, ll_privateroom, ll_babyseat;
	private LinearLayout ll_timeslot, ll_step1receiverinfo, ll_step1receiver, ll_step2, ll_step3peoplecount;
	private EditText et_adult, et_child, et_babyseat, et_childtableware, et_purpose;
	private EditText et_remarks, et_storeremarks;
	private HorizontalScrollView hsv_hourarea;
	private ImageView iv_tocalendar, iv_showorderstatedialog;
	private FullHeightListView jlv_changelog;
	private RadioGridGroup rg_bookingtype, rg_buffertime;
	private RadioGroup rg_privateroom;
	private AppCompatRadioButton rb_net, rb_standby, rb_booking, rb_walkin, rb_rwg;
	private MotionLayout ml_next, ml_next2;
	private GridLayout gl_timeslot;
	private TextView ml_tv_next, ml_tv_next2;
	private TableLayout tl_hourlystatus;
	private PurposeOnclickListener purposeOnclickListener;
	private ViewPager vp_receiver;
    private RelativeLayout rl_btn3;
	private ReceiverInfoPagerAdapter receiverInfoPagerAdapter;
	private RefreshAssignTimeHandler refreshAssignTimeHandler;
	ResetSlideHandler resetSlideHandler;
	boolean bIsRunningNext;
	private ArrayList<TableRow> alTr;
	private ArrayList<TextView> alTv;
	int perhour;
	private static final String TAG  = StoreAppBookingInfoFragment.class.getSimpleName();

	/**
	 * Decides whether the people-count block is placed in the step 3 area or in the default area;
	 * it must hold its final value before initUI runs, because the block is attached only once.
	 */
	private boolean bStep3ShowPeopleCount = false;
	/**
	 * Binds every view, installs listeners and sets visibility for the current eOpMode.
	 * Preconditions: contentView is inflated, context is a StoreAppFragmentActivity, and sabm,
	 * dataEngine, myInfo, alTr, alTv, perhour, resetSlideHandler and refreshAssignTimeHandler are
	 * set before this runs.
	 */
	private void initUI(){
		nv_title = contentView.findViewById(R.id.nv_title);
		nv_title.setBackground(null);
		nv_title.setText(strTitle);
		nv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		nv_title.setTypeface(Typeface.DEFAULT_BOLD);
		nv_left_function = contentView.findViewById(R.id.nv_left_function);
    	TextView nv_right_function = contentView.findViewById(R.id.nv_right_function);
		nv_left_function.setVisibility(View.VISIBLE);
		nv_left_function.setOnClickListener(this);
		nv_right_function.setVisibility(View.INVISIBLE);
        // One builder is reused for every styled label below, so each label starts with
        // ssb.clear() and setText is called before the next clear.
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
		navigationbar = contentView.findViewById(R.id.navigationbar);
		navigationbar2 = contentView.findViewById(R.id.navigationbar2);
		nv_title2 = contentView.findViewById(R.id.nv_title2);
		nv_title2.setTypeface(Typeface.DEFAULT_BOLD);
		nv_title2.setOnClickListener(this);
		tv_left_function = contentView.findViewById(R.id.tv_left_function);
    	tv_right_function = contentView.findViewById(R.id.tv_right_function);
		tv_left_function.setOnClickListener(this);
		tv_right_function.setOnClickListener(this);
		rl_btn3 = contentView.findViewById(R.id.rl_btn3);
		ll_bottom = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
		tv_statusbar = (TextView) contentView.findViewById(R.id.tv_statusbar);
		fl_decoration = contentView.findViewById(R.id.fl_decoration);
		fl_bookingcellroot = (FrameLayout) contentView.findViewById(R.id.fl_bookingcellroot);
		fl_bookingcell = (FrameLayout) contentView.findViewById(R.id.fl_bookingcell);
		sv_bookinginfo = contentView.findViewById(R.id.sv_bookinginfo);
		ll_orderid = contentView.findViewById(R.id.ll_orderid);
		tv_orderid = contentView.findViewById(R.id.tv_orderid);
		iv_showorderstatedialog = contentView.findViewById(R.id.iv_showorderstatedialog);
		iv_showorderstatedialog.setOnClickListener(this);
		iv_tocalendar = contentView.findViewById(R.id.iv_tocalendar);
		tv_month = contentView.findViewById(R.id.tv_month);
		rb_net = contentView.findViewById(R.id.rb_net);
		rb_standby = contentView.findViewById(R.id.rb_standby);
		rb_booking = contentView.findViewById(R.id.rb_booking);
		rb_walkin = contentView.findViewById(R.id.rb_walkin);
		rb_rwg = contentView.findViewById(R.id.rb_rwg);
		hsv_hourarea = contentView.findViewById(R.id.hsv_hourarea);
		// The horizontal hour strip, the swipe controls and the receiver pager all use this
		// listener so a horizontal drag inside them is not taken over by an enclosing scroll
		// container. The cast fails if the host is any other activity.
		hsv_hourarea.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity) context)));
		rg_bookingtype = contentView.findViewById(R.id.rg_bookingtype);
		tv_totalpeople = contentView.findViewById(R.id.tv_totalpeople);
		fl_peopleinfo = (FrameLayout) contentView.findViewById(R.id.fl_peopleinfo);
		fl_peopleinfo2 = contentView.findViewById(R.id.fl_peopleinfo2);
		ml_next = contentView.findViewById(R.id.ml_next);
		ml_next2 = contentView.findViewById(R.id.ml_next2);
		ml_tv_next = contentView.findViewById(R.id.ml_tv_next);
		ml_tv_next2 = contentView.findViewById(R.id.ml_tv_next2);
		ml_next.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity)context)));
		ml_next2.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity)context)));
		// Swipe-to-continue control. next() may be reached from onTransitionChange or from
		// onTransitionCompleted; bIsRunningNext lets only the first of them call it during one
		// swipe.
		ml_next.setTransitionListener(new MotionLayout.TransitionListener() {
			@Override
			public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
				// A new swipe clears the guard and cancels pending resets, so a reset queued by
				// the previous swipe cannot fire in the middle of this one.
				bIsRunningNext = false;
				resetSlideHandler.removeCallbacksAndMessages(null);
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				// Message 0 carrying the MotionLayout asks resetSlideHandler to return the slider
				// 3 seconds later if the user stops partway.
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionChange. progress=" + progress);
				// Past 70% of the travel the swipe counts as confirmed; next() is not held back
				// until the animation finishes.
				if(progress>0.7&&!bIsRunningNext){
					// A disabled control still animates but does not advance, and still gets a
					// reset queued.
					if(ml_next.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
					Message message = Message.obtain();
					message.what = 0;
					message.obj = motionLayout;
					resetSlideHandler.sendMessageDelayed(message, 3000L);
				}
			}

			@Override
			public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionCompleted. currentId=" + currentId + ", R.id.next_swipe_transition_end=" + R.id.next_swipe_transition_end);
				// Reached when the slider lands on its end state without having passed the 0.7
				// check first; the guard prevents a second next() call.
				if(currentId == R.id.next_swipe_transition_end){
					if(!bIsRunningNext&&ml_next.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
                }
				// A reset is queued after every completed transition, whatever its end state.
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionTrigger. triggerId=" + triggerId);
			}
		});
		// Same logic as ml_next for the second swipe control. The two share bIsRunningNext and
		// resetSlideHandler, so starting either one cancels resets queued by the other.
		ml_next2.setTransitionListener(new MotionLayout.TransitionListener() {
			@Override
			public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
				bIsRunningNext = false;
				resetSlideHandler.removeCallbacksAndMessages(null);
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionChange. progress=" + progress);
				if(progress>0.7&&!bIsRunningNext){
					if(ml_next2.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
					Message message = Message.obtain();
					message.what = 0;
					message.obj = motionLayout;
					resetSlideHandler.sendMessageDelayed(message, 3000L);
				}
			}

			@Override
			public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionCompleted. currentId=" + currentId + ", R.id.next2_swipe_transition_end=" + R.id.next2_swipe_transition_end);
				if(currentId == R.id.next2_swipe_transition_end) {
					if(!bIsRunningNext&&ml_next2.isEnabled()) {
						bIsRunningNext = true;
						next();
					}
				}
				Message message = Message.obtain();
				message.what = 0;
				message.obj = motionLayout;
				resetSlideHandler.sendMessageDelayed(message, 3000L);
			}

			@Override
			public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
				if(BuildConfigWrapper.inDebug()) Log.d(TAG,"onTransitionTrigger. triggerId=" + triggerId);
			}
		});
		// The people-count header is inflated once here and later attached to exactly one parent,
		// chosen by bStep3ShowPeopleCount.
		View peopleinfoheader  = View.inflate(context, R.layout.sb_peopleinfo, null);
		et_adult = peopleinfoheader.findViewById(R.id.et_adult);
		tv_adultdec = peopleinfoheader.findViewById(R.id.tv_adultdec);
		tv_adultinc = peopleinfoheader.findViewById(R.id.tv_adultinc);
		et_child = peopleinfoheader.findViewById(R.id.et_child);
		tv_childdec = peopleinfoheader.findViewById(R.id.tv_childdec);
		tv_childinc = peopleinfoheader.findViewById(R.id.tv_childinc);
		fl_babyseat = peopleinfoheader.findViewById(R.id.fl_babyseat);
		tv_babyseatcollapse = peopleinfoheader.findViewById(R.id.tv_babyseatcollapse);
		ll_babyseat = peopleinfoheader.findViewById(R.id.ll_babyseat);
		et_babyseat = peopleinfoheader.findViewById(R.id.et_babyseat);
		tv_babyseatdec = peopleinfoheader.findViewById(R.id.tv_babyseatdec);
		tv_babyseatinc = peopleinfoheader.findViewById(R.id.tv_babyseatinc);
		et_childtableware = peopleinfoheader.findViewById(R.id.et_childtableware);
		tv_childtablewaredec = peopleinfoheader.findViewById(R.id.tv_childtablewaredec);
		tv_childtablewareinc = peopleinfoheader.findViewById(R.id.tv_childtablewareinc);
		tv_step1descheader = contentView.findViewById(R.id.tv_step1descheader);
		fl_step1descheader = contentView.findViewById(R.id.fl_step1descheader);
		fl_step1descheader.setVisibility(View.GONE);
		fl_step1receivertitle = contentView.findViewById(R.id.fl_step1receivertitle);
		ll_step1receiver = contentView.findViewById(R.id.ll_step1receiver);
		ll_step1receiver.setVisibility(View.GONE);
		ll_step1receiverinfo = contentView.findViewById(R.id.ll_step1receiverinfo);
		ll_step1receiverinfo.setVisibility(View.GONE);
		tv_step1receivercollapse = contentView.findViewById(R.id.tv_step1receivercollapse);
		tv_step1receivercollapse.setText(getString(R.string.sb_open));
		// Clicking the title toggles the receiver section; the label is chosen from the state
		// before the toggle, so a section that was visible becomes hidden and shows the open
		// label.
		fl_step1receivertitle.setOnClickListener( v -> {
			int ienshow = ll_step1receiverinfo.getVisibility();
			ll_step1receiverinfo.setVisibility(ienshow == View.VISIBLE?View.GONE:View.VISIBLE);
			tv_step1receivercollapse.setText(getString(ienshow==View.VISIBLE?R.string.sb_open:R.string.sb_collapse));
		});
		ll_step2 = contentView.findViewById(R.id.ll_step2);
		fl_step2descheader = contentView.findViewById(R.id.fl_step2descheader);
		tv_step2descheader = contentView.findViewById(R.id.tv_step2descheader);
		tl_hourlystatus = contentView.findViewById(R.id.tl_hourlystatus);
		fl_step2descfooter = contentView.findViewById(R.id.fl_step2descfooter);
		tv_step2descfooter = contentView.findViewById(R.id.tv_step2descfooter);
		fl_step2descheader.setVisibility(View.GONE);
		fl_step2descfooter.setVisibility(View.GONE);
		ll_step3peoplecount = contentView.findViewById(R.id.ll_step3peoplecount);
		fl_babyseat.setOnClickListener(v -> {
			if(ll_babyseat.getVisibility() == View.VISIBLE){
				ll_babyseat.setVisibility(View.GONE);
				tv_babyseatcollapse.setText(getString(R.string.sb_open));
			} else {
				ll_babyseat.setVisibility(View.VISIBLE);
				tv_babyseatcollapse.setText(getString(R.string.sb_collapse));
			}
		});
		if(bStep3ShowPeopleCount)
			fl_peopleinfo2.addView(peopleinfoheader);
		else
			fl_peopleinfo.addView(peopleinfoheader);
		// Commits the adult field when it loses focus. sabm.getPeople() is read by index: 0 is the
		// total, and 1 and 2 are the counts that this method and the ones below treat as child and
		// baby-seat counts.
		View.OnFocusChangeListener onAdultFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					ArrayList<Integer> alPeople = sabm.getPeople();
					// iadult starts at 1 so text that does not parse yields 1 adult, matching the
					// "1" written back into the field.
					int iadult = 1, ioldbaby = alPeople.get(1), iyoungbaby = alPeople.get(2);
					String strEtCount = et_adult.getText().toString();
					try {
						iadult = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_adult.setText("1");
					}
					// Negative input is clamped to 0; only parse failures are written back to the
					// field, so a clamped negative stays visible as typed.
					iadult = iadult<0?0:iadult;
					// The total is adults plus the larger of indexes 1 and 2, because a baby seat
					// is counted within the children. Example: 3 adults, 2 children, 1 baby seat
					// gives a total of 3 + max(2, 1) = 5.
					sabm.setPeople(iadult + Math.max(ioldbaby, iyoungbaby), -1, -1);
				}
			}
		};
		et_adult.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onAdultFocusChangeListener));
		// Commits the child field on focus loss. iold is the total minus index 1, which is the
		// non-child part of the total.
		View.OnFocusChangeListener onChildFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					ArrayList<Integer> alPeople = sabm.getPeople();
					int ichild = 0, itotal = alPeople.get(0), iadult = alPeople.get(1),
                        	iyoungbaby = alPeople.get(2), iold = itotal - iadult;
					String strEtCount = et_child.getText().toString();
					try {
						ichild = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_child.setText("0");
					}
					ichild = ichild<0?0:ichild;
					// The child count cannot fall below the baby-seat count. Example: total 5,
					// index 1 is 2, baby seats 3, child input 1: iold = 3, imax = max(1, 3) = 3,
					// so the total becomes 6 with 3 children.
					int imax = Math.max(ichild, iyoungbaby);
					sabm.setPeople(iold + imax, imax, -1);
				}
			}
		};
		et_child.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onChildFocusChangeListener));
		// Commits the baby-seat field on focus loss. Entering more baby seats than children raises
		// the child count to match and the total with it.
		View.OnFocusChangeListener onBabyFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					ArrayList<Integer> alPeople = sabm.getPeople();
					int iyoung = 0, itotal = alPeople.get(0), iold = alPeople.get(1),
							iadult = itotal - iold;
					alPeople.get(2);
					String strEtCount = et_babyseat.getText().toString();
					try {
						iyoung = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_babyseat.setText("0");
					}
					iyoung = iyoung<0?0:iyoung;
					// Example: total 5, index 1 is 2, baby-seat input 4: iadult = 3, imax = 4, so
					// people become 7 in total, 4 children, 4 baby seats.
					int imax = Math.max(iold, iyoung);
					sabm.setPeople(iadult + imax, imax, iyoung);
				}
			}
		};
		et_babyseat.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onBabyFocusChangeListener));
		// Child tableware count is stored on the order directly, not through setPeople, so it does
		// not affect the total. Unparsable text becomes 0 and negatives are clamped to 0.
		View.OnFocusChangeListener onChildTablewareFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					String strEtCount = et_childtableware.getText().toString();
					int iCount = 0;
					try {
						iCount = Integer.parseInt(strEtCount);
					}catch (Exception e){
						et_childtableware.setText("0");
					}
					iCount = iCount<0?0:iCount;
					sabm.getOrder().iChildTableware = iCount;
				}
			}
		};
		et_childtableware.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,onChildTablewareFocusChangeListener));

		gl_timeslot = contentView.findViewById(R.id.gl_timeslot);
		ll_timeslot = (LinearLayout) contentView.findViewById(R.id.ll_timeslot);
		fl_dec15min2 = contentView.findViewById(R.id.fl_dec15min2);
		fl_inc15min2 = contentView.findViewById(R.id.fl_inc15min2);
		fl_dec2 = contentView.findViewById(R.id.fl_dec2);
		fl_inc2 = contentView.findViewById(R.id.fl_inc2);
		tv_bookinglottime2 = (TextView) contentView.findViewById(R.id.tv_bookinglottime2);
		ll_purpose = (LinearLayout) contentView.findViewById(R.id.ll_purpose);
		et_purpose = (EditText) contentView.findViewById(R.id.et_purpose);
		rg_buffertime = contentView.findViewById(R.id.rg_buffertime);
		tv_remarkstitle = contentView.findViewById(R.id.tv_remarkstitle);
		tv_storeremarkstitle = contentView.findViewById(R.id.tv_storeremarkstitle);
        // Each span end is iStart plus the character length of the appended text, here 2. If a
        // label's wording changes, its span length must change with it or the colour covers the
        // wrong characters.
        ssb.clear();
        int iStart = ssb.length();
        ssb.append("附註").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)),iStart,iStart+2,0);
        ssb.append("：店客雙方皆可編輯");
        tv_remarkstitle.setText(ssb);
	    ssb.clear();
	    int iStart2 = ssb.length();
	    ssb.append("內註").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)),iStart2,iStart2+2,0);
        ssb.append("：僅供店端同仁共同編輯");
        tv_storeremarkstitle.setText(ssb);
		et_remarks = (EditText) contentView.findViewById(R.id.et_remarks);
		// Shared by the remarks field only: on focus loss the remarks are saved, the order cell's
		// time and people text is redrawn and the notice description is refreshed.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean bHasFocus) {
				if(!bHasFocus){
					sabm.setOrderRemarks(et_remarks.getEditableText().toString());
					cellHolder.RefreshTimeStringAndPeople(context, dataEngine.mStoreAppCustomInfo);
					refreshNotiDesc();
				}
			}
		};
		et_storeremarks = (EditText) contentView.findViewById(R.id.et_storeremarks);
		// Builds 24 hidden rows, one per hour, each with perhour equally weighted cells. alTr
		// holds the rows in hour order and alTv holds all cells flat, so cell (hour, division) is
		// at hour * perhour + division; with perhour = 4, hour 10 division 2 is index 42.
		for(int iHour = 0 ; iHour < 24 ; iHour++){
			TableRow tableRow = new TableRow(context);
			ViewGroup.LayoutParams tr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tableRow.setLayoutParams(tr);
			tableRow.setVisibility(View.GONE);
			tl_hourlystatus.addView(tableRow);
			alTr.add(tableRow);
			// With perhour of 0 or less, the rows are added with no cells and alTv stays empty.
			for(int iDivision = 0 ; iDivision < perhour ; iDivision++){
				TextView tv = new TextView(context);
				TableRow.LayoutParams tvlp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tvlp.weight = 1.0f;
				tv.setLayoutParams(tvlp);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tableRow.addView(tv);
				alTv.add(tv);
			}
		}
		tv_remarkfooter = contentView.findViewById(R.id.tv_remarkfooter);
		tv_storeremarkfooter = contentView.findViewById(R.id.tv_storeremarkfooter);
		String strRemarkfooter = "１．附註會即時更新在客端的訂單頁。\n２．客端若是能以 電郵 收到通知,每次\n更新附註後,會立即發送改單通知。";
		tv_remarkfooter.setText(strRemarkfooter);
		ssb.clear();
		ssb.append("１．裝置之間，會");
		int iStorefooterStart = ssb.length();
		// The span length 4 matches the four characters appended on this line.
		ssb.append("同步更新").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)),iStorefooterStart,iStorefooterStart+4,0);
		ssb.append("訂單資訊。\n２．不會發送通知，更不會呈現給客端。");
		tv_storeremarkfooter.setText(ssb);
		jlv_changelog = contentView.findViewById(R.id.jlv_changelog);
		ll_changelog = (LinearLayout) contentView.findViewById(R.id.ll_changelog);
		ll_privateroom = (LinearLayout) contentView.findViewById(R.id.ll_privateroom);
		tv_privateroomtitle = (TextView) contentView.findViewById(R.id.tv_privateroomtitle);
		rg_privateroom = (RadioGroup) contentView.findViewById(R.id.rg_privateroom);
		// Switching private room changes sabm only when the stored value actually flips, so
		// re-selecting the same button does nothing. Only new orders get a new booking lot time:
		// the store default for the due date when private room is off, the box lot time when it is
		// on.
		rg_privateroom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radiogroup, int id) {
				switch (id){
					case R.id.rb_privateroom_no:
						if(sabm.isBox() == EnumYesNo.YES) {
							sabm.setBox(EnumYesNo.NO);
							if(sabm.isNewOrder())
								sabm.setBookingLotTime(dataEngine.mStoreAppCustomInfo.getStoreDefaultBookingLotTime(sabm.getDueDate()));
						}
						break;

					case R.id.rb_privateroom_yes:
						if(sabm.isBox() == EnumYesNo.NO) {
							sabm.setBox(EnumYesNo.YES);
							if (sabm.isNewOrder())
								sabm.setBookingLotTime(storeAppSeatManagement.getBoxLotTime());
						}
						break;

					default:
						break;
				}
			}
		});
		ll_date = contentView.findViewById(R.id.ll_date);
        // An existing child of fl_bookingcell is handed to the generator for reuse. Its result is
        // added alongside that child, not in place of it.
        View cell = BookingListCellGenerator.GenerateListCell(context,sabm.getOrder(),(fl_bookingcell.getChildCount() > 0 ? fl_bookingcell.getChildAt(0) : null), false, dataEngine.mStoreAppCustomInfo);
		fl_bookingcell.addView(cell);
		// cellHolder is assigned only when the generated cell's tag is a
		// BookingListHeaderCellHolder; the buffer-time and remarks listeners call it.
		if(cell.getTag() instanceof BookingListHeaderCellHolder)
			cellHolder = (BookingListHeaderCellHolder) cell.getTag();
        // The default branch comes first, so any id other than the five listed buttons sets a
        // buffer time of 0 minutes.
        rg_buffertime.setOnCheckedChangeListener(new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGridGroup group, int checkedId) {
                switch (checkedId){
                    default:
                        sabm.setBufferTime(0);break;
                    case R.id.rb_buffertime_5m:
                        sabm.setBufferTime(5);break;
                    case R.id.rb_buffertime_10m:
                        sabm.setBufferTime(10);break;
                    case R.id.rb_buffertime_15m:
                        sabm.setBufferTime(15);break;
                    case R.id.rb_buffertime_20m:
                        sabm.setBufferTime(20);break;
                    case R.id.rb_buffertime_25m:
                        sabm.setBufferTime(25);break;
                }
                // The order cell shows the buffer time, so it is redrawn on every change.
                cellHolder.RefreshBufferTimeIndicator(context);
            }
        });
		// Fields are filled from sabm before the focus listeners are attached.
		et_purpose.setText(sabm.getStrPorpose());
		et_remarks.setText(sabm.getOrderRemarks());
		et_storeremarks.setText(sabm.getStoreRemarks());
		et_purpose.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,true));
		et_remarks.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,true,onFocusChangeListener));
		et_storeremarks.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context,true));

		// Builds one cell per purpose, starting at DATE's ordinal, so constants declared before
		// DATE get no cell. Each cell carries its enum as the tag for purposeOnclickListener.
		for(int iPurpose = EnumBookingPurpose.DATE.ordinal() ; iPurpose < EnumBookingPurpose.values().length ; iPurpose++){
			EnumBookingPurpose ebp = EnumBookingPurpose.values()[iPurpose];
			View purposecell = LayoutInflater.from(context).inflate(R.layout.sm_cell_purpose,ll_purpose,false);
			purposecell.setTag(ebp);
			purposecell.setOnClickListener(purposeOnclickListener);
			TextView tv_image = (TextView) purposecell.findViewById(R.id.tv_purpose);
			TextView tv_desc = (TextView) purposecell.findViewById(R.id.tv_purposedesc);
			if(ebp == EnumBookingPurpose.DATE)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_1_def);
			if(ebp == EnumBookingPurpose.BUSINESS)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_2_def);
			if(ebp == EnumBookingPurpose.FRIENDS)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_3_def);
			if(ebp == EnumBookingPurpose.FAMILY)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_4_def);
			if(ebp == EnumBookingPurpose.OTHER)
				tv_image.setBackgroundResource(R.drawable.icon_purpose_5_def);
			tv_desc.setText(ebp.getLocalizedString(context));
			ll_purpose.addView(purposecell);
		}
		et_purpose.setVisibility(View.GONE);
		tv_adultdec.setOnClickListener(this);
		tv_adultinc.setOnClickListener(this);
		tv_childdec.setOnClickListener(this);
		tv_childinc.setOnClickListener(this);
		tv_babyseatdec.setOnClickListener(this);
		tv_babyseatinc.setOnClickListener(this);
		tv_childtablewaredec.setOnClickListener(this);
		tv_childtablewareinc.setOnClickListener(this);
		fl_dec15min2.setOnClickListener(this);
		fl_inc15min2.setOnClickListener(this);
		fl_dec2.setOnClickListener(this);
		fl_inc2.setOnClickListener(this);
        // The order cell is shown outside steps 1 and 2, where the status bar takes its place.
        if(eOpMode != EOpMode.NEWBOOKINGSTEP1&&eOpMode != EOpMode.NEWBOOKINGSTEP2){
        	fl_bookingcellroot.setVisibility(View.VISIBLE);
        	tv_statusbar.setVisibility(View.GONE);
		} else {
			fl_bookingcellroot.setVisibility(View.GONE);
			tv_statusbar.setVisibility(View.VISIBLE);
		}
		// Step 1 and every other mode use different receiver pagers and notice views. The fields
		// vp_receiver, fl_noticesend, tv_noticesenddesc and tv_changenoticesendvia point at
		// whichever set matches this mode.
		if(eOpMode == EOpMode.NEWBOOKINGSTEP1) {
			ll_step1receiver.setVisibility(View.VISIBLE);
			vp_receiver = contentView.findViewById(R.id.vp_step1receiver);
			fl_noticesend = contentView.findViewById(R.id.fl_step1noticesend);
			tv_noticesenddesc = contentView.findViewById(R.id.tv_step1noticesenddesc);
			tv_noticesenddesc.setText("");
			tv_changenoticesendvia = contentView.findViewById(R.id.tv_step1changenoticesendvia);
			tv_changenoticesendvia.setVisibility(View.GONE);
		} else {
			vp_receiver = contentView.findViewById(R.id.vp_step3receiver);
			fl_noticesend = contentView.findViewById(R.id.fl_step3noticesend);
			// In step 3, the notice section stays visible only for orders whose source is
			// StoreSelf.
			if(eOpMode == EOpMode.NEWBOOKINGSTEP3 && sabm.getOrderFrom()!=EnumOrderFrom.StoreSelf)
				fl_noticesend.setVisibility(View.GONE);
			tv_noticesenddesc = contentView.findViewById(R.id.tv_step3noticesenddesc);
			tv_noticesenddesc.setText("");
			tv_changenoticesendvia = contentView.findViewById(R.id.tv_step3changenoticesendvia);
			tv_changenoticesendvia.setVisibility(View.GONE);
		}
		vp_receiver.setOnTouchListener(new RequestDisallowInterceptOnTouchListener(((StoreAppFragmentActivity)context)));
		// The adapter is created only when the pager has none, so an adapter already attached to
		// the pager is kept.
		if(vp_receiver.getAdapter() == null) {
			receiverInfoPagerAdapter = new ReceiverInfoPagerAdapter(context, sabm.getOrder(), new EtPhoneTextWatcher());
			vp_receiver.setAdapter(receiverInfoPagerAdapter);
		}
		// The hour slot grid exists only in step 1 and is built once; hourSlotModel stays null in
		// other modes.
		if(eOpMode == EOpMode.NEWBOOKINGSTEP1 && gl_timeslot !=null && hourSlotModel == null) {
			hourSlotModel = new HourSlotModel(context, gl_timeslot, refreshAssignTimeHandler);
			hourSlotModel.setBookingModel(sabm);
		}
		// Buttons in the time slot model are enabled only for new orders with
		// iConfigShowBookingTutorial equal to 2.
		boolean btn_timeslot = sabm.isNewOrder()
				&& myInfo.iConfigShowBookingTutorial == 2;
		timeSlotModel = new TimeSlotModel(context,ll_timeslot, btn_timeslot,refreshAssignTimeHandler);
		timeSlotModel.setBookingModel(sabm);
		// Per-mode layout. Steps 1 to 3 show navigationbar and hide the order id and change log;
		// EDITING shows navigationbar2, the order id and the step 1, step 3 and other sections
		// together.
		switch(eOpMode){
			case NEWBOOKINGSTEP1:
				rl_btn3.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step1).setVisibility(View.VISIBLE);
				ll_step2.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.GONE);
				navigationbar.setVisibility(View.VISIBLE);
				navigationbar2.setVisibility(View.GONE);
				ll_orderid.setVisibility(View.GONE);
				ll_changelog.setVisibility(View.GONE);
				timeSlotModel.setVisibility(View.VISIBLE);
				fl_step1descheader.setVisibility(View.VISIBLE);
				break;
			case NEWBOOKINGSTEP2:
				contentView.findViewById(R.id.ll_step1).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.GONE);
				navigationbar.setVisibility(View.VISIBLE);
				navigationbar2.setVisibility(View.GONE);
				ll_orderid.setVisibility(View.GONE);
				ll_changelog.setVisibility(View.GONE);
				timeSlotModel.setVisibility(1);
				fl_step2descheader.setVisibility(View.VISIBLE);
				fl_step2descfooter.setVisibility(View.VISIBLE);
				break;
			case NEWBOOKINGSTEP3:
				rl_btn3.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step1).setVisibility(View.GONE);
				ll_step2.setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.GONE);
				navigationbar.setVisibility(View.VISIBLE);
				navigationbar2.setVisibility(View.GONE);
				ll_orderid.setVisibility(View.GONE);
				ll_changelog.setVisibility(View.GONE);
				timeSlotModel.setVisibility(View.VISIBLE);
				if(bStep3ShowPeopleCount)
					contentView.findViewById(R.id.ll_bookinglottime2).setVisibility(View.VISIBLE);
				else
					contentView.findViewById(R.id.ll_bookinglottime2).setVisibility(View.GONE);
				// In step 3 the footer space is set to 250 dp so the last fields can scroll above
				// the bottom bar; if the space has no layout params, new ones are created.
				Space sp_footer = contentView.findViewById(R.id.sp_contentfooter);
				if(sp_footer!=null){
					int heightPadding = AmstUtils.dipToPixels(context,250.f);
					ViewGroup.LayoutParams layoutParams = sp_footer.getLayoutParams();
					if(layoutParams == null)
						layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPadding);
					else layoutParams.height = heightPadding;
					sp_footer.setLayoutParams(layoutParams);
				}
				break;
			case EDITING:
			default:
				contentView.findViewById(R.id.ll_step1).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.ll_step1hourslot).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_bookinglottime2).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_step3).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
				navigationbar.setVisibility(View.GONE);
				navigationbar2.setVisibility(View.VISIBLE);
				ll_orderid.setVisibility(View.VISIBLE);
				timeSlotModel.setVisibility(1);
				break;
		}
		// Runs after the per-mode switch, so this setting wins over anything the switch did to the
		// step 3 people-count block.
		if(bStep3ShowPeopleCount)
			ll_step3peoplecount.setVisibility(View.VISIBLE);
		else
			ll_step3peoplecount.setVisibility(View.GONE);
		ll_bottom.setVisibility(View.VISIBLE);
		tv_btn1 = (TextView) contentView.findViewById(R.id.tv_btn1);
		tv_btn3 = (TextView) contentView.findViewById(R.id.tv_btn3);
		tv_btn2 = (TextView) contentView.findViewById(R.id.tv_btn2);
		// Bottom buttons are white when enabled and half-transparent white otherwise.
		tv_btn1.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context,R.color.white), ContextCompat.getColor(context,R.color.a50white)));
		tv_btn3.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context,R.color.white), ContextCompat.getColor(context,R.color.a50white)));
		tv_btn2.setTextColor(AmstUtils.generateColorStateList(ContextCompat.getColor(context,R.color.white), ContextCompat.getColor(context,R.color.a50white)));
		tv_btn1.setOnClickListener(this);
		tv_btn3.setOnClickListener(this);
		tv_btn2.setOnClickListener(this);
		tv_step1hourslottitle = (TextView) contentView.findViewById(R.id.tv_step1hourslottitle);
		tv_step2title = (TextView) contentView.findViewById(R.id.tv_step2title);
		tv_blttitle = (TextView) contentView.findViewById(R.id.tv_blttitle);
		tv_blttitle2 = (TextView) contentView.findViewById(R.id.tv_blttitle2);
		ssb.clear();
		ssb.append("預定開桌時點：");
		iStart = ssb.length();
		ssb.append("PST").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+3,0);
		tv_step2title.setText(ssb);
		ssb.clear();
		ssb.append("預定佔席時長：");
		iStart = ssb.length();
		ssb.append("EOP").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+3,0);
		tv_blttitle.setText(ssb);
		tv_blttitle2.setText(ssb);
		// The hourly status table appears only when iConfigShowBookingTutorial is 2; the step
		// descriptions below are filled only when it is 1, and otherwise keep their layout text.
		tl_hourlystatus.setVisibility((myInfo.iConfigShowBookingTutorial == 2)?View.VISIBLE:View.GONE);
		if(myInfo.iConfigShowBookingTutorial == 1){
			ssb.clear();
			ssb.append("１．");
			iStart = ssb.length();
			ssb.append("白色").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+2,0);
			ssb.append("時點：已設定為");
			iStart = ssb.length();
			ssb.append("可供訂位").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+4,0);
			ssb.append("。\n２．");
			iStart = ssb.length();
			ssb.append("灰色").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+2,0);
			ssb.append("時點：已設定為");
			iStart = ssb.length();
			ssb.append("不該訂位").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+4,0);
			ssb.append("。\n＊");
			iStart = ssb.length();
			ssb.append("長壓").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+2,0);
			ssb.append("後，");
			iStart = ssb.length();
			ssb.append("仍可用").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+3,0);
			ssb.append("該時點啟動訂位。");
			ssb.append("\n選定HH後（黃色）將立即換頁。");
            ssb.append("\n３．訂位時間的設定方式：詳 \uD83D\uDCD2 7.1。\n４．");
			iStart = ssb.length();
			ssb.append("目標日期").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+4,0);
			ssb.append("若超過七日，請用日曆\u2B07\uFE0E");
			tv_step1descheader.setText(ssb);
			ssb.clear();
			ssb.append("１．必要參數齊全才能繼續執行操作：")
					.append("\n　①人數：預定佔席人數（H值）")
					.append("\n　②PST：預定開桌時點（Time）")
					.append("\n　③EOP：預定佔席時長（Period）");
			ssb.append("\n２．以");
			iStart = ssb.length();
			ssb.append("藍色方塊")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iStart, iStart+4,0);
			// The foreground and background spans cover the same 4 characters, so both must be
			// updated together.
			ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor3)), iStart, iStart+4,0);
			ssb.append("為PST時，作業需以\n　");
			iStart = ssb.length();
			ssb.append("預先配座")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_main_brown)), iStart, iStart+4,0);
			ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), iStart, iStart+4,0);
			ssb.append("繼續。\n　該");
			iStart = ssb.length();
			ssb.append("目標時段")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart, iStart+4,0);
			ssb.append("將會動用【保留席】。");
			ssb.append("\n３．");
			iStart = ssb.length();
			ssb.append("方塊")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+2,0);
			ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor3)), iStart, iStart+2,0);
			ssb.append("右上角為");
			iStart = ssb.length();
			ssb.append("作業後")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+3,0);
			// iStart is taken again so the next colour starts right after the previous span with
			// no gap.
			iStart = ssb.length();
			ssb.append("保留席餘額")
					.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)),iStart,iStart+5,0);
			ssb.append("。");
			tv_step2descheader.setText(ssb);
		}
		// This text goes to the step 2 footer in every mode, although that footer is visible only
		// in step 2.
		ssb.clear();
		iStart = ssb.length();
		ssb.append("關於EOP").setSpan(new UnderlineSpan(),iStart,iStart+5,0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+5,0);
		iStart = ssb.length();
		// A single newline at 0.3 size gives a small gap between sections; the span covers exactly
		// that one character.
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		ssb.append("\nEOP 為");
		iStart = ssb.length();
		ssb.append("內部營運")
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+4,0);
		ssb.append("之必要參數，系統並");
		ssb.append("\n");
		iStart = ssb.length();
		ssb.append("不會")
				.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+2,0);
		ssb.append("對客端揭露此一參數。");
		ssb.append("\n每組訂單的 EOP 都可以個別調整。");
		ssb.append("\n＊即使【佔桌單】也可以機動調整。");
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		iStart = ssb.length();
		// The span length 8 includes the leading newline plus the seven characters of the heading.
		ssb.append("\n運算的時間單位").setSpan(new UnderlineSpan(),iStart,iStart+8,0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+8,0);
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		ssb.append("\nPST 與 EOP 兩個參數，是以");
		iStart = ssb.length();
		// The span length 5 covers the four visible characters plus the trailing space; the
		// leading space is not styled.
		ssb.append(" 五分鐘 ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+5,0);
		ssb.append("為\n標準運算單位（及調整尺度）。");
		ssb.append("\n。當情境需要時（例如應對");
		iStart = ssb.length();
		// The span length 18 covers both lines including the embedded newline.
		ssb.append("現場的訂單\n參數與負載狀況的即時變動")
				.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+18,0);
		ssb.append("），系統將");
		ssb.append("\n自動改以");
		iStart = ssb.length();
		ssb.append(" 一分鐘 ").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),iStart,iStart+5,0);
		ssb.append("為運算單位。");
		ssb.append("\n現場運作的變數包括：現場開桌、遲");
		ssb.append("\n到開桌、早到開桌、NoShow、候位....");
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		iStart = ssb.length();
		// The span length 5 includes the leading newline.
		ssb.append("\n目標時段").setSpan(new UnderlineSpan(),iStart,iStart+5,0);
		ssb.setSpan(new StyleSpan(Typeface.BOLD),iStart,iStart+5,0);
		iStart = ssb.length();
		ssb.append("\n").setSpan(new RelativeSizeSpan(0.3f),iStart,iStart+1,0);
		ssb.append("\n本頁得要確定");
		iStart = ssb.length();
		ssb.append("【目標時段】").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+6,0);
		ssb.append("。");
		ssb.append("\n此時段是指該訂單的");
		iStart = ssb.length();
		ssb.append("PST ± EOP").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)),iStart,iStart+9,0);
		ssb.append("\n在進行【訂單的座位管理】時，需考慮");
		ssb.append("\n特定桌號是否已被前單佔用。");
		tv_step2descfooter.setText(ssb);
		// Runs last so the baby-seat section can use views and values bound above.
		refreshBabyseatSection();
	}
}
