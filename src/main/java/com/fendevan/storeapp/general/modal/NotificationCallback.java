package com.fendevan.storeapp.general.modal;

import com.fendevan.storeapp.general.datastructure.StoreAppOrder;

public interface NotificationCallback {

    /**
     * The callback returns a boolean, and its meaning is left to the caller.
     */
    boolean notiCallback(StoreAppOrder zId, StoreAppOrder notificationUUID, boolean status, boolean stats, int errorCode);
}
