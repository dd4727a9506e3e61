/*
 * Left-side GIF message item whose constructors each finish with BaseView.init, inflating
 * nt_chatting_item_msg_gif_left into the view.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class LeftGifView extends BaseView{
    public LeftGifView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Fixed layout id that init also stores as the tag, so getTag() on this view yields it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_gif_left;
    }

    public LeftGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
