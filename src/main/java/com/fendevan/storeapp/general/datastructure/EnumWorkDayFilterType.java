/*
 * How bookable work days are filtered, parsed from an ordinal or a name with NONE as the fallback.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumWorkDayFilterType {
    NONE,  // 不預約
    DAY,   // 僅排除當日
    WEEKLY; // 以每周排程為主

    /**
     * Indexes outside 0..2 give NONE.
     */
    public static EnumWorkDayFilterType parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return NONE;
    }
    /**
     * Null, empty or unmatched text gives NONE; "2" gives WEEKLY by ordinal, and "day" gives DAY
     * by a case-insensitive name match.
     */
    public static EnumWorkDayFilterType parse(String theString) {
        if (theString==null || theString.length()==0)
            return NONE;
        EnumWorkDayFilterType theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumWorkDayFilterType[] theTypes = values();
        for (EnumWorkDayFilterType theType : theTypes) {
            if (theType.name().equalsIgnoreCase(theString.toUpperCase().trim()))
                return theType;
        }
        return NONE;
    }
}
