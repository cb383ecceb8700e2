/*
 * Turns commands posted by a StoreAppBookingModel into UI on the main thread: toasts for result
 * codes, a progress dialog, confirmation and choice dialogs, and ending or leaving the current
 * Activity. The model is attached with setModel, and its command ordinal arrives in msg.what, with
 * a payload in msg.obj. Dialog buttons call back into the model through confirm, cancel,
 * setSeatMode or seat-management calls, so the model decides what happens next. Seat-list
 * refreshes go to a separate refresh Handler, and the auto-seating result goes to the
 * seat-management handler. Two flags set beforehand decide whether FINISH_ACTIVITY does anything
 * and where it goes.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.WorkdayFilter;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.services.StoreAppSipWorker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 處理StoreAppBookingModel送來的命令,顯示對應的提示、確認對話框或結束Activity
 */


public class StoreAppBookingModelHandler extends Handler  {

	/**
	 * When false, FINISH_ACTIVITY is ignored and the model keeps this handler as its outer
	 * handler.
	 */
	protected boolean finishActivityWhenDone = true;
	/**
	 * Only read when finishActivityWhenDone is true: true returns to the main Activity, and false
	 * finishes only this Activity.
	 */
	private boolean bBackToMainView = true;

	/**
	 * The model whose state the dialogs show and confirm. It may be null until setModel is called,
	 * and several branches test for null before using it.
	 */
	private StoreAppBookingModel sabm;
	/**
	 * Used both to load string and colour resources and to host dialogs. Its isFinishing and
	 * isDestroyed flags are checked before a dialog is shown.
	 */
	private Activity context;

	/**
	 * Optional target for REFRESHALL. While it is null, refresh requests only close the progress
	 * dialog.
	 */
	private Handler refreshHandler;


	public StoreAppBookingModelHandler(Activity context) {
		// Binding to the main looper makes every command run on the UI thread, whatever thread the
		// model posts from, so the toast and dialog calls below can touch views.
		super(Looper.getMainLooper());
		this.context = context;
	}

	public void setModel(StoreAppBookingModel sabm)
	{
		this.sabm = sabm;
	}

	public void setRefreshHandler(Handler refreshHandler)
	{
		this.refreshHandler = refreshHandler;
	}

	public void setFinishActivityWhenDone(boolean bFinish)
	{
		finishActivityWhenDone = bFinish;
	}

	public void setFinishActivityAndBackToMainView(boolean bBackToMainView){
		this.bBackToMainView = bBackToMainView;
	}


	/**
	 * Precondition: msg.what must be an ordinal of StoreAppBookingModel.EnumCommands, and an
	 * integer msg.obj must be an ordinal of EnumResponseCode. An out-of-range value throws
	 * ArrayIndexOutOfBoundsException from values(). Cases that open their own dialog return early,
	 * so they skip the progress-dialog close at the end of SHOW_CONFIRM_DIALOG.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Works because the sender puts EnumCommands.X.ordinal() in what. Reordering that enum
		// changes the meaning of messages already queued.
		final StoreAppBookingModel.EnumCommands command = StoreAppBookingModel.EnumCommands.values()[msg.what];
		String szMsg = "";

		// szMsg starts empty, so a response code or confirm state not listed below leaves an empty
		// text for the toast or dialog.
		switch(command){
			case SHOW_DIALOG:
				// Two payload forms: a ready-made String is shown as is, and an Integer is mapped
				// to a localized string through EnumResponseCode.
				if(msg.obj instanceof String) {
					szMsg = (String) msg.obj;
				}
				else if(msg.obj instanceof Integer){
					// For example, a value of ERR_PLEASE_ENTER_PHONE.ordinal() selects
					// R.string.pleaseenterphone.
					Integer v = (Integer)msg.obj;
					StoreAppBookingModel.EnumResponseCode resp = StoreAppBookingModel.EnumResponseCode.values()[v];
					switch (resp) {
						case ERR_PLEASE_ENTER_NAME:
							szMsg = context.getString(R.string.pleaseentername);
							break;

						case ERR_PLEASE_ENTER_PHONE:
							szMsg = context.getString(R.string.pleaseenterphone);
							break;

						case ERR_PLEASE_ENTER_CORRECT_PHONE:
							szMsg = context.getString(R.string.pleasecorrectphone);
							break;

						case ERR_PLEASE_SELECT_GENDER:
							szMsg = context.getString(R.string.pleaseselectgender);
							break;

						case ERR_PLEASE_SET_SEAT:
							szMsg = context.getString(R.string.sb_pleasesetseat);
							break;

						case SENDORDERCANCEL_DONE:
							szMsg = context.getString(R.string.sb_ordercanceldone);
							break;

						case UPDATEORDERSTATE_DONE:
							if(sabm != null) {
								szMsg = String.format(context.getString(R.string.sb_orderstatechangedone_f), AmstUtils.getOrderStateDisplayString(context,sabm.getOrder()));
							}
							else {
								szMsg = context.getString(R.string.sb_orderchangedone);
							}
							break;

						case SENDWARNRESPONSE_DONE:
							szMsg = context.getString(R.string.sb_orderchangedone);
							break;

						case ORDERCHANGE_DONE:
							szMsg = context.getString(R.string.sb_orderchangedone);
							break;

						case ORDERSTATE_ACCEPTED:
						case WALKIN_ACCEPTED:
							szMsg = context.getString(R.string.sb_bookingwalkinactiondone);
							break;

						case WALKIN_REGISTERED:
							szMsg = context.getString(R.string.sb_walkinregisterdone);
							break;

						case PHONEBOOKING_DONE:
							szMsg = context.getString(R.string.sb_bookingphonedone);
							break;

						case RESERVATION_RESPONSED:
							szMsg = context.getString(R.string.sb_bookingreserveactiondone);
							break;

						case ORDERSTATE_DONE:
							szMsg = context.getString(R.string.orderstate_done);
							break;

						case ERR_CHOOSED_ACCEPTING_SEATS:
							szMsg = context.getString(R.string.sb_choosedacceptingseats);
							break;

						case STANDBY_CALL_SENT:
							szMsg = context.getString(R.string.sb_standby_call_sent);
							break;
					}
				}

				// The progress dialog opened by LOADING_DATA is closed before the toast, so a
				// result toast also ends the loading state.
				AmstUtils.CloseProgressDialog();
				AmstUtils.showEricStyleToast(context,szMsg);
				break;

			// The progress dialog is opened with false and null. It stays up until a later
			// SHOW_DIALOG, SIP_*, SHOW_CONFIRM_DIALOG or REFRESHALL command closes it.
			case LOADING_DATA:
				AmstUtils.ShowProgressDialog(context,false,null);
				break;

			// Both SIP results only dismiss the progress dialog and give no message.
			case SIP_FAILED:
				AmstUtils.CloseProgressDialog();
				break;    //SIP登入失敗 先可忽略
			case SIP_OK:
				AmstUtils.CloseProgressDialog();
				break;       //SIP登入成功 先可忽略

			// Explains why some orders in the current slot cannot be auto-seated, and offers to
			// continue or to open a list of those orders.
			case SHOW_NOAUTOSOLUTION_DIALOG:       //自動配座無法

				// Skips the dialog when the Activity is going away, because showing a dialog on a
				// finishing or destroyed Activity fails.
				if(!context.isFinishing() && !context.isDestroyed()) {
					if (sabm != null) {
						if (msg.obj instanceof StoreAppSeatManagement.AutoTableSolution) {
							StoreAppSeatManagement.AutoTableSolution asts = (StoreAppSeatManagement.AutoTableSolution) msg.obj;

							// Reads from the solution's IntHolder: index 0 is the count of orders
							// waiting for a seat, 12 and 13 are the table and seat counts, and 11
							// is the number of people in the orders without a solution.
							SpannableStringBuilder sbb = new SpannableStringBuilder();
							sbb.append("本時段（前後各").append(String.valueOf(sabm.getBookingLotTime())).append(" ").append(context.getString(R.string.amst_minute_unit)).append(")\n")
							   .append("目前尚有 ").append(String.valueOf(asts.iI.arInteger[0])).append(" 組").append("訂單");
							// p marks where the next phrase starts, so the span covers exactly its
							// characters. Here p+3 covers the three-character phrase, and the
							// later p+10, p+4 and p+9 match their phrase lengths in the same way.
							int p = sbb.length();
							sbb.append("待配座").setSpan(new StyleSpan(Typeface.BOLD),p,p+3, 0);

							sbb.append("；\n計 ").append(String.valueOf(asts.iI.arInteger[12])).append(" ").append(context.getString(R.string.table_unit)).
									append(" ").append(String.valueOf(asts.iI.arInteger[13])).append(" ").append(context.getString(R.string.seat_unit)).append("座位可供運用");
							sbb.append("\n其中 ").append(String.valueOf(asts.alNoSolutionOrder.size())).append(" ").append(context.getString(R.string.order_unit)).append("訂單共 ").append(String.valueOf(asts.iI.arInteger[11])).append(" ").append(context.getString(R.string.people_unit)).append("，系統\n");
							p = sbb.length();
							sbb.append("無法提供自動配座服務").setSpan(new StyleSpan(Typeface.BOLD),p,p+10, 0);
							sbb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)),p,p+10,0);
							sbb.append("\n\n您必須先為上述 ").append(String.valueOf(asts.alNoSolutionOrder.size())).append(" ").append(context.getString(R.string.order_unit));
							p = sbb.length();
							sbb.append("焦點訂單").setSpan(new StyleSpan(Typeface.BOLD),p,p+4, 0);
							sbb.append("\n進行預先配座，系統才能為您\n提供");
							p = sbb.length();
							sbb.append("安全的座位管理服務").setSpan(new StyleSpan(Typeface.BOLD),p,p+9, 0);

							// The left button continues the current action, and the right button
							// opens the list of orders that have no solution.
							new StoreManagerSelectDialog(context, context.getString(R.string.smbnsf_noautosolution_title),
									sbb, context.getString(R.string.smbnsf_continue), context.getString(R.string.smbnsf_to_noautosolution_list), true, new IDialogEvent() {
								// Confirms the model's current state, so the pending order action
								// goes ahead despite the warning.
								@Override
								public void doLeftEvent() {
									sabm.confirm(sabm.getState());
								}

								// The solution is recomputed after confirming, instead of reusing
								// asts from the message, so the list reflects the state after
								// confirm.
								@Override
								public void doRightEvent() {
									//跳到無法自動配座的名單頁面
									sabm.confirm(sabm.getState(),false);
									StoreAppSeatManagement.AutoTableSolution asts =  sabm.getStoreAppSeatManagement().calcIsOverChosen(false);

									// Joins the order ids with commas, for example ids A1 and B2
									// give "A1,B2". An empty solution gives an empty string.
									StringBuilder sb = new StringBuilder();
									for(StoreAppOrder sao : asts.alNoSolutionOrder){
										if(sb.length() > 0 ) {sb.append(",");}
										sb.append(sao.orderId);
									}

									// Opens StoreManagerBookingListSimpleFragment inside
									// StoreAppFragmentActivity. The extras set the title, hide the
									// list header, pass the order ids and include canceled orders.
									Intent intent = new Intent(StoreAppBookingModelHandler.this.context, StoreAppFragmentActivity.class);
									intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
									intent.putExtra("title",context.getString(R.string.noautosolution_list_title));
									intent.putExtra("showlistheader",false);
									intent.putExtra("arorders",sb.toString());
									intent.putExtra("showcanceledorder",true);
									context.startActivity(intent);

								}
							}).show();
						}
					}
				}

				break;
				
			// Warns that the slot will start using reserved seats, and offers to continue or to
			// auto-seat the orders still waiting.
			case SHOW_OVERBOOKING_DIALOG: {      //超賣
			    // The text is built before the Activity and null checks below, so the model and
			    // its seat management are used here without a null test.
			    IndexLinkedHashMap<String,StoreAppOrder> unseated_orders = sabm.getStoreAppSeatManagement().getUnseatedOrder();
				SpannableStringBuilder sbb = new SpannableStringBuilder();
				sbb.append("訂位單建立（或修改）後\n本時段將會開始\n");
				int p = sbb.length();
				sbb.append("動用保留席").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)),p,p+5,0);
				sbb.setSpan(new StyleSpan(Typeface.BOLD),p,p+5,0);
				sbb.append("（");p= sbb.length();
				// The reserved seats used are the total seats needed minus the seat total, clamped
				// at zero. For example, 40 needed and 36 available show 4, while 30 needed shows
				// 0.
				String strSeats= String.valueOf(Math.max(sabm.getStoreAppSeatManagement().calcTotalSeats() - sabm.getStoreAppSeatManagement().getSeatsTotal(),0));
				sbb.append(strSeats).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_bean)),p,p+strSeats.length(),0);
				sbb.append(" ").append(context.getString(R.string.seat_unit)).append("）");

				sbb.append("\n\n").append("本時段（").append(StoreAppUtils.getTimeMinString(sabm.getStoreAppSeatManagement().getReferenceDate()));
				sbb.append(" ± ").append(String.valueOf(sabm.getStoreAppSeatManagement().getBookingLotTime())).append(" ").append(context.getString(R.string.amst_minute_unit)).append("）").append("\n");
				sbb.append("尚有 ").append(String.valueOf(unseated_orders.size())).append(" 組").append("訂單");

				sbb.append("待配座");
				sbb.append("\n\n");
				sbb.append("左鍵：").append(context.getString(R.string.smbnsf_continue)).append("，本單任務\n完成後,上述各單仍待配座。\n");
				sbb.append("(本時段席位");
				int l =  sbb.length();
				sbb.append("餘額仍待校正");
				sbb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)),l,l + 6, 0);
				sbb.append(")");

				sbb.append("\n\n");
				// Each l is taken before its phrase is appended: l+7 spans the right-button label,
				// l+5 the waiting-orders phrase, and l+4 the auto-seating phrase.
				l = sbb.length(); sbb.append("右鍵：自動配座").setSpan(new StyleSpan(Typeface.BOLD),l, l + 7, 0);
				sbb.append("，系統將為這 ").append(String.valueOf(unseated_orders.size())).append(" 組");
				l = sbb.length(); sbb.append("待配座訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)),l, l + 5, 0);
				sbb.append("進行");
				l = sbb.length(); sbb.append("自動配座").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)),l, l + 4, 0);

                // The text is built even when the dialog is then skipped.
                if(!context.isFinishing() && !context.isDestroyed()) {
					if(sabm != null) {
						new StoreManagerSelectDialog(context, new SpannableStringBuilder("應採取預先配座⚠"), sbb, context.getString(R.string.smbnsf_continue), context.getString(R.string.smbnsf_autotable),true, new IDialogEvent() {
							@Override
							public void doLeftEvent()  //若確認,仍須正常下單
							{
								sabm.confirm(sabm.getState());
							}

							@Override
							public void doRightEvent()
							{
								// Confirms first, then seats the waiting orders. The order matters
								// because the auto-seating below works on the seat state left by
								// confirm.
								sabm.confirm(sabm.getState(),false);

								StoreAppSeatManagement sasm = sabm.getStoreAppSeatManagement();

								// Suggested tables are cleared before processSeats(true), so the
								// new solution is not mixed with earlier suggestions.
								sasm.clearSuggestTable();
								sabm.processSeats(true);

								// The solution is computed and written back to the orders before
								// SendUnsentOrder, so the orders queued for sending carry their
								// new tables.
								StoreAppSeatManagement.AutoTableSolution asts =  sasm.calcIsOverChosen(false);
								sasm.updateOrdersWithAutoSolutions(asts);

								StoreAppSipWorker.SendUnsentOrder();
								Message msg = Message.obtain();
								msg.what = SeatManagementHandler.EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
								msg.obj = asts;
								// The result goes to the screen's seat handler, whose
								// SeatManagementHandler.EnumCommands the ordinal is from, with the
								// solution as the payload.
								sasm.getHandler().sendMessage(msg);
							}
						}).show();

					}
				}


		     	break;
			}
		     	
			// Sent by the model when its work is done.
			case FINISH_ACTIVITY:      //由sabm push過來得知要結束
				if(finishActivityWhenDone) {
					if (bBackToMainView) {
						// CLEAR_TOP removes the Activities above the main one, and SINGLE_TOP
						// reuses the main Activity if it is already on top instead of creating a
						// new one.
						Intent intent = new Intent(context, MyApplication.MainActivityClass);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //清除其上的Activity
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);        //則若要啟動的Activity已經在堆疊頂端,則不會建立新的此Activity,而是直接重複使用此Activity
						context.startActivity(intent);
					} else {
						context.finish();
					}
					// Detaches this handler from the model so no further commands reach an
					// Activity that is leaving. This is done only when finishActivityWhenDone is
					// true.
					sabm.setOuterHandler(null);
				}
				break;
				
			// The payload must be a StoreAppBookingModel.EnumState. Most states only set szMsg and
			// fall through to the generic warning dialog after the switch, while the states that
			// end in return show their own dialog instead.
			case SHOW_CONFIRM_DIALOG:

				// A payload of any other type shows no dialog and only closes the progress dialog.
				if(msg.obj instanceof  StoreAppBookingModel.EnumState)
				{
					final StoreAppBookingModel.EnumState state = (StoreAppBookingModel.EnumState)msg.obj;
					switch(state){
						case CNF_ACCEPTED_WITHNOSEAT:
							szMsg = context.getString(R.string.sb_acceptwithnoseat);
							break;

						case CNF_UPDATEORDERSTATE:
							if(sabm != null) {
								// Standby orders are shown from the model's own order state,
								// because the order object has not been saved. Only a Canceled
								// state gets the separate waiting-cancel text.
								if (sabm.getOrderFrom() == EnumOrderFrom.Standby) {       //因為候位沒按確認的部分,故sao沒暫存到,需暫別用別的狀態來顯示

									if (sabm.getOrderState() == OrderState.Canceled) {       //只有取消小心處理
										szMsg = context.getString(R.string.sb_waitingcancel_confirm_title);
									} else {
										szMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f),AmstUtils.getOrderStateDisplayString(context,sabm.getOrder()));
									}
								} else {

									szMsg = String.format(context.getString(R.string.sb_updateorderstate_confirm_f), AmstUtils.getOrderStateDisplayString(context, sabm.getOrder()));

								}
							}
							else {
								szMsg = context.getString(R.string.sb_edit);
							}
							break;

						// Standby orders get the standby cancel dialog and other orders get the
						// order cancel dialog. Both receive the model and handle the confirm
						// themselves, hence the return.
						case CNF_ORDERCANCEL:
						case CNF_ORDERNOSHOW:
							if(!context.isFinishing() && !context.isDestroyed()){
								if(sabm != null && sabm.getOrderFrom() == EnumOrderFrom.Standby) {		//候位單: 取消候位或未到
									new StoreManagerStandbyCancelDialog(context,sabm).show();
								} else if(sabm != null) {
									new StoreManagerOrderCancelDialog(context,sabm).show();
								}

							}
							return;

						// Standby orders get the standby call dialog. Other orders get the
						// send-warning dialog, whose confirm passes this same state back to the
						// model.
						case CNF_SENDWARN:

							if(!context.isFinishing() && !context.isDestroyed()){
								if(sabm != null && sabm.getOrderFrom() == EnumOrderFrom.Standby) {		//候位單: 叫號(語音)或提醒
									new StoreManagerStandbyCallDialog(context, sabm).show();
								} else if(sabm != null) {
									new StoreManagerSendWarnDialog(context, sabm.getOrder(), new HintDialogEvent() {
											@Override
											public void doConfirm() {
												if(sabm != null) {
													sabm.confirm(state);
												}
											}
									}).show();
								}
							}
							return;

						// Checks whether the booking slot, from the due date to due date plus the
						// booking lot time, crosses a closed period. It builds a confirm text
						// naming that period.
						case CNF_OVER_CLOSETIME:   //訂位時段跨越歇業時間

							StringBuilder sb = new StringBuilder();

							// Without a due date there is nothing to check, so the state is
							// confirmed at once and no dialog is shown.
							Calendar dd = sabm.getDueDate() != null ? (Calendar)sabm.getDueDate().clone() : null;
							if(dd == null){
								if(sabm != null) {
									sabm.confirm(sabm.getState());            //原來沒日期是不用檢查超出的
								}
								return;
							}

							// The slot end is one second before the next slot. For example, a due
							// time of 18:00 and a lot of 90 minutes give 19:29:59.
							Calendar c = (Calendar)dd.clone();
							c.add(Calendar.MINUTE,sabm.getBookingLotTime());
							c.add(Calendar.SECOND, -1);                       //時段結束時間減一秒

							// Each gate starts true but is only used when its filter exists. The
							// web closing hours take priority over the app hours, and if neither
							// period is crossed, the named period stays empty.
							boolean bBookingOverClosedTimeGate1 = true;
							boolean bBookingOverClosedTimeGate2 = true;

							//API與APP不同歇業時間
							WorkdayFilter wf = sabm.dataEngine.mStoreAppCustomInfo.workdayFilter.DayJudge(sabm.getDueDate());   //web的歇業時間
							WorkdayFilter appWf = sabm.dataEngine.mStoreAppCustomInfo.appWorkdayFilter.DayJudge(sabm.getDueDate());      //app的歇業時間
							if(wf != null)
							{
								bBookingOverClosedTimeGate1 = wf.isAcrossClosedTime(sabm.getDueDate(), c);
							}
							if(appWf != null)
							{
								bBookingOverClosedTimeGate2 = appWf.isAcrossClosedTime(sabm.getDueDate(), c);
							}

							SpannableStringBuilder closeTimeBf = new SpannableStringBuilder();

							if(bBookingOverClosedTimeGate1 && wf != null)        //1.web歇業時間
							{
								closeTimeBf.append(wf.getClosedTimeString(dd,c));
							}
							else if(bBookingOverClosedTimeGate2 && appWf != null)  //2.APP歇業時間
							{
								closeTimeBf.append(appWf.getClosedTimeString(dd,c));
							}

							// The footer depends on the order. A new non-walk-in order gets the
							// booking footer, a new walk-in gets the new-order footer, and an
							// existing order gets the edit footer.
							sb.append(String.format(context.getString(R.string.smosd_overclosetime_f),closeTimeBf.toString()));
							sb.append("\n");

							if(sabm.isNewOrder())
							{
								if(sabm.getOrderFrom() != EnumOrderFrom.Walkin)
								{
									sb.append(context.getString(R.string.smosd_booking_footer));
								}
								else
								{
									sb.append(context.getString(R.string.smosd_new_footer));
								}
							}
							else
							{
								sb.append(context.getString(R.string.smosd_edit_footer));    //編輯也是
							}

							szMsg =  sb.toString();
							break;

						// Shows the booking-lot adjustment notice, with the same footer choice as
						// CNF_OVER_CLOSETIME.
						case CNF_BKLOTADJ:
							StringBuilder sbbb = new StringBuilder();
							sbbb.append(context.getString(R.string.smosd_bklotadj));
							sbbb.append("\n");

							if(sabm.isNewOrder())
							{
								if(sabm.getOrderFrom() != EnumOrderFrom.Walkin)
								{
									sbbb.append(context.getString(R.string.smosd_booking_footer));
								}
								else
								{
									sbbb.append(context.getString(R.string.smosd_new_footer));     //<-普通用餐走這邊
								}
							}
							else
							{
								sbbb.append(context.getString(R.string.smosd_edit_footer));      //<-更新用餐走這邊
							}

							szMsg =sbbb.toString();
							break;

						// Lists each chosen table with the seats this order would take, then asks
						// whether to split. The answer only sets the seat mode and does not
						// confirm the state.
						case CNF_SPLIT:            //是否允許拆單

							StringBuilder sbTables = new StringBuilder();
							ArrayList<StoreAppSeatInfo> choosedTables = sabm.getStoreAppSeatManagement().getChoosedTables();
							sbTables.append(context.getString(R.string.sb_split_dialog_header));
							sbTables.append("\n");


							// Each chosen table is looked up in the order's table map by its
							// global id.
							for(StoreAppSeatInfo table:choosedTables){
								IntHolder isv = sabm.getOrder().ilhmTables.get(table.getGlobalId());
								if(isv != null) {
									// A stored value of 0, or no entry at all, lists the table's
									// full seat count as all. A value below the table size lists
									// the remainder as part. For example, a 6-seat table with 2
									// gives 4. A value at or above the table size is left out.
									if(isv.arInteger[0] == 0) {
										sbTables.append(table.strId).append("　").append(String.valueOf(table.iSeats)).append(context.getString(R.string.seat_unit)).append(" / ").append(context.getString(R.string.sb_split_dialog_all));
										sbTables.append("\n");
									}
									else if(isv.arInteger[0] < table.iSeats){
										sbTables.append(table.strId).append("　").append(String.valueOf(table.iSeats - isv.arInteger[0])).append(context.getString(R.string.seat_unit)).append(" / ").append(context.getString(R.string.sb_split_dialog_part));
										sbTables.append("\n");
									}
								}
								else //全新座位
								{
									sbTables.append(table.strId).append("　").append(String.valueOf(table.iSeats)).append(context.getString(R.string.seat_unit)).append(" / ").append(context.getString(R.string.sb_split_dialog_all));
									sbTables.append("\n");
								}
							}

							sbTables.append("\n").append(context.getString(R.string.sb_split_dialog_footer));


							// The text is copied to a final String so the anonymous dialog event
							// can use it.
							final String finalSbTables = sbTables.toString();     //提示訊息

							if(!context.isFinishing() && !context.isDestroyed()){
								if(sabm != null) {
									// The left button keeps the NORMAL seat mode, and the right
									// button sets SPLIT.
									new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning),sabm.getOrder(), finalSbTables, context.getString(R.string.sb_split_dialog_nosplit), context.getString(R.string.sb_split_dialog_split),true, new IDialogEvent() {
										@Override
										public void doLeftEvent()
										{
											if (sabm != null) {
												sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.NORMAL);                 //預設
											}
										}

										@Override
										public void doRightEvent()
										{
											if (sabm != null) {
												sabm.setSeatMode(StoreAppBookingModel.EnumSeatMode.SPLIT);                 //拆開
											}
										}
									}).show();
								}
							}
							return;

						case CNF_SEAT_OVERLAP:
							szMsg = context.getString(R.string.sb_selectoccupied);
							break;

						case CNF_CANCELDEPOSITREQUEST:
							szMsg = context.getString(R.string.sb_cnf_canceldepositrequest);
							break;

						// Warns that a deposit flow is active before seats are released. Each l is
						// saved just before a four-character phrase so the colour and bold spans
						// cover only that phrase.
						case CNF_PAYMENTNOSEAT:     
							SpannableStringBuilder sbl = new SpannableStringBuilder();
								sbl.append("本預約訂單\n已啟動");
								int l = sbl.length();                                   //先存入
								sbl.append("預付訂金");
								sbl.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_redbtn_n)),l, l + 4, 0);
								sbl.setSpan(new StyleSpan(Typeface.BOLD),l, l + 4, 0);

								sbl.append("的作業流程");
								sbl.append("\n\n訂金相關的座位管理\n與營運調度有高度相關");
								sbl.append("\n\n請");

								l = sbl.length();                                   //先存入
								sbl.append("再次確認");
								sbl.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_redbtn_n)),l, l + 4, 0);
								sbl.setSpan(new StyleSpan(Typeface.BOLD),l, l + 4, 0);

							sbl.append("您將\n取消配座\n\n請記得在訂單到店前\n重新配座");

							if(!context.isFinishing() && !context.isDestroyed()){
							if(sabm != null) {
								new StoreManagerSelectDialog(context, context.getString(R.string.sb_cnf_paymentnoseat_title), sbl, context.getString(R.string.sb_cnf_paymentnoseat_left_btn), context.getString(R.string.sb_cnf_paymentnoseat_right_btn), true, new IDialogEvent() {
									@Override
									public void doLeftEvent() {
											// Declining restores the table marks, so the seats
											// picked for this change are rolled back.
											sabm.getStoreAppSeatManagement().resetTableMarks();    //若取消,需退回
									}

									@Override
									public void doRightEvent() {
										// Confirms the state, going ahead with releasing the
										// seats.
										sabm.confirm(state);
									}
								}).show();
							}
							}
							return;
					}

					// Generic confirm dialog for the states that broke out of the switch. The left
					// label is empty, the left button cancels the model's pending action, and the
					// right button confirms the state.
					if(!context.isFinishing() && !context.isDestroyed()){
						if(sabm != null) {
							new StoreManagerOrderSelectDialog(context, context.getString(R.string.warning), sabm.getOrder(), szMsg, "", context.getString(R.string.confirm), true, new IDialogEvent() {
								@Override
								public void doLeftEvent() {
									if (sabm != null) {
										sabm.cancel();
									}
								}

								@Override
								public void doRightEvent() {
									if (sabm != null) {
										sabm.confirm(state);
									}
								}
							}).show();
						}
					}


				}
				// Reached only by states that did not return early, and by payloads that are not
				// an EnumState.
				AmstUtils.CloseProgressDialog();
				break;


			// Asks the screen to redraw its order columns. Seat-selection updates are refreshed
			// through this handler.
			case REFRESHALL:     //全面更新

				if(refreshHandler != null) {
					refreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());    //因選座位時的更新皆透過此句柄更新
				}

				AmstUtils.CloseProgressDialog();

				break;

			// Setting null clears the date and time the user has chosen on the model. It does
			// nothing when no model is attached.
			case CLEARCHOOSEDITEMS:    //清除已選的日期時間
				if(sabm != null) {
					sabm.setNowChoosedDateTime(null);
				}
				break;
		}

	}
	
}
