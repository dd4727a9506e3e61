/*
 * Renders a visitor's image message row. initViews registers this holder as the chat image's
 * OnLimitListener. The view's measured sizes come back through onMeasured and go to
 * msgRenderer.resizeImage together with the layout params. bindImage stores the message, binds
 * time, name, image and portrait, wires a tap to the picture list and applies the send status.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.picture.ShowPictureListActivity;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

/**
 * Holder for right-side (visitor) image messages.
 */
public class RightImageHolder extends BaseHolder
        implements LorrolorUIRoundedImageView.OnLimitListener {
    public View rootView;
    public TextView sendTime;
    public TextView sendTimeAside;
    public LorrolorUIRoundedImageView chatImage;
    public LorrolorUIRoundedImageView avatar;
    public RelativeLayout unameLayout;
    public TextView userName;
    public ProgressBar progressBar;
    public LinearLayout sendFail;
    public ChatMessage message;

    public RightImageHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    @Override
    public void onMeasured(int width, int height, ViewGroup.LayoutParams lp) {
        // Forwards width, height and layout params unchanged, so the sizing rule lives entirely in
        // msgRenderer.
        msgRenderer.resizeImage(width, height, lp);
    }

    @Override
    public void initViews(View v) {
        sendTime = v.findViewById(R.id.tv_sendtime);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        chatImage = v.findViewById(R.id.riv_chatimage);
        avatar = v.findViewById(R.id.div_userhead);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        userName = v.findViewById(R.id.tv_username);
        progressBar = v.findViewById(R.id.pb_text);
        sendFail = v.findViewById(R.id.send_fail);

        chatImage.setOnLimitListener(this);
        bindIcon(avatar, 1);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindImage(int position, final ChatMessage message) {
        this.message = message;
        try {
            bindSendTime(sendTime, sendTimeAside, message, position);
            bindUserName(unameLayout, userName, message);

            // Loads from filePath, with sourceUrl as the URL argument and the download placeholder
            // drawable as the default.
            msgRenderer.showAvatar(4, message.filePath,
                    message.sourceUrl, chatImage, R.drawable.nt_pic_download_default);
            msgRenderer.showVisitorPortrait(avatar);

            // Captures the parameter message, so each bind replaces the listener with one that
            // opens the viewer at this message's msgID.
            chatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPictureListActivity.startActivity(
                            v, context, msgRenderer.getImageItems(), message.msgID);
                }
            });

            // Indicators are reset to hidden before bindSendStatus, so they do not keep visibility
            // from an earlier bind on this holder unless bindSendStatus sets it again.
            progressBar.setVisibility(View.INVISIBLE);
            sendFail.setVisibility(View.INVISIBLE);

            msgRenderer.bindSendStatus(message, progressBar, sendFail);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
