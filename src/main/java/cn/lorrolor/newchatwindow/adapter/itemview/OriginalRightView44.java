/*
 * Right-side chat item view whose only behavior of its own is naming its layout resource through
 * getLayoutId. Every constructor calls init only after the BaseView constructor has returned.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class OriginalRightView44 extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_orginal_righthyper_44;
    }

    public OriginalRightView44(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalRightView44(Context context) {
        super(context);
        init(context);
    }

    public OriginalRightView44(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
