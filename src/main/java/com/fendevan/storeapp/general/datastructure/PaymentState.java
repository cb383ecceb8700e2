/*
 * Lists payment states and converts them from ints and text, and to localized Android string
 * resources.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum PaymentState
{
	None,
	Unpaid,
	Paid,
	Confirmed,
	Refunding,
	Refunded,
	RefoundConfirmed,
	Failed,
	Canceled,
	Closed;
	
	public static PaymentState parse(int i)
	{
		try
		{
			return PaymentState.values()[i];
		}
		catch (Exception e) 
		{
			return PaymentState.None;
		}
	}
	
	/**
	 * Tries the trimmed text as an index first, so "2" gives Paid. Otherwise it matches names
	 * case-insensitively after trimming, so " refunded " gives Refunded. An out-of-range number
	 * such as "42" fails both and gives None.
	 */
	public static PaymentState parse(String theState)
	{
		if(theState==null||theState.length()==0)
			return None;
		
		try {
			Integer iVal = Integer.valueOf(theState.trim());
			return PaymentState.values()[iVal];
		}
		catch(Exception e) {
		}
		
		for(PaymentState pay : PaymentState.values())
		{
			if(pay.name().equalsIgnoreCase(theState.trim()))
				return pay;
		}
		
		return PaymentState.None;
	}
	
	// Cache of localized strings ..
	public static IndexLinkedHashMap<PaymentState, String> ilhmLocalizedString = new IndexLinkedHashMap<PaymentState, String>();
	
	/**
	 * Looks up the string resource enumpaymentstate_ plus the lowercased constant name, e.g.
	 * enumpaymentstate_paid, and caches it per constant in the shared static map. A missing
	 * resource caches "", while a null context returns "" without caching, so a later call with a
	 * context still resolves it.
	 */
	public String getLocalizedString(Context context)
	{
		String s = ilhmLocalizedString.get(this);
		if(s==null)
		{
			s = "";
			if(context!=null)
			{
				Resources resources = context.getResources();
				try {
					s = resources.getString(resources.getIdentifier("enumpaymentstate_"+name().toLowerCase(), "string", context.getPackageName()));
				} catch (Exception e) {
				}
				ilhmLocalizedString.put(this, s);
			}
		}
		return s;
	}
};
