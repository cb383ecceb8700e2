/*
 * VIP system variants; a plain enum with no parsing or labels.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumVIPSystem {
    Amst,       // 通用VIP
    Lafresh,
    Ifclub
}
