/*
 * Extends a linear layout manager in two ways: exceptions from the layout pass are printed instead
 * of rethrown, and smooth scrolling brings the target item to the middle of the list. Each
 * smoothScrollToPosition call builds a fresh PositionSmoothScroller. That scroller asks this
 * manager for the direction, centers the item and moves at a fixed speed.
 */
package cn.lorrolor.uiview.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Description: xn LinearLayoutManager 封装
 */
public class XNLinearLayoutManager extends LinearLayoutManager {
    public XNLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any Exception from the normal layout pass is printed and swallowed rather than leaving
        // this method.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        PositionSmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext()); //这里可以用自定义的线性平滑滚动
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    /**
     * The class is inner so it can reach the enclosing manager. calculateDtToFit ignores
     * snapPreference and returns box center minus item center. For a box 0..1000 and an item at
     * 1200..1400 it returns 500 - 1300 = -800.
     */
    public class PositionSmoothScroller extends LinearSmoothScroller {

        public PositionSmoothScroller(Context context) {
            super(context);
        }

        //这里处理移动的距离
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // 将item滚动到List的中间位置
            return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2);
        }

        //计算移动的方向
        @Nullable
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return XNLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        //返回滚动速度,自定义
        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, so a 1000-pixel scroll takes about 300 ms.
            return 0.3f; //此处可以选择重写，返回自定义的线性速度
        }

        //默认的start位置，这里可以取其他位置
        @Override
        public int getVerticalSnapPreference() {
            // calculateDtToFit does not read this preference, so it does not change where the item
            // stops.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
