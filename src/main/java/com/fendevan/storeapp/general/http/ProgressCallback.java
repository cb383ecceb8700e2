package com.fendevan.storeapp.general.http;

public interface ProgressCallback {
    /**
     * Called when a data piece is transferred.
     *
     * @param transferredSize    the size has been downloaded now
     * @param totalSize the size of whole asset
     */
    void transferred(long transferredSize, long totalSize);
}
