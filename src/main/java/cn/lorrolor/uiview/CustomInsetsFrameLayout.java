/*
 * Passes only the bottom system window inset on to its children and stores the left, top and right
 * insets for callers of getInsets. The older fitSystemWindows path (API 19 and up) and the
 * WindowInsets path (API 20 and up) both write indices 0 to 2 of insets. Index 3 is never written
 * here and stays 0.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * description：记录左、上、右系统窗口插入并将其清零，只保留底部插入
 */
public final class CustomInsetsFrameLayout extends FrameLayout {
    public int[] insets = new int[4];

    public CustomInsetsFrameLayout(Context context) {
        super(context);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final boolean fitSystemWindows(Rect rect) {
        if (Build.VERSION.SDK_INT >= 19) {
            insets[0] = rect.left;
            insets[1] = rect.top;
            insets[2] = rect.right;
            rect.left = 0;
            rect.top = 0;
            rect.right = 0;
        }
        return super.fitSystemWindows(rect);
    }

    /**
     * Returns the live array, so later inset passes change the values a caller already holds.
     */
    public final int[] getInsets() {
        return insets;
    }

    public final WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= 20) {
            insets[0] = windowInsets.getSystemWindowInsetLeft();
            insets[1] = windowInsets.getSystemWindowInsetTop();
            insets[2] = windowInsets.getSystemWindowInsetRight();
            windowInsets = super.onApplyWindowInsets(windowInsets.replaceSystemWindowInsets(0, 0, 0, windowInsets.getSystemWindowInsetBottom()));
        }
        // Below API 20 the insets are returned unchanged and super is not called.
        return windowInsets;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Build.VERSION.SDK_INT >= 19) {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
