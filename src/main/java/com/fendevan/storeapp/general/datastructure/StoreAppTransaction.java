/*
 * Carries one payment transaction as public fields: type and state, payment type and subtype,
 * source and destination confirmation data, amount and currency, invoice data, several JSON text
 * fields and pay rules keyed by string. The fields have no checks, so any value can be stored.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.Calendar;

public class StoreAppTransaction {
    public int _id = 0;
    public String id = "";
    public String strOrderId = "";
    public Calendar cTimeStamp = null;
    public EnumTransactionType eType = EnumTransactionType.NONE;
    public PaymentState eState =  PaymentState.None;
    public String strDisplayName = "";
    public String strName = "";
    public EnumPaymentType ePaymentType = EnumPaymentType.None;
    public EnumPaymentType ePaymentSubType = EnumPaymentType.None;
    public int iSourceType = 0;
    public String strSourceId = "";
    public int iSourceConfirm = 0;
    public Double dSourceConfirmAmount = 0.0D;
    public Calendar cSourceConfirmTimestamp = null;
    public String strSourceRemarks = "";
    public int iDestinationType = 0;
    public String strDestinationId = "";
    public int iDestinationConfirm = 0;
    public Double dDestinationConfirmAmount = 0.0D;
    public Calendar cDestinationConfirmTimestamp = null;
    public String strDestinationRemarks = "";
    public String strCurrency = "NTD";
    public Double dAmount = 0.0D;
    /**
     * The JSON fields start as the text of an empty object rather than an empty string, so parsing
     * an untouched transaction still yields valid JSON.
     */
    public String strPaymentInfoJson = "{}";
    public String strExtraInfoJson = "{}";
    public String strInvoiceCarrier = "";
    public String strInvoiceVatId = "";
    public String strInvoiceId = "";
    public String strInvoiceInfoJson = "{}";
    public String strTransactionResultJson = "{}";
    public String strDescription = "";
    public IndexLinkedHashMap<String,PayRule> ilhmPayRule = new IndexLinkedHashMap<String, PayRule>();

    /**
     * After this runs, ilhmPayRule is null.
     */
    @Override
    public void finalize() throws Throwable{
        this.ilhmPayRule.clear();
        this.ilhmPayRule = null;
        super.finalize();
    }
}
