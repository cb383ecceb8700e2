/*
 * Whether a request carries an order, a booking or both, with parsers that decode an ordinal or a
 * name.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumOrderBookingType { OnlyOrder, OnlyBooking, OrderAndBooking;
    /**
     * Out-of-range indexes give null here, unlike the string parser, which falls back to a
     * constant.
     */
    public static EnumOrderBookingType parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return null;
    }
    /**
     * Null, empty and unmatched text all default to OnlyBooking; "2" gives OrderAndBooking.
     */
    public static EnumOrderBookingType parse(String theString) {
        if (theString==null || theString.length()==0)
            return OnlyBooking;
        EnumOrderBookingType theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumOrderBookingType[] theTypes = values();
        for (EnumOrderBookingType theType : theTypes) {
            if (theType.name().equalsIgnoreCase(theString.trim())) {
                return theType;
            }
        }
        return OnlyBooking;
    }
}
