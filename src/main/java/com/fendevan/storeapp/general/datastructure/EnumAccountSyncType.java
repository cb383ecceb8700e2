/*
 * Lists the account sync kinds CELL_PHONE, EMAIL, GMAIL, FB_ID and FREE; it has no behavior of its
 * own.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumAccountSyncType {
    CELL_PHONE,  EMAIL, GMAIL, FB_ID, FREE

    ;

}
