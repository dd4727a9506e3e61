/*
 * Binds an incoming voice message into a chat row. initViews looks up the sender, time, bubble and
 * duration views and sets the avatar. bindData fills them from a ChatMessage, leaving the voice
 * length display and the playback setup to the renderer.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

import app.chat.adapter.ChatMessageHelper;

public class LeftVoiceHolder extends BaseHolder {

    public View rootView;
    public TextView sendTimeAside;
    public TextView sendTime;
    public LorrolorUIRoundedImageView userHead;
    public RelativeLayout userNameLayout;
    public TextView userName;
    public RelativeLayout contentLayout;
    public ImageView voiceIcon;
    public TextView voiceLength;

    public LeftVoiceHolder(View itemView, ChatMessageHelper messageHelper) {
        super(itemView,messageHelper);
        this.rootView=itemView;
    }

    @Override
    public void initViews(View rootView) {
        sendTime = rootView.findViewById(R.id.tv_sendtime);
        sendTimeAside = rootView.findViewById(R.id.tv_sendtime_aside);
        userName=rootView.findViewById(R.id.tv_username);
        userNameLayout = rootView.findViewById(R.id.rl_text_uname);
        contentLayout=rootView.findViewById(R.id.rl_contaner);
        voiceIcon=rootView.findViewById(R.id.iv_voice);
        userHead=rootView.findViewById(R.id.div_userhead);
        voiceLength = rootView.findViewById(R.id.tv_length);
        bindIcon(userHead,  0);


    }

    public View getContentView() {
        return this.rootView;
    }

    /**
     * Name and send time are bound first. The renderer then writes the duration and attaches voice
     * playback to the bubble. An exception at any step is printed and the remaining steps are
     * skipped.
     */
    public void bindData(int position, ChatMessage message) {
        try{

            bindUserName(userNameLayout,userName,message);
            bindSendTime(sendTime,sendTimeAside,message,position);
            msgRenderer.bindVoiceLength(contentLayout, voiceLength, message);
            msgRenderer.bindVoiceMessage(4,contentLayout,voiceIcon,message,position);



        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
