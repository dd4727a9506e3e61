/*
 * Right-side GIF message item view whose only override returns its layout resource to BaseView.
 * Each of the three constructors forwards to super and then calls init with the same context.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightGifView extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_gif_right;
    }

    public RightGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightGifView(Context context) {
        super(context);
        init(context);
    }

    public RightGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
