/*
 * Describes the log table, in which each row carries a date, three enum-coded fields, up to five
 * text parameters and a description. Column names and indexes come from the eColumns enum by
 * ordinal. getColumnTypeId assigns each index a type, and getTableCreateCmd combines names and
 * types into one CREATE TABLE statement. The constructor fills the static column array and builds
 * the content URI, so it must run first.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppLogTable extends StoreAppTable {

    public static String TABLENAME = "logs";

    private Uri CONTENT_URI;

    private static eColumns[] arEColumns;
    public enum eColumns {
        _id,
        C_DATE,
        E_TYPE,
        E_CATEGORY,
        E_ACTIONID,
        STR_PARAM0,
        STR_PARAM1,
        STR_PARAM2,
        STR_PARAM3,
        STR_PARAM4,
        STR_DESC,
        I_ISSUER_ID,
        STR_TRANSACTION_ID,
        I_OPERATOR_ID
    }

    public StoreAppLogTable(String id) {
        super();
        CONTENT_URI = Uri.parse("content://"+ id + "/" + TABLENAME);
        arEColumns = eColumns.values();
    }

    @Override
    public int getTotalColumns() {
        return arEColumns.length;
    }

    @Override
    public String getColumnName(int colId) {
        // There are 14 columns: 13 gives "I_OPERATOR_ID", while 14 or -1 gives null.
        if (colId < 0 || colId >= arEColumns.length)
            return null;

        return arEColumns[colId].name();
    }

    @Override
    public String getTableName() {
        return TABLENAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public EnumDataType getColumnTypeId(int colId) {
        // E_TYPE, E_CATEGORY, E_ACTIONID, I_ISSUER_ID and I_OPERATOR_ID reach the final INT
        // return. So does any out-of-range index, since this method has no bounds check.
        if (colId == eColumns._id.ordinal()) {
            return EnumDataType.COLUMN_TYPE__ID;
        }
        // C_DATE is stored as text, not as a number.
        if (colId == eColumns.C_DATE.ordinal() ||
            colId == eColumns.STR_PARAM0.ordinal() ||
            colId == eColumns.STR_PARAM1.ordinal() ||
            colId == eColumns.STR_PARAM2.ordinal() ||
            colId == eColumns.STR_PARAM3.ordinal() ||
            colId == eColumns.STR_PARAM4.ordinal() ||
            colId == eColumns.STR_DESC.ordinal() ||
            colId == eColumns.STR_TRANSACTION_ID.ordinal()
            ) {
            return EnumDataType.COLUMN_TYPE_TEXT;
        }
        return EnumDataType.COLUMN_TYPE_INT;
    }

    @Override
    public String getTableCreateCmd() {
        StringBuilder sbCreateCmd = new StringBuilder(" CREATE TABLE IF NOT EXISTS " + TABLENAME);
        // The result reads " CREATE TABLE IF NOT EXISTS logs (_id ..., C_DATE ..., ...)", with
        // each type taken from getColumnType for that ordinal.
        for (eColumns eCol: arEColumns) {
            if (eCol.ordinal() == 0)
                sbCreateCmd.append(" (");
            else
                sbCreateCmd.append(", ");
            sbCreateCmd.append(eCol.name()).append(" ").append(getColumnType(eCol.ordinal()));
        }
        sbCreateCmd.append(")");

        return sbCreateCmd.toString();
    }
}
