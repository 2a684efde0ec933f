package com.ttlock.bl.sdk.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each task on a one-thread pool of its own; the pool is shut down right after its task is
 * queued, so the thread ends with the task.
 */
public class BackgroundExecutor implements Executor {

    @Override
    public void execute(Runnable runnable) {
        final ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.execute(runnable);
        pool.shutdown();
    }
}
