/*
 * Booking purposes that parse from an index, numeric text or a name. They give localized labels
 * from app string resources through a static cache.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumBookingPurpose {
	NONE,DATE,BUSINESS,FRIENDS,FAMILY,OTHER;

    /**
     * Numeric text is tried first as an index, so " 2 " gives BUSINESS. Null or empty input
     * returns null rather than NONE.
     */
    public static EnumBookingPurpose parse(String tmpStr) {
        try{
            if (tmpStr != null && tmpStr.length() != 0) {
                Integer i = Integer.valueOf(tmpStr.trim());
                return EnumBookingPurpose.values()[i.intValue()];
            }else{
                return null;
            }
        } catch (Exception ex) {}
        // Reached when the text is not a number or the index is out of range. "family" gives
        // FAMILY; "9" matches no name and gives NONE.
        try {
            for(EnumBookingPurpose enumBookingPurpose : EnumBookingPurpose.values()) {
                if ( enumBookingPurpose.name().equalsIgnoreCase(tmpStr.trim())) {
                    return enumBookingPurpose;
                }
            }
        }catch (Exception ex) {
        }

        return NONE;
    }

    public static EnumBookingPurpose parse(int idx) {
        try{
            return EnumBookingPurpose.values()[idx];
        }catch (Exception ex) {
            return NONE;
        }
    }

    public static IndexLinkedHashMap<EnumBookingPurpose, String> ilhmLocalizedString =  new IndexLinkedHashMap<>();
    public String getLocalizedString(Context ctx) {
        String strLocalizedString =  ilhmLocalizedString.get(this);
        if (strLocalizedString == null) {
            strLocalizedString = "";
            if (ctx != null) {
                Resources resources = ctx.getResources();
                try {
                    // Looks up a string resource named after the constant, e.g. DATE reads
                    // "enumbookingpurpose_date". A missing resource leaves "".
                    strLocalizedString = resources.getString(resources.getIdentifier("enumbookingpurpose_"+this.name().toLowerCase(), "string", ctx.getPackageName()));
                } catch (Exception e) {
                    ;
                }
                // The label is cached only when a context was given. A failed lookup caches "",
                // and later calls return it without retrying.
                ilhmLocalizedString.put(this, strLocalizedString);
            }
        }
        return strLocalizedString;
    }

}
