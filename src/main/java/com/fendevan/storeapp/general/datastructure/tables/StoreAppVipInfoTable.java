/*
 * Defines the "vipinfo" SQL table. The eColumns enum fixes its 24 column names and their order.
 * The constructor derives the content URI from a provider authority and caches the enum values in
 * a static array. Name lookup, type lookup and getTableCreateCmd all work by index on that array,
 * so an enum ordinal doubles as the column index everywhere.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppVipInfoTable extends StoreAppTable {

    public static String TABLENAME = "vipinfo";
    private Uri CONTENT_URI;

    public enum eColumns
    {
        _id,
        STR_BRANDNAME,
        STR_NAME,
        STR_VIPID,
        STR_VIPCARDSN,
        STR_LEVEL,
        I_LEVEL,
        I_GENDER,
        STR_BIRTHDAY,
        STR_REGION,
        STR_ADDRESS,
        STR_EMAIL,
        STR_PHONE,
        STR_VALIDSTART,
        STR_VALIDEND,
        D_TOTALSPEND,
        D_TOTALBONUS,
        STR_TEMPPASS,
        STR_BRANDLOCALENAME,
        ISVALID,
        STR_CITY,
        STR_AREA,
        STR_UID,
        STR_REGIONID
    };
    /**
     * Static, but assigned in the constructor, so it is null until the first instance is created.
     * Every new instance replaces it with an equal values() array.
     */
    private static eColumns[] arEColumns;

    public StoreAppVipInfoTable(String sAuthority)
    {
        CONTENT_URI = Uri.parse("content://" + sAuthority  + "/" + TABLENAME);
        arEColumns = eColumns.values();
    }

    public int getTotalColumns(){
        return arEColumns.length;
    }

    public String getColumnName(int iIdx){
        // Indices outside 0 to 23 return null instead of throwing.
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
     * The STR_ columns map to TEXT, D_TOTALSPEND and D_TOTALBONUS to REAL, and _id to its own id
     * type. I_LEVEL, I_GENDER and ISVALID match no branch and fall through to INT, as does any
     * out-of-range index. So index 5 (STR_LEVEL) gives TEXT while index 6 (I_LEVEL) gives INT.
     */
    public EnumDataType getColumnTypeId(int iColIdx){
        // A new column that is not an integer needs a matching branch here, or the final else
        // stores it as INT.
        if(iColIdx == eColumns.STR_BRANDNAME.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_NAME.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_VIPID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_VIPCARDSN.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_LEVEL.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_BIRTHDAY.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_REGION.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_ADDRESS.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_EMAIL.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_PHONE.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_VALIDSTART.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_VALIDEND.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_TEMPPASS.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_BRANDLOCALENAME.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_CITY.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_AREA.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_UID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.STR_REGIONID.ordinal())
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if(iColIdx == eColumns.D_TOTALSPEND.ordinal())
            return EnumDataType.COLUMN_TYPE_REAL;
        else if(iColIdx == eColumns.D_TOTALBONUS.ordinal())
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

        // Ordinal order puts _id first, so it alone opens the list with " (", and each later
        // column gets a ", " separator.
        for(eColumns eCurr: arEColumns){
            if(eCurr.ordinal() == 0)
                strBuffer.append(" (");
            else
                strBuffer.append(", ");

            // Writes the column name, a space, and the type text from the inherited getColumnType
            // for that ordinal.
            strBuffer.append(eCurr.name())
                    .append(" ")
                    .append(getColumnType(eCurr.ordinal()));
        }

        // Closes the list, giving " CREATE TABLE IF NOT EXISTS vipinfo (_id ..., STR_BRANDNAME
        // ..., ..., STR_REGIONID ...)". An existing table is left unchanged, so this does not add
        // new columns to it.
        strBuffer.append(")");
        return strBuffer.toString();
    }

}
