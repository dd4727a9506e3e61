/*
 * Right-side item view that selects one of six right layouts from a message's xn_cmtid and
 * inflates it through BaseView.init. The message constructor sets msgType first, because init
 * calls getLayoutId. Building through an AttributeSet constructor leaves msgType at 0, which
 * yields the plain right layout.
 */
package cn.lorrolor.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

public class OriginalRightView extends BaseView{

    /**
     * Taken from chatMessage.xn_cmtid in the message constructor, so the message must not be null.
     */
    public int msgType;

    public OriginalRightView(Context context, ChatMessage chatMessage) {
        super(context);
        this.msgType = chatMessage.xn_cmtid;
        init(context);
    }

    /**
     * Tries 11, 22, 33, 44 and 55 in order and otherwise keeps the plain right layout. For
     * example, 55 reaches the last test and picks _55, while 12 matches nothing and stays on the
     * default.
     */
    @Override
    public int getLayoutId() {
        int layoutId = R.layout.nt_chatting_item_orginal_righthyper;
        if(msgType==11){
            layoutId = R.layout.nt_chatting_item_orginal_righthyper_11;
        }else if(msgType==22){
            layoutId = R.layout.nt_chatting_item_orginal_righthyper_22;
        }else if(msgType==33){
            layoutId = R.layout.nt_chatting_item_orginal_righthyper_33;
        }else if(msgType==44){
            layoutId = R.layout.nt_chatting_item_orginal_righthyper_44;
        }else if(msgType==55){
            layoutId = R.layout.nt_chatting_item_orginal_righthyper_55;
        }
        return layoutId;
    }

    public OriginalRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OriginalRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
