/*
 * Right-side image message item view that names its layout resource through getLayoutId and keeps
 * all other behavior in BaseView. The three constructors each call init after super.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightImageView extends BaseView {
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_image_right;
    }

    public RightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightImageView(Context context) {
        super(context);
        init(context);
    }

    public RightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
