/*
 * Describes the order-items table, whose rows hold an item's name, size, prices, options, add-ons,
 * booking, payment and store data. The 46 eColumns constants give each column its name and its
 * index by ordinal. getColumnTypeId splits them into one id, 25 text, four real and 16 integer
 * columns. getTableCreateCmd builds the CREATE TABLE statement in enum order. The constructor
 * builds the content URI and fills the column array, so it must run before the other methods.
 */
package com.fendevan.storeapp.general.datastructure.tables;

import android.net.Uri;

public class StoreAppOrderItemTable extends StoreAppTable {

    public static String TABLENAME = "orderitems";

    private Uri CONTENT_URI;

    /**
     * Public and static, so other code can read this array, but it holds values only after a
     * constructor has run; every instance shares it.
     */
    public static eColumns[] arEColumns;
    public enum eColumns {
        _id,
        ORDERID,
        ITEM_NAME, // item name
        ITEM_SIZE, // item size
        ITEM_BASEPRICE, // base prize
        ITEM_ADDONPRICE, // addon prize
        ITEM_COUNT, // item count
        OPTION1,
        ADD_ON,
        CHOICE_ITEMS,
        REMARKS,
        READ_FLAG,
        I_CONTACT_DBID,
        CATEGORY, // item category
        ITEMSN,// item number
        PROMOPRIZE, // promo base prize
        PROMO_ADDONPRIZE, // promo addon prize
        USEPROMOPRIZE, // use promo prize
        WHENADD, // when add
        BOOKINGSTATUS, // booking status
        BOOKEDCOUNT, // booked count
        BOOKLIMIT, // booking limit
        DELETED,   // deleted
        INSHOPPINGCAR,
        OPTION1ID, // option id
        OPTION1TG,
        ADD_ONID,
        ADD_ONTG,
        CHOICE_ITEMSID,
        CHOICE_ITEMSTG,
        ISPAID,
        ITEM_ID,
        SUBID,
        SKUID,
        STRPRIZE,
        COMPENSATE,
        I_STOREBILLINGTYPE,
        I_STOREBILLINGAMOUNT,
        PRIZEFORPOS,
        STR_STOREID,
        AR_STR_IMAGEURL,
        AR_STR_DELIVERTYPE,
        E_CHECKOUT,
        E_GROUPBUY,
        AR_STR_BASEPRIZE,
        /**
         * The trailing comma adds no column; AR_STR_ADDONPRIZE, at index 45, is the last.
         */
        AR_STR_ADDONPRIZE,

    }

    public StoreAppOrderItemTable(String id) {
        super();
        CONTENT_URI = Uri.parse("content://"+ id + "/" + TABLENAME);
        arEColumns = eColumns.values();
    }

    @Override
    public int getTotalColumns() {
        return arEColumns.length;
    }

    @Override
    public String getColumnName(int colId) {
        // Valid indexes are 0 to 45, so 1 gives "ORDERID" and 46 gives null.
        if (colId < 0 || colId >= arEColumns.length)
            return null;

        return arEColumns[colId].name();
    }

    @Override
    public String getTableName() {
        return TABLENAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public EnumDataType getColumnTypeId(int colId) {
        // The checks run in a fixed order: text first, then REAL, then _id, and anything left is
        // INT. ITEM_COUNT, PRIZEFORPOS, COMPENSATE, E_CHECKOUT and E_GROUPBUY all land on INT. A
        // new constant must be added to one of these lists, or it becomes an INT column.
        if (colId == eColumns.ORDERID.ordinal() ||
            colId == eColumns.ITEM_SIZE.ordinal() ||
            colId == eColumns.OPTION1.ordinal() ||
            colId == eColumns.ADD_ON.ordinal() ||
            colId == eColumns.CHOICE_ITEMS.ordinal() ||
            colId == eColumns.REMARKS.ordinal() ||
            colId == eColumns.CATEGORY.ordinal() ||
            colId == eColumns.ITEMSN.ordinal() ||
            colId == eColumns.WHENADD.ordinal() ||
            colId == eColumns.ITEM_NAME.ordinal() ||
            colId == eColumns.OPTION1ID.ordinal() ||
            colId == eColumns.OPTION1TG.ordinal() ||
            colId == eColumns.ADD_ONID.ordinal() ||
            colId == eColumns.ADD_ONTG.ordinal() ||
            colId == eColumns.CHOICE_ITEMSID.ordinal() ||
            colId == eColumns.CHOICE_ITEMSTG.ordinal() ||
                colId == eColumns.ITEM_ID.ordinal() ||
                colId == eColumns.SUBID.ordinal() ||
                colId == eColumns.SKUID.ordinal() ||
                colId == eColumns.STRPRIZE.ordinal() ||
                colId == eColumns.STR_STOREID.ordinal() ||
                colId == eColumns.AR_STR_IMAGEURL.ordinal() ||
                colId == eColumns.AR_STR_DELIVERTYPE.ordinal() ||
                colId == eColumns.AR_STR_BASEPRIZE.ordinal() ||
                colId == eColumns.AR_STR_ADDONPRIZE.ordinal()) {
            return StoreAppTable.EnumDataType.COLUMN_TYPE_TEXT;
        }
        // Only these four price columns are REAL. STRPRIZE and the AR_STR_ price columns are
        // stored as text, and PRIZEFORPOS as INT.
        if (colId == eColumns.ITEM_BASEPRICE.ordinal() ||
            colId == eColumns.ITEM_ADDONPRICE.ordinal() ||
            colId == eColumns.PROMOPRIZE.ordinal() ||
            colId == eColumns.PROMO_ADDONPRIZE.ordinal()) {
            return EnumDataType.COLUMN_TYPE_REAL;
        }
        if (colId == eColumns._id.ordinal()) {
            return EnumDataType.COLUMN_TYPE__ID;
        }
        return EnumDataType.COLUMN_TYPE_INT;
    }

    @Override
    public String getTableCreateCmd() {
        StringBuilder sbCreateCmd = new StringBuilder(" CREATE TABLE IF NOT EXISTS " + TABLENAME);
        // The output reads " CREATE TABLE IF NOT EXISTS orderitems (_id ..., ORDERID ..., ...)"
        // with 46 entries. Moving a constant changes both its index and its place in the table.
        for (eColumns eCol: arEColumns) {
            if (eCol.ordinal() == 0)
                sbCreateCmd.append(" (");
            else
                sbCreateCmd.append(", ");
            sbCreateCmd.append(eCol.name()).append(" ").append(getColumnType(eCol.ordinal()));
        }
        sbCreateCmd.append(")");

        return sbCreateCmd.toString();
    }
}
