/*
 * Rewraps a TextView's text by inserting hard line breaks wherever a line would overflow the
 * content width, measuring one character at a time with the view's Paint. onMeasure runs this only
 * when both measure specs are EXACTLY, the view already has a nonzero size, autoSplitEnabled is
 * set and the text holds no bracketed segment. It then replaces the text and lets the normal
 * TextView measurement run on the result.
 */
package cn.lorrolor.uiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  文本调整解决两端对齐
 */
@SuppressLint("AppCompatCustomView")
public class JustifyTextView extends TextView {

    /**
     * Read on each onMeasure; setting it false stops further rewrapping but does not remove breaks
     * already inserted into the text.
     */
    public boolean autoSplitEnabled = true; // 内部是否自动分割
    public Pattern pattern;

    public JustifyTextView(Context context) {
        super(context);
        initPattern();
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPattern();
    }

    public JustifyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPattern();
    }



    /**
     * Lines that already fit are copied whole; longer lines get a '\n' before the first character
     * that would push the running width past w minus horizontal padding. With a usable width of
     * 100 and 30-pixel characters, three characters total 90 and the fourth makes 120, so a break
     * is written and that same character is retried on the new line. Breaks can fall inside words.
     */
    public final String justifyText(int w, TextView tv) {
        // 获取内容文本和文本绘制对象
        String text = tv.getText().toString();
        Paint mPaint = tv.getPaint();
        // 计算内容绘制区域宽度
        float textCanvasWidth = w - tv.getPaddingLeft() - tv.getPaddingRight();
        // 分离换行
        String[] text_array = text.replaceAll("\r", "").split("\n");
        // 重新组装文本
        StringBuilder sbReplaceString = new StringBuilder();
        float currStrPix;
        char c = 0;
        for (String s : text_array) { // 遍历不同的行
            if (mPaint.measureText(s) <= textCanvasWidth) { // 如果宽度少于画布宽度
                sbReplaceString.append(s);
            } else { // 如果内容测量宽度超出画布宽度
                currStrPix = 0;
                for (int j = 0; j != s.length(); j++) { // 遍历每个文字
                    c = s.charAt(j); // 获取到这一位文字的字符
                    float charPix = mPaint.measureText(String.valueOf(c));
                    currStrPix += charPix; // 累计宽度
                    // After a reset the running total equals the character's own width, so a lone
                    // character wider than the canvas is still kept on its own line and the loop
                    // moves on.
                    if (currStrPix <= textCanvasWidth || currStrPix == charPix) { // 如果字符宽度累计宽度小于画布宽度，或为行首字符
                        sbReplaceString.append(c); // 累计当前字符
                    } else {
                        sbReplaceString.append("\n"); // 换行
                        j--; // 将下标重置为换行机制，因为前面一次循环已经将j+1处理掉了
                        currStrPix = 0; // 当前累计宽度重置为0
                    }
                }
            }
            sbReplaceString.append("\n"); // 原来内容多为是换行，把这个换行补上
        }
        // 替换掉多余的
        if (!text.endsWith("\n")) {
            sbReplaceString.deleteCharAt(sbReplaceString.length() - 1);
        }
        return sbReplaceString.toString();
    }

    public final void initPattern() {
        // Matches a non-empty run in square brackets such as "[ab]"; onMeasure leaves any text
        // containing one untouched.
        pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Matcher matcher = pattern.matcher(getText().toString());
        if (matcher.find()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY
                && View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY
                && getWidth() > 0
                && getHeight() > 0
                && autoSplitEnabled) {
            // Because setText runs during measurement, later passes measure the already broken
            // text, whose lines now fit and pass through unchanged.
            String text = justifyText(View.MeasureSpec.getSize(widthMeasureSpec), this);
            if (!TextUtils.isEmpty(text)) {
                setText(text);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoSplitEnabled(boolean autoSplitEnabled) {
        this.autoSplitEnabled = autoSplitEnabled;
    }

}
