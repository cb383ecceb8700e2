/*
 * Commands sent to UI components, parsed from an ordinal or a name with NONE as the fallback.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumUICommand {
    NONE,
    INIT,
    REFRESHALL,
    REFRESHDATA,
    INCREASE, // When people come.
    DECREASE, // When people leave.
    SEND_DATA_WITH_OBJECT;

    /**
     * Indexes outside 0..6 give NONE.
     */
    public static EnumUICommand parse(int theInt) {
        try {
            return values()[theInt];
        } catch (Exception e) { }
        return NONE;
    }
    /**
     * " 4 " decodes by ordinal to INCREASE. Otherwise names match case-insensitively, so
     * "refreshdata" gives REFRESHDATA, and anything unmatched gives NONE.
     */
    public static EnumUICommand parse(String theString) {
        if (theString==null || theString.length()==0)
            return NONE;
        EnumUICommand theResult;
        try {
            // 嘗試用int轉換
            Integer theInt = Integer.valueOf(theString.trim());
            theResult = values()[theInt];
            return theResult;
        } catch (Exception e) { }
        EnumUICommand[] theUICommands = values();
        for (EnumUICommand theUICommand : theUICommands) {
            if (theUICommand.name().equalsIgnoreCase(theString.toUpperCase().trim()))
                return theUICommand;
        }
        return NONE;
    }
}
