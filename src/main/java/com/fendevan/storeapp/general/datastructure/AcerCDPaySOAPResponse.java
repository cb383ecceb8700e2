/*
 * Flat record of one payment SOAP response: response and error fields, transaction date and time,
 * customer, bank and terminal identifiers, and the authorised amount. Every field starts empty or
 * zero until it is filled.
 */
package com.fendevan.storeapp.general.datastructure;

public class AcerCDPaySOAPResponse {
    public String strResponseCode = "";
    public String strHubRRN = "";
    public String strTerminalID = "";
    public String strTransDate = "";
    public String strTransTime = "";
    public String strCustomerID = "";
    public String strAgreementID = "";
    public String strBankName = "";
    public String strBankRRN = "";
    public String strBankID = "";
    public Double dAuthAmnt = 0.;
    public String strApproveCode = "";
    public String strErrorMessage = "";
}
