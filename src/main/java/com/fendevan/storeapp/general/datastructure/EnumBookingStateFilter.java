/*
 * Booking state filters that parse leniently from an index, numeric text or a name, with NONE as
 * the default.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumBookingStateFilter {
    NONE, REQUESTED, ANYCANCELED, RESERVECOMPLETED, EDITED;

    public static EnumBookingStateFilter parse(String tmpStr) {
        try{
            if (tmpStr != null && tmpStr.length() != 0) {
                Integer i = Integer.valueOf(tmpStr.trim());
                // " 2 " gives ANYCANCELED. A non-number or out-of-range index falls through to the
                // name match below.
                return EnumBookingStateFilter.values()[i.intValue()];
            }else{
                // Null or empty input yields NONE, not null.
                return NONE;
            }
        } catch (Exception ex) {}
        try {
            for(EnumBookingStateFilter enumBookingPeriod : EnumBookingStateFilter.values()) {
                if ( enumBookingPeriod.name().equalsIgnoreCase(tmpStr.toUpperCase().trim())) {
                    return enumBookingPeriod;
                }
            }
        }catch (Exception ex) {
        }

        return NONE;
    }



    /**
     * An out-of-range or negative index gives NONE.
     */
    public static EnumBookingStateFilter parse(int idx) {
        try{
            return EnumBookingStateFilter.values()[idx];
        }catch (Exception ex) {
            return NONE;
        }
    }


}
