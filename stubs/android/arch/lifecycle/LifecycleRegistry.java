// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** A Lifecycle that its owner moves from state to state. */
public class LifecycleRegistry extends Lifecycle {

    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        // A new observer hears no catch-up states in this stub, unlike the library, which brings
        // it up to the current state.
        observers.add(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void markState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            if (observer instanceof StateObserver) {
                ((StateObserver) observer).onStateChanged(owner, newState);
            }
        }
    }
}
