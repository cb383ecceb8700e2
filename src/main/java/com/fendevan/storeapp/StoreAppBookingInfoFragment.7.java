package com.fendevan.storeapp;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendevan.storeapp.adapters.ChangeLogAdapter;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.FullHeightListView;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;
import com.fendevan.storeapp.view.RadioGridGroup;
import com.fendevan.storeapp.view.TimeSlotModel;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class StoreAppBookingInfoFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener {
    public enum EOpMode {
        EDITING,
        NEWBOOKINGSTEP1,
        NEWBOOKINGSTEP2,
        NEWBOOKINGSTEP3
    }

    private Activity context;
    private ViewPager vp_receiver;
    private RadioGroup rg_privateroom;
    private TextView ml_tv_next, nv_title, ml_tv_next2, nv_title2, tv_noticesenddesc, tv_btn2;
    private StoreAppCustomInfoProcessEngine dataEngine;
    private EOpMode eOpMode = EOpMode.EDITING;
    private String strTitle = "";
    private StoreAppBookingModel sabm;
    private Calendar cDueDate = null;
    private boolean bEditable = false;
    private boolean bStep3ShowPeopleCount = false;
    private FullHeightListView jlv_changelog;
    private EditText et_remarks, et_storeremarks, et_purpose;
    private RadioGridGroup rg_bookingtype;
    private StoreAppSeatManagement storeAppSeatManagement;
    private TimeSlotModel timeSlotModel;
    private ArrayList<TableRow> alTr;
    private ArrayList<TextView> alTv;
    int perhour;
    IntHolder iHWeightedOrder;
    StoreAppGeneralUserInfo myInfo;
    PhoneNumberUtil phoneNumberUtil;

    private void refreshOrderChangeLog() {
        Cursor c = StoreAppDBUtils.queryOrderChangeLog(sabm.getOrderId());
        ChangeLogAdapter a = null;
        // The existing adapter is reused and given the new cursor, so the list keeps its adapter
        // while the change log is refreshed.
        if (jlv_changelog.getAdapter() instanceof ChangeLogAdapter) {
            a = (ChangeLogAdapter) jlv_changelog.getAdapter();
        }
        if (a == null) {
            a = new ChangeLogAdapter(context, c, sabm.getOrder(), sabm.getTimeZone());
            jlv_changelog.setAdapter(a);
        } else {
            a.changeCursor(c);
        }
    }

    private void refreshTitle() {
        // The hour appears in the title only when the time slot view has visibility 1 and a
        // booking time slot has been chosen; the spacing before the seat unit also depends on
        // this.
        boolean bShowHour = timeSlotModel.getVisibility() == 1 && timeSlotModel.getLastSelectedBkTimeVsPreservedSeats() != null;
        String strTime = bShowHour ? StoreAppUtils.formattedEricStyleDate(cDueDate, true, true)
                : StoreAppUtils.formattedEricStyleDate(cDueDate, true, false);
        strTime += " " + getString(R.string.total_header) + " " + sabm.getTotalPeople() + (bShowHour ? "" : " ") + getString(R.string.seat_unit);
        if (sabm.getOrderState() == OrderState.Requested) {
            strTitle = String.format(getString(R.string.sb_requestordertitle_f), strTime);
        } else if (sabm.isNewOrder()) {
            if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {
                strTitle = String.format(getString(R.string.sb_newstandbyrtitle_f), String.format(getString(R.string.people_unit_f), sabm.getTotalPeople()));
            } else if (sabm.getOrderFrom() == EnumOrderFrom.Walkin) {
                // A new walk-in title shows the number of chosen seats and the guest count instead
                // of a date.
                SpannableStringBuilder strTitleSB = new SpannableStringBuilder();
                strTitleSB.append("已選 ".concat(String.valueOf(storeAppSeatManagement.calcChoosedSeats()))).append(getString(R.string.seat_unit));
                strTitleSB.append(", 來客數 ".concat(String.valueOf(sabm.getTotalPeople()))).append(getString(R.string.people_unit));
                strTitle = strTitleSB.toString();
            } else
                strTitle = String.format(getString(R.string.sb_newordertitle_f), strTime);
        } else {
            // An existing order in a new-booking step always gets the read-only title, whatever
            // bEditable is.
            if (eOpMode == EOpMode.EDITING) {
                if (!bEditable)
                    strTitle = String.format(getString(R.string.sb_readonlytitle_f), strTime);
                else
                    strTitle = String.format(getString(R.string.sbif_title_f), strTime);
            } else {
                strTitle = String.format(getString(R.string.sb_readonlytitle_f), strTime);
            }
        }

        nv_title.setText(strTitle);
        nv_title2.setText(strTitle);
    }

    private void refreshNotiDesc() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        StoreAppOrder stdN = sabm.getOrder();
        StoreAppOrder stdO = sabm.getOldOrder();
        String strN_ReceiverEmail = stdN.mReceiver.getContactMethod(EnumContactMethod.EMAIL);
        String strHyphenPhone = stdN.mReceiver.getContactMethod(EnumContactMethod.ORDER_PHONE);
        String strPhoneFormatted;

        // Parsing uses Taiwan as the default region, so a number without a country prefix is read
        // as a Taiwan number. Any parse failure or invalid number keeps the raw input for display.
        try {
            Phonenumber.PhoneNumber twNumberProto = phoneNumberUtil.parseAndKeepRawInput(strHyphenPhone, Locale.TAIWAN.getCountry());
            if (phoneNumberUtil.isValidNumber(twNumberProto)) {
                strPhoneFormatted = phoneNumberUtil.format(twNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } else {
                strPhoneFormatted = strHyphenPhone;
            }
        } catch (Exception e) {
            strPhoneFormatted = strHyphenPhone;
        }

        // Any state other than Requested or Reserved, and every walk-in, takes this branch, so the
        // email and phone checks below only run for those two states on non-walk-in orders.
        if (stdN.orderState != OrderState.Requested && stdN.orderState != OrderState.Reserved || stdN.eOrderFrom == EnumOrderFrom.Walkin) {
            sb.append("針對本次操作\n系統");
            int iLeftEnd = sb.length();
            sb.append("並不會發送").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), iLeftEnd, sb.length(), 0);
            sb.append("改單通知");
        } else if (stdN.eEmailNoti == EnumYesNo.YES && Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", strN_ReceiverEmail)) {
            if (sabm.isNewOrder()) {
                sb.append("【完成】後，將立即發送");
                int iLeftEnd = sb.length();
                sb.append(" 開單電郵").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), iLeftEnd, sb.length(), 0);
                sb.append("\n到 ").append(strN_ReceiverEmail);
                sb.append("\n請建議訂位人");
                int i = sb.length();
                sb.append(" 完成確認").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), i, sb.length(), 0);
            } else {
                // Without an old order to compare against, nothing is appended and the description
                // text is left as it was.
                if (stdO != null) {
                    ArrayList<StoreAppLog> als1 = AmstUtils.OrderNormalLog(context, stdN, stdO, true);
                    ArrayList<StoreAppLog> alsAso = AmstUtils.OrderNeedAsoLoginLog(context, stdN, stdO, true);
                    ArrayList<StoreAppLog> alsPayment = AmstUtils.GenPaymentDiffLog(context, stdN, stdO, true);
                    ArrayList<StoreAppLog> alsTemp;
                    alsTemp = new ArrayList<StoreAppLog>();
                    alsTemp.addAll(als1);
                    alsTemp.addAll(alsPayment);
                    alsTemp.addAll(alsAso);
                    boolean got = false;

                    // The switch has no default, so log entries with any other action id leave got
                    // unchanged. One matching entry from the normal, payment or login lists is
                    // enough.
                    for (StoreAppLog saltmp : alsTemp) {
                        switch (saltmp.eActionId) {
                            case CHANGE_RECEIVERPHONE:
                            case CHANGE_PEOPLECOUNT:
                            case CHANGE_DUETIME:
                            case CHANGE_REMARKS:
                            case INITIAL_DEPOSITREQUEST:
                                got = true;
                        }
                    }
                    if (got) {
                        sb.append("系統將發送");
                        int i = sb.length();
                        sb.append(" 電郵").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), i, sb.length(), 0);
                        sb.append("，紀錄本次改單\n").append(strN_ReceiverEmail);
                        sb.append("\n*店端專用欄位，並不會揭露");
                    } else {
                        sb.append("針對本次改單操作\n系統");
                        int i = sb.length();
                        sb.append("並不會發送").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), i, sb.length(), 0);
                        sb.append("改單通知");
                    }
                }
            }
        } else if (sabm.isNewOrder()) {
            // Only a ten-digit number starting with 09 and with no separators or extension counts
            // as a mobile number for the text-message route; strPhoneFormatted is used only for
            // display.
            if (Pattern.matches("^09\\d{8}$", strHyphenPhone)) {
                if (StoreAppUtils.NetWorkStatus(context)) {
                    sb.append("【完成】後，將立即發送");
                    int i = sb.length();
                    sb.append(" 開單簡訊").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), i, sb.length(), 0);
                    sb.append("\n到 ").append(strPhoneFormatted);
                    sb.append("\n請建議訂位人");
                    i = sb.length();
                    sb.append(" 完成確認").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), i, sb.length(), 0);
                } else {
                    sb.append("重新連線後,系統將對");
                    sb.append("\n").append(strPhoneFormatted);
                    sb.append("以簡訊發送開單通知");
                }
            } else if (Pattern.matches("^[0]{1}[3,5,6,7,8]{1}[0-9]{7}([#,]\\d{1,5}){0,1}$", strHyphenPhone) //市內電話:區碼03,05~08，共9碼，可加1~5碼分機
                    || Pattern.matches("^[0]{1}[2,4]{1}[0-9]{8}([#,]\\d{1,5}){0,1}$", strHyphenPhone)) {   //市內電話:區碼02,04，共10碼，可加1~5碼分機
                if (StoreAppUtils.NetWorkStatus(context)) {
                    sb.append("此聯絡電話，無法\u2f64以發送簡訊。\n系統無法發送通知給訂位\u2f08。");
                } else {
                    sb.append("您輸入的並不是 ");
                    sb.append("行動電話號碼");
                    sb.append("\n重新連線後,系統將自動發送通知");
                }
            } else {
                if (StoreAppUtils.NetWorkStatus(context)) {
                    sb.append("請輸入聯絡電話(如:行動電話)\n系統將快速查詢並提供判斷\n(輸入行動電話,才能以簡訊通知)");
                } else {
                    sb.append("請輸入聯絡電話(如:行動電話)\n重新連線後,系統將自動發送通知\n(輸入行動電話,才能以簡訊通知)");
                }
            }
        } else {
            int i = sb.length();
            sb.append(StoreAppUtils.formattedEricStyleDate(stdN.cOrderCreateDateTime, true));
            sb.setSpan(new StyleSpan(Typeface.BOLD), i, sb.length(), 0);
            sb.append(" 已發送 開單通知 到\n");
            i = sb.length();
            sb.append(strPhoneFormatted).append("(");
            int l = sb.length();
            // A receiver with a positive server id is shown as confirmed; zero or a negative id is
            // shown as unconfirmed.
            sb.append((stdN.mReceiver.iServerDbId > 0) ? "已完成確認" : "未完成確認");
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), l, sb.length(), 0);
            sb.append(")\n本次修改項目將更新在訂單頁上");
        }

        // The whole text is made bold after the coloured spans are added. The length check means
        // an empty result never replaces the current description.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 0);
        if (sb.length() > 0) {
            tv_noticesenddesc.setText(sb);
        }
    }

    private void refreshHourlyStatus() {
        int iHour = timeSlotModel.getLastCheckedHourIndex();
        int iMinSlot = timeSlotModel.getLastCheckedMinSlotIndex();
        int color = ContextCompat.getColor(context, R.color.sm_warning);
        int selectedColor = ContextCompat.getColor(context, R.color.sm_aso_edit_col1);
        iHWeightedOrder = sabm.getWeightedOrderVsHour();
        // The weighted order counts are stored flat: hour i, slot j is at index i * perhour + j.
        // For example, with perhour 4, hour 10 slot 2 is at 42. alTr needs 24 rows and alTv and
        // arInteger need at least 24 * perhour entries.
        for (int i = 0; i < 24; i++) {
            TableRow tr = alTr.get(i);
            for (int j = 0; j < perhour; j++) {
                TextView tv = alTv.get(i * perhour + j);
                int wo = iHWeightedOrder.arInteger[i * perhour + j];
                tv.setText(String.valueOf(wo));
                tv.setTextColor(Color.GRAY);
                // Highlighting, and hiding rows, only happen when the tutorial setting is 2;
                // otherwise every cell just shows its count in gray.
                if (myInfo.iConfigShowBookingTutorial == 2) {
                    if (wo > myInfo.iConfigNewBookingShowLimitOrderDialog) {
                        tv.setTextColor(color);
                    }
                    // set selected minute slot's color to highlight 
                    if (i == iHour && j == iMinSlot) {
                        tv.setBackgroundColor(selectedColor);
                    } else {
                        tv.setBackgroundColor(0);
                    }
                }
            }
            if (myInfo.iConfigShowBookingTutorial == 2) {
                boolean vis;
                if (iHour >= 0) {
                    // Only the checked hour and two hours on each side stay visible, e.g. hour 12
                    // shows rows 10 to 14. With no checked hour (a negative index), every row is
                    // hidden.
                    vis = (i >= iHour - 2 && i <= iHour + 2);
                    if (i == iHour) {
                        tr.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray2));
                    } else {
                        tr.setBackgroundColor(0);
                    }
                } else {
                    vis = false;
                    tr.setBackgroundColor(0);
                }
                tr.setVisibility(vis ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setOrderUserInfo() {
        // Page 0 of the pager holds the receiver and page 1 holds the issuer, each reached through
        // the view tag. With no issuer page, the input data of a new order's issuer is cleared.
        if (vp_receiver.getChildCount() > 0) {
            ((ReceiverInfoHolder) vp_receiver.getChildAt(0).getTag()).setData(sabm.getReceiver());
        }
        if (vp_receiver.getChildCount() > 1) {
            ((ReceiverInfoHolder) vp_receiver.getChildAt(1).getTag()).setData(sabm.getIssuer());
        } else {
            if (sabm.isNewOrder()) {
                StoreAppGeneralUserInfo si = sabm.getIssuer();
                if (si != null)
                    si.clearInputData();
            }
        }
        refreshNotiDesc();
    }

    private void setOrderdata(boolean bUpdateDueDate) {
        Calendar gcNow = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);

        switch (rg_bookingtype.getCheckedCheckableImageButtonId()) {
            case R.id.rb_standby:
                Calendar gc = (Calendar) sabm.getDueDate().clone();
                // A new standby order with no tables chosen gets today's 22:45 in the store time
                // zone as its due time instead of the order's existing due date.
                if (sabm.isNewOrder() && storeAppSeatManagement.getChoosedTables().size() == 0) {
                    gc = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                    gc.set(Calendar.HOUR_OF_DAY, 22);
                    gc.set(Calendar.MINUTE, 45);
                    gc.set(Calendar.SECOND, 0);
                    gc.set(Calendar.MILLISECOND, 0);
                    // getTimeInMillis forces the Calendar to recompute its fields after the set
                    // calls, before the after() comparison.
                    gc.getTimeInMillis();
                }
                // Caps the standby due time at the last hour and minute of today in the store time
                // zone, so the 22:45 default, or an existing due date on a later day, never runs
                // past today.
                Calendar fakeCalendar = StoreAppUtils.getSIPServerCorrectedNow(dataEngine.mStoreAppCustomInfo.timeZone);
                fakeCalendar.set(Calendar.HOUR_OF_DAY, fakeCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                fakeCalendar.set(Calendar.MINUTE, fakeCalendar.getActualMaximum(Calendar.MINUTE));
                fakeCalendar.set(Calendar.SECOND, fakeCalendar.getActualMinimum(Calendar.SECOND));
                fakeCalendar.set(Calendar.MILLISECOND, fakeCalendar.getActualMinimum(Calendar.MILLISECOND));
                fakeCalendar.getTimeInMillis();
                gc = gc.after(fakeCalendar) ? fakeCalendar : gc;
                // The due date is only written back when the caller asks for it and step 3 is
                // showing the people count; otherwise only the remarks, purpose, private room and
                // user info are copied.
                if (bUpdateDueDate && bStep3ShowPeopleCount) {
                    sabm.setDueDate(gc);
                }
                break;
            case R.id.rb_walkin:
                if (bUpdateDueDate && bStep3ShowPeopleCount) {
                    sabm.setDueDate(gcNow);
                }
                break;
        }
        // Every case, including an unmatched booking type, copies the three text fields and the
        // private room choice into the model, then refreshes the user info and notice text.
        sabm.setOrderRemarks(et_remarks.getText().toString());
        sabm.setStoreRemarks(et_storeremarks.getText().toString());
        sabm.setStrPurpose(et_purpose.getText().toString());
        sabm.setBox(rg_privateroom.getCheckedRadioButtonId() == R.id.rb_privateroom_yes ? EnumYesNo.YES : EnumYesNo.NO);
        setOrderUserInfo();
    }

    private void changeBtn2Text() {
        String strTemp = getString(R.string.sb_btn1_title);
        if (eOpMode == EOpMode.NEWBOOKINGSTEP1) {
            strTemp = getString(R.string.nextstep_s);
        } else if (eOpMode == EOpMode.NEWBOOKINGSTEP2) {
            strTemp = getString(R.string.sb_step2_next_s);
        } else if (eOpMode == EOpMode.NEWBOOKINGSTEP3) {
            // In step 3 the button reads done while the people count is hidden. A new standby
            // order showing the count gets the walk-in label, and any other case keeps the default
            // title.
            if (!bStep3ShowPeopleCount) {
                strTemp = getString(R.string.done_s);
            } else if (sabm.isNewOrder() && sabm.getOrderFrom() == EnumOrderFrom.Standby) {
                strTemp = getString(R.string.smnbfd_walkin_s);
            }

        } else if (eOpMode == EOpMode.EDITING) {
            strTemp = getString(R.string.sb_edit_s);
        } else {
            switch (sabm.getOrderState()) {
                case Requested:
                case Tension:
                    switch (sabm.getOrderFrom()) {
                        case Walkin:
                            if (storeAppSeatManagement.getChoosedTables().size() > 0) {
                                strTemp = getString(R.string.sb_bookingwalkin_s);
                            } else {
                                strTemp = getString(R.string.smnbfd_walkin_s);
                            }
                            break;
                        case StoreSelf:
                            strTemp = getString(R.string.sb_bookingphone);
                            break;
                        default:
                            strTemp = getString(R.string.sb_storeresponse);
                            break;
                    }
                    break;
                case Reserved:
                    strTemp = getString(R.string.sb_bookingwalkin_s);
                    break;
                case Accepted:
                    strTemp = getString(R.string.sb_orderdone_s);
                    break;
            }
        }

        tv_btn2.setText(strTemp);
        // The next-step labels add an arrow followed by a text-style variation selector, so the
        // arrow is drawn as a text glyph rather than an emoji.
        ml_tv_next.setText(strTemp + "\u27a1\ufe0e");
        ml_tv_next2.setText(strTemp + "\u27a1\ufe0e");
        refreshBtn2And3Function();
    }
}
