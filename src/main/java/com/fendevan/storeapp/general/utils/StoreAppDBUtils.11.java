package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppVipInfoTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class StoreAppDBUtils {
    public static void deleteVIPInfo(String sBrandName) {
        // A null or empty brand name deletes the VIP info of every brand.
        if (sBrandName == null || sBrandName.length() == 0) {
            // Delete All VipInfo
            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppVipInfoTable.TABLENAME), null, null);
        } else {
            // The selection is built as a parameter so the brand name is passed as an argument,
            // not pasted into the SQL text.
            StringBuilder sbSelection = new StringBuilder();
            ArrayList<String> alSelectionArgs = new ArrayList<>();

            sbSelection.append(StoreAppVipInfoTable.eColumns.STR_BRANDNAME.name()).append(" =? ");
            alSelectionArgs.add(sBrandName);

            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppVipInfoTable.TABLENAME), sbSelection.toString(), alSelectionArgs.toArray(new String[1]));
        }
    }

    /**
     * Returns exactly three lists in fixed order: single-select, add-on, free-select.
     * addItemToCart reads them by index 0, 1 and 2, so the order must not change. With a null
     * choice map all three lists are empty.
     */
    private static ArrayList<ArrayList<StoreAppMenuItemOption>> ilhmChoosedOptionToArrayList(StoreAppCustomInfo dssCustomInfo, IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption) {
        ArrayList<ArrayList<StoreAppMenuItemOption>> alalChoosedOption = new ArrayList<>();
        ArrayList<StoreAppMenuItemOption> alSigleChoosedOption = new ArrayList<>();
        ArrayList<StoreAppMenuItemOption> alAddOnChoosedOption = new ArrayList<>();
        ArrayList<StoreAppMenuItemOption> alFreeSelectOption = new ArrayList<>();
        alalChoosedOption.add(alSigleChoosedOption);
        alalChoosedOption.add(alAddOnChoosedOption);
        alalChoosedOption.add(alFreeSelectOption);

        if (ilhmChoosedOption != null) {
            // Sub Option
            for (Map.Entry<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> entry : ilhmChoosedOption.entrySet()) {
                IndexLinkedHashMap<Integer, StoreAppMenuItemOption> subOptionForBilling = entry.getValue();
                // A group whose first indexed entry is null is skipped entirely, even if later
                // indexes hold choices.
                StoreAppMenuItemOption choosedSubOption = subOptionForBilling.getValueByIndex(0);
                if (choosedSubOption != null) {

                    int iChooseAtLeast = dssCustomInfo.ilhmOptions.get(entry.getKey()).iChooseAtLeast;
                    // Walks indexes 0 to alSubOptions.size()-1 of the group definition and looks
                    // each one up in the chosen map by that Integer key. Chosen entries whose key
                    // is outside this range are never collected.
                    for (int i = 0; i < dssCustomInfo.ilhmOptions.get(entry.getKey()).alSubOptions.size(); i++) {
                        choosedSubOption = subOptionForBilling.get(i);
                        if (choosedSubOption != null) {
                            // A group with iChooseAtLeast above 1 goes to the free-select list
                            // (index 2); 1 goes to single-select (index 0); 0 goes to add-on
                            // (index 1). A negative value is placed in no list.
                            if (iChooseAtLeast > 1) {
                                // Free select
                                alalChoosedOption.get(2).add(choosedSubOption);
                            }

                            if (iChooseAtLeast == 1) {
                                // Single-Select
                                alalChoosedOption.get(0).add(choosedSubOption);
                            }
                            else if (iChooseAtLeast == 0) {
                                // Add on (multi-select)
                                alalChoosedOption.get(1).add(choosedSubOption);
                            }
                        }
                    }
                }
            }
        }

        return alalChoosedOption;
    }

    /**
     * Sums the prices of every chosen option by prize type. Extra types are added per type;
     * getOptionPrize() goes into NORMAL; PROMOTION is dropped at the end. For example, two options
     * priced 10.0 and 5.5 give NORMAL = 15.5. An empty or null input gives an empty map.
     */
    public static IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> CalcAddPrize(IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption) {
        IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmPrize = new IndexLinkedHashMap<>();
        if (ilhmChoosedOption != null) {
            Iterator<IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> iteratorOfSubItemList = ilhmChoosedOption.values().iterator();
            while (iteratorOfSubItemList.hasNext()) {
                // Each subItem may carry several prize types
                Iterator<StoreAppMenuItemOption> iteratorOfSubItem = iteratorOfSubItemList.next().values().iterator();
                while (iteratorOfSubItem.hasNext()) {
                    StoreAppMenuItemOption subItem = iteratorOfSubItem.next();

                    // Extra prize list except NORMAL, PROMOTION and F19
                    Iterator<Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double>> iteratorOfExtraPrize = subItem.ilhmDPrize.entrySet().iterator();
                    while (iteratorOfExtraPrize.hasNext()) {
                        Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> prizeItem = iteratorOfExtraPrize.next();

                        // NORMAL comes from getOptionPrize() below rather than from this map, and
                        // PROMOTION and F19 are never carried into the result.
                        if (prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.NORMAL || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.PROMOTION || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.F19) {
                            // Ignore normal, promotion and F19 price here
                        } else {
                            Double dPrice = ilhmPrize.get(prizeItem.getKey());
                            if (dPrice == null)
                                dPrice = 0.00;

                            ilhmPrize.put(prizeItem.getKey(), dPrice + prizeItem.getValue());
                        }
                    }

                    // Normal price
                    Double dPrice = subItem.getOptionPrize();
                    if (dPrice != null) {
                        Double dSourceNormalPrice = ilhmPrize.get(StoreAppMenuItemOption.EnumPrizeType.NORMAL);

                        if (dSourceNormalPrice == null) {
                            dSourceNormalPrice = 0.00;
                        }

                        ilhmPrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, dSourceNormalPrice + dPrice);
                    }
                }
            }
        }

        // Remove promotion price
        ilhmPrize.remove(StoreAppMenuItemOption.EnumPrizeType.PROMOTION);

        return ilhmPrize;
    }

    public static void addItemToCart(String sOrderIndex, StoreAppMenuItem menuItem, StoreAppCustomInfo dssCustomInfo, int iNumber, int iSubIndex, String sRemark, int iContactDBID, IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption) {
        addItemToCart(sOrderIndex, menuItem, dssCustomInfo, iNumber, iSubIndex, sRemark, iContactDBID, ilhmChoosedOption, EnumYesNo.NO, EnumYesNo.NO);
    }

    public static void addItemToCart(String sOrderIndex, StoreAppMenuItem menuItem, StoreAppCustomInfo dssCustomInfo, int iNumber, int iSubIndex, String sRemark, int iContactDBID, IndexLinkedHashMap<String, IndexLinkedHashMap<Integer, StoreAppMenuItemOption>> ilhmChoosedOption, EnumYesNo eMarked, EnumYesNo eGroupDeal) {
        // Marking a new item as checked out first clears the checkout flag on every order item
        // row, because the update has no selection. Only the item added here stays marked.
        if (eMarked != null && eMarked == EnumYesNo.YES) {
            // Reset marked status
            ContentValues cvReset = new ContentValues();
            cvReset.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.NO.ordinal());

            StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), cvReset, null, null);
        }

        // iSubIndex selects the size or variant by position in ilhmSubItems; its option id is the
        // ITEMSN used for duplicate matching below.
        StoreAppMenuItemOption subItem = menuItem.ilhmSubItems.getValueByIndex(iSubIndex);
        ArrayList<ArrayList<StoreAppMenuItemOption>> alalOption = ilhmChoosedOptionToArrayList(dssCustomInfo, ilhmChoosedOption);

        ContentValues dictInsert = new ContentValues();

        // general info.
        dictInsert.put(StoreAppOrderItemTable.eColumns.ORDERID.name(), sOrderIndex);
        dictInsert.put(StoreAppOrderItemTable.eColumns.CATEGORY.name(), menuItem.strCategory);
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_COUNT.name(), iNumber);
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_ID.name(), menuItem.strItemId);
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEMSN.name(), subItem.strOptionId);
        dictInsert.put(StoreAppOrderItemTable.eColumns.COMPENSATE.name(), subItem.currentCompensate.ordinal());

        // Only pickup item size
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_SIZE.name(), subItem.strOptionName);

        dictInsert.put(StoreAppOrderItemTable.eColumns.USEPROMOPRIZE.name(), EnumYesNo.NO.ordinal());

        // Pickup base prizeType|value String
        StringBuilder sbBasePrize = new StringBuilder();
        Iterator<Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double>> iteratorOfExtraPrize = subItem.ilhmDPrize.entrySet().iterator();
        while (iteratorOfExtraPrize.hasNext()) {
            Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> prizeItem = iteratorOfExtraPrize.next();

            if (prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.NORMAL || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.PROMOTION || prizeItem.getKey() == StoreAppMenuItemOption.EnumPrizeType.F19) {
                // Ignore normal, promotion and F19 price here
            } else {
                if (sbBasePrize.length() > 0) {
                    sbBasePrize.append(",");
                }

                sbBasePrize.append(prizeItem.getKey().name()).append("|").append(String.valueOf(prizeItem.getValue()));
            }
        }

        // Normal price
        Double dPrice = subItem.getOptionPrize();
        if (dPrice != null) {
            if (sbBasePrize.length() > 0) {
                sbBasePrize.append(",");
            }

            sbBasePrize.append(StoreAppMenuItemOption.EnumPrizeType.NORMAL.name()).append("|").append(String.valueOf(dPrice));
        }

        dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.name(), sbBasePrize.toString());

        // Pickup add-on options only
        IndexLinkedHashMap<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmAddOnPrize = CalcAddPrize(ilhmChoosedOption);
        StringBuilder sbAddOnPrize = new StringBuilder();
        for (Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> itemOfAddOnPrize : ilhmAddOnPrize.entrySet()) {
            if (sbAddOnPrize.length() > 0) {
                sbAddOnPrize.append(",");
            }

            sbAddOnPrize.append(itemOfAddOnPrize.getKey().name()).append("|").append(String.valueOf(itemOfAddOnPrize.getValue()));
        }

        dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.name(), sbAddOnPrize.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.REMARKS.name(), sRemark);
        dictInsert.put(StoreAppOrderItemTable.eColumns.SUBID.name(), subItem.strOptionSubId);
        dictInsert.put(StoreAppOrderItemTable.eColumns.SKUID.name(), subItem.strOptionSkuId);

        dictInsert.put(StoreAppOrderItemTable.eColumns.STRPRIZE.name(), subItem.strPrize);

        dictInsert.put(StoreAppOrderItemTable.eColumns.I_STOREBILLINGTYPE.name(), subItem.eStoreBillingType.ordinal());
        dictInsert.put(StoreAppOrderItemTable.eColumns.I_STOREBILLINGAMOUNT.name(), subItem.iStoreBillingAmount);

        // Pick up choosed options names/ids/upperlayerids
        StringBuilder sbSigleChoosedOptionNames = new StringBuilder();
        StringBuilder sbSigleChoosedOptionIds = new StringBuilder();
        StringBuilder sbSigleChoosedOptionUpperLayerIds = new StringBuilder();
        for (StoreAppMenuItemOption item : alalOption.get(0)) {
            if (sbSigleChoosedOptionNames.length() > 0) {
                sbSigleChoosedOptionNames.append(",");
            }

            sbSigleChoosedOptionNames.append(item.strOptionName);

            if (sbSigleChoosedOptionIds.length() > 0) {
                sbSigleChoosedOptionIds.append(",");
            }

            sbSigleChoosedOptionIds.append(item.strOptionId);

            if (sbSigleChoosedOptionUpperLayerIds.length() > 0) {
                sbSigleChoosedOptionUpperLayerIds.append(",");
            }

            sbSigleChoosedOptionUpperLayerIds.append(item.strUpperLayerId);
        }

        StringBuilder sbAddOnChoosedOptionNames = new StringBuilder();
        StringBuilder sbAddOnChoosedOptionIds = new StringBuilder();
        StringBuilder sbAddOnChoosedOptionUpperLayerIds = new StringBuilder();
        for (StoreAppMenuItemOption item : alalOption.get(1)) {
            if (sbAddOnChoosedOptionNames.length() > 0) {
                sbAddOnChoosedOptionNames.append(",");
            }

            sbAddOnChoosedOptionNames.append(item.strOptionName);

            if (sbAddOnChoosedOptionIds.length() > 0) {
                sbAddOnChoosedOptionIds.append(",");
            }

            sbAddOnChoosedOptionIds.append(item.strOptionId);

            if (sbAddOnChoosedOptionUpperLayerIds.length() > 0) {
                sbAddOnChoosedOptionUpperLayerIds.append(",");
            }

            sbAddOnChoosedOptionUpperLayerIds.append(item.strUpperLayerId);
        }

        StringBuilder sbFreeSelectChoosedOptionNames = new StringBuilder();
        StringBuilder sbFreeSelectChoosedOptionIds = new StringBuilder();
        StringBuilder sbFreeSelectChoosedOptionUpperLayerIds = new StringBuilder();
        for (StoreAppMenuItemOption item : alalOption.get(2)) {
            if (sbFreeSelectChoosedOptionNames.length() > 0) {
                sbFreeSelectChoosedOptionNames.append(",");
            }

            sbFreeSelectChoosedOptionNames.append(item.strOptionName);

            if (sbFreeSelectChoosedOptionIds.length() > 0) {
                sbFreeSelectChoosedOptionIds.append(",");
            }

            sbFreeSelectChoosedOptionIds.append(item.strOptionId);

            if (sbFreeSelectChoosedOptionUpperLayerIds.length() > 0) {
                sbFreeSelectChoosedOptionUpperLayerIds.append(",");
            }

            sbFreeSelectChoosedOptionUpperLayerIds.append(item.strUpperLayerId);
        }

        dictInsert.put(StoreAppOrderItemTable.eColumns.WHENADD.name(), StoreAppUtils.getNowISOUTCString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.ITEM_NAME.name(), menuItem.strName);

        dictInsert.put(StoreAppOrderItemTable.eColumns.OPTION1.name(), sbSigleChoosedOptionNames.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.OPTION1ID.name(), sbSigleChoosedOptionIds.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.OPTION1TG.name(), sbSigleChoosedOptionUpperLayerIds.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.ADD_ON.name(), sbAddOnChoosedOptionNames.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.ADD_ONID.name(), sbAddOnChoosedOptionIds.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.ADD_ONTG.name(), sbAddOnChoosedOptionUpperLayerIds.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name(), sbFreeSelectChoosedOptionNames.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSID.name(), sbFreeSelectChoosedOptionIds.toString());
        dictInsert.put(StoreAppOrderItemTable.eColumns.CHOICE_ITEMSTG.name(), sbFreeSelectChoosedOptionUpperLayerIds.toString());

        dictInsert.put(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name(), iContactDBID);

        dictInsert.put(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name(), EnumYesNo.YES.ordinal());
        dictInsert.put(StoreAppOrderItemTable.eColumns.DELETED.name(), EnumYesNo.NO.ordinal());
        dictInsert.put(StoreAppOrderItemTable.eColumns.STR_STOREID.name(), dssCustomInfo.getStoreId());

        // Add image urls
        if (menuItem.alImagePathNames.size() > 0) {
            dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_IMAGEURL.name(), StoreAppUtils.ArrayListToDelimiterString(menuItem.alImagePathNames));
        }

        // Add deliver types of the item
        if (menuItem.alDeliverTypes.size() > 0) {
            ArrayList<String> alDeliverTypeName = new ArrayList<>();
            for (EnumDeliverType item : menuItem.alDeliverTypes) {
                alDeliverTypeName.add(item.name());
            }
            dictInsert.put(StoreAppOrderItemTable.eColumns.AR_STR_DELIVERTYPE.name(), StoreAppUtils.ArrayListToDelimiterString(alDeliverTypeName));
        }

        // A null eMarked or eGroupDeal leaves that column out of the written values.
        if (eMarked != null) {
            dictInsert.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), eMarked.ordinal());
        }
        if (eGroupDeal != null) {
            dictInsert.put(StoreAppOrderItemTable.eColumns.E_GROUPBUY.name(), eGroupDeal.ordinal());
        }

        // Duplicated check (same itemSn, contactDBId, optionNames, addOnNames, freeSelectNames, remark, in cart, not deleted, group buy)
        StringBuilder sWhere = new StringBuilder();
        ArrayList<String> al_sArgs = new ArrayList<>();

        sWhere.append(StoreAppOrderItemTable.eColumns.ITEMSN.name()).append(" =? ");
        al_sArgs.add(subItem.strOptionId);

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? ");
        al_sArgs.add(String.valueOf(iContactDBID));

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        // Matching is on the comma-joined option names, so the same options picked in a different
        // order produce a different string and a separate row.
        sWhere.append(StoreAppOrderItemTable.eColumns.OPTION1.name()).append(" =? ");
        al_sArgs.add(sbSigleChoosedOptionNames.toString());

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.ADD_ON.name()).append(" =? ");
        al_sArgs.add(sbAddOnChoosedOptionNames.toString());

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.CHOICE_ITEMS.name()).append(" =? ");
        al_sArgs.add(sbFreeSelectChoosedOptionNames.toString());

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.REMARKS.name()).append(" =? ");
        al_sArgs.add(sRemark);

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =?");
        al_sArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =?");
        al_sArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (sWhere.length() > 0) {
            sWhere.append(" AND ");
        }
        sWhere.append(StoreAppOrderItemTable.eColumns.E_GROUPBUY.name()).append(" =?");
        // The group-buy flag is part of the match, so the same item added once as a group deal and
        // once without stays as two separate cart rows.
        al_sArgs.add(String.valueOf(eGroupDeal.ordinal()));

        // If a row matches every condition in sWhere, autoInsertOrUpdate targets that row with
        // dictInsert; otherwise it inserts a new one. Two cart lines therefore merge only when
        // item serial, contact, the three option-name strings, remark, cart flag, deleted flag and
        // group-buy flag all match.
        StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), dictInsert, sWhere.toString(), al_sArgs.toArray(new String[1]));
    }


    public static void selectDelete(Uri uri, HashSet<Integer> hsPK) {
        // Builds " _id in ("1" , "2" )" from the keys. The set's iteration order has no effect on
        // the result. An empty set gives " _id in ()".
        StringBuilder sbSelection = new StringBuilder(" _id in (");
        boolean isFirst = true;
        for (Integer item : hsPK) {
            if (!isFirst) {
                sbSelection.append(", ");
            }
            sbSelection.append("\"").append(item).append("\" ");

            isFirst = false;
        }
        sbSelection.append(")");

        StoreAppContentProvider.resolver.delete(uri, sbSelection.toString(), null);
    }

    /**
     * -1 disables the contact filter, so this returns marked cart rows of the store for all
     * contacts.
     */
    public static Cursor getCheckoutCursorForTopco(String sStoreId) {
        return getShoppingCarCursorForTopco(sStoreId, -1, EnumYesNo.YES);
    }

    /**
     * A null eMarked means rows are returned whatever their checkout flag.
     */
    public static Cursor getShoppingCarCursorForTopco(String sStoreId, int iContactDbId) {
        return getShoppingCarCursorForTopco(sStoreId, iContactDbId, null);
    }

    /**
     * Returns cart rows of the store that are not deleted and not group-buy, ordered by the time
     * they were added. An iContactDbId of -1 or less returns rows for every contact. A non-null
     * cursor is already moved to its first row, so callers read it without calling moveToFirst.
     */
    public static Cursor getShoppingCarCursorForTopco(String sStoreId, int iContactDbId, EnumYesNo eMarked) {
        StringBuilder sbSelection = new StringBuilder();
        ArrayList<String> alSelectionArgs = new ArrayList<>();

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.INSHOPPINGCAR.name()).append(" =? ");
        alSelectionArgs.add(String.valueOf(EnumYesNo.YES.ordinal()));

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.STR_STOREID.name()).append(" =? ");
        alSelectionArgs.add(sStoreId);

        if (iContactDbId > -1) {
            if (sbSelection.length() > 0) {
                sbSelection.append(" AND ");
            }
            sbSelection.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name()).append(" =? ");
            alSelectionArgs.add(String.valueOf(iContactDbId));
        }

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.DELETED.name()).append(" =? ");
        alSelectionArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (sbSelection.length() > 0) {
            sbSelection.append(" AND ");
        }
        sbSelection.append(StoreAppOrderItemTable.eColumns.E_GROUPBUY.name()).append(" =? ");
        alSelectionArgs.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if (eMarked != null) {
            if (sbSelection.length() > 0) {
                sbSelection.append(" AND ");
            }
            sbSelection.append(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name()).append(" =? ");
            alSelectionArgs.add(String.valueOf(eMarked.ordinal()));
        }

        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), null, sbSelection.toString(), alSelectionArgs.toArray(new String[1]), StoreAppOrderItemTable.eColumns.WHENADD.name());

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     *
     * @param hsPK primary keys of the items to mark
     * @param sOrderIndex target index
     */
    public static void updateShoppingCarMarked(HashSet<Integer> hsPK, String sOrderIndex) {
        // Reset
        ContentValues cvReset = new ContentValues();
        cvReset.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.NO.ordinal());

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), cvReset, null, null);

        // Mark selected items
        StringBuilder sbSelection = new StringBuilder(" _id in (");
        boolean isFirst = true;
        for (Integer item : hsPK) {
            if (!isFirst) {
                sbSelection.append(", ");
            }
            sbSelection.append("\"").append(item).append("\" ");

            isFirst = false;
        }
        sbSelection.append(")");

        ContentValues dictUpdate = new ContentValues();
        // The selected rows are also reassigned to sOrderIndex at the same time they are marked.
        dictUpdate.put(StoreAppOrderItemTable.eColumns.ORDERID.name(), sOrderIndex);
        dictUpdate.put(StoreAppOrderItemTable.eColumns.E_CHECKOUT.name(), EnumYesNo.YES.ordinal());

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME), dictUpdate, sbSelection.toString(), null);
    }

    public static void clearInstantMsg() {
        // Clear all instantmsg from table
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null, null);
    }

    /**
     * Inserts with the second flag set to NO.
     */
    public static int insertInstantMsg(StoreAppInstantMsg msg) {
        return insertInstantMsg(msg, EnumYesNo.NO);
    }
}
