/*
 * Right-side video message item view that overrides only getLayoutId to give its layout resource.
 * Every constructor passes its arguments to BaseView and then calls init with the context.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightVideoView extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_video_right;
    }

    public RightVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightVideoView(Context context) {
        super(context);
        init(context);
    }

    public RightVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


}
