/*
 * Left item fixed to nt_chatting_item_orginal_lefthyper_33, also the message-driven left view's
 * result for xn_cmtid 33; construction calls BaseView.init.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class OriginalLeftView33 extends BaseView{

    public OriginalLeftView33(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constant, so this class takes no message and keeps no msgType.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_orginal_lefthyper_33;
    }

    public OriginalLeftView33(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalLeftView33(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
