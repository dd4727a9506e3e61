/*
 * Keeps the last requested scroll position and replays it when a layout moves the list's bottom
 * edge. It also stops intercepting drags that have been mostly horizontal. scrollToPosition
 * records the request, and onLayoutChange sets atEdge and replays the request through
 * applyPendingScroll. A LinearLayoutManager is required, because scrollToPosition casts to it.
 */
package cn.lorrolor.uiview.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Description: xn RecyclerView 封装
 */
public class XNRecyclerView extends RecyclerView implements View.OnLayoutChangeListener {

    //滑动到位置
    public int pendingPosition;
    //是否滑动到位置
    public boolean pendingScroll;
    /**
     * True after a layout change that left the bottom unchanged and false after one that moved it.
     * It starts false.
     */
    public boolean atEdge;
    //上一次触摸的位置
    public float lastY;
    public float lastX;
    //累计滑动距离
    public float totalDy;
    public float totalDx;

    public XNRecyclerView(Context context) {
        super(context);
        initLayoutListener();
        initLayoutListener();
    }

    public XNRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayoutListener();
    }

    public XNRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutListener();
    }

    public final void initLayoutListener() {
        addOnLayoutChangeListener(this);
    }

    /**
     * 去滑动
     */
    public final void applyPendingScroll() {
        if (pendingScroll) {
            scrollToPosition(pendingPosition);
            // Cleared only after the call, because scrollToPosition sets pendingScroll back to
            // true.
            pendingScroll = false;
        }
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        pendingScroll = true;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // The real scroll is skipped only when atEdge is false and the target is already the last
        // visible item. For example, with item 9 last visible, a request for 9 is just recorded
        // for the next height change.
        if (atEdge || position != layoutManager.findLastVisibleItemPosition()) {
            super.scrollToPosition(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                float dx = Math.abs(currentX - lastX);
                float dy = Math.abs(currentY - lastY);
                totalDx += dx;
                totalDy += dy;
                lastX = currentX;
                lastY = currentY;
                // Example: moves of (5,2) then (4,1) give totalDx 9 and totalDy 3, so the drag is
                // left to the children.
                if (totalDx > totalDy) {
                    return false;
                }
                break;
            default:
                return super.onInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 暂时监听高度变化事件 将来根据情况修改
        if (oldBottom == bottom) {
            atEdge = true;
        } else {
            // atEdge is updated after the replay, so the replayed scrollToPosition still sees the
            // value from the previous layout.
            applyPendingScroll();
            atEdge = false;
        }
    }
}
