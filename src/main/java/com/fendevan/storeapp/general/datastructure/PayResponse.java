/*
 * Holds one payment result for the pay type given at construction. amount starts at 0.0 and most
 * text fields at empty strings, but dmtMessage starts as the text "NULL" and batchNumber as "00".
 * paycode, orderid, virtualaccount and result are not set and stay null.
 */
package com.fendevan.storeapp.general.datastructure;

public class PayResponse {
	public StoreAppCustomInfo.eV20PAYTYPES eType;
	
	public String paycode;
	public String orderid;
	public String virtualaccount;
	public Double amount;
	public EnumYesNo result;
	public String bankid;
	public String merchantnumber;
	public String checksum;
	
	public String bankName;
	public String dmtMessage;
	public String publicReCode;
	public String supportReCode;
	public String approvalCode;
	public String bankResponseCode;
	public String batchNumber;
	
	public PayResponse(StoreAppCustomInfo.eV20PAYTYPES eType)
	{
		this.eType = eType;
		amount = 0.0;
		bankid = "";
		merchantnumber = "";
		checksum = "";
		bankName = "";
		dmtMessage = "NULL";
		publicReCode = "";
		supportReCode = "";
		approvalCode = "";
		bankResponseCode = "";
		batchNumber = "00";
	}
}
