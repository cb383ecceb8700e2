/*
 * Describes the order-packages table, which links a member's phone number, item count and items to
 * an order id. Columns come from the eColumns enum in ordinal order. getColumnTypeId gives each
 * one a type, and getTableCreateCmd writes the CREATE TABLE statement from them. The constructor
 * builds the content URI and fills this instance's column array.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppOrderPackageTable extends StoreAppTable {

    public static String TABLENAME = "orderpackages";

    private Uri CONTENT_URI;

    /**
     * Unlike in the other table classes, this array belongs to each instance rather than being
     * static.
     */
    private eColumns[] arEColumns;
    public enum eColumns {
        _id,
        MEMBER_PHONE_NUMBER,
        MEMBER_ITEM_COUNT,
        MEMBER_ITEMS,
        ORDERID
    }

    public StoreAppOrderPackageTable(String id) {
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
        // There are five columns: 4 gives "ORDERID" and 5 gives null.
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
        // MEMBER_ITEM_COUNT and ORDERID fall through to INT.
        if (colId == eColumns.MEMBER_PHONE_NUMBER.ordinal() ||
            colId == eColumns.MEMBER_ITEMS.ordinal()) {
            return EnumDataType.COLUMN_TYPE_TEXT;
        }
        if (colId == eColumns._id.ordinal())
            return EnumDataType.COLUMN_TYPE__ID;

        return EnumDataType.COLUMN_TYPE_INT;
    }

    @Override
    public String getTableCreateCmd() {
        StringBuilder sbCreateCmd = new StringBuilder(" CREATE TABLE IF NOT EXISTS " + TABLENAME);
        // _id opens the parenthesis, and the other four columns follow after commas in enum order.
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
