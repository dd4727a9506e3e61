/*
 * Renders a chat item with a title line and one action button, using ButtonData parsed from
 * message.template_data. bind sets the avatar and send time and then calls bindTemplate.
 * bindTemplate fills both texts and makes the button open button.url in XNExplorerActivity; a tap
 * does nothing when the URL is empty.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.utils.common.XNExplorerActivity;

import com.lorrolor.xnchatui.R;

import app.chat.adapter.ChatMessageHelper;

import message.ChatMessage;

import app.json.model.ButtonData;

public class OriginalHypeHolder44 extends BaseHolder {

    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public LorrolorUIRoundedImageView userHead;
    public TextView titleText;
    public TextView actionButton;

    public View rootView;

    public OriginalHypeHolder44(View itemView, ChatMessageHelper listener) {
        super(itemView, listener);
        rootView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        sendTimeText = itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = itemView.findViewById(R.id.tv_sendtime_aside);
        userHead = itemView.findViewById(R.id.div_userhead);
        titleText = itemView.findViewById(R.id.tv_title);
        actionButton = itemView.findViewById(R.id.tv_btn);
    }

    public View getRootView() {
        return this.rootView;
    }

    public void bind(ChatMessage chatMessage, int position, int iconResId) {
        bindIcon(userHead, iconResId);
        bindSendTime(sendTimeText, sendTimeAsideText, chatMessage, position);
        bindTemplate(chatMessage);
    }

    public final void bindTemplate(ChatMessage message) {
        final ButtonData button = new ButtonData();
        button.parse(message.template_data);

        // Both texts are set on every bind and no view is hidden, so a message without these
        // fields shows whatever ButtonData holds after parsing.
        titleText.setText(button.message);
        actionButton.setText(button.buttonText);

        // The listener captures this bind's ButtonData and replaces any listener left from an
        // earlier bind of the recycled holder.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(button.url)) {
                    Intent intent = new Intent(context, XNExplorerActivity.class);
                    intent.putExtra("urlintextmsg", button.url);
                    context.startActivity(intent);
                }
            }
        });
    }

}
