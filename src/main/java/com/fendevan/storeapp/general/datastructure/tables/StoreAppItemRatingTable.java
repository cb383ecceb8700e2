/*
 * Describes the item-ratings table to the generic StoreAppTable code. The eColumns enum fixes each
 * column's name and its index, which is the enum ordinal. getColumnTypeId maps each index to a
 * data type, and getTableCreateCmd turns the ordered list into SQL. The constructor must run
 * before the index-based methods, because it fills the shared column array and builds the content
 * URI from the authority string it is given.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppItemRatingTable extends StoreAppTable {

    public static String TABLENAME = "itemratings";

    private Uri CONTENT_URI;

    private static eColumns[] arEColumns;
    public enum eColumns {
        _id,
        STR_NAME,
        STR_COMMENT,
        C_RATINGDATE,
        I_RATING,
        STR_ITEMID, //bind to the itemID
        STR_IMAGEURL, // imageUrl
        STR_SIPACCOUNT
    }

    public StoreAppItemRatingTable(String id) {
        super();
        CONTENT_URI = Uri.parse("content://"+ id + "/" + TABLENAME);
        // The array is static, so all instances share it; each constructor call refills it with
        // the same values.
        arEColumns = eColumns.values();
    }

    @Override
    public int getTotalColumns() {
        return arEColumns.length;
    }

    @Override
    public String getColumnName(int colId) {
        // Valid indexes run from 0 to 7, so 4 gives "I_RATING" and 8 gives null.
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
        // Text is checked before _id, so only I_RATING, or an index outside the enum, falls
        // through to INT.
        if (colId == eColumns.STR_NAME.ordinal() ||
            colId == eColumns.STR_COMMENT.ordinal() ||
            colId == eColumns.C_RATINGDATE.ordinal() ||
            colId == eColumns.STR_ITEMID.ordinal() ||
                colId == eColumns.STR_IMAGEURL.ordinal() ||
                colId == eColumns.STR_SIPACCOUNT.ordinal()) {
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
            // _id has ordinal 0, so it opens the parenthesis and every later column gets a leading
            // comma; reordering the enum changes the table layout.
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
