// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData whose value is computed on a background thread when it first becomes active and again
 * after each invalidate() while it has observers.
 */
public abstract class ComputableLiveData<T> {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final AtomicBoolean invalid = new AtomicBoolean(true);
    private final AtomicBoolean computing = new AtomicBoolean(false);
    private final LiveData<T> liveData = new LiveData<T>() {
        @Override
        protected void onActive() {
            EXECUTOR.execute(refresh);
        }
    };

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            boolean computed;
            do {
                computed = false;
                if (computing.compareAndSet(false, true)) {
                    try {
                        T value = null;
                        while (invalid.compareAndSet(true, false)) {
                            computed = true;
                            value = compute();
                        }
                        if (computed) {
                            postValue(value);
                        }
                    } finally {
                        computing.set(false);
                    }
                }
            } while (computed && invalid.get());
        }
    };

    private void postValue(T value) {
        liveData.postValue(value);
    }

    public LiveData<T> getLiveData() {
        return liveData;
    }

    /**
     * This stub sets the flag and reads hasActiveObservers on the calling thread, whereas the
     * library first moves to the main thread and only starts a refresh when the flag was clear.
     */
    public void invalidate() {
        invalid.set(true);
        if (liveData.hasActiveObservers()) {
            EXECUTOR.execute(refresh);
        }
    }

    protected abstract T compute();
}
