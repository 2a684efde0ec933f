// Stand-in for the Android support library (not served here): android.support.v4.view.ViewPager.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of its adapter at a time, keeping the pages next to it ready; pages sit side by
 * side and the pager scrolls to the current one. A horizontal swipe of a quarter width turns the page.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    /** Told when pages scroll or change. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int curItem;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.detachPager(this);
            adapter.startUpdate(this);
            for (ItemInfo item : items) {
                adapter.destroyItem(this, item.position, item.object);
            }
            adapter.finishUpdate(this);
            items.clear();
        }
        adapter = newAdapter;
        curItem = 0;
        if (adapter != null) {
            adapter.attachPager(this);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * The smoothScroll flag is ignored: the pager always jumps straight to the page with scrollTo,
     * whereas the library animates the move when the flag is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        populate();
        scrollTo(curItem * pageWidth(), 0);
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    void dataSetChanged() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (ItemInfo item : new ArrayList<>(items)) {
            int newPosition = adapter.getItemPosition(item.object);
            if (newPosition == PagerAdapter.POSITION_NONE) {
                items.remove(item);
                adapter.destroyItem(this, item.position, item.object);
            } else if (newPosition != PagerAdapter.POSITION_UNCHANGED) {
                item.position = newPosition;
            }
        }
        adapter.finishUpdate(this);
        curItem = Math.max(0, Math.min(curItem, count - 1));
        populate();
        requestLayout();
    }

    /** Makes the pages next to the current one and drops the others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int first = Math.max(0, curItem - 1);
        int last = Math.min(count - 1, curItem + 1);
        adapter.startUpdate(this);
        for (ItemInfo item : new ArrayList<>(items)) {
            if (item.position < first || item.position > last) {
                items.remove(item);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo item = new ItemInfo();
                item.position = position;
                item.object = adapter.instantiateItem(this, position);
                items.add(item);
            }
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo item : items) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo item : items) {
            if (adapter.isViewFromObject(child, item.object)) {
                return item;
            }
        }
        return null;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = (r - l) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = adapter == null ? null : infoForChild(child);
            // A view the adapter does not know is kept off the screen.
            int position = item == null ? -2 : item.position;
            int left = getPaddingLeft() + position * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging) {
            scrollTo(curItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A horizontal move past the slop always takes the gesture here; the library first
                // checks whether a child under the finger can scroll that way and, if one can,
                // leaves the gesture to it.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int width = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int max = (adapter.getCount() - 1) * width;
                    int x = Math.max(0, Math.min(max, (int) (curItem * width - dx)));
                    scrollTo(x, 0);
                    if (width > 0) {
                        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                            // onPageScrolled is reported only while a finger drags; the library
                            // also reports it while a released page settles and during
                            // setCurrentItem scrolls.
                            listener.onPageScrolled(x / width, (x % width) / (float) width, x % width);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float moved = ev.getX() - downX;
                    int target = curItem;
                    // Only distance decides here: a release past a quarter of the page width turns
                    // the page, however fast or slow the finger moved, while the library also
                    // weighs the fling velocity.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(moved) > width / 4f) {
                        target = moved < 0 ? curItem + 1 : curItem - 1;
                    }
                    setCurrentItem(target, true);
                    scrollTo(curItem * width, 0);
                    // A release goes straight from DRAGGING to IDLE, since the page jumps into
                    // place; the library passes through SCROLL_STATE_SETTLING while the page
                    // animates.
                    for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                        listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
