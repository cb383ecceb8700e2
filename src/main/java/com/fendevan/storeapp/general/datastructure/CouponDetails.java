/*
 * Holds one coupon or ticket for storage and display: ids, name, type, store lists, image path,
 * raw XML, status, use rules, usage details, read flag, QR text and a linked promotion.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;
import java.util.TimeZone;

public class CouponDetails {
	public int _id; //in tw_coupon_list
	public String strCouponId = "";
	public Calendar dtTimeStamp;
	public String strCouponName = "";
	public String strCouponType = "";
	public String strStoreList = "";
	public String strStorePhoneList = "";
	public String strImgPathName = "";
	public String strRawXml = "";

	//file infomation
	public StoreAppCustomInfo.eCOUPONSTATE eStatus = StoreAppCustomInfo.eCOUPONSTATE.NONE; // 使用中, 已使用, 過期
	public String strRules = ""; //use rules
	public enum EnumCouponKind
	{
		COUPON,
		TICKET
	}
	/**
	 * A new record counts as a coupon until its kind is set to TICKET.
	 */
	public EnumCouponKind eCouponKind = EnumCouponKind.COUPON;
	public StoreAppCustomInfo.eCOUPONERRORCODE eErrorcode = StoreAppCustomInfo.eCOUPONERRORCODE.SUCCESS; //coupon refer sn code not match.  coupon未過期，但已使用等略過
	public String strUsedAt = "";
	public String strUsedDateTime = "";
	public String strIssuer = "";
	public String strOwner = "";

	//for ticket page 2
	public int iRead = 0; //0 or 1
	public String strOrderId = "";

	//QR info
	public EnumYesNo eQRTextDontEncode = EnumYesNo.NO;
	public String strQRText = "";
	public String strQRDisplayText = "";

	/**
	 * The time zone defaults to the device's own, and dtTimeStamp starts null until it is set.
	 */
	public TimeZone timeZone = TimeZone.getDefault();

	public V20Promotion mCouponDetail = new V20Promotion();
}
