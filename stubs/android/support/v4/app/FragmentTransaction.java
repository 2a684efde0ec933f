// Stand-in for the Android support library (not served here): android.support.v4.app.FragmentTransaction.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/** A set of fragment adds, replaces and removes, carried out on commit. */
public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.add(null, containerViewId, fragment, tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.replace(containerViewId, fragment, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    /** Carries the operations out at once, in order. */
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        // The operations run right away on the calling thread, whereas the library's commit
        // schedules them for the main thread and only commitNow runs them before returning.
        for (Runnable op : ops) {
            op.run();
        }
        return -1;
    }

    public void commitNow() {
        commit();
    }
}
