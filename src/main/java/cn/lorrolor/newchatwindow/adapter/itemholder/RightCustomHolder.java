/*
 * Binds an outgoing chat item whose body is a custom layout chosen by message.customResId.
 * initViews finds the views and sets the visitor avatar. bind resets the send-status views, fills
 * in time, name and avatar, and then lets bindSendStatus show progress or failure. The custom
 * layout is inflated through RightCustomView, offered to ChatManager's robotListener together with
 * the message lines, and placed into contentContainer.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.ui.ChatManager;
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightCustomView;

import com.lorrolor.xnchatui.R;

import app.chat.adapter.ChatMessageHelper;

import message.ChatMessage;

public class RightCustomHolder extends BaseHolder {


    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public RelativeLayout nameLayout;
    public TextView userNameText;
    public LorrolorUIRoundedImageView userHead;
    public RelativeLayout contentContainer;

    // 发送失败的控件
    public LinearLayout failView;
    public ProgressBar progressBar;

    /**
     * Keeps the ChatMessage from the most recent bind.
     */
    public ChatMessage message;

    /**
     * The item view's own Context, taken in the constructor and used to build RightCustomView.
     */
    public Context context3;

    public View rootView;


    public RightCustomHolder(View itemView, ChatMessageHelper listener) {
        super(itemView, listener);
        context3 = itemView.getContext();
        rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        sendTimeText = (TextView) itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        userHead = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.div_userhead);
        nameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        userNameText = (TextView) itemView.findViewById(R.id.tv_username);
        contentContainer = (RelativeLayout) itemView.findViewById(R.id.rl_view_container);

        failView = (LinearLayout) itemView.findViewById(R.id.send_fail);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_text);

        // 设置访客头像
        bindIcon(userHead, 1);
    }

    public View getRootView() {
        return this.rootView;
    }

    public void bind(int position, ChatMessage message) {
        this.message = message;
        // Both status views start invisible on each bind, so a recycled holder does not keep an
        // earlier message's state; bindSendStatus then decides what to show.
        progressBar.setVisibility(View.INVISIBLE);
        failView.setVisibility(View.INVISIBLE);

        bindSendTime(sendTimeText, sendTimeAsideText, message, position);
        bindUserName(nameLayout, userNameText, message);
        msgRenderer.showVisitorPortrait(userHead);


        msgRenderer.bindSendStatus(message, progressBar, failView);

        // A customResId of 0 means no custom layout, and the container is left empty.
        contentContainer.removeAllViews();
        if (message.customResId != 0) {
            RightCustomView customView = new RightCustomView(context3);
            View resLayout = customView.inflateView(message.customResId);

            // 发出回调
            if (ChatManager.getInstance().robotListener != null) {
                // 获取所有行
                String[] params = message.msgContent.split("\n");

                ChatManager.getInstance().robotListener
                        .showCustomView(resLayout, message.subMsgType % 100, params);
            }

            // The container is cleared again just before adding, so after the listener runs it
            // holds only the inflated layout.
            contentContainer.removeAllViews();
            contentContainer.addView(resLayout);
        }
    }
}
