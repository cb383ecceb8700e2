/*
 * Transaction progress states, with parsers that map unknown input to NONE.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumTransactionType {
    NONE,
    REQUEST,
    DONE;

    public static EnumTransactionType parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return NONE;
    }
    /**
     * Only the digit strings "0", "1" and "2" are recognised after trimming, so " 2 " gives DONE
     * but the name "DONE" gives NONE.
     */
    public static EnumTransactionType parse(String theString) {
        if (theString==null || theString.length()<=0)
            return NONE;
        // 用固定值判斷
        String strLevel = theString.toUpperCase().trim();
        if (strLevel.equalsIgnoreCase("2"))   return DONE;
        if (strLevel.equalsIgnoreCase("1"))   return REQUEST;
        if (strLevel.equalsIgnoreCase("0"))   return NONE;
        return NONE;
    }
}
