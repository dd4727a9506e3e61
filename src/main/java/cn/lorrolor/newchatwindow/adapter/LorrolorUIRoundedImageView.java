/*
 * Draws the drawable's bitmap through a BitmapShader as either a circle or a rounded rectangle
 * instead of the normal ImageView drawing. Measuring in circle mode squares the view and fixes the
 * diameter, a size change in rounded mode fixes the drawing rectangle, and every draw rebuilds the
 * shader with a scale matrix for the current mode. The mode and corner radius survive state saving
 * through a Bundle. An optional listener is told the final measured size after each measure pass.
 */
package cn.lorrolor.newchatwindow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.ScreenUtil;

public class LorrolorUIRoundedImageView extends ImageView {
    public Matrix matrix;
    public BitmapShader shader;
    public Paint paint;
    /**
     * 0 draws a circle and 1 a rounded rectangle; setType turns any other value into 0.
     */
    public int type = 0;
    public int radius;

    public RectF rect;
    /**
     * Pixels as passed to drawRoundRect; setBorderRadius converts from dips, but this initial
     * value is used as pixels.
     */
    public int borderRadius = 26;

    /**
     * Smaller measured side in circle mode, used both as the diameter and as the shader's scale
     * target.
     */
    public int size;

    public OnLimitListener onLimitListener;
    public LorrolorUIRoundedImageView(Context context) {
        this(context, null);
    }

    public LorrolorUIRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    /**
     * A BitmapDrawable's own bitmap is returned; any other drawable is rendered into a new bitmap
     * at its intrinsic size. A drawable with no intrinsic size reports -1, createBitmap throws,
     * and the 1x1 fallback bitmap is used.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else {
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();

                Bitmap bitmap = Bitmap.createBitmap(w, h,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
                return bitmap;
            }

        } catch (Exception e) {
            Bitmap ergodic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            return ergodic;
        }
    }

    public final void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // In circle mode the smaller bitmap side is scaled to fill the diameter: a 200x300 bitmap
        // in a 100 px view gets scale 0.5, becomes 100x150, and the circle shows its top 100 rows.
        int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (type == 0) {
            float scale = size * 1.0f / bSize;
            matrix.setScale(scale, scale);
        } else if (type == 1) {
            // Rounded mode stretches each axis on its own, so aspect is not kept: a 100x50 bitmap
            // in a 200x200 view is scaled by 2 and 4.
            float scaleW = getWidth() * 1.0f / bitmap.getWidth();
            float scaleH = getHeight() * 1.0f / bitmap.getHeight();
            matrix.setScale(scaleW, scaleH);
        }
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so a new drawable or size shows at the next draw
        // without extra calls.
        updateShader();

        if (type == 1) {
            try {
                // rect is assigned in onSizeChanged while type is 1 and whenever setType changes the
                // type, so it is null only if neither has run. The exception is caught then.
                canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Centering at (radius, radius) with radius = size / 2 makes the circle exactly fill
            // the square set in onMeasure.
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Circle mode overrides the measured size with a square of the smaller side: 120x80
        // becomes 80x80 with radius 40.
        if (type == 0) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            size = Math.min(measuredWidth, measuredHeight);
            radius = size / 2;
            setMeasuredDimension(size, size);
        }

        // Called after any squaring, so the listener sees the final dimensions.
        if (onLimitListener != null) {
            onLimitListener.onMeasured(getMeasuredWidth(), getMeasuredHeight(), getLayoutParams());
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle written by onSaveInstanceState is unpacked; any other state goes to the
        // superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
            type = bundle.getInt("state_type");
            borderRadius = bundle.getInt("state_border_radius");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state_instance", super.onSaveInstanceState());
        bundle.putInt("state_type", type);
        bundle.putInt("state_border_radius", borderRadius);
        return bundle;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (type == 1) {
            rect = new RectF(0, 0, w, h);
        }
    }

    public void setBorderRadius(int size) {
        // The size is in dips; redrawing is requested only when the pixel value actually changes.
        int pxSize = ScreenUtil.dipToPx(getContext(), size);
        if (borderRadius != pxSize) {
            borderRadius = pxSize;
            invalidate();
        }
    }

    public void setOnLimitListener(OnLimitListener onLimitListener) {
        this.onLimitListener = onLimitListener;
    }

    /**
     *
     * @param type 0 圆形 1 圆角
     */
    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            if (this.type != 1 && this.type != 0) {
                this.type = 0;
            }
            // onSizeChanged does not run again when the size stays the same.
            rect = new RectF(0, 0, getWidth(), getHeight());
            // A new layout is needed because only circle mode squares the measured size in
            // onMeasure.
            requestLayout();
        }
    }

    /**
     * Notified with the measured size after each measure pass
     */
    public interface OnLimitListener {
        void onMeasured(int width, int height, ViewGroup.LayoutParams params);
    }

}
