/*
 * TextView that sets bracketed lines apart from the surrounding text. setText edits a
 * SpannableStringBuilder in place, adding an extra newline at each line break next to a line
 * holding both '[' and ']', which leaves blank lines around those lines. onDraw then finds those
 * blank layout lines and draws a thin grey rule across the full width near them before the normal
 * text drawing.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 *  机器人自定义的TextView
 */
public class RobotTextView extends AppCompatTextView {

    public Paint linePaint = new Paint();

    public RobotTextView(Context context) {
        super(context);

    }

    /**
     * 画分割线
     *
     * @param canvas
     */
    public final void drawSeparatorLine(Canvas canvas, int start_x, int start_y, int end_x, int end_y) {
        // Color and width are set on every call because linePaint is shared across draws.
        linePaint.setColor(Color.rgb(205, 210, 222));
        linePaint.setStrokeWidth(1.0f);

        canvas.drawLine(start_x, start_y, end_x, end_y, linePaint);

    }

    @Override
    public void onDraw(Canvas canvas) {
        //获取文本行数
        try {
        Layout layout = getLayout();
        String text = getText().toString();
        int lineCount = getLineCount();
        int textViewWidth = getWidth();
        // Average line height, used to lift the rule a third of a line above the blank line's
        // baseline.
        int interval = getHeight() / lineCount;


        // Blocks separated by blank lines; a rule is drawn only when the line before the blank
        // belongs to a block containing both brackets.
        String[] textString=text.split("\n\n");

        for (int i = 0; i < lineCount; i++) {
            int line_start = layout.getLineStart(i);
            int line_end = layout.getLineEnd(i);

            String current_line = text.substring(line_start, line_end);

            // A line equal to "\n" is a blank line, such as those setText inserts.
            if ("\n".equals(current_line)) {
                int line_start_next = layout.getLineStart(i+1);
                int line_end_next = layout.getLineEnd(i+1);
                String next_line = text.substring(line_start_next, line_end_next);

                if (!next_line.contains("[") || !next_line.contains("]")) {
                    continue;
                }


                int line_start_next2 = layout.getLineStart(i-1);
                int line_end_next2 = layout.getLineEnd(i-1);
                String next_line2 = text.substring(line_start_next2, line_end_next2);

                for (String string : textString) {
                    if(string.contains(next_line2.trim())&&string.contains("[")&&string.contains("]")) {
                        // getLineBounds returns the baseline of line i; with 3 lines in 150 pixels
                        // the interval is 50, so the rule sits 16 pixels above that baseline.
                        int start = getLineBounds(i, null);
                        int y = start - interval / 3;
                        int x = 0;
                        drawSeparatorLine(canvas, x, y, textViewWidth, y);
                    }

                }

            }



        }
        }catch (Exception e){
            // Any exception during the scan is printed and ignored so the text is still drawn
            // below.
            e.printStackTrace();
        }

        // Called after the rules so the text paints over them.
        super.onDraw(canvas);
    }


    public RobotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public RobotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    public void setText(CharSequence charSequence, BufferType bufferType) {

        // Only a SpannableStringBuilder holding a newline and both brackets is rewritten; any
        // other text goes to the base class unchanged.
        if(charSequence instanceof SpannableStringBuilder && charSequence.toString().contains("\n") && charSequence.toString().contains("[") && charSequence.toString().contains("]")){
            SpannableStringBuilder spannable=(SpannableStringBuilder) charSequence;
            int  positon=0;
            String[] split=charSequence.toString().split("\n");
            String text = charSequence.toString();
            int start = text.indexOf("[");
            int end = text.lastIndexOf("]");
            String head = text.substring(0, start);
            String foot = text.substring(end);
            int headLength=0;
            int footLength=0;
            if(head.contains("\n\n")){
                headLength=head.split("\n\n").length;
            }
            if(foot.contains("\n\n")){
                footLength=head.split("\n\n").length;
            }



            for(int i=1;i<split.length;i++){
                // positon points at the newline that ends line i-1 in the growing builder: the
                // summed line lengths plus one per earlier newline plus one per inserted newline.
                positon+=split[i-1].length();
                if((split[i].contains("[")&& split[i].contains("]")) || (split[i-1].contains("[")&& split[i-1].contains("]"))){
                    // Inserting before the existing newline doubles it, so "a", newline, "[b]"
                    // becomes "a", two newlines, "[b]"; the two increments step past both
                    // newlines.
                    spannable.insert(positon, "\n");
                    positon++;
                    positon++;
                }else {
                    positon++;
                }

            }
            // The mutated builder is passed on, so the caller's object also holds the added
            // newlines.
            super.setText(spannable, bufferType);
        }
        else{
            super.setText(charSequence, bufferType);
        }
    }

}
