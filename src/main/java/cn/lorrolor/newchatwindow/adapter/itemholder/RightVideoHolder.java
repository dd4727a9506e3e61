/*
 * Renders a visitor's video message and animates its upload. bindVideo binds time, name and cover,
 * wires a tap to open the video, then calls updateSendState to set the row up by sendStatus. While
 * the video is sending, animateProgress advances the circular progress view on timeoutTimer and
 * writes each value back to message.progress. Meanwhile uploadTimer arms a 30000 ms fallback that
 * switches the row to the failed state. showFailedState marks the message failed and turns the
 * failure view into a retry control that resends and restarts the animation. The success and
 * failure paths both reset the two timers.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageHelper;
import app.util.CountdownScheduler;
import app.util.Md5Util;

import cn.lorrolor.newchatwindow.adapter.LorrolorUIRoundedImageView;
import cn.lorrolor.uiview.LoadingCircleView;

import com.lorrolor.xnchatui.R;

import constant.ChatConstants;
import message.ChatMessage;

import java.util.Objects;

import ui.phone.EventHub;

/**
 * Holder for right-side (visitor) video messages.
 */
public class RightVideoHolder extends BaseHolder {
    public View rootView;
    public TextView sendTime;
    public TextView sendTimeAside;
    public LorrolorUIRoundedImageView videoCover;
    public ImageView playIcon;
    public ProgressBar videoProgress;
    public LoadingCircleView loadingView;
    public LinearLayout sendFail;
    public RelativeLayout unameLayout;
    public TextView userName;
    public LorrolorUIRoundedImageView avatar;
    /**
     * Last bound message; animateProgress writes progress to this field, not to the message passed
     * to updateSendState.
     */
    public ChatMessage message;
    public CountdownScheduler uploadTimer;      // 上传超时
    public CountdownScheduler timeoutTimer;     // 倒计时动画

    public RightVideoHolder(View itemView, final ChatMessageHelper msgRenderer) {
        super(itemView, msgRenderer);
        rootView = itemView;
    }

    @Override
    public void initViews(View v) {
        sendTime = v.findViewById(R.id.tv_sendtime);
        sendTimeAside = v.findViewById(R.id.tv_sendtime_aside);
        avatar = v.findViewById(R.id.div_userhead);
        unameLayout = v.findViewById(R.id.rl_text_uname);
        userName = v.findViewById(R.id.tv_username);
        videoCover = v.findViewById(R.id.riv_video);
        playIcon = v.findViewById(R.id.iv_play);
        videoProgress = v.findViewById(R.id.pb_video);
        loadingView = v.findViewById(R.id.pb_loading);
        sendFail = v.findViewById(R.id.send_fail);

        // Both timers are created once per holder here and reused for every message bound to it.
        timeoutTimer = new CountdownScheduler();
        uploadTimer = new CountdownScheduler();

        bindIcon(avatar, 1);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindVideo(int position, ChatMessage message) {
        try {
            this.message = message;
            bindSendTime(sendTime, sendTimeAside, message, position);
            bindUserName(unameLayout, userName, message);
            videoProgress.setVisibility(View.INVISIBLE);
            sendFail.setVisibility(View.INVISIBLE);

            String imageUrl;
            // Only an exact empty videoPath selects the cache path. A null videoPath uses picPath,
            // since Objects.equals(null, "") is false.
            if (!Objects.equals(message.videoPath, "")) {
                imageUrl = message.picPath;
            } else {
                // The cache file name is the MD5 of thumbUrl plus ".jpg" under
                // settings.picthumbdir, so the same thumbUrl always maps to the same file.
                imageUrl = settings.picthumbdir + Md5Util.md5(message.thumbUrl) + ".jpg";
            }

            msgRenderer.showAvatar(2, imageUrl,
                    message.thumbUrl, videoCover, R.drawable.nt_video_default);

            setVideoClickListener(videoCover, message);

            Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.nt_loading);
            updateSendState(message, loadingView, playIcon, sendFail, loadingAnim);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 倒计时动画 */
    public final void animateProgress(final LoadingCircleView view, int durationMs,
                                      int steps, int startProgress) {
        // Reset first so a new tick run replaces any earlier one rather than running alongside it.
        timeoutTimer.reset();
        timeoutTimer.startTicking(durationMs, steps, new CountdownScheduler.ProgressListener() {
            @Override
            public void onProgress(int tick) {
                // Each tick is an offset from startProgress. Starting at 40, tick 10 gives 50,
                // which is stored on the message so a later bind resumes from it in
                // updateSendState.
                int progress = startProgress + tick;
                message.progress = progress;
                view.setProgress(progress);
                // Reaching 100 ends the upload display: both timers are reset, the spinner hides
                // and the play icon shows.
                if (tick + startProgress >= 100) {
                    timeoutTimer.reset();
                    uploadTimer.reset();
                    view.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final void updateSendState(ChatMessage message, final LoadingCircleView loadingView,
                                      final ImageView playIcon, final View statusFail,
                                      final Animation loadingAnim) {
        // Returns without touching any view when the message, loadingView or statusFail is null.
        if (message == null || loadingView == null || statusFail == null) {
            return;
        }
        // Statuses other than 0, 1 and 2 leave every view as it was.
        switch (message.sendStatus) {
            case 1: // 发送成功
                uploadTimer.reset();
                timeoutTimer.reset();
                loadingView.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                statusFail.setVisibility(View.INVISIBLE);
                break;
            case 0: // 发送中
                loadingView.setVisibility(View.VISIBLE);
                statusFail.setVisibility(View.INVISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
                // Below 99, the animation runs 98 - progress steps from the stored value; for
                // example, 40 gives 58 steps. At 99 or more, the value is shown directly and the
                // tick timer is reset.
                int progress = message.progress;
                if (progress < 99) {
                    int steps = 98 - progress;
                    animateProgress(loadingView, 50, steps, progress);
                } else {
                    timeoutTimer.reset();
                    loadingView.setProgress(progress);
                }
                // Armed on each bind while the status is 0. When it fires, the row switches to
                // failed and sendStatus becomes 2.
                uploadTimer.startDelayedTimeout(3000 * 10, new CountdownScheduler.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        showFailedState(playIcon, loadingView, statusFail, message);
                    }
                });
                break;
            case 2: // 发送失败
                showFailedState(playIcon, loadingView, statusFail, message);
                break;
        }
    }

    public final void showFailedState(final ImageView playIcon, final LoadingCircleView loadingView,
                                      final View statusFail, final ChatMessage message) {
        // Both timers are reset before the message is marked failed, so neither the tick run nor
        // the upload fallback is left running for this row.
        uploadTimer.reset();
        timeoutTimer.reset();
        // Written on the message so that binding the same message again takes case 2 and shows the
        // failure again.
        message.sendStatus = 2;
        loadingView.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        statusFail.setVisibility(View.VISIBLE);
        statusFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry order: event 1006 is dispatched with the msgID, progress is reset to 0,
                // the message is resent, then a fresh 98-step animation from 0 starts and the
                // failure view hides.
                EventHub.getInstance(ChatConstants.MESSAGE_HUB).dispatch(1006, message.msgID);
                RightVideoHolder.this.message.progress = 0;
                msgRenderer.resendMessage(message);
                animateProgress(loadingView, 30, 98, 0);
                loadingView.setVisibility(View.VISIBLE);
                statusFail.setVisibility(View.INVISIBLE);
            }
        });
    }

    public final void setVideoClickListener(ImageView cover, final ChatMessage message) {
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both sourceUrl and videoPath to openVideo, along with the holder's
                // context.
                msgRenderer.openVideo(context, message.sourceUrl, message.videoPath);
            }
        });
    }
}
