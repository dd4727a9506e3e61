/*
 * Chat item view that differs from its sibling item views only in the layout resource it returns
 * from getLayoutId. All three constructors pass their arguments to BaseView and then call init
 * with the same context.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class OriginalRightView33 extends BaseView {
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_orginal_righthyper_33;
    }

    public OriginalRightView33(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalRightView33(Context context) {
        super(context);
        init(context);
    }

    public OriginalRightView33(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
