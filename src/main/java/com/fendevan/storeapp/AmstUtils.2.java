package com.fendevan.storeapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumOwnerRole;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.modal.RegisterModal;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AmstUtils {

	public static void RequestViewFocus(final Activity activity, final View view, boolean bJustEnable)
	{
		// The view is enabled and made focusable first because requestFocus does nothing on a view
		// that cannot take focus.
		view.setEnabled(true);
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		view.requestFocus();
		// The keyboard is shown after a 200 ms delay so the focus request can take effect first.
		// bJustEnable is not read.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				show_soft_keyboard(activity);
			}
		}, 200);
	}


	public static void close_soft_keyboard(Activity activity, int iDelayMs) {
		// The runnable goes to the main looper, so this can be called from any thread; the
		// activity is held until it runs.
		Handler mydelayhandler = new Handler(Looper.getMainLooper());
		mydelayhandler.postDelayed(new CloseSoftKeyboardRunnable(activity), iDelayMs);
	}

	public static void close_soft_keyboard(Activity activity) {
		Handler myhandler = new Handler(Looper.getMainLooper());
		myhandler.post(new CloseSoftKeyboardRunnable(activity));
	}

	public static void close_soft_keyboard(Activity activity, View view) {
		Handler myhandler = new Handler(Looper.getMainLooper());
		myhandler.post(new CloseSoftKeyboardRunnable(activity, view));
	}

	public static void ForceReturnToHomeActivity(Context context)
	{
		Intent intent = new Intent(context, StoreManagerHomePageActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing home activity and closes the ones above it,
		// instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		setListViewHeightBasedOnChildren(listView, 0);
	}

	// Measures at most iMaxItems rows and sizes the list to show them without scrolling
	public static void setListViewHeightBasedOnChildren(ListView listView, int iMaxItems)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int iCount = listAdapter.getCount();
		if (iCount > iMaxItems)
		{
			iCount = iMaxItems;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int totalHeight = 0;
		for (int i = 0; i < iCount; i++)
		{
			// Each row is inflated fresh with no convertView and measured with unspecified specs
			// (0), so the height is each row's natural height, not its height at the list's real
			// width.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Divider count uses iMaxItems, not the measured row count. With the one-argument overload
		// iMaxItems is 0, no row is measured and the height is -divider, which is negative.
		params.height = totalHeight + listView.getDividerHeight() * (iMaxItems - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public static void setExpandableListViewHeightBaseOnChildren(ExpandableListView expandableListView)
	{
		ExpandableListAdapter listAdapter = expandableListView.getExpandableListAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int iGroupCount = listAdapter.getGroupCount();
		int iItemCount = iGroupCount;
		int totalHeight = 0;
		for (int i = 0; i < iGroupCount; i++)
		{
			// Groups are measured as expanded (true), matching the choice to add every child's
			// height.
			View groupItem = listAdapter.getGroupView(i, true, null, expandableListView);
			groupItem.measure(0, 0);
			totalHeight += groupItem.getMeasuredHeight();
			int iChildrenCount = listAdapter.getChildrenCount(i);
			iItemCount += iChildrenCount;
			for (int j = 0; j < iChildrenCount; j++)
			{
				// The isLastChild flag is true only for the final child, so adapters that style
				// the last row differently are measured that way.
				View childItem = listAdapter.getChildView(i, j, j == iChildrenCount - 1, null, expandableListView);
				childItem.measure(0, 0);
				totalHeight += childItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
		// iItemCount counts every group plus every child, expanded or not, so the height assumes
		// all groups are shown expanded.
		params.height = totalHeight + expandableListView.getDividerHeight() * (iItemCount - 1);
		expandableListView.setLayoutParams(params);
		expandableListView.requestLayout();
	}

	public static void RegisterActivityChoose(Activity activity, Class<?> classnothing)
	{
		Resources resources = activity.getResources();
		SharedPreferencesSettings sharedPreferencesSettings = new SharedPreferencesSettings(activity);
		// The stored name and id default to empty strings when absent and are passed on as they
		// are.
		String inputname = sharedPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_INPUT_NAME, "");
		String sID = sharedPreferencesSettings.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_ID, "");

		RegisterModal registerModal = RegisterModal.getInstance(activity);
		// Register options come from string resources compared case-insensitively with "true". A
		// false value never clears a flag already set on the shared instance.
		if ("true".equalsIgnoreCase(resources.getString(R.string.function_email_register)))
			registerModal.setCanEmailRegister(true);
		if ("true".equalsIgnoreCase(resources.getString(R.string.function_register_no_step3_input_name)))
			registerModal.setHasStep3(true);

		if ("ownerapp".equalsIgnoreCase(resources.getString(R.string.storeapp_mode)))
		{
			registerModal.setisOwnerApp(true);
		}

		registerModal.setRegisterID(sID);
		registerModal.setName(inputname);
		Intent intent = null;
		// Only REG_PROCESS_END goes to the home page; every other step opens the certification
		// screen.
		switch (registerModal.continueRegister())
		{
			case REG_PROCESS_END:
				intent = new Intent(activity, StoreManagerHomePageActivity.class);
				break;
			default:
				intent = new Intent(activity, StoreAppOnePageCertActivity.class);
				break;
		}

		activity.startActivity(intent);
	}

	public static boolean callWebBrowser(Context context, String url)
	{
		return callWebBrowser(context, url, true);
	}
	public static boolean callWebBrowser(Context context, String url, boolean bShowMessage)
	{
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Text without a scheme separator gets an http prefix, so "example.org" opens as a web
			// URL. Only ActivityNotFoundException is caught; a null url throws.
			i.setData(Uri.parse(url.contains("://") ? url : ("http://" + url)));
			context.startActivity(i);
			return true;
		} catch (ActivityNotFoundException e) {
			if (bShowMessage == true)
			{
				StoreAppUtils.showToast(context, context.getResources().getString(R.string.hasnofeature));
			}
			e.printStackTrace();
			return false;
		}
	}

	public static SpannableString generateDotMoreText(String message, int iMaxTextLength, String addstring, int iFirstTextColor, int iSecondTextColor)
	{
		SpannableString ss = null;

		if( message == null )
		{
			ss = new SpannableString("");
		}
		else if( message.length() <= iMaxTextLength)
		{
			ss = new SpannableString(message);
			ss.setSpan(new ForegroundColorSpan(iFirstTextColor), 0, ss.length(), 0);

		}
		else
		{
			// Keeps iMaxTextLength - addstring.length() characters, then a space and addstring, so
			// the result is one character longer than iMaxTextLength. Example: max 10, addstring
			// "more" gives 6 chars + " " + "more" = 11. Throws if addstring is longer than
			// iMaxTextLength.
			message = message.substring(0, iMaxTextLength - addstring.length()) + " " + addstring;
			ss = new SpannableString(message);
			// The first span ends one character before the kept text ends, so the last kept
			// character and the space have no first colour. The second span starts at the space,
			// which takes the second colour.
			ss.setSpan(new ForegroundColorSpan(iFirstTextColor), 0, iMaxTextLength - addstring.length() - 1, 0);
			ss.setSpan(new ForegroundColorSpan(iSecondTextColor), iMaxTextLength - addstring.length(), ss.length(), 0);
		}
		return ss;
	}


	public static String formattedDateTime(Calendar Date)
	{
		return formattedDateTime(Date, null, false);
	}

	public static String formattedDateTime(Calendar Date, Calendar CurrentCalendar)
	{
		return formattedDateTime(Date, CurrentCalendar, false);
	}

	public static String formattedDateTime(Calendar Date, Calendar NowCal, boolean bFullDate)
	{
		SimpleDateFormat sdfDate = null;
		if (bFullDate == true)
		{
			// The flag is inverted against its name: true gives the short month/day form, false
			// gives year, month, day and time.
			sdfDate = new SimpleDateFormat("MM/dd");
		}
		else
		{
			sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

		if (Date != null)
		{
			if (NowCal == null)
			{
				// With no reference time given, now is taken in the date's own time zone, so the
				// same-day check and the output both use that zone.
				NowCal = StoreAppUtils.getSIPServerCorrectedNow(Date.getTimeZone());
			}

			sdfDate.setTimeZone(Date.getTimeZone());
			sdfTime.setTimeZone(Date.getTimeZone());
			// A time on the same day as now shows only HH:mm, whatever bFullDate is.
			if (StoreAppUtils.isSameDate(Date, NowCal) == true)
			{
				return sdfTime.format(Date.getTime());
			}
			else
			{
				return sdfDate.format(Date.getTime());
			}
		}
		else
		{
			return "";
		}
	}

	// With bAddBefore only the largest non-zero unit is given, followed by the "before" text
	public static String formattedDateDifference(Context context, Calendar date1, Calendar date2, boolean bAddBefore)
	{
		Resources resources = context.getResources();

		StringBuilder sb = new StringBuilder();

		if (date2 == null || date1 == null)
		{return sb.toString();}

		// diff is date2 minus date1. If date1 is later, every unit is negative, no unit is
		// appended and the result is empty.
		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

		long seconds = diff / 1000 % 60;
		long minutes = diff / (60 * 1000) % 60;
		long hours = diff / (60 * 60 * 1000) % 24;
		// Days are not taken modulo, so 90000000 ms gives days 1, hours 1, minutes 0 and seconds
		// 0.
		long days = diff / (24 * 60 * 60 * 1000);

		// Units are checked from largest to smallest. Without bAddBefore every non-zero unit is
		// appended in turn with no separator, for example "1" day "1" hour.
		if (days > 0) {sb.append(days).append(resources.getString(R.string.jmip_timer_day)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}
		if (hours > 0) {sb.append(hours).append(resources.getString(R.string.jmip_timer_hour)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}
		if (minutes > 0) {sb.append(minutes).append(resources.getString(R.string.jmip_timer_min)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}
		if (seconds > 0) {sb.append(seconds).append(resources.getString(R.string.jmip_timer_sec)); if (bAddBefore) return sb.append(resources.getString(R.string.jmip_timer_before)).toString();}

		return sb.toString();
	}

	public static String formattedDateDifference(Calendar date1, Calendar date2)
	{
		StringBuilder sb = new StringBuilder();

		if (date2 == null || date1 == null)
		{return sb.toString();}

		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();

		if( diff > 0 )
		{
			long seconds = diff / 1000 % 60;
			long minutes = diff / (60 * 1000) % 60;
			// Hours are taken modulo 24 and days are dropped, so a gap of 25 h shows as 01:00:00.
			// A gap of zero or less gives an empty string.
			long hours = diff / (60 * 60 * 1000) % 24;

			sb.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
		}

		return sb.toString();
	}

	public static String getOrderStateDisplayString(Context context, OrderState orderState)
	{
	   // The plain overload treats the order as not group buy, with no role or source and a cancel
	   // id of -1. A Canceled state then reads as canceled by the user.
	   return getOrderStateDisplayString(context, orderState, EnumYesNo.NO, null, null, -1);
	}

	public static String getOrderStateDisplayString(Context context, StoreAppOrder storeAppOrder)
	{
		return getOrderStateDisplayString(context, storeAppOrder.orderState, storeAppOrder.isAGroupBuyOrder, storeAppOrder.eOwnerRole, storeAppOrder.eOrderFrom ,storeAppOrder.iOrderCanceledByOPId);
	}

	public static String getOrderStateDisplayString(Context context, OrderState orderState, EnumYesNo eOrderIsAGroupBuyOrder, EnumOwnerRole eOwnerRole, EnumOrderFrom eOrderFrom, int iOrderCanceledByOPId)
	{
		if( context == null )
			return "";
		Resources resources = context.getResources();
		// Only YES takes the group buy branch; NO or null both use the personal texts.
		if( eOrderIsAGroupBuyOrder == EnumYesNo.YES)
		{
			if( orderState == OrderState.Requested )
			{
				// In group buy, only the Master role sees the requested text; any other role,
				// including null, sees the member-sent text.
				if( eOwnerRole == EnumOwnerRole.Master )
				{
					return resources.getString(R.string.orderstate_requested);
				}
				else
				{
					return resources.getString(R.string.orderstate_memberordersent);
				}
			}
			else if( orderState == OrderState.Accepted)
				return resources.getString(R.string.orderstate_accepted);
			else if( orderState == OrderState.Canceled )
			{
				// The Standby source is checked first, so a standby order shows the standby text
				// whatever the cancel id is. Otherwise a positive id means staff, 0 means system
				// and a negative id means user.
				if( eOrderFrom == EnumOrderFrom.Standby)
				{
					return resources.getString(R.string.orderstate_standbycanceled);
				}
				else if (iOrderCanceledByOPId > 0)
				{
					return resources.getString(R.string.canceledbystaff);
				}
				else if( iOrderCanceledByOPId == 0 )
				{
					return resources.getString(R.string.canceledbysystem);
				}
				else
				{
					return resources.getString(R.string.canceledbyuser);
				}
			}
			else if( orderState == OrderState.Done )
				return resources.getString(R.string.orderstate_done);
			else if( orderState == OrderState.Opened )
				return resources.getString(R.string.orderstate_opened);
			else if( orderState == OrderState.Telephone )
				return resources.getString(R.string.orderstate_telephone);
			else if( orderState == OrderState.FaxApproved )
				return resources.getString(R.string.orderstate_faxapproved);
			else if( orderState == OrderState.IVRApproved )
				return resources.getString(R.string.orderstate_ivrapproved);
			else if( orderState == OrderState.Delay )
				return resources.getString(R.string.orderstate_delay);
			else if( orderState == OrderState.Join )
				return resources.getString(R.string.orderstate_join);
			else if( orderState == OrderState.NotDecided )
				return resources.getString(R.string.orderstate_notdecided);
			else if( orderState == OrderState.TimeOut )
				return resources.getString(R.string.orderstate_timeout_groupbuy);
			else if( orderState == OrderState.GroupBuySent )
			{
				// In group buy the sent text depends on the role; the personal branch always uses
				// the master text.
				if( eOwnerRole == EnumOwnerRole.Master )
				{
					return resources.getString(R.string.orderstate_groupbuysent_master);
				}
				else
				{
					return resources.getString(R.string.orderstate_groupbuysent_member);
				}
			}
			else if( orderState == OrderState.GroupBuyCancel )
				return resources.getString(R.string.orderstate_groupbuycancel);
			else if( orderState == OrderState.GroupBuyDone )
				return resources.getString(R.string.orderstate_groupbuydone);
			else if( orderState == OrderState.Reject )
				return resources.getString(R.string.orderstate_reject);
			else if( orderState == OrderState.Deliver_OK )
				return resources.getString(R.string.orderstate_deliver_ok);
			else if( orderState == OrderState.InStore_OK )
				return resources.getString(R.string.orderstate_instore_ok);
			else if( orderState == OrderState.CDRefund_Process )
				return resources.getString(R.string.orderstate_cdrefund_process);
			else if( orderState == OrderState.CDRefund_Done )
				return resources.getString(R.string.orderstate_cdrefund_done);

			else if( orderState == OrderState.ATMPaid )
				return resources.getString(R.string.orderstate_atmpaid);
			else if( orderState == OrderState.IBONPaid )
				return resources.getString(R.string.orderstate_ibonpaid);
			else if( orderState == OrderState.CDPaid )
				return resources.getString(R.string.orderstate_cdpaid);
			else if( orderState == OrderState.ATMProcess )
				return resources.getString(R.string.orderstate_atmprocess);
			else if( orderState == OrderState.IBONProcess )
				return resources.getString(R.string.orderstate_ibonprocess);
			else if( orderState == OrderState.Shortage )
				return resources.getString(R.string.orderstate_shortage);

			else if( orderState == OrderState.Reserved)
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standby);
				else
					return resources.getString(R.string.orderstate_reserved);
			}
			else if( orderState == OrderState.NoShow )
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standbynoshow);
				else
					return resources.getString(R.string.orderstate_noshow);
			}
			else if( orderState == OrderState.Tension )
				return resources.getString(R.string.orderstate_tension);
		}
		else
		{
			if( orderState == OrderState.Requested )
				return resources.getString(R.string.orderstate_requested);
			else if( orderState == OrderState.Accepted)
				return resources.getString(R.string.orderstate_accepted);
			else if( orderState == OrderState.Canceled)
			{
				if( eOrderFrom == EnumOrderFrom.Standby )
				{
					return resources.getString(R.string.orderstate_standbycanceled);
				}
				else if (iOrderCanceledByOPId > 0)
				{
					return resources.getString(R.string.canceledbystaff);
				}
				else if( iOrderCanceledByOPId == 0 )
				{
					return resources.getString(R.string.canceledbysystem);
				}
				else
				{
					return resources.getString(R.string.canceledbyuser);
				}
			}
			else if( orderState == OrderState.Done )
				return resources.getString(R.string.orderstate_done);
			else if( orderState == OrderState.Opened )
				return resources.getString(R.string.orderstate_opened);
			else if( orderState == OrderState.Telephone )
				return resources.getString(R.string.orderstate_telephone);
			else if( orderState == OrderState.FaxApproved )
				return resources.getString(R.string.orderstate_faxapproved);
			else if( orderState == OrderState.IVRApproved )
				return resources.getString(R.string.orderstate_ivrapproved);
			else if( orderState == OrderState.Delay )
				return resources.getString(R.string.orderstate_delay);
			else if( orderState == OrderState.Join )
				return resources.getString(R.string.orderstate_join);
			else if( orderState == OrderState.NotDecided )
				return resources.getString(R.string.orderstate_notdecided);
			else if( orderState == OrderState.TimeOut )
				return resources.getString(R.string.orderstate_timeout_personal);
			else if( orderState == OrderState.GroupBuySent )
				return resources.getString(R.string.orderstate_groupbuysent_master);
			else if( orderState == OrderState.GroupBuyCancel )
				return resources.getString(R.string.orderstate_groupbuycancel);
			else if( orderState == OrderState.GroupBuyDone )
				return resources.getString(R.string.orderstate_groupbuydone);
			else if( orderState == OrderState.Reject )
				return resources.getString(R.string.orderstate_reject);
			else if( orderState == OrderState.Deliver_OK )
				return resources.getString(R.string.orderstate_deliver_ok);
			else if( orderState == OrderState.InStore_OK )
				return resources.getString(R.string.orderstate_instore_ok);
			else if( orderState == OrderState.CDRefund_Process )
				return resources.getString(R.string.orderstate_cdrefund_process);
			else if( orderState == OrderState.CDRefund_Done )
				return resources.getString(R.string.orderstate_cdrefund_done);

			else if( orderState == OrderState.ATMPaid )
				return resources.getString(R.string.orderstate_atmpaid);
			else if( orderState == OrderState.IBONPaid )
				return resources.getString(R.string.orderstate_ibonpaid);
			else if( orderState == OrderState.CDPaid )
				return resources.getString(R.string.orderstate_cdpaid);
			else if( orderState == OrderState.ATMProcess )
				return resources.getString(R.string.orderstate_atmprocess);
			else if( orderState == OrderState.IBONProcess )
				return resources.getString(R.string.orderstate_ibonprocess);
			else if( orderState == OrderState.Shortage )
				return resources.getString(R.string.orderstate_shortage);

			else if( orderState == OrderState.Reserved)
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standby);
				else
					return resources.getString(R.string.orderstate_reserved);
			}
			else if( orderState == OrderState.NoShow )
			{
				if ( eOrderFrom == EnumOrderFrom.Standby)
					return resources.getString(R.string.orderstate_standbynoshow);
				else
					return resources.getString(R.string.orderstate_noshow);
			}
			else if( orderState == OrderState.Tension )
				return resources.getString(R.string.orderstate_tension);

		}
		// Reached for a null state or any state not listed in either branch.
		return resources.getString(R.string.orderstate_unknown);
	}

	public static int getOrderStateBackgroundColor(Context context, OrderState orderState)
	{
		int color;

		// Switching on a null orderState throws NullPointerException. Unlisted states fall back to
		// white.
		switch( orderState )
		{
			case Requested:
			// Tension shares the Requested colours in both the background and the text mapping.
			case Tension:
				color = ContextCompat.getColor(context, R.color.orderstate_requested_bg);
				break;
			case Canceled:
				color = ContextCompat.getColor(context, R.color.orderstate_canceled_bg);
				break;
			case Accepted:
				color = ContextCompat.getColor(context, R.color.orderstate_seated_bg);
				break;
			case NoShow:
				color = ContextCompat.getColor(context, R.color.orderstate_noshow_bg);
				break;
			default:
				color = ContextCompat.getColor(context, R.color.white);
				break;
		}
		return color;
	}

	public static int getOrderStateTextColor(Context context, OrderState orderState)
	{
		int color;

		// Keep these cases in line with getOrderStateBackgroundColor, so each state's text colour
		// matches its background.
		switch( orderState )
		{

			case Requested:
			case Tension:
				color = ContextCompat.getColor(context, R.color.orderstate_requested_txt);
				break;
			case Canceled:
				color = ContextCompat.getColor(context, R.color.orderstate_canceled_txt);
				break;
			case Accepted:
				color = ContextCompat.getColor(context, R.color.orderstate_seated_txt);
				break;
			case NoShow:
				color = ContextCompat.getColor(context, R.color.orderstate_noshow_txt);
				break;
			default:
				// Unlisted states get black text to go with the white background of the default
				// case.
				color = ContextCompat.getColor(context, R.color.black);
				break;
		}
		return color;
	}

	public static void setOrderStateBackgroundColor(Context context, View view, OrderState orderState)
	{
		setOrderStateBackgroundColor(context, view, orderState, 20.0f);
	}

}
