package com.fendevan.storeapp.general.datastructure;

/**
 * Constant names are lowercase for the local kinds; keep spelling when matching by name.
 */
public enum EnumStoreDataType {
    // 工號來源辨識
    none,      // local
    diy,       // local
    Registered, // crmdb[0]
    VSM        // crmdb[1] & other maintain storeid group
}
