/*
 * Renders one system notice row, chosen by the message ID: a server failure text, a tappable logo
 * picture, an offline notice with a leave-message link, or a queue status with give-up and
 * leave-message links. It also covers evaluation results, robot-transfer notices, a history
 * divider and transfer notices. bindData first hides the text and divider views, then at most one
 * branch decides what becomes visible and what text or spans it shows. Links are ClickableSpans
 * that start activities or call the session manager and the hosting ChatActivity. Exceptions are
 * printed and swallowed, both per branch and around the whole method, so a failed bind can leave
 * the row partly set.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.leavemsg.LeaveMsgActivity;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.picture.ShowPictureActivity;

import com.lorrolor.xnchatui.R;

import message.ChatMessage;

import java.util.Calendar;

import logging.Logger;

import app.chat.adapter.ChatMessageHelper;
import app.textlink.LinkTouchMovement;
import app.util.Md5Util;
import im.conversation.ImSessionManager;
import config.LeaveMsgConfig;

public class NSystemMsgHolder extends BaseHolder {
    public View rootView;

    public TextView systemMsg;
    /**
     * Made visible only for the "logo" ID. Every other handled ID hides it, and an unmatched ID
     * leaves it as it was.
     */
    public ImageView logoView;
    /**
     * Divider shown only for the "historytip" ID.
     */
    public LinearLayout newMsgLayout;
    public RelativeLayout defaultView;

    public NSystemMsgHolder(View itemView, ChatMessageHelper messageHelper) {
        super(itemView,messageHelper);
        this.rootView=itemView;
    }

    @Override
    public void initViews(View rootView) {
        systemMsg = rootView.findViewById(R.id.tv_systemmsg);
        logoView = rootView.findViewById(R.id.iv_logo);
        newMsgLayout = rootView.findViewById(R.id.new_msg);
        defaultView = rootView.findViewById(R.id.default_view);
    }

    public View getContentView() {
        return this.rootView;
    }

    /**
     * Returns the row view. Exact IDs are compared with equals in the order serverfailed, logo,
     * offline, queen, evaluate. Only after those do the substring checks for swiftToRobot and
     * swiftTRobotFailed run, so an ID containing both takes the first. A null msgID throws at the
     * first comparison and is caught by the outer handler, with the text and divider left hidden.
     */
    public View bindData(final int position, final ChatMessage message) {
        try{
            // The row may be reused for a different notice, so both optional views are reset
            // before a branch shows what it needs.
            newMsgLayout.setVisibility(View.GONE);
            systemMsg.setVisibility(View.GONE);
            if (message.msgID.equals("serverfailed")) {
                try {
                    logoView.setVisibility(View.GONE);
                    systemMsg.setVisibility(View.VISIBLE);
                    systemMsg.setText(message.msgContent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (message.msgID.equals("logo")) {
                try {
                    systemMsg.setVisibility(View.GONE);
                    logoView.setVisibility(View.VISIBLE);
                    // The picture URL in msgContent is hashed with MD5 to name a cached .png under
                    // the thumbnail directory. The same name and path are passed to the picture
                    // viewer on tap, so both refer to one cached copy.
                    String msgCode = Md5Util.md5(message.msgContent);
                    final String picLocalPath = settings.picthumbdir + msgCode + ".png";
                    msgRenderer.showAvatar(4,picLocalPath, message.msgContent, logoView, R.drawable.nt_pic_download_default);
                    logoView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // With an empty URL the tap does nothing.
                            if (!TextUtils.isEmpty(message.msgContent)) {
                                Intent intent = new Intent(context,
                                        ShowPictureActivity.class);
                                intent.putExtra("pictureextension", "png");
                                intent.putExtra("picName", Md5Util.md5(message.msgContent));
                                intent.putExtra("picturesource", message.msgContent);
                                intent.putExtra("picturelocal", picLocalPath);
                                context.startActivity(intent);
                            }

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (message.msgID.equals("offline")) {
                try {
                    logoView.setVisibility(View.GONE);
                    systemMsg.setVisibility(View.VISIBLE);
                    String tipString = context.getResources().getString(R.string.xn_leave_message);
                    // The link is added only when the content contains the leave-message resource
                    // text; any other offline notice is shown as plain text.
                    if (!TextUtils.isEmpty(message.msgContent)
                            && message.msgContent.contains(tipString)) {
                        SpannableString spannableString = new SpannableString(
                                message.msgContent);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            // Uses the tapped widget's own context to open the leave-message
                            // screen.
                            public void onClick(View widget) {
                                Context context = widget.getContext();
                                Intent intent = new Intent(context, LeaveMsgActivity.class);
                                context.startActivity(intent);
                            }

                            // Each link keeps the paint's other settings but is drawn in a fixed
                            // color without underline.
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(-16776961);
                                ds.setUnderlineText(false);
                            }
                        };
                        // The link covers the last two characters of the trimmed text. For a
                        // trimmed length of 12 with no leading whitespace, the span is 10 to 12,
                        // end exclusive. This relies on the tip text ending the message.
                        int trimmedEnd = message.msgContent.indexOf(message.msgContent.trim()) + message.msgContent.trim().length();
                        spannableString.setSpan(clickableSpan,
                                trimmedEnd - 2,
                                trimmedEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The span only responds to taps through the TextView's movement method,
                        // which is set here to the shared LinkTouchMovement instance.
                        systemMsg.setMovementMethod(LinkTouchMovement.getInstance());
                        systemMsg.setText(spannableString);
                    } else {
                        systemMsg.setText(message.msgContent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (message.msgID.equals("queen")) {
                try {
                    logoView.setVisibility(View.GONE);
                    systemMsg.setVisibility(View.VISIBLE);
                    String system = "";
                    // Content is expected as at least five "@@"-separated parts: part 4 is the
                    // text template and part 0 is the value for {$queue}. For example,
                    // "5@@x@@y@@z@@Ahead of you: {$queue}" becomes "Ahead of you: 5". With fewer
                    // than five parts the index throws, and the inner handler leaves the text view
                    // visible with whatever text it had.
                    String[] queuetemp = message.msgContent.split("@@");
                    system = queuetemp[4];
                    systemMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
                    systemMsg
                            .setMovementMethod(LinkTouchMovement.getInstance());
                    if (system.contains("{$queue}")) {
                        system = queuetemp[4].replace("{$queue}", queuetemp[0]);
                    }

                    boolean giveUp = system.contains("{$giveUp}");
                    if (giveUp) {
                        system = system.replace("{$giveUp}", "放弃");
                    }
                    // The leave-message placeholder becomes 留言 when leaving messages is enabled
                    // and is removed when it is not. If there is no config, the placeholder stays
                    // in the text as written.
                    LeaveMsgConfig leaveMsgconfig = ImSessionManager
                            .getInstance().getServiceLocator().getMessageRegistry().leaveMsgConfig;
                    if (system.contains("{$leaveMessage}") && leaveMsgconfig != null) {
                        if (leaveMsgconfig.enabled) {
                            system = system.replace("{$leaveMessage}", "留言");
                        } else {
                            system = system.replace("{$leaveMessage}", "");
                        }
                    }
                    // Link positions come from the first occurrence of each two-character word in
                    // the final text, whether it came from a placeholder or was already in the
                    // template; -1 means no link. Each span covers exactly those two characters:
                    // "请放弃" gives giveIndex 1 and a span from 1 to 3.
                    int giveIndex = -1;
                    int leaveIndex = -1;
                    boolean contains = system.contains("放弃");
                    if (contains) {
                        giveIndex = system.indexOf("放弃");
                    }
                    boolean containsLeave = system.contains("留言");
                    if (containsLeave) {
                        leaveIndex = system.indexOf("留言");
                    }
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(system);
                    if (giveIndex >= 0) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            // Giving up sends a queue exit with argument 0 and then closes the
                            // chat window. The cast requires the holder's context to be a
                            // ChatActivity; any other context throws inside the click handler,
                            // outside the bind's try blocks.
                            public void onClick(View widget) {
                                ImSessionManager.getInstance().sendQueueExit(0);
                                ChatActivity chatactivity = (ChatActivity) context;
                                chatactivity.closeChatWindow();
                            }

                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(-16776961);
                                ds.setUnderlineText(false);
                            }
                        };
                        spannableString
                                .setSpan(clickableSpan,
                                        giveIndex,
                                        giveIndex + 2,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (leaveIndex >= 0) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            // Leaving a message also exits the queue first, then calls
                            // vNotifyEnterLeaveMsg on the ChatActivity.
                            public void onClick(View widget) {
                                ImSessionManager.getInstance().sendQueueExit(0);
                                ChatActivity chatactivity = (ChatActivity) context;
                                chatactivity.vNotifyEnterLeaveMsg();
                            }

                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(-16776961);
                                ds.setUnderlineText(false);
                            }
                        };
                        spannableString
                                .setSpan(clickableSpan, leaveIndex,
                                        leaveIndex + 2,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Both spans sit on one builder, so give-up and leave-message links can appear
                    // in the same notice.
                    systemMsg.setText(spannableString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (message.msgID.equals("evaluate")) {
                try {
                    logoView.setVisibility(View.GONE);
                    systemMsg.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(message.msgContent)) {
                        // With empty content only a toast is shown and the TextView is
                        // hidden. 0 is Toast.LENGTH_SHORT.
                        systemMsg.setVisibility(View.GONE);
                        Toast.makeText(context,
                                context.getResources().getString(R.string.xn_valuation_submit),
                                0).show();
                    } else {
                        systemMsg.setText(message.msgContent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Calendar cal;
                // From here on, IDs are matched by substring, so an ID only needs to contain the
                // marker to take a branch.
                if (message.msgID.contains("swiftToRobot")) {
                    Logger.tag("发送消息-转人工").log("转人工显示到UI上，systemEntity.msgContent="+message.msgContent);
                    cal = Calendar.getInstance();
                    long timeStampSec = cal.getTimeInMillis();
                    try {
                        logoView.setVisibility(View.GONE);
                        systemMsg.setVisibility(View.VISIBLE);
                        systemMsg.setText(message.msgContent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (message.msgID.contains("swiftTRobotFailed")) {
                    cal = Calendar.getInstance();

                    try {
                        logoView.setVisibility(View.GONE);
                        systemMsg.setVisibility(View.VISIBLE);
                        String tipString = context.getResources().getString(R.string.xn_leave_message);
                        String msg;
                        // This branch has no empty check: null content throws here and is caught
                        // below, after the text view has already been made visible.
                        if (message.msgContent.contains(tipString)) {
                            SpannableString spannableString = new SpannableString(message.msgContent);
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                public void onClick(View widget) {
                                    Context context = widget.getContext();
                                    Intent intent = new Intent(context, LeaveMsgActivity.class);
                                    context.startActivity(intent);
                                }

                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(-16776961);
                                    ds.setUnderlineText(false);
                                }
                            };
                            // Applies the same two-character link rule as the offline notice,
                            // placing the link at the end of the trimmed text.
                            int trimmedEnd = message.msgContent.indexOf(message.msgContent.trim()) + message.msgContent.trim().length();
                            spannableString.setSpan(clickableSpan,
                                    trimmedEnd - 2,
                                    trimmedEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Here the platform LinkMovementMethod is what makes the span
                            // tappable.
                            systemMsg.setMovementMethod(LinkMovementMethod.getInstance());
                            systemMsg.setText(spannableString);
                        } else {
                            logoView.setVisibility(View.GONE);
                            systemMsg.setVisibility(View.VISIBLE);
                            msg = message.msgContent;
                            systemMsg.setText(msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // For the history tip only the new-message divider is shown; the text and logo
                    // stay hidden.
                    if ("historytip".equals(message.msgID)) {
                        try {
                            logoView.setVisibility(View.GONE);
                            systemMsg.setVisibility(View.GONE);
                            newMsgLayout.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if ("evaluate".equals(message.msgID)) {// unreachable: "evaluate" is matched earlier
                        try {
                            logoView.setVisibility(View.GONE);
                            systemMsg.setVisibility(View.VISIBLE);
                            systemMsg.setText(message.msgContent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if (message.msgID.contains("conversationsum")) {
                        try {
                            logoView.setVisibility(View.GONE);
                            systemMsg.setVisibility(View.VISIBLE);
                            String msg = message.msgContent;
                            systemMsg.setText(msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if ("sendTransferTimeout".equals(message.msgID)) {
                        try {
                            logoView.setVisibility(View.GONE);
                            newMsgLayout.setVisibility(View.GONE);
                            systemMsg.setVisibility(View.VISIBLE);
                            systemMsg.setText(message.msgContent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if ("receiveTransferTimeout".equals(message.msgID)) {
                        try {
                            logoView.setVisibility(View.GONE);
                            newMsgLayout.setVisibility(View.GONE);
                            systemMsg.setVisibility(View.VISIBLE);
                            systemMsg.setText(message.msgContent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if ("transferCancel".equals(message.msgID)) {
                        try {
                            logoView.setVisibility(View.GONE);
                            newMsgLayout.setVisibility(View.GONE);
                            systemMsg.setVisibility(View.VISIBLE);
                            systemMsg.setText(message.msgContent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The same root view is returned whether or not binding succeeded.
        return this.rootView;
    }


}
