/*
 * Contact roles that parse from an index, numeric text or a name. They give localized labels from
 * app string resources through a static cache.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum  EnumContactType {
    NONE, ORDERFROM, ISSUER, RECEIVER, GROUPMASTER, GUEST, OPERATOR;

    /**
     * " 3 " gives RECEIVER by index. Null or empty input returns null rather than NONE.
     */
    public static EnumContactType parse(String tmpStr) {
        try{
            if (tmpStr != null && tmpStr.length() != 0) {
                Integer i = Integer.valueOf(tmpStr.trim());
                return EnumContactType.values()[i.intValue()];
            }else{
                return null;
            }
        } catch (Exception ex) {}
        try {
            for(EnumContactType enumContactType : EnumContactType.values()) {
                // Reached for non-numeric or out-of-range text. "guest" gives GUEST, and anything
                // unmatched gives NONE.
                if ( enumContactType.name().equalsIgnoreCase(tmpStr.trim())) {
                    return enumContactType;
                }
            }
        }catch (Exception ex) {
        }

        return NONE;
    }

    /**
     * An out-of-range or negative index gives NONE.
     */
    public static EnumContactType parse(int idx) {
        try{
            return EnumContactType.values()[idx];
        }catch (Exception ex) {
            return NONE;
        }
    }

    public static IndexLinkedHashMap<EnumContactType, String> ilhmLocalizedString =  new IndexLinkedHashMap<>();
    public String getLocalizedString(Context ctx) {
        String strLocalizedString =  ilhmLocalizedString.get(this);
        if (strLocalizedString == null) {
            strLocalizedString = "";
            if (ctx != null) {
                Resources resources = ctx.getResources();
                try {
                    // For example, GROUPMASTER reads "enumcontacttype_groupmaster". A missing
                    // resource leaves "".
                    strLocalizedString = resources.getString(resources.getIdentifier("enumcontacttype_"+this.name().toLowerCase(), "string", ctx.getPackageName()));
                } catch (Exception e) {
                    ;
                }
                // The label is cached only with a context. A failed lookup caches "", and later
                // calls return it without retrying.
                ilhmLocalizedString.put(this, strLocalizedString);
            }
        }
        return strLocalizedString;
    }
}
