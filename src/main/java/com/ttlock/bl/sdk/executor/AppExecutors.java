/*
 * Holds three executors: a background one that starts a fresh one-thread pool per task, a
 * one-thread pool that runs tasks in submission order, and one that posts tasks to the Android
 * main thread. The public constructor builds these defaults, and the package-private one takes any
 * three.
 */
package com.ttlock.bl.sdk.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private final Executor backgroundExecutor;
    private final Executor serialExecutor;
    private final Executor mainExecutor;

    AppExecutors(Executor backgroundExecutor, Executor serialExecutor,
                 Executor mainExecutor) {
        this.backgroundExecutor = backgroundExecutor;
        this.serialExecutor = serialExecutor;
        this.mainExecutor = mainExecutor;

    }

    public AppExecutors() {
        this(new BackgroundExecutor(), Executors.newFixedThreadPool(1),
                new MainThreadExecutor());
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post only queues the task on the main looper, so it runs later on the UI thread,
            // never inside execute.
            mainHandler.post(command);
        }
    }
}
