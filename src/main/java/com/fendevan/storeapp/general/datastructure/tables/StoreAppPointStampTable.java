/*
 * Describes the SQLite "pointstamps" table: eight columns, their types, the content URI and the
 * CREATE TABLE statement, in the same shape as the other StoreAppTable subclasses. The constructor
 * fills the static column array that the count, name and create-statement methods read, so an
 * instance must exist first.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppPointStampTable extends StoreAppTable {
    public static String TABLENAME = "pointstamps" ;
    private Uri CONTENT_URI ;

    private static eColumns[] arEColumns = null ;

    public StoreAppPointStampTable(String inContentText ) {
        CONTENT_URI = Uri.parse( URL_PREFIX_CONTENT + inContentText + "/" + TABLENAME) ;
        // Qualifying eColumns with the class name refers to the same nested enum as the
        // unqualified form used in the other methods.
        arEColumns = StoreAppPointStampTable.eColumns.values() ;
    }

    @Override  public int getTotalColumns() { return arEColumns.length ; }
    @Override  public String getColumnName(int inColId) {
        if( inColId < 0 || inColId >= arEColumns.length ) return null ;
        return arEColumns[ inColId ].name() ; }
    @Override  public String getTableName() { return TABLENAME; }
    @Override  public Uri getContentUri() { return CONTENT_URI ; }
    @Override  public EnumDataType getColumnTypeId(int inColId) {
        EnumDataType inType = EnumDataType.COLUMN_TYPE_INT ;

        // AID, IMGPATHNAME, STR_DATA1 and STR_DATA2 (ordinals 1, 3, 5 and 6) are TEXT; GROUPID,
        // POINTS and POINTCARDSN stay INTEGER DEFAULT 0.
        if( inColId == eColumns.AID.ordinal() ||
                inColId == eColumns.IMGPATHNAME.ordinal() ||
                inColId == eColumns.STR_DATA1.ordinal() ||
                inColId == eColumns.STR_DATA2.ordinal()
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
        _id,
        AID,
        GROUPID,
        IMGPATHNAME,
        POINTS,
        STR_DATA1,
        STR_DATA2,
        POINTCARDSN

    } ;

}
