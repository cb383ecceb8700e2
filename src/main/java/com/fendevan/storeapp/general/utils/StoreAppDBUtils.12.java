package com.fendevan.storeapp.general.utils;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.PromoListElement;
import com.fendevan.storeapp.general.datastructure.PromoListElement.ELEMACTION;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg.EnumIMCategory;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg.EnumIMStatus;
import com.fendevan.storeapp.general.datastructure.StoreInfoUpdate;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable.eColumns;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import java.util.ArrayList;
import java.util.Calendar;

public class StoreAppDBUtils {
    /**
     * Stores one message row and returns its row id: the known _id on update, the id parsed from
     * the returned URI on insert, 0 if that URI's last segment is not a number, or -1 if nothing
     * came back. Enum fields are stored as ordinals, so reordering EnumIMCategory, ELEMACTION,
     * EnumIMStatus or EnumYesNo changes the meaning of rows already saved.
     */
    public static int insertInstantMsg(StoreAppInstantMsg im, EnumYesNo bDoNotClear) {
        int result = -1;

        ContentValues values = new ContentValues();

        values.put(eColumns.STR_MSGID.name(), im.strMsgId);
        values.put(eColumns.STR_PARENTMSGID.name(), im.strParentMsgId);
        values.put(eColumns.STR_TITLE.name(), im.strTitle);
        values.put(eColumns.STR_MSGCONTENTS.name(), im.strMsgContents);
        values.put(eColumns.E_MSGCATEGORY.name(), im.eMsgCategory.ordinal());
        values.put(eColumns.E_MSGTYPE.name(), im.eActionType.ordinal());
        values.put(eColumns.READ_FLAG.name(), im.eIsRead.ordinal());
        values.put(eColumns.C_TIMESTAMP.name(), StoreAppUtils.getISOUTCString(im.cTimestamp));
        values.put(eColumns.C_RECVDATE.name(), StoreAppUtils.getISOUTCString(im.cReceiveDateTime));
        values.put(eColumns.C_VALIDDATE.name(), StoreAppUtils.getISOUTCString(im.dtValid.dtEndDateTime));
        values.put(eColumns.E_STATUS.name(), im.eStatus.ordinal());
        values.put(eColumns.STR_EXTRA.name(), im.strExtra);
        values.put(eColumns.STR_BRANDID.name(), im.strStoreId);
        values.put(eColumns.STR_IMAGEPATHNAME.name(), im.strImagePathName);
        values.put(eColumns.STR_PARAMID.name(), im.strParamId);
        values.put(eColumns.C_VALIDSTARTDATE.name(), StoreAppUtils.getISOUTCString(im.dtValid.dtStartDateTime));
        values.put(eColumns.STR_HTMLDESCID.name(), im.strHtmlDescId);
        values.put(eColumns.B_DONOTCLEAR.name(), bDoNotClear.ordinal());
        values.put(eColumns.STR_ORDERID.name(), im.strOrderId);
        values.put(eColumns.I_SORT.name(), im.iSort);
        values.put(eColumns.STR_NEXTBTNTITLE.name(), im.strRightEmoji);

        // The branches are tried in order. A non-empty order id takes priority over the action
        // type and over _id, so an order message is matched on its order id (plus _id when known)
        // and is never updated by _id alone.
        if (im.strOrderId.length() > 0) {
            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();

            sb_selection = new StringBuilder();

            sb_selection.append(eColumns.STR_ORDERID.name() + " =? ");
            sb_selection_args.add(String.valueOf(im.strOrderId));

            // When _id is known, result is set here so the URI returned by autoInsertOrUpdate is
            // not parsed below; -1 still means "take the id from the URI".
            if (im._id > 0) {
                if (sb_selection.length() > 0) sb_selection.append(" AND ");
                sb_selection.append(eColumns._id.name() + " =? ");
                sb_selection_args.add(String.valueOf(im._id)); //_id
                result = im._id;
            }

            Uri newUrl = StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                    sb_selection.toString(), sb_selection_args.toArray(new String[1]));

            if (newUrl != null) {
                if (result == -1) {
                    String newRowId = newUrl.getPath();
                    try {
                        // Row URIs end in "/<id>", so the text after the last slash is the new row
                        // id, for example ".../42" gives 42.
                        result = Integer.valueOf(newRowId.substring(newRowId.lastIndexOf("/") + 1));
                    } catch (Exception ex) {
                        result = 0;
                    }
                }
            }
        } else if (im.eActionType == PromoListElement.ELEMACTION.MARKORDERREADBYFILTER) {
            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();

            sb_selection = new StringBuilder();

            sb_selection.append(eColumns.E_MSGTYPE.name() + " =? ");
            sb_selection_args.add(String.valueOf(im.eActionType.ordinal()));

            if (sb_selection.length() > 0) sb_selection.append(" AND ");
            sb_selection.append(eColumns.STR_EXTRA.name() + " =? ");
            sb_selection_args.add(im.strExtra);


            Uri newUrl = StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                    sb_selection.toString(), sb_selection_args.toArray(new String[1]));

            if (newUrl != null) {
                String newRowId = newUrl.getPath();
                try {
                    result = Integer.valueOf(newRowId.substring(newRowId.lastIndexOf("/") + 1));
                } catch (Exception ex) {
                    result = 0;
                }
            }

        } else if (im._id > 0) {
            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();
            sb_selection = new StringBuilder();

            sb_selection.append(eColumns._id.name() + " =? ");
            sb_selection_args.add(String.valueOf(im._id));
            StoreAppContentProvider.resolver
                    .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values, sb_selection.toString(), sb_selection_args.toArray(new String[1]));
            result = im._id;

        } else {

            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();
            sb_selection = new StringBuilder();
            // remove an earlier message with the same category and HTML description id
            if (im.strHtmlDescId.length() > 0) {
                sb_selection.append(eColumns.E_MSGCATEGORY.name() + " =? ");
                sb_selection_args.add(String.valueOf(im.eMsgCategory.ordinal()));

                if (sb_selection.length() > 0) sb_selection.append(" AND ");
                sb_selection.append(eColumns.STR_HTMLDESCID.name() + " =? ");
                sb_selection_args.add(String.valueOf(im.strHtmlDescId));

                StoreAppContentProvider.resolver
                        .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), sb_selection.toString(), sb_selection_args.toArray(new String[1]));
            }
            // The row is inserted after any delete, so the new message replaces the old one and
            // gets a new _id.
            Uri newUrl = StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values);

            if (newUrl != null) {
                String newRowId = newUrl.getPath();
                try {
                    result = Integer.valueOf(newRowId.substring(newRowId.lastIndexOf("/") + 1));
                } catch (Exception ex) {
                    result = 0;
                }
            }

        }

        return result;
    }

    /**
     * Convenience overload that stores the message as clearable (bDoNotClear = NO).
     */
    public static int insertInstantMsg(PromoListElement message, EnumIMCategory eCategory) {
        return insertInstantMsg(message, eCategory, EnumYesNo.NO);
    }

    /**
     * Builds an instant message from a promo element and stores it. A coupon sent to INBOX is
     * filed under DLCOUPON instead.
     */
    public static int insertInstantMsg(PromoListElement message, EnumIMCategory eCategory, EnumYesNo bDoNotClear) {
        StoreAppInstantMsg im;

        im = new StoreAppInstantMsg();
        im.strParentMsgId = message.strParentMsgId;
        if ((eCategory == EnumIMCategory.INBOX)
                && (message.eAction == ELEMACTION.COUPON)) {
            im.eMsgCategory = EnumIMCategory.DLCOUPON;
        } else {
            im.eMsgCategory = eCategory;
        }
        im.eActionType = message.eAction;
        // Only INBOX messages that were not rerouted to DLCOUPON start unread; every other
        // category is stored as already read.
        if ((eCategory == EnumIMCategory.INBOX) && (im.eMsgCategory != EnumIMCategory.DLCOUPON)){
            im.eIsRead = EnumYesNo.NO;
        }else{
            im.eIsRead = EnumYesNo.YES;
        }
        // Uses the server-corrected clock rather than the device clock.
        im.cTimestamp = StoreAppUtils.getSIPServerCorrectedNow();
        if (im.dtValid.dtStartDateTime != null) {
            im.cReceiveDateTime = im.dtValid.dtStartDateTime;
        } else {
            im.cReceiveDateTime = im.cTimestamp;
        }

        im.strTitle = message.strTitle;
        im.strStoreId = message.strStoreId;
        im.strParamId = message.strParameter;
        im.strMsgContents = message.strDesc;
        im.dtValid = message.dtValid;

        if (message.mImageSrc != null)
            im.strImagePathName = message.mImageSrc.strImagePath
                    + message.mImageSrc.strImageFileName;

        // without a parameter XML, the plain parameter string is stored instead
        if (message.strParameterXml.length() == 0) {
            im.strExtra = message.strParameter;
        } else {
            im.strExtra = message.strParameterXml;
        }
        im.strHtmlDescId = message.strHtmlDescId;

        return insertInstantMsg(im, bDoNotClear);
    }

    /**
     * Reads columns by eColumns ordinal, so the cursor must list columns in enum order, as a null
     * projection on this table does. The caller positions the cursor; it is not moved or closed
     * here.
     */
    public static StoreAppInstantMsg getInstantMsgFromCursor(Cursor cu_InstantMsg) {
        StoreAppInstantMsg result;

        result = new StoreAppInstantMsg(cu_InstantMsg.getInt(eColumns._id.ordinal()));

        result.strMsgId = cu_InstantMsg.getString(eColumns.STR_MSGID.ordinal());
        result.strParentMsgId = cu_InstantMsg.getString(eColumns.STR_PARENTMSGID.ordinal());
        result.strTitle = cu_InstantMsg.getString(eColumns.STR_TITLE.ordinal());
        result.strMsgContents = cu_InstantMsg.getString(eColumns.STR_MSGCONTENTS.ordinal());
        try {
            // An ordinal outside the enum range is ignored and the field keeps its default from
            // the constructor, instead of failing the whole row.
            result.eMsgCategory = EnumIMCategory.values()[cu_InstantMsg.getInt(eColumns.E_MSGCATEGORY.ordinal())];
        } catch (Exception ex) {
        }

        try {
            result.eActionType = ELEMACTION.values()[cu_InstantMsg.getInt(eColumns.E_MSGTYPE.ordinal())];
        } catch (Exception ex) {
        }


        result.eIsRead = EnumYesNo.parse(cu_InstantMsg.getInt(eColumns.READ_FLAG.ordinal()));
        result.cTimestamp = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_TIMESTAMP.ordinal()));
        result.cReceiveDateTime = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_RECVDATE.ordinal()));
        result.dtValid.dtEndDateTime = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_VALIDDATE.ordinal()));
        result.dtValid.dtStartDateTime = StoreAppUtils.getCalendarFromStr(cu_InstantMsg.getString(eColumns.C_VALIDSTARTDATE.ordinal()));
        try {
            result.eStatus = EnumIMStatus.values()[cu_InstantMsg.getInt(eColumns.E_STATUS.ordinal())];
        } catch (Exception ex) {
        }
        result.strExtra = cu_InstantMsg.getString(eColumns.STR_EXTRA.ordinal());
        result.strStoreId = cu_InstantMsg.getString(eColumns.STR_BRANDID.ordinal());
        result.strImagePathName = cu_InstantMsg.getString(eColumns.STR_IMAGEPATHNAME.ordinal());
        result.strParamId = cu_InstantMsg.getString(eColumns.STR_PARAMID.ordinal());
        result.strHtmlDescId = cu_InstantMsg.getString(eColumns.STR_HTMLDESCID.ordinal());
        result.strOrderId = cu_InstantMsg.getString(eColumns.STR_ORDERID.ordinal());
        result.iSort = cu_InstantMsg.getInt(eColumns.I_SORT.ordinal());
        result.strRightEmoji = cu_InstantMsg.getString(eColumns.STR_NEXTBTNTITLE.ordinal());

        return result;
    }

    /**
     * Returns null for a negative id or when no row matches. Only the first matching row is read.
     */
    public static StoreAppInstantMsg getInstantMsg(int id) {
        StoreAppInstantMsg result = null;

        if (id < 0) {
            return result;
        }
        Cursor cuInstantMsg = StoreAppContentProvider.resolver
                .query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null, StoreAppInstantMsgTable.eColumns._id.name() + " =? ",
                        new String[]{String.valueOf(id)}, null);

        if (cuInstantMsg != null) {
            cuInstantMsg.moveToFirst();
            if (cuInstantMsg.getCount() > 0) {
                result = getInstantMsgFromCursor(cuInstantMsg);
            }
            cuInstantMsg.close();
        }

        return result;
    }

    /**
     * Returns null for a null or empty msgId. If several rows share the id, only the first one is
     * read.
     */
    public static StoreAppInstantMsg getInstantMsg(String msgId) {
        StoreAppInstantMsg result = null;

        if ((msgId == null) || (msgId.length() == 0)) {
            return result;
        }
        Cursor cuInstantMsg = StoreAppContentProvider.resolver
                .query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null,
                        StoreAppInstantMsgTable.eColumns.STR_MSGID.name() + " =? ",
                        new String[]{msgId}, null);


        if (cuInstantMsg != null) {
            cuInstantMsg.moveToFirst();
            if (cuInstantMsg.getCount() > 0) {
                result = getInstantMsgFromCursor(cuInstantMsg);
            }
            cuInstantMsg.close();
        }

        return result;
    }

    /**
     * Same lookup, keyed on order id; null or empty input gives null without a query.
     */
    public static StoreAppInstantMsg getInstantMsgByOrderId(String orderid) {
        StoreAppInstantMsg result = null;

        if ((orderid == null) || (orderid.length() == 0)) {
            return result;
        }
        Cursor cuInstantMsg = StoreAppContentProvider.resolver
                .query(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), null,
                        StoreAppInstantMsgTable.eColumns.STR_ORDERID.name() + " =? ",
                        new String[]{orderid}, null);

        if (cuInstantMsg != null) {
            cuInstantMsg.moveToFirst();
            if (cuInstantMsg.getCount() > 0) {
                result = getInstantMsgFromCursor(cuInstantMsg);
            }
            cuInstantMsg.close();
        }

        return result;
    }

    /**
     * Returns the number of rows updated, 0 if msgId matches no row.
     */
    public static int updateInstantMsgStatus(int msgId, EnumIMStatus eStatus) {
        ContentValues values = new ContentValues();
        values.put(eColumns.E_STATUS.name(), eStatus.ordinal());

        return StoreAppContentProvider.resolver
                .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                        eColumns._id.name() + " = " + String.valueOf(msgId), null);
    }

    public static int updateInstantMsgRead(int msgId) {
        return updateInstantMsgRead(msgId, EnumYesNo.YES);
    }

    /**
     * A null or empty brand and a null category each drop that condition. With both missing, the
     * selection is null and every row in the table is marked read.
     */
    public static void updateInstantMsgAllRead(String strBrandId, EnumIMCategory eIM) {
        ContentValues values = new ContentValues();
        values.put(eColumns.READ_FLAG.name(), EnumYesNo.YES.ordinal());

        StringBuilder sb = new StringBuilder();
        ArrayList<String> alValues = new ArrayList<String>();

        if ((strBrandId != null) && (strBrandId.length() > 0)) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append(eColumns.STR_BRANDID.name() + " =? ");
            alValues.add(strBrandId);
        }

        if (eIM != null) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append(eColumns.E_MSGCATEGORY.name() + " =? ");
            alValues.add(String.valueOf(eIM.ordinal()));
        }
        String selection = null;
        String[] selection_Args = null;

        if (sb.length() > 0) {
            selection = sb.toString();
            selection_Args = alValues.toArray(new String[1]);
        }

        StoreAppContentProvider.resolver
                .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                        selection,
                        selection_Args);
    }

    /**
     * Returns the update count; the id is put directly into the where clause because it is an int.
     */
    public static int updateInstantMsgRead(int msgId, EnumYesNo readFlag) {
        ContentValues values = new ContentValues();
        values.put(eColumns.READ_FLAG.name(), readFlag.ordinal());
        return StoreAppContentProvider.resolver
                .update(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                        eColumns._id.name() + " = " + String.valueOf(msgId), null);
    }

    /*
       Function: 為每個已更新的商店加入或更新商店資訊異動訊息
    */
    public static void autoinsertupdateStoreinfoUpdateIM(StoreInfoUpdate siu) {
        // For each updated store id there is at most one UPDATESTOREINFO row, matched on action
        // type plus brand id; an existing row is overwritten.
        int iCount;

        ELEMACTION eType;
        iCount = siu.alStoreInfoUpdateId.size();

        eType = ELEMACTION.UPDATESTOREINFO;

        for (int i = 0; i < iCount; i++) {
            String storeId;
            storeId = siu.alStoreInfoUpdateId.get(i);

            ArrayList<String> sb_selection_args;
            StringBuilder sb_selection;
            sb_selection_args = new ArrayList<String>();

            sb_selection = new StringBuilder();

            sb_selection.append(eColumns.E_MSGTYPE.name() + " =? ");
            sb_selection_args.add(String.valueOf(eType.ordinal()));
            if (sb_selection.length() > 0) sb_selection.append(" AND ");
            sb_selection.append(eColumns.STR_BRANDID.name() + " =? ");
            sb_selection_args.add(storeId); //使用Brand ID進行更新

            // The timestamp is pushed ten years ahead of the corrected server time, so this row
            // stays ahead of normal messages wherever they are ordered by timestamp. The receive
            // date still records the real update time.
            Calendar calDT = StoreAppUtils.getSIPServerCorrectedNow();
            calDT.add(Calendar.YEAR, 10);

            calDT.getTimeInMillis();


            //insert if nothing matches, otherwise update.
            ContentValues values = new ContentValues();
            values.put(eColumns.E_MSGCATEGORY.name(), EnumIMCategory.GEN3_ATTENTION.ordinal());
            values.put(eColumns.E_MSGTYPE.name(), eType.ordinal());
            values.put(eColumns.STR_BRANDID.name(), storeId);
            values.put(eColumns.C_TIMESTAMP.name(), StoreAppUtils.getISOUTCString(calDT)); //set to 10 years in the future
            values.put(eColumns.C_RECVDATE.name(), StoreAppUtils.getISOUTCString(siu.timestamp));
            values.put(eColumns.STR_TITLE.name(), "商店資訊已更動。請按此更新商店資訊");
            StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME), values,
                    sb_selection.toString(), sb_selection_args.toArray(new String[1]));
        }
    }

    /*
      Function: 將商店資訊異動訊息從訊息列表中刪除掉
    */
    public static void ClearUpdateStoreinfoIM() {
        StringBuilder sb_selection;
        ArrayList<String> sb_selection_args;

        sb_selection = new StringBuilder();
        sb_selection_args = new ArrayList<String>();

        ELEMACTION eType;

        eType = ELEMACTION.UPDATESTOREINFO;

        sb_selection.setLength(0);
        sb_selection.append(eColumns.E_MSGTYPE.name() + " =? ");
        sb_selection_args.add(String.valueOf(eType.ordinal()));

        StoreAppContentProvider.resolver
                .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                        sb_selection.toString(),
                        sb_selection_args.toArray(new String[1]));
    }

    /*
       Function: 將該分類中未標記不清除的訊息清除掉
    */
    public static void ClearTopcoIM(EnumIMCategory eCategory) {
        ClearTopcoIM(eCategory, null);
    }

    /**
     * Deletes only rows whose do-not-clear flag is NO, so messages stored with YES survive. An
     * empty or null brand id widens the delete to all brands in the category.
     */
    public static void ClearTopcoIM(EnumIMCategory eCategory, String strBrandId) {
        StringBuilder sb_selection;
        ArrayList<String> sb_selection_args;

        sb_selection = new StringBuilder();
        sb_selection_args = new ArrayList<String>();

        sb_selection.setLength(0);
        sb_selection.append(eColumns.E_MSGCATEGORY.name() + " =? ");
        sb_selection_args.add(String.valueOf(eCategory.ordinal()));
        if (sb_selection.length() > 0) sb_selection.append(" AND ");
        sb_selection.append(eColumns.B_DONOTCLEAR.name() + " =? ");
        sb_selection_args.add(String.valueOf(EnumYesNo.NO.ordinal()));

        if ((strBrandId != null) && (strBrandId.length() > 0)) {
            if (sb_selection.length() > 0) sb_selection.append(" AND ");
            sb_selection.append(eColumns.STR_BRANDID.name() + " =? ");
            sb_selection_args.add(strBrandId);
        }

        StoreAppContentProvider.resolver
                .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                        sb_selection.toString(),
                        sb_selection_args.toArray(new String[1]));
    }

    /*
       Function: 將資訊刪除掉
    */
    public static void deleteIM(int id) {
        StringBuilder sb_selection;
        ArrayList<String> sb_selection_args;

        sb_selection = new StringBuilder();
        sb_selection_args = new ArrayList<String>();

        sb_selection.setLength(0);
        if (sb_selection.length() > 0) sb_selection.append(" AND ");
        sb_selection.append(eColumns._id.name() + " =? ");
        sb_selection_args.add(String.valueOf(id));

        StoreAppContentProvider.resolver
                .delete(StoreAppContentProvider.getDatabaseUri(StoreAppInstantMsgTable.TABLENAME),
                        sb_selection.toString(),
                        sb_selection_args.toArray(new String[1]));

    }

}
