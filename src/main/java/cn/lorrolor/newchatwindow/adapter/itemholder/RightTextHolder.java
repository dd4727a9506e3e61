/*
 * Renders a visitor's text message row. bindText clears the old content and hides the progress and
 * failure indicators. It then has msgRenderer attach gestures, time, name, portrait and the text
 * itself, and finally applies link touch handling and the send status. The holder passes itself to
 * bindTextMessage, so that call receives this holder with its public view fields.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;
import app.textlink.LinkTouchMovement;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.view.NListView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

/**
 * Holder for right-side (visitor) text messages.
 */
public class RightTextHolder extends BaseHolder {
    public View rootView;
    public TextView sendTime;
    public TextView sendTimeAside;
    public TextView contentText;
    public LorrolorUIRoundedImageView avatar;
    public RelativeLayout unameLayout;
    public TextView userName;
    public ProgressBar progressBar;
    public LinearLayout sendFail;

    public RightTextHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    @Override
    public void initViews(View v) {
        sendTime = v.findViewById(R.id.tv_sendtime);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        contentText = v.findViewById(R.id.tv_chatcontent);
        avatar = v.findViewById(R.id.div_userhead);
        sendFail = v.findViewById(R.id.send_fail);
        progressBar = v.findViewById(R.id.pb_text);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        userName = v.findViewById(R.id.tv_username);
        bindIcon(avatar, 1);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindText(NListView parent, int position, ChatMessage message) {
        try {
            // Cleared first so text from a previous bind does not stay visible if a later step
            // throws. Exceptions are printed and the remaining steps skipped.
            contentText.setText("");
            progressBar.setVisibility(View.GONE);
            sendFail.setVisibility(View.GONE);
            msgRenderer.bindItemGestures(parent, contentText, 1, position, message);
            bindSendTime(sendTime, sendTimeAside, message, position);
            bindUserName(unameLayout, userName, message);
            msgRenderer.showVisitorPortrait(avatar);
            msgRenderer.bindTextMessage(this, message, 1);
            // Set after bindTextMessage. The shared LinkTouchMovement instance becomes the
            // TextView's movement method, which governs how touches on spans in the text are
            // handled.
            contentText.setMovementMethod(LinkTouchMovement.getInstance());
            msgRenderer.bindSendStatus(message, progressBar, sendFail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
