/*
 * Renders one order change-log entry per cursor row as a cell showing date, actor, action and an
 * old-to-new value line. getView reuses recycled views through a tag holder, moves the shared
 * cursor to the row and reads the log entry. It then builds the actor text from the operator id,
 * the current user and the order's receiver. Each value is shown as a date, as an order-state
 * label or as raw text, and the value row is hidden when nothing is left to show.
 */
package com.fendevan.storeapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class ChangeLogAdapter extends CursorListAdapter {
	private Context context;
	private StoreAppOrder order;
	private TimeZone tz;

	public ChangeLogAdapter(Context context, Cursor cursor, StoreAppOrder gOrder, TimeZone tzToShow) {
		super(cursor);
		this.context = context;
		this.order = gOrder;
		this.tz = tzToShow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cellholder;
		View view;
		// A view is inflated only when no recycled one is given, and the holder in its tag caches
		// the child views so reuse skips the lookups.
		if (convertView == null) {
			view = View.inflate(context, R.layout.storeapp_cell_changelog, null);
			cellholder = new CellHolder();
			cellholder.tv_param0 = (TextView) view.findViewById(R.id.tv_cell_param0);
			cellholder.tv_param1 = (TextView) view.findViewById(R.id.tv_cell_param1);
			cellholder.tv_param2 = (TextView) view.findViewById(R.id.tv_cell_param2);
			cellholder.tv_param3 = (TextView) view.findViewById(R.id.tv_cell_param3);
			cellholder.ll_cell_param3 = (LinearLayout) view.findViewById(R.id.ll_cell_param3);

			view.setTag(cellholder);
		} else {
			view = convertView;
			cellholder = (CellHolder) view.getTag();
		}
		// Positions the adapter's shared cursor before reading, since the log comes from its
		// current row.
		cursor.moveToPosition(position);
		StoreAppLog log = StoreAppDBUtils.getOrderChangeLog(cursor);

		StoreAppGeneralUserInfo info = null;
		StoreAppGeneralUserInfo myUserInfo = StoreAppUtils.getMyUserInfo(context);
		// For negative operator ids the title is strParam3 if set, otherwise the receiver's name
		// when the receiver has a positive server id, otherwise the generic customer string.
		if (log.iOperatorMainId < 0) {
			info = new StoreAppGeneralUserInfo();
			if (log.strParam3.length() > 0) {
				info.strTitle = log.strParam3;
			} else {
				if (order.mReceiver.iServerDbId > 0) {
					info.strTitle = order.mReceiver.strName;
				} else {
					info.strTitle = context.getString(R.string.customer);
				}
			}
		}
		else if (log.iOperatorMainId == 0) {
			// System
			info = new StoreAppGeneralUserInfo();
			if (log.strParam3.length() > 0) {
				info.strTitle = log.strParam3;
			} else {
				info.strTitle = context.getString(R.string.deviceorsystem);
			}
		} else if (log.iOperatorMainId == myUserInfo.iServerDbId) {
			info = myUserInfo;
		} else {
			info = new StoreAppGeneralUserInfo();
			info.strTitle = log.strParam3;
		}

		cellholder.tv_param0.setText(StoreAppUtils.formattedEricStyleDate(log.cDate, true));

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (info != null) {
			String str1 = info.strName;
			String str2 = info.strTitle;
			// In the ASO category, with ASO mode on for the current user and a positive operator
			// id, the actor text is just strParam3 with no title.
			if (log.eCategory == EnumLogCategory.ASO && myUserInfo.eAsoMode == EnumYesNo.YES && log.iOperatorMainId > 0) {
				str1 = log.strParam3;
				str2 = "";
			} else {
				// Male or Female replaces the title part with the localized gender text.
				if (info.eGender == EnumGender.Male || info.eGender == EnumGender.Female) {
					str2 = info.eGender.getLocalizedString(context);
				} else if (info.eGender == EnumGender.Other1) {
					if (info.strTitle.length() == 0) {
						info.strTitle = context.getString(R.string.customer);
					}
				}
			}

			ssb.append(str1);
			if (str1.length() > 0 && str2.length() > 0) {
				ssb.append(" ");
			}
			ssb.append(str2);
		} else {
			ssb.append(context.getString(R.string.customer));
		}
		cellholder.tv_param1.setText(ssb);
		cellholder.tv_param2.setText(log.eActionId.getLocalizedString(context));

		// Empties the builder so it can be reused for the value line.
		ssb.clear();
		int startIndex;
		// Values that are equal ignoring case produce no text, which hides the value row below.
		if (!log.strParam1.equalsIgnoreCase(log.strParam2)) {
			if (log.strParam1.length() > 0) {
				Calendar cal1 = null;
				// Refund-account values are never parsed as dates.
				if (log.eActionId != EnumLogActionId.CHANGE_REFUND_ACCOUNT) {
					cal1 = StoreAppUtils.getCalendarFromStr(log.strParam1, tz);
				}
				// ordinal stays -1 unless strParam1 is an integer, and a date is shown only when
				// the string parses as a calendar and not as an integer, so "30" stays raw text.
				int ordinal = -1;
				try {
					ordinal = Integer.parseInt(log.strParam1);
				} catch (Exception e) {

				}
				String strOrigin = null;
				if (cal1 != null && ordinal == -1) {
					strOrigin = StoreAppUtils.formattedEricStyleDate(cal1, true);
				} else {
					OrderState state = null;
					try {
						// Enum.valueOf throws for names outside OrderState, so state then stays
						// null and the raw text is shown.
						state = Enum.valueOf(OrderState.class, log.strParam1);
					} catch (Exception e) {

					}
					if (log.eActionId == EnumLogActionId.CHANGE_ORDERSTATE && state != null) {
						if (state == OrderState.Canceled) {
							// For a cancellation the label depends on the operator id: positive
							// gives the staff label, zero the system label and negative the user
							// label.
							if (log.iOperatorMainId > 0) {
								strOrigin = context.getString(R.string.datalog_origin) + context.getString(R.string.canceledbystaff);
							} else if (log.iOperatorMainId == 0) {
								strOrigin = context.getString(R.string.datalog_origin) + context.getString(R.string.canceledbysystem);
							} else {
								strOrigin = context.getString(R.string.datalog_origin) + context.getString(R.string.canceledbyuser);
							}
						} else {
							strOrigin = context.getString(R.string.datalog_origin) + AmstUtils.getOrderStateDisplayString(context, state);
						}
					} else {
						strOrigin = context.getString(R.string.datalog_origin) + log.strParam1;
					}
				}
				startIndex = ssb.length();
				if (log.strParam2.length() > 0) {
					// The old value is light gray when a new value follows, and bold when it
					// stands alone.
					ssb.append(strOrigin).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_gray)), startIndex, startIndex + strOrigin.length(),
							0);
				} else {
					ssb.append(strOrigin).setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + strOrigin.length(), 0);
				}
				if (log.eActionId == EnumLogActionId.CHANGE_BOOKINGLOTTIME) {
					ssb.append(" ").append(context.getString(R.string.swdt_tv_minute_title));
				}
			}
			if (log.strParam2.length() > 0) {
				if (log.strParam1.length() > 0) {
					// The separator uses ideographic full-width spaces and appears only after an
					// old value.
					ssb.append("　").append(context.getString(R.string.datalog_new)).append("　");
				}

				Calendar cal2 = null;
				if (log.eActionId != EnumLogActionId.CHANGE_REFUND_ACCOUNT) {
					cal2 = StoreAppUtils.getCalendarFromStr(log.strParam2, tz);
				}
				int ordinal2 = -1;
				try {
					ordinal2 = Integer.parseInt(log.strParam2);
				} catch (Exception e) {

				}
				String strModerate = null;
				if (cal2 != null && ordinal2 == -1) {
					strModerate = StoreAppUtils.formattedEricStyleDate(cal2, true);
				} else {
					OrderState state = null;
					try {
						state = Enum.valueOf(OrderState.class, log.strParam2);
					} catch (Exception e) {

					}
					if (log.eActionId == EnumLogActionId.CHANGE_ORDERSTATE && state != null) {
						if (state == OrderState.Canceled) {
							if (log.iOperatorMainId > 0) {
								strModerate = context.getString(R.string.canceledbystaff);
							} else if (log.iOperatorMainId == 0) {
								strModerate = context.getString(R.string.canceledbysystem);
							} else {
								strModerate = context.getString(R.string.canceledbyuser);
							}
						} else {
							strModerate = AmstUtils.getOrderStateDisplayString(context, state);
						}
					} else {
						strModerate = log.strParam2;
					}
				}
				// The new value is always bold and has no origin prefix.
				startIndex = ssb.length();
				ssb.append(strModerate).setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + strModerate.length(), 0);
				if (log.eActionId == EnumLogActionId.CHANGE_BOOKINGLOTTIME) {
					ssb.append(" ").append(context.getString(R.string.swdt_tv_minute_title));
				}
			}
		}

		// GONE rather than INVISIBLE, so an empty value row takes no space.
		if (ssb.length() > 0) {
			cellholder.ll_cell_param3.setVisibility(View.VISIBLE);
			cellholder.tv_param3.setText(ssb);
		} else {
			cellholder.ll_cell_param3.setVisibility(View.GONE);
		}
		return view;
	}

	private class CellHolder {
		public TextView tv_param0;
		public TextView tv_param1;
		public TextView tv_param2;
		public TextView tv_param3;
		public LinearLayout ll_cell_param3;
	}

	/**
	 * Only delegates, so the base class still closes the cursor on finalization.
	 */
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

}
