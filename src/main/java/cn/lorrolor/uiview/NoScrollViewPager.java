/*
 * ViewPager whose swiping is turned off by the scroll flag while its touches are still consumed.
 * With scroll false it never intercepts, so child views keep their gestures, and its own
 * onTouchEvent reports every event as handled without moving pages.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 *  自定义控制viewpager能否滑动
 */
public class NoScrollViewPager extends ViewPager {

    // true：可以滑动，false：不可滑动
    public boolean scroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pure delegation; the flag is applied only in the two handlers below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * scroll为false时不拦截手势
     * @param event
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scroll && super.onInterceptTouchEvent(event);
    }

    /**
     * 触屏事件接口
     * setScroll设置为false,消费事件但左右滑动无效
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while scroll is false stops events from reaching parent views;
        // short-circuiting skips the base handler, so no page movement happens.
        return !scroll || super.onTouchEvent(event);
    }

    /**
     * @param scroll true：可以滑动，false：不可滑动
     *
     */
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }
}
