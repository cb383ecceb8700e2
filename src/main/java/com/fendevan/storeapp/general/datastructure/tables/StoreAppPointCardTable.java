/*
 * Describes the SQLite "pointcards" table for a content provider: its 19 columns, their storage
 * types, the content URI and the CREATE TABLE statement. getTableCreateCmd iterates eColumns in
 * ordinal order and takes each type from the base class getColumnType, which calls getColumnTypeId
 * here. The static column array is set only by the constructor, so an instance must exist before
 * the column count, names or create statement are requested.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppPointCardTable extends StoreAppTable {
    public static String TABLENAME = "pointcards" ;
    private Uri CONTENT_URI ;

    private static eColumns[] arEColumns = null ;

    public StoreAppPointCardTable(String inContentText ) {
        CONTENT_URI = Uri.parse( URL_PREFIX_CONTENT + inContentText + "/" + TABLENAME) ;
        arEColumns = eColumns.values() ;
    }

    @Override  public int getTotalColumns() { return arEColumns.length ; }
    @Override  public String getColumnName(int inColId) {
        if( inColId < 0 || inColId >= arEColumns.length ) return null ;
        // Ids 0 to 18 are valid; 19 or a negative id yields null.
        return arEColumns[ inColId ].name() ; }
    @Override  public String getTableName() { return TABLENAME; }
    @Override  public Uri getContentUri() { return CONTENT_URI ; }
    @Override  public EnumDataType getColumnTypeId(int inColId) {
        // No column here is REAL; anything not listed below, such as TOTALPOINTS (ordinal 9) or
        // STATUS (ordinal 11), is INTEGER DEFAULT 0.
        EnumDataType inType = EnumDataType.COLUMN_TYPE_INT ;

        // ARAR_STR_DATA1 and ARAR_STR_DATA2 are TEXT, while AR_INT_GROUPPOINTS and
        // AR_INT_GROUPVALIDPOINTS are not listed and stay INTEGER.
        if( inColId == eColumns.AID.ordinal() ||
                inColId == eColumns.AFD.ordinal() ||
                inColId == eColumns.AED.ordinal() ||
                inColId == eColumns.DESC.ordinal() ||
                inColId == eColumns.IMGPATHNAME.ordinal() ||
                inColId == eColumns.TITLE.ordinal() ||
                inColId == eColumns.ARAR_STR_DATA1.ordinal() ||
                inColId == eColumns.ARAR_STR_DATA2.ordinal() ||
                inColId == eColumns.LOTTERYTIME.ordinal() ||
                inColId == eColumns.ACTIONTYPE.ordinal() ||
                inColId == eColumns.COUPONTYPE.ordinal() ||
                inColId == eColumns.RECEIPTSN.ordinal()
        ) {
            inType = EnumDataType.COLUMN_TYPE_TEXT ;
        } else if( inColId == eColumns._id.ordinal() ) {
            inType = EnumDataType.COLUMN_TYPE__ID ;
        }
        return inType ;
    }
    @Override public String getTableCreateCmd() {
        StringBuilder sbSQL = new StringBuilder(  CREATE_TABLE + TABLENAME ) ;
        for( eColumns col : arEColumns ) {
            if( col.ordinal() == 0 ) {
                sbSQL.append( " (" ) ;
            } else {
                sbSQL.append( ", ") ;
            }
            sbSQL.append( col.name() ).append( " " ).append( getColumnType( col.ordinal()) ) ;
        }
        sbSQL.append( ")" ) ;
        return sbSQL.toString() ;
    }

    //-------------------------------------------------------------------------------//
    public enum eColumns {
        /**
         * Ordinal 0 must stay _id: it receives the primary key type and opens the column list in
         * the create statement.
         */
        _id,
        AID,
        AFD,
        AED,
        DESC,
        IMGPATHNAME,
        TITLE,
        CANCONVERTTOCOUPON,
        TYPE,

        TOTALPOINTS,
        AR_INT_GROUPPOINTS,
        STATUS,
        AR_INT_GROUPVALIDPOINTS,
        ARAR_STR_DATA1,
        ARAR_STR_DATA2,
        LOTTERYTIME,
        ACTIONTYPE,
        COUPONTYPE,
        RECEIPTSN
    } ;

}
