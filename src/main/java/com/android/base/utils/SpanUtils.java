/*
 * Each style setter records pending state for the segment appended most recently. The next append,
 * appendImage or create first flushes that state as spans over the range from segmentStart to the
 * current end, then clears it. Styles set before the first append, or right after appendImage, are
 * therefore discarded at the next flush.
 */
package com.android.base.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Builds styled text segment by segment. Styles set after an append apply to that segment; the
 * text is put on the TextView at {@link #create()}.
 */
public class SpanUtils {

    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Set once any click span is applied; create then turns on link handling so taps reach the
     * span.
     */
    private boolean hasClickSpan;

    /**
     * -1 means no segment is waiting for styles, as at the start and after any flush.
     */
    private int segmentStart = -1;
    private int foregroundColor;
    private boolean hasForegroundColor;
    private boolean bold;
    private ClickableSpan clickSpan;

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        applyPending();
        segmentStart = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        this.foregroundColor = color;
        this.hasForegroundColor = true;
        return this;
    }

    public SpanUtils setBold() {
        this.bold = true;
        return this;
    }

    /**
     * The span's own colour and underline setting decide how the segment is drawn; the colour is
     * set last, so it overrides any colour applied to the same text earlier.
     */
    public SpanUtils setClickSpan(final int color, final boolean underline, final View.OnClickListener listener) {
        this.clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        };
        return this;
    }

    /**
     * Appends a drawable resource as an inline image; align is an ImageSpan alignment
     * (0 bottom, 1 baseline, 2 center).
     */
    public SpanUtils appendImage(int resourceId, int align) {
        applyPending();
        int start = builder.length();
        // The placeholder characters are drawn as the image. They stay in the text, so copying it
        // yields "<img>".
        builder.append("<img>");
        builder.setSpan(new ImageSpan(textView.getContext(), resourceId, align), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        applyPending();
        textView.setText(builder);
        if (hasClickSpan) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops a tapped link from flashing a selection background.
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        return builder;
    }

    private void applyPending() {
        // Trace: append("Hi ") sets segmentStart to 0; setBold(); then append("you") flushes bold
        // over 0..3, so only "Hi " becomes bold.
        if (segmentStart >= 0) {
            int end = builder.length();
            // Exclusive at both ends, so text appended later does not stretch the span.
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (hasForegroundColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), segmentStart, end, flag);
            }
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), segmentStart, end, flag);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, segmentStart, end, flag);
                hasClickSpan = true;
            }
        }
        segmentStart = -1;
        hasForegroundColor = false;
        bold = false;
        clickSpan = null;
    }
}
