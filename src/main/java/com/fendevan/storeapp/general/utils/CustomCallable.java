package com.fendevan.storeapp.general.utils;

import java.util.concurrent.Callable;

/**
 * The runner calls setUiForLoading, then call on a worker thread, then setDataAfterLoading.
 */
public interface CustomCallable<R> extends Callable<R> {

    /**
     * Call after the {@link #call} method done via another thread. Do not do heavily cpu or io operation since this is ui thread.
     * @param result what call returned, or null if call threw
     */
    void setDataAfterLoading(final R result);

    /**
     * Call before to execute the {@link #call} method via another thread. Do not do heavily cpu or io operation since this is ui thread.
     */
    void setUiForLoading();

}
