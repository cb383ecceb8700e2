/*
 * Describes the four-column imagefiles table for a content provider. The constructor derives the
 * content Uri from the authority and loads the static column array. getColumnName, getColumnTypeId
 * and getTableCreateCmd all work from enum ordinals.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppImageFileTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static String TABLENAME = "imagefiles";

    public enum eColumns
    {
        _id,
        PATH,
        FILENAME,
        LASTMODIFIED
    };

    /**
     * Static and set only in the constructor, so an instance must exist before the column methods
     * are used.
     */
    private static eColumns arEColumns[] = null;

    public StoreAppImageFileTable(String strAuthority)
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
        // PATH and FILENAME are text; LASTMODIFIED (position 3) and any unknown position map to
        // INT.
        if( nColumn == eColumns.PATH.ordinal() ||
            nColumn == eColumns.FILENAME.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if( nColumn == eColumns._id.ordinal() )
            return EnumDataType.COLUMN_TYPE__ID;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        // Yields " CREATE TABLE IF NOT EXISTS imagefiles (_id t0, PATH t1, FILENAME t2,
        // LASTMODIFIED t3)", where each t is what getColumnType returns for that position; note
        // the leading space.
        for (StoreAppImageFileTable.eColumns eColumn : arEColumns) {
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
