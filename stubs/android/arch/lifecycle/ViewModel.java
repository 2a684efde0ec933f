// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

/** Holds a screen's data across its owner's life; cleared when the owner is finished. */
public abstract class ViewModel {

    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
