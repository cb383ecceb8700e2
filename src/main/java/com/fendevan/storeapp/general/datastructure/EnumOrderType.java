/*
 * Order channel types with text conversion in both directions: toString writes the two IVR
 * constants with a hyphen, and fromString reads that same spelling back. fromString defaults to
 * App, not NONE, for null, empty and unrecognised text.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumOrderType {
    Phone,          // 0
    SMS,            // 1
    Fax,            // 2
    App,            // 3
    Fax_IVR,        // 4 轉接IVR下單
    Web,            // 5
    Web_IVR,        // 6 轉接IVR下單
    Email,          // 7
    Ticket,         // 8
    NONE;           // 9

    /**
     * Matching is trimmed and case-insensitive, so " sms " gives SMS. The IVR constants are
     * matched only by their hyphenated form, so "Fax_IVR" falls through to App.
     */
    public static EnumOrderType fromString(String theString) {
        if (theString == null || theString.length() <= 0)
            return App;
        theString = theString.trim();
        if (theString.equalsIgnoreCase(EnumOrderType.Phone.toString()))
            return EnumOrderType.Phone;
        if (theString.equalsIgnoreCase(EnumOrderType.SMS.toString()))
            return EnumOrderType.SMS;
        if (theString.equalsIgnoreCase(EnumOrderType.Fax.toString()))
            return EnumOrderType.Fax;
        if (theString.equalsIgnoreCase(EnumOrderType.App.toString()))
            return EnumOrderType.App;
        if (theString.equalsIgnoreCase("Fax-IVR"))
            return EnumOrderType.Fax_IVR;
        if (theString.equalsIgnoreCase(EnumOrderType.Web.toString()))
            return EnumOrderType.Web;
        if (theString.equalsIgnoreCase("Web-IVR"))
            return EnumOrderType.Web_IVR;
        if (theString.equalsIgnoreCase(EnumOrderType.Email.toString()))
            return EnumOrderType.Email;
        if (theString.equalsIgnoreCase(EnumOrderType.Ticket.toString()))
            return EnumOrderType.Ticket;
        // 補上特殊定義
        if (theString.equalsIgnoreCase("phoneproxy"))
            return EnumOrderType.Phone;
        if (theString.equalsIgnoreCase("emailproxy"))
            return EnumOrderType.Email;
        if (theString.equalsIgnoreCase("faxproxy"))
            return EnumOrderType.Fax;

        return EnumOrderType.App;
    }

    @Override
    public String toString() {
        // Other constants print their plain name, which fromString accepts back, so the two
        // methods round-trip for every constant except NONE, which reads back as App.
        switch (this) {
            case Fax_IVR: return "Fax-IVR";
            case Web_IVR: return "Web-IVR";
            default: return this.name();
        }
    }
}
