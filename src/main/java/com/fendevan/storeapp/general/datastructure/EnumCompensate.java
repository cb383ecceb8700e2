/*
 * Lists the compensation options NONE, RF, TF and ALL, with no behavior.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumCompensate {
    NONE,RF,TF,ALL
}
