/*
 * Holds one message: ids, title and contents, category, action, read flag, status, timestamps,
 * validity range and several string references. New messages are INBOX and unread, with NONE
 * action and status, empty strings, iSort 0, a fresh validity range and null timestamps.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreAppInstantMsg
{
	public final int _id;
	public String strMsgId;
	public String strParentMsgId;
	public String strTitle;
	public String strMsgContents;
	public EnumIMCategory eMsgCategory;
	public PromoListElement.ELEMACTION eActionType;
	public EnumYesNo eIsRead;
	public Calendar cTimestamp;
	public Calendar cReceiveDateTime;
	public StartEndDateTime dtValid;
	public EnumIMStatus eStatus;
	public String strExtra;
	public String strStoreId;
	public String strImagePathName;
	public String strParamId;
	public String strHtmlDescId;
	public String strOrderId;
	public int iSort;
	public String strRightEmoji;
	
	public StoreAppInstantMsg()
	{
		this(0);
	}
	/**
	 * _id is final, so this constructor is the only place it is set; the no-argument form uses 0.
	 */
	public StoreAppInstantMsg(int iId)
	{
		_id = iId;
		strMsgId = strParentMsgId = strTitle = strMsgContents = strOrderId = 
				strRightEmoji = "";
		eMsgCategory = EnumIMCategory.INBOX;
		eActionType = PromoListElement.ELEMACTION.NONE;
		eIsRead = EnumYesNo.NO;
		cTimestamp = cReceiveDateTime = null;
		dtValid = new StartEndDateTime();
		eStatus = EnumIMStatus.NONE;
		strExtra = "";
		strStoreId = "";
		strImagePathName = "";
		strParamId = strHtmlDescId = "";
	}
	public static enum EnumIMCategory
	{
		INBOX					/*為使用者的Inbox*/, 
		SENT					/*為使用者的Sent item*/,
		HOTMENU,
		DLCOUPON,
		COOPSTORE,
		STOREPSTAG,
		ORDERCHANGELOG,
		BOOKINGSTATUS,
		GEN3_ATTENTION,
		GEN3_NORMAL,
		GEN3_DONE
	}
	public static enum EnumIMStatus
	{
		NONE,
		DONE,
		GETREPLY,
		GETREALCARD,
		SENT
	}
}
