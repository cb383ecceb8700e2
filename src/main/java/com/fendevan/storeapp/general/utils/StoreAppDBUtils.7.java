package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.fendevan.storeapp.general.datastructure.EnumCompensate;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumStoreBillingType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption.EnumPrizeType;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import java.util.ArrayList;
import java.util.Arrays;

public class StoreAppDBUtils {

    /**
     * 供資料庫查詢訂單詳細資料利用
     *
     * @param orderID 訂單ID
     * @return 正確:單一訂單 錯誤:傳入的order
     */
    public static StoreAppOrder getOrderFromOrderDB(Context context,
                                                    String orderID, StoreAppOrder order) {
        Cursor result;

        result = StoreAppContentProvider.resolver.query(
                StoreAppContentProvider
                        .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null, StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                new String[]{orderID}, null);

        if (result != null) {
            if (result.moveToFirst()) {
                order = getOrderFromOrderDB(context, result, order);
            }

            result.close();
        }

        return order;
    }

    /**
     * 供資料庫查詢訂單詳細資料利用
     *
     * @param orderDBID 訂單ID
     * @return 正確:單一訂單 錯誤:null
     */
    public static StoreAppOrder getOrderFromOrderDB(Context context,
                                                    int orderDBID) {
        Cursor result;
        StoreAppOrder order = null;

        result = StoreAppContentProvider.resolver.query(
                StoreAppContentProvider
                        .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null, StoreAppOrderTable.eColumns._id.name() + " =? ",
                new String[]{String.valueOf(orderDBID)}, null);

        if (result != null) {
            if (result.moveToFirst()) {
                order = StoreAppDBUtils.getOrderFromOrderDB(context, result, null);
            }

            result.close();
        }

        return order;
    }


    /**
     * 提供訂單資料庫查詢餐點arrayList
     *
     * @param cursor 游標
     * @return 餐點訂單
     */
    public static OrderItem getOrderItemFromCursor(Cursor cursor) {

        OrderItem item = new OrderItem();

        item._id = cursor.getInt(StoreAppOrderItemTable.eColumns._id.ordinal());

        item.itemID = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_ID
                .ordinal());


        item.itemSN = cursor.getString(StoreAppOrderItemTable.eColumns.ITEMSN.ordinal());
        item.itemName = cursor
                .getString(StoreAppOrderItemTable.eColumns.ITEM_NAME.ordinal());
        String strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.ordinal());
        Double basePrize = 0.0;
        Double addOnPrize = 0.0;
        if (strPrize.length() == 0) {
            basePrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_BASEPRICE
                            .ordinal());
            addOnPrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_ADDONPRICE
                            .ordinal());
            item.setBasePrice(basePrize);
            item.setPrice(basePrize + addOnPrize);
        } else {
            for (String itemPrize : strPrize.split(",")) {
                String[] pric = itemPrize.split("\\|");
                try {
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double value = Double.valueOf(pric[1]);
                    item.ilhmDBasePrize.put(key, value);
                    item.ilhmDPrize.put(key, value);
                } catch (Exception e) {

                }
            }

            for (String itemPrize : cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.ordinal()).split(",")) {
                try {
                    String[] pric = itemPrize.split("\\|");
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double basePrice = item.ilhmDBasePrize.get(key);
                    Double price = Double.valueOf(pric[1]);
                    if (basePrice != null) {
                        item.ilhmDPrize.put(key, price + basePrice);
                    } else {
                        item.ilhmDPrize.put(key, price);
                    }
                } catch (Exception e) {
                }
            }
        }

        final int iCount = cursor
                .getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal());
        item.setCount(iCount);
        item.setTotalNumber(iCount);

        Double normalPrice = item.ilhmDPrize.get(EnumPrizeType.NORMAL);
        if (normalPrice != null) {
            item.setTotalPrice(normalPrice * iCount);
        } else {
            item.setTotalPrice((basePrize + addOnPrize) * iCount);
        }

        item.size = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_SIZE
                .ordinal());

        item.alOptions.clear();
        String[] strSplit;

        String strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.OPTION1.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alOptions.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1ID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1TG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30Options.add(optionObj);
                }
            }
        }

        strOption = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ON
                .ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alAddOn.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30AddOns.add(optionObj);
                }
            }
        }

        strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alChoiceItems.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30ChoiceItems.add(optionObj);
                }
            }
        }

        item.iContactId = cursor
                .getInt(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID
                        .ordinal());

        item.orderID = cursor
                .getString(StoreAppOrderItemTable.eColumns.ORDERID.ordinal());

        item.cTimeStamp = StoreAppUtils.getCalendarFromStr(cursor
                .getString(StoreAppOrderItemTable.eColumns.WHENADD.ordinal()));

        item.strRemarks = cursor
                .getString(StoreAppOrderItemTable.eColumns.REMARKS.ordinal());

        item.isPaid = EnumYesNo.parse(cursor
                .getInt(StoreAppOrderItemTable.eColumns.ISPAID.ordinal()));

        item.strCategoryId = cursor.getString(StoreAppOrderItemTable.eColumns.CATEGORY.ordinal());
        item.strSubId = cursor.getString(StoreAppOrderItemTable.eColumns.SUBID.ordinal());
        item.strSkuId = cursor.getString(StoreAppOrderItemTable.eColumns.SKUID.ordinal());
        item.strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.STRPRIZE.ordinal());

        try {
            item.eStoreBillingType = EnumStoreBillingType.values()[cursor
                    .getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGTYPE
                            .ordinal())];
        } catch (Exception e) {
        }
        item.iStoreBillingAmount = cursor.getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGAMOUNT.ordinal());


        try {
            item.eCompensate = EnumCompensate.values()[cursor.getInt(StoreAppOrderItemTable.eColumns.COMPENSATE.ordinal())];
        } catch (Exception e) {
            item.eCompensate = EnumCompensate.NONE;
        }
        item.strStoreid = cursor.getString(StoreAppOrderItemTable.eColumns.STR_STOREID.ordinal());

        String imgPaths = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_IMAGEURL.ordinal());
        if (imgPaths != null && imgPaths.length() > 0) {
            item.alImagePathNames.addAll(Arrays.asList(imgPaths.split(",")));
        }

        item.alDeliverTypes.clear();
        String deliverTypes = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_DELIVERTYPE.ordinal());
        if (deliverTypes != null && deliverTypes.length() > 0) {
            String[] deliverTypeSplit = deliverTypes.split(",");
            for (int i = 0; i < deliverTypeSplit.length; i++) {
                item.alDeliverTypes.add(Enum.valueOf(EnumDeliverType.class, deliverTypeSplit[i]));
            }
        }
        return item;
    }

    public static OrderItem getOrderItemWithMembersFromCusror(Cursor cursor) {

        OrderItem item = new OrderItem();

        item.itemID = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_ID
                .ordinal());

        item.itemSN = cursor.getString(StoreAppOrderItemTable.eColumns.ITEMSN.ordinal());

        item.cTimeStamp = StoreAppUtils.getCalendarFromStr(cursor
                .getString(StoreAppOrderItemTable.eColumns.WHENADD.ordinal()));

        item.itemName = cursor
                .getString(StoreAppOrderItemTable.eColumns.ITEM_NAME.ordinal());

        String strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.ordinal());
        Double basePrize = 0.0;
        Double addOnPrize = 0.0;
        if (strPrize.length() == 0) {
            basePrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_BASEPRICE
                            .ordinal());
            addOnPrize = cursor
                    .getDouble(StoreAppOrderItemTable.eColumns.ITEM_ADDONPRICE
                            .ordinal());
            item.setBasePrice(basePrize);
            item.setPrice(basePrize + addOnPrize);
        } else {
            try {
                for (String p : strPrize.split(",")) {
                    String[] pric = p.split("\\|");
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double value = Double.valueOf(pric[1]);
                    item.ilhmDBasePrize.put(key, value);
                    item.ilhmDPrize.put(key, value);
                }

                for (String p : cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.ordinal()).split(",")) {
                    String[] pric = p.split("\\|");
                    EnumPrizeType key = Enum.valueOf(EnumPrizeType.class, pric[0]);
                    Double basePrice = item.ilhmDBasePrize.get(key);
                    Double price = Double.valueOf(pric[1]);
                    if (basePrice != null) {
                        item.ilhmDPrize.put(key, price + basePrice);
                    } else {
                        item.ilhmDPrize.put(key, price);
                    }
                }
            } catch (Exception e) {

            }
        }

        item.setCount(cursor.getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal()));
        item.size = cursor.getString(StoreAppOrderItemTable.eColumns.ITEM_SIZE.ordinal());

        item.alOptions.clear();
        String[] strSplit;

        String strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.OPTION1.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alOptions.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1ID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.OPTION1TG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30Options.add(optionObj);
                }
            }

        }

        strOption = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ON
                .ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");

            item.alAddOn.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.ADD_ONTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30AddOns.add(optionObj);
                }
            }
        }

        strOption = cursor
                .getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.ordinal());
        if (strOption != null && strOption.length() > 0) {
            strSplit = strOption.split(",");
            item.alChoiceItems.addAll(Arrays.asList(strSplit));

            String optionID = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSID.ordinal());
            String optionTag = cursor.getString(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSTG.ordinal());

            if (optionID.length() > 0 && optionTag.length() > 0) {
                String[] arrayOptionID = optionID.split(",");
                String[] arrayOptionTag = optionTag.split(",");
                for (int i = 0; i < strSplit.length; i++) {
                    StoreAppMenuItemOption optionObj = new StoreAppMenuItemOption();
                    optionObj.strOptionName = strSplit[i];
                    optionObj.strOptionId = arrayOptionID[i];
                    optionObj.strUpperLayerId = arrayOptionTag[i];
                    item.alV30ChoiceItems.add(optionObj);
                }
            }
        }

        item.strRemarks = cursor
                .getString(StoreAppOrderItemTable.eColumns.REMARKS.ordinal());

        item.strCategoryId = cursor.getString(StoreAppOrderItemTable.eColumns.CATEGORY.ordinal());
        item.strSubId = cursor.getString(StoreAppOrderItemTable.eColumns.SUBID.ordinal());
        item.strSkuId = cursor.getString(StoreAppOrderItemTable.eColumns.SKUID.ordinal());
        item.strPrize = cursor.getString(StoreAppOrderItemTable.eColumns.STRPRIZE.ordinal());

        try {
            item.eStoreBillingType = EnumStoreBillingType.values()[cursor
                    .getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGTYPE
                            .ordinal())];
        } catch (Exception e) {
        }
        item.iStoreBillingAmount = cursor.getInt(StoreAppOrderItemTable.eColumns.I_STOREBILLINGAMOUNT.ordinal());


        try {
            item.eCompensate = EnumCompensate.values()[cursor.getInt(StoreAppOrderItemTable.eColumns.COMPENSATE.ordinal())];
        } catch (Exception e) {
            item.eCompensate = EnumCompensate.NONE;
        }
        item.strStoreid = cursor.getString(StoreAppOrderItemTable.eColumns.STR_STOREID.ordinal());

        String imgPaths = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_IMAGEURL.ordinal());
        if (imgPaths != null && imgPaths.length() > 0) {
            item.alImagePathNames.addAll(Arrays.asList(imgPaths.split(",")));
        }

        String deliverTypes = cursor.getString(StoreAppOrderItemTable.eColumns.AR_STR_DELIVERTYPE.ordinal());
        if (deliverTypes != null && deliverTypes.length() > 0) {
            String[] deliverTypeSplit = deliverTypes.split(",");
            for (int i = 0; i < deliverTypeSplit.length; i++) {
                item.alDeliverTypes.add(Enum.valueOf(EnumDeliverType.class, deliverTypeSplit[i]));
            }
        }
        Double itemPrice = 0.0;
        int iTotalNumber = 0;
        item.ilhmMembers.clear();
        // Sum the counts of the remaining rows, one per member
        while (!cursor.isAfterLast()) {

            int iCount = cursor
                    .getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal());

            iTotalNumber = iTotalNumber + iCount;
            item.orderID = cursor
                    .getString(StoreAppOrderItemTable.eColumns.ORDERID
                            .ordinal());

            int i_dbid = cursor.getInt(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.ordinal());
            item.ilhmMembers.put(i_dbid, iCount);

            cursor.moveToNext();

        }
        Double normalPrice = item.ilhmDPrize.get(EnumPrizeType.NORMAL);
        if (normalPrice != null) {
            itemPrice = normalPrice * iTotalNumber;
        } else {
            itemPrice = (basePrize + addOnPrize) * iTotalNumber;
        }

        item.setTotalNumber(iTotalNumber);
        item.setTotalPrice(itemPrice);

        return item;
    }

    /**
     * 此方法為取得訂單未讀訂單數量
     */
    public static int getOrderNotRead(String store_id) {
        Cursor result;
        int realTimeOrderCount = 0;
        StringBuilder strbuilder = new StringBuilder();
        ArrayList<String> alargs = new ArrayList<String>();

        if (strbuilder.length() > 0) {
            strbuilder.append(" AND ");
        }
        strbuilder.append(StoreAppOrderTable.eColumns.READ_FLAG.name()).append(" =? ");
        alargs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (strbuilder.length() > 0) {
            strbuilder.append(" AND ");
        }
        strbuilder.append(StoreAppOrderTable.eColumns.IS_STORETOHQ_ORDER.name()).append(" =? ");//非門店傳給總店的訂單
        alargs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (store_id != null && store_id.length() > 0) {
            if (strbuilder.length() > 0) {
                strbuilder.append(" AND ");
            }
            strbuilder.append(StoreAppOrderTable.eColumns.STORE_ID.name()).append(" =? ");
            alargs.add(store_id);
        }

        result = StoreAppContentProvider.resolver.query(
                StoreAppContentProvider
                        .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                null,
                strbuilder.toString(),
                alargs.toArray(new String[1]), null);

        if (result != null) {

            result.moveToFirst();
            realTimeOrderCount = result.getCount();
            result.close();
        }
        return realTimeOrderCount;
    }

    public static void updateOrderRead(String order_id, EnumYesNo readFlag) {
        if (order_id == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(StoreAppOrderTable.eColumns.READ_FLAG.name(),
                (Integer) readFlag.ordinal());
        StoreAppContentProvider
                .updateWithNotification(
                        StoreAppContentProvider
                                .getDatabaseUri(StoreAppOrderTable.TABLENAME),
                        cv, StoreAppOrderTable.eColumns.ORDERID.name() + " =? ",
                        new String[]{order_id}, false);
    }

}
