/*
 * Draws a row of page dots over the bottom of a horizontally scrolling RecyclerView and marks the
 * page of its first visible item. getItemOffsets reserves a strip under every item. onDrawOver
 * runs after the items are drawn: it lays out all dots in the inactive colour, then repaints the
 * current one in the active colour, shifted by how far the page has been swiped. Both draw steps
 * share one Paint and set their own colour before drawing.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Sizes are in pixels scaled by the system display density. At density 2, dotSpacing is 16 px
     * and dotRadius 6 px, but only half of dotRadius, 3 px, is used as the radius actually drawn.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int bottomInset = (int) (3 * density);
    private final float strokeWidth = 3 * density;
    private final float dotRadius = 3 * density;
    private final float dotSpacing = 8 * density;
    private int activeColor = 0xFFD8D8D8;
    private int inactiveColor = 0xFF6b6b6b;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final Paint paint = new Paint();

    /**
     * The paint draws stroked circles with round caps, so the visible size of each dot is the
     * drawn radius plus half the stroke width.
     */
    public PageIndicatorDecoration(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = dotRadius * itemCount;
        // Width example at density 2 with three items: 3×6 + 2×16 = 50 px, so in a 500 px wide
        // list the first dot centre sits at 225. The max with 0 stops an empty adapter from giving
        // negative padding.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * dotSpacing;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - 12 - bottomInset / 2F;

        drawInactiveDots(c, indicatorStartX, indicatorPosY, itemCount);

        // The list must use a LinearLayoutManager or this cast throws. The first visible item is
        // treated as the current page.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // swipe progress of the active item
        float progress = interpolator.getInterpolation(left * -1 / (float) width);
        // As the item scrolls left, its left edge goes from 0 to -width, so -left/width runs from
        // 0 to 1. For example, left -250 with width 1000 gives 0.25, which the
        // accelerate-decelerate curve maps to about 0.15.
        drawActiveDot(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);

    }

    /**
     * Dot centres step by dotRadius + dotSpacing, which is 22 px at density 2, giving centres 225,
     * 247 and 269 for three items.
     */
    private void drawInactiveDots(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        paint.setColor(inactiveColor);
        float itemWidth = dotRadius + dotSpacing;

        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(indicatorStartX, indicatorPosY, (dotRadius / 2), paint);
            indicatorStartX += itemWidth;
        }
    }

    private void drawActiveDot(Canvas c, float indicatorStartX, float indicatorPosY, int highlightPosition, float progress, int itemCount) {
        paint.setColor(activeColor);
        float itemWidth = dotRadius + dotSpacing;

            // A progress of exactly 0 means the page is at rest. Otherwise the active dot moves
            // right by at most dotRadius, and the next dot, if there is one, is also drawn in the
            // active colour.
            if (progress == 0F) {
                // no swipe, draw a normal indicator
                float highlightStart = indicatorStartX + itemWidth * highlightPosition;
                c.drawCircle(highlightStart, indicatorPosY, (dotRadius / 2), paint);
            } else {

                    float left = indicatorStartX + (itemWidth * highlightPosition);
                    float animProgress = dotRadius * progress;
                    c.drawCircle(animProgress + left, indicatorPosY, (dotRadius / 2), paint);
                    if (highlightPosition < itemCount - 1) {
                        c.drawCircle(left + itemWidth, indicatorPosY, (dotRadius / 2), paint);
                    }
            }

    }

    /**
     * Every item gets bottomInset of empty space below it, which is the strip the dots are drawn
     * near.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.bottom = bottomInset;
    }
}
