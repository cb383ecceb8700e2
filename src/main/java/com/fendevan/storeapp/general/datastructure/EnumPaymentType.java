/*
 * Payment methods, with parsers from an ordinal or a name and a display label drawn from Android
 * string resources and memoized in the shared static map.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumPaymentType {
    None,
    Offline,
    TapPay,    // 透過TapPay進行付款
    ApplePay,
    PayWithGoogle, // Google Pay
    LinePay,        // Line Pay
    SamsungPay,
    iCash,
    EasyCard,
    iPass;

    public static IndexLinkedHashMap<EnumPaymentType, String> ilhmLocalizedString = new IndexLinkedHashMap<>();
    /**
     * Ordinal 2 gives TapPay; anything outside 0..9 gives None.
     */
    public static EnumPaymentType parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return None;
    }
    /**
     * Null or empty text returns null, while non-empty text that is neither a valid ordinal nor a
     * name returns None. "linepay" matches LinePay case-insensitively.
     */
    public static EnumPaymentType parse(String theString) {
        if (theString==null || theString.length()==0)
            return null;
        EnumPaymentType theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumPaymentType[] theTypes = values();
        for (EnumPaymentType aType : theTypes) {
            if (aType.name().equalsIgnoreCase(theString.trim())) {
                return aType;
            }
        }
        return None;
    }

    public String getLocalizedString(Context theContext) {
        String strLocalizedString = ilhmLocalizedString.get(this);
        if (strLocalizedString != null)
            return strLocalizedString;

        strLocalizedString = "";
        // With a null context the empty label is returned without caching. Otherwise
        // PayWithGoogle, for example, looks up enumpaymenttype_paywithgoogle, and even an empty
        // result from a failed lookup is cached.
        if (theContext != null) {
            Resources resources = theContext.getResources();
            try {
                int strId = resources.getIdentifier("enumpaymenttype_" + name().toLowerCase(), "string", theContext.getPackageName());
                strLocalizedString = resources.getString(strId);
            } catch (Exception e) { }
            ilhmLocalizedString.put(this, strLocalizedString);
        }
        return strLocalizedString;
    }
}
