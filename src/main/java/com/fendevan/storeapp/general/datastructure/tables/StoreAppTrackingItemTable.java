/*
 * Defines the "transaction_log" SQL table. The eColumns enum lists its 33 columns in order, and
 * the trailing comments note each column's intended storage type. The constructor builds the
 * provider content URI and caches the enum values in a static array. The index lookups and
 * getTableCreateCmd read that array, so a column's index is its enum ordinal.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppTrackingItemTable extends StoreAppTable {

    public static String TABLENAME = "trackingitems";
    private Uri CONTENT_URI;

    public enum eColumns
    {
        _id,
        STR_ITEMSN,
        STR_NAME,
        AR_STR_BASEPRIZE,
        C_WHENADD,
        STR_PRIZE,
        STR_STOREID,
        AR_STR_IMAGEURL,
        I_DELETEFLAG
    }

    /**
     * Static, but only the constructor fills it, so it is null until the first instance is built.
     * Each later construction stores another values() array holding the same nine constants.
     */
    public static eColumns[] arEColumns;

    public StoreAppTrackingItemTable(String sAuthority)
    {
        CONTENT_URI = Uri.parse("content://" + sAuthority  + "/" + TABLENAME);
        arEColumns = eColumns.values();
    }

    public int getTotalColumns(){
        return arEColumns.length;
    }

    public String getColumnName(int iIdx){
        // Valid indices run from 0 to 8; any other index, such as -1 or 9, returns null instead of
        // throwing.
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
     * Only the STR_ and AR_STR_ columns and C_WHENADD map to text, and _id gets its own id type.
     * Every other index falls through to INT, including I_DELETEFLAG (8) and any out-of-range
     * value such as 42.
     */
    public EnumDataType getColumnTypeId(int iColIdx){
        if(iColIdx == eColumns.STR_ITEMSN.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.C_WHENADD.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_NAME.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.AR_STR_BASEPRIZE.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_PRIZE.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_STOREID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.AR_STR_IMAGEURL.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns._id.ordinal())
            return EnumDataType.COLUMN_TYPE__ID;
        else
            return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd(){
        StringBuilder strBuffer = new StringBuilder();

        strBuffer.append(" CREATE TABLE IF NOT EXISTS ");
        strBuffer.append(TABLENAME);

        // values() iterates in ordinal order, so _id (ordinal 0) opens the list with " (". Each
        // later column is prefixed with ", ", followed by its name and the type text from the
        // inherited getColumnType.
        for(eColumns eCurr: arEColumns){
            if(eCurr.ordinal() == 0)
                strBuffer.append(" (");
            else
                strBuffer.append(", ");

            strBuffer.append(eCurr.name())
                    .append(" ")
                    .append(getColumnType(eCurr.ordinal()));
        }

        strBuffer.append(")");
        return strBuffer.toString();
    }

}
