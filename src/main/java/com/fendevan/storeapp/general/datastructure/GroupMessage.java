/*
 * Group chat message tied to a parent order, with sender, timestamp, text, a reference id,
 * delivery type and receiver.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class GroupMessage {
    public enum EnumMessageType { Broadcast, Unicast, SysMsg }
    public StoreAppGeneralUserInfo fromUserInfo; // The sender info.
    public Calendar cTimeStamp; // 該動作的TimeStamp
    public String strParentOrderId;
    public String Message;
    public String MessageRefId;
    public EnumMessageType Type;
    public String Receiver;
}
