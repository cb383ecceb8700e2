/*
 * Holds a tour group's owner details, currency and exchange rate with its member list; the rate
 * starts at 0.0 rather than null.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class StoreAppSetTourGroup {
	public String strTGOwnerId;
	public String strTGOwnerNickName;
	public String strTGOwnerPhone;
	public String strTGCurrency;
	public String strTGOwnerPw;
	public String StorePhone;
	public String strTGRefId;
	public Double dTGExchangeRate;
	
	public ArrayList<StoreAppGeneralUserInfo> alMemberGroup;
	
	public StoreAppSetTourGroup(){
		alMemberGroup = new ArrayList<StoreAppGeneralUserInfo>();
		dTGExchangeRate = 0.0d;
	}
	
	/**
	 * Returns the first member whose uid matches case-insensitively, or null when none does.
	 */
	public StoreAppGeneralUserInfo findUserInfoByUid(String strUid){
		
		for(StoreAppGeneralUserInfo user: alMemberGroup){
			if(user.strUid.equalsIgnoreCase(strUid)){
				return user;
			}
		}
		
		return null;
	}
}
