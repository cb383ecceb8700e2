/*
 * Level at which seating is tracked, parsed from an ordinal or a name with NONE as the fallback.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumSeatLevel {
    NONE,  // 不排序人數,不記錄
    SEAT,
    TABLE,
    GROUP;

    public static EnumSeatLevel parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return NONE;
    }
    /**
     * Numeric text decodes by ordinal, so "2" gives TABLE. Other text matches names
     * case-insensitively, so "group" gives GROUP and unknown text gives NONE.
     */
    public static EnumSeatLevel parse(String theString) {
        if (theString==null || theString.length()==0)
            return NONE;
        EnumSeatLevel theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumSeatLevel[] theLevels = values();
        for (EnumSeatLevel theLevel : theLevels) {
            if (theLevel.name().equalsIgnoreCase(theString.toUpperCase().trim()))
                return theLevel;
        }
        return NONE;
    }
}
