/*
 * Carries one store's listing data: location, contact and SIP accounts, display texts, categories,
 * delivery types, and open and non-delivery hours as raw strings plus Integer-keyed lists of
 * start/end ranges.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class StoreAppStoreInfo {
	public Double dLatitude, dLongitude;
	public String strId, strName, strPhone, strSipAccount, strAddress;
	public boolean bHasVideo, bChecked, bWelfare;
	public boolean bVisible;
	public EnumOrderType eOrderType;
	public float fDistance = 0;
	public String strOpenHours = "";
	public EnumStoreDataType eStoreDataType = EnumStoreDataType.diy;
	public String strIconPathName = "";	// The resource path and file name of store icon.
	public String strVideoPathName = "";// The resource path and file name of store video.
	public String strIntroduction = "";
	public String strDiscountText = "";
	public ArrayList<String> alCategorys = new ArrayList<String>();
	public ArrayList<String> alCategoryStrings = new ArrayList<String>();
	public String strNonDeliverTime = "";
	public ArrayList<EnumDeliverType> alDeliverTypes = new ArrayList<EnumDeliverType>();		// The array of delivery types.
	public IndexLinkedHashMap<Integer, ArrayList<StartEndDateTime>> ilhmOpenHours= new IndexLinkedHashMap<Integer, ArrayList<StartEndDateTime>>();	// The array of parsed open hours.
	public IndexLinkedHashMap<Integer, ArrayList<StartEndDateTime>> ilhmNonDeliverTime = new IndexLinkedHashMap<Integer, ArrayList<StartEndDateTime>>();				// The array of parsed non deliver time.
	public String strHQName = "";
	public String strHQsipAccount = "";
	/**
	 * -1 is the starting value, set again by the constructor.
	 */
	public int iErrorcode = -1;
	public String strParkingInfo = "";
	public String strBookingInfo = "";
	
	
	/**
	 * The constructor resets every field to its initializer value. dLatitude, dLongitude and
	 * eOrderType stay null, and all the boolean flags stay false.
	 */
	public StoreAppStoreInfo(){
		strId = "";
		strName = "";
		strPhone = "";
		strSipAccount = "";
		strAddress = "";
		fDistance = 0;
		strOpenHours = "";
		eStoreDataType = EnumStoreDataType.diy;
		strIconPathName = "";
		strVideoPathName = "";
		strIntroduction = "";
		strDiscountText = "";
		alCategorys = new ArrayList<String>();
		alCategoryStrings = new ArrayList<String>();
		strNonDeliverTime = "";
		alDeliverTypes = new ArrayList<EnumDeliverType>();
		ilhmOpenHours = new IndexLinkedHashMap<Integer, ArrayList<StartEndDateTime>>();
		ilhmNonDeliverTime = new IndexLinkedHashMap<Integer, ArrayList<StartEndDateTime>>();
		strHQName = "";
		strHQsipAccount = "";
		iErrorcode = -1;
		strParkingInfo = "";
		strBookingInfo = "";
	}
}
