package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppCouponTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPointStampTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StoreAppDBUtils {
    private static SQLiteDatabase db;

    /**
     * Inserts a new row on every call, with no update. The image url, STR_DATA1 and STR_DATA2
     * columns are left out when they are null. Rows are grouped by POINTCARDSN, which is the key
     * deletePointCardPoints removes by.
     */
    public static void savePointCardStampToDB(String pointCardId, int pointStampIndex, String pointStampCustImgUrl, int pointStampCustPoint, String pointDontEditUrl, String pointCardExpireDate, int pointCardSerialId) {
        ContentValues values = new ContentValues();
        values.put(StoreAppPointStampTable.eColumns.AID.name(), pointCardId);
        values.put(StoreAppPointStampTable.eColumns.GROUPID.name(), Integer.valueOf(pointStampIndex));
        values.put(StoreAppPointStampTable.eColumns.POINTS.name(), Integer.valueOf(pointStampCustPoint));
        if (pointStampCustImgUrl != null) {
            values.put(StoreAppPointStampTable.eColumns.IMGPATHNAME.name(), pointStampCustImgUrl);
        }
        if (pointDontEditUrl != null) {
            values.put(StoreAppPointStampTable.eColumns.STR_DATA1.name(), pointDontEditUrl);
        }
        if (pointCardExpireDate != null) {
            values.put(StoreAppPointStampTable.eColumns.STR_DATA2.name(), pointCardExpireDate);
        }
        values.put(StoreAppPointStampTable.eColumns.POINTCARDSN.name(), Integer.valueOf(pointCardSerialId));
        StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppPointStampTable.TABLENAME), values);
    }

    /**
     * Removes every stamp row belonging to the point card serial, not a single stamp.
     */
    public static void deletePointCardPoints(int id) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppPointStampTable.TABLENAME), StoreAppPointStampTable.eColumns.POINTCARDSN.name() + " =? ", new String[]{String.valueOf(id)});
    }

    /**
     * Persists a full coupon row keyed by its coupon id. coupon.mCouponDetail, its dtDurationDate
     * and dtDurationTime, and coupon.timeZone must all be non-null, because they are dereferenced
     * directly.
     */
    public static void insertCouponDB(CouponDetails coupon) {
        ContentValues values = new ContentValues();
        // Only the time of day is kept for the daily enable window. For example, a start at
        // 2024-05-01 09:30:00 is stored as "09:30:00". The formatter uses the device's default
        // time zone, while the date range above is written as ISO UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        values.put(StoreAppCouponTable.eColumns.STATE.name(), Integer.valueOf(coupon.eStatus.getNumericType()));
        values.put(StoreAppCouponTable.eColumns.NAME.name(), coupon.strCouponName);
        values.put(StoreAppCouponTable.eColumns.ACTIONID.name(), coupon.strCouponType);
        values.put(StoreAppCouponTable.eColumns.TOKEN.name(), coupon.strCouponId);
        values.put(StoreAppCouponTable.eColumns.STARTTIME.name(), StoreAppUtils.getISOUTCString(coupon.mCouponDetail.dtDurationDate.dtStartDateTime));
        values.put(StoreAppCouponTable.eColumns.ENDTIME.name(), StoreAppUtils.getISOUTCString(coupon.mCouponDetail.dtDurationDate.dtEndDateTime));
        values.put(StoreAppCouponTable.eColumns.DESC.name(), coupon.mCouponDetail.strSlogan);
        values.put(StoreAppCouponTable.eColumns.PRIORITY.name(), Integer.valueOf(coupon.mCouponDetail.iPriority));
        values.put(StoreAppCouponTable.eColumns.FUNCTION.name(), coupon.mCouponDetail.strBindFunction);
        values.put(StoreAppCouponTable.eColumns.PARAMETERS.name(), coupon.mCouponDetail.strBindFunctionParameters);
        values.put(StoreAppCouponTable.eColumns.RAWXML.name(), coupon.strRawXml);
        values.put(StoreAppCouponTable.eColumns.STORELIST.name(), coupon.strStoreList);
        values.put(StoreAppCouponTable.eColumns.PHONELIST.name(), coupon.strStorePhoneList);
        values.put(StoreAppCouponTable.eColumns.IMAGE.name(), coupon.strImgPathName);
        values.put(StoreAppCouponTable.eColumns.STRRULES.name(), coupon.strRules);
        values.put(StoreAppCouponTable.eColumns.STRSCCP.name(), coupon.mCouponDetail.strSCcp);
        values.put(StoreAppCouponTable.eColumns.STRSCDK.name(), coupon.mCouponDetail.strSCdk);
        values.put(StoreAppCouponTable.eColumns.STRSCMAX_APP_TIMES.name(), coupon.mCouponDetail.strSCMaxAppliedTimes);
        values.put(StoreAppCouponTable.eColumns.D_PARVALUE.name(), coupon.mCouponDetail.dParValue);
        values.put(StoreAppCouponTable.eColumns.USEDAT.name(), coupon.strUsedAt);
        values.put(StoreAppCouponTable.eColumns.USEDDATETIME.name(), coupon.strUsedDateTime);
        values.put(StoreAppCouponTable.eColumns.ISSUER.name(), coupon.strIssuer);
        values.put(StoreAppCouponTable.eColumns.OWNER.name(), coupon.strOwner);
        values.put(StoreAppCouponTable.eColumns.READ_FLAG.name(), Integer.valueOf(coupon.iRead));
        // strOrderId must be non-null here, because an empty string leaves ORDERID out of the
        // values instead of writing an empty one.
        if (coupon.strOrderId.length() > 0) {
            values.put(StoreAppCouponTable.eColumns.ORDERID.name(), coupon.strOrderId);
        }
        // A coupon with no timestamp is stamped with the current time, so TIMESTAMP is always
        // written.
        if (coupon.dtTimeStamp != null) {
            values.put(StoreAppCouponTable.eColumns.TIMESTAMP.name(), StoreAppUtils.getISOUTCString(coupon.dtTimeStamp));
        } else {
            values.put(StoreAppCouponTable.eColumns.TIMESTAMP.name(), StoreAppUtils.getNowISOUTCString());
        }
        // TYPE and B_QR_DONT_ENCODE store enum ordinals, and getCoupon reads them back by index.
        // Reordering those enums changes the meaning of rows that are already saved.
        values.put(StoreAppCouponTable.eColumns.TYPE.name(), Integer.valueOf(coupon.eCouponKind.ordinal()));
        values.put(StoreAppCouponTable.eColumns.B_QR_DONT_ENCODE.name(), Integer.valueOf(coupon.eQRTextDontEncode.ordinal()));
        values.put(StoreAppCouponTable.eColumns.QRTEXT.name(), coupon.strQRText);
        values.put(StoreAppCouponTable.eColumns.QRDISPLAYTEXT.name(), coupon.strQRDisplayText);
        if (coupon.mCouponDetail.dtDurationTime.dtStartDateTime != null) {
            values.put(StoreAppCouponTable.eColumns.DAYENABLESTARTTIME.name(), sdf.format(coupon.mCouponDetail.dtDurationTime.dtStartDateTime.getTime()));
        }
        if (coupon.mCouponDetail.dtDurationTime.dtEndDateTime != null) {
            values.put(StoreAppCouponTable.eColumns.DAYENABLEENDTIME.name(), sdf.format(coupon.mCouponDetail.dtDurationTime.dtEndDateTime.getTime()));
        }
        values.put(StoreAppCouponTable.eColumns.STR_TIMEZONE.name(), coupon.timeZone.getID());
        // TOKEN (the coupon id) is the match key, so saving a coupon whose id is already stored
        // goes through autoInsertOrUpdate rather than adding a second row.
        StoreAppContentProvider.autoInsertOrUpdate(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), values, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{coupon.strCouponId});
    }

    public static void updateCouponDB(String couponID, StoreAppCustomInfo.eCOUPONSTATE status) {
        updateCouponDB(couponID, status, null, null, null);
    }

    public static void updateCouponDB(String couponID, StoreAppCustomInfo.eCOUPONSTATE status, String orderID) {
        updateCouponDB(couponID, status, orderID, null, null);
    }

    /**
     * Always overwrites STATE. Order id, usedAt and usedDateTime are written only when they are
     * non-empty, so passing null or "" keeps whatever value is already stored. The shorter
     * overloads rely on this to change only the state.
     */
    public static void updateCouponDB(String couponID, StoreAppCustomInfo.eCOUPONSTATE status, String orderID, String usedAt, String usedDateTime) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppCouponTable.eColumns.STATE.name(), Integer.valueOf(status.getNumericType()));
        if (orderID != null && orderID.length() > 0) {
            cv.put(StoreAppCouponTable.eColumns.ORDERID.name(), orderID);
        }
        if (usedAt != null && usedAt.length() > 0) {
            cv.put(StoreAppCouponTable.eColumns.USEDAT.name(), usedAt);
        }
        if (usedDateTime != null && usedDateTime.length() > 0) {
            cv.put(StoreAppCouponTable.eColumns.USEDDATETIME.name(), usedDateTime);
        }
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), cv, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID});
    }

    public static void updateCouponRead(String couponID) {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppCouponTable.eColumns.READ_FLAG.name(), Integer.valueOf(1));
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), cv, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID});
    }

    public static void updateCouponAllRead() {
        ContentValues cv = new ContentValues();
        cv.put(StoreAppCouponTable.eColumns.READ_FLAG.name(), Integer.valueOf(1));
        // A null selection marks every coupon row as read.
        StoreAppContentProvider.resolver.update(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), cv, null, null);
    }

    public static int queryCouponUnRead() {
        int UnReadCount = 0;
        // The READ_FLAG =0 condition is fixed text with no bound argument. Only rows explicitly
        // set to 0 are counted, and updateCouponRead sets a row to 1.
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.READ_FLAG.name() + " =0 ", null, null);
        if (cur != null) {
            cur.moveToFirst();
            UnReadCount = cur.getCount();
            cur.close();
        }
        return UnReadCount;
    }

    /**
     * Looks up a coupon by TOKEN and returns the first match, or null if there is no row or the
     * query fails.
     */
    public static CouponDetails getCoupon(String couponID) {
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID}, null);
        CouponDetails couponDetails = null;
        if (cur != null) {
            if (cur.moveToFirst()) {
                couponDetails = getCoupon(cur);
            }
            cur.close();
        }
        return couponDetails;
    }

    /**
     * Same as the TOKEN lookup, but matches on the table's _id row key.
     */
    public static CouponDetails getCoupon(int couponDBID) {
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns._id.name() + " =? ", new String[]{String.valueOf(couponDBID)}, null);
        CouponDetails couponDetails = null;
        if (cur != null) {
            if (cur.moveToFirst()) {
                couponDetails = getCoupon(cur);
            }
            cur.close();
        }
        return couponDetails;
    }

    /**
     * Every column is read by the enum constant's ordinal, not by name. This only works when the
     * cursor returns all columns in StoreAppCouponTable.eColumns declaration order, which is why
     * callers query with a null projection. Reordering or inserting an enum constant silently
     * shifts every field read here.
     */
    public static CouponDetails getCoupon(Cursor cur) {
        CouponDetails ret = new CouponDetails();
        ret._id = cur.getInt(StoreAppCouponTable.eColumns._id.ordinal());
        ret.strCouponId = cur.getString(StoreAppCouponTable.eColumns.TOKEN.ordinal());
        ret.strCouponName = cur.getString(StoreAppCouponTable.eColumns.NAME.ordinal());
        ret.strCouponType = cur.getString(StoreAppCouponTable.eColumns.ACTIONID.ordinal());
        ret.eStatus = StoreAppCustomInfo.eCOUPONSTATE.fromInt(cur.getInt(StoreAppCouponTable.eColumns.STATE.ordinal()));
        ret.mCouponDetail.dtDurationDate.dtStartDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.STARTTIME.ordinal()));
        ret.mCouponDetail.dtDurationTime.dtStartDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.DAYENABLESTARTTIME.ordinal()));
        ret.mCouponDetail.dtDurationDate.dtEndDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.ENDTIME.ordinal()));
        ret.mCouponDetail.dtDurationTime.dtEndDateTime = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.DAYENABLEENDTIME.ordinal()));
        ret.mCouponDetail.strSlogan = cur.getString(StoreAppCouponTable.eColumns.DESC.ordinal());
        ret.mCouponDetail.iPriority = cur.getInt(StoreAppCouponTable.eColumns.PRIORITY.ordinal());
        ret.mCouponDetail.strBindFunction = cur.getString(StoreAppCouponTable.eColumns.FUNCTION.ordinal());
        ret.mCouponDetail.strBindFunctionParameters = cur.getString(StoreAppCouponTable.eColumns.PARAMETERS.ordinal());
        ret.strRawXml = cur.getString(StoreAppCouponTable.eColumns.RAWXML.ordinal());
        ret.strStoreList = cur.getString(StoreAppCouponTable.eColumns.STORELIST.ordinal());
        ret.strStorePhoneList = cur.getString(StoreAppCouponTable.eColumns.PHONELIST.ordinal());
        ret.strImgPathName = cur.getString(StoreAppCouponTable.eColumns.IMAGE.ordinal());
        ret.strRules = cur.getString(StoreAppCouponTable.eColumns.STRRULES.ordinal());
        ret.mCouponDetail.strSCcp = cur.getString(StoreAppCouponTable.eColumns.STRSCCP.ordinal());
        ret.mCouponDetail.strSCdk = cur.getString(StoreAppCouponTable.eColumns.STRSCDK.ordinal());
        ret.mCouponDetail.strSCMaxAppliedTimes = cur.getString(StoreAppCouponTable.eColumns.STRSCMAX_APP_TIMES.ordinal());
        ret.mCouponDetail.dParValue = cur.getDouble(StoreAppCouponTable.eColumns.D_PARVALUE.ordinal());
        // strID mirrors strSCcp, so both hold the same value after loading.
        ret.mCouponDetail.strID = ret.mCouponDetail.strSCcp;
        ret.strUsedAt = cur.getString(StoreAppCouponTable.eColumns.USEDAT.ordinal());
        ret.strUsedDateTime = cur.getString(StoreAppCouponTable.eColumns.USEDDATETIME.ordinal());
        ret.strIssuer = cur.getString(StoreAppCouponTable.eColumns.ISSUER.ordinal());
        ret.strOwner = cur.getString(StoreAppCouponTable.eColumns.OWNER.ordinal());
        ret.iRead = cur.getInt(StoreAppCouponTable.eColumns.READ_FLAG.ordinal());
        ret.strOrderId = cur.getString(StoreAppCouponTable.eColumns.ORDERID.ordinal());
        ret.dtTimeStamp = StoreAppUtils.getCalendarFromStr(cur.getString(StoreAppCouponTable.eColumns.TIMESTAMP.ordinal()));
        // A stored TYPE value outside EnumCouponKind's range throws
        // ArrayIndexOutOfBoundsException. It is swallowed, so eCouponKind keeps whatever default
        // CouponDetails gives it. For example, with three kinds, a stored 5 leaves the default in
        // place.
        try {
            ret.eCouponKind = CouponDetails.EnumCouponKind.values()[cur.getInt(StoreAppCouponTable.eColumns.TYPE.ordinal())];
        } catch (Exception e) {
        }
        ret.eQRTextDontEncode = EnumYesNo.parse(cur.getInt(StoreAppCouponTable.eColumns.B_QR_DONT_ENCODE.ordinal()));
        ret.strQRText = cur.getString(StoreAppCouponTable.eColumns.QRTEXT.ordinal());
        ret.strQRDisplayText = cur.getString(StoreAppCouponTable.eColumns.QRDISPLAYTEXT.ordinal());
        return ret;
    }

    /**
     * Counts coupons whose USEDDATETIME string starts with the given day formatted in that
     * Calendar's own zone. For example, 2024-05-01 gives the pattern "2024-05-01%". This matches
     * only if USEDDATETIME was stored with a yyyy-MM-dd prefix in the same zone.
     */
    public static int QueryCouponTodayRedeemed(Calendar today) {
        int Redeemed = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(today.getTimeZone());
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.USEDDATETIME.name() + " LIKE ? ", new String[]{format.format(today.getTime()) + "%"}, null);
        if (cur != null) {
            cur.moveToFirst();
            Redeemed = cur.getCount();
            cur.close();
        }
        return Redeemed;
    }

    public static Cursor queryCouponCursor() {
        return queryCouponCursorByActionID(null);
    }

    /**
     * A null or empty actionID returns every coupon. The result is ordered by TOKEN descending as
     * text, not by numeric value or by insert time. The caller owns and must close the returned
     * cursor.
     */
    public static Cursor queryCouponCursorByActionID(String actionID) {
        Cursor cur;
        if (actionID == null || actionID.length() == 0) {
            cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, null, null, StoreAppCouponTable.eColumns.TOKEN.name() + " DESC");
        } else {
            cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.ACTIONID.name() + " =? ", new String[]{actionID}, StoreAppCouponTable.eColumns.TOKEN.name() + " DESC");
        }
        cur.moveToFirst();
        return cur;
    }

    /**
     * This uses the same day-prefix LIKE match as QueryCouponTodayRedeemed. The cursor is returned
     * positioned on its first row, and the caller must close it.
     */
    public static Cursor queryCouponCursorByDate(Calendar usedDateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(usedDateTime.getTimeZone());
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), null, StoreAppCouponTable.eColumns.USEDDATETIME.name() + " LIKE ? ", new String[]{format.format(usedDateTime.getTime()) + "%"}, null);
        cur.moveToFirst();
        return cur;
    }

    /**
     * This bypasses the content provider and reads the database directly through a cached static
     * handle that is opened on first use. Each distinct (ACTIONID, NAME) pair produces a put, so
     * an action id that appears with several names keeps only the name put last.
     */
    public static IndexLinkedHashMap<String, String> queryCouponActionIDWithName() {
        IndexLinkedHashMap<String, String> result = new IndexLinkedHashMap<>();
        StringBuilder sql = new StringBuilder("select DISTINCT ");
        sql.append(StoreAppCouponTable.eColumns.ACTIONID.name()).append(",").append(StoreAppCouponTable.eColumns.NAME.name()).append(" FROM ").append(StoreAppCouponTable.TABLENAME);
        if (db == null) {
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();
        }
        Cursor cur = db.rawQuery(sql.toString(), null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    result.put(cur.getString(0), cur.getString(1));
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return result;
    }

    public static void deleteCouponInDB(String couponID) {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppCouponTable.TABLENAME), StoreAppCouponTable.eColumns.TOKEN.name() + " =? ", new String[]{couponID});
    }

    /**
     * Returns true when at least one order row has this ORDERID. A null cursor counts as not
     * found.
     */
    public static boolean checkOrderExists(String orderID) {
        Cursor cur = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME), null, StoreAppOrderTable.eColumns.ORDERID.name() + " =? ", new String[]{orderID}, null);
        if (cur != null) {
            cur.moveToFirst();
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            }
            cur.close();
        }
        return false;
    }
}
