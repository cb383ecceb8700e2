/*
 * Describes the coupons table for a content provider, with 34 columns fixed by the eColumns enum.
 * The constructor sets the content Uri from the authority and fills the static column array. The
 * lookup methods then index that array by ordinal. getColumnTypeId picks TEXT, REAL, id or INT per
 * position. getTableCreateCmd pairs each name with getColumnType from StoreAppTable to build the
 * CREATE TABLE IF NOT EXISTS statement.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppCouponTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static String TABLENAME = "coupons";

    /**
     * Ordinals double as column positions, so STATE is 1, D_PARVALUE is 32 and STR_TIMEZONE is 33;
     * moving a constant changes its position everywhere.
     */
    public enum eColumns
    {
        _id,
        STATE,
        TOKEN,
        ACTIONID,
        NAME,
        STARTTIME,
        ENDTIME,
        DESC,
        PRIORITY,
        FUNCTION,
        PARAMETERS,
        RAWXML,
        ORDERID,
        STORELIST,
        PHONELIST,
        IMAGE,
        STRRULES,
        STRSCCP,
        STRSCDK,
        STRSCMAX_APP_TIMES,
        USEDAT,
        USEDDATETIME,
        ISSUER,
        OWNER,
        READ_FLAG,
        TIMESTAMP,
        TYPE,
        B_QR_DONT_ENCODE,
        QRTEXT,
        QRDISPLAYTEXT,
        DAYENABLESTARTTIME,
        DAYENABLEENDTIME,
        D_PARVALUE,
        STR_TIMEZONE
    };

    /**
     * Static and null until a constructor runs; every instance overwrites it with the same enum
     * values.
     */
    private static eColumns arEColumns[] = null;

    public StoreAppCouponTable(String strAuthority)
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
        // Positions 0 to 33 are valid; any other value yields null.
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
        // Checked in order: the text list, then REAL, then _id. D_PARVALUE (32) misses the text
        // list and returns REAL, while STATE (1), PRIORITY (8), READ_FLAG (24), TYPE (26),
        // B_QR_DONT_ENCODE (27) and out-of-range values reach INT.
        if( nColumn == eColumns.TOKEN.ordinal() ||
            nColumn == eColumns.ACTIONID.ordinal() ||
            nColumn == eColumns.NAME.ordinal() ||
            nColumn == eColumns.STARTTIME.ordinal() ||
            nColumn == eColumns.ENDTIME.ordinal() ||
            nColumn == eColumns.DESC.ordinal() ||
            nColumn == eColumns.FUNCTION.ordinal() ||
            nColumn == eColumns.PARAMETERS.ordinal() ||
            nColumn == eColumns.RAWXML.ordinal() ||
            nColumn == eColumns.ORDERID.ordinal() ||
            nColumn == eColumns.STORELIST.ordinal() ||
            nColumn == eColumns.PHONELIST.ordinal() ||
            nColumn == eColumns.IMAGE.ordinal() ||
            nColumn == eColumns.STRRULES.ordinal() ||
            nColumn == eColumns.STRSCCP.ordinal() ||
            nColumn == eColumns.STRSCDK.ordinal() ||
            nColumn == eColumns.STRSCMAX_APP_TIMES.ordinal() ||
            nColumn == eColumns.USEDAT.ordinal() ||
            nColumn == eColumns.USEDDATETIME.ordinal() ||
            nColumn == eColumns.ISSUER.ordinal() ||
            nColumn == eColumns.OWNER.ordinal() ||
                nColumn == eColumns.TIMESTAMP.ordinal() ||
                nColumn == eColumns.QRTEXT.ordinal() ||
                nColumn == eColumns.QRDISPLAYTEXT.ordinal() ||
                nColumn == eColumns.DAYENABLESTARTTIME.ordinal() ||
                nColumn == eColumns.DAYENABLEENDTIME.ordinal() ||
                nColumn == eColumns.STR_TIMEZONE.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if( nColumn == eColumns.D_PARVALUE.ordinal() )
            return EnumDataType.COLUMN_TYPE_REAL;
        else if( nColumn == eColumns._id.ordinal() )
            return EnumDataType.COLUMN_TYPE__ID;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        // Only ordinal 0 opens the parenthesis, so _id must stay first for the statement to be
        // well formed; every later column is preceded by a comma.
        for (StoreAppCouponTable.eColumns eColumn : arEColumns) {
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
