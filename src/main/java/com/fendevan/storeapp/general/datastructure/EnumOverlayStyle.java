/*
 * Three overlay styles; the enum has no behaviour or parsing.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumOverlayStyle {
    NORMAL, RIBBON, SHADOW
}
