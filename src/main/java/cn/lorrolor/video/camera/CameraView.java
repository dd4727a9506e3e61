/*
 * Follows one gesture from its first finger down to up or cancel. The first touch point is
 * recorded. A second finger switches the gesture into pinch mode and records the distance between
 * the two fingers as a baseline. Each move then compares the current distance with that baseline,
 * calling onZoom and resetting the baseline whenever the gap reaches one step. An up that never
 * became a pinch and stayed within the touch slop is a tap: a focus square is drawn, onFocus is
 * called, and a posted Runnable clears the square 800 ms later.
 */
package cn.lorrolor.video.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Transparent layer over the camera preview that turns touches into camera gestures: a tap asks
 * to focus there (a square is drawn at the spot for a moment), spreading two fingers zooms in and
 * pinching them zooms out, one step each time the distance changes by a zoom step.
 */
public class CameraView extends View {

    public interface OnViewTouchListener {
        void onFocus(float x, float y);

        void onZoom(boolean zoomIn);
    }

    public OnViewTouchListener listener;
    public Paint focusPaint;
    /**
     * -1 means no square is shown; onDraw draws only when both are at least 0.
     */
    public float focusX = -1, focusY = -1;
    public float downX, downY;
    /**
     * Stays true until up, cancel or the next down, so a pinch that ends with one finger lifting
     * is never mistaken for a tap.
     */
    public boolean multiTouch;
    /**
     * The baseline moves only when a zoom step fires, so slow movement adds up. At density 2 the
     * step is 40px: spacing going from 300 to 345 fires onZoom(true) and the baseline becomes 345.
     */
    public float lastSpacing;
    public int touchSlop;
    public float zoomStep;
    public float focusSize;

    /**
     * Posted by showFocus to hide the square again.
     */
    public Runnable clearFocus = new Runnable() {
        @Override
        public void run() {
            focusX = -1;
            focusY = -1;
            invalidate();
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        zoomStep = 20 * density;
        focusSize = 35 * density;
        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(2 * density);
        focusPaint.setColor(Color.GREEN);
    }

    public void setOnViewTouchListener(OnViewTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                multiTouch = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger's arrival sets the baseline; a third finger leaves it as
                // it is.
                if (event.getPointerCount() == 2) {
                    multiTouch = true;
                    lastSpacing = spacing(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The pointer-count check keeps spacing from reading index 1 when only one finger
                // is left.
                if (multiTouch && event.getPointerCount() >= 2) {
                    float current = spacing(event);
                    // At most one onZoom per move event: a jump of 90px with a 40px step gives one
                    // call, and the baseline jumps straight to the new distance.
                    if (Math.abs(current - lastSpacing) >= zoomStep) {
                        if (listener != null) {
                            listener.onZoom(current > lastSpacing);
                        }
                        lastSpacing = current;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap must stay under the touch slop in both axes, measured from the down point.
                if (!multiTouch && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    showFocus(event.getX(), event.getY());
                    if (listener != null) {
                        listener.onFocus(event.getX(), event.getY());
                    }
                    // Calling performClick on taps, with the override below, lets click listeners
                    // and accessibility services see them.
                    performClick();
                }
                multiTouch = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                multiTouch = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Straight-line distance between the first two pointers, e.g. points (0,0) and (30,40) give
     * 50.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public final void showFocus(float x, float y) {
        focusX = x;
        focusY = y;
        invalidate();
        // Removing before posting restarts the 800 ms timer on each tap, so an earlier tap's timer
        // cannot clear a newer square early.
        removeCallbacks(clearFocus);
        postDelayed(clearFocus, 800);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square is focusSize wide and centred on the tapped point.
        if (focusX >= 0 && focusY >= 0) {
            float half = focusSize / 2;
            canvas.drawRect(focusX - half, focusY - half, focusX + half, focusY + half, focusPaint);
        }
    }

    /**
     * Stops the gestures when the screen closes: no more callbacks reach the listener.
     */
    public void release() {
        removeCallbacks(clearFocus);
        listener = null;
    }
}
