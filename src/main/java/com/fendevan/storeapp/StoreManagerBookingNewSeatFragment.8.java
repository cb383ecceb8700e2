package com.fendevan.storeapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map.Entry;

public class StoreManagerBookingNewSeatFragment extends Fragment implements Refreshable, View.OnClickListener{
	
	public enum EOpMode{
		NORMAL,
		NEWBOOKING,
		WALKIN,
		UPDATEORDER;
	}
	private EOpMode eOpMode = EOpMode.NORMAL;
	private StoreAppBookingModel sabm = null;
	private String orderId = "";
	
	private boolean bScheduleMode = false;
	
	private View vLastClickedBtn;
	private Activity context;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private RefreshUIHandler refreshUIHandler;
	private StoreAppSeatManagement storeAppSeatManagement;
	
	// Reacts to the results of the booking model: shows the confirmation, warning and result dialogs
	private class NSFBookingResultHandler extends StoreAppBookingModelHandler{
		@Override
		public void handleMessage(Message msg) {
			// Every branch shows a dialog or toast against the host activity, so messages that
			// arrive after the activity is finishing or destroyed are dropped entirely.
			if(!context.isFinishing()&&!context.isDestroyed()){
				// msg.what is read as an ordinal of StoreAppBookingModel.EnumCommands, so the
				// sender must post command ordinals and the enum order must not change; a value
				// outside the range throws ArrayIndexOutOfBoundsException.
				StoreAppBookingModel.EnumCommands responseCommand = StoreAppBookingModel.EnumCommands.values()[msg.what];
				// Stays empty unless a branch below sets it; the generic confirm dialog and the
				// SHOW_DIALOG branch show whatever text is left here.
				String strDialogMsg = "";
				// Set only by SHOW_DIALOG result codes that report success; those show a toast and
				// run the follow-up action at once instead of opening a dialog.
				boolean bShowToast = false;
				switch (responseCommand) {
				case REFRESHALL:
					refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
					AmstUtils.CloseProgressDialog();
					break;
				case CLEARCHOOSEDITEMS:
					sabm.setNowChoosedDateTime(null);
					break;
				case SIP_FAILED:
					StoreAppUtils.showToast(context, 
							context.getResources().getString(R.string.recommend_popupwindow_hint2));
					
					AmstUtils.CloseProgressDialog();
					break;
				case SIP_OK:
					AmstUtils.CloseProgressDialog();
				break;
				case SHOW_NOAUTOSOLUTION_DIALOG:{
					if(!context.isFinishing()&&!context.isDestroyed()){
						if(sabm!=null&&msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
							StoreAppSeatManagement.AutoTableSolution ats = (StoreAppSeatManagement.AutoTableSolution)msg.obj;
							
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							ssb.append("本時段（前後各")
							.append(String.valueOf(storeAppSeatManagement.getBookingLotTime()))
							.append(" "+getString(R.string.amst_minute_unit))
							.append(")\n")
							.append("目前尚有 ")
							.append(String.valueOf(ats.iI.arInteger[0]))
							.append(" 組")
							.append("訂單");
							// Span offsets are taken from the current length just before
							// appending, so each bold range covers exactly the appended phrase;
							// the end offset must match that phrase's character count, 3 here.
							int startIdx = ssb.length();
							ssb.append("待配座").setSpan(new StyleSpan(Typeface.BOLD), startIdx, startIdx+3, 0);
							// Indexes 12 and 13 are shown as the count of tables and of seats
							// still available.
							ssb.append("；\n計 ")
								.append(String.valueOf(ats.iI.arInteger[12]))
								.append(" ")
								.append(getString(R.string.table_unit))
								.append(" ")
								.append(String.valueOf(ats.iI.arInteger[13]))
								.append(" ")
								.append(getString(R.string.seat_unit))
								.append("座位可供運用");
							// The order count comes from the orders that have no automatic seating
							// solution; index 11 is shown as their total people.
							ssb.append("\n其中 ")
								.append(String.valueOf(ats.alNoSolutionOrder.size()))
								.append(" ")
								.append(getString(R.string.order_unit))
								.append("訂單共 ")
								.append(String.valueOf(ats.iI.arInteger[11]))
								.append(" ")
								.append(getString(R.string.people_unit))
								.append("，系統\n");
							int startIdx2 = ssb.length();
							// The bold span and the warning colour span share the same
							// 10-character range, so the phrase stays highlighted in both ways.
							ssb.append("無法提供自動配座服務").setSpan(new StyleSpan(Typeface.BOLD), startIdx2, startIdx2+10, 0);
							ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_warning)), startIdx2, startIdx2+10, 0);
									
							ssb.append("\n\n您必須先為上述 ")
								.append(String.valueOf(ats.alNoSolutionOrder.size()))
								.append(" ")
								.append(getString(R.string.order_unit));
							int startIdx3 = ssb.length();
							ssb.append("焦點訂單").setSpan(new StyleSpan(Typeface.BOLD), startIdx3, startIdx3+4, 0);
									
							ssb.append("\n進行預先配座，系統才能為您\n提供");
							int startIdx4 = ssb.length();
							ssb.append("安全的座位管理服務").setSpan(new StyleSpan(Typeface.BOLD), startIdx4, startIdx4+9, 0);
									
							new StoreManagerSelectDialog(context, 
									getString(R.string.smbnsf_noautosolution_title), 
									ssb, 
									getString(R.string.smbnsf_continue),
									getString(R.string.smbnsf_to_noautosolution_list), true, new IDialogEvent() {
										
										@Override
										public void doRightEvent() {
											StringBuilder arorders = new StringBuilder();
											// The order list is recomputed when the button is
											// pressed rather than taken from the message object,
											// so it reflects the seat state at that moment.
											for (StoreAppOrder order : storeAppSeatManagement.calcIsOverChosen(false).alNoSolutionOrder) {
												if(arorders.length()>0)
													arorders.append(",");
												arorders.append(order.orderId);
											}
								    		Intent intent = new Intent(context, StoreAppFragmentActivity.class);
								    		intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
								    		intent.putExtra("title", 
								    				getString(R.string.noautosolution_list_title));
								    		intent.putExtra("showlistheader", false);
								    		// The order ids are passed as one comma-separated
								    		// string with no trailing comma, e.g. "A1,B2,C3".
								    		intent.putExtra("arorders", arorders.toString());
								    		intent.putExtra("showcanceledorder", true);
								    		context.startActivity(intent);
										}
										
										@Override
										public void doLeftEvent() {
											// Continuing accepts the current state with false as
											// the second argument, then replays the last clicked
											// button so the interrupted action runs again.
											sabm.confirm(sabm.getState(), false);
											if(vLastClickedBtn!=null)
												vLastClickedBtn.callOnClick();
										}
									}).show();
						}
					}
				}	
				break;
				case SHOW_CONFIRM_DIALOG: {
					if(msg.obj instanceof StoreAppBookingModel.EnumState){
						// The state carried in msg.obj decides which confirmation to show; states
						// that build their own dialog return early so the generic confirm dialog
						// below is not shown as well.
						final StoreAppBookingModel.EnumState state = (StoreAppBookingModel.EnumState)msg.obj;
						switch (state) {
						case CNF_SENDWARN:
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerSendWarnDialog(context, sabm.getOrder(), new HintDialogEvent() {
										
										@Override
										public void doConfirm() {
											if(sabm!=null)
												sabm.confirm(state);
										}
									}).show();
							}
							// Returns instead of breaking, so the progress dialog closed at the
							// end of this case stays open on this path.
							return;
						case CNF_SEAT_OVERLAP:
							strDialogMsg = context.getString(R.string.sb_selectoccupied);
							break;
						case CNF_ORDERCANCEL:
						case CNF_ORDERNOSHOW:
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerOrderCancelDialog(context, sabm).show();
								
							}
							return;
						// Standby orders that are being canceled get a dedicated title; every
						// other case shows the target state through the formatted template.
						case CNF_UPDATEORDERSTATE://做更改訂單狀態時的dialog
							if(sabm!=null)
								if(sabm.getOrderFrom() == EnumOrderFrom.Standby){
									if(sabm.getOrderState()==OrderState.Canceled){
										strDialogMsg = context.getString(R.string.sb_waitingcancel_confirm_title);
									}
									else
										strDialogMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f),
												AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
								}
								else
									strDialogMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f),AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
							else
								strDialogMsg = context.getString(R.string.sb_edit);
							break;
						case CNF_OVER_CLOSETIME:{
							StringBuilder sbConfirmMsg = new StringBuilder();
							// getDueDate() is dereferenced by clone() before the null check, so
							// the check below only guards the clone result.
							Calendar dueDate = (Calendar) sabm.getDueDate().clone();
							if(dueDate==null){
								if(sabm!=null)
									sabm.confirm(sabm.getState());
								return;
							}
							// futureDate is the last second of the booking slot: due time plus the
							// lot length minus one second, e.g. 18:00 with a 90-minute lot gives
							// 19:29:59.
							Calendar futureDate = (Calendar) dueDate.clone();
							futureDate.add(Calendar.MINUTE, sabm.getBookingLotTime());
							futureDate.add(Calendar.SECOND, -1);
							// Both the store's filter and the app filter are looked up for the due
							// date; either may be null when that day has no matching rule.
							WorkdayFilter workdayFilter = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());
							WorkdayFilter appWorkdayFilter = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());
							// The store filter defaults to true and the app filter to false, but
							// each one is only used below if it is also non-null, so a missing
							// filter adds no text.
							boolean bWorkdayFilter = true;
							if(workdayFilter!=null)
								bWorkdayFilter = workdayFilter.isAcrossClosedTime(sabm.getDueDate(), futureDate);
							
							boolean bAppWorkdayFilter= false;
							if(appWorkdayFilter!=null)
								bAppWorkdayFilter = appWorkdayFilter.isAcrossClosedTime(sabm.getDueDate(), futureDate);
							
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							// The store filter's closed-time text takes priority; the app filter's
							// text is used only when the store filter does not report a crossing.
							if(bWorkdayFilter&&workdayFilter!=null){
								ssb.append(workdayFilter.getClosedTimeString(dueDate, futureDate));
							}
							else if(bAppWorkdayFilter&&appWorkdayFilter!=null){
								ssb.append(appWorkdayFilter.getClosedTimeString(dueDate, futureDate));
							}
							
							sbConfirmMsg.append(String.format(
									context.getString(R.string.smosd_overclosetime_f), ssb.toString()));
							sbConfirmMsg.append("\n");
							// The footer depends on whether the order is new and on its source:
							// walk-in orders, other new bookings, and edits to existing orders
							// each get their own closing line.
							if(sabm.isNewOrder()){
								if(sabm.getOrderFrom()!=EnumOrderFrom.Walkin)
									sbConfirmMsg.append(
											context.getString(R.string.smosd_booking_footer));
								else
									sbConfirmMsg.append(
											context.getString(R.string.smosd_new_footer));
							}
							else
								sbConfirmMsg.append(
										context.getString(R.string.smosd_edit_footer));
							strDialogMsg = sbConfirmMsg.toString();
							break;
						}
						case CNF_BKLOTADJ:{
							StringBuilder sbConfirmMsg = new StringBuilder();
							sbConfirmMsg.append(context.getString(R.string.smosd_bklotadj));
							sbConfirmMsg.append("\n");
							if(sabm.isNewOrder()){
								if(sabm.getOrderFrom()!=EnumOrderFrom.Walkin)
									sbConfirmMsg.append(
											context.getString(R.string.smosd_booking_footer));
								else
									sbConfirmMsg.append(
											context.getString(R.string.smosd_new_footer));
							}
							else
								sbConfirmMsg.append(
										context.getString(R.string.smosd_edit_footer));
							strDialogMsg = sbConfirmMsg.toString();
							break;
						}
						case CNF_STANDBYCHANGEDUEDATE:{
							StringBuilder sb = new StringBuilder();
							// When tables are chosen, the new due time is now plus the longest
							// wait among them; with no tables it is fixed at 22:45 today.
							if(storeAppSeatManagement.getChoosedTables().size()>0){
								sb.append("預計入座時間將變更為距今 ")
								.append( String.valueOf(
										storeAppSeatManagement.calcMaxWaitingMinutes()) )
								.append(getString(R.string.amst_minute_shortunit))
								.append(getString(R.string.smblf_waitsuffix));
							}
							else
								sb.append("預計入座時間將變更為22:45");
							
							final String foo = sb.toString();
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerOrderSelectDialog(context, 
											context.getString(R.string.warning),
											sabm.getOrder(), foo, 
											"", 
											context.getString(R.string.confirm), 
											true, new IDialogEvent() {
												
												@Override
												public void doRightEvent() {
													// The time is recalculated at confirm time from the
													// server-corrected clock in the order's time zone,
													// so it can differ from the minutes shown when the
													// dialog opened.
													Calendar now = StoreAppUtils.getSIPServerCorrectedNow(sabm.getTimeZone());
													if(storeAppSeatManagement.getChoosedTables().size()>0)
														now.add(Calendar.MINUTE, storeAppSeatManagement.calcMaxWaitingMinutes());
													else{
														now.set(Calendar.HOUR_OF_DAY, 22);
														now.set(Calendar.MINUTE, 45);//22:45
													}
													// The due date is changed before confirming so that
													// the confirmation sees the updated time.
													sabm.setDueDate(now);
													sabm.confirm(StoreAppBookingModel.EnumState.CNF_STANDBYCHANGEDUEDATE, true);
												}
												
												@Override
												public void doLeftEvent() {
												}
											}).show();
							}
							return;
						}
						case CNF_PAYMENTNOSEAT:{
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							ssb.append("本預約訂單\n" + "已啟動");
							int startIdx = ssb.length();
							ssb.append("預付訂金")
							   .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx, startIdx+4, 0);
							   // The colour and bold spans cover the same 4-character phrase; each
							   // setSpan call must use the start index taken before that phrase
							   // was appended.
							   ssb.setSpan(new StyleSpan(Typeface.BOLD), startIdx, startIdx+4, 0);
							   ssb.append("的作業流程" + 
							   "\n\n訂金相關的座位管理\n" + "與營運調度有高度相關\n\n" + 	
							   "請");
							   startIdx = ssb.length();
							   ssb.append("再次確認").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx, startIdx+4, 0);
							   ssb.setSpan(new StyleSpan(Typeface.BOLD), startIdx, startIdx+4, 0);
							   ssb.append("您將\n取消配座\n" +
							   "\n請記得在訂單到店前\n" + 	
							   "重新配座");
							
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null)
									new StoreManagerSelectDialog(context, 
											context.getString(R.string.sb_cnf_paymentnoseat_title),
											ssb,
											context.getString(R.string.sb_cnf_paymentnoseat_left_btn),
											context.getString(R.string.sb_cnf_paymentnoseat_right_btn), true,
											new IDialogEvent() {
												
												@Override
												public void doRightEvent() {
													// The right button accepts the booking without
													// seats; the left button clears the table marks and
													// runs seat processing again.
													sabm.confirm(state);
												}
												
												@Override
												public void doLeftEvent() {
													storeAppSeatManagement.resetTableMarks();
													sabm.processSeats(true);
												}
											}).show();
							}
							return;
						}
						case CNF_ACCEPTED_WITHNOSEAT:
							strDialogMsg = context.getString(R.string.sb_acceptwithnoseat);
							break;
						default:
							break;
						}
						// The generic confirm dialog handles every state that fell through with
						// break; its left button cancels and its right button confirms the model's
						// current state.
						if(sabm!=null){
							StoreManagerOrderSelectDialog dialog = new StoreManagerOrderSelectDialog(context, 
									getString(R.string.warning),
									sabm.getOrder(), strDialogMsg, "", getString(R.string.confirm), true);
							dialog.setLeftBtnOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(sabm!=null)
										sabm.cancel();
								}
							});
							dialog.setRightBtnOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(sabm!=null)
										sabm.confirm(sabm.getState());
								}
							});
							dialog.show();
						}
					}
					
					// Closes the progress dialog only for states that reach this point; states
					// that return early leave it open.
					AmstUtils.CloseProgressDialog();
				}
					break;
					case SHOW_SPLIT_CONFIRM_DIALOG:{
						if(msg.obj instanceof IndexLinkedHashMap<?, ?>){
							// The map is keyed by table global id; arInteger[0] for a table is the
							// number of seats already held by paid orders.
							IndexLinkedHashMap<String, IntHolder> succPayedOrderTickMap = (IndexLinkedHashMap<String, IntHolder> )msg.obj;

							StringBuilder sbDialogMsg = new StringBuilder();
							ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement
									.getChoosedTables();
							sbDialogMsg
									.append(context
											.getString(R.string.sb_split_dialog_header));
							sbDialogMsg.append("\n");
							for (final StoreAppSeatInfo each : choosedTables) {
								IntHolder succPayedInfo = succPayedOrderTickMap
										.get(each.getGlobalId());
								if(succPayedInfo!=null){
									// Zero held seats means the whole table is free; when some are
									// held, the free count is seats minus held, e.g. 6 seats with
									// 2 held lists 4. A table whose held count is equal to or
									// greater than its seats is not listed.
									if (succPayedInfo.arInteger[0] == 0){// all
										sbDialogMsg.append(each.strId).append("　")
										.append(each.iSeats).append(context.getString(R.string.seat_unit))
										.append(" / ").append(context.getString(R.string.sb_split_dialog_all));
										sbDialogMsg.append("\n");
									} else {
										if (succPayedInfo.arInteger[0] < each.iSeats) {// part
											sbDialogMsg.append(each.strId).append("　")
											.append((each.iSeats - succPayedInfo.arInteger[0])).append(context.getString(R.string.seat_unit))
											.append(" / ").append(context.getString(R.string.sb_split_dialog_part));
											sbDialogMsg.append("\n");
										}
									}
								}
								else{//尚未有人占用, all
									sbDialogMsg.append(each.strId).append("　")
									.append(each.iSeats).append(context.getString(R.string.seat_unit))
									.append(" / ").append(context.getString(R.string.sb_split_dialog_all));
									sbDialogMsg.append("\n");
								}
							}
							sbDialogMsg.append("\n");
							sbDialogMsg
									.append(context
											.getString(R.string.sb_split_dialog_footer));
							final String foo = sbDialogMsg.toString();
							if(!context.isFinishing()&&!context.isDestroyed()){
								if(sabm!=null){
									new StoreManagerOrderSelectDialog(context, 
											context.getString(R.string.warning),
											sabm.getOrder(), 
											foo, 
											context.getString(R.string.sb_split_dialog_nosplit), 
											context.getString(R.string.sb_split_dialog_split), 
											true,
											new IDialogEvent() {
												
												@Override
												public void doLeftEvent() {
													// In new-booking mode the seat mode is set without
													// the trailing update and the flow moves on to step
													// 3 of the booking info screen; in other modes the
													// one-argument form is used and the user stays here.
													if(eOpMode == EOpMode.NEWBOOKING){
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL, false);
														Intent intent = new Intent(context, StoreAppFragmentActivity.class);
														intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
														intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
														context.startActivity(intent);
													}
													else{
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL);
													}
												}
												
												@Override
												public void doRightEvent() {
													if(eOpMode == EOpMode.NEWBOOKING){
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT, false);
														Intent intent = new Intent(context, StoreAppFragmentActivity.class);
														intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
														intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.NEWBOOKINGSTEP3.ordinal());
														context.startActivity(intent);
													}
													else{
														if(sabm!=null)
															sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT);
													}
												}
											}).show();
								}
							}
						}
					}
					break;
					case SHOW_WARNING_TABLE_CONFIRM_DIALOG:{
						if(!context.isFinishing()&&!context.isDestroyed()){
							
							if(sabm!=null&&sabm.ilhmWarningOrders.size()>0){
								// Only the first entry's value chooses which dialog opens, but the
								// buttons act on every entry with that value; value 1 means the
								// table is pre-assigned to another order and 2 means it is
								// occupied.
								Entry<String, Integer> firstEntry = sabm.ilhmWarningOrders.getEntryByIndex(0);
								
								// In schedule mode every warning is treated as a pre-assignment
								// conflict, so the occupied-table dialog never opens.
								if(bScheduleMode){
									for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
										each.setValue(1);
									}
								}
								
								if(firstEntry.getValue() == 1){
									SpannableStringBuilder ssb1 = new SpannableStringBuilder();
									SpannableStringBuilder ssb2 = new SpannableStringBuilder();
									ssb1.append("選用桌\n" +
											"已預先配置給");
									int startIdx1 = ssb1.length();
									ssb1.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx1, startIdx1+4, 0);
									ssb1.setSpan(new StyleSpan(Typeface.BOLD), startIdx1, startIdx1+4, 0);
									   
									ssb2.append("若是繼續執行開桌" + "\n\n" + 
										"是否將");
									int startIdx2 = ssb2.length();
									ssb2.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx2, startIdx2+4, 0);
									ssb2.append("的配座");
									int startIdx3 = ssb2.length();
									ssb2.append( "\n" + "解除配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx3, startIdx3+5, 0);
									ssb2.append("\n\n以避免重疊配座\n" + 
										"＊訂單並未取消，也不會發出通知");
									
									StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context, 
											ssb1,
											ssb2,
											"維持配座", 
											"解除配座", true,
											new IDialogEvent() {
												
												@Override
												public void doRightEvent() {
													// Ids are collected first and removed afterwards,
													// because removing entries while iterating the entry
													// set would break the iteration.
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 1){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														// Releasing a pre-assignment records the order as a
														// confirmed warning of kind 1 and drops it from the
														// pending warnings before seating is recalculated.
														sabm.ilhmConfirmedWarningOrders.put(eachRemoveOrderId, 1);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.getSortWaitingResult();
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
												
												@Override
												public void doLeftEvent() {
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 1){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														// Keeping the pre-assignment only drops the pending
														// warning and removes the order from the exclusion
														// set; nothing is recorded as confirmed.
														storeAppSeatManagement.hsExcludeOrderIds.remove(eachRemoveOrderId);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.getSortWaitingResult();
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
											});
									// Dismissing without choosing unmarks the most recently chosen
									// table, which undoes the selection that caused the warning.
									smsd.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											//解除
											ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement.getChoosedTables();
											if(choosedTables.size()>0){
												StoreAppSeatInfo seatInfo = choosedTables.get(choosedTables.size()-1);
												storeAppSeatManagement.unMarkTable(seatInfo.getGlobalId());
											}
										}
									});
									smsd.show();
								}
								else if(firstEntry.getValue() == 2){
									SpannableStringBuilder ssb1 = new SpannableStringBuilder();
									SpannableStringBuilder ssb2 = new SpannableStringBuilder();
									ssb1.append("選用桌\n" +
											"正被");
									int startIdx1 = ssb1.length();
									ssb1.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx1, startIdx1+4, 0);
									ssb1.setSpan(new StyleSpan(Typeface.BOLD), startIdx1, startIdx1+4, 0);
									   ssb1.append("佔用");
									ssb2.append("\n" +
											"若是繼續執行開桌" + "\n" +
											"是否將");
									int startIdx2 = ssb2.length();
									ssb2.append("其他訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx2, startIdx2+4, 0);
									ssb2.append("的狀態");
									int startIdx3 = ssb2.length();
									// The coloured range is 9 characters: the leading newline plus
									// the 8-character phrase.
									ssb2.append( "\n" + "變更為【已完成】").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_redbtn_n)), startIdx3, startIdx3+9, 0);
									ssb2.append("\n\n以避免重複佔桌的現象");
																		
									StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context, 
											ssb1,
											ssb2,
											"繼續佔桌", "\u2794已完成", true,
											new IDialogEvent() {
												
												@Override
												public void doRightEvent() {
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 2){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														// Marking the other order done excludes it from seat
														// calculations and records it as a confirmed warning
														// of kind 2.
														storeAppSeatManagement.hsExcludeOrderIds.add(eachRemoveOrderId);
														sabm.ilhmConfirmedWarningOrders.put(eachRemoveOrderId, 2);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
												
												@Override
												public void doLeftEvent() {
													HashSet<String> hsRemoveOrderIds = new HashSet<String>();
													for (Entry<String, Integer> each : sabm.ilhmWarningOrders.entrySet()) {
														if(each.getValue() == 2){
															hsRemoveOrderIds.add(each.getKey());
														}
													}
													
													for (String eachRemoveOrderId : hsRemoveOrderIds) {
														storeAppSeatManagement.hsExcludeOrderIds.remove(eachRemoveOrderId);
														sabm.ilhmWarningOrders.remove(eachRemoveOrderId);
													}
													
													storeAppSeatManagement.calcIsOverChosen(true);
													
													JudgeNextBtnShow();
												}
											});
									smsd.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											//解除
											ArrayList<StoreAppSeatInfo> choosedTables = storeAppSeatManagement.getChoosedTables();
											if(choosedTables.size()>0){
												StoreAppSeatInfo seatInfo = choosedTables.get(choosedTables.size()-1);
												storeAppSeatManagement.unMarkTable(seatInfo.getGlobalId());
											}
										}
									});
									smsd.show();
								}
								else{
									// A warning whose value is neither 1 nor 2 is dropped without
									// a dialog.
									sabm.ilhmWarningOrders.remove(firstEntry.getKey());
								}
							}
						}
					}		
					break;
					case SHOW_DEPOSITINFO_CONFIRM_DIALOG:{
						SpannableStringBuilder ssb = new SpannableStringBuilder();
						ssb.append(getString(R.string.sb_deposit_confirm_dialog_header));
						
						// The header string is always appended first, so the later length checks
						// only skip the newline when the header is an empty string.
						if(ssb.length()>0){
							ssb.append("\n");
						}
						ssb.append(getString(R.string.name)).append("：");
						if(sabm.getReceiver().strName.length()>0){
							ssb.append(sabm.getReceiver().strName+sabm.getReceiver().getGenderProcessedTitle(context));
						}
						else{
							ssb.append(AmstUtils.getNameUnknownString(context,sabm.getOrder().eOrderFrom));
						}
						
						if(ssb.length()>0){
							ssb.append("\n");
						}
						ssb.append(getString(R.string.phone)).append("：");
						int startIdx = ssb.length();
						String phone = sabm.getReceiver().getPrimaryPhone();
						// An empty primary phone leaves the label with no value and no span.
						if(phone.length()>0){
							ssb.append(phone).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), startIdx, startIdx+phone.length(), 0);
						}
						
						if(ssb.length()>0)
							ssb.append("\n");
						ssb.append(getString(R.string.ocb_people)).append("：");
						AmstUtils.GeneratePeopleText(context, ssb, 
								sabm.getOrder().iTotalPeople - sabm.getOrder().iChild, 
								sabm.getOrder().iChild, 
								sabm.getOrder().iBabySeat, ContextCompat.getColor(context, R.color.sm_orange));
						
						if(ssb.length()>0)
							ssb.append("\n");
						ssb.append(getString(R.string.ocb_duetime)).append("：")
						.append(StoreAppUtils.formattedEricStyleDate(sabm.getDueDate(), true, true));

						StoreAppTransaction depTransaction = sabm.getOrder().getTransaction("deposit", EnumTransactionType.REQUEST);
						if(depTransaction!=null){
							if(ssb.length()>0)
								ssb.append("\n");
							ssb.append(getString(R.string.sb_deposit_title)).append("：").append(" ");
							int dueIdx = ssb.length();
							// Amounts are truncated to whole units by intValue() before display,
							// e.g. 1500.75 is shown as 1500.
							String depositValue = String.valueOf(depTransaction.dAmount.intValue());
							if(depositValue.length()>0){
								ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
							}
							ssb.append(getString(R.string.amst_ntd_unit));
							
							PayRule dPayRule = depTransaction.ilhmPayRule.get("deposit");
							if(dPayRule!=null){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.smprf_deposit_deadline_title)).append("：")
								.append(StoreAppUtils.formattedEricStyleDate(dPayRule.cDeadline, true, true));
							}
							
							PayRule gfPayRule = depTransaction.ilhmPayRule.get("general_fee");
							// A general fee shows only when its rule exists and its value is above
							// zero; otherwise the no-fee line is shown.
							if(gfPayRule!=null&&gfPayRule.dValue>0){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb
								.append(getString(R.string.sb_general_fee_title)).append("：").append(" ");
								dueIdx = ssb.length();
								depositValue = String.valueOf(gfPayRule.dValue.intValue());
								ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
								ssb.append(getString(R.string.amst_ntd_unit));
							}
							else{
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_no_general_fee_title));
							}
							
							PayRule cfPayRule = depTransaction.ilhmPayRule.get("cancel_fee");
							if(cfPayRule!=null){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_cancel_deadline_title)).append("：")
									.append(StoreAppUtils.formattedEricStyleDate(cfPayRule.cDeadline, true, true));
								
								// With no cancel fee of its own, the general fee is shown as the
								// cancellation charge when it is above zero.
								if(cfPayRule.dValue>0){
									if(ssb.length()>0)
										ssb.append("\n");
									ssb
									.append(getString(R.string.sb_cancel_fee_title)).append(" ");
									dueIdx = ssb.length();
									depositValue = String.valueOf(cfPayRule.dValue.intValue());
									ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
									ssb.append(getString(R.string.amst_ntd_unit));
								}
								else{
									if(ssb.length()>0)
										ssb.append("\n");
									if(gfPayRule!=null&&gfPayRule.dValue>0){
										ssb
										.append(getString(R.string.sb_cancel_fee_general_fee_only_title)).append(" ");
										dueIdx = ssb.length();
										depositValue = String.valueOf(gfPayRule.dValue.intValue());
										ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
										ssb.append(getString(R.string.amst_ntd_unit));
									}
									else
										ssb.append(getString(R.string.sb_no_cancel_fee_title));
								}
							}
							
							PayRule nfPayRule = depTransaction.ilhmPayRule.get("noshow_fee");
							if(nfPayRule!=null&&nfPayRule.dValue>0){
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_noshow_fee_title)).append(" ");
								dueIdx = ssb.length();
								// The no-show amount comes from the rule's getFee, given the party
								// size and the deposit amount, rather than from the rule's stored
								// value.
								depositValue = String.valueOf(nfPayRule.getFee(sabm.getTotalPeople(), depTransaction.dAmount).intValue());
								ssb.append(depositValue).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sm_orange)), dueIdx, dueIdx+depositValue.length(), 0);
								ssb.append(getString(R.string.amst_ntd_unit));
							}
							else{
								if(ssb.length()>0)
									ssb.append("\n");
								ssb.append(getString(R.string.sb_no_noshow_fee_title));
							}
						}
						else{
							if(ssb.length()>0)
								ssb.append("\n");
							ssb.append("No deposit setting...?");
						}
						
						String btnRightName = 
								getString(R.string.ok);
						// checkNeedASO() is called again in the confirm callback, so the action
						// taken follows the model's state at click time, not the button label
						// chosen here.
						if(sabm.checkNeedASO())
							btnRightName = getString(R.string.sb_cnf_aso);
						
						StoreManagerSelectDialog smsd = 
								new StoreManagerSelectDialog(context, 
										getString(R.string.warning),
										ssb,
										btnRightName,
										true, 
										new HintDialogEvent() {
											
											@Override
											public void doConfirm() {
												if(sabm.checkNeedASO()){
													// The model is handed over through a static slot
													// before the signing screen starts, because the
													// Intent carries only the fragment name and mode.
													StoreAppBookingModel.setCarriedModel(sabm);
													Intent intent = new Intent(context, StoreAppFragmentActivity.class);
													intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerASOFragment.class.getName());
													intent.putExtra(StoreManagerASOFragment.EOpMode.class.getName(), StoreManagerASOFragment.EOpMode.SIGNING.ordinal());
													context.startActivity(intent);
												}
												else
													sabm.confirm(sabm.getState());
											}
										});
						smsd.setDesc1TextGravity(Gravity.LEFT);
						smsd.setTv1Visibility(View.GONE);
						smsd.show();
					}
					break;
				case SHOW_DIALOG:{
					HintDialogEvent hde = null;
					if(msg.obj instanceof String){
						strDialogMsg = (String)msg.obj;
					}
					else if(msg.obj instanceof Integer){
						Integer idx = (Integer)msg.obj;
						// An Integer object is read as an ordinal of EnumResponseCode; a String
						// object is shown as-is.
						StoreAppBookingModel.EnumResponseCode resultCode = StoreAppBookingModel.EnumResponseCode.values()[idx];
						switch (resultCode) {
						case ERR_PLEASE_ENTER_CORRECT_PHONE:
							strDialogMsg = context.getString(R.string.amst_co_pleaseinputcorrectphone);
							break;
						case ERR_PLEASE_ENTER_PHONE:
							strDialogMsg = context.getString(R.string.pleaseenterphone);
							break;
						case ERR_PLEASE_ENTER_NAME:
							strDialogMsg = context.getString(R.string.pleaseentername);
							break;
						case ERR_PLEASE_SELECT_GENDER:
							strDialogMsg = context.getString(R.string.pleaseselectgender);
							break;
						case ERR_PLEASE_SET_SEAT://請指定座位
							strDialogMsg = context.getString(R.string.sb_pleasesetseat);
							break;
						case ERR_CHOOSED_ACCEPTING_SEATS://有選了入座中的座位
							strDialogMsg = context.getString(R.string.sb_choosedacceptingseats);
							break;	
						case WALKIN_REGISTERED:
							strDialogMsg = context.getString(R.string.sb_walkinregisterdone);
							bShowToast = true;
							// Finished booking actions pick the follow-up screen; the two
							// error-free codes below without it only show a toast.
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case CANDIDATE_REGISTERED:
							strDialogMsg = context.getString(R.string.sb_candidateregisterdone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case WALKIN_ACCEPTED:
							strDialogMsg = context.getString(R.string.sb_bookingwalkinactiondone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case PHONEBOOKING_DONE:
							strDialogMsg = context.getString(R.string.sb_bookingphonedone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case RESERVATION_RESPONSED:
							strDialogMsg = context.getString(R.string.sb_bookingreserveactiondone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case ORDERSTATE_ACCEPTED:
							strDialogMsg = context.getString(R.string.sb_bookingwalkinactiondone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case ORDERSTATE_DONE:
							strDialogMsg = context.getString(R.string.orderstate_done);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case ORDERCHANGE_DONE:
							strDialogMsg = context.getString(R.string.sb_orderchangedone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						case SENDWARNRESPONSE_DONE:
							strDialogMsg = context.getString(R.string.sb_orderchangedone);
							bShowToast = true;
							break;
						case UPDATEORDERSTATE_DONE:
							strDialogMsg = String.format(
									context.getString(R.string.sb_orderstatechangedone_f),
									AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));
							bShowToast = true;
							break;
						case SENDORDERCANCEL_DONE:
							strDialogMsg = context.getString(R.string.sb_ordercanceldone);
							bShowToast = true;
							hde = JudgeBackToBookingDoneOrBookingList();
							break;
						default:
							break;
						}
					}
					// Success results show a toast and then run the follow-up right away; anything
					// else shows a dialog whose OK button runs the follow-up, which may be null.
					if(bShowToast){
						// Both the toast and the dialog are skipped when the fragment is no longer
						// attached, but the follow-up still runs on the toast path.
						if(isAdded())
							AmstUtils.showEricStyleToast(context, strDialogMsg);
						if(hde!=null)
							hde.doConfirm();
					}
					else{
						if(isAdded())
							new StoreManagerSelectDialog(context, strDialogMsg, 
									getString(R.string.ok), 
									true, 
									hde).show();
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}

}
