/*
 * Starts a CustomCallable's loading UI on the calling thread, computes its value on a single
 * shared background thread, then posts that value to the main looper for setDataAfterLoading.
 */
package com.fendevan.storeapp.general.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread and hands its result back on the main thread. All runners
 * share one worker thread, so tasks run one after another in the order they were started.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    /**
     * Static, so every TaskRunner instance queues onto this same thread, and one long task delays
     * all later ones.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void executeAsync(final CustomCallable<R> callable) {
        // Runs synchronously on whichever thread calls executeAsync, before the task is queued.
        callable.setUiForLoading();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Declared final so the posted Runnable below can capture it.
                final R result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    // A failed task delivers nothing; setDataAfterLoading is not called.
                    Log.e(TAG, "task failed", e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callable.setDataAfterLoading(result);
                    }
                });
            }
        });
    }
}
