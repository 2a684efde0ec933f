package com.ttlock.bl.sdk.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps a one-thread pool; the pool is shut down right after the first task is queued.
 */
public class BackgroundExecutor implements Executor {
    private final ExecutorService pool = Executors.newFixedThreadPool(1);

    // The pool is shut down after the first task, so this executor runs a single task only.
    @Override
    public void execute(Runnable runnable) {
        // A second call after shutdown makes the pool reject the task and throw
        // RejectedExecutionException.
        pool.execute(runnable);
        pool.shutdown();
    }
}
