/*
 * Draws three rounded vertical bars, centered in the view, whose heights follow a folded hour
 * index, but only while animating is set. onMeasure recomputes the unit size and anchor points
 * after each measure pass, and onDraw reuses one Path for every bar.
 */
package cn.lorrolor.chatoperator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ColumnView extends View {

    private boolean animating;
    private float columnUnit;   // 柱间距单位尺寸
    private float startX;
    private float baseY;        // 底矩形最低y坐标

    private int hourIndex = 0; // 当前时刻对应的柱高索引

    private Paint columnPaint;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Path path = new Path();

    public ColumnView(Context context) {
        this(context, null);
    }

    public ColumnView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void updateSizes() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int side = Math.min(width, height);
        // Integer division happens before the float assignment and truncates. A 420-pixel side
        // gives 420/14 = 30, then 30/3 = 10, so columnUnit is 10. Any side under 42 gives 0, and
        // every bar collapses.
        columnUnit = side / 14 / 3;
        // The bars occupy units 0..2, 6..8 and 12..14, a 14-unit span. Starting 7 units left of
        // center and setting baseY 7 units below center keeps that span centered.
        startX = width / 2f - columnUnit * 7;
        baseY = height / 2f + columnUnit * 7;
    }

    private int foldHour(int hour) {
        // Maps 0..23 onto 0..12 so heights rise and fall symmetrically. For example, 15 becomes 9
        // and 23 becomes 1.
        if (hour < 12) {
            return hour;
        } else {
            return 24 - hour;
        }
    }

    private void drawColumn(Canvas canvas, float x, float hour) {
        try {
            path.reset();
            // |
            path.moveTo(x, baseY - columnUnit);
            // A larger folded hour gives a shorter bar. At 0 the straight side reaches 13 units
            // above baseY. At 12 it stops 1 unit above baseY, where the top and bottom semicircles
            // meet as a 2-unit circle.
            path.lineTo(x, baseY - columnUnit * (13 - hour));
            // |\
            path.arcTo(x, baseY - columnUnit * (14 - hour), x + columnUnit * 2, baseY - columnUnit * (12 - hour), 180, 180, false);
            // |\-
            path.lineTo(x + columnUnit * 2, baseY - columnUnit);
            // |\/
            path.arcTo(x, baseY - columnUnit * 2, x + columnUnit * 2, baseY, 0, 180, false);
            // |\/|
            path.close();
            canvas.drawPath(path, columnPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        initPaint();
    }

    private void initPaint() {
        columnPaint = new Paint();
        columnPaint.setDither(true); // 抖动处理：当图像的颜色数超出设备的处理范围时，会用有限颜色模拟其他颜色
        columnPaint.setAntiAlias(true); // 抗锯齿，使画质更平滑
        columnPaint.setFilterBitmap(true);
        columnPaint.setStyle(Paint.Style.FILL);
        columnPaint.setStrokeWidth(2);
        // -1 is 0xFFFFFFFF, which is opaque white.
        columnPaint.setColor(-1);

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (animating) {
            drawColumn(canvas, startX, foldHour(hourIndex));
            // The offsets of 8 and 4 hours put the three bars at different heights for the same
            // hourIndex.
            drawColumn(canvas, startX + columnUnit * 6, foldHour((hourIndex + 8) % 24));
            drawColumn(canvas, startX + columnUnit * 12, foldHour((hourIndex + 4) % 24));
        } else {
            canvas.drawARGB(0, 0, 0, 0);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateSizes();
    }
}
