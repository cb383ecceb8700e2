/*
 * Adapts a list of store orders to an expandable list in which every order is one group row with
 * exactly one child detail cell. changeData replaces the order list; getGroupCount rebuilds two
 * sorted ranking lists from it, and getGroupView copies standby and check-in positions from those
 * lists onto each order before BookingListCellGenerator builds the row. getRealChildView fills a
 * recycled ChildCellHolder with the order's purpose, contact and notification status, remarks,
 * seats, deposit and buffer time, wires the action buttons by order state and by where the accept
 * time falls, and starts a BookingHistoryCalcTask that posts the holder to a refresh handler. Most
 * inner click listeners share the bRunningLastclick flag and drop a click while another of them is
 * running. The seat-lock and remarks dialogs near the end change an order through
 * StoreAppBookingModel or StoreAppDBUtils.
 */
package com.fendevan.storeapp.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.BookingListCellGenerator;
import com.fendevan.storeapp.ExlvCellBookingHistoryRefreshHandler;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppBookingModelHandler;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerBookingListSimpleFragment;
import com.fendevan.storeapp.StoreManagerBookingNewSeatFragment;
import com.fendevan.storeapp.StoreManagerContactDialog;
import com.fendevan.storeapp.StoreManagerNewBookingFunctionDialog;
import com.fendevan.storeapp.StoreManagerSelectDialog;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.BaseTask;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.InputWindowsSwitchHandler;
import com.fendevan.storeapp.listeners.OrderNextActionOnClickListener;
import com.fendevan.storeapp.listeners.ShowChangePeopleDialogOnClickListener;
import com.fendevan.storeapp.listeners.ToBookingInfoEditOnClickListener;
import com.fendevan.storeapp.listeners.ToChangeSeatOnlyOnClickListener;
import com.fendevan.storeapp.listeners.ToContactFragmentOnClickListener;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * The Activity passed in serves as the context for inflating views, starting activities and
 * building every dialog and listener below.
 */
public class BookingListExpandableAdapter  extends BaseExpandableListAdapter {
	private Activity context = null;
	private StoreAppCustomInfo storeAppCustomInfo = null;
	private InputWindowsSwitchHandler inputWindowsSwitchHandler = null;
	/**
	 * Re-entry flag shared by most click listeners below: each returns at once if it is set, sets
	 * it, does its work, then clears it.
	 */
	private Boolean bRunningLastclick = false;
	/**
	 * When true, getGroupView requests a day header above the first row and above any row whose
	 * due date falls on a later day of year than the row before it.
	 */
	private boolean isShowDaySectionHeader = false;
	/**
	 * Chooses whether getGroupView passes the user's configured buffer-time display type or 0 to
	 * the cell generator.
	 */
	private boolean bShowBufferTimeIndicator = false;


	private boolean bFinishAndReturnToMainPage = false;
	/**
	 * Gates the whole ranking pass in getGroupCount; with it off both ranking lists stay empty, so
	 * getGroupView finds no positions and leaves iStandbySort and iCheckinSort as they were.
	 */
	private boolean enableStandbyRanking = false;
	/**
	 * Wait ids of open (Requested or Reserved) orders, rebuilt on every getGroupCount call; an
	 * id's index here becomes that order's standby position.
	 */
	private ArrayList<String> alWaitId = new ArrayList<String>();
	/**
	 * Positive isWait values of open orders in ascending order; an index here becomes that order's
	 * check-in position.
	 */
	private ArrayList<Long> alCheckinTimestamp = new ArrayList<Long>();
	/**
	 * Backing rows; a group position is an index into this list, and it is replaced only through
	 * changeData.
	 */
	private ArrayList<StoreAppOrder> alOrders = new ArrayList<StoreAppOrder>();
	/**
	 * Receives a message carrying a filled ChildCellHolder from each BookingHistoryCalcTask; built
	 * once here with the adapter's activity.
	 */
	private ExlvCellBookingHistoryRefreshHandler exlvCellBookingHistoryRefreshHandler = null;
	/**
	 * Current user's info, read once at construction; its buffer-time display type,
	 * skip-party-adjust flag, server id and ASO mode steer row, button and log-issuer rendering.
	 */
	private StoreAppGeneralUserInfo myInfo;
	
	/**
	 * Same as the full constructor with the buffer-time indicator turned off.
	 */
	public BookingListExpandableAdapter(Activity activity, StoreAppCustomInfo _storeAppCustomInfo, boolean isShowDaySectionHeader, boolean bFinishAndReturnToMainPage, boolean enableStandbyRanking) {
		this(activity, _storeAppCustomInfo, isShowDaySectionHeader, bFinishAndReturnToMainPage, enableStandbyRanking, false);

	}

	/**
	 * Stores the display flags, creates the history refresh handler and reads the current user's
	 * info once here.
	 */
	public BookingListExpandableAdapter(Activity _activity, StoreAppCustomInfo _storeAppCustomInfo, boolean isShowDaySectionHeader, boolean bFinishAndReturnToMainPage, boolean enableStandbyRanking, boolean bShowBufferTimeIndicator) {
		this.context = _activity;
		this.isShowDaySectionHeader = isShowDaySectionHeader;
		this.storeAppCustomInfo = _storeAppCustomInfo;
		this.bFinishAndReturnToMainPage = bFinishAndReturnToMainPage;
		this.enableStandbyRanking = enableStandbyRanking;
		this.bShowBufferTimeIndicator = bShowBufferTimeIndicator;
		this.exlvCellBookingHistoryRefreshHandler = new ExlvCellBookingHistoryRefreshHandler(this.context);
		myInfo = StoreAppUtils.getMyUserInfo(context);
	}
	
	/**
	 * Copies the given orders into alOrders instead of keeping the caller's list, so later edits
	 * to that list only show after another changeData call. A null argument is ignored and keeps
	 * the current rows; an empty list clears them.
	 */
	public void changeData(ArrayList<StoreAppOrder> data) {
		if (data==null)
			return;
		this.alOrders.clear();
		this.alOrders.addAll(data);
		// The list then re-queries counts and views, which is when getGroupCount rebuilds the
		// ranking lists.
		this.notifyDataSetChanged();
	}
	
	@Override  
    public Object getChild(int groupPosition, int childPosition) {  
        // Child data is read straight from alOrders in getRealChildView, so no child object is
        // exposed.
        return null;
    }  
  
    @Override
    public long getChildId(int groupPosition, int childPosition) {  
        // With one child per group the child position is always 0, which is also the returned id.
        return childPosition;  
    }  
  
    @Override  
    public int getChildrenCount(int groupPosition) {  
        // Every order has exactly one detail child.
        return 1;
    }  
   
    @Override
    public Object getGroup(int groupPosition) {  
        // Group rows are built directly from alOrders, so no group object is exposed.
        return null;
    }  
  
    /**
     * Returns the row count but also rebuilds both ranking lists as a side effect, so the
     * positions getGroupView reads are only as current as the last call here. Only Requested and
     * Reserved orders are ranked.
     */
    @Override
    public int getGroupCount() {
        // Cleared on every call so repeated calls do not pile up duplicate entries.
        alWaitId.clear();
        alCheckinTimestamp.clear();
        if (enableStandbyRanking) {
            for (int i = 0; i < alOrders.size(); i++) {
                String strWaitId = alOrders.get(i).strWaitId;
                long isWait = alOrders.get(i).isWait;
                OrderState orderStatus = alOrders.get(i).orderState;
                // Accepted, done, canceled or any other state gets no ranking entry.
                if (orderStatus == OrderState.Requested || orderStatus == OrderState.Reserved) {
                    if (strWaitId.length() > 0) {
                        // keep wait ids of equal length in ascending order
                        int iInsertPosition = alWaitId.size();
                        // Entries of a different length are skipped, so the new id goes before the
                        // first same-length id that sorts after it, or at the end. Example: list
                        // [A2, B10] plus A3 gives [A2, B10, A3]; plus A1 gives [A1, A2, B10].
                        for (int j = 0; j < alWaitId.size(); j++) {
                            String strTmp = alWaitId.get(j);
                            if (strWaitId.length() != strTmp.length())
                                continue;
                            if (strWaitId.compareTo(strTmp) < 0) {
                                iInsertPosition = j;
                                break;
                            }
                        }
                        if (iInsertPosition > -1)
                            alWaitId.add(iInsertPosition, strWaitId);
                    }
                    // Only positive isWait values are ranked. The value goes before the first
                    // larger entry, so the list stays ascending and equal values go after existing
                    // ones. Example: [100, 300] plus 200 gives [100, 200, 300].
                    if (isWait > 0) {
                        int iInsertPosition = alCheckinTimestamp.size();
                        for (int j = 0; j < alCheckinTimestamp.size(); j++) {
                            long itmp = alCheckinTimestamp.get(j);
                            if (isWait < itmp) {
                                iInsertPosition = j;
                                break;
                            }
                        }
                        if (iInsertPosition > -1)
                            alCheckinTimestamp.add(iInsertPosition, isWait);
                    }
                }
            }
        }
        // The count is simply the number of orders, whether or not ranking ran.
        return alOrders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {  
        // The id is the position, which changes when changeData reorders rows.
        return groupPosition;
    }  
  
    @Override
    public boolean hasStableIds() {  
        // Position-based ids are not stable across data changes, hence false.
        return false;
    }  
  
    /**
     * Gives the order the store time zone, decides the day header, copies ranking positions onto
     * the order and hands the recycled view to BookingListCellGenerator to build the row.
     */
    @Override  
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parentViewGroup) {
        // With no orders a bare View is returned instead of indexing into alOrders.
        if (alOrders.size()==0)
            return new View(context);


        StoreAppOrder order = alOrders.get(groupPosition);
        // The store time zone is set on the order before any of its dates are read below.
        order.setTimeZone(this.storeAppCustomInfo.timeZone);
        boolean showSectionHeader = false;
        if (isShowDaySectionHeader) {
            Calendar c1 = null, c2 = null;
            // The first row always gets a header when headers are on; with c2 equal to c1 the day
            // comparison that follows stays false.
            if (groupPosition == 0 && alOrders.size() > 0) {
                c1 = alOrders.get(groupPosition).cDueDate;
                c2 = c1;
                showSectionHeader = true;
            } else {
                c1 = alOrders.size() >= groupPosition - 1 ? alOrders.get(groupPosition - 1).cDueDate: null;
                c2 = alOrders.get(groupPosition).cDueDate;
            }
            // Compares only the day of year. Example: previous row on day 40 and this row on day
            // 41 gives a header; both on day 41 gives none.
            if ((c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR)))
                showSectionHeader = true;
        }

        // A standby position is written only for an order that has a wait id and no tables yet; it
        // is the 0-based index in alWaitId. An order not found keeps its earlier iStandbySort.
        if (enableStandbyRanking && order.strWaitId.length() > 0 && order.ilhmTables.size() == 0) {
            int iWaitPosition = alWaitId.indexOf(order.strWaitId);
            if (iWaitPosition > -1)
                order.iStandbySort = iWaitPosition;
        }

        // isWait autoboxes to Long and indexOf matches by value, returning the first equal entry,
        // so open orders with the same isWait share one check-in position.
        if ((order.orderState == OrderState.Requested || order.orderState == OrderState.Reserved) && order.isWait > 0) {
            int iCheckinPosition = alCheckinTimestamp.indexOf(order.isWait);
            if (iCheckinPosition > -1)
                order.iCheckinSort = iCheckinPosition;
        }

        // The display type argument is the user's configured type only when the indicator is
        // enabled, otherwise 0.
        return BookingListCellGenerator.GenerateListCell(context, order, view, showSectionHeader, storeAppCustomInfo, bShowBufferTimeIndicator? myInfo.iConfigBufferTimeDisplayType: 0);

    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

		// All child rendering lives in getRealChildView.
		return getRealChildView(i, i1, b, convertView, viewGroup);

	}

	/**
	 * Binds alOrders.get(i) into a child cell. Because cells are recycled, fields are set for the
	 * new order rather than assumed blank, and a background history lookup is started on every
	 * bind.
	 */
	public View getRealChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
		View v;
		ChildCellHolder holder;
		// Views are looked up only for a freshly inflated cell; the holder is stored as the view's
		// tag so a recycled cell skips the lookups.
		if (view == null) {
			v = View.inflate(context, R.layout.storeapp_cell_bookingchild, null);
			holder = new ChildCellHolder();
			holder.ll_purpose = (LinearLayout) v.findViewById(R.id.ll_purpose);
			holder.iv_purpose = (ImageView) v.findViewById(R.id.iv_purpose);
			holder.tv_purpose = (TextView) v.findViewById(R.id.tv_purpose);
			holder.ll_sysnotistatus = (LinearLayout) v.findViewById(R.id.ll_sysnotistatus);
			holder.iv_sysnotistatus = (ImageView) v.findViewById(R.id.iv_sysnotistatus);
			holder.tv_sysnotistatus = (TextView) v.findViewById(R.id.tv_sysnotistatus);
			holder.ll_manualnotistatus = (LinearLayout) v.findViewById(R.id.ll_manualnotistatus);
			holder.iv_manualnotistatus = (ImageView) v.findViewById(R.id.iv_manualnotistatus);
			holder.tv_manualnotistatus = (TextView) v.findViewById(R.id.tv_manualnotistatus);
			holder.ll_remarks = (LinearLayout) v.findViewById(R.id.ll_remarks);
			holder.iv_remarks = (ImageView) v.findViewById(R.id.iv_remarks);
			holder.tv_remarks = (TextView) v.findViewById(R.id.tv_remarks);
			holder.tv_bookinghistory = (TextView) v.findViewById(R.id.tv_bookinghistory);
			holder.tv_lasttime = (TextView) v.findViewById(R.id.tv_lasttime);
			holder.ratingbar = (RatingBar) v.findViewById(R.id.ratingbar);
			holder.tv_showseats = (TextView) v.findViewById(R.id.tv_showseats);
			holder.tv_seatlock = (TextView) v.findViewById(R.id.tv_seatlock);
			holder.ll_depositstatus = (LinearLayout) v.findViewById(R.id.ll_depositstatus);
			holder.tv_depositstatus = (TextView) v.findViewById(R.id.tv_depositstatus);
			holder.tv_buffertime = (TextView) v.findViewById(R.id.tv_buffertime);
			holder.tv_stafftitle = (TextView) v.findViewById(R.id.tv_stafftitle);
			holder.tv_staffname = (TextView) v.findViewById(R.id.tv_staffname);
			holder.tv_lastmod = (TextView) v.findViewById(R.id.tv_lastmod);
			holder.ll_storeremarks = (LinearLayout) v.findViewById(R.id.ll_storeremarks);
			holder.tv_storeremarks = (TextView) v.findViewById(R.id.tv_storeremarks);
			holder.tv_logaction = (TextView) v.findViewById(R.id.tv_logaction);
			holder.tv_logdetail = (TextView) v.findViewById(R.id.tv_logdetail);
			holder.ll_childbottom = (LinearLayout) v.findViewById(R.id.ll_childbottom);
			holder.tv_btn0 = (TextView) v.findViewById(R.id.tv_btn0);
			holder.tv_btn1 = (TextView) v.findViewById(R.id.tv_btn1);
			holder.tv_btn2 = (TextView) v.findViewById(R.id.tv_btn2);
			holder.ll_customerpart = (LinearLayout) v.findViewById(R.id.ll_customerpart);
			
			// Set only at inflation: the last-time row stays hidden for the cell's whole life, and
			// the three action buttons keep white text.
			v.findViewById(R.id.ll_lasttime).setVisibility(View.GONE);
			holder.tv_btn0.setTextColor(0xFFFFFFFF);
			holder.tv_btn1.setTextColor(0xFFFFFFFF);
			holder.tv_btn2.setTextColor(0xFFFFFFFF);
			v.setTag(holder);
		} else {
			v = view;
			holder = (ChildCellHolder) v.getTag();
		}
		// i is the group position; the holder now points at this order, so dialogs and the
		// background task act on it.
		holder.order = alOrders.get(i);
		holder.order.setTimeZone(this.storeAppCustomInfo.timeZone);
		
		// Tapping the customer area opens the remarks processing dialog for this holder.
		holder.ll_customerpart.setOnClickListener(new RemarkSwitchOnClickListener(context, holder));
		// Server-corrected current time in the store time zone; used below to tell bookings
		// accepted in the future from past ones.
		Calendar sipServerCorrectedNow = StoreAppUtils.getSIPServerCorrectedNow(this.storeAppCustomInfo.timeZone);

		holder.ll_purpose.setVisibility(View.VISIBLE);
		// Each known purpose gets its own icon; any other value hides the purpose row.
		switch (holder.order.ePurpose) {
		case DATE: holder.iv_purpose.setImageResource(R.drawable.icon_orderlist_purpose_1); break;
		case BUSINESS: holder.iv_purpose.setImageResource(R.drawable.icon_orderlist_purpose_2); break;
		case FRIENDS: holder.iv_purpose.setImageResource(R.drawable.icon_orderlist_purpose_3); break;
		case FAMILY: holder.iv_purpose.setImageResource(R.drawable.icon_orderlist_purpose_4); break;
		case OTHER: holder.iv_purpose.setImageResource(R.drawable.icon_orderlist_purpose_5); break;
		default: holder.ll_purpose.setVisibility(View.GONE); break;
		}
		// Free text replaces the localized label only for OTHER with non-empty text. The label is
		// set even when the row was hidden above.
		if (holder.order.ePurpose==EnumBookingPurpose.OTHER && holder.order.strPurpose.length()>0) {
			holder.tv_purpose.setText(holder.order.strPurpose);
		} else {
			holder.tv_purpose.setText(holder.order.ePurpose.getLocalizedString(context));
		}
		
		// Explicit manual contact results get their own icon and text. Any other status falls to
		// default, where an empty primary phone shows the no-way state and any phone shows
		// not-yet.
		switch(holder.order.eManualContactStatus) {
		case NORESPONSE: holder.iv_manualnotistatus.setImageResource(R.drawable.icon_manual_contact_noresponse); holder.tv_manualnotistatus.setText(context.getString(R.string.smblf_manualnoti_2B)); break;
		case AFK: holder.iv_manualnotistatus.setImageResource(R.drawable.icon_manual_contact_noresponse); holder.tv_manualnotistatus.setText(context.getString(R.string.smblf_manualnoti_2G)); break;
		case CONFIRMED: holder.iv_manualnotistatus.setImageResource(R.drawable.icon_manual_contact_confirmed); holder.tv_manualnotistatus.setText(context.getString(R.string.smblf_manualnoti_2A)); break;
		case NOTME: holder.iv_manualnotistatus.setImageResource(R.drawable.icon_manual_contact_notme); holder.tv_manualnotistatus.setText(context.getString(R.string.smblf_manualnoti_2E));break;
		default: {
				if (holder.order.mReceiver.getPrimaryPhone().length()==0) {
					holder.iv_manualnotistatus.setImageResource(R.drawable.icon_manual_contact_noway); holder.tv_manualnotistatus.setText(context.getString(R.string.smblf_manualnoti_2C));
				} else {
					holder.iv_manualnotistatus.setImageResource(R.drawable.icon_manual_contact_notyet); holder.tv_manualnotistatus.setText(context.getString(R.string.smblf_manualnoti_2D));
				}
			}
			break;
		}
		
		// Results 0, 3 and 4 have their own icon and text; any other value shows not-yet. For 4
		// the text also depends on whether more than one warning has been sent.
		switch(holder.order.judgeWillSendNotification()){
		case 0: holder.iv_sysnotistatus.setImageResource(R.drawable.icon_noti_cantsend); holder.tv_sysnotistatus.setText(context.getString(R.string.smblf_sysnoti_3A)); break;
		case 3: holder.iv_sysnotistatus.setImageResource(R.drawable.icon_noti_noresponse); holder.tv_sysnotistatus.setText(context.getString(R.string.smblf_sysnoti_3C)); break;
		case 4: holder.iv_sysnotistatus.setImageResource(R.drawable.icon_noti_confirmed); holder.tv_sysnotistatus.setText(holder.order.iWarnSentCount>1?context.getString(R.string.smblf_sysnoti_3E):context.getString(R.string.smblf_sysnoti_3D)); break;
		default: holder.iv_sysnotistatus.setImageResource(R.drawable.icon_noti_notyet); holder.tv_sysnotistatus.setText(context.getString(R.string.smblf_sysnoti_3B)); break;
		}
		// Builds the remark line: private room, then baby seats joined with " / ", then order
		// remarks on a new line. Example: private room, 2 baby seats and a remark give "room label
		// / baby seat label 2 unit" followed by a line with the remark.
		StringBuilder sb= new StringBuilder();
		if (holder.order.eBox==EnumYesNo.YES) sb.append(context.getString(R.string.smblf_filter_privateroom));
		if (holder.order.iBabySeat>0) {
			if (sb.length()>0) sb.append(" / ");
			sb.append(context.getString(R.string.sb_babyseat)).append(" ").append(holder.order.iBabySeat).append(" ").append(context.getString(R.string.babyseat_unit));
		}
		if (holder.order.orderRemarks.length()>0) {
			if (sb.length()>0) sb.append("\n");
			sb.append(holder.order.orderRemarks);
		}
		holder.tv_remarks.setText(sb);
		// The row is hidden when nothing was appended; the gray icon marks remarks already
		// processed.
		if (sb.length()>0) {
			holder.ll_remarks.setVisibility(View.VISIBLE);
			if (holder.order.eOpProcessed==EnumYesNo.YES) {
				holder.iv_remarks.setImageResource(R.drawable.icon_remarks_gray);
			} else {
				holder.iv_remarks.setImageResource(R.drawable.icon_remarks);
			}
		} else {
			holder.ll_remarks.setVisibility(View.GONE);
		}
		
		// Store-only remarks show in their own row, hidden when empty.
		holder.tv_storeremarks.setText(holder.order.strStoreRemarks);
		if (holder.order.strStoreRemarks.length()>0) {
			holder.ll_storeremarks.setVisibility(View.VISIBLE);
		} else {
			holder.ll_storeremarks.setVisibility(View.GONE);
		}

		// The seat text turns yellow when iSeatingStatus is 1 and no tables are assigned yet.
		SpannableStringBuilder sbText = AmstUtils.generateSeatText(context, holder.order);
		if (holder.order.iSeatingStatus == 1 && holder.order.ilhmTables.size() == 0) {
			sbText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow)), 0, sbText.length(), 0);
		}
		holder.tv_showseats.setText(sbText);

		// The lock label shows for any positive iSeatLock.
		if (holder.order.iSeatLock>0) {
			holder.tv_seatlock.setVisibility(View.VISIBLE);
		} else {
			holder.tv_seatlock.setVisibility(View.GONE);
		}
		// The deposit row shows for any state other than None; its click listener and text are set
		// in either case.
		if (holder.order.depositState != PaymentState.None) {
			holder.ll_depositstatus.setVisibility(View.VISIBLE);
		} else {
			holder.ll_depositstatus.setVisibility(View.GONE);
		}
		holder.tv_depositstatus.setOnClickListener(new ToPaymentInfoOnClickListener(context, holder.order));
		AmstUtils.setTextViewWithDepositStatus(context, holder.tv_depositstatus, holder.order);

		sbText = new SpannableStringBuilder();
		// Buffer-time label built from a fixed prefix, the order's iBufferTime and the localized
		// minute unit.
		String strBufferTime = "清桌緩衝: " + holder.order.iBufferTime + " " + context.getString(R.string.amst_minute_unit);
		int iBufferTimeColor = Color.BLACK;
		// Colour compares the order's buffer with the store default for its due date: above uses
		// the main colour, below uses the bean colour, equal stays black. Example: default 15,
		// order 20 gives the main colour.
		if (holder.order.iBufferTime > this.storeAppCustomInfo.getStoreDefaultBufferTime(holder.order.cDueDate)) {
			iBufferTimeColor = ContextCompat.getColor(context, R.color.sm_maincolor);
		} else if (holder.order.iBufferTime < this.storeAppCustomInfo.getStoreDefaultBufferTime(holder.order.cDueDate)) {
			iBufferTimeColor = ContextCompat.getColor(context, R.color.sm_bean);
		}
		// The span covers the whole label.
		sbText.append(strBufferTime).setSpan(new ForegroundColorSpan(iBufferTimeColor), 0, strBufferTime.length() + 0, 0);

		holder.tv_buffertime.setText(sbText);

		// The accept time picks one of three button layouts below: inside the care duration, still
		// in the future, or past.
		Calendar cAcceptDateTime = holder.order.getAcceptedDateTime();
		holder.tv_btn0.setBackgroundResource(R.drawable.arc_btn_oinmain_def);
		EnumYesNo eWarnResponse = holder.order.eWarnResponse;
		
		
		// The contact button always opens the contact fragment, whatever the state.
		holder.tv_btn1.setOnClickListener(new ToContactFragmentOnClickListener(context, holder.order.orderId));
		OrderState orderStatus = holder.order.orderState;
		
		
		// Checked first, so an accept time that is both inside the care duration and in the future
		// takes this branch.
		if (StoreAppUtils.isInCareDuration(cAcceptDateTime)) {
			holder.tv_btn0.setText(context.getString(R.string.smblf_extra));

			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_white);

			holder.tv_btn0.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
			holder.tv_btn0.setOnClickListener(new ExtraDialogOnClickListener(holder.order.orderId));
			// Open and accepted orders get a filled seat button: main colour when accepted with
			// tables, bean colour otherwise. Other states get an outlined button with no click.
			if (orderStatus == OrderState.Requested || orderStatus == OrderState.Reserved || orderStatus == OrderState.Accepted) {
				holder.tv_showseats.setTextColor(0xFFFFFFFF);
				if (orderStatus == OrderState.Accepted && holder.order.ilhmTables.size()>0) {
					holder.tv_showseats.setBackground(AmstUtils.getRoundRectDrawable(0, AmstUtils.dipToPixels(context, 8), ContextCompat.getColor(context, R.color.sm_maincolor), 0));
				} else {
					holder.tv_showseats.setBackground(AmstUtils.getRoundRectDrawable(0, AmstUtils.dipToPixels(context, 8), ContextCompat.getColor(context, R.color.sm_bean), 0));
				}
				holder.tv_showseats.setOnClickListener(new ToChangeSeatOnlyOnClickListener(context, holder.order.orderId));
				// Long press for the seat lock is only for Requested and Reserved; it is cleared
				// otherwise so a recycled cell drops an older listener.
				if (orderStatus == OrderState.Requested || orderStatus == OrderState.Reserved) {
					holder.tv_showseats.setOnLongClickListener(new SeatLockOnLongClickListener(context, holder.order));
				} else {
					holder.tv_showseats.setOnLongClickListener(null);
				}
				// A Requested order shows a process-request label instead of its seat text.
				if (holder.order.orderState == OrderState.Requested) {
					holder.tv_showseats.setText(context.getString(R.string.smblf_process_request));
				}
			} else {
				holder.tv_showseats.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
				holder.tv_showseats.setBackground(AmstUtils.getRoundRectDrawable(4, AmstUtils.dipToPixels(context, 8), 0, ContextCompat.getColor(context, R.color.sm_maincolor)));
				holder.tv_showseats.setOnClickListener(null);
				holder.tv_showseats.setOnLongClickListener(null);
			}
			// The second button depends on state: accepted can be marked done, done opens edit,
			// canceled depends on where the order came from, and the rest go to seating.
			if ( orderStatus == OrderState.Accepted) {
				holder.tv_btn2.setText(context.getString(R.string.smblf_done));
				holder.tv_btn2.setOnClickListener(new OrderNextActionOnClickListener(context, holder.order.orderId));
				
			} else if (orderStatus == OrderState.Done) {
				holder.tv_btn2.setText(context.getString(R.string.smblf_edit));
				holder.tv_btn2.setOnClickListener(new ToBookingInfoEditOnClickListener(context, holder.order.orderId, true));
			} else if (orderStatus == OrderState.Canceled) {
				
				// A canceled standby order is put straight back to Reserved; other canceled orders
				// open edit.
				if (holder.order.eOrderFrom == EnumOrderFrom.Standby) {
					holder.tv_btn2.setText(context.getString(R.string.smblf_recoverstandby));
					holder.tv_btn2.setOnClickListener(new ChangeOrderStateOnClickListener(holder.order.orderId, OrderState.Reserved));
				} else {
					holder.tv_btn2.setText(context.getString(R.string.smblf_edit));
					holder.tv_btn2.setOnClickListener(new ToBookingInfoEditOnClickListener(context, holder.order.orderId, true));
				}
			} else {
				// With the table view feature, the skip-party-adjust setting picks the seat
				// matching screen or the party-size dialog; without it OrderNextAction is used. A
				// Requested order then overrides both text and listener with edit.
				if (storeAppCustomInfo.hasSystemFeatureTableView()) {

                    if (myInfo.eConfigSkipPartyAdjustDialog == EnumYesNo.YES)
                        holder.tv_btn2.setOnClickListener(new ToMatchingViewForSeatingOnClickListener(holder.order.orderId));
                    else
					    holder.tv_btn2.setOnClickListener(new ShowChangePeopleDialogOnClickListener(context, holder.order.orderId));

				} else {
					holder.tv_btn2.setOnClickListener(new OrderNextActionOnClickListener(context, holder.order.orderId));
				}

				if (orderStatus == OrderState.Requested) {
					holder.tv_btn2.setText(context.getString(R.string.smblf_edit));
					holder.tv_btn2.setOnClickListener(new ToBookingInfoEditOnClickListener(context, holder.order.orderId, true));
				} else {
					holder.tv_btn2.setText(context.getString(R.string.smblf_accept));
				}
			}
		} else if (cAcceptDateTime.compareTo(sipServerCorrectedNow)>0) {
			if (orderStatus == OrderState.Requested || orderStatus == OrderState.Reserved) {
				holder.tv_showseats.setTextColor(0xFFFFFFFF);
				holder.tv_showseats.setBackground(AmstUtils.getRoundRectDrawable(0, AmstUtils.dipToPixels(context, 8), ContextCompat.getColor(context, R.color.sm_bean), 0));
				holder.tv_showseats.setOnClickListener(new ToChangeSeatOnlyOnClickListener(context, holder.order.orderId));
				holder.tv_showseats.setOnLongClickListener(new SeatLockOnLongClickListener(context, holder.order));
			} else {
				holder.tv_showseats.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
				holder.tv_showseats.setBackground(AmstUtils.getRoundRectDrawable(4, AmstUtils.dipToPixels(context, 8), 0, ContextCompat.getColor(context, R.color.sm_maincolor)));
				holder.tv_showseats.setOnClickListener(null);
				holder.tv_showseats.setOnLongClickListener(null);
			}
			if (holder.order.orderState == OrderState.Requested) {
				holder.tv_showseats.setText(context.getString(R.string.smblf_process_request));
			}

			holder.tv_btn0.setText(context.getString(R.string.smblf_extra));
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_white);
			holder.tv_btn0.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
			holder.tv_btn0.setOnClickListener(new ExtraDialogOnClickListener(holder.order.orderId));
			holder.tv_btn2.setText(context.getString(R.string.smblf_edit));
			holder.tv_btn2.setOnClickListener(new ToBookingInfoEditOnClickListener(context, holder.order.orderId, true));
		} else {
			holder.tv_showseats.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
			holder.tv_showseats.setBackground(AmstUtils.getRoundRectDrawable(4, AmstUtils.dipToPixels(context, 8), 0, ContextCompat.getColor(context, R.color.sm_maincolor)));
			holder.tv_showseats.setOnClickListener(null);
			holder.tv_showseats.setOnLongClickListener(null);
			
			holder.tv_btn0.setText(context.getString(R.string.smblf_extra));
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_white);
			holder.tv_btn0.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
			holder.tv_btn0.setOnClickListener(new ExtraDialogOnClickListener(holder.order.orderId));
				
			storeAppCustomInfo.hasSystemFeatureOrder();
			if (orderStatus==OrderState.Accepted) {
				holder.tv_btn2.setText(context.getString(R.string.smblf_done));
				holder.tv_btn2.setOnClickListener(new OrderNextActionOnClickListener(context, holder.order.orderId));
			} else {
				holder.tv_btn2.setText(context.getString(R.string.smblf_readonly));
				holder.tv_btn2.setOnClickListener(new ToBookingInfoEditOnClickListener(context, holder.order.orderId, false));
			}
		}
		
		// Without the table view feature the seat button keeps its layout space but is not drawn.
		if (storeAppCustomInfo.hasSystemFeatureTableView()) {
			holder.tv_showseats.setVisibility(View.VISIBLE);
		} else {
			holder.tv_showseats.setVisibility(View.INVISIBLE);
		}
		// The badge is created once per holder and attached to the contact button; later binds
		// only show, hide or relabel it.
		if (holder.bvAccountStatus==null) {
			holder.bvAccountStatus = new BadgeView(context, holder.tv_btn1, true);
			holder.bvAccountStatus.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			holder.bvAccountStatus.setTextColor(Color.BLACK);
			holder.bvAccountStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.bvAccountStatus.setBadgeBackgroundColor(ContextCompat.getColor(context, R.color.sm_main_brown));
			holder.bvAccountStatus.setPadding(badgePadding, badgePadding, badgePadding, badgePadding);
		}
		// the order owner plus any invited group members
		int iGroupCount = 1;
		if (holder.order.mGroupInviteInfo!=null)
			iGroupCount = holder.order.mGroupInviteInfo.alMembers.size() + 1;
		// The badge shows only for two or more people. Example: three invited members gives 4.
		if (iGroupCount>1) {
			holder.bvAccountStatus.show();
			holder.bvAccountStatus.setText(String.valueOf(iGroupCount));
		} else {
			holder.bvAccountStatus.hide();
		}

		// A new task and runner are made on every bind; the task writes its results into this
		// holder and posts the holder to the refresh handler.
		BookingHistoryCalcTask task = new BookingHistoryCalcTask(holder);
		TaskRunner runner = new TaskRunner();
		runner.executeAsync(task);
		return v;
	}

	/**
	 * View cache for one child cell, plus the data the background task fills: booking history
	 * result, last visit date, latest change log and the issuer shown for that log.
	 */
	public static class ChildCellHolder {
		public StoreAppOrder order = null;
		public LinearLayout ll_purpose, ll_sysnotistatus, ll_manualnotistatus, ll_remarks, ll_storeremarks, ll_depositstatus, ll_customerpart, ll_childbottom;
		public ImageView iv_purpose,iv_sysnotistatus,iv_manualnotistatus,iv_remarks;
		public TextView tv_showseats, tv_seatlock, tv_purpose, tv_storeremarks, tv_sysnotistatus, tv_manualnotistatus, tv_remarks, tv_depositstatus, tv_buffertime, tv_staffname, tv_stafftitle, tv_lastmod, tv_btn0, tv_btn1, tv_btn2, tv_bookinghistory, tv_lasttime;
		/**
		 * Set by BookingHistoryCalcTask; null when a store-entered or walk-in order has no order
		 * phone.
		 */
		public IntHolder iIBookingHistory = null;
		public Calendar cLastVisitDate = null;
		public BadgeView bvAccountStatus;
		public RatingBar ratingbar;
		/**
		 * Latest change log, or null when none exists; reset on each task run.
		 */
		public StoreAppLog mOrderLog = null;
		/**
		 * Who to show as the log's author; null exactly when mOrderLog is null.
		 */
		public StoreAppGeneralUserInfo mLogIssuerInfo = null;
		public TextView tv_logaction,tv_logdetail;
	}

	/**
	 * Performs the database lookups for one child holder when run by TaskRunner and sends the
	 * filled holder to exlvCellBookingHistoryRefreshHandler; the loading hooks do nothing.
	 */
	public class BookingHistoryCalcTask extends BaseTask<Integer> {
		private ChildCellHolder holder;
		public BookingHistoryCalcTask(ChildCellHolder holder) {
			super();
			this.holder = holder;
		}

		@Override
		public void setUiForLoading() {

		}

		@Override
		public Integer call() throws Exception {
			if (exlvCellBookingHistoryRefreshHandler!=null) {
				// Store-entered and walk-in orders are matched by their order phone. Other orders
				// are matched by the receiver's server id. When more than one ORDER_PHONE entry
				// exists, the last one wins. With no phone, the history fields stay empty.
				if (holder.order.eOrderFrom == EnumOrderFrom.StoreSelf ||
						holder.order.eOrderFrom == EnumOrderFrom.Walkin) {
					String strPhone = "";
					for(ContactMethod iType: holder.order.mReceiver.alContactMethod) {
						if (iType.eType==EnumContactMethod.ORDER_PHONE) {
							strPhone = iType.param1;
						}
					}
					if (strPhone.length()>0) {
						holder.iIBookingHistory = StoreAppDBUtils.queryOrderByContactIdOrPhone(holder.order.strStoreId, 0, strPhone);
						holder.cLastVisitDate = StoreAppDBUtils.queryUserLastBookingDateByContactIdOrPhone(holder.order.strStoreId, 0, strPhone);
					} else {
						holder.iIBookingHistory = null;
						holder.cLastVisitDate = null;
					}
				} else {
					holder.iIBookingHistory = StoreAppDBUtils.queryOrderByContactId(holder.order.strStoreId, holder.order.mReceiver.iServerDbId);
					holder.cLastVisitDate = StoreAppDBUtils.queryUserLastBookingDateByContactId(holder.order.strStoreId, holder.order.mReceiver.iServerDbId);
				}
				// Reset first so a holder reused from an earlier order does not keep that order's
				// log when no row is found.
				holder.mOrderLog = null;
				// Only the first cursor row is read, and the cursor is closed whether or not it
				// had a row.
				Cursor c = StoreAppDBUtils.queryOrderChangeLog(holder.order.orderId);
				if (c!=null) {
					if (c.moveToFirst()) {
						holder.mOrderLog = StoreAppDBUtils.getOrderChangeLog(c);
					}
					c.close();
				}
				if (holder.mOrderLog == null) {
					// an order without a change log has no issuer to show
					holder.mLogIssuerInfo = null;
				} else if (holder.mOrderLog.iOperatorMainId < 0) {
					// A negative operator id: the title is the log's strParam3, else the
					// receiver's name when the receiver has a server id above 0, else the generic
					// customer label.
					holder.mLogIssuerInfo = new StoreAppGeneralUserInfo();
					if (holder.mOrderLog.strParam3.length()>0) {
						holder.mLogIssuerInfo.strTitle = holder.mOrderLog.strParam3;
					} else if (holder.order.mReceiver.iServerDbId>0){
						holder.mLogIssuerInfo.strTitle = holder.order.mReceiver.strName;
					} else {
						holder.mLogIssuerInfo.strTitle = context.getString(R.string.customer);
					}
				} else if (holder.mOrderLog.iOperatorMainId==0) {
					// Operator id 0: title from strParam3, else the device-or-system label.
					holder.mLogIssuerInfo = new StoreAppGeneralUserInfo();
					if (holder.mOrderLog.strParam3.length()>0) {
						holder.mLogIssuerInfo.strTitle = holder.mOrderLog.strParam3;
					} else {
						holder.mLogIssuerInfo.strTitle = context.getString(R.string.deviceorsystem);
					}
				} else if (holder.mOrderLog.iOperatorMainId==myInfo.iServerDbId) {
					// The log's operator is the current user, so that user's info is used.
					holder.mLogIssuerInfo = myInfo.clone();
				}
				else {
					// Any other operator: only a title is known, taken from strParam3.
					holder.mLogIssuerInfo = new StoreAppGeneralUserInfo();
					holder.mLogIssuerInfo.strTitle = holder.mOrderLog.strParam3;
				}
				// ASO logs with ASO mode on and a positive operator show strParam3 as the name
				// with no title; this check runs first. Otherwise a male or female issuer's title
				// becomes the localized gender word, and Other1 with an empty title becomes the
				// customer label.
				if (holder.mLogIssuerInfo!=null) {
					if (holder.mOrderLog.eCategory == EnumLogCategory.ASO && myInfo.eAsoMode == EnumYesNo.YES && holder.mOrderLog.iOperatorMainId>0) {
						holder.mLogIssuerInfo.strName = holder.mOrderLog.strParam3;
						holder.mLogIssuerInfo.strTitle = "";
					} else if (holder.mLogIssuerInfo.eGender == EnumGender.Male || holder.mLogIssuerInfo.eGender == EnumGender.Female) {
						holder.mLogIssuerInfo.strTitle = holder.mLogIssuerInfo.eGender.getLocalizedString(context);
					} else if (holder.mLogIssuerInfo.eGender == EnumGender.Other1 && holder.mLogIssuerInfo.strTitle.length()==0) {
						holder.mLogIssuerInfo.strTitle = context.getString(R.string.customer);
					}
				}

				// The handler receives the holder with what set to the REFRESHDATA ordinal.
				Message msg = Message.obtain();
				msg.what = EnumUICommand.REFRESHDATA.ordinal();
				msg.obj = holder;
				exlvCellBookingHistoryRefreshHandler.sendMessage(msg);
			}
			return 0;
		}

		@Override
		public void setDataAfterLoading(Integer arg0) {
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child cells are not selectable; their buttons handle taps.
		return false;
	}

	/**
	 * Padding applied to each side of the group-count badge.
	 */
	private int badgePadding = 4;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public int getGroupTypeCount() {
		// One group view type, so every recycled group view can be reused for any row.
		return 1;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return 0;
	}

	/**
	 * Opens the remarks processing dialog at the top of the screen. The shared flag is cleared
	 * right after show returns, since show does not wait for the dialog to close.
	 */
	private class RemarkSwitchOnClickListener implements View.OnClickListener {
		private Activity context;
		private ChildCellHolder holder;

		public RemarkSwitchOnClickListener(Activity _activity, ChildCellHolder holder) {
			super();
			this.context = _activity;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick) {
				if (bRunningLastclick) {
					return;
				}
				bRunningLastclick = true;
			}

			StoreManagerProcessRemarksDialog storeManagerProcessRemarksDialog = new StoreManagerProcessRemarksDialog(context, holder);
			storeManagerProcessRemarksDialog.getWindow().setGravity(Gravity.TOP);
			storeManagerProcessRemarksDialog.show();

			synchronized (bRunningLastclick) {
				bRunningLastclick = false;
			}
		}
	}

	/**
	 * Opens the simple booking list in payment-info mode for this one order, with
	 * showcanceledorder set so the request also covers canceled orders.
	 */
	private class ToPaymentInfoOnClickListener implements View.OnClickListener {
		private Activity context;
		private StoreAppOrder order;

		public ToPaymentInfoOnClickListener(Activity _activity, StoreAppOrder _order) {
			super();
			this.context = _activity;
			this.order = _order;
		}

		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick) {
				if (bRunningLastclick) {
					return;
				}
				bRunningLastclick = true;
			}

			Intent intent = new Intent(context, StoreAppFragmentActivity.class);
			intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
			intent.putExtra(StoreManagerBookingListSimpleFragment.EOpMode.class.getName(), StoreManagerBookingListSimpleFragment.EOpMode.PAYMENTINFO.ordinal());
			intent.putExtra("arorders", order.orderId);
			intent.putExtra("showcanceledorder", true);
			context.startActivity(intent);

			synchronized (bRunningLastclick) {
				bRunningLastclick = false;
			}
		}
	}

	/**
	 * Opens the booking function dialog for the order, passing the tapped view; each click builds
	 * a new dialog into the field.
	 */
	private class ExtraDialogOnClickListener implements View.OnClickListener {
		private StoreManagerNewBookingFunctionDialog dialog = null;
		private String strOrderId;

		public ExtraDialogOnClickListener(String strOrderId) {
			super();
			this.strOrderId = strOrderId;
		}

		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick) {
				if (bRunningLastclick) {
					return;
				}
				bRunningLastclick = true;
			}

			dialog = new StoreManagerNewBookingFunctionDialog(context, strOrderId, v);
			dialog.show();

			synchronized (bRunningLastclick) {
				bRunningLastclick = false;
			}
		}
	}

	/**
	 * Loads the order by id into a fresh booking model and asks it to move to the given state. The
	 * model handler is told not to finish the activity when done.
	 */
	private class ChangeOrderStateOnClickListener implements View.OnClickListener {
		private String strOrderId;
		private OrderState orderState;
		public ChangeOrderStateOnClickListener(String strOrderId, OrderState orderState) {
			super();
			this.strOrderId = strOrderId;
			this.orderState = orderState;
		}

		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick) {
				if (bRunningLastclick) {
					return;
				}
				bRunningLastclick = true;
			}

			StoreAppBookingModelHandler sabmHandler = new StoreAppBookingModelHandler(context);
			sabmHandler.setFinishActivityWhenDone(false);
			StoreAppBookingModel sabm = new StoreAppBookingModel(context, null);
			sabm.setOuterHandler(sabmHandler);
			sabm.initFromOrderId(strOrderId);
			sabm.setOrderState(orderState);
			sabm.ProcessUpdateOrderState();
			synchronized (bRunningLastclick) {
				bRunningLastclick = false;
			}
		}
	}

	/**
	 * Goes straight to the seat matching screen in NORMAL mode with the deposit button disabled;
	 * this listener does not check the shared flag.
	 */
	private class ToMatchingViewForSeatingOnClickListener implements View.OnClickListener {
		String orderId;

		public ToMatchingViewForSeatingOnClickListener(String orderId) {
			super();
			this.orderId = orderId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, StoreAppFragmentActivity.class);
			intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
			intent.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), StoreManagerBookingNewSeatFragment.EOpMode.NORMAL.ordinal());
			intent.putExtra("disabledepositbtn", true);
			intent.putExtra("orderid", orderId);
			context.startActivity(intent);
		}
	}

	/**
	 * Long press on the seat button opens showSeatLockDialog for the bound order.
	 */
	private class SeatLockOnLongClickListener implements View.OnLongClickListener {
		Context context;
		StoreAppOrder order;

		public SeatLockOnLongClickListener(Context _context, StoreAppOrder _order) {
			super();
			this.context = _context;
			this.order = _order;
		}
		
		@Override
		public boolean onLongClick(View v) {
			showSeatLockDialog(order);
			// Returning true consumes the long click.
			return true;
		}
	}
	/**
	 * Opens the contact dialog for the order's id under the shared flag.
	 */
	private class ToContactDialogOnClickListener implements View.OnClickListener {
		private StoreAppOrder order;
		public ToContactDialogOnClickListener(StoreAppOrder _order) {
			super();
			this.order = _order;
		}
		
		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick) {
				if (bRunningLastclick) {
					return;
				}
				bRunningLastclick = true;
			}

			StoreManagerContactDialog storeManagerContactDialog = new StoreManagerContactDialog(context, order.orderId);
			storeManagerContactDialog.show();
			synchronized (bRunningLastclick) {
				bRunningLastclick = false;
			}
		}
	}
	/**
	 * Loads the order into a booking model, shows its store remarks in a RemarkPopupWindow and
	 * saves on dismiss through RemarkOnDismissListener. The input switch handler gets message 0
	 * after show and 8 on dismiss.
	 */
	private class StoreRemarksOnClickListener implements View.OnClickListener {
		private String strOrderId;

		public StoreRemarksOnClickListener(String strOrderId) {
			super();
			this.strOrderId = strOrderId;
		}

		@Override
		public void onClick(View v) {
			synchronized (bRunningLastclick) {
				if (bRunningLastclick) {
					return;
				}
				bRunningLastclick = true;
			}

			// Created on first use and kept in the adapter for later clicks.
			if (inputWindowsSwitchHandler == null) {
				inputWindowsSwitchHandler = new InputWindowsSwitchHandler(context);
			}
			StoreAppBookingModelHandler sabmHandler = new StoreAppBookingModelHandler(context);
			StoreAppBookingModel sabm = new StoreAppBookingModel(context, null);
			sabm.initFromOrderId(strOrderId);
			sabm.setOuterHandler(sabmHandler);
			RemarkPopupWindow remarkPopupWindow = new RemarkPopupWindow(context, sabm.getStoreRemarks());
			remarkPopupWindow.setOnDismissListener(new RemarkOnDismissListener(sabm));
			remarkPopupWindow.show();
			if (inputWindowsSwitchHandler != null) {
				inputWindowsSwitchHandler.sendEmptyMessage(0);
			}

			synchronized (bRunningLastclick) {
				bRunningLastclick = false;
			}
		}
	}

	/**
	 * Saves only when the edited text differs from the model's, ignoring case, so a change in
	 * letter case alone is not saved.
	 */
	public class RemarkOnDismissListener implements DialogInterface.OnDismissListener {
		private StoreAppBookingModel sabm;

		public RemarkOnDismissListener(StoreAppBookingModel _sabm) {
			super();
			this.sabm = _sabm;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (inputWindowsSwitchHandler != null) {
				inputWindowsSwitchHandler.sendEmptyMessage(8);
			}
			if (dialog instanceof RemarkPopupWindow) {
				RemarkPopupWindow remarkPopupWindow = (RemarkPopupWindow) dialog;
				if (!sabm.getStoreRemarks().equalsIgnoreCase(remarkPopupWindow.et_remarks.getText().toString())) {
					sabm.setStoreRemarks(remarkPopupWindow.et_remarks.getText().toString());
					sabm.ProcessUpdateOrder();
				}
			}
		}
	}

	/**
	 * Dialog holding one remarks EditText preset to the given text, placed from the top-left
	 * corner when shown.
	 */
	public class RemarkPopupWindow extends Dialog {
		private View anchor;
		private Context context;
		private View contentView;
		private DisplayMetrics displayMetrics;
		private EditText et_remarks;

		public RemarkPopupWindow(Context _context, String strRemarks) {
			super(_context);
			this.context = _context;
			contentView = View.inflate(_context, R.layout.sm_remarkpopupwindow, null);
			setContentView(contentView);
			displayMetrics = _context.getResources().getDisplayMetrics();
			et_remarks = (EditText) contentView.findViewById(R.id.et_remarks);
			et_remarks.setText(strRemarks);
		}

		@Override
		public void show() {
			Window window = getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			// Measuring with 0 specs (unspecified) gives the content's natural size, which the
			// centring below uses.
			contentView.measure(0, 0);
			// With an anchor, the left edges line up in window coordinates and the popup sits at
			// the top.
			if (anchor != null) {
				int[] location = new int[2];
				anchor.getLocationInWindow(location);
				Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
				lp.x = anchorRect.left;
				lp.y = 0;
			} else {
				// Centred horizontally at half the screen width. Example: 1080 pixels wide and
				// content 400 wide gives x = 340 and width 540.
				lp.x = (displayMetrics.widthPixels - contentView.getMeasuredWidth()) / 2;
				lp.y = (displayMetrics.widthPixels - contentView.getMeasuredHeight()) / 5;
				lp.width = displayMetrics.widthPixels / 2;
			}
			window.setAttributes(lp);
			super.show();
		}
	}
	/**
	 * Handles seat management events for one booking model loaded by showSeatLockDialog. On
	 * LOAD_DONE for an open order it asks for an automatic table solution, marks the tables that
	 * solution gives this order, and either locks and saves the order with them or opens the seat
	 * screen for a manual choice.
	 */
	private class MySeatManagementHandler extends SeatManagementHandler {
		private StoreAppBookingModel sabm;
		private StoreAppSeatManagement storeAppSeatManagement;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is used as an index into EnumCommands, so it must be a valid ordinal.
			EnumCommands cmd = EnumCommands.values()[msg.what];
			switch (cmd) {
				case LOAD_DONE: {
					// Only Requested and Reserved orders are seated; others just close the
					// progress dialog.
					if (sabm.getOrder().orderState == OrderState.Requested || sabm.getOrder().orderState == OrderState.Reserved) {
						StoreAppSeatManagement.AutoTableSolution autoSolution = storeAppSeatManagement.calcIsOverChosen(false);
						if (autoSolution != null) {
							ArrayList<StoreAppSeatInfo> alOrderInfos = null;
							StoreAppOrder currentOrder = null;
							// Finds this order's entry by id ignoring case; if several match, the
							// last one wins.
							for (Map.Entry<StoreAppOrder, ArrayList<StoreAppSeatInfo>> m : autoSolution.hmOrderSeats.entrySet()) {
								if (m.getKey().orderId.equalsIgnoreCase(sabm.getOrder().orderId)) {
									alOrderInfos = m.getValue();
									currentOrder = m.getKey();
								}
							}
							if (alOrderInfos != null && alOrderInfos.size() > 0) {
								storeAppSeatManagement.markTableByInfos(alOrderInfos, true);
							}
							// Any chosen table counts as success: the order's entry leaves the
							// solution, iSeatLock becomes 1 and the order is saved. Otherwise the
							// model is carried to the seat screen, in WALKIN mode for a new order
							// and NORMAL otherwise.
							if (storeAppSeatManagement.getChoosedTables().size() > 0) {
								autoSolution.hmOrderSeats.remove(currentOrder);
								sabm.getOrder().iSeatLock = 1;
								sabm.ProcessUpdateOrder(true, true);
							} else {
								storeAppSeatManagement.setNowProcessingOrder(sabm.getOrder());
								StoreAppBookingModel.setCarriedModel(sabm);
								Intent intent = new Intent(context, StoreAppFragmentActivity.class);
								intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingNewSeatFragment.class.getName());
								intent.putExtra(StoreManagerBookingNewSeatFragment.EOpMode.class.getName(), (sabm.isNewOrder() ? StoreManagerBookingNewSeatFragment.EOpMode.WALKIN : StoreManagerBookingNewSeatFragment.EOpMode.NORMAL).ordinal());
								intent.putExtra("disabledepositbtn", true);

								context.startActivity(intent);
							}
						}
					}

					// Closes the progress dialog opened on LOADING_DATA, whatever the LOAD_DONE
					// outcome.
					AmstUtils.CloseProgressDialog();
				} break;
				case LOADING_DATA:
					AmstUtils.ShowProgressDialog(context, true);
				break;
				case SEATMARKCHANGED: break;
				case REQUEST_INC_NEXT_ORDER_GAP: break;
				case REQUEST_DEC_NEXT_ORDER_GAP: break;
				case REQUEST_NO_ORDER_GAP_LIMIT: break;
				case CNF_OVERCAPACITY: break;
				case CNF_OVERBOOKING: break;
				case CNF_NOAUTOSOLUTION: break;
				case ADDWARNINGORDERS: break;
				case REMOVEWARNINGORDERS: break;
				case REMOVEALLWARNINGORDERS: break;
				case SET_SOLUTION: break;
				case SHOW_AUTOSOLUTION_DONE_DIALOG:
				break;
				// Any command not listed also closes the progress dialog; the listed ones do
				// nothing.
				default:
				AmstUtils.CloseProgressDialog();
				break;
			}
		}
		/**
		 * The seat management used on LOAD_DONE is taken from the model here.
		 */
		public MySeatManagementHandler(StoreAppBookingModel _sabm) {
			super();
			this.sabm = _sabm;
			this.storeAppSeatManagement = sabm.getStoreAppSeatManagement();
		}
	}
	
	/**
	 * Two paths. An order without tables gets no dialog: seat management is loaded for its due
	 * date with MySeatManagementHandler, which then tries automatic seating. An order with tables
	 * gets a select dialog that shows whether seating is locked and offers to release it or switch
	 * the lock.
	 */
	private void showSeatLockDialog(StoreAppOrder order) {
		
		// No load and no dialog is started for a finishing or destroyed activity.
		if (context.isFinishing() || context.isDestroyed())
			return;
		
		SpannableStringBuilder strNo = new SpannableStringBuilder();
		SpannableStringBuilder strYes = new SpannableStringBuilder();
		
		SpannableStringBuilder strBody = new SpannableStringBuilder();
		strBody.append("目前配座是 ");
		
		if (order.ilhmTables.size()==0) {
			StoreAppBookingModel sabm = new StoreAppBookingModel(context, null);
			sabm.initFromOrderId(order.orderId);
			StoreAppSeatManagement storeAppSeatManagement = sabm.getStoreAppSeatManagement();

			storeAppSeatManagement.setNowProcessingOrder(null);
			MySeatManagementHandler seatHandler = new MySeatManagementHandler(sabm);
			storeAppSeatManagement.setHandler(seatHandler);
			// The handler is attached before setReferenceDate so any events raised from that call
			// reach MySeatManagementHandler.
			storeAppSeatManagement.setReferenceDate(order.cDueDate, storeAppCustomInfo);
			return;
		}
		
		if (order.iSeatLock > 0) {
			int iStartPosition = strBody.length();
			// The warning colour covers exactly the three characters just appended.
			strBody.append("緊鎖配").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), iStartPosition, iStartPosition + 3, 0);
			strBody.append("\n\n自動配座運算時\n本單之配用桌不會參與");
				
			strNo.append("改為鬆配");

			strYes.append("解除配座");
		} else {
			
			strBody.append("鬆匹配");
			strBody.append("\n\n啟動自動配座運算時\n本單之配用桌將可參與");
			
			strNo.append("改為緊鎖");
			
			strYes.append("解除配座");
		}
		
		IDialogEvent iDialogEvent = new IDialogEvent() {

			@Override
			public void doLeftEvent() {
				// Reloads the order by id instead of using the bound copy, clears the lock and
				// every table, and saves.
				StoreAppBookingModel sabm = new StoreAppBookingModel(context);
				sabm.initFromOrderId(order.orderId);
				sabm.getOrder().iSeatLock = 0;
				sabm.getOrder().ilhmTables.clear();
				sabm.ProcessUpdateOrder(true);
			}

			@Override
			public void doRightEvent() {
				// Flips the lock on a freshly loaded copy: any positive value becomes 0, and 0 or
				// less becomes 1.
				StoreAppBookingModel sabm = new StoreAppBookingModel(context);
				sabm.initFromOrderId(order.orderId);
				sabm.getOrder().iSeatLock = (sabm.getOrder().iSeatLock > 0 ? 0 : 1);
				sabm.ProcessUpdateOrder(true);
			}
			
		};
		
		// The title comes from resources; body and button texts are built above.
		StoreManagerSelectDialog storeManagerSelectDialog = new StoreManagerSelectDialog(context, new SpannableStringBuilder(context.getString(R.string.smblf_seatlockdialogtitle)), strBody, strYes, strNo, true, iDialogEvent);
		storeManagerSelectDialog.show();
	}
	
	/**
	 * Edits both remark texts and the processed flag for one child holder. The flag is toggled
	 * locally and mirrored on the cell's remarks icon at once; cancel restores the value held when
	 * the dialog opened, and confirm saves it.
	 */
	private class StoreManagerProcessRemarksDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
		FrameLayout flRoot;
		LinearLayout ll_scrollroot, ll_remarksprocessstatus, ll_orderremarks;
		ImageView ivCancel;
		
		TextView tv_remarksprocessstatus, tv_switchremarkprocessstatus, tv_orderremarkstitle, tv_storeremarkstitle, tv1, tv2;
		EditText et_orderremarks, et_storeremarks;
		
		ChildCellHolder holder;
		/**
		 * Working value flipped by the toggle button; saved only on confirm.
		 */
		EnumYesNo eOpProcessed = EnumYesNo.NO;
		/**
		 * The order's value when the dialog opened, restored by cancel.
		 */
		EnumYesNo eLastOpProcessed = EnumYesNo.NO;
		public StoreManagerProcessRemarksDialog(Activity activity, ChildCellHolder _holder) {
			super(activity, R.style.StoreManagerNewBookingDialog);
			
			
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			View view = View.inflate(activity, R.layout.sm_remarkprocessdialog, null);
			// Content takes 90% of the screen width and height, e.g. 1080x1920 gives 972x1728.
			setContentView(view, new ViewGroup.LayoutParams((int)(displayMetrics.widthPixels*0.9), (int)(displayMetrics.heightPixels*0.9)));

			this.holder = _holder;
			
			flRoot = (FrameLayout) view.findViewById(R.id.flRoot);
			ll_scrollroot = (LinearLayout) view.findViewById(R.id.ll_scrollroot);
			ll_remarksprocessstatus = (LinearLayout)view.findViewById(R.id.ll_remarksprocessstatus);
			ll_orderremarks = (LinearLayout) view.findViewById(R.id.ll_orderremarks);
			
			ivCancel = (ImageView)view.findViewById(R.id.ivCancel);
			
			tv_remarksprocessstatus = (TextView) view.findViewById(R.id.tv_remarksprocessstatus);
			tv_switchremarkprocessstatus = (TextView) view.findViewById(R.id.tv_switchremarkprocessstatus);
			
			tv_orderremarkstitle = (TextView) view.findViewById(R.id.tv_orderremarkstitle);
			et_orderremarks = (EditText) view.findViewById(R.id.et_orderremarks);
			tv_storeremarkstitle = (TextView) view.findViewById(R.id.tv_storeremarkstitle);
			et_storeremarks = (EditText) view.findViewById(R.id.et_storeremarks);
			
			tv1 = (TextView) view.findViewById(R.id.tv1);
			tv2 = (TextView) view.findViewById(R.id.tv2);
			
			flRoot.setOnClickListener(this);
			ll_scrollroot.setOnClickListener(this);
			ivCancel.setOnClickListener(this);
			tv_switchremarkprocessstatus.setOnClickListener(this);
			tv1.setOnClickListener(this);
			tv2.setOnClickListener(this);
			
			et_storeremarks.setText(_holder.order.strStoreRemarks);
			et_orderremarks.setText(_holder.order.orderRemarks);
			
			eLastOpProcessed = _holder.order.eOpProcessed;
			eOpProcessed = _holder.order.eOpProcessed;

			// One builder is reused for both titles; each colours the two characters appended
			// after its prefix.
			SpannableStringBuilder sbTitle = new SpannableStringBuilder();
			sbTitle.clear();
			sbTitle.append("店客共享的 ");
			int startpos = sbTitle.length();
			sbTitle.append("附註").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), startpos, startpos+2, 0);
			tv_orderremarkstitle.setText(sbTitle);
			
			sbTitle.clear();
			sbTitle.append("店內專用的 ");
			startpos = sbTitle.length();
			sbTitle.append("內註").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_maincolor)), startpos, startpos+2, 0);
			tv_storeremarkstitle.setText(sbTitle);
			
			// Status text and toggle styling are set before the dialog is first shown.
			refreshUI();
			
			this.setCancelable(true);
			this.setOnDismissListener(this);
		}


		/**
		 * Builds the status text as header, coloured done or not-yet word, then footer, and styles
		 * the toggle to offer the opposite state.
		 */
		private void refreshUI() {
			if (context.isFinishing() || context.isDestroyed())
				return;
			SpannableStringBuilder sbResult = new SpannableStringBuilder();
			sbResult.append(context.getString(R.string.smblf_remarkstatus_header));
			String strInsert = "";
			if (eOpProcessed == EnumYesNo.YES) {
				strInsert = context.getString(R.string.smblf_remarkstatus_done);
			} else {
				strInsert = context.getString(R.string.smblf_remarkstatus_notyet);
			}
			int iStartPosition = sbResult.length();
			// The colour span is added only when the inserted word is non-empty.
			if (strInsert.length()>0)
				sbResult.append(strInsert).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), iStartPosition, iStartPosition + strInsert.length(), 0);
			sbResult.append(context.getString(R.string.smblf_remarkstatus_footer));
			tv_remarksprocessstatus.setText(sbResult);
			if (eOpProcessed == EnumYesNo.YES) {
				tv_switchremarkprocessstatus.setBackground(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_black));
				tv_switchremarkprocessstatus.setTextColor(Color.WHITE);

				tv_switchremarkprocessstatus.setText(context.getString(R.string.smblf_remarkstatus_setnotyet));
			} else {
				tv_switchremarkprocessstatus.setBackground(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray_orange));
				tv_switchremarkprocessstatus.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
				tv_switchremarkprocessstatus.setText(context.getString(R.string.smblf_remarkstatus_setdone));
			}
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// Tapping the backdrop dismisses without restoring the flag or the icon.
			case R.id.flRoot: this.dismiss(); break;
			case R.id.ivCancel:
			// Cancel and tv1 put the opening flag back on the order and reset the cell icon to
			// match.
			case R.id.tv1: 
				this.holder.order.eOpProcessed = eLastOpProcessed;
				if (this.holder.order.eOpProcessed == EnumYesNo.YES) {
					this.holder.iv_remarks.setImageResource(R.drawable.icon_remarks_gray);
				} else {
					this.holder.iv_remarks.setImageResource(R.drawable.icon_remarks);
				}
			this.dismiss();
			break;
			// Tapping the scroll area hides the soft keyboard.
			case R.id.ll_scrollroot: AmstUtils.close_soft_keyboard(context, v); break;
			// Reloads the order by id and compares each edited text with it, ignoring case, so a
			// change only in letter case is not saved. Changed texts are also written into the
			// holder's order so the cell matches without a reload.
			case R.id.tv2: {
				StoreAppBookingModel sabm = new StoreAppBookingModel(context, null);
				sabm.initFromOrderId(this.holder.order.orderId);

				String strRemarksNew = et_storeremarks.getText().toString();
				String orderRemarksNew = et_orderremarks.getText().toString();

				// a remark text change goes through a full order update, otherwise only the processed flag is stored
				boolean bUpdateWholeStatus = false;
				if (!sabm.getOrderRemarks().equalsIgnoreCase(orderRemarksNew)) {
					holder.order.orderRemarks = orderRemarksNew;
					sabm.setOrderRemarks(orderRemarksNew);
					bUpdateWholeStatus = true;
				}
				if (!sabm.getStoreRemarks().equalsIgnoreCase(strRemarksNew)) {
					this.holder.order.strStoreRemarks = strRemarksNew;
					sabm.setStoreRemarks(strRemarksNew);
					bUpdateWholeStatus = true;
				}
				// Example: only store remarks edited gives a full update carrying the working
				// flag; nothing edited stores just the flag through updateOrderOpProcessed.
				if (bUpdateWholeStatus) {
					sabm.getOrder().eOpProcessed = eOpProcessed;
					sabm.ProcessUpdateOrder(true);
				} else {
					this.holder.order.eOpProcessed = eOpProcessed;
					StoreAppDBUtils.updateOrderOpProcessed(this.holder.order.orderId, eOpProcessed);
				}
				this.dismiss();
				break;
			}
			// Flips the working flag and updates the cell icon at once; nothing is saved until
			// confirm.
			case R.id.tv_switchremarkprocessstatus: {
				if (eOpProcessed == EnumYesNo.YES) {
					eOpProcessed = EnumYesNo.NO;
				} else {
					eOpProcessed = EnumYesNo.YES;
				}
				if (eOpProcessed == EnumYesNo.YES) {
					this.holder.iv_remarks.setImageResource(R.drawable.icon_remarks_gray);
				} else {
					this.holder.iv_remarks.setImageResource(R.drawable.icon_remarks);
				}
				refreshUI();
				break;
			}
			default:
				break;
			}
		}

		
		@Override
		public void show() {
			// show without focus first so the dialog keeps the activity's system UI visibility
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			
			// Copies the activity's system UI visibility to the dialog window after it appears,
			// then focus is restored so the remark fields can take input.
			getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

		/**
		 * Every dismissal, by button, backdrop or back key, closes the soft keyboard.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			AmstUtils.close_soft_keyboard(context);
		}
		
	}
}
