/*
 * Custom goods message item: construction triggers BaseView.init, so the
 * nt_chatting_item_msg_customgoods layout is inflated and tagged before the constructor returns.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class CustomGoodsMsgView extends BaseView{

    public CustomGoodsMsgView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns one constant, so every instance of this view shows the same goods layout whatever it
     * is bound to.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_customgoods;
    }

    public CustomGoodsMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomGoodsMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
