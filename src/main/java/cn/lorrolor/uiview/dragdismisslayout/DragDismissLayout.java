package cn.lorrolor.uiview.dragdismisslayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The picture viewer's page frame (ShowPictureListActivity): dragging the picture down moves and
 * shrinks it while the black background fades. Let go past a sixth of the height and the picture
 * flies back to where its thumbnail sits in the chat (the rectangle given by setDismissMargins; if
 * none was given it fades out) and the viewer closes; let go earlier and it springs back.
 */
public class DragDismissLayout extends FrameLayout {

    /**
     * Where the thumbnail the viewer was opened from sits on screen: left, top, width and height
     * in pixels; -1 when unknown.
     */
    public int dismissLeft = -1;
    public int dismissTop = -1;
    public int dismissWidth = -1;
    public int dismissHeight = -1;

    public final int touchSlop;
    public float downX;
    public float downY;
    public boolean dragging;
    public float dragX;
    public float dragY;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDismissLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Sets the thumbnail rectangle the picture returns to when dismissed.
     */
    public void setDismissMargins(int left, int top, int right, int bottom) {
        dismissLeft = left;
        dismissTop = top;
        dismissWidth = right;
        dismissHeight = bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger, mostly downward move starts a drag; zooming and paging stay
                // with the picture and the pager.
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (ev.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx) * 2) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                applyDrag(event.getRawX() - downX, event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (dragY > getHeight() / 6f) {
                    dismiss();
                } else {
                    restore();
                }
                return true;
            default:
                return true;
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Moves the picture with the finger; it shrinks to half size and the background to clear as
     * the drag approaches the full height.
     */
    public final void applyDrag(float x, float y) {
        View child = content();
        if (child == null || getHeight() == 0) {
            return;
        }
        dragX = x;
        dragY = Math.max(0, y);
        float fraction = Math.min(1f, dragY / getHeight());
        float scale = 1f - fraction * 0.5f;
        child.setTranslationX(dragX);
        child.setTranslationY(dragY);
        child.setScaleX(scale);
        child.setScaleY(scale);
        getBackground().mutate().setAlpha((int) (255 * (1f - fraction)));
    }

    public final void restore() {
        final float startX = dragX;
        final float startY = dragY;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                applyDrag(startX * f, startY * f);
            }
        });
        animator.start();
    }

    public final void dismiss() {
        final View child = content();
        if (child == null) {
            finishActivity();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250);
        final float startX = child.getTranslationX();
        final float startY = child.getTranslationY();
        final float startScale = child.getScaleX();
        final boolean toThumbnail = dismissLeft >= 0 && dismissTop >= 0 && dismissWidth > 0 && dismissHeight > 0
                && getWidth() > 0 && getHeight() > 0;
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Translation that puts the picture's centre on the thumbnail's centre, and the scale that
        // makes it as wide as the thumbnail.
        final float endX = dismissLeft + dismissWidth / 2f - location[0] - getWidth() / 2f;
        final float endY = dismissTop + dismissHeight / 2f - location[1] - getHeight() / 2f;
        final float endScale = toThumbnail ? (float) dismissWidth / getWidth() : startScale;
        final int startAlpha = (int) (255 * (1f - Math.min(1f, dragY / Math.max(1, getHeight()))));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                if (toThumbnail) {
                    child.setTranslationX(startX + (endX - startX) * f);
                    child.setTranslationY(startY + (endY - startY) * f);
                    float scale = startScale + (endScale - startScale) * f;
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                } else {
                    child.setAlpha(1f - f);
                }
                getBackground().mutate().setAlpha((int) (startAlpha * (1f - f)));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishActivity();
            }
        });
        animator.start();
    }

    private void finishActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
