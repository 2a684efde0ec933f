// Stand-in for Google Play services tasks (not served here): an asynchronous result with listeners.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completed once through TaskCompletionSource. Listeners run on the main thread, also when added
 * after completion; a listener bound to an Activity is skipped once that Activity is destroyed.
 */
public class Task<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    void complete(TResult value, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
            lock.notifyAll();
        }
        for (Runnable r : toRun) {
            onMain(r);
        }
    }

    private void whenComplete(Runnable r) {
        synchronized (lock) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        onMain(r);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    void awaitCompletion() throws InterruptedException {
        synchronized (lock) {
            while (!complete) {
                lock.wait();
            }
        }
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    /**
     * This stub has no cancelled state, unlike the real Task, so a task here ends only in success
     * or failure.
     */
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        synchronized (lock) {
            if (complete && exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
        }
        return getResult();
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    /**
     * The listener is skipped only once the Activity is destroyed; the real Task removes an
     * Activity-scoped listener at the Activity's onStop, so here a stopped but living Activity is
     * still called.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        whenComplete(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            Exception e = getException();
            if (e != null) {
                listener.onFailure(e);
            }
        });
        return this;
    }
}
