/*
 * Right-side card message item: each constructor passes straight through to BaseView.init, which
 * inflates nt_chat_item_cardmsg_right into the view.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class CardRightView extends BaseView{

    public CardRightView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Read twice by init, once to inflate and once to set the tag, and both calls see this same
     * id.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chat_item_cardmsg_right;
    }

    public CardRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
