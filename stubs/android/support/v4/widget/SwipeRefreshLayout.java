// Stand-in for the Android support library (not served here): android.support.v4.widget.SwipeRefreshLayout.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds one scrolling child; pulling down while the child is at its top starts a refresh: the
 * spinner shows and the listener is told, until setRefreshing(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

    /** Told when the user pulls to refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private ProgressBar spinner;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private boolean pulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the spinner; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            if (spinner == null) {
                // The spinner appears only once a refresh starts and sits fixed at the top;
                // nothing follows the finger during the pull, unlike the library, whose indicator
                // moves down with the pull and slides back if the pull is too short.
                spinner = new ProgressBar(getContext());
            }
            if (spinner.getParent() == null) {
                addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            }
            spinner.bringToFront();
            spinner.setVisibility(VISIBLE);
        } else if (spinner != null) {
            spinner.setVisibility(GONE);
        }
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner) {
                return child;
            }
        }
        return null;
    }

    private boolean canPull() {
        View target = target();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                return pulling;
            case MotionEvent.ACTION_UP:
                if (pulling && ev.getY() - downY > triggerDistance) {
                    pulling = false;
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    return true;
                }
                pulling = false;
                return false;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return false;
            default:
                return pulling;
        }
    }
}
