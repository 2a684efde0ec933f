/*
 * Turns raw RecyclerView touches into item click and long-press callbacks by feeding them to a
 * GestureDetector. A tap is reported from onInterceptTouchEvent when the detector sees a single
 * tap up over a child. A long press is reported from the detector's own callback. The listener
 * never intercepts, so scrolling and child views behave as usual.
 */
package com.mimefen.smartdevices.things.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
                                     OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on the up event of
                // a tap, which is what onInterceptTouchEvent tests.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Finds the row under the press point; a press between rows reports nothing.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && listener != null) {
                    listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // the child view from child view we get position of child view on which user perform tap event
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1), for example while the layout is
            // changing, so callers must check it.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }

        // Returning false leaves every event to the RecyclerView, so taps are seen here without
        // blocking scrolling.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
