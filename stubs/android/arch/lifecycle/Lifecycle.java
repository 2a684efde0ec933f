// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

/** The states an owner passes through; observers hear each change. */
public abstract class Lifecycle {

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    /** Told of each state change of the owner. */
    public interface StateObserver extends LifecycleObserver {
        /**
         * Gets states here; the library passes Events.
         */
        void onStateChanged(LifecycleOwner owner, State state);
    }

    public abstract void addObserver(LifecycleObserver observer);

    public abstract void removeObserver(LifecycleObserver observer);

    public abstract State getCurrentState();
}
