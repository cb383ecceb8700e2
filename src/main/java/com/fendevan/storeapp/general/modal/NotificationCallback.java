/*
 * Callback contract that receives a new order and its previous version, with read, update and
 * error-code details, and returns a boolean.
 */
package com.fendevan.storeapp.general.modal;

import com.fendevan.storeapp.general.datastructure.StoreAppOrder;

public interface NotificationCallback {

    boolean notiCallback(StoreAppOrder order, StoreAppOrder oldOrder, boolean readFlag, boolean isUpdate, int errorCode);
}
