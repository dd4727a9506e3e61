/*
 * Left-side image message item: construction always ends in BaseView.init, inflating
 * nt_chatting_item_msg_image_left into this layout.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class LeftImageView extends BaseView{
    public LeftImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Single fixed id, used by init for both the inflated content and the tag value.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_image_left;
    }

    public LeftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
