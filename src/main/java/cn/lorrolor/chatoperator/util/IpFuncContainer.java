/*
 * A FrameLayout whose measured height leaves out the soft keyboard height reported by
 * KeyboardUtils; setTargetHeight sets its layout height directly.
 */
package cn.lorrolor.chatoperator.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.KeyboardUtils;

public class IpFuncContainer extends FrameLayout {
    public IpFuncContainer(@NonNull Context context) {
        super(context);
    }

    public IpFuncContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IpFuncContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Measures with the height reduced by the keyboard height, never below zero.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For an 800 px spec and a 300 px keyboard, the child gets 500 px; a 900 px keyboard gives
        // 0. The incoming measure mode is kept.
        int realHeight = Math.max((height - KeyboardUtils.getKeyboardHeight(this)), 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.getMode(heightMeasureSpec)));
    }

    public void setTargetHeight(int height) {
        // Needs layout params, so the view must already be in a parent; the new height takes
        // effect on the next layout pass.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }
}
