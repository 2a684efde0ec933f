// Stand-in for the Android support library (not served here): android.support.v7.widget.LinearLayoutManager.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/** Places a RecyclerView's items in one vertical or horizontal line (reverse layout is not supported). */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored here; the library lays items out from the end when it is true.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        this.orientation = orientation;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    @Override
    int layoutOrientation() {
        return orientation;
    }

    /** Position of the first item at least partly inside the list, or NO_POSITION. */
    public int findFirstVisibleItemPosition() {
        return findFirst(false);
    }

    /** Position of the first item wholly inside the list, or NO_POSITION. */
    public int findFirstCompletelyVisibleItemPosition() {
        return findFirst(true);
    }

    private int findFirst(boolean completely) {
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        boolean vertical = orientation == VERTICAL;
        int start = vertical ? recyclerView.getPaddingTop() : recyclerView.getPaddingLeft();
        int end = vertical ? recyclerView.getHeight() - recyclerView.getPaddingBottom()
                : recyclerView.getWidth() - recyclerView.getPaddingRight();
        for (int i = 0; i < recyclerView.holders.size(); i++) {
            View child = recyclerView.holders.get(i).itemView;
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childStart = vertical ? child.getTop() : child.getLeft();
            int childEnd = vertical ? child.getBottom() : child.getRight();
            boolean visible = completely ? childStart >= start && childEnd <= end && childEnd > childStart
                    : childStart < end && childEnd > start;
            if (visible) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /** The item view at that adapter position, or null. */
    public View findViewByPosition(int position) {
        if (recyclerView == null || position < 0 || position >= recyclerView.holders.size()) {
            return null;
        }
        // Off-screen positions give a view here; the library gives null for positions it has not
        // laid out.
        return recyclerView.holders.get(position).itemView;
    }
}
