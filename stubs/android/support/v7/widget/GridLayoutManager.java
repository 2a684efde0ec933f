// Stand-in for the Android support library (not served here): android.support.v7.widget.GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;

/** Places a RecyclerView's items in rows of spanCount equal cells. */
public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
    }

    @Override
    int layoutSpanCount() {
        return spanCount;
    }
}
