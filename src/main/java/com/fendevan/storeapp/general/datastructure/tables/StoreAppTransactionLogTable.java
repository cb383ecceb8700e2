/*
 * Defines the "transaction_log" SQL table. The eColumns enum lists its 33 columns in order, and
 * the trailing comments note each column's intended storage type. The constructor builds the
 * provider content URI and caches the enum values in a static array. The index lookups and
 * getTableCreateCmd read that array, so a column's index is its enum ordinal and reordering
 * constants shifts every index.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppTransactionLogTable extends StoreAppTable {

    public static String TABLENAME = "transaction_log";
    private Uri CONTENT_URI;

    public enum eColumns
    {
        /**
         * Every method here addresses columns by ordinal. Inserting a constant shifts the index of
         * each column after it.
         */
        _id,                            //integer
        ORDER_ID,                       //Text
        TRANSACTION_ID,                 //Text
        TIMESTAMP,                      //Text

        TRANSACTION_TYPE,               //integer
        TRANSACTION_STATE,              //integer
        NAME,                           //Text
        DISPLAY_NAME,                   //Text, For front display.
        PAYMENT_TYPE,                   //Int
        PAYMENT_SUBTYPE,                //Int

        SOURCE_TYPE,                    //Int
        SOURCE_ID,                      //Text
        SOURCE_CONFIRM,                 //Int
        SOURCE_CONFIRM_AMOUNT,          //Real
        SOURCE_CONFIRM_TIMESTAMP,       //Text
        SOURCE_REMARKS,                 //Text

        DESTINATION_TYPE,               //Int
        DESTINATION_ID,                 //Text
        DESTINATION_CONFIRM,            //Int
        DESTINATION_CONFIRM_AMOUNT,     //Real
        DESTINATION_CONFIRM_TIMESTAMP,  //Text
        DESTINATION_REMARKS,            //Text

        CURRENCY,                       //Text
        AMOUNT,                         //Real

        PAYMENT_INFO_JSON,              //Text, JSON
        EXTRA_INFO_JSON,                //Text, JSON

        INVOICE_CARRIER,                //Text
        INVOICE_ID,                     //Text
        INVOICE_VATID,                  //Text
        INVOICE_INFO_JSON,              //Text, JSON

        TRANSACTION_RESULT_JSON,        //Text, JSON
        PAY_RULE_JSON,                  //Text, JSON

        DESCRIPTION                     //Text
    }

    /**
     * Static, but the constructor sets it, so it stays null until an instance exists. Each new
     * instance stores another values() array holding the same 33 constants.
     */
    private static eColumns[] arEColumns;

    public StoreAppTransactionLogTable(String sAuthority)
    {
        CONTENT_URI = Uri.parse("content://" + sAuthority  + "/" + TABLENAME);
        arEColumns = eColumns.values();
    }

    public int getTotalColumns(){
        return arEColumns.length;
    }

    public String getColumnName(int iIdx){
        // Valid indices are 0 to 32; any other index returns null rather than throwing.
        if(iIdx <0 || iIdx >= arEColumns.length)
            return null;
        return arEColumns[iIdx].name();
    }

    public String getTableName(){
        return TABLENAME;
    }

    public Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * Text columns are checked first, then the three amount columns as REAL, then _id. The eight
     * type, subtype, state and confirm columns match no branch and fall through to INT, as does
     * any out-of-range index. For example, 8 (PAYMENT_TYPE) gives INT, 23 (AMOUNT) gives REAL, and
     * 24 (PAYMENT_INFO_JSON) gives TEXT, so the JSON columns are stored as text.
     */
    public EnumDataType getColumnTypeId(int iColIdx){
        // Each ordinal matches at most one branch, so the order of branches does not change any
        // result. A new text or real column needs its own branch here, or it falls through to INT.
        if(iColIdx == eColumns.ORDER_ID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.TRANSACTION_ID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.TIMESTAMP.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.NAME.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.DISPLAY_NAME.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.SOURCE_ID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.SOURCE_CONFIRM_TIMESTAMP.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.SOURCE_REMARKS.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.DESTINATION_ID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.DESTINATION_CONFIRM_TIMESTAMP.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.DESTINATION_REMARKS.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.CURRENCY.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.PAYMENT_INFO_JSON.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.EXTRA_INFO_JSON.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.INVOICE_CARRIER.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.INVOICE_ID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.INVOICE_VATID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.INVOICE_INFO_JSON.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.TRANSACTION_RESULT_JSON.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.PAY_RULE_JSON.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.DESCRIPTION.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.AMOUNT.ordinal())
            return EnumDataType.COLUMN_TYPE_REAL;
        else if (iColIdx == eColumns.SOURCE_CONFIRM_AMOUNT.ordinal())
            return EnumDataType.COLUMN_TYPE_REAL;
        else if (iColIdx == eColumns.DESTINATION_CONFIRM_AMOUNT.ordinal())
            return EnumDataType.COLUMN_TYPE_REAL;
        else if(iColIdx == eColumns._id.ordinal())
            return EnumDataType.COLUMN_TYPE__ID;
        else
            return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd(){
        StringBuilder strBuffer = new StringBuilder();

        strBuffer.append(" CREATE TABLE IF NOT EXISTS ");
        strBuffer.append(TABLENAME);

        // Iteration follows ordinal order, so _id at ordinal 0 emits " (" and every later column
        // is preceded by ", ".
        for(eColumns eCurr: arEColumns){
            if(eCurr.ordinal() == 0)
                strBuffer.append(" (");
            else
                strBuffer.append(", ");

            // Each column adds its enum name, a space, and the type text that the inherited
            // getColumnType gives for the same ordinal.
            strBuffer.append(eCurr.name())
                    .append(" ")
                    .append(getColumnType(eCurr.ordinal()));
        }

        // Closes the list, giving " CREATE TABLE IF NOT EXISTS transaction_log (_id ..., ORDER_ID
        // ..., ..., DESCRIPTION ...)". Because of IF NOT EXISTS, the statement does nothing when
        // the table already exists, so columns added to the enum never reach an existing table.
        strBuffer.append(")");
        return strBuffer.toString();
    }

}
