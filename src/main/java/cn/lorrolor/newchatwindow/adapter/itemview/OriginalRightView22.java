/*
 * Right item fixed to nt_chatting_item_orginal_righthyper_22, matching the message-driven right
 * view's choice for xn_cmtid 22; all constructors call BaseView.init.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class OriginalRightView22 extends BaseView{

    public OriginalRightView22(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns the _22 id unconditionally; init uses it for inflation and stores it as the tag.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_orginal_righthyper_22;
    }

    public OriginalRightView22(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalRightView22(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
