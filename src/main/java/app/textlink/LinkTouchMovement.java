/*
 * A link movement method that fires a ClickableSpan only when a touch on a link is released within
 * 500 ms of the press. A press on a link selects the link's text and records the time. A release
 * on a link compares against that time. Touches outside links clear the selection and fall through
 * to the default behaviour.
 */
package app.textlink;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovement extends LinkMovementMethod {

    /**
     * Created lazily by getInstance, which is not synchronized.
     */
    public static LinkTouchMovement instance;
    /**
     * 上次点击的时间
     */
    public long lastClickTime;

    public LinkTouchMovement() {
        super();
    }

    public static LinkTouchMovement getInstance() {
        if (instance == null)
            instance = new LinkTouchMovement();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll. For example, x 50 with 10 px left padding and no scroll
            // becomes 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // The character offset under the touch; spans are then looked up at that single
            // position.
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off,
                    ClickableSpan.class);

            if (links.length != 0) {
                // 动作为抬起时才执行点击的方法
                if (action == MotionEvent.ACTION_UP) {
                    // 判断按下与抬起的时间间距（500毫秒）
                    if (System.currentTimeMillis() - 500 < lastClickTime) {
                        // Example: pressed at 1000 and released at 1400 gives 900 < 1000, so the
                        // click fires; released at 1600 gives 1100, so nothing happens.
                        links[0].onClick(widget);
                    }
                }
                // 按下时保存点击的时间
                else if (action == MotionEvent.ACTION_DOWN) {

                    // 用于设置点击区域
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));

                    lastClickTime = System.currentTimeMillis();
                }
                // Press and release on a link are consumed here, so the parent method never sees
                // them.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        // Moves, other actions, and presses or releases outside any link get the default handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
