// Stand-in for an outside library that no registry serves: the wheel date picker widget
// (com.lorrolor.widget.datepicker.DatePicker). Written from this project's callers only.
package com.lorrolor.widget.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.Calendar;
import java.util.Locale;

/**
 * Three scrollable columns, year, month and day, drawn as wheels: the selected value sits in the
 * middle row between two divider lines, drawn in the flag text style; the neighbouring values are
 * drawn above and below it. Dragging a column up or down moves its value one step per row.
 */
public class DatePicker extends View {

    public interface OnDateChangedListener {
        /** Called when the user moves the picker to another date; month is 1 to 12. */
        default void onDateChanged(DatePicker view, int year, int month, int day) {
        }
    }

    private static final int VISIBLE_ROWS = 5;
    private static final int COLUMNS = 3;

    private final Calendar date = Calendar.getInstance();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint flagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDateChangedListener listener;
    private int touchColumn = -1;
    private float lastY;
    private float scrollOffset;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(14 * density);
        flagPaint.setTextAlign(Paint.Align.CENTER);
        flagPaint.setColor(Color.BLACK);
        flagPaint.setTextSize(16 * density);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public DatePicker setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    /** Size in pixels of the values that are not selected. */
    public DatePicker setTextSize(float size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
        return this;
    }

    public DatePicker setFlagTextColor(int color) {
        flagPaint.setColor(color);
        invalidate();
        return this;
    }

    /** Size in pixels of the selected values. */
    public DatePicker setFlagTextSize(float size) {
        flagPaint.setTextSize(size);
        requestLayout();
        invalidate();
        return this;
    }

    public DatePicker setDividerLineColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
        return this;
    }

    public DatePicker setBackground(int color) {
        setBackgroundColor(color);
        return this;
    }

    public DatePicker setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rowHeight = Math.max(textPaint.getTextSize(), flagPaint.getTextSize()) * 2;
        int wantedHeight = (int) (rowHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) (flagPaint.measureText("0000") * COLUMNS * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float rowHeight = height / VISIBLE_ROWS;
        float columnWidth = width / COLUMNS;
        float centerY = top + height / 2;
        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        for (int column = 0; column < COLUMNS; column++) {
            float x = left + columnWidth * column + columnWidth / 2;
            float offset = column == touchColumn ? scrollOffset : 0;
            int half = VISIBLE_ROWS / 2 + 1;
            for (int row = -half; row <= half; row++) {
                float rowCenter = centerY + row * rowHeight + offset;
                Paint paint = row == 0 ? flagPaint : textPaint;
                float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(valueText(column, row), x, baseline, paint);
            }
        }
        canvas.restore();
        canvas.drawLine(left, centerY - rowHeight / 2, left + width, centerY - rowHeight / 2, dividerPaint);
        canvas.drawLine(left, centerY + rowHeight / 2, left + width, centerY + rowHeight / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) VISIBLE_ROWS;
        if (width <= 0 || rowHeight <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int column = (int) ((event.getX() - getPaddingLeft()) / (width / COLUMNS));
                touchColumn = Math.max(0, Math.min(COLUMNS - 1, column));
                lastY = event.getY();
                scrollOffset = 0;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchColumn < 0) {
                    return false;
                }
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings earlier values into the middle row, dragging up later ones.
                while (scrollOffset >= rowHeight / 2) {
                    step(touchColumn, -1);
                    scrollOffset -= rowHeight;
                }
                while (scrollOffset <= -rowHeight / 2) {
                    step(touchColumn, 1);
                    scrollOffset += rowHeight;
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchColumn = -1;
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void step(int column, int amount) {
        shift(date, column, amount);
        if (listener != null) {
            listener.onDateChanged(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                    date.get(Calendar.DAY_OF_MONTH));
        }
    }

    /** Years move freely; months and days wrap round inside their year and month. */
    private static void shift(Calendar calendar, int column, int amount) {
        if (amount == 0) {
            return;
        }
        switch (column) {
            case 0:
                calendar.add(Calendar.YEAR, amount);
                break;
            case 1:
                calendar.roll(Calendar.MONTH, amount);
                break;
            default:
                calendar.roll(Calendar.DAY_OF_MONTH, amount);
                break;
        }
    }

    private String valueText(int column, int row) {
        Calendar calendar = (Calendar) date.clone();
        shift(calendar, column, row);
        switch (column) {
            case 0:
                return String.valueOf(calendar.get(Calendar.YEAR));
            case 1:
                return String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MONTH) + 1);
            default:
                return String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
