/*
 * Centered item fixed to nt_chatting_item_orginal_centerhyper_55, the message-driven centered
 * view's choice for xn_cmtid 55; each constructor calls BaseView.init.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class OriginalCenterView55 extends BaseView{

    public OriginalCenterView55(Context context) {
        super(context);
        init(context);
    }

    /**
     * A constant, so inflation does not depend on any message data.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_orginal_centerhyper_55;

    }

    public OriginalCenterView55(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalCenterView55(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
