/*
 * Gathers everything one response may carry: orders, user records, logs, custom info keyed by
 * string, holidays, an error code and status flags. All of it sits in public fields. The
 * constructor gives each collection and the StringHolder an empty instance and each scalar a
 * neutral value, so callers can iterate without null checks. ciTestCmd and storeInfoUpdate start
 * null and need a check before use.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.CITestCmd;

import java.util.ArrayList;

public class OinJsonResponse
{
	public ArrayList<StoreAppOrder> alOrder;
	public ArrayList<StoreAppGeneralUserInfo> alD1Result;
	public ArrayList<StoreAppLog> alLog;
	public ArrayList<StoreAppGeneralUserInfo> alUserMain;
	public IndexLinkedHashMap<String, StoreAppCustomInfo> ilhmStoreAppCustomInfo;
	public StringHolder staffAppLogin;
	public String errorCode;
	public boolean forceLogout;
	public boolean bResult;
	public CITestCmd ciTestCmd;
	public int iTotalOrder;
	public int iLatestOrderIndex;
	public int iCoinStatus;
	public ArrayList<WDDayFilter> alHoliday;
	public StoreInfoUpdate storeInfoUpdate;
	
	public OinJsonResponse()
	{
		alOrder = new ArrayList<StoreAppOrder>();
		alD1Result = new ArrayList<StoreAppGeneralUserInfo>();
		alLog = new ArrayList<StoreAppLog>();
		alUserMain = new ArrayList<StoreAppGeneralUserInfo>();
		ilhmStoreAppCustomInfo = new IndexLinkedHashMap<String, StoreAppCustomInfo>();
		staffAppLogin = new StringHolder();
		errorCode = "";
		forceLogout = false;
		bResult = false;
		ciTestCmd = null;
		iTotalOrder = 0;
		iLatestOrderIndex = 0;
		iCoinStatus = 0;
		alHoliday = new ArrayList<WDDayFilter>();
	}
}
