/*
 * Yes/no flag with lenient parsing from numbers and text and a conversion to a Y/N code.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumYesNo {
    NO, YES;
    /**
     * Any value above 1 counts as YES, so parse(5) gives YES; negatives throw inside the try and
     * give NO.
     */
    public static EnumYesNo parse(int theInt) {
        try {
            if (theInt > YES.ordinal()) return YES;
            return values()[theInt];
        } catch (Exception e) { }
        return NO;
    }
    /**
     * Recognises YES/NO, Y/N and 1/0 in any case after trimming; anything else, including "2",
     * gives NO.
     */
    public static EnumYesNo parse(String theString) {
        if (theString==null || theString.length()<=0)
            return NO;
        // 用固定值判斷
        String strLevel = theString.toUpperCase().trim();
        if (strLevel.equalsIgnoreCase(EnumYesNo.YES.toString()))   return EnumYesNo.YES;
        if (strLevel.equalsIgnoreCase(EnumYesNo.NO.toString()))    return EnumYesNo.NO;
        if (strLevel.equalsIgnoreCase("Y"))   return EnumYesNo.YES;
        if (strLevel.equalsIgnoreCase("N"))   return EnumYesNo.NO;
        if (strLevel.equalsIgnoreCase("1"))   return EnumYesNo.YES;
        if (strLevel.equalsIgnoreCase("0"))   return EnumYesNo.NO;
        return EnumYesNo.NO;
    }

    /**
     * Only YES gives "Y"; NO and null both give "N".
     */
    public static String getYN(EnumYesNo eYN) {
        return (EnumYesNo.YES == eYN) ? "Y" : "N";
    }
}
