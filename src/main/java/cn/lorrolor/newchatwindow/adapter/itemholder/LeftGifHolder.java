/*
 * Renders a received GIF message row with send time, user name and head image, plus a click target
 * that opens the picture list. bindData sets no content on gifWebView. Instead it passes
 * gifWebView, rather than the tapped view, to ShowPictureListActivity along with the renderer's
 * image items and the message id.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.security.api.webview.SafeWebView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

public class LeftGifHolder extends BaseHolder {

    public TextView usernameText;
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public ImageView userHeadView;
    public RelativeLayout usernameLayout;
    public View clickView;
    public SafeWebView gifWebView;

    public View itemView;

    public LeftGifHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        sendTimeText = (TextView) itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        usernameText = (TextView) itemView.findViewById(R.id.tv_username);
        usernameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        userHeadView = (ImageView) itemView.findViewById(R.id.div_userhead);
        clickView = itemView.findViewById(R.id.onclick);
        gifWebView = itemView.findViewById(R.id.swv_gif_picture);
        bindIcon(userHeadView, 0);
    }

    public View getItemView() {
        return itemView;
    }

    public void bindData(int position, final ChatMessage message) {
        try {
            bindSendTime(sendTimeText, sendTimeAsideText, message, position);
            bindUserName(usernameLayout, usernameText, message);
            // Replaced on every bind so the click opens the list at the message this row currently
            // shows, not at one from an earlier bind.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPictureListActivity.startActivity(gifWebView, context, msgRenderer.getImageItems(), message.msgID);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
