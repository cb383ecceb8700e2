/*
 * Defines the contract each table class fills in (content URI, table name, column names, column
 * count and per-column type) plus the SQL fragments used to assemble CREATE TABLE statements.
 * Subclasses choose an EnumDataType for each column id, and getColumnType turns that choice into
 * the matching SQL text.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public abstract class StoreAppTable {
    public static final String URL_PREFIX_CONTENT = "content://";
    public static final String URL_SUFFIX_PROVIDER = ".provider" ;

    /**
     * These fragments begin and end with spaces so they can be joined to names without extra
     * separators.
     */
    public static final String CREATE_TABLE = " CREATE TABLE IF NOT EXISTS ";
    public static final String COLUMN_TYPE__ID = " INTEGER PRIMARY KEY AUTOINCREMENT ";
    public static final String COLUMN_TYPE_TEXT = " TEXT DEFAULT '' " ;
    public static final String COLUMN_TYPE_TEXT_NOT_NULL = " TEXT NOT NULL ";
    public static final String COLUMN_TYPE_INT = " INTEGER DEFAULT 0 " ;
    public static final String COLUMN_TYPE_REAL = " REAL DEFAULT 0 " ;

    /**
     * Standard Android MIME type prefixes for a cursor over many rows and over a single row.
     */
    public static final String SYS_CONTENT_TYPE = "vnd.android.cursor.dir" ;
    public static final String SYS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item" ;

    public abstract Uri getContentUri() ;
    public abstract String getTableName() ;
    public abstract String getTableCreateCmd() ;
    public abstract String getColumnName( int inColId ) ;
    public abstract int getTotalColumns() ;

    public enum EnumDataType {
        COLUMN_TYPE__ID,
        COLUMN_TYPE_INT,
        COLUMN_TYPE_REAL,
        COLUMN_TYPE_TEXT,
        COLUMN_TYPE_TEXT_NOT_NULL
    };
    public abstract EnumDataType getColumnTypeId(int inColId);
    public String getColumnType(int inColId) {
        // Every EnumDataType constant has a case below, so this initial value is always
        // overwritten for a non-null type.
        String str = COLUMN_TYPE__ID ;
        switch( getColumnTypeId(inColId) ) {
            case COLUMN_TYPE__ID : str = COLUMN_TYPE__ID ; break ;
            case COLUMN_TYPE_INT : str = COLUMN_TYPE_INT ; break ;
            case COLUMN_TYPE_REAL : str = COLUMN_TYPE_REAL ; break ;
            case COLUMN_TYPE_TEXT : str = COLUMN_TYPE_TEXT ; break ;
            case COLUMN_TYPE_TEXT_NOT_NULL : str = COLUMN_TYPE_TEXT_NOT_NULL ; break ;
        }
        return str ;
    }
}
