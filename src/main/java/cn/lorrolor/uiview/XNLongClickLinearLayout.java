/*
 * Records, at each touch-down, the difference between the raw screen and view-local coordinates,
 * which is where this layout sits on screen. When a long click fires, it hands those offsets to
 * the registered callback. dispatchTouchEvent stores them before the event goes on, so onLongClick
 * and onTimeout read the values from the latest press.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.util.CountdownScheduler;

/**
 * Description: 长按 LinearLayout
 */
public class XNLongClickLinearLayout extends LinearLayout implements View.OnLongClickListener, CountdownScheduler.TimeoutListener {
    public XNLongClickLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public XNLongClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XNLongClickLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Screen offsets from the last ACTION_DOWN; both stay 0 until the first touch.
     */
    public float offsetY;
    public float offsetX;
    public OnXNLongClickListener listener;
    public Context context;

    /**
     * Every constructor calls this, so the layout is always its own long-click listener.
     */
    public final void init(Context context) {
        this.context = context;
        setOnLongClickListener(this);
        new CountdownScheduler();
    }


    @Override
    public void onTimeout() {
        if (listener != null) {
            listener.onLongClickAt(offsetX, offsetY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            offsetY = ev.getRawY() - ev.getY();
            // Example: a press at raw X 300 and local X 40 stores offsetX 260, the layout's left
            // edge on screen.
            offsetX = ev.getRawX() - ev.getX();
            ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onLongClickAt(offsetX, offsetY);
        }
        // Returning false leaves the long click unconsumed, so the framework's default long-press
        // handling still runs.
        return false;
    }

    // 设置事件回调
    public void setOnXNLongClickListener(OnXNLongClickListener listener) {
        this.listener = listener;
    }
    /**
     * Description: 回调接口
     */
    public interface OnXNLongClickListener {
        void onLongClickAt(float x, float y);
    }
}
