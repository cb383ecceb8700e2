/*
 * Holds one VIP member record with brand, card and member ids, contact and address data, level,
 * spending and bonus totals, validity period, receiver details and IM fields, and can be copied
 * with clone.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

//this holds an VIP's info that belong to me, logined
public class StoreAppVIPUserInfo implements Cloneable
{
    public int _id = -1;
    public String strBrandId = "";
    public String strBrandName = "";
    public String strVIPId = "";
    public String strVIPCardSN = "";
    public String strUid = "";
    public String strName = "";
    public String strRegion = "";
    public String strRegionId = "";
    public String strArea = "";
    public String strCity = "";
    public String strAddress = "";
    public String strEmail = "";
    public String strLevel = "";
    public int iLevel = 0;
    public Calendar cBirthday = null;
    public EnumGender eGender = EnumGender.NONE;
    public String strMobile = "";
    public Double dTotalSpend = 0.0D;
    public Double dTotalBonus = 0.0D;
    public StartEndDateTime dtValid = new StartEndDateTime();
    public String strTempPassword = "";
    public EnumYesNo  eValid = EnumYesNo.NO;
    public String strReceiverName = "";
    public String strReceiverPhone = "";
    public String strReceiverAddress = "";
    public Calendar cTimeStamp;

    //IM
    public String strIMTitle = "";
    public String strIMId = "";

    public static String STR_NOT_EXIST = "not exist";

    /**
     * Object.clone makes a shallow copy, so the Calendar fields and dtValid are shared between
     * copies, and editing one copy's birthday or validity period in place also changes the other.
     * Because the class implements Cloneable, the catch branch only turns the checked exception
     * into an unchecked InternalError.
     */
    @Override
    public Object clone() {
        Object o ;
       try
       {
        o = super.clone();
        return o;
       }catch (CloneNotSupportedException e)
       {
        throw new InternalError(e.toString());
       }
    }
}
