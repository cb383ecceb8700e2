/*
 * Result codes whose ordinals can be turned back into constants.
 */
package com.fendevan.storeapp.general.datastructure;

public enum  EnumActivityResultCode {

    NONE, RESULT_FIRST_USER, ORDER_SENT, CHOOSE_CALENDAR, CHOOSE_SEAT, CHOOSE_FILTER, SEARCH_BACK, CHOOSE_LIST_MODE;

    /**
     * An index outside 0–7, such as 8 or -1, yields NONE.
     */
    public static EnumActivityResultCode parse(int i) {
        try{
            return EnumActivityResultCode.values()[i];
        }catch (Exception ex) {
            return NONE;
        }
    }
}
