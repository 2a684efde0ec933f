// Stand-in for the Android support library (not served here): android.support.v7.widget.DefaultItemAnimator.
package android.support.v7.widget;

/** The default item animator; item changes show at once. */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
