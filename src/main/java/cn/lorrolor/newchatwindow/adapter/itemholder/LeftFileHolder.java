/*
 * Renders a received file message as a card with the sender's head image, send time, user name,
 * file name and a readable size. initViews wires the card's click once. The listener reads the
 * message field at click time, so it acts on the message from the latest bindData call and does
 * nothing before the first one. Clicking opens message.sourceUrl with an ACTION_VIEW intent.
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

public class LeftFileHolder extends BaseHolder {

    public LorrolorUIRoundedImageView userHeadView;
    public RelativeLayout usernameLayout;
    public TextView usernameText;
    public TextView sendTimeText;
    public TextView sendTimeAsideText;
    public RelativeLayout fileLayout;
    public TextView fileNameText;
    public TextView fileSizeText;

    public View itemView;

    /**
     * Set by bindData and read by the click listener wired in initViews.
     */
    public ChatMessage message;

    public LeftFileHolder(View itemView, ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        this.itemView = itemView;
    }

    @Override
    public void initViews(View itemView) {
        userHeadView = (LorrolorUIRoundedImageView) itemView.findViewById(R.id.div_userhead);
        sendTimeText = (TextView) itemView.findViewById(R.id.tv_sendtime);
        sendTimeAsideText = (TextView) itemView.findViewById(R.id.tv_sendtime_aside);
        usernameLayout = (RelativeLayout) itemView.findViewById(R.id.rl_text_uname);
        usernameText = (TextView) itemView.findViewById(R.id.tv_username);
        fileLayout = (RelativeLayout) itemView.findViewById(R.id.rl_file);
        fileNameText = (TextView) itemView.findViewById(R.id.tv_filename);
        fileSizeText = (TextView) itemView.findViewById(R.id.tv_filesize);
        setFileClickListener(fileLayout);
        bindIcon(userHeadView, 0);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * All failures, including a filesize that does not parse as an int, are caught and logged. The
     * views then keep whatever this call or an earlier bind already set.
     */
    public void bindData(int position, ChatMessage message) {
        try {
            this.message = message;
            msgRenderer.showVisitorPortrait(userHeadView);
            bindSendTime(sendTimeText, sendTimeAsideText, message, position);
            bindUserName(usernameLayout, usernameText, message);
            if (!TextUtils.isEmpty(message.msgContent)) {
                fileNameText.setText(message.msgContent);
            } else {
                // Placeholder text shown when msgContent is empty.
                fileNameText.setText("未知文件");
            }
            if (!TextUtils.isEmpty(message.filesize)) {
                // Sizes are in bytes and truncated to one decimal: 1536 gives k 1 and r
                // 512*10/1024 = 5, so "1.5 KB".
                int size = Integer.parseInt(message.filesize);
                if (size < 1024) {
                    fileSizeText.setText(size + " B");
                } else {
                    int k = size / 1024;
                    if (k < 1024) {
                        int r = size % 1024 * 10 / 1024;
                        fileSizeText.setText(k + "." + r + " KB");
                    } else {
                        // The MB decimal uses the KB remainder: 3000000 bytes gives k 2929, M 2
                        // and mr 881*10/1024 = 8, so "2.8 MB".
                        int M = k / 1024;
                        int mr = k % 1024 * 10 / 1024;
                        fileSizeText.setText(M + "." + mr + " MB");
                    }
                }
            } else {
                // A missing size shows a bare "0" without a unit.
                fileSizeText.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from initViews; being final, subclasses cannot replace it.
     */
    public final void setFileClickListener(RelativeLayout fileLayout) {
        fileLayout.setOnClickListener(new View.OnClickListener() {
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
