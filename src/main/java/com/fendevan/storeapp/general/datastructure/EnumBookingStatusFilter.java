/*
 * Booking status filters that parse from an index, numeric text or a name, with ALL as the
 * default. They give localized labels from app string resources, cached in a static map.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumBookingStatusFilter {
    ALL, NOTRATED, RATED,BADRATED,GOODRATED,
                TODAYALL,ALMOSTDONE,
                ASSIGNED, ACCEPTED, EMPTY, FUTUREALL,
                WARNING,TODAYDONE,PRIVATEROOM,
                NOTASSIGNED, WAITING, TOSEATSTATUS,CHECKIN, DELAYED, REQUESTED, NOTMEORGAO,
                RECALC, NEEDACTION, NOTBINDACCEPTING
	 
        ;

    /**
     * Numeric text indexes the declaration order, so "4" gives GOODRATED; reordering the constants
     * changes what stored numbers mean.
     */
    public static EnumBookingStatusFilter parse(String tmpStr) {
        try{
            if (tmpStr != null && tmpStr.length() != 0) {
                Integer i = Integer.valueOf(tmpStr.trim());
                return EnumBookingStatusFilter.values()[i.intValue()];
            }else{
                // Null or empty input yields ALL.
                return ALL;
            }
        } catch (Exception ex) {}
        try {
            for(EnumBookingStatusFilter enumBookingStatusFilter : EnumBookingStatusFilter.values()) {
                // Text such as "needaction" matches NEEDACTION. Unknown text, or an out-of-range
                // number like "99", ends at ALL.
                if ( enumBookingStatusFilter.name().equalsIgnoreCase(tmpStr.toUpperCase().trim())) {
                    return enumBookingStatusFilter;
                }
            }
        }catch (Exception ex) {
        }

        return ALL;
    }

    /**
     * An out-of-range or negative index gives ALL.
     */
    public static EnumBookingStatusFilter parse(int idx) {
        try{
            return EnumBookingStatusFilter.values()[idx];
        }catch (Exception ex) {
            return ALL;
        }
    }

    public static IndexLinkedHashMap<EnumBookingStatusFilter, String> ilhmLocalizedString =  new IndexLinkedHashMap<>();
    public String getLocalizedString(Context ctx) {
        String strLocalizedString =  ilhmLocalizedString.get(this);
        if (strLocalizedString == null) {
            strLocalizedString = "";
            if (ctx != null) {
                Resources resources = ctx.getResources();
                try {
                    // Resource names take the "smblf_filter_" prefix, e.g. NOTRATED reads
                    // "smblf_filter_notrated". A missing resource leaves "".
                    strLocalizedString = resources.getString(resources.getIdentifier("smblf_filter_"+this.name().toLowerCase(), "string", ctx.getPackageName()));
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
