package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppInputHistoryTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static String TABLENAME = "recorders";

    public enum eColumns
    {
        _id,
        FLAG,
        STR1,
        STR2,
        STR3
    };

    /**
     * Static and null until a constructor has run; all instances share one copy.
     */
    private static eColumns arEColumns[] = null;

    public StoreAppInputHistoryTable(String strAuthority)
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
        // All four data columns, FLAG included, are text and only _id gets the id type, so INT is
        // reached only for positions outside 0 to 4.
        if( nColumn == eColumns.FLAG.ordinal() ||
            nColumn == eColumns.STR1.ordinal() ||
            nColumn == eColumns.STR2.ordinal() ||
            nColumn == eColumns.STR3.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if( nColumn == eColumns._id.ordinal() )
            return EnumDataType.COLUMN_TYPE__ID;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        for (StoreAppInputHistoryTable.eColumns eColumn : arEColumns) {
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
