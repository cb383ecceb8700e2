/*
 * Describes the SQLite "payment" table: nine columns, their storage types, its content URI and its
 * CREATE TABLE statement, built the same way as in the other StoreAppTable subclasses. Column ids
 * are eColumns ordinals and the static column array is filled by the constructor, so an instance
 * must be built before getTotalColumns, getColumnName or getTableCreateCmd is called.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppPaymentTable extends StoreAppTable {
    public static String TABLENAME = "payment" ;
    private Uri CONTENT_URI ;

    private static eColumns[] arEColumns = null ;

    public StoreAppPaymentTable(String inContentText ) {
        CONTENT_URI = Uri.parse( URL_PREFIX_CONTENT + inContentText + "/" + TABLENAME) ;
        arEColumns = eColumns.values() ;
    }

    @Override  public int getTotalColumns() { return arEColumns.length ; }
    @Override  public String getColumnName(int inColId) {
        // Valid ids run from 0 to 8; getColumnName(9) returns null.
        if( inColId < 0 || inColId >= arEColumns.length ) return null ;
        return arEColumns[ inColId ].name() ; }
    @Override  public String getTableName() { return TABLENAME; }
    @Override  public Uri getContentUri() { return CONTENT_URI ; }
    @Override  public EnumDataType getColumnTypeId(int inColId) {
        // Every valid column is given an explicit type below, so INT is returned only for
        // out-of-range ids such as -1 or 9.
        EnumDataType inType = EnumDataType.COLUMN_TYPE_INT ;

        if( inColId == eColumns.ORDER_ID.ordinal() ||
                inColId == eColumns.ACCOUNT_NAME.ordinal() ||
                inColId == eColumns.BANK_ACCOUNT.ordinal() ||
                inColId == eColumns.BANK_NAME.ordinal() ||
                inColId == eColumns.DUE_TIME.ordinal()
        ) {
            inType = EnumDataType.COLUMN_TYPE_TEXT ;
        } else if (
                inColId == eColumns.PAY_FEE.ordinal() ||
                inColId == eColumns.SHIPPING_COST.ordinal() ||
                inColId == eColumns.TOTAL.ordinal() ) {
            // PAY_FEE, SHIPPING_COST and TOTAL (ordinals 6 to 8) become REAL DEFAULT 0, so the
            // create statement ends with "TOTAL  REAL DEFAULT 0 )".
            inType = EnumDataType.COLUMN_TYPE_REAL ;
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
        ORDER_ID ,
        ACCOUNT_NAME ,
        BANK_ACCOUNT ,
        BANK_NAME ,
        DUE_TIME ,
        PAY_FEE ,
        SHIPPING_COST ,
        TOTAL

    } ;

}
