/*
 * Renders a visitor's voice message row. bindVoice binds time and name, passes the voice layout
 * and length view to bindVoiceLength, sets the portrait and binds playback through
 * bindVoiceMessage with the value 5. It then hides the progress and failure indicators before
 * bindSendStatus applies this message's send state. An exception in any step is printed, and the
 * rest of the bind is skipped.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

/**
 * Holder for right-side (visitor) voice messages.
 */
public class RightVoiceHolder extends BaseHolder {
    public View rootView;
    public RelativeLayout voiceLayout;
    public TextView voiceLength;
    public ImageView voiceIcon;
    public TextView sendTime;
    public TextView sendTimeAside;
    public RelativeLayout unameLayout;
    public TextView userName;
    public LorrolorUIRoundedImageView avatar;
    public ProgressBar progressBar;
    public LinearLayout sendFail;

    public RightVoiceHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    @Override
    public void initViews(View v) {
        sendTime = v.findViewById(R.id.tv_sendtime);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        userName = v.findViewById(R.id.tv_username);
        voiceLayout = v.findViewById(R.id.rl_voice);
        voiceIcon = v.findViewById(R.id.iv_voice);
        voiceLength = v.findViewById(R.id.tv_length);
        avatar = v.findViewById(R.id.div_userhead);
        progressBar = v.findViewById(R.id.pb_voice);
        sendFail = v.findViewById(R.id.send_fail);
        bindIcon(avatar, 1);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindVoice(int position, ChatMessage message) {
        try {
            bindSendTime(sendTime, sendTimeAside, message, position);
            bindUserName(unameLayout, userName, message);
            // bindVoiceLength receives the whole voice layout as well as the length text view for
            // this message.
            msgRenderer.bindVoiceLength(voiceLayout, voiceLength, message);
            msgRenderer.showVisitorPortrait(avatar);
            // The row position is passed on together with the layout, icon and message.
            msgRenderer.bindVoiceMessage(5, voiceLayout, voiceIcon, message, position);
            // Hidden just before bindSendStatus, so the indicators do not keep visibility from an
            // earlier bind on this holder unless bindSendStatus sets it again.
            progressBar.setVisibility(View.GONE);
            sendFail.setVisibility(View.GONE);
            msgRenderer.bindSendStatus(message, progressBar, sendFail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
