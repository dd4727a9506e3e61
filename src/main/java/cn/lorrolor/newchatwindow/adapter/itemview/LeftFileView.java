/*
 * Left-side file message item: all three constructors call BaseView.init, inflating
 * nt_chatting_item_msg_left_file and tagging the view with that id.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class LeftFileView extends BaseView{

    public LeftFileView(Context context) {
        super(context);
        init(context);
    }

    /**
     * A constant id; init needs it to be available during construction, before any other state
     * exists.
     */
    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_left_file;
    }

    public LeftFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
