package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppContactTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static String TABLENAME = "contacts";

    /**
     * Declaration order is the schema order. Appending a column at the end keeps existing
     * positions stable, but inserting one in the middle shifts every later position used by the
     * lookups and the create statement.
     */
    public enum eColumns
    {
        _id,
        E_TYPE,
        SERVER_DBID,
        UID,
        AL_STR_SIPACCOUNT,
        NAME,
        ACCOUNT,
        ALIAS,
        ICONURL,
        STR_CONTACTGROUP,
        E_GENDER,
        C_BIRTHDAY,
        STR_HQSIPACCOUNT,
        STR_TITLE,
        E_PERMBOOKING,
        E_PERMVIEWREPORT,
        E_PERMSTOREINFOEDIT,
        STR_PARENTORDERID,
        STR_SUBORDERID,
        E_ORDERSTATE,
        AL_STR_CONTACTMETHOD,
        STR_BRANDNAME,
        STR_STORENAME,
        STR_STOREID,
        E_RECVFBMSG,
        STR_REMARKS,
        E_LOGINTYPE,
        E_MOBILEVERIFIED,
        I_USER_MAIN_ID
    };

    /**
     * Static and filled only by the constructor, so getTotalColumns, getColumnName and
     * getTableCreateCmd need an instance to have been built first.
     */
    private static eColumns arEColumns[] = null;

    public StoreAppContactTable(String strAuthority)
    {
        CONTENT_URI = Uri.parse("content://" + strAuthority + "/" + TABLENAME);
        arEColumns = eColumns.values();
    }

    public int getTotalColumns()
    {
        return arEColumns.length;
    }

    public String getColumnName(int nPos)
    {
        // Valid positions run 0 to 28 for these 29 columns; anything outside returns null rather
        // than throwing.
        if( nPos < 0 || nPos >= arEColumns.length )
            return null;
        return arEColumns[nPos].name();
    }

    public String getTableName()
    {
        return TABLENAME;
    }

    public Uri getContentUri()
    {
        return CONTENT_URI;
    }

    public EnumDataType getColumnTypeId(int nColumn)
    {
        // The text check runs first and _id second. Every other position falls to INT, such as
        // E_TYPE at 1 or E_GENDER at 10.
        if( nColumn == eColumns.NAME.ordinal() ||
            nColumn == eColumns.ACCOUNT.ordinal() ||
            nColumn == eColumns.ALIAS.ordinal() ||
                nColumn == eColumns.UID.ordinal() ||
                nColumn == eColumns.AL_STR_SIPACCOUNT.ordinal() ||
                nColumn == eColumns.C_BIRTHDAY.ordinal() ||
                nColumn == eColumns.STR_HQSIPACCOUNT.ordinal() ||
                nColumn == eColumns.STR_TITLE.ordinal() ||
                nColumn == eColumns.STR_PARENTORDERID.ordinal() ||
                nColumn == eColumns.STR_SUBORDERID.ordinal() ||
                nColumn == eColumns.AL_STR_CONTACTMETHOD.ordinal() ||
                nColumn == eColumns.STR_BRANDNAME.ordinal() ||
                nColumn == eColumns.STR_STORENAME.ordinal() ||
                nColumn == eColumns.STR_STOREID.ordinal() ||
                nColumn == eColumns.STR_REMARKS.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if( nColumn == eColumns._id.ordinal() )
            return EnumDataType.COLUMN_TYPE__ID;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        // For this table the loop emits 29 name-type pairs; only the first, _id, is preceded by
        // the opening parenthesis, and each of the rest by a comma.
        for (StoreAppContactTable.eColumns eColumn : arEColumns) {
            if (eColumn.ordinal() == 0)
                sb.append(" (");
            else
                sb.append(", ");
            sb.append(eColumn.name()).append(" ").append(getColumnType(eColumn.ordinal()));
        }
        sb.append(")");
        return sb.toString();
    }
}
