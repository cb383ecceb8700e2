package com.fendevan.storeapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.fendevan.storeapp.general.SeatManagementHandler;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.TableSolutionSortingByTime;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.utils.TaskRunner;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.services.StoreAppSipWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class StoreManagerBookingNewSeatFragment extends Fragment
    implements Refreshable, View.OnClickListener
 {

     public enum EOpMode {
         NORMAL,
         NEWBOOKING, //新增訂位
         WALKIN,     //走入
         UPDATEORDER //修改訂單
     };
     private TableSolutionSortingByTime tableSolutionSortingByTime;

     private Calendar cReferenceDate;
     private StoreAppSeatManagement storeAppSeatManagement;

     private Activity context;
     private RefreshUIHandler refreshUIHandler;

     private EOpMode eOpMode = EOpMode.NORMAL;

     private TextView tv_right_function;

     private DurationRefreshHandler durationRefreshHandler = new DurationRefreshHandler();
     private PresetSuggestHandler presetSuggestHandler = new PresetSuggestHandler();
     private StoreAppBookingModel sabm = null;
     private String orderId = "";

     private class MySeatManagementHandler extends SeatManagementHandler {
         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             // Messages may still be delivered after the fragment is detached; it returns early
             // then so no view or resource lookup runs without a host.
             if(!isAdded()) return;

             // msg.what is turned back into an EnumCommands constant by ordinal, so senders must
             // use EnumCommands ordinals; a what value outside the enum's range throws
             // ArrayIndexOutOfBoundsException here.
             EnumCommands eCmd = EnumCommands.values()[msg.what];
             switch(eCmd) {
                 case LOADING_DATA:
                 case REQUEST_NO_ORDER_GAP_LIMIT:
                     break;
                 case SEATMARKCHANGED:
                     // Seat-mark changes can arrive in bursts, so only the last queued
                     // SEATMARKCHANGED triggers the refresh and the next-button check; earlier
                     // ones are skipped while another is still pending.
                     if(!hasMessages(eCmd.ordinal())) {
                         durationRefreshHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                         JudgeNextBtnShow();
                     }
                     break;
                 case LOAD_DONE: {
                     // The order being edited in sabm may hold newer party sizes than the loaded
                     // seat data, so every copy of it across all seats is overwritten before the
                     // display data is rebuilt.
                     for(StoreAppSeatInfo sit: storeAppSeatManagement.getOccupiedStatus().values()) {
                         for(int i=0;i<sit.alOrders.size();i++) {
                             StoreAppOrder sao=sit.alOrders.get(i);
                             // Order ids are compared without regard to case.
                             if(sao.orderId.equalsIgnoreCase(sabm.getOrderId())) {
                                 sao.iTotalPeople = sabm.getTotalPeople();
                                 sao.iChild = sabm.getChild();
                                 sao.iBabySeat = sabm.getBabySeat();
                             }
                         }
                     }
                     // Display data is rebuilt only after the counts above are copied, so it shows
                     // the edited party size.
                     reloadAllDisplayModeData();

                     //當新訂位或用戶修改訂單，不是走入操作
                     if(eOpMode!=EOpMode.WALKIN && (sabm.getOrder().orderState== OrderState.Requested || sabm.getOrder().orderState==OrderState.Reserved)) {
                         // A solution is recalculated only when none is held yet; a walk-in, or an
                         // order that is neither Requested nor Reserved, skips this step.
                         if(tableSolutionSortingByTime ==null) {
                             //重新試算一次本訂單的餐位
                             ArrayList<TableSolutionSortingByTime> altsbt = storeAppSeatManagement.getSortbyPeopleAndParameter(sabm.getTotalPeople(), 1, 0);
                             // A fresh solution is used only if the best one has a waiting time
                             // under 10; with no result, an empty list or a waiting time of 10 or
                             // more, the time-slot task runs in the background instead.
                             if (altsbt == null || altsbt.size() <= 0 || altsbt.get(0).iWaitingTime >= 10)
                                 new TaskRunner().executeAsync(new BookingStatusTimeSlotTask(context, sabm, null));
                             else {
                                 storeAppSeatManagement.setSolution(altsbt);
                                 setSolution(null);
                                 // This break leaves the whole LOAD_DONE case, so the
                                 // preset-suggest query and closing the progress dialog below are
                                 // skipped when a solution is applied here.
                                 break;
                             }
                         }
                     }
                     //開啟時自動查詢資源可用狀態
                     presetSuggestHandler.sendEmptyMessage(0);
                     AmstUtils.CloseProgressDialog();
                     break;
                 }
                 case REQUEST_INC_NEXT_ORDER_GAP:
                     changeDisplayMode(1);
                     break;
                 case REQUEST_DEC_NEXT_ORDER_GAP:
                     changeDisplayMode(-1);
                     break;
                 case CNF_OVERCAPACITY:
                     // The dialog is shown only while the activity is alive, sabm is set and the
                     // payload is an AutoTableSolution; otherwise the message is dropped silently.
                     if(!context.isFinishing() && !context.isDestroyed() && sabm!=null && msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
                         final StoreAppSeatManagement.AutoTableSolution aats=(StoreAppSeatManagement.AutoTableSolution)msg.obj;

                         SpannableStringBuilder ssb=new SpannableStringBuilder();
                         ssb.append("前後 ").append(String.valueOf(storeAppSeatManagement.getStoreDefaultBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit))
                                 .append("內，有 ").append(String.valueOf(aats.iI.arInteger[0])).append(" 張訂單尚未");
                         ssb.append("\n配座，至少會需要 ").append(String.valueOf(aats.iI.arInteger[1])).append(" ").append(getString(R.string.seat_unit)).append("座位。");
                         ssb.append("\n\n為了現場營運安全，oin 將以最大的座位利用效率，執行無風險的自動配座擬算。");
                         ssb.append("\n\n點擊【自動配座】後，請再繼續您的選桌操作。");
                         StoreManagerSelectDialog smdl = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_overchosen_title),
                                 ssb,
                                 getString(R.string.smbnsf_autotable),
                                 false,
                                 new HintDialogEvent() {
                                     @Override
                                     public void doConfirm() {
                                         // The held solution is cleared first so the next
                                         // LOAD_DONE or SET_SOLUTION recalculates instead of
                                         // reusing a solution made before the auto seating.
                                         tableSolutionSortingByTime = null;
                                         storeAppSeatManagement.clearSuggestTable();
                                         StoreAppSeatManagement.AutoTableSolution aatsnew = storeAppSeatManagement.calcIsOverChosen(false);
                                         //設定 update orders 時的 update solution
                                         storeAppSeatManagement.updateOrdersWithAutoSolutions(aatsnew);
                                         // Pending UI refreshes are dropped so only the refresh
                                         // after the auto solution is saved runs.
                                         refreshUIHandler.removeCallbacksAndMessages(null);
                                         refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                                         // The updated orders are pushed right away rather than
                                         // waiting for the next send cycle.
                                         StoreAppSipWorker.SendUnsentOrder();

                                         // The result dialog goes through this handler's queue, so
                                         // it opens after this dialog's click has been handled.
                                         Message m = Message.obtain();
                                         m.what = EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                                         m.obj = aatsnew;
                                         mySeatManagementHandler.sendMessage(m);
                                     }
                                 });
                         // Cancelling the over-capacity dialog closes the whole activity, so the
                         // user cannot keep choosing tables without running auto seating.
                         smdl.setOnCancelListener(new DialogInterface.OnCancelListener() {
                             @Override
                             public void onCancel(DialogInterface dialog) {
                                 context.finish();
                             }
                         });
                         smdl.show();
                     }
                     break;
                 case CNF_OVERBOOKING:
                     if(!context.isFinishing() && !context.isDestroyed() && sabm!=null && msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
                         final StoreAppGeneralUserInfo saui= StoreAppUtils.getMyUserInfo(context);
                         final IndexLinkedHashMap<String, StoreAppOrder> ilhmUnseatedTagOrders= storeAppSeatManagement.getUnseatedOrder();
                         final SpannableStringBuilder ssbTitle = new SpannableStringBuilder();
                         final int iTitleBgnIdx=ssbTitle.length();
                         final String sTitle = getString(R.string.smbnsf_autotable);
                         ssbTitle.append(sTitle);
                         //只處理提示類型 0 與 1
                         if(saui.iConfigAutoSolutionNotiType!=0 && saui.iConfigAutoSolutionNotiType!=1)
                             break;
                         // With the long-press restriction on, the right button title is grayed to
                         // show a plain tap does nothing.
                         if(saui.eConfigAutoSolutionRestrictLongPress==EnumYesNo.YES)
                             ssbTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.gray)), iTitleBgnIdx, iTitleBgnIdx+sTitle.length(), 0);

                         final SpannableStringBuilder ssbContent = new SpannableStringBuilder();
                         ssbContent.append("訂位單建立（或修改）後\n本時段將會開始\n");
                         final int iCntBgnIdx2=ssbContent.length();
                         ssbContent.append("動用保留席");
                         ssbContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.black)), iCntBgnIdx2, iCntBgnIdx2+"動用保留席".length(), 0);
                         ssbContent.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),iCntBgnIdx2,iCntBgnIdx2+"動用保留席".length(),0);
                         ssbContent.append("（");
                         final int iCntBgnIdx3=ssbContent.length();
                         // Clamped at zero so a case with fewer computed seats than the seat total
                         // never shows a negative count.
                         int iTotalReturnedHoldings=Math.max(storeAppSeatManagement.calcTotalSeats()-storeAppSeatManagement.getSeatsTotal(),0);String sTotalReturnedHoldings=String.valueOf(iTotalReturnedHoldings);
                         // setSpan acts on the builder returned by append, so the range starts at
                         // the length taken before the append; the same pattern is used for each
                         // highlighted word below.
                         ssbContent.append(sTotalReturnedHoldings).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_bean)), iCntBgnIdx3, iCntBgnIdx3+sTotalReturnedHoldings.length(),0);
                         ssbContent.append(" ").append(getString(R.string.seat_unit)).append("）");
                         ssbContent.append("\n\n").append("本時段（").append(StoreAppUtils.formattedEricStyleDate(cReferenceDate, cReferenceDate, false, false))
                                 .append(" ± ").append(String.valueOf(storeAppSeatManagement.getBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit)).append("）\n").append("尚有 ").append(String.valueOf(ilhmUnseatedTagOrders.size())).append(" 組").append("訂單");
                         ssbContent.append("待配座");
                         ssbContent.append("\n\n左鍵：");
                         ssbContent.append(getString(R.string.smbnsf_continue)).append("，本單任務\n完成後,上述各單仍待配座。");
                         ssbContent.append("\n(本時段席位");
                         final int iTag2BgnIdx=ssbContent.length();
                         ssbContent.append("餘額仍待校正").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag2BgnIdx, iTag2BgnIdx+"餘額仍待校正".length(),0);
                         ssbContent.append(")");
                         ssbContent.append("\n\n");
                         // Start offset of the right-button line, used for the bold span in type
                         // 0.
                         final int iRBtnBgnIdx=ssbContent.length();
                         // Type 1 either allows auto seating only by long press or disables the
                         // right button; type 0 explains that the right button runs auto seating.
                         if(saui.iConfigAutoSolutionNotiType==1) {
                             if(saui.eConfigAutoSolutionRestrictLongPress==EnumYesNo.YES){
                                 ssbContent.append("右鍵：長壓按鈕，將啟動");final int iTag3BgnIdx=ssbContent.length();
                                 final String sTitle1=getString(R.string.smbnsf_autotable);
                                 ssbContent.append(sTitle1).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag3BgnIdx, iTag3BgnIdx+sTitle1.length(),0);
                             }
                             else{
                                 ssbContent.append("右鍵：不得啟動").append(getString(R.string.smbnsf_autotable));
                             }
                         }
                         else {
                             final String sRBtn="右鍵："+getString(R.string.smbnsf_autotable);
                             ssbContent.append(sRBtn).setSpan(new StyleSpan(android.graphics.Typeface.BOLD), iRBtnBgnIdx, iRBtnBgnIdx+sRBtn.length(),0);
                             ssbContent.append("，系統將為這 ").append(String.valueOf(ilhmUnseatedTagOrders.size())).append(" 組");
                             final int iTag4BgnIdx=ssbContent.length();
                             ssbContent.append("待配座訂單").setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag4BgnIdx, iTag4BgnIdx+"待配座訂單".length(),0);
                             ssbContent.append("進行");
                             final int iTag5BgnIdx=ssbContent.length();
                             final String sTitle2=getString(R.string.smbnsf_autotable);
                             ssbContent.append(sTitle2).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), iTag5BgnIdx, iTag5BgnIdx+sTitle2.length(),0);
                         }

                         // Liveness and sabm are rechecked before the dialog is built.
                         if(!context.isFinishing() && !context.isDestroyed() && sabm!=null) {
                             StoreManagerSelectDialog smsdType1 = new StoreManagerSelectDialog(context,
                                     new SpannableStringBuilder("應採取預先配座⚠"),
                                     ssbContent,
                                     new SpannableStringBuilder(getString(R.string.smbnsf_continue)),
                                     ssbTitle,
                                     true,
                                     new IDialogEvent() {
                                         @Override
                                         public void doRightEvent() {
                                             tableSolutionSortingByTime=null;
                                             storeAppSeatManagement.clearSuggestTable();
                                             //直接產生一個解
                                             StoreAppSeatManagement.AutoTableSolution aatsnew = storeAppSeatManagement.calcIsOverChosen(false);
                                             //直接將資料儲存起來
                                             storeAppSeatManagement.updateOrdersWithAutoSolutions(aatsnew);
                                             refreshUIHandler.removeCallbacksAndMessages(null);
                                             refreshUIHandler.sendEmptyMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal());
                                             StoreAppSipWorker.SendUnsentOrder();

                                             Message m = Message.obtain();
                                             m.what = EnumCommands.SHOW_AUTOSOLUTION_DONE_DIALOG.ordinal();
                                             m.obj = aatsnew;
                                             mySeatManagementHandler.sendMessage(m);
                                         }

                                         @Override
                                         public void doLeftEvent() {
                                         }
                                     });
                             // Button state must follow the same setting as the text above, so the
                             // button's action matches what the message says.
                             if(saui.iConfigAutoSolutionNotiType==1) {
                                 if(saui.eConfigAutoSolutionRestrictLongPress==EnumYesNo.YES) {
                                     smsdType1.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_main));
                                     // The long press is treated as a click, so only a long press
                                     // starts auto seating.
                                     smsdType1.setRightBtnOnLongClickAsClick(true);
                                 }
                                 else{
                                     smsdType1.setRightBtnBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.arc_btn_bg_lightgray2_stroke_gray));
                                     // When long press is not allowed, auto seating cannot be
                                     // started from this dialog at all.
                                     smsdType1.setRightBtnEnabled(false);
                                 }
                             }
                             smsdType1.show();
                         }
                     }
                     break;
                 case CNF_NOAUTOSOLUTION:
                     if(!context.isFinishing() && !context.isDestroyed() && sabm!=null && msg.obj instanceof StoreAppSeatManagement.AutoTableSolution){
                         final StoreAppSeatManagement.AutoTableSolution aats=(StoreAppSeatManagement.AutoTableSolution)msg.obj;
                         SpannableStringBuilder ssb=new SpannableStringBuilder();
                         // i starts at 0 so arInteger[i++] reads index 0; i is then reused to hold
                         // span start offsets.
                         int i=0;
                         ssb.append("本時段（前後各").append(String.valueOf(storeAppSeatManagement.getBookingLotTime())).append(" ").append(getString(R.string.amst_minute_unit)).append(")\n目前尚有 ").append(String.valueOf(aats.iI.arInteger[i++])).append(" 組").append("訂單");
                         i=ssb.length();
                         // The span length 3 equals the length of the appended word; the fixed
                         // lengths 10, 4 and 9 below must likewise match their words if the text
                         // changes.
                         ssb.append("待配座").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+3,0);
                         ssb.append("；\n計 ").append(String.valueOf(aats.iI.arInteger[12])).append(" ").append(getString(R.string.table_unit)).append(" ").append(String.valueOf(aats.iI.arInteger[13])).append(" ").append(getString(R.string.seat_unit)).append("座位可供運用");
                         ssb.append("\n其中 ").append(String.valueOf(aats.alNoSolutionOrder.size())).append(" ").append(getString(R.string.order_unit)).append("訂單共 ").append(String.valueOf(aats.iI.arInteger[11])).append(" ").append(getString(R.string.people_unit)).append("，系統\n");
                         i=ssb.length();
                         ssb.append("無法提供自動配座服務").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+10,0);
                         ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i, i+10,0);
                         ssb.append("\n\n您必須先為上述 ").append(String.valueOf(aats.alNoSolutionOrder.size())).append(" ").append(getString(R.string.order_unit));
                         i=ssb.length();
                         ssb.append("焦點訂單").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+4,0);
                         ssb.append("\n進行預先配座，系統才能為您\n提供");i=ssb.length();
                         ssb.append("安全的座位管理服務").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+9,0);
                         StoreManagerSelectDialog smsdIsOverOrder = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_noautosolution_title),
                                 ssb,
                                 getString(R.string.smbnsf_continue),
                                 getString(R.string.smbnsf_to_noautosolution_list),
                                 true,
                                 new IDialogEvent() {
                                     @Override
                                     public void doRightEvent() {
                                         //自動配座未被解的單
                                         StringBuilder sbOrder = new StringBuilder();
                                         // The solution is recalculated here, so the order list
                                         // may differ from the one counted in the dialog text.
                                         StoreAppSeatManagement.AutoTableSolution tmpStoreAppPredefinedTableSolution = storeAppSeatManagement.calcIsOverChosen(false);
                                         for(StoreAppOrder sao:tmpStoreAppPredefinedTableSolution.alNoSolutionOrder) {
                                             // Order ids are joined with commas, with no leading
                                             // comma; an empty solution list passes an empty
                                             // string.
                                             if(sbOrder.length()>0)sbOrder.append(",");
                                             sbOrder.append(sao.orderId);
                                         }
                                         //做一個全新的Intent並執行該Intent
                                         Intent intentChooseTableReservedOrderList = new Intent(context, StoreAppFragmentActivity.class);
                                         intentChooseTableReservedOrderList.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreManagerBookingListSimpleFragment.class.getName());
                                         intentChooseTableReservedOrderList.putExtra("title", getString(R.string.noautosolution_list_title));
                                         intentChooseTableReservedOrderList.putExtra("showlistheader", false);
                                         intentChooseTableReservedOrderList.putExtra("arorders", sbOrder.toString());
                                         intentChooseTableReservedOrderList.putExtra("showcanceledorder", true);
                                         context.startActivity(intentChooseTableReservedOrderList);
                                     }

                                     @Override
                                     public void doLeftEvent() {

                                     }
                                 });
                         smsdIsOverOrder.show();
                     }
                     break;
                 case ADDWARNINGORDERS:
                     // Only the last queued ADDWARNINGORDERS is applied, so only its map is
                     // merged; maps in earlier messages of a burst are dropped rather than
                     // combined.
                     if(hasMessages(msg.what)) {
                         break;
                     }
                     if(sabm!=null && msg.obj instanceof IndexLinkedHashMap) {
                         IndexLinkedHashMap<String, StoreAppOrder> hmMoreTableOrders = (IndexLinkedHashMap<String, StoreAppOrder>)msg.obj;
                         sabm.ilhmWarningOrders.putAll(hmMoreTableOrders);
                         sabm.checkWarningTables();
                     }
                     break;
                 case REMOVEWARNINGORDERS:
                     if(sabm!=null && msg.obj instanceof HashSet) {
                         HashSet<String> hsRemoveOrderIds=(HashSet<String>)msg.obj;
                         sabm.ilhmWarningOrders.removeAll(hsRemoveOrderIds);
                         sabm.ilhmConfirmedWarningOrders.removeAll(hsRemoveOrderIds);
                     }
                     break;
                 case REMOVEALLWARNINGORDERS:
                     // Unlike the add and remove cases, this does not check sabm for null, so
                     // REMOVEALLWARNINGORDERS must only be sent once sabm is set.
                     sabm.ilhmWarningOrders.clear();
                     sabm.ilhmConfirmedWarningOrders.clear();
                     break;
                 case SET_SOLUTION:{
                     closeRightDrawer();
                     setSolution(null);
                     break;
                 }
                 case SHOW_AUTOSOLUTION_DONE_DIALOG:{
                     // The result dialog needs a live activity, sabm and an AutoTableSolution
                     // payload; anything else is ignored.
                     if(context.isFinishing() || context.isDestroyed() || sabm==null || !(msg.obj instanceof StoreAppSeatManagement.AutoTableSolution))
                         break;
                     final StoreAppSeatManagement.AutoTableSolution aats=(StoreAppSeatManagement.AutoTableSolution)msg.obj;
                     final StoreAppGeneralUserInfo saui= StoreAppUtils.getMyUserInfo(context);

                     // The left button can only save when some solutions were skipped because of
                     // the settings; without them it is disabled below.
                     final boolean bHasOrderSkippedByConfig=aats.hmSkipSaveByConfigSolutions.size()>0;
                     SpannableStringBuilder ssb=new SpannableStringBuilder();
                     int i=0;
                     ssb.append("作業前").append(" ").append(String.valueOf(aats.iI.arInteger[0])).append(" ").append(getString(R.string.group_people_unit));i=ssb.length();
                     ssb.append("待配座訂單").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i+5,0);
                     ssb.append("，共計 ").append(String.valueOf(aats.iI.arInteger[1])).append(" ").append(getString(R.string.people_unit)).append("，");

                     // Unsolved groups are index 0 minus index 2; for example 5 groups with 3
                     // solved gives 2, and 0 or less shows the all-seated text.
                     int iUnsolvedCnt=aats.iI.arInteger[0]-aats.iI.arInteger[2];
                     if(iUnsolvedCnt>0) {
                         i=ssb.length();ssb.append(" ").append(String.valueOf(iUnsolvedCnt)).append(" ").append(getString(R.string.group_people_unit)).append("訂單無法完成配座")
                         .setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i, i+(" ").length()+String.valueOf(iUnsolvedCnt).length()+1+getString(R.string.group_people_unit).length()+"訂單無法完成配座".length(),0);
                     }
                     else {
                         ssb.append("已全部完成配座。");
                     }
                     ssb.append("\n共計使用").append(" ").append(String.valueOf(aats.iI.arInteger[4])).append(" ").append(getString(R.string.table_unit)).append("，").append(String.valueOf(aats.iI.arInteger[5])).append(" ").append(getString(R.string.seat_unit)).append("；");
                     if(aats.iI.arInteger[6]>0){
                         int igpo=ssb.length();ssb.append("\n有 ").append(String.valueOf(aats.iI.arInteger[6])).append(getString(R.string.group_people_unit)).append(" 訂單採用併桌方案").setSpan(new StyleSpan(android.graphics.Typeface.BOLD), igpo, igpo+"\n有 ".length()+String.valueOf(aats.iI.arInteger[6]).length()+getString(R.string.group_people_unit).length()+" 訂單採用併桌方案".length(), 0);
                     }
                     // A positive index 14 explains how much of the result the settings keep;
                     // otherwise treat type 1 explains that nothing is kept.
                     if(aats.iI.arInteger[14]>0){
                         ssb.append("\n\n");
                         ssb.append("依據本裝置現行的留配設定，上述試算成果將保留其中")
                         .append(" ").append(String.valueOf(aats.iI.arInteger[14]))
                         .append(" ").append("組")
                         .append("（")
                         .append(" ").append(String.valueOf(aats.iI.arInteger[15])).append(" ").append(getString(R.string.people_unit)).append(" / ").append(String.valueOf(aats.iI.arInteger[16]))
                         .append(" ").append("席）").append("。");
                         if(bHasOrderSkippedByConfig){
                             ssb.append("\n\n若點擊左鍵，本次試算成果將予以全部保留。\n\n＊不會更動現行的留配設定。");
                         }
                     }
                     else if(saui.iConfigASTreatType  == 1){
                         ssb.append("\n\n");
                         ssb.append("依據本裝置現行的留配設定，本次自動配座試算後，上述試算成果：全部不會保留。");
                         if(bHasOrderSkippedByConfig){
                             ssb.append("\n\n但若點擊左鍵，本次試算成果將全部保留。\n\n＊不會更動現行的留配設定。");
                         }
                     }
                     // The right button offers the people-count entry only when that function is
                     // shown on screen; otherwise it just closes the dialog.
                     if(tv_right_function.getVisibility()==View.VISIBLE) {

                         ssb.append("\n\n若點擊右鍵，透過介面告知來客人數，系統將為您提供");
                         int i1=ssb.length();
                         String sTmp="建議配座";ssb.append(sTmp).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i1, i1+sTmp.length(),0);
                         ssb.append("或");
                         i1=ssb.length();
                         sTmp="估時候位";ssb.append(sTmp).setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.sm_warning)), i1, i1+sTmp.length(),0);
                         StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_autosolution_done_title),
                                 ssb,
                                 getString(R.string.smbnsf_saveskippedbyconfig),
                                 "提供人數",
                                 true,
                                 new IDialogEvent() {
                                     @Override
                                     public void doRightEvent() {
                                         // Reuses the screen's own right-function click so the
                                         // same people-count flow runs.
                                         tv_right_function.callOnClick();
                                     }

                                     @Override
                                     public void doLeftEvent() {
                                         // Only solutions skipped by the settings are saved, and
                                         // then pushed at once; with none, the left button does
                                         // nothing.
                                         if(aats.hmSkipSaveByConfigSolutions.size()>0){
                                             sabm.getStoreAppSeatManagement().saveSkippedByConfigSolutions(aats);
                                             //強迫做即時申請傳送
                                             StoreAppSipWorker.SendUnsentOrder();
                                         }
                                     }
                                 });
                         TextView btnTv1=smsd.getTv1();
                         // The left button is disabled when nothing was skipped, matching the
                         // text, which only offers saving in that case.
                         if(btnTv1!=null && !bHasOrderSkippedByConfig) {
                             btnTv1.setBackgroundResource(R.drawable.arc_btn_bg_lightgray2_stroke_gray);
                             btnTv1.setTextColor(Color.LTGRAY);
                             btnTv1.setEnabled(false);
                         }
                         smsd.show();
                     }
                     else {
                         StoreManagerSelectDialog smsd = new StoreManagerSelectDialog(context,
                                 getString(R.string.smbnsf_autosolution_done_title),
                                 ssb,
                                 getString(R.string.smbnsf_saveskippedbyconfig),
                                 getString(R.string.smbnsf_continue),
                                 true,
                                 new IDialogEvent() {
                                     @Override
                                     public void doRightEvent() {
                                         //無事發生
                                     }

                                     @Override
                                     public void doLeftEvent() {
                                         if(aats.hmSkipSaveByConfigSolutions.size()>0){
                                             sabm.getStoreAppSeatManagement().saveSkippedByConfigSolutions(aats);
                                             //強迫做即時申請傳送
                                             StoreAppSipWorker.SendUnsentOrder();
                                         }
                                     }
                                 });
                         TextView btnTv1=smsd.getTv1();
                         if(btnTv1!=null && !bHasOrderSkippedByConfig) {
                             btnTv1.setBackgroundResource(R.drawable.arc_btn_bg_lightgray2_stroke_gray);
                             btnTv1.setTextColor(Color.LTGRAY);
                             btnTv1.setEnabled(false);
                         }
                         smsd.show();
                     }
                     break;
                 }
                 default:{
                     // Any other command only rechecks the next button and closes the progress
                     // dialog.
                     JudgeNextBtnShow();
                     AmstUtils.CloseProgressDialog();
                     break;
                 }
             }
         }
     }

     /**
      * Field initialisation creates the handler when the fragment object is built, so the dialogs
      * above can post to it.
      */
     private MySeatManagementHandler mySeatManagementHandler=new MySeatManagementHandler();
 }
