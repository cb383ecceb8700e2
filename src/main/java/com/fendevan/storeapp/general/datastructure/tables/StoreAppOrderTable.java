/*
 * Describes the SQLite "orders" table for a content provider: its column list, each column's
 * storage type, the table's content URI and the CREATE TABLE statement built from them. Column ids
 * everywhere are ordinals of eColumns, so getColumnName, getColumnTypeId and getTableCreateCmd
 * agree only because they all read the same enum. The constructor fills the shared static column
 * array, so an instance must exist before getTotalColumns, getColumnName or getTableCreateCmd is
 * used. getTableCreateCmd walks the columns in ordinal order and, for each, asks the base class
 * getColumnType, which calls getColumnTypeId here and turns the result into SQL type text.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

/**
 * Exposes the orders schema through the StoreAppTable contract; instances differ only in their
 * content URI, while the table name and columns are shared.
 */
public class StoreAppOrderTable extends StoreAppTable {
    public static String TABLENAME = "orders" ;
    /**
     * Held per instance, so two instances built with different inContentText point at different
     * authorities for the same table.
     */
    private Uri CONTENT_URI ;

    /**
     * Shared by all instances and null until the first constructor runs; every constructor stores
     * a fresh result of eColumns.values(), so the contents are the same whichever instance was
     * built last.
     */
    private static eColumns[] arEColumns = null ;

    public StoreAppOrderTable(String inContentText ) {
        CONTENT_URI = Uri.parse( URL_PREFIX_CONTENT + inContentText + "/" + TABLENAME) ;
        arEColumns = eColumns.values() ;
    }

    /**
     * Equals the number of enum constants, one more than the largest valid column id; throws
     * NullPointerException if no instance has been constructed yet.
     */
    @Override  public int getTotalColumns() { return arEColumns.length ; }
    @Override  public String getColumnName(int inColId) {
        // Negative or too-large ids give null rather than an exception, so a loop from 0 to
        // getTotalColumns() - 1 never sees null.
        if( inColId < 0 || inColId >= arEColumns.length ) return null ;
        return arEColumns[ inColId ].name() ; }
    @Override  public String getTableName() { return TABLENAME; }
    @Override  public Uri getContentUri() { return CONTENT_URI ; }
    @Override  public EnumDataType getColumnTypeId(int inColId) {
        // Starts from INT, so any column left out of both lists below, and any out-of-range id, is
        // typed INTEGER DEFAULT 0; for example ORDER_STATE, ordinal 14, falls through to INT.
        EnumDataType inType = EnumDataType.COLUMN_TYPE_INT ;

        // Every C_, STR_ and AR_STR_ column is in this list, along with identifiers such as
        // ORDERID and STORE_ID; a new text column must be added here or it becomes an integer
        // column.
        if( inColId == eColumns.ORDERID.ordinal() ||
                inColId == eColumns.TIME_STAMP.ordinal() ||
                inColId == eColumns.PARENT_ORDER_ID.ordinal() ||
                inColId == eColumns.SEQ_NUM.ordinal() ||
                inColId == eColumns.STORE_NUMBER.ordinal() ||
                inColId == eColumns.SHIPPING_ADDRESS.ordinal() ||
                inColId == eColumns.C_DUEDATE.ordinal() ||
                inColId == eColumns.RECEIPT_UID.ordinal() ||
                inColId == eColumns.MODIFY_CODE.ordinal() ||
                inColId == eColumns.STORE_NAME.ordinal() ||
                inColId == eColumns.STORE_ICON.ordinal() ||
                inColId == eColumns.STORE_ORDER_NUMBER.ordinal()||
                inColId == eColumns.AR_STR_SIPDEST.ordinal() ||
                inColId == eColumns.EXPIRATION_TIME.ordinal() ||
                inColId == eColumns.REMARKS.ordinal() ||
                inColId == eColumns.RECEIPT_NAME.ordinal()||
                inColId == eColumns.GROUP_MESSAGE_TITLE.ordinal()||
                inColId == eColumns.STORE_EMAIL.ordinal()||
                inColId == eColumns.PAY_ACCOUNT.ordinal()||
                inColId == eColumns.BANK_ID.ordinal()||
                inColId == eColumns.BANK_NAME.ordinal()||
                inColId == eColumns.RESTRICTED_ITEM_LIST.ordinal()||
                inColId == eColumns.BGSENDSIPACCOUNTS.ordinal()||
                inColId == eColumns.STORE_ID.ordinal()||
                inColId == eColumns.DT_SHIPPING_DATE.ordinal()||
                inColId == eColumns.PRODUCT_CODE.ordinal()||
                inColId == eColumns.STRORDERIDFORCREDITCARD.ordinal() ||
                inColId == eColumns.STR_CDPAY_APPROVAL_CODE.ordinal()  ||
                inColId == eColumns.STR_CDPAY_HUBRRN.ordinal()  ||
                inColId == eColumns.STR_BANK_RESPONSE_CODE.ordinal()  ||
                inColId == eColumns.STR_BANK_RESPONSE_MSG.ordinal()  ||
                inColId == eColumns.STR_VIPID.ordinal() ||
                inColId == eColumns.C_CREATEDATE.ordinal() ||
                inColId == eColumns.AR_STR_SEAT.ordinal() ||
                inColId == eColumns.C_LASTWARNDATE.ordinal() ||
                inColId == eColumns.C_SEATDATE.ordinal()  ||
                inColId == eColumns.C_DONEDATE.ordinal()  ||
                inColId == eColumns.AR_STR_SEATCOUNT.ordinal() ||
                inColId == eColumns.AR_STR_SIPDEST.ordinal() ||
                inColId == eColumns.STR_WAITID.ordinal() ||
                inColId == eColumns.STR_REMARKS2.ordinal() ||
                inColId == eColumns.STR_ORDERSHORTID.ordinal() ||
                inColId == eColumns.C_LASTRESPDATE.ordinal() ||
                inColId == eColumns.STR_RATINGCOMMENT.ordinal() ||
                inColId == eColumns.STR_TIMEZONE.ordinal() ||
                inColId == eColumns.STR_BRANDNAME.ordinal() ||
                inColId == eColumns.STR_PURPOSE.ordinal() ||
                inColId == eColumns.STR_BUSINESSHASH.ordinal() ||
                inColId == eColumns.STR_RESERVATIONID.ordinal() ||
                inColId == eColumns.STR_CONTRACTTYPE.ordinal() ||
                inColId == eColumns.C_LASTMANUALCONTACTDATE.ordinal() ||
                inColId == eColumns.STR_ORDERHASHKEY.ordinal() ||
                inColId == eColumns.AR_STR_TAGS.ordinal() ||
                inColId == eColumns.C_CANCELDATE.ordinal() ||
                inColId == eColumns.C_DEPOSITREQDATE.ordinal() ||
                inColId == eColumns.STR_EATS365_RESTAURANT_CODE.ordinal() ||
                inColId == eColumns.STR_EATS365_REFERENCE_ID.ordinal() ||
                inColId == eColumns.STR_RECEIVER_NAME.ordinal() ||
                inColId == eColumns.STR_RECEIVER_TITLE.ordinal() ||
                inColId == eColumns.STR_RECEIVER_EMAIL.ordinal() ||
                inColId == eColumns.STR_RECEIVER_MOBILE.ordinal() ||
                inColId == eColumns.STR_RECEIVER_VERIFIED_MOBILE.ordinal() ||
                inColId == eColumns.STR_ISSUER_NAME.ordinal() ||
                inColId == eColumns.STR_ISSUER_TITLE.ordinal() ||
                inColId == eColumns.STR_ISSUER_EMAIL.ordinal() ||
                inColId == eColumns.STR_ISSUER_MOBILE.ordinal() ||
                inColId == eColumns.STR_ISSUER_VERIFIED_MOBILE.ordinal() ||
                inColId == eColumns.STR_FM_NAME.ordinal()
        ) {
            // ORDERID, ordinal 1, lands here, so the create statement declares it as TEXT DEFAULT
            // ''.
            inType = EnumDataType.COLUMN_TYPE_TEXT ;
        } else if (inColId == eColumns.TOTAL_PRICE.ordinal() ||
                inColId == eColumns.POINT_CONSUMED.ordinal() ||
                inColId == eColumns.TOTAL_DISCOUNT.ordinal() ||
                inColId == eColumns.SUB_TOTAL.ordinal() ||
                inColId == eColumns.PAY_FEE.ordinal() ||
                inColId == eColumns.SHIPPING_COST.ordinal() ||
                inColId == eColumns.POINT_GET.ordinal() ||
                inColId == eColumns.D_COUPONDISCOUNT.ordinal()
                ) {
            // TOTAL_PRICE, ordinal 37, maps here, so getColumnType(37) returns " REAL DEFAULT 0 ";
            // D_COUPONDISCOUNT, the only D_ column, is also REAL.
            inType = EnumDataType.COLUMN_TYPE_REAL ;
        } else if( inColId == eColumns._id.ordinal() ) {
            // Only ordinal 0 gets the autoincrement primary key; _id must stay the first constant
            // because getTableCreateCmd also opens the column list on ordinal 0.
            inType = EnumDataType.COLUMN_TYPE__ID ;
        }
        return inType ;
    }
    @Override public String getTableCreateCmd() {
        // CREATE_TABLE carries leading and trailing spaces, so the name can be appended directly,
        // giving " CREATE TABLE IF NOT EXISTS orders".
        StringBuilder sbSQL = new StringBuilder(  CREATE_TABLE + TABLENAME ) ;
        // values() returns constants in ordinal order, so columns appear in the statement in
        // declaration order.
        for( eColumns col : arEColumns ) {
            // The first column opens the parenthesis and every later one is preceded by a comma,
            // so no trailing comma has to be removed afterwards.
            if( col.ordinal() == 0 ) {
                sbSQL.append( " (" ) ;
            } else {
                sbSQL.append( ", ") ;
            }
            // Each entry is the name, a space, then the padded type fragment, for example "_id
            // INTEGER PRIMARY KEY AUTOINCREMENT " followed by ", ORDERID  TEXT DEFAULT '' ";
            // SQLite ignores the extra spaces.
            sbSQL.append( col.name() ).append( " " ).append( getColumnType( col.ordinal()) ) ;
        }
        // With IF NOT EXISTS, running this against a database that already has the table does
        // nothing, so columns appended to eColumns later are not added to an existing table by
        // this statement.
        sbSQL.append( ")" ) ;
        return sbSQL.toString() ;
    }

    //-------------------------------------------------------------------------------//
    public enum eColumns {
        /**
         * Declaration order defines each column's id and its position in the created table;
         * inserting or reordering constants shifts every later ordinal and changes the ids callers
         * pass to getColumnName and getColumnTypeId.
         */
        _id,
        ORDERID,
        MOBILE_OR_WEB,
        TIME_STAMP,
        SEQ_NUM,
        /**
         * Every I_ and E_ column falls through getColumnTypeId to INTEGER DEFAULT 0, as do names
         * such as READ_FLAG and IS_PAID.
         */
        I_FM_ID,
        I_FM_DBID,
        I_RECEIVER_ID,
        I_RECEIVER_DBID,
        I_ISSUER_ID,
        I_ISSUER_DBID,
        I_GROUP_MASTER_ID,
        I_GROUP_MASTER_DBID,
        ORDER_TYPE,
        ORDER_STATE,
        OWNER_ROLE,
        PARENT_ORDER_ID,
        STORE_ID,
        STORE_NAME,
        STORE_NUMBER,
        STORE_ICON,
        STORE_ORDER_NUMBER,
        STORE_EMAIL,
        SHIPPING_ADDRESS,
        C_DUEDATE,
        EXPIRATION_TIME,
        MODIFY_CODE,
        DELIVER_TYPE,
        ITEM_COUNT,

        READ_FLAG,
        IS_A_GROUP_BUY_ORDER,
        REMARKS,
        GROUP_MESSAGE_TITLE,
        NEED_RECEIPT,
        RECEIPT_NAME,
        RECEIPT_TYPE,
        RECEIPT_UID,
        TOTAL_PRICE,
        POINT_CONSUMED,
        TOTAL_DISCOUNT,
        SUB_TOTAL,
        SHIPPING_COST,
        MODIFY_COUNT,
        SENDTOSTOREID,
        SENDTOSTORENAME,
        SENDTOSTOREADDRESS,
        USE_COUPON,
        COUPON_ID,
        PAY_TYPE ,
        PAY_FEE,
        IS_NEED_BGSEND,
        PAY_ACCOUNT,
        BANK_ID,
        BANK_NAME,
        IS_PAID,
        RESTRICTED_ITEM_LIST,
        BGSENDSIPACCOUNTS,
        DATA_TYPE,
        STORE_TYPE,
        POINT_GET,
        IS_STORETOHQ_ORDER,
        DT_SHIPPING_DATE,
        PRODUCT_CODE,
        NEED_EMAIL,
        STRORDERIDFORCREDITCARD ,
        STR_CDPAY_APPROVAL_CODE ,
        STR_CDPAY_HUBRRN ,
        STR_BANK_RESPONSE_CODE  ,
        STR_BANK_RESPONSE_MSG  ,

        LAST_ORDER_STATE ,
        E_PAYMENT_STATE ,
        STR_VIPID ,
        C_CREATEDATE ,
        D_COUPONDISCOUNT ,
        E_SHIPPINGSTATUS ,
        E_ORDERBOOKINGTYPE ,
        IS_PRIVATEROOM ,
        IS_WAIT ,
        I_SORT ,
        E_ORDERFROM ,
        AR_STR_SEAT ,
        C_LASTWARNDATE ,
        E_WARNINGRESPONSE ,
        C_SEATDATE ,
        C_DONEDATE ,
        E_AUTORESERVED ,
        AR_STR_SEATCOUNT ,
        I_TOTALPEOPLE ,
        I_CHILD ,
        I_BABYSEAT ,
        AR_STR_SIPDEST ,
        STR_WAITID ,
        I_WARNSENTCOUNT ,
        STR_REMARKS2 ,
        E_CANCELBYSYSTEM ,
        STR_ORDERSHORTID ,
        I_BOOKINGLOTTIME ,
        C_LASTRESPDATE ,
        I_RATING ,
        STR_RATINGCOMMENT ,
        STR_TIMEZONE ,
        STR_BRANDNAME ,
        I_ACTURALPEOPLE ,
        I_REMAINPEOPLE ,
        E_PURPOSE ,
        STR_PURPOSE ,
        STR_BUSINESSHASH ,
        I_SMSNOTI ,
        I_EMAILNOTI ,
        I_FBMSGNOTI ,
        STR_RESERVATIONID ,
        I_NOTME ,
        STR_CONTRACTTYPE ,
        E_DISABLE_AUTO_ORDERSTATE_CHANGE ,
        E_MANUALCONTACTSTATUS ,
        C_LASTMANUALCONTACTDATE ,
        I_STORE_POINT ,
        STR_ORDERHASHKEY ,
        E_OP_PROCESSED ,
        AR_STR_TAGS ,
        E_DEPOSIT_STATE ,
        C_CANCELDATE ,
        C_DEPOSITREQDATE ,
        I_DEPOSIT_REQUEST_NOTI_COUNTER ,
        I_CONFIRMEDLOTTIME ,
        I_BUFFERTIME ,
        I_CHILD_TABLEWARE ,
        STR_EATS365_RESTAURANT_CODE ,
        STR_EATS365_REFERENCE_ID ,
        I_SEATING_STATUS ,
        I_SEAT_LOCK ,
        STR_RECEIVER_NAME ,
        E_RECEIVER_GENDER ,
        STR_RECEIVER_TITLE ,
        STR_RECEIVER_EMAIL ,
        STR_RECEIVER_MOBILE ,
        E_RECEIVER_MOBILE_VERIFIED ,
        STR_RECEIVER_VERIFIED_MOBILE ,
        STR_ISSUER_NAME ,
        E_ISSUER_GENDER ,
        STR_ISSUER_TITLE ,
        STR_ISSUER_EMAIL ,
        STR_ISSUER_MOBILE ,
        E_ISSUER_MOBILE_VERIFIED ,
        STR_ISSUER_VERIFIED_MOBILE ,
        STR_FM_NAME,
        /**
         * Last constant; appending new columns after it keeps all existing ordinals unchanged.
         */
        E_RECEIVER_SOCIAL_TYPE
    } ;

}
