/*
 * Holds one user record as public fields: ids, server token, name and alias, contact methods, SIP
 * accounts, store choices, order references and many per-account settings whose defaults are set
 * in the constructor. Most methods work on alContactMethod and scan it by EnumContactMethod type.
 * getContactMethodObj and getPrimaryPhone may append empty entries, while getContactMethod only
 * reads. Identity checks (compare, compareTo, isPassedCert) combine strNowUsingSipAccount, contact
 * values and hsSipAccountForSync, ignoring case. clone gives a partial copy, and toDBStoreString
 * joins the contact methods into one string.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class StoreAppGeneralUserInfo implements Comparable<StoreAppGeneralUserInfo>
{
	public int _id;
	public int iServerDbId;
	public int iUserMainId;
	
	public String strAccount;
	public String strServerToken;
	public String strUid;
	
	public EnumContactType eType;
	public String strName;
	public String strAlias;
	public ArrayList<ContactMethod> alContactMethod;
	/**
	 * Extra accounts that compare and compareTo match against and getAllSipAccount merges in;
	 * getInstance seeds it with the name.
	 */
	public HashSet<String> hsSipAccountForSync;
	public String strNowUsingSipAccount;	// 為0000000000代表完全無法識別
	public String strIconUrl;
	public EnumYesNo eIsInvited;
	public Calendar cBirthday;
	public String strHQSipAccount;
	
	public IndexLinkedHashMap<String, String> ilhmOwnStore;
	public String strStoreId;
	public String strBrandName;
	public String strStoreName;
	
	public String strTitle;
	public EnumGender eGender;
	public EnumYesNo ePermBooking;
	public EnumYesNo ePermViewReport;
	public EnumYesNo ePermStoreInfoEdit;
	
	public String strParentOrderId;
	public String strSubOrderId;
	public OrderState orderState;
	
	public StoreAppVIPUserInfo mVipInfo;
	
	public EnumYesNo eReceiveFBMsg;
	public String strRemarks;
	public EnumAccountType eAccountLoginType;
	private EnumYesNo eIsMobileVerified;
	
	public EnumYesNo eAsoMode;
	public String strAsoPassword;
	public Calendar cLastAso;
	public String strSignInOpUid;
	public int iAsoBgColor;
	
	public EnumYesNo eConfigHighLoadMustSeat;
	public EnumYesNo eConfigOverlapMustSeat;
	public int iOverPartyMustSeat;
	public int iBlockMinutesMustSeat;
	public int eConfigHeavyDutyNumber;
	public EnumYesNo eConfigHeavyDutyHighLight;
	public EnumYesNo eConfigSkipDonePage;
	public int iConfigShowBookingTutorial;
	public EnumYesNo eConfigWalkinSkipInfoAndDonePage;
	public EnumYesNo eConfigSkipPartyAdjustDialog;
	public int iConfigBufferTimeDisplayType;
	
	public int iASOAutoLogoutMinutes;
	public int iConfigAutoSolutionNotiType;
	public EnumYesNo eConfigAutoSolutionRestrictLongPress;
	public int iConfigMatchingViewUsedType;
	public EnumYesNo eConfigMatchingViewUsedKeepDepositRequested;
	public EnumYesNo eConfigMatchingViewUsedKeepOverTableSize;
	public EnumYesNo eConfigMatchingViewUsedKeepMultiTables;
	public EnumYesNo eConfigMatchingViewUsedKeepJustFit;
	public int iConfigASTreatType;
	public EnumYesNo eConfigASTKeepMultiTables;
	public EnumYesNo eConfigASTKeepPartysizeFit;
	public EnumYesNo eConfigASTKeepHasAfterFit;
	public int iConfigAutoSolutionOverSize;
	
	public int iConfigGrandListDuration;
	public EnumYesNo eConfigGrandModeOverTimeForceDone;
	
	public int iConfigNewBookingShowLimitOrderDialog;
	public int iConfigNewBookingShowLimitOrderBorder;
	
	public IndexLinkedHashMap<String, StoreAppGeneralUserInfo> ilhmOps;
	
	/**
	 * Every string starts empty and every collection starts empty, so the methods below can call
	 * length() and iterate without null checks; cBirthday, mVipInfo and cLastAso are left null,
	 * and the ids and iAsoBgColor start at -1.
	 */
	public StoreAppGeneralUserInfo()
	{
		this._id = -1;
		iServerDbId = iUserMainId = -1;
		alContactMethod = new ArrayList<ContactMethod>();
		strIconUrl = strHQSipAccount = strRemarks = strAsoPassword = strSignInOpUid = "";
		eAccountLoginType = EnumAccountType.NONE;
		strUid = strName = strTitle = strStoreId = strBrandName = strStoreName = strNowUsingSipAccount = strAccount = strServerToken = strParentOrderId = strSubOrderId = "";
		strAlias = "";
		hsSipAccountForSync = new HashSet<String>();
		ilhmOwnStore = new IndexLinkedHashMap<String, String>();
		ilhmOps = new IndexLinkedHashMap<String, StoreAppGeneralUserInfo>();
		eType = EnumContactType.NONE;
		eGender = EnumGender.NONE;
		eIsInvited = EnumYesNo.NO;
		ePermBooking = ePermStoreInfoEdit = ePermViewReport = EnumYesNo.NO;
		orderState = OrderState.NotDecided;
		cBirthday = null;
		mVipInfo = null;
		eReceiveFBMsg = EnumYesNo.NO;
		eAccountLoginType = EnumAccountType.NONE;
		eIsMobileVerified = EnumYesNo.NO;
		eAsoMode = EnumYesNo.NO;
		cLastAso = null;
		iAsoBgColor = -1;
		
		// Among the settings, every yes/no flag starts NO except eConfigHeavyDutyHighLight, which
		// starts YES. Numbers start at 0 except iConfigShowBookingTutorial at 1 and
		// iConfigNewBookingShowLimitOrderDialog at 10.
		eConfigHighLoadMustSeat = eConfigOverlapMustSeat = EnumYesNo.NO;
		iOverPartyMustSeat = iBlockMinutesMustSeat = 0;
		eConfigHeavyDutyHighLight = EnumYesNo.YES;
		eConfigHeavyDutyNumber = 0;
		eConfigSkipDonePage = EnumYesNo.NO;
		iConfigShowBookingTutorial = 1;
		eConfigWalkinSkipInfoAndDonePage = EnumYesNo.NO;
		eConfigSkipPartyAdjustDialog = EnumYesNo.NO;
		iConfigBufferTimeDisplayType = 0;
		iASOAutoLogoutMinutes = 0;
		iConfigAutoSolutionNotiType = 0;
		eConfigAutoSolutionRestrictLongPress = EnumYesNo.NO;
		iConfigMatchingViewUsedType = 0;
		eConfigMatchingViewUsedKeepDepositRequested = EnumYesNo.NO;
		eConfigMatchingViewUsedKeepOverTableSize = EnumYesNo.NO;
		eConfigMatchingViewUsedKeepMultiTables = EnumYesNo.NO;
		eConfigMatchingViewUsedKeepJustFit = EnumYesNo.NO;
		iConfigASTreatType = 0;
		eConfigASTKeepMultiTables = EnumYesNo.NO;
		eConfigASTKeepPartysizeFit = EnumYesNo.NO;
		eConfigASTKeepHasAfterFit = EnumYesNo.NO;
		iConfigAutoSolutionOverSize = 0;
		iConfigGrandListDuration = 0;
		eConfigGrandModeOverTimeForceDone = EnumYesNo.NO;
		
		iConfigNewBookingShowLimitOrderDialog = 10;
		iConfigNewBookingShowLimitOrderBorder = 0;
		
		strAlias = "";
	}
	/**
	 * Takes the same defaults as the no-argument constructor, with only eType replaced.
	 */
	public StoreAppGeneralUserInfo(EnumContactType ect)
	{
		this();
		this.eType = ect;
	}
	/**
	 * A null or empty name gives a plain default instance; otherwise the name is also added as a
	 * sync account, so compare and compareTo can match on it.
	 */
	public static StoreAppGeneralUserInfo getInstance(String strName)
	{
		StoreAppGeneralUserInfo mE = new StoreAppGeneralUserInfo();
		
		if(strName != null && strName.length() > 0)
		{
			mE.strName = strName;
			mE.hsSipAccountForSync.add(strName);
		}
		
		return mE;
	}
	/**
	 * If several ADDRESS entries exist the last one wins, since the loop keeps overwriting; with
	 * none, the result holds only what StoreAppAddress's constructor sets.
	 */
	public final StoreAppAddress getAddress()
	{
		StoreAppAddress mA = new StoreAppAddress();
		
		for(ContactMethod mE : alContactMethod)
		{
			if(mE.eType == EnumContactMethod.ADDRESS)
			{
				mA.strCity = mE.param1;
				mA.strDistrict = mE.param2;
				mA.strAddress = mE.param3;
			}
		}
		
		return mA;
	}
	/**
	 * Updates every ADDRESS entry in place, or appends one when none exists. A null argument is
	 * ignored, but its city, district and address strings are dereferenced and must be non-null.
	 */
	public void setAddress(StoreAppAddress mAddr)
	{
		boolean bExist = false;
		
		if(mAddr == null)
			return;
		
		for(ContactMethod mE : alContactMethod)
		{
			if(mE.eType == EnumContactMethod.ADDRESS)
			{
				// Each half-width '|' becomes the full-width '｜' before storing, so stored address
				// parts never contain the half-width bar.
				mE.param1 = mAddr.strCity.replace("|", "｜");
				mE.param2 = mAddr.strDistrict.replace("|", "｜");
				mE.param3 = mAddr.strAddress.replace("|", "｜");
				bExist = true;
			}
		}
		
		if(!bExist)
			alContactMethod.add(new ContactMethod(EnumContactMethod.ADDRESS, 
					mAddr.strCity.replace("|", "｜"), mAddr.strDistrict.replace("|", "｜"), mAddr.strAddress.replace("|", "｜")));
	}
	/**
	 * Null or empty input is ignored. City and district keep whatever a new StoreAppAddress holds,
	 * and that value also overwrites an existing ADDRESS entry's city and district.
	 */
	public void setAddress(String strAddress)
	{
		if(strAddress == null || strAddress.length() == 0)
			return;
		
		StoreAppAddress mAddr = new StoreAppAddress();
		
		mAddr.strAddress = strAddress;
		setAddress(mAddr);
	}
	
	/**
	 * Falls back from ORDER_PHONE to MOBILE to PHONE whenever the current choice has an empty
	 * value. Because getContactMethodObj appends missing types, this call can add empty
	 * ORDER_PHONE, MOBILE and PHONE entries, which then count for isEmpty and toDBStoreString.
	 */
	public String getPrimaryPhone()
	{
		ContactMethod mCM = getContactMethodObj(EnumContactMethod.ORDER_PHONE);
		
		if(mCM == null || mCM.param1.length() == 0)	// primary mobile
			mCM = getContactMethodObj(EnumContactMethod.MOBILE);
		if(mCM == null || mCM.param1.length() == 0)	// secondary phone
			mCM = getContactMethodObj(EnumContactMethod.PHONE);
		
		if(mCM == null)
			return "";
		
		return mCM.param1;
	}
	public EnumYesNo getMobileVerified()
	{
		return eIsMobileVerified;
	}
	public void setMobileVerified(EnumYesNo eIsMobileVerified)
	{
		this.eIsMobileVerified = eIsMobileVerified;
	}
	/**
	 * Looks up the first entry of that type without changing the list. When none matches, a
	 * temporary ContactMethod built with an empty value supplies the result and is not added,
	 * unlike in getContactMethodObj. A null type returns null.
	 */
	public String getContactMethod(EnumContactMethod eContactMethod)
	{
		if(eContactMethod == null)
			return null;
		
		ContactMethod mCM = null;
		
		for(ContactMethod mC : alContactMethod)
		{
			if(mC.eType == eContactMethod)
			{
				mCM = mC;
				break;
			}
		}
		if(mCM == null)
			mCM = new ContactMethod(eContactMethod, "");
		
		return mCM.param1;
	}
	/**
	 * Returns the first matching entry. If none matches, a new one with an empty value is appended
	 * first, so edits made through the returned object always land in alContactMethod.
	 */
	public ContactMethod getContactMethodObj(EnumContactMethod eContactMethod)	// 直接返回object給使用者調整
	{
		if(eContactMethod == null)
			return null;
		
		ContactMethod mCM = null;
		
		for(ContactMethod mC : alContactMethod)
		{
			if(mC.eType == eContactMethod)
			{
				mCM = mC;
				break;
			}
		}
		if(mCM == null)
		{
			mCM = new ContactMethod(eContactMethod, "");
			alContactMethod.add(mCM);
		}
		
		return mCM;
	}
	/**
	 * Overwrites the value of every entry of that type and appends one when none exists. Does
	 * nothing when either the type or the value is null.
	 */
	public void setContactMethod(EnumContactMethod eContactMethod, String strValue)
	{
		if(eContactMethod == null || strValue == null)
			return;
		
		boolean bExist = false;
		
		for(ContactMethod mE : alContactMethod)
		{
			if(mE.eType == eContactMethod)
			{
				mE.param1 = strValue;
				bExist = true;
			}
		}
		
		if(!bExist)
			alContactMethod.add(new ContactMethod(eContactMethod, strValue));
	}
	/**
	 * Duplicates are judged ignoring case, so adding "B@x" after "b@x" keeps one entry; null or
	 * empty input is ignored.
	 */
	public void addEmail(String strEmail)
	{
		if(strEmail == null || strEmail.length() == 0)
			return;
		
		boolean bExist = false;
		
		for(ContactMethod mE : alContactMethod)
			if(mE.eType == EnumContactMethod.EMAIL && mE.param1.equalsIgnoreCase(strEmail))
				bExist = true;
		
		if(!bExist)	// 防重複
			alContactMethod.add(new ContactMethod(EnumContactMethod.EMAIL, strEmail));
	}
	/**
	 * Keeps the non-email entries in their order and refills the same list object, so anything
	 * else holding alContactMethod sees the change.
	 */
	public void removeAllEmail()
	{
		ArrayList<ContactMethod> alN = new ArrayList<ContactMethod>();
		
		for(ContactMethod mE : alContactMethod)
			if(mE.eType != EnumContactMethod.EMAIL)
				alN.add(mE);
		
		alContactMethod.clear();
		alContactMethod.addAll(alN);
	}
	/**
	 * Returns a new list of email values in list order; changing it does not touch
	 * alContactMethod.
	 */
	public ArrayList<String> getAllEmail()
	{
		ArrayList<String> alN = new ArrayList<String>();
		
		for(ContactMethod mE : alContactMethod)
			if(mE.eType == EnumContactMethod.EMAIL)
				alN.add(mE.param1);
		
		return alN;
	}
	/**
	 * Male and Female give the localized gender name, and any gender declared at or after Other1
	 * gives the free-text strTitle. Everything else also gives the localized name.
	 */
	public String getGenderProcessedTitle(Context mContext)
	{
		if(eGender == EnumGender.Male || eGender == EnumGender.Female)
			return eGender.getLocalizedString(mContext);
		else if(eGender.ordinal() >= EnumGender.Other1.ordinal())
			return strTitle;
		else
			return eGender.getLocalizedString(mContext);
	}
	/**
	 * Resets only uid, name, contact methods, title and gender; ids, store data, SIP accounts and
	 * settings stay as they are.
	 */
	public void clearInputData()
	{
		this.strUid = "";
		this.strName = "";
		this.alContactMethod.clear();
		this.strTitle = "";
		this.eGender = EnumGender.NONE;
	}
	/**
	 * Copies only the fields assigned below; the rest, such as the settings, ilhmOps, strAlias,
	 * mVipInfo and the mobile-verified flag, keep the constructor defaults. Contact methods go
	 * through their own clone, while cBirthday points to the same Calendar object.
	 */
	public StoreAppGeneralUserInfo clone()
	{
		StoreAppGeneralUserInfo mR = new StoreAppGeneralUserInfo();
		
		mR._id = this._id;
		mR.iServerDbId = this.iServerDbId;
		mR.strAccount = this.strAccount;
		mR.strServerToken = this.strServerToken;
		mR.strUid = this.strUid;
		mR.eType = this.eType;
		mR.strName = this.strName;
		for(ContactMethod mE : alContactMethod)
			mR.alContactMethod.add(mE.clone());
		mR.hsSipAccountForSync.addAll(this.hsSipAccountForSync);
		mR.strNowUsingSipAccount = this.strNowUsingSipAccount;
		mR.strIconUrl = this.strIconUrl;
		mR.eIsInvited = this.eIsInvited;
		mR.cBirthday = this.cBirthday;
		mR.strHQSipAccount = this.strHQSipAccount;
		mR.ilhmOwnStore.putAll(this.ilhmOwnStore);
		mR.strStoreId = this.strStoreId;
		mR.strBrandName = this.strBrandName;
		mR.strStoreName = this.strStoreName;
		mR.strTitle = this.strTitle;
		mR.eGender = this.eGender;
		mR.ePermBooking = this.ePermBooking;
		mR.ePermViewReport = this.ePermViewReport;
		mR.ePermStoreInfoEdit = this.ePermStoreInfoEdit;
		mR.strParentOrderId = this.strParentOrderId;
		mR.strSubOrderId = this.strSubOrderId;
		mR.orderState = this.orderState;
		mR.eReceiveFBMsg = this.eReceiveFBMsg;
		mR.strRemarks = this.strRemarks;
		mR.eAsoMode = this.eAsoMode;
		mR.strAsoPassword = this.strAsoPassword;
		mR.strSignInOpUid = this.strSignInOpUid;
		mR.iUserMainId = this.iUserMainId;
		return mR;
	}
	/**
	 * Does a case-sensitive substring search in the name and in each contact method's string form;
	 * a null keyword makes String.contains throw.
	 */
	public boolean contains(String strKeyword)
	{
		boolean bContain = false;
		
		bContain = strName.contains(strKeyword);
		for(ContactMethod mC : alContactMethod)
		{
			if(mC.toString().contains(strKeyword))
			{
				bContain = true;
				break;
			}
		}
		
		return bContain;
	}
	/**
	 * Returns false for an empty current account and for "0000000000", and true for any other
	 * value.
	 */
	public boolean isPassedCert()
	{
		return strNowUsingSipAccount.length() > 0 ? !strNowUsingSipAccount.equalsIgnoreCase("0000000000") : false;
	}
	/**
	 * Never returns empty: an unset account is reported as "0000000000", the same value
	 * isPassedCert rejects.
	 */
	public String getPrimarySipAccount()
	{
		return strNowUsingSipAccount.length() > 0 ? strNowUsingSipAccount : "0000000000";
	}
	/**
	 * Builds a new set each call; the current account is added only when non-empty, and a value
	 * that is also in the sync set appears once.
	 */
	public HashSet<String> getAllSipAccount()
	{
		HashSet<String> mA = new HashSet<String>();
		
		if(strNowUsingSipAccount.length() > 0)
			mA.add(strNowUsingSipAccount);
		mA.addAll(hsSipAccountForSync);
		return mA;
	}
	/**
	 * Returns true only when the name is empty and there are no contact methods at all, even
	 * empty-valued ones.
	 */
	public boolean isEmpty()
	{
		return strName.length() > 0 || alContactMethod.size() > 0 ? false : true;
	}
	/**
	 * Looks up strStoreId in ilhmOwnStore and returns an empty string when there is no entry.
	 */
	public String getChosenStoreName()
	{
		String strName = ilhmOwnStore.get(strStoreId);
		
		return strName == null ? "" : strName;
	}
	/**
	 * Reports a change if the name differs or a new ORDER_PHONE value differs from the current
	 * ORDER_PHONE value, a missing one counting as empty.
	 */
	public boolean isChangedKeyInInfo(StoreAppGeneralUserInfo mNewI)
	{
		// A null argument counts as no change. A new object without ORDER_PHONE entries can only
		// differ by name.
		if(mNewI == null)
			return false;
		
		if(!mNewI.strName.equals(this.strName))
			return true;
		
		for(ContactMethod mC : mNewI.alContactMethod)
		{
			if((mC.eType == EnumContactMethod.ORDER_PHONE) && !mC.param1.equalsIgnoreCase(this.getContactMethod(EnumContactMethod.ORDER_PHONE)))
				return true;
		}
		
		return false;
	}
	/**
	 * Matches strSip, ignoring case, against the value of every contact method whatever its type,
	 * and against every sync account.
	 */
	public boolean compare(String strSip)		// 與contact method及sync lists比較
	{
		for(ContactMethod mC : alContactMethod)
		{
			if(mC.param1.equalsIgnoreCase(strSip))
				return true;
		}
		for(String strSip2 : hsSipAccountForSync)
		{
			if(strSip2.equalsIgnoreCase(strSip))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Works as a match test, not an ordering. Returns 0 when both share the same non-empty current
	 * account, any non-empty contact value or any non-empty sync account, all compared ignoring
	 * case; otherwise, and for null, returns 1, never a negative value.
	 */
	@Override
	public int compareTo(StoreAppGeneralUserInfo mE)
	{
		if(mE == null)
			return 1;
		else
		{
			if(mE.strNowUsingSipAccount.length() > 0 && this.strNowUsingSipAccount.equalsIgnoreCase(mE.strNowUsingSipAccount))
				return 0;
			else
			{
				for(ContactMethod mC : mE.alContactMethod)
					for(ContactMethod mC2 : this.alContactMethod)
						if(mC.param1.length() > 0 && mC.param1.equalsIgnoreCase(mC2.param1))
							return 0;
			}
			
			for(String strSip : mE.hsSipAccountForSync)
				for(String strSip2 : this.hsSipAccountForSync)
					if(strSip.length() > 0 && strSip2.length() > 0 && strSip.equalsIgnoreCase(strSip2))
						return 0;
			
			return 1;
		}
	}
	/**
	 * Puts "````" only between entries, so an empty list gives an empty string and a single entry
	 * gives its string form alone.
	 */
	public String toDBStoreString()
	{
		StringBuilder mSB = new StringBuilder();
		
		for(ContactMethod mC : alContactMethod)
		{
			if(mSB.length() > 0)
				mSB.append("````");	//	contact method分隔符號
			
			mSB.append(mC.toString());
		}
		
		return mSB.toString();
	}
	
	/**
	 * Clears each collection and nulls its field before the superclass finalizer runs.
	 */
	@Override
	public void finalize() throws Throwable
	{
		this.alContactMethod.clear();
		this.alContactMethod = null;
		hsSipAccountForSync.clear();
		hsSipAccountForSync = null;
		ilhmOwnStore.clear();
		ilhmOwnStore = null;
		ilhmOps.clear();
		ilhmOps = null;
		super.finalize();
	}
}
