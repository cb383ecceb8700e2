package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppFavoriteStoreTable extends StoreAppTable {

    private Uri CONTENT_URI = null;
    public static String TABLENAME = "favoritestores";

    public enum eColumns
    {
        _id,
        STR_STORE_SIP_ACCOUNT,
        STR_STORE_NAME,
        STR_STORE_ADDRESS,
        STR_PHONE_NUMBER,
        D_LONGNITUDE,
        D_LATITUDE,
        STR_ICON_PATHNAME,
        E_ORDERTYPE,
        AL_E_CATEGORIES,
        AL_STR_DELIVERYTYPE
    };

    /**
     * Static, so every instance shares it, and null until the first constructor call.
     */
    private static eColumns arEColumns[] = null;

    public StoreAppFavoriteStoreTable(String strAuthority)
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
        // Eleven columns, so positions 0 to 10 are valid and others return null.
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
        // D_LONGNITUDE and D_LATITUDE (positions 5 and 6) map to REAL, and E_ORDERTYPE (8) and
        // unknown positions map to INT. AL_E_CATEGORIES is stored as text like the other listed
        // columns.
        if( nColumn == eColumns.STR_STORE_SIP_ACCOUNT.ordinal() ||
            nColumn == eColumns.STR_STORE_NAME.ordinal() ||
            nColumn == eColumns.STR_STORE_ADDRESS.ordinal() ||
            nColumn == eColumns.STR_PHONE_NUMBER.ordinal() ||
            nColumn == eColumns.STR_ICON_PATHNAME.ordinal() ||
            nColumn == eColumns.AL_E_CATEGORIES.ordinal() ||
                nColumn == eColumns.AL_STR_DELIVERYTYPE.ordinal() )
            return EnumDataType.COLUMN_TYPE_TEXT;
        else if( nColumn == eColumns.D_LONGNITUDE.ordinal() ||
                nColumn == eColumns.D_LATITUDE.ordinal() )
            return EnumDataType.COLUMN_TYPE_REAL;
        else if( nColumn == eColumns._id.ordinal() )
            return EnumDataType.COLUMN_TYPE__ID;
        return EnumDataType.COLUMN_TYPE_INT;
    }

    public String getTableCreateCmd() {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS ").append(TABLENAME);
        for (StoreAppFavoriteStoreTable.eColumns eColumn : arEColumns) {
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
