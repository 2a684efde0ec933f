/*
 * A ScrollView whose scrolling can be turned off through setScrollingEnabled. When it is off, it
 * rejects the ACTION_DOWN that starts a gesture and never intercepts touches from its children, so
 * no new scroll can begin.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on down means this view gets no further events for that gesture;
            // other actions go straight to the superclass.
            return scrollingEnabled && super.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches are never taken from child views.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * Enable or disable scrolling of the ScrollView
     *
     * @param scrollingEnabled Parameter defining if it should be enabled (true) or disabled (false)
     */
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
}
