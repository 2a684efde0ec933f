// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

/** Marks a class that observes a Lifecycle. */
public interface LifecycleObserver {
}
