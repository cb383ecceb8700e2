/*
 * Describes one V20 promotion: the bound store type and function, week day, cascading text,
 * separate date and time ranges, slogan, description, image, strSCcp, strSCdk, par value,
 * strSCMaxAppliedTimes, a per-item TimeSaleStock map keyed by string, and a priority that defaults
 * to 0.
 */
package com.fendevan.storeapp.general.datastructure;

public class V20Promotion
{
    public String strID = "";
    public StoreAppCustomInfo.eV20STORETYPES eBindStoreType;
    public String strWeekDay = "";
    public String strBindFunction = "";
    public String strBindFunctionParameters = "";
    public String strCascading = "";
    public StartEndDateTime dtDurationDate = new StartEndDateTime();
    public StartEndDateTime dtDurationTime = new StartEndDateTime();
    public String strSlogan = "";
    public String strDesc = "";
    public String strImagePathName = "";
    public String strSCcp = "";
    public String strSCdk = "";
    public Double dParValue = 0.0D;
    public String strSCMaxAppliedTimes = "";
    public IndexLinkedHashMap<String,TimeSaleStock> ilhmItemRemainAndLimit = new IndexLinkedHashMap<String, TimeSaleStock>();

    public int iPriority;
}
