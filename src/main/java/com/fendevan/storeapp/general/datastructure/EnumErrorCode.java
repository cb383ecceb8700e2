/*
 * Error codes that parse from an index, numeric text or a name. They give localized messages from
 * app string resources, cached in a static map, and log each successful lookup in debug builds.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;

public enum  EnumErrorCode {
	/**
	 * Numeric text is read by index, so the declaration order fixes the meaning: "2" is D2_ERR001
	 * and "14" is B11_ERROR99.
	 */
	NONE,OTHERS,D2_ERR001,D2_ERR002,D2_ERR003,D2_ERR004,D2_ERR005,D5_ERROR01,K4B_ERROR01,K5B_ERROR01,B11_ERROR01, B11_ERROR02, B11_ERROR03, B11_ERROR04, B11_ERROR99;

    public static IndexLinkedHashMap<EnumErrorCode, String> ilhmLocalizedString =  new IndexLinkedHashMap<>();

    /**
     * Null or empty input returns null. Text that is not a number or is out of range, such as
     * "d5_error01", is matched by name ignoring case; otherwise the result is NONE.
     */
    public static EnumErrorCode parse(String tmpStr) {
        try{
            if (tmpStr != null && tmpStr.length() != 0) {
                Integer i = Integer.valueOf(tmpStr.trim());
                return EnumErrorCode.values()[i.intValue()];
            }else{
                return null;
            }
        } catch (Exception ex) {}
        try {
            for(EnumErrorCode enumErrorCode : EnumErrorCode.values()) {
                if ( enumErrorCode.name().equalsIgnoreCase(tmpStr.toUpperCase().trim())) {
                    return enumErrorCode;
                }
            }
        }catch (Exception ex) {
        }

        return NONE;
    }



    /**
     * An out-of-range or negative index gives NONE.
     */
    public static EnumErrorCode parse(int idx) {
        try{
            return EnumErrorCode.values()[idx];
        }catch (Exception ex) {
            return NONE;
        }
    }

    public String getLocalizedString(Context ctx) {
        String strLocalizedString =  ilhmLocalizedString.get(this);
        if (strLocalizedString == null) {
            strLocalizedString = "";
            if (ctx != null) {
                Resources resources = ctx.getResources();
                try {
                    // For example, K4B_ERROR01 reads "errorcode_k4b_error01". A missing resource
                    // leaves "".
                    strLocalizedString = resources.getString(resources.getIdentifier("errorcode_"+this.name().toLowerCase(), "string", ctx.getPackageName()));

                    // Logs only after a lookup succeeded, since a throwing getString skips this
                    // block.
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d("devlog", "ctx.getPackageName()="+ctx.getPackageName()+", getLocalizedString="+strLocalizedString);
                    }
                } catch (Exception e) {
                    ;
                }
                // The message is cached only with a context. A failed lookup caches "", and later
                // calls return it without retrying.
                ilhmLocalizedString.put(this, strLocalizedString);
            }
        }
        return strLocalizedString;
    }
}
