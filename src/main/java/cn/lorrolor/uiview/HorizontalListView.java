/*
 * Lays an adapter's items out in a horizontal strip and scrolls it by drag, fling or scrollTo.
 * Touch events feed a GestureDetector whose listener either changes nextX directly (drag) or
 * starts the Scroller (fling, scrollTo), then calls requestLayout. onLayout clamps nextX to
 * 0..maxX, drops children that left the view, adds new ones from the adapter and shifts all of
 * them by the scroll delta. While the Scroller runs, onLayout posts another requestLayout, so an
 * animation advances one layout pass at a time. A data change only sets a flag, and the next
 * layout rebuilds every child at the same scroll position.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's items out side by side and scrolls horizontally (the recent
 * photos strip of CameraSelectView). Only the items in view are attached; items scrolled out are
 * kept for reuse as convertView. A tap on an item calls the OnItemClickListener, a long press the
 * OnItemLongClickListener; a fling keeps scrolling and slows down.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public ListAdapter adapter;
    /**
     * Adapter position of the leftmost and one past the rightmost attached child.
     */
    public int leftIndex = -1;
    /**
     * Starting at -1 and 0, the first fill appends position 0 on the right, and the left fill
     * stops at once because leftIndex is below zero.
     */
    public int rightIndex = 0;
    /**
     * Scroll offset of the strip: currentX is where the content is drawn, nextX where it goes.
     */
    public int currentX;
    public int nextX;
    /**
     * Stays at Integer.MAX_VALUE until the last adapter item has been attached and its right edge
     * is known, so scrolling right has no bound before that.
     */
    public int maxX = Integer.MAX_VALUE;
    /**
     * Left edge of the leftmost attached child, relative to the view.
     */
    public int displayOffset = 0;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    /**
     * Views removed while scrolling are handed back to adapter.getView as convertView; poll gives
     * null when the queue is empty, and the adapter then has to build a new view.
     */
    public final Queue<View> recycledViews = new LinkedList<>();
    /**
     * Read and cleared in onLayout, which holds the same lock as the observer that sets it.
     */
    public boolean dataChanged = false;

    public final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                // Only flags the change; onLayout does the rebuild so it can keep the current
                // scroll offset.
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this drops the scroll position and returns to the start of the
            // list.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private synchronized void initView() {
        leftIndex = -1;
        rightIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        // A new Scroller on every reset discards any fling that was running.
        scroller = new Scroller(getContext());
        // initView runs again on every reset and data change, but the detector is created only
        // once.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        // Clearing the queue keeps views built by a previous adapter from being passed as
        // convertView to a new one.
        recycledViews.clear();
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter from triggering layouts of this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount() || getChildCount() == 0) {
            return;
        }
        // Items are assumed to be as wide as the first attached one.
        int itemWidth = getChildAt(0).getMeasuredWidth();
        // For example, position 3 with items 120 px wide scrolls to an offset of 360.
        scrollTo(position * itemWidth);
    }

    /**
     * Scrolls the strip so that x pixels of content lie left of the view.
     */
    public synchronized void scrollTo(int x) {
        // Animates from nextX by the remaining distance, e.g. nextX 100 and x 360 give a 260 px
        // scroll; onLayout reads getCurrX on each pass.
        scroller.startScroll(nextX, 0, x - nextX, 0);
        requestLayout();
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout does not request another layout; viewPos -1 appends and 0 prepends.
        addViewInLayout(child, viewPos, params, true);
        // Default height is at most the view's height; the default params (WRAP_CONTENT wide,
        // MATCH_PARENT high) take the EXACTLY branch below.
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        if (params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        }
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Keep the scroll position but rebuild every child from the new data.
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            // initView zeroed currentX, so dx becomes minus the old offset: the fill rebuilds from
            // position 0 and positionItems shifts the children left by that offset.
            nextX = oldCurrentX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Stopping the Scroller at either bound ends a fling at the edge instead of pushing
        // further.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // Positive when content moves right; e.g. currentX 200 and nextX 250 give -50, so every
        // child shifts 50 px left.
        int dx = currentX - nextX;

        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);

        currentX = nextX;
        if (!scroller.isFinished()) {
            // Posting the request lets the animation advance on a later pass instead of inside
            // this layout.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        int edge = 0;
        // getChildAt gives null when no child is attached, and the edge then stays 0.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Appends while the shifted right edge is still inside the view; e.g. width 480, edge 400
        // and dx -50 give 350, so another item is added.
        while (rightEdge + dx < getWidth() && rightIndex < adapter.getCount()) {
            View child = adapter.getView(rightIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightIndex == adapter.getCount() - 1) {
                // The last item is attached: the content ends here.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // leftIndex is the position of the next item to prepend; the loop ends once it reaches -1.
        while (leftEdge + dx > 0 && leftIndex >= 0) {
            View child = adapter.getView(leftIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftIndex--;
            // Moving displayOffset left by the new width places the prepended child just before
            // the others in positionItems.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // A child whose shifted right edge is at or left of 0 is fully out of view; displayOffset
        // advances by its width so the next child keeps its place.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycledViews.offer(child);
            removeViewInLayout(child);
            leftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // Removing on the right leaves displayOffset alone, since it measures from the leftmost
        // child.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // The delta is applied once here; the children are then placed side by side from this
            // left edge, all at top 0.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth + child.getPaddingRight();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event, even ones a child consumed, so a drag that starts on a
        // child still scrolls the strip.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    protected boolean onFling(float velocityX) {
        synchronized (HorizontalListView.this) {
            // The velocity is negated because a rightward fling (positive velocity) must lower the
            // offset; the fling stays within 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    protected boolean onDown() {
        // Touching the strip stops a running fling or scrollTo animation.
        scroller.forceFinished(true);
        return true;
    }

    /**
     * Index of the attached child under the touch, or -1.
     */
    private int childIndexAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds are in this view's coordinates, the same space as the event's x and y.
            if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                    && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.onFling(velocityX);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                // Keeps the parent from intercepting the rest of the drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // reveals items further right.
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int i = childIndexAt(e);
            if (i >= 0) {
                // leftIndex is one left of the first attached child, so child i sits at leftIndex
                // + 1 + i; e.g. leftIndex 2 and i 1 give position 4.
                int position = leftIndex + 1 + i;
                View child = getChildAt(i);
                OnItemClickListener listener = getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(HorizontalListView.this, child, position, adapter.getItemId(position));
                }
                OnItemSelectedListener selectedListener = getOnItemSelectedListener();
                if (selectedListener != null) {
                    // A tap is reported as a selection too, after the click.
                    selectedListener.onItemSelected(HorizontalListView.this, child, position, adapter.getItemId(position));
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int i = childIndexAt(e);
            if (i >= 0) {
                // Same child-to-position mapping as for a tap.
                int position = leftIndex + 1 + i;
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (listener != null) {
                    listener.onItemLongClick(HorizontalListView.this, getChildAt(i), position, adapter.getItemId(position));
                }
            }
        }
    };
}
