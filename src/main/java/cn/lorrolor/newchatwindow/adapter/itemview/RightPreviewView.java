/*
 * Right-side preview message item view that returns its own layout resource from getLayoutId and
 * adds nothing else. Each of its three constructors forwards to BaseView and then calls init.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightPreviewView extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_preview_right;
    }

    public RightPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightPreviewView(Context context) {
        super(context);
        init(context);
    }

    public RightPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
