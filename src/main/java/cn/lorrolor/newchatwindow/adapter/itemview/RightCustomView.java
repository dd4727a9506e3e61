/*
 * Chat item view for custom right-side messages that reports its layout through getLayoutId and
 * can also inflate any other layout on demand. The one- and two-argument constructors call init
 * after super.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrolor.xnchatui.R;

public class RightCustomView extends BaseView {

    @Override
    public int getLayoutId() {
        return R.layout.nt_chatting_item_msg_custom_right;
    }

    public RightCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightCustomView(Context context) {
        super(context);
        init(context);
    }

    public RightCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the given layout with a null parent, so the root's XML layout parameters are not
     * applied and the returned view is not attached anywhere; it uses the inherited context field.
     */
    public View inflateView(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);
        return view;
    }
}
