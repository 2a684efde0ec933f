// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value holder that delivers each new value, on the main thread, to observers whose owner is started
 * (or that observe forever); an observer whose owner is destroyed is removed.
 */
public abstract class LiveData<T> {

    private static final Object NOT_SET = new Object();

    private final Map<Observer<? super T>, Wrapper> observers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object data = NOT_SET;
    private int version;
    private int activeCount;

    private class Wrapper implements Lifecycle.StateObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Wrapper(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean shouldBeActive() {
            return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.State state) {
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            setActive(shouldBeActive());
        }

        void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            boolean wasInactive = activeCount == 0;
            activeCount += active ? 1 : -1;
            if (wasInactive && active) {
                onActive();
            }
            if (activeCount == 0 && !active) {
                onInactive();
            }
            if (active) {
                dispatch(this);
            }
        }
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // This stub silently ignores a repeated observer even when the owner differs, unlike the
        // library, which throws IllegalArgumentException in that case.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) {
            return;
        }
        Wrapper wrapper = new Wrapper(owner, observer);
        observers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
        wrapper.setActive(wrapper.shouldBeActive());
    }

    public void observeForever(Observer<? super T> observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        Wrapper wrapper = new Wrapper(null, observer);
        observers.put(observer, wrapper);
        wrapper.setActive(true);
    }

    public void removeObserver(Observer<? super T> observer) {
        Wrapper wrapper = observers.remove(observer);
        if (wrapper == null) {
            return;
        }
        if (wrapper.owner != null) {
            wrapper.owner.getLifecycle().removeObserver(wrapper);
        }
        wrapper.setActive(false);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    protected void setValue(T value) {
        // Any thread may call this in this stub; the library throws IllegalStateException unless
        // it is called on the main thread.
        version++;
        data = value;
        for (Wrapper wrapper : observers.values().toArray(new LiveData.Wrapper[0])) {
            dispatch(wrapper);
        }
    }

    protected void postValue(T value) {
        // Each call posts its own task, so every value is set in turn, unlike the library, which
        // keeps only the latest pending value.
        mainHandler.post(() -> setValue(value));
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Wrapper wrapper) {
        if (!wrapper.active || data == NOT_SET || wrapper.lastVersion >= version) {
            return;
        }
        if (!wrapper.shouldBeActive()) {
            wrapper.setActive(false);
            return;
        }
        wrapper.lastVersion = version;
        wrapper.observer.onChanged((T) data);
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }
}
