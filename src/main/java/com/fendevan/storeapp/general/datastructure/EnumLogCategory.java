/*
 * Log categories, with an ordinal parser that maps any out-of-range index to NONE.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumLogCategory {
    NONE,   // for Empty
    ORDER,
    GA,
    ASO;

    public static EnumLogCategory parse(int eCategoryId) {
        try {
            return values()[eCategoryId];
        } catch (Exception e) { }
        return NONE;
    }
}
