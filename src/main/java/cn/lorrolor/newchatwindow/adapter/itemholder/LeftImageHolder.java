/*
 * Renders a received image row: user name, send time, head image and the picture, which
 * msgRenderer loads from the message's local file path or source URL. Images whose thumbPath ends
 * in ".gif" open the picture list directly on click. All others get their click from
 * msgRenderer.bindImageClick.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.picture.ShowPictureListActivity;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

/**
 * Row for a received image. LorrolorUIRoundedImageView reports size limits back through onMeasured().
 */
public class LeftImageHolder extends BaseHolder implements LorrolorUIRoundedImageView.OnLimitListener {

    public LorrolorUIRoundedImageView imageView;
    public TextView usernameText;
    public RelativeLayout usernameLayout;
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public LorrolorUIRoundedImageView userHeadView;
    public ChatMessage message;
    public View itemView;

    public LeftImageHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void onMeasured(int newWidth, int newHeight, ViewGroup.LayoutParams params) {
        msgRenderer.resizeImage(newWidth, newHeight, params);
    }

    @Override
    public void initViews(View itemView) {
        usernameText = (TextView) itemView.findViewById(R.id.tv_username);
        usernameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        sendTimeText = (TextView) itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        imageView = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.riv_chatimage);
        userHeadView = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.div_userhead);
        // Registers this holder so the image view's size limits reach onMeasured.
        imageView.setOnLimitListener(this);
        bindIcon(userHeadView, 0);
    }

    public View getItemView() {
        return itemView;
    }

    public void bindData(int position, final ChatMessage message) {
        this.message = message;
        try {
            bindUserName(usernameLayout, usernameText, message);
            bindSendTime(sendTimeText, sendTimeAsideText, message, position);
            msgRenderer.showAvatar(5, message.filePath, message.sourceUrl, imageView, R.drawable.nt_pic_download_default);
            // Cleared first so a listener from an earlier message on this reused row does not
            // survive.
            imageView.setOnClickListener(null);
            // Checks thumbPath, not filePath. A null thumbPath throws into the catch, leaving the
            // image loaded but with no click listener.
            if (message.thumbPath.endsWith(".gif")) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowPictureListActivity.startActivity(v, context, msgRenderer.getImageItems(), message.msgID);
                    }
                });
            } else {
                msgRenderer.bindImageClick(imageView, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
