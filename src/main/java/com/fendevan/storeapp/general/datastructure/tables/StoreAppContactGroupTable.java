package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppContactGroupTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static String TABLENAME = "contact_groups";

    public enum eColumns
    {
        _id,
        GROUP_NAME,
        CONTACT_TYPE,
        CONTACT_NAME,
        CONTACT_DATA
    };

    /**
     * Shared by all instances and null until the first constructor call; each later constructor
     * assigns the same values again.
     */
    private static eColumns arEColumns[] = null;

    public StoreAppContactGroupTable(String strAuthority)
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
        // GROUP_NAME, CONTACT_NAME and CONTACT_DATA are text and _id gets the id type;
        // CONTACT_TYPE (position 2) and any unknown position become INT.
        if( nColumn == eColumns.GROUP_NAME.ordinal() ||
            nColumn == eColumns.CONTACT_NAME.ordinal() ||
            nColumn == eColumns.CONTACT_DATA.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if( nColumn == eColumns._id.ordinal() )
            return EnumDataType.COLUMN_TYPE__ID;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        for (StoreAppContactGroupTable.eColumns eColumn : arEColumns) {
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
