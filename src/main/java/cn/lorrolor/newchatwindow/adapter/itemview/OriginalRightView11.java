/*
 * Right item that always inflates nt_chatting_item_orginal_righthyper_11 through BaseView.init,
 * the same layout the message-driven right view picks for xn_cmtid 11.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class OriginalRightView11 extends BaseView{

    public OriginalRightView11(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constant id, so every constructor yields the same layout and tag.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_orginal_righthyper_11;
    }

    public OriginalRightView11(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalRightView11(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
