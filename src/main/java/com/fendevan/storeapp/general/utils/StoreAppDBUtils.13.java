package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppItemRating;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppTrackingItem;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppItemRatingTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTrackingItemTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class StoreAppDBUtils {
    private static SQLiteDatabase db = null;

    public static void deleteIMByBookingStatus(String bookingStatus) {
        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();
        sb.setLength(0);
        if (sb.length() > 0)
            sb.append(" AND ");
        sb.append(StoreAppInstantMsgTable.eColumns.STR_EXTRA.name()).append(" =? ");
        bindArgsList.add(bookingStatus);

        try {
            // Removes every instant message whose STR_EXTRA equals the given status. Failures are
            // printed and swallowed.
            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                    sb.toString(), bindArgsList.toArray(new String[1]));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Delete the instant messages of ordnumber.
    public static void deleteIMByOrderId(String ordnumber) {
        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();

        sb.setLength(0);
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.STR_ORDERID.name()).append(" =? ");
        bindArgsList.add(ordnumber);

        try {
            StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                    sb.toString(), bindArgsList.toArray(new String[1]));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static int queryUnreadIM(String BrandID, StoreAppInstantMsg.EnumIMCategory messageCategory) {
        List<String> bindArgsList = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        bindArgsList.add(String.valueOf(messageCategory.ordinal()));

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.READ_FLAG.name()).append(" =? ");
        bindArgsList.add(String.valueOf(EnumYesNo.NO.ordinal()));

        // A null or empty BrandID leaves out the brand filter, so unread messages of that category
        // are counted across all brands.
        if (BrandID != null && BrandID.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            bindArgsList.add(BrandID);
        }

        int count = 0;
        Cursor cursor = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                null, sb.toString(), bindArgsList.toArray(new String[1]), null);
        // Only the row count is used; the cursor is closed before returning.
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public static IntHolder queryAttentionIM(ArrayList<String> storeIDCollection, String storeid) {
        IntHolder intHolder = new IntHolder();
        List<String> bindArgsList = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        bindArgsList.add(String.valueOf(StoreAppInstantMsg.EnumIMCategory.GEN3_ATTENTION.ordinal()));

        // A single store id takes precedence; the collection is used only when storeid is null or
        // empty.
        if (storeid != null && storeid.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            bindArgsList.add(storeid);
        }
        else if (storeIDCollection != null && storeIDCollection.size() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // One placeholder is added per id, so the bind list grows in step with the IN list.
            // Example: three ids give "in ( ?,?,? ) ".
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" in ( ");
            StringBuilder idCollectionString = new StringBuilder();
            for (String oneStoreId : storeIDCollection) {
                if (idCollectionString.length() > 0)
                    idCollectionString.append(",");
                idCollectionString.append("?");
                bindArgsList.add(oneStoreId);
            }
            sb.append(idCollectionString).append(") ");
        }

        // With no store filter the query counts attention messages from every brand.
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                null, sb.toString(), bindArgsList.toArray(new String[1]), null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Slot 0 of the holder gets the total count of matching messages and slot 1 the
                // unread ones. Both are left at the holder's defaults when nothing matches.
                intHolder.arInteger[0] = c.getCount();
                while (!c.isAfterLast()) {
                    // Reading by ordinal assumes the cursor's columns follow the declared order of
                    // eColumns, because the projection is null (all columns).
                    EnumYesNo readFlag = EnumYesNo.parse(c.getInt(StoreAppInstantMsgTable.eColumns.READ_FLAG.ordinal()));
                    if (readFlag == EnumYesNo.NO)
                        intHolder.arInteger[1] += 1;
                    c.moveToNext();
                }
            }
            c.close();
        }
        return intHolder;
    }

    public static void insertTrackingItem(StoreAppTrackingItem item) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name(), item.strItemSN);
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_NAME.name(), item.strName);
        {
            // Prices are stored as "TYPE|value" pairs joined by commas, e.g. two entries give
            // "A|1.5,B|2.0". getTrackingItemFromCursor parses this format back, so both sides must
            // change together.
            StringBuilder ItemPrizeSb = new StringBuilder();
            for (Map.Entry<StoreAppMenuItemOption.EnumPrizeType, Double> ilhmDPrizeItem : item.ilhmDPrize.entrySet()) {
                if (ItemPrizeSb.length() > 0)
                    ItemPrizeSb.append(",");
                ItemPrizeSb.append(ilhmDPrizeItem.getKey().name()).append("|").append(String.valueOf(ilhmDPrizeItem.getValue()));
            }
            cVal.put(StoreAppTrackingItemTable.eColumns.AR_STR_BASEPRIZE.name(), ItemPrizeSb.toString());
        }
        cVal.put(StoreAppTrackingItemTable.eColumns.C_WHENADD.name(), StoreAppUtils.getISOUTCString(item.cWhenAdd));
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_PRIZE.name(), item.strPrize);
        cVal.put(StoreAppTrackingItemTable.eColumns.STR_STOREID.name(), item.strStoreId);
        cVal.put(StoreAppTrackingItemTable.eColumns.AR_STR_IMAGEURL.name(), item.strImagePathName);
        // A newly inserted or updated item always starts out not marked for deletion, which clears
        // any earlier soft delete.
        cVal.put(StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name(), EnumYesNo.NO.ordinal());

        List<String> whereValueArray = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name()).append(" =? ");
        whereValueArray.add(String.valueOf(item.strItemSN));

        // The item serial number is the match key, so inserting an existing serial updates that
        // row instead of adding a second one.
        StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                cVal, sb.toString(), whereValueArray.toArray(new String[1]));
    }

    /**
     * Soft delete: the row stays and is only flagged, so queryTrackingItemsForDelete can pick it
     * up later.
     */
    public static void tempDeleteTrackingItem(String itemSn) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name(), EnumYesNo.YES.ordinal());

        StringBuilder sb = new StringBuilder();
        List<String> whereValueArray = new ArrayList<String>();
        sb.append(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name()).append(" =? ");
        whereValueArray.add(itemSn);

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                cVal, sb.toString(), whereValueArray.toArray(new String[1]));
    }

    public static void deleteAllTrackingItems() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME), null, null);
    }

    public static void deleteTrackingItem(String itemSn) {
        StringBuilder sb = new StringBuilder();
        List<String> whereValueArray = new ArrayList<String>();
        sb.append(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.name()).append(" =? ");
        whereValueArray.add(itemSn);
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                sb.toString(), whereValueArray.toArray(new String[1]));
    }

    public static StoreAppTrackingItem getTrackingItemFromCursor(Cursor c) {
        StoreAppTrackingItem trackingItem = new StoreAppTrackingItem();
        trackingItem._id = c.getInt(StoreAppTrackingItemTable.eColumns._id.ordinal());
        trackingItem.strItemSN = c.getString(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.ordinal());
        trackingItem.strName = c.getString(StoreAppTrackingItemTable.eColumns.STR_NAME.ordinal());
        trackingItem.ilhmDPrize.clear();
        {
            String s = c.getString(StoreAppTrackingItemTable.eColumns.AR_STR_BASEPRIZE.ordinal());
            // Malformed pairs, unknown price type names and unparsable numbers are skipped one by
            // one, so one bad entry does not lose the others. An empty column yields one empty
            // piece, which is dropped in the same way.
            for (String ssingle : s.split(",")) {
                String[] ss = ssingle.split("\\|");
                try {
                    StoreAppMenuItemOption.EnumPrizeType pRiZeTyPe = Enum.valueOf(StoreAppMenuItemOption.EnumPrizeType.class, ss[0]);
                    Double dPrize = Double.valueOf(ss[1]);
                    trackingItem.ilhmDPrize.put(pRiZeTyPe, dPrize);
                }
                catch (Exception ignored) {
                }
            }
        }
        trackingItem.cWhenAdd = StoreAppUtils.getCalendarFromStr(c.getString(StoreAppTrackingItemTable.eColumns.C_WHENADD.ordinal()));
        trackingItem.strPrize = c.getString(StoreAppTrackingItemTable.eColumns.STR_PRIZE.ordinal());
        trackingItem.strStoreId = c.getString(StoreAppTrackingItemTable.eColumns.STR_STOREID.ordinal());
        // Only the first comma-separated entry is kept as the image path.
        trackingItem.strImagePathName = c.getString(StoreAppTrackingItemTable.eColumns.AR_STR_IMAGEURL.ordinal()).split(",")[0];

        return trackingItem;
    }

    /**
     * Uses a cached database handle opened on the first call and counts every row, flagged ones
     * included.
     */
    public static long queryTotalTrackingItems() {
        long tcount = 0;
        if (db == null) {
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();
        }
        tcount = DatabaseUtils.queryNumEntries(db, StoreAppTrackingItemTable.TABLENAME);
        return tcount;
    }

    public static void checkTrackingItemExpiration() {
        // Items added more than three months before the server-corrected current time are flagged
        // for deletion, not removed.
        Calendar cThreeMonthsAgo = StoreAppUtils.getSIPServerCorrectedNow();
        cThreeMonthsAgo.add(Calendar.MONTH, -3);

        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // Compares ISO UTC strings as text, which sorts in time order only if both sides use the
        // same format from getISOUTCString.
        sb.append(StoreAppTrackingItemTable.eColumns.C_WHENADD.name()).append(" <? ");
        bindArgsList.add(StoreAppUtils.getISOUTCString(cThreeMonthsAgo));

        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name(), EnumYesNo.YES.ordinal());
        StoreAppContentProvider.updateOnly(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME),
                cVal, sb.toString(), bindArgsList.toArray(new String[1]));
    }

    public static ArrayList<String> queryTrackingItemsForDelete() {
        ArrayList<String> ilSn = new ArrayList<String>();
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppTrackingItemTable.TABLENAME), null,
                StoreAppTrackingItemTable.eColumns.I_DELETEFLAG.name() + " =1 ", null, null);
        if (c != null) {
            // Cursor columns are read by eColumns ordinal, which relies on the full-column
            // projection.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ilSn.add(c.getString(StoreAppTrackingItemTable.eColumns.STR_ITEMSN.ordinal()));
                c.moveToNext();
            }
            c.close();
        }
        return ilSn;
    }

    public static void insertItemRating(StoreAppItemRating rating) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppItemRatingTable.eColumns.STR_NAME.name(), rating.strName);
        cVal.put(StoreAppItemRatingTable.eColumns.C_RATINGDATE.name(), StoreAppUtils.getISOUTCString(rating.cRatingDate));
        cVal.put(StoreAppItemRatingTable.eColumns.STR_COMMENT.name(), rating.strComment);
        cVal.put(StoreAppItemRatingTable.eColumns.STR_ITEMID.name(), rating.strItemID);
        cVal.put(StoreAppItemRatingTable.eColumns.STR_IMAGEURL.name(), rating.strProfileImagePathName);
        cVal.put(StoreAppItemRatingTable.eColumns.I_RATING.name(), rating.iRating);
        cVal.put(StoreAppItemRatingTable.eColumns.STR_SIPACCOUNT.name(), rating.strSipAccount);

        List<String> whereValueArray = new ArrayList<String>();

        StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppItemRatingTable.TABLENAME), cVal);
    }

    public static Cursor queryItemRating(String itemId) {
        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppItemRatingTable.TABLENAME), null,
                StoreAppItemRatingTable.eColumns.STR_ITEMID.name() + " =? ", new String[]{itemId},
                StoreAppItemRatingTable.eColumns.C_RATINGDATE.name() + " DESC LIMIT 50");
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public static StoreAppItemRating getRatingFromCursor(Cursor cursor) {
        StoreAppItemRating rating = new StoreAppItemRating();
        rating.strName = cursor.getString(StoreAppItemRatingTable.eColumns.STR_NAME.ordinal());
        rating.strComment = cursor.getString(StoreAppItemRatingTable.eColumns.STR_COMMENT.ordinal());
        rating.cRatingDate = StoreAppUtils.getCalendarFromStr(cursor.getString(StoreAppItemRatingTable.eColumns.C_RATINGDATE.ordinal()));
        rating.iRating = cursor.getInt(StoreAppItemRatingTable.eColumns.I_RATING.ordinal());
        rating.strItemID = cursor.getString(StoreAppItemRatingTable.eColumns.STR_ITEMID.ordinal());
        rating.strProfileImagePathName = cursor.getString(StoreAppItemRatingTable.eColumns.STR_IMAGEURL.ordinal());
        rating.strSipAccount = cursor.getString(StoreAppItemRatingTable.eColumns.STR_SIPACCOUNT.ordinal());
        return rating;
    }

    public static void deleteAllItemRating() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppItemRatingTable.TABLENAME), null, null);
    }

    /**
     * Removes co-op store messages from the instant message table. Without a brand id it removes
     * them for all brands.
     */
    public static void clearCOOPShops(String brandID) {
        StringBuilder sb = new StringBuilder();
        List<String> bindArgsList = new ArrayList<String>();

        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(StoreAppInstantMsgTable.eColumns.E_MSGCATEGORY.name()).append(" =? ");
        bindArgsList.add(String.valueOf(StoreAppInstantMsg.EnumIMCategory.COOPSTORE.ordinal()));

        if (brandID != null && brandID.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(StoreAppInstantMsgTable.eColumns.STR_BRANDID.name()).append(" =? ");
            bindArgsList.add(brandID);
        }

        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                sb.toString(), bindArgsList.toArray(new String[1]));
    }

    /**
     * Matches a single order by its _id.
     */
    private static void setOrderSortId(int orderId, int sortId) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppOrderTable.eColumns.I_SORT.name(), sortId);

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cVal, StoreAppOrderTable.eColumns._id.name() + " =? ", new String[]{String.valueOf(orderId)});
    }


    /**
     * Matches on the current I_SORT value, not the row id, so every row holding sortValue is
     * updated.
     */
    private static void setOrderSortIdWithDrag(int sortValue, int sortId) {
        ContentValues cVal = new ContentValues();
        cVal.put(StoreAppOrderTable.eColumns.I_SORT.name(), sortId);

        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cVal, StoreAppOrderTable.eColumns.I_SORT.name() + " =? ", new String[]{String.valueOf(sortValue)});
    }

    /**
     * Moves the row at sort position OldOrderSortID to NewOrderSortID and shifts every row in
     * between by one toward the vacated slot. Rows are matched by I_SORT value rather than _id, so
     * each step must free a value before another row takes it. Equal positions return at once.
     */
    public static void CustomSortBookingOrder(int OldOrderSortID, int NewOrderSortID) {
        if (OldOrderSortID == NewOrderSortID)
            return;

        if (OldOrderSortID > NewOrderSortID) {
            // Walks downward from the old position so each row moves up into a value just vacated.
            // Example: old 5, new 2 parks 5, then moves 4 to 5, 3 to 4 and 2 to 3.
            for (int i = OldOrderSortID; i >= NewOrderSortID; i--) {
                if (i == OldOrderSortID) {
                    // The dragged row is parked at -9999 first so that its old position is free
                    // for the neighbour shifting into it; this assumes no real row ever holds
                    // -9999.
                    setOrderSortIdWithDrag(i, -9999);
                } else {
                    int intaa = i + 1;
                    setOrderSortIdWithDrag(i, intaa);
                }
            }
            // Only after every shift is the parked row given its new position, which by now no
            // other row holds.
            setOrderSortIdWithDrag(-9999, NewOrderSortID);
        } else {
            // Walks upward so each row moves down into the slot freed just before. Example: old 2,
            // new 5 parks 2, then moves 3 to 2, 4 to 3 and 5 to 4.
            for (int i = OldOrderSortID; i <= NewOrderSortID; i++) {
                if (i == OldOrderSortID) {
                    setOrderSortIdWithDrag(i, -9999);
                } else {
                    int intaa = i - 1;
                    setOrderSortIdWithDrag(i, intaa);
                }
            }
            setOrderSortIdWithDrag(-9999, NewOrderSortID);
        }
    }

}
