/*
 * Binds an incoming video message into a chat row. initViews looks up the row's views and sets the
 * sender avatar. bindData then fills in the send time, the sender name, a preview frame and a play
 * action from a ChatMessage. bindData relies on the fields that initViews assigns, so the views
 * must be looked up before any message is bound.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

import java.util.Objects;

import app.chat.adapter.ChatMessageHelper;
import app.util.Md5Util;

public class LeftVideoHolder extends BaseHolder {
    public ImageView playIcon;
    public TextView sendTime;
    public TextView sendTimeAside;
    public View rootView;
    public RelativeLayout userNameLayout;
    public TextView userName;
    public LorrolorUIRoundedImageView userHead;
    /**
     * Preview frame for the video; it falls back to the default video drawable whenever no usable
     * thumbnail can be loaded.
     */
    public LorrolorUIRoundedImageView firstImage;

    public LeftVideoHolder(View itemView, ChatMessageHelper messageHelper) {
        super(itemView,messageHelper);
        this.rootView=itemView;

    }

    @Override
    public void initViews(View rootView) {
        userNameLayout = rootView.findViewById(R.id.rl_text_uname);
        sendTime=rootView.findViewById(R.id.tv_sendtime);
        sendTimeAside=rootView.findViewById(R.id.tv_sendtime_aside);
        userName=rootView.findViewById(R.id.tv_username);
        userHead=rootView.findViewById(R.id.div_userhead);
        firstImage=rootView.findViewById(R.id.riv_first_img);
        playIcon=rootView.findViewById(R.id.iv_play);
        bindIcon(userHead,  0);
    }



    public View getContentView() {
        return this.rootView;
    }

    public void bindData(int position, final ChatMessage message) {
        // Any exception during binding is printed and swallowed, so a failure partway leaves the
        // row partly filled.
        try{
            bindSendTime(sendTime,sendTimeAside,message,position);
            bindUserName(userNameLayout,userName,message);
            // The local preview path is picPath unless that is exactly the empty string. In that
            // case, if a thumbnail URL exists, the path becomes the thumbnail directory plus the
            // MD5 of that URL plus ".jpg". A null picPath is not equal to "", so it is kept as
            // null.
            String file = message.picPath;
            if (!Objects.equals(file, "")) {

            } else if (message.thumbUrl != null) {
                file = settings.picthumbdir + Md5Util.md5(message.thumbUrl) + ".jpg";
            }
            boolean isset=false;
            String lowerCase=message.msgContent==null?"":message.msgContent.toLowerCase();
            String lowerCaseThumb=message.thumbUrl==null?"":message.thumbUrl.toLowerCase();
            // The default frame is used when the content or thumbnail URL ends in ".mp4" (compared
            // in lower case) or when there is no thumbnail URL. A thumbnail URL containing
            // "key=null" also gets the default. Only otherwise is the preview loaded through the
            // renderer from the file path and URL.
            if(lowerCase.endsWith(".mp4") || lowerCaseThumb.endsWith(".mp4") || message.thumbUrl==null){

                isset=true;
            }
            boolean nullFile=lowerCaseThumb.contains("key=null");
            if(isset|| nullFile){
                firstImage.setImageResource(R.drawable.nt_video_default);
            }else{
                msgRenderer.showAvatar(2,file, message.thumbUrl,firstImage,R.drawable.nt_video_default);
            }
            setPlayClickListener(playIcon,message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Opens the message's source URL and local video path through the renderer. A new listener
     * capturing this message is set on every bind, so a reused row opens the video it currently
     * shows.
     */
    public final void setPlayClickListener(final ImageView playIcon, final ChatMessage message){
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgRenderer.openVideo(context,message.sourceUrl,message.videoPath);

            }
        });
    }
}
