/*
 * Describes the calendarviewevents table for a content provider. The constructor builds the
 * content Uri from the given authority and fills the shared column array. The other methods read
 * that array by position. getColumnTypeId maps a position to a data type. getTableCreateCmd walks
 * the columns in enum order, pairing each name with getColumnType from StoreAppTable, to build one
 * CREATE TABLE IF NOT EXISTS statement.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class CalendarViewEventTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static final String TABLENAME = "calendarviewevents";

    /**
     * Each constant's ordinal is its column position for getColumnName, getColumnTypeId and the
     * create statement, so inserting or reordering constants shifts every later column.
     */
    public enum eColumns
    {
        _id,
        CALENDAR_ID,
        STR_EVENT,
        C_STARTDATE,
        C_ENDDATE,
        STR_LOCATION,
        STR_DESCRIPTION,
        E_ALL_DAY,
        EVENT_ID,
        START,
        END,
        START_DAY,
        END_DAY,
        START_TIME,
        END_TIME
    };

    /**
     * Static, so every instance shares it; it stays null until a constructor runs, so the column
     * methods need at least one instance built first.
     */
    private static eColumns arEColumns[] = null;

    public CalendarViewEventTable(String strAuthority)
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

    public Uri getContentUri()
    {
        return CONTENT_URI;
    }

    public EnumDataType getColumnTypeId(int nColumn)
    {
        // Position 0 is _id; CALENDAR_ID, E_ALL_DAY, EVENT_ID and the START/END columns fall
        // through to INT, as does an out-of-range position such as -1.
        if( nColumn == 0 )
            return EnumDataType.COLUMN_TYPE__ID;
        if( nColumn == eColumns.STR_EVENT.ordinal() ||
                nColumn == eColumns.C_STARTDATE.ordinal() ||
                nColumn == eColumns.C_ENDDATE.ordinal() ||
                nColumn == eColumns.STR_LOCATION.ordinal() ||
                nColumn == eColumns.STR_DESCRIPTION.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        for (CalendarViewEventTable.eColumns eColumn : arEColumns) {
            if( eColumn.ordinal() == 0 )
                sb.append(" (");
            else
                sb.append(", ");
            sb.append(eColumn.name()).append(" ").append(getColumnType(eColumn.ordinal()));
        }
        sb.append(")");
        return sb.toString();
    }

    public String getTableName()
    {
        return TABLENAME;
    }
}
