/*
 * Centered hyper-media message item: every constructor runs BaseView.init after the superclass
 * call, so nt_chatting_item_msg_centerhyper is inflated as soon as the view is built.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class CenterHyperMediaView extends BaseView{

    public CenterHyperMediaView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Fixed id, independent of any message data, which init uses both for inflation and as the
     * view tag.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_centerhyper;
    }

    public CenterHyperMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterHyperMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
