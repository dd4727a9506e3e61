/*
 * Left-side text message item: all constructors run BaseView.init, so
 * nt_chatting_item_msg_text_left is inflated and tagged at build time.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class LeftTextView extends BaseView{

    public LeftTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Fixed id returned during construction; init calls it before any subclass state could matter.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_text_left;
    }

    public LeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
