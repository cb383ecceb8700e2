package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.fendevan.storeapp.general.datastructure.BkTimeVsPreservedSeats;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.view.TimeSlotModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class StoreAppBookingInfoFragment extends Fragment implements
        FragmentOnBackPressedListener, View.OnClickListener
{
    /**
     * Which screen of the booking flow is shown. Button rules differ for step 2 and step 3 of a
     * new booking.
     */
    public enum EOpMode
    {
        EDITING,
        NEWBOOKINGSTEP1,
        NEWBOOKINGSTEP2,
        NEWBOOKINGSTEP3
    }

    /**
     * Starts in editing mode; the new-booking steps are set when a new booking is made.
     */
    private EOpMode eOpMode = EOpMode.EDITING;
    /**
     * When true on step 3, a walk-in order may continue without a valid phone number.
     */
    private boolean bStep3ShowPeopleCount = false;

    private Activity context;
    private TextView tv_statusbar;
    private TextView tv_babyseatcollapse;
    private LinearLayout ll_babyseat;
    private TimeSlotModel timeSlotModel;
    private ViewPager vp_receiver;
    private StoreAppBookingModel sabm;
    private TextView tv_right_function;
    private MotionLayout ml_next, ml_next2;
    private RelativeLayout rl_btn3;
    private TextView tv_btn2, tv_btn3;
    private TextView ml_tv_next, ml_tv_next2;

    private StoreAppSeatManagement storeAppSeatManagement;
    ArrayList<BkTimeVsPreservedSeats> alBkTimeVsPreservedSeats;

    StoreAppGeneralUserInfo myInfo;

    private void refreshTimeSlot() {
        // The slot list is only redrawn while the slot view is not visible, and only after a slot
        // list has been loaded.
        if (timeSlotModel.getVisibility() != View.VISIBLE) {
            if (alBkTimeVsPreservedSeats != null) {
                timeSlotModel.refreshUI(alBkTimeVsPreservedSeats);
            }
        }
    }

    /**
     * Rebuilds the people summary, then refreshes the title and button states, so any count change
     * also re-evaluates which buttons are enabled.
     */
    private void refreshStatusBar() {
        // Skipped when the fragment is detached, since getString needs an attached context.
        if (isAdded() == false) return;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(getString(R.string.adult_and_child_unit_f),
                sabm.getAdult(), sabm.getChild()));

        // seat information is shown in the status bar too
        if (sabm.getBabySeat() > 0 || sabm.getOrder().iChildTableware > 0) {
            sb.append(" （ ");
            if (sabm.getBabySeat() > 0)
                sb.append(getString(R.string.babyseat_prefix_unit)).append(" ").append(sabm.getBabySeat());

            if (sabm.getOrder().iChildTableware > 0) {
                if (sabm.getBabySeat() > 0) {
                    sb.append(" / ");
                }
                sb.append("具 ").append(sabm.getOrder().iChildTableware);
            }
            sb.append(" ）");
        }

        if (sabm.isBox() == EnumYesNo.YES)
            sb.append(getString(R.string.sb_title_need_box));
        tv_statusbar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_statusbar.setText(sb.toString());

        refreshTitle();
        refreshBtn2And3Function();
    }

    /**
     * The baby seat section is shown only when at least one child is counted. The toggle text
     * follows the same condition.
     */
    private void refreshBabyseatSection() {
        int iChildCount = sabm.getChild();
        ll_babyseat.setVisibility((iChildCount > 0 ? View.VISIBLE : View.GONE));
        tv_babyseatcollapse.setText(getString((iChildCount > 0 ? R.string.sb_collapse : R.string.sb_open)));
    }

    // enables or disables the bottom buttons depending on the booking step,
    // the selected time slot, overlapping orders and the must-seat rules
    private void refreshBtn2And3Function() {

        // All time checks here use the server-corrected clock, not the device clock.
        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
        // Minutes from the server-corrected now to the due date, truncated toward zero, for
        // example a due time of 18:30 with now at 18:05:40 gives 24. The value is negative once
        // the due time has passed.
        int iMinutesRemainToDueDate =
                (int) TimeUnit.MILLISECONDS.toMinutes(sabm.getDueDate().getTimeInMillis() -
                        now.getTimeInMillis());

        // Both change flags are false for a new order, since there is no old order to compare
        // against.
        boolean bPeopleCountChanged =
                (sabm.getOldOrder() != null && sabm.getTotalPeople() != sabm.getOldOrder().getTotalPeople());

        // compareTo compares the exact instant, so a due date differing only in seconds still
        // counts as changed.
        boolean bDueDateChanged =
                (sabm.getOldOrder() != null && sabm.getDueDate().compareTo(sabm.getOldOrder().cDueDate) != 0);

        // Resets the center button background and label before the branches below decide its
        // colour and enabled state.
        tv_btn3.setBackgroundColor(Color.TRANSPARENT);
        tv_btn3.setText(getText(R.string.smbwif_btn_center_title));

        // The label switches to the seat-change text when the order is accepted or tables were
        // already chosen. The label is reset just above on every call, so it never sticks from an
        // earlier state.
        if (sabm.getOrderState() == OrderState.Accepted || sabm.getStoreAppSeatManagement().hsPrevChoosedTables.size() > 0){
            // tables already assigned: offer a seat change instead
            tv_btn3.setText(getText(R.string.smssf_changeseat_s));
        }

        // A total of zero people disables every button, whatever the mode or order state, until
        // the closed-order block at the end re-enables them.
        if (sabm.getTotalPeople() == 0) {

            tv_btn3.setEnabled(false);
            tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.a50white));

            tv_btn2.setEnabled(false);
            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

            tv_right_function.setEnabled(false);
            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

            ml_next.setEnabled(false);
            ml_tv_next.setEnabled(false);
            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

            ml_next2.setEnabled(false);
            ml_tv_next2.setEnabled(false);
            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

        } else if (sabm.isNewOrder()) {
            // NewOrder
            if (eOpMode == EOpMode.NEWBOOKINGSTEP2 && timeSlotModel.getLastSelectedBkTimeVsPreservedSeats() == null) {
                // step two will be disabled

                tv_btn3.setEnabled(false);
                tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                tv_btn2.setEnabled(false);
                tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                tv_right_function.setEnabled(false);
                tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                ml_next.setEnabled(false);
                ml_tv_next.setEnabled(false);
                ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                ml_next2.setEnabled(false);
                ml_tv_next2.setEnabled(false);
                ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

            }
            else if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {

                // With no receiver page created yet, step 3 enables all buttons; the phone check
                // only applies once a page exists.
                if (vp_receiver.getChildCount() > 0) {
                    // The receiver page is read from the first ViewPager child's tag, which must
                    // be a ReceiverInfoHolder. The phone number is trimmed before it is validated.
                    String sPhone = StoreAppUtils.TrimPhoneNumber( ((ReceiverInfoHolder)vp_receiver.getChildAt(0).getTag()).et_phone.getText().toString() );
                    // A walk-in on step 3 with the people count shown skips the phone check
                    // entirely.
                    if (bStep3ShowPeopleCount && sabm.getOrderFrom() == EnumOrderFrom.Walkin) {

                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_btn2.setEnabled(true);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_right_function.setEnabled(true);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                        ml_next.setEnabled(true);
                        ml_tv_next.setEnabled(true);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                        ml_next2.setEnabled(true);
                        ml_tv_next2.setEnabled(true);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    }
                    else if (StoreAppUtils.isValidPhone(sPhone) == false) {
                        // not valid, then user have to pick a receiver or input phone number

                        tv_btn3.setEnabled(false);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        tv_btn2.setEnabled(false);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        tv_right_function.setEnabled(false);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        ml_next.setEnabled(false);
                        ml_tv_next.setEnabled(false);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next2.setEnabled(false);
                        ml_tv_next2.setEnabled(false);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                    }
                    else {
                        // valid phone number entered

                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_btn2.setEnabled(true);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_right_function.setEnabled(true);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                        ml_next.setEnabled(true);
                        ml_tv_next.setEnabled(true);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                        ml_next2.setEnabled(true);
                        ml_tv_next2.setEnabled(true);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    }
                }
                else {
                    // no receiver page yet

                    tv_btn3.setEnabled(true);
                    tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                    tv_btn2.setEnabled(true);
                    tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                    tv_right_function.setEnabled(true);
                    tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                    ml_next.setEnabled(true);
                    ml_tv_next.setEnabled(true);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                    ml_next2.setEnabled(true);
                    ml_tv_next2.setEnabled(true);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                }
            }
            else if (eOpMode == EOpMode.NEWBOOKINGSTEP2) {

                // Step 2 needs a selected time slot. The null case is also caught by the first
                // new-order branch, so the final else here only repeats that outcome.
                BkTimeVsPreservedSeats currentSlot = timeSlotModel.getLastSelectedBkTimeVsPreservedSeats();

                if (currentSlot != null) {
                    // a booking time slot has been selected
                    tv_btn3.setEnabled(true);
                    // An over-booked or over-capacity slot, or any overlapping order, leaves only
                    // the center button usable, coloured brown.
                    if (currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING ||
                            currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY ||
                            storeAppSeatManagement.queryOverlapOrder().size()>0 ){

                        tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.sm_main_brown));
                        tv_btn3.setEnabled(true);
                        tv_btn2.setEnabled(false);
                        tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        tv_right_function.setEnabled(false);
                        tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next.setEnabled(false);
                        ml_tv_next.setEnabled(false);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next2.setEnabled(false);
                        ml_tv_next2.setEnabled(false);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                    }
                    else {

                        // large parties or bookings close to the due time must be seated first
                        if (    (
                                    myInfo.iOverPartyMustSeat > 0 &&
                                            sabm.getTotalPeople() >
                                                    myInfo.iOverPartyMustSeat

                                )
                                ||
                                (
                                    myInfo.iBlockMinutesMustSeat > 0 &&
                                    (
                                            iMinutesRemainToDueDate >= 0 &&
                                            iMinutesRemainToDueDate <
                                                    myInfo.iBlockMinutesMustSeat
                                    )
                                )

                                ){
                            tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));
                            tv_btn3.setEnabled(true);

                            tv_btn2.setEnabled(false);
                            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                            tv_right_function.setEnabled(false);
                            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                            ml_next.setEnabled(false);
                            ml_tv_next.setEnabled(false);
                            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                            ml_next2.setEnabled(false);
                            ml_tv_next2.setEnabled(false);
                            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                        }
                        else {
                            tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                            tv_btn2.setEnabled(true);
                            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                            tv_right_function.setEnabled(true);
                            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                            ml_next.setEnabled(true);
                            ml_tv_next.setEnabled(true);
                            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                            ml_next2.setEnabled(true);
                            ml_tv_next2.setEnabled(true);
                            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));
                        }

                    }
                } else {
                    //we have to select one slot
                    tv_btn3.setEnabled(false);
                    tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    tv_btn2.setEnabled(false);
                    tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    tv_right_function.setEnabled(false);
                    tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next.setEnabled(false);
                    ml_tv_next.setEnabled(false);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next2.setEnabled(false);
                    ml_tv_next2.setEnabled(false);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                }
            }
            else {
                // other steps only need a non-zero total people count
                tv_btn3.setEnabled(true);
                tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                tv_btn2.setEnabled(true);
                tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                tv_right_function.setEnabled(true);
                tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                ml_next.setEnabled(true);
                ml_tv_next.setEnabled(true);
                ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                ml_next2.setEnabled(true);
                ml_tv_next2.setEnabled(true);
                ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

            }
        }
        else {
            // Edit Order
                ArrayList<StoreAppOrder> alOverlapOrders = storeAppSeatManagement.queryOverlapOrder();
                BkTimeVsPreservedSeats currentSlot = timeSlotModel.getLastSelectedBkTimeVsPreservedSeats();
                Calendar now_choosed_date_time = sabm.getNowChoosedDateTime();

                // When editing is set to block the save, an over-booked or over-capacity slot
                // disables everything except the center button, which turns brown. This check
                // comes before the overlap check, so it wins when both apply.
                if (sabm.isNeedBlockingEditSave() &&
                        currentSlot != null &&
                        ( currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERBOOKING ||
                        currentSlot.ePreserveStatus == BkTimeVsPreservedSeats.EnumSlotStatus.OVERCAPACITY ) ) {

                    tv_btn3.setEnabled(true);
                    tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.sm_main_brown));

                    tv_btn2.setEnabled(false);
                    tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    tv_right_function.setEnabled(false);
                    tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next.setEnabled(false);
                    ml_tv_next.setEnabled(false);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next2.setEnabled(false);
                    ml_tv_next2.setEnabled(false);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                }
                else if (alOverlapOrders.size() > 0) {
                    // an overlapping order whose time range differs from this one blocks saving
                    int iDupOverlap = 0;
                    for (StoreAppOrder oStoreAppOrder: alOverlapOrders) {

                            // Each range is [due date, due date + lot minutes - 1 second]. For
                            // example, 19:00 with a 90-minute lot gives 19:00:00 to 20:29:59.
                            // Clones keep the order's own Calendars unchanged.
                            Calendar c1_round_start = (Calendar) sabm.getDueDate().clone();
                            Calendar c1_round_end = (Calendar) c1_round_start.clone();
                            c1_round_end.add(Calendar.MINUTE, sabm.getBookingLotTime());
                            c1_round_end.add(Calendar.SECOND, -1);

                            Calendar c2_round_start = (Calendar) oStoreAppOrder.cDueDate.clone();
                            Calendar c2_round_end = (Calendar) c2_round_start.clone();
                            c2_round_end.add(Calendar.MINUTE, oStoreAppOrder.iBookingLotTime);
                            c2_round_end.add(Calendar.SECOND, -1);

                            long iDiff =  TimeUnit.MILLISECONDS.toMinutes
                                           (c1_round_start.getTimeInMillis() - c2_round_start.getTimeInMillis());

                            long iDiff2 = TimeUnit.MILLISECONDS.toMinutes
                                           (c1_round_end.getTimeInMillis() - c2_round_end.getTimeInMillis());

                            // Only a differing start or end counts. An overlap with exactly the
                            // same start and lot length leaves both differences at 0 and does not
                            // block. Because toMinutes truncates, gaps under one minute also count
                            // as equal.
                            if (iDiff != 0 || iDiff2 != 0) {
                                iDupOverlap++;
                                // One differing overlap is enough to block saving, so the scan
                                // stops at the first one.
                                break;
                            }
                    }
                    // Any differing overlap leaves only the center button usable, coloured brown.
                    // Otherwise all buttons are enabled.
                    if (iDupOverlap > 0) {
                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.sm_main_brown));

                        tv_btn2.setEnabled(false);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        tv_right_function.setEnabled(false);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                        ml_next.setEnabled(false);
                        ml_tv_next.setEnabled(false);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                        ml_next2.setEnabled(false);
                        ml_tv_next2.setEnabled(false);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));


                    }
                    else {

                        tv_btn3.setEnabled(true);
                        tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_btn2.setEnabled(true);
                        tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

                        tv_right_function.setEnabled(true);
                        tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

                        ml_next.setEnabled(true);
                        ml_tv_next.setEnabled(true);
                        ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                        ml_next2.setEnabled(true);
                        ml_tv_next2.setEnabled(true);
                        ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    }
                }

                else if (  //overpartymode
                        ((bPeopleCountChanged || bDueDateChanged) && myInfo.iOverPartyMustSeat > 0 &&
                                sabm.getTotalPeople() > myInfo.iOverPartyMustSeat) ||
                                (
                                        myInfo.iBlockMinutesMustSeat > 0 && now_choosed_date_time != null &&
                                        now_choosed_date_time.compareTo(sabm.getOldOrder().cDueDate) != 0 &&
                                        (
                                                iMinutesRemainToDueDate >= 0 &&
                                                iMinutesRemainToDueDate < myInfo.iBlockMinutesMustSeat
                                        )
                                )


                        ) {
                    // In edit mode the party-size rule only applies when the people count or due
                    // date changed from the old order. The time-block rule only applies when a
                    // newly chosen date time differs from the old due date. This branch reads
                    // sabm.getOldOrder() without a null check.
                    tv_btn3.setTextColor(ContextCompat.getColor(context,R.color.white));
                    tv_btn3.setEnabled(true);

                    tv_btn2.setEnabled(false);
                    tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                    tv_right_function.setEnabled(false);
                    tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.a50white));

                    ml_next.setEnabled(false);
                    ml_tv_next.setEnabled(false);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.a50white));

                    ml_next2.setEnabled(false);
                    ml_tv_next2.setEnabled(false);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.a50white));
                }
                else {
                    tv_btn3.setEnabled(true);
                    tv_btn3.setTextColor(ContextCompat.getColor(context, R.color.white));

                    tv_btn2.setEnabled(true);
                    tv_btn2.setTextColor(ContextCompat.getColor(context, R.color.white));

                    tv_right_function.setEnabled(true);
                    tv_right_function.setTextColor(ContextCompat.getColor(context, R.color.white));

                    ml_next.setEnabled(true);
                    ml_tv_next.setEnabled(true);
                    ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

                    ml_next2.setEnabled(true);
                    ml_tv_next2.setEnabled(true);
                    ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));

                }
        }

        // This runs after every branch above and overrides them. Closed orders (Canceled, Done,
        // NoShow) hide the center button and always leave every other button enabled, whatever the
        // total people count or overlap checks decided.
        if (sabm.getOrderState() == OrderState.Canceled || sabm.getOrderState() == OrderState.Done || sabm.getOrderState() == OrderState.NoShow) {
            // The center button is hidden here, so its enabled state from the branches above has
            // no visible effect for closed orders.
            rl_btn3.setVisibility(View.GONE);
            tv_btn2.setEnabled(true);
            tv_btn2.setTextColor(ContextCompat.getColor(context,R.color.white));

            tv_right_function.setEnabled(true);
            tv_right_function.setTextColor(ContextCompat.getColor(context,R.color.white));

            ml_next.setEnabled(true);
            ml_tv_next.setEnabled(true);
            ml_tv_next.setTextColor(ContextCompat.getColor(context, R.color.white));

            ml_next2.setEnabled(true);
            ml_tv_next2.setEnabled(true);
            ml_tv_next2.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

}
