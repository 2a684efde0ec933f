// Stand-in for Google Play services tasks (not served here): blocking wait on a task.
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    /** Blocks a background thread until the task completes; a failure comes as ExecutionException. */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        task.awaitCompletion();
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }
}
