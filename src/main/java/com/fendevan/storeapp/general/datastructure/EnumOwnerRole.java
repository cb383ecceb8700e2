/*
 * Roles a user holds toward an owner record, parsed from an ordinal or a name with Master as the
 * default for every failure. Display labels come from Android string resources and are cached per
 * constant in the shared static map. The instance method delegates to the static one.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumOwnerRole {
    Master,
    Member,
    Transfer;

    public static IndexLinkedHashMap<EnumOwnerRole, String> ilhmLocalizedString = new IndexLinkedHashMap<>();
    /**
     * Out-of-range or negative indexes give Master, so a bad value reads as the first role;
     * parse(2) gives Transfer.
     */
    public static EnumOwnerRole parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return Master;
    }
    public static EnumOwnerRole parse(String theString) {
        if (theString==null || theString.length()==0)
            return Master;
        EnumOwnerRole theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumOwnerRole[] theTypes = values();
        for (EnumOwnerRole theType : theTypes) {
            if (theType.name().equalsIgnoreCase(theString.trim())) {
                return theType;
            }
        }
        return Master;
    }
    public String getLocalizedString(Context theContext) {
        return getLocalizedString(theContext, this);
    }
    public static String getLocalizedString(Context theContext, EnumOwnerRole eOrderFrom) {
        String strLocalizedString = ilhmLocalizedString.get(eOrderFrom);
        if (strLocalizedString != null)
            return strLocalizedString;

        strLocalizedString = "";
        if (theContext != null) {
            Resources resources = theContext.getResources();
            try {
                // Transfer resolves to e_ownerrole_transfer. When no resource exists, the
                // exception is caught and "" is stored, so that lookup is not retried.
                int strId = resources.getIdentifier("e_ownerrole_" + eOrderFrom.name().toLowerCase(), "string", theContext.getPackageName());
                strLocalizedString = resources.getString(strId);
            } catch (Exception e) { }
            ilhmLocalizedString.put(eOrderFrom, strLocalizedString);
        }
        return strLocalizedString;
    }
}
