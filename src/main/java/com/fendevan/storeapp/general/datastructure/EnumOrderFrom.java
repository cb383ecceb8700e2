/*
 * Channels an order came from, parsed from an ordinal or a name with None as the fallback, plus a
 * display label read from Android string resources. The instance getLocalizedString delegates to
 * the static form, so both share one cache keyed by constant.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumOrderFrom {
    None,
    App,    // 透過App下單
    FB,     // 透過FB 下單
    Web,    // 透過web下單
    StoreSelf,  // 店家新增訂單
    Walkin,  // 現場取號
    Standby, // 候補排序更新
    RwG;

    public static IndexLinkedHashMap<EnumOrderFrom, String> ilhmLocalizedString = new IndexLinkedHashMap<>();
    /**
     * Ordinal parsing: 4 gives StoreSelf, and 8 or -1 give None.
     */
    public static EnumOrderFrom parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return None;
    }
    public static EnumOrderFrom parse(String theString) {
        if (theString==null || theString.length()==0)
            return None;
        EnumOrderFrom theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumOrderFrom[] theTypes = values();
        for (EnumOrderFrom theType : theTypes) {
            if (theType.name().equalsIgnoreCase(theString.trim())) {
                return theType;
            }
        }
        return None;
    }
    public String getLocalizedString(Context theContext) {
        return getLocalizedString(theContext, this);
    }
    /**
     * The static form resolves a label for a constant held in a variable. A null context returns
     * "" without caching it, while a failed resource lookup caches "" so that lookup is not
     * retried.
     */
    public static String getLocalizedString(Context theContext, EnumOrderFrom eOrderFrom) {
        String strLocalizedString = ilhmLocalizedString.get(eOrderFrom);
        if (strLocalizedString != null)
            return strLocalizedString;

        strLocalizedString = "";
        if (theContext != null) {
            Resources resources = theContext.getResources();
            try {
                // Walkin resolves to the string resource e_orderfrom_walkin.
                int strId = resources.getIdentifier("e_orderfrom_" + eOrderFrom.name().toLowerCase(), "string", theContext.getPackageName());
                strLocalizedString = resources.getString(strId);
            } catch (Exception e) { }
            ilhmLocalizedString.put(eOrderFrom, strLocalizedString);
        }
        return strLocalizedString;
    }
}
