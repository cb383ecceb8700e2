/*
 * Account kinds that parse leniently from an ordinal or a name and fall back to NONE.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumAccountType {
    NONE, OIN, FACEBOOK, GMAIL, MOBILE, LINE, APPLE;


    /**
     * Indexes the declaration order: parse(1) gives OIN and parse(6) gives APPLE. parse(7) or a
     * negative index throws and yields NONE.
     */
    public static EnumAccountType parse(int i) {
        try {
            return EnumAccountType.values()[i];
        } catch (Exception ex) {
            return NONE;
        }
    }

    /**
     * Trims the text and matches only FACEBOOK, GMAIL and OIN, ignoring case. Any other text, such
     * as "mobile", and null give NONE.
     */
    public static EnumAccountType parse(String s) {
        if (s != null) {
            try {
                s = s.trim();
                if (s.equalsIgnoreCase(EnumAccountType.FACEBOOK.name())) {
                    return EnumAccountType.FACEBOOK;
                };
                if (s.equalsIgnoreCase(EnumAccountType.GMAIL.name())) {
                    return EnumAccountType.GMAIL;
                };
                if (s.equalsIgnoreCase(EnumAccountType.OIN.name())) {
                    return EnumAccountType.OIN;
                };
            } catch (Exception e) {
                ;
            }
        }
        return NONE;
    }
}
