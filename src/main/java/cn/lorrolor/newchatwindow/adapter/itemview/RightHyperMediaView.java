/*
 * Right-side hyper media message item view that only overrides getLayoutId to name its layout
 * resource. Every constructor delegates to the matching BaseView constructor and then calls init
 * with the same context.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightHyperMediaView extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_hyper_right;
    }

    public RightHyperMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightHyperMediaView(Context context) {
        super(context);
        init(context);
    }

    public RightHyperMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }
}
