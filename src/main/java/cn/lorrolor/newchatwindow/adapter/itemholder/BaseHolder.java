/*
 * Base view holder for chat message rows. The constructor keeps the message renderer, the context
 * and the chat session, registers itself with the item view, runs the subclass initViews hook, and
 * then looks up the optional assist icon. The bind helpers decide what a row shows from
 * ChatSdk.logLevel: level 1 shows avatars and the side time, and level 2 hides avatars and shows
 * the time header and, if enabled, the sender name.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.adapter.ChatMessageHelper;

import app.chat.ChatSdk;
import app.chat.ChatSession;

import cn.lorrolor.newchatwindow.adapter.itemview.BaseView;

import com.lorrolor.xnchatui.R;

import image.ImageLoader;

import java.util.Objects;

import message.ChatMessage;

import app.util.Md5Util;

public abstract class BaseHolder extends RecyclerView.ViewHolder {
    public ChatMessageHelper msgRenderer;
    public final Context context;
    /**
     * Read once at construction; bindSendTime and bindUserName fetch the session again on every
     * call instead.
     */
    public final ChatSession settings;
    public ImageView assistIcon;
    public BaseHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView);
        this.msgRenderer = msgRenderer;
        this.context = itemView.getContext();
        this.settings = ChatSdk.getSession();
        ((BaseView) itemView).setBaseHolder(this);
        // Runs inside the superclass constructor, before the subclass constructor body and field
        // initializers, so subclass fields assigned here must not have initializers, which would
        // overwrite them afterwards.
        initViews(itemView);
        // Looked up after initViews and may be null when the layout lacks it; bindSendTime checks
        // for that.
        assistIcon = (ImageView) itemView.findViewById(R.id.iv_assist_icon);
    }
    public void initViews(View itemView) {

    }
    /**
     * load waiter icon
     * @param waiterIconView The target icon view
     */
    public final void loadWaiterIcon(ImageView waiterIconView){
        if (settings != null) {
            String waiterIconUrl = settings.waiterIcon4KF;
            if (TextUtils.isEmpty(waiterIconUrl)) {
                waiterIconView.setImageResource(R.drawable.lorrolor_conversation_kf_icon_default);
            } else {
                // The cache file name is the thumbnail directory plus the MD5 of the URL plus
                // ".png", so the same URL always maps to the same file; the default icon is passed
                // for both drawable arguments.
                String savePath = Objects.requireNonNull(ChatSdk.getSession()).picthumbdir + Md5Util.md5(waiterIconUrl) + ".png";
                ImageLoader.getInstance(context)
                        .loadImageUrl(savePath, waiterIconUrl, waiterIconView, R.drawable.lorrolor_conversation_kf_icon_default, R.drawable.lorrolor_conversation_kf_icon_default, 2);
            }
        }
    }
    /**
	 * bind icon
	 * @param icon The target icon view
	 * @param sysType KF(1), otherwise visitor
	 */
    public void bindIcon(ImageView icon, int sysType) {
        if (icon == null) {
            return;
        }
        // Avatars appear only at log level 1; sysType 1 loads the waiter icon and any other value
        // the visitor icon.
        if (ChatSdk.logLevel == 1) {
            icon.setVisibility(View.VISIBLE);
            if (sysType == 1) {
                loadWaiterIcon(icon);
            } else {
                loadVisitorIcon(icon);
            }
        } else {
            icon.setVisibility(View.GONE);
        }
    }
	
	public void bindSendTime(TextView sendtime, TextView sendtimeAside, ChatMessage tempMsg, int position) {
        // Level 2 shows the renderer's time header and hides the assist icon; any other level
        // shows the session-formatted time beside the message and shows the assist icon only for
        // messages whose sys is 14.
        if (ChatSdk.logLevel == 2) {
            // INVISIBLE, not GONE, so the hidden time view still keeps its space in the layout.
            sendtimeAside.setVisibility(View.INVISIBLE);
            sendtime.setVisibility(View.VISIBLE);
            msgRenderer.bindTimeHeader(sendtime, tempMsg, position);
            if (assistIcon != null) {
                assistIcon.setVisibility(View.GONE);
            }
        }else {
            sendtimeAside.setVisibility(View.VISIBLE);
            sendtime.setVisibility(View.INVISIBLE);
            ChatSession settings = ChatSdk.getSession();
            if(settings != null){
                sendtimeAside.setText(settings.getCustomTime(tempMsg.msgTime));
            }
            if (assistIcon != null) {
                if (tempMsg.sys == 14) {
                    assistIcon.setVisibility(View.VISIBLE);
                }else{
                    assistIcon.setVisibility(View.GONE);
                }
            }
        }
    }
	
	public void bindUserName(RelativeLayout usernameLayout, TextView userName, ChatMessage temp){
        ChatSession settings = ChatSdk.getSession();
        // The name row needs a session, log level 2 and isShowKFName, and even then it is hidden
        // when the message has no userName.
        if(settings != null &&  ChatSdk.logLevel==2 && settings.isShowKFName){
            usernameLayout.setVisibility(View.VISIBLE);
            String tempUserName = temp.userName;
            if(TextUtils.isEmpty(tempUserName)){
                usernameLayout.setVisibility(View.GONE);
            }else{
                userName.setText(tempUserName);
            }
        }else{
            usernameLayout.setVisibility(View.GONE);
        }
    }

	public void loadVisitorIcon(ImageView visitorIconView) {
        String visitorIconUrl = settings.vistor_url;
        if (TextUtils.isEmpty(visitorIconUrl)) {
            visitorIconView.setImageResource(R.drawable.lorrolor_conversation_user_icon_default);
        } else {
            // Same cache path scheme as the waiter icon, with the user default icon as both
            // fallbacks.
            String savePath = Objects.requireNonNull(ChatSdk.getSession()).picthumbdir + Md5Util.md5(visitorIconUrl) + ".png";
            ImageLoader.getInstance(context)
                    .loadImageUrl(savePath, visitorIconUrl, visitorIconView, R.drawable.lorrolor_conversation_user_icon_default, R.drawable.lorrolor_conversation_user_icon_default, 2);

        }
    }
}
