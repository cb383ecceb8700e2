package com.fendevan.storeapp;
import android.content.Context;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.util.ArrayList;
import java.util.Calendar;

public class AmstUtils
{

    /**
     * Builds one log entry per detected difference between the new order and its previous copy;
     * returns an empty list when old is null, and entries follow the fixed check order below, not
     * the order changes were made.
     */
    public static ArrayList<StoreAppLog> OrderNormalLog(Context context, StoreAppOrder order, StoreAppOrder old, boolean isAso)
    {
        ArrayList<StoreAppLog> lstLog = new ArrayList<StoreAppLog>();

        // The order's own timestamp is cloned so every entry shares one time that later edits to
        // the order cannot shift; without a timestamp the server-corrected now in the order's time
        // zone is used instead.
        Calendar now = order.cTimeStamp != null ? (Calendar) order.cTimeStamp.clone() : StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());

        // logs are filed under ASO when the order has operators
        int isAso2 = order.mOrderFrom.ilhmOps.size() > 0 ? 1 : 0;


        // Defaults to the order source's name; when operators exist, the first operator's uid and
        // name replace it.
        String strOperatorName = order.mOrderFrom.strName;

        if (order.mOrderFrom.ilhmOps.size() > 0)
        {
            StoreAppGeneralUserInfo opInfo = order.mOrderFrom.ilhmOps.getValueByIndex(0);
            strOperatorName = opInfo.strUid + " " + opInfo.strName;
        }

        if (old != null)
        {
            //座位状态
            if (order.iSeatLock != old.iSeatLock)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_SEATLOCK;
                    log.strParam0 = order.orderId;
                    log.strParam1 = old.iSeatLock > 0 ? "緊鎖" : "鬆鎖";
                    log.strParam2 = order.iSeatLock > 0 ? "緊鎖" : "鬆鎖";

                    // Operator name and id are attached only when the source has a server id of
                    // zero or more; a negative id leaves strParam3 and iOperatorMainId unset.
                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //缓冲时间
            if (order.iBufferTime != old.iBufferTime)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    // Unlike every other entry here, buffer time changes are always filed under
                    // ORDER, even when operators are present.
                    log.eCategory = EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_BUFFERTIME;
                    log.strParam0 = order.orderId;
                    log.strParam1 = String.valueOf(old.iBufferTime) + " " + context.getString(R.string.amst_minute_unit);
                    log.strParam2 = String.valueOf(order.iBufferTime) + " " + context.getString(R.string.amst_minute_unit);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //SMS通知状态变化了
            if (order.iWarnSentCount != old.iWarnSentCount)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.WARNING_SENT;

                    // Standby orders record the same counter change as a standby call instead of a
                    // warning.
                    if (order.eOrderFrom == EnumOrderFrom.Standby)
                        log.eActionId = EnumLogActionId.STANDBY_CALL_SENT;

                    log.strParam0 = order.orderId;
                    // Both counts are shown one lower when positive, so 0 and 1 both display as 0;
                    // a change from 1 to 2 is logged as 0 to 1.
                    int from = old.iWarnSentCount;
                    if (from > 0)
                        from--;
                    int to = order.iWarnSentCount;
                    if (to > 0)
                        to--;
                    log.strParam1 = String.valueOf(from);
                    log.strParam2 = String.valueOf(to);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //手动联系状态
            if (order.eManualContactStatus != old.eManualContactStatus)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_MANUAL_CONTACT_STATUS;

                    log.strParam0 = order.orderId;
                    // Both manual contact statuses must be non-null, since their localized strings
                    // are read directly.
                    log.strParam1 = old.eManualContactStatus.getLocalizedString(context);
                    log.strParam2 = order.eManualContactStatus.getLocalizedString(context);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //Remarks
            if (order.orderRemarks.compareTo(old.orderRemarks) != 0)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_REMARKS;
                    log.strParam0 = order.orderId;
                    log.strParam1 = old.orderRemarks;
                    log.strParam2 = order.orderRemarks;

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //Store Manager Remarks
            if (order.strStoreRemarks.compareTo(old.strStoreRemarks) != 0)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_MANAGERREMARKS;
                    log.strParam0 = order.orderId;
                    log.strParam1 = old.strStoreRemarks;
                    log.strParam2 = order.strStoreRemarks;

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //Remarks for users
            if (order.mGroupInviteInfo != null && old.mGroupInviteInfo != null)
            {
                for (int i = 0; i < order.mGroupInviteInfo.alMembers.size(); i++)
                {
                    StoreAppGeneralUserInfo u1 = order.mGroupInviteInfo.alMembers.get(i);
                    for (int k = 0; k < old.mGroupInviteInfo.alMembers.size(); k++)
                    {
                        StoreAppGeneralUserInfo u2 = old.mGroupInviteInfo.alMembers.get(k);

                        if (u1.iServerDbId != u2.iServerDbId)
                            continue;

                        // This comparison ignores case, so a remark that changes only in letter
                        // case is not logged, unlike the order remarks above.
                        if (!u1.strRemarks.equalsIgnoreCase(u2.strRemarks))
                        {
                            StoreAppLog log = new StoreAppLog();
                            {
                                log.cDate = now;
                                log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                                log.eActionId = EnumLogActionId.CHANGE_REMARKS;
                                log.strParam0 = order.orderId;
                                log.strParam1 = u2.strRemarks;
                                log.strParam2 = u1.strRemarks;

                                if (order.mOrderFrom.iServerDbId >= 0)
                                {
                                    log.strParam3 = strOperatorName;
                                    log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                                }
                            }
                            lstLog.add(log);
                        }
                    }
                }
            }

            //到店
            if (order.isWait != old.isWait)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_ARRIVED;

                    log.strParam0 = order.orderId;
                    // Any positive isWait counts as arrived; zero or negative shows the
                    // not-arrived text.
                    log.strParam1 = old.isWait > 0 ? context.getString(R.string.arrived) : "未到";
                    log.strParam2 = order.isWait > 0 ? context.getString(R.string.arrived) : "未到";

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //收到回覆
            if ((order.eWarnResponse != old.eWarnResponse && order.eWarnResponse == EnumYesNo.YES)
                    || (order.cLastConfirmDate != null && old.cLastConfirmDate == null)
                    || (order.cLastConfirmDate != null && old.cLastConfirmDate != null && order.cLastConfirmDate.getTimeInMillis() != old.cLastConfirmDate.getTimeInMillis() && order.eWarnResponse == EnumYesNo.YES))
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.RECEIVE_CONFIRM;

                    log.strParam0 = order.orderId;
                    // The old confirm date may be null here, so getISOUTCString must accept null.
                    log.strParam1 = StoreAppUtils.getISOUTCString(old.cLastConfirmDate);
                    log.strParam2 = StoreAppUtils.getISOUTCString(order.cLastConfirmDate);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //用途
            if (order.ePurpose != old.ePurpose || !order.strPurpose.equalsIgnoreCase(old.strPurpose))
            {
                String oldStr = old.ePurpose.getLocalizedString(context);
                // For OTHER, free text replaces the localized label unless it is empty; for any
                // other purpose the text is ignored in the display even though a text change alone
                // still triggers this entry.
                if (old.ePurpose == EnumBookingPurpose.OTHER && old.strPurpose.length() > 0)
                    oldStr = old.strPurpose;

                String newStr = order.ePurpose.getLocalizedString(context);
                if (order.ePurpose == EnumBookingPurpose.OTHER && order.strPurpose.length() > 0)
                    newStr = order.strPurpose;

                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_PURPOSE;

                    log.strParam0 = order.orderId;
                    log.strParam1 = oldStr;
                    log.strParam2 = newStr;

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }


            //报告号码错误的日志
            if (order.iNotMe > 0 && order.iNotMe != old.iNotMe)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.REPORT_NOTME;

                    log.strParam0 = order.orderId;
                    log.strParam1 = "";
                    log.strParam2 = "";

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }


            //到访人数
            if (order.iActuralPeople > 0 && order.iActuralPeople != old.iActuralPeople)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_ACTURALPEOPLE;

                    log.strParam0 = order.orderId;
                    // The people-unit resource is a format string that receives the count as its
                    // single argument.
                    log.strParam1 = String.format(context.getResources().getString(R.string.amst_people_unit_f), old.iActuralPeople);
                    log.strParam2 = String.format(context.getResources().getString(R.string.amst_people_unit_f), order.iActuralPeople);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //绑定完成
            if (order.mReceiver.iServerDbId > 0 && old.mReceiver.iServerDbId < 0)
            {
                StoreAppLog log = new StoreAppLog();
                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.BIND_DONE;

                    log.strParam0 = order.orderId;
                    log.strParam1 = "";
                    log.strParam2 = "";

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }

            //订单状态变化
            if (order.orderState != old.orderState &&
                    (order.orderState == OrderState.Accepted || order.orderState == OrderState.Done))
            {
                StoreAppLog log = new StoreAppLog();

                {
                    log.cDate = now;
                    log.eCategory = isAso2 > 0 ? EnumLogCategory.ASO : EnumLogCategory.ORDER;
                    log.eActionId = EnumLogActionId.CHANGE_ORDERSTATE;
                    log.strParam0 = order.orderId;
                    log.strParam1 = AmstUtils.getOrderStateDisplayString(context, old);
                    log.strParam2 = AmstUtils.getOrderStateDisplayString(context, order);

                    if (order.mOrderFrom.iServerDbId >= 0)
                    {
                        log.strParam3 = strOperatorName;
                        log.iOperatorMainId = order.mOrderFrom.iServerDbId;
                    }
                }
                lstLog.add(log);
            }
        }

        return lstLog;
    }



}
