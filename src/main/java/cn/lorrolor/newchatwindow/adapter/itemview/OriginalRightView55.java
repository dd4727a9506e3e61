/*
 * Chat item view that reports its layout resource through getLayoutId and otherwise relies on
 * BaseView. Each of its three constructors calls super first and then init with the same context.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class OriginalRightView55 extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_orginal_righthyper_55;
    }

    public OriginalRightView55(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalRightView55(Context context) {
        super(context);
        init(context);
    }

    public OriginalRightView55(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
