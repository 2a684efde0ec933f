// Stand-in for the Android support library (not served here): android.support.v7.widget.PagerSnapHelper.
package android.support.v7.widget;

import android.view.View;

/** Settles the list with one item centred, like pages (a fling turns one page). */
public class PagerSnapHelper extends SnapHelper {

    @Override
    int closestPosition(RecyclerView recyclerView) {
        boolean vertical = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) recyclerView.getLayoutManager()).layoutOrientation() == RecyclerView.VERTICAL;
        // The centre is taken as half the full size with padding ignored; the library measures it
        // inside the padding when the list clips to its padding.
        int center = vertical ? recyclerView.getHeight() / 2 : recyclerView.getWidth() / 2;
        int best = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerView.holders.size(); i++) {
            View child = recyclerView.holders.get(i).itemView;
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childCenter = vertical ? (child.getTop() + child.getBottom()) / 2 : (child.getLeft() + child.getRight()) / 2;
            int distance = Math.abs(childCenter - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }
}
