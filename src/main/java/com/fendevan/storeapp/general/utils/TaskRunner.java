package com.fendevan.storeapp.general.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread and hands its result back on the main thread, or null if the
 * task threw, so the caller always learns the task ended. All runners share one worker thread,
 * so tasks run one after another in the order they were started.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void executeAsync(final CustomCallable<R> callable) {
        callable.setUiForLoading();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                R r = null;
                try {
                    r = callable.call();
                } catch (Exception e) {
                    // A failed task still ends: setDataAfterLoading is called with null.
                    Log.e(TAG, "task failed", e);
                }
                final R result = r;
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
