/*
 * Draws each WaveItem of a decoration as a row of short gradient line segments across the width,
 * plus 100 pixels past each side. Each segment is centred on the wave's y value, tilted to the
 * local phase, and has a length scaled by the progress level passed to setProgress. On each global
 * layout, the view measures its size, rebuilds the gradients and starts a 30 ms frame loop that
 * advances every wave's phase. The decoration is a plain WaveDecoration.Builder.
 */
package cn.lorrolor.chatoperator.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import wave.WaveDecoration;
import wave.WaveItem;

//语音录制频谱动画
public class ShellWaveView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    public Paint paint;

    public int width;
    public int halfHeight;

    /**
     * Scales the segment length in amplitude(). VoiceRecoFragment passes levels from 0 to 199, so
     * it can exceed 100, and a value of 150 gives one and a half times the full length.
     */
    public float progress;

    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();

    /**
     * Kept so that onVisibilityChanged can apply the same decoration again.
     */
    public WaveDecoration decoration;
    public WaveItem[] waves;

    // whether should draw animations
    public boolean animating;
    // whether currently scheduled or running
    public boolean scheduled;

    /**
     * Posting runs every 30 ms and stops once the view is detached; a later layout starts it again.
     */
    public Runnable frameTask = new Runnable() {
        public void run() {
            advanceWaves();
            invalidate();

            if (ViewCompat.isAttachedToWindow(ShellWaveView.this)) postDelayed(this, 30);
            else scheduled = false;
        }
    };

    public ShellWaveView(Context context) {
        this(context, null);
    }

    public ShellWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShellWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }


    /**
     * A null decoration is replaced by the default one through a single recursive call. Otherwise
     * the decoration, its waves and its animated flag are all stored.
     */
    private void setDecoration(WaveDecoration decoration) {
        if (decoration == null) {
            setDecoration(createDefaultDecoration());
        } else {
            this.decoration = decoration;
            waves = decoration.getWaves();
            animating = decoration.isAnimated();
        }
    }

    public final WaveDecoration createDefaultDecoration() {
        WaveDecoration.Builder builder = new WaveDecoration.Builder();
        return builder;
    }


    /**
     * The segment is centred on (x, y) and reaches halfWavelength along the direction (cos phase,
     * sin phase). At phase 0 it is horizontal with length 2·halfWavelength, and at π/2 it is
     * vertical.
     */
    public final void setLinePoints(float x, float y, float halfWavelength, float phase) {
        float sin = (float) Math.cos(phase) * halfWavelength;
        float cos = (float) Math.sin(phase) * halfWavelength;

        startPoint.x = x - sin;
        startPoint.y = y - cos;

        endPoint.x = x + sin;
        endPoint.y = y + cos;
    }


    public final float computeY(int index, int x) {
        float phase = phase(index, x);
        // Gives y = halfHeight·(1 + offset + factor·sin(phase)). With halfHeight 50, offset 0 and
        // factor 0.2, y stays between 40 and 60.
        return halfHeight * (1f + waves[index].offset + waves[index].factor * (float) Math.sin(phase));
    }

    /**
     * For example, width 1000 and frequency 2 give a wavelength of 500.
     */
    public final float wavelength(int index) {
        //波长
        return width / waves[index].frequency;
    }

    public final float amplitude(int index) {
        // The half-length is progress/100 of one tenth of the wavelength. Progress 50 with
        // wavelength 500 gives 25 pixels.
        return progress / 100f * (wavelength(index) * 0.1f);
    }

    public final float phase(int index, float x) {
        // The wave's phase is scaled by 10000 before being added to x, so small per-frame speeds
        // still move the wave visibly.
        return angle(index, x + waves[index].phase * 10000);
    }

    public final float angle(int index, float x) {
        // Across the full width the angle goes from 0 to frequency·π, so the view holds frequency
        // half-periods.
        return waves[index].frequency * x / width * (float) Math.PI;
    }


    public final void startWaveLoop() {
        if (animating && !scheduled) {
            scheduled = true;
            post(frameTask);
        }
    }

    public final void advanceWaves() {
        for (WaveItem waveItem : waves) {
            waveItem.phase += waveItem.speed;
        }
    }

    public final void drawWaves(Canvas canvas) {
        // The stroke width follows the view width, for example 0.6 pixels at width 600.
        paint.setStrokeWidth(width / 1000f);

        int lineCount = 150;
        // at least one pixel between lines, so narrow views do not divide by zero
        int step = Math.max(1, width / lineCount);
        for (int i = 0; i < waves.length; i++) {
            paint.setShader(waves[i].shader);

            // For width 600 the step is 4, so x runs over the multiples of 4 from -100 to 696,
            // which is 200 segments per wave. Java's remainder is 0 for negative multiples too.
            for (int x = -100; x < (width + 100); x++) {
                if (x % step == 0) {
                    setLinePoints(x, computeY(i, x), amplitude(i), phase(i, x));
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
                }
            }
        }
    }

    public final void setup(Context context) {
        initPaint();
        setDecoration(null);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * Sets the progress.
     *
     * @param progress the level that scales the wave amplitude, as a percentage.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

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
     * Applying the stored decoration again refreshes waves and the animating flag from it. The
     * gradients are rebuilt only on the next layout.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        setDecoration(decoration);
    }

    /**
     * Each gradient spans x 0 to width, so it must be built after measureSize, as onLayoutReady
     * does.
     */
    public final void updateShaders() {
        if (waves != null) {
            for (WaveItem wave : waves) {
                wave.shader = new LinearGradient(0, 0, width, 0, wave.gradientStart, wave.gradientEnd, Shader.TileMode.MIRROR);
            }
        }
    }

    public final void measureSize() {
        width = getWidth();
        // Integer division, so an odd height loses half a pixel from the centre line.
        halfHeight = getHeight() / 2;
    }
}
