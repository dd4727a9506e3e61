/*
 * Draws filled sine-wave bands, one for each WaveItem of a decoration, each filled with a
 * horizontal gradient down to the bottom edge. On every global layout, the view measures its size,
 * rebuilds each band's gradient for the new width and starts a frame loop. Each frame of that loop
 * advances every wave's phase by its speed and redraws. The decoration always comes from
 * DefaultWaveDecoration, because setup passes null.
 */
package cn.lorrolor.chatoperator.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import wave.DefaultWaveDecoration;
import wave.WaveDecoration;
import wave.WaveItem;

public class JDWaveView extends View implements ViewTreeObserver.OnGlobalLayoutListener {
    public Paint paint;

    public int width;
    public int halfHeight;
    public WaveItem[] waves;

    // whether should draw animations
    public boolean animating;

    // whether the frame loop keeps rescheduling itself
    public boolean running;

    /**
     * The peak distance, in pixels, of each wave from its resting line in waveY.
     */
    public float amplitude = 15;

    public Path path = new Path();

    public Runnable frameTask = new Runnable() {
        public void run() {
            advanceWaves();
            invalidate();

            // A frame is queued 10 ms later only while the view is attached and running is true.
            // Otherwise the loop ends after this frame and a later layout can start it again.
            if (isAttachedToWindow() && running) postDelayed(this, 10);
            else running = false;
        }
    };

    public JDWaveView(Context context) {
        this(context, null);
    }

    public JDWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * A null decoration is replaced by the default one through a single recursive call, so waves
     * is never left unset.
     */
    private void setDecoration(WaveDecoration decoration) {
        if (decoration == null) {
            setDecoration(createDefaultDecoration());
        } else {
            waves = decoration.getWaves();
            animating = decoration.isAnimated();
        }
    }

    /**
     * Gives y = amplitude·sin(frequency·0.01·(x+phase)+factor) + 1.5·halfHeight + offset. For
     * example, with halfHeight 100, offset 0 and amplitude 15, y stays between 135 and 165, in the
     * lower part of a 200-pixel view.
     */
    public final float waveY(float x, int index) {
        WaveItem wave = waves[index];
        return (float) (amplitude * Math.sin(wave.frequency * 0.01f * (x + wave.phase) + wave.factor) + halfHeight * 1.5f + wave.offset);
    }

    public final void startWaveLoop() {
        if (animating && !running) {
            // Nothing is posted unless the decoration is animated. The running flag keeps
            // repeated layout passes from starting extra frame loops.
            running = true;
            post(frameTask);
        }
    }

    public final WaveDecoration createDefaultDecoration() {
        return new DefaultWaveDecoration();
    }

    /**
     * Adding speed to phase shifts each wave sideways, because waveY adds phase to x.
     */
    public final void advanceWaves() {
        for (int i = 0; i < waves.length; i++) {
            waves[i].phase += waves[i].speed;
        }
    }

    /**
     * Each band samples the curve every 4 pixels. For width 400 that means x = 0, 4, … 396, after
     * which the path runs to the bottom-right corner, along the bottom edge and closes.
     * halfHeight·2 equals the height for even heights and is one pixel less for odd ones.
     */
    public final void drawWaves(Canvas canvas) {
        for (int i = 0; i < waves.length; i++) {
            paint.setShader(waves[i].shader);
            path.reset();
            path.moveTo(0, waveY(0, i));
            for (int j = 0; j < width; j++) {
                if (j % 4 == 0) path.lineTo(j, waveY(j, i));
            }

            path.lineTo(width, halfHeight * 2);
            path.lineTo(0, halfHeight * 2);
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    public final void setup(Context context) {
        initPaint();
        setDecoration(null);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * Size must be measured before the shaders are built, because each gradient spans the current
     * width.
     */
    public final void onLayoutReady() {
        measureSize();
        updateShaders();
        startWaveLoop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawWaves(canvas);
    }

    @Override
    public void onGlobalLayout() {
        onLayoutReady();
    }

    /**
     * Each gradient runs from x 0 to width and is mirrored beyond that, so it must be rebuilt
     * whenever the width changes.
     */
    public final void updateShaders() {
        if (waves != null) {
            for (int i = 0; i < waves.length; i++) {
                waves[i].shader = new LinearGradient(0, 0, width, 0, waves[i].gradientStart, waves[i].gradientEnd, Shader.TileMode.MIRROR);
            }
        }
    }

    public final void measureSize() {
        width = getWidth();
        // Integer division, so a height of 201 gives halfHeight 100.
        halfHeight = getHeight() / 2;
    }

}
