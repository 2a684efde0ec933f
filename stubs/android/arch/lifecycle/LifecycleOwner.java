// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

/** Something with a lifecycle: the activity and fragment stand-ins. */
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
