/*
 * Outcomes of manually contacting a guest, with parsers from an ordinal or a name and a display
 * label looked up in Android string resources. Labels are cached per constant in the shared static
 * map after the first lookup that has a non-null context.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.content.res.Resources;

public enum EnumManualContactStatus {
    NONE,
    NORESPONSE,
    CONFIRMED,
    NOTME,
    AFK,
    NOWAY;

    public static IndexLinkedHashMap<EnumManualContactStatus, String> ilhmLocalizedString = new IndexLinkedHashMap<>();

    public static EnumManualContactStatus parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return NONE;
    }
    /**
     * Null or empty input returns null rather than NONE, while unmatched non-empty text returns
     * NONE. "2" decodes by ordinal to CONFIRMED, and "afk" matches AFK by name.
     */
    public static EnumManualContactStatus parse(String theString) {
        if (theString==null || theString.length()==0)
            return null;
        EnumManualContactStatus theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumManualContactStatus[] theManualContactStatuses = values();
        for (EnumManualContactStatus aManualContactStatus : theManualContactStatuses) {
            if (aManualContactStatus.name().equalsIgnoreCase(theString.trim())) {
                return aManualContactStatus;
            }
        }
        return NONE;
    }
    public String getLocalizedString(Context theContext) {
        String strLocalizedString = ilhmLocalizedString.get(this);
        if (strLocalizedString != null)
            return strLocalizedString;

        strLocalizedString = "";
        if (theContext != null) {
            Resources resources = theContext.getResources();
            try {
                // Resource names take the form enummanualcontactstatus_ plus the lowercased name,
                // for example enummanualcontactstatus_noway; a failed lookup leaves "" and that
                // empty label is cached.
                int strId = resources.getIdentifier("enummanualcontactstatus_" + this.name().toLowerCase(), "string", theContext.getPackageName());
                strLocalizedString = resources.getString(strId);
            } catch (Exception e) { }
            ilhmLocalizedString.put(this, strLocalizedString);
        }
        return strLocalizedString;
    }
}
