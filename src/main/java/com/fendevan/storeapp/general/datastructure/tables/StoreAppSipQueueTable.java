/*
 * Describes the SQLite "sipqueue" table of five columns, its content URI and its CREATE TABLE
 * statement, following the common StoreAppTable pattern; an instance must be constructed before
 * the static column array is read.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public  class StoreAppSipQueueTable extends StoreAppTable {
    public static String TABLENAME = "sipqueue" ;
    private Uri CONTENT_URI ;

    private static eColumns[] arEColumns = null ;

    public StoreAppSipQueueTable(String inContentText ) {
        CONTENT_URI = Uri.parse( URL_PREFIX_CONTENT + inContentText + "/" + TABLENAME) ;
        arEColumns = eColumns.values() ;
    }

    @Override  public int getTotalColumns() { return arEColumns.length ; }
    @Override  public String getColumnName(int inColId) {
        if( inColId < 0 || inColId >= arEColumns.length ) return null ;
        return arEColumns[ inColId ].name() ; }
    @Override  public String getTableName() { return TABLENAME; }
    @Override  public Uri getContentUri() { return CONTENT_URI ; }
    @Override  public EnumDataType getColumnTypeId(int inColId) {
        EnumDataType inType = EnumDataType.COLUMN_TYPE_INT ;

        // The _id test comes first here, but ordinals are distinct, so the order of the checks
        // does not change any result.
        if( inColId == eColumns._id.ordinal() ) {
            inType = EnumDataType.COLUMN_TYPE__ID ;
        } else if( inColId == eColumns.C_DATE.ordinal() ||
                inColId == eColumns.STR_DEST.ordinal()  ){
            // Only C_DATE (ordinal 1) and STR_DEST (ordinal 3) are TEXT; STR_TYPE (2) and STR_DATA
            // (4) fall back to INTEGER DEFAULT 0.
            inType = EnumDataType.COLUMN_TYPE_TEXT ;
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
        _id,
        C_DATE,
        STR_TYPE,
        STR_DEST,
        STR_DATA
    } ;

}
