/*
 * Right-side voice message item view that reports its layout resource through getLayoutId and
 * inherits everything else. Each of the three constructors calls init right after super returns.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

public class RightVoiceView extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_voice_right;
    }

    public RightVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightVoiceView(Context context) {
        super(context);
        init(context);
    }

    public RightVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
