/*
 * Shows a bare row with only an avatar. initViews hides both time views and the name layout once,
 * and bindUnknown only sets the visitor portrait.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

/**
 * Holder for unknown message type placeholder.
 */
public class UnknownHolder extends BaseHolder {
    public View rootView;
    public TextView sendTimeCenter;
    public TextView sendTimeAside;
    public RelativeLayout unameLayout;
    public LorrolorUIRoundedImageView avatar;

    public UnknownHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    @Override
    public void initViews(View v) {
        avatar = v.findViewById(R.id.div_userhead);
        sendTimeCenter = v.findViewById(R.id.tv_sendtime_center);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        // Hidden once at creation and never shown again in this class, so no message bound here
        // shows a time or a name.
        sendTimeCenter.setVisibility(View.GONE);
        sendTimeAside.setVisibility(View.GONE);
        unameLayout.setVisibility(View.GONE);
        // Passes 0 here, where the other visitor holders pass 1.
        bindIcon(avatar, 0);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindUnknown(int position, ChatMessage message) {
        try {
            // Only the portrait is refreshed per bind; a failure is printed and otherwise ignored.
            msgRenderer.showVisitorPortrait(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
