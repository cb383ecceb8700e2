/*
 * Data carried by a group-order invitation: timing, the receiver and group master, the target
 * store and the member list.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;
import java.util.Calendar;

public class GroupInviteInfo {
    public enum GroupInviteType { Invite, Reinvite }
    public String  strTitleMessage;
    /**
     * Starts as Invite unless the sender sets Reinvite.
     */
    public GroupInviteType eInviteType = GroupInviteType.Invite;

    public Calendar cTimeStamp;
    public Calendar cDueTime;    // 取貨時間
    public Calendar cExpiration; // Invite過期時間

    public StoreAppGeneralUserInfo mReceiver;
    public StoreAppGeneralUserInfo mGroupMasterInfo;

    public String  strParentOrderId;
    public String  strStoreId;         // 讓挑選後傳回的StoreGroup,知道要往哪個店家送訂單.
    public String  strStoreName;       // 顯示用..
    /**
     * Store type, deliver type and data type start at fixed defaults, and the two lists below
     * start empty, so none of them is null before the sender fills them in.
     */
    public StoreAppCustomInfo.eV20STORETYPES eStoreType = StoreAppCustomInfo.eV20STORETYPES.UNKNOWN;
    public EnumDeliverType eDeliverType = EnumDeliverType.PU;  // 讓在挑選店家時,可以低到要的店家
    public EnumStoreDataType eStoreDataType = EnumStoreDataType.none;

    // Content(Body):
    public ArrayList<StoreAppGeneralUserInfo> alMembers = new ArrayList<>();

    // 限制訂餐的內容
    public ArrayList<String> alRestrictedItems = new ArrayList<>();

}
