/*
 * Builds or refills one booking-list row for an order. GenerateListCell inflates the row layout
 * only when no recycled view is passed in. It then caches the child views and a row of icon
 * TextViews in a BookingListHeaderCellHolder, which it stores as the view's tag, and later calls
 * read that holder back from the tag. Each call resets per-row state and works out the booking
 * length for the order's date. It fills in the contact's gender or title, name, phone numbers, the
 * optional date header and the seat label visibility. Finally it hands off to the holder's
 * RefreshUserNameAndPhone and then RefreshTimeStringAndPeople.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.listeners.ReceiverCellOnClickListener;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BookingListCellGenerator {
	/**
	 * Same as the full overload, with 0 passed as the buffer time display type.
	 */
	public static View GenerateListCell(Activity activity, StoreAppOrder order, View convertView, boolean hasSectionTitle, StoreAppCustomInfo mStoreAppCustomInfo){
		return GenerateListCell(activity, order, convertView, hasSectionTitle, mStoreAppCustomInfo, 0);
	}

	public static View GenerateListCell(Activity activity, StoreAppOrder order, View convertView, boolean hasSectionTitle, StoreAppCustomInfo mStoreAppCustomInfo, int iBufferTimeDisplayType){
        BookingListHeaderCellHolder holder;	
        
		// A null convertView means the list has no view to recycle, so the layout is inflated and
		// every child view is looked up once; recycled views skip all of this and depend on the
		// holder saved as the tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.storeapp_cell_booking,
					null);
			
			holder = new BookingListHeaderCellHolder(activity);
			holder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.fl_cellcontents = (FrameLayout) convertView.findViewById(R.id.fl_cellcontents);
			holder.ll_cell_sectiontitle = (LinearLayout) convertView	.findViewById(R.id.ll_cell_sectiontitle);
			holder.tv_cell_sectiontitle = (TextView) convertView.findViewById(R.id.tv_cell_sectiontitle);
			holder.tv_cell_checkinsort = (TextView) convertView.findViewById(R.id.tv_cell_checkinsort);
			holder.tv_cell_duetime = (TextView) convertView.findViewById(R.id.tv_cell_duetime);
			holder.tv_cell_duetime2 = (TextView) convertView.findViewById(R.id.tv_cell_duetime2);
			holder.tv_cell_issuergender = (TextView) convertView.findViewById(R.id.tv_cell_issuergender);
			holder.tv_cell_append = (TextView) convertView.findViewById(R.id.tv_cell_append);
			holder.tv_cell_accountwillappear = (TextView) convertView.findViewById(R.id.tv_cell_accountwillappear);
			holder.tv_cell_people = (TextView) convertView.findViewById(R.id.tv_cell_people);

			holder.ll_iconbar = (LinearLayout)convertView.findViewById(R.id.ll_iconbar);
            
			holder.tv_cell_seat = (TextView) convertView.findViewById(R.id.tv_cell_seat);
			holder.iv_cell_profilepic = (ImageView) convertView.findViewById(R.id.iv_cell_profilepic);
			holder.tv_cell_issuer = (TextView) convertView.findViewById(R.id.tv_cell_issuer);
		    holder.tv_cell_issuercontact = (TextView) convertView.findViewById(R.id.tv_cell_issuercontact);
		    holder.ll_subreceiver = (LinearLayout) convertView.findViewById(R.id.ll_subreceiver);
		    holder.tv_cell_subcontact = (TextView) convertView.findViewById(R.id.tv_cell_subcontact);
		    holder.tv_cell_submobile = (TextView) convertView.findViewById(R.id.tv_cell_submobile);
		    holder.tv_cell_bookinglottime = (TextView) convertView.findViewById(R.id.tv_cell_bookinglottime);
			holder.iv_cell_leftoverlap = (ImageView) convertView.findViewById(R.id.iv_cell_leftoverlap);
			holder.iv_cell_rightoverlap = (ImageView) convertView.findViewById(R.id.iv_cell_rightoverlap);
		    holder.tv_cell_standbyid = (TextView) convertView.findViewById(R.id.tv_cell_standbyid);
		    holder.tv_cell_depositstatus = (TextView) convertView.findViewById(R.id.tv_cell_depositstatus);
		    holder.iv_cell_buffertime0 = (ImageView) convertView.findViewById(R.id.iv_cell_buffertime0);
			holder.iv_cell_buffertime1 = (ImageView) convertView.findViewById(R.id.iv_cell_buffertime1);
		    // Fixed when the view is first built: one third of the screen width in pixels, e.g.
		    // 360 on a screen 1080 pixels wide.
		    holder.originX = activity.getResources().getDisplayMetrics().widthPixels / 3;
			// Stored only when the view is inflated, so a recycled view keeps the display type
			// passed by the call that created it.
			holder.iBufferTimeDisplayType = iBufferTimeDisplayType;
		    int margin = AmstUtils.dipToPixels(activity, 5);
			int iconsize = AmstUtils.dipToPixels(activity, 20);
			// Adds one blank 20dp square TextView per EnumIconType value, each with a 5dp right
			// margin, so the icon bar holds exactly that many children for later calls to style.
			for(int j=0;j<BookingListHeaderCellHolder.EnumIconType.values().length;j++){
				TextView tv_icon = new TextView(activity);
				LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(iconsize, iconsize);
				lparam.setMargins(0, 0, margin, 0);
				lparam.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER;
				tv_icon.setLayoutParams(lparam);
				tv_icon.setGravity(Gravity.CENTER);
				tv_icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv_icon.setTypeface(Typeface.DEFAULT_BOLD);
				holder.ll_iconbar.addView(tv_icon);
			}
		    
			convertView.setTag(holder);
		} else {
			holder = (BookingListHeaderCellHolder) convertView.getTag();
			if (holder.order != null) {
				// When a recycled row now shows a different order (ids compared ignoring case),
				// the seat label's styling from the old order is reset to gray with no background;
				// rebinding the same order keeps it.
				if (!holder.order.orderId.equalsIgnoreCase(order.orderId)) {
					holder.tv_cell_seat.setTextColor(ContextCompat.getColor(activity, R.color.gray));
					holder.tv_cell_seat.setBackground(null);
				}
			}
		}
        // Icon backgrounds and overlap markers from the previous binding are cleared before this
        // order's data is applied.
        for(int j=0;j<holder.ll_iconbar.getChildCount();j++){
        	TextView tv_icon = (TextView)holder.ll_iconbar.getChildAt(j);
        	tv_icon.setBackground(null);
        }
        
        holder.iv_cell_leftoverlap.setVisibility(View.GONE);
        holder.iv_cell_rightoverlap.setVisibility(View.GONE);
			
        holder.order = order;
        holder.lastOrderFrom = null;

        //抓適當的BookingTime及BufferTime
	    holder.iBookingLotTime = 0;
	    holder.iStoreBufferTime = 0;
	    // Both times start at 0; if a workday rule matches the due date, it supplies the box or
	    // standard duration and the buffer minutes, so with no rule the buffer stays 0.
	    WorkdayFilter wf = mStoreAppCustomInfo.workdayFilter.DayJudge(order.cDueDate);
	    if(wf != null){
            //抓到適當的標準時間或包廂時間
	    	if(order.eBox == EnumYesNo.YES) {
                holder.iBookingLotTime = wf.getBoxDurationMinutes();
            }else{
                holder.iBookingLotTime = wf.getStandardDurationMinutes();
            }
            //抓到適當的Buffer之時間
            holder.iStoreBufferTime = wf.getBufferMinutes();
        }

		// A missing rule, or a rule that yields 0, falls back to the seat management lot times,
		// again picked by whether the order is a box booking.
		if(holder.iBookingLotTime == 0) {
            if (order.eBox == EnumYesNo.YES) {
                holder.iBookingLotTime = mStoreAppCustomInfo.mSeatManagement.getBoxLotTime();
            } else {
                holder.iBookingLotTime = mStoreAppCustomInfo.mSeatManagement.getBookingLotTime();
            }
        }
        
        // One listener wrapping the holder is shared by the sub-receiver row and the issuer name,
        // so both act on the order bound in this call.
        ReceiverCellOnClickListener receiverCellOnClickListener = new ReceiverCellOnClickListener(holder);
        //顯示必要資訊
        Calendar dtArrivalDate = order.getAcceptedDateTime();
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
        sdf.setTimeZone(mStoreAppCustomInfo.timeZone);

        holder.tv_cell_checkinsort.setVisibility(View.GONE);

        holder.ll_subreceiver.setVisibility(View.GONE);
        holder.ll_subreceiver.setOnClickListener(receiverCellOnClickListener);

		StoreAppGeneralUserInfo mainContact = order.getMainContact();

		// Only Male and Female get a localized gender word; any other value shows the contact's
		// free-text title instead.
		if(mainContact.eGender == EnumGender.Male || mainContact.eGender == EnumGender.Female){
			holder.tv_cell_issuergender.setText(mainContact.eGender.getLocalizedString(activity), TextView.BufferType.SPANNABLE);
		}else {
			holder.tv_cell_issuergender.setText(mainContact.strTitle, TextView.BufferType.SPANNABLE);
		}
        
        //姓名
        SpannableStringBuilder sbbName = new SpannableStringBuilder();
        // An empty name is replaced by a placeholder that AmstUtils picks from the order's source.
        if (mainContact.strName.length() > 0) {
			sbbName.append(mainContact.strName);
        }
        else {
            //if MemberName is empty string
			sbbName.append(AmstUtils.getNameUnknownString(activity, order.eOrderFrom));
        }
		holder.tv_cell_issuer.setText(sbbName, TextView.BufferType.SPANNABLE);

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // Reference comparison: only when the receiver is a different object from the main contact
        // are its name and mobile filled and the issuer name made clickable; otherwise the
        // listener is removed so a recycled row does not keep one from an earlier order.
        if(mainContact != order.mReceiver) {
			holder.tv_cell_issuer.setOnClickListener(receiverCellOnClickListener);
			holder.tv_cell_subcontact.setText(order.mReceiver.strName);
			try {
                // Parsed with Taiwan as the default region, so numbers without a country code are
                // read as Taiwanese; a parse error and an invalid number both end in the catch,
                // which shows the raw stored string.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(order.mReceiver.getPrimaryPhone(), Locale.TAIWAN.getCountry());
                if (!phoneUtil.isValidNumber(phoneNumber)) {
                    throw new Exception("Wrong phone format.");
                }
                holder.tv_cell_submobile.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL), TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
				holder.tv_cell_submobile.setText(order.mReceiver.getPrimaryPhone(), TextView.BufferType.SPANNABLE);
            }
		}
		else{
			holder.tv_cell_issuer.setOnClickListener(null);
		}
        //電話
		try {
            // Same parse-and-fallback rule as for the receiver, applied to the main contact's
            // primary phone.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(mainContact.getPrimaryPhone(), Locale.TAIWAN.getCountry());
            if (!phoneUtil.isValidNumber(phoneNumber)) {
                throw new Exception("Wrong phone format.");
            }
            holder.tv_cell_issuercontact.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
			holder.tv_cell_issuercontact.setText(mainContact.getPrimaryPhone(), TextView.BufferType.SPANNABLE);
        }
        //時間
	    
	    if (hasSectionTitle) {
	    	// The header shows the accepted arrival date as yyyy-MM-dd in the store's time zone,
	    	// not the device's.
	    	holder.ll_cell_sectiontitle.setVisibility(View.VISIBLE);
	    	holder.tv_cell_sectiontitle.setText(sdf.format(dtArrivalDate.getTime()));
	    }
	    else {
	    	holder.ll_cell_sectiontitle.setVisibility(View.GONE);
		}

		// The seat label is shown only when the store has the table view feature.
		if(mStoreAppCustomInfo.hasSystemFeatureTableView())
			holder.tv_cell_seat.setVisibility(View.VISIBLE);
		else
			holder.tv_cell_seat.setVisibility(View.GONE);

		// Cleared so no due time from a previously bound order stays visible before the two
		// refresh calls run.
		holder.tv_cell_duetime.setText("");
	    holder.RefreshUserNameAndPhone(activity);
		holder.RefreshTimeStringAndPeople(activity, mStoreAppCustomInfo);

		return convertView;
	}
}
