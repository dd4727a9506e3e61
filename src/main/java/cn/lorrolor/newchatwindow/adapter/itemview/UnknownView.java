/*
 * Item view for messages of unknown type that supplies its layout resource through getLayoutId and
 * otherwise uses BaseView. Every constructor calls init after the BaseView constructor.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class UnknownView extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_unknown;
    }

    public UnknownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnknownView(Context context) {
        super(context);
        init(context);
    }

    public UnknownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
