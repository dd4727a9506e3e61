/*
 * ViewPager whose paging can be switched off through scanScroll. When it is false, touches are
 * neither intercepted nor handled, so they go to children or back to parents, and scrollTo calls
 * are ignored, freezing the visible scroll offset. Setting it true again restores the base
 * behavior.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 *  带滑动开关的ViewPager
 */
public class MyViewPager extends ViewPager {
    /**
     * Checked on every touch and scroll call, so toggling it takes effect immediately.
     */
    public boolean scanScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * scanScroll为false时不拦截触摸事件
     * @param event
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scanScroll)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    /**
     * scanScroll为false时不处理触摸事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scanScroll)
            return super.onTouchEvent(event);
        else
            return false;
    }

    // 仅在scanScroll为true时执行滚动
    @Override
    public void scrollTo(int x, int y) {
        // While scanScroll is false, every scrollTo call on this pager is dropped, including calls
        // from the ViewPager base class.
        if (scanScroll)
            super.scrollTo(x, y);
    }

    /**
     * Both setCurrentItem overrides only delegate; any scrollTo they trigger is still subject to
     * scanScroll.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
