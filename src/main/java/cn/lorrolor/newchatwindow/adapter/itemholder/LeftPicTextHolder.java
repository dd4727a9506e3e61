/*
 * Renders a received text message row with a child block of text and image, plus the time and user
 * name taken from the message. bindData hands the child layout to msgRenderer for gestures. It
 * then passes the holder itself, whose view fields are public, to msgRenderer.bindTextMessage.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.uiview.XNLongClickLinearLayout;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

public class LeftPicTextHolder extends BaseHolder {

    public LorrolorUIRoundedImageView userHeadView;
    public RelativeLayout usernameLayout;
    public TextView usernameText;
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public TextView contentText;
    public XNLongClickLinearLayout childLayout;
    public TextView childText;
    public LorrolorUIRoundedImageView childImage;

    public View itemView;

    public LeftPicTextHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        sendTimeText = (TextView) itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        userHeadView = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.div_userhead);
        usernameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        usernameText = (TextView) itemView.findViewById(R.id.tv_username);
        childLayout = (XNLongClickLinearLayout) itemView.findViewById(R.id.ll_child);
        childText = (TextView) itemView.findViewById(R.id.tv_chlid_text);
        contentText = (TextView) itemView.findViewById(R.id.tv_chatcontent);
        childImage = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.iv_child);
        bindIcon(userHeadView, 0);
    }

    public View getItemView() {
        return itemView;
    }

    public ChatMessage message;

    public void bindData(NListView listView, int position, ChatMessage message) {

        this.message = message;

        // Time and name are bound outside the try, so they are set even when the gesture or text
        // binding fails.
        bindSendTime(sendTimeText, sendTimeAsideText, message, position);
        bindUserName(usernameLayout, usernameText, message);

        try {
            // Gestures attach to childLayout, not to contentText.
            msgRenderer.bindItemGestures(listView,childLayout, 0, position, message);
            // contentText is forced visible on every bind, before the renderer receives this
            // holder.
            contentText.setVisibility(View.VISIBLE);
            msgRenderer.bindTextMessage(this, message, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
