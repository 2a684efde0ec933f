// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

/** Receives a LiveData's values. */
public interface Observer<T> {
    void onChanged(T t);
}
