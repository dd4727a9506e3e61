/*
 * Right-side file message item view that supplies its layout resource through getLayoutId and
 * leaves the rest to BaseView. All three constructors call init right after super returns.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightFileView extends BaseView {
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_right_file;
    }

    public RightFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightFileView(Context context) {
        super(context);
        init(context);
    }

    public RightFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
