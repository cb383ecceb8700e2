/*
 * Genders that parse from an index, numeric text, a name, a cached localized label or a one-letter
 * code, and give localized labels from app string resources. The shared static cache links the two
 * paths: parse can match a label only after getLocalizedString has stored it.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

import java.util.Map;

public enum EnumGender {
    NONE,
    Male,
    Female,
    Other1;

    /**
     * An out-of-range or negative index gives NONE.
     */
    public static EnumGender parse(int i) {
        try{
            return EnumGender.values()[i];
        }catch (Exception ex) {
            return NONE;
        }
    }

    /**
     * Null or empty input returns null. Numeric text such as "2" gives Female by index.
     */
    public static EnumGender parse(String tmpStr) {
        try {
            if (tmpStr != null && tmpStr.length() != 0) {
                tmpStr = tmpStr.trim();
                Integer i = Integer.valueOf(tmpStr);
                return values()[i];
            } else {
                return null;
            }
        } catch (Exception ex) {
            ;
        }
        try {
            for(EnumGender enumGender: EnumGender.values()) {
                // Non-numeric or out-of-range text is matched by name ignoring case, so "female"
                // gives Female.
                if ( enumGender.name().equalsIgnoreCase(tmpStr)) {
                    return enumGender;
                }
            }
        }catch (Exception ex) {
        }

        //try iterate local string Map
        for(Map.Entry<EnumGender, String> entry : ilhmLocalizedString.entrySet()){
            // Compares against labels already in the cache, so a localized word matches only for
            // constants whose label was loaded earlier.
            if(entry.getValue().equalsIgnoreCase(tmpStr)){
                return entry.getKey();
            }
        }

        // Last resort: "M" or "m" gives Male and "F" or "f" gives Female; anything else gives
        // NONE.
        String tmpStr2 = tmpStr.toLowerCase();
        if (tmpStr2.equalsIgnoreCase("m")) {
            return Male;
        }
        if (tmpStr2.equalsIgnoreCase("f")) {
            return Female;
        }

        return NONE;
    }

    public static IndexLinkedHashMap<EnumGender, String> ilhmLocalizedString =  new IndexLinkedHashMap<>();
    public String getLocalizedString(Context ctx) {
        String strLocalizedString =  ilhmLocalizedString.get(this);
        if (strLocalizedString == null) {
            strLocalizedString = "";
            if (ctx != null) {
                Resources resources = ctx.getResources();
                try {
                    // For example, Female reads "enumgender_female". A missing resource leaves "",
                    // and that "" is cached when a context was given.
                    strLocalizedString = resources.getString(resources.getIdentifier("enumgender_"+this.name().toLowerCase(), "string", ctx.getPackageName()));
                } catch (Exception e) {
                    ;
                }
                ilhmLocalizedString.put(this, strLocalizedString);
            }
        }
        return strLocalizedString;
    }
}
