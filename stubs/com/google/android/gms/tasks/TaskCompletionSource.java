// Stand-in for Google Play services tasks (not served here): the producer side of a Task.
package com.google.android.gms.tasks;

/** Completes its task once; the stand-in services use it to hand results to the app. */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
