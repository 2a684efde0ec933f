/*
 * Computes per-item spacing for a grid RecyclerView so that every column has the same content
 * width and every gap between columns equals spacing. With includeEdge, the outer edges also get
 * the full spacing and the first row gets top spacing; without it, edges get none. The vertical
 * and horizontal branches use the same formulas.
 */
package com.mimefen.smartdevices.things.ui.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean vertical;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge,
                                     boolean vertical) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position; for example, with spanCount 3, position 7 is
        // column 1.
        int column = position % spanCount;

        if (vertical) {
         if (includeEdge) {
             if (position == 0) {
                 // Example with spanCount 3 and spacing 30: columns 0, 1, 2 get left 30, 20, 10
                 // and right 10, 20, 30, so each item gives up 40 and each inner gap is 10 + 20 =
                 // 30.
                 outRect.left = spacing - column * spacing / spanCount;
             } else {
                 // In vertical mode every item after the first uses the same left share as the
                 // first, so the gaps stay equal.
                 outRect.left = spacing - column * spacing / spanCount;
             }
             outRect.right = (column + 1) * spacing / spanCount;

             // Only the first row gets top spacing; every row gets bottom spacing, which forms the
             // gap between rows.
             if (position < spanCount) {
                 outRect.top = spacing;
             }
             outRect.bottom = spacing;
         } else {
             if (position == 0) {
                 // Example with spanCount 3 and spacing 30: columns 0, 1, 2 get left 0, 10, 20 and
                 // right 20, 10, 0, so each item gives up 20, the edges get nothing and inner gaps
                 // are 30.
                 outRect.left = column * spacing / spanCount;
             } else {
                 outRect.left = column * spacing / spanCount;
             }
             outRect.right = spacing - (column + 1) * spacing / spanCount;
             // Without edges, the first row gets no top spacing and every later row gets spacing
             // above it.
             if (position >= spanCount) {
                 outRect.top = spacing;
             }
         }
        } else {
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
