/*
 * Right-side text message item view that differs from its siblings only by its layout resource
 * from getLayoutId. All three constructors call init once the BaseView constructor has returned.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightTextView extends BaseView {
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_text_right;
    }

    public RightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightTextView(Context context) {
        super(context);
        init(context);
    }

    public RightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
