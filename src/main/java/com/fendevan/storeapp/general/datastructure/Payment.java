/*
 * Describes one payment method: its name, EnumPaymentType, display text, two text fields named for
 * JSON, and a currency defaulting to "NTD". Its PayRule objects are kept in an IndexLinkedHashMap
 * keyed by string.
 */
package com.fendevan.storeapp.general.datastructure;

public class Payment
{
	public String strName;
	public EnumPaymentType ePaymentType;
	public String strDisplayName;
	public String strDescription;
	
	public String strPaymentInfoJson;
	public String strExtraInfoJson;
	public String strCurrency;

	public IndexLinkedHashMap<String, PayRule> ilhmPayRule;
	
	public Payment()
	{
		strName = "";
		ePaymentType = EnumPaymentType.None;
		strDisplayName = "";
		strDescription = "";
		strPaymentInfoJson = "";
		strExtraInfoJson = "";
		strCurrency = "NTD";
		ilhmPayRule = new IndexLinkedHashMap<String, PayRule>();
	}

	@Override
	public void finalize() throws Throwable {
		ilhmPayRule.clear();
		ilhmPayRule = null;
		super.finalize();
	}
}
