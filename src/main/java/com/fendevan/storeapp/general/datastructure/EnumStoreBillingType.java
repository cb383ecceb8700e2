/*
 * Billing as a percentage or as a fixed amount; the enum has no parsing logic.
 */
package com.fendevan.storeapp.general.datastructure;

public enum EnumStoreBillingType {  PERCENT, FIXAMOUNT  }
