/*
 * Draws a row of white rounded bars, grouped so that alternate groups stay at a base height while
 * the others get a new random height on every draw. The bar count comes from the width, which is
 * measured on each global layout. The layout listener is added again when the view attaches and
 * removed when it detaches. This class never invalidates itself, so the heights change only when
 * something else triggers a redraw.
 */
package cn.lorrolor.chatoperator.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Random;

public class RobotWaveView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    public int width;
    public Paint paint;

    //每个长条间隔
    public int spacing = 10;
    //长条宽度
    public int barWidth = 10;
    //长条基础高度
    public int baseHeight = 12;
    /**
     * Corner radii, in pixels, passed to every drawRoundRect call.
     */
    public int cornerRadiusX = 10, cornerRadiusY = 10;



    public RobotWaveView(Context context) {
        this(context, null);
    }

    public RobotWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }


    /**
     * Returns a height from 20 to 39 inclusive, drawn again for every risen bar on each draw.
     */
    public final int randomHeight(){
        Random random = new Random();
        int k = random.nextInt(20)+20;
        return k;
    }
    /**
     * Leaves a 10-pixel margin on each side and gives each bar 20 pixels of bar plus gap. A width
     * of 500 gives 480 / 20 = 24 bars. Before layout the width is 0, which gives -1, so no bars
     * are drawn.
     */
    public final int barCount(){
        int num = width-20;
        int weith = spacing+barWidth;
        return (num) / (weith);
    }
    public final void drawBars(Canvas canvas) {
        int startX = 10;
        int endX = barWidth + startX;
        int y = 10;
        int count = barCount();
        Log.i("测试点数",count+"");
        int temp = 1;
        // With fewer than 40 bars, groups hold 5 bars, otherwise 6. With groups of 5, bars 0 to 4
        // stay at base height, bars 5 to 9 rise, bars 10 to 14 stay flat, and so on.
        if (count < 40) { //每组长条数量，奇数组的长条随机升高
            temp = 5;
        } else {
            temp = 6;
        }
        for (int i = 0; i < count; i++) {
            boolean rise = ((i / temp) % 2 != 0);
            int h =this.baseHeight;
            if(rise){
               h = randomHeight();
            } else{
               h = baseHeight;
            }
            int y1 = y+100;
            int y2 = 100-h;
            canvas.drawRoundRect(new RectF(startX,y1,endX,y2),cornerRadiusX,cornerRadiusY,paint);
            // This bar spans y 90 to 100+h. The base height of 12 gives 90 to 112, and a risen
            // height of 30 gives 90 to 130.
            canvas.drawRoundRect(new RectF(startX,90,endX,100+h),cornerRadiusX,cornerRadiusY,paint);
            // Both edges advance by barWidth plus spacing, 20 pixels with the defaults, matching
            // the step that barCount assumes.
            startX = startX+barWidth+spacing;
            endX = endX+barWidth+spacing;
        }

    }



    public final void setup(Context context) {
        initPaint();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor("#ffffff"));
    }

    public final void onLayoutReady() {
        measureWidth();
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBars(canvas);
    }

    @Override
    public void onGlobalLayout() {
        onLayoutReady();
    }

    public final void measureWidth() {
        width = getWidth();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Removing before adding keeps the listener from being registered twice, since setup has
     * already added it once.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }
}
