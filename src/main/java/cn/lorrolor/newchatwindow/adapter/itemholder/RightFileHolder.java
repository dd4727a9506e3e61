/*
 * Renders a visitor's file message row. initViews looks up the row's views and attaches one click
 * listener to the file area. bindFile fills in the avatar, time, name, file name and a readable
 * size for the message at a position. The bound message is kept in the message field. The click
 * listener reads that field at click time and opens the message's sourceUrl with an ACTION_VIEW
 * intent, so a click targets the most recently bound message.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

/**
 * Holder for right-side (visitor) file messages.
 */
public class RightFileHolder extends BaseHolder {
    public View rootView;
    public LorrolorUIRoundedImageView avatar;
    public RelativeLayout unameLayout;
    public TextView userName;
    public TextView sendTime;
    public TextView sendTimeAside;
    public RelativeLayout fileLayout;
    public TextView fileName;
    public TextView fileSize;
    /**
     * Set by bindFile and read by the file-area click listener; while it is still null, before the
     * first bind, clicks do nothing.
     */
    public ChatMessage message;

    public RightFileHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    @Override
    public void initViews(View v) {
        avatar = v.findViewById(R.id.div_userhead);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        userName = v.findViewById(R.id.tv_username);
        sendTime = v.findViewById(R.id.tv_sendtime);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        fileLayout = v.findViewById(R.id.rl_file);
        fileName = v.findViewById(R.id.tv_filename);
        fileSize = v.findViewById(R.id.tv_filesize);
        bindIcon(avatar, 1);
        // Registered once here rather than on each bind, because the listener reads the message
        // field instead of capturing a message.
        setOpenFileListener(fileLayout);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindFile(int position, ChatMessage message) {
        try {
            this.message = message;
            msgRenderer.showVisitorPortrait(avatar);
            bindSendTime(sendTime, sendTimeAside, message, position);
            bindUserName(unameLayout, userName, message);

            // A null or empty msgContent shows a fixed placeholder label instead.
            if (!TextUtils.isEmpty(message.msgContent)) {
                fileName.setText(message.msgContent);
            } else {
                fileName.setText("未知文件");
            }

            if (!TextUtils.isEmpty(message.filesize)) {
                // filesize holds a byte count as decimal text. A non-numeric or out-of-int-range
                // value makes parseInt throw, which the outer catch prints, leaving fileSize
                // unchanged for this bind.
                int length = Integer.parseInt(message.filesize);
                if (length < 1024) {
                    fileSize.setText(length + " B");
                } else {
                    int Kb = length / 1024;
                    if (Kb < 1024) {
                        // One truncated decimal digit: for 1536 bytes, Kb is 1 and 512 * 10 / 1024
                        // gives 5, so the text is "1.5 KB".
                        int B = length % 1024 * 10 / 1024;
                        fileSize.setText(Kb + "." + B + " KB");
                    } else {
                        int M = (Kb / 1024);
                        // Same scheme one unit up: 3670016 bytes gives Kb 3584, M 3 and K 512 * 10
                        // / 1024 = 5, shown as "3.5 MB"; there is no unit above MB.
                        int K = Kb % 1024 * 10 / 1024;
                        fileSize.setText(M + "." + K + " MB");
                    }
                }
            } else {
                fileSize.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 设置打开文件的事件 */
    public final void setOpenFileListener(RelativeLayout rl_file) {
        rl_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(message.sourceUrl));
                    v.getContext().startActivity(intent);
                }
            }
        });
    }
}
