/*
 * System features a store can enable, with ordinal and name parsers and a display label. The label
 * lookup caches one string per constant in the shared static map.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumSystemFeature {
    NONE,       // 只有分開NONE是為了 EnumSystemFeature.parse 處理預設值
    ORDER,      // Remind服務
    DELIVERY,   // 外送服務
    TABLEVIEW;  // 最夯的桌位圖,桌取模式

    public static IndexLinkedHashMap<EnumSystemFeature, String> ilhmLocalizedString = new IndexLinkedHashMap<>();
    /**
     * parse(3) gives TABLEVIEW; 4 or -1 raise ArrayIndexOutOfBoundsException and give NONE.
     */
    public static EnumSystemFeature parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return NONE;
    }
    /**
     * Null or empty text yields null, not NONE. " 1 " gives ORDER by ordinal, and "delivery" gives
     * DELIVERY by name.
     */
    public static EnumSystemFeature parse(String theString) {
        if (theString==null || theString.length()==0)
            return null;
        EnumSystemFeature theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumSystemFeature[] theSystems = values();
        for (EnumSystemFeature theSystem : theSystems) {
            if (theSystem.name().equalsIgnoreCase(theString.toUpperCase().trim()))
                return theSystem;
        }
        return NONE;
    }
    public String getLocalizedString(Context theContext) {
        String strLocalizedString = ilhmLocalizedString.get(this);
        if (strLocalizedString != null)
            return strLocalizedString;

        strLocalizedString = "";
        if (theContext != null) {
            Resources resources = theContext.getResources();
            try {
                // TABLEVIEW looks up enumsystemfeature_tableview. A missing resource leaves "" and
                // that empty label is cached, while a null context skips caching.
                int strId = resources.getIdentifier("enumsystemfeature_" + this.name().toLowerCase(), "string", theContext.getPackageName());
                strLocalizedString = resources.getString(strId);
            } catch (Exception e) { }
            ilhmLocalizedString.put(this, strLocalizedString);
        }
        return strLocalizedString;
    }
}
