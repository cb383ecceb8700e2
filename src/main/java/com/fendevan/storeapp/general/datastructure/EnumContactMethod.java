/*
 * Contact methods that parse from an index, numeric text or a name. They give localized labels
 * from app string resources, cached in a static map.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumContactMethod {
//            0:None/1:MobilePhone/2:HomePhone/3:Email/4:Gmail/5:Facebook/6:WeChat/7:Line/10:ContactOrderPhone
    NONE,MOBILE,PHONE,EMAIL,GMAIL,FB,WECHAT,LINE,ADDRESS,MESSENGER,ORDER_PHONE;

    /**
     * Numeric text indexes the declaration order, so "10" gives ORDER_PHONE and "8" gives ADDRESS.
     * Null or empty input returns null, not NONE.
     */
    public static EnumContactMethod parse(String tmpStr) {
        try{
            if (tmpStr != null && tmpStr.length() != 0) {
                Integer i = Integer.valueOf(tmpStr.trim());
                return EnumContactMethod.values()[i.intValue()];
            }else{
                return null;
            }
        } catch (Exception ex) {}
        try {
            for(EnumContactMethod enumContactMethod : EnumContactMethod.values()) {
                // Non-numeric or out-of-range text is matched by name ignoring case, e.g. "wechat"
                // gives WECHAT. No match gives NONE.
                if ( enumContactMethod.name().equalsIgnoreCase(tmpStr.toUpperCase().trim())) {
                    return enumContactMethod;
                }
            }
        }catch (Exception ex) {
        }

        return NONE;
    }

    /**
     * An out-of-range or negative index gives NONE.
     */
    public static EnumContactMethod parse(int idx) {
        try{
            return EnumContactMethod.values()[idx];
        }catch (Exception ex) {
            return EnumContactMethod.NONE;
        }
    }

    public static IndexLinkedHashMap<EnumContactMethod, String> ilhmLocalizedString =  new IndexLinkedHashMap<>();
    public String getLocalizedString(Context ctx) {
        String strLocalizedString =  ilhmLocalizedString.get(this);
        if (strLocalizedString == null) {
            strLocalizedString = "";
            if (ctx != null) {
                Resources resources = ctx.getResources();
                try {
                    // For example, MESSENGER reads "enumcontactmethod_messenger". A missing
                    // resource leaves "".
                    strLocalizedString = resources.getString(resources.getIdentifier("enumcontactmethod_"+this.name().toLowerCase(), "string", ctx.getPackageName()));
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
