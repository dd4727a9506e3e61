package floatwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small window floating over the activity's content (the local camera preview of a video call).
 * It starts in the top right corner, can be dragged anywhere inside the activity and stays in its
 * bounds. A tap is passed on to the attached view's click listener.
 */
public class FloatingWindow {
    public Activity activity;
    public FrameLayout container;
    public View contentView;
    public boolean showing;

    public float downRawX, downRawY;
    public float startX, startY;
    public boolean dragging;
    public int touchSlop;

    public FloatingWindow(Activity activity) {
        this.activity = activity;
        // The window takes every touch itself (the attached view may be clickable and would
        // otherwise consume them), so it can be dragged; a tap is handed on in onDrag.
        this.container = new FrameLayout(activity) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onDrag(event);
            }
        });
    }

    /**
     * Puts the view in the window, sized width × height px. The view must have no parent.
     */
    public void attachView(View view, int width, int height) {
        container.removeAllViews();
        contentView = view;
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.TOP | Gravity.END;
        container.setLayoutParams(params);
    }

    public void show() {
        if (showing) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(container);
        container.bringToFront();
        showing = true;
    }

    public void release() {
        if (showing && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        showing = false;
        container.removeAllViews();
        contentView = null;
    }

    public final boolean onDrag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = container.getTranslationX();
                startY = container.getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                moveTo(startX + dx, startY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && contentView != null) {
                    contentView.performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return false;
    }

    /**
     * The window starts at the right edge, so its translation runs from -(parent - width) to 0
     * across and from 0 to parent - height down.
     */
    public final void moveTo(float x, float y) {
        View parent = (View) container.getParent();
        if (parent != null) {
            float maxLeft = Math.max(0, parent.getWidth() - container.getWidth());
            float maxDown = Math.max(0, parent.getHeight() - container.getHeight());
            x = Math.max(-maxLeft, Math.min(0, x));
            y = Math.max(0, Math.min(maxDown, y));
        }
        container.setTranslationX(x);
        container.setTranslationY(y);
    }
}
