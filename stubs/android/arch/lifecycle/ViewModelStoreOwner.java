// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

/** Something that keeps view models: the activity and fragment stand-ins. */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
