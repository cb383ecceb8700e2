/*
 * Describes one fee and deadline rule. getFee turns iType and dValue into a fee.
 * setDeadlineWithAssignedTime computes cDeadline from iDeadlineType and iDeadlineMinutes and
 * stores it on the rule. clone copies each field and gives the copy its own Calendar.
 */
package com.fendevan.storeapp.general.datastructure;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.Calendar;

public class PayRule
{
	public String strName;
	public String strDescription;
	public int iType;
	public Double dValue;
	public Calendar cDeadline;
	public int iDeadlineType;
	public int iDeadlineApplyType;
	public int iDeadlineMinutes;
	public int iOrderLock;
	
	public PayRule()
	{
		super();
		strName = "";
		strDescription = "";
		iType = 0;
		dValue = 0.0;
		cDeadline = null;
		iDeadlineApplyType = 0;
		iDeadlineType = 0;
		iDeadlineMinutes = 0;
		iOrderLock = 0;
	}
	
	/**
	 * iType 3 multiplies dPrize by dValue, 2 multiplies iCount by dValue, 1 returns dValue itself,
	 * and any other type gives 0.0. For example, iType 2 with dValue 15.0 and iCount 3 gives 45.0.
	 */
	public Double getFee(int iCount, Double dPrize)
	{
		Double dFee = 0.0;
		
		switch (iType)
		{
		case 3:
			dFee = dPrize * dValue;
			break;
		case 2:
			dFee = iCount * dValue;
			break;
		case 1:
			dFee = dValue;
			break;
		default:
			break;
		}

		return dFee;
	}
	
	/**
	 * Each call sets iDeadlineApplyType to 1 and clears cDeadline, which stays null when
	 * iDeadlineType is 0 or less. A null sipServerTime is replaced using menuRequest's time zone,
	 * so menuRequest must be non-null in that case.
	 */
	public Calendar setDeadlineWithAssignedTime(Calendar menuRequest, Calendar sipServerTime)
	{
		if(sipServerTime==null)
			sipServerTime = StoreAppUtils.getSIPServerCorrectedNow(menuRequest.getTimeZone());
		
		iDeadlineApplyType = 1;
		cDeadline = null;	// Must reset first;

		if(iDeadlineType >0)
		{
			Calendar internalDeadline;
			
			if(iDeadlineType==1)
			{
				// For minute interval type ..
				internalDeadline = (Calendar)sipServerTime.clone();
				internalDeadline.add(Calendar.MINUTE, iDeadlineMinutes);
				
				// Ignore second and millisecond ..
				internalDeadline.set(Calendar.SECOND,
						internalDeadline.getActualMinimum(Calendar.SECOND));
				internalDeadline.set(Calendar.MILLISECOND,
						internalDeadline.getActualMinimum(Calendar.MILLISECOND));
				// Forces the calendar fields to be recomputed ..
				internalDeadline.getTimeInMillis();
				if(menuRequest!=null)
				{
					if(internalDeadline.after(menuRequest))
						internalDeadline = (Calendar)menuRequest.clone();
				}
			}
			else
			{
				// Other positive types start from menuRequest truncated to the minute, and type 2
				// also moves it to midnight. iDeadlineMinutes is then added and the result raised
				// to server time if earlier. For example, type 2 with a 15:40 request and 720
				// minutes gives 12:00 that day.
				internalDeadline = (Calendar) menuRequest.clone();
				// Ignore second and millisecond ..
				internalDeadline.set(Calendar.SECOND,
						internalDeadline.getActualMinimum(Calendar.SECOND));
				internalDeadline.set(Calendar.MILLISECOND,
						internalDeadline.getActualMinimum(Calendar.MILLISECOND));
				
				if(iDeadlineType==2)
				{
					// Reset to the start of the day ..
					internalDeadline.set(Calendar.HOUR_OF_DAY,
							internalDeadline.getActualMinimum(Calendar.HOUR_OF_DAY));
					internalDeadline.set(Calendar.MINUTE,
							internalDeadline.getActualMinimum(Calendar.MINUTE));
				}
				// Forces the calendar fields to be recomputed ..
				internalDeadline.getTimeInMillis();
				internalDeadline.add(Calendar.MINUTE, iDeadlineMinutes);
				if(sipServerTime!=null)
				{
					if(internalDeadline.before(sipServerTime))
						internalDeadline = (Calendar)sipServerTime.clone();
				}
			}
			cDeadline = internalDeadline;
		}
		return cDeadline;
	}
	
	/**
	 * cDeadline is copied so the copy's deadline can change independently. The strings and Double
	 * are shared, as they are immutable.
	 */
	@Override
	public PayRule clone()
	{
		PayRule payRule = new PayRule();
		payRule.strName = strName;
		payRule.strDescription = strDescription;
		payRule.iType = iType;
		payRule.dValue = dValue;
		if(cDeadline!=null)
			payRule.cDeadline = (Calendar) cDeadline.clone();
		payRule.iDeadlineApplyType = iDeadlineApplyType;
		payRule.iDeadlineType = iDeadlineType;
		payRule.iDeadlineMinutes = iDeadlineMinutes;
		payRule.iOrderLock = iOrderLock;
		return payRule;
	}
}
