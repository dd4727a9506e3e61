/*
 * Renders a visitor's GIF message row. initViews looks up the views once. bindGif loads the
 * thumbnail into gifImage, binds time and portrait, applies the send status and makes a tap open
 * the picture list at this message. Rendering and status handling go through the shared
 * ChatMessageHelper. Any exception during binding is printed, and the rest of that bind is
 * skipped.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
 * Holder for right-side (visitor) GIF image messages.
 */
public class RightGifHolder extends BaseHolder {
    public View rootView;
    public TextView sendTime;
    public TextView sendTimeAside;
    public ProgressBar progressBar;
    public LinearLayout sendFail;
    public LorrolorUIRoundedImageView avatar;
    public RelativeLayout unameLayout;
    public TextView userName;
    public ImageView gifImage;

    public RightGifHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    @Override
    public void initViews(View v) {
        sendTime = v.findViewById(R.id.tv_sendtime);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        progressBar = v.findViewById(R.id.pb_gif);
        sendFail = v.findViewById(R.id.send_fail);
        avatar = v.findViewById(R.id.div_userhead);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        userName = v.findViewById(R.id.tv_username);
        gifImage = v.findViewById(R.id.iv_gif_picture);
        bindIcon(avatar, 1);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindGif(int position, final ChatMessage message) {
        try {
            // With no thumbUrl, thumbPath fills both the path and the URL arguments of showAvatar.
            if (TextUtils.isEmpty(message.thumbUrl)) {
                msgRenderer.showAvatar(
                    2, message.thumbPath, message.thumbPath,
                    gifImage, R.drawable.nt_pic_download_default);
            } else {
                msgRenderer.showAvatar(
                    2, message.thumbPath, message.thumbUrl,
                    gifImage, R.drawable.nt_pic_download_default);
            }
            bindSendTime(sendTime, sendTimeAside, message, position);

            msgRenderer.showVisitorPortrait(avatar);
            // Both indicators are reset to hidden first, so visibility set during an earlier bind
            // on this holder does not persist unless bindSendStatus sets it again.
            progressBar.setVisibility(View.INVISIBLE);
            sendFail.setVisibility(View.INVISIBLE);
            msgRenderer.bindSendStatus(message, progressBar, sendFail);

            // Each bind replaces the listener with one that captures this message's msgID, so the
            // viewer opens at the tapped image among msgRenderer's image items.
            gifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPictureListActivity.startActivity(
                        v, context, msgRenderer.getImageItems(), message.msgID);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
