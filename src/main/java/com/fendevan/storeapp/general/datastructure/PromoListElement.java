package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

/**
 * One promotion entry; eAction tells what tapping it does and the string parameters carry its
 * target.
 */
public class PromoListElement {
	public enum ELEMACTION {
		NONE,
		CATEGORY,
		ITEM,
		COUPON,
		URL,
		SHARE,
		DISCOUNT,
		COUPONLIST,
		SEARCH,
		PROMOS,
		GETVIPCARD,
		STOREPAGE,//visit member store page
		QUESTION,//visit member question page
		LOTTERY,
		PHONECALL,//make phone call
		MARKORDERREADBYFILTER,//mark order read by filter
		TOFILTEREDIM,//order list by filters page
		TOCONTACTPAGE,//go to the contact page
		TOORDERBRIEFINFOPAGE,//go to the order brief info page
		UPDATESTOREINFO//update the store info 
	}
	
	public ImageUrlData mImageSrc;
	public String strDesc = "";
	public String strParameter = "";
	public String strParameterXml = "";
	public String strStoreId = "";
	public String strTitle = "";
	public String strParentMsgId = "";
	
	public Calendar cTimestamp;
	public CouponDetails couponItem;
	public String strHtmlDescId = "";
	
	/**
	 * NONE is the default so an unset entry triggers no action.
	 */
	public ELEMACTION eAction = ELEMACTION.NONE;
	public StartEndDateTime dtValid = new StartEndDateTime();
}
