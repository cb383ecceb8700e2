package com.fendevan.storeapp.general.utils;

/**
 * Base of the background tasks run by TaskRunner: setUiForLoading on the caller's thread, call on a
 * worker thread, setDataAfterLoading with the result (null if call threw) on the main thread. A
 * task with nothing to show while loading need not override setUiForLoading.
 */
public abstract class BaseTask<R> implements CustomCallable<R> {
    @Override
    public void setUiForLoading() {
    }
}
