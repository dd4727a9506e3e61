/*
 * Renders a received text message row: text content with link touch handling, send time, user
 * name, head image and an optional transfer bar. Clicking the bar while ChatManager reports
 * waiterType 3 calls swiftTorobot. Those calls are throttled per holder to one every six seconds,
 * and faster clicks show a toast instead.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.adapter.ChatMessageHelper;
import app.textlink.LinkTouchMovement;
import chat.ui.ChatManager;
import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.newchatwindow.view.NListView;
import message.ChatMessage;

import com.lorrolor.xnchatui.R;

public class LeftTextHolder extends BaseHolder {

    public RelativeLayout usernameLayout;
    public TextView usernameText;
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public TextView contentText;
    public RelativeLayout transferLayout;
    public TextView transferText;
    public LorrolorUIRoundedImageView userHeadView;

    public View itemView;
    public ChatMessage message;
    /**
     * Shared by every message this row shows, so the throttle is per row, not per message. It
     * starts at 0, so the first click always passes.
     */
    public long lastClickTime;

    public LeftTextHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        usernameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        usernameText = (TextView) itemView.findViewById(R.id.tv_username);
        sendTimeText = (TextView) itemView.findViewById(R.id.tv_sendtime);
        contentText = (TextView) itemView.findViewById(R.id.tv_chatcontent);
        userHeadView = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.div_userhead);
        sendTimeAsideText = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        transferLayout = (RelativeLayout) itemView.findViewById(R.id.rl_zhuan);
        transferText = (TextView) itemView.findViewById(R.id.tv_zhuan);
        bindIcon(userHeadView, 0);
    }

    public View getItemView() {
        return itemView;
    }

    public void bindData(NListView listView, int position, ChatMessage message) {
        // Cleared first so text from a previously bound message does not remain if the binding
        // below fails.
        contentText.setText("");
        this.message = message;

        if (message.isShowRobotTag) {
            transferLayout.setVisibility(View.VISIBLE);
            // Without showRobotText the bar keeps whatever text it had before.
            if (!TextUtils.isEmpty(message.showRobotText))
                transferText.setText(message.showRobotText);
        } else {
            transferLayout.setVisibility(View.GONE);
        }
        // Attached even when the bar is hidden, and replaced on every bind.
        transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatManager.getInstance().getChatState().waiterType == 3) {
                    long now = System.currentTimeMillis();
                    // A click at t gets through. One at t+4 s shows the toast without updating
                    // lastClickTime, and one at t+7 s calls swiftTorobot again.
                    if (now - lastClickTime > 6 * 1000) {
                        lastClickTime = now;
                        ChatManager.getInstance().swiftTorobot();
                    } else {
                        Toast.makeText(transferLayout.getContext(), "正在为您转接人工", Toast.LENGTH_LONG).show();

                    }
                }

            }
        });


        try {
            contentText.setVisibility(View.VISIBLE);
            msgRenderer.bindItemGestures(listView,contentText, 0, position, message);
            bindSendTime(sendTimeText, sendTimeAsideText, message, position);
            msgRenderer.bindTextMessage(this, message, 0);
            contentText.setMovementMethod(LinkTouchMovement.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so the user name is bound even when gesture or text binding throws.
            bindUserName(usernameLayout, usernameText, message);
        }
    }
}
