/*
 * Hold-to-talk voice panel. A TouchGestureListener on the talk button reports presses, moves and
 * releases. A press that passes the permission check starts a RecordSession. The session reports
 * back through onStarted, onStopped, onError and onLevelChanged. Those callbacks drive the
 * animated button, the wave view, a one-second counter and the shared chat-state flag
 * isTouchVoice, while the optional VoiceCallback hears record start and end. initData binds the
 * button and creates the recorder that the gesture handlers use.
 */
package cn.lorrolor.chatoperator.voice;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.voice.RecordSession;
import app.voice.TouchGestureListener;

import app.permission.PermissionChecker;

import chat.ui.ChatManager;

import logging.Logger;

import wave.VoiceCallback;

import ui.phone.SkinHelper;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.chatoperator.wave.ShellWaveView;

import com.lorrolor.xnchatui.R;

/**
 * 语音消息
 */
public class VoiceMessageFragment extends BaseChatExtensionFragment implements RecordSession.SessionCallback,TouchGestureListener.TouchCallback {


    //控件
    private ImageView                     talkButton;//说话按钮
    private TextView                      timeText;//时间
    private TextView                      guideText;//msg
    private ShellWaveView waveView;//波浪
    private RecordSession recorder;
    private AnimationDrawable             talkAnimation;//动画

    //状态
    private boolean permitted;//是否允许权限
    /**
     * Guards startTiming so that a repeated onStarted does not post a second timer chain.
     * resetTiming clears it again.
     */
    private boolean recording;//是否在录制
    private int                           seconds;//记录秒数

    /**
     * Stays null when the no-argument constructor is used, so every use is null-checked.
     */
    private VoiceCallback    voiceMessage = null;//操作消息事件
    private Handler handler2      = new Handler(Looper.getMainLooper());

    public VoiceMessageFragment(VoiceCallback voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    public VoiceMessageFragment() {
    }



    /**
     * 定时任务
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The check runs before the increment, so the last tick shows 60. For example, 59
            // becomes 60, and the next run stops without reposting.
            if (recording && seconds < 60) {
                updateTimeText(++seconds);
                handler2.postDelayed(this, 1000);
            }
        }
    };



    // 创建内容视图
    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.nt_chat_operator_fragment_voice, container, false);
        talkButton = contentView.findViewById(R.id.btn_talk);
        timeText = contentView.findViewById(R.id.tv_voice_time);
        guideText = contentView.findViewById(R.id.tv_voice_guide);
        waveView = contentView.findViewById(R.id.swv);


        return contentView;
    }

    //视图是可见事件
    @Override
    public void onVisibilityChanged(boolean visibility) {
        if (visibility) {
            initAnimation();
            updateTalkIcon(false);
        } else {
            // Hiding the panel finishes any recording in progress with send set to true.
            finishRecording(true);
        }
    }


    @Override
    public void initViews() {
    }



    /**
     * 检查权限
     */
    private boolean checkPermissions() {
        String[] perms = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
        };
        // Only the return code 50003 counts as granted. Any other result clears permitted and
        // calls onPermissionDenied.
        if (PermissionChecker.requestPermissions(getActivity(), 4, perms) == 50003) {
            permitted = true;
        } else {
            onPermissionDenied();
            permitted = false;
        }
        return permitted;
    }

    private void onPermissionDenied() {
    }

    /**
     * 初始化动画资源
     */
    private void initAnimation() {
        talkAnimation = new AnimationDrawable();
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking1), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking2), 500);
        talkAnimation.addFrame(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking3), 500);
        talkAnimation.setOneShot(false);
    }

    private void bindTalkButton() {
         // The new listener reports gestures on talkButton back through the TouchCallback methods
         // below.
         new TouchGestureListener(talkButton,this);
    }

    @Override
    public void onPressIgnored() {
        handleIgnoredPress();
    }

    // 按下被忽略时不做处理
    private void handleIgnoredPress() {
    }

    @Override
    public void onPress(MotionEvent ev) {
        onTalkPressed();
    }

    @Override
    public void onReleaseWithin(MotionEvent ev) {
        // While recording, lifting the finger inside the button only swaps the hint text.
        // Otherwise finishRecording runs, which does nothing unless the recorder reports
        // recording.
        if (permitted && recorder.isRecording()) {
            guideText.setText(R.string.xn_releasetotalk);
        } else {
            finishRecording(true);
        }
    }

    @Override
    public void onReleaseOutside(MotionEvent ev) {
        finishRecording(true);
    }

    @Override
    public void onMoveWithin(MotionEvent ev) {
        if (permitted && recorder.isRecording()) {
            guideText.setText(R.string.xn_fingerslip_totalk);
        } else {
            finishRecording(true);
        }
    }

    @Override
    public void onMoveOutside(MotionEvent ev) {
        // Sliding out passes false, so recorder.finishRecording receives true, the opposite flag
        // from the release and hide paths.
        finishRecording(false);
    }

    private void onTalkPressed() {
        // Despite its name, stopRecording starts the recorder. It runs only when this press passes
        // the permission check.
        if (checkPermissions()) {
            stopRecording();
        }
    }

    // region 出错
    @Override
    public void onError() {
        sendVisibilityMessage(false);
        // Clearing permitted sends later move and release events down the finishRecording branch.
        permitted = false;
        onPermissionDenied();
    }
    // endregion

    // region 结束录制
    @Override
    public void onStopped() {
        sendVisibilityMessage(false);
        // Removing every pending message also discards a queued timer tick before the reset is
        // posted.
        handler2.removeCallbacksAndMessages(null);
        handler2.post(new Runnable() {
            @Override
            public void run() {
                updateTalkIcon(false);
                resetTiming();
                // Level 0 flattens the wave view after recording ends.
                onLevelChanged(0);
            }
        });

        ChatManager.getInstance().getChatState().isTouchVoice = false;
    }
    // endregion

    /**
     * @param talking
     * 更新说话按钮状态
     */
    private void updateTalkIcon(boolean talking) {
        if (talking) {
            talkButton.setImageDrawable(talkAnimation);
        } else {
            talkButton.setImageDrawable(SkinHelper.getDrawable(R.drawable.nt_voice_btn_talking1));
        }
        toggleAnimation(talking);
    }

    //region 声音大小变化
    @Override
    public void onLevelChanged(int level) {
        // Only levels 0 to 199 reach the wave view. Other values are dropped, not clamped.
        if (waveView != null && level >= 0 && level < 200) {
            waveView.setProgress(level);
        }
    }
    //endregion

    //region 开始录制

    @Override
    public void onStarted() {
        ChatManager.getInstance().getChatState().isTouchVoice = true;
        sendVisibilityMessage(true);
        Logger.withTag("RecordTime").print("aaa");
        // View updates are posted to the main-looper handler so they run on the main thread. The
        // updates put the animated icon in place before the counter starts.
        handler2.post(new Runnable() {
            @Override
            public synchronized void run() {
                Logger.withTag("RecordTime").print("bbb");
                updateTalkIcon(true);
                startTiming();
            }
        });
        Logger.withTag("RecordTime").print("ccc");
    }
    //endregion




    /**
     * 启动录音并通知事件监听
     */
    private void stopRecording() {
        recorder.startRecording();
        if (voiceMessage != null) {
            voiceMessage.onRecordStart();
        }
    }

    //region 开始计时
    private synchronized void startTiming() {
        // A second call while the counter runs leaves seconds and the pending timer untouched.
        if (!recording) {
            seconds = 0;
            recording = true;
            handler2.post(timerTask);
        }
    }
    //endregion

    /**
     * 完成录制
     */
    private void finishRecording(boolean send) {
        if (recorder != null && recorder.isRecording()) {
            guideText.setText(R.string.xn_fingerslip_totalk);
            // The flag is inverted before it reaches the recorder: send true passes false.
            recorder.finishRecording(!send);
            //完成事件
            if (voiceMessage != null) {
                voiceMessage.onRecordEnd();
            }
        }
    }
    //region 重置计时
    private synchronized void resetTiming() {
        recording = false;
        seconds = 0;
        timeText.setText("");
    }
    //endregion



    //切换动画
    private void toggleAnimation(boolean recording) {
        if (talkAnimation != null) {
            // Checking isRunning avoids restarting the frames on repeated talking calls and avoids
            // stopping an animation that never started.
            if (recording && !talkAnimation.isRunning()) {
                talkAnimation.start();
            } else if (!recording && talkAnimation.isRunning()) {
                talkAnimation.stop();
            }
        }
    }

    @Override
    public void onRelease() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (talkAnimation != null) {
            talkAnimation.stop();
        }

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // 检查权限
        checkPermissions();
        bindTalkButton();
        initAnimation();
        // The recorder is created here and nulled by onRelease. After that, finishRecording skips
        // it through its null check.
        recorder = new RecordSession(context.getApplicationContext(), this);
    }





    //更新时间文本
    private void updateTimeText(int time) {
        String timeString = "";
        if (time < 10) {
            // Pads single digits: 5 shows as "0 : 05" and 42 as "0 : 42". The minute part stays 0
            // because the timer stops at 60.
            timeString = "0 : 0" + time;
        } else {
            timeString = "0 : " + time;
        }
        timeText.setText(timeString);
        Logger.withTag("RecordTime").print("Time : " + time);
    }



    @Override
    public void onArgumentsReady(Bundle arguments) {

    }

}
