/*
 * Lists the kinds of change recorded in an order's action log and converts numbers or text back
 * into constants. Both parse methods fall back to NONE instead of throwing, so callers get a
 * constant and never null. The string form accepts either an ordinal number or a constant name.
 * getLocalizedString maps a constant to an Android string resource named after its lowercased name
 * and memoizes the result in the shared static map.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumLogActionId {
    /**
     * Both parse methods decode numbers by ordinal, so inserting or reordering constants changes
     * what an existing number decodes to.
     */
    NONE,
    NEWORDER,
    CHANGE_RECEIVERNAME,
    CHANGE_RECEIVERPHONE,
    CHANGE_PEOPLECOUNT,
    CHANGE_ORDERSTATE,
    RECEIVE_CONFIRM,
    WARNING_SENT,
    CHANGE_SEAT,
    CHANGE_DUETIME,
    CHANGE_ARRIVED,
    CHANGE_REMARKS,
    CHANGE_MANAGERREMARKS,
    CHANGE_GUESTNAME,
    CHANGE_GUESTPHONE,
    CHANGE_PURPOSE,
    REPORT_NOTME,
    CHANGE_BOOKINGLOTTIME,
    CHANGE_ACTURALPEOPLE,

    STANDBY_CALL_SENT,
    CHANGE_MANUAL_CONTACT_STATUS,

    CHANGE_DEPOSIT_STATE,
    CHANGE_DEPOSIT_REQUEST_AMOUNT,
    CHANGE_DEPOSIT_REQUEST_DEADLINE,
    CHANGE_DEPOSIT_AMOUNT,
    CHANGE_DEPOSIT_REMARKS,
    CHANGE_DEPOSIT_CONFIRM_AMOUNT,
    CHANGE_REFUND_AMOUNT,
    CHANGE_CANCEL_FEE_AMOUNT,
    CHANGE_CANCEL_FEE_DEADLINE,
    CHANGE_NOSHOW_FEE_AMOUNT,
    CHANGE_TRANSACTION_AMOUNT,
    IS_WAITING,

    BIND_DONE,
    INITIAL_DEPOSITREQUEST,
    DEPOSIT_DONE,
    INITIAL_REFUNDREQUEST,
    REFUND_DONE,

    CHANGE_TRANSACTION_TAXID,
    CHANGE_TRANSACTION_VATID,
    CHANGE_REFUND_REMARKS,
    CHANGE_DEPOSIT_ACCOUNT,
    CHANGE_REFUND_BANKCODE,
    CHANGE_REFUND_ACCOUNT,
    CHANGE_REFUND_ACCOUNTNAME,
    CHANGE_REFUND_CONFIRM_AMOUNT,
    SEND_DEPOSIT_REQUEST_NOTI,
    CHANGE_BUFFERTIME,
    CHANGE_RECEIVEREMAIL,
    CHANGE_SEATLOCK;

    /**
     * Cache of resolved labels keyed by constant and shared by every caller; an entry holding ""
     * marks a constant whose resource lookup already failed.
     */
    public static IndexLinkedHashMap<EnumLogActionId, String> ilhmLocalizedString = new IndexLinkedHashMap<>();
    /**
     * Any index outside 0..values().length-1, negative ones included, throws
     * ArrayIndexOutOfBoundsException, which is swallowed so NONE comes back; parse(6) gives
     * RECEIVE_CONFIRM.
     */
    public static EnumLogActionId parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return NONE;
    }
    public static EnumLogActionId parse(String theString) {
        if (theString==null || theString.length()==0)
            return NONE;
        EnumLogActionId theResult;
        // Numeric text such as " 8 " is trimmed and decoded by ordinal, giving CHANGE_SEAT.
        // Non-numeric text raises NumberFormatException and an out-of-range number raises
        // ArrayIndexOutOfBoundsException; both fall through to name matching.
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumLogActionId[] theActionIds = values();
        // Case-insensitive name match, so "change_seat" finds CHANGE_SEAT, while an out-of-range
        // number such as "99" matches no name and ends as NONE.
        for (EnumLogActionId theActionId : theActionIds) {
            if (theActionId.name().equalsIgnoreCase(theString.toUpperCase().trim())) {
                return theActionId;
            }
        }
        return NONE;
    }
    public String getLocalizedString(Context theContext) {
        String strLocalizedString = ilhmLocalizedString.get(this);
        if (strLocalizedString != null)
            return strLocalizedString;

        // Reached only on a cache miss; a null context returns "" without caching, so a later call
        // that has a context still tries the lookup.
        strLocalizedString = "";
        if (theContext != null) {
            Resources resources = theContext.getResources();
            try {
                // Builds the resource name from the constant, so CHANGE_SEAT looks up
                // logactionid_change_seat. getIdentifier gives 0 when no such string exists,
                // getString then throws Resources.NotFoundException, and the catch leaves the
                // label as "".
                int strId = resources.getIdentifier("logactionid_" + this.name().toLowerCase(), "string", theContext.getPackageName());
                strLocalizedString = resources.getString(strId);
            } catch (Exception e) { }
            // Caches even the empty result, so a missing resource is not searched for again for
            // this constant.
            ilhmLocalizedString.put(this, strLocalizedString);
        }
        return strLocalizedString;
    }
}
