/*
 * Holds one selectable menu option: its price per price type in ilhmDPrize, nested sub-options, a
 * promotion window and display texts. getOptionPrize picks the effective price, and most string
 * methods start from it. Those methods treat a missing price as 0 and show whole units only,
 * because intValue truncates. The promotion price counts only while JudgeUsePromoPrize passes for
 * the corrected server time. getOptionOriginPrizeString reads the NORMAL entry alone.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class StoreAppMenuItemOption{
	public enum EnumPrizeType{NORMAL, PROMOTION, F19, BONUS};
	
	public String strUpperLayerId = "";
	public String strOptionName = "";
	public String strOptionSubId = "";
	public String strOptionSkuId = "";
	public EnumCompensate currentCompensate = EnumCompensate.NONE;
	public String strImagePathName = "";
	public String strOptionId = "";
	public String strPrize = "";
	public String strDiscountPrizeTitle = "";
	
	/**
	 * Both counters start at -1 here, but the constructor sets them to 0.
	 */
	public int iCount = -1;
	public int iLimit = -1;
	public int iChooseAtLeast;
	
	public EnumStoreBillingType eStoreBillingType = EnumStoreBillingType.FIXAMOUNT;
	public int iStoreBillingAmount = 0;
	public String strPrizeUnit = ""; 
	public StartEndDateTime dtPromoDate;
	public ArrayList<StoreAppMenuItemOption> alSubOptions;
	
	public IndexLinkedHashMap<EnumPrizeType, Double> ilhmDPrize;
	
	public StoreAppMenuItemOption(){
		this.iCount = 0;
		this.iLimit = 0;
		dtPromoDate = new StartEndDateTime();
		alSubOptions = new ArrayList<StoreAppMenuItemOption>();
		ilhmDPrize = new IndexLinkedHashMap<EnumPrizeType, Double>();
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			alSubOptions.clear();
			ilhmDPrize.clear();
		} finally{
			super.finalize();
		}
	}
	
	/**
	 * Checks the promotion window against the corrected server clock.
	 */
	public boolean JudgeUsePromoPrize(){
		return this.JudgeUsePromoPrize(StoreAppUtils.getSIPServerCorrectedNow());
	}
	
	/**
	 * A stored promotion price applies from the start of dtPromoDate up to its end, if it has one.
	 */
	public boolean JudgeUsePromoPrize(Calendar inputDate){
		// Both bounds are inclusive, so an input exactly at the start or end time still uses the
		// promotion. A null end leaves the window open. A missing PROMOTION price or start date
		// always gives false.
		return ilhmDPrize.get(EnumPrizeType.PROMOTION) != null && dtPromoDate.dtStartDateTime != null
				&& !inputDate.before(dtPromoDate.dtStartDateTime)
				&& (dtPromoDate.dtEndDateTime == null || !inputDate.after(dtPromoDate.dtEndDateTime));
	}
	
	public Double getOptionPrize(){
		Double dPrize;
		Calendar today = StoreAppUtils.getSIPServerCorrectedNow();
		
		// F19 prize takes precedence, then promotion, then normal prize.
		dPrize = ilhmDPrize.get(EnumPrizeType.F19);
		if(dPrize == null && JudgeUsePromoPrize(today)){
			dPrize = ilhmDPrize.get(EnumPrizeType.PROMOTION);
		}
		if(dPrize == null){
			dPrize = ilhmDPrize.get(EnumPrizeType.NORMAL);
		}
    	
    	return dPrize;
	}
	
	public String getOptionPrizeString(){
		Double dPrizeAmount = getOptionPrize();
		
		if(dPrizeAmount == null)dPrizeAmount = 0d;
		// A zero-priced option returns its own prize text.
		if(dPrizeAmount < 0.0001 && strPrize.length()>0){
			return strPrize;
		}else{
			return strOptionName + " $"+String.valueOf(dPrizeAmount.intValue());
		}
	}
	
	public String getOptionPrizeStringWithoutZero(){
		Double dPrizeAmount = getOptionPrize();
		
		if(dPrizeAmount == null)dPrizeAmount = 0d;
		if(dPrizeAmount < 0.0001 && strPrize.length() > 0){
			return strPrize;
		}
		else if(dPrizeAmount < 0.0001){
			return strOptionName;
		}else{
			return strOptionName + " $"+String.valueOf(dPrizeAmount.intValue());
		}
	}
	
	public String getOptionPrizeStringOnly(){
		Double dPrizeAmount = getOptionPrize();
		
		if(dPrizeAmount == null)dPrizeAmount = 0d;
		// The empty result for a free option lets callers append this text straight after a name.
		if(dPrizeAmount < 0.0001){
			return "";
		}else{
			return " $"+String.valueOf(dPrizeAmount.intValue());
		}
	}
	
	public String getOptionPrize(String strTitle){
		Double dPrizeAmount = getOptionPrize();
		
		if(dPrizeAmount == null)dPrizeAmount = 0d;
		// A null title becomes empty, so a price of 30 yields " $30".
		if(strTitle==null)strTitle = "";
		
		if(dPrizeAmount < 0.0001 && strPrize.length()>0){
			return strPrize;
		}else{
			return strTitle + " $"+String.valueOf(dPrizeAmount.intValue());
		}
	}
	
	public String getOptionOriginPrizeString(String strTitle){
		// The F19 and promotion prices are ignored here.
		Double dPrizeAmount = ilhmDPrize.get(EnumPrizeType.NORMAL);
		
		if(dPrizeAmount == null)dPrizeAmount = 0d;
		if(strTitle==null)strTitle = "";
		// A zero-priced option returns its own prize text.
		if(dPrizeAmount < 0.0001 && strPrize.length()>0){
			return strPrize;
		}else{
			return strTitle + " $"+String.valueOf(dPrizeAmount.intValue());
		}
	}
}
