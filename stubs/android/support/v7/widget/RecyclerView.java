// Stand-in for the Android support library (not served here): android.support.v7.widget.RecyclerView.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that makes and binds one ViewHolder per adapter item (no recycling) and lays the item
 * views out in a line or a grid as its LinearLayoutManager/GridLayoutManager says. Dragging
 * scrolls it; a snap helper settles it on the nearest item. Item decorations give item offsets and
 * draw under/over the items; item touch listeners see every touch; scroll listeners hear scrolls.
 */
public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Holds an item's view and knows where it is in the list. */
    public abstract static class ViewHolder {
        public final View itemView;
        RecyclerView owner;
        int itemViewType;
        final Rect decorInsets = new Rect();

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return owner == null ? NO_POSITION : owner.holders.indexOf(this);
        }

        public final int getLayoutPosition() {
            return getAdapterPosition();
        }
    }

    /** Makes and binds the item views; its notify calls update the lists showing it. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.syncAll();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.syncItem(position);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.removeItem(position);
            }
        }

        @SuppressWarnings("unchecked")
        final void bindHolder(ViewHolder holder, int position) {
            onBindViewHolder((VH) holder, position);
        }

        final void addObserver(RecyclerView view) {
            observers.add(view);
        }

        final void removeObserver(RecyclerView view) {
            observers.remove(view);
        }
    }

    /** Says how the items are placed: the line or grid managers. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        int layoutOrientation() {
            return VERTICAL;
        }

        int layoutSpanCount() {
            return 1;
        }
    }

    /** Adds space around items and draws under or over them. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    /** Animates item changes (changes here show at once). */
    public abstract static class ItemAnimator {
    }

    /** Sees the list's touches before its items and its own scrolling do. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    /** Hears scroll state changes and scrolls. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** The state handed to decorations. */
    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private final Rect tmpRect = new Rect();
    private Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator;
    SnapHelper snapHelper;
    private OnItemTouchListener activeItemTouchListener;
    private boolean binding;
    private boolean syncPending;
    private int scrollOffset;
    private int pendingScrollPosition = NO_POSITION;
    private int scrollState = SCROLL_STATE_IDLE;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downMain;
    private float lastMain;
    private int dragStartItem = NO_POSITION;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    // ---- adapter and holders ----

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.removeObserver(this);
        }
        for (ViewHolder holder : holders) {
            holder.owner = null;
            removeView(holder.itemView);
        }
        holders.clear();
        scrollOffset = 0;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.addObserver(this);
            adapter.onAttachedToRecyclerView(this);
        }
        syncAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Brings the holders in line with the adapter: same-type holders are rebound in place. */
    void syncAll() {
        // A notify that arrives while holders are being bound is put off to a posted call here;
        // the library instead throws an IllegalStateException for a notify made while it is
        // computing a layout.
        if (binding) {
            if (!syncPending) {
                syncPending = true;
                post(() -> {
                    syncPending = false;
                    syncAll();
                });
            }
            return;
        }
        binding = true;
        try {
            int count = adapter == null ? 0 : adapter.getItemCount();
            List<ViewHolder> next = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                int type = adapter.getItemViewType(i);
                ViewHolder holder = i < holders.size() ? holders.get(i) : null;
                if (holder == null || holder.itemViewType != type) {
                    holder = createHolder(type);
                }
                next.add(holder);
            }
            for (ViewHolder old : holders) {
                if (!next.contains(old)) {
                    old.owner = null;
                    removeView(old.itemView);
                }
            }
            holders.clear();
            holders.addAll(next);
            for (ViewHolder holder : holders) {
                holder.owner = this;
                if (holder.itemView.getParent() == null) {
                    addView(holder.itemView);
                }
            }
            for (int i = 0; i < holders.size(); i++) {
                adapter.bindHolder(holders.get(i), i);
            }
        } finally {
            binding = false;
        }
        requestLayout();
        invalidate();
    }

    private ViewHolder createHolder(int type) {
        // There is no check that the new item view has no parent; the library throws when
        // onCreateViewHolder returns a view that is already attached. Here such a view is kept
        // under its old parent, because syncAll adds only parentless views.
        ViewHolder holder = adapter.onCreateViewHolder(this, type);
        holder.itemViewType = type;
        return holder;
    }

    void syncItem(int position) {
        if (binding || adapter == null || position < 0 || position >= holders.size()) {
            syncAll();
            return;
        }
        binding = true;
        try {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = holders.get(position);
            if (holder.itemViewType != type) {
                holder.owner = null;
                removeView(holder.itemView);
                holder = createHolder(type);
                holder.owner = this;
                holders.set(position, holder);
                addView(holder.itemView);
            }
            adapter.bindHolder(holder, position);
        } finally {
            binding = false;
        }
        requestLayout();
        invalidate();
    }

    void removeItem(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        ViewHolder holder = holders.remove(position);
        holder.owner = null;
        removeView(holder.itemView);
        requestLayout();
    }

    ViewHolder holderForView(View view) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == view) {
                return holder;
            }
        }
        return null;
    }

    /** The adapter position of an item view of this list, or NO_POSITION. */
    public int getChildAdapterPosition(View child) {
        ViewHolder holder = holderForView(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    /** The topmost item view under the point (in this view's coordinates), or null. */
    public View findChildViewUnder(float x, float y) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            View child = holders.get(i).itemView;
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft() + child.getTranslationX() && x <= child.getRight() + child.getTranslationX()
                    && y >= child.getTop() + child.getTranslationY() && y <= child.getBottom() + child.getTranslationY()) {
                return child;
            }
        }
        return null;
    }

    // ---- configuration ----

    public void setLayoutManager(LayoutManager layoutManager) {
        if (layout != null) {
            layout.recyclerView = null;
        }
        layout = layoutManager;
        if (layoutManager != null) {
            if (layoutManager.recyclerView != null && layoutManager.recyclerView != this) {
                throw new IllegalArgumentException("LayoutManager " + layoutManager + " is already attached to a RecyclerView");
            }
            layoutManager.recyclerView = this;
        }
        scrollOffset = 0;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Brings the item to the start of the list (as far as the list can scroll). */
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        requestLayout();
        if (getWidth() > 0 || getHeight() > 0) {
            applyPendingScroll();
        }
    }

    // ---- measuring and layout ----

    private boolean vertical() {
        return layout == null || layout.layoutOrientation() == VERTICAL;
    }

    private int span() {
        return layout == null ? 1 : Math.max(1, layout.layoutSpanCount());
    }

    private void updateDecorInsets(ViewHolder holder) {
        Rect insets = holder.decorInsets;
        insets.set(0, 0, 0, 0);
        state.itemCount = holders.size();
        for (ItemDecoration decoration : decorations) {
            tmpRect.set(0, 0, 0, 0);
            decoration.getItemOffsets(tmpRect, holder.itemView, this, state);
            insets.left += tmpRect.left;
            insets.top += tmpRect.top;
            insets.right += tmpRect.right;
            insets.bottom += tmpRect.bottom;
        }
    }

    private static int marginStart(View child, boolean vertical, boolean main) {
        LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof MarginLayoutParams)) {
            return 0;
        }
        MarginLayoutParams mlp = (MarginLayoutParams) lp;
        return (vertical == main) ? mlp.topMargin : mlp.leftMargin;
    }

    private static int marginTotal(View child, boolean vertical, boolean main) {
        LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof MarginLayoutParams)) {
            return 0;
        }
        MarginLayoutParams mlp = (MarginLayoutParams) lp;
        return (vertical == main) ? mlp.topMargin + mlp.bottomMargin : mlp.leftMargin + mlp.rightMargin;
    }

    private static int insetStart(ViewHolder holder, boolean vertical, boolean main) {
        return (vertical == main) ? holder.decorInsets.top : holder.decorInsets.left;
    }

    private static int insetTotal(ViewHolder holder, boolean vertical, boolean main) {
        Rect r = holder.decorInsets;
        return (vertical == main) ? r.top + r.bottom : r.left + r.right;
    }

    /** The main-axis spec of a scrolling list: match_parent fills the list, wrap_content is free. */
    private static int mainAxisSpec(int parentSize, int parentMode, int used, int childDimension) {
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (childDimension == LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, parentSize - used), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
            return;
        }
        boolean vertical = vertical();
        int span = span();
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossSize = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding);
        int mainMode = MeasureSpec.getMode(mainSpec);
        int mainSize = Math.max(0, MeasureSpec.getSize(mainSpec) - mainPadding);
        // Each grid cell gets crossSize / span, and the remainder of the division is left empty at
        // the far end: 100 px over 3 spans gives three 33 px cells and 1 px unused. The library
        // spreads that remainder over the cells instead.
        int cell = span > 1 ? crossSize / span : crossSize;

        int content = 0;
        int crossMax = span > 1 ? cell * span : 0;
        int rowMain = 0;
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            updateDecorInsets(holder);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int crossUsed = insetTotal(holder, vertical, false) + marginTotal(child, vertical, false);
            int mainUsed = insetTotal(holder, vertical, true) + marginTotal(child, vertical, true);
            int lpCross = vertical ? lp.width : lp.height;
            int lpMain = vertical ? lp.height : lp.width;
            int childCrossSpec = span > 1
                    ? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, crossMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY), crossUsed, lpCross)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(crossSize, crossMode), crossUsed, lpCross);
            int childMainSpec = mainAxisSpec(mainSize, mainMode, mainUsed, lpMain);
            if (vertical) {
                child.measure(childCrossSpec, childMainSpec);
            } else {
                child.measure(childMainSpec, childCrossSpec);
            }
            int measuredMain = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainUsed;
            int measuredCross = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossUsed;
            rowMain = Math.max(rowMain, measuredMain);
            if (span == 1) {
                crossMax = Math.max(crossMax, measuredCross);
            }
            if (i % span == span - 1 || i == holders.size() - 1) {
                content += rowMain;
                rowMain = 0;
            }
        }
        int measuredMain = resolveSize(content + mainPadding, mainSpec);
        int measuredCross = resolveSize(crossMax + crossPadding, crossSpec);
        if (vertical) {
            setMeasuredDimension(measuredCross, measuredMain);
        } else {
            setMeasuredDimension(measuredMain, measuredCross);
        }
        // A match_parent item of a line list fills the final width (height when horizontal).
        if (span == 1 && crossMode != MeasureSpec.EXACTLY) {
            int finalCross = measuredCross - crossPadding;
            for (ViewHolder holder : holders) {
                View child = holder.itemView;
                int lpCross = vertical ? child.getLayoutParams().width : child.getLayoutParams().height;
                if (child.getVisibility() != GONE && lpCross == LayoutParams.MATCH_PARENT) {
                    int used = insetTotal(holder, vertical, false) + marginTotal(child, vertical, false);
                    int exact = MeasureSpec.makeMeasureSpec(Math.max(0, finalCross - used), MeasureSpec.EXACTLY);
                    int main = MeasureSpec.makeMeasureSpec(vertical ? child.getMeasuredHeight() : child.getMeasuredWidth(),
                            MeasureSpec.EXACTLY);
                    if (vertical) {
                        child.measure(exact, main);
                    } else {
                        child.measure(main, exact);
                    }
                }
            }
        }
    }

    /** Start of each item along the scrolling axis, in content coordinates (no scroll applied). */
    private int[] itemStarts(int[] contentLength) {
        boolean vertical = vertical();
        int span = span();
        int[] starts = new int[holders.size()];
        int rowStart = vertical ? getPaddingTop() : getPaddingLeft();
        int rowMain = 0;
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            starts[i] = rowStart;
            if (child.getVisibility() != GONE) {
                int main = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth())
                        + insetTotal(holder, vertical, true) + marginTotal(child, vertical, true);
                rowMain = Math.max(rowMain, main);
            }
            if (i % span == span - 1 || i == holders.size() - 1) {
                rowStart += rowMain;
                rowMain = 0;
            }
        }
        contentLength[0] = rowStart + (vertical ? getPaddingBottom() : getPaddingRight());
        return starts;
    }

    private int maxScroll() {
        int[] length = new int[1];
        itemStarts(length);
        int viewport = vertical() ? getHeight() : getWidth();
        return Math.max(0, length[0] - viewport);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) {
            return;
        }
        boolean vertical = vertical();
        int span = span();
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int crossSize = (vertical ? (r - l) - getPaddingLeft() - getPaddingRight() : (b - t) - getPaddingTop() - getPaddingBottom());
        int cell = span > 1 ? crossSize / span : crossSize;
        int[] length = new int[1];
        int[] starts = itemStarts(length);
        int viewport = vertical ? b - t : r - l;
        int max = Math.max(0, length[0] - viewport);
        if (pendingScrollPosition != NO_POSITION && pendingScrollPosition < starts.length) {
            scrollOffset = starts[pendingScrollPosition] - (vertical ? getPaddingTop() : getPaddingLeft());
        }
        pendingScrollPosition = NO_POSITION;
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            int column = i % span;
            int mainPos = starts[i] + insetStart(holder, vertical, true) + marginStart(child, vertical, true) - scrollOffset;
            int crossPos = crossStart + (span > 1 ? column * cell : 0) + insetStart(holder, vertical, false)
                    + marginStart(child, vertical, false);
            if (vertical) {
                child.layout(crossPos, mainPos, crossPos + child.getMeasuredWidth(), mainPos + child.getMeasuredHeight());
            } else {
                child.layout(mainPos, crossPos, mainPos + child.getMeasuredWidth(), crossPos + child.getMeasuredHeight());
            }
        }
    }

    private void applyPendingScroll() {
        if (pendingScrollPosition == NO_POSITION || layout == null) {
            return;
        }
        int[] length = new int[1];
        int[] starts = itemStarts(length);
        if (pendingScrollPosition >= starts.length) {
            return;
        }
        int target = starts[pendingScrollPosition] - (vertical() ? getPaddingTop() : getPaddingLeft());
        pendingScrollPosition = NO_POSITION;
        scrollContentBy(target - scrollOffset);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, 0, 0);
        }
    }

    /** Moves the items by delta along the list (clamped); returns how far they moved. */
    int scrollContentBy(int delta) {
        int target = Math.max(0, Math.min(scrollOffset + delta, maxScroll()));
        int moved = target - scrollOffset;
        if (moved == 0) {
            return 0;
        }
        scrollOffset = target;
        boolean vertical = vertical();
        for (ViewHolder holder : holders) {
            if (vertical) {
                holder.itemView.offsetTopAndBottom(-moved);
            } else {
                holder.itemView.offsetLeftAndRight(-moved);
            }
        }
        invalidate();
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, vertical ? 0 : moved, vertical ? moved : 0);
        }
        return moved;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (layout == null || !vertical()) {
            return false;
        }
        return direction < 0 ? scrollOffset > 0 : scrollOffset < maxScroll();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (layout == null || vertical()) {
            return false;
        }
        return direction < 0 ? scrollOffset > 0 : scrollOffset < maxScroll();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this, state);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(c, this, state);
        }
    }

    // ---- touch ----

    private void setScrollState(int newState) {
        if (newState == scrollState) {
            return;
        }
        scrollState = newState;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (activeItemTouchListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                activeItemTouchListener = null;
            } else {
                activeItemTouchListener.onTouchEvent(this, ev);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    activeItemTouchListener = null;
                }
                return true;
            }
        }
        // Item touch listeners are asked here, ahead of the children, on every event, even after a
        // child has called requestDisallowInterceptTouchEvent. The library asks them from
        // onInterceptTouchEvent, which a disallowing child skips. A true returned on ACTION_CANCEL
        // is also honoured here, whereas the library ignores it.
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, ev)) {
                activeItemTouchListener = listener;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    private float mainCoordinate(MotionEvent ev) {
        return vertical() ? ev.getY() : ev.getX();
    }

    /**
     * Dragging starts only when the content is longer than the list. The library's
     * LinearLayoutManager goes by orientation alone, so there even a short list takes the drag and
     * reports SCROLL_STATE_DRAGGING.
     */
    private boolean canScrollMain() {
        return layout != null && maxScroll() > 0;
    }

    private void startDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMain = lastMain = mainCoordinate(ev);
                dragStartItem = snapHelper == null ? NO_POSITION : snapHelper.closestPosition(this);
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (scrollState != SCROLL_STATE_DRAGGING && canScrollMain()
                        && Math.abs(mainCoordinate(ev) - downMain) > touchSlop) {
                    lastMain = mainCoordinate(ev);
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    finishDrag(false);
                }
                break;
            default:
                break;
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (layout == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMain = lastMain = mainCoordinate(ev);
                dragStartItem = snapHelper == null ? NO_POSITION : snapHelper.closestPosition(this);
                trackVelocity(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                float now = mainCoordinate(ev);
                if (scrollState != SCROLL_STATE_DRAGGING && canScrollMain() && Math.abs(now - downMain) > touchSlop) {
                    startDrag();
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scrollContentBy((int) (lastMain - now));
                }
                lastMain = now;
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    finishDrag(true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    finishDrag(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    /** Ends a drag; with a snap helper the list settles on an item (a fling goes one item on). */
    private void finishDrag(boolean released) {
        // Without a snap helper a release just stops the list where it is, with no fling momentum;
        // the library keeps scrolling after a fast release.
        if (snapHelper != null) {
            int direction = 0;
            if (released && velocityTracker != null) {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = vertical() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    direction = velocity < 0 ? 1 : -1;
                }
            }
            int target = snapHelper.closestPosition(this);
            if (direction != 0 && target == dragStartItem && target != NO_POSITION) {
                target = Math.max(0, Math.min(holders.size() - 1, target + direction));
            }
            if (target != NO_POSITION) {
                setScrollState(SCROLL_STATE_SETTLING);
                View child = holders.get(target).itemView;
                int childStart = vertical() ? child.getTop() : child.getLeft();
                int childSize = vertical() ? child.getHeight() : child.getWidth();
                int viewport = vertical() ? getHeight() : getWidth();
                // The snap is applied in one jump, so SETTLING and IDLE are reported back to back;
                // the library scrolls smoothly to the snapped item and stays SETTLING until it
                // arrives.
                scrollContentBy(childStart + childSize / 2 - viewport / 2);
            }
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    // ---- layout params for inflated item views ----

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Item views get plain MarginLayoutParams here; the library's layout managers give
        // RecyclerView.LayoutParams, and its checkLayoutParams asks the layout manager.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
