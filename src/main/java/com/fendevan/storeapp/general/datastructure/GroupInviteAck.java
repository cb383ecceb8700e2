/*
 * Acknowledgement of a group invite: the sender, the time of the action and the parent order it
 * refers to.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class GroupInviteAck {
    public StoreAppGeneralUserInfo fromUserInfo; // The sender info.
    public Calendar cTimeStamp; // 該動作的TimeStamp
    public String strParentOrderId;


}
