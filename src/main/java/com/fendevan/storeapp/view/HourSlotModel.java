/*
 * Builds a grid of hour buttons from a list of booking time slots, one button for each block of
 * iMinuteSlots consecutive slots. refreshUI posts the list to a main-looper handler. The handler
 * rebuilds the buttons, re-checks the hour that was checked before by matching due time, and
 * stores the list. It then calls refreshSlot, which marks past and overbooked slots and colors
 * each hour button from its block. Checking a button, by click or by a horizontal swipe on the
 * grid, keeps one button checked and copies its slot time into dueDate. setBookingModel must be
 * called first, because refreshSlot and selection read sabm and dueDate.
 */
package com.fendevan.storeapp.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HourSlotModel {
	private static final int STROKESIZE = 4;
	private static final String TAG = HourSlotModel.class.getSimpleName();
	private StoreAppBookingModel sabm = null;
	private HourRbOnClickListener hourRbOnClickListener;
	private TimeSlotOnTouchListener timeSlotOnTouchListener;
	public Calendar dueDate;
	public ArrayList<BkTimeVsPreservedSeats> alBkTimeVsPreservedSeats;
	private GridLayout gl_root;
	public ArrayList<RadioButton> alRbHour;
	private SimpleDateFormat sdfHourMin;
	private BookingHourSlotHandler bookingHourSlotHandler;
	private Context context;
	private RadioButton rbLastCheckedHour;
	/**
	 * Each slot is 5 minutes, so an hour holds 60 / 5 = 12 slots.
	 */
	private int iTimeUnit = 5 ;
	private int iMinuteSlots = 60 / iTimeUnit;
	private StoreAppBookingInfoFragment.RefreshAssignTimeHandler outerHandler;

	public HourSlotModel(final Context context, GridLayout gl_root, StoreAppBookingInfoFragment.RefreshAssignTimeHandler outerHandler) {
		alRbHour = new ArrayList<>();
		alBkTimeVsPreservedSeats = new ArrayList<>();
		hourRbOnClickListener = new HourRbOnClickListener();
		timeSlotOnTouchListener = new TimeSlotOnTouchListener();
		this.context = context;
		this.gl_root = gl_root;
		// Letters H and m are pattern fields; "--" is printed literally, so 9 o'clock shows as
		// "09:--".
		sdfHourMin = new SimpleDateFormat("HH:--");
		this.outerHandler = outerHandler;
		bookingHourSlotHandler = new BookingHourSlotHandler();

	}

	public void refreshSlot() {
		/**
		 * refresh 各時間 slot　顏色與enable 與否
		 */
		Calendar sipServerNow = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
		int lotDuration = sabm.getBookingLotTime();
		int seatsTotal = sabm.getStoreAppSeatManagement().getSeatsTotal();
		int seatsNeeded = sabm.getTotalPeople();
		// Lot duration falls back in order: the booking model, then the workday filter for the due
		// date (box or standard), then the store's seat-management defaults.
		if (lotDuration == 0) {
			WorkdayFilter wf = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
			if (wf != null) {
				if (sabm.isBox() == EnumYesNo.YES) {
					lotDuration = wf.getBoxDurationMinutes();
				} else {
					lotDuration = wf.getStandardDurationMinutes();
				}
			}
			if (lotDuration == 0) {
				if (sabm.isBox() == EnumYesNo.YES) {
					lotDuration = sabm.dataEngine.mStoreAppCustomInfo.mSeatManagement.getBoxLotTime();
				} else {
					lotDuration = sabm.dataEngine.mStoreAppCustomInfo.mSeatManagement.getStoreDefaultBookingLotTime();
				}
			}
		}
		//--draw
		for (int iBtn = 0; iBtn < alBkTimeVsPreservedSeats.size(); iBtn += iMinuteSlots) {
			BkTimeVsPreservedSeats btvps = alBkTimeVsPreservedSeats.get(iBtn);
			if ((iBtn % iMinuteSlots) == 0) {
				// Button index for a block; slot 24 belongs to button 2.
				int iIdx = iBtn / iMinuteSlots;
				if (iIdx < alRbHour.size()) {
					RadioButton hourBtn = alRbHour.get(iIdx);
					hourBtn.setText(sdfHourMin.format(btvps.dueTime.getTime()));
					ArrayList<BkTimeVsPreservedSeats> alGroupBySetting = new ArrayList<>();
					// Caps the last block at the list end. With 30 slots and iBtn 24, only slots
					// 24..29 are grouped.
					int iMax = iBtn + iMinuteSlots > alBkTimeVsPreservedSeats.size() ? alBkTimeVsPreservedSeats.size() : iBtn + iMinuteSlots;
					for (int i = iBtn; i < iMax; i++) {
						BkTimeVsPreservedSeats btvpsDown = alBkTimeVsPreservedSeats.get(i);
						// A positive value means the reserved seats plus this party exceed
						// capacity. For example, 15 reserved + 6 needed - 20 total = 1, which is
						// overbooking.
						int iMainCount = btvpsDown.iPreservedSeats - seatsTotal + seatsNeeded;
						// Past slots become DISABLED whatever their count. Slots already DISABLED
						// keep that status, and nothing here sets a slot back to NORMAL.
						if (btvpsDown.dueTime.before(sipServerNow)) {
							btvpsDown.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED;
						} else if (btvpsDown.eStatus != BkTimeVsPreservedSeats.EnumSlotStatus.DISABLED) {
							if (iMainCount > 0) {
								btvpsDown.eStatus = BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING;
							}
						}
						alGroupBySetting.add(btvpsDown);
					}
					setHourRadioBtnColor(btvps, alGroupBySetting, hourBtn);
				}
			}
		}
	}

	/**
	 * Picks one status for the hour: any NORMAL slot wins, otherwise any OVERBOOKING slot,
	 * otherwise the first slot's own status. The first slot is cloned so its stored status is left
	 * unchanged.
	 */
	private void setHourRadioBtnColor(final BkTimeVsPreservedSeats btvps, final ArrayList<BkTimeVsPreservedSeats> alSlots, RadioButton hourBtn) {
			/*分析一小時60分鐘，是否要標灰底
			 */
		BkTimeVsPreservedSeats colorSlot = btvps.clone();
		for (BkTimeVsPreservedSeats slot : alSlots) {
			if (slot.eStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING) {
				colorSlot.eStatus = slot.eStatus;
				break;
			}
		}
		for (BkTimeVsPreservedSeats slot : alSlots) {
			if (slot.eStatus == BkTimeVsPreservedSeats.EnumSlotStatus.NORMAL) {
				colorSlot.eStatus = slot.eStatus;
				break;
			}
		}

		setRadioBtnColor(colorSlot, hourBtn);

	}

	/**
	 * The stroke color comes from eWeightedStatus 1 or 2. Any other value leaves it 0, which is
	 * fully transparent in ARGB. The fill is white for NORMAL and CLOSETIME, maincolor3 for
	 * OVERBOOKING, and the disabled background otherwise.
	 */
	private void setRadioBtnColor(final BkTimeVsPreservedSeats btvps, RadioButton rb) {
		int strokecolor = 0;
		if (btvps.eWeightedStatus == 1) {
			strokecolor = ContextCompat.getColor(context, R.color.sm_maincolor2);
		} else if (btvps.eWeightedStatus == 2) {
			strokecolor = ContextCompat.getColor(context, R.color.sm_warning);
		}
		switch (btvps.eStatus) {
			case NORMAL:
				rb.setTextColor(Color.BLACK);
				rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE,
						Color.WHITE, strokecolor, ContextCompat.getColor(context, R.color.sm_main_brown), strokecolor));
				break;
			case OVERBOOKING:
				rb.setTextColor(Color.BLACK);
				rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE,
						ContextCompat.getColor(context, R.color.sm_maincolor3), strokecolor, ContextCompat.getColor(context, R.color.sm_main_brown), strokecolor));
				break;
			case CLOSETIME:
				rb.setTextColor(AmstUtils.generateColorStateList(
						ContextCompat.getColor(context, R.color.sm_date_dis_txt),
						Color.BLACK));
				rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE,
						Color.WHITE, strokecolor, ContextCompat.getColor(context, R.color.sm_main_brown), strokecolor));
				break;
			default:
				rb.setTextColor(AmstUtils.generateColorStateList(
						ContextCompat.getColor(context, R.color.sm_date_dis_txt),
						Color.BLACK));
				rb.setBackground(AmstUtils.getRoundRectDrawable(context, STROKESIZE,
						ContextCompat.getColor(context, R.color.sm_date_dis_bg), strokecolor, ContextCompat.getColor(context, R.color.sm_main_brown), strokecolor));
				break;
		}

	}

	public void setBookingModel(StoreAppBookingModel sabm) {
		this.sabm = sabm;
		// Button labels use the store's time zone, not the device's.
		sdfHourMin.setTimeZone(sabm.dataEngine.mStoreAppCustomInfo.timeZone);
		// setRbChecked later updates this Calendar in place with the checked slot's time.
		this.dueDate = sabm.getDueDate();
	}

	/**
	 * Can be called from any thread; the rebuild runs on the main looper. The list is sent by
	 * reference and later copied into alBkTimeVsPreservedSeats.
	 */
	public void refreshUI(ArrayList<BkTimeVsPreservedSeats> alBkTimeSlots) {
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = alBkTimeSlots;
		bookingHourSlotHandler.sendMessage(msg);

	}

	public boolean isSelected() {
		return this.rbLastCheckedHour != null;
	}

	private class BookingHourSlotHandler extends Handler {
		public BookingHourSlotHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ArrayList<BkTimeVsPreservedSeats> alBkVsSeats = (ArrayList<BkTimeVsPreservedSeats>) msg.obj;

				Calendar rightNow = StoreAppUtils.getSIPServerCorrectedNow();
				rightNow.set(Calendar.SECOND, rightNow.getActualMinimum(Calendar.SECOND));
				rightNow.set(Calendar.MILLISECOND, rightNow.getActualMinimum(Calendar.MILLISECOND));
				long minNowTimeInMillis = rightNow.getTimeInMillis();
				gl_root.removeAllViews();
				alRbHour.clear();
				// The old checked button is kept aside before the reset, so its slot's due time
				// can be matched against the new buttons.
				RadioButton rbPrevChecked = rbLastCheckedHour;
				rbLastCheckedHour = null;

				int iMaginHor = AmstUtils.dipToPixels(context, 5);
				int iSpace = AmstUtils.dipToPixels(context, 16);
				int iCardElevation = AmstUtils.dipToPixels(context, 2);

				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				// button width: row width minus the margins, split over the columns
				int iOneBtnWidth = Double.valueOf((float) (gl_root.getMeasuredWidth() - (gl_root.getColumnCount() + 1) * iMaginHor) / (float) gl_root.getColumnCount()).intValue();
				// 每個點設定View
				for (int i = 0; i < alBkVsSeats.size(); i++) {
					// Only the first slot of each hour gets a button, and that slot is its tag,
					// which refreshSlot and setRbChecked read.
					if ((i % iMinuteSlots == 0)) {
						RadioButton hourRB = new RadioButton(context);
						GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
						glp.width = iOneBtnWidth;
						glp.height = GridLayout.LayoutParams.WRAP_CONTENT;
						glp.setMargins(iMaginHor, 0, 0, iMaginHor);

						hourRB.setLayoutParams(glp);
						hourRB.setPadding(0, iSpace, 0, iSpace);
						hourRB.setGravity(Gravity.CENTER);
						hourRB.setBackgroundResource(R.drawable.sm_im_btn_def);
						hourRB.setButtonDrawable(null);
						ViewCompat.setElevation(hourRB, iCardElevation);
						hourRB.setOnClickListener(hourRbOnClickListener);
						hourRB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						hourRB.setTag(alBkVsSeats.get(i));
						alRbHour.add(hourRB);
						if (rbPrevChecked != null && rbPrevChecked.getTag() instanceof BkTimeVsPreservedSeats) {
							BkTimeVsPreservedSeats cachedSeatsInfo = (BkTimeVsPreservedSeats) rbPrevChecked.getTag();
							if (cachedSeatsInfo.dueTime.getTimeInMillis() == alBkVsSeats.get(i).dueTime.getTimeInMillis()) {
								// The button is checked before setRbChecked, because that method
								// only acts on checked buttons.
								hourRB.setChecked(true);
								setRbChecked(hourRB);
							}
						}
						gl_root.addView(hourRB);
					}
				}
				gl_root.setOnTouchListener(timeSlotOnTouchListener);
				// The stored slots are replaced before refreshSlot, because refreshSlot groups
				// exactly this list.
				alBkTimeVsPreservedSeats.clear();
				alBkTimeVsPreservedSeats.addAll(alBkVsSeats);
				refreshSlot();
			}
		}
	}

	private class HourRbOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v instanceof RadioButton) {
				RadioButton rb = (RadioButton) v;
				rb.setChecked(true);
				setRbChecked(rb);
				// Only a click notifies the outer handler; a swipe changes the hour without
				// sending message 3.
				if (outerHandler != null) {
					outerHandler.sendEmptyMessage(3);
				}

			}
		}

	}

	/**
	 * Checks the button after the current one. It does nothing when nothing is checked or the last
	 * hour is already checked.
	 */
	private void GotoNextHour() {
		if (rbLastCheckedHour != null) {
			int iIdx = alRbHour.indexOf(rbLastCheckedHour);
			RadioButton nextRb = null;
			if (iIdx < alRbHour.size() - 1) {
				nextRb = alRbHour.get(iIdx + 1);
			}
			if (nextRb != null && nextRb != rbLastCheckedHour) {
				nextRb.setChecked(true);
				setRbChecked(nextRb);
			}
		}
	}

	/**
	 * Checks the button before the current one. It does nothing at the first hour or when nothing
	 * is checked.
	 */
	private void GotoPrevHour() {
		if (rbLastCheckedHour != null) {
			int iIdx = alRbHour.indexOf(rbLastCheckedHour);
			RadioButton prevRb = null;
			if (iIdx > 0) {
				prevRb = alRbHour.get(iIdx - 1);
			}
			if (prevRb != null && prevRb != rbLastCheckedHour) {
				prevRb.setChecked(true);
				setRbChecked(prevRb);
			}

		}
	}

	/**
	 * Keeps at most one hour checked by unchecking the previous one by hand. An unchecked button
	 * passed in changes nothing.
	 */
	private void setRbChecked(RadioButton rb) {
		if (rb.isChecked()) {
			if (rbLastCheckedHour != null && rb != rbLastCheckedHour) {
				rbLastCheckedHour.setChecked(false);
			}
			rbLastCheckedHour = rb;
			BkTimeVsPreservedSeats btvps = (BkTimeVsPreservedSeats) rb.getTag();
			dueDate.setTimeInMillis(btvps.dueTime.getTimeInMillis());
		}
	}

	private class TimeSlotOnTouchListener implements View.OnTouchListener {
		/**
		 * -1 means no swipe is in progress. It is reset after each move that is acted on, so one
		 * press moves at most one hour.
		 */
		float originx = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					originx = event.getX();
					return true;
				case MotionEvent.ACTION_MOVE:
					if (originx >= 0) {
						// A finger moving more than 50 px to the right goes to the previous hour;
						// more than 50 px to the left goes to the next.
						if ((originx - event.getX()) < -50) {
							GotoPrevHour();
							originx = -1;
						} else if ((originx - event.getX()) > 50) {
							GotoNextHour();
							originx = -1;
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					// Every handled action returns true, so the grid consumes the gesture; on
					// release it fires its own click.
					v.performClick();
					return true;
				default:
					return false;
			}
		}
	}
}
