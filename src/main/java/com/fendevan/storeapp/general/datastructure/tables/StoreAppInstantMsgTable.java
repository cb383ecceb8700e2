/*
 * Describes the instantmessages table for a content provider, with 22 columns in the eColumns
 * enum. The constructor sets the content Uri from the authority and fills the static column array.
 * Position-based name and type lookups read that array. getTableCreateCmd combines each name with
 * getColumnType from StoreAppTable into one CREATE TABLE IF NOT EXISTS statement.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppInstantMsgTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static String TABLENAME = "instantmessages";

    /**
     * Ordinals are column positions from _id at 0 to STR_NEXTBTNTITLE at 21; adding a constant
     * anywhere but the end renumbers every later column.
     */
    public enum eColumns
    {
        _id,
        STR_MSGID,
        STR_PARENTMSGID,
        STR_TITLE,
        STR_MSGCONTENTS,
        E_MSGCATEGORY,
        E_MSGTYPE,
        READ_FLAG,
        C_TIMESTAMP,
        C_RECVDATE,
        C_VALIDDATE,
        E_STATUS,
        STR_EXTRA,
        STR_BRANDID,
        STR_IMAGEPATHNAME,
        STR_PARAMID,
        C_VALIDSTARTDATE,
        STR_HTMLDESCID,
        B_DONOTCLEAR,
        STR_ORDERID,
        I_SORT,
        STR_NEXTBTNTITLE
    };

    /**
     * Static, shared across instances and filled only by the constructor.
     */
    private static eColumns arEColumns[] = null;

    public StoreAppInstantMsgTable(String strAuthority)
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

    public String getTableName() {
        return TABLENAME;
    }

    public Uri getContentUri() {
        return CONTENT_URI;
    }

    public EnumDataType getColumnTypeId(int nColumn)
    {
        // The C_ date columns are stored as text. The E_ columns, READ_FLAG (7), B_DONOTCLEAR
        // (18), I_SORT (20) and positions outside 0 to 21 become INT.
        if( nColumn == eColumns.STR_MSGID.ordinal() ||
            nColumn == eColumns.STR_PARENTMSGID.ordinal() ||
            nColumn == eColumns.STR_TITLE.ordinal() ||
            nColumn == eColumns.STR_MSGCONTENTS.ordinal() ||
            nColumn == eColumns.C_TIMESTAMP.ordinal() ||
                nColumn == eColumns.C_RECVDATE.ordinal() ||
                nColumn == eColumns.C_VALIDDATE.ordinal() ||
            nColumn == eColumns.STR_EXTRA.ordinal() ||
            nColumn == eColumns.STR_BRANDID.ordinal() ||
            nColumn == eColumns.STR_IMAGEPATHNAME.ordinal() ||
            nColumn == eColumns.STR_PARAMID.ordinal() ||
            nColumn == eColumns.C_VALIDSTARTDATE.ordinal() ||
            nColumn == eColumns.STR_HTMLDESCID.ordinal() ||
            nColumn == eColumns.STR_ORDERID.ordinal() ||
            nColumn == eColumns.STR_NEXTBTNTITLE.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if( nColumn == eColumns._id.ordinal() )
            return EnumDataType.COLUMN_TYPE__ID;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        for (StoreAppInstantMsgTable.eColumns eColumn : arEColumns) {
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
