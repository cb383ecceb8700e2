/*
 * Describes the messages table, whose rows link to an order and an account and carry a read flag,
 * a timestamp, a type and the content. Its columns and their indexes come from the eColumns enum
 * ordinals. Types are chosen in getColumnTypeId, and getTableCreateCmd builds the CREATE TABLE
 * statement from names and types. The constructor builds the content URI and fills the static
 * column array, which the index-based methods need.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppMessageTable extends StoreAppTable {

    public static String TABLENAME = "messages";

    private Uri CONTENT_URI;

    private static eColumns[] arEColumns;
    public enum eColumns {
        _id,
        PARENT_ORDER_ID,
        OWNER_SIP_ACCOUNT,
        MESSAGE_RECEIVER,
        MESSAGE_REF_ID,
        READ_FLAG,
        TIME_STAMP,
        MESSAGE_TYPE,
        /**
         * The trailing comma is legal Java and adds no constant, so the table has nine columns.
         */
        MESSAGE_CONTENT,
    }

    public StoreAppMessageTable(String id) {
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
        // Indexes 0 to 8 are valid, so 8 gives "MESSAGE_CONTENT" and 9 gives null.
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
    public StoreAppTable.EnumDataType getColumnTypeId(int colId) {
        // READ_FLAG and MESSAGE_TYPE are the only columns that reach the INT default. TIME_STAMP
        // is stored as text.
        if (colId == eColumns.PARENT_ORDER_ID.ordinal() ||
                colId == eColumns.OWNER_SIP_ACCOUNT.ordinal() ||
                colId == eColumns.MESSAGE_RECEIVER.ordinal() ||
                colId == eColumns.MESSAGE_REF_ID.ordinal() ||
                colId == eColumns.TIME_STAMP.ordinal() ||
                colId == eColumns.MESSAGE_CONTENT.ordinal()) {
            return StoreAppTable.EnumDataType.COLUMN_TYPE_TEXT;
        }
        if (colId == eColumns._id.ordinal())
            return StoreAppTable.EnumDataType.COLUMN_TYPE__ID;
        return StoreAppTable.EnumDataType.COLUMN_TYPE_INT;
    }

    @Override
    public String getTableCreateCmd() {
        StringBuilder sbCreateCmd = new StringBuilder(" CREATE TABLE IF NOT EXISTS " + TABLENAME);
        for (eColumns eCol: arEColumns) {
            // Because _id is first, it opens the parenthesis; each later column is appended after
            // a comma.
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
