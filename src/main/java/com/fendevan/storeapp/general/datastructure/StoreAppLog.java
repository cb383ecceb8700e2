/*
 * Holds one log entry. New entries have id and type 0, NONE category and action, empty parameters,
 * description and transaction id, operator id -1 and a null date.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreAppLog	// 用來記錄app使用紀錄log用
{
	public int _id;
	public int eType;
	public EnumLogCategory eCategory;
	public Calendar cDate;
	public EnumLogActionId eActionId;
	public String strParam0;
	public String strParam1;
	public String strParam2;
	public String strParam3;
	public String strParam4;
	public String strDesc;
	public int iOperatorMainId;
	public String strTransactionId;
	
	public StoreAppLog()
	{
		_id = 0;
		eActionId = EnumLogActionId.NONE;
		eType = 0;
		eCategory = EnumLogCategory.NONE;
		strParam0 = strParam1 = strParam2 = strParam3 = strParam4 = strDesc = strTransactionId = "";
		iOperatorMainId = -1;
	}
}
