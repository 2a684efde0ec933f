// Stand-in for the Android support library (not served here): android.support.v7.widget.SnapHelper.
package android.support.v7.widget;

/** Settles a RecyclerView on an item when a drag ends. */
public abstract class SnapHelper {

    /** From now on the list settles on the item this helper picks. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Null only returns; the real one detaches.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.snapHelper != null && recyclerView.snapHelper != this) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        recyclerView.snapHelper = this;
    }

    /** The adapter position to settle on, or NO_POSITION. */
    abstract int closestPosition(RecyclerView recyclerView);
}
