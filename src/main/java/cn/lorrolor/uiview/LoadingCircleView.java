/*
 * Draws a circular progress ring: a full light track, a darker arc growing clockwise from 12
 * o'clock, and the percentage centered as text. setProgress stores the value as degrees and
 * requests a redraw. onMeasure passes the spec sizes to updateSizes, which must run before onDraw
 * because it sets the arc rectangles, stroke widths, text size and the bounds used for centering.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 *  文件下载中的进度UI
 */
public class LoadingCircleView extends View {
    public RectF progressRect;
    public RectF backgroundRect;
    public Paint progressPaint;
    public Paint backgroundPaint;
    /**
     * Sweep in degrees rather than percent; setProgress(100) stores 360.
     */
    public float progress = 0;
    public int width;
    public int height;
    public Paint textPaint;
    public Rect bounds;

    public LoadingCircleView(Context context) {
        super(context);
        initPaints();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final Paint createPaint(String color, boolean stroke) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true);// 防抖动
        paint.setColor(Color.parseColor(color));
        if (stroke)
            paint.setStyle(Paint.Style.STROKE);// 描边
        return paint;
    }

    public final void initPaints() {
        backgroundPaint = createPaint("#b6e8ff", true);
        progressPaint = createPaint("#0095d9", true);
        textPaint = createPaint("#ffffff", false);
        progressRect = new RectF();//用来存储图形形状的类,该区域是一个椭圆区域
        backgroundRect = new RectF();
    }

    public void setProgress(float progress) {
        // An input of 25 percent becomes a 90 degree sweep; postInvalidate lets this be called
        // from a non-UI thread.
        this.progress = progress * 3.6f;//乘以3.6，需要把百分比换算成360°内
        postInvalidate();
    }

    public final void updateSizes(int widthSize, int heightSize) {
        height = heightSize;
        width = widthSize;
        // Both rectangles are inset by a twentieth of each side so the thick strokes stay inside
        // the view; for 200x200 the inset is 10, the track stroke 15 (integer 200/13), the arc
        // stroke 16 and the text size about 57.
        progressRect.set(width / 20, height / 20,
                width - width / 20, height - height / 20);
        backgroundRect.set(width / 20, height / 20,
                width - width / 20, height - height / 20);
        backgroundPaint.setStrokeWidth(width / 13);
        progressPaint.setStrokeWidth(width / 12);
        textPaint.setTextSize(width / 3.5f);
        // Spans the whole view and is the box the percentage text is centered in.
        bounds = new Rect(0, 0, width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //在画布上描绘一个圆弧
        //startAngle是起始角度，从 3 点钟方向开始，按顺时针增加
        canvas.drawArc(backgroundRect, 0, 360, false, backgroundPaint);
        // Starting at -90 puts the arc's origin at 12 o'clock, sweeping progress degrees
        // clockwise.
        canvas.drawArc(progressRect, -90, progress, false, progressPaint);// 画圆弧（扇形）
        //文字测量
        String drawText = (int) Math.round(progress / 3.6) + "%";
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centers the glyphs vertically by shifting the box middle by half the top and bottom
        // metrics; a box 0..200 with top -50 and bottom 13 gives (200 - 13 + 50) / 2 = 118.
        int baseline = (bounds.bottom + bounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(drawText, bounds.centerX(), baseline, textPaint);
    }

    /**
     * 支持wrap_content
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * 获得绘制内容的宽/高
         */
        int mWidth, mHeight;
        // These are the sizes offered by the current spec, so AT_MOST sides take the available size.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        /**
         * 设置wrap_content的默认宽 / 高值,默认宽/高的设定并无固定依据,根据需要灵活设置
         */
        int mWidthWrap = mWidth, mHeightWrap = mHeight;
        int widthMode, heightMode;
        int widthSize, heightSize;
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An AT_MOST side takes the full offered size, so wrap_content fills the available space;
        // when neither side is AT_MOST the size from super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mWidthWrap, mHeightWrap);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mWidthWrap, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, mHeightWrap);
        }
        // Drawing geometry is rebuilt from the spec sizes on every measure pass.
        updateSizes(widthSize, heightSize);
    }
}
